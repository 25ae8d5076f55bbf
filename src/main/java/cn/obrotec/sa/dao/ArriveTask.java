/*
 * Arrival-task record holding a schedule date, reason, status and owner IDs, with a lazily loaded
 * link to a local Customer through customerId. greenDAO hands it a DaoSession through
 * __setDaoSession; only attached instances can resolve the customer or call delete, update and
 * refresh. It is Serializable, but the session and DAO fields are transient, so a deserialized
 * copy starts detached.
 */
package cn.obrotec.sa.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "ARRIVE_TASK".
 */
public class ArriveTask implements java.io.Serializable {

    /**
     * String primary key of ARRIVE_TASK; it is not generated on insert, because ArriveTaskDao
     * takes the key straight from this field.
     */
    private String id;
    private java.util.Date scheduleDate;
    private String reason;
    private String status;
    /**
     * Local Customer key used by getCustomer; remoteCustomerId is a separate string, and nothing
     * here keeps the two consistent.
     */
    private Long customerId;
    private String remoteCustomerId;
    private String userId;


    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ArriveTaskDao myDao;

    /**
     * Cached result of the last customer lookup, valid only while customer__resolvedKey equals
     * customerId.
     */
    private Customer customer;
    /**
     * Key for which customer was loaded or set; null means no lookup is cached yet.
     */
    private Long customer__resolvedKey;

    public ArriveTask() {
    }

    public ArriveTask(String id, java.util.Date scheduleDate, String reason, String status, Long customerId, String remoteCustomerId, String userId) {
        this.id = id;
        this.scheduleDate = scheduleDate;
        this.reason = reason;
        this.status = status;
        this.customerId = customerId;
        this.remoteCustomerId = remoteCustomerId;
        this.userId = userId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity: both daoSession and myDao become null.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getArriveTaskDao() : null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    /** To-one relationship, resolved on first access. */
    public Customer getCustomer() {
        // Read once so the comparison, the load and the cache all use the same key.
        Long __key = this.customerId;
        // Example: with customerId 5 and no cache, customer 5 is loaded and key 5 cached; a second
        // call returns it directly; after setCustomerId(7) the keys differ and customer 7 is
        // loaded. While customerId is null the cached key stays null, so every call goes to the
        // DAO again.
        if (customer__resolvedKey == null || !customer__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CustomerDao targetDao = daoSession.getCustomerDao();
            Customer customerNew = targetDao.load(__key);
            // The object and its key are assigned together under the lock, so other synchronized
            // code sees them as a pair.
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
            // Keeps customerId and the cache in step, so the next getCustomer returns this object
            // without a load; passing null clears both.
            customerId = customer == null ? null : customer.getId();
            customer__resolvedKey = customerId;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Throws if the entity was never attached or was deserialized, since myDao is only set by
        // __setDaoSession.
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
