/*
 * Maps PubMsg objects to the PUB_MSG table with greenDAO, keyed by the text ID column. Strings are
 * stored as TEXT. The publish time is stored as epoch milliseconds and the two flags as 0 or 1,
 * both in INTEGER columns. bindValues does these conversions on write and the two readEntity
 * methods reverse them on read. Column position is the ordinal in Properties (cursor column
 * offset+n, statement parameter n+1), so adding a field means changing createTable, Properties,
 * bindValues and both readEntity methods together.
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
 * DAO for table "PUB_MSG".
 */
@NBSInstrumented
public class PubMsgDao extends AbstractDao<PubMsg, String> {

    public static final String TABLENAME = "PUB_MSG";

    /**
     * Properties of entity PubMsg.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the key column ID, which createTable declares TEXT PRIMARY KEY NOT NULL, so
         * each message needs a non-null, unique id before it is inserted.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property Signature = new Property(3, String.class, "signature", false, "SIGNATURE");
        /**
         * The property is typed Date, but the column is INTEGER; bindValues and readEntity convert
         * to and from milliseconds.
         */
        public final static Property PublishOn = new Property(4, java.util.Date.class, "publishOn", false, "PUBLISH_ON");
        public final static Property HasRead = new Property(5, Boolean.class, "hasRead", false, "HAS_READ");
        public final static Property LocalHasRead = new Property(6, Boolean.class, "localHasRead", false, "LOCAL_HAS_READ");
        public final static Property UserId = new Property(7, String.class, "userId", false, "USER_ID");
    }

    public PubMsgDao(DaoConfig config) {
        super(config);
    }

    public PubMsgDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is kept; with false, a second create fails.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        String sql = "CREATE TABLE " + constraint + "'PUB_MSG' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'CONTENT' TEXT," + // 2: content
                "'SIGNATURE' TEXT," + // 3: signature
                "'PUBLISH_ON' INTEGER," + // 4: publishOn
                "'HAS_READ' INTEGER," + // 5: hasRead
                "'LOCAL_HAS_READ' INTEGER," + // 6: localHasRead
                "'USER_ID' TEXT);"; // 7: userId
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'PUB_MSG'";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PubMsg entity) {
        // Bindings are cleared so that every null field left unbound below is stored as NULL
        // rather than a value bound for an earlier entity.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(4, signature);
        }
 
        java.util.Date publishOn = entity.getPublishOn();
        if (publishOn != null) {
            // A Date 1000 ms after the epoch is bound as 1000 and read back as new Date(1000), the
            // same instant.
            stmt.bindLong(5, publishOn.getTime());
        }
 
        Boolean hasRead = entity.getHasRead();
        if (hasRead != null) {
            // true binds 1 and false binds 0; null stays unbound and is stored as NULL, so the
            // three states stay distinct.
            stmt.bindLong(6, hasRead ? 1L: 0L);
        }
 
        Boolean localHasRead = entity.getLocalHasRead();
        if (localHasRead != null) {
            stmt.bindLong(7, localHasRead ? 1L: 0L);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(8, userId);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is column offset+0 as a string; a NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public PubMsg readEntity(Cursor cursor, int offset) {
        // Builds the entity through the all-fields constructor in column order. Each flag is read
        // with getShort and compared with 0, so any non-zero stored value, such as 2, reads as
        // true, only 0 reads as false, and NULL reads as null.
        PubMsg entity = new PubMsg( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // signature
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // publishOn
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // hasRead
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // localHasRead
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // userId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PubMsg entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSignature(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Applies the same conversions as the constructor-based readEntity, but through setters on
        // an existing instance.
        entity.setPublishOn(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setHasRead(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setLocalHasRead(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setUserId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(PubMsg entity, long rowId) {
        // The key is the id the entity already carries, so the SQLite row id from the insert is
        // ignored.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(PubMsg entity) {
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
        return true;
    }

}
