/*
 * Maps History entities to and from the HISTORY SQLite table for greenDAO's AbstractDao, which
 * calls the hooks here when it inserts, loads, refreshes and updates rows. One 94-column order is
 * shared by the Properties ordinals, the column list in createTable, the 1-based bind indexes in
 * bindValues and the cursor offsets in both readEntity methods. A field at ordinal n is therefore
 * bound at index n+1 and read at offset+n. Dates are stored as epoch-millisecond INTEGERs and
 * Booleans as 1 or 0, and any null field is left unbound so it is stored as SQL NULL. createTable
 * must have run before rows are read or written.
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
 * DAO for table "HISTORY".
 */
@NBSInstrumented
public class HistoryDao extends AbstractDao<History, Long> {

    /**
     * Same name as the table that createTable and dropTable quote in their SQL. Changing the name
     * here alone leaves the SQL pointing at the old table.
     */
    public static final String TABLENAME = "HISTORY";

    /**
     * Properties of entity History.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the only property with the primary-key flag set to true. It maps to the _id
         * column, which createTable declares INTEGER PRIMARY KEY. Each ordinal is also the cursor
         * offset that readEntity uses, so these constants must stay in createTable's column order.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteId = new Property(1, String.class, "remoteId", false, "REMOTE_ID");
        /**
         * The local customer reference is a Long stored in an INTEGER column, while the remote one
         * at ordinal 3 is kept as TEXT. The two are bound and read independently, and nothing here
         * keeps them consistent.
         */
        public final static Property CustomerId = new Property(2, Long.class, "customerId", false, "CUSTOMER_ID");
        public final static Property RemoteCustomerId = new Property(3, String.class, "remoteCustomerId", false, "REMOTE_CUSTOMER_ID");
        /**
         * Date properties such as this one are written as INTEGER milliseconds from Date.getTime()
         * and rebuilt with new Date(long). Raw SQL that compares these columns has to use
         * millisecond numbers, not formatted date text.
         */
        public final static Property ContactOn = new Property(4, java.util.Date.class, "contactOn", false, "CONTACT_ON");
        public final static Property UserPhone = new Property(5, String.class, "userPhone", false, "USER_PHONE");
        public final static Property CustomerPhone = new Property(6, String.class, "customerPhone", false, "CUSTOMER_PHONE");
        public final static Property Description = new Property(7, String.class, "description", false, "DESCRIPTION");
        public final static Property Reason = new Property(8, String.class, "reason", false, "REASON");
        public final static Property RetouchOn = new Property(9, java.util.Date.class, "retouchOn", false, "RETOUCH_ON");
        public final static Property ShopVisitOn = new Property(10, java.util.Date.class, "shopVisitOn", false, "SHOP_VISIT_ON");
        /**
         * Boolean properties are stored in INTEGER columns as 1 or 0. A null Boolean stays SQL
         * NULL, so each of these flags has three possible states: true, false, or unset.
         */
        public final static Property IsDeal = new Property(11, Boolean.class, "isDeal", false, "IS_DEAL");
        public final static Property IsLost = new Property(12, Boolean.class, "isLost", false, "IS_LOST");
        public final static Property LoseReason = new Property(13, String.class, "loseReason", false, "LOSE_REASON");
        public final static Property LoseReasonRemark = new Property(14, String.class, "loseReasonRemark", false, "LOSE_REASON_REMARK");
        public final static Property DealCarType = new Property(15, String.class, "dealCarType", false, "DEAL_CAR_TYPE");
        public final static Property DrovenCarType = new Property(16, String.class, "drovenCarType", false, "DROVEN_CAR_TYPE");
        public final static Property WillingLevel = new Property(17, String.class, "willingLevel", false, "WILLING_LEVEL");
        public final static Property VinNumber = new Property(18, String.class, "vinNumber", false, "VIN_NUMBER");
        public final static Property DealSerialId = new Property(19, String.class, "dealSerialId", false, "DEAL_SERIAL_ID");
        public final static Property TrySerialId = new Property(20, String.class, "trySerialId", false, "TRY_SERIAL_ID");
        public final static Property RetouchTaskId = new Property(21, String.class, "retouchTaskId", false, "RETOUCH_TASK_ID");
        public final static Property ArriveTaskId = new Property(22, String.class, "arriveTaskId", false, "ARRIVE_TASK_ID");
        public final static Property UserId = new Property(23, String.class, "userId", false, "USER_ID");
        public final static Property VoiceRecordId = new Property(24, String.class, "voiceRecordId", false, "VOICE_RECORD_ID");
        public final static Property RemoteVoiceRecordId = new Property(25, String.class, "remoteVoiceRecordId", false, "REMOTE_VOICE_RECORD_ID");
        public final static Property IsSync = new Property(26, Boolean.class, "isSync", false, "IS_SYNC");
        public final static Property TaskMessage = new Property(27, String.class, "taskMessage", false, "TASK_MESSAGE");
        public final static Property Stages = new Property(28, String.class, "stages", false, "STAGES");
        public final static Property StageLabels = new Property(29, String.class, "stageLabels", false, "STAGE_LABELS");
        public final static Property Images = new Property(30, String.class, "images", false, "IMAGES");
        /**
         * Integer properties are bound through bindLong and read back with getInt. Any value
         * written from an Integer round-trips unchanged.
         */
        public final static Property NullVoiceDuration = new Property(31, Integer.class, "nullVoiceDuration", false, "NULL_VOICE_DURATION");
        public final static Property IsOrder = new Property(32, Boolean.class, "isOrder", false, "IS_ORDER");
        public final static Property Color = new Property(33, String.class, "color", false, "COLOR");
        /**
         * Double properties use REAL columns, bindDouble on write and getDouble on read, so their
         * values round-trip exactly.
         */
        public final static Property Deposit = new Property(34, Double.class, "deposit", false, "DEPOSIT");
        public final static Property PayMode = new Property(35, Integer.class, "payMode", false, "PAY_MODE");
        public final static Property ScheduleDeliveryOn = new Property(36, java.util.Date.class, "scheduleDeliveryOn", false, "SCHEDULE_DELIVERY_ON");
        /**
         * Although the Java type is Float, the column is REAL and bindValues widens the value to
         * double. Reading it back with getFloat narrows it to the same float, so 0.1f is stored as
         * 0.10000000149011612 and returns as 0.1f.
         */
        public final static Property BuyPrice = new Property(37, Float.class, "buyPrice", false, "BUY_PRICE");
        public final static Property PriceDiscount = new Property(38, Float.class, "priceDiscount", false, "PRICE_DISCOUNT");
        /**
         * This property and PriceDiscountD hold Double values in their own REAL columns, separate
         * from the Float pair at ordinals 37 and 38. Writing one pair never updates the other.
         */
        public final static Property BuyPriceD = new Property(39, Double.class, "buyPriceD", false, "BUY_PRICE_D");
        public final static Property PriceDiscountD = new Property(40, Double.class, "priceDiscountD", false, "PRICE_DISCOUNT_D");
        public final static Property CarNo = new Property(41, String.class, "carNo", false, "CAR_NO");
        public final static Property EngineNo = new Property(42, String.class, "engineNo", false, "ENGINE_NO");
        public final static Property IsInsureIn = new Property(43, Boolean.class, "isInsureIn", false, "IS_INSURE_IN");
        public final static Property Gift = new Property(44, String.class, "gift", false, "GIFT");
        public final static Property Decoration = new Property(45, String.class, "decoration", false, "DECORATION");
        public final static Property BuyOn = new Property(46, java.util.Date.class, "buyOn", false, "BUY_ON");
        public final static Property OrderOn = new Property(47, java.util.Date.class, "orderOn", false, "ORDER_ON");
        public final static Property CallOn = new Property(48, java.util.Date.class, "callOn", false, "CALL_ON");
        public final static Property CallDuration = new Property(49, Integer.class, "callDuration", false, "CALL_DURATION");
        public final static Property IsManual = new Property(50, Boolean.class, "isManual", false, "IS_MANUAL");
        public final static Property SaleEventId = new Property(51, String.class, "saleEventId", false, "SALE_EVENT_ID");
        public final static Property Status = new Property(52, String.class, "status", false, "STATUS");
        public final static Property IsDecorate = new Property(53, Boolean.class, "isDecorate", false, "IS_DECORATE");
        public final static Property LoseSubreason = new Property(54, String.class, "loseSubreason", false, "LOSE_SUBREASON");
        public final static Property IsThreadKill = new Property(55, Boolean.class, "isThreadKill", false, "IS_THREAD_KILL");
        public final static Property BackupPhone = new Property(56, String.class, "backupPhone", false, "BACKUP_PHONE");
        public final static Property Weixin = new Property(57, String.class, "weixin", false, "WEIXIN");
        public final static Property PrePayMode = new Property(58, Integer.class, "prePayMode", false, "PRE_PAY_MODE");
        public final static Property PreOrder = new Property(59, Integer.class, "preOrder", false, "PRE_ORDER");
        public final static Property QuoteInfo = new Property(60, String.class, "quoteInfo", false, "QUOTE_INFO");
        public final static Property Promotion = new Property(61, String.class, "promotion", false, "PROMOTION");
        public final static Property LoadPeriod = new Property(62, Integer.class, "loadPeriod", false, "LOAD_PERIOD");
        public final static Property ExpireOn = new Property(63, java.util.Date.class, "expireOn", false, "EXPIRE_ON");
        public final static Property LoseReasonArr = new Property(64, String.class, "loseReasonArr", false, "LOSE_REASON_ARR");
        public final static Property Source = new Property(65, String.class, "source", false, "SOURCE");
        public final static Property ScheduleDate = new Property(66, java.util.Date.class, "scheduleDate", false, "SCHEDULE_DATE");
        /**
         * Unlike the Date properties, this Long is stored and read as a plain number with no Date
         * conversion. Whatever unit the caller puts in is what comes back.
         */
        public final static Property SignOn = new Property(67, Long.class, "signOn", false, "SIGN_ON");
        public final static Property CarType = new Property(68, String.class, "carType", false, "CAR_TYPE");
        public final static Property ViewUrl = new Property(69, String.class, "viewUrl", false, "VIEW_URL");
        public final static Property AnswerUrl = new Property(70, String.class, "answerUrl", false, "ANSWER_URL");
        public final static Property ArriveOn = new Property(71, java.util.Date.class, "arriveOn", false, "ARRIVE_ON");
        public final static Property LeaveOn = new Property(72, java.util.Date.class, "leaveOn", false, "LEAVE_ON");
        public final static Property IntroducedName = new Property(73, String.class, "introducedName", false, "INTRODUCED_NAME");
        public final static Property IntroducedPhone = new Property(74, String.class, "introducedPhone", false, "INTRODUCED_PHONE");
        public final static Property OwnerName = new Property(75, String.class, "ownerName", false, "OWNER_NAME");
        public final static Property OwnerPhone = new Property(76, String.class, "ownerPhone", false, "OWNER_PHONE");
        public final static Property SecondarySerialId = new Property(77, String.class, "secondarySerialId", false, "SECONDARY_SERIAL_ID");
        public final static Property CustomerName = new Property(78, String.class, "customerName", false, "CUSTOMER_NAME");
        public final static Property HisSerialId = new Property(79, String.class, "hisSerialId", false, "HIS_SERIAL_ID");
        public final static Property SecondaryCarType = new Property(80, String.class, "secondaryCarType", false, "SECONDARY_CAR_TYPE");
        public final static Property CreateReason = new Property(81, String.class, "createReason", false, "CREATE_REASON");
        public final static Property ApplyLose = new Property(82, Integer.class, "applyLose", false, "APPLY_LOSE");
        public final static Property LoseOn = new Property(83, java.util.Date.class, "loseOn", false, "LOSE_ON");
        public final static Property RejectOn = new Property(84, java.util.Date.class, "rejectOn", false, "REJECT_ON");
        public final static Property RejectReason = new Property(85, String.class, "rejectReason", false, "REJECT_REASON");
        public final static Property ApplyLoseName = new Property(86, String.class, "applyLoseName", false, "APPLY_LOSE_NAME");
        public final static Property SecondaryModelStat = new Property(87, String.class, "secondaryModelStat", false, "SECONDARY_MODEL_STAT");
        public final static Property ModelStat = new Property(88, String.class, "modelStat", false, "MODEL_STAT");
        public final static Property DealSerialModelId = new Property(89, String.class, "dealSerialModelId", false, "DEAL_SERIAL_MODEL_ID");
        public final static Property DealSerialModelName = new Property(90, String.class, "dealSerialModelName", false, "DEAL_SERIAL_MODEL_NAME");
        public final static Property BuyModelStat = new Property(91, String.class, "buyModelStat", false, "BUY_MODEL_STAT");
        public final static Property OrderModelStat = new Property(92, String.class, "orderModelStat", false, "ORDER_MODEL_STAT");
        /**
         * Ordinal 93 is the last column, so the table has 94 columns. A new property would take
         * ordinal 94 and must also be appended in createTable, bound at index 95 in bindValues,
         * and read at offset+94 in both readEntity methods and in the History constructor call.
         */
        public final static Property TryCarModelStat = new Property(93, String.class, "tryCarModelStat", false, "TRY_CAR_MODEL_STAT");
    }

    /**
     * Session handed to each entity in attachEntity. It stays null when the single-argument
     * constructor is used, so entities attached through such a DAO receive a null session.
     */
    private DaoSession daoSession;

    /**
     * Builds the DAO from its configuration only, with no session. The daoSession field stays null
     * in this case.
     */
    public HistoryDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes the session to the base class and also keeps it locally. attachEntity can then set
     * the session on every entity this DAO attaches.
     */
    public HistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the prefix makes the CREATE a no-op on a database that already
        // has the table. With false, creating the table a second time makes the statement fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column types follow the Java types: INTEGER for Long, Integer, Boolean and Date, REAL
        // for Float and Double, and TEXT for String. Only _id carries a constraint, PRIMARY KEY,
        // which lets SQLite assign a rowid when the bound id is NULL.
        String sql = "CREATE TABLE " + constraint + "'HISTORY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'REMOTE_ID' TEXT," + // 1: remoteId
                "'CUSTOMER_ID' INTEGER," + // 2: customerId
                "'REMOTE_CUSTOMER_ID' TEXT," + // 3: remoteCustomerId
                "'CONTACT_ON' INTEGER," + // 4: contactOn
                "'USER_PHONE' TEXT," + // 5: userPhone
                "'CUSTOMER_PHONE' TEXT," + // 6: customerPhone
                "'DESCRIPTION' TEXT," + // 7: description
                "'REASON' TEXT," + // 8: reason
                "'RETOUCH_ON' INTEGER," + // 9: retouchOn
                "'SHOP_VISIT_ON' INTEGER," + // 10: shopVisitOn
                "'IS_DEAL' INTEGER," + // 11: isDeal
                "'IS_LOST' INTEGER," + // 12: isLost
                "'LOSE_REASON' TEXT," + // 13: loseReason
                "'LOSE_REASON_REMARK' TEXT," + // 14: loseReasonRemark
                "'DEAL_CAR_TYPE' TEXT," + // 15: dealCarType
                "'DROVEN_CAR_TYPE' TEXT," + // 16: drovenCarType
                "'WILLING_LEVEL' TEXT," + // 17: willingLevel
                "'VIN_NUMBER' TEXT," + // 18: vinNumber
                "'DEAL_SERIAL_ID' TEXT," + // 19: dealSerialId
                "'TRY_SERIAL_ID' TEXT," + // 20: trySerialId
                "'RETOUCH_TASK_ID' TEXT," + // 21: retouchTaskId
                "'ARRIVE_TASK_ID' TEXT," + // 22: arriveTaskId
                "'USER_ID' TEXT," + // 23: userId
                "'VOICE_RECORD_ID' TEXT," + // 24: voiceRecordId
                "'REMOTE_VOICE_RECORD_ID' TEXT," + // 25: remoteVoiceRecordId
                "'IS_SYNC' INTEGER," + // 26: isSync
                "'TASK_MESSAGE' TEXT," + // 27: taskMessage
                "'STAGES' TEXT," + // 28: stages
                "'STAGE_LABELS' TEXT," + // 29: stageLabels
                "'IMAGES' TEXT," + // 30: images
                "'NULL_VOICE_DURATION' INTEGER," + // 31: nullVoiceDuration
                "'IS_ORDER' INTEGER," + // 32: isOrder
                "'COLOR' TEXT," + // 33: color
                "'DEPOSIT' REAL," + // 34: deposit
                "'PAY_MODE' INTEGER," + // 35: payMode
                "'SCHEDULE_DELIVERY_ON' INTEGER," + // 36: scheduleDeliveryOn
                "'BUY_PRICE' REAL," + // 37: buyPrice
                "'PRICE_DISCOUNT' REAL," + // 38: priceDiscount
                "'BUY_PRICE_D' REAL," + // 39: buyPriceD
                "'PRICE_DISCOUNT_D' REAL," + // 40: priceDiscountD
                "'CAR_NO' TEXT," + // 41: carNo
                "'ENGINE_NO' TEXT," + // 42: engineNo
                "'IS_INSURE_IN' INTEGER," + // 43: isInsureIn
                "'GIFT' TEXT," + // 44: gift
                "'DECORATION' TEXT," + // 45: decoration
                "'BUY_ON' INTEGER," + // 46: buyOn
                "'ORDER_ON' INTEGER," + // 47: orderOn
                "'CALL_ON' INTEGER," + // 48: callOn
                "'CALL_DURATION' INTEGER," + // 49: callDuration
                "'IS_MANUAL' INTEGER," + // 50: isManual
                "'SALE_EVENT_ID' TEXT," + // 51: saleEventId
                "'STATUS' TEXT," + // 52: status
                "'IS_DECORATE' INTEGER," + // 53: isDecorate
                "'LOSE_SUBREASON' TEXT," + // 54: loseSubreason
                "'IS_THREAD_KILL' INTEGER," + // 55: isThreadKill
                "'BACKUP_PHONE' TEXT," + // 56: backupPhone
                "'WEIXIN' TEXT," + // 57: weixin
                "'PRE_PAY_MODE' INTEGER," + // 58: prePayMode
                "'PRE_ORDER' INTEGER," + // 59: preOrder
                "'QUOTE_INFO' TEXT," + // 60: quoteInfo
                "'PROMOTION' TEXT," + // 61: promotion
                "'LOAD_PERIOD' INTEGER," + // 62: loadPeriod
                "'EXPIRE_ON' INTEGER," + // 63: expireOn
                "'LOSE_REASON_ARR' TEXT," + // 64: loseReasonArr
                "'SOURCE' TEXT," + // 65: source
                "'SCHEDULE_DATE' INTEGER," + // 66: scheduleDate
                "'SIGN_ON' INTEGER," + // 67: signOn
                "'CAR_TYPE' TEXT," + // 68: carType
                "'VIEW_URL' TEXT," + // 69: viewUrl
                "'ANSWER_URL' TEXT," + // 70: answerUrl
                "'ARRIVE_ON' INTEGER," + // 71: arriveOn
                "'LEAVE_ON' INTEGER," + // 72: leaveOn
                "'INTRODUCED_NAME' TEXT," + // 73: introducedName
                "'INTRODUCED_PHONE' TEXT," + // 74: introducedPhone
                "'OWNER_NAME' TEXT," + // 75: ownerName
                "'OWNER_PHONE' TEXT," + // 76: ownerPhone
                "'SECONDARY_SERIAL_ID' TEXT," + // 77: secondarySerialId
                "'CUSTOMER_NAME' TEXT," + // 78: customerName
                "'HIS_SERIAL_ID' TEXT," + // 79: hisSerialId
                "'SECONDARY_CAR_TYPE' TEXT," + // 80: secondaryCarType
                "'CREATE_REASON' TEXT," + // 81: createReason
                "'APPLY_LOSE' INTEGER," + // 82: applyLose
                "'LOSE_ON' INTEGER," + // 83: loseOn
                "'REJECT_ON' INTEGER," + // 84: rejectOn
                "'REJECT_REASON' TEXT," + // 85: rejectReason
                "'APPLY_LOSE_NAME' TEXT," + // 86: applyLoseName
                "'SECONDARY_MODEL_STAT' TEXT," + // 87: secondaryModelStat
                "'MODEL_STAT' TEXT," + // 88: modelStat
                "'DEAL_SERIAL_MODEL_ID' TEXT," + // 89: dealSerialModelId
                "'DEAL_SERIAL_MODEL_NAME' TEXT," + // 90: dealSerialModelName
                "'BUY_MODEL_STAT' TEXT," + // 91: buyModelStat
                "'ORDER_MODEL_STAT' TEXT," + // 92: orderModelStat
                "'TRY_CAR_MODEL_STAT' TEXT);"; // 93: tryCarModelStat
        // The statement is executed either directly on db or through
        // NBSSQLiteInstrumentation.execSQL, which receives the same database and SQL text.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping an absent table is a no-op. With false, the DROP fails when
        // the table is missing. Dropping removes every stored History row.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HISTORY'";
        // Executed through the same two paths as createTable.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, History entity) {
        // Bindings on an SQLiteStatement persist between executions, so they are cleared first.
        // Each null field below is then simply skipped and ends up as SQL NULL. Without this call,
        // a skipped index would keep the previous entity's value.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 unbound, so the insert passes NULL for the INTEGER PRIMARY
        // KEY and SQLite picks a new rowid. updateKeyAfterInsert then writes that rowid back into
        // the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // String fields use bindString at ordinal+1. remoteId has ordinal 1 and binds at index 2.
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(2, remoteId);
        }
 
        Long customerId = entity.getCustomerId();
        if (customerId != null) {
            stmt.bindLong(3, customerId);
        }
 
        String remoteCustomerId = entity.getRemoteCustomerId();
        if (remoteCustomerId != null) {
            stmt.bindString(4, remoteCustomerId);
        }
 
        // Dates are bound as their getTime() milliseconds. A Date built from 1000L is stored as
        // 1000, and readEntity turns 1000 back into an equal Date.
        java.util.Date contactOn = entity.getContactOn();
        if (contactOn != null) {
            stmt.bindLong(5, contactOn.getTime());
        }
 
        String userPhone = entity.getUserPhone();
        if (userPhone != null) {
            stmt.bindString(6, userPhone);
        }
 
        String customerPhone = entity.getCustomerPhone();
        if (customerPhone != null) {
            stmt.bindString(7, customerPhone);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(8, description);
        }
 
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(9, reason);
        }
 
        java.util.Date retouchOn = entity.getRetouchOn();
        if (retouchOn != null) {
            stmt.bindLong(10, retouchOn.getTime());
        }
 
        java.util.Date shopVisitOn = entity.getShopVisitOn();
        if (shopVisitOn != null) {
            stmt.bindLong(11, shopVisitOn.getTime());
        }
 
        // true binds 1L and false binds 0L. On read, any non-zero value counts as true.
        Boolean isDeal = entity.getIsDeal();
        if (isDeal != null) {
            stmt.bindLong(12, isDeal ? 1L: 0L);
        }
 
        Boolean isLost = entity.getIsLost();
        if (isLost != null) {
            stmt.bindLong(13, isLost ? 1L: 0L);
        }
 
        String loseReason = entity.getLoseReason();
        if (loseReason != null) {
            stmt.bindString(14, loseReason);
        }
 
        String loseReasonRemark = entity.getLoseReasonRemark();
        if (loseReasonRemark != null) {
            stmt.bindString(15, loseReasonRemark);
        }
 
        String dealCarType = entity.getDealCarType();
        if (dealCarType != null) {
            stmt.bindString(16, dealCarType);
        }
 
        String drovenCarType = entity.getDrovenCarType();
        if (drovenCarType != null) {
            stmt.bindString(17, drovenCarType);
        }
 
        String willingLevel = entity.getWillingLevel();
        if (willingLevel != null) {
            stmt.bindString(18, willingLevel);
        }
 
        String vinNumber = entity.getVinNumber();
        if (vinNumber != null) {
            stmt.bindString(19, vinNumber);
        }
 
        String dealSerialId = entity.getDealSerialId();
        if (dealSerialId != null) {
            stmt.bindString(20, dealSerialId);
        }
 
        String trySerialId = entity.getTrySerialId();
        if (trySerialId != null) {
            stmt.bindString(21, trySerialId);
        }
 
        String retouchTaskId = entity.getRetouchTaskId();
        if (retouchTaskId != null) {
            stmt.bindString(22, retouchTaskId);
        }
 
        String arriveTaskId = entity.getArriveTaskId();
        if (arriveTaskId != null) {
            stmt.bindString(23, arriveTaskId);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(24, userId);
        }
 
        String voiceRecordId = entity.getVoiceRecordId();
        if (voiceRecordId != null) {
            stmt.bindString(25, voiceRecordId);
        }
 
        String remoteVoiceRecordId = entity.getRemoteVoiceRecordId();
        if (remoteVoiceRecordId != null) {
            stmt.bindString(26, remoteVoiceRecordId);
        }
 
        // Stored as 1, 0 or NULL, like the other Boolean flags. The three states survive a save
        // and reload because the null check skips binding.
        Boolean isSync = entity.getIsSync();
        if (isSync != null) {
            stmt.bindLong(27, isSync ? 1L: 0L);
        }
 
        String taskMessage = entity.getTaskMessage();
        if (taskMessage != null) {
            stmt.bindString(28, taskMessage);
        }
 
        String stages = entity.getStages();
        if (stages != null) {
            stmt.bindString(29, stages);
        }
 
        String stageLabels = entity.getStageLabels();
        if (stageLabels != null) {
            stmt.bindString(30, stageLabels);
        }
 
        String images = entity.getImages();
        if (images != null) {
            stmt.bindString(31, images);
        }
 
        // The Integer is auto-unboxed and widened to long for bindLong. Null is skipped, as it is
        // for every field.
        Integer nullVoiceDuration = entity.getNullVoiceDuration();
        if (nullVoiceDuration != null) {
            stmt.bindLong(32, nullVoiceDuration);
        }
 
        Boolean isOrder = entity.getIsOrder();
        if (isOrder != null) {
            stmt.bindLong(33, isOrder ? 1L: 0L);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(34, color);
        }
 
        // Double values are unboxed and bound with bindDouble into the REAL column.
        Double deposit = entity.getDeposit();
        if (deposit != null) {
            stmt.bindDouble(35, deposit);
        }
 
        Integer payMode = entity.getPayMode();
        if (payMode != null) {
            stmt.bindLong(36, payMode);
        }
 
        java.util.Date scheduleDeliveryOn = entity.getScheduleDeliveryOn();
        if (scheduleDeliveryOn != null) {
            stmt.bindLong(37, scheduleDeliveryOn.getTime());
        }
 
        // The Float is unboxed and widened to double for bindDouble. The stored REAL is the exact
        // double value of the float, not the decimal text it was created from.
        Float buyPrice = entity.getBuyPrice();
        if (buyPrice != null) {
            stmt.bindDouble(38, buyPrice);
        }
 
        Float priceDiscount = entity.getPriceDiscount();
        if (priceDiscount != null) {
            stmt.bindDouble(39, priceDiscount);
        }
 
        // Bound at index 40 from ordinal 39. It is independent of buyPrice at index 38.
        Double buyPriceD = entity.getBuyPriceD();
        if (buyPriceD != null) {
            stmt.bindDouble(40, buyPriceD);
        }
 
        Double priceDiscountD = entity.getPriceDiscountD();
        if (priceDiscountD != null) {
            stmt.bindDouble(41, priceDiscountD);
        }
 
        String carNo = entity.getCarNo();
        if (carNo != null) {
            stmt.bindString(42, carNo);
        }
 
        String engineNo = entity.getEngineNo();
        if (engineNo != null) {
            stmt.bindString(43, engineNo);
        }
 
        Boolean isInsureIn = entity.getIsInsureIn();
        if (isInsureIn != null) {
            stmt.bindLong(44, isInsureIn ? 1L: 0L);
        }
 
        String gift = entity.getGift();
        if (gift != null) {
            stmt.bindString(45, gift);
        }
 
        String decoration = entity.getDecoration();
        if (decoration != null) {
            stmt.bindString(46, decoration);
        }
 
        java.util.Date buyOn = entity.getBuyOn();
        if (buyOn != null) {
            stmt.bindLong(47, buyOn.getTime());
        }
 
        java.util.Date orderOn = entity.getOrderOn();
        if (orderOn != null) {
            stmt.bindLong(48, orderOn.getTime());
        }
 
        java.util.Date callOn = entity.getCallOn();
        if (callOn != null) {
            stmt.bindLong(49, callOn.getTime());
        }
 
        Integer callDuration = entity.getCallDuration();
        if (callDuration != null) {
            stmt.bindLong(50, callDuration);
        }
 
        Boolean isManual = entity.getIsManual();
        if (isManual != null) {
            stmt.bindLong(51, isManual ? 1L: 0L);
        }
 
        String saleEventId = entity.getSaleEventId();
        if (saleEventId != null) {
            stmt.bindString(52, saleEventId);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(53, status);
        }
 
        Boolean isDecorate = entity.getIsDecorate();
        if (isDecorate != null) {
            stmt.bindLong(54, isDecorate ? 1L: 0L);
        }
 
        String loseSubreason = entity.getLoseSubreason();
        if (loseSubreason != null) {
            stmt.bindString(55, loseSubreason);
        }
 
        Boolean isThreadKill = entity.getIsThreadKill();
        if (isThreadKill != null) {
            stmt.bindLong(56, isThreadKill ? 1L: 0L);
        }
 
        String backupPhone = entity.getBackupPhone();
        if (backupPhone != null) {
            stmt.bindString(57, backupPhone);
        }
 
        String weixin = entity.getWeixin();
        if (weixin != null) {
            stmt.bindString(58, weixin);
        }
 
        Integer prePayMode = entity.getPrePayMode();
        if (prePayMode != null) {
            stmt.bindLong(59, prePayMode);
        }
 
        Integer preOrder = entity.getPreOrder();
        if (preOrder != null) {
            stmt.bindLong(60, preOrder);
        }
 
        String quoteInfo = entity.getQuoteInfo();
        if (quoteInfo != null) {
            stmt.bindString(61, quoteInfo);
        }
 
        String promotion = entity.getPromotion();
        if (promotion != null) {
            stmt.bindString(62, promotion);
        }
 
        Integer loadPeriod = entity.getLoadPeriod();
        if (loadPeriod != null) {
            stmt.bindLong(63, loadPeriod);
        }
 
        java.util.Date expireOn = entity.getExpireOn();
        if (expireOn != null) {
            stmt.bindLong(64, expireOn.getTime());
        }
 
        String loseReasonArr = entity.getLoseReasonArr();
        if (loseReasonArr != null) {
            stmt.bindString(65, loseReasonArr);
        }
 
        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(66, source);
        }
 
        java.util.Date scheduleDate = entity.getScheduleDate();
        if (scheduleDate != null) {
            stmt.bindLong(67, scheduleDate.getTime());
        }
 
        // signOn is a Long bound directly, with no getTime() conversion, unlike the Date fields
        // nearby.
        Long signOn = entity.getSignOn();
        if (signOn != null) {
            stmt.bindLong(68, signOn);
        }
 
        String carType = entity.getCarType();
        if (carType != null) {
            stmt.bindString(69, carType);
        }
 
        String viewUrl = entity.getViewUrl();
        if (viewUrl != null) {
            stmt.bindString(70, viewUrl);
        }
 
        String answerUrl = entity.getAnswerUrl();
        if (answerUrl != null) {
            stmt.bindString(71, answerUrl);
        }
 
        java.util.Date arriveOn = entity.getArriveOn();
        if (arriveOn != null) {
            stmt.bindLong(72, arriveOn.getTime());
        }
 
        java.util.Date leaveOn = entity.getLeaveOn();
        if (leaveOn != null) {
            stmt.bindLong(73, leaveOn.getTime());
        }
 
        String introducedName = entity.getIntroducedName();
        if (introducedName != null) {
            stmt.bindString(74, introducedName);
        }
 
        String introducedPhone = entity.getIntroducedPhone();
        if (introducedPhone != null) {
            stmt.bindString(75, introducedPhone);
        }
 
        String ownerName = entity.getOwnerName();
        if (ownerName != null) {
            stmt.bindString(76, ownerName);
        }
 
        String ownerPhone = entity.getOwnerPhone();
        if (ownerPhone != null) {
            stmt.bindString(77, ownerPhone);
        }
 
        String secondarySerialId = entity.getSecondarySerialId();
        if (secondarySerialId != null) {
            stmt.bindString(78, secondarySerialId);
        }
 
        String customerName = entity.getCustomerName();
        if (customerName != null) {
            stmt.bindString(79, customerName);
        }
 
        String hisSerialId = entity.getHisSerialId();
        if (hisSerialId != null) {
            stmt.bindString(80, hisSerialId);
        }
 
        String secondaryCarType = entity.getSecondaryCarType();
        if (secondaryCarType != null) {
            stmt.bindString(81, secondaryCarType);
        }
 
        String createReason = entity.getCreateReason();
        if (createReason != null) {
            stmt.bindString(82, createReason);
        }
 
        // applyLose is an Integer bound at index 83 from ordinal 82, while the date loseOn that
        // follows is converted to milliseconds.
        Integer applyLose = entity.getApplyLose();
        if (applyLose != null) {
            stmt.bindLong(83, applyLose);
        }
 
        java.util.Date loseOn = entity.getLoseOn();
        if (loseOn != null) {
            stmt.bindLong(84, loseOn.getTime());
        }
 
        java.util.Date rejectOn = entity.getRejectOn();
        if (rejectOn != null) {
            stmt.bindLong(85, rejectOn.getTime());
        }
 
        String rejectReason = entity.getRejectReason();
        if (rejectReason != null) {
            stmt.bindString(86, rejectReason);
        }
 
        String applyLoseName = entity.getApplyLoseName();
        if (applyLoseName != null) {
            stmt.bindString(87, applyLoseName);
        }
 
        String secondaryModelStat = entity.getSecondaryModelStat();
        if (secondaryModelStat != null) {
            stmt.bindString(88, secondaryModelStat);
        }
 
        String modelStat = entity.getModelStat();
        if (modelStat != null) {
            stmt.bindString(89, modelStat);
        }
 
        String dealSerialModelId = entity.getDealSerialModelId();
        if (dealSerialModelId != null) {
            stmt.bindString(90, dealSerialModelId);
        }
 
        String dealSerialModelName = entity.getDealSerialModelName();
        if (dealSerialModelName != null) {
            stmt.bindString(91, dealSerialModelName);
        }
 
        String buyModelStat = entity.getBuyModelStat();
        if (buyModelStat != null) {
            stmt.bindString(92, buyModelStat);
        }
 
        String orderModelStat = entity.getOrderModelStat();
        if (orderModelStat != null) {
            stmt.bindString(93, orderModelStat);
        }
 
        // The last binding uses index 94 for ordinal 93. The statement's placeholder count must
        // equal the number of properties for every index to line up.
        String tryCarModelStat = entity.getTryCarModelStat();
        if (tryCarModelStat != null) {
            stmt.bindString(94, tryCarModelStat);
        }
    }

    /**
     * Runs the base-class attach step first, then gives the entity this DAO's session, which may
     * be null.
     */
    @Override
    protected void attachEntity(History entity) {
        // The base class's own attach handling is kept before the session is set.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first of this entity's columns, at offset+0. A NULL _id yields null,
        // not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public History readEntity(Cursor cursor, int offset) {
        // The arguments must follow the History constructor's parameter order, which matches
        // ordinals 0 to 93. offset is where this table's columns begin in the cursor, so a cursor
        // whose HISTORY columns start at 5 reads id from column 5 and tryCarModelStat from 98.
        History entity = new History( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // remoteId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // customerId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // remoteCustomerId
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // contactOn
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // userPhone
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // customerPhone
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // description
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // reason
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // retouchOn
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // shopVisitOn
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // isDeal
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // isLost
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // loseReason
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // loseReasonRemark
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // dealCarType
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // drovenCarType
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // willingLevel
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // vinNumber
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // dealSerialId
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // trySerialId
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // retouchTaskId
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // arriveTaskId
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // userId
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // voiceRecordId
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // remoteVoiceRecordId
            cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0, // isSync
            cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27), // taskMessage
            cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28), // stages
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // stageLabels
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // images
            cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31), // nullVoiceDuration
            cursor.isNull(offset + 32) ? null : cursor.getShort(offset + 32) != 0, // isOrder
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // color
            cursor.isNull(offset + 34) ? null : cursor.getDouble(offset + 34), // deposit
            cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35), // payMode
            cursor.isNull(offset + 36) ? null : new java.util.Date(cursor.getLong(offset + 36)), // scheduleDeliveryOn
            cursor.isNull(offset + 37) ? null : cursor.getFloat(offset + 37), // buyPrice
            cursor.isNull(offset + 38) ? null : cursor.getFloat(offset + 38), // priceDiscount
            cursor.isNull(offset + 39) ? null : cursor.getDouble(offset + 39), // buyPriceD
            cursor.isNull(offset + 40) ? null : cursor.getDouble(offset + 40), // priceDiscountD
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // carNo
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // engineNo
            cursor.isNull(offset + 43) ? null : cursor.getShort(offset + 43) != 0, // isInsureIn
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // gift
            cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45), // decoration
            cursor.isNull(offset + 46) ? null : new java.util.Date(cursor.getLong(offset + 46)), // buyOn
            cursor.isNull(offset + 47) ? null : new java.util.Date(cursor.getLong(offset + 47)), // orderOn
            cursor.isNull(offset + 48) ? null : new java.util.Date(cursor.getLong(offset + 48)), // callOn
            cursor.isNull(offset + 49) ? null : cursor.getInt(offset + 49), // callDuration
            cursor.isNull(offset + 50) ? null : cursor.getShort(offset + 50) != 0, // isManual
            cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51), // saleEventId
            cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52), // status
            cursor.isNull(offset + 53) ? null : cursor.getShort(offset + 53) != 0, // isDecorate
            cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54), // loseSubreason
            cursor.isNull(offset + 55) ? null : cursor.getShort(offset + 55) != 0, // isThreadKill
            cursor.isNull(offset + 56) ? null : cursor.getString(offset + 56), // backupPhone
            cursor.isNull(offset + 57) ? null : cursor.getString(offset + 57), // weixin
            cursor.isNull(offset + 58) ? null : cursor.getInt(offset + 58), // prePayMode
            cursor.isNull(offset + 59) ? null : cursor.getInt(offset + 59), // preOrder
            cursor.isNull(offset + 60) ? null : cursor.getString(offset + 60), // quoteInfo
            cursor.isNull(offset + 61) ? null : cursor.getString(offset + 61), // promotion
            cursor.isNull(offset + 62) ? null : cursor.getInt(offset + 62), // loadPeriod
            cursor.isNull(offset + 63) ? null : new java.util.Date(cursor.getLong(offset + 63)), // expireOn
            cursor.isNull(offset + 64) ? null : cursor.getString(offset + 64), // loseReasonArr
            cursor.isNull(offset + 65) ? null : cursor.getString(offset + 65), // source
            cursor.isNull(offset + 66) ? null : new java.util.Date(cursor.getLong(offset + 66)), // scheduleDate
            cursor.isNull(offset + 67) ? null : cursor.getLong(offset + 67), // signOn
            cursor.isNull(offset + 68) ? null : cursor.getString(offset + 68), // carType
            cursor.isNull(offset + 69) ? null : cursor.getString(offset + 69), // viewUrl
            cursor.isNull(offset + 70) ? null : cursor.getString(offset + 70), // answerUrl
            cursor.isNull(offset + 71) ? null : new java.util.Date(cursor.getLong(offset + 71)), // arriveOn
            cursor.isNull(offset + 72) ? null : new java.util.Date(cursor.getLong(offset + 72)), // leaveOn
            cursor.isNull(offset + 73) ? null : cursor.getString(offset + 73), // introducedName
            cursor.isNull(offset + 74) ? null : cursor.getString(offset + 74), // introducedPhone
            cursor.isNull(offset + 75) ? null : cursor.getString(offset + 75), // ownerName
            cursor.isNull(offset + 76) ? null : cursor.getString(offset + 76), // ownerPhone
            cursor.isNull(offset + 77) ? null : cursor.getString(offset + 77), // secondarySerialId
            cursor.isNull(offset + 78) ? null : cursor.getString(offset + 78), // customerName
            cursor.isNull(offset + 79) ? null : cursor.getString(offset + 79), // hisSerialId
            cursor.isNull(offset + 80) ? null : cursor.getString(offset + 80), // secondaryCarType
            cursor.isNull(offset + 81) ? null : cursor.getString(offset + 81), // createReason
            cursor.isNull(offset + 82) ? null : cursor.getInt(offset + 82), // applyLose
            cursor.isNull(offset + 83) ? null : new java.util.Date(cursor.getLong(offset + 83)), // loseOn
            cursor.isNull(offset + 84) ? null : new java.util.Date(cursor.getLong(offset + 84)), // rejectOn
            cursor.isNull(offset + 85) ? null : cursor.getString(offset + 85), // rejectReason
            cursor.isNull(offset + 86) ? null : cursor.getString(offset + 86), // applyLoseName
            cursor.isNull(offset + 87) ? null : cursor.getString(offset + 87), // secondaryModelStat
            cursor.isNull(offset + 88) ? null : cursor.getString(offset + 88), // modelStat
            cursor.isNull(offset + 89) ? null : cursor.getString(offset + 89), // dealSerialModelId
            cursor.isNull(offset + 90) ? null : cursor.getString(offset + 90), // dealSerialModelName
            cursor.isNull(offset + 91) ? null : cursor.getString(offset + 91), // buyModelStat
            cursor.isNull(offset + 92) ? null : cursor.getString(offset + 92), // orderModelStat
            cursor.isNull(offset + 93) ? null : cursor.getString(offset + 93) // tryCarModelStat
        );
        // The new entity has no session yet. It gets one only when attachEntity runs on it.
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, History entity, int offset) {
        // Overwrites every field of an existing entity, id included, from the cursor row. NULL
        // columns set fields to null rather than leaving their previous values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCustomerId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setRemoteCustomerId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Rebuilds the Date from the stored milliseconds, the inverse of getTime() in bindValues.
        entity.setContactOn(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setUserPhone(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCustomerPhone(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDescription(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setReason(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRetouchOn(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setShopVisitOn(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        // getShort(...) != 0 maps 0 to false and any other stored number to true, so a row holding
        // 2 reads as true.
        entity.setIsDeal(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setIsLost(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setLoseReason(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLoseReasonRemark(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDealCarType(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDrovenCarType(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setWillingLevel(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setVinNumber(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setDealSerialId(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setTrySerialId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setRetouchTaskId(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setArriveTaskId(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setUserId(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setVoiceRecordId(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setRemoteVoiceRecordId(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        // Same three-state read as the other flags: NULL gives null, 0 gives false, anything else
        // gives true.
        entity.setIsSync(cursor.isNull(offset + 26) ? null : cursor.getShort(offset + 26) != 0);
        entity.setTaskMessage(cursor.isNull(offset + 27) ? null : cursor.getString(offset + 27));
        entity.setStages(cursor.isNull(offset + 28) ? null : cursor.getString(offset + 28));
        entity.setStageLabels(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setImages(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setNullVoiceDuration(cursor.isNull(offset + 31) ? null : cursor.getInt(offset + 31));
        entity.setIsOrder(cursor.isNull(offset + 32) ? null : cursor.getShort(offset + 32) != 0);
        entity.setColor(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setDeposit(cursor.isNull(offset + 34) ? null : cursor.getDouble(offset + 34));
        entity.setPayMode(cursor.isNull(offset + 35) ? null : cursor.getInt(offset + 35));
        entity.setScheduleDeliveryOn(cursor.isNull(offset + 36) ? null : new java.util.Date(cursor.getLong(offset + 36)));
        // The REAL column is read as a float, undoing the widening done in bindValues.
        entity.setBuyPrice(cursor.isNull(offset + 37) ? null : cursor.getFloat(offset + 37));
        entity.setPriceDiscount(cursor.isNull(offset + 38) ? null : cursor.getFloat(offset + 38));
        entity.setBuyPriceD(cursor.isNull(offset + 39) ? null : cursor.getDouble(offset + 39));
        entity.setPriceDiscountD(cursor.isNull(offset + 40) ? null : cursor.getDouble(offset + 40));
        entity.setCarNo(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setEngineNo(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setIsInsureIn(cursor.isNull(offset + 43) ? null : cursor.getShort(offset + 43) != 0);
        entity.setGift(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setDecoration(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
        entity.setBuyOn(cursor.isNull(offset + 46) ? null : new java.util.Date(cursor.getLong(offset + 46)));
        entity.setOrderOn(cursor.isNull(offset + 47) ? null : new java.util.Date(cursor.getLong(offset + 47)));
        entity.setCallOn(cursor.isNull(offset + 48) ? null : new java.util.Date(cursor.getLong(offset + 48)));
        entity.setCallDuration(cursor.isNull(offset + 49) ? null : cursor.getInt(offset + 49));
        entity.setIsManual(cursor.isNull(offset + 50) ? null : cursor.getShort(offset + 50) != 0);
        entity.setSaleEventId(cursor.isNull(offset + 51) ? null : cursor.getString(offset + 51));
        entity.setStatus(cursor.isNull(offset + 52) ? null : cursor.getString(offset + 52));
        entity.setIsDecorate(cursor.isNull(offset + 53) ? null : cursor.getShort(offset + 53) != 0);
        entity.setLoseSubreason(cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54));
        entity.setIsThreadKill(cursor.isNull(offset + 55) ? null : cursor.getShort(offset + 55) != 0);
        entity.setBackupPhone(cursor.isNull(offset + 56) ? null : cursor.getString(offset + 56));
        entity.setWeixin(cursor.isNull(offset + 57) ? null : cursor.getString(offset + 57));
        entity.setPrePayMode(cursor.isNull(offset + 58) ? null : cursor.getInt(offset + 58));
        entity.setPreOrder(cursor.isNull(offset + 59) ? null : cursor.getInt(offset + 59));
        entity.setQuoteInfo(cursor.isNull(offset + 60) ? null : cursor.getString(offset + 60));
        entity.setPromotion(cursor.isNull(offset + 61) ? null : cursor.getString(offset + 61));
        entity.setLoadPeriod(cursor.isNull(offset + 62) ? null : cursor.getInt(offset + 62));
        entity.setExpireOn(cursor.isNull(offset + 63) ? null : new java.util.Date(cursor.getLong(offset + 63)));
        entity.setLoseReasonArr(cursor.isNull(offset + 64) ? null : cursor.getString(offset + 64));
        entity.setSource(cursor.isNull(offset + 65) ? null : cursor.getString(offset + 65));
        entity.setScheduleDate(cursor.isNull(offset + 66) ? null : new java.util.Date(cursor.getLong(offset + 66)));
        // Read as a plain Long, matching the direct bindLong used for signOn.
        entity.setSignOn(cursor.isNull(offset + 67) ? null : cursor.getLong(offset + 67));
        entity.setCarType(cursor.isNull(offset + 68) ? null : cursor.getString(offset + 68));
        entity.setViewUrl(cursor.isNull(offset + 69) ? null : cursor.getString(offset + 69));
        entity.setAnswerUrl(cursor.isNull(offset + 70) ? null : cursor.getString(offset + 70));
        entity.setArriveOn(cursor.isNull(offset + 71) ? null : new java.util.Date(cursor.getLong(offset + 71)));
        entity.setLeaveOn(cursor.isNull(offset + 72) ? null : new java.util.Date(cursor.getLong(offset + 72)));
        entity.setIntroducedName(cursor.isNull(offset + 73) ? null : cursor.getString(offset + 73));
        entity.setIntroducedPhone(cursor.isNull(offset + 74) ? null : cursor.getString(offset + 74));
        entity.setOwnerName(cursor.isNull(offset + 75) ? null : cursor.getString(offset + 75));
        entity.setOwnerPhone(cursor.isNull(offset + 76) ? null : cursor.getString(offset + 76));
        entity.setSecondarySerialId(cursor.isNull(offset + 77) ? null : cursor.getString(offset + 77));
        entity.setCustomerName(cursor.isNull(offset + 78) ? null : cursor.getString(offset + 78));
        entity.setHisSerialId(cursor.isNull(offset + 79) ? null : cursor.getString(offset + 79));
        entity.setSecondaryCarType(cursor.isNull(offset + 80) ? null : cursor.getString(offset + 80));
        entity.setCreateReason(cursor.isNull(offset + 81) ? null : cursor.getString(offset + 81));
        entity.setApplyLose(cursor.isNull(offset + 82) ? null : cursor.getInt(offset + 82));
        entity.setLoseOn(cursor.isNull(offset + 83) ? null : new java.util.Date(cursor.getLong(offset + 83)));
        entity.setRejectOn(cursor.isNull(offset + 84) ? null : new java.util.Date(cursor.getLong(offset + 84)));
        entity.setRejectReason(cursor.isNull(offset + 85) ? null : cursor.getString(offset + 85));
        entity.setApplyLoseName(cursor.isNull(offset + 86) ? null : cursor.getString(offset + 86));
        entity.setSecondaryModelStat(cursor.isNull(offset + 87) ? null : cursor.getString(offset + 87));
        entity.setModelStat(cursor.isNull(offset + 88) ? null : cursor.getString(offset + 88));
        entity.setDealSerialModelId(cursor.isNull(offset + 89) ? null : cursor.getString(offset + 89));
        entity.setDealSerialModelName(cursor.isNull(offset + 90) ? null : cursor.getString(offset + 90));
        entity.setBuyModelStat(cursor.isNull(offset + 91) ? null : cursor.getString(offset + 91));
        entity.setOrderModelStat(cursor.isNull(offset + 92) ? null : cursor.getString(offset + 92));
        // Last column, at offset+93. It must stay in step with ordinal 93 and bind index 94.
        entity.setTryCarModelStat(cursor.isNull(offset + 93) ? null : cursor.getString(offset + 93));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(History entity, long rowId) {
        // Copies the rowid that SQLite assigned into the entity, so a null id becomes, for
        // example, 42 after the insert. The same value is returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(History entity) {
        // A null entity yields a null key instead of throwing. Otherwise the result is the
        // entity's id, which is null before the first insert.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Always reports true to the base class.
        return true;
    }

}
