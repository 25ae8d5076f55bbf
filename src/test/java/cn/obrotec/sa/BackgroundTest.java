/*
 * Drives the app's background work end to end against the in-process backend. Receivers are called
 * directly with a fresh Intent. runStarted picks the services they start off Robolectric's
 * started-service queue and runs them. waitFor then polls the local database, the backend's
 * records or the notification shadow until the expected result shows. Every test except the first
 * boot check logs in first, so a user, token and database exist. Each then seeds records on the
 * phone, the server or both, and checks sync, duplicate removal, notification or log upload.
 */
package cn.obrotec.sa;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.obrotec.sa.app.service.base.DictAppService;
import cn.obrotec.sa.app.service.lead.AppInfoPreLoadService;
import cn.obrotec.sa.app.service.lead.CustomerAppService;
import cn.obrotec.sa.app.service.lead.CustomerAppNotifyService;
import cn.obrotec.sa.app.service.lead.DelDuplicateCustomerService;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.receiver.AlarmLogUploadReceiver;
import cn.obrotec.sa.receiver.BootCompletedBroadcastReceiver;
import cn.obrotec.sa.receiver.ConnectivityChangeBroadcastReceiver;
import cn.obrotec.sa.receiver.DailyNoticeBroadcastReceiver;
import cn.obrotec.sa.receiver.DailyTaskSyncBroadcastReceiver;
import cn.obrotec.sa.service.base.AgeGroupService;
import cn.obrotec.sa.service.base.LogUploadIntentService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.crash.CrashHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Background sync and log upload. */
public class BackgroundTest extends AppTestBase {

