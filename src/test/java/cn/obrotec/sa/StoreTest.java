/*
 * Covers the store message, branch store, push and campaign booking screens against backend
 * records made by record(). Some tests change a saved object after saving it (fromUser, comein) or
 * wait for one of its fields to change. They therefore treat the object backend.save returns as
 * the record the server reads and updates. rows() counts only data rows, so waitFor can poll it
 * before a list has an adapter.
 */
package cn.obrotec.sa;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import cn.obrotec.sa.app.service.wemsg.WeMsgService;
import cn.obrotec.sa.ui.BookRecordDetailScreen;
import cn.obrotec.sa.ui.BookRecordListScreen;
import cn.obrotec.sa.ui.BranchWechatStoreListScreen;
import cn.obrotec.sa.ui.CarWeStoreScreen;
import cn.obrotec.sa.ui.SaleLeadInfoNewScreen;
import cn.obrotec.sa.ui.WechatStoreDialogListScreen;
import cn.obrotec.sa.ui.WechatStoreMessageListScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** WeChat stores and campaigns, booking records. */
public class StoreTest extends AppTestBase {

    private static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private static int rows(ListView list) {
        // With no adapter yet, this returns 0. Otherwise it returns the count minus headers and
        // footers.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * fields holds name/value pairs; an odd count throws at fields[i + 1]. Every record is tagged
     * with the login company BRIEF.
     */
    private JsonObject record(String kind, String... fields) {
        JsonObject o = new JsonObject();
        o.addProperty("company", BRIEF);
        for (int i = 0; i < fields.length; i += 2) o.addProperty(fields[i], fields[i + 1]);
        return backend.save(kind, o);
    }

    private void customerAsks() {
        // Creates one incoming message in store s1 with the time set to now. fromUser is a
        // boolean, so it is added to the saved object afterwards, because record() takes only
        // strings.
        JsonObject m = record("wechatMessages", "storeId", "s1", "name", "微信客户", "message", "有优惠吗", "createdOn", SDF.format(new Date()));
        m.addProperty("fromUser", true);
    }

    @Test
    public void storeMessagesAreReadAndAnswered() {
        mainScreen();
        customerAsks();
        WechatStoreMessageListScreen screen = start(WechatStoreMessageListScreen.class, new Intent());
        ListView list = (ListView) screen.findViewById(R.id.list_view_wechat_user_message_list);
        waitFor(() -> rows(list) == 1);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Activity dialog = next(screen);
        assertEquals(WechatStoreDialogListScreen.class, dialog.getClass());
        ListView messages = (ListView) dialog.findViewById(R.id.list_view_wechatstore_dialog_list_screen);
        // Opening the conversation both lists its one message and records one read on the server.
        waitFor(() -> rows(messages) == 1 && backend.records("wechatReads").size() == 1);
        // Pressing submit with an empty reply shows a toast and sends nothing.
        click(dialog.getWindow().getDecorView(), R.id.text_view_wechatstore_dialog_list_screen_submit);
        assertEquals("请输入要发送的内容", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.edit_text_wechatstore_dialog_list_screen_content, "有的");
        click(dialog.getWindow().getDecorView(), R.id.text_view_wechatstore_dialog_list_screen_submit);
        // The reply becomes the second message, and its fromUser is false.
        waitFor(() -> backend.records("wechatMessages").size() == 2);
        assertFalse(backend.records("wechatMessages").get(1).get("fromUser").getAsBoolean());
    }

    @Test
    public void weStoreOpensItsBranches() {
        mainScreen();
        // The store record has a qrcode URL on the backend. Without a store record, the screen
        // only shows its "not opened" toast (see the last test).
        record("wechatStores", "qrcode", backend.url() + "/qrcode.png");
        record("branchStores", "name", "城东店", "createdOn", SDF.format(new Date()));
        CarWeStoreScreen store = start(CarWeStoreScreen.class, new Intent());
        click(store.getWindow().getDecorView(), R.id.text_view_car_we_store_screen_branches);
        Activity branches = next(store);
        assertEquals(BranchWechatStoreListScreen.class, branches.getClass());
        ListView list = (ListView) branches.findViewById(R.id.list_view_branch_store_list_screen);
        waitFor(() -> rows(list) == 1);
    }

    @Test
    public void pushAboutStoreMessagesFetchesThemUntilLogout() {
        mainScreen();
        customerAsks();
        App app = App.getApp();
        // A one-element array lets the anonymous receiver write the unread count it reads from
        // extra "i".
        int[] noRead = {0};
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                noRead[0] = intent.getIntExtra("i", 0);
            }
        }, new IntentFilter(WeMsgService.ACTION_WE_MSG), Context.RECEIVER_EXPORTED);
        UMessage push = new UMessage();
        push.extra = Map.of("msg", "您的微店有客户咨询啦");
        // The push carries only a msg extra and goes through the click handler's custom action.
        // WeMsgService is then run with BackgroundTest.runStarted.
        PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, push);
        BackgroundTest.runStarted(WeMsgService.class);
        // The broadcast must report one unread message: the single message from customerAsks().
        waitFor(() -> noRead[0] == 1);
        App.logout(false, null);
        // Logging out must stop WeMsgService.
        assertEquals(WeMsgService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bookingsOfACampaignInProgressOpenTheirDetailAndALeadsRowItsLead() {
        mainScreen();
        String uid = user.get("_id").getAsString();
        // A valid lead of this user, with one contact history, so the lead screen opened later
        // lists exactly one contact.
        JsonObject lead = record("saleLeads", "userId", uid, "name", "张三", "phone", "13800000000", "status", "有效", "createSource", "IDCC分配");
        record("saleLeadHistories", "saleLeadId", lead.get("_id").getAsString(), "userId", uid, "reason", "去电", "contactOn", SDF.format(new Date()));
        // endOn is 86400000 ms (24 h) from now, so the campaign counts as in progress.
        JsonObject campaign = record("campaigns", "title", "试驾会", "endOn", SDF.format(new Date(System.currentTimeMillis() + 86400000L)));
        JsonObject booking = record("campaignBookings", "campaignId", campaign.get("_id").getAsString(), "name", "张三", "phone", "13800000000",
                "status", "线索", "ownerId", uid, "createSource", "IDCC分配");
        // comein is stored as the number 0, and the wait below expects the server to set it to 1.
        booking.addProperty("comein", 0);
        BookRecordListScreen screen = start(BookRecordListScreen.class, new Intent());
        ListView list = (ListView) screen.findViewById(R.id.list_view_book_record_in_progess_list_fragment);
        waitFor(() -> rows(list) == 1);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Activity detail = next(screen);
        assertEquals(BookRecordDetailScreen.class, detail.getClass());
        ListView bookings = (ListView) detail.findViewById(R.id.list_view_book_record_detail_screen);
        waitFor(() -> rows(bookings) == 1);
        click(detail.getWindow().getDecorView(), R.id.button_book_record_detail_screen_comein);
        // Pressing the button with no customer selected gives an alert, not a request.
        assertEquals("请选择要参加的客户", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        int row = bookings.getHeaderViewsCount();
        // A fresh row view is built for position row and passed to the click that selects that
        // booking.
        bookings.performItemClick(bookings.getAdapter().getView(row, null, bookings), row, 0);
        click(detail.getWindow().getDecorView(), R.id.button_book_record_detail_screen_comein);
        waitFor(() -> booking.get("comein").getAsInt() == 1);
        // Clicking the info area of a freshly built row opens the lead. The activity starts only
        // later, so the test waits for it.
        click(bookings.getAdapter().getView(row, null, bookings), R.id.linear_layout_book_record_detail_list_item_info);
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Activity info = next(detail);
        assertEquals(SaleLeadInfoNewScreen.class, info.getClass());
        ListView contacts = (ListView) info.findViewById(R.id.list_view_salelead_info_history_new_fragment_history);
        waitFor(() -> rows(contacts) == 1);
        // The lead's update control is visible.
        assertEquals(View.VISIBLE, info.findViewById(R.id.text_view_salelead_info_new_fragment_update).getVisibility());
    }

    @Test
    public void storeMessagesWithNoServerWaitForARetry() {
        mainScreen();
        // The backend is stopped before the screen opens, so its request fails and result_txt
        // shows the network message.
        backend.stop();
        WechatStoreMessageListScreen screen = start(WechatStoreMessageListScreen.class, new Intent());
        // result_txt can be missing until the screen adds its result view, hence the null check
        // before reading it.
        waitFor(() -> screen.findViewById(R.id.result_txt) != null
                && ((TextView) screen.findViewById(R.id.result_txt)).getText().toString().equals("请检查网络连接"));
    }

    @Test
    public void noConversationsAndNoStoreAreSaid() {
        mainScreen();
        // This login has no message records and no store record, so both screens report that
        // nothing is there.
        WechatStoreMessageListScreen screen = start(WechatStoreMessageListScreen.class, new Intent());
        waitFor(() -> screen.findViewById(R.id.result_txt) != null
                && ((TextView) screen.findViewById(R.id.result_txt)).getText().toString().equals("还没有人和你联系哟"));
        start(CarWeStoreScreen.class, new Intent());
        waitFor(() -> "微店尚未开通".equals(ShadowToast.getTextOfLatestToast()));
    }
}
