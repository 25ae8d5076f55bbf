/*
 * Drives the vehicle pickers of the app on Robolectric against the fake backend: the brand and
 * serial catalogue, the three ways of filling the VIN on the delivery form, and how both screens
 * behave under an expired token. Records are seeded with save from key and value pairs. Rows are
 * found by the text they show through row, clickRow and shows, which rebuild adapter views rather
 * than reading the attached list. Each picker's result is routed back to its caller with
 * receiveResult, inner screen first.
 */
package cn.obrotec.sa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.obrotec.sa.ui.BrandListScreen;
import cn.obrotec.sa.ui.HistoryFormBookingDeliveryScreen;
import cn.obrotec.sa.ui.VINBrandScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Brands and serials, picked and handed back, and a VIN typed, scanned or picked from stock.
 */
public class VehicleTest extends AppTestBase {
    /**
     * Seventeen characters, so it passes the app's length check unchanged.
     */
    private static final String VIN = "LSVAA2BR1EN000001";

    @Test
    public void catalogueHandsBackThePickedSerial() {
        logIn();
        save("brands", "name", "大众", "sort", "1");
        save("brands", "name", "奥迪", "sort", "2");
        // A4L is stored under the other brand, and the serial list for 大众 must leave it out.
        save("serials", "serial", "A4L", "brand", "奥迪", "letter", "A");
        String sagitar = save("serials", "serial", "速腾", "brand", "大众", "letter", "S").get("_id").getAsString();
        BrandListScreen brands = start(BrandListScreen.class, new Intent());
        ListView brandList = brands.findViewById(R.id.list_view_brand_list_screen);
        waitFor(() -> row(brandList, "大众") != null);
        clickRow(brandList, "大众");
        Activity serials = next(brands);
        ListView serialList = serials.findViewById(R.id.list_view_serial_list_screen);
        waitFor(() -> row(serialList, "速腾") != null);
        assertNull(row(serialList, "A4L"));
        clickRow(serialList, "速腾");
        // Routing the serial screen's result back to the brand screen makes that screen set its
        // own result with the serial's id and finish.
        shadowOf(brands).receiveResult(serials.getIntent(), shadowOf(serials).getResultCode(), shadowOf(serials).getResultIntent());
        assertEquals(sagitar, shadowOf(brands).getResultIntent().getStringExtra("key_serial_id"));
        assertTrue(brands.isFinishing());
    }

    @Test
    public void vinScanCancelsAndAStockVinIsPicked() {
        logIn();
        save("stocks", "vinNumber", VIN, "color", "白", "brand", "大众", "serial", "速腾", "model", "1.4T 舒适");
        Activity form = start(HistoryFormBookingDeliveryScreen.class, new Intent().putExtra("key_delivery_title", "交车"));
        EditText vin = form.findViewById(R.id.edit_text_history_form_vehicle_info_fragment_vinno);
        // the scan way: the card-scan stand-in cancels, the field stays empty
        chooseVinMode(form, R.id.button_vin_scan);
        Activity scan = next(form);
        // The card-scan screen's result is passed back unchanged. Because it is cancelled, the
        // field stays empty.
        shadowOf(form).receiveResult(scan.getIntent(), shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals("", vin.getText().toString());

        chooseVinMode(form, R.id.button_vin_choose);
        Activity stock = next(form);
        ListView models = stock.findViewById(R.id.list_view_vin_info_list_screen);
        waitFor(() -> row(models, "1.4T 舒适") != null);
        // The click goes to the model row's inner serial layout, not the row itself, which opens
        // the list of VINs in stock.
        row(models, "1.4T 舒适").findViewById(R.id.linear_vin_serial).performClick();
        Activity vins = next(stock);
        row(vins.findViewById(R.id.list_view_vin_info_list_screen), VIN).performClick();
        click(vins.getWindow().getDecorView(), R.id.btn_vin_choose_sure);
        // Results travel back in two steps, the VIN list to the stock screen and then the stock
        // screen to the form, and the VIN reaches the field only after both.
        shadowOf(stock).receiveResult(vins.getIntent(), shadowOf(vins).getResultCode(), shadowOf(vins).getResultIntent());
        shadowOf(form).receiveResult(stock.getIntent(), shadowOf(stock).getResultCode(), shadowOf(stock).getResultIntent());
        assertEquals(VIN, vin.getText().toString());
    }

    @Test
    public void typedVinIsCheckedForLengthThenOnTheServer() {
        logIn();
        save("histories", "vinNumber", VIN);
        Activity form = start(HistoryFormBookingDeliveryScreen.class, new Intent().putExtra("key_delivery_title", "交车"));
        EditText vin = form.findViewById(R.id.edit_text_history_form_vehicle_info_fragment_vinno);
        // Dropping the first character leaves 16 characters. The focus loss is simulated by
        // calling the listener, and the local length check fires without asking the server.
        vin.setText(VIN.substring(1));
        vin.getOnFocusChangeListener().onFocusChange(vin, false);
        assertEquals("请输入正确的17位车架号", ShadowToast.getTextOfLatestToast());
        // The lowercase copy passes the length check and still matches the saved history on the
        // server, which marks the field's background red.
        vin.setText(VIN.toLowerCase());
        vin.getOnFocusChangeListener().onFocusChange(vin, false);
        waitFor(() -> "车架号已存在".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Color.RED, ((ColorDrawable) vin.getBackground()).getColor());
    }

    @Test
    public void expiredLoginLeavesNoBrandsAndNoStock() {
        logIn();
        save("brands", "name", "大众", "sort", "1");
        save("brands", "name", "奥迪", "sort", "2");
        // The token is swapped only after the records were saved, so every later request is
        // refused with a login-expired reply.
        App.setToken("expired");
        start(BrandListScreen.class, new Intent());
        waitFor(() -> "暂无品牌数据".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowToast.showedToast("登录已失效，请重新登录"));
        start(VINBrandScreen.class, new Intent());
        waitFor(() -> "联网获取VIN码信息失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * fields alternate between keys and values, so an odd count throws before anything is saved.
     */
    private JsonObject save(String kind, String... fields) {
        JsonObject record = new JsonObject();
        for (int i = 0; i < fields.length; i += 2) record.addProperty(fields[i], fields[i + 1]);
        return backend.save(kind, record);
    }

    private static void chooseVinMode(Activity form, int button) {
        click(form.getWindow().getDecorView(), R.id.vin_img_btn);
        // The VIN mode buttons live in the latest popup window the app has shown, not in the
        // form's view tree.
        PopupWindow popup = shadowOf(App.getApp()).getLatestPopupWindow();
        click(popup.getContentView(), button);
    }

    /** The row of the list (built afresh by its adapter) that shows text, or null. */
    private static View row(ListView list, String text) {
        // A list whose adapter is not set yet yields null, so waitFor can poll before loading
        // ends.
        if (list.getAdapter() == null) return null;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) return row;
        }
        return null;
    }

    private static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shows(row, text)) {
                // The rebuilt row, its position and its id are passed as a real tap would pass
                // them, so the screen's item click listener runs.
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * Searches depth first, and a TextView (EditTexts and Buttons included) matches only when its
     * whole text equals text.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView) return text.equals(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
