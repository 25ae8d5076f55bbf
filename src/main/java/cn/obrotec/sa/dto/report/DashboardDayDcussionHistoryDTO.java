/*
 * Serializable holder for one entry in a customer's discussion or visit history as shown on the
 * daily dashboard. It groups the customer's identity, status and rejection details, model
 * statistics, media links, visit timestamps, deal and order flags, and loss details. The class has
 * no logic. Each field has a plain getter and setter, and nothing checks or derives one field from
 * another. All fields use wrapper or array types, so any value the source omits stays null rather
 * than taking a default.
 */
package cn.obrotec.sa.dto.report;

import cn.obrotec.sa.dto.contact.history.HistoryPhotoDTO;

import java.io.Serializable;
import java.util.Date;

/**
 * Java serialization of this object also needs every element in photo to be serializable, since
 * the array is written out along with the other fields.
 */
public class DashboardDayDcussionHistoryDTO implements Serializable{

	/**
	 * Uses a leading underscore and is exposed as get_id/set_id, so any field-name or
	 * accessor-name mapping must keep that exact spelling.
	 */
	private String _id;
	private String customerId;
    private String customerName;
    private String customerPhone;
    private String status;
    private String reason;
    /**
     * Arrays are stored and returned as the same reference, with no copy. A caller that edits the
     * returned array changes this object's state.
     */
    private String[] changeWillingLevel;
    private String rejectReason;
    /**
     * Most time points here are Long values, while signOn is a String and scheduleDate is a Date.
     * Code that compares or formats times must treat each field by its own type.
     */
    private Long confirmOn;
	private String buyModelStat;
	private String tryModelStat;
	private String orderModelStat;
	private String description;
	private String secondaryModel;
	/**
	 * Holds references to photo DTOs, and the setter replaces the whole array. Adding a single
	 * photo means building a new array first.
	 */
	private HistoryPhotoDTO[] photo;
	private String voiceRecordUrl;
	private Long shopVisitOn;//到店开始时间
	private Long arriveOn;//到达
	private  Long leaveOn;//离开
	private Boolean isDeal;//是否成交
	private Boolean isOrder;//是否下单
	private String deposit;//订单定金
	private String signOn;//开始时间
	private Long scheduleDeliveryOn;//交车时间
	/**
	 * Carries no unit or source in this class. It is stored exactly as set and is never computed
	 * from arriveOn and leaveOn.
	 */
	private Integer duration;
	private String viewUrl;
	private String answerUrl;
	private String source;
	private String introducedName;
	private String introducedPhone;
	private Date scheduleDate;
	
	/**
	 * Integer, unlike the Boolean flags nearby, so a caller must know which numbers it uses. Null
	 * means no value was supplied.
	 */
	private Integer applyLose;
	private String loseRemark;//战败备注
	private String[] loseReason;//战败理由
	private String applyLoseName;//认为战败理由名称
	private String[] tag;//消费者标签
	private Boolean isManual;//是否手动到店
	private String saleEventId;
	
	
	
	public String getCustomerPhone() {
		return customerPhone;
	}

	public void setCustomerPhone(String customerPhone) {
		this.customerPhone = customerPhone;
	}

	public String getCustomerId() {
		return customerId;
	}

	public void setCustomerId(String customerId) {
		this.customerId = customerId;
	}

	public String get_id() {
		return _id;
	}

