/*
 * Holds one change record of a contact history as a flat set of nullable fields. It covers
 * purchase and order details, the lost and reject state, and the deal and driven car lists. Every
 * field is a wrapper type, a Date or an array, so null can mark a value that was not supplied. No
 * method checks or derives anything: each getter returns the field as stored and each setter
 * replaces it. Dates and arrays pass by reference, so a caller that changes a returned Date or
 * array changes what this object holds.
 */
package cn.obrotec.sa.dto.contact.history;

import java.util.Date;

/**
 * 修改记录
 */
public class HistoryChangeDTO {

    //手动录入
    private Boolean isManual;
    /**
     * buyPrice, priceDiscount and deposit are nullable Doubles with binary floating-point
     * rounding. Nothing here computes one from another, such as price minus discount, so callers
     * must keep them consistent.
     */
    private Double buyPrice;
    private Double priceDiscount;
    private Double deposit;
    private String vinNumber;
    private String engineNo;
    private Date buyOn;
    private Date orderOn;
    private String color;
    /**
     * payMode is a boxed Integer code with no mapping or range check in this class; any number or
     * null is accepted and returned unchanged.
     */
    private Integer payMode;
    private Date scheduleDeliveryOn;
    private Boolean isInsureIn;
    private String decoration;
    private String gift;
    /**
     * willingLevel is an array while its neighbours are single values; the setter stores the
     * caller's array itself, so later edits to that array show through here.
     */
    private String[] willingLevel;
    //基础
    private Boolean isOrder;
    private Date callOn;
    /*流失状态*/
    private Boolean isLost;
    //流失原因
    private String loseReason;
    /**
     * loseReasonArr is kept apart from loseReason. Neither setter touches the other field, so a
     * caller that fills one must also set the other if readers expect both.
     */
    private String[] loseReasonArr;
    private String loseRemark;
    private String loseSubreason;
    private String rejectReason;
    private Date rejectOn;
    private Date loseOn;
    private String applyLoseName;
    /**
     * applyLose is an Integer and applyLoseName a String; they are set separately and nothing here
     * keeps them in step.
     */
    private Integer applyLose;

    private Boolean isDeal;
    /**
     * dealCarType and drovenCarType are returned exactly as stored, so a reader can still tell
     * null apart from an empty array.
     */
    private String[] dealCarType;
    private String[] drovenCarType;

    public Date getCallOn() {
        return callOn;
    }

    public void setCallOn(Date callOn) {
        this.callOn = callOn;
    }

    /**
     * The Boolean accessors keep the is prefix, as in getIsManual and setIsManual. Under JavaBeans
     * naming the derived property is isManual, and the same pattern holds for isOrder, isInsureIn,
     * isLost and isDeal.
     */
    public Boolean getIsManual() {
        return isManual;
    }

    public void setIsManual(Boolean isManual) {
        this.isManual = isManual;
    }

    public Boolean getIsOrder() {
        return isOrder;
    }

    public void setIsOrder(Boolean isOrder) {
        this.isOrder = isOrder;
    }

    public Date getBuyOn() {
        return buyOn;
    }

    public void setBuyOn(Date buyOn) {
        this.buyOn = buyOn;
    }

    public Date getOrderOn() {
        return orderOn;
    }

    public void setOrderOn(Date orderOn) {
        this.orderOn = orderOn;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public Double getDeposit() {
        return deposit;
    }

    public void setDeposit(Double deposit) {
        this.deposit = deposit;
    }

    public Integer getPayMode() {
        return payMode;
    }

    public void setPayMode(Integer payMode) {
        this.payMode = payMode;
    }

    public Date getScheduleDeliveryOn() {
        return scheduleDeliveryOn;
    }

    public void setScheduleDeliveryOn(Date scheduleDeliveryOn) {
        this.scheduleDeliveryOn = scheduleDeliveryOn;
    }

    public Boolean getIsInsureIn() {
        return isInsureIn;
    }

    public void setIsInsureIn(Boolean isInsureIn) {
        this.isInsureIn = isInsureIn;
    }

    public Double getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(Double buyPrice) {
        this.buyPrice = buyPrice;
    }

    public Double getPriceDiscount() {
        return priceDiscount;
    }

    public void setPriceDiscount(Double priceDiscount) {
        this.priceDiscount = priceDiscount;
    }

    public String getVinNumber() {
        return vinNumber;
    }

    public void setVinNumber(String vinNumber) {
        this.vinNumber = vinNumber;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
    }

    public String getGift() {
        return gift;
    }

    public void setGift(String gift) {
        this.gift = gift;
    }

    public String getDecoration() {
        return decoration;
    }

    public void setDecoration(String decoration) {
        this.decoration = decoration;
    }

    public Boolean getIsLost() {
        return isLost;
    }

    public void setIsLost(Boolean isLost) {
        this.isLost = isLost;
    }

    public String getLoseReason() {
        return loseReason;
    }

    public void setLoseReason(String loseReason) {
        this.loseReason = loseReason;
    }

    public Boolean getIsDeal() {
        return isDeal;
    }

    public void setIsDeal(Boolean isDeal) {
        this.isDeal = isDeal;
    }

    /**
     * Returns the stored array itself, not a copy; writing into the result changes this record.
     */
    public String[] getDealCarType() {
        return dealCarType;
    }

    public void setDealCarType(String[] dealCarType) {
        this.dealCarType = dealCarType;
    }

    public String[] getDrovenCarType() {
        return drovenCarType;
    }

    public void setDrovenCarType(String[] drovenCarType) {
        this.drovenCarType = drovenCarType;
    }

    public String[] getWillingLevel() {
        return willingLevel;
    }

    public void setWillingLevel(String[] willingLevel) {
        this.willingLevel = willingLevel;
    }

    public String getLoseRemark() {
        return loseRemark;
    }

    public void setLoseRemark(String loseRemark) {
        this.loseRemark = loseRemark;
    }

    public String[] getLoseReasonArr() {
        return loseReasonArr;
    }

    public void setLoseReasonArr(String[] loseReasonArr) {
        this.loseReasonArr = loseReasonArr;
    }

    public String getLoseSubreason() {
        return loseSubreason;
    }

    public void setLoseSubreason(String loseSubreason) {
        this.loseSubreason = loseSubreason;
    }

    public Integer getApplyLose() {
        return applyLose;
    }

    public void setApplyLose(Integer applyLose) {
        this.applyLose = applyLose;
    }

    public Date getLoseOn() {
        return loseOn;
    }

    public void setLoseOn(Date loseOn) {
        this.loseOn = loseOn;
    }

    public Date getRejectOn() {
        return rejectOn;
    }

    public void setRejectOn(Date rejectOn) {
        this.rejectOn = rejectOn;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public String getApplyLoseName() {
        return applyLoseName;
    }

    public void setApplyLoseName(String applyLoseName) {
        this.applyLoseName = applyLoseName;
    }
}
