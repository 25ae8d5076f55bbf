/*
 * Holds one history row as a greenDAO entity: a flat set of nullable columns with plain getters
 * and setters, seven to-one relations loaded lazily through a DaoSession, and delete, update and
 * refresh calls that go through the entity's own HistoryDao. __setDaoSession must attach a session
 * before a relation getter has to load or any of the three active operations runs; until then they
 * throw DaoException. Each relation keeps three things: a foreign-key column, a cached target, and
 * the key that target was resolved for. The getter loads again when the resolved key is null or
 * does not match the column, and the setter writes all three together under the object's monitor.
 */
package cn.obrotec.sa.dao;

import de.greenrobot.dao.DaoException;

/**
 * Implements Serializable while both session fields are transient. A deserialized History
 * therefore has a null daoSession and a null myDao. Any relation that still needs loading, and
 * each active operation, throws until __setDaoSession is called on the copy.
 */
public class History implements java.io.Serializable {

    /**
     * Primary key, boxed so it can hold null. The id-only constructor sets just this field and
     * leaves every other column null.
     */
    private Long id;
    private String remoteId;
    /**
     * Foreign key that getCustomer loads by and setCustomer overwrites. Changing it through
     * setCustomerId makes the next getCustomer reload, because the new value no longer equals
     * customer__resolvedKey.
     */
    private Long customerId;
    private String remoteCustomerId;
    private java.util.Date contactOn;
    private String userPhone;
    private String customerPhone;
    private String description;
    private String reason;
    private java.util.Date retouchOn;
    private java.util.Date shopVisitOn;
    private Boolean isDeal;
    /**
     * Stored as a nullable Boolean, like the other flag columns here. Callers that unbox it must
     * handle null, which is the value after the no-arg constructor.
     */
    private Boolean isLost;
    private String loseReason;
    private String loseReasonRemark;
    private String dealCarType;
    private String drovenCarType;
    private String willingLevel;
    private String vinNumber;
    /**
     * Column read by getDealSerial as the key for SerialDao.load, and written by setDealSerial
     * from the Serial's id.
     */
    private String dealSerialId;
    /**
     * Key getTrySerial passes to SerialDao.load. It shares that DAO with dealSerialId but has its
     * own cache and resolved key.
     */
    private String trySerialId;
    /**
     * Key column for the retouchTask relation, written together with retouchTask__resolvedKey by
     * setRetouchTask.
     */
    private String retouchTaskId;
    /**
     * Key column for the arriveTask relation, loaded through ArriveTaskDao by getArriveTask.
     */
    private String arriveTaskId;
    /**
     * Key column for the user relation, read by getUser and overwritten by setUser.
     */
    private String userId;
    /**
     * Key column for the voiceRecord relation, read by getVoiceRecord and overwritten by
     * setVoiceRecord.
     */
    private String voiceRecordId;
    private String remoteVoiceRecordId;
    private Boolean isSync;
    private String taskMessage;
    private String stages;
    private String stageLabels;
    private String images;
    private Integer nullVoiceDuration;
    private Boolean isOrder;
    private String color;
    private Double deposit;
    private Integer payMode;
    private java.util.Date scheduleDeliveryOn;
    private Float buyPrice;
    private Float priceDiscount;
    private Double buyPriceD;
    private Double priceDiscountD;
    private String carNo;
    private String engineNo;
    private Boolean isInsureIn;
    private String gift;
    private String decoration;
    private java.util.Date buyOn;
    private java.util.Date orderOn;
    private java.util.Date callOn;
    private Integer callDuration;
    private Boolean isManual;
    private String saleEventId;
    private String status;
    private Boolean isDecorate;
    private String loseSubreason;
    private Boolean isThreadKill;
    private String backupPhone;
    private String weixin;
    private Integer prePayMode;
    private Integer preOrder;
    private String quoteInfo;
    private String promotion;
    private Integer loadPeriod;
    private java.util.Date expireOn;
    private String loseReasonArr;
    private String source;
    private java.util.Date scheduleDate;
    private Long signOn;
    private String carType;
    private String viewUrl;
    private String answerUrl;
    private java.util.Date arriveOn;
    private java.util.Date leaveOn;
    private String introducedName;
    private String introducedPhone;
    private String ownerName;
    private String ownerPhone;
    private String secondarySerialId;
    private String customerName;
    private String hisSerialId;
    private String secondaryCarType;
    private String createReason;
    private Integer applyLose;
    private java.util.Date loseOn;
    private java.util.Date rejectOn;
    private String rejectReason;
    private String applyLoseName;
    private String secondaryModelStat;
    private String modelStat;
    private String dealSerialModelId;
    private String dealSerialModelName;
    private String buyModelStat;
    private String orderModelStat;
    private String tryCarModelStat;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient HistoryDao myDao;

