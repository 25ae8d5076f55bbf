/*
 * Robolectric tests of the dashboard tab and the screens its figures, notices and charts open.
 * Each test first seeds backend records owned by the logged-in user with record or notice, then
 * opens the main screen and waits for the figures or rows to appear. rows and texts flatten every
 * view an adapter builds into one string, which tests search with contains. notice, text, rows and
 * texts are static and package-visible; notice takes the test as a parameter because it reads the
 * test's user and backend.
 */
package cn.obrotec.sa;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bqhs.sa.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.obrotec.sa.ui.DashboardCustomerHistoryScreen;
import cn.obrotec.sa.ui.DashboardCustomerUserMessagesScreen;
import cn.obrotec.sa.ui.DashboardDayHistoryScreen;
import cn.obrotec.sa.ui.DashboardMonthNewCustomerScreen;
import cn.obrotec.sa.ui.DashboardNewCustomerScreen;
import cn.obrotec.sa.ui.DashboardRetouchTaskScreen;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.SaleLeadPoolScreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The dashboard tab, the lists behind its figures and the month charts. */
public class DashboardTest extends AppTestBase {

    /** The day's figures, notices and test drives; a task notice opens the phone tasks, listing its customer and the task's date. */
    @Test
    public void dashboardShowsFiguresNoticesAndTestDrives() {
        // A customer owned through consultant_id, created now, so it counts toward this month's
        // figures.
        JsonObject customer = record("customers", "consultant_id", "status", "意向客户", "name", "张三", "phone", "13800000001");
        // Today's date in the form the task list shows, used both for scheduleDate and for the
        // final check.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        record("retouchTasks", "userId", "customerId", customer.get("_id").getAsString(), "scheduleDate", today, "status", "待回访");
        // The one lead behind the day lead count of "1" awaited below.
        record("saleLeads", "userId", "status", "跟进", "name", "李四", "phone", "13800000002");
        // An unread task notice naming the customer, so tapping it lists that customer.
        notice(this, "收到任务", "收到任务 张三", "customerIds", customer.get("_id").getAsString());
        // signedOn is added to the object that record returned, after the save.
        record("tryCarPacts", "userId", "name", "王五", "modelStat", "A4", "phone", "13800000003")
                .addProperty("signedOn", System.currentTimeMillis());
        Activity main = mainScreen();
        waitFor(() -> text(main, R.id.text_view_dashboard_fragment_day_lead_count).equals("1"));
        assertEquals("1", text(main, R.id.text_view_dashboard_fragment_month_customer_count));
        // With no deal recorded, the deal rate shows "0%".
        assertEquals("0%", text(main, R.id.text_view_dashboard_fragment_month_deal_rate));
        ListView notices = main.findViewById(R.id.list_view_dashboard_fragment_notice);
        waitFor(() -> rows(notices).contains("收到任务 张三"));
        android.widget.AbsListView drives = main.findViewById(R.id.grid_view_dashboard_fragment_test_drive);
        waitFor(() -> rows(drives).contains("王五"));
        // The single notice is unread, giving "(1条未读)".
        waitFor(() -> text(main, R.id.text_view_dashboard_fragment_notice_more_num).equals("(1条未读)"));
        // Builds the first row after the headers through the adapter and clicks the item layout
        // inside it.
        click(notices.getAdapter().getView(notices.getHeaderViewsCount(), null, notices), R.id.linear_layout_dashboard_fragment_notice_list_item);
        Activity tasks = next(main);
        assertEquals(DashboardRetouchTaskScreen.class, tasks.getClass());
        assertEquals("电话任务", text(tasks, R.id.title_text));
        ListView rows = tasks.findViewById(R.id.list_view_dashboard_new_customer_Screen);
        // texts ends every TextView's text with '|', so "张三|" matches the name as a whole field.
        // The row must also show today's date.
        waitFor(() -> rows(rows).contains("张三|") && rows(rows).contains(today));
    }

    @Test
    public void dayHistoryFigureOpensTodaysContacts() {
        JsonObject customer = record("customers", "consultant_id", "status", "意向客户", "name", "张三", "phone", "13800000001");
        // A contact made today for the customer, behind the day history count of "1".
        record("histories", "userId", "customerId", customer.get("_id").getAsString(), "reason", "电话回访");
        Activity main = mainScreen();
        waitFor(() -> text(main, R.id.text_view_dashboard_fragment_day_history_count).equals("1"));
        // The count's container is what takes the tap, not the number's text view.
        click(main.getWindow().getDecorView(), R.id.linear_layout_dashboard_fragment_day_history_count);
        Activity list = next(main);
        assertEquals(DashboardDayHistoryScreen.class, list.getClass());
        ListView rows = list.findViewById(R.id.list_view_dashboard_new_customer_history_Screen);
        waitFor(() -> rows(rows).contains("张三"));
    }

