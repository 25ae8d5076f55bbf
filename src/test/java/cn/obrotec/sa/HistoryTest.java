/*
 * Robolectric tests of the contact, booking, delivery and photo screens, each opened with the
 * intent extras the customer detail's buttons build. customer() logs in, saves the dealer's stage
 * labels and a willing level, and puts a customer both on the backend and in CustomerService. Its
 * local id is what the intents carry. Results are read from backend records, from local services,
 * from a screen's result intent, or from a private form field through reflection. Dialogs are
 * answered with answer, and lists that are not laid out are clicked through pick.
 */
package cn.obrotec.sa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bqhs.sa.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.obrotec.sa.app.service.lead.HistoryImageAppService;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.HistoryImage;
import cn.obrotec.sa.dao.VehicleCustomer;
import cn.obrotec.sa.dto.contact.HistoryDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.base.BrandRemoteService;
import cn.obrotec.sa.remote.service.base.StageLabelsRemoteService;
import cn.obrotec.sa.service.base.SerialModelService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.base.StageLabelsService;
import cn.obrotec.sa.service.contact.HistoryImageService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.VehicleCustomerService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.AddArriveTaskScreen;
import cn.obrotec.sa.ui.CustomerFormBookingVehicleInfoScreen;
import cn.obrotec.sa.ui.CustomerInfoScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleBookingHistoryFormScreen;
import cn.obrotec.sa.ui.HistoryFormBookingDeliveryScreen;
import cn.obrotec.sa.ui.HistoryFormScreen;
import cn.obrotec.sa.ui.LoginScreen;
import cn.obrotec.sa.ui.SerialModelListScreen;
import cn.obrotec.sa.ui.SplashScreen;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Contacts, bookings, lost bookings and deliveries, contact photos, opened with the intents the customer detail's buttons build. */
public class HistoryTest extends AppTestBase {

    @Test
    public void visitWithStageSchedulesTheNextCall() {
        Customer customer = customer("有效客户");
        HistoryFormScreen form = visitForm(customer);
        // The form writes a proposed next-call date asynchronously; the test waits until it is
        // filled.
        TextView proposed = form.findViewById(R.id.text_view_history_form_screen_retouch_task_date);
        waitFor(() -> proposed.length() > 0);
        GridView labels = form.findViewById(R.id.grid_view_history_stages_check_box_list);
        // Selects the first stage label, "试驾", the only label customer() saves.
        labels.performItemClick(labels.getAdapter().getView(0, null, labels), 0, 0);
        type(form, R.id.edit_text_history_form_screen_content, "看了车");
        save(form, R.id.button_history_form_screen_save);
        waitFor(form::isFinishing);
        JsonObject h = backend.records("histories").get(0);
        assertEquals("到店", h.get("reason").getAsString());
        // phaseTag is sent as a JSON array of the picked labels.
        assertEquals("[\"试驾\"]", h.get("phaseTag").toString());
        // The scheduled call is stored with a date that begins with the proposed date shown in the
        // form.
        assertTrue(backend.records("retouchTasks").get(0).get("scheduleDate").getAsString().startsWith(proposed.getText().toString()));
        // the customer detail's contact list reads it back
        List<History> listed = new ArrayList<>();
        // Reads the contacts back through the remote service, as the detail's list does, and
        // converts the first DTO to a History.
        HistoryRemoteService.getInstance().view(0, 2000, 0, customer, new AsyncCallBack<Response<Page<HistoryDTO>>>() {
            @Override
            public void onSuccess(Response<Page<HistoryDTO>> response) {
                listed.add(response.getData().getData().get(0).toHistory());
            }
        });
        waitFor(() -> !listed.isEmpty());
        assertEquals("试驾", listed.get(0).getStageLabels());
    }

