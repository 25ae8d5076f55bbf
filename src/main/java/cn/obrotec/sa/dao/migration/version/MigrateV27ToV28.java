/*
 * Upgrades from version 27 to 28 by deleting every row of HISTORY while leaving the table and its
 * columns in place; on an empty table the delete changes nothing.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 数据库版本27至28的迁移
 */
@NBSInstrumented
public class MigrateV27ToV28 extends MigrationImpl {

	@Override
	public int applyMigration(SQLiteDatabase db, int databaseVersion) {

		prepareMigration(db, databaseVersion);
		String[] statements = new String[] {

			"DELETE FROM HISTORY",

		};
		for (String sql : statements) {
			if (!(db instanceof SQLiteDatabase)) {
				db.execSQL(sql);
			} else {
				NBSSQLiteInstrumentation.execSQL(db, sql);
			}
		}

		// Returns 28 whatever databaseVersion was passed in.
		return getMigratedVersion();
	}

	@Override
	public int getTargetVersion() {
		return 27;
	}

	@Override
	public int getMigratedVersion() {
		return 28;
	}

	@Override
	public Migration getPreviousMigration() {
		// Links back to the 26-to-27 step, which adds columns to USER and CUSTOMER.
		return new MigrateV26ToV27();
	}

}
