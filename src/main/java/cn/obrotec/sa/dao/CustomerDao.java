/*
 * Maps Customer objects to and from the SQLite table CUSTOMER, one row per object and 118 columns
 * per row. The static createTable and dropTable methods manage the schema. bindValues copies an
 * object's fields into a prepared statement for writing. readKey and the two readEntity overloads
 * turn cursor rows back into objects, and updateKeyAfterInsert stores the generated row id on the
 * object. Every part depends on one shared column order, fixed by the ordinals in Properties, so a
 * column's position must match everywhere. A Property's ordinal N is its position in the CREATE
 * TABLE list, its cursor column offset+N, and its statement bind index N+1.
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
 * DAO for table "CUSTOMER".
 */
@NBSInstrumented
public class CustomerDao extends AbstractDao<Customer, Long> {

    /**
     * The SQL in createTable, dropTable and the index statements spells out CUSTOMER as a literal
     * rather than reading this constant. Renaming the table therefore means changing the constant
     * and every one of those literals together.
     */
    public static final String TABLENAME = "CUSTOMER";

    /**
     * Properties of entity Customer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * In each Property the arguments are the ordinal, the Java type, the field name, the
         * primary-key flag and the column name. Only Id has the flag set, and its column is _id,
         * which is INTEGER PRIMARY KEY in the schema. That makes it the row id: when Id is null on
         * insert, SQLite picks the value itself.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * RemoteId is the first column of the unique index built in createTable. Changing its
         * column name here without changing that index statement would leave the index pointing at
         * a column that no longer exists.
         */
        public final static Property RemoteId = new Property(1, String.class, "remoteId", false, "REMOTE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Age = new Property(3, String.class, "age", false, "AGE");
        public final static Property Phone = new Property(4, String.class, "phone", false, "PHONE");
        public final static Property Sex = new Property(5, String.class, "sex", false, "SEX");
        public final static Property Job = new Property(6, String.class, "job", false, "JOB");
        public final static Property ConsultantId = new Property(7, String.class, "consultantId", false, "CONSULTANT_ID");
        public final static Property Consultant = new Property(8, String.class, "consultant", false, "CONSULTANT");
        public final static Property CarType = new Property(9, String.class, "carType", false, "CAR_TYPE");
        public final static Property SerialId = new Property(10, String.class, "serialId", false, "SERIAL_ID");
        public final static Property WillingLevel = new Property(11, String.class, "willingLevel", false, "WILLING_LEVEL");
        public final static Property Reason = new Property(12, String.class, "reason", false, "REASON");
        public final static Property OwnCar = new Property(13, String.class, "ownCar", false, "OWN_CAR");
        public final static Property Status = new Property(14, String.class, "status", false, "STATUS");
        public final static Property TryCar = new Property(15, String.class, "tryCar", false, "TRY_CAR");
        public final static Property Budget = new Property(16, String.class, "budget", false, "BUDGET");
        public final static Property CompareCar = new Property(17, String.class, "compareCar", false, "COMPARE_CAR");
        public final static Property Replace = new Property(18, String.class, "replace", false, "REPLACE");
        public final static Property CreateReason = new Property(19, String.class, "createReason", false, "CREATE_REASON");
        /**
         * Properties typed java.util.Date are stored in INTEGER columns as epoch milliseconds and
         * rebuilt from that long when read. A date of exactly the epoch is stored as 0, which is
         * still kept apart from a missing date, because a missing one stays SQL NULL.
         */
        public final static Property CreatedOn = new Property(20, java.util.Date.class, "createdOn", false, "CREATED_ON");
        public final static Property ModifiedOn = new Property(21, java.util.Date.class, "modifiedOn", false, "MODIFIED_ON");
        public final static Property LatestContactOn = new Property(22, java.util.Date.class, "latestContactOn", false, "LATEST_CONTACT_ON");
        public final static Property LoseReason = new Property(23, String.class, "loseReason", false, "LOSE_REASON");
        public final static Property CarNo = new Property(24, String.class, "carNo", false, "CAR_NO");
        public final static Property PurchasedOn = new Property(25, java.util.Date.class, "purchasedOn", false, "PURCHASED_ON");
        public final static Property SaleName = new Property(26, String.class, "saleName", false, "SALE_NAME");
        /**
         * Integer properties use INTEGER columns. They are bound through bindLong, which widens
         * the int, and read back with getInt. Values from outside the int range that reach the
         * column by another path would not come back intact through getInt.
         */
        public final static Property HistoryCount = new Property(27, Integer.class, "historyCount", false, "HISTORY_COUNT");
        public final static Property ScheduleDate = new Property(28, java.util.Date.class, "scheduleDate", false, "SCHEDULE_DATE");
        public final static Property BuyType = new Property(29, String.class, "buyType", false, "BUY_TYPE");
        public final static Property BuyOn = new Property(30, java.util.Date.class, "buyOn", false, "BUY_ON");
        public final static Property StatusOn = new Property(31, java.util.Date.class, "statusOn", false, "STATUS_ON");
        public final static Property RemarkB = new Property(32, String.class, "remarkB", false, "REMARK_B");
        public final static Property RejectReason = new Property(33, String.class, "rejectReason", false, "REJECT_REASON");
        public final static Property Phase = new Property(34, String.class, "phase", false, "PHASE");
        public final static Property LoseReasonRemark = new Property(35, String.class, "loseReasonRemark", false, "LOSE_REASON_REMARK");
        public final static Property ReplaceCarType = new Property(36, String.class, "replaceCarType", false, "REPLACE_CAR_TYPE");
        public final static Property CampaignId = new Property(37, String.class, "campaignId", false, "CAMPAIGN_ID");
        public final static Property ReplaceBuyOn = new Property(38, java.util.Date.class, "replaceBuyOn", false, "REPLACE_BUY_ON");
        public final static Property Birthday = new Property(39, java.util.Date.class, "birthday", false, "BIRTHDAY");
        public final static Property ReplaceMileage = new Property(40, Integer.class, "replaceMileage", false, "REPLACE_MILEAGE");
        public final static Property Creator = new Property(41, String.class, "creator", false, "CREATOR");
        /**
         * Boolean properties are stored in INTEGER columns as 1 for true and 0 for false. On
         * reading, any non-zero value counts as true and NULL stays null, so there are three
         * possible states: true, false and unknown.
         */
        public final static Property IsSync = new Property(42, Boolean.class, "isSync", false, "IS_SYNC");
        public final static Property OrderOn = new Property(43, java.util.Date.class, "orderOn", false, "ORDER_ON");
        public final static Property Color = new Property(44, String.class, "color", false, "COLOR");
        /**
         * Double properties map to REAL columns and go through bindDouble and getDouble unchanged.
         */
        public final static Property Deposit = new Property(45, Double.class, "deposit", false, "DEPOSIT");
        public final static Property PayMode = new Property(46, Integer.class, "payMode", false, "PAY_MODE");
        public final static Property ScheduleDeliveryOn = new Property(47, java.util.Date.class, "scheduleDeliveryOn", false, "SCHEDULE_DELIVERY_ON");
        public final static Property IsInsureIn = new Property(48, Boolean.class, "isInsureIn", false, "IS_INSURE_IN");
        /**
         * BuyPrice and PriceDiscount are Float but share the REAL storage of the Double columns. A
         * Float is widened when it is bound, for example 0.1f is stored as 0.10000000149011612,
         * and narrowed back to 0.1f by getFloat when read.
         */
        public final static Property BuyPrice = new Property(49, Float.class, "buyPrice", false, "BUY_PRICE");
        public final static Property PriceDiscount = new Property(50, Float.class, "priceDiscount", false, "PRICE_DISCOUNT");
        /**
         * BuyPriceD and PriceDiscountD are separate REAL columns with their own ordinals. The code
         * here never copies values between them and BuyPrice or PriceDiscount, so each pair is
         * written and read independently.
         */
        public final static Property BuyPriceD = new Property(51, Double.class, "buyPriceD", false, "BUY_PRICE_D");
        public final static Property PriceDiscountD = new Property(52, Double.class, "priceDiscountD", false, "PRICE_DISCOUNT_D");
        public final static Property VinNumber = new Property(53, String.class, "vinNumber", false, "VIN_NUMBER");
        public final static Property EngineNo = new Property(54, String.class, "engineNo", false, "ENGINE_NO");
        public final static Property Gift = new Property(55, String.class, "gift", false, "GIFT");
        public final static Property Decoration = new Property(56, String.class, "decoration", false, "DECORATION");
        public final static Property OwnerName = new Property(57, String.class, "ownerName", false, "OWNER_NAME");
        public final static Property OwnerPhone = new Property(58, String.class, "ownerPhone", false, "OWNER_PHONE");
        public final static Property Type = new Property(59, String.class, "type", false, "TYPE");
        /**
         * UserId is the second column of the unique index on REMOTE_ID, USER_ID and SALE_EVENT_ID.
         */
        public final static Property UserId = new Property(60, String.class, "userId", false, "USER_ID");
        /**
         * SaleEventId completes the unique triple. Two rows with the same three non-null values
         * cannot coexist. SQLite treats NULLs as distinct in a unique index, so rows in which any
         * of the three is null never clash.
         */
        public final static Property SaleEventId = new Property(61, String.class, "saleEventId", false, "SALE_EVENT_ID");
        public final static Property IsCurrent = new Property(62, Boolean.class, "isCurrent", false, "IS_CURRENT");
        public final static Property IsDecorate = new Property(63, Boolean.class, "isDecorate", false, "IS_DECORATE");
        public final static Property LoseSubreason = new Property(64, String.class, "loseSubreason", false, "LOSE_SUBREASON");
        public final static Property LoseSource = new Property(65, String.class, "loseSource", false, "LOSE_SOURCE");
        public final static Property Province = new Property(66, String.class, "province", false, "PROVINCE");
        public final static Property City = new Property(67, String.class, "city", false, "CITY");
        public final static Property District = new Property(68, String.class, "district", false, "DISTRICT");
        public final static Property Address = new Property(69, String.class, "address", false, "ADDRESS");
        public final static Property BackupPhone = new Property(70, String.class, "backupPhone", false, "BACKUP_PHONE");
        public final static Property Weixin = new Property(71, String.class, "weixin", false, "WEIXIN");
        public final static Property PrePayMode = new Property(72, Integer.class, "prePayMode", false, "PRE_PAY_MODE");
        public final static Property PreOrder = new Property(73, Integer.class, "preOrder", false, "PRE_ORDER");
        public final static Property QuoteInfo = new Property(74, String.class, "quoteInfo", false, "QUOTE_INFO");
        public final static Property Promotion = new Property(75, String.class, "promotion", false, "PROMOTION");
        public final static Property BackupCarType = new Property(76, String.class, "backupCarType", false, "BACKUP_CAR_TYPE");
        public final static Property BackupCarTypeId = new Property(77, String.class, "backupCarTypeId", false, "BACKUP_CAR_TYPE_ID");
        public final static Property Attention = new Property(78, Boolean.class, "attention", false, "ATTENTION");
        public final static Property ClosingRatio = new Property(79, Double.class, "closingRatio", false, "CLOSING_RATIO");
        public final static Property SaleleadId = new Property(80, String.class, "saleleadId", false, "SALELEAD_ID");
        public final static Property Operator = new Property(81, String.class, "operator", false, "OPERATOR");
        public final static Property ArrivedStatus = new Property(82, String.class, "arrivedStatus", false, "ARRIVED_STATUS");
        public final static Property HasUser = new Property(83, Boolean.class, "hasUser", false, "HAS_USER");
        public final static Property CreatedBy = new Property(84, String.class, "createdBy", false, "CREATED_BY");
        public final static Property CreateSource = new Property(85, String.class, "createSource", false, "CREATE_SOURCE");
        public final static Property OwnerType = new Property(86, String.class, "ownerType", false, "OWNER_TYPE");
        public final static Property HasUserId = new Property(87, String.class, "hasUserId", false, "HAS_USER_ID");
        public final static Property LoadPeriod = new Property(88, Integer.class, "loadPeriod", false, "LOAD_PERIOD");
        public final static Property ExpireOn = new Property(89, java.util.Date.class, "expireOn", false, "EXPIRE_ON");
        /**
         * IsLocalDeal is typed String and stored as TEXT. Unlike the Boolean columns, its value is
         * kept exactly as given, with no 0/1 conversion.
         */
        public final static Property IsLocalDeal = new Property(90, String.class, "isLocalDeal", false, "IS_LOCAL_DEAL");
        public final static Property MarketingCampaignName = new Property(91, String.class, "marketingCampaignName", false, "MARKETING_CAMPAIGN_NAME");
        public final static Property LoseReasonArr = new Property(92, String.class, "loseReasonArr", false, "LOSE_REASON_ARR");
        /**
         * WillOrderNum, NameNum, CarTypeNum and BuyTypeNum each get a plain, non-unique index in
         * createTable. Filtering or ordering on them can therefore use that index.
         */
        public final static Property WillOrderNum = new Property(93, Double.class, "willOrderNum", false, "WILL_ORDER_NUM");
        public final static Property RoleName = new Property(94, String.class, "roleName", false, "ROLE_NAME");
        /**
         * CreatedOnStr is an independent TEXT column. Nothing in this class derives it from
         * CreatedOn or keeps the two in step.
         */
        public final static Property CreatedOnStr = new Property(95, String.class, "createdOnStr", false, "CREATED_ON_STR");
        public final static Property NextContactOn = new Property(96, java.util.Date.class, "nextContactOn", false, "NEXT_CONTACT_ON");
        public final static Property NameNum = new Property(97, Double.class, "nameNum", false, "NAME_NUM");
        public final static Property CarTypeNum = new Property(98, Double.class, "carTypeNum", false, "CAR_TYPE_NUM");
        public final static Property BuyTypeNum = new Property(99, Double.class, "buyTypeNum", false, "BUY_TYPE_NUM");
        public final static Property ModelStat = new Property(100, String.class, "modelStat", false, "MODEL_STAT");
        public final static Property Serial = new Property(101, String.class, "serial", false, "SERIAL");
        public final static Property YearName = new Property(102, String.class, "yearName", false, "YEAR_NAME");
        public final static Property BackupModelStat = new Property(103, String.class, "backupModelStat", false, "BACKUP_MODEL_STAT");
        public final static Property SerialModelId = new Property(104, String.class, "serialModelId", false, "SERIAL_MODEL_ID");
        public final static Property SerialModelName = new Property(105, String.class, "serialModelName", false, "SERIAL_MODEL_NAME");
        public final static Property BackupSerialModelId = new Property(106, String.class, "backupSerialModelId", false, "BACKUP_SERIAL_MODEL_ID");
        public final static Property BackupSerialModelName = new Property(107, String.class, "backupSerialModelName", false, "BACKUP_SERIAL_MODEL_NAME");
        public final static Property BuySerialModelId = new Property(108, String.class, "buySerialModelId", false, "BUY_SERIAL_MODEL_ID");
        public final static Property BuySerialModelName = new Property(109, String.class, "buySerialModelName", false, "BUY_SERIAL_MODEL_NAME");
        public final static Property BuyModelStat = new Property(110, String.class, "buyModelStat", false, "BUY_MODEL_STAT");
        public final static Property OrderModelStat = new Property(111, String.class, "orderModelStat", false, "ORDER_MODEL_STAT");
        public final static Property IsSameLead = new Property(112, Boolean.class, "isSameLead", false, "IS_SAME_LEAD");
        public final static Property ArriveCount = new Property(113, Integer.class, "arriveCount", false, "ARRIVE_COUNT");
        public final static Property TagArray = new Property(114, String.class, "tagArray", false, "TAG_ARRAY");
        public final static Property MergeSource = new Property(115, String.class, "mergeSource", false, "MERGE_SOURCE");
        public final static Property Source1 = new Property(116, String.class, "source1", false, "SOURCE1");
        /**
         * Source2 has the highest ordinal, 117, so the table has 118 columns. It is bound at index
         * 118 and read at offset+117. A new property would take ordinal 118 and need a matching
         * entry at the end of every list in this class.
         */
        public final static Property Source2 = new Property(117, String.class, "source2", false, "SOURCE2");
    }

