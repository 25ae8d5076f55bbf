/*
 * Maps Sms objects to rows of the SMS table and back, on top of greenDAO's AbstractDao with a Long
 * key. The static createTable and dropTable manage the schema. bindValues writes an entity into a
 * prepared statement, readKey and the two readEntity methods turn a cursor row back into a key or
 * an entity, and updateKeyAfterInsert stores the generated row id on the entity. The Property
 * ordinals, the CREATE TABLE column order, the bind indexes and the cursor offsets must stay in
 * step: column n is ordinal n, bind index n+1 and cursor column offset+n.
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
 * DAO for table "SMS".
 */
@NBSInstrumented
public class SmsDao extends AbstractDao<Sms, Long> {

    /**
     * Unquoted table name; createTable and dropTable write their own quoted 'SMS' literal, so
     * renaming the table means changing all three.
     */
    public static final String TABLENAME = "SMS";

    /**
     * Properties of entity Sms.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name;
         * ordinals 0 to 8 follow the column order of createTable, and only Id is the key, stored
         * in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteId = new Property(1, String.class, "remoteId", false, "REMOTE_ID");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property Signature = new Property(4, String.class, "signature", false, "SIGNATURE");
        /**
         * The Boolean properties are stored as INTEGER 0 or 1 and CreatedOn as INTEGER
         * milliseconds, which is why their SQL type differs from their Java type.
         */
        public final static Property IsEditOnly = new Property(5, Boolean.class, "isEditOnly", false, "IS_EDIT_ONLY");
        public final static Property CreatedOn = new Property(6, java.util.Date.class, "createdOn", false, "CREATED_ON");
        public final static Property IsSystem = new Property(7, Boolean.class, "isSystem", false, "IS_SYSTEM");
        public final static Property IsSync = new Property(8, Boolean.class, "isSync", false, "IS_SYNC");
    }

    public SmsDao(DaoConfig config) {
        super(config);
    }

    public SmsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS 'SMS' (...), so
        // running it on a database that already holds the table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // '_id' INTEGER PRIMARY KEY makes the id an alias of SQLite's rowid, so a row inserted
        // with a NULL id gets a new number, which updateKeyAfterInsert copies back.
        String sql = "CREATE TABLE " + constraint + "'SMS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'REMOTE_ID' TEXT," + // 1: remoteId
                "'TITLE' TEXT," + // 2: title
                "'CONTENT' TEXT," + // 3: content
                "'SIGNATURE' TEXT," + // 4: signature
                "'IS_EDIT_ONLY' INTEGER," + // 5: isEditOnly
                "'CREATED_ON' INTEGER," + // 6: createdOn
                "'IS_SYSTEM' INTEGER," + // 7: isSystem
                "'IS_SYNC' INTEGER);"; // 8: isSync
        // db is declared SQLiteDatabase, so for any non-null db this test is false and the SQL
        // runs through NBSSQLiteInstrumentation.execSQL.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SMS'";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Sms entity) {
        // Clearing first resets every parameter to NULL, so a null field on this entity is written
        // as NULL instead of keeping the value bound for the entity before it when the statement
        // is reused.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, one above the Property ordinal; a null id stays unbound,
            // so SQLite assigns the key on insert.
            stmt.bindLong(1, id);
        }
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(2, remoteId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(5, signature);
        }
 
        Boolean isEditOnly = entity.getIsEditOnly();
        if (isEditOnly != null) {
            // For example, isEditOnly true binds 1 at index 6, and readEntity turns it back into
            // true through getShort(offset + 5) != 0.
            stmt.bindLong(6, isEditOnly ? 1L: 0L);
        }
 
        java.util.Date createdOn = entity.getCreatedOn();
        if (createdOn != null) {
            // getTime gives milliseconds since the epoch; readEntity rebuilds the Date from that
            // number.
            stmt.bindLong(7, createdOn.getTime());
        }
 
        Boolean isSystem = entity.getIsSystem();
        if (isSystem != null) {
            stmt.bindLong(8, isSystem ? 1L: 0L);
        }
 
        Boolean isSync = entity.getIsSync();
        if (isSync != null) {
            stmt.bindLong(9, isSync ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Sms readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor; with offset 3 the id is read
        // from column 3 and the title from column 5. A NULL column becomes a null field, not 0,
        // false or an empty string.
        Sms entity = new Sms( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // remoteId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // signature
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isEditOnly
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // createdOn
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // isSystem
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0 // isSync
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Sms entity, int offset) {
        // Fills an existing Sms from the row in the same column order as the constructor above,
        // overwriting every field, including those read back as null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSignature(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsEditOnly(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setCreatedOn(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setIsSystem(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setIsSync(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Sms entity, long rowId) {
        // Because _id aliases the rowid, the rowId returned by the insert is the primary key
        // itself; it is set on the entity and returned as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Sms entity) {
        // Gives null both for a null entity and for one not yet inserted, whose id is still null.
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
