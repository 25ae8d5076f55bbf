/*
 * Holds one record of 50 nullable data fields and links it to the greenDAO session that loaded it.
 * __setDaoSession stores the session and takes the VehicleCustomerDao from it; delete, update and
 * refresh pass this object to that DAO and throw DaoException while it is unset. getDealSerial
 * loads the related Serial through SerialDao by dealSerialId and caches it together with the key
 * it was loaded for, reloading when that key no longer matches. setDealSerial sets the object,
 * dealSerialId and the cached key together under a lock on this object.
 */
package cn.obrotec.sa.dao;

import de.greenrobot.dao.DaoException;

public class VehicleCustomer {

    /**
     * Every data field is a boxed type or a reference, so any can be null; unboxing a null Double,
     * Integer, Float or Boolean throws NullPointerException.
     */
    private Long id;
    /**
     * Key of the related Serial; getDealSerial loads by it and setDealSerial overwrites it.
     */
    private String dealSerialId;
    private String color;
    private Double deposit;
    private Integer payMode;
    /**
     * Dates are held by reference: the constructors, getters and setters store and return the same
     * Date object, so changing it outside also changes this entity.
     */
    private java.util.Date scheduleDeliveryOn;
    /**
     * buyPrice and priceDiscount are Float while buyPriceD and priceDiscountD are Double; nothing
     * here converts between the pairs, so each is set and read on its own.
     */
    private Float buyPrice;
    private Float priceDiscount;
    private Double buyPriceD;
    private Double priceDiscountD;
    private String carNo;
    private String engineNo;
    private Boolean isInsureIn;
    private String gift;
    private String decoration;
    private String vinNumber;
    private String name;
    private String sex;
    private String age;
    private java.util.Date birthday;
    private String ownerName;
    private String ownerPhone;
    private String createReason;
    private String campaignId;
    private String job;
    private String replace;
    private String replaceCarType;
    private java.util.Date replaceBuyOn;
    private Integer replaceMileage;
    private String compareCar;
    private String remarkB;
    private Boolean isDecorate;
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
    private String ownerType;
    private Integer loadPeriod;
    private java.util.Date expireOn;
    private String phone;
    private String dealSerialModelId;
    private String dealSerialModelName;
    private String source1;
    private String source2;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient VehicleCustomerDao myDao;

    /**
     * Cached result of getDealSerial; dealSerial__resolvedKey records the dealSerialId it was
     * resolved for, and both start null.
     */
    private Serial dealSerial;
    private String dealSerial__resolvedKey;


    /**
     * Leaves every field null and the entity detached, so delete, update, refresh and the first
     * getDealSerial throw DaoException until __setDaoSession supplies a session.
     */
    public VehicleCustomer() {
    }

    /**
     * Sets only id and leaves the entity detached, like the no-argument constructor.
     */
    public VehicleCustomer(Long id) {
        this.id = id;
    }

    public VehicleCustomer(Long id, String dealSerialId, String color, Double deposit, Integer payMode, java.util.Date scheduleDeliveryOn, Float buyPrice, Float priceDiscount, Double buyPriceD, Double priceDiscountD, String carNo, String engineNo, Boolean isInsureIn, String gift, String decoration, String vinNumber, String name, String sex, String age, java.util.Date birthday, String ownerName, String ownerPhone, String createReason, String campaignId, String job, String replace, String replaceCarType, java.util.Date replaceBuyOn, Integer replaceMileage, String compareCar, String remarkB, Boolean isDecorate, String province, String city, String district, String address, String backupPhone, String weixin, Integer prePayMode, Integer preOrder, String quoteInfo, String promotion, String ownerType, Integer loadPeriod, java.util.Date expireOn, String phone, String dealSerialModelId, String dealSerialModelName, String source1, String source2) {
        // Assigns each argument to the field of the same name without validation; the cached
        // dealSerial stays unresolved even when dealSerialId is given, so the first getDealSerial
        // loads it.
        this.id = id;
        this.dealSerialId = dealSerialId;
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
        this.vinNumber = vinNumber;
        this.name = name;
        this.sex = sex;
        this.age = age;
        this.birthday = birthday;
        this.ownerName = ownerName;
        this.ownerPhone = ownerPhone;
        this.createReason = createReason;
        this.campaignId = campaignId;
        this.job = job;
        this.replace = replace;
        this.replaceCarType = replaceCarType;
        this.replaceBuyOn = replaceBuyOn;
        this.replaceMileage = replaceMileage;
        this.compareCar = compareCar;
        this.remarkB = remarkB;
        this.isDecorate = isDecorate;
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
        this.ownerType = ownerType;
        this.loadPeriod = loadPeriod;
        this.expireOn = expireOn;
        this.phone = phone;
        this.dealSerialModelId = dealSerialModelId;
        this.dealSerialModelName = dealSerialModelName;
        this.source1 = source1;
        this.source2 = source2;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: myDao becomes null, so the delegate methods throw, and
        // getDealSerial throws whenever it has to load.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getVehicleCustomerDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDealSerialId() {
        return dealSerialId;
    }

