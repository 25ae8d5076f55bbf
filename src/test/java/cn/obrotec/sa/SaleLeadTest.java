/*
 * Drives the sale-lead screens end to end under Robolectric, against the fake backend and helpers
 * from AppTestBase. Each test seeds records with backend.save, opens screens through the main
 * screen or directly, taps views, and then waits until the UI or the stored records change. The
 * fields main and list are set only by openList, so count and row work only after openList in the
 * same test. Assertions made after an action read a JsonObject obtained earlier, and expect the
 * backend to have changed that same object in place.
 */
package cn.obrotec.sa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.bqhs.sa.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.SaleLeadFormScreen;
import cn.obrotec.sa.ui.SaleLeadInfoOperateNewScreen;
import cn.obrotec.sa.ui.SaleLeadPoolScreen;
import cn.obrotec.sa.ui.fragment.SaleLeadListFragment;
import cn.obrotec.sa.ui.fragment.SaleLeadPoolSouFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sale leads listed on the task tab, created from the add button, opened and worked (defeated); the lead pool
 * counted by source and by calls.
 */
public class SaleLeadTest extends AppTestBase {
    /**
     * The main screen opened by openList; tests use its decor view for taps and pass it to next to
     * reach the activity it starts.
     */
    private MainScreen main;
    /**
     * The lead-list fragment found after the lead tab is selected; it stays null until openList
     * finds one, and count and row dereference it.
     */
    private SaleLeadListFragment list;

    @Test
    public void leadIsListedCreatedOpenedAndDefeated() {
        // The source has no hyphen, so lead stores it as createSource; this seeded lead is the one
        // row the list shows first.
        lead("李四", "13900000001", "customerHistory");
        JsonObject source = new JsonObject();
        source.addProperty("source1", "网络");
        JsonArray subs = new JsonArray();
        subs.add("汽车之家");
        source.add("source2", subs);
        // One first-level source with a single second-level entry, so the picker's first list
        // holds exactly one row, which the wait below checks for.
        backend.save("sources", source);
        openList();
        waitFor(() -> "共1个".equals(count()));
        // The list also sends the phone's device information.
        waitFor(() -> backend.records("devices").size() == 1);
        // Exactly one device record is expected, and its phoneOS must be the platform name.
        assertEquals("Android", backend.records("devices").get(0).get("phoneOS").getAsString());

        click(main.getWindow().getDecorView(), R.id.image_button_main_screen_add);
        // The add button opens a create-mode chooser; its sale-lead button then opens the form.
        Activity mode = next(main);
        click(mode.getWindow().getDecorView(), R.id.button_customer_create_mode_screen_salelead);
        SaleLeadFormScreen form = (SaleLeadFormScreen) next(mode);
        type(form, R.id.edit_text_salelead_form_screen_name, "王五");
        type(form, R.id.edit_text_salelead_form_screen_phone, "13900000002");
        click(form.getWindow().getDecorView(), R.id.text_view_salelead_form_screen_create_reason);
        // Peeked, not taken, so next(form) still finds the picker; the intent is kept so the
        // picker's result can be handed back to the form.
        Intent pick = shadowOf(form).peekNextStartedActivity();
        Activity sources = next(form);
        ListView first = sources.findViewById(R.id.history_form_lose_reason_screen_listview1);
        waitFor(() -> first.getAdapter() != null && first.getAdapter().getCount() == 1);
        // Picking the first row of each list sets the picker's result intent, which receiveResult
        // passes to the form, because Robolectric does not deliver activity results between
        // activities by itself.
        shadowOf(first).performItemClick(0);
        ListView second = sources.findViewById(R.id.history_form_lose_reason_screen_listview2);
        shadowOf(second).performItemClick(0);
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(sources).getResultIntent());
        click(form.getWindow().getDecorView(), R.id.button_salelead_form_screen_save);
        waitFor(form::isFinishing);
        JsonObject created = backend.find("saleLeads", "phone", "13900000002");
        // The stored mergeSource is the two picked levels joined by a hyphen.
        assertEquals("网络-汽车之家", created.get("mergeSource").getAsString());

        // Tapping the lead tab reloads the list, which now counts the seeded lead plus the one
        // just created.
        click(main.getWindow().getDecorView(), R.id.radio_button_task_fragment_salelead);
        waitFor(() -> "共2个".equals(count()));
        View row = row("王五");
        click(row, R.id.linear_layout_salelead_task_list_item_info);
        SaleLeadInfoOperateNewScreen info = (SaleLeadInfoOperateNewScreen) next(main);
        assertEquals("王五", ((TextView) info.findViewById(R.id.edit_text_salelead_info_new_fragment_name)).getText().toString());

