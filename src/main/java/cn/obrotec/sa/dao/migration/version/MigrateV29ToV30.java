/*
 * Upgrades from version 29 to 30 by adding REJECT_REASON to CUSTOMER and RETOUCH_TASK and
 * LOSE_REASON_REMARK to HISTORY, all as nullable TEXT columns.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 数据库版本29至30的迁移
 */
@NBSInstrumented
public class MigrateV29ToV30 extends MigrationImpl {

	@Override
	public int applyMigration(SQLiteDatabase db, int databaseVersion) {

		prepareMigration(db, databaseVersion);
		// Each ALTER names its own table, so the same column name can appear on CUSTOMER and
		// RETOUCH_TASK without conflict; the order only decides which statements already ran when
		// one fails.
		String[] statements = new String[] {

			"ALTER TABLE CUSTOMER ADD COLUMN REJECT_REASON TEXT",

			"ALTER TABLE RETOUCH_TASK ADD COLUMN REJECT_REASON TEXT",

			"ALTER TABLE HISTORY ADD COLUMN LOSE_REASON_REMARK TEXT",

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
		return 29;
	}

	@Override
	public int getMigratedVersion() {
		return 30;
	}

	@Override
	public Migration getPreviousMigration() {
		return new MigrateV28ToV29();
	}

}
