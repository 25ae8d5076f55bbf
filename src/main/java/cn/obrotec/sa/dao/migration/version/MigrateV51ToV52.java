/*
 * Upgrades the schema from version 51 to 52 by adding five columns to HISTORY and four to
 * RETOUCH_TASK. None has a default, so existing rows read NULL in them. applyMigration calls
 * prepareMigration, sends each ALTER through execStatement and returns 52 even when some
 * statements failed.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;
import cn.obrotec.sa.util.XLog;

/**
 * v51 - v52 数据库升级类
 */
public class MigrateV51ToV52 extends MigrationImpl {
    /**
     * The starting version is 51, and getMigratedVersion gives the result, 52.
     */
    @Override
    public int getTargetVersion() {
        return 51;
    }

    @Override
    public int getMigratedVersion() {
        return 52;
    }

    @Override
    public int applyMigration(SQLiteDatabase db, int currentVersion) {
        prepareMigration(db, currentVersion);

        // Each ALTER runs on its own, so a throwing ALTER is logged and the later ones still run.
        try {
            // 历史表增加字段
            execStatement(db, "ALTER TABLE HISTORY ADD COLUMN APPLY_LOSE INTEGER ");
            execStatement(db, "ALTER TABLE HISTORY ADD COLUMN LOSE_ON INTEGER ");
            // REJECT_ON is declared TEXT, while LOSE_ON just above is INTEGER.
            execStatement(db, "ALTER TABLE HISTORY ADD COLUMN REJECT_ON TEXT ");
            execStatement(db, "ALTER TABLE HISTORY ADD COLUMN REJECT_REASON TEXT ");
            execStatement(db, "ALTER TABLE HISTORY ADD COLUMN APPLY_LOSE_NAME TEXT ");

        } catch (Exception e) {
            XLog.d("TABLE HISTORY exits 更新异常" + e.toString());
        }

        try {
            // 任务表增加任务表字段
            execStatement(db, "ALTER TABLE RETOUCH_TASK ADD COLUMN DAYS TEXT ");
            execStatement(db, "ALTER TABLE RETOUCH_TASK ADD COLUMN CUSTOMER_CAR_TYPE TEXT ");
            execStatement(db, "ALTER TABLE RETOUCH_TASK ADD COLUMN CUSTOMER_WILLING_LEVEL TEXT ");
            execStatement(db, "ALTER TABLE RETOUCH_TASK ADD COLUMN CUSTOMER_STATUS TEXT ");

        } catch (Exception e) {
            XLog.d("TABLE RETOUCH_TASK exits 更新异常" + e.toString());
        }

        return getMigratedVersion();
    }

    /**
     * Catches and logs any exception from the single statement, so the next ALTER still runs.
     */
    private void execStatement(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            XLog.d("MigrateV51ToV52 更新异常" + e.toString());
        }
    }

    /**
     * Links back to the 50-to-51 step.
     */
    @Override
    public Migration getPreviousMigration() {
        return new MigrateV50ToV51();
    }
}
