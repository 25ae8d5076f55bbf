/*
 * Holds retouch report figures: reserved and actual counts, plus an actual rate, both for the day
 * and overall. All fields are primitives, so a value that is never set reads as 0 or 0.0, not
 * null. The rate is stored exactly as set and is never worked out from the counts here.
 */
package cn.obrotec.sa.dto.report;

public class RetouchReportDTO {
    private int dayRetouch_reserve;
    private int dayRetouch_real;
    /**
     * Not derived from dayRetouch_real and dayRetouch_reserve. Whoever sets it decides the scale,
     * either a fraction or a percentage, and this class does not check it.
     */
    private double dayRetouch_real_rate;
    private int retouch_reserve;
    private int retouch_real;
    /**
     * An unset value reads as 0.0, the same as a real zero rate. The two cases cannot be told
     * apart here.
     */
    private double retouch_real_rate;

    public int getDayRetouch_reserve() {
        return dayRetouch_reserve;
    }

    public void setDayRetouch_reserve(int dayRetouch_reserve) {
        this.dayRetouch_reserve = dayRetouch_reserve;
    }

    public int getDayRetouch_real() {
        return dayRetouch_real;
    }

    public void setDayRetouch_real(int dayRetouch_real) {
        this.dayRetouch_real = dayRetouch_real;
    }

    public double getDayRetouch_real_rate() {
        return dayRetouch_real_rate;
    }

    public void setDayRetouch_real_rate(double dayRetouch_real_rate) {
        this.dayRetouch_real_rate = dayRetouch_real_rate;
    }

    public int getRetouch_reserve() {
        return retouch_reserve;
    }

    public void setRetouch_reserve(int retouch_reserve) {
        this.retouch_reserve = retouch_reserve;
    }

    public int getRetouch_real() {
        return retouch_real;
    }

    public void setRetouch_real(int retouch_real) {
        this.retouch_real = retouch_real;
    }

    public double getRetouch_real_rate() {
        return retouch_real_rate;
    }

    public void setRetouch_real_rate(double retouch_real_rate) {
        this.retouch_real_rate = retouch_real_rate;
    }
}
