/*
 * Upgrades the schema from version 52 to 53 by adding a DISABLE_REASON text column to
 * NOTICE_SALE_LEAD after prepareMigration runs. A failing ALTER, for example when the column
 * already exists, is logged, and the method still returns 53.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;
import cn.obrotec.sa.util.XLog;

/**
 * v52 - v53 数据库升级类
 */
public class MigrateV52ToV53 extends MigrationImpl {
    @Override
    public int getTargetVersion() {
        return 52;
    }

    @Override
    public int getMigratedVersion() {
        return 53;
    }

    @Override
    public int applyMigration(SQLiteDatabase db, int currentVersion) {
        prepareMigration(db, currentVersion);

        try {
            db.execSQL("ALTER TABLE NOTICE_SALE_LEAD ADD COLUMN DISABLE_REASON TEXT ");
        } catch (Exception e) {
            XLog.d("TABLE NOTICE_SALE_LEAD exits 更新异常" + e.toString());
        }

        return getMigratedVersion();
    }

    /**
     * Chains back to the 51-to-52 step.
     */
    @Override
    public Migration getPreviousMigration() {
        return new MigrateV51ToV52();
    }
}
