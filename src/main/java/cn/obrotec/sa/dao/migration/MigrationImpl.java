/*
 * Steps form a chain that is walked backwards: prepareMigration asks the previous step to reach
 * this step's start version. The recursion therefore runs the oldest needed step first and the
 * newest last.
 */
package cn.obrotec.sa.dao.migration;

import android.database.sqlite.SQLiteDatabase;

/**
 * Base of the migration steps: prepareMigration runs the earlier steps, so that calling the last
 * step upgrades a database from any older version of the chain.
 */
public abstract class MigrationImpl implements Migration {

	/**
	 * Applies the previous steps when the database is older than this step's starting version.
	 * Throws when no earlier step can bring it there.
	 */
	protected void prepareMigration(SQLiteDatabase db, int currentVersion) {
		if (currentVersion >= getTargetVersion()) {
			return;
		}
		Migration previous = getPreviousMigration();
		if (previous == null) {
			throw new IllegalStateException("No migration from database version " + currentVersion
					+ " to " + getTargetVersion());
		}
		int reached = previous.applyMigration(db, currentVersion);
		// The previous step must end exactly on this start version; otherwise the upgrade stops
		// here.
		if (reached != getTargetVersion()) {
			throw new IllegalStateException("Migration reached version " + reached + ", expected "
					+ getTargetVersion());
		}
	}
}
