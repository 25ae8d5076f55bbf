/*
 * Carries one contact-history record in DTO form and converts it into a local History entity
 * through toHistory. The nested DTOs are either converted or flattened. Those nested DTOs are
 * customer, user, voice record, changes, phase tag, photos and cancel task. String arrays become
 * JSON-array text or comma-joined text, and many optional values are copied only when present. The
 * other members are plain accessors that toHistory reads, so fields must be filled before it is
 * called.
 */
package cn.obrotec.sa.dto.contact;

import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dto.base.UserDTO;
import cn.obrotec.sa.dto.contact.history.HistoryCancelTaskDTO;
import cn.obrotec.sa.dto.contact.history.HistoryChangeDTO;
import cn.obrotec.sa.dto.contact.history.HistoryPhaseTagDTO;
import cn.obrotec.sa.dto.contact.history.HistoryPhotoDTO;
import cn.obrotec.sa.dto.contact.history.VoiceRecordDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.util.StringUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.Date;

public class HistoryDTO {
    private String id;
    /**
     * When non-null, toHistory takes three things from it: the remote customer id, the phone and a
     * converted Customer. When null, none of the three is set.
     */
    private CustomerDTO customer;
    private UserDTO user;
    /**
     * Read twice by toHistory: once gated on a non-empty name, and once gated on non-null alone,
     * which also copies its duration.
     */
    private VoiceRecordDTO voiceRecord;
    private String description;
    /**
     * Besides being copied, compared in toHistory against one fixed literal that decides whether
     * cancelTask is read.
     */
    private String reason;
    private Date retouchOn;
    private Date contactOn;
    private Date shopVisitOn;
    /**
     * Supplies the stage and the tag list that toHistory flattens into a comma-separated
     * stage-labels string.
     */
    private HistoryPhaseTagDTO phaseTag;
    /**
     * Each entry contributes one name to the comma-joined images string: its big name when that is
     * set, else its plain name.
     */
    private HistoryPhotoDTO[] photo;
    /**
     * Applied after the changes block in toHistory, so it replaces any call time taken from
     * changes, even when this field is null.
     */
    private Date callOn;
    /**
     * Also applied after the changes block, so it replaces the isManual value copied from changes,
     * null included.
     */
    private Boolean isManual;
    private String retouchTaskId;
    private String shopVisitTaskId;
    private String carType;
    private String viewUrl;
    private String answerUrl;
    /**
     * Optional bundle of changed outcomes; when null, toHistory skips every lose, deal, order and
     * purchase field.
     */
    private HistoryChangeDTO changes;
    /**
     * Read only when reason equals the cancel literal in toHistory, and must then be non-null.
     */
    private HistoryCancelTaskDTO cancelTask;
    private Boolean isThreadKill;
    private Date leaveOn;
    private Date arriveOn;
    private String introducedName;
    private String introducedPhone;
    private String ownerName;
    private String ownerPhone;
    private String secondarySerialId;
    private String customerName;
    private String hisSerialId;
    private String[] secondaryCarType;
    private String secondaryModelStat;
    private String buyModelStat;
    private String orderModelStat;
    private String saleEventId;

