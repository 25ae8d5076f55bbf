/*
 * Records a customer's in-store visit and the follow-up it leads to. The phone number drives the
 * lookup: first a local sale lead, then a local customer, then a remote query. The result decides
 * which of the willing, ordering, dealing or losing sections is shown, and whether the current
 * user may edit it. Pickers and dialogs write arrive and leave times, stage labels, images,
 * next-task dates and booking, delivery or lose results into one shared History object, with
 * customer, saleLead and vehicleCustomer held beside it. The save click checks the form and picks
 * a path by CUSTOMER_TAG. Leads and unknown numbers go to saveSaleToCust, which posts customer and
 * history together. Known customers go to saveCust and syncHistory, and upload failures are sorted
 * by server message into keep-locally, mark-synced, or reload-or-delete handling.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.VehicleCustomer;
import cn.obrotec.sa.ui.adapter.HistoryFormScreenGridViewImgAdapter;
import cn.obrotec.sa.ui.view.AutoAjustSizeTextView;
import cn.obrotec.sa.ui.view.NoScrollGridView;
import cn.obrotec.sa.util.DateTimePickDialogUtil;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;

import roboguice.inject.InjectView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import cn.obrotec.sa.dao.RetouchTask;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.RetouchTaskService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import com.umeng.message.PushAgent;
import java.util.Calendar;
import cn.obrotec.sa.App;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.ImageUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;
import android.annotation.TargetApi;
import android.os.Build;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.service.base.SerialService;
import com.google.gson.Gson;
import cn.obrotec.sa.util.DateUtil;
import com.umeng.analytics.MobclickAgent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import android.annotation.SuppressLint;
import android.app.Activity;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.ui.dialog.LoseReasonDialog;
import android.graphics.Color;
import cn.obrotec.sa.ui.dialog.LoseReasonLabelDialog;
import cn.obrotec.sa.ui.dialog.WillingLevelDialog;
import android.util.Log;
import cn.obrotec.sa.dao.SerialModel;
import cn.obrotec.sa.service.base.SerialModelService;
import cn.obrotec.sa.service.contact.VehicleCustomerService;
import com.google.gson.JsonArray;
import com.google.gson.JsonPrimitive;
import java.io.File;
import java.lang.reflect.Field;
import android.widget.AdapterView;
import cn.obrotec.sa.dao.StageLabels;
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.dto.base.LoseReasonLabelDTO;
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.remote.service.base.LoseReasonRemoteService;
import cn.obrotec.sa.remote.service.base.WillingLevelRemoteService;
import cn.obrotec.sa.service.base.StageLabelsService;
import cn.obrotec.sa.service.base.WillingLevelService;
import cn.obrotec.sa.util.HideSoftInputUtil;
import com.google.gson.reflect.TypeToken;
import java.util.Arrays;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import cn.obrotec.sa.app.service.lead.HistoryImageAppService;
import cn.obrotec.sa.dao.HistoryImage;
import cn.obrotec.sa.dao.VoiceRecord;
import cn.obrotec.sa.remote.service.base.QiniuRemoteService;
import cn.obrotec.sa.service.contact.HistoryImageService;
import cn.obrotec.sa.service.contact.VoiceRecordService;
import cn.obrotec.sa.ui.fragment.HistoryFormImagePagerFragment;
import com.google.gson.JsonObject;
import java.util.Iterator;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import com.google.gson.JsonParser;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import java.util.Set;

// Form screen for the willing level and arrive tasks. The click dispatch validates
// input and saves the customer or sale lead, and it opens the pickers and follow-up screens.
/**
 * 入店-添加到店任务界面
 *
 * 设置到店任务-店内意向客户
 *
 * Customer info form used when adding an arrival task. Its sections are shown or hidden by the
 * customer's status and by whether the current user is the customer's consultant.
 *
 * Form for creating a customer with a willing level and an arrival task. It loads willing levels,
 * per-stage labels and lose reasons, and limits the stage labels picked to five.
 *
 * Screen for adding an arrival follow-up on a customer. It holds a radio group of seven stages,
 * each with its own label list, and a grid of follow-up images. It can open
 * CustomerInfoFormCreateWillingScreen to add or change a car.
 *
 * Activity that uploads one history record and saves the customer changes it implies. On failure
 * it keeps, reloads or deletes the local copies depending on the server message.
 */
@NBSInstrumented
public class CustomerInfoFormCreateWillingAddArriveTaskScreen extends Screen implements RadioGroup.OnCheckedChangeListener,View.OnClickListener, TraceFieldInterface {
    /**
     * Same text that the canAddFromDeal callbacks write into isCanAddNet when the deal check fails
     * or its answer cannot be read.
     */
    private static final String canAddNetWrong = "wrong";
    /**
     * First row of chosen-label chips. resetChoosedItemdLabel shows it for one to five chosen
     * labels, and shows the second row, ll_label2, only for four or five.
     */
    @InjectView(R.id.ll_lable1)
    private LinearLayout ll_label1;
    /**
     * A click on any imgview_labelN goes through onClick to resetChoosedItemdLabel with "del".
     * That removes the text of the matching textview_labelN from choosedItemSet and redraws the
     * chips.
     */
    @InjectView(R.id.imgview_label1)
    private ImageView imgview_label1;
    /**
     * framlayout_1 to framlayout_5 each wrap one chip. For N chosen labels, resetChoosedItemdLabel
     * makes the first N visible and hides the rest.
     */
    @InjectView(R.id.framlayout_1)
    private FrameLayout framlayout_1;
    @InjectView(R.id.textview_label1)
    private TextView textview_label1;
    @InjectView(R.id.ll_lable2)
    private LinearLayout ll_label2;
    @InjectView(R.id.imgview_label2)
    private ImageView imgview_label2;
    @InjectView(R.id.framlayout_2)
    private FrameLayout framlayout_2;
    @InjectView(R.id.textview_label2)
    private TextView textview_label2;
    @InjectView(R.id.imgview_label3)
    private ImageView imgview_label3;
    @InjectView(R.id.framlayout_3)
    private FrameLayout framlayout_3;
    @InjectView(R.id.textview_label3)
    private TextView textview_label3;
    @InjectView(R.id.imgview_label4)
    private ImageView imgview_label4;
    @InjectView(R.id.framlayout_4)
    private FrameLayout framlayout_4;
    @InjectView(R.id.textview_label4)
    private TextView textview_label4;
    @InjectView(R.id.imgview_label5)
    private ImageView imgview_label5;
    @InjectView(R.id.framlayout_5)
    private FrameLayout framlayout_5;
    @InjectView(R.id.textview_label5)
    private TextView textview_label5;
    /**
     * Set to this in initData. The save and sync callbacks use it as the Context when they start
     * HistoryImageAppService.
     */
    private Context context;
    /**
     * Static handle that initView points at the screen being built, so each new instance replaces
     * the previous one.
     */
    public static CustomerInfoFormCreateWillingAddArriveTaskScreen instance = null;
    @InjectView(R.id.text_view_history_form_screen_name)
    private TextView textviewBasicName;
    @InjectView(R.id.text_view_history_form_screen_phone)
    private TextView textviewBasicPhone;
    @InjectView(R.id.text_view_history_form_screen_car_type)
    private TextView textviewBasicCartype;
    @InjectView(R.id.text_view_history_form_screen_willing_level_current)
    private TextView textviewBasicWillinglevel;
    /**
     * Its clickable state follows the lookup. It is cleared when the lead or customer found
     * belongs to another user, and set again when the current user owns it or nothing is found.
     */
    private Button buttonSave;//保存
    private EditText editTextContent;//商谈内容Edittext
    @InjectView(R.id.text_view_me_history_form_screen_imgload)
    private TextView textViewHistoryImgLoad;

    //展示图片的
    private NoScrollGridView gridViewImg;//商谈图片
    /**
     * Backed by the HistoryStagesGridAdapter built in setStages. Tapping an item toggles that
     * label in choosedItemSet, up to five labels.
     */
    private GridView gridViewStage;//商谈阶段

    /**
     * Holds "ok" or "wrong", written by the callbacks of canAddFromDeal. canAddFromDeal returns
     * the value this field holds at the moment the request is sent.
     */
    private String isCanAddNet = "ok";
    @InjectView(R.id.linear_note_basic_info)
    private LinearLayout ll_note_basic_info;//note 界面基本信息提示
    @InjectView(R.id.linear_arrive_leave_info)
    private LinearLayout ll_arrive_leave_info;//到店时间，离店时间
    /**
     * 到店时间，离店时间
     */
    private DateTimePickDialogUtil dateTimePicKDialogArrive, dateTimePicKDialogLeave;
    /******************************
     * View ids
     ****************************************************************/
    private RadioGroup radioGroupPhase;//意向级别

    /**
     * 当前进行阶段
     */
    private String phase;

    /**
     * 基本信息
     */
    private String mName;//姓名
    /**
     * Phone used by every lookup. The phone watcher keeps it in step with the edit box, and it is
     * also set from the intent, search results and vehicle records. The save click reads the edit
     * box again before using it.
     */
    private String mPhone;//手机号码

    /**
     * Hidden together with the arrive and leave rows when setCustomerInfo runs in remark mode.
     */
    private LinearLayout mCustomerInfoLinear;//customerinfoform信息的linearlayout
    //客户姓名
    private EditText mName_edit;//姓名
    // UI对象
    // 号码
    private EditText mPhone_edit;//手机号码

    /**
     * Intent extra key_from_history_flag. When non-null, searchCustomerInfoByPhone takes the
     * branch that reads the store and remark flags and may take the customer from the intent.
     */
    private String mIsFromOther;
    /**
     * Read from key_from_new_create_customer_store_flag inside that branch. Set with or without
     * the remark flag, it makes the customer come from the intent with CUSTOMER_TAG 3. It also
     * makes the back button return the customer to the caller.
     */
    private String mIsFromCustomerStoreOther;
    /**
     * Non-null means remark mode. setCustomerInfo hides the sections and time rows and retitles
     * the screen, the save click skips the time checks, and saveSaleToCust stores the reason as
     * 备注.
     */
    private String mIsFromCustomerRemarkOther;

    /**
     * 意向等级
     */
    private String mWillingLevel;//意向级别
    // 客户来源
    private String mCreateReason;//创建原因

    //有效/申请战败/订车申请战败客户
    // 意向客户布局
    private LinearLayout mWillingLayout;//意向布局
    ///客户意向等级
    // 意向程度
    // 意向等级
    private TextView mWillingLevel_txt;//意向级别

    //控件显示隐藏的layout
    //成交/保有客户
    // 交车布局
    private LinearLayout mDealingLayout;//成交布局
    //流失布局
    //战败客户
    // 战败布局
    private LinearLayout mLosingLayout;  // 流失信息

    // 选车
    // 车型
    private TextView mWillingCarType_txt;//意向车型
    /**
     * Both codes equal the literal values used in the code. Request 6 comes from imageBrower and
     * request 5 from the add-image click, and onActivityResult handles both in its request-code
     * switch.
     */
    public static final int RESULT_CODE_HISTORY_DELETE_IMG=6;
    public static final int  RESULT_CODE_HISTORY_UPLOAD_IMG=5;
    /**
     * historyStagesSel is the stage name chosen through the radio group or setDefaultStages,
     * copied to history at save. historyStageLabelsSel is choosedItemSet joined with commas; for
     * example a set holding A then B becomes "A,B".
     */
    private String historyStagesSel,historyStageLabelsSel;
    /**
     * Null until setStages finds a non-empty label list. onCheckedChanged and setDefaultStages
     * check for null before refreshing it.
     */
    private HistoryStagesGridAdapter gridAdapter;
    /**
     * Rebuilt from the current imgUrls array every time setImage shows the grid.
     */
    private HistoryFormScreenGridViewImgAdapter gridAdapterImg;

    private String TAG;
    /**
     * The customer the visit is recorded against. It is loaded locally by phone, taken from a
     * search result or the intent, synced from the server, or set to a new empty Customer after a
     * failed remote lookup. Most click and save paths read it directly, so one of these must have
     * run first.
     */
    private Customer customer;
    private TextView dealingNextArrive_txt;//成交下次到店任务
    private TextView dealingNextRetouch_txt;//成交下次回访任务
    /**
     * Loaded by key_id or created new in initData. Every picker and dialog writes its result into
     * this object, and the save paths upload it.
     */
    private History history;//历史对象
    /**
     * 0 when the intent carries no key_id, which makes initData create a new History. The value is
     * also passed on as key_id to the conversion screen.
     */
    Long historyId;//传递historyId
    private Long lScheduleDate;
    /**
     * Starts at 0, so the first click is never treated as a repeat of an earlier one.
     * Time in ms of the last accepted save or conversion click. It starts at 0.
     */
    long lastClick;
    private TextView losingNextArrive_txt;//流失下次到店任务
    private TextView losingNextRetouch_txt;//流失下次回访任务
    /**
     * Set only by the arrive-time picker. Clearing the time through the confirm dialog empties the
     * label but keeps this value, which is why every check tests the label text before this field.
     */
    private Date mArriveTime;
    private TextView mArriveTime_txt;//到店时间
    private EditText mArriveType_edit;//到店类型
    //客户来源
    private TextView mCreateReason_txt;//创建原因
    private LinearLayout mCustomerInfoLinearArriveTime;//到店时间
    private LinearLayout mCustomerInfoLinearAwayTime;//离店时间
    private ImageButton mCustomerSearch_btn;//手机检索
    /**
     * Set by the leave-time picker. The save, conversion and introduce checks reset it to null
     * when it falls before mArriveTime.
     */
    private Date mLeaveTime;
    private TextView mLeaveTime_txt;//离店时间
    private TextView mLine;//分割线
    //订车客户
    // 订车布局
    private LinearLayout mOrderingLayout;//预约布局
    //标题
    private TextView mTitle_txt;//顶上的textveiw的标题
    // 车型
    private String mWillingCarType;//意向车型
    private RelativeLayout orderingBookingCar_layout;//预约选择预约用车
    private TextView orderingBookingCar_txt;//预约用车预约到店用车名称
    private AutoAjustSizeTextView orderingDealingCarVIN_txt;//预约成交用车vin码
    private RelativeLayout orderingDealingCar_layout;//预约选择成交用车
    private TextView orderingDealingCar_txt;//预约用车成交用车名称
    private TextView orderingLosingCar_txt;//预约用车流失原因背景
    private RelativeLayout orderingLosing_layout;//预约选择流失原因
    private TextView orderingNextArrive_txt;//预约下次到店任务
    private TextView orderingNextRetouch_txt;//预约下次回访任务
    /**
     * The seven stage buttons Zero to Six map, in order, to stageZeroList to stageSixList and to
     * the stage names set in onCheckedChanged.
     */
    private RadioButton radioButtonFive;
    private RadioButton radioButtonFour;
    private RadioButton radioButtonOne;
    private RadioButton radioButtonSix;
    private RadioButton radioButtonThree;
    private RadioButton radioButtonTwo;
    private RadioButton radioButtonZero;
    /**
     * Interaction reason from key_reason, defaulting to 到店. setStages, the save click and
     * routeHistoryAction all branch on it.
     */
    private String reason;//交互原因
    /**
     * From key_customer_saleevent_id. The lead lookup by phone runs only while this is empty, and
     * the value is passed to the local customer lookup.
     */
    private String saleEventId;
    /**
     * Non-null selects the lead path. The save click writes phone and name into it, the
     * lose-reason click returns at once, and saveSaleToCust copies its phone, name and series into
     * the customer.
     */
    private SaleLead saleLead;
    /**
     * Series id from the picker or from the looked-up record. A non-empty value lets the save pass
     * even when the car type label is empty.
     */
    private String serialId;
    private TextView textViewArriveTaskDate;//下次到店任务date
    // 定车动作。
    // 预定车型
    private TextView textViewBookingCar;//预约到店用车名称
    /**
     * canAddFromDeal grays it when the server answers that no further willing customer may be
     * added, and clears the filter when one may.
     */
    private TextView textViewConversion;//变为
    // 成交动作。
    // 成交车型
    private TextView textViewDealCarSerial;//成交用车名称
    private AutoAjustSizeTextView textViewDealCarVin;//成交用车vin码
    // 历史商谈次数
    private TextView textViewHistoryQuantity;//看过历史数
    // 最近一次商谈时间
    private TextView textViewLastHistory;//“最后回访”字样
    private AutoAjustSizeTextView textViewLoseReason;//流失原因
    // 战败动作。
    // 战败原因
    private TextView textViewLoseReasonBg;//流失原因背景
    private TextView textViewRetouchTaskDate;//下次回访任务date
    // 接触点
    private RelativeLayout willingBookingCar_layout;//意向选择预约用车
    private RelativeLayout willingDealingCar_layout;//意向选择成交用车
    /**
     * Read only on the add-failure path of syncHistory, where a non-empty value becomes the
     * customer's willing level before the local save.
     */
    private String willingLevelNameChoose;
    private RelativeLayout willingLosing_layout;//意向选择流失原因
    /**
     * Start as empty arrays so that loops and lengths work before any names are loaded.
     * Starts empty. Each willing-level dialog gets whatever array this field holds when it opens.
     */
    // 意向等级
    private String[] willingLevelNames = new String[0];
    private String[] createReasonNames = new String[0];
    /**
     * RESULT_CODE_TRY_CAR and RESULT_CODE_DEAL equal the request codes 0 and 1 handled in
     * onActivityResult. All of these final codes get their values in the constructor.
     */
    private final int RESULT_CODE_TRY_CAR;
    private final int RESULT_CODE_DEAL;
    /**
     * Midnight today, recomputed in initData. Every date and time picker rejects values before it.
     */
    private Date todayZero;//今天日期的起始0:0:0
    /**
     * Midnight 181 days after today, recomputed in initData. The retouch date picker rejects dates
     * after it.
     */
    private Date sixMonthLatterZero;//六个月后日期的起始0:0:0
    private final int CUSTOMER_SYNC_BEFORE;
    private final int CUSTOMER_SYNC_AFTER;
    /**
     * Stage names from StageLabels. setStages builds the grid only when this list is non-empty.
     */
    private List<String> historyStages;
    /**
     * The label list the grid shows right now. It is one of the seven stage lists, swapped by
     * onCheckedChanged and setDefaultStages, and the grid click indexes into it by item position.
     */
    private List<String> historyStageLabels;
    /**
     * The seven per-stage label lists are filled in initBase from StageLabels with step 0 to 6.
     * Arrays.asList makes them fixed-size lists backed by the parsed arrays.
     */
    private List<String> stageZeroList;
    private List<String> stageOneList;
    private List<String> stageTwoList;
    private List<String> stageThreeList;
    private List<String> stageFourList;
    private List<String> stageFiveList;
    private List<String> stageSixList;
    /**
     * Local paths of follow-up images, null when there are none. insert grows it by one path,
     * delete drops one index, and the add-image click refuses once it holds five.
     */
    private String[] imgUrls;
    /**
     * Five, the same image limit that the image click and result handlers write as a literal.
     */
    private final int IMAGE_NUM;
    private final int RESULT_CODE_BOOKING;
    private final int RESULT_CODE_DELIVERY;
    private final int RESULT_CODE_LOSE_REASON;
    /**
     * Booking or delivery record loaded from result 7 or 8. While it is set, the lose-reason
     * clicks return at once, and the save paths copy its fields into history and customer.
     */
    private VehicleCustomer vehicleCustomer;
    /**
     * Insertion order decides the order of the saved stage labels.
     * Null until the first label is added.
     */
    private LinkedHashSet<String> choosedItemSet;
    /**
     * Set true when a save starts. The first successful upload callback on WiFi starts
     * HistoryImageAppService and clears the flag, so the service starts once per save.
     */
    private Boolean fromSave;
    /**
     * Equals the 674 request code of the search click and the 674 result code that
     * onActivityResult checks before the request codes.
     */
    private final int RESULT_CODE_SEARCH;
    /**
     * Set by searchCustomerInfo: 1 when the customer is a lead (type "线索"), 2 otherwise. It stays
     * at its default 0 while customer is null.
     * 1 = sale lead, 2 = existing customer, 3 = conversion without an owner check. Any other value
     * saves nothing.
     * Set to 1 when the form is filled from a sale lead.
     */
    private int CUSTOMER_TAG;//判断保存是否需要
    private final int RESULT_CODE_SERIAL;
    /**
     * Starts true, so searching is on before anything changes it.
     * Cleared while fields are filled in code and set again afterwards.
     */
    private boolean mIsSearch;
    String introducerId;
    // 是从那个按钮跳转过来的
    private String buttonFromFlag;//区分从哪个按钮进入的标志
    /**
     * 2200 is the request code of the conversion screen. Any result for it that carries data
     * closes this screen in onActivityResult.
     */
    private final int RESULT_CODE_CONTINUE_TO_ADD_OR_CHANG_CAR_NEW_HISTORY;
    private final int RESULT_CODE_INTRODUCE_NEW_HISTORY;
    private final int RESULT_CODE_MERGE_SOURCE;

    /**
     * Gives every final code its value and sets the starting state. todayZero and
     * sixMonthLatterZero start as the current time, and initData replaces them with midnight
     * bounds.
     */
    public CustomerInfoFormCreateWillingAddArriveTaskScreen() {
        RESULT_CODE_TRY_CAR = 0;
        RESULT_CODE_DEAL = 1;
        todayZero = new Date();
        sixMonthLatterZero = new Date();
        CUSTOMER_SYNC_BEFORE = 1;
        CUSTOMER_SYNC_AFTER = 2;
        historyStages = new ArrayList<>();
        historyStageLabels = new ArrayList<>();
        stageZeroList = new ArrayList<>();
        stageOneList = new ArrayList<>();
        stageTwoList = new ArrayList<>();
        stageThreeList = new ArrayList<>();
        stageFourList = new ArrayList<>();
        stageFiveList = new ArrayList<>();
        stageSixList = new ArrayList<>();
        imgUrls = null;
        IMAGE_NUM = 5;
        RESULT_CODE_BOOKING = 7;
        RESULT_CODE_DELIVERY = 8;
        RESULT_CODE_LOSE_REASON = 9;
        vehicleCustomer = null;
        choosedItemSet = new LinkedHashSet<>();
        fromSave = false;
        RESULT_CODE_SEARCH = 674;
        CUSTOMER_TAG = 0;
        RESULT_CODE_SERIAL = 0;
        mIsSearch = true;
        introducerId = null;
        buttonFromFlag = null;
        RESULT_CODE_CONTINUE_TO_ADD_OR_CHANG_CAR_NEW_HISTORY = 2200;
        RESULT_CODE_INTRODUCE_NEW_HISTORY = 2300;
        RESULT_CODE_MERGE_SOURCE = 999;
    }
	
