/*
 * Exercises the reward screens, the reports and the ranking against the backend, each test first
 * logged in through mainScreen and with backend records seeded. Screens named by a push are opened
 * through the push agent's click handler, as a tapped notification would open them. The sign-in
 * red packet's amount is traced from the signIns record to the packet and three wallet screens;
 * withdrawals are checked first on the screen and then by the server; points are exchanged once.
 * Report and ranking tests seed customers, tasks and deals and read the resulting text, chart data
 * and list rows.
 */
package cn.obrotec.sa;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bqhs.sa.R;
import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import cn.obrotec.sa.ui.DragonAndTigerBookListScreen;
import cn.obrotec.sa.ui.LuckMoneyScreen;
import cn.obrotec.sa.ui.MyPointsScreen;
import cn.obrotec.sa.ui.MyWalletNewScreen;
import cn.obrotec.sa.ui.MyWalletScreen;
import cn.obrotec.sa.ui.ReportScreen;
import cn.obrotec.sa.ui.SignInRedPacketScreen;
import cn.obrotec.sa.ui.WithdrawCashScreen;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Rewards, and reports and ranking. */
public class RewardTest extends AppTestBase {

    private static String text(android.app.Activity screen, int id) {
        // Shown text of a TextView by id.
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** A tapped push that names the screen (after_open "go_activity") opens it. */
    private static <T extends Activity> T openedByPush(Class<T> screen) {
        // A message as a tapped push carries it; the push agent's click handler handles it, and
        // the intent it started must name the screen before the screen is started with that same
        // intent, so its extras go along.
        UMessage message = new UMessage();
        message.after_open = "go_activity";
        message.activity = screen.getName();
        PushAgent.getInstance(App.getApp()).getNotificationClickHandler().handleMessage(App.getApp(), message);
        Intent opened = shadowOf(App.getApp()).getNextStartedActivity();
        assertEquals(screen.getName(), opened.getComponent().getClassName());
        return start(screen, opened);
    }

    private SignInRedPacketScreen openPacket(int id) {
        SignInRedPacketScreen screen = openedByPush(SignInRedPacketScreen.class);
        View packet = screen.findViewById(id);
        // Packets only become clickable after the screen has loaded; clicking earlier would do
        // nothing.
        waitFor(packet::isClickable);
        packet.performClick();
        return screen;
    }

    @Test
    public void signInOpensARedPacketIntoTheWallet() {
        mainScreen();
        SignInRedPacketScreen screen = openPacket(R.id.relative_layout_sign_in_red_packet_one);
        waitFor(() -> backend.records("signIns").size() == 1);
        // The amount is random on the server side, so it is read from the signIns record rather
        // than fixed.
        double amount = backend.records("signIns").get(0).get("amount").getAsDouble();
        // The packet shows up to two decimals with no trailing zeros: 1.5 shows as "1.5" and 2.0
        // as "2", each followed by the currency sign.
        String shown = new DecimalFormat("#0.##").format(amount) + "元";
        waitFor(() -> text(screen, R.id.text_view_sign_in_red_packet_one).equals(shown));
        MyWalletScreen wallet = start(MyWalletScreen.class, new Intent());
        // The wallet screens show exactly two decimals; going through cents avoids floating-point
        // formatting: 1.5 gives 150 cents and "1.50", and 0.07 gives 7 cents, where 7 / 100 is 0
        // and 7 % 100 is below 10, so "0.07".
        long fen = Math.round(amount * 100);
        String left = fen / 100 + "." + (fen % 100 < 10 ? "0" : "") + fen % 100;
        waitFor(() -> text(wallet, R.id.text_view_my_wallet_screen_left).equals(left));
        // The luck-money screen is opened through a push too, and its today total must equal the
        // single packet.
        LuckMoneyScreen luck = openedByPush(LuckMoneyScreen.class);
        waitFor(() -> text(luck, R.id.text_view_luck_money_screen_today).equals(left));
        MyWalletNewScreen newWallet = start(MyWalletNewScreen.class, new Intent());
        waitFor(() -> text(newWallet, R.id.my_wallet_balance_txt).equals(left));
    }

    @Test
    public void aSecondPacketOnTheSameDayIsRefused() {
        mainScreen();
        openPacket(R.id.relative_layout_sign_in_red_packet_one);
        waitFor(() -> backend.records("signIns").size() == 1);
        // The second packet is opened the same day; the refusal comes as a dialog and no second
        // record is stored.
        openPacket(R.id.relative_layout_sign_in_red_packet_two);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("今日已签到，请明日再接再厉！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, backend.records("signIns").size());
    }

    @Test
    public void withdrawalIsCheckedOnTheScreenAndByTheServer() {
        mainScreen();
        // With balance 150, "2" is over the balance while "1" passes the screen's checks, so the
        // balance extra is counted in cents here.
        WithdrawCashScreen screen = start(WithdrawCashScreen.class, new Intent().putExtra("balance", 150));
        // Empty, below one and over the balance: each toast is asserted right after the click with
        // no wait, so these are refused on the screen before any request.
        String[][] cases = {{"", "请输入提现金额！"}, {"0.5", "受微信额度限制大于等于1元才可提现哦"}, {"2", "提现金额超过钱包余额"}};
        for (String[] c : cases) {
            type(screen, R.id.withdraw_cash_edit_txt, c[0]);
            click(screen.getWindow().getDecorView(), R.id.withdraw_cash_make_sure_btn);
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        // Following no service account, the server refuses and sends nothing.
        type(screen, R.id.withdraw_cash_edit_txt, "1");
        click(screen.getWindow().getDecorView(), R.id.withdraw_cash_make_sure_btn);
        // The screen closes after the server's refusal, and the toast then carries the server's
        // reason.
        waitFor(screen::isFinishing);
        assertEquals("未关注服务号，不能领取红包", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.records("luckMoney").size());
    }

    @Test
    public void withdrawalSendsTheAmountTypedToTheCent() {
        mainScreen();
        // With an openId on the user and 2.0 of income seeded, the server accepts the withdrawal.
        user.addProperty("openId", "o-sales");
        JsonObject income = new JsonObject();
        income.addProperty("userId", user.get("_id").getAsString());
        income.addProperty("amount", 2.0);
        backend.save("luckMoney", income);
        WithdrawCashScreen screen = start(WithdrawCashScreen.class, new Intent().putExtra("balance", 200));
        type(screen, R.id.withdraw_cash_edit_txt, "1.15");
        click(screen.getWindow().getDecorView(), R.id.withdraw_cash_make_sure_btn);
        waitFor(screen::isFinishing);
        // The withdrawal is the second luckMoney record, with a delta of 0: the typed 1.15 must
        // arrive as exactly -1.15, not rounded.
        assertEquals(-1.15, backend.records("luckMoney").get(1).get("amount").getAsDouble(), 0);
    }

    @Test
    public void pointsAreExchangedOnceIntoTheWallet() {
        mainScreen();
        JsonObject month = new JsonObject();
        month.addProperty("userId", user.get("_id").getAsString());
        // A points record for January of the current year with 250 income points.
        month.addProperty("year", Calendar.getInstance().get(Calendar.YEAR));
        month.addProperty("month", 1);
        month.addProperty("income", 250);
        backend.save("points", month);
        MyPointsScreen screen = start(MyPointsScreen.class, new Intent());
        waitFor(() -> text(screen, R.id.text_view_my_points_screen_income).equals("250"));
        // The first exchange turns 250 points into 2.5 and the second finds nothing left; the wait
        // matches the message too, since the latest dialog may still be the first one.
        for (String message : new String[]{"已将250积分兑换为2.5元，存入钱包", "暂无可兑换的积分"}) {
            click(screen.getWindow().getDecorView(), R.id.button_my_points_screen_exchange);
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        }
        // Only the first exchange wrote to the wallet.
        assertEquals(1, backend.records("luckMoney").size());
    }

    /** The customers tab counts the month's new customers; the task tab's bars are the planned and done call-backs. */
    @Test
    public void reportShowsOwnCustomersAndTasksOfTheMonth() {
        mainScreen();
        // A timestamp in the server's format for now, so the customer and the tasks count both for
        // this month and for today.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonObject customer = new JsonObject();
        customer.addProperty("consultant_id", user.get("_id").getAsString());
        customer.addProperty("createdOn", now);
        backend.save("customers", customer);
        for (int i = 0; i < 4; i++) {
            JsonObject task = new JsonObject();
            task.addProperty("userId", user.get("_id").getAsString());
            task.addProperty("scheduleDate", now);
            // Four tasks due now: two done, two still planned.
            task.addProperty("status", i < 2 ? "已回访" : "待回访");
            backend.save("retouchTasks", task);
        }
        ReportScreen screen = start(ReportScreen.class, new Intent());
        waitFor(() -> text(screen, R.id.text_view_report_fragment_description).equals("您本月新增客户1个，今日1个"));
        click(screen.getWindow().getDecorView(), R.id.radio_button_report_screen_retouch);
        ViewGroup tabs = screen.findViewById(R.id.frame_layout_report_screen);
        // The task tab is added as a second child of the frame layout, so its chart is found at
        // index 1.
        waitFor(() -> tabs.getChildCount() == 2);
        BarChart chart = tabs.getChildAt(1).findViewById(R.id.bar_chart_report);
        waitFor(() -> chart.getData() != null);
        // bars of this month (x 0) and today (x 1): planned, then done
        JsonArray sets = new Gson().toJsonTree(chart.getData()).getAsJsonObject().getAsJsonArray("dataSets");
        // Set 0 counts all four tasks at x 0 (month) and x 1 (today).
        assertEquals("[{\"x\":0.0,\"y\":4.0},{\"x\":1.0,\"y\":4.0}]", sets.get(0).getAsJsonObject().get("values").toString());
        // Set 1 counts the two done tasks at the same two positions.
        assertEquals("[{\"x\":0.0,\"y\":2.0},{\"x\":1.0,\"y\":2.0}]", sets.get(1).getAsJsonObject().get("values").toString());
    }

    @Test
    public void aReportTheServerFailsSaysSo() {
        mainScreen();
        // Stopped before the screen starts, so its first request fails and the empty view must
        // show the data-error text.
        backend.stop();
        ReportScreen screen = start(ReportScreen.class, new Intent());
        waitFor(() -> text(screen, R.id.text_view_report_fragment_empty).equals("数据异常"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_view_report_fragment_empty).getVisibility());
    }

    @Test
    public void willingLevelReportSharesTheFollowedCustomers() {
        mainScreen();
        // One level A customer and two level B ones, so the rows show counts 1 and 2 with shares
        // rounded to whole percent: 1/3 gives 33% and 2/3 gives 67%.
        for (String[] c : new String[][]{{"A", "有效客户"}, {"B", "意向客户"}, {"B", "订车客户"}}) {
            JsonObject customer = new JsonObject();
            customer.addProperty("consultant_id", user.get("_id").getAsString());
            customer.addProperty("willingLevel", c[0]);
            customer.addProperty("status", c[1]);
            backend.save("customers", customer);
        }
        ReportScreen screen = start(ReportScreen.class, new Intent());
        click(screen.getWindow().getDecorView(), R.id.radio_button_report_screen_willing_level);
        // The willing-level tab's list only exists once its fragment has been added.
        waitFor(() -> screen.findViewById(R.id.report_piechart_fragment_listview) != null);
        ListView list = screen.findViewById(R.id.report_piechart_fragment_listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // the answer is handled on the UI thread, which keeps its priority
        assertEquals(Process.THREAD_PRIORITY_DEFAULT, Process.getThreadPriority(Process.myTid()));
        String[] shown = {"A 1 33%", "B 2 67%"};
        for (int i = 0; i < shown.length; i++) {
            // Rows are built straight from the adapter, so the check does not depend on layout.
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(shown[i], ((TextView) row.findViewById(R.id.tv_willing_level_name)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_willing_level_num)).getText() + " "
                    + ((TextView) row.findViewById(R.id.tv_willing_level_rate)).getText());
        }
    }

    @Test
    public void rankingListsTheDealsAndTakesAThumbsUp() {
        mainScreen();
        // Another user under the same brief with a deal today, while the logged-in user has none,
        // so the logged-in user ranks second.
        JsonObject other = backend.addUser(BRIEF, "other", "pw");
        JsonObject deal = new JsonObject();
        deal.addProperty("userId", other.get("_id").getAsString());
        deal.addProperty("dealOn", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        backend.save("deals", deal);
        DragonAndTigerBookListScreen screen = start(DragonAndTigerBookListScreen.class, new Intent());
        waitFor(() -> text(screen, R.id.text_view_my_order).equals("我的排名：第2名"));
        ListView list = (ListView) screen.findViewById(R.id.list_view_dragon_tiger_book_list);
        // The first data row comes right after the list's headers.
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("other", ((TextView) first.findViewById(R.id.tv_dragon_triger_book_list_item_userName)).getText().toString());
        // The thumbs-up on that row must reach the backend as one record.
        click(first, R.id.imgaeview_dragon_triger_book_list_item_group_praise);
        waitFor(() -> backend.records("thumbsUps").size() == 1);
    }
}
