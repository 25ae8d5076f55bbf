/*
 * Moves the schema from version 38 to 39. It adds decoration, loss and price columns to CUSTOMER,
 * VEHICLE_CUSTOMER and HISTORY, creates ORDER_LOSE_REASON, and finally deletes synced HISTORY
 * rows. Every statement runs unguarded in a fixed order, so the first SQLiteException, for example
 * from a column that already exists, leaves applyMigration with the later statements unrun and no
 * version returned. getPreviousMigration points to MigrateV37ToV38, whose migrated version 38
 * equals this step's target.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class MigrateV38ToV39 extends MigrationImpl {

  public MigrateV38ToV39() {
  }

  @Override
  public int applyMigration(SQLiteDatabase db, int lastMigrated) {
    this.prepareMigration(db, lastMigrated);

    if (!(db instanceof SQLiteDatabase)) {
      db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN IS_DECORATE INTEGER ");
    } else {
      NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN IS_DECORATE INTEGER ");
    }
    if (!(db instanceof SQLiteDatabase)) {
      db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN LOSE_SUBREASON TEXT ");
    } else {
      NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN LOSE_SUBREASON TEXT ");
    }

    if (!(db instanceof SQLiteDatabase)) {
      db.execSQL("ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN IS_DECORATE INTEGER ");
    } else {
      NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN IS_DECORATE INTEGER ");
    }

    if (!(db instanceof SQLiteDatabase)) {
      db.execSQL("ALTER TABLE HISTORY ADD COLUMN IS_DECORATE INTEGER ");
    } else {
      NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN IS_DECORATE INTEGER ");
    }
    if (!(db instanceof SQLiteDatabase)) {
      db.execSQL("ALTER TABLE HISTORY ADD COLUMN LOSE_SUBREASON TEXT ");
    } else {
      NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN LOSE_SUBREASON TEXT ");
    }

    // The _D price columns are REAL and hold floating-point values, while flags beside them such
    // as IS_THREAD_KILL are INTEGER. Existing rows get NULL in each new column, since none has a
    // default.
    if (!(db instanceof SQLiteDatabase)) {
      db.execSQL("ALTER TABLE HISTORY ADD COLUMN BUY_PRICE_D REAL ");
    } else {
      NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN BUY_PRICE_D REAL ");
    }
    if (!(db instanceof SQLiteDatabase)) {
      db.execSQL("ALTER TABLE HISTORY ADD COLUMN PRICE_DISCOUNT_D REAL ");
    } else {
      NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN PRICE_DISCOUNT_D REAL ");
    }
    if (!(db instanceof SQLiteDatabase)) {
      db.execSQL("ALTER TABLE HISTORY ADD COLUMN IS_THREAD_KILL INTEGER ");
    } else {
      NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN IS_THREAD_KILL INTEGER ");
    }

    // CUSTOMER gets the same BUY_PRICE_D and PRICE_DISCOUNT_D pair as HISTORY, plus LOSE_SOURCE,
    // which HISTORY does not receive here.
    if (!(db instanceof SQLiteDatabase)) {
      db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN BUY_PRICE_D REAL ");
    } else {
      NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN BUY_PRICE_D REAL ");
    }
    if (!(db instanceof SQLiteDatabase)) {
      db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN PRICE_DISCOUNT_D REAL ");
    } else {
      NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN PRICE_DISCOUNT_D REAL ");
    }
    if (!(db instanceof SQLiteDatabase)) {
      db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN LOSE_SOURCE TEXT ");
    } else {
      NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN LOSE_SOURCE TEXT ");
    }

    // VEHICLE_CUSTOMER gets only the two price columns and IS_DECORATE; it receives neither
    // LOSE_SUBREASON nor LOSE_SOURCE.
    if (!(db instanceof SQLiteDatabase)) {
      db.execSQL("ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN BUY_PRICE_D REAL ");
    } else {
      NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN BUY_PRICE_D REAL ");
    }
    if (!(db instanceof SQLiteDatabase)) {
      db.execSQL("ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN PRICE_DISCOUNT_D REAL ");
    } else {
      NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN PRICE_DISCOUNT_D REAL ");
    }

    //ORDER_LOSE_REASON
    if (!(db instanceof SQLiteDatabase)) {
      // Unlike the IF NOT EXISTS tables in MigrateV35ToV36, this CREATE TABLE fails if
      // ORDER_LOSE_REASON already exists.
      db.execSQL(
          "CREATE TABLE 'ORDER_LOSE_REASON' ('_id' INTEGER PRIMARY KEY ,'NAME' TEXT,'SUB_NAME' TEXT,'SUB_DESCRIPTION' TEXT);");
    } else {
      NBSSQLiteInstrumentation.execSQL(db,
          "CREATE TABLE 'ORDER_LOSE_REASON' ('_id' INTEGER PRIMARY KEY ,'NAME' TEXT,'SUB_NAME' TEXT,'SUB_DESCRIPTION' TEXT);");
    }

    if (!(db instanceof SQLiteDatabase)) {
      // Runs last, after all HISTORY columns are added. It removes rows whose IS_SYNC is 1 and
      // keeps those with 0 or NULL.
      db.execSQL("DELETE FROM HISTORY WHERE IS_SYNC=1 ");
    } else {
      NBSSQLiteInstrumentation.execSQL(db, "DELETE FROM HISTORY WHERE IS_SYNC=1 ");
    }

    return this.getMigratedVersion();
  }

  @Override
  public int getTargetVersion() {
    // Returns 38, one below the 39 from getMigratedVersion.
    return 38;
  }

  @Override
  public int getMigratedVersion() {
    return 39;
  }

  @Override
  public Migration getPreviousMigration() {
    return new MigrateV37ToV38();
  }
}
