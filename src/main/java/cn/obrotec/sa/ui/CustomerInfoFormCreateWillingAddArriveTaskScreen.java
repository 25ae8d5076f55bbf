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

@NBSInstrumented
public class CustomerInfoFormCreateWillingAddArriveTaskScreen extends Screen implements RadioGroup.OnCheckedChangeListener,View.OnClickListener, TraceFieldInterface {
    /**
     * Alternative value for the string flag isCanAddNet, which starts as "ok".
     */
    private static final String canAddNetWrong = "wrong";
    @InjectView(R.id.ll_lable1)
    private LinearLayout ll_label1;
    @InjectView(R.id.imgview_label1)
    private ImageView imgview_label1;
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
    private Context context;
    /**
     * Static reference that is null until assigned and outlives any single screen, so it may still
     * point to a finished one.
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
    private Button buttonSave;
    private EditText editTextContent;
    @InjectView(R.id.text_view_me_history_form_screen_imgload)
    private TextView textViewHistoryImgLoad;

    private NoScrollGridView gridViewImg;
    private GridView gridViewStage;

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
    private RadioGroup radioGroupPhase;

    /**
     * 当前进行阶段
     */
    private String phase;

    /**
     * 基本信息
     */
    private String mName;
    private String mPhone;

    private LinearLayout mCustomerInfoLinear;
    private EditText mName_edit;
    private EditText mPhone_edit;

    private String mIsFromOther;
    private String mIsFromCustomerStoreOther;
    private String mIsFromCustomerRemarkOther;

    /**
     * 意向等级
     */
    private String mWillingLevel;
    private String mCreateReason;

    private LinearLayout mWillingLayout;
    private TextView mWillingLevel_txt;

    private LinearLayout mDealingLayout;
    private LinearLayout mLosingLayout;  // 流失信息

    // 选车
    private TextView mWillingCarType_txt;
    public static final int RESULT_CODE_HISTORY_DELETE_IMG=6;
    public static final int  RESULT_CODE_HISTORY_UPLOAD_IMG=5;
    /**
     * Comma-free pair of selections kept as plain strings alongside the list forms below.
     */
    private String historyStagesSel,historyStageLabelsSel;
    private HistoryStagesGridAdapter gridAdapter;
    private HistoryFormScreenGridViewImgAdapter gridAdapterImg;