    /**
     * The pattern of the backend's date fields. Its first ten characters, yyyy-MM-dd, also name
     * today's crash log.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /** The receivers the scheduled alarms go to. */
    private static List<String> alarms() {
        List<String> to = new ArrayList<>();
        AlarmManager am = (AlarmManager) App.getApp().getSystemService(Context.ALARM_SERVICE);
        // Each alarm's PendingIntent keeps the intent it was made from, and that intent's
        // component is the receiver class.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(am).getScheduledAlarms()) {
            to.add(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        return to;
    }

    /** Runs the service the app started last, as Android would. */
    static Intent runStarted(Class<? extends Service> kind) {
        Intent intent = shadowOf(App.getApp()).getNextStartedService();
        // Started services are taken off the queue one at a time, so any started before kind is
        // dropped here and can't be run later.
        while (intent != null && !intent.getComponent().getClassName().equals(kind.getName())) {
            intent = shadowOf(App.getApp()).getNextStartedService();
        }
        assertTrue(kind.getSimpleName() + " was not started", intent != null);
        // Runs onCreate and then onStartCommand, with flags 0 and start id 1, on the test thread.
        Robolectric.buildService(kind, intent).create().startCommand(0, 1);
        // The intent is returned so that a test can check its extras.
        return intent;
    }

    private JsonObject customer(String name) {
        // Every customer made here belongs to the seeded user, both by consultant name and by
        // consultant_id.
        JsonObject c = new JsonObject();
        c.addProperty("name", name);
        c.addProperty("phone", "13900000001");
        c.addProperty("status", "有效客户");
        c.addProperty("willingLevel", "A");
        c.addProperty("saleEventId", "e1");
        c.addProperty("consultant_id", user.get("_id").getAsString());
        c.addProperty("consultant", NAME);
        c.addProperty("createdOn", SDF.format(new Date()));
        return backend.save("customers", c);
    }

    @Test
    public void loggingInSetsTheDailyAlarmsAndPreloadsCustomers() {
        // Older customers fill the preload's thousand, so 李四, new since the customer list showed, comes as a change.
        for (int i = 0; i < 1000; i++) {
            // Each call stores one customer. The returned record then loses createdOn and gets its
            // own saleEventId, from se0 to se999.
            JsonObject old = customer("客户" + i);
            old.remove("createdOn");
            old.addProperty("saleEventId", "se" + i);
        }
        // Logging in schedules the alarms and starts the preload service that runStarted picks up
        // below.
        mainScreen();
        assertTrue(alarms().containsAll(List.of(DailyTaskSyncBroadcastReceiver.class.getName(),
                DailyNoticeBroadcastReceiver.class.getName())));
        // The willing list's last answer came this second (the server's time has whole seconds).
        PreferencesUtil.putLong("sp_customer_list_query_time_willing_key", System.currentTimeMillis() / 1000 * 1000);
        customer("李四");
        runStarted(AppInfoPreLoadService.class);
        // loadAll reads the phone's own database, so this waits until the sync has written the new
        // customer there.
        waitFor(() -> CustomerService.getInstance().loadAll().stream().anyMatch(c -> "李四".equals(c.getName())));
    }

    @Test
    public void dailyNoticeTellsTheTasksOfToday() {
        mainScreen();
        JsonObject task = new JsonObject();
        // The task ties a fresh server customer to the seeded user and is scheduled for now, so it
        // falls on today.
        task.addProperty("customerId", customer("王五").get("_id").getAsString());
        task.addProperty("userId", user.get("_id").getAsString());
        task.addProperty("scheduleDate", SDF.format(new Date()));
        task.addProperty("status", "待回访");
        backend.save("retouchTasks", task);
        // The receiver is called directly instead of waiting for its alarm.
        new DailyNoticeBroadcastReceiver().onReceive(App.getApp(), new Intent());
        runStarted(CustomerAppNotifyService.class);
        NotificationManager nm = (NotificationManager) App.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is expected, from the single task due today.
        waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
    }

    @Test
    public void dailySyncUpdatesAKeptCustomerInPlace() {
        mainScreen();
        Customer kept = new Customer();
        // The local row points at the server customer but holds a shorter name and another status.
        kept.setRemoteId(customer("王五").get("_id").getAsString());
        kept.setSaleEventId("e1");
        kept.setName("王");
        kept.setStatus("意向客户");
        kept.setConsultantId(user.get("_id").getAsString());
        kept.setUserId(user.get("_id").getAsString());
        CustomerService.getInstance().save(kept);
        new DailyNoticeBroadcastReceiver().onReceive(App.getApp(), new Intent());
        runStarted(CustomerAppNotifyService.class);
        waitFor(() -> CustomerService.getInstance().loadAll().stream().anyMatch(c -> "王五".equals(c.getName())));
        // One row with the same local id shows that the sync updated the kept row rather than
        // adding a second one.
        assertEquals(1, CustomerService.getInstance().loadAll().size());
        assertEquals(kept.getId(), CustomerService.getInstance().loadAll().get(0).getId());
    }

    @Test
    public void aLeadTheServerRefusesDoesNotHoldUpTheNext() {
        mainScreen();
        JsonObject taken = new JsonObject();
        taken.addProperty("phone", "13900000008");
        taken.addProperty("userId", user.get("_id").getAsString());
        taken.addProperty("status", "有效");
        // The server already holds a lead with the first phone for this user, so the first local
        // lead collides with it.
        backend.save("saleLeads", taken);
        for (String phone : new String[]{"13900000008", "13900000009"}) {
            SaleLead lead = new SaleLead();
            lead.setName("钱七");
            lead.setPhone(phone);
            lead.setUserId(user.get("_id").getAsString());
            // isSync false marks both local leads as waiting for upload.
            lead.setIsSync(false);
            SaleLeadService.getInstance().save(lead);
        }
        new DailyTaskSyncBroadcastReceiver().onReceive(App.getApp(), new Intent());
        runStarted(CustomerAppService.class);
        // Passing means the lead after the colliding one still reached the server.
        waitFor(() -> backend.find("saleLeads", "phone", "13900000009") != null);
    }

    @Test
    public void bootSyncsTheDictionariesOnlyForAUser() {
        Intent boot = new Intent("android.intent.action.BOOT_COMPLETED");
        // No one is logged in yet at this first boot.
        new BootCompletedBroadcastReceiver().onReceive(App.getApp(), boot);
        assertTrue(alarms().contains(DailyNoticeBroadcastReceiver.class.getName()));
        // Draining the started services also empties the queue, so runStarted later sees only what
        // the second boot starts.
        for (Intent i; (i = shadowOf(App.getApp()).getNextStartedService()) != null; ) {
            assertTrue(!i.getComponent().getClassName().equals(DictAppService.class.getName()));
        }
        mainScreen();
        JsonObject age = new JsonObject();
        // A config of type "1", which AgeGroupService is expected to list by name after the sync.
        age.addProperty("type", "1");
        age.addProperty("name", "30-40岁");
        backend.save("configs", age);
        new BootCompletedBroadcastReceiver().onReceive(App.getApp(), boot);
        runStarted(DictAppService.class);
        waitFor(() -> AgeGroupService.getInstance().loadAll().stream().anyMatch(a -> "30-40岁".equals(a.getName())));
    }

    /** The network of the type comes up, and the receiver starts its services (the duplicate clean-up among them). */
    private static void connect(int type) {
        ConnectivityManager cm = (ConnectivityManager) App.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network of the given type, with subtype 0 and marked as available.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
        new ConnectivityChangeBroadcastReceiver().onReceive(App.getApp(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // the services are started on the receiver's own thread, which ends after the last of them
        waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> t.getName().equals("handlerThreadConnectivityChangeBroadcastReceiver")));
    }

    @Test
    public void wifiComingUpSyncsAndDropsDuplicateCustomers() {
        mainScreen();
        // Two local rows with the same name and phone and no remoteId.
        for (int i = 0; i < 2; i++) {
            Customer c = new Customer();
            c.setName("赵六");
            c.setPhone("13900000002");
            c.setStatus("意向客户");
            c.setConsultantId(user.get("_id").getAsString());
            c.setUserId(user.get("_id").getAsString());
            CustomerService.getInstance().save(c);
        }
        connect(ConnectivityManager.TYPE_WIFI);
        // getAllStartedServices lists the services without consuming them, so runStarted below
        // still finds the duplicate clean-up.
        assertTrue(shadowOf(App.getApp()).getAllStartedServices().stream().anyMatch(i -> "action_to_wifi_sync".equals(i.getAction())));
        runStarted(DelDuplicateCustomerService.class);
        // Only one of the two duplicates remains.
        assertEquals(1, CustomerService.getInstance().loadAll().size());
    }

    @Test
    public void duplicateDealRowsKeepTheCompleteOne() {
        mainScreen();
        for (int i = 0; i < 2; i++) {
            Customer c = new Customer();
            c.setName("钱七");
            c.setPhone("13900000005");
            c.setStatus("成交客户");
            c.setSaleEventId("e5");
            c.setConsultantId(user.get("_id").getAsString());
            c.setUserId(user.get("_id").getAsString());
            // the first row lacks the model and buy date, the second has them
            if (i == 1) {
                c.setLatestContactOn(new Date());
                c.setModelStat("速腾");
                c.setBuyOn(new Date());
            }
            CustomerService.getInstance().save(c);
        }
        // mobile data coming up (wifiComingUpSyncsAndDropsDuplicateCustomers takes the wifi one)
        connect(ConnectivityManager.TYPE_MOBILE);
        runStarted(DelDuplicateCustomerService.class);
        List<Customer> left = CustomerService.getInstance().loadAll();
        assertEquals(1, left.size());
        // The row kept is the one that has the model and the buy date.
        assertEquals("速腾", left.get(0).getModelStat());
    }

    @Test
    public void dailySyncUploadsEveryCustomerMadeOffline() {
        mainScreen();
        settle(); // the main screen's own loads end first
        // Three customers made on the phone without a remoteId, each with its own phone.
        for (String phone : List.of("13900000003", "13900000004", "13900000006")) {
            Customer c = new Customer();
            c.setName("孙八");
            c.setPhone(phone);
            c.setStatus("有效客户");
            c.setConsultantId(user.get("_id").getAsString());
            c.setUserId(user.get("_id").getAsString());
            CustomerService.getInstance().save(c);
        }
        new DailyNoticeBroadcastReceiver().onReceive(App.getApp(), new Intent());
        runStarted(CustomerAppNotifyService.class);
        // A remoteId on every local row means that each one was uploaded.
        waitFor(() -> CustomerService.getInstance().loadAll().stream().allMatch(c -> c.getRemoteId() != null));
        // Exactly three server records, so no customer was uploaded twice.
        assertEquals(3, backend.records("customers").size());
    }

    @Test
    public void withTheLogSwitchOnOldLogsUpload() throws Exception {
        mainScreen();
        // Turning the switch on schedules the log-upload alarm.
        App.setMobileLogSwicth(true);
        assertTrue(alarms().contains(AlarmLogUploadReceiver.class.getName()));
        // An old crash log with some content.
        try (FileWriter w = new FileWriter(CrashHandler.getCrashTxtGlobalpath() + "crash_2020-01-01.txt")) {
            w.write("java.lang.IllegalStateException");
        }
        // Today's log, left empty, which the upload list must leave out.
        new FileWriter(CrashHandler.getCrashTxtGlobalpath() + "crash_" + SDF.format(new Date()).substring(0, 10) + ".txt").close();
        new AlarmLogUploadReceiver().onReceive(App.getApp(), new Intent());
        Intent upload = runStarted(LogUploadIntentService.class);
        // Only the old file's name goes into the intent's uploadFileNames extra.
        assertEquals(List.of("crash_2020-01-01.txt"), upload.getStringArrayListExtra("uploadFileNames"));
        // The upload adds one error-log record and one stored file on the server.
        waitFor(() -> backend.records("errorLogs").size() == 1);
        assertEquals(1, backend.records("files").size());
        App.setMobileLogSwicth(false);
        // Turning the switch off cancels the alarm again.
        assertTrue(!alarms().contains(AlarmLogUploadReceiver.class.getName()));
    }
}
