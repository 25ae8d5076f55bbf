/*
 * Holds one customer sale record as it comes from the dashboard JSON, and turns it into a local
 * Customer through toCustomer. Gson maps JSON keys onto the field names, with @SerializedName on
 * replaceCar and buyOn and on the keys of the nested ReplaceCarBean. The getters and setters only
 * store and return fields. toCustomer is the one method with logic: it reads many fields through
 * those getters, turns epoch-millisecond numbers into Date objects, widens integer money fields to
 * double, and flattens arrays into single strings. Boxed values count as absent when null and
 * primitive timestamps when not above zero, so absent keys leave the Customer's own values in
 * place.
 */
package cn.obrotec.sa.dto.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.util.StringUtil;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class DashBoardCustomerDTO {

    private String compareCar;
    private String ownerName;
    private String ownerType;
    private String ownerPhone;
    /**
     * Read and written only through getReplaceCarX and setReplaceCarX; toCustomer does not copy it
     * to the Customer.
     */
    @SerializedName("replaceCar")
    private ReplaceCarBean replaceCar;
    private String source;
    /**
     * Nested record of this same type; toCustomer takes only its id, as the Customer's campaign
     * id, and skips it when the campaign is null.
     */
    private DashBoardCustomerDTO campaign;
    /**
     * Both _id and saleEventId are passed to Customer.setSaleEventId in toCustomer; the
     * saleEventId call runs later, so it is the one applied last.
     */
    private String _id;
    /**
     * toCustomer never reads this record's own id; it reads id only on the nested campaign object.
     */
    private String id;
    private String customerId;
    private String name;
    private String phone;
    private String consultant_id;
    private String consultant;
    private String willingLevel;
    private String[] carType;
    private String serialModelId;
    private String serialModelName;
    private String backupSerialModelId;
    private String backupSerialModelName;
    private String[] buyType;
    /**
     * Boxed so that a missing value stays null; toCustomer builds a Date and a formatted
     * created-on string from it only when it is non-null.
     */
    private Long createdOn;
    /**
     * Also boxed; toCustomer copies it as a Date only when non-null, because unboxing null in new
     * Date(...) would throw NullPointerException.
     */
    private Long latestContactOn;
    private String status;
    /**
     * Shared by two accessor pairs, isCurrent/setCurrent and isIsCurrent/setIsCurrent, so writing
     * through either pair changes what both read.
     */
    private boolean isCurrent;
    private String phase;
    private String saleEventId;
    @SerializedName("buyOn")
    private long buyOn;
    /**
     * These primitive epoch-millisecond fields default to 0; toCustomer copies each one as a Date
     * only when it is above 0, so an orderOn of 0 leaves the Customer's orderOn unchanged.
     */
    private long orderOn;
    private long scheduleDeliveryOn;
    private long scheduleDate;
    private String decoration;
    private String engineNo;
    private String vinNumber;
    private String color;
    private String createReason;
    /**
     * Boxed, so null passes straight to Customer.setPayMode without a check.
     */
    private Integer payMode;
    private String[] tag;
    private String userTag;
    private String carNo;
    /**
     * Joined by toCustomer into one comma-separated string, unlike loseReason, of which only the
     * first element is kept.
     */
    private String[] loseReasonArr;
    /**
     * toCustomer copies only element 0, and only when the array is non-null and has at least one
     * entry.
     */
    private String[] loseReason;
    private long statusOn;
    private String modelStat;
    private String backupModelStat;
    private String buyModelStat;
    private String orderModelStat;
    private String mergeSource;

    public String getMergeSource() {
        return mergeSource;
    }

    public void setMergeSource(String mergeSource) {
        this.mergeSource = mergeSource;
    }

    public String getOrderModelStat() {
        return orderModelStat;
    }

    public void setOrderModelStat(String orderModelStat) {
        this.orderModelStat = orderModelStat;
    }

    public String getBackupModelStat() {
        return backupModelStat;
    }

    public void setBackupModelStat(String backupModelStat) {
        this.backupModelStat = backupModelStat;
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

    public String getBackupCarType() {
        return backupCarType;
    }

    public void setBackupCarType(String backupCarType) {
        this.backupCarType = backupCarType;
    }

    private String backupCarType;

    private String buySerialModelId;
    private String buySerialModelName;
    private String serial;
    private String yearName;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getMarketingCampaignName() {
        return marketingCampaignName;
    }

    public void setMarketingCampaignName(String marketingCampaignName) {
        this.marketingCampaignName = marketingCampaignName;
    }

    private String marketingCampaignName;

    public String getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(String ownerType) {
        this.ownerType = ownerType;
    }

    public String getIsLocalDeal() {
        return isLocalDeal;
    }

    public void setIsLocalDeal(String isLocalDeal) {
        this.isLocalDeal = isLocalDeal;
    }

    private String isLocalDeal;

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

    public String getLoseSource() {
        return loseSource;
    }

    public void setLoseSource(String loseSource) {
        this.loseSource = loseSource;
    }

    private String loseSource;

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
     * Boxes the primitive buyOn, so the result is never null; an absent value reads as 0L.
     */
    public Long getBuyOn() {
        return buyOn;
    }

    /**
     * Unboxes its argument into the primitive field, so passing null throws NullPointerException;
     * the long overload further down stores the value directly.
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

    public String[] getLoseReasonArr() {
        return loseReasonArr;
    }

    public void setLoseReasonArr(String[] loseReasonArr) {
        this.loseReasonArr = loseReasonArr;
    }

    public String[] getLoseReason() {
        return loseReason;
    }

    public void setLoseReason(String[] loseReason) {
        this.loseReason = loseReason;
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

    /**
     * An int; toCustomer widens it to double, so 5000 becomes 5000.0 on the Customer.
     */
    public int getDeposit() {
        return deposit;
    }

    public void setDeposit(int deposit) {
        this.deposit = deposit;
    }


    private int deposit;

    /**
     * Reads the same field as isIsCurrent; setCurrent and setIsCurrent both write it.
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

    private boolean isInsureIn;
    private boolean isDecorate;

    /**
     * Shares isInsureIn with isIsInsureIn/setIsInsureIn further down.
     */
    public boolean isInsureIn() {
        return isInsureIn;
    }

    public void setInsureIn(boolean insureIn) {
        isInsureIn = insureIn;
    }

    /**
     * Shares isDecorate with isIsDecorate/setIsDecorate further down.
     */
    public boolean isDecorate() {
        return isDecorate;
    }

    public void setDecorate(boolean decorate) {
        isDecorate = decorate;
    }

    public boolean isIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(boolean currentX) {
        isCurrent = currentX;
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

    private String replace;

    /**
     * Primitive epoch milliseconds; toCustomer sets the Customer's modifiedOn only when this is
     * above 0.
     */
    public long getModifiedOn() {
        return modifiedOn;
    }

    public void setModifiedOn(long modifiedOn) {
        this.modifiedOn = modifiedOn;
    }

    private long modifiedOn;

    public String getOwnerPhone() {
        return ownerPhone;
    }

    public void setOwnerPhone(String ownerPhone) {
        this.ownerPhone = ownerPhone;
    }

    /**
     * Copied to the Customer unconditionally, so a missing key gives 0.
     */
    public int getHistoryCount() {
        return historyCount;
    }

    public void setHistoryCount(int historyCount) {
        this.historyCount = historyCount;
    }

    private int historyCount;

    public boolean isIsInsureIn() {
        return isInsureIn;
    }

    public void setIsInsureIn(boolean insureIn) {
        isInsureIn = insureIn;
    }

    public boolean isIsDecorate() {
        return isDecorate;
    }

    public void setIsDecorate(boolean decorate) {
        isDecorate = decorate;
    }

    public String getOwnerName() {
        return ownerName;
    }

    public void setOwnerName(String ownerName) {
        this.ownerName = ownerName;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    private String remark;

    public String getCompareCar() {
        return compareCar;
    }

    public void setCompareCar(String compareCar) {
        this.compareCar = compareCar;
    }

    public DashBoardCustomerDTO getCampaign() {
        return campaign;
    }

    public void setCampaign(DashBoardCustomerDTO campaign) {
        this.campaign = campaign;
    }


    /**
     * The X suffix differs from the field name replaceCar, so these accessors serve the property
     * replaceCarX; Gson reads the field itself through its annotation.
     */
    public ReplaceCarBean getReplaceCarX() {
        return replaceCar;
    }

    public void setReplaceCarX(ReplaceCarBean replaceCar) {
        this.replaceCar = replaceCar;
    }

    private int priceDiscount;

    public int getPriceDiscount() {
        return priceDiscount;
    }

    public void setPriceDiscount(int priceDiscount) {
        this.priceDiscount = priceDiscount;
    }

    private int buyPrice;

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

    private String gift;

    public boolean isApplyLose() {
        return applyLose;
    }

    public void setApplyLose(boolean applyLose) {
        this.applyLose = applyLose;
    }

    private boolean applyLose;

    public long getScheduleDeliveryOn() {
        return scheduleDeliveryOn;
    }

    public void setScheduleDeliveryOn(long scheduleDeliveryOn) {
        this.scheduleDeliveryOn = scheduleDeliveryOn;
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

    private String quoteInfo;
    private long expireOn;

    public int getLoadPeriod() {
        return loadPeriod;
    }

    public void setLoadPeriod(int loadPeriod) {
        this.loadPeriod = loadPeriod;
    }

    public String getPromotion() {
        return promotion;
    }

    public void setPromotion(String promotion) {
        this.promotion = promotion;
    }

    private int loadPeriod;
    private String promotion;

    /**
     * Gson maps the JSON keys carType and buyOn onto carTypeX and buyOnX; a missing buyOn leaves
     * buyOnX at 0.
     */
    public static class ReplaceCarBean {
        @SerializedName("carType")
        private String carTypeX;
        @SerializedName("buyOn")
        private long buyOnX;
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
     * Builds a new Customer on every call. Absent values are skipped rather than overwriting
     * Customer defaults, and the result is flagged as synced and given App.getLoginUser() as its
     * user.
     */
    public Customer toCustomer() {
        Customer customer = new Customer();
        // The server's customerId becomes the Customer's remote id; the record's _id goes to the
        // sale event id instead.
        customer.setRemoteId(getCustomerId());
        // A later setSaleEventId call with the saleEventId field runs after this one, so this
        // value is replaced whenever that call stores something.
        customer.setSaleEventId(get_id());
        customer.setName(getName());
        customer.setPhone(getPhone());
        // The same consultant id is also used as the Customer's user id further down.
        customer.setConsultantId(getConsultant_id());
        customer.setConsultant(getConsultant());
        if (StringUtil.isNotEmpty(customer.getModelStat())) {
            customer.setModelStat(customer.getModelStat());
        }
        customer.setWillingLevel(getWillingLevel());
        customer.setStatus(getStatus());
        customer.setCompareCar(getCompareCar());
        customer.setReplace(getReplace());
        customer.setCreateReason(getCreateReason());
        // The null check is needed because new Date(long) unboxes the Long, and a null there would
        // throw NullPointerException.
        if (getCreatedOn() != null) {
            customer.setCreatedOn(new Date(getCreatedOn()));
        }
        if (getModifiedOn() > 0)
            customer.setModifiedOn(new Date(getModifiedOn()));
        // A length check guards index 0, so both a null array and an empty array leave loseReason
        // unset.
        if (getLoseReason() != null && getLoseReason().length > 0) {
            customer.setLoseReason(getLoseReason()[0]);
        }
        if (getLatestContactOn() != null) {
            customer.setLatestContactOn(new Date(getLatestContactOn()));
        }

        customer.setCarNo(getCarNo());
        customer.setHistoryCount(getHistoryCount());
        // The user id is the consultant id, not the id of the logged-in user that is set two lines
        // below.
        customer.setUserId(getConsultant_id());
        // Marked as already synced because the data came from the server, together with the
        // current login user.
        customer.setIsSync(true);
        customer.setUser(App.getLoginUser());
        if (getScheduleDate() > 0) {
            customer.setScheduleDate(new Date(getScheduleDate()));
        }
        if (getStatusOn() > 0) {
            customer.setStatusOn(new Date(getStatusOn()));
        }

        // buyOn is a primitive, so an absent value arrives as 0
        if (getBuyOn() != null && getBuyOn() > 0L) {
            customer.setBuyOn(new Date(getBuyOn()));
        }

        // The DTO's remark goes into the Customer's remarkB property.
        customer.setRemarkB(getRemark());
        customer.setPhase(getPhase());
        // Only the nested campaign's id is copied; a null campaign leaves the campaign id unset.
        if (getCampaign() != null) {
            customer.setCampaignId(getCampaign().getId());
        }
        if (getOrderOn() > 0) {
            customer.setOrderOn(new Date(getOrderOn()));
        }
        customer.setColor(getColor());
        // These int fields are widened to double, so a missing key still writes 0.0 rather than
        // leaving the Customer's own value.
        customer.setDeposit((double) getDeposit());
        customer.setPayMode(getPayMode());
        if (getScheduleDeliveryOn() > 0) {
            customer.setScheduleDeliveryOn(new Date(getScheduleDeliveryOn()));
        }
        // Price fields are widened the same way; a buyPrice of 198000 becomes 198000.0.
        customer.setBuyPriceD((double) getBuyPrice());
        customer.setPriceDiscountD((double) getPriceDiscount());
        customer.setVinNumber(getVinNumber());
        customer.setEngineNo(getEngineNo());
        customer.setGift(getGift());
        customer.setDecoration(getDecoration());
        customer.setOwnerName(getOwnerName());
        customer.setOwnerPhone(getOwnerPhone());
        // Runs after the _id assignment near the top, so the saleEventId field is applied last.
        customer.setSaleEventId(getSaleEventId());
        customer.setLoseSource(getLoseSource());
        customer.setQuoteInfo(getQuoteInfo());
        customer.setPromotion(getPromotion());
        customer.setBackupCarType(getBackupCarType());
        // Copied unconditionally, so a missing loadPeriod sets 0 on the Customer.
        customer.setLoadPeriod(getLoadPeriod());
        if (getExpireOn() > 0) {
            customer.setExpireOn(new Date(getExpireOn()));
        }

        customer.setIsLocalDeal(getIsLocalDeal());
        customer.setMarketingCampaignName(getMarketingCampaignName());
        customer.setOwnerType(getOwnerType());
        // join the non-empty lose reasons into one comma-separated string
        if (loseReasonArr != null && loseReasonArr.length > 0) {
            StringBuilder loseReasonArr_sb = new StringBuilder("");
            for (int i = 0; i < loseReasonArr.length; i++) {
                if (StringUtil.isNotEmpty(loseReasonArr[i])) {
                    loseReasonArr_sb.append(loseReasonArr[i]);
                    if (i != loseReasonArr.length - 1) {
                        loseReasonArr_sb.append(",");
                    }
                }
            }
            // Reached only for a non-null, non-empty array; if every entry is empty the Customer
            // gets "".
            customer.setLoseReasonArr(loseReasonArr_sb.toString());
        }

        // Must come after setName, because the sort number is derived from the Customer's name;
        // attention is not set in this method, so the new Customer's own value is used, with null
        // counted as false.
        customer.setWillOrderNum(StringUtil.changeNamToNumForWilling(customer.getAttention() == null ? false : customer.getAttention(), customer.getName()));

        // Same conversion as above, but with the flag fixed to false, so it depends only on the
        // name.
        customer.setNameNum(StringUtil.changeNamToNumForWilling(false, customer.getName()));

        if (getCreatedOn() != null) {
            // Formats the epoch-millisecond Long directly, giving a year-month-day string for the
            // created-on date.
            customer.setCreatedOnStr(Constants.SDF_YMD.format(getCreatedOn()));
        }
        // Runs after the join and sort steps, so a non-empty modelStat from the DTO replaces
        // whatever the Customer held.
        if (StringUtil.isNotEmpty(getModelStat())) {
            customer.setModelStat(getModelStat());
        }

        // Unlike the check above, this copies any non-null modelStat, including an empty string.
        if (getModelStat() != null) {
            customer.setModelStat(getModelStat());
        }

        // Each remaining model field is copied only when non-null, so a key missing from the JSON
        // keeps the Customer's constructor value.
        if (getSerial() != null) {
            customer.setSerial(getSerial());
        }

        if (getYearName() != null) {
            customer.setYearName(getYearName());
        }
        if (getBackupModelStat() != null) {
            customer.setBackupModelStat(getBackupModelStat());
        }
        if (getBuyModelStat() != null) {
            customer.setBuyModelStat(getBuyModelStat());
        }
        if (getOrderModelStat() != null) {
            customer.setOrderModelStat(getOrderModelStat());
        }
        if (getMergeSource() != null) {
            customer.setMergeSource(getMergeSource());
        }
        // Returns the freshly built Customer; this DTO keeps no reference to it, so later changes
        // to the DTO do not reach it.
        return customer;
    }
}
