package cn.obrotec.sa.dao.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * One step of the schema upgrade chain, from getTargetVersion() to getMigratedVersion().
 */
public interface Migration {

	/**
	 * Brings the database from currentVersion up to getMigratedVersion(), running the earlier
	 * steps first where needed, and returns the version reached.
	 */
	int applyMigration(SQLiteDatabase db, int currentVersion);

	/** The version this step starts from. */
	int getTargetVersion();

	/** The version this step leaves the database at. */
	int getMigratedVersion();

	/** The step before this one, or null for the first step of the chain. */
	Migration getPreviousMigration();
}
