/*
 * Maps CallPhoneLog entities to and from the CALL_PHONE_LOG SQLite table for greenDAO's
 * AbstractDao, keyed by a nullable Long id. createTable and dropTable issue the DDL, bindValues
 * writes an entity's fields into a prepared statement by 1-based index, and the two readEntity
 * methods rebuild fields from a cursor starting at a caller-given offset. The Properties ordinals,
 * the DDL column order, the bind indexes (ordinal + 1) and the cursor positions (offset + ordinal)
 * all describe the same eleven-column layout, so a column that is added or moved must change in
 * all four places. After an insert, updateKeyAfterInsert copies the SQLite rowId back into the
 * entity's id.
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
 * DAO for table "CALL_PHONE_LOG".
 */
@NBSInstrumented
public class CallPhoneLogDao extends AbstractDao<CallPhoneLog, Long> {

    /**
     * The table name also appears spelled out in the SQL of createTable and dropTable, so renaming
     * it means changing all three.
     */
    public static final String TABLENAME = "CALL_PHONE_LOG";

    /**
     * Properties of entity CallPhoneLog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, marked by the true flag and stored in column _id; each
         * later ordinal equals that column's position in createTable and its cursor position
         * relative to offset in readEntity.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteId = new Property(1, String.class, "remoteId", false, "REMOTE_ID");
        public final static Property Calldate = new Property(2, String.class, "calldate", false, "CALLDATE");
        public final static Property Calltype = new Property(3, String.class, "calltype", false, "CALLTYPE");
        public final static Property Phonename = new Property(4, String.class, "phonename", false, "PHONENAME");
        public final static Property Phonenumber = new Property(5, String.class, "phonenumber", false, "PHONENUMBER");
        public final static Property Calltimes = new Property(6, String.class, "calltimes", false, "CALLTIMES");
        public final static Property Callsecondes = new Property(7, String.class, "callsecondes", false, "CALLSECONDES");
        /**
         * CalldateOn is the only Date property; it lives in an INTEGER column as epoch
         * milliseconds, converted in bindValues and readEntity.
         */
        public final static Property CalldateOn = new Property(8, java.util.Date.class, "calldateOn", false, "CALLDATE_ON");
        public final static Property Text = new Property(9, String.class, "text", false, "TEXT");
        /**
         * Duration is an Integer in an INTEGER column, bound with bindLong and read back with
         * getInt.
         */
        public final static Property Duration = new Property(10, Integer.class, "duration", false, "DURATION");
    }

    public CallPhoneLogDao(DaoConfig config) {
        super(config);
    }

    public CallPhoneLogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL begins CREATE TABLE IF NOT EXISTS 'CALL_PHONE_LOG', so
        // running it against an existing table does nothing instead of raising an SQLite error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is declared INTEGER PRIMARY KEY, which makes it SQLite's rowid: when NULL is bound
        // for it SQLite assigns the next rowid, and that value is what updateKeyAfterInsert later
        // receives.
        String sql = "CREATE TABLE " + constraint + "'CALL_PHONE_LOG' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'REMOTE_ID' TEXT," + // 1: remoteId
                "'CALLDATE' TEXT," + // 2: calldate
                "'CALLTYPE' TEXT," + // 3: calltype
                "'PHONENAME' TEXT," + // 4: phonename
                "'PHONENUMBER' TEXT," + // 5: phonenumber
                "'CALLTIMES' TEXT," + // 6: calltimes
                "'CALLSECONDES' TEXT," + // 7: callsecondes
                "'CALLDATE_ON' INTEGER," + // 8: calldateOn
                "'TEXT' TEXT," + // 9: text
                "'DURATION' INTEGER);"; // 10: duration
        // db is typed SQLiteDatabase, so any non-null db takes the else branch and the statement
        // runs through NBSSQLiteInstrumentation.execSQL.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false this is a plain DROP TABLE, which raises an SQLite error when the
        // table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CALL_PHONE_LOG'";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CallPhoneLog entity) {
        // The statement is reused for every entity and null fields are skipped below, so clearing
        // first is what turns a skipped field into NULL; without it the previous entity's value
        // would be written instead.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Index 1 is _id; a new entity with a null id leaves it NULL so SQLite chooses the
            // rowid.
            stmt.bindLong(1, id);
        }
 
        String remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindString(2, remoteId);
        }
 
        String calldate = entity.getCalldate();
        if (calldate != null) {
            stmt.bindString(3, calldate);
        }
 
        String calltype = entity.getCalltype();
        if (calltype != null) {
            stmt.bindString(4, calltype);
        }
 
        String phonename = entity.getPhonename();
        if (phonename != null) {
            stmt.bindString(5, phonename);
        }
 
        String phonenumber = entity.getPhonenumber();
        if (phonenumber != null) {
            stmt.bindString(6, phonenumber);
        }
 
        String calltimes = entity.getCalltimes();
        if (calltimes != null) {
            stmt.bindString(7, calltimes);
        }
 
        String callsecondes = entity.getCallsecondes();
        if (callsecondes != null) {
            stmt.bindString(8, callsecondes);
        }
 
        java.util.Date calldateOn = entity.getCalldateOn();
        if (calldateOn != null) {
            // Dates are stored as milliseconds since the epoch, e.g. new Date(1000) is bound as
            // 1000 and readEntity rebuilds it with new Date(1000).
            stmt.bindLong(9, calldateOn.getTime());
        }
 
        String text = entity.getText();
        if (text != null) {
            stmt.bindString(10, text);
        }
 
        Integer duration = entity.getDuration();
        if (duration != null) {
            // The Integer is unboxed and widened to long for bindLong; the null check above keeps
            // the unboxing from throwing.
            stmt.bindLong(11, duration);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor row, which lets a query put
        // other columns before them; the key is always the first of them, at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public CallPhoneLog readEntity(Cursor cursor, int offset) {
        // Builds a fresh entity through the all-fields constructor, so the argument order must
        // match both the constructor's parameter order and the column order; each isNull check
        // turns SQL NULL into Java null rather than 0 or an empty string.
        CallPhoneLog entity = new CallPhoneLog( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // remoteId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // calldate
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // calltype
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // phonename
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // phonenumber
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // calltimes
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // callsecondes
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // calldateOn
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // text
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10) // duration
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CallPhoneLog entity, int offset) {
        // Overwrites every field of an existing entity in place using the same positions as the
        // constructor-based readEntity; a NULL column sets the field to null instead of keeping
        // its old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCalldate(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCalltype(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPhonename(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPhonenumber(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCalltimes(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCallsecondes(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCalldateOn(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setText(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setDuration(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CallPhoneLog entity, long rowId) {
        // Because _id is the rowid, rowId equals the stored primary key; writing it into the
        // entity lets later operations on this object find its row.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(CallPhoneLog entity) {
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
        // Returning true marks entities of this DAO as updatable, which AbstractDao checks before
        // writing the new key back through updateKeyAfterInsert.
        return true;
    }

}
