package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;
import cn.obrotec.sa.util.XLog;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

@NBSInstrumented
public class MigrateV58ToV59 extends MigrationImpl{
    @Override
    public int getTargetVersion() {
        return 58;
    }

    @Override
    public int getMigratedVersion() {
        return 59;
    }

    @Override
    public int applyMigration(SQLiteDatabase schemaAdapter, int dbVersion) {
        prepareMigration(schemaAdapter, dbVersion);
        try {
            // Runs in order inside one try block, and any throw skips every later statement. This
            // CREATE has no IF NOT EXISTS, so an existing SOURCE table leaves all the columns
            // below unadded.
            NBSSQLiteInstrumentation.execSQL(schemaAdapter,"CREATE TABLE 'SOURCE' ('_id' INTEGER PRIMARY KEY ," +
                    "'SOURCE1' TEXT,'SOURCE2' TEXT);");
            NBSSQLiteInstrumentation.execSQL(schemaAdapter,"ALTER TABLE CUSTOMER ADD COLUMN ARRIVE_COUNT INTEGER ");
            NBSSQLiteInstrumentation.execSQL(schemaAdapter,"ALTER TABLE CUSTOMER ADD COLUMN TAG_ARRAY TEXT ");
            NBSSQLiteInstrumentation.execSQL(schemaAdapter,"ALTER TABLE CUSTOMER ADD COLUMN MERGE_SOURCE TEXT ");
            // SOURCE1 and SOURCE2 go onto CUSTOMER, SALE_LEAD and VEHICLE_CUSTOMER alike.
            NBSSQLiteInstrumentation.execSQL(schemaAdapter,"ALTER TABLE CUSTOMER ADD COLUMN SOURCE1 TEXT ");
            NBSSQLiteInstrumentation.execSQL(schemaAdapter,"ALTER TABLE CUSTOMER ADD COLUMN SOURCE2 TEXT ");
            NBSSQLiteInstrumentation.execSQL(schemaAdapter,"ALTER TABLE SALE_LEAD ADD COLUMN MERGE_SOURCE TEXT ");
            NBSSQLiteInstrumentation.execSQL(schemaAdapter,"ALTER TABLE SALE_LEAD ADD COLUMN SOURCE1 TEXT ");
            NBSSQLiteInstrumentation.execSQL(schemaAdapter,"ALTER TABLE SALE_LEAD ADD COLUMN SOURCE2 TEXT ");
            NBSSQLiteInstrumentation.execSQL(schemaAdapter,"ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN SOURCE1 TEXT ");
            NBSSQLiteInstrumentation.execSQL(schemaAdapter,"ALTER TABLE VEHICLE_CUSTOMER ADD COLUMN SOURCE2 TEXT ");
        } catch (Exception e) {
            XLog.d(" MigrateV58ToV59  数据库更新异常"+e.toString());
        }
        // Version 59 is reported even when a statement failed, since the exception is only logged.
        return getMigratedVersion();
    }

    @Override
    public Migration getPreviousMigration() {
        // Links back to the 57-to-58 step so older databases migrate cumulatively.
        return new MigrateV57ToV58();
    }
}
