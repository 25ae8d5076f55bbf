/*
 * Maps OrderLoseReason objects to rows of the ORDER_LOSE_REASON table through greenDAO's
 * AbstractDao, using a Long key that SQLite assigns. createTable and dropTable are static schema
 * helpers. The library calls bindValues and the two readEntity methods to move values between an
 * entity and a statement or cursor. All three follow the ordinals in Properties: ordinal n is
 * cursor column offset+n and statement parameter n+1. After an insert, updateKeyAfterInsert writes
 * the new row id back into the entity so that getKey can return it.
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
 * DAO for table "ORDER_LOSE_REASON".
 */
@NBSInstrumented
public class OrderLoseReasonDao extends AbstractDao<OrderLoseReason, Long> {

    public static final String TABLENAME = "ORDER_LOSE_REASON";

    /**
     * Properties of entity OrderLoseReason.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 with the primary-key flag makes this the key. Its column name "_id" differs
         * from the property name, and createTable declares it INTEGER PRIMARY KEY, so SQLite fills
         * it when no value is bound.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property SubName = new Property(2, String.class, "subName", false, "SUB_NAME");
        public final static Property SubDescription = new Property(3, String.class, "subDescription", false, "SUB_DESCRIPTION");
    }

    public OrderLoseReasonDao(DaoConfig config) {
        super(config);
    }

    public OrderLoseReasonDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS
        // 'ORDER_LOSE_REASON' (...)", so repeating the call leaves an existing table alone; with
        // false a second call fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        String sql = "CREATE TABLE " + constraint + "'ORDER_LOSE_REASON' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'SUB_NAME' TEXT," + // 2: subName
                "'SUB_DESCRIPTION' TEXT);"; // 3: subDescription
        // The parameter is already typed SQLiteDatabase, so any non-null db takes the else branch
        // and runs through NBSSQLiteInstrumentation.execSQL.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ORDER_LOSE_REASON'";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OrderLoseReason entity) {
        // Bindings are cleared first so that a null field, which is left unbound, is stored as SQL
        // NULL rather than a value bound for an earlier entity on the same statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays unbound, so SQLite picks the row id; for example, if the row lands as 7,
        // updateKeyAfterInsert sets id to 7.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String subName = entity.getSubName();
        if (subName != null) {
            stmt.bindString(3, subName);
        }
 
        String subDescription = entity.getSubDescription();
        if (subDescription != null) {
            stmt.bindString(4, subDescription);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, and the key sits at offset+0;
        // a NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public OrderLoseReason readEntity(Cursor cursor, int offset) {
        OrderLoseReason entity = new OrderLoseReason( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // subDescription
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OrderLoseReason entity, int offset) {
        // Refills an existing instance through its setters in the same column order as the
        // constructor-based readEntity; NULL columns become null fields.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSubName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSubDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(OrderLoseReason entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(OrderLoseReason entity) {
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
