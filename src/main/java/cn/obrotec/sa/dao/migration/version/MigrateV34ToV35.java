/*
 * Upgrades the schema from version 34 to 35. applyMigration calls prepareMigration, creates the
 * SALE_LEAD and SMS tables, adds a TYPE column to CUSTOMER and returns 35. getPreviousMigration
 * points back to MigrateV33ToV34.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class MigrateV34ToV35 extends MigrationImpl {
    @Override
    public int applyMigration(SQLiteDatabase db, int currentVersion) {
        prepareMigration(db, currentVersion);

        // Both new tables key on '_id' INTEGER PRIMARY KEY and carry REMOTE_ID and IS_SYNC
        // columns. With no IF NOT EXISTS, running this step a second time fails at this statement.
        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE 'SALE_LEAD' ('_id' INTEGER PRIMARY KEY ,'REMOTE_ID' TEXT,'NAME' TEXT,'PHONE' TEXT,'CAR_TYPE' TEXT,'SERIAL_ID' TEXT,'CREATED_ON' INTEGER,'SOURCE' TEXT,'HISTORY_COUNT' INTEGER,'REMARK' TEXT,'IS_SYNC' INTEGER,'CREATOR' TEXT);");
        NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE 'SMS' ('_id' INTEGER PRIMARY KEY ,'REMOTE_ID' TEXT,'TITLE' TEXT,'CONTENT' TEXT,'SIGNATURE' TEXT,'IS_EDIT_ONLY' INTEGER,'CREATED_ON' INTEGER,'IS_SYSTEM' INTEGER,'IS_SYNC' INTEGER);");
        NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN TYPE TEXT ");
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 34;
    }

    @Override
    public int getMigratedVersion() {
        return 35;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV33ToV34();
    }
}
