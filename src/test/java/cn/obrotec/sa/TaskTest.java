/*
 * Drives MainScreen's task tab and PhoneCallModeScreen against backend customers and retouchTasks.
 * customer() and task() create records, and done() marks one finished at 10:00. signIn() empties
 * Robolectric's queues of started activities and services so each test sees only what it triggers.
 * Week strips are swiped with three touch events sent to MainScreen. Lists are checked with rows()
 * and shows(), which look for a TextView with exactly the given text. The call tests build
 * PhoneCallService, PhoneFirstAppService or SaleLeadTelHistoryIntentService themselves from the
 * intents the screens queued.
 */
package cn.obrotec.sa;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;

import cn.obrotec.sa.app.service.contact.PhoneFirstAppService;
import cn.obrotec.sa.app.service.voip.VoipAppService;
import cn.obrotec.sa.dao.CallPhoneLog;
import cn.obrotec.sa.receiver.PhoneBroadcastReceiver;
import cn.obrotec.sa.service.base.PhoneCallService;
import cn.obrotec.sa.service.base.SaleLeadTelHistoryIntentService;
import cn.obrotec.sa.ui.CallBackWaitScreen;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.PhoneCallModeScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The day's call-back tasks, one asked to be cancelled; the future and finished weeks swiped; a customer called
 * directly or by call-back.
 */
public class TaskTest extends AppTestBase {
    private static final String PHONE = "13800000001";
    /**
     * Uses the same pattern as the scheduleDate and statusOn strings the tests store.
     */
    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Test
    public void todaysTasksAreListedAndOneIsAskedToBeCancelled() {
        JsonObject customer = customer();
        JsonObject today = task(customer, new Date());
        // Tomorrow's task belongs to another customer with the same phone. The list holds only
        // today's tasks, so exactly one row shows PHONE.
        task(customer(), new Date(System.currentTimeMillis() + 86400000L));
        ListView list = taskList();
        assertEquals(1, rows(list, PHONE));
        cancel(list, "客户出差");
        // A cancel request moves the task to "审核中" and stores the reason given in the dialog.
        waitFor(() -> "审核中".equals(today.get("status").getAsString()));
        assertEquals("客户出差", today.get("cancelReason").getAsString());
    }

    @Test
    public void cancelNeedsAReasonAndTheServersRefusalIsShown() {
        JsonObject task = task(customer(), new Date());
        ListView list = taskList();
        cancel(list, "");
        // An empty reason is refused with a toast right away.
        assertEquals("请填写申请原因！", ShadowToast.getTextOfLatestToast());
        // Only the backend record changes, so the list still shows the row and the second cancel
        // reaches the server, which refuses it.
        task.addProperty("status", "已回访");
        cancel(list, "客户出差");
        waitFor(() -> "任务已结束，不能申请取消".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void dayPickedOnTheCalendarCountsItsOwnTasks() {
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        task(customer(), tomorrow.getTime());
        signIn();
        MainScreen main = (MainScreen) start(MainScreen.class, new Intent());
        click(main, R.id.radio_button_main_screen_task);
        // idleFor also runs tasks posted with delays of up to one second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView count = main.findViewById(R.id.text_view_retouch_task_list_fragment_count_);
        // Today has no tasks, so every figure in today's label is 0.
        waitFor(() -> "共0个，已完成0个，当前完成率0%".equals(count.getText().toString()));
        // The tile with tomorrow's day-of-month is clicked. Picking a day reloads the list for
        // that day.
        tile(main.findViewById(R.id.calendarView), String.valueOf(tomorrow.get(Calendar.DAY_OF_MONTH))).performClick();
        ListView list = main.findViewById(R.id.list_view_retouch_task_list_fragment);
        waitFor(() -> rows(list, PHONE) == 1);
        // For a picked day the label shows only the total.
        assertEquals("共1个", count.getText().toString());
    }

    @Test
    public void weekOfFutureAndFinishedTasksIsSwiped() {
        signIn();
        MainScreen main = (MainScreen) start(MainScreen.class, new Intent());
        click(main, R.id.radio_button_main_screen_task);
        settle();
        SimpleDateFormat label = new SimpleDateFormat("yyyy年M月d日");
        Calendar nextWeek = Calendar.getInstance(), lastWeek = Calendar.getInstance();
        // Today plus 8 days is tomorrow plus a week. For example, Wednesday the 10th gives
        // Thursday the 18th.
        nextWeek.add(Calendar.DAY_OF_MONTH, 8);
        // DAY_OF_WEEK is 1 on Sunday, so subtracting (dow - 1) reaches this week's Sunday and 7
        // more reaches the one before. Wednesday the 17th (dow 4) moves back 10 days to Sunday the
        // 7th.
        lastWeek.add(Calendar.DAY_OF_MONTH, -7 - (lastWeek.get(Calendar.DAY_OF_WEEK) - 1));
        // A swipe left on 未来 (which starts on tomorrow) shows the same day a week on; one right on 已完成 the
        // Sunday a week back, and the 未来 week, no longer shown, stays.
        String[] expected = {label.format(nextWeek.getTime()), label.format(lastWeek.getTime())};
        int[] tabs = {R.id.radio_button_task_fragment_future, R.id.radio_button_task_fragment_finish};
        // These are the Sunday labels of the two week strips; the grandparent of each is the page
        // holding tv_date.
        int[] weeks = {R.id.text_view_future_task_list_fragment_sun, R.id.text_view_finish_task_list_fragment_sun};
        for (int i = 0; i < 2; i++) {
            click(main, tabs[i]);
            settle();
            long down = SystemClock.uptimeMillis();
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            for (int step = 0; step < 3; step++) {
                // The factor (i*2-1) is -1 for the future tab, giving x = 300, 200, 100 (a left
                // swipe), and +1 for the finished tab, giving 300, 400, 500 (a right swipe).
                // Events are 50 ms apart at y = 400.
                main.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 50, actions[step], 300 + (i * 2 - 1) * step * 100, 400, 0));
            }
        }
        for (int i = 0; i < 2; i++) {
            View page = (View) main.findViewById(weeks[i]).getParent().getParent();
            assertEquals(expected[i], ((TextView) page.findViewById(R.id.tv_date)).getText().toString());
        }
    }

