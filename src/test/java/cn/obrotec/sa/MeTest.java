/*
 * Drives the me tab of the logged-in main screen end to end: profile edits and avatar upload, the
 * more screen's log switch, version check and apk download, logout, marketing tiles,
 * announcements, feedback, the title buttons and a customer's leave information. Each test starts
 * from the MainScreen held in main, which openMeTab sets up again before every test. Tests seed
 * server records with backend.save and check results through backend.records or the same
 * JsonObject that save returned. Screens started by a tap are taken with next and driven in the
 * order the user would reach them, so a test fails at the first step whose screen was never
 * started.
 */
package cn.obrotec.sa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Map;

import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.ui.FeedbackListScreen;
import cn.obrotec.sa.ui.LoginScreen;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.PubMsgDetailScreen;
import cn.obrotec.sa.ui.PubMsgPopWindow;
import cn.obrotec.sa.ui.SMSListScreen;
import cn.obrotec.sa.ui.adapter.CustomerWillingListAdapter;
import cn.obrotec.sa.upload_module.DownLoadService;
import cn.obrotec.sa.upload_module.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The me tab, profile and settings, announcements, feedback and leave information. */
public class MeTest extends AppTestBase {
    /**
     * Holds the main screen with the me tab already selected; every test starts from it.
     */
    private MainScreen main;

    /**
     * The screen started after login is cast to MainScreen, so a login that leads anywhere else
     * fails here with a ClassCastException. The settle lets the me tab's content load before any
     * test taps inside it.
     */
    @Before
    public void openMeTab() {
        main = (MainScreen) next(logIn());
        click(view(main), R.id.radio_button_main_screen_me);
        settle();
    }

    /**
     * The decor view is the window's root, so a click by id can reach any view on the screen.
     */
    private static View view(Activity screen) {
        return screen.getWindow().getDecorView();
    }

