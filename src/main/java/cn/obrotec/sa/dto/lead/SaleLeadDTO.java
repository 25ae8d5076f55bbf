/*
 * Carries one sales lead as plain nullable fields with getters and setters, and turns it into the
 * SaleLead entity through toSaleLead. The conversion copies most fields one to one, stores id as
 * the entity's remoteId, always marks the result as synced, and derives the entity's source1 and
 * source2 by splitting mergeSource on a hyphen. The fields _id, carType, source1 and source2 are
 * held here, but toSaleLead never reads them, so values set on them do not reach the entity.
 */
package cn.obrotec.sa.dto.lead;

import cn.obrotec.sa.dao.SaleLead;

import java.util.Date;

public class SaleLeadDTO {

    /**
     * Kept apart from id: toSaleLead reads only id, so a value here stays on the DTO.
     */
    private String _id;
    private String id;
    private String name;
    private String phone;
    private String sex;
    private String job;
    /**
     * Stored and returned as the same array reference; toSaleLead does not copy it to the entity.
     */
    private String[] carType;
    private String serialId;
    private Date createdOn;
    private String source;
    /**
     * Expected as parts joined by a hyphen; toSaleLead splits it to fill the entity's source1 and
     * source2.
     */
    private String mergeSource;
    /**
     * This field and source2 are never read by toSaleLead, because the entity's source1 and
     * source2 come only from splitting mergeSource, so setting them here has no effect on the
     * conversion.
     */
    private String source1;
    private String source2;
    private Integer historyCount;
    private String remark;
    private String creator;
    private String status;
    private String province;
    private String city;
    private String district;
    private String address;
    private String operator;

    private String backupPhone;
    private String weixin;
    private Date firstRegisterOn;
    private Integer prePayMode;
    private Integer preOrder;
    private String quoteInfo;
    private String promotion;
    private Date bespeakOn;
    private String createSource;
    private String serial;
    private String yearName;
    private String userTag;
    private String campaignTitle;

    private String userId;
    private String userName;
    private String trackerId;
    private String trackerName;
    private Date trackOn;
    /**
     * Boxed, so null is a possible value, and it is passed to the entity unchanged.
     */
    private Boolean isSameLead;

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

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public Boolean getIsSameLead() {
        return isSameLead;
    }

    public void setIsSameLead(Boolean isSameLead) {
        this.isSameLead = isSameLead;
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

    public Date getFirstRegisterOn() {
        return firstRegisterOn;
    }

    public void setFirstRegisterOn(Date firstRegisterOn) {
        this.firstRegisterOn = firstRegisterOn;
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

    public Date getTrackOn() {
        return trackOn;
    }

    public void setTrackOn(Date trackOn) {
        this.trackOn = trackOn;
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

    public Date getBespeakOn() {
        return bespeakOn;
    }

    public void setBespeakOn(Date bespeakOn) {
        this.bespeakOn = bespeakOn;
    }

    public String getCreateSource() {
        return createSource;
    }

    public void setCreateSource(String createSource) {
        this.createSource = createSource;
    }

    /**
     * Builds a new SaleLead on every call. Most fields are copied straight across, nulls included,
     * while serial, yearName and mergeSource are written only when non-null. No field of this DTO
     * is changed.
     */
    public SaleLead toSaleLead() {
        SaleLead saleLead = new SaleLead();
        // The DTO's id becomes the entity's remoteId; _id plays no part.
        saleLead.setRemoteId(this.getId());
        saleLead.setName(this.getName());
        saleLead.setPhone(this.getPhone());
        saleLead.setSerialId(this.getSerialId());
        saleLead.setCreatedOn(this.getCreatedOn());
        saleLead.setSource(this.getSource());
        saleLead.setHistoryCount(this.getHistoryCount());
        saleLead.setRemark(this.getRemark());
        saleLead.setCreator(this.getCreator());
        // Set to true whatever the DTO holds, so every entity built here is flagged as synced.
        saleLead.setIsSync(true);
        saleLead.setStatus(this.getStatus());
        saleLead.setSex(this.getSex());
        saleLead.setJob(this.getJob());
        saleLead.setProvince(this.getProvince());
        saleLead.setCity(this.getCity());
        saleLead.setDistrict(this.getDistrict());
        saleLead.setAddress(this.getAddress());
        saleLead.setBackupPhone(this.getBackupPhone());
        saleLead.setWeixin(this.getWeixin());
        saleLead.setPrePayMode(this.getPrePayMode());
        saleLead.setPreOrder(this.getPreOrder());
        saleLead.setQuoteInfo(this.getQuoteInfo());
        saleLead.setPromotion(this.getPromotion());
        saleLead.setBespeakOn(this.getBespeakOn());
        saleLead.setCreateSource(this.getCreateSource());
        saleLead.setTrackerId(this.getTrackerId());
        saleLead.setTrackerName(this.getTrackerName());
        saleLead.setTrackOn(this.getTrackOn());
        saleLead.setUserId(this.getUserId());
        saleLead.setUserName(this.getUserName());
        saleLead.setOperator(this.getOperator());
        saleLead.setFirstRegisterOn(this.getFirstRegisterOn());
        saleLead.setCampaignTitle(this.getCampaignTitle());
        saleLead.setUserTag(this.getUserTag());
        // Guarded so a null serial never reaches the entity's setter, leaving that field as a
        // fresh SaleLead has it.
        if (this.getSerial() != null) saleLead.setSerial(this.getSerial());
        // A non-null yearName fills two entity fields, yearName and serialModelName, with the same
        // value; when it is null, neither setter is called.
        if (this.getYearName() != null) {
            saleLead.setYearName(this.getYearName());
            saleLead.setSerialModelName(this.getYearName());
        }
        saleLead.setIsSameLead(this.getIsSameLead());
        // Runs only when mergeSource is set, and the split result decides whether the source parts
        // are filled. For "web-ad" source1 is web and source2 is ad. For "a-b-c" only the first
        // two parts are used. For "web" there is one part and both stay unset. Because
        // String.split drops trailing empty strings, "web-" also yields one part, while "-ad"
        // gives an empty source1 and source2 ad.
        if (this.getMergeSource() != null) {
            saleLead.setMergeSource(this.getMergeSource());
            // Read back from the entity, which has just received the same value, so this equals
            // splitting this.getMergeSource(); the array serves only the length check.
            String[] ss = saleLead.getMergeSource().split("-");
            if (ss.length > 1) {
                saleLead.setSource1(saleLead.getMergeSource().split("-")[0]);
                saleLead.setSource2(saleLead.getMergeSource().split("-")[1]);
            }
        }
        return saleLead;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    /**
     * Returns the stored array itself, so changes a caller makes to its elements show up in this
     * DTO.
     */
    public String[] getCarType() {
        return carType;
    }

    public void setCarType(String[] carType) {
        this.carType = carType;
    }

    public String getSerialId() {
        return serialId;
    }

    public void setSerialId(String serialId) {
        this.serialId = serialId;
    }

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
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


    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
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
}
