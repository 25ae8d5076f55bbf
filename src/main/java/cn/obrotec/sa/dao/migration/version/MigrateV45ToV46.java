/*
 * Upgrades the schema from version 45 to 46. It adds ten columns across SALE_LEAD, HISTORY,
 * CUSTOMER, VEHICLE_CUSTOMER and MARKETING_CAMPAIGN, then deletes HISTORY and CUSTOMER rows with
 * IS_SYNC equal to 1. Unlike the earlier steps, each ALTER sits in its own try/catch, so a column
 * that already exists only produces a debug log and the method moves on to the next statement. The
 * two deletes are not guarded, so a failure in either still ends the method. It returns 46 and
 * chains back to MigrateV44ToV45.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;
import cn.obrotec.sa.util.XLog;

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
public class MigrateV45ToV46 extends MigrationImpl {

    @Override
    public int applyMigration(SQLiteDatabase db, int oldVersion) {

        prepareMigration(db, oldVersion);

        /**
         * 涉及变更：
         * 1. saleLead表新增字段CAMPAIGN_TITLE（所属活动）
         * 2. history表新增字段LOAD_PERIOD、EXPIRE_ON
         * 3. customer表新增字段LOAD_PERIOD、EXPIRE_ON
         * 4. customer表新增字段IS_LOCAL_DEAL
         * 5. customer表新增字段MARKETING_CAMPAIGN_NAME 所属活动名称
         * 7.vehicleCustomer表新增字段LOAD_PERIOD
         * 8.vehicleCustomer表新增字段EXPIRE_ON
         * 9.marketingCampaign表新增字段COMPANY_ID 公司ID
         * 已存在的字段只记录日志，不中断迁移
         * DELETE DB RECORD WHERE IS_SYNC == 1
         * */

        String sqls = "ALTER TABLE SALE_LEAD ADD COLUMN CAMPAIGN_TITLE TEXT ";

        // The catch takes any Exception, not only a duplicate-column error, so a missing table or
        // any other failure is also logged and skipped. Running this step on a database that
        // already has all ten columns therefore makes every ALTER fail quietly and still reaches
        // the deletes.
        try {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sqls);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sqls);
            }
        } catch (Exception e) {
            // Only this fixed text is written at debug level; the caught exception itself is
            // dropped.
            XLog.d("TABLE SALE_LEAD CAMPAIGN_TITLE exits");
        }


        //2. HISTORY ADD LOAD_PERIOD, EXPIRE_ON
        sqls = "ALTER TABLE HISTORY ADD COLUMN LOAD_PERIOD INTEGER ";
        // Every block keeps the same shape: assign sqls, then try the instanceof branch, in which
        // any non-null db goes to NBSSQLiteInstrumentation.execSQL.
        try {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sqls);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sqls);
            }
        } catch (Exception e) {
            XLog.d("TABLE SALE_LEAD CAMPAIGN_TITLE exits");
        }


        sqls = "ALTER TABLE HISTORY ADD COLUMN EXPIRE_ON INTEGER ";
        try {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sqls);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sqls);
            }
        } catch (Exception e) {
            XLog.d("TABLE SALE_LEAD CAMPAIGN_TITLE exits");
        }

        //3. CUSTOMER ADD LOAD_PERIOD, EXPIRE_ON
        sqls = "ALTER TABLE CUSTOMER ADD COLUMN LOAD_PERIOD INTEGER ";
        try {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sqls);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sqls);
            }
        } catch (Exception e) {
            XLog.d("TABLE SALE_LEAD CAMPAIGN_TITLE exits");
        }

        sqls = "ALTER TABLE CUSTOMER ADD COLUMN EXPIRE_ON INTEGER ";
        try {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sqls);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sqls);
            }
        } catch (Exception e) {
            XLog.d("TABLE CUSTOMER EXPIRE_ON exits");
        }

        // IS_LOCAL_DEAL is TEXT rather than INTEGER; existing CUSTOMER rows hold NULL in it until
        // it is written.
        sqls = "ALTER TABLE CUSTOMER ADD COLUMN IS_LOCAL_DEAL TEXT ";
        try {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sqls);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sqls);
            }
        } catch (Exception e) {
            XLog.d("TABLE CUSTOMER IS_LOCAL_DEAL exits");
        }

        sqls = "ALTER TABLE CUSTOMER ADD COLUMN MARKETING_CAMPAIGN_NAME TEXT ";
        try {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sqls);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sqls);
            }
        } catch (Exception e) {
            XLog.d("TABLE CUSTOMER MARKETING_CAMPAIGN_NAME exits");
        }

        sqls = "ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN LOAD_PERIOD INTEGER ";
        try {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sqls);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sqls);
            }
        } catch (Exception e) {
            XLog.d("TABLE VEHICLE_CUSTOMER LOAD_PERIOD exits");
        }

        sqls = "ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN EXPIRE_ON INTEGER ";
        try {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sqls);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sqls);
            }
        } catch (Exception e) {
            XLog.d("TABLE VEHICLE_CUSTOMER EXPIRE_ON exits");
        }

        //9. marketingCampaign表新增字段COMPANY_ID 公司ID
        sqls = "ALTER TABLE MARKETING_CAMPAIGN ADD COLUMN COMPANY_ID TEXT ";
        // If MARKETING_CAMPAIGN does not exist, the broad catch absorbs that failure too, and only
        // the log line shows it.
        try {
            if (!(db instanceof SQLiteDatabase)) {
                db.execSQL(sqls);
            } else {
                NBSSQLiteInstrumentation.execSQL(db, sqls);
            }
        } catch (Exception e) {
            XLog.d("TABLE MARKETING_CAMPAIGN COMPANY_ID exits");
        }

        // Only the ALTERs are guarded. A failure here propagates and skips both the CUSTOMER
        // delete and the return.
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

        // Returns 46 through getMigratedVersion, keeping the returned value equal to the version
        // that method reports.
        return getMigratedVersion();
    }

    @Override
    public int getTargetVersion() {
        return 45;
    }

    @Override
    public int getMigratedVersion() {
        return 46;
    }

    @Override
    public Migration getPreviousMigration() {
        return new MigrateV44ToV45();
    }
}
