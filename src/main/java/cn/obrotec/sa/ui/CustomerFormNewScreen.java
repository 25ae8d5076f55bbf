/*
 * Builds the screen for creating a new customer or editing an existing one, reading intent extras
 * to decide which form fragments the ViewPager shows and what the save button does. initView runs
 * initControl, initViewPager and InitTextView in that order, and initViewPager fills the fields
 * that the save handler and onBackPressed read later. With a customer id of 0 there are two pages,
 * a form page and a history page, switched by a tab strip. A non-zero id gives one form page and
 * hides the tab strip. On save, the new-customer path validates and saves the history, hands it to
 * the form fragment's save, then deletes the source sale lead; the edit path saves whichever
 * fragment isDeal and isOrder selected.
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

import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.fragment.CustomerFormBookingVehicleFragment;
import cn.obrotec.sa.ui.fragment.CustomerFormFragment;
import cn.obrotec.sa.ui.fragment.CustomerFormHistoryFragment;
import cn.obrotec.sa.ui.fragment.CustomerFormVehicleFragment;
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
import com.networkbench.agent.impl.instrumentation.NBSTraceUnit;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 客户表单
 */
@NBSInstrumented
public class CustomerFormNewScreen extends Screen implements View.OnClickListener, TraceFieldInterface {
    /**
     * Time in milliseconds of the last accepted save click. It starts at 0, so the first click
     * always passes the 5000 ms throttle in onClick.
     */
    long lastClick;

    // 客户信息Tab
    private TextView textViewInfo;
    // 交易历史Tab
    private TextView textViewHistory;
    // 保存
    @InjectView(R.id.button_customer_form_screen_save)
    public Button buttonSave;
    // 顶部 客户信息|交易历史
    private LinearLayout linearLayoutInfo;

    //用于判断什么时候滑动界面，然后动画展示
    private int currIndex = 0;

    /**
     * Width of a tab title, read the first time a page is selected rather than in initView, where
     * the view may not be laid out yet.
     */
    private int textViewW = 0;
    /**
     * Text colours resolved once in initView; setTextTitleSelectedColor gives white to the
     * selected tab and black to the other.
     */
    private int white;
    private int black;

    //客户id，为0时新建客户
    Long customerId = 0L;

    /**
     * Tab backgrounds: the plain ids mark the selected tab and the "Null" ids the unselected one,
     * with left for the info tab and right for the history tab.
     */
    private int colorLeft = R.drawable.customer_info_bg_left;
    private int colorRight = R.drawable.customer_history_bg_right;
    private int colorLeftNull = R.drawable.customer_info_bg_null_left;
    private int colorRightNull = R.drawable.customer_history_bg_null_right;
    private Resources resources;

    private List<Fragment> listViews; // Tab页面 customerFormFragment 客户信息 customerFormHistoryFragment 交易历史
    /**
     * All four fragments are created in initViewPager, but only the ones added to listViews are
     * shown; the others still receive setters such as setCustomerId.
     */
    private CustomerFormFragment customerFormFragment;
    private CustomerFormHistoryFragment customerFormHistoryFragment;
    private CustomerFormVehicleFragment customerFormVehicleFragment;
    private CustomerFormBookingVehicleFragment customerFormBookingVehicleFragment;

    ViewPager mViewPager;


    /**
     * Remote id of a sale lead being converted into a customer. After a successful new-customer
     * save it is used to look up and delete that lead.
     */
    String saleleadId = null;
    /**
     * Local id of the source sale lead, or -1 when the extra is absent. Only values other than -1
     * are forwarded and deleted, and onBackPressed asks for confirmation only when it is above 0.
     */
    Long saleleadLocalId = -1L;

    /**
     * The three introducer values are forwarded to the form fragment only in new-customer mode and
     * only when non-null.
     */
    String introducerId = null;//介绍人Id
    String introducerReason = null;//转介绍原因
    String introducerContent = null;//介绍人

    String introducerCreateReason = null;//顾客创建来源

    private Context context;

    /**
     * Page selection flags: isDeal wins over isOrder. isDeal picks the vehicle fragment, otherwise
     * isOrder picks the booking fragment, otherwise the plain customer form is used. The same
     * precedence chooses which fragment saves.
     */
    private boolean isDeal = false;

    private boolean isOrder = false;
    /**
     * Read in initData. "转介绍按钮" marks the introduction flow: it blocks saving while offline and
     * asks for confirmation on back. "增换购按钮" only blocks saving while offline.
     */
    String buttonFromFlag = null;

