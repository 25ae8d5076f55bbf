/*
 * Drives the app's test drive flow end to end on Robolectric against the shared fake backend: the
 * week strip on the task tab, the photo agreement form, the customer's signature, the list row and
 * the feedback message. Each test logs in through openTab or mainScreen and then works the screens
 * by hand. Each started activity is fetched with next, and its result is routed back to the caller
 * with receiveResult. The asynchronous loads and uploads are awaited with waitFor. The helpers
 * share the main and list fields, which openTab fills, so openTab or openForm must run before list
 * is used.
 */
package cn.obrotec.sa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.TestDriveAgreementCreateCardScreen;
import cn.obrotec.sa.ui.TestDriveAgreementSignScreen;
import cn.obrotec.sa.ui.TestDriveFeedBackScreen;
import cn.obrotec.sa.ui.TestDriveImgLoadScreen;
import cn.obrotec.sa.ui.adapter.RetouchDateAdapter;
import cn.obrotec.sa.ui.fragment.TestDriveListFragment;
import cn.obrotec.sa.util.PreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test drives listed by week on the task tab, an agreement made with ID card and licence photos, signed by the
 * customer, and its feedback form sent.
 */
public class TestDriveTest extends AppTestBase {
    /**
     * Shared by the form, the pact records and the feedback check, so the row, the customer card
     * and the sent message can all be matched to one phone.
     */
    private static final String PHONE = "13800000021";
    private MainScreen main;
    private TestDriveListFragment list;

