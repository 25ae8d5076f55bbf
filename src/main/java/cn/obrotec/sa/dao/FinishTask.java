/*
 * Holds one task row as sixteen column values plus two lazily resolved to-one relations: a
 * Customer keyed by the Long customerId and a User keyed by the String userId. __setDaoSession
 * supplies the session and, through getFinishTaskDao, the DAO. Until then getCustomer, getUser,
 * delete, update and refresh throw DaoException. Each relation caches the loaded object with the
 * key it was loaded for, and each relation setter rewrites the matching foreign-key field, so the
 * cache and the key stay consistent.
 */
package cn.obrotec.sa.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "FINISH_TASK".
 */
public class FinishTask {

    /**
     * Primary key, a String like the key of the related User.
     */
    private String id;
    private Integer historyCount;
    private java.util.Date scheduleDate;
    private String reason;
    private String status;
    private String source;
    /**
     * Foreign key read by getCustomer. remoteCustomerId below is a separate plain value that
     * neither relation reads.
     */
    private Long customerId;
    private String remoteCustomerId;
    private String userId;
    private String rejectReason;
    private String taskConfig;
    private Integer taskIndex;
    private Integer phoneCount;
    private Integer arriveCount;
    private java.util.Date statusOn;
    private Boolean isReassign;


    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FinishTaskDao myDao;

    /**
     * Cached Customer and the customerId it was loaded for. A mismatch with customerId triggers a
     * reload in getCustomer.
     */
    private Customer customer;
    private Long customer__resolvedKey;

    /**
     * Cached User and the userId it was loaded for, handled the same way as the customer cache.
     */
    private User user;
    private String user__resolvedKey;

    public FinishTask() {
    }

    /**
     * Full constructor taking every column value in field order. It sets no relation cache, so the
     * first relation access loads from the database.
     */
    public FinishTask(String id, Integer historyCount, java.util.Date scheduleDate, String reason, String status, String source, Long customerId, String remoteCustomerId, String userId, String rejectReason, String taskConfig, Integer taskIndex, Integer phoneCount, Integer arriveCount, java.util.Date statusOn, Boolean isReassign) {
        this.id = id;
        this.historyCount = historyCount;
        this.scheduleDate = scheduleDate;
        this.reason = reason;
        this.status = status;
        this.source = source;
        this.customerId = customerId;
        this.remoteCustomerId = remoteCustomerId;
        this.userId = userId;
        this.rejectReason = rejectReason;
        this.taskConfig = taskConfig;
        this.taskIndex = taskIndex;
        this.phoneCount = phoneCount;
        this.arriveCount = arriveCount;
        this.statusOn = statusOn;
        this.isReassign = isReassign;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity, because myDao becomes null and the active operations
        // throw.
        myDao = daoSession != null ? daoSession.getFinishTaskDao() : null;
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

    public java.util.Date getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(java.util.Date scheduleDate) {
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

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    public String getRemoteCustomerId() {
        return remoteCustomerId;
    }

    public void setRemoteCustomerId(String remoteCustomerId) {
        this.remoteCustomerId = remoteCustomerId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRejectReason() {
        return rejectReason;
    }

    public void setRejectReason(String rejectReason) {
        this.rejectReason = rejectReason;
    }

    public String getTaskConfig() {
        return taskConfig;
    }

    public void setTaskConfig(String taskConfig) {
        this.taskConfig = taskConfig;
    }

    public Integer getTaskIndex() {
        return taskIndex;
    }

    public void setTaskIndex(Integer taskIndex) {
        this.taskIndex = taskIndex;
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

    public java.util.Date getStatusOn() {
        return statusOn;
    }

    public void setStatusOn(java.util.Date statusOn) {
        this.statusOn = statusOn;
    }

    public Boolean getIsReassign() {
        return isReassign;
    }

    public void setIsReassign(Boolean isReassign) {
        this.isReassign = isReassign;
    }

    /** To-one relationship, resolved on first access. */
    public Customer getCustomer() {
        // Reads customerId once, so the check, the load and the stored key agree.
        Long __key = this.customerId;
        // Keys are compared with equals, not ==, so two distinct boxed Longs both holding 42 count
        // as the same key and skip the reload.
        if (customer__resolvedKey == null || !customer__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CustomerDao targetDao = daoSession.getCustomerDao();
            // The load runs outside the lock, and only the paired assignment of object and key is
            // synchronized.
            Customer customerNew = targetDao.load(__key);
            synchronized (this) {
                customer = customerNew;
                customer__resolvedKey = __key;
            }
        }
        return customer;
    }

    public void setCustomer(Customer customer) {
        synchronized (this) {
            this.customer = customer;
            // Derives customerId from the given Customer and marks it resolved, e.g. a Customer
            // with id 7 sets customerId and customer__resolvedKey to 7, so getCustomer returns it
            // without a query. Passing null clears both.
            customerId = customer == null ? null : customer.getId();
            customer__resolvedKey = customerId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        String __key = this.userId;
        // Reloads when nothing is cached or userId has changed. A null userId stores a null
        // resolved key, so every call takes this branch again.
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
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

    public void setUser(User user) {
        synchronized (this) {
            this.user = user;
            // Keeps userId and the cached User in step, so a later getUser does not reload.
            userId = user == null ? null : user.getId();
            user__resolvedKey = userId;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // delete, update and refresh all go through myDao and need the entity to be attached
        // first.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
