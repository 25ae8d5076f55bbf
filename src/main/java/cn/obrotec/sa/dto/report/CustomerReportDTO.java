/*
 * Holds six nullable report figures, four Integer counts and two Float averages, each in a today
 * and a month variant, with no logic beyond getters and setters.
 */
package cn.obrotec.sa.dto.report;

public class CustomerReportDTO {

    /**
     * The accessor names keep the underscores, so bean tools that derive property names from the
     * getters see consultant_max_month and its siblings with the underscores intact.
     */
    private Integer consultant_max_month;
    private Integer consultant_max_today;
    private Integer consultant_month;
    private Integer consultant_today;

    /**
     * Float rather than Integer so averages can keep a fractional part; like the counts, an unset
     * value stays null rather than 0.
     */
    private Float shop_average_month;
    private Float shop_average_today;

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