	public void set_id(String _id) {
		this._id = _id;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	

	public HistoryPhotoDTO[] getPhoto() {
		return photo;
	}

	public void setPhoto(HistoryPhotoDTO[] photo) {
		this.photo = photo;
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

	public String[] getChangeWillingLevel() {
		return changeWillingLevel;
	}

	public void setChangeWillingLevel(String[] changeWillingLevel) {
		this.changeWillingLevel = changeWillingLevel;
	}

	public Integer getApplyLose() {
		return applyLose;
	}

	public void setApplyLose(Integer applyLose) {
		this.applyLose = applyLose;
	}

	public String[] getLoseReason() {
		return loseReason;
	}

	public void setLoseReason(String[] loseReason) {
		this.loseReason = loseReason;
	}

	public String getLoseRemark() {
		return loseRemark;
	}

	public void setLoseRemark(String loseRemark) {
		this.loseRemark = loseRemark;
	}

	public Long getConfirmOn() {
		return confirmOn;
	}

	public void setConfirmOn(Long confirmOn) {
		this.confirmOn = confirmOn;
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

	public Integer getDuration() {
		return duration;
	}

	public void setDuration(Integer duration) {
		this.duration = duration;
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

	/**
	 * Reads and writes the isOrder field through isOrder/setOrder, not get/set. Callers and any
	 * accessor-based mapping must use these names. Null is returned when no order flag was set.
	 */
	public Boolean isOrder() {
		return isOrder;
	}

	public void setOrder(Boolean order) {
		isOrder = order;
	}

	public String getDeposit() {
		return deposit;
	}

	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}

	public String getOrderModelStat() {
		return orderModelStat;
	}

	public void setOrderModelStat(String orderModelStat) {
		this.orderModelStat = orderModelStat;
	}

	/**
	 * Uses the same isX/setX naming pattern as isOrder. It returns a Boolean wrapper, so callers
	 * that unbox it must handle null first.
	 */
	public Boolean isDeal() {
		return isDeal;
	}

	public void setDeal(Boolean deal) {
		isDeal = deal;
	}

	public String getBuyModelStat() {
		return buyModelStat;
	}

	public void setBuyModelStat(String buyModelStat) {
		this.buyModelStat = buyModelStat;
	}

	public String getAnswerUrl() {
		return answerUrl;
	}

	public void setAnswerUrl(String answerUrl) {
		this.answerUrl = answerUrl;
	}

	

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	

	public String[] getTag() {
		return tag;
	}

	public void setTag(String[] tag) {
		this.tag = tag;
	}

	public String getSecondaryModel() {
		return secondaryModel;
	}

	public void setSecondaryModel(String secondaryModel) {
		this.secondaryModel = secondaryModel;
	}

	public Long getShopVisitOn() {
		return shopVisitOn;
	}

	public void setShopVisitOn(Long shopVisitOn) {
		this.shopVisitOn = shopVisitOn;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public Date getScheduleDate() {
		return scheduleDate;
	}

	public void setScheduleDate(Date scheduleDate) {
		this.scheduleDate = scheduleDate;
	}

	public String getVoiceRecordUrl() {
		return voiceRecordUrl;
	}

	public void setVoiceRecordUrl(String voiceRecordUrl) {
		this.voiceRecordUrl = voiceRecordUrl;
	}
	public Long getScheduleDeliveryOn() {
		return scheduleDeliveryOn;
	}

	public void setScheduleDeliveryOn(Long scheduleDeliveryOn) {
		this.scheduleDeliveryOn = scheduleDeliveryOn;
	}

	public String getSignOn() {
		return signOn;
	}

	public void setSignOn(String signOn) {
		this.signOn = signOn;
	}

	public String getTryModelStat() {
		return tryModelStat;
	}

	public void setTryModelStat(String tryModelStat) {
		this.tryModelStat = tryModelStat;
	}

	public String getViewUrl() {
		return viewUrl;
	}

	public void setViewUrl(String viewUrl) {
		this.viewUrl = viewUrl;
	}

	/**
	 * Here the accessor is getManual, unlike isDeal and isOrder, although the field is also named
	 * isManual. Callers must use this exact name.
	 */
	public Boolean getManual() {
		return isManual;
	}

	public void setManual(Boolean manual) {
		isManual = manual;
	}

	public String getSaleEventId() {
		return saleEventId;
	}

	public void setSaleEventId(String saleEventId) {
		this.saleEventId = saleEventId;
	}
}
