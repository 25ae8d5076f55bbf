package cn.obrotec.sa.dao.migration.version;

import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.migration.Migration;
import cn.obrotec.sa.dao.migration.MigrationImpl;

import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSSQLiteInstrumentation;

/**
 * 数据库版本25至26的迁移
 */
@NBSInstrumented
public class MigrateV25ToV26 extends MigrationImpl {

	/**
	 * Removes duplicate customers, adds a unique index, then drops task rows whose customer is
	 * gone.
	 */
	@Override
	public int applyMigration(SQLiteDatabase db, int databaseVersion) {

		prepareMigration(db, databaseVersion);
		// The order matters: building the index fails while duplicates remain, and the task
		// cleanup must follow the customer delete. For each REMOTE_ID and USER_ID pair the highest
		// _ID survives, so rows 3 and 7 sharing both keep 7.
		String[] statements = new String[] {

			"DELETE FROM CUSTOMER WHERE REMOTE_ID IS NOT NULL AND USER_ID IS NOT NULL AND _ID NOT IN(SELECT MAX(_ID) FROM CUSTOMER GROUP BY REMOTE_ID,USER_ID)",

			"CREATE UNIQUE INDEX IDX_CUSTOMER_REMOTE_ID_USER_ID ON CUSTOMER (REMOTE_ID,USER_ID)",

			"DELETE FROM RETOUCH_TASK WHERE CUSTOMER_ID NOT IN (SELECT _ID FROM CUSTOMER)",

			"DELETE FROM ARRIVE_TASK WHERE CUSTOMER_ID NOT IN (SELECT _ID FROM CUSTOMER)",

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
		return 25;
	}

	@Override
	public int getMigratedVersion() {
		return 26;
	}

	@Override
	public Migration getPreviousMigration() {
		return new MigrateV24ToV25();
	}

}
