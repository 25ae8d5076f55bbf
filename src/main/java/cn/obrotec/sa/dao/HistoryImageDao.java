/*
 * Maps HistoryImage objects to rows of one SQLite table whose primary key is the text column NAME.
 * createTable and dropTable run DDL through NBSSQLiteInstrumentation when given a non-null
 * database. bindValues writes an entity into a reused insert or update statement, and the two
 * readEntity methods rebuild or refill an entity from a cursor starting at a column offset.
 * Boolean fields are stored as 1 or 0 integers and null stays SQL NULL in both directions.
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
 * DAO for table "HISTORY_IMAGE".
*/
@NBSInstrumented
public class HistoryImageDao extends AbstractDao<HistoryImage, String> {

    /**
     * Name used by the DDL below; the DDL spells the same name out in quotes rather than reading
     * this constant.
     */
    public static final String TABLENAME = "HISTORY_IMAGE";

    /**
     * Properties of entity HistoryImage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column ordinal used by the cursor readers, and true
         * marks NAME as the primary key.
         */
        public final static Property Name = new Property(0, String.class, "name", true, "NAME");
        public final static Property Uri = new Property(1, String.class, "uri", false, "URI");
        public final static Property IsUploaded = new Property(2, Boolean.class, "isUploaded", false, "IS_UPLOADED");
        public final static Property IsSync = new Property(3, Boolean.class, "isSync", false, "IS_SYNC");
        public final static Property Url = new Property(4, String.class, "url", false, "URL");
    }


    public HistoryImageDao(DaoConfig config) {
        super(config);
    }
    
    public HistoryImageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so a repeat call
        // on an existing table does not fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        String sql = "CREATE TABLE " + constraint + "'HISTORY_IMAGE' (" +
                "'NAME' TEXT PRIMARY KEY NOT NULL ," + // 0: name
                "'URI' TEXT," + // 1: uri
                "'IS_UPLOADED' INTEGER," + // 2: isUploaded
                "'IS_SYNC' INTEGER," + // 3: isSync
                "'URL' TEXT);"; // 4: url
        // db is declared as SQLiteDatabase, so any non-null db passes instanceof and takes the
        // else branch.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes the SQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'HISTORY_IMAGE'";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, HistoryImage entity) {
        // The statement is reused across entities, so old bindings are cleared first; a field that
        // is null is then left unbound and is written as NULL.
        stmt.clearBindings();
 
        String name = entity.getName();
        if (name != null) {
            // Statement indexes start at 1, one above the Property ordinals, so NAME (ordinal 0)
            // binds at 1 and URL (ordinal 4) at 5.
            stmt.bindString(1, name);
        }
 
        String uri = entity.getUri();
        if (uri != null) {
            stmt.bindString(2, uri);
        }
 
        Boolean isUploaded = entity.getIsUploaded();
        if (isUploaded != null) {
            // Stored as 1 for true and 0 for false; a null Boolean stays NULL.
            stmt.bindLong(3, isUploaded ? 1l: 0l);
        }
 
        Boolean isSync = entity.getIsSync();
        if (isSync != null) {
            stmt.bindLong(4, isSync ? 1l: 0l);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(5, url);
        }
    }
 
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is NAME at the offset column; offset lets the row start later in the cursor, as
        // in a join.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public HistoryImage readEntity(Cursor cursor, int offset) {
        HistoryImage entity = new HistoryImage( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uri
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isUploaded
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isSync
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // url
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, HistoryImage entity, int offset) {
        // Overwrites every field of an existing entity from the row, including setting fields to
        // null where the column is NULL.
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUri(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIsUploaded(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setIsSync(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(HistoryImage entity, long rowId) {
        // The key is the entity's own name, not the SQLite rowId, so the rowId from the insert is
        // ignored.
        return entity.getName();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(HistoryImage entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getName();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base DAO that rows of this table may be updated in place.
        return true;
    }
    
}
