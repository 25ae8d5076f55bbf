/*
 * Maps VehicleCustomer objects to rows of the SQLite table VEHICLE_CUSTOMER for the greenDAO
 * AbstractDao base class, and also loads each customer together with the SERIAL row its
 * DEAL_SERIAL_ID points to. Column order is the shared contract: the Properties ordinals 0 to 49,
 * the column list in createTable, the bind indexes in bindValues (ordinal plus one) and the cursor
 * positions in both readEntity methods (offset plus ordinal) must stay in step. Plain loads go
 * through the base class using bindValues, readKey and readEntity. The deep methods build one
 * cached SELECT with a LEFT JOIN and read the customer columns first and the Serial columns after
 * them. They rely on the DaoSession that only the two-argument constructor stores.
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
import de.greenrobot.dao.internal.SqlUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * DAO for table "VEHICLE_CUSTOMER".
 */
@NBSInstrumented
public class VehicleCustomerDao extends AbstractDao<VehicleCustomer, Long> {

    /**
     * The same table name is also written out literally in createTable, dropTable and the deep
     * SELECT, so renaming the table means changing all four places.
     */
    public static final String TABLENAME = "VEHICLE_CUSTOMER";

    /**
     * Set only by the two-argument constructor and null otherwise. getSelectDeep and
     * loadCurrentDeep dereference it, and attachEntity passes it to every entity this DAO
     * attaches.
     */
    private DaoSession daoSession;