    private String TAG;
    private Customer customer;
    private TextView dealingNextArrive_txt;
    private TextView dealingNextRetouch_txt;
    private History history;
    /**
     * Boxed ids stay null until set, which differs from a numeric 0.
     */
    Long historyId;
    private Long lScheduleDate;
    /**
     * Starts at 0, so the first click is never treated as a repeat of an earlier one.
     */
    long lastClick;
    private TextView losingNextArrive_txt;
    private TextView losingNextRetouch_txt;
    private Date mArriveTime;
    private TextView mArriveTime_txt;
    private EditText mArriveType_edit;
    private TextView mCreateReason_txt;
    private LinearLayout mCustomerInfoLinearArriveTime;
    private LinearLayout mCustomerInfoLinearAwayTime;
    private ImageButton mCustomerSearch_btn;
    private Date mLeaveTime;
    private TextView mLeaveTime_txt;
    private TextView mLine;
    private LinearLayout mOrderingLayout;
    private TextView mTitle_txt;
    private String mWillingCarType;
    private RelativeLayout orderingBookingCar_layout;
    private TextView orderingBookingCar_txt;
    private AutoAjustSizeTextView orderingDealingCarVIN_txt;
    private RelativeLayout orderingDealingCar_layout;
    private TextView orderingDealingCar_txt;
    private TextView orderingLosingCar_txt;
    private RelativeLayout orderingLosing_layout;
    private TextView orderingNextArrive_txt;
    private TextView orderingNextRetouch_txt;
    /**
     * Seven radio buttons, zero to six, paired with the seven stage lists in the same order.
     */
    private RadioButton radioButtonFive;
    private RadioButton radioButtonFour;
    private RadioButton radioButtonOne;
    private RadioButton radioButtonSix;
    private RadioButton radioButtonThree;
    private RadioButton radioButtonTwo;
    private RadioButton radioButtonZero;
    private String reason;
    private String saleEventId;
    private SaleLead saleLead;
    private String serialId;
    private TextView textViewArriveTaskDate;
    private TextView textViewBookingCar;
    private TextView textViewConversion;
    private TextView textViewDealCarSerial;
    private AutoAjustSizeTextView textViewDealCarVin;
    private TextView textViewHistoryQuantity;
    private TextView textViewLastHistory;
    private AutoAjustSizeTextView textViewLoseReason;
    private TextView textViewLoseReasonBg;
    private TextView textViewRetouchTaskDate;
    private RelativeLayout willingBookingCar_layout;
    private RelativeLayout willingDealingCar_layout;
    private String willingLevelNameChoose;
    private RelativeLayout willingLosing_layout;
    /**
     * Start as empty arrays so that loops and lengths work before any names are loaded.
     */
    private String[] willingLevelNames = new String[0];
    private String[] createReasonNames = new String[0];
    private final int RESULT_CODE_TRY_CAR;
    private final int RESULT_CODE_DEAL;
    private Date todayZero;
    private Date sixMonthLatterZero;
    private final int CUSTOMER_SYNC_BEFORE;
    private final int CUSTOMER_SYNC_AFTER;
    private List<String> historyStages;
    private List<String> historyStageLabels;
    /**
     * One list per phase button; all are created empty in the constructor, never null.
     */
    private List<String> stageZeroList;
    private List<String> stageOneList;
    private List<String> stageTwoList;
    private List<String> stageThreeList;
    private List<String> stageFourList;
    private List<String> stageFiveList;
    private List<String> stageSixList;
    private String[] imgUrls;
    private final int IMAGE_NUM;
    private final int RESULT_CODE_BOOKING;
    private final int RESULT_CODE_DELIVERY;
    private final int RESULT_CODE_LOSE_REASON;
    private VehicleCustomer vehicleCustomer;
    private LinkedHashSet<String> choosedItemSet;
    private Boolean fromSave;
    private final int RESULT_CODE_SEARCH;
    private int CUSTOMER_TAG;
    private final int RESULT_CODE_SERIAL;
    /**
     * Starts true, so searching is on before anything changes it.
     */
    private boolean mIsSearch;
    String introducerId;
    private String buttonFromFlag;
    private final int RESULT_CODE_CONTINUE_TO_ADD_OR_CHANG_CAR_NEW_HISTORY;
    private final int RESULT_CODE_INTRODUCE_NEW_HISTORY;
    private final int RESULT_CODE_MERGE_SOURCE;

    /**
     * Every final code field here is declared without a value, so Java requires each to be
     * assigned exactly once in this constructor; a new final field needs its assignment added
     * here.
     */
    public CustomerInfoFormCreateWillingAddArriveTaskScreen() {
        RESULT_CODE_TRY_CAR = 0;
        RESULT_CODE_DEAL = 1;
        // Both start as the construction instant, not a truncated day or an offset date, whatever
        // their names suggest.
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
        // Stays null until filled, unlike the name arrays, which start empty; readers must check
        // for null.
        imgUrls = null;
        // Upper bound used together with the image grid; the five numbered label slots above match
        // this count.
        IMAGE_NUM = 5;
        // Together with the public codes 5 and 6, these give a run from 5 to 9; a new code should
        // avoid these values.
        RESULT_CODE_BOOKING = 7;
        RESULT_CODE_DELIVERY = 8;
        RESULT_CODE_LOSE_REASON = 9;
        vehicleCustomer = null;
        // Keeps the order in which items were chosen and silently drops a repeated choice.
        choosedItemSet = new LinkedHashSet<>();
        // Boxed flag, but set here so that unboxing it never meets a null at first use.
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
}
