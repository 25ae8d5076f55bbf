/*
 * Robolectric tests that drive the customer create and edit screens from the main screen's add
 * button down to what the backend and the local services hold afterwards. Most tests begin with
 * filledForm, which goes through createMode, so the `main` field is set before a test reads it.
 * Outcomes are read from the latest toast, from backend records, or from CustomerService. waitFor
 * polls until asynchronous server replies arrive. The Contacts provider answers contact queries
 * from its static rows, which importsContactIntoForm sets before it registers the provider.
 */
package cn.obrotec.sa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerFormNewScreen;
import cn.obrotec.sa.ui.CustomerFormScreen;
import cn.obrotec.sa.ui.CustomerImportScreen;
import cn.obrotec.sa.ui.CustomerInfoFormCreateWillingScreen;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.util.PreferencesUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A customer created with its first contact, one created with its arrival in the shop, one created with a
 * series and edited once the list refreshed, one made with no server and edited before it is uploaded, and the rules a
 * new customer must pass (empty name, bad phone, no source, a phone another consultant holds, no willing level); a
 * contact of the phone imported into the form.
 */
@Config(qualifiers = "h1280dp")
public class CustomerFormTest extends AppTestBase {
    /**
     * Set only by createMode. editsCustomer and editsCustomerNotYetUploaded read it after
     * filledForm, so they depend on filledForm going through createMode.
     */
    private MainScreen main;