    @Test
    public void agreementWithPhotosIsSignedListedAndGetsFeedback() throws Exception {
        // Storage is reported as mounted and a provider is registered under the media store
        // authority before any photo is taken, because photo writes its JPEG under the external
        // storage directory and MediaStoreStandIn answers whatever the capture flow asks of the
        // media store.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        TestDriveImgLoadScreen form = openForm();
        // The hint is checked on the still empty list, before any agreement exists.
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.hint_text_test_drive_screen).getVisibility());
        type(form, R.id.edit_text_test_drive_image_upload_screen_name, "张三");
        type(form, R.id.edit_text_test_drive_image_upload_screen_phone, PHONE);
        type(form, R.id.edit_text_test_drive_image_upload_screen_cardId, "110101199001011234");
        // Three of the four photo slots are filled below, and the saved pact is checked for
        // exactly those three URLs.
        pickCar(form);
        photo(form, R.id.image_view_test_drive_image_upload_cardPhotoUrl1, "IDCardFront.jpg");
        photo(form, R.id.image_view_test_drive_image_upload_cardPhotoUrl2, "IDCardBack.jpg");
        photo(form, R.id.image_view_test_drive_image_upload_screen_drivingPhotoUrl2, "DrivingLicenceBack.jpg");

        click(form.getWindow().getDecorView(), R.id.button_history_image_upload_mode_screen_next);
        // Saving is asynchronous, so the test waits until the sign screen has been started. The
        // intent is only peeked at and kept so that the sign screen's result can later be
        // delivered against it.
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        Intent signIntent = shadowOf(form).peekNextStartedActivity();
        TestDriveAgreementSignScreen sign = (TestDriveAgreementSignScreen) next(form);
        // The three uploads ran before the save, so each photo field of the first stored pact
        // holds a backend file URL.
        JsonObject pact = backend.records("tryCarPacts").get(0);
        assertTrue(pact.get("cardPhotoUrl1").getAsString().contains("/files/"));
        assertTrue(pact.get("cardPhotoUrl2").getAsString().contains("/files/"));
        assertTrue(pact.get("drivingPhotoUrl2").getAsString().contains("/files/"));

        // The customer signs on the agreement's page, then the consultant confirms.
        post("/mobile/tryCarPact/sign/" + pact.get("_id").getAsString());
        click(sign.getWindow().getDecorView(), R.id.button_test_drive_web_screen_action);
        waitFor(sign::isFinishing);
        // The sign screen's result code goes back to the form, which finishes once it hears that
        // the agreement was signed.
        shadowOf(form).receiveResult(signIntent, shadowOf(sign).getResultCode(), null);
        assertTrue(form.isFinishing());

        // Back on the list, today's cell of the week strip shows the agreement.
        GridView week = (GridView) ((ViewFlipper) list.getView().findViewById(R.id.flipper3)).getChildAt(0);
        shadowOf(week).performItemClick(((RetouchDateAdapter) week.getAdapter()).getTodayPosition());
        TextView total = list.getView().findViewById(R.id.txt_test_drive_total);
        // The total label is filled asynchronously, so the test polls until it counts exactly the
        // one agreement.
        waitFor(() -> "已试驾1个".equals(total.getText().toString()));
        ListView rows = list.getView().findViewById(R.id.list_view_test_drive_list_fragment);
        // The first data row comes after any header views, and the adapter builds it afresh, so
        // its click listeners are live even though the row is not attached to the list.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("张三", ((TextView) row.findViewById(R.id.text_view_test_drive_list_item_name)).getText().toString());
        assertEquals("速腾", ((TextView) row.findViewById(R.id.text_view_test_drive_list_item_car_type)).getText().toString());

        // Not yet a customer: the row opens the customer card with the agreement's phone.
        click(row, R.id.linear_layout_test_drive_list_item_info);
        Activity card = next(main);
        assertTrue(card instanceof TestDriveAgreementCreateCardScreen);
        // The phone field belongs to a fragment of the card screen that appears later, so the test
        // waits for the view before reading it.
        waitFor(() -> card.findViewById(R.id.edit_text_customer_form_new_info_fragment_phone) != null);
        assertEquals(PHONE, ((TextView) card.findViewById(R.id.edit_text_customer_form_new_info_fragment_phone)).getText().toString());

        click(row, R.id.button_test_drive_agreement_feed_back);
        TestDriveFeedBackScreen feedback = (TestDriveFeedBackScreen) next(main);
        click(feedback.getWindow().getDecorView(), R.id.button_test_drive_web_screen_action);
        // Sending is confirmed in the dialog, and the message reaches the backend only after that
        // click.
        ShadowDialog.getLatestDialog().findViewById(R.id.test_drive_feed_back_dialog_send_btn).performClick();
        waitFor(() -> backend.records("tryCarPactMessages").size() == 1);
        assertEquals(PHONE, backend.records("tryCarPactMessages").get(0).get("phone").getAsString());
    }

    @Test
    public void addingIsRefusedUntilTheManagerSetsTestDrivesUp() {
        // With the manager's setting off, the add button only shows a toast.
        // getNextStartedActivity then proves that no screen was started.
        user.addProperty("isSetTryCarInfo", false);
        openTab();
        click(list.getView(), R.id.add_test_drive_btn);
        assertEquals("经理尚未提交企业信息，快提醒经理到“基础设置-试乘试驾”进行设置吧~~~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void saveRefusesMissingFieldsAndASecondAgreementOfTheDay() {
        // Today's agreement for the same phone already exists. The test marks the object that save
        // returns as signed, so the final save must be refused as a second agreement of the day.
        JsonObject signed = backend.save("tryCarPacts", pact());
        signed.addProperty("signedOn", System.currentTimeMillis());
        TestDriveImgLoadScreen form = openForm();
        View root = form.getWindow().getDecorView();
        // Each press of next exposes the first missing field in the fixed order car type, phone,
        // name, ID number, so each field is filled only after its toast has been checked.
        click(root, R.id.button_history_image_upload_mode_screen_next);
        assertEquals("试驾车型请选择", ShadowToast.getTextOfLatestToast());
        pickCar(form);
        click(root, R.id.button_history_image_upload_mode_screen_next);
        assertEquals("手机号码不能为空，请输入", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edit_text_test_drive_image_upload_screen_phone, PHONE);
        click(root, R.id.button_history_image_upload_mode_screen_next);
        assertEquals("姓名不能为空，请输入", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edit_text_test_drive_image_upload_screen_name, "张三");
        click(root, R.id.button_history_image_upload_mode_screen_next);
        assertEquals("身份证号码不能为空，请输入", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edit_text_test_drive_image_upload_screen_cardId, "110101199001011234");
        click(root, R.id.button_history_image_upload_mode_screen_next);
        // The one-per-day rule is enforced only after every local check has passed, and its toast
        // arrives asynchronously. Afterwards no screen is started and the record count stays at 1.
        waitFor(() -> "同一手机号码的客户一天内只能签署一份试驾协议".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(form).getNextStartedActivity());
        assertEquals(1, backend.records("tryCarPacts").size());
    }

    @Test
    public void confirmingBeforeTheCustomerSignsKeepsTheSignScreen() {
        mainScreen();
        // The pact is saved without signedOn, so the backend still sees it as unsigned when the
        // consultant confirms.
        JsonObject pact = backend.save("tryCarPacts", pact());
        Activity sign = start(TestDriveAgreementSignScreen.class, new Intent()
                .putExtra("URL", "https://crm.example/mobile/tryCarPact/sign/" + pact.get("_id").getAsString())
                .putExtra("TRYCARPACTID", pact.get("_id").getAsString()));
        click(sign.getWindow().getDecorView(), R.id.button_test_drive_web_screen_action);
        waitFor(() -> "客户尚未签署试驾协议".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sign.isFinishing());
    }

    @Test
    public void weekStripGoesBackAWeekAtATime() {
        openTab();
        // getValue runs from 1 for Monday to 7 for Sunday, so % 7 is 0 on a Sunday. sunday is
        // therefore today or the Sunday before it.
        LocalDate today = LocalDate.now(), sunday = today.minusDays(today.getDayOfWeek().getValue() % 7);
        TextView shown = list.getView().findViewById(R.id.tv_date);
        // Back into the month before one that begins on a Sunday (one comes at least every 14 months): no week is
        // skipped.
        for (int k = 1; k == 1 || sunday.minusWeeks(k - 2).getDayOfMonth() != 1; k++) {
            long down = SystemClock.uptimeMillis();
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            for (int step = 0; step < 3; step++) {
                // The down, move and up events are 50 ms apart, and x rises from 300 to 500 at y
                // 400. This drags 200 px to the right, which must turn the strip back one week.
                main.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 50, actions[step], 300 + step * 100, 400, 0));
            }
            // The date label tracks today's weekday within the week shown, so after k swipes it
            // reads today minus k weeks.
            assertEquals(today.minusWeeks(k).format(DateTimeFormatter.ofPattern("yyyy年M月d日")), shown.getText().toString());
        }
    }

    /** An agreement of today for PHONE, as the app makes it, not yet signed. */
    private JsonObject pact() {
        JsonObject pact = new JsonObject();
        pact.addProperty("name", "张三");
        pact.addProperty("phone", PHONE);
        pact.addProperty("userId", user.get("_id").getAsString());
        pact.addProperty("createdOn", System.currentTimeMillis());
        return pact;
    }

    /** Picks the only car series in the catalogue through the series picker, as in a one-brand dealer. */
    private void pickCar(TestDriveImgLoadScreen form) {
        // The serial is saved, and the one-brand preference set, before the picker opens, so the
        // picker loads with that state in place.
        JsonObject serial = new JsonObject();
        serial.addProperty("serial", "速腾");
        serial.addProperty("brand", "大众");
        backend.save("serials", serial);
        PreferencesUtil.putBoolean("hasOnlyOneBrand", true);
        click(form.getWindow().getDecorView(), R.id.text_view_test_drive_image_upload_screen_carType);
        // The picker intent is peeked at and kept, because the picker's result has to be delivered
        // against it.
        Intent pick = shadowOf(form).peekNextStartedActivity();
        Activity picker = next(form);
        ListView models = picker.findViewById(R.id.list_view_serialmodel_list_screen);
        // The adapter is set and filled asynchronously. Once it has more than two rows, position 1
        // is clicked, and it must be the saved serial, as the assertion on the car type label
        // confirms.
        waitFor(() -> models.getAdapter() != null && models.getAdapter().getCount() > 2);
        shadowOf(models).performItemClick(1);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("速腾", ((TextView) form.findViewById(R.id.text_view_test_drive_image_upload_screen_carType)).getText().toString());
    }

    /** Logs in and opens the test drive tab of the task tab and its add button. */
    private TestDriveImgLoadScreen openForm() {
        // The flag is set before openTab logs in, so the add button opens the form instead of
        // refusing with a toast, as in addingIsRefusedUntilTheManagerSetsTestDrivesUp.
        user.addProperty("isSetTryCarInfo", true);
        openTab();
        click(list.getView(), R.id.add_test_drive_btn);
        return (TestDriveImgLoadScreen) next(main);
    }

    /** Logs in and opens the test drive tab of the task tab, once its list has loaded. */
    private void openTab() {
        main = mainScreen();
        click(main.getWindow().getDecorView(), R.id.radio_button_main_screen_task);
        // settle lets the tab switch finish before the inner test drive tab is clicked, and again
        // before the fragments are searched.
        settle();
        click(main.getWindow().getDecorView(), R.id.radio_button_task_fragment_test_drive);
        settle();
        // The fragment is not held by the activity as a field, so it is found among the support
        // fragment manager's fragments, and the last match wins.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TestDriveListFragment) list = (TestDriveListFragment) f;
        }
        TextView total = list.getView().findViewById(R.id.txt_test_drive_total);
        // An empty total means the week's list has not loaded yet.
        waitFor(() -> total.getText().length() > 0);
    }

    /** Takes a photo for the slot: the camera writes the file it is given, then the upload runs. */
    private static void photo(Activity form, int slot, String file) throws Exception {
        // The toast count is taken before the click, so only a toast raised by this upload ends
        // the wait.
        int toasts = ShadowToast.shownToastCount();
        click(form.getWindow().getDecorView(), slot);
        // getNextStartedActivity consumes the camera intent, so the next photo call sees its own
        // intent and not this one.
        Intent camera = shadowOf(form).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A small 40×30 JPEG at quality 80 is written under the file name this slot expects, which
        // is the file the capture result then points the upload at.
        try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "Smart360/SmartSales/picture/" + file))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        // The result has no data intent, so the screen must pick up the photo from the file
        // written above.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("文件上传成功！", ShadowToast.getTextOfLatestToast());
    }

    /** The device's media store, asked to scan the file a camera intent names; it finds nothing. */
    public static class MediaStoreStandIn extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        public Bundle call(String method, String arg, Bundle extras) {
            return new Bundle();
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * A POST with output enabled and the stream closed at once sends an empty body. The test
     * asserts on the response code because there is no body to inspect.
     */
    private void post(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().close();
        assertEquals(200, c.getResponseCode());
    }
}
