/*
 * Builds the customer screen from five CustomerListFragment tabs (intent, booking, settlement,
 * defeat and retained customers), each given a type code, its own count TextView and a sort label.
 * initView looks up the views, registers a layout listener that shows only the count of the
 * checked tab, and hands the lists, container id, RadioGroup and Horizon to FragmentTabAdapter.
 * Static radio buttons and the static selectType let other code choose a tab. That choice is
 * applied in onResume. newInstance must supply the activity, otherwise initView finishes the host
 * activity instead of building the tabs.
 */
package cn.obrotec.sa.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrotec.sa.ui.adapter.FragmentTabAdapter;
import cn.obrotec.sa.ui.view.Horizon;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 客户
 * 意向客户,订单,结算,战败,保有
 */
public class CustomerFragment extends StateFragment {
    // 意向客户列表
    private CustomerListFragment customerListFragmentWilling;
    // 订单列表
    private CustomerListFragment customerListFragmentBooking;
    // 结算列表
    private CustomerListFragment customerListFragmentDeal;
    // 战败列表
    private CustomerListFragment customerListFragmentLose;
    // 保有列表
    private CustomerListFragment customerListFragmentRetain;
    // 意向客户数量
    private TextView textViewCountWilling;
    // 结算数量
    private TextView textViewCountDeal;
    // 战败数量
    private TextView textViewCountLose;
    // 意向客户数量
    private TextView textViewCountWilling_;
    // 订单数量
    private TextView textViewCountBooking_;
    // 结算数量
    private TextView textViewCountDeal_;
    // 战败数
    private TextView textViewCountLose_;
    // 保有数
    private TextView textViewCountRetain_;
    // 启动activity
    private FragmentActivity fragmentActivity;
    // 指示条
    private Horizon horizon;
    // RadioGroup
    private RadioGroup radioGroup;
    // 选择客户类型
    public static RadioButton radioButtonBookCustomer;
    /**
     * Set at the end of each initView to the intent-customer button; onResume checks it when
     * selectType is 2.
     */
    public static RadioButton radioButtonValidCustomer;

    /**
     * Shared by all instances. -1 means no pending choice, 1 checks the booking button and 2 the
     * intent button in onResume, and any other value is ignored. Nothing shown resets it, so a
     * choice is applied again on every later resume.
     */
    public static int selectType = -1;

    /**
     * 初始化
     */
    public static CustomerFragment newInstance(FragmentActivity fragmentActivity) {
        // No Bundle arguments are used; the activity reaches initView only through this setter
        // call.
        CustomerFragment f = new CustomerFragment();
        f.setFragmentActivity(fragmentActivity);
        return f;
    }

