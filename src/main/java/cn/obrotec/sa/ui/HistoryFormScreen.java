/*
 * Edits one contact record (a call, a shop visit or a note) for a customer, saves it locally and
 * then uploads it and the customer to the server. initData reads the intent and either loads an
 * existing record by id or builds a new one tied to a customer, checking any linked call-back or
 * visit task. It then runs initBase, setInfo and setImage to fill the stage labels, the customer
 * header and the image grid. Click handlers write straight into the shared history object, while
 * the stage radio group, the label grid adapter and choosedItemSet together track the chosen
 * sub-labels. Saving runs a chain of callbacks: a customer sync when needed, then syncHistory,
 * then a customer refresh. Most paths end in routeHistoryAction, which closes the screen; the
 * record is always saved locally before each upload, so a failed upload leaves it unsynced for a
 * later retry.
 */
package cn.obrotec.sa.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.app.service.lead.HistoryImageAppService;
import cn.obrotec.sa.dao.ArriveTask;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.HistoryImage;
import cn.obrotec.sa.dao.RetouchTask;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.StageLabels;
import cn.obrotec.sa.dao.VehicleCustomer;
import cn.obrotec.sa.dao.VoiceRecord;
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.dto.base.LoseReasonLabelDTO;
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.LoseReasonRemoteService;
import cn.obrotec.sa.remote.service.base.QiniuRemoteService;
import cn.obrotec.sa.remote.service.base.WillingLevelRemoteService;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.contact.RetouchTaskRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.base.StageLabelsService;
import cn.obrotec.sa.service.base.WillingLevelService;
import cn.obrotec.sa.service.contact.ArriveTaskService;
import cn.obrotec.sa.service.contact.HistoryImageService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.RetouchTaskService;
import cn.obrotec.sa.service.contact.VoiceRecordService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.adapter.HistoryFormScreenGridViewImgAdapter;
import cn.obrotec.sa.ui.dialog.LoseReasonDialog;
import cn.obrotec.sa.ui.dialog.LoseReasonLabelDialog;
import cn.obrotec.sa.ui.dialog.WillingLevelDialog;
import cn.obrotec.sa.ui.fragment.HistoryFormImagePagerFragment;
import cn.obrotec.sa.ui.view.AutoAjustSizeTextView;
import cn.obrotec.sa.ui.view.NoScrollGridView;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.ImageUtil;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import roboguice.inject.InjectView;

/**
 * 
 * 商谈记录编辑界面
 * 
 */
