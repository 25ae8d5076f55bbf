/*
 * Holds one customer record as plain fields for greenDAO, plus a lazily loaded User and links to
 * the CustomerDao that manages it. Loading code fills the fields through the all-arguments
 * constructor or the setters, then calls __setDaoSession, which stores the session and its
 * CustomerDao; only after that do getUser loads, delete, update and refresh work, otherwise they
 * throw DaoException. getUser resolves the User from userId on demand and caches it with the key
 * it used, so a changed userId triggers a reload. The session fields are transient, so a
 * serialized copy arrives detached and needs __setDaoSession again.
 */
package cn.obrotec.sa.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "CUSTOMER".
 */
public class Customer implements java.io.Serializable {

    /**
     * Boxed Long so an unsaved customer can carry a null id; every stored field here uses a
     * reference or wrapper type, so null always means no value.
     */
    private Long id;
    private String remoteId;
    private String name;
    private String age;
    private String phone;
    private String sex;
    private String job;
    private String consultantId;
    private String consultant;
    private String carType;
    private String serialId;
    private String willingLevel;
    private String reason;
    private String ownCar;
    /**
     * status is a String kept apart from the statusOn Date; neither setter updates the other.
     */
    private String status;
    private String tryCar;
    private String budget;
    private String compareCar;
    private String replace;
    private String createReason;
    /**
     * Date fields hold mutable java.util.Date objects, and the getters below hand out the stored
     * reference itself.
     */
    private java.util.Date createdOn;
    private java.util.Date modifiedOn;
    private java.util.Date latestContactOn;
    private String loseReason;
    private String carNo;
    private java.util.Date purchasedOn;
    private String saleName;
    /**
     * Integer fields stay null when unset; assigning one to an int unboxes it and throws
     * NullPointerException on null.
     */
    private Integer historyCount;
    private java.util.Date scheduleDate;
    private String buyType;
    private java.util.Date buyOn;
    private java.util.Date statusOn;
    private String remarkB;
    private String rejectReason;
    private String phase;
    private String loseReasonRemark;
    private String replaceCarType;
    private String campaignId;
    private java.util.Date replaceBuyOn;
    private java.util.Date birthday;
    private Integer replaceMileage;
    private String creator;
    /**
     * Boolean fields have three states, null, TRUE and FALSE; using one directly as an if
     * condition unboxes it and throws NullPointerException when it is null.
     */
    private Boolean isSync;
    private java.util.Date orderOn;
    private String color;
    private Double deposit;
    private Integer payMode;
    private java.util.Date scheduleDeliveryOn;
    private Boolean isInsureIn;
    /**
     * buyPrice and priceDiscount are Float while buyPriceD and priceDiscountD are Double; nothing
     * in this class keeps each pair in step, so setting one leaves the other as it was.
     */
    private Float buyPrice;
    private Float priceDiscount;
    private Double buyPriceD;
    private Double priceDiscountD;
    private String vinNumber;
    private String engineNo;
    private String gift;
    private String decoration;
    private String ownerName;
    private String ownerPhone;
    private String type;
    /**
     * userId is the key of the to-one User relation: getUser loads the User by this value and
     * setUser rewrites it.
     */
    private String userId;
    private String saleEventId;
    private Boolean isCurrent;
    private Boolean isDecorate;
    private String loseSubreason;
    private String loseSource;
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
    private String backupCarType;
    private String backupCarTypeId;
    private Boolean attention;
    private Double closingRatio;
    private String saleleadId;
    private String operator;
    private String arrivedStatus;
    /**
     * hasUser and hasUserId are separate fields from the user relation; neither setUser nor
     * setUserId changes them.
     */
    private Boolean hasUser;
    private String createdBy;
    private String createSource;
    private String ownerType;
    private String hasUserId;
    private Integer loadPeriod;
    private java.util.Date expireOn;
    private String isLocalDeal;
    private String marketingCampaignName;
    private String loseReasonArr;
    private Double willOrderNum;
    private String roleName;
    /**
     * createdOnStr is a String stored independently of the createdOn Date; setting one leaves the
     * other unchanged.
     */
    private String createdOnStr;
    private java.util.Date nextContactOn;
    private Double nameNum;
    private Double carTypeNum;
    private Double buyTypeNum;
    private String modelStat;
    private String serial;
    private String yearName;
    private String backupModelStat;
    private String serialModelId;
    private String serialModelName;
    private String backupSerialModelId;
    private String backupSerialModelName;
    private String buySerialModelId;
    private String buySerialModelName;
    private String buyModelStat;
    private String orderModelStat;
    private Boolean isSameLead;
    private Integer arriveCount;
    private String tagArray;
    private String mergeSource;
    private String source1;
    private String source2;
    /** Selection mark of list screens, not stored. */
    private boolean checked;


    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CustomerDao myDao;

