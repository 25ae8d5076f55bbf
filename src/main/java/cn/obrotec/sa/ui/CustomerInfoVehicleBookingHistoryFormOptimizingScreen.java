/*
 * Records one contact entry (an incoming call, outgoing call, shop arrival or remark) for a
 * customer and sends it to the server. initData checks the launch intent, then loads or builds the
 * History. It also starts a background HandlerThread whose initBase loads stage labels,
 * willing-level names and a suggested next-call date, handing view work back to the main thread
 * through runOnUiThread and the handler field. Every input lands on the shared history object:
 * chosen labels in choosedItemSet, image paths in imgUrls, dates and reasons. The save click
 * stores history locally, then chains syncCustomer or updateCustomer, syncHistory and
 * syncCustomer(2), and most paths end in routeHistoryAction, which closes the screen.
 */
package cn.obrotec.sa.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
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
 * A Screen subclass whose initView and initData hooks build the form. Implementing
 * RadioGroup.OnCheckedChangeListener routes every change of the stage tab group to
 * onCheckedChanged, which swaps the label list the grid shows.
 */
public class CustomerInfoVehicleBookingHistoryFormOptimizingScreen extends Screen implements RadioGroup.OnCheckedChangeListener {

    /**
     * Request code for the image picker, and also the value setResult reports in
     * startCustomerInfoScreenFromCall; a picker result appends paths to imgUrls.
     */
    public static final int RESULT_CODE_HISTORY_UPLOAD_IMG = 5;
    /**
     * Request code for the image pager opened by imageBrower; its result carries the index of one
     * image to drop from imgUrls.
     */
    public static final int RESULT_CODE_HISTORY_DELETE_IMG = 6;
    /**
     * The five remove icons sit beside textview_label1 to textview_label5; onClick passes the
     * matching label text to resetChoosedItemdLabel with "del".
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
     * Label rows: resetChoosedItemdLabel shows only the first row for one to three chosen labels
     * and both rows for four or five.
     */
    @InjectView(R.id.ll_lable1)
    private LinearLayout ll_label1;
    @InjectView(R.id.ll_lable2)
    private LinearLayout ll_label2;

    /**
     * One frame per chosen-label slot; slot n is visible only while at least n labels are chosen.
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
     * Each text view shows one chosen label, in the set's insertion order, and its text is what
     * the remove icon uses to find the label to drop.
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

    //------------------上1级---------------------
    // 保存
    private Button buttonSave;
    /**
     * Tapping this opens the image picker; initHistoryImgManualGray grays its background once
     * imgUrls holds IMAGE_NUM paths.
     */
    @InjectView(R.id.text_view_me_customer_info_vehicle_booking_history_form_screen_imgload)
    private TextView textViewHistoryImgLoad;

    //------------------上2级---------------------
    // 客户姓名
    private TextView textViewName;
    /**
     * Request code for the customer info screen opened in startCustomerInfoScreenFromCall;
     * onActivityResult also treats a result with this code as a chosen test-drive serial in
     * key_serial_id.
     */
    private final int RESULT_CODE_TRY_CAR = 0;
    // 客户电话
    private TextView textViewPhone;

    //------------------上3级---------------------
    // 客户意向
    private TextView textViewWillingLevelCurrent;
    // 意向等级名称
    private String[] willingLevelNames = new String[0];
    // 座驾
    private TextView textViewCarType;
    // 成交车辆VIN码
    private AutoAjustSizeTextView textViewDealCarVin;

    //------------------上4级---------------------
    // 历史记录 上次商谈
    private TextView textViewLastHistory;

    // 历史记录 商谈
    private TextView textViewHistoryQuantity;
    // 到店
    private ImageView imageViewArrive;
    // 去电
    private ImageView imageViewOut;

    // 来电
    private ImageView imageViewIn;

    /**
     * Time in ms of the last accepted save tap, read by the 5000 ms guard in onClick; the starting
     * value 0 lets the first tap through.
     */
    long lastClick = 0;
    // 备注
    private ImageView imageViewRemark;

    //---------------商谈记录----------------
    // 商谈内容
    private EditText editTextContent;
    // 回访任务
    private RelativeLayout mNextRetouch;
    // 回访任务日期
    private TextView textViewRetouchTaskDate;
    // 到店任务
    private RelativeLayout mNextArrive;
    // 到店任务日期
    private TextView textViewArriveTaskDate;
    // 战败原因
    private AutoAjustSizeTextView textViewLoseReason;
    /**
     * Shows the lose-reason state. Its text is empty until a reason is picked or setInfo writes
     * 已申请, and both the lose-reason click and the empty check on save read that text.
     */
    private TextView textViewLoseReasonBg;

    //----------意向阶段--------------
    // 意向阶段
    private GridView gridViewStage;
    /**
     * Created in the handler on RefrehHistoryStages, so it is null until the stage labels are
     * loaded; onCheckedChanged checks for null before refreshing it.
     */
    private HistoryStagesGridAdapter gridAdapter;
    /**
     * Stage names read from the local stage-label table by initBase; setStages builds the grid
     * only when this list is non-empty.
     */
    private List<String> historyStages = new ArrayList<String>();

    // 意向阶段标签
    private List<String> historyStageLabels = new ArrayList<String>();

    /**
     * The chosen labels joined by commas, written to history.setStageLabels on save.
     */
    private String historyStageLabelsSel;
    /**
     * Name of the currently checked stage tab, set by onCheckedChanged and setDefaultStages, and
     * written to history.setStages on every save, even when null.
     */
    private String historyStagesSel;

    /**
     * Label lists for steps 0 to 6, filled by initBase from JSON arrays. Arrays.asList makes them
     * fixed-size, so code must not add to them or remove from them.
     */
    private List<String> stageZeroList = new ArrayList<String>();
    private List<String> stageOneList = new ArrayList<String>();
    private List<String> stageTwoList = new ArrayList<String>();
    private List<String> stageThreeList = new ArrayList<String>();
    private List<String> stageFourList = new ArrayList<String>();
    private List<String> stageFiveList = new ArrayList<String>();
    private List<String> stageSixList = new ArrayList<String>();
    // 图片
    private NoScrollGridView gridViewImg;
    /**
     * Rebuilt by setImage each time imgUrls changes.
     */
    private HistoryFormScreenGridViewImgAdapter gridAdapterImg;
    /**
     * Local file paths of the images picked for this entry, in pick order. It is null until the
     * first pick, then replaced by a new array on every insert or delete.
     */
    private String[] imgUrls = null;
    /**
     * Cap of five images per entry, checked before the picker opens and used to gray the picker
     * button.
     */
    private final int IMAGE_NUM = 5;

    // 意向阶段
    private RadioGroup radioGroupPhase;
    /**
     * Radio buttons Zero to Six form the stage tab group; setStages makes Zero visible for reasons
     * other than incoming and outgoing calls.
     */
    private RadioButton radioButtonZero;
    private RadioButton radioButtonOne;
    private RadioButton radioButtonTwo;
    private RadioButton radioButtonThree;
    private RadioButton radioButtonFour;
    private RadioButton radioButtonFive;
    private RadioButton radioButtonSix;
    /**
     * Clickable captions for tabs One to Six. onClick checks the matching radio button, and
     * onCheckedChanged colors the checked tab's caption with R.color.main and the rest with
     * R.color.main_null. Tab Zero has no caption.
     */
    private TextView textViewRadioOne;
    private TextView textViewRadioTwo;
    private TextView textViewRadioThree;
    private TextView textViewRadioFour;
    private TextView textViewRadioFive;
    private TextView textViewRadioSix;

    //其他字段
    Long historyId;
    /**
     * Like historyId above (read from key_id, 0 when a new entry is being created), this is read
     * from the intent in initData with a default of 0.
     */
    private Long lScheduleDate;
    /**
     * When non-empty, this level name is written to the customer in the offline branches of
     * syncHistory before the customer is saved locally.
     */
    private String willingLevelNameChoose;
    /**
     * The entry being edited: loaded or built in initData, changed by every input on this screen,
     * saved locally on save, then sent to the server by syncHistory.
     */
    private History history;
    /**
     * Set in setInfo from history.getCustomer() and used to fill the header.
     */
    private Customer customer;
    /**
     * This activity, kept for the adapter, the dialogs and the image upload service intent.
     */
    private Context context;
    /**
     * Container of the next-call and next-arrive rows; the initReason methods hide it when the
     * logged-in user is not the customer's consultant.
     */
    private LinearLayout mLinearLayout;
    /**
     * Value of key_reason. initData closes the screen unless it is value_reason_arrive,
     * value_reason_in, value_reason_out, value_reason_manual_arrive or value_reason_manual_remark,
     * and the exit routing also reads it.
     */
    private String reason;
    /**
     * Entry passed as a serializable extra; initData uses it instead of a database load when it
     * has a non-zero id.
     */
    private History historyPhone;
    /**
     * Serializable customer extra read in initData.
     */
    private Customer customerPhone;
    // handler 消息
    private final static int RefrehRetouchTaskDate = 10;
    private final static int RefrehHistoryStages = 11;

    private final int RESULT_CODE_BOOKING = 7;

    private final int RESULT_CODE_DELIVERY = 8;

    /**
     * When set, a save copies its deal and customer fields into history and its customer. For a
     * synced customer, the save then goes through updateCustomer before syncHistory.
     */
    private VehicleCustomer vehicleCustomer = null;
    /**
     * Request code for HistoryFormLoseReasonScreen; its result must carry both losereason and
     * sublosereason.
     */
    private final int RESULT_CODE_LOSE_REASON = 9;
    /**
     * Value of key_phase from the intent.
     */
    private String phase;

    /**
     * Chosen sub-labels across all stage tabs, in insertion order. The grid click handler keeps it
     * at five or fewer, and its order sets both the slot order on screen and the order in the
     * saved comma list.
     */
    private LinkedHashSet<String> choosedItemSet = new LinkedHashSet<String>();
    /**
     * True while a sync was started from the save button. The first successful add in syncHistory
     * starts the image upload service on Wi-Fi and resets this to false.
     */
    private Boolean fromSave = false;
    /**
     * Midnight 181 days after today, set in initData; showRetouchTaskDate rejects any date after
     * it.
     */
    private Date sixMonthLatterZero = new Date();

    /**
     * From key_history_is_note, default false; when true, onClick refuses edits to the next-call
     * and next-arrive dates.
     */
    private Boolean isNote;

    /**
     * Background thread whose looper runs initBase through initBaseHandler; it is created once in
     * initBaseHandler and quit in onDestroy.
     */
    HandlerThread handlerThread;
    InitBaseHandler initBaseHandler;

