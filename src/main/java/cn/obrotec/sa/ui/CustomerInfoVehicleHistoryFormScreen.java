/*
 * Activity screen that creates or edits a customer contact record (History) after an incoming
 * call, an outgoing call or a store visit, or as a manual remark. initData checks the intent
 * extras, then loads or builds the History and fills the form. Picked images collect in imgUrls
 * through onActivityResult. On save, the record and its images are written locally as unsynced
 * first. A chain of asynchronous calls follows: an optional customer sync, the history add or
 * edit, then a second customer sync, ending in a route that finishes the screen or opens a
 * customer detail screen. The history, customer, reason and imgUrls fields are shared by all these
 * callbacks, and the save button is disabled while the chain runs.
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
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import cn.obrotec.sa.dao.VoiceRecord;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.QiniuRemoteService;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.contact.RetouchTaskRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.ArriveTaskService;
import cn.obrotec.sa.service.contact.HistoryImageService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.RetouchTaskService;
import cn.obrotec.sa.service.contact.VoiceRecordService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.adapter.HistoryFormScreenGridViewImgAdapter;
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
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import roboguice.inject.InjectView;

/**
 * Contact-record form; onClick dispatches on view id for the layout's buttons, while the
 * radio-group callback it implements has an empty body.
 */
@NBSInstrumented
public class CustomerInfoVehicleHistoryFormScreen extends Screen implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Set to the current screen in initView so other code can reach it statically.
	 */
	public static CustomerInfoVehicleHistoryFormScreen instance = null;
	private Context context;
	private Button buttonSave;
	private TextView textViewName, textViewPhone;
	private ImageView imageViewArrive, imageViewOut, imageViewIn, imageViewRemark;
	private EditText editTextContent;
	private TextView textViewConversion;
	private RelativeLayout relativeConversion;

	/**
	 * Record being created or edited; built or loaded in initData and changed by the click
	 * handlers and the sync callbacks.
	 */
	private History history;
	/**
	 * Assigned from history in setInfo, so it is null until initData reaches that call.
	 */
	private Customer customer;

	public static final int RESULT_CODE_HISTORY_UPLOAD_IMG = 5;
	public static final int RESULT_CODE_HISTORY_DELETE_IMG = 6;
	/**
	 * Local id from the key_id extra; zero means a new record, any other value means edit mode.
	 */
	Long historyId;

	/**
	 * Raw key_reason extra; it must be one of five value_reason_* strings, and anything else makes
	 * initData toast and finish.
	 */
	private String reason;
	private LinearLayout mLinearLayout, mLinearLayout0;
	/**
	 * Read from key_history_is_note; when true, the next-call and next-visit pickers in onClick
	 * refuse changes.
	 */
	private Boolean isNote;//是否是备注商谈
	private Long lScheduleDate;
	/**
	 * Passed to syncCustomer to choose what follows: BEFORE continues to syncHistory, AFTER ends
	 * in routing away from the screen.
	 */
	private final int CUSTOMER_SYNC_BEFORE = 1;//先同步客户再同步商谈
	private final int CUSTOMER_SYNC_AFTER = 2;//商谈同步之后再同步客户

	@InjectView(R.id.text_view_me_customer_info_vehicle_history_form_screen_imgload)
	private TextView textViewHistoryImgLoad;
	/**
	 * Image limit; at this count the upload button is grayed and onClick refuses further picks.
	 */
	private final int IMAGE_NUM = 5;
    /**
     * Local file paths of picked images, null until the first pick; insert and delete each return
     * a new array rather than changing this one.
     */
    private String[] imgUrls = null;
    private NoScrollGridView gridViewImg;
	private HistoryFormScreenGridViewImgAdapter gridAdapterImg ;
	private TextView textViewRetouchTaskDate, textViewArriveTaskDate;
	/**
	 * Replaced in initData by midnight today; the date pickers reject anything before it.
	 */
	private Date todayZero = new Date();
	/**
	 * Set by syncHistory(boolean); only the add-success callback reads it when deciding whether to
	 * start the image upload service.
	 */
	private Boolean fromSave = false;
	/**
	 * Time in ms of the last accepted conversion tap, used by the 5-second guard in onClick.
	 */
	private long lastClick = 0;
	private Date sixMonthLatterZero = new Date();

	/**
	 * These two values are what isCanAddNet holds after each canAddFromDeal request.
	 */
	private static final String canAddNetOk = "ok"; //状态一切正常
	private static final String canAddNetWrong = "wrong"; //请求时异常

    /**
     * Binds every view used later and sets up the 500-character limit on the content field.
     */
    @Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.customer_info_vehicle_history_form_screen);
		PushAgent.getInstance(this).onAppStart(); //推送
		buttonSave = (Button) findViewById(R.id.button_customer_info_vehicle_history_form_screen_save);
		textViewName = (TextView) findViewById(R.id.text_view_customer_info_vehicle_history_form_screen_name);
		textViewPhone = (TextView) findViewById(R.id.text_view_customer_info_vehicle_history_form_screen_phone);
		imageViewArrive = (ImageView) findViewById(R.id.image_view_customer_info_vehicle_history_form_screen_arrive);
		imageViewOut = (ImageView) findViewById(R.id.image_view_customer_info_vehicle_history_form_screen_out);
		imageViewIn = (ImageView) findViewById(R.id.image_view_customer_info_vehicle_history_form_screen_in);
		imageViewRemark = (ImageView) findViewById(R.id.image_view_customer_info_vehicle_history_form_screen_remark);
		editTextContent = (EditText) findViewById(R.id.edit_text_customer_info_vehicle_history_form_screen_content);
		gridViewImg = (NoScrollGridView) findViewById(R.id.grid_View_customer_info_vehicle_history_form_screen_img);
		textViewConversion = (TextView) findViewById(R.id.text_view_customer_info_vehicle_history_form_screen_conversion);
		mLinearLayout = (LinearLayout) findViewById(R.id.lin_1);
		mLinearLayout0 = (LinearLayout) findViewById(R.id.lin_0);
		// 设置回访时间
		textViewRetouchTaskDate = (TextView) findViewById(R.id.text_view_customer_info_vehicle_history_form_screen_retouch_task_date);
		textViewArriveTaskDate = (TextView) findViewById(R.id.text_view_customer_info_vehicle_history_form_screen_arrive_task_date);
		instance = this;
		// Edittext最多输入500字
		editTextContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(501) });
		editTextContent.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;//监听前的文本
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Any edit resets the field background to the normal history drawable.
				editTextContent.setBackgroundResource(R.drawable.history_edit_text_bg);
				selectionStart = editTextContent.getSelectionStart();
				selectionEnd = editTextContent.getSelectionEnd();
				if (temp != null && temp.length() > 500) {
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					// setText runs the watcher again, but the text is now 500 long, so the second
					// pass skips the trim.
					editTextContent.setText(s);
					editTextContent.setSelection(tempSelection);
					UIUtil.toastCenter("商谈内容最多只能输入500个字");
				}
			}
		});
		relativeConversion = (RelativeLayout) findViewById(R.id.relative_layout_customer_info_vehicle_history_form_screen_conversion);
	}

	/**
	 * Reads the intent, validates reason, loads or builds history, then fills the UI; on any
	 * invalid input it toasts and finishes.
	 */
	@Override
	protected void initData() {
		super.initData();
		context = this;
		// Truncates now to midnight. A form opened at 15:42 gets 00:00:00.000 today, so any date
		// picked for today passes the not-before check.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		todayZero = calendar.getTime();
		// Midnight 181 days after today is the upper bound for both the next-call and next-visit
		// pickers.
		calendar.add(Calendar.DAY_OF_YEAR, 181);
		sixMonthLatterZero = calendar.getTime();
		reason = getIntent().getStringExtra("key_reason");
		if (!TextUtils.isEmpty(reason) && reason.equals("value_reason_manual_remark")) {//设置不同reason下的不同界面效果
			mLinearLayout0.setVisibility(View.GONE);//备注商谈隐藏回访 到店任务
		} else {
			mLinearLayout0.setVisibility(View.VISIBLE);
		}
		isNote = getIntent().getBooleanExtra("key_history_is_note", false);//判断是否是备注商谈
		// A null reason stops here; the visibility branch above has already treated null as not a
		// remark.
		if (reason == null) {
			UIUtil.toastLong("参数传递失败");
			finish();
		} else { //校验传递的reason参数
			if (!reason.equals("value_reason_arrive") 
					&& !reason.equals("value_reason_in")
					&& !reason.equals("value_reason_out")
					&& !reason.equals("value_reason_manual_arrive")
					&& !reason.equals("value_reason_manual_remark")) {
				UIUtil.toastLong("参数错误");
				finish();
			} else {
				lScheduleDate = getIntent().getLongExtra("key_schedule_date", 0l);//到店时间
				historyId = getIntent().getLongExtra("key_id", 0l); //判断是不是编辑界面,再进行商谈保存时是有id的
				if (historyId != 0l) { //编辑界面
					history = HistoryService.getInstance().load(historyId);
					if (history == null) {
						UIUtil.toastLong("数据获取失败");
						finish();
						return;
					}
					// Voice upload only applies to records the server already knows.
					if (history.getRemoteId() != null && !"".equals(history.getRemoteId())) {//再次编辑时才上传录音
						uploadVoiceRecord();
					}
				} else {
					history = new History();//如果进行的是添加商谈(所以有一些是必传的)
					// Create mode needs a customer id; zero means the extra is missing.
					Long customerId = getIntent().getLongExtra("key_customer_id", 0l);
					if (customerId == 0l) {
						UIUtil.toastLong("数据获取失败");
						finish();
						return;
					} else {
						// This local variable hides the field; the field is filled later by
						// setInfo from history.
						Customer customer = CustomerService.getInstance().load(customerId);
						if (customer == null) {
							UIUtil.toastLong("数据获取失败");
							finish();
							return;
						}
						// Call metadata. All three must be present and non-zero for the record to
						// be treated as coming from a call. For example, a duration of 0 skips the
						// call time, the retouch task link and the manual flag.
						Long calldateOn = getIntent().getLongExtra("key_calldate_on", 0l);
						String reasonA = getIntent().getStringExtra("key_reason");
						Integer duration = getIntent().getIntExtra("key_duration", 0);
						// The in and out reasons are set early here; the mapping block after this
						// branch sets the reason again for every mode.
						if (reason.equals("value_reason_out")) {
							history.setReason("去电");//来电原因
						} else if (reason.equals("value_reason_in")) {
							history.setReason("来电");//来电原因
						}
						if (calldateOn != 0l && reasonA != null && duration != 0) {
							Calendar callCalendar = Calendar.getInstance();
							callCalendar.setTimeInMillis(calldateOn);
							history.setCallOn(callCalendar.getTime());//来电时间
							history.setCallDuration(duration);//来电时长
							// A record that comes from a call must name a retouch task id that
							// exists locally.
							String retouchTaskId = getIntent().getStringExtra("key_retouch_task_id");
							if (retouchTaskId == null || "".equals(retouchTaskId)) {
								UIUtil.toastLong("回访任务id传递失败");
									finish();
									return;
							} else {
								RetouchTask retouchTask = RetouchTaskService.getInstance().load(retouchTaskId);
								if (retouchTask == null) {
									UIUtil.toastLong("回访任务id传递失败");
									finish();
								}
								history.setRetouchTaskId(retouchTaskId);
							}
							// Only the call branch sets the manual flag.
							history.setIsManual(true);
						}
						history.setCustomer(customer);
						history.setRemoteCustomerId(customer.getRemoteId());//远程用户id
						history.setUser(App.getLoginUser());// 用户
						history.setUserPhone(App.getLoginUser().getPhone());// 来电销售的手机
						history.setContactOn(new Date());// 商谈时间

						history.setCustomerPhone(customer.getPhone());//客户手机
					}
				}
				// This runs in both edit and create mode, so the reason in the intent replaces any
				// reason stored on an edited record.
				if (reason.equals("value_reason_manual_remark")) {
					history.setReason("备注");
				} else if (reason.equals("value_reason_manual_arrive")) {
					history.setReason("到店");
				} else if (reason.equals("value_reason_arrive")) {
					// A store-visit record needs an arrive task id, and the task is compared with
					// the record by customer id.
					history.setReason("到店");
					String arriveTaskId = getIntent().getStringExtra("key_arrive_task_id");
					if (arriveTaskId == null || "".equals(arriveTaskId)) {
						UIUtil.toastLong("到店任务id传递失败");
						finish();
							return;
					}
					ArriveTask arriveTask = ArriveTaskService.getInstance().load(arriveTaskId);
					if (arriveTask == null || arriveTask.getCustomerId().intValue() != history.getCustomerId().intValue()) {
						UIUtil.toastLong("到店任务id传递失败");
						finish();
					}
					history.setArriveTaskId(arriveTaskId);
				} else if (reason.equals("value_reason_in")) {
					history.setReason("来电");
				} else if (reason.equals("value_reason_out")) {
					history.setReason("去电");
				}
				// Order matters here: setInfo assigns this.customer, and caculateNextArriveTime
				// reads it right after.
				initBase();
				setInfo();
				setImage();
				// The "init" probe only colors or grays the conversion button; it never toasts or
				// navigates.
				canAddFromDeal("init");
				// Remark records get no suggested next-call date.
				if (!TextUtils.isEmpty(reason)
						&& !reason.equals("value_reason_manual_remark")) {
					caculateNextArriveTime(this.customer.getRemoteId(),reason,null);
				}
			}
		}
	}
	/**
	 * Ends the analytics page and session that onResume started.
	 */
	@Override
	protected void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd("CustomerInfoVehicleHistoryFormScreen");
		MobclickAgent.onPause(this); // 友盟统计  
	}

	/**
	 * Starts the analytics page and session tracking for this screen.
	 */
	@Override  
	protected void onResume() {  
		super.onResume();  
		MobclickAgent.onPageStart("CustomerInfoVehicleHistoryFormScreen");
		MobclickAgent.onResume(this);
	}

	/**
	 * Empty body; radio changes have no effect on the form.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	/**
	 * Empty hook called once from initData.
	 */
	private void initBase() {
	}

	/**
	 * Shows the customer's name and phone and applies the icon state for the reason. The reason
	 * must already be one of the four Chinese values set in initData, or none of the branches
	 * runs.
	 */
	private void setInfo() {
		customer = history.getCustomer();
		textViewName.setText(customer.getName());
		textViewPhone.setText(customer.getPhone());
		if (history.getReason().equals("备注")) {
			initReasonManualRemark();
		} else if (history.getReason().equals("到店")) {
			initReasonArrive();
		} else if (history.getReason().equals("来电")) {
			initReasonIn();
		} else if (history.getReason().equals("去电")) {
			initReasonOut();
		}
		setOption();

		// A stored schedule date is shown at once; the reply to caculateNextArriveTime may
		// overwrite this label later.
		if (customer.getScheduleDate() != null) {
			textViewRetouchTaskDate.setBackgroundResource(R.color.white);
			textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(customer.getScheduleDate()));
		}

	}

	/**
	 * Empty; called from setInfo and initReasonManualRemark.
	 */
	private void setOption() {
	}

	/**
	 * Reached from canAddFromDeal when a "click" probe comes back eligible. It saves the picked
	 * images as unsynced HistoryImage rows, starts their upload on Wi-Fi, and opens the
	 * willing-customer form prefilled from this record.
	 */
	public void continueToAddOrChangCar(){
		//1.先保存本地图片
		if (this.imgUrls != null && this.imgUrls.length > 0) {
			StringBuffer sb = new StringBuffer();
			long lastNameTime = 0;
			for (int i = 0; i < this.imgUrls.length; i++) {
				File file = new File(this.imgUrls[i]);
				if (file.exists()) {
					HistoryImage historyImage = new HistoryImage();
					historyImage.setIsUploaded(false);
					// Gives strictly increasing names even within one millisecond: two files saved
					// at time 1000 get <userId>_1000 and <userId>_1001.
					long nameTime = Math.max(System.currentTimeMillis(), lastNameTime + 1);
					lastNameTime = nameTime;
					historyImage.setName(App.getLoginUser().getId() + "_" + nameTime);
					historyImage.setUri(imgUrls[i]);
					historyImage.setIsSync(false);
					HistoryImageService.getInstance().save(historyImage);
					sb.append(historyImage.getName() + ",");
				}
			}
			// Joins the names with commas and cuts the trailing one, so "a,b," becomes "a,b".
			// Missing files are skipped, so the list can be shorter than imgUrls.
			if (sb.length() > 0) {
				this.history.setImages(sb.toString().substring(0, sb.length() - 1));
			}
		}
		if (NetUtil.isWifi()) {
			// WIFI下启动图片上传服务
			startService( new Intent(this, HistoryImageAppService.class));
		}
		//2.进入增换购
		XLog.d("CustomerInfoVehicleHistoryFormScreen  continueToAddOrChangCar 可以点击增换购了");
		Intent intentConversion = new Intent(this, CustomerInfoFormCreateWillingScreen.class);
		intentConversion.putExtra("key_id", historyId);
		intentConversion.putExtra("key_customer_id", history.getCustomerId());// 客户id
		intentConversion.putExtra("key_isdeal_id", true);
		intentConversion.putExtra("key_conversion_id", history.getCustomer().getRemoteId());// 远程客户id
		intentConversion.putExtra("key_conversion_reason", history.getReason());// 来电来源
		intentConversion.putExtra("key_conversion_content", editTextContent.getText().toString());// 商谈内容
		intentConversion.putExtra("key_conversion_images",history.getImages()); // 图片列表
		intentConversion.putExtra("buttonFromFlag", "增换购按钮");
		// Records from a call also pass the call-origin flag and, when the customer has one, its
		// sale event id.
		if (history.getReason() != null
				&& (history.getReason().equals("来电") || history.getReason().equals("去电"))) {
			intentConversion.putExtra("from_add_arrive_task_screen", "fromCallArriveTaskScreen");
			if (history.getCustomer() != null && StringUtil.isNotEmpty(history.getCustomer().getSaleEventId())) {
				intentConversion.putExtra("key_conversion_sale_event_id", history.getCustomer().getSaleEventId());// sid
			}
		} else {
			XLog.d("9999999999 ");
		}
		// onActivityResult has no branch for request code 0, so nothing is done when this form
		// returns.
		startActivityForResult(intentConversion, 0);
	}

	/**
	 * 查询该客户能否增换购，"click"时根据结果继续增换购或提示
	 * @return 上一次请求的状态："ok"或"wrong"
	 */
	private String isCanAddNet="ok";
	/**
	 * Asks the server, by the customer's phone, whether the customer may be added again through a
	 * deal. The outcome is handled inside the callbacks; the method returns whatever isCanAddNet
	 * holds when it is called, which starts as "ok".
	 */
	public String canAddFromDeal(final String progresstype){
		CustomerRemoteService.getInstance().canAddFromDeal(
				history.getCustomer().getPhone(), new AsyncCallBack<Response<JsonObject>>() {
					@Override
					public void onSuccess(Response<JsonObject> t) {
						super.onSuccess(t);

						boolean canAddFromDeal = false;
						try {
							// A missing or non-boolean field throws into the catch, which marks
							// the request as wrong and leaves canAddFromDeal false.
							canAddFromDeal = t.getData().get("canAddFromDeal").getAsBoolean();
							XLog.d("~~~~~~~ABC initCanAddFromDeal canAddFromDeal=" + canAddFromDeal);
							isCanAddNet = canAddNetOk;
						} catch (Exception e){
							isCanAddNet = canAddNetWrong;
						} finally {
							// Only a "click" probe navigates or toasts. Either kind of probe
							// colors the button when the customer is eligible and grays it when
							// not.
							if (canAddNetOk.equals(isCanAddNet)) { //如果请求正常
								if (canAddFromDeal) {
									if ("click".equals(progresstype)) {
										continueToAddOrChangCar();
									}
									textViewConversion.setBackgroundResource(R.drawable.contact_conversion_big);
								} else {
									if ("click".equals(progresstype)) {
										UIUtil.toastLong("该客户正在跟进中，不能再重复添加意向客户");
									}
									ImageUtil.gray(textViewConversion.getBackground());
								}
							} else{ //如果请求接口发生异常
								if ("click".equals(progresstype)){
									UIUtil.toastCenter("增换购车操作需在联网条件下进行");
								}
							}
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Network failure only records the wrong state; the button color is left
						// as it was.
						isCanAddNet = canAddNetWrong;
						if ("click".equals(progresstype)) {
							UIUtil.toastCenter("增换购车操作需在联网条件下进行");
						}
					}
				});
		return isCanAddNet;
	}

	/**
	 * Dispatches on view id; most branches return early when a precondition fails.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.relative_layout_customer_info_vehicle_history_form_screen_retouch_task://下次回访时间
			if (isNote) {//备注类型不能修改
				UIUtil.toastCenter("当前类型为备注，不能修改下次致电信息");
				return;
			}
			if (customer.getIsCurrent() != null && !customer.getIsCurrent()) {//非当前客户不能添加电话任务
				UIUtil.toastLong("不能为该客户添加电话任务");
				return;
			}
			// Only the customer's consultant, matched against the login user id, may set a date;
			// anyone else is ignored without a toast.
			if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {//非消顾不能操作
				return;
			}
			// An empty label means no date yet, so the picker opens directly; otherwise the user
			// chooses between clearing the date and picking again.
			if (textViewRetouchTaskDate.getText().toString().equals("")){
				showRetouchTaskDate();
			} else {
				UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing sets the history field to null and restores the empty-state
						// background.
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
		case R.id.relative_layout_customer_info_vehicle_history_form_screen_arrive_task:
			// Here the consultant check runs before the remark check, the reverse of the retouch
			// branch, so a non-consultant sees no toast.
			if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {//非消顾不能操作
				XLog.d("~~~~~~~App.getUser().getId()=:"+App.getLoginUser().getId()+","
						+(history == null || history.getCustomer() == null
						|| history.getCustomer().getConsultantId() == null ? ""
						: history.getCustomer().getConsultantId()));
				return;
			}
			if (isNote) {//备注类型不能修改
				UIUtil.toastCenter("当前类型为备注，不能修改下次到店电信息");
				return;
			}
			if (textViewArriveTaskDate.getText().toString().equals("")){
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
		case R.id.image_button_customer_info_vehicle_history_form_screen_back:
			onBackPressed();
			break;
		case R.id.button_customer_info_vehicle_history_form_screen_save:
			// 附件
			if (this.imgUrls != null && this.imgUrls.length > 0) {
				StringBuffer sb = new StringBuffer();
				long lastNameTime = 0;
				for (int i = 0; i < this.imgUrls.length; i++) {
					File file = new File(this.imgUrls[i]);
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
					this.history.setImages(sb.toString().substring(0, sb.length() - 1));
				}
			}
			// Disabled to block repeat saves; the sync end points and the empty-record branch
			// enable it again.
			buttonSave.setEnabled(false);
			this.history.setDescription(editTextContent.getText().toString());
			// Rejects only a new record (id null or 0) that has neither images nor a description;
			// an edited record can be saved empty.
			if (!((this.history.getId() == null || this.history.getId() == 0l) && StringUtil.isEmpty(this.history.getImages()) && StringUtil.isEmpty(this.history.getDescription()))){
				XLog.d("CustomerInfoVehicleHistoryFormScreen history.id="+this.history.getId()
						+",StageLabels="+this.history.getStageLabels()+",stages="+this.history.getStages()+",description="+this.history.getDescription()+",willingLevel="+this.history.getWillingLevel());
				this.history.setIsSync(false);
				// Saved locally as unsynced before any network call, so the record is kept even if
				// the upload fails.
				HistoryService.getInstance().save(this.history);
				UIUtil.showLoadingDialog(this);
				// A synced customer that has a remote id goes straight to the history upload;
				// otherwise the customer is synced first.
				if (this.history.getCustomer().getIsSync()
						&& this.history.getCustomer().getRemoteId() != null) {
					syncHistory(true);
				} else {
					syncCustomer(CUSTOMER_SYNC_BEFORE);
				}
			} else {
				UIUtil.toastCenter("不可以添加空的备注商谈");
				buttonSave.setEnabled(true);
				break;
			}
			break;
		case R.id.image_view_customer_info_vehicle_history_form_screen_out:
			// Reason toggles: tapping the current reason does nothing. Out and in only change the
			// field, while remark and arrive also restyle the icons.
			if (history.getReason().equals("去电")) {
				return;
			}
			history.setReason("去电");
			break;
		case R.id.image_view_customer_info_vehicle_history_form_screen_in:
			if (history.getReason().equals("来电")) {
				return;
			}
			history.setReason("来电");
			break;
		case R.id.image_view_customer_info_vehicle_history_form_screen_remark:
			if (history.getReason().equals("备注")) {
				return;
			}
			history.setReason("备注");
			initReasonManualRemark();
			break;
		case R.id.image_view_customer_info_vehicle_history_form_screen_arrive:
			if (history.getReason().equals("到店")) {
				return;
			}
			history.setReason("到店");
			initReasonManualArrive();
			break;
		case R.id.text_view_me_customer_info_vehicle_history_form_screen_imgload:
			// At 5 images the picker is refused and the button grayed; below that, the current
			// count is passed to the picker as a string extra.
			if (this.imgUrls != null && this.imgUrls.length >= IMAGE_NUM) {
				UIUtil.toastLong("一个商谈记录最多添加5张图片");
				initHistoryImgManualGray(true);
				return;
			} else {
				initHistoryImgManualGray(false);
			}
			Intent intent = new Intent(this, HistoryFormImgLoadScreen.class);
			if (this.imgUrls != null) {
				intent.putExtra("key_album_size", String.valueOf(this.imgUrls.length));
			}
			startActivityForResult(intent, RESULT_CODE_HISTORY_UPLOAD_IMG);
			break;
		case R.id.relative_layout_customer_info_vehicle_history_form_screen_conversion:
			// 5-second guard. A tap 3000 ms after the last accepted one is refused; a tap at 6000
			// ms is accepted and resets lastClick.
			if (System.currentTimeMillis() - lastClick <= 5000) {
				UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
				return;
			} else {
				lastClick = System.currentTimeMillis();

				//0.走接口，判断是否能操作
				//1.点击后走,验证增换购车操作
				//2.无网络则提示信息
				String isCanAddNetOk=canAddFromDeal("click");
				if (canAddNetWrong.equals(isCanAddNetOk)){
					return;
				}
			}
			break;
		case R.id.relative_layout_customer_info_vehicle_history_form_screen_introduce:
			// Introducing a customer needs a good network and the customer's remote id, because
			// the new form refers to the introducer by that id.
			if(!NetUtil.goodNet()){
				UIUtil.toastCenter("介绍客户操作需在联网条件下进行");
				return;
			}else {
				if (history.getCustomer().getRemoteId() == null) {
					UIUtil.toastLong("数据传输失败");
					return;
				}

				Intent intentIntroduce = new Intent(this, CustomerInfoFormCreateWillingScreen.class);
				intentIntroduce.putExtra("key_from_introuduce_history_id",historyId);
				intentIntroduce.putExtra("key_introducer_id", history.getCustomer().getRemoteId());// 介绍人的remoteId
				intentIntroduce.putExtra("key_introducer_reason", history.getReason());// 商谈原因
				intentIntroduce.putExtra("key_introducer_content",
						editTextContent.getText().toString());// 商谈内容
				intentIntroduce.putExtra("buttonFromFlag", "转介绍按钮");
				if (history != null && history.getCustomer() != null && StringUtil.isNotEmpty(history.getCustomer().getSaleEventId())) {
					intentIntroduce.putExtra("key_conversion_sale_event_id", history.getCustomer().getSaleEventId());// sid
				}
				startActivity(intentIntroduce);
			}
			break;
		}
	}

	/**
	 * Uploads the record's voice file only on Wi-Fi and only if the file exists under
	 * Constants.BASE_PATH. Success marks the voice record as synced; failure leaves it unsynced.
	 */
	private void uploadVoiceRecord() {
		if (NetUtil.isWifi() && history.getVoiceRecord() != null
				&& history.getVoiceRecord().getName() != null) {
			String voicePath = Constants.BASE_PATH + history.getVoiceRecord().getName();
			File file = new File(voicePath);
			if (file.exists()) {
				QiniuRemoteService.getInstance().uploadVoice(history.getVoiceRecord(), new AsyncCallBack<Response<String>>() {
					@Override
					public void onSuccess(Response<String> t) {
						super.onSuccess(t);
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
	 * Locks the reason to an incoming call: grays and disables arrive and out, and hides remark.
	 */
	private void initReasonIn() {
		ImageUtil.gray(imageViewArrive.getDrawable());
		ImageUtil.gray(imageViewOut.getDrawable());
		imageViewArrive.setEnabled(false);
		imageViewOut.setEnabled(false);
		imageViewRemark.setVisibility(View.GONE);
		editTextContent.setHint("请输入商谈内容");
	}

	/**
	 * Locks the reason to an outgoing call: grays and disables in and arrive, and hides remark.
	 */
	private void initReasonOut() {
		ImageUtil.gray(imageViewIn.getDrawable());
		ImageUtil.gray(imageViewArrive.getDrawable());
		imageViewIn.setEnabled(false);
		imageViewArrive.setEnabled(false);
		imageViewRemark.setVisibility(View.GONE);
		editTextContent.setHint("请输入商谈内容");
	}

	/**
	 * Locks the reason to a store visit: grays and disables in and out, and hides remark.
	 */
	private void initReasonArrive() {
		ImageUtil.gray(imageViewIn.getDrawable());
		ImageUtil.gray(imageViewOut.getDrawable());
		imageViewIn.setEnabled(false);
		imageViewOut.setEnabled(false);
		imageViewRemark.setVisibility(View.GONE);
		editTextContent.setHint("请输入商谈内容");
	}

	/**
	 * Highlights arrive over remark by alpha. On API 11+ View.setAlpha takes 0 to 1; older
	 * versions use ImageView.setAlpha with 0 to 255, where 80 is about 0.31.
	 */
	@TargetApi(11)
	private void initReasonManualArrive() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// 值越大越不透明.
			imageViewRemark.setAlpha(.3f);
			imageViewArrive.setAlpha(1f);
		} else {
			imageViewRemark.setAlpha(80);
			imageViewArrive.setAlpha(255);
		}
		editTextContent.setHint("请输入商谈内容");
	}

	@SuppressLint("NewApi")
	private void initHistoryImgManualGray(boolean show) {
		if (show) {
			ImageUtil.gray(textViewHistoryImgLoad.getBackground());
		} else {
			textViewHistoryImgLoad.getBackground().setColorFilter(null);
		}
	}

	@TargetApi(11)
	private void initReasonManualRemark() {
		imageViewIn.setVisibility(View.GONE);
		imageViewOut.setVisibility(View.GONE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// 值越大越不透明.
			imageViewArrive.setAlpha(.3f);
			imageViewRemark.setAlpha(1f);
		} else {
			imageViewArrive.setAlpha(80);
			imageViewRemark.setAlpha(255);
		}
		this.setOption();
		editTextContent.setHint("备注用于补充记录商谈内容、下次致电或下次到店时间");
	}

	private void setAllGray() {
	}

	/**
	 * Sends the customer to the server before or after the history upload. Without a remote
	 * customer id it creates the customer remotely; otherwise it refreshes the local copy by sale
	 * event id. syncWhen decides what runs next.
	 */
	private void syncCustomer(final int syncWhen){
		if(this.history.getRemoteCustomerId() == null )
		{
			final Customer customer = this.history.getCustomer();
			CustomerRemoteService.getInstance().add(this.history.getCustomer(), new AsyncCallBack<Response<JsonObject>>() {
				@Override
				public void onSuccess(Response<JsonObject> t) {
					super.onSuccess(t);
					String customerId = null;
					String eventId = null;
					try {
						// If parsing fails, both ids stay null and are still written. With BEFORE,
						// syncHistory then finds no remote customer id and keeps the record local.
						customerId = t.getData().get("_id").getAsString();
						eventId = t.getData().get("eventId").getAsString();
					} catch(Exception e){
						UIUtil.toastCenter("服务器返回错误，创建不成功");
					}
					if(!TextUtils.isEmpty(t.getMessage())){
						UIUtil.toastCenter(t.getMessage());
					}
					customer.setRemoteId(customerId);
					customer.setSaleEventId(eventId);
					CustomerService.getInstance().save(customer);
					history.setRemoteCustomerId(customerId);
					HistoryService.getInstance().save(history);
					if (syncWhen==CUSTOMER_SYNC_BEFORE) {
						syncHistory();
					} else {
						routeHistoryAction();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Error 103000 calls deleteAllCustomerData for the local customer, shows the
					// duplicate-number toast and closes the screen. Any other failure still tries
					// the history upload.
					if(errorNo == 103000){
						CustomerService.getInstance().deleteAllCustomerData(customer.getId());
						UIUtil.toastLong("号码已存在");
						finish();
					}else{
						syncHistory();
					}
				}
			});
		}else{
			//已存在则根据sid查询，并更新本地数据
			CustomerRemoteService.getInstance().queryBySId(history.getCustomer().getSaleEventId(), new AsyncCallBack<Response<CustomerDTO>>() {
				@Override
				public void onSuccess(Response<CustomerDTO> t) {
					super.onSuccess(t);
					// The server copy replaces the local data, and it takes over the local row id
					// when a local match exists.
					Customer customer = t.getData().toCustomer();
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
						// Same routing as routeHistoryAction, written out here.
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
							XLog.d("CustomerInfoVehicleHistoryFormScreen 打出完电话后跳转~~");
							startCustomerInfoScreenFromCall();
						} else {
							XLog.d("CustomerInfoVehicleHistoryFormScreen PPPPPPP@@@###");
							setResult(RESULT_OK);
						}
						finish();
					}
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// With AFTER, the failure marks the customer unsynced before leaving the
					// screen.
					if(syncWhen == CUSTOMER_SYNC_BEFORE){
						syncHistory();
					}else{
						history.getCustomer().setIsSync(false);//用户创建远程失败了
						CustomerService.getInstance().save(history.getCustomer());
						routeHistoryAction();
					}
				}
			});
		}
	}
	/**
	 * 从保存按钮进入时记录来源并同步商谈
	 * @param fromSave 为true时才同步
	 */
	public void syncHistory(boolean fromSave){
		// With false nothing happens; the flag is stored for the add-success callback to read.
		if (fromSave) {
			this.fromSave = fromSave;
			syncHistory();
		}
	}

	/**
	 * 商谈同步服务器：新建走add接口，编辑走edit接口
	 */
	private void syncHistory() {
		// A null remote id means the record was never uploaded, so the add call is used; otherwise
		// the edit call.
		if (this.history.getRemoteId() == null) {//如果是添加商谈
			// The customer still has no remote id, so everything stays local as unsynced, the
			// stored task ids are cleared, and the screen routes away.
			if(this.history.getCustomer().getRemoteId() == null){ //用户创建远程失败了
				UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传A");
				this.history.setIsSync(false);
				HistoryService.getInstance().save(this.history);
				this.history.getCustomer().setIsSync(false);//用户创建远程失败了
				CustomerService.getInstance().save(this.history.getCustomer());
				PreferencesUtil.removeString("sp_retouch_task_id");
				PreferencesUtil.removeString("sp_arrive_task_id");
				routeHistoryAction();
			}else{
				HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {
					@Override
					public void onSuccess(Response<String> t) {
						super.onSuccess(t);
						if (!NetUtil.isWifi() && history.getVoiceRecord() != null && StringUtil.isNotEmpty(history.getVoiceRecord().getName())) {
							UIUtil.toastCenter("保存成功，录音将在WIFI网络环境下自动上传");
						}
						// On this path the image upload service starts only when entered from save
						// and on Wi-Fi.
						if (fromSave == true && NetUtil.isWifi()) {
							startService(new Intent(context, HistoryImageAppService.class));
						}
						history.setIsSync(true);
						// The server returns the new remote id as the response data.
						history.setRemoteId(t.getData());
						// 上传成功之后，将taskMessage存储在本地history中
						if (!"没有完成任务，木有辛苦钱儿".equals(t.getMessage())) {// 存在taskMessage的时候才保存
							history.setTaskMessage(t.getMessage());
						}
						if (StringUtil.isNotEmpty(t.getMessage())) {
							UIUtil.toastLong(t.getMessage());
						}
						// The customer sync that follows is what routes away from the screen on
						// this path.
						HistoryService.getInstance().save(history);
						syncCustomer(CUSTOMER_SYNC_AFTER);// saveonSuccess
						// remove掉本地的回访任务和到店任务的id
						PreferencesUtil.removeString("sp_retouch_task_id");
						PreferencesUtil.removeString("sp_arrive_task_id");
						showTaskMessage();
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传~");
						XLog.e("CustomerInfoVehicleHistoryFormScreen 上传商谈失败信息" + errorNo + ",strMsg="+(strMsg == null? "null":strMsg));
						if (!StringUtil.isNotEmpty(strMsg) || 
								(!strMsg.contains("商谈记录已存在！") && !strMsg.contains("正在处理中"))) { //添加商谈失败并且并没有返回商谈已经存在或者正在处理中，才进行商谈保存本地
							history.setIsSync(false);
							HistoryService.getInstance().save(history);
							history.getCustomer().setIsSync(false);//用户创建远程失败了
							CustomerService.getInstance().save(history.getCustomer());
							// remove掉本地的回访任务和到店任务的id
							PreferencesUtil.removeString("sp_retouch_task_id");
							PreferencesUtil.removeString("sp_arrive_task_id");
							routeHistoryAction();
							showTaskMessage();
						} else {
							// A duplicate or in-progress reply keeps the user on the form with
							// save enabled again; a duplicate is marked as synced so it is not
							// sent again.
							buttonSave.setEnabled(true);
							UIUtil.dismissLoadingDialog();
							if (strMsg.contains("商谈记录已存在！")) {
								history.setIsSync(true);//已经同步，不需要再次上传
								HistoryService.getInstance().save(history);
							}
						}
					}
				});
			}
		}else{ //编辑商谈,走edit接口
			HistoryRemoteService.getInstance().edit(history, new AsyncCallBack<Response<String>>() {
				@Override
				public void onSuccess(Response<String> t) {
					super.onSuccess(t);
					if (!NetUtil.isWifi() && history.getVoiceRecord() != null && StringUtil.isNotEmpty(history.getVoiceRecord().getName())) {
						UIUtil.toastCenter("保存成功，录音将在WIFI网络环境下自动上传");
					}
					// Unlike the add path, the edit path starts the image service on Wi-Fi without
					// checking fromSave.
					if (NetUtil.isWifi()) {
						startService(new Intent(context, HistoryImageAppService.class));
					}
					history.setIsSync(true);
					HistoryService.getInstance().save(history);
					syncCustomer(CUSTOMER_SYNC_AFTER);
					showTaskMessage();
					JsonParser par = new JsonParser();
					// The edit reply carries a JSON object in its message, and its toastMsg is
					// shown when not empty.
					JsonObject jo = (JsonObject) par.parse(t.getMessage());
					if (StringUtil.isNotEmpty(jo.get("toastMsg").getAsString())) {
						UIUtil.toastLong(jo.get("toastMsg").getAsString());
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传C");
					XLog.e("CustomerInfoVehicleHistoryFormScreen 上传商谈失败信息" + errorNo + ",strMsg="+(strMsg == null? "null":strMsg));
					// Failure keeps both the record and the customer unsynced locally, then leaves
					// the screen.
					history.setIsSync(false);
					HistoryService.getInstance().save(history);
					history.getCustomer().setIsSync(false);//用户创建远程失败了
					CustomerService.getInstance().save(history.getCustomer());
					routeHistoryAction();
					showTaskMessage();
				}
			});
		}
	}

	/**
	 * Sets result code 5 for the caller and opens the detail screen that matches the customer
	 * status, with key_viewpager_id "1". The first three statuses open the willing screen, the two
	 * booking statuses open the booking screen, and any other status opens the deal screen. It
	 * then broadcasts a main-screen refresh. It does not finish this screen; its callers do.
	 */
	private void startCustomerInfoScreenFromCall() {
		setResult(RESULT_CODE_HISTORY_UPLOAD_IMG);
		Intent intent;
		if ("有效客户".equals(this.history.getCustomer().getStatus()) || "申请战败".equals(this.history.getCustomer().getStatus()) || "战败客户".equals(this.history.getCustomer().getStatus())) {
			XLog.d("CustomerInfoVehicleHisotryFormScreen startCustomerInfoScreenFromCall 1");
			intent = new Intent(this, CustomerInfoWillingScreen.class);
		} else if ("订车客户".equals(this.history.getCustomer().getStatus()) || "订车申请战败".equals(this.history.getCustomer().getStatus())) {//状态跳转到预约订车客户
			XLog.d("CustomerInfoVehicleHisotryFormScreen startCustomerInfoScreenFromCall 2");
			intent = new Intent(this, CustomerInfoBookingScreen.class);
		} else {
			XLog.d("CustomerInfoVehicleHisotryFormScreen startCustomerInfoScreenFromCall 3");
			intent = new Intent(this, CustomerInfoDealScreen.class);
		}
		intent.putExtra("key_customer_id", this.history.getCustomerId());
		intent.putExtra("key_viewpager_id", "1");
		startActivityForResult(intent, 0);
		Intent intentRefresh = new Intent();
		intentRefresh.setAction(MainScreen.MAIN_SCREEN_ACTION_UI_REFRESH);
		App.getApp().sendBroadcast(intentRefresh);
	}

	/**
	 * Handles only results that carry data, keyed by request code: the delete result from the
	 * image viewer and the result from the image picker.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null){
			ArrayList<String> cList = new ArrayList<String>();
			switch (requestCode) {
				case RESULT_CODE_HISTORY_DELETE_IMG:
					int pos = -1;
					if (data != null) {
						// The viewer returns the position as a string; for example "2" on
						// [a,b,c,d] leaves [a,b,d].
						pos = Integer.parseInt(data.getStringExtra("key_remote_history_image_id"));
					}
					XLog.d("RESULT_CODE_HISTORY_DELETE_IMGRESULT_CODE_HISTORY_DELETE_IMGRESULT_CODE_HISTORY_DELETE_IMG"+pos);
					if (pos != -1) {
						this.imgUrls = delete(this.imgUrls, pos);
					}
					if (this.imgUrls != null && this.imgUrls.length >= IMAGE_NUM) {
						initHistoryImgManualGray(true);
					} else {
						initHistoryImgManualGray(false);
						setImage();
					}
					break;
				case RESULT_CODE_HISTORY_UPLOAD_IMG:
				if (data != null) {
					// 返回的是单个的文件地址，因为只有单张的照片
					String imgPath = data.getStringExtra("key_image_path");
					// A null single path means an album pick, so each returned path is appended in
					// order.
					if(imgPath == null){
						Bundle bundle = data.getExtras();
						if (bundle != null) { 
							UIUtil.dismissLoadingDialog();
				            if (bundle.getStringArrayList("key_album_path") != null) {  
				            	ArrayList<String> listfile = bundle.getStringArrayList("key_album_path");
				            	if (listfile != null) {
									for (int i = 0; i < listfile.size(); i++) {
										imgUrls = insert(imgUrls, listfile.get(i));
									}
									if (this.imgUrls != null && this.imgUrls.length >= IMAGE_NUM) {
										initHistoryImgManualGray(true);
									} else {
										initHistoryImgManualGray(false);
									}
				            		setImage();
								}
				            }  
				        }
					}else{
						File file = new File(imgPath);
						// A camera result is accepted only if its file was actually written.
						if (file.exists()) {
							this.imgUrls = insert(this.imgUrls, imgPath);
							if (this.imgUrls != null && this.imgUrls.length >= IMAGE_NUM) {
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
			}
		}
	}

	/**
	 * 保存结束后的跳转
	 */
	private void routeHistoryAction() {
		// Ends a save: enables save again, closes the loading dialog, then either sets RESULT_OK
		// or opens the customer detail for visit and call reasons, and finishes.
		buttonSave.setEnabled(true);
		UIUtil.dismissLoadingDialog();
		// Manual remark and manual arrive are checked by the intent reason first. So manual arrive
		// returns RESULT_OK even though its history reason is 到店.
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

	private void showTaskMessage() {//在这个界面不显示了
	}

	public void cancleWarn() {
		UIUtil.confirmExitCommon(this);
	}

	/**
	 * Records from a call (in or out) open the customer detail after the user confirms; any other
	 * record just finishes after confirming and hiding the keyboard.
	 */
	@Override
	public void onBackPressed() {//监听手机返回
		//通过电话进来的商谈，确认离开后跳转到客户详情
		if ("value_reason_in".equals(reason) || "value_reason_out".equals(reason)) {
			UIUtil.confirmExit(context, "温馨提示", "确认离开此页面吗？离开后修改信息将不会保留。", "确认", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { //确认点击
					HideSoftInputUtil.toggleInput(context);
					dialog.dismiss();
					startCustomerInfoScreenFromCall();
					((Activity)context).finish();
				}
			}, "取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { //取消点击
					dialog.dismiss();
				}
			});
        } else {
			UIUtil.confirm(this, "温馨提示", "确认离开此页面吗？离开后修改信息将不会保留。", "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					editTextContent.setInputType(InputType.TYPE_NULL);
					HideSoftInputUtil.toggleInput(CustomerInfoVehicleHistoryFormScreen.this);
					finish();
				}
			}, "取消",
					null);
		}
	}

	/**
	 * Builds a new grid adapter from imgUrls on each call; a null or empty list hides the grid.
	 */
	private void setImage() {
		if (this.imgUrls != null && imgUrls.length > 0) {
			gridViewImg.setVisibility(View.VISIBLE);
			gridAdapterImg = new HistoryFormScreenGridViewImgAdapter(this.imgUrls, this);// 创建适配器
			gridViewImg.setAdapter(gridAdapterImg); 
			gridViewImg.setOnItemClickListener(new AdapterView.OnItemClickListener(){    
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Opens the viewer at the tapped index with the array imgUrls holds at tap
					// time; a delete in the viewer comes back as RESULT_CODE_HISTORY_DELETE_IMG.
					imageBrower(position, imgUrls);// position为图片位置，从0开始
				}
			});
		}else{
			gridViewImg.setVisibility(View.GONE);
		}
	}

	/**
	 * 数组添加元素
	 * 
	 * @param array
	 * @param value
	 */
	public String[] insert(String[] array, String value) {
		// Returns a new array one element longer with value at the end; null plus "a" gives ["a"],
		// and ["a"] plus "b" gives ["a","b"].
		String[] tmp;
		// 初始数组为空
		if (array == null) {
			tmp = new String[1];
			tmp[0] = value;
		} else {
			// 数组元素后追加value
			int size = array.length;
			tmp = new String[size + 1];
			System.arraycopy(array, 0, tmp, 0, size);
			tmp[size] = value;
		}
		return tmp;
	}

	/**
	 * Returns a copy without the element at index. The array must not be null and index must be
	 * from 0 to length-1. For example, ["a","b","c"] at 1 copies "a", then copies "c" into slot 1.
	 */
	public String[] delete(String[] array, int index) {
		int size = array.length;
		String[] tmp = new String[size - 1];
		System.arraycopy(array, 0, tmp, 0, index);
		System.arraycopy(array, index + 1, tmp, index, tmp.length - index);
		return tmp;
	}

	/**
	 * 打开图片查看器
	 * 
	 * @param position
	 *            需要打开图片的下标
	 * @param urls2
	 *            图片地址数组
	 */
	private void imageBrower(int position, String[] urls2) {
		// Any exception while starting the viewer is printed and the form stays as it is.
		try {
			Intent intent = new Intent(CustomerInfoVehicleHistoryFormScreen.this, HistoryFormImagePagerFragment.class);
			intent.putExtra("image_urls", urls2);
			intent.putExtra("image_index", position);
			intent.putExtra("image_title", true);// 标题显示当前第几页
			startActivityForResult(intent, RESULT_CODE_HISTORY_DELETE_IMG);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * Accepts dates from today's midnight through the 181-day bound, both ends included; it stores
	 * the date as retouchOn and returns true only when the date is accepted.
	 */
	private void showRetouchTaskDate() {
		UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date date) {
				if(date.before(todayZero)){
					UIUtil.toastLong("不能选择今日之前的日期！");
				} else if(date.after(sixMonthLatterZero)){
					UIUtil.toastLong("下次致电的选择范围为半年内的日期");
				} else {
					textViewRetouchTaskDate.setBackgroundResource(R.color.white);
					textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(date));
					history.setRetouchOn(date);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Same range rule as the next-call picker, but stores the date as shopVisitOn.
	 */
	private void showArriveTaskDate() {
		UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date date) {
				if(date.before(todayZero)){
					UIUtil.toastLong("不能选择今日之前的日期！");
				} else if(date.after(sixMonthLatterZero)){
					UIUtil.toastLong("下次到店的选择范围为半年内的日期");
				} else {
					textViewArriveTaskDate.setBackgroundResource(R.color.white);
					textViewArriveTaskDate.setText(Constants.SDF_YMD.format(date));
					history.setShopVisitOn(date);
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 根据客户信息获取自动生成的下次致电时间
	 * @param customerRemoteId 远程客户id
	 * @param reason 商谈原因
	 * @param newLevel 客户等级
	 */
	private void caculateNextArriveTime(final String customerRemoteId,
										final String reason, String newLevel) {
		// Skipped when the network is not good or the customer has no remote id.
		if (NetUtil.goodNet()) {
			if (!TextUtils.isEmpty(customerRemoteId)) {
				RetouchTaskRemoteService.getInstance().caculateNextTelTaskTime(customerRemoteId, reason, newLevel,
						new AsyncCallBack<Response<String>>() {
							@Override
							public void onSuccess(Response<String> t) {
								super.onSuccess(t);
								JsonParser par = new JsonParser();
								JsonObject jo = null;
								try {
									jo = (JsonObject) par.parse(t.getData());
									// scheduleDate is epoch milliseconds. Only the label is
									// updated and history.retouchOn is left unchanged; any parse
									// error is ignored.
									Long scheduleDate = jo.get("scheduleDate").getAsLong();
									Date date = new Date(scheduleDate);
									XLog.d("HistoryFormScreen caculateNextArriveTime scheduleDate="+ DateUtil.format(date, "yyyy-MM-dd"));
									textViewRetouchTaskDate.setBackgroundResource(R.color.white);
									textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(date));
								} catch (Exception e) {
								}
							}
									@Override
									public void onFailure(Throwable t, int errorNo,
														  String strMsg) {}
								});
			}

		}
	}
}
