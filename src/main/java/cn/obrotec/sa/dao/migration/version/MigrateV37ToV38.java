/*
 * Moves the schema from version 37 to 38. CUSTOMER and HISTORY get SALE_EVENT_ID, CUSTOMER also
 * gets IS_CURRENT and HISTORY also gets STATUS. Synced customer rows are then deleted, and the
 * customer unique index is rebuilt to include SALE_EVENT_ID. No statement here is wrapped in a
 * try, so any SQLiteException, such as a duplicate column or a missing index, ends applyMigration
 * before the rest run.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class MigrateV37ToV38 extends MigrationImpl {

  public MigrateV37ToV38() {
  }

  @Override
  public int applyMigration(SQLiteDatabase db, int lastMigrated) {
    this.prepareMigration(db, lastMigrated);

    if (!(db instanceof SQLiteDatabase)) {
      db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN SALE_EVENT_ID TEXT ");
    } else {
      NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN SALE_EVENT_ID TEXT ");
    }
    if (!(db instanceof SQLiteDatabase)) {
      db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN IS_CURRENT INTEGER ");
    } else {
      NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE CUSTOMER ADD COLUMN IS_CURRENT INTEGER ");
    }

    if (!(db instanceof SQLiteDatabase)) {
      db.execSQL("ALTER TABLE HISTORY ADD COLUMN SALE_EVENT_ID TEXT ");
    } else {
      NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN SALE_EVENT_ID TEXT ");
    }
    if (!(db instanceof SQLiteDatabase)) {
      db.execSQL("ALTER TABLE HISTORY ADD COLUMN STATUS TEXT ");
    } else {
      NBSSQLiteInstrumentation.execSQL(db, "ALTER TABLE HISTORY ADD COLUMN STATUS TEXT ");
    }

    // Deletes only rows whose IS_SYNC equals 1; rows with 0 or NULL stay. This runs before the
    // unique index is created, so the index is built over the remaining rows.
    if (!(db instanceof SQLiteDatabase)) {
      db.execSQL("DELETE FROM CUSTOMER WHERE IS_SYNC=1 ");
    } else {
      NBSSQLiteInstrumentation.execSQL(db, "DELETE FROM CUSTOMER WHERE IS_SYNC=1 ");
    }

    // SALE_EVENT_ID must already exist on CUSTOMER from the ALTER above, or this CREATE INDEX
    // fails. Without IF NOT EXISTS, it also fails if the index is already present.
    if (!(db instanceof SQLiteDatabase)) {
      db.execSQL(
          "CREATE UNIQUE INDEX IDX_CUSTOMER_REMOTE_ID_USER_ID_SALE_EVENT_ID ON CUSTOMER (REMOTE_ID,USER_ID,SALE_EVENT_ID) ");
    } else {
      NBSSQLiteInstrumentation.execSQL(db,
          "CREATE UNIQUE INDEX IDX_CUSTOMER_REMOTE_ID_USER_ID_SALE_EVENT_ID ON CUSTOMER (REMOTE_ID,USER_ID,SALE_EVENT_ID) ");
    }
    // The old index is dropped only after the new one exists. DROP INDEX without IF EXISTS throws
    // when the old index is absent.
    String sql = "DROP INDEX  'IDX_CUSTOMER_REMOTE_ID_USER_ID' ";
    if (!(db instanceof SQLiteDatabase)) {
      db.execSQL(sql);
    } else {
      NBSSQLiteInstrumentation.execSQL(db, sql);
    }

    return this.getMigratedVersion();
  }

  @Override
  public int getTargetVersion() {
    return 37;
  }

  @Override
  public int getMigratedVersion() {
    return 38;
  }

  @Override
  public Migration getPreviousMigration() {
    return new MigrateV36ToV37();
  }
}
