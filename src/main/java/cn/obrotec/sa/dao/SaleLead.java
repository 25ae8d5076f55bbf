/*
 * Holds one row of the SALE_LEAD table as a mutable bean of 45 fields, which SaleLeadDao fills
 * from a cursor and reads back when it binds insert or update statements. Each field's position in
 * the all-arguments constructor matches its column ordinal in SaleLeadDao.Properties, because
 * SaleLeadDao.readEntity passes column values to that constructor by position. Every field uses a
 * boxed or reference type, so a NULL column is carried as null rather than as a default such as 0
 * or false. The class is Serializable, so an instance can be passed whole through Java
 * serialization.
 */
package cn.obrotec.sa.dao;

/**
 * Entity mapped to table "SALE_LEAD".
 */
public class SaleLead implements java.io.Serializable {

    /**
     * Primary key, kept in the _id column. It may be null before an insert; SaleLeadDao then binds
     * nothing for it, and afterwards updateKeyAfterInsert stores the new row id here.
     */
    private Long id;
    private String remoteId;
    private String name;
    private String phone;
    private String carType;
    private String serialId;
    /**
     * Stored as an INTEGER of milliseconds from Date.getTime() and rebuilt with new Date(long), so
     * only the instant, to the millisecond, survives a round trip. bespeakOn, trackOn and
     * firstRegisterOn follow the same rule.
     */
    private java.util.Date createdOn;
    private String source;
    /**
     * Integer rather than int, so an empty column reads back as null and not 0. prePayMode and
     * preOrder are handled the same way.
     */
    private Integer historyCount;
    private String remark;
    /**
     * Has three states: null for a NULL column, otherwise true or false, stored as 1 or 0. On
     * reading, any nonzero stored value counts as true. isSameLead uses the same encoding.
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
    private String consultantId;
    private String userId;
    private String userName;
    private String operator;
    private java.util.Date firstRegisterOn;
    private String campaignTitle;
    private String userTag;
    private String serialModelId;
    private String serialModelName;
    private String serial;
    private String yearName;
    private Boolean isSameLead;
    private String mergeSource;
    private String source1;
    private String source2;

    /**
     * Leaves every field null, so an instance can be built empty and then filled through the
     * setters.
     */
    public SaleLead() {
    }

    /**
     * Takes all 45 values in column-ordinal order, with id first and source2 last.
     * SaleLeadDao.readEntity calls it by position, so adding, removing or reordering a parameter
     * must be matched there and in SaleLeadDao.Properties. Otherwise values land in the wrong
     * fields, and because many neighbouring parameters are String the compiler would not catch a
     * swap.
     */
    public SaleLead(Long id, String remoteId, String name, String phone, String carType, String serialId, java.util.Date createdOn, String source, Integer historyCount, String remark, Boolean isSync, String creator, String status, String sex, String job, String province, String city, String district, String address, String backupPhone, String weixin, Integer prePayMode, Integer preOrder, String quoteInfo, String promotion, java.util.Date bespeakOn, String createSource, String trackerId, String trackerName, java.util.Date trackOn, String consultantId, String userId, String userName, String operator, java.util.Date firstRegisterOn, String campaignTitle, String userTag, String serialModelId, String serialModelName, String serial, String yearName, Boolean isSameLead, String mergeSource, String source1, String source2) {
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
        this.consultantId = consultantId;
        this.userId = userId;
        this.userName = userName;
        this.operator = operator;
        this.firstRegisterOn = firstRegisterOn;
        this.campaignTitle = campaignTitle;
        this.userTag = userTag;
        this.serialModelId = serialModelId;
        this.serialModelName = serialModelName;
        this.serial = serial;
        this.yearName = yearName;
        this.isSameLead = isSameLead;
        this.mergeSource = mergeSource;
        this.source1 = source1;
        this.source2 = source2;
    }

    public Long getId() {
        return id;
    }

    /**
     * Besides ordinary callers, SaleLeadDao.updateKeyAfterInsert calls this with the row id after
     * an insert, and readEntity calls it when it refills an existing instance.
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
     * Returns the stored Date object itself, not a copy, so changing it through the returned
     * reference changes this entity and what SaleLeadDao writes next.
     */
    public java.util.Date getCreatedOn() {
        return createdOn;
    }

    /**
     * Keeps the caller's own Date instance, so later changes the caller makes to that object show
     * up in this entity.
     */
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
     * May return null for a lead read from a NULL column, so unboxing the result directly in a
     * condition throws NullPointerException.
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

    public String getConsultantId() {
        return consultantId;
    }

    public void setConsultantId(String consultantId) {
        this.consultantId = consultantId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public java.util.Date getFirstRegisterOn() {
        return firstRegisterOn;
    }

    public void setFirstRegisterOn(java.util.Date firstRegisterOn) {
        this.firstRegisterOn = firstRegisterOn;
    }

    public String getCampaignTitle() {
        return campaignTitle;
    }

    public void setCampaignTitle(String campaignTitle) {
        this.campaignTitle = campaignTitle;
    }

    public String getUserTag() {
        return userTag;
    }

    public void setUserTag(String userTag) {
        this.userTag = userTag;
    }

    public String getSerialModelId() {
        return serialModelId;
    }

    public void setSerialModelId(String serialModelId) {
        this.serialModelId = serialModelId;
    }

    public String getSerialModelName() {
        return serialModelName;
    }

    public void setSerialModelName(String serialModelName) {
        this.serialModelName = serialModelName;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getYearName() {
        return yearName;
    }

    public void setYearName(String yearName) {
        this.yearName = yearName;
    }

    /**
     * Like getIsSync, may return null, and the same unboxing caution applies.
     */
    public Boolean getIsSameLead() {
        return isSameLead;
    }

    public void setIsSameLead(Boolean isSameLead) {
        this.isSameLead = isSameLead;
    }

    public String getMergeSource() {
        return mergeSource;
    }

    public void setMergeSource(String mergeSource) {
        this.mergeSource = mergeSource;
    }

    public String getSource1() {
        return source1;
    }

    public void setSource1(String source1) {
        this.source1 = source1;
    }

    public String getSource2() {
        return source2;
    }

    public void setSource2(String source2) {
        this.source2 = source2;
    }

}
