/*
 * greenDAO mapping for Brand over table BRAND, keyed by the id string. Writes go through
 * bindValues, which binds id, name, sort and icon at parameters 1 to 4; reads go through readKey
 * and readEntity, which take the same four columns starting at a cursor offset. Those two must
 * agree on column order, as must the Properties ordinals and the CREATE TABLE statement.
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
 * DAO for table "BRAND".
 */
@NBSInstrumented
public class BrandDao extends AbstractDao<Brand, String> {

    public static final String TABLENAME = "BRAND";

    /**
     * Properties of entity Brand.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the primary-key flag mark id as the key column, read at offset+0 and bound
         * at index 1.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Sort = new Property(2, String.class, "sort", false, "SORT");
        public final static Property Icon = new Property(3, String.class, "icon", false, "ICON");
    }

    public BrandDao(DaoConfig config) {
        super(config);
    }

    public BrandDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Produces CREATE TABLE IF NOT EXISTS when ifNotExists is true, so repeated calls leave an
        // existing table alone; otherwise an existing table makes the statement fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        String sql = "CREATE TABLE " + constraint + "'BRAND' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'SORT' TEXT," + // 2: sort
                "'ICON' TEXT);"; // 3: icon
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Removes the table together with every brand stored in it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BRAND'";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Brand entity) {
        // The statement is reused: fields that are null below stay unbound, and clearing makes
        // them NULL rather than the last brand's values.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Index 1 is column ordinal 0; every bind index is the ordinal plus one.
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String sort = entity.getSort();
        if (sort != null) {
            // sort is bound as a string, matching its TEXT column.
            stmt.bindString(3, sort);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(4, icon);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Returns the id at offset+0, or null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Brand readEntity(Cursor cursor, int offset) {
        // offset lets a brand be read from a row whose columns do not start at 0; columns offset
        // to offset+3 are used.
        Brand entity = new Brand( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // sort
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // icon
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Brand entity, int offset) {
        // Overwrites all four fields in place, so NULL columns reset them to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSort(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIcon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Brand entity, long rowId) {
        // The key is the caller-supplied id; the insert's rowId plays no part.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(Brand entity) {
        // A null entity gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Enables updates of stored brands.
        return true;
    }

}
