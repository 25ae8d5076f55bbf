/*
 * Upgrade step from 22 to 23, chained after MigrateV21ToV22. A database at 21 or older therefore
 * gets the earlier tables before these four are created.
 */
package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.ArriveTaskDao;
import cn.obrotec.sa.dao.BrandDao;
import cn.obrotec.sa.dao.SerialDao;
import cn.obrotec.sa.dao.VoiceRecordDao;
import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

/**
 * 数据库版本22至23的迁移
 */
@NBSInstrumented
public class MigrateV22ToV23 extends MigrationImpl {

	/**
	 * Creates, where missing, the tables that later steps use without creating them: ARRIVE_TASK
	 * (cleaned in 25 to 26), VOICE_RECORD (altered in 55 to 56), BRAND and SERIAL (dropped and
	 * recreated in 56 to 57). An existing table is left as it is.
	 */
	@Override
	public int applyMigration(SQLiteDatabase db, int databaseVersion) {

		// Runs the earlier steps first. A database at 22 or newer skips them.
		prepareMigration(db, databaseVersion);
		// The true flag turns each create into a no-op when the table already exists, so its rows
		// are kept.
		ArriveTaskDao.createTable(db, true);
		VoiceRecordDao.createTable(db, true);
		BrandDao.createTable(db, true);
		SerialDao.createTable(db, true);

		// Always returns 23, whatever version was passed in.
		return getMigratedVersion();
	}

	@Override
	public int getTargetVersion() {
		return 22;
	}

	@Override
	public int getMigratedVersion() {
		return 23;
	}

	@Override
	public Migration getPreviousMigration() {
		return new MigrateV21ToV22();
	}

}