    @Test
    public void emptyNoteIsRefused() {
        Customer customer = customer("有效客户");
        // 客户详情的 "添加备注" button (CustomerInfoWillingScreen)
        HistoryFormScreen form = start(HistoryFormScreen.class, new Intent().putExtra("key_customer_id", customer.getId())
                .putExtra("key_reason", "value_reason_manual_remark").putExtra("key_history_is_note", true));
        // A note with no text is refused by toast, and nothing is sent.
        save(form, R.id.button_history_form_screen_save);
        settle();
        assertEquals("不可以添加空的备注商谈", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.records("histories").isEmpty());
    }

    @Test
    public void savedVisitBringsTheServersCustomerBack() {
        Customer customer = customer("有效客户");
        HistoryFormScreen form = visitForm(customer);
        type(form, R.id.edit_text_history_form_screen_content, "看了车");
        save(form, R.id.button_history_form_screen_save);
        waitFor(form::isFinishing);
        // After the save, the local customer carries a latestContactOn, taken from the server's
        // copy.
        assertTrue(CustomerService.getInstance().load(customer.getId()).getLatestContactOn() != null);
    }

    @Test
    public void duplicateIsTakenAsSentAndAFailedSendKeepsTheContact() throws Exception {
        Customer customer = customer("有效客户");
        HistoryFormScreen form = visitForm(customer);
        // The form's private History, read through reflection, whose contactOn the duplicate
        // record copies.
        History history = (History) field(form, "history");
        // A server record with the same customer, user and contactOn as the form's history.
        JsonObject same = new JsonObject();
        same.addProperty("customerId", customer.getRemoteId());
        same.addProperty("userId", user.get("_id").getAsString());
        same.addProperty("contactOn", history.getContactOn().getTime());
        backend.save("histories", same);
        type(form, R.id.edit_text_history_form_screen_content, "又来了");
        save(form, R.id.button_history_form_screen_save);
        // The duplicate answer counts as sent: isSync becomes true and no second record is added.
        waitFor(() -> Boolean.TRUE.equals(history.getIsSync()));
        assertEquals(1, backend.records("histories").size());

        // With the customer gone from the server, the next send fails.
        backend.records("customers").clear();
        HistoryFormScreen second = visitForm(customer);
        type(second, R.id.edit_text_history_form_screen_content, "客户已删");
        save(second, R.id.button_history_form_screen_save);
        // The form still finishes, and the contact stays on the phone unsynced, with its text.
        waitFor(second::isFinishing);
        History kept = (History) field(second, "history");
        assertFalse(kept.getIsSync());
        assertEquals("客户已删", HistoryService.getInstance().load(kept.getId()).getDescription());
    }

    @Test
    public void bookingChangeIsRecordedAsAContact() {
        // Extra fields are name and value pairs on the server record. The deposit starts at 5000.
        Customer customer = customer("订车客户", "modelStat", "速腾", "color", "白", "deposit", "5000", "payMode", "0",
                "scheduleDeliveryOn", "2027-01-10 00:00:00");
        // 订车客户详情的 "修改订单" button (CustomerInfoBookingScreen)
        Activity form = start(CustomerFormBookingVehicleInfoScreen.class, new Intent()
                .putExtra("key_customer_id", customer.getId()).putExtra("key_isorder_id", true));
        // Changing the deposit to 8000 and saving records the change as a contact.
        type(form, R.id.edit_text_customer_form_booking_vehicle_info_booking, "8000");
        save(form, R.id.button_customer_form_screen_save);
        waitFor(form::isFinishing);
        JsonObject h = backend.records("histories").get(0);
        // The contact is flagged as an order change and carries the new deposit.
        assertTrue(h.get("isOrder").getAsBoolean());
        assertEquals(8000, h.get("deposit").getAsDouble(), 0);
    }

