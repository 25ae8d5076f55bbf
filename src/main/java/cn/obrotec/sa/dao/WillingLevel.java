/*
 * Holds one willing-level record in eight mutable fields. The fields can be filled all at once
 * through the full constructor or one at a time through the setters. No method checks or converts
 * any value, and day, gapDay and times are kept as strings.
 */
package cn.obrotec.sa.dao;

public class WillingLevel {

    private String name;
    private String description;
    private String status;
    private String day;
    /**
     * This is a Boolean object rather than a primitive, so null (not set) stays distinct from
     * false.
     */
    private Boolean firstRetouch;
    private String gapDay;
    private String times;
    private String represent;

    /**
     * Every field starts as null.
     */
    public WillingLevel() {
    }

    /**
     * Only name is set; the other seven fields stay null.
     */
    public WillingLevel(String name) {
        this.name = name;
    }

    /**
     * The parameters follow the field order. Seven of the eight are Strings, so swapping two of
     * them still compiles and silently stores values in the wrong fields.
     */
    public WillingLevel(String name, String description, String status, String day, Boolean firstRetouch, String gapDay, String times, String represent) {
        this.name = name;
        this.description = description;
        this.status = status;
        this.day = day;
        this.firstRetouch = firstRetouch;
        this.gapDay = gapDay;
        this.times = times;
        this.represent = represent;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public Boolean getFirstRetouch() {
        return firstRetouch;
    }

    public void setFirstRetouch(Boolean firstRetouch) {
        this.firstRetouch = firstRetouch;
    }

    public String getGapDay() {
        return gapDay;
    }

    public void setGapDay(String gapDay) {
        this.gapDay = gapDay;
    }

    public String getTimes() {
        return times;
    }

    public void setTimes(String times) {
        this.times = times;
    }

    public String getRepresent() {
        return represent;
    }

    public void setRepresent(String represent) {
        this.represent = represent;
    }
}
