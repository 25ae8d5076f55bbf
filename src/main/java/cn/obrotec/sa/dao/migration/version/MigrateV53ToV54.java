/*
 * Upgrades the schema from version 53 to 54 by adding a PHONE text column to VEHICLE_CUSTOMER
 * after prepareMigration runs. If the ALTER throws, for example because the column already exists,
 * the error is logged and 54 is still returned.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;
import cn.obrotec.sa.util.XLog;

/**
 * v53 - v54 数据库升级类
 */
public class MigrateV53ToV54 extends MigrationImpl {
    @Override
    public int getTargetVersion() {
        return 53;
    }

    @Override
    public int getMigratedVersion() {
        return 54;
    }

    @Override
    public int applyMigration(SQLiteDatabase db, int currentVersion) {
        prepareMigration(db, currentVersion);

        try {
            // 车主表
            db.execSQL("ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN PHONE TEXT ");
        } catch (Exception e) {
            XLog.d("TABLE VEHICLE_CUSTOMER exits 更新异常" + e.toString());
        }

        return getMigratedVersion();
    }

    /**
     * Chains back to the 52-to-53 step.
     */
    @Override
    public Migration getPreviousMigration() {
        return new MigrateV52ToV53();
    }
}
