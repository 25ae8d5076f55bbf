/*
 * Gathers one contact-history entry for display. It holds the customer's identity, description,
 * reason, status and contact time, along with a phase tag, comments, a bravo array, a voice
 * record, photos and a HistoryChangeDTO of changed fields. It only stores values and derives or
 * checks nothing. Voice data appears twice: as the flat voiceRecordUrl, duration and isUploaded
 * fields and as a nested VoiceRecordDTO. The two forms are set separately, so whoever fills the
 * object decides which one readers will find.
 */
package cn.obrotec.sa.dto.lead;

import cn.obrotec.sa.dto.contact.history.HistoryChangeDTO;
import cn.obrotec.sa.dto.contact.history.HistoryPhaseTagDTO;
import cn.obrotec.sa.dto.contact.history.HistoryPhotoDTO;
import cn.obrotec.sa.dto.contact.history.VoiceRecordDTO;

import java.util.Date;
import java.util.List;

public class CommentInfoDTO {

    private String historyId;
    private String customerId;
    private String customerName;
    private String customerPhone;
    private String description;
    private String reason;
    private String saleEventId;
    private String status;
    private Date contactOn;
    /**
     * voiceRecordUrl, duration and isUploaded mirror fields of VoiceRecordDTO, but setting one
     * form never fills the other. A reader that checks only one form can miss data that was put in
     * the other.
     */
    private String voiceRecordUrl;
    private Integer duration;
    private Boolean isManual;
    private Boolean isUploaded;
    private HistoryPhaseTagDTO phaseTag;
    /**
     * bravo is a plain String array. CommentPage's bravoTotal is set on its own and is not
     * computed from this array's length.
     */
    private String[] bravo;
    /**
     * The getter returns the stored list itself, so adding or removing items through it changes
     * this object.
     */
    private List<CommentDTO> comment;
    private VoiceRecordDTO voiceRecord;
    private List<HistoryPhotoDTO> photo;
    /**
     * changes holds the nested HistoryChangeDTO by reference; edits made to it after setChanges
     * show through here.
     */
    private HistoryChangeDTO changes;


    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getSaleEventId() {
        return saleEventId;
    }

    public void setSaleEventId(String saleEventId) {
        this.saleEventId = saleEventId;
    }

    public List<HistoryPhotoDTO> getPhoto() {
        return photo;
    }

    public void setPhoto(List<HistoryPhotoDTO> photo) {
        this.photo = photo;
    }

    public HistoryPhaseTagDTO getPhaseTag() {
        return phaseTag;
    }

    public void setPhaseTag(HistoryPhaseTagDTO phaseTag) {
        this.phaseTag = phaseTag;
    }

    public HistoryChangeDTO getChanges() {
        return changes;
    }

    public void setChanges(HistoryChangeDTO changes) {
        this.changes = changes;
    }

    public String[] getBravo() {
        return bravo;
    }

    public void setBravo(String[] bravo) {
        this.bravo = bravo;
    }

    public List<CommentDTO> getComment() {
        return comment;
    }

    public void setComment(List<CommentDTO> comment) {
        this.comment = comment;
    }

    public Date getContactOn() {
        return contactOn;
    }

    public void setContactOn(Date contactOn) {
        this.contactOn = contactOn;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getCustomerPhone() {
        return customerPhone;
    }

    public void setCustomerPhone(String customerPhone) {
        this.customerPhone = customerPhone;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHistoryId() {
        return historyId;
    }

    public void setHistoryId(String historyId) {
        this.historyId = historyId;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getVoiceRecordUrl() {
        return voiceRecordUrl;
    }

    public void setVoiceRecordUrl(String voiceRecordUrl) {
        this.voiceRecordUrl = voiceRecordUrl;
    }

    /**
     * These accessors keep the is prefix, so under JavaBeans naming the property is isUploaded.
     */
    public Boolean getIsUploaded() {
        return isUploaded;
    }

    public void setIsUploaded(Boolean uploaded) {
        isUploaded = uploaded;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    /**
     * Unlike the other Boolean accessors here, these drop the is prefix (getManual, setManual). A
     * JavaBeans-based mapper therefore derives the property name manual, not isManual, for this
     * field.
     */
    public Boolean getManual() {
        return isManual;
    }

    public void setManual(Boolean manual) {
        isManual = manual;
    }

    public VoiceRecordDTO getVoiceRecord() {
        return voiceRecord;
    }

    /**
     * Stores the reference passed in, so later changes to that VoiceRecordDTO also show through
     * this object.
     */
    public void setVoiceRecord(VoiceRecordDTO voiceRecordDTO) {
        voiceRecord = voiceRecordDTO;
    }

}
