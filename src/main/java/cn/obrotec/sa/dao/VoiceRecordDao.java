/*
 * Maps VoiceRecord objects to rows of the VOICE_RECORD SQLite table through greenDAO's
 * AbstractDao, using the record's name string as the key. createTable and dropTable manage the
 * schema, bindValues writes an entity's six fields into a prepared statement, and the readKey and
 * readEntity methods read them back from a cursor starting at a given offset. The column order in
 * the CREATE statement, the bind indexes 1 to 6, the cursor offsets 0 to 5 and the Properties
 * ordinals all describe the same layout. If one of them changes without the others, values land in
 * the wrong fields.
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

@NBSInstrumented
public class VoiceRecordDao extends AbstractDao<VoiceRecord, String>
{

    /**
     * createTable and dropTable spell the table name out literally rather than using this
     * constant, so renaming the table means editing all three.
     */
    public static final String TABLENAME = "VOICE_RECORD";

    public VoiceRecordDao(DaoConfig config) {
        super(config);
    }

    public VoiceRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes "CREATE TABLE IF NOT EXISTS 'VOICE_RECORD'
        // (...)", so running it against a database that already has the table does nothing instead
        // of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        String sql = "CREATE TABLE " + constraint + "'VOICE_RECORD' (" +
                "'NAME' TEXT PRIMARY KEY NOT NULL ," + // 0: name
                "'DURATION' INTEGER," + // 1: duration
                "'IS_UPLOADED' INTEGER," + // 2: isUploaded
                "'IS_SYNC' INTEGER," + // 3: isSync
                "'PLAY_URL' TEXT," + // 4: playUrl
                "'SALELEAD_FLAG' TEXT);"; // 5: saleleadFlag
        // Because db is declared as SQLiteDatabase, this test is true for any non-null argument,
        // so the SQL goes through the NBS instrumentation wrapper.
        if(db instanceof SQLiteDatabase){
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }else{
            db.execSQL(sql);
        }
    }

    /**
     * Drops the underlying database table.
     */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VOICE_RECORD'";
        if(db instanceof SQLiteDatabase){
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }else{
            db.execSQL(sql);
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, VoiceRecord entity) {
        // The statement is reused across entities and a null field skips its bind, so clearing
        // first makes such a column NULL instead of keeping the previous entity's value at that
        // index.
        stmt.clearBindings();
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }
 
        Integer duration = entity.getDuration();
        if (duration != null) {
            // The Integer is unboxed and widened to long, because SQLite binds integers as 64-bit
            // values.
            stmt.bindLong(2, duration);
        }
 
        Boolean isUploaded = entity.getIsUploaded();
        if (isUploaded != null) {
            // Booleans are stored as 1 for true and 0 for false, and a null Boolean stays SQL
            // NULL.
            stmt.bindLong(3, isUploaded ? 1L: 0L);
        }
 
        Boolean isSync = entity.getIsSync();
        if (isSync != null) {
            stmt.bindLong(4, isSync ? 1L: 0L);
        }

        String playUrl = entity.getPlayUrl();
        if (playUrl != null) {
            stmt.bindString(5, playUrl);
        }
 
        String saleleadFlag = entity.getSaleleadFlag();
        if (saleleadFlag != null) {
            stmt.bindString(6, saleleadFlag);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the NAME column at the given offset, which is 0 for a plain row; a NULL
        // column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public VoiceRecord readEntity(Cursor cursor, int offset) {
        VoiceRecord entity = new VoiceRecord(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // name
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // duration
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isUploaded
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // isSync
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // playUrl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // saleleadFlag
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, VoiceRecord entity, int offset) {
        // Fills an existing instance in place, using the same column-to-field mapping as the
        // constructor form above.
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDuration(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setIsUploaded(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setIsSync(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setPlayUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSaleleadFlag(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(VoiceRecord entity, long rowId) {
        // The rowId from SQLite is ignored, because the primary key is the text NAME column, which
        // the entity already carries.
        return entity.getName();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(VoiceRecord entity) {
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
        return true;
    }

    /**
     * Properties of entity VoiceRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The arguments are ordinal, Java type, property name, primary-key flag and column name.
         * Name is the only entry flagged true, which matches NAME being the table's primary key.
         */
        public final static Property Name = new Property(0, String.class, "name", true, "NAME");
        public final static Property Duration = new Property(1, Integer.class, "duration", false, "DURATION");
        public final static Property IsUploaded = new Property(2, Boolean.class, "isUploaded", false, "IS_UPLOADED");
        public final static Property IsSync = new Property(3, Boolean.class, "isSync", false, "IS_SYNC");
        public final static Property PlayUrl = new Property(4, String.class, "playUrl", false, "PLAY_URL");
        public final static Property SaleleadFlag = new Property(5, String.class, "saleleadFlag", false, "SALELEAD_FLAG");
    }

}
