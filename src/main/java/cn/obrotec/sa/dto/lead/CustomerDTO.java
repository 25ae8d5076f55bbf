/*
 * Carries one customer lead record as plain fields with getters and setters, and turns it into the
 * local Customer entity through toCustomer. Most fields pass across unchanged. Along the way
 * toCustomer derives sort keys, joins the lose-reason array into one string, splits the model name
 * into series and year, and splits mergeSource into two source parts. toCustomerForSaleLead runs
 * toCustomer and then rewrites three fields on the result. The identifier lives in two fields, _id
 * and id: set_id keeps them equal, setId lets them diverge, and getId prefers id.
 */
package cn.obrotec.sa.dto.lead;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.base.MarketingCampaignDTO;
import cn.obrotec.sa.util.StringUtil;

import java.util.Date;

/**
 * Each setter stores its argument as given and each getter returns the stored reference, so the
 * String[] fields are the same arrays the caller passed in or read out. The only accessors with
 * extra logic are get_id, set_id and getId.
 */
public class CustomerDTO {

	/**
	 * Declared as Object, but set_id is the only method here that assigns it, always with a
	 * String. get_id and getId call toString on it, so it must be non-null whenever they reach
	 * that call.
	 */
	private Object _id;
	
	/**
	 * Preferred over _id by getId. set_id writes both fields, while setId writes only this one.
	 */
	private String id;
	/** 客户名*/
	private String name;
	/** 年龄范围*/
	private String age;
	/** 联系电话*/
	private String phone;
	/** 客户性别*/
	private String sex;
	/** 客户职业*/
	private String job;
	/** 顾问id*/
	private String consultant_id;
	/** 归属顾问*/
	private String consultant;
	/** 购买车型*/
	private String[] carType;
	/** 成交概率*/
	private String willingLevel;
	/** 客户原因 */
	private String reason;
	/** 有/无车*/
	private String ownCar;
	/** 意向状态*/
	private String status;
	/** 试乘情况*/
	private String tryCar;
	/** 客户预算*/
	private String budget;
	/** 对比车型*/
	private String compareCar;
	/** 置换情况*/
	private String replace;
	/** 客户原因*/
	private String createReason;
	
	/** 创建时间*/
	private Date createdOn;
	/** 更新时间*/
	private Date modifiedOn;
	/** 流失原因*/
	private String loseReason;
	/** 最新沟通时间 */
	private Date latestContactOn;
	/** 车牌号*/
	private String carNo;
	/** 购车时间 */
	private Date purchasedOn;
	/** 试乘试驾顾问名*/
	private String saleName;
	/** 接待历史次数*/
	private Integer historyCount;
	/** 意向购买车型*/
	private String[] buyType;
	/** 意向购车时间*/
	private Date scheduleDate;
	/** 购车日期*/
	private Date buyOn;
	/** 失败原因*/
	private String rejectReason;
	/** 成交率*/
	private Double closingRatio;
	/** 客户是否到店*/
	private String arrivedStatus;
	/** 是否接待过*/
	private Boolean hasUser;
    /** 业务员 */
    private String operator;
    /** 上传人 */
    private String createdBy;
    /** 创建客户方式 */
    private String createSource;
    /** 线索周期 */
    private Integer loadPeriod;
    /** 线索有效期 (截止时间) */
    private Date expireOn;
    /** 创建活动名称 */
    private String marketingCampaignName;
    /** 流失细化原因 */
    private String loseSubreason;
    /** 意向排序（根据意向级别转化），用于排序  */
    private Double willOrderNum;
    /** 顾问角色  */
    private String roleName;
    /** 接待顾问ID,用于去重*/
    private String hasUserId;
    /** 客户意向车型，具体到车系及款型*/ 
    private String modelStat;
    /** 客户意向车型，车系*/ 
    private String serial;
    /** 客户意向车型，年款*/ 
    private String yearName;
    /** 备选车型 */
    private String backupModelStat;
    /** 购买车型*/ 
    private String buyModelStat;
    /** 交车车型*/ 
    private String orderModelStat;
    /** 客户标签，多个标签 */
    private String[] tag;
    /** 一个客户到店的次数 */
    private Integer arriveCount;
    