    @Override
    protected int getContentView() {
        // The layout must contain every id that initView looks up, since each findViewById result
        // is cast and used without a null check.
        return R.layout.customer_fragment;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Runs once the content view is inflated; every field below is filled here, so the getters
        // and static selectors depend on this having run.
        horizon = (Horizon) view.findViewById(R.id.horizon_task_fragment);
        radioGroup = (RadioGroup) view
                .findViewById(R.id.radio_group_customer_fragment);
        textViewCountWilling = (TextView) view
                .findViewById(R.id.text_view_customer_fragment_customer_count_willing);
        textViewCountDeal = (TextView) view
                .findViewById(R.id.text_view_customer_fragment_customer_count_deal);
        textViewCountLose = (TextView) view
                .findViewById(R.id.text_view_customer_fragment_customer_count_lose);
        textViewCountWilling_ = (TextView) view
                .findViewById(R.id.text_view_customer_fragment_customer_count_willing_);
        textViewCountBooking_ = (TextView) view
                .findViewById(R.id.text_view_customer_fragment_customer_count_booking_);
        textViewCountDeal_ = (TextView) view
                .findViewById(R.id.text_view_customer_fragment_customer_count_deal_);
        textViewCountLose_ = (TextView) view
                .findViewById(R.id.text_view_customer_fragment_customer_count_lose_);
        textViewCountRetain_ = (TextView) view
                .findViewById(R.id.text_view_customer_fragment_customer_count_retain_);
        radioButtonBookCustomer = (RadioButton) view
                .findViewById(R.id.radio_button_customer_fragment_booking);
        // This listener is never removed; it places and shows the counters again when another tab
        // is checked, which keeps the visible counter matched to the checked tab.
        radioGroup.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Starts at 0, so the first layout pass always runs the body: a checked button
                    // has a nonzero id, and no check gives -1.
                    private int checkedId;

                    @Override
                    public void onGlobalLayout() {
                        // Its own changes lay the views out again, which would call it endlessly.
                        if (radioGroup.getCheckedRadioButtonId() == checkedId) return;
                        checkedId = radioGroup.getCheckedRadioButtonId();
                        // 设置显示意向数量的Margin
                        FrameLayout.LayoutParams paramsWilling = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        // Ends this counter at a quarter of the group width: with a 720 px group
                        // and a 40 px counter, leftMargin = 180 - 40 = 140. The settlement counter
                        // below gives 360 - 40 = 320 (half), and the defeat counter gives 720 - 40
                        // = 680 (right edge).
                        paramsWilling.leftMargin = (radioGroup.getWidth() / 4)
                                - textViewCountWilling.getWidth();
                        textViewCountWilling.setLayoutParams(paramsWilling);

                        // 设置显示结算数量的Margin
                        FrameLayout.LayoutParams paramsDeal = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        paramsDeal.leftMargin = (radioGroup.getWidth() / 4) * 2
                                - textViewCountDeal.getWidth();
                        textViewCountDeal.setLayoutParams(paramsDeal);

                        // 设置显示战败数量的Margin
                        FrameLayout.LayoutParams paramsLose = new FrameLayout.LayoutParams(
                                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                        paramsLose.leftMargin = radioGroup.getWidth()
                                - textViewCountLose.getWidth();
                        textViewCountLose.setLayoutParams(paramsLose);

                        // Everything is hidden first, so after the switch at most one suffixed
                        // counter is visible, and the three positioned counters stay hidden.
                        textViewCountWilling.setVisibility(View.GONE);
                        textViewCountDeal.setVisibility(View.GONE);
                        textViewCountLose.setVisibility(View.GONE);

                        // 几个数字
                        textViewCountWilling_.setVisibility(View.GONE);
                        textViewCountBooking_.setVisibility(View.GONE);
                        textViewCountRetain_.setVisibility(View.GONE);
                        textViewCountDeal_.setVisibility(View.GONE);
                        textViewCountLose_.setVisibility(View.GONE);

                        // A tab id with no case, or -1 when nothing is checked, falls to default
                        // and leaves every counter hidden.
                        switch (radioGroup.getCheckedRadioButtonId()) {
                            case R.id.radio_button_customer_fragment_willing:
                                textViewCountWilling_.setVisibility(View.VISIBLE);
                                break;
                            case R.id.radio_button_customer_fragment_booking:
                                textViewCountBooking_.setVisibility(View.VISIBLE);
                                break;
                            case R.id.radio_button_customer_fragment_deal:
                                textViewCountDeal_.setVisibility(View.VISIBLE);
                                break;
                            case R.id.radio_button_customer_fragment_lose:
                                textViewCountLose_.setVisibility(View.VISIBLE);
                                break;
                            case R.id.radio_button_customer_fragment_retain:
                                textViewCountRetain_.setVisibility(View.VISIBLE);
                                break;
                            default:
                                break;
                        }

                    }
                });

        // Type codes do not follow list position: intent is 1, booking 4, settlement 2, defeat 3
        // and retained 5. Each list gets its own suffixed counter view and a sort label, and
        // settlement and retained share the purchase-date label.
        List<Fragment> fragments = new ArrayList<Fragment>();
        customerListFragmentWilling = CustomerListFragment.newInstance(
                1, textViewCountWilling_, "默认");
        customerListFragmentBooking = CustomerListFragment.newInstance(
                4,
                textViewCountBooking_, "订车日期");
        customerListFragmentDeal = CustomerListFragment.newInstance(
                2, textViewCountDeal_, "购车日期");
        customerListFragmentLose = CustomerListFragment.newInstance(
                3, textViewCountLose_, "战败日期");
        customerListFragmentRetain = CustomerListFragment.newInstance(
                5, textViewCountRetain_, "购车日期");
        fragments.add(customerListFragmentWilling);
        fragments.add(customerListFragmentBooking);
        fragments.add(customerListFragmentDeal);
        fragments.add(customerListFragmentLose);
        fragments.add(customerListFragmentRetain);

