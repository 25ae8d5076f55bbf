/*
 * Edits or creates one customer's contact history record: a call, a shop visit or a remark, with
 * optional photos and optional next-call and next-visit dates. initData reads the intent extras,
 * loads or builds the History, maps the reason key to a stored label, and starts a background
 * HandlerThread whose handler runs initBase, which asks the server for a suggested next-call date
 * and whether the customer may be converted. Those remote answers come back through the
 * main-thread handler as message codes 10 and 11. Saving stores the record locally, then chains
 * syncCustomer and syncHistory in either order, ending in routeHistoryAction, which sets the
 * result, may open a customer detail screen and finishes.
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
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import roboguice.inject.InjectView;

@NBSInstrumented
public class CustomerInfoVehicleHistoryFormOptimizingScreen extends Screen implements RadioGroup.OnCheckedChangeListener, TraceFieldInterface {

	/**
	 * Values held in isCanAddNet: canAddNetOk after a conversion check whose answer could be read,
	 * canAddNetWrong after a failed request or unreadable data.
	 */
	private static final String canAddNetOk = "ok";
	private static final String canAddNetWrong = "wrong";
	
	/**
	 * Set to the newest instance in initView so other classes can reach the open screen; nothing
	 * in this class clears it, not even onDestroy.
	 */
	public static CustomerInfoVehicleHistoryFormOptimizingScreen instance = null;

	/**
	 * Handler bound to handlerThread's looper; initBaseHandler() posts one empty message to it so
	 * initBase runs off the main thread. Both are created lazily on first use, and the thread is
	 * quit in onDestroy.
	 */
	InitBaseHandler initBaseHandler;
	HandlerThread handlerThread;

	/**
	 * Injected photo button; initHistoryImgManualGray greys or restores its background depending
	 * on the photo count.
	 */
	@InjectView(R.id.text_view_me_customer_info_vehicle_history_form_screen_imgload) private TextView textViewHistoryImgLoad;
	
	private TextView textViewArriveTaskDate;
	private TextView textViewRetouchTaskDate;
	private Context context;
	private Button buttonSave;
	private ImageView imageViewIn;
	private ImageView imageViewOut;
	private ImageView imageViewRemark;
	private TextView textViewConversion;
	private TextView textViewName;
	private TextView textViewPhone;
	private ImageView imageViewArrive;
	private EditText editTextContent;
	/**
	 * The record being edited or created: taken from historyPhone or the local store when key_id
	 * is non-zero, otherwise a new History filled from the customer in initData.
	 */
	private History history;
	private History historyPhone;
	/**
	 * Customer shown on screen, assigned from history in setInfo and, if still null, resolved
	 * again in initBase on the background thread.
	 */
	private Customer customer;
	private Customer customerPhone;
	/**
	 * Reason key from the intent; initData accepts only five value_reason_ keys and finishes on
	 * any other. It later steers routing after save and which back dialog is shown.
	 */
	private String reason;
	/**
	 * From key_history_is_note, default false; when true the next-call and next-visit pickers are
	 * refused with a toast.
	 */
	private Boolean isNote;// 是否是备注

	/**
	 * Recomputed in initData as midnight today; together with sixMonthLatterZero it bounds both
	 * date pickers, and both bounds are inclusive.
	 */
	private Date todayZero = new Date();
	/**
	 * syncWhen values for syncCustomer: BEFORE means the customer sync precedes the history upload
	 * and continues into syncHistory, AFTER means it follows the upload and ends the save.
	 */
	private final int CUSTOMER_SYNC_BEFORE = 1;
	private final int CUSTOMER_SYNC_AFTER = 2;
	/**
	 * Local file paths of the picked photos in display order, null until the first one. insert and
	 * delete always return new arrays; paths become HistoryImage rows only on save or conversion.
	 */
	private String[] imgUrls = null;
	/**
	 * Once imgUrls holds this many paths the photo button is greyed and the picker is not opened
	 * again.
	 */
	private final int IMAGE_NUM = 5; // 每个商谈记录最多可添加数目

	private HistoryFormScreenGridViewImgAdapter gridAdapterImg;
	private NoScrollGridView gridViewImg;
	// 拍照
	public static final int RESULT_CODE_HISTORY_UPLOAD_IMG = 5;

	// 删除照片
	public static final int RESULT_CODE_HISTORY_DELETE_IMG = 6;

	/**
	 * Set only by syncHistory(true) from the save button; a successful new-record upload then
	 * starts the image upload service when on Wi-Fi.
	 */
	private Boolean fromSave = false;
	/**
	 * Time of the last accepted conversion tap in milliseconds, read by the five-second guard in
	 * onClick.
	 */
	private long lastClick = 0;// 五秒内只能点击一次增换购
	private RelativeLayout relativeConversion;
	
	private Long lScheduleDate;
	/**
	 * key_id extra; 0 means a new record. Also forwarded to the conversion and introduce screens.
	 */
	Long historyId;
	
	private LinearLayout mLinearLayout;
	private LinearLayout mLinearLayout0;

	private Date sixMonthLatterZero = new Date();// 下次致电只能约定半年内的时间

	@Override
	protected void initView() {
		super.initView();

		setContentView(R.layout.customer_info_vehicle_history_form_screen);

		// Reports the app start to the push agent each time the form is built.
		PushAgent.getInstance(this).onAppStart();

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

		textViewRetouchTaskDate = (TextView) findViewById(R.id.text_view_customer_info_vehicle_history_form_screen_retouch_task_date);
		textViewArriveTaskDate = (TextView) findViewById(R.id.text_view_customer_info_vehicle_history_form_screen_arrive_task_date);

		instance = this;

		// The filter lets through 501 characters so one extra character reaches afterTextChanged,
		// which trims it back to 500 and shows the limit toast.
		editTextContent.setFilters(new InputFilter[] { new InputFilter.LengthFilter(501) });

		editTextContent.addTextChangedListener(new TextWatcher() {
			// temp is set in onTextChanged to the whole current text, and afterTextChanged reads
			// its length right after.
			private CharSequence temp;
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
				// Any edit resets the field background, so a highlight set elsewhere is cleared on
				// typing.
				editTextContent.setBackgroundResource(R.drawable.history_edit_text_bg);
				selectionStart = editTextContent.getSelectionStart();
				selectionEnd = editTextContent.getSelectionEnd();
				if (temp.length() > 500) {
					// Deletes the one character just before the cursor; e.g. with 501 characters
					// and the cursor after the last one, the range 500 to 501 is removed, leaving
					// 500.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					// setText runs the watcher again with the trimmed text; at 500 characters the
					// length test fails, so no second trim happens.
					editTextContent.setText(s);
					editTextContent.setSelection(tempSelection);
					UIUtil.toastCenter("商谈内容最多只能输入500个字");
				}
			}
		});
		
		relativeConversion = (RelativeLayout) findViewById(R.id.relative_layout_customer_info_vehicle_history_form_screen_conversion);;
	}

	@Override
	protected void initData() {
		super.initData();

		context = this;

		// Midnight today and 181 days after it bound the pickers; e.g. opened at 15:40 on day D,
		// dates from D 00:00 through D+181 00:00 are accepted.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);

		todayZero = calendar.getTime();

		calendar.add(Calendar.DAY_OF_YEAR, 181);
		sixMonthLatterZero = calendar.getTime();

		reason = getIntent().getStringExtra("key_reason");

		// Manual remarks hide the lin_0 section. This runs before the null check below, and
		// comparing from the literal side tolerates a null reason.
		if ("value_reason_manual_remark".equals(reason)) {
			mLinearLayout0.setVisibility(View.GONE);
		} else {
			mLinearLayout0.setVisibility(View.VISIBLE);
		}

		isNote = getIntent().getBooleanExtra("key_history_is_note", false);

		// Only the five listed keys pass; a null or unknown key toasts and finishes before any
		// record is loaded or built.
		if (reason == null) {
			UIUtil.toastLong("参数传递失败");
			finish();
			return;
		} else if (!reason.equals("value_reason_arrive") && !reason.equals("value_reason_in") && !reason.equals("value_reason_out")
				&& !reason.equals("value_reason_manual_arrive") && !reason.equals("value_reason_manual_remark")) {
			UIUtil.toastLong("参数错误");
			finish();
			return;
		}

		lScheduleDate = getIntent().getLongExtra("key_schedule_date", 0);

		historyId = getIntent().getLongExtra("key_id", 0);

		historyPhone = (History) getIntent().getSerializableExtra("historyPhone");
		customerPhone = (Customer) getIntent().getSerializableExtra("customerPhone");

		// Editing: a serialized historyPhone with a non-zero id is used as is; otherwise the
		// record with key_id is loaded from the local store.
		if (historyId.longValue() != 0) {
			if (historyPhone != null && historyPhone.getId() != null && historyPhone.getId().longValue() != 0) {
				this.history = historyPhone;
			} else {
				this.history = HistoryService.getInstance().load(historyId);
			}
			if (history == null) {
				UIUtil.toastLong("数据获取失败");
				finish();
				return;
			}
			
			// Records already known to the server try their voice upload now; uploadVoiceRecord
			// itself returns unless on Wi-Fi with the file present.
			if (history.getRemoteId() != null && !"".equals(history.getRemoteId())) {
				uploadVoiceRecord();
			}
		} else {
			// Creating: key_customer_id must be non-zero and must load a local customer, otherwise
			// the screen finishes.
			this.history = new History();
			Long customerId = getIntent().getLongExtra("key_customer_id", 0);

			if (customerId.longValue() == 0) {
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
			// This local shadows the reason field with the same extra's value.
			String reason = getIntent().getStringExtra("key_reason");
			Integer duration = getIntent().getIntExtra("key_duration", 0);

			// Call reasons get their label here; the shared mapping after this block sets the same
			// label again.
			if (reason.equals("value_reason_out")) {
				history.setReason("去电");
			} else if (reason.equals("value_reason_in")) {
				history.setReason("来电");
			}
			// Only a real call, with a call time and a non-zero duration, stores call time and
			// duration and requires a retouch task id; a missing or empty id toasts and finishes.
			if (calldateOn != 0 && reason != null && duration != 0) {
				Calendar callCalendar = Calendar.getInstance();
				callCalendar.setTimeInMillis(calldateOn);
				history.setCallOn(callCalendar.getTime());
				history.setCallDuration(duration);

				String retouchTaskId = getIntent().getStringExtra("key_retouch_task_id");
				if (retouchTaskId != null) {
					if ("".equals(retouchTaskId)) {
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
				} else {
					UIUtil.toastLong("回访任务id传递失败");
					finish();
					return;
				}
				// isManual is set only on this call path.
				history.setIsManual(true);
			}

			// Ownership and contact fields; contactOn is the moment the form was opened, not the
			// save time.
			history.setCustomer(customer);
			history.setRemoteCustomerId(customer.getRemoteId());
			history.setUser(App.getLoginUser());
			history.setUserPhone(App.getLoginUser().getPhone());
			history.setContactOn(new Date());
			history.setCustomerPhone(customer.getPhone());
		}

		// Maps the reason key to the label stored on history, which setInfo, onClick and the
		// routing methods branch on. Both arrive keys map to the same label, but only
		// value_reason_arrive needs an arrive task id.
		if (reason.equals("value_reason_manual_remark")) {
			history.setReason("备注");
		} else if (reason.equals("value_reason_manual_arrive")) {
			history.setReason("到店");
		} else if (reason.equals("value_reason_arrive")) {
			history.setReason("到店");
			String arriveTaskId = getIntent().getStringExtra("key_arrive_task_id");
			if (arriveTaskId != null) {
				if ("".equals(arriveTaskId)) {
					UIUtil.toastLong("到店任务id传递失败");
					finish();
					return;
				}
				ArriveTask arriveTask = ArriveTaskService.getInstance().load(arriveTaskId);
				// The arrive task must exist locally and belong to the same customer, compared by
				// the intValue of both customer ids.
				if (arriveTask != null && arriveTask.getCustomerId().intValue() == history.getCustomerId().intValue()) {
				} else {
					UIUtil.toastLong("到店任务id传递失败");
					finish();
				}
				history.setArriveTaskId(arriveTaskId);
			} else {
				UIUtil.toastLong("到店任务id传递失败");
				finish();
				return;
			}
		} else if (reason.equals("value_reason_in")) {
			history.setReason("来电");
		} else if (reason.equals("value_reason_out")) {
			history.setReason("去电");
		}
		// Queues initBase on the background thread; setInfo and setImage then run on this thread
		// without waiting for it.
		initBaseHandler();
		// 显示信息
		setInfo();
		setImage();// 商谈图片
	}

	@Override
	public void onDestroy() {
		// Stops the background looper; a queued initBase message that has not run yet is dropped.
		if (handlerThread != null) {
			handlerThread.quit();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {

		super.onPause();
		// Analytics page timing: the page started in onResume is ended here.
		MobclickAgent.onPageEnd("CustomerInfoVehicleHistoryFormOptimizingScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {

		super.onResume();
		MobclickAgent.onPageStart("CustomerInfoVehicleHistoryFormOptimizingScreen");
		MobclickAgent.onResume(this);
	}

	/**
	 * Any message, whatever its what value, runs initBase on the looper this handler was built
	 * with.
	 */
	class InitBaseHandler extends Handler {
		/**
		 * This constructor binds to the creating thread's looper; only the looper constructor is
		 * used in this class.
		 */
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
	 * Later calls reuse the thread and handler, so each call queues one more initBase run.
	 * getLooper waits until the new thread's looper is ready.
	 */
	public void initBaseHandler() {
		if (handlerThread == null) {
			handlerThread = new HandlerThread("handlerThreadCustomerInfoVehicleHistoryFormOptimizingScreen");
			handlerThread.start();
		}
		if (initBaseHandler == null) {
			initBaseHandler = new InitBaseHandler(handlerThread.getLooper());
		}
		Message msg = initBaseHandler.obtainMessage();
		msg.sendToTarget();
	}

	private void setInfo() {

		// Takes the customer from history; the label branch below fixes the reason buttons to the
		// chosen reason.
		customer = history.getCustomer();
		textViewName.setText(customer.getName());
		textViewPhone.setText(customer.getPhone());

		// A label other than the four known ones leaves all reason buttons as laid out.
		if (history.getReason().equals("备注")) {
			initReasonManualRemark();
		} else if (history.getReason().equals("到店")) {
			initReasonArrive();
		} else if (history.getReason().equals("来电")) {
			initReasonIn();
		} else if (history.getReason().equals("去电")) {
			initReasonOut();
		}

		/** 下次致电 */
		if (customer.getScheduleDate() != null) {
			
			// Shows the customer's existing schedule date as the next-call date; a server
			// suggestion in message 10 may replace the text later. history.retouchOn is not set
			// here.
			textViewRetouchTaskDate.setBackgroundResource(R.color.white);
			textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(customer.getScheduleDate()));
		}
	}

	/** 点击增换购按钮 可以点击增换购 */
	public void continueToAddOrChangCar() {

		// Reached only from message 11 after a click check allows conversion. It turns each
		// existing photo file into an unsynced HistoryImage, stores their names on history, starts
		// image upload on Wi-Fi, then opens the willing-customer form with the id, customer,
		// reason, text and image names.
		if (imgUrls != null && imgUrls.length > 0) {

			// Missing files are skipped; names are joined with commas and the trailing comma cut,
			// e.g. two files give name1,name2, and no existing file leaves images unchanged.
			StringBuffer sb = new StringBuffer();
			long lastNameTime = 0;
			for (int i = 0; i < imgUrls.length; i++) {

				File file = new File(imgUrls[i]);
				if (file.exists()) {
					HistoryImage historyImage = new HistoryImage();
					historyImage.setIsUploaded(false);
					// Image name is the user id, an underscore and the current time in
					// milliseconds, moved on by one where it would repeat the previous name.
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

		if (NetUtil.isWifi()) {
			startService(new Intent(this, HistoryImageAppService.class));
		}

		XLog.d("CustomerInfoVehicleHistoryFormOptimizingScreen  continueToAddOrChangCar 可以点击增换购了");
		Intent intentConversion = new Intent(this, CustomerInfoFormCreateWillingScreen.class);
		intentConversion.putExtra("key_id", historyId);
		intentConversion.putExtra("key_customer_id", history.getCustomerId());
		intentConversion.putExtra("key_isdeal_id", true);
		intentConversion.putExtra("key_conversion_id", history.getCustomer().getRemoteId());
		intentConversion.putExtra("key_conversion_reason", history.getReason());
		intentConversion.putExtra("key_conversion_content", editTextContent.getText().toString());
		intentConversion.putExtra("key_conversion_images", history.getImages());
		intentConversion.putExtra("buttonFromFlag", "增换购按钮");
		
		// Call records also pass a call-flow marker and, when the customer has one, its sale event
		// id.
		if (history.getReason()!=null && (history.getReason().equals("来电")||history.getReason().equals("去电"))) {
			intentConversion.putExtra("from_add_arrive_task_screen", "fromCallArriveTaskScreen");

			if (history.getCustomer() != null && StringUtil.isNotEmpty(history.getCustomer().getSaleEventId())) {
				intentConversion.putExtra("key_conversion_sale_event_id", history.getCustomer().getSaleEventId());
			}
			
		}else{
			XLog.d("9999999999 ");
		}

		// Request code 0 has no case in onActivityResult, so the result of that form is not
		// handled here.
		startActivityForResult(intentConversion, 0);
	}

	/**
	 * 处理canAddFromDeal的结果，来源有两处：增换购按钮(click)和初始化(init)
	 * canAddFromDeal 是否可以增换购或变成意向客户(1:可以，0：不可以)
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Code 10 carries a Date from caculateNextArriveTime and only updates the next-call
			// label, not history. Code 11 carries the string map built by canAddFromDeal.
			switch (msg.what) {
			case 10:

				Date date = (Date) msg.obj;
				if (date != null) {
					textViewRetouchTaskDate.setBackgroundResource(R.color.white);
					textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(date));
				}
				break;
			case 11:
				@SuppressWarnings("unchecked")
				Map<String, String> map = (HashMap<String, String>) msg.obj;
				if (map != null) {
					// Decision: network ok with canAddFromDeal "1" shows the conversion background
					// and, for a click, opens the conversion screen; "0" greys it and, for a
					// click, toasts. Network wrong only toasts for a click, so init checks never
					// navigate.
					if (map.get("isCanAddNet") != null && canAddNetOk.equals(map.get("isCanAddNet"))) {
						if (map.get("canAddFromDeal") != null) {
							if ("1".equals(map.get("canAddFromDeal"))) {
								if (map.get("progresstype") != null && "click".equals(map.get("progresstype"))) {
									continueToAddOrChangCar();
								}
								textViewConversion.setBackgroundResource(R.drawable.contact_conversion_big);
							} else {
								if (map.get("progresstype") != null && "click".equals(map.get("progresstype"))) {
									UIUtil.toastLong("该客户正在跟进中，不能再重复添加意向客户");
								}
								ImageUtil.gray(textViewConversion.getBackground());
							}
						}
					} else {
						/** 增换购网络异常 */
						if (map.get("progresstype") != null && "click".equals(map.get("progresstype"))) {
							UIUtil.toastCenter("增换购车操作需在联网条件下进行");
						}
					}
				}
			default:
				break;
			}
			// Returning false lets the Handler also run its own handleMessage, which does nothing
			// in a plain Handler.
			return false;
		}
	});
	/**
	 * Written by canAddFromDeal's callbacks and returned by canAddFromDeal; starts as ok.
	 */
	private String isCanAddNet = canAddNetOk;// 判断客户增换购意向：网络请求是否异常。异常返回wrong，正常返回ok

	/**
	 * Asks the server, by customer phone, whether the customer can be converted; progresstype is
	 * "init" from initBase or "click" from the conversion button. The answer is delivered as
	 * message 11, while the return value is isCanAddNet as read right after the request is issued.
	 */
	public String canAddFromDeal(final String progresstype) {

		CustomerRemoteService.getInstance().canAddFromDeal(history.getCustomer().getPhone(), new AsyncCallBack<Response<JsonObject>>() {
			@Override
			public void onSuccess(Response<JsonObject> response) {
				super.onSuccess(response);

				boolean canAddFromDeal = false;
				try {
					// A missing key or non-boolean value throws and is treated as a network
					// problem, leaving canAddFromDeal false.
					canAddFromDeal = response.getData().get("canAddFromDeal").getAsBoolean();
					XLog.d("~~~~~~~LLJ initCanAddFromDeal canAddFromDeal=" + canAddFromDeal);
					isCanAddNet = canAddNetOk;
				} catch (Exception e) {
					isCanAddNet = canAddNetWrong;

				} finally {
					// Posted from finally, so message 11 is sent whether parsing worked or not;
					// e.g. unreadable data gives isCanAddNet wrong and canAddFromDeal "0".
					Message msg = new Message();
					Map<String, String> map = new HashMap<String, String>();
					map.put("isCanAddNet", isCanAddNet);
					map.put("progresstype", progresstype);
					if (canAddFromDeal) {
						map.put("canAddFromDeal", "1");
					} else {
						map.put("canAddFromDeal", "0");
					}
					msg.obj = map;
					msg.what = 11;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);

				// A failed request posts no message; a click gets its network toast here instead.
				isCanAddNet = canAddNetWrong;

				if ("click".equals(progresstype)) {
					UIUtil.toastCenter("增换购车操作需在联网条件下进行");
				}
			}
		});
		return isCanAddNet;
	}

	/**
	 * Every early return calls onClickEventExit itself, so each enter is matched by one exit.
	 */
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		switch (view.getId()) {
		
		// Next-call is refused for notes, for customers flagged as not current, and silently for
		// users who are not the customer's consultant.
		case R.id.relative_layout_customer_info_vehicle_history_form_screen_retouch_task: 
			/** 下次致电 */
			if (isNote) {
				UIUtil.toastCenter("当前类型为备注，不能修改下次致电信息");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			
			if (customer.getIsCurrent() != null && customer.getIsCurrent() == false) {
				UIUtil.toastLong("不能为该客户添加电话任务");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			
			if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			} 
			
			// An empty label opens the picker; otherwise a dialog offers either clearing
			// history.retouchOn and the label, or picking again.
			if(textViewRetouchTaskDate.getText().toString().equals("")){
				
				showRetouchTaskDate();
			}
			else{
				UIUtil.confirm(this,
                        "提示",null,"取消选择",new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								history.setRetouchOn(null);
								textViewRetouchTaskDate.setText("");
								textViewRetouchTaskDate.setBackgroundResource(R.drawable.contact_out_big);
							}
                            
                        },"重新选择",new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showRetouchTaskDate();
							}						              
                        });
			}
			break;
			
		// Next-visit checks run in the other order: consultant first, then note. The consultant
		// check logs both ids before returning.
		case R.id.relative_layout_customer_info_vehicle_history_form_screen_arrive_task:
			/** 下次到店 */
			if (!App.getLoginUser().getId().equals(history.getCustomer().getConsultantId())) {
				XLog.d("~~~~~~~App.getUser().getId()=:" + App.getLoginUser().getId() + ","
						+ ((history != null && history.getCustomer() != null && history.getCustomer().getConsultantId() != null) ? history.getCustomer().getConsultantId() : "")); 
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			
			if (isNote) {
				UIUtil.toastCenter("当前类型为备注，不能修改下次到店电信息");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			
			// Same pattern as next-call: empty label opens the picker, otherwise clear shopVisitOn
			// and the label, or pick again.
			if (textViewArriveTaskDate.getText().toString().equals("")) {
				showArriveTaskDate();
			}else{
				 UIUtil.confirm(this,
	                        "提示",null,"取消选择",new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									textViewArriveTaskDate.setText("");
									textViewArriveTaskDate.setBackgroundResource(R.drawable.contact_arrive_big);
									history.setShopVisitOn(null);
								}
	                            
	                        },"重新选择",new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									showArriveTaskDate();
								}
	                            
	                        });
			}

			break;
		case R.id.image_button_customer_info_vehicle_history_form_screen_back:
			onBackPressed();
			break;
		case R.id.button_customer_info_vehicle_history_form_screen_save:
			/** 保存 */

			if (imgUrls != null && imgUrls.length > 0) {
				// Same photo conversion as in continueToAddOrChangCar; it runs on every press,
				// before the empty-record check below.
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

			// The button stays disabled while the sync chain runs; each end of the chain
			// re-enables it, as does the empty-record refusal.
			buttonSave.setEnabled(false);

			history.setDescription(editTextContent.getText().toString());
			// Saves if the record already has a local id, or has photos or text; e.g. a new remark
			// with empty text and no photos toasts and returns without saving.
			if ((history.getId() != null && history.getId().longValue() != 0) || !StringUtil.isEmpty(history.getImages()) || !StringUtil.isEmpty(history.getDescription())) {
				XLog.d("CustomerInfoVehicleHistoryFormOptimizingScreen history.id=" + history.getId() + ",StageLabels="
						+ history.getStageLabels() + ",stages=" + history.getStages() + ",description=" + history.getDescription()
						+ ",willingLevel=" + history.getWillingLevel());

				history.setIsSync(false);
				HistoryService.getInstance().save(history);
			} else {
				UIUtil.toastCenter("不可以添加空的备注商谈");
				buttonSave.setEnabled(true);
				NBSEventTraceEngine.onClickEventExit();
				return;
			}

			UIUtil.showLoadingDialog(this);

			// A customer already synced with a remote id goes straight to the history upload;
			// otherwise the customer sync runs first and then calls syncHistory.
			if (history.getCustomer().getIsSync() && history.getCustomer().getRemoteId() != null) {
				syncHistory(true);
			} else {
				syncCustomer(CUSTOMER_SYNC_BEFORE);
			}

			break;
		// The reason buttons only change the label; just the remark and arrive buttons also
		// restyle the form.
		case R.id.image_view_customer_info_vehicle_history_form_screen_out:
			/** 去电 */
			if (history.getReason().equals("去电")) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			history.setReason("去电");

			break;
		case R.id.image_view_customer_info_vehicle_history_form_screen_in:
			/** 来电 */
			if (history.getReason().equals("来电")) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			history.setReason("来电");

			break;
		case R.id.image_view_customer_info_vehicle_history_form_screen_remark:
			/** 备注 */
			if (history.getReason().equals("备注")) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			history.setReason("备注");

			initReasonManualRemark();
			break;
		case R.id.image_view_customer_info_vehicle_history_form_screen_arrive:
			/** 到店 */
			if (history.getReason().equals("到店")) {
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			history.setReason("到店");

			initReasonManualArrive();
			break;
		// At IMAGE_NUM or more paths the button is greyed and no picker opens; otherwise the
		// current count is passed as key_album_size.
		case R.id.text_view_me_customer_info_vehicle_history_form_screen_imgload:
			/** 照片 */
			if (imgUrls != null && imgUrls.length >= IMAGE_NUM) {
				UIUtil.toastLong("一个商谈记录最多添加" + IMAGE_NUM + "张图片");
				initHistoryImgManualGray(true);
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			initHistoryImgManualGray(false);

			Intent intent = new Intent(this, HistoryFormImgLoadScreen.class);

			if (imgUrls != null) {
				intent.putExtra("key_album_size", String.valueOf(imgUrls.length));
			}

			startActivityForResult(intent, RESULT_CODE_HISTORY_UPLOAD_IMG);
			break;
		// Taps within 5000 ms of the last accepted one are refused; e.g. taps at t=0 and t=4000
		// ms: the second is refused and lastClick stays 0.
		case R.id.relative_layout_customer_info_vehicle_history_form_screen_conversion:
			/** 增换购 */
			if (System.currentTimeMillis() - lastClick <= 5000) {
				UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			lastClick = System.currentTimeMillis();

			/** 从服务器获取 客户状态是否可 增换购 */
			String isCanAddNetOk = canAddFromDeal("click");
			// Navigation itself happens later in message 11; this return value only stops on a
			// network failure already recorded.
			if (canAddNetWrong.equals(isCanAddNetOk)) {
				// 网络异常
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			break;
		// Introducing requires a good network and a customer that already has a remote id.
		case R.id.relative_layout_customer_info_vehicle_history_form_screen_introduce:
			/** 转介绍 */
			if (!NetUtil.goodNet()) {
				UIUtil.toastCenter("介绍客户操作需在联网条件下进行");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			if (history.getCustomer().getRemoteId() == null) {
				UIUtil.toastLong("数据传输失败");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}

			Intent intentIntroduce = new Intent(this, CustomerInfoFormCreateWillingScreen.class);

			intentIntroduce.putExtra("key_from_introuduce_history_id", historyId);
			intentIntroduce.putExtra("key_introducer_id", history.getCustomer().getRemoteId());
			intentIntroduce.putExtra("key_introducer_reason", history.getReason());
			intentIntroduce.putExtra("key_introducer_content", editTextContent.getText().toString());
			intentIntroduce.putExtra("buttonFromFlag", "转介绍按钮");
			if (history != null && history.getCustomer() != null && StringUtil.isNotEmpty(history.getCustomer().getSaleEventId())) {
				intentIntroduce.putExtra("key_conversion_sale_event_id", history.getCustomer().getSaleEventId());
			}

			startActivity(intentIntroduce);

			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * 来电+语音存储
	 */
	private void uploadVoiceRecord() {

		// Uploads only on Wi-Fi, with a named voice record whose file exists under
		// Constants.BASE_PATH. Success marks the record synced and saves it; failure leaves it
		// unsynced.
		if (!NetUtil.isWifi()) {
			return;
		}

		/**
		 * 没有语音数据
		 */
		if (history.getVoiceRecord() == null || history.getVoiceRecord().getName() == null) {

			return;
		}

		String voicePath = Constants.BASE_PATH + history.getVoiceRecord().getName();
		File file = new File(voicePath);
		if (!file.exists()) {

			return;
		}

		/** 使用七牛 */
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

	/**
	 * The call and arrive variants grey and disable the two other reason buttons and hide remark,
	 * so the reason cannot be changed.
	 */
	private void initReasonIn() {
		ImageUtil.gray(imageViewArrive.getDrawable());
		ImageUtil.gray(imageViewOut.getDrawable());
		imageViewArrive.setEnabled(false);
		imageViewOut.setEnabled(false);

		imageViewRemark.setVisibility(View.GONE);

		editTextContent.setHint("请输入商谈内容");
	}

	private void initReasonOut() {
		ImageUtil.gray(imageViewIn.getDrawable());
		ImageUtil.gray(imageViewArrive.getDrawable());
		imageViewIn.setEnabled(false);
		imageViewArrive.setEnabled(false);

		imageViewRemark.setVisibility(View.GONE);

		editTextContent.setHint("请输入商谈内容");
	}

	private void initReasonArrive() {
		ImageUtil.gray(imageViewIn.getDrawable());
		ImageUtil.gray(imageViewOut.getDrawable());
		imageViewIn.setEnabled(false);
		imageViewOut.setEnabled(false);
		imageViewRemark.setVisibility(View.GONE);

		editTextContent.setHint("请输入商谈内容");
	}

	/**
	 * 手动 到店步骤
	 */
	@TargetApi(11)
	@SuppressWarnings({"deprecation" })
	private void initReasonManualArrive() {
		// From API 11 the float alpha is used; below it the deprecated int alpha on 0 to 255,
		// where 80 is about 0.31, close to 0.3f.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			imageViewRemark.setAlpha(0.3f);
			imageViewArrive.setAlpha(1f);
		} else {
			imageViewRemark.setAlpha(80);
			imageViewArrive.setAlpha(255);
		}

		editTextContent.setHint("请输入商谈内容");
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initHistoryImgManualGray(boolean param) {
		// true greys the photo button background; false clears the colour filter again.
		if (param) {
			ImageUtil.gray(textViewHistoryImgLoad.getBackground());
		} else {
			textViewHistoryImgLoad.getBackground().setColorFilter(null);
		}

	}

	/**
	 * 手动 备注
	 */
	@TargetApi(11)
	@SuppressWarnings({ "deprecation" })
	private void initReasonManualRemark() {
		// Remark hides both call buttons and dims arrive, using the same alpha pairs as
		// initReasonManualArrive.
		imageViewIn.setVisibility(View.GONE);
		imageViewOut.setVisibility(View.GONE);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			imageViewArrive.setAlpha(0.3f);
			imageViewRemark.setAlpha(1f);
		} else {
			imageViewArrive.setAlpha(80);
			imageViewRemark.setAlpha(255);
		}

		editTextContent.setHint("备注用于补充记录商谈内容、下次致电或下次到店时间");
	}

	/**
	 * Without a remote customer id the customer is created on the server; otherwise it is
	 * refreshed by sale event id. In both branches syncWhen chooses between continuing into
	 * syncHistory and ending the save.
	 */
	private void syncCustomer(final int syncWhen) {
		if (history.getRemoteCustomerId() == null) {
			final Customer customer = history.getCustomer();
			CustomerRemoteService.getInstance().add(history.getCustomer(), new AsyncCallBack<Response<JsonObject>>() {
				@Override
				public void onSuccess(Response<JsonObject> response) {
					super.onSuccess(response);
					String customerId = null;
					String eventId = null;

					try {
						// A parse failure leaves customerId and eventId null; they are still
						// written to the customer and the history.
						customerId = response.getData().get("_id").getAsString();
						eventId = response.getData().get("eventId").getAsString();
					} catch (Exception e) {
						UIUtil.toastCenter("服务器返回错误，创建不成功");
					}

					if (!TextUtils.isEmpty(response.getMessage())) {
						UIUtil.toastCenter(response.getMessage());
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
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					
					// Error number 103000 deletes all local data of this customer and finishes
					// without routing, so no result is set on this path.
					if(errorNo == 103000){
						CustomerService.getInstance().deleteAllCustomerData(customer.getId());
						UIUtil.toastLong("号码已存在");
						finish();
						return;
					}

					// Other failures continue; a new record then finds no remote customer id in
					// syncHistory and is stored locally.
					if (syncWhen == CUSTOMER_SYNC_BEFORE) {
						syncHistory();
					} else {
						routeHistoryAction();
					}

					return;
				}
			});
		} else {

			CustomerRemoteService.getInstance().queryBySId(history.getCustomer().getSaleEventId(), new AsyncCallBack<Response<CustomerDTO>>() {
				@Override
				public void onSuccess(Response<CustomerDTO> response) {
					super.onSuccess(response);

					// The server copy is matched to a local row by remote id and sale event id.
					Customer customer = response.getData().toCustomer();

					Customer localCustomer = CustomerService.getInstance().getByRemoteIdOwn(customer.getRemoteId(), customer.getSaleEventId());
					if (localCustomer != null) {
						// The server copy takes the local row id so that saving it updates that
						// row.
						customer.setId(localCustomer.getId());
						// A local copy with changes not yet uploaded is kept; a synced one takes the server copy.
						CustomerService.getInstance().save(Boolean.TRUE.equals(localCustomer.getIsSync()) ? customer : localCustomer);
					} else {
						CustomerService.getInstance().save(customer);
					}

					// The AFTER branch repeats routeHistoryAction's steps inline: re-enable,
					// dismiss, route by reason, finish.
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
							XLog.d("CustomerInfoVehicleHistoryFormOptimizingScreen 打出完电话后跳转~~");
							startCustomerInfoScreenFromCall();

						} else {
							XLog.d("CustomerInfoVehicleHistoryFormOptimizingScreen PPPPPPP@@@###");
							setResult(RESULT_OK);
						}

						finish();
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);

					if (syncWhen == CUSTOMER_SYNC_BEFORE) {
						syncHistory();
					} else {
						// A failed refresh after upload marks the customer unsynced and saves it,
						// then ends the save.
						history.getCustomer().setIsSync(false);
						CustomerService.getInstance().save(history.getCustomer());

						routeHistoryAction();

						return;
					}
				}
			});
		}
	}

	/**
	 * Entry from the save button: sets fromSave, read only by the new-record upload. A false flag
	 * does nothing.
	 */
	public void syncHistory(final boolean flag) {
		if (flag) {
			fromSave = flag;
			syncHistory();

		}
	}

	private void syncHistory() {
		// Three paths: no remote history id and no remote customer id stores both unsynced
		// locally; no remote history id uploads a new record; otherwise the server record is
		// edited.
		if (history.getRemoteId() == null) {

			if (history.getCustomer().getRemoteId() == null) {

				UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传A");

				history.setIsSync(false);
				HistoryService.getInstance().save(history);

				history.getCustomer().setIsSync(false);
				CustomerService.getInstance().save(history.getCustomer());
				// The stored retouch and arrive task ids are cleared on every end of the
				// new-record path except the two special upload failures.
				PreferencesUtil.removeString("sp_retouch_task_id");
				PreferencesUtil.removeString("sp_arrive_task_id");

				routeHistoryAction();
			} else {

				/**
				 * 上传商谈
				 */
				HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {
					@Override
					public void onSuccess(Response<String> response) {
						super.onSuccess(response);
						/**
						 * 非wifi且有录音时，提示录音将在wifi下上传
						 */
						if (!NetUtil.isWifi() && history.getVoiceRecord() != null && StringUtil.isNotEmpty(history.getVoiceRecord().getName())) {
							UIUtil.toastCenter("保存成功，录音将在WIFI网络环境下自动上传");
						}
						if (fromSave && NetUtil.isWifi()) {
							startService(new Intent(context, HistoryImageAppService.class));
						}
						history.setIsSync(true);
						// The response data is the new remote id of the record.
						history.setRemoteId(response.getData());
						// 订单完成消息提示
						if (!"没有完成任务，木有辛苦钱儿".equals(response.getMessage())) {
							history.setTaskMessage(response.getMessage());
						}

						if (StringUtil.isNotEmpty(response.getMessage())) {
							UIUtil.toastLong(response.getMessage());
						}
						HistoryService.getInstance().save(history);

						// Continues with the AFTER customer sync, which ends the screen.
						syncCustomer(CUSTOMER_SYNC_AFTER);
						PreferencesUtil.removeString("sp_retouch_task_id");
						PreferencesUtil.removeString("sp_arrive_task_id");

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传~");

						XLog.e("CustomerInfoVehicleHistoryFormOptimizingScreen 上传商谈失败信息" + errorNo + ",strMsg=" + (strMsg == null ? "null" : strMsg));
						// For "already exists" the local record is marked synced. For either
						// message the screen then routes away.
						if (StringUtil.isNotEmpty(strMsg) && (strMsg.contains("商谈记录已存在！") || strMsg.contains("正在处理中"))) {
							if (strMsg.contains("商谈记录已存在！")) {
								history.setIsSync(true);
								HistoryService.getInstance().save(history);

							}
							routeHistoryAction();
						} else {

							history.setIsSync(false);
							HistoryService.getInstance().save(history);

							history.getCustomer().setIsSync(false);
							CustomerService.getInstance().save(history.getCustomer());

							PreferencesUtil.removeString("sp_retouch_task_id");
							PreferencesUtil.removeString("sp_arrive_task_id");

							routeHistoryAction();
						}

					}
				});
			}

		} else {
			/** 编辑商谈 */
			HistoryRemoteService.getInstance().edit(history, new AsyncCallBack<Response<String>>() {
				@Override
				public void onSuccess(Response<String> response) {
					super.onSuccess(response);

					/**
					 * 非wifi且有录音时，提示录音将在wifi下上传
					 */
					if (!NetUtil.isWifi() && history.getVoiceRecord() != null && StringUtil.isNotEmpty(history.getVoiceRecord().getName())) {
						UIUtil.toastCenter("保存成功，录音将在WIFI网络环境下自动上传");
					}
					/**
					 * wifi下启动商谈图片上传服务
					 */
					if (NetUtil.isWifi()) {
						startService(new Intent(context, HistoryImageAppService.class));
					}

					history.setIsSync(true);
					HistoryService.getInstance().save(history);

					syncCustomer(CUSTOMER_SYNC_AFTER);

					// The message is parsed as a JSON object and its toastMsg shown when not
					// empty; this runs after syncCustomer has already been started.
					JsonObject jo = (JsonObject) new JsonParser().parse(response.getMessage());

					if (StringUtil.isNotEmpty(jo.get("toastMsg").getAsString())) {
						UIUtil.toastLong(jo.get("toastMsg").getAsString());
					}

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);

					UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传C");

					XLog.e("CustomerInfoVehicleHistoryFormOptimizingScreen 上传商谈失败信息" + errorNo + ",strMsg=" + (strMsg == null ? "null" : strMsg));

					history.setIsSync(false);
					HistoryService.getInstance().save(history);

					history.getCustomer().setIsSync(false);
					CustomerService.getInstance().save(history.getCustomer());

					routeHistoryAction();
				}
			});
		}
	}

	private void startCustomerInfoScreenFromCall() {

		// Sets result code 5 for the caller, opens a customer detail screen with key_viewpager_id
		// "1", and broadcasts a main-screen refresh.
		setResult(RESULT_CODE_HISTORY_UPLOAD_IMG);
		Intent intent;
		// Status picks the screen: three statuses go to the willing screen, two to the booking
		// screen, and any other, including null, to the deal screen.
		if ("有效客户".equals(history.getCustomer().getStatus()) || "申请战败".equals(history.getCustomer().getStatus())
				|| "战败客户".equals(history.getCustomer().getStatus())) {
			XLog.d("CustomerInfoVehicleHisotryFormScreen startCustomerInfoScreenFromCall 1");
			intent = new Intent(this, CustomerInfoWillingScreen.class);
		} else if ("订车客户".equals(history.getCustomer().getStatus()) || "订车申请战败".equals(history.getCustomer().getStatus())) {
			XLog.d("CustomerInfoVehicleHisotryFormScreen startCustomerInfoScreenFromCall 2");
			intent = new Intent(this, CustomerInfoBookingScreen.class);
		} else {
			XLog.d("CustomerInfoVehicleHisotryFormScreen startCustomerInfoScreenFromCall 3");
			intent = new Intent(this, CustomerInfoDealScreen.class);
		}

		intent.putExtra("key_customer_id", history.getCustomerId());
		intent.putExtra("key_viewpager_id", "1");

		startActivityForResult(intent, 0);

		// 通知主界面刷新
		Intent intentRefresh = new Intent();
		intentRefresh.setAction(MainScreen.MAIN_SCREEN_ACTION_UI_REFRESH);
		App.getApp().sendBroadcast(intentRefresh);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results without an Intent are ignored for both request codes.
		if (data == null) {
			return;
		}

		switch (requestCode) {

		case RESULT_CODE_HISTORY_UPLOAD_IMG:
			 
			String imgPath = null;
			ArrayList<String> listfile = null;
			if (data == null) {
				return;
			}
			// The camera returns one path in key_image_path; the album returns a list in
			// key_album_path, and each path is appended in order.
			imgPath = data.getStringExtra("key_image_path");
			if (imgPath == null) {
				Bundle bundle = data.getExtras();

				if (bundle != null) {
					UIUtil.dismissLoadingDialog();
					if (bundle.getStringArrayList("key_album_path") != null) {
						listfile = bundle.getStringArrayList("key_album_path");

						if (listfile != null) {
							for (int i = 0; i < listfile.size(); i++) {
								imgUrls = insert(imgUrls, listfile.get(i));
							}

							// The photo button greys at IMAGE_NUM or more and is restored below
							// it.
							if (imgUrls != null && imgUrls.length >= IMAGE_NUM) {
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

			break;
			
		case RESULT_CODE_HISTORY_DELETE_IMG:
			/** 删除图片后回调解析数据 (1.重置列表数据，并刷新) (2.根据是否达到IMAGE_NUM来判断添加图片是否可用) */

			int pos = -1;
			// The viewer returns the removed index as a string in key_remote_history_image_id; -1
			// means nothing was removed.
			if (data != null) {
				pos = Integer.parseInt(data.getStringExtra("key_remote_history_image_id"));
			}

			XLog.d("RESULT_CODE_HISTORY_DELETE_IMGRESULT_CODE_HISTORY_DELETE_IMGRESULT_CODE_HISTORY_DELETE_IMG" + pos);

			if (pos != -1) {
				imgUrls = delete(imgUrls, pos);
			}

			// The grid is rebuilt only when the count is below IMAGE_NUM.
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

	/**
	 * Ends the save paths: re-enables save and hides the loading dialog, returns RESULT_OK for
	 * manual remark or manual arrive keys, opens the customer screen for arrive and call labels,
	 * then finishes.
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

	@Override
	public void onBackPressed() {

		// During a call flow confirming also opens the customer screen; otherwise it only hides
		// the keyboard and finishes.
		if ("value_reason_in".equals(reason) || "value_reason_out".equals(reason)) {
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
			UIUtil.confirm(this, "温馨提示", "确认离开此页面吗？离开后修改信息将不会保留。", "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					editTextContent.setInputType(InputType.TYPE_NULL);
					HideSoftInputUtil.toggleInput(CustomerInfoVehicleHistoryFormOptimizingScreen.this);
					finish();
				}
			}, "取消", null);
		}
	}

	/**
	 * Runs on handlerThread. Except for manual remarks it resolves the customer from history or
	 * key_customer_id and asks for a next-call date; the init conversion check runs unless a
	 * customer lookup failed first.
	 */
	private void initBase() {
		if (!TextUtils.isEmpty(reason) && !reason.equals("value_reason_manual_remark")) {
			if (customer == null) {
				customer = history.getCustomer();
			}
			if (customer == null) {
				Long customerId = getIntent().getLongExtra("key_customer_id", 0);
				if (customerId.longValue() == 0) {
					UIUtil.toastLong("数据获取失败");
					finish();
					return;
				}
				customer = CustomerService.getInstance().load(customerId);
			}
			if (customer == null) {
				return;
			}
			caculateNextArriveTime(customer.getRemoteId(), reason, null);
		}
		canAddFromDeal("init");
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}

	/**
	 * Rebuilds the adapter over the current array; tapping a tile opens the viewer at that index,
	 * whose delete result returns as request code 6.
	 */
	private void setImage() {
		if (imgUrls != null && imgUrls.length > 0) {
			gridViewImg.setVisibility(View.VISIBLE);
			gridAdapterImg = new HistoryFormScreenGridViewImgAdapter(imgUrls, this);
			gridViewImg.setAdapter(gridAdapterImg);

			gridViewImg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
					NBSEventTraceEngine.onItemClickEnter(itemView, position, this);
					imageBrower(position, imgUrls);
					NBSEventTraceEngine.onItemClickExit();
				}
			});

		} else {
			gridViewImg.setVisibility(View.GONE);
		}
	}

	/**
	 * Returns a new array one longer with str appended; a null array gives a one-element array,
	 * e.g. insert([a,b], c) gives [a,b,c].
	 */
	public String[] insert(String[] arr, String str) {
		int size = arr != null ? arr.length : 0;
		String[] tmp = null;
		if (arr != null) {
			tmp = new String[size + 1];

			System.arraycopy(arr, 0, tmp, 0, size);

			tmp[size] = str;

		} else {
			tmp = new String[] { str };
		}

		return tmp;
	}

	// 删除数组元素
	public String[] delete(String[] arr, int index) {
		// Returns a new array without the element at index; e.g. delete([a,b,c], 1) copies a, then
		// c, giving [a,c]. arr must be non-null and index within 0 to length-1.
		int size = arr.length;
		String[] tmp = new String[size - 1];
		System.arraycopy(arr, 0, tmp, 0, index);
		System.arraycopy(arr, index + 1, tmp, index, tmp.length - index);

		return tmp;
	}

	/**
	 * Opens the pager on the current paths at the tapped position, expecting a delete result.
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
	 * 选择下次致电日期
	 */
	private void showRetouchTaskDate() {
		// The listener returns true only for an accepted date; e.g. a date exactly 181 days ahead
		// at 00:00 is accepted, one minute later is refused.
		UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date date) {
				boolean saved = false;

				if (date.before(todayZero)) {
					UIUtil.toastLong("不能选择今日之前的日期！");
				} else if (date.after(sixMonthLatterZero)) {
					UIUtil.toastLong("下次致电的选择范围为半年内的日期");
				} else {
					textViewRetouchTaskDate.setBackgroundResource(R.color.white);
					textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(date));
					history.setRetouchOn(date);
					saved = true;
				}

				return saved;
			}
		});
	}
	
	/**
	 * 选择下次到店日期
	 */
	private void showArriveTaskDate() {
		// Same inclusive range as the next-call picker, but writes history.shopVisitOn.
		UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date date) {
				boolean saved = false;

				if (date.before(todayZero)) {
					UIUtil.toastLong("不能选择今日之前的日期！");
				} else if (date.after(sixMonthLatterZero)) {
					UIUtil.toastLong("下次到店的选择范围为半年内的日期");
				} else {
					textViewArriveTaskDate.setBackgroundResource(R.color.white);
					textViewArriveTaskDate.setText(Constants.SDF_YMD.format(date));
					history.setShopVisitOn(date);
					saved = true;
				}

				return saved;
			}
		});
	}

	public void cancleWarn() {
		UIUtil.confirmExitCommon(this);
	}

	// 获取下一个致电的时间，线上查询
	private void caculateNextArriveTime(String customerRemoteId, String reason, String newLevel) {
		// Runs only with a good network and a remote customer id. The data is a JSON string with
		// scheduleDate in epoch milliseconds, posted as message 10; parse errors and failures are
		// ignored.
		if (NetUtil.goodNet() && !TextUtils.isEmpty(customerRemoteId)) {
			RetouchTaskRemoteService.getInstance().caculateNextTelTaskTime(customerRemoteId, reason, newLevel,
					new AsyncCallBack<Response<String>>() {
						@Override
						public void onSuccess(Response<String> response) {
							super.onSuccess(response);
							try {
								JsonObject jo = (JsonObject) new JsonParser().parse(response.getData());
								Long scheduleDate = jo.get("scheduleDate").getAsLong();

								Date date = new Date(scheduleDate);
								XLog.d("HistoryFormScreen caculateNextArriveTime scheduleDate="
										+ DateUtil.format(date, "yyyy-MM-dd"));
								Message msg = new Message();
								msg.obj = date;
								msg.what = 10;
								handler.sendMessage(msg);
							} catch (Exception e) {
							}
							return;
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {

						}
					});
		}
	}

	/**
	 * Tracing hooks bracket the lifecycle calls; here tracing starts right after super.onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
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
		NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
		super.onStart();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
		super.onStop();
	}

}
