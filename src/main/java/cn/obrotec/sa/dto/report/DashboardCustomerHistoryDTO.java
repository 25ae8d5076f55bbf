/*
 * Carries one customer follow-up history record for a dashboard: contact details, call data and
 * recording links, shop visit times, and nested objects for cancellation, changed data, phase tag,
 * photos and comments. The class only stores values through getters and setters. It declares
 * Serializable, so serializing an instance also requires every non-null nested object to be
 * serializable. Time values mix types: callOn is a Date while arriveOn and leaveOn are Long.
 */
package cn.obrotec.sa.dto.report;

import cn.obrotec.sa.dto.contact.history.HistoryCancelTaskDTO;
import cn.obrotec.sa.dto.contact.history.HistoryChangeDTO;
import cn.obrotec.sa.dto.contact.history.HistoryPhaseTagDTO;
import cn.obrotec.sa.dto.contact.history.HistoryPhotoDTO;
import cn.obrotec.sa.dto.lead.CommentDTO;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape, and
 * adding or changing fields makes earlier serialized forms unreadable.
 */
public class DashboardCustomerHistoryDTO implements Serializable {
    /**
     * id and cid are separate identifiers; nothing in this class links them.
     */
    private String id;
    private String cid;
    private String name;
    private String phone;
    private String reason;
    /**
     * A single String, while secondaryCarType holds several values as an array.
     */
    private String carType;                 //意向车型
    private String willingLevel;            //客户意向
    private String description;
    private String voiceRecordUrl;
    /**
     * Each recording has a full URL and a separate splits URL; the description recording below has
     * the same pair.
     */
    private String voiceRecordSplitsUrl;
    private String voiceRecordCat;
    private String descRecordUrl;
    private String descRecordSplitsUrl;
    /**
     * A boxed Integer, so a record without a duration can leave it null; this class sets no unit.
     */
    private Integer duration;
    private String status;                   //通话状态

    private Date callOn;            //通话创建时间
    /**
     * Long rather than Date like callOn, so callers must convert between the two forms; null when
     * not set.
     */
    private Long arriveOn;           //到店时间
    private Long leaveOn;            //离店时间

    private HistoryCancelTaskDTO cancelTask;   //作废信息
    /**
     * This array, like photo and secondaryCarType, is stored and returned by reference, with no
     * copying.
     */
    private String[] bravo;                 //本次跟进留下的印记
    private HistoryChangeDTO changes;           //修改客户信息存的修改前的数据
    private HistoryPhaseTagDTO phaseTag;        //跟进阶段标签

    private HistoryPhotoDTO[] photo;            //拍照信息
    /**
     * Holds the List that was passed in, and the getter returns that same list.
     */
    private List<CommentDTO> comments;
    /**
     * The Boolean accessors are named getIsManual and getIsThreadKill, so bean tools see the
     * properties isManual and isThreadKill; because the type is boxed, null is possible.
     */
    private Boolean isManual;              //是否是手动拨号
    private String saleEventId;            //绑定通话记录的id
    private Boolean isThreadKill;          //是否主动挂断

    private String introducedName;               //被介绍人姓名
    private String introducedPhone;               //被介绍人手机号
    private String[] secondaryCarType;                 //次级意向车型
    /**
     * Explicit no-argument constructor. Since it is the only one, instances start with every field
     * null and are filled through setters.
     */
    public DashboardCustomerHistoryDTO(){

    }
    public Date getCallOn() {
        return callOn;
    }

    public void setCallOn(Date callOn) {
        this.callOn = callOn;
    }

    public Boolean getIsManual() {
        return isManual;
    }

    public void setIsManual(Boolean isManual) {
        this.isManual = isManual;
    }

    public String getSaleEventId() {
        return saleEventId;
    }

    public void setSaleEventId(String saleEventId) {
        this.saleEventId = saleEventId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Boolean getIsThreadKill() {
        return isThreadKill;
    }

    public void setIsThreadKill(Boolean isThreadKill) {
        this.isThreadKill = isThreadKill;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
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

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getWillingLevel() {
        return willingLevel;
    }

    public void setWillingLevel(String willingLevel) {
        this.willingLevel = willingLevel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVoiceRecordUrl() {
        return voiceRecordUrl;
    }

    public void setVoiceRecordUrl(String voiceRecordUrl) {
        this.voiceRecordUrl = voiceRecordUrl;
    }

    public String getVoiceRecordSplitsUrl() {
        return voiceRecordSplitsUrl;
    }

    public void setVoiceRecordSplitsUrl(String voiceRecordSplitsUrl) {
        this.voiceRecordSplitsUrl = voiceRecordSplitsUrl;
    }

    public String getVoiceRecordCat() {
        return voiceRecordCat;
    }

    public void setVoiceRecordCat(String voiceRecordCat) {
        this.voiceRecordCat = voiceRecordCat;
    }

    public String getDescRecordUrl() {
        return descRecordUrl;
    }

    public void setDescRecordUrl(String descRecordUrl) {
        this.descRecordUrl = descRecordUrl;
    }

    public String getDescRecordSplitsUrl() {
        return descRecordSplitsUrl;
    }

    public void setDescRecordSplitsUrl(String descRecordSplitsUrl) {
        this.descRecordSplitsUrl = descRecordSplitsUrl;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String[] getBravo() {
        return bravo;
    }

    public void setBravo(String[] bravo) {
        this.bravo = bravo;
    }

    public HistoryChangeDTO getChanges() {
        return changes;
    }

    public void setChanges(HistoryChangeDTO changes) {
        this.changes = changes;
    }

    public HistoryPhaseTagDTO getPhaseTag() {
        return phaseTag;
    }

    public void setPhaseTag(HistoryPhaseTagDTO phaseTag) {
        this.phaseTag = phaseTag;
    }

    public HistoryPhotoDTO[] getPhoto() {
        return photo;
    }

    public void setPhoto(HistoryPhotoDTO[] photo) {
        this.photo = photo;
    }

    public List<CommentDTO> getComments() {
        return comments;
    }

    public void setComments(List<CommentDTO> comments) {
        this.comments = comments;
    }

    public HistoryCancelTaskDTO getCancelTask() {
        return cancelTask;
    }

    public void setCancelTask(HistoryCancelTaskDTO cancelTask) {
        this.cancelTask = cancelTask;
    }

    public String getIntroducedName() {
        return introducedName;
    }

    public void setIntroducedName(String introducedName) {
        this.introducedName = introducedName;
    }

    public String[] getSecondaryCarType() {
        return secondaryCarType;
    }

    public void setSecondaryCarType(String[] secondaryCarType) {
        this.secondaryCarType = secondaryCarType;
    }

    public String getIntroducedPhone() {
        return introducedPhone;
    }

    public void setIntroducedPhone(String introducedPhone) {
        this.introducedPhone = introducedPhone;
    }

    public Long getArriveOn() {
        return arriveOn;
    }

    public void setArriveOn(Long arriveOn) {
        this.arriveOn = arriveOn;
    }

    public Long getLeaveOn() {
        return leaveOn;
    }

    public void setLeaveOn(Long leaveOn) {
        this.leaveOn = leaveOn;
    }
}
