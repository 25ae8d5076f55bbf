/*
 * Upgrades the schema from version 54 to 55 by adding ARRIVED_STATUS and USER_TAG to
 * NOTICE_SALE_LEAD, and USER_TAG to SALE_LEAD. applyMigration calls prepareMigration, then runs
 * the three ALTERs, each caught and logged separately, and returns 55 whatever their outcome.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;
import cn.obrotec.sa.util.XLog;

/**
 * v54 - v55 数据库升级类
 */
public class MigrateV54ToV55 extends MigrationImpl {
    /**
     * The starting version is 54, and getMigratedVersion gives the result, 55.
     */
    @Override
    public int getTargetVersion() {
        return 54;
    }

    @Override
    public int getMigratedVersion() {
        return 55;
    }

    @Override
    public int applyMigration(SQLiteDatabase db, int currentVersion) {
        prepareMigration(db, currentVersion);

        // Each ALTER runs in its own try, so an existing column does not skip the others.
        try {
            db.execSQL("ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN ARRIVED_STATUS TEXT ");
        } catch (Exception e) {
            XLog.d("TABLE NOTICE_SALE_LEAD or SALE_LEAD exits 更新异常" + e.toString());
        }
        try {
            db.execSQL("ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN USER_TAG TEXT ");
        } catch (Exception e) {
            XLog.d("TABLE NOTICE_SALE_LEAD or SALE_LEAD exits 更新异常" + e.toString());
        }
        try {
            // The same USER_TAG column goes onto a second table. All three catches log the same
            // message, naming both tables, followed by the exception's text.
            db.execSQL("ALTER TABLE SALE_LEAD ADD COLUMN USER_TAG TEXT ");
        } catch (Exception e) {
            XLog.d("TABLE NOTICE_SALE_LEAD or SALE_LEAD exits 更新异常" + e.toString());
        }

        return getMigratedVersion();
    }

    /**
     * Chains back to the 53-to-54 step.
     */
    @Override
    public Migration getPreviousMigration() {
        return new MigrateV53ToV54();
    }
}
