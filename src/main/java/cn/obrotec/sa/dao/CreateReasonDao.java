/*
 * Maps CreateReason entities to the CREATE_REASON table for greenDAO's AbstractDao, using the name
 * string as primary key instead of a generated number. createTable and dropTable run the DDL,
 * bindValues writes the three fields into a reused statement by 1-based index, and readKey and
 * both readEntity methods read them back from a cursor at a caller-given offset. Because the key
 * comes from the entity itself, updateKeyAfterInsert ignores the SQLite rowId and returns the name
 * unchanged.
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
 * DAO for table "CREATE_REASON".
 */
@NBSInstrumented
public class CreateReasonDao extends AbstractDao<CreateReason, String> {

    public static final String TABLENAME = "CREATE_REASON";

    /**
     * Properties of entity CreateReason.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Name is the key property (the true flag) and maps to column NAME, which createTable
         * declares TEXT PRIMARY KEY NOT NULL.
         */
        public final static Property Name = new Property(0, String.class, "name", true, "NAME");
        public final static Property Description = new Property(1, String.class, "description", false, "DESCRIPTION");
        public final static Property Status = new Property(2, String.class, "status", false, "STATUS");
    }

    public CreateReasonDao(DaoConfig config) {
        super(config);
    }

    public CreateReasonDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // NAME is NOT NULL and the primary key, so inserting an entity whose name is null fails
        // with a constraint error, and inserting a second entity with an existing name violates
        // the key.
        String sql = "CREATE TABLE " + constraint + "'CREATE_REASON' (" + //
                "'NAME' TEXT PRIMARY KEY NOT NULL ," + // 0: name
                "'DESCRIPTION' TEXT," + // 1: description
                "'STATUS' TEXT);"; // 2: status
        // db is typed SQLiteDatabase, so a non-null db always takes the
        // NBSSQLiteInstrumentation.execSQL branch.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CREATE_REASON'";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CreateReason entity) {
        // Clearing the reused statement turns every skipped null field into NULL rather than a
        // value left over from the previous entity.
        stmt.clearBindings();
 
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
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the NAME column at offset + 0; a NULL there is returned as null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public CreateReason readEntity(Cursor cursor, int offset) {
        CreateReason entity = new CreateReason( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // description
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2) // status
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CreateReason entity, int offset) {
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDescription(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStatus(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(CreateReason entity, long rowId) {
        // rowId is SQLite's internal row number and has no relation to the text key, so it is
        // dropped and the entity keeps the name it already had as its identity.
        return entity.getName();
    }

    /** @inheritdoc */
    @Override
    public String getKey(CreateReason entity) {
        if(entity != null) {
            // Returns the live name field, so renaming a loaded entity also changes the key
            // reported for it.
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
