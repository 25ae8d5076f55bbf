/*
 * Shows one booked or lost customer: a header with name, phone, willing level and booking dates
 * sits above a two-page ViewPager. Page 0 is the willing-history fragment and page 1 is the
 * vehicle-booking fragment. initView builds the screen and initViewPager reads the intent extras,
 * loads the customer and positions the pager. showCustomerInfo redraws the header from the field
 * customer, which initViewPager, setCallBackCustomerInfo and addArrivTaskRecord replace. Buttons
 * open other screens with request code 0, and onActivityResult redraws the header and reloads the
 * fragments. For a lost customer, the edit and change buttons run a chain instead: initBase, then
 * showWillingLevelDialog, then updateNoteHistory, then syncCustomer, then handler, all sharing
 * willingLevelNames and historyLoseChangeWillingLevel.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.WillingLevelRemoteService;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.WillingLevelService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.dialog.WillingLevelDialog;
import cn.obrotec.sa.ui.fragment.CustomerInfoWillingHistoryFragment;
import cn.obrotec.sa.ui.fragment.CustomerInfo_VehicleBookingFragment;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 订车客户信息/活动信息
 */
@NBSInstrumented
public class CustomerInfoBookingScreen extends Screen implements
        View.OnClickListener, CustomerInfo_VehicleBookingFragment.CallBackListener, TraceFieldInterface {
    /**
     * Assigned in initControl from the layout, not by injection; initViewPager needs it set first.
     */
    ViewPager mViewPager;

    /**
     * Pager pages in order: index 0 is the history fragment and index 1 is the booking fragment.
     * The tab click listeners in InitTextView rely on this order.
     */
    private List<Fragment> listViews;
    // 默认初始页 0(历史)
    private int currIndex = 0;
    /**
     * Width of the info tab in pixels. It is measured lazily on the first page change because
     * getWidth returns 0 before layout; it scales the page index into a pixel offset.
     */
    private int textViewW = 0;
    /**
     * 0 means the intent carried no customer id; initViewPager then finishes the screen. The
     * dialog save path checks the same value.
     */
    Long customerId = 0L;
    /**
     * Read from the intent in initViewPager and again in addArrivTaskRecord, which falls back to
     * the customer's own sale event id when the extra is empty.
     */
    private String saleEventID;
    /**
     * Cached by showCustomerInfo; addArrivTaskRecord refuses to continue unless it is 6 to 12
     * characters long.
     */
    private String customerPhone;
    /**
     * This activity, stored in initView; the willing-level dialog and the reload intent in handler
     * use it.
     */
    private Context context;
    /**
     * Public so that onActivityResult can reach the fragments through the static instance and call
     * initAllData on them.
     */
    public CustomerInfoWillingHistoryFragment customerInfoHistoryFragment;
    public CustomerInfo_VehicleBookingFragment customerFormFragment;
    private TextView textViewInfo;
    private TextView textViewHistory;

    private int colorLeft = R.drawable.customer_info_bg_left;
    private int colorRight = R.drawable.customer_history_bg_right;
    private int colorLeftNull = R.drawable.customer_info_bg_null_left;
    private int colorRightNull = R.drawable.customer_history_bg_null_right;
    /**
     * Any non-null value of the key_viewpager_id extra opens the pager on page 1; the actual text
     * is never inspected.
     */
    String currentViewPager = null;
    /**
     * Only the exact string "1" marks a lost booking customer; null or any other value counts as a
     * normal booking.
     */
    String loseBookingCustomer = null;
    /**
     * Chooses between the lost-customer header (lose date, activation button) and the booking
     * header (booking and delivery dates, edit button). It also picks what the two buttons do in
     * onClick.
     */
    private boolean isOrderLose;
    /**
     * RoboGuice injects these view fields once the content view is set, which is why initView can
     * use buttonSave right after setContentView.
     */
    @InjectView(R.id.linear_customer_dealing_info_lose_date)
    private LinearLayout linearLosedate;
    @InjectView(R.id.text_view_customer_dealing_info_lose_date)
    private TextView textViewLoseDate;
    @InjectView(R.id.linear_customer_info_booking_delivery)
    private LinearLayout linearDeliver;
    @InjectView(R.id.text_view_customer_booking_info_car_type)
    private TextView textViewBookingCarType;
    @InjectView(R.id.text_view_customer_info_booking_booking_on)
    private TextView textViewBookingOn;
    @InjectView(R.id.linear_customer_info_booking_booking_on)
    private LinearLayout linearBookingOn;
    @InjectView(R.id.text_view_customer_info_booking_estimate_delivery)
    private TextView textViewDelivery;
    @InjectView(R.id.text_view_customer_booking_info_willing_level)
    private TextView textViewWillingLevel;
    @InjectView(R.id.btn_change_booking)
    private Button btnChangeBooking;
    @InjectView(R.id.text_view_customer_booking_info_phone)
    private TextView textViewPhone;
    @InjectView(R.id.textview_customer_booking_info_sms)
    private TextView textViewSms;
    @InjectView(R.id.text_view_customer_booking_info_name)
    private TextView textViewName;
    @InjectView(R.id.btn_history_add_note)
    private Button btnAddNote;
    @InjectView(R.id.btn_history_add_arrive)
    private Button btnAddArrive;
    @InjectView(R.id.button_customer_info_new_screen_save)
    public Button buttonSave;
    /**
     * Underline under the history tab; it is visible on page 0.
     */
    @InjectView(R.id.bottom_line)
    private TextView mBottomLine;
    /**
     * Underline under the info tab; it is visible on page 1.
     */
    @InjectView(R.id.bottom_line2)
    private TextView mBottomLine2;
    /**
     * Message code that syncCustomer sends to handler once the customer update succeeds.
     */
    private static final int flagReload = 100;

    /**
     * Customer shown in the header; null until initViewPager loads it, and showCustomerInfo does
     * nothing while it is null. The willingLevelNames array below stays empty until an initBase
     * callback fills it. An empty array makes a button click start the fetch instead of opening
     * the dialog.
     */
    private Customer customer;
    /**
     * 回访意象等级
     */
    private String[] willingLevelNames = new String[]{};
    /**
     * Record created on each dialog save and shared by updateNoteHistory and syncCustomer. It must
     * be set before either runs, because both dereference it.
     */
    History historyLoseChangeWillingLevel;
    /**
     * Set in initView and read by onActivityResult to reach the fragments.
     */
    public static CustomerInfoBookingScreen instance = null;

    /**
     * Color values resolved once in initView before InitTextView and initViewPager use them for
     * the tabs.
     */
    private int white, black, grey, blue;

    /**
     * Order matters here: the layout must be set before injected and looked-up views are used. The
     * colors must exist before InitTextView colors the history tab. initControl and InitTextView
     * must run before initViewPager, which uses mViewPager, textViewInfo and textViewHistory.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.customer_info_booking_new_screen);
        // Reports the start to the push agent once per screen creation.
        PushAgent.getInstance(this).onAppStart();
        buttonSave.setText("编辑");


        registerTitleBack(this);

        white = getResources().getColor(R.color.white);
        black = getResources().getColor(R.color.black);
        grey = getResources().getColor(R.color.me_fragment_money_text_color);
        blue = getResources().getColor(R.color.dashbord_item_day_blue);
        // Published before the pager is built so that later results can reach this screen's
        // fragments.
        instance = CustomerInfoBookingScreen.this;
        context = this;
        initControl();
        InitTextView();
        initViewPager();

        // Only the SMS text view is registered here; the other ids handled in onClick need their
        // listener set elsewhere to reach it.
        textViewSms.setOnClickListener(this);

    }

    /**
     * Finds the pager view; it has no adapter until initViewPager sets one.
     */
    private void initControl() {
        mViewPager = (ViewPager) findViewById(R.id.view_pages_customer_form);
        // With two pages, a limit of 2 keeps both fragments alive, so switching tabs does not
        // recreate either one.
        mViewPager.setOffscreenPageLimit(2);
    }

    /**
     * Builds both fragments and gives each the customer id and order mode before the adapter
     * attaches them. The lost flag is set only on the history fragment.
     */
    private void initViewPager() {
        customerId = getIntent().getLongExtra("key_customer_id", 0);
        saleEventID = getIntent().getStringExtra("key_customer_saleevent_id");
        currentViewPager = getIntent().getStringExtra("key_viewpager_id");
        loseBookingCustomer = getIntent().getStringExtra("key_lose_booking_customer_id");

        customerFormFragment = new CustomerInfo_VehicleBookingFragment();
        customerInfoHistoryFragment = new CustomerInfoWillingHistoryFragment();
        listViews = new ArrayList<>();
        listViews.add(customerInfoHistoryFragment);
        listViews.add(customerFormFragment);
        // Without a customer id the screen shows a failure toast and finishes. The fragments exist
        // but are never attached, and the rest of initView still runs.
        if (customerId == 0L) {
            UIUtil.toastLong("数据传输失败");
            finish();
        } else {
            setScreenTitle("客户信息");
            customerFormFragment.setCustomerId(customerId);
            customerFormFragment.setIsOrder(true);
            customerInfoHistoryFragment.setCustomerId(customerId);
            customerInfoHistoryFragment.setIsOrder(true);

            if (loseBookingCustomer != null && loseBookingCustomer.equals("1")) {
                customerInfoHistoryFragment.setIsLoseOrder(true);
                isOrderLose = true;
            } else {
                isOrderLose = false;
            }

            // Local load by id. showCustomerInfo, called from initData, draws this value until the
            // booking fragment sends a fresher one through setCallBackCustomerInfo.
            customer = CustomerService.getInstance().load(customerId);

            FragmentAdapter mFragmentAdapter = new FragmentAdapter(
                    getSupportFragmentManager(), listViews);
            mViewPager.setAdapter(mFragmentAdapter);

            // 指定了页面时直接跳到客户信息页面，viewpager位置1
            if (currentViewPager != null) {
                mViewPager.setCurrentItem(1);
                textViewInfo.setTextColor(grey);
                textViewHistory.setTextColor(blue);
                mBottomLine.setVisibility(View.INVISIBLE);
                mBottomLine2.setVisibility(View.VISIBLE);
            } else {
                // Default opening on the history page: underline 1 shows and underline 2 hides.
                mViewPager.setCurrentItem(0);
                textViewInfo.setTextColor(grey);
                textViewHistory.setTextColor(blue);
                mBottomLine.setVisibility(View.VISIBLE);
                mBottomLine2.setVisibility(View.INVISIBLE);
            }

            // Attached last so that every later tab click or swipe recolors the tabs through
            // setTextTitleSelectedColor.
            mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        }

    }

    /**
     * Looks up the two tab labels. Clicking the info tab moves to page 1 and clicking the history
     * tab moves to page 0, matching the order in listViews.
     */
    private void InitTextView() {
        textViewInfo = (TextView) findViewById(R.id.text_view_customer_info_new_screen_info);//客户信息
        textViewHistory = (TextView) findViewById(R.id.text_view_customer_info_new_screen_history);//商谈历史
        textViewHistory.setTextColor(blue);
        textViewInfo.setOnClickListener(new MyOnClickListener(1));
        textViewHistory.setOnClickListener(new MyOnClickListener(0));
    }

    /**
     * Redraws the header from the current customer field. onActivityResult also calls it after a
     * non-cancelled result.
     */
    @Override
    protected void initData() {
        showCustomerInfo();
    }

    /**
     * Each instance holds the fixed page index it jumps to; the enter/exit trace calls wrap the
     * jump.
     */
    @NBSInstrumented
    /**
     * 点击头标回调
     */
    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            mViewPager.setCurrentItem(index);
            NBSEventTraceEngine.onClickEventExit();
        }
    }//end inner class MyOnClickListener

    /**
     * Reacts only to page selection; the scroll callbacks are empty.
     */
    @NBSInstrumented
    /**
     * 手机划过的view pages 监听
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        public void onPageSelected(int position) {
            NBSEventTraceEngine.onPageSelectedEnter(position, this);
            // Measured on the first selection rather than during init, because the tab has no
            // width until layout has run.
            if (textViewW == 0) {
                textViewW = textViewInfo.getWidth();

            }
            Animation animation = new TranslateAnimation(textViewW * currIndex,
                    textViewW * position, 0, 0);
            // currIndex still held the previous page while the start offset was computed. For
            // example, with width 200, going from page 0 to page 1 gives offsets 0 and 200, and
            // currIndex then becomes 1.
            currIndex = position;
            animation.setFillAfter(true);
            animation.setDuration(300);

            setTextTitleSelectedColor(position);
            // 判断是否是本人客户，不是则提示不显示商谈
            try {
                // Warns, without blocking, when the history fragment's customer belongs to another
                // consultant. Any exception, such as the fragment's customer not being loaded yet,
                // is caught here, so a page change never fails because of this check.
                if (App.getLoginUser() != null && App.getLoginUser().getId() != null) {
                    String app_id = App.getLoginUser().getId();
                    String customer_saler = customerInfoHistoryFragment.getCustomer().getConsultantId();
                    if (!app_id.equals(customer_saler)) {
                        UIUtil.toastLong("非本人客户,不显示商谈");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            NBSEventTraceEngine.onPageSelectedExit();
        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int arg0) {
        }
    }// end inner class MyOnPageChangeListener

    /**
     * Serves the prebuilt fragment list. FragmentPagerAdapter calls getItem only when no fragment
     * is already attached for a position, so the same two instances are reused.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {
        List<Fragment> fragmentList = new ArrayList<>();

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragment) {
            super(fm);
            // The given list replaces the initial empty list, so the adapter sees later changes to
            // listViews.
            this.fragmentList = fragment;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }// end inner class FragmentAdapter

    /**
     * Every early return below calls onClickEventExit first, so each onClickEventEnter is matched
     * by exactly one exit.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.image_button_customer_info_new_screen_cancel:
                // Hides the soft keyboard before finishing, so it does not stay open over the
                // previous screen.
                HideSoftInputUtil.toggleInput(this);
                this.finish();
                break;
            case R.id.button_customer_info_new_screen_save:
                // For a lost customer this button starts activation rather than editing.
                if (isOrderLose) {
                    // 意向等级为空时先联网加载
                    if (willingLevelNames.length == 0) {
                        // The first click with no levels loaded only starts the asynchronous fetch
                        // and does not open the dialog. The user has to click again after initBase
                        // fills willingLevelNames.
                        initBase();
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    showWillingLevelDialog();

                } else {

                    // 点击编辑按钮，判断当前客户是否为自己的客户，是自己的才能修改
                    if (customer != null && !App.getLoginUser().getId().equals(customer.getConsultantId())) {
                        // Reached only when a customer is loaded and its consultant id differs
                        // from the logged-in user's id; a null customer skips the ownership check.
                        UIUtil.toastLong("非本人客户不能操作");
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    // True when setOffLineBookingInfo found an unsynced offline booking record for
                    // this customer; editing waits until that record is synced.
                    if (canChangeBookingInfo) {
                        UIUtil.toastCenter("订车信息尚未同步云端，请同步后再操作");
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    // Opens the customer form in order mode. Any non-cancelled result comes back
                    // through onActivityResult and refreshes this screen.
                    Intent intentUpdate2 = new Intent(App.getApp(),
                            CustomerFormNewScreen.class);
                    intentUpdate2.putExtra("key_customer_id", customerId);
                    intentUpdate2.putExtra("key_isorder_id", true);
                    startActivityForResult(intentUpdate2, 0);
                }
                break;
            case R.id.textview_customer_booking_info_sms:
                Intent smsIntent = new Intent(App.getApp(),
                        SMSSendScreen.class);
                // Name and phone are added only when non-null, so the SMS screen receives only the
                // fields that exist.
                String name = customer.getName();
                String phone = customer.getPhone();
                if (name != null) {
                    smsIntent.putExtra("key_customer_name", name);
                }
                if (phone != null) {
                    smsIntent.putExtra("key_customer_phone", phone);
                }
                startActivityForResult(smsIntent, 0);
                break;
            case R.id.btn_history_add_arrive:
                addArrivTaskRecord();
                break;
            case R.id.btn_history_add_note:
                // 战败客户记录备注跳到战败页面，其他客户走正常流程
                Intent intentRemark;
                // The status string 战败客户 sends the remark to the lost-customer history form; every
                // other status uses the normal booking history form. Both receive the same three
                // extras.
                if (customer.getStatus().equals("战败客户")) {
                    intentRemark = new Intent(App.getApp(),
                            CustomerInfoVehicleBookingHistoryFormScreenLose.class);
                } else {
                    intentRemark = new Intent(App.getApp(),
                            CustomerInfoVehicleBookingHistoryFormScreen.class);
                }
                intentRemark.putExtra("key_customer_id", customerId);
                intentRemark.putExtra("key_reason", "value_reason_manual_remark");
                intentRemark.putExtra("key_history_is_note", true);
                startActivityForResult(intentRemark, 0);
                break;
            case R.id.btn_change_booking:
                // Same activation path as the edit button for a lost customer; the booking-info
                // editor is only used for non-lost customers.
                if (isOrderLose) {
                    if (willingLevelNames.length == 0) {
                        initBase();
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    showWillingLevelDialog();
                } else {
                    // 点击修改订单，判断当前客户是否为自己的客户，是自己的才能修改
                    if (customer != null && !App.getLoginUser().getId().equals(customer.getConsultantId())) {
                        // Same ownership rule as the edit button: it applies only when a customer
                        // is loaded.
                        UIUtil.toastLong("非本人客户不能操作");
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    Intent intentBookingInfoModify = new Intent(App.getApp(),
                            CustomerFormBookingVehicleInfoScreen.class);
                    intentBookingInfoModify.putExtra("key_customer_id", customerId);
                    XLog.d("修改订单的 customerId=" + customerId);
                    intentBookingInfoModify.putExtra("key_isorder_id", true);
                    startActivityForResult(intentBookingInfoModify, 0);
                }
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();


    }

    /**
     * Called by the booking fragment with the customer it loaded. Replacing the field and
     * redrawing keeps the header in step with the fragment.
     */
    @Override
    public void setCallBackCustomerInfo(Customer customerCallback) {
        customer = customerCallback;
        showCustomerInfo();
    }

    /**
     * 文本标题颜色选择  0-1
     */
    private void setTextTitleSelectedColor(int type) {
        // Page 0 highlights the history tab in blue and shows underline 1. Any other value
        // highlights the info tab and shows underline 2.
        if (type == 0) {
            textViewInfo.setTextColor(grey);
            textViewHistory.setTextColor(blue);

            //下划线
            mBottomLine.setVisibility(View.VISIBLE);
            mBottomLine2.setVisibility(View.INVISIBLE);

        } else {
            textViewInfo.setTextColor(blue);
            textViewHistory.setTextColor(grey);

            mBottomLine.setVisibility(View.INVISIBLE);
            mBottomLine2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 显示客户信息
     */
    private void showCustomerInfo() {
        // Nothing to draw until initViewPager or the booking fragment has provided a customer.
        if (customer == null) {
            return;
        }
        // Cached for addArrivTaskRecord's phone-length check.
        customerPhone = customer.getPhone();

        textViewName.setText(customer.getName() == null ? "" : customer.getName());

        textViewPhone.setText(customer.getPhone() == null ? "" : customer.getPhone());

        // Lost layout: the delivery and booking-date rows are hidden, and the lose date is shown
        // from statusOn. The willing-level text is fixed rather than read from the customer.
        if (isOrderLose) {
            btnChangeBooking.setText("战败激活");
            buttonSave.setVisibility(View.GONE);
            linearDeliver.setVisibility(View.GONE);
            linearBookingOn.setVisibility(View.GONE);
            linearLosedate.setVisibility(View.VISIBLE);
            if (customer.getStatusOn() != null) {
                textViewLoseDate.setText(Constants.SDF_YMD.format(customer.getStatusOn()));
            } else {
                textViewLoseDate.setText("");
            }
            textViewWillingLevel.setText(StringUtil.stringFill2("战败", 7, "\t", false));
        } else {
            // Booking layout: the edit button shows again, and the willing-level text is fixed to
            // the booking level.
            btnChangeBooking.setText("修改订单");
            buttonSave.setVisibility(View.VISIBLE);
            linearDeliver.setVisibility(View.VISIBLE);
            linearBookingOn.setVisibility(View.VISIBLE);
            linearLosedate.setVisibility(View.GONE);
            textViewWillingLevel.setText(StringUtil.stringFill2("O(订车)", 3, "\t", false));
        }
        //车型信息
        textViewBookingCarType.setText(customer.getModelStat() == null ? "" : customer.getModelStat());

        // OrderOn ,Delivery
        try {

            // Formatting errors in this block are swallowed, so a bad date leaves whatever the
            // view already showed.
            if (customer.getOrderOn() != null) {
                textViewBookingOn.setText(Constants.SDF_YMD.format(customer.getOrderOn()));
            } else {
                textViewBookingOn.setText("");
            }
            if (customer.getScheduleDeliveryOn() != null) {
                textViewDelivery.setText(Constants.SDF_YMD.format(customer.getScheduleDeliveryOn()));
            } else {
                textViewDelivery.setText("");
            }
        } catch (Exception e) {
        }
        // 添加订车客户离线订车信息

        setOffLineBookingInfo(customer);
    }

    /**
     * 添加订车客户离线订车信息
     */
    public void setOffLineBookingInfo(Customer customerInfo) {
        // Reset on every call, so the flag reflects only the customer being drawn now.
        canChangeBookingInfo = false;
        // Applies only to a booking, or lost-application, customer with no buy type that is not
        // yet synced. A null isSync counts as unsynced.
        if (customerInfo.getStatus() != null && StringUtil.isEmpty(customerInfo.getBuyType()) && ("订车客户".equals(customerInfo.getStatus()) || "订车申请战败".equals(customerInfo.getStatus())) && (customerInfo.getIsSync() == null || customerInfo.getIsSync() == false)) {
            // 从history表中查出 离线时的数据
            History history = HistoryService.getInstance().getLastestHistoryInfoByCustomerId(customerInfo.getId());
            // The latest history row for the customer holds the dates entered while offline. It is
            // drawn after showCustomerInfo has set the customer's own dates, so these overwrite
            // them.
            if (history != null) {
                XLog.d("CustomerInfoBookingScreen history!=null");
                // This flag blocks the edit button until the offline booking is synced.
                canChangeBookingInfo = true;

                // 订车日期
                if (history.getOrderOn() != null) {
                    // Booking date from the history's order date, or else its contact date. If
                    // both are null, the customer's date set earlier stays.
                    textViewBookingOn.setText(Constants.SDF_YMD.format(history.getOrderOn()));
                } else if (history.getContactOn() != null) {
                    textViewBookingOn.setText(Constants.SDF_YMD.format(history.getContactOn()));
                }

                // 计划交车
                if (history.getScheduleDeliveryOn() != null) {
                    // The delivery date is overwritten only when the history has one.
                    textViewDelivery.setText(Constants.SDF_YMD.format(history.getScheduleDeliveryOn()));
                }
            }
        }
    }

    /**
     * Declared after its first use, which Java allows for fields. A boxed Boolean starting at
     * false means edits are allowed until setOffLineBookingInfo finds an unsynced offline booking.
     */
    private Boolean canChangeBookingInfo = false;

    /**
     * 添加 到店 任务记录
     */
    private void addArrivTaskRecord() {
        // Re-read from the intent on every call, so a fallback value from an earlier call does not
        // carry over.
        saleEventID = getIntent().getStringExtra("key_customer_saleevent_id");
        // A customer without a remote id has not reached the server yet, and adding an arrival
        // needs it.
        if (customer != null && StringUtil.isEmpty(customer.getRemoteId())) {
            UIUtil.toastCenter("客户信息尚未同步，添加到店操作需在联网条件下进行");
            return;
        }

        // The length must be 6 to 12 inclusive: an 11-digit mobile number passes, while 5 or 13
        // characters, or null, stop here.
        if (customerPhone == null || customerPhone.length() < 6 || customerPhone.length() > 12) {
            UIUtil.toastCenter("手机号码不符合规范，请修改后再进行到店操作");
            return;
        }

        Intent intentAddArriveTaskScreen = new Intent(App.getApp(), AddArriveTaskScreen.class);
        // Set from the screen's id first; it is replaced below by the freshly loaded customer's id
        // when that id is non-zero.
        intentAddArriveTaskScreen.putExtra("key_customer_id", customerId);

        // Reloaded so the arrival count passed on is the current stored value. The count is sent
        // as a string, for example "3".
        customer = CustomerService.getInstance().load(customerId);
        if (customer.getArriveCount() != null) {
            intentAddArriveTaskScreen.putExtra("key_from_arrive_count_flag", "" + customer.getArriveCount());
        }

        if (customer != null && customer.getId() != null && customer.getId() != 0) {
            intentAddArriveTaskScreen.putExtra("key_customer_id", customer.getId());
        }
        // The intent's sale event wins; the customer's own sale event is used only when the extra
        // is empty.
        if (TextUtils.isEmpty(saleEventID) && !TextUtils.isEmpty(customer.getSaleEventId())) {
            saleEventID = customer.getSaleEventId();
        }
        intentAddArriveTaskScreen.putExtra("key_customer_saleevent_id", saleEventID);
        intentAddArriveTaskScreen.putExtra("key_customer_phone", customerPhone);
        intentAddArriveTaskScreen.putExtra("key_reason", "value_reason_manual_arrive");
        intentAddArriveTaskScreen.putExtra("key_from_history_flag", "fromHistoryFlag");


        // 传入离线时的订车车型
        if (customer != null && customer.getStatus() != null && StringUtil.isEmpty(customer.getBuyType()) && ("订车客户".equals(customer.getStatus()) || "订车申请战败".equals(customer.getStatus())) && (customer.getIsSync() == null || !customer.getIsSync())) {// 如果是离线修改订单的话，则传入列表中的车型
            // For an unsynced offline booking, the car type is taken from the latest history row,
            // because the customer record does not have it yet.
            History historyTmp = HistoryService.getInstance().getLastestHistoryInfoByCustomerId(customer.getId());
            if (historyTmp != null) {
                intentAddArriveTaskScreen.putExtra("key_history_booking_offline", "booking_offline");
                intentAddArriveTaskScreen.putExtra("key_history_booking_offline_booking_cartype", historyTmp.getDealCarType());
            }
        }
        startActivityForResult(intentAddArriveTaskScreen, 0);
    }

    /**
     * Fetches willing levels from the server and saves each one locally, then rebuilds
     * willingLevelNames. On failure it builds the names from the levels saved earlier. Each label
     * starts with the level name followed by four spaces, which showWillingLevelDialog relies on
     * to cut the name back out.
     */
    private void initBase() {
        WillingLevelRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {


            @Override
            public void onSuccess(Response<String> resp) {
                super.onSuccess(resp);
                // The response data is a JSON array parsed into DTOs. A null or empty list leaves
                // willingLevelNames unchanged, so the next click fetches again.
                List<WillingLevelDTO> list = Constants.GSON_SDF.fromJson(resp.getData(), new TypeToken<List<WillingLevelDTO>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    List<String> willingLevelNameList = new ArrayList<>();//存储购车意象
                    for (WillingLevelDTO willingLevelDTO : list) {
                        if (StringUtil.isNotEmpty(willingLevelDTO.getGapDay())) {


                            // Drops the fractional part sent by the server, so "7.0" becomes "7"
                            // before it is saved and shown.
                            int p = willingLevelDTO.getGapDay().lastIndexOf(".");

                            if (p != -1) {

                                willingLevelDTO.setGapDay(willingLevelDTO.getGapDay().substring(0, p));
                            }


                            // Normalized only when gapDay is non-empty, where times always ends up
                            // non-null: cut at its last dot, kept, or set to "".
                            if (StringUtil.isNotEmpty(willingLevelDTO.getTimes())) {
                                int d = willingLevelDTO.getTimes().lastIndexOf(".");
                                if (d != -1) {
                                    willingLevelDTO.setTimes(willingLevelDTO.getTimes().substring(0, d));
                                }

                            } else {
                                willingLevelDTO.setTimes("");
                            }
                        }

                        // Every level is saved locally before filtering, so O and F are stored for
                        // offline use even though they are never offered in the dialog.
                        WillingLevelService.getInstance().save(willingLevelDTO.toWillingLevel());
                        // A level with a represent text shows only that text after the name,
                        // whatever its schedule.
                        if (StringUtil.isNotEmpty(willingLevelDTO.getRepresent())) {
                            willingLevelNameList.add(willingLevelDTO.getName() + "    " + willingLevelDTO.getRepresent());
                        } else {
                            //不存储O(订车) F
                            if (("O".equals(willingLevelDTO.getName()) || "F".equals(willingLevelDTO.getName()) || "O(订车)".equals(willingLevelDTO.getName())) && !StringUtil.isEmpty(willingLevelDTO.getName())) {
                                // O, F and O(订车) are not offered as activation targets.
                                continue;
                            }
                            else if (StringUtil.isNotEmpty(willingLevelDTO.getGapDay())) {
                                // 建卡当天是否推送任务
                                StringBuilder levelMsgSb = new StringBuilder("");
                                // Interval label, for example gapDay "3", times "5", firstRetouch
                                // true gives "A    每3天推送一次,共5次.建卡当天推送任务". A null firstRetouch is
                                // treated as not pushing on the creation day.
                                if (willingLevelDTO.getFirstRetouch() != null) {
                                    levelMsgSb.append(willingLevelDTO.getName()).append("    ").append("每").append(willingLevelDTO.getGapDay()).append("天推送一次,");
                                    // The count clause is omitted when times was empty and set to
                                    // "" above.
                                    if (!willingLevelDTO.getTimes().equals("")) {
                                        levelMsgSb.append("共").
                                                append(willingLevelDTO.getTimes()).append("次.");
                                    }
                                    levelMsgSb.append("建卡当天").append((willingLevelDTO.getFirstRetouch()) ? "推送任务" : "不推送任务");
                                } else {
                                    levelMsgSb.append(willingLevelDTO.getName()).append("    ").append("每").append(willingLevelDTO.getGapDay()).append("天推送一次,");
                                    if (!willingLevelDTO.getTimes().equals("")) {
                                        levelMsgSb.append("共").
                                                append(willingLevelDTO.getTimes()).append("次.");
                                    }
                                    levelMsgSb.append("建卡当天不推送任务");
                                }
                                willingLevelNameList.add(levelMsgSb.toString());
                            } else {
                                //要拼接的字符串
                                StringBuilder sb = new StringBuilder();
                                //遍历数组
                                if (willingLevelDTO.getDay() != null) {
                                    // Joins the day array into a comma list, truncating each entry
                                    // through double parsing: ["1.0","3.0","7.0"] becomes "1,3,7".
                                    for (int i = 0; i < willingLevelDTO.getDay().length; i++) {
                                        if (i == (willingLevelDTO.getDay().length - 1)) {
                                            sb.append((int) Double.parseDouble(willingLevelDTO.getDay()[i]));
                                        } else {
                                            sb.append((int) Double.parseDouble(willingLevelDTO.getDay()[i]));
                                            sb.append(",");
                                        }
                                    }
                                }
                                // With no days, the label depends only on firstRetouch; a null
                                // firstRetouch adds no entry, so that level does not appear in the
                                // dialog.
                                if (StringUtil.isEmpty(sb.toString())) {
                                    // 建卡当天是否推送任务
                                    if (willingLevelDTO.getFirstRetouch() != null) {
                                        if (willingLevelDTO.getFirstRetouch()) {
                                            willingLevelNameList.add(willingLevelDTO.getName() + "    建卡当天推送任务");
                                        } else {
                                            willingLevelNameList.add(willingLevelDTO.getName() + "    ——");
                                        }
                                    }
                                } else {
                                    // For example "B    第1,3,7天推电话任务".
                                    willingLevelNameList.add(willingLevelDTO.getName() + "    " + "第" + sb.toString() + "天推电话任务");
                                }

                            }
                        }
                    }//遍历意象等级 end for
                    // Swapped in whole, so a click during the fetch still sees the old, empty
                    // array.
                    willingLevelNames = willingLevelNameList.toArray(new String[(willingLevelNameList.size())]);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Offline fallback built from the levels a previous success stored. An empty store
                // leaves willingLevelNames empty.
                List<WillingLevel> list = WillingLevelService.getInstance().loadAll();
                if (list != null && list.size() > 0) {
                    List<String> willingLevelNameList = new ArrayList<>();
                    for (WillingLevel willingLevel : list) {
                        // Same filtering as the online path, but the interval test uses getDay,
                        // and the count clause is always included, with full-width punctuation.
                        if (StringUtil.isNotEmpty(willingLevel.getRepresent())) {
                            willingLevelNameList.add(willingLevel.getName() + "    " + willingLevel.getRepresent());
                        } else {
                            //不存储O(订车) F
                            if (("O".equals(willingLevel.getName()) || "F".equals(willingLevel.getName()) || "O(订车)".equals(willingLevel.getName())) && !StringUtil.isEmpty(willingLevel.getName())) {
                                continue;
                            } else if (StringUtil.isNotEmpty(willingLevel.getDay())) {
                                // 建卡当天是否推送任务
                                StringBuilder levelMsgSb = new StringBuilder("");
                                if (willingLevel.getFirstRetouch() != null) {
                                    levelMsgSb.append(willingLevel.getName()).append("    ").append("每").append(willingLevel.getGapDay()).append("天推送一次，").
                                            append("共").
                                            append(willingLevel.getTimes()).append("次。").
                                            append("建卡当天").append(willingLevel.getFirstRetouch() ? "推送任务" : "不推送任务");
                                } else {
                                    levelMsgSb.append(willingLevel.getName()).append("    ").append("每").append(willingLevel.getGapDay()).append("天推送一次，").
                                            append("共").
                                            append(willingLevel.getTimes()).append("次。").
                                            append("建卡当天").append("不推送任务");
                                }
                                willingLevelNameList.add(levelMsgSb.toString());
                            } else {
                                // Entries without day data depend on firstRetouch alone; a null
                                // firstRetouch adds nothing.
                                if (willingLevel.getFirstRetouch() != null) {
                                    if (willingLevel.getFirstRetouch()) {
                                        willingLevelNameList.add(willingLevel.getName() + "    建卡当天推送任务");
                                    } else {
                                        willingLevelNameList.add(willingLevel.getName() + "    ——");
                                    }
                                }
                            }
                        }
                    }
                    // As in onSuccess, replaced only when at least one stored level exists.
                    willingLevelNames = willingLevelNameList.toArray(new String[(willingLevelNameList.size())]);
                }
            }


        });
    }

    /**
     * Shows the labels from initBase. The save callback returns true only when the customer and
     * the history record were saved locally and the upload has started. Returning false leaves the
     * outcome to WillingLevelDialog's own handling.
     */
    private void showWillingLevelDialog() {
        new WillingLevelDialog(context, willingLevelNames,
                new WillingLevelDialog.WillingLevelSaveListener() {
                    @Override
                    public boolean save(String willingLevel) {
                        boolean result = false;//默认返回值
                        // Activation requires a network connection. Without one, nothing is saved
                        // and the callback returns false.
                        if (NetUtil.goodNet()) {
                            // 判断是否选择了意向等级
                            if (willingLevel == null || "".equals(willingLevel)) {
                                // An empty selection is rejected before any record is created.
                                UIUtil.toastLong("请选择意向等级");
                                return result;
                            }
                            // A fresh record is made on every save attempt and replaces the one
                            // that updateNoteHistory and syncCustomer will read.
                            historyLoseChangeWillingLevel = new History();
                            if (customerId == 0L) {
                                UIUtil.toastLong("数据获取失败");
                                finish();
                            } else {
                                // Reloaded locally; this local variable hides the customer field,
                                // which keeps showing the old state.
                                Customer customer = CustomerService.getInstance().load(customerId);
                                if (customer == null) {
                                    UIUtil.toastLong("数据获取失败");
                                    finish();
                                } else {
                                    // 保存 willing
                                    // 只需要意向等级
                                    customer.setWillingLevel(willingLevel.substring(0, willingLevel.indexOf("    ")));
                                    // The label is cut at the first four-space separator, so "A
                                    // 每3天推送一次,..." gives "A". The customer is then marked unsynced
                                    // and set to status 有效客户. The save happens before upload, so
                                    // the local change survives a failed upload.
                                    customer.setIsSync(false);
                                    customer.setStatus("有效客户");
                                    CustomerService.getInstance().save(customer);
                                    // The history record gets the same level name and a copy of
                                    // the customer, login user, phones and current time. It is
                                    // marked unsynced until the server accepts it.
                                    historyLoseChangeWillingLevel.setWillingLevel(willingLevel.substring(0, willingLevel.indexOf("    ")));
                                    historyLoseChangeWillingLevel.setCustomer(customer);
                                    historyLoseChangeWillingLevel.setReason("备注");
                                    historyLoseChangeWillingLevel.setRemoteCustomerId(customer.getRemoteId());
                                    historyLoseChangeWillingLevel.setUser(App.getLoginUser());
                                    historyLoseChangeWillingLevel.setUserPhone(App.getLoginUser().getPhone());
                                    historyLoseChangeWillingLevel.setContactOn(new Date());
                                    historyLoseChangeWillingLevel.setCustomerPhone(customer.getPhone());
                                    historyLoseChangeWillingLevel.setIsSync(false);

                                    //保存本地
                                    HistoryService.getInstance().save(historyLoseChangeWillingLevel);
                                    // 调用商谈记录接口，提交数据
                                    updateNoteHistory();
                                    // Returned after updateNoteHistory has only started the
                                    // asynchronous upload, not after it finishes.
                                    result = true;
                                }
                            }

                        } else {
                            UIUtil.toastCenter("请联网后操作");
                        }
                        return result;
                    }
                });
    }

    /**
     * Uploads historyLoseChangeWillingLevel. The customer update in syncCustomer is sent only
     * after the server accepts the history, so a failed history upload leaves the customer
     * unsynced locally.
     */
    public void updateNoteHistory() {
        HistoryRemoteService.getInstance().add(historyLoseChangeWillingLevel, new AsyncCallBack<Response<String>>() {

            @Override
            public void onSuccess(Response<String> resp) {
                super.onSuccess(resp);
                // On success the record stores the server id and is marked synced, so it is not
                // uploaded again.
                historyLoseChangeWillingLevel.setIsSync(true);
                historyLoseChangeWillingLevel.setRemoteId(resp.getData());
                // 返回消息不是 “没有完成任务，木有辛苦钱儿” 时记录为任务消息
                if (!"没有完成任务，木有辛苦钱儿".equals(resp.getMessage())) {
                    // Any server message other than that one fixed text is kept as the record's
                    // task message, including an empty or null message.
                    historyLoseChangeWillingLevel.setTaskMessage(resp.getMessage());
                }
                if (StringUtil.isNotEmpty(resp.getMessage())) {
                    UIUtil.toastLong(resp.getMessage());
                }
                // Saved again so the synced flag, remote id and task message are stored locally
                // before the customer update starts.
                HistoryService.getInstance().save(historyLoseChangeWillingLevel);
                syncCustomer();

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Both failure branches keep the record locally; only the synced flag differs.
                UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传B");
                // If the server reports the record already exists, the record is marked synced so
                // it is not sent again. Every other failure leaves it unsynced.
                if (StringUtil.isNotEmpty(strMsg) && strMsg.equals("商谈记录已存在！")) {
                    historyLoseChangeWillingLevel.setIsSync(true);
                    HistoryService.getInstance().save(historyLoseChangeWillingLevel);
                } else {
                    historyLoseChangeWillingLevel.setIsSync(false);
                    HistoryService.getInstance().save(historyLoseChangeWillingLevel);
                }
            }
        });
    }

    /**
     * 意向等级修改后同步 customer
     * 此方法在商谈记录上传成功后调用
     */
    public void syncCustomer() {
        // Sends the customer copy held by the history record. Nothing happens if the record has no
        // customer.
        if (historyLoseChangeWillingLevel.getCustomer() != null) {
            CustomerRemoteService.getInstance().update(
                    historyLoseChangeWillingLevel.getCustomer(), null,
                    new AsyncCallBack<Response<String>>() {

                        @Override
                        public void onSuccess(Response<String> response) {
                            super.onSuccess(response);
                            // Reloads the stored customer by id and marks only that copy synced,
                            // so local changes saved since then are kept.
                            Customer customer = CustomerService.getInstance().load(historyLoseChangeWillingLevel.getCustomer().getId());
                            customer.setIsSync(true);
                            CustomerService.getInstance().save(customer);
                            if (StringUtil.isNotEmpty(historyLoseChangeWillingLevel.getCustomer().getWillingLevel())) {
                                UIUtil.toastCenter("该客户成功激活为您的" + historyLoseChangeWillingLevel.getCustomer().getWillingLevel() + "级意向客户");
                            }
                            // Sends flagReload to handler, which switches this screen for the
                            // willing screen.
                            Message msg = new Message();
                            msg.what = flagReload;
                            handler.sendMessage(msg);
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            // Error 103000 shows the duplicate-number toast and closes the screen.
                            // Other failures give no message and leave the customer unsynced.
                            if (errorNo == 103000) {
                                UIUtil.toastLong("号码已存在");
                                finish();
                            }
                        }
                    });
        }
    }

    /**
     * Created with the activity, so handleMessage runs on the thread that built this screen, not
     * on the network callback's thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case flagReload:
                    // Opens the willing screen with the same customer and sale event ids and
                    // finishes this one. The customer now has status 有效客户.
                    Intent intent = new Intent(context, CustomerInfoWillingScreen.class);
                    intent.putExtra("key_customer_id", customerId);
                    intent.putExtra("key_customer_saleevent_id", saleEventID);
                    startActivity(intent);
                    finish();
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        XLog.d("~~~~~~~~~ CustomerInfoBookingScreen resultCode:=" + resultCode);
        // RESULT_CANCELED changes nothing. Any other result redraws the header,
        // then refreshes the fragments.
        if (resultCode != RESULT_CANCELED) {
            // Every non-cancelled result redraws the header from the current customer field first.
            initData();
            // Result code 8 reloads the history fragment. For example, code 8 without the 刷新短信
            // extra reloads the history and then also runs initAllData on both fragments.
            if (resultCode == 8) {     //刷新商谈记录
                XLog.d("刷新客户的商谈历史~~~");
                if (CustomerInfoWillingHistoryFragment.instance != null) {
                    CustomerInfoWillingHistoryFragment.instance.reLoadHistoryBySms();
                }
            }
            // The data extra 刷新短信 reloads only the history. Any other non-cancelled result
            // reinitializes both fragments through the static instance.
            if (data != null && data.getCharSequenceExtra("data") != null && ((String) data.getCharSequenceExtra("data")).equals("刷新短信")) {
                if (CustomerInfoWillingHistoryFragment.instance != null) {
                    CustomerInfoWillingHistoryFragment.instance.reLoadHistoryBySms();
                }
            } else {
                if (instance != null) {
                    if (instance.customerInfoHistoryFragment != null) {
                        instance.customerInfoHistoryFragment.initAllData();
                    }
                    if (instance.customerFormFragment != null) {
                        instance.customerFormFragment.initAllData();
                    }
                }
            }
        }


    }

    /**
     * These lifecycle overrides only add trace hooks. onCreate calls super first so the base
     * Screen setup runs before tracing starts.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        NBSTraceEngine.startTracing(getClass().getName());
    }

    /**
     * The post-create and post-resume events are recorded before super is called.
     */
    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    /**
     * onStart and onStop notify the application-state monitor before passing on to super.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
