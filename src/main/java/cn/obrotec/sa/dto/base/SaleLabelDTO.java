/*
 * Read-only holder for one label row.
 */
package cn.obrotec.sa.dto.base;

/**
 * One customer label with its customer count and its share of all customers (0..1).
 */
public class SaleLabelDTO {
    private String tag;
    /**
     * count is an Integer and may be null, while percent is a primitive float that reads 0 when
     * absent.
     */
    private Integer count;
    private float percent;

    public String getTag() {
        return tag;
    }

    public Integer getCount() {
        return count;
    }

    public float getPercent() {
        return percent;
    }
}
