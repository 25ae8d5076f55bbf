/*
 * Collects one customer conversation record and turns it into a History that can be saved and
 * uploaded. The record holds a sales stage, up to five stage labels, free text of at most 500
 * characters, arrival and leave times, next-call and store-visit dates, a booking or delivery
 * vehicle, and up to five photos. initData sets the date bounds, creates a fresh History, loads
 * the per-stage label lists and starts loading willing levels. Click, radio and activity-result
 * handlers write into the shared fields history, choosedItemSet, imgUrls and vehicleCustomer, and
 * save() copies them onto the History. syncCustomer and syncHistory chain remote calls, and each
 * chain ends in routeHistoryAction, which sets the activity result and finishes the host activity.
 */
package cn.obrotec.sa.ui.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.app.service.lead.HistoryImageAppService;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.HistoryImage;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.SerialModel;
import cn.obrotec.sa.dao.StageLabels;
import cn.obrotec.sa.dao.VehicleCustomer;
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.WillingLevelRemoteService;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.SerialModelService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.base.StageLabelsService;
import cn.obrotec.sa.service.base.WillingLevelService;
import cn.obrotec.sa.service.contact.HistoryImageService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.VehicleCustomerService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerInfoScreen;
import cn.obrotec.sa.ui.HistoryFormBookingDeliveryScreen;
import cn.obrotec.sa.ui.HistoryFormImgLoadScreen;
import cn.obrotec.sa.ui.MainScreen;
import cn.obrotec.sa.ui.adapter.HistoryFormScreenGridViewImgAdapter;
import cn.obrotec.sa.ui.dialog.WillingLevelDialog;
import cn.obrotec.sa.ui.view.NoScrollGridView;
import cn.obrotec.sa.util.DateTimePickDialogUtil;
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
 * Implements the radio-group listener to switch stages and the click listener for every tappable
 * view that initView registers. The lifecycle hooks getContentView, initView and initData are
 * overridden from StateFragment.
 */
public class CustomerFormHistoryFragment extends StateFragment implements RadioGroup.OnCheckedChangeListener, View.OnClickListener {

	/**
	 * The six stage caption views. onCheckedChanged recolors them to main or main_null to mark the
	 * checked stage, and onClick maps each caption to its radio button.
	 */
	@InjectView(R.id.text_view_customer_form_new_history_fragment_radio_one)
	private TextView textViewRadioOne;

	@InjectView(R.id.text_view_customer_form_new_history_fragment_radio_two)
	private TextView textViewRadioTwo;

	@InjectView(R.id.text_view_customer_form_new_history_fragment_radio_three)
	private TextView textViewRadioThree;

	@InjectView(R.id.text_view_customer_form_new_history_fragment_radio_four)
	private TextView textViewRadioFour;

	@InjectView(R.id.text_view_customer_form_new_history_fragment_radio_five)
	private TextView textViewRadioFive;

	@InjectView(R.id.text_view_customer_form_new_history_fragment_radio_six)
	private TextView textViewRadioSix;

	// 离店时间
	@InjectView(R.id.text_view_customer_form_new_history_fragment_leaveOn)
	private TextView textview_leaveOn;
	
	// 到店时间
	@InjectView(R.id.textview_customer_form_new_history_fragment_arriveOn)
	private TextView textview_arrvieOn;

	/**
	 * Request codes for startActivityForResult, which onActivityResult switches on, so they must
	 * stay distinct (0, 1, 5, 6, 7, 8). startCustomerInfoScreenFromCall also uses 0, so a result
	 * with data from the customer card goes through the try-car branch.
	 */
	private final int RESULT_CODE_TRY_CAR = 0;
	private final int RESULT_CODE_DEAL = 1;
	/**
	 * Request codes for the photo picker (5) and the image pager (6). onActivityResult appends
	 * returned paths to imgUrls for 5 and removes an index for 6.
	 */
	public static final int RESULT_CODE_HISTORY_UPLOAD_IMG = 5;
	public final static int RESULT_CODE_HISTORY_DELETE_IMG = 6;

	@InjectView(R.id.text_view_me_customer_form_new_history_fragment_imgload)
	private TextView textViewHistoryImgLoad;

	@InjectView(R.id.linear_layout_customer_form_new_history_fragment_order)
	private LinearLayout linearLayoutOrderLine;

	@InjectView(R.id.linear_layout_customer_form_new_history_fragment_dealcar)
	private LinearLayout linearLayoutDealcar;

	@InjectView(R.id.text_view_customer_form_new_history_fragment_arrive_task_date)
	private TextView textViewArriveTaskDate;

	@InjectView(R.id.edit_text_customer_form_new_history_fragment_content)
	private EditText editTextContent;

	@InjectView(R.id.grid_view_history_stages_check_box_list)
	private GridView gridViewStage;

	@InjectView(R.id.grid_View_customer_form_new_history_fragment_img)
	private NoScrollGridView gridViewImg;

	@InjectView(R.id.radio_group_customer_form_new_history_fragment_container)
	private RadioGroup radioGroupPhase;

	@InjectView(R.id.radio_group_customer_form_new_history_fragment_radioZero)
	private RadioButton radioButtonZero;

	@InjectView(R.id.radio_group_customer_form_new_history_fragment_radioOne)
	private RadioButton radioButtonOne;

	@InjectView(R.id.radio_group_customer_form_new_history_fragment_radioTwo)
	private RadioButton radioButtonTwo;

	@InjectView(R.id.radio_group_customer_form_new_history_fragment_radioThree)
	private RadioButton radioButtonThree;

	@InjectView(R.id.radio_group_customer_form_new_history_fragment_radioFour)
	private RadioButton radioButtonFour;

	@InjectView(R.id.radio_group_customer_form_new_history_fragment_radioFive)
	private RadioButton radioButtonFive;

	@InjectView(R.id.radio_group_customer_form_new_history_fragment_radioSix)
	private RadioButton radioButtonSix;

	// 环节标签适配器
	private HistoryStagesGridAdapter gridAdapter;

	// 历史信息
	private History history;

	Long historyId;

	// 历史图片
	private HistoryFormScreenGridViewImgAdapter gridAdapterImg;

	@InjectView(R.id.text_view_customer_form_new_history_fragment_order)
	private TextView textViewBookingCar;

	@InjectView(R.id.text_view_customer_form_new_history_fragment_deal)
	private TextView textViewDealCarSerial;

	/**
	 * The willing-level name picked in showWillingLevelDialog, cut at the four-space separator.
	 * syncHistory copies it onto the customer when the record is kept offline.
	 */
	private String willingLevelNameChoose;

	@InjectView(R.id.text_view_customer_form_new_history_fragment_retouch_task_date)
	private TextView textViewRetouchTaskDate;

	/**
	 * Starts as the current instant. initData replaces it with today's midnight, and every date
	 * and time picker rejects values before it.
	 */
	private Date todayZero = new Date();

	/**
	 * Set in initData to midnight 181 days after today. It is the upper bound for the next-call
	 * date.
	 */
	private Date sixMonthLatterZero = new Date();

	/**
	 * Compared with value_reason_manual_remark and value_reason_manual_arrive when choosing where
	 * to go after saving. Those checks come before the history reason is examined.
	 */
	private String reason;

	/**
	 * Passed to syncCustomer. BEFORE means the history has not been uploaded yet, so syncHistory
	 * runs next. AFTER means the history is done, so control routes away.
	 */
	private final int CUSTOMER_SYNC_BEFORE = 1;
	private final int CUSTOMER_SYNC_AFTER = 2;

	@InjectView(R.id.textview_customer_form_new_history_fragment_order_line)
	private TextView textViewOrderLine;

	// 当下各个环节的list集合
	private List<String> historyStages = new ArrayList<String>();

	/**
	 * Points to one of the stage*List lists, namely the one shown in the label grid. The grid's
	 * item click indexes into it by position, so it must always match the list the adapter holds.
	 */
	private List<String> historyStageLabels = new ArrayList<String>();

	/**
	 * Stage name of the checked radio button, such as 确定需求. save() writes it to the history only
	 * when labels were chosen, and it also takes part in save()'s nothing-entered test.
	 */
	private String historyStagesSel;

	/**
	 * The chosen labels joined by commas without the trailing comma. It is filled only inside
	 * save().
	 */
	private String historyStageLabelsSel;

	// 阶段0，到店类型
	private List<String> stageZeroList = new ArrayList<String>();

	// 阶段1，确定需求
	private List<String> stageOneList = new ArrayList<String>();

	// 阶段2，确定预算
	private List<String> stageTwoList = new ArrayList<String>();

