/*
 * Holds one notice row as thirteen column values. Once its DAO attaches it, it also keeps a
 * session used to load the owning User lazily and to delete, update or refresh itself.
 * DashboardNoticeDao builds instances from cursor rows through the full constructor and calls
 * __setDaoSession when attaching, which fills daoSession and myDao. Until that happens, getUser,
 * delete, update and refresh throw DaoException. The userId column is the foreign key behind
 * getUser, and setUser keeps userId and the cached User in step.
 */
package cn.obrotec.sa.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "DASHBOARD_NOTICE".
 */
public class DashboardNotice {

    /**
     * Primary key. The DAO never derives it from the SQLite row id on insert, so it must be set
     * before the entity is saved.
     */
    private String id;
    private Integer total;
    private String content;
    private String msgType;
    /**
     * Boolean flags are stored as 0/1 integers, and a null value stays NULL in the column, so each
     * flag has three states.
     */
    private Boolean isRead;
    private Boolean isDelete;
    /**
     * Stored as epoch milliseconds and rebuilt with new Date(millis) when read.
     */
    private java.util.Date createdOn;
    private String timeDiff;
    private Boolean isSync;
    private Boolean isDefault;
    /**
     * Foreign key read by getUser; changing it makes the next getUser call load again.
     */
    private String userId;
    private String title;
    private String noticeFlag;


    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient DashboardNoticeDao myDao;

    /**
     * The cached User together with the userId it was loaded for. When user__resolvedKey differs
     * from userId, the cache is stale.
     */
    private User user;
    private String user__resolvedKey;

    public DashboardNotice() {
    }

    /**
     * The DAO's readEntity calls this with the arguments in column order, 0 (id) through 12
     * (noticeFlag).
     */
    public DashboardNotice(String id, Integer total, String content, String msgType, Boolean isRead, Boolean isDelete, java.util.Date createdOn, String timeDiff, Boolean isSync, Boolean isDefault, String userId, String title, String noticeFlag) {
        this.id = id;
        this.total = total;
        this.content = content;
        this.msgType = msgType;
        this.isRead = isRead;
        this.isDelete = isDelete;
        this.createdOn = createdOn;
        this.timeDiff = timeDiff;
        this.isSync = isSync;
        this.isDefault = isDefault;
        this.userId = userId;
        this.title = title;
        this.noticeFlag = noticeFlag;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity, because myDao becomes null as well and the active
        // operations start throwing again.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getDashboardNoticeDao() : null;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getTotal() {
        return total;
    }

    public void setTotal(Integer total) {
        this.total = total;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public Boolean getIsRead() {
        return isRead;
    }

    public void setIsRead(Boolean isRead) {
        this.isRead = isRead;
    }

    public Boolean getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(Boolean isDelete) {
        this.isDelete = isDelete;
    }

    public java.util.Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(java.util.Date createdOn) {
        this.createdOn = createdOn;
    }

    public String getTimeDiff() {
        return timeDiff;
    }

    public void setTimeDiff(String timeDiff) {
        this.timeDiff = timeDiff;
    }

    public Boolean getIsSync() {
        return isSync;
    }

    public void setIsSync(Boolean isSync) {
        this.isSync = isSync;
    }

    public Boolean getIsDefault() {
        return isDefault;
    }

    public void setIsDefault(Boolean isDefault) {
        this.isDefault = isDefault;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNoticeFlag() {
        return noticeFlag;
    }

    public void setNoticeFlag(String noticeFlag) {
        this.noticeFlag = noticeFlag;
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        // Reads userId once, so the comparison, the load and the stored key all use the same
        // value.
        String __key = this.userId;
        // Loads only when nothing is cached or userId has changed, e.g. cached for "u1" while
        // userId is now "u2" means "u2" is loaded. With a null userId the resolved key is stored
        // as null, so every call comes through here again.
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            // The load runs outside the lock. Only the two assignments are synchronized, so the
            // cached User and its key are always written as a pair.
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
            // Marks the given User as already resolved, so getUser returns it without a database
            // load. Passing null clears both userId and the cache.
            userId = user == null ? null : user.getId();
            user__resolvedKey = userId;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // All three active operations need the DAO that __setDaoSession supplies and fail fast on
        // a detached entity.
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
