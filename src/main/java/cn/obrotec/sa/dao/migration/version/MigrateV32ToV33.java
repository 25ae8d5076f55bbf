/*
 * Upgrades from version 32 to 33 by adding six CUSTOMER columns, among them CAMPAIGN_ID and
 * CREATOR, and creating the MARKETING_CAMPAIGN and PROFESSION tables.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 数据库版本32至33的迁移
 */
@NBSInstrumented
public class MigrateV32ToV33 extends MigrationImpl {

	@Override
	public int applyMigration(SQLiteDatabase db, int databaseVersion) {

		prepareMigration(db, databaseVersion);
		// Columns come before tables, and the two CREATE TABLE statements have no IF NOT EXISTS,
		// so running this on a database that already has MARKETING_CAMPAIGN throws after the six
		// ALTERs and skips PROFESSION.
		String[] statements = new String[] {

			"ALTER TABLE CUSTOMER ADD COLUMN REPLACE_CAR_TYPE TEXT ",

			"ALTER TABLE CUSTOMER ADD COLUMN CAMPAIGN_ID TEXT",

			"ALTER TABLE CUSTOMER ADD COLUMN REPLACE_BUY_ON INTEGER",

			"ALTER TABLE CUSTOMER ADD COLUMN BIRTHDAY INTEGER",

			"ALTER TABLE CUSTOMER ADD COLUMN REPLACE_MILEAGE INTEGER",

			"ALTER TABLE CUSTOMER ADD COLUMN CREATOR TEXT",

			"CREATE TABLE 'MARKETING_CAMPAIGN' ('ID' TEXT PRIMARY KEY NOT NULL ,'NAME' TEXT,'IS_DEFAULT' INTEGER,'END_ON' INTEGER);",

			"CREATE TABLE 'PROFESSION' ('NAME' TEXT PRIMARY KEY NOT NULL ,'DESCRIPTION' TEXT,'STATUS' TEXT);",

		};
		// Both new tables use a NOT NULL TEXT primary key, ID and NAME, so each rejects a second
		// row with the same key.
		for (String sql : statements) {
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				NBSSQLiteInstrumentation.execSQL(db, sql);
			}
		}

		return getMigratedVersion();
	}

	@Override
	public int getTargetVersion() {
		return 32;
	}

	@Override
	public int getMigratedVersion() {
		return 33;
	}

	@Override
	public Migration getPreviousMigration() {
		return new MigrateV31ToV32();
	}

}