	// 阶段3，选择车型
	private List<String> stageThreeList = new ArrayList<String>();

	// 阶段4，议价
	private List<String> stageFourList = new ArrayList<String>();

	// 阶段5，签约
	private List<String> stageFiveList = new ArrayList<String>();

	// 阶段6，交车
	private List<String> stageSixList = new ArrayList<String>();

	private String phase;

	/**
	 * Five chips that show the chosen labels in choice order. Chip i shows the i-th label. Judging
	 * by the visibility switches in resetChoosedItemdLabel, ll_label1 holds chips 1 to 3 and
	 * ll_label2 holds chips 4 and 5.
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
	 * Delete icons on the five chips. onClick removes the label whose text sits on the same chip.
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

	@InjectView(R.id.ll_lable1)
	private LinearLayout ll_label1;

	@InjectView(R.id.ll_lable2)
	private LinearLayout ll_label2;

	/**
	 * Local file paths of the attached photos, in the order they were added. It is null when none
	 * are attached. insert and delete return new arrays rather than editing in place, so callers
	 * must reassign the field.
	 */
	private String[] imgUrls = null;

	/**
	 * Caps both attached photos and chosen labels at five. The label check in setStages uses it
	 * too.
	 */
	private final int IMAGE_NUM = 5;

	/**
	 * Request codes for the booking and delivery screens. Their results load a VehicleCustomer by
	 * id.
	 */
	private final int RESULT_CODE_BOOKING = 7;

	private final int RESULT_CODE_DELIVERY = 8;

	/**
	 * The booking or delivery record returned from HistoryFormBookingDeliveryScreen. When it is
	 * non-null, save() copies its color, deposit, payment, VIN, insurance, decoration and expiry
	 * fields onto the history. The cancel actions in onClick set it back to null.
	 */
	private VehicleCustomer vehicleCustomer = null;

	/**
	 * Read once in initView to hide the booking line and delivery rows. It has to be set before
	 * the view is built.
	 */
	private boolean isDeal = false;

	/**
	 * Insertion-ordered set of chosen labels, possibly from several stages. The order fixes the
	 * chip order, and duplicates are dropped because it is a set.
	 */
	private LinkedHashSet<String> choosedItemSet = new LinkedHashSet<String>();

	private DateTimePickDialogUtil dateTimePicKDialogArrive;

	private DateTimePickDialogUtil dateTimePicKDialogLeave;

	/**
	 * Takes effect only if called before initView runs, because the visibility switch there reads
	 * the flag once.
	 */
	public void setIsDeal(boolean isDeal) {
		this.isDeal = isDeal;
	}

