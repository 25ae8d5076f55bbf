/*
 * Upgrades the schema from version 50 to 51: adds columns to HISTORY, RETOUCH_TASK and CUSTOMER,
 * indexes the three new REAL columns of CUSTOMER, then empties RETOUCH_TASK and ARRIVE_TASK.
 * applyMigration calls prepareMigration first and sends each schema statement through
 * execStatement, which logs and swallows any exception. It then returns getMigratedVersion, so 51
 * is reported even if some statements failed.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;
import cn.obrotec.sa.util.XLog;

/**
 * v50 - v51 数据库升级类
 */
public class MigrateV50ToV51 extends MigrationImpl {
    /**
     * The starting version is 50, and getMigratedVersion gives the result, 51, which
     * applyMigration returns.
     */
    @Override
    public int getTargetVersion() {
        return 50;
    }

    @Override
    public int getMigratedVersion() {
        return 51;
    }

    @Override
    public int applyMigration(SQLiteDatabase db, int currentVersion) {
        prepareMigration(db, currentVersion);

        // Each statement below runs on its own. If one ALTER throws, for example on a duplicate
        // column name, it is logged and the later ones still run. Existing rows read NULL in the
        // new columns.
        try {
            // 历史表增加字段
            execStatement(db, "ALTER TABLE HISTORY ADD COLUMN ARRIVE_ON INTEGER ");
            execStatement(db, "ALTER TABLE HISTORY ADD COLUMN LEAVE_ON INTEGER ");
            execStatement(db, "ALTER TABLE HISTORY ADD COLUMN INTRODUCED_NAME TEXT ");
            execStatement(db, "ALTER TABLE HISTORY ADD COLUMN INTRODUCED_PHONE TEXT ");
            execStatement(db, "ALTER TABLE HISTORY ADD COLUMN OWNER_NAME TEXT ");
            execStatement(db, "ALTER TABLE HISTORY ADD COLUMN OWNER_PHONE TEXT ");
            execStatement(db, "ALTER TABLE HISTORY ADD COLUMN SECONDARY_SERIAL_ID TEXT ");
            execStatement(db, "ALTER TABLE HISTORY ADD COLUMN CUSTOMER_NAME TEXT ");
            execStatement(db, "ALTER TABLE HISTORY ADD COLUMN HIS_SERIAL_ID TEXT ");

            execStatement(db, "ALTER TABLE HISTORY ADD COLUMN SECONDARY_CAR_TYPE TEXT ");
            execStatement(db, "ALTER TABLE HISTORY ADD COLUMN CREATE_REASON TEXT ");

        } catch (Exception e) {
            XLog.d("TABLE HISTORY exits 更新异常" + e.toString());
        }

        try {
            // 任务表增加任务表字段
            execStatement(db, "ALTER TABLE RETOUCH_TASK ADD COLUMN TIMES INTEGER ");
            execStatement(db, "ALTER TABLE RETOUCH_TASK ADD COLUMN STATUS_ON INTEGER ");
            execStatement(db, "ALTER TABLE RETOUCH_TASK ADD COLUMN TRANSFER_DATE_STR TEXT ");
            execStatement(db, "ALTER TABLE RETOUCH_TASK ADD COLUMN REQUEST_TIME INTEGER ");
        } catch (Exception e) {
            XLog.d("TABLE RETOUCH_TASK exits 更新异常" + e.toString());
        }

        try {
            // 客户表增加客户表字段
            execStatement(db, "ALTER TABLE CUSTOMER ADD COLUMN ROLE_NAME TEXT ");
            execStatement(db, "ALTER TABLE CUSTOMER ADD COLUMN CREATED_ON_STR TEXT ");
            execStatement(db, "ALTER TABLE CUSTOMER ADD COLUMN NAME_NUM REAL ");
            execStatement(db, "ALTER TABLE CUSTOMER ADD COLUMN CAR_TYPE_NUM REAL ");
            execStatement(db, "ALTER TABLE CUSTOMER ADD COLUMN BUY_TYPE_NUM REAL ");

            // These indexes need the CUSTOMER columns above.
            execStatement(db, "CREATE INDEX IDX_CUSTOMER_NAME_NUM ON CUSTOMER (NAME_NUM);");
            // These CREATE INDEX statements have no IF NOT EXISTS, so if an index with the same
            // name already exists, execSQL throws and execStatement only logs it.
            execStatement(db, "CREATE INDEX IDX_CUSTOMER_CAR_TYPE_NUM ON CUSTOMER (CAR_TYPE_NUM);");
            execStatement(db, "CREATE INDEX IDX_CUSTOMER_BUY_TYPE_NUM ON CUSTOMER (BUY_TYPE_NUM);");
        } catch (Exception e) {
            XLog.d("TABLE CUSTOMER exits 更新异常" + e.toString());
        }

        // Both deletes call db.execSQL directly and share one try, so if clearing RETOUCH_TASK
        // throws, the ARRIVE_TASK delete is skipped. Only rows are removed; the tables and their
        // new columns stay.
        try {
            // 任务数据清空
            db.execSQL("DELETE FROM RETOUCH_TASK ");
            db.execSQL("DELETE FROM ARRIVE_TASK ");
        } catch (Exception e) {
            XLog.d("TABLE RETOUCH_TASK ARRIVE_TASK 数据删除 " + e.toString());
        }

        return getMigratedVersion();
    }

    /**
     * Runs one statement and catches any exception, logging it with this class's message instead
     * of rethrowing. This is what lets applyMigration carry on after a failed ALTER.
     */
    private void execStatement(SQLiteDatabase db, String sql) {
        try {
            db.execSQL(sql);
        } catch (Exception e) {
            XLog.d("MigrateV50ToV51 更新异常" + e.toString());
        }
    }

    /**
     * Returns a new MigrateV49ToV50, chaining this step to the one before it.
     */
    @Override
    public Migration getPreviousMigration() {
        return new MigrateV49ToV50();
    }
}
