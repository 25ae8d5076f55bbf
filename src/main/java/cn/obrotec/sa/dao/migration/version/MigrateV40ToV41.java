/*
 * Upgrades the app's SQLite schema from version 40 to 41 by adding 53 nullable columns to six
 * tables: USER, CUSTOMER, VEHICLE_CUSTOMER, HISTORY, SALE_LEAD and NOTICE_SALE_LEAD.
 * applyMigration calls prepareMigration first, then runs each ALTER TABLE statement in turn, and
 * returns getMigratedVersion(), which is 41. getTargetVersion and getMigratedVersion give the
 * version pair 40 and 41. getPreviousMigration returns MigrateV39ToV40, which links this step to
 * the one whose result is version 40.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * One schema step on the MigrationImpl base. The class has no fields, so every call works only on
 * the database passed to applyMigration.
 */
@NBSInstrumented
public class MigrateV40ToV41 extends MigrationImpl {
    @Override
    public int applyMigration(SQLiteDatabase db, int inCurrentVersion) {
        // Runs before any ALTER with the same db and version, so whatever the base class does
        // there happens before the schema changes.
        prepareMigration(db, inCurrentVersion);
        // None of the added columns has NOT NULL or DEFAULT. SQLite therefore accepts each ADD
        // COLUMN on a table that already holds rows, and those rows read NULL in the new column. A
        // new column marked NOT NULL would need a non-null default, or SQLite rejects the
        // statement.
        String inSql = "ALTER TABLE USER ADD COLUMN DUTIES TEXT ";
        // db is declared as android.database.sqlite.SQLiteDatabase, so this test is false for any
        // non-null db. Each statement then goes to NBSSQLiteInstrumentation.execSQL, and the
        // direct db.execSQL branch is reached only when db is null.
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            // The same two-branch dispatch repeats for every statement below, with inSql
            // reassigned before each one. A new column needs the full block so that it takes the
            // same path as the others.
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        // CUSTOMER, VEHICLE_CUSTOMER and HISTORY each receive the same six columns, in the same
        // order and with the same types: BACKUP_PHONE, WEIXIN, QUOTE_INFO and PROMOTION as TEXT,
        // and PRE_PAY_MODE and PRE_ORDER as INTEGER.
        inSql = "ALTER TABLE CUSTOMER ADD COLUMN BACKUP_PHONE TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        // SQLite appends each added column at the end of the table. The column positions therefore
        // follow the order of these statements.
        inSql = "ALTER TABLE CUSTOMER ADD COLUMN WEIXIN TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        // INTEGER here and TEXT elsewhere are SQLite type affinities. They decide how a stored
        // value is converted, but they do not restrict what can be written.
        inSql = "ALTER TABLE CUSTOMER ADD COLUMN PRE_PAY_MODE INTEGER ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE CUSTOMER ADD COLUMN PRE_ORDER INTEGER ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE CUSTOMER ADD COLUMN QUOTE_INFO TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE CUSTOMER ADD COLUMN PROMOTION TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        // VEHICLE_CUSTOMER starts the second copy of the CUSTOMER six-column group. Keeping the
        // groups alike means the same column names and types exist across these tables after the
        // upgrade.
        inSql = "ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN BACKUP_PHONE TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN WEIXIN TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN PRE_PAY_MODE INTEGER ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN PRE_ORDER INTEGER ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN QUOTE_INFO TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN PROMOTION TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        // HISTORY gets the third copy of the six-column group, which brings the running total to
        // 19 statements after USER's single column.
        inSql = "ALTER TABLE HISTORY ADD COLUMN BACKUP_PHONE TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE HISTORY ADD COLUMN WEIXIN TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE HISTORY ADD COLUMN PRE_PAY_MODE INTEGER ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE HISTORY ADD COLUMN PRE_ORDER INTEGER ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE HISTORY ADD COLUMN QUOTE_INFO TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE HISTORY ADD COLUMN PROMOTION TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        // SALE_LEAD receives 17 columns. The first six (SEX, JOB, PROVINCE, CITY, DISTRICT,
        // ADDRESS) appear only on the two lead tables, and the next six repeat the customer group.
        inSql = "ALTER TABLE SALE_LEAD ADD COLUMN SEX TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE SALE_LEAD ADD COLUMN JOB TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE SALE_LEAD ADD COLUMN PROVINCE TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE SALE_LEAD ADD COLUMN CITY TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE SALE_LEAD ADD COLUMN DISTRICT TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE SALE_LEAD ADD COLUMN ADDRESS TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        // This starts the six-column group that CUSTOMER, VEHICLE_CUSTOMER and HISTORY also
        // received, in the same order.
        inSql = "ALTER TABLE SALE_LEAD ADD COLUMN BACKUP_PHONE TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE SALE_LEAD ADD COLUMN WEIXIN TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE SALE_LEAD ADD COLUMN PRE_PAY_MODE INTEGER ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE SALE_LEAD ADD COLUMN PRE_ORDER INTEGER ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE SALE_LEAD ADD COLUMN QUOTE_INFO TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE SALE_LEAD ADD COLUMN PROMOTION TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        // BESPEAK_ON and TRACK_ON are added as INTEGER, while CREATE_SOURCE, TRACKER_ID and
        // TRACKER_NAME are TEXT. These five columns exist only on SALE_LEAD and NOTICE_SALE_LEAD.
        inSql = "ALTER TABLE SALE_LEAD ADD COLUMN BESPEAK_ON INTEGER ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE SALE_LEAD ADD COLUMN CREATE_SOURCE TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE SALE_LEAD ADD COLUMN TRACKER_ID TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE SALE_LEAD ADD COLUMN TRACKER_NAME TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE SALE_LEAD ADD COLUMN TRACK_ON INTEGER ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        // NOTICE_SALE_LEAD gets exactly the same 17 columns as SALE_LEAD, in the same order and
        // with the same types. A change to one list needs the matching change to the other if the
        // two tables are to keep the same added columns.
        inSql = "ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN SEX TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN JOB TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN PROVINCE TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN CITY TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN DISTRICT TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN ADDRESS TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN BACKUP_PHONE TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN WEIXIN TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        // If any of these columns already exists, SQLite fails the ALTER with a duplicate column
        // error. This method has no try/catch and opens no transaction itself, so columns added
        // before the failing statement stay in place unless a caller's transaction undoes them.
        inSql = "ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN PRE_PAY_MODE INTEGER ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN PRE_ORDER INTEGER ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN QUOTE_INFO TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN PROMOTION TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        // These last four statements mirror the SALE_LEAD tail, which brings the total to 1 + 6 ×
        // 3 + 17 × 2 = 53 statements.
        inSql = "ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN BESPEAK_ON INTEGER ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN CREATE_SOURCE TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN TRACKER_ID TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN TRACKER_NAME TEXT ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        inSql = "ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN TRACK_ON INTEGER ";
        if (!(db instanceof android.database.sqlite.SQLiteDatabase)) {
            db.execSQL(inSql);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, inSql);
        }
        // This is reached only if every statement above ran without throwing. It returns 41, the
        // same value getMigratedVersion reports.
        return getMigratedVersion();
    }

    /**
     * Returns 40, which matches the version that MigrateV39ToV40, the migration returned by
     * getPreviousMigration, is named to produce.
     */
    @Override
    public int getTargetVersion() {
        return 40;
    }

    /**
     * Returns 41, the schema version after applyMigration. It is also the value applyMigration
     * returns.
     */
    @Override
    public int getMigratedVersion() {
        return 41;
    }

    /**
     * A new MigrateV39ToV40 is built on each call, and this class keeps no instance of it. Walking
     * back from here leads through the chain of earlier steps, one version lower each time.
     */
    @Override
    public Migration getPreviousMigration() {
        return new MigrateV39ToV40();
    }
}
