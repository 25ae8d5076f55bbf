/*
 * Carries a sales lead's summary as received, including contact details, location, tracking,
 * status and interest fields. toNoticeSaleLead builds a NoticeSaleLead entity from it. Most fields
 * are copied one to one, but the entity's remote id comes from _id and its car type from modelStat
 * or serial. Null disableReason and arrivedStatus become empty strings, and every entity is marked
 * synced. The id field and the carType array are not copied into the entity.
 */
package cn.obrotec.sa.dto.lead;

import cn.obrotec.sa.dao.NoticeSaleLead;
import cn.obrotec.sa.util.StringUtil;

import java.util.Date;

/**
 * 潜客简略信息
 */
public class NoticeSaleLeadDTO {
    /**
     * id is separate from _id; only _id reaches the entity, where it becomes the remote id.
     */
    private String id; //ID
    private String createSource; // 创建来源
    private Date bespeakOn; // 预约时间
    private String serialId; // 车系ID
    /**
     * This array is not read by toNoticeSaleLead. The entity gets a single car type string taken
     * from modelStat or serial.
     */
    private String[] carType;
    private String name;
    private String phone; //联系电话
    private String backupPhone; // 备用电话
    private String weixin; // 微信
    private Integer prePayMode;
    private Integer preOrder; // 预约单
    private String quoteInfo; // 报价信息
    private String promotion; // 优惠
    /**
     * The accessors for _id are named get_id and set_id, so under JavaBeans naming the property is
     * _id.
     */
    private String _id;
    private String status;
    private String remark;
    private String creator;
    private String source;
    /**
     * historyCount is a boxed Integer copied as it is, so a null count stays null on the entity.
     */
    private Integer historyCount;
    private String sex;
    private String job;
    private String province; // 省份
    private String city; // 城市
    private String district; // 地区
    private String address; // 地址

    /**
     * trackerId, trackerName and trackOn are copied unchanged into the entity, with no check that
     * they agree with each other.
     */
    private String trackerId;
    private String trackerName;
    private Date trackOn;
    private String mergeSource; //合并潜客来源
    private String userTag; //用户标签
    private String disableReason; // 号码失效类别
    private String modelStat; // 意向车型
    private String serial; // 意向车系
    private String arrivedStatus; // 到店状态
    /**
     * createdOn is copied to the entity as the same Date reference.
     */
    private Date createdOn;


    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getMergeSource() {
        return mergeSource;
    }

    public void setMergeSource(String mergeSource) {
        this.mergeSource = mergeSource;
    }

    public String getDisableReason() {
        return disableReason;
    }

    public void setDisableReason(String disableReason) {
        this.disableReason = disableReason;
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

    public String getModelStat() {
        return modelStat;
    }

    public void setModelStat(String modelStat) {
        this.modelStat = modelStat;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }


    /**
     * Builds a new NoticeSaleLead on each call and leaves this DTO unchanged. No field is
     * validated, so nulls pass through except in the two cases defaulted below.
     */
    public NoticeSaleLead toNoticeSaleLead() {
        NoticeSaleLead noticeSaleLead = new NoticeSaleLead();
        noticeSaleLead.setRemoteId(get_id());
        noticeSaleLead.setName(getName());
        noticeSaleLead.setPhone(getPhone());
        // modelStat is applied first and serial second, so when StringUtil.isNotEmpty accepts
        // both, serial overwrites modelStat. For example, modelStat "A" with serial "B" gives "B",
        // and modelStat "A" with serial null gives "A". When neither passes, setCarType is never
        // called.
        if (StringUtil.isNotEmpty(getModelStat())) {
            noticeSaleLead.setCarType(getModelStat());
        }
        if (StringUtil.isNotEmpty(getSerial())){
            noticeSaleLead.setCarType(getSerial());
        }
        noticeSaleLead.setSerialId(getSerialId());
        noticeSaleLead.setCreatedOn(getCreatedOn());
        noticeSaleLead.setSource(getSource());
        noticeSaleLead.setHistoryCount(getHistoryCount());
        noticeSaleLead.setRemark(getRemark());
        noticeSaleLead.setCreator(getCreator());
        // Every entity built here is marked synced, whatever the DTO's fields hold.
        noticeSaleLead.setIsSync(true);
        noticeSaleLead.setStatus(getStatus());

        noticeSaleLead.setSex(getSex());
        noticeSaleLead.setJob(getJob());
        noticeSaleLead.setProvince(getProvince());
        noticeSaleLead.setCity(getCity());
        noticeSaleLead.setDistrict(getDistrict());
        noticeSaleLead.setAddress(getAddress());
        noticeSaleLead.setBackupPhone(getBackupPhone());
        noticeSaleLead.setWeixin(getWeixin());
        noticeSaleLead.setPrePayMode(getPrePayMode());
        noticeSaleLead.setPreOrder(getPreOrder());
        noticeSaleLead.setQuoteInfo(getQuoteInfo());
        noticeSaleLead.setPromotion(getPromotion());
        noticeSaleLead.setBespeakOn(getBespeakOn());
        noticeSaleLead.setCreateSource(getCreateSource());

        noticeSaleLead.setTrackerId(getTrackerId());
        noticeSaleLead.setTrackerName(getTrackerName());
        noticeSaleLead.setTrackOn(getTrackOn());
        // Only disableReason and arrivedStatus map null to an empty string. userTag, mergeSource
        // and the other fields pass null straight through, so readers of the entity can see "" for
        // these two but null elsewhere.
        noticeSaleLead.setDisableReason(getDisableReason() == null ? "" : getDisableReason());
        noticeSaleLead.setArrivedStatus(getArrivedStatus() == null ? "" : getArrivedStatus());
        noticeSaleLead.setUserTag(getUserTag());
        noticeSaleLead.setMergeSource(getMergeSource());
        return noticeSaleLead;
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

}