    @Test
    public void lostBookingWithOrderLoseReason() {
        // One lose reason with one subreason, so both lists have a single row at position 0.
        JsonObject reason = new JsonObject();
        reason.addProperty("company", BRIEF);
        reason.addProperty("name", "价格原因");
        JsonArray subs = new JsonArray();
        JsonObject sub = new JsonObject();
        sub.addProperty("name", "他店更便宜");
        sub.addProperty("description", "");
        subs.add(sub);
        reason.add("subreason", subs);
        backend.save("orderLoseReasons", reason);
        Customer customer = customer("订车客户");
        // 订车客户详情的 "添加备注" button (CustomerInfoBookingScreen)
        CustomerInfoVehicleBookingHistoryFormScreen form = start(CustomerInfoVehicleBookingHistoryFormScreen.class, new Intent()
                .putExtra("key_customer_id", customer.getId()).putExtra("key_reason", "value_reason_manual_remark")
                .putExtra("key_history_is_note", true));
        click(form.getWindow().getDecorView(), R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_lose_reason);
        // Keeps the request so the reasons screen's result can be sent back to it.
        Intent asked = shadowOf(form).peekNextStartedActivityForResult().intent;
        Activity reasons = next(form);
        ListView names = reasons.findViewById(R.id.history_form_lose_reason_screen_listview1);
        // Waits for the one reason to load before picking.
        waitFor(() -> names.getAdapter() != null && names.getAdapter().getCount() == 1);
        pick(names, 0);
        pick(reasons.findViewById(R.id.history_form_lose_reason_screen_listview2), 0);
        shadowOf(form).receiveResult(asked, Activity.RESULT_OK, shadowOf(reasons).getResultIntent());
        save(form, R.id.button_customer_info_vehicle_booking_history_form_screen_save);
        waitFor(form::isFinishing);
        JsonObject h = backend.records("histories").get(0);
        assertTrue(h.get("isLost").getAsBoolean());
        assertEquals("价格原因", h.get("loseReason").getAsString());
        // Saving a lost booking moves the server's customer to 订车申请战败.
        assertEquals("订车申请战败", backend.records("customers").get(0).get("status").getAsString());
    }

    /** What 回访任务's call log dialog (RetouchTaskListAdapter) sends for a call that was not answered. */
    private static Intent missedCall(Customer customer) {
        // Call duration 0 and reason value_reason_out; the task id "t1" names no task on the
        // backend.
        return new Intent().putExtra("key_customer_id", customer.getId()).putExtra("key_retouch_task_id", "t1")
                .putExtra("key_reason", "value_reason_out").putExtra("key_duration", 0)
                .putExtra("key_calldate_on", System.currentTimeMillis());
    }

    @Test
    public void missedCallToABookedCustomerIsRecordedAsACall() {
        Customer customer = customer("订车客户");
        CustomerInfoVehicleBookingHistoryFormScreen form = start(CustomerInfoVehicleBookingHistoryFormScreen.class, missedCall(customer));
        settle();
        type(form, R.id.edit_text_customer_info_vehicle_booking_history_form_screen_content, "没接");
        save(form, R.id.button_customer_info_vehicle_booking_history_form_screen_save);
        waitFor(form::isFinishing);
        // value_reason_out is stored with the reason "去电".
        assertEquals("去电", backend.records("histories").get(0).get("reason").getAsString());
    }

    @Test
    public void missedCallToAWillingCustomerIsRecordedAsACall() {
        Customer customer = customer("有效客户");
        HistoryFormScreen form = start(HistoryFormScreen.class, missedCall(customer));
        settle();
        type(form, R.id.edit_text_history_form_screen_content, "没接");
        save(form, R.id.button_history_form_screen_save);
        waitFor(form::isFinishing);
        assertEquals("去电", backend.records("histories").get(0).get("reason").getAsString());
    }

