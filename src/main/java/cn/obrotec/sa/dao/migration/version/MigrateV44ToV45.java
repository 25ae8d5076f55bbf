/*
 * Upgrades the schema from version 44 to 45. It adds OWNER_TYPE to VEHICLE_CUSTOMER and to
 * CUSTOMER, HAS_USER_ID to CUSTOMER, and USER_ID, USER_NAME, OPERATOR and FIRST_REGISTER_ON to
 * SALE_LEAD, then deletes HISTORY and CUSTOMER rows whose IS_SYNC is 1. prepareMigration runs
 * first, the method returns 45, and getPreviousMigration chains back to MigrateV43ToV44.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 数据迁移类
 * <p/>
 * 所有迁移操作写在applyMigration方法中
 * <p/>
 * 比如删除表、新增表、修改字段等等，都用原生SQL API写操作
 */
@NBSInstrumented
public class MigrateV44ToV45 extends MigrationImpl {

    @Override
    public int applyMigration(SQLiteDatabase db, int oldVersion) {

        prepareMigration(db, oldVersion);

        /**
         * 涉及变更：
         * 1. vehicle_customer表新增字段OWNER_TYPE
         * 2. customer表新增字段OWNER_TYPE
         * 3. customer表新增字段HAS_USER_ID
         * 4. saleLead表新增字段USER_ID、USER_NAME、OPERATOR
         * 5. saleLead表新增字段FIRST_REGISTER_ON（第一次注册时间）
         * DELETE DB RECORD WHERE IS_SYNC == 1
         * */

        /**
         * 1. vehicle_customer表新增字段OwnerType
         */
        String sqls = "ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN OWNER_TYPE TEXT ";
        // As in the earlier steps, any non-null db goes to NBSSQLiteInstrumentation.execSQL. There
        // is no catch, so if OWNER_TYPE or any later column already exists the ALTER throws and
        // nothing after it in this method runs.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }


        //2 customer表新增字段OwnerType
        sqls = "ALTER TABLE CUSTOMER ADD COLUMN OWNER_TYPE TEXT ";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }

        //3 customer表新增字段HAS_USER_ID
        sqls = "ALTER TABLE CUSTOMER ADD COLUMN HAS_USER_ID TEXT ";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }

        //4 saleLead表新增字段USER_ID
        sqls = "ALTER TABLE SALE_LEAD ADD COLUMN USER_ID TEXT ";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }

        //5 saleLead表新增字段USER_NAME
        sqls = "ALTER TABLE SALE_LEAD ADD COLUMN USER_NAME TEXT ";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }


        //6 saleLead表新增字段OPERATOR
        sqls = "ALTER TABLE SALE_LEAD ADD COLUMN OPERATOR TEXT ";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }

        //7 saleLead表新增字段FirstRegisterOn
        sqls = "ALTER TABLE SALE_LEAD ADD COLUMN FIRST_REGISTER_ON INTEGER ";
        // FIRST_REGISTER_ON is INTEGER, while the other SALE_LEAD columns added here are TEXT;
        // existing rows hold NULL in all of them.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }


        // The two deletes come after the seven ALTERs and touch no SALE_LEAD or VEHICLE_CUSTOMER
        // rows, only HISTORY and CUSTOMER rows with IS_SYNC exactly 1.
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

        // Reports 45 through getMigratedVersion, so the returned value and the declared migrated
        // version stay identical.
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 44;
    }

    @Override
    public int getMigratedVersion() {
        return 45;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV43ToV44();
    }
}
