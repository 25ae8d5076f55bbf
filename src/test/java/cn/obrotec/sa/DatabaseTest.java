/*
 * Checks the app's local greenDAO database and the lists built on it. A fresh install, and
 * databases left at versions 57 and 20, must all end up with every table and column the DAOs read.
 * The customer and call-back services must filter their lists by owner, status and day. The
 * upgrade tests write an old database into the file the app opens, set its version and close it,
 * so the next App.getDaoSession() finds an older version and has to upgrade it. The list tests set
 * App's user first, because the own-lists match rows against that user's id.
 */
package cn.obrotec.sa;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

import java.util.Date;
import java.util.List;

import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.DaoMaster;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.RetouchTask;
import cn.obrotec.sa.dao.Source;
import cn.obrotec.sa.dao.User;
import cn.obrotec.sa.service.contact.RetouchTaskService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.DateUtil;
import de.greenrobot.dao.AbstractDao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The local database, new or upgraded, and the service queries the lists rest on. */
public class DatabaseTest extends AppTestBase {

    @Test
    public void newInstallCreatesEveryTable() {
        DaoSession session = App.getDaoSession();
        // count() fails on any table the install skipped; the table name is the assertion message,
        // so a missing table is named in the failure.
        for (AbstractDao<?, ?> dao : session.getAllDaos()) assertEquals(dao.getTablename(), 0, dao.count());
        assertEquals(DaoMaster.SCHEMA_VERSION, session.getDatabase().getVersion());
    }

    /** A version 57 database (today's tables less what 58 and 59 add) keeps its customers through UpgradeHelper. */
    @Test
    public void version57IsUpgradedKeepingItsRows() {
        // Uses the file name the session below opens, so the upgrade runs on this file rather than
        // on a new, empty one.
        SQLiteDatabase db = App.getApp().openOrCreateDatabase("smart360_sa_admin_bqhs_cn", Context.MODE_PRIVATE, null);
        // Passing false creates the tables without IF NOT EXISTS, so this file must not hold them
        // yet.
        DaoMaster.createAllTables(db, false);
        db.execSQL("DROP TABLE SOURCE");
        // Dropping the SOURCE table and these TABLE.COLUMN entries takes today's schema back to
        // version 57's; each entry is split on its dot into table and column.
        for (String column : new String[]{"CUSTOMER.IS_SAME_LEAD", "CUSTOMER.ARRIVE_COUNT", "CUSTOMER.TAG_ARRAY",
                "CUSTOMER.MERGE_SOURCE", "CUSTOMER.SOURCE1", "CUSTOMER.SOURCE2", "SALE_LEAD.IS_SAME_LEAD",
                "SALE_LEAD.MERGE_SOURCE", "SALE_LEAD.SOURCE1", "SALE_LEAD.SOURCE2", "VEHICLE_CUSTOMER.SOURCE1",
                "VEHICLE_CUSTOMER.SOURCE2"}) {
            String[] part = column.split("\\.");
            db.execSQL("ALTER TABLE " + part[0] + " DROP COLUMN " + part[1]);
        }
        // This customer row is written before the upgrade and must still load after it.
        db.execSQL("INSERT INTO CUSTOMER (NAME, PHONE, STATUS) VALUES (?, ?, ?)", new Object[]{"张三", "13800000000", "意向客户"});
        // Stamping version 57 and closing the file makes the next open see an older version and
        // run the upgrade steps.
        db.setVersion(57);
        db.close();

        // Opening the session here runs the upgrade. The row must keep its name, and SOURCE1,
        // added back by the upgrade, must read as null.
        List<Customer> customers = App.getDaoSession().getCustomerDao().loadAll();
        assertEquals("张三", customers.get(0).getName());
        assertNull(customers.get(0).getSource1());
        // The insert only succeeds if the upgrade created the SOURCE table again.
        App.getDaoSession().getSourceDao().insert(new Source(null, "展厅", "自然到店"));
        assertEquals(1, App.getDaoSession().getSourceDao().count());
    }

