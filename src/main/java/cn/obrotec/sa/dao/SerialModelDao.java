/*
 * Maps SerialModel entities to the SERIAL_MODEL SQLite table for greenDAO. Static createTable and
 * dropTable manage the schema, bindValues writes an entity's six text columns into a statement,
 * and readKey and the readEntity methods read them back from a cursor at a given column offset.
 * Rows are keyed by the SERIAL_MODEL_ID string. The deep-load methods build a cached SELECT that
 * left-joins SERIAL on the ID column, then read each joined row as a SerialModel followed by its
 * Serial; this needs the DaoSession given to the two-argument constructor. The raw statements
 * issued here go through NBSSQLiteInstrumentation whenever db is non-null.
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
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "SERIAL_MODEL".
*/
@NBSInstrumented
public class SerialModelDao extends AbstractDao<SerialModel, String> {

    /**
     * Must match the quoted table name used in createTable, dropTable and the deep SELECT.
     */
    public static final String TABLENAME = "SERIAL_MODEL";

    /**
     * Properties of entity SerialModel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 5 are the cursor offsets used by readEntity and, plus one, the statement
         * indexes used by bindValues; only SerialModelId is flagged as the primary key.
         */
        public final static Property SerialModelId = new Property(0, String.class, "serialModelId", true, "SERIAL_MODEL_ID");
        public final static Property Model = new Property(1, String.class, "model", false, "MODEL");
        public final static Property ModelSort = new Property(2, String.class, "modelSort", false, "MODEL_SORT");
        public final static Property Color = new Property(3, String.class, "color", false, "COLOR");
        /**
         * ID is an ordinary column, not the key; getSelectDeep joins on it to SERIAL.ID and
         * _querySerial_ModelsList filters by it.
         */
        public final static Property Id = new Property(4, String.class, "id", false, "ID");
        public final static Property SerialName = new Property(5, String.class, "serialName", false, "SERIAL_NAME");
    }

    /**
     * Stays null when the single-argument constructor is used; attachEntity, getSelectDeep and
     * loadCurrentDeep rely on it being set.
     */
    private DaoSession daoSession;

    /**
     * Built once on first use by _querySerial_ModelsList and then reused with a new parameter on
     * each call.
     */
    private Query<SerialModel> serial_ModelsListQuery;

    public SerialModelDao(DaoConfig config) {
        super(config);
    }
    
    public SerialModelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'SERIAL_MODEL'
        // (...), so it does nothing when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        String sql = "CREATE TABLE " + constraint + "'SERIAL_MODEL' (" + //
                "'SERIAL_MODEL_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: serialModelId
                "'MODEL' TEXT," + // 1: model
                "'MODEL_SORT' TEXT," + // 2: modelSort
                "'COLOR' TEXT," + // 3: color
                "'ID' TEXT," + // 4: id
                "'SERIAL_NAME' TEXT);"; // 5: serialName
        // db is declared as SQLiteDatabase, so any non-null db takes the else branch through
        // NBSSQLiteInstrumentation.execSQL.
        if(!(db instanceof SQLiteDatabase)){
        	db.execSQL(sql);
        }else{
        	NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a missing table is not an error; with false, SQLite fails
        // on it.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SERIAL_MODEL'";
        if(!(db instanceof SQLiteDatabase)){
        	db.execSQL(sql);
        }else{
        	 NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SerialModel entity) {
        // The statement is reused across entities and null fields below are skipped, so clearing
        // first is what makes a skipped field bind as NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        // Bind indexes are 1-based, one above each Property ordinal. A null serialModelId leaves
        // parameter 1 NULL, which the NOT NULL primary key rejects on insert.
        String serialModelId = entity.getSerialModelId();
        if (serialModelId != null) {
            stmt.bindString(1, serialModelId);
        }
 
        String model = entity.getModel();
        if (model != null) {
            stmt.bindString(2, model);
        }
 
        String modelSort = entity.getModelSort();
        if (modelSort != null) {
            stmt.bindString(3, modelSort);
        }
 
        String color = entity.getColor();
        if (color != null) {
            stmt.bindString(4, color);
        }
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(5, id);
        }
 
        String serialName = entity.getSerialName();
        if (serialName != null) {
            stmt.bindString(6, serialName);
        }
    }

    @Override
    protected void attachEntity(SerialModel entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, for example offset 0 for a plain row; SQL NULL
        // yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SerialModel readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the six columns starting at offset, each SQL NULL becoming
        // null; the argument order must follow the column order in createTable.
        SerialModel entity = new SerialModel( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // serialModelId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // model
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // modelSort
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // color
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // id
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // serialName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SerialModel entity, int offset) {
        // Overwrites every field of an existing entity in place, the key included, using the same
        // offsets as the constructor-based readEntity.
        entity.setSerialModelId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setModel(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setModelSort(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setColor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSerialName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(SerialModel entity, long rowId) {
        // The key is the entity's own string id, so the SQLite rowId is ignored and the entity is
        // not changed after insert.
        return entity.getSerialModelId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(SerialModel entity) {
        // A null entity gives a null key instead of throwing.
        if(entity != null) {
            return entity.getSerialModelId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the base class run updates and refreshes for this entity.
        return true;
    }
    
    /** Internal query to resolve the "serial_ModelsList" to-many relationship of Serial. */
    public List<SerialModel> _querySerial_ModelsList(String id) {
        // Only building the shared query is synchronized; afterwards each thread uses its own copy
        // from forCurrentThread, so setting the parameter does not disturb other threads.
        synchronized (this) {
            if (serial_ModelsListQuery == null) {
                QueryBuilder<SerialModel> queryBuilder = queryBuilder();
                // The null is a placeholder for parameter 0, filled with id on each call; the
                // result is every SerialModel whose ID column equals id.
                queryBuilder.where(Properties.Id.eq(null));
                serial_ModelsListQuery = queryBuilder.build();
            }
        }
        Query<SerialModel> query = serial_ModelsListQuery.forCurrentThread();
        query.setParameter(0, id);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        // Built once and cached as SELECT T.<six columns>,T0.<Serial columns> FROM SERIAL_MODEL T
        // LEFT JOIN SERIAL T0 ON T.'ID'=T0.'ID' plus a trailing space, so callers append a WHERE
        // clause directly. The LEFT JOIN keeps SerialModel rows with no matching Serial, whose
        // Serial columns come back NULL.
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getSerialDao().getAllColumns());
            builder.append(" FROM SERIAL_MODEL T");
            builder.append(" LEFT JOIN SERIAL T0 ON T.'ID'=T0.'ID'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected SerialModel loadCurrentDeep(Cursor cursor, boolean lock) {
        // SerialModel columns come first in the deep SELECT, so they occupy offsets 0 to 5 and the
        // Serial columns start at getAllColumns().length, which is 6.
        SerialModel entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Serial serial = loadCurrentOther(daoSession.getSerialDao(), cursor, offset);
        entity.setSerial(serial);

        return entity;    
    }

    public SerialModel loadDeep(Long key) {
        // Requires exactly one primary key column; a null key returns null without querying.
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is passed as text, for example 42L becomes "42", and bound to the placeholder
        // after WHERE.
        String[] keyArray = new String[] { key.toString() };
        SQLiteDatabase db = this.db;
        Cursor cursor;
        if(!(db instanceof SQLiteDatabase)){
        	 cursor = db.rawQuery(sql,keyArray);
        }else{
        	 cursor = NBSSQLiteInstrumentation.rawQuery(db,sql,keyArray);
        }
       

        try {
            // No row gives null and more than one row throws IllegalStateException; a single row
            // is read with lock true because no identity-scope lock is held here.
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            // Runs on every path, including the exception above.
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new SerialModel objects. */
    public List<SerialModel> loadAllDeepFromCursor(Cursor cursor) {
        // An empty cursor skips the lock entirely and returns an empty list.
        int count = cursor.getCount();
        List<SerialModel> list = new ArrayList<SerialModel>(count);
        
        if (cursor.moveToFirst()) {
            // The identity scope is locked once for the whole loop and sized for count rows, so
            // each row is read with lock false; the finally block releases the lock even if
            // reading a row throws.
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<SerialModel> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            // The cursor is closed after reading, even when reading fails.
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<SerialModel> queryDeep(String where, String... selectionArg) {
    	
        SQLiteDatabase db = this.db; 
        
        // where is appended verbatim after the trailing space of the deep SELECT, so it must carry
        // its own keyword, for example "WHERE T.'MODEL'=?" with one selectionArg; the cursor is
        // closed by loadDeepAllAndCloseCursor.
        String sql = getSelectDeep() + where;
        Cursor cursor;
        if(!(db instanceof SQLiteDatabase)){
        	cursor = db.rawQuery(sql, selectionArg);
        }else{
        	 cursor = NBSSQLiteInstrumentation.rawQuery(
        			 db,
        			 sql, 
        			 selectionArg);
        }
        
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