	@Override
	protected int getContentView() {
		return R.layout.customer_form_new_history_fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		XLog.d("initView CustomerFormHistoryFragment");
		PushAgent.getInstance(getActivity()).onAppStart();
		radioGroupPhase.setOnCheckedChangeListener(this);
		textViewRetouchTaskDate.setOnClickListener(this);
		textViewArriveTaskDate.setOnClickListener(this);
		textViewHistoryImgLoad.setOnClickListener(this);
		textViewBookingCar.setOnClickListener(this);
		textViewDealCarSerial.setOnClickListener(this);
		imgview_label1.setOnClickListener(this);
		imgview_label2.setOnClickListener(this);
		imgview_label3.setOnClickListener(this);
		imgview_label4.setOnClickListener(this);
		imgview_label5.setOnClickListener(this);

		// The limit is one character above 500 so that a 501st character can reach the watcher
		// below, which trims it and shows the 500-character toast. With a 500 filter the extra
		// character would be blocked silently.
		editTextContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(501) });
		editTextContent.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;// 变化后的文本
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
				// Keeps the new text so afterTextChanged can test its length. The Editable passed
				// there is the same content.
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {

				// When the text reaches 501 characters, removes the character just before the
				// cursor, which is the one that went over the limit, then puts the text back and
				// restores the cursor. The filter admits at most one extra character, so a single
				// removal is enough.
				selectionStart = editTextContent.getSelectionStart();
				selectionEnd = editTextContent.getSelectionEnd();
				if (temp.length() > 500) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					editTextContent.setText(s);
					editTextContent.setSelection(tempSelection);
					UIUtil.toastCenter("商谈内容最多只能输入500个字");
				}
			}

		});
		// In deal mode the booking line, its caption and the delivery row are hidden, so none of
		// the booking or delivery flow can be reached.
		if (isDeal) {
			textViewOrderLine.setVisibility(View.GONE);
			linearLayoutOrderLine.setVisibility(View.GONE);
			linearLayoutDealcar.setVisibility(View.GONE);
		} else {
			textViewOrderLine.setVisibility(View.VISIBLE);
			linearLayoutOrderLine.setVisibility(View.VISIBLE);
			linearLayoutDealcar.setVisibility(View.VISIBLE);
		}

		// The arrival and leave time fields are registered here, after the other click targets.
		// They open the time pickers in onClick.
		textview_arrvieOn.setOnClickListener(this);
		textview_leaveOn.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		// Truncates the current time to midnight. For example, 15:30 on the 10th becomes
		// 00:00:00.000 on the 10th, and adding 181 days gives the six-month bound at midnight.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		todayZero = c.getTime();
		c.add(Calendar.DAY_OF_YEAR, 181);
		sixMonthLatterZero = c.getTime();
		// Every later input writes into this single History, so it must exist before any handler
		// runs.
		history = new History();
		// initBase has to run before the user taps anything. It builds the label lists and the
		// grid adapter that resetChoosedItemdLabel and setDefaultStages refresh.
		initBase();

		setInfo();
		// imgUrls is still null here, so setImage only hides the photo grid.
		setImage();
		//时间对话框的初始化
		initDateTimeDialog();

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Pairs MobclickAgent page start and resume with the fragment becoming visible, and page
		// end and pause with it being hidden. This way the page is timed only while it is actually
		// shown, for example inside a pager.
		if (isVisibleToUser) {
			MobclickAgent.onPageStart("CustomerFormHistoryFragment");
			MobclickAgent.onResume(getActivity());
		} else {
			MobclickAgent.onPageEnd("CustomerFormHistoryFragment");
			MobclickAgent.onPause(getActivity());
		}
	}

	/**
	 * 时间dialog初始化
	 */
	private void initDateTimeDialog(){
		// 时间dialog
		dateTimePicKDialogArrive = new DateTimePickDialogUtil(
				getActivity(), new Date(),"yyyy-MM-dd HH:mm");
		// Both dialogs start at the current time and use minute precision in the yyyy-MM-dd HH:mm
		// pattern.
		dateTimePicKDialogLeave = new DateTimePickDialogUtil(
				getActivity(), new Date(),"yyyy-MM-dd HH:mm");
	}
	// 设置信息
	private void setInfo() {
		// 意向等级
		WillingLevelRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(final Response<String> r) {
				// Parsing and saving the levels run on a new thread at background priority, off
				// the callback thread. willingLevelNames is therefore replaced from that worker
				// thread when it finishes.
				super.onSuccess(r);
				new Thread(new Runnable() {
					@Override
					public void run() {
						Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
						List<WillingLevelDTO> list = null;
						try {
							// A parse failure leaves list null, so nothing is saved and
							// willingLevelNames keeps its previous contents.
							list = Constants.GSON_SDF.fromJson(r.getData(), new TypeToken<List<WillingLevelDTO>>() {
							}.getType());
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (list != null && list.size() > 0) {
							List<String> willingLevelNameList = new ArrayList<String>();
							for (WillingLevelDTO dto : list) {
								// 处理，去小数点
								if (StringUtil.isNotEmpty(dto.getGapDay())) {
									// Strips the decimal part the server sends. For example,
									// gapDay 7.0 becomes 7 and times 3.0 becomes 3. times is
									// normalised, or blanked when empty, only when gapDay is
									// present.
									int p = dto.getGapDay().lastIndexOf(".");
									if (p != -1) {
										dto.setGapDay(dto.getGapDay().substring(0, p));
									}
									if (StringUtil.isNotEmpty(dto.getTimes())) {
										p = dto.getTimes().lastIndexOf(".");
										if (p != -1) {
											dto.setTimes(dto.getTimes().substring(0, p));
										}
									} else {
										dto.setTimes("");
									}
								}
								// Each level is also saved locally so that onFailure can build the
								// list offline on a later visit.
								WillingLevelService.getInstance().save(dto.toWillingLevel());
								if (StringUtil.isNotEmpty(dto.getRepresent())) {
									// Each entry is the level name, four spaces, then a
									// description or a dash placeholder. showWillingLevelDialog
									// relies on that four-space separator to get the name back.
									willingLevelNameList.add(dto.getName() + "    " + dto.getRepresent());
								} else {
									willingLevelNameList.add(dto.getName() + "    - - - -");
								}
							}
							willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
						}
					}
				}).start();
			}

			@Override
			public void onFailure(Throwable e, int errorNo, String strMsg) {
				super.onFailure(e, errorNo, strMsg);
				// Offline fallback that builds the dialog entries from the locally saved levels
				// instead.
				List<WillingLevel> list = WillingLevelService.getInstance().loadAll();
				if (list != null && list.size() > 0) {
					List<String> willingLevelNameList = new ArrayList<String>();
					for (WillingLevel willingLevel : list) {
						if (StringUtil.isNotEmpty(willingLevel.getRepresent())) {
							willingLevelNameList.add(willingLevel.getName() + "    " + willingLevel.getRepresent());
						} else if (!"O".equals(willingLevel.getName()) && !"F".equals(willingLevel.getName()) && !"O(订车)".equals(willingLevel.getName())){
							if (StringUtil.isNotEmpty(willingLevel.getDay())) {
								StringBuilder levelMsgSb = new StringBuilder("");
								if (willingLevel.getFirstRetouch() != null) {
									// Example: name A, gapDay 3, times 5 and firstRetouch true
									// give the entry A followed by four spaces and
									// 每3天推送一次，共5次。建卡当天推送任务. When firstRetouch is null, the
									// day-of-creation part always reads 不推送任务.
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
								// With no day set, a level whose firstRetouch is null produces no
								// entry at all, so it cannot be picked.
								if (willingLevel.getFirstRetouch() != null) {
									if (willingLevel.getFirstRetouch()) {
										willingLevelNameList.add(willingLevel.getName() + "    建卡当天推送任务");
									} else {
										willingLevelNameList.add(willingLevel.getName() + "    ——");
									}
								}
							}
						}
					}
					willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
				}
			}
		});
		// Sets the default content hint. setOption has an empty body.
		initReasonManual();
		// 设置选项卡状态
		setOption();
	}

	// 设置选项卡状态
	private void setOption() {
	}

	// 判断历史信息是否合法
	public boolean validHistory() {
		// Arrival and leave times must be set together, and arrival may not be later than leave.
		// Each failure shows its own toast and returns false. A null history, or one with neither
		// time set, passes. Example: arrival 10:00 and leave 09:30 fail with the
		// leave-before-arrival toast.
		if (history != null) {
			if (history.getArriveOn() == null && history.getLeaveOn() != null) {
				UIUtil.toastCenter("请选择添加到店的进店时间");
				return false;
			}
			if (history.getArriveOn() != null && history.getLeaveOn() == null) {
				UIUtil.toastCenter("请选择添加到店的离店时间");
				return false;
			}
			if (history.getArriveOn() != null && history.getLeaveOn() != null) {
				if (history.getArriveOn().getTime() > history.getLeaveOn().getTime()) {
					UIUtil.toastCenter("添加到店的离店时间不能小于进店时间");
					return false;
				}
			}
		}
		return true;
	}

	// 保存历史记录
	public History save() {
		// Joins the chosen labels with a comma after each one, so the set {a, b} becomes a,b,.
		// selecttabs stays null when nothing is chosen.
		StringBuilder selecttabsSb = new StringBuilder("");
		String selecttabs = null;
		if (choosedItemSet != null && choosedItemSet.size() != 0) {
			for (String item : choosedItemSet) {
				selecttabsSb.append(item + ",");
			}
			selecttabs = selecttabsSb.toString();
		}
		// Copies the booking or delivery details onto the history before anything else, so both
		// the nothing-entered path and the full path carry them.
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
			history.setIsDecorate(vehicleCustomer.getIsDecorate());
			history.setGift(vehicleCustomer.getGift());
			history.setDecoration(vehicleCustomer.getDecoration());
			history.setLoadPeriod(vehicleCustomer.getLoadPeriod());
			history.setExpireOn(vehicleCustomer.getExpireOn());
		}
		JsonArray tagsArray = new JsonArray();
		try {
			// The nothing-entered path: no history reason, no stage, no labels and no text. Only
			// photos are recorded, and the history is returned without a description, without
			// isSync being reset and without starting the image service. setDefaultStages normally
			// sets historyStagesSel during initData, so this path also needs the stage to be
			// unset.
			if (StringUtil.isEmpty(history.getReason())
					&& historyStagesSel == null
					&& ((selecttabs == null) || (selecttabs.length() == 0))
					&& StringUtil.isEmpty(editTextContent.getText())) {
				// 保存历史图片集
				if (imgUrls != null && imgUrls.length > 0) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < imgUrls.length; i++) {
						// Paths whose file no longer exists are skipped, so the image list can be
						// shorter than imgUrls.
						File file = new File(imgUrls[i]);
						if (file.exists()) {
							HistoryImage historyImage = new HistoryImage();
							historyImage.setIsUploaded(false);
							// Image names are the user id, "_" and the current time in
							// milliseconds, raised by one when already used, e.g.
							// "u1_1700000000000". The history lists these names, not the file paths.
							historyImage.setName(App.getLoginUser().getId() + "_" + nextImageTime());
							historyImage.setUri(imgUrls[i]);
							historyImage.setIsSync(false);// 初始同步状态为false
							// Each photo becomes a locally saved HistoryImage with isUploaded and
							// isSync false, keyed by a generated name that the history then lists.
							HistoryImageService.getInstance().save(historyImage);
							sb.append(historyImage.getName() + ",");
						}
					}
					history.setImages(sb.toString().substring(0, sb.length() - 1));
				}
				return history;
			}
		} catch (Exception e) {
			// Any exception in the nothing-entered path is printed, and the history is returned as
			// it stands.
			e.printStackTrace();
			return history;
		}

		// 保存历史图片集
		if (imgUrls != null && imgUrls.length > 0) {
			// Same per-photo registration as above. Here the images field is set only when at
			// least one file existed.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < imgUrls.length; i++) {
				File file = new File(imgUrls[i]);
				if (file.exists()) {
					HistoryImage historyImage = new HistoryImage();
					historyImage.setIsUploaded(false);
					historyImage.setName(App.getLoginUser().getId() + "_" + nextImageTime());
					historyImage.setUri(imgUrls[i]);
					historyImage.setIsSync(false);// 初始同步状态为false
					HistoryImageService.getInstance().save(historyImage);
					sb.append(historyImage.getName() + ",");
				}
			}
			// 所有图片文件都不存在时不设置
			if (sb.length() > 0) {
				history.setImages(sb.toString().substring(0, sb.length() - 1));
			}
		}
		//判断是否选择了标签
		if (selecttabs != null && StringUtil.isNotEmpty(selecttabs)) {

			if ("".equals(selecttabs) || selecttabs == null || selecttabs.length() == 0) {
			} else {

				// Drops the trailing comma. For example, a,b, becomes a,b.
				historyStageLabelsSel = selecttabs.substring(0, selecttabs.length() - 1);
			}
			if (historyStagesSel != null) {
				history.setStages(historyStagesSel);
			}
			if (historyStageLabelsSel != null) {
				history.setStageLabels(historyStageLabelsSel);
			}
		}
		// On this path the description is always written, even when empty.
		history.setDescription(editTextContent.getText().toString());

		// Marks the history as not yet uploaded. syncHistory sets it to true only after the server
		// accepts the record.
		history.setIsSync(false);
		// 如果是wifi就上传图片
		if (NetUtil.isWifi()) {
			getActivity().startService(new Intent(getActivity(), HistoryImageAppService.class));
		}
		return history;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.imgview_label1:
				XLog.d("imgview_label1 is click~~~~~~~~~~~~~~~~~~~~~~");
				XLog.d("textview_label1 text " + textview_label1.getText().toString() + "~~~~~~~~~~~~~~~~~~~~~~");
				// 重置已选择中的某个标签
				if (textview_label1.getText() != null) {
					if (textview_label1.getText().toString() != null) {
						resetChoosedItemdLabel(textview_label1.getText().toString(), "del");
					}
				}
				break;
			case R.id.imgview_label2:
				if (textview_label2.getText() != null) {
					if (textview_label2.getText().toString() != null) {
						resetChoosedItemdLabel(textview_label2.getText().toString(), "del");
					}
				}
				break;
			case R.id.imgview_label3:
				if (textview_label3.getText() != null) {
					if (textview_label3.getText().toString() != null) {
						resetChoosedItemdLabel(textview_label3.getText().toString(), "del");
					}
				}
				break;
			case R.id.imgview_label4:
				if (textview_label4.getText() != null) {
					if (textview_label4.getText().toString() != null) {
						resetChoosedItemdLabel(textview_label4.getText().toString(), "del");
					}
				}
				break;
			case R.id.imgview_label5:
				if (textview_label5.getText() != null) {
					if (textview_label5.getText().toString() != null) {
						resetChoosedItemdLabel(textview_label5.getText().toString(), "del");
					}
				}
				break;
			// Opens the time pickers for the arrival and leave times. validHistory checks both
			// later.
			case R.id.textview_customer_form_new_history_fragment_arriveOn:
				showArriveTimeDate();
				break;
			case R.id.text_view_customer_form_new_history_fragment_leaveOn:
				showAwayTimeDate();
				break;
			// A caption tap checks its radio button, and onCheckedChanged then switches the label
			// list and the colors.
			case R.id.text_view_customer_form_new_history_fragment_radio_one:
				radioGroupPhase.check(radioButtonOne.getId());
				break;
			case R.id.text_view_customer_form_new_history_fragment_radio_two:
				radioGroupPhase.check(radioButtonTwo.getId());
				break;
			case R.id.text_view_customer_form_new_history_fragment_radio_three:
				radioGroupPhase.check(radioButtonThree.getId());
				break;
			case R.id.text_view_customer_form_new_history_fragment_radio_four:
				radioGroupPhase.check(radioButtonFour.getId());
				break;
			case R.id.text_view_customer_form_new_history_fragment_radio_five:
				radioGroupPhase.check(radioButtonFive.getId());
				break;
			case R.id.text_view_customer_form_new_history_fragment_radio_six:
				radioGroupPhase.check(radioButtonSix.getId());
			// When the field is empty it opens the next-call date picker. Otherwise a confirm
			// dialog offers either clearing (retouchOn null and text emptied) or picking again.
			case R.id.text_view_customer_form_new_history_fragment_retouch_task_date:
				if (textViewRetouchTaskDate.getText().toString().equals("")) {
					showRetouchTaskDate();
				} else {
					UIUtil.confirm(getActivity(), "提示", null, "取消选择", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							history.setRetouchOn(null);
							textViewRetouchTaskDate.setText("");
						}
					}, "重新选择", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showRetouchTaskDate();
						}
					});
				}
				break;
			case R.id.text_view_me_customer_form_new_history_fragment_imgload:// 点击文本图片上传

				// Example: with five photos attached, the tap shows the limit toast, grays the
				// button and stops. With three, the picker opens and receives the current count 3
				// as key_album_size.
				if (imgUrls != null) {
					if (imgUrls.length >= IMAGE_NUM) {
						UIUtil.toastLong("一个商谈记录最多添加" + IMAGE_NUM + "张图片");
						initHistoryImgManualGray(true);
						return;
					}
				}
				initHistoryImgManualGray(false);
				Intent intent = new Intent(getActivity(), HistoryFormImgLoadScreen.class);
				if (imgUrls != null) {
					intent.putExtra("key_album_size", String.valueOf(imgUrls.length));
				}
				startActivityForResult(intent, RESULT_CODE_HISTORY_UPLOAD_IMG);
				break;
			// When the field is empty it opens the store-visit date picker. Otherwise a confirm
			// dialog offers clearing, which nulls shopVisitOn and empties the text, or picking
			// again.
			case R.id.text_view_customer_form_new_history_fragment_arrive_task_date:
				if (textViewArriveTaskDate.getText().toString().equals("")) {
					showArriveTaskDate();
				} else {
					UIUtil.confirm(getActivity(), "提示", null, "取消选择", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							textViewArriveTaskDate.setText("");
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

			case R.id.text_view_customer_form_new_history_fragment_order:

				// Booking is refused once a delivery is recorded on the history.
				if (history.getIsDeal() != null && history.getIsDeal()) {
					UIUtil.toastLong("已交车不可选择");
					return;
				}

				// 判断网络是否可用
				if (NetUtil.goodNet()) {
					// The first pick opens the booking screen with the customer id, the booking
					// title and, if a record already exists, its id. Once a booking is shown, the
					// confirm dialog offers cancel or reselect.
					if (textViewBookingCar.getText().toString().equals("")) {
						Intent intentBookingDelivery = new Intent(getActivity(), HistoryFormBookingDeliveryScreen.class);

						intentBookingDelivery.putExtra("key_customer_id", history.getCustomerId());
						intentBookingDelivery.putExtra("key_booking_title", "订车");
						if (vehicleCustomer != null) {
							intentBookingDelivery.putExtra("key_booking_id", vehicleCustomer.getId());
						}
						startActivityForResult(intentBookingDelivery, RESULT_CODE_BOOKING);
					} else {
						UIUtil.confirm(getActivity(), "提示", null, "取消订车", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancelling drops the record, so save() no longer copies vehicle
								// fields. recoverOrder then clears the text and isOrder.
								vehicleCustomer = null;
								recoverOrder();
							}
						}, "重新选择", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intentBookingDelivery = new Intent(getActivity(), HistoryFormBookingDeliveryScreen.class);
								intentBookingDelivery.putExtra("key_customer_id", history.getCustomerId());
								intentBookingDelivery.putExtra("key_booking_title", "订车");
								if (vehicleCustomer != null) {
									intentBookingDelivery.putExtra("key_booking_id", vehicleCustomer.getId());
								}
								startActivityForResult(intentBookingDelivery, RESULT_CODE_BOOKING);
							}
						});
					}

				} else {
					UIUtil.toastLong("新建的客户尚未上传至云端，不能填写订车商谈。请检查网络连接");
				}

				break;
			// Mirrors the booking flow with the delivery title and RESULT_CODE_DELIVERY. Only the
			// first pick also sends key_last_state. There is no delivered-already check here.
			case R.id.text_view_customer_form_new_history_fragment_deal:// 交车
				// 判断网络是否可用
				if (NetUtil.goodNet()) {
					if (textViewDealCarSerial.getText().toString().equals("")) {
						Intent intentBookingDelivery = new Intent(getActivity(), HistoryFormBookingDeliveryScreen.class);
						intentBookingDelivery.putExtra("key_customer_id", history.getCustomerId());
						intentBookingDelivery.putExtra("key_delivery_title", "交车");
						intentBookingDelivery.putExtra("key_last_state", "新建客户的交车");
						if (vehicleCustomer != null) {
							intentBookingDelivery.putExtra("key_booking_id", vehicleCustomer.getId());
						}
						startActivityForResult(intentBookingDelivery, RESULT_CODE_DELIVERY);
					} else {

						UIUtil.confirm(getActivity(), "提示", null, "取消交车", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancelling drops the record and undoes the delivery fields
								// through recoverDeal, which also restores the booking line's
								// color.
								vehicleCustomer = null;
								recoverDeal();
							}
						}, "重新选择", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Intent intentBookingDelivery = new Intent(getActivity(), HistoryFormBookingDeliveryScreen.class);
								intentBookingDelivery.putExtra("key_customer_id", history.getCustomerId());
								intentBookingDelivery.putExtra("key_delivery_title", "交车");
								if (vehicleCustomer != null) {
									intentBookingDelivery.putExtra("key_booking_id", vehicleCustomer.getId());
								}
								startActivityForResult(intentBookingDelivery, RESULT_CODE_DELIVERY);
							}
						});
					}

				} else {
					UIUtil.toastLong("新建的客户尚未上传至云端，不能填写交车商谈。请检查网络连接");
				}

				break;
			default:
				break;
		}
		
	}
	// 重置某个选中项的标签
	public void resetChoosedItemdLabel(String labelName, String opt) {
		// opt del removes labelName. Any other opt adds it, and a set ignores a label that is
		// already present. The grid click handler adds the label before calling with add, so that
		// add changes nothing.
		if (opt.equals("del")) {
			if (StringUtil.isNotEmpty(labelName)) {
				if (choosedItemSet != null) {
					choosedItemSet.remove(labelName);
				}
			}
		} else {
			if (choosedItemSet == null) {
				choosedItemSet.add(labelName);
			}
			choosedItemSet.add(labelName);
		}
		// 刷新适配器
		gridAdapter.refresh(historyStageLabels, choosedItemSet);
		// 刷新标签TextView
		if (choosedItemSet != null) {
			// The array follows the set's insertion order. Example: {A, B, C} shows row one with
			// chips 1 to 3 reading A, B and C, and hides row two. A size above five matches no
			// case and leaves the chips as they were.
			String[] choosedItemArry = new String[choosedItemSet.size()];
			choosedItemArry = choosedItemSet.toArray(choosedItemArry);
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
		} else {// null，直接隐藏
			ll_label1.setVisibility(View.GONE);
			ll_label2.setVisibility(View.GONE);
		}
	}
	// 显示到店时间
	private void showArriveTimeDate() {
		UIUtil.time(getActivity(), null, new UIUtil.TimeDialogSaveListener() {
			@Override
			public boolean save(Date date) {
				// Any time before today's midnight is rejected with a toast, and returning false
				// turns the choice down. A valid time is shown through SDF_HM and stored as
				// arriveOn.
				if(date.before(todayZero)){
					UIUtil.toastLong("不能选择今日之前的日期！");
					return false;
				}else{
					
					textview_arrvieOn.setText(Constants.SDF_HM.format(date));
					history.setArriveOn(date);
				}
				return true;
			}
		});
	}

	// 显示离店时间
	private void showAwayTimeDate() {
		UIUtil.time(getActivity(), null, new UIUtil.TimeDialogSaveListener() {
			@Override
			public boolean save(Date date) {
				// Same rule as the arrival picker. A valid time is stored as leaveOn, and
				// validHistory later checks that leave is not earlier than arrival.
				if(date.before(todayZero)){
					UIUtil.toastLong("不能选择今日之前的日期！");
					return false;
				}else{
					
					textview_leaveOn.setText(Constants.SDF_HM.format(date));
					history.setLeaveOn(date);
				}
				return true;
			}
		});
	}

	private void recoverOrder() {
		// Clears only the booking text and isOrder. Any dealSerial set by the booking stays on the
		// history.
		textViewBookingCar.setText("");
		history.setIsOrder(false);
	}

	private void initReasonIn() {
		// When the logged-in user is not the customer's consultant, the next-call, store-visit and
		// delivery fields are grayed. This needs history.getCustomer() to be non-null.
		if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
			setAllGray();
		}
		editTextContent.setHint("请输入商谈内容");
	}

	private void initReasonOut() {
		if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
			setAllGray();
		}
		editTextContent.setHint("请输入商谈内容");
	}

	private void initReasonArrive() {
		if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
			setAllGray();
		}
		editTextContent.setHint("请输入商谈内容");
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initReasonManualArrive() {
		// Calls setOption, whose body is empty, then sets the default content hint.
		setOption();
		editTextContent.setHint("请输入商谈内容");
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initReasonManualIn() {
		editTextContent.setHint("每天那么忙碌，记录商谈有客户跟踪哟......");
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initReasonManualOut() {
		editTextContent.setHint("每天那么忙碌，记录商谈有客户跟踪哟......");
	}

	@SuppressLint("NewApi")
	private void initHistoryImgManualGray(boolean isGray) {
		// Grays the upload button's background drawable when the photo cap is reached, and clears
		// the color filter otherwise. Both callers decide from imgUrls.length compared with
		// IMAGE_NUM.
		if (isGray) {
			ImageUtil.gray(textViewHistoryImgLoad.getBackground());
		} else {
			textViewHistoryImgLoad.getBackground().setColorFilter(null);
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initReasonManual() {
		editTextContent.setHint("请输入商谈内容");
	}


	private void setAllGray() {
		// Grays the backgrounds only. The views keep their click listeners.
		ImageUtil.gray(textViewRetouchTaskDate.getBackground());
		ImageUtil.gray(textViewArriveTaskDate.getBackground());
		ImageUtil.gray(textViewDealCarSerial.getBackground());
	}

	/**
	 * 同步客户信息
	 */
	private void syncCustomer(final int syncWhen) {
		// A customer that exists only locally is created on the server first. Any other customer
		// is fetched back from the server so the local copy matches.
		if (history.getRemoteCustomerId() == null) {// 本地生成
			final Customer customer = history.getCustomer();
			CustomerRemoteService.getInstance().add(history.getCustomer(), new AsyncCallBack<Response<JsonObject>>() {
				@Override
				public void onSuccess(Response<JsonObject> r) {
					super.onSuccess(r);
					String customerId = null;
					String eventId = null;
					// If the response lacks _id or eventId, a toast is shown but the flow goes on
					// with null ids, which are then saved onto the customer and the history.
					try {
						customerId = r.getData().get("_id").getAsString();
						eventId = r.getData().get("eventId").getAsString();
					} catch (Exception e) {
						UIUtil.toastCenter("服务器返回错误，创建不成功");
					}
					customer.setRemoteId(customerId);
					customer.setSaleEventId(eventId);
					CustomerService.getInstance().save(customer);
					history.setRemoteCustomerId(customerId);
					HistoryService.getInstance().save(history);
					// BEFORE means the history still needs uploading, so syncHistory runs. AFTER
					// routes straight away.
					if (syncWhen == CUSTOMER_SYNC_BEFORE) {//在创建history远端id之前
						syncHistory();
					} else {
						routeHistoryAction();
					}
				}

				@Override
				public void onFailure(Throwable e, int errorNo, String strMsg) {
					super.onFailure(e, errorNo, strMsg);
					// On error number 103000 the code deletes all local data for this customer,
					// shows the 号码已存在 toast and closes the activity. Any other failure still moves
					// on to syncHistory, whatever syncWhen is.
					if (errorNo == 103000) {
						CustomerService.getInstance().deleteAllCustomerData(customer.getId());
						UIUtil.toastLong("号码已存在");
						getActivity().finish();
					} else { // 若失败的话不影响history数据的上传
						syncHistory();
					}
				}
			});
		} else {
			CustomerRemoteService.getInstance().queryById(history.getRemoteCustomerId(), new AsyncCallBack<Response<CustomerDTO>>() {
				@Override
				public void onSuccess(Response<CustomerDTO> r) {
					super.onSuccess(r);
					Customer customer = r.getData().toCustomer();
					// Looks up the local row by remote id and sale event. When one is found, its
					// local id is reused so that save overwrites it instead of adding a second
					// row.
					Customer localCustomer = CustomerService.getInstance().getByRemoteIdOwn(customer.getRemoteId(), customer.getSaleEventId());
					if (localCustomer != null) {
						customer.setId(localCustomer.getId());
						CustomerService.getInstance().save(customer);
					} else {
						CustomerService.getInstance().save(customer);
					}
					if (syncWhen == CUSTOMER_SYNC_BEFORE) {
						syncHistory();
					} else {
						// Inline copy of the routing in routeHistoryAction: manual remark or
						// arrive reasons, then history reasons 到店, 来电 and 去电 open the customer
						// card, and everything else returns RESULT_OK.
						UIUtil.dismissLoadingDialog();
						if ("value_reason_manual_remark".equals(reason)) {
							getActivity().setResult(Activity.RESULT_OK);
						} else if ("value_reason_manual_arrive".equals(reason)) {
							getActivity().setResult(Activity.RESULT_OK);
						} else if ("到店".equals(history.getReason())) {
							startCustomerInfoScreenFromCall();
						} else if ("来电".equals(history.getReason())) {
							startCustomerInfoScreenFromCall();
						} else if ("去电".equals(history.getReason())) {
							startCustomerInfoScreenFromCall();
						} else {
							getActivity().setResult(Activity.RESULT_OK);
						}
						getActivity().finish();
					}
				}

				@Override
				public void onFailure(Throwable e, int errorNo, String strMsg) {
					super.onFailure(e, errorNo, strMsg);
					// If the refresh fails after the history upload, the customer is marked
					// unsynced for a later retry and control routes away.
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
	 * 同步客户跟进
	 */
	private void syncHistory() {
		if (history.getRemoteId() == null) {// 添加
			// The customer has no remote id yet, so no upload is tried. The history and customer
			// are stored locally as unsynced, with the chosen willing level copied onto the
			// customer. The stored task ids are cleared and control routes away.
			if (history.getCustomer().getRemoteId() == null) {
				UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传");
				history.setIsSync(false);
				HistoryService.getInstance().save(history);

					if (StringUtil.isNotEmpty(willingLevelNameChoose))
						history.getCustomer().setWillingLevel(willingLevelNameChoose);

					history.getCustomer().setIsSync(false);
					CustomerService.getInstance().save(history.getCustomer());
				// 置空任务
				PreferencesUtil.removeString("sp_retouch_task_id");
				PreferencesUtil.removeString("sp_arrive_task_id");
				routeHistoryAction();
			} else {
				// On success, the response data becomes the history's remote id and the response
				// message is kept as the task message, except the specific no-task message.
				// syncCustomer(AFTER) then refreshes the customer and routes.
				HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {
					@Override
					public void onSuccess(Response<String> r) {
						super.onSuccess(r);
						history.setIsSync(true);
						history.setRemoteId(r.getData());
						if (!"没有完成任务，没有辛苦钱儿".equals(r.getMessage())) {
							history.setTaskMessage(r.getMessage());
						}
						HistoryService.getInstance().save(history);
						syncCustomer(CUSTOMER_SYNC_AFTER);
						// 置空任务
						PreferencesUtil.removeString("sp_retouch_task_id");
						PreferencesUtil.removeString("sp_arrive_task_id");

						showTaskMessage();
					}

					@Override
					public void onFailure(Throwable e, int errorNo, String strMsg) {
						super.onFailure(e, errorNo, strMsg);
						UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传");
						XLog.e("CustomerFormFragment 1 上传商谈失败信息 error=" + errorNo + ",strMsg=" + (strMsg == null ? "null" : strMsg));
						// If the server says the record already exists, it is marked synced. If it
						// says processing is under way, the state stays as it is. In both cases
						// there is no routing, so the screen stays open.
						if (StringUtil.isNotEmpty(strMsg) && (strMsg.contains("商谈记录已存在！") || strMsg.contains("正在处理中"))) {
							if (strMsg.contains("商谈记录已存在！")) {
								history.setIsSync(true);
								HistoryService.getInstance().save(history);
							}
						} else {
							// Any other failure keeps the history and customer unsynced for a
							// later retry, clears the stored task ids, routes away and shows any
							// task message.
							history.setIsSync(false);
							HistoryService.getInstance().save(history);
								if (StringUtil.isNotEmpty(willingLevelNameChoose))
									history.getCustomer().setWillingLevel(willingLevelNameChoose);

								history.getCustomer().setIsSync(false);
								CustomerService.getInstance().save(history.getCustomer());
							// 置空任务
							PreferencesUtil.removeString("sp_retouch_task_id");
							PreferencesUtil.removeString("sp_arrive_task_id");
							routeHistoryAction();
							showTaskMessage();
						}
					}
				});
			}
		} else {// 修改
			// A history that already has a remote id is edited rather than added. Success marks it
			// synced and refreshes the customer. Failure keeps both history and customer unsynced
			// and routes.
			HistoryRemoteService.getInstance().edit(history, new AsyncCallBack<Response<String>>() {
				@Override
				public void onSuccess(Response<String> r) {
					super.onSuccess(r);
					history.setIsSync(true);
					HistoryService.getInstance().save(history);
					syncCustomer(CUSTOMER_SYNC_AFTER);
					showTaskMessage();
				}

				@Override
				public void onFailure(Throwable e, int errorNo, String strMsg) {
					super.onFailure(e, errorNo, strMsg);
					UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传");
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

	/**
	 * 选择下次致电日期
	 */
	private void showRetouchTaskDate() {
		UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date date) {
				// before and after are strict, so both bounds are included. Today's midnight and
				// midnight 181 days ahead are accepted, but any time after that second midnight is
				// rejected. A valid date is formatted with SDF_YMD and stored as retouchOn.
				if (date.before(todayZero)) {
					UIUtil.toastLong("不能选择今日之前的日期！");
					return false;
				} else if (date.after(sixMonthLatterZero)) {
					UIUtil.toastLong("下次致电的选择范围为半年内的日期");
					return false;
				} else {
					textViewRetouchTaskDate.setBackgroundResource(R.color.white);
					textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(date));
					history.setRetouchOn(date);
				}
				return true;
			}
		});
	}

	/**
	 * 到店时间
	 */
	private void showArriveTaskDate() {
		UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date date) {
				// Only a lower bound applies here. Any date from today onward is stored as
				// shopVisitOn.
				if (date.before(todayZero)) {
					UIUtil.toastLong("不能选择今日之前的日期！");
					return false;
				} else {
					textViewArriveTaskDate.setBackgroundResource(R.color.white);
					textViewArriveTaskDate.setText(Constants.SDF_YMD.format(date));
					history.setShopVisitOn(date);
				}
				return true;
			}
		});
	}

	/**
	 * Dialog entries. The array starts empty and is replaced by either setInfo callback. The
	 * dialog reads it when it opens, so it can still be empty if the request has not finished.
	 */
	private String[] willingLevelNames = new String[]{};

	/**
	 * 意向等级dialog
	 */
	private void showWillingLevelDialog() {
		new WillingLevelDialog(getActivity(), willingLevelNames, new WillingLevelDialog.WillingLevelSaveListener() {
			@Override
			public boolean save(String willingLevelName) {
				if (willingLevelName != null && !"".equals(willingLevelName)) {
					// Takes the level name before the four-space separator, which every entry
					// built in setInfo contains. For example, B followed by four spaces and a
					// description gives B.
					willingLevelNameChoose = willingLevelName.substring(0, willingLevelName.indexOf("    "));
					// When the customer already has a different level, the change is recorded as a
					// JSON array of old then new, such as ["A","B"]. Picking the same level clears
					// the record. A customer without a level leaves history.willingLevel
					// untouched.
					if (willingLevelNameChoose != null && !willingLevelNameChoose.equals("") && history.getCustomer().getWillingLevel() != null && !willingLevelNameChoose.equals(history.getCustomer().getWillingLevel())) {
						JsonArray array = new JsonArray();
						JsonPrimitive element = new JsonPrimitive(history.getCustomer().getWillingLevel());
						array.add(element);
						element = new JsonPrimitive(willingLevelNameChoose);
						array.add(element);
						history.setWillingLevel(array.toString());
					} else if (history.getCustomer().getWillingLevel() != null && willingLevelNameChoose.equals(history.getCustomer().getWillingLevel())) {
						history.setWillingLevel(null);
					}
				} else {
					UIUtil.toastLong("请选择意向等级");
					return false;
				}
				return true;
			}
		});
	}

	/**
	 * 重置试驾
	 */
	private void recoverTry() {
		history.setTrySerial(null);
	}

	/**
	 * 重置交车
	 */
	private void recoverDeal() {
		// Undoes a delivery: clears the text, dealSerial and VIN, sets isDeal false and restores
		// the booking line's text color, which the delivery result had grayed.
		textViewDealCarSerial.setText("");
		textViewDealCarSerial.setBackgroundResource(R.color.white);
		history.setDealSerial(null);
		history.setVinNumber("");
		history.setIsDeal(false);
		textViewBookingCar.setTextColor(getResources().getColor(R.color.main));
	}

	/**
	 * 跳转到客户卡片
	 */
	private void startCustomerInfoScreenFromCall() {
		// Sets result code 5 on the host activity, opens the customer card with request code 0,
		// and broadcasts the main screen's UI-refresh action. The caller then finishes the
		// activity.
		getActivity().setResult(5);
		Intent intent = new Intent(getActivity(), CustomerInfoScreen.class);
		intent.putExtra("key_customer_id", history.getCustomerId());
		startActivityForResult(intent, RESULT_CODE_TRY_CAR);
		// 通知ui刷新
		Intent intentRefresh = new Intent();
		intentRefresh.setAction(MainScreen.MAIN_SCREEN_ACTION_UI_REFRESH);
		App.getApp().sendBroadcast(intentRefresh);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A null Intent is ignored in every branch, including cancelled screens.
		if (data == null) {

		} else {

			switch (requestCode) {
				case RESULT_CODE_TRY_CAR:// 试驾
					// Accepts the test-drive model only if the returned serial id exists locally.
					// Otherwise a toast is shown and the history is left unchanged.
					String serialId = data.getStringExtra("key_serial_id");

					if (serialId == null) {
						UIUtil.toastLong("车型选择失败");
						return;
					}
					Serial serial = SerialService.getInstance().load(serialId);
					if (serial == null) {
						UIUtil.toastLong("车型选择失败");
						return;
					}
					history.setTrySerial(serial);
					break;
				case RESULT_CODE_DEAL:// 成交
					// Asks for a VIN. The first listener writes true into the private mShowing
					// field of the dialog's superclass through reflection and records the deal
					// without a VIN. Any reflection failure is silently ignored.
					UIUtil.input(getActivity(), "请填写VIN 码,不填写，点击“取消”按钮跳过", "确定", "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// 通过反射修改对话框的mShowing状态
							try {
								Field field = dialog.getClass().getSuperclass()
										.getDeclaredField("mShowing");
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
										history.setDealSerial(dealSerial);
										// The deal car type is stored as a three-element JSON
										// array: brand, brand again, then the model name.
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

							// VINs shorter than 17 characters are rejected and keep the dialog
							// open. Longer input is accepted as typed.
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
						}
					});

					break;
				case RESULT_CODE_HISTORY_UPLOAD_IMG:// 拍照上传，图片加载
					List<String> listFile = new ArrayList<String>();
					if (data != null) {
						// The camera returns one file path under key_image_path. When that is
						// absent, the album's list under key_album_path is used and every path in
						// it is appended.
						String imgPath = data.getStringExtra("key_image_path");

						if (imgPath == null) {
							Bundle b = data.getExtras();
							if (b != null) {
								UIUtil.dismissLoadingDialog();
								if (b.getStringArrayList("key_album_path") != null) {
									listFile = b.getStringArrayList("key_album_path");
									if (listFile != null) {
										// 相册选择多张图片
										for (int i = 0; i < listFile.size(); i++) {
											imgUrls = insert(imgUrls, listFile.get(i));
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
							return;
						}
						// A camera path is appended only if the file exists. Otherwise a toast
						// asks the user to retake the photo.
						File f = new File(imgPath);
						if (f.exists()) {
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
					break;
				case RESULT_CODE_HISTORY_DELETE_IMG://商谈删除图片

					int pos = -1;
					if (data != null) {
						// The pager returns the index to remove as a string. For example,
						// ["a","b","c"] with index 1 becomes ["a","c"].
						pos = Integer.parseInt(data.getStringExtra("key_remote_history_image_id"));

					}
					XLog.d("RESULT_CODE_HISTORY_DELETE_IMG"
							+ "RESULT_CODE_HISTORY_DELETE_IMG"
							+ "RESULT_CODE_HISTORY_DELETE_IMG" + pos);
					if (pos != -1) {
						imgUrls = delete(imgUrls, pos);
					}

					if (imgUrls != null && imgUrls.length >= IMAGE_NUM) {
						initHistoryImgManualGray(true);
					} else {
						initHistoryImgManualGray(false);
						//删除图片后刷新
						setImage();
					}
					break;
				case RESULT_CODE_BOOKING:// 订车
					Long vehicleId = 0L;
					try {
						// getLongExtra defaults to 0 when the id is missing, and the
						// VehicleCustomer load then decides whether the record exists.
						vehicleId = data.getLongExtra("key_booking_delivery_id", 0);
						if (vehicleId == null) {
							UIUtil.toastLong("订车信息录入失败");
							return;
						}
						vehicleCustomer = VehicleCustomerService.getInstance().load(vehicleId);
						if (vehicleCustomer == null) {
							UIUtil.toastLong("订车信息录入失败");
							return;
						}
						Serial BookingSerial = SerialService.getInstance().load(
								vehicleCustomer.getDealSerial().getId());
						if (BookingSerial == null) {
							UIUtil.toastLong("车型选择失败");
							return;
						}
						SerialModel serialModel = SerialModelService.getInstance().load(
								vehicleCustomer.getDealSerialModelId());
						// The booking line shows the model name, plus the model variant when one
						// is found, in which case the variant id and name are also stored. Any
						// exception here is printed and leaves the history partly updated.
						if (serialModel != null) {
							textViewBookingCar.setText(BookingSerial.getName() + " "
									+ serialModel.getModel());
							history.setDealSerialModelId(serialModel.getSerialModelId());
							history.setDealSerialModelName(serialModel.getModel());
						} else {
							textViewBookingCar.setText(BookingSerial.getName());
						}
						textViewBookingCar.setBackgroundResource(R.color.white);
						history.setDealSerial(BookingSerial);
						history.setIsOrder(true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case RESULT_CODE_DELIVERY://交车
					vehicleId = 0L;
					try {
						// Reuses vehicleId from the booking branch, since both sit in one switch
						// scope. Besides recording the delivery, this branch grays the booking
						// line so it reads as closed.
						vehicleId = data.getLongExtra("key_booking_delivery_id", 0);
						if (vehicleId == null) {
							UIUtil.toastLong("交车信息录入失败");
							return;
						}
						vehicleCustomer = VehicleCustomerService.getInstance().load(vehicleId);
						if (vehicleCustomer == null) {
							UIUtil.toastLong("交车信息录入失败");
							return;
						}
						Serial dealSerial = SerialService.getInstance().load(
								vehicleCustomer.getDealSerial().getId());
						if (dealSerial == null) {
							UIUtil.toastLong("车型选择失败");
							return;
						}
						SerialModel serialModel = SerialModelService.getInstance().load(
								vehicleCustomer.getDealSerialModelId());
						if (serialModel != null) {
							textViewDealCarSerial.setText(dealSerial.getName() + " "
									+ serialModel.getModel());
							history.setDealSerialModelId(serialModel.getSerialModelId());
							history.setDealSerialModelName(serialModel.getModel());
						} else {
							textViewDealCarSerial.setText(dealSerial.getName());
						}
						textViewDealCarSerial.setBackgroundResource(R.color.white);
						history.setDealSerial(dealSerial);
						history.setIsDeal(true);
						ImageUtil.gray(textViewBookingCar.getBackground());
						textViewBookingCar.setTextColor(getResources().getColor(R.color.gray));
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
			}
		}
	}

	// 保存后按来源跳转或返回
	private void routeHistoryAction() {
		// Order matters: the manual remark and arrive reasons are checked before the history's own
		// reason. 到店, 来电 and 去电 open the customer card, and everything else returns RESULT_OK. The
		// activity finishes in every case.
		UIUtil.dismissLoadingDialog();
		if ("value_reason_manual_remark".equals(reason)) {
			getActivity().setResult(Activity.RESULT_OK);
		} else if ("value_reason_manual_arrive".equals(reason)) {
			getActivity().setResult(Activity.RESULT_OK);
		} else if ("到店".equals(history.getReason())) {
			startCustomerInfoScreenFromCall();
		} else if ("来电".equals(history.getReason())) {
			startCustomerInfoScreenFromCall();
		} else if ("去电".equals(history.getReason())) {
			startCustomerInfoScreenFromCall();
		} else {
			getActivity().setResult(Activity.RESULT_OK);
		}
		getActivity().finish();
	}

	// 每次提交任务后调用，提示服务器信息
	private void showTaskMessage() {
		// Shows the server's task message in a toast only when it is non-null and not empty.
		if (history.getTaskMessage() != null) {
			if (!"".equals(history.getTaskMessage())) {
				UIUtil.toastCenter(history.getTaskMessage());
			}
		}
	}

	// 初始化环节
	private void initBase() {
		// The step is stored as decimal text. For example, 3.0 parses to 3 and selects
		// stageThreeList. Each label field is a JSON string array. Steps outside 0 to 6 are
		// ignored, and a later row with the same step replaces an earlier one.
		List<StageLabels> list = StageLabelsService.getInstance().loadAll();
		if (list != null && list.size() > 0) {
			List<String> stageList = new ArrayList<String>();
			for (StageLabels stage : list) {
				stageList.add(stage.getStage());
				String step = String.valueOf((int) Double.parseDouble(stage.getStep()));
				if ("0".equals(step)) {
					stageZeroList = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
				}
				if ("1".equals(step)) {
					stageOneList = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
				}
				if ("2".equals(step)) {
					stageTwoList = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
				}
				if ("3".equals(step)) {
					stageThreeList = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
				}
				if ("4".equals(step)) {
					stageFourList = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
				}
				if ("5".equals(step)) {
					stageFiveList = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
				}
				if ("6".equals(step)) {
					stageSixList = Arrays.asList(new Gson().fromJson(stage.getLabel(), String[].class));
				}
			}
			historyStages = stageList;
		}
		setStages();
	}

	private void setStages() {
		// The grid is built only when stage data exists and stage zero has labels. Otherwise the
		// method returns early and gridAdapter stays null.
		if (historyStages.size() > 0) {
			historyStageLabels = stageZeroList;
			if (historyStageLabels == null || historyStageLabels.size() == 0) {
				return;
			}
			gridAdapter = new HistoryStagesGridAdapter(getActivity(), historyStageLabels);
			gridViewStage.setAdapter(gridAdapter);
			gridViewStage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> l, View v, int position,
				                        long id) {
					// Flips the cell first, then reads its new state. When five labels are already
					// chosen, a new check is flipped back and a toast is shown, so at most
					// IMAGE_NUM labels can be chosen.
					gridAdapter.chiceState(position);
					String info = historyStageLabels.get(position);
					if (info != null) {// 获取选中的状态
						if (gridAdapter.getChiceState(position)) {// 判断选中状态以添加或者删除
							if (choosedItemSet.size() <= IMAGE_NUM - 1) {
								choosedItemSet.add(info);
								resetChoosedItemdLabel(info, "add");
							} else {
								UIUtil.toastCenter("子标签最多选择" + IMAGE_NUM + "个");
								gridAdapter.chiceState(position);
							}
						} else {
							// 取消选中则从已选择中删除
							choosedItemSet.remove(info);
							resetChoosedItemdLabel(info, "del");
						}
					}
				}
			});
			// 商谈默认类型
			setDefaultStages("确定需求");
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkId) {
		// Each branch points the grid at that stage's labels, highlights its caption and button,
		// and stores the stage name in historyStagesSel.
		if (checkId == radioButtonZero.getId()) {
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
			historyStagesSel = "到店类型";

		} else if (checkId == radioButtonOne.getId()) {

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

			historyStagesSel = "确定需求";

		} else if (checkId == radioButtonTwo.getId()) {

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
			historyStagesSel = "确定预算";

		} else if (checkId == radioButtonThree.getId()) {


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

		} else if (checkId == radioButtonFour.getId()) {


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

		} else if (checkId == radioButtonFive.getId()) {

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

		} else if (checkId == radioButtonSix.getId()) {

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
		// The one-argument refresh clears every check mark, so labels already chosen in this stage
		// show unchecked even though they stay in choosedItemSet and on the chips.
		if (gridAdapter != null) {
			gridAdapter.refresh(historyStageLabels);
		}
	}

	// 商谈默认类型
	private void setDefaultStages(String def) {
		// An unknown name clears historyStagesSel and checks no button. Known names also fire
		// onCheckedChanged through check. The final refresh needs the adapter that setStages
		// creates just before calling this.
		historyStagesSel = def;
		if ("到店类型".equals(def)) {
			historyStageLabels = stageZeroList;
			radioGroupPhase.check(radioButtonZero.getId());
		} else if ("确定需求".equals(def)) {
			historyStageLabels = stageOneList;
			radioGroupPhase.check(radioButtonOne.getId());
		} else if ("确定预算".equals(def)) {
			historyStageLabels = stageTwoList;
			radioGroupPhase.check(radioButtonTwo.getId());
		} else if ("选择车型".equals(def)) {
			historyStageLabels = stageThreeList;
			radioGroupPhase.check(radioButtonThree.getId());
		} else if ("议价".equals(def)) {
			historyStageLabels = stageFourList;
			radioGroupPhase.check(radioButtonFour.getId());
		} else if ("签约".equals(def)) {
			historyStageLabels = stageFiveList;
			radioGroupPhase.check(radioButtonFive.getId());
		} else if ("交车".equals(def)) {
			historyStageLabels = stageSixList;
			radioGroupPhase.check(radioButtonSix.getId());
		} else {
			radioButtonFive.setTextColor(getResources().getColor(R.color.black));
			radioButtonSix.setTextColor(getResources().getColor(R.color.black));
			historyStagesSel = null;
		}
		gridAdapter.refresh(historyStageLabels);
	}

	/**
	 * 设置图片
	 */
	private void setImage() {

		// Hides the grid when there are no photos. Otherwise it builds a new adapter over the
		// current array on every call, because insert and delete replace the array.
		if (imgUrls != null && imgUrls.length > 0) {
			gridViewImg.setVisibility(View.VISIBLE);
		} else {
			gridViewImg.setVisibility(View.GONE);
			return;
		}
		gridAdapterImg = new HistoryFormScreenGridViewImgAdapter(imgUrls, getActivity());

		gridViewImg.setAdapter(gridAdapterImg);

		gridViewImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, int position,
			                        long id) {
				// 浏览图片
				imageBrower(position, imgUrls);
			}
		});

	}

	/**
	 * Grid of checkable label chips. isChice runs parallel to the label list by position, and
	 * every refresh rebuilds it for the new list.
	 */
	public class HistoryStagesGridAdapter extends BaseAdapter {

		private Context mContext;

		private LayoutInflater mInflater;

		private boolean[] isChice;

		String stages = "";

		public List<CheckBox> getCheckBoxList() {
			return checkBoxList;
		}

		private List<CheckBox> checkBoxList = new ArrayList<CheckBox>();
		private List<String> stagesCheckBoxList = new ArrayList<String>();

		public HistoryStagesGridAdapter(Context context,
		                                List<String> stagesCheckBoxList) {
			// Cache the LayoutInflate to avoid asking for a new one each time.
			this.mContext = context;
			this.stagesCheckBoxList = stagesCheckBoxList;
			// New boolean arrays are already all false, so this loop only restates the default.
			isChice = new boolean[stagesCheckBoxList.size()];
			for (int i = 0; i < stagesCheckBoxList.size(); i++) {
				isChice[i] = false;
			}
			try {
				mInflater = (LayoutInflater) mContext
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			} catch (Exception e) {
				e.printStackTrace();
			}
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
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.

			HistoryStagesGridHolder holder;

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the view
			// supplied by ListView
			// is null.
			if (convertView == null) {
				convertView = mInflater.inflate(
						R.layout.history_stages_container_item, null);
				// Creates a ViewHolder and store references to the children
				// views.
				holder = new HistoryStagesGridHolder();
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.check_box_history_stage_grid_item);

				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView.
				holder = (HistoryStagesGridHolder) convertView.getTag();
			}
			// The checkbox gets a selector background and a transparent button so it looks like a
			// chip. The checked state is reset from isChice on every bind because recycled views
			// carry stale state.
			holder.checkBox.setPadding(4, 4, 4, 4);
			holder.checkBox.setBackgroundResource(R.drawable.history_stages_checkbox_selector);

			holder.checkBox
					.setButtonDrawable(android.R.color.transparent);
			String info = stagesCheckBoxList.get(position);
			if (info != null) {
				holder.checkBox.setText(info);
			}
			if (isChice[position]) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
			checkBoxList.add(holder.checkBox);
			return convertView;

		}

		public void chiceState(int post) {
			// Toggles one position and redraws. A position outside the current list throws.
			isChice[post] = !isChice[post];
			notifyDataSetChanged();
		}

		public boolean getChiceState(int post) {
			return isChice[post];

		}

		private class HistoryStagesGridHolder {
			public CheckBox checkBox;
		}

		public void refresh(List<String> list) {
			stagesCheckBoxList = list;
			isChice = new boolean[stagesCheckBoxList.size()];
			for (int i = 0; i < stagesCheckBoxList.size(); i++) {
				isChice[i] = false;
			}
			notifyDataSetChanged();
		}

		/**
		 * Marks each label that appears in the given set, so switching stages keeps earlier
		 * choices visible when a label text is shared.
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

		/**
		 * Returns the checked labels of the current list, each followed by a comma, for example
		 * a,b,.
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

	}

	/**
	 * 数组插入
	 *
	 * @param arr
	 * @param str
	 * @return
	 */
	public String[] insert(String[] arr, String str) {

		String[] tmp;

		// Returns a new array one element longer with str at the end, for example [a, b] plus c
		// gives [a, b, c]. A null input gives a one-element array.
		if (arr != null) {
			int size = arr.length;
			tmp = new String[size + 1];
			System.arraycopy(arr, 0, tmp, 0, size);
			tmp[size] = str;

		} else {

			tmp = new String[]{str};
		}
		return tmp;
	}

	/**
	 * 数组删除
	 *
	 * @param arr
	 * @param index
	 */
	public String[] delete(String[] arr, int index) {

		// Copies everything before index, then everything after it. For example, [a, b, c, d] with
		// index 1 gives [a, c, d]. index must lie between 0 and length minus 1, and the input must
		// be non-null.
		int size = arr.length;
		String[] tmp = new String[size - 1];
		System.arraycopy(arr, 0, tmp, 0, index);
		System.arraycopy(arr, index + 1, tmp, index, tmp.length - index);
		return tmp;

	}


	/**
	 * Static, so all instances share it. It holds the last time value handed out by nextImageTime.
	 */
	private static long lastImageTime = 0L;

	/**
	 * Synchronized, and never returns the same value twice. Two calls in the same millisecond 1000
	 * return 1000 and then 1001, and a clock that steps back still yields lastImageTime plus 1.
	 */
	private static synchronized long nextImageTime() {
		long t = System.currentTimeMillis();
		if (t <= lastImageTime) {
			t = lastImageTime + 1;
		}
		lastImageTime = t;
		return t;
	}

	/**
	 * 浏览图片
	 */
	private void imageBrower(int position, String[] urls2) {
		try {
			// Opens the image pager with the paths, the tapped index and a title flag, using
			// request code 6. A deletion there returns through the delete branch of
			// onActivityResult. Launch errors are printed.
			Intent intent = new Intent(getActivity(), HistoryFormImagePagerFragment.class);
			intent.putExtra("image_urls", urls2);
			intent.putExtra("image_index", position);
			intent.putExtra("image_title", true);

			startActivityForResult(intent, RESULT_CODE_HISTORY_DELETE_IMG);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
