/*
 * Upgrades the schema from version 55 to 56 by adding one column each to CUSTOMER, VOICE_RECORD
 * and WILLING_LEVEL. After prepareMigration, each ALTER runs in its own try, so a failure on one
 * table, such as an existing column, is logged and the others still run. The method returns 56
 * either way.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;
import cn.obrotec.sa.util.XLog;

/**
 * v55 - v56 数据库升级类
 */
public class MigrateV55ToV56 extends MigrationImpl {
    /**
     * The starting version is 55, and getMigratedVersion below gives the result, 56.
     */
    @Override
    public int getTargetVersion() {
        return 55;
    }

    @Override
    public int getMigratedVersion() {
        return 56;
    }

    @Override
    public int applyMigration(SQLiteDatabase db, int currentVersion) {
        prepareMigration(db, currentVersion);

        try {
            // 客户表
            db.execSQL("ALTER TABLE CUSTOMER ADD COLUMN NEXT_CONTACT_ON INTEGER ");
        } catch (Exception e) {
            XLog.d("TABLE CUSTOMER exits 更新异常" + e.toString());
        }

        try {
            // 语音表
            db.execSQL("ALTER TABLE VOICE_RECORD ADD COLUMN SALELEAD_FLAG TEXT ");
        } catch (Exception e) {
            XLog.d("TABLE VOICE_RECORD exits 更新异常" + e.toString());
        }

        try {
            // 意向程度表
            db.execSQL("ALTER TABLE WILLING_LEVEL ADD COLUMN REPRESENT TEXT ");
        } catch (Exception e) {
            XLog.d("TABLE WILLING_LEVEL exits 更新异常" + e.toString());
        }

        return getMigratedVersion();
    }

    /**
     * Links back to the 54-to-55 step.
     */
    @Override
    public Migration getPreviousMigration() {
        return new MigrateV54ToV55();
    }
}