    /**
     * Cached Customer from the last load or setCustomer. It is only valid while
     * customer__resolvedKey matches customerId.
     */
    private Customer customer;
    /**
     * customerId value the cached customer was loaded or set for. While it is null, getCustomer
     * treats the relation as unresolved, so a null customerId sends every call back to the DAO.
     */
    private Long customer__resolvedKey;

    /**
     * Cache and resolved key for the deal Serial. It is the same pattern as customer, but with
     * String keys.
     */
    private Serial dealSerial;
    private String dealSerial__resolvedKey;

    /**
     * Second Serial relation with its own cache and key, so the deal and try serials resolve
     * independently even when their ids are equal.
     */
    private Serial trySerial;
    private String trySerial__resolvedKey;

    /**
     * Cached RetouchTask and the retouchTaskId it was resolved for.
     */
    private RetouchTask retouchTask;
    private String retouchTask__resolvedKey;

    /**
     * Cached ArriveTask and the arriveTaskId it was resolved for.
     */
    private ArriveTask arriveTask;
    private String arriveTask__resolvedKey;

    /**
     * Cached User and the userId it was resolved for.
     */
    private User user;
    private String user__resolvedKey;

    /**
     * Cached VoiceRecord and the voiceRecordId it was resolved for.
     */
    private VoiceRecord voiceRecord;
    private String voiceRecord__resolvedKey;

    /**
     * Leaves every column, cache and session field null. The entity stays detached until
     * __setDaoSession attaches it.
     */
    public History() {
    }

    /**
     * Sets only the primary key. Relation getters still throw until a session is attached, because
     * the resolved keys start out null.
     */
    public History(Long id) {
        this.id = id;
    }