    private String type;
    
    private String saleEventId;
    
    private Date callOn;
    
    private String ownerName;
    
    private String ownerPhone;
    
    private String remark;
    
    /** 置换车型 */
    private ReplaceCarDTO replaceCar;
    /** 出生日期   */
    private Date birthday;
    /** 创建者   */
    private String creator;
    /** 交车日期   */
    private Date orderOn;
    /** 意向车颜色   */
    private String color;
    /** 定金   */
    private Double deposit;
    /** 支付方式 */
    private Integer payMode;
    /** 预约交车日   */
    private Date scheduleDeliveryOn;
    /** 是否在店投保   */
    private Boolean isInsureIn;
    /** 成交价 	*/
    private Double buyPrice;
    /** 优惠金额  */
    private Double priceDiscount;
    /** 车架号 */
    private String vinNumber;
    /** 电机/发动机号 */
    private String engineNo;
    /** 赠品 */
    private String gift;
    /** 装饰 */
    private String decoration;
    /** 客户阶段 */
	private String phase;
	
    /** 客户状态时间 StatusOn*/
	private Date statusOn;
	
	/**  设置客户来源1  */
	private String loseSource;
	
	/**  备用电话  */
	private String backupPhone;
	
	/**   微信      */
	private String weixin;
	
	/**   预支付支付，0：否；1：是     */
	private Integer prePayMode;
	
	/**   预购买金额     */
	private Integer preOrder;
	
	/** 
	 * 报价信息   
	 * quoteInfo json
		[
		{ type:定金，discount:''，amount：'' }，
		{ type:优惠，discount:''，amount：'' }，
		{ type:其他，discount:''，amount：'' }，
		]
	 */
	private String quoteInfo;
	
	/**   促销活动ID     */
	private String promotion;
	/**   省   */
	private String province;
	/**   市   */
	private String city;
	/**   区   */
	private String district;
	/**   街道地址   */
	private String address;
	/**   战败原因细化 1     */
	private String[] loseReasonArr;
	
	/**   线索来源类型，item       */
	private String ownerType;
	
	/**   是否异地成交   */
	private String isLocalDeal;
	/**   保有客户车系Id          */
	private String serialId;
	
	/**  低意向级别开关        */
	private Boolean attention;
	/** 备选车型Id      */
	private String backupCarTypeId;
	/** 备选车型Str      */
	private String backupCarType;
	/**    下次联系时间  */
	private Date nextContactOn;
	/**    是否相同线索 */
	private Boolean isSameLead;
	/**   线索是否已接待   */
	private Boolean isDecorate;
	
	/**   线索是否未失效 */
	private Boolean isCurrent;
	/** 手动添加 **/
	private Boolean isManual;
	
	/**
	 * toCustomer copies this value and, when it holds a dash, splits it into Customer's source1
	 * and source2.
	 */
	public String getMergeSource() {
		return mergeSource;
	}
	public void setMergeSource(String mergeSource) {
		this.mergeSource = mergeSource;
	}
	/** 数据进来的来源，用于线索去重合并时用到的，是新线索的来源 */
	private String mergeSource;
	