    /**
     * Properties of entity VehicleCustomer.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal. It must equal the column's position
         * in createTable and its cursor position in readEntity, and bindValues binds it at ordinal
         * plus one because SQLite parameter indexes start at 1. For example, Color has ordinal 2,
         * so it is bound at index 3 and read from offset + 2. Id is the only primary-key property
         * and maps to the column "_id".
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DealSerialId = new Property(1, String.class, "dealSerialId", false, "DEAL_SERIAL_ID");
        public final static Property Color = new Property(2, String.class, "color", false, "COLOR");
        public final static Property Deposit = new Property(3, Double.class, "deposit", false, "DEPOSIT");
        public final static Property PayMode = new Property(4, Integer.class, "payMode", false, "PAY_MODE");
        /**
         * Date properties are kept in INTEGER columns as Date.getTime() milliseconds and rebuilt
         * with new Date(long) when read.
         */
        public final static Property ScheduleDeliveryOn = new Property(5, java.util.Date.class, "scheduleDeliveryOn", false, "SCHEDULE_DELIVERY_ON");
        /**
         * BuyPrice and PriceDiscount are Floats stored in REAL columns and read back with
         * getFloat. Their Double twins at ordinals 8 and 9 are separate columns with their own
         * values.
         */
        public final static Property BuyPrice = new Property(6, Float.class, "buyPrice", false, "BUY_PRICE");
        public final static Property PriceDiscount = new Property(7, Float.class, "priceDiscount", false, "PRICE_DISCOUNT");
        public final static Property BuyPriceD = new Property(8, Double.class, "buyPriceD", false, "BUY_PRICE_D");
        public final static Property PriceDiscountD = new Property(9, Double.class, "priceDiscountD", false, "PRICE_DISCOUNT_D");
        public final static Property CarNo = new Property(10, String.class, "carNo", false, "CAR_NO");
        public final static Property EngineNo = new Property(11, String.class, "engineNo", false, "ENGINE_NO");
        /**
         * Boolean properties are stored in INTEGER columns as 1 or 0. Reading treats any non-zero
         * value as true.
         */
        public final static Property IsInsureIn = new Property(12, Boolean.class, "isInsureIn", false, "IS_INSURE_IN");
        public final static Property Gift = new Property(13, String.class, "gift", false, "GIFT");
        public final static Property Decoration = new Property(14, String.class, "decoration", false, "DECORATION");
        public final static Property VinNumber = new Property(15, String.class, "vinNumber", false, "VIN_NUMBER");
        public final static Property Name = new Property(16, String.class, "name", false, "NAME");
        public final static Property Sex = new Property(17, String.class, "sex", false, "SEX");
        public final static Property Age = new Property(18, String.class, "age", false, "AGE");
        public final static Property Birthday = new Property(19, java.util.Date.class, "birthday", false, "BIRTHDAY");
        public final static Property OwnerName = new Property(20, String.class, "ownerName", false, "OWNER_NAME");
        public final static Property OwnerPhone = new Property(21, String.class, "ownerPhone", false, "OWNER_PHONE");
        public final static Property CreateReason = new Property(22, String.class, "createReason", false, "CREATE_REASON");
        public final static Property CampaignId = new Property(23, String.class, "campaignId", false, "CAMPAIGN_ID");
        public final static Property Job = new Property(24, String.class, "job", false, "JOB");
        public final static Property Replace = new Property(25, String.class, "replace", false, "REPLACE");
        public final static Property ReplaceCarType = new Property(26, String.class, "replaceCarType", false, "REPLACE_CAR_TYPE");
        public final static Property ReplaceBuyOn = new Property(27, java.util.Date.class, "replaceBuyOn", false, "REPLACE_BUY_ON");
        public final static Property ReplaceMileage = new Property(28, Integer.class, "replaceMileage", false, "REPLACE_MILEAGE");
        public final static Property CompareCar = new Property(29, String.class, "compareCar", false, "COMPARE_CAR");
        public final static Property RemarkB = new Property(30, String.class, "remarkB", false, "REMARK_B");
        public final static Property IsDecorate = new Property(31, Boolean.class, "isDecorate", false, "IS_DECORATE");
        public final static Property Province = new Property(32, String.class, "province", false, "PROVINCE");
        public final static Property City = new Property(33, String.class, "city", false, "CITY");
        public final static Property District = new Property(34, String.class, "district", false, "DISTRICT");
        public final static Property Address = new Property(35, String.class, "address", false, "ADDRESS");
        public final static Property BackupPhone = new Property(36, String.class, "backupPhone", false, "BACKUP_PHONE");
        public final static Property Weixin = new Property(37, String.class, "weixin", false, "WEIXIN");
        public final static Property PrePayMode = new Property(38, Integer.class, "prePayMode", false, "PRE_PAY_MODE");
        public final static Property PreOrder = new Property(39, Integer.class, "preOrder", false, "PRE_ORDER");
        public final static Property QuoteInfo = new Property(40, String.class, "quoteInfo", false, "QUOTE_INFO");
        public final static Property Promotion = new Property(41, String.class, "promotion", false, "PROMOTION");
        public final static Property OwnerType = new Property(42, String.class, "ownerType", false, "OWNER_TYPE");
        public final static Property LoadPeriod = new Property(43, Integer.class, "loadPeriod", false, "LOAD_PERIOD");
        public final static Property ExpireOn = new Property(44, java.util.Date.class, "expireOn", false, "EXPIRE_ON");
        public final static Property Phone = new Property(45, String.class, "phone", false, "PHONE");
        public final static Property DealSerialModelId = new Property(46, String.class, "dealSerialModelId", false, "DEAL_SERIAL_MODEL_ID");
        public final static Property DealSerialModelName = new Property(47, String.class, "dealSerialModelName", false, "DEAL_SERIAL_MODEL_NAME");
        public final static Property Source1 = new Property(48, String.class, "source1", false, "SOURCE1");
        public final static Property Source2 = new Property(49, String.class, "source2", false, "SOURCE2");
    }

    /**
     * Holds the deep SELECT text. It is built on the first getSelectDeep call and then reused for
     * the life of this DAO, and it is never rebuilt.
     */
    private String selectDeep;

    /**
     * With this constructor daoSession stays null. Any deep query then throws NullPointerException
     * inside getSelectDeep or loadCurrentDeep, and attachEntity hands null to each entity.
     */
    public VehicleCustomerDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so the deep queries can reach the Serial DAO and attached entities can
     * receive the session.
     */
    public VehicleCustomerDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, the "IF NOT EXISTS " prefix turns a call against an existing
        // table into a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The columns follow Properties ordinal order. "_id INTEGER PRIMARY KEY" makes _id
        // SQLite's rowid, so inserting a row with a NULL id gets a new rowid, which
        // updateKeyAfterInsert copies back into the entity. No column is NOT NULL, which matches
        // the way bindValues leaves null fields unbound.
        String sql = "CREATE TABLE " + constraint + "'VEHICLE_CUSTOMER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'DEAL_SERIAL_ID' TEXT," + // 1: dealSerialId
                "'COLOR' TEXT," + // 2: color
                "'DEPOSIT' REAL," + // 3: deposit
                "'PAY_MODE' INTEGER," + // 4: payMode
                "'SCHEDULE_DELIVERY_ON' INTEGER," + // 5: scheduleDeliveryOn
                "'BUY_PRICE' REAL," + // 6: buyPrice
                "'PRICE_DISCOUNT' REAL," + // 7: priceDiscount
                "'BUY_PRICE_D' REAL," + // 8: buyPriceD
                "'PRICE_DISCOUNT_D' REAL," + // 9: priceDiscountD
                "'CAR_NO' TEXT," + // 10: carNo
                "'ENGINE_NO' TEXT," + // 11: engineNo
                "'IS_INSURE_IN' INTEGER," + // 12: isInsureIn
                "'GIFT' TEXT," + // 13: gift
                "'DECORATION' TEXT," + // 14: decoration
                "'VIN_NUMBER' TEXT," + // 15: vinNumber
                "'NAME' TEXT," + // 16: name
                "'SEX' TEXT," + // 17: sex
                "'AGE' TEXT," + // 18: age
                "'BIRTHDAY' INTEGER," + // 19: birthday
                "'OWNER_NAME' TEXT," + // 20: ownerName
                "'OWNER_PHONE' TEXT," + // 21: ownerPhone
                "'CREATE_REASON' TEXT," + // 22: createReason
                "'CAMPAIGN_ID' TEXT," + // 23: campaignId
                "'JOB' TEXT," + // 24: job
                "'REPLACE' TEXT," + // 25: replace
                "'REPLACE_CAR_TYPE' TEXT," + // 26: replaceCarType
                "'REPLACE_BUY_ON' INTEGER," + // 27: replaceBuyOn
                "'REPLACE_MILEAGE' INTEGER," + // 28: replaceMileage
                "'COMPARE_CAR' TEXT," + // 29: compareCar
                "'REMARK_B' TEXT," + // 30: remarkB
                "'IS_DECORATE' INTEGER," + // 31: isDecorate
                "'PROVINCE' TEXT," + // 32: province
                "'CITY' TEXT," + // 33: city
                "'DISTRICT' TEXT," + // 34: district
                "'ADDRESS' TEXT," + // 35: address
                "'BACKUP_PHONE' TEXT," + // 36: backupPhone
                "'WEIXIN' TEXT," + // 37: weixin
                "'PRE_PAY_MODE' INTEGER," + // 38: prePayMode
                "'PRE_ORDER' INTEGER," + // 39: preOrder
                "'QUOTE_INFO' TEXT," + // 40: quoteInfo
                "'PROMOTION' TEXT," + // 41: promotion
                "'OWNER_TYPE' TEXT," + // 42: ownerType
                "'LOAD_PERIOD' INTEGER," + // 43: loadPeriod
                "'EXPIRE_ON' INTEGER," + // 44: expireOn
                "'PHONE' TEXT," + // 45: phone
                "'DEAL_SERIAL_MODEL_ID' TEXT," + // 46: dealSerialModelId
                "'DEAL_SERIAL_MODEL_NAME' TEXT," + // 47: dealSerialModelName
                "'SOURCE1' TEXT," + // 48: source1
                "'SOURCE2' TEXT);"; // 49: source2
        // A non-null db always passes the instanceof test, so the statement is run through
        // NBSSQLiteInstrumentation.execSQL rather than db.execSQL.
        if(!(db instanceof SQLiteDatabase)) db.execSQL(sql);else NBSSQLiteInstrumentation.execSQL(db, sql);
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // When ifExists is true, dropping a table that is not there does nothing instead of
        // failing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VEHICLE_CUSTOMER'";
        // This is the same routing as in createTable: a non-null db goes through
        // NBSSQLiteInstrumentation.execSQL.
        if(!(db instanceof SQLiteDatabase)) db.execSQL(sql);else NBSSQLiteInstrumentation.execSQL(db, sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, VehicleCustomer entity) {
        // The base class reuses the compiled statement, and null fields below are skipped rather
        // than bound. Clearing first makes those skipped slots NULL. Without it they would keep
        // the previous entity's values.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL, so on insert SQLite assigns the next rowid as the key.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String dealSerialId = entity.getDealSerialId();
        if (dealSerialId != null) {
            stmt.bindString(2, dealSerialId);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(3, color);
        }
 
        Double deposit = entity.getDeposit();
        if (deposit != null) {
            stmt.bindDouble(4, deposit);
        }
 
        Integer payMode = entity.getPayMode();
        if (payMode != null) {
            stmt.bindLong(5, payMode);
        }
 
        java.util.Date scheduleDeliveryOn = entity.getScheduleDeliveryOn();
        if (scheduleDeliveryOn != null) {
            // The Date is stored as milliseconds since the epoch. readEntity rebuilds it with new
            // java.util.Date(long), so the millisecond value survives the round trip.
            stmt.bindLong(6, scheduleDeliveryOn.getTime());
        }
 
        Float buyPrice = entity.getBuyPrice();
        if (buyPrice != null) {
            // The Float is widened to double for binding. readEntity narrows it back with
            // getFloat.
            stmt.bindDouble(7, buyPrice);
        }
 
        Float priceDiscount = entity.getPriceDiscount();
        if (priceDiscount != null) {
            stmt.bindDouble(8, priceDiscount);
        }
 
        Double buyPriceD = entity.getBuyPriceD();
        if (buyPriceD != null) {
            stmt.bindDouble(9, buyPriceD);
        }
 
        Double priceDiscountD = entity.getPriceDiscountD();
        if (priceDiscountD != null) {
            stmt.bindDouble(10, priceDiscountD);
        }
 
        String carNo = entity.getCarNo();
        if (carNo != null) {
            stmt.bindString(11, carNo);
        }
 
        String engineNo = entity.getEngineNo();
        if (engineNo != null) {
            stmt.bindString(12, engineNo);
        }
 
        Boolean isInsureIn = entity.getIsInsureIn();
        if (isInsureIn != null) {
            // true is stored as 1L and false as 0L. Both readEntity methods turn any non-zero
            // short back into true.
            stmt.bindLong(13, isInsureIn ? 1L: 0L);
        }
 
        String gift = entity.getGift();
        if (gift != null) {
            stmt.bindString(14, gift);
        }
 
        String decoration = entity.getDecoration();
        if (decoration != null) {
            stmt.bindString(15, decoration);
        }
 
        String vinNumber = entity.getVinNumber();
        if (vinNumber != null) {
            stmt.bindString(16, vinNumber);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(17, name);
        }
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(18, sex);
        }
 
        String age = entity.getAge();
        if (age != null) {
            stmt.bindString(19, age);
        }
 
        java.util.Date birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindLong(20, birthday.getTime());
        }
 
        String ownerName = entity.getOwnerName();
        if (ownerName != null) {
            stmt.bindString(21, ownerName);
        }
 
        String ownerPhone = entity.getOwnerPhone();
        if (ownerPhone != null) {
            stmt.bindString(22, ownerPhone);
        }
 
        String createReason = entity.getCreateReason();
        if (createReason != null) {
            stmt.bindString(23, createReason);
        }
 
        String campaignId = entity.getCampaignId();
        if (campaignId != null) {
            stmt.bindString(24, campaignId);
        }
 
        String job = entity.getJob();
        if (job != null) {
            stmt.bindString(25, job);
        }
 
        String replace = entity.getReplace();
        if (replace != null) {
            stmt.bindString(26, replace);
        }
 
        String replaceCarType = entity.getReplaceCarType();
        if (replaceCarType != null) {
            stmt.bindString(27, replaceCarType);
        }
 
        java.util.Date replaceBuyOn = entity.getReplaceBuyOn();
        if (replaceBuyOn != null) {
            stmt.bindLong(28, replaceBuyOn.getTime());
        }
 
        Integer replaceMileage = entity.getReplaceMileage();
        if (replaceMileage != null) {
            stmt.bindLong(29, replaceMileage);
        }
 
        String compareCar = entity.getCompareCar();
        if (compareCar != null) {
            stmt.bindString(30, compareCar);
        }
 
        String remarkB = entity.getRemarkB();
        if (remarkB != null) {
            stmt.bindString(31, remarkB);
        }
 
        Boolean isDecorate = entity.getIsDecorate();
        if (isDecorate != null) {
            // This uses the same 1/0 encoding as isInsureIn. A null Boolean leaves the column
            // NULL, and it is read back as null.
            stmt.bindLong(32, isDecorate ? 1L: 0L);
        }
 
        String province = entity.getProvince();
        if (province != null) {
            stmt.bindString(33, province);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(34, city);
        }
 
        String district = entity.getDistrict();
        if (district != null) {
            stmt.bindString(35, district);
        }
 
        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(36, address);
        }
 
        String backupPhone = entity.getBackupPhone();
        if (backupPhone != null) {
            stmt.bindString(37, backupPhone);
        }
 
        String weixin = entity.getWeixin();
        if (weixin != null) {
            stmt.bindString(38, weixin);
        }
 
        Integer prePayMode = entity.getPrePayMode();
        if (prePayMode != null) {
            stmt.bindLong(39, prePayMode);
        }
 
        Integer preOrder = entity.getPreOrder();
        if (preOrder != null) {
            stmt.bindLong(40, preOrder);
        }
 
        String quoteInfo = entity.getQuoteInfo();
        if (quoteInfo != null) {
            stmt.bindString(41, quoteInfo);
        }
 
        String promotion = entity.getPromotion();
        if (promotion != null) {
            stmt.bindString(42, promotion);
        }
 
        String ownerType = entity.getOwnerType();
        if (ownerType != null) {
            stmt.bindString(43, ownerType);
        }
 
        Integer loadPeriod = entity.getLoadPeriod();
        if (loadPeriod != null) {
            stmt.bindLong(44, loadPeriod);
        }
 
        java.util.Date expireOn = entity.getExpireOn();
        if (expireOn != null) {
            stmt.bindLong(45, expireOn.getTime());
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(46, phone);
        }
 
        String dealSerialModelId = entity.getDealSerialModelId();
        if (dealSerialModelId != null) {
            stmt.bindString(47, dealSerialModelId);
        }
 
        String dealSerialModelName = entity.getDealSerialModelName();
        if (dealSerialModelName != null) {
            stmt.bindString(48, dealSerialModelName);
        }
 
        String source1 = entity.getSource1();
        if (source1 != null) {
            stmt.bindString(49, source1);
        }
 
        String source2 = entity.getSource2();
        if (source2 != null) {
            // Index 50 is Source2's ordinal 49 plus one and is the last slot. A new column needs a
            // new index here, and matching entries in Properties, createTable and both readEntity
            // methods.
            stmt.bindString(50, source2);
        }
    }

    @Override
    protected void attachEntity(VehicleCustomer entity) {
        // The base-class attach runs first, and then the entity receives this DAO's session, which
        // is null if the one-argument constructor was used.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, at offset + 0. A NULL _id gives null
        // instead of 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VehicleCustomer readEntity(Cursor cursor, int offset) {
        // The constructor arguments are positional and follow the ordinal order. The offset lets
        // the same code read the entity out of a wider joined row: loadCurrentDeep reads it at
        // offset 0, with the Serial columns after it.
        VehicleCustomer entity = new VehicleCustomer( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // dealSerialId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // color
            cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3), // deposit
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // payMode
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // scheduleDeliveryOn
            cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6), // buyPrice
            cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // priceDiscount
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // buyPriceD
            cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9), // priceDiscountD
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // carNo
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // engineNo
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // isInsureIn
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // gift
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // decoration
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // vinNumber
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // name
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // sex
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // age
            cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)), // birthday
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // ownerName
            cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21), // ownerPhone
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // createReason
            cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23), // campaignId
            cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24), // job
            cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25), // replace
            cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26), // replaceCarType
            cursor.isNull(offset + 27) ? null : new java.util.Date(cursor.getLong(offset + 27)), // replaceBuyOn
            cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28), // replaceMileage
            cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29), // compareCar
            cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30), // remarkB
            cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0, // isDecorate
            cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32), // province
            cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33), // city
            cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34), // district
            cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35), // address
            cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36), // backupPhone
            cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37), // weixin
            cursor.isNull(offset + 38) ? null : cursor.getInt(offset + 38), // prePayMode
            cursor.isNull(offset + 39) ? null : cursor.getInt(offset + 39), // preOrder
            cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40), // quoteInfo
            cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41), // promotion
            cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42), // ownerType
            cursor.isNull(offset + 43) ? null : cursor.getInt(offset + 43), // loadPeriod
            cursor.isNull(offset + 44) ? null : new java.util.Date(cursor.getLong(offset + 44)), // expireOn
            cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45), // phone
            cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46), // dealSerialModelId
            cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47), // dealSerialModelName
            cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48), // source1
            cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49) // source2
        );
        // Every field has been read by this point; a NULL column gives a null field, never a
        // primitive default.
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VehicleCustomer entity, int offset) {
        // Refreshes an existing instance in place using the same offsets as the constructor
        // variant. Every setter is called, so a NULL column overwrites whatever the entity held
        // with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDealSerialId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setColor(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDeposit(cursor.isNull(offset + 3) ? null : cursor.getDouble(offset + 3));
        entity.setPayMode(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setScheduleDeliveryOn(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setBuyPrice(cursor.isNull(offset + 6) ? null : cursor.getFloat(offset + 6));
        entity.setPriceDiscount(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setBuyPriceD(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setPriceDiscountD(cursor.isNull(offset + 9) ? null : cursor.getDouble(offset + 9));
        entity.setCarNo(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setEngineNo(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // getShort(...) != 0 maps 1 to true and 0 to false. Any other non-zero stored value also
        // reads as true.
        entity.setIsInsureIn(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setGift(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDecoration(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setVinNumber(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSex(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setAge(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setBirthday(cursor.isNull(offset + 19) ? null : new java.util.Date(cursor.getLong(offset + 19)));
        entity.setOwnerName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setOwnerPhone(cursor.isNull(offset + 21) ? null : cursor.getString(offset + 21));
        entity.setCreateReason(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCampaignId(cursor.isNull(offset + 23) ? null : cursor.getString(offset + 23));
        entity.setJob(cursor.isNull(offset + 24) ? null : cursor.getString(offset + 24));
        entity.setReplace(cursor.isNull(offset + 25) ? null : cursor.getString(offset + 25));
        entity.setReplaceCarType(cursor.isNull(offset + 26) ? null : cursor.getString(offset + 26));
        entity.setReplaceBuyOn(cursor.isNull(offset + 27) ? null : new java.util.Date(cursor.getLong(offset + 27)));
        entity.setReplaceMileage(cursor.isNull(offset + 28) ? null : cursor.getInt(offset + 28));
        entity.setCompareCar(cursor.isNull(offset + 29) ? null : cursor.getString(offset + 29));
        entity.setRemarkB(cursor.isNull(offset + 30) ? null : cursor.getString(offset + 30));
        entity.setIsDecorate(cursor.isNull(offset + 31) ? null : cursor.getShort(offset + 31) != 0);
        entity.setProvince(cursor.isNull(offset + 32) ? null : cursor.getString(offset + 32));
        entity.setCity(cursor.isNull(offset + 33) ? null : cursor.getString(offset + 33));
        entity.setDistrict(cursor.isNull(offset + 34) ? null : cursor.getString(offset + 34));
        entity.setAddress(cursor.isNull(offset + 35) ? null : cursor.getString(offset + 35));
        entity.setBackupPhone(cursor.isNull(offset + 36) ? null : cursor.getString(offset + 36));
        entity.setWeixin(cursor.isNull(offset + 37) ? null : cursor.getString(offset + 37));
        entity.setPrePayMode(cursor.isNull(offset + 38) ? null : cursor.getInt(offset + 38));
        entity.setPreOrder(cursor.isNull(offset + 39) ? null : cursor.getInt(offset + 39));
        entity.setQuoteInfo(cursor.isNull(offset + 40) ? null : cursor.getString(offset + 40));
        entity.setPromotion(cursor.isNull(offset + 41) ? null : cursor.getString(offset + 41));
        entity.setOwnerType(cursor.isNull(offset + 42) ? null : cursor.getString(offset + 42));
        entity.setLoadPeriod(cursor.isNull(offset + 43) ? null : cursor.getInt(offset + 43));
        entity.setExpireOn(cursor.isNull(offset + 44) ? null : new java.util.Date(cursor.getLong(offset + 44)));
        entity.setPhone(cursor.isNull(offset + 45) ? null : cursor.getString(offset + 45));
        entity.setDealSerialModelId(cursor.isNull(offset + 46) ? null : cursor.getString(offset + 46));
        entity.setDealSerialModelName(cursor.isNull(offset + 47) ? null : cursor.getString(offset + 47));
        entity.setSource1(cursor.isNull(offset + 48) ? null : cursor.getString(offset + 48));
        entity.setSource2(cursor.isNull(offset + 49) ? null : cursor.getString(offset + 49));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(VehicleCustomer entity, long rowId) {
        // After an insert, the rowId SQLite returns becomes the entity's id, so a new entity that
        // had a null id now carries its key. Because _id is the rowid, this is the stored key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(VehicleCustomer entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class perform updates on VehicleCustomer rows.
        return true;
    }
    
    protected String getSelectDeep() {
        // The SELECT is built only once. Its column list depends on both DAOs' column arrays, so a
        // later change to either is not picked up.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // The customer columns come first under alias T, then the SERIAL columns under alias
            // T0. loadCurrentDeep reads by position and expects exactly this order.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            // This dereferences daoSession, so it needs the two-argument constructor.
            SqlUtils.appendColumns(builder, "T0", daoSession.getSerialDao().getAllColumns());
            builder.append(" FROM VEHICLE_CUSTOMER T");

            // LEFT JOIN keeps customers whose DEAL_SERIAL_ID is NULL or matches no SERIAL.ID. For
            // those rows every T0 column comes back NULL.
            builder.append(" LEFT JOIN SERIAL T0 ON T.'DEAL_SERIAL_ID'=T0.'ID'");

            // The trailing space lets callers append "WHERE ..." directly. loadDeep appends "WHERE
            // " itself, while queryDeep appends the caller's text unchanged.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected VehicleCustomer loadCurrentDeep(Cursor cursor, boolean lock) {
        // This reads the customer from cursor positions 0 onward. The lock flag tells the base
        // class whether it must lock the identity scope itself.
        VehicleCustomer entity = loadCurrent(cursor, 0, lock);
        // The Serial columns start right after the customer columns. With the 50 columns in
        // Properties, that is cursor position 50.
        int offset = getAllColumns().length;

        Serial dealSerial = loadCurrentOther(daoSession.getSerialDao(), cursor, offset);
        // Stores whatever loadCurrentOther returned from the T0 columns as the entity's
        // dealSerial.
        entity.setDealSerial(dealSerial);

        return entity;    
    }

    public VehicleCustomer loadDeep(Long key) {
        // Checks the base class's single-primary-key requirement, because the WHERE built below
        // compares exactly one key column.
        assertSinglePk();
        // A null key returns null without running any query.
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        // This appends an equality with a ? placeholder for each primary-key column under alias T,
        // giving one "T._id=?" condition here.
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as text. SQLite applies the INTEGER column's numeric affinity when
        // comparing, so "5" still matches _id 5.
        String[] keyArray = new String[] { key.toString() };
        SQLiteDatabase db = this.db;
        Cursor cursor;
        // A non-null db always takes the NBSSQLiteInstrumentation.rawQuery branch.
        if(!(db instanceof SQLiteDatabase)) cursor = db.rawQuery(sql, keyArray);else cursor = NBSSQLiteInstrumentation.rawQuery(db , sql , keyArray);
        
        try {
            // No matching row gives null.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                // More than one row can only come from the join, when several SERIAL rows share
                // the same ID. That case is rejected with the row count rather than silently
                // taking the first row.
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            // true asks loadCurrentDeep's base-class load to lock the identity scope itself,
            // because no caller here holds the lock.
            return loadCurrentDeep(cursor, true);
        } finally {
            // The cursor is closed on every path, including the early null return and the
            // exception.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new VehicleCustomer objects. */
    public List<VehicleCustomer> loadAllDeepFromCursor(Cursor cursor) {
        // getCount presizes the list. An empty cursor gives an empty list.
        int count = cursor.getCount();
        List<VehicleCustomer> list = new ArrayList<VehicleCustomer>(count);
        
        // If moveToFirst fails, there are no rows, so the identity scope is never locked and an
        // empty list is returned.
        if (cursor.moveToFirst()) {
            // identityScope can be null, and then no locking is done. Otherwise the lock is held
            // for the whole loop and room is reserved for count entries up front.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // false is passed because this method already holds the identity-scope lock
                    // for the whole batch.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    // The unlock runs in finally, so an exception while reading a row does not
                    // leave the scope locked. Closing the cursor is left to the caller.
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    /**
     * This is the closing wrapper: the cursor is closed even if reading fails, so callers must not
     * use the cursor afterwards.
     */
    protected List<VehicleCustomer> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<VehicleCustomer> queryDeep(String where, String... selectionArg) {
        // The where text is appended unchanged after the deep SELECT and its trailing space, so it
        // must start with its own keyword. Example: queryDeep("WHERE T.'COLOR'=?", "red"). Columns
        // that exist in both tables need the T or T0 prefix, and selectionArg fills the ?
        // placeholders in order.
        SQLiteDatabase db = this.db;
        String sql = getSelectDeep() + where;
        Cursor cursor;
        // A non-null db always goes through NBSSQLiteInstrumentation.rawQuery.
        if(!(db instanceof SQLiteDatabase)) cursor = db.rawQuery(sql, selectionArg);else cursor = NBSSQLiteInstrumentation.rawQuery(db , sql , selectionArg);
        // Reads every row with the Serial attached and then closes the cursor, so the returned
        // list is complete and no cursor remains open.
        return loadDeepAllAndCloseCursor(cursor);
    }

}