    @Test
    public void finishedWeekShowsAndLoadsTheSameDay() {
        signIn();
        // getValue runs from Monday 1 to Sunday 7, and % 7 turns Sunday into 0. So sunday is today
        // when today is a Sunday, otherwise the latest Sunday before.
        LocalDate today = LocalDate.now(), sunday = today.minusDays(today.getDayOfWeek().getValue() % 7);
        // Back into the month before one that begins on a Sunday (one comes at least every 14 months).
        int weeks = 1;
        while (sunday.minusWeeks(weeks - 1).getDayOfMonth() != 1) weeks++;
        // Keeps at least two weeks, because the test always swipes back to sunday.minusWeeks(2).
        weeks = Math.max(weeks, 2);
        for (int k = 1; k <= weeks; k++) done(sunday.minusWeeks(k));
        // Adds today for the first load, the same weekday a week back for the forward swipe, and
        // last week's Wednesday (Sunday plus 3) for the tapped tile.
        done(today);
        done(today.minusDays(7));
        done(sunday.minusWeeks(1).plusDays(3));
        MainScreen main = (MainScreen) start(MainScreen.class, new Intent());
        click(main, R.id.radio_button_main_screen_task);
        settle();
        click(main, R.id.radio_button_task_fragment_finish);
        settle();
        View page = (View) main.findViewById(R.id.flipper1).getParent();
        ListView list = page.findViewById(R.id.list_view_finish_task_list_fragment);
        // LocalDate prints as yyyy-MM-dd, so a matching row shows exactly that date followed by "
        // 10:00".
        waitFor(() -> rows(list, today + " 10:00") > 0);
        // Each swipe back shows and loads the Sunday a week back, also after another day was tapped; one forward
        // shows and loads today's weekday; no week is skipped.
        swipe(main, page, false, sunday.minusWeeks(1));
        // Item 3 of the shown week grid is the Sunday plus 3 that done() filled. Tapping it must
        // load that day.
        shadowOf((GridView) ((ViewFlipper) page.findViewById(R.id.flipper1)).getChildAt(0)).performItemClick(3);
        waitFor(() -> rows(list, sunday.minusWeeks(1).plusDays(3) + " 10:00") > 0);
        // Even after a tile was tapped, swiping back still lands on the Sunday two weeks back.
        swipe(main, page, false, sunday.minusWeeks(2));
        // Swiping forward from two weeks back shows the previous week on today's weekday, which is
        // today minus 7.
        swipe(main, page, true, today.minusDays(7));
        // Swipes back again down to the Sunday before the month boundary. Every Sunday passed has
        // a finished task, so no skipped week goes unnoticed.
        for (int k = 2; k <= weeks; k++) swipe(main, page, false, sunday.minusWeeks(k));
    }