        // Logs and closes the host activity. The adapter is then never created, so the lists are
        // built but not attached to the radio group.
        if (fragmentActivity == null) {
            XLog.d("【CustomerFragment.getActivity().finish()】");
            getActivity().finish();
        } else {
            // The adapter is not stored; it is given the middle text size in pixels, the stored
            // activity, the five lists in the order added, the container id, the radio group and
            // the Horizon indicator.
            new FragmentTabAdapter(getResources().getDimensionPixelSize(
                    R.dimen.middle_text_size), fragmentActivity, fragments,
                    R.id.frame_layout_customer_fragment, radioGroup, horizon);
        }
        // Reassigned on each initView, so the static buttons always point at the most recently
        // built view.
        radioButtonBookCustomer = (RadioButton) view
                .findViewById(R.id.radio_button_customer_fragment_booking);
        radioButtonValidCustomer = (RadioButton) view
                .findViewById(R.id.radio_button_customer_fragment_willing);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Adds nothing to StateFragment's data setup.
        super.initData(savedInstanceState);
    }

    /**
     * 获取意向客户列表
     *
     * @return 意向客户列表
     */
    public CustomerListFragment getCustomerListFragmentWilling() {
        // This and the other list getters return null until initView has run.
        return customerListFragmentWilling;
    }

    /**
     * 获取订单列表
     *
     * @return 订单列表
     */
    public CustomerListFragment getCustomerListFragmentBooking() {
        return customerListFragmentBooking;
    }

    /**
     * 获取结算列表
     *
     * @return 结算列表
     */
    public CustomerListFragment getCustomerListFragmentDeal() {
        return customerListFragmentDeal;
    }

    /**
     * 获取保有列表
     *
     * @return 保有列表
     */
    public CustomerListFragment getCustomerListFragmentRetain() {
        return customerListFragmentRetain;
    }

    /**
     * 获取战败列表
     *
     * @return 战败列表
     */
    public CustomerListFragment getCustomerListFragmentLose() {
        return customerListFragmentLose;
    }

    /**
     * 获取启动activity
     *
     * @return 启动activity
     */
    public FragmentActivity getFragmentActivity() {
        return fragmentActivity;
    }

    /**
     * 设置启动activity
     */
    public void setFragmentActivity(FragmentActivity fragmentActivity) {
        // Must be called before initView, because initView reads this field to decide between
        // building tabs and finishing the activity.
        this.fragmentActivity = fragmentActivity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applies the choice stored by selectCustomerFragment or selectCustomerFragmentForWill.
        // The static buttons must already be set by an earlier initView.
        if (selectType == 1) {
            radioButtonBookCustomer.setChecked(true);
        } else if (selectType == 2) {
            radioButtonValidCustomer.setChecked(true);
        }
        // Reports the page start to Umeng analytics under this fixed page name.
        MobclickAgent.onPageStart("CustomerFragment"); // 统计页面
    }

    /**
     * 将默认选中的客户意向改为订单选项。
     */
    public static void selectBookingCustomerFragment() {
        // Checks the booking tab at once, without going through selectType; it needs initView to
        // have run at least once, since that is where the button is set.
        radioButtonBookCustomer.setChecked(true);
    }

    public void selectCustomerFragment(int type) {
        // Only records the type; the tab changes on the next onResume.
        selectType = type;
    }

    /**
     * 跳转到意向客户并选择排序
     */
    public void selectCustomerFragmentForWill(int type) {
        // The tab change is again deferred to onResume, while the intent list's sort switches to
        // card-creation time right away, but only if initView has already created that list.
        selectType = type;
        if (null != customerListFragmentWilling) {
            customerListFragmentWilling.setCurrentSort("建卡时间");
        }
    }
}
