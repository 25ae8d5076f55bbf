/*
 * greenDAO mapping for ArriveTask over table ARRIVE_TASK with a string key. Besides creating and
 * dropping the schema, it converts both ways: bindValues writes the entity's seven fields as
 * statement parameters 1 to 7, readEntity reads them from seven cursor columns starting at offset,
 * and attachEntity hands the session to each managed entity so its customer link and active-entity
 * methods work. Dates travel as epoch milliseconds in INTEGER columns.
 */
package cn.obrotec.sa.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ARRIVE_TASK".
 */
@NBSInstrumented
public class ArriveTaskDao extends AbstractDao<ArriveTask, String> {

    public static final String TABLENAME = "ARRIVE_TASK";

    /**
     * Properties of entity ArriveTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag set: this string is the key, matching bind index 1
         * and cursor offset+0.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        /**
         * Declared as Date but stored as INTEGER milliseconds; see bindValues and readEntity.
         */
        public final static Property ScheduleDate = new Property(1, java.util.Date.class, "scheduleDate", false, "SCHEDULE_DATE");
        public final static Property Reason = new Property(2, String.class, "reason", false, "REASON");
        public final static Property Status = new Property(3, String.class, "status", false, "STATUS");
        /**
         * Numeric customer key that ArriveTask.getCustomer loads from; the text column at ordinal
         * 5 is stored independently of it.
         */
        public final static Property CustomerId = new Property(4, Long.class, "customerId", false, "CUSTOMER_ID");
        public final static Property RemoteCustomerId = new Property(5, String.class, "remoteCustomerId", false, "REMOTE_CUSTOMER_ID");
        public final static Property UserId = new Property(6, String.class, "userId", false, "USER_ID");
    }

    /**
     * Held only to pass on in attachEntity; it stays null when the one-argument constructor is
     * used.
     */
    private DaoSession daoSession;

    /**
     * With this constructor, attached entities receive a null session, so their getCustomer,
     * delete, update and refresh throw DaoException.
     */
    public ArriveTaskDao(DaoConfig config) {
        super(config);
    }

    public ArriveTaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS is added only when ifNotExists is true; otherwise creating over an
        // existing table fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        String sql = "CREATE TABLE " + constraint + "'ARRIVE_TASK' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'SCHEDULE_DATE' INTEGER," + // 1: scheduleDate
                "'REASON' TEXT," + // 2: reason
                "'STATUS' TEXT," + // 3: status
                "'CUSTOMER_ID' INTEGER," + // 4: customerId
                "'REMOTE_CUSTOMER_ID' TEXT," + // 5: remoteCustomerId
                "'USER_ID' TEXT);"; // 6: userId
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Dropping deletes every stored arrival task along with the table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ARRIVE_TASK'";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ArriveTask entity) {
        // Clears bindings left by the previous entity, since each null field below leaves its
        // parameter unbound and therefore NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        java.util.Date scheduleDate = entity.getScheduleDate();
        if (scheduleDate != null) {
            // Example: a schedule date whose getTime() is 1500 is stored as 1500 and read back as
            // new Date(1500); time zone plays no part in storage.
            stmt.bindLong(2, scheduleDate.getTime());
        }
 
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(3, reason);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(4, status);
        }
 
        Long customerId = entity.getCustomerId();
        if (customerId != null) {
            // The Long is unboxed here; the null check just above is what keeps this from throwing
            // NullPointerException.
            stmt.bindLong(5, customerId);
        }
 
        String remoteCustomerId = entity.getRemoteCustomerId();
        if (remoteCustomerId != null) {
            stmt.bindString(6, remoteCustomerId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(7, userId);
        }
    }

    /**
     * Called when the DAO takes an entity into its context; without the session hand-off the
     * entity could not resolve its customer.
     */
    @Override
    protected void attachEntity(ArriveTask entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Column offset+0 is the id; NULL becomes a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ArriveTask readEntity(Cursor cursor, int offset) {
        // Builds the entity from seven consecutive columns starting at offset; each SQL NULL maps
        // to null, including the Date and Long fields.
        ArriveTask entity = new ArriveTask( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // scheduleDate
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // reason
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // status
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // customerId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // remoteCustomerId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // userId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ArriveTask entity, int offset) {
        // Overwrites every field of the given entity, so NULL columns reset fields to null; a
        // changed customerId is noticed by getCustomer through its cached key.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setScheduleDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setReason(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStatus(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCustomerId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setRemoteCustomerId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ArriveTask entity, long rowId) {
        // The id was supplied by the caller, so the SQLite rowId from the insert is not used.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(ArriveTask entity) {
        // Null-safe: a null entity has a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Allows update() on existing rows.
        return true;
    }

}
