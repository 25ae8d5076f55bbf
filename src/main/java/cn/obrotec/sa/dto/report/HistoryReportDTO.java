/*
 * Holds report counts that compare one consultant with the shop. It keeps the consultant's own
 * totals and the consultant maximum as Integer values, and the shop averages as Float values, for
 * both the month and today. All fields are nullable wrappers with plain accessors, and nothing
 * here computes one figure from another.
 */
package cn.obrotec.sa.dto.report;

public class HistoryReportDTO {

    /**
     * Snake-case names are kept in both the fields and the accessors, so name-based mapping must
     * match them exactly.
     */
    private Integer consultant_max_month;
    private Integer consultant_max_today;
    /**
     * Float rather than Integer because an average can be fractional. Null means the value was not
     * supplied.
     */
    private Float shop_average_month;
    private Float shop_average_today;
    private Integer consultant_month;
    private Integer consultant_today;

    public Integer getConsultant_max_month() {
        return consultant_max_month;
    }

    public void setConsultant_max_month(Integer consultant_max_month) {
        this.consultant_max_month = consultant_max_month;
    }

    public Integer getConsultant_max_today() {
        return consultant_max_today;
    }

    public void setConsultant_max_today(Integer consultant_max_today) {
        this.consultant_max_today = consultant_max_today;
    }

    public Float getShop_average_month() {
        return shop_average_month;
    }

    public void setShop_average_month(Float shop_average_month) {
        this.shop_average_month = shop_average_month;
    }

    public Float getShop_average_today() {
        return shop_average_today;
    }

    public void setShop_average_today(Float shop_average_today) {
        this.shop_average_today = shop_average_today;
    }

    public Integer getConsultant_month() {
        return consultant_month;
    }

    public void setConsultant_month(Integer consultant_month) {
        this.consultant_month = consultant_month;
    }

    public Integer getConsultant_today() {
        return consultant_today;
    }

    public void setConsultant_today(Integer consultant_today) {
        this.consultant_today = consultant_today;
    }
}
