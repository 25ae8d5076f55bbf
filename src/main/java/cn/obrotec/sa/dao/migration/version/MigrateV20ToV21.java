/*
 * Upgrades a database from version 20 to 21 by adding BUY_TYPE and SCHEDULE_DATE to CUSTOMER; rows
 * already present get NULL in both.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 数据库版本20至21的迁移
 */
@NBSInstrumented
public class MigrateV20ToV21 extends MigrationImpl {

	@Override
	public int applyMigration(SQLiteDatabase db, int databaseVersion) {

		prepareMigration(db, databaseVersion);
		String[] statements = new String[] {

			"ALTER TABLE CUSTOMER ADD COLUMN BUY_TYPE TEXT",

			"ALTER TABLE CUSTOMER ADD COLUMN SCHEDULE_DATE INTEGER",

		};
		for (String sql : statements) {
			// This test is false for any non-null db, so the else branch runs.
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
		return 20;
	}

	@Override
	public int getMigratedVersion() {
		return 21;
	}

	@Override
	public Migration getPreviousMigration() {
		// Returning null ends the chain that getPreviousMigration links, so no step before 20 is
		// reachable from here.
		return null;
	}

}
