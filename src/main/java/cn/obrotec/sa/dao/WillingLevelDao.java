/*
 * Maps WillingLevel objects to rows of one SQLite table whose key is the text NAME column, for the
 * greenDAO base class. createTable and dropTable are static, so they can run before any DAO
 * exists, and MigrateV21ToV22 calls createTable. On writes the base class calls bindValues to fill
 * a prepared statement. On reads it calls readEntity or readKey with a start offset into the
 * cursor. The column order in Properties, the CREATE TABLE text, the bind indexes and the cursor
 * offsets must all change together.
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
 * DAO for table "WILLING_LEVEL".
 */
@NBSInstrumented
public class WillingLevelDao extends AbstractDao<WillingLevel, String> {

    public static final String TABLENAME = "WILLING_LEVEL";

    /**
     * Properties of entity WillingLevel.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks name, ordinal 0, as the primary key, which matches NAME TEXT PRIMARY
         * KEY in createTable.
         */
        public final static Property Name = new Property(0, String.class, "name", true, "NAME");
        public final static Property Description = new Property(1, String.class, "description", false, "DESCRIPTION");
        public final static Property Status = new Property(2, String.class, "status", false, "STATUS");
        public final static Property Day = new Property(3, String.class, "day", false, "DAY");
        /**
         * firstRetouch is a Boolean stored in an INTEGER column, as 1 or 0, or as NULL when it is
         * unset.
         */
        public final static Property FirstRetouch = new Property(4, Boolean.class, "firstRetouch", false, "FIRST_RETOUCH");
        public final static Property GapDay = new Property(5, String.class, "gapDay", false, "GAP_DAY");
        public final static Property Times = new Property(6, String.class, "times", false, "TIMES");
        public final static Property Represent = new Property(7, String.class, "represent", false, "REPRESENT");
    }

    public WillingLevelDao(DaoConfig config) {
        super(config);
    }

    public WillingLevelDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS 'WILLING_LEVEL' (...), so
        // running it against a database that already has the table does nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        String sql = "CREATE TABLE " + constraint + "'WILLING_LEVEL' (" + //
                "'NAME' TEXT PRIMARY KEY NOT NULL ," + // 0: name
                "'DESCRIPTION' TEXT," + // 1: description
                "'STATUS' TEXT," + // 2: status
                "'DAY' TEXT," + // 3: day
                "'FIRST_RETOUCH' INTEGER," + // 4: firstRetouch
                "'GAP_DAY' TEXT," + // 5: gapDay
                "'TIMES' TEXT," + // 6: times
                "'REPRESENT' TEXT);"; // 7: represent
        // db is declared as SQLiteDatabase, so this test is false for any non-null db, and the
        // statement runs through NBSSQLiteInstrumentation.execSQL.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true a missing table is no error; with false, SQLite rejects the drop when
        // the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'WILLING_LEVEL'";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WillingLevel entity) {
        // Null fields below are skipped rather than bound, so clearing first leaves each skipped
        // parameter NULL instead of holding the previous entity's value.
        stmt.clearBindings();
 
        // Bind indexes are the ordinal plus one. For name "A", firstRetouch false and all else
        // null, index 1 gets "A", index 5 gets 0, and 2 to 4 and 6 to 8 stay NULL.
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }
 
        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(2, description);
        }
 
        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(3, status);
        }
 
        String day = entity.getDay();
        if (day != null) {
            stmt.bindString(4, day);
        }
 
        Boolean firstRetouch = entity.getFirstRetouch();
        if (firstRetouch != null) {
            // true is written as 1 and false as 0. readEntity turns any nonzero value back into
            // true.
            stmt.bindLong(5, firstRetouch ? 1L: 0L);
        }
 
        String gapDay = entity.getGapDay();
        if (gapDay != null) {
            stmt.bindString(6, gapDay);
        }
 
        String times = entity.getTimes();
        if (times != null) {
            stmt.bindString(7, times);
        }
 
        String represent = entity.getRepresent();
        if (represent != null) {
            stmt.bindString(8, represent);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column 0, NAME, and a NULL there gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public WillingLevel readEntity(Cursor cursor, int offset) {
        // The arguments follow the constructor order, which must match the column order. Each NULL
        // column becomes null, and FIRST_RETOUCH reads 0 as false and any other number as true.
        WillingLevel entity = new WillingLevel( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // description
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // status
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // day
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // firstRetouch
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // gapDay
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // times
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // represent
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WillingLevel entity, int offset) {
        // Fills an existing WillingLevel in place from the same offsets, so it must change
        // together with the other readEntity.
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDescription(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDay(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFirstRetouch(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setGapDay(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTimes(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setRepresent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(WillingLevel entity, long rowId) {
        // The key is the NAME text, not the SQLite rowid, so rowId is ignored and the name already
        // on the entity is returned.
        return entity.getName();
    }

    /** @inheritdoc */
    @Override
    public String getKey(WillingLevel entity) {
        // A null entity gives a null key instead of an exception.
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

}
