/*
 * Upgrades the schema from version 43 to 44. It adds six CUSTOMER columns, one USER column and one
 * SALE_LEAD column, runs the IS_SYNC=1 deletes on HISTORY and CUSTOMER, and finally calls cleanSp,
 * which drops five cached customer-list query times from preferences. Every SQL statement runs
 * without a try/catch, so one failure ends applyMigration early and cleanSp is skipped, while
 * cleanSp swallows its own errors. It returns 44 and chains back to MigrateV42ToV43.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;
import cn.obrotec.sa.util.PreferencesUtil;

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
public class MigrateV43ToV44 extends MigrationImpl {

    @Override
    public int applyMigration(SQLiteDatabase db, int oldVersion) {

        prepareMigration(db, oldVersion);

        /**
         * 涉及变更：
         * 1.Customer表新增字段SALELEAD_ID (关联线上线索ID)
         * 2.Customer表新增OPERATOR(客户创建人)
         * DELETE DB RECORD WHERE IS_SYNC == 1
         * */

        //1.Customer表新增字段SALELEAD_ID (关联线上线索ID)
        String sqls = "ALTER TABLE CUSTOMER ADD COLUMN SALELEAD_ID TEXT ";
        // A non-null db always takes the else branch, since its declared type already is
        // SQLiteDatabase.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }


        //2.CUSTOMER ADD COLUMN OPERATOR
        sqls = "ALTER TABLE CUSTOMER ADD COLUMN OPERATOR TEXT ";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }

        //4.CUSTOMER ADD COLUMN ARRIVED_STATUS 到店状态
        sqls = "ALTER TABLE CUSTOMER ADD COLUMN ARRIVED_STATUS TEXT ";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }

        //5.CUSTOMER ADD COLUMN HAS_USER 邀约到店
        sqls = "ALTER TABLE CUSTOMER ADD COLUMN HAS_USER INTEGER ";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }

        //6.CUSTOMER ADD COLUMN CREATED_BY 创建人
        sqls = "ALTER TABLE CUSTOMER ADD COLUMN CREATED_BY TEXT ";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }

        //7.CUSTOMER ADD COLUMN CREATE_SOURCE 创建渠道
        sqls = "ALTER TABLE CUSTOMER ADD COLUMN CREATE_SOURCE TEXT ";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }

        //8. user表新增MARKET_WECHAT_VALID 线上营销模块微信是否有效
        sqls = "ALTER TABLE USER ADD COLUMN MARKET_WECHAT_VALID INTEGER ";
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }

        //9. saleLead表新增字段：“市场顾问员工ID”
        sqls = "ALTER TABLE SALE_LEAD ADD COLUMN CONSULTANT_ID TEXT ";
        // SALE_LEAD must already exist at version 43. If it does not, this ALTER throws, and the
        // deletes and cleanSp are not reached.
        if (!(db instanceof SQLiteDatabase)) {
            db.execSQL(sqls);
        } else {
            NBSSQLiteInstrumentation.execSQL(db, sqls);
        }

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

        // cleanSp runs last, after the deletes, so the cached query times are cleared only once
        // every SQL statement in this step has succeeded.
        cleanSp();
        return getMigratedVersion();
    }

    /**
     * Removes five fixed preference keys one at a time through PreferencesUtil.removeString. Any
     * exception is caught and ignored, so a failure here never fails the migration, but any keys
     * after the one that failed stay in place. Because the method is public, it can also be called
     * outside the migration.
     */
    public void cleanSp() {
        //清空客户列表查询时间缓存
        try {
            PreferencesUtil.removeString("sp_customer_list_query_time_willing_key");
            PreferencesUtil.removeString("sp_customer_list_query_time_booking_key");
            PreferencesUtil.removeString("sp_customer_list_query_time_deal_key");
            PreferencesUtil.removeString("sp_customer_list_query_time_lose_key");
            PreferencesUtil.removeString("sp_customer_list_query_time_retain_key");
        } catch (Exception e) {

        }
    }

    @Override
    public int getTargetVersion() {
        return 43;
    }

    @Override
    public int getMigratedVersion() {
        return 44;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV42ToV43();
    }
}
