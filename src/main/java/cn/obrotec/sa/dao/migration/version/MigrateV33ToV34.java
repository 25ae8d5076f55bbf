/*
 * Upgrades the local SQLite schema from version 33 to 34. It adds columns to the CUSTOMER, HISTORY
 * and RETOUCH_TASK tables and creates a VEHICLE_CUSTOMER table. applyMigration first calls the
 * inherited prepareMigration, then runs every statement in order through the NBS instrumentation
 * wrapper, and reports 34 as the resulting version. getPreviousMigration returns a
 * MigrateV32ToV33, so this step links back to the one before it.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class MigrateV33ToV34 extends MigrationImpl {
    @Override
    public int applyMigration(SQLiteDatabase db, int currentVersion) {
        // Runs before any schema change and receives the version the database is at now; its
        // return value is not used here.
        prepareMigration(db, currentVersion);

        // SQLite's ALTER TABLE adds one column per statement, so each new column needs its own
        // call. None of the added columns declares a default, so existing rows hold NULL in every
        // one of them. If a column already exists, SQLite rejects the statement with an error.
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN ORDER_ON INTEGER ");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN COLOR TEXT ");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN DEPOSIT REAL");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN PAY_MODE INTEGER");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN SCHEDULE_DELIVERY_ON INTEGER");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN IS_INSURE_IN INTEGER");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN BUY_PRICE REAL");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN PRICE_DISCOUNT REAL");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN VIN_NUMBER TEXT");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN ENGINE_NO TEXT");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN GIFT TEXT");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN DECORATION TEXT");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN OWNER_NAME TEXT");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN OWNER_PHONE TEXT");

        // HISTORY gets a similar but not identical set of columns. IS_ORDER, CAR_NO and BUY_ON are
        // added only here, while VIN_NUMBER and the two OWNER_ columns are added only to CUSTOMER.
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN IS_ORDER INTEGER ");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN COLOR TEXT");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN DEPOSIT REAL");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN PAY_MODE INTEGER");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN SCHEDULE_DELIVERY_ON INTEGER");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN BUY_PRICE REAL");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN PRICE_DISCOUNT REAL");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN CAR_NO TEXT");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN ENGINE_NO TEXT");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN IS_INSURE_IN INTEGER");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN GIFT TEXT");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN DECORATION TEXT");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN BUY_ON INTEGER");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN ORDER_ON INTEGER");

        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE RETOUCH_TASK ADD COLUMN TASK_CONFIG TEXT");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE RETOUCH_TASK ADD COLUMN TASK_INDEX INTEGER");

        // The statement has no IF NOT EXISTS, so it fails if VEHICLE_CUSTOMER is already present.
        // '_id' INTEGER PRIMARY KEY makes that column an alias of the SQLite rowid.
        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE 'VEHICLE_CUSTOMER' ('_id' INTEGER PRIMARY KEY ,'DEAL_SERIAL_ID' TEXT,'COLOR' TEXT,'DEPOSIT' REAL,'PAY_MODE' INTEGER,'SCHEDULE_DELIVERY_ON' INTEGER,'BUY_PRICE' REAL,'PRICE_DISCOUNT' REAL,'CAR_NO' TEXT,'ENGINE_NO' TEXT,'IS_INSURE_IN' INTEGER,'GIFT' TEXT,'DECORATION' TEXT,'VIN_NUMBER' TEXT,'NAME' TEXT,'SEX' TEXT,'AGE' TEXT,'BIRTHDAY' INTEGER,'OWNER_NAME' TEXT,'OWNER_PHONE' TEXT,'CREATE_REASON' TEXT,'CAMPAIGN_ID' TEXT,'JOB' TEXT,'REPLACE' TEXT,'REPLACE_CAR_TYPE' TEXT,'REPLACE_BUY_ON' INTEGER,'REPLACE_MILEAGE' INTEGER,'COMPARE_CAR' TEXT,'REMARK_B' TEXT);");
        // Reports the version from getMigratedVersion, which is 34, rather than repeating the
        // literal.
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 33;
    }

    @Override
    public int getMigratedVersion() {
        return 34;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV32ToV33();
    }
}
