/*
 * Read-only points summary of one month: the month, points earned, level reached and status; the
 * numbers are boxed and may be null.
 */
package cn.obrotec.sa.dto.support;

/**
 * The points of one month: points earned, the level reached and the state of the month.
 */
public class MyPointsDetailDTO {
    private Integer month;
    private Integer income;
    private String level;
    private String status;

    public Integer getMonth() {
        return month;
    }

    public Integer getIncome() {
        return income;
    }

    public String getLevel() {
        return level;
    }

    public String getStatus() {
        return status;
    }
}