    @Test
    public void monthFigureOpensNewCustomerChart() {
        // Two new customers this month, one 意向客户 and one 订车客户.
        record("customers", "consultant_id", "status", "意向客户", "name", "张三", "phone", "13800000001");
        record("customers", "consultant_id", "status", "订车客户", "name", "赵六", "phone", "13800000004");
        Activity main = mainScreen();
        click(main.getWindow().getDecorView(), R.id.linear_layout_dashboard_fragment_month_new_customer_count);
        Activity chart = next(main);
        assertEquals(DashboardMonthNewCustomerScreen.class, chart.getClass());
        // The summary counts both as new willing customers.
        waitFor(() -> text(chart, R.id.text_view_dashboard_month_newscustomer_barchart_summary).startsWith("您本月新增意向客户2个"));
        assertEquals("1", text(chart, R.id.textview_flowup_num));
        // One booked customer of two new ones gives the rate 50.0%.
        assertEquals("50.0%", text(chart, R.id.textview_booking_and_no_dealing_rate));
    }

    /** A failed statistic hides the charts and shows their empty texts. */
    @Test
    public void monthChartOnServerErrorShowsEmptyTexts() {
        Activity main = mainScreen();
        // Stops the backend after the main screen is up, so only the chart's statistic request
        // fails.
        backend.stop();
        click(main.getWindow().getDecorView(), R.id.linear_layout_dashboard_fragment_month_new_customer_count);
        Activity chart = next(main);
        // The empty text shows on failure, and the bar chart is hidden.
        waitFor(() -> chart.findViewById(R.id.text_view_dashboard_month_newcustomer_piechart_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, chart.findViewById(R.id.bar_chart_dashboard_month_newcustomer_report).getVisibility());
    }

    /**
     * No notice shows the empty note without "更多"; past three, the tab lists three and "更多" opens them all. The lead
     * count opens the lead pool.
     */
    @Test
    public void noticeListRulesAndLeadPool() {
        Activity main = mainScreen();
        // With no notice, the empty note shows and the "更多" text is empty.
        waitFor(() -> main.findViewById(R.id.linear_layout_dashboard_fragment_no_message).getVisibility() == View.VISIBLE);
        assertEquals("", text(main, R.id.text_view_dashboard_fragment_notice_more));
        // Four notices, one more than the tab lists. customerIds holds a placeholder id "none".
        for (int i = 1; i <= 4; i++) notice(this, "经理审批结果", "审批 " + i, "customerIds", "none");
        click(main.getWindow().getDecorView(), R.id.linear_layout_dashboard_fragment_lead_count);
        // Checks only the class of the next started activity, without starting it.
        assertEquals(SaleLeadPoolScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The refresh broadcast makes the tab reload, picking up the four notices.
        main.sendBroadcast(new Intent(MainScreen.MAIN_SCREEN_ACTION_UI_REFRESH));
        waitFor(() -> text(main, R.id.text_view_dashboard_fragment_notice_more).equals("更多"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.linear_layout_dashboard_fragment_user_message).getVisibility());
        // The adapter's count includes two entries beyond the notice rows, so a count of 5 means
        // three notices listed.
        assertEquals(3, ((ListView) main.findViewById(R.id.list_view_dashboard_fragment_notice)).getAdapter().getCount() - 2);
        click(main.getWindow().getDecorView(), R.id.text_view_dashboard_fragment_notice_more);
        Activity messages = next(main);
        assertEquals(DashboardCustomerUserMessagesScreen.class, messages.getClass());
        ListView list = messages.findViewById(R.id.list_view_dashboard_customer_usermessages_screen);
        // The full list shows the fourth notice and counts all four as unread.
        waitFor(() -> rows(list).contains("审批 4") && text(messages, R.id.text_view_dashboard_customer_usermessages_screen_count).equals("4条未读消息"));
    }

    /** Refreshing a notice's customer list shows the customers it names now, not those of the first load. */
    @Test
    public void noticeCustomerListRefreshShowsNewRows() {
        JsonObject first = record("customers", "consultant_id", "status", "意向客户", "name", "张三", "phone", "13800000001");
        // The notice's customerIds holds only the first customer at first.
        JsonObject n = notice(this, "收到客户", "收到意向客户", "customerIds", first.get("_id").getAsString());
        mainScreen();
        Activity list = start(DashboardNewCustomerScreen.class, new Intent()
                .putExtra("key_dashboard_data_pubmsg_mid", n.get("_id").getAsString())
                .putExtra("key_dashboard_data_pubmsg_content", "收到意向客户"));
        ListView rows = list.findViewById(R.id.list_view_dashboard_new_customer_Screen);
        waitFor(() -> rows(rows).contains("张三"));
        JsonObject second = record("customers", "consultant_id", "status", "意向客户", "name", "李四", "phone", "13800000002");
        // Adds the second customer's id to the notice object returned by the save, so the notice
        // names two customers when the list is refreshed.
        n.getAsJsonArray("customerIds").add(second.get("_id").getAsString());
        click(list.getWindow().getDecorView(), R.id.button_dashboard_new_customer_screen_refresh);
        // The count text ends with the new total of 2.
        waitFor(() -> text(list, R.id.text_view_dashboard_new_customer_screen_count).endsWith("收到2个意向客户"));
        waitFor(() -> rows(rows).contains("李四"));
    }

    /** Back with a recording's player open closes only the player; the recording then plays again and its bar can be moved. */
    @Test
    public void historyRecordingPlaysAgainAfterBackClosesThePlayer() {
        JsonObject customer = record("customers", "consultant_id", "status", "意向客户", "name", "张三", "phone", "13800000001");
        // A recording address on the backend's own URL.
        String url = backend.url() + "/voice/1.mp3";
        record("histories", "userId", "customerId", customer.get("_id").getAsString(), "reason", "电话回访", "voiceRecordUrl", url);
        // ShadowMediaPlayer needs media info registered for a data source before a player can use
        // it. This entry gives a 60000 ms duration.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        mainScreen();
        Activity screen = start(DashboardCustomerHistoryScreen.class, new Intent());
        ListView list = screen.findViewById(R.id.list_view_dashboard_new_customer_history_Screen);
        waitFor(() -> rows(list).contains("张三"));
        // A row built by the adapter. Clicking its record layout opens the player.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        click(row, R.id.linear_layout_user_history_list_item_record);
        settle();
        // Back hides the player while the screen stays open.
        screen.onBackPressed();
        assertEquals(View.GONE, screen.findViewById(R.id.relative_layout_user_history_list_screen_player).getVisibility());
        click(row, R.id.linear_layout_user_history_list_item_record);
        settle();
        ((SeekBar) screen.findViewById(R.id.seek_bar_user_history_list_screen)).setProgress(50);
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    /** A record of kind owned by the user (its owner field), with the given fields, created now. */
    private JsonObject record(String kind, String owner, String... fields) {
        // The owner field, whose name the caller passes, takes the logged-in user's id.
        JsonObject r = new JsonObject();
        r.addProperty(owner, user.get("_id").getAsString());
        // fields holds name and value pairs. An odd count throws ArrayIndexOutOfBoundsException on
        // the last name.
        for (int i = 0; i < fields.length; i += 2) r.addProperty(fields[i], fields[i + 1]);
        // createdOn is epoch milliseconds here, unlike notice, which stores a formatted date
        // string.
        r.addProperty("createdOn", System.currentTimeMillis());
        // Returns what backend.save gives back. Callers read _id from it.
        return backend.save(kind, r);
    }

    /** An unread notice to the test's user, as the office makes it, about the record id (under about). */
    static JsonObject notice(AppTestBase test, String msgType, String content, String about, String id) {
        JsonObject n = new JsonObject();
        n.addProperty("userId", test.user.get("_id").getAsString());
        n.addProperty("msgType", msgType);
        n.addProperty("content", content);
        // The date and time as "yyyy-MM-dd HH:mm:ss" text, not milliseconds.
        n.addProperty("createdOn", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        // Unread, so it counts in the dashboard's unread figures.
        n.addProperty("isRead", false);
        // A one-element array stored under the key given as about, such as customerIds.
        JsonArray ids = new JsonArray();
        ids.add(id);
        n.add(about, ids);
        return test.backend.save("userMessages", n);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The texts of all rows a list's adapter gives, joined. */
    static String rows(android.widget.AbsListView list) {
        StringBuilder all = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        // Builds each row fresh (convertView null), including header and footer rows. A list with
        // no adapter yields an empty string.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) all.append(texts(adapter.getView(i, null, list)));
        return all.toString();
    }

    /** The texts a view and its children show, joined. */
    static String texts(View view) {
        StringBuilder all = new StringBuilder();
        // An EditText is a TextView too, so typed text is included. Every text is followed by '|'.
        if (view instanceof TextView) all.append(((TextView) view).getText()).append('|');
        if (view instanceof ViewGroup) {
            // Depth-first over the children, so texts come out in layout order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** With no contact today the list shows its empty note; tapped once a contact is made, the list shows it. */
    @Test
    public void dayHistoryEmptyNoteReloadsTheList() {
        JsonObject customer = record("customers", "consultant_id", "status", "意向客户", "name", "张三", "phone", "13800000001");
        mainScreen();
        Activity screen = start(DashboardDayHistoryScreen.class, new Intent());
        // result_txt exists once the empty load has finished.
        waitFor(() -> screen.findViewById(R.id.result_txt) != null);
        // The contact is added only after the empty note shows, so the first load cannot have
        // included it.
        record("histories", "userId", "customerId", customer.get("_id").getAsString(), "reason", "电话回访");
        // Tapping the empty note reloads the list.
        click(screen.getWindow().getDecorView(), R.id.result_txt);
        ListView list = screen.findViewById(R.id.list_view_dashboard_new_customer_history_Screen);
        waitFor(() -> rows(list).contains("张三"));
        assertEquals(View.VISIBLE, list.getVisibility());
    }
}
