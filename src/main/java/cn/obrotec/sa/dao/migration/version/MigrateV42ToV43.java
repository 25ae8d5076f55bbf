/*
 * Upgrades the schema from version 42 to 43 by adding CLOSING_RATIO (REAL) to CUSTOMER,
 * LATEST_CONTACT_ON to RETOUCH_TASK and OPEN_MODULE to USER, then deleting HISTORY and CUSTOMER
 * rows with IS_SYNC equal to 1. It runs prepareMigration first and returns 43;
 * getPreviousMigration chains back to MigrateV41ToV42, whose migrated version 42 equals this
 * step's target.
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
public class MigrateV42ToV43 extends MigrationImpl {

    @Override
    public int applyMigration(SQLiteDatabase db, int oldVersion) {

        prepareMigration(db, oldVersion);

        /**
         * 涉及变更：
         * 1.Customer表新增字段CLOSING_RATIO (客户成交可能性)
         * 2.RetouchTask表新增字段LATEST_CONTACT_ON (本月最新联系时间)
         * 3.user表新增字段OPEN_MODULE
         * DELETE DB RECORD WHERE IS_SYNC == 1
         * */

        //1.Customer表新增字段CLOSING_RATIO (客户成交可能性)
        String sqls = "ALTER TABLE CUSTOMER ADD COLUMN CLOSING_RATIO REAL ";
        // As in every block here, a non-null db always takes the else branch to
        // NBSSQLiteInstrumentation.execSQL. Existing CUSTOMER rows hold NULL in the new column,
        // since ADD COLUMN here gives no default.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }

        //2.RetouchTask表新增字段LATEST_CONTACT_ON (本月最新联系时间)
        sqls = "ALTER TABLE RETOUCH_TASK ADD COLUMN LATEST_CONTACT_ON INTEGER ";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }

        //3.user表新增字段OPEN_MODULE
        sqls = "ALTER TABLE USER ADD COLUMN OPEN_MODULE TEXT ";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }

        // Unguarded like the ALTERs, so an exception from any statement stops the method before
        // the return.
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
        return getMigratedVersion();
    }


    @Override
    public int getTargetVersion() {
        return 42;
    }

    @Override
    public int getMigratedVersion() {
        return 43;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV41ToV42();
    }
}
