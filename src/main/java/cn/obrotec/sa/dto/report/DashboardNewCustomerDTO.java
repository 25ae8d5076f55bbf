/*
 * Holds a new-customer record as listed on the dashboard and converts it into the local Customer
 * entity. toCustomer copies the scalar fields straight across. It turns the carType and buyType
 * arrays into JSON array strings and attaches both the consultant id and the logged-in user. The
 * conversion reads only this object's fields plus App.getLoginUser(), and it returns a new
 * Customer each time it is called.
 */
package cn.obrotec.sa.dto.report;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.util.XLog;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.Date;

public class DashboardNewCustomerDTO {
    private String id;
    private String name;
    private String phone;
    /**
     * Snake-case name with the matching accessors getConsultant_id/setConsultant_id. In toCustomer
     * it fills both consultantId and userId.
     */
    private String consultant_id;
    private String willingLevel;
    private String [] carType;
    private String [] buyType;
    private Date createdOn;
    private Date latestContactOn;
    private String createReason;
    private String phase;
    private String status;
    private String saleEventId;
    private Boolean isCurrent;

    public Boolean getIsCurrent() {
        return isCurrent;
    }

    public void setIsCurrent(Boolean isCurrent) {
        this.isCurrent = isCurrent;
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
     * Builds a new Customer that is not yet saved anywhere. If either array conversion fails, the
     * exception is logged and conversion goes on, so the result may lack carType or buyType while
     * every other field is still set.
     */
    public Customer toCustomer() {
        Customer customer = new Customer();
        // The DTO's id becomes the Customer's remote id, not a local key.
        customer.setRemoteId(getId());
        customer.setName(getName());
        customer.setPhone(getPhone());
        customer.setConsultantId(getConsultant_id());
        customer.setWillingLevel(getWillingLevel());
        try{
            // A null or empty array skips the block, so setCarType is never called and the
            // Customer keeps whatever value its constructor gives.
            if (getCarType() != null && getCarType().length > 0) {
                JsonArray ary = new JsonArray();
                for(String carType : getCarType()) {
                    // Null entries become empty strings so the JSON array keeps its length and
                    // positions. For example, {"SUV", null} is stored as the text ["SUV",""].
                    ary.add(carType != null ? new JsonPrimitive(carType) : new JsonPrimitive(""));
                }
                customer.setCarType(ary.toString());
            }
        }catch (Exception e){
            XLog.d("HAILANG Customer toCustomer 异常="+e.toString());
        }
        try{
            // Follows the same rules as carType: null or empty arrays leave the field unset, and
            // null entries become "".
            if (getBuyType() != null && getBuyType().length > 0) {
                JsonArray ary = new JsonArray();
                for(String buyType : getBuyType()) {
                    ary.add(buyType != null ? new JsonPrimitive(buyType) : new JsonPrimitive(""));
                }
                customer.setBuyType(ary.toString());
            }
        }catch (Exception e){
            XLog.d("HAILANG Customer toCustomer 异常="+e.toString());
        }
        customer.setCreatedOn(getCreatedOn());
        customer.setLatestContactOn(getLatestContactOn());
        customer.setCreateReason(getCreateReason());
        customer.setPhase(getPhase());
        customer.setStatus(getStatus());
        customer.setSaleEventId(getSaleEventId());
        customer.setIsCurrent(getIsCurrent());
        // userId is the consultant id, not the logged-in user's id, while user is the logged-in
        // user object. The two can refer to different people.
        customer.setUserId(getConsultant_id());
        customer.setUser(App.getLoginUser());
        return customer;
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

    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public Date getLatestContactOn() {
        return latestContactOn;
    }

    public void setLatestContactOn(Date latestContactOn) {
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
}