@NBSInstrumented
public class HistoryFormScreen extends Screen implements RadioGroup.OnCheckedChangeListener,
        TraceFieldInterface {

    /**
     * Request code for the image picker, and also the result code that
     * startCustomerInfoScreenFromCall hands back to whoever opened this screen.
     */
    public static final int RESULT_CODE_HISTORY_UPLOAD_IMG = 5;
    /**
     * Request code for the image pager; its result carries the index of the one image to drop from
     * imgUrls.
     */
    public static final int RESULT_CODE_HISTORY_DELETE_IMG = 6;
    /**
     * Option strings for the level dialog, each built as name plus four spaces plus a description.
     * showWillingLevelDialog cuts the name at the first four-space run, so every entry must keep
     * that separator. The array starts empty; setInfo fills it at once for O customers and from an
     * asynchronous query otherwise.
     */
    private String[] willingLevelNames = new String[] {};

    /**
     * Request code used when opening the customer info screens; a result under it is read as a
     * trial-drive serial choice.
     */
    private final int RESULT_CODE_TRY_CAR = 0;
    private final int RESULT_CODE_DEAL = 1;

    private EditText editTextContent;// 商谈内容
    private Button buttonSave;// 保存
    private TextView textViewName;// 姓名
    private TextView textViewPhone;// 电话号码
    private TextView textViewWillingLevelCurrent;// 当前级别
    private TextView textViewCarType;// 意向车型
    private TextView textViewHistoryQuantity, textViewLastHistory;// 上次商谈
    private ImageView imageViewArrive;// 到店
    private ImageView imageViewOut;// 去电
    private ImageView imageViewIn;// 来电
    private ImageView imageViewRemark;// 备注
    /**
     * Stage name from the intent. initData normalises it and setStages passes it to
     * setDefaultStages to pick the first checked radio button.
     */
    private String phase;// 阶段
    private TextView textViewRetouchTaskDate;// 下次致电时间
    private TextView textViewArriveTaskDate;// 下次到店时间
    /**
     * Midnight today, set in initData; both date pickers reject any date before it.
     */
    private Date todayZero = new Date();
    private AutoAjustSizeTextView textViewDealCarVin;
    private TextView textViewWillingLevel, textViewLoseReasonBg; // 意向等级
    private AutoAjustSizeTextView textViewLoseReason;// 战败原因
    private HistoryStagesGridAdapter gridAdapter;// 阶段的适配器
    private HistoryFormScreenGridViewImgAdapter gridAdapterImg;
    private GridView gridViewStage;// 阶段
    private NoScrollGridView gridViewImg;// 添加的图片

    private RadioGroup radioGroupPhase;// 阶段名
    private RadioButton radioButtonZero;// 购车需求选中框
    private RadioButton radioButtonOne;// 关注指标选中框
    private RadioButton radioButtonTwo;// 议价选中框
    private RadioButton radioButtonThree;// 选择车型选中框
    private RadioButton radioButtonFour;// 议价选中框
    private RadioButton radioButtonFive;// 签约选中框
    private RadioButton radioButtonSix;// 交车选中框

    private TextView textViewRadioOne;// 购车需求
    private TextView textViewRadioTwo;// 关注指标
    private TextView textViewRadioThree;// 议价
    private TextView textViewRadioFour;// 选择车型
    private TextView textViewRadioFive;// 议价
    private TextView textViewRadioSix;// 签约

    /**
     * Passed to syncCustomer as syncWhen: BEFORE means the record upload still has to follow, so
     * the callbacks call syncHistory; AFTER means the record is already done, so they route and
     * close the screen.
     */
    private final int CUSTOMER_SYNC_BEFORE = 1;
    private final int CUSTOMER_SYNC_AFTER = 2;

    @InjectView(R.id.text_view_me_history_form_screen_imgload)
    private TextView textViewHistoryImgLoad;// 上传图片

    /**
     * Raw intent code such as value_reason_in. It is not the same as history.getReason(), which
     * holds the display word, and the routing code checks both.
     */
    private String reason;// 来电、去电、到店
    private Context context;

    /**
     * historyStages holds stage names from the local dictionary, and stageZeroList to stageSixList
     * hold the label lists for steps 0 to 6, all filled in initBase. historyStageLabels points at
     * whichever list the checked radio button selects, and the grid adapter shows that list.
     */
    private List<String> historyStages = new ArrayList<String>();
    private List<String> historyStageLabels = new ArrayList<String>();
    private List<String> stageZeroList = new ArrayList<String>();
    private List<String> stageOneList = new ArrayList<String>();
    private List<String> stageTwoList = new ArrayList<String>();
    private List<String> stageThreeList = new ArrayList<String>();
    private List<String> stageFourList = new ArrayList<String>();
    private List<String> stageFiveList = new ArrayList<String>();
    private List<String> stageSixList = new ArrayList<String>();

    /**
     * The record being edited. Every click handler and sync callback changes this one instance and
     * saves it through HistoryService.
     */
    private History history;
    /**
     * Set in setInfo from history.getCustomer(). initData declares a local variable with the same
     * name, so this field stays null until setInfo runs.
     */
    private Customer customer;

    /**
     * Local file paths picked for this record. insert and delete each return a new array, so the
     * field must be reassigned after every call; null means no image.
     */
    private String[] imgUrls = null;
    private final int IMAGE_NUM = 5;// 上传图片的最大张数
    private final int RESULT_CODE_BOOKING = 7;
    private final int RESULT_CODE_DELIVERY = 8;
    /**
     * Copied into history on save. historyStagesSel follows the checked radio button;
     * historyStageLabelsSel is rebuilt from choosedItemSet and keeps its old value when no label
     * is chosen.
     */
    private String historyStagesSel;// 阶段选中的文本内容
    private String historyStageLabelsSel;
    private LinearLayout mContact;
    /**
     * Name part of the last level picked in the dialog. It is written onto the local customer only
     * when the record upload is skipped or fails.
     */
    private String willingLevelNameChoose;
    private VehicleCustomer vehicleCustomer = null;

    /**
     * Sub-labels chosen across all stages, kept in the order they were picked. The grid click
     * handler caps it at five, and it drives both the chip rows and the saved label string.
     */
    private LinkedHashSet<String> choosedItemSet = new LinkedHashSet<String>();
    private Long lScheduleDate;
    private LinearLayout mLinearLayout;
    private RelativeLayout mWillingLevel;
    private RelativeLayout mLoseReason;

    /**
     * Record id from the intent; 0 means a new record is being created.
     */
    Long historyId;
    /**
     * Time in milliseconds of the last save click that was accepted, used by the five-second guard
     * in onClick.
     */
    long lastClick;

    @InjectView(R.id.ll_lable1)
    private LinearLayout ll_label1;
    @InjectView(R.id.ll_lable2)
    private LinearLayout ll_label2;
    @InjectView(R.id.framlayout_1)
    private FrameLayout framlayout_1;
    @InjectView(R.id.framlayout_2)
    private FrameLayout framlayout_2;
    @InjectView(R.id.framlayout_3)
    private FrameLayout framlayout_3;
    @InjectView(R.id.framlayout_4)
    private FrameLayout framlayout_4;
    @InjectView(R.id.framlayout_5)
    private FrameLayout framlayout_5;

    @InjectView(R.id.textview_label1)
    private TextView textview_label1;
    @InjectView(R.id.textview_label2)
    private TextView textview_label2;
    @InjectView(R.id.textview_label3)
    private TextView textview_label3;
    @InjectView(R.id.textview_label4)
    private TextView textview_label4;
    @InjectView(R.id.textview_label5)
    private TextView textview_label5;

    @InjectView(R.id.imgview_label1)
    private ImageView imgview_label1;
    @InjectView(R.id.imgview_label2)
    private ImageView imgview_label2;
    @InjectView(R.id.imgview_label3)
    private ImageView imgview_label3;
    @InjectView(R.id.imgview_label4)
    private ImageView imgview_label4;
    @InjectView(R.id.imgview_label5)
    private ImageView imgview_label5;
    /**
     * Midnight 181 days after today; the call-back date picker rejects anything after it.
     */
    private Date sixMonthLatterZero = new Date();
    /**
     * True when a save click started the current upload chain. The first successful upload on
     * Wi-Fi uses it to start the image upload service and then clears it.
     */
    private Boolean fromSave = false;
    /**
     * From the intent; when true, neither the next-call date nor the next-visit date can be
     * changed.
     */
    private Boolean isNote;

    /** 初始化视图 */
    @Override
    protected void initView() {
        // The findViewById calls below look views up in this layout, so it must be set before
        // them.
        setContentView(R.layout.history_form_screen);
        super.initView();
        XLog.d("HistoryFormScreen initView");
        // Reports an app start to the push agent.
        PushAgent.getInstance(this).onAppStart();

        buttonSave = (Button) findViewById(R.id.button_history_form_screen_save);
        textViewName = (TextView) findViewById(R.id.text_view_history_form_screen_name);
        textViewPhone = (TextView) findViewById(R.id.text_view_history_form_screen_phone);
        textViewWillingLevelCurrent = (TextView) findViewById(R.id.text_view_history_form_screen_willing_level_current);
        textViewCarType = (TextView) findViewById(R.id.text_view_history_form_screen_car_type);
        textViewHistoryQuantity = (TextView) findViewById(R.id.text_view_history_form_screen_history_quantity);
        textViewLastHistory = (TextView) findViewById(R.id.text_view_history_form_screen_last_history);
        imageViewArrive = (ImageView) findViewById(R.id.image_view_history_form_screen_arrive);
        imageViewOut = (ImageView) findViewById(R.id.image_view_history_form_screen_out);
        imageViewIn = (ImageView) findViewById(R.id.image_view_history_form_screen_in);
        imageViewRemark = (ImageView) findViewById(R.id.image_view_history_form_screen_remark);
        editTextContent = (EditText) findViewById(R.id.edit_text_history_form_screen_content);
        textViewRetouchTaskDate = (TextView) findViewById(R.id.text_view_history_form_screen_retouch_task_date);
        textViewArriveTaskDate = (TextView) findViewById(R.id.text_view_history_form_screen_arrive_task_date);
        textViewDealCarVin = (AutoAjustSizeTextView) findViewById(R.id.text_view_history_form_screen_deal_car_vin);
        textViewLoseReason = (AutoAjustSizeTextView) findViewById(R.id.text_view_history_form_screen_lose_reason);
        textViewLoseReasonBg = (TextView) findViewById(R.id.text_view_history_form_screen_lose_reason_bg);
        textViewWillingLevel = (TextView) findViewById(R.id.text_view_history_form_screen_willing_level);
        gridViewStage = (GridView) findViewById(R.id.grid_view_history_stages_check_box_list);
        gridViewImg = (NoScrollGridView) findViewById(R.id.grid_View_history_form_screen_img);
        radioGroupPhase = (RadioGroup) findViewById(R.id.radio_group_history_form_screen_container);
        radioButtonZero = (RadioButton) findViewById(R.id.radio_group_history_form_screen_radioZero);
        radioButtonOne = (RadioButton) findViewById(R.id.radio_group_history_form_screen_radioOne);
        radioButtonTwo = (RadioButton) findViewById(R.id.radio_group_history_form_screen_radioTwo);
        radioButtonThree = (RadioButton) findViewById(R.id.radio_group_history_form_screen_radioThree);
        radioButtonFour = (RadioButton) findViewById(R.id.radio_group_history_form_screen_radioFour);
        radioButtonFive = (RadioButton) findViewById(R.id.radio_group_history_form_screen_radioFive);
        radioButtonSix = (RadioButton) findViewById(R.id.radio_group_history_form_screen_radioSix);

        // Stage taps reach onCheckedChanged through this listener. setStages checks a button
        // before the grid adapter exists, which is why onCheckedChanged tests gridAdapter for
        // null.
        radioGroupPhase.setOnCheckedChangeListener(this);

        textViewRadioOne = (TextView) findViewById(R.id.text_view_history_form_screen_radio_one);
        textViewRadioTwo = (TextView) findViewById(R.id.text_view_history_form_screen_radio_two);
        textViewRadioThree = (TextView) findViewById(R.id.text_view_history_form_screen_radio_three);
        textViewRadioFour = (TextView) findViewById(R.id.text_view_history_form_screen_radio_four);
        textViewRadioFive = (TextView) findViewById(R.id.text_view_history_form_screen_radio_five);
        textViewRadioSix = (TextView) findViewById(R.id.text_view_history_form_screen_radio_six);

        mContact = (LinearLayout) findViewById(R.id.history_form_contact);
        mLinearLayout = (LinearLayout) findViewById(R.id.lilay_1);
        mWillingLevel = (RelativeLayout) findViewById(R.id.relative_layout_history_form_screen_willing_level);
        mLoseReason = (RelativeLayout) findViewById(R.id.relative_layout_history_form_screen_lose_reason);

        // The filter lets through 501 characters, one more than the real limit, so the watcher
        // below can see an overflow, trim it back to 500 and show a toast.
        editTextContent.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(501)
        });
        // temp holds the latest text from onTextChanged; afterTextChanged compares its length with
        // the 500-character limit.
        editTextContent.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit resets the content box to its normal background.
                editTextContent.setBackgroundResource(R.drawable.history_edit_text_bg);

                selectionStart = editTextContent.getSelectionStart();
                selectionEnd = editTextContent.getSelectionEnd();
                // At 501 characters, the character just before the cursor is deleted. For example,
                // typing the 501st character at the end deletes the range 500 to 501, which leaves
                // 500, and the cursor is put back.
                if (temp.length() > 500) {
                    s.delete(selectionStart - 1, selectionEnd);
                    final int tempSelection = selectionEnd;
                    editTextContent.setText(s);
                    editTextContent.setSelection(tempSelection);

                    UIUtil.toastCenter("商谈内容最多只能输入500个字");
                }
            }
        });
    }

    /** 初始化数据 */
    @Override
    protected void initData() {
        super.initData();

        XLog.d("HistoryFormScreen initData");

        // Kept for the dialogs opened in onBackPressed, which need the activity as their context.
        context = this;
        // 将日期改为当天零时
        Calendar c = Calendar.getInstance();
        // Clearing hour, minute, second and millisecond turns the current time into today's
        // 00:00:00.000, the lower bound for both pickers.
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        todayZero = c.getTime();
        // 半年后当前零点
        c.add(Calendar.DAY_OF_YEAR, 181);
        // Adds 181 days to today's midnight, so day 1 at 00:00 gives day 182 at 00:00;
        // showRetouchTaskDate treats this as the latest allowed date.
        sixMonthLatterZero = c.getTime();

        // The intent must carry one of five reason codes; anything else, or none at all, closes
        // the screen before any view is filled.
        reason = getIntent().getStringExtra("key_reason");// reason 到店、去电、来电、手动录入
        isNote = getIntent().getBooleanExtra("key_history_is_note", false);
        if (reason == null) {
            UIUtil.toastLong("参数传递失败");
            finish();
        } else {

            // The contact row is shown only for incoming or outgoing calls; setInfo and the
            // initReason methods set it again later.
            if (reason.equals("value_reason_in") || reason.equals("value_reason_out")) {
                mContact.setVisibility(View.VISIBLE);
            } else {
                mContact.setVisibility(View.GONE);
            }

            // Accepted codes: arrive, in, out, manual_arrive and manual_remark.
            if (!reason.equals("value_reason_arrive") && !reason.equals("value_reason_in")
                    && !reason.equals("value_reason_out")
                    && !reason.equals("value_reason_manual_arrive")
                    && !reason.equals("value_reason_manual_remark")) {
                UIUtil.toastLong("参数错误");
                finish();
            } else {
                // A non-zero id loads an existing record; 0 builds a new one from the customer id.
                historyId = getIntent().getLongExtra("key_id", 0l);
                if (historyId != 0L) {
                    history = HistoryService.getInstance().load(historyId);

                    // The return is needed because everything after this reads history.
                    if (history == null) {
                        UIUtil.toastLong("数据获取失败");
                        finish();
                        return;
                    } else if (history.getRemoteId() != null
                            && !"".equals(history.getRemoteId())) {
                        // A record that already has a remote id is on the server, so its voice
                        // file can be uploaded now; uploadVoiceRecord itself does nothing unless
                        // on Wi-Fi.
                        uploadVoiceRecord();
                    }
                } else {
                    // A new record is tied to a customer, which must exist locally; otherwise the
                    // screen closes.
                    history = new History();

                    // 如果 history id 不存在，那么就去 Customer Id 创建
                    Long customerId = getIntent().getLongExtra("key_customer_id", 0l);
                    if (customerId == 0L) {
                        UIUtil.toastLong("数据获取失败");
                        finish();
                        return;
                    }
                    Customer customer = CustomerService.getInstance().load(customerId);
                    if (customer == null) {
                        UIUtil.toastLong("数据获取失败");
                        finish();
                        return;
                    } else {
                        // 带有通话信息时，记录通话时间与时长

                        Long calldateOn = getIntent().getLongExtra("key_calldate_on", 0l);
                        String reasonA = getIntent().getStringExtra("key_reason");
                        Integer duration = getIntent().getIntExtra("key_duration", 0);
                        // The reason word is set from the code even when no call data came with
                        // it.
                        if (reason.equals("value_reason_out")) {
                            history.setReason("去电"); // 这是去拨打客户电话的
                        } else if (reason.equals("value_reason_in")) {
                            history.setReason("来电"); // 这是客户打来的电话
                        }
                        if (calldateOn != 0L && reasonA != null && duration != 0) {
                            Calendar cc = Calendar.getInstance();
                            cc.setTimeInMillis(calldateOn);
                            history.setCallOn(cc.getTime());
                            history.setCallDuration(duration);
                            // A call record must name its call-back task; a missing or empty id
                            // closes the screen.
                            String retouchTaskId = getIntent().getStringExtra("key_retouch_task_id");
                            if (retouchTaskId == null || "".equals(retouchTaskId)) {
                                UIUtil.toastLong("回访任务id传递失败");
                                finish();
                                return;
                            }
                            RetouchTask retouchTask = RetouchTaskService.getInstance().load(
                                    retouchTaskId);
                            if (retouchTask == null) {
                                UIUtil.toastLong("回访任务id传递失败");
                                finish();
                            }

                            // Links the record to the call-back task so the server can match the
                            // two.
                            history.setRetouchTaskId(retouchTaskId);

                            // 区别是否是手工录入的本店去电或者来店
                            history.setIsManual(true);

                        }

                        // Owner, customer and phone fields are copied so the record can be
                        // uploaded without reading the customer again.
                        history.setCustomer(customer);
                        history.setRemoteCustomerId(customer.getRemoteId());
                        history.setUser(App.getLoginUser());
                        history.setUserPhone(App.getLoginUser().getPhone());

                        history.setContactOn(new Date());
                        history.setCustomerPhone(customer.getPhone());
                    }

                }

                // For manual codes and for visits, the reason word is set here, also overwriting
                // the stored reason of a loaded record.
                if (reason.equals("value_reason_manual_remark")) {// 手动录入---备注
                    history.setReason("备注");
                } else if (reason.equals("value_reason_manual_arrive")) {// 手动录入---到店
                    history.setReason("到店");
                } else if (reason.equals("value_reason_arrive")) {// 从到店任务录入，跳转过来
                    history.setReason("到店");

                    // A visit started from a visit task must carry that task's id.
                    String arriveTaskId = getIntent().getStringExtra("key_arrive_task_id");
                    if (arriveTaskId == null || "".equals(arriveTaskId)) {
                        UIUtil.toastLong("到店任务id传递失败");
                        finish();
                        return;
                    }

                    ArriveTask arriveTask = ArriveTaskService.getInstance().load(arriveTaskId);

                    // The task must exist and belong to the same customer as the record; the ids
                    // are compared as int values.
                    if (arriveTask == null
                            || (arriveTask.getCustomerId().intValue() != history.getCustomerId()
                                    .intValue())) {
                        UIUtil.toastLong("到店任务id传递失败");
                        finish();
                    }

                    history.setArriveTaskId(arriveTaskId);

                }

                // A missing or unknown stage falls back to 购车需求, and an incoming call is also
                // forced to it.
                phase = getIntent().getStringExtra("key_phase");

                if (null == phase || !(phase.equals("购车需求") || phase.equals("关注指标") || phase.equals("议价")
                        || phase.equals("选择车型") || phase.equals("议价"))) {
                    phase = "购车需求";
                } else {
                    if (phase != null && reason != null
                            && (reason.equals("value_reason_in") || reason.equals("value_reason_in"))) {
                        phase = "购车需求";
                    }
                }
                // The order matters: initBase builds the stage lists and the grid first, setInfo
                // then sets the customer field that the next-call request below reads, and
                // setImage hides the image grid while there are no images.
                initBase();
                setInfo();
                setImage();

                // Asks the server for a new next-call date for every code except manual remark,
                // passing no new level.
                if (!TextUtils.isEmpty(reason) && !reason.equals("value_reason_manual_remark")) {
                    caculateNextArriveTime(customer.getRemoteId(), reason, null);
                }
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page timing started in onResume; the analytics agent needs the two calls
        // paired.
        MobclickAgent.onPageEnd("HistoryFormScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page timing for this screen, ended in onPause.
        MobclickAgent.onPageStart("HistoryFormScreen");
        MobclickAgent.onResume(this);
    }

    private void setInfo() {

        // The customer field is first set here, and later methods such as setOption and the level
        // dialog read it.
        customer = history.getCustomer();

        // In both branches the lose-reason row is hidden for an already defeated customer and
        // shown otherwise; only the contact row differs.
        if (reason.equals("value_reason_in") || reason.equals("value_reason_out")) {
            mContact.setVisibility(View.VISIBLE);
            if (customer.getStatus().equals("战败客户")) {
                mLoseReason.setVisibility(View.GONE);
            } else {
                mLoseReason.setVisibility(View.VISIBLE);
            }
        } else {
            mContact.setVisibility(View.GONE);
            if (customer.getStatus().equals("战败客户")) {
                mLoseReason.setVisibility(View.GONE);
            } else {
                mLoseReason.setVisibility(View.VISIBLE);
            }
        }
        // Deal, lose-applied and defeated customers show 已申请 in the lose-reason label. That
        // non-empty text also makes a later lose-reason tap offer cancel or reselect instead of
        // opening the dialog.
        if ("成交客户".equals(customer.getStatus()) || "申请战败".equals(customer.getStatus())
                || "战败客户".equals(customer.getStatus())) {
            textViewLoseReasonBg.setText("已申请");
            textViewLoseReasonBg.setTextColor(getResources().getColor(R.color.main));
            textViewLoseReasonBg.setBackgroundResource(R.color.white);
            if ("申请战败".equals(customer.getStatus()) || "成交客户".equals(customer.getStatus())) {
                ImageUtil.gray(textViewWillingLevel.getBackground());
                textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
            }
        }

        // Car type shows the model stat first, then the serial, and a single space when both are
        // empty.
        if (StringUtil.isNotEmpty(customer.getModelStat())) {
            textViewCarType.setText(customer.getModelStat());// 车型
        } else if (StringUtil.isNotEmpty(customer.getSerial())) {
            textViewCarType.setText(customer.getSerial());// 意向车型
        } else {
            textViewCarType.setText(" ");
        }

        if (customer.getLatestContactOn() != null) {
            try {
                // If formatting fails, the prefix is still shown so the row keeps its label.
                textViewLastHistory.setText("上次商谈:"
                        + DateUtil.richFormat(customer.getLatestContactOn()));
            } catch (Exception e) {
                textViewLastHistory.setText("上次商谈:");
            }
        }

        if (customer.getHistoryCount() != null) {
            // A null count is shown as 0.
            textViewHistoryQuantity.setText("商谈:" + customer.getHistoryCount() + "次");
        } else {
            textViewHistoryQuantity.setText("商谈:0次");
        }

        // An O customer gets one fixed option, O followed by four spaces, whose name part is O
        // once cut at the separator.
        if ("O".equals(customer.getWillingLevel())) {
            willingLevelNames = new String[] {
                    "O    "
            };
        } else {

            // 远程获取一次意向信息更新本地

            WillingLevelRemoteService.getInstance().queryAll(
                    new AsyncCallBack<Response<String>>() {

                        @Override
                        public void onSuccess(final Response<String> response) {
                            super.onSuccess(response);

                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    // Background priority keeps the parse and the database writes
                                    // off the UI thread's priority.
                                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                                    List<WillingLevelDTO> list = null;
                                    try {
                                        // A parse failure leaves list null, and then nothing is
                                        // saved and willingLevelNames keeps its old value.
                                        list = (List<WillingLevelDTO>) NBSGsonInstrumentation.fromJson(
                                                Constants.GSON_SDF, response.getData(),
                                                new TypeToken<List<WillingLevelDTO>>() {
                                                }.getType());

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    if (list != null && list.size() > 0) {

                                        List<String> willingLevelNameList = new ArrayList<String>();
                                        for (WillingLevelDTO willingLevelDTO : list) {

                                            // Whole numbers come back with a decimal part that is
                                            // cut at the last dot: gapDay 3.0 becomes 3 and times
                                            // 5.0 becomes 5. An empty times becomes an empty
                                            // string. Both trims run only when gapDay is
                                            // non-empty.
                                            if (StringUtil.isNotEmpty(willingLevelDTO.getGapDay())) {
                                                int p1 = willingLevelDTO.getGapDay().lastIndexOf(".");
                                                if (p1 != -1) {
                                                    willingLevelDTO
                                                            .setGapDay(willingLevelDTO
                                                                    .getGapDay()
                                                                    .substring(
                                                                            0,
                                                                            willingLevelDTO
                                                                                    .getGapDay()
                                                                                    .lastIndexOf(
                                                                                            ".")));
                                                }
                                                if (StringUtil.isNotEmpty(willingLevelDTO
                                                        .getTimes())) {
                                                    int p2 = willingLevelDTO.getTimes().lastIndexOf(
                                                            ".");
                                                    if (p2 != -1) {
                                                        willingLevelDTO.setTimes(willingLevelDTO
                                                                .getTimes().substring(0,
                                                                        willingLevelDTO.getTimes()
                                                                                .lastIndexOf(".")));
                                                    }
                                                } else {
                                                    willingLevelDTO.setTimes("");
                                                }
                                            }

                                            // Each level is saved locally so the offline fallback
                                            // in onFailure has data on later visits.
                                            WillingLevelService.getInstance().save(
                                                    willingLevelDTO.toWillingLevel());
                                            // The option text is the name plus four spaces plus
                                            // the server's description, or a dash placeholder when
                                            // there is none.
                                            if (StringUtil.isNotEmpty(willingLevelDTO.getRepresent())) {
                                                willingLevelNameList.add(willingLevelDTO.getName()
                                                        + "    " + willingLevelDTO.getRepresent());
                                            } else {
                                                willingLevelNameList.add(willingLevelDTO.getName()
                                                        + "    - - - -");
                                            }

                                        }
                                        // This is assigned from the background thread, so a level
                                        // dialog opened before the thread finishes still gets the
                                        // previous array.
                                        willingLevelNames = willingLevelNameList
                                                .toArray(new String[willingLevelNameList.size()]);
                                    }
                                }
                            }).start();

                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);

                            // The offline fallback builds the same option format from the local
                            // table.
                            List<WillingLevel> list = WillingLevelService.getInstance().loadAll();
                            if (list != null && list.size() > 0) {
                                List<String> willingLevelNameList = new ArrayList<String>();
                                for (WillingLevel willingLevel : list) {
                                    StringBuilder levelMsgSb = null;// 级别文字描述
                                    // 如果represent存在就是优先显示local返回的内容
                                    if (StringUtil.isNotEmpty(willingLevel.getRepresent())) {
                                        willingLevelNameList.add(willingLevel.getName() + "    "
                                                + willingLevel.getRepresent());
                                    } else {
                                        // Without a description, O, F and O(订车) get no option at
                                        // all.
                                        if (!"O".equals(willingLevel.getName())
                                                && !"F".equals(willingLevel.getName())
                                                && !"O(订车)".equals(
                                                        willingLevel.getName())) {

                                            // With a day value, the text follows the template
                                            // above. For example, B with gapDay 3, times 5 and
                                            // firstRetouch true gives B, four spaces, then
                                            // 每3天推送一次，共5次。建卡当天推送任务.
                                            if (StringUtil.isNotEmpty(willingLevel.getDay())) {

                                                levelMsgSb = new StringBuilder("");

                                                if (null != willingLevel.getFirstRetouch()) {
                                                    // 每{{gapDay}}天推送一次，共{{times}}次。建卡当天{{#firstRetouch}}推送任务{{/firstRetouch}}{{^firstRetouch}}不推送任务{{/firstRetouch}}
                                                    levelMsgSb
                                                            .append(willingLevel.getName())
                                                            .append("    ")
                                                            .append("每")
                                                            .append(willingLevel.getGapDay())
                                                            .append("天推送一次，")
                                                            .append("共")
                                                            .append(willingLevel.getTimes())
                                                            .append("次。")
                                                            .append("建卡当天")
                                                            .append(willingLevel.getFirstRetouch() ? "推送任务"
                                                                    : "不推送任务");
                                                } else {
                                                    // 每{{gapDay}}天推送一次，共{{times}}次。建卡当天不推送任务
                                                    levelMsgSb
                                                            .append(willingLevel.getName())
                                                            .append("    ")
                                                            .append("每")
                                                            .append(willingLevel.getGapDay())
                                                            .append("天推送一次，")
                                                            .append("共")
                                                            .append(willingLevel.getTimes())
                                                            .append("次。")
                                                            .append("建卡当天不推送任务");
                                                }
                                                willingLevelNameList.add(levelMsgSb.toString());
                                            } else {

                                                // Without a day value, firstRetouch true gives
                                                // 建卡当天推送任务, false gives a dash, and null adds no
                                                // option.
                                                if (null != willingLevel.getFirstRetouch()) {
                                                    if (willingLevel.getFirstRetouch()) {
                                                        willingLevelNameList
                                                                .add(willingLevel.getName() + "    "
                                                                        + "建卡当天推送任务");
                                                    } else {
                                                        willingLevelNameList
                                                                .add(willingLevel.getName() + "    "
                                                                        + "——");
                                                    }

                                                }
                                            }
                                        }
                                    }
                                }
                                // The fallback runs in the callback itself, not on a separate
                                // thread.
                                willingLevelNames = willingLevelNameList
                                        .toArray(new String[willingLevelNameList.size()]);
                            }

                        }
                    });
        }

        textViewName.setText(customer.getName());// 姓名
        textViewPhone.setText(customer.getPhone());// 电话号码
        XLog.e(customer.getWillingLevel() + "12312312312312");
        // Any level containing F is shown as 战败 instead of its code.
        if (customer.getWillingLevel() != null && customer.getWillingLevel().contains("F")) {
            textViewWillingLevelCurrent.setText("战败");
        } else {
            textViewWillingLevelCurrent.setText(customer.getWillingLevel());// 意向度
        }

        if (customer.getWillingLevel() != null && !"".equals(customer.getWillingLevel())) {// 有意向度的话，显示对应的意向等级

            // A known level shows as text on a plain background; no level keeps the empty circle
            // drawable.
            textViewWillingLevel.setBackgroundResource(R.color.white);
            if (customer.getWillingLevel().contains("F")) {
                textViewWillingLevel.setText("战败");
            } else {
                textViewWillingLevel.setText(customer.getWillingLevel());
            }
        } else {// 无意向等级的情况下，显示一个默认圆圈
            textViewWillingLevel.setBackgroundResource(R.drawable.contact_willing_level_big);
        }

        // 成交、战败或申请战败时显示已申请
        if ("value_status_deal".equals(reason) || "value_status_lose".equals(reason)
                || "value_status_lose_apply".equals(reason)) {
            textViewLoseReason.setText("已申请");
            textViewLoseReason.setTextColor(getResources().getColor(R.color.main));
            textViewLoseReason.setVisibility(View.VISIBLE);
            textViewLoseReasonBg.setVisibility(View.GONE);
        }

        // reason
        if (history.getReason().equals("备注")) {// 手动录入 备注
            // The reason word picks which contact-type icons stay active. Every accepted code
            // gives a new record a reason word in initData, so one of these four always matches
            // for new records.
            initReasonManualRemark();
        } else if (history.getReason().equals("到店")) {// 到店
            initReasonArrive();
        } else if (history.getReason().equals("来电")) {// 来电
            initReasonIn();
        } else if (history.getReason().equals("去电")) {// 去电
            initReasonOut();
        }

        // 根据客户状态与归属设置可操作项
        setOption();

        // 下次致电
        if (null != customer.getScheduleDate()) {
            // A stored schedule date fills the next-call text. Non-empty text makes the next tap
            // on that row offer cancel or reselect.
            textViewRetouchTaskDate.setBackgroundResource(R.color.white);
            textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(customer.getScheduleDate()));
        }

    }

    /**
     * 成交客户或非本人名下客户时，置灰意向等级与战败选项
     */
    private void setOption() {
        // A deal customer has both the level badge and the lose-reason label grayed, while the
        // level text is still shown.
        if ("成交客户".equals(history.getCustomer().getStatus())) {
            ImageUtil.gray(textViewWillingLevel.getBackground());
            ImageUtil.gray(textViewLoseReasonBg.getBackground());

            if (history.getCustomer().getWillingLevel() != null
                    && !"".equals(history.getCustomer().getWillingLevel())) {
                // 有意向度的话，显示对应的意向等级
                textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
                if (customer.getWillingLevel().contains("F")) {
                    textViewWillingLevel.setText("战败");
                } else {
                    textViewWillingLevel.setText(history.getCustomer().getWillingLevel());
                }
            } else {// 无意向等级的情况下，显示一个默认圆圈
                textViewWillingLevel.setBackgroundResource(R.drawable.contact_willing_level_big);
                ImageUtil.gray(textViewWillingLevel.getBackground());

            }
        }

        // For a customer owned by another consultant, the level badge is cleared and grayed. The
        // click handlers ignore taps on these rows for such customers.
        if (customer.getConsultantId() != null
                && !customer.getConsultantId().equals(App.getLoginUser().getId())) {

            // 不是当前销售顾问的情况下，意向等级与战败选项变灰
            textViewWillingLevel.setBackgroundResource(R.drawable.contact_willing_level_big);
            textViewWillingLevel.setText("");
            ImageUtil.gray(textViewWillingLevel.getBackground());
            ImageUtil.gray(textViewLoseReasonBg.getBackground());
        }

    }

    public void onClick(View view) {
        // Every early return below calls onClickEventExit first, so each enter stays paired with
        // one exit.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        Intent intent = null;

        switch (view.getId()) {
            case R.id.image_button_history_form_screen_back:// 返回
                // Hides the keyboard before leaving so it does not stay on the previous screen.
                HideSoftInputUtil.toggleInput(this);
                onBackPressed();
                break;

            case R.id.imgview_label1:
                // Each chip's delete icon removes the label named by the chip's text and rebuilds
                // the chips.
                if (textview_label1.getText() != null && textview_label1.getText().toString() != null) {
                    resetChoosedItemdLabel(textview_label1.getText().toString(), "del");
                }
                break;
            case R.id.imgview_label2:
                if (textview_label2.getText() != null && textview_label2.getText().toString() != null) {
                    resetChoosedItemdLabel(textview_label2.getText().toString(), "del");
                }
                break;
            case R.id.imgview_label3:
                if (textview_label3.getText() != null && textview_label3.getText().toString() != null) {
                    resetChoosedItemdLabel(textview_label3.getText().toString(), "del");
                }
                break;
            case R.id.imgview_label4:
                if (textview_label4.getText() != null && textview_label4.getText().toString() != null) {
                    resetChoosedItemdLabel(textview_label4.getText().toString(), "del");
                }
                break;
            case R.id.imgview_label5:
                if (textview_label5.getText() != null && textview_label5.getText().toString() != null) {
                    resetChoosedItemdLabel(textview_label5.getText().toString(), "del");
                }
                break;

            case R.id.text_view_me_history_form_screen_imgload:// 添加图片

                // At five or more images the add button is grayed and no picker opens.
                if (imgUrls != null && imgUrls.length >= IMAGE_NUM) {
                    UIUtil.toastLong("一个商谈记录最多添加" + IMAGE_NUM + "张图片");
                    initHistoryImgManualGray(true);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                } else {
                    initHistoryImgManualGray(false);
                    // The current count is passed as a string so the picker knows how many images
                    // already exist.
                    intent = new Intent(this, HistoryFormImgLoadScreen.class);
                    if (imgUrls != null) {
                        intent.putExtra("key_album_size", String.valueOf(imgUrls.length));
                    }
                    startActivityForResult(intent, RESULT_CODE_HISTORY_UPLOAD_IMG);
                }

                break;

            case R.id.relative_layout_history_form_screen_retouch_task:// 选择回访日期

                // 备注类型下不能修改下次致电时间
                if (isNote) {
                    UIUtil.toastCenter("当前类型为备注，不能修改下次致电信息");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                // Only the consultant who owns the customer can set the date; other users' taps
                // are ignored without a message.
                if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                // Empty text means no date yet, so the picker opens; otherwise a dialog offers to
                // clear the date or pick again.
                if (textViewRetouchTaskDate.getText().toString().equals("")) {
                    showRetouchTaskDate();
                } else {
                    UIUtil.confirm(
                            HistoryFormScreen.this,
                            "提示",
                            null,
                            "取消选择",
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Clearing sets retouchOn to null and empties the text, so the
                                    // next tap opens the picker directly.
                                    history.setRetouchOn(null);
                                    textViewRetouchTaskDate.setText("");
                                    textViewRetouchTaskDate
                                            .setBackgroundResource(R.drawable.contact_out_big);
                                }
                            }, "重新选择", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    showRetouchTaskDate();
                                }
                            });
                }

                break;
            case R.id.relative_layout_history_form_screen_arrive_task:// 选择到店时间

                // Here ownership is checked before the note flag, the reverse of the call-back
                // row.
                if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                // 备注类型下不能修改下次到店时间
                if (isNote) {
                    UIUtil.toastCenter("当前类型为备注，不能修改下次到店电信息");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                } else {
                    // Same pattern as the call-back row: empty text opens the picker, otherwise
                    // clear or reselect.
                    if (textViewArriveTaskDate.getText().toString().equals("")) {
                        showArriveTaskDate();
                    } else {
                        UIUtil.confirm(this, "提示", null, "取消选择",
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        textViewArriveTaskDate.setText("");
                                        textViewArriveTaskDate
                                                .setBackgroundResource(R.drawable.contact_arrive_big);
                                        history.setShopVisitOn(null);
                                    }
                                }, "重新选择", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showArriveTaskDate();
                                    }
                                });
                    }
                    // The break sits inside the else branch; the note branch returns, so control
                    // never falls into the lose-reason case.
                    break;

                }

            case R.id.relative_layout_history_form_screen_lose_reason:// 选择战败原因
                // Lose reasons need the owning consultant and a customer already marked synced.
                if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                if (history.getCustomer().getIsSync() != null && history.getCustomer().getIsSync()) {

                    // The checks run in order: deal, defeated, lose applied, then the record's
                    // order flag, then its deal flag. The first match shows a toast and stops the
                    // tap.
                    if ("成交客户".equals(history.getCustomer().getStatus())) {
                        UIUtil.toastLong("已成交，不可选择申请战败");
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    } else if ("战败客户".equals(history.getCustomer().getStatus())) {
                        UIUtil.toastLong("该客户已是战败客户，不用再申请战败了哦~");
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    } else if ("申请战败".equals(history.getCustomer().getStatus())) {
                        UIUtil.toastLong("战败审批中，无需重复申请");
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    } else if ("成交客户".equals(history.getCustomer().getStatus())) {
                        UIUtil.toastLong("已成交，不能选择申请战败");
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    // 订车与战败不可同时选择
                    else if (history.getIsOrder() != null && history.getIsOrder()) {
                        UIUtil.toastLong("订车和战败不可以同时选择");
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }
                    // 成交与战败不可同时选择
                    else if (history.getIsDeal() != null && history.getIsDeal()) {
                        UIUtil.toastLong("成交和战败不可以同时选择");
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }

                    // Empty label text opens the label dialog; 已选择 or 已申请 leads to the
                    // clear-or-reselect choice.
                    if (textViewLoseReasonBg.getText().toString().equals("")) {
                        showLoseReasonLabelDialog();
                    } else {
                        UIUtil.confirm(this, "提示", null, "取消选择",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Clearing resets all three lose fields and sets isLost to
                                        // null, so the record no longer counts as lost, and it
                                        // restores the level badge's normal colour.
                                        textViewLoseReason.setText("");
                                        history.setLoseReason(null);
                                        history.setLoseReasonArr(null);
                                        history.setLoseReasonRemark(null);
                                        history.setIsLost(null);

                                        textViewLoseReasonBg.setText("");
                                        textViewLoseReasonBg.setVisibility(View.VISIBLE);
                                        textViewLoseReasonBg
                                                .setBackgroundResource(R.drawable.contact_lose_big);
                                        // 意向等级文字背景恢复为正常颜色
                                        textViewWillingLevel.getBackground().setColorFilter(null);
                                        textViewWillingLevel
                                                .setTextColor(getResources().getColor(R.color.main));
                                    }
                                }, "重新选择", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        showLoseReasonLabelDialog();
                                    }
                                });
                    }
                    // The break is inside the synced branch; the other branch returns, so there is
                    // no fall-through into the save case.
                    break;
                } else {
                    UIUtil.toastLong("该客户尚未上传至云端，不能填写战败商谈。请检查网络连接");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

            case R.id.button_history_form_screen_save:// 保存数据
                // Clicks within 5000 ms of the last accepted one are refused. For example, after
                // an accepted click at t=10000, a click at 14000 is refused and one at 15001 goes
                // through. lastClick is set before any check, so a rejected empty save also starts
                // the wait.
                if (System.currentTimeMillis() - lastClick <= 5000L) {
                    UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                } else {
                    lastClick = System.currentTimeMillis();

                    if (StringUtil.isNotEmpty(history.getLoseReasonArr())) {
                        XLog.d("HistoryFormScreen 商谈历史保存时的 战败标签是 =" + history.getLoseReasonArr());
                    }
                    // Labels are joined in pick order with a comma after each, so {a, b} gives
                    // a,b, and the last comma is trimmed below.
                    String selecttabs = null;
                    StringBuilder selecttabsSb = new StringBuilder("");
                    if (choosedItemSet == null || choosedItemSet.size() == 0) {
                        // 未选择子标签
                    } else {
                        for (String item : choosedItemSet) {
                            selecttabsSb.append(item + ",");
                        }
                        selecttabs = selecttabsSb.toString();
                    }

                    // Only paths that still exist on disk become HistoryImage rows. Each row is
                    // named <userId>_<millis + index>, and history.images stores those names
                    // comma-joined without the final comma, for example "7_1001,7_1002".
                    if (imgUrls != null && imgUrls.length > 0) {
                        StringBuffer sb = new StringBuffer();

                        for (int i = 0; i < imgUrls.length; i++) {
                            File file = new File(imgUrls[i]);
                            if (file.exists()) {
                                HistoryImage historyImage = new HistoryImage();
                                historyImage.setIsUploaded(false);
                                historyImage.setName(App.getLoginUser().getId() + "_"
                                        + (System.currentTimeMillis() + i));
                                historyImage.setUri(imgUrls[i]);
                                historyImage.setIsSync(false);

                                HistoryImageService.getInstance().save(historyImage);
                                sb.append(historyImage.getName() + ",");
                            }
                        }
                        if (sb.length() > 0) {
                            history.setImages(sb.toString().substring(0, sb.length() - 1));
                        }
                    }

                    // 阶段与子标签
                    try {
                        if (("").equals(selecttabs) || selecttabs == null
                                || selecttabs.length() == 0) {

                        } else {
                            // The trailing comma is trimmed: a,b, becomes a,b. With nothing
                            // chosen, historyStageLabelsSel keeps its previous value (null at
                            // first), so the record's labels stay as they were.
                            historyStageLabelsSel = selecttabs.substring(0, selecttabs.length() - 1);
                        }

                        // The stage is copied only when set; setDefaultStages sets it to null for
                        // an unknown phase.
                        if (historyStagesSel != null) {
                            history.setStages(historyStagesSel);
                        }
                        if (historyStageLabelsSel != null) {
                            history.setStageLabels(historyStageLabelsSel);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The button stays disabled until the chain re-enables it through
                    // routeHistoryAction or one of the branches that closes or stops the save.
                    buttonSave.setEnabled(false);
                    history.setDescription(editTextContent.getText().toString());
                    // Marked unsynced until an upload confirms it.
                    history.setIsSync(false);

                    // If the service returns a local record that matches this one, that record's
                    // id is copied here so the save below updates it instead of adding a second
                    // row.
                    History historyLocal = HistoryService.getInstance().getBySave(history);
                    if (historyLocal != null) {
                        history.setId(historyLocal.getId());
                    }

                    // 没有填写任何内容时，不允许保存
                    if ((history.getId() == null || history.getId() == 0L)
                            && StringUtil.isEmpty(history.getStageLabels())
                            && StringUtil.isEmpty(history.getImages())
                            && StringUtil.isEmpty(history.getDescription())
                            && StringUtil.isEmpty(history.getWillingLevel())
                            && customer != null && customer.getWillingLevel() != null
                            && !customer.getWillingLevel().contains("F")
                            && StringUtil.isEmpty(textViewLoseReasonBg.getText().toString())) {
                        // Reached for a new record with no labels, images, description or chosen
                        // level, whose customer has a level without F and no lose-reason text. A
                        // new, empty record is allowed when the customer has no level or when a
                        // lose reason is set.
                        UIUtil.toastCenter("不可以添加空的备注商谈");
                        buttonSave.setEnabled(true);

                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    } else if ((history.getId() != null && history.getId() != 0L)
                            || !StringUtil.isEmpty(history.getStageLabels())
                            || !StringUtil.isEmpty(history.getImages())
                            || !StringUtil.isEmpty(history.getDescription())
                            || !StringUtil.isEmpty(history.getWillingLevel())
                            || customer == null || customer.getWillingLevel() == null
                            || !customer.getWillingLevel().contains("F")) {
                        XLog.d("HistoryFormScreen history.id=" + history.getId() + ",StageLabels="
                                + history.getStageLabels() + ",stages=" + history.getStages()
                                + ",description=" + history.getDescription() + ",willingLevel="
                                + history.getWillingLevel() + ",textViewLoseReasonBg.text="
                                + textViewLoseReasonBg.getText().toString());

                        // Saved locally before any network call, so the record survives a failed
                        // upload.
                        HistoryService.getInstance().save(history);// 保存商谈到数据库

                        // The loading dialog is dismissed by routeHistoryAction or by the branches
                        // that end the chain early.
                        UIUtil.showLoadingDialog(this);

                        if (null != vehicleCustomer) {
                            history.setColor(vehicleCustomer.getColor());
                            history.setDeposit(vehicleCustomer.getDeposit());
                            history.setPayMode(vehicleCustomer.getPayMode());
                            history.setScheduleDeliveryOn(vehicleCustomer.getScheduleDeliveryOn());
                            history.setBuyPriceD(vehicleCustomer.getBuyPriceD());
                            history.setPriceDiscountD(vehicleCustomer.getPriceDiscountD());

                            history.setCarNo(vehicleCustomer.getCarNo());
                            history.setVinNumber(vehicleCustomer.getVinNumber());
                            history.setEngineNo(vehicleCustomer.getEngineNo());

                            history.setIsInsureIn(vehicleCustomer.getIsInsureIn());
                            history.setIsDecorate(vehicleCustomer.getIsDecorate());
                            history.setGift(vehicleCustomer.getGift());
                            history.setDecoration(vehicleCustomer.getDecoration());
                            if (vehicleCustomer.getLoadPeriod() != null) {
                                history.setLoadPeriod(vehicleCustomer.getLoadPeriod());
                            }
                            if (vehicleCustomer.getExpireOn() != null) {
                                history.setExpireOn(vehicleCustomer.getExpireOn());
                            }

                            history.getCustomer().setName(vehicleCustomer.getName());
                            history.getCustomer().setSex(vehicleCustomer.getSex());
                            history.getCustomer().setAge(vehicleCustomer.getAge());
                            history.getCustomer().setBirthday(vehicleCustomer.getBirthday());
                            history.getCustomer().setOwnerName(vehicleCustomer.getOwnerName());
                            history.getCustomer().setOwnerType(vehicleCustomer.getOwnerType());
                            history.getCustomer().setOwnerPhone(vehicleCustomer.getOwnerPhone());
                            history.getCustomer()
                                    .setCreateReason(vehicleCustomer.getCreateReason());
                            history.getCustomer().setCampaignId(vehicleCustomer.getCampaignId());
                            history.getCustomer().setJob(vehicleCustomer.getJob());

                            history.getCustomer().setReplace(vehicleCustomer.getReplace());
                            if (vehicleCustomer.getReplace().equals("置换")) {
                                history.getCustomer().setReplaceCarType(
                                        vehicleCustomer.getReplaceCarType());
                                history.getCustomer().setReplaceBuyOn(
                                        vehicleCustomer.getReplaceBuyOn());
                                history.getCustomer().setReplaceMileage(
                                        vehicleCustomer.getReplaceMileage());
                            }

                            history.getCustomer().setCompareCar(vehicleCustomer.getCompareCar());

                            history.getCustomer().setRemarkB(vehicleCustomer.getRemarkB());
                            // 地址
                            history.getCustomer().setProvince(vehicleCustomer.getProvince());
                            history.getCustomer().setCity(vehicleCustomer.getCity());
                            history.getCustomer().setDistrict(vehicleCustomer.getDistrict());
                            history.getCustomer().setAddress(vehicleCustomer.getAddress());

                            history.getCustomer()
                                    .setBackupPhone(vehicleCustomer.getBackupPhone());
                            history.getCustomer().setWeixin(vehicleCustomer.getWeixin());
                        }

                        // An unsynced customer, or one without a remote id, is synced first with
                        // BEFORE, so the record upload has a remote customer to point to.
                        // Otherwise the record is uploaded directly.
                        if (!Boolean.TRUE.equals(history.getCustomer().getIsSync())
                                || (history.getCustomer().getRemoteId() == null)) {
                            XLog.d("OOOOOOOO HistoryFormScreen history.getCustomer().getIsSync()="
                                    + history.getCustomer().getIsSync()
                                    + ",history.getCustomer().getRemoteId() == null:"
                                    + (history.getCustomer().getRemoteId() == null));
                            // Lets the first successful upload on Wi-Fi start the image upload
                            // service.
                            fromSave = true;
                            syncCustomer(CUSTOMER_SYNC_BEFORE);

                        } else if (null != vehicleCustomer) {
                            XLog.d("oooooooo vehicleCustomer != null");
                            updateCustomer(CUSTOMER_SYNC_BEFORE);
                        } else {
                            XLog.d("HistoryFormScreen oooooooo 88");
                            // syncHistory(true) sets fromSave and uploads the record.
                            syncHistory(true);
                        }

                    } else {
                        UIUtil.toastCenter("不可以添加空的备注商谈");
                        buttonSave.setEnabled(true);
                        NBSEventTraceEngine.onClickEventExit();
                        return;
                    }

                    break;
                }

            case R.id.text_view_history_form_screen_radio_one:
                // The text labels beside the radio buttons forward taps by checking the matching
                // button, which runs onCheckedChanged.
                radioGroupPhase.check(radioButtonOne.getId());
                break;
            case R.id.text_view_history_form_screen_radio_two:
                radioGroupPhase.check(radioButtonTwo.getId());
                break;
            case R.id.text_view_history_form_screen_radio_three:
                radioGroupPhase.check(radioButtonThree.getId());
                break;
            case R.id.text_view_history_form_screen_radio_four:
                radioGroupPhase.check(radioButtonFour.getId());
                break;
            case R.id.text_view_history_form_screen_radio_five:
                radioGroupPhase.check(radioButtonFive.getId());
                break;
            case R.id.text_view_history_form_screen_radio_six:
                radioGroupPhase.check(radioButtonSix.getId());
                break;
            case R.id.image_view_history_form_screen_out:// 去电
                // Tapping the current reason does nothing. Out and in only change the stored word,
                // while remark and arrive also restyle the form.
                if (history.getReason().equals("去电")) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                history.setReason("去电");

                break;

            case R.id.image_view_history_form_screen_in:// 来电
                if (history.getReason().equals("来电")) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                history.setReason("来电");

                break;
            case R.id.image_view_history_form_screen_remark:// 备注
                if (history.getReason().equals("备注")) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                history.setReason("备注");
                initReasonManualRemark();

                break;
            case R.id.image_view_history_form_screen_arrive:// 到店

                if (history.getReason().equals("到店")) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                history.setReason("到店");
                initReasonManualArrive();

                break;

            case R.id.relative_layout_history_form_screen_willing_level:// 意向等级
                // The level dialog needs the owning consultant, a status other than lose applied
                // or deal, and neither a deal nor a lost flag on the record.
                if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                // 申请战败状态下不能操作
                if ("申请战败".equals(history.getCustomer().getStatus())) {
                    UIUtil.toastLong("当前状态是申请战败，您不能进行此操作");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                if ("成交客户".equals(history.getCustomer().getStatus())) {
                    UIUtil.toastLong("已成交，不可选择意向等级");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                // A deal or a lose reason on this record excludes choosing a new level.
                if ((history.getIsDeal() != null && history.getIsDeal())
                        || (history.getIsLost() != null && history.getIsLost())) {
                    UIUtil.toastLong("意向等级，成交和申请战败不可以同时选择");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                showWillingLevelDialog();
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Adds or removes one label in choosedItemSet, then rebuilds the checked state of the grid and
     * the five chip slots from that set.
     */
    public void resetChoosedItemdLabel(String labelName, String opt) {

        // del removes the label; any other opt adds it, which does nothing when the click handler
        // has already added it, since the set ignores duplicates.
        if (opt.equals("del")) {
            if (StringUtil.isNotEmpty(labelName) && choosedItemSet != null) {
                choosedItemSet.remove(labelName);
            }
        } else {
            if (choosedItemSet == null) {
                choosedItemSet.add(labelName);
            }
            choosedItemSet.add(labelName);
        }
        // Refreshing with the set re-checks only those labels of the current stage that are in the
        // set.
        gridAdapter.refresh(historyStageLabels, choosedItemSet);
        if (choosedItemSet != null) {

            String[] choosedItemArry = new String[choosedItemSet.size()];
            choosedItemSet.toArray(choosedItemArry);
            // Chips 1 to 3 go in the first row and 4 to 5 in the second. For example, four labels
            // show both rows with frames 1 to 4 and hide frame 5. More than five would leave the
            // chips unchanged, but the grid handler caps the set at five.
            switch (choosedItemSet.size()) {
                case 0:
                    ll_label1.setVisibility(View.GONE);
                    ll_label2.setVisibility(View.GONE);
                    break;

                case 1:
                    ll_label1.setVisibility(View.VISIBLE);
                    ll_label2.setVisibility(View.GONE);
                    framlayout_1.setVisibility(View.VISIBLE);
                    framlayout_2.setVisibility(View.GONE);
                    framlayout_3.setVisibility(View.GONE);
                    framlayout_4.setVisibility(View.GONE);
                    framlayout_5.setVisibility(View.GONE);
                    textview_label1.setText(choosedItemArry[0]);
                    break;
                case 2:
                    ll_label1.setVisibility(View.VISIBLE);
                    ll_label2.setVisibility(View.GONE);
                    framlayout_1.setVisibility(View.VISIBLE);
                    framlayout_2.setVisibility(View.VISIBLE);
                    framlayout_3.setVisibility(View.GONE);
                    framlayout_4.setVisibility(View.GONE);
                    framlayout_5.setVisibility(View.GONE);
                    textview_label1.setText(choosedItemArry[0]);
                    textview_label2.setText(choosedItemArry[1]);
                    break;
                case 3:
                    ll_label1.setVisibility(View.VISIBLE);
                    ll_label2.setVisibility(View.GONE);
                    framlayout_1.setVisibility(View.VISIBLE);
                    framlayout_2.setVisibility(View.VISIBLE);
                    framlayout_3.setVisibility(View.VISIBLE);
                    framlayout_4.setVisibility(View.GONE);
                    framlayout_5.setVisibility(View.GONE);
                    textview_label1.setText(choosedItemArry[0]);
                    textview_label2.setText(choosedItemArry[1]);
                    textview_label3.setText(choosedItemArry[2]);
                    break;
                case 4:
                    ll_label1.setVisibility(View.VISIBLE);
                    ll_label2.setVisibility(View.VISIBLE);
                    framlayout_1.setVisibility(View.VISIBLE);
                    framlayout_2.setVisibility(View.VISIBLE);
                    framlayout_3.setVisibility(View.VISIBLE);
                    framlayout_4.setVisibility(View.VISIBLE);
                    framlayout_5.setVisibility(View.GONE);
                    textview_label1.setText(choosedItemArry[0]);
                    textview_label2.setText(choosedItemArry[1]);
                    textview_label3.setText(choosedItemArry[2]);
                    textview_label4.setText(choosedItemArry[3]);
                    break;

                case 5:
                    ll_label1.setVisibility(View.VISIBLE);
                    ll_label2.setVisibility(View.VISIBLE);
                    framlayout_1.setVisibility(View.VISIBLE);
                    framlayout_2.setVisibility(View.VISIBLE);
                    framlayout_3.setVisibility(View.VISIBLE);
                    framlayout_4.setVisibility(View.VISIBLE);
                    framlayout_5.setVisibility(View.VISIBLE);
                    textview_label1.setText(choosedItemArry[0]);
                    textview_label2.setText(choosedItemArry[1]);
                    textview_label3.setText(choosedItemArry[2]);
                    textview_label4.setText(choosedItemArry[3]);
                    textview_label5.setText(choosedItemArry[4]);
                    break;
                default:
                    break;
            }

        } else {
            XLog.d("******************7777777**************");
            ll_label1.setVisibility(View.GONE);
            ll_label2.setVisibility(View.GONE);

        }

    }

    /**
     * <p>
     * Description: 仅在Wifi环境下将录音上传至服务器
     * </p>
     */
    private void uploadVoiceRecord() {
        // Voice files are uploaded only on Wi-Fi; on other networks the record is left for a later
        // attempt.
        if (!NetUtil.isWifi()) {
            return;
        }
        if (history.getVoiceRecord() == null
                || history.getVoiceRecord().getName() == null) {
            return;
        }
        // The file path is the base folder plus the stored voice file name.
        String voicePath = Constants.BASE_PATH + history.getVoiceRecord().getName();
        File file = new File(voicePath);
        if (file.exists()) {

            QiniuRemoteService.getInstance().uploadVoice(
                    history.getVoiceRecord(), new AsyncCallBack<Response<String>>() {

                        @Override
                        public void onSuccess(Response<String> response) {

                            super.onSuccess(response);
                            VoiceRecord voiceRecord = history.getVoiceRecord();
                            // After a successful upload the voice record is marked synced so it is
                            // not sent again.
                            voiceRecord.setIsSync(true);
                            VoiceRecordService.getInstance().save(voiceRecord);

                        }

                        // On failure the voice record stays unsynced.
                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                        }

                    });
        }
    }

    /**
     * For an incoming call, the visit and outgoing icons are grayed and disabled and the remark
     * icon is hidden, so the contact type cannot be changed.
     */
    private void initReasonIn() {
        ImageUtil.gray(imageViewArrive.getDrawable());
        ImageUtil.gray(imageViewOut.getDrawable());
        imageViewArrive.setEnabled(false);
        imageViewOut.setEnabled(false);
        imageViewRemark.setVisibility(View.GONE);

        // Other consultants' customers hide the contact row and the level and lose-reason row.
        if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
            mContact.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.GONE);

        } else {
            mContact.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.VISIBLE);
        }
        editTextContent.setHint("请输入商谈内容");// 商谈内容
    }

    /**
     * Outgoing-call version of initReasonIn: the incoming and visit icons are grayed and disabled.
     */
    private void initReasonOut() {
        ImageUtil.gray(imageViewIn.getDrawable());
        ImageUtil.gray(imageViewArrive.getDrawable());
        imageViewIn.setEnabled(false);
        imageViewArrive.setEnabled(false);
        imageViewRemark.setVisibility(View.GONE);

        if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
            mContact.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.GONE);

        } else {
            mContact.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.VISIBLE);
        }

        editTextContent.setHint("请输入商谈内容");// 商谈内容
    }

    /**
     * For a visit, the contact row stays hidden even for the owner. Active customers show both the
     * level and lose-reason rows, and defeated customers only the level row.
     */
    private void initReasonArrive() {
        ImageUtil.gray(imageViewIn.getDrawable());
        ImageUtil.gray(imageViewOut.getDrawable());
        imageViewIn.setEnabled(false);
        imageViewOut.setEnabled(false);
        imageViewRemark.setVisibility(View.GONE);

        if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
            mContact.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.GONE);
        } else {
            XLog.e("123123123123123132123123");
            mContact.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
            if (history.getCustomer().getStatus().equals("有效客户")) {
                mWillingLevel.setVisibility(View.VISIBLE);
                mLoseReason.setVisibility(View.VISIBLE);
            } else if (history.getCustomer().getStatus().equals("战败客户")) {
                mWillingLevel.setVisibility(View.VISIBLE);
                mLoseReason.setVisibility(View.GONE);
            }
        }
        editTextContent.setHint("请输入商谈内容");// 商谈内容
    }

    /** 手动录入---到店 */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initReasonManualArrive() {

        // View.setAlpha(float) exists from API 11. Older versions use ImageView.setAlpha(int) on a
        // 0 to 255 scale, where 80 is about 0.31, matching the 0.3f used above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            imageViewRemark.setAlpha(0.3f);
            imageViewArrive.setAlpha(1f);
        } else {
            imageViewRemark.setAlpha(80);
            imageViewArrive.setAlpha(255);
        }

        // Restores the level badge in the main colour, which undoes the gray that remark mode or a
        // lose reason may have set.
        if (history.getCustomer().getWillingLevel() != null
                && !"".equals(history.getCustomer().getWillingLevel())) {
            // 有意向度的话，显示对应的意向等级
            textViewWillingLevel.setTextColor(getResources().getColor(R.color.main));

            if (customer.getWillingLevel().contains("F")) {
                textViewWillingLevel.setText("战败");
            } else {
                textViewWillingLevel.setText(history.getCustomer().getWillingLevel());
            }

        } else {// 无意向等级的情况下，显示一个默认圆圈
            textViewWillingLevel.setBackgroundResource(R.drawable.contact_willing_level_big);
            textViewWillingLevel.getBackground().setColorFilter(null);

        }

        Customer customer = history.getCustomer();
        // Deal, lose-applied and defeated customers get an empty, grayed lose-reason label; others
        // have any gray filter removed.
        if ("成交客户".equals(customer.getStatus()) || "申请战败".equals(customer.getStatus())
                || "战败客户".equals(customer.getStatus())) {
            textViewLoseReason.setText("");
            textViewLoseReason.setVisibility(View.GONE);
            textViewLoseReasonBg.setVisibility(View.VISIBLE);
            textViewLoseReasonBg.setBackgroundResource(R.drawable.contact_lose_big);
            ImageUtil.gray(textViewLoseReasonBg.getBackground());
        } else {
            textViewLoseReasonBg.getBackground().setColorFilter(null);
        }

        // setOption runs after these resets, so the deal and non-owner graying still wins.
        setOption();

        // A lose-applied customer keeps the level badge gray even after the reset above.
        if ("申请战败".equals(history.getCustomer().getStatus())) {
            textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
            ImageUtil.gray(textViewWillingLevel.getBackground());
        }
        editTextContent.setHint("请输入商谈内容");// 商谈内容
    }

    /** 当图片张数满5后，添加图片置灰 */
    @SuppressLint("NewApi")
    private void initHistoryImgManualGray(boolean show) {

        // true grays the add-image button when five images are reached; false clears the filter.
        if (show) {
            ImageUtil.gray(textViewHistoryImgLoad.getBackground());
        } else {
            textViewHistoryImgLoad.getBackground().setColorFilter(null);
        }
    }

    /** 手动录入---备注 */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initReasonManualRemark() {

        // Remark mode hides the call icons and dims the visit icon, leaving only remark and visit
        // as choices.
        imageViewIn.setVisibility(View.GONE);
        imageViewOut.setVisibility(View.GONE);

        // Same API split as initReasonManualArrive, with the dimmed and full icons swapped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            imageViewArrive.setAlpha(0.3f);
            imageViewRemark.setAlpha(1f);
        } else {
            imageViewArrive.setAlpha(80);
            imageViewRemark.setAlpha(255);
        }

        if (history.getCustomer().getWillingLevel() != null
                && !"".equals(history.getCustomer().getWillingLevel())) {
            // 有意向度的话，显示对应的意向等级

            if (customer.getWillingLevel().contains("F")) {
                textViewWillingLevel.setText("战败");
            } else {
                textViewWillingLevel.setText(history.getCustomer().getWillingLevel());
            }

        } else {// 无意向等级的情况下，显示一个默认圆圈
            textViewWillingLevel.setBackgroundResource(R.drawable.contact_willing_level_big);
        }

        // Same ownership and status rules as initReasonArrive.
        if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
            mContact.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.GONE);
        } else {
            XLog.e("123123123123123132123123");
            mContact.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
            if (history.getCustomer().getStatus().equals("有效客户")) {
                mWillingLevel.setVisibility(View.VISIBLE);
                mLoseReason.setVisibility(View.VISIBLE);
            } else if (history.getCustomer().getStatus().equals("战败客户")) {
                mWillingLevel.setVisibility(View.VISIBLE);
                mLoseReason.setVisibility(View.GONE);
            }
        }

        if ("申请战败".equals(history.getCustomer().getStatus())) {
            textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
            ImageUtil.gray(textViewWillingLevel.getBackground());
        }

        // Applied last so deal and non-owner graying overrides the badge set above.
        setOption();

        // The hint explains that remarks also carry the next-call and next-visit dates.
        editTextContent.setHint("备注用于补充记录商谈内容、下次致电或下次到店时间");// 商谈内容
    }

    private void setAllGray() {
    }

    /**
     * 同步更新客户接口
     */
    private void updateCustomer(final int syncWhen) {

        final Customer customer = history.getCustomer();

        CustomerRemoteService.getInstance().update(history.getCustomer(), null,
                new AsyncCallBack<Response<String>>() {

                    @Override
                    public void onSuccess(Response<String> response) {

                        super.onSuccess(response);
                        if (syncWhen == CUSTOMER_SYNC_BEFORE) {
                            syncHistory();
                        } else {
                            routeHistoryAction();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {

                        super.onFailure(t, errorNo, strMsg);
                        if (errorNo == 103000) {
                            CustomerService.getInstance().deleteAllCustomerData(customer.getId());
                            UIUtil.toastLong("号码已存在");
                            finish();
                        } else {
                            syncHistory();
                        }
                    }
                });
    }

    /**
     * 同步客户
     * 
     * @param syncWhen 同步客户的时机，1表示先同步客户，2表示后同步客户
     */
    private void syncCustomer(final int syncWhen) {

        // Without a remote customer id, the customer is created on the server first. With one, the
        // server copy is fetched and merged into the local database.
        if (history.getRemoteCustomerId() == null) {

            final Customer customer = history.getCustomer();
            CustomerRemoteService.getInstance().add(history.getCustomer(),
                    new AsyncCallBack<Response<JsonObject>>() {

                        @Override
                        public void onSuccess(Response<JsonObject> response) {

                            super.onSuccess(response);

                            String customerId = null;
                            String eventId = null;
                            try {
                                // The reply data must hold _id and eventId. If either is missing,
                                // a toast is shown but the flow goes on, and null ids are saved.
                                customerId = response.getData().get("_id").getAsString();
                                eventId = response.getData().get("eventId").getAsString();
                            } catch (Exception e) {
                                UIUtil.toastCenter("服务器返回错误，创建不成功");
                            }

                            // The new ids are saved on both the customer and the record, so the
                            // record upload can reference the remote customer.
                            customer.setRemoteId(customerId);
                            customer.setSaleEventId(eventId);
                            CustomerService.getInstance().save(customer);

                            history.setRemoteCustomerId(customerId);
                            HistoryService.getInstance().save(history);

                            // BEFORE continues with the record upload; AFTER routes and closes.
                            if (syncWhen == CUSTOMER_SYNC_BEFORE) {
                                syncHistory();
                            } else {
                                routeHistoryAction();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {

                            super.onFailure(t, errorNo, strMsg);
                            // Error 103000 means the phone number already exists: the local
                            // customer data is deleted and the screen closes. Other failures still
                            // try the record upload, which keeps it locally because the customer
                            // has no remote id.
                            if (errorNo == 103000) {
                                CustomerService.getInstance().deleteAllCustomerData(customer.getId());
                                UIUtil.toastLong("号码已存在");
                                finish();
                            } else {
                                syncHistory();
                            }
                        }
                    });
        } else {

            CustomerRemoteService.getInstance().queryById(history.getRemoteCustomerId(),
                    new AsyncCallBack<Response<CustomerDTO>>() {

                        @Override
                        public void onSuccess(Response<CustomerDTO> response) {

                            super.onSuccess(response);

                            // The server copy is mapped to a local Customer and matched to a local
                            // row by remote id and sale event id.
                            Customer customer = response.getData().toCustomer();
                            Customer localCustomer = CustomerService.getInstance()
                                    .getByRemoteIdOwn(customer.getRemoteId(),
                                            customer.getSaleEventId());
                            if (localCustomer != null) {
                                customer.setId(localCustomer.getId());
                                // A local copy with changes not yet uploaded is kept; a synced one takes the server copy.
                                CustomerService.getInstance().save(Boolean.TRUE.equals(localCustomer.getIsSync()) ? customer : localCustomer);
                            } else {
                                CustomerService.getInstance().save(customer);
                            }

                            // BEFORE continues with the record upload. AFTER does the same routing
                            // as routeHistoryAction and closes the screen.
                            if (syncWhen == CUSTOMER_SYNC_BEFORE) {
                                syncHistory();
                            } else {
                                buttonSave.setEnabled(true);
                                UIUtil.dismissLoadingDialog();
                                if ("value_reason_manual_remark".equals(reason)) {
                                    setResult(RESULT_OK);
                                } else if ("value_reason_manual_arrive".equals(reason)) {
                                    setResult(RESULT_OK);
                                } else if ("到店".equals(history.getReason())) {
                                    startCustomerInfoScreenFromCall();
                                } else if ("来电".equals(history.getReason())) {
                                    startCustomerInfoScreenFromCall();
                                } else if ("去电".equals(history.getReason())) {
                                    startCustomerInfoScreenFromCall();
                                } else {
                                    setResult(RESULT_OK);
                                }
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {

                            super.onFailure(t, errorNo, strMsg);
                            // On failure, BEFORE still uploads the record. AFTER marks the
                            // customer unsynced for a later retry and routes.
                            if (syncWhen == CUSTOMER_SYNC_BEFORE) {
                                syncHistory();
                            } else {
                                history.getCustomer().setIsSync(false);
                                CustomerService.getInstance().save(history.getCustomer());
                                routeHistoryAction();
                            }
                        }
                    });
        }
    }

    /**
     * Public entry that starts an upload only when called with true, setting fromSave on the way;
     * false does nothing.
     */
    public void syncHistory(boolean fromSave) {
        if (fromSave) {
            this.fromSave = fromSave;
            syncHistory();
        }
    }

    /**
     * 同步商谈
     */
    private void syncHistory() {

        // Three cases: no remote record id and no remote customer keeps the record local, no
        // remote record id uploads it as new, and an existing remote id sends it as an edit.
        if (history.getRemoteId() == null) {
            if (history.getCustomer().getRemoteId() == null) {
                UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传A");
                history.setIsSync(false);
                HistoryService.getInstance().save(history);
                // While the upload is skipped, the chosen level and the order or deal status are
                // written onto the local customer, so lists show them offline. Deal is set last,
                // so it wins when both flags are set.
                if (StringUtil.isNotEmpty(willingLevelNameChoose)) {
                    history.getCustomer().setWillingLevel(willingLevelNameChoose);
                }
                history.getCustomer().setIsSync(false);
                if (history.getIsOrder() != null && history.getIsOrder()) {
                    history.getCustomer().setStatus("订车客户");
                }

                if (history.getIsDeal() != null && history.getIsDeal()) {
                    history.getCustomer().setStatus("成交客户");
                }

                CustomerService.getInstance().save(history.getCustomer());
                // Clears the stored call-back and visit task ids, which this record now carries.
                PreferencesUtil.removeString("sp_retouch_task_id");
                PreferencesUtil.removeString("sp_arrive_task_id");
                routeHistoryAction();
            } else {

                HistoryRemoteService.getInstance().add(history,
                        new AsyncCallBack<Response<String>>() {

                            @Override
                            public void onSuccess(Response<String> response) {

                                super.onSuccess(response);
                                // Uploaded off Wi-Fi with a voice file, the user is told the
                                // recording will follow on Wi-Fi.
                                if (!NetUtil.isWifi() && null != history.getVoiceRecord()
                                        && StringUtil.isNotEmpty(history.getVoiceRecord()
                                                .getName())) {
                                    UIUtil.toastCenter("保存成功，录音将在WIFI网络环境下自动上传");
                                }
                                // The image upload service is started once per save, and only on
                                // Wi-Fi.
                                if (fromSave && NetUtil.isWifi()) {
                                    startService(new Intent(App.getApp(), HistoryImageAppService.class));
                                    fromSave = false;
                                }
                                history.setIsSync(true);
                                // The reply data is the new remote id. A message other than the
                                // fixed no-reward text is kept as the task message, and any
                                // message is shown.
                                history.setRemoteId(response.getData());
                                if (!"没有完成任务，木有辛苦钱儿".equals(response.getMessage())) {
                                    history.setTaskMessage(response.getMessage());
                                }
                                if (StringUtil.isNotEmpty(response.getMessage())) {
                                    UIUtil.toastLong(response.getMessage());
                                }
                                HistoryService.getInstance().save(history);

                                // Refreshes the customer from the server with AFTER, which also
                                // closes the screen.
                                syncCustomer(CUSTOMER_SYNC_AFTER);
                                PreferencesUtil.removeString("sp_retouch_task_id");
                                PreferencesUtil.removeString("sp_arrive_task_id");
                                showTaskMessage();
                            }

                            @Override
                            public void onFailure(Throwable t, int errorNo, String strMsg) {

                                super.onFailure(t, errorNo, strMsg);
                                UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传B");
                                XLog.e("HistoryFormScreen 上传商谈失败信息" + errorNo + ",strMsg="
                                        + (null == strMsg ? "null" : strMsg));
                                // On these two messages the record is not treated as a failed
                                // upload. A 商谈记录已存在 reply marks it synced; a 正在处理中 reply leaves it
                                // as it is. Both close the loading dialog and enable the save button.
                                if (StringUtil.isNotEmpty(strMsg)
                                        && (strMsg.contains("商谈记录已存在！") || strMsg.contains("正在处理中"))) {
                                    if (strMsg.contains("商谈记录已存在！")) {
                                        // 服务器已有该商谈，标记为已同步
                                        history.setIsSync(true);
                                        HistoryService.getInstance().save(history);
                                    }
                                    buttonSave.setEnabled(true);
                                    UIUtil.dismissLoadingDialog();

                                } else {
                                    // Any other failure takes the same local-only path as the
                                    // offline case above.
                                    history.setIsSync(false);
                                    HistoryService.getInstance().save(history);

                                    if (StringUtil.isNotEmpty(willingLevelNameChoose)) {
                                        history.getCustomer().setWillingLevel(
                                                willingLevelNameChoose);
                                    }
                                    history.getCustomer().setIsSync(false);
                                    if (history.getIsOrder() != null && history.getIsOrder()) {
                                        history.getCustomer().setStatus("订车客户");
                                    }

                                    if (history.getIsDeal() != null && history.getIsDeal()) {
                                        history.getCustomer().setStatus("成交客户");
                                    }

                                    CustomerService.getInstance().save(history.getCustomer());
                                    PreferencesUtil.removeString("sp_retouch_task_id");
                                    PreferencesUtil.removeString("sp_arrive_task_id");
                                    routeHistoryAction();

                                    showTaskMessage();
                                }
                            }
                        });

            }

        } else {

            // The record already has a remote id, so it is sent as an edit.
            HistoryRemoteService.getInstance().edit(history,
                    new AsyncCallBack<Response<String>>() {

                        @Override
                        public void onSuccess(Response<String> response) {

                            super.onSuccess(response);
                            if (!NetUtil.isWifi() && null != history.getVoiceRecord()
                                    && StringUtil.isNotEmpty(history.getVoiceRecord().getName())) {
                                UIUtil.toastCenter("保存成功，录音将在WIFI网络环境下自动上传");
                            }
                            if (fromSave && NetUtil.isWifi()) {
                                startService(new Intent(App.getApp(), HistoryImageAppService.class));
                                fromSave = false;
                            }
                            history.setIsSync(true);

                            HistoryService.getInstance().save(history);

                            syncCustomer(CUSTOMER_SYNC_AFTER);
                            showTaskMessage();
                            try {
                                // The reply message must be a JSON object with toastMsg. A
                                // non-JSON or missing value falls into the catch, which shows a
                                // fallback toast instead.
                                JsonObject jo = (JsonObject) new JsonParser()
                                        .parse(response.getMessage());
                                if (StringUtil.isNotEmpty(jo.get("toastMsg").getAsString())) {
                                    UIUtil.toastLong(jo.get("toastMsg").getAsString());
                                }
                            } catch (Exception e) {
                                UIUtil.toastLong("保存成功，%%%%%%%%%%%%%%"
                                        + "，稍后自动尝试再次上传" + "C");
                            }

                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {

                            super.onFailure(t, errorNo, strMsg);
                            // A failed edit keeps the record and customer unsynced, with order or
                            // deal status applied locally, then routes.
                            UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传" + "C");
                            history.setIsSync(false);

                            HistoryService.getInstance().save(history);

                            history.getCustomer().setIsSync(false);
                            if (history.getIsOrder() != null && history.getIsOrder()) {
                                history.getCustomer().setStatus("订车客户");
                            }

                            if (history.getIsDeal() != null && history.getIsDeal()) {
                                history.getCustomer().setStatus("成交客户");
                            }

                            CustomerService.getInstance().save(history.getCustomer());

                            routeHistoryAction();
                            showTaskMessage();
                        }
                    });
        }
    }

    /**
     * 下次致电时间选择
     */
    private void showRetouchTaskDate() {

        UIUtil.date(
                HistoryFormScreen.this,
                null,
                new UIUtil.DateDialogSaveListener() {

                    @Override
                    public boolean save(final Date date) {

                        boolean isChose = false; // 选择日期是否合法
                        // Both bounds are inclusive, since before and after are strict: today's
                        // midnight and the midnight 181 days ahead are both accepted. A date past
                        // that upper bound is rejected with a toast.
                        if (date.before(todayZero)) {
                            UIUtil.toastLong("不能选择今日之前的日期！");
                        }
                        // 判断选择的时间是否在半年后的当天零点之后，超过无效
                        else if (date.after(sixMonthLatterZero)) {
                            UIUtil.toastLong("下次致电的选择范围为半年内的日期");
                        } else {
                            isChose = true;
                            textViewRetouchTaskDate.setBackgroundResource(R.color.white);
                            // 下次致电
                            textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(date));
                            history.setRetouchOn(date);
                        }
                        // The return value tells the date dialog whether the pick was accepted.
                        return isChose;
                    }
                });
    }

    /**
     * 下次到店时间选择
     */
    private void showArriveTaskDate() {

        UIUtil.date(
                HistoryFormScreen.this,
                null,
                new UIUtil.DateDialogSaveListener() {

                    @Override
                    public boolean save(final Date date) {

                        boolean isChoose = false; // 选择日期是否合法
                        // The visit date has only the lower bound; any date from today on is
                        // accepted.
                        if (date.before(todayZero)) {
                            UIUtil.toastLong("不能选择今日之前的日期！");
                            isChoose = false;
                        } else {
                            textViewArriveTaskDate.setBackgroundResource(R.color.white);
                            textViewArriveTaskDate.setText(Constants.SDF_YMD.format(date));
                            history.setShopVisitOn(date);
                            isChoose = true;
                        }
                        return isChoose;
                    }
                });

    }

    /**
     * 战败原因选择 展示
     */
    private void showLoseReasonDialog() {

        new LoseReasonDialog(this, textViewLoseReason.getText().toString(),
                new LoseReasonDialog.SaveListener() {

                    @Override
                    public boolean save(EditText editText, String loseReason) {

                        if (loseReason == null || "".equals(loseReason)) {
                            // 判断必选选项
                            UIUtil.toastLong("请选战败原因");
                            return false;
                        }
                        history.setLoseReason(loseReason);
                        if (!"".equals((StringUtil.stringFilter(editText.getText().toString())))) {
                            history.setLoseReasonRemark(editText.getText().toString());
                            // 备注超过12个字时截取显示
                            if (editText.getText().toString().length() > 12) {
                                textViewLoseReason.setText(loseReason
                                        + "("
                                        + editText.getText().toString().substring(0, 11)
                                        + "...)");
                            } else {
                                textViewLoseReason.setText(loseReason + "("
                                        + editText.getText().toString() + ")");
                            }

                        } else {
                            textViewLoseReason.setText(loseReason);
                        }
                        history.setIsLost(true);
                        textViewLoseReasonBg.setVisibility(View.GONE);

                        textViewLoseReason.setVisibility(View.VISIBLE);
                        textViewLoseReason.setTextSize(14);
                        textViewLoseReason.setPadding(10, 0, 10, 0);

                        ImageUtil.gray(textViewWillingLevel.getBackground());

                        textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
                        return true;
                    }
                });

    }

    /**
     * 战败原因选择 展示，标签形式
     */
    private void showLoseReasonLabelDialog() {

        // The dialog opens with the current comma-joined lose labels preselected.
        new LoseReasonLabelDialog(
                this, history.getLoseReasonArr(), new LoseReasonLabelDialog.SaveLabelListener() {

                    @Override
                    public boolean save(EditText editText, String[] loseReasonArry) {

                        // At least one label is required.
                        if (loseReasonArry == null || loseReasonArry.length == 0) {
                            // 判断必选选项
                            UIUtil.toastLong("请选择战败原因");
                            return false;
                        }

                        StringBuilder sb = new StringBuilder("");
                        int len = loseReasonArry.length;
                        // Joins with commas and no trailing one: [价格, 车型] becomes 价格,车型.
                        for (int i = 0; i < loseReasonArry.length - 1; i++) {
                            sb.append(loseReasonArry[i]).append(",");
                        }
                        if (len >= 1) {
                            sb.append(loseReasonArry[len - 1]);
                        }

                        XLog.d("showLoseReasonLabelDialog 保存按钮 战败标签=" + sb.toString());

                        history.setLoseReasonArr(sb.toString());
                        // The remark is stored only when its filtered text is non-empty; otherwise
                        // any earlier remark is kept.
                        if (!"".equals((StringUtil.stringFilter(editText.getText().toString())))) {
                            history.setLoseReasonRemark(editText.getText().toString());
                        }

                        textViewLoseReason.setVisibility(View.VISIBLE);
                        textViewLoseReason.setText("");
                        history.setIsLost(true);
                        // 已选择 makes the label text non-empty, which the next tap uses to offer
                        // cancel or reselect.
                        textViewLoseReasonBg.setText("已选择");
                        textViewLoseReasonBg.setVisibility(View.VISIBLE);
                        textViewLoseReasonBg.setBackgroundResource(R.color.white);
                        textViewLoseReasonBg.setTextSize(14);

                        // Lost and level change exclude each other, so the level badge is grayed.
                        ImageUtil.gray(textViewWillingLevel.getBackground());
                        textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
                        return true;
                    }
                });

    }

    /**
     * 意向等级选择 展示
     */
    private void showWillingLevelDialog() {

        // The dialog preselects the record's chosen level, or the customer's level when none was
        // chosen.
        new WillingLevelDialog(this, history.getWillingLevel() == null ? customer
                .getWillingLevel() : history.getWillingLevel(), willingLevelNames,
                new WillingLevelDialog.WillingLevelSaveListener() {

                    @Override
                    public boolean save(String willingLevel) {

                        if (willingLevel == null || "".equals(willingLevel)) {
                            UIUtil.toastLong("请选择意向等级");
                            return false;
                        }
                        // Cuts the name at the four-space separator: A followed by four spaces and
                        // a description gives A.
                        willingLevelNameChoose = willingLevel.substring(0,
                                willingLevel.indexOf("    "));

                        // A level different from the customer's current one is stored on the
                        // record; picking the current one clears it to null, so the record carries
                        // only a change. With no customer level, the record's level is left as it
                        // was.
                        if (willingLevelNameChoose != null && !willingLevelNameChoose.equals("")
                                && history.getCustomer().getWillingLevel() != null
                                && !willingLevelNameChoose.equals(history.getCustomer()
                                        .getWillingLevel())) {
                            JsonArray array = new JsonArray();
                            JsonPrimitive element = new JsonPrimitive(history.getCustomer()
                                    .getWillingLevel());
                            array.add(element);

                            JsonPrimitive element1 = new JsonPrimitive(willingLevelNameChoose);
                            array.add(element1);

                            history.setWillingLevel(willingLevelNameChoose);
                        } else if (history.getCustomer().getWillingLevel() != null
                                && willingLevelNameChoose.equals(history.getCustomer()
                                        .getWillingLevel())) {
                            history.setWillingLevel(null);
                        }

                        // trim removes the padding in entries such as the fixed O option.
                        textViewWillingLevel.setText(willingLevelNameChoose.trim());

                        // 选择的意向等级与客户原意向等级不同时，重新计算下次致电时间
                        if ((TextUtils.isEmpty(reason) || !reason
                                .equals("value_reason_manual_remark"))
                                && customer != null
                                && !TextUtils.isEmpty(customer.getWillingLevel())
                                && !TextUtils.isEmpty(willingLevel)
                                && !customer.getWillingLevel().equals(
                                        willingLevel.substring(0, willingLevel.indexOf("    ")))) {
                            // A changed level asks the server for a new next-call date with reason
                            // 到店 and the new level; manual remarks skip this request.
                            caculateNextArriveTime(customer.getRemoteId(), "到店", willingLevel
                                    .substring(0, willingLevel.indexOf("    ")));
                        }
                        return true;
                    }
                });
    }

    private void startCustomerInfoScreenFromCall() {

        Intent intent;
        // Result 5 goes back to the caller before the info screen opens.
        setResult(RESULT_CODE_HISTORY_UPLOAD_IMG);
        // Active, lose-applied and defeated customers open the willing screen; ordered or
        // order-lose-applied ones open the booking screen; any other status opens the deal screen.
        if ("有效客户".equals(history.getCustomer().getStatus())
                || "申请战败".equals(history.getCustomer().getStatus())
                || "战败客户".equals(history.getCustomer().getStatus())) {
            intent = new Intent(HistoryFormScreen.this, CustomerInfoWillingScreen.class);
        } else if ("订车客户".equals(history.getCustomer().getStatus())
                || "订车申请战败".equals(history.getCustomer().getStatus())) {
            intent = new Intent(HistoryFormScreen.this, CustomerInfoBookingScreen.class);
        } else {
            intent = new Intent(HistoryFormScreen.this, CustomerInfoDealScreen.class);
        }
        // key_viewpager_id 1 is passed to the info screen as a string.
        intent.putExtra("key_customer_id", history.getCustomerId());
        intent.putExtra("key_viewpager_id", "1");
        startActivityForResult(intent, RESULT_CODE_TRY_CAR);

        // 通知主界面刷新
        Intent intentRefresh = new Intent();
        // A broadcast asks the main screen to refresh its lists.
        intentRefresh.setAction(MainScreen.MAIN_SCREEN_ACTION_UI_REFRESH);
        App.getApp().sendBroadcast(intentRefresh);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Every handled case reads extras, so a result without data is ignored.
        if (data == null) {
            return;
        }

        switch (requestCode) {
            case RESULT_CODE_TRY_CAR:
                // A trial result must name a serial that exists locally; otherwise a toast is
                // shown and nothing is set.
                String serialId = data.getStringExtra("key_serial_id");
                if (serialId == null) {
                    UIUtil.toastLong("车型选择失败");
                    break;
                }
                Serial serial = SerialService.getInstance().load(serialId);
                if (serial == null) {
                    UIUtil.toastLong("车型选择失败");
                    break;
                }

                history.setTrySerial(serial);
                break;

            case RESULT_CODE_DEAL:
                UIUtil.input(this, "请填写VIN 码,，不填写，点击“取消”按钮跳过", "确定", "取消",

                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    Field field = dialog.getClass().getSuperclass()
                                            .getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    String dealSerialId = data.getStringExtra("key_serial_id");
                                    if (dealSerialId == null) {
                                        UIUtil.toastLong("车型选择失败");

                                        field.set(dialog, true);
                                    } else {
                                        Serial dealSerial = SerialService.getInstance().load(
                                                dealSerialId);
                                        if (dealSerial == null) {
                                            UIUtil.toastLong("车型选择失败");

                                            field.set(dialog, true);
                                        } else {
                                            textViewDealCarVin.setText("");
                                            history.setDealSerial(dealSerial);

                                            JsonArray array = new JsonArray();
                                            JsonPrimitive element = new JsonPrimitive(dealSerial
                                                    .getBrand());
                                            array.add(element);

                                            JsonPrimitive element1 = new JsonPrimitive(dealSerial
                                                    .getBrand());
                                            array.add(element1);

                                            JsonPrimitive element2 = new JsonPrimitive(dealSerial
                                                    .getName());
                                            array.add(element2);
                                            history.setDealCarType(array.toString());
                                            history.setVinNumber("");
                                            history.setIsDeal(true);
                                            field.set(dialog, true);
                                        }
                                    }

                                } catch (Exception e) {
                                }
                            }
                        },
                        new UIUtil.InputDialogSaveListener() {
                            @Override
                            public boolean save(EditText editText) {

                                boolean isEdit = false;
                                if (editText.getText().toString().length() < 17) {
                                    UIUtil.toastLong("VIN number 位数不正确，请确认！");
                                } else {

                                    String dealSerialId = data.getStringExtra("key_serial_id");
                                    if (dealSerialId == null) {
                                        UIUtil.toastLong("车型选择失败");
                                    } else {
                                        Serial dealSerial = SerialService.getInstance().load(
                                                dealSerialId);
                                        if (dealSerial == null) {
                                            UIUtil.toastLong("车型选择失败");
                                        } else {
                                            textViewDealCarVin.setText("");
                                            history.setDealSerial(dealSerial);

                                            JsonArray array = new JsonArray();
                                            JsonPrimitive element = new JsonPrimitive(dealSerial
                                                    .getBrand());
                                            array.add(element);

                                            JsonPrimitive element1 = new JsonPrimitive(dealSerial
                                                    .getBrand());
                                            array.add(element1);

                                            JsonPrimitive element2 = new JsonPrimitive(dealSerial
                                                    .getName());
                                            array.add(element2);
                                            history.setDealCarType(array.toString());
                                            history.setVinNumber(editText.getText().toString());
                                            history.setIsDeal(true);

                                            isEdit = true;
                                        }
                                    }
                                }
                                return isEdit;
                            }
                        });

                ImageUtil.gray(textViewWillingLevel.getBackground());
                textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
                ImageUtil.gray(textViewLoseReasonBg.getBackground());
                break;

            case RESULT_CODE_HISTORY_UPLOAD_IMG:// 添加图片的返回值
                List<String> listPath = new ArrayList<String>();
                if (data != null) {
                    // A camera result carries one path, and the file must exist. An album result
                    // instead carries a list in the bundle, which is appended without that check;
                    // the save step keeps only files that exist.
                    String path = data.getStringExtra("key_image_path");
                    if (path != null) {
                        File file = new File(path);
                        if (file.exists()) {
                            XLog.d("HISTORYFORMSCREEN" + path);
                            imgUrls = insert(imgUrls, path);

                            // After each add, the button tint shows whether the five-image limit
                            // is reached.
                            if (imgUrls != null && imgUrls.length >= IMAGE_NUM) {
                                initHistoryImgManualGray(true);
                            } else {
                                initHistoryImgManualGray(false);
                            }

                            setImage();
                        } else {
                            XLog.d("HISTORYFORMSCREEN~~~" + (path == null ? "空啊" : path));
                            UIUtil.toastLong("拍照未成功，拍照生成文件未存储，请重试！");
                        }
                    } else {
                        // 相册选择的返回
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            // Dismisses a loading dialog the picker flow may have left open.
                            UIUtil.dismissLoadingDialog();
                            if (bundle.getStringArrayList("key_album_path") != null) {
                                ArrayList<String> listfile = bundle
                                        .getStringArrayList("key_album_path");

                                if (listfile != null) {

                                    for (int i = 0; i < listfile.size(); i++) {
                                        imgUrls = insert(imgUrls, listfile.get(i));
                                    }

                                    if (imgUrls != null && imgUrls.length >= IMAGE_NUM) {
                                        initHistoryImgManualGray(true);
                                    } else {
                                        initHistoryImgManualGray(false);
                                    }

                                    setImage();
                                }

                            }

                        }
                    }

                }

                break;

            case RESULT_CODE_HISTORY_DELETE_IMG:// 单张图片删除
                int pos = -1;
                if (data != null) {
                    // The extra holds the image index as text, for example 2 removes the third
                    // path.
                    pos = Integer.parseInt(data.getStringExtra("key_remote_history_image_id"));
                }
                XLog.d("RESULT_CODE_HISTORY_DELETE_IMG"
                        + "RESULT_CODE_HISTORY_DELETE_IMG" + "RESULT_CODE_HISTORY_DELETE_IMG"
                        + pos);
                if (pos != -1) {
                    imgUrls = delete(imgUrls, pos);
                }

                // At or over the limit the button stays gray and the grid is not rebuilt; below
                // it, the grid is rebuilt from the shorter array.
                if (imgUrls != null && imgUrls.length >= IMAGE_NUM) {
                    initHistoryImgManualGray(true);
                } else {
                    initHistoryImgManualGray(false);
                    setImage();
                }
                break;

            default:
                break;
        }
    }

    /*
     * 
     * 保存后的页面跳转逻辑
     */
    private void routeHistoryAction() {
        // Re-enables saving and closes the dialog before deciding where to go.
        buttonSave.setEnabled(true);
        UIUtil.dismissLoadingDialog();
        XLog.d("进入routeHistoryAction");
        // Manual codes return RESULT_OK to the caller. Records whose reason word is visit,
        // incoming or outgoing open the customer info screen. The screen always finishes.
        if ("value_reason_manual_remark".equals(reason)) {
            setResult(RESULT_OK);
        } else if ("value_reason_manual_arrive".equals(reason)) {
            setResult(RESULT_OK);
        } else if ("到店".equals(history.getReason())) {
            startCustomerInfoScreenFromCall();
        } else if ("来电".equals(history.getReason())) {
            startCustomerInfoScreenFromCall();
        } else if ("去电".equals(history.getReason())) {
            startCustomerInfoScreenFromCall();
        } else {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Call records ask before leaving. On confirm, the next-call and next-visit dates are
        // cleared, the record is saved locally, the info screen opens and the screen closes; other
        // reasons use the common exit prompt.
        if ("value_reason_in".equals(reason) || "value_reason_out".equals(reason)) {
            // 来电，去电：添加退出提示
            UIUtil.confirmExit(context, "温馨提示", "确认离开此页面吗？离开后修改信息将不会保留。", "确认",

            new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HideSoftInputUtil.toggleInput(context);
                    // 清空下次回访、到店时间后保存

                    history.setRetouchOn(null);
                    history.setShopVisitOn(null);

                    HistoryService.getInstance().save(history);
                    dialog.dismiss();

                    startCustomerInfoScreenFromCall();

                    ((Activity) context).finish();
                }
            },

            "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } else {
            cancleWarn();
        }
    }

    private void showTaskMessage() {
    }

    /**
     * 设置基础数据字典
     */
    private void initBase() {

        // Reads the stage dictionary from the local database. With no rows, the lists stay empty
        // and setStages builds no grid.
        List<StageLabels> list = StageLabelsService.getInstance().loadAll();
        if (list != null && list.size() > 0) {

            List<String> stageList = new ArrayList<String>();

            for (StageLabels stage : list) {
                stageList.add(stage.getStage());

                // Steps may be stored as decimals: 2.0 parses to 2 and becomes the string 2.
                String step = String.valueOf((int) Double.parseDouble(stage.getStep()));
                if ("0".equals(step)) {
                    Gson gson = new Gson();
                    // Each label field is a JSON string array, for example ["a","b"], which
                    // becomes a fixed-size list [a, b].
                    stageZeroList = Arrays.asList((String[]) NBSGsonInstrumentation.fromJson(gson, stage.getLabel(), String[].class));
                }

                if ("1".equals(step)) {
                    Gson gson = new Gson();
                    stageOneList = Arrays.asList((String[]) NBSGsonInstrumentation.fromJson(gson, stage.getLabel(), String[].class));
                }

                if ("2".equals(step)) {
                    Gson gson = new Gson();
                    stageTwoList = Arrays.asList((String[]) NBSGsonInstrumentation.fromJson(gson, stage.getLabel(), String[].class));
                }

                if ("3".equals(step)) {
                    Gson gson = new Gson();
                    stageThreeList = Arrays.asList((String[]) NBSGsonInstrumentation.fromJson(gson, stage.getLabel(), String[].class));
                }

                if ("4".equals(step)) {
                    Gson gson = new Gson();
                    stageFourList = Arrays.asList((String[]) NBSGsonInstrumentation.fromJson(gson, stage.getLabel(), String[].class));
                }

                if ("5".equals(step)) {
                    Gson gson = new Gson();
                    stageFiveList = Arrays.asList((String[]) NBSGsonInstrumentation.fromJson(gson, stage.getLabel(), String[].class));
                }

                if ("6".equals(step)) {
                    Gson gson = new Gson();
                    stageSixList = Arrays.asList((String[]) NBSGsonInstrumentation.fromJson(gson, stage.getLabel(), String[].class));
                }
            }
            // Only a non-empty dictionary replaces historyStages.
            historyStages = stageList;
        }
        // setStages needs the lists above filled, so it runs after the loop.
        setStages();
        initLooseReasonArray();
    }

    public void initLooseReasonArray() {
        // Caches the server's lose-reason labels as one comma-joined string under key_lose_label,
        // for example [价格, 车型] becomes 价格,车型. An empty reply or a failure leaves the stored value
        // unchanged.
        LoseReasonRemoteService.getInstance().queryLoseReasonLabel(
                new AsyncCallBack<Response<LoseReasonLabelDTO>>() {

                    @Override
                    public void onSuccess(Response<LoseReasonLabelDTO> response) {
                        super.onSuccess(response);
                        LoseReasonLabelDTO loseReasonLabelDTO = response.getData();
                        if (loseReasonLabelDTO != null && loseReasonLabelDTO.getLoseReasonArr() != null
                                && loseReasonLabelDTO.getLoseReasonArr().length > 0 ) {

                            String[] loseReasonArr = loseReasonLabelDTO.getLoseReasonArr();
                            StringBuilder sbLoseReasonArr = new StringBuilder();
                            if (loseReasonArr != null && loseReasonArr.length > 0) {

                                int len = loseReasonArr.length;
                                for (int i = 0; i < len - 1; i++) {
                                    sbLoseReasonArr.append(loseReasonArr[i]).append(",");
                                }
                                if (len >= 1) {
                                    sbLoseReasonArr.append(loseReasonArr[len - 1]);
                                    PreferencesUtil.putString("key_lose_label",
                                            sbLoseReasonArr.toString());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    }

                });
    }

    /**
     * 阶段 Step名称list
     */

    private void setStages() {

        XLog.d("DDDDDDDDDDDDDDDDDDDDDDDD" + historyStages.size());
        // With no stages, no grid adapter is made; the methods that later use gridAdapter require
        // one.
        if (historyStages.size() > 0) {

            // Incoming and outgoing calls get phase 购车需求; other reasons check the first radio
            // button first.
            if (reason.equals("value_reason_in") || reason.equals("value_reason_out")) {
                // 来电、去电默认为购车需求
                historyStageLabels = stageOneList;
                phase = "购车需求";
            } else {
                radioGroupPhase.check(radioButtonZero.getId());
                historyStageLabels = stageZeroList;
            }

            // The grid is built only when the chosen label list is non-empty.
            if (historyStageLabels != null && historyStageLabels.size() != 0) {
                gridAdapter = new HistoryStagesGridAdapter(this, historyStageLabels);
                gridViewStage.setAdapter(gridAdapter);
                gridViewStage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(android.widget.AdapterView<?> parent, View view,
                            int position, long id) {

                        NBSEventTraceEngine.onItemClickEnter(view, position, this);
                        // The checked state is toggled first, then read to decide whether to add
                        // or remove the label.
                        gridAdapter.chiceState(position);
                        String info = historyStageLabels.get(position);

                        if (info != null) {
                            XLog.d("~~~~~**~~~item 的checkbox 点击项：" + info + ",checked="
                                    + gridAdapter.getChiceState(position));

                            if (gridAdapter.getChiceState(position)) {

                                // The set can hold at most five labels: it accepts an add while
                                // holding four or fewer. A sixth pick is refused and its check is
                                // toggled back.
                                if (choosedItemSet.size() <= 4) {
                                    choosedItemSet.add(info);

                                    resetChoosedItemdLabel(info, "add");
                                } else {
                                    UIUtil.toastCenter("子标签最多选择5个");
                                    gridAdapter.chiceState(position);
                                }

                            } else {

                                // Unchecking removes the label from the set and from the chips.
                                choosedItemSet.remove(info);
                                resetChoosedItemdLabel(info, "del");
                            }
                        } else {
                            XLog.d("~~**********item 的checkbox 点击项==null,checked="
                                    + gridAdapter.getChiceState(position));
                        }

                        NBSEventTraceEngine.onItemClickExit();
                    }
                });

                // Sets the first stage from phase; for 购车需求 this checks the first button and shows
                // stageZeroList.
                setDefaultStages(phase);
            }

        }
    }

    /**
     * 阶段名称列表的方法，对应标签内容显示以及选中状态设置
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // 购车需求
        if (checkedId == radioButtonZero.getId()) {
            historyStageLabels = stageZeroList;
            textViewRadioOne.setTextColor(getResources().getColor(R.color.main));
            textViewRadioTwo.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioThree.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioFour.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioFive.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioSix.setTextColor(getResources().getColor(R.color.main_null));
            radioButtonZero.setTextColor(getResources().getColor(R.color.main));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            // historyStagesSel is the stage name saved with the record; buttons Two and Four both
            // save 议价.
            historyStagesSel = "购车需求";
            // 关注指标
        } else if (checkedId == radioButtonOne.getId()) {
            historyStageLabels = stageOneList;
            textViewRadioOne.setTextColor(getResources().getColor(R.color.main));
            textViewRadioTwo.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioThree.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioFour.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioFive.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioSix.setTextColor(getResources().getColor(R.color.main_null));
            radioButtonZero.setTextColor(getResources().getColor(R.color.black));
            radioButtonOne.setTextColor(getResources().getColor(R.color.main));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = "关注指标";
            // 议价
        } else if (checkedId == radioButtonTwo.getId()) {
            historyStageLabels = stageTwoList;
            radioButtonZero.setTextColor(getResources().getColor(R.color.black));
            textViewRadioOne.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioTwo.setTextColor(getResources().getColor(R.color.main));
            textViewRadioThree.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioFour.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioFive.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioSix.setTextColor(getResources().getColor(R.color.main_null));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.main));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = "议价";
            // 选择车型
        } else if (checkedId == radioButtonThree.getId()) {
            historyStageLabels = stageThreeList;
            radioButtonZero.setTextColor(getResources().getColor(R.color.black));
            textViewRadioOne.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioTwo.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioThree.setTextColor(getResources().getColor(R.color.main));
            textViewRadioFour.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioFive.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioSix.setTextColor(getResources().getColor(R.color.main_null));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.main));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = "选择车型";
            // 议价
        } else if (checkedId == radioButtonFour.getId()) {
            historyStageLabels = stageFourList;
            radioButtonZero.setTextColor(getResources().getColor(R.color.black));
            textViewRadioOne.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioTwo.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioThree.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioFour.setTextColor(getResources().getColor(R.color.main));
            textViewRadioFive.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioSix.setTextColor(getResources().getColor(R.color.main_null));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.main));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = "议价";
            // 签约
        } else if (checkedId == radioButtonFive.getId()) {
            historyStageLabels = stageFiveList;
            radioButtonZero.setTextColor(getResources().getColor(R.color.black));
            textViewRadioOne.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioTwo.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioThree.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioFour.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioFive.setTextColor(getResources().getColor(R.color.main));
            textViewRadioSix.setTextColor(getResources().getColor(R.color.main_null));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.main));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = "签约";
            // 交车
        } else if (checkedId == radioButtonSix.getId()) {
            historyStageLabels = stageSixList;
            radioButtonZero.setTextColor(getResources().getColor(R.color.black));
            textViewRadioOne.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioTwo.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioThree.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioFour.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioFive.setTextColor(getResources().getColor(R.color.main_null));
            textViewRadioSix.setTextColor(getResources().getColor(R.color.main));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.main));

            historyStagesSel = "交车";
        }
        // refresh(list) clears every grid check, even for labels still in choosedItemSet; the
        // chips are kept. The null check covers the check made in setStages before the adapter
        // exists.
        if (gridAdapter != null) {
            gridAdapter.refresh(historyStageLabels);
        }
    }

    /**
     * 设置被选中的所属阶段
     * 
     * @param info
     */
    private void setDefaultStages(String info) {

        // Checking a button fires onCheckedChanged, which sets the list, colours and
        // historyStagesSel again. An unknown name sets historyStagesSel to null.
        historyStagesSel = info;

        if ("购车需求".equals(info)) {// 购车需求
            historyStageLabels = stageZeroList;
            radioGroupPhase.check(radioButtonZero.getId());
        } else if ("关注指标".equals(info)) {// 关注指标
            historyStageLabels = stageOneList;
            radioGroupPhase.check(radioButtonOne.getId());
        } else if ("议价".equals(info)) {// 议价，第一次
            historyStageLabels = stageTwoList;
            radioGroupPhase.check(radioButtonTwo.getId());
        } else if ("选择车型".equals(info)) {// 选择车型
            historyStageLabels = stageThreeList;
            radioGroupPhase.check(radioButtonThree.getId());
        } else if ("议价".equals(info)) {// 议价第二次
            historyStageLabels = stageFourList;
            radioGroupPhase.check(radioButtonFour.getId());
        } else if ("签约".equals(info)) {// 签约
            historyStageLabels = stageFiveList;
            radioGroupPhase.check(radioButtonFive.getId());
        } else if ("交车".equals(info)) {// 交车
            historyStageLabels = stageSixList;
            radioGroupPhase.check(radioButtonSix.getId());
        } else {
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = null;
        }
        // Needs gridAdapter, so callers run this only after setStages has made it.
        gridAdapter.refresh(historyStageLabels);
    }

    private void setImage() {
        // Each call builds a new adapter from the current array. An empty or null array hides the
        // grid.
        if (imgUrls != null && imgUrls.length > 0) {
            gridViewImg.setVisibility(View.VISIBLE);
            gridAdapterImg = new HistoryFormScreenGridViewImgAdapter(imgUrls, this);
            gridViewImg.setAdapter(gridAdapterImg);
            gridViewImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(android.widget.AdapterView<?> parent, View view,
                        int position, long id) {

                    NBSEventTraceEngine.onItemClickEnter(view, position, this);

                    // Tapping an image opens the pager, whose result can delete that image.
                    imageBrower(position, imgUrls);

                    NBSEventTraceEngine.onItemClickExit();
                }

            });
        } else {
            gridViewImg.setVisibility(View.GONE);
        }
    }

    /*
     * 插入数组
     */
    public String[] insert(String[] arr, String str) {
        // Returns a new array with str appended, for example [a, b] plus c gives [a, b, c]; a null
        // array gives [str].
        String[] tmp = null;
        if (arr != null) {
            int size = arr.length;// 原数组长度
            tmp = new String[size + 1];// 新数组
            System.arraycopy(arr, 0, tmp, 0, size);// 原数组到新数组的复制
            tmp[size] = str;
        } else {
            tmp = new String[] {
                str
            };
        }
        return tmp;
    }

    /*
     * 删除
     */

    public String[] delete(String[] arr, int index) {
        // arr must be non-null and index must be between 0 and arr.length - 1. For example, [a, b,
        // c] with index 1 copies a, then c, giving [a, c].
        int size = arr.length;// 原数组长度
        String[] tmp = new String[size - 1];// 新数组
        System.arraycopy(arr, 0, tmp, 0, index);
        System.arraycopy(arr, index + 1, tmp, index, tmp.length - index);
        return tmp;
    }

    private void imageBrower(int position, String[] urls) {
        try {
            // Passes all paths and the tapped index; the title flag is a boolean extra read by the
            // pager.
            Intent intent = new Intent(this, HistoryFormImagePagerFragment.class);
            intent.putExtra("image_urls", urls);
            intent.putExtra("image_index", position);
            intent.putExtra("image_title", true);
            startActivityForResult(intent, RESULT_CODE_HISTORY_DELETE_IMG);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 阶段的适配器
    public class HistoryStagesGridAdapter extends BaseAdapter {

        private Context mContext;
        private LayoutInflater mInflater;
        // 每个checkbox
        private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
        // Step名称
        private List<String> stagesCheckBoxList = new ArrayList<String>();
        // 各项选中状态
        private boolean[] isChice;
        String stages = "";

        /**
         * One flag per label, all unchecked at first; the list passed in must be non-null.
         */
        public HistoryStagesGridAdapter(Context context, List<String> stagesCheckBoxList) {
            this.mContext = context;
            this.stagesCheckBoxList = stagesCheckBoxList;
            isChice = new boolean[stagesCheckBoxList.size()];// 获取数据长度
            for (int i = 0; i < stagesCheckBoxList.size(); i++) {
                isChice[i] = false;
            }
            mInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public List<CheckBox> getCheckBoxList() {
            return checkBoxList;
        }

        public int getCount() {
            return stagesCheckBoxList.size();
        }

        public Object getItem(int position) {
            return stagesCheckBoxList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            HistoryStagesGridHolder holder;

            // View-holder pattern: a new row is inflated only when no recycled view is given, and
            // recycled rows reuse the tagged holder.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.history_stages_container_item, null);
                holder = new HistoryStagesGridHolder();
                holder.checkBox = (CheckBox) convertView
                        .findViewById(R.id.check_box_history_stage_grid_item);

                holder.checkBox.setPadding(4, 4, 4, 4);

                holder.checkBox.setBackgroundResource(R.drawable.history_stages_checkbox_selector);
                holder.checkBox.setButtonDrawable(android.R.color.transparent);

                convertView.setTag(holder);

            } else {
                holder = (HistoryStagesGridHolder) convertView.getTag();
            }

            String info = stagesCheckBoxList.get(position);
            if (info != null) {
                holder.checkBox.setText(info);
            }

            // The checked state is set on every bind, so a recycled box never shows an old label's
            // state.
            if (isChice[position]) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }

            checkBoxList.add(holder.checkBox);

            return convertView;
        }

        /** 切换指定项的选中状态 */
        public void chiceState(int post) {
            // Toggles one label and redraws the grid.
            isChice[post] = !isChice[post];

            this.notifyDataSetChanged();// 刷新视图
        }

        public boolean getChiceState(int post) {

            return isChice[post];
        }

        /** 点击别的意向阶段之后刷新 */

        public void refresh(List<String> list) {
            // Replaces the list and resets every flag to unchecked.
            this.stagesCheckBoxList = list;
            isChice = new boolean[stagesCheckBoxList.size()];
            for (int i = 0; i < stagesCheckBoxList.size(); i++) {
                isChice[i] = false;
            }
            this.notifyDataSetChanged();// 刷新视图
        }

        /** 点击别的意向阶段之后刷新，包含当前已选子标签 */

        public void refresh(List<String> list, Set<String> hasChosedItemSet) {
            // Replaces the list and checks each label that the chosen set contains, so picks from
            // another stage show when the user returns to it.
            this.stagesCheckBoxList = list;
            isChice = new boolean[stagesCheckBoxList.size()];
            if (hasChosedItemSet == null || hasChosedItemSet.size() <= 0) {

                for (int i = 0; i < stagesCheckBoxList.size(); i++) {
                    isChice[i] = false;
                }
            } else {

                for (int j = 0; j < stagesCheckBoxList.size(); j++) {
                    if (!hasChosedItemSet.contains(stagesCheckBoxList.get(j))) {
                        isChice[j] = false;
                    } else {
                        isChice[j] = true;
                    }
                }
            }

            this.notifyDataSetChanged();// 刷新视图

        }

        /**
         * Returns the checked labels with a trailing comma, for example a,b, for two.
         */
        public StringBuffer getSelectStages() {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < stagesCheckBoxList.size(); i++) {

                if (isChice[i]) {
                    sb.append(stagesCheckBoxList.get(i) + ",");
                }
            }

            return sb;
        }

        private class HistoryStagesGridHolder {
            public CheckBox checkBox;

        }

    }

    public boolean onTouchEvent(MotionEvent event) {
        // 点击屏幕收起软键盘

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // On each touch down that reaches the activity, the keyboard is hidden from the focused
        // window.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            System.out.println("down");
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 请求接口计算下次致电的最新时间
     * 
     * @param customerRemoteId 客户 id
     * @param reason 操作原因
     */
    private void caculateNextArriveTime(String customerRemoteId, String reason,
            final String newLevel) {
        // Needs a good network and a remote customer id; otherwise no request is sent.
        if (!NetUtil.goodNet() || TextUtils.isEmpty(customerRemoteId)) {
            return;
        }

        RetouchTaskRemoteService.getInstance().caculateNextTelTaskTime(customerRemoteId, reason,
                newLevel, new AsyncCallBack<Response<String>>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        try {
                            String jsonStr = response.getData();
                            // The reply data must be a JSON object whose scheduleDate is a
                            // millisecond time; parse errors are ignored.
                            Long scheduleDate = ((JsonObject) new JsonParser().parse(jsonStr))
                                    .get("scheduleDate").getAsLong();
                            Date date = new Date(scheduleDate);
                            XLog.d("HistoryFormScreen caculateNextArriveTime scheduleDate="
                                    + DateUtil.format(date, "yyyy-MM-dd"));
                            // Only the shown text changes: history.retouchOn is not set, but the
                            // non-empty text makes the next tap offer cancel or reselect.
                            textViewRetouchTaskDate.setBackgroundResource(R.color.white);
                            textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(date));
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                    }
                });

    }

    // 返回警告提示
    public void cancleWarn() {
        // The common exit dialog handles the prompt.
        UIUtil.confirmExitCommon(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts the tracing engine for this activity class.
        NBSTraceEngine.startTracing(this.getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        // Reports the post-create event to the tracing engine before the base class runs.
        NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        // Reports the post-resume event to the tracing engine.
        NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        // Tells the state monitor this activity started.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        // Tells the state monitor this activity stopped.
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