    /**
     * Holds the session handed to entities in attachEntity. Only the two-argument constructor sets
     * it, so with the one-argument constructor it stays null.
     */
    private DaoSession daoSession;

    /**
     * Creates a DAO without a session. Entities attached through this instance receive a null
     * session from attachEntity.
     */
    public CustomerDao(DaoConfig config) {
        super(config);
    }

    /**
     * Passes the session to the base class and also keeps it locally, because attachEntity needs
     * it for every entity this DAO loads or inserts.
     */
    public CustomerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // The trailing space lets the clause be dropped straight into the statements. For example,
        // true gives "CREATE TABLE IF NOT EXISTS 'CUSTOMER' (" and false gives "CREATE TABLE
        // 'CUSTOMER' (". The same clause is reused for every index, so a repeat call with true
        // creates nothing and raises no error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column types follow the Java types: String becomes TEXT; Long, Integer, Boolean and Date
        // become INTEGER; Float and Double become REAL. No column except _id has NOT NULL or a
        // default, which is why every bind and read elsewhere in this class allows null.
        String sql = "CREATE TABLE " + constraint + "'CUSTOMER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'REMOTE_ID' TEXT," + // 1: remoteId
                "'NAME' TEXT," + // 2: name
                "'AGE' TEXT," + // 3: age
                "'PHONE' TEXT," + // 4: phone
                "'SEX' TEXT," + // 5: sex
                "'JOB' TEXT," + // 6: job
                "'CONSULTANT_ID' TEXT," + // 7: consultantId
                "'CONSULTANT' TEXT," + // 8: consultant
                "'CAR_TYPE' TEXT," + // 9: carType
                "'SERIAL_ID' TEXT," + // 10: serialId
                "'WILLING_LEVEL' TEXT," + // 11: willingLevel
                "'REASON' TEXT," + // 12: reason
                "'OWN_CAR' TEXT," + // 13: ownCar
                "'STATUS' TEXT," + // 14: status
                "'TRY_CAR' TEXT," + // 15: tryCar
                "'BUDGET' TEXT," + // 16: budget
                "'COMPARE_CAR' TEXT," + // 17: compareCar
                "'REPLACE' TEXT," + // 18: replace
                "'CREATE_REASON' TEXT," + // 19: createReason
                "'CREATED_ON' INTEGER," + // 20: createdOn
                "'MODIFIED_ON' INTEGER," + // 21: modifiedOn
                "'LATEST_CONTACT_ON' INTEGER," + // 22: latestContactOn
                "'LOSE_REASON' TEXT," + // 23: loseReason
                "'CAR_NO' TEXT," + // 24: carNo
                "'PURCHASED_ON' INTEGER," + // 25: purchasedOn
                "'SALE_NAME' TEXT," + // 26: saleName
                "'HISTORY_COUNT' INTEGER," + // 27: historyCount
                "'SCHEDULE_DATE' INTEGER," + // 28: scheduleDate
                "'BUY_TYPE' TEXT," + // 29: buyType
                "'BUY_ON' INTEGER," + // 30: buyOn
                "'STATUS_ON' INTEGER," + // 31: statusOn
                "'REMARK_B' TEXT," + // 32: remarkB
                "'REJECT_REASON' TEXT," + // 33: rejectReason
                "'PHASE' TEXT," + // 34: phase
                "'LOSE_REASON_REMARK' TEXT," + // 35: loseReasonRemark
                "'REPLACE_CAR_TYPE' TEXT," + // 36: replaceCarType
                "'CAMPAIGN_ID' TEXT," + // 37: campaignId
                "'REPLACE_BUY_ON' INTEGER," + // 38: replaceBuyOn
                "'BIRTHDAY' INTEGER," + // 39: birthday
                "'REPLACE_MILEAGE' INTEGER," + // 40: replaceMileage
                "'CREATOR' TEXT," + // 41: creator
                "'IS_SYNC' INTEGER," + // 42: isSync
                "'ORDER_ON' INTEGER," + // 43: orderOn
                "'COLOR' TEXT," + // 44: color
                "'DEPOSIT' REAL," + // 45: deposit
                "'PAY_MODE' INTEGER," + // 46: payMode
                "'SCHEDULE_DELIVERY_ON' INTEGER," + // 47: scheduleDeliveryOn
                "'IS_INSURE_IN' INTEGER," + // 48: isInsureIn
                "'BUY_PRICE' REAL," + // 49: buyPrice
                "'PRICE_DISCOUNT' REAL," + // 50: priceDiscount
                "'BUY_PRICE_D' REAL," + // 51: buyPriceD
                "'PRICE_DISCOUNT_D' REAL," + // 52: priceDiscountD
                "'VIN_NUMBER' TEXT," + // 53: vinNumber
                "'ENGINE_NO' TEXT," + // 54: engineNo
                "'GIFT' TEXT," + // 55: gift
                "'DECORATION' TEXT," + // 56: decoration
                "'OWNER_NAME' TEXT," + // 57: ownerName
                "'OWNER_PHONE' TEXT," + // 58: ownerPhone
                "'TYPE' TEXT," + // 59: type
                "'USER_ID' TEXT," + // 60: userId
                "'SALE_EVENT_ID' TEXT," + // 61: saleEventId
                "'IS_CURRENT' INTEGER," + // 62: isCurrent
                "'IS_DECORATE' INTEGER," + // 63: isDecorate
                "'LOSE_SUBREASON' TEXT," + // 64: loseSubreason
                "'LOSE_SOURCE' TEXT," + // 65: loseSource
                "'PROVINCE' TEXT," + // 66: province
                "'CITY' TEXT," + // 67: city
                "'DISTRICT' TEXT," + // 68: district
                "'ADDRESS' TEXT," + // 69: address
                "'BACKUP_PHONE' TEXT," + // 70: backupPhone
                "'WEIXIN' TEXT," + // 71: weixin
                "'PRE_PAY_MODE' INTEGER," + // 72: prePayMode
                "'PRE_ORDER' INTEGER," + // 73: preOrder
                "'QUOTE_INFO' TEXT," + // 74: quoteInfo
                "'PROMOTION' TEXT," + // 75: promotion
                "'BACKUP_CAR_TYPE' TEXT," + // 76: backupCarType
                "'BACKUP_CAR_TYPE_ID' TEXT," + // 77: backupCarTypeId
                "'ATTENTION' INTEGER," + // 78: attention
                "'CLOSING_RATIO' REAL," + // 79: closingRatio
                "'SALELEAD_ID' TEXT," + // 80: saleleadId
                "'OPERATOR' TEXT," + // 81: operator
                "'ARRIVED_STATUS' TEXT," + // 82: arrivedStatus
                "'HAS_USER' INTEGER," + // 83: hasUser
                "'CREATED_BY' TEXT," + // 84: createdBy
                "'CREATE_SOURCE' TEXT," + // 85: createSource
                "'OWNER_TYPE' TEXT," + // 86: ownerType
                "'HAS_USER_ID' TEXT," + // 87: hasUserId
                "'LOAD_PERIOD' INTEGER," + // 88: loadPeriod
                "'EXPIRE_ON' INTEGER," + // 89: expireOn
                "'IS_LOCAL_DEAL' TEXT," + // 90: isLocalDeal
                "'MARKETING_CAMPAIGN_NAME' TEXT," + // 91: marketingCampaignName
                "'LOSE_REASON_ARR' TEXT," + // 92: loseReasonArr
                "'WILL_ORDER_NUM' REAL," + // 93: willOrderNum
                "'ROLE_NAME' TEXT," + // 94: roleName
                "'CREATED_ON_STR' TEXT," + // 95: createdOnStr
                "'NEXT_CONTACT_ON' INTEGER," + // 96: nextContactOn
                "'NAME_NUM' REAL," + // 97: nameNum
                "'CAR_TYPE_NUM' REAL," + // 98: carTypeNum
                "'BUY_TYPE_NUM' REAL," + // 99: buyTypeNum
                "'MODEL_STAT' TEXT," + // 100: modelStat
                "'SERIAL' TEXT," + // 101: serial
                "'YEAR_NAME' TEXT," + // 102: yearName
                "'BACKUP_MODEL_STAT' TEXT," + // 103: backupModelStat
                "'SERIAL_MODEL_ID' TEXT," + // 104: serialModelId
                "'SERIAL_MODEL_NAME' TEXT," + // 105: serialModelName
                "'BACKUP_SERIAL_MODEL_ID' TEXT," + // 106: backupSerialModelId
                "'BACKUP_SERIAL_MODEL_NAME' TEXT," + // 107: backupSerialModelName
                "'BUY_SERIAL_MODEL_ID' TEXT," + // 108: buySerialModelId
                "'BUY_SERIAL_MODEL_NAME' TEXT," + // 109: buySerialModelName
                "'BUY_MODEL_STAT' TEXT," + // 110: buyModelStat
                "'ORDER_MODEL_STAT' TEXT," + // 111: orderModelStat
                "'IS_SAME_LEAD' INTEGER," + // 112: isSameLead
                "'ARRIVE_COUNT' INTEGER," + // 113: arriveCount
                "'TAG_ARRAY' TEXT," + // 114: tagArray
                "'MERGE_SOURCE' TEXT," + // 115: mergeSource
                "'SOURCE1' TEXT," + // 116: source1
                "'SOURCE2' TEXT);"; // 117: source2
        // db is declared as SQLiteDatabase, so this test holds for any non-null db. In that case
        // the statement runs through NBSSQLiteInstrumentation.execSQL, which receives the database
        // together with the SQL.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
        // The index statements run after the table statement because each one names CUSTOMER and
        // its columns. The first index is UNIQUE and makes inserts fail when they repeat an
        // existing non-null REMOTE_ID, USER_ID and SALE_EVENT_ID combination. The other four speed
        // up lookups on single numeric columns.
        String[] indexes = {
                "CREATE UNIQUE INDEX " + constraint + "IDX_CUSTOMER_REMOTE_ID_USER_ID_SALE_EVENT_ID ON CUSTOMER (REMOTE_ID,USER_ID,SALE_EVENT_ID);",
                "CREATE INDEX " + constraint + "IDX_CUSTOMER_WILL_ORDER_NUM ON CUSTOMER (WILL_ORDER_NUM);",
                "CREATE INDEX " + constraint + "IDX_CUSTOMER_NAME_NUM ON CUSTOMER (NAME_NUM);",
                "CREATE INDEX " + constraint + "IDX_CUSTOMER_CAR_TYPE_NUM ON CUSTOMER (CAR_TYPE_NUM);",
                "CREATE INDEX " + constraint + "IDX_CUSTOMER_BUY_TYPE_NUM ON CUSTOMER (BUY_TYPE_NUM);"
        };
        // Each index is created by its own execSQL call, one statement per call, in array order.
        // If one fails, an exception stops the loop, and the indexes after it are not created.
        for (String index : indexes) {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(index);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, index);
            }
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Only the table is named here; SQLite removes the table's indexes along with it. With
        // ifExists false and no CUSTOMER table present, SQLite reports an error instead of doing
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CUSTOMER'";
        // This uses the same non-null test as createTable, so in practice the drop also goes
        // through NBSSQLiteInstrumentation.execSQL.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Customer entity) {
        // A prepared statement keeps its bound values between executions. Clearing them first
        // means a field that is null in this entity becomes SQL NULL, rather than a value left
        // over from the previous entity bound to the same statement.
        stmt.clearBindings();
 
        // Bind indexes are one-based, so the Property with ordinal N is bound at N+1. For example,
        // Id with ordinal 0 goes to 1 and Name with ordinal 2 goes to 3. Shifting any single index
        // would write each value into its neighbour's column.
        Long id = entity.getId();
        // A null id is left unbound, so _id receives NULL on insert and SQLite assigns the next
        // row id. updateKeyAfterInsert then writes that id back onto the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            // Strings are bound as they are, with no trimming or length limit. An empty string is
            // stored as empty text, not NULL; only a Java null skips the bind.
            stmt.bindString(2, remoteId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String age = entity.getAge();
        if (age != null) {
            stmt.bindString(4, age);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(5, phone);
        }
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(6, sex);
        }
 
        String job = entity.getJob();
        if (job != null) {
            stmt.bindString(7, job);
        }
 
        String consultantId = entity.getConsultantId();
        if (consultantId != null) {
            stmt.bindString(8, consultantId);
        }
 
        String consultant = entity.getConsultant();
        if (consultant != null) {
            stmt.bindString(9, consultant);
        }
 
        String carType = entity.getCarType();
        if (carType != null) {
            stmt.bindString(10, carType);
        }
 
        String serialId = entity.getSerialId();
        if (serialId != null) {
            stmt.bindString(11, serialId);
        }
 
        String willingLevel = entity.getWillingLevel();
        if (willingLevel != null) {
            stmt.bindString(12, willingLevel);
        }
 
        String reason = entity.getReason();
        if (reason != null) {
            stmt.bindString(13, reason);
        }
 
        String ownCar = entity.getOwnCar();
        if (ownCar != null) {
            stmt.bindString(14, ownCar);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(15, status);
        }
 
        String tryCar = entity.getTryCar();
        if (tryCar != null) {
            stmt.bindString(16, tryCar);
        }
 
        String budget = entity.getBudget();
        if (budget != null) {
            stmt.bindString(17, budget);
        }
 
        String compareCar = entity.getCompareCar();
        if (compareCar != null) {
            stmt.bindString(18, compareCar);
        }
 
        String replace = entity.getReplace();
        if (replace != null) {
            stmt.bindString(19, replace);
        }
 
        String createReason = entity.getCreateReason();
        if (createReason != null) {
            stmt.bindString(20, createReason);
        }
 
        java.util.Date createdOn = entity.getCreatedOn();
        if (createdOn != null) {
            // getTime gives epoch milliseconds. For example, a date one second after the epoch is
            // bound as 1000L, and readEntity rebuilds it as new Date(1000). Any time zone
            // information outside that instant is not stored.
            stmt.bindLong(21, createdOn.getTime());
        }
 
        java.util.Date modifiedOn = entity.getModifiedOn();
        if (modifiedOn != null) {
            stmt.bindLong(22, modifiedOn.getTime());
        }
 
        java.util.Date latestContactOn = entity.getLatestContactOn();
        if (latestContactOn != null) {
            stmt.bindLong(23, latestContactOn.getTime());
        }
 
        String loseReason = entity.getLoseReason();
        if (loseReason != null) {
            stmt.bindString(24, loseReason);
        }
 
        String carNo = entity.getCarNo();
        if (carNo != null) {
            stmt.bindString(25, carNo);
        }
 
        java.util.Date purchasedOn = entity.getPurchasedOn();
        if (purchasedOn != null) {
            stmt.bindLong(26, purchasedOn.getTime());
        }
 
        String saleName = entity.getSaleName();
        if (saleName != null) {
            stmt.bindString(27, saleName);
        }
 
        Integer historyCount = entity.getHistoryCount();
        if (historyCount != null) {
            // Unboxing the Integer and widening it to long keeps the value exactly. For example, 5
            // is stored as INTEGER 5 and read back with getInt as 5.
            stmt.bindLong(28, historyCount);
        }
 
        java.util.Date scheduleDate = entity.getScheduleDate();
        if (scheduleDate != null) {
            stmt.bindLong(29, scheduleDate.getTime());
        }
 
        String buyType = entity.getBuyType();
        if (buyType != null) {
            stmt.bindString(30, buyType);
        }
 
        java.util.Date buyOn = entity.getBuyOn();
        if (buyOn != null) {
            stmt.bindLong(31, buyOn.getTime());
        }
 
        java.util.Date statusOn = entity.getStatusOn();
        if (statusOn != null) {
            stmt.bindLong(32, statusOn.getTime());
        }
 
        String remarkB = entity.getRemarkB();
        if (remarkB != null) {
            stmt.bindString(33, remarkB);
        }
 
        String rejectReason = entity.getRejectReason();
        if (rejectReason != null) {
            stmt.bindString(34, rejectReason);
        }
 
        String phase = entity.getPhase();
        if (phase != null) {
            stmt.bindString(35, phase);
        }
 
        String loseReasonRemark = entity.getLoseReasonRemark();
        if (loseReasonRemark != null) {
            stmt.bindString(36, loseReasonRemark);
        }
 
        String replaceCarType = entity.getReplaceCarType();
        if (replaceCarType != null) {
            stmt.bindString(37, replaceCarType);
        }
 
        String campaignId = entity.getCampaignId();
        if (campaignId != null) {
            stmt.bindString(38, campaignId);
        }
 
        java.util.Date replaceBuyOn = entity.getReplaceBuyOn();
        if (replaceBuyOn != null) {
            stmt.bindLong(39, replaceBuyOn.getTime());
        }
 
        java.util.Date birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindLong(40, birthday.getTime());
        }
 
        Integer replaceMileage = entity.getReplaceMileage();
        if (replaceMileage != null) {
            stmt.bindLong(41, replaceMileage);
        }
 
        String creator = entity.getCreator();
        if (creator != null) {
            stmt.bindString(42, creator);
        }
 
        Boolean isSync = entity.getIsSync();
        if (isSync != null) {
            // Booleans are turned into 1L or 0L because SQLite has no separate boolean type. The
            // read path reverses this by treating any non-zero value as true.
            stmt.bindLong(43, isSync ? 1L: 0L);
        }
 
        java.util.Date orderOn = entity.getOrderOn();
        if (orderOn != null) {
            stmt.bindLong(44, orderOn.getTime());
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(45, color);
        }
 
        Double deposit = entity.getDeposit();
        if (deposit != null) {
            // Deposit is unboxed to a double and bound as REAL. A null deposit stays unbound, so
            // the column holds NULL rather than 0.0.
            stmt.bindDouble(46, deposit);
        }
 
        Integer payMode = entity.getPayMode();
        if (payMode != null) {
            stmt.bindLong(47, payMode);
        }
 
        java.util.Date scheduleDeliveryOn = entity.getScheduleDeliveryOn();
        if (scheduleDeliveryOn != null) {
            stmt.bindLong(48, scheduleDeliveryOn.getTime());
        }
 
        Boolean isInsureIn = entity.getIsInsureIn();
        if (isInsureIn != null) {
            stmt.bindLong(49, isInsureIn ? 1L: 0L);
        }
 
        Float buyPrice = entity.getBuyPrice();
        if (buyPrice != null) {
            // The Float is widened to double for bindDouble. The REAL column therefore holds the
            // float's exact binary value, for example 0.10000000149011612 for 0.1f, which getFloat
            // narrows back to 0.1f.
            stmt.bindDouble(50, buyPrice);
        }
 
        Float priceDiscount = entity.getPriceDiscount();
        if (priceDiscount != null) {
            stmt.bindDouble(51, priceDiscount);
        }
 
        Double buyPriceD = entity.getBuyPriceD();
        if (buyPriceD != null) {
            stmt.bindDouble(52, buyPriceD);
        }
 
        Double priceDiscountD = entity.getPriceDiscountD();
        if (priceDiscountD != null) {
            stmt.bindDouble(53, priceDiscountD);
        }
 
        String vinNumber = entity.getVinNumber();
        if (vinNumber != null) {
            stmt.bindString(54, vinNumber);
        }
 
        String engineNo = entity.getEngineNo();
        if (engineNo != null) {
            stmt.bindString(55, engineNo);
        }
 
        String gift = entity.getGift();
        if (gift != null) {
            stmt.bindString(56, gift);
        }
 
        String decoration = entity.getDecoration();
        if (decoration != null) {
            stmt.bindString(57, decoration);
        }
 
        String ownerName = entity.getOwnerName();
        if (ownerName != null) {
            stmt.bindString(58, ownerName);
        }
 
        String ownerPhone = entity.getOwnerPhone();
        if (ownerPhone != null) {
            stmt.bindString(59, ownerPhone);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(60, type);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            // UserId goes to index 61, and SaleEventId goes to index 62 just below. Together with
            // RemoteId at index 2, these are the values the unique index compares on insert and
            // update.
            stmt.bindString(61, userId);
        }
 
        String saleEventId = entity.getSaleEventId();
        if (saleEventId != null) {
            stmt.bindString(62, saleEventId);
        }
 
        Boolean isCurrent = entity.getIsCurrent();
        if (isCurrent != null) {
            stmt.bindLong(63, isCurrent ? 1L: 0L);
        }
 
        Boolean isDecorate = entity.getIsDecorate();
        if (isDecorate != null) {
            stmt.bindLong(64, isDecorate ? 1L: 0L);
        }
 
        String loseSubreason = entity.getLoseSubreason();
        if (loseSubreason != null) {
            stmt.bindString(65, loseSubreason);
        }
 
        String loseSource = entity.getLoseSource();
        if (loseSource != null) {
            stmt.bindString(66, loseSource);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(67, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(68, city);
        }
 
        String district = entity.getDistrict();
        if (district != null) {
            stmt.bindString(69, district);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(70, address);
        }
 
        String backupPhone = entity.getBackupPhone();
        if (backupPhone != null) {
            stmt.bindString(71, backupPhone);
        }
 
        String weixin = entity.getWeixin();
        if (weixin != null) {
            stmt.bindString(72, weixin);
        }
 
        Integer prePayMode = entity.getPrePayMode();
        if (prePayMode != null) {
            stmt.bindLong(73, prePayMode);
        }
 
        Integer preOrder = entity.getPreOrder();
        if (preOrder != null) {
            stmt.bindLong(74, preOrder);
        }
 
        String quoteInfo = entity.getQuoteInfo();
        if (quoteInfo != null) {
            stmt.bindString(75, quoteInfo);
        }
 
        String promotion = entity.getPromotion();
        if (promotion != null) {
            stmt.bindString(76, promotion);
        }
 
        String backupCarType = entity.getBackupCarType();
        if (backupCarType != null) {
            stmt.bindString(77, backupCarType);
        }
 
        String backupCarTypeId = entity.getBackupCarTypeId();
        if (backupCarTypeId != null) {
            stmt.bindString(78, backupCarTypeId);
        }
 
        Boolean attention = entity.getAttention();
        if (attention != null) {
            stmt.bindLong(79, attention ? 1L: 0L);
        }
 
        Double closingRatio = entity.getClosingRatio();
        if (closingRatio != null) {
            stmt.bindDouble(80, closingRatio);
        }
 
        String saleleadId = entity.getSaleleadId();
        if (saleleadId != null) {
            stmt.bindString(81, saleleadId);
        }
 
        String operator = entity.getOperator();
        if (operator != null) {
            stmt.bindString(82, operator);
        }
 
        String arrivedStatus = entity.getArrivedStatus();
        if (arrivedStatus != null) {
            stmt.bindString(83, arrivedStatus);
        }
 
        Boolean hasUser = entity.getHasUser();
        if (hasUser != null) {
            stmt.bindLong(84, hasUser ? 1L: 0L);
        }
 
        String createdBy = entity.getCreatedBy();
        if (createdBy != null) {
            stmt.bindString(85, createdBy);
        }
 
        String createSource = entity.getCreateSource();
        if (createSource != null) {
            stmt.bindString(86, createSource);
        }
 
        String ownerType = entity.getOwnerType();
        if (ownerType != null) {
            stmt.bindString(87, ownerType);
        }
 
        String hasUserId = entity.getHasUserId();
        if (hasUserId != null) {
            stmt.bindString(88, hasUserId);
        }
 
        Integer loadPeriod = entity.getLoadPeriod();
        if (loadPeriod != null) {
            stmt.bindLong(89, loadPeriod);
        }
 
        java.util.Date expireOn = entity.getExpireOn();
        if (expireOn != null) {
            stmt.bindLong(90, expireOn.getTime());
        }
 
        String isLocalDeal = entity.getIsLocalDeal();
        if (isLocalDeal != null) {
            stmt.bindString(91, isLocalDeal);
        }
 
        String marketingCampaignName = entity.getMarketingCampaignName();
        if (marketingCampaignName != null) {
            stmt.bindString(92, marketingCampaignName);
        }
 
        String loseReasonArr = entity.getLoseReasonArr();
        if (loseReasonArr != null) {
            stmt.bindString(93, loseReasonArr);
        }
 
        Double willOrderNum = entity.getWillOrderNum();
        if (willOrderNum != null) {
            stmt.bindDouble(94, willOrderNum);
        }
 
        String roleName = entity.getRoleName();
        if (roleName != null) {
            stmt.bindString(95, roleName);
        }
 
        String createdOnStr = entity.getCreatedOnStr();
        if (createdOnStr != null) {
            stmt.bindString(96, createdOnStr);
        }
 
        java.util.Date nextContactOn = entity.getNextContactOn();
        if (nextContactOn != null) {
            // NextContactOn is bound as a long like the other dates. The Double values after it go
            // through bindDouble, and their columns carry the indexes created in createTable.
            stmt.bindLong(97, nextContactOn.getTime());
        }
 
        Double nameNum = entity.getNameNum();
        if (nameNum != null) {
            stmt.bindDouble(98, nameNum);
        }
 
        Double carTypeNum = entity.getCarTypeNum();
        if (carTypeNum != null) {
            stmt.bindDouble(99, carTypeNum);
        }
 
        Double buyTypeNum = entity.getBuyTypeNum();
        if (buyTypeNum != null) {
            stmt.bindDouble(100, buyTypeNum);
        }
 
        String modelStat = entity.getModelStat();
        if (modelStat != null) {
            stmt.bindString(101, modelStat);
        }
 
        String serial = entity.getSerial();
        if (serial != null) {
            stmt.bindString(102, serial);
        }
 
        String yearName = entity.getYearName();
        if (yearName != null) {
            stmt.bindString(103, yearName);
        }
 
        String backupModelStat = entity.getBackupModelStat();
        if (backupModelStat != null) {
            stmt.bindString(104, backupModelStat);
        }
 
        String serialModelId = entity.getSerialModelId();
        if (serialModelId != null) {
            stmt.bindString(105, serialModelId);
        }
 
        String serialModelName = entity.getSerialModelName();
        if (serialModelName != null) {
            stmt.bindString(106, serialModelName);
        }
 
        String backupSerialModelId = entity.getBackupSerialModelId();
        if (backupSerialModelId != null) {
            stmt.bindString(107, backupSerialModelId);
        }
 
        String backupSerialModelName = entity.getBackupSerialModelName();
        if (backupSerialModelName != null) {
            stmt.bindString(108, backupSerialModelName);
        }
 
        String buySerialModelId = entity.getBuySerialModelId();
        if (buySerialModelId != null) {
            stmt.bindString(109, buySerialModelId);
        }
 
        String buySerialModelName = entity.getBuySerialModelName();
        if (buySerialModelName != null) {
            stmt.bindString(110, buySerialModelName);
        }
 
        String buyModelStat = entity.getBuyModelStat();
        if (buyModelStat != null) {
            stmt.bindString(111, buyModelStat);
        }
 
        String orderModelStat = entity.getOrderModelStat();
        if (orderModelStat != null) {
            stmt.bindString(112, orderModelStat);
        }
 
        Boolean isSameLead = entity.getIsSameLead();
        if (isSameLead != null) {
            stmt.bindLong(113, isSameLead ? 1L: 0L);
        }
 
        Integer arriveCount = entity.getArriveCount();
        if (arriveCount != null) {
            stmt.bindLong(114, arriveCount);
        }
 
        String tagArray = entity.getTagArray();
        if (tagArray != null) {
            stmt.bindString(115, tagArray);
        }
 
        String mergeSource = entity.getMergeSource();
        if (mergeSource != null) {
            stmt.bindString(116, mergeSource);
        }
 
        String source1 = entity.getSource1();
        if (source1 != null) {
            stmt.bindString(117, source1);
        }
 
        String source2 = entity.getSource2();
        if (source2 != null) {
            // Source2, at index 118, is the last parameter. The statement this method fills must
            // therefore take exactly 118 parameters in Property order, and adding a column means
            // adding one more bind here at index 119.
            stmt.bindString(118, source2);
        }
    }

    @Override
    protected void attachEntity(Customer entity) {
        // The base class step runs first. Only after that does the entity receive this DAO's
        // session, which is null if the one-argument constructor was used.
        super.attachEntity(entity);
        // Every entity this DAO attaches is given the same stored session, so all of them share
        // one session instance.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is read from the first column of the entity's block, offset+0. For example, with
        // offset 0 it is cursor column 0. A NULL _id yields a null key rather than 0, because of
        // the isNull check.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Customer readEntity(Cursor cursor, int offset) {
        // The arguments are passed by position in column order, from offset+0 for id to offset+117
        // for source2. Each value lands in the constructor parameter at the same position, so
        // reordering columns means reordering the constructor's parameters as well. The offset
        // lets the Customer columns start later in a wider cursor. For example, with offset 3 id
        // is read from column 3 and source2 from column 120.
        Customer entity = new Customer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // remoteId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // age
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // phone
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sex
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // job
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // consultantId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // consultant
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // carType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // serialId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // willingLevel
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // reason
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // ownCar
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // status
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // tryCar
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // budget
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // compareCar
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // replace
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // createReason
            cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)), // createdOn
            cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)), // modifiedOn
            cursor.isNull(offset + 22) ? null : new java.util.Date(cursor.getLong(offset + 22)), // latestContactOn
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // loseReason
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // carNo
            cursor.isNull(offset + 25) ? null : new java.util.Date(cursor.getLong(offset + 25)), // purchasedOn
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // saleName
            cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27), // historyCount
            cursor.isNull(offset + 28) ? null : new java.util.Date(cursor.getLong(offset + 28)), // scheduleDate
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // buyType
            cursor.isNull(offset + 30) ? null : new java.util.Date(cursor.getLong(offset + 30)), // buyOn
            cursor.isNull(offset + 31) ? null : new java.util.Date(cursor.getLong(offset + 31)), // statusOn
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // remarkB
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // rejectReason
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // phase
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // loseReasonRemark
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // replaceCarType
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // campaignId
            cursor.isNull(offset + 38) ? null : new java.util.Date(cursor.getLong(offset + 38)), // replaceBuyOn
            cursor.isNull(offset + 39) ? null : new java.util.Date(cursor.getLong(offset + 39)), // birthday
            cursor.isNull(offset + 40) ? null : cursor.getInt(offset + 40), // replaceMileage
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // creator
            cursor.isNull(offset + 42) ? null : cursor.getShort(offset + 42) != 0, // isSync
            cursor.isNull(offset + 43) ? null : new java.util.Date(cursor.getLong(offset + 43)), // orderOn
            cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44), // color
            cursor.isNull(offset + 45) ? null : cursor.getDouble(offset + 45), // deposit
            cursor.isNull(offset + 46) ? null : cursor.getInt(offset + 46), // payMode
            cursor.isNull(offset + 47) ? null : new java.util.Date(cursor.getLong(offset + 47)), // scheduleDeliveryOn
            cursor.isNull(offset + 48) ? null : cursor.getShort(offset + 48) != 0, // isInsureIn
            cursor.isNull(offset + 49) ? null : cursor.getFloat(offset + 49), // buyPrice
            cursor.isNull(offset + 50) ? null : cursor.getFloat(offset + 50), // priceDiscount
            cursor.isNull(offset + 51) ? null : cursor.getDouble(offset + 51), // buyPriceD
            cursor.isNull(offset + 52) ? null : cursor.getDouble(offset + 52), // priceDiscountD
            cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53), // vinNumber
            cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54), // engineNo
            cursor.isNull(offset + 55) ? null : cursor.getString(offset + 55), // gift
            cursor.isNull(offset + 56) ? null : cursor.getString(offset + 56), // decoration
            cursor.isNull(offset + 57) ? null : cursor.getString(offset + 57), // ownerName
            cursor.isNull(offset + 58) ? null : cursor.getString(offset + 58), // ownerPhone
            cursor.isNull(offset + 59) ? null : cursor.getString(offset + 59), // type
            cursor.isNull(offset + 60) ? null : cursor.getString(offset + 60), // userId
            cursor.isNull(offset + 61) ? null : cursor.getString(offset + 61), // saleEventId
            cursor.isNull(offset + 62) ? null : cursor.getShort(offset + 62) != 0, // isCurrent
            cursor.isNull(offset + 63) ? null : cursor.getShort(offset + 63) != 0, // isDecorate
            cursor.isNull(offset + 64) ? null : cursor.getString(offset + 64), // loseSubreason
            cursor.isNull(offset + 65) ? null : cursor.getString(offset + 65), // loseSource
            cursor.isNull(offset + 66) ? null : cursor.getString(offset + 66), // province
            cursor.isNull(offset + 67) ? null : cursor.getString(offset + 67), // city
            cursor.isNull(offset + 68) ? null : cursor.getString(offset + 68), // district
            cursor.isNull(offset + 69) ? null : cursor.getString(offset + 69), // address
            cursor.isNull(offset + 70) ? null : cursor.getString(offset + 70), // backupPhone
            cursor.isNull(offset + 71) ? null : cursor.getString(offset + 71), // weixin
            cursor.isNull(offset + 72) ? null : cursor.getInt(offset + 72), // prePayMode
            cursor.isNull(offset + 73) ? null : cursor.getInt(offset + 73), // preOrder
            cursor.isNull(offset + 74) ? null : cursor.getString(offset + 74), // quoteInfo
            cursor.isNull(offset + 75) ? null : cursor.getString(offset + 75), // promotion
            cursor.isNull(offset + 76) ? null : cursor.getString(offset + 76), // backupCarType
            cursor.isNull(offset + 77) ? null : cursor.getString(offset + 77), // backupCarTypeId
            cursor.isNull(offset + 78) ? null : cursor.getShort(offset + 78) != 0, // attention
            cursor.isNull(offset + 79) ? null : cursor.getDouble(offset + 79), // closingRatio
            cursor.isNull(offset + 80) ? null : cursor.getString(offset + 80), // saleleadId
            cursor.isNull(offset + 81) ? null : cursor.getString(offset + 81), // operator
            cursor.isNull(offset + 82) ? null : cursor.getString(offset + 82), // arrivedStatus
            cursor.isNull(offset + 83) ? null : cursor.getShort(offset + 83) != 0, // hasUser
            cursor.isNull(offset + 84) ? null : cursor.getString(offset + 84), // createdBy
            cursor.isNull(offset + 85) ? null : cursor.getString(offset + 85), // createSource
            cursor.isNull(offset + 86) ? null : cursor.getString(offset + 86), // ownerType
            cursor.isNull(offset + 87) ? null : cursor.getString(offset + 87), // hasUserId
            cursor.isNull(offset + 88) ? null : cursor.getInt(offset + 88), // loadPeriod
            cursor.isNull(offset + 89) ? null : new java.util.Date(cursor.getLong(offset + 89)), // expireOn
            cursor.isNull(offset + 90) ? null : cursor.getString(offset + 90), // isLocalDeal
            cursor.isNull(offset + 91) ? null : cursor.getString(offset + 91), // marketingCampaignName
            cursor.isNull(offset + 92) ? null : cursor.getString(offset + 92), // loseReasonArr
            cursor.isNull(offset + 93) ? null : cursor.getDouble(offset + 93), // willOrderNum
            cursor.isNull(offset + 94) ? null : cursor.getString(offset + 94), // roleName
            cursor.isNull(offset + 95) ? null : cursor.getString(offset + 95), // createdOnStr
            cursor.isNull(offset + 96) ? null : new java.util.Date(cursor.getLong(offset + 96)), // nextContactOn
            cursor.isNull(offset + 97) ? null : cursor.getDouble(offset + 97), // nameNum
            cursor.isNull(offset + 98) ? null : cursor.getDouble(offset + 98), // carTypeNum
            cursor.isNull(offset + 99) ? null : cursor.getDouble(offset + 99), // buyTypeNum
            cursor.isNull(offset + 100) ? null : cursor.getString(offset + 100), // modelStat
            cursor.isNull(offset + 101) ? null : cursor.getString(offset + 101), // serial
            cursor.isNull(offset + 102) ? null : cursor.getString(offset + 102), // yearName
            cursor.isNull(offset + 103) ? null : cursor.getString(offset + 103), // backupModelStat
            cursor.isNull(offset + 104) ? null : cursor.getString(offset + 104), // serialModelId
            cursor.isNull(offset + 105) ? null : cursor.getString(offset + 105), // serialModelName
            cursor.isNull(offset + 106) ? null : cursor.getString(offset + 106), // backupSerialModelId
            cursor.isNull(offset + 107) ? null : cursor.getString(offset + 107), // backupSerialModelName
            cursor.isNull(offset + 108) ? null : cursor.getString(offset + 108), // buySerialModelId
            cursor.isNull(offset + 109) ? null : cursor.getString(offset + 109), // buySerialModelName
            cursor.isNull(offset + 110) ? null : cursor.getString(offset + 110), // buyModelStat
            cursor.isNull(offset + 111) ? null : cursor.getString(offset + 111), // orderModelStat
            cursor.isNull(offset + 112) ? null : cursor.getShort(offset + 112) != 0, // isSameLead
            cursor.isNull(offset + 113) ? null : cursor.getInt(offset + 113), // arriveCount
            cursor.isNull(offset + 114) ? null : cursor.getString(offset + 114), // tagArray
            cursor.isNull(offset + 115) ? null : cursor.getString(offset + 115), // mergeSource
            cursor.isNull(offset + 116) ? null : cursor.getString(offset + 116), // source1
            cursor.isNull(offset + 117) ? null : cursor.getString(offset + 117) // source2
        );
        // The new entity comes back without its session set; attaching it is left to the caller.
        // This method only maps columns to fields.
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Customer entity, int offset) {
        // This overload refreshes an existing entity in place instead of creating a new one. It
        // reads the same columns at the same offsets as the constructing overload, so the two must
        // be kept identical column by column.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Every setter is called even when its column is NULL. The field is then set to null, so
        // no value from the entity's earlier state survives the refresh.
        entity.setRemoteId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAge(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhone(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSex(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setJob(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setConsultantId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setConsultant(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCarType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSerialId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setWillingLevel(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setReason(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setOwnCar(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setStatus(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setTryCar(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setBudget(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCompareCar(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setReplace(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setCreateReason(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        // Dates are rebuilt as new Date objects from the stored milliseconds. The entity therefore
        // receives fresh instances, not the Date objects it held before.
        entity.setCreatedOn(cursor.isNull(offset + 20) ? null : new java.util.Date(cursor.getLong(offset + 20)));
        entity.setModifiedOn(cursor.isNull(offset + 21) ? null : new java.util.Date(cursor.getLong(offset + 21)));
        entity.setLatestContactOn(cursor.isNull(offset + 22) ? null : new java.util.Date(cursor.getLong(offset + 22)));
        entity.setLoseReason(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setCarNo(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setPurchasedOn(cursor.isNull(offset + 25) ? null : new java.util.Date(cursor.getLong(offset + 25)));
        entity.setSaleName(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setHistoryCount(cursor.isNull(offset + 27) ? null : cursor.getInt(offset + 27));
        entity.setScheduleDate(cursor.isNull(offset + 28) ? null : new java.util.Date(cursor.getLong(offset + 28)));
        entity.setBuyType(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setBuyOn(cursor.isNull(offset + 30) ? null : new java.util.Date(cursor.getLong(offset + 30)));
        entity.setStatusOn(cursor.isNull(offset + 31) ? null : new java.util.Date(cursor.getLong(offset + 31)));
        entity.setRemarkB(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setRejectReason(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setPhase(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setLoseReasonRemark(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setReplaceCarType(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setCampaignId(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setReplaceBuyOn(cursor.isNull(offset + 38) ? null : new java.util.Date(cursor.getLong(offset + 38)));
        entity.setBirthday(cursor.isNull(offset + 39) ? null : new java.util.Date(cursor.getLong(offset + 39)));
        entity.setReplaceMileage(cursor.isNull(offset + 40) ? null : cursor.getInt(offset + 40));
        entity.setCreator(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        // The Boolean rule used here matches the constructing overload exactly: NULL gives null, 0
        // gives false and any other value gives true.
        entity.setIsSync(cursor.isNull(offset + 42) ? null : cursor.getShort(offset + 42) != 0);
        entity.setOrderOn(cursor.isNull(offset + 43) ? null : new java.util.Date(cursor.getLong(offset + 43)));
        entity.setColor(cursor.isNull(offset + 44) ? null : cursor.getString(offset + 44));
        entity.setDeposit(cursor.isNull(offset + 45) ? null : cursor.getDouble(offset + 45));
        entity.setPayMode(cursor.isNull(offset + 46) ? null : cursor.getInt(offset + 46));
        entity.setScheduleDeliveryOn(cursor.isNull(offset + 47) ? null : new java.util.Date(cursor.getLong(offset + 47)));
        entity.setIsInsureIn(cursor.isNull(offset + 48) ? null : cursor.getShort(offset + 48) != 0);
        // The Float fields are narrowed with getFloat here too, so a refreshed entity and a newly
        // built one hold identical values for buyPrice and priceDiscount.
        entity.setBuyPrice(cursor.isNull(offset + 49) ? null : cursor.getFloat(offset + 49));
        entity.setPriceDiscount(cursor.isNull(offset + 50) ? null : cursor.getFloat(offset + 50));
        entity.setBuyPriceD(cursor.isNull(offset + 51) ? null : cursor.getDouble(offset + 51));
        entity.setPriceDiscountD(cursor.isNull(offset + 52) ? null : cursor.getDouble(offset + 52));
        entity.setVinNumber(cursor.isNull(offset + 53) ? null : cursor.getString(offset + 53));
        entity.setEngineNo(cursor.isNull(offset + 54) ? null : cursor.getString(offset + 54));
        entity.setGift(cursor.isNull(offset + 55) ? null : cursor.getString(offset + 55));
        entity.setDecoration(cursor.isNull(offset + 56) ? null : cursor.getString(offset + 56));
        entity.setOwnerName(cursor.isNull(offset + 57) ? null : cursor.getString(offset + 57));
        entity.setOwnerPhone(cursor.isNull(offset + 58) ? null : cursor.getString(offset + 58));
        entity.setType(cursor.isNull(offset + 59) ? null : cursor.getString(offset + 59));
        entity.setUserId(cursor.isNull(offset + 60) ? null : cursor.getString(offset + 60));
        entity.setSaleEventId(cursor.isNull(offset + 61) ? null : cursor.getString(offset + 61));
        entity.setIsCurrent(cursor.isNull(offset + 62) ? null : cursor.getShort(offset + 62) != 0);
        entity.setIsDecorate(cursor.isNull(offset + 63) ? null : cursor.getShort(offset + 63) != 0);
        entity.setLoseSubreason(cursor.isNull(offset + 64) ? null : cursor.getString(offset + 64));
        entity.setLoseSource(cursor.isNull(offset + 65) ? null : cursor.getString(offset + 65));
        entity.setProvince(cursor.isNull(offset + 66) ? null : cursor.getString(offset + 66));
        entity.setCity(cursor.isNull(offset + 67) ? null : cursor.getString(offset + 67));
        entity.setDistrict(cursor.isNull(offset + 68) ? null : cursor.getString(offset + 68));
        entity.setAddress(cursor.isNull(offset + 69) ? null : cursor.getString(offset + 69));
        entity.setBackupPhone(cursor.isNull(offset + 70) ? null : cursor.getString(offset + 70));
        entity.setWeixin(cursor.isNull(offset + 71) ? null : cursor.getString(offset + 71));
        entity.setPrePayMode(cursor.isNull(offset + 72) ? null : cursor.getInt(offset + 72));
        entity.setPreOrder(cursor.isNull(offset + 73) ? null : cursor.getInt(offset + 73));
        entity.setQuoteInfo(cursor.isNull(offset + 74) ? null : cursor.getString(offset + 74));
        entity.setPromotion(cursor.isNull(offset + 75) ? null : cursor.getString(offset + 75));
        entity.setBackupCarType(cursor.isNull(offset + 76) ? null : cursor.getString(offset + 76));
        entity.setBackupCarTypeId(cursor.isNull(offset + 77) ? null : cursor.getString(offset + 77));
        entity.setAttention(cursor.isNull(offset + 78) ? null : cursor.getShort(offset + 78) != 0);
        entity.setClosingRatio(cursor.isNull(offset + 79) ? null : cursor.getDouble(offset + 79));
        entity.setSaleleadId(cursor.isNull(offset + 80) ? null : cursor.getString(offset + 80));
        entity.setOperator(cursor.isNull(offset + 81) ? null : cursor.getString(offset + 81));
        entity.setArrivedStatus(cursor.isNull(offset + 82) ? null : cursor.getString(offset + 82));
        entity.setHasUser(cursor.isNull(offset + 83) ? null : cursor.getShort(offset + 83) != 0);
        entity.setCreatedBy(cursor.isNull(offset + 84) ? null : cursor.getString(offset + 84));
        entity.setCreateSource(cursor.isNull(offset + 85) ? null : cursor.getString(offset + 85));
        entity.setOwnerType(cursor.isNull(offset + 86) ? null : cursor.getString(offset + 86));
        entity.setHasUserId(cursor.isNull(offset + 87) ? null : cursor.getString(offset + 87));
        entity.setLoadPeriod(cursor.isNull(offset + 88) ? null : cursor.getInt(offset + 88));
        entity.setExpireOn(cursor.isNull(offset + 89) ? null : new java.util.Date(cursor.getLong(offset + 89)));
        entity.setIsLocalDeal(cursor.isNull(offset + 90) ? null : cursor.getString(offset + 90));
        entity.setMarketingCampaignName(cursor.isNull(offset + 91) ? null : cursor.getString(offset + 91));
        entity.setLoseReasonArr(cursor.isNull(offset + 92) ? null : cursor.getString(offset + 92));
        entity.setWillOrderNum(cursor.isNull(offset + 93) ? null : cursor.getDouble(offset + 93));
        entity.setRoleName(cursor.isNull(offset + 94) ? null : cursor.getString(offset + 94));
        entity.setCreatedOnStr(cursor.isNull(offset + 95) ? null : cursor.getString(offset + 95));
        entity.setNextContactOn(cursor.isNull(offset + 96) ? null : new java.util.Date(cursor.getLong(offset + 96)));
        entity.setNameNum(cursor.isNull(offset + 97) ? null : cursor.getDouble(offset + 97));
        entity.setCarTypeNum(cursor.isNull(offset + 98) ? null : cursor.getDouble(offset + 98));
        entity.setBuyTypeNum(cursor.isNull(offset + 99) ? null : cursor.getDouble(offset + 99));
        entity.setModelStat(cursor.isNull(offset + 100) ? null : cursor.getString(offset + 100));
        entity.setSerial(cursor.isNull(offset + 101) ? null : cursor.getString(offset + 101));
        entity.setYearName(cursor.isNull(offset + 102) ? null : cursor.getString(offset + 102));
        entity.setBackupModelStat(cursor.isNull(offset + 103) ? null : cursor.getString(offset + 103));
        entity.setSerialModelId(cursor.isNull(offset + 104) ? null : cursor.getString(offset + 104));
        entity.setSerialModelName(cursor.isNull(offset + 105) ? null : cursor.getString(offset + 105));
        entity.setBackupSerialModelId(cursor.isNull(offset + 106) ? null : cursor.getString(offset + 106));
        entity.setBackupSerialModelName(cursor.isNull(offset + 107) ? null : cursor.getString(offset + 107));
        entity.setBuySerialModelId(cursor.isNull(offset + 108) ? null : cursor.getString(offset + 108));
        entity.setBuySerialModelName(cursor.isNull(offset + 109) ? null : cursor.getString(offset + 109));
        entity.setBuyModelStat(cursor.isNull(offset + 110) ? null : cursor.getString(offset + 110));
        entity.setOrderModelStat(cursor.isNull(offset + 111) ? null : cursor.getString(offset + 111));
        entity.setIsSameLead(cursor.isNull(offset + 112) ? null : cursor.getShort(offset + 112) != 0);
        entity.setArriveCount(cursor.isNull(offset + 113) ? null : cursor.getInt(offset + 113));
        entity.setTagArray(cursor.isNull(offset + 114) ? null : cursor.getString(offset + 114));
        entity.setMergeSource(cursor.isNull(offset + 115) ? null : cursor.getString(offset + 115));
        entity.setSource1(cursor.isNull(offset + 116) ? null : cursor.getString(offset + 116));
        // The last read is source2 at offset+117, the same column bound at index 118 in
        // bindValues. This confirms that the read and write paths cover all 118 columns.
        entity.setSource2(cursor.isNull(offset + 117) ? null : cursor.getString(offset + 117));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Customer entity, long rowId) {
        // rowId is the row id SQLite reports for the insert. Because _id is INTEGER PRIMARY KEY,
        // it equals the stored _id value. For example, after inserting a Customer with a null id
        // into a table whose highest _id is 41, the entity typically gets 42.
        entity.setId(rowId);
        // The same value is returned boxed as the key, so the caller can use it without reading
        // the entity again.
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Customer entity) {
        // A null entity yields a null key instead of a NullPointerException. A non-null entity
        // that was never inserted, whose id is still null, also yields null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true signals that Customer's fields can be changed after construction. The
        // in-place readEntity overload and updateKeyAfterInsert depend on this, since both work
        // through setters.
        return true;
    }

}