    /**
     * Assigns each column from its parameter, in field declaration order, with no checks or
     * conversions. Relation caches and resolved keys stay null, so each relation getter loads from
     * its DAO on its first call once a session is attached.
     */
    public History(Long id, String remoteId, Long customerId, String remoteCustomerId, java.util.Date contactOn, String userPhone, String customerPhone, String description, String reason, java.util.Date retouchOn, java.util.Date shopVisitOn, Boolean isDeal, Boolean isLost, String loseReason, String loseReasonRemark, String dealCarType, String drovenCarType, String willingLevel, String vinNumber, String dealSerialId, String trySerialId, String retouchTaskId, String arriveTaskId, String userId, String voiceRecordId, String remoteVoiceRecordId, Boolean isSync, String taskMessage, String stages, String stageLabels, String images, Integer nullVoiceDuration, Boolean isOrder, String color, Double deposit, Integer payMode, java.util.Date scheduleDeliveryOn, Float buyPrice, Float priceDiscount, Double buyPriceD, Double priceDiscountD, String carNo, String engineNo, Boolean isInsureIn, String gift, String decoration, java.util.Date buyOn, java.util.Date orderOn, java.util.Date callOn, Integer callDuration, Boolean isManual, String saleEventId, String status, Boolean isDecorate, String loseSubreason, Boolean isThreadKill, String backupPhone, String weixin, Integer prePayMode, Integer preOrder, String quoteInfo, String promotion, Integer loadPeriod, java.util.Date expireOn, String loseReasonArr, String source, java.util.Date scheduleDate, Long signOn, String carType, String viewUrl, String answerUrl, java.util.Date arriveOn, java.util.Date leaveOn, String introducedName, String introducedPhone, String ownerName, String ownerPhone, String secondarySerialId, String customerName, String hisSerialId, String secondaryCarType, String createReason, Integer applyLose, java.util.Date loseOn, java.util.Date rejectOn, String rejectReason, String applyLoseName, String secondaryModelStat, String modelStat, String dealSerialModelId, String dealSerialModelName, String buyModelStat, String orderModelStat, String tryCarModelStat) {
        this.id = id;
        this.remoteId = remoteId;
        this.customerId = customerId;
        this.remoteCustomerId = remoteCustomerId;
        this.contactOn = contactOn;
        this.userPhone = userPhone;
        this.customerPhone = customerPhone;
        this.description = description;
        this.reason = reason;
        this.retouchOn = retouchOn;
        this.shopVisitOn = shopVisitOn;
        this.isDeal = isDeal;
        this.isLost = isLost;
        this.loseReason = loseReason;
        this.loseReasonRemark = loseReasonRemark;
        this.dealCarType = dealCarType;
        this.drovenCarType = drovenCarType;
        this.willingLevel = willingLevel;
        this.vinNumber = vinNumber;
        this.dealSerialId = dealSerialId;
        this.trySerialId = trySerialId;
        this.retouchTaskId = retouchTaskId;
        this.arriveTaskId = arriveTaskId;
        this.userId = userId;
        this.voiceRecordId = voiceRecordId;
        this.remoteVoiceRecordId = remoteVoiceRecordId;
        this.isSync = isSync;
        this.taskMessage = taskMessage;
        this.stages = stages;
        this.stageLabels = stageLabels;
        this.images = images;
        this.nullVoiceDuration = nullVoiceDuration;
        this.isOrder = isOrder;
        this.color = color;
        this.deposit = deposit;
        this.payMode = payMode;
        this.scheduleDeliveryOn = scheduleDeliveryOn;
        this.buyPrice = buyPrice;
        this.priceDiscount = priceDiscount;
        this.buyPriceD = buyPriceD;
        this.priceDiscountD = priceDiscountD;
        this.carNo = carNo;
        this.engineNo = engineNo;
        this.isInsureIn = isInsureIn;
        this.gift = gift;
        this.decoration = decoration;
        this.buyOn = buyOn;
        this.orderOn = orderOn;
        this.callOn = callOn;
        this.callDuration = callDuration;
        this.isManual = isManual;
        this.saleEventId = saleEventId;
        this.status = status;
        this.isDecorate = isDecorate;
        this.loseSubreason = loseSubreason;
        this.isThreadKill = isThreadKill;
        this.backupPhone = backupPhone;
        this.weixin = weixin;
        this.prePayMode = prePayMode;
        this.preOrder = preOrder;
        this.quoteInfo = quoteInfo;
        this.promotion = promotion;
        this.loadPeriod = loadPeriod;
        this.expireOn = expireOn;
        this.loseReasonArr = loseReasonArr;
        this.source = source;
        this.scheduleDate = scheduleDate;
        this.signOn = signOn;
        this.carType = carType;
        this.viewUrl = viewUrl;
        this.answerUrl = answerUrl;
        this.arriveOn = arriveOn;
        this.leaveOn = leaveOn;
        this.introducedName = introducedName;
        this.introducedPhone = introducedPhone;
        this.ownerName = ownerName;
        this.ownerPhone = ownerPhone;
        this.secondarySerialId = secondarySerialId;
        this.customerName = customerName;
        this.hisSerialId = hisSerialId;
        this.secondaryCarType = secondaryCarType;
        this.createReason = createReason;
        this.applyLose = applyLose;
        this.loseOn = loseOn;
        this.rejectOn = rejectOn;
        this.rejectReason = rejectReason;
        this.applyLoseName = applyLoseName;
        this.secondaryModelStat = secondaryModelStat;
        this.modelStat = modelStat;
        this.dealSerialModelId = dealSerialModelId;
        this.dealSerialModelName = dealSerialModelName;
        this.buyModelStat = buyModelStat;
        this.orderModelStat = orderModelStat;
        this.tryCarModelStat = tryCarModelStat;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Relation getters read this field directly; only the active operations go through myDao.
        this.daoSession = daoSession;
        // Passing null detaches both at once. delete, update and refresh then throw, and so does
        // any relation getter that has to load.
        myDao = daoSession != null ? daoSession.getHistoryDao() : null;
    }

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