    @Test
    public void directCallIsLogged() {
        signIn();
        click(callMode(PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER, null), R.id.image_Button_phone_call_mode_screen_telephone);
        // The telephone button queued the start of PhoneCallService. The service is built from
        // that intent and started with start id 1.
        ServiceController<PhoneCallService> call = Robolectric.buildService(PhoneCallService.class,
                shadowOf(App.getApp()).getNextStartedService()).create().startCommand(0, 1);
        PhoneBroadcastReceiver receiver = new PhoneBroadcastReceiver();
        // The outgoing-call broadcast carries PHONE, and then the service is started again with
        // start id 2.
        receiver.onReceive(App.getApp(), new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, PHONE));
        call.startCommand(0, 2);
        // the call ends: the line is idle while the service runs
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(App.getApp(), PhoneCallService.class);
        // Lists PhoneCallService as running in the shadow ActivityManager before the state-change
        // broadcast arrives.
        shadowOf((ActivityManager) App.getApp().getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        receiver.onReceive(App.getApp(), new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // The state change must stop PhoneCallService.
        assertEquals(PhoneCallService.class.getName(), shadowOf(App.getApp()).getNextStoppedService().getComponent().getClassName());
        // After the service is destroyed, the call log holds one outgoing call to PHONE.
        call.destroy();
        CallPhoneLog log = App.getDaoSession().getCallPhoneLogDao().loadAll().get(0);
        assertEquals(PHONE, log.getPhonenumber());
        assertEquals("去电", log.getCalltype());
    }

    @Test
    public void callBackWaitsUntilTheCallEnds() {
        signIn();
        JsonObject customer = customer();
        Activity mode = callMode(PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_RETOUCH, customer.get("_id").getAsString());
        click(mode, R.id.image_Button_phone_call_mode_screen_smart360);
        // The wait screen opens only after a history has been created on the server, hence the
        // wait.
        waitFor(() -> shadowOf(mode).peekNextStartedActivity() != null);
        CallBackWaitScreen wait = (CallBackWaitScreen) next(mode);
        JsonObject history = backend.find("histories", "customerId", customer.get("_id").getAsString());
        Intent voip = shadowOf(App.getApp()).getNextStartedService();
        assertEquals(VoipAppService.class.getName(), voip.getComponent().getClassName());
        // The VoIP service is started with that history's _id.
        assertEquals(history.get("_id").getAsString(), voip.getStringExtra("key_remote_history_id"));
        // the server rings the phone; hanging up closes the wait screen
        Robolectric.buildService(PhoneFirstAppService.class).create();
        TelephonyManager phone = (TelephonyManager) App.getApp().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Idling lets the wait screen act on the ended call and finish.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(wait.isFinishing());
    }

    @Test
    public void callBackIsRefusedWithoutSimCloudIdOrKnownCustomer() {
        signIn();
        click(callMode(PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER, null), R.id.image_Button_phone_call_mode_screen_smart360);
        // With no customer id, the call-back is refused with a toast at once, with no wait.
        assertEquals("下拉刷新获取云端数据才可以拨打专线电话哦~", ShadowToast.getTextOfLatestToast());
        click(callMode(PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER, "nobody"), R.id.image_Button_phone_call_mode_screen_smart360);
        // The server answers that the id "nobody" is unknown.
        waitFor(() -> "客户不存在".equals(ShadowToast.getTextOfLatestToast()));
        shadowOf((TelephonyManager) App.getApp().getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        click(callMode(PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_CUSTOMER, "nobody"), R.id.image_Button_phone_call_mode_screen_smart360);
        // With no SIM, the call is refused immediately, and no service was started by any of the
        // three attempts.
        assertEquals("请确认sim卡是否插入或者sim卡暂时不可用！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(App.getApp()).getNextStartedService());
    }

    @Test
    public void leadCallBackEarnsTheCompanysReward() {
        signIn();
        // The reward of 2 is set on the user's company record on the backend.
        user.getAsJsonObject("company").addProperty("leadIpReward", 2);
        JsonObject lead = new JsonObject();
        lead.addProperty("userId", user.get("_id").getAsString());
        backend.save("saleLeads", lead);
        Activity mode = start(PhoneCallModeScreen.class, new Intent()
                .putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM, PhoneCallModeScreen.VALUE_REASON_PHONE_CALL_FROM_SALELEAD)
                .putExtra("key_customer_phone", PHONE).putExtra("key_sale_lead_id", lead.get("_id").getAsString()));
        click(mode, R.id.image_Button_phone_call_mode_screen_smart360);
        waitFor(() -> shadowOf(App.getApp()).peekNextStartedService() != null);
        Intent reward = shadowOf(App.getApp()).getNextStartedService();
        assertEquals(SaleLeadTelHistoryIntentService.class.getName(), reward.getComponent().getClassName());
        // The queued reward intent is run in SaleLeadTelHistoryIntentService. Its toast shows the
        // company's reward, and one luckMoney record is stored.
        Robolectric.buildService(SaleLeadTelHistoryIntentService.class, reward).create().startCommand(0, 1);
        waitFor(() -> "线索专线外呼奖励2元".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, backend.records("luckMoney").size());
    }

    /** logIn(), then forgets the screens and services that logging in started, so the test sees only its own. */
    private void signIn() {
        // Each get call consumes one queued intent, so these loops empty the activity,
        // started-service and stopped-service queues.
        logIn();
        while (shadowOf(App.getApp()).getNextStartedActivity() != null) ;
        while (shadowOf(App.getApp()).getNextStartedService() != null) ;
        while (shadowOf(App.getApp()).getNextStoppedService() != null) ;
    }

    private JsonObject customer() {
        JsonObject customer = new JsonObject();
        customer.addProperty("name", "张三");
        customer.addProperty("phone", PHONE);
        customer.addProperty("status", "有效客户");
        // Each customer's saleEventId is numbered by how many customers already exist: the first
        // gets "event-0", the second "event-1".
        customer.addProperty("saleEventId", "event-" + backend.records("customers").size());
        customer.addProperty("consultant_id", user.get("_id").getAsString());
        backend.save("customers", customer);
        // Copies _id under "id" as well.
        customer.add("id", customer.get("_id"));
        return customer;
    }

    private JsonObject task(JsonObject customer, Date on) {
        JsonObject task = new JsonObject();
        task.addProperty("customerId", customer.get("_id").getAsString());
        task.addProperty("scheduleDate", SDF.format(on));
        task.addProperty("status", "待回访");
        task.addProperty("reason", "新建客户");
        // A task is due at the formatted time on, for the given customer's _id, and starts as
        // "待回访".
        return backend.save("retouchTasks", task);
    }

    /** A call-back task done at 10:00 on day. */
    private void done(LocalDate day) {
        // 10:00 is taken in the system time zone and formatted back by SDF, so statusOn equals
        // scheduleDate. Both fields are set on the saved object afterwards.
        JsonObject task = task(customer(), Date.from(day.atTime(10, 0).atZone(ZoneId.systemDefault()).toInstant()));
        task.addProperty("status", "已回访");
        task.addProperty("statusOn", task.get("scheduleDate").getAsString());
    }

    /** Swipes the finished tasks' week strip; it must show day, and its list that day's tasks. */
    private static void swipe(MainScreen main, View page, boolean forward, LocalDate day) {
        long down = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int step = 0; step < 3; step++) {
            // Forward moves x from 300 through 200 to 100 (a left swipe); back moves it from 300
            // through 400 to 500.
            main.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 50, actions[step], 300 + (forward ? -100 : 100) * step, 400, 0));
        }
        // The page's date label must read day in yyyy年M月d日 form.
        assertEquals(day.format(DateTimeFormatter.ofPattern("yyyy年M月d日")), ((TextView) page.findViewById(R.id.tv_date)).getText().toString());
        ListView list = page.findViewById(R.id.list_view_finish_task_list_fragment);
        // The list must then load a row that shows day's 10:00 task.
        waitFor(() -> rows(list, day + " 10:00") > 0);
    }

    /** Logs in and opens MainScreen's task tab, whose call-back list loads the day's tasks. */
    private ListView taskList() {
        signIn();
        MainScreen main = (MainScreen) start(MainScreen.class, new Intent());
        click(main.getWindow().getDecorView(), R.id.radio_button_main_screen_task);
        // idleFor runs tasks posted with delays of up to a second before the test waits for a row
        // showing PHONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ListView list = main.findViewById(R.id.list_view_retouch_task_list_fragment);
        waitFor(() -> rows(list, PHONE) > 0);
        return list;
    }

    private static void cancel(ListView list, String reason) {
        // Builds each row view in turn and acts on the first one that shows PHONE. If no row
        // matches, nothing happens.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, PHONE)) {
                click(row, R.id.button_retouch_task_list_item_cancel);
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                ((EditText) dialog.findViewById(R.id.edit_text_common_input_dialog_content)).setText(reason);
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
    }

    private Activity callMode(String from, String customerId) {
        return start(PhoneCallModeScreen.class, new Intent().putExtra(PhoneCallModeScreen.KEY_PHONE_CALL_FROM, from)
                .putExtra("key_customer_phone", PHONE).putExtra("key_customer_remote_id", customerId));
    }

    private static void click(Activity screen, int id) {
        click(screen.getWindow().getDecorView(), id);
    }

    private static int rows(ListView list, String text) {
        int n = 0;
        // Counts rows that show text; with no adapter, the result is 0.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (shows(list.getAdapter().getView(i, null, list), text)) n++;
        }
        return n;
    }

    /** The day's tile on the week calendar (the weeks either side are laid out too). */
    private static View tile(View view, String day) {
        // Only a CheckedTextView whose text equals day exactly counts. The search is depth first
        // and returns the first match, or null when there is none.
        if (view instanceof CheckedTextView && day.equals(((TextView) view).getText().toString())) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = tile(((ViewGroup) view).getChildAt(i), day);
            if (found != null) return found;
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        // A TextView matches only on its whole text, not on a part of it. Otherwise its children
        // are searched.
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
