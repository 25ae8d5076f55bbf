/*
 * Pairs a willing level with its customer count; count is a boxed Integer, so it can be null.
 */
package cn.obrotec.sa.dto.report;

/**
 * The number of customers at one willing level.
 */
public class WillingLevelReportDTO {
    private String willingLevel;
    private Integer count;

    public String getWillingLevel() {
        return willingLevel;
    }

    public Integer getCount() {
        return count;
    }
}