    /**
     * Must equal "fromAddArriveTaskScreen" for the arrive, leave and stage values below to be
     * passed to the form fragment.
     */
    String fromAddArriveTaskScreenFlag = null;
    /**
     * Arrive and leave times default to the moment the screen opened when the extras are missing.
     */
    Long conversionArriveOn = null;
    Long conversionLeaveOn = null;
    String conversionStages = null;
    String conversionStageLabels = null;
    String conversionSaleEventId = null;
    String conversionCreateReason = null;

    /**
     * True only in edit mode. It triggers the phone-number check on save and the discard
     * confirmation on back.
     */
    private Boolean flagModify = false;
    /**
     * Phone number of the stored customer, loaded when the screen opens in edit mode, and passed
     * to modifySave so the fragment can compare it with the edited value.
     */
    private String originalPhone;

    /**
     * Trace unit set by the tracing library through _nbs_setTrace.
     */
    public NBSTraceUnit _nbs_trace;

    public void _nbs_setTrace(NBSTraceUnit nbsTraceUnit) {
        _nbs_trace = nbsTraceUnit;
    }

    /**
     * initControl must run before initViewPager, because initViewPager uses mViewPager and hides
     * linearLayoutInfo in edit mode; InitTextView then styles the tabs for page 0.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.customer_form_new_screen);

        // Tells the push library that the app has started, before any other setup.
        PushAgent.getInstance(this).onAppStart();
        registerTitleBack(this);

        context = this;

        white = getResources().getColor(R.color.white);

        black = getResources().getColor(R.color.black);
        resources = getResources();
        initControl();
        initViewPager();
        InitTextView();
    }

    /**
     * 控件初始化
     */
    private void initControl() {
        // Tab标题
        linearLayoutInfo = (LinearLayout) findViewById(R.id.linear_layout_customer_form_screen_info);
        mViewPager = (ViewPager) findViewById(R.id.view_pages_customer_form);
        // A limit of 2 keeps every page alive (there are at most two), so input typed on one tab
        // survives a swipe to the other.
        mViewPager.setOffscreenPageLimit(2);
    }

