/*
 * Carries one customer sales-lead record whose fields Gson fills from JSON, and converts it into a
 * local Customer entity through toCustomer. Most members are plain accessors. toCustomer reads the
 * fields through those getters and turns epoch-millisecond longs into Date objects. It also widens
 * the int amounts to double, joins the loseReason array into one comma-separated string, and marks
 * the result as synced and owned by the logged-in user. ReplaceCarBean holds the nested
 * replacement-car object, and campaign holds a nested record of this same type, of which
 * toCustomer uses only the id.
 */
package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.util.StringUtil;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DashBoardCustomerSaleLeadDTO {
	private String name;
	private String phone;
	private String[] carType;
	private String[] buyType;
	private String[] tag;
	private String id;
	private String consultant_id;
	private String willingLevel;
	/**
	 * Boxed Long, unlike most timestamps here, so an absent value stays null and toCustomer can
	 * skip it rather than build a Date from it.
	 */
	private Long createdOn;
	private String phase;
	private String userTag;
	private String status;
	private String saleEventId;
	/**
	 * Gson maps the JSON key "buyOn" to this primitive field; when the key is absent it stays 0.
	 */
	@SerializedName("buyOn")
	private long buyOn;
	private String decoration;
	private String engineNo;
	private String vinNumber;
	private String color;
	private Integer payMode;
	private String carNo;
	private String createReason;
	private String serialModelName;
	private String modelStat;
	private String buyModelStat;
	private String orderModelStat;
	private String serialModelId;
	private String buySerialModelId;
	private String buySerialModelName;
	/**
	 * toCustomer joins this array into one comma-separated string for Customer.setLoseReasonArr.
	 */
	private String[] loseReason;
	private String loseSubReason;
	/**
	 * Like the other primitive long timestamps, this stays 0 when the JSON lacks it, and
	 * toCustomer still turns it into new Date(0), the epoch.
	 */
	private long scheduleDate;
	private String source;
	private long orderOn;
	/**
	 * deposit, priceDiscount and buyPrice are ints here; toCustomer widens each to double when
	 * copying.
	 */
	private int deposit;
	private boolean isCurrent;
	private long statusOn;
	private String consultant;
	private String replace;
	/**
	 * Boxed like createdOn, so toCustomer sets the Customer's latest-contact date only when this
	 * is non-null.
	 */
	private Long latestContactOn;
	private long modifiedOn;
	private boolean isInsureIn;
	private boolean isDecorate;
	private String remark;
	private String ownerName;
	private String ownerPhone;
	private String ownerType;
	private String compareCar;
	/**
	 * A nested record of this same type; toCustomer copies only its id, as the Customer's campaign
	 * id.
	 */
	private DashBoardCustomerSaleLeadDTO campaign;
	private int historyCount;
	/**
	 * Gson fills this from the JSON object "replaceCar"; it is reached through getReplaceCarX and
	 * setReplaceCarX, not a getReplaceCar pair.
	 */
	@SerializedName("replaceCar")
	private ReplaceCarBean replaceCar;
	private int priceDiscount;
	private int buyPrice;
	private String gift;
	private boolean applyLose;
	private long scheduleDeliveryOn;
	private String loseSource;
	private String quoteInfo;
	private long expireOn;
	private String isLocalDeal;
	private int loadPeriod;
	private String backupCarType;
	private String promotion;
	private String marketingCampaignName;

	private String serial;//车系
	private String yearName;//车型年款
	private String backupModelStat;//后备车型
	private String backupSerialModelId;//后备车型Id
	private String backupSerialModelName;//后备车型名称

	private String mergeSource;//客户合并前来源

	public String getMergeSource() {
		return mergeSource;
	}

	public void setMergeSource(String mergeSource) {
		this.mergeSource = mergeSource;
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

	public String getConsultant_id() {
		return consultant_id;
	}

	public void setConsultant_id(String consultant_id) {
		this.consultant_id = consultant_id;
	}

	public String getWillingLevel() {
		return willingLevel;
	}

	public void setWillingLevel(String willingLevel) {
		this.willingLevel = willingLevel;
	}

	public String[] getCarType() {
		return carType;
	}

	public void setCarType(String[] carType) {
		this.carType = carType;
	}

	public String[] getBuyType() {
		return buyType;
	}

	public void setBuyType(String[] buyType) {
		this.buyType = buyType;
	}

	public Long getCreatedOn() {
		return createdOn;
	}

	public void setCreatedOn(Long createdOn) {
		this.createdOn = createdOn;
	}

	public Long getLatestContactOn() {
		return latestContactOn;
	}

	public void setLatestContactOn(Long latestContactOn) {
		this.latestContactOn = latestContactOn;
	}

	public String getCreateReason() {
		return createReason;
	}

	public void setCreateReason(String createReason) {
		this.createReason = createReason;
	}

	public String getPhase() {
		return phase;
	}

	public void setPhase(String phase) {
		this.phase = phase;
	}

	public String[] getTag() {
		return tag;
	}

	public void setTag(String[] tag) {
		this.tag = tag;
	}

	public String getUserTag() {
		return userTag;
	}

	public void setUserTag(String userTag) {
		this.userTag = userTag;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSaleEventId() {
		return saleEventId;
	}

	public void setSaleEventId(String saleEventId) {
		this.saleEventId = saleEventId;
	}

	/**
	 * Returns the primitive field boxed, so the result is never null; a missing JSON value reads
	 * as 0.
	 */
	public Long getBuyOn() {
		return buyOn;
	}

	/**
	 * Unboxes its argument, so passing a null Long throws NullPointerException; the long overload
	 * further down writes the same field.
	 */
	public void setBuyOn(Long buyOn) {
		this.buyOn = buyOn;
	}

	public String getDecoration() {
		return decoration;
	}

	public void setDecoration(String decoration) {
		this.decoration = decoration;
	}

	public String getEngineNo() {
		return engineNo;
	}

	public void setEngineNo(String engineNo) {
		this.engineNo = engineNo;
	}

	public String getVinNumber() {
		return vinNumber;
	}

	public void setVinNumber(String vinNumber) {
		this.vinNumber = vinNumber;
	}

	public String getColor() {
		return color;
	}

	public void setColor(String color) {
		this.color = color;
	}

	public Integer getPayMode() {
		return payMode;
	}

	public void setPayMode(Integer payMode) {
		this.payMode = payMode;
	}

	public String getCarNo() {
		return carNo;
	}

	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}

	public String[] getLoseReason() {
		return loseReason;
	}

	public void setLoseReason(String[] loseReason) {
		this.loseReason = loseReason;
	}

	public String getLoseSubReason() {
		return loseSubReason;
	}

	public void setLoseSubReason(String loseSubReason) {
		this.loseSubReason = loseSubReason;
	}

	public long getScheduleDate() {
		return scheduleDate;
	}

	public void setScheduleDate(long scheduleDate) {
		this.scheduleDate = scheduleDate;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public long getOrderOn() {
		return orderOn;
	}

	public void setOrderOn(long orderOn) {
		this.orderOn = orderOn;
	}

	public int getDeposit() {
		return deposit;
	}

	public void setDeposit(int deposit) {
		this.deposit = deposit;
	}

	/**
	 * isCurrent and isIsCurrent read the same field, and setCurrent and setIsCurrent both write
	 * it, so either pair of accessors sees the other's changes.
	 */
	public boolean isCurrent() {
		return isCurrent;
	}

	public void setCurrent(boolean current) {
		isCurrent = current;
	}

	public void setBuyOn(long buyOn) {
		this.buyOn = buyOn;
	}

	public boolean isInsureIn() {
		return isInsureIn;
	}

	/**
	 * Writes the same field as setIsInsureIn; isInsureIn and isIsInsureIn both return it.
	 */
	public void setInsureIn(boolean insureIn) {
		isInsureIn = insureIn;
	}

	public boolean isDecorate() {
		return isDecorate;
	}

	/**
	 * Writes the same field as setIsDecorate; isDecorate and isIsDecorate both return it.
	 */
	public void setDecorate(boolean decorate) {
		isDecorate = decorate;
	}

	public boolean isIsCurrent() {
		return isCurrent;
	}

	public void setIsCurrent(boolean isCurrent) {
		this.isCurrent = isCurrent;
	}

	public String getConsultant() {
		return consultant;
	}

	public void setConsultant(String consultant) {
		this.consultant = consultant;
	}

	public long getStatusOn() {
		return statusOn;
	}

	public void setStatusOn(long statusOn) {
		this.statusOn = statusOn;
	}

	public String getReplace() {
		return replace;
	}

	public void setReplace(String replace) {
		this.replace = replace;
	}

	public long getModifiedOn() {
		return modifiedOn;
	}

	public void setModifiedOn(long modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	public String getOwnerPhone() {
		return ownerPhone;
	}

	public void setOwnerPhone(String ownerPhone) {
		this.ownerPhone = ownerPhone;
	}

	public int getHistoryCount() {
		return historyCount;
	}

	public void setHistoryCount(int historyCount) {
		this.historyCount = historyCount;
	}

	public boolean isIsInsureIn() {
		return isInsureIn;
	}

	public void setIsInsureIn(boolean isInsureIn) {
		this.isInsureIn = isInsureIn;
	}

	public boolean isIsDecorate() {
		return isDecorate;
	}

	public void setIsDecorate(boolean isDecorate) {
		this.isDecorate = isDecorate;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public void setOwnerName(String ownerName) {
		this.ownerName = ownerName;
	}

	public String getOwnerType() {
		return ownerType;
	}

	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getCompareCar() {
		return compareCar;
	}

	public void setCompareCar(String compareCar) {
		this.compareCar = compareCar;
	}

	public DashBoardCustomerSaleLeadDTO getCampaign() {
		return campaign;
	}

	public void setCampaign(DashBoardCustomerSaleLeadDTO campaign) {
		this.campaign = campaign;
	}

	/**
	 * The X suffix is only on the accessor names; both read and write the replaceCar field.
	 */
	public ReplaceCarBean getReplaceCarX() {
		return replaceCar;
	}

	public void setReplaceCarX(ReplaceCarBean replaceCar) {
		this.replaceCar = replaceCar;
	}

	public int getPriceDiscount() {
		return priceDiscount;
	}

	public void setPriceDiscount(int priceDiscount) {
		this.priceDiscount = priceDiscount;
	}

	public int getBuyPrice() {
		return buyPrice;
	}

	public void setBuyPrice(int buyPrice) {
		this.buyPrice = buyPrice;
	}

	public String getGift() {
		return gift;
	}

	public void setGift(String gift) {
		this.gift = gift;
	}

	public boolean isApplyLose() {
		return applyLose;
	}

	public void setApplyLose(boolean applyLose) {
		this.applyLose = applyLose;
	}

	public long getScheduleDeliveryOn() {
		return scheduleDeliveryOn;
	}

	public void setScheduleDeliveryOn(long scheduleDeliveryOn) {
		this.scheduleDeliveryOn = scheduleDeliveryOn;
	}

	public String getLoseSource() {
		return loseSource;
	}

	public void setLoseSource(String loseSource) {
		this.loseSource = loseSource;
	}

	public String getQuoteInfo() {
		return quoteInfo;
	}

	public void setQuoteInfo(String quoteInfo) {
		this.quoteInfo = quoteInfo;
	}

	public long getExpireOn() {
		return expireOn;
	}

	public void setExpireOn(long expireOn) {
		this.expireOn = expireOn;
	}

	public String getIsLocalDeal() {
		return isLocalDeal;
	}

	public void setIsLocalDeal(String isLocalDeal) {
		this.isLocalDeal = isLocalDeal;
	}

	public int getLoadPeriod() {
		return loadPeriod;
	}

	public void setLoadPeriod(int loadPeriod) {
		this.loadPeriod = loadPeriod;
	}

	public String getBackupCarType() {
		return backupCarType;
	}

	public void setBackupCarType(String backupCarType) {
		this.backupCarType = backupCarType;
	}

	public String getPromotion() {
		return promotion;
	}

	public void setPromotion(String promotion) {
		this.promotion = promotion;
	}

	public String getMarketingCampaignName() {
		return marketingCampaignName;
	}

	public void setMarketingCampaignName(String marketingCampaignName) {
		this.marketingCampaignName = marketingCampaignName;
	}

	public String getModelStat() {
		return modelStat;
	}

	public void setModelStat(String modelStat) {
		this.modelStat = modelStat;
	}

	public String getBuyModelStat() {
		return buyModelStat;
	}

	public void setBuyModelStat(String buyModelStat) {
		this.buyModelStat = buyModelStat;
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

	public String getBackupSerialModelId() {
		return backupSerialModelId;
	}

	public void setBackupSerialModelId(String backupSerialModelId) {
		this.backupSerialModelId = backupSerialModelId;
	}

	public String getBackupSerialModelName() {
		return backupSerialModelName;
	}

	public void setBackupSerialModelName(String backupSerialModelName) {
		this.backupSerialModelName = backupSerialModelName;
	}

	public String getBuySerialModelId() {
		return buySerialModelId;
	}

	public void setBuySerialModelId(String buySerialModelId) {
		this.buySerialModelId = buySerialModelId;
	}

	public String getBuySerialModelName() {
		return buySerialModelName;
	}

	public void setBuySerialModelName(String buySerialModelName) {
		this.buySerialModelName = buySerialModelName;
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

	public String getBackupModelStat() {
		return backupModelStat;
	}

	public void setBackupModelStat(String backupModelStat) {
		this.backupModelStat = backupModelStat;
	}

	public String getOrderModelStat() {
		return orderModelStat;
	}

	public void setOrderModelStat(String orderModelStat) {
		this.orderModelStat = orderModelStat;
	}

	/**
	 * Gson maps the JSON keys "buyOn" and "carType" inside replaceCar onto buyOnX and carTypeX,
	 * and mileage by its own name; a missing buyOn or mileage stays 0.
	 */
	public static class ReplaceCarBean {
		@SerializedName("buyOn")private long buyOnX;
		@SerializedName("carType")private String carTypeX;
		private int mileage;

		public String getCarTypeX() {
			return carTypeX;
		}

		public void setCarTypeX(String carTypeX) {
			this.carTypeX = carTypeX;
		}

		public long getBuyOnX() {
			return buyOnX;
		}

		public void setBuyOnX(long buyOnX) {
			this.buyOnX = buyOnX;
		}

		public int getMileage() {
			return mileage;
		}

		public void setMileage(int mileage) {
			this.mileage = mileage;
		}
	}

	/**
	 * Builds a new Customer on every call and copies values through this object's getters, so
	 * changes made later to either object do not reach the other.
	 */
	public Customer toCustomer() {
		Customer customer = new Customer();
		// The server id goes into remoteId, not into the Customer's own id.
		customer.setRemoteId(getId());
		customer.setName(getName());
		customer.setPhone(getPhone());
		customer.setConsultantId(getConsultant_id());
		customer.setConsultant(getConsultant());
		if(StringUtil.isNotEmpty(customer.getModelStat()))customer.setModelStat(customer.getModelStat());
		customer.setWillingLevel(getWillingLevel());
		customer.setStatus(getStatus());
		customer.setCompareCar(getCompareCar());
		customer.setReplace(getReplace());
		customer.setCreateReason(getCreateReason());

		// Only createdOn and latestContactOn are null-checked, because they are the boxed Long
		// fields; unboxing a null into new Date(long) would throw.
		if(getCreatedOn() != null) customer.setCreatedOn(new java.util.Date(getCreatedOn()));// create时间
		// modifiedOn is primitive, so an absent value gives a Date at the epoch rather than
		// leaving the field unset.
		customer.setModifiedOn(new java.util.Date(getModifiedOn()));// 修改时间

		customer.setLoseSubreason(getLoseSubReason());
		if(getLatestContactOn() != null) customer.setLatestContactOn(new java.util.Date(getLatestContactOn()));// 最后联系时间
		customer.setCarNo(getCarNo());
		customer.setHistoryCount(getHistoryCount());
		// userId gets the same consultant_id value that was stored as consultantId above.
		customer.setUserId(getConsultant_id());
		// The result is flagged as already synced.
		customer.setIsSync(true);
		// The owner comes from App.getLoginUser() at call time, so the same DTO converted under
		// different logins gives Customers with different users.
		customer.setUser(App.getLoginUser());
		customer.setScheduleDate(new java.util.Date(getScheduleDate()));
		customer.setStatusOn(new Date(getStatusOn()));
		customer.setBuyOn(new java.util.Date(getBuyOn()));
		customer.setRemarkB(getRemark());

		customer.setPhase(getPhase());
		// A null campaign leaves campaignId untouched; otherwise only the nested record's id is
		// kept.
		if(getCampaign() != null) customer.setCampaignId(getCampaign().getId());
		customer.setOrderOn(new Date(getOrderOn()));
		customer.setColor(getColor());
		// The int is widened to double, so a deposit of 5000 becomes 5000.0; buyPrice and
		// priceDiscount below are widened the same way.
		customer.setDeposit((double)getDeposit());
		customer.setPayMode(getPayMode());
		customer.setScheduleDeliveryOn(new Date(getScheduleDeliveryOn()));
		customer.setBuyPriceD((double)getBuyPrice());
		customer.setPriceDiscountD((double)getPriceDiscount());
		customer.setVinNumber(getVinNumber());
		customer.setEngineNo(getEngineNo());
		customer.setGift(getGift());
		customer.setDecoration(getDecoration());
		customer.setOwnerName(getOwnerName());
		customer.setOwnerPhone(getOwnerPhone());
		customer.setSaleEventId(getSaleEventId());
		customer.setLoseSource(getLoseSource());
		customer.setQuoteInfo(getQuoteInfo());
		customer.setPromotion(getPromotion());
		customer.setBackupCarType(getBackupCarType());
		customer.setLoadPeriod(getLoadPeriod());
		customer.setExpireOn(new Date(getExpireOn()));
		customer.setIsLocalDeal(getIsLocalDeal());
		customer.setMarketingCampaignName(getMarketingCampaignName());
		customer.setOwnerType(getOwnerType());

		// A null or empty array leaves loseReasonArr unset. Otherwise each non-empty entry is
		// appended, with a comma after every entry except the last index. For example, ["price",
		// "", "service"] appends "price" and a comma at i=0, skips i=1, and appends "service" with
		// no comma at i=2, giving "price,service".
		if(loseReason != null && loseReason.length>0){
			StringBuilder sb = new StringBuilder("");
			for(int i=0;i<loseReason.length;i++){
				if(StringUtil.isNotEmpty(loseReason[i])){
					sb.append(loseReason[i]);
					if(i != loseReason.length-1){
						sb.append(",");
					}
				}
			}
			customer.setLoseReasonArr(sb.toString());
		}


		// Both calls read customer.getName(), so they must stay after setName at the top. A null
		// attention is passed as false, and nameNum always passes false for that flag.
		customer.setWillOrderNum(StringUtil.changeNamToNumForWilling(customer.getAttention() == null ? false: customer.getAttention(), customer.getName()));
		customer.setNameNum(StringUtil.changeNamToNumForWilling(false, customer.getName()));

		// The date string is built only when createdOn is present, by formatting the raw
		// millisecond value with Constants.SDF_YMD.
		if(getCreatedOn() != null) {
			customer.setCreatedOnStr(Constants.SDF_YMD.format(getCreatedOn()));
		}
		if(StringUtil.isNotEmpty(getModelStat()))customer.setModelStat(getModelStat());
		if(getModelStat() != null) customer.setModelStat(getModelStat());

		// Each of these model fields is copied only when non-null, so an absent value leaves
		// whatever the new Customer already holds.
		if(getSerial() != null) customer.setSerial(getSerial());
		if(getYearName() != null) customer.setYearName(getYearName());
		if(getBackupModelStat() != null) customer.setBackupModelStat(getBackupModelStat());
		if(getBuyModelStat() != null) customer.setBuyModelStat(getBuyModelStat());
		if(getOrderModelStat() != null) customer.setOrderModelStat(getOrderModelStat());
		return customer;
	}
}
