package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 数据库版本24至25的迁移
 */
@NBSInstrumented
public class MigrateV24ToV25 extends MigrationImpl {

	/**
	 * Adds one column each to USER and HISTORY, then creates the PUB_MSG table.
	 */
	@Override
	public int applyMigration(SQLiteDatabase db, int databaseVersion) {

		prepareMigration(db, databaseVersion);
		String[] statements = new String[] {

			"ALTER TABLE USER ADD COLUMN OPENID TEXT",

			"ALTER TABLE HISTORY ADD COLUMN TASK_MESSAGE TEXT",

		};
		for (String sql : statements) {
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				NBSSQLiteInstrumentation.execSQL(db, sql);
			}
		}

		// This is reached only after both ALTER statements succeed, because a failing statement
		// throws first.
		// PUB_MSG as it stood at version 25; 28 to 29 adds USER_ID.
		NBSSQLiteInstrumentation.execSQL(db, "CREATE TABLE IF NOT EXISTS 'PUB_MSG' ('ID' TEXT PRIMARY KEY NOT NULL ,'TITLE' TEXT,'CONTENT' TEXT,'SIGNATURE' TEXT,'PUBLISH_ON' INTEGER,'HAS_READ' INTEGER,'LOCAL_HAS_READ' INTEGER);");

		return getMigratedVersion();
	}

	@Override
	public int getTargetVersion() {
		return 24;
	}

	@Override
	public int getMigratedVersion() {
		return 25;
	}

	@Override
	public Migration getPreviousMigration() {
		// Links back to the 23-to-24 step.
		return new MigrateV23ToV24();
	}

}
