/*
 * Maps DashboardNotice objects to rows of the DASHBOARD_NOTICE table as a greenDAO AbstractDao
 * keyed by the String id. The base class calls bindValues to fill insert and update statements,
 * readEntity and readKey to turn cursor rows back into objects, and attachEntity to give loaded or
 * saved entities the session they need for lazy relations. Column positions are fixed in three
 * places that must agree: the Properties ordinals, the CREATE TABLE column order, and the 1-based
 * bind indices, which run one above each ordinal. Booleans are stored as 0/1 integers and dates as
 * epoch milliseconds.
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
 * DAO for table "DASHBOARD_NOTICE".
 */
@NBSInstrumented
public class DashboardNoticeDao extends AbstractDao<DashboardNotice, String> {

    /**
     * Matches the quoted table name in the CREATE and DROP statements below.
     */
    public static final String TABLENAME = "DASHBOARD_NOTICE";

    /**
     * Properties of entity DashboardNotice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column offset readEntity uses, true marks the primary key, and
         * the last argument is the SQL column name. Reordering these entries without changing the
         * DDL and the bind indices would read the wrong columns.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Total = new Property(1, Integer.class, "total", false, "TOTAL");
        public final static Property Content = new Property(2, String.class, "content", false, "CONTENT");
        public final static Property MsgType = new Property(3, String.class, "msgType", false, "MSG_TYPE");
        public final static Property IsRead = new Property(4, Boolean.class, "isRead", false, "IS_READ");
        public final static Property IsDelete = new Property(5, Boolean.class, "isDelete", false, "IS_DELETE");
        public final static Property CreatedOn = new Property(6, java.util.Date.class, "createdOn", false, "CREATED_ON");
        public final static Property TimeDiff = new Property(7, String.class, "timeDiff", false, "TIME_DIFF");
        public final static Property IsSync = new Property(8, Boolean.class, "isSync", false, "IS_SYNC");
        public final static Property IsDefault = new Property(9, Boolean.class, "isDefault", false, "IS_DEFAULT");
        public final static Property UserId = new Property(10, String.class, "userId", false, "USER_ID");
        public final static Property Title = new Property(11, String.class, "title", false, "TITLE");
        public final static Property NoticeFlag = new Property(12, String.class, "noticeFlag", false, "NOTICE_FLAG");
    }

    /**
     * Set only by the two-argument constructor and handed to every attached entity. With the
     * one-argument constructor it stays null, so attached entities remain detached and their lazy
     * getters throw.
     */
    private DaoSession daoSession;

    public DashboardNoticeDao(DaoConfig config) {
        super(config);
    }

    public DashboardNoticeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling this against an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Only ID is NOT NULL. Every other column accepts NULL, matching the boxed field types on
        // the entity.
        String sql = "CREATE TABLE " + constraint + "'DASHBOARD_NOTICE' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'TOTAL' INTEGER," + // 1: total
                "'CONTENT' TEXT," + // 2: content
                "'MSG_TYPE' TEXT," + // 3: msgType
                "'IS_READ' INTEGER," + // 4: isRead
                "'IS_DELETE' INTEGER," + // 5: isDelete
                "'CREATED_ON' INTEGER," + // 6: createdOn
                "'TIME_DIFF' TEXT," + // 7: timeDiff
                "'IS_SYNC' INTEGER," + // 8: isSync
                "'IS_DEFAULT' INTEGER," + // 9: isDefault
                "'USER_ID' TEXT," + // 10: userId
                "'TITLE' TEXT," + // 11: title
                "'NOTICE_FLAG' TEXT);"; // 12: noticeFlag
        // Any non-null db passes the instanceof test, so the statement runs through the
        // instrumentation wrapper's execSQL.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, dropping a table that is absent is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DASHBOARD_NOTICE'";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, DashboardNotice entity) {
        // The statement is reused across entities and each null field skips its bind. Clearing
        // first makes such columns bind as SQL NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        Integer total = entity.getTotal();
        if (total != null) {
            // Bind index 2 corresponds to property ordinal 1. The Integer is unboxed and widened
            // to long.
            stmt.bindLong(2, total);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(3, content);
        }
 
        String msgType = entity.getMsgType();
        if (msgType != null) {
            stmt.bindString(4, msgType);
        }
 
        Boolean isRead = entity.getIsRead();
        if (isRead != null) {
            // true binds 1 and false binds 0. A null value leaves the column NULL, so readEntity
            // can restore all three states.
            stmt.bindLong(5, isRead ? 1L: 0L);
        }
 
        Boolean isDelete = entity.getIsDelete();
        if (isDelete != null) {
            stmt.bindLong(6, isDelete ? 1L: 0L);
        }
 
        java.util.Date createdOn = entity.getCreatedOn();
        if (createdOn != null) {
            // Stores milliseconds since the epoch, the value readEntity passes back to new Date.
            stmt.bindLong(7, createdOn.getTime());
        }
 
        String timeDiff = entity.getTimeDiff();
        if (timeDiff != null) {
            stmt.bindString(8, timeDiff);
        }
 
        Boolean isSync = entity.getIsSync();
        if (isSync != null) {
            stmt.bindLong(9, isSync ? 1L: 0L);
        }
 
        Boolean isDefault = entity.getIsDefault();
        if (isDefault != null) {
            stmt.bindLong(10, isDefault ? 1L: 0L);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(11, userId);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(12, title);
        }
 
        String noticeFlag = entity.getNoticeFlag();
        if (noticeFlag != null) {
            stmt.bindString(13, noticeFlag);
        }
    }

    @Override
    protected void attachEntity(DashboardNotice entity) {
        // After the base class has handled the entity, passes the session so getUser, delete,
        // update and refresh work on it.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block. offset is where that block starts in
        // the cursor row, which need not be column 0.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public DashboardNotice readEntity(Cursor cursor, int offset) {
        // Column k is read at offset+k. The isNull checks keep NULL as null rather than 0 or
        // false. Booleans treat any nonzero value as true, e.g. a stored 1 becomes Boolean.TRUE.
        DashboardNotice entity = new DashboardNotice( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // total
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // content
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // msgType
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // isRead
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0, // isDelete
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // createdOn
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // timeDiff
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isSync
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // isDefault
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // userId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // title
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // noticeFlag
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DashboardNotice entity, int offset) {
        // Overwrites an existing instance in place with the same per-column conversions as the
        // constructor path, so a refreshed entity matches a freshly loaded one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setTotal(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setContent(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setMsgType(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsRead(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setIsDelete(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
        entity.setCreatedOn(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setTimeDiff(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIsSync(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setIsDefault(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setUserId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTitle(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setNoticeFlag(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(DashboardNotice entity, long rowId) {
        // Keys are strings supplied by the app, so the SQLite rowId is ignored and the entity
        // keeps its own id.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(DashboardNotice entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true allows the base class to run update and refresh on this table.
        return true;
    }

}
