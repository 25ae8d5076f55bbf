/*
 * Upgrades from version 30 to 31 by adding three TEXT columns to HISTORY and two to CUSTOMER, then
 * creating the STAGE_LABELS and HISTORY_IMAGE tables.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 数据库版本30至31的迁移
 */
@NBSInstrumented
public class MigrateV30ToV31 extends MigrationImpl {

	@Override
	public int applyMigration(SQLiteDatabase db, int databaseVersion) {

		prepareMigration(db, databaseVersion);
		// The two CREATE TABLE statements have no IF NOT EXISTS, so if either table already exists
		// SQLite throws and the statements after it do not run. In STAGE_LABELS, _id INTEGER
		// PRIMARY KEY is the rowid alias, so an insert with a null _id gets the next id, for
		// example 4 when the highest is 3; HISTORY_IMAGE rows are keyed by NAME, which rejects
		// duplicates.
		String[] statements = new String[] {

			"ALTER TABLE HISTORY ADD COLUMN STAGES TEXT",

			"ALTER TABLE HISTORY ADD COLUMN STAGE_LABELS TEXT",

			"ALTER TABLE HISTORY ADD COLUMN IMAGES TEXT",

			"ALTER TABLE CUSTOMER ADD COLUMN PHASE TEXT",

			"ALTER TABLE CUSTOMER ADD COLUMN LOSE_REASON_REMARK TEXT",

			"CREATE TABLE 'STAGE_LABELS' ('_id' INTEGER PRIMARY KEY ,'STEP' TEXT,'STAGE' TEXT,'LABEL' TEXT);",

			"CREATE TABLE 'HISTORY_IMAGE' ('NAME' TEXT PRIMARY KEY NOT NULL ,'URI' TEXT,'IS_UPLOADED' INTEGER,'IS_SYNC' INTEGER,'URL' TEXT);",

		};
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
		return 30;
	}

	@Override
	public int getMigratedVersion() {
		return 31;
	}

	@Override
	public Migration getPreviousMigration() {
		return new MigrateV29ToV30();
	}

}
