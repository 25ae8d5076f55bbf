/*
 * Upgrade step from 21 to 22, chained after MigrateV20ToV21. On an older database it runs that
 * part of the chain first and then creates its four tables.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.AgeGroupDao;
import cn.obrotec.sa.dao.CreateReasonDao;
import cn.obrotec.sa.dao.LoseReasonDao;
import cn.obrotec.sa.dao.WillingLevelDao;
import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 数据库版本21至22的迁移
 */
@NBSInstrumented
public class MigrateV21ToV22 extends MigrationImpl {

	/**
	 * Creates the dictionary tables that no later step creates, where they are missing. An
	 * existing table is left as it is.
	 */
	@Override
	public int applyMigration(SQLiteDatabase db, int databaseVersion) {

		// This call must come before the creates, so that they run on a database already brought
		// to 21.
		prepareMigration(db, databaseVersion);
		AgeGroupDao.createTable(db, true);
		CreateReasonDao.createTable(db, true);
		LoseReasonDao.createTable(db, true);
		WillingLevelDao.createTable(db, true);

		// Always returns 22, even when a newer version came in and the creates changed nothing.
		return getMigratedVersion();
	}

	@Override
	public int getTargetVersion() {
		return 21;
	}

	@Override
	public int getMigratedVersion() {
		return 22;
	}

	@Override
	public Migration getPreviousMigration() {
		return new MigrateV20ToV21();
	}

}