    /**
     * Cached User from the last resolve; getUser trusts it only while user__resolvedKey still
     * equals userId.
     */
    private User user;
    /**
     * The userId value the cached user was loaded for; null means nothing is resolved, so getUser
     * goes back to the database whenever it is null.
     */
    private String user__resolvedKey;

    /**
     * Leaves every field null, checked false and no session attached; getUser loads, delete,
     * update and refresh all throw DaoException until __setDaoSession is called.
     */
    public Customer() {
    }

    /**
     * Parameters follow the field declaration order from id to source2, one per stored field;
     * checked, the session fields and the cached User are not parameters, so a constructed entity
     * starts unchecked, detached and with nothing resolved.
     */
    public Customer(Long id, String remoteId, String name, String age, String phone, String sex, String job, String consultantId, String consultant, String carType, String serialId, String willingLevel, String reason, String ownCar, String status, String tryCar, String budget, String compareCar, String replace, String createReason, java.util.Date createdOn, java.util.Date modifiedOn, java.util.Date latestContactOn, String loseReason, String carNo, java.util.Date purchasedOn, String saleName, Integer historyCount, java.util.Date scheduleDate, String buyType, java.util.Date buyOn, java.util.Date statusOn, String remarkB, String rejectReason, String phase, String loseReasonRemark, String replaceCarType, String campaignId, java.util.Date replaceBuyOn, java.util.Date birthday, Integer replaceMileage, String creator, Boolean isSync, java.util.Date orderOn, String color, Double deposit, Integer payMode, java.util.Date scheduleDeliveryOn, Boolean isInsureIn, Float buyPrice, Float priceDiscount, Double buyPriceD, Double priceDiscountD, String vinNumber, String engineNo, String gift, String decoration, String ownerName, String ownerPhone, String type, String userId, String saleEventId, Boolean isCurrent, Boolean isDecorate, String loseSubreason, String loseSource, String province, String city, String district, String address, String backupPhone, String weixin, Integer prePayMode, Integer preOrder, String quoteInfo, String promotion, String backupCarType, String backupCarTypeId, Boolean attention, Double closingRatio, String saleleadId, String operator, String arrivedStatus, Boolean hasUser, String createdBy, String createSource, String ownerType, String hasUserId, Integer loadPeriod, java.util.Date expireOn, String isLocalDeal, String marketingCampaignName, String loseReasonArr, Double willOrderNum, String roleName, String createdOnStr, java.util.Date nextContactOn, Double nameNum, Double carTypeNum, Double buyTypeNum, String modelStat, String serial, String yearName, String backupModelStat, String serialModelId, String serialModelName, String backupSerialModelId, String backupSerialModelName, String buySerialModelId, String buySerialModelName, String buyModelStat, String orderModelStat, Boolean isSameLead, Integer arriveCount, String tagArray, String mergeSource, String source1, String source2) {
        this.id = id;
        this.remoteId = remoteId;
        this.name = name;
        this.age = age;
        this.phone = phone;
        this.sex = sex;
        this.job = job;
        this.consultantId = consultantId;
        this.consultant = consultant;
        this.carType = carType;
        this.serialId = serialId;
        this.willingLevel = willingLevel;
        this.reason = reason;
        this.ownCar = ownCar;
        this.status = status;
        this.tryCar = tryCar;
        this.budget = budget;
        this.compareCar = compareCar;
        this.replace = replace;
        this.createReason = createReason;
        this.createdOn = createdOn;
        this.modifiedOn = modifiedOn;
        this.latestContactOn = latestContactOn;
        this.loseReason = loseReason;
        this.carNo = carNo;
        this.purchasedOn = purchasedOn;
        this.saleName = saleName;
        this.historyCount = historyCount;
        this.scheduleDate = scheduleDate;
        this.buyType = buyType;
        this.buyOn = buyOn;
        this.statusOn = statusOn;
        this.remarkB = remarkB;
        this.rejectReason = rejectReason;
        this.phase = phase;
        this.loseReasonRemark = loseReasonRemark;
        this.replaceCarType = replaceCarType;
        this.campaignId = campaignId;
        this.replaceBuyOn = replaceBuyOn;
        this.birthday = birthday;
        this.replaceMileage = replaceMileage;
        this.creator = creator;
        this.isSync = isSync;
        this.orderOn = orderOn;
        this.color = color;
        this.deposit = deposit;
        this.payMode = payMode;
        this.scheduleDeliveryOn = scheduleDeliveryOn;
        this.isInsureIn = isInsureIn;
        this.buyPrice = buyPrice;
        this.priceDiscount = priceDiscount;
        this.buyPriceD = buyPriceD;
        this.priceDiscountD = priceDiscountD;
        this.vinNumber = vinNumber;
        this.engineNo = engineNo;
        this.gift = gift;
        this.decoration = decoration;
        this.ownerName = ownerName;
        this.ownerPhone = ownerPhone;
        this.type = type;
        this.userId = userId;
        this.saleEventId = saleEventId;
        this.isCurrent = isCurrent;
        this.isDecorate = isDecorate;
        this.loseSubreason = loseSubreason;
        this.loseSource = loseSource;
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
        this.backupCarType = backupCarType;
        this.backupCarTypeId = backupCarTypeId;
        this.attention = attention;
        this.closingRatio = closingRatio;
        this.saleleadId = saleleadId;
        this.operator = operator;
        this.arrivedStatus = arrivedStatus;
        this.hasUser = hasUser;
        this.createdBy = createdBy;
        this.createSource = createSource;
        this.ownerType = ownerType;
        this.hasUserId = hasUserId;
        this.loadPeriod = loadPeriod;
        this.expireOn = expireOn;
        this.isLocalDeal = isLocalDeal;
        this.marketingCampaignName = marketingCampaignName;
        this.loseReasonArr = loseReasonArr;
        this.willOrderNum = willOrderNum;
        this.roleName = roleName;
        this.createdOnStr = createdOnStr;
        this.nextContactOn = nextContactOn;
        this.nameNum = nameNum;
        this.carTypeNum = carTypeNum;
        this.buyTypeNum = buyTypeNum;
        this.modelStat = modelStat;
        this.serial = serial;
        this.yearName = yearName;
        this.backupModelStat = backupModelStat;
        this.serialModelId = serialModelId;
        this.serialModelName = serialModelName;
        this.backupSerialModelId = backupSerialModelId;
        this.backupSerialModelName = backupSerialModelName;
        this.buySerialModelId = buySerialModelId;
        this.buySerialModelName = buySerialModelName;
        this.buyModelStat = buyModelStat;
        this.orderModelStat = orderModelStat;
        this.isSameLead = isSameLead;
        this.arriveCount = arriveCount;
        this.tagArray = tagArray;
        this.mergeSource = mergeSource;
        this.source1 = source1;
        this.source2 = source2;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // daoSession is kept so getUser can reach the UserDao; myDao is looked up once here so
        // delete, update and refresh need no session lookup later.
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null and the active methods throw
        // DaoException.
        myDao = daoSession != null ? daoSession.getCustomerDao() : null;
    }

