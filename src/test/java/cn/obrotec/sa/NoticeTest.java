/*
 * Robolectric tests for dashboard notices, the comment list and the rate web page. Each test seeds
 * the fake backend with records, then checks what the screens show and what taps write back.
 * notice, rows and text come from DashboardTest. row finds the first adapter view whose texts
 * contain a string, commented saves a history plus the manager's comment on it, and answer fills
 * the open reply popup and sends it. Tests call mainScreen to log in before starting a screen
 * directly with start.
 */
package cn.obrotec.sa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import cn.obrotec.sa.ui.CommentListScreen;
import cn.obrotec.sa.ui.DashboardCustomerUserMessagesScreen;
import cn.obrotec.sa.ui.DashboardNoticeAuditListScreen;
import cn.obrotec.sa.ui.DashboardRateScreen;

import static cn.obrotec.sa.DashboardTest.notice;
import static cn.obrotec.sa.DashboardTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Notices and user messages, comments and the backend's web pages. */
public class NoticeTest extends AppTestBase {

    @Test
    public void noticesAreListedMarkedReadAndDeleted() {
        // The audit notice is kept so the test can poll its isRead and isDelete fields. The second
        // notice must survive the deletion.
        JsonObject audit = notice(this, "经理审批结果", "战败申请已通过", "customerIds", "none");
        notice(this, "收到打赏", "收到打赏 5 龙币", "customerIds", "none");
        mainScreen();
        Activity screen = start(DashboardCustomerUserMessagesScreen.class, new Intent());
        ListView list = screen.findViewById(R.id.list_view_dashboard_customer_usermessages_screen);
        waitFor(() -> rows(list).contains("战败申请已通过"));
        View row = row(list, "战败申请已通过");
        click(row, R.id.linear_layout_dashboard_fragment_notice_list_item);
        waitFor(() -> audit.get("isRead").getAsBoolean());
        // Reading one of the two unread notices leaves the count at 1条未读消息.
        waitFor(() -> DashboardTest.text(screen, R.id.text_view_dashboard_customer_usermessages_screen_count).equals("1条未读消息"));
        row.findViewById(R.id.linear_layout_dashboard_fragment_notice_list_item).performLongClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Here the confirming button is the negative one, labelled 确定. Its label is checked before
        // the click so the test does not press a cancel.
        Button delete = confirm.getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("确定", delete.getText().toString());
        delete.performClick();
        // Deleting flags the stored record with isDelete rather than removing it from the
        // collection.
        waitFor(() -> audit.has("isDelete"));
        waitFor(() -> !rows(list).contains("战败申请已通过"));
        assertTrue(rows(list).contains("收到打赏 5 龙币"));
    }

    /**
     * The list of one category keeps its notices when the list of all notices, which hears the same refresh, is open
     * too: it used to store its own copies (no category) over them, and the category showed "暂无内容".
     */
    @Test
    public void categoryListShowsItsNoticesBesideTheListOfAll() {
        // noticeFlag 4 is set on the record after saving, so the flag-4 list must pick it up from
        // the backend's copy.
        notice(this, "收到客户", "收到客户 张三", "customerIds", "none").addProperty("noticeFlag", "4");
        mainScreen();
        Activity all = start(DashboardCustomerUserMessagesScreen.class, new Intent());
        waitFor(() -> rows(all.findViewById(R.id.list_view_dashboard_customer_usermessages_screen)).contains("张三"));
        // The list of all notices is opened first and stays open while the category list loads.
        Activity customers = start(DashboardNoticeAuditListScreen.class, new Intent().putExtra("noticeFlag", "4"));
        ListView list = customers.findViewById(R.id.list_view_pub_msg_list_screen);
        waitFor(() -> rows(list).contains("收到客户 张三"));
        // Settling and asserting again ensures a later refresh heard by the list of all does not
        // empty the category list.
        settle();
        assertTrue(rows(list).contains("收到客户 张三"));
        assertEquals("客户(1)", DashboardTest.text(customers, R.id.title_text));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured
    public void commentsAreReadAnsweredAndDeleted() {
        // The manager is the comment's author, so every answer must carry the manager's id as
        // toUserId.
        JsonObject manager = backend.addUser(BRIEF, "经理", "x");
        JsonObject customer = new JsonObject();
        customer.addProperty("consultant_id", user.get("_id").getAsString());
        customer.addProperty("name", "张三");
        backend.save("customers", customer);
        JsonObject history = new JsonObject();
        history.addProperty("userId", user.get("_id").getAsString());
        history.addProperty("customerId", customer.get("_id").getAsString());
        history.addProperty("description", "到店看车");
        history.addProperty("createdOn", System.currentTimeMillis());
        commented(history, manager);
        ListView list = commentList();
        ListView child = row(list, "到店看车").findViewById(R.id.list_view_comment_list_item_child);
        assertTrue(rows(child).contains("跟紧一点"));
        // Tapping the manager's comment opens the reply popup that answer fills.
        click(child.getAdapter().getView(0, null, child), R.id.linear_layout_comment_list_item_child_comment);
        answer("好的\n明天再约");
        waitFor(() -> backend.records("comments").size() == 2);
        assertEquals(manager.get("_id").getAsString(), backend.records("comments").get(1).get("toUserId").getAsString());
        waitFor(() -> rows((ListView) row(list, "到店看车").findViewById(R.id.list_view_comment_list_item_child)).contains("好的"));
        ListView answered = row(list, "到店看车").findViewById(R.id.list_view_comment_list_item_child);
        // an answer of two lines is as tall as two lines
        TextView two = answered.getAdapter().getView(1, null, answered).findViewById(R.id.text_view_comment_list_item_child_comment);
        // The width is fixed at 600 and the height is left unspecified, so the measured height
        // follows the number of text lines.
        two.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        assertTrue(two.getMeasuredHeight() >= 2 * two.getLineHeight());
        click(answered.getAdapter().getView(1, null, answered), R.id.linear_layout_comment_list_item_child_comment);
        // Tapping one's own answer opens a dialog whose right button deletes it, taking the
        // comments count back to 1.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_my_dialog_right).performClick();
        waitFor(() -> backend.records("comments").size() == 1);
    }

    /** The reply icon of another user's comment offers 回复, which answers that comment. */
    @Test
    public void replyIconAnswersTheComment() {
        JsonObject manager = backend.addUser(BRIEF, "经理", "x");
        JsonObject history = new JsonObject();
        history.addProperty("userId", user.get("_id").getAsString());
        history.addProperty("description", "到店看车");
        history.addProperty("createdOn", System.currentTimeMillis());
        commented(history, manager);
        ListView list = commentList();
        ListView child = row(list, "到店看车").findViewById(R.id.list_view_comment_list_item_child);
        click(child.getAdapter().getView(0, null, child), R.id.reply_icon);
        // The reply icon shows a popup window, and its discuss entry opens the reply box.
        click(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), R.id.discuss);
        answer("好的");
        waitFor(() -> backend.records("comments").size() == 2);
        assertEquals(manager.get("_id").getAsString(), backend.records("comments").get(1).get("toUserId").getAsString());
    }

