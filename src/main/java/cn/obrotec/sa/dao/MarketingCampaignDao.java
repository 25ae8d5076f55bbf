/*
 * Maps MarketingCampaign objects to rows of the MARKETING_CAMPAIGN table for greenDAO's
 * AbstractDao, keyed by the id string. Strings map to TEXT, while isDefault and endOn are stored
 * as INTEGER and converted in both directions by bindValues and the readEntity methods. The
 * Properties ordinals, the CREATE TABLE column order and the cursor offsets must stay aligned,
 * with bind indexes one higher, so adding or reordering a column means changing all of them
 * together.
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
 * DAO for table "MARKETING_CAMPAIGN".
 */
@NBSInstrumented
public class MarketingCampaignDao extends AbstractDao<MarketingCampaign, String> {

    public static final String TABLENAME = "MARKETING_CAMPAIGN";

    /**
     * Properties of entity MarketingCampaign.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Declared as Boolean but stored in an INTEGER column; the conversion happens in
         * bindValues and the readEntity methods.
         */
        public final static Property IsDefault = new Property(2, Boolean.class, "isDefault", false, "IS_DEFAULT");
        /**
         * Stored in an INTEGER column as the milliseconds returned by Date.getTime().
         */
        public final static Property EndOn = new Property(3, java.util.Date.class, "endOn", false, "END_ON");
        public final static Property CompanyId = new Property(4, String.class, "companyId", false, "COMPANY_ID");
    }

    public MarketingCampaignDao(DaoConfig config) {
        super(config);
    }

    public MarketingCampaignDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // This column order fixes the cursor offsets 0 to 4 that readKey and readEntity rely on.
        String sql = "CREATE TABLE " + constraint + "'MARKETING_CAMPAIGN' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'IS_DEFAULT' INTEGER," + // 2: isDefault
                "'END_ON' INTEGER," + // 3: endOn
                "'COMPANY_ID' TEXT);"; // 4: companyId
        // Any non-null db takes the else branch, since db is already typed SQLiteDatabase, and its
        // SQL runs through NBSSQLiteInstrumentation.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'MARKETING_CAMPAIGN'";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        }
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MarketingCampaign entity) {
        // Needed because null fields below are left unbound; without clearing, values from the
        // previously bound entity would be written instead of NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Boolean isDefault = entity.getIsDefault();
        if (isDefault != null) {
            // Stores true as 1 and false as 0; a null flag is left unbound and ends up as NULL.
            stmt.bindLong(3, isDefault ? 1L: 0L);
        }
 
        java.util.Date endOn = entity.getEndOn();
        if (endOn != null) {
            // Stores epoch milliseconds, so a Date built from 1500 binds 1500.
            stmt.bindLong(4, endOn.getTime());
        }
 
        String companyId = entity.getCompanyId();
        if (companyId != null) {
            stmt.bindString(5, companyId);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public MarketingCampaign readEntity(Cursor cursor, int offset) {
        // Any nonzero IS_DEFAULT reads back as true, so 1 gives true, 0 gives false and 2 would
        // also give true; END_ON 1500 becomes new Date(1500), and NULL columns give null fields.
        MarketingCampaign entity = new MarketingCampaign( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // isDefault
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // endOn
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // companyId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MarketingCampaign entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        // Applies the same conversions as the constructor form, but to an existing instance.
        entity.setIsDefault(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setEndOn(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setCompanyId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
     }

    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(MarketingCampaign entity, long rowId) {
        // Returns the caller-supplied id; rowId is unused because the key is a string column, not
        // the SQLite rowid.
        return entity.getId();
    }

    /** @inheritdoc */
    @Override
    public String getKey(MarketingCampaign entity) {
        // A null entity yields a null key rather than throwing.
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