	public Boolean getIsSameLead() {
		return isSameLead;
	}
	public void setIsSameLead(Boolean isSameLead) {
		this.isSameLead = isSameLead;
	}
	public Date getNextContactOn() {
		return nextContactOn;
	}
	public void setNextContactOn(Date nextContactOn) {
		this.nextContactOn = nextContactOn;
	}
	/**
	 * toCustomer treats a null attention as false when it computes willOrderNum, but Customer's
	 * own attention field receives the null unchanged.
	 */
	public Boolean getAttention() {
		return attention;
	}
	public void setAttention(Boolean attention) {
		this.attention = attention;
	}
	public String getBackupCarType() {
		return backupCarType;
	}
	public void setBackupCarType(String backupCarType) {
		this.backupCarType = backupCarType;
	}
	public String getBackupCarTypeId() {
		return backupCarTypeId;
	}
	public void setBackupCarTypeId(String backupCarTypeId) {
		this.backupCarTypeId = backupCarTypeId;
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
	/**
	 * Held and handed to Customer as an unparsed string.
	 */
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
	public String getLoseSource() {
		return loseSource;
	}
	public void setLoseSource(String loseSource) {
		this.loseSource = loseSource;
	}
	public Boolean getIsDecorate() {
		return isDecorate;
	}
	public void setIsDecorate(Boolean isDecorate) {
		this.isDecorate = isDecorate;
	}
	public Boolean getIsCurrent() {
		return isCurrent;
	}
	public void setIsCurrent(Boolean isCurrent) {
		this.isCurrent = isCurrent;
	}
	public String getSaleEventId() {
		return saleEventId;
	}
	public void setSaleEventId(String saleEventId) {
		this.saleEventId = saleEventId;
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public Date getOrderOn() {
		return orderOn;
	}
	public void setOrderOn(Date orderOn) {
		this.orderOn = orderOn;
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
	public String getCreator() {
		return creator;
	}
	public void setCreator(String creator) {
		this.creator = creator;
	}
	public MarketingCampaignDTO getCampaign() {
		return campaign;
	}
	public void setCampaign(MarketingCampaignDTO campaign) {
		this.campaign = campaign;
	}
	/**
	 * Only the campaign's id reaches Customer, as campaignId; the rest of the object stays on this
	 * DTO.
	 */
	private MarketingCampaignDTO campaign;
	public Date getBirthday() {
		return birthday;
	}
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}
	public ReplaceCarDTO getReplaceCar() {
		return replaceCar;
	}
	public void setReplaceCar(ReplaceCarDTO replaceCar) {
		this.replaceCar = replaceCar;
	}
	public String getPhase() {
		return phase;
	}
	public void setPhase(String phase) {
		this.phase = phase;
	}
	/**
	 * Ignores id entirely and calls toString on _id without a null check, so it throws
	 * NullPointerException if _id was never set.
	 */
	public String get_id() {
		return _id.toString();
	}
	/**
	 * Writes the same string into both _id and id, so getId returns this value until setId
	 * replaces id.
	 */
	public void set_id(String _id) {
		this._id = _id;
		this.id=_id;
	}
	/**
	 * Falls back to _id only when id is null; with both null the toString call throws
	 * NullPointerException.
	 */
	public String getId() {
		return id == null ? _id.toString() : id;
	}
	/**
	 * Changes only id, so _id, and therefore get_id, keeps its previous value.
	 */
	public void setId(String id) {
		this.id = id;
	}
	public String getIsLocalDeal() {
		return isLocalDeal;
	}
	public void setIsLocalDeal(String isLocalDeal) {
		this.isLocalDeal = isLocalDeal;
	}
	public String getOwnerType() {
		return ownerType;
	}
	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}
	public String[] getLoseReasonArr() {
		return loseReasonArr;
	}
	public String getSerialId() {
		return serialId;
	}
	public void setSerialId(String serialId) {
		this.serialId = serialId;
	}
	/**
	 * toCustomer flattens this array into one space-separated string; the array itself is not
	 * stored on Customer.
	 */
	public void setLoseReasonArr(String[] loseReasonArr) {
		this.loseReasonArr = loseReasonArr;
	}
	
	/**
	 * Copies this DTO into a new local Customer that is marked as synced and tied to
	 * App.getLoginUser(). This DTO's id becomes the Customer's remote id. carType, buyType, tag,
	 * arrivedStatus and willOrderNum are not copied. willOrderNum, nameNum, carTypeNum and
	 * buyTypeNum are computed here instead.
	 */
	public Customer toCustomer(){
		// Every call builds a fresh Customer, so calling twice yields two separate entities
		// carrying the same remote id.
		Customer customer = new Customer();
		// getId must find id or _id set here, otherwise the conversion fails with
		// NullPointerException before any field is copied.
		customer.setRemoteId(this.getId());
		customer.setName(this.getName());
		customer.setAge(this.getAge());
		customer.setPhone(this.getPhone());
		customer.setSex(this.getSex());
		customer.setJob(this.getJob());
		customer.setConsultantId(this.getConsultant_id());
		customer.setConsultant(this.getConsultant());
		customer.setWillingLevel(this.getWillingLevel());
		customer.setReason(this.getReason());
		customer.setOwnCar(this.getOwnCar());
		customer.setStatus(this.getStatus());
		customer.setTryCar(this.getTryCar());
		customer.setBudget(this.getBudget());
		customer.setCompareCar(this.getCompareCar());
		customer.setReplace(this.getReplace());
		customer.setCreateReason(this.getCreateReason());
		customer.setCreatedOn(this.getCreatedOn());
		customer.setModifiedOn(this.getModifiedOn());
		customer.setLoseReason(this.getLoseReason());
		customer.setLatestContactOn(this.getLatestContactOn());
		customer.setCarNo(this.getCarNo());
		customer.setPurchasedOn(this.getPurchasedOn());
		customer.setSaleName(this.getSaleName());
		customer.setHistoryCount(this.getHistoryCount());
		// userId takes the consultant_id value, the same one given to consultantId above, and not
		// the logged-in user's id.
		customer.setUserId(this.getConsultant_id());
		// The record is flagged as synced and attached to App.getLoginUser(), whichever consultant
		// it belongs to.
		customer.setIsSync(true);
		customer.setUser(App.getLoginUser());
		customer.setScheduleDate(this.getScheduleDate());
		customer.setStatusOn(this.getStatusOn());
		customer.setBuyOn(this.getBuyOn());
		// The DTO's remark lands in Customer's remarkB.
		customer.setRemarkB(this.getRemark());
		customer.setRejectReason(this.getRejectReason());
		customer.setPhase(this.getPhase());
		// The three replacement-car fields are only written when a ReplaceCarDTO is present;
		// otherwise Customer keeps its own defaults for them.
		if(this.getReplaceCar()!=null){
			customer.setReplaceBuyOn(this.getReplaceCar().getBuyOn());
			customer.setReplaceCarType(this.getReplaceCar().getCarType());
			customer.setReplaceMileage(this.getReplaceCar().getMileage());
		}
		if(this.getCampaign()!=null){
			customer.setCampaignId(this.getCampaign().getId());
		}
		customer.setBirthday(this.getBirthday());
		customer.setCreator(this.getCreator());
		customer.setOrderOn(this.getOrderOn());
		customer.setColor(this.getColor());
		customer.setDeposit(this.getDeposit());
		customer.setPayMode(this.getPayMode());
		customer.setScheduleDeliveryOn(this.getScheduleDeliveryOn());
		customer.setIsInsureIn(this.getIsInsureIn());
		customer.setBuyPriceD(this.getBuyPrice());
		customer.setPriceDiscountD(this.getPriceDiscount());
		customer.setVinNumber(this.getVinNumber());
		customer.setEngineNo(this.getEngineNo());
		customer.setGift(this.getGift());
		customer.setDecoration(this.getDecoration());
		customer.setOwnerName(this.getOwnerName());
		customer.setOwnerPhone(this.getOwnerPhone());
		customer.setType(this.getType());
		customer.setSaleEventId(this.getSaleEventId());
		customer.setIsCurrent(this.getIsCurrent());
		customer.setIsDecorate(this.getIsDecorate());
		customer.setLoseSource(this.getLoseSource());
		customer.setProvince(this.getProvince());
		customer.setCity(this.getCity());
		customer.setDistrict(this.getDistrict());
		customer.setAddress(this.getAddress());
		customer.setBackupPhone(this.getBackupPhone());
		customer.setWeixin(this.getWeixin());
		customer.setPrePayMode(this.getPrePayMode());
		customer.setPreOrder(this.getPreOrder());
		customer.setQuoteInfo(this.getQuoteInfo());
		customer.setPromotion(this.getPromotion());
		customer.setBackupCarType(this.getBackupCarType());
		customer.setAttention(this.getAttention());
		// A null closingRatio becomes 0, so this setter never receives null. A DTO with no ratio
		// yields 0.0, and one with 0.35 passes 0.35 through.
		customer.setClosingRatio(this.getClosingRatio()==null?0:this.getClosingRatio());
		customer.setOperator(this.getOperator());
		customer.setCreatedBy(this.getCreatedBy());
		customer.setCreateSource(this.getCreateSource());
		customer.setLoadPeriod(this.getLoadPeriod());
		customer.setExpireOn(this.getExpireOn());
		customer.setIsLocalDeal(this.getIsLocalDeal());
		customer.setMarketingCampaignName(this.getMarketingCampaignName());
		customer.setOwnerType(this.getOwnerType());
		customer.setNextContactOn(this.getNextContactOn());
		
			// The joined string is only set when the array has at least one element. A null or
			// empty array leaves Customer's loseReasonArr untouched.
			if(loseReasonArr!=null&&loseReasonArr.length>0){
				StringBuilder sb = new StringBuilder("");
				for(int i=0;i<loseReasonArr.length;i++){
					if(StringUtil.isNotEmpty(loseReasonArr[i])){
						sb.append(loseReasonArr[i]);
						// A space follows every kept element except the one at the last index, so
						// spacing depends on position, not on whether later elements survive. For
						// example, {"A","B","C"} gives "A B C". {"A","B",x}, with x rejected by
						// StringUtil.isNotEmpty, gives "A B " with a trailing space. {x,"B"} gives
						// "B".
						if(i!=loseReasonArr.length-1){
							sb.append(" ");
						}
					}
				}
				// If every element is rejected, an empty string is set rather than nothing.
				customer.setLoseReasonArr(sb.toString());
			}
		customer.setLoseSubreason(this.getLoseSubreason());
		// Must run after setAttention and setName above, because it reads attention and name back
		// from customer; a null attention is passed as false. The DTO's own willOrderNum is never
		// consulted.
		customer.setWillOrderNum(StringUtil.changeNamToNumForWilling(customer.getAttention()==null?false:customer.getAttention(), customer.getName()));
		// nameNum applies the same conversion to the name with the flag fixed at false.
		customer.setNameNum(StringUtil.changeNamToNumForWilling(false, customer.getName()));
		// serialId is only copied when non-empty, so an empty DTO value does not overwrite
		// Customer's default.
		if(StringUtil.isNotEmpty(this.getSerialId())){
			customer.setSerialId(this.getSerialId());
		}
		// Both carTypeNum and buyTypeNum come from modelStat, not from the carType or buyType
		// arrays.
		if(StringUtil.isNotEmpty(this.getModelStat())){
			customer.setCarTypeNum(StringUtil.changeNamToNumForWilling(false, this.getModelStat()));
			customer.setBuyTypeNum(StringUtil.changeNamToNumForWilling(false, this.getModelStat()));
			// Series and year are derived only when status is non-empty and equals one of the
			// three listed values. Any other status leaves just the numeric keys set in this
			// branch.
			if(StringUtil.isNotEmpty(this.getStatus())&&
				(this.getStatus().equals("有效客户") || this.getStatus().equals("申请战败")|| this.getStatus().equals("意向客户"))){
				// 车型名按 " 20" 拆分为车系和年款
				int p=this.getModelStat().split(" 20").length;
				// split treats " 20" as a regex, which here matches that literal text. For
				// "SeriesA 2021 1.5T" the parts are "SeriesA" and "21 1.5T", so serial becomes
				// "SeriesA" and both yearName and serialModelName become "2021 1.5T". With no
				// match the whole name becomes serial. With two matches, as in "SeriesA 2021
				// 2020", p is 3 and only serial is set.
				customer.setSerial(this.getModelStat().split(" 20")[0]);
				if(p==2){
					customer.setYearName("20"+this.getModelStat().split(" 20")[1]);
					customer.setSerialModelName("20"+this.getModelStat().split(" 20")[1]);
				}
			}
		}else{
			// With no model name both sort keys become Double.MAX_VALUE, which is larger than
			// every other finite double. Such customers therefore come after all others in an
			// ascending sort on either key.
			customer.setCarTypeNum(Double.MAX_VALUE);
			customer.setBuyTypeNum(Double.MAX_VALUE);
		}
		customer.setRoleName(this.getRoleName());
		// createdOnStr is only filled when createdOn exists, using the shared Constants.SDF_YMD
		// formatter.
		if(getCreatedOn()!=null){
			customer.setCreatedOnStr(Constants.SDF_YMD.format(getCreatedOn()));
		}
		// This and the following guarded copies skip null values, so Customer keeps its own
		// defaults for hasUser, hasUserId and the model fields when the DTO lacks them.
		if(getHasUser()!=null){
			customer.setHasUser(getHasUser());
		}
		if(getHasUserId()!=null){
			customer.setHasUserId(getHasUserId());
		}
		if(getModelStat()!=null){
			customer.setModelStat(getModelStat());
		}
		// Runs after the split above, so a non-null serial or yearName from the DTO replaces the
		// derived value. serialModelName is not touched here and keeps the derived year.
		if(getSerial()!=null){
			customer.setSerial(getSerial());
		}
		if(getYearName()!=null){
			customer.setYearName(getYearName());
		}
		if(getBackupModelStat()!=null){
			customer.setBackupModelStat(getBackupModelStat());
		}
		if(getBuyModelStat()!=null){
			customer.setBuyModelStat(getBuyModelStat());
		}
		if(getOrderModelStat()!=null){
			customer.setOrderModelStat(getOrderModelStat());
		}
		// Copied even when null, unlike the guarded fields around it.
		customer.setIsSameLead(getIsSameLead());
		// A null arriveCount becomes 0, so Customer never gets a null count from this method.
		if(getArriveCount()!=null){
			customer.setArriveCount(getArriveCount());
		}else{
			customer.setArriveCount(0);
		}
		// Reads mergeSource back from customer after setting it. String.split drops trailing empty
		// strings, which shapes the results: "A-B-C" sets source1 "A" and source2 "B" and drops
		// "C". "A" or "A-" sets neither. "-B" sets source1 to an empty string and source2 to "B".
		if(getMergeSource()!=null){
			customer.setMergeSource(getMergeSource());
			String[] ss = customer.getMergeSource().split("-");
			if(ss.length>1){
				customer.setSource1(customer.getMergeSource().split("-")[0]);
				customer.setSource2(customer.getMergeSource().split("-")[1]);
			}
		}
		return customer; 
	}
	/**
	 * Builds the entity through toCustomer, then writes createSource, hasUserId and type again
	 * from this DTO. createSource and type receive the values toCustomer already gave them.
	 * hasUserId is now written even when null, whereas toCustomer skipped a null.
	 */
	public Customer toCustomerForSaleLead(){
		Customer customer = toCustomer();
		if(customer!=null){
			customer.setCreateSource(this.getCreateSource());
			customer.setHasUserId(this.getHasUserId());
			customer.setType(this.getType());
		}
		return customer; 
	}
	public Double cululateWillOrderNum(String name,boolean attention) {
		return 0d;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public Date getStatusOn() {
		return statusOn;
	}
	public void setStatusOn(Date statusOn) {
		this.statusOn = statusOn;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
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
	public String getConsultant_id() {
		return consultant_id;
	}
	public void setConsultant_id(String consultant_id) {
		this.consultant_id = consultant_id;
	}
	public String getConsultant() {
		return consultant;
	}
	public void setConsultant(String consultant) {
		this.consultant = consultant;
	}
	public String[] getCarType() {
		return carType;
	}
	public void setCarType(String[] carType) {
		this.carType = carType;
	}
	public String getWillingLevel() {
		return willingLevel;
	}
	public void setWillingLevel(String willingLevel) {
		this.willingLevel = willingLevel;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getOwnCar() {
		return ownCar;
	}
	public void setOwnCar(String ownCar) {
		this.ownCar = ownCar;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTryCar() {
		return tryCar;
	}
	public void setTryCar(String tryCar) {
		this.tryCar = tryCar;
	}
	public String getBudget() {
		return budget;
	}
	public void setBudget(String budget) {
		this.budget = budget;
	}
	public String getCompareCar() {
		return compareCar;
	}
	public void setCompareCar(String compareCar) {
		this.compareCar = compareCar;
	}
	public String getReplace() {
		return replace;
	}
	public void setReplace(String replace) {
		this.replace = replace;
	}
	public String getCreateReason() {
		return createReason;
	}
	public void setCreateReason(String createReason) {
		this.createReason = createReason;
	}
	public Date getCreatedOn() {
		return createdOn;
	}
	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}
	public Date getModifiedOn() {
		return modifiedOn;
	}
	public void setModifiedOn(Date modifiedOn) {
		this.modifiedOn = modifiedOn;
	}
	public String getLoseReason() {
		return loseReason;
	}
	public void setLoseReason(String loseReason) {
		this.loseReason = loseReason;
	}
	public String getCarNo() {
		return carNo;
	}
	public void setCarNo(String carNo) {
		this.carNo = carNo;
	}
	public Date getPurchasedOn() {
		return purchasedOn;
	}
	public void setPurchasedOn(Date purchasedOn) {
		this.purchasedOn = purchasedOn;
	}
	public String getSaleName() {
		return saleName;
	}
	public void setSaleName(String saleName) {
		this.saleName = saleName;
	}
	public Integer getHistoryCount() {
		return historyCount;
	}
	public void setHistoryCount(Integer historyCount) {
		this.historyCount = historyCount;
	}
	public Date getLatestContactOn() {
		return latestContactOn;
	}
	public void setLatestContactOn(Date latestContactOn) {
		this.latestContactOn = latestContactOn;
	}
	public String[] getBuyType() {
		return buyType;
	}
	public void setBuyType(String[] buyType) {
		this.buyType = buyType;
	}
	public Date getScheduleDate() {
		return scheduleDate;
	}
	public void setScheduleDate(Date scheduleDate) {
		this.scheduleDate = scheduleDate;
	}
	public Date getBuyOn() {
		return buyOn;
	}
	public void setBuyOn(Date buyOn) {
		this.buyOn = buyOn;
	}
	public String getRejectReason() {
		return rejectReason;
	}
	public void setRejectReason(String rejectReason) {
		this.rejectReason = rejectReason;
	}
	public Double getClosingRatio() {
		return closingRatio;
	}
	public void setClosingRatio(Double closingRatio) {
		this.closingRatio = closingRatio;
	}
	public String getArrivedStatus() {
		return arrivedStatus;
	}
	public void setArrivedStatus(String arrivedStatus) {
		this.arrivedStatus = arrivedStatus;
	}
	public Boolean getHasUser() {
		return hasUser;
	}
	public void setHasUser(Boolean hasUser) {
		this.hasUser = hasUser;
	}
	public String getOperator() {
		return operator;
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	public String getCreateSource() {
		return createSource;
	}
	public void setCreateSource(String createSource) {
		this.createSource = createSource;
	}
	public Integer getLoadPeriod() {
		return loadPeriod;
	}
	public void setLoadPeriod(Integer loadPeriod) {
		this.loadPeriod = loadPeriod;
	}
	public Date getExpireOn() {
		return expireOn;
	}
	public void setExpireOn(Date expireOn) {
		this.expireOn = expireOn;
	}
	public String getMarketingCampaignName() {
		return marketingCampaignName;
	}
	public void setMarketingCampaignName(String marketingCampaignName) {
		this.marketingCampaignName = marketingCampaignName;
	}
	public String getLoseSubreason() {
		return loseSubreason;
	}
	public void setLoseSubreason(String loseSubreason) {
		this.loseSubreason = loseSubreason;
	}
	public Double getWillOrderNum() {
		return willOrderNum;
	}
	public void setWillOrderNum(Double willOrderNum) {
		this.willOrderNum = willOrderNum;
	}
	public String getRoleName() {
		return roleName;
	}
	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}
	public String getHasUserId() {
		return hasUserId;
	}
	public void setHasUserId(String hasUserId) {
		this.hasUserId = hasUserId;
	}
	/**
	 * modelStat feeds toCustomer in three ways: it drives both numeric sort keys, it is split into
	 * series and year for the listed statuses, and it is copied directly when non-null.
	 */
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
	 * When non-null, this value overrides the year that toCustomer derives from modelStat, but not
	 * serialModelName.
	 */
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
	public String[] getTag() {
		return tag;
	}
	public void setTag(String[] tag) {
		this.tag = tag;
	}
	public Integer getArriveCount() {
		return arriveCount;
	}
	public void setArriveCount(Integer arriveCount) {
		this.arriveCount = arriveCount;
	}
	
}