    @Test
    public void refusesIncompleteOrTakenCustomer() {
        // A second user under the same company brief. Its id becomes the consultant of the
        // customer saved below, which makes phone 13700000002 one that another consultant holds.
        JsonObject other = backend.addUser(BRIEF, "other", "pw");
        JsonObject taken = new JsonObject();
        taken.addProperty("name", "赵有主");
        taken.addProperty("phone", "13700000002");
        taken.addProperty("status", "有效客户");
        taken.addProperty("consultant_id", other.get("_id").getAsString());
        taken.addProperty("consultant", "other");
        taken.addProperty("saleEventId", "se-2");
        backend.save("customers", taken);
        // createMode returns the mode screen, and next gives the activity that screen started: the
        // create form.
        CustomerInfoFormCreateWillingScreen form = (CustomerInfoFormCreateWillingScreen) next(createMode(R.id.button_customer_create_mode_screen_create));
        View view = form.getWindow().getDecorView();
        // With every field empty, the name check is the one that stops the save.
        click(view, R.id.button_customer_info_form_create_willing_save);
        assertEquals("姓名不能为空，请输入", ShadowToast.getTextOfLatestToast());
        type(form, R.id.edit_text_customer_info_form_create_willing_name, "王五");
        type(form, R.id.edit_text_customer_info_form_create_willing_phone, "123");
        // Calls the form's save directly with a fresh History. Phone "123" gets past the name
        // check and fails the format check.
        form.save(new History());
        assertEquals("请输入正确格式的电话号码", ShadowToast.getTextOfLatestToast());
        // The taken number. Typing it also starts a server lookup, whose toast is awaited on the
        // next line.
        type(form, R.id.edit_text_customer_info_form_create_willing_phone, "13700000002");
        // Typing asks the server about the number too; its answer comes before the save's.
        waitFor(() -> "other的意向客户".equals(ShadowToast.getTextOfLatestToast()));
        form.save(new History());
        // Name and phone now pass, so the source check reports next. The toasts show the checks
        // run in this order: name, phone format, source.
        assertEquals("请选择客户来源", ShadowToast.getTextOfLatestToast());
        click(view, R.id.text_view_customer_info_form_create_willing_create_reason);
        // Answers the source picker directly with the two extras the form reads, instead of
        // driving the picker screen.
        Intent source = new Intent().putExtra("sourcereason", "展厅").putExtra("subsourcereason", "自然进店");
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, source);
        form.save(new History());
        // With a source set, the save reaches the server's ownership check. Its answer comes
        // asynchronously, hence waitFor rather than assertEquals.
        waitFor(() -> "other的意向客户".equals(ShadowToast.getTextOfLatestToast()));
        // A free number clears the ownership check, so the unset willing level is what stops this
        // save.
        type(form, R.id.edit_text_customer_info_form_create_willing_phone, "13700000003");
        form.save(new History());
        waitFor(() -> "意向等级不能为空，请输入".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void createsCustomerWithFirstContact() {
        CustomerInfoFormCreateWillingScreen form = filledForm();
        // filledForm has set every required field, so the save button goes straight to the server.
        click(form.getWindow().getDecorView(), R.id.button_customer_info_form_create_willing_save);
        waitFor(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject created = backend.find("customers", "phone", "13700000003");
        // mergeSource joins source and subsource with "-": "展厅" and "自然进店" give "展厅-自然进店". The
        // willing level "A" is the first grid entry filledForm picked.
        assertEquals("王五 A 展厅-自然进店", created.get("name").getAsString() + " " + created.get("willingLevel").getAsString()
                + " " + created.get("mergeSource").getAsString());
        // Creating the customer also records a first contact: a history whose customerId is the
        // new customer's id.
        assertTrue(backend.find("histories", "customerId", created.get("_id").getAsString()) != null);
    }

    @Test
    public void createsCustomerWithArrival() {
        CustomerInfoFormCreateWillingScreen form = filledForm();
        // The arrival button opens the arrival screen instead of saving. The start is awaited
        // because it happens only after the form's own work.
        click(form.getWindow().getDecorView(), R.id.btn_customer_info_form_create_willing_reach_store);
        waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
        View view = next(form).getWindow().getDecorView();
        // Each time field opens a picker dialog. Its positive button accepts the shown time, and
        // settle runs the queued work before the next field is tapped.
        for (int id : new int[]{R.id.text_view_add_arrive_screen_arrive_time, R.id.text_view_add_arrive_screen_away_time}) {
            click(view, id);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            settle();
        }
        // Saving the arrival creates the customer and the arrival history together.
        click(view, R.id.button_add_arrive_screen_save);
        waitFor(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject created = backend.find("customers", "phone", "13700000003");
        JsonObject arrival = backend.find("histories", "customerId", created.get("_id").getAsString());
        // The arrival history has reason "到店", and the away time gives it a leaveOn field, so
        // has("leaveOn") is true.
        assertEquals("王五 到店 true", created.get("name").getAsString() + " " + arrival.get("reason").getAsString() + " " + arrival.has("leaveOn"));
    }

    /** The plain customer form offers the create reasons the office keeps as sources. */
    @Test
    public void customerFormOffersTheOfficesSources() {
        // Config records of type "2" are what the form lists as create reasons. Two are saved in
        // order, and the assertion expects that order.
        for (String name : new String[]{"展厅", "网络"}) {
            JsonObject reason = new JsonObject();
            reason.addProperty("type", "2");
            reason.addProperty("name", name);
            backend.save("configs", reason);
        }
        // Logs in before the form opens, so the form's fetch of the sources runs for a logged-in
        // user.
        logIn();
        // key_customer_name prefills the name; no phone is given.
        View view = start(CustomerFormScreen.class, new Intent().putExtra("key_customer_name", "王五")).getWindow().getDecorView();
        // The sources are fetched as the form opens; a tap (with no phone it asks nothing more) lists those that have come.
        waitFor(() -> {
            click(view, R.id.text_view_customer_form_screen_create_reason);
            return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().getCount() > 0;
        });
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The adapter's items 0 and 1, joined with a space.
        assertEquals("展厅 网络", list.getAdapter().getItem(0) + " " + list.getAdapter().getItem(1));
    }

    @Test
    public void editsCustomer() {
        CustomerInfoFormCreateWillingScreen created = filledForm();
        click(created.getWindow().getDecorView(), R.id.button_customer_info_form_create_willing_save);
        waitFor(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));
        // The backend's record of the new customer. The final waitFor reads this same object's
        // name, so the edit must reach this record.
        JsonObject c = backend.find("customers", "phone", "13700000003");
        // Switching to the customer tab starts a list refresh.
        click(main.getWindow().getDecorView(), R.id.radio_button_main_screen_customer);
        // Shown, the list refreshes: the server's record replaces the one the form kept.
        waitFor(() -> PreferencesUtil.getLong("sp_customer_list_query_time_willing_key", 0L) != 0L);
        waitFor(() -> CustomerListTest.find(main.getWindow().getDecorView(), "王五") != null);
        // Finding and tapping a row reuse CustomerListTest's helpers.
        CustomerListTest.tap(CustomerListTest.find(main.getWindow().getDecorView(), "王五"));
        Activity info = next(main);
        // The detail screen's save button opens the edit form. next returns that form.
        click(info.getWindow().getDecorView(), R.id.button_customer_info_new_screen_save);
        Activity form = next(info);
        // The serial picked in filledForm is shown back in the edit form.
        assertEquals("朗逸", ((TextView) form.findViewById(R.id.text_view_customer_info_form_create_willing_serial)).getText().toString());
        type(form, R.id.edit_text_customer_info_form_create_willing_name, "王改名");
        click(form.getWindow().getDecorView(), R.id.button_customer_info_form_create_willing_save);
        waitFor(() -> "王改名".equals(c.get("name").getAsString()));
    }

    @Test
    public void editsCustomerNotYetUploaded() {
        CustomerInfoFormCreateWillingScreen created = filledForm();
        // Stops the backend, so the save below cannot reach the server.
        backend.stop();
        click(created.getWindow().getDecorView(), R.id.button_customer_info_form_create_willing_save);
        // The form finishes even though the upload fails, and the customer stays on the phone.
        waitFor(created::isFinishing);
        View list = main.getWindow().getDecorView();
        click(list, R.id.radio_button_main_screen_customer);
        waitFor(() -> CustomerListTest.find(list, "王五") != null);
        CustomerListTest.tap(CustomerListTest.find(list, "王五"));
        Activity info = next(main);
        // This path uses the detail's update text view. It opens a form with different view ids
        // from the create form's.
        click(info.getWindow().getDecorView(), R.id.text_view_customer_info_new_fragment_update);
        Activity form = next(info);
        type(form, R.id.edit_text_customer_form_new_info_fragment_name, "王改名");
        click(form.getWindow().getDecorView(), R.id.button_customer_form_screen_save);
        // Kept on the phone until the server is back, the edit closes the form.
        waitFor(form::isFinishing);
    }

    @Test
    public void importsContactIntoForm() {
        // Set before the provider is registered. Contacts.query reads this static array each time
        // it is called.
        Contacts.rows = new String[][]{{"孙联系", "13700000004"}};
        // Registered under ContactsContract.AUTHORITY, so contact queries from the import screen
        // reach Contacts.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        CustomerImportScreen screen = (CustomerImportScreen) next(createMode(R.id.button_customer_create_mode_screen_import));
        View view = screen.getWindow().getDecorView();
        waitFor(() -> CustomerListTest.find(view, "孙联系") != null);
        ListView list = (ListView) view.findViewById(R.id.list_view_customer_import_list);
        // Positions count header views, so the first contact row is at getHeaderViewsCount().
        View row = list.getChildAt(list.getHeaderViewsCount());
        list.performItemClick(row, list.getHeaderViewsCount(), 0);
        // Saving the selection opens the create form with the contact's name and number filled in.
        click(view, R.id.button_customer_import_screen_save);
        Activity form = next(screen);
        assertTrue(form instanceof CustomerInfoFormCreateWillingScreen);
        assertEquals("孙联系", ((EditText) form.findViewById(R.id.edit_text_customer_info_form_create_willing_name)).getText().toString());
        assertEquals("13700000004", ((EditText) form.findViewById(R.id.edit_text_customer_info_form_create_willing_phone)).getText().toString());
    }

    /** Logs in and fills the create form with a name, a phone, a source, a willing level and a serial. */
    private CustomerInfoFormCreateWillingScreen filledForm() {
        // A willing level config (type "3") named "A". As the only level, it is the grid's first
        // entry, which this method picks below.
        JsonObject level = new JsonObject();
        level.addProperty("type", "3");
        level.addProperty("name", "A");
        level.addProperty("represent", "一周内购车");
        backend.save("configs", level);
        saveSerial("朗逸");
        // Sets hasOnlyOneBrand before the form opens. The serial step below runs with it set.
        PreferencesUtil.putBoolean("hasOnlyOneBrand", true);
        // Goes through createMode, which logs in and sets `main`.
        CustomerInfoFormCreateWillingScreen form = (CustomerInfoFormCreateWillingScreen) next(createMode(R.id.button_customer_create_mode_screen_create));
        View view = form.getWindow().getDecorView();
        type(form, R.id.edit_text_customer_info_form_create_willing_name, "王五");
        type(form, R.id.edit_text_customer_info_form_create_willing_phone, "13700000003");
        // The source picker is answered directly with RESULT_OK and the two extras. settle lets
        // the form apply them before the next tap.
        click(view, R.id.text_view_customer_info_form_create_willing_create_reason);
        Intent source = new Intent().putExtra("sourcereason", "展厅").putExtra("subsourcereason", "自然进店");
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, source);
        settle();
        click(view, R.id.text_view_customer_info_form_create_willing_willing_level);
        // The willing level dialog's grid. performItemClick on child 0 selects level "A".
        GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.grid_view_lose_reason_dialog_check_box_list);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        click(view, R.id.text_view_customer_info_form_create_willing_serial);
        // Peeks at the picker intent before next starts it, so the result can be sent back against
        // that same request.
        Intent pick = shadowOf(form).peekNextStartedActivity();
        Activity serials = next(form);
        ListView list = (ListView) serials.findViewById(R.id.list_view_serial_list_screen);
        // Waits until the serial list shows "朗逸", then clicks the first row after the headers.
        waitFor(() -> CustomerListTest.find(serials.getWindow().getDecorView(), "朗逸") != null);
        list.performItemClick(list.getChildAt(list.getHeaderViewsCount()), list.getHeaderViewsCount(), 0);
        // Hands the picker's result intent back to the form, as returning from it would.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(serials).getResultIntent());
        return form;
    }

