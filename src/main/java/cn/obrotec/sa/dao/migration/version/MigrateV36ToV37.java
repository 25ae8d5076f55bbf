/*
 * Moves the schema from version 36 to 37 by adding PHONE_COUNT and ARRIVE_COUNT to RETOUCH_TASK.
 * Each add is in its own try, so a column that is already present is logged and skipped rather
 * than aborting the step, and applyMigration returns 37 whatever was skipped.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;
import cn.obrotec.sa.util.XLog;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class MigrateV36ToV37 extends MigrationImpl {
    public MigrateV36ToV37() {
    }

    @Override
    public int applyMigration(SQLiteDatabase db, int lastMigrated) {
        this.prepareMigration(db, lastMigrated);

        // MigrateV35ToV36 already adds these same two columns. On a database that ran that step,
        // both statements here hit the duplicate-column SQLiteException and only log.
        try {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE RETOUCH_TASK ADD COLUMN PHONE_COUNT INTEGER ");
            } else {
                NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE RETOUCH_TASK ADD COLUMN PHONE_COUNT INTEGER ");
            }
        } catch (SQLiteException e) {
            XLog.e("Failed to create column [{0}]. Most likely it already exists, which is fine.");
        }

        try {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE RETOUCH_TASK ADD COLUMN ARRIVE_COUNT INTEGER ");
            } else {
                NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE RETOUCH_TASK ADD COLUMN ARRIVE_COUNT INTEGER ");
            }
        } catch (SQLiteException e) {
            XLog.e("Failed to create column [{0}]. Most likely it already exists, which is fine.");
        }

        return this.getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 36;
    }

    @Override
    public int getMigratedVersion() {
        return 37;
    }

    @Override
    public Migration getPreviousMigration() {
        // MigrateV35ToV36 reports 36 from getMigratedVersion, which matches the 36 that
        // getTargetVersion returns here.
        return new MigrateV35ToV36();
    }
}