    /**
     * Throws if the id is missing or is not a TextView, which makes a test fail at once instead of
     * comparing against nothing.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Counts only data rows: an adapter of 3 items with one header and one footer gives 1. A list
     * with no adapter yet counts as 0, so waitFor can poll it before the first load without
     * throwing.
     */
    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Picks a picture from the album on a picker screen. */
    private static void pickPicture(Activity screen) throws IOException {
        // The tap must come first, because the result below is sent to the picker request that
        // this tap starts; with no request, getNextStartedActivityForResult gives null and the
        // test fails.
        click(view(screen), R.id.button_common_image_upload_mode_screen_pick_from_album);
        File picture = new File(screen.getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // The JPEG is written before the result is delivered, so the returned file URI points
            // at an existing 40 by 30 picture.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
    }

    @Test
    public void profileFieldAndAvatarAreChanged() throws IOException {
        // rl_1 opens the personal info screen, and that screen is reused for the SMS, name and
        // avatar steps below.
        click(view(main), R.id.rl_1);
        Activity info = next(main);
        // Under the fields, the me page (MeFragment) with its entries.
        click(view(info), R.id.liner_layout_me_fragment_sms);
        assertTrue(next(info) instanceof SMSListScreen);
        click(view(info), R.id.text_view_person_info_name);
        Activity change = next(info);
        type(change, R.id.edittext_person_name, "李四");
        click(view(change), R.id.btn_makesure);
        // The name is saved asynchronously, so the test waits for the change screen to finish
        // before checking both the server profile and the in-memory login user.
        waitFor(change::isFinishing);
        assertEquals("李四", user.getAsJsonObject("profile").get("name").getAsString());
        assertEquals("李四", App.getLoginUser().getName());

        click(view(info), R.id.image_view_person_info_avatar);
        Activity avatar = next(info);
        pickPicture(avatar);
        waitFor(avatar::isFinishing);
        // The avatar screen must finish with result code 1, and the first upload's key must begin
        // with the user's id and an underscore.
        assertEquals(1, shadowOf(avatar).getResultCode());
        assertTrue(backend.records("uploads").get(0).get("key").getAsString().startsWith(App.getLoginUser().getId() + "_"));
    }

    @Test
    public void emptyNameIsRefused() {
        click(view(main), R.id.rl_1);
        Activity info = next(main);
        click(view(info), R.id.text_view_person_info_name);
        Activity change = next(info);
        // An empty name must be refused with a toast, keep the screen open and leave the server
        // profile at NAME.
        type(change, R.id.edittext_person_name, "");
        click(view(change), R.id.btn_makesure);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(change.isFinishing());
        assertEquals(NAME, user.getAsJsonObject("profile").get("name").getAsString());
    }

    @Test
    public void moreSwitchesLogAndDownloadsNewVersion() {
        // The test expects the more screen to offer this record, with version code 2, as an
        // update. Its download record's content is three characters, which is why the saved file
        // is later expected to be 3 bytes long.
        JsonObject version = new JsonObject();
        version.addProperty("appType", "1");
        version.addProperty("androidVerCode", 2);
        version.addProperty("androidVer", "1.1");
        version.addProperty("url", "https://crm.example/download/sa.apk");
        version.addProperty("content", "修复问题");
        backend.save("versions", version);
        JsonObject apk = new JsonObject();
        apk.addProperty("name", "sa.apk");
        apk.addProperty("content", "APK");
        backend.save("downloads", apk);

        click(view(main), R.id.linear_me_fragment_more);
        Activity more = next(main);
        // One tap must turn the mobile log switch on.
        click(view(more), R.id.text_view_more_screen_upload_log);
        assertTrue(App.getMobileLogSwicth());
        // The version text changes only after the version check answers, so the tap on the version
        // row waits for it.
        waitFor(() -> "点击更新版本".equals(text(more, R.id.text_view_more_screen_version_text)));
        click(view(more), R.id.linear_layout_more_screen_version);
        Activity alert = next(more);
        assertEquals("修复问题", text(alert, R.id.text_view_down_load_alert_info));
        click(view(alert), R.id.button_down_load_alert_update);
        Intent download;
        // If no DownLoadService was started, the loop reaches a null intent and the test fails
        // with a NullPointerException.
        do download = shadowOf(alert).getNextStartedService(); // MainScreen's services were started before it
        while (!download.getComponent().getClassName().equals(DownLoadService.class.getName()));
        // The started service is only recorded, so the test builds it and runs handleIntent itself
        // to make the download happen.
        Robolectric.buildIntentService(DownLoadService.class, download).create().handleIntent();
        File file = new File(Util.createSDCardDir("sa.apk"));
        // A length of 3 means the whole mock apk body was written to the SD card path the app
        // uses.
        waitFor(() -> file.length() == 3);
        // the download's notification ends as the one that installs it
        NotificationManager nm = (NotificationManager) App.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification 1002 is polled until its text reads as the finished download.
        waitFor(() -> shadowOf(nm).getNotification(1002) != null
                && "下载完成，点击安装".equals(String.valueOf(shadowOf(nm).getNotification(1002).extras.getCharSequence(Notification.EXTRA_TEXT))));
    }

    @Test
    public void failedDownloadLeavesNoOngoingNotification() {
        JsonObject version = new JsonObject();
        version.addProperty("appType", "1");
        version.addProperty("androidVerCode", 2);
        version.addProperty("url", "https://crm.example/download/sa.apk"); // no such file is served
        backend.save("versions", version);

        click(view(main), R.id.linear_me_fragment_more);
        Activity more = next(main);
        waitFor(() -> "点击更新版本".equals(text(more, R.id.text_view_more_screen_version_text)));
        click(view(more), R.id.linear_layout_more_screen_version);
        Activity alert = next(more);
        click(view(alert), R.id.button_down_load_alert_update);
        Intent download;
        do download = shadowOf(alert).getNextStartedService();
        while (!download.getComponent().getClassName().equals(DownLoadService.class.getName()));
        Robolectric.buildIntentService(DownLoadService.class, download).create().handleIntent();
        // A failed download must end with the network error toast and leave no notification with
        // id 1002.
        waitFor(() -> "网络异常，稍后重新下载".equals(ShadowToast.getTextOfLatestToast()));
        NotificationManager nm = (NotificationManager) App.getApp().getSystemService(Context.NOTIFICATION_SERVICE);
        assertNull(shadowOf(nm).getNotification(1002));
    }

    @Test
    public void noNewerVersionOpensNothing() {
        click(view(main), R.id.linear_me_fragment_more);
        Activity more = next(main);
        // With no version record saved, the check ends on the up-to-date text, and a tap on the
        // version row then starts no screen.
        waitFor(() -> "已是最新版本".equals(text(more, R.id.text_view_more_screen_version_text)));
        click(view(more), R.id.linear_layout_more_screen_version);
        assertNull(shadowOf(more).getNextStartedActivity());
    }

    @Test
    public void logoutAsksFirst() {
        // Logout only happens after the positive button of the confirm dialog; it must leave an
        // empty token and start the login screen.
        click(view(main), R.id.btn_logout);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("", App.getToken());
        assertTrue(next(main) instanceof LoginScreen);
    }

    /** A user the server gives no open modules logs in: the me tab shows them and the marketing tiles say they are off. */
    @Test
    public void marketingTilesOfAUserWithoutModulesAreOff() {
        // The module list is removed from the stored user before logging out, so the next login,
        // reached through mainScreen, gets a user without open modules.
        user.remove("openModule");
        click(view(main), R.id.btn_logout);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(LoginScreen.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        MainScreen again = mainScreen();
        click(view(again), R.id.radio_button_main_screen_me);
        settle();
        assertEquals(NAME, text(again, R.id.textview_me_name));
        // Tiles 0 and 1 must show the same toast and tile 2 a different one, and none of the three
        // may start a screen.
        String[] toasts = {"暂未启用该功能哦，快联系市场经理启用吧！", "暂未启用该功能哦，快联系市场经理启用吧！", "尚未开通此功能"};
        for (int tile = 0; tile < toasts.length; tile++) {
            ((GridView) again.findViewById(R.id.gridview_me)).performItemClick(null, tile, tile);
            assertEquals(toasts[tile], ShadowToast.getTextOfLatestToast());
        }
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    private JsonObject announcement() {
        // Both timestamps are set to now. The tests rely on the returned object being the stored
        // record: they read its _id, wait for isRead on it and change its dates after saving.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        JsonObject notice = new JsonObject();
        notice.addProperty("userId", user.get("_id").getAsString());
        notice.addProperty("msgType", "1");
        notice.addProperty("title", "放假通知");
        notice.addProperty("content", "国庆放假七天");
        notice.addProperty("signature", "办公室");
        notice.addProperty("createdOn", now);
        notice.addProperty("publishOn", now);
        return backend.save("userMessages", notice);
    }

    @Test
    public void announcementIsListedAndRead() {
        JsonObject notice = announcement();
        ((GridView) main.findViewById(R.id.gridview_me)).performItemClick(null, 6, 6);
        Activity list = next(main);
        ListView rows = list.findViewById(R.id.list_view_pub_msg_list_screen);
        waitFor(() -> rows(rows) == 1);
        // The row view is built at the first position after the headers, which is the single
        // announcement, and its content area is tapped.
        rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows).findViewById(R.id.linear_content).performClick();
        Activity detail = next(list);
        // Opening the detail must mark the stored announcement as read.
        waitFor(() -> notice.has("isRead") && notice.get("isRead").getAsBoolean());
        assertEquals("放假通知", text(detail, R.id.text_view_pub_msg_detail_title));
        assertEquals("国庆放假七天", text(detail, R.id.text_view_pub_msg_detail_content));
    }

    @Test
    public void pushedAnnouncementPopsUp() {
        JsonObject notice = announcement();
        UMessage message = new UMessage();
        // The custom payload carries only the announcement id; the message handler must start
        // PubMsgPopWindow from the application context, which the test then launches itself.
        message.custom = notice.get("_id").getAsString();
        PushAgent.getInstance(App.getApp()).getMessageHandler().dealWithCustomMessage(App.getApp(), message);
        settle();
        Intent pushed = shadowOf(App.getApp()).getNextStartedActivity();
        assertEquals(PubMsgPopWindow.class.getName(), pushed.getComponent().getClassName());
        Activity pop = start(PubMsgPopWindow.class, pushed);
        waitFor(() -> "放假通知".equals(text(pop, R.id.text_view_pub_msg_popwindow_title)));
        // A tap on the notice's notification opens its detail.
        message.extra = Map.of("key1", "公告", "key2", message.custom);
        PushAgent.getInstance(App.getApp()).getNotificationClickHandler().dealWithCustomAction(App.getApp(), message);
        Intent tapped = shadowOf(App.getApp()).getNextStartedActivity();
        assertEquals(message.custom, tapped.getStringExtra("key_pubmsg_id"));
        assertEquals(PubMsgDetailScreen.class.getName(), tapped.getComponent().getClassName());
    }

    @Test
    public void detailWithoutIdCloses() {
        // Without key_pubmsg_id the detail screen must show a toast and finish.
        Activity detail = start(PubMsgDetailScreen.class, new Intent());
        assertEquals("数据传输失败", ShadowToast.getTextOfLatestToast());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void feedbackWithPictureAndReply() throws IOException {
        JsonObject reply = new JsonObject();
        reply.addProperty("userId", user.get("_id").getAsString());
        reply.addProperty("type", "text");
        reply.addProperty("content", "已收到");
        // With isOpinion false the record counts as a reply and must be shown as the one row the
        // list waits for.
        reply.addProperty("isOpinion", false);
        reply.addProperty("createdOn", "2026-01-01 09:00:00");
        backend.save("feedbacks", reply);

        click(view(main), R.id.image_button_me_info_service);
        Activity feedback = next(main);
        ListView rows = feedback.findViewById(R.id.list_view_feedback_list_screen);
        waitFor(() -> rows(rows) == 1);
        type(feedback, R.id.edit_text_feedback_list_screen_content, "希望能导出客户");
        click(view(feedback), R.id.text_view_feedback_list_screen_submit);
        // The typed text becomes the second feedback record at index 1, and the picture below the
        // third at index 2, whose image field must equal the uploaded key.
        waitFor(() -> backend.records("feedbacks").size() == 2);
        assertEquals("希望能导出客户", backend.records("feedbacks").get(1).get("content").getAsString());

        click(view(feedback), R.id.image_button_feedback_list_screen_upload);
        Activity upload = next(feedback);
        pickPicture(upload);
        waitFor(upload::isFinishing);
        JsonObject image = backend.records("feedbacks").get(2);
        assertEquals("image", image.get("type").getAsString());
        assertEquals(image.get("image").getAsString(), backend.records("uploads").get(0).get("key").getAsString());
    }

    @Test
    public void titleShowsServiceOnMeTabOnly() {
        // On the me tab the add button is hidden and the service button opens feedback; after
        // switching to the dashboard, add and search show and service hides.
        assertEquals(View.GONE, main.findViewById(R.id.image_button_main_screen_add).getVisibility());
        click(view(main), R.id.image_button_main_screen_service);
        assertTrue(next(main) instanceof FeedbackListScreen);
        click(view(main), R.id.radio_button_main_screen_dashboard);
        assertEquals(View.VISIBLE, main.findViewById(R.id.image_button_main_screen_add).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.image_button_main_screen_search).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.image_button_main_screen_service).getVisibility());
        JsonObject customer = new JsonObject();
        customer.addProperty("name", "张三");
        customer.addProperty("phone", "13800000001");
        // Linking the customer to the logged-in user's id lets the phone search find it.
        customer.addProperty("consultant_id", user.get("_id").getAsString());
        backend.save("customers", customer);
        click(view(main), R.id.image_button_main_screen_search);
        Activity search = next(main);
        assertEquals("客户搜索", DashboardTest.text(search, R.id.title_text));
        type(search, R.id.edit_text_customer_search_list_screen_phone, "13800000001");
        click(view(search), R.id.button_customer_search_list_screen_search);
        waitFor(() -> CustomerListTest.find(view(search), "张三") != null);
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        click(view(main), R.id.image_button_me_info_service);
        Activity feedback = next(main);
        // An empty submission must show a toast and save nothing, even after pending work settles.
        click(view(feedback), R.id.text_view_feedback_list_screen_submit);
        assertEquals("请输入要发送的内容", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(backend.records("feedbacks").isEmpty());
    }

    @Test
    public void leaveInformationOfCustomer() {
        // Three logs for one phone from two distinct sources; the tip below must list 2 rows, one
        // per source.
        for (String source : new String[]{"汽车之家", "易车", "汽车之家"}) {
            JsonObject log = new JsonObject();
            log.addProperty("phone", "13800000001");
            log.addProperty("source", source);
            backend.save("leadSameLogs", log);
        }
        Customer customer = new Customer();
        customer.setName("张三");
        customer.setPhone("13800000001");
        customer.setIsSameLead(true);
        // The adapter is built directly with one customer flagged as a same lead, so the leave
        // information entry must show on its row.
        CustomerWillingListAdapter adapter = new CustomerWillingListAdapter(main, Collections.singletonList(customer), "",
                new Handler(), c -> { });
        View row = adapter.getView(0, null, new FrameLayout(main));
        assertEquals(View.VISIBLE, row.findViewById(R.id.text_view_customer_willing_list_item_leave_information).getVisibility());
        row.findViewById(R.id.linear_customer_willing_list_item_leave_information).performClick();
        // The lookup behind the tap is asynchronous, so the test waits until a screen has been
        // started before taking it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Activity tip = next(main);
        assertEquals(2, rows(tip.findViewById(R.id.list_view_leave_detail_list)));

        // A phone that left nothing opens nothing.
        customer.setPhone("13900000009");
        adapter.getView(0, null, new FrameLayout(main)).findViewById(R.id.linear_customer_willing_list_item_leave_information).performClick();
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** An announcement's detail shows the day it was published, not the day it was written. */
    @Test
    public void announcementShowsItsPublishDate() {
        JsonObject notice = announcement();
        // Changing the dates on the stored record after saving means the detail must read them,
        // and its time field must show only the date part of publishOn.
        notice.addProperty("createdOn", "2026-01-01 09:00:00");
        notice.addProperty("publishOn", "2026-01-05 09:00:00");
        Activity detail = start(PubMsgDetailScreen.class, new Intent().putExtra("key_pubmsg_id", notice.get("_id").getAsString()));
        waitFor(() -> "放假通知".equals(text(detail, R.id.text_view_pub_msg_detail_title)));
        assertEquals("2026-01-05", text(detail, R.id.text_view_pub_msg_detail_time));
    }
}
