/*
 * Maps FutureTask objects to rows of the FUTURE_TASK SQLite table and back, as a greenDAO
 * AbstractDao keyed by the string ID column. The Properties ordinals, the createTable column
 * order, the 1-based bind indexes in bindValues and the cursor offsets in both readEntity methods
 * describe the same sixteen columns and must change together. Dates are stored as epoch
 * milliseconds and the Boolean as 0 or 1, with SQL NULL for null fields both ways. When built with
 * a DaoSession, attachEntity passes it to each FutureTask, which is what lets that entity resolve
 * its customer and user and call delete, update and refresh.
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
 * DAO for table "FUTURE_TASK".
 */
@NBSInstrumented
public class FutureTaskDao extends AbstractDao<FutureTask, String> {

    /**
     * Table name for this DAO; it must match the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "FUTURE_TASK";

    /**
     * Properties of entity FutureTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * only Id is the key, and each ordinal is both the column's position in the CREATE TABLE
         * statement and its cursor offset.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property HistoryCount = new Property(1, Integer.class, "historyCount", false, "HISTORY_COUNT");
        public final static Property ScheduleDate = new Property(2, java.util.Date.class, "scheduleDate", false, "SCHEDULE_DATE");
        public final static Property Reason = new Property(3, String.class, "reason", false, "REASON");
        public final static Property Status = new Property(4, String.class, "status", false, "STATUS");
        public final static Property Source = new Property(5, String.class, "source", false, "SOURCE");
        public final static Property CustomerId = new Property(6, Long.class, "customerId", false, "CUSTOMER_ID");
        public final static Property RemoteCustomerId = new Property(7, String.class, "remoteCustomerId", false, "REMOTE_CUSTOMER_ID");
        public final static Property UserId = new Property(8, String.class, "userId", false, "USER_ID");
        public final static Property RejectReason = new Property(9, String.class, "rejectReason", false, "REJECT_REASON");
        public final static Property TaskConfig = new Property(10, String.class, "taskConfig", false, "TASK_CONFIG");
        public final static Property TaskIndex = new Property(11, Integer.class, "taskIndex", false, "TASK_INDEX");
        public final static Property PhoneCount = new Property(12, Integer.class, "phoneCount", false, "PHONE_COUNT");
        public final static Property ArriveCount = new Property(13, Integer.class, "arriveCount", false, "ARRIVE_COUNT");
        /**
         * Position 14 is LATEST_CONTACT_ON here, where FinishTaskDao keeps STATUS_ON at the same
         * ordinal; like the other Date column it is stored as INTEGER milliseconds.
         */
        public final static Property LatestContactOn = new Property(14, java.util.Date.class, "latestContactOn", false, "LATEST_CONTACT_ON");
        /**
         * Stored as INTEGER 0 or 1; readEntity treats any nonzero value as true.
         */
        public final static Property IsReassign = new Property(15, Boolean.class, "isReassign", false, "IS_REASSIGN");
    }

    /**
     * Null when the one-argument constructor is used, and then every attached FutureTask ends up
     * detached, with a null myDao.
     */
    private DaoSession daoSession;

    public FutureTaskDao(DaoConfig config) {
        super(config);
    }

    public FutureTaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads "CREATE TABLE IF NOT EXISTS 'FUTURE_TASK'
        // (...)", so it does nothing when the table already exists instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TEXT holds strings; INTEGER holds Integer, Long, Date milliseconds and the Boolean flag.
        // Only ID is NOT NULL, and as PRIMARY KEY it keeps IDs unique.
        String sql = "CREATE TABLE " + constraint + "'FUTURE_TASK' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'HISTORY_COUNT' INTEGER," + // 1: historyCount
                "'SCHEDULE_DATE' INTEGER," + // 2: scheduleDate
                "'REASON' TEXT," + // 3: reason
                "'STATUS' TEXT," + // 4: status
                "'SOURCE' TEXT," + // 5: source
                "'CUSTOMER_ID' INTEGER," + // 6: customerId
                "'REMOTE_CUSTOMER_ID' TEXT," + // 7: remoteCustomerId
                "'USER_ID' TEXT," + // 8: userId
                "'REJECT_REASON' TEXT," + // 9: rejectReason
                "'TASK_CONFIG' TEXT," + // 10: taskConfig
                "'TASK_INDEX' INTEGER," + // 11: taskIndex
                "'PHONE_COUNT' INTEGER," + // 12: phoneCount
                "'ARRIVE_COUNT' INTEGER," + // 13: arriveCount
                "'LATEST_CONTACT_ON' INTEGER," + // 14: latestContactOn
                "'IS_REASSIGN' INTEGER);"; // 15: isReassign
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table is an SQLite error; with true the
        // statement does nothing in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FUTURE_TASK'";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, FutureTask entity) {
        // Clearing first makes each column skipped below for a null field go in as SQL NULL rather
        // than a value left from an earlier entity on a reused statement.
        stmt.clearBindings();
 
        // Bind index is the Property ordinal plus one because bind parameters count from 1; a null
        // id leaves index 1 NULL, which the NOT NULL primary key rejects.
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Integer historyCount = entity.getHistoryCount();
        if (historyCount != null) {
            // The Integer unboxes and widens to long for bindLong.
            stmt.bindLong(2, historyCount);
        }
 
        java.util.Date scheduleDate = entity.getScheduleDate();
        if (scheduleDate != null) {
            // getTime() gives epoch milliseconds: new Date(1500L) binds as 1500 and reads back as
            // an equal Date.
            stmt.bindLong(3, scheduleDate.getTime());
        }
 
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(4, reason);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(5, status);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(6, source);
        }
 
        Long customerId = entity.getCustomerId();
        if (customerId != null) {
            // The Long binds as is; getCustomer in FutureTask looks the customer up by this value.
            stmt.bindLong(7, customerId);
        }
 
        String remoteCustomerId = entity.getRemoteCustomerId();
        if (remoteCustomerId != null) {
            stmt.bindString(8, remoteCustomerId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            // getUser in FutureTask looks the user up by this string.
            stmt.bindString(9, userId);
        }
 
        String rejectReason = entity.getRejectReason();
        if (rejectReason != null) {
            stmt.bindString(10, rejectReason);
        }
 
        String taskConfig = entity.getTaskConfig();
        if (taskConfig != null) {
            stmt.bindString(11, taskConfig);
        }
 
        Integer taskIndex = entity.getTaskIndex();
        if (taskIndex != null) {
            stmt.bindLong(12, taskIndex);
        }
 
        Integer phoneCount = entity.getPhoneCount();
        if (phoneCount != null) {
            stmt.bindLong(13, phoneCount);
        }
 
        Integer arriveCount = entity.getArriveCount();
        if (arriveCount != null) {
            stmt.bindLong(14, arriveCount);
        }
 
        java.util.Date latestContactOn = entity.getLatestContactOn();
        if (latestContactOn != null) {
            // Same millisecond encoding as scheduleDate, at bind index 15 for ordinal 14.
            stmt.bindLong(15, latestContactOn.getTime());
        }
 
        Boolean isReassign = entity.getIsReassign();
        if (isReassign != null) {
            // true binds as 1L and false as 0L; null is skipped and stays NULL, which reads back
            // as null rather than false.
            stmt.bindLong(16, isReassign ? 1L: 0L);
        }
    }

    @Override
    protected void attachEntity(FutureTask entity) {
        // The superclass runs first; then __setDaoSession gives the entity the session and,
        // through it, its own DAO. A null session leaves the entity detached.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0 counted from offset, so the row can sit at a later position in a
        // wider cursor; a NULL ID gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public FutureTask readEntity(Cursor cursor, int offset) {
        // Arguments follow the FutureTask constructor order, which matches column order; isNull
        // checks turn SQL NULL into null wrappers, and the last argument maps any nonzero flag to
        // true.
        FutureTask entity = new FutureTask( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // historyCount
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // scheduleDate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // reason
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // source
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // customerId
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remoteCustomerId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // userId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // rejectReason
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // taskConfig
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // taskIndex
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // phoneCount
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // arriveCount
            cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)), // latestContactOn
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0 // isReassign
        );
        // Returned unattached; attachEntity supplies the session afterwards.
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, FutureTask entity, int offset) {
        // Refills an existing instance from the same offsets the constructor path uses; every
        // field is overwritten, with null for NULL columns. Cached customer and user objects are
        // left alone, but a changed customerId or userId makes the next getter load again.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setHistoryCount(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setScheduleDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setReason(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSource(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCustomerId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setRemoteCustomerId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRejectReason(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTaskConfig(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTaskIndex(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setPhoneCount(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setArriveCount(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setLatestContactOn(cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)));
        // getShort(...) != 0 reads a stored 2 or -1 as true; only 0 reads as false.
        entity.setIsReassign(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(FutureTask entity, long rowId) {
        // The key is the entity's own string ID, so the SQLite rowId is ignored and the ID must be
        // set before inserting.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(FutureTask entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Reports that FutureTask instances may be updated in place, which the three-argument
        // readEntity carries out.
        return true;
    }

}
