/*
 * Upgrades the schema from version 48 to 49 by adding four columns to HISTORY. applyMigration runs
 * prepareMigration and then passes each ALTER through execStatement, which runs the statement and
 * logs any exception instead of throwing it. The step links back to MigrateV47ToV48 and returns
 * 49.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;
import cn.obrotec.sa.util.XLog;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class MigrateV48ToV49 extends MigrationImpl {
    /**
     * This step starts from version 48 and produces version 49.
     */
    @Override
    public int getTargetVersion() {
        return 48;
    }

    @Override
    public int getMigratedVersion() {
        return 49;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV47ToV48();
    }

    @Override
    public int applyMigration(SQLiteDatabase db, int currentVersion) {
        prepareMigration(db, currentVersion);
        try {
            // Each HISTORY column is added on its own: an ALTER that fails, for example on an
            // existing column, is logged and the later ones still run.
            execStatement(db, "ALTER TABLE HISTORY ADD COLUMN SIGN_ON INTEGER ");
            execStatement(db, "ALTER TABLE HISTORY ADD COLUMN CAR_TYPE TEXT ");
            execStatement(db, "ALTER TABLE HISTORY ADD COLUMN VIEW_URL TEXT ");
            execStatement(db, "ALTER TABLE HISTORY ADD COLUMN ANSWER_URL TEXT ");

        } catch (Exception e) {
            XLog.d("TABLE HISTORY exits 更新异常" + e.toString());
        }
        return getMigratedVersion();
    }

    /**
     * Runs one statement and logs any Exception it throws instead of passing it on, so the caller
     * continues to its next statement after a failure.
     */
    private void execStatement(SQLiteDatabase db, String sql) {
        try {
            NBSSQLiteInstrumentation.execSQL(db, sql);
        } catch (Exception e) {
            XLog.d("TABLE HISTORY exits 更新异常" + e.toString());
        }
    }


}
