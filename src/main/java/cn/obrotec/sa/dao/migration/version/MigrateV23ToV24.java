/*
 * Upgrades a database from version 23 to 24 by adding STATUS_ON and REMARK to CUSTOMER, running
 * each statement in array order and returning 24.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 数据库版本23至24的迁移
 */
@NBSInstrumented
public class MigrateV23ToV24 extends MigrationImpl {

	@Override
	public int applyMigration(SQLiteDatabase db, int databaseVersion) {

		prepareMigration(db, databaseVersion);
		String[] statements = new String[] {

			"ALTER TABLE CUSTOMER ADD COLUMN STATUS_ON INTEGER",

			"ALTER TABLE CUSTOMER ADD COLUMN REMARK TEXT",

		};
		// An ALTER that SQLite rejects, for example because the column already exists, throws and
		// leaves the later statements unrun.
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
		return 23;
	}

	@Override
	public int getMigratedVersion() {
		return 24;
	}

	@Override
	public Migration getPreviousMigration() {
		// Links this step to the one that brings a database from 22 to 23.
		return new MigrateV22ToV23();
	}

}