    @SuppressLint("NewApi")
    @Override
    protected void initView() {

        super.initView();

        // Must run before any findViewById call below, which would otherwise return null.
        setContentView(R.layout.customer_info_vehicle_booking_history_form_screen);
        // Reports the app start to the Umeng push SDK.
        PushAgent.getInstance(this).onAppStart();

        // 上1级
        buttonSave = (Button) findViewById(R.id.button_customer_info_vehicle_booking_history_form_screen_save);

        // 上2级
        textViewName = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_name);
        textViewPhone = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_phone);
        // 上3级
        textViewWillingLevelCurrent = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_willing_level_current);
        textViewCarType = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_car_type);
        // 上4级
        textViewHistoryQuantity = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_history_quantity);
        textViewLastHistory = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_last_history);
        imageViewArrive = (ImageView) findViewById(R.id.image_view_customer_info_vehicle_booking_history_form_screen_arrive);
        imageViewOut = (ImageView) findViewById(R.id.image_view_customer_info_vehicle_booking_history_form_screen_out);
        imageViewIn = (ImageView) findViewById(R.id.image_view_customer_info_vehicle_booking_history_form_screen_in);
        imageViewRemark = (ImageView) findViewById(R.id.image_view_customer_info_vehicle_booking_history_form_screen_remark);
        // 商谈记录
        editTextContent = (EditText) findViewById(R.id.edit_text_customer_info_vehicle_booking_history_form_screen_content);
        textViewRetouchTaskDate = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_retouch_task_date);
        textViewArriveTaskDate = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_arrive_task_date);

        textViewLoseReason = (AutoAjustSizeTextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_lose_reason);
        textViewLoseReasonBg = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_lose_reason_bg);
        //意向阶段
        gridViewStage = (GridView) findViewById(R.id.grid_view_history_stages_check_box_list);
        //图片
        gridViewImg = (NoScrollGridView) findViewById(R.id.grid_View_customer_info_vehicle_booking_history_form_screen_img);

        //意向阶段滚动tab
        radioGroupPhase = (RadioGroup) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_container);
        radioButtonZero = (RadioButton) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioZero);
        radioButtonOne = (RadioButton) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioOne);
        radioButtonTwo = (RadioButton) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioTwo);
        radioButtonThree = (RadioButton) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioThree);
        radioButtonFour = (RadioButton) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioFour);
        radioButtonFive = (RadioButton) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioFive);
        radioButtonSix = (RadioButton) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioSix);
        // Every later radioGroupPhase.check call that changes the checked button runs
        // onCheckedChanged synchronously.
        radioGroupPhase.setOnCheckedChangeListener(this);

        textViewRadioOne = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_one);
        textViewRadioTwo = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_two);
        textViewRadioThree = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_three);
        textViewRadioFour = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_four);
        textViewRadioFive = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_five);
        textViewRadioSix = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_six);

        // 回访任务
        mNextRetouch = (RelativeLayout) findViewById(R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_retouch_task);
        // 到店任务
        mNextArrive = (RelativeLayout) findViewById(R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_arrive_task);
        // 任务相关线性布局
        mLinearLayout = (LinearLayout) findViewById(R.id.llay_1);

        // The limit is 501, one over the real cap, so the watcher below can see an overlong text
        // and show a toast instead of the filter silently dropping input.
        editTextContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(500 + 1) });
        // 监听 输入框变化
        editTextContent.addTextChangedListener(new TextWatcher() {
            // Last text reported by onTextChanged; afterTextChanged compares its length against
            // 500.
            private CharSequence temp;// 监听前的文本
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
                // Restores the normal background on every edit.
                editTextContent.setBackgroundResource(R.drawable.history_edit_text_bg);
                // 再次获取 光标位置
                selectionStart = editTextContent.getSelectionStart();
                selectionEnd = editTextContent.getSelectionEnd();
                int tempSelection;
                // Example: with 501 characters and the cursor at 501, delete(500, 501) removes the
                // last typed character and leaves 500. Because the filter caps input at 501,
                // removing one character is enough. The delete and setText retrigger this watcher,
                // but the length is then 500, so this branch does not run again.
                if (temp.length() > 500) {
                    s.delete(selectionStart - 1, selectionEnd);
                    tempSelection = selectionEnd;
                    editTextContent.setText(s);
                    editTextContent.setSelection(tempSelection);
                    UIUtil.toastCenter("商谈内容最多只能输入500个字");
                }
            }
        });

    }

    /**
     * Validates the launch intent, loads or builds the History, then starts background loading and
     * fills the form. Any missing or unknown input shows a toast and closes the screen.
     */
    @SuppressLint("NewApi")
    @Override
    protected void initData() {
        super.initData();

        XLog.d("CustomerInfoVehicleBookingHistoryFormOptimizingScreen initData ");
        // Kept for use from the handler and dialog callbacks.
        context = this;
        // todayZero becomes today's midnight and sixMonthLatterZero midnight 181 days later. The
        // date pickers compare against these, so a date on today at any time passes the lower
        // bound.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        todayZero = c.getTime();
        c.add(Calendar.DAY_OF_YEAR, 181);
        sixMonthLatterZero = c.getTime();


        reason = getIntent().getStringExtra("key_reason");
        isNote = getIntent().getBooleanExtra("key_history_is_note", false);
        if (reason == null) {
            UIUtil.toastLong("参数传递失败");
            // finish() alone does not stop this method, hence the return after each failure that
            // must end setup.
            finish();
            return;
        } else if (!reason.equals("value_reason_arrive") && !reason.equals("value_reason_in") && !reason.equals("value_reason_out") && !reason.equals("value_reason_manual_arrive")
                && !reason.equals("value_reason_manual_remark")) {
            UIUtil.toastLong("参数错误");
            finish();
            return;
        }

        lScheduleDate = getIntent().getLongExtra("key_schedule_date", 0);
        // A non-zero key_id means an existing entry is being edited; 0 means a new one is built
        // from key_customer_id.
        historyId = getIntent().getLongExtra("key_id", 0);
        historyPhone = (History) getIntent().getSerializableExtra("historyPhone");
        customerPhone = (Customer) getIntent().getSerializableExtra("customerPhone");

        if (historyId != 0) {
            // The passed entry wins only when its id is non-null and non-zero; otherwise the entry
            // is read from the local database.
            if (historyPhone != null && historyPhone.getId() != null && historyPhone.getId() != 0) {
                history = historyPhone;
            } else {
                history = HistoryService.getInstance().load(historyId);
            }
            if (history == null) {
                UIUtil.toastLong("数据获取失败");
                finish();
                return;
            }
            // Only entries that already have a server id try to upload their voice record.
            if (history.getRemoteId() != null && !"".equals(history.getRemoteId())) {
                uploadVoiceRecord();
            }
        } else {
            history = new History();
            // New entry: a customer must exist locally for key_customer_id, or the screen closes.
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

            Long calldateOn = getIntent().getLongExtra("key_calldate_on", 0);
            // This local reason shadows the field but holds the same extra, so the check below
            // only asks that it be present; the call type comes from this.reason.
            String reason = getIntent().getStringExtra("key_reason");
            Integer duration = getIntent().getIntExtra("key_duration", 0);
            if (this.reason.equals("value_reason_out")) {
                history.setReason("去电");
            } else if (this.reason.equals("value_reason_in")) {
                history.setReason("来电");
            }
            // A call time, a reason and a non-zero duration together mark the entry as a manual
            // call log bound to a retouch task, whose id must be present. Example: a duration of 0
            // skips this block and leaves the entry unbound.
            if (calldateOn != 0 && reason != null && duration != 0) {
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
            // Stamps the new entry with the customer, the logged-in user and the current time as
            // contact time.
            history.setCustomer(customer);
            history.setRemoteCustomerId(customer.getRemoteId());
            history.setUser(App.getLoginUser());
            history.setUserPhone(App.getLoginUser().getPhone());
            history.setContactOn(new Date());
            history.setCustomerPhone(customer.getPhone());
        }
        // Runs for new and existing entries alike, so remark and arrive reasons replace whatever
        // reason an existing entry had; call reasons keep the stored one for existing entries.
        if (reason.equals("value_reason_manual_remark")) {
            history.setReason("备注");
        } else if (reason.equals("value_reason_manual_arrive")) {
            history.setReason("到店");
        } else if (reason.equals("value_reason_arrive")) {
            history.setReason("到店");
            String arriveTaskId = getIntent().getStringExtra("key_arrive_task_id");
            if (arriveTaskId == null || "".equals(arriveTaskId)) {
                UIUtil.toastLong("到店任务id传递失败");
                finish();
                return;
            }
            ArriveTask arriveTask = ArriveTaskService.getInstance().load(arriveTaskId);
            // The arrive task must belong to the same customer, compared by intValue of the two
            // ids. Example: task customer 42 and entry customer 42 pass.
            if (arriveTask == null || arriveTask.getCustomerId().intValue() != history.getCustomerId().intValue()) {
                UIUtil.toastLong("到店任务id传递失败");
                finish();
            }
            history.setArriveTaskId(arriveTaskId);
        }

        phase = getIntent().getStringExtra("key_phase");

        // Queues initBase on the background thread before the form is filled, so setInfo and
        // setImage run on the main thread while the stage labels load.
        initBaseHandler();
        setInfo();
        // imgUrls is still null here, so this hides the image grid.
        setImage();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end and pause for Umeng analytics, paired with the start calls in onResume.
        MobclickAgent.onPageEnd("CustomerInfoVehicleBookingHistoryFormOptimizingScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("CustomerInfoVehicleBookingHistoryFormOptimizingScreen");
        MobclickAgent.onResume(this);
    }

    /**
     * Creates the thread and handler only once, then queues one message; each call queues another
     * initBase run on the background looper.
     */
    public void initBaseHandler() {
        if (handlerThread == null) {
            handlerThread = new HandlerThread("handlerThreadCustomerInfoVehicleBookingHistoryFormOptimizing");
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
        // quit stops the looper; messages still queued are not processed.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        super.onDestroy();
    }

    /**
     * 设置意向等级名字，带有重新获取
     */
    private void initWillingLevelNames() {
        //--------首先获取服务器上最新的数据 -------------
        WillingLevelRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            // Server list first. On success the JSON is parsed on a fresh background thread, and
            // willingLevelNames is replaced with lines of name, four spaces, then represent or "-
            // - - -". An unparsable or empty result leaves the current array.
            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);
                //一、服务器获取到正确的数据的话

                (new Thread(new Runnable() {
                    public void run() {
                        // Lowers this worker's priority so parsing does not compete with the UI.
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

                        List<WillingLevelDTO> list = null;
                        try {
                            list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<WillingLevelDTO>>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (null != list && list.size() > 0) {
                            List<String> willingLevelNameList = new ArrayList<String>();
                            for (WillingLevelDTO willingLevelDTO : list) {
                                if (StringUtil.isNotEmpty(willingLevelDTO.getRepresent())) {
                                    willingLevelNameList.add(willingLevelDTO.getName() + "    " + willingLevelDTO.getRepresent());
                                } else {
                                    willingLevelNameList.add(willingLevelDTO.getName() + "    - - - -");
                                }
                            }
                            willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
                        }
                    }
                })).start();

            }

            //二、服务器获取数据不成功，走本地方式
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Falls back to the local table with stricter rules. A level with a represent text
                // shows it. Otherwise O, F and O(订车) are skipped, a level with a day value shows
                // its push schedule, and one without shows whether the card day pushes a task, or
                // is skipped when that flag is null.
                super.onFailure(t, errorNo, strMsg);

                List<WillingLevel> list = WillingLevelService.getInstance().loadAll();
                if (null != list && list.size() > 0) {
                    List<String> willingLevelNameList = new ArrayList<String>();
                    for (WillingLevel willingLevel : list) {
                        if (StringUtil.isNotEmpty(willingLevel.getRepresent())) {
                            willingLevelNameList.add(willingLevel.getName() + "    " + willingLevel.getRepresent());
                        } else {
                            if ("O".equals(willingLevel.getName()) || "F".equals(willingLevel.getName()) || "O(订车)".equals(willingLevel.getName())) {
                                continue;
                            }
                            if (StringUtil.isNotEmpty(willingLevel.getDay())) {

                                StringBuilder levelMsgSb = new StringBuilder("");
                                if (null != willingLevel.getFirstRetouch()) {
                                    // Example: name A, gap 3, times 5 and firstRetouch true give
                                    // "A    每3天推送一次，共5次。建卡当天推送任务"; a null firstRetouch takes the
                                    // else branch, ending in 建卡当天不推送任务.
                                    levelMsgSb.append(willingLevel.getName()).append("    ").append("每").append(willingLevel.getGapDay()).append("天推送一次，")
                                            .append("共").append(willingLevel.getTimes()).append("次。")
                                            .append("建卡当天").append(willingLevel.getFirstRetouch() ? "推送任务" : "不推送任务");
                                } else {
                                    levelMsgSb.append(willingLevel.getName()).append("    ").append("每").append(willingLevel.getGapDay()).append("天推送一次，")
                                            .append("共").append(willingLevel.getTimes()).append("次。")
                                            .append("建卡当天不推送任务");
                                }
                                willingLevelNameList.add(levelMsgSb.toString());
                            } else {
                                if (null == willingLevel.getFirstRetouch()) {
                                    continue;
                                }
                                if (willingLevel.getFirstRetouch()) {
                                    willingLevelNameList.add(willingLevel.getName() + "    " + "建卡当天推送任务");
                                } else {
                                    willingLevelNameList.add(willingLevel.getName() + "    " + "——");
                                }
                            }
                        }
                    }
                    // Replaced only when the local table has rows; an empty table keeps the
                    // earlier array.
                    willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
                }
            }
        });

    }

    /**
     * Fills the header and task rows from the entry's customer, then picks the reason-specific
     * layout. It needs initData to have set history, reason and a customer first.
     */
    @SuppressLint("NewApi")
    private void setInfo() {
        // 判断是 来电 还是去电
        if (reason.equals("value_reason_in") || reason.equals("value_reason_out")) {
            // The next-call and next-arrive rows show only for incoming and outgoing calls.
            mNextRetouch.setVisibility(View.VISIBLE);// 显示回访任务
            mNextArrive.setVisibility(View.VISIBLE);// 显示到店任务

            // Both branches gray the lose-reason background for a customer whose status is 订车申请战败.
            if (history.getCustomer().getStatus().equals("订车申请战败")) {
                Drawable d = textViewLoseReasonBg.getBackground();
                ImageUtil.gray(d);
            }


        } else {
            mNextRetouch.setVisibility(View.GONE); // 隐藏回访任务
            mNextArrive.setVisibility(View.GONE);// 隐藏到店任务
            if (history.getCustomer().getStatus().equals("订车申请战败")) {
                Drawable d = textViewLoseReasonBg.getBackground();
                ImageUtil.gray(d);
            }
        }

        //获取 客户
        customer = history.getCustomer();
        // For dealt, lose-applied or lost customers, the lose cell shows 已申请 on white. This
        // non-empty text also lets a new entry with no labels, images or description pass the
        // empty check on save.
        if ("成交客户".equals(customer.getStatus()) || "订车申请战败".equals(customer.getStatus()) || "申请战败".equals(customer.getStatus()) || "战败客户".equals(customer.getStatus())) {

            textViewLoseReasonBg.setText("已申请");
            textViewLoseReasonBg.setTextColor(getResources().getColor(R.color.main));
            textViewLoseReasonBg.setBackgroundResource(R.color.white);
        }
        if (StringUtil.isNotEmpty(customer.getModelStat())) {
            textViewCarType.setText(customer.getModelStat());
        } else {
            textViewCarType.setText(" ");
        }

        // A formatting failure falls back to the bare prefix instead of failing the screen.
        if (customer.getLatestContactOn() != null) {
            try {
                textViewLastHistory.setText("上次商谈:" + DateUtil.richFormat(customer.getLatestContactOn()));
            } catch (Exception e) {
                textViewLastHistory.setText("上次商谈:");
            }

        }

        // A null count is shown as 0.
        if (customer.getHistoryCount() != null) {
            textViewHistoryQuantity.setText("商谈:" + customer.getHistoryCount() + "次");
        } else {
            textViewHistoryQuantity.setText("商谈:0次");
        }

        // Customers at level O get the single name O.
        if ("O".equals(customer.getWillingLevel())) {
            this.willingLevelNames = new String[] { "O" };
        }

        //客户名，手机号，客户意向
        textViewName.setText(customer.getName());
        textViewPhone.setText(customer.getPhone());
        // The current level text is fixed to O(订车) whatever level the customer has.
        textViewWillingLevelCurrent.setText("O(订车)");

        if ("value_status_deal".equals(this.reason) || "value_status_lose".equals(this.reason) || "value_status_lose_apply".equals(this.reason)) {
            XLog.d("909808089088080000000000000000000");
            textViewLoseReason.setText("");
            textViewLoseReason.setVisibility(View.GONE);

            textViewLoseReasonBg.setVisibility(View.VISIBLE);
            textViewLoseReasonBg.setBackgroundResource(R.drawable.contact_lose_big);
            Drawable d = textViewLoseReasonBg.getBackground();
            ImageUtil.gray(d);
        }

        // 判断 是 备注 到店 来电 去电
        if (history.getReason().equals("备注")) {
            //----------备注---------
            initReasonManualRemark();
        } else if (history.getReason().equals("到店")) {
            //----------到店---------
            initReasonArrive();
        } else if (history.getReason().equals("来电")) {
            //----------来电---------
            initReasonIn();
        } else if (history.getReason().equals("去电")) {
            //----------去电---------
            initReasonOut();
        }

        // Grays the lose-reason background again for dealt customers.
        setOption();

        // 下次回访日期
        if (customer.getScheduleDate() != null) {
            textViewRetouchTaskDate.setBackgroundResource(R.color.white);

            textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(customer.getScheduleDate()));
            history.setRetouchOn(customer.getScheduleDate());

        }

    }

    /**
     * Grays the lose-reason background when the customer status is 成交客户. setInfo and both manual
     * reason methods call it, so the gray survives their layout changes.
     */
    private void setOption() {

        Drawable d;
        if ("成交客户".equals(history.getCustomer().getStatus())) {
            d = textViewLoseReasonBg.getBackground();
            ImageUtil.gray(d);
        }

    }

    /**
     * Single click entry for this screen's views, switched on view id. Each case either edits
     * history directly or opens a dialog or screen whose result edits it later.
     */
    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    public void onClick(View view) {

        switch (view.getId()) {

            // Label remove icons: each passes its slot text to resetChoosedItemdLabel, which drops
            // that label from the set and redraws the slots.
            case R.id.imgview_label1:
                XLog.d("imgview_label1 is click~~~~~~~~~~~~~~~~~~~~~~");
                XLog.d("textview_label1 text " + textview_label1.getText().toString() + "~~~~~~~~~~~~~~~~~~~~~~");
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
            // Next-call row: blocked for notes and for users who are not the customer's
            // consultant. An empty date opens the picker; a filled one asks whether to clear it or
            // pick again.
            case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_retouch_task:
                if (isNote) {
                    UIUtil.toastCenter("当前类型为备注，不能修改下次致电信息");
                    break;
                }
                if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
                    break;
                }
                //回访任务 日期
                if (textViewRetouchTaskDate.getText().toString().equals("")) {
                    showRetouchTaskDate();
                } else {
                    UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing resets history.retouchOn, so the saved entry carries no
                            // next-call date.
                            history.setRetouchOn(null);
                            textViewRetouchTaskDate.setText("");
                            textViewRetouchTaskDate.setBackgroundResource(R.drawable.contact_out_big);

                        }
                    }, "重新选择", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showRetouchTaskDate();
                        }
                    });
                }
                break;
            // Next-arrive row: same rules as the next-call row, but the consultant check comes
            // before the note check; clearing sets shopVisitOn to null.
            case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_arrive_task:
                if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
                    break;
                }
                if (isNote) {
                    UIUtil.toastCenter("当前类型为备注，不能修改下次到店电信息");
                    break;
                }
                // 到店任务时间
                if (textViewArriveTaskDate.getText().toString().equals("")) {
                    showArriveTaskDate();
                } else {
                    UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            textViewArriveTaskDate.setText("");

                            textViewArriveTaskDate.setBackgroundResource(R.drawable.contact_arrive_big);

                            history.setShopVisitOn(null);
                        }
                    }, "重新选择", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showArriveTaskDate();
                        }
                    });
                }
                break;
            // Lose reason: refused for other consultants' customers, for dealt, lost or
            // lose-pending customers, and for an entry already marked as a deal. Otherwise empty
            // text opens the reason screen, and filled text asks whether to clear or pick again.
            case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_lose_reason:
                //战败原因
                if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
                    break;
                }
                if ("成交客户".equals(history.getCustomer().getStatus())) {
                    UIUtil.toastLong("已成交，不可选择申请战败");
                    break;
                }
                if ("战败客户".equals(history.getCustomer().getStatus())) {
                    UIUtil.toastLong("该客户已是战败客户，不用再申请战败了哦~");
                    break;
                }
                if ("申请战败".equals(history.getCustomer().getStatus()) || "订车申请战败".equals(history.getCustomer().getStatus())) {
                    UIUtil.toastLong("战败审批中，请耐心等待经理批复哦~");
                    break;
                }
                if ("成交客户".equals(history.getCustomer().getStatus())) {
                    UIUtil.toastLong("已成交，不能选择申请战败");
                    break;
                }
                if (history.getIsDeal() != null && history.getIsDeal()) {
                    UIUtil.toastLong("成交和战败不可以同时选择");
                    break;
                }
                if (textViewLoseReasonBg.getText().toString().equals("")) {
                    startActivityForResult(new Intent(this, HistoryFormLoseReasonScreen.class), RESULT_CODE_LOSE_REASON);
                } else {
                    UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Clearing removes the reason, its remark and the lost flag, and
                            // empties the text so the next tap opens the picker directly.
                            textViewLoseReason.setText("");
                            textViewLoseReason.setVisibility(View.GONE);

                            history.setLoseReason(null);
                            history.setLoseReasonRemark(null);
                            history.setIsLost(null);

                            textViewLoseReasonBg.setVisibility(View.VISIBLE);

                            textViewLoseReasonBg.setBackgroundResource(R.drawable.contact_lose_big);
                            textViewLoseReasonBg.setText("");
                        }
                    }, "重新选择", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivityForResult(new Intent(CustomerInfoVehicleBookingHistoryFormOptimizingScreen.this, HistoryFormLoseReasonScreen.class), RESULT_CODE_LOSE_REASON);

                        }
                    });
                }
                break;
            // ------- 上角按钮---------
            case R.id.image_button_customer_info_vehicle_booking_history_form_screen_back:
                // 返回
                onBackPressed();
                break;

            // Save: builds labels and images into history, saves it locally, then starts the
            // customer and history sync chain that usually ends in routeHistoryAction.
            case R.id.button_customer_info_vehicle_booking_history_form_screen_save:
                // Example: a tap 3000 ms after the last accepted one is refused; one 5001 ms after
                // passes and becomes the new lastClick.
                if (System.currentTimeMillis() - lastClick <= 5000) {
                    UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
                    break;
                }
                lastClick = System.currentTimeMillis();

                // 保存事件
                String selecttabs = null;
                // Each chosen label is appended with a trailing comma, which is cut below.
                // Example: {a, b} gives "a,b," and then "a,b".
                StringBuilder selecttabsSb = new StringBuilder("");
                if (choosedItemSet != null && choosedItemSet.size() != 0) {
                    for (String s : choosedItemSet) {
                        selecttabsSb.append(s + ",");
                    }
                    selecttabs = selecttabsSb.toString();
                }

                // 图片
                if (this.imgUrls != null && imgUrls.length > 0) {
                    // 有图片
                    StringBuffer sb = new StringBuffer();
                    // Each path whose file exists gets a HistoryImage row marked not uploaded;
                    // paths whose files no longer exist are skipped and get no name.
                    long lastNameTime = 0;
                    for (int j = 0; j < imgUrls.length; j++) {
                        boolean exist = new File(imgUrls[j]).exists();
                        if (exist) {
                            // 1,新建对象，并存入sqlite
                            HistoryImage historyImage = new HistoryImage();
                            historyImage.setIsUploaded(false);
                            // The image name is the user id, "_", and the current ms (one more
                            // where that would repeat the previous name), e.g.
                            // "12_1700000000000". It is what history.images refers to.
                            long nameTime = Math.max(System.currentTimeMillis(), lastNameTime + 1);
                            lastNameTime = nameTime;
                            historyImage.setName(App.getLoginUser().getId() + "_" + nameTime);
                            historyImage.setUri(imgUrls[j]);
                            historyImage.setIsSync(false);
                            HistoryImageService.getInstance().save(historyImage);
                            // 拼接图片名
                            sb.append(historyImage.getName() + ",");
                        }
                    }
                    // 截取掉末尾的（,）
                    if (sb.length() > 0) {
                        // Example: names n1 and n2 build "n1,n2,"; cutting one character leaves
                        // "n1,n2". When no file exists, the images field keeps its old value.
                        history.setImages(sb.toString().substring(0, sb.length() - 1));
                    }
                }

                // Stage labels are overwritten only when at least one is chosen; otherwise the
                // entry keeps its earlier labels.
                if (selecttabs != null && !"".equals(selecttabs)) {
                    historyStageLabelsSel = selecttabs.substring(0, selecttabs.length() - 1);
                    history.setStageLabels(historyStageLabelsSel);
                }
                // The checked tab name is always written, including null when no tab has been
                // checked.
                history.setStages(historyStagesSel);

                // 保存按钮失效
                buttonSave.setEnabled(false);

                // 其它展示的数据 放进domain中
                history.setDescription(editTextContent.getText().toString());
                // Marked unsynced before the local save, so a failed upload leaves it for a later
                // retry.
                history.setIsSync(false);

                //----------------查询本地是否保存相同内容的备注任务本地任务-----------------
                History historyLocal = HistoryService.getInstance().getBySave(history);
                if (null != historyLocal) {
                    history.setId(historyLocal.getId());
                }
                //内容不能为空的情况下才会保存到数据库
                if ((history.getId() == null || history.getId() == 0) && StringUtil.isEmpty(history.getStageLabels()) && StringUtil.isEmpty(history.getImages()) && StringUtil.isEmpty(history.getDescription()) && StringUtil.isEmpty(textViewLoseReasonBg.getText().toString())) {
                    // Only a new entry (id null or 0) is checked here; an edited entry may be
                    // saved empty. The button is re-enabled so the user can fill in the form.
                    UIUtil.toastCenter("不可以添加空的备注商谈");
                    buttonSave.setEnabled(true);
                    break;
                }
                XLog.d("CustomerInfoVehicleBookingHistoryFormOptimizingScreen history.id=" + history.getId() + ",StageLabels=" + history.getStageLabels() + ",stages=" + history.getStages() + ",description=" + history.getDescription() + ",willingLevel=" + history.getWillingLevel() + ",textViewLoseReasonBg.text="
                        + textViewLoseReasonBg.getText().toString());
                // Saved locally before any network call; a loading dialog then covers the sync.
                HistoryService.getInstance().save(history);
                UIUtil.showLoadingDialog(CustomerInfoVehicleBookingHistoryFormOptimizingScreen.this);

                // Deal and customer fields from vehicleCustomer are copied after the local save,
                // so they reach the database only through later saves in the sync chain.
                if (vehicleCustomer != null) {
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
                    XLog.d("************CustomerInfoVehicleBookingHistoryFormOptimizingScreen vehicleCustomer.getLoadPeriod=" + vehicleCustomer.getLoadPeriod());
                    history.setLoadPeriod(vehicleCustomer.getLoadPeriod());
                    history.setExpireOn(vehicleCustomer.getExpireOn());

                    history.getCustomer().setName(vehicleCustomer.getName());
                    history.getCustomer().setSex(vehicleCustomer.getSex());
                    history.getCustomer().setAge(vehicleCustomer.getAge());
                    history.getCustomer().setBirthday(vehicleCustomer.getBirthday());
                    history.getCustomer().setOwnerName(vehicleCustomer.getOwnerName());
                    history.getCustomer().setOwnerPhone(vehicleCustomer.getOwnerPhone());
                    history.getCustomer().setCreateReason(vehicleCustomer.getCreateReason());
                    history.getCustomer().setCampaignId(vehicleCustomer.getCampaignId());
                    history.getCustomer().setJob(vehicleCustomer.getJob());
                    history.getCustomer().setReplace(vehicleCustomer.getReplace());
                    history.getCustomer().setOwnerType(vehicleCustomer.getOwnerType());
                    history.getCustomer().setWeixin(vehicleCustomer.getWeixin());
                    history.getCustomer().setAddress(vehicleCustomer.getAddress());
                    // Trade-in fields are copied only when getReplace() equals 置换.
                    if (vehicleCustomer.getReplace().equals("置换")) {
                        history.getCustomer().setReplaceCarType(vehicleCustomer.getReplaceCarType());
                        history.getCustomer().setReplaceBuyOn(vehicleCustomer.getReplaceBuyOn());
                        history.getCustomer().setReplaceMileage(vehicleCustomer.getReplaceMileage());
                    }
                    history.getCustomer().setCompareCar(vehicleCustomer.getCompareCar());
                    history.getCustomer().setRemarkB(vehicleCustomer.getRemarkB());
                }
                // 检测 主客户是否同步
                if (!Boolean.TRUE.equals(history.getCustomer().getIsSync()) || history.getCustomer().getRemoteId() == null) {
                    // 没有同步，那么先同步主客户
                    fromSave = true;
                    // Customer not yet on the server (unsynced or without a remote id):
                    // syncCustomer(1) adds or refreshes it first, then calls syncHistory.
                    syncCustomer(1);
                }
                // Else with a vehicle customer the customer is updated on the server first, and
                // updateCustomer then runs syncHistory. Without one the history sync starts from
                // the save button.
                else if (vehicleCustomer != null) {
                    updateCustomer(1);
                } else {
                    syncHistory(true);
                }

                break;

            //----- 意向阶段 tab-------
            case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_one:
                // Tab captions forward to their radio buttons; the check triggers
                // onCheckedChanged.
                radioGroupPhase.check(radioButtonOne.getId());// 点击了哪个tab
                break;
            case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_two:
                radioGroupPhase.check(radioButtonTwo.getId());// 点击了哪个tab
                break;

            case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_three:
                radioGroupPhase.check(radioButtonThree.getId());// 点击了哪个tab
                break;
            case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_four:
                radioGroupPhase.check(radioButtonFour.getId());// 点击了哪个tab
                break;
            case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_five:
                radioGroupPhase.check(radioButtonFive.getId());// 点击了哪个tab
                break;
            case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_six:
                radioGroupPhase.check(radioButtonSix.getId());// 点击了哪个tab
                break;
            case R.id.image_view_customer_info_vehicle_booking_history_form_screen_out:
                // Reason icons: a tap on the current reason returns at once. Out and in only
                // change history's reason, while remark and arrive also redo their layouts.
                if (history.getReason().equals("去电")) {
                    return;
                }
                history.setReason("去电");

                break;
            case R.id.image_view_customer_info_vehicle_booking_history_form_screen_in:
                if (history.getReason().equals("来电")) {
                    return;
                }
                history.setReason("来电");

                break;
            case R.id.image_view_customer_info_vehicle_booking_history_form_screen_remark:
                if (history.getReason().equals("备注")) {
                    return;
                }
                history.setReason("备注");
                initReasonManualRemark();
                break;
            case R.id.image_view_customer_info_vehicle_booking_history_form_screen_arrive:
                if (history.getReason().equals("到店")) {
                    return;
                }
                history.setReason("到店");
                initReasonManualArrive();
                break;
            // 选择图片
            case R.id.text_view_me_customer_info_vehicle_booking_history_form_screen_imgload:

                // At five images the picker is refused and the button grayed. Otherwise the
                // current count goes to the picker as a string in key_album_size.
                if (imgUrls != null && imgUrls.length >= IMAGE_NUM) {
                    UIUtil.toastLong("一个商谈记录最多添加" + IMAGE_NUM + "张图片");
                    initHistoryImgManualGray(true);
                    return;
                }
                initHistoryImgManualGray(false);
                Intent intent = new Intent(this, HistoryFormImgLoadScreen.class);
                if (imgUrls != null) {
                    intent.putExtra("key_album_size", String.valueOf(imgUrls.length));
                }
                startActivityForResult(intent, RESULT_CODE_HISTORY_UPLOAD_IMG);
                break;

            default:
                break;
        }

    }

    /**
     * Removes a label (opt "del") or adds one (any other opt) in choosedItemSet, syncs the grid's
     * check marks with the set, then shows one slot per chosen label. Adding a label already
     * present leaves the set unchanged, since the grid click handler has added it before calling
     * here. Example: three labels show row one with slots 1 to 3; a fourth makes row two visible
     * with slot 4.
     */
    public void resetChoosedItemdLabel(String itemstr, String opt) {
        if (opt.equals("del")) {
            if (StringUtil.isNotEmpty(itemstr) && choosedItemSet != null) {
                choosedItemSet.remove(itemstr);
            }
        } else {
            if (choosedItemSet == null) {
                choosedItemSet.add(itemstr);
            }
            choosedItemSet.add(itemstr);
        }
        //置取消勾选
        gridAdapter.refresh(historyStageLabels, choosedItemSet);
        //更新显示
        if (choosedItemSet != null) {
            String[] choosedItemArry = new String[choosedItemSet.size()];
            choosedItemSet.toArray(choosedItemArry);
            // The size picks the layout. No case matches above five, and the grid click handler
            // keeps the set at five or fewer.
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
     * Request code whose result opens the VIN dialog and marks the entry as a deal.
     */
    private final int RESULT_CODE_DEAL = 1;

    /**
     * Today's midnight, set in initData; both date pickers reject dates before it.
     */
    private Date todayZero = new Date();

    /**
     * Named forms of the syncWhen values, though the calls pass the literals. 1 means the customer
     * sync runs before the history sync and continues with syncHistory; 2 means it runs after and
     * continues with routing.
     */
    private final int CUSTOMER_SYNC_BEFORE = 1;
    private final int CUSTOMER_SYNC_AFTER = 2;

    /**
     * Uploads the entry's voice file on Wi-Fi only and marks the record synced on success. A
     * missing record, name or file, or a failed upload, leaves the record as it was for a later
     * try.
     */
    private void uploadVoiceRecord() {
        if (!NetUtil.isWifi() || history.getVoiceRecord() == null || history.getVoiceRecord().getName() == null) {
            return;
        }
        // The file is expected under Constants.BASE_PATH with the record's name.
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

    /**
     * 功能描述：来电
     */
    private void initReasonIn() {
        // Incoming-call layout: the arrive and outgoing icons are grayed and disabled, remark is
        // hidden, and the task rows show only to the customer's consultant.
        ImageUtil.gray(imageViewArrive.getDrawable());
        ImageUtil.gray(imageViewOut.getDrawable());
        imageViewArrive.setEnabled(false);
        imageViewOut.setEnabled(false);
        // 隐藏备注
        imageViewRemark.setVisibility(View.GONE);
        // 如果不是当前顾问的客户，则隐藏相关任务
        if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
            mLinearLayout.setVisibility(View.GONE);
        } else {
            mLinearLayout.setVisibility(View.VISIBLE);
        }
        editTextContent.setHint("请输入商谈内容");
    }

    /**
     * 功能描述：去电
     */
    private void initReasonOut() {
        // Outgoing-call layout, mirroring initReasonIn with the incoming and arrive icons
        // disabled.
        ImageUtil.gray(imageViewIn.getDrawable());
        ImageUtil.gray(imageViewArrive.getDrawable());
        imageViewIn.setEnabled(false);
        imageViewArrive.setEnabled(false);
        // 隐藏备注
        imageViewRemark.setVisibility(View.GONE);
        // 如果不是当前顾问的客户，则隐藏相关任务
        if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
            mLinearLayout.setVisibility(View.GONE);
        } else {
            mLinearLayout.setVisibility(View.VISIBLE);
        }
        editTextContent.setHint("请输入商谈内容");
    }

    /**
     * 功能描述：到店
     */
    private void initReasonArrive() {
        // Arrive layout: the incoming and outgoing icons are grayed and disabled, and remark is
        // hidden.
        ImageUtil.gray(imageViewIn.getDrawable());
        ImageUtil.gray(imageViewOut.getDrawable());
        imageViewIn.setEnabled(false);
        imageViewOut.setEnabled(false);
        // 隐藏备注Button
        imageViewRemark.setVisibility(View.GONE);
        // 如果不是当前顾问的客户，则隐藏相关任务
        if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
            mLinearLayout.setVisibility(View.GONE);
        } else {
            mLinearLayout.setVisibility(View.VISIBLE);
        }
        editTextContent.setHint("请输入商谈内容");
    }

    /**
     * 功能描述：手动到店
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @SuppressWarnings("deprecation")
    private void initReasonManualArrive() {
        // Manual arrive layout: remark dimmed, arrive fully opaque. Before Honeycomb the int alpha
        // scale from 0 to 255 is used, where 80 of 255 is about 0.31, close to the 0.3f used on
        // newer versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            imageViewRemark.setAlpha(0.3f);
            imageViewArrive.setAlpha(1f);
        } else {
            imageViewRemark.setAlpha(80);
            imageViewArrive.setAlpha(255);
        }
        Customer customer = history.getCustomer();
        // The lose cell is grayed for dealt, booking-lose-pending and lost customers. Otherwise
        // its color filter is cleared, so an earlier gray does not linger.
        if ("成交客户".equals(customer.getStatus()) || "订车申请战败".equals(customer.getStatus()) || "战败客户".equals(customer.getStatus())) {
            textViewLoseReason.setText("");
            textViewLoseReason.setVisibility(View.GONE);

            textViewLoseReasonBg.setVisibility(View.VISIBLE);

            textViewLoseReasonBg.setBackgroundResource(R.drawable.contact_lose_big);
            Drawable d = textViewLoseReasonBg.getBackground();
            ImageUtil.gray(d);
        } else {
            textViewLoseReasonBg.getBackground().setColorFilter(null);
        }
        setOption();
        editTextContent.setHint("请输入商谈内容");
    }

    /**
     * 功能描述: 选择图片时候判断
     */
    @SuppressLint("NewApi")
    private void initHistoryImgManualGray(boolean status) {
        // true grays the picker button's background; false clears the filter so it looks active
        // again.
        if (status) {
            ImageUtil.gray(textViewHistoryImgLoad.getBackground());
        } else {
            textViewHistoryImgLoad.getBackground().setColorFilter(null);
        }
    }

    /**
     * 功能描述： 备注
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void initReasonManualRemark() {
        // 隐藏来电和去电
        imageViewIn.setVisibility(View.GONE);
        // With the line above, both call icons are hidden rather than grayed. Arrive is then
        // dimmed and remark made opaque on the same alpha scales as initReasonManualArrive.
        imageViewOut.setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            imageViewArrive.setAlpha(0.3f);
            imageViewRemark.setAlpha(1f);
        } else {
            imageViewArrive.setAlpha(80);
            imageViewRemark.setAlpha(255);
        }
        // 如果不是当前顾问的客户，则隐藏相关任务
        if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
            mLinearLayout.setVisibility(View.GONE);
        } else {
            mLinearLayout.setVisibility(View.VISIBLE);
        }
        setOption();

        editTextContent.setHint("备注用于补充记录商谈内容、下次致电或下次到店时间");
    }

    /**
     * Sends the edited customer to the server. On success, syncWhen 1 continues with syncHistory
     * and any other value routes away. Error 103000 deletes all local data of the customer, shows
     * a toast and closes the screen; any other error still goes on to syncHistory.
     */
    private void updateCustomer(final int syncWhen) {
        final Customer customer = history.getCustomer();
        CustomerRemoteService.getInstance().update(history.getCustomer(), null, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                if (syncWhen == 1) {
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
     * 客户同步
     */
    private void syncCustomer(final int syncWhen) {
        // Without a remote customer id, the customer is added on the server; with one, it is read
        // back and merged locally.
        if (history.getRemoteCustomerId() == null) {
            final Customer customer = history.getCustomer();
            CustomerRemoteService.getInstance().add(customer, new AsyncCallBack<Response<JsonObject>>() {
                @Override
                public void onSuccess(Response<JsonObject> response) {
                    super.onSuccess(response);
                    String customerId = null;
                    String eventId = null;
                    try {
                        // A response missing _id or eventId shows a toast, and whatever was read,
                        // possibly null, is stored on the customer and the entry.
                        customerId = response.getData().get("_id").getAsString();
                        eventId = response.getData().get("eventId").getAsString();
                    } catch (Exception e) {
                        UIUtil.toastCenter("服务器返回错误，创建不成功");
                    }
                    customer.setRemoteId(customerId);
                    customer.setSaleEventId(eventId);
                    CustomerService.getInstance().save(customer);
                    history.setRemoteCustomerId(customerId);
                    HistoryService.getInstance().save(history);
                    // syncWhen 1 means this ran before the history upload, so it continues there;
                    // 2 means the history is done, so the screen routes away.
                    if (syncWhen == 1) {
                        syncHistory();
                    } else {
                        routeHistoryAction();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // Error 103000 removes every local record of the new customer before closing.
                    // Other failures go on to the history upload, which keeps the entry local
                    // because the customer has no remote id.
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
            CustomerRemoteService.getInstance().queryById(history.getRemoteCustomerId(), new AsyncCallBack<Response<CustomerDTO>>() {
                @Override
                public void onSuccess(Response<CustomerDTO> response) {
                    super.onSuccess(response);
                    // The server copy is matched to a local row by remote id and sale event id.
                    Customer customer = response.getData().toCustomer();
                    Customer localCustomer = CustomerService.getInstance().getByRemoteIdOwn(customer.getRemoteId(), customer.getSaleEventId());
                    if (localCustomer != null) {
                        customer.setId(localCustomer.getId());
                        // A local copy with changes not yet uploaded is kept; a synced one takes the server copy.
                        CustomerService.getInstance().save(Boolean.TRUE.equals(localCustomer.getIsSync()) ? customer : localCustomer);
                    } else {
                        CustomerService.getInstance().save(customer);
                    }
                    // For syncWhen 2 this repeats the routing of routeHistoryAction, then closes
                    // the screen.
                    if (syncWhen == 1) {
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
                    // 线上同步客户信息失败，存储在本地
                    if (syncWhen == 1) {
                        syncHistory();
                    } else {
                        if (history.getIsDeal() != null && history.getIsDeal()) {
                            history.getCustomer().setStatus("成交客户");
                        }
                        history.getCustomer().setIsSync(false);
                        CustomerService.getInstance().save(history.getCustomer());
                        routeHistoryAction();
                    }
                }
            });
        }
    }

    /**
     * Entry point from the save button: false does nothing, and true sets fromSave and runs the
     * upload.
     */
    public void syncHistory(boolean fromSave) {
        if (fromSave) {
            this.fromSave = fromSave;
            syncHistory();
        }
    }

    /**
     * Chooses one of three paths: a new entry whose customer has no remote id is kept local, a new
     * entry with a synced customer is added on the server, and an entry with a remote id is edited
     * on the server. Each path ends in routing away, directly or through syncCustomer(2), except
     * the already-exists and in-progress add failures.
     */
    private void syncHistory() {
        if (history.getRemoteId() == null) {
            if (history.getCustomer().getRemoteId() == null) {
                // 客户尚未同步，商谈记录先存在本地
                UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传A");
                // The entry and the customer are stored as unsynced so a later sync can upload
                // them.
                history.setIsSync(false);
                HistoryService.getInstance().save(history);
                // 历史(联系人)修改
                if (StringUtil.isNotEmpty(willingLevelNameChoose)) {
                    history.getCustomer().setWillingLevel(willingLevelNameChoose);
                }
                if (history.getIsDeal() != null && history.getIsDeal()) {
                    history.getCustomer().setStatus("成交客户");
                }
                history.getCustomer().setIsSync(false);
                CustomerService.getInstance().save(history.getCustomer());

                //清除本地记录的回访任务id
                PreferencesUtil.removeString("sp_retouch_task_id");
                //清除本地记录的到店任务id
                PreferencesUtil.removeString("sp_arrive_task_id");
                // 关闭页面

                routeHistoryAction();
            } else {
                HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        super.onSuccess(response);
                        // Off Wi-Fi a voice record waits for upload, and the user is told so.
                        if (!NetUtil.isWifi() && history.getVoiceRecord() != null && StringUtil.isNotEmpty(history.getVoiceRecord().getName())) {
                            UIUtil.toastCenter("保存成功，录音将在WIFI网络环境下自动上传");
                        }
                        // 从保存按钮进入且在WIFI下时上传图片
                        if (fromSave && NetUtil.isWifi()) {

                            // Image upload runs only for saves started by the button and on Wi-Fi;
                            // resetting fromSave keeps it to one start.
                            startService(new Intent(context, HistoryImageAppService.class));
                            fromSave = false;
                        }
                        history.setIsSync(true);
                        // The response data is the server id of the new entry.
                        history.setRemoteId(response.getData());
                        // The response message becomes the task message unless it is one fixed
                        // text; any non-empty message is also shown as a toast.
                        if (!"没有完成任务，木有辛苦钱儿".equals(response.getMessage())) {
                            history.setTaskMessage(response.getMessage());
                        }
                        if (StringUtil.isNotEmpty(response.getMessage())) {
                            UIUtil.toastLong(response.getMessage());
                        }
                        // Saved before syncCustomer(2), so the synced state is stored even if the
                        // screen closes during the customer refresh.
                        HistoryService.getInstance().save(history);
                        // 同步客户信息
                        syncCustomer(2);

                        //清除本地记录的回访任务id
                        PreferencesUtil.removeString("sp_retouch_task_id");
                        //清除本地记录的到店任务id
                        PreferencesUtil.removeString("sp_arrive_task_id");

                        showTaskMessage();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);

                        UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传B");
                        XLog.e("CustomerInfoVehicleBookingHistoryFormOptimizingScreen 上传商谈失败信息 errorNo" + errorNo + ",strMsg=" + (strMsg == null ? "null" : strMsg));
                        // "商谈记录已存在！" means the server already has this entry, so it is marked
                        // synced. "正在处理中" leaves local state as it is. Neither of these routes or
                        // finishes; both close the loading dialog and enable the save button.
                        if (StringUtil.isNotEmpty(strMsg) && (strMsg.contains("商谈记录已存在！") || strMsg.contains("正在处理中"))) {
                            if (strMsg.contains("商谈记录已存在！")) {
                                history.setIsSync(true);
                                HistoryService.getInstance().save(history);
                            }
                            buttonSave.setEnabled(true);
                            UIUtil.dismissLoadingDialog();
                        } else {
                            // Other failures keep everything local: the entry and customer are
                            // marked unsynced, the chosen level and deal status are copied to the
                            // customer, the task ids are cleared, and the screen routes away.
                            history.setIsSync(false);
                            HistoryService.getInstance().save(history);
                            // 历史(联系人)修改
                            if (StringUtil.isNotEmpty(willingLevelNameChoose)) {
                                history.getCustomer().setWillingLevel(willingLevelNameChoose);
                            }
                            // 成交，则记录进联系人本地数据库
                            history.getCustomer().setIsSync(false);
                            if (history.getIsDeal() != null && history.getIsDeal()) {
                                history.getCustomer().setStatus("成交客户");
                            }
                            CustomerService.getInstance().save(history.getCustomer());
                            //清除本地记录的回访任务id
                            PreferencesUtil.removeString("sp_retouch_task_id");
                            //清除本地记录的到店任务id
                            PreferencesUtil.removeString("sp_arrive_task_id");
                            routeHistoryAction();
                            showTaskMessage();
                        }
                    }
                });
            }

        } else {
            // An entry that has a server id is edited rather than added.
            HistoryRemoteService.getInstance().edit(history, new AsyncCallBack<Response<String>>() {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    if (!NetUtil.isWifi() && history.getVoiceRecord() != null && StringUtil.isNotEmpty(history.getVoiceRecord().getName())) {
                        UIUtil.toastCenter("保存成功，录音将在WIFI网络环境下自动上传");
                    }
                    history.setIsSync(true);
                    HistoryService.getInstance().save(history);

                    // 同步客户信息
                    syncCustomer(2);

                    showTaskMessage();
                    // The response message is parsed as a JSON object, and its toastMsg is shown
                    // when non-empty; this runs after syncCustomer(2) has started.
                    JsonObject jo = (JsonObject) new JsonParser().parse(response.getMessage());
                    if (StringUtil.isNotEmpty(jo.get("toastMsg").getAsString())) {
                        UIUtil.toastLong(jo.get("toastMsg").getAsString());
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // Edit failures keep the entry and the customer unsynced locally and route
                    // away.
                    UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传C");
                    history.setIsSync(false);
                    // 成交，则记录进联系人本地数据库
                    if (history.getIsDeal() != null && history.getIsDeal()) {
                        history.getCustomer().setStatus("成交客户");
                    }
                    HistoryService.getInstance().save(history);
                    history.getCustomer().setIsSync(false);
                    CustomerService.getInstance().save(history.getCustomer());
                    routeHistoryAction();
                    showTaskMessage();
                }
            });
        }
    }

    /**
     * Date picker for the next call, accepting today through midnight 181 days ahead. Example:
     * yesterday is refused; the bound itself is accepted because after() is false for an equal
     * time; the day after it is refused. An accepted date fills the row and history.retouchOn.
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
                }
                textViewRetouchTaskDate.setBackgroundResource(R.color.white);
                textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(date));
                history.setRetouchOn(date);
                return true;
            }
        });

    }

    /**
     * Date picker for the next shop visit. Only past dates are refused, with no upper bound, and
     * an accepted date goes to history.shopVisitOn.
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

    /**
     * 跳转至联系人
     */
    private void startCustomerInfoScreenFromCall() {
        // Sets the result to RESULT_CODE_HISTORY_UPLOAD_IMG, opens the customer info screen that
        // matches the customer's status on its tab 1, and broadcasts a refresh to the main screen.
        setResult(RESULT_CODE_HISTORY_UPLOAD_IMG);
        Intent intent;
        // 有效客户, 申请战败 and 战败客户 open the willing screen, 订车客户 and 订车申请战败 open the booking screen,
        // and any other status opens the deal screen.
        if ("有效客户".equals(history.getCustomer().getStatus()) || "申请战败".equals(history.getCustomer().getStatus()) || "战败客户".equals(history.getCustomer().getStatus())) {
            intent = new Intent(this, CustomerInfoWillingScreen.class);
        } else if ("订车客户".equals(history.getCustomer().getStatus()) || "订车申请战败".equals(history.getCustomer().getStatus())) {
            //2,如果是订车客户
            intent = new Intent(this, CustomerInfoBookingScreen.class);
        } else {
            intent = new Intent(this, CustomerInfoDealScreen.class);
        }

        intent.putExtra("key_customer_id", history.getCustomerId());
        intent.putExtra("key_viewpager_id", "1");
        startActivityForResult(intent, RESULT_CODE_TRY_CAR);

        // 触发 联系人界面刷新
        Intent intentRefresh = new Intent();
        intentRefresh.setAction(MainScreen.MAIN_SCREEN_ACTION_UI_REFRESH);
        App.getApp().sendBroadcast(intentRefresh);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result without data is ignored, for all request codes.
        if (data == null) {
            return;
        }
        Serial serial;
        String serialId;
        switch (requestCode) {
            case RESULT_CODE_TRY_CAR:
                // Test-drive serial: the id must be present and found locally before it is set on
                // the entry.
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
                history.setTrySerial(serial);
                break;
            //成交，让用户输入vin
            case RESULT_CODE_DEAL:
                // Asks for the VIN of a deal. The cancel listener sets the deal serial with an
                // empty VIN; the save listener requires at least 17 characters and stores the
                // typed VIN. Both mark the entry as a deal.
                UIUtil.input(this, "请填写VIN 码,，不填写，点击“取消”按钮跳过", "确定", "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                try {
                                    // Reads the dialog's private mShowing field from its
                                    // superclass by reflection and sets it to true on each exit of
                                    // this listener; any exception there is swallowed.
                                    Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
                                    field.setAccessible(true);
                                    //获取成交车型
                                    String dealSerialId = data.getStringExtra("key_serial_id");
                                    if (dealSerialId == null) {
                                        UIUtil.toastLong("车型选择失败");
                                        field.set(dialog, true);
                                        return;
                                    }
                                    Serial dealSerial = SerialService.getInstance().load(dealSerialId);
                                    if (dealSerial == null) {
                                        UIUtil.toastLong("车型选择失败");
                                        field.set(dialog, true);
                                        return;
                                    }
                                    //刷新成交车型
                                    textViewDealCarVin.setText("");

                                    history.setDealSerial(dealSerial);
                                    // The deal car type is stored as a JSON array string of the
                                    // serial's brand, brand again, and name.
                                    JsonArray array = new JsonArray();
                                    array.add(new JsonPrimitive(dealSerial.getBrand()));
                                    array.add(new JsonPrimitive(dealSerial.getBrand()));
                                    array.add(new JsonPrimitive(dealSerial.getName()));
                                    history.setDealCarType(array.toString());
                                    history.setVinNumber("");
                                    history.setIsDeal(true);
                                    field.set(dialog, true);
                                } catch (Exception e) {
                                }
                            }
                        }, new UIUtil.InputDialogSaveListener() {
                            @Override
                            public boolean save(EditText editText) {
                                // Example: a 16-character VIN is refused with a toast and false;
                                // 17 or more passes the length check.
                                if (editText.getText().toString().length() < 17) {
                                    UIUtil.toastLong("VIN number 位数不正确，请确认！");
                                    return false;
                                }
                                //获取成交车型
                                String dealSerialId = data.getStringExtra("key_serial_id");
                                if (dealSerialId == null) {
                                    UIUtil.toastLong("车型选择失败");
                                    return false;
                                }
                                Serial dealSerial = SerialService.getInstance().load(dealSerialId);
                                if (dealSerial == null) {
                                    UIUtil.toastLong("车型选择失败");
                                    return false;
                                }
                                //刷新成交车型
                                textViewDealCarVin.setText("");

                                history.setDealSerial(dealSerial);
                                JsonArray array = new JsonArray();
                                array.add(new JsonPrimitive(dealSerial.getBrand()));
                                array.add(new JsonPrimitive(dealSerial.getBrand()));
                                array.add(new JsonPrimitive(dealSerial.getName()));
                                history.setDealCarType(array.toString());
                                history.setVinNumber(editText.getText().toString());
                                history.setIsDeal(true);

                                return true;
                            }
                        }

                );


                // Grays the lose cell as soon as the deal dialog is shown, before the user
                // answers.
                ImageUtil.gray(textViewLoseReasonBg.getBackground());

                break;
            case RESULT_CODE_HISTORY_UPLOAD_IMG:
                // Image results come either as a single camera path in key_image_path or as an
                // album list in key_album_path. Each path is appended to imgUrls and the grid
                // rebuilt. Example: three images plus two from the album make five, which grays
                // the picker button.
                List<String> listfile = new ArrayList<String>();
                if (data != null) {
                    //单张照片返回
                    String imgPath = data.getStringExtra("key_image_path");
                    if (imgPath == null) {
                        Bundle bundle = data.getExtras();
                        if (bundle != null) {
                            UIUtil.dismissLoadingDialog();
                            if (bundle.getStringArrayList("key_album_path") != null) {
                                //相册多张照片返回

                                listfile = bundle.getStringArrayList("key_album_path");
                                if (listfile != null) {
                                    for (int i = 0; i < listfile.size(); i++) {
                                        imgUrls = insert(imgUrls, listfile.get(i));
                                    }
                                    if (imgUrls != null && imgUrls.length >= IMAGE_NUM) {
                                        initHistoryImgManualGray(true);
                                    } else {
                                        initHistoryImgManualGray(false);
                                    }
                                    this.setImage();

                                }
                            }
                        }
                    } else {
                        File file = new File(imgPath);
                        // A camera path whose file is missing is reported and not added.
                        if (file.exists()) {
                            imgUrls = insert(imgUrls, imgPath);

                            if (imgUrls != null && imgUrls.length >= IMAGE_NUM) {
                                initHistoryImgManualGray(true);
                            } else {
                                initHistoryImgManualGray(false);
                            }
                            this.setImage();
                        } else {
                            UIUtil.toastLong("拍照未成功，拍照生成文件未存储，请重试！");
                        }
                    }
                }
                break;
            case RESULT_CODE_HISTORY_DELETE_IMG:
                // 从详情页中单独删除
                int pos = -1;
                if (data != null) {
                    // The pager returns the index as a string extra, which is parsed to an int
                    // position.
                    pos = Integer.parseInt(data.getStringExtra("key_remote_history_image_id"));
                }
                XLog.d("RESULT_CODE_HISTORY_DELETE_IMGRESULT_CODE_HISTORY_DELETE_IMGRESULT_CODE_HISTORY_DELETE_IMG" + pos);
                // Example: removing index 2 from five paths leaves four, so the button is
                // un-grayed and the grid rebuilt. The grid is rebuilt only in the under-five
                // branch.
                if (pos != -1) {
                    imgUrls = delete(imgUrls, pos);
                }
                if (imgUrls != null && imgUrls.length >= IMAGE_NUM) {
                    initHistoryImgManualGray(true);
                } else {
                    initHistoryImgManualGray(false);
                    this.setImage();
                }

                break;
            case RESULT_CODE_LOSE_REASON:
                String losereason = data.getStringExtra("losereason");
                String sublosereason = data.getStringExtra("sublosereason");
                if (losereason == null || sublosereason == null) {
                    UIUtil.toastLong("战败原因选择失败，请重试");
                    return;
                }
                // Stores the reason and subreason with the lost flag. The reason text in the cell
                // makes the next tap ask to clear or repick, and lets an otherwise empty new entry
                // save.
                history.setIsLost(true);
                history.setLoseReason(losereason);
                history.setLoseSubreason(sublosereason);
                textViewLoseReasonBg.setText(losereason);

                textViewLoseReasonBg.setVisibility(View.VISIBLE);
                textViewLoseReasonBg.setBackgroundResource(R.color.white);
                textViewLoseReasonBg.setTextSize(14);
                break;
            default:
                break;
        }

    }

    /**
     * Final step of every completed save path. It re-enables save and closes the loading dialog,
     * then sets RESULT_OK for manual remark or arrive, opens the customer info screen for arrive
     * or call reasons, and sets RESULT_OK otherwise. The screen always finishes.
     */
    private void routeHistoryAction() {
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

    /**
     * 返回键，提示对话框
     */
    @Override
    public void onBackPressed() {
        //如果是来电去电，点击返回键时，显示提示对话框

        if ("value_reason_in".equals(reason) || "value_reason_out".equals(reason)) {
            // Calls ask for confirmation: confirming hides the keyboard, opens the customer info
            // screen and finishes without saving. Other reasons use the common exit prompt.
            UIUtil.confirmExit(context, "温馨提示", "确认离开此页面吗？离开后修改信息将不会保留。", "确认", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    HideSoftInputUtil.toggleInput(context);
                    dialog.dismiss();
                    startCustomerInfoScreenFromCall();
                    ((Activity) context).finish();
                }
            }, "取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        } else {
            cancleWarn();
        }
    }

    /**
     * Adapter for the label grid. isChice holds one checked flag per label at the same index, and
     * each refresh replaces both the list and the flags.
     */
    public class HistoryStagesGridAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;
        /**
         * Same length as stagesCheckBoxList; chiceState and getChiceState index it directly, so
         * positions must fall within the list.
         */
        private boolean[] isChice;
        private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
        private List<String> stagesCheckBoxList = new ArrayList<String>();
        String stages = "";

        public HistoryStagesGridAdapter(Context c, List<String> stageList) {
            // Starts with every label unchecked.
            mContext = c;
            this.stagesCheckBoxList = stageList;
            isChice = new boolean[stagesCheckBoxList.size()];
            for (int i = 0; i < stageList.size(); i++) {
                isChice[i] = false;
            }
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        //获取所有的checkbox
        public List<CheckBox> getCheckBoxList() {
            // Returns every checkbox getView has handed out; getView appends one on each call.
            return this.checkBoxList;
        }

        public int getCount() {
            return this.stagesCheckBoxList.size();
        }

        public Object getItem(int position) {
            return this.stagesCheckBoxList.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        // 创建每一个所需的view
        public View getView(final int position, View convertView, ViewGroup parent) {


            // Reuses a row's holder when convertView is recycled, then sets the text and check
            // mark from isChice, so recycled rows do not keep an old state.
            HistoryStagesGridHolder holder = null;

            if (convertView == null) {

                convertView = mInflater.inflate(R.layout.history_stages_container_item, null);

                holder = new HistoryStagesGridHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.check_box_history_stage_grid_item);

                holder.checkBox.setPadding(4, 4, 4, 4);
                holder.checkBox.setBackgroundResource(R.drawable.history_stages_checkbox_selector);
                // Hides the default check box button, so the background selector shows the state
                // instead.
                holder.checkBox.setButtonDrawable(android.R.color.transparent);
                convertView.setTag(holder);
            } else {
                holder = (HistoryStagesGridHolder) convertView.getTag();
            }

            final String info = this.stagesCheckBoxList.get(position);

            if (info != null) {
                holder.checkBox.setText(info);

            }
            if (isChice[position]) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);

            }

            //  添加所有的checkbox到checkBoxList集合
            checkBoxList.add(holder.checkBox);
            return convertView;
        }

        // 点击item，选中状态反向
        public void chiceState(int post) {
            // Flips one flag and redraws; the grid click handler calls it a second time to undo a
            // pick over the limit.
            isChice[post] = !isChice[post];
            notifyDataSetChanged();

        }

        public boolean getChiceState(int post) {
            return isChice[post];
        }

        /**
         * 刷新GridAdapter
         */
        public void refresh(List<String> stageList) {
            // A fresh boolean array starts all false, so this clears every check mark for the new
            // list.
            this.stagesCheckBoxList = stageList;
            isChice = new boolean[stagesCheckBoxList.size()];
            for (int i = 0; i < stageList.size(); i++) {
                if (isChice[i]) {
                    isChice[i] = false;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Sets a label's flag when the set contains it. Example: labels [a, b, c] and set {b} give
         * [false, true, false]; a null or empty set clears all.
         */
        public void refresh(List<String> stageList, Set<String> hasChosedItemSet) {

            this.stagesCheckBoxList = stageList;
            isChice = new boolean[stagesCheckBoxList.size()];
            if (hasChosedItemSet != null && hasChosedItemSet.size() > 0) {
                for (int i = 0; i < stageList.size(); i++) {
                    if (!hasChosedItemSet.contains(stagesCheckBoxList.get(i))) {
                        isChice[i] = false;
                    } else {
                        isChice[i] = true;
                    }
                }
            } else {
                for (int i = 0; i < stageList.size(); i++) {
                    isChice[i] = false;

                }
            }
            notifyDataSetChanged();
        }

        /**
         * 功能： 获取所有选择的元素
         * retrun: StringBuffer  --- 获取选中的 意向阶段标签
         */
        public StringBuffer getSelectStages() {
            // Joins the checked labels in list order, each followed by a comma. Example: a and c
            // checked give "a,c,".
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < this.stagesCheckBoxList.size(); i++) {
                if (isChice[i]) {
                    sb.append(this.stagesCheckBoxList.get(i) + ",");
                }
            }
            return sb;
        }

        private class HistoryStagesGridHolder {
            public CheckBox checkBox;
        }
    }

    /**
     * Runs initBase for every message, on the looper it was made with. initBaseHandler passes the
     * background thread's looper; the no-argument constructor uses the creating thread's looper.
     */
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
     * Runs on the background thread: reads stage labels from the local table, posts setStages to
     * the main thread, loads level names and, except for remarks, asks the server for the
     * next-call date.
     */
    private void initBase() {
        XLog.d("CustomerInfoVehicleBookingHistoryFormOptimizingScreen initData");
        List<StageLabels> list = StageLabelsService.getInstance().loadAll();
        if (null != list && list.size() > 0) {
            List<String> stageList = new ArrayList<String>();
            for (StageLabels stage : list) {
                stageList.add(stage.getStage());
                // Steps may be stored with a decimal, so the value is parsed as a double and cut
                // to an int. Example: "3.0" gives "3", which fills stageThreeList; a non-numeric
                // step makes parseDouble throw.
                String step = String.valueOf((int) Double.parseDouble(stage.getStep()));
                if ("0".equals(step)) {
                    Gson gson = new Gson();
                    // If two rows share a step, the later one wins.
                    stageZeroList = Arrays.asList(gson.fromJson(stage.getLabel(), String[].class));
                }
                if ("1".equals(step)) {
                    Gson gson = new Gson();
                    stageOneList = Arrays.asList(gson.fromJson(stage.getLabel(), String[].class));
                }
                if ("2".equals(step)) {
                    Gson gson = new Gson();
                    stageTwoList = Arrays.asList(gson.fromJson(stage.getLabel(), String[].class));
                }
                if ("3".equals(step)) {

                    Gson gson = new Gson();
                    stageThreeList = Arrays.asList(gson.fromJson(stage.getLabel(), String[].class));
                }
                if ("4".equals(step)) {
                    Gson gson = new Gson();
                    stageFourList = Arrays.asList(gson.fromJson(stage.getLabel(), String[].class));
                }

                if ("5".equals(step)) {
                    Gson gson = new Gson();
                    stageFiveList = Arrays.asList(gson.fromJson(stage.getLabel(), String[].class));
                }

                if ("6".equals(step)) {
                    Gson gson = new Gson();
                    stageSixList = Arrays.asList(gson.fromJson(stage.getLabel(), String[].class));
                }
            }
            // Stage names are replaced only when the table has rows.
            historyStages = stageList;
        }

        // setStages checks and shows views, so it runs on the main thread.
        runOnUiThread(new Runnable() {
            public void run() {
                setStages();
            }
        });
        initWillingLevelNames();//获取并拼接意向等级
        //回访任务
        if (!TextUtils.isEmpty(reason) && !reason.equals("value_reason_manual_remark")) {// 只有非备注的时候，才计算下次致电时间
            caculateNextArriveTime(history.getCustomer().getRemoteId(), reason, null);
        }
    }

    /**
     * Starts from stageOneList. For reasons other than calls, it shows tab Zero and checks tab
     * One; if One was not already checked, that check runs onCheckedChanged, which sets the list
     * to stageOneList. When the list is non-empty, the handler then builds the grid and selects
     * the 议价 tab.
     */
    private void setStages() {
        if (historyStages != null && historyStages.size() > 0) {
            historyStageLabels = stageOneList;
            if (!"value_reason_in".equals(reason) && !"value_reason_out".equals(reason)) {
                historyStageLabels = stageThreeList;
                radioGroupPhase.check(radioButtonOne.getId());
                radioButtonZero.setVisibility(View.VISIBLE);
            }
            if (null != historyStageLabels && historyStageLabels.size() != 0) {
                handler.sendEmptyMessage(RefrehHistoryStages);
            }
        } else {
            XLog.d("PPPPPPPPPPPPPPPPPPPPP (historyStages=null)?:" + (historyStages = null));
        }

    }


    /**
     * Maps the checked tab to its label list and stage name: Zero 购车需求, One 关注指标, Two 议价, Three
     * 选择车型, Four 议价, Five 签约, Six 交车. The checked tab's caption and button get R.color.main; the
     * others get the plain colors.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == radioButtonZero.getId()) {
            this.historyStageLabels = stageZeroList;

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
            this.historyStageLabels = stageOneList;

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
            this.historyStageLabels = stageTwoList;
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
            this.historyStageLabels = stageThreeList;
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
            this.historyStageLabels = stageFourList;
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
            this.historyStageLabels = stageFiveList;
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
            this.historyStageLabels = stageSixList;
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
        // 置取消勾选
        if (gridAdapter != null) {
            gridAdapter.refresh(this.historyStageLabels);
        }
    }

    /**
     * Selects the tab for a stage name and stores the name; 议价 selects tab Two. The listener is
     * set again, and the grid is refreshed with all marks cleared.
     */
    private void setDefaultStages(String stagename) {
        historyStagesSel = stagename;
        //根据传递过来的意向阶段字符串，查看与那个阶段相符合
        if ("购车需求".equals(stagename)) {
            this.historyStageLabels = stageZeroList;

            radioGroupPhase.check(radioButtonZero.getId());
        } else if ("关注指标".equals(stagename)) {
            this.historyStageLabels = stageOneList;

            radioGroupPhase.check(radioButtonOne.getId());
        } else if ("议价".equals(stagename)) {

            this.historyStageLabels = stageTwoList;

            radioGroupPhase.check(radioButtonTwo.getId());

        } else if ("选择车型".equals(stagename)) {
            this.historyStageLabels = stageThreeList;

            radioGroupPhase.check(radioButtonThree.getId());
        } else if ("议价".equals(stagename)) {
            this.historyStageLabels = stageFourList;

            radioGroupPhase.check(radioButtonFour.getId());
        } else if ("签约".equals(stagename)) {
            this.historyStageLabels = stageFiveList;

            radioGroupPhase.check(radioButtonFive.getId());

        } else if ("交车".equals(stagename)) {
            this.historyStageLabels = stageSixList;

            radioGroupPhase.check(radioButtonSix.getId());
        }

        radioGroupPhase.setOnCheckedChangeListener(this);
        gridAdapter.refresh(this.historyStageLabels);

    }


    /**
     * 设置图片
     */
    private void setImage() {

        // Builds a new adapter over the current imgUrls whenever there is at least one path; a tap
        // opens the pager at that position. With no paths the grid is hidden.
        if (this.imgUrls != null && imgUrls.length > 0) {
            gridViewImg.setVisibility(View.VISIBLE);
            gridAdapterImg = new HistoryFormScreenGridViewImgAdapter(this.imgUrls, this);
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
     * Returns a new array one longer with str at the end; a null array gives a one-element array.
     * Example: [a, b] plus c gives [a, b, c].
     */
    public String[] insert(String[] arr, String str) {
        String[] tmp = null;
        if (arr != null) {
            int size = arr.length;

            tmp = new String[size + 1];

            System.arraycopy(arr, 0, tmp, 0, size);

            tmp[size] = str;
        } else {
            tmp = new String[] { str };
        }
        return tmp;
    }

    /**
     * Returns a new array without the element at index; arr must be non-null and index within it.
     * Example: [a, b, c] at 1 gives [a, c]; at index 2 the second copy moves zero elements.
     */
    public String[] delete(String[] arr, int index) {
        int size = arr.length;
        String[] tmp = new String[size - 1];
        //复制前面的
        System.arraycopy(arr, 0, tmp, 0, index);
        //复制后面的
        System.arraycopy(arr, index + 1, tmp, index, tmp.length - index);
        return tmp;
    }

    /**
     * Opens the image pager with the paths and the start index; request code
     * RESULT_CODE_HISTORY_DELETE_IMG brings back any deletion.
     */
    private void imageBrower(int pos, String[] url) {
        try {
            Intent intent = new Intent(this, HistoryFormImagePagerFragment.class);
            intent.putExtra("image_urls", url);
            intent.putExtra("image_index", pos);
            intent.putExtra("image_title", true);
            startActivityForResult(intent, RESULT_CODE_HISTORY_DELETE_IMG);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void showTaskMessage() {
    }

    /**
     * 隐藏键盘
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch-down that reaches the activity hides the soft keyboard when a view holds focus
        // with a window token.
        InputMethodManager imm = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            System.out.println("down");
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.onTouchEvent(event);
    }

    public void cancleWarn() {
        // Non-call reasons leave through the common exit prompt in UIUtil.
        UIUtil.confirmExitCommon(this);

    }

    /**
     * 查询下次致电时间
     *
     * @param customerRemoteId
     * @param reason
     * @param newLevel
     */
    private void caculateNextArriveTime(final String customerRemoteId, final String reason, final String newLevel) {
        // Runs only on a good network and for a customer with a server id. The response data is
        // JSON whose scheduleDate, in ms, is posted to the main handler. Parse and network errors
        // are ignored, leaving the row as it was.
        if (NetUtil.goodNet()) {
            if (TextUtils.isEmpty(customerRemoteId)) {
                return;
            }
            RetouchTaskRemoteService.getInstance().caculateNextTelTaskTime(customerRemoteId, reason, newLevel, new AsyncCallBack<Response<String>>() {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    try {
                        JsonObject jo = (JsonObject) new JsonParser().parse(response.getData());
                        Long scheduleDate = jo.get("scheduleDate").getAsLong();
                        Date date = new Date(scheduleDate);
                        XLog.d("CustomerInfoVehicleBookingHistoryFormOptimizingScreen caculateNextArriveTime scheduleDate=" + DateUtil.format(date, "yyyy-MM-dd"));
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
     * Created during construction on the main thread, so its messages run there; initBase and the
     * network callbacks send to it to update views.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case RefrehRetouchTaskDate:
                    // Only the displayed text changes; history.retouchOn keeps its value unless
                    // the user picks a date.
                    Date date = (Date) msg.obj;
                    if (null != date) {
                        textViewRetouchTaskDate.setBackgroundResource(R.color.white);
                        textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(date));
                    }
                    break;

                case RefrehHistoryStages:
                    // A new adapter is built from the current label list each time the grid is
                    // built.
                    gridAdapter = new HistoryStagesGridAdapter(context, historyStageLabels);
                    gridViewStage.setAdapter(gridAdapter);
                    // choosedItemSet 存放当前已经选中的值
                    gridViewStage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // Toggles the tapped label first, then reads its new state. A checked
                            // label is added to choosedItemSet if fewer than five are chosen; at
                            // five the toggle is undone with a toast. An unchecked label is
                            // removed.
                            gridAdapter.chiceState(position);
                            //得到选中的checkbox所对应的每个子标签，进行标记
                            String info = historyStageLabels.get(position);
                            if (info != null) {
                                XLog.d("~~~~~$$$$$$~~~item 的checkbox 点击项：" + info + ",checked=" + gridAdapter.getChiceState(position));

                                if (gridAdapter.getChiceState(position)) {
                                    if (choosedItemSet.size() <= 4) {
                                        choosedItemSet.add(info);
                                        //添加到对应选中的标签的布局里并控制显示
                                        resetChoosedItemdLabel(info, "add");
                                    } else {
                                        UIUtil.toastCenter("子标签最多选择5个");
                                        gridAdapter.chiceState(position);
                                    }
                                } else {
                                    //当前如果不是选中的取消该状态，则去除掉已经选上的子标签
                                    choosedItemSet.remove(info);
                                    //从对应选中的标签的布局里移除并控制显示

                                    resetChoosedItemdLabel(info, "del");

                                }

                            } else {
                                XLog.d("~~******$$$$$****item 的checkbox 点击项==null,checked=" + gridAdapter.getChiceState(position));


                            }
                        }
                    });

                    // Selects the 议价 tab once the grid exists.
                    setDefaultStages("议价");

                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; that method is not
            // overridden here.
            return false;
        }
    });

}
