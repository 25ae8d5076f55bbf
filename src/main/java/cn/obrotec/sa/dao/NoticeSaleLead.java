/*
 * Holds one sale-lead row as plain mutable fields that NoticeSaleLeadDao copies to and from the
 * NOTICE_SALE_LEAD table. For writes, the DAO reads every getter in bindValues. For reads, it
 * builds an object from a cursor row with the 33-argument constructor, or refreshes an existing
 * one in place through the setters. Every field is a boxed type, so a NULL column survives the
 * round trip as null. Date fields are stored as epoch milliseconds and isSync as 1 or 0.
 * mergeSource is the one field outside that table mapping.
 */
package cn.obrotec.sa.dao;

/**
 * Entity mapped to table "NOTICE_SALE_LEAD".
 */
public class NoticeSaleLead {

    /**
     * Row key; it is null until the first insert, when NoticeSaleLeadDao.updateKeyAfterInsert
     * stores the SQLite row id here. NoticeSaleLeadDao.getKey returns this value as the entity's
     * key.
     */
    private Long id;
    private String remoteId;
    private String name;
    private String phone;
    private String carType;
    private String serialId;
    /**
     * Kept in CREATED_ON as the milliseconds from Date.getTime() and rebuilt with new Date(long)
     * on read; bespeakOn and trackOn take the same path.
     */
    private java.util.Date createdOn;
    private String source;
    /**
     * Written with bindLong and read back with cursor.getInt, so values within the int range
     * round-trip unchanged; null maps to a NULL column, not to 0. prePayMode and preOrder follow
     * the same rule.
     */
    private Integer historyCount;
    private String remark;
    /**
     * Has three states: null, true or false. bindValues stores 1 or 0, and readEntity turns any
     * non-zero value into true, so a column holding 2 would read back as true.
     */
    private Boolean isSync;
    private String creator;
    private String status;
    private String sex;
    private String job;
    private String province;
    private String city;
    private String district;
    private String address;
    private String backupPhone;
    private String weixin;
    private Integer prePayMode;
    private Integer preOrder;
    private String quoteInfo;
    private String promotion;
    private java.util.Date bespeakOn;
    private String createSource;
    private String trackerId;
    private String trackerName;
    private java.util.Date trackOn;
    private String disableReason;
    private String arrivedStatus;
    private String userTag;
    /** Shown while fresh from the server; no column holds it. */
    private String mergeSource;

    /**
     * Leaves every field null, id included, so a later insert through the DAO gets a newly
     * assigned row id.
     */
    public NoticeSaleLead() {
    }

    /**
     * The argument order is the column order 0 to 32 used by NoticeSaleLeadDao.readEntity. Adding
     * or moving a parameter has to be matched there, in Properties, in createTable and in
     * bindValues. mergeSource is not a parameter, so objects built here have it null.
     */
    public NoticeSaleLead(Long id, String remoteId, String name, String phone, String carType, String serialId, java.util.Date createdOn, String source, Integer historyCount, String remark, Boolean isSync, String creator, String status, String sex, String job, String province, String city, String district, String address, String backupPhone, String weixin, Integer prePayMode, Integer preOrder, String quoteInfo, String promotion, java.util.Date bespeakOn, String createSource, String trackerId, String trackerName, java.util.Date trackOn, String disableReason, String arrivedStatus, String userTag) {
        this.id = id;
        this.remoteId = remoteId;
        this.name = name;
        this.phone = phone;
        this.carType = carType;
        this.serialId = serialId;
        this.createdOn = createdOn;
        this.source = source;
        this.historyCount = historyCount;
        this.remark = remark;
        this.isSync = isSync;
        this.creator = creator;
        this.status = status;
        this.sex = sex;
        this.job = job;
        this.province = province;
        this.city = city;
        this.district = district;
        this.address = address;
        this.backupPhone = backupPhone;
        this.weixin = weixin;
        this.prePayMode = prePayMode;
        this.preOrder = preOrder;
        this.quoteInfo = quoteInfo;
        this.promotion = promotion;
        this.bespeakOn = bespeakOn;
        this.createSource = createSource;
        this.trackerId = trackerId;
        this.trackerName = trackerName;
        this.trackOn = trackOn;
        this.disableReason = disableReason;
        this.arrivedStatus = arrivedStatus;
        this.userTag = userTag;
    }

    public Long getId() {
        return id;
    }

    /**
     * Called by updateKeyAfterInsert with the new row id and by the in-place readEntity. Setting
     * it by hand changes the key that getKey reports to the DAO.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    /**
     * Returns the held Date itself, not a copy, so changing it through the returned reference
     * changes this entity too. The same holds for getBespeakOn, getTrackOn and the Date setters,
     * which store the caller's object.
     */
    public java.util.Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(java.util.Date createdOn) {
        this.createdOn = createdOn;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Integer getHistoryCount() {
        return historyCount;
    }

    public void setHistoryCount(Integer historyCount) {
        this.historyCount = historyCount;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /**
     * Boxed, so callers unboxing to a plain boolean must check for null first; a row whose IS_SYNC
     * is NULL yields null here.
     */
    public Boolean getIsSync() {
        return isSync;
    }

    public void setIsSync(Boolean isSync) {
        this.isSync = isSync;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBackupPhone() {
        return backupPhone;
    }

    public void setBackupPhone(String backupPhone) {
        this.backupPhone = backupPhone;
    }

    public String getWeixin() {
        return weixin;
    }

    public void setWeixin(String weixin) {
        this.weixin = weixin;
    }

    public Integer getPrePayMode() {
        return prePayMode;
    }

    public void setPrePayMode(Integer prePayMode) {
        this.prePayMode = prePayMode;
    }

    public Integer getPreOrder() {
        return preOrder;
    }

    public void setPreOrder(Integer preOrder) {
        this.preOrder = preOrder;
    }

    public String getQuoteInfo() {
        return quoteInfo;
    }

    public void setQuoteInfo(String quoteInfo) {
        this.quoteInfo = quoteInfo;
    }

    public String getPromotion() {
        return promotion;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    public java.util.Date getBespeakOn() {
        return bespeakOn;
    }

    public void setBespeakOn(java.util.Date bespeakOn) {
        this.bespeakOn = bespeakOn;
    }

    public String getCreateSource() {
        return createSource;
    }

    public void setCreateSource(String createSource) {
        this.createSource = createSource;
    }

    public String getTrackerId() {
        return trackerId;
    }

    public void setTrackerId(String trackerId) {
        this.trackerId = trackerId;
    }

    public String getTrackerName() {
        return trackerName;
    }

    public void setTrackerName(String trackerName) {
        this.trackerName = trackerName;
    }

    public java.util.Date getTrackOn() {
        return trackOn;
    }

    public void setTrackOn(java.util.Date trackOn) {
        this.trackOn = trackOn;
    }

    public String getDisableReason() {
        return disableReason;
    }

    public void setDisableReason(String disableReason) {
        this.disableReason = disableReason;
    }

    public String getArrivedStatus() {
        return arrivedStatus;
    }

    public void setArrivedStatus(String arrivedStatus) {
        this.arrivedStatus = arrivedStatus;
    }

    public String getUserTag() {
        return userTag;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    /**
     * Never filled from the table: the constructor path leaves it null on freshly loaded objects,
     * and the in-place readEntity keeps whatever value the object held before.
     */
    public String getMergeSource() {
        return mergeSource;
    }

    /**
     * Affects only this object; bindValues never reads it, so the value is not written and is gone
     * once the row is loaded again.
     */
    public void setMergeSource(String mergeSource) {
        this.mergeSource = mergeSource;
    }

}
