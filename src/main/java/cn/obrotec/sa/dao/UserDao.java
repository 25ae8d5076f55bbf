/*
 * Maps User objects to rows of the USER table through greenDAO's AbstractDao with a String key.
 * createTable and dropTable manage a 21-column schema whose key column ID is TEXT and NOT NULL.
 * bindValues writes each field into a prepared statement, and readKey and the two readEntity
 * methods read them back from a cursor starting at a column offset. Because the key is supplied by
 * the caller, updateKeyAfterInsert returns the entity's own id instead of the SQLite row id.
 * Column n is Property ordinal n, bind index n+1 and cursor column offset+n; Booleans are stored
 * as 0 or 1 and the birthday as epoch milliseconds.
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
 * DAO for table "USER".
 */
@NBSInstrumented
public class UserDao extends AbstractDao<User, String> {

    /**
     * Unquoted name; createTable and dropTable embed their own quoted 'USER' literal, so a rename
     * touches all three.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The key is the String column ID, not _id, so SQLite's rowid is not the key of this
         * table.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Phone = new Property(2, String.class, "phone", false, "PHONE");
        public final static Property Image = new Property(3, String.class, "image", false, "IMAGE");
        public final static Property CompanyId = new Property(4, String.class, "companyId", false, "COMPANY_ID");
        public final static Property CompanyName = new Property(5, String.class, "companyName", false, "COMPANY_NAME");
        public final static Property MonitorLevel = new Property(6, String.class, "monitorLevel", false, "MONITOR_LEVEL");
        public final static Property Roles = new Property(7, String.class, "roles", false, "ROLES");
        public final static Property Openid = new Property(8, String.class, "openid", false, "OPENID");
        /**
         * UseIpPhone, MarketWechatValid and IsSetTryCarInfo are Boolean in Java but INTEGER
         * columns holding 0 or 1.
         */
        public final static Property UseIpPhone = new Property(9, Boolean.class, "useIpPhone", false, "USE_IP_PHONE");
        public final static Property CompanyUserType = new Property(10, String.class, "companyUserType", false, "COMPANY_USER_TYPE");
        public final static Property CompanyProvince = new Property(11, String.class, "companyProvince", false, "COMPANY_PROVINCE");
        public final static Property CompanyCity = new Property(12, String.class, "companyCity", false, "COMPANY_CITY");
        public final static Property CompanyType = new Property(13, String.class, "companyType", false, "COMPANY_TYPE");
        public final static Property Duties = new Property(14, String.class, "duties", false, "DUTIES");
        public final static Property Sex = new Property(15, String.class, "sex", false, "SEX");
        public final static Property Email = new Property(16, String.class, "email", false, "EMAIL");
        /**
         * Birthday is a Date in Java and an INTEGER column of milliseconds.
         */
        public final static Property Birthday = new Property(17, java.util.Date.class, "birthday", false, "BIRTHDAY");
        public final static Property OpenModule = new Property(18, String.class, "openModule", false, "OPEN_MODULE");
        public final static Property MarketWechatValid = new Property(19, Boolean.class, "marketWechatValid", false, "MARKET_WECHAT_VALID");
        public final static Property IsSetTryCarInfo = new Property(20, Boolean.class, "isSetTryCarInfo", false, "IS_SET_TRY_CAR_INFO");
    }

    /**
     * Both constructors only forward to AbstractDao; this one has no DaoSession, the next one
     * passes it along.
     */
    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // 'ID' TEXT PRIMARY KEY NOT NULL means a row cannot be inserted without an id, and a
        // second row with the same id violates the primary key.
        String sql = "CREATE TABLE " + constraint + "'USER' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'PHONE' TEXT," + // 2: phone
                "'IMAGE' TEXT," + // 3: image
                "'COMPANY_ID' TEXT," + // 4: companyId
                "'COMPANY_NAME' TEXT," + // 5: companyName
                "'MONITOR_LEVEL' TEXT," + // 6: monitorLevel
                "'ROLES' TEXT," + // 7: roles
                "'OPENID' TEXT," + // 8: openid
                "'USE_IP_PHONE' INTEGER," + // 9: useIpPhone
                "'COMPANY_USER_TYPE' TEXT," + // 10: companyUserType
                "'COMPANY_PROVINCE' TEXT," + // 11: companyProvince
                "'COMPANY_CITY' TEXT," + // 12: companyCity
                "'COMPANY_TYPE' TEXT," + // 13: companyType
                "'DUTIES' TEXT," + // 14: duties
                "'SEX' TEXT," + // 15: sex
                "'EMAIL' TEXT," + // 16: email
                "'BIRTHDAY' INTEGER," + // 17: birthday
                "'OPEN_MODULE' TEXT," + // 18: openModule
                "'MARKET_WECHAT_VALID' INTEGER," + // 19: marketWechatValid
                "'IS_SET_TRY_CAR_INFO' INTEGER);"; // 20: isSetTryCarInfo
        // For any non-null db the instanceof test is false, so the statement runs through
        // NBSSQLiteInstrumentation.execSQL.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true yields DROP TABLE IF EXISTS 'USER', which does nothing when the table is
        // missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Resets all 21 parameters to NULL, so every null field below is written as NULL instead
        // of keeping the value bound for the previous User on a reused statement.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // The key goes to index 1; a null id stays NULL here and the insert fails on the NOT
            // NULL constraint.
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(3, phone);
        }
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(4, image);
        }
 
        String companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindString(5, companyId);
        }
 
        String companyName = entity.getCompanyName();
        if (companyName != null) {
            stmt.bindString(6, companyName);
        }
 
        String monitorLevel = entity.getMonitorLevel();
        if (monitorLevel != null) {
            stmt.bindString(7, monitorLevel);
        }
 
        String roles = entity.getRoles();
        if (roles != null) {
            stmt.bindString(8, roles);
        }
 
        String openid = entity.getOpenid();
        if (openid != null) {
            stmt.bindString(9, openid);
        }
 
        Boolean useIpPhone = entity.getUseIpPhone();
        if (useIpPhone != null) {
            // A Boolean becomes 1 or 0: useIpPhone true binds 1 at index 10, and readEntity turns
            // it back into true through getShort(offset + 9) != 0.
            stmt.bindLong(10, useIpPhone ? 1L: 0L);
        }
 
        String companyUserType = entity.getCompanyUserType();
        if (companyUserType != null) {
            stmt.bindString(11, companyUserType);
        }
 
        String companyProvince = entity.getCompanyProvince();
        if (companyProvince != null) {
            stmt.bindString(12, companyProvince);
        }
 
        String companyCity = entity.getCompanyCity();
        if (companyCity != null) {
            stmt.bindString(13, companyCity);
        }
 
        String companyType = entity.getCompanyType();
        if (companyType != null) {
            stmt.bindString(14, companyType);
        }
 
        String duties = entity.getDuties();
        if (duties != null) {
            stmt.bindString(15, duties);
        }
 
        String sex = entity.getSex();
        if (sex != null) {
            stmt.bindString(16, sex);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(17, email);
        }
 
        java.util.Date birthday = entity.getBirthday();
        if (birthday != null) {
            // getTime gives milliseconds since the epoch; readEntity rebuilds the Date from that
            // number at offset + 17.
            stmt.bindLong(18, birthday.getTime());
        }
 
        String openModule = entity.getOpenModule();
        if (openModule != null) {
            stmt.bindString(19, openModule);
        }
 
        Boolean marketWechatValid = entity.getMarketWechatValid();
        if (marketWechatValid != null) {
            stmt.bindLong(20, marketWechatValid ? 1L: 0L);
        }
 
        Boolean isSetTryCarInfo = entity.getIsSetTryCarInfo();
        if (isSetTryCarInfo != null) {
            // Last parameter, index 21, for ordinal 20; the bind count must equal the 21 columns
            // in createTable.
            stmt.bindLong(21, isSetTryCarInfo ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the String key from the first column of this entity's block; a NULL column gives
        // null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // offset is where the User's columns start in the cursor; with offset 2 the id comes from
        // column 2 and the email from column 18. A NULL column becomes a null field, so an unset
        // Boolean stays null instead of turning into false.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // phone
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // image
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // companyId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // companyName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // monitorLevel
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // roles
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // openid
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // useIpPhone
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // companyUserType
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // companyProvince
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // companyCity
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // companyType
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // duties
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // sex
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // email
            cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)), // birthday
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // openModule
            cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0, // marketWechatValid
            cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0 // isSetTryCarInfo
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Overwrites every field of an existing User from the row in the same order as the
        // constructor above, including setting fields to null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPhone(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setImage(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCompanyId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCompanyName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setMonitorLevel(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRoles(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setOpenid(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // Any non-zero stored value reads as true, so only 0 gives false.
        entity.setUseIpPhone(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setCompanyUserType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCompanyProvince(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCompanyCity(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCompanyType(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDuties(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSex(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setEmail(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // Rebuilds the birthday from milliseconds stored by bindValues; a NULL column leaves it
        // null.
        entity.setBirthday(cursor.isNull(offset + 17) ? null : new java.util.Date(cursor.getLong(offset + 17)));
        entity.setOpenModule(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setMarketWechatValid(cursor.isNull(offset + 19) ? null : cursor.getShort(offset + 19) != 0);
        entity.setIsSetTryCarInfo(cursor.isNull(offset + 20) ? null : cursor.getShort(offset + 20) != 0);
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(User entity, long rowId) {
        // The rowId SQLite returns is not the key of this table, so it is ignored and the id
        // already on the entity is returned; for example, inserting a User with id "abc" that
        // lands in row 7 returns "abc".
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(User entity) {
        // Gives null for a null entity and for a User whose id was never set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returns true for every User, so AbstractDao treats these entities as changeable after
        // loading, as the setters on User allow.
        return true;
    }

}
