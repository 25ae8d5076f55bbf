/*
 * Upgrades from version 26 to 27 by adding USE_IP_PHONE to USER and REMARK_B to CUSTOMER;
 * getTargetVersion and getMigratedVersion report 26 and 27, and applyMigration returns the latter.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 数据库版本26至27的迁移
 */
@NBSInstrumented
public class MigrateV26ToV27 extends MigrationImpl {

	@Override
	public int applyMigration(SQLiteDatabase db, int databaseVersion) {

		prepareMigration(db, databaseVersion);
		String[] statements = new String[] {

			"ALTER TABLE USER ADD COLUMN USE_IP_PHONE INTEGER",

			"ALTER TABLE CUSTOMER ADD COLUMN REMARK_B TEXT",

		};
		for (String sql : statements) {
			// Because db is typed SQLiteDatabase, this test is false for every non-null db, so the
			// statements reach NBSSQLiteInstrumentation.execSQL.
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
		return 26;
	}

	@Override
	public int getMigratedVersion() {
		return 27;
	}

	@Override
	public Migration getPreviousMigration() {
		return new MigrateV25ToV26();
	}

}
