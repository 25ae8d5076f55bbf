/*
 * Upgrades the local SQLite schema from version 41 to 42. It adds three columns to CUSTOMER and
 * three to USER, deletes HISTORY and CUSTOMER rows whose IS_SYNC is 1, and returns 42.
 * prepareMigration runs before any statement, and every statement goes through the same instanceof
 * branch. getPreviousMigration links this step back to MigrateV40ToV41, so the 41 and 42 reported
 * here are what tie it to its neighbours in the chain.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class MigrateV41ToV42 extends MigrationImpl {
    @Override
    public int applyMigration(SQLiteDatabase db, int oldVersion) {
        prepareMigration(db, oldVersion);

        /**
         * CUSTOMER ADD BACKUP_CAR_TYPE, BACKUP_CAR_TYPE_ID, ATTENTION,
         * USER ADD SEX, EMAIL, BIRTHDAY,
         * DELETE DB RECORD WHERE IS_SYNC==1
         * */
        //CUSTOMER ADD BACKUP_CAR_TYPE
        String sqls = "ALTER TABLE CUSTOMER ADD COLUMN BACKUP_CAR_TYPE TEXT ";
        // db is declared as SQLiteDatabase, so this test is false for any non-null db, and the
        // statement is handed with db to NBSSQLiteInstrumentation.execSQL; only a null db reaches
        // the direct call. No try/catch surrounds it, so a failing ALTER, for example a column
        // that already exists, propagates out of applyMigration and none of the later statements
        // run.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }

        //CUSTOMER ADD BACKUP_CAR_TYPE_ID
        sqls = "ALTER TABLE CUSTOMER ADD COLUMN BACKUP_CAR_TYPE_ID TEXT ";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }

        //CUSTOMER ADD ATTENTION
        sqls = "ALTER TABLE CUSTOMER ADD COLUMN ATTENTION INTEGER ";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }


        //USER ADD SEX
        sqls = "ALTER TABLE USER ADD COLUMN SEX TEXT ";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }

        //USER ADD EMAIL
        sqls = "ALTER TABLE USER ADD COLUMN EMAIL TEXT ";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }

        //USER ADD BIRTHDAY
        sqls = "ALTER TABLE USER ADD COLUMN BIRTHDAY INTEGER ";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }

        // The deletes run only after all six ALTERs have succeeded; rows whose IS_SYNC is 0 or
        // NULL are kept.
        sqls = "DELETE FROM HISTORY WHERE IS_SYNC=1 ";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }

        sqls = "DELETE FROM CUSTOMER WHERE IS_SYNC=1 ";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }

        // Returns 42 through getMigratedVersion rather than a literal, so the returned value and
        // the reported migrated version cannot drift apart.
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 41;
    }

    @Override
    public int getMigratedVersion() {
        return 42;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV40ToV41();
    }
}