    private String status;

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }


    public String getViewUrl() {
        return viewUrl;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }

    public String getAnswerUrl() {
        return answerUrl;
    }

    public void setAnswerUrl(String answerUrl) {
        this.answerUrl = answerUrl;
    }

    public Boolean getIsThreadKill() {
        return isThreadKill;
    }

    public void setIsThreadKill(Boolean isThreadKill) {
        this.isThreadKill = isThreadKill;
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

    /**
     * Builds a fresh History on each call and fills it step by step. Later assignments win, so the
     * order of the blocks decides which source supplies callOn, isManual and the voice record when
     * two blocks set them. Null nested DTOs are skipped, except cancelTask as noted below.
     */
    public History toHistory() {
        History history = new History();
        history.setRemoteId(getId());
        if (getCustomer() != null) {
            history.setRemoteCustomerId(getCustomer().getId());
            history.setCustomer(getCustomer().toCustomer());
            history.setCustomerPhone(getCustomer().getPhone());
        }
        if (getUser() != null) {
            history.setUser(getUser().toUser());
        }
        // A voice record with a null or empty name is not attached at this point.
        if (getVoiceRecord() != null && StringUtil.isNotEmpty(getVoiceRecord().getName())) {
            history.setVoiceRecord(getVoiceRecord().toVoiceRecord());
        }
        history.setDescription(getDescription());
        history.setReason(getReason());
        history.setRetouchOn(getRetouchOn());
        history.setShopVisitOn(getShopVisitOn());
        history.setContactOn(getContactOn());
        history.setRetouchTaskId(getRetouchTaskId());
        // The shop-visit task id is stored under the History's arrive task id.
        history.setArriveTaskId(getShopVisitTaskId());
        history.setCarType(getCarType());
        history.setViewUrl(getViewUrl());
        history.setAnswerUrl(getAnswerUrl());
        if (getChanges() != null) {
            // These four flags are copied as they are, null included, while most later values in
            // this block are copied only when present.
            history.setIsLost(getChanges().getIsLost());
            history.setLoseReason(getChanges().getLoseReason());
            history.setIsDeal(getChanges().getIsDeal());
            history.setIsOrder(getChanges().getIsOrder());

            // Deal car types are stored as JSON array text: the array A, B becomes ["A","B"]. A
            // null or empty array leaves the property unset.
            if (getChanges().getDealCarType() != null && getChanges().getDealCarType().length > 0) {
                JsonArray tags = new JsonArray();

                for (String car_type : getChanges().getDealCarType()) {
                    JsonPrimitive tag = new JsonPrimitive(car_type);
                    tags.add(tag);
                }

                history.setDealCarType(tags.toString());
            }

            // Same JSON-array encoding, applied to the driven car types.
            if (getChanges().getDrovenCarType() != null && getChanges().getDrovenCarType().length > 0) {
                JsonArray drove_car_types = new JsonArray();

                for (String car_type : getChanges().getDrovenCarType()) {
                    JsonPrimitive tag = new JsonPrimitive(car_type);
                    drove_car_types.add(tag);
                }

                history.setDrovenCarType(drove_car_types.toString());
            }

            // Same encoding for willing levels; a single level L is stored as ["L"].
            if (getChanges().getWillingLevel() != null && getChanges().getWillingLevel().length > 0) {
                JsonArray willing_levels = new JsonArray();

                for (String willing_level : getChanges().getWillingLevel()) {
                    JsonPrimitive tag = new JsonPrimitive(willing_level);
                    willing_levels.add(tag);
                }

                history.setWillingLevel(willing_levels.toString());
            }

            // An empty remark is not written, so an empty string and a missing value leave the
            // History the same.
            if (getChanges().getLoseRemark() != null && !"".equals(getChanges().getLoseRemark()))
                history.setLoseReasonRemark(getChanges().getLoseRemark());

            // Joins the reasons with commas and no trailing comma. For a, b, c the loop appends
            // "a," and "b,", then the last element adds "c", giving "a,b,c". The outer length
            // check already guarantees that len is at least 1.
            if (getChanges().getLoseReasonArr() != null && getChanges().getLoseReasonArr().length > 0) {
                StringBuilder loseReasonArr = new StringBuilder("");
                int len = getChanges().getLoseReasonArr().length;
                if (len >= 1) {
                    for (int i = 0; i < len - 1; i++) {
                        loseReasonArr.append(getChanges().getLoseReasonArr()[i]).append(",");
                    }

                    loseReasonArr.append(getChanges().getLoseReasonArr()[len - 1]);
                }

                history.setLoseReasonArr(loseReasonArr.toString());
            }

            history.setContactOn(contactOn);

            // Each of the following values is copied only when it is non-null and not equal to the
            // empty string.
            if (getChanges().getBuyOn() != null && !"".equals(getChanges().getBuyOn())) {
                history.setBuyOn(getChanges().getBuyOn());
            }

            if (getChanges().getOrderOn() != null && !"".equals(getChanges().getOrderOn())) {
                history.setOrderOn(getChanges().getOrderOn());
            }

            if (getChanges().getColor()!=null && !"".equals(getChanges().getColor())){
                history.setColor(getChanges().getColor());
            }

            if (getChanges().getDeposit()!=null && !"".equals(getChanges().getDeposit())){
                history.setDeposit(getChanges().getDeposit());
            }

            if (getChanges().getPayMode()!=null && !"".equals(getChanges().getPayMode())){
                history.setPayMode(getChanges().getPayMode());
            }

            if (getChanges().getScheduleDeliveryOn()!=null && !"".equals(getChanges().getScheduleDeliveryOn())){
                history.setScheduleDeliveryOn(getChanges().getScheduleDeliveryOn());
            }

            if (getChanges().getIsInsureIn()!=null && !"".equals(getChanges().getIsInsureIn())){
                history.setIsInsureIn(getChanges().getIsInsureIn());
            }

            if (getChanges().getBuyPrice()!=null && !"".equals(getChanges().getBuyPrice())){
                history.setBuyPriceD(getChanges().getBuyPrice());
            }

            if (getChanges().getPriceDiscount()!=null && !"".equals(getChanges().getPriceDiscount())){
                history.setPriceDiscountD(getChanges().getPriceDiscount());
            }

            if (getChanges().getVinNumber()!=null && !"".equals(getChanges().getVinNumber())){
                history.setVinNumber(getChanges().getVinNumber());
            }

            if (getChanges().getEngineNo()!=null && !"".equals(getChanges().getEngineNo())){
                history.setEngineNo(getChanges().getEngineNo());
            }

            if (getChanges().getGift()!=null && !"".equals(getChanges().getGift())){
                history.setGift(getChanges().getGift());
            }

            if (getChanges().getDecoration()!=null && !"".equals(getChanges().getDecoration())){
                history.setDecoration(getChanges().getDecoration());
            }

            // Call time from changes; the top-level callOn assigned further down overwrites it.
            if (getChanges().getCallOn()!=null){
                history.setCallOn(getChanges().getCallOn());
            }

            // Copied even when null; the top-level isManual assigned further down replaces it.
            history.setIsManual(getChanges().getIsManual());

            // The remaining text fields are gated by StringUtil.isNotEmpty, while applyLose,
            // loseOn and rejectOn apply on non-null alone.
            if (StringUtil.isNotEmpty(getChanges().getLoseSubreason())){
                history.setLoseSubreason(getChanges().getLoseSubreason());
            }

            if (getChanges().getApplyLose() != null) {
                history.setApplyLose(getChanges().getApplyLose());
            }
            if (getChanges().getLoseOn() != null) {
                history.setLoseOn(getChanges().getLoseOn());
            }
            if (getChanges().getRejectOn() != null) {
                history.setRejectOn(getChanges().getRejectOn());
            }
            if (StringUtil.isNotEmpty(getChanges().getRejectReason())) {
                history.setRejectReason(getChanges().getRejectReason());
            }

            if (StringUtil.isNotEmpty(getChanges().getApplyLoseName())) {
                history.setApplyLoseName(getChanges().getApplyLoseName());
            }

        }
        if (getPhaseTag() != null) {
            // The phase is copied even when the tag list is null or empty; stage labels are set
            // only for a non-empty list.
            history.setStages(getPhaseTag().getPhase());
            if (getPhaseTag().getTag() != null && getPhaseTag().getTag().length > 0) {
                JsonArray tags = new JsonArray();
                StringBuffer labels = new StringBuffer();
                for (String tag1 : getPhaseTag().getTag()) {
                    JsonPrimitive tag = new JsonPrimitive(tag1);
                    tags.add(tag);
                    labels.append(tag1+",");
                }
                // Every tag appends a trailing comma, and dropping the last character yields the
                // plain list: tags x and y build "x,y," and store "x,y". The non-empty check keeps
                // the length at least 1 for the substring.
                history.setStageLabels(labels.toString().substring(0,labels.length()-1));
            }
        }

        if (getPhoto() != null && getPhoto().length > 0) {
            JsonArray photos = new JsonArray();
            StringBuffer labels = new StringBuffer();
            for (HistoryPhotoDTO photo1 : getPhoto()) {
                String name;
                // Falls back to name only when big is null, not when big is an empty string.
                if (photo1.getBig() == null) {
                    name = photo1.getName();
                } else {
                    name = photo1.getBig();
                }
                JsonPrimitive photo = new JsonPrimitive(name);
                photos.add(photo);
                labels.append(name+",");
            }
            // Same trailing-comma trim as the stage labels: photos p1 and p2 give "p1,p2".
            history.setImages(labels.toString().substring(0,labels.length()-1));
        }

        // 语音记录
        if (getVoiceRecord() != null) {
            // Runs whenever a voice record exists, even with an empty name, so the record is
            // attached here whatever the earlier name check decided, together with its duration.
            history.setNullVoiceDuration(getVoiceRecord().getDuration());
            history.setVoiceRecord(getVoiceRecord().toVoiceRecord());
        }

        // Every History produced by this method carries isSync true, whatever the input.
        history.setIsSync(true);
        history.setCallOn(getCallOn());
        history.setIsManual(getIsManual());
        history.setSaleEventId(getSaleEventId());
        history.setStatus(getStatus());
        history.setIsThreadKill(getIsThreadKill());

        // Only a reason equal to this exact literal copies the cancel task's source and schedule
        // date. cancelTask is dereferenced without a null check, so it must be set whenever reason
        // matches.
        if ("申请取消任务".equals(getReason())) {
            history.setSource(getCancelTask().getSource());
            history.setScheduleDate(getCancelTask().getScheduleDate());
        }

        // From here the visit times, introducer, owner and serial fields are copied as they are,
        // nulls included.
        history.setLeaveOn(getLeaveOn());
        history.setArriveOn(getArriveOn());

        history.setIntroducedName(getIntroducedName());
        history.setIntroducedPhone(getIntroducedPhone());

        history.setOwnerName(getOwnerName());
        history.setOwnerPhone(getOwnerPhone());

        history.setSecondarySerialId(getSecondarySerialId());
        history.setCustomerName(getCustomerName());
        history.setHisSerialId(getHisSerialId());

        // The model-stat strings are written only when non-empty; otherwise the History keeps
        // whatever value it has.
        if(StringUtil.isNotEmpty(getSecondaryModelStat())){
            history.setSecondaryModelStat(getSecondaryModelStat());
        }
        if(StringUtil.isNotEmpty(getBuyModelStat())){
            history.setBuyModelStat(getBuyModelStat());
        }
        if(StringUtil.isNotEmpty(getOrderModelStat())){
            history.setOrderModelStat(getOrderModelStat());
        }
        if(StringUtil.isNotEmpty(getTryCarModelStat())){
            history.setTryCarModelStat(getTryCarModelStat());
        }

        return history;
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

    public HistoryPhotoDTO[] getPhoto() {
        return photo;
    }

    public void setPhoto(HistoryPhotoDTO[] photo) {
        this.photo = photo;
    }

    public HistoryPhaseTagDTO getPhaseTag() {
        return phaseTag;
    }

    public void setPhaseTag(HistoryPhaseTagDTO phaseTag) {
        this.phaseTag = phaseTag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public CustomerDTO getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerDTO customer) {
        this.customer = customer;
    }

    public UserDTO getUser() {
        return user;
    }

    public void setUser(UserDTO user) {
        this.user = user;
    }

    public VoiceRecordDTO getVoiceRecord() {
        return voiceRecord;
    }

    public void setVoiceRecord(VoiceRecordDTO voiceRecord) {
        this.voiceRecord = voiceRecord;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public Date getRetouchOn() {
        return retouchOn;
    }

    public void setRetouchOn(Date retouchOn) {
        this.retouchOn = retouchOn;
    }

    public Date getShopVisitOn() {
        return shopVisitOn;
    }

    public void setShopVisitOn(Date shopVisitOn) {
        this.shopVisitOn = shopVisitOn;
    }

    public Date getContactOn() {
        return contactOn;
    }

    public void setContactOn(Date contactOn) {
        this.contactOn = contactOn;
    }

    public String getRetouchTaskId() {
        return retouchTaskId;
    }

    public void setRetouchTaskId(String retouchTaskId) {
        this.retouchTaskId = retouchTaskId;
    }

    public String getShopVisitTaskId() {
        return shopVisitTaskId;
    }

    public void setShopVisitTaskId(String shopVisitTaskId) {
        this.shopVisitTaskId = shopVisitTaskId;
    }

    public HistoryChangeDTO getChanges() {
        return changes;
    }

    public void setChanges(HistoryChangeDTO changes) {
        this.changes = changes;
    }

    public HistoryCancelTaskDTO getCancelTask() {
        return cancelTask;
    }

    public void setCancelTask(HistoryCancelTaskDTO cancelTask) {
        this.cancelTask = cancelTask;
    }

    public Date getArriveOn() {
        return arriveOn;
    }

    public void setArriveOn(Date arriveOn) {
        this.arriveOn = arriveOn;
    }

    public Date getLeaveOn() {
        return leaveOn;
    }

    public void setLeaveOn(Date leaveOn) {
        this.leaveOn = leaveOn;
    }

    public String getIntroducedName() {
        return introducedName;
    }

    public void setIntroducedName(String introducedName) {
        this.introducedName = introducedName;
    }

    public String getIntroducedPhone() {
        return introducedPhone;
    }

    public void setIntroducedPhone(String introducedPhone) {
        this.introducedPhone = introducedPhone;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
    }

    public String getSecondarySerialId() {
        return secondarySerialId;
    }

    public void setSecondarySerialId(String secondarySerialId) {
        this.secondarySerialId = secondarySerialId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getHisSerialId() {
        return hisSerialId;
    }

    public void setHisSerialId(String hisSerialId) {
        this.hisSerialId = hisSerialId;
    }

    public String[] getSecondaryCarType() {
        return secondaryCarType;
    }

    public void setSecondaryCarType(String[] secondaryCarType) {
        this.secondaryCarType = secondaryCarType;
    }

    public String getSecondaryModelStat() {
        return secondaryModelStat;
    }

    public void setSecondaryModelStat(String secondaryModelStat) {
        this.secondaryModelStat = secondaryModelStat;
    }

    public String getBuyModelStat() {
        return buyModelStat;
    }

    public void setBuyModelStat(String buyModelStat) {
        this.buyModelStat = buyModelStat;
    }

    public String getOrderModelStat() {
        return orderModelStat;
    }

    public void setOrderModelStat(String orderModelStat) {
        this.orderModelStat = orderModelStat;
    }

    /**
     * Read by toHistory and copied there only when non-empty.
     */
    private String tryCarModelStat;

    public String getTryCarModelStat() {
        return tryCarModelStat;
    }

    public void setTryCarModelStat(String tryCarModelStat) {
        this.tryCarModelStat = tryCarModelStat;
    }
}
