/*
 * Shows one customer as two swipeable tabs, a details fragment and a history fragment, for the
 * customer id passed in the launching intent. initView finds the pager first, then the two tab
 * labels, then builds the fragments. The labels must exist before that last step because it
 * recolors them. A tab click moves the pager, and each page change goes through
 * MyOnPageChangeListener, which recolors the labels and checks that the logged-in user is the
 * customer's consultant. The latest screen is kept in the static instance field, and the lifecycle
 * overrides report create, start, stop and resume to the NetworkBench agent.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.ui.fragment.CustomerInfoFragment;
import cn.obrotec.sa.ui.fragment.CustomerInfoHistoryFragment;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.UIUtil;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 客户信息表单（包括商谈记录）
 */
@NBSInstrumented
public class CustomerInfoNewScreen extends Screen implements View.OnClickListener, TraceFieldInterface {

    private Context context;
    private LinearLayout linearLayoutInfo;
    ViewPager mViewPager;
    /**
     * Shared with FragmentAdapter, which reads its pages from this same list: index 0 is the
     * details page and index 1 the history page.
     */
    private List<Fragment> listViews; // Tab页面列表
    private TextView textViewInfo;// 客户详情
    private TextView textViewHistory;//客户商谈记录


    @InjectView(R.id.button_customer_info_new_screen_save)
    public Button buttonSave;

    /**
     * Page index the tab translation starts from; it is replaced on each page change.
     */
    private int currIndex = 0;// 当前页卡编号
    /**
     * Tab label width in pixels; it stays 0 until the first page change reads it after layout.
     */
    private int textViewW = 0;// 文字宽度
    /**
     * Resolved from colour resources in initView before any label is styled.
     */
    private int black, white;
    /**客户id**/
    Long customerId = 0l;
    /**未转化商谈id**/
    private String  saleEventId;

    /**
     * Set in initView to the latest screen; nothing in this class resets it.
     */
    public static CustomerInfoNewScreen instance = null;

    private Resources resources;//获取颜色

    private NBSTraceUnit nbsTraceUnit;


    /**
     * Tab backgrounds: the plain pair marks the selected tab, the Null pair the unselected one.
     */
    private int colorLeft = R.drawable.customer_info_bg_left;
    private int colorRight = R.drawable.customer_history_bg_right;
    private int colorLeftNull = R.drawable.customer_info_bg_null_left;
    private int colorRightNull = R.drawable.customer_history_bg_null_right;


    public CustomerInfoFragment customerFormFragment;//客户信息
    public CustomerInfoHistoryFragment customerInfoHistoryFragment;//商谈记录

    Long saleleadId= null;
    /**
     * Only tested against null, so any value of key_viewpager_id opens the history tab first.
     */
    String currentViewPager = null;

    public CustomerInfoFragment getCustomerInfoFragment() {

        return customerFormFragment;
    }

    @Override
    protected void initView() {
        setContentView(R.layout.customer_info_new_screen);
        PushAgent.getInstance(this).onAppStart();
        buttonSave.setVisibility(View.GONE);
        context = this;
        registerTitleBack(this);
        white = this.getResources().getColor(R.color.white);
        black = this.getResources().getColor(R.color.black);
        resources = this.getResources();

        instance = this;

        // Order matters: initViewPager sets label colours and backgrounds, so the pager and both
        // labels must already be found.
        initControl();
        InitTextView();
        initViewPager();

        getIntent().getExtras().getString("key_customer_is_lose");
    }

    private void initControl() {
        linearLayoutInfo = (LinearLayout) findViewById(R.id.linear_layout_customer_info_new_screen_info);
        mViewPager = (ViewPager) findViewById(R.id.view_pages_customer_form);
        // With only two pages, a limit of 2 keeps both fragments alive while the user switches
        // tabs.
        mViewPager.setOffscreenPageLimit(2);
    }

    private void initViewPager() {
        // getLongExtra falls back to 0 when the extra is absent, and 0 is treated below as a
        // failed hand-off.
        customerId = (Long) getIntent().getLongExtra("key_customer_id", 0l);
        saleEventId = getIntent().getStringExtra("key_customer_saleevent_id");
        currentViewPager = getIntent()
                .getStringExtra("key_viewpager_id");

        customerFormFragment = new CustomerInfoFragment();
        customerInfoHistoryFragment = new CustomerInfoHistoryFragment();

        listViews = new ArrayList<>();
        listViews.add(customerFormFragment);
        listViews.add(customerInfoHistoryFragment);

        // A missing id shows a toast and finishes before any adapter is set, so the pager never
        // gets pages.
        if (customerId == 0l) {
            UIUtil.toastLong("数据传输失败");
            finish();
        } else {

            setScreenTitle("客户信息");
            //将id传递到各fragment
            customerFormFragment.setCustomerId(customerId);
            customerInfoHistoryFragment.setCustomerId(customerId);
            // The adapter holds listViews itself, so its page count is that list's size, 2 here.
            FragmentAdapter mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), listViews);
            mViewPager.setAdapter(mFragmentAdapter);

