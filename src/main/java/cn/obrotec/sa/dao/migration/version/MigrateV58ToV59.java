/*
 * Upgrades the schema from version 58 to 59: creates a SOURCE table with _id, SOURCE1 and SOURCE2,
 * and adds source, merge and tag columns to CUSTOMER, SALE_LEAD and VEHICLE_CUSTOMER.
 * applyMigration calls prepareMigration, then hands each SQL string to execStatement, which
 * catches and logs its own exception, and returns 59 regardless of failures; getPreviousMigration
 * chains to the 57-to-58 step.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;
import cn.obrotec.sa.util.XLog;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class MigrateV58ToV59 extends MigrationImpl{
    @Override
    public int getTargetVersion() {
        return 58;
    }

    @Override
    public int getMigratedVersion() {
        return 59;
    }

    @Override
    public int applyMigration(SQLiteDatabase schemaAdapter, int dbVersion) {
        prepareMigration(schemaAdapter, dbVersion);
        try {
            // Runs in order, each statement on its own, so a failing statement does not skip the
            // later ones. An existing SOURCE table fails the CREATE, which is only logged.
            execStatement(schemaAdapter,"CREATE TABLE 'SOURCE' ('_id' INTEGER PRIMARY KEY ," +
                    "'SOURCE1' TEXT,'SOURCE2' TEXT);");
            // No default is given, so existing rows get NULL in each added column.
            execStatement(schemaAdapter,"ALTER TABLE CUSTOMER ADD COLUMN ARRIVE_COUNT INTEGER ");
            execStatement(schemaAdapter,"ALTER TABLE CUSTOMER ADD COLUMN TAG_ARRAY TEXT ");
            execStatement(schemaAdapter,"ALTER TABLE CUSTOMER ADD COLUMN MERGE_SOURCE TEXT ");
            execStatement(schemaAdapter,"ALTER TABLE CUSTOMER ADD COLUMN SOURCE1 TEXT ");
            execStatement(schemaAdapter,"ALTER TABLE CUSTOMER ADD COLUMN SOURCE2 TEXT ");
            execStatement(schemaAdapter,"ALTER TABLE SALE_LEAD ADD COLUMN MERGE_SOURCE TEXT ");
            execStatement(schemaAdapter,"ALTER TABLE SALE_LEAD ADD COLUMN SOURCE1 TEXT ");
            execStatement(schemaAdapter,"ALTER TABLE SALE_LEAD ADD COLUMN SOURCE2 TEXT ");
            execStatement(schemaAdapter,"ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN SOURCE1 TEXT ");
            execStatement(schemaAdapter,"ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN SOURCE2 TEXT ");
        } catch (Exception e) {
            // execStatement catches every Exception itself, so this handler only sees errors
            // raised outside those calls.
            XLog.d(" MigrateV58ToV59  数据库更新异常"+e.toString());
        }
        // Reported as 59 even if some statements failed.
        return getMigratedVersion();
    }

    /**
     * Runs one statement through the instrumented execSQL wrapper; any Exception, such as a
     * duplicate column or an existing table, is logged and then dropped, so the caller moves on to
     * the next statement.
     */
    private void execStatement(SQLiteDatabase schemaAdapter, String sql) {
        try {
            NBSSQLiteInstrumentation.execSQL(schemaAdapter, sql);
        } catch (Exception e) {
            XLog.d(" MigrateV58ToV59  数据库更新异常"+e.toString());
        }
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV57ToV58();
    }
}
