/*
 * Holds one SERIAL_MODEL row whose id field points at a Serial, and resolves that link lazily
 * through a DaoSession. __setDaoSession must run before getSerial, delete, update or refresh, each
 * of which otherwise throws DaoException. getSerial caches the loaded Serial together with the key
 * it was loaded for, and reloads only when id has changed. setSerial updates the object, id and
 * cached key together.
 */
package cn.obrotec.sa.dao;

import de.greenrobot.dao.DaoException;

/**
 * Entity mapped to table "SERIAL_MODEL".
 */
public class SerialModel {

    private String serialModelId;
    private String model;
    private String modelSort;
    private String color;
    /**
     * Key of the related Serial that getSerial loads.
     */
    private String id;
    private String serialName;


    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SerialModelDao myDao;

    private Serial serial;
    /**
     * The id value the cached serial was loaded for; null means nothing has been resolved yet.
     */
    private String serial__resolvedKey;

    public SerialModel() {
    }

    public SerialModel(String serialModelId, String model, String modelSort, String color, String id, String serialName) {
        this.serialModelId = serialModelId;
        this.model = model;
        this.modelSort = modelSort;
        this.color = color;
        this.id = id;
        this.serialName = serialName;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null also clears myDao, so the active operations then throw.
        myDao = daoSession != null ? daoSession.getSerialModelDao() : null;
    }

    public String getSerialModelId() {
        return serialModelId;
    }

    public void setSerialModelId(String serialModelId) {
        this.serialModelId = serialModelId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModelSort() {
        return modelSort;
    }

    public void setModelSort(String modelSort) {
        this.modelSort = modelSort;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSerialName() {
        return serialName;
    }

    public void setSerialName(String serialName) {
        this.serialName = serialName;
    }

    /** To-one relationship, resolved on first access. */
    public Serial getSerial() {
        String __key = this.id;
        // Example: after a load for id "A", setId("B") makes the keys differ, so the next call
        // loads the Serial for "B".
        if (serial__resolvedKey == null || !serial__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SerialDao targetDao = daoSession.getSerialDao();
            // The load runs outside the lock. Only the pair of assignments is synchronized, so
            // serial and its resolved key always change together.
            Serial serialNew = targetDao.load(__key);
            synchronized (this) {
                serial = serialNew;
                serial__resolvedKey = __key;
            }
        }
        return serial;
    }

    public void setSerial(Serial serial) {
        synchronized (this) {
            this.serial = serial;
            // Taking the id from the given Serial keeps id and the cache in step, so getSerial
            // will not reload. Passing null clears id as well.
            id = serial == null ? null : serial.getId();
            serial__resolvedKey = id;
        }
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Requires an earlier __setDaoSession call with a non-null session.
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
