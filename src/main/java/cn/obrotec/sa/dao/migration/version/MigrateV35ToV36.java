/*
 * Moves the schema from version 35 to 36. It creates the CALL_PHONE_LOG, FINISH_TASK,
 * DASHBOARD_NOTICE and NOTICE_SALE_LEAD tables when they are absent, and it adds columns to
 * RETOUCH_TASK, HISTORY and SALE_LEAD. applyMigration calls prepareMigration first, runs the
 * statements in the order written and returns getMigratedVersion, so 36 comes back only if no
 * uncaught SQLiteException escaped. getPreviousMigration links to MigrateV34ToV35, and the version
 * getters fix where this step sits in that chain.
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
public class MigrateV35ToV36 extends MigrationImpl {
    public MigrateV35ToV36() {
    }

    @Override
    public int applyMigration(SQLiteDatabase db, int lastMigrated) {
        // prepareMigration gets the same db and lastMigrated before any statement below runs;
        // lastMigrated is used nowhere else in this method.
        this.prepareMigration(db, lastMigrated);

        // Because db is declared as SQLiteDatabase, this instanceof test is false only when db is
        // null. Any real database takes the else branch, which passes the SQL to
        // NBSSQLiteInstrumentation.execSQL instead of calling execSQL directly. The same pattern
        // wraps every statement in these migrations.
        if (!(db instanceof SQLiteDatabase)) {
            // IF NOT EXISTS makes this a no-op when CALL_PHONE_LOG already exists, so a rerun does
            // not fail here. A table that already exists keeps its old columns, even if they
            // differ from this list.
            db.execSQL("CREATE TABLE IF NOT EXISTS 'CALL_PHONE_LOG' ('_id' INTEGER PRIMARY KEY ,'REMOTE_ID' TEXT,'CALLDATE' TEXT,'CALLTYPE' TEXT,'PHONENAME' TEXT,'PHONENUMBER' TEXT,'CALLTIMES' TEXT,'CALLSECONDES' TEXT,'CALLDATE_ON' INTEGER,'TEXT' TEXT,'DURATION' INTEGER);");
        } else {
            NBSSQLiteInstrumentation.execSQL(db,
                    "CREATE TABLE IF NOT EXISTS 'CALL_PHONE_LOG' ('_id' INTEGER PRIMARY KEY ,'REMOTE_ID' TEXT,'CALLDATE' TEXT,'CALLTYPE' TEXT,'PHONENAME' TEXT,'PHONENUMBER' TEXT,'CALLTIMES' TEXT,'CALLSECONDES' TEXT,'CALLDATE_ON' INTEGER,'TEXT' TEXT,'DURATION' INTEGER);");
        }
        // These two RETOUCH_TASK column adds sit outside any try. If either column already exists,
        // the SQLiteException leaves applyMigration before the HISTORY, SALE_LEAD and
        // table-creation statements below run.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("ALTER TABLE RETOUCH_TASK ADD COLUMN PHONE_COUNT INTEGER ");
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE RETOUCH_TASK ADD COLUMN PHONE_COUNT INTEGER ");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("ALTER TABLE RETOUCH_TASK ADD COLUMN ARRIVE_COUNT INTEGER ");
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE RETOUCH_TASK ADD COLUMN ARRIVE_COUNT INTEGER ");
        }

        // SQLite's ALTER TABLE ADD COLUMN fails when the column is already there. Each try below
        // catches that SQLiteException and only logs it, so one existing column does not stop the
        // remaining statements.
        try
        {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE HISTORY ADD COLUMN CALL_ON INTEGER ");
            } else {
                NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN CALL_ON INTEGER ");
            }
        }
        catch (SQLiteException e)
        {
            XLog.e("Failed to create column [{0}]. Most likely it already exists, which is fine.");
        }

        try
        {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE HISTORY ADD COLUMN CALL_DURATION INTEGER ");
            } else {
                NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN CALL_DURATION INTEGER ");
            }
        }
        catch (SQLiteException e)
        {
            XLog.e("Failed to create column [{0}]. Most likely it already exists, which is fine.");
        }

        try
        {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE HISTORY ADD COLUMN IS_MANUAL INTEGER ");
            } else {
                NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN IS_MANUAL INTEGER ");
            }
        }
        catch (SQLiteException e)
        {
            XLog.e("Failed to create column [{0}]. Most likely it already exists, which is fine.");
        }


        try {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL("ALTER TABLE SALE_LEAD ADD COLUMN STATUS TEXT ");
            } else {
                NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE SALE_LEAD ADD COLUMN STATUS TEXT ");
            }
        } catch (SQLiteException e) {
            XLog.e("Failed to create column [{0}]. Most likely it already exists, which is fine.");
        }

        // Repeats the PHONE_COUNT and ARRIVE_COUNT adds from above, this time inside try blocks.
        // When the earlier statements succeeded, these fail on the duplicate column, and the catch
        // reduces that to a log line so the step goes on to the CREATE TABLE statements.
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

        // FINISH_TASK is keyed by a NOT NULL TEXT ID rather than an integer row id. It already
        // declares PHONE_COUNT and ARRIVE_COUNT, so it needs no ALTER.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS 'FINISH_TASK' ('ID' TEXT PRIMARY KEY NOT NULL ,'HISTORY_COUNT' INTEGER,'SCHEDULE_DATE' INTEGER,'REASON' TEXT,'STATUS' TEXT,'SOURCE' TEXT,'CUSTOMER_ID' INTEGER,'REMOTE_CUSTOMER_ID' TEXT,'USER_ID' TEXT,'REJECT_REASON' TEXT,'TASK_CONFIG' TEXT,'TASK_INDEX' INTEGER,'PHONE_COUNT' INTEGER,'ARRIVE_COUNT' INTEGER,'STATUS_ON' INTEGER);");
        } else {
            NBSSQLiteInstrumentation.execSQL(db,
                    "CREATE TABLE IF NOT EXISTS 'FINISH_TASK' ('ID' TEXT PRIMARY KEY NOT NULL ,'HISTORY_COUNT' INTEGER,'SCHEDULE_DATE' INTEGER,'REASON' TEXT,'STATUS' TEXT,'SOURCE' TEXT,'CUSTOMER_ID' INTEGER,'REMOTE_CUSTOMER_ID' TEXT,'USER_ID' TEXT,'REJECT_REASON' TEXT,'TASK_CONFIG' TEXT,'TASK_INDEX' INTEGER,'PHONE_COUNT' INTEGER,'ARRIVE_COUNT' INTEGER,'STATUS_ON' INTEGER);");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS 'DASHBOARD_NOTICE' ('ID' TEXT PRIMARY KEY NOT NULL ,'TOTAL' INTEGER,'CONTENT' TEXT,'MSG_TYPE' TEXT,'IS_READ' INTEGER,'IS_DELETE' INTEGER,'CREATED_ON' INTEGER,'TIME_DIFF' TEXT,'IS_SYNC' INTEGER,'IS_DEFAULT' INTEGER,'USER_ID' TEXT);");
        } else {
            NBSSQLiteInstrumentation.execSQL(db,
                    "CREATE TABLE IF NOT EXISTS 'DASHBOARD_NOTICE' ('ID' TEXT PRIMARY KEY NOT NULL ,'TOTAL' INTEGER,'CONTENT' TEXT,'MSG_TYPE' TEXT,'IS_READ' INTEGER,'IS_DELETE' INTEGER,'CREATED_ON' INTEGER,'TIME_DIFF' TEXT,'IS_SYNC' INTEGER,'IS_DEFAULT' INTEGER,'USER_ID' TEXT);");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS 'NOTICE_SALE_LEAD' ('_id' INTEGER PRIMARY KEY ,'REMOTE_ID' TEXT,'NAME' TEXT,'PHONE' TEXT,'CAR_TYPE' TEXT,'SERIAL_ID' TEXT,'CREATED_ON' INTEGER,'SOURCE' TEXT,'HISTORY_COUNT' INTEGER,'REMARK' TEXT,'IS_SYNC' INTEGER,'CREATOR' TEXT,'STATUS' TEXT);");
        } else {
            NBSSQLiteInstrumentation.execSQL(db,
                    "CREATE TABLE IF NOT EXISTS 'NOTICE_SALE_LEAD' ('_id' INTEGER PRIMARY KEY ,'REMOTE_ID' TEXT,'NAME' TEXT,'PHONE' TEXT,'CAR_TYPE' TEXT,'SERIAL_ID' TEXT,'CREATED_ON' INTEGER,'SOURCE' TEXT,'HISTORY_COUNT' INTEGER,'REMARK' TEXT,'IS_SYNC' INTEGER,'CREATOR' TEXT,'STATUS' TEXT);");
        }
        // The returned 36 is fixed by getMigratedVersion and does not depend on lastMigrated or on
        // which statements the catches skipped.
        return this.getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        // Returns 35, one below the 36 that getMigratedVersion reports. MigrateV36ToV37 returns 36
        // as its target, so adjacent steps meet on the same number.
        return 35;
    }

    @Override
    public int getMigratedVersion() {
        return 36;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV34ToV35();
    }
}
