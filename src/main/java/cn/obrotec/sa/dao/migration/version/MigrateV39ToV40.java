/*
 * Adds address columns to the CUSTOMER and VEHICLE_CUSTOMER tables and company columns to USER,
 * moving the schema from version 39 to version 40. getPreviousMigration links this step to
 * MigrateV38ToV39. applyMigration first calls prepareMigration with the old version, then runs
 * twelve ALTER TABLE statements in a fixed order and returns the migrated version. Each statement
 * goes through NBSSQLiteInstrumentation.execSQL when db is a SQLiteDatabase, and otherwise through
 * db.execSQL directly.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * Updates the database data structure to a new version.
 */
@NBSInstrumented
public class MigrateV39ToV40 extends MigrationImpl {


    /**
     * Reports 39 as the schema version this step starts from, which matches the version
     * MigrateV38ToV39 produces.
     */
    @Override
    public int getTargetVersion() {
        return 39;
    }

    /**
     * Reports 40, the schema version the database holds once applyMigration has finished.
     */
    @Override
    public int getMigratedVersion() {
        return 40;
    }

    @Override
    public Migration getPreviousMigration() {
        // Points back one link in the chain to the step that produces version 39.
        return new MigrateV38ToV39();
    }

    @Override
    public int applyMigration(SQLiteDatabase db, int oldVersion) {
        // Runs before any column is added, with the same oldVersion the caller passed in.
        prepareMigration(db, oldVersion);

        if (!(db instanceof SQLiteDatabase)) {
            // ADD COLUMN with TEXT and no default leaves existing rows with NULL in the new
            // column. SQLite raises an error if the column already exists, so each ALTER can
            // succeed only once per database.
            db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN PROVINCE TEXT ");
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN PROVINCE TEXT ");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN CITY TEXT ");
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN CITY TEXT ");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN DISTRICT TEXT ");
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN DISTRICT TEXT ");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN ADDRESS TEXT ");
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN ADDRESS TEXT ");
        }

        // The USER table gets four company-related TEXT columns in this version.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("ALTER TABLE USER ADD COLUMN COMPANY_USER_TYPE TEXT ");
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE USER ADD COLUMN COMPANY_USER_TYPE TEXT ");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("ALTER TABLE USER ADD COLUMN COMPANY_PROVINCE TEXT ");
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE USER ADD COLUMN COMPANY_PROVINCE TEXT ");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("ALTER TABLE USER ADD COLUMN COMPANY_CITY TEXT ");
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE USER ADD COLUMN COMPANY_CITY TEXT ");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("ALTER TABLE USER ADD COLUMN COMPANY_TYPE TEXT ");
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE USER ADD COLUMN COMPANY_TYPE TEXT ");
        }


        // VEHICLE_CUSTOMER gets the same four address columns that CUSTOMER received above.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN PROVINCE TEXT ");
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN PROVINCE TEXT ");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN CITY TEXT ");
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN CITY TEXT ");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN DISTRICT TEXT ");
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN DISTRICT TEXT ");
        }
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL("ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN ADDRESS TEXT ");
        } else {
            NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN ADDRESS TEXT ");
        }
        // Returns 40 through getMigratedVersion rather than a literal, so the reported version and
        // the returned version cannot drift apart.
        return getMigratedVersion();
    }
}
