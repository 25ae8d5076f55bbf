/*
 * Exercises the customer tab, the customer info screens, push handling and the phone search. Each
 * test seeds customers and histories on the backend, mostly through customer(), then drives the
 * screens and polls until text appears, because every screen loads through the backend. find and
 * tap are the view helpers these tests and CustomerFormTest share: find walks a view tree
 * depth-first for a visible text view containing a text, and tap climbs to the nearest clickable
 * ancestor and clicks it. customerTab logs in and switches MainScreen to its customer tab.
 */
package cn.obrotec.sa;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerFormNewScreen;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.CustomerInfoDealScreen;
import cn.obrotec.sa.ui.CustomerInfoWillingScreen;
import cn.obrotec.sa.ui.CustomerSearchListScreen;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.MeHistoryCustomerDetailScreen;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer tab lists the user's customers by state (an empty one says so), the search finds one by phone (no
 * match, no phone, no server); a customer opens from the list with its contacts and its information, a booking and a deal customer open
 * in their screens, and one booked on the server meanwhile moves on to the booking screen.
 */
@Config(qualifiers = "h1280dp")
public class CustomerListTest extends AppTestBase {

    @Test
    public void listsCustomersByState() {
        customer("张意向", "13800000001", "有效客户");
        customer("李订车", "13800000002", "订车客户");
        View main = customerTab().getWindow().getDecorView();
        waitFor(() -> find(main, "张意向") != null);
        // The tab as first shown lists the 有效客户 customer but not the 订车客户 one, which appears only
        // after the booking radio is clicked.
        assertTrue(find(main, "李订车") == null);
        click(main, R.id.radio_button_customer_fragment_booking);
        waitFor(() -> find(main, "李订车") != null);
        click(main, R.id.radio_button_customer_fragment_deal);
        // No customer is seeded as a deal, so the deal list shows its placeholder text 无数据, which
        // find must reach.
        waitFor(() -> find(main, "无数据") != null);
    }

    @Test
    public void opensCustomerWithContacts() {
        JsonObject c = customer("张意向", "13800000001", "有效客户");
        // A contact owned by the logged-in user and dated now, so its description must show on the
        // willing customer's contact list.
        JsonObject h = new JsonObject();
        h.addProperty("customerId", c.get("_id").getAsString());
        h.addProperty("userId", user.get("_id").getAsString());
        h.addProperty("reason", "到店");
        h.addProperty("description", "看了两款车");
        h.addProperty("contactOn", System.currentTimeMillis());
        backend.save("histories", h);
        MainScreen main = customerTab();
        waitFor(() -> find(main.getWindow().getDecorView(), "张意向") != null);
        tap(find(main.getWindow().getDecorView(), "张意向"));
        Activity info = next(main);
        assertTrue(info instanceof CustomerInfoWillingScreen);
        View screen = info.getWindow().getDecorView();
        waitFor(() -> find(screen, "看了两款车") != null);
        // The info text view switches the screen to the customer's details, where the phone number
        // is shown.
        click(screen, R.id.text_view_customer_info_new_screen_info);
        waitFor(() -> find(screen, "13800000001") != null);
    }

    /** A test drive recorded by a consultant who is not on this phone still lists with the customer's contacts. */
    @Test
    public void opensCustomerWithTestDriveOfOtherConsultant() {
        JsonObject c = customer("张意向", "13800000001", "有效客户");
        JsonObject h = new JsonObject();
        h.addProperty("customerId", c.get("_id").getAsString());
        // userId names no user known to the app; the test passes only if the contact list shows
        // histories whatever user recorded them.
        h.addProperty("userId", "other-consultant");
        h.addProperty("reason", "试驾");
        h.addProperty("description", "试驾了A4");
        h.addProperty("contactOn", System.currentTimeMillis());
        backend.save("histories", h);
        MainScreen main = customerTab();
        waitFor(() -> find(main.getWindow().getDecorView(), "张意向") != null);
        tap(find(main.getWindow().getDecorView(), "张意向"));
        View screen = next(main).getWindow().getDecorView();
        waitFor(() -> find(screen, "试驾了A4") != null);
    }