    /**
     * Null until the entity has a database id, so callers must check before unboxing it.
     */
    public Long getId() {
        return id;
    }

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

    public String getConsultantId() {
        return consultantId;
    }

    public void setConsultantId(String consultantId) {
        this.consultantId = consultantId;
    }

    public String getConsultant() {
        return consultant;
    }

    public void setConsultant(String consultant) {
        this.consultant = consultant;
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

    /**
     * Does not touch statusOn; callers that need both must set them separately.
     */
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

    /**
     * Returns the stored Date itself rather than a copy, e.g. calling setTime on the result
     * changes createdOn here.
     */
    public java.util.Date getCreatedOn() {
        return createdOn;
    }

    /**
     * Stores the caller's Date reference, so later changes the caller makes to that object also
     * show up in this entity.
     */
    public void setCreatedOn(java.util.Date createdOn) {
        this.createdOn = createdOn;
    }

    public java.util.Date getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(java.util.Date modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    public java.util.Date getLatestContactOn() {
        return latestContactOn;
    }

    public void setLatestContactOn(java.util.Date latestContactOn) {
        this.latestContactOn = latestContactOn;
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

    public java.util.Date getPurchasedOn() {
        return purchasedOn;
    }

    public void setPurchasedOn(java.util.Date purchasedOn) {
        this.purchasedOn = purchasedOn;
    }

    public String getSaleName() {
        return saleName;
    }

    public void setSaleName(String saleName) {
        this.saleName = saleName;
    }

    /**
     * Returns null when unset; writing int n = getHistoryCount() throws NullPointerException in
     * that case.
     */
    public Integer getHistoryCount() {
        return historyCount;
    }

    public void setHistoryCount(Integer historyCount) {
        this.historyCount = historyCount;
    }

    public java.util.Date getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(java.util.Date scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public String getBuyType() {
        return buyType;
    }

    public void setBuyType(String buyType) {
        this.buyType = buyType;
    }

    public java.util.Date getBuyOn() {
        return buyOn;
    }

    public void setBuyOn(java.util.Date buyOn) {
        this.buyOn = buyOn;
    }

    public java.util.Date getStatusOn() {
        return statusOn;
    }

    public void setStatusOn(java.util.Date statusOn) {
        this.statusOn = statusOn;
    }

    public String getRemarkB() {
        return remarkB;
    }

    public void setRemarkB(String remarkB) {
        this.remarkB = remarkB;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public String getPhase() {
        return phase;
    }

    public void setPhase(String phase) {
        this.phase = phase;
    }

    public String getLoseReasonRemark() {
        return loseReasonRemark;
    }

    public void setLoseReasonRemark(String loseReasonRemark) {
        this.loseReasonRemark = loseReasonRemark;
    }

    public String getReplaceCarType() {
        return replaceCarType;
    }

    public void setReplaceCarType(String replaceCarType) {
        this.replaceCarType = replaceCarType;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public java.util.Date getReplaceBuyOn() {
        return replaceBuyOn;
    }

    public void setReplaceBuyOn(java.util.Date replaceBuyOn) {
        this.replaceBuyOn = replaceBuyOn;
    }

    public java.util.Date getBirthday() {
        return birthday;
    }

    public void setBirthday(java.util.Date birthday) {
        this.birthday = birthday;
    }

    public Integer getReplaceMileage() {
        return replaceMileage;
    }

    public void setReplaceMileage(Integer replaceMileage) {
        this.replaceMileage = replaceMileage;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    /**
     * May return null, so if (getIsSync()) throws when the value is unset while
     * Boolean.TRUE.equals(getIsSync()) treats null as false.
     */
    public Boolean getIsSync() {
        return isSync;
    }

    public void setIsSync(Boolean isSync) {
        this.isSync = isSync;
    }

    public java.util.Date getOrderOn() {
        return orderOn;
    }

    public void setOrderOn(java.util.Date orderOn) {
        this.orderOn = orderOn;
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

    public java.util.Date getScheduleDeliveryOn() {
        return scheduleDeliveryOn;
    }

    public void setScheduleDeliveryOn(java.util.Date scheduleDeliveryOn) {
        this.scheduleDeliveryOn = scheduleDeliveryOn;
    }

    public Boolean getIsInsureIn() {
        return isInsureIn;
    }

    public void setIsInsureIn(Boolean isInsureIn) {
        this.isInsureIn = isInsureIn;
    }

    /**
     * Float value held separately from getBuyPriceD; reading one says nothing about the other.
     */
    public Float getBuyPrice() {
        return buyPrice;
    }

    public void setBuyPrice(Float buyPrice) {
        this.buyPrice = buyPrice;
    }

    public Float getPriceDiscount() {
        return priceDiscount;
    }

    public void setPriceDiscount(Float priceDiscount) {
        this.priceDiscount = priceDiscount;
    }

    public Double getBuyPriceD() {
        return buyPriceD;
    }

    public void setBuyPriceD(Double buyPriceD) {
        this.buyPriceD = buyPriceD;
    }

    public Double getPriceDiscountD() {
        return priceDiscountD;
    }

    public void setPriceDiscountD(Double priceDiscountD) {
        this.priceDiscountD = priceDiscountD;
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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the raw key without any database access, unlike getUser.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Changes only the key and leaves the cached user in place, but getUser sees userId no longer
     * equals user__resolvedKey and reloads; e.g. after resolving for "a", setUserId("b") makes the
     * next getUser load the User for "b".
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSaleEventId() {
        return saleEventId;
    }

    public void setSaleEventId(String saleEventId) {
        this.saleEventId = saleEventId;
    }

    public Boolean getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(Boolean isCurrent) {
        this.isCurrent = isCurrent;
    }

    public Boolean getIsDecorate() {
        return isDecorate;
    }

    public void setIsDecorate(Boolean isDecorate) {
        this.isDecorate = isDecorate;
    }

    public String getLoseSubreason() {
        return loseSubreason;
    }

    public void setLoseSubreason(String loseSubreason) {
        this.loseSubreason = loseSubreason;
    }

    public String getLoseSource() {
        return loseSource;
    }

    public void setLoseSource(String loseSource) {
        this.loseSource = loseSource;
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

    public Boolean getAttention() {
        return attention;
    }

    public void setAttention(Boolean attention) {
        this.attention = attention;
    }

    public Double getClosingRatio() {
        return closingRatio;
    }

    public void setClosingRatio(Double closingRatio) {
        this.closingRatio = closingRatio;
    }

    public String getSaleleadId() {
        return saleleadId;
    }

    public void setSaleleadId(String saleleadId) {
        this.saleleadId = saleleadId;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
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

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getHasUserId() {
        return hasUserId;
    }

    public void setHasUserId(String hasUserId) {
        this.hasUserId = hasUserId;
    }

    public Integer getLoadPeriod() {
        return loadPeriod;
    }

    public void setLoadPeriod(Integer loadPeriod) {
        this.loadPeriod = loadPeriod;
    }

    public java.util.Date getExpireOn() {
        return expireOn;
    }

    public void setExpireOn(java.util.Date expireOn) {
        this.expireOn = expireOn;
    }

    public String getIsLocalDeal() {
        return isLocalDeal;
    }

    public void setIsLocalDeal(String isLocalDeal) {
        this.isLocalDeal = isLocalDeal;
    }

    public String getMarketingCampaignName() {
        return marketingCampaignName;
    }

    public void setMarketingCampaignName(String marketingCampaignName) {
        this.marketingCampaignName = marketingCampaignName;
    }

    public String getLoseReasonArr() {
        return loseReasonArr;
    }

    public void setLoseReasonArr(String loseReasonArr) {
        this.loseReasonArr = loseReasonArr;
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

    public String getCreatedOnStr() {
        return createdOnStr;
    }

    public void setCreatedOnStr(String createdOnStr) {
        this.createdOnStr = createdOnStr;
    }

    public java.util.Date getNextContactOn() {
        return nextContactOn;
    }

    public void setNextContactOn(java.util.Date nextContactOn) {
        this.nextContactOn = nextContactOn;
    }

    public Double getNameNum() {
        return nameNum;
    }

    public void setNameNum(Double nameNum) {
        this.nameNum = nameNum;
    }

    public Double getCarTypeNum() {
        return carTypeNum;
    }

    public void setCarTypeNum(Double carTypeNum) {
        this.carTypeNum = carTypeNum;
    }

    public Double getBuyTypeNum() {
        return buyTypeNum;
    }

    public void setBuyTypeNum(Double buyTypeNum) {
        this.buyTypeNum = buyTypeNum;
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

    public Boolean getIsSameLead() {
        return isSameLead;
    }

    public void setIsSameLead(Boolean isSameLead) {
        this.isSameLead = isSameLead;
    }

    public Integer getArriveCount() {
        return arriveCount;
    }

    public void setArriveCount(Integer arriveCount) {
        this.arriveCount = arriveCount;
    }

    public String getTagArray() {
        return tagArray;
    }

    public void setTagArray(String tagArray) {
        this.tagArray = tagArray;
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

    /**
     * checked is a primitive that defaults to false and is not a constructor parameter; it is not
     * transient, so it does survive Java serialization.
     */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        // userId is read once into __key so the comparison, the load and the cache entry all use
        // the same value even if userId changes meanwhile.
        String __key = this.userId;
        // Reloads when nothing has been resolved or the key changed since the last resolve; with a
        // null userId the resolved key stays null, so every call takes this branch and needs a
        // session.
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            // A detached entity can still return a user that is already cached, but any needed
            // load throws here.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The User comes through the session's UserDao, not this entity's myDao, which is why
            // daoSession rather than myDao is checked.
            UserDao targetDao = daoSession.getUserDao();
            // The load runs outside the lock, so two threads may both load; the lock below only
            // makes user and user__resolvedKey change together.
            User userNew = targetDao.load(__key);
            synchronized (this) {
                user = userNew;
                user__resolvedKey = __key;
            }
        }
        // The result may be null, so callers must check before using it.
        return user;
    }

    /**
     * Sets the cached user and its key together so the next getUser returns this object without a
     * database read; passing null clears userId and leaves nothing resolved.
     */
    public void setUser(User user) {
        synchronized (this) {
            this.user = user;
            // userId follows the given User's id, so a User whose id is null also clears userId.
            userId = user == null ? null : user.getId();
            // Recording the new key as resolved is what keeps getUser from replacing the object
            // just set.
            user__resolvedKey = userId;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession; a freshly constructed or deserialized entity has
        // none and throws here.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Passes this object itself to myDao.delete, the same call as using the DAO directly.
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes this object's current field values through myDao; the same detached check as
        // delete applies.
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads this object's fields through myDao, replacing any values changed in memory since
        // the last save.
        myDao.refresh(this);
    }

}