    public Long getCustomerId() {
        return customerId;
    }

    /**
     * Only stores the key. The cached customer is replaced lazily on the next getCustomer call,
     * not here.
     */
    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getRemoteCustomerId() {
        return remoteCustomerId;
    }

    public void setRemoteCustomerId(String remoteCustomerId) {
        this.remoteCustomerId = remoteCustomerId;
    }

    public java.util.Date getContactOn() {
        return contactOn;
    }

    public void setContactOn(java.util.Date contactOn) {
        this.contactOn = contactOn;
    }

    public String getUserPhone() {
        return userPhone;
    }

    public void setUserPhone(String userPhone) {
        this.userPhone = userPhone;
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

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public java.util.Date getRetouchOn() {
        return retouchOn;
    }

    public void setRetouchOn(java.util.Date retouchOn) {
        this.retouchOn = retouchOn;
    }

    public java.util.Date getShopVisitOn() {
        return shopVisitOn;
    }

    public void setShopVisitOn(java.util.Date shopVisitOn) {
        this.shopVisitOn = shopVisitOn;
    }

    public Boolean getIsDeal() {
        return isDeal;
    }

    public void setIsDeal(Boolean isDeal) {
        this.isDeal = isDeal;
    }

    public Boolean getIsLost() {
        return isLost;
    }

    public void setIsLost(Boolean isLost) {
        this.isLost = isLost;
    }

    public String getLoseReason() {
        return loseReason;
    }

    public void setLoseReason(String loseReason) {
        this.loseReason = loseReason;
    }

    public String getLoseReasonRemark() {
        return loseReasonRemark;
    }

    public void setLoseReasonRemark(String loseReasonRemark) {
        this.loseReasonRemark = loseReasonRemark;
    }

    public String getDealCarType() {
        return dealCarType;
    }

    public void setDealCarType(String dealCarType) {
        this.dealCarType = dealCarType;
    }

    public String getDrovenCarType() {
        return drovenCarType;
    }

    public void setDrovenCarType(String drovenCarType) {
        this.drovenCarType = drovenCarType;
    }

    public String getWillingLevel() {
        return willingLevel;
    }

    public void setWillingLevel(String willingLevel) {
        this.willingLevel = willingLevel;
    }

    public String getVinNumber() {
        return vinNumber;
    }

    public void setVinNumber(String vinNumber) {
        this.vinNumber = vinNumber;
    }

    public String getDealSerialId() {
        return dealSerialId;
    }

    /**
     * Does not touch the cached dealSerial or dealSerial__resolvedKey. Whether getDealSerial
     * reloads after this depends on its comparison of those two keys.
     */
    public void setDealSerialId(String dealSerialId) {
        this.dealSerialId = dealSerialId;
    }

    public String getTrySerialId() {
        return trySerialId;
    }

    /**
     * Same as setDealSerialId but for the try relation; the dealSerial cache is not affected.
     */
    public void setTrySerialId(String trySerialId) {
        this.trySerialId = trySerialId;
    }

    public String getRetouchTaskId() {
        return retouchTaskId;
    }

    public void setRetouchTaskId(String retouchTaskId) {
        this.retouchTaskId = retouchTaskId;
    }

    public String getArriveTaskId() {
        return arriveTaskId;
    }

    public void setArriveTaskId(String arriveTaskId) {
        this.arriveTaskId = arriveTaskId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVoiceRecordId() {
        return voiceRecordId;
    }

    public void setVoiceRecordId(String voiceRecordId) {
        this.voiceRecordId = voiceRecordId;
    }

    public String getRemoteVoiceRecordId() {
        return remoteVoiceRecordId;
    }

    public void setRemoteVoiceRecordId(String remoteVoiceRecordId) {
        this.remoteVoiceRecordId = remoteVoiceRecordId;
    }

    public Boolean getIsSync() {
        return isSync;
    }

    public void setIsSync(Boolean isSync) {
        this.isSync = isSync;
    }

    public String getTaskMessage() {
        return taskMessage;
    }

    public void setTaskMessage(String taskMessage) {
        this.taskMessage = taskMessage;
    }

    public String getStages() {
        return stages;
    }

    public void setStages(String stages) {
        this.stages = stages;
    }

    public String getStageLabels() {
        return stageLabels;
    }

    public void setStageLabels(String stageLabels) {
        this.stageLabels = stageLabels;
    }

    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public Integer getNullVoiceDuration() {
        return nullVoiceDuration;
    }

    public void setNullVoiceDuration(Integer nullVoiceDuration) {
        this.nullVoiceDuration = nullVoiceDuration;
    }

    public Boolean getIsOrder() {
        return isOrder;
    }

    public void setIsOrder(Boolean isOrder) {
        this.isOrder = isOrder;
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

    public String getCarNo() {
        return carNo;
    }

    public void setCarNo(String carNo) {
        this.carNo = carNo;
    }

    public String getEngineNo() {
        return engineNo;
    }

    public void setEngineNo(String engineNo) {
        this.engineNo = engineNo;
    }

    public Boolean getIsInsureIn() {
        return isInsureIn;
    }

    public void setIsInsureIn(Boolean isInsureIn) {
        this.isInsureIn = isInsureIn;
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

    public java.util.Date getBuyOn() {
        return buyOn;
    }

    public void setBuyOn(java.util.Date buyOn) {
        this.buyOn = buyOn;
    }

    public java.util.Date getOrderOn() {
        return orderOn;
    }

    public void setOrderOn(java.util.Date orderOn) {
        this.orderOn = orderOn;
    }

    public java.util.Date getCallOn() {
        return callOn;
    }

    public void setCallOn(java.util.Date callOn) {
        this.callOn = callOn;
    }

    public Integer getCallDuration() {
        return callDuration;
    }

    public void setCallDuration(Integer callDuration) {
        this.callDuration = callDuration;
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

    public Boolean getIsThreadKill() {
        return isThreadKill;
    }

    public void setIsThreadKill(Boolean isThreadKill) {
        this.isThreadKill = isThreadKill;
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

    public String getLoseReasonArr() {
        return loseReasonArr;
    }

    public void setLoseReasonArr(String loseReasonArr) {
        this.loseReasonArr = loseReasonArr;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public java.util.Date getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(java.util.Date scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public Long getSignOn() {
        return signOn;
    }

    public void setSignOn(Long signOn) {
        this.signOn = signOn;
    }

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

    public java.util.Date getArriveOn() {
        return arriveOn;
    }

    public void setArriveOn(java.util.Date arriveOn) {
        this.arriveOn = arriveOn;
    }

    public java.util.Date getLeaveOn() {
        return leaveOn;
    }

    public void setLeaveOn(java.util.Date leaveOn) {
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

    public String getSecondaryCarType() {
        return secondaryCarType;
    }

    public void setSecondaryCarType(String secondaryCarType) {
        this.secondaryCarType = secondaryCarType;
    }

    public String getCreateReason() {
        return createReason;
    }

    public void setCreateReason(String createReason) {
        this.createReason = createReason;
    }

    public Integer getApplyLose() {
        return applyLose;
    }

    public void setApplyLose(Integer applyLose) {
        this.applyLose = applyLose;
    }

    public java.util.Date getLoseOn() {
        return loseOn;
    }

    public void setLoseOn(java.util.Date loseOn) {
        this.loseOn = loseOn;
    }

    public java.util.Date getRejectOn() {
        return rejectOn;
    }

    public void setRejectOn(java.util.Date rejectOn) {
        this.rejectOn = rejectOn;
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

    public String getSecondaryModelStat() {
        return secondaryModelStat;
    }

    public void setSecondaryModelStat(String secondaryModelStat) {
        this.secondaryModelStat = secondaryModelStat;
    }

    public String getModelStat() {
        return modelStat;
    }

    public void setModelStat(String modelStat) {
        this.modelStat = modelStat;
    }

    public String getDealSerialModelId() {
        return dealSerialModelId;
    }

    public void setDealSerialModelId(String dealSerialModelId) {
        this.dealSerialModelId = dealSerialModelId;
    }

    public String getDealSerialModelName() {
        return dealSerialModelName;
    }

    public void setDealSerialModelName(String dealSerialModelName) {
        this.dealSerialModelName = dealSerialModelName;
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

    public String getTryCarModelStat() {
        return tryCarModelStat;
    }

    public void setTryCarModelStat(String tryCarModelStat) {
        this.tryCarModelStat = tryCarModelStat;
    }

    /** To-one relationship, resolved on first access. */
    public Customer getCustomer() {
        // Reads the key once into a local, so the comparison, the load and the stored resolved key
        // all use the same value even if setCustomerId runs concurrently.
        Long __key = this.customerId;
        // Example: customerId 7 and resolved key null leads to load(7), caching the result and
        // setting the resolved key to 7. A second call with 7 passes equals and returns the cache
        // without touching the DAO. After setCustomerId(9) the check fails and it loads 9.
        if (customer__resolvedKey == null || !customer__resolvedKey.equals(__key)) {
            // Only reached when a load is needed. An entity whose customer was already resolved or
            // set keeps answering from the cache even without a session.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CustomerDao targetDao = daoSession.getCustomerDao();
            // Runs outside the lock, so a database read never holds this object's monitor.
            Customer customerNew = targetDao.load(__key);
            // The lock covers only the pair assignment, so setCustomer, which takes the same
            // monitor, never interleaves between the cached entity and its key.
            synchronized (this) {
                customer = customerNew;
            	customer__resolvedKey = __key;
            }
        }
        // Can return null when the DAO finds no row for the key; that result is cached against the
        // key like any other.
        return customer;
    }

    /**
     * Writes the entity, customerId and resolved key together so that the next getCustomer returns
     * the given object without a load. If the customer's getId() is null, customerId and the
     * resolved key both become null, and the next getCustomer goes back to the DAO.
     */
    public void setCustomer(Customer customer) {
        synchronized (this) {
            this.customer = customer;
            customerId = customer == null ? null : customer.getId();
            customer__resolvedKey = customerId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Serial getDealSerial() {
        // Captured once so the loaded Serial is recorded against exactly the key it was loaded
        // for.
        String __key = this.dealSerialId;
        if  (dealSerial__resolvedKey == null || dealSerial__resolvedKey != __key) {
            // Thrown only when a load is actually needed. A detached entity can still return a
            // dealSerial that was already resolved or set.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            // The same SerialDao also serves getTrySerial. Each relation keeps its own cached
            // result, so loading one does not refresh the other.
            SerialDao targetDao = daoSession.getSerialDao();
            Serial dealSerialNew = targetDao.load(__key);
            // Cache and resolved key change together under the monitor that setDealSerial also
            // takes.
            synchronized (this) {
                dealSerial = dealSerialNew;
            	dealSerial__resolvedKey = __key;
            }
        }
        return dealSerial;
    }

    /**
     * dealSerialId and dealSerial__resolvedKey end up holding the same reference. An immediate
     * getDealSerial therefore returns the given Serial without a load, unless that id is null.
     */
    public void setDealSerial(Serial dealSerial) {
        synchronized (this) {
            this.dealSerial = dealSerial;
            dealSerialId = dealSerial == null ? null : dealSerial.getId();
            dealSerial__resolvedKey = dealSerialId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Serial getTrySerial() {
        // Same flow as getDealSerial, but it reads trySerialId and fills only the trySerial cache.
        String __key = this.trySerialId;
        if  (trySerial__resolvedKey == null || trySerial__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SerialDao targetDao = daoSession.getSerialDao();
            Serial trySerialNew = targetDao.load(__key);
            synchronized (this) {
                trySerial = trySerialNew;
            	trySerial__resolvedKey = __key;
            }
        }
        return trySerial;
    }

    /**
     * Keeps trySerialId, the cache and the resolved key consistent in one locked step. A null
     * Serial clears the column.
     */
    public void setTrySerial(Serial trySerial) {
        synchronized (this) {
            this.trySerial = trySerial;
            trySerialId = trySerial == null ? null : trySerial.getId();
            trySerial__resolvedKey = trySerialId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public RetouchTask getRetouchTask() {
        // Loads through RetouchTaskDao by retouchTaskId. A missing session throws only when a load
        // is needed.
        String __key = this.retouchTaskId;
        if  (retouchTask__resolvedKey == null || retouchTask__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            RetouchTaskDao targetDao = daoSession.getRetouchTaskDao();
            RetouchTask retouchTaskNew = targetDao.load(__key);
            synchronized (this) {
                retouchTask = retouchTaskNew;
            	retouchTask__resolvedKey = __key;
            }
        }
        return retouchTask;
    }

    /**
     * Sets the task, its id column and the resolved key together, so the next getRetouchTask
     * answers from the cache when the id is non-null.
     */
    public void setRetouchTask(RetouchTask retouchTask) {
        synchronized (this) {
            this.retouchTask = retouchTask;
            retouchTaskId = retouchTask == null ? null : retouchTask.getId();
            retouchTask__resolvedKey = retouchTaskId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public ArriveTask getArriveTask() {
        // Loads through ArriveTaskDao by arriveTaskId, with the same detached-session rule as the
        // other relation getters.
        String __key = this.arriveTaskId;
        if  (arriveTask__resolvedKey == null || arriveTask__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ArriveTaskDao targetDao = daoSession.getArriveTaskDao();
            ArriveTask arriveTaskNew = targetDao.load(__key);
            synchronized (this) {
                arriveTask = arriveTaskNew;
            	arriveTask__resolvedKey = __key;
            }
        }
        return arriveTask;
    }

    /**
     * A null task sets arriveTaskId to null as well, which the getter then treats as unresolved.
     */
    public void setArriveTask(ArriveTask arriveTask) {
        synchronized (this) {
            this.arriveTask = arriveTask;
            arriveTaskId = arriveTask == null ? null : arriveTask.getId();
            arriveTask__resolvedKey = arriveTaskId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        // Loads through UserDao by userId. The loaded User, even a null one, is cached together
        // with the key it was loaded for.
        String __key = this.userId;
        if  (user__resolvedKey == null || user__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            User userNew = targetDao.load(__key);
            synchronized (this) {
                user = userNew;
            	user__resolvedKey = __key;
            }
        }
        return user;
    }

    /**
     * Writes user, userId and the resolved key under the same monitor that getUser uses for its
     * cache update.
     */
    public void setUser(User user) {
        synchronized (this) {
            this.user = user;
            userId = user == null ? null : user.getId();
            user__resolvedKey = userId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public VoiceRecord getVoiceRecord() {
        // Loads through VoiceRecordDao by voiceRecordId and caches the result against that key.
        String __key = this.voiceRecordId;
        if  (voiceRecord__resolvedKey == null || voiceRecord__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VoiceRecordDao targetDao = daoSession.getVoiceRecordDao();
            VoiceRecord voiceRecordNew = targetDao.load(__key);
            synchronized (this) {
                voiceRecord = voiceRecordNew;
            	voiceRecord__resolvedKey = __key;
            }
        }
        return voiceRecord;
    }

    /**
     * Stores the record, its key column and the resolved key in one locked step. A null record
     * clears voiceRecordId, and the next getVoiceRecord then goes back to the DAO.
     */
    public void setVoiceRecord(VoiceRecord voiceRecord) {
        synchronized (this) {
            this.voiceRecord = voiceRecord;
            voiceRecordId = voiceRecord == null ? null : voiceRecord.getName();
            voiceRecord__resolvedKey = voiceRecordId;
        }
    }

    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
        // myDao is set only by __setDaoSession. It is null after construction, after
        // deserialization, and after attaching a null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to an entity context. */
    public void update() {
        // Uses the same detached check as delete. The write goes through this entity's own
        // HistoryDao, not through the session's other DAOs.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Refreshes this entity through its DAO. Entity must be attached to an entity context. */
    public void refresh() {
        // Same detached rule. The refresh reads through HistoryDao into this instance, and the
        // relation caches here are not cleared by this method.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