    /**
     * 初始化待展示的Tab页面
     */
    private void initViewPager() {
        // Name and phone are only used when a sale lead is converted, where they are passed to
        // setSaleleadId together with the lead id.
        String name = getIntent().getExtras().getString("key_customer_name");
        String phone = getIntent().getExtras().getString("key_customer_phone");
        customerId = getIntent().getLongExtra("key_customer_id", 0L);

        saleleadId = getIntent().getStringExtra("key_sale_lead_id");
        saleleadLocalId = getIntent().getLongExtra("localId", -1L);

        introducerId = getIntent().getStringExtra("key_introducer_id");
        introducerReason = getIntent().getStringExtra("key_introducer_reason");
        introducerContent = getIntent().getStringExtra("key_introducer_content");

        introducerCreateReason = getIntent().getStringExtra("key_introducer_create_reason");

        XLog.d("HAILANG initViewPager introducerId=" + (introducerId == null ? "null" : introducerId) + ",introducerReason="
                + (introducerReason == null ? "null" : introducerReason) + ",introducerCreateReason="
                + (introducerCreateReason == null ? "null" : introducerCreateReason));

        fromAddArriveTaskScreenFlag = getIntent().getStringExtra("from_add_arrive_task_screen");
        XLog.d("HAILANG initViewPager fromAddArriveTaskScreenFlag=" + (fromAddArriveTaskScreenFlag == null ? "null" : fromAddArriveTaskScreenFlag));

        // The current time is computed as the default value; it is used only when the extra is
        // missing.
        conversionArriveOn = getIntent().getLongExtra("key_conversion_arriveon", (new Date()).getTime());
        conversionLeaveOn = getIntent().getLongExtra("key_conversion_leaveon", (new Date()).getTime());
        conversionStages = getIntent().getStringExtra("key_conversion_stages");
        conversionStageLabels = getIntent().getStringExtra("key_conversion_stage_labels");

        conversionSaleEventId = getIntent().getStringExtra("key_conversion_sale_event_id");

        isDeal = getIntent().getBooleanExtra("key_isdeal_id", false);

        isOrder = getIntent().getBooleanExtra("key_isorder_id", false);

        customerFormFragment = new CustomerFormFragment();
        customerFormHistoryFragment = new CustomerFormHistoryFragment();
        customerFormVehicleFragment = new CustomerFormVehicleFragment();
        customerFormBookingVehicleFragment = new CustomerFormBookingVehicleFragment();

        // Builds the first page from the flags; for example, isDeal=true with isOrder=true still
        // adds the vehicle fragment.
        listViews = new ArrayList<>();
        if(!isDeal) {
            if(!isOrder) {
                listViews.add(customerFormFragment);
            } else {
                listViews.add(customerFormBookingVehicleFragment);
            }
        } else {
            listViews.add(customerFormVehicleFragment);
        }

        // New-customer mode. The title "新建客户" is replaced by "转化为意向客户" when a remote sale lead id
        // was passed.
        if (customerId == 0) {

            setScreenTitle("新建客户");

            if (saleleadId != null) {
                setScreenTitle("转化为意向客户");
                customerFormFragment.setSaleleadId(saleleadId, name, phone);
            }
            if (saleleadLocalId != null && saleleadLocalId != -1) {
                customerFormFragment.setSaleleadLocalId(saleleadLocalId);
            }

            if (introducerId != null) {
                customerFormFragment.setIntroducerId(introducerId);
            }

            if (introducerReason != null) {
                customerFormFragment.setIntroducerReason(introducerReason);
            }

            if (introducerContent != null) {
                customerFormFragment.setIntroducerContent(introducerContent);
            }

            // Unlike the null checks above, an empty create reason is also skipped.
            if(StringUtil.isNotEmpty(introducerCreateReason)) {
                customerFormFragment.setIntroducerCreateReason(introducerCreateReason);
            }

            if (StringUtil.isNotEmpty(fromAddArriveTaskScreenFlag) && fromAddArriveTaskScreenFlag.equals("fromAddArriveTaskScreen")) {
                customerFormFragment.setConversionArriveOn(conversionArriveOn);
                customerFormFragment.setConversionLeaveOn(conversionLeaveOn);
                customerFormFragment.setConversionStages(conversionStages);
                customerFormFragment.setConversionStageLabels(conversionStageLabels);
            }

            if (conversionSaleEventId != null) {
                customerFormFragment.setConversionSaleEventId(conversionSaleEventId);
            }

            // The history fragment becomes the second page, so tab index 1 maps to it; in edit
            // mode it is never added.
            listViews.add(customerFormHistoryFragment);

            customerFormFragment.setFlagModify(false);

        } else {
            // 修改客户信息
            setScreenTitle("修改客户信息");
            // Edit mode has a single page, so the tab strip is hidden.
            linearLayoutInfo.setVisibility(View.GONE);
            customerFormFragment.setCustomerId(customerId);
            customerFormVehicleFragment.setCustomerId(customerId);
            customerFormBookingVehicleFragment.setCustomerId(customerId);
            flagModify = true;
            // Loads the stored customer only to remember its phone for the offline phone-change
            // check on save.
            Customer customerOrigin = CustomerService.getInstance().load(customerId);
            originalPhone = customerOrigin.getPhone();
            customerFormFragment.setFlagModify(true);

        }

        // The adapter keeps a reference to listViews, so its page count is the size that list has
        // here: 1 or 2.
        FragmentAdapter mFragmentAdapter = new FragmentAdapter(getSupportFragmentManager(),
                listViews);
        mViewPager.setAdapter(mFragmentAdapter);
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 初始化头标
     */
    private void InitTextView() {
        // 客户信息
        textViewInfo = (TextView) findViewById(R.id.text_view_customer_form_screen_info);
        // 交易历史
        textViewHistory = (TextView) findViewById(R.id.text_view_customer_form_screen_history);

        // Starts with the info tab styled as selected, matching setCurrentItem(0).
        textViewInfo.setTextColor(white);
        textViewInfo.setBackgroundResource(colorLeft);


        // Tab taps only move the pager; onPageSelected then restyles the titles.
        textViewInfo.setOnClickListener(new MyOnClickListener(0));
        textViewHistory.setOnClickListener(new MyOnClickListener(1));
    }

    /**
     * 初始化数据
     */
    @Override
    protected void initData() {

        // Reads the flag here, after initView, so that customerFormFragment already exists when
        // setFromFlag is called.
        buttonFromFlag = getIntent().getStringExtra("buttonFromFlag");
        if (StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("转介绍按钮")) {
            customerFormFragment.setFromFlag("CustomerFormNewScreen_Introduced");
        }
    }

    /**
     * Pager adapter that serves fragments by position from the list it was built with.
     */
    public class FragmentAdapter extends FragmentPagerAdapter {

        List<Fragment> fragmentList = new ArrayList<Fragment>();

        public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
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

    /**
     * 头标点击监听 0."客户信息" 1."交易历史"
     */
    @NBSInstrumented
    private class MyOnClickListener implements View.OnClickListener {
        /**
         * Page index this tab switches to: 0 for info, 1 for history.
         */
        private int index = 0;

        // 0或1
        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            NBSEventTraceEngine.onClickEventEnter(v, this);
            mViewPager.setCurrentItem(index);
            NBSEventTraceEngine.onClickEventExit();
        }
    }

    /**
     * 设置标题的当前选中项颜色--选中页文本为白色，未选中项文本为黑色
     *
     * @param position
     */
    private void setTextTitleSelectedColor(int position) {
        // Position 0 selects the info tab; any other position selects the history tab.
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


    /**
     * 页面切换监听
     */
    @NBSInstrumented
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            NBSEventTraceEngine.onPageSelectedEnter(position, this);

            if (textViewW == 0) {
                textViewW = textViewInfo.getWidth();
            }
            // Translation from the old tab to the new one; with a tab width of 200 and a move from
            // page 0 to page 1, it runs from x=0 to x=200.
            Animation animation = new TranslateAnimation(textViewW * currIndex, textViewW * position, 0,
                    0);

            // Stored so the next selection starts its translation from this tab.
            currIndex = position;
            animation.setFillAfter(true);
            animation.setDuration(300);

            setTextTitleSelectedColor(position);
            NBSEventTraceEngine.onPageSelectedExit();
        }

    }

