/*
 * Records one sales contact entry (a History) for a customer and pushes it to the server. initData
 * reads the intent, loads an existing History by id or builds a new one for a customer, and maps
 * the intent reason onto it. initBase, setInfo and setImage then fill the stage radio group, the
 * label grid, the customer summary and the image strip. While the screen is open, clicks and
 * activity results change the shared history, choosedItemSet and imgUrls. Save writes everything
 * locally, then runs a callback chain through syncCustomer or updateCustomer and syncHistory,
 * which ends in routeHistoryAction or startCustomerInfoScreenFromCall.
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
import cn.obrotec.sa.ui.dialog.WillingLevelDialog;
import cn.obrotec.sa.ui.fragment.HistoryFormImagePagerFragment;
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
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import roboguice.inject.InjectView;

/**
 * Activity that also listens to the stage radio group. initData, setInfo and the sync callbacks
 * all read and write the same history and customer objects. initData, setInfo and the click
 * handlers use the view fields bound in initView, so initView has to run first.
 */
@NBSInstrumented
public class CustomerInfoVehicleBookingHistoryFormScreenLose extends Screen implements
		RadioGroup.OnCheckedChangeListener {

	/**
	 * Backs the stage label grid with a list of label strings and a parallel flag array, isChice,
	 * that holds each position's checked state. The grid click listener in setStages toggles flags
	 * through chiceState. resetChoosedItemdLabel rebuilds the flags from the chosen label set
	 * through refresh(list, set).
	 */
	public class HistoryStagesGridAdapter extends BaseAdapter {
		/**
		 * One flag per label, index-aligned with stagesCheckBoxList. The constructor and both
		 * refresh overloads reallocate it whenever the list is replaced, so the two always have
		 * the same length.
		 */
		private boolean[] isChice;
		String stages = ""; // 销售过程选项
		/**
		 * getView appends the checkbox it binds on every call, and getCheckBoxList exposes the
		 * result.
		 */
		private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();// 当前阶段的标签集合的checkbox集合
		private List<String> stagesCheckBoxList = new ArrayList<String>();
		private LayoutInflater mInflater;
		public List<CheckBox> getCheckBoxList() {
			return checkBoxList;
		}

		// stagesList当前阶段的标签集合
		public HistoryStagesGridAdapter(Context context,
				List<String> stagesList) {
			// mContext is declared at the bottom of the class; it must be set before the inflater
			// lookup below.
			mContext = context;
			this.stagesCheckBoxList = stagesList;
			// The flag array is sized from the incoming list, so a null list throws here rather
			// than later in getCount.
			isChice = new boolean[stagesCheckBoxList.size()];
			for (int i = 0; i < stagesCheckBoxList.size(); i++)
				isChice[i] = false;
			// The inflater comes from the context passed in, the activity itself when setStages
			// builds the adapter.
			mInflater = (LayoutInflater) mContext
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The grid shows exactly one cell per label in the current stage list.
		 */
		@Override
		public int getCount() {
			return stagesCheckBoxList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the label string itself; callers in this screen read labels from
			// historyStageLabels directly instead.
			return stagesCheckBoxList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the holder pattern: a row is inflated and styled only when no recycled view is
		 * offered, and later binds reuse the holder stored in the view tag. The checked state is
		 * reapplied on every bind from isChice.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HistoryStagesGridHolder holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.history_stages_container_item, null);
				holder = new HistoryStagesGridHolder();
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.check_box_history_stage_grid_item);
				// The padding and selector background turn the checkbox into a chip whose look
				// follows its checked state.
				holder.checkBox.setPadding(4, 4, 4, 4);
				holder.checkBox
						.setBackgroundResource(R.drawable.history_stages_checkbox_selector);
				// A transparent button drawable hides the standard tick box, so only the
				// background selector shows the checked state.
				holder.checkBox.setButtonDrawable(android.R.color.transparent);
				convertView.setTag(holder);
			} else {
				holder = (HistoryStagesGridHolder) convertView.getTag();
			}
			String info = stagesCheckBoxList.get(position);
			if (info != null) {
				holder.checkBox.setText(info);
			}

			// Set on every bind, because a recycled view still carries the checked state of
			// whatever row it showed before.
			if (isChice[position])
				holder.checkBox.setChecked(true);
			else
				holder.checkBox.setChecked(false);

			// The same recycled checkbox can be appended more than once, since this runs on every
			// bind.
			checkBoxList.add(holder.checkBox);

			return convertView;
		}

		/**
		 * Flips one flag and notifies the grid so getView redraws the chip. The click handler in
		 * setStages calls it a second time to undo the flip when the five-label limit is hit.
		 */
		public void chiceState(int post) {
			// 我们把choice[i]置反
			isChice[post] = !isChice[post];
			// 刷新列表，显示选中状态的变化
			this.notifyDataSetChanged();
		}

		/**
		 * Reads the flag after chiceState has flipped it; a position outside the current list
		 * throws ArrayIndexOutOfBoundsException.
		 */
		public boolean getChiceState(int post) {
			return isChice[post];
		}

		// stagesList当前阶段的标签集合
		public void refresh(List<String> stagesList) {
			// Replaces the label list and clears every flag. onCheckedChanged uses this when the
			// stage changes, so labels picked under another stage stay in choosedItemSet and in
			// the chip row but show unchecked here.
			stagesCheckBoxList = stagesList;
			isChice = new boolean[stagesCheckBoxList.size()];
			for (int i = 0; i < stagesCheckBoxList.size(); i++)
				isChice[i] = false;
			this.notifyDataSetChanged();
		}
		/**
		 * Replaces the label list and marks each label that is in the chosen set, compared with
		 * equals. For example, labels [a, b, c] with set {c} give flags [false, false, true]. A
		 * null or empty set clears all flags.
		 */
		public void refresh(List<String> stagesList,Set<String> hasChosedItemSet) {
			stagesCheckBoxList = stagesList;
			isChice = new boolean[stagesCheckBoxList.size()];
			if(hasChosedItemSet!=null&&hasChosedItemSet.size()>0){
				for (int i = 0; i < stagesCheckBoxList.size(); i++){
					if (!hasChosedItemSet.contains(stagesCheckBoxList.get(i))){
						isChice[i] =  false;
					}else{
						isChice[i] =  true;
					}
				}
			}else{
				for (int i = 0; i < stagesCheckBoxList.size(); i++)
					isChice[i] = false;
			}
			this.notifyDataSetChanged();
		}
		/**
		 * Joins the checked labels in list order, each followed by a comma, so checked a and c
		 * give "a,c," with the trailing comma kept.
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

		/**
		 * Holds the one checkbox of a grid cell, so getView skips findViewById on recycled rows.
		 */
		private class HistoryStagesGridHolder {
			public CheckBox checkBox;
		}

		private Context mContext;
	}

	/**
	 * Rebuilt by setImage whenever the image path array changes.
	 */
	private HistoryFormScreenGridViewImgAdapter gridAdapterImg;

	/**
	 * Used as the request code for the image picker and also as the result code that
	 * startCustomerInfoScreenFromCall sets before this screen finishes.
	 */
	public static final int RESULT_CODE_HISTORY_UPLOAD_IMG = 5;
	/**
	 * Request code for the image browser; a result under it removes one entry from imgUrls.
	 */
	public static final int RESULT_CODE_HISTORY_DELETE_IMG = 6;
	/**
	 * Disabled at the start of a save and re-enabled by whichever sync path ends the save.
	 */
	private Button buttonSave = null;
	/**
	 * The next-call and next-visit rows are shown by setInfo only for incoming and outgoing call
	 * reasons.
	 */
	private RelativeLayout mNextRetouch = null;
	private RelativeLayout mNextArrive = null;

	private TextView textViewName = null;
	private TextView textViewPhone = null;
	private TextView textViewWillingLevelCurrent = null;
	private TextView textViewWillingLevel = null;
	private TextView textViewCarType = null;
	private TextView textViewHistoryQuantity = null;
	private TextView textViewLastHistory = null;
	/**
	 * Reason icons: the initReason methods gray, disable, fade or hide them to show which reason
	 * is active.
	 */
	private ImageView imageViewArrive = null;
	private ImageView imageViewOut = null;
	private ImageView imageViewIn = null;
	private ImageView imageViewRemark = null;
	/**
	 * Free-text note for the entry, limited to 500 characters by the filter and watcher in
	 * initView.
	 */
	private EditText editTextContent = null;
	/**
	 * Grid of labels for the currently checked stage, driven by gridAdapter.
	 */
	private GridView gridViewStage = null;
	/**
	 * Image strip, shown only while imgUrls has at least one path.
	 */
	private NoScrollGridView gridViewImg = null;

	/**
	 * Seven stage buttons, zero to six; onCheckedChanged maps each one to a stage name in
	 * historyStagesSel and a label list in historyStageLabels.
	 */
	private RadioGroup radioGroupPhase = null;
	private RadioButton radioButtonZero = null;
	private RadioButton radioButtonOne = null;
	private RadioButton radioButtonTwo = null;
	private RadioButton radioButtonThree = null;
	private RadioButton radioButtonFour = null;
	private RadioButton radioButtonFive = null;
	private RadioButton radioButtonSix = null;
	/**
	 * Caption views beside the stage buttons; clicking one checks its button in onClick, and
	 * onCheckedChanged colours the active one with the main colour.
	 */
	private TextView textViewRadioOne;
	private TextView textViewRadioTwo;
	private TextView textViewRadioThree;
	private TextView textViewRadioFour;
	private TextView textViewRadioFive;
	private TextView textViewRadioSix;

	private TextView textViewRetouchTaskDate = null;// 下次致电时间
	private TextView textViewArriveTaskDate = null;// 下次到店时间
	@InjectView(R.id.text_view_me_customer_info_vehicle_booking_history_form_screen_imgload)
	private TextView textViewHistoryImgLoad;// 上传图片

	/**
	 * The entry being edited. initData loads or creates it, the click and dialog handlers change
	 * it, and save writes it locally and then to the server.
	 */
	private History history = null;
	private Context context = null;
	/**
	 * Taken from key_id; 0 means a new entry is being written rather than an existing one loaded.
	 */
	Long historyId = null;
	/**
	 * Time of the last accepted save click, used for the five-second repeat guard in onClick.
	 */
	long lastClick;
	private HistoryStagesGridAdapter gridAdapter = null;
	/**
	 * The key_reason extra; initData accepts only value_reason_arrive, value_reason_in,
	 * value_reason_out, value_reason_manual_arrive and value_reason_manual_remark, and finishes on
	 * anything else.
	 */
	private String reason = null;
	private String phase = null;

	private Long lScheduleDate = null;// 预计下次致电日期
	/**
	 * Midnight of the current day, recomputed in initData; both date pickers reject dates before
	 * it.
	 */
	private Date todayZero = new Date();
	/**
	 * syncWhen values for syncCustomer and updateCustomer: BEFORE continues into syncHistory,
	 * AFTER ends the chain and leaves the screen.
	 */
	private final int CUSTOMER_SYNC_BEFORE = 1;
	private final int CUSTOMER_SYNC_AFTER = 2;

	// 阶段
	private String historyStagesSel;
	// 子阶段共选
	private String historyStageLabelsSel;
	// 子阶段
	private List<String> historyStages = new ArrayList<String>();
	/**
	 * The label list the grid currently shows; it points at one of the per-stage lists below
	 * rather than at a copy.
	 */
	private List<String> historyStageLabels = new ArrayList<String>();

	/**
	 * Per-step label lists parsed from the StageLabels table by initBase. Arrays.asList gives
	 * fixed-size lists, so they can be read but not grown.
	 */
	private List<String> stageZeroList = new ArrayList<String>();
	private List<String> stageOneList = new ArrayList<String>();
	private List<String> stageTwoList = new ArrayList<String>();
	private List<String> stageThreeList = new ArrayList<String>();
	private List<String> stageFourList = new ArrayList<String>();
	private List<String> stageFiveList = new ArrayList<String>();
	private List<String> stageSixList = new ArrayList<String>();

	/**
	 * Set in setInfo from history; setOption, the dialog and the save check read it.
	 */
	private Customer customer;
	/**
	 * Local file paths of the images attached so far. insert grows it by one and delete shrinks it
	 * by one; onClick refuses to open the picker once it holds IMAGE_NUM entries.
	 */
	private String[] imgUrls = null;
	/**
	 * Upper bound on images per entry, checked before opening the picker and after every add or
	 * remove.
	 */
	private final int IMAGE_NUM = 5;

	private final int RESULT_CODE_BOOKING = 7;
	private final int RESULT_CODE_DELIVERY = 8;

	/**
	 * When non-null at save time, its vehicle and personal fields are copied onto history and the
	 * customer, and save updates the customer remotely instead of going straight to syncHistory.
	 */
	private VehicleCustomer vehicleCustomer = null;

	/**
	 * Only the level name, cut from the dialog entry; the offline save paths write it onto the
	 * customer.
	 */
	private String willingLevelNameChoose;// 意向等级选择显示在UI上
	/**
	 * Five chip slots for the chosen labels; resetChoosedItemdLabel shows as many as there are
	 * labels.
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
	 * Remove icons on the chips; onClick passes the matching chip text to resetChoosedItemdLabel
	 * with "del".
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
	 * Chip captions, filled in choosedItemSet insertion order.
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
	 * Two chip rows; the second row, ll_label2, is shown only when four or five labels are chosen.
	 */
	@InjectView(R.id.ll_lable1)
	private LinearLayout ll_label1;
	@InjectView(R.id.ll_lable2)
	private LinearLayout ll_label2;

	/**
	 * Set before syncCustomer on save and by syncHistory(true); the sync success handlers clear it
	 * only after starting the image upload service on Wi-Fi.
	 */
	private Boolean fromSave = false;// 保存时需要同步商谈附带的图片
	/**
	 * Read from key_history_is_note; when true, the next-call and next-visit rows refuse changes.
	 */
	private Boolean isNote = false;// 是否为备注
	/**
	 * Panel shown by the initReason methods only when the logged-in user is the customer's
	 * consultant.
	 */
	private LinearLayout mLinearLayout;

	private final int RESULT_CODE_LOSE_REASON = 9;// 丢单原因的选择
	/**
	 * Set in initData to 181 days after today's midnight; the next-call picker rejects dates after
	 * it.
	 */
	private Date sixMonthLatterZero = new Date();// 距离今天半年的日期，用于判断下次致电的日期设置

	/**
	 * Starts the NBS trace for this activity right after the base onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NBSTraceEngine.startTracing(getClass().getName());
	}

	/**
	 * NBS lifecycle hooks wrap each callback with the class name so traces line up with the
	 * activity.
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
		super.onPostCreate(savedInstanceState);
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
	/**
	 * Binds the layout and every view field that initData, setInfo and the click handlers use
	 * later, and installs the note length guard.
	 */
	@Override
	protected void initView() {
		super.initView();
		XLog.d("CustomerInfoVehicleBookingHistoryFormScreenLose");
		setContentView(R.layout.customer_info_vehicle_booking_history_form_screen_lose);

		// Reports app start to the push agent each time this screen builds its views.
		PushAgent mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();

		buttonSave = (Button) findViewById(R.id.button_customer_info_vehicle_booking_history_form_screen_save);
		textViewName = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_name);
		textViewPhone = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_phone);
		textViewWillingLevelCurrent = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_willing_level_current);
		textViewCarType = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_car_type);
		textViewHistoryQuantity = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_history_quantity);
		textViewLastHistory = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_last_history);
		imageViewArrive = (ImageView) findViewById(R.id.image_view_customer_info_vehicle_booking_history_form_screen_arrive);
		imageViewOut = (ImageView) findViewById(R.id.image_view_customer_info_vehicle_booking_history_form_screen_out);
		imageViewIn = (ImageView) findViewById(R.id.image_view_customer_info_vehicle_booking_history_form_screen_in);
		imageViewRemark = (ImageView) findViewById(R.id.image_view_customer_info_vehicle_booking_history_form_screen_remark);
		editTextContent = (EditText) findViewById(R.id.edit_text_customer_info_vehicle_booking_history_form_screen_content);
		gridViewStage = (GridView) findViewById(R.id.grid_view_history_stages_check_box_list);
		gridViewImg = (NoScrollGridView) findViewById(R.id.grid_View_customer_info_vehicle_booking_history_form_screen_img);

		radioGroupPhase = (RadioGroup) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_container);
		radioButtonZero = (RadioButton) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioZero);
		radioButtonOne = (RadioButton) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioOne);
		radioButtonTwo = (RadioButton) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioTwo);
		radioButtonThree = (RadioButton) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioThree);
		radioButtonFour = (RadioButton) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioFour);
		radioButtonFive = (RadioButton) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioFive);
		radioButtonSix = (RadioButton) findViewById(R.id.radio_group_customer_info_vehicle_booking_history_form_screen_radioSix);
		// Registered before setDefaultStages runs, so checking a button there fires
		// onCheckedChanged and loads that stage's labels.
		radioGroupPhase.setOnCheckedChangeListener(this);
		textViewRadioOne = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_one);
		textViewRadioTwo = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_two);
		textViewRadioThree = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_three);
		textViewRadioFour = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_four);
		textViewRadioFive = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_five);
		textViewRadioSix = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_six);

		textViewWillingLevel = (TextView) findViewById(R.id.text_view_customer_info_vehicle_booking_history_form_screen_willing_level);
		mNextRetouch = (RelativeLayout) findViewById(R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_retouch_task);
		mNextArrive = (RelativeLayout) findViewById(R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_arrive_task);
		mLinearLayout = (LinearLayout) findViewById(R.id.lilay_2);

		// 限制商谈内容长度
		editTextContent
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
						501) });

		// Works with the 501-character filter above: the filter lets one character past the limit
		// through, so this watcher can see length 501, drop the character before the cursor and
		// show the 500-character toast.
		editTextContent.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionEnd;
			private int selectionStart;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Keeps the full current text so afterTextChanged can check its length.
				temp = s;

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Resets the note background on every edit.
				editTextContent
						.setBackgroundResource(R.drawable.history_edit_text_bg);
				selectionStart = editTextContent.getSelectionStart();
				selectionEnd = editTextContent.getSelectionEnd();
				// For example, typing one more character at the end of 500 gives length 501 and a
				// cursor at 501, so delete(500, 501) removes just that character.
				if (temp.length() > 500) {
					s.delete((selectionStart - 1), selectionEnd);
					int tempSelection = selectionEnd;
					// setText runs this watcher again, but the text is now at most 500 long, so
					// the branch is not taken a second time.
					editTextContent.setText(s);
					editTextContent.setSelection(tempSelection);
					UIUtil.toastCenter("商谈内容最多只能输入500个字");
				}
			}
		});
	}

	/**
	 * Validates the intent, loads or creates the History, sets its reason from the reason extra,
	 * and then builds the stage grid, the customer summary and the image strip. Each failure shows
	 * a toast and calls finish.
	 */
	@Override
	protected void initData() {
		super.initData();

		context = this;

		// Truncates the current time to midnight so that date checks compare against the start of
		// the day, not the current hour.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		todayZero = c.getTime();
		// For example, if today's midnight is day D, sixMonthLatterZero is midnight of day D+181,
		// the last day the next-call picker allows.
		c.add(Calendar.DAY_OF_YEAR,181);
		sixMonthLatterZero = c.getTime();
		reason = getIntent().getStringExtra("key_reason");
		isNote = getIntent().getBooleanExtra("key_history_is_note", false);
		// finish does not end this method; the if-else chain is what skips the rest of setup after
		// a missing or unknown reason.
		if (null == reason) {
			UIUtil.toastLong("参数传递失败");
			finish();
		} else if (!reason.equals("value_reason_arrive")
				&& !reason.equals("value_reason_in")
				&& !reason.equals("value_reason_out")
				&& !reason.equals("value_reason_manual_arrive")
				&& !reason.equals("value_reason_manual_remark")) {
			UIUtil.toastLong("参数错误");
			finish();
		} else {
			// key_schedule_date defaults to 0 when absent.
			lScheduleDate = getIntent().getLongExtra(
					"key_schedule_date", 0);

			// Autoboxes the extra; the comparison below unboxes it, and 0 means no entry id was
			// passed.
			historyId = getIntent().getLongExtra("key_id", 0);
			if (historyId != 0) {
				// An id that no longer exists locally ends the screen rather than falling back to
				// a new entry.
				history = HistoryService.getInstance().load(historyId);
				if (history == null) {
					UIUtil.toastLong("数据获取失败");
					finish();
					return;
				} else {
					// The voice file upload is tried only for entries the server already knows
					// about.
					if (history.getRemoteId() != null
							&& !"".equals(history.getRemoteId()))
						uploadVoiceRecord();
				}
			} else {
				// New entry: the customer id is required and must load locally, otherwise the
				// screen finishes.
				history = new History();
				Long customerId = getIntent().getLongExtra(
						"key_customer_id", 0);
				if (customerId == 0) {
					UIUtil.toastLong("数据获取失败");
					finish();
					return;
				}
				Customer customer = CustomerService.getInstance().load(
						customerId);
				if (customer == null) {
					UIUtil.toastLong("数据获取失败");
					finish();
					return;
				}
				Long calldateOn = getIntent().getLongExtra(
						"key_calldate_on", 0);
				String reasonA = getIntent().getStringExtra(
						"key_reason");
				// Call details below are recorded only when the call time, the reason and a
				// non-zero duration were all passed.
				Integer duration = getIntent().getIntExtra(
						"key_duration", 0);
				// Only the call reasons are mapped here, with or without a call duration. Remark
				// and arrive reasons are mapped after this block, for both new and loaded records.
				if (reason.equals("value_reason_out")) {
					history.setReason("去电");
				} else if (reason.equals("value_reason_in")) {
					history.setReason("来电");
				}
				if (calldateOn != 0 && reasonA != null && duration != 0) {
					Calendar cc = Calendar.getInstance();
					cc.setTimeInMillis(calldateOn);
					// The millisecond extra becomes the call time through a Calendar.
					history.setCallOn(cc.getTime());
					history.setCallDuration(duration);
					String retouchTaskId = getIntent().getStringExtra(
							"key_retouch_task_id");
					// Call-linked entries also need a retouch task id; a missing or empty id ends
					// the screen.
					if (retouchTaskId==null||"".equals(retouchTaskId)) {
						UIUtil.toastLong("回访任务id传递失败");
						finish();
						return;
					}
					RetouchTask retouchTask = RetouchTaskService.getInstance()
							.load(retouchTaskId);
					if (retouchTask == null) {
						UIUtil.toastLong("回访任务id传递失败");
						finish();
					}
					// The retouch task id is stored on the entry, and the entry is flagged as
					// manual.
					history.setRetouchTaskId(retouchTaskId);
					history.setIsManual(true);
				}
				// Links the new entry to the customer and the logged-in user, stamps the contact
				// time and copies both phone numbers.
				history.setCustomer(customer);
				history.setRemoteCustomerId(customer.getRemoteId());
				history.setUser(App.getLoginUser());
				history.setUserPhone(App.getLoginUser().getPhone());
				history.setContactOn(new Date());
				history.setCustomerPhone(customer.getPhone());
			}

			// Runs for loaded and new entries alike, so for these reasons any reason a loaded
			// entry already had is replaced.
			if (reason.equals("value_reason_manual_remark"))
				history.setReason("备注");
			else if (reason.equals("value_reason_manual_arrive"))
				history.setReason("到店");
			else if (reason.equals("value_reason_arrive")) {
				history.setReason("到店");

				// An arrival reason needs an arrive task id; the task must exist and belong to the
				// same customer, compared as int values of the two ids.
				String arriveTaskId = getIntent().getStringExtra(
						"key_arrive_task_id");
				if (arriveTaskId==null||"".equals(arriveTaskId)) {
					UIUtil.toastLong("到店任务id传递失败");
					finish();
					return;
				}
				ArriveTask arriveTask = ArriveTaskService.getInstance().load(
						arriveTaskId);
				if (arriveTask == null
						|| arriveTask.getCustomerId().intValue() != history
								.getCustomerId().intValue()) {
					UIUtil.toastLong("到店任务id传递失败");
					finish();
				}
				history.setArriveTaskId(arriveTaskId);
			}
			phase = getIntent().getStringExtra("key_phase");
			// Stage grid first, then the customer summary and reason view. imgUrls is still null
			// here, so setImage hides the image strip.
			initBase();
			setInfo();
			setImage();
		}

	}

	/**
	 * Closes the page-tracking session that onResume opened.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("HistoryFormScreen");
		MobclickAgent.onPause(this);
	}

	/**
	 * Opens page tracking for this screen on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("HistoryFormScreen");
		MobclickAgent.onResume(this);
	}

	/**
	 * Fills the customer summary, decides which reason controls and date rows to show, and starts
	 * loading the willing-level choices for the dialog.
	 */
	private void setInfo() {
		// Stores the entry's customer in the field that setOption, the level dialog and the save
		// check read later.
		customer = history.getCustomer();

		// Next-call and next-visit rows appear only for incoming and outgoing calls; arrival and
		// remark entries hide them.
		if(reason.equals("value_reason_in")
				||reason.equals("value_reason_out") ){
			mNextRetouch.setVisibility(View.VISIBLE);
			mNextArrive.setVisibility(View.VISIBLE);

		}else{
			mNextRetouch.setVisibility(View.GONE);
			mNextArrive.setVisibility(View.GONE);

		}
		// The willing-level badge is grayed for the four closed customer statuses listed here.
		if ("成交客户".equals(customer.getStatus())
				|| "订车申请战败".equals(customer
						.getStatus())
				|| "申请战败".equals(customer
						.getStatus())
				|| "战败客户".equals(customer.getStatus())) {
			ImageUtil.gray(textViewWillingLevel.getBackground());
		}
		// A blank model shows a single space so the row keeps its height.
		if(StringUtil.isNotEmpty(customer.getModelStat())){
			textViewCarType.setText(customer.getModelStat());
		}else{
			textViewCarType.setText(" ");
		}
		// If the date format throws, only the label is shown.
		if (customer.getLatestContactOn() != null)
			try {
				textViewLastHistory.setText("上次商谈:"
						+ DateUtil.richFormat(customer.getLatestContactOn()));
			} catch (Exception e1) {
				textViewLastHistory.setText("上次商谈:");
			}
		// A missing count is shown as 0.
		if (customer.getHistoryCount() != null) {
			textViewHistoryQuantity.setText("商谈:" + customer.getHistoryCount()
					+ "次");
		} else {
			textViewHistoryQuantity.setText("商谈:" + 0 + "次");
		}
		// 异步获取意向度信息
		if ("O".equals(customer
				.getWillingLevel())) {
			// A customer at level O gets O as the only dialog option, and the server is not
			// queried.
			willingLevelNames = new String[] { "O" };
		} else {
			// Queries all willing levels; success parses them on a background thread, and failure
			// builds the options from the levels already stored locally.
			WillingLevelRemoteService.getInstance().queryAll(
					new AsyncCallBack<Response<String>>() {

						@Override
						public void onSuccess(
								final Response<String> response) {
							super.onSuccess(response);

							// The parse and the local saves run off the main thread, and this
							// thread writes willingLevelNames when it finishes.
							new Thread(new Runnable() {
								List<WillingLevelDTO> list = null;

								@Override
								public void run() {
									android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
									// 数据保存到本地
									try {
										// 将json数据变为对象
										Gson gson = Constants.GSON_SDF;
										// A TypeToken captures the generic list type that the Gson
										// call needs.
										Type type = new TypeToken<List<WillingLevelDTO>>() {
										}.getType();
										list = (List<WillingLevelDTO>) NBSGsonInstrumentation.fromJson(
												gson, response.getData(), type);

									} catch (Exception e) {
										e.printStackTrace();
									}
									// An empty or unparsable response leaves willingLevelNames
									// unchanged.
									if (list != null && list.size() > 0) {
										List<String> willingLevelNameList = new ArrayList<String>();
										for (WillingLevelDTO willingLevelDTO : list) {
											if (StringUtil
													.isNotEmpty(willingLevelDTO
															.getGapDay())) {
												// Cuts a decimal part from numeric strings, so a gap
												// of "7.0" becomes "7"; times is trimmed the same
												// way, or set to "" when empty.
												int gapDayDot = willingLevelDTO
														.getGapDay()
														.lastIndexOf(".");
												if (gapDayDot != -1)
													willingLevelDTO
															.setGapDay(willingLevelDTO
																	.getGapDay()
																	.substring(
																			0,
																			gapDayDot));
												if (StringUtil
														.isNotEmpty(willingLevelDTO
																.getTimes())) {
													int timesDot = willingLevelDTO
															.getTimes()
															.lastIndexOf(".");
													if (timesDot != -1)
														willingLevelDTO
																.setTimes(willingLevelDTO
																		.getTimes()
																		.substring(
																				0,
																				timesDot));
												} else {
													willingLevelDTO.setTimes("");
												}
											}
											// Each level is stored locally, which is what the
											// failure branch below reads when the server cannot be
											// reached.
											WillingLevelService.getInstance()
													.save(willingLevelDTO
															.toWillingLevel());

											if (StringUtil
													.isNotEmpty(willingLevelDTO
															.getRepresent())) {
												// Entries use the form "name    represent" with four
												// spaces; the dialog's save handler splits on that
												// run of spaces, so "A    xyz" yields A.
												willingLevelNameList
														.add(willingLevelDTO
																.getName()
																+ "    "
																+ willingLevelDTO
																		.getRepresent());
											} else {
												// A level without a description is still listed,
												// with a dash placeholder after the same four-space
												// separator.
												willingLevelNameList
														.add(willingLevelDTO
																.getName()
																+ "    - - - -");
											}
										}
										willingLevelNames = willingLevelNameList
												.toArray(new String[willingLevelNameList
														.size()]);
									}
								}
							}).start();
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);

							// Offline fallback: the option list is built from the locally stored
							// levels.
							List<WillingLevel> list = WillingLevelService
									.getInstance().loadAll();

							if (list != null && list.size() > 0) {
								List<String> willingLevelNameList = new ArrayList<String>();
								for (WillingLevel willingLevel : list) {
									if (StringUtil.isNotEmpty(willingLevel
											.getRepresent())) {
										willingLevelNameList
												.add(willingLevel.getName()
														+ "    "
														+ willingLevel
																.getRepresent());
									} else {
										// Among levels without a description, O, F and O(订车) are
										// left out of the list.
										if ("O"
												.equals(willingLevel.getName())
												|| "F"
														.equals(willingLevel
																.getName())
												|| "O(订车)"
														.equals(willingLevel
																.getName()))
											continue;
										// With a day value the entry spells out the push interval
										// and count, and whether a task is pushed on the card's
										// first day, which is treated as not pushed when that flag
										// is null.
										if (StringUtil.isNotEmpty(willingLevel
												.getDay())) {
											StringBuilder levelMsgSb = new StringBuilder(
													"");
											if (willingLevel.getFirstRetouch() != null) {
												levelMsgSb
														.append(willingLevel
																.getName())
														.append("    ")
														.append("每")
														.append(willingLevel
																.getGapDay())
														.append("天推送一次，")
														.append("共")
														.append(willingLevel
																.getTimes())
														.append("次。")
														.append("建卡当天")
														.append(willingLevel
																.getFirstRetouch() ? "推送任务"
																: "不推送任务");
											} else {
												levelMsgSb
														.append(willingLevel
																.getName())
														.append("    ")
														.append("每")
														.append(willingLevel
																.getGapDay())
														.append("天推送一次，")
														.append("共")
														.append(willingLevel
																.getTimes())
														.append("次。")
														.append("建卡当天不推送任务");
											}
											willingLevelNameList
													.add(levelMsgSb.toString());
											continue;
										} else {
											// Without a day value, a level is listed only when its
											// first-day flag is set, either true or false.
											if (willingLevel.getFirstRetouch() != null) {
												if (willingLevel
														.getFirstRetouch()) {
													willingLevelNameList
															.add(willingLevel
																	.getName()
																	+ "    建卡当天推送任务");
												} else {
													willingLevelNameList
															.add(willingLevel
																	.getName()
																	+ "    ——");
												}
											}
										}
									}
								}
								willingLevelNames = willingLevelNameList
										.toArray(new String[willingLevelNameList
												.size()]);
							}
						}
					});
		}

		textViewName.setText(customer.getName());
		textViewPhone.setText(customer.getPhone());
		// Any level containing F is shown as 战败 instead of the raw level.
		if (customer.getWillingLevel() != null
				&& customer.getWillingLevel().contains("F")) {
			textViewWillingLevelCurrent.setText("战败");
		} else {
			textViewWillingLevelCurrent.setText(customer.getWillingLevel());
		}
		// An empty level shows the placeholder drawable; otherwise a plain white background with
		// the level text.
		if (customer.getWillingLevel() == null
				|| "".equals(customer.getWillingLevel())) {
			textViewWillingLevel
					.setBackgroundResource(R.drawable.contact_willing_level_big);
		} else {
			textViewWillingLevel.setBackgroundResource(R.color.white);
			if (customer.getWillingLevel().contains("F")) {
				textViewWillingLevel.setText("战败");
			} else {
				textViewWillingLevel.setText(customer.getWillingLevel());
			}
		}
		if ("value_status_deal".equals(reason)
				|| "value_status_lose".equals(reason)
				|| "value_status_lose_apply"
						.equals(reason)) {
			XLog.d("订车战败商谈的小图标部分~~~~CustomerInfoVehicleBookingHistoryFormScreenLose~~~~~~~~~");
		}
		// Sets up the reason icons and hint for the entry's reason; the call reasons come from
		// initData for new entries.
		if (history.getReason().equals("备注")) {
			initReasonManualRemark();
		} else if (history.getReason().equals("到店")) {
			initReasonArrive();
		} else if ((history.getReason().equals("来电"))) {
			initReasonIn();
		} else if (history.getReason().equals("去电")) {
			initReasonOut();
		}
		// Runs after the reason setup, so its graying of closed or foreign customers wins.
		setOption();
		// Shows the customer's existing schedule date in the next-call row.
		if (customer.getScheduleDate() != null) {
			textViewRetouchTaskDate
					.setBackgroundResource(R.color.white);
			textViewRetouchTaskDate
					.setText(Constants.SDF_YMD.format(customer.getScheduleDate()));
		}
	}

	/**
	 * 成交客户或非本人客户时，意向等级置灰
	 */
	private void setOption() {
		// A dealt customer keeps its level text on a grayed badge, or shows the grayed placeholder
		// when it has no level.
		if ("成交客户".equals(history.getCustomer()
				.getStatus())) {
			ImageUtil.gray(textViewWillingLevel.getBackground());
			if (history.getCustomer().getWillingLevel() != null
					&& !"".equals(history.getCustomer().getWillingLevel())) {
				if (customer.getWillingLevel().contains("F")) {
					textViewWillingLevel.setText("战败");
				} else {
					textViewWillingLevel.setText(history.getCustomer()
							.getWillingLevel());
				}
			} else {
				textViewWillingLevel
						.setBackgroundResource(R.drawable.contact_willing_level_big);
				ImageUtil.gray(textViewWillingLevel.getBackground());
			}
		}
		// For another consultant's customer the badge is blanked and grayed whatever the status.
		if (customer.getConsultantId() != null
				&& !customer.getConsultantId().equals(App.getLoginUser().getId())) {
			textViewWillingLevel
			.setBackgroundResource(R.drawable.contact_willing_level_big);
			textViewWillingLevel.setText("");
			ImageUtil.gray(textViewWillingLevel.getBackground());
		}
	}

	/**
	 * Dispatches clicks by view id. Every early return in the switch calls onClickEventExit first,
	 * and the normal path reaches it at the end, so trace enter and exit stay paired.
	 */
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		switch (view.getId()) {
		// Chip remove icons: the chip text is the label to drop from choosedItemSet.
		case R.id.imgview_label1:
			XLog.d("imgview_label1 is click~~~~~~~~~~~~~~~~~~~~~~");
			XLog.d("textview_label1 text "+textview_label1.getText().toString()+"~~~~~~~~~~~~~~~~~~~~~~");
			if(textview_label1.getText()!=null&&textview_label1.getText().toString()!=null){
				resetChoosedItemdLabel(textview_label1.getText().toString(),"del");
			}
			break;
		case R.id.imgview_label2:
			if(textview_label2.getText()!=null&&textview_label2.getText().toString()!=null){
				resetChoosedItemdLabel(textview_label2.getText().toString(),"del");
			}
			break;
		case R.id.imgview_label3:
			if(textview_label3.getText()!=null&&textview_label3.getText().toString()!=null){
				resetChoosedItemdLabel(textview_label3.getText().toString(),"del");
			}
			break;
		case R.id.imgview_label4:
			if(textview_label4.getText()!=null&&textview_label4.getText().toString()!=null){
				resetChoosedItemdLabel(textview_label4.getText().toString(),"del");
			}
			break;
		case R.id.imgview_label5:
			if(textview_label5.getText()!=null&&textview_label5.getText().toString()!=null){
				resetChoosedItemdLabel(textview_label5.getText().toString(),"del");
			}
			break;
			
		// Only the customer's own consultant can change the next call, and never on a note. An
		// empty date opens the picker; a set date first asks whether to clear it or choose again.
		case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_retouch_task:
			if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			if (isNote) {
				UIUtil.toastCenter("当前类型为备注，不能修改下次致电信息");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			if (textViewRetouchTaskDate.getText().toString().equals("")) {
				showRetouchTaskDate();
			} else {
				UIUtil.confirm(this, "提示", null, "取消选择",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Clearing removes the date from the entry and restores the
								// empty-row drawable.
								history.setRetouchOn(null);
								textViewRetouchTaskDate.setText("");
								textViewRetouchTaskDate
										.setBackgroundResource(R.drawable.contact_out_big);
							}
						}, "重新选择",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showRetouchTaskDate();
							}
						});
			}
			break;
			
		// Same rules as the next-call row, applied to the next shop visit date.
		case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_arrive_task:
			if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			if (isNote) {
				UIUtil.toastCenter("当前类型为备注，不能修改下次到店电信息");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			if (textViewArriveTaskDate.getText().toString().equals("")) {
				showArriveTaskDate();
			} else {
				UIUtil.confirm(this, "提示", null, "取消选择",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								textViewArriveTaskDate.setText("");
								textViewArriveTaskDate
										.setBackgroundResource(R.drawable.contact_arrive_big);
								history.setShopVisitOn(null);
							}
						}, "重新选择",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showArriveTaskDate();
							}
						});
			}
			break;
		case R.id.image_button_customer_info_vehicle_booking_history_form_screen_back:// 返回按钮
			onBackPressed();
			break;
		// Save accepts at most one click per five seconds: clicks at t and t+3000 ms reject the
		// second, and a rejected click does not move lastClick.
		case R.id.button_customer_info_vehicle_booking_history_form_screen_save:
			if (System.currentTimeMillis() - lastClick > 5000) {
				lastClick = System.currentTimeMillis();
			} else {
				UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// Joins the chosen labels in insertion order with trailing commas, so {a, b} gives
			// "a,b,"; it stays null when nothing is chosen.
			String selecttabs = null;
			StringBuilder selecttabsSb = new StringBuilder("");
			if (choosedItemSet != null && choosedItemSet.size() != 0) {
				for (String item : choosedItemSet) {
					selecttabsSb.append(item + ",");
				}
				selecttabs = selecttabsSb.toString();
			}

			// Each image path that still exists on disk becomes an unsynced HistoryImage record,
			// and the record names are joined into history images.
			if (imgUrls != null && imgUrls.length > 0) {
				StringBuffer sb = new StringBuffer();
				long lastNameTime = 0;
				for (int i = 0; i < imgUrls.length; i++) {
					if (new File(imgUrls[i]).exists()) {
						HistoryImage historyImage = new HistoryImage();
						historyImage.setIsUploaded(false);
						// Names are userId_millis and must differ, so two images read in the same
						// millisecond 1000 get 1000 and 1001.
						long nameTime = Math.max(System.currentTimeMillis(), lastNameTime + 1);
						lastNameTime = nameTime;
						historyImage.setName(App.getLoginUser().getId() + "_"
								+ nameTime);
						historyImage.setUri(imgUrls[i]);
						historyImage.setIsSync(false);
						HistoryImageService.getInstance().save(historyImage);
						sb.append(historyImage.getName() + ",");
					}
				}
				// Drops the trailing comma from the name list; if no file existed, images stays
				// unchanged.
				if (sb.length() > 0) {
					history.setImages(sb.toString().substring(0, sb.length() - 1));
				}
			}

			// Label string without its trailing comma, for example "a,b".
			if (selecttabs != null && !"".equals(selecttabs)) {
				// 去除最后一个的逗号
				historyStageLabelsSel = selecttabs.substring(0,
						selecttabs.length() - 1);
				history.setStageLabels(historyStageLabelsSel);
			}
			// The stage name from the radio group is stored even when no labels are chosen.
			history.setStages(historyStagesSel);
			// Blocks a second save; every path that ends the save turns it back on.
			buttonSave.setEnabled(false);
			history.setDescription(editTextContent.getText().toString());
			history.setIsSync(false);
			// 战败客户的商谈中属性全为空时不添加
			History historyLocal = HistoryService.getInstance().getBySave(history);
			// Reusing a matching local record's id makes the save below update that row.
			if (historyLocal != null)
				history.setId(historyLocal.getId());
			// The entry is saved unless it is new, has no labels, images, description or level
			// change, and the customer's level contains F. For example, an empty new entry for an
			// F customer is refused with a toast.
			if (!(history.getId() == null || history.getId() == 0)
					|| !StringUtil.isEmpty(history.getStageLabels())
					|| !StringUtil.isEmpty(history.getImages())
					|| !StringUtil.isEmpty(history.getDescription())
					|| !StringUtil.isEmpty(history.getWillingLevel())
					|| customer == null
					|| customer.getWillingLevel() == null
					|| !customer.getWillingLevel().contains("F")) {
				HistoryService.getInstance().save(history);
			}else{
				UIUtil.toastCenter("不可以添加空的备注商谈");
				buttonSave.setEnabled(true);
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			
			// The loading dialog stays up until routeHistoryAction or one of the sync callbacks
			// dismisses it.
			UIUtil.showLoadingDialog(this);
			// Copies vehicle and deal fields onto the entry and personal fields onto its customer
			// before any upload.
			if (vehicleCustomer != null) {
				history.setColor(vehicleCustomer.getColor());
				history.setDeposit(vehicleCustomer.getDeposit());
				history.setPayMode(vehicleCustomer.getPayMode());
				history.setScheduleDeliveryOn(vehicleCustomer
						.getScheduleDeliveryOn());
				history.setBuyPriceD(vehicleCustomer.getBuyPriceD());
				history.setPriceDiscountD(vehicleCustomer.getPriceDiscountD());
				history.setCarNo(vehicleCustomer.getCarNo());
				history.setVinNumber(vehicleCustomer.getVinNumber());
				history.setEngineNo(vehicleCustomer.getEngineNo());
				history.setIsInsureIn(vehicleCustomer.getIsInsureIn());
				history.setGift(vehicleCustomer.getGift());
				history.setIsDecorate(vehicleCustomer.getIsDecorate());
				history.setDecoration(vehicleCustomer.getDecoration());
				history.getCustomer().setName(vehicleCustomer.getName());
				history.getCustomer().setSex(vehicleCustomer.getSex());
				history.getCustomer().setAge(vehicleCustomer.getAge());
				history.getCustomer().setBirthday(vehicleCustomer.getBirthday());
				history.getCustomer().setOwnerName(
						vehicleCustomer.getOwnerName());
				history.getCustomer().setOwnerPhone(
						vehicleCustomer.getOwnerPhone());
				history.getCustomer().setCreateReason(
						vehicleCustomer.getCreateReason());
				history.getCustomer()
						.setCampaignId(vehicleCustomer.getCampaignId());
				history.getCustomer().setJob(vehicleCustomer.getJob());

				history.getCustomer().setReplace(vehicleCustomer.getReplace());
				// Trade-in details are copied only when the replace value is 置换.
				if (vehicleCustomer.getReplace().equals("置换")) {
					history.getCustomer().setReplaceCarType(
							vehicleCustomer.getReplaceCarType());
					history.getCustomer().setReplaceBuyOn(
							vehicleCustomer.getReplaceBuyOn());
					history.getCustomer().setReplaceMileage(
							vehicleCustomer.getReplaceMileage());
				}
				history.getCustomer()
						.setCompareCar(vehicleCustomer.getCompareCar());
				history.getCustomer().setRemarkB(vehicleCustomer.getRemarkB());
			}
			// An unsynced customer or one without a remote id is uploaded first. Otherwise a
			// changed vehicle customer is updated first, and in all other cases the entry goes
			// straight to syncHistory.
			if (!Boolean.TRUE.equals(history.getCustomer().getIsSync())
					|| history.getCustomer().getRemoteId() == null) {
				fromSave = true;
				syncCustomer(CUSTOMER_SYNC_BEFORE);
			} else if (vehicleCustomer != null) {
				updateCustomer(CUSTOMER_SYNC_BEFORE);
			} else {
				syncHistory(true);
			}
			break;
		// Caption clicks check their radio button, which runs onCheckedChanged.
		case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_one: {
			radioGroupPhase.check(radioButtonOne.getId());
		}
			break;
		case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_two: {
			radioGroupPhase.check(radioButtonTwo.getId());
		}
			break;
		case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_three: {
			radioGroupPhase.check(radioButtonThree.getId());
		}
			break;
		case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_four: {
			radioGroupPhase.check(radioButtonFour.getId());
		}
			break;
		case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_five: {
			radioGroupPhase.check(radioButtonFive.getId());
		}
			break;
		case R.id.text_view_customer_info_vehicle_booking_history_form_screen_radio_six: {
			radioGroupPhase.check(radioButtonSix.getId());
		}
			break;

		// 去电
		case R.id.image_view_customer_info_vehicle_booking_history_form_screen_out: {
			// Choosing the reason already active does nothing.
			if (history.getReason().equals("去电")) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// The call reasons only change the stored reason; the icons keep their current state.
			history.setReason("去电");
		}
			break;
		// 来电
		case R.id.image_view_customer_info_vehicle_booking_history_form_screen_in: {
			if (history.getReason().equals("来电")) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			history.setReason("来电");
		}
			break;
		case R.id.image_view_customer_info_vehicle_booking_history_form_screen_remark: {
			if (history.getReason().equals("备注")) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// Remark and manual arrival also restyle the icons and badge through their init
			// methods.
			history.setReason("备注");

			initReasonManualRemark();
		}
			break;
		case R.id.image_view_customer_info_vehicle_booking_history_form_screen_arrive: {
			if (history.getReason().equals("到店")) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			history.setReason("到店");

			initReasonManualArrive();
		}
			break;
		// At IMAGE_NUM images the picker is not opened and the upload button is grayed. Otherwise
		// the current count is passed as key_album_size.
		case R.id.text_view_me_customer_info_vehicle_booking_history_form_screen_imgload:
			if (imgUrls != null && imgUrls.length >= IMAGE_NUM) {
				UIUtil.toastLong("一个商谈记录最多添加" + IMAGE_NUM + "张图片");
				initHistoryImgManualGray(true);
				NBSEventTraceEngine.onClickEventExit();
				return;
			} else {
				initHistoryImgManualGray(false);
			}
			Intent intent = new Intent(this, HistoryFormImgLoadScreen.class);
			if (imgUrls != null)
				intent.putExtra("key_album_size",
						String.valueOf(imgUrls.length));
			startActivityForResult(intent, RESULT_CODE_HISTORY_UPLOAD_IMG);
			break;
		// Only the customer's own consultant can change the level, and not when the status is 申请战败
		// or 成交客户, or when the entry is already marked as a deal or a loss.
		case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_willing_level:
			// 销售顾问自己的客户
			if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			if ("申请战败"
					.equals(history.getCustomer().getStatus())) {
				UIUtil.toastLong("当前状态是申请战败，您不能进行此操作");
				NBSEventTraceEngine.onClickEventExit();
				return;
			} else if ("成交客户".equals(history.getCustomer()
					.getStatus())) {
				UIUtil.toastLong("已成交，不可选择意向等级");
				NBSEventTraceEngine.onClickEventExit();
				return;
			} else if ((history.getIsDeal() != null && history.getIsDeal())
					|| history.getIsLost() != null && history.getIsLost()) {
				UIUtil.toastLong("意向等级，成交和申请战败不可以同时选择");
				NBSEventTraceEngine.onClickEventExit();
				return;
			} else {
				showWillingLevelDialog();
			}
			break;

		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Dialog options, empty until setInfo's query or local fallback fills them; the dialog gets
	 * whatever array is here when it opens.
	 */
	private String[] willingLevelNames = new String[] {};

	/**
	 * 意向等级对话框
	 */
	private void showWillingLevelDialog() {
		// The dialog starts from the entry's chosen level, or from the customer's level when the
		// entry has none.
		new WillingLevelDialog(this, history.getWillingLevel() == null ? customer
				.getWillingLevel()
				: history.getWillingLevel(), willingLevelNames,
				new WillingLevelDialog.WillingLevelSaveListener() {
					@Override
					public boolean save(String willingLevel) {
						if (willingLevel == null || "".equals(willingLevel)) {
							UIUtil.toastLong("请选择意向等级");
							return false;
						} else {
							// The level name is the text before the first run of four spaces, so
							// "A    xyz" gives "A". An entry without that separator, such as "O",
							// is taken whole.
							int separatorIndex = willingLevel.indexOf("    ");
							willingLevelNameChoose = separatorIndex == -1 ? willingLevel
									: willingLevel.substring(0, separatorIndex);
							// Only a real change is recorded: picking a level different from the
							// customer's stores it on the entry, and picking the current level
							// clears the entry's level.
							if (willingLevelNameChoose != null
									&& !willingLevelNameChoose.equals("")
									&& history.getCustomer()
											.getWillingLevel() != null
									&& !willingLevelNameChoose.equals(history
											.getCustomer().getWillingLevel())) {
								JsonArray array = new JsonArray();
								JsonPrimitive element = new JsonPrimitive(
										history.getCustomer().getWillingLevel());
								array.add(element);
								element = new JsonPrimitive(
										willingLevelNameChoose);
								array.add(element);

								history.setWillingLevel(willingLevelNameChoose);

							} else if (history.getCustomer()
									.getWillingLevel() != null
									&& willingLevelNameChoose.equals(history
											.getCustomer().getWillingLevel())) {
								history.setWillingLevel(null);
							}
							// The chosen name is shown with padding spaces in the main colour on
							// white.
							if (willingLevelNameChoose != null) {
								textViewWillingLevel.setTextColor(getResources().getColor(R.color.main));
								textViewWillingLevel.setBackgroundResource(R.color.white);
								textViewWillingLevel.setText("   "+willingLevelNameChoose+"   ");
							}
						
							return true;
						}
					}
				});
	}

	/**
	 * Chosen labels across all stages. Insertion order sets the chip order, and the grid click
	 * handler caps it at five.
	 */
	private LinkedHashSet<String> choosedItemSet = new LinkedHashSet<String>();

	/**
	 * Adds the label for any opt other than "del", and removes it for "del". It then resyncs the
	 * grid flags from the set and lays out one chip per label. The grid handler has already
	 * changed the set, and the set ignores repeats, so the change here has no further effect.
	 */
	public void resetChoosedItemdLabel(String labelName,String opt) {

		if(opt.equals("del")){
			if (StringUtil.isNotEmpty(labelName)&&choosedItemSet!=null) {
				choosedItemSet.remove(labelName);
			}
		}else{
			if(choosedItemSet==null){
				choosedItemSet.add(labelName);
			}
			choosedItemSet.add(labelName);
		}
		// Flags are rebuilt only against the current stage's labels; chosen labels from other
		// stages stay in the set without a checked cell.
		gridAdapter.refresh(historyStageLabels, choosedItemSet);
		if (choosedItemSet != null) {
			String[] choosedItemArry = new String[choosedItemSet.size()];
			choosedItemSet.toArray(choosedItemArry);

			// One to three labels use the first row only; four and five also show ll_label2. For
			// example, four labels show slots 1 to 4 and hide slot 5.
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
			// A sixth label cannot reach here because of the cap, so the layout stays as it is.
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
	 * On Wi-Fi only, uploads the entry's voice file from BASE_PATH plus its name when the file
	 * exists, and marks the record synced on success. A failed upload changes nothing.
	 */
	private void uploadVoiceRecord() {
		if (NetUtil.isWifi() && history.getVoiceRecord() != null
				&& history.getVoiceRecord().getName() != null) {
			String voicePath = Constants.BASE_PATH
					+ history.getVoiceRecord().getName();
			File file = new File(voicePath);
			if (file.exists()) {
				QiniuRemoteService.getInstance().uploadVoice(
						history.getVoiceRecord(),
						new AsyncCallBack<Response<String>>() {
							@Override
							public void onSuccess(Response<String> response) {
								super.onSuccess(response);
								VoiceRecord voiceRecord = history
										.getVoiceRecord();
								voiceRecord.setIsSync(true);
								VoiceRecordService.getInstance().save(
										voiceRecord);
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
							}
						});
			}
		}
	}

	/**
	 * Incoming call: the arrival and outgoing icons are grayed and disabled, the remark icon is
	 * hidden, and the panel is shown only to the customer's consultant.
	 */
	private void initReasonIn() {
		ImageUtil.gray(imageViewArrive.getDrawable());
		ImageUtil.gray(imageViewOut.getDrawable());
		imageViewArrive.setEnabled(false);
		imageViewOut.setEnabled(false);

		imageViewRemark.setVisibility(View.GONE);
		
		if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
			mLinearLayout.setVisibility(View.GONE);
		}else{
			mLinearLayout.setVisibility(View.VISIBLE);
		}
		editTextContent.setHint("请输入商谈内容");
	}

	/**
	 * Outgoing call: same layout as initReasonIn with the incoming and arrival icons grayed
	 * instead.
	 */
	private void initReasonOut() {
		ImageUtil.gray(imageViewIn.getDrawable());
		ImageUtil.gray(imageViewArrive.getDrawable());
		imageViewIn.setEnabled(false);
		imageViewArrive.setEnabled(false);

		imageViewRemark.setVisibility(View.GONE);
		
		if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
			mLinearLayout.setVisibility(View.GONE);
		}else{
			mLinearLayout.setVisibility(View.VISIBLE);
		}
		editTextContent.setHint("请输入商谈内容");
	}

	/**
	 * Arrival: the incoming and outgoing icons are grayed and disabled; otherwise as for the call
	 * reasons.
	 */
	private void initReasonArrive() {
		ImageUtil.gray(imageViewIn.getDrawable());
		ImageUtil.gray(imageViewOut.getDrawable());
		imageViewIn.setEnabled(false);
		imageViewOut.setEnabled(false);

		imageViewRemark.setVisibility(View.GONE);
		if (!App.getLoginUser().getId().equals(history.getCustomer()
				.getConsultantId())) {
			mLinearLayout.setVisibility(View.GONE);
		}else{
			mLinearLayout.setVisibility(View.VISIBLE);
		
		}
		editTextContent.setHint("请输入商谈内容");
	}

	/**
	 * Manual arrival: the arrival icon is shown at full opacity and the remark icon faded, and the
	 * badge is styled from the customer's level.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initReasonManualArrive() {
		// View.setAlpha(float) exists from API 11; older devices use ImageView.setAlpha(int) on a
		// 0 to 255 scale, where 80 is about 0.31, close to 0.3.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			imageViewRemark.setAlpha(0.3F);
			imageViewArrive.setAlpha(1.0F);
		} else {
			imageViewRemark.setAlpha(80);
			imageViewArrive.setAlpha(255);
		}

		if (history.getCustomer().getWillingLevel() != null
				&& !"".equals(history.getCustomer().getWillingLevel())) {
			textViewWillingLevel.setTextColor(getResources().getColor(R.color.main));
			if (customer.getWillingLevel().contains("F")) {
				textViewWillingLevel.setText("战败");
			} else {
				textViewWillingLevel
						.setText(history.getCustomer().getWillingLevel());
			}
		} else {
			textViewWillingLevel.setBackgroundResource(R.drawable.contact_willing_level_big);
			// The placeholder's color filter is cleared, so an earlier gray does not carry over.
			textViewWillingLevel.getBackground().setColorFilter(null);
		}

		Customer customer = history.getCustomer();
		if ("成交客户".equals(customer.getStatus())
				|| "订车申请战败".equals(customer
						.getStatus())) {
		} else if ("战败客户".equals(customer.getStatus())) {
		}
		
		// setOption runs after the badge setup so its graying for closed or foreign customers
		// wins.
		setOption();
		
		if("订车申请战败".equals(history
				.getCustomer().getStatus())){
		}
		
		// A pending loss application shows the level text in gray.
		if("申请战败".equals(history
				.getCustomer().getStatus())){
			textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
		}
		
		editTextContent.setHint("请输入商谈内容");
	}

	/**
	 * Grays the upload button's background when true and clears the filter when false;
	 * onActivityResult passes true once imgUrls reaches IMAGE_NUM.
	 */
	@SuppressLint("NewApi")
	private void initHistoryImgManualGray(boolean show) {
		if (show) {
			ImageUtil.gray(textViewHistoryImgLoad.getBackground());
		} else {
			textViewHistoryImgLoad.getBackground().setColorFilter(null);
		}
	}

	/**
	 * Remark: the call icons are hidden entirely, the remark icon is shown at full opacity and
	 * arrival faded, and the hint explains what a remark holds.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initReasonManualRemark() {
		imageViewIn.setVisibility(View.GONE);
		imageViewOut.setVisibility(View.GONE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			imageViewArrive.setAlpha(0.3F);
			imageViewRemark.setAlpha(1.0F);
		} else {
			imageViewArrive.setAlpha(80);
			imageViewRemark.setAlpha(255);
		}

		if (history.getCustomer().getWillingLevel() != null
				&& !"".equals(history.getCustomer().getWillingLevel())) {
			if (customer.getWillingLevel().contains("F")) {
				textViewWillingLevel.setText("战败");
			} else {
				textViewWillingLevel
						.setText(history.getCustomer().getWillingLevel());
			}
		} else {
			textViewWillingLevel.setBackgroundResource(R.drawable.contact_willing_level_big);
		}

		if (!App.getLoginUser().getId().equals(history.getCustomer()
				.getConsultantId())) {
			mLinearLayout.setVisibility(View.GONE);
		}else{
			mLinearLayout.setVisibility(View.VISIBLE);
		
		}
		// A pending loss application grays both the badge text and its background.
		if("申请战败".equals(history
				.getCustomer().getStatus())){
			textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
			ImageUtil.gray(textViewWillingLevel.getBackground());
		}
		if ("订车申请战败".equals(history
				.getCustomer().getStatus())) {
		}
		
		setOption();
		
		editTextContent.setHint("备注用于补充记录商谈内容、下次致电或下次到店时间");
	}

	private void setAllGray() {
	}

	/**
	 * Pushes the local customer to the server. With BEFORE, success continues into syncHistory;
	 * with AFTER, it routes away. Error number 103000 deletes all local data of that customer,
	 * shows the 号码已存在 toast and finishes; any other failure still goes on to syncHistory.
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
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (errorNo == 103000) {
							CustomerService.getInstance()
									.deleteAllCustomerData(customer.getId());
							UIUtil.toastLong("号码已存在");
							finish();
						} else {
							syncHistory();
						}
					}
				});
	}

	/**
	 * Without a remote customer id, the customer is created on the server and the returned ids are
	 * stored on the customer and the entry. With one, the server copy is fetched and merged into
	 * the local table. Either way BEFORE continues into syncHistory, and AFTER ends the save.
	 */
	private void syncCustomer(final int syncWhen) {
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
								// If the response lacks _id or eventId, a toast is shown and the
								// null ids are still saved below.
								customerId = response.getData().get("_id")
										.getAsString();
								eventId = response.getData().get("eventId")
										.getAsString();
							} catch (Exception e) {
								UIUtil.toastCenter("服务器返回错误，创建不成功");
							}
							customer.setRemoteId(customerId);

							customer.setSaleEventId(eventId);
							CustomerService.getInstance().save(customer);
							history.setRemoteCustomerId(customerId);
							HistoryService.getInstance().save(history);

							if (syncWhen == CUSTOMER_SYNC_BEFORE) {
								syncHistory();
							} else {
								routeHistoryAction();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (errorNo == 103000) {
								CustomerService.getInstance()
										.deleteAllCustomerData(customer.getId());
								UIUtil.toastLong("号码已存在");
								finish();
							} else {
								syncHistory();
							}
						}
					});
		} else {
			CustomerRemoteService.getInstance().queryById(
					history.getRemoteCustomerId(),
					new AsyncCallBack<Response<CustomerDTO>>() {
						@Override
						public void onSuccess(Response<CustomerDTO> response) {
							super.onSuccess(response);

							// A local row owned by this user for the same remote id and event
							// keeps its local id. Which copy is saved is chosen on the next line.
							Customer customer = response.getData()
									.toCustomer();
							Customer localCustomer = CustomerService
									.getInstance().getByRemoteIdOwn(
											customer.getRemoteId(),
											customer.getSaleEventId());
							if (localCustomer != null) {
								customer.setId(localCustomer.getId());
								// A local copy with changes not yet uploaded is kept; a synced one takes the server copy.
								CustomerService.getInstance().save(Boolean.TRUE.equals(localCustomer.getIsSync()) ? customer : localCustomer);
							} else {
								CustomerService.getInstance().save(customer);
							}
							// The AFTER branch ends the save with the same routing as
							// routeHistoryAction.
							if (syncWhen == CUSTOMER_SYNC_BEFORE) {
								syncHistory();
							} else {
								buttonSave.setEnabled(true);
								UIUtil.dismissLoadingDialog();
								if ("value_reason_manual_remark"
										.equals(reason)) {
									setResult(RESULT_OK);
								} else if ("value_reason_manual_arrive"
										.equals(reason)) {
									setResult(RESULT_OK);
								} else if ("到店"
										.equals(history.getReason())) {
									startCustomerInfoScreenFromCall();
								} else if ("来电"
										.equals(history.getReason())) {
									startCustomerInfoScreenFromCall();
								} else if ("去电"
										.equals(history.getReason())) {
									startCustomerInfoScreenFromCall();
								} else {
									setResult(RESULT_OK);
								}
								finish();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// If the fetch fails after the entry was synced, the customer is
							// marked unsynced so it is pushed later.
							if (syncWhen == CUSTOMER_SYNC_BEFORE) {
								syncHistory();
							} else {
								history.getCustomer().setIsSync(false);
								CustomerService.getInstance().save(
										history.getCustomer());
								routeHistoryAction();
							}
						}
					});
		}
	}

	/**
	 * Only a true argument does anything: it sets the fromSave field and runs syncHistory; false
	 * returns without syncing.
	 */
	public void syncHistory(boolean fromSave) {
		if(fromSave){
			this.fromSave = fromSave;
			syncHistory();
		}
	}

	/**
	 * Three cases. With no remote id on the entry or the customer, the entry is saved locally for
	 * a later upload. With a remote customer, the entry is added on the server. With an entry
	 * already on the server, it is edited there.
	 */
	private void syncHistory() {
		if (history.getRemoteId() == null) {
			if (history.getCustomer().getRemoteId() == null) {
				UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传A");
				history.setIsSync(false);
				HistoryService.getInstance().save(history);
				// Keeps the chosen level on the customer so the later upload carries it.
				if (StringUtil.isNotEmpty(willingLevelNameChoose)) {
					history.getCustomer().setWillingLevel(
							willingLevelNameChoose);

				}
				history.getCustomer().setIsSync(false);
				CustomerService.getInstance().save(history.getCustomer());
				// Clears the saved retouch and arrive task ids once the entry is stored.
				PreferencesUtil.removeString("sp_retouch_task_id");
				PreferencesUtil.removeString("sp_arrive_task_id");
				routeHistoryAction();
			} else {
				HistoryRemoteService.getInstance().add(history,
						new AsyncCallBack<Response<String>>() {
							@Override
							public void onSuccess(Response<String> response) {
								super.onSuccess(response);
								// The image upload service starts only on Wi-Fi; otherwise
								// fromSave stays true.
								if(fromSave){
									if (NetUtil.isWifi()) {
										startService(new Intent(
												context,
												HistoryImageAppService.class));
										fromSave = false;
									}
								}
								history.setIsSync(true);
								// The response data is the server id of the new entry.
								history.setRemoteId(response.getData());
								// The server message is stored as the entry's task message unless
								// it equals that exact text; any non-empty message is also
								// toasted.
								if (!"没有完成任务，木有辛苦钱儿".equals(response.getMessage())) {
									history.setTaskMessage(response.getMessage());
								}
								if (StringUtil.isNotEmpty(response.getMessage())) {
									UIUtil.toastLong(response.getMessage());
								}
								HistoryService.getInstance().save(history);

								// Re-syncs the customer with AFTER, which ends the save and leaves
								// the screen.
								syncCustomer(CUSTOMER_SYNC_AFTER);
								PreferencesUtil
										.removeString("sp_retouch_task_id");
								PreferencesUtil
										.removeString("sp_arrive_task_id");
								showTaskMessage();
							}
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传B");
								XLog.e("CustomerInfoVehicleBookingHistoryFormScreenLose 上传商谈失败信息"+errorNo+",strMsg="+(strMsg == null ? "null" : strMsg));
								// A "商谈记录已存在！" message marks the local record as synced. "正在处理中"
								// leaves it as it was. In both cases routeHistoryAction is not
								// called, so the screen stays open with the loading dialog closed
								// and the save button enabled.
								if (StringUtil.isNotEmpty(strMsg) && (strMsg.contains("商谈记录已存在！") || strMsg.contains("正在处理中"))) {
									// The entry is then marked synced and saved locally.
									if (strMsg.contains("商谈记录已存在！")) {// 历史商谈已存在
										history.setIsSync(true);
										HistoryService.getInstance().save(history);
									}
									buttonSave.setEnabled(true);
									UIUtil.dismissLoadingDialog();
								} else {
									// Any other failure keeps the entry and the customer unsynced
									// with the chosen level, and ends the save as if it had
									// succeeded locally.
									history.setIsSync(false);
									HistoryService.getInstance().save(history);
									if (StringUtil.isNotEmpty(willingLevelNameChoose)) {
										history.getCustomer().setWillingLevel(willingLevelNameChoose);
									}
									history.getCustomer().setIsSync(false);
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
			// Existing server entry: edit it, then resync the customer with AFTER.
			HistoryRemoteService.getInstance().edit(history,
					new AsyncCallBack<Response<String>>() {
						@Override
						public void onSuccess(Response<String> response) {
							super.onSuccess(response);
							if(fromSave){
								if (NetUtil.isWifi()) {
									startService(new Intent(
											context,
											HistoryImageAppService.class));
									fromSave = false;
								}
							}
							history.setIsSync(true);

							HistoryService.getInstance().save(history);
							syncCustomer(CUSTOMER_SYNC_AFTER);
							showTaskMessage();

							// 服务器返回提示信息时弹出
							JsonObject jo = (JsonObject) new JsonParser().parse(response.getMessage());
							if(StringUtil.isNotEmpty(jo.get("toastMsg").getAsString())){
								UIUtil.toastLong(jo.get("toastMsg").getAsString());
							}
						}
						@Override
						public void onFailure(Throwable t, int errorNo,	String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// On failure the entry and the customer are both marked unsynced and
							// saved, and the screen routes away.
							UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传C");
							history.setIsSync(false);
							HistoryService.getInstance().save(history);
							history.getCustomer().setIsSync(false);
							CustomerService.getInstance().save(history.getCustomer());
							routeHistoryAction();
							showTaskMessage();
						}
					});
		}
	}

	private void showTaskMessage() {
	}

	/**
	 * Accepts dates from today's midnight up to sixMonthLatterZero, 181 days later, and returns
	 * true only for an accepted date. For example, yesterday or day 182 gets a toast and returns
	 * false.
	 */
	private void showRetouchTaskDate() {
		UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date date) {
						if (date.before(todayZero)) {
							UIUtil.toastLong("不能选择今日之前的日期！");
						} else if(date.after(sixMonthLatterZero)){
							UIUtil.toastLong("下次致电的选择范围为半年内的日期");
						}else {
							textViewRetouchTaskDate
									.setBackgroundResource(R.color.white);
							textViewRetouchTaskDate.setText(Constants.SDF_YMD
									.format(date));
							history.setRetouchOn(date);
			                return true;
						}
						return false;
			}

		});
	}

	/**
	 * Only the lower bound applies to the next visit; any date from today's midnight on is
	 * accepted.
	 */
	private void showArriveTaskDate() {
		UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date date) {
				if (date.before(todayZero)) {
					UIUtil.toastLong("不能选择今日之前的日期！");
					return false;
				} else {
					textViewArriveTaskDate
					.setBackgroundResource(R.color.white);
			textViewArriveTaskDate
					.setText(Constants.SDF_YMD.format(date));
			history.setShopVisitOn(date);

					return true;
				}
			}
		});
	}

	/**
	 * Sets result code 5, then opens the customer detail screen that matches the status: the
	 * willing screen for 有效客户, 申请战败 and 战败客户, the booking screen for 订车客户 and 订车申请战败, and the deal
	 * screen otherwise. It also broadcasts a main-screen refresh.
	 */
	private void startCustomerInfoScreenFromCall() {
		setResult(RESULT_CODE_HISTORY_UPLOAD_IMG);
		Intent intent = null;
		if ("有效客户".equals(history.getCustomer()
				.getStatus())
				|| "申请战败".equals(history
						.getCustomer().getStatus())
				|| "战败客户".equals(history.getCustomer()
						.getStatus())) {
			intent = new Intent(this, CustomerInfoWillingScreen.class);
		} else if ("订车客户".equals(history
				.getCustomer().getStatus())
				|| "订车申请战败".equals(history
						.getCustomer().getStatus())) {
			intent = new Intent(this, CustomerInfoBookingScreen.class);
		} else {
			intent = new Intent(this, CustomerInfoDealScreen.class);
		}
		intent.putExtra("key_customer_id", history.getCustomerId());
		intent.putExtra("key_viewpager_id", "1");
		// Opened with request code 0, the same value as RESULT_CODE_TRY_CAR, so a result that
		// comes back carrying data goes to that case in onActivityResult.
		startActivityForResult(intent, RESULT_CODE_TRY_CAR);
		Intent intentRefresh = new Intent();
		intentRefresh.setAction(MainScreen.MAIN_SCREEN_ACTION_UI_REFRESH);
		App.getApp().sendBroadcast(intentRefresh);
	}

	private final int RESULT_CODE_TRY_CAR = 0;
	private final int RESULT_CODE_DEAL = 1;

	/**
	 * Every case needs non-null data; a cancelled child that returns no intent is ignored
	 * entirely.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		XLog.d("onActivityResult ~~~~~~~~~~ requestCode="+requestCode);
		if (null != data) {
			XLog.d("onActivityResult data!=null");
			switch (requestCode) {
			// A returned series id must load locally before it becomes the entry's test-drive
			// series.
			case RESULT_CODE_TRY_CAR:// 试驾选车型
				String serialId = data.getStringExtra("key_serial_id");
				if (null == serialId) {
					UIUtil.toastLong("车型选择失败");
				} else {
					Serial serial = SerialService.getInstance().load(
							serialId);
					if (null == serial) {
						UIUtil.toastLong("车型选择失败");
					} else {
						history.setTrySerial(serial);
					}
				}
				break;
			// Marks the entry as lost only when both the reason and the sub-reason came back.
			case RESULT_CODE_LOSE_REASON:// 选择申请战败丢单原因
				String losereason = data.getStringExtra("losereason");
				String sublosereason = data.getStringExtra("sublosereason");
				if(losereason!=null&&sublosereason!=null){
					history.setIsLost(true);
					history.setLoseReason(losereason);
					history.setLoseSubreason(sublosereason);
				}else{
					UIUtil.toastLong("战败原因选择失败，请重试");
				}
				
				break;
			// Asks for a VIN. Confirming needs at least 17 characters; skipping records the deal
			// series with an empty VIN. The deal car type is stored as a JSON array of brand,
			// brand and name.
			case RESULT_CODE_DEAL:// 成交选车型
				UIUtil.input(this,"请填写VIN 码,，不填写，点击“取消”按钮跳过",
						"确定", "取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,int which) {
								try {
									// Reaches the private mShowing field of the dialog's
									// superclass and sets it to true; any exception here is
									// swallowed.
									Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
									field.setAccessible(true);
									String dealSerialId = data.getStringExtra("key_serial_id");
									if (null == dealSerialId) {
										UIUtil.toastLong("车型选择失败");
										field.set(dialog, true);
									} else {
										Serial dealSerial = SerialService.getInstance().load(dealSerialId);
										if (null == dealSerial) {
											UIUtil.toastLong("车型选择失败");
											field.set(dialog, true);
										} else {
											history.setDealSerial(dealSerial);
											JsonArray array = new JsonArray();
											JsonPrimitive element = new JsonPrimitive(dealSerial.getBrand());
											array.add(element);
											element = new JsonPrimitive(dealSerial.getBrand());
											array.add(element);
											element = new JsonPrimitive(dealSerial.getName());
											array.add(element);
											history.setDealCarType(array.toString());
											history.setVinNumber("");
											history.setIsDeal(true);
											field.set(dialog, true);
										}
									}
								} catch (Exception e) {
								}
							}
						}, new UIUtil.InputDialogSaveListener() {

							@Override
							public boolean save(EditText editText) {
								// The VIN must be at least 17 characters, so a 16-character entry
								// is refused and the dialog's save returns false.
								if (editText.getText().toString().length() < 17) {
									UIUtil.toastLong("VIN number 位数不正确，请确认！");
								} else {
									String dealSerialId = data.getStringExtra("key_serial_id");
									if (null == dealSerialId) {
										UIUtil.toastLong("车型选择失败");
									} else {
										Serial dealSerial = SerialService.getInstance().load(dealSerialId);
										if (null == dealSerial) {
											UIUtil.toastLong("车型选择失败");
										} else {
											history.setDealSerial(dealSerial);
											JsonArray array = new JsonArray();
											JsonPrimitive element = new JsonPrimitive(dealSerial.getBrand());
											array.add(element);
											element = new JsonPrimitive(dealSerial.getBrand());
											array.add(element);
											element = new JsonPrimitive(dealSerial.getName());
											array.add(element);
											history.setDealCarType(array.toString());
											history.setVinNumber(editText.getText().toString());
											history.setIsDeal(true);
											return true;
										}
									}
								}
								return false;
							}
						});
				// After a deal selection the level badge is grayed, since the level can no longer
				// be changed.
				ImageUtil.gray(textViewWillingLevel.getBackground());
				textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
				break;
			// A single camera path comes in key_image_path and must exist on disk; otherwise album
			// paths come as a list in key_album_path. Each path is appended with insert, and the
			// upload button is grayed once IMAGE_NUM is reached.
			case RESULT_CODE_HISTORY_UPLOAD_IMG://选择上传图片
				List<String> imagePathList = new ArrayList<String>();
				if (null != data) {
					String imgPath = data.getStringExtra("key_image_path");
					if (imgPath == null) {
						Bundle bundle1 = data.getExtras();
						if (bundle1 != null) {
							UIUtil.dismissLoadingDialog();
							if (bundle1.getStringArrayList("key_album_path") != null) {
								ArrayList<String> listfile = bundle1.getStringArrayList("key_album_path");
								if (listfile != null) {
									for (int i = 0; i < listfile.size(); i++) {
										imgUrls = insert(imgUrls, listfile.get(i));
									}
									if (imgUrls != null&& imgUrls.length >= IMAGE_NUM) {
										initHistoryImgManualGray(true);
									} else {
										initHistoryImgManualGray(false);
									}
									setImage();
								}
							}
						}
					} else {
						File file = new File(imgPath);
						if (file.exists()) {
							imgUrls = insert(imgUrls, imgPath);
							if (imgUrls != null && imgUrls.length >= IMAGE_NUM) {
								initHistoryImgManualGray(true);
							} else {
								initHistoryImgManualGray(false);
							}
							 setImage();
						} else {
							UIUtil.toastLong("拍照未成功，拍照生成文件未存储，请重试！");
						}
					}
				}
				break;
			// The browser returns the index to remove as a string, which is parsed to an int; -1
			// means nothing is removed.
			case RESULT_CODE_HISTORY_DELETE_IMG://删除图片
				int pos = -1;
				if (data != null)
					pos = Integer.parseInt(data.getStringExtra("key_remote_history_image_id"));
				XLog.d("RESULT_CODE_HISTORY_DELETE_IMG"+"RESULT_CODE_HISTORY_DELETE_IMG"+"RESULT_CODE_HISTORY_DELETE_IMG"+pos);
				if (pos != -1)
					imgUrls = delete(imgUrls, pos);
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
	}

	/**
	 * Final step of the save chain: re-enables save and dismisses the loading dialog. Manual
	 * remark and arrival entries return RESULT_OK; arrival and call entries open the customer
	 * screen. The activity then finishes.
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
	 * During a call entry, leaving asks for confirmation and then opens the customer screen; other
	 * reasons use the common exit prompt.
	 */
	@Override
	public void onBackPressed() {
		if ("value_reason_in".equals(reason)
				|| "value_reason_out".equals(reason)) {
			UIUtil.confirmExit(context, "温馨提示", "确认离开此页面吗？离开后修改信息将不会保留。",
					"确认", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							HideSoftInputUtil.toggleInput(context);
							dialog.dismiss();
							startCustomerInfoScreenFromCall();
							((Activity) context).finish();
						}
					}, "取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		} else {
			cancleWarn();
		}
	}

	/**
	 * Builds one label list per step from the stored StageLabels rows and the list of stage names,
	 * then sets up the grid. The step is parsed as a double and cut to an int, so "2.0" selects
	 * the step 2 list.
	 */
	private void initBase() {
		List<StageLabels> list = StageLabelsService.getInstance().loadAll();
		if (list != null && list.size() > 0) {
			List<String> stageList = new ArrayList<String>();
			for (StageLabels stage : list) {
				stageList.add(stage.getStage());
				String step = String
						.valueOf((int) Double.parseDouble(stage.getStep()));
				if ("0".equals(step)) {
					Gson gson = new Gson();
					stageZeroList = Arrays.asList((String[]) NBSGsonInstrumentation.fromJson(gson,
							stage.getLabel(), String[].class));
				}
				if ("1".equals(step)) {
					Gson gson = new Gson();
					stageOneList = Arrays.asList((String[]) NBSGsonInstrumentation.fromJson(gson,
							stage.getLabel(), String[].class));
				}
				if ("2".equals(step)) {
					Gson gson = new Gson();
					stageTwoList = Arrays.asList((String[]) NBSGsonInstrumentation.fromJson(gson,
							stage.getLabel(), String[].class));
				}
				if ("3".equals(step)) {
					Gson gson = new Gson();
					stageThreeList = Arrays.asList((String[]) NBSGsonInstrumentation.fromJson(gson,
							stage.getLabel(), String[].class));
				}
				if ("4".equals(step)) {
					Gson gson = new Gson();
					stageFourList = Arrays.asList((String[]) NBSGsonInstrumentation.fromJson(gson,
							stage.getLabel(), String[].class));
				}
				if ("5".equals(step)) {
					Gson gson = new Gson();
					stageFiveList = Arrays.asList((String[]) NBSGsonInstrumentation.fromJson(gson,
							stage.getLabel(), String[].class));
				}
				if ("6".equals(step)) {
					Gson gson = new Gson();
					stageSixList = Arrays.asList((String[]) NBSGsonInstrumentation.fromJson(gson,
							stage.getLabel(), String[].class));
				}
			}
			// The stage names are used only to check that at least one stage exists.
			historyStages = stageList;
		}
		setStages();
	}

	/**
	 * Creates the grid adapter from the step 1 labels. When there are no stages, or step 1 has no
	 * labels, it returns early and gridAdapter stays null.
	 */
	private void setStages() {
		XLog.d("DDDDDDDDDDDDDDDDDDDDDDDD"+historyStages.size());
		if (historyStages.size() > 0) {
			historyStageLabels = stageOneList;
			if (historyStageLabels == null || historyStageLabels.size() == 0)
				return;
			gridAdapter = new HistoryStagesGridAdapter(this, historyStageLabels);
			gridViewStage.setAdapter(gridAdapter);
			gridViewStage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					NBSEventTraceEngine.onItemClickEnter(view, position, this);
					// Toggles first, then reads the new flag. Checking a sixth label toasts and
					// toggles back, because the set already holds five, which fails the size <= 4
					// check.
					gridAdapter.chiceState(position);
					String info = historyStageLabels.get(position);						
					if (info != null) {
						XLog.d("~~~~~$$$$$$~~~item 的checkbox 点击项："+info+",checked="+gridAdapter.getChiceState(position));
						if (gridAdapter.getChiceState(position)) {
							if (choosedItemSet.size() <= 4) {
								choosedItemSet.add(info);
								resetChoosedItemdLabel(info,"add");
							} else {
								UIUtil.toastCenter("子标签最多选择5个");
								gridAdapter.chiceState(position);
							}
						}else{
							choosedItemSet.remove(info);
							resetChoosedItemdLabel(info,"del");
						}
					} else {
						XLog.d("~~******$$$$$****item 的checkbox 点击项==null,checked="+gridAdapter.getChiceState(position));
					}
					NBSEventTraceEngine.onItemClickExit();
				}
			});

			// Starts on 议价, which the third branch of setDefaultStages matches, so radioButtonTwo
			// and stageTwoList are selected.
			setDefaultStages("议价");
		}
	}

	/**
	 * Maps each stage button to its label list and stage name, highlights its caption and text,
	 * and resets the grid flags. Buttons two and four both map to 议价.
	 */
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
		// Guarded because this listener can fire before setStages creates the adapter.
		if (gridAdapter != null)
			gridAdapter.refresh(historyStageLabels);
	}

	/**
	 * 设置默认阶段，选中对应的单选按钮并刷新标签列表
	 * 
	 * @param sel
	 */
	private void setDefaultStages(String sel) {
		XLog.d("~~CustomerInfoVehicleBookingHistoryFormScreenLose setDefaultStages");
		// Sets the stage name directly, because the check below does not call the listener when
		// that button is already checked.
		historyStagesSel = sel;
		if ("购车需求".equals(sel)) {
			historyStageLabels = stageZeroList;
			radioGroupPhase.check(radioButtonZero.getId());
		} else if ("关注指标".equals(sel)) {
			historyStageLabels = stageOneList;
			radioGroupPhase.check(radioButtonOne.getId());
		} else if ("议价".equals(sel)) {
			historyStageLabels = stageTwoList;
			radioGroupPhase.check(radioButtonTwo.getId());
		} else if ("选择车型".equals(sel)) {
			historyStageLabels = stageThreeList;
			radioGroupPhase.check(radioButtonThree.getId());
		} else if ("议价".equals(sel)) {
			historyStageLabels = stageFourList;
			radioGroupPhase.check(radioButtonFour.getId());
		} else if ("签约".equals(sel)) {
			historyStageLabels = stageFiveList;
			radioGroupPhase.check(radioButtonFive.getId());
		} else if ("交车".equals(sel)) {
			historyStageLabels = stageSixList;
			radioGroupPhase.check(radioButtonSix.getId());
		}
		// Re-registers this activity as the listener on the radio group.
		radioGroupPhase.setOnCheckedChangeListener(this);
		// Refreshes explicitly so the grid matches even if check did not fire onCheckedChanged.
		gridAdapter.refresh(historyStageLabels);
	}

	/**
	 * Builds a new adapter over the current path array each time, and hides the strip when the
	 * array is null or empty.
	 */
	private void setImage() {
		if (imgUrls != null && imgUrls.length > 0) {
			gridViewImg.setVisibility(View.VISIBLE);
			gridAdapterImg = new HistoryFormScreenGridViewImgAdapter(imgUrls,
					this);
			gridViewImg.setAdapter(gridAdapterImg);
			gridViewImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					NBSEventTraceEngine.onItemClickEnter(view, position, this);
					imageBrower(position, imgUrls);
					NBSEventTraceEngine.onItemClickExit();
				}
			});
		} else {
			gridViewImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns a new array one longer, with str appended; a null array gives a one-element array.
	 * For example, [a, b] plus c gives [a, b, c].
	 */
	public String[] insert(String[] arr, String str) {
		String[] tmp;
		if (arr != null) {
			int size = arr.length; // 原数组长度
			tmp = new String[size + 1]; // 新数组
			System.arraycopy(arr, 0, tmp, 0, size); // 原数组复制到新数组中
			tmp[size] = str;
		} else {
			tmp = new String[] { // 新数组
			str };
		}
		return tmp;
	}

	/**
	 * Returns a new array without the element at index; for example, [a, b, c] with index 1 gives
	 * [a, c].
	 */
	public String[] delete(String[] arr, int index) {
		int size = arr.length;
		String[] tmp = new String[size - 1];
		System.arraycopy(arr, 0, tmp, 0, index);
		System.arraycopy(arr, index + 1, tmp, index, tmp.length - index);
		return tmp;
	}

	/**
	 * Opens the image pager at the tapped position; a delete there comes back under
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
	 * Hides the soft keyboard on a touch-down that no child view consumed, as long as a view has
	 * focus.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// 获取InputMethodManager，隐藏软键盘
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			System.out.println("down");
			if (getCurrentFocus() != null
					&& getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Exit path for non-call reasons, delegated to the common confirm dialog.
	 */
	public void cancleWarn() {
		UIUtil.confirmExitCommon(this);
	}

}
