/*
 * Defines the greenDAO schema for the app's local SQLite database. Two static helpers create or
 * drop every entity table, and a constructor registers the same DAO classes with the base master.
 * OpenHelper creates all tables when the database file is new. DevOpenHelper handles a version
 * change by dropping and recreating every table. After the database is open, a DaoMaster built on
 * it hands out DaoSession objects that share its registered DAO configs. An entity added here must
 * appear in all three lists: create, drop and register.
 */
package cn.obrotec.sa.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to both SQLiteOpenHelper and AbstractDaoMaster; raising it makes SQLiteOpenHelper
     * call onUpgrade on devices whose stored database has a lower version.
     */
    public static final int SCHEMA_VERSION = 59;
    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        AgeGroupDao.createTable(db, ifNotExists);
        CreateReasonDao.createTable(db, ifNotExists);
        LoseReasonDao.createTable(db, ifNotExists);
        WillingLevelDao.createTable(db, ifNotExists);
        StageLabelsDao.createTable(db, ifNotExists);
        HistoryImageDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        BrandDao.createTable(db, ifNotExists);
        SerialDao.createTable(db, ifNotExists);
        CustomerDao.createTable(db, ifNotExists);
        PubMsgDao.createTable(db, ifNotExists);
        RetouchTaskDao.createTable(db, ifNotExists);
        ArriveTaskDao.createTable(db, ifNotExists);
        VoiceRecordDao.createTable(db, ifNotExists);
        HistoryDao.createTable(db, ifNotExists);
        MarketingCampaignDao.createTable(db, ifNotExists);
        ProfessionDao.createTable(db, ifNotExists);
        VehicleCustomerDao.createTable(db, ifNotExists);
        SaleLeadDao.createTable(db, ifNotExists);
        SmsDao.createTable(db, ifNotExists);
        CallPhoneLogDao.createTable(db, ifNotExists);
        FinishTaskDao.createTable(db, ifNotExists);
        DashboardNoticeDao.createTable(db, ifNotExists);
        NoticeSaleLeadDao.createTable(db, ifNotExists);
        OrderLoseReasonDao.createTable(db,ifNotExists);
        FutureTaskDao.createTable(db, ifNotExists);
        SerialModelDao.createTable(db, ifNotExists);
        SourceDao.createTable(db, ifNotExists);
    }
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        AgeGroupDao.dropTable(db, ifExists);
        CreateReasonDao.dropTable(db, ifExists);
        LoseReasonDao.dropTable(db, ifExists);
        WillingLevelDao.dropTable(db, ifExists);
        StageLabelsDao.dropTable(db, ifExists);
        HistoryImageDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        BrandDao.dropTable(db, ifExists);
        SerialDao.dropTable(db, ifExists);
        CustomerDao.dropTable(db, ifExists);
        PubMsgDao.dropTable(db, ifExists);
        RetouchTaskDao.dropTable(db, ifExists);
        ArriveTaskDao.dropTable(db, ifExists);
        VoiceRecordDao.dropTable(db, ifExists);
        HistoryDao.dropTable(db, ifExists);
        MarketingCampaignDao.dropTable(db, ifExists);
        ProfessionDao.dropTable(db, ifExists);
        VehicleCustomerDao.dropTable(db, ifExists);
        SaleLeadDao.dropTable(db, ifExists);
        SmsDao.dropTable(db, ifExists);
        CallPhoneLogDao.dropTable(db, ifExists);
        FinishTaskDao.dropTable(db, ifExists);
        DashboardNoticeDao.dropTable(db, ifExists);
        NoticeSaleLeadDao.dropTable(db, ifExists);
        OrderLoseReasonDao.dropTable(db,ifExists);
        FutureTaskDao.dropTable(db, ifExists);
        SerialModelDao.dropTable(db, ifExists);
        SourceDao.dropTable(db, ifExists);
    }
    /**
     * Left abstract because onUpgrade is not implemented; SQLiteOpenHelper calls onCreate only for
     * a database with no stored version, and subclasses must decide how upgrades work.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {
        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because the database is new, so none of the tables can exist
            // yet.
            createAllTables(db, false);
        }
    }
    /** WARNING: Drops all tables on upgrade! */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            dropAllTables(db, true);
            onCreate(db);
        }
    }
    /**
     * registerDaoClass builds a DaoConfig for each DAO into daoConfigMap, which every session
     * reuses; a DAO missing here has no config in its sessions even if its table exists.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(AgeGroupDao.class);
        registerDaoClass(CreateReasonDao.class);
        registerDaoClass(LoseReasonDao.class);
        registerDaoClass(WillingLevelDao.class);
        registerDaoClass(StageLabelsDao.class);
        registerDaoClass(HistoryImageDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(BrandDao.class);
        registerDaoClass(SerialDao.class);
        registerDaoClass(CustomerDao.class);
        registerDaoClass(PubMsgDao.class);
        registerDaoClass(RetouchTaskDao.class);
        registerDaoClass(ArriveTaskDao.class);
        registerDaoClass(VoiceRecordDao.class);
        registerDaoClass(HistoryDao.class);
        registerDaoClass(MarketingCampaignDao.class);
        registerDaoClass(ProfessionDao.class);
        registerDaoClass(VehicleCustomerDao.class);
        registerDaoClass(SaleLeadDao.class);
        registerDaoClass(SmsDao.class);
        registerDaoClass(CallPhoneLogDao.class);
        registerDaoClass(FinishTaskDao.class);
        registerDaoClass(DashboardNoticeDao.class);
        registerDaoClass(NoticeSaleLeadDao.class);
        registerDaoClass(OrderLoseReasonDao.class);
        registerDaoClass(FutureTaskDao.class);
        registerDaoClass(SerialModelDao.class);
        registerDaoClass(SourceDao.class);
    }
    /**
     * With a Session identity scope, each session keeps its own entity cache, so loading one row
     * twice in a session returns the same object, but separate sessions do not share objects.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    /**
     * Lets the caller pick another scope, such as IdentityScopeType.None, to turn off entity
     * caching for that session.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
