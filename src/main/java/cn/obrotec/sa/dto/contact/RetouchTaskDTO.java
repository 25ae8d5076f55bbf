/*
 * Holds a follow-up task in DTO form and turns it into one of two local entities. toRetouchTask
 * builds a RetouchTask, optionally stamped with a transfer date string. toFutureTask builds a
 * FutureTask. Both conversions copy the shared task fields and attach the customer converted from
 * its DTO. Both also attach the current login user from App and turn a null reassign flag into
 * false. The remaining members are accessors that the conversions read.
 */
package cn.obrotec.sa.dto.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.FutureTask;
import cn.obrotec.sa.dao.RetouchTask;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.util.StringUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;

import java.util.Date;

public class RetouchTaskDTO {
    private String id;
    /**
     * Required by both conversions, which dereference it before any null check.
     */
    private CustomerDTO customer;
    private Date scheduleDate;
    private Integer historyCount;
    private String reason;
    private String status;
    private String source;
    private String rejectReason;
    private Boolean isReassign;
    private Integer taskIndex;
    /**
     * Read only by toFutureTask, which stores a non-empty array as JSON array text.
     */
    private String[] taskConfig;
    private Integer phoneCount;
    private Integer arriveCount;
    private Date latestContactOn;
    /**
     * Primitive, so a value that is never set reaches the RetouchTask as 0.
     */
    private int times;
    private Date statusOn;
    private String modelStat;

    public Date getLatestContactOn() {
        return latestContactOn;
    }

    public void setLatestContactOn(Date latestContactOn) {
        this.latestContactOn = latestContactOn;
    }

    /**
     * Sets the user to App's login user. When the customer's consultant id is non-empty, it also
     * sets the user id from that id; otherwise setUserId is not called here. The customer's status
     * and willing level are copied onto the task as well.
     */
    public RetouchTask toRetouchTask() {
        RetouchTask retouchTask = new RetouchTask();
        // Dereferences customer directly, so a null customer throws a NullPointerException at this
        // line.
        retouchTask.setCustomer(getCustomer().toCustomer());
        retouchTask.setRemoteCustomerId(getCustomer().getId());
        retouchTask.setHistoryCount(getHistoryCount());
        retouchTask.setId(getId());
        retouchTask.setReason(getReason());
        retouchTask.setScheduleDate(getScheduleDate());
        retouchTask.setSource(getSource());
        retouchTask.setStatus(getStatus());
        retouchTask.setRejectReason(getRejectReason());
        retouchTask.setUser(App.getLoginUser());
        if (getCustomer() != null && StringUtil.isNotEmpty(getCustomer().getConsultant_id())) {
            retouchTask.setUserId(getCustomer().getConsultant_id());
        }
        retouchTask.setTaskIndex(getTaskIndex());
        retouchTask.setPhoneCount(getPhoneCount());
        retouchTask.setArriveCount(getArriveCount());
        retouchTask.setLatestContactOn(getLatestContactOn());
        // A missing reassign flag becomes false rather than null.
        retouchTask.setIsReassign(getIsReassign() == null ? false : getIsReassign());
        retouchTask.setTimes(getTimes());
        retouchTask.setStatusOn(getStatusOn());
        retouchTask.setDays(getDays());
        retouchTask.setCustomerStatus(getCustomer().getStatus());
        retouchTask.setCustomerWillingLevel(getCustomer().getWillingLevel());
        retouchTask.setModelStat(getModelStat());
        return retouchTask;
    }

    /**
     * Same conversion as the no-argument toRetouchTask, plus the transfer date string stored as
     * given.
     */
    public RetouchTask toRetouchTask(String transferDateStr) {
        RetouchTask retouchTask = this.toRetouchTask();
        retouchTask.setTransferDateStr(transferDateStr);
        return retouchTask;
    }

    /**
     * Copies fewer fields than toRetouchTask. It leaves out times, statusOn, days, modelStat, and
     * the customer's status and willing level, and it never sets a user id from the consultant. It
     * encodes taskConfig, which toRetouchTask does not read.
     */
    public FutureTask toFutureTask() {
        FutureTask futureTask = new FutureTask();
        futureTask.setCustomer(getCustomer().toCustomer());
        futureTask.setRemoteCustomerId(getCustomer().getId());
        futureTask.setHistoryCount(getHistoryCount());
        futureTask.setId(getId());
        futureTask.setReason(getReason());
        futureTask.setScheduleDate(getScheduleDate());
        futureTask.setSource(getSource());
        futureTask.setStatus(getStatus());
        futureTask.setRejectReason(getRejectReason());
        futureTask.setUser(App.getLoginUser());

        // A non-empty config such as a, b is stored as the text ["a","b"]; a null or empty array
        // leaves it unset.
        if (getTaskConfig() != null && getTaskConfig().length > 0) {
            JsonArray task_configs = new JsonArray();

            for (String taskConfig : getTaskConfig()) {
                JsonPrimitive tag = new JsonPrimitive(taskConfig);
                task_configs.add(tag);
            }

            futureTask.setTaskConfig(task_configs.toString());
        }

        futureTask.setTaskIndex(getTaskIndex());
        futureTask.setPhoneCount(getPhoneCount());
        futureTask.setArriveCount(getArriveCount());
        futureTask.setLatestContactOn(getLatestContactOn());
        futureTask.setIsReassign(getIsReassign() == null ? false : getIsReassign());

        return futureTask;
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

    public Boolean getIsReassign() {
        return isReassign;
    }

    public void setIsReassign(Boolean isReassign) {
        this.isReassign = isReassign;
    }

    public int getTimes() {
        return times;
    }

    public void setTimes(int times) {
        this.times = times;
    }

    public Date getStatusOn() {
        return statusOn;
    }

    public void setStatusOn(Date statusOn) {
        this.statusOn = statusOn;
    }

    /**
     * Second accessor pair over the same isReassign field as getIsReassign and setIsReassign; both
     * names read and write one value.
     */
    public Boolean getReassign() {
        return isReassign;
    }

    public void setReassign(Boolean reassign) {
        isReassign = reassign;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }

    /**
     * Declared after its accessors; toRetouchTask copies it to the task's days.
     */
    private String days;

    public String getModelStat() {
        return modelStat;
    }

    public void setModelStat(String modelStat) {
        this.modelStat = modelStat;
    }
}