    @Test
    public void opensBookingAndDealCustomers() {
        customer("李订车", "13800000002", "订车客户");
        customer("钱成交", "13800000003", "成交客户");
        MainScreen main = customerTab();
        View view = main.getWindow().getDecorView();
        // The booking radio may not be in the tab yet just after it is selected, so the test waits
        // for it before clicking.
        waitFor(() -> view.findViewById(R.id.radio_button_customer_fragment_booking) != null);
        click(view, R.id.radio_button_customer_fragment_booking);
        waitFor(() -> find(view, "李订车") != null);
        tap(find(view, "李订车"));
        Activity booking = next(main);
        assertTrue(booking instanceof CustomerInfoBookingScreen);
        waitFor(() -> find(booking.getWindow().getDecorView(), "13800000002") != null);
        // The deal radio is clicked on MainScreen's own view while the booking screen is open;
        // next(main) then yields a second activity started from main, the deal screen.
        click(view, R.id.radio_button_customer_fragment_deal);
        waitFor(() -> find(view, "钱成交") != null);
        tap(find(view, "钱成交"));
        Activity deal = next(main);
        assertTrue(deal instanceof CustomerInfoDealScreen);
        waitFor(() -> find(deal.getWindow().getDecorView(), "13800000003") != null);
    }

    @Test
    public void bookingChangedOfflineCanBeEditedOnceItsScreenSyncsIt() {
        customer("李订车", "13800000002", "订车客户");
        MainScreen main = customerTab();
        View view = main.getWindow().getDecorView();
        click(view, R.id.radio_button_customer_fragment_booking);
        waitFor(() -> find(view, "李订车") != null);
        // the order was changed on the phone while offline: the customer and the order contact wait to be sent
        Customer local = CustomerService.getInstance().loadAll().get(0);
        local.setIsSync(false);
        CustomerService.getInstance().save(local);
        History order = new History();
        order.setCustomer(local);
        order.setIsOrder(true);
        order.setContactOn(new Date());
        HistoryService.getInstance().save(order);
        tap(find(view, "李订车"));
        CustomerInfoBookingScreen booking = (CustomerInfoBookingScreen) next(main);
        // Opening the booking screen must send the customer, seen as its stored isSync turning
        // true; Boolean.TRUE.equals also copes with a null flag while waiting.
        waitFor(() -> Boolean.TRUE.equals(CustomerService.getInstance().load(local.getId()).getIsSync()));
        // once the screen has sent the customer, its edit button opens the customer form
        click(booking.getWindow().getDecorView(), R.id.button_customer_info_new_screen_save);
        assertEquals(CustomerFormNewScreen.class.getName(), shadowOf(booking).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void movesCustomerBookedOnServerToBookingScreen() {
        JsonObject c = customer("张意向", "13800000001", "有效客户");
        MainScreen main = customerTab();
        waitFor(() -> find(main.getWindow().getDecorView(), "张意向") != null);
        // Booked meanwhile on the server: opening the customer refreshes it and moves on to the booking screen.
        c.addProperty("status", "订车客户");
        c.addProperty("willingLevel", "O(订车)");
        tap(find(main.getWindow().getDecorView(), "张意向"));
        Activity info = next(main);
        // The move waits half a second for the toasts shown, so the clock runs on while waiting.
        waitFor(() -> {
            // Each poll moves the main looper clock on by 100 ms, so a half-second delay has
            // passed after about five polls.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(info).peekNextStartedActivity() != null;
        });
        assertEquals(CustomerInfoBookingScreen.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pushOpensAssignedCustomers() {
        // An assignment for the logged-in user; the detail screen opened by the push must list it
        // by customerName.
        JsonObject a = new JsonObject();
        a.addProperty("userId", user.get("_id").getAsString());
        a.addProperty("customerName", "周分配");
        a.addProperty("createdOn", "2026-12-01 10:00:00");
        a.addProperty("assignReason", "离职交接");
        a.addProperty("operatorName", "经理");
        backend.save("assignHistories", a);
        logIn();
        UMessage message = new UMessage();
        // The extra under key1 picks the action: customerChange starts the detail screen, whose
        // intent is taken from the application and started by hand, and retouchTask starts
        // MainScreen.
        message.extra = Collections.singletonMap("key1", "customerChange");
        PushAgent.getInstance(App.getApp()).getNotificationClickHandler().dealWithCustomAction(App.getApp(), message);
        Intent intent = shadowOf(App.getApp()).getNextStartedActivity();
        Activity detail = start(MeHistoryCustomerDetailScreen.class, intent);
        waitFor(() -> find(detail.getWindow().getDecorView(), "周分配") != null);
        message.extra = Collections.singletonMap("key1", "retouchTask");
        PushAgent.getInstance(App.getApp()).getNotificationClickHandler().dealWithCustomAction(App.getApp(), message);
        assertEquals(MainScreen.class.getName(), shadowOf(App.getApp()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchesByPhone() {
        customer("张意向", "13800000001", "有效客户");
        logIn();
        // The phone extra makes the screen search as it opens, so the customer shows without the
        // search button being pressed.
        Intent intent = new Intent().putExtra("key_customer_phone", "13800000001");
        CustomerSearchListScreen search = start(CustomerSearchListScreen.class, intent);
        View screen = search.getWindow().getDecorView();
        waitFor(() -> find(screen, "张意向") != null);
        // An unknown number brings up the no-match text; an empty field is refused at once with a
        // toast, so no wait is needed for it.
        type(search, R.id.edit_text_customer_search_list_screen_phone, "13900000000");
        click(screen, R.id.button_customer_search_list_screen_search);
        waitFor(() -> find(screen, "没有找到该手机号的客户") != null);
        type(search, R.id.edit_text_customer_search_list_screen_phone, "");
        click(screen, R.id.button_customer_search_list_screen_search);
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // With the backend stopped, searching a known number must show the network text, not a
        // stale result.
        backend.stop();
        type(search, R.id.edit_text_customer_search_list_screen_phone, "13800000001");
        click(screen, R.id.button_customer_search_list_screen_search);
        waitFor(() -> find(screen, "请检查网络连接") != null);
    }

    @Test
    public void aSecondSearchKeepsTheFirstFoundCustomer() {
        customer("张意向", "13800000001", "有效客户");
        customer("王意向", "13800000002", "有效客户");
        logIn();
        CustomerSearchListScreen search = start(CustomerSearchListScreen.class, new Intent().putExtra("key_customer_phone", "13800000001"));
        View screen = search.getWindow().getDecorView();
        waitFor(() -> find(screen, "张意向") != null);
        type(search, R.id.edit_text_customer_search_list_screen_phone, "13800000002");
        click(screen, R.id.button_customer_search_list_screen_search);
        waitFor(() -> find(screen, "王意向") != null);
        // each found customer is stored under an id of its own
        assertEquals(List.of("张意向", "王意向"), CustomerService.getInstance().loadAll().stream().map(Customer::getName).sorted().collect(Collectors.toList()));
    }

    /** Logs in and shows MainScreen's customer tab. */
    private MainScreen customerTab() {
        MainScreen main = (MainScreen) next(logIn());
        click(main.getWindow().getDecorView(), R.id.radio_button_main_screen_customer);
        return main;
    }

    /**
     * Builds a customer owned by the logged-in user; saleEventId is derived from the phone, e.g.
     * se-13800000001, so each seeded customer has one of its own; returns what backend.save gives,
     * whose _id tests read.
     */
    private JsonObject customer(String name, String phone, String status) {
        JsonObject c = new JsonObject();
        c.addProperty("name", name);
        c.addProperty("phone", phone);
        c.addProperty("status", status);
        c.addProperty("consultant_id", user.get("_id").getAsString());
        c.addProperty("consultant", NAME);
        c.addProperty("saleEventId", "se-" + phone);
        return backend.save("customers", c);
    }

    /** The shown text view whose text holds text, or null. */
    static TextView find(View view, String text) {
        // A view that is not VISIBLE hides its whole subtree, because the recursion stops at it; a
        // text inside a GONE or INVISIBLE parent is never found.
        if (view.getVisibility() != View.VISIBLE) return null;
        // contains, not equals, so a row showing a name together with other text still matches the
        // name alone.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) return (TextView) view;
        if (view instanceof ViewGroup) {
            // Children are searched in order, depth-first, so the first match in layout order is
            // returned.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps view as a finger would: the nearest clickable view around it takes the click. */
    static void tap(View view) {
        while (!view.isClickable()) view = (View) view.getParent();
        // The loop needs a clickable ancestor; without one it climbs out of the view tree and the
        // cast fails before any click.
        view.performClick();
    }
}
