/*
 * Opens the app database through the generated DaoMaster.OpenHelper and, on a schema upgrade, runs
 * one migration chosen by the target version. Android's SQLiteOpenHelper calls onUpgrade when the
 * version stored in the database file is lower than the version the helper was built with.
 * onUpgrade then switches on newVersion alone and hands the database and oldVersion to the single
 * MigrateVxToVy class whose target matches. Creating a fresh database is left to the inherited
 * onCreate, since this class does not override it.
 */
package cn.obrotec.sa.dao.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.obrotec.sa.dao.DaoMaster;
import cn.obrotec.sa.dao.migration.version.MigrateV20ToV21;
import cn.obrotec.sa.dao.migration.version.MigrateV21ToV22;
import cn.obrotec.sa.dao.migration.version.MigrateV22ToV23;
import cn.obrotec.sa.dao.migration.version.MigrateV23ToV24;
import cn.obrotec.sa.dao.migration.version.MigrateV24ToV25;
import cn.obrotec.sa.dao.migration.version.MigrateV25ToV26;
import cn.obrotec.sa.dao.migration.version.MigrateV26ToV27;
import cn.obrotec.sa.dao.migration.version.MigrateV27ToV28;
import cn.obrotec.sa.dao.migration.version.MigrateV28ToV29;
import cn.obrotec.sa.dao.migration.version.MigrateV29ToV30;
import cn.obrotec.sa.dao.migration.version.MigrateV30ToV31;
import cn.obrotec.sa.dao.migration.version.MigrateV31ToV32;
import cn.obrotec.sa.dao.migration.version.MigrateV32ToV33;
import cn.obrotec.sa.dao.migration.version.MigrateV33ToV34;
import cn.obrotec.sa.dao.migration.version.MigrateV34ToV35;
import cn.obrotec.sa.dao.migration.version.MigrateV35ToV36;
import cn.obrotec.sa.dao.migration.version.MigrateV36ToV37;
import cn.obrotec.sa.dao.migration.version.MigrateV37ToV38;
import cn.obrotec.sa.dao.migration.version.MigrateV38ToV39;
import cn.obrotec.sa.dao.migration.version.MigrateV39ToV40;
import cn.obrotec.sa.dao.migration.version.MigrateV40ToV41;
import cn.obrotec.sa.dao.migration.version.MigrateV41ToV42;
import cn.obrotec.sa.dao.migration.version.MigrateV42ToV43;
import cn.obrotec.sa.dao.migration.version.MigrateV43ToV44;
import cn.obrotec.sa.dao.migration.version.MigrateV44ToV45;
import cn.obrotec.sa.dao.migration.version.MigrateV45ToV46;
import cn.obrotec.sa.dao.migration.version.MigrateV46ToV47;
import cn.obrotec.sa.dao.migration.version.MigrateV47ToV48;
import cn.obrotec.sa.dao.migration.version.MigrateV48ToV49;
import cn.obrotec.sa.dao.migration.version.MigrateV49ToV50;
import cn.obrotec.sa.dao.migration.version.MigrateV50ToV51;
import cn.obrotec.sa.dao.migration.version.MigrateV51ToV52;
import cn.obrotec.sa.dao.migration.version.MigrateV52ToV53;
import cn.obrotec.sa.dao.migration.version.MigrateV53ToV54;
import cn.obrotec.sa.dao.migration.version.MigrateV54ToV55;
import cn.obrotec.sa.dao.migration.version.MigrateV55ToV56;
import cn.obrotec.sa.dao.migration.version.MigrateV56ToV57;
import cn.obrotec.sa.dao.migration.version.MigrateV57ToV58;
import cn.obrotec.sa.dao.migration.version.MigrateV58ToV59;

/**
 * Only onUpgrade is replaced here; every other lifecycle callback comes unchanged from
 * DaoMaster.OpenHelper.
 */
public class UpgradeHelper extends DaoMaster.OpenHelper {

