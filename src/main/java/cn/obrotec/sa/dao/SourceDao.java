/*
 * Maps Source objects to rows of the SOURCE table through greenDAO's AbstractDao with a Long key.
 * createTable and dropTable manage the three-column schema, bindValues writes an entity's fields
 * into a prepared statement, and readKey and readEntity rebuild the key or the entity from a
 * cursor starting at a given column offset. After an insert, updateKeyAfterInsert stores the
 * generated row id on the entity. Column n of the table is Property ordinal n, bind index n+1 and
 * cursor column offset+n throughout.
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
 * DAO for table "SOURCE".
 */
@NBSInstrumented
public class SourceDao extends AbstractDao<Source, Long> {

    public static final String TABLENAME = "SOURCE";

    /**
     * Properties of entity Source.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 2 must match the column order in createTable and the offsets read in
         * readEntity; only Id is the key, stored in column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Source1 = new Property(1, String.class, "source1", false, "SOURCE1");
        public final static Property Source2 = new Property(2, String.class, "source2", false, "SOURCE2");
    }

    public SourceDao(DaoConfig config) {
        super(config);
    }

    public SourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is the rowid, so inserting with a null id makes SQLite choose
        // the number.
        String sql = "CREATE TABLE " + constraint + "'SOURCE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'SOURCE1' TEXT," + // 1: source1
                "'SOURCE2' TEXT);"; // 2: source2
        // Any non-null db passes the instanceof test, so the statement goes through
        // NBSSQLiteInstrumentation.execSQL.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SOURCE'";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Source entity) {
        // Resets all parameters to NULL so a null source1 or source2 is written as NULL rather
        // than a value left from the previous binding.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id is left unbound, so SQLite generates the key; otherwise the given id is
            // written, which makes the statement target that row.
            stmt.bindLong(1, id);
        }
 
        String source1 = entity.getSource1();
        if (source1 != null) {
            stmt.bindString(2, source1);
        }
 
        String source2 = entity.getSource2();
        if (source2 != null) {
            stmt.bindString(3, source2);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Source readEntity(Cursor cursor, int offset) {
        // With offset 0 the id, source1 and source2 come from columns 0, 1 and 2; NULL columns
        // give null fields.
        Source entity = new Source( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // source1
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // source2
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Source entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSource1(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSource2(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Source entity, long rowId) {
        // The insert's rowId is the _id value, so it becomes both the entity's id and the returned
        // key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Source entity) {
        // Gives null for a null entity as well as for one whose id has not been set yet.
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