    @Test
    public void moreCommentsAfterAnAnswerFollowTheFirstPage() {
        JsonObject manager = backend.addUser(BRIEF, "经理", "x");
        // Twelve histories, each a minute older than the last, so 记录01 is the newest. 记录05 shows
        // on the first page and 记录10 only after loading more.
        for (int i = 1; i <= 12; i++) {
            JsonObject history = new JsonObject();
            history.addProperty("userId", user.get("_id").getAsString());
            history.addProperty("description", String.format("记录%02d", i));
            history.addProperty("createdOn", System.currentTimeMillis() - i * 60000L);
            commented(history, manager);
        }
        mainScreen();
        CommentListScreen screen = start(CommentListScreen.class, new Intent());
        ListView list = screen.findViewById(R.id.list_view_comment_list_screen);
        waitFor(() -> rows(list).contains("记录05"));
        screen.onLoadMore();
        waitFor(() -> rows(list).contains("记录10"));
        // an answer loads the list again from its first page
        ListView child = row(list, "记录01").findViewById(R.id.list_view_comment_list_item_child);
        click(child.getAdapter().getView(0, null, child), R.id.linear_layout_comment_list_item_child_comment);
        answer("好的");
        // Thirteen comments mean the answer was saved. Losing 记录10 shows the list went back to its
        // first page only.
        waitFor(() -> backend.records("comments").size() == 13 && !rows(list).contains("记录10"));
        // so the next page is the second one again
        screen.onLoadMore();
        waitFor(() -> rows(list).contains("记录10"));
    }

    @Test
    public void rateFigureOpensItsPageWithTheToken() throws Exception {
        Activity main = mainScreen();
        click(main.getWindow().getDecorView(), R.id.linear_layout_dashboard_fragment_month_retouch_rate);
        Activity page = next(main);
        assertEquals(DashboardRateScreen.class, page.getClass());
        android.webkit.WebView web = (android.webkit.WebView) ((ViewGroup) page.findViewById(R.id.webView)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        // The page URL is the backend URL, the /back/page path with the login token as auth, and
        // the #/rateAnalyse/tasks fragment.
        assertEquals(backend.url() + "/back/page?auth=" + App.getToken() + "#/rateAnalyse/tasks", url);
        // The URL is fetched from the fake backend to check that the page it serves holds the rate
        // section at 0%.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("<section id=\"/rateAnalyse/tasks\"><h3>回访完成率 0%"));
        }
    }

    /** The comment list, opened from the main screen, once it shows the commented contact "到店看车". */
    private ListView commentList() {
        // mainScreen logs in first, so the comment list loads for the test user.
        mainScreen();
        Activity screen = start(CommentListScreen.class, new Intent());
        ListView list = screen.findViewById(R.id.list_view_comment_list_screen);
        waitFor(() -> rows(list).contains("到店看车"));
        return list;
    }

    /** Saves the history and a comment of the manager's on it. */
    private void commented(JsonObject history, JsonObject manager) {
        // save gives the history its _id, which the comment then uses as historyId.
        backend.save("histories", history);
        JsonObject comment = new JsonObject();
        comment.addProperty("historyId", history.get("_id").getAsString());
        comment.addProperty("userId", manager.get("_id").getAsString());
        comment.addProperty("name", "经理");
        comment.addProperty("comment", "跟紧一点");
        comment.addProperty("createdOn", "2026-01-02 10:00:00");
        backend.save("comments", comment);
    }

    /** Types text into the open reply box and sends it. */
    private static void answer(String text) {
        // The reply box is the latest popup window the application has shown.
        View input = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((android.widget.EditText) input.findViewById(R.id.reply)).setText(text);
        click(input, R.id.send_msg);
    }

    /** The row of a list whose texts hold text. */
    private static View row(ListView list, String text) {
        // Each position, headers included, gets a fresh view. An AssertionError is thrown if no
        // row holds the text.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (DashboardTest.texts(row).contains(text)) return row;
        }
        throw new AssertionError("no row " + text);
    }
}