    /**
     * name is the database file name, and factory may be null to use the default cursor
     * implementation.
     */
    public UpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    /**
     * SQLiteOpenHelper runs this inside a transaction. If a migration throws, the schema changes
     * roll back and the stored version is not raised, so the upgrade is tried again on the next
     * open.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The case is chosen by newVersion, not oldVersion. For example, going from 55 to 59
        // selects case 59 and runs only MigrateV58ToV59 with oldVersion 55. Whether the changes
        // for 56 to 58 are applied then depends on what that class does with oldVersion.
        switch (newVersion) {
            case 21:
                // Each case builds a new migration object, so no state is carried from one upgrade
                // to the next.
                new MigrateV20ToV21().applyMigration(db, oldVersion);
                // Each break stops fall-through. Without the breaks, case 21 would go on to run
                // every later migration in the switch as well.
                break;
            case 22:
                new MigrateV21ToV22().applyMigration(db, oldVersion);
                break;
            case 23:
                new MigrateV22ToV23().applyMigration(db, oldVersion);
                break;
            case 24:
                new MigrateV23ToV24().applyMigration(db, oldVersion);
                break;
            case 25:
                new MigrateV24ToV25().applyMigration(db, oldVersion);
                break;
            case 26:
                new MigrateV25ToV26().applyMigration(db, oldVersion);
                break;
            case 27:
                new MigrateV26ToV27().applyMigration(db, oldVersion);
                break;
            case 28:
                new MigrateV27ToV28().applyMigration(db, oldVersion);
                break;
            case 29:
                new MigrateV28ToV29().applyMigration(db, oldVersion);
                break;
            case 30:
                // The version numbers follow one another with no gaps from 21 to 59, and each case
                // target is one higher than the version its migration class starts from.
                new MigrateV29ToV30().applyMigration(db, oldVersion);
                break;
            case 31:
                 new MigrateV30ToV31().applyMigration(db, oldVersion);
                 break;
            case 32:
                new MigrateV31ToV32().applyMigration(db, oldVersion);
                break;
            case 33:
                new MigrateV32ToV33().applyMigration(db, oldVersion);
                break;
            case 34:
                new MigrateV33ToV34().applyMigration(db, oldVersion);
                break;
            case 35:
                new MigrateV34ToV35().applyMigration(db, oldVersion);
                break;
            case 36:
                new MigrateV35ToV36().applyMigration(db, oldVersion);
                break;
            case 37:
                new MigrateV36ToV37().applyMigration(db, oldVersion);
                break;
            case 38:
                new MigrateV37ToV38().applyMigration(db, oldVersion);
                break;
            case 39:
                new MigrateV38ToV39().applyMigration(db, oldVersion);
                break;
            case 40:
                new MigrateV39ToV40().applyMigration(db, oldVersion);
                break;
            case 41:
                new MigrateV40ToV41().applyMigration(db, oldVersion);
                break;
            case 42:
                new MigrateV41ToV42().applyMigration(db, oldVersion);
                break;
            case 43:
                new MigrateV42ToV43().applyMigration(db, oldVersion);
                break;
            case 44:
                new MigrateV43ToV44().applyMigration(db, oldVersion);
                break;
            case 45:
                 new MigrateV44ToV45().applyMigration(db, oldVersion);
                 break;
            case 46:
                new MigrateV45ToV46().applyMigration(db, oldVersion);
                break;
            case 47:
                new MigrateV46ToV47().applyMigration(db, oldVersion);
                break;
            case 48:
                new MigrateV47ToV48().applyMigration(db, oldVersion);
                break;
            case 49:
                new MigrateV48ToV49().applyMigration(db, oldVersion);
                break;
            case 50:
                new MigrateV49ToV50().applyMigration(db, oldVersion);
                break;
            case 51:
                new MigrateV50ToV51().applyMigration(db, oldVersion);
                break;
            case 52:
                new MigrateV51ToV52().applyMigration(db, oldVersion);
                break;
            case 53:
                new MigrateV52ToV53().applyMigration(db, oldVersion);
                break;
            case 54:
                new MigrateV53ToV54().applyMigration(db, oldVersion);
                break;
            case 55:
                new MigrateV54ToV55().applyMigration(db, oldVersion);
                break;
            case 56:
                new MigrateV55ToV56().applyMigration(db, oldVersion);
                break;
            case 57:
                new MigrateV56ToV57().applyMigration(db, oldVersion);
                break;
            case 58:
                new MigrateV57ToV58().applyMigration(db, oldVersion);
                break;
            case 59:
                // 59 is the highest case. A newVersion above 59, or one below 21, matches no case,
                // and onUpgrade returns without changing the schema.
                new MigrateV58ToV59().applyMigration(db, oldVersion);
                break;
        }
    }
}
