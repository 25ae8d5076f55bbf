/*
 * Maps Serial objects to and from the SERIAL table for greenDAO's AbstractDao, which calls the
 * overrides below when it writes or reads rows. Properties, the CREATE TABLE text, bindValues and
 * readEntity all share one column order, from ID at 0 to HAS_MODEL at 11. A column that is added
 * or moved must therefore change in all four places. The key is the text ID supplied on the
 * entity, not the SQLite row id. createTable and dropTable are static and take the database
 * directly.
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
 * DAO for table "SERIAL".
 */
@NBSInstrumented
public class SerialDao extends AbstractDao<Serial, String> {

    /**
     * Must match the table name quoted in createTable and dropTable.
     */
    public static final String TABLENAME = "SERIAL";

    /**
     * Properties of entity Serial.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column ordinal used for bind and read indexes, and true marks
         * ID as the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Icon = new Property(2, String.class, "icon", false, "ICON");
        public final static Property Sericon = new Property(3, String.class, "sericon", false, "SERICON");
        public final static Property Letter = new Property(4, String.class, "letter", false, "LETTER");
        public final static Property Brand = new Property(5, String.class, "brand", false, "BRAND");
        public final static Property Factory = new Property(6, String.class, "factory", false, "FACTORY");
        public final static Property Sort = new Property(7, String.class, "sort", false, "SORT");
        public final static Property BrandSort = new Property(8, String.class, "brandSort", false, "BRAND_SORT");
        public final static Property FactorySort = new Property(9, String.class, "factorySort", false, "FACTORY_SORT");
        public final static Property Color = new Property(10, String.class, "color", false, "COLOR");
        /**
         * Declared as Boolean although the column is INTEGER; bindValues and readEntity do the
         * conversion.
         */
        public final static Property HasModel = new Property(11, Boolean.class, "hasModel", false, "HAS_MODEL");
    }

    public SerialDao(DaoConfig config) {
        super(config);
    }

    public SerialDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this on a database that already has the table does
        // nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        String sql = "CREATE TABLE " + constraint + "'SERIAL' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'ICON' TEXT," + // 2: icon
                "'SERICON' TEXT," + // 3: sericon
                "'LETTER' TEXT," + // 4: letter
                "'BRAND' TEXT," + // 5: brand
                "'FACTORY' TEXT," + // 6: factory
                "'SORT' TEXT," + // 7: sort
                "'BRAND_SORT' TEXT," + // 8: brandSort
                "'FACTORY_SORT' TEXT," + // 9: factorySort
                "'COLOR' TEXT," + // 10: color
                "'HAS_MODEL' INTEGER);"; // 11: hasModel
        // db is declared as SQLiteDatabase, so any non-null db takes the else branch and the
        // statement is passed to NBSSQLiteInstrumentation.execSQL.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that does not exist makes the statement fail with
        // an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SERIAL'";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Serial entity) {
        // Clears values left over from the previous entity when the statement is reused. Without
        // this, a null field would keep the earlier entity's value instead of becoming NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based, so each one is the Properties ordinal plus one. A field
            // skipped because it is null is written as NULL, so a null id violates the NOT NULL
            // primary key.
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(3, icon);
        }
 
        String sericon = entity.getSericon();
        if (sericon != null) {
            stmt.bindString(4, sericon);
        }
 
        String letter = entity.getLetter();
        if (letter != null) {
            stmt.bindString(5, letter);
        }
 
        String brand = entity.getBrand();
        if (brand != null) {
            stmt.bindString(6, brand);
        }
 
        String factory = entity.getFactory();
        if (factory != null) {
            stmt.bindString(7, factory);
        }
 
        String sort = entity.getSort();
        if (sort != null) {
            stmt.bindString(8, sort);
        }
 
        String brandSort = entity.getBrandSort();
        if (brandSort != null) {
            stmt.bindString(9, brandSort);
        }
 
        String factorySort = entity.getFactorySort();
        if (factorySort != null) {
            stmt.bindString(10, factorySort);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(11, color);
        }
 
        Boolean hasModel = entity.getHasModel();
        if (hasModel != null) {
            // SQLite has no boolean type, so true is stored as 1 and false as 0.
            stmt.bindLong(12, hasModel ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read from the first column of this entity's block, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Serial readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, so the columns can follow
        // others in a wider row. Each NULL column becomes a null field. HAS_MODEL is read as a
        // short and compared with 0: 1 gives true, 0 gives false, and NULL gives null.
        Serial entity = new Serial( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // icon
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // sericon
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // letter
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // brand
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // factory
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // sort
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // brandSort
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // factorySort
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // color
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0 // hasModel
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Serial entity, int offset) {
        // Overwrites every field of an existing entity, using the same column mapping as the
        // constructor-based readEntity. Where a column is NULL, the field is set to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIcon(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSericon(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLetter(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setBrand(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFactory(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSort(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBrandSort(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setFactorySort(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setColor(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setHasModel(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Serial entity, long rowId) {
        // The key is the text id already on the entity, so the SQLite rowId returned by the insert
        // is not used.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(Serial entity) {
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
        // Reports that rows of this table may be updated through this DAO.
        return true;
    }

}
