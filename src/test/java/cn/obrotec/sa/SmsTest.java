/*
 * Drives the SMS screens under Robolectric, with a content provider registered for the "mms-sms"
 * authority before each login. form() writes a template through SMSFormScreen, and the tests then
 * check it both in the backend's "smsTemplates" records and in SMSService's local store. Sending
 * goes through SMSSendScreen, which opens a customer picker and a template list for a result;
 * pass() hands each result back. synced() must run before a template row is clicked, so that the
 * row carries its id. The sent-message broadcast is replayed from the intent saved by the shadow
 * SmsManager, after which the screen records a history and finishes.
 */
package cn.obrotec.sa;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.service.contact.SMSService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.SMSFormScreen;
import cn.obrotec.sa.ui.SMSListScreen;
import cn.obrotec.sa.ui.SMSSendScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SMS templates written and kept, a message sent to a customer and reported. */
public class SmsTest extends AppTestBase {

    /** The phone's conversation threads (Threads.getOrCreateThreadId asks it for one id). */
    public static class Threads extends ContentProvider {
        /**
         * onCreate returns true so the provider counts as loaded. query ignores its uri,
         * projection and selection and always answers with one row whose _id is 7, so every
         * thread-id lookup gets 7.
         */
        public boolean onCreate() { return true; }
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id"});
            c.addRow(new Object[]{7L});
            return c;
        }
        /**
         * The other operations do nothing: they give no type, insert no row and report zero rows
         * changed.
         */
        public String getType(Uri u) { return null; }
        public Uri insert(Uri u, ContentValues v) { return null; }
        public int delete(Uri u, String s, String[] a) { return 0; }
        public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        // The provider is registered before logIn, so anything that asks "mms-sms" for a thread id
        // during the test reaches it.
        Robolectric.setupContentProvider(Threads.class, "mms-sms");
        logIn();
    }

    /**
     * Fills in title, content and the fixed signature, then presses the button with the delete id.
     * On a new template that button saves, as the later tests rely on.
     */
    private SMSFormScreen form(String title, String content) {
        SMSFormScreen form = start(SMSFormScreen.class, new Intent());
        type(form, R.id.edit_text_sms_list_screen_title, title);
        type(form, R.id.edit_text_sms_list_screen_content, content);
        type(form, R.id.edit_text_sms_list_screen_sign, "【测试店】");
        click(form.getWindow().getDecorView(), R.id.image_button_sms_list_screen_delete);
        // Blocks until the form finishes, so that assertions made right after form() see the saved
        // template.
        waitFor(form::isFinishing);
        return form;
    }

    /**
     * Waits until a template list has stored the server's templates on its worker, which says so by a broadcast (both
     * lists send the same action), and shows them: until then a row's click reads a template without its id.
     */
    private static void synced(ListView rows) {
        // The broadcast log keeps every intent sent so far, so a refresh sent earlier by another
        // list in the same test also ends this first wait.
        waitFor(() -> shadowOf(App.getApp()).getBroadcastIntents().stream()
                .anyMatch(i -> SMSListScreen.SMS_LIST_SCREEN_ACTION_UI_REFRESH.equals(i.getAction())));
        // Then waits for at least one data row, not counting headers and footers.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > rows.getHeaderViewsCount() + rows.getFooterViewsCount());
    }

    /** Hands the result of the screen from, opened by to for a result, back to it. */
    private static void pass(Activity to, Activity from) {
        // Gives to the intent it started for a result, along with from's result code and data, the
        // way the system does when from finishes. Call it only after from has set its result.
        shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(),
                shadowOf(from).getResultIntent());
    }

    @Test
    public void writesTemplateAndSendsItToCustomer() {
        form("到店", "欢迎到店试驾");
        // The server keeps the template, and its _id must equal the local copy's remote id, which
        // shows the save synced.
        JsonObject kept = backend.records("smsTemplates").get(0);
        assertEquals("欢迎到店试驾", kept.get("content").getAsString());
        assertEquals(kept.get("_id").getAsString(), SMSService.getInstance().loadAll().get(0).getRemoteId());

        // The customer belongs to the logged-in user as both consultant and user, and has a remote
        // id, so the import list can show it.
        Customer customer = new Customer();
        customer.setName("张三");
        customer.setPhone("13800000001");
        customer.setConsultantId(App.getLoginUser().getId());
        customer.setUserId(App.getLoginUser().getId());
        customer.setRemoteId("c1");
        CustomerService.getInstance().save(customer);

        SMSSendScreen send = start(SMSSendScreen.class, new Intent());
        // The add button opens the customer import screen for a result.
        click(send.getWindow().getDecorView(), R.id.text_view_sms_send_screen_add);
        Activity customers = next(send);
        ListView people = customers.findViewById(R.id.list_view_sms_customer_import_screen);
        waitFor(() -> people.getAdapter() != null && people.getAdapter().getCount() > people.getHeaderViewsCount() + people.getFooterViewsCount());
        // Position getHeaderViewsCount() is the first data row, so this selects the only customer.
        people.performItemClick(null, people.getHeaderViewsCount(), 0);
        click(customers.getWindow().getDecorView(), R.id.button_sms_customer_import_screen_save);
        // The save on the picker sets its result; handing it back fills the recipient field with
        // the customer's name.
        pass(send, customers);
        assertEquals("张三", ((TextView) send.findViewById(R.id.edit_text_sms_send_screen_send_object)).getText().toString());

        click(send.getWindow().getDecorView(), R.id.text_view_sms_send_screen_templates);
        Activity list = next(send);
        ListView rows = list.findViewById(R.id.list_view_sms_list_screen);
        synced(rows);
        // Clicking the first template row makes it the list's result. pass() then moves its
        // content onto the send screen.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        pass(send, list);

        click(send.getWindow().getDecorView(), R.id.button_sms_send_screen_send);
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("13800000001", sent.getDestinationAddress());
        // The text sent is the content with the signature directly after it, with nothing in
        // between.
        assertEquals("欢迎到店试驾【测试店】", sent.getText());
        // The radio reports the message sent.
        send.sendOrderedBroadcast(shadowOf(sent.getSentIntent()).getSavedIntent(), null, null, null, Activity.RESULT_OK, null, null);
        // The RESULT_OK report makes the screen store a history and then finish.
        waitFor(send::isFinishing);
        JsonObject history = backend.records("smsHistories").get(0);
        // The single recipient is stored with a comma after it: "13800000001,".
        assertEquals("13800000001,", history.get("phones").getAsString());
        assertEquals("欢迎到店试驾【测试店】", history.get("content").getAsString());
    }

    @Test
    public void sendNeedsRecipientAndContent() {
        // No recipient: pressing send only shows a toast.
        SMSSendScreen send = start(SMSSendScreen.class, new Intent());
        type(send, R.id.edit_text_sms_send_screen_content, "你好");
        click(send.getWindow().getDecorView(), R.id.button_sms_send_screen_send);
        assertEquals("发送对象不能为空，请输入", ShadowToast.getTextOfLatestToast());

        // The name and phone extras fill in the recipient, so with no content the content toast
        // shows instead.
        send = start(SMSSendScreen.class, new Intent().putExtra("key_customer_name", "张三").putExtra("key_customer_phone", "138"));
        click(send.getWindow().getDecorView(), R.id.button_sms_send_screen_send);
        assertEquals("请输入短信内容 ，请确认", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contentPastedPastTheCapIsCutToTheRoomTheSignatureLeaves() {
        // Content plus signature is capped at 300 characters. The signature 【测试店】 is 5 characters,
        // so a 298-character paste, which would make 303, is cut to 300 - 5 = 295.
        SMSFormScreen form = start(SMSFormScreen.class, new Intent());
        type(form, R.id.edit_text_sms_list_screen_sign, "【测试店】");
        type(form, R.id.edit_text_sms_list_screen_content, "一".repeat(298));
        assertEquals("一".repeat(295), ((TextView) form.findViewById(R.id.edit_text_sms_list_screen_content)).getText().toString());
        assertEquals("短信内容及签名最多只能输入300个字", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void templateNeedsTitleAndIsKeptWhenServerRefusesIt() {
        // A first template titled "到店" reaches the server.
        form("到店", "一");
        SMSFormScreen empty = start(SMSFormScreen.class, new Intent());
        type(empty, R.id.edit_text_sms_list_screen_content, "内容");
        // A form with content but no title stays open and only shows a toast.
        click(empty.getWindow().getDecorView(), R.id.image_button_sms_list_screen_delete);
        assertEquals("标题不能为空，请输入", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        // A second template with the same title is refused by the server, so it stays local and
        // unsynced and a different toast shows.
        form("到店", "二");
        // The server keeps one per title; the second stays on the phone, not synced.
        assertEquals(1, backend.records("smsTemplates").size());
        assertEquals(1, SMSService.getInstance().listUnSync().size());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("保存成功，暂存在手机"));
    }

    @Test
    public void templateIsEditedAndDeletedFromList() {
        form("到店", "一");
        Activity list = start(SMSListScreen.class, new Intent());
        ListView rows = list.findViewById(R.id.list_view_sms_list_screen);
        synced(rows);
        // Clicking the first synced row opens the edit form, which next() returns.
        rows.performItemClick(null, rows.getHeaderViewsCount(), 0);
        Activity edit = next(list);
        type(edit, R.id.edit_text_sms_list_screen_content, "二");
        // An existing template saves through the save button, not the delete-id button.
        click(edit.getWindow().getDecorView(), R.id.button_sms_list_screen_save);
        waitFor(edit::isFinishing);
        assertEquals("二", backend.records("smsTemplates").get(0).get("content").getAsString());

        // Reopening the form with the same intent loads the same template. Now the delete-id
        // button asks for confirmation instead of saving.
        Activity delete = start(SMSFormScreen.class, edit.getIntent());
        click(delete.getWindow().getDecorView(), R.id.image_button_sms_list_screen_delete);
        // The dialog puts its confirm label on the negative button, so that is the one pressed.
        Button sure = ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("确定", sure.getText().toString());
        sure.performClick();
        waitFor(delete::isFinishing);
        // Deleting removes the template from both the server and the local store.
        assertTrue(backend.records("smsTemplates").isEmpty());
        assertTrue(SMSService.getInstance().loadAll().isEmpty());
    }
}
