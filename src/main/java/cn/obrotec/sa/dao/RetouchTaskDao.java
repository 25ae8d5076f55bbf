/*
 * Maps RetouchTask objects to the 25-column RETOUCH_TASK table with greenDAO, keyed by the text ID
 * column. It attaches each entity it handles to its session so that relation getters and the
 * entity's own delete, update and refresh work. bindValues converts values on the way in and the
 * two readEntity methods convert them on the way out: Integer and Long as INTEGER, Date as epoch
 * milliseconds, Boolean as 0 or 1, String as TEXT, and null as NULL. Column position follows the
 * ordinals in Properties (cursor column offset+n, statement parameter n+1), so the schema,
 * Properties, bindValues, both readEntity methods and the RetouchTask constructor must change
 * together.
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
 * DAO for table "RETOUCH_TASK".
 */
@NBSInstrumented
public class RetouchTaskDao extends AbstractDao<RetouchTask, String> {

    public static final String TABLENAME = "RETOUCH_TASK";

    /**
     * Properties of entity RetouchTask.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key, declared TEXT PRIMARY KEY NOT NULL in createTable, so the id must
         * be set before an insert.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property HistoryCount = new Property(1, Integer.class, "historyCount", false, "HISTORY_COUNT");
        public final static Property ScheduleDate = new Property(2, java.util.Date.class, "scheduleDate", false, "SCHEDULE_DATE");
        public final static Property Reason = new Property(3, String.class, "reason", false, "REASON");
        public final static Property Status = new Property(4, String.class, "status", false, "STATUS");
        public final static Property Source = new Property(5, String.class, "source", false, "SOURCE");
        /**
         * Holds the key RetouchTask.getCustomer loads by. createTable makes it a plain INTEGER
         * column with no foreign-key clause, so the database does not check that the customer
         * exists.
         */
        public final static Property CustomerId = new Property(6, Long.class, "customerId", false, "CUSTOMER_ID");
        public final static Property RemoteCustomerId = new Property(7, String.class, "remoteCustomerId", false, "REMOTE_CUSTOMER_ID");
        /**
         * The String key used by getUser, stored in a TEXT column, likewise without a constraint.
         */
        public final static Property UserId = new Property(8, String.class, "userId", false, "USER_ID");
        public final static Property RejectReason = new Property(9, String.class, "rejectReason", false, "REJECT_REASON");
        public final static Property TaskConfig = new Property(10, String.class, "taskConfig", false, "TASK_CONFIG");
        public final static Property TaskIndex = new Property(11, Integer.class, "taskIndex", false, "TASK_INDEX");
        public final static Property PhoneCount = new Property(12, Integer.class, "phoneCount", false, "PHONE_COUNT");
        public final static Property ArriveCount = new Property(13, Integer.class, "arriveCount", false, "ARRIVE_COUNT");
        public final static Property LatestContactOn = new Property(14, java.util.Date.class, "latestContactOn", false, "LATEST_CONTACT_ON");
        /**
         * A Boolean property kept in an INTEGER column as 0 or 1.
         */
        public final static Property IsReassign = new Property(15, Boolean.class, "isReassign", false, "IS_REASSIGN");
        public final static Property Times = new Property(16, Integer.class, "times", false, "TIMES");
        public final static Property StatusOn = new Property(17, java.util.Date.class, "statusOn", false, "STATUS_ON");
        /**
         * Kept as TEXT as given, unlike the Date properties, which are stored as milliseconds.
         */
        public final static Property TransferDateStr = new Property(18, String.class, "transferDateStr", false, "TRANSFER_DATE_STR");
        public final static Property RequestTime = new Property(19, java.util.Date.class, "requestTime", false, "REQUEST_TIME");
        public final static Property Days = new Property(20, String.class, "days", false, "DAYS");
        public final static Property CustomerCarType = new Property(21, String.class, "customerCarType", false, "CUSTOMER_CAR_TYPE");
        public final static Property CustomerWillingLevel = new Property(22, String.class, "customerWillingLevel", false, "CUSTOMER_WILLING_LEVEL");
        public final static Property CustomerStatus = new Property(23, String.class, "customerStatus", false, "CUSTOMER_STATUS");
        /**
         * The last ordinal, 24, so the table has 25 columns numbered 0 through 24.
         */
        public final static Property ModelStat = new Property(24, String.class, "modelStat", false, "MODEL_STAT");
    }

    /**
     * Only the two-argument constructor sets this; otherwise it stays null, attachEntity hands
     * entities a null session, and they remain detached.
     */
    private DaoSession daoSession;

    /**
     * A DAO built this way has no session of its own, so the entities it reads stay detached.
     */
    public RetouchTaskDao(DaoConfig config) {
        super(config);
    }

    public RetouchTaskDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept here because attachEntity passes it on to every entity; the base class also
        // receives it through super.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left untouched; with false, creating it a
        // second time fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        String sql = "CREATE TABLE " + constraint + "'RETOUCH_TASK' (" + //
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
                "'IS_REASSIGN' INTEGER," + // 15: isReassign
                "'TIMES' INTEGER," + // 16: times
                "'STATUS_ON' INTEGER," + // 17: statusOn
                "'TRANSFER_DATE_STR' TEXT," + // 18: transferDateStr
                "'REQUEST_TIME' INTEGER," + // 19: requestTime
                "'DAYS' TEXT," + // 20: days
                "'CUSTOMER_CAR_TYPE' TEXT," + // 21: customerCarType
                "'CUSTOMER_WILLING_LEVEL' TEXT," + // 22: customerWillingLevel
                "'CUSTOMER_STATUS' TEXT," + // 23: customerStatus
                "'MODEL_STAT' TEXT);"; // 24: modelStat
        // The parameter is typed SQLiteDatabase, so any non-null db takes the else branch through
        // NBSSQLiteInstrumentation.execSQL.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table is an error; with true, nothing happens.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'RETOUCH_TASK'";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RetouchTask entity) {
        // Bindings are cleared first, so each null field left unbound below is stored as NULL
        // instead of a value bound for an earlier entity on the same statement.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // The parameter index is the ordinal plus one: id has ordinal 0 and binds to parameter
            // 1. A null id stays unbound, and the NOT NULL key then rejects the insert.
            stmt.bindString(1, id);
        }
 
        Integer historyCount = entity.getHistoryCount();
        if (historyCount != null) {
            // Integer values are widened to long for binding; for example, historyCount 3 binds as
            // 3L and readEntity reads it back with getInt.
            stmt.bindLong(2, historyCount);
        }
 
        java.util.Date scheduleDate = entity.getScheduleDate();
        if (scheduleDate != null) {
            // Dates bind as getTime() milliseconds, so a date 1000 ms after the epoch is stored as
            // 1000 and read back as new Date(1000).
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
            // The Long is bound directly and read back with getLong, so any 64-bit customer id
            // survives the round trip.
            stmt.bindLong(7, customerId);
        }
 
        String remoteCustomerId = entity.getRemoteCustomerId();
        if (remoteCustomerId != null) {
            stmt.bindString(8, remoteCustomerId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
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
            stmt.bindLong(15, latestContactOn.getTime());
        }
 
        Boolean isReassign = entity.getIsReassign();
        if (isReassign != null) {
            // true binds 1 and false binds 0; null stays unbound, so the column keeps three
            // distinct states.
            stmt.bindLong(16, isReassign ? 1L: 0L);
        }
 
        Integer times = entity.getTimes();
        if (times != null) {
            stmt.bindLong(17, times);
        }
 
        java.util.Date statusOn = entity.getStatusOn();
        if (statusOn != null) {
            stmt.bindLong(18, statusOn.getTime());
        }
 
        String transferDateStr = entity.getTransferDateStr();
        if (transferDateStr != null) {
            // This field is bound as plain text, with no date conversion.
            stmt.bindString(19, transferDateStr);
        }
 
        java.util.Date requestTime = entity.getRequestTime();
        if (requestTime != null) {
            // Uses the same millisecond conversion, bound to parameter 20 for ordinal 19.
            stmt.bindLong(20, requestTime.getTime());
        }
 
        String days = entity.getDays();
        if (days != null) {
            stmt.bindString(21, days);
        }
 
        String customerCarType = entity.getCustomerCarType();
        if (customerCarType != null) {
            stmt.bindString(22, customerCarType);
        }
 
        String customerWillingLevel = entity.getCustomerWillingLevel();
        if (customerWillingLevel != null) {
            stmt.bindString(23, customerWillingLevel);
        }
 
        String customerStatus = entity.getCustomerStatus();
        if (customerStatus != null) {
            stmt.bindString(24, customerStatus);
        }
 
        String modelStat = entity.getModelStat();
        if (modelStat != null) {
            // The last parameter, 25, matches ordinal 24; a new column would need parameter 26
            // here and an offset+25 read in both readEntity methods.
            stmt.bindString(25, modelStat);
        }
    }

    @Override
    protected void attachEntity(RetouchTask entity) {
        // The base class's attach runs first; the entity then receives this DAO's session, which
        // also sets its own DAO reference and enables getCustomer, getUser, delete, update and
        // refresh.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column offset+0 read as a string; a NULL there yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public RetouchTask readEntity(Cursor cursor, int offset) {
        // Builds the entity through the 25-argument constructor in column order. Each NULL column
        // yields null, Integer columns use getInt, and dates are rebuilt from milliseconds.
        // isReassign compares getShort with 0, so any non-zero value, such as 2, reads as true.
        RetouchTask entity = new RetouchTask( //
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
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // isReassign
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // times
            cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)), // statusOn
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // transferDateStr
            cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)), // requestTime
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // days
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // customerCarType
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // customerWillingLevel
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // customerStatus
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24) // modelStat
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RetouchTask entity, int offset) {
        // Applies the same conversions through setters to an existing instance. The cached
        // customer and user objects are not touched, but a changed customerId or userId makes the
        // next relation getter reload.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setHistoryCount(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setScheduleDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setReason(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSource(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        // getLong returns exactly the value bindLong stored.
        entity.setCustomerId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setRemoteCustomerId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setUserId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRejectReason(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setTaskConfig(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTaskIndex(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setPhoneCount(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setArriveCount(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setLatestContactOn(cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)));
        // Only 0 reads as false, and NULL reads as null, not false.
        entity.setIsReassign(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setTimes(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setStatusOn(cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)));
        entity.setTransferDateStr(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setRequestTime(cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)));
        entity.setDays(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setCustomerCarType(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setCustomerWillingLevel(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCustomerStatus(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setModelStat(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(RetouchTask entity, long rowId) {
        // rowId is ignored, because the key is the id the entity already carries and nothing needs
        // writing back.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(RetouchTask entity) {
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
        return true;
    }

}
