/*
 * Upgrades the local SQLite schema from version 56 to 57 in one call to applyMigration. It first
 * adds two columns to DASHBOARD_NOTICE and tolerates failure there. It then drops seven tables and
 * recreates them, plus SERIAL_MODEL, from the column lists in the add helpers. No rows are copied,
 * so data in the dropped tables does not survive. Every statement goes through the same instanceof
 * branch, and getTargetVersion, getMigratedVersion and getPreviousMigration place this step after
 * the 55-to-56 step.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;
import cn.obrotec.sa.util.XLog;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * One step of a migration chain. It expects a database at 56 and leaves it at 57, and relies on
 * the inherited prepareMigration to run before any of its own SQL.
 */
@NBSInstrumented
public class MigrateV56ToV57 extends MigrationImpl {
  @Override
  public int applyMigration(SQLiteDatabase sqLiteDatabase, int currentVersion) {
    // The order is preparation, then the column adds, then the drops, then the recreates. When the
    // method returns, the result is 57 from getMigratedVersion, whatever currentVersion was passed
    // in.
    prepareMigration(sqLiteDatabase, currentVersion);

    // Each ALTER has its own try. If the first one throws, for example because TITLE already
    // exists, NOTICE_FLAG is still added. The error is only logged, and the drops below still
    // run.
    try {
      String DASHBOARD_NOTICE = "ALTER TABLE DASHBOARD_NOTICE ADD COLUMN TITLE TEXT ";
      // For any non-null handle the instanceof test is true, so the else branch runs and the SQL
      // goes through NBSSQLiteInstrumentation.execSQL. The direct execSQL call is reached only for
      // a null handle, and every later branch in this file has the same shape.
      if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
        sqLiteDatabase.execSQL(DASHBOARD_NOTICE);
      } else {
        NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, DASHBOARD_NOTICE);
      }
    } catch (Exception e) {
      XLog.d("TABLE CUSTOMER exits 更新异常" + e.toString());
    }
    try {
      // Neither ALTER gives a DEFAULT, so existing DASHBOARD_NOTICE rows read NULL in both TITLE
      // and NOTICE_FLAG until something writes them.
      String DASHBOARD_NOTICE1 = "ALTER TABLE DASHBOARD_NOTICE ADD COLUMN NOTICE_FLAG TEXT ";
      if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
        sqLiteDatabase.execSQL(DASHBOARD_NOTICE1);
      } else {
        NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, DASHBOARD_NOTICE1);
      }
    } catch (Exception e) {
      XLog.d("TABLE CUSTOMER exits 更新异常" + e.toString());
    }


    // Unlike the ALTERs, these drops sit outside any try and carry no IF EXISTS. If one of the
    // seven tables is missing, execSQL throws an SQLException out of applyMigration, and every
    // later drop and every create is skipped.
    if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
      sqLiteDatabase.execSQL("DROP TABLE HISTORY");
    } else {
      NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, "DROP TABLE HISTORY");
    }

    if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
      sqLiteDatabase.execSQL("DROP TABLE RETOUCH_TASK ");
    } else {
      NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, "DROP TABLE RETOUCH_TASK ");
    }

    if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
      sqLiteDatabase.execSQL("DROP TABLE  SALE_LEAD");
    } else {
      NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, "DROP TABLE  SALE_LEAD");
    }

    if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
      sqLiteDatabase.execSQL("DROP TABLE  VEHICLE_CUSTOMER");
    } else {
      NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, "DROP TABLE  VEHICLE_CUSTOMER");
    }

    if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
      sqLiteDatabase.execSQL("DROP TABLE  CUSTOMER");
    } else {
      NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, "DROP TABLE  CUSTOMER");
    }


    if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
      sqLiteDatabase.execSQL("DROP TABLE SERIAL ");
    } else {
      NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, "DROP TABLE SERIAL ");
    }

    if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
      sqLiteDatabase.execSQL("DROP TABLE BRAND ");
    } else {
      NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, "DROP TABLE BRAND ");
    }
    // Recreation must come after the drops. Each CREATE TABLE lacks IF NOT EXISTS and would throw
    // if its table were still present. No foreign keys are declared, so the schema does not depend
    // on the order among the creates.
    addBrand(sqLiteDatabase);
    addSerial(sqLiteDatabase);
    // SERIAL_MODEL is the one table created here that the block above does not drop. This call
    // therefore needs that table to be absent at version 56.
    addSerialModel(sqLiteDatabase);

    addCustomer(sqLiteDatabase);

    addVehicleCustomer(sqLiteDatabase);

    addSaleLead(sqLiteDatabase);

    addRetouchTask(sqLiteDatabase);
    addHistory(sqLiteDatabase);


    return getMigratedVersion();
  }

  /**
   * ID is a TEXT primary key marked NOT NULL. SQLite would otherwise accept NULL in a primary key
   * that is not INTEGER, so the NOT NULL is what rejects a row without an id.
   */
  private void addBrand(SQLiteDatabase sqLiteDatabase) {
    String createSql = "CREATE TABLE 'BRAND' (" +
        "'ID' TEXT PRIMARY KEY NOT NULL " +
        ",'NAME' TEXT" +
        ",'SORT' TEXT" +
        ",'ICON' TEXT" +
        ");";
    if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
      sqLiteDatabase.execSQL(createSql);
    } else {
      NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, createSql);
    }
  }

  /**
   * HAS_MODEL is the only INTEGER column. SORT, BRAND_SORT and FACTORY_SORT are TEXT, so ordering
   * by them compares strings: a stored 10 becomes '10' and sorts before '9'.
   */
  private void addSerial(SQLiteDatabase sqLiteDatabase) {
    String createSql = "CREATE TABLE 'SERIAL' (" +
        "'ID' TEXT PRIMARY KEY NOT NULL " +
        ",'NAME' TEXT,'ICON' TEXT,'SERICON' TEXT,'LETTER' TEXT,'BRAND' TEXT,'FACTORY' TEXT,'SORT' TEXT,'BRAND_SORT' TEXT,'FACTORY_SORT' TEXT,'COLOR' TEXT,'HAS_MODEL' INTEGER" +
        ");";
    if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
      sqLiteDatabase.execSQL(createSql);
    } else {
      NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, createSql);
    }
  }

  /**
   * The key is SERIAL_MODEL_ID, not ID. Here ID is a plain TEXT column that may repeat, and
   * nothing in the statement ties it to SERIAL.ID.
   */
  private void addSerialModel(SQLiteDatabase sqLiteDatabase) {
    String createSql = "CREATE TABLE 'SERIAL_MODEL' (" +
        "'SERIAL_MODEL_ID' TEXT PRIMARY KEY NOT NULL " +
        ",'MODEL' TEXT,'MODEL_SORT' TEXT,'COLOR' TEXT,'ID' TEXT,'SERIAL_NAME' TEXT" +
        ");";
    if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
      sqLiteDatabase.execSQL(createSql);
    } else {
      NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, createSql);
    }
  }

  /**
   * _id is INTEGER PRIMARY KEY, which in SQLite aliases the rowid. An insert that leaves _id out
   * gets a fresh value, for example 4 when the largest existing _id is 3.
   */
  private void addCustomer(SQLiteDatabase sqLiteDatabase) {
    String createSql = "CREATE TABLE 'CUSTOMER' (" +
        "'_id' INTEGER PRIMARY KEY " +
        ",'REMOTE_ID' TEXT,'NAME' TEXT,'AGE' TEXT,'PHONE' TEXT,'SEX' TEXT,'JOB' TEXT,'CONSULTANT_ID' TEXT,'CONSULTANT' TEXT,'CAR_TYPE' TEXT,'SERIAL_ID' TEXT,'WILLING_LEVEL' TEXT,'REASON' TEXT,'OWN_CAR' TEXT,'STATUS' TEXT,'TRY_CAR' TEXT,'BUDGET' TEXT,'COMPARE_CAR' TEXT,'REPLACE' TEXT" +
        ",'CREATE_REASON' TEXT,'CREATED_ON' INTEGER,'MODIFIED_ON' INTEGER,'LATEST_CONTACT_ON' INTEGER" +
        ",'LOSE_REASON' TEXT,'CAR_NO' TEXT,'PURCHASED_ON' INTEGER,'SALE_NAME' TEXT,'HISTORY_COUNT' INTEGER,'SCHEDULE_DATE' INTEGER,'BUY_TYPE' TEXT,'BUY_ON' INTEGER,'STATUS_ON' INTEGER,'REMARK_B' TEXT,'REJECT_REASON' TEXT,'PHASE' TEXT" +
        ",'LOSE_REASON_REMARK' TEXT,'REPLACE_CAR_TYPE' TEXT,'CAMPAIGN_ID' TEXT,'REPLACE_BUY_ON' INTEGER,'BIRTHDAY' INTEGER" +
        ",'REPLACE_MILEAGE' INTEGER,'CREATOR' TEXT,'IS_SYNC' INTEGER,'ORDER_ON' INTEGER,'COLOR' TEXT" +
        ",'DEPOSIT' REAL,'PAY_MODE' INTEGER,'SCHEDULE_DELIVERY_ON' INTEGER" +
        ",'IS_INSURE_IN' INTEGER,'BUY_PRICE' REAL,'PRICE_DISCOUNT' REAL,'BUY_PRICE_D' REAL,'PRICE_DISCOUNT_D' REAL" +
        ",'VIN_NUMBER' TEXT,'ENGINE_NO' TEXT,'GIFT' TEXT,'DECORATION' TEXT,'OWNER_NAME' TEXT,'OWNER_PHONE' TEXT,'TYPE' TEXT,'USER_ID' TEXT" +
        ",'SALE_EVENT_ID' TEXT,'IS_CURRENT' INTEGER,'IS_DECORATE' INTEGER,'LOSE_SUBREASON' TEXT,'LOSE_SOURCE' TEXT,'PROVINCE' TEXT" +
        ",'CITY' TEXT,'DISTRICT' TEXT,'ADDRESS' TEXT,'BACKUP_PHONE' TEXT,'WEIXIN' TEXT,'PRE_PAY_MODE' INTEGER,'PRE_ORDER' INTEGER" +
        ",'QUOTE_INFO' TEXT,'PROMOTION' TEXT,'BACKUP_CAR_TYPE' TEXT,'BACKUP_CAR_TYPE_ID' TEXT,'ATTENTION' INTEGER" +
        ",'CLOSING_RATIO' REAL,'SALELEAD_ID' TEXT,'OPERATOR' TEXT" +
        ",'ARRIVED_STATUS' TEXT,'HAS_USER' INTEGER,'CREATED_BY' TEXT,'CREATE_SOURCE' TEXT,'OWNER_TYPE' TEXT" +
        ",'HAS_USER_ID' TEXT,'LOAD_PERIOD' INTEGER,'EXPIRE_ON' INTEGER,'IS_LOCAL_DEAL' TEXT,'MARKETING_CAMPAIGN_NAME' TEXT" +
        ",'LOSE_REASON_ARR' TEXT,'WILL_ORDER_NUM' REAL,'ROLE_NAME' TEXT,'CREATED_ON_STR' TEXT" +
        ",'NEXT_CONTACT_ON' INTEGER,'NAME_NUM' REAL,'CAR_TYPE_NUM' REAL" +
        ",'BUY_TYPE_NUM' REAL,'MODEL_STAT' TEXT,'SERIAL' TEXT,'YEAR_NAME' TEXT" +
        ",'BACKUP_MODEL_STAT' TEXT,'SERIAL_MODEL_ID' TEXT,'SERIAL_MODEL_NAME' TEXT,'BACKUP_SERIAL_MODEL_ID' TEXT" +
        ",'BACKUP_SERIAL_MODEL_NAME' TEXT,'BUY_SERIAL_MODEL_ID' TEXT,'BUY_SERIAL_MODEL_NAME' TEXT,'BUY_MODEL_STAT' TEXT" +
        ",'ORDER_MODEL_STAT' TEXT" +
        ");";
    if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
      sqLiteDatabase.execSQL(createSql);
    } else {
      NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, createSql);
    }
    // The unique index makes the triple REMOTE_ID, USER_ID, SALE_EVENT_ID unique, so a second
    // insert with the same three values fails. SQLite treats NULLs as distinct here. Two rows with
    // REMOTE_ID NULL and equal USER_ID and SALE_EVENT_ID both insert.
    String indexSql = "CREATE UNIQUE INDEX IDX_CUSTOMER_REMOTE_ID_USER_ID_SALE_EVENT_ID ON CUSTOMER (REMOTE_ID,USER_ID,SALE_EVENT_ID);";
    if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
      sqLiteDatabase.execSQL(indexSql);
    } else {
      NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, indexSql);
    }
    // This and the next three statements index the REAL columns WILL_ORDER_NUM, NAME_NUM,
    // CAR_TYPE_NUM and BUY_TYPE_NUM. They must run after the table exists, and like the table they
    // have no IF NOT EXISTS.
    String indexSql2 = "CREATE INDEX IDX_CUSTOMER_WILL_ORDER_NUM ON CUSTOMER (WILL_ORDER_NUM);";
    if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
      sqLiteDatabase.execSQL(indexSql2);
    } else {
      NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, indexSql2);
    }
    String indexSql3 = "CREATE INDEX IDX_CUSTOMER_NAME_NUM ON CUSTOMER (NAME_NUM);";
    if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
      sqLiteDatabase.execSQL(indexSql3);
    } else {
      NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, indexSql3);
    }
    String indexSql4 = "CREATE INDEX IDX_CUSTOMER_CAR_TYPE_NUM ON CUSTOMER (CAR_TYPE_NUM);";
    if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
      sqLiteDatabase.execSQL(indexSql4);
    } else {
      NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, indexSql4);
    }
    String indexSql5 = "CREATE INDEX IDX_CUSTOMER_BUY_TYPE_NUM ON CUSTOMER (BUY_TYPE_NUM);";
    if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
      sqLiteDatabase.execSQL(indexSql5);
    } else {
      NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, indexSql5);
    }
  }

  /**
   * _id aliases the rowid as in CUSTOMER. Many column names repeat CUSTOMER's, but this table has
   * no REMOTE_ID or USER_ID and gets no index, so only _id is unique.
   */
  private void addVehicleCustomer(SQLiteDatabase sqLiteDatabase) {
    String createSql = "CREATE TABLE 'VEHICLE_CUSTOMER' (" +
        "'_id' INTEGER PRIMARY KEY " +
        ",'DEAL_SERIAL_ID' TEXT,'COLOR' TEXT,'DEPOSIT' REAL,'PAY_MODE' INTEGER,'SCHEDULE_DELIVERY_ON' INTEGER,'BUY_PRICE' REAL,'PRICE_DISCOUNT' REAL,'BUY_PRICE_D' REAL,'PRICE_DISCOUNT_D' REAL,'CAR_NO' TEXT,'ENGINE_NO' TEXT,'IS_INSURE_IN' INTEGER,'GIFT' TEXT,'DECORATION' TEXT,'VIN_NUMBER' TEXT" +
        ",'NAME' TEXT,'SEX' TEXT,'AGE' TEXT,'BIRTHDAY' INTEGER,'OWNER_NAME' TEXT,'OWNER_PHONE' TEXT,'CREATE_REASON' TEXT,'CAMPAIGN_ID' TEXT" +
        ",'JOB' TEXT,'REPLACE' TEXT,'REPLACE_CAR_TYPE' TEXT,'REPLACE_BUY_ON' INTEGER" +
        ",'REPLACE_MILEAGE' INTEGER,'COMPARE_CAR' TEXT,'REMARK_B' TEXT,'IS_DECORATE' INTEGER" +
        ",'PROVINCE' TEXT,'CITY' TEXT,'DISTRICT' TEXT,'ADDRESS' TEXT,'BACKUP_PHONE' TEXT" +
        ",'WEIXIN' TEXT,'PRE_PAY_MODE' INTEGER,'PRE_ORDER' INTEGER,'QUOTE_INFO' TEXT" +
        ",'PROMOTION' TEXT,'OWNER_TYPE' TEXT,'LOAD_PERIOD' INTEGER,'EXPIRE_ON' INTEGER,'PHONE' TEXT" +
        ",'DEAL_SERIAL_MODEL_ID' TEXT,'DEAL_SERIAL_MODEL_NAME' TEXT" +
        ");";
    if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
      sqLiteDatabase.execSQL(createSql);
    } else {
      NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, createSql);
    }
  }

  /**
   * Like CUSTOMER it has REMOTE_ID and USER_ID columns, but no index is built on them. Two rows
   * with the same REMOTE_ID are therefore both accepted.
   */
  private void addSaleLead(SQLiteDatabase sqLiteDatabase) {
    String createSql = "CREATE TABLE 'SALE_LEAD' (" +
        "'_id' INTEGER PRIMARY KEY " +
        ",'REMOTE_ID' TEXT,'NAME' TEXT,'PHONE' TEXT,'CAR_TYPE' TEXT,'SERIAL_ID' TEXT,'CREATED_ON' INTEGER,'SOURCE' TEXT" +
        ",'HISTORY_COUNT' INTEGER,'REMARK' TEXT,'IS_SYNC' INTEGER,'CREATOR' TEXT,'STATUS' TEXT,'SEX' TEXT,'JOB' TEXT,'PROVINCE' TEXT" +
        ",'CITY' TEXT,'DISTRICT' TEXT,'ADDRESS' TEXT,'BACKUP_PHONE' TEXT,'WEIXIN' TEXT" +
        ",'PRE_PAY_MODE' INTEGER,'PRE_ORDER' INTEGER,'QUOTE_INFO' TEXT,'PROMOTION' TEXT" +
        ",'BESPEAK_ON' INTEGER,'CREATE_SOURCE' TEXT,'TRACKER_ID' TEXT,'TRACKER_NAME' TEXT,'TRACK_ON' INTEGER" +
        ",'CONSULTANT_ID' TEXT,'USER_ID' TEXT,'USER_NAME' TEXT,'OPERATOR' TEXT" +
        ",'FIRST_REGISTER_ON' INTEGER,'CAMPAIGN_TITLE' TEXT,'USER_TAG' TEXT" +
        ",'SERIAL_MODEL_ID' TEXT,'SERIAL_MODEL_NAME' TEXT,'SERIAL' TEXT,'YEAR_NAME' TEXT" +
        ");";
    if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
      sqLiteDatabase.execSQL(createSql);
    } else {
      NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, createSql);
    }
  }

  /**
   * Keyed by a NOT NULL TEXT ID like BRAND. CUSTOMER_ID is INTEGER, the type of CUSTOMER._id, and
   * REMOTE_CUSTOMER_ID is TEXT, the type of CUSTOMER.REMOTE_ID, but no constraint links either
   * column to CUSTOMER.
   */
  private void addRetouchTask(SQLiteDatabase sqLiteDatabase) {
    String createSql = "CREATE TABLE 'RETOUCH_TASK' (" +
        "'ID' TEXT PRIMARY KEY NOT NULL " +
        ",'HISTORY_COUNT' INTEGER,'SCHEDULE_DATE' INTEGER,'REASON' TEXT,'STATUS' TEXT,'SOURCE' TEXT,'CUSTOMER_ID' INTEGER,'REMOTE_CUSTOMER_ID' TEXT,'USER_ID' TEXT,'REJECT_REASON' TEXT,'TASK_CONFIG' TEXT,'TASK_INDEX' INTEGER,'PHONE_COUNT' INTEGER,'ARRIVE_COUNT' INTEGER,'LATEST_CONTACT_ON' INTEGER,'IS_REASSIGN' INTEGER,'TIMES' INTEGER,'STATUS_ON' INTEGER,'TRANSFER_DATE_STR' TEXT,'REQUEST_TIME' INTEGER,'DAYS' TEXT,'CUSTOMER_CAR_TYPE' TEXT,'CUSTOMER_WILLING_LEVEL' TEXT,'CUSTOMER_STATUS' TEXT,'MODEL_STAT' TEXT" +
        ");";
    if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
      sqLiteDatabase.execSQL(createSql);
    } else {
      NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, createSql);
    }
  }

  /**
   * _id aliases the rowid. CUSTOMER_ID and RETOUCH_TASK_ID carry the same types as CUSTOMER._id
   * and RETOUCH_TASK.ID, with no constraint between them. Because RETOUCH_TASK and CUSTOMER were
   * dropped and recreated empty above, no values in these columns survive to match.
   */
  private void addHistory(SQLiteDatabase sqLiteDatabase) {
    String createSql = "CREATE TABLE 'HISTORY' (" +
        "'_id' INTEGER PRIMARY KEY " +
        ",'REMOTE_ID' TEXT,'CUSTOMER_ID' INTEGER,'REMOTE_CUSTOMER_ID' TEXT,'CONTACT_ON' INTEGER,'USER_PHONE' TEXT,'CUSTOMER_PHONE' TEXT,'DESCRIPTION' TEXT,'REASON' TEXT" +
        ",'RETOUCH_ON' INTEGER,'SHOP_VISIT_ON' INTEGER,'IS_DEAL' INTEGER,'IS_LOST' INTEGER" +
        ",'LOSE_REASON' TEXT,'LOSE_REASON_REMARK' TEXT,'DEAL_CAR_TYPE' TEXT,'DROVEN_CAR_TYPE' TEXT" +
        ",'WILLING_LEVEL' TEXT,'VIN_NUMBER' TEXT,'DEAL_SERIAL_ID' TEXT,'TRY_SERIAL_ID' TEXT" +
        ",'RETOUCH_TASK_ID' TEXT,'ARRIVE_TASK_ID' TEXT,'USER_ID' TEXT,'VOICE_RECORD_ID' TEXT" +
        ",'REMOTE_VOICE_RECORD_ID' TEXT,'IS_SYNC' INTEGER,'TASK_MESSAGE' TEXT" +
        ",'STAGES' TEXT,'STAGE_LABELS' TEXT,'IMAGES' TEXT,'NULL_VOICE_DURATION' INTEGER,'IS_ORDER' INTEGER" +
        ",'COLOR' TEXT,'DEPOSIT' REAL,'PAY_MODE' INTEGER,'SCHEDULE_DELIVERY_ON' INTEGER,'BUY_PRICE' REAL" +
        ",'PRICE_DISCOUNT' REAL,'BUY_PRICE_D' REAL,'PRICE_DISCOUNT_D' REAL,'CAR_NO' TEXT,'ENGINE_NO' TEXT" +
        ",'IS_INSURE_IN' INTEGER,'GIFT' TEXT,'DECORATION' TEXT,'BUY_ON' INTEGER,'ORDER_ON' INTEGER" +
        ",'CALL_ON' INTEGER,'CALL_DURATION' INTEGER,'IS_MANUAL' INTEGER,'SALE_EVENT_ID' TEXT" +
        ",'STATUS' TEXT,'IS_DECORATE' INTEGER,'LOSE_SUBREASON' TEXT,'IS_THREAD_KILL' INTEGER" +
        ",'BACKUP_PHONE' TEXT,'WEIXIN' TEXT,'PRE_PAY_MODE' INTEGER,'PRE_ORDER' INTEGER" +
        ",'QUOTE_INFO' TEXT,'PROMOTION' TEXT,'LOAD_PERIOD' INTEGER,'EXPIRE_ON' INTEGER,'LOSE_REASON_ARR' TEXT" +
        ",'SOURCE' TEXT,'SCHEDULE_DATE' INTEGER,'SIGN_ON' INTEGER,'CAR_TYPE' TEXT,'VIEW_URL' TEXT,'ANSWER_URL' TEXT,'ARRIVE_ON' INTEGER,'LEAVE_ON' INTEGER,'INTRODUCED_NAME' TEXT,'INTRODUCED_PHONE' TEXT" +
        ",'OWNER_NAME' TEXT,'OWNER_PHONE' TEXT,'SECONDARY_SERIAL_ID' TEXT,'CUSTOMER_NAME' TEXT" +
        ",'HIS_SERIAL_ID' TEXT,'SECONDARY_CAR_TYPE' TEXT,'CREATE_REASON' TEXT" +
        ",'APPLY_LOSE' INTEGER,'LOSE_ON' INTEGER,'REJECT_ON' INTEGER,'REJECT_REASON' TEXT" +
        ",'APPLY_LOSE_NAME' TEXT,'SECONDARY_MODEL_STAT' TEXT,'MODEL_STAT' TEXT" +
        ",'DEAL_SERIAL_MODEL_ID' TEXT,'DEAL_SERIAL_MODEL_NAME' TEXT,'BUY_MODEL_STAT' TEXT" +
        ",'ORDER_MODEL_STAT' TEXT,'TRY_CAR_MODEL_STAT' TEXT" +
        ");";
    if (!(sqLiteDatabase instanceof SQLiteDatabase)) {
      sqLiteDatabase.execSQL(createSql);
    } else {
      NBSSQLiteInstrumentation.execSQL(sqLiteDatabase, createSql);
    }
  }

  /**
   * Returns 56, the version this step starts from. The matching end version, 57, is what
   * getMigratedVersion and applyMigration return.
   */
  @Override
  public int getTargetVersion() {
    return 56;
  }

  @Override
  public int getMigratedVersion() {
    return 57;
  }

  /**
   * Builds a new MigrateV55ToV56 on each call, linking this step to the one before it. Nothing in
   * this class walks that link.
   */
  @Override
  public Migration getPreviousMigration() {
    return new MigrateV55ToV56();
  }
}