    @Test
    public void bookedCustomerIsDeliveredOnAFreeVin() {
        JsonObject serial = saveSerial("速腾");
        JsonObject taken = new JsonObject();
        // A history already holding VIN ...0001, which makes that number taken.
        taken.addProperty("vinNumber", "LSVAA2BR1EN000001");
        backend.save("histories", taken);
        Customer customer = customer("订车客户", "modelStat", "速腾", "mergeSource", "展厅-自然进店");
        // Syncs brands so the serial exists on the phone before the form looks it up.
        BrandRemoteService.getInstance().sync();
        waitFor(() -> SerialService.getInstance().getByName("速腾") != null);
        // 客户详情的 "到店" (CustomerInfoHistoryFragment)
        Activity form = start(AddArriveTaskScreen.class, new Intent().putExtra("key_customer_id", customer.getId())
                .putExtra("key_customer_saleevent_id", "se1").putExtra("key_customer_phone", "13800000001")
                .putExtra("key_reason", "value_reason_manual_arrive").putExtra("key_from_history_flag", "fromHistoryFlag"));
        settle();
        shadowOf(form).clearNextStartedActivities(); // the log-in's start of MainScreen
        // its 交车 button
        click(form.getWindow().getDecorView(), R.id.relative_layout_history_form_screen_deal);
        // The delivery screen is started directly from the intent the form asked for, so its
        // result can later go back to that request.
        Intent asked = shadowOf(form).peekNextStartedActivityForResult().intent;
        Activity delivery = start(HistoryFormBookingDeliveryScreen.class, asked);
        click(delivery.getWindow().getDecorView(), R.id.text_view_history_form_vehicle_info_fragment_serial);
        // Answers the serial picker with the id of the serial saved above.
        shadowOf(delivery).receiveResult(shadowOf(delivery).peekNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("key_serial_id", serial.get("_id").getAsString()));
        type(delivery, R.id.edit_text_history_form_vehicle_info_fragment_vehicle_color, "白");
        type(delivery, R.id.edit_text_history_form_vehicle_info_fragment_done_price, "150000");
        type(delivery, R.id.edit_text_history_form_vehicle_info_fragment_preferential_price, "5000");
        // The first VIN is taken and the second is free. Each save shows a dialog, and its
        // positive button is pressed.
        for (String vin : new String[]{"LSVAA2BR1EN000001", "LSVAA2BR1EN000002"}) {
            type(delivery, R.id.edit_text_history_form_vehicle_info_fragment_vinno, vin);
            save(delivery, R.id.button_history_form_booking_delivery_screen_save);
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
            // the taken VIN is refused ("我知道了"), the free one asks to confirm ("确认提交")
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
            // Only the free VIN (ending in "2") lets the delivery screen finish.
            assertEquals(vin.endsWith("2"), delivery.isFinishing());
        }
        // Hands the delivery back to the arrival form, which sends it with the arrival.
        shadowOf(form).receiveResult(asked, Activity.RESULT_OK, shadowOf(delivery).getResultIntent());
        // Both times are set through their dialogs before the arrival can be saved.
        for (int time : new int[]{R.id.text_view_add_arrive_screen_arrive_time, R.id.text_view_add_arrive_screen_away_time}) {
            click(form.getWindow().getDecorView(), time);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
        save(form, R.id.button_add_arrive_screen_save);
        waitFor(() -> backend.find("histories", "vinNumber", "LSVAA2BR1EN000002") != null);
        assertTrue(backend.find("histories", "vinNumber", "LSVAA2BR1EN000002").get("isDeal").getAsBoolean());
        // Delivering makes the server's customer 成交客户.
        assertEquals("成交客户", backend.records("customers").get(0).get("status").getAsString());
    }

    @Test
    public void bookingDropsClearedDatesAndItsDeliverySavesTheShownExpiry() {
        Customer customer = bookedCustomer("速腾", "birthday", "1990-05-01 00:00:00", "replace", "置换");
        // Replacement details on the local customer, which the booking form shows.
        customer.setReplaceCarType("捷达");
        customer.setReplaceBuyOn(new Date(0));
        customer.setReplaceMileage(5);
        CustomerService.getInstance().save(customer);
        // 客户详情的 "订车" (CustomerFormHistoryFragment)
        Activity booking = start(HistoryFormBookingDeliveryScreen.class, new Intent()
                .putExtra("key_customer_id", customer.getId()).putExtra("key_booking_title", "订车"));
        settle();
        // Each date field's dialog is answered with its positive button, which clears the date.
        for (int date : new int[]{R.id.text_view_history_form_customer_info_fragment_year,
                R.id.text_view_history_form_customer_info_fragment_buy_car_year}) {
            click(booking.getWindow().getDecorView(), date);
            answer(DialogInterface.BUTTON_POSITIVE); // 取消选择
        }
        save(booking, R.id.button_history_form_booking_delivery_screen_save);
        settle();
        // With replacement still chosen, the cleared buy year stops the save.
        assertEquals("请选择购车年，请确认", ShadowToast.getTextOfLatestToast());
        // Choosing no replacement and confirming the dialog removes that requirement.
        click(booking.getWindow().getDecorView(), R.id.radio_button_history_form_customer_info_fragment_replacement_no);
        answer(DialogInterface.BUTTON_POSITIVE);
        save(booking, R.id.button_history_form_booking_delivery_screen_save);
        waitFor(booking::isFinishing);
        // The booking's local id comes back in the result intent. 0 is the default if it is
        // absent.
        long booked = shadowOf(booking).getResultIntent().getLongExtra("key_booking_delivery_id", 0);
        // The birthday cleared in the form is not kept on the booking.
        assertNull(VehicleCustomerService.getInstance().load(booked).getBirthday());

        // 订车客户详情的 "交车" (CustomerInfoFormCreateWillingAddArriveTaskScreen)
        Activity delivery = start(HistoryFormBookingDeliveryScreen.class, new Intent().putExtra("key_customer_id", customer.getId())
                .putExtra("key_delivery_title", "交车").putExtra("key_booking_id", booked));
        settle();
        // The expiry date as the form shows it, in three parts joined with "-".
        String shown = text(delivery, R.id.text_view_history_form_vehicle_info_fragment_expire_on_year) + "-"
                + text(delivery, R.id.text_view_history_form_vehicle_info_fragment_expire_on_month) + "-"
                + text(delivery, R.id.text_view_history_form_vehicle_info_fragment_expire_on_day);
        type(delivery, R.id.edit_text_history_form_vehicle_info_fragment_done_price, "150000");
        type(delivery, R.id.edit_text_history_form_vehicle_info_fragment_preferential_price, "5000");
        type(delivery, R.id.edit_text_history_form_vehicle_info_fragment_vinno, "LSVAA2BR1EN000002");
        save(delivery, R.id.button_history_form_booking_delivery_screen_save);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        answer(DialogInterface.BUTTON_POSITIVE); // 确认提交
        waitFor(delivery::isFinishing);
        VehicleCustomer delivered = VehicleCustomerService.getInstance().load(shadowOf(delivery).getResultIntent().getLongExtra("key_booking_delivery_id", 0));
        // The pattern "yyyy-M-d" has no zero padding, so this matches the shown parts only if they
        // show no leading zeros.
        assertEquals(shown, new SimpleDateFormat("yyyy-M-d").format(delivered.getExpireOn()));
    }

    @Test
    public void deliveryFormOfAModelWithoutColoursTakesATypedColour() {
        // The booked model is a serial and a model joined with a space.
        Customer customer = bookedCustomer("速腾 2016款 1.4T");
        JsonObject model = new JsonObject();
        model.addProperty("model", "2016款 1.4T");
        model.addProperty("serial", "速腾");
        backend.save("models", model);
        // Opening the model list syncs models, so the model exists locally before the delivery
        // form opens.
        start(SerialModelListScreen.class, new Intent().putExtra("serialName", "速腾"));
        waitFor(() -> SerialModelService.getInstance().getByName("2016款 1.4T") != null);
        Intent deliver = new Intent().putExtra("key_customer_id", customer.getId()).putExtra("key_delivery_title", "交车");
        Activity delivery = start(HistoryFormBookingDeliveryScreen.class, deliver);
        settle();
        // The model has no colours, so the colour field takes typed text.
        assertTrue(delivery.findViewById(R.id.edit_text_history_form_vehicle_info_fragment_vehicle_color).isFocusable());
        // the same customer kept without a status
        customer.setStatus(null);
        CustomerService.getInstance().save(customer);
        delivery = start(HistoryFormBookingDeliveryScreen.class, deliver);
        settle();
        assertEquals("速腾 2016款 1.4T", text(delivery, R.id.text_view_history_form_vehicle_info_fragment_serial));
    }

    @Test
    public void photoAddedToAContactUploadsLater() throws Exception {
        HistoryFormScreen form = visitForm(customer("有效客户"));
        addPhoto(form);
        save(form, R.id.button_history_form_screen_save);
        waitFor(form::isFinishing);
        // The only image still to upload, named after the file the form keeps.
        HistoryImage image = HistoryImageService.getInstance().listUnSync().get(0);
        // The contact lists that image's name, though the file itself has not been uploaded yet.
        assertEquals("[\"" + image.getName() + "\"]", backend.records("histories").get(0).get("photo").toString());

        // started again on Wi-Fi or by the daily sync
        Robolectric.buildService(HistoryImageAppService.class).create().startCommand(0, 1);
        waitFor(() -> HistoryImageService.getInstance().listUnSync().isEmpty());
        // The upload has the 4 bytes addPhoto wrote.
        assertEquals(4, backend.find("uploads", "key", image.getName()).get("size").getAsInt());
    }

    @Test
    public void photoDeletedBeforeSavingIsNotSent() throws Exception {
        HistoryFormScreen form = visitForm(customer("有效客户"));
        addPhoto(form);
        GridView photos = form.findViewById(R.id.grid_View_history_form_screen_img);
        // Tapping the photo opens the pager. The request is kept so the pager's result can be sent
        // back to it.
        photos.performItemClick(null, 0, 0);
        Intent browse = shadowOf(form).peekNextStartedActivityForResult().intent;
        Activity pager = next(form);
        click(pager.getWindow().getDecorView(), R.id.text_view_history_form_image_pager_delete);
        Intent ask = shadowOf(pager).peekNextStartedActivityForResult().intent;
        Activity confirm = next(pager);
        click(confirm.getWindow().getDecorView(), R.id.button_history_image_upload_mode_screen_delete);
        // Passes the confirm screen's result to the pager, then the pager's result to the form,
        // each with the code used here.
        shadowOf(pager).receiveResult(ask, 6, shadowOf(confirm).getResultIntent());
        shadowOf(form).receiveResult(browse, 6, shadowOf(pager).getResultIntent());
        type(form, R.id.edit_text_history_form_screen_content, "看了车");
        save(form, R.id.button_history_form_screen_save);
        waitFor(form::isFinishing);
        // The deleted photo leaves no photo field and nothing to upload.
        assertFalse(backend.records("histories").get(0).has("photo"));
        assertTrue(HistoryImageService.getInstance().listUnSync().isEmpty());
    }

    /** Adds a photo picked from the album, through the picker screen the form's "添加图片" opens. */
    private static void addPhoto(HistoryFormScreen form) throws Exception {
        File photo = new File(form.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // Four bytes, the size the upload check in photoAddedToAContactUploadsLater expects.
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G'});
        }
        click(form.getWindow().getDecorView(), R.id.text_view_me_history_form_screen_imgload);
        // Each request is kept so its result can be sent back the way the picker screens would.
        Intent asked = shadowOf(form).peekNextStartedActivityForResult().intent;
        Activity mode = next(form);
        click(mode.getWindow().getDecorView(), R.id.button_history_image_upload_mode_screen_pick_from_album);
        Intent album = shadowOf(mode).peekNextStartedActivityForResult().intent;
        Bundle chosen = new Bundle();
        // The album's answer is a list of paths under key_album_path.
        chosen.putStringArrayList("key_album_path", new ArrayList<>(List.of(photo.getPath())));
        shadowOf(mode).receiveResult(album, Activity.RESULT_OK, new Intent().putExtras(chosen));
        shadowOf(form).receiveResult(asked, 5, shadowOf(mode).getResultIntent());
    }

    /** The visit form of customer, as the customer detail's "添加商谈" button opens it (CustomerInfoScreen). */
    private HistoryFormScreen visitForm(Customer customer) {
        HistoryFormScreen form = start(HistoryFormScreen.class, new Intent().putExtra("key_customer_id", customer.getId())
                .putExtra("key_reason", "value_reason_manual_arrive"));
        // settle lets the form finish loading before tests type into it.
        settle();
        return form;
    }

    /** A booked customer of the serial "速腾" (kept by the stand-in and synced), who wants modelStat, in white, 5000 paid. */
    private Customer bookedCustomer(String modelStat, String... fields) {
        saveSerial("速腾");
        // Defaults first, fields after. customer() adds pairs in order, so a later pair with the
        // same name replaces an earlier one.
        List<String> all = new ArrayList<>(List.of("modelStat", modelStat, "color", "白", "deposit", "5000", "payMode", "0",
                "scheduleDeliveryOn", "2027-01-10 00:00:00"));
        all.addAll(List.of(fields));
        Customer customer = customer("订车客户", all.toArray(new String[0]));
        BrandRemoteService.getInstance().sync();
        // Waits until the brand sync has stored the serial locally.
        waitFor(() -> SerialService.getInstance().getByName("速腾") != null);
        return customer;
    }

    /** Taps the button of the dialog shown last, and waits for what it starts. */
    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        settle();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void save(Activity form, int button) {
        click(form.getWindow().getDecorView(), button);
    }

    private static void pick(ListView list, int position) {
        // An unlaid list has no child views. Measuring and laying it out at 480 x 800 creates the
        // rows getChildAt returns.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
    }

    private static Object field(Object screen, String name) throws Exception {
        // getDeclaredField looks only at the screen's own class; a field declared in a superclass
        // throws NoSuchFieldException.
        Field f = screen.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(screen);
    }

    /**
     * Logs in (as logIn() does, but waiting for the kept user without App.getLoginUser(), which logs out and drops the
     * token while no user is kept yet) and gives the user a customer, kept by the stand-in and on the phone as the
     * customer list syncs it, with the dealer's sale stages and the willing level's call-back rule.
     */
    private Customer customer(String status, String... fields) {
        // With is_guided set, the splash screen's next activity is the login screen, as the cast
        // requires.
        PreferencesUtil.putBoolean("is_guided", true);
        LoginScreen login = (LoginScreen) next(start(SplashScreen.class, new Intent()));
        type(login, R.id.edit_text_login_screen_brief, BRIEF);
        type(login, R.id.edit_text_login_screen_name, NAME);
        type(login, R.id.edit_text_login_screen_password, PASSWORD);
        click(login.getWindow().getDecorView(), R.id.button_login_screen_login);
        // Waits for the kept user in preferences, which shows the login has finished.
        waitFor(() -> PreferencesUtil.getString("sp_authuser_info_key") != null);
        JsonObject level = new JsonObject();
        level.addProperty("type", "3");
        level.addProperty("name", "A");
        // Willing level "A" with a gap of 3 days, the level this method gives the customer.
        level.addProperty("gapDay", 3);
        backend.save("configs", level);
        JsonObject phase = new JsonObject();
        phase.addProperty("company", BRIEF);
        phase.addProperty("step", "0");
        phase.addProperty("stage", "购车需求");
        // label is a JSON array as text, holding the one label "试驾".
        phase.addProperty("label", "[\"试驾\"]");
        backend.save("phases", phase);
        // Syncs the stages and waits until they are stored on the phone.
        StageLabelsRemoteService.getInstance().sync();
        waitFor(() -> StageLabelsService.getInstance().loadAll().size() > 0);
        JsonObject c = new JsonObject();
        c.addProperty("consultant_id", user.get("_id").getAsString());
        c.addProperty("name", "张三");
        c.addProperty("phone", "13800000001");
        c.addProperty("status", status);
        c.addProperty("willingLevel", "A");
        c.addProperty("saleEventId", "se1");
        // Name and value pairs, added after the defaults, so they can replace them.
        for (int i = 0; i < fields.length; i += 2) c.addProperty(fields[i], fields[i + 1]);
        // Copies the _id the backend assigned into "id" on the saved record.
        backend.save("customers", c).addProperty("id", c.get("_id").getAsString());
        // Converts the server record into a Customer and saves it locally. The local id it gets is
        // what the intents carry.
        Customer local = Constants.GSON_SDF.fromJson(c, CustomerDTO.class).toCustomer();
        CustomerService.getInstance().save(local);
        return local;
    }

    /** A synced customer's detail (CustomerInfoScreen) keeps and shows the server's copy of the customer. */
    @Test
    public void customerDetailKeepsTheServersCopy() {
        Customer customer = customer("有效客户");
        // Renames the server copy only. The detail must fetch it to show the new name.
        backend.records("customers").get(0).addProperty("name", "李四");
        Activity info = start(CustomerInfoScreen.class, new Intent().putExtra("key_customer_id", customer.getId()));
        waitFor(() -> text(info, R.id.text_view_customer_info_screen_name).equals("李四"));
        // The detail also stores the server's copy locally.
        assertEquals("李四", CustomerService.getInstance().load(customer.getId()).getName());
    }

    /** The detail's "添加商谈" opens the visit form also when a listed contact, one the office made, has no user. */
    @Test
    public void addContactPastAContactWithoutAUser() {
        Customer customer = customer("有效客户");
        JsonObject office = new JsonObject();
        // An office contact with no userId field.
        office.addProperty("customerId", customer.getRemoteId());
        office.addProperty("reason", "到店");
        backend.save("histories", office);
        Activity info = start(CustomerInfoScreen.class, new Intent().putExtra("key_customer_id", customer.getId()));
        // Waits until the detail has stored that contact locally.
        waitFor(() -> !HistoryService.getInstance().listByCustomerId(customer.getId(), customer.getRemoteId()).isEmpty());
        // Drops activities started so far, so the next started one is the add button's.
        shadowOf(info).clearNextStartedActivities();
        click(info.getWindow().getDecorView(), R.id.text_view_customer_info_screen_history_add);
        assertEquals(HistoryFormScreen.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    /** The booking form's customer part keeps the stored region that its spinners could not show. */
    @Test
    public void bookingKeepsTheCustomersRegionThatTheFormCouldNotShow() {
        for (String region : new String[]{"{value:北京市,child:[{value:北京市,child:[{value:东城区}]}]}",
                "{value:广东省,child:[{value:深圳市,child:[{value:南山区}]}]}"}) {
            backend.save("cities", Constants.GSON_SDF.fromJson(region, JsonObject.class));
        }
        // The customer's region is in the server's tree, but no regions are kept on the phone yet.
        Customer customer = bookedCustomer("速腾", "province", "广东省", "city", "深圳市", "district", "南山区");
        // no regions kept yet: the booking form's spinners fill only as the regions arrive, at their first entries
        Activity booking = start(HistoryFormBookingDeliveryScreen.class, new Intent()
                .putExtra("key_customer_id", customer.getId()).putExtra("key_booking_title", "订车"));
        settle();
        save(booking, R.id.button_history_form_booking_delivery_screen_save);
        waitFor(booking::isFinishing);
        VehicleCustomer booked = VehicleCustomerService.getInstance().load(shadowOf(booking).getResultIntent().getLongExtra("key_booking_delivery_id", 0));
        // The booking stores the customer's region, though the spinners were filled only after the
        // form opened.
        assertEquals("广东省深圳市南山区", booked.getProvince() + booked.getCity() + booked.getDistrict());
    }
}