        // Cancel shows a list of reasons; the item at index 2 is chosen and confirmed, then a
        // second dialog asks for confirmation again.
        click(info.getWindow().getDecorView(), R.id.btn_cancel);
        AlertDialog reasons = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(reasons.getListView()).performItemClick(2);
        reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(info::isFinishing);
        // Defeating marks the lead "无效" and stores the chosen reason's text as disableReason.
        assertEquals("无效", created.get("status").getAsString());
        assertEquals("无意向", created.get("disableReason").getAsString());
    }

    @Test
    public void editingALeadKeepsItsDistrict() {
        // A province with one city and two districts; the lead's district is the second of the
        // two, not the first.
        backend.save("cities", region("广东省", region("深圳市", region("福田区"), region("南山区"))));
        JsonObject stored = openLeadOfNanshan();
        SaleLeadInfoOperateNewScreen info = (SaleLeadInfoOperateNewScreen) next(main);
        // The first form fetches the regions and keeps them; the next one restores the lead's region from them.
        click(info.getWindow().getDecorView(), R.id.button_customer_info_new_screen_save);
        SaleLeadFormScreen first = (SaleLeadFormScreen) next(info);
        // Waiting for the province adapter means the regions have arrived and been kept before
        // this first form is closed.
        waitFor(() -> ((Spinner) first.findViewById(R.id.spinner_text_view_salelead_form_screen_province)).getAdapter() != null);
        first.finish();
        click(info.getWindow().getDecorView(), R.id.button_customer_info_new_screen_save);
        SaleLeadFormScreen form = (SaleLeadFormScreen) next(info);
        // Lets the second form restore the lead's region from the kept regions before it is saved.
        settle();
        click(form.getWindow().getDecorView(), R.id.button_salelead_form_screen_save);
        waitFor(form::isFinishing);
        assertEquals("南山区", stored.get("district").getAsString());
    }

    /** Stores a lead of 广东省深圳市南山区 and taps it in the list, which opens its screen. */
    private JsonObject openLeadOfNanshan() {
        // The source holds a hyphen, so it is stored as mergeSource; the region fields are added
        // after saving, so the app sees them only if the backend keeps this same object.
        JsonObject stored = lead("钱七", "13900000021", "网络-汽车之家");
        stored.addProperty("province", "广东省");
        stored.addProperty("city", "深圳市");
        stored.addProperty("district", "南山区");
        openList();
        waitFor(() -> "共1个".equals(count()));
        click(row("钱七"), R.id.linear_layout_salelead_task_list_item_info);
        return stored;
    }

    /**
     * Builds one node of the region tree as {value, child}; a leaf still gets an empty child array
     * rather than none.
     */
    private static JsonObject region(String name, JsonObject... parts) {
        JsonObject region = new JsonObject();
        region.addProperty("value", name);
        JsonArray child = new JsonArray();
        for (JsonObject part : parts) child.add(part);
        region.add("child", child);
        return region;
    }

    /** Logs in and opens the lead tab of the task tab. */
    private void openList() {
        main = mainScreen();
        click(main.getWindow().getDecorView(), R.id.radio_button_main_screen_task);
        // Lets the task tab finish loading before the lead tab is selected.
        settle();
        // Checked without a tap: a tap would also start a second sync, racing the first.
        ((RadioButton) main.findViewById(R.id.radio_button_task_fragment_salelead)).setChecked(true);
        // Scans every attached fragment; if several are lead lists the last one wins, and if none
        // is found list keeps its old value.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SaleLeadListFragment) list = (SaleLeadListFragment) f;
        }
    }

    @Test
    public void formRefusesMissingSourceOrPhoneAndAPhoneAlreadyALead() {
        lead("李四", "13900000001", "customerHistory");
        openList();
        waitFor(() -> "共1个".equals(count()));
        click(main.getWindow().getDecorView(), R.id.image_button_main_screen_add);
        Activity mode = next(main);
        click(mode.getWindow().getDecorView(), R.id.button_customer_create_mode_screen_salelead);
        SaleLeadFormScreen form = (SaleLeadFormScreen) next(mode);
        View root = form.getWindow().getDecorView();
        click(root, R.id.button_salelead_form_screen_save);
        // The form checks the source first, so with nothing filled in, saving reports the missing
        // source.
        assertEquals("客户来源不能为空", ShadowToast.getTextOfLatestToast());
        click(root, R.id.text_view_salelead_form_screen_create_reason);
        // Takes the picker intent and answers it with the two source extras directly, so the
        // picker screen is never opened.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("sourcereason", "网络").putExtra("subsourcereason", "汽车之家"));
        click(root, R.id.button_salelead_form_screen_save);
        assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edit_text_salelead_form_screen_phone, "12345");
        click(root, R.id.button_salelead_form_screen_save);
        // "12345" has five digits, one short of the six the form requires.
        assertEquals("号码至少6位", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edit_text_salelead_form_screen_phone, "13900000001");
        click(root, R.id.button_salelead_form_screen_save);
        // The same phone as the seeded lead is refused as one already belonging to a lead.
        assertEquals("号码是sales的线索", ShadowToast.getTextOfLatestToast());
        // Runs pending work, so any save that was started would have finished before the checks
        // below.
        settle();
        assertFalse(form.isFinishing());
        // Only the seeded lead exists: none of the refused saves stored anything.
        assertEquals(1, backend.records("saleLeads").size());
    }

    @Test
    public void assignedLeadSentBackAsNotArrivedLeavesTheList() {
        // No hyphen, so the source is stored as createSource; for such a lead the row's cancel
        // button reads "未到店".
        JsonObject assigned = lead("赵六", "13900000003", "IDCC分配");
        openList();
        waitFor(() -> "共1个".equals(count()));
        View row = row("赵六");
        Button cancel = row.findViewById(R.id.button_salelead_task_list_item_cancel);
        assertEquals("未到店", cancel.getText().toString());
        cancel.performClick();
        // The confirm dialog is a custom layout, so its right button is found by id instead of
        // through AlertDialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_my_dialog_right).performClick();
        // Sending the lead back removes its userId and sets its status to "未到店".
        waitFor(() -> !assigned.has("userId"));
        assertEquals("未到店", assigned.get("status").getAsString());
        ListView rows = list.getView().findViewById(R.id.list_view_salelead_task_list_fragment);
        // The list is empty once the adapter holds nothing but its header and footer views.
        waitFor(() -> rows.getAdapter().getCount() == rows.getHeaderViewsCount() + rows.getFooterViewsCount());
        // The lead is also gone from the local database reached through the DAO.
        assertEquals(0, App.getDaoSession().getSaleLeadDao().count());
    }

    @Test
    public void poolIsListedBySourceAndByCalls() {
        // Two leads share the first-level source before the hyphen and one has another, so the
        // sources tab groups them as two and one.
        lead("甲", "13900000011", "网络-汽车之家");
        lead("乙", "13900000012", "网络-易车");
        JsonObject called = lead("丙", "13900000013", "展厅-自然进店");
        JsonObject history = new JsonObject();
        // A history entry with a contact time for the third lead counts it as contacted once; the
        // other two have none.
        history.addProperty("saleLeadId", called.get("_id").getAsString());
        history.addProperty("contactOn", "2026-01-05 10:00:00");
        backend.save("saleLeadHistories", history);
        mainScreen();
        SaleLeadPoolScreen pool = start(SaleLeadPoolScreen.class, new Intent());
        ListView sources = pool.findViewById(R.id.sale_lead_pool_sou_list);
        waitFor(() -> sources.getAdapter() != null);
        assertEquals("网络 2人, 展厅 1人", rows(sources));
        // Clicks the first data row, past any headers, which opens that source's breakdown by
        // second-level source.
        shadowOf(sources).performItemClick(sources.getHeaderViewsCount());
        Activity network = next(pool);
        assertEquals("汽车之家 1人, 易车 1人", rows(network.findViewById(R.id.sale_lead_pool_sou_list)));

        // The top info view switches the pool to its calls tab.
        click(pool.getWindow().getDecorView(), R.id.model_top_info);
        ListView calls = pool.findViewById(R.id.sale_lead_pool_cus_list);
        waitFor(() -> calls.getAdapter() != null);
        assertEquals("未联系 2人, 联系1次 1人", rows(calls));
    }

    @Test
    public void emptyPoolShowsItsHintOnBothTabs() {
        mainScreen();
        SaleLeadPoolScreen pool = start(SaleLeadPoolScreen.class, new Intent());
        List<Fragment> tabs = pool.getSupportFragmentManager().getFragments();
        // The pool screen holds exactly two fragments, one per tab, and each must show its hint
        // when there is no data.
        assertEquals(2, tabs.size());
        for (Fragment tab : tabs) {
            waitFor(() -> tab.getView().findViewById(R.id.hint_txt).getVisibility() == View.VISIBLE);
        }
    }

    @Test
    public void poolRefreshedEmptyDropsTheRowsShownBefore() {
        lead("甲", "13900000011", "网络-汽车之家");
        mainScreen();
        SaleLeadPoolScreen pool = start(SaleLeadPoolScreen.class, new Intent());
        List<Fragment> tabs = pool.getSupportFragmentManager().getFragments();
        for (Fragment tab : tabs) {
            ListView list = list(tab);
            waitFor(() -> list.getAdapter() != null);
        }
        // the office takes the lead away; each tab is pulled to refresh
        backend.records("saleLeads").clear();
        for (Fragment tab : tabs) {
            ListView list = list(tab);
            long down = SystemClock.uptimeMillis();
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            for (int step = 0; step < 3; step++) {
                // A synthetic pull-down at x=100: DOWN at y=10, MOVE and UP at y=410, 50 ms apart,
                // so the list is dragged 400 pixels down to start a refresh.
                list.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 50, actions[step], 100, step == 0 ? 10 : 410, 0));
            }
            waitFor(() -> tab.getView().findViewById(R.id.hint_txt).getVisibility() == View.VISIBLE);
            // An empty string means no data rows remain between header and footer.
            assertEquals("", rows(list));
        }
    }

    private static ListView list(Fragment tab) {
        // A sources fragment uses the sources list id; any other fragment is treated as the calls
        // tab.
        return tab.getView().findViewById(tab instanceof SaleLeadPoolSouFragment ? R.id.sale_lead_pool_sou_list : R.id.sale_lead_pool_cus_list);
    }

    /** The name and count of each row of a pool list. */
    private static String rows(ListView list) {
        StringBuilder text = new StringBuilder();
        // Walks only the data rows, skipping headers and footers; getView with no view to reuse
        // builds a fresh row for each.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row gives "name total", and rows are joined with ", ", for example "网络 2人, 展厅
            // 1人".
            text.append(text.length() > 0 ? ", " : "").append(((TextView) row.findViewById(R.id.sale_lead_pool_item_name_txt)).getText())
                    .append(' ').append(((TextView) row.findViewById(R.id.sale_lead_pool_item_total_txt)).getText());
        }
        return text.toString();
    }

    /** A lead of the user, made by the office (createSource such as "IDCC分配") or with its merged source. */
    private JsonObject lead(String name, String phone, String source) {
        JsonObject lead = new JsonObject();
        // A hyphen picks the field: "网络-汽车之家" goes to mergeSource, "customerHistory" to
        // createSource.
        lead.addProperty(source.contains("-") ? "mergeSource" : "createSource", source);
        lead.addProperty("name", name);
        lead.addProperty("phone", phone);
        // Owned by the base class's user and stored as "有效", so the lead shows in that user's
        // list.
        lead.addProperty("userId", user.get("_id").getAsString());
        lead.addProperty("status", "有效");
        return backend.save("saleLeads", lead);
    }

    private String count() {
        TextView count = list.getView().findViewById(R.id.text_view_salelead_task_list_fragment_count_);
        // Returns an empty string while the label is hidden, so waits on its text keep waiting
        // until it is shown.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private View row(String name) {
        ListView rows = list.getView().findViewById(R.id.list_view_salelead_task_list_fragment);
        // Looks through the data rows by name and fails the test if no row carries that name.
        for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount() - rows.getFooterViewsCount(); i++) {
            View row = rows.getAdapter().getView(i, null, rows);
            if (name.equals(((TextView) row.findViewById(R.id.text_view_salelead_task_list_item_name)).getText().toString())) return row;
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void editingALeadKeepsTheRegionTheFormCouldNotShow() {
        // The first province has a different region, so spinners left at their first entries would
        // show that province rather than the lead's.
        backend.save("cities", region("北京市", region("北京市", region("东城区"))));
        backend.save("cities", region("广东省", region("深圳市", region("南山区"))));
        JsonObject stored = openLeadOfNanshan();
        SaleLeadInfoOperateNewScreen info = (SaleLeadInfoOperateNewScreen) next(main);
        // no regions kept yet: the form's spinners fill only as the regions arrive, at their first entries
        click(info.getWindow().getDecorView(), R.id.button_customer_info_new_screen_save);
        SaleLeadFormScreen form = (SaleLeadFormScreen) next(info);
        waitFor(() -> ((Spinner) form.findViewById(R.id.spinner_text_view_salelead_form_screen_province)).getAdapter() != null);
        settle();
        click(form.getWindow().getDecorView(), R.id.button_salelead_form_screen_save);
        waitFor(form::isFinishing);
        // Saving the form without changes must keep the lead's stored province, city and district,
        // not the spinners' first entries.
        assertEquals("广东省深圳市南山区", stored.get("province").getAsString() + stored.get("city").getAsString() + stored.get("district").getAsString());
    }
}
