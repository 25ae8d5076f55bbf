/*
 * Maps StageLabels objects to rows of the STAGE_LABELS table through greenDAO's AbstractDao with a
 * Long key. createTable and dropTable manage the schema. bindValues copies step, stage and label
 * into a prepared statement, and readEntity copies them back out of a cursor starting at a column
 * offset. updateKeyAfterInsert then writes the generated row id onto the entity. The four columns
 * keep one order everywhere: Property ordinal n, bind index n+1, cursor column offset+n.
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
 * DAO for table "STAGE_LABELS".
 */
@NBSInstrumented
public class StageLabelsDao extends AbstractDao<StageLabels, Long> {

    public static final String TABLENAME = "STAGE_LABELS";

    /**
     * Properties of entity StageLabels.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 follow the column order of createTable; Id alone is the key and lives in
         * column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Step = new Property(1, String.class, "step", false, "STEP");
        public final static Property Stage = new Property(2, String.class, "stage", false, "STAGE");
        public final static Property Label = new Property(3, String.class, "label", false, "LABEL");
    }

    public StageLabelsDao(DaoConfig config) {
        super(config);
    }

    public StageLabelsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ifNotExists true makes this CREATE TABLE IF NOT EXISTS, so a table already present is
        // left as it is; the _id INTEGER PRIMARY KEY column takes the rowid when no id is given.
        String sql = "CREATE TABLE " + constraint + "'STAGE_LABELS' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'STEP' TEXT," + // 1: step
                "'STAGE' TEXT," + // 2: stage
                "'LABEL' TEXT);"; // 3: label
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
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'STAGE_LABELS'";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, StageLabels entity) {
        // Without this reset, a null step, stage or label would keep the value bound for the
        // previous entity on a reused statement instead of being written as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String step = entity.getStep();
        if (step != null) {
            stmt.bindString(2, step);
        }
 
        String stage = entity.getStage();
        if (stage != null) {
            stmt.bindString(3, stage);
        }
 
        String label = entity.getLabel();
        if (label != null) {
            // Label goes to index 4, one above its ordinal 3.
            stmt.bindString(4, label);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public StageLabels readEntity(Cursor cursor, int offset) {
        // Reads four columns starting at offset; with offset 2 the label comes from column 5, and
        // each NULL column gives a null field.
        StageLabels entity = new StageLabels( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // step
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // stage
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // label
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, StageLabels entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStep(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setStage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLabel(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(StageLabels entity, long rowId) {
        // The rowId from the insert equals the _id key, so it is stored on the entity and returned
        // unchanged.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(StageLabels entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returns true for every StageLabels entity, so AbstractDao treats these entities as
        // changeable after they are loaded.
        return true;
    }

}
