/*
 * Upgrades the local SQLite schema from version 46 to 47 by adding IS_REASSIGN to RETOUCH_TASK and
 * three columns to HISTORY, then deleting synced rows from HISTORY and CUSTOMER. The version
 * getters and getPreviousMigration place this step in a chain of MigrationImpl steps, where each
 * step names the one before it. applyMigration calls prepareMigration before any SQL and ends by
 * returning the new version.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;
import cn.obrotec.sa.util.XLog;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 数据库升级类
 */
@NBSInstrumented
public class MigrateV46ToV47 extends MigrationImpl {

    /**
     * This is the version the step starts from, and getMigratedVersion gives the version it
     * produces.
     */
    @Override
    public int getTargetVersion() {
        return 46;
    }

    @Override
    public int getMigratedVersion() {
        return 47;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV45ToV46();
    }

    @Override
    public int applyMigration(SQLiteDatabase db, int currentVersion) {
        prepareMigration(db, currentVersion);

        // Each ALTER has its own try, so a failure, such as SQLite rejecting a column that already
        // exists, is logged and the later statements still run.
        try {
            NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE RETOUCH_TASK ADD COLUMN IS_REASSIGN TEXT ");
        } catch (Exception e) {
            XLog.d("TABLE RETOUCH_TASK IS_REASSIGN exits");
        }

        try {
            NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN LOSE_REASON_ARR TEXT ");
        } catch (Exception e) {
            XLog.d("TABLE HISTORY LOSE_REASON_ARR exits");
        }

        try {
            NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN SOURCE TEXT ");
        } catch (Exception e) {
            XLog.d("TABLE HISTORY SOURCE exits");
        }

        try {
            NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN SCHEDULE_DATE INTEGER ");
        } catch (Exception e) {
            XLog.d("TABLE HISTORY SCHEDULE_DATE exits");
        }

        // These deletes are outside any try, so if one throws, the exception leaves applyMigration
        // and 47 is not returned. Only rows whose IS_SYNC equals 1 are removed.
        NBSSQLiteInstrumentation.execSQL(db, "DELETE FROM HISTORY WHERE IS_SYNC=1 ");
        NBSSQLiteInstrumentation.execSQL(db, "DELETE FROM CUSTOMER WHERE IS_SYNC=1 ");

        return getMigratedVersion();
    }
}
