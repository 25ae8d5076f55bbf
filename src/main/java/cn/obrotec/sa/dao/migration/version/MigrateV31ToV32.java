/*
 * Upgrades from version 31 to 32 by adding the NULL_VOICE_DURATION INTEGER column to HISTORY;
 * existing rows hold NULL there until written.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 数据库版本31至32的迁移
 */
@NBSInstrumented
public class MigrateV31ToV32 extends MigrationImpl {

	@Override
	public int applyMigration(SQLiteDatabase db, int databaseVersion) {

		prepareMigration(db, databaseVersion);
		String[] statements = new String[] {

			"ALTER TABLE HISTORY ADD COLUMN NULL_VOICE_DURATION INTEGER",

		};
		// With one statement the loop runs once; if the column already exists SQLite reports a
		// duplicate column and the exception leaves applyMigration before it returns 32.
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
		return 31;
	}

	@Override
	public int getMigratedVersion() {
		return 32;
	}

	@Override
	public Migration getPreviousMigration() {
		return new MigrateV30ToV31();
	}

}
