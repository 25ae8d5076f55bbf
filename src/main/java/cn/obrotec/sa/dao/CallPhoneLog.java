/*
 * Data holder for one call record: a numeric id, a string remoteId, the call's date, type, name,
 * number and counts as strings, plus a Date and an Integer duration. It only stores values;
 * nothing in it converts between the string and typed forms or checks them.
 */
package cn.obrotec.sa.dao;

/**
 * Entity mapped to table "CALL_PHONE_LOG".
 */
public class CallPhoneLog {

    /**
     * Boxed Long, so it can be null, unlike a primitive long.
     */
    private Long id;
    private String remoteId;
    /**
     * Text form of the call date; calldateOn holds the date as a Date, and the two are set
     * independently.
     */
    private String calldate;
    private String calltype;
    private String phonename;
    private String phonenumber;
    /**
     * calltimes and callsecondes are strings, so any arithmetic on them needs parsing by the
     * caller.
     */
    private String calltimes;
    private String callsecondes;
    private java.util.Date calldateOn;
    private String text;
    /**
     * Integer, not int: null is a valid value, so callers must check before unboxing.
     */
    private Integer duration;

    public CallPhoneLog() {
    }

    /**
     * Eleven positional arguments in field order; swapping two adjacent strings such as phonename
     * and phonenumber still compiles, so call sites must keep this order.
     */
    public CallPhoneLog(Long id, String remoteId, String calldate, String calltype, String phonename, String phonenumber, String calltimes, String callsecondes, java.util.Date calldateOn, String text, Integer duration) {
        this.id = id;
        this.remoteId = remoteId;
        this.calldate = calldate;
        this.calltype = calltype;
        this.phonename = phonename;
        this.phonenumber = phonenumber;
        this.calltimes = calltimes;
        this.callsecondes = callsecondes;
        this.calldateOn = calldateOn;
        this.text = text;
        this.duration = duration;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getCalldate() {
        return calldate;
    }

    public void setCalldate(String calldate) {
        this.calldate = calldate;
    }

    public String getCalltype() {
        return calltype;
    }

    public void setCalltype(String calltype) {
        this.calltype = calltype;
    }

    public String getPhonename() {
        return phonename;
    }

    public void setPhonename(String phonename) {
        this.phonename = phonename;
    }

    public String getPhonenumber() {
        return phonenumber;
    }

    public void setPhonenumber(String phonenumber) {
        this.phonenumber = phonenumber;
    }

    public String getCalltimes() {
        return calltimes;
    }

    public void setCalltimes(String calltimes) {
        this.calltimes = calltimes;
    }

    public String getCallsecondes() {
        return callsecondes;
    }

    public void setCallsecondes(String callsecondes) {
        this.callsecondes = callsecondes;
    }

    public java.util.Date getCalldateOn() {
        return calldateOn;
    }

    public void setCalldateOn(java.util.Date calldateOn) {
        this.calldateOn = calldateOn;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

}
