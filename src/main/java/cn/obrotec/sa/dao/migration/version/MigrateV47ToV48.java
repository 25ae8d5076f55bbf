/*
 * Upgrades the schema from version 47 to 48 by adding LOSE_REASON_ARR to CUSTOMER, IS_REASSIGN to
 * FINISH_TASK and three columns to WILLING_LEVEL, and by creating the FUTURE_TASK table. It links
 * back to MigrateV46ToV47 through getPreviousMigration and calls prepareMigration before any
 * statement. Every SQL statement here is wrapped in its own try, so a failed statement does not
 * stop the step, which ends by returning 48.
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
public class MigrateV47ToV48 extends MigrationImpl {
    /**
     * This step starts from version 47 and produces version 48.
     */
    @Override
    public int getTargetVersion() {
        return 47;
    }

    @Override
    public int getMigratedVersion() {
        return 48;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV46ToV47();
    }

    @Override
    public int applyMigration(SQLiteDatabase db, int currentVersion) {
        prepareMigration(db, currentVersion);
        // A failure is caught for this statement alone and logged with the exception text, and
        // then the next ALTER runs.
        try {
            NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN LOSE_REASON_ARR TEXT ");
        } catch (Exception e) {
            XLog.d("TABLE CUSTOMER LOSE_REASON_ARR exits" + e.toString());
        }

        try {
            NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE FINISH_TASK ADD COLUMN IS_REASSIGN INTEGER ");
        } catch (Exception e) {
            XLog.d("TABLE FinishTask IS_REASSIGN exits");
        }

        try{
            // Each WILLING_LEVEL column has its own try, so one existing column does not skip
            // the others.
            NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE WILLING_LEVEL ADD COLUMN FIRST_RETOUCH INTEGER ");
        }catch (Exception e){
            XLog.d("TABLE WILLING_LEVEL exits 更新异常" + e.toString());
        }
        try{
            NBSSQLiteInstrumentation.execSQL(db,"ALTER TABLE WILLING_LEVEL ADD COLUMN GAP_DAY TEXT ");
        }catch (Exception e){
            XLog.d("TABLE WILLING_LEVEL exits 更新异常" + e.toString());
        }
        try{
            NBSSQLiteInstrumentation.execSQL(db,"ALTER TABLE WILLING_LEVEL ADD COLUMN TIMES TEXT ");
        }catch (Exception e){
            XLog.d("TABLE WILLING_LEVEL exits 更新异常" + e.toString());
        }

        // FUTURE_TASK is created with a plain CREATE TABLE, so the statement fails on a database
        // that already has the table. The catch logs that failure and the step still returns 48.
        // ID is a non-null TEXT primary key, and the remaining columns accept null.
        try {
            NBSSQLiteInstrumentation.execSQL(db,
                    "CREATE TABLE 'FUTURE_TASK' ('ID' TEXT PRIMARY KEY NOT NULL ,'HISTORY_COUNT' INTEGER,'SCHEDULE_DATE' INTEGER,'REASON' TEXT," +
                            "'STATUS' TEXT,'SOURCE' TEXT,'CUSTOMER_ID' INTEGER,'REMOTE_CUSTOMER_ID' TEXT,'USER_ID' TEXT,'REJECT_REASON' TEXT," +
                            "'TASK_CONFIG' TEXT,'TASK_INDEX' INTEGER,'PHONE_COUNT' INTEGER,'ARRIVE_COUNT' INTEGER," +
                            "'LATEST_CONTACT_ON' INTEGER,'IS_REASSIGN' INTEGER);");
        } catch (Exception e) {
            XLog.d("TABLE CUSTOMER FUTURE_TASK 创建失败" + e.toString());
        }

        return getMigratedVersion();
    }


}
