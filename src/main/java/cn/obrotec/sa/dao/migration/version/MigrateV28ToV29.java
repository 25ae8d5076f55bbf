/*
 * Upgrades from version 28 to 29 by adding USER_ID to PUB_MSG, leaving it NULL on existing
 * messages, and then emptying HISTORY again.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 数据库版本28至29的迁移
 */
@NBSInstrumented
public class MigrateV28ToV29 extends MigrationImpl {

	@Override
	public int applyMigration(SQLiteDatabase db, int databaseVersion) {

		prepareMigration(db, databaseVersion);
		String[] statements = new String[] {

			"ALTER TABLE PUB_MSG ADD COLUMN USER_ID TEXT",

			"DELETE FROM HISTORY",

		};
		// The ALTER runs first; if PUB_MSG is absent SQLite throws and the HISTORY delete never
		// runs.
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
		return 28;
	}

	@Override
	public int getMigratedVersion() {
		return 29;
	}

	@Override
	public Migration getPreviousMigration() {
		// Links back to the 27-to-28 step, which also clears HISTORY.
		return new MigrateV27ToV28();
	}

}
