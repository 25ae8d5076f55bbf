/*
 * Hosts a two-tab editor for an existing customer: tab 0 is a customer form and tab 1 is a
 * visit-history form, in a ViewPager whose tab labels change colour with the selected page.
 * initView reads the Intent extras and hands them to the two fragments, or shows a toast and
 * finishes when no customer id arrived. initData then sets an entry flag on the form fragment. The
 * save button validates and saves the history fragment, labels the resulting History, and passes
 * it to the form fragment to update the customer. Callbacks from the networkbench agent wrap the
 * click, page and lifecycle handlers.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.Intent;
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

import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.ui.fragment.CustomerFormFragment;
import cn.obrotec.sa.ui.fragment.CustomerFormHistoryFragment;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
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

@NBSInstrumented
public class CustomerFormDealNewScreen extends Screen implements View.OnClickListener, TraceFieldInterface {
    /**
     * Set in initView, so other code can reach the most recently built screen. Nothing here resets
     * it.
     */
    public static CustomerFormDealNewScreen instance = null;
    private List<Fragment> listViews;
    private TextView textViewInfo, textViewHistory;
    private LinearLayout linearLayoutInfo;
    /**
     * Page index selected before the latest onPageSelected call. It is 0 at start, matching the
     * initial setCurrentItem(0).
     */
    private int currIndex = 0;
    /**
     * Read lazily from the info tab on the first page change, because a view's width is 0 until it
     * has been laid out.
     */
    private int textViewW = 0;
    int white, black;
    ViewPager mViewPager;
    @InjectView(R.id.button_customer_form_screen_save)
    public Button buttonSave;
    private Context context;
    private CustomerFormFragment customerFormFragment;
    private CustomerFormHistoryFragment customerFormHistoryFragment;
    /**
     * Time in milliseconds of the last accepted save click. Starting at 0 lets the first click
     * pass the 5-second throttle.
     */
    long lastClick;
    /**
     * A value of 0 means the Intent carried no customer id. initViewPager then finishes the screen
     * instead of building the pager.
     */
    Long customerId = Long.valueOf(0L), historyId;
    /**
     * Drawable ids for the tab backgrounds. The plain ones mark the selected tab and the "Null"
     * ones mark the unselected tab.
     */
    private int colorLeft = R.drawable.customer_info_bg_left;
    private int colorRight = R.drawable.customer_history_bg_right;
    private int colorLeftNull = R.drawable.customer_info_bg_null_left;
    private int colorRightNull = R.drawable.customer_history_bg_null_right;
    String saleleadId = null;
    private boolean isDeal = false;
    String conversionId = null;
    String conversionReason = null;
    String conversionContent = null;
    String conversionImages = null;
    String buttonFromFlag = null;//增换购按钮
    String fromAddArriveTaskScreenFlag = null;// 到店任务入口标志
    Long conversionArriveOn = null;//到达时间
    Long conversionLeaveOn = null;//离开时间
    String conversionStages = null;
    String conversionStageLabels = null;
    String conversionSaleEventId = null;
    String conversionCreateReason = null;

    @Override
    protected void initView() {
        // Sets the contents of this activity using setContentView()
        setContentView(R.layout.customer_form_new_screen);
        PushAgent.getInstance(this).onAppStart();
        setScreenTitle("新建客户");
        registerTitleBack(this);
        white = this.getResources().getColor(R.color.white);
        black = this.getResources().getColor(R.color.black);

        context = this;
        instance = this;
        // Order matters: initControl must find mViewPager before initViewPager sets its adapter,
        // and InitTextView wires the tabs that the page listener recolours.
        initControl();
        initViewPager();
        InitTextView();
    }

    /**
     * 初始化滑动的ViewPager，并预加载两页fragment
     */
    private void initControl() {
        linearLayoutInfo = (LinearLayout) findViewById(R.id.linear_layout_customer_form_screen_info);
        mViewPager = (ViewPager) findViewById(R.id.view_pages_customer_form);
        // With only two pages, a limit of 2 keeps both fragments' views alive while the user
        // switches tabs.
        mViewPager.setOffscreenPageLimit(2);
    }

    /**
     * 读取传入参数；customerId为空时提示并关闭，否则设置fragment并初始化ViewPager
     */
    @SuppressWarnings("deprecation")
    private void initViewPager() {
        // Each missing numeric extra falls back to 0, so an absent customer id takes the failure
        // branch below.
        customerId = getIntent().getLongExtra("key_customer_id", 0L);
        isDeal = getIntent().getBooleanExtra("key_isdeal_id", false);
        historyId = getIntent().getLongExtra("key_id", 0L);
        conversionId = getIntent().getStringExtra("key_conversion_id");
        XLog.d("TESTER " + "CustomerFormDealNewScreen initViewPager conversionId =" + conversionId);
        conversionReason = getIntent().getStringExtra("key_conversion_reason");
        conversionContent = getIntent().getStringExtra("key_conversion_content");
        conversionImages = getIntent().getStringExtra("key_conversion_images");
        fromAddArriveTaskScreenFlag = getIntent().getStringExtra("from_add_arrive_task_screen");
        // Arrive and leave times default to the current time when absent. They are forwarded only
        // on the arrive-task entry path below.
        conversionArriveOn = getIntent().getLongExtra("key_conversion_arriveon", new Date().getTime());
        conversionLeaveOn = getIntent().getLongExtra("key_conversion_leaveon", new Date().getTime());
        conversionStages = getIntent().getStringExtra("key_conversion_stages");
        conversionStageLabels = getIntent().getStringExtra("key_conversion_stage_labels");
        conversionSaleEventId = getIntent().getStringExtra("key_conversion_sale_event_id");
        conversionCreateReason = getIntent().getStringExtra("key_conversion_create_reason");

        // The fragments are created before the id check. initData and onClick can dereference them
        // even when the screen is finishing.
        customerFormFragment = new CustomerFormFragment();
        customerFormHistoryFragment = new CustomerFormHistoryFragment();

        listViews = new ArrayList<Fragment>();
        listViews.add(customerFormFragment);
        listViews.add(customerFormHistoryFragment);

        if (customerId == 0L) {
            UIUtil.toastLong("数据传输失败");
            finish();
        } else {
            customerFormFragment.setCustomerId(customerId);
            customerFormFragment.setIsDeal(isDeal);
            customerFormHistoryFragment.setIsDeal(isDeal);
            // Null extras are skipped, so the fragment keeps whatever defaults it has for those
            // fields.
            if (conversionId != null) {
                customerFormFragment.setConversionId(conversionId);
            }
            if (conversionReason != null) {
                customerFormFragment.setConversionReason(conversionReason);
            }
            if (conversionContent != null) {
                customerFormFragment.setConversionContent(conversionContent);
            }
            if (conversionImages != null) {
                customerFormFragment.setConversionImages(conversionImages);
            }
            // The visit times, stages and labels go to the form only when the caller came from the
            // arrive-task screen. The create reason is also skipped when empty.
            if (StringUtil.isNotEmpty(fromAddArriveTaskScreenFlag) && fromAddArriveTaskScreenFlag.equals("fromAddArriveTaskScreen")) {
                customerFormFragment.setConversionArriveOn(conversionArriveOn);
                customerFormFragment.setConversionLeaveOn(conversionLeaveOn);
                customerFormFragment.setConversionStages(conversionStages);
                customerFormFragment.setConversionStageLabels(conversionStageLabels);
                if (StringUtil.isNotEmpty(conversionCreateReason)) {
                    customerFormFragment.setConversionCreateReason(conversionCreateReason);
                }
            }

            /**
             * 设置引导单id。
             * */
            if (conversionSaleEventId != null) {
                customerFormFragment.setConversionSaleEventId(conversionSaleEventId);
            }
            // Passed even when the extra was absent, in which case it is 0.
            customerFormFragment.setConversionHistoryId(historyId);

            // Adapter positions follow listViews: 0 is the form and 1 is the history, matching the
            // tab indices given to MyOnClickListener.
            FragmentAdapter mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(), listViews);
            mViewPager.setAdapter(mFragmentAdapter);
            mViewPager.setCurrentItem(0);
            // Keeps the tab colours in sync when the user swipes between pages rather than tapping
            // a tab.
            mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        }
    }

    /**
     * 初始化tab信息
     */
    private void InitTextView() {
        textViewInfo = (TextView) findViewById(R.id.text_view_customer_form_screen_info);
        textViewHistory = (TextView) findViewById(R.id.text_view_customer_form_screen_history);

        // Matches the initial page 0. The history tab keeps its layout defaults until the first
        // page change.
        textViewInfo.setTextColor(white);

        textViewInfo.setBackgroundResource(colorLeft);
        textViewInfo.setOnClickListener(new MyOnClickListener(0));
        textViewHistory.setOnClickListener(new MyOnClickListener(1));

    }

    @Override
    protected void initData() {
        // Requires initView to have run, because customerFormFragment is used below.
        buttonFromFlag = getIntent().getStringExtra("buttonFromFlag");
        String fromF = buttonFromFlag == null ? "" : buttonFromFlag;
        XLog.d("CustomerFormDealNewScreen  initData buttonFromFlag=:" + fromF);
        // The upgrade/replacement flag wins over the arrive-task flag. When neither matches, no
        // from-flag is set on the form.
        if (StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("增换购按钮"))//从增换购按钮进入
        {
            customerFormFragment.setFromFlag("CustomerFormDealNewScreen");
        } else if (StringUtil.isNotEmpty(fromAddArriveTaskScreenFlag) && fromAddArriveTaskScreenFlag.equals("fromAddArriveTaskScreen")) {
            customerFormFragment.setFromFlag("IntroudceCustomer");
        }

    }

    @NBSInstrumented
    private class MyOnClickListener implements View.OnClickListener {
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            // Selecting the page fires onPageSelected, which recolours the tabs. Tapping the
            // current tab may not fire it.
            mViewPager.setCurrentItem(index);
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    /**
     * 保存和取消按钮的监听器
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.button_customer_form_screen_save:
                //保存
                if (System.currentTimeMillis() - lastClick <= 5 * 1000) {
                    UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // Stamped before validation, so a click that then fails validation still blocks
                // saving for the next 5 seconds.
                lastClick = System.currentTimeMillis();
                // With no customer id, nothing is saved, but the refresh result below is still
                // set.
                if (customerId != 0) {
                    // Only the upgrade/replacement path demands a network. Ordinary saves go ahead
                    // offline.
                    if (!NetUtil.goodNet() && StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("增换购按钮")) {//只允许在有网的情况下进行增换购操作
                        UIUtil.toastCenter("增换购车操作需在联网条件下进行");
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    // A failed validation returns before setResult, so the caller gets no refresh
                    // result from this click.
                    if (!customerFormHistoryFragment.validHistory()) {
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    // When save returns null, no customer update happens, yet the refresh result
                    // is still set.
                    History history = customerFormHistoryFragment.save();
                    if (history != null) {
                        // The visit reason is marked as a store visit if any of the six history
                        // fields is non-empty. Otherwise it is cleared to null.
                        if (StringUtil.isNotEmpty(history.getStages()) || StringUtil.isNotEmpty(history.getStageLabels()) || StringUtil.isNotEmpty(history.getDescription()) || StringUtil.isNotEmpty(history.getImages()) || StringUtil.isNotEmpty(history.getTrySerialId()) || StringUtil.isNotEmpty(history.getColor())) {
                            history.setReason("到店");
                        } else {
                            history.setReason(null);
                        }
                        // The two-argument overload tags the update as coming from this screen's
                        // upgrade/replacement entry.
                        if (StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("增换购按钮")) {
                            XLog.d("从上个页面增换购按钮调到的页面 做的保存");
                            customerFormFragment.updateCustomerSaveHistory(history, "CustomerFormDealNewScreen");
                        } else {
                            customerFormFragment.updateCustomerSaveHistory(history);
                        }
                    }
                }
                //刷新上一页数据
                Intent intent = new Intent();
                intent.putExtra("data", "刷新");
                setResult(RESULT_OK, intent);
                break;
            case R.id.image_button_customer_form_screen_cancel:
                // On the upgrade/replacement path, cancel asks for confirmation through UIUtil.
                // Otherwise it toggles the soft keyboard and closes directly.
                if (StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("增换购按钮")) {
                    XLog.e("CustomerFormNewScreen  cancel buttonFromFlag = " + buttonFromFlag);
                    cancleWarn();
                } else {
                    HideSoftInputUtil.toggleInput(context);
                    finish();
                }

                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    public class FragmentAdapter extends FragmentPagerAdapter {
        List<Fragment> fragmentList = new ArrayList<Fragment>();

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the pre-built fragment instance for each position rather than creating a new
            // one.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    @NBSInstrumented
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Updates currIndex to the new position and then recolours the tabs.
         */
        @Override
        public void onPageSelected(int position) {
            NBSEventTraceEngine.onPageSelectedEnter(position, this);
            if (textViewW == 0)
                textViewW = textViewInfo.getWidth();
            Animation animation = new TranslateAnimation(textViewW * currIndex, textViewW * position, 0, 0);
            currIndex = position;
            animation.setFillAfter(true);
            animation.setDuration(300);
            setTextTitleSelectedColor(position);
            NBSEventTraceEngine.onPageSelectedExit();
        }

    }

    /**
     * 根据选中的页切换标签的文字颜色和背景。
     *
     * @param index
     */
    private void setTextTitleSelectedColor(int index) {
        // Any index other than 0 is treated as the history tab, which fits the two-page adapter.
        if (index == 0) {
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

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        NBSTraceEngine.startTracing(this.getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
        super.onPostResume();
    }

    /**
     * Reports activity start and stop to the agent's application state monitor before delegating
     * to the base class.
     */
    @Override public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
    }

    @Override public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

    /**
     * Shows the shared exit confirmation. Only the cancel button on the upgrade/replacement path
     * calls it here.
     */
    public void cancleWarn() {
        UIUtil.confirmExitCommon(this);
    }

}