            /**跳转录入商谈标识 ：是 显录入商谈页卡，否 显示基础资料页卡**/
            if (currentViewPager != null) {
                // The listener is attached only afterwards, so this first selection skips
                // onPageSelected and the labels are styled by hand.
                mViewPager.setCurrentItem(1);
                textViewInfo.setTextColor(black);
                textViewInfo.setBackgroundResource(colorLeftNull);
                textViewHistory.setTextColor(white);
                textViewHistory.setBackgroundResource(colorRight);
            }else {
                mViewPager.setCurrentItem(0);
                textViewInfo.setTextColor(white);
                textViewInfo.setBackgroundResource(colorLeft);
                textViewHistory.setTextColor(black);
                textViewHistory.setBackgroundResource(colorRightNull);
            }
            mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        }
    }


    private void InitTextView() {
        textViewInfo = (TextView) findViewById(R.id.text_view_customer_info_new_screen_info);
        textViewHistory = (TextView) findViewById(R.id.text_view_customer_info_new_screen_history);

        // Default styling for details only; initViewPager restyles both labels once the id is
        // valid.
        textViewInfo.setTextColor(white);
        textViewInfo.setBackgroundResource(colorLeft);


        // Indices match the page order in listViews: 0 details, 1 history.
        textViewInfo.setOnClickListener(new MyOnClickListener(0));
        textViewHistory.setOnClickListener(new MyOnClickListener(1));
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.image_button_customer_info_new_screen_cancel:
                HideSoftInputUtil.toggleInput(this);
                // finish only schedules teardown, so the next line still runs; it reaches the
                // history fragment through that class's static instance field.
                finish();
                //释放实例
                CustomerInfoHistoryFragment.instance.onDestroy();
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @NBSInstrumented
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageSelected(int position) {
            NBSEventTraceEngine.onPageSelectedEnter(position, this);
            if (textViewW == 0) {
                textViewW = textViewInfo.getWidth();// 获取文字宽度
            }
            // Offsets are the label width times the old and new index; with a 200-pixel label,
            // page 0 to 1 gives 0 to 200 pixels.
            Animation animation = new TranslateAnimation(textViewW * currIndex, textViewW * position, 0, 0);// 平移动画
            // Updated only after the offsets are computed, because the start offset needs the old
            // index.
            currIndex = position;
            animation.setFillAfter(true);// 动画终止时停留在最后一帧，不然会回到没有执行前的状态
            animation.setDuration(300);// 动画持续时间0.3秒

            setTextTitleSelectedColor(position);

            /**只能看自己客户的历史商谈记录**/
            try {
                // Compares the login user's id with the history customer's consultant id. The page
                // has already changed by now, so on a mismatch the return only skips the rest and
                // the toast is the visible effect.
                if (App.getLoginUser() != null && App.getLoginUser().getId() != null) {
                    if (!App.getLoginUser().getId().equals(customerInfoHistoryFragment.getCustomer().getConsultantId())) {
                        UIUtil.toastLong("非本人客户,不显示商谈~");
                        // The early return makes its own exit call so the enter call above is
                        // matched.
                        NBSEventTraceEngine.onPageSelectedExit();
                        return;
                    }
                }

            }catch (Exception e) {
                // Any exception, such as a null customer, is printed and the handler still reaches
                // the normal exit call.
                e.printStackTrace();
            }

            NBSEventTraceEngine.onPageSelectedExit();
        }
    }

    /**
     * 设置tab选中状态文字颜色
     *
     * @param position
     */
    private void setTextTitleSelectedColor(int position) {


        // Only position 0 selects details; every other position styles history as selected.
        if (position == 0) {
            textViewInfo.setTextColor(white);
            textViewInfo.setBackgroundResource(colorLeft);
            textViewHistory.setTextColor(black);
            textViewHistory.setBackgroundResource(colorRightNull);
        } else {
            textViewInfo.setTextColor(black);
            textViewInfo.setBackgroundResource(colorLeftNull);
            textViewHistory.setTextColor(white);
            textViewHistory.setBackgroundResource(colorRight);
        }
    }

    public void _nbs_setTrace(NBSTraceUnit traceUnit) {
        this.nbsTraceUnit = traceUnit;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Tracing starts after super.onCreate returns.
        NBSTraceEngine.startTracing(getClass().getName());
    }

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


    public class FragmentAdapter extends FragmentPagerAdapter {
        List<Fragment> fragmentList = new ArrayList<Fragment>();

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            // Keeps the caller's list, replacing the empty list made by the field initializer.
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {

            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    @NBSInstrumented
    private class MyOnClickListener implements View.OnClickListener {

        /**
         * Page index this label selects.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        /**
         * setCurrentItem with a new index fires onPageSelected, which recolors the labels; tapping
         * the current tab leaves everything as it is.
         */
        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            //根据点击切换ViewPager
            mViewPager.setCurrentItem(index);
            NBSEventTraceEngine.onClickEventExit();
        }

    }

}