    /** Logs in (MainScreen kept in main), opens the ways to add a customer from its title bar and takes the button id's. */
    private Activity createMode(int id) {
        // logIn returns the screen it ends on; next gives MainScreen, which is kept for the tests.
        main = (MainScreen) next(logIn());
        // The title bar's add button opens the screen listing the ways to add a customer.
        click(main.getWindow().getDecorView(), R.id.image_button_main_screen_add);
        Activity mode = next(main);
        // Clicks the given mode button on that screen. Callers then call next on the returned mode
        // screen to get what it opened.
        click(mode.getWindow().getDecorView(), id);
        return mode;
    }

    /** The phone's contacts (name and number rows) as the contacts provider answers them. */
    public static class Contacts extends ContentProvider {
        /**
         * Shared by every instance and set by the test before any query. A query made while rows
         * is null throws NullPointerException in the for loop.
         */
        static String[][] rows;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The cursor's columns are the requested projection. MatrixCursor.addRow throws
            // IllegalArgumentException unless each row has as many values as the projection has
            // columns. uri, selection and sort are ignored, so every query returns all rows.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String[] row : rows) cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The remaining operations are not used here: no type, nothing inserted, no rows
            // deleted or updated.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The user's own lead of the same phone makes way for the customer, which is still saved and uploaded. */
    @Test
    public void createsCustomerOfOwnLead() {
        CustomerInfoFormCreateWillingScreen form = filledForm();
        // A lead saved only on the phone, with the same number as the form and the logged-in user
        // as owner.
        SaleLead lead = new SaleLead();
        lead.setPhone("13700000003");
        lead.setUserId(user.get("_id").getAsString());
        SaleLeadService.getInstance().save(lead);
        click(form.getWindow().getDecorView(), R.id.button_customer_info_form_create_willing_save);
        waitFor(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(backend.find("customers", "phone", "13700000003") != null);
        // After the customer is created, no lead with that phone is left for this user.
        assertNull(SaleLeadService.getInstance().getByPhoneOwn("13700000003"));
    }

    /** A deal's or a booking's customer, edited, keeps a region that the regions fetched for the form lack. */
    @Test
    public void editingADealOrBookingKeepsARegionTheListLacks() {
        // The server's region tree holds only 北京市 > 北京市 > 东城区.
        backend.save("cities", Constants.GSON_SDF.fromJson("{value:北京市,child:[{value:北京市,child:[{value:东城区}]}]}", JsonObject.class));
        logIn();
        // A customer saved only locally, with a 广东省 region that the fetched tree lacks.
        Customer customer = new Customer();
        customer.setName("王五");
        customer.setPhone("13700000003");
        customer.setMergeSource("展厅-自然进店");
        customer.setConsultantId(user.get("_id").getAsString());
        customer.setProvince("广东省");
        customer.setCity("深圳市");
        customer.setDistrict("南山区");
        CustomerService.getInstance().save(customer);
        // the regions (fetched as the deal's form opens, kept for the booking's) lack "广东省": the spinners rest on "北京市"
        for (String page : new String[]{"key_isdeal_id", "key_isorder_id"}) {
            // Each pass opens the edit form with one of the two flags set true: deal, then
            // booking.
            Activity form = start(CustomerFormNewScreen.class, new Intent().putExtra("key_customer_id", customer.getId()).putExtra(page, true));
            settle();
            click(form.getWindow().getDecorView(), R.id.button_customer_form_screen_save);
            waitFor(form::isFinishing);
            Customer kept = CustomerService.getInstance().load(customer.getId());
            // The page key is the assertion message, so a failure names the pass.
            assertEquals(page, "广东省深圳市南山区", kept.getProvince() + kept.getCity() + kept.getDistrict());
        }
    }

    /** Both edit forms keep a customer's region when the regions come only after the form opens. */
    @Test
    public void editsKeepTheRegionTheFormCouldNotShow() {
        CustomerInfoFormCreateWillingScreen created = filledForm();
        // filledForm's flow writes the kept regions even while the server has none. Waiting here
        // makes sure that happens before the save.
        waitFor(() -> PreferencesUtil.getString("sp_cities_info_key") != null); // none on the server yet
        click(created.getWindow().getDecorView(), R.id.button_customer_info_form_create_willing_save);
        waitFor(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));
        // The regions are put on the server only after the customer exists, so an edit form
        // fetches them after it opens.
        for (String region : new String[]{"{value:北京市,child:[{value:北京市,child:[{value:东城区}]}]}",
                "{value:广东省,child:[{value:深圳市,child:[{value:南山区}]}]}"}) {
            backend.save("cities", Constants.GSON_SDF.fromJson(region, JsonObject.class));
        }
        // The only customer kept locally: the one just created.
        Customer customer = CustomerService.getInstance().loadAll().get(0);
        customer.setProvince("广东省");
        customer.setCity("深圳市");
        customer.setDistrict("南山区");
        CustomerService.getInstance().save(customer);
        for (Class<? extends Activity> screen : new Class[]{CustomerInfoFormCreateWillingScreen.class, CustomerFormNewScreen.class}) {
            // Drops the kept regions before each form opens, so each form fetches them afresh and
            // fills its spinners late.
            PreferencesUtil.removeString("sp_cities_info_key");
            Activity form = start(screen, new Intent().putExtra("key_customer_id", customer.getId()));
            // the spinners fill as the regions arrive, at their first entries
            waitFor(() -> PreferencesUtil.getString("sp_cities_info_key") != null);
            // The two screens use different save button ids.
            click(form.getWindow().getDecorView(), screen == CustomerFormNewScreen.class
                    ? R.id.button_customer_form_screen_save : R.id.button_customer_info_form_create_willing_save);
            waitFor(form::isFinishing);
            Customer saved = CustomerService.getInstance().load(customer.getId());
            assertEquals("广东省深圳市南山区", saved.getProvince() + saved.getCity() + saved.getDistrict());
        }
    }
}
