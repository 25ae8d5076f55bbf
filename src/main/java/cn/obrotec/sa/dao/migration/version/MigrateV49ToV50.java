/*
 * Upgrades the schema from version 49 to 50 by adding IS_SET_TRY_CAR_INFO to USER and
 * WILL_ORDER_NUM to CUSTOMER, then indexing the new CUSTOMER column. It chains back to
 * MigrateV48ToV49 and returns 50 after prepareMigration and the three statements.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;
import cn.obrotec.sa.util.XLog;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class MigrateV49ToV50 extends MigrationImpl {
    /**
     * This is the version before the step, and 50 is the version after it.
     */
    @Override
    public int getTargetVersion() {
        return 49;
    }

    @Override
    public int getMigratedVersion() {
        return 50;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV48ToV49();
    }

    @Override
    public int applyMigration(SQLiteDatabase db, int currentVersion) {
        prepareMigration(db, currentVersion);
        try{
            // Each statement has its own try, so a column that already exists does not skip the others.
            NBSSQLiteInstrumentation.execSQL(db,"ALTER TABLE USER ADD COLUMN IS_SET_TRY_CAR_INFO INTEGER");
        }catch (Exception e){
            XLog.d("TABLE USER exits 更新异常" + e.toString());
        }
        try{
            // REAL gives the column SQLite's floating-point affinity, so the column can hold
            // fractional values.
            NBSSQLiteInstrumentation.execSQL(db,"ALTER TABLE CUSTOMER ADD COLUMN WILL_ORDER_NUM REAL");
        }catch (Exception e){
            XLog.d("TABLE CUSTOMER exits 更新异常" + e.toString());
        }
        try{
            // The index needs WILL_ORDER_NUM, so it is created after the ALTER above. Without IF
            // NOT EXISTS the statement fails when the index is already present; the catch logs
            // that failure and the step goes on to return 50.
            NBSSQLiteInstrumentation.execSQL(db,"CREATE INDEX IDX_CUSTOMER_WILL_ORDER_NUM ON CUSTOMER (WILL_ORDER_NUM);");

        }catch (Exception e){
            XLog.d("TABLE USER exits 更新异常" + e.toString());
        }
        return getMigratedVersion();
    }


}