    /**
     * Changes only the id; the cached dealSerial is kept until the next getDealSerial sees the key
     * differ and reloads. For example, with cached key "A", setting "B" makes the next call load
     * "B".
     */
    public void setDealSerialId(String dealSerialId) {
        this.dealSerialId = dealSerialId;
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

    /**
     * May return null, so check before using it as a condition.
     */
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

    public String getVinNumber() {
        return vinNumber;
    }

    public void setVinNumber(String vinNumber) {
        this.vinNumber = vinNumber;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public java.util.Date getBirthday() {
        return birthday;
    }

    public void setBirthday(java.util.Date birthday) {
        this.birthday = birthday;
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

    public String getCreateReason() {
        return createReason;
    }

    public void setCreateReason(String createReason) {
        this.createReason = createReason;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getReplace() {
        return replace;
    }

    public void setReplace(String replace) {
        this.replace = replace;
    }

    public String getReplaceCarType() {
        return replaceCarType;
    }

    public void setReplaceCarType(String replaceCarType) {
        this.replaceCarType = replaceCarType;
    }

    public java.util.Date getReplaceBuyOn() {
        return replaceBuyOn;
    }

    public void setReplaceBuyOn(java.util.Date replaceBuyOn) {
        this.replaceBuyOn = replaceBuyOn;
    }

    public Integer getReplaceMileage() {
        return replaceMileage;
    }

    public void setReplaceMileage(Integer replaceMileage) {
        this.replaceMileage = replaceMileage;
    }

    public String getCompareCar() {
        return compareCar;
    }

    public void setCompareCar(String compareCar) {
        this.compareCar = compareCar;
    }

    public String getRemarkB() {
        return remarkB;
    }

    public void setRemarkB(String remarkB) {
        this.remarkB = remarkB;
    }

    public Boolean getIsDecorate() {
        return isDecorate;
    }

    public void setIsDecorate(Boolean isDecorate) {
        this.isDecorate = isDecorate;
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

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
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

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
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

    /** To-one relationship, resolved on first access. */
    public Serial getDealSerial() {
        // The key is read once so that the load and the stored cache key use the same value.
        String __key = this.dealSerialId;
        // Loads when nothing is resolved yet or the cached key differs from dealSerialId. A null
        // dealSerialId keeps dealSerial__resolvedKey null, so each call loads again.
        if (dealSerial__resolvedKey == null || dealSerial__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SerialDao targetDao = daoSession.getSerialDao();
            // The load runs outside the lock; only the paired write of result and key is
            // synchronized, so the two fields are always set together.
            Serial dealSerialNew = targetDao.load(__key);
            synchronized (this) {
                dealSerial = dealSerialNew;
            	dealSerial__resolvedKey = __key;
            }
        }
        return dealSerial;
    }

    public void setDealSerial(Serial dealSerial) {
        synchronized (this) {
            this.dealSerial = dealSerial;
            // Keeps dealSerialId in step with the object: a Serial whose getId() is "S1" sets
            // dealSerialId to "S1", and a null Serial clears both. Setting the cached key as well
            // lets the next getDealSerial return this object without a load; nothing reaches the
            // database until update().
            dealSerialId = dealSerial == null ? null : dealSerial.getId();
            dealSerial__resolvedKey = dealSerialId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is non-null only after __setDaoSession received a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Writes the current field values, including a dealSerialId changed by setDealSerial, back
        // through VehicleCustomerDao.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        // Overwrites this object's fields with the values of its stored row.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
