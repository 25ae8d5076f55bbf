/*
 * Maps SaleLead objects to and from rows of the SQLite table SALE_LEAD, as a greenDAO AbstractDao
 * keyed by the Long id. Properties gives each field an ordinal that is at once its column position
 * in createTable and its cursor offset in both readEntity methods; ordinal plus one is its
 * parameter index in bindValues, so all four must stay in step. On a write the greenDAO base class
 * calls bindValues with a prepared statement, and after an insert updateKeyAfterInsert copies the
 * new row id into the entity. On a read, readKey and readEntity turn a cursor row back into an
 * object. Dates are stored as INTEGER milliseconds and Booleans as INTEGER 1 or 0, and a null
 * field becomes a NULL column in both directions.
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
 * DAO for table "SALE_LEAD".
 */
@NBSInstrumented
public class SaleLeadDao extends AbstractDao<SaleLead, Long> {

    /**
     * The bare table name. createTable and dropTable spell the same name out in their own quoted
     * SQL, so renaming the table means changing all three.
     */
    public static final String TABLENAME = "SALE_LEAD";

    /**
     * Properties of entity SaleLead.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes the ordinal, the Java type, the field name, whether it is the
         * primary key, and the column name. Only Id is marked as the key, and its column is _id
         * rather than ID. Ordinals run from 0 to 44 without gaps, matching the column order in
         * createTable.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteId = new Property(1, String.class, "remoteId", false, "REMOTE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Phone = new Property(3, String.class, "phone", false, "PHONE");
        public final static Property CarType = new Property(4, String.class, "carType", false, "CAR_TYPE");
        public final static Property SerialId = new Property(5, String.class, "serialId", false, "SERIAL_ID");
        /**
         * Date.class gives the Java-side type; the column itself is INTEGER and holds milliseconds
         * since the epoch.
         */
        public final static Property CreatedOn = new Property(6, java.util.Date.class, "createdOn", false, "CREATED_ON");
        public final static Property Source = new Property(7, String.class, "source", false, "SOURCE");
        public final static Property HistoryCount = new Property(8, Integer.class, "historyCount", false, "HISTORY_COUNT");
        public final static Property Remark = new Property(9, String.class, "remark", false, "REMARK");
        /**
         * Boolean.class on the Java side, stored as INTEGER 1 or 0 in the column.
         */
        public final static Property IsSync = new Property(10, Boolean.class, "isSync", false, "IS_SYNC");
        public final static Property Creator = new Property(11, String.class, "creator", false, "CREATOR");
        public final static Property Status = new Property(12, String.class, "status", false, "STATUS");
        public final static Property Sex = new Property(13, String.class, "sex", false, "SEX");
        public final static Property Job = new Property(14, String.class, "job", false, "JOB");
        public final static Property Province = new Property(15, String.class, "province", false, "PROVINCE");
        public final static Property City = new Property(16, String.class, "city", false, "CITY");
        public final static Property District = new Property(17, String.class, "district", false, "DISTRICT");
        public final static Property Address = new Property(18, String.class, "address", false, "ADDRESS");
        public final static Property BackupPhone = new Property(19, String.class, "backupPhone", false, "BACKUP_PHONE");
        public final static Property Weixin = new Property(20, String.class, "weixin", false, "WEIXIN");
        public final static Property PrePayMode = new Property(21, Integer.class, "prePayMode", false, "PRE_PAY_MODE");
        public final static Property PreOrder = new Property(22, Integer.class, "preOrder", false, "PRE_ORDER");
        public final static Property QuoteInfo = new Property(23, String.class, "quoteInfo", false, "QUOTE_INFO");
        public final static Property Promotion = new Property(24, String.class, "promotion", false, "PROMOTION");
        public final static Property BespeakOn = new Property(25, java.util.Date.class, "bespeakOn", false, "BESPEAK_ON");
        public final static Property CreateSource = new Property(26, String.class, "createSource", false, "CREATE_SOURCE");
        public final static Property TrackerId = new Property(27, String.class, "trackerId", false, "TRACKER_ID");
        public final static Property TrackerName = new Property(28, String.class, "trackerName", false, "TRACKER_NAME");
        public final static Property TrackOn = new Property(29, java.util.Date.class, "trackOn", false, "TRACK_ON");
        public final static Property ConsultantId = new Property(30, String.class, "consultantId", false, "CONSULTANT_ID");
        public final static Property UserId = new Property(31, String.class, "userId", false, "USER_ID");
        public final static Property UserName = new Property(32, String.class, "userName", false, "USER_NAME");
        public final static Property Operator = new Property(33, String.class, "operator", false, "OPERATOR");
        public final static Property FirstRegisterOn = new Property(34, java.util.Date.class, "firstRegisterOn", false, "FIRST_REGISTER_ON");
        public final static Property CampaignTitle = new Property(35, String.class, "campaignTitle", false, "CAMPAIGN_TITLE");
        public final static Property UserTag = new Property(36, String.class, "userTag", false, "USER_TAG");
        public final static Property SerialModelId = new Property(37, String.class, "serialModelId", false, "SERIAL_MODEL_ID");
        public final static Property SerialModelName = new Property(38, String.class, "serialModelName", false, "SERIAL_MODEL_NAME");
        public final static Property Serial = new Property(39, String.class, "serial", false, "SERIAL");
        public final static Property YearName = new Property(40, String.class, "yearName", false, "YEAR_NAME");
        public final static Property IsSameLead = new Property(41, Boolean.class, "isSameLead", false, "IS_SAME_LEAD");
        public final static Property MergeSource = new Property(42, String.class, "mergeSource", false, "MERGE_SOURCE");
        public final static Property Source1 = new Property(43, String.class, "source1", false, "SOURCE1");
        /**
         * This is the last ordinal, 44, so the table has 45 columns: bindValues binds up to
         * parameter 45 and readEntity reads up to offset + 44. A new column would take ordinal 45
         * and needs matching entries in createTable, bindValues, both readEntity methods and the
         * SaleLead constructor.
         */
        public final static Property Source2 = new Property(44, String.class, "source2", false, "SOURCE2");
    }

    /**
     * Builds the DAO from the table configuration alone, without a session.
     */
    public SaleLeadDao(DaoConfig config) {
        super(config);
    }

    /**
     * Same as the constructor above, but it also passes the DaoSession to AbstractDao.
     */
    public SaleLeadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'SALE_LEAD'
        // (...), which does nothing when the table already exists. With false, creating a table
        // that already exists makes SQLite raise an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column types follow the Java types: String becomes TEXT, while Long, Integer, Boolean
        // and Date all become INTEGER. _id is INTEGER PRIMARY KEY, so in SQLite it is the row id
        // itself and is filled in automatically when an insert binds no value for it. No column is
        // declared NOT NULL, which is why every field may be null.
        String sql = "CREATE TABLE " + constraint + "'SALE_LEAD' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'REMOTE_ID' TEXT," + // 1: remoteId
                "'NAME' TEXT," + // 2: name
                "'PHONE' TEXT," + // 3: phone
                "'CAR_TYPE' TEXT," + // 4: carType
                "'SERIAL_ID' TEXT," + // 5: serialId
                "'CREATED_ON' INTEGER," + // 6: createdOn
                "'SOURCE' TEXT," + // 7: source
                "'HISTORY_COUNT' INTEGER," + // 8: historyCount
                "'REMARK' TEXT," + // 9: remark
                "'IS_SYNC' INTEGER," + // 10: isSync
                "'CREATOR' TEXT," + // 11: creator
                "'STATUS' TEXT," + // 12: status
                "'SEX' TEXT," + // 13: sex
                "'JOB' TEXT," + // 14: job
                "'PROVINCE' TEXT," + // 15: province
                "'CITY' TEXT," + // 16: city
                "'DISTRICT' TEXT," + // 17: district
                "'ADDRESS' TEXT," + // 18: address
                "'BACKUP_PHONE' TEXT," + // 19: backupPhone
                "'WEIXIN' TEXT," + // 20: weixin
                "'PRE_PAY_MODE' INTEGER," + // 21: prePayMode
                "'PRE_ORDER' INTEGER," + // 22: preOrder
                "'QUOTE_INFO' TEXT," + // 23: quoteInfo
                "'PROMOTION' TEXT," + // 24: promotion
                "'BESPEAK_ON' INTEGER," + // 25: bespeakOn
                "'CREATE_SOURCE' TEXT," + // 26: createSource
                "'TRACKER_ID' TEXT," + // 27: trackerId
                "'TRACKER_NAME' TEXT," + // 28: trackerName
                "'TRACK_ON' INTEGER," + // 29: trackOn
                "'CONSULTANT_ID' TEXT," + // 30: consultantId
                "'USER_ID' TEXT," + // 31: userId
                "'USER_NAME' TEXT," + // 32: userName
                "'OPERATOR' TEXT," + // 33: operator
                "'FIRST_REGISTER_ON' INTEGER," + // 34: firstRegisterOn
                "'CAMPAIGN_TITLE' TEXT," + // 35: campaignTitle
                "'USER_TAG' TEXT," + // 36: userTag
                "'SERIAL_MODEL_ID' TEXT," + // 37: serialModelId
                "'SERIAL_MODEL_NAME' TEXT," + // 38: serialModelName
                "'SERIAL' TEXT," + // 39: serial
                "'YEAR_NAME' TEXT," + // 40: yearName
                "'IS_SAME_LEAD' INTEGER," + // 41: isSameLead
                "'MERGE_SOURCE' TEXT," + // 42: mergeSource
                "'SOURCE1' TEXT," + // 43: source1
                "'SOURCE2' TEXT);"; // 44: source2
        // db is declared as SQLiteDatabase, so for any non-null db this test is false. The SQL is
        // then passed, together with the database, to NBSSQLiteInstrumentation.execSQL rather than
        // run through db.execSQL.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true gives DROP TABLE IF EXISTS 'SALE_LEAD', which succeeds even when the table
        // is missing; with false, a missing table makes SQLite raise an error. Either way all rows
        // are lost, so dropping and then calling createTable starts from an empty table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SALE_LEAD'";
        // Routed the same way as in createTable: a non-null db sends the SQL through
        // NBSSQLiteInstrumentation.execSQL.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SaleLead entity) {
        // Parameters follow column order, so parameter n holds the column of ordinal n - 1,
        // because SQLite parameters start at 1. Null fields are skipped rather than bound, so
        // clearing first resets every parameter to NULL. Without it, a statement reused for the
        // next entity would keep the previous entity's value in any field that is now null. For
        // example, a lead whose phone is null, written right after one whose phone is set, would
        // get the earlier phone.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, so SQLite assigns the next row id on insert. A
        // non-null id is written as given, and one already in the table conflicts with the primary
        // key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(2, remoteId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
 
        String carType = entity.getCarType();
        if (carType != null) {
            stmt.bindString(5, carType);
        }
 
        String serialId = entity.getSerialId();
        if (serialId != null) {
            stmt.bindString(6, serialId);
        }
 
        // Dates are bound as getTime() milliseconds. For example, a Date 1000 ms after the epoch
        // is stored as the integer 1000, and readEntity reads it back as new Date(1000).
        java.util.Date createdOn = entity.getCreatedOn();
        if (createdOn != null) {
            stmt.bindLong(7, createdOn.getTime());
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(8, source);
        }
 
        // The Integer is unboxed and widened to long for bindLong; readEntity narrows it back with
        // getInt.
        Integer historyCount = entity.getHistoryCount();
        if (historyCount != null) {
            stmt.bindLong(9, historyCount);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(10, remark);
        }
 
        Boolean isSync = entity.getIsSync();
        if (isSync != null) {
            // Booleans are bound as 1 or 0. readEntity turns any nonzero stored value back into
            // true, so a 2 written by other SQL would read as true.
            stmt.bindLong(11, isSync ? 1L: 0L);
        }
 
        String creator = entity.getCreator();
        if (creator != null) {
            stmt.bindString(12, creator);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(13, status);
        }
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(14, sex);
        }
 
        String job = entity.getJob();
        if (job != null) {
            stmt.bindString(15, job);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(16, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(17, city);
        }
 
        String district = entity.getDistrict();
        if (district != null) {
            stmt.bindString(18, district);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(19, address);
        }
 
        String backupPhone = entity.getBackupPhone();
        if (backupPhone != null) {
            stmt.bindString(20, backupPhone);
        }
 
        String weixin = entity.getWeixin();
        if (weixin != null) {
            stmt.bindString(21, weixin);
        }
 
        Integer prePayMode = entity.getPrePayMode();
        if (prePayMode != null) {
            stmt.bindLong(22, prePayMode);
        }
 
        Integer preOrder = entity.getPreOrder();
        if (preOrder != null) {
            stmt.bindLong(23, preOrder);
        }
 
        String quoteInfo = entity.getQuoteInfo();
        if (quoteInfo != null) {
            stmt.bindString(24, quoteInfo);
        }
 
        String promotion = entity.getPromotion();
        if (promotion != null) {
            stmt.bindString(25, promotion);
        }
 
        java.util.Date bespeakOn = entity.getBespeakOn();
        if (bespeakOn != null) {
            stmt.bindLong(26, bespeakOn.getTime());
        }
 
        String createSource = entity.getCreateSource();
        if (createSource != null) {
            stmt.bindString(27, createSource);
        }
 
        String trackerId = entity.getTrackerId();
        if (trackerId != null) {
            stmt.bindString(28, trackerId);
        }
 
        String trackerName = entity.getTrackerName();
        if (trackerName != null) {
            stmt.bindString(29, trackerName);
        }
 
        java.util.Date trackOn = entity.getTrackOn();
        if (trackOn != null) {
            stmt.bindLong(30, trackOn.getTime());
        }
 
        String consultantId = entity.getConsultantId();
        if (consultantId != null) {
            stmt.bindString(31, consultantId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(32, userId);
        }
 
        String userName = entity.getUserName();
        if (userName != null) {
            stmt.bindString(33, userName);
        }
 
        String operator = entity.getOperator();
        if (operator != null) {
            stmt.bindString(34, operator);
        }
 
        java.util.Date firstRegisterOn = entity.getFirstRegisterOn();
        if (firstRegisterOn != null) {
            stmt.bindLong(35, firstRegisterOn.getTime());
        }
 
        String campaignTitle = entity.getCampaignTitle();
        if (campaignTitle != null) {
            stmt.bindString(36, campaignTitle);
        }
 
        String userTag = entity.getUserTag();
        if (userTag != null) {
            stmt.bindString(37, userTag);
        }
 
        String serialModelId = entity.getSerialModelId();
        if (serialModelId != null) {
            stmt.bindString(38, serialModelId);
        }
 
        String serialModelName = entity.getSerialModelName();
        if (serialModelName != null) {
            stmt.bindString(39, serialModelName);
        }
 
        String serial = entity.getSerial();
        if (serial != null) {
            stmt.bindString(40, serial);
        }
 
        String yearName = entity.getYearName();
        if (yearName != null) {
            stmt.bindString(41, yearName);
        }
 
        Boolean isSameLead = entity.getIsSameLead();
        if (isSameLead != null) {
            // Same 1 or 0 encoding as isSync, for ordinal 41.
            stmt.bindLong(42, isSameLead ? 1L: 0L);
        }
 
        String mergeSource = entity.getMergeSource();
        if (mergeSource != null) {
            stmt.bindString(43, mergeSource);
        }
 
        String source1 = entity.getSource1();
        if (source1 != null) {
            stmt.bindString(44, source1);
        }
 
        String source2 = entity.getSource2();
        if (source2 != null) {
            // Parameter 45 is the last one and matches ordinal 44, SOURCE2.
            stmt.bindString(45, source2);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the _id column and returns null when it is NULL. offset is where this
        // entity's columns start in the cursor row, so with offset 3 the key comes from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public SaleLead readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the 45 columns that start at offset, passing them to the
        // SaleLead constructor in ordinal order. Each column is checked with isNull first because
        // the numeric getters do not return null; without the check, a missing value could come
        // back as 0, false or a Date at the epoch.
        SaleLead entity = new SaleLead( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // remoteId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // phone
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // carType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // serialId
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // createdOn
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // source
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // historyCount
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // remark
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // isSync
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // creator
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // status
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // sex
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // job
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // province
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // city
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // district
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // address
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // backupPhone
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // weixin
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // prePayMode
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // preOrder
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // quoteInfo
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // promotion
            cursor.isNull(offset + 25) ? null : new java.util.Date(cursor.getLong(offset + 25)), // bespeakOn
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // createSource
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // trackerId
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // trackerName
            cursor.isNull(offset + 29) ? null : new java.util.Date(cursor.getLong(offset + 29)), // trackOn
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // consultantId
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // userId
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // userName
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // operator
            cursor.isNull(offset + 34) ? null : new java.util.Date(cursor.getLong(offset + 34)), // firstRegisterOn
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // campaignTitle
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // userTag
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // serialModelId
            cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38), // serialModelName
            cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39), // serial
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // yearName
            cursor.isNull(offset + 41) ? null : cursor.getShort(offset + 41) != 0, // isSameLead
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // mergeSource
            cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43), // source1
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44) // source2
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SaleLead entity, int offset) {
        // Overwrites every field of an existing entity from the row at offset, with the same order
        // and conversions as the constructor path. A field whose column is NULL is set to null
        // rather than left at its old value, so none of the entity's previous state survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCarType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSerialId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreatedOn(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setSource(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHistoryCount(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setRemark(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        // getShort(...) != 0 mirrors the 1 or 0 encoding from bindValues: 0 reads as false, and
        // any other stored integer reads as true.
        entity.setIsSync(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setCreator(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setStatus(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSex(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setJob(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setProvince(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCity(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDistrict(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setAddress(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setBackupPhone(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setWeixin(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setPrePayMode(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setPreOrder(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        entity.setQuoteInfo(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setPromotion(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setBespeakOn(cursor.isNull(offset + 25) ? null : new java.util.Date(cursor.getLong(offset + 25)));
        entity.setCreateSource(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setTrackerId(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setTrackerName(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setTrackOn(cursor.isNull(offset + 29) ? null : new java.util.Date(cursor.getLong(offset + 29)));
        entity.setConsultantId(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setUserId(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setUserName(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setOperator(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setFirstRegisterOn(cursor.isNull(offset + 34) ? null : new java.util.Date(cursor.getLong(offset + 34)));
        entity.setCampaignTitle(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setUserTag(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setSerialModelId(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setSerialModelName(cursor.isNull(offset + 38) ? null : cursor.getString(offset + 38));
        entity.setSerial(cursor.isNull(offset + 39) ? null : cursor.getString(offset + 39));
        entity.setYearName(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setIsSameLead(cursor.isNull(offset + 41) ? null : cursor.getShort(offset + 41) != 0);
        entity.setMergeSource(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setSource1(cursor.isNull(offset + 43) ? null : cursor.getString(offset + 43));
        // Ordinal 44 is the last column read, matching the 45 columns created by createTable.
        entity.setSource2(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SaleLead entity, long rowId) {
        // Called with SQLite's row id after an insert. Because _id is INTEGER PRIMARY KEY, that
        // row id is the key, and storing it in the entity lets later updates and deletes find the
        // row. For example, an insert with id left null into a table whose largest _id is 41
        // normally yields rowId 42, and the entity's id becomes 42.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(SaleLead entity) {
        // Returns null for a null entity instead of throwing. For an entity not yet inserted it
        // returns whatever id the entity holds, which may be null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Always true. Entities of this type have a setter for every field, which
        // readEntity(Cursor, SaleLead, int) and updateKeyAfterInsert rely on.
        return true;
    }

}
