/*
 * Maps NoticeSaleLead objects to the NOTICE_SALE_LEAD table through greenDAO's AbstractDao, keyed
 * by the Long _id column. createTable and dropTable manage the schema. bindValues turns an entity
 * into statement parameters for writes, and readKey and the two readEntity methods turn cursor
 * rows back into keys and entities. All of these depend on a single column order: Properties
 * ordinal n is cursor column offset + n and bind parameter n + 1, from _id at 0 to USER_TAG at 32.
 * Changing a column therefore means changing the entity constructor, Properties, the CREATE TABLE
 * text, bindValues and both readEntity methods together.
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
 * DAO for table "NOTICE_SALE_LEAD".
 */
@NBSInstrumented
public class NoticeSaleLeadDao extends AbstractDao<NoticeSaleLead, Long> {

    /**
     * Same name that createTable and dropTable write, quoted, into their SQL; the three must
     * agree.
     */
    public static final String TABLENAME = "NOTICE_SALE_LEAD";

    /**
     * Properties of entity NoticeSaleLead.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the true flag mark _id as the primary key. Each ordinal below equals the
         * cursor offset read in readEntity, and the bind index used in bindValues is the ordinal
         * plus one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteId = new Property(1, String.class, "remoteId", false, "REMOTE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Phone = new Property(3, String.class, "phone", false, "PHONE");
        public final static Property CarType = new Property(4, String.class, "carType", false, "CAR_TYPE");
        public final static Property SerialId = new Property(5, String.class, "serialId", false, "SERIAL_ID");
        public final static Property CreatedOn = new Property(6, java.util.Date.class, "createdOn", false, "CREATED_ON");
        public final static Property Source = new Property(7, String.class, "source", false, "SOURCE");
        public final static Property HistoryCount = new Property(8, Integer.class, "historyCount", false, "HISTORY_COUNT");
        public final static Property Remark = new Property(9, String.class, "remark", false, "REMARK");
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
        public final static Property DisableReason = new Property(30, String.class, "disableReason", false, "DISABLE_REASON");
        public final static Property ArrivedStatus = new Property(31, String.class, "arrivedStatus", false, "ARRIVED_STATUS");
        /**
         * The last ordinal is 32, so a row spans 33 columns: readEntity reads up to offset + 32
         * and bindValues binds up to index 33.
         */
        public final static Property UserTag = new Property(32, String.class, "userTag", false, "USER_TAG");
    }

    /**
     * Builds the DAO from its DaoConfig alone, without a session.
     */
    public NoticeSaleLeadDao(DaoConfig config) {
        super(config);
    }

    /**
     * Same as the first constructor, but also hands the DaoSession to AbstractDao.
     */
    public NoticeSaleLeadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // on a database that already has the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column types follow the Java types: Strings become TEXT, and Integer, Boolean and Date
        // become INTEGER. Because _id is INTEGER PRIMARY KEY it is the SQLite row id, so an insert
        // without an id gets one assigned.
        String sql = "CREATE TABLE " + constraint + "'NOTICE_SALE_LEAD' (" + //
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
                "'DISABLE_REASON' TEXT," + // 30: disableReason
                "'ARRIVED_STATUS' TEXT," + // 31: arrivedStatus
                "'USER_TAG' TEXT);"; // 32: userTag
        // db is declared as SQLiteDatabase, so for any non-null db this test is false and the SQL
        // is passed, with the database, to NBSSQLiteInstrumentation.execSQL.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds IF EXISTS so that dropping an absent table raises no SQL error; when the
        // table exists, all stored leads are removed with it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'NOTICE_SALE_LEAD'";
        // Same dispatch as in createTable: a non-null db always takes the
        // NBSSQLiteInstrumentation.execSQL branch.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NoticeSaleLead entity) {
        // The statement is reused across entities. Clearing it first means that a field skipped
        // below because it is null reaches SQLite as NULL rather than as the previous entity's
        // value.
        stmt.clearBindings();
 
        // On insert, a null id leaves parameter 1 unbound, so SQLite assigns the next row id to
        // the INTEGER PRIMARY KEY column; updateKeyAfterInsert then copies that id back.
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
 
        java.util.Date createdOn = entity.getCreatedOn();
        if (createdOn != null) {
            // Dates are bound as milliseconds since the epoch. For example, a Date whose getTime()
            // is 1000 is stored as 1000, and readEntity rebuilds it with new Date(1000).
            stmt.bindLong(7, createdOn.getTime());
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(8, source);
        }
 
        Integer historyCount = entity.getHistoryCount();
        if (historyCount != null) {
            // The Integer is widened to long for binding; readEntity narrows it back with getInt.
            stmt.bindLong(9, historyCount);
        }
 
        String remark = entity.getRemark();
        if (remark != null) {
            stmt.bindString(10, remark);
        }
 
        Boolean isSync = entity.getIsSync();
        if (isSync != null) {
            // Stored as 1 for true and 0 for false. A null isSync stays NULL, which readEntity
            // reads back as null, not false.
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
 
        String disableReason = entity.getDisableReason();
        if (disableReason != null) {
            stmt.bindString(31, disableReason);
        }
 
        String arrivedStatus = entity.getArrivedStatus();
        if (arrivedStatus != null) {
            stmt.bindString(32, arrivedStatus);
        }
 
        String userTag = entity.getUserTag();
        if (userTag != null) {
            // Index 33 is ordinal 32 plus one, the last column. Every index in this method must
            // stay exactly one above the matching Properties ordinal.
            stmt.bindString(33, userTag);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block, at offset; a NULL _id comes back as
        // null rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public NoticeSaleLead readEntity(Cursor cursor, int offset) {
        // offset is where this entity's 33 columns start in the cursor: 0 for a plain table query,
        // larger when these columns follow others. With offset 5, for example, _id is read from
        // column 5 and userTag from column 37. Each column is tested with isNull first, so NULL
        // becomes null instead of whatever getLong, getInt or getShort would give. IS_SYNC is read
        // as a short, and any non-zero value becomes true.
        NoticeSaleLead entity = new NoticeSaleLead( //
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
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // disableReason
            cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31), // arrivedStatus
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32) // userTag
        );
        // The returned object has mergeSource null, because the constructor used above has no
        // parameter for it.
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NoticeSaleLead entity, int offset) {
        // Refreshes an existing object with the same offsets and conversions as the constructor
        // path. Every mapped field is overwritten, NULLs included, while mergeSource keeps
        // whatever it held.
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
        entity.setDisableReason(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setArrivedStatus(cursor.isNull(offset + 31) ? null : cursor.getString(offset + 31));
        entity.setUserTag(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NoticeSaleLead entity, long rowId) {
        // Receives the row id of a new insert and stores it in the entity, so later getKey calls
        // return it; the same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(NoticeSaleLead entity) {
        // A null entity yields a null key rather than an exception. Otherwise the key is the id,
        // which is null for an entity never inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Reports true, consistent with the entity: every field has a setter, and
        // updateKeyAfterInsert and the in-place readEntity write through those setters.
        return true;
    }

}
