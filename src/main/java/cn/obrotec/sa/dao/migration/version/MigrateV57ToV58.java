/*
 * Upgrades the local SQLite schema from version 57 to 58 by adding an integer IS_SAME_LEAD column
 * to both the CUSTOMER and SALE_LEAD tables. applyMigration first runs the inherited
 * prepareMigration, then each ALTER, logging and swallowing any failure, and reports 58 whatever
 * happened; getPreviousMigration links back to the 56-to-57 step.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;
import cn.obrotec.sa.util.XLog;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class MigrateV57ToV58 extends MigrationImpl {

    @Override
    public int getTargetVersion() {
        return 57;
    }

    @Override
    public int getMigratedVersion() {
        return 58;
    }

    @Override
    public int applyMigration(SQLiteDatabase schemaAdapter, int dbVersion) {
        prepareMigration(schemaAdapter, dbVersion);
        try {
            // Each statement has its own try, so if the first throws, the SALE_LEAD column is
            // still added.
            NBSSQLiteInstrumentation.execSQL(schemaAdapter,"ALTER TABLE CUSTOMER ADD COLUMN IS_SAME_LEAD INTEGER ");
        } catch (Exception e ){
            // SQLite rejects ADD COLUMN when the column already exists, so a rerun on an upgraded
            // table lands here and is only logged.
            XLog.d("TABLE CUSTOMER exits 更新异常"+e.toString());
        }
        try {
            NBSSQLiteInstrumentation.execSQL(schemaAdapter,"ALTER TABLE SALE_LEAD ADD COLUMN IS_SAME_LEAD INTEGER ");
        } catch (Exception e ){
            XLog.d("TABLE CUSTOMER exits 更新异常"+e.toString());
        }
        // Returned even when both statements failed, so the caller sees 58 in every case.
        return getMigratedVersion();
    }

    /**
     * @description 关联前一个migration，为了迁移累积
     */
    @Override
    public Migration getPreviousMigration() {
        return new MigrateV56ToV57();
    }
}
