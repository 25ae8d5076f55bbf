/*
 * Holds a task record tied to a customer, with counters, a schedule date and status, and converts
 * it into a FinishTask entity through toFinishTask. The nested CustomerDTO is converted alongside
 * it, and the owning user is taken from the application's login state rather than the payload. The
 * task configuration steps are encoded as JSON text. Accessors are plain and perform no checks.
 */
package cn.obrotec.sa.dto.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.FinishTask;
import cn.obrotec.sa.dto.lead.CustomerDTO;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.Date;

public class FinishTaskDTO {
    private String id;
    private CustomerDTO customer;
    private Integer historyCount;
    private Date scheduleDate;
    private String reason;
    private String status;
    private String source;
    private String rejectReason;
    private Boolean isReassign; //判断是否是重新分配的task
    /**
     * Each entry is one step of the task configuration; toFinishTask stores the whole array as
     * JSON text.
     */
    private String []taskConfig;
    private Integer taskIndex;
    private Integer phoneCount;
    private Integer arriveCount;//到店次数
    private Date statusOn;  //状态改变时间

    public Date getStatusOn() {
        return statusOn;
    }

    public void setStatusOn(Date statusOn) {
        this.statusOn = statusOn;
    }

    public Integer getPhoneCount() {
        return phoneCount;
    }

    public void setPhoneCount(Integer phoneCount) {
        this.phoneCount = phoneCount;
    }

    public Integer getArriveCount() {
        return arriveCount;
    }

    public void setArriveCount(Integer arriveCount) {
        this.arriveCount = arriveCount;
    }

    public String[] getTaskConfig() {
        return taskConfig;
    }

    public void setTaskConfig(String[] taskConfig) {
        this.taskConfig = taskConfig;
    }

    public Integer getTaskIndex() {
        return taskIndex;
    }

    public void setTaskIndex(Integer taskIndex) {
        this.taskIndex = taskIndex;
    }
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getHistoryCount() {
        return historyCount;
    }

    public void setHistoryCount(Integer historyCount) {
        this.historyCount = historyCount;
    }

    public CustomerDTO getCustomer() {
        return customer;
    }

    public void setCustomer(CustomerDTO customer) {
        this.customer = customer;
    }

    public Date getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(Date scheduleDate) {
        this.scheduleDate = scheduleDate;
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

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    /**
     * Returns the boxed flag as is, so callers get null when it was never set.
     */
    public Boolean getIsReassign() {
        return this.isReassign;
    }

    public void setIsReassign(Boolean reassign) {
        isReassign = reassign;
    }

    /**
     * Requires customer to be non-null, because it is dereferenced twice right away; a missing
     * customer throws NullPointerException before any field is copied.
     */
    public FinishTask toFinishTask(){
        FinishTask finishTask = new FinishTask();
        // The customer is stored both as the converted entity and, separately, by its id as the
        // remote customer id.
        finishTask.setCustomer(getCustomer().toCustomer());
        finishTask.setRemoteCustomerId(getCustomer().getId());
        finishTask.setHistoryCount(getHistoryCount());
        finishTask.setId(getId());
        finishTask.setReason(getReason());
        finishTask.setScheduleDate(getScheduleDate());
        finishTask.setSource(getSource());
        finishTask.setStatus(getStatus());
        finishTask.setRejectReason(getRejectReason());
        // The user is always App.getLoginUser(), never a value from the DTO.
        finishTask.setUser(App.getLoginUser());
        // Steps are encoded with Gson as a JSON array string, e.g. {"call","visit"} gives
        // ["call","visit"]; with a null or empty array taskConfig is left unset.
        if(getTaskConfig()!=null && getTaskConfig().length>0){
            JsonArray array = new JsonArray();
            for(String step: getTaskConfig()){
                JsonPrimitive jsonObject = new JsonPrimitive(step);
                array.add(jsonObject);
            }
            finishTask.setTaskConfig(array.toString());
        }
        // Counters and dates are boxed types copied as they are, so missing values stay null on
        // the entity.
        finishTask.setTaskIndex(getTaskIndex());
        finishTask.setPhoneCount(getPhoneCount());
        finishTask.setArriveCount(getArriveCount());
        finishTask.setStatusOn(getStatusOn());
        finishTask.setIsReassign(getIsReassign());
        return finishTask;
    }
}