	/**
	 * Inflates the layout, looks up the views and attaches the text watchers. initData relies on
	 * every view found here, and the watchers fire only on later edits.
	 */
	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.add_arrive_task_screen);
		// Reports the app start to the push agent each time this screen is built.
		PushAgent.getInstance(this).onAppStart();
		instance = this;
		buttonSave = (Button)findViewById(R.id.button_add_arrive_screen_save);
		textViewHistoryQuantity = (TextView)findViewById(R.id.text_view_history_form_screen_history_quantity);
		textViewLastHistory = (TextView)findViewById(R.id.text_view_history_form_screen_last_history);
		editTextContent = (EditText)findViewById(R.id.edit_text_history_form_screen_content);
		willingBookingCar_layout = (RelativeLayout) findViewById(R.id.relative_layout_history_form_screen_booking_car);
		willingDealingCar_layout = (RelativeLayout) findViewById(R.id.relative_layout_history_form_screen_deal);
		willingLosing_layout = (RelativeLayout) findViewById(R.id.relative_layout_history_form_screen_lose_reason);
		textViewRetouchTaskDate = (TextView)findViewById(R.id.text_view_history_form_screen_retouch_task_date);
		textViewArriveTaskDate = (TextView)findViewById(R.id.text_view_history_form_screen_arrive_task_date);
		textViewBookingCar = (TextView)findViewById(R.id.text_view_history_form_screen_booking_car);
		textViewDealCarVin = (AutoAjustSizeTextView)findViewById(R.id.text_view_history_form_screen_deal_car_vin);
		textViewDealCarSerial = (TextView)findViewById(R.id.text_view_history_form_screen_deal_car_serial);
		textViewLoseReason = (AutoAjustSizeTextView)findViewById(R.id.text_view_history_form_screen_lose_reason);
		textViewLoseReasonBg = (TextView)findViewById(R.id.text_view_history_form_screen_lose_reason_bg);
		gridViewStage = (GridView)findViewById(R.id.grid_view_history_stages_check_box_list);
		gridViewImg = (NoScrollGridView)findViewById(R.id.grid_View_history_form_screen_img);
		radioGroupPhase = (RadioGroup)findViewById(R.id.radio_group_history_form_screen_container);
		radioButtonZero = (RadioButton) findViewById(R.id.radio_group_history_form_screen_radioZero);
		radioButtonOne = (RadioButton) findViewById(R.id.radio_group_history_form_screen_radioOne);
		radioButtonTwo = (RadioButton) findViewById(R.id.radio_group_history_form_screen_radioTwo);
		radioButtonThree = (RadioButton) findViewById(R.id.radio_group_history_form_screen_radioThree);
		radioButtonFour = (RadioButton) findViewById(R.id.radio_group_history_form_screen_radioFour);
		radioButtonFive = (RadioButton) findViewById(R.id.radio_group_history_form_screen_radioFive);
		radioButtonSix = (RadioButton) findViewById(R.id.radio_group_history_form_screen_radioSix);
		// Registers this activity as the stage listener before any check() call, so setStages and
		// setDefaultStages trigger onCheckedChanged.
		radioGroupPhase.setOnCheckedChangeListener(this);
		
		//预约布局
		orderingBookingCar_layout = (RelativeLayout) findViewById(R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_booking_car);
		orderingDealingCar_layout = (RelativeLayout) findViewById(R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_deal);
		orderingLosing_layout = (RelativeLayout) findViewById(R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_lose_reason);
		orderingNextRetouch_txt = (TextView)findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_retouch_task_date);
		orderingNextArrive_txt = (TextView)findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_arrive_task_date);
		orderingBookingCar_txt = (TextView)findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_booking_car);
		orderingDealingCar_txt = (TextView)findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_deal_car_serial);
		orderingLosingCar_txt = (TextView)findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_lose_reason_bg);
		orderingDealingCarVIN_txt = (AutoAjustSizeTextView)findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_deal_car_vin);
		textViewConversion = (TextView)findViewById(R.id.text_view_customer_info_vehicle_history_form_screen_conversion);
		dealingNextRetouch_txt = (TextView)findViewById(R.id.text_view_customer_info_vehicle_history_form_screen_retouch_task_date);
		dealingNextArrive_txt = (TextView)findViewById(R.id.text_view_customer_info_vehicle_history_form_screen_arrive_task_date);
		losingNextRetouch_txt = (TextView)findViewById(R.id.text_view_customer_info_vehicle_booking_history_lose_form_screen_retouch_task_date);
		losingNextArrive_txt = (TextView)findViewById(R.id.text_view_customer_info_vehicle_booking_history_lose_form_screen_arrive_task_date);
		
		//初始化布局
		mWillingLayout = (LinearLayout) this.findViewById(R.id.add_arrive_task_willing_select_layout);
		mOrderingLayout = (LinearLayout) this.findViewById(R.id.add_arrive_task_ordering_select_layout);	
		mDealingLayout = (LinearLayout) this.findViewById(R.id.add_arrive_task_dealing_select_layout);	
		mLosingLayout = (LinearLayout) this.findViewById(R.id.add_arrive_task_losing_select_layout);	
		mPhone_edit = (EditText)findViewById(R.id.edit_text_add_arrive_task_screen_phone);
		mCustomerSearch_btn = (ImageButton)findViewById(R.id.add_arrive_task_screen_customer_search_btn);
		
		//手机号码变化事件
		mPhone_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Removes spaces and writes the result back. setText fires this watcher again with
				// clean text, which then takes the else branch; for example "138 0013" becomes
				// "1380013", seven digits, so the lookup runs on the second pass.
				if (!TextUtils.isEmpty(s) && s.toString().indexOf(" ")!=-1) {
					mPhone = s.toString().replaceAll(" ", "");
					mPhone_edit.setText(mPhone);
					mPhone_edit.setSelection(mPhone.length());
				}else{
					// Six to twelve characters counts as a phone worth looking up. Any other
					// length clears the name, level, source, car type and time labels but leaves
					// customer and saleLead as they are.
					if(!TextUtils.isEmpty(s)&&s.length()>=6&&s.length()<=12){
						mPhone = s.toString();
						// mIsSearch is false while code fills the phone, so writing a number from
						// a search or a vehicle record does not start another lookup.
						if(mIsSearch){
							searchCustomerInfoByPhone();
						}
					}else{
						mName_edit.setText("");
						mName = "";
						mWillingLevel_txt.setText("");
						mCreateReason_txt.setText("");
						mCreateReason = "";
						mWillingLevel = "";
						mWillingCarType_txt.setText("");
						mWillingCarType = "";
						mArriveTime_txt.setText("");
						mLeaveTime_txt.setText("");
					}
				}
			}
		});
		
		mName_edit = (EditText)findViewById(R.id.edit_text_add_arrive_task_screen_name);
		//姓名变化事件
		mName_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// An emptied box leaves the previous mName in place. The save click reads the edit
				// box again, so the field only matters to other readers.
				if (!TextUtils.isEmpty(s)) {
					mName = s.toString();
				}
			}
		});
		
		mWillingLevel_txt = (TextView)findViewById(R.id.text_add_arrive_task_screen_willing_level);
		mWillingCarType_txt = (TextView)findViewById(R.id.text_add_arrive_task_screen_willing_type);
		mCreateReason_txt = (TextView)findViewById(R.id.text_add_arrive_task_screen_create_reason);
		mArriveTime_txt = (TextView)findViewById(R.id.text_view_add_arrive_screen_arrive_time);
		mLeaveTime_txt = (TextView)findViewById(R.id.text_view_add_arrive_screen_away_time);
		
		//分隔线
		mLine = (TextView)findViewById(R.id.line_add_arrive_task_screen);
		
		//沟通内容最多500个字符
		editTextContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(501)});
		//商谈内容变化事件
		editTextContent.addTextChangedListener(new TextWatcher(){
            private CharSequence temp;
            private int selectionStart ;  
            private int selectionEnd ;  
         
            @Override  
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {  
            }  
         
            @Override  
            public void onTextChanged(CharSequence s, int start, int before, int count) {  
                temp = s;  
            }  
         
            @Override  
            public void afterTextChanged(Editable s) {  
            	// Any edit resets the content box to its normal background.
            	editTextContent.setBackgroundResource(R.drawable.history_edit_text_bg);
            	selectionStart = editTextContent.getSelectionStart();  
                selectionEnd = editTextContent.getSelectionEnd();  
                //超过500字时删掉最后输入的字符
                if (temp.length() > 500) {  
                    // Deletes from one before the cursor to the selection end, which removes the
                    // character just typed. The following setText fires the watcher again with 500
                    // characters, which passes the length test, so the loop stops.
                    s.delete(selectionStart-1, selectionEnd);  
                    int tempSelection = selectionEnd;  
                    editTextContent.setText(s);  
                    editTextContent.setSelection(tempSelection);
                    UIUtil.toastCenter("商谈内容最多只能输入500个字");  
                }  
            }  
        });  
		// Gray action icons until a customer is found. setNormal later restores the drawables.
		setGrayAndCantClick();//确认按钮置灰
		
		//增加到店时间/离店时间布局
		mCustomerInfoLinear = (LinearLayout)findViewById(R.id.linear_add_arrive_task_screen);
		mCustomerInfoLinearArriveTime = (LinearLayout)findViewById(R.id.linear_add_arrive_screen_arrive_time);
		mCustomerInfoLinearAwayTime = (LinearLayout)findViewById(R.id.linear_add_arrive_screen_away_time);
		
		mTitle_txt = (TextView)findViewById(R.id.text_view_add_arrive_task_screen);
		mArriveType_edit = (EditText)findViewById(R.id.edit_text_add_arrive_task_screen_arrive_type);
	}

	/**
	 * Reads the intent, computes the date bounds, loads base data and either loads or creates the
	 * History, then fills the phone and starts the lookup.
	 */
	@Override
	protected void initData() {
		super.initData();
		XLog.d("CustomerInfoFormCreateWillingAddArriveTaskScreen initData");
		// Stored for the save callbacks, where this refers to the anonymous callback.
		context = this;
		
		//得到当前日期的起始0:0:0时间
	    Calendar c = Calendar.getInstance();
	    // Truncates the calendar to 00:00:00.000 today, the lower bound for every picker.
	    c.set(Calendar.HOUR_OF_DAY, 0);
	    c.set(Calendar.MINUTE, 0);
	    c.set(Calendar.SECOND, 0);
	    c.set(Calendar.MILLISECOND, 0);
	    todayZero = c.getTime();
	    //六个月后日期的起始（当前日期的起始+181天）
	    c.add(Calendar.DAY_OF_YEAR, 180+1);
	    // The calendar already stands at today's midnight, so this is midnight 181 days ahead.
	    sixMonthLatterZero = c.getTime();
		
	    // The 增换购按钮 caller fixes the phone, because the customer was chosen before this screen
	    // opened.
	    buttonFromFlag = getIntent().getStringExtra("buttonFromFlag");
	    if(StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("增换购按钮")){
	    	mPhone_edit.setEnabled(false);
	    }

	    //根据传递的reason选择是哪种交互原因
		reason = getIntent().getStringExtra("key_reason");
		// Without key_reason the visit is treated as 到店.
		if(reason == null){
			reason = "到店";
		}
		
		// Must run after reason is read, because setStages hides stage zero for value_reason_in
		// and value_reason_out.
		initBase();
		// A missing key_id reads as 0, which selects the new-record branch.
		historyId = getIntent().getLongExtra("key_id", 0L);
		//传递了id值时加载已有记录，否则为新增
		if(historyId != 0){
			//判断history是否存在
			history = HistoryService.getInstance().load(historyId);
			// An id that no longer loads means the record was removed, so the screen closes
			// instead of editing nothing.
			if(history == null){
				UIUtil.toastLong("数据获取失败");
				finish();
				return;
			}
			//接着判断历史记录的remote_id是否为空
			if(history.getRemoteId()!=null && !"".equals(history.getRemoteId())){
				// Only a history that already has a server id tries to upload its voice record
				// here.
				uploadVoiceRecord();
			}
		}else{
			//新增
			history = new History(); 
			//根据传递的callDateOn判断是否是呼出自动保存
			Long calldateOn = getIntent().getLongExtra("key_calldate_on", 0L);
			// Both the call time and the duration must be non-zero for the record to count as an
			// automatic save after a call.
			Integer duration = getIntent().getIntExtra("key_duration", 0);
			//如果不是0，那么是呼出自动保存
			if(calldateOn != 0 && duration != 0){
				// Copies the call start in milliseconds into history as a Date.
				Calendar cc = Calendar.getInstance();  
				cc.setTimeInMillis(calldateOn);
				history.setCallOn(cc.getTime());
				history.setCallDuration(duration);
				// Maps the value_reason_out and value_reason_in codes to 去电 and 来电, and anything
				// else to 到店.
				if (reason.equals("value_reason_out")) {
					history.setReason("去电");
				}else if (reason.equals("value_reason_in")) {
					history.setReason("来电");
				}else{
					history.setReason("到店");
				}
				// An automatic call save must name a retouch task, and that task must exist
				// locally, or the screen closes.
				String retouchTaskId =getIntent().getStringExtra("key_retouch_task_id");
				if (retouchTaskId == null||"".equals(retouchTaskId)) {
					UIUtil.toastLong("回访任务id传递失败");
					finish();
					return;
				}else{
					//接着判断该retouchtask是否存在回访任务中
					RetouchTask retouchTask = RetouchTaskService.getInstance().load(retouchTaskId);
					if(retouchTask == null){
						UIUtil.toastLong("回访任务id传递失败");
						finish();
					}
					history.setRetouchTaskId(retouchTaskId);
				}
                // Marks the call record as manual.
                history.setIsManual(true);
			}else if("来电".equals(reason)){
				//创建原因来电
				history.setReason(reason);
			}else if("去电".equals(reason)){
				//创建原因去电
				history.setReason(reason);
			}else if("备注".equals(reason)){
				//创建原因备注
				history.setReason(reason);
			}else if("未接".equals(reason)){
				//创建原因未接
				history.setReason(reason);
			}else{
				//创建原因到店
				history.setReason("到店");
			}
		}
		// Read before the phone lookup below, which depends on it.
		saleEventId = getIntent().getStringExtra("key_customer_saleevent_id");
		//设置到店类型
		String sArriveCount = getIntent().getStringExtra("key_from_arrive_count_flag");
		// Arrive count "0" shows 初次到店, "1" shows 二次到店, and any other non-null value shows 多次到店.
		if(sArriveCount!=null){
			if("0".equals(sArriveCount)){
				mArriveType_edit.setText("初次到店");
			}else if("1".equals(sArriveCount)){
				mArriveType_edit.setText("二次到店");
			}else{
				mArriveType_edit.setText("多次到店");
			}
		}
		
		//如果传递了手机号码，改变手机号码与姓名
		mPhone = getIntent().getStringExtra("key_customer_phone");
		// Read before the lookup because searchCustomerInfoByPhone branches on it.
		mIsFromOther = getIntent().getStringExtra("key_from_history_flag");
		// Uses the same six-to-twelve length rule as the phone watcher. A phone outside it leaves
		// the form empty for the user to fill.
		if(!TextUtils.isEmpty(mPhone) && mPhone.length()>=6 && mPhone.length()<=12){
			mPhone_edit.setText(mPhone);
			searchCustomerInfoByPhone();
		}
		// Shows or hides the image grid. A new record has no images, so the grid starts hidden.
		setImage();//设置图片
		
	}

    /**
     * Resolves the phone to a lead or customer and fills the form. It tries a local lead, which is
     * used only while saleEventId is empty, then a local customer, then the server. Ownership
     * decides whether the form stays editable. CUSTOMER_TAG is set to 1 for a lead, 2 for a known
     * customer, or 3 for an intent customer or a number the server does not know.
     */
    private void searchCustomerInfoByPhone() {
        XLog.d("searchCustomerInfoByPhone");
        // Local lead owned by this device's user, looked up by phone only.
        saleLead = SaleLeadService.getInstance().getByPhoneOwnNoSession(mPhone);
        XLog.d("mPhone=" + mPhone + ",saleLead=" + (saleLead == null ? "null" : saleLead.getName()));
        if (saleLead != null && StringUtil.isEmpty(saleEventId)) {
            // The owner is the lead's consultant, falling back to its user id. Any other owner
            // locks name, level, source, car type, times and save, and hides all four sections.
            if (!App.getLoginUser().getId().equals(saleLead.getConsultantId() != null ? saleLead.getConsultantId() : saleLead.getUserId())) {
                XLog.d("AddArriveTaskScreen searchCustomerInfoByPhone 9999999999999999999999 ");
                mName_edit.setFocusableInTouchMode(false);
                mWillingLevel_txt.setClickable(false);
                mCreateReason_txt.setClickable(false);
                mWillingCarType_txt.setClickable(false);
                mLeaveTime_txt.setClickable(false);
                mArriveTime_txt.setClickable(false);
                buttonSave.setClickable(false);
                mWillingLayout.setVisibility(View.GONE);
                mOrderingLayout.setVisibility(View.GONE);
                mDealingLayout.setVisibility(View.GONE);
                mLosingLayout.setVisibility(View.GONE);
            } else {
                XLog.d("AddArriveTaskScreen searchCustomerInfoByPhone 888888888 ");
                // A lead that this user owns is saved by converting it in saveSaleToCust.
                CUSTOMER_TAG = 1;
                //线索客户，还是需要添加客户意向信息的
                mWillingLayout.setVisibility(View.VISIBLE);
                mOrderingLayout.setVisibility(View.GONE);
                mDealingLayout.setVisibility(View.GONE);
                mLosingLayout.setVisibility(View.GONE);
                mLeaveTime_txt.setClickable(true);
                mArriveTime_txt.setClickable(true);
                mCreateReason_txt.setClickable(true);
                buttonSave.setClickable(true);
                // 当客户存在时候，将信息反馈
                mName_edit.setText(saleLead.getName());
                mName = saleLead.getName();
                // A series named 未知 is left blank so the user has to pick one.
                if (StringUtil.isNotEmpty(saleLead.getSerial()) && !saleLead.getSerial().equals("未知")) {
                    mWillingCarType_txt.setText(saleLead.getSerial());
                }
                serialId = saleLead.getSerialId();
                mCreateReason_txt.setText(saleLead.getMergeSource());
                mCreateReason = saleLead.getMergeSource();
                // A lead's source may be locked against edits by its origin; see
                // setCustomerReasonCanClickable.
                setCustomerReasonCanClickable(saleLead.getMergeSource(), saleLead.getCreateSource());
                // Grays the lose button, which does nothing for leads because the lose-reason
                // click returns at once while saleLead is set.
                ImageUtil.gray(textViewLoseReasonBg.getBackground());
                mPhone_edit.setEnabled(true);

                // mIsFromCustomerRemarkOther is assigned only in the customer branch of this
                // method. Here it holds the value from an earlier call, and it is null on the
                // first one.
                if (!TextUtils.isEmpty(mIsFromCustomerRemarkOther)) {
                    textviewBasicName.setText(saleLead.getName());
                    textviewBasicPhone.setText(saleLead.getPhone());
                    textviewBasicCartype.setText(saleLead.getMergeSource());
                }
            }

        } else {
            // Not a usable lead, so times and save are enabled and the customer paths take over.
            mLeaveTime_txt.setClickable(true);
            mArriveTime_txt.setClickable(true);
            buttonSave.setClickable(true);
            // The local customer for this phone and sale event. Its series id is kept only when
            // present, so an earlier serialId survives an empty one.
            customer = CustomerService.getInstance().getByPhoneOwnNoSession(mPhone, saleEventId);
            if (customer != null && StringUtil.isNotEmpty(customer.getSerialId())) {
                serialId = customer.getSerialId();
            }
            XLog.d("##### searchCustomerInfoByPhone serialId=" + serialId);

            // Branch for callers that pass key_from_history_flag.
            if (mIsFromOther != null) {
                XLog.e("11111111111111111 " + mPhone + saleEventId);
                // Looks the customer up again with getByPhoneNoSession, replacing the result
                // above.
                customer = CustomerService.getInstance().getByPhoneNoSession(mPhone, saleEventId);
                mIsFromCustomerStoreOther = getIntent().getStringExtra("key_from_new_create_customer_store_flag");
                mIsFromCustomerRemarkOther = getIntent().getStringExtra("key_from_new_create_customer_remark_flag");
                CUSTOMER_TAG = 2;
                // A store or remark caller passes the customer object itself. That replaces the
                // lookup, and CUSTOMER_TAG 3 sends the save through saveSaleToCust.
                if (mIsFromCustomerStoreOther != null || mIsFromCustomerRemarkOther != null) {
                    customer = (Customer) getIntent().getSerializableExtra("customer");
                    CUSTOMER_TAG = 3;
                }

                if (customer != null) {
                    mPhone_edit.setFocusableInTouchMode(true);
                    mLine.setVisibility(View.GONE);
                    mCustomerSearch_btn.setVisibility(View.GONE);
                    setNormal();
                    // 当客户存在时候，将信息反馈
                    mName_edit.setText(customer.getName());
                    mName = customer.getName();

                    XLog.e(customer.getWillingLevel() + customer.getStatus() + "yyyyyyyyyyyyyyyy");
                    // Willing level "O" shows 保有 for a 保有客户 and 成交 otherwise, "F" shows 战败, and
                    // any other level shows as stored.
                    if (customer.getWillingLevel().equals("O")) {
                        if (customer.getStatus().equals("保有客户")) {
                            mWillingLevel_txt.setText("保有");
                        } else {
                            mWillingLevel_txt.setText("成交");
                        }

                    } else if (customer.getWillingLevel().equals("F")) {
                        mWillingLevel_txt.setText("战败");
                    } else {
                        mWillingLevel_txt.setText(customer.getWillingLevel());
                    }
                    mCreateReason_txt.setText(customer.getMergeSource());
                    XLog.e("22222222222" + customer.getMergeSource());

                    // A null source becomes empty. 未知 is kept only for retained (保有) customers, so
                    // their save passes the source check, which rejects only empty and "-". Other
                    // customers with 未知 get an empty source and must pick one.
                    if (customer.getMergeSource() == null)
                        mCreateReason = "";
                    else if (customer.getMergeSource().equals("未知")) {
                        if (customer.getStatus().contains("保有")) {
                            mCreateReason = "未知";
                        } else {
                            mCreateReason = "";
                        }
                    } else mCreateReason = customer.getMergeSource();
                    mWillingLevel = customer.getWillingLevel();


                    if (!TextUtils.isEmpty(mIsFromCustomerRemarkOther)) {
                        textviewBasicName.setText(customer.getName());
                        textviewBasicPhone.setText(customer.getPhone());
                        textviewBasicWillinglevel.setText(customer.getWillingLevel());
                        if (StringUtil.isNotEmpty(customer.getModelStat())) {
                            if (customer.getModelStat().equals("未知")) {
                                textviewBasicCartype.setText("");
                            } else {
                                // Keeps the part before the first " 20" as the short car type; for
                                // example "Sedan 2020 Deluxe" shows "Sedan". The booking label
                                // keeps the full text.
                                textviewBasicCartype.setText(customer.getModelStat().split(" 20")[0]);
                                orderingBookingCar_txt.setText(customer.getModelStat());
                            }

                        } else {
                            mWillingCarType_txt.setText("");
                        }
                    }

                    // setCustomerInfo decides section visibility and editability from ownership.
                    setCustomerInfo();

                    // Hides the lose-reason option for customers not yet saved locally.
                    isShowApplyLose();


                } else {
                    XLog.e("未知原因导致数据库没有");
                }
            } else
                //  1.customer不为空
                if (customer != null) {
                    // Local customer found: restore the action icons, mark it as an existing
                    // customer and fill the form.
                    XLog.d("~~~~ searchCustomerInfoByPhone customer != null:" + customer.getSerialId());
                    setNormal();
                    CUSTOMER_TAG = 2;
                    // 当客户存在时候，将信息反馈
                    mName_edit.setText(customer.getName());
                    mName = customer.getName();

                    if (customer.getWillingLevel().equals("O")) {
                        if (customer.getStatus().equals("保有客户")) {
                            mWillingLevel_txt.setText("保有");
                        } else {
                            mWillingLevel_txt.setText("成交");
                        }

                    } else if (customer.getWillingLevel().equals("F")) {
                        mWillingLevel_txt.setText("战败");
                    } else {
                        mWillingLevel_txt.setText(customer.getWillingLevel());
                    }
                    mCreateReason_txt.setText(customer.getMergeSource());
                    if (customer.getMergeSource() == null)
                        mCreateReason = "";
                    else if (customer.getMergeSource().equals("未知")) {
                        if (customer.getStatus().contains("保有")) {
                            mCreateReason = "未知";
                        } else {
                            mCreateReason = "";
                        }
                    } else mCreateReason = customer.getMergeSource();

                    mWillingLevel = customer.getWillingLevel();

                    setCustomerInfo();
                } else {
                    // Neither a lead nor a local customer matched, so the server is asked. On
                    // failure the number is treated as a new customer.
                    CustomerRemoteService.getInstance().query(mPhone, new AsyncCallBack<Response<CustomerDTO>>() {
                        @Override
                        public void onSuccess(final Response<CustomerDTO> response) {
                            super.onSuccess(response);
                            if (response != null && response.getData() != null) {
                                Customer customer = response.getData().toCustomer();
                                // A remote lead owned by someone else locks the form and tells the
                                // user whose lead it is. A lead the current user owns falls
                                // through with nothing changed.
                                if (customer.getType() != null && "线索".equals(customer.getType())) {
                                    if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
                                        UIUtil.toastCenter((customer.getRoleName()==null?"":customer.getRoleName()) + customer.getConsultant() + "的线索，不可以添加到店转化");
                                        mName_edit.setFocusableInTouchMode(false);
                                        mWillingLevel_txt.setClickable(false);
                                        mCreateReason_txt.setClickable(false);
                                        mWillingCarType_txt.setClickable(false);
                                        mLeaveTime_txt.setClickable(false);
                                        mArriveTime_txt.setClickable(false);
                                        buttonSave.setClickable(false);
                                        mWillingLayout.setVisibility(View.GONE);
                                        mOrderingLayout.setVisibility(View.GONE);
                                        mDealingLayout.setVisibility(View.GONE);
                                        mLosingLayout.setVisibility(View.GONE);
                                    }
                                } else {
                                    // syncSearch stores the server record locally and returns the
                                    // local copy, which replaces the parsed customer so later
                                    // saves refer to the local row.
                                    CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer = customer;
                                    List<CustomerDTO> list = new ArrayList<>();
                                    list.add(response.getData());
                                    List<Customer> data = CustomerService.getInstance().syncSearch(list);
                                    CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer = data.get(0);

                                    // The toast names role, consultant and customer kind. Both
                                    // 有效客户 and 申请战败 read as 意向客户, 订车申请战败 as 订车客户, and any other
                                    // status is named as it stands.
                                    String tip = "";
                                    if (customer.getStatus().equals("有效客户")) {
                                        tip = (customer.getRoleName()==null?"":customer.getRoleName()) +
                                                (customer.getConsultant()==null?"":customer.getConsultant()) + "的意向客户";
                                    } else if (customer.getStatus().equals("申请战败")) {
                                        tip = (customer.getRoleName()==null?"":customer.getRoleName()) +
                                                (customer.getConsultant()==null?"":customer.getConsultant()) + "的意向客户";
                                    } else if (customer.getStatus().equals("订车申请战败")) {
                                        tip = (customer.getRoleName()==null?"":customer.getRoleName()) +
                                                (customer.getConsultant()==null?"":customer.getConsultant()) + "的订车客户";
                                    } else {
                                        tip = (customer.getRoleName()==null?"":customer.getRoleName()) +
                                                (customer.getConsultant()==null?"":customer.getConsultant())  + "的" + customer.getStatus();
                                    }
                                    UIUtil.toastCenter(tip);
                                    // Action icons stay gray for a customer found only on the
                                    // server.
                                    setGrayAndCantClick();
                                    CUSTOMER_TAG = 2;
                                    mName_edit.setText(CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer.getName());
                                    mName = CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer.getName();

                                    if (CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer.getWillingLevel().equals("O")) {
                                        if (CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer.getStatus().equals("保有客户")) {
                                            mWillingLevel_txt.setText("保有");
                                        } else {
                                            mWillingLevel_txt.setText("成交");
                                        }

                                    } else if (CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer.getWillingLevel().equals("F")) {
                                        mWillingLevel_txt.setText("战败");
                                    } else {
                                        mWillingLevel_txt.setText(CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer.getWillingLevel());
                                    }
                                    mCreateReason_txt.setText(CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer.getMergeSource());
                                    mWillingLevel = CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer.getWillingLevel();
                                    // Unlike the local branches, 未知 always becomes empty here, so
                                    // the user has to choose a source before saving.
                                    if (CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer.getMergeSource() == null)
                                        mCreateReason = "";
                                    else if (CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer.getMergeSource().equals("未知")) {

                                        mCreateReason = "";
                                    } else
                                        mCreateReason = CustomerInfoFormCreateWillingAddArriveTaskScreen.this.customer.getMergeSource();
                                    setCustomerInfo();
                                }
                            }
                        }

                        // Lookup failed, so the number is treated as a new contact. A fresh
                        // Customer gives the save path an object to fill, and the form is reset
                        // and made editable.
                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            XLog.e("输入手机号查询异常" + errorNo + strMsg);
                            setGrayAndCantClick();
                            customer = new Customer();
                            mName_edit.setText("");
                            mName = "";
                            mName_edit.setFocusableInTouchMode(true);
                            mWillingLevel_txt.setText("");
                            mWillingLevel = "";
                            mCreateReason = "";
                            mWillingLevel_txt.setClickable(true);
                            mWillingCarType_txt.setText("");
                            mWillingCarType = "";
                            mWillingCarType_txt.setClickable(true);
                            mArriveTime_txt.setClickable(true);
                            mLeaveTime_txt.setClickable(true);
                            mCreateReason_txt.setText("");
                            mCreateReason_txt.setClickable(true);
                            buttonSave.setClickable(true);
                            mWillingLayout.setVisibility(View.VISIBLE);
                            mOrderingLayout.setVisibility(View.GONE);
                            mDealingLayout.setVisibility(View.GONE);
                            mLosingLayout.setVisibility(View.GONE);

                            // Only a phone of six to twelve characters (below 13) becomes a
                            // new-customer save with CUSTOMER_TAG 3 and restored icons.
                            if (!TextUtils.isEmpty(mPhone) && mPhone.length() >= 6 && mPhone.length() < 13) {
                                CUSTOMER_TAG = 3;
                                setNormal();
                            }
                        }
                    });
                }
        }
    }
 
     
    //已保存的客户才显示申请战败的Layout
    private void isShowApplyLose(){
        // A customer without a positive local id has never been saved. The lose option is made
        // INVISIBLE, keeping its space in the layout, rather than GONE.
        if (customer.getId()==null || customer.getId()<=0){
            willingLosing_layout.setVisibility(View.INVISIBLE);
        }else{
            willingLosing_layout.setVisibility(View.VISIBLE);
        }
    }
     
    
 
    //显示用户信息并隐藏部分按钮
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void searchCustomerInfo() {
        // Fills the sections for a customer returned by the search screen. A customer typed 线索 is
        // turned into a SaleLead and handled as a lead with tag 1. Any other customer gets tag 2,
        // per-status section visibility and editability, summary texts and a check whether a
        // further purchase may be added.
        if (customer != null) {
            if (customer.getType() !=null && customer.getType().equals("线索")){
                setGrayAndCantClick();
                CUSTOMER_TAG=1;
                // The lead copy keeps the customer's ids and contact data, so later lead-path code
                // can work from saleLead.
                saleLead = toSaleLead(customer);
            }else{
                setNormal();
                CUSTOMER_TAG=2;
                String status = customer.getStatus();
                if (StringUtil.isNotEmpty(customer.getSerial()) && StringUtil.isNotEmpty(customer.getStatus())) {
                    if (customer.getStatus().equals("有效客户")) {
                    }
                }
                serialId = customer.getSerialId();
                /*
                 * 根据客户状态进行相应的显示
                 */
                if (status != null) {
                    // Each status shows exactly one of the four sections. Non-owners lose name
                    // editing, and for most statuses also lose that section.
                    if (status.equals("有效客户")) {// 有效
                        mWillingLayout.setVisibility(View.VISIBLE);
                        mOrderingLayout.setVisibility(View.GONE);
                        mDealingLayout.setVisibility(View.GONE);
                        mLosingLayout.setVisibility(View.GONE);
                        //意向等级选择
                        mWillingLevel_txt.setClickable(true);
                            //来源选择
                        mCreateReason_txt.setClickable(true);
                        mWillingLevel_txt.setTextColor(getResources().getColor(R.color.black));
                        mCreateReason_txt.setTextColor(getResources().getColor(R.color.black));
                          //意向车型选择
                        mWillingCarType_txt.setClickable(true);
                          //判断是否为本人负责的客户
                        if(!App.getLoginUser().getId().equals(customer.getConsultantId())){
                            mName_edit.setFocusableInTouchMode(false);
                            mWillingLevel_txt.setClickable(false);
                            mCreateReason_txt.setClickable(false);
                            mWillingCarType_txt.setClickable(false);
                            mWillingLayout.setVisibility(View.GONE);
                        }
                    } else if (status.equals("订车客户")) {//订车
                        mWillingLayout.setVisibility(View.GONE);
                        mOrderingLayout.setVisibility(View.VISIBLE);
                        mDealingLayout.setVisibility(View.GONE);
                        mLosingLayout.setVisibility(View.GONE);
                        //意向等级不能选
                        mWillingLevel_txt.setClickable(false);
                        //来源选择
                        mCreateReason_txt.setClickable(true);
                        //意向车型不能选
                        mWillingCarType_txt.setClickable(false);

                        // buyType holds a JSON string array whose last element is the car shown;
                        // for example ["BrandA","BrandA","Sedan"] shows "Sedan". A parse failure
                        // only logs.
                        if (customer.getBuyType() != null) {
                            try {
                                Gson gs = new Gson();
                                String jsonString = customer.getBuyType();
                                String[] strings = gs.fromJson(jsonString, String[].class);
                                mWillingCarType_txt.setText(strings[strings.length - 1]);
                                orderingBookingCar_txt.setText(strings[strings.length - 1]);
                                orderingBookingCar_txt.setBackgroundResource(R.color.white);
                            } catch (Exception e) {
                                XLog.e("没有订车车型");
                            }
                        }
                        //判断是否为本人负责的客户
                        if(!App.getLoginUser().getId().equals(customer.getConsultantId())){
                            mName_edit.setFocusableInTouchMode(false);
                            mOrderingLayout.setVisibility(View.GONE);
                        }
                    } else if (status.equals("成交客户")) {//成交
                        mWillingLayout.setVisibility(View.GONE);
                        mOrderingLayout.setVisibility(View.GONE);
                        mDealingLayout.setVisibility(View.VISIBLE);
                        mLosingLayout.setVisibility(View.GONE);
                        //意向等级不能选
                        mWillingLevel_txt.setClickable(false);
                        //来源不能选
                        mCreateReason_txt.setClickable(false);
                        //意向车型不能选
                        mWillingCarType_txt.setClickable(false);
                        //判断是否为本人负责的客户
                        if (!App.getLoginUser().getId().equals(customer.getConsultantId())){
                            // For 成交客户 the dealing section stays visible even for non-owners; only
                            // name editing is removed.
                            mName_edit.setFocusableInTouchMode(false);
                            mDealingLayout.setVisibility(View.VISIBLE);
                        }

                    } else if (status.equals("保有客户")) {//保有
                        mWillingLayout.setVisibility(View.GONE);
                        mOrderingLayout.setVisibility(View.GONE);
                        mDealingLayout.setVisibility(View.VISIBLE);
                        mLosingLayout.setVisibility(View.GONE);
                        //意向等级不能选
                        mWillingLevel_txt.setClickable(false);
                        //来源不能选
                        mCreateReason_txt.setClickable(false);
                        //意向车型不能选
                        mWillingCarType_txt.setClickable(false);
                        //判断是否为本人负责的客户
                        if(!App.getLoginUser().getId().equals(customer.getConsultantId())){
                            mName_edit.setFocusableInTouchMode(false);
                            mDealingLayout.setVisibility(View.VISIBLE);
                        }

                    } else if (status.equals("战败客户")) {//战败
                        mWillingLayout.setVisibility(View.GONE);
                        mOrderingLayout.setVisibility(View.GONE);
                        mDealingLayout.setVisibility(View.GONE);
                        mLosingLayout.setVisibility(View.VISIBLE);
                        //意向等级可以选
                        mWillingLevel_txt.setClickable(true);
                        mWillingLevel_txt.setTextColor(getResources().getColor(R.color.black));
                        //来源选择
                        mCreateReason_txt.setClickable(true);
                        mCreateReason_txt.setTextColor(getResources().getColor(R.color.black));
                        //意向车型不能选
                        mWillingCarType_txt.setClickable(false);

                        //判断是否为本人负责的客户
                        if(!App.getLoginUser().getId().equals(customer.getConsultantId())){
                            mName_edit.setFocusableInTouchMode(false);
                            mLosingLayout.setVisibility(View.GONE);
                        }
                    } else if (status.equals("申请战败")) {//申请战败
                        mWillingLayout.setVisibility(View.VISIBLE);
                        mOrderingLayout.setVisibility(View.GONE);
                        mDealingLayout.setVisibility(View.GONE);
                        mLosingLayout.setVisibility(View.GONE);
                        //意向等级可以选
                        mWillingLevel_txt.setClickable(true);
                        //来源选择
                        mCreateReason_txt.setClickable(true);
                        //意向车型
                        mWillingCarType_txt.setClickable(true);

                        //意向车型显示
                        Gson gs = new Gson();
                        String jsonString = customer.getCarType();
                        String[] strings = gs.fromJson(jsonString, String[].class);
                        if (strings != null) {
                            Serial serialsover_transform = SerialService.getInstance().getByCarTypeJsonArray(strings.toString());
                            if (serialsover_transform != null) {
                                if (serialsover_transform.getName().equals("未知")) {
                                    mWillingCarType_txt.setText("");
                                } else {
                                    mWillingCarType_txt.setText(serialsover_transform.getName());
                                }
                            } else {
                                mWillingCarType_txt.setText("");
                            }
                        }




                        // Booking, deal and lose icons are grayed while a loss application is
                        // pending.
                        ImageUtil.gray(textViewBookingCar.getBackground());
                        ImageUtil.gray(textViewDealCarSerial.getBackground());
                        ImageUtil.gray(textViewLoseReasonBg.getBackground());

                        //判断是否为本人负责的客户
                        if(!App.getLoginUser().getId().equals(customer.getConsultantId())){
                            mName_edit.setFocusableInTouchMode(false);
                            mWillingLayout.setVisibility(View.GONE);
                        }

                    } else if (status.equals("订车申请战败")) {//订车申请战败
                        mWillingLayout.setVisibility(View.VISIBLE);
                        mOrderingLayout.setVisibility(View.GONE);
                        mDealingLayout.setVisibility(View.GONE);
                        mLosingLayout.setVisibility(View.GONE);
                        //意向等级不能选
                        mWillingLevel_txt.setClickable(false);
                        //来源选择
                        mCreateReason_txt.setClickable(true);
                        //意向车型不能选
                        mWillingCarType_txt.setClickable(false);
                        if (customer.getBuyType() != null) {
                            Gson gs = new Gson();
                            String jsonString = customer.getBuyType();
                            String[] strings = gs.fromJson(jsonString, String[].class);

                            // A last element of 未知 is shown as blank.
                            if(strings[strings.length - 1].equals("未知")){
                                mWillingCarType_txt.setText("");
                            }else{
                                mWillingCarType_txt.setText(strings[strings.length - 1]);
                            }

                        }
                        ImageUtil.gray(textViewBookingCar.getBackground());
                        ImageUtil.gray(textViewDealCarSerial.getBackground());
                        // 已申请 in the lose slot shows that a loss application already exists.
                        textViewLoseReasonBg.setText("已申请");
                        textViewLoseReasonBg.setBackgroundResource(R.color.white);
                        textViewLoseReasonBg.setTextColor(getResources().getColor(R.color.main));
                        textViewBookingCar.setTextColor(getResources().getColor(R.color.gray));


                        //判断是否为本人负责的客户
                        if(!App.getLoginUser().getId().equals(customer.getConsultantId())){
                            mName_edit.setFocusableInTouchMode(false);
                            mWillingLayout.setVisibility(View.GONE);
                        }

                    }
                }
                // setInfo declares Exception. A failure there leaves the summary texts unset
                // without stopping the rest of the setup.
                try {
                    setInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // "init" mode only grays or restores the conversion button; it never opens the
                // conversion screen.
                canAddFromDeal("init");
            }

            // Runs for leads and customers alike, last, so it has the final say on whether the
            // source label is clickable.
            setCustomerReasonCanClickable(customer.getMergeSource(), customer.getCreateSource());
        }

    }

    /**
     * Sets visibility and editability of the form for the current customer. Status is fixed to
     * 有效客户 just below, so only the first branch is taken: owners may edit name, level, source and
     * car type, and non-owners see the willing section hidden. It finishes by enabling the phone
     * and setting the source lock.
     */
    public void setCustomerInfo() {

        // 状态固定按有效客户处理
        customer.getStatus();
        String status = "有效客户";
        if (status != null) {
            if (status.equals("有效客户")) {
                mWillingLayout.setVisibility(View.VISIBLE);
                mOrderingLayout.setVisibility(View.GONE);
                mDealingLayout.setVisibility(View.GONE);
                mLosingLayout.setVisibility(View.GONE);
                // Owner check against the customer's consultant. Both outcomes set every flag
                // explicitly, so a previous lookup cannot leave stale state.
                if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
                    mName_edit.setFocusableInTouchMode(false);
                    mWillingLevel_txt.setClickable(false);
                    mCreateReason_txt.setClickable(false);
                    mWillingCarType_txt.setClickable(false);
                    mWillingLayout.setVisibility(View.GONE);
                } else {
                    mName_edit.setFocusableInTouchMode(true);
                    mWillingLevel_txt.setClickable(true);
                    mCreateReason_txt.setClickable(true);
                    mWillingCarType_txt.setClickable(true);
                    mWillingLayout.setVisibility(View.VISIBLE);

                }
                // 未知 or a missing model shows a blank car type. Otherwise the part before the
                // first " 20" is shown.
                if (StringUtil.isNotEmpty(customer.getModelStat())) {
                    if (customer.getModelStat().equals("未知")) {
                        mWillingCarType_txt.setText("");
                    } else {
                        mWillingCarType_txt.setText(customer.getModelStat().split(" 20")[0]);
                    }

                } else {
                    mWillingCarType_txt.setText("");
                }

                // Remark mode shows only the basic-info summary and the content box, hiding the
                // four sections, the customer rows and the arrive and leave rows.
                if (mIsFromCustomerRemarkOther != null) {
                    ll_note_basic_info.setVisibility(View.VISIBLE);
                    ll_arrive_leave_info.setVisibility(View.GONE);
                    mCustomerInfoLinear.setVisibility(View.GONE);
                    mWillingLayout.setVisibility(View.GONE);
                    mOrderingLayout.setVisibility(View.GONE);
                    mDealingLayout.setVisibility(View.GONE);
                    mLosingLayout.setVisibility(View.GONE);

                    mTitle_txt.setText("添加备注");
                    mCustomerInfoLinearArriveTime.setVisibility(View.GONE);
                    mCustomerInfoLinearAwayTime.setVisibility(View.GONE);
                }
            } else if (status.equals("订车客户")) {
                mWillingLayout.setVisibility(View.GONE);
                mDealingLayout.setVisibility(View.GONE);
                mLosingLayout.setVisibility(View.GONE);
                if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
                    mName_edit.setFocusableInTouchMode(false);
                    mWillingLevel_txt.setClickable(false);
                    mCreateReason_txt.setClickable(false);
                    mWillingCarType_txt.setClickable(false);
                    mOrderingLayout.setVisibility(View.GONE);
                } else {
                    mName_edit.setFocusableInTouchMode(true);
                    mWillingLevel_txt.setClickable(false);
                    mCreateReason_txt.setClickable(true);
                    mWillingCarType_txt.setClickable(false);
                    mOrderingLayout.setVisibility(View.VISIBLE);
                }
                if (StringUtil.isNotEmpty(customer.getModelStat())) {
                    if (customer.getModelStat().equals("未知")) {
                        mWillingCarType_txt.setText("");
                    } else {
                        mWillingCarType_txt.setText(customer.getModelStat().split(" 20")[0]);
                        orderingBookingCar_txt.setText(customer.getModelStat());
                        if (customer.getModelStat().length() > 10) {
                            orderingBookingCar_txt.setTextSize(getResources().getDimension(R.dimen.mic_min_text_size));
                        }
                        orderingBookingCar_txt.setBackgroundResource(R.color.white);
                    }
                } else {
                    mWillingCarType_txt.setText("");
                }
            } else if (status.equals("成交客户")) {
                mWillingLayout.setVisibility(View.GONE);
                mOrderingLayout.setVisibility(View.GONE);
                mLosingLayout.setVisibility(View.GONE);
                if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
                    mName_edit.setFocusableInTouchMode(false);
                    mWillingLevel_txt.setClickable(false);
                    mCreateReason_txt.setClickable(false);
                    mWillingCarType_txt.setClickable(false);
                    mDealingLayout.setVisibility(View.VISIBLE);
                } else {
                    mName_edit.setFocusableInTouchMode(false);
                    mWillingLevel_txt.setClickable(false);
                    mCreateReason_txt.setClickable(false);
                    mWillingCarType_txt.setClickable(false);
                    mDealingLayout.setVisibility(View.VISIBLE);
                }
                // 成交车型
                if (StringUtil.isNotEmpty(customer.getModelStat())) {
                    if (customer.getModelStat().equals("未知")) {
                        mWillingCarType_txt.setText("");

                    } else {
                        mWillingCarType_txt.setText(customer.getModelStat().split(" 20")[0]);
                        textViewDealCarSerial.setText(customer.getModelStat());
                        textViewDealCarSerial.setBackgroundResource(R.color.white);
                        if (customer.getModelStat().length() > 10) {
                            textViewDealCarSerial.setTextSize(getResources().getDimension(R.dimen.mic_min_text_size));
                        }
                    }

                } else {
                    mWillingCarType_txt.setText("");
                    textViewDealCarSerial.setText("");
                }
                canAddFromDeal("init");

            } else if (status.equals("保有客户")) {
                mWillingLayout.setVisibility(View.GONE);
                mOrderingLayout.setVisibility(View.GONE);
                mLosingLayout.setVisibility(View.GONE);
                if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
                    mName_edit.setFocusableInTouchMode(false);
                    mWillingLevel_txt.setClickable(false);
                    mCreateReason_txt.setClickable(false);
                    mWillingCarType_txt.setClickable(false);
                    mDealingLayout.setVisibility(View.VISIBLE);
                } else {
                    mName_edit.setFocusableInTouchMode(false);
                    mWillingLevel_txt.setClickable(false);
                    mCreateReason_txt.setClickable(false);
                    mWillingCarType_txt.setClickable(false);
                    mDealingLayout.setVisibility(View.VISIBLE);
                }
                // 成交车型
                if (StringUtil.isNotEmpty(customer.getModelStat())) {
                    if (customer.getModelStat().equals("未知")) {
                        mWillingCarType_txt.setText("");
                    } else {
                        mWillingCarType_txt.setText(customer.getModelStat());
                    }
                } else {
                    XLog.e("没有成交车型");
                    mWillingCarType_txt.setText("");
                }
                canAddFromDeal("init");

            } else if (status.equals("战败客户")) {
                mWillingLayout.setVisibility(View.GONE);
                mOrderingLayout.setVisibility(View.GONE);
                mDealingLayout.setVisibility(View.GONE);
                if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
                    mName_edit.setFocusableInTouchMode(false);
                    mWillingLevel_txt.setClickable(true);
                    mCreateReason_txt.setClickable(false);
                    mWillingCarType_txt.setClickable(false);
                    mLosingLayout.setVisibility(View.GONE);
                } else {
                    mName_edit.setFocusableInTouchMode(true);
                    mWillingLevel_txt.setClickable(true);
                    mCreateReason_txt.setClickable(true);
                    mWillingCarType_txt.setClickable(false);
                    mLosingLayout.setVisibility(View.VISIBLE);
                }
                // 成交车型
                if (StringUtil.isNotEmpty(customer.getModelStat())) {
                    if (customer.getModelStat().equals("未知")) {
                        mWillingCarType_txt.setText("");
                    } else {
                        mWillingCarType_txt.setText(customer.getModelStat().split(" 20")[0]);
                    }
                } else {
                    XLog.e("没有成交车型");
                }
            } else if (status.equals("申请战败")) {
                mOrderingLayout.setVisibility(View.GONE);
                mDealingLayout.setVisibility(View.GONE);
                mLosingLayout.setVisibility(View.GONE);
                if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
                    mName_edit.setFocusableInTouchMode(false);
                    mWillingLevel_txt.setClickable(false);
                    mCreateReason_txt.setClickable(false);
                    mWillingCarType_txt.setClickable(false);
                    mWillingLayout.setVisibility(View.GONE);
                } else {
                    mName_edit.setFocusableInTouchMode(true);
                    mWillingLevel_txt.setClickable(true);
                    mCreateReason_txt.setClickable(true);
                    mWillingCarType_txt.setClickable(true);
                    mWillingLayout.setVisibility(View.VISIBLE);
                }
                if (StringUtil.isNotEmpty(customer.getModelStat())) {
                    if (customer.getModelStat().equals("未知")) {
                        mWillingCarType_txt.setText("");
                    } else {
                        mWillingCarType_txt.setText(customer.getModelStat().split(" 20")[0]);
                    }
                } else {
                    mWillingCarType_txt.setText("");
                }
                ImageUtil.gray(textViewBookingCar.getBackground());
                ImageUtil.gray(textViewDealCarSerial.getBackground());
                textViewLoseReasonBg.setText("已申请");
                textViewLoseReasonBg.setBackgroundResource(R.color.white);
                textViewLoseReasonBg.setTextColor(getResources().getColor(R.color.gray));
            } else if (status.equals("订车申请战败")) {
                mOrderingLayout.setVisibility(View.GONE);
                mDealingLayout.setVisibility(View.GONE);
                mLosingLayout.setVisibility(View.GONE);
                if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
                    mName_edit.setFocusableInTouchMode(false);
                    mWillingLevel_txt.setClickable(false);
                    mCreateReason_txt.setClickable(false);
                    mWillingCarType_txt.setClickable(false);
                    mWillingLayout.setVisibility(View.GONE);
                } else {
                    mName_edit.setFocusableInTouchMode(true);
                    mWillingLevel_txt.setClickable(false);
                    mCreateReason_txt.setClickable(true);
                    mWillingCarType_txt.setClickable(false);
                    mWillingLayout.setVisibility(View.VISIBLE);
                }
                if (StringUtil.isNotEmpty(customer.getModelStat())) {
                    if (customer.getModelStat().equals("未知")) {
                        mWillingCarType_txt.setText("");
                    } else {
                        mWillingCarType_txt.setText(customer.getModelStat().split(" 20")[0]);
                    }
                } else {
                    mWillingCarType_txt.setText("");
                }
                ImageUtil.gray(textViewBookingCar.getBackground());
                ImageUtil.gray(textViewDealCarSerial.getBackground());
                textViewLoseReasonBg.setText("已申请");
                textViewLoseReasonBg.setBackgroundResource(R.color.white);
                textViewLoseReasonBg.setTextColor(getResources().getColor(R.color.main));
                textViewBookingCar.setTextColor(getResources().getColor(R.color.gray));
            }

        }

        // The phone stays editable after a customer is shown, so the user can switch to another
        // number.
        mPhone_edit.setEnabled(true);
        setCustomerReasonCanClickable(customer.getMergeSource(), customer.getCreateSource());


    }
    //设置创建原因是否可选：主机厂/集团导入、系统对接及微店来源的客户，以及成交、保有客户不可修改

    private void setCustomerReasonCanClickable(String mergeSource, String createSource) {
        // mergeSource is expected as "source-subsource". An empty value, or one that does not
        // split into exactly two parts such as "A-B-C", is editable unless the customer is 保有客户 or
        // 成交客户. A two-part source whose first part is 主机厂/集团导入 or 系统对接, or where both createSource
        // and the second part are 微店, is locked in colorUnable. For example "展厅-自然到店" on a 有效客户
        // stays editable.
        if (TextUtils.isEmpty(mergeSource) || mergeSource.split("-").length != 2) {
            if (customer == null || TextUtils.isEmpty(customer.getStatus()) || (!customer.getStatus().equals("保有客户") && !customer.getStatus().equals("成交客户"))) {
                mCreateReason_txt.setTextColor(getResources().getColor(R.color.dark_gray));
                mCreateReason_txt.setClickable(true);
            } else {
                mCreateReason_txt.setTextColor(getResources().getColor(R.color.colorUnable));
                mCreateReason_txt.setClickable(false);
            }
        } else if (!mergeSource.split("-")[0].equals("主机厂/集团导入") && !mergeSource.split("-")[0].equals("系统对接") && (TextUtils.isEmpty(createSource) || !createSource.equals("微店") || TextUtils.isEmpty(createSource) || !mergeSource.split("-")[1].equals("微店"))) {
            if (customer == null || TextUtils.isEmpty(customer.getStatus()) || (!customer.getStatus().equals("保有客户") && !customer.getStatus().equals("成交客户"))) {
                mCreateReason_txt.setTextColor(getResources().getColor(R.color.dark_gray));
                mCreateReason_txt.setClickable(true);
            } else {
                mCreateReason_txt.setTextColor(getResources().getColor(R.color.colorUnable));
                mCreateReason_txt.setClickable(false);
            }
        } else {
            mCreateReason_txt.setTextColor(getResources().getColor(R.color.colorUnable));
            mCreateReason_txt.setClickable(false);
        }
    }

    /**
     * Ends the analytics page for this screen. The page start in onResume must pair with this end.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("AddArriveTaskScreen");
        MobclickAgent.onPause(this);
    }

    /**
     * Starts the analytics page that onPause ends.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("AddArriveTaskScreen");
        MobclickAgent.onResume(this);
    }

    /**
     * 信息赋值
     */
    private void setInfo() throws Exception {
        // Writes the lose-slot state, the last contact time and the history count, then grays
        // actions by status. Statuses 成交客户, 申请战败 and 战败客户 show 已申请 in the lose slot.
        if ("成交客户".equals(customer.getStatus()) || "申请战败".equals(customer.getStatus()) ||
                "战败客户".equals(customer.getStatus())) {// 设置战败原因为已申请
            textViewLoseReasonBg.setText("已申请");
            textViewLoseReasonBg.setTextColor(getResources().getColor(R.color.main));
            textViewLoseReasonBg.setBackgroundResource(R.color.white);
            textViewBookingCar.setTextColor(getResources().getColor(R.color.gray));
        }

        // If richFormat throws, the label keeps just its prefix instead of leaving the screen
        // without a label.
        if (customer.getLatestContactOn() != null) {
            try {
                textViewLastHistory.setText("上次商谈:" + DateUtil.richFormat(customer.getLatestContactOn()));
            } catch (Exception e) {
                textViewLastHistory.setText("上次商谈:");
            }
        }
        // A missing count reads as zero visits.
        if (customer.getHistoryCount() != null) {
            textViewHistoryQuantity.setText("商谈:" + customer.getHistoryCount() + "次");
        } else {
            textViewHistoryQuantity.setText("商谈:0次");
        }
        setOption();
    }

    /**
     * 成交客户的成交车型、战败原因和预定车型按钮置灰
     *
     */
    private void setOption() {
        // Only 成交客户 is grayed here. Other statuses are handled by the caller.
        if ("成交客户".equals(customer.getStatus())) {
            // 选中车型按钮设置为灰色
            ImageUtil.gray(textViewDealCarSerial.getBackground());

            ImageUtil.gray(textViewLoseReasonBg.getBackground());

            ImageUtil.gray(textViewBookingCar.getBackground());
        }

    }

	/**
	 * Dispatches every click by view id. Each early return calls onClickEventExit first, and each
	 * break reaches the single exit at the end, so every onClickEventEnter is matched by exactly
	 * one exit.
	 */
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.text_add_arrive_task_screen_willing_level:// 选择意向等级
				showWillingLevelDialog();
				break;
			case R.id.text_add_arrive_task_screen_willing_type:// 选择车系或车型
				// With a single brand the series list opens directly, otherwise the brand list
				// does. Both use request code 0, handled as the series result.
				if (PreferencesUtil.getBoolean("hasOnlyOneBrand", false)) {
					Intent serialIntent = new Intent(
							CustomerInfoFormCreateWillingAddArriveTaskScreen.this,
							SerialListScreen.class);
					startActivityForResult(serialIntent, 0);
				} else {
					Intent brandIntent = new Intent(
							CustomerInfoFormCreateWillingAddArriveTaskScreen.this,
							BrandListScreen.class);
					startActivityForResult(brandIntent, 0);
				}

				break;
			case R.id.text_add_arrive_task_screen_create_reason:// 选择意向来源
				Intent intent = new Intent(
						CustomerInfoFormCreateWillingAddArriveTaskScreen.this,
						HistoryFormSourceScreen.class);
				// Request 999 returns the source pair to the 999 case of onActivityResult.
				startActivityForResult(intent, 999);
				break;
			case R.id.text_view_add_arrive_screen_arrive_time:// 进店时间
				// An empty label opens the picker. Otherwise the user either clears the label,
				// leaving mArriveTime as it was, or picks again.
				if (mArriveTime_txt.getText().toString().equals("")) {
					showArriveTimeDate();
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									mArriveTime_txt.setText("");
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showArriveTimeDate();
								}
							});
				}
				break;
			case R.id.text_view_add_arrive_screen_away_time:// 离开时间
				if (mLeaveTime_txt.getText().toString().equals("")) {
					showAwayTimeDate();
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									mLeaveTime_txt.setText("");
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showAwayTimeDate();
								}
							});
				}
				break;
			case R.id.add_arrive_task_screen_customer_search_btn:
				// The search screen answers with result code 674. onActivityResult reads that
				// before looking at the request code.
				Intent intentSearch = new Intent(this, CustomerSearchListScreen.class);
				intentSearch.putExtra("getInfo", "info");
				this.startActivityForResult(intentSearch, 674);
				break;
			case R.id.image_button_history_form_screen_back:// 返回键
				// A normal caller gets a plain back unless a vehicle record or a lost flag would
				// be thrown away, in which case the user confirms first. Store and remark callers
				// get the customer back, and for 增换购按钮 also the history, with result 220; other
				// such callers get result 120.
				if (mIsFromCustomerStoreOther == null
						&& mIsFromCustomerRemarkOther == null) {
					if (vehicleCustomer == null
							&& (history == null || history.getIsLost() == null || !history
							.getIsLost())) {
						onBackPressed();
					} else {
						UIUtil.confirm(this, "提示", "退出后将无法保存已填写的商谈内容，是否确定退出？", "确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								customer = null;
								finish();
							}
						}, "取消", null);
					}
				} else {
					UIUtil.confirm(this, "提示", "确认离开此页面吗？离开后已填写信息将不会保留",
							"确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									Intent intentNewC = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("customer", customer);
									intentNewC.putExtras(bundle);
									if (StringUtil.isNotEmpty(buttonFromFlag)
											&& buttonFromFlag.equals("增换购按钮")) {
										Bundle bundle1 = new Bundle();
										bundle1.putSerializable("history", history);
										intentNewC.putExtras(bundle1);
										setResult(220, intentNewC);
									} else {
										setResult(120, intentNewC);
									}
									finish();
								}
							}, "取消", null);
				}
				break;
			// 删除已选标签
			case R.id.imgview_label1:
				if (textview_label1.getText() != null
						&& textview_label1.getText().toString() != null) {
					resetChoosedItemdLabel(textview_label1.getText().toString(), "del");
				}
				break;
			case R.id.imgview_label2:
				if (textview_label2.getText() != null
						&& textview_label2.getText().toString() != null) {
					resetChoosedItemdLabel(textview_label2.getText().toString(), "del");
				}
				break;
			case R.id.imgview_label3:
				if (textview_label3.getText() != null
						&& textview_label3.getText().toString() != null) {
					resetChoosedItemdLabel(textview_label3.getText().toString(), "del");
				}
				break;
			case R.id.imgview_label4:
				if (textview_label4.getText() != null
						&& textview_label4.getText().toString() != null) {
					resetChoosedItemdLabel(textview_label4.getText().toString(), "del");
				}
				break;
			case R.id.imgview_label5:
				if (textview_label5.getText() != null
						&& textview_label5.getText().toString() != null) {
					resetChoosedItemdLabel(textview_label5.getText().toString(), "del");
				}
				break;
			// 添加图片
			case R.id.text_view_me_history_form_screen_imgload: {
				// At five images the button grays and the upload screen is not opened.
				if (imgUrls != null && imgUrls.length >= 5) {
					UIUtil.toastLong("一个商谈记录最多添加5张图片");
					initHistoryImgManualGray(true);
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				initHistoryImgManualGray(false);
				Intent imgLoadIntent = new Intent(this,
						HistoryFormImgLoadScreen.class);
				// Tells the image screen how many images already exist, so it can limit the album
				// choice.
				if (imgUrls != null) {
					imgLoadIntent.putExtra("key_album_size",
							String.valueOf(imgUrls.length));
				}
				startActivityForResult(imgLoadIntent, 5);
			}
			break;
			// 待跟进任务
			case R.id.relative_layout_history_form_screen_retouch_task: {
				// Next-task dates need a lead, a customer, or the new-customer tag 3 first.
				if (saleLead == null && customer == null && CUSTOMER_TAG != 3) {
					UIUtil.toastCenter("请先填写客户信息");
					break;
				}
				if (saleLead != null) {
					// For leads, ownership here is the lead's user id. A non-owner's click does
					// nothing.
					if (!App.getLoginUser().getId().equals(saleLead.getUserId())) {
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
				}
				if (customer != null) {
					// A customer owned by someone else cannot set dates, unless the customer is
					// lost (战败客户) or has no consultant.
					if (customer.getConsultantId() != null
							&& !customer.getStatus().equals("战败客户")) {
						if (!App.getLoginUser().getId().equals(
								customer.getConsultantId())) {
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
					}
				}
				if (textViewRetouchTaskDate.getText().toString().equals("")) {
					showRetouchTaskDate();
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									history.setRetouchOn(null);
									textViewRetouchTaskDate.setText("");
									textViewRetouchTaskDate
											.setBackgroundResource(R.drawable.contact_out_big);
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showRetouchTaskDate();
								}
							});
				}
			}
			break;
			// 到店任务
			case R.id.relative_layout_history_form_screen_arrive_task: {
				if (saleLead == null && customer == null && CUSTOMER_TAG != 3) {
					UIUtil.toastCenter("请先填写客户信息");
					break;
				}

				if (saleLead != null) {
					if (!App.getLoginUser().getId().equals(saleLead.getUserId())) {
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
				}
				if (customer != null) {
					if (customer.getConsultantId() != null
							&& !customer.getStatus().equals("战败客户")) {
						if (!App.getLoginUser().getId().equals(
								customer.getConsultantId())) {
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
					}
				}
				if (textViewArriveTaskDate.getText().toString().equals("")) {
					showArriveTaskDate();
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									textViewArriveTaskDate.setText("");
									textViewArriveTaskDate
											.setBackgroundResource(R.drawable.contact_arrive_big);
									history.setShopVisitOn(null);
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showArriveTaskDate();
								}
							});
				}
			}
			break;
			// 完成订车动作
			case R.id.relative_layout_history_form_screen_booking_car: {
				if (saleLead == null && customer == null && CUSTOMER_TAG != 3) {
					UIUtil.toastCenter("请先填写客户信息");
					break;
				}

				if (saleLead != null) {
					if (!App.getLoginUser().getId().equals(saleLead.getUserId())) {
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
				}
				if (customer != null) {
					// A customer without a sale event id was never uploaded, so ordering is
					// refused while the network is poor.
					if (customer.getSaleEventId() == null && !NetUtil.goodNet()) {
						UIUtil.toastCenter("没有上传到服务器的客户不可以做订车操作");
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
					if (customer.getConsultantId() != null
							&& !customer.getStatus().equals("战败客户")) {
						if (!App.getLoginUser().getId().equals(
								customer.getConsultantId())) {
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						// A pending loss application, plain or after an order, blocks a new order.
						if ("申请战败".equals(customer.getStatus())) {
							UIUtil.toastLong("战败审批中，不能进行订车操作");
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						if ("订车申请战败".equals(customer.getStatus())) {
							UIUtil.toastLong("战败审批中，不能进行订车操作");
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
					}
				}
				// An empty label opens the booking screen with request 7. Otherwise the user
				// either cancels, which restores the level text, drops the vehicle record and
				// resets the order views, or books again.
				if (textViewBookingCar.getText().toString().equals("")) {//点击进去
					Intent bookingDeliveryIntent = new Intent(this,
							HistoryFormBookingDeliveryScreen.class);
					if (customer != null)
						if (customer.getId() != null) {
							bookingDeliveryIntent.putExtra("key_customer_id",
									customer.getId());
						}
					bookingDeliveryIntent.putExtra("key_booking_title", "订车");
					if (vehicleCustomer != null) {
						bookingDeliveryIntent.putExtra("key_booking_id",
								vehicleCustomer.getId());
					}
					startActivityForResult(bookingDeliveryIntent, 7);
				} else {
					UIUtil.confirm(this, "提示", null, "取消订车",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									mWillingLevel_txt.setText(mWillingLevel);
									vehicleCustomer = null;
									recoverOrder();
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									Intent bookingDeliveryIntent = new Intent(
											CustomerInfoFormCreateWillingAddArriveTaskScreen.this,
											HistoryFormBookingDeliveryScreen.class);
									if (customer != null)
										if (customer.getId() != null) {
											bookingDeliveryIntent.putExtra(
													"key_customer_id",
													customer.getId());
										}
									bookingDeliveryIntent.putExtra(
											"key_booking_title", "订车");
									if (vehicleCustomer != null) {
										bookingDeliveryIntent
												.putExtra("key_booking_id",
														vehicleCustomer.getId());
									}
									startActivityForResult(
											bookingDeliveryIntent, 7);
								}
							});
				}
			}
			break;
			// 完成交车动作
			case R.id.relative_layout_history_form_screen_deal: {
				// Delivery always needs a good network, so that check comes before any other.
				if(!NetUtil.goodNet()){
					UIUtil.toastCenter("交车操作需在联网条件下进行");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (saleLead == null && customer == null && CUSTOMER_TAG != 3) {
					UIUtil.toastCenter("请先填写客户信息");
					break;
				}
				
				if (saleLead != null) {
					if (!App.getLoginUser().getId().equals(saleLead.getUserId())) {
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
				}
				if (customer != null) {
					if (customer.getConsultantId() != null
							&& !customer.getStatus().equals("战败客户")) {
						if (!App.getLoginUser().getId().equals(
								customer.getConsultantId())) {
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						if ("申请战败".equals(customer.getStatus())) {
							UIUtil.toastLong("战败审批中，不能进行交车操作");
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						if ("订车申请战败".equals(customer.getStatus())) {
							UIUtil.toastLong("战败审批中，不能进行交车操作");
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
					}
				}
				// Same flow as booking, with the delivery title and request 8.
				if (textViewDealCarSerial.getText().toString().equals("")) {
					Intent deliveryIntent = new Intent(this,
							HistoryFormBookingDeliveryScreen.class);
					if (customer != null)
						if (customer.getId() != null) {
							deliveryIntent.putExtra("key_customer_id",
									customer.getId());
						}
					deliveryIntent.putExtra("key_delivery_title", "交车");
					if (vehicleCustomer != null) {
						deliveryIntent.putExtra("key_booking_id",
								vehicleCustomer.getId());
					}
					startActivityForResult(deliveryIntent, 8);
				} else {
					UIUtil.confirm(this, "提示", null, "取消交车",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									mWillingLevel_txt.setText(mWillingLevel);
									vehicleCustomer = null;
									// recoverDeal resets the deal views and history deal fields,
									// then booking and loss become selectable again.
									recoverDeal();
									willingBookingCar_layout.setClickable(true);
									willingLosing_layout.setClickable(true);
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									Intent deliveryIntent = new Intent(
											CustomerInfoFormCreateWillingAddArriveTaskScreen.this,
											HistoryFormBookingDeliveryScreen.class);
									if (customer != null)
										if (customer.getId() != null) {
											deliveryIntent.putExtra(
													"key_customer_id",
													customer.getId());
										}
									deliveryIntent.putExtra(
											"key_delivery_title", "交车");
									if (vehicleCustomer != null) {
										deliveryIntent.putExtra(
												"key_booking_id",
												vehicleCustomer.getId());
									}
									startActivityForResult(deliveryIntent, 8);
								}
							});
				}
			}
			break;
			// 战败原因
			case R.id.relative_layout_history_form_screen_lose_reason:

				// Leads cannot be marked lost here.
				if (saleLead != null) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (customer != null) {
					// Only the customer's own consultant may record a loss; a customer without a
					// consultant is refused as well.
					if (customer.getConsultantId() != null) {
						if (!App.getLoginUser().getId().equals(
								customer.getConsultantId())) {
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
					} else {
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
					// A pending booking or delivery record excludes a loss.
					if (vehicleCustomer != null) {
						NBSEventTraceEngine.onClickEventExit();
						return;
					}

					// Only customers already synced to the server may record a loss, and not while
					// an application is pending.
					if (customer.getIsSync() != null && customer.getIsSync()) {
						if ("申请战败".equals(customer.getStatus())) {
							UIUtil.toastLong("战败审批中，无需重复申请");
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						if ("订车申请战败".equals(customer.getStatus())) {
							UIUtil.toastLong("战败审批中，无需重复申请");
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						if (textViewLoseReasonBg.getText().toString().equals("")) {
							showLoseReasonLabelDialog();
						} else {
							UIUtil.confirm(this, "提示", null, "取消选择",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0,
															int arg1) {
											// Cancelling clears every lose field on history,
											// restores the lose icon and reopens booking and
											// delivery.
											history.setLoseReason(null);
											history.setLoseReasonArr(null);
											history.setLoseReasonRemark(null);
											history.setIsLost(null);
											textViewLoseReasonBg.setText("");
											textViewLoseReasonBg.setVisibility(View.VISIBLE);
											textViewLoseReasonBg.setBackgroundResource(R.drawable.contact_lose_big);
											textViewDealCarSerial
													.getBackground()
													.setColorFilter(null);
											textViewBookingCar.getBackground()
													.setColorFilter(null);
											textViewBookingCar
													.setTextColor(getResources().getColor(
															R.color.main));
											willingBookingCar_layout
													.setClickable(true);
											willingDealingCar_layout
													.setClickable(true);
										}

									}, "重新选择",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0,
															int arg1) {
											showLoseReasonLabelDialog();
										}
									});
						}
					} else {
						UIUtil.toastLong("该客户尚未上传至云端，不能填写战败商谈。");
					}
				} else {
					UIUtil.toastCenter("请先填写客户信息");
				}

				break;
			case R.id.relative_layout_add_arrive_task_conversion:
			{
				// Conversion needs arrive and leave times with leave not before arrive. A bad
				// leave time is cleared so it has to be picked again.
				if (mArriveTime_txt.getText().equals("")) {
					UIUtil.toastCenter("请选择进店时间");
					mArriveTime_txt.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (mLeaveTime_txt.getText().equals("")) {
					UIUtil.toastCenter("请选择离店时间");
					mLeaveTime_txt.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (mArriveTime != null && mLeaveTime.before(mArriveTime)) {
					UIUtil.toastCenter("不能选择进店时间之前的时间");
					mLeaveTime_txt.setText("");
					mLeaveTime = null;
					NBSEventTraceEngine.onClickEventExit();
					return;
				}

				// Clicks within 5000 ms of the last accepted save or conversion are refused. For
				// example, with lastClick at 8000 a click at 12000 is 4000 ms later and is
				// refused, while one at 13500 passes and becomes the new lastClick.
				if ((System.currentTimeMillis() - lastClick) > 5000) {
					lastClick = System.currentTimeMillis();
				} else {
					UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}

				// A retained (保有) customer with an unknown car type cannot be converted until a
				// manager sets the type.
				if (customer.getStatus().equals("保有客户")) {
					if (mWillingCarType_txt.getText().toString().equals("未知")) {
						UIUtil.toastCenter("车型未知，请联系经理修改");
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
				}
				// The conversion itself starts in the callback of this request. The returned
				// string is the field value at the time the request is sent, so it reflects the
				// previous answer.
				String isCanAddNetOk = canAddFromDeal("click");
				if ("wrong".equals(isCanAddNetOk)) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}

				break;
			}
			// Introducing a customer needs a network, both times, and leave not before arrive,
			// checked before anything is written to history.
			case R.id.relative_layout_add_arrive_task_introduce: {// 介绍客户
				if (!NetUtil.goodNet()) {
					UIUtil.toastCenter("介绍客户操作需在联网条件下进行");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (mArriveTime_txt.getText().equals("") || mArriveTime == null) {
					UIUtil.toastCenter("请选择进店时间");
					mArriveTime_txt.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (mLeaveTime_txt.getText().equals("")) {
					UIUtil.toastCenter("请选择离店时间");
					mLeaveTime_txt.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (mArriveTime != null && mLeaveTime.before(mArriveTime)) {
					UIUtil.toastCenter("不能选择进店时间之前的时间");
					mLeaveTime_txt.setText("");
					mLeaveTime = null;
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// Chosen labels are joined in insertion order and the trailing comma is cut; for
				// example {A, B} gives "A,B,", then "A,B". An empty set leaves history's labels
				// unchanged.
				String selecttabs = null;
				StringBuilder selecttabsSb = new StringBuilder("");
				if (choosedItemSet != null && choosedItemSet.size() != 0) {
					for (String item : choosedItemSet) {
						selecttabsSb.append(item + ",");
					}
					selecttabs = selecttabsSb.toString();
				}
				if (selecttabs != null && !"".equals(selecttabs)) {
					historyStageLabelsSel = selecttabs.substring(0,
							selecttabs.length() - 1);
					history.setStageLabels(historyStageLabelsSel);
				}
				history.setStages(historyStagesSel);

				if (customer.getStatus().equals("保有客户")) {
					if (mWillingCarType_txt.getText().toString().equals("未知")) {
						UIUtil.toastCenter("车型未知，请联系经理修改");
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
				}
				// The introduce screen gets this customer's remote id as introducer, plus the
				// content, times, stage data and sale event id, and starts without a result.
				Intent intentIntroduce = new Intent(
						CustomerInfoFormCreateWillingAddArriveTaskScreen.this,
						CustomerInfoFormCreateWillingScreen.class);
				intentIntroduce.putExtra("key_introducer_id",
						customer.getRemoteId());
				intentIntroduce.putExtra("key_introducer_content",
						editTextContent.getText().toString());
				intentIntroduce.putExtra("key_introducer_reason", "到店");
				intentIntroduce.putExtra("buttonFromFlag", "转介绍按钮");
				intentIntroduce.putExtra("from_add_arrive_task_screen",
						"fromAddArriveTaskScreen");
				intentIntroduce.putExtra(
						"key_conversion_arriveon",
						mArriveTime.getTime());
				intentIntroduce.putExtra(
						"key_conversion_leaveon",
						mLeaveTime.getTime());
				intentIntroduce.putExtra("key_conversion_stages",
						history.getStages());
				intentIntroduce.putExtra("key_conversion_stage_labels",
						history.getStageLabels());
				intentIntroduce.putExtra("key_conversion_sale_event_id",
						customer.getSaleEventId());

				if (StringUtil.isNotEmpty(mCreateReason)
						|| !"-".equals(mCreateReason)) {
					intentIntroduce.putExtra("key_introducer_create_reason",
							mCreateReason);// 介绍传递
				}

				startActivity(intentIntroduce);

				break;
			}
			// 订车状态 待跟进任务
			case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_retouch_task:
				// In the ordering section only the customer's consultant may set dates.
				if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (orderingNextRetouch_txt.getText().toString().equals("")) {
					showRetouchTaskDate();
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									history.setRetouchOn(null);
									orderingNextRetouch_txt.setText("");
									orderingNextRetouch_txt
											.setBackgroundResource(R.drawable.contact_out_big);
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showRetouchTaskDate();
								}
							});
				}
				break;
			// 订车状态 到店任务
			case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_arrive_task:
				if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (orderingNextArrive_txt.getText().toString().equals("")) {
					showArriveTaskDate();
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									orderingNextArrive_txt.setText("");
									orderingNextArrive_txt
											.setBackgroundResource(R.drawable.contact_arrive_big);
									history.setShopVisitOn(null);
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showArriveTaskDate();
								}
							});
				}
				break;
			// 订车状态 订车动作
			case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_booking_car: {
				if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (TAG != null) {
					UIUtil.toastCenter("订车信息尚未同步云端，请同步后再操作");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// Both branches open the booking screen with request 7, so an existing booking can
				// be replaced but not cancelled here.
				if (orderingBookingCar_txt.getText().toString().equals("")) {
					Intent bookingDeliveryIntent = new Intent(this,
							HistoryFormBookingDeliveryScreen.class);
					if (customer != null)
						if (customer.getId() != null) {
							bookingDeliveryIntent.putExtra("key_customer_id",
									customer.getId());
						}
					bookingDeliveryIntent.putExtra("key_booking_title", "订车");
					if (vehicleCustomer != null) {
						bookingDeliveryIntent.putExtra("key_booking_id",
								vehicleCustomer.getId());
					}
					startActivityForResult(bookingDeliveryIntent, 7);
				} else {
					Intent bookingDeliveryIntent = new Intent(this,
							HistoryFormBookingDeliveryScreen.class);
					if (customer != null)
						if (customer.getId() != null) {
							bookingDeliveryIntent.putExtra("key_customer_id",
									customer.getId());
						}
					bookingDeliveryIntent.putExtra("key_booking_title", "订车");
					if (vehicleCustomer != null) {
						bookingDeliveryIntent.putExtra("key_booking_id",
								vehicleCustomer.getId());
					}
					startActivityForResult(bookingDeliveryIntent, 7);
				}
			}
			break;
			// 订车状态 完成交车动作
			case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_deal:
				// In the ordering section only the owner may record a delivery, and only with a
				// good network.
				if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if(!NetUtil.goodNet()){
					UIUtil.toastCenter("交车操作需在联网条件下进行");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (orderingDealingCar_txt.getText().toString().equals("")) {
					Intent deliveryIntent = new Intent(this,
							HistoryFormBookingDeliveryScreen.class);
					if (customer != null)
						if (customer.getId() != null) {
							deliveryIntent.putExtra("key_customer_id",
									customer.getId());
						}
					deliveryIntent.putExtra("key_delivery_title", "交车");
					if (vehicleCustomer != null) {
						deliveryIntent.putExtra("key_booking_id",
								vehicleCustomer.getId());
					}
					startActivityForResult(deliveryIntent, 8);
				} else {
					UIUtil.confirm(this, "提示", null, "取消交车",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									mWillingLevel_txt.setText(mWillingLevel);
									vehicleCustomer = null;
									recoverDeal();
									orderingBookingCar_layout
											.setClickable(true);
									orderingBookingCar_txt.getBackground()
											.setColorFilter(null);
									orderingLosing_layout.setClickable(true);
									orderingDealingCar_txt.getBackground()
											.setColorFilter(null);
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									Intent deliveryIntent = new Intent(
											CustomerInfoFormCreateWillingAddArriveTaskScreen.this,
											HistoryFormBookingDeliveryScreen.class);
									if (customer != null)
										if (customer.getId() != null) {
											deliveryIntent.putExtra(
													"key_customer_id",
													customer.getId());
										}
									deliveryIntent.putExtra(
											"key_delivery_title", "交车");
									if (vehicleCustomer != null) {
										deliveryIntent.putExtra(
												"key_booking_id",
												vehicleCustomer.getId());
									}
									startActivityForResult(deliveryIntent, 8);
								}
							});
				}
				break;
			// 订车状态 战败原因
			case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_lose_reason:
				if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// A vehicle record excludes a loss. So does a customer already lost or with a loss
				// application pending.
				if (vehicleCustomer != null) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if ("战败客户".equals(customer.getStatus())) {
					UIUtil.toastLong("该客户已是战败客户，不用再申请战败了哦~");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if ("申请战败".equals(customer.getStatus())) {
					// Shows 已申请 as well as the toast, so the slot reflects the pending
					// application.
					orderingLosingCar_txt.setText("已申请");
					UIUtil.toastLong("战败审批中，无需重复申请");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if ("订车申请战败".equals(customer.getStatus())) {
					orderingLosingCar_txt.setText("已申请");
					UIUtil.toastLong("战败审批中，无需重复申请");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (orderingLosingCar_txt.getText().toString().equals("")) {
					// Request 9 returns the loss pair to the 9 case of onActivityResult.
					startActivityForResult(new Intent(this,
							HistoryFormLoseReasonScreen.class), 9);
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									history.setLoseReason(null);
									history.setLoseReasonArr(null);
									history.setLoseReasonRemark(null);
									history.setIsLost(null);
									orderingLosingCar_txt.setText("");
									orderingLosingCar_txt
											.setVisibility(View.VISIBLE);
									orderingLosingCar_txt
											.setBackgroundResource(R.drawable.contact_lose_big);
									orderingBookingCar_txt.getBackground()
											.setColorFilter(null);
									orderingDealingCar_txt.getBackground()
											.setColorFilter(null);
									orderingBookingCar_txt
											.setTextColor(getResources().getColor(
													R.color.main));
									orderingBookingCar_layout
											.setClickable(true);
									orderingDealingCar_layout
											.setClickable(true);
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									startActivityForResult(
											new Intent(
													CustomerInfoFormCreateWillingAddArriveTaskScreen.this,
													HistoryFormLoseReasonScreen.class),
											9);
								}
							});
				}
				break;
			// 待跟进任务
			case R.id.relative_layout_customer_info_vehicle_history_form_screen_retouch_task:
				// In the dealing section only the owner may set the next retouch date.
				if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (dealingNextRetouch_txt.getText().toString().equals("")) {
					showRetouchTaskDate();
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									history.setRetouchOn(null);
									dealingNextRetouch_txt.setText("");
									dealingNextRetouch_txt
											.setBackgroundResource(R.drawable.contact_out_big);
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showRetouchTaskDate();
								}
							});
				}
				break;
			// 到店任务
			case R.id.relative_layout_customer_info_vehicle_history_form_screen_arrive_task:
				if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (dealingNextArrive_txt.getText().toString().equals("")) {
					showArriveTaskDate();
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									dealingNextArrive_txt.setText("");
									dealingNextArrive_txt
											.setBackgroundResource(R.drawable.contact_arrive_big);
									history.setShopVisitOn(null);
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showArriveTaskDate();
								}
							});
				}
				break;
			// 战败状态 待跟进任务
			case R.id.relative_layout_customer_info_vehicle_booking_history_lose_form_screen_retouch_task:
				// In the losing section only the owner may set dates.
				if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (losingNextRetouch_txt.getText().toString().equals("")) {
					showRetouchTaskDate();
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									history.setRetouchOn(null);
									losingNextRetouch_txt.setText("");
									losingNextRetouch_txt
											.setBackgroundResource(R.drawable.contact_out_big);
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showRetouchTaskDate();
								}
							});
				}
				break;
			// 战败状态 到店任务
			case R.id.relative_layout_customer_info_vehicle_booking_history_lose_form_screen_arrive_task:
				if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (losingNextArrive_txt.getText().toString().equals("")) {
					showArriveTaskDate();
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									losingNextArrive_txt.setText("");
									losingNextArrive_txt
											.setBackgroundResource(R.drawable.contact_arrive_big);
									history.setShopVisitOn(null);
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showArriveTaskDate();
								}
							});
				}
				break;
			// 商谈阶段选择
			case R.id.text_view_history_form_screen_radio_one:
				// The text labels beside the stage buttons check the matching button, which
				// triggers onCheckedChanged.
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
			case R.id.button_add_arrive_screen_save:// 保存
			{
				// Shares lastClick with the conversion click, so a save and a conversion within
				// 5000 ms of each other also refuse the second one.
				if ((System.currentTimeMillis() - lastClick) > 5000) {
					lastClick = System.currentTimeMillis();
				} else {
					UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// The phone must be non-blank and six to twelve characters long, the same range
				// the lookups use.
				if (mPhone_edit.getText().toString().trim().equals("")) {
					UIUtil.toastCenter("手机号码不能为空，请输入");
					mPhone_edit.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (mPhone_edit.length() < 6 || mPhone_edit.length() > 12) {
					UIUtil.toastCenter("请输入6-12位手机号码");
					mPhone_edit.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// The phone goes into the lead if there is one, otherwise into the customer.
				mPhone = mPhone_edit.getText().toString();
				if (saleLead != null) {
					saleLead.setPhone(mPhone);
				} else {
					customer.setPhone(mPhone);
				}
				// The name must be non-blank. For customers it is also copied to history.
				if (mName_edit.getText().toString().trim().equals("")) {
					UIUtil.toastCenter("姓名不能为空，请输入");
					mName_edit.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				mName = mName_edit.getText().toString();
				if (saleLead != null) {
					saleLead.setName(mName);
				} else {
					customer.setName(mName);
					history.setCustomerName(mName);
				}
				// The level label must show something before the stored value is compared with it.
				if (TextUtils.isEmpty(mWillingLevel_txt.getText())) {
					UIUtil.toastCenter("请选择意向等级");
					mWillingLevel_txt.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}

				// When the label differs from mWillingLevel, the label wins. Display labels 成交, 战败
				// and O(订车) are not written back; for example a customer stored as "O" shows 成交,
				// so mWillingLevel becomes 成交 while the customer keeps "O".
				if (TextUtils.isEmpty(mWillingLevel)
						|| !mWillingLevel.equals(mWillingLevel_txt.getText())) {
					mWillingLevel = mWillingLevel_txt.getText().toString();
					if (customer != null
							&& !(mWillingLevel.equals("成交")
							|| mWillingLevel.equals("战败") || mWillingLevel
							.equals("O(订车)"))) {
						customer.setWillingLevel(mWillingLevel);
						history.setWillingLevel(mWillingLevel);
					}
				}
				// A car type is required unless a series id is already known.
				if (TextUtils.isEmpty(mWillingCarType_txt.getText()) && TextUtils.isEmpty(serialId)) {
					XLog.d("777777777777777777777777");
					UIUtil.toastCenter("请选择意向车系");
					mWillingCarType_txt.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// mWillingCarType is set only by the series picker, so the type is written only
				// when a series was picked on this screen.
				if (!TextUtils.isEmpty(mWillingCarType)) {
					if (mWillingCarType.equals("未知")) {
						UIUtil.toastCenter("车型未知，请联系经理修改");
						NBSEventTraceEngine.onClickEventExit();
						return;
					}	
					if(saleLead != null){
						saleLead.setCarType(mWillingCarType);
						saleLead.setSerialId(serialId);
					}else{
						customer.setCarType(mWillingCarType);
						history.setHisSerialId(serialId);
					}
				}
				// The source must be set and must not be the bare "-" separator.
				if (TextUtils.isEmpty(mCreateReason) || "-".equals(mCreateReason)) {
					UIUtil.toastCenter("请选择客户来源");
					mCreateReason_txt.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				} else {
					history.setCreateReason(mCreateReason);
				}
				// Remark mode skips the time checks because its time rows are hidden.
				if (mIsFromCustomerRemarkOther == null) {
					if (mArriveTime_txt.getText().equals("")) {
						UIUtil.toastCenter("请选择进店时间");
						mArriveTime_txt.requestFocus();
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
					if (mLeaveTime_txt.getText().equals("")) {
						UIUtil.toastCenter("请选择离店时间");
						mLeaveTime_txt.requestFocus();
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
					if (mArriveTime != null && mLeaveTime.before(mArriveTime)) {
						UIUtil.toastCenter("不能选择进店时间之前的时间");
						mLeaveTime_txt.setText("");
						mLeaveTime = null;
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
				}

				// Links the history to the customer, including the remote id, before saveCust
				// reads history.getCustomer().
				if (customer != null) {
					history.setCustomer(customer);
					history.setRemoteCustomerId(customer.getRemoteId());
				}

				history.setUser(App.getLoginUser());
				history.setUserPhone(App.getLoginUser().getPhone());
				// Contact time is the moment of the save, not the arrive time.
				history.setContactOn(new Date());

				// Of the reason values only 来电, 去电, 备注 and 未接 are kept as they are; any other
				// value is saved as 到店.
				if ("来电".equals(reason)) {
					history.setReason(reason);
				} else if ("去电".equals(reason)) {
					history.setReason(reason);
				} else if ("备注".equals(reason)) {
					history.setReason(reason);
				} else if ("未接".equals(reason)) {
					history.setReason(reason);
				} else {
					history.setReason("到店");
				}
				history.setCustomerPhone(mPhone);

				XLog.d("CUSTOMER_TAG =" + CUSTOMER_TAG);

				// Tag 1 is a lead and only its user may convert it. Tag 2 is an existing customer.
				// Tag 3 is a new customer or one taken from the intent. Any other tag saves
				// nothing.
				if (CUSTOMER_TAG == 1) {

					if (!App.getLoginUser().getId().equals(saleLead.getUserId())) {
						UIUtil.toastCenter(saleLead.getUserName() + "的线索，无法进行操作");
						NBSEventTraceEngine.onClickEventExit();
						return;
					}

					saveSaleToCust(true);
				} else if (CUSTOMER_TAG == 2) {
					// A customer owned by someone else is still saved through saveCust;
					// syncHistory then reports the non-owner result.
					if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
						saveCust();
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
					String status = customer.getStatus();

					// Every listed status goes through saveCust. Only 保有客户 first refuses an
					// unknown car type.
					if (status.equals("有效客户")) {
						saveCust();
					} else if (status.equals("订车客户")) {
						saveCust();
					} else if (status.equals("成交客户")) {
						saveCust();
					} else if (status.equals("保有客户")) {
						if (mWillingCarType_txt.getText().toString().equals("未知")) {
							UIUtil.toastCenter("车型未知，请联系经理修改");
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						saveCust();
					} else if (status.equals("战败客户")) {
						saveCust();
					} else if (status.equals("申请战败")) {
						saveCust();
					} else if (status.equals("订车申请战败")) {
						saveCust();
					}
				} else if (CUSTOMER_TAG == 3) {
					saveSaleToCust(true);
				}
			}
			break;
		}

		NBSEventTraceEngine.onClickEventExit();
	}


    // Adds or removes a chosen label and shows up to five chosen labels in two rows
    public void resetChoosedItemdLabel(String label,String opt){
    	// Removing needs a non-empty label and an existing set. Adding creates the set on demand.
    	// The grid is then re-marked from the set, and the chips are redrawn in insertion order:
    	// up to three in the first row, four and five in the second.
    	if(opt.equals("del")){
    		if(StringUtil.isNotEmpty(label)){
    			if(choosedItemSet != null){
    				choosedItemSet.remove(label);
    			}
    		}
    	}else{
    		if(choosedItemSet==null){
    			choosedItemSet = new LinkedHashSet<String>();
    		}
    		choosedItemSet.add(label);
    	}


		// Re-marks the current stage's checkboxes from the set, so labels chosen under this stage
		// stay checked.
		gridAdapter.refresh(historyStageLabels, choosedItemSet);
    	if(choosedItemSet != null){
    		String[] choosedItemArry= new String[choosedItemSet.size()];
    		choosedItemSet.toArray(choosedItemArry);
    		// More than five labels show nothing new; the grid click already stops at five.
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
    	}else{
    		XLog.d("******************7777777**************");
    		ll_label1.setVisibility(View.GONE);
   			ll_label2.setVisibility(View.GONE);
    	}

    }

    /**
     * true grays the add-image button at the image limit; false removes the filter.
     */
    @SuppressLint("NewApi")
	private void initHistoryImgManualGray(boolean isGray) {
        if (isGray) {
            ImageUtil.gray(textViewHistoryImgLoad.getBackground());
        } else {
            textViewHistoryImgLoad.getBackground().setColorFilter(null);
        }
    }

    /**
     * Closes the screen after a save that could not upload. Manual remark and arrive reasons only
     * return RESULT_OK. For a history reason of 到店, 来电 or 去电, the customer's info screen opens
     * first; any other reason returns RESULT_OK.
     */
    private void routeHistoryAction() {
        UIUtil.dismissLoadingDialog();
        if ("value_reason_manual_remark".equals(reason)) {
            XLog.e("从客户信息界面新建3333333333333");
            setResult(Activity.RESULT_OK);
        } else if ("value_reason_manual_arrive".equals(reason)) {
            XLog.e("从客户信息界面新建4444444444444");
            setResult(Activity.RESULT_OK);
        } else if ("到店".equals(history.getReason())) {
            startCustomerInfoScreenFromCall();
        } else if ("来电".equals(history.getReason())) {
            startCustomerInfoScreenFromCall();
        } else if ("去电".equals(history.getReason())) {
            startCustomerInfoScreenFromCall();
        } else {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }

    /**
     * Opens the info screen that matches the customer's status: willing for 有效客户, 申请战败 and 战败客户;
     * booking for 订车客户 and 订车申请战败; deal screen for the rest. It opens on page 1 and then
     * broadcasts a refresh to the main screen.
     */
    private void startCustomerInfoScreenFromCall() {
        setResult(5);
        Intent intent;
        if ("有效客户".equals(history.getCustomer().getStatus()) || "申请战败".equals(history.getCustomer().getStatus())
                || "战败客户".equals(history.getCustomer().getStatus())) {
            intent = new Intent(this, CustomerInfoWillingScreen.class);
        } else if ("订车客户".equals(history.getCustomer().getStatus()) || "订车申请战败".equals(history.getCustomer().getStatus())) {
            intent = new Intent(this, CustomerInfoBookingScreen.class);
        } else {
            intent = new Intent(this, CustomerInfoDealScreen.class);
        }
        intent.putExtra("key_customer_id", history.getCustomerId());
        intent.putExtra("key_viewpager_id", 1 + "");
        startActivityForResult(intent, 0);
        Intent intentRefresh = new Intent();
        intentRefresh.setAction(MainScreen.MAIN_SCREEN_ACTION_UI_REFRESH);
        App.getApp().sendBroadcast(intentRefresh);
    }

    /**
     * Accepts dates from midnight today up to the 181-day bound and writes the same date into all
     * four retouch labels. Whichever section is showing then shows it, and history gets the date.
     */
    private void showRetouchTaskDate() {
        UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {
            @Override
            public boolean save(Date date) {
                if (date.before(todayZero)) {
                    UIUtil.toastLong("不能选择今日之前的日期！");
                    return false;
                } else if (date.after(sixMonthLatterZero)) {
                    UIUtil.toastLong("下次致电的选择范围为半年内的日期");
                    return false;
                } else {
                    textViewRetouchTaskDate.setBackgroundResource(R.color.white);
                    textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(date));
                    orderingNextRetouch_txt.setBackgroundResource(R.color.white);
                    orderingNextRetouch_txt.setText(Constants.SDF_YMD.format(date));
                    losingNextRetouch_txt.setBackgroundResource(R.color.white);
                    losingNextRetouch_txt.setText(Constants.SDF_YMD.format(date));
                    dealingNextRetouch_txt.setBackgroundResource(R.color.white);
                    dealingNextRetouch_txt.setText(Constants.SDF_YMD.format(date));
                    history.setRetouchOn(date);
                    return true;
                }
            }
        });
    }

    /**
     * Accepts any date from midnight today on, with no upper bound, and writes it into all four
     * arrive-task labels and history.
     */
    private void showArriveTaskDate() {
        UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {
            @Override
            public boolean save(Date date) {
                if (date.before(todayZero)) {
                    UIUtil.toastLong("不能选择今日之前的日期！");
                    return false;
                } else {
                    textViewArriveTaskDate.setBackgroundResource(R.color.white);
                    textViewArriveTaskDate.setText(Constants.SDF_YMD.format(date));
                    orderingNextArrive_txt.setBackgroundResource(R.color.white);
                    orderingNextArrive_txt.setText(Constants.SDF_YMD.format(date));
                    dealingNextArrive_txt.setBackgroundResource(R.color.white);
                    dealingNextArrive_txt.setText(Constants.SDF_YMD.format(date));
                    losingNextArrive_txt.setBackgroundResource(R.color.white);
                    losingNextArrive_txt.setText(Constants.SDF_YMD.format(date));
                    history.setShopVisitOn(date);
                    return true;
                }
            }
        });
    }

    /**
     * Accepts a time between midnight today and now. For example, at 14:00 a pick of 15:00 is
     * refused, while 09:30 is shown as HH:mm and stored.
     */
    private void showArriveTimeDate() {
        UIUtil.time(this, null, new UIUtil.TimeDialogSaveListener() {
            @Override
            public boolean save(Date date2) {
                if (date2.before(todayZero)) {
                    UIUtil.toastLong("不能选择今日之前的日期！");
                    return false;
                } else if (date2.after(new Date())) {
                    UIUtil.toastLong("不能选择当前时间之后的时间");
                    return false;
                } else {
                    mArriveTime_txt.setText(Constants.SDF_HM.format(date2));
                    mArriveTime = date2;
                    return true;
                }
            }
        });
    }

    /**
     * Same bounds as the arrive picker, for the leave time; arrive-versus-leave ordering is
     * checked only at save.
     */
    private void showAwayTimeDate() {
        UIUtil.time(this, null, new UIUtil.TimeDialogSaveListener() {
            @Override
            public boolean save(Date date2) {
                if (date2.before(todayZero)) {
                    UIUtil.toastLong("不能选择今日之前的日期！");
                    return false;
                } else if (date2.after(new Date())) {
                    UIUtil.toastLong("不能选择当前时间之后的时间");
                    return false;
                } else {
                    mLeaveTime_txt.setText(Constants.SDF_HM.format(date2));
                    mLeaveTime = date2;
                    return true;
                }
            }
        });
    }

    private void showLoseReasonDialog() {
        new LoseReasonDialog(this, textViewLoseReason.getText().toString(),
                new LoseReasonDialog.SaveListener() {
                    @Override
                    public boolean save(EditText remark, String reason) {
                        if (reason == null || "".equals(reason)) {
                            UIUtil.toastLong("请选战败原因");
                            return false;
                        } else {
                            history.setLoseReason(reason);
                            if (!"".equals(StringUtil.stringFilter(remark.getText().toString()))) {
                                history.setLoseReasonRemark(remark.getText().toString());
                                // Long remarks are shortened in the label
                                if (remark.getText().toString().length() > 12) {
                                    textViewLoseReason.setText(reason
                                            + "("
                                            + remark.getText().toString()
                                            .substring(0, 11) + "...)");
                                } else {
                                    textViewLoseReason.setText(reason + "("
                                            + remark.getText().toString() + ")");
                                }
                            } else {
                                textViewLoseReason.setText(reason);
                            }
                            history.setIsLost(true);

                            textViewLoseReasonBg.setVisibility(View.GONE);
                            textViewLoseReason.setVisibility(View.VISIBLE);

                            textViewLoseReason.setTextSize(14);
                            textViewLoseReason.setPadding(10, 0, 10, 0);
                            ImageUtil.gray(textViewDealCarSerial.getBackground());
                            ImageUtil.gray(textViewBookingCar.getBackground());
                            return true;
                        }
                    }
                });
    }

    /**
     * The dialog starts from the current lose labels on history. On save, the chosen labels are
     * joined with commas, for example ["price","color"] gives "price,color". The history is
     * flagged lost, and booking and delivery are disabled and grayed.
     */
    private void showLoseReasonLabelDialog() {
        LoseReasonLabelDialog dialog = new LoseReasonLabelDialog(CustomerInfoFormCreateWillingAddArriveTaskScreen.this, history.getLoseReasonArr(), new LoseReasonLabelDialog.SaveLabelListener() {
            @Override
            public boolean save(EditText txt, String[] loseReasonArry) {
                // Saving with no label keeps the dialog open.
                if (loseReasonArry == null || loseReasonArry.length == 0) {
                    UIUtil.toastLong("请选择战败原因");
                    return false;
                }
                StringBuilder loseReason = new StringBuilder("");
                int len = loseReasonArry.length;
                for (int i = 0; i < loseReasonArry.length - 1; i++) {
                    loseReason.append(loseReasonArry[i]).append(",");
                }
                if (len >= 1) {
                    loseReason.append(loseReasonArry[len - 1]);
                }
                XLog.d("showLoseReasonLabelDialog 保存按钮 战败标签="+loseReason.toString());
                history.setLoseReasonArr(loseReason.toString());
                // The remark is stored only if something is left after StringUtil.stringFilter.
                if(!"".equals(StringUtil.stringFilter(txt.getText().toString()))){
                    history.setLoseReasonRemark(txt.getText().toString());
                }
                textViewLoseReason.setVisibility(TextView.VISIBLE);
                textViewLoseReason.setText("");
                history.setIsLost(true); //战败事件，状态设置为true
                textViewLoseReasonBg.setText("已选择");
                textViewLoseReasonBg.setVisibility(View.VISIBLE);
                textViewLoseReasonBg.setBackgroundResource(R.color.white);
                textViewLoseReasonBg.setTextSize(14);
                ImageUtil.gray(textViewDealCarSerial.getBackground());  //灰度化背景图片
                ImageUtil.gray(textViewBookingCar.getBackground());
                willingBookingCar_layout.setClickable(false);
                willingDealingCar_layout.setClickable(false);//可选单选框设置为不可选
                return true;
            }
        });
    }

    // 显示意向等级dialog
    private void showWillingLevelDialog() {
        // Entries are "name", four spaces, then a description, as built in initBase. The label
        // keeps the part before the four spaces; for example "H    7天内购车" shows "H".
        WillingLevelDialog dialog = new WillingLevelDialog(CustomerInfoFormCreateWillingAddArriveTaskScreen.this, willingLevelNames,
                new WillingLevelDialog.WillingLevelSaveListener() {
                    @Override
                    public boolean save(String willingLevel) {
                        if (willingLevel == null || "".equals(willingLevel)) {
                            UIUtil.toastLong("请选择意向等级");
                            return false;
                        }
                        mWillingLevel_txt.setText(willingLevel.substring(0, willingLevel.indexOf("    ")));
                        mWillingLevel_txt.setBackgroundColor(Color.WHITE);

                        // Picking any level other than 战败 reactivates a lost customer: the willing
                        // section replaces the losing one, the icons are reset, and the lose
                        // option is grayed and disabled.
                        if (!mWillingLevel_txt.getText().equals("战败")) {
                            mWillingCarType_txt.setClickable(true); // 意向车型可点击

                            if (customer != null && customer.getStatus().equals("战败客户")) {
                                mLosingLayout.setVisibility(View.GONE);
                                mWillingLayout.setVisibility(View.VISIBLE);
                                setNormal();
                                mCreateReason_txt.setClickable(true); // 创建原因可点击
                                willingBookingCar_layout.setClickable(true);//已预定车型
                                willingDealingCar_layout.setClickable(true);//已成交车型
                                textViewLoseReasonBg.setBackgroundResource(R.drawable.contact_lose_big);
                                ImageUtil.gray(textViewLoseReasonBg.getBackground());
                                willingLosing_layout.setClickable(false);
                            }

                        }
                        return true;
                    }
                });
    }

    /**
     * Undoes a delivery. It clears the deal labels and VIN, sets history to no serial, empty VIN
     * and not dealt, removes the gray from booking and lose, and clears the stage selection.
     */
    private void recoverDeal() {
        textViewDealCarSerial.setBackgroundResource(R.drawable.contact_deal_big);//成交车型
        textViewDealCarSerial.setText("");
        textViewDealCarSerial.setBackgroundResource(R.drawable.contact_deal_big);//成交车型
        textViewDealCarVin.setText("");
        orderingDealingCar_txt.setText("");
        orderingDealingCar_txt.setBackgroundResource(R.drawable.contact_deal_big);
        orderingDealingCarVIN_txt.setText("");
        history.setDealSerial(null);
        history.setVinNumber("");
        history.setIsDeal(false);
        textViewBookingCar.getBackground().setColorFilter(null);//将背景灰度化还原
        textViewLoseReasonBg.getBackground().setColorFilter(null);//将背景灰度化还原
        orderingLosingCar_txt.getBackground().setColorFilter(null);
        textViewBookingCar.setTextColor(getResources().getColor(R.color.main));
        orderingBookingCar_txt.setTextColor(getResources().getColor(R.color.main));
        setDefaultStages(null);

    }

    /**
     * Undoes an order. It clears both booking labels, marks history as not ordered, removes the
     * gray from the lose icons and clears the stage selection.
     */
    private void recoverOrder() {
        textViewBookingCar.setText("");//已预定车型
        textViewBookingCar.setBackgroundResource(R.drawable.contact_booking_car_big);//已预定车型
        orderingBookingCar_txt.setText("");
        orderingBookingCar_txt.setBackgroundResource(R.drawable.contact_booking_car_big);//已预定车型

        history.setIsOrder(false);

        textViewLoseReasonBg.getBackground().setColorFilter(null);//将背景灰度化还原
        orderingLosingCar_txt.getBackground().setColorFilter(null);//将背景灰度化还原
        setDefaultStages(null);

    }

    /**
     * Calls without data are ignored. The result-code switch runs first and handles the search
     * screen's 674. The request-code switch runs next on the same data for pickers, images,
     * booking, delivery and conversion.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (resultCode) {
                case 674:// 搜索返回 SaleLead 或 Customer
                    // The search screen returns either a lead or a customer; a lead, when present,
                    // takes priority.
                    saleLead = (SaleLead) data.getSerializableExtra("salelead");
                    customer = (Customer) data.getSerializableExtra("customer");
                    if (customer != null)
                        XLog.d("CustomerInfoFormCreateWillingAddArriveTaskScreen RESULT_CODE_SEARCH customer " + customer.getId() + "," + customer.getSaleEventId() + "," + customer.getRemoteId() + ", serialId =" + customer.getSerialId());
                    else
                        XLog.d("CustomerInfoFormCreateWillingAddArriveTaskScreen RESULT_CODE_SEARCH saleLead=" + (saleLead == null ? "null" : saleLead.getRemoteId() + "," + saleLead.getName()) + ", serialId =" + (saleLead == null ? "null" : saleLead.getSerialId()));
                    if (saleLead != null) {
                        CUSTOMER_TAG = 1;
                        XLog.d("AddArriveTaskScreen RESULT_CODE_SEARCH CUSTOMER_TAG = 1");
                        mPhone_edit.setText(saleLead.getPhone());
                        mPhone = saleLead.getPhone();
                        mName_edit.setText(saleLead.getName());
                        mName = saleLead.getName();
                        mWillingLevel_txt.setText("");
                        mWillingLevel = "";
                        // Level and times are left for the user, and the series comes from the
                        // lead. A series named 未知 shows blank.
                        serialId = saleLead.getSerialId();
                        if (StringUtil.isNotEmpty(saleLead.getSerial()) && !saleLead.getSerial().equals("未知")) {
                            mWillingCarType_txt.setText(saleLead.getSerial());
                        } else
                            mWillingCarType_txt.setText("");
                        if (saleLead.getMergeSource() != null && !saleLead.getMergeSource().equals("未知")) {
                            mCreateReason_txt.setText(saleLead.getMergeSource());
                            mCreateReason = saleLead.getMergeSource();
                            setCustomerReasonCanClickable(saleLead.getMergeSource(), saleLead.getCreateSource());
                        } else {
                            mCreateReason_txt.setText("");
                            mCreateReason = "";
                        }
                        // A lead owned by this user shows the willing section. For any other lead
                        // the sections stay as they were.
                        if (App.getLoginUser().getId().equals(saleLead.getConsultantId())) {
                            mWillingLayout.setVisibility(View.VISIBLE);
                            mOrderingLayout.setVisibility(View.GONE);
                            mDealingLayout.setVisibility(View.GONE);
                            mLosingLayout.setVisibility(View.GONE);
                        }

                        // Fresh drawables replace any grayed ones on the action icons; only the
                        // lose icon is grayed again.
                        textViewRetouchTaskDate.setBackground(getResources().getDrawable(R.drawable.contact_out_big));
                        textViewArriveTaskDate.setBackground(getResources().getDrawable(R.drawable.contact_arrive_big));
                        textViewBookingCar.setBackground(getResources().getDrawable(R.drawable.contact_booking_car_big));
                        textViewDealCarSerial.setBackground(getResources().getDrawable(R.drawable.contact_deal_big));
                        ImageUtil.gray(textViewLoseReasonBg.getBackground());// 设置原因的项按钮为灰色
                    } else if (customer != null) {
                        // 这一步主要是展示好各个组件的时机是处于非监听状态。无论展示多少组件均走一遍
                        mIsSearch = false;
                        // Lookups are paused while the phone is filled from the customer, so the
                        // watcher does not start a second search. mIsSearch is restored after
                        // searchCustomerInfo.
                        mPhone_edit.setText(customer.getPhone());
                        mPhone = customer.getPhone();
                        mName_edit.setText(customer.getName());
                        mName = customer.getName();
                        if (StringUtil.isNotEmpty(customer.getSerial()) && StringUtil.isNotEmpty(customer.getStatus()) && customer.getStatus().equals("有效客户")) {
                        }
                        serialId = customer.getSerialId();
                        if (customer.getWillingLevel() != null) {
                            // Same level display mapping as the phone lookup: "O" shows 保有 or 成交
                            // by status, and "F" shows 战败.
                            if (customer.getWillingLevel().equals("O")) {
                                if (customer.getStatus().equals("保有客户"))
                                    mWillingLevel_txt.setText("保有");
                                else
                                    mWillingLevel_txt.setText("成交");
                                mWillingLevel = customer.getWillingLevel();
                            } else if (customer.getWillingLevel().equals("F")) {
                                mWillingLevel_txt.setText("战败");
                                mWillingLevel = customer.getWillingLevel();
                            } else {
                                mWillingLevel_txt.setText(customer.getWillingLevel());
                                mWillingLevel = customer.getWillingLevel();
                            }
                        }
                        if (StringUtil.isNotEmpty(customer.getModelStat())) {
                            // Shows the part of the model before the first " 20".
                            mWillingCarType_txt.setText(customer.getModelStat().split(" 20")[0]);
                        } else
                            mWillingCarType_txt.setText("");
                        if (customer.getMergeSource() != null) {
                            mCreateReason_txt.setText(customer.getMergeSource());
                            if (customer.getMergeSource() == null)
                                mCreateReason = "";
                            else if (customer.getMergeSource().equals("未知")) {// 保有客户来源为未知时保留未知来源,以便客户点击时支持填写
                                if (customer.getStatus().contains("保有"))
                                    mCreateReason = "未知";
                                else
                                    mCreateReason = "";
                            } else
                                mCreateReason = customer.getMergeSource();
                            setCustomerReasonCanClickable(customer.getMergeSource(), customer.getCreateSource());
                        }
                        searchCustomerInfo();
                        mIsSearch = true;
                    } else
                        XLog.e("搜索传递客户信息失败");
                    break;
                default:
                    break;
            }
            switch (requestCode) {
                case 0: {// 车型选择----接触点----最近购车意向
                    // A missing or unknown series id refuses the choice. Otherwise the id goes to
                    // the lead or customer and the name goes to the label and mWillingCarType.
                    serialId = data.getStringExtra("key_serial_id");
                    if (serialId == null) {
                        UIUtil.toastLong("车型选择失败");
                        return;
                    } else {
                        Serial serial = SerialService.getInstance().load(serialId);
                        if (serial == null) {
                            UIUtil.toastLong("车型选择失败");
                            return;
                        }
                        if (saleLead != null) {
                            saleLead.setSerialId(serialId);
                        } else if (customer != null) {
                            customer.setSerialId(serialId);
                        }
                        mWillingCarType_txt.setText(serial.getName());
                        mWillingCarType = serial.getName();
                        mWillingCarType_txt.setBackgroundColor(Color.WHITE);
                    }
                    break;
                }
                case 1: {// 交车车型选择
                    UIUtil.input(this, "请填写VIN 码,，不填写，点击“取消”按钮跳过", "确定", "取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                field.setAccessible(true);
                                String dealSerialId = data.getStringExtra("key_serial_id");
                                if (dealSerialId == null) {
                                    UIUtil.toastLong("车型选择失败");
                                    field.set(dialog, true);
                                    return;
                                } else {
                                    Serial serial = SerialService.getInstance().load(dealSerialId);
                                    if (serial == null) {
                                        UIUtil.toastLong("车型选择失败");
                                        field.set(dialog, true);
                                        return;
                                    } else {
                                        if (serial.getName().length() > 10) {
                                            textViewDealCarSerial.setTextSize(getResources().getDimension(R.dimen.so_min_text_size));
                                        }
                                        textViewDealCarSerial.setText(serial.getName());
                                        textViewDealCarSerial.setBackgroundResource(R.color.white);
                                        textViewDealCarVin.setText("");
                                        history.setDealSerial(serial);
                                        JsonArray ja = new JsonArray();
                                        JsonPrimitive p = new JsonPrimitive(serial.getBrand());
                                        ja.add(p);
                                        p = new JsonPrimitive(serial.getBrand());
                                        ja.add(p);
                                        p = new JsonPrimitive(serial.getName());
                                        ja.add(p);
                                        history.setDealCarType(ja.toString());
                                        history.setVinNumber("");
                                        history.setIsDeal(true);
                                        field.set(dialog, true);
                                    }
                                }
                            } catch (Exception e) {
                            }// 忽略
                        }
                    }, new UIUtil.InputDialogSaveListener() {
                        @Override
                        public boolean save(EditText editText) {
                            if (editText.getText().toString().length() < 17) {
                                UIUtil.toastLong("VIN number 位数不正确，请确认！");
                                return false;
                            } else {
                                String dealSerialId = data.getStringExtra("key_serial_id");
                                if (dealSerialId == null) {
                                    UIUtil.toastLong("车型选择失败");
                                    return false;
                                } else {
                                    Serial serial = SerialService.getInstance().load(dealSerialId);
                                    if (serial == null) {
                                        UIUtil.toastLong("车型选择失败");
                                        return false;
                                    } else {
                                        textViewDealCarSerial.setText(serial.getName());
                                        textViewDealCarSerial.setBackgroundResource(R.color.white);
                                        textViewDealCarVin.setText("");
                                        history.setDealSerial(serial);
                                        JsonArray ja = new JsonArray();
                                        JsonPrimitive p = new JsonPrimitive(serial.getBrand());
                                        ja.add(p);
                                        p = new JsonPrimitive(serial.getBrand());
                                        ja.add(p);
                                        p = new JsonPrimitive(serial.getName());
                                        ja.add(p);
                                        history.setDealCarType(ja.toString());
                                        history.setVinNumber(editText.getText().toString());
                                        history.setIsDeal(true);
                                        return true;
                                    }
                                }
                            }
                        }
                    });
                    ImageUtil.gray(textViewLoseReasonBg.getBackground());
                    break;
                }
                case 5: {// 拍摄图片返回
                    // The upload screen returns either one camera path or a list of album paths.
                    // Each path is appended to imgUrls, then the grid and the add button are
                    // updated.
                    ArrayList<String> listfile = new ArrayList<String>();
                    if (data == null) {
                        return;
                    }
                    String file = data.getStringExtra("key_image_path");
                    if (file == null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            UIUtil.dismissLoadingDialog();
                            if (bundle.getStringArrayList("key_album_path") != null) {
                                listfile = bundle.getStringArrayList("key_album_path");
                                if (listfile != null) {
                                    for (int i = 0; i < listfile.size(); i++) {
                                        imgUrls = insert(imgUrls, listfile.get(i));
                                    }
                                    if (imgUrls != null && imgUrls.length >= 5) {
                                        initHistoryImgManualGray(true);// 设置按钮为灰色
                                    } else {
                                        initHistoryImgManualGray(false);// 设置按钮
                                    }
                                    setImage();
                                }
                            }
                        }
                        return;
                    }
                    // A camera path is added only if the file exists, since a failed capture can
                    // return a path with no file.
                    File imgfile = new File(file);
                    if (imgfile.exists()) {
                        XLog.d("HISTORYFORMSCREEN" + file);
                        imgUrls = insert(imgUrls, file);
                        if (imgUrls != null && imgUrls.length >= 5) {
                            initHistoryImgManualGray(true);// 设置按钮为灰色
                        } else {
                            initHistoryImgManualGray(false);// 设置按钮
                        }
                        setImage();
                    } else {
                        XLog.d("HISTORYFORMSCREEN~~~" + (file == null ? "空啊" : file));
                        UIUtil.toastLong("拍照未成功，拍照生成文件未存储，请重试！");
                    }
                    break;
                }
                case 999: {// 来源原因
                    // The source is stored as "source-subsource", on the customer if there is one
                    // and always on the label and mCreateReason.
                    String sourcereason = data.getStringExtra("sourcereason");
                    String subsourcereason = data.getStringExtra("subsourcereason");
                    if (sourcereason == null || subsourcereason == null) {
                        UIUtil.toastLong("客户来源选择失败，请重试");
                    } else {
                        if (customer != null) {
                            customer.setSource1(sourcereason);
                            customer.setSource2(subsourcereason);
                            customer.setMergeSource(sourcereason + "-" + subsourcereason);
                        }
                        mCreateReason_txt.setText(sourcereason + "-" + subsourcereason);
                        mCreateReason = sourcereason + "-" + subsourcereason;
                    }
                    break;
                }
                case 9: {// 战败原因
                    // A loss reason flags history as lost. It fills both lose labels, grays and
                    // disables booking and delivery in both sections, and sets mWillingLevel to
                    // "F".
                    String losereason = data.getStringExtra("losereason");
                    String sublosereason = data.getStringExtra("sublosereason");
                    if (losereason == null || sublosereason == null) {
                        UIUtil.toastLong("战败原因选择失败，请重试");
                    } else {
                        XLog.d("AddArriveTaskScreen " + "losereason=" + (losereason == null ? "null" : losereason));
                        history.setIsLost(true);
                        history.setLoseReason(losereason);
                        history.setLoseSubreason(sublosereason);
                        // 意向
                        textViewLoseReasonBg.setText(losereason);
                        textViewLoseReasonBg.setVisibility(View.VISIBLE);
                        textViewLoseReasonBg.setBackgroundResource(R.color.white);
                        textViewLoseReasonBg.setTextSize(getResources().getDimension(R.dimen.so_min_text_size));
                        // 订车
                        orderingLosingCar_txt.setText(losereason);
                        orderingLosingCar_txt.setVisibility(View.VISIBLE);
                        orderingLosingCar_txt.setBackgroundResource(R.color.white);
                        orderingLosingCar_txt.setTextSize(getResources().getDimension(R.dimen.so_min_text_size));
                        ImageUtil.gray(textViewDealCarSerial.getBackground());// 设置灰色
                        ImageUtil.gray(textViewBookingCar.getBackground());// 设置灰色
                        ImageUtil.gray(orderingDealingCar_txt.getBackground());// 设置灰色
                        ImageUtil.gray(orderingBookingCar_txt.getBackground());// 设置灰色
                        willingBookingCar_layout.setClickable(false);
                        willingDealingCar_layout.setClickable(false);
                        orderingBookingCar_layout.setClickable(false);
                        orderingDealingCar_layout.setClickable(false);
                        textViewBookingCar.setTextColor(getResources().getColor(R.color.gray));
                        orderingBookingCar_txt.setTextColor(getResources().getColor(R.color.gray));
                        mWillingLevel = "F";
                    }
                    break;
                }
                case 6: {// 删除图片
                    // The image viewer returns the index to remove as a string. For example,
                    // imgUrls [a, b, c] with index 1 becomes [a, c]; -1 means nothing was removed.
                    int key = -1;
                    if (data != null) {
                        key = Integer.parseInt(data.getStringExtra("key_remote_history_image_id"));
                    }
                    XLog.d("RESULT_CODE_HISTORY_DELETE_IMGRESULT_CODE_HISTORY_DELETE_IMGRESULT_CODE_HISTORY_DELETE_IMG" + key);
                    if (key != -1) {
                        imgUrls = delete(imgUrls, key);
                    }
                    // The grid is redrawn only below five images; at five it stays as it was and
                    // the button is grayed.
                    if (imgUrls != null && imgUrls.length >= 5) {
                        initHistoryImgManualGray(true);// 设置按钮为灰色
                    } else {
                        initHistoryImgManualGray(false);// 设置图片按钮
                        setImage();// 设置History的imgUrls
                    }
                    break;
                }
                case 7: {// 订车
                    // The booking screen returns the id of the stored vehicle record. The record's
                    // serial must load, and the model is added to the label when it exists.
                    Long key = 0L;
                    try {
                        key = data.getLongExtra("key_booking_delivery_id", 0L);
                        if (key == null) {
                            UIUtil.toastLong("订车信息录入失败");
                            return;
                        }
                        vehicleCustomer = VehicleCustomerService.getInstance().load(key.longValue());
                        if (vehicleCustomer == null) {
                            UIUtil.toastLong("订车信息录入失败");
                            return;
                        }
                        Serial serial = SerialService.getInstance().load(vehicleCustomer.getDealSerial().getId());
                        if (serial == null) {
                            UIUtil.toastLong("车型选择失败");
                            return;
                        } else {
                            SerialModel serialModel = SerialModelService.getInstance().load(vehicleCustomer.getDealSerialModelId());
                            if (serialModel != null) {
                                textViewBookingCar.setText(serial.getName() + " " + serialModel.getModel());
                                orderingBookingCar_txt.setText(serial.getName() + " " + serialModel.getModel());
                                history.setDealSerialModelId(serialModel.getSerialModelId());
                                history.setDealSerialModelName(serialModel.getModel());
                            } else {
                                textViewBookingCar.setText(serial.getName());
                                orderingBookingCar_txt.setText(serial.getName());
                            }
                            // Labels longer than ten characters switch to the smaller text size in
                            // both sections.
                            if (textViewBookingCar.getText().toString().length() > 10) {
                                textViewBookingCar.setTextSize(getResources().getDimension(R.dimen.mic_min_text_size));
                                orderingBookingCar_txt.setTextSize(getResources().getDimension(R.dimen.mic_min_text_size));
                            }
                            textViewBookingCar.setBackgroundResource(R.color.white);
                            orderingBookingCar_txt.setBackgroundResource(R.color.white);
                            history.setDealSerial(serial);
                            history.setIsOrder(true);
                            ImageUtil.gray(textViewLoseReasonBg.getBackground());// 设置灰色
                            // An order moves the stage to 购车需求. The record's name, source and
                            // phone replace the form values, and the phone is written with lookups
                            // paused.
                            setDefaultStages("购车需求");
                            // 客户姓名
                            if (!TextUtils.isEmpty(vehicleCustomer.getName())) {
                                mName = vehicleCustomer.getName();
                                mName_edit.setText(vehicleCustomer.getName());
                            }
                            // 客户来源
                            if (!TextUtils.isEmpty(vehicleCustomer.getSource1())) {
                                mCreateReason = vehicleCustomer.getSource1() + "-" + vehicleCustomer.getSource2();
                                mCreateReason_txt.setText(vehicleCustomer.getSource1() + "-" + vehicleCustomer.getSource2());
                            }
                            // 号码
                            if (!TextUtils.isEmpty(vehicleCustomer.getPhone())) {
                                mIsSearch = false;
                                mPhone_edit.setText(vehicleCustomer.getPhone());
                                mIsSearch = true;
                            }
                        }
                    } catch (Exception e) {
                        XLog.e(Log.getStackTraceString(e));
                    }
                    break;
                }
                case 8: {// 交车
                    // Delivery accepts a record whose serial fails to load. The label falls back
                    // from serial and model, to the serial alone, to the record's model name.
                    Long key = 0L;
                    Serial serial = null;
                    try {
                        key = data.getLongExtra("key_booking_delivery_id", 0L);
                        if (key == null) {
                            UIUtil.toastLong("交车信息录入失败");
                            return;
                        }
                        vehicleCustomer = VehicleCustomerService.getInstance().load(key.longValue());
                        if (vehicleCustomer == null) {
                            UIUtil.toastLong("交车信息录入失败");
                            return;
                        }
                        try {
                            serial = SerialService.getInstance().load(vehicleCustomer.getDealSerial().getId());
                        } catch (Exception e) {
                        }
                        SerialModel serialModel = SerialModelService.getInstance().load(vehicleCustomer.getDealSerialModelId());
                        if (serialModel != null) {
                            textViewDealCarSerial.setText((serial != null ? serial.getName() + " " : "") + serialModel.getModel());
                            orderingDealingCar_txt.setText((serial != null ? serial.getName() + " " : "") + serialModel.getModel());
                            history.setDealSerialModelId(serialModel.getSerialModelId());
                            history.setDealSerialModelName(serialModel.getModel());
                        } else if (serial != null) {
                            textViewDealCarSerial.setText(serial.getName());
                            orderingDealingCar_txt.setText(serial.getName());
                        } else if (StringUtil.isNotEmpty(vehicleCustomer.getDealSerialModelName())) {
                            textViewDealCarSerial.setText(vehicleCustomer.getDealSerialModelName());
                            orderingDealingCar_txt.setText(vehicleCustomer.getDealSerialModelName());
                            history.setDealSerialModelName(vehicleCustomer.getDealSerialModelName());
                            if (StringUtil.isNotEmpty(vehicleCustomer.getDealSerialModelId())){
                                history.setDealSerialModelId(vehicleCustomer.getDealSerialModelId());
                            }
                        }
                        if (textViewDealCarSerial.getText().toString().length() > 10) {
                            textViewDealCarSerial.setTextSize(getResources().getDimension(R.dimen.mic_min_text_size));
                            orderingDealingCar_txt.setTextSize(getResources().getDimension(R.dimen.mic_min_text_size));
                        }
                        textViewDealCarSerial.setBackgroundResource(R.color.white);
                        orderingDealingCar_txt.setBackgroundResource(R.color.white);
                        // A delivery excludes a new booking and a loss. Both are cleared, grayed
                        // and made unclickable in both sections.
                        ImageUtil.gray(textViewLoseReasonBg.getBackground());// 设置灰色
                        textViewBookingCar.setBackground(getResources().getDrawable(R.drawable.contact_booking_car_big));
                        textViewBookingCar.setText("");
                        ImageUtil.gray(textViewBookingCar.getBackground());// 设置灰色
                        ImageUtil.gray(orderingLosingCar_txt.getBackground());// 设置灰色
                        // 订车
                        orderingBookingCar_txt.setBackground(getResources().getDrawable(R.drawable.contact_booking_car_big));
                        orderingBookingCar_txt.setText("");
                        ImageUtil.gray(orderingBookingCar_txt.getBackground());// 设置灰色
                        textViewBookingCar.setTextColor(getResources().getColor(R.color.gray));
                        orderingBookingCar_txt.setTextColor(getResources().getColor(R.color.gray));
                        willingBookingCar_layout.setClickable(false);
                        willingLosing_layout.setClickable(false);
                        orderingBookingCar_layout.setClickable(false);
                        orderingLosing_layout.setClickable(false);
                        // 交车
                        history.setDealSerial(serial);
                        history.setIsDeal(true);
                        setDefaultStages("购车需求");
                        // 客户姓名
                        if (!TextUtils.isEmpty(vehicleCustomer.getName())) {
                            mName = vehicleCustomer.getName();
                            mName_edit.setText(vehicleCustomer.getName());
                        }
                        // 客户来源
                        if (!TextUtils.isEmpty(vehicleCustomer.getSource1())) {
                            mCreateReason = vehicleCustomer.getSource1() + "-" + vehicleCustomer.getSource2();
                            mCreateReason_txt.setText(vehicleCustomer.getSource1() + "-" + vehicleCustomer.getSource2());
                        }
                        // 号码
                        if (!TextUtils.isEmpty(vehicleCustomer.getPhone())) {
                            mIsSearch = false;
                            mPhone_edit.setText(vehicleCustomer.getPhone());
                            mIsSearch = true;
                        }
                    } catch (Exception e) {
                        XLog.e(Log.getStackTraceString(e));
                    }
                    break;
                }
                case 2200:
                    // Result with data for the 2200 conversion screen closes this screen too.
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Reads both boxes. Only when both are empty does the screen close without asking.
        mPhone = mPhone_edit.getText().toString();
        mName = mName_edit.getText().toString();

        if (TextUtils.isEmpty(mPhone) && TextUtils.isEmpty(mName)) {// 什么也没写，直接退出
            HideSoftInputUtil.toggleInput(this);
            finish();
        } else {
            cancleWarn();
        }

    }

    /**
     * Shows the common exit confirmation.
     */
    public void cancleWarn() {
        UIUtil.confirmExitCommon(this);
    }

    /**
     * Loads willing levels from the server, falling back to the local copy, and fills
     * willingLevelNames. It also reads stage labels from local storage, builds the stage grid, and
     * starts the lose-reason label request. The stage lists are ready before setStages, while the
     * level names may arrive after the dialog is first usable.
     */
    private void initBase() {
        WillingLevelRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(final Response<String> t) {
                super.onSuccess(t);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing and local saves run on a background thread at background
                        // priority. willingLevelNames is replaced when it finishes.
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        List<WillingLevelDTO> list = null;
                        try {
                            list = Constants.GSON_SDF.fromJson(t.getData(), new TypeToken<List<WillingLevelDTO>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        if (list != null && list.size() > 0) {
                            List<String> willingLevelNameList = new ArrayList<String>();
                            for (WillingLevelDTO towdto : list) {
                                // Trims a decimal part from gapDay and times, for example "7.0"
                                // becomes "7" and "3.0" becomes "3". Missing times become empty.
                                // Both are trimmed only when gapDay is non-empty.
                                if (StringUtil.isNotEmpty(towdto.getGapDay())) {
                                    int dotIndex = towdto.getGapDay().lastIndexOf(".");
                                    if(dotIndex != -1){
                                        towdto.setGapDay(towdto.getGapDay().substring(0,dotIndex));
                                    }
                                    if(StringUtil.isNotEmpty(towdto.getTimes())){
                                        int timesDotIndex = towdto.getTimes().lastIndexOf(".");
                                        if(timesDotIndex != -1){
                                            towdto.setTimes(towdto.getTimes().substring(0,timesDotIndex));
                                        }
                                    }else{
                                        towdto.setTimes("");
                                    }
                                }
                                WillingLevelService.getInstance().save(towdto.toWillingLevel());
                                if (StringUtil.isNotEmpty(towdto.getRepresent())) {
                                    // Entry format is name, four spaces, description; "- - - -"
                                    // stands in when there is no description.
                                    // showWillingLevelDialog relies on the four spaces.
                                    willingLevelNameList.add(towdto.getName() + "    " + towdto.getRepresent());
                                } else {
                                    willingLevelNameList.add(towdto.getName() + "    - - - -");
                                }
                            }
                            willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
                        }
                    }
                }).start();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Offline fallback from locally saved levels. Levels with a description use it.
                // Without one, O, F and O(订车) are left out, and the rest get a sentence built from
                // day, gap, times and the first-retouch flag.
                List<WillingLevel> list = WillingLevelService.getInstance().loadAll();

                if (list != null && list.size() > 0) {
                    List<String> willingLevelNameList = new ArrayList<String>();
                    for (WillingLevel willingLevel : list) {
                        if (StringUtil.isNotEmpty(willingLevel.getRepresent())) {
                            willingLevelNameList.add(willingLevel.getName() + "    " + willingLevel.getRepresent());
                        } else {
                            if (!"O".equals(willingLevel.getName())
                                    && !"F".equals(willingLevel.getName())
                                    && !"O(订车)".equals(willingLevel.getName())) {
                                if (StringUtil.isNotEmpty(willingLevel.getDay())) {
                                    StringBuilder levelMsgSb = new StringBuilder("");
                                    if (willingLevel.getFirstRetouch() != null) {
                                        levelMsgSb.append(willingLevel.getName())
                                                .append("    ")
                                                .append("每")
                                                .append(willingLevel.getGapDay())
                                                .append("天推送一次，")
                                                .append("共")
                                                .append(willingLevel.getTimes())
                                                .append("次。")
                                                .append("建卡当天")
                                                .append(willingLevel.getFirstRetouch() ? "推送任务" : "不推送任务");
                                    } else {
                                        levelMsgSb.append(willingLevel.getName())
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
                                    // Without a day value, a level whose firstRetouch is null is
                                    // left out of the list.
                                    if (willingLevel.getFirstRetouch() != null) {
                                        if (willingLevel.getFirstRetouch()) {
                                            willingLevelNameList.add(willingLevel.getName() + "    " + "建卡当天推送任务");
                                        } else {
                                            willingLevelNameList.add(willingLevel.getName() + "    " + "——");
                                        }
                                    }

                                }
                            }
                        }
                    }
                    willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
                }
            }
        });

        // 筛选项基础数据
        List<StageLabels> list = StageLabelsService.getInstance().loadAll();

        // With no stored stage labels, historyStages stays empty and setStages builds no grid.
        if (list != null && list.size() > 0) {
            List<String> stageList = new ArrayList<>();
            for (StageLabels bean : list) {
                stageList.add(bean.getStage());

                // The step is stored as a decimal string, so "2.0" becomes 2 and then "2". The
                // label JSON array becomes that stage's list. Steps outside 0 to 6 are ignored.
                String stageStepByStageName = String.valueOf((int) Double.parseDouble(bean.getStep()));

                if ("0".equals(stageStepByStageName)) {
                    stageZeroList = Arrays.asList(new Gson().fromJson(bean.getLabel(), String[].class));
                } else if ("1".equals(stageStepByStageName)) {
                    stageOneList = Arrays.asList(new Gson().fromJson(bean.getLabel(), String[].class));
                } else if ("2".equals(stageStepByStageName)) {
                    stageTwoList = Arrays.asList(new Gson().fromJson(bean.getLabel(), String[].class));
                } else if ("3".equals(stageStepByStageName)) {
                    stageThreeList = Arrays.asList(new Gson().fromJson(bean.getLabel(), String[].class));
                } else if ("4".equals(stageStepByStageName)) {
                    stageFourList = Arrays.asList(new Gson().fromJson(bean.getLabel(), String[].class));
                } else if ("5".equals(stageStepByStageName)) {
                    stageFiveList = Arrays.asList(new Gson().fromJson(bean.getLabel(), String[].class));
                } else if ("6".equals(stageStepByStageName)) {
                    stageSixList = Arrays.asList(new Gson().fromJson(bean.getLabel(), String[].class));
                }
            }
            historyStages = stageList;
        }

        setStages();
        initLooseReasonArray();
    }


    /**
     * 查询流失原因列表
     */
    public void initLooseReasonArray() {
        // Fetches the lose-reason labels and stores them comma-joined under key_lose_label in
        // preferences; for example ["a","b","c"] is stored as "a,b,c". Empty results and failures
        // leave the stored value unchanged.
        LoseReasonRemoteService.getInstance().queryLoseReasonLabel(new AsyncCallBack<Response<LoseReasonLabelDTO>>() {
            @Override
            public void onSuccess(Response<LoseReasonLabelDTO> response) {
                super.onSuccess(response);
                LoseReasonLabelDTO loseReasonLabelDTO = response.getData();

                if (loseReasonLabelDTO != null && loseReasonLabelDTO.getLoseReasonArr() != null && loseReasonLabelDTO.getLoseReasonArr().length > 0) {
                    String[] loseReasonArr = loseReasonLabelDTO.getLoseReasonArr();
                    //保存到本地
                    StringBuilder sbLoseReasonArr = new StringBuilder();
                    if (loseReasonArr != null && loseReasonArr.length > 0) {
                        int len = loseReasonArr.length;
                        for (int i = 0; i < len - 1; i++) {
                            sbLoseReasonArr.append(loseReasonArr[i]).append(",");
                        }
                        if (len >= 1) {
                            sbLoseReasonArr.append(loseReasonArr[len - 1]);
                            PreferencesUtil.putString("key_lose_label", sbLoseReasonArr.toString());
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
     * For value_reason_in and value_reason_out, stage zero is hidden, stage one's labels are used,
     * and phase is set to 购车需求. Otherwise stage zero is checked before the adapter exists, so no
     * refresh happens. The closing setDefaultStages(null) then leaves no stage selected, although
     * zero looks checked.
     */
    private void setStages() {
        XLog.d("DDDDDDDDDDDDDDDDDDDDDDDD" + historyStages.size());
        if (historyStages.size() > 0) {

            if ("value_reason_in".equals(reason)
                    || "value_reason_out".equals(reason)) {
                historyStageLabels = stageOneList;
                radioButtonZero.setVisibility(View.GONE);
                phase = "购车需求";
            } else {
                radioGroupPhase.check(radioButtonZero.getId());
                historyStageLabels = stageZeroList;
            }

            // Without labels for the starting stage no adapter is built, and gridAdapter stays
            // null.
            if (historyStageLabels == null || historyStageLabels.size() == 0) {
                return;
            }

            gridAdapter = new HistoryStagesGridAdapter(this, historyStageLabels);
            gridViewStage.setAdapter(gridAdapter);
            gridViewStage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Toggles the item, then reads the new state. Checking adds the label while at
                    // most four are chosen. A sixth is toggled back with a toast, and unchecking
                    // removes the label.
                    gridAdapter.chiceState(position);//更新grid view list的状态值
                    String info = historyStageLabels.get(position);//取当前点击项的 label name
                    if (info != null) {
                        XLog.d("~~~~~**~~~item 的checkbox 点击项：" + info + ",checked=" + gridAdapter.getChiceState(position));
                        if (gridAdapter.getChiceState(position)) {
                            if (choosedItemSet.size() <= 4) {
                                choosedItemSet.add(info);
                                //更新已选择项 label
                                resetChoosedItemdLabel(info, "add");
                            } else {
                                UIUtil.toastCenter("子标签最多选择5个");
                                gridAdapter.chiceState(position);
                            }
                        } else {
                            choosedItemSet.remove(info);
                            //更新已选择项 label
                            resetChoosedItemdLabel(info, "del");
                        }
                    } else {
                        XLog.d("~~**********item 的checkbox 点击项==null,checked=" + gridAdapter.getChiceState(position));
                    }
                }
            });
            setDefaultStages(phase);
        }
    }

    /**
     * Swaps the grid to the chosen stage's labels, highlights that button, and records the stage
     * name. refresh(list) clears every check, while labels chosen under other stages stay in
     * choosedItemSet.
     */
    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {

        if (i == radioButtonZero.getId()) {
            historyStageLabels = stageZeroList;
            radioButtonZero.setTextColor(getResources().getColor(R.color.main));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = "购车需求";
        } else if (i == radioButtonOne.getId()) {
            historyStageLabels = stageOneList;
            radioButtonZero.setTextColor(getResources().getColor(R.color.black));
            radioButtonOne.setTextColor(getResources().getColor(R.color.main));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = "关注指标";
        } else if (i == radioButtonTwo.getId()) {
            historyStageLabels = stageTwoList;
            radioButtonZero.setTextColor(getResources().getColor(R.color.black));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.main));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = "议价";
        } else if (i == radioButtonThree.getId()) {
            historyStageLabels = stageThreeList;
            radioButtonZero.setTextColor(getResources().getColor(R.color.black));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.main));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = "选择车型";
        } else if (i == radioButtonFour.getId()) {
            historyStageLabels = stageFourList;
            radioButtonZero.setTextColor(getResources().getColor(R.color.black));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.main));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = "议价";
        } else if (i == radioButtonFive.getId()) {
            historyStageLabels = stageFiveList;
            radioButtonZero.setTextColor(getResources().getColor(R.color.black));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.main));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = "签约";
        } else if (i == radioButtonSix.getId()) {
            historyStageLabels = stageSixList;
            radioButtonZero.setTextColor(getResources().getColor(R.color.black));
            radioButtonOne.setTextColor(getResources().getColor(R.color.black));
            radioButtonTwo.setTextColor(getResources().getColor(R.color.black));
            radioButtonThree.setTextColor(getResources().getColor(R.color.black));
            radioButtonFour.setTextColor(getResources().getColor(R.color.black));
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.main));
            historyStagesSel = "交车";
        }
        if (gridAdapter != null) {
            gridAdapter.refresh(historyStageLabels);
        }

    }



    /**
     * Checks the button for the named stage, which runs onCheckedChanged, and points the grid at
     * its labels. null or an unknown name leaves no stage selected and resets only the colours of
     * buttons five and six.
     */
    private void setDefaultStages(String info) {
        historyStagesSel = info;
        if ("购车需求".equals(info)) {
            historyStageLabels = stageZeroList;
            radioGroupPhase.check(radioButtonZero.getId());

        } else if ("关注指标".equals(info)) {
            historyStageLabels = stageOneList;
            radioGroupPhase.check(radioButtonOne.getId());
        } else if ("议价".equals(info)) {
            historyStageLabels = stageTwoList;
            radioGroupPhase.check(radioButtonTwo.getId());
        } else if ("选择车型".equals(info)) {
            historyStageLabels = stageThreeList;
            radioGroupPhase.check(radioButtonThree.getId());
        } else if ("议价".equals(info)) {
            historyStageLabels = stageFourList;
            radioGroupPhase.check(radioButtonFour.getId());
        } else if ("签约".equals(info)) {
            historyStageLabels = stageFiveList;
            radioGroupPhase.check(radioButtonFive.getId());
        } else if ("交车".equals(info)) {
            historyStageLabels = stageSixList;
            radioGroupPhase.check(radioButtonSix.getId());
        } else {
            radioButtonFive.setTextColor(getResources().getColor(R.color.black));
            radioButtonSix.setTextColor(getResources().getColor(R.color.black));
            historyStagesSel = null;
        }
        //重置并设置阶段
        if (gridAdapter != null) {
            gridAdapter.refresh(historyStageLabels);
        }
    }

    /**
     * An empty or null array hides the grid. Otherwise a new adapter is built, and tapping an
     * image opens the viewer at that index.
     */
    private void setImage() {
        if (imgUrls != null && imgUrls.length > 0) {
            gridViewImg.setVisibility(View.VISIBLE);
            gridAdapterImg = new HistoryFormScreenGridViewImgAdapter(imgUrls, this);
            gridViewImg.setAdapter(gridAdapterImg);

            gridViewImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    imageBrower(position, imgUrls);
                }
            });
        } else {
            gridViewImg.setVisibility(View.GONE);
        }
    }

    /**
     * 在数组末尾添加一个元素，数组为空时新建数组
     */
    public String[] insert(String[] strings, String str) {
        // Returns a new array one longer with str at the end; null becomes a one-element array.
        // For example, null plus "a" gives ["a"], and then ["a"] plus "b" gives ["a","b"].
        String[] tmp;
        if (strings != null) {
            int size = strings.length;
            tmp = new String[size + 1];
            System.arraycopy(strings, 0, tmp, 0, size);
            tmp[size] = str;
        } else {
            tmp = new String[]{str};
        }

        return tmp;
    }

    //删除指定位置的元素
    public String[] delete(String[] strings, int index) {
        // Returns a new array without the element at index; everything after it moves down by one.
        // For example, [a, b, c] with index 0 gives [b, c].
        int size = strings.length;
        String[] tmp = new String[size - 1];
        System.arraycopy(strings, 0, tmp, 0, index);
        System.arraycopy(strings, index + 1, tmp, index, tmp.length - index);
        return tmp;
    }

    //打开图片浏览控件
    private void imageBrower(int position, String[] urls) {
        // Opens the image viewer with request 6. The viewer's delete result is handled in case 6
        // of onActivityResult.
        try {
            Intent intent = new Intent(this, HistoryFormImagePagerFragment.class);
            intent.putExtra("image_urls", urls);
            intent.putExtra("image_index", position);
            intent.putExtra("image_title", true);
            startActivityForResult(intent, 6);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A touch outside any input hides the keyboard of whichever view has focus.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {//按下时隐藏软键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            System.out.println("down");
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * Prepares the history for the conversion screen and opens it with request 2200. Existing
     * images are stored as HistoryImage rows, and history gets their names. Chosen labels and the
     * stage are written, and the screen receives ids, content, times, stage data and the source.
     * It needs a customer plus both times set, which the conversion click checks beforehand.
     */
    public void continueToAddOrChangCar() {
        /**保存跟进图片*/
        if (imgUrls != null && imgUrls.length > 0) {
            StringBuffer sb = new StringBuffer();
            long lastNameTime = 0;
            for (int i = 0; i < imgUrls.length; i++) {
                File file = new File(imgUrls[i]);
                if (file.exists()) {
                    HistoryImage historyImage = new HistoryImage();
                    historyImage.setIsUploaded(false);
                    //将有效的图片保存到本地数据库
                    long nameTime = Math.max(System.currentTimeMillis(), lastNameTime + 1);
                    lastNameTime = nameTime;
                    historyImage.setName(App.getLoginUser().getId() + "_" + nameTime);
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
        //WiFi下启动服务上传图片
        if (NetUtil.isWifi()) {
            startService(new Intent(this, HistoryImageAppService.class));
        }


        //保存阶段标签
        String selecttabs = null;
        StringBuilder selecttabsSb = new StringBuilder("");
        if (choosedItemSet != null && choosedItemSet.size() != 0) {

            Iterator iterator = choosedItemSet.iterator();
            while (iterator.hasNext()) {
                String item = (String) iterator.next();
                selecttabsSb.append(item + ",");

            }
            selecttabs = selecttabsSb.toString();
        }
        if (selecttabs != null && !"".equals(selecttabs)) {
            historyStageLabelsSel = selecttabs.substring(0, selecttabs.length() - 1);
            history.setStageLabels(historyStageLabelsSel);
        }

        history.setStages(historyStagesSel);
        XLog.e(customer.getId() + "999999999999999999999");
        Intent intentConversion = new Intent(this, CustomerInfoFormCreateWillingScreen.class);
        intentConversion.putExtra("key_id", historyId);
        intentConversion.putExtra("key_customer_id", customer.getId());
        intentConversion.putExtra("key_isdeal_id", true);
        intentConversion.putExtra("key_conversion_id", customer.getRemoteId());
        XLog.d("TRACE AddArriveTaskScreen Constants.Customer.KEY_CONVERSION_ID=" + (customer.getRemoteId() == null ? "null" : customer.getRemoteId()));

        intentConversion.putExtra("key_conversion_reason", history.getReason());
        XLog.d("TRACE AddArriveTaskScreen Constants.Customer.KEY_CONVERSION_REASON=" + (history.getReason() == null ? "null" : history.getReason()));
        intentConversion.putExtra("key_conversion_content", editTextContent.getText().toString());
        //跟进图片
        intentConversion.putExtra("key_conversion_images", history.getImages());
        //标记从哪个页面跳转过来
        intentConversion.putExtra("from_add_arrive_task_screen", "fromAddArriveTaskScreen");
        intentConversion.putExtra("key_conversion_arriveon", mArriveTime.getTime());
        intentConversion.putExtra("key_conversion_leaveon", mLeaveTime.getTime());
        intentConversion.putExtra("key_conversion_stages", history.getStages());
        intentConversion.putExtra("key_conversion_stage_labels", history.getStageLabels());
        intentConversion.putExtra("key_conversion_sale_event_id", customer.getSaleEventId());
        //创建原因
        if (StringUtil.isNotEmpty(mCreateReason) && !"-".equals(mCreateReason)) {
            intentConversion.putExtra("key_conversion_create_reason", mCreateReason);
        }
        intentConversion.putExtra("buttonFromFlag", "增换购按钮");
        startActivityForResult(intentConversion, 2200);
    }

    /**
     * Asks the server whether this phone may add another purchase. A true answer restores the
     * conversion button and, in "click" mode, opens the conversion screen and sets RESULT_OK with
     * 刷新. A false answer grays it and, on click, says the customer is already being followed. A
     * failure or unreadable answer stores "wrong", and on click asks for a network.
     */
    public String canAddFromDeal(final String progresstype) {
        CustomerRemoteService.getInstance().canAddFromDeal(mPhone, new AsyncCallBack<Response<JsonObject>>() {
            @Override
            public void onSuccess(Response<JsonObject> response) {
                super.onSuccess(response);
                boolean canAddFromDeal = false;
                try {
                    // A missing data object or key throws, and the catch treats that like a
                    // network failure.
                    canAddFromDeal = response.getData().get("canAddFromDeal").getAsBoolean();
                    XLog.d("~~~~~~~DBG initCanAddFromDeal canAddFromDeal=" + canAddFromDeal);
                    isCanAddNet = "ok";
                } catch (Exception e) {
                    isCanAddNet = "wrong";
                } finally {
                    if ("ok".equals(isCanAddNet)) {
                        if (canAddFromDeal) {
                            //可以添加意向客户
                            textViewConversion.getBackground().setColorFilter(null);
                            if ("click".equals(progresstype)) {
                                //加载意向客户填写页面
                                continueToAddOrChangCar();
                                Intent intent = new Intent();
                                intent.putExtra("data", "刷新");
                                setResult(RESULT_OK, intent);
                            }
                        } else {
                            //不允许添加意向客户
                            if ("click".equals(progresstype)) {

                                UIUtil.toastLong("该客户正在跟进中，不能再重复添加意向客户");
                            }
                            ImageUtil.gray(textViewConversion.getBackground());
                        }
                    } else {
                        if ("click".equals(progresstype)) {
                            UIUtil.toastCenter("增换购车操作需在联网条件下进行");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                isCanAddNet = "wrong";
                if ("click".equals(progresstype)) {
                    UIUtil.toastCenter("增换购车操作需在联网条件下进行");
                }
            }
        });
        return isCanAddNet;
    }

    /**
     * Uploads the voice record only on WiFi and only when its file exists under BASE_PATH. On
     * success the record is marked synced and saved; a failure is left for a later attempt.
     */
    private void uploadVoiceRecord() {
        if (NetUtil.isWifi() && history.getVoiceRecord() != null && history.getVoiceRecord().getName() != null) {
            String voicePath = Constants.BASE_PATH + history.getVoiceRecord().getName();
            File file = new File(voicePath);
            if (file.exists()) {
                QiniuRemoteService.getInstance().uploadVoice(history.getVoiceRecord(), new AsyncCallBack<Response<String>>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);

                        VoiceRecord voiceRecord = history.getVoiceRecord();
                        voiceRecord.setIsSync(true);
                        VoiceRecordService.getInstance().save(voiceRecord);
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {

                    }
                });
            }
        }
    }


    /**
     * Applies a gray filter to the five action backgrounds. Clickability is left unchanged.
     */
    private void setGrayAndCantClick() {
        ImageUtil.gray(textViewRetouchTaskDate.getBackground());
        ImageUtil.gray(textViewArriveTaskDate.getBackground());
        ImageUtil.gray(textViewBookingCar.getBackground());
        ImageUtil.gray(textViewDealCarSerial.getBackground());
        ImageUtil.gray(textViewLoseReasonBg.getBackground());
    }
    /**
     * Gives the five action views fresh drawables and empty texts. That removes any gray filter
     * and any earlier choice shown there.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @SuppressLint("NewApi")
    private void setNormal() {
        textViewRetouchTaskDate.setBackground(getResources().getDrawable(R.drawable.contact_out_big));
        textViewRetouchTaskDate.setText("");
        textViewArriveTaskDate.setBackground(getResources().getDrawable(R.drawable.contact_arrive_big));
        textViewArriveTaskDate.setText("");
        textViewBookingCar.setBackground(getResources().getDrawable(R.drawable.contact_booking_car_big));
        textViewBookingCar.setText("");
        textViewDealCarSerial.setBackground(getResources().getDrawable(R.drawable.contact_deal_big));
        textViewDealCarSerial.setText("");
        textViewLoseReasonBg.setBackground(getResources().getDrawable(R.drawable.contact_lose_big));
        textViewLoseReasonBg.setText("");

    }

    /**
     * Copies the customer's ids, contact, address, source and purchase fields into a new SaleLead
     * marked synced. The lead's user id comes from getHasUserId and its user name from the
     * consultant.
     */
    public SaleLead toSaleLead(Customer customer) {
        SaleLead saleLead = new SaleLead();
        saleLead.setRemoteId(customer.getRemoteId());
        saleLead.setName(customer.getName());
        saleLead.setPhone(customer.getPhone());
        saleLead.setCarType(customer.getCarType());
        saleLead.setSerialId(customer.getSerialId());
        saleLead.setCreatedOn(customer.getCreatedOn());
        saleLead.setHistoryCount(customer.getHistoryCount());
        saleLead.setCreator(customer.getCreator());
        saleLead.setIsSync(true);
        saleLead.setStatus(customer.getStatus());
        saleLead.setSex(customer.getSex());
        saleLead.setJob(customer.getJob());
        saleLead.setProvince(customer.getProvince());
        saleLead.setCity(customer.getCity());
        saleLead.setDistrict(customer.getDistrict());
        saleLead.setAddress(customer.getAddress());
        saleLead.setBackupPhone(customer.getBackupPhone());
        saleLead.setWeixin(customer.getWeixin());
        saleLead.setPrePayMode(customer.getPrePayMode());
        saleLead.setPreOrder(customer.getPreOrder());
        saleLead.setQuoteInfo(customer.getQuoteInfo());
        saleLead.setPromotion(customer.getPromotion());
        saleLead.setMergeSource(customer.getMergeSource());
        saleLead.setSource1(customer.getSource1());
        saleLead.setSource2(customer.getSource2());
        saleLead.setConsultantId(customer.getConsultantId());
        saleLead.setUserId(customer.getHasUserId());
        saleLead.setUserName(customer.getConsultant());
        return saleLead;
    }

    /**
     * Records whether the call comes from a save, so the success callback can start the image
     * upload, then runs the conversion save.
     */
    public void saveSaleToCust(boolean fromSave)
    {
        this.fromSave = fromSave;
        saveSaleToCust();
    }

    /**
     * Builds a customer from the form, creating one when none exists, and fills the history. A
     * 增换购按钮 or 转介绍按钮 caller, when online, gets both objects back through result 220 or 230.
     * Otherwise both go to the server in one request, with the lead's remote id when there is one.
     * Success syncs and saves them locally; a response missing the ids keeps them as unsynced
     * copies.
     */
    private void saveSaleToCust() {
        if (customer == null) {
            customer = new Customer();

        }
        if (mArriveTime != null)
            history.setArriveOn(mArriveTime);
        if (mLeaveTime != null)
            history.setLeaveOn(mLeaveTime);

        // Lead values override the customer's phone, name and series.
        if (saleLead != null) {
            customer.setPhone(saleLead.getPhone());
            customer.setName(saleLead.getName());
            customer.setSerialId(saleLead.getSerialId());
            history.setCustomerName(saleLead.getName());
        }
        customer.setWillingLevel(mWillingLevel);
        history.setWillingLevel(mWillingLevel);
        customer.setCarType(mWillingCarType);
        customer.setCreateReason(mCreateReason);
        // A new customer made on this screen is always stored with role name 销售顾问.
        customer.setRoleName("销售顾问");
        String selecttabs = null;
        StringBuilder selecttabsSb = new StringBuilder("");
        if (choosedItemSet != null && choosedItemSet.size() != 0) {
            Iterator<String> all = choosedItemSet.iterator();
            String str;
            while (all.hasNext()) {
                str = all.next();
                selecttabsSb.append(str + ",");
            }
            selecttabs = selecttabsSb.toString();
        }
        if (imgUrls != null && imgUrls.length > 0) {
            StringBuffer sb = new StringBuffer();
            long lastNameTime = 0;
            for (int i = 0; i < imgUrls.length; i++) {
                final File file = new File(imgUrls[i]);
                if (file.exists()) {
                    HistoryImage historyImage = new HistoryImage();
                    historyImage.setIsUploaded(false);
                    // The name is the user id, "_" and the current milliseconds (one more where
                    // that would repeat the previous name). The history refers to images by these
                    // names, not by path.
                    long nameTime = Math.max(System.currentTimeMillis(), lastNameTime + 1);
                    lastNameTime = nameTime;
                    historyImage.setName(App.getLoginUser().getId() + "_" + nameTime);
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

        if (selecttabs != null && !"".equals(selecttabs)) {
            historyStageLabelsSel = selecttabs.substring(0, selecttabs.length()- 1);
            history.setStageLabels(historyStageLabelsSel);
        }

        history.setStages(historyStagesSel);
        if (mIsFromCustomerRemarkOther != null)
            history.setReason("备注");
        else
            history.setReason("到店");
        history.setDescription(editTextContent.getText().toString());
        // The creator becomes the consultant of the new customer.
        customer.setConsultantId(App.getLoginUser().getId());

        if (vehicleCustomer != null) {
            //history的一些属性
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
            history.setGift(vehicleCustomer.getGift());
            history.setIsDecorate(vehicleCustomer.getIsDecorate());
            history.setDecoration(vehicleCustomer.getDecoration());
            history.setLoadPeriod(vehicleCustomer.getLoadPeriod());
            history.setExpireOn(vehicleCustomer.getExpireOn());
            customer.setOwnerName(vehicleCustomer.getOwnerName());
            customer.setOwnerPhone(vehicleCustomer.getOwnerPhone());
            //
            // 使用source1标识，如果有则整个保存，没有不保存
            //
            if (!TextUtils.isEmpty(vehicleCustomer.getSource1())) {
                customer.setSource1(vehicleCustomer.getSource1());
                customer.setSource2(vehicleCustomer.getSource2());
            }
            customer.setCampaignId(vehicleCustomer.getCampaignId());
            customer.setJob(vehicleCustomer.getJob());
            customer.setReplace(vehicleCustomer.getReplace());
            // Replacement-car fields are copied only when the replace value is 置换.
            if (vehicleCustomer.getReplace() != null && vehicleCustomer.getReplace().equals("置换")) {
                customer.setReplaceCarType(vehicleCustomer.getReplaceCarType());
                customer.setReplaceBuyOn(vehicleCustomer.getReplaceBuyOn());
                customer.setReplaceMileage(vehicleCustomer.getReplaceMileage());
            }
            customer.setCompareCar(vehicleCustomer.getCompareCar());
            customer.setRemarkB(vehicleCustomer.getRemarkB());
            history.setOwnerName(vehicleCustomer.getOwnerName());
            history.setOwnerPhone(vehicleCustomer.getOwnerPhone());
            // Region fields go to the customer field, and only when non-empty.
            if (!TextUtils.isEmpty(vehicleCustomer.getProvince())) {
                customer.setProvince(vehicleCustomer.getProvince());
            }
            if (!TextUtils.isEmpty(vehicleCustomer.getCity())) {
                customer.setCity(vehicleCustomer.getCity());
            }
            if (!TextUtils.isEmpty(vehicleCustomer.getDistrict())) {
                customer.setDistrict(vehicleCustomer.getDistrict());
            }
        }
        // A 增换购按钮 or 转介绍按钮 caller without a network gets only a toast. With a network, that caller
        // gets the objects back without any upload here. Any other caller needs a network before
        // uploading.
        if (!NetUtil.goodNet() && StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("增换购按钮")) {
            UIUtil.toastCenter("增换购车操作需在联网条件下进行");
        } else if (!NetUtil.goodNet() && StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("转介绍按钮")) {
            UIUtil.toastCenter("介绍客户操作需在联网下进行");
        } else if (StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("增换购按钮")) {
            Intent intentNewC = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("customer", customer);
            intentNewC.putExtras(bundle);
            Bundle bundle1 = new Bundle();
            bundle1.putSerializable("history", history);
            intentNewC.putExtras(bundle1);
            setResult(220, intentNewC);
            finish();
        } else if(StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("转介绍按钮")) {
            Intent intentNewC = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("customer", customer);
            intentNewC.putExtras(bundle);
            Bundle bundle1 = new Bundle();
            bundle1.putSerializable("history", history);
            intentNewC.putExtras(bundle1);
            setResult(230, intentNewC);
            finish();
        } else if (!NetUtil.goodNet()) {
            UIUtil.toastCenter("添加到店操作需在联网条件下进行");
        } else {
            if (saleLead != null && !TextUtils.isEmpty(saleLead.getRemoteId())) {
                CustomerRemoteService.getInstance().addCustomerWithHistory(customer, history, saleLead.getRemoteId(), null, new AsyncCallBack<Response<JsonObject>>() {

                    @Override
                    public void onSuccess(Response<JsonObject> response) {
                        super.onSuccess(response);

                        XLog.e("222222222" + response.getMessage());
                        if (!TextUtils.isEmpty(response.getMessage())) {
                            UIUtil.toastLongCenter("创建成功\n" + response.getMessage());
                        } else {
                            UIUtil.toastLongCenter("创建成功");
                        }
                        // The response must carry customerId and eventId. Missing data or a
                        // missing key throws inside this callback.
                        String customerId = response.getData().get("customerId").getAsString();
                        String eventId = response.getData().get("eventId").getAsString();


                        // With both ids the customer is synced. Status follows the history flags,
                        // and delivery is checked after order, so a history with both flags set
                        // yields 成交客户.
                        if (!TextUtils.isEmpty(customerId) && !TextUtils.isEmpty(eventId)) {
                            if (history.getIsOrder() != null && history.getIsOrder()) {
                                customer.setStatus("订车客户");
                            }
                            if (history.getIsDeal() != null && history.getIsDeal()) {
                                customer.setStatus("成交客户");
                            }

                            customer.setIsSync(true);

                            customer.setRemoteId(customerId);
                            customer.setSaleEventId(eventId);
                            //保存一下客户信息，再去同步图片
                            CustomerService.getInstance().save(customer);

                            // Starts the image upload service once per save, and only on WiFi.
                            if (fromSave && NetUtil.isWifi()) {
                                startService(new Intent(context, HistoryImageAppService.class));
                                fromSave = false;
                            }

                            history.setIsSync(true);
                            HistoryService.getInstance().save(history);
                            UIUtil.dismissLoadingDialog();
                            setResult(5);

                            finish();
                        }else{
                            // Without both ids the customer, linked to its lead, and the history
                            // are kept on the phone as unsynced for the later automatic upload.
                            UIUtil.toastCenter("保存成功，暂存在手机，稍后自动尝试再次上传");
                            customer.setIsSync(false);
                            customer.setSaleleadId(saleLead.getRemoteId());
                            CustomerService.getInstance().save(customer);
                            history.setCustomer(customer);
                            history.setIsSync(false);
                            HistoryService.getInstance().save(history);
                        }
                        // After the request the local lead with that remote id is deleted. An
                        // error while deleting only logs.
                        if (saleLead != null) {
                            String saleleadId = saleLead.getRemoteId();
                            if (saleleadId != null) {
                                try {
                                    SaleLead saleLead = SaleLeadService.getInstance().getRemoteId(saleleadId);
                                    if (saleLead != null)
                                        SaleLeadService.getInstance().delete(saleLead);
                                } catch (Exception e) {
                                    XLog.d("依据线索remoteId删除线索异常");
                                }

                            }
                        }
            /*设置刷新*/
                        Intent intent  =new Intent();
                        intent.putExtra("data","刷新");
                        setResult(RESULT_OK,intent);
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        XLog.e("线索添加商谈或新建客户添加商谈" + errorNo + strMsg);
                        UIUtil.dismissLoadingDialog();
                        // 400 is reported as missing network. A message containing 号码已被 is shown
                        // as it stands. Any other message is shown, or the network text when there
                        // is none.
                        if (errorNo == 400) {
                            UIUtil.toastCenter("添加到店操作需在联网条件下进行");
                        } else if (strMsg!= null && strMsg.contains("号码已被")) {
                            UIUtil.toastCenter(strMsg);
                        } else {
                            UIUtil.toastCenter(strMsg==null?"添加到店操作需在联网条件下进行":strMsg);
                        }
                    }
                });
            } else { //没有线索remoteId时，不带线索id提交
                // Same flow without a lead id, but the whole handling is inside try/catch. A
                // response without the ids only logs, and the screen stays open.
                CustomerRemoteService.getInstance().addCustomerWithHistory(customer, history, null, null, new AsyncCallBack<Response<JsonObject>>() {
                    @Override
                    public void onSuccess(Response<JsonObject> response) {
                        super.onSuccess(response);
                        XLog.e("33333333333"+response.getMessage());
                        try {
                            String customerId = response.getData().get("customerId").getAsString();
                            String eventId = response.getData().get("eventId").getAsString();
                            if (!TextUtils.isEmpty(response.getMessage())) {
                                UIUtil.toastLongCenter("创建成功\n" + response.getMessage());
                            } else {
                                UIUtil.toastLongCenter("创建成功");
                            }
                            if (!TextUtils.isEmpty(customerId) && !TextUtils.isEmpty(eventId)) {
                                if (history.getIsOrder() != null && history.getIsOrder()) {
                                    customer.setStatus("订车客户");
                                }
                                if (history.getIsDeal() != null && history.getIsDeal()) {
                                    customer.setStatus("成交客户");
                                }

                                customer.setIsSync(true);
                                customer.setRemoteId(customerId);
                                customer.setSaleEventId(eventId);

                                CustomerService.getInstance().save(customer);
                                if (fromSave && NetUtil.isWifi()) {
                                    startService(new Intent(context, HistoryImageAppService.class));
                                    fromSave = false;
                                }
                                history.setIsSync(true);
                                HistoryService.getInstance().save(history);
                                UIUtil.dismissLoadingDialog();
                                setResult(5);
                                Intent intent  =new Intent();
                                intent.putExtra("data","刷新");
                                setResult(RESULT_OK,intent);

                                finish();
                            }else{
                                UIUtil.toastCenter("保存成功，暂存在手机，稍后自动尝试再次上传");
                                customer.setIsSync(false);
                                CustomerService.getInstance().save(customer);
                                history.setCustomer(customer);
                                history.setIsSync(false);
                                HistoryService.getInstance().save(history);
                            }
            /*设置刷新*/
                            Intent intent  =new Intent();
                            intent.putExtra("data","刷新");
                            setResult(RESULT_OK,intent);
                            finish();
                        } catch (Exception e) {
                            XLog.e(Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        XLog.e("线索添加商谈或新建客户添加商谈" + errorNo + strMsg);
                        UIUtil.dismissLoadingDialog();
                        if (errorNo == 400) {
                            UIUtil.toastCenter("添加到店操作需在联网条件下进行");
                        } else if (strMsg!= null && strMsg.contains("号码已被")) {
                            UIUtil.toastCenter(strMsg);
                        } else {
                            UIUtil.toastCenter(strMsg==null?"添加到店操作需在联网条件下进行":strMsg);
                        }
                    }
                });
            }
        }
    }

    /**
     * Saves the visit for an existing customer. Times, labels, images and content go onto history,
     * and a vehicle record's details go onto history and history's customer. Status follows the
     * order and delivery flags. A customer without a sale event id stops here with a message.
     * Otherwise the local row is reused if one exists, the history is saved unsynced, and
     * syncHistory uploads it.
     */
    private void saveCust() {
        XLog.e("99999999999999999999");
        if (mArriveTime != null) {
            history.setArriveOn(mArriveTime);
        }
        if (mLeaveTime != null) {
            history.setLeaveOn(mLeaveTime);
        }

        String selecttabs = null;
        StringBuilder selecttabsSb = new StringBuilder("");
        if (choosedItemSet != null && choosedItemSet.size() != 0) {
            for (String item : choosedItemSet) {
                selecttabsSb.append(item + ",");
            }
            selecttabs = selecttabsSb.toString();
        }

        if (imgUrls != null && imgUrls.length > 0) {
            StringBuffer sb = new StringBuffer();
            long lastNameTime = 0;
            for (int i = 0; i < imgUrls.length; i++) {
                File file = new File(imgUrls[i]);
                if (file.exists()) {
                    HistoryImage historyImage = new HistoryImage();
                    historyImage.setIsUploaded(false);
                    long nameTime = Math.max(System.currentTimeMillis(), lastNameTime + 1);
                    lastNameTime = nameTime;
                    historyImage.setName(App.getLoginUser().getId() + "_" + nameTime);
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

        if (selecttabs != null && !"".equals(selecttabs)) {
            historyStageLabelsSel = selecttabs.substring(0, selecttabs.length() - 1);
            history.setStageLabels(historyStageLabelsSel);
        }
        history.setStages(historyStagesSel);

        history.setDescription(editTextContent.getText().toString());
        // Every exit from here either dismisses this dialog itself or leads to a callback that
        // does.
        UIUtil.showLoadingDialog(this);
        if (vehicleCustomer != null) {
            history.setColor(vehicleCustomer.getColor());
            history.setDeposit(vehicleCustomer.getDeposit());
            history.setPayMode(vehicleCustomer.getPayMode());
            history.setScheduleDeliveryOn(vehicleCustomer.getScheduleDeliveryOn());      //订车填写交车日期
            history.setBuyPriceD(vehicleCustomer.getBuyPriceD());   //落地价
            history.setPriceDiscountD(vehicleCustomer.getPriceDiscountD());    //优惠
            history.setCarNo(vehicleCustomer.getCarNo());   //车牌号
            history.setVinNumber(vehicleCustomer.getVinNumber());   //VIN码
            history.setEngineNo(vehicleCustomer.getEngineNo()); //发动机号
            history.setIsInsureIn(vehicleCustomer.getIsInsureIn()); //是否在我司保险
            history.setGift(vehicleCustomer.getGift()); //赠送品
            history.setIsDecorate(vehicleCustomer.getIsDecorate()); //是否精品装潢
            history.setDecoration(vehicleCustomer.getDecoration()); //装潢项目
            history.setLoadPeriod(vehicleCustomer.getLoadPeriod());
            history.setExpireOn(vehicleCustomer.getExpireOn());
            // Writes through history.getCustomer(), which the save click set to customer before
            // calling this.
            history.getCustomer().setName(vehicleCustomer.getName()); //姓名
            history.getCustomer().setSex(vehicleCustomer.getSex()); //性别
            history.getCustomer().setBackupPhone(vehicleCustomer.getBackupPhone()); //备用电话
            history.getCustomer().setWeixin(vehicleCustomer.getWeixin()); //微信号
            history.getCustomer().setAge(vehicleCustomer.getAge()); //年龄
            history.getCustomer().setBirthday(vehicleCustomer.getBirthday()); //生日
            history.getCustomer().setOwnerName(vehicleCustomer.getOwnerName());
            history.getCustomer().setOwnerPhone(vehicleCustomer.getOwnerPhone());
            history.getCustomer().setSource1(vehicleCustomer.getSource1());
            history.getCustomer().setSource2(vehicleCustomer.getSource2());
            history.getCustomer().setCampaignId(vehicleCustomer.getCampaignId());
            history.getCustomer().setJob(vehicleCustomer.getJob());
            history.getCustomer().setReplace(vehicleCustomer.getReplace());
            history.getCustomer().setAddress(vehicleCustomer.getAddress());
            if (!TextUtils.isEmpty(vehicleCustomer.getProvince()))
                history.getCustomer().setProvince(vehicleCustomer.getProvince());
            if (!TextUtils.isEmpty(vehicleCustomer.getCity()))
                history.getCustomer().setCity(vehicleCustomer.getCity());
            if (!TextUtils.isEmpty(vehicleCustomer.getDistrict()))
                history.getCustomer().setDistrict(vehicleCustomer.getDistrict());
            if (vehicleCustomer.getReplace()!=null && vehicleCustomer.getReplace().equals("置换")){
                history.getCustomer().setReplaceCarType(vehicleCustomer.getReplaceCarType());
                history.getCustomer().setReplaceBuyOn(vehicleCustomer.getReplaceBuyOn());
                history.getCustomer().setReplaceMileage(vehicleCustomer.getReplaceMileage());
            }
            history.getCustomer().setCompareCar(vehicleCustomer.getCompareCar());
            history.getCustomer().setRemarkB(vehicleCustomer.getRemarkB());
            if (StringUtil.isNotEmpty(vehicleCustomer.getDealSerialModelId()))
                history.setDealSerialModelId(vehicleCustomer.getDealSerialModelId());
            if (StringUtil.isNotEmpty(vehicleCustomer.getDealSerialModelName()))
                history.setDealSerialModelName(vehicleCustomer.getDealSerialModelName());
            history.setOwnerName(vehicleCustomer.getOwnerName());
            history.setOwnerPhone(vehicleCustomer.getOwnerPhone());   //车主电话
        }

        if (history.getIsOrder()!=null && history.getIsOrder()) {
            customer.setStatus("订车客户");
            history.getCustomer().setStatus("订车客户");
        }

        // Checked after the order flag, so a history that is both ordered and dealt ends as 成交客户.
        if (history.getIsDeal()!=null && history.getIsDeal()) {
            customer.setStatus("成交客户");
            history.getCustomer().setStatus("成交客户");
        }

        if (customer.getSaleEventId() == null) {
            UIUtil.dismissLoadingDialog();
            if (history.getIsOrder()!=null && history.getIsOrder()) {
                UIUtil.toastCenter("没有上传到服务器的客户不可以做订车操作");
            } else {
                UIUtil.toastCenter("客户信息尚未同步，添加到店操作需在联网条件下进行");
            }

        } else {//已上传至服务器

            history.setIsSync(false);
            // Reuses the id of an already stored copy, so this save updates that row instead of
            // adding a second one.
            History historyLocal = HistoryService.getInstance().getBySave(history);
            if (historyLocal != null) {
                history.setId(historyLocal.getId());
            }
            if (vehicleCustomer != null) {

                // A delivery still needs a good network at this point; a booking or a plain visit
                // does not.
                if (history.getIsDeal()!=null && history.getIsDeal() && !NetUtil.goodNet()) {
                    UIUtil.dismissLoadingDialog();
                    UIUtil.toastCenter("交车操作需在联网条件下进行");
                } else {
                    HistoryService.getInstance().save(history);
                    syncHistory(true);
                }
            } else {
                HistoryService.getInstance().save(history);
                syncHistory(true);
            }

        }
    }

    /**
     * Pushes the history's customer, changed by a booking or delivery, to the server. A failure
     * only logs.
     */
    private void updateCustomer() {
        history.getCustomer();
        CustomerRemoteService.getInstance().update(history.getCustomer(), null, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                XLog.e("成交客户更新失败" + errorNo + strMsg);
            }
        });
    }

    /**
     * Uploads only when called from a save; false does nothing.
     */
    public void syncHistory(boolean fromSave) {
        if (fromSave) {
            this.fromSave = fromSave;
            syncHistory();
        }
    }

    /**
     * A history without a server id is added; one with an id is edited. Success marks both records
     * synced and closes with RESULT_OK. Failures are sorted by server message into keep-locally,
     * mark-synced or reload.
     */
    private void syncHistory() {
        if (history.getRemoteId() == null) {
            HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {
                @Override
                public void onSuccess(final Response<String> response) {
                    super.onSuccess(response);
                    try {
                        UIUtil.dismissLoadingDialog();
                        if (vehicleCustomer != null) {
                            updateCustomer();
                        }
                        if (fromSave && NetUtil.isWifi()){
                            startService(new Intent(context, HistoryImageAppService.class));
                            fromSave = false;
                        }
                        history.setIsSync(true);
                        // The new server id comes back as the response data.
                        history.setRemoteId(response.getData());
                        // When the customer belongs to someone else, a lost (战败客户) customer given
                        // a level other than 战败 becomes this user's, and any other non-owned
                        // customer gets a note that the visit was added.
                        if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
                            if (customer.getStatus().equals("战败客户") && !mWillingLevel_txt.getText().equals("战败")) {
                                UIUtil.toastCenter("非本人战败客户激活成功");
                                customer.setConsultantId(App.getLoginUser().getId());
                                customer.setUserId(App.getLoginUser().getId());
                            } else {
                                UIUtil.toastCenter("非本人客户增加商谈成功");
                            }
                        }
                        // Any other message is kept on history as its task message; the no-task
                        // text is not stored.
                        if (!"没有完成任务，木有辛苦钱儿".equals(response.getMessage())) {
                            history.setTaskMessage(response.getMessage());
                        }
                        if (StringUtil.isNotEmpty(response.getMessage())) {
                            UIUtil.toastLong(response.getMessage());
                        }
                        HistoryService.getInstance().save(history);
                        customer.setIsSync(true);
                        // A lost (战败客户) customer becomes 有效客户 unless its willing level is 战败客户.
                        if (customer.getStatus().equals("战败客户") && !customer.getWillingLevel().equals("战败客户")) {
                            XLog.d("YYYYYYYYYY OOOOOOOOO status=" + customer.getStatus());
                            customer.setStatus("有效客户");
                            XLog.d("YYYYYYYYYY OOOOOOOOO status=" + customer.getStatus());
                        }
                        CustomerService.getInstance().save(customer);
                        // Clears the stored retouch and arrive task ids once the visit has been
                        // recorded.
                        PreferencesUtil.removeString("sp_retouch_task_id");
                        PreferencesUtil.removeString("sp_arrive_task_id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent1 = new Intent();
                    intent1.putExtra("data", "刷新");
                    setResult(RESULT_OK, intent1);
                    finish();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    UIUtil.dismissLoadingDialog();
                    XLog.e("上传商谈失败信息" + errorNo + "," + strMsg);
                    boolean isReloadCustomer = false;
                    // Unknown error: keep the record locally and retry the upload later
                    if (null == strMsg ||
                            !(strMsg.contains("商谈记录重复提交！")||strMsg.contains("商谈记录已经存在！")
                                    ||strMsg.contains("正在处理中")||strMsg.contains("不能变更意向等级为O、O(订车)或F级！")
                                    ||strMsg.contains("该车架号车辆已出库！"))
                            ) {
                        // A message that is none of the known ones, or no message, keeps both
                        // records unsynced with status from the flags and routes the screen.
                        UIUtil.toastCenter("保存成功，暂存在手机，稍后自动尝试再次上传!");
                        history.setIsSync(false);
                        HistoryService.getInstance().save(history);
                        if (StringUtil.isNotEmpty(willingLevelNameChoose)) {
                            customer.setWillingLevel(willingLevelNameChoose);
                        }
                        customer.setIsSync(false);
                        if (history.getIsOrder() != null && history.getIsOrder()) {
                            customer.setStatus("订车客户");
                        }
                        if (history.getIsDeal() != null && history.getIsDeal()) {
                            customer.setStatus("成交客户");
                        }
                        CustomerService.getInstance().save(customer);
                        PreferencesUtil.removeString("sp_retouch_task_id");
                        PreferencesUtil.removeString("sp_arrive_task_id");
                        routeHistoryAction();
                    }else {
                        // A duplicate-submission message means the server already has the record,
                        // so it is marked synced.
                        if (strMsg.contains("商谈记录已存在！") || strMsg.contains("商谈记录重复提交！")) {
                            history.setIsSync(true);
                            HistoryService.getInstance().save(history);
                        } else if (strMsg.contains("不能变更意向等级为O、O(订车)或F级！") || strMsg.contains("该车架号车辆已出库！")) {
                            isReloadCustomer = true;
                        }
                    }
                    XLog.d("isReloadCustomer =" + isReloadCustomer);
                    addHistoryFailture(isReloadCustomer);
                }

            });
        } else {
            HistoryRemoteService.getInstance().edit(history,new AsyncCallBack<Response<String>>() {

                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    if (fromSave && NetUtil.isWifi()) {
                        startService(new Intent(context, HistoryImageAppService.class));
                        fromSave = false;
                    }
                    history.setIsSync(true);
                    HistoryService.getInstance().save(history);
                    try {
                        // The success message is JSON with a toastMsg field. If it cannot be read,
                        // the save-locally toast is shown instead.
                        JsonObject jo = (JsonObject) new JsonParser().parse(response.getMessage());
                        if (StringUtil.isNotEmpty(jo.get("toastMsg").getAsString())) {
                            UIUtil.toastLong(jo.get("toastMsg").getAsString());
                        }
                    } catch (Exception e) {
                        UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传!!");
                    }
                    UIUtil.dismissLoadingDialog();
                    Intent intent1 = new Intent();
                    intent1.putExtra("data", "刷新");
                    setResult(RESULT_OK, intent1);
                    finish();

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    boolean isReloadCustomer = false;
                    // Unknown error: keep the record locally and retry the upload later
                    if (null == strMsg ||
                            !(strMsg.contains("商谈记录重复提交！")||strMsg.contains("商谈记录已经存在！")
                                    ||strMsg.contains("正在处理中")||strMsg.contains("不能变更意向等级为O、O(订车)或F级！")
                                    ||strMsg.contains("该车架号车辆已出库！"))
                            ) {
                        UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传!!");
                        history.setIsSync(false);
                        HistoryService.getInstance().save(history);
                        customer.setIsSync(false);
                        if (history.getIsOrder() != null && history.getIsOrder()) {
                            customer.setStatus("订车客户");
                        }
                        if (history.getIsDeal() != null && history.getIsDeal()) {
                            customer.setStatus("成交客户");
                        }
                        CustomerService.getInstance().save(customer);
                        routeHistoryAction();
                        Intent intent1 = new Intent();
                        intent1.putExtra("data", "刷新");
                        setResult(RESULT_OK, intent1);
                        finish();
                    }else{
                        if (strMsg.contains("商谈记录已存在！") || strMsg.contains("商谈记录重复提交！")) {
                            history.setIsSync(true);
                            HistoryService.getInstance().save(history);
                        } else if (strMsg.contains("不能变更意向等级为O、O(订车)或F级！") || strMsg.contains("该车架号车辆已出库！")) {
                            isReloadCustomer = true;
                        }
                        addHistoryFailture(isReloadCustomer);
                    }
                }

            });
        }
    }
    /**
     * false closes the screen. true with an existing customer (tag 2) that has a remote id reloads
     * it from the server. Any other true case deletes the local history and customer before
     * closing.
     */
    public void addHistoryFailture(boolean isReloadCustomer) {
        if (!isReloadCustomer) {
            finishScreen();
        } else if (CUSTOMER_TAG == 2) {
            if (StringUtil.isNotEmpty(customer.getRemoteId())) {
                reloadCustomer();
            } else {
                HistoryService.getInstance().delete(history);
                CustomerService.getInstance().delete(customer);
                finishScreen();
            }
        } else {
            HistoryService.getInstance().delete(history);
            CustomerService.getInstance().delete(customer);
            finishScreen();
        }
    }
    /**
     * Replaces local state with the server's copy. The local history is deleted, and the server
     * customer is saved over the local row it matches by remote id and sale event id, keeping that
     * row's id. If the server has no customer the user is told it was deleted. Every outcome
     * closes the screen.
     */
    private void reloadCustomer() {
        CustomerRemoteService.getInstance().queryById(customer.getRemoteId(), new AsyncCallBack<Response<CustomerDTO>>() {
            @Override
            public void onSuccess(Response<CustomerDTO> response) {
                super.onSuccess(response);
                if (response.getData() != null) {
                    HistoryService.getInstance().delete(history);
                    Customer customer = response.getData().toCustomer();
                    Customer localCustomer = CustomerService.getInstance().getByRemoteIdOwn(customer.getRemoteId(), customer.getSaleEventId());
                    XLog.d("reloadCustomer customer=" + (customer == null ? "null" : customer.getRemoteId())
                            + ",localCustomer=" + (localCustomer == null ? "null" : localCustomer.getId()) + ",");
                    if (localCustomer != null) {
                        customer.setId(localCustomer.getId());
                        CustomerService.getInstance().save(customer);
                    }
                }else{
                    UIUtil.toastLong("服务端客户已删除");
                }
                finishScreen();
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if(!TextUtils.isEmpty(strMsg)){
                    UIUtil.toastLong(strMsg);
                }
                finishScreen();
            }
        });
    }
    /**
     * Closes with RESULT_OK and data 刷新, so the caller refreshes its list.
     */
    private void finishScreen() {
        Intent intent1 = new Intent();
        intent1.putExtra("data", "刷新");
        setResult(RESULT_OK, intent1);
        finish();
    }
    /**
     * Logs every close.
     */
    @Override
    public void finish() {
        super.finish();
        XLog.d("HAILANG AddArriveTaskScreen finish**********");
    }
    /**
     * Starts the trace for this screen after the base onCreate.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        NBSTraceEngine.startTracing(this.getClass().getName());
    }
    /**
     * Reports post-create to the tracing agent before the base call.
     */
    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
        super.onPostCreate(bundle);
    }
    /**
     * Reports post-resume to the tracing agent before the base call.
     */
    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
        super.onPostResume();
    }
    /**
     * Tells the state monitor that the screen started, before the base call.
     */
    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
    }
    /**
     * Tells the state monitor that the screen stopped, before the base call.
     */
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

	/**
	 * Backs a grid of selectable stage check boxes and tracks which entries are chosen.
	 */
	public class HistoryStagesGridAdapter extends BaseAdapter {
		/** 保存历任进展checkbox选中 状态 */
		private boolean[] isChice;
		String stages = "";
		private Context mContext;
		/** 加载器 */
		private LayoutInflater mInflater;

		/**
		 * Every getView call appends its checkbox, so the list grows with every bind, including
		 * rebinds of recycled views.
		 */
		private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();

		/**
		 * Returns the list itself, not a copy.
		 */
		public List<CheckBox> getCheckBoxList() {
			return checkBoxList;
		}

		/**
		 * Starts with nothing checked, one flag per label. The list passed in replaces the field's
		 * initial empty list.
		 */
		public HistoryStagesGridAdapter(Context context, List<String> stagesCheckBoxList) {
			this.mContext = context;
			this.stagesCheckBoxList = stagesCheckBoxList;
			isChice = new boolean[stagesCheckBoxList.size()];
			for (int i = 0; i < stagesCheckBoxList.size(); i++) {
				isChice[i] = false;
			}
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Caches the checkbox of a recycled cell in the view tag.
		 */
		private class HistoryStagesGridHolder {
			public CheckBox checkBox;
		};

		/**
		 * Its initializer runs before the constructor body, so the constructor's list replaces it.
		 */
		private List<String> stagesCheckBoxList = new ArrayList<String>();

		@Override
		public int getCount() {
			return stagesCheckBoxList.size();
		}

		@Override
		public Object getItem(int position) {
			return stagesCheckBoxList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the recycled view's holder, sets the label text, and sets the check from isChice,
		 * so recycled cells never carry another position's state.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryStagesGridHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.history_stages_container_item, null);
				holder = new HistoryStagesGridHolder();
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box_history_stage_grid_item);
				holder.checkBox.setPadding(4, 4, 4, 4);
				// 设置带图片的背景
				holder.checkBox.setBackgroundResource(R.drawable.history_stages_checkbox_selector);
				// The button drawable is transparent; the selector background is what shows the
				// checked state.
				holder.checkBox.setButtonDrawable(android.R.color.transparent);
				convertView.setTag(holder);
			} else {
				holder = (HistoryStagesGridHolder) convertView.getTag();
			}
			String info = stagesCheckBoxList.get(position);
			// 判断用户历任进展数据是否为空，不为空则显示数据
			if (info != null) {
				holder.checkBox.setText(info);
			}
			// 动态设置各个checkbox是否选中
			if (isChice[position]) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}

			checkBoxList.add(holder.checkBox);
			return convertView;
		}

		/**
		 * 设置checkbox选择状态
		 * 
		 * @param post
		 */
		public void chiceState(int post) {
			// Toggles one position and redraws the grid. The screen's click handler calls it a
			// second time to undo an add past five.
			isChice[post] = !isChice[post];
			notifyDataSetChanged();
		}

		/**
		 * 获取checkbox选择状态
		 */
		public boolean getChiceState(int post) {
			// Reads the flag set by chiceState or refresh.
			return isChice[post];
		}

		/**
		 * 刷新adapter数据
		 * 
		 * @param list
		 *            数据项字符串list
		 */
		public void refresh(List<String> list) {
			// Points the grid at a new label list and clears every check.
			this.stagesCheckBoxList = list;
			isChice = new boolean[stagesCheckBoxList.size()];
			for (int i = 0; i < stagesCheckBoxList.size(); i++) {
				isChice[i] = false;
			}
			notifyDataSetChanged();
		}

		public void refresh(List<String> list, Set<String> hasChosedItemSet) {
			// Points the grid at a new list and checks each label found in the given set; a null
			// or empty set clears every check.
			this.stagesCheckBoxList = list;
			isChice = new boolean[stagesCheckBoxList.size()];
			if (hasChosedItemSet == null || hasChosedItemSet.size() <= 0) {
				for (int i = 0; i < stagesCheckBoxList.size(); i++) {
					isChice[i] = false;
				}
			} else {
				for (int i = 0; i < stagesCheckBoxList.size(); i++) {
					if (!hasChosedItemSet.contains(stagesCheckBoxList.get(i)))
						isChice[i] = false;
					else
						isChice[i] = true;
				}
			}
			notifyDataSetChanged();
		}

		/**
		 * 获取checkbox选择项，拼装好返回
		 */
		public StringBuffer getSelectStages() {
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < stagesCheckBoxList.size(); i++) {
				if (isChice[i])
					sb.append(stagesCheckBoxList.get(i) + ",");
			}
			return sb;
		}
	}
}