    /** A version 20 database (the tables and columns its steps use before creating them) goes through every step. */
    @Test
    public void version20IsUpgradedThroughEveryStep() {
        SQLiteDatabase db = App.getApp().openOrCreateDatabase("smart360_sa_admin_bqhs_cn", Context.MODE_PRIVATE, null);
        // Only the tables and columns that the early steps touch before creating anything are made
        // here; everything else has to come from the steps themselves.
        db.execSQL("CREATE TABLE 'USER' ('ID' TEXT PRIMARY KEY NOT NULL ,'NAME' TEXT,'PHONE' TEXT,'IMAGE' TEXT,"
                + "'COMPANY_ID' TEXT,'COMPANY_NAME' TEXT,'MONITOR_LEVEL' TEXT,'ROLES' TEXT);");
        db.execSQL("CREATE TABLE 'CUSTOMER' ('_id' INTEGER PRIMARY KEY ,'REMOTE_ID' TEXT,'USER_ID' TEXT,'IS_SYNC' INTEGER);");
        db.execSQL("CREATE TABLE 'HISTORY' ('_id' INTEGER PRIMARY KEY ,'IS_SYNC' INTEGER);");
        db.execSQL("CREATE TABLE 'RETOUCH_TASK' ('ID' TEXT PRIMARY KEY NOT NULL ,'CUSTOMER_ID' INTEGER);");
        // This user row has to survive every step.
        db.execSQL("INSERT INTO USER (ID, NAME) VALUES (?, ?)", new Object[]{"u1", NAME});
        db.setVersion(20);
        db.close();

        DaoSession session = App.getDaoSession();
        // loadAll() selects every column a DAO knows, so it fails on any table or column the steps
        // left out.
        for (AbstractDao<?, ?> dao : session.getAllDaos()) dao.loadAll();
        assertEquals(NAME, session.getUserDao().load("u1").getName());
    }

    @Test
    public void customerListsByState() {
        signIn("me");
        // There are five own customers, one per status, and one customer owned by "other" that no
        // own-list may include. listWillingOwn takes two of the five own rows.
        for (String status : new String[]{"意向客户", "申请战败", "订车客户", "成交客户", "战败客户"}) save(status, "me");
        save("意向客户", "other");
        CustomerService customers = CustomerService.getInstance();
        assertEquals(2, customers.listWillingOwn().size());
        assertEquals("订车客户", customers.listBookingOwn().get(0).getStatus());
        assertEquals("成交客户", customers.listDealOwn().get(0).getStatus());
        assertEquals(1, customers.listLoseOwn().size());
    }

    /** Today's call-backs: open ones due by tonight, then those done today; another day lists what was handed over that day. */
    @Test
    public void callBackTasksByDay() {
        signIn("me");
        String today = DateUtil.format(new Date(), "yyyy-MM-dd");
        // 3600000 ms is one hour, so yesterday falls an hour before today's midnight, late on the
        // previous day.
        Date yesterday = new Date(DateUtil.getTodayZero().getTime() - 3600000);
        // Today's list keeps the open task due at today's midnight and the one done now. It drops
        // the one done yesterday and the one due at tomorrow's midnight. lastDay is only found
        // when its transfer day is asked for.
        task("open", today, "待回访", DateUtil.getTodayZero(), null);
        task("doneToday", today, "已回访", yesterday, new Date());
        task("doneBefore", today, "已回访", yesterday, yesterday);
        task("dueTomorrow", today, "待回访", DateUtil.getTomorrowZero(), null);
        task("lastDay", "2020-01-02", "已回访", yesterday, yesterday);

        List<RetouchTask> todays = RetouchTaskService.getInstance().listOwn(0, 20, today).getData();
        // The list puts open tasks before those done today, as the order of the two ids shows.
        assertEquals(2, todays.size());
        assertEquals("open", todays.get(0).getId());
        assertEquals("doneToday", todays.get(1).getId());
        assertEquals("lastDay", RetouchTaskService.getInstance().listOwn(0, 20, "2020-01-02").getData().get(0).getId());
    }

    /**
     * Only the id is filled in, and that id is what the own-lists match on.
     */
    private static void signIn(String id) {
        User me = new User();
        me.setId(id);
        App.setUser(me);
    }

    /**
     * Consultant and user id get the same value, so the row belongs to that person whichever of
     * the two a list matches on.
     */
    private static void save(String status, String consultant) {
        Customer customer = new Customer();
        customer.setStatus(status);
        customer.setConsultantId(consultant);
        customer.setUserId(consultant);
        CustomerService.getInstance().save(customer);
    }

    /**
     * The task is always owned by "me"; a null done date leaves statusOn empty, which is how an
     * open task looks.
     */
    private static void task(String id, String day, String status, Date schedule, Date done) {
        RetouchTask task = new RetouchTask();
        task.setId(id);
        task.setUserId("me");
        task.setTransferDateStr(day);
        task.setStatus(status);
        task.setScheduleDate(schedule);
        task.setStatusOn(done);
        RetouchTaskService.getInstance().save(task);
    }
}
