/*
 * Runs the form for recording one contact with a customer: an incoming call, an outgoing call, a
 * store visit or a remark. initData builds a History from Intent extras, either loaded or new, and
 * setInfo draws the customer and the controls for that reason. The user then picks a phase tab,
 * stage labels, images, a willing level, lose reasons and the next call or visit date. Stage
 * labels, lose reason labels, willing level options and a server-computed next call date load on a
 * HandlerThread and return through the main-thread handler. Saving writes the History locally,
 * then chains syncCustomer or updateCustomer with syncHistory so an unsynced customer goes to the
 * server first. routeHistoryAction then closes the screen.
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
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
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
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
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

public class HistoryFormOptimizingScreen extends Screen implements RadioGroup.OnCheckedChangeListener {


    /**
     * Request code for the image picker screen. startCustomerInfoScreenFromCall also passes this
     * value to setResult, so the screen that opened this one receives 5 as its result code.
     */
    public final static int RESULT_CODE_HISTORY_UPLOAD_IMG = 5;
    /**
     * Request code for the image browser opened by imageBrower. onActivityResult reads back an
     * index and removes that path from imgUrls.
     */
    public final static int RESULT_CODE_HISTORY_DELETE_IMG = 6;

    /**
     * Request codes handled in onActivityResult for a try-drive serial and a deal serial. The
     * value 0 is also the request code startCustomerInfoScreenFromCall passes to
     * startActivityForResult.
     */
    private final int RESULT_CODE_TRY_CAR = 0;
    private final int RESULT_CODE_DEAL = 1;

    /**
     * The key_id extra. A value of 0 selects the path that builds a new History for
     * key_customer_id, and any other value loads an existing record.
     */
    Long historyId;

    /**
     * The record this screen edits. Every click handler, dialog listener and sync callback reads
     * and changes this one instance, and it is what gets saved locally and uploaded.
     */
    private History history;
    /**
     * The key_reason extra. initData accepts only five values and finishes the screen for any
     * other. It drives which sections show, how routeHistoryAction ends the screen and what
     * onBackPressed asks.
     */
    private String reason;


    private Button buttonSave;
    /**
     * Set to this in initData. The stage grid adapter and the back-confirm dialog use it.
     */
    private Context context;

    private TextView textViewName;
    private TextView textViewPhone;
    private TextView textViewWillingLevelCurrent;
    private TextView textViewCarType;
    private TextView textViewHistoryQuantity;
    private TextView textViewLastHistory;
    /**
     * Reason buttons. Each initReason method grays and disables, or hides, the buttons that do not
     * match the current reason.
     */
    private ImageView imageViewArrive;
    private ImageView imageViewOut;
    private ImageView imageViewIn;
    private ImageView imageViewRemark;
    private EditText editTextContent;
    private TextView textViewRetouchTaskDate;
    private TextView textViewArriveTaskDate;
    /**
     * Cleared whenever a deal serial is recorded in onActivityResult.
     */
    private AutoAjustSizeTextView textViewDealCarVin;
    private AutoAjustSizeTextView textViewLoseReason;
    /**
     * The text of this view also serves as state. Empty means no lose reason is chosen, so onClick
     * and the empty-remark check both test its text rather than a field of history.
     */
    private TextView textViewLoseReasonBg;
    /**
     * 意向等级选择
     */
    private TextView textViewWillingLevel;

    /**
     * Set from history.getCustomer() at the start of setInfo. setOption and initReasonManualRemark
     * dereference it, so setInfo must run before them.
     */
    private Customer customer;
    /**
     * Contact section, shown only for incoming or outgoing calls and, in the call initReason
     * methods, only to the customer's own consultant.
     */
    private LinearLayout mContact;
    private RelativeLayout mLoseReason;
    /**
     * Wraps the editable lower part of the form. The initReason methods hide it when the logged-in
     * user is not the customer's consultant.
     */
    private LinearLayout mLinearLayout;
    /**
     * Options handed to WillingLevelDialog, each shaped "name    description" with four spaces. It
     * starts empty, setInfo narrows it to {"O"} for an O customer, and initWillingLevelNames
     * replaces it when its request returns a non-empty list.
     */
    private String[] willingLevelNames = new String[]{};//意向等级名称列表

    private final int RESULT_CODE_BOOKING = 7;
    private final int RESULT_CODE_DELIVERY = 8;
    /**
     * Name part of the last willing level picked in the dialog. When a new history cannot be
     * uploaded, syncHistory copies it onto the local customer so the change is not lost.
     */
    private String willingLevelNameChoose;
    /**
     * Midnight of the current day, set in initData. It is the earliest date both date pickers
     * accept.
     */
    private Date todayZero = new Date();

    /**
     * 同步客户的时机：上传商谈之前 / 之后
     */
    private final int CUSTOMER_SYNC_BEFORE = 1;
    /**
     * Tells syncCustomer and updateCustomer what to do after they finish. BEFORE continues with
     * syncHistory, and AFTER means the history is already handled, so the screen closes.
     */
    private final int CUSTOMER_SYNC_AFTER = 2;

    /**
     * Serialized History extra. initData uses it in place of a database load when it carries a
     * non-zero id.
     */
    private History historyPhone;
    private Customer customerPhone;

    private GridView gridViewStage;
    /**
     * Stage names collected by initBase. setStages does nothing while this list is empty, so no
     * stage grid appears when no StageLabels rows are stored.
     */
    private List<String> historyStages = new ArrayList<String>();
    /**
     * The label list the stage grid currently shows. It points at one of the seven step lists
     * below, switched by onCheckedChanged, setStages and setDefaultStages.
     */
    private List<String> historyStageLabels = new ArrayList<String>();
    /**
     * Label lists for steps 0 to 6, parsed from each StageLabels row's JSON array in initBase on
     * the background thread. They stay empty for a step with no row.
     */
    private List<String> stageZeroList = new ArrayList<String>();
    private List<String> stageOneList = new ArrayList<String>();
    private List<String> stageTwoList = new ArrayList<String>();
    private List<String> stageThreeList = new ArrayList<String>();
    private List<String> stageFourList = new ArrayList<String>();
    private List<String> stageFiveList = new ArrayList<String>();
    private List<String> stageSixList = new ArrayList<String>();
    private HistoryStagesGridAdapter gridAdapter;
    /**
     * Local file paths of attached images, in the order added. It is null until the first image
     * arrives, grows through insert, shrinks through delete, and on save each file that still
     * exists becomes a HistoryImage.
     */
    private String[] imgUrls = null;
    private NoScrollGridView gridViewImg;
    /**
     * The key_phase extra after initData narrows it to an accepted name. setDefaultStages uses it
     * once the grid exists to pick the first tab.
     */
    private String phase;
    /**
     * Image limit. The picker button refuses to open at 5 images, and after each add or delete the
     * button is grayed when the count reaches 5.
     */
    private final int IMAGE_NUM = 5;
    /**
     * Stage name of the checked phase tab, written to history.setStages on save. setDefaultStages
     * sets it to null for an unknown name, and the save then leaves the stored stages unchanged.
     */
    private String historyStagesSel;
    /**
     * Comma-joined chosen labels, built during save from choosedItemSet. For example {"a","b"}
     * becomes "a,b".
     */
    private String historyStageLabelsSel;

    private HistoryFormScreenGridViewImgAdapter gridAdapterImg;
    /**
     * Message code by which caculateNextArriveTime hands a Date to the main-thread handler for the
     * next call date view.
     */
    private static final int RefrehRetouchTaskDate = 10;

    /**
     * Handler on handlerThread's looper. initBaseHandler creates it once, and every message it
     * receives runs initBase off the main thread.
     */
    InitBaseHandler initBaseHandler;

    HandlerThread handlerThread;
    /**
     * Message code that makes the main-thread handler build the stage grid adapter from
     * historyStageLabels.
     */
    private static final int RefrehHistoryStages = 11;

    /**
     * When non-null at save time, its sales and personal fields are copied onto history and the
     * customer, and updateCustomer sends the customer before the history upload.
     */
    private VehicleCustomer vehicleCustomer = null;

    /**
     * Chosen stage labels in the order picked. Insertion order decides which chip slot shows each
     * label and the order in the saved string. Duplicates are ignored by the set, and the grid
     * click handler keeps it at five or fewer.
     */
    private LinkedHashSet<String> choosedItemSet = new LinkedHashSet<String>();
    /**
     * True when an upload started from the save button. A successful upload on WiFi then starts
     * HistoryImageAppService and clears the flag. Off WiFi the flag stays set.
     */
    private Boolean fromSave = false;

    /**
     * Time of the last save click that passed the five-second guard. It starts at 0, so the first
     * click always passes.
     */
    long lastClick;


    /**
     * Two chip rows. resetChoosedItemdLabel shows only the first row for one to three labels, and
     * both rows from four labels on.
     */
    @InjectView(R.id.ll_lable1)
    private LinearLayout ll_label1;
    @InjectView(R.id.ll_lable2)
    private LinearLayout ll_label2;
    /**
     * Chip frames 1 to 5, made visible one per chosen label by resetChoosedItemdLabel.
     */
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
    /**
     * Remove icons of the chips. onClick removes the label shown in the matching textview_label.
     */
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
     * Chip captions, filled in choosedItemSet order by resetChoosedItemdLabel.
     */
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

    /**
     * Button that opens the image picker. initHistoryImgManualGray grays its background once
     * IMAGE_NUM images are attached.
     */
    @InjectView(R.id.text_view_me_history_form_screen_imgload)
    private TextView textViewHistoryImgLoad;

    /**
     * Seven phase tabs, 0 to 6. onCheckedChanged maps each one to a step label list and a stage
     * name.
     */
    private RadioGroup radioGroupPhase;
    private RadioButton radioButtonZero;
    private RadioButton radioButtonOne;
    private RadioButton radioButtonTwo;
    private RadioButton radioButtonThree;
    private RadioButton radioButtonFour;
    private RadioButton radioButtonFive;
    private RadioButton radioButtonSix;

    /**
     * Captions beside the tabs. Clicking one checks the matching radio button, and their colors
     * mark the selected tab.
     */
    private TextView textViewRadioOne;
    private TextView textViewRadioTwo;
    private TextView textViewRadioThree;
    private TextView textViewRadioFour;
    private TextView textViewRadioFive;
    private TextView textViewRadioSix;

    /**
     * Midnight today plus 181 days, set in initData. It is the latest date the next call picker
     * accepts. The next visit picker has no upper limit.
     */
    private Date sixMonthLatterZero = new Date();

    @Override
    protected void initView() {
        setContentView(R.layout.history_form_screen);
        super.initView();

        XLog.d("HistoryFormOptimizingScreen initView");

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

        // Checking any tab, whether by touch, by a caption click or from setStages or
        // setDefaultStages, goes through onCheckedChanged.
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

        // The filter lets the text reach 501 characters, one more than the limit, so
        // afterTextChanged can see the overflow and show the limit toast. For example, typing a
        // 501st character is accepted by the filter and then removed by the watcher.
        editTextContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(501)});

        editTextContent
                .addTextChangedListener(new TextWatcher() {
                    private CharSequence temp;
                    private int selectionStart;
                    private int selectionEnd;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start,
                                                  int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start,
                                              int before, int count) {

                        // Keeps the whole text after the change, because afterTextChanged tests
                        // its length.
                        temp = s;

                    }

                    @Override
                    public void afterTextChanged(Editable s) {

                        // Any edit restores the normal background of the description box.
                        editTextContent.setBackgroundResource(R.drawable.history_edit_text_bg);

                        selectionStart = editTextContent.getSelectionStart();
                        selectionEnd = editTextContent.getSelectionEnd();

                        // 超过500字时删掉刚输入的字符
                        if (temp.length() > 500) {
                            // Removes the span from one character before the cursor up to the
                            // selection end, which drops the character just typed.
                            s.delete(selectionStart - 1, selectionEnd);
                            int tempSelection = selectionEnd;
                            editTextContent.setText(s);
                            editTextContent.setSelection(tempSelection);//设置光标在最后
                            UIUtil.toastCenter("商谈内容最多只能输入500个字");
                        }
                    }
                });

    }

    @Override
    protected void initData() {
        super.initData();


        XLog.d("HistoryFormOptimizingScreen initData");

        // Kept as a field because the grid adapter and dialogs created later use it.
        context = this;


        // init date
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        todayZero = c.getTime();

        c.add(Calendar.DAY_OF_YEAR, 181);
        sixMonthLatterZero = c.getTime();

        reason = getIntent().getStringExtra("key_reason");
        // When true, the next call and next visit rows refuse edits with a toast.
        isNote = getIntent().getBooleanExtra("key_history_is_note", false);

        // Without a reason nothing can be drawn, so the screen closes.
        if (reason == null) {

            UIUtil.toastLong("参数传递失败");
            finish();

            return;
        }


        // Contact section visibility is set here first. setInfo and the initReason methods refine
        // it after the customer is known.
        if (reason.equals("value_reason_in") || reason.equals("value_reason_out")) {
            mContact.setVisibility(View.VISIBLE);
        } else {
            mContact.setVisibility(View.GONE);
        }

        // Only these five reasons are accepted. Any other value finishes the screen here, before
        // history is touched.
        if (!(reason.equals("value_reason_arrive") || reason.equals("value_reason_in")
                || reason.equals("value_reason_out") || reason.equals("value_reason_manual_arrive") || reason.equals("value_reason_manual_remark")) ) {

            UIUtil.toastLong("参数错误");

            finish();

            return;
        }

        // 0 when the extra is absent, which selects the manual branch below.
        historyId = getIntent().getLongExtra("key_id", 0);


        historyPhone = (History) getIntent().getSerializableExtra("historyPhone");
        customerPhone = (Customer) getIntent().getSerializableExtra("customerPhone");

        if (historyId != 0) {

            // A passed History with a non-zero id is used directly, which skips the database load.
            if (historyPhone != null && historyPhone.getId() != null && historyPhone.getId() != 0) {
                history = historyPhone;
            } else {
                history = HistoryService.getInstance().load(historyId);
            }

            // A missing row, or a passed object without an id whose id is not stored, ends the
            // screen.
            if (history == null) {

                UIUtil.toastLong("数据获取失败");

                finish();

                return;
            }


            // A voice recording is uploaded only for a history the server already knows.
            if (history.getRemoteId() != null && !"".equals(history.getRemoteId())) {
                uploadVoiceRecord();
            }

        } else {//manual reason

            // Manual branch: a new History is built for the customer given by key_customer_id.
            history = new History();

            Long customerId = getIntent().getLongExtra("key_customer_id", 0);

            if (customerId == 0) {

                UIUtil.toastLong("数据获取失败");

                finish();

                return;
            }

            Customer customer = CustomerService.getInstance().load(customerId);


            if (customer == null) {

                UIUtil.toastLong("数据获取失败");

                finish();

                return;
            }


            // These extras are present when the screen is opened from a phone call. reasonA reads
            // the same key as reason.
            Long calldateOn = getIntent().getLongExtra("key_calldate_on", 0);
            String reasonA = getIntent().getStringExtra("key_reason");
            Integer duration = getIntent().getIntExtra("key_duration", 0);

            //reason--来电还是去电
            if (reason.equals("value_reason_out")) {
                history.setReason("去电");
            } else if (reason.equals("value_reason_in")) {
                history.setReason("来电");
            }
            // All three call extras must be set, with a non-zero time and duration, for the call
            // data to be stored. Such a history also needs a key_retouch_task_id naming a stored
            // RetouchTask and is marked manual.
            if (calldateOn != 0 && reasonA != null && duration != 0) {
                //手机上的去电来电直接新增商谈记录，
                //  “通话时间"和"通话时长"、"来电还是去电"填入相应字段。
                //  设置为手动来电和手动去电。

                Calendar cc = Calendar.getInstance();
                cc.setTimeInMillis(calldateOn);
                history.setCallOn(cc.getTime());
                history.setCallDuration(duration);

                String retouchTaskId = getIntent().getStringExtra("key_retouch_task_id");
                if (retouchTaskId == null || "".equals(retouchTaskId)) {
                    UIUtil.toastLong("回访任务id传递失败");
                    finish();

                    return;
                }
                RetouchTask retouchTask = RetouchTaskService.getInstance().load(retouchTaskId);

                if (retouchTask == null) {
                    UIUtil.toastLong("回访任务id传递失败");
                    finish();
                }

                history.setRetouchTaskId(retouchTaskId);


                history.setIsManual(true);
            }


            // Ties the new record to the customer, the logged-in user and the current time.
            // setInfo later reads the customer back through history.getCustomer().
            history.setCustomer(customer);
            history.setRemoteCustomerId(customer.getRemoteId());
            history.setUser(App.getLoginUser());
            history.setUserPhone(App.getLoginUser().getPhone());
            history.setContactOn(new Date());
            history.setCustomerPhone(customer.getPhone());

        }

        // Maps the remaining reasons to their stored labels. For a loaded history in the call
        // reasons, the label already stored in the record is kept.
        if (reason.equals("value_reason_manual_remark")) {
            history.setReason("备注");
        } else if (reason.equals("value_reason_manual_arrive")) {
            history.setReason("到店");
        } else if (reason.equals("value_reason_arrive")) {
            history.setReason("到店");

            // A store-visit history must point at a stored ArriveTask. That task's customer id
            // must equal the history's customer id, compared with intValue.
            String arriveTaskId = getIntent().getStringExtra("key_arrive_task_id");

            if (arriveTaskId == null || "".equals(arriveTaskId)) {
                UIUtil.toastLong("到店任务id传递失败");
                finish();

                return;
            }

            ArriveTask arriveTask = ArriveTaskService.getInstance().load(arriveTaskId);

            if (arriveTask == null
                    || arriveTask.getCustomerId().intValue() != history.getCustomerId().intValue()) {
                UIUtil.toastLong("到店任务id传递失败");
                finish();

            }

            history.setArriveTaskId(arriveTaskId);
        }


        // Any missing or unrecognised key_phase falls back to "购车需求". That value later selects the
        // first tab through setDefaultStages.
        phase = getIntent().getStringExtra("key_phase");

        if (phase == null
                || !(phase.equals("购车需求")
                || phase.equals("关注指标") || phase.equals("议价") || phase.equals("选择车型") || phase.equals("议价")
        )) {
            phase = "购车需求";
        }

        // An incoming-call reason resets the phase to "购车需求".
        if (phase != null && reason != null && (reason.equals("value_reason_in") || reason.equals("value_reason_in"))) {
            phase = "购车需求";
        }


        // 在后台线程加载基础数据
        initBaseHandler();

        setInfo();
        // imgUrls is still null here, so this hides the image grid.
        setImage();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟统计
        MobclickAgent.onPageEnd("HistoryFormScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟统计
        MobclickAgent.onPageStart("HistoryFormScreen");
        MobclickAgent.onResume(this);
    }

    private void setInfo() {

        // Must come first, because the rest of this method and later helpers read the customer
        // field.
        customer = history.getCustomer();

        if (reason.equals("value_reason_in")
                || reason.equals("value_reason_out")) {

            mContact.setVisibility(View.VISIBLE);

            // 战败客户不显示流失原因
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



        // For a dealt, lose-applied or lost customer, the lose reason badge reads "已申请" on white.
        // Dealt and lose-applied customers also get a gray willing level.
        if ("成交客户".equals(customer.getStatus())
                || "申请战败".equals(customer.getStatus())
                || "战败客户".equals(customer.getStatus())) {
            textViewLoseReasonBg.setText("已申请");
            textViewLoseReasonBg.setTextColor(getResources().getColor(R.color.main));
            textViewLoseReasonBg.setBackgroundResource(R.color.white);
            if ("申请战败".equals(customer.getStatus())
                    || "成交客户".equals(customer.getStatus())) {
                ImageUtil.gray(textViewWillingLevel.getBackground());
                textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
            }
        }

        // Car type falls back from modelStat to serial, then to a single space so the line keeps
        // its height.
        if (StringUtil.isNotEmpty(customer.getModelStat())) {
            textViewCarType.setText(customer.getModelStat());
        } else if (StringUtil.isNotEmpty(customer.getSerial())) {
            textViewCarType.setText(customer.getSerial());
        } else {
            textViewCarType.setText(" ");
        }


        // If formatting fails only the prefix is shown. With no date the view keeps its layout
        // text.
        if (customer.getLatestContactOn() != null) {
            try {
                textViewLastHistory.setText("上次商谈:" + DateUtil.richFormat(customer.getLatestContactOn()));
            } catch (Exception e) {
                textViewLastHistory.setText("上次商谈:");
            }
        }

        if (customer.getHistoryCount() != null) {
            textViewHistoryQuantity.setText("商谈:" + customer.getHistoryCount() + "次");
        } else {
            textViewHistoryQuantity.setText("商谈:0次");
        }

        // An O customer may only keep level O until initWillingLevelNames replaces this list.
        if ("O".equals(customer.getWillingLevel())) {
            willingLevelNames = new String[]{"O"};
        }

        textViewName.setText(customer.getName());
        textViewPhone.setText(customer.getPhone());
        XLog.e(customer.getWillingLevel() + "12312312312312");
        // Any level containing "F" is shown as "战败". For example "F" and "F1" both show that word.
        if(customer.getWillingLevel() != null && customer.getWillingLevel().contains("F")) {
            textViewWillingLevelCurrent.setText("战败");
        }else {
            textViewWillingLevelCurrent.setText(customer.getWillingLevel());
        }

        // A stored level replaces the big placeholder drawable with a white background and the
        // level text.
        if (customer.getWillingLevel() != null
                && !"".equals(customer.getWillingLevel())) {
            textViewWillingLevel.setBackgroundResource(R.color.white);

            if(customer.getWillingLevel().contains("F")) {
                textViewWillingLevel.setText("战败");
            }else {
                textViewWillingLevel.setText(customer.getWillingLevel());
            }


        } else {
            textViewWillingLevel.setBackgroundResource(R.drawable.contact_willing_level_big);

        }


        if ("value_status_deal".equals(reason) || "value_status_lose".equals(reason) || "value_status_lose_apply".equals(reason)) {
            textViewLoseReason.setText("已申请");
            textViewLoseReason.setTextColor(getResources().getColor(R.color.main));
            textViewLoseReason.setVisibility(View.VISIBLE);
            textViewLoseReasonBg.setVisibility(View.GONE);
        }

        // Dispatches on the label set in initData, which is the stored one for a loaded record, to
        // the method that grays the other reason buttons.
        if (history.getReason().equals("备注")) {

            initReasonManualRemark();

        } else if (history.getReason().equals("到店")) {

            initReasonArrive();

        } else if (history.getReason().equals("来电")) {

            initReasonIn();

        } else if (history.getReason().equals("去电")) {

            initReasonOut();

        }


        // Runs after the reason setup so its graying for dealt customers and other consultants'
        // customers wins.
        setOption();

        //显示下次回访
        if (customer.getScheduleDate() != null) {
            textViewRetouchTaskDate.setBackgroundResource(R.color.white);
            textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(customer.getScheduleDate()));
        }

    }


    private void setOption() {

        if ("成交客户".equals(history.getCustomer().getStatus())) {
            ImageUtil.gray(textViewWillingLevel.getBackground());
            ImageUtil.gray(textViewLoseReasonBg.getBackground());
            if (history.getCustomer().getWillingLevel() != null
                    && !"".equals(history.getCustomer().getWillingLevel())) {
                textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));

                // Reads the customer field, which setInfo has already set.
                if(customer.getWillingLevel().contains("F")) {
                    textViewWillingLevel.setText("战败");
                }else {
                    textViewWillingLevel.setText(history.getCustomer().getWillingLevel());
                }

            } else {
                textViewWillingLevel.setBackgroundResource(R.drawable.contact_willing_level_big);


                ImageUtil.gray(textViewWillingLevel.getBackground());
            }
        }


        // 非本人负责的客户，意向等级和流失原因置灰
        if (customer.getConsultantId() != null
                && !customer.getConsultantId()
                .equals(App.getLoginUser().getId())) {
            textViewWillingLevel.setBackgroundResource(R.drawable.contact_willing_level_big);
            textViewWillingLevel.setText("");
            ImageUtil.gray(textViewWillingLevel.getBackground());
            ImageUtil.gray(textViewLoseReasonBg.getBackground());
        }

    }

    /**
     * Single click entry for the layout's buttons. Several cases return early on a guard with a
     * toast, and the save case runs the whole save and sync chain.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_button_history_form_screen_back:
                // Toggles the soft keyboard before the back handling, which may show a confirm
                // dialog.
                HideSoftInputUtil.toggleInput(this);
                onBackPressed();
                break;
            // Caption clicks check the matching radio button, which updates the label list through
            // onCheckedChanged.
            case R.id.text_view_history_form_screen_radio_one:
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
            // Switching to call out or call in only relabels the record and does not redraw.
            // Selecting the current reason returns at once.
            case R.id.image_view_history_form_screen_out:

                if (history.getReason().equals("去电")) {
                    return;
                }

                history.setReason("去电");

                break;
            case R.id.image_view_history_form_screen_in:

                if (history.getReason().equals("来电")) {
                    return;
                }

                history.setReason("来电");

                break;
            // Switching to remark or store visit relabels the record and redraws the form for that
            // kind.
            case R.id.image_view_history_form_screen_remark:

                if (history.getReason().equals("备注")) {
                    return;
                }

                history.setReason("备注");

                initReasonManualRemark();

                break;
            case R.id.image_view_history_form_screen_arrive:

                if (history.getReason().equals("到店")) {
                    return;
                }

                history.setReason("到店");

                initReasonManualArrive();

                break;

            case R.id.text_view_me_history_form_screen_imgload:

                // At five or more images the picker is refused and its button grayed. Otherwise
                // the picker opens with the current count as a string, and no extra is passed when
                // there are no images.
                if (imgUrls != null && imgUrls.length >= IMAGE_NUM) {
                    UIUtil.toastLong("一个商谈记录最多添加5张图片");
                    initHistoryImgManualGray(true);
                } else {
                    initHistoryImgManualGray(false);
                    Intent intent = new Intent(this, HistoryFormImgLoadScreen.class);
                    if (imgUrls != null) {
                        intent.putExtra("key_album_size", String.valueOf(imgUrls.length));
                    }
                    startActivityForResult(intent, RESULT_CODE_HISTORY_UPLOAD_IMG);
                }
                break;

            case R.id.relative_layout_history_form_screen_retouch_task:

                // Note histories cannot change the next call date, whoever owns the customer.
                if (isNote) {
                    UIUtil.toastCenter("当前类型为备注，不能修改下次致电信息");
                    return;
                }
                // Only the customer's consultant may edit. An empty date opens the picker.
                // Otherwise a confirm offers clearing the date, which also nulls retouchOn, or
                // picking again.
                if (App.getLoginUser().getId()
                        .equals(history.getCustomer().getConsultantId())) {
                    if (textViewRetouchTaskDate.getText().toString().equals("")) {
                        showRetouchTaskDate();
                    } else {
                        UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                history.setRetouchOn(null);
                                textViewRetouchTaskDate.setText("");
                                textViewRetouchTaskDate.setBackgroundResource(R.drawable.contact_out_big);
                            }
                        }, "重新选择", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                showRetouchTaskDate();
                            }
                        });
                    }
                }
                break;
            case R.id.relative_layout_history_form_screen_arrive_task:

                // Same pattern as the next call row, except ownership is checked before the note
                // guard, so other users get no toast.
                if (App.getLoginUser().getId()
                        .equals(history.getCustomer().getConsultantId())) {
                    if (isNote) {
                        UIUtil.toastCenter("当前类型为备注，不能修改下次到店电信息");
                        return;
                    }
                    if (textViewArriveTaskDate.getText().toString().equals("")) {
                        showArriveTaskDate();
                    } else {
                        UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                textViewArriveTaskDate.setText("");
                                textViewArriveTaskDate.setBackgroundResource(R.drawable.contact_arrive_big);
                                history.setShopVisitOn(null);
                            }
                        }, "重新选择", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                                showArriveTaskDate();
                            }
                        });

                    }
                }
                break;
            case R.id.relative_layout_history_form_screen_lose_reason:

                // Applying for loss needs ownership, a customer already synced to the server and a
                // status other than dealt, lost or lose-applied. It also cannot be combined with
                // an order or a deal in this history.
                if (App.getLoginUser().getId()
                        .equals(history.getCustomer().getConsultantId())) {
                    if (history.getCustomer().getIsSync() != null && history.getCustomer().getIsSync()) {

                        if ("成交客户".equals(history.getCustomer().getStatus())) {
                            UIUtil.toastLong("已成交，不可选择申请战败");
                            return;
                        } else if ("战败客户".equals(history.getCustomer().getStatus())) {
                            UIUtil.toastLong("该客户已是战败客户，不用再申请战败了哦~");
                            return;
                        } else if ("申请战败".equals(history.getCustomer().getStatus())) {
                            UIUtil.toastLong("战败审批中，无需重复申请");
                            return;
                        } else if ("成交客户".equals(history.getCustomer().getStatus())) {
                            UIUtil.toastLong("已成交，不能选择申请战败");
                            return;
                        }

                        if (history.getIsOrder() != null && history.getIsOrder()) {
                            UIUtil.toastLong("订车和战败不可以同时选择");
                            return;
                        }
                        if (history.getIsDeal() != null && history.getIsDeal()) {
                            UIUtil.toastLong("成交和战败不可以同时选择");
                            return;
                        }

                        // An empty badge opens the label dialog. Otherwise clearing resets all
                        // five lose fields on history, restores the badge drawable and returns the
                        // willing level to its normal color.
                        if (textViewLoseReasonBg.getText().toString().equals("")) {
                            showLoseReasonLabelDialog();
                        } else {
                            UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    textViewLoseReason.setText("");
                                    history.setLoseReason(null);
                                    history.setLoseReasonArr(null);
                                    history.setLoseReasonRemark(null);
                                    history.setIsLost(null);
                                    textViewLoseReasonBg.setText("");
                                    textViewLoseReasonBg.setVisibility(View.VISIBLE);
                                    textViewLoseReasonBg.setBackgroundResource(R.drawable.contact_lose_big);
                                    textViewWillingLevel.getBackground().setColorFilter(null);
                                    textViewWillingLevel.setTextColor(getResources().getColor(R.color.main));
                                }
                            }, "重新选择", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    showLoseReasonLabelDialog();
                                }
                            });
                        }
                    } else {
                        UIUtil.toastLong("该客户尚未上传至云端，不能填写战败商谈。请检查网络连接");
                        return;
                    }

                }
                break;
            case R.id.button_history_form_screen_save:

                // 防止5秒内重复点击保存
                if ((System.currentTimeMillis() - lastClick) <= 5000) {

                    UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");

                    return;
                }

                lastClick = System.currentTimeMillis();
                if (StringUtil.isNotEmpty(history.getLoseReasonArr())) {
                    XLog.d("HistoryFormScreen 商谈历史保存时的 战败标签是 =" + history.getLoseReasonArr());
                }

                // Each chosen label gets a trailing comma. For example {"a","b"} gives "a,b,", and
                // the comma is stripped below. It stays null when nothing is chosen.
                String selecttabs = null;
                StringBuilder selecttabsSb = new StringBuilder("");
                if (choosedItemSet != null && choosedItemSet.size() != 0) {
                    for (String item : choosedItemSet) {
                        selecttabsSb.append(item + ",");
                    }
                    selecttabs = selecttabsSb.toString();
                }

                // 保存图片
                if (imgUrls != null && imgUrls.length > 0) {
                    StringBuffer sb = new StringBuffer();
                    long lastNameTime = 0;
                    for (int i = 0; i < imgUrls.length; i++) {
                        File file = new File(imgUrls[i]);
                        if (file.exists()) {
                            HistoryImage historyImage = new HistoryImage();
                            historyImage.setIsUploaded(false);
                            // Keeps names unique when several files are handled in the same
                            // millisecond t: they get t, t+1, t+2 and so on.
                            long nameTime = Math.max(System.currentTimeMillis(), lastNameTime + 1);
                            lastNameTime = nameTime;
                            historyImage.setName(App.getLoginUser().getId() + "_" + nameTime);
                            historyImage.setUri(imgUrls[i]);
                            historyImage.setIsSync(false);
                            HistoryImageService.getInstance().save(historyImage);
                            sb.append(historyImage.getName()+",");
                        }
                    }

                    if (sb.length() > 0) {
                        // Drops the trailing comma, so "u_1,u_2," becomes "u_1,u_2".
                        history.setImages(sb.toString().substring(0, sb.length() - 1));
                    }
                }

                // 被选择的标签
                    try{
                    	// Stages and labels are written only when non-null, so a save with no tab
                    	// or no labels keeps whatever the record held.
                    	if(!"".equals(selecttabs) && selecttabs != null && selecttabs.length() != 0){
                    		historyStageLabelsSel = selecttabs.substring(0, selecttabs.length() - 1);
                    	}
                    	if(historyStagesSel != null){
                    		history.setStages(historyStagesSel);
                    	}
                    	if(historyStageLabelsSel != null){
                    		history.setStageLabels(historyStageLabelsSel);
                    	}
                    }catch(Exception e){
                    	e.printStackTrace();
                    }

                // Disabled for the whole upload chain. The empty checks below, routeHistoryAction
                // and some failure callbacks enable it again.
                buttonSave.setEnabled(false);

                history.setDescription(editTextContent.getText().toString());
                history.setIsSync(false);

                // If a matching local row exists, its id is reused so the save below updates that
                // row instead of adding a second one.
                History historyLocal = HistoryService.getInstance().getBySave(history);
                if (historyLocal != null) {
                    history.setId(historyLocal.getId());
                }

                // Refuses a new, empty history: no labels, images, description, willing level
                // change or lose reason. This check covers a customer whose level does not contain
                // "F". The next check covers an "F" customer without looking at the lose badge. A
                // customer with a null level passes both.
                if ((history.getId() == null || history.getId() == 0) && StringUtil.isEmpty(history.getStageLabels()) &&
                        StringUtil.isEmpty(history.getImages()) && StringUtil.isEmpty(history.getDescription())
                        && StringUtil.isEmpty(history.getWillingLevel())
                        && (customer != null && customer.getWillingLevel() != null && !customer.getWillingLevel().contains("F"))
                        && StringUtil.isEmpty(textViewLoseReasonBg.getText().toString())
                        ) {
                    UIUtil.toastCenter("不可以添加空的备注商谈");

                    buttonSave.setEnabled(true);

                    return;
                }

                if ((history.getId() == null || history.getId() == 0) && StringUtil.isEmpty(history.getStageLabels()) &&
                        StringUtil.isEmpty(history.getImages()) && StringUtil.isEmpty(history.getDescription())
                        && StringUtil.isEmpty(history.getWillingLevel())
                        && (customer != null && customer.getWillingLevel() != null && customer.getWillingLevel().contains("F"))
                        ) {
                    UIUtil.toastCenter("不可以添加空的备注商谈");

                    buttonSave.setEnabled(true);

                    return;
                }

                XLog.d("HistoryFormOptimizingScreen history.id=" + history.getId() + ",StageLabels=" + history.getStageLabels() + ",stages=" +
                        history.getStages() + ",description=" + history.getDescription() + ",willingLevel=" + history.getWillingLevel() +
                        ",textViewLoseReasonBg.text=" + textViewLoseReasonBg.getText().toString());
                // Stored locally before any network call, so the record exists even if every
                // upload step fails.
                HistoryService.getInstance().save(history);

                // Closed by routeHistoryAction or by the failure paths in syncHistory that stay on
                // the screen.
                UIUtil.showLoadingDialog(this);

                    if(vehicleCustomer != null){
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
                        // 不是必填项的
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
                        history.getCustomer().setCreateReason(vehicleCustomer.getCreateReason());
                        history.getCustomer().setCampaignId(vehicleCustomer.getCampaignId());
                        history.getCustomer().setJob(vehicleCustomer.getJob());
                        history.getCustomer().setReplace(vehicleCustomer.getReplace());
                        // Replacement car details are copied only when the replace field equals
                        // "置换".
                        if(vehicleCustomer.getReplace().equals("置换")){
                            history.getCustomer().setReplaceCarType(vehicleCustomer.getReplaceCarType());
                            history.getCustomer().setReplaceBuyOn(vehicleCustomer.getReplaceBuyOn());
                            history.getCustomer().setReplaceMileage(vehicleCustomer.getReplaceMileage());
                        }
                        history.getCustomer().setCompareCar(vehicleCustomer.getCompareCar());
                        history.getCustomer().setRemarkB(vehicleCustomer.getRemarkB());
                        //地址信息
                        history.getCustomer().setProvince(vehicleCustomer.getProvince());
                        history.getCustomer().setCity(vehicleCustomer.getCity());
                        history.getCustomer().setDistrict(vehicleCustomer.getDistrict());
                        history.getCustomer().setAddress(vehicleCustomer.getAddress());
                        history.getCustomer().setBackupPhone(vehicleCustomer.getBackupPhone());
                        history.getCustomer().setWeixin(vehicleCustomer.getWeixin());
                    }



                    // A customer not marked synced, or without a remote id, goes to syncCustomer
                    // first. Its callbacks then call syncHistory.
                    if(!Boolean.TRUE.equals(history.getCustomer().getIsSync()) ||
                            history.getCustomer().getRemoteId() == null){
                        XLog.d("OOOOOOOO HistoryFormOptimizingScreen history.getCustomer().getIsSync()=" +
                                history.getCustomer().getIsSync() + ",history.getCustomer().getRemoteId() == null:" +
                                (history.getCustomer().getRemoteId() == null));
                        fromSave = true;
                        // fromSave is set just above because this path reaches syncHistory()
                        // directly, without syncHistory(true).
                        syncCustomer(CUSTOMER_SYNC_BEFORE);
                    }

                    // Else a filled vehicleCustomer sends the customer fields copied above to the
                    // server first, and its callback then uploads the history. Otherwise the
                    // history upload starts here, with fromSave set.
                    else if (vehicleCustomer != null) {
                        XLog.d("oooooooo vehicleCustomer != null");
                        updateCustomer(CUSTOMER_SYNC_BEFORE);
                    }else{
                        XLog.d("HistoryFormOptimizingScreen oooooooo 88");
                    	syncHistory(true);
                    }




                break;
            case R.id.imgview_label1:
                // Each remove icon drops the label shown in its chip. resetChoosedItemdLabel then
                // redraws the chips and grid checks.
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

            case R.id.relative_layout_history_form_screen_willing_level:

                // Only the owner may change the level, and others get no message. Lose-applied and
                // dealt customers are refused, as is a history already marked dealt or lost.
                if (!App.getLoginUser().getId()
                        .equals(history.getCustomer().getConsultantId())) {
                    return;
                }
                if("申请战败".equals(history.getCustomer().getStatus())){
                    UIUtil.toastLong("当前状态是申请战败，您不能进行此操作");
                    return;
                }
                if ("成交客户".equals(history.getCustomer().getStatus())) {
                    UIUtil.toastLong("已成交，不可选择意向等级");
                    return;
                }
                if((history.getIsDeal() != null && history.getIsDeal()) ||
                        history.getIsLost() != null && history.getIsLost() ){
                    UIUtil.toastLong("意向等级，成交和申请战败不可以同时选择");
                    return;
                }
                showWillingLevelDialog();
                break;
            default:
                break;
        }


    }

    /**
     * Adds or removes one label from choosedItemSet, re-marks the grid from the set, and lays the
     * chosen labels out in five chip slots. Any opt other than "del" adds. Callers in the grid
     * handler have already added the label, so the add here changes nothing for them.
     */
    public void resetChoosedItemdLabel(String labelName, String opt) {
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


        // refresh with the set checks every label in the current tab's list that is in
        // choosedItemSet, so labels chosen under another tab stay chosen but are not shown as
        // checked here.
        gridAdapter.refresh(historyStageLabels, choosedItemSet);


        if (choosedItemSet != null) {


            // The array follows insertion order. For example, after choosing A, B and C, removing
            // A moves B into slot 1 and C into slot 2. A size above 5 matches no case and leaves
            // the chips as they were.
            String[] choosedItemArry = new String[choosedItemSet.size()];
            choosedItemSet.toArray(choosedItemArry);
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
            }

        } else {

            XLog.d("******************7777777**************");
            ll_label1.setVisibility(View.GONE);
            ll_label2.setVisibility(View.GONE);

        }
    }


    /**
     * The key_history_is_note extra, read in initData.
     */
    private Boolean isNote;

    /**
     * Uploads the history's voice recording file from Constants.BASE_PATH. It runs only on WiFi
     * and only when the record names a file that exists. On success the VoiceRecord is marked
     * synced and saved. Failure leaves it unchanged.
     */
    private void uploadVoiceRecord() {

        if (!NetUtil.isWifi()) {
            return;
        }

        if (history.getVoiceRecord() == null || history.getVoiceRecord().getName() == null) {
            return;
        }

        String voicePath = Constants.BASE_PATH + history.getVoiceRecord().getName();

        File file = new File(voicePath);

        if (!file.exists()) {
            return;
        }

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


    // 若reason为来电，其余按钮置灰不可点击
    private void initReasonIn() {
        ImageUtil.gray(imageViewArrive.getDrawable());
        ImageUtil.gray(imageViewOut.getDrawable());
        imageViewArrive.setEnabled(false);
        imageViewOut.setEnabled(false);

        imageViewRemark.setVisibility(View.GONE);

        // Only the customer's consultant sees the contact section and the lower form.
        if (App.getLoginUser().getId()
                .equals(history.getCustomer().getConsultantId())) {
            mContact.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.VISIBLE);
        } else {
            mContact.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.GONE);
        }


        // Hint for call and visit records. Remark records get a longer hint in
        // initReasonManualRemark.
        editTextContent.setHint("请输入商谈内容");
    }


    private void initReasonOut() {

        ImageUtil.gray(imageViewIn.getDrawable());
        ImageUtil.gray(imageViewArrive.getDrawable());
        imageViewIn.setEnabled(false);
        imageViewArrive.setEnabled(false);

        imageViewRemark.setVisibility(View.GONE);
        if (App.getLoginUser().getId()
                .equals(history.getCustomer().getConsultantId())) {
            mContact.setVisibility(View.VISIBLE);
            mLinearLayout.setVisibility(View.VISIBLE);
        } else {
            mContact.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.GONE);
        }


        editTextContent.setHint("请输入商谈内容");
    }

    private void initReasonArrive() {
        // Store visit keeps only its own button active. For the owner, the contact section is
        // hidden and the willing level and lose rows follow the status: both show for "有效客户", and
        // only the willing level shows for "战败客户". Other statuses leave both rows as setInfo set
        // them.
        ImageUtil.gray(imageViewIn.getDrawable());
        ImageUtil.gray(imageViewOut.getDrawable());
        imageViewIn.setEnabled(false);
        imageViewOut.setEnabled(false);
        imageViewRemark.setVisibility(View.GONE);

        if (App.getLoginUser().getId()
                .equals(history.getCustomer().getConsultantId())) {
            XLog.e("123123123123123132123123");
            mContact.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.VISIBLE);
            if(history.getCustomer().getStatus().equals("有效客户")){
                mWillingLevel.setVisibility(View.VISIBLE);
                mLoseReason.setVisibility(View.VISIBLE);
            }else if(history.getCustomer().getStatus().equals("战败客户")){
                mWillingLevel.setVisibility(View.VISIBLE);
                mLoseReason.setVisibility(View.GONE);
            }

        } else {
            mContact.setVisibility(View.GONE);
            mLinearLayout.setVisibility(View.GONE);
        }

        editTextContent.setHint("请输入商谈内容");
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initReasonManualArrive() {

        // Before Honeycomb the int ImageView.setAlpha on a 0 to 255 scale is used. 80 out of 255
        // is about 0.31, matching the 0.3 float used on newer versions.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            imageViewRemark.setAlpha(80);
            imageViewArrive.setAlpha(255);
        } else {
            imageViewRemark.setAlpha((float) 0.3);
            imageViewArrive.setAlpha((float) 1.0);
        }

        if (history.getCustomer().getWillingLevel() != null
                && !"".equals(history.getCustomer().getWillingLevel())) {
            textViewWillingLevel.setTextColor(getResources().getColor(R.color.main));
            // Reads the customer field, which setInfo has already set.
            if(customer.getWillingLevel().contains("F")) {
                textViewWillingLevel.setText("战败");
            }else {
                textViewWillingLevel.setText(history.getCustomer().getWillingLevel());
            }


        } else {
            textViewWillingLevel.setBackgroundResource(R.drawable.contact_willing_level_big);
            textViewWillingLevel.getBackground().setColorFilter(null);
        }
        // Local copy shadowing the field, taken from the history for the status checks below.
        Customer customer = history.getCustomer();
        if ("成交客户".equals(customer.getStatus()) ||
                "申请战败".equals(customer.getStatus()) ||
                "战败客户".equals(customer.getStatus())) {
            textViewLoseReason.setText("");
            textViewLoseReason.setVisibility(View.GONE);
            textViewLoseReasonBg.setVisibility(View.VISIBLE);
            textViewLoseReasonBg.setBackgroundResource(R.drawable.contact_lose_big);
            ImageUtil.gray(textViewLoseReasonBg.getBackground());
        } else {
            // Removes any gray filter so the lose badge looks active again for customers who can
            // still apply.
            textViewLoseReasonBg.getBackground().setColorFilter(null);
        }

        setOption();


        // Applied after setOption so a lose-applied customer always ends with a gray willing
        // level.
        if ("申请战败".equals(history.getCustomer().getStatus())) {
            textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
            ImageUtil.gray(textViewWillingLevel.getBackground());
        }

        editTextContent.setHint("请输入商谈内容");
    }

    @SuppressLint("NewApi")
    private void initHistoryImgManualGray(boolean isImgFull) {
        if (isImgFull == true) {
            ImageUtil.gray(textViewHistoryImgLoad.getBackground());
        } else {
            textViewHistoryImgLoad.getBackground().setColorFilter(null);
        }
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initReasonManualRemark() {

        imageViewIn.setVisibility(View.GONE);
        imageViewOut.setVisibility(View.GONE);

        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            imageViewArrive.setAlpha(80);
            imageViewRemark.setAlpha(255);
        } else {
            imageViewArrive.setAlpha((float) 0.3);
            imageViewRemark.setAlpha((float) 1.0);
        }

        // An empty level keeps the placeholder drawable. A non-empty one shows as text, with "F"
        // levels shown as "战败".
        if (history.getCustomer().getWillingLevel() != null
                && !"".equals(history.getCustomer().getWillingLevel())) {
            if(customer.getWillingLevel().contains("F")) {
                textViewWillingLevel.setText("战败");
            }else {
                textViewWillingLevel.setText(history.getCustomer().getWillingLevel());
            }

        } else {
            textViewWillingLevel.setBackgroundResource(R.drawable.contact_willing_level_big);
        }

        if (App.getLoginUser().getId()
                .equals(history.getCustomer().getConsultantId())) {
			XLog.e("123123123123123132123123");
			mContact.setVisibility(View.GONE);
			mLinearLayout.setVisibility(View.VISIBLE);
			if(history.getCustomer().getStatus().equals("有效客户")){
				mWillingLevel.setVisibility(View.VISIBLE);
				mLoseReason.setVisibility(View.VISIBLE);
			}else if(history.getCustomer().getStatus().equals("战败客户")){
				mWillingLevel.setVisibility(View.VISIBLE);
				mLoseReason.setVisibility(View.GONE);
			}
        } else {
			mContact.setVisibility(View.GONE);
			mLinearLayout.setVisibility(View.GONE);
        }
        if("申请战败".equals(history.getCustomer().getStatus())){
	    	  textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
	    	  ImageUtil.gray(textViewWillingLevel.getBackground());
        }
        setOption();

        editTextContent.setHint("备注用于补充记录商谈内容、下次致电或下次到店时间");
    }

    /**
     * Sends the local customer to the server before or after the history, depending on syncWhen.
     * Success continues with syncHistory for BEFORE or closes through routeHistoryAction for
     * AFTER. Error 103000 deletes all local data of that customer and finishes. Any other failure
     * still runs syncHistory.
     */
    private void updateCustomer(final int syncWhen){
    	final Customer customer = history.getCustomer();
    	CustomerRemoteService.getInstance().update(history.getCustomer(),null,new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (syncWhen == CUSTOMER_SYNC_BEFORE){
                	syncHistory();
                } else{
                	routeHistoryAction();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
            	
            	super.onFailure(t, errorNo, strMsg);
            	
            	// Error 103000 means the phone number already exists on the server, so the local
            	// customer and its data are removed and no history upload follows.
            	if(errorNo == 103000){//电话号码已存在,则本地删除
            		CustomerService.getInstance().deleteAllCustomerData(customer.getId());
            		UIUtil.toastLong("号码已存在");
                    finish();
            		return;
            	}
            	
                syncHistory();
            }
        });
    	
    }
    
    /**
     * 从服务端同步客户
     */
    private void syncCustomer(final int syncWhen) {
    	
    	// A customer without a remote id is created on the server. One with a remote id is fetched
    	// and merged locally.
    	if(history.getRemoteCustomerId() == null){//新建的客户
        	// The same object as history.getCustomer(), so the ids set on it below are seen by
        	// syncHistory.
        	final Customer customer = history.getCustomer();
        	CustomerRemoteService.getInstance().add(history.getCustomer(), new AsyncCallBack<Response<JsonObject>>() {
        		
        	@Override
        	public void onSuccess(Response<JsonObject> response) {
        		
        		super.onSuccess(response);
        		
            	String customerId = null;
            	String eventId = null;
            	// If "_id" or "eventId" is missing the toast shows and the id stays null. The
            	// customer is then saved without a remote id, and syncHistory stores the history
            	// locally only.
            	try{
            		customerId = response.getData()
                            .get("_id").getAsString();
                    eventId = response.getData()
                            .get("eventId").getAsString();
            	}catch (Exception e) {
            		UIUtil.toastCenter("服务器返回错误，创建不成功");
            	}
            	
            	customer.setRemoteId(customerId);
            	customer.setSaleEventId(eventId);
            	CustomerService.getInstance().save(customer);
            	history.setRemoteCustomerId(customerId);
            	HistoryService.getInstance().save(history);
				// The AFTER case closes the screen through routeHistoryAction once the customer
				// exists on the server.
				if (syncWhen == CUSTOMER_SYNC_BEFORE){
					syncHistory();
				}else{
                    routeHistoryAction();
                }
        	}

        	@Override
        	public void onFailure(Throwable t, int errorNo, String strMsg) {

        		super.onFailure(t, errorNo, strMsg);
        		// Same duplicate-number handling as in updateCustomer. Any other add failure
        		// continues with syncHistory, which stores locally because the customer still has
        		// no remote id.
        		if(errorNo == 103000){//电话号码已存在,则本地删除
                    CustomerService.getInstance().deleteAllCustomerData(customer.getId());
                    UIUtil.toastLong("号码已存在");
        			finish();
					return;
        		}
        		
				syncHistory();
				
        	}
    	});
    	}else{
        	CustomerRemoteService.getInstance().queryById(history.getRemoteCustomerId(), new AsyncCallBack<Response<CustomerDTO>>() {

				@Override
				public void onSuccess(Response<CustomerDTO> response) {
					super.onSuccess(response);
					Customer customer = response.getData().toCustomer();
				    // The local row is matched by remote id together with sale event id. When one
				    // is found, it is kept if it holds changes not yet uploaded, else the server copy
				    // replaces it under the same id. Otherwise the server copy is stored as a new
				    // customer.
				    Customer localCustomer = CustomerService.getInstance().getByRemoteIdOwn(customer.getRemoteId(),customer.getSaleEventId());
				    if (null!=localCustomer) {
				        customer.setId(localCustomer.getId());
				        CustomerService.getInstance().save(Boolean.TRUE.equals(localCustomer.getIsSync()) ? customer : localCustomer);
				    } else {
				        // 否则 直接存储新客户
				        CustomerService.getInstance().save(customer);
				    }
				    
				    // The AFTER branch repeats routeHistoryAction's steps inline: enable save,
				    // close the loading dialog, set the result or open the customer info screen,
				    // then finish.
				    if (syncWhen == CUSTOMER_SYNC_BEFORE){
						syncHistory();
					}else{
						buttonSave.setEnabled(true);
						UIUtil.dismissLoadingDialog();
						if("value_reason_manual_remark".equals(reason)){
							setResult(Activity.RESULT_OK);
						}else if("value_reason_manual_arrive".equals(reason)){
							setResult(Activity.RESULT_OK);
						}else if("到店".equals(history.getReason())){
							startCustomerInfoScreenFromCall();
						}else if("来电".equals(history.getReason())){
			                startCustomerInfoScreenFromCall();
			            }else if("去电".equals(history.getReason())){
			                startCustomerInfoScreenFromCall();
			            }else{
		                    setResult(Activity.RESULT_OK);
		                }
						finish();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// If the fetch fails after the history upload, the local customer is marked
					// unsynced, so the sync status reflects that it was not refreshed, and the
					// screen closes.
					if (syncWhen == CUSTOMER_SYNC_BEFORE){
						syncHistory();
					}else{
                        history.getCustomer().setIsSync(Boolean.FALSE);
                        CustomerService.getInstance().save(history.getCustomer());
                        routeHistoryAction();
					}
				}
        	});
    	}
    	
    }


    /**
     * Runs the upload only when called with true, after recording that it started from the save
     * button. A false argument does nothing.
     */
    public void syncHistory(boolean fromSave) {
        if (fromSave) {
            this.fromSave = fromSave;
            syncHistory();
        }
    }

    /**
     * Uploads the history. A new history with a remote customer is added, and one with a remote id
     * is edited. Without a remote customer it is kept local. Every path that leaves the screen
     * reaches routeHistoryAction, directly or through syncCustomer(CUSTOMER_SYNC_AFTER).
     */
    private void syncHistory() {

        if (history.getRemoteId() == null) {//新建商谈

            // No remote customer means the server cannot take the history. The record, the chosen
            // level and an order or deal status are kept on the local customer, marked unsynced,
            // and the screen closes.
            if (history.getCustomer().getRemoteId() == null) {

                UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传A");
                history.setIsSync(Boolean.FALSE);
                HistoryService.getInstance().save(history);

                if (StringUtil.isNotEmpty(willingLevelNameChoose)) {
                    history.getCustomer().setWillingLevel(willingLevelNameChoose);
                }
                history.getCustomer().setIsSync(Boolean.FALSE);

                // A history marked ordered sets the customer status to "订车客户". A history marked
                // dealt then overrides that with "成交客户".
                if(history.getIsOrder() != null && history.getIsOrder()){
                    history.getCustomer().setStatus("订车客户");
                }
                if(history.getIsDeal() != null && history.getIsDeal()){
                    history.getCustomer().setStatus("成交客户");
                }


                CustomerService.getInstance().save(history.getCustomer());

                // Clears the pending retouch and arrive task ids kept in preferences, on both the
                // local and the uploaded path.
                PreferencesUtil.removeString("sp_retouch_task_id");
                PreferencesUtil.removeString("sp_arrive_task_id");
                routeHistoryAction();

            } else {
                HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {

                    @Override
                    public void onSuccess(Response<String> response) {

                        super.onSuccess(response);


                        if (!NetUtil.isWifi() && (history.getVoiceRecord() != null && StringUtil.isNotEmpty(history.getVoiceRecord().getName()))) {
                            UIUtil.toastCenter("保存成功，录音将在WIFI网络环境下自动上传");
                        }


                        // Starts the image upload service only once per save, and only on WiFi.
                        // Off WiFi fromSave stays true.
                        if (fromSave && NetUtil.isWifi()) {
                            startService(new Intent(App.getApp(), HistoryImageAppService.class));
                            fromSave = false;
                        }


                        history.setIsSync(Boolean.TRUE);
                        // The server's returned data is stored as the history's remote id.
                        history.setRemoteId(response.getData());
                        // Every server message except that one fixed text is kept as the task
                        // message, and any non-empty message is shown.
                        if (!"没有完成任务，木有辛苦钱儿".equals(response.getMessage())) {
                            history.setTaskMessage(response.getMessage());
                        }


                        if (StringUtil.isNotEmpty(response.getMessage())) {
                            UIUtil.toastLong(response.getMessage());
                        }
                        HistoryService.getInstance().save(history);

                        // Refreshes the customer from the server. Its callback then closes the
                        // screen, so the screen stays open until that request finishes.
                        syncCustomer(CUSTOMER_SYNC_AFTER);

                        PreferencesUtil.removeString("sp_retouch_task_id");
                        PreferencesUtil.removeString("sp_arrive_task_id");

                        showTaskMessage();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {

                        super.onFailure(t, errorNo, strMsg);

                        UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传B");

                       
                        XLog.e("HistoryFormOptimizingScreen 上传商谈失败信息" + errorNo + ",strMsg=" + ((strMsg == null) ? "null" : strMsg));

                        // A "商谈记录已存在！" reply counts as synced. A "正在处理中" reply leaves the record
                        // as it is. Both stay on the screen with the loading dialog closed and the
                        // save button enabled. Any other failure stores both history and customer
                        // as unsynced and leaves the screen.
                        if (StringUtil.isNotEmpty(strMsg) && (strMsg.contains("商谈记录已存在！") || strMsg.contains("正在处理中"))) {
                            if (strMsg.contains("商谈记录已存在！")) {
                                history.setIsSync(Boolean.TRUE);
                                HistoryService.getInstance().save(history);
                            }
                            buttonSave.setEnabled(true);
                            UIUtil.dismissLoadingDialog();
                        } else {
                            // Any other failure stores history and customer as unsynced, with the
                            // chosen level and order or deal status copied on, clears the task ids
                            // and closes the screen.
                            history.setIsSync(Boolean.FALSE);
                            HistoryService.getInstance().save(history);
                            if (StringUtil.isNotEmpty(willingLevelNameChoose)) {
                                history.getCustomer().setWillingLevel(willingLevelNameChoose);
                            }
                            history.getCustomer().setIsSync(Boolean.FALSE);

                            if(history.getIsOrder() != null && history.getIsOrder()){
                                history.getCustomer().setStatus("订车客户");
                            }
                            if(history.getIsDeal() != null && history.getIsDeal()){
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

            // An existing remote id means this is an edit of a history the server already has.
            HistoryRemoteService.getInstance().edit(history, new AsyncCallBack<Response<String>>() {

                @Override
                public void onSuccess(Response<String> response) {

                    super.onSuccess(response);

                    if (!NetUtil.isWifi() && (history.getVoiceRecord() != null && StringUtil.isNotEmpty(history.getVoiceRecord().getName()))) {
                        UIUtil.toastCenter("保存成功，录音将在WIFI网络环境下自动上传");
                    }

                    if (fromSave && NetUtil.isWifi()) {
                        startService(new Intent(App.getApp(), HistoryImageAppService.class));
                        fromSave = false;
                    }

                    // Marked synced and saved before syncCustomer, whose callback closes the
                    // screen.
                    history.setIsSync(Boolean.TRUE);

                    HistoryService.getInstance().save(history);

                    //可能服务器那里数据改变了，所以要重新同步
                    syncCustomer(CUSTOMER_SYNC_AFTER);

                    showTaskMessage();

                    // 服务器的提示信息以JSON形式放在message中
                    JsonObject jo = null;
                    JsonParser jp = null;
                    try {
                        // A message that is not JSON, or has no toastMsg, falls into the catch and
                        // shows that toast instead. The history has already been saved as synced
                        // by then.
                        jp = new JsonParser();
                        jo = (JsonObject) jp.parse(response.getMessage());
                        if (StringUtil.isNotEmpty(jo.get("toastMsg").getAsString())) {
                            UIUtil.toastLong(jo.get("toastMsg").getAsString());
                        }
                    } catch (Exception e) {
                        UIUtil.toastLong("保存成功，%%%%%%%%%%%%%%，稍后自动尝试再次上传C");
                    }

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);

                    UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传C");

                    // Same local fallback as a failed add: history and customer are marked
                    // unsynced, the order or deal status is applied, and the screen closes.
                    history.setIsSync(Boolean.FALSE);
                    HistoryService.getInstance().save(history);
                    history.getCustomer().setIsSync(Boolean.FALSE);

                    if(history.getIsOrder() != null && history.getIsOrder()){
                        history.getCustomer().setStatus("订车客户");
                    }
                    if(history.getIsDeal() != null && history.getIsDeal()){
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
     * Opens the date picker for the next call. The listener returns false to reject a date and
     * true after storing it in history.retouchOn.
     */
    private void showRetouchTaskDate() {

        UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {

            @Override
            public boolean save(Date date) {

                // The range is todayZero to sixMonthLatterZero inclusive, because before and after
                // are strict. Today at 00:00 and today plus 181 days at 00:00 are accepted, and
                // anything later is rejected.
                if (date.before(todayZero)) {

                    UIUtil.toastLong("不能选择今日之前的日期！");

                    return false;

                }

                if (date.after(sixMonthLatterZero)) {
                    UIUtil.toastLong("下次致电的选择范围为半年内的日期");

                    return false;
                }

                textViewRetouchTaskDate.setBackgroundResource(R.color.white);
                textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(date));

                history.setRetouchOn(date);

                return true;
            }
        });

    }

    /**
     * Same as showRetouchTaskDate, but stores history.shopVisitOn and sets no upper limit on the
     * date.
     */
    private void showArriveTaskDate() {

        UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {

            @Override
            public boolean save(Date date) {

                if (date.before(todayZero)) {

                    UIUtil.toastLong("不能选择今日之前的日期！");

                    return false;

                }

                textViewArriveTaskDate.setBackgroundResource(R.color.white);
                textViewArriveTaskDate.setText(Constants.SDF_YMD.format(date));

                history.setShopVisitOn(date);

                return true;
            }
        });

    }

    private void showLoseReasonDialog() {

        new LoseReasonDialog(this, textViewLoseReason.getText().toString(), new LoseReasonDialog.SaveListener() {

            @Override
            public boolean save(EditText editText, String loseReason) {

                if (loseReason == null || "".equals(loseReason)) {

                    UIUtil.toastLong("请选战败原因");

                    return false;
                }

                history.setLoseReason(loseReason);

                if (!"".equals(StringUtil.stringFilter(editText.getText().toString()))) {

                    history.setLoseReasonRemark(editText.getText().toString());
                    if (editText.getText().toString().length() > 12) {
                        textViewLoseReason.setText(loseReason + "(" + editText.getText().toString().substring(0, 11) + "...)");
                    } else {
                        textViewLoseReason.setText(loseReason + "(" + editText.getText().toString() + ")");
                    }
                } else {
                    textViewLoseReason.setText(loseReason);
                }


                history.setIsLost(Boolean.TRUE);
                textViewLoseReasonBg.setVisibility(View.GONE);
                textViewLoseReason.setVisibility(View.VISIBLE);
                textViewLoseReason.setTextSize(14f);
                textViewLoseReason.setPadding(10, 0, 10, 0);
                ImageUtil.gray(textViewWillingLevel.getBackground());
                textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));

                return true;
            }
        });

    }

    /**
     * Opens the lose reason label dialog preset with the history's current comma list. A save
     * needs at least one label. It stores the labels and remark, marks the history lost and grays
     * the willing level.
     */
    private void showLoseReasonLabelDialog() {

        new LoseReasonLabelDialog(this,history.getLoseReasonArr(), new LoseReasonLabelDialog.SaveLabelListener() {

            @Override
            public boolean save(EditText editText,String[] loseReasonArry) {
            	
            	if(loseReasonArry == null || loseReasonArry.length == 0){
            		
            		  UIUtil.toastLong("请选择战败原因");
            		  
            		  return false;
            	}else{
            		
            		// Joins the labels with commas and no trailing comma. For example
            		// ["a","b","c"] gives "a,b,c".
            		StringBuilder sb = new StringBuilder("");
            		int len = loseReasonArry.length;
                    for (int i = 0; i < loseReasonArry.length - 1; i++) {
                        sb.append(loseReasonArry[i]).append(",");
                    }
                    if (len >= 1) {
                        sb.append(loseReasonArry[len - 1]);
                    }
	                XLog.d("showLoseReasonLabelDialog 保存按钮 战败标签="+sb.toString());                
                    history.setLoseReasonArr(sb.toString());//以','分隔
	               
	               // A remark that stringFilter reduces to empty is not stored, so any earlier
	               // remark on history is kept.
	               if (!"".equals(StringUtil.stringFilter(editText.getText().toString()))) {
	
	                    history.setLoseReasonRemark(editText.getText().toString());
	                }
	               
	               textViewLoseReason.setVisibility(View.VISIBLE);
            	   textViewLoseReason.setText("");
	               history.setIsLost(Boolean.TRUE);
	               textViewLoseReasonBg.setText("已选择");
	               textViewLoseReasonBg.setVisibility(View.VISIBLE);
	               textViewLoseReasonBg.setBackgroundResource(R.color.white);
	               textViewLoseReasonBg.setTextSize(14f);
	               ImageUtil.gray(textViewWillingLevel.getBackground());
	               textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
	               return true;
            		
            	}
            	
            }
        });

    }
   
    private RelativeLayout mWillingLevel;
    /**
     * Opens the level dialog preset with the level already chosen in this history, or else the
     * customer's current one. A non-empty choice updates history and the view, and may trigger a
     * new next call estimate.
     */
    private void showWillingLevelDialog() {

        new WillingLevelDialog(this, history.getWillingLevel()==null?customer.getWillingLevel():history.getWillingLevel(), willingLevelNames, new WillingLevelDialog.WillingLevelSaveListener() {

            @Override
            public boolean save(String willingLevel) {

                if (willingLevel == null || "".equals(willingLevel)) {

                    UIUtil.toastLong("请选择意向等级");

                    return false;
                }

                // 选项格式为 "名称    说明"，取名称部分
                willingLevelNameChoose = willingLevel.indexOf("    ") == -1 ? willingLevel : willingLevel.substring(0, willingLevel.indexOf("    "));

                // history.willingLevel is set only when the pick differs from the customer's
                // level, and is reset to null when it equals it. If the customer has no level,
                // neither branch runs and the earlier value stays.
                if (willingLevelNameChoose != null && !willingLevelNameChoose.equals("") &&
                        history.getCustomer().getWillingLevel() != null &&
                        !willingLevelNameChoose.equals(history.getCustomer().getWillingLevel())) {

                    JsonArray array = new JsonArray();

                    JsonPrimitive redo1 = new JsonPrimitive(history.getCustomer().getWillingLevel());
                    array.add(redo1);

                    JsonPrimitive redo2 = new JsonPrimitive(willingLevelNameChoose);
                    array.add(redo2);

                    history.setWillingLevel(willingLevelNameChoose);

                } else if (history.getCustomer().getWillingLevel() != null && willingLevelNameChoose.equals(history.getCustomer().getWillingLevel())) {
                    history.setWillingLevel(null);
                }




                textViewWillingLevel.setText(willingLevelNameChoose.trim());

                // For any reason but a manual remark, a level change asks the server for a new
                // next call date, passing "到店" and the new level.
                if((TextUtils.isEmpty(reason) ||
                        !reason.equals("value_reason_manual_remark")) &&
                        customer != null &&
                        !TextUtils.isEmpty(customer.getWillingLevel()) &&
                        !TextUtils.isEmpty(willingLevel) &&
                        !customer.getWillingLevel().equals(willingLevelNameChoose)) {//非备注商谈
                    caculateNextArriveTime(customer.getRemoteId(), "到店",willingLevelNameChoose);
                }
                return true;
            }
        });

    }

    /**
     * Sets this screen's result to 5 and opens the customer info screen matching the customer's
     * status: willing, booking, or deal for any other status. It also broadcasts a refresh to
     * MainScreen. The callers finish this activity themselves.
     */
    private void startCustomerInfoScreenFromCall() {
        setResult(RESULT_CODE_HISTORY_UPLOAD_IMG);

        Intent intent ;
        if("有效客户".
        		equals(history.getCustomer().getStatus()) || "申请战败".equals(history.getCustomer().getStatus())
        			 || "战败客户".equals(history.getCustomer().getStatus())){
           intent = new Intent(this, CustomerInfoWillingScreen.class);
        }else if ("订车客户".equals(history.getCustomer().getStatus()) ||
                "订车申请战败".equals(history.getCustomer().getStatus())) {
            intent = new Intent(this, CustomerInfoBookingScreen.class);
        } else {
        	intent = new Intent(this, CustomerInfoDealScreen.class);
        }
        intent.putExtra("key_customer_id", history.getCustomerId());
        intent.putExtra("key_viewpager_id", "1");
        startActivityForResult(intent, 0);

        Intent intentRefresh = new Intent();
        intentRefresh.setAction(MainScreen.MAIN_SCREEN_ACTION_UI_REFRESH);
        App.getApp().sendBroadcast(intentRefresh);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (data == null) {
            return;
        }

        String serialId = null;
        Serial serial = null;

        switch (requestCode) {
            // A try-drive pick needs a serial id that loads from the local Serial table.
            case RESULT_CODE_TRY_CAR:
                serialId = data.getStringExtra("key_serial_id");
                if (serialId == null) {
                    UIUtil.toastLong("车型选择失败");
                    return;
                }
                serial = SerialService.getInstance().load(serialId);
                if (serial == null) {
                    UIUtil.toastLong("车型选择失败");
                    return;
                }
                history.setTrySerial(serial);//试驾
                break;
            case RESULT_CODE_DEAL:
                // After a deal serial is picked, a VIN prompt opens. Cancel records the deal with
                // an empty VIN. Confirm needs at least 17 characters and records the typed VIN.
                // Both store dealCarType as a JSON array of brand, brand and name, for example
                // ["X","X","Y"], and set isDeal.
                UIUtil.input(this, "请填写VIN 码,，不填写，点击“取消”按钮跳过", "确定", "取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // 通过反射设置对话框的 mShowing 标志
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    String dealSerialId = data.getStringExtra("key_serial_id");
                                    if (dealSerialId == null) {
                                        UIUtil.toastLong("车型选择失败");
                                        field.set(dialog, true);
                                    } else {
                                        Serial dealSerial = SerialService.getInstance().load(dealSerialId);
                                        if (dealSerial == null) {
                                            UIUtil.toastLong("车型选择失败");
                                            field.set(dialog, true);
                                        } else {
                                            textViewDealCarVin.setText("");
                                            history.setDealSerial(dealSerial);

                                            JsonArray array = new JsonArray();

                                            JsonPrimitive element = new JsonPrimitive(dealSerial.getBrand());
                                            array.add(element);

                                            JsonPrimitive element1 = new JsonPrimitive(dealSerial.getBrand());
                                            array.add(element1);

                                            JsonPrimitive element2 = new JsonPrimitive(dealSerial.getName());
                                            array.add(element2);

                                            history.setDealCarType(array.toString());
                                            history.setVinNumber("");
                                            history.setIsDeal(Boolean.TRUE);
                                            field.set(dialog, true);
                                        }
                                    }
                                } catch (Exception e) {
                                }

                            }
                        }, new UIUtil.InputDialogSaveListener() {
                            @Override
                            public boolean save(EditText editText) {
                                // VIN 码至少17位
                                if (editText.getText().toString().length() < 17) {
                                	UIUtil.toastLong("VIN number 位数不正确，请确认！");
                                    return false;
                                } else {
                                    String dealSerialId = data.getStringExtra("key_serial_id");
                                    if (dealSerialId == null) {
                                        UIUtil.toastLong("车型选择失败");
                                        return false;
                                    } else {
                                        Serial dealSerial = SerialService.getInstance().load(dealSerialId);
                                        if (dealSerial == null) {
                                            UIUtil.toastLong("车型选择失败");
                                            return false;
                                        } else {
                                            textViewDealCarVin.setText("");
                                            history.setDealSerial(dealSerial);

                                            JsonArray array = new JsonArray();

                                            JsonPrimitive element = new JsonPrimitive(dealSerial.getBrand());
                                            array.add(element);

                                            JsonPrimitive element1 = new JsonPrimitive(dealSerial.getBrand());
                                            array.add(element1);

                                            JsonPrimitive element2 = new JsonPrimitive(dealSerial.getName());
                                            array.add(element2);

                                            history.setDealCarType(array.toString());
                                            history.setVinNumber(editText.getText().toString());
                                            history.setIsDeal(Boolean.TRUE);
                                        }
                                    }
                                    return true;
                                }
                            }
                        });
                // Grays the willing level and lose badge as soon as the VIN prompt opens, before
                // either button is pressed.
                ImageUtil.gray(textViewWillingLevel.getBackground());
                textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
                ImageUtil.gray(textViewLoseReasonBg.getBackground());
                break;
            case RESULT_CODE_HISTORY_UPLOAD_IMG:
                List<String> listfile = new ArrayList<String>();
                if (data != null) {
                    // The camera returns one path in key_image_path, and the album returns a list
                    // in key_album_path. Each path is appended. For example, 3 images plus 2 from
                    // the album gives 5, which grays the picker button.
                    String filename = data.getStringExtra("key_image_path");
                    if (filename == null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            UIUtil.dismissLoadingDialog();
                            if (bundle.getStringArrayList("key_album_path") != null) {
                                listfile = bundle.getStringArrayList("key_album_path");
                                if (listfile != null) {
                                    for (int i = 0; i < listfile.size(); i++) {
                                        imgUrls = insert(imgUrls, listfile.get(i));
                                    }
                                    if (imgUrls == null || imgUrls.length < IMAGE_NUM) {
                                        initHistoryImgManualGray(false);
                                    } else {
                                        initHistoryImgManualGray(true);
                                    }

                                    setImage();
                                }
                            }
                        }
                        return;
                    }
                    // A camera path whose file was not written is refused with a toast and not
                    // added.
                    File file = new File(filename);
                    if (!file.exists()) {
                        XLog.d("HistoryFormOptimizingScreen" + "~~~" + (filename == null ? "空啊" : filename));
                        UIUtil.toastLong("拍照未成功，拍照生成文件未存储，请重试！");
                        return;
                    }
                    XLog.d("HistoryFormOptimizingScreen" + filename);
                    imgUrls = insert(imgUrls, filename);
                    if (imgUrls == null || imgUrls.length < IMAGE_NUM) {
                        initHistoryImgManualGray(false);
                    } else {
                        initHistoryImgManualGray(true);
                    }
                    setImage();
                }
                break;
            case RESULT_CODE_HISTORY_DELETE_IMG:
                int pos = -1;
                if (data != null) {
                    // The browser returns the index as a string extra, which is parsed to an int
                    // and removed with delete. For example, index 1 of [a,b,c] leaves [a,c].
                    pos = Integer.parseInt(data.getStringExtra("key_remote_history_image_id"));
                }
                XLog.d("RESULT_CODE_HISTORY_DELETE_IMGRESULT_CODE_HISTORY_DELETE_IMGRESULT_CODE_HISTORY_DELETE_IMG" + pos);
                if (pos != -1) {
                    imgUrls = delete(imgUrls, pos);
                }
                if (imgUrls != null && imgUrls.length >= IMAGE_NUM) {
                    initHistoryImgManualGray(true);
                    break;
                }
                initHistoryImgManualGray(false);

                setImage();
                break;
            default:
                break;
        }

    }

    /**
     * Ends the save flow: enables the save button, closes the loading dialog, and sets RESULT_OK
     * for manual entries or other labels. Store-visit and call histories open the customer info
     * screen instead. The activity then finishes.
     */
    private void routeHistoryAction() {
        buttonSave.setEnabled(true);
        UIUtil.dismissLoadingDialog();
        XLog.d("进入routeHistoryAction");

        if ("value_reason_manual_remark".equals(reason)) {
            setResult(Activity.RESULT_OK);
        } else if ("value_reason_manual_arrive".equals(reason)) {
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

    @Override
    public void onBackPressed() {
        if ("value_reason_in".equals(reason) || "value_reason_out".equals(reason)) {
            UIUtil.confirmExit(context, "温馨提示", "确认离开此页面吗？离开后修改信息将不会保留。", "确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    HideSoftInputUtil.toggleInput(context);
                    history.setRetouchOn(null);
                    history.setShopVisitOn(null);
                    HistoryService.getInstance().save(history);
                    arg0.dismiss();
                    startCustomerInfoScreenFromCall();
                    ((Activity) context).finish();
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface arg0, int arg1) {
                    arg0.dismiss();
                }
            });
        } else {
            cancleWarn();
        }
    }

    private void showTaskMessage() {
    }
    
    
    // 在后台线程中加载基础数据
    class InitBaseHandler extends Handler {
        public InitBaseHandler() {

        }

        public InitBaseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            initBase();
        }
    }

    /**
     * Runs on the background thread. It reads StageLabels into the seven step lists, posts
     * setStages to the main thread, and starts the lose reason and willing level requests. For
     * every reason except a manual remark it also requests a next call date.
     */
    private void initBase() {
        List<StageLabels> list = StageLabelsService.getInstance().loadAll();
        Gson gson;
        if (list != null && list.size() > 0) {
            List<String> stageList = new ArrayList<String>();
            for (StageLabels stage : list) {
                stageList.add(stage.getStage());
                // Steps are stored as decimal text, so "2.0" is parsed to 2.0, cast to 2 and
                // compared as "2". Steps outside 0 to 6 are ignored, and a non-numeric step throws
                // on this thread.
                String step = String.valueOf(((int) (Double.parseDouble(stage.getStep()))));
                if ("0".equals(step)) {
                    gson = new Gson();
                    stageZeroList = Arrays.asList(gson.fromJson(stage.getLabel(), String[].class));
                }
                if ("1".equals(step)) {
                    gson = new Gson();
                    stageOneList = Arrays.asList(gson.fromJson(stage.getLabel(), String[].class));
                }
                if ("2".equals(step)) {
                    gson = new Gson();
                    stageTwoList = Arrays.asList(gson.fromJson(stage.getLabel(), String[].class));
                }
                if ("3".equals(step)) {
                    gson = new Gson();
                    stageThreeList = Arrays.asList(gson.fromJson(stage.getLabel(), String[].class));
                }
                if ("4".equals(step)) {
                    gson = new Gson();
                    stageFourList = Arrays.asList(gson.fromJson(stage.getLabel(), String[].class));
                }
                if ("5".equals(step)) {
                    gson = new Gson();
                    stageFiveList = Arrays.asList(gson.fromJson(stage.getLabel(), String[].class));
                }
                if ("6".equals(step)) {
                    gson = new Gson();
                    stageSixList = Arrays.asList(gson.fromJson(stage.getLabel(), String[].class));
                }
            }
            // Replaced only when rows exist, so setStages sees an empty list and builds no grid
            // when the table is empty.
            historyStages = stageList;
        }
        // setStages checks the phase tab, so it runs on the main thread.
        runOnUiThread(new Runnable() {
            public void run() {
                setStages();
            }
        });
        initLooseReasonArray();
        initWillingLevelNames();

        if (!TextUtils.isEmpty(reason) &&
                !reason.equals("value_reason_manual_remark")) {
            // Passes the raw reason value, for example "value_reason_arrive", as the reason of the
            // estimate.
            caculateNextArriveTime(history.getCustomer().getRemoteId(), reason, null);
        }
    }

    /**
     * Creates the background thread and its handler on the first call only, then sends one
     * message. Each call therefore runs initBase once more on the same thread.
     */
    public void initBaseHandler() {

        if (handlerThread == null) {
            handlerThread = new HandlerThread("handlerThreadHistoryFormOptimizingScreen");
            handlerThread.start();
        }

        if (initBaseHandler == null) {
            initBaseHandler = new InitBaseHandler(handlerThread.getLooper());
        }

        Message msg = initBaseHandler.obtainMessage();
        msg.sendToTarget();

    }

    @Override
    public void onDestroy() {
        // Stops the background looper so the thread ends with the activity. A message still queued
        // is dropped.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        super.onDestroy();
    }

    /**
     * 获取战败原因标签并保存到本地
     */
    public void initLooseReasonArray() {

        LoseReasonRemoteService.getInstance().queryLoseReasonLabel(new AsyncCallBack<Response<LoseReasonLabelDTO>>() {

            @Override
            public void onSuccess(Response<LoseReasonLabelDTO> response) {
                super.onSuccess(response);
                LoseReasonLabelDTO loseReasonLabelDTO = response.getData();
                if (loseReasonLabelDTO != null &&
                        loseReasonLabelDTO.getLoseReasonArr() != null &&
                        loseReasonLabelDTO.getLoseReasonArr().length > 0
                        ) {


                    String[] loseReasonArr = loseReasonLabelDTO.getLoseReasonArr();
                    StringBuilder sbLoseReasonArr = new StringBuilder();

                    if (loseReasonArr != null && loseReasonArr.length > 0) {
                        int len = loseReasonArr.length;
                        for (int i = 0; i < len - 1; i++) {
                            sbLoseReasonArr.append(loseReasonArr[i]).append(",");
                        }
                        // 最后一个流失原因结尾处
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
     * 意向等级选项列表
     */
    private void initWillingLevelNames() {
        // Fetches willing level options. On success it parses them on a new low-priority thread,
        // stores each locally and rebuilds willingLevelNames. On failure it builds the names from
        // the stored WillingLevel rows. In both cases the field is replaced only when the list is
        // non-empty.
        WillingLevelRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        List<WillingLevelDTO> list = null;
                        try {
                            list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<WillingLevelDTO>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (list != null && list.size() > 0) {
                            List<String> willingLevelNameList = new ArrayList<String>();
                            for (WillingLevelDTO willingLevelDTO : list) {

                                // 去掉数值的小数部分
                                int p1, p2;
                                // Cuts gapDay and times at the last dot, so "7.0" becomes "7" and
                                // "3.0" becomes "3". times is touched only when gapDay is
                                // non-empty, and an empty times then becomes "".
                                if (StringUtil.isNotEmpty(willingLevelDTO.getGapDay())) {
                                    p1 = willingLevelDTO.getGapDay().lastIndexOf(".");
                                    if (p1 != -1) {
                                        willingLevelDTO.setGapDay(willingLevelDTO.getGapDay().substring(0, p1));
                                    }
                                    if (StringUtil.isNotEmpty(willingLevelDTO.getTimes())) {
                                        p2 = willingLevelDTO.getTimes().lastIndexOf(".");
                                        if (p2 != -1) {
                                            willingLevelDTO.setTimes(willingLevelDTO.getTimes().substring(0, p2));
                                        }
                                    } else {
                                        willingLevelDTO.setTimes("");
                                    }
                                }

                                WillingLevelService.getInstance().save(willingLevelDTO.toWillingLevel());
                                if (StringUtil.isNotEmpty(willingLevelDTO.getRepresent())) {
                                    // Option text is the name, four spaces, then the represent
                                    // text or a dash placeholder. showWillingLevelDialog splits on
                                    // those four spaces.
                                    willingLevelNameList.add(willingLevelDTO.getName() + "    " + willingLevelDTO.getRepresent());
                                } else {
                                    willingLevelNameList.add(willingLevelDTO.getName() + "    - - - -");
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

                List<WillingLevel> list = WillingLevelService.getInstance().loadAll();
                if (list != null && list.size() > 0) {
                    List<String> willingLevelNameList = new ArrayList<String>();
                    for (WillingLevel willingLevel : list) {
                        // Offline options: a level with represent text uses it. Levels O, F and
                        // "O(订车)" without it are left out. Levels with a day value get a push
                        // schedule sentence built from gapDay and times. Those without one are
                        // listed only when firstRetouch is set.
                        if (StringUtil.isNotEmpty(willingLevel.getRepresent())) {
                            willingLevelNameList.add(willingLevel.getName() + "    " + willingLevel.getRepresent());
                            continue;
                        }
                        if ("O".equals(willingLevel.getName()) ||
                                "F".equals(willingLevel.getName()) ||
                                "O(订车)".equals(willingLevel.getName())) {
                            continue;
                        }
                        if (StringUtil.isNotEmpty(willingLevel.getDay())) {

                            StringBuilder levelMsgSb = new StringBuilder("");
                            if (willingLevel.getFirstRetouch() != null) {
                                levelMsgSb.append(willingLevel.getName()).append("    ").append("每").
                                        append(willingLevel.getGapDay()).append("天推送一次，").
                                        append("共").append(willingLevel.getTimes()).append("次。").
                                        append("建卡当天").append(willingLevel.getFirstRetouch().booleanValue() ? "推送任务" : "不推送任务");
                            } else {
                                levelMsgSb.append(willingLevel.getName()).append("    ").append("每").
                                        append(willingLevel.getGapDay()).append("天推送一次，").
                                        append("共").append(willingLevel.getTimes()).append("次。").
                                        append("建卡当天不推送任务");
                            }
                            willingLevelNameList.add(levelMsgSb.toString());


                        } else {
                            if (willingLevel.getFirstRetouch() != null) {
                                if (willingLevel.getFirstRetouch().booleanValue()) {
                                    willingLevelNameList.add(willingLevel.getName() + "    建卡当天" + "推送任务");
                                } else {
                                    willingLevelNameList.add(willingLevel.getName() + "    ——");
                                }
                            }
                        }
                    }
                    willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
                }
            }
        });
    }

    /**
     * Runs on the main thread once base data is loaded. Call reasons start from the step 1 list
     * with phase "购车需求". Other reasons check tab 0, which runs onCheckedChanged, and use the step
     * 0 list. A non-empty list then asks the handler to build the grid.
     */
    private void setStages() {
        XLog.d("DDDDDDDDDDDDDDDDDDDDDDDD" + historyStages.size());
        if (historyStages.size() > 0) {
            if ("value_reason_in".equals(reason) || "value_reason_out".equals(reason)) {
                historyStageLabels = stageOneList;
                phase = "购车需求";
            } else {
                radioGroupPhase.check(radioButtonZero.getId());
                historyStageLabels = stageZeroList;
            }
            if (historyStageLabels != null && historyStageLabels.size() != 0) {
            	handler.sendEmptyMessage(RefrehHistoryStages);
            }
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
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
            historyStagesSel = "购车需求";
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
        if (gridAdapter != null) {
            gridAdapter.refresh(historyStageLabels);
        }
    }

    /**
     * Checks the tab for a stage name and points the grid at its list. An unknown name clears
     * historyStagesSel and keeps the current list. gridAdapter must already exist, which holds
     * when the handler calls this after creating it.
     */
    private void setDefaultStages(String info) {
        historyStagesSel = info;
        if ("购车需求".equals(info)) {
            historyStageLabels = stageZeroList;
            // check runs onCheckedChanged only when the selection changes. The list is assigned
            // here as well so it is also set when the tab was already checked.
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

        gridAdapter.refresh(historyStageLabels);
    }

    private void setImage() {
        // Builds a new adapter over the current paths on every call. A tap opens the image browser
        // at that position, and an empty or null imgUrls hides the grid.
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
     * 在数组末尾追加一个元素
     */
    public String[] insert(String[] arr, String str) {
        int size;
        String[] tmp;
        if (arr != null) {
            size = arr.length;
            tmp = new String[size + 1];
            System.arraycopy(arr, 0, tmp, 0, size);
            tmp[size] = str;
        } else {
            tmp = new String[]{str};
        }
        return tmp;
    }

    /* 删除数组中指定位置的元素 */
    public String[] delete(String[] arr, int index) {
        int size = arr.length;
        String[] tmp = new String[size - 1];
        System.arraycopy(arr, 0, tmp, 0, index);
        System.arraycopy(arr, index + 1, tmp, index, tmp.length - index);
        return tmp;
    }

    /**
     * Opens the image pager with all paths and the tapped index. Its result comes back as
     * RESULT_CODE_HISTORY_DELETE_IMG.
     */
    private void imageBrower(int position, String[] urls) {
        try {
            Intent intent = new Intent(this, HistoryFormImagePagerFragment.class);
            intent.putExtra("image_urls", urls);
            intent.putExtra("image_index", position);
            intent.putExtra("image_title", true);
            startActivityForResult(intent, RESULT_CODE_HISTORY_DELETE_IMG);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Adapter for the stage label grid. isChice holds one checked flag per label at the same
     * index, and every refresh rebuilds it at the new list size.
     */
    public class HistoryStagesGridAdapter extends BaseAdapter {

        /**
         * Every getView call appends the bound checkbox, so recycled views are added again and the
         * list grows with each redraw.
         */
        private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();

        String stages = "";

        private List<String> stagesCheckBoxList = new ArrayList<String>();

        private Context mContext;

        // 各项的选中状态
        private boolean[] isChice;

        private LayoutInflater mInflater;

        public HistoryStagesGridAdapter(Context context, List<String> stagesCheckBoxList) {

            this.mContext = context;
            this.stagesCheckBoxList = stagesCheckBoxList;

            // Sized to the initial list. A null list would fail here, so callers pass one of the
            // step lists.
            isChice = new boolean[stagesCheckBoxList.size()];
            for (int i = 0; i < stagesCheckBoxList.size(); i++) {
                isChice[i] = false;
            }
            this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        public List<CheckBox> getCheckBoxList() {
            return checkBoxList;
        }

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

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            HistoryStagesGridHolder holder = null;
            // Inflates a checkbox cell once and keeps it in a holder tag for recycled cells. The
            // background selector draws the checked state in place of the hidden button.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.history_stages_container_item, null);

                holder = new HistoryStagesGridHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box_history_stage_grid_item);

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
            // The checked state comes from isChice, not from the recycled view, so a reused cell
            // shows the right state.
            if (isChice[position] == true) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            checkBoxList.add(holder.checkBox);
            return convertView;
        }

        /*
         * 切换指定项的选中状态
         */
        public void chiceState(int post) {
            // Flips the flag for one label and redraws. The grid click handler calls it again to
            // undo a pick past the five-label limit.
            if (isChice[post] == true) {
                isChice[post] = false;
            } else {
                isChice[post] = true;
            }
            notifyDataSetChanged();
        }

        public boolean getChiceState(int post) {
            return isChice[post];
        }

        /**
         * Points the grid at a new list with every label unchecked.
         */
        public void refresh(List<String> list) {
            stagesCheckBoxList = list;
            isChice = new boolean[stagesCheckBoxList.size()];
            for (int i = 0; i < stagesCheckBoxList.size(); i++) {
                isChice[i] = false;
            }
            notifyDataSetChanged();
        }

        /**
         * Points the grid at a new list and checks each label contained in hasChosedItemSet. For
         * example, with the set {B} and the list [A,B,C], only B is checked.
         */
        public void refresh(List<String> list, Set<String> hasChosedItemSet) {

            stagesCheckBoxList = list;
            isChice = new boolean[stagesCheckBoxList.size()];

            if (hasChosedItemSet != null && hasChosedItemSet.size() > 0) {
                for (int i = 0; i < stagesCheckBoxList.size(); i++) {
                    if (!hasChosedItemSet.contains(stagesCheckBoxList.get(i))) {
                        isChice[i] = false;
                    } else {
                        isChice[i] = true;
                    }
                }
            } else {
                for (int i = 0; i < stagesCheckBoxList.size(); i++) {
                    isChice[i] = false;
                }
            }
            notifyDataSetChanged();
        }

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

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);//设置软键盘消失
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            System.out.println("down");
            if (HistoryFormOptimizingScreen.this.getCurrentFocus() != null) {
                if (HistoryFormOptimizingScreen.this.getCurrentFocus().getWindowToken() != null) {
                    imm.hideSoftInputFromWindow(HistoryFormOptimizingScreen.this.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
        return super.onTouchEvent(event);
    }

    /**
     * 从服务器计算下次致电时间
     */
    private void caculateNextArriveTime(String customerRemoteId, String reason, String newLevel) {

        if (!NetUtil.goodNet()) {
            return;
        }

        if (!TextUtils.isEmpty(customerRemoteId)) {
            RetouchTaskRemoteService.getInstance().caculateNextTelTaskTime(customerRemoteId, reason, newLevel, new AsyncCallBack<Response<String>>() {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);

                    try {
                        Long scheduleDate = ((JsonObject) new JsonParser().parse(response.getData())).get("scheduleDate").getAsLong();
                        Date date = new Date(scheduleDate);
                        XLog.d("HistoryFormOptimizingScreen caculateNextArriveTime scheduleDate=" +
                                DateUtil.format(date, "yyyy-MM-dd"));
                        Message msg = new Message();
                        msg.obj = date;
                        msg.what = RefrehRetouchTaskDate;
                        handler.sendMessage(msg);
                    } catch (Exception e) {
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                }
            });
        }
    }

    /**
     * Created while the activity is constructed on the main thread, so its messages run there.
     * Background code uses it to reach the views.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case RefrehRetouchTaskDate:
                    Date date = (Date) msg.obj;
                    if (date != null) {
                        textViewRetouchTaskDate.setBackgroundResource(R.color.white);
                        textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(date));
                    }
                    break;
                case RefrehHistoryStages:

                    // Builds the stage grid from the labels chosen by setStages. Tapping a label
                    // toggles it, and choosing a sixth is undone with a toast: with 5 chosen, size
                    // 5 fails the check of at most 4. setDefaultStages then selects the tab named
                    // by phase.
                    gridAdapter = new HistoryStagesGridAdapter(context,
                            historyStageLabels);
                    gridViewStage.setAdapter(gridAdapter);
                    gridViewStage
                            .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                                        int position, long id) {

                                    gridAdapter.chiceState(position);

                                    final String info = historyStageLabels.get(position);

                                    if (info != null) {

                                        XLog.d("~~~~~**~~~item 的checkbox 点击项：" + info + ","
                                                + "checked=" + gridAdapter.getChiceState(position));


                                        // The adapter state is flipped before this check, so a
                                        // checked state means the tap just selected the label.
                                        if (gridAdapter.getChiceState(position)) {
                                            // 最多选择5个子标签
                                            if (choosedItemSet.size() <= 4) {
                                                choosedItemSet.add(info);
                                                resetChoosedItemdLabel(info, "add");
                                            } else {
                                                UIUtil.toastCenter("子标签最多选择5个");
                                                gridAdapter.chiceState(position);
                                            }

                                        } else {
                                            choosedItemSet.remove(info);
                                            resetChoosedItemdLabel(info, "del");
                                        }
                                    }else{
                                        XLog.d("~~**********item 的checkbox 点击项==null,"
                                                + "checked=" + gridAdapter.getChiceState(position));
                                    }


                                }
                            });
                    setDefaultStages(phase);
                    break;
            }
            // Returning false also lets the handler's own handleMessage run, which does nothing
            // here.
            return false;
        }
    });

    /**
     * Exit confirm shared with other screens, used by onBackPressed for non-call reasons.
     */
    public void cancleWarn() {
        UIUtil.confirmExitCommon(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Starts NBSTraceEngine tracing for this activity after the base onCreate, which runs
        // initView and initData.
        NBSTraceEngine.startTracing(this.getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        // Each NBSEventTraceEngine and NBSApplicationStateMonitor hook from here on reports its
        // lifecycle event before calling the base method.
        NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
        super.onPostResume();
    }


    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }
}