    /**
     * Handles the cancel button and the save button; every early return calls onClickEventExit to
     * match the enter call at the top.
     */
    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.image_button_customer_form_screen_cancel:
                onBackPressed();
                break;
            case R.id.button_customer_form_screen_save: // 点击保存按钮
                // Throttle: with lastClick=10000, a click at 13000 is rejected (3000 ≤ 5000) and a
                // click at 15001 is accepted. Rejected clicks do not update lastClick.
                if (System.currentTimeMillis() - lastClick > 5000) {
                    lastClick = System.currentTimeMillis();
                } else {
                    UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                try {

                    // New customer: the history must validate before anything is written.
                    if (customerId == 0) {
                        XLog.d("8888888888888888888888 saleleadLocalId=" + saleleadLocalId + ",saleleadId==null :" + (saleleadId == null));
                        // 验证
                        if (!customerFormHistoryFragment.validHistory()) {
                            NBSEventTraceEngine.onClickEventExit();
                            return;
                        }

                        // 无网时不能转介绍
                        if(!NetUtil.goodNet()&&StringUtil.isNotEmpty(buttonFromFlag)&&buttonFromFlag.equals("转介绍按钮")) {
                            UIUtil.toastCenter("介绍客户操作需在联网下进行");
                            NBSEventTraceEngine.onClickEventExit();
                            return;
                        }

                        // 无网时不能增换购
                        if(!NetUtil.goodNet()&&StringUtil.isNotEmpty(buttonFromFlag)&&buttonFromFlag.equals("增换购按钮")) {
                            UIUtil.toastCenter("增换购车操作需在联网条件下进行");
                            NBSEventTraceEngine.onClickEventExit();
                            return;
                        }

                        // Becomes true only after customerFormFragment.save(history) returns
                        // without throwing; a null history or any exception leaves it false.
                        boolean isOK = false;
                        try {
                            History history = customerFormHistoryFragment.save();
                            if (history != null) {
                                // 有任务内容时原因设为"到店"
                                if (StringUtil.isNotEmpty(history.getStages()) || StringUtil.isNotEmpty(history.getStageLabels()) || StringUtil.isNotEmpty(history.getDescription())
                                        || StringUtil.isNotEmpty(history.getImages()) || StringUtil.isNotEmpty(history.getTrySerialId()) || StringUtil.isNotEmpty(history.getColor())) {
                                    history.setReason("到店");
                                } else {
                                    history.setReason(null);
                                }

                                // 无网时不能保存订车/交车商谈
                                if (!NetUtil.goodNet() && history != null) {
                                    if (history.getIsOrder() != null && history.getIsOrder()) {
                                        UIUtil.toastLong("新建的客户尚未上传至云端，不能填写订车商谈。请检查网络连接");
                                        NBSEventTraceEngine.onClickEventExit();
                                        return;
                                    }
                                    if (history.getIsDeal() != null && history.getIsDeal()) {
                                        UIUtil.toastLong("新建的客户尚未上传至云端，不能填写交车商谈。请检查网络连接");
                                        NBSEventTraceEngine.onClickEventExit();
                                        return;
                                    }
                                }
                                customerFormFragment.save(history);// save_customer
                                isOK = true;
                            }
                        } catch (Exception e) {
                            isOK = false;
                        } finally {

                            // finally also runs after the offline returns above, but isOK is still
                            // false there, so the sale lead is kept.
                            if (isOK) {
                                // 如果是从线索转化过来(id 不为空),删除线索
                                if (saleleadLocalId != null && saleleadLocalId != -1) {
                                    SaleLeadService.getInstance().delete(saleleadLocalId);
                                }
                                if (saleleadId != null) {
                                    try {
                                        SaleLead saleLead = SaleLeadService.getInstance().getRemoteId(saleleadId);
                                        if (saleLead != null) {
                                            SaleLeadService.getInstance().delete(saleLead);
                                        }
                                    } catch (Exception e) {
                                        XLog.d("依据线索remoteId删除线索异常");
                                    }
                                }
                                // Closes the sale lead operation screen if its static instance is
                                // set, so the user does not go back to the converted lead.
                                if(SaleLeadInfoOperateNewScreen.instance != null) {
                                    SaleLeadInfoOperateNewScreen.instance.finish();
                                }
                            }

                        }

                    } else {

                        // 无网时不能修改手机号
                        boolean alreadyModify;
                        // Offline edit: the selected fragment's modifySave compares against
                        // originalPhone, and a true result blocks the save with the phone-number
                        // toast.
                        if(!NetUtil.goodNet()&&flagModify) {
                            if(!isDeal) {
                                if(!isOrder) {
                                    alreadyModify = customerFormFragment.modifySave(originalPhone);
                                } else {
                                    alreadyModify = customerFormBookingVehicleFragment.modifySave(originalPhone);
                                }
                            } else {
                                alreadyModify =   customerFormVehicleFragment.modifySave(originalPhone);
                            }
                            if(alreadyModify) {
                                UIUtil.toastLong("断网情况下不能修改包含手机号码信息，请在联网条件下操作");
                                NBSEventTraceEngine.onClickEventExit();
                                return;
                            }
                        } else if(flagModify) {
                            if(!isDeal) {
                                if(!isOrder) {
                                    customerFormFragment.modifySave(originalPhone);
                                } else {
                                    customerFormBookingVehicleFragment.modifySave(originalPhone);
                                }
                            }
                        }

                        // Final save for edit mode, dispatched by the same isDeal and isOrder
                        // precedence used to build the page.
                        if (!isDeal) {
                            if(!isOrder) {
                                customerFormFragment.save();
                            } else {
                                customerFormBookingVehicleFragment.save();
                            }
                        } else {
                            customerFormVehicleFragment.save();
                        }
                    }
                } catch (Exception e) {
                    // 保存异常时忽略
                }
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * 提示是否放弃编辑
     *
     */

    public void cancleWarn() {
        // Shows the shared discard-edit confirmation for this activity.
        UIUtil.confirmExitCommon(CustomerFormNewScreen.this);
    }

    /**
     * Asks for confirmation when editing, when converting a lead with a local id above 0, or in
     * the introduction flow. A lead known only by its remote id does not trigger the prompt.
     * Otherwise the screen calls the soft-input helper and finishes at once.
     */
    @Override
    public void onBackPressed() {
        // 修改客户信息时按手机返回按键
        if (flagModify) {
            cancleWarn();// 需要放弃编辑
        } else if (saleleadLocalId != null && saleleadLocalId > 0) { // 新建客户时按手机返回按键
            cancleWarn();
        } else if (StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("转介绍按钮")) {
            cancleWarn();
        }
        else {
            HideSoftInputUtil.toggleInput(context);
            finish();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts after super.onCreate, which in turn triggers the screen's initView and
        // initData through the base class.
        super.onCreate(savedInstanceState);
        NBSTraceEngine.startTracing(this.getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        // Start and stop are reported to the state monitor before the superclass call.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
