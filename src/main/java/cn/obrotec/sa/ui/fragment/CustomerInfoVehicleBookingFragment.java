/*
 * Shows one vehicle-booking customer's owner, contact and order details read-only, keeps that
 * customer in step with the remote service, and lets the assigned consultant edit the record or
 * reactivate a defeated customer. initView reads the name, phone, id and sale event id from the
 * host activity's intent. initData then calls initAllData, which loads the local Customer and its
 * histories, fills the screen through showCustomerInfo, and starts one remote call chosen by
 * whether the customer has a remote id and is synced. Reactivation runs showWillingLevelDialog,
 * then updateNoteHistory, then syncCustomer, whose success posts flagReload to the handler. Edit
 * screens are started for a result, and onActivityResult reloads everything.
 */
package cn.obrotec.sa.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.WillingLevelRemoteService;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.service.base.WillingLevelService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerFormBookingVehicleInfoScreen;
import cn.obrotec.sa.ui.CustomerFormNewScreen;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.CustomerInfoNewScreen;
import cn.obrotec.sa.ui.SMSSendScreen;
import cn.obrotec.sa.ui.dialog.WillingLevelDialog;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 订车信息
 */
@NBSInstrumented
public class CustomerInfoVehicleBookingFragment extends StateFragment implements View.OnClickListener {

	// 车主简要信息
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_vehicle_name)
	private TextView textViewVehicleName;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_vehicle_type)
	private TextView textViewVehicleType;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_vehicle_phone)
	private TextView textViewVehiclePhone;
	/**
	 * Sends an SMS to the owner's phone; showCustomerInfo shows it only when the owner phone is
	 * non-empty.
	 */
	@InjectView(R.id.image_view_customer_info_vehicle_booking_fragment_vehicle_phone_sms)
	private ImageView imageViewPhoneSms;
	/**
	 * Sends an SMS to the customer's own name and phone, as opposed to the owner's.
	 */
	@InjectView(R.id.image_view_customer_info_vehicle_booking_fragment_sms)
	private ImageView imageViewSms;
	// 车主基本信息
	@InjectView(R.id.edit_text_customer_info_vehicle_booking_fragment_name)
	private EditText editTextName;
	@InjectView(R.id.edit_text_customer_info_vehicle_booking_fragment_phone)
	private EditText editTextPhone;
	@InjectView(R.id.edit_text_customer_info_vehicle_booking_fragment_backup_phone)
	private EditText editTextBackupPhone;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_backup_phone_)
	private TextView textViewBackupPhone_;
	@InjectView(R.id.edit_text_customer_info_vehicle_booking_fragment_weixin)
	private EditText editTextWeixin;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_phone_)
	private TextView textViewPhone_;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_sex)
	private TextView textViewSex;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_profession)
	private TextView textViewProfession;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_age_group)
	private TextView textViewAgeGroup;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_birthday)
	private TextView textViewBirthday;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_create_reason)
	private TextView textViewCreateReason;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_marketing_campaign)
	private TextView textViewMarketingCampaign;
	/**
	 * Shows the consultant name; it is left untouched when the customer has no consultant.
	 */
	@InjectView(R.id.text_view_customer_info_new_fragment_owner)
	private TextView textViewOwner;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_status)
	private TextView textViewStatus;
	@InjectView(R.id.edit_text_customer_info_vehicle_booking_fragment_remark)
	private EditText editTextRemark;
	@InjectView(R.id.edit_text_customer_info_new_fragment_address)
	private EditText editTextAddress;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_update)
	private TextView textViewUpdate;
	@InjectView(R.id.linear_layout_customer_info_vehicle_booking_fragment_remark)
	private LinearLayout linearLayoutRemark;
	/**
	 * Row holding the operator name; it is visible only when the status is "战败客户".
	 */
	@InjectView(R.id.linear_customer_info_new_fragment_loser)
	private LinearLayout linearLoser;
	@InjectView(R.id.textview_seperator_loser)
	private TextView textViewSeperatorLoser;
	@InjectView(R.id.text_view_customer_info_new_fragment_loser)
	private TextView textViewLoser;

	// 订单信息
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_booking_on)
	private TextView textViewBookingOn;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_estimate_delivery)
	private TextView textViewEstimateDelivery;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_payment)
	private TextView textviewPayment;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_serial)
	private TextView textViewSerial;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_vehicle_color)
	private TextView textviewVehicleColor;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_booking)
	private TextView textviewBooking;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_done_price)
	private TextView textViewDonePrice;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_preferential_price)
	private TextView textviewPreferentialPrice;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_isInsureIn)
	private TextView textviewIsInsureIn;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_isAdd)
	private TextView textviewIsAdd;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_exquisite_decorate)
	private TextView textviewExquisiteDecorate;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_presentation)
	private TextView textviewPreferentialPresentation;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_credit_period)
	private TextView textViewCreditPeriod;

	@InjectView(R.id.linear_layout_customer_info_vehicle_booking_fragment_preferential_price)
	private LinearLayout linearLayoutPreferentialPrice;
	@InjectView(R.id.linear_layout_customer_info_vehicle_booking_fragment_isInsureIn)
	private LinearLayout linearLayoutIsInsureIn;
	@InjectView(R.id.linear_layout_customer_info_vehicle_booking_fragment_payment)
	private LinearLayout linearLayoutPayment;
	/**
	 * Link to the order edit screen; it is hidden for defeated customers.
	 */
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_update_booking)
	private TextView textViewUpdateBooking;
	/**
	 * Bottom action bar; showCustomerInfo and initButtomButtonView hide it whenever a logged-in
	 * user with an id is not the customer's consultant.
	 */
	@InjectView(R.id.linear_bookingCustomer_operate)
	private LinearLayout linearBookingCustomerOperate;
	/**
	 * Dual-purpose button: its label and its click action follow isOrderLose, which is either
	 * reactivate or edit customer info.
	 */
	@InjectView(R.id.btn_invote_lose_or_change_info)
	private Button btnInvoteLoseOrChangeInfo;
	@InjectView(R.id.btn_change_booking)
	private Button btnChangeBooking;

	/**
	 * History built by the reactivation dialog and shared by updateNoteHistory and syncCustomer.
	 * Both read it inside async callbacks, so it must be assigned before updateNoteHistory is
	 * called.
	 */
	History historyLoseChangeWillingLevel;

	/**
	 * Message code that syncCustomer posts on success; handler reacts to it by reopening the
	 * customer in CustomerInfoNewScreen.
	 */
	private final static int flagReload = 100;

	/**
	 * Local customer last loaded by initAllData. onClick and initButtomButtonView dereference it,
	 * and the remote refresh in initAllData does not replace it.
	 */
	private Customer customer;
	/**
	 * Zero means no customer was passed; initData treats that as a failure and finishes the
	 * activity.
	 */
	Long customerId = 0L;
	private String phone;
	private String name;
	private List<History> historyList;
	/**
	 * Value forwarded as key_isorder_id by the two text-view edit paths; the bottom buttons always
	 * send true instead.
	 */
	private boolean isOrder = false;
	/**
	 * Set by initButtomButtonView. It is true only when the intent marks the customer "lose" and
	 * the user is the consultant, and it switches btnInvoteLoseOrChangeInfo to reactivation.
	 */
	private boolean isOrderLose;
	/**
	 * Indexed by pay mode, so a pay mode must be 0, 1 or 2 to map to one of the three labels.
	 */
	private String[] prePayModeNames = { "全款", "分期", "先全款后分期" };

	/**
	 * Read from the intent and forwarded unchanged to CustomerInfoNewScreen when handler reloads
	 * after reactivation.
	 */
	private String saleEventId;
	/**
	 * Kept between showCustomerInfo calls and reassigned only when the customer has a campaign id,
	 * so a campaign from an earlier call stays displayed.
	 */
	private MarketingCampaign marketingCampaign;
	/**
	 * Stays empty until initBase fills it asynchronously. While empty, a tap on the reactivate
	 * button only starts loading, and a later tap opens the dialog.
	 */
	private String[] willingLevelNames = {};

	/**
	 * True means setOffLineBookingInfo found unsynced local booking history. Both edit paths on
	 * the bottom buttons then refuse with a toast until the update in initAllData succeeds and
	 * clears it.
	 */
	private Boolean canChangeBookingInfo = false;

	@Override
	protected int getContentView() {
		return R.layout.customer_info_vehicle_booking_fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * initView assigns customerId from the intent extra, so a value set here is overwritten
	 * whenever initView runs afterwards.
	 */
	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	/**
	 * Affects only the key_isorder_id sent by the text-view edit handlers in onClick.
	 */
	public void setIsOrder(boolean flag) {
		this.isOrder = flag;
	}

	/**
	 * getExtras() is dereferenced unchecked, so the host intent must carry extras. The name and
	 * phone are pre-filled from the intent so the fields show something before the local record is
	 * loaded. Only the SMS icons and the backup phone field get click listeners here; the bottom
	 * buttons get theirs in initButtomButtonView.
	 */
	@Override
	protected void initView(View view) {
		super.initView(view);
		// Reports an app start to the Umeng push agent.
		PushAgent.getInstance(App.getApp()).onAppStart();
		name = getActivity().getIntent().getExtras().getString("key_customer_name");
		phone = getActivity().getIntent().getExtras().getString("key_customer_phone");
		// getLongExtra defaults to 0, which initData treats as a failed hand-over.
		customerId = getActivity().getIntent().getLongExtra("key_customer_id", 0);
		saleEventId = getActivity().getIntent().getStringExtra("key_customer_saleevent_id");

		if (name != null && !"".equals(name)) {
			editTextName.setText(name);
		}
		if (phone != null && !"".equals(phone)) {
			editTextPhone.setText(phone);
		}
		imageViewSms.setOnClickListener(this);
		imageViewPhoneSms.setOnClickListener(this);
		editTextBackupPhone.setOnClickListener(this);
	}

	/**
	 * A zero id shows a toast and finishes the host activity. Otherwise the contact fields are
	 * locked and all data is loaded.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		if (customerId == 0) {
			UIUtil.toastLong("参数传递失败");
			try {
				getActivity().finish();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			// The screen only displays data; editing happens in the activities started from
			// onClick, so the editable fields are disabled.
			setAllEnabled(false);
			initAllData();
			// initAllData finishes the activity and leaves customer null when the local load
			// fails. initButtomButtonView reads the consultant id, so it is called only for a
			// loaded customer.
			if (customer != null) {
				initButtomButtonView();
			}

		}
	}

	/**
	 * Any result other than RESULT_CANCELED reloads the customer from the local store and the
	 * remote service. The request code is ignored, because every edit and SMS screen here is
	 * started with 0.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		XLog.d("~~~~~~~~~ resultCode:=" + resultCode);
		if (resultCode != Activity.RESULT_CANCELED) {
			initAllData();

			// Result code 8 asks the history fragment, if one exists, to reload its history.
			if (resultCode == 8) {
				XLog.d("刷新客户的商谈历史~~~");

				if (CustomerInfoHistoryFragment.instance != null) {
					CustomerInfoHistoryFragment.instance.reLoadHistoryBySms();
				}
			}
			// The "data" extra picks a further refresh: "刷新" reruns initAllData on the history
			// fragment held by CustomerInfoBookingScreen, and "刷新短信" reloads the willing history
			// fragment.
			if (data != null && data.getCharSequenceExtra("data") != null) {

				if (((String) data.getCharSequenceExtra("data")).equals("刷新")) {
					CustomerInfoBookingScreen.instance.customerInfoHistoryFragment.initAllData();
				}
				if (((String) data.getCharSequenceExtra("data")).equals("刷新短信")) {
					if (CustomerInfoWillingHistoryFragment.instance != null) {
						CustomerInfoWillingHistoryFragment.instance.reLoadHistoryBySms();
					}
				}
			}
		}

	}

	/**
	 * Decides the bottom bar from the intent's "key_customer_is_lose" extra and from whether the
	 * logged-in user owns the customer. For example, with "lose" and a user id equal to the
	 * consultant id, the button reads "战败激活", isOrderLose becomes true and the change-booking
	 * button hides. Without "lose", the button reads "修改信息" and change-booking shows only for the
	 * consultant. When the login user or its id is null, the ownership test is skipped and the bar
	 * is shown. customer must be non-null.
	 */
	public void initButtomButtonView() {
		btnInvoteLoseOrChangeInfo.setOnClickListener(this);
		btnChangeBooking.setOnClickListener(this);
		String isLose = null;
		if (getActivity() != null && getActivity().getIntent() != null && getActivity().getIntent().getExtras() != null) {
			isLose = getActivity().getIntent().getExtras().getString("key_customer_is_lose");
		}

		if (StringUtil.isNotEmpty(isLose) && "lose".equals(isLose)) {
			if (App.getLoginUser() != null && App.getLoginUser().getId() != null && !App.getLoginUser().getId().equals(customer.getConsultantId())) {
				linearBookingCustomerOperate.setVisibility(View.GONE);
				btnChangeBooking.setVisibility(View.GONE);
			}
			else {
				XLog.d("MINGYU 订车客户战败信息 isLose=" + isLose);
				btnInvoteLoseOrChangeInfo.setVisibility(View.VISIBLE);
				btnInvoteLoseOrChangeInfo.setText("战败激活");
				isOrderLose = true;
				btnChangeBooking.setVisibility(View.GONE);
				linearBookingCustomerOperate.setVisibility(View.VISIBLE);
			}
		}
		else {
			XLog.d("MINGYU 订车客户信息 isLose=" + (isLose == null ? "null" : isLose));
			btnInvoteLoseOrChangeInfo.setVisibility(View.VISIBLE);
			btnInvoteLoseOrChangeInfo.setText("修改信息");
			isOrderLose = false;
			if (App.getLoginUser() != null && App.getLoginUser().getId() != null && !App.getLoginUser().getId().equals(customer.getConsultantId())) {
				linearBookingCustomerOperate.setVisibility(View.GONE);
				btnChangeBooking.setVisibility(View.GONE);
			}
			else {
				linearBookingCustomerOperate.setVisibility(View.VISIBLE);
				btnChangeBooking.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Every exit, including each early return, calls NBSEventTraceEngine.onClickEventExit, so it
	 * stays paired with the onClickEventEnter call above.
	 */
	@Override
	public void onClick(View view) {

		NBSEventTraceEngine.onClickEventEnter(view, this);
		switch (view.getId()) {
		case R.id.btn_change_booking:
			// A null customer skips the ownership test. The test uses App.getLoginUser() without a
			// null check, so it assumes a logged-in user.
			if (customer != null && !App.getLoginUser().getId().equals(customer.getConsultantId())) {
				UIUtil.toastLong("非本人客户不能操作");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// Unsynced offline booking history blocks editing, so the server copy is never edited
			// over local changes that have not been uploaded.
			if (canChangeBookingInfo) {
				UIUtil.toastCenter("订车信息尚未同步云端，请同步后再操作");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			Intent intentBookingInfoModify2 = new Intent(App.getApp(), CustomerFormBookingVehicleInfoScreen.class);
			intentBookingInfoModify2.putExtra("key_customer_id", customerId);
			XLog.d("修改订单的 customerId=" + customerId);
			intentBookingInfoModify2.putExtra("key_isorder_id", true);
			startActivityForResult(intentBookingInfoModify2, 0);
			break;
		// Targets the vehicle owner rather than the customer, and adds
		// key_customer_isowner="true". Null name or phone values are simply not put into the
		// intent.
		case R.id.image_view_customer_info_vehicle_booking_fragment_vehicle_phone_sms:
			if (customer.getOwnerPhone() == null) {
				UIUtil.toastLong("车主电话为空，不可点击");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			Intent smsVehiclePhoneIntent = new Intent(App.getApp(), SMSSendScreen.class);
			// for customer's name & phone
			String name = customer.getOwnerName();
			String phone = customer.getOwnerPhone();
			if (name != null) {
				smsVehiclePhoneIntent.putExtra("key_customer_name", name);
			}
			if (phone != null) {
				smsVehiclePhoneIntent.putExtra("key_customer_phone", phone);
			}
			smsVehiclePhoneIntent.putExtra("key_customer_isowner", "true");
			startActivityForResult(smsVehiclePhoneIntent, 0);

			break;

		case R.id.btn_invote_lose_or_change_info:
			// In reactivation mode, the first tap with no loaded levels only starts initBase and
			// returns, so the user must tap again once the async load has filled
			// willingLevelNames. If both the remote and local sources yield nothing, every tap
			// retries the load.
			if (isOrderLose) {
				if (willingLevelNames.length == 0) {
					initBase();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				showWillingLevelDialog();
			}
			else {
				if (customer != null && !App.getLoginUser().getId().equals(customer.getConsultantId())) {
					UIUtil.toastLong("非本人客户不能操作");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (canChangeBookingInfo) {
					UIUtil.toastCenter("订车信息尚未同步云端，请同步后再操作");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				Intent intentUpdate2 = new Intent(App.getApp(), CustomerFormNewScreen.class);
				intentUpdate2.putExtra("key_customer_id", customerId);
				intentUpdate2.putExtra("key_isorder_id", true);
				startActivityForResult(intentUpdate2, 0);
			}
			break;
		// Unlike the bottom button, this path has no offline-sync check and passes isOrder instead
		// of true.
		case R.id.text_view_customer_info_vehicle_booking_fragment_update:
			if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
				UIUtil.toastLong("非本人客户不能操作");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// 编辑客户资料
			Intent intentUpdate = new Intent(App.getApp(), CustomerFormNewScreen.class);
			intentUpdate.putExtra("key_customer_id", customerId);
			intentUpdate.putExtra("key_isorder_id", isOrder);
			startActivityForResult(intentUpdate, 0);
			break;
		case R.id.text_view_customer_info_vehicle_booking_fragment_update_booking:
			if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
				UIUtil.toastLong("非本人客户不能操作");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// 编辑订单资料
			Intent intentBookingInfoModify = new Intent(App.getApp(), CustomerFormBookingVehicleInfoScreen.class);
			intentBookingInfoModify.putExtra("key_customer_id", customerId);
			XLog.d("修改订单的 customerId=" + customerId);
			intentBookingInfoModify.putExtra("key_isorder_id", isOrder);
			startActivityForResult(intentBookingInfoModify, 0);
			break;
		// Customer SMS: the customer's own name and phone are passed, and null values are skipped.
		case R.id.image_view_customer_info_vehicle_booking_fragment_sms:
			Intent smsIntent = new Intent(App.getApp(), SMSSendScreen.class);
			// for customer's name & phone
			String name_ = customer.getName();
			String phone_ = customer.getPhone();
			if (name_ != null) {
				smsIntent.putExtra("key_customer_name", name_);
			}
			if (phone_ != null) {
				smsIntent.putExtra("key_customer_phone", phone_);
			}
			startActivityForResult(smsIntent, 0);

			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Page start and end are reported to Umeng by hand on visibility changes, because a fragment's
	 * visibility does not follow its activity's resume and pause.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			MobclickAgent.onPageStart("CustomerInfoVehicleBookingFragment"); // 手动统计页面("CustomerInfoVehicleBookingFragment")
			MobclickAgent.onResume(App.getApp());
		}
		else {
			MobclickAgent.onPageEnd("CustomerInfoVehicleBookingFragment");
			MobclickAgent.onPause(App.getApp());
		}

	}

	/**
	 * Loads the local customer and its histories, draws them, then starts exactly one remote call.
	 * With no remote id, it creates the customer remotely and uploads the histories. With a remote
	 * id but unsynced data, it pushes an update. When synced, it fetches the server copy by sale
	 * event id and redraws with it.
	 */
	public void initAllData() {
		XLog.d("CustomerInfoVehicleBookingFragment customerId=" + (customerId == null ? "null" : customerId));
		customer = CustomerService.getInstance().load(customerId);
		if (customer == null) {
			UIUtil.toastLong("数据加载失败");
			try {
				getActivity().finish();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		else {
			if (customer != null) {
				historyList = HistoryService.getInstance().listByCustomerId(customerId, customer.getRemoteId());
			}
			else {
				historyList = HistoryService.getInstance().listByCustomerId(customerId, null);
			}
			// The local data is drawn first, so the screen is filled before any remote reply
			// arrives.
			showCustomerInfo(customer);
			if (customer.getRemoteId() == null) {
				// 有客户的信息，需要新增客户
				CustomerRemoteService.getInstance().addCustomerWithHistory(customer, new History(), null, null, new AsyncCallBack<Response<JsonObject>>() {
					@Override
					public void onSuccess(Response<JsonObject> response) {
						super.onSuccess(response);
						// These locals shadow the customerId field, which keeps the local database
						// id.
						String customerId = null, eventId = null;
						try {
							customerId = response.getData().get("customerId").getAsString();
							eventId = response.getData().get("eventId").getAsString();
						}
						catch (Exception e) {
							UIUtil.toastCenter("服务器返回错误，创建不成功");
						}
						customer.setRemoteId(customerId);
						customer.setSaleEventId(eventId);
						CustomerService.getInstance().save(customer);

						// Toast rule: a non-empty toastMsg together with a non-empty eventId shows
						// "创建成功" plus the message, and an empty toastMsg shows "创建成功" alone. A
						// non-empty message without an eventId shows nothing, and a missing
						// toastMsg key throws and is swallowed.
						try {
							String toastMsg = response.getData().get("toastMsg").getAsString();
							if (!TextUtils.isEmpty(toastMsg)) {
								if (!TextUtils.isEmpty(eventId))
									UIUtil.toastLongCenter("创建成功\n" + toastMsg);
							}
							else
								UIUtil.toastLongCenter("创建成功");
						}
						catch (Exception e) {
						}

						// Uploads every history loaded before the creation call. Each success
						// stores the server id and marks the history synced. The failure message
						// "商谈记录已存在！" also marks it synced, because the server already holds that
						// record.
						for (final History history : historyList) {
							HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {
								@Override
								public void onSuccess(Response<String> response) {
									super.onSuccess(response);
									history.setRemoteId(response.getData());
									history.setIsSync(true);
									HistoryService.getInstance().save(history);
								}

								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									if (StringUtil.isNotEmpty(strMsg) && strMsg.equals("商谈记录已存在！")) {
										history.setIsSync(true);
										HistoryService.getInstance().save(history);
									}
								}
							});
						}

					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);

					}

				});
			}
			else {
				// A null sync flag counts as unsynced.
				if (customer.getIsSync() == null || !customer.getIsSync()){
					CustomerRemoteService.getInstance().update(customer, null, new AsyncCallBack<Response<String>>() {
						@Override
						public void onSuccess(Response<String> response) {
							super.onSuccess(response);
							customer.setIsSync(true);
							CustomerService.getInstance().save(customer);
							// This is the only place the offline-booking block is cleared; the
							// screen is not redrawn here.
							canChangeBookingInfo = false;
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}
					});
					
				}else{
					CustomerRemoteService.getInstance().queryBySId(customer.getSaleEventId(), new AsyncCallBack<Response<CustomerDTO>>() {
						@Override
						public void onSuccess(Response<CustomerDTO> response) {
							super.onSuccess(response);
							if (response.getData() != null) {

								// This local copy shadows the customer field, so the field keeps
								// the earlier local object for later click checks.
								Customer customer = response.getData().toCustomer();
								// The remote copy is saved only when a local row matches its
								// remote id and sale event id, and it reuses that row's id.
								Customer localCustomer = CustomerService.getInstance().getByRemoteIdOwn(customer.getRemoteId(), customer.getSaleEventId());
								if (localCustomer != null) {
									customer.setId(localCustomer.getId());
									CustomerService.getInstance().save(customer);
								}
								showCustomerInfo(customer);
							}
							else {
								// An empty data payload means the server no longer has this
								// customer; the dialog offers a re-login through App.logout.
								UIUtil.confirm(App.getApp(), "", "客户已删除，建议您重新登录", "重新登录", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										App.logout(false, "重新登录");
									}
								}, "我知道了", null);

							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (!TextUtils.isEmpty(strMsg)) {
								UIUtil.toastLong(strMsg);
							}
						}
					});
				}

			}
		}
	}

	/**
	 * Fills every view from the given customer. It then settles the bottom bar from status and
	 * ownership, and finally lets setOffLineBookingInfo overwrite order fields with unsynced local
	 * history.
	 */
	private void showCustomerInfo(Customer customer) {
		try {
			editTextName.setText(customer.getName() == null ? "" : customer.getName());
			editTextPhone.setText(customer.getPhone() == null ? "" : customer.getPhone());
		}
		catch (Exception e) {
			e.printStackTrace();
		}

		// Any non-empty sex other than "男" is shown as "女". A null or empty sex is also written
		// back as "" on the object, which is not saved here.
		if (customer.getSex() != null && !"".equals(customer.getSex())) {
			if (customer.getSex().equals("男")) {
				textViewSex.setText("男");
			}
			else {
				textViewSex.setText("女");
			}
		}
		else {
			textViewSex.setText("");
			customer.setSex("");
		}

		textViewProfession.setText(customer.getJob());
		textViewAgeGroup.setText(customer.getAge());
		XLog.d("CCCCCCCCCCCCCCCCCOMMMMMMMMMMMMMM vehicleBooking=" + customer.getBirthday() + "," + customer.getStatus());
		if (customer.getBirthday() != null) {
			textViewBirthday.setText(Constants.SDF_YMD.format(customer.getBirthday()));
		}
		else {
			textViewBirthday.setText("");
		}
		if (customer.getConsultant() != null) {
			textViewOwner.setText(customer.getConsultant());
		}
		if (customer.getCreateReason() != null) {
			textViewCreateReason.setText(customer.getCreateReason());
		}
		// Campaign names come from the local MarketingCampaignService, not from the customer
		// object.
		if (customer.getCampaignId() != null) {
			marketingCampaign = MarketingCampaignService.getInstance().load(customer.getCampaignId());
		}
		if (marketingCampaign != null) {
			textViewMarketingCampaign.setText(marketingCampaign.getName());
		}
		// Status "已驳回" is shown as "订车客户", with the defeat row hidden.
		if ("已驳回".equals(customer.getStatus())) {
			textViewStatus.setText("订车客户");
			linearLoser.setVisibility(View.GONE);
			textViewSeperatorLoser.setVisibility(View.GONE);
		}
		else {
			textViewStatus.setText(customer.getStatus());
			// A defeated customer shows the operator in the defeat row and hides the order edit
			// link. Every other status hides the defeat row and the bottom bar, which the block
			// below may show again.
			if (customer.getStatus() != null && "战败客户".equals(customer.getStatus())) {
				linearLoser.setVisibility(View.VISIBLE);
				textViewSeperatorLoser.setVisibility(View.VISIBLE);
				textViewLoser.setText(customer.getOperator() == null ? "" : customer.getOperator());
				textViewUpdateBooking.setVisibility(View.GONE);
			}
			else {
				linearLoser.setVisibility(View.GONE);
				textViewSeperatorLoser.setVisibility(View.GONE);
				linearBookingCustomerOperate.setVisibility(View.GONE);
			}
		}

		// For "订车客户" or "订车申请战败", a logged-in non-consultant gets the bar hidden. Every other case
		// defers to initButtomButtonView, which applies the same ownership test plus the intent's
		// lose flag.
		if (customer.getStatus() != null && ("订车客户".equals(customer.getStatus()) || "订车申请战败".equals(customer.getStatus()))) {
			if (App.getLoginUser() != null && App.getLoginUser().getId() != null && !App.getLoginUser().getId().equals(customer.getConsultantId())) {
				linearBookingCustomerOperate.setVisibility(View.GONE);
				btnChangeBooking.setVisibility(View.GONE);
			}
			else {
				initButtomButtonView();
			}
		}
		else {
			initButtomButtonView();
		}

		if (customer.getOwnerName() != null) {
			textViewVehicleName.setText(customer.getOwnerName());
		}
		if (customer.getOwnerType() != null) {
			// 车主类型
			textViewVehicleType.setText(customer.getOwnerType());
		}
		else {
			XLog.d("~~~~~~~~~ CustomerInfoVehicleBoolingFragment~~~~~~~~showCustomerInfo~~~~~OwnerType==null~");
		}
		if (customer.getOwnerPhone() != null && !"".equals(customer.getOwnerPhone())) {
			textViewVehiclePhone.setText(customer.getOwnerPhone());
			imageViewPhoneSms.setVisibility(View.VISIBLE);
		}
		else {
			imageViewPhoneSms.setVisibility(View.GONE);
			textViewVehiclePhone.setText("");
		}

		// 备注
		if (StringUtil.isNotEmpty(customer.getRemarkB())) {
			editTextRemark.setText(customer.getRemarkB());
		}
		else {
			editTextRemark.setText("");
		}
		// 地址：市、区与详细地址显示在同一控件中

		String pcd = (StringUtil.isNotEmpty(customer.getCity()) ? customer.getCity() : "") + (StringUtil.isNotEmpty(customer.getDistrict()) ? customer.getDistrict() : "");

		if (StringUtil.isNotEmpty(customer.getAddress())) {

			editTextAddress.setText(pcd + customer.getAddress());
		}
		else {
			editTextAddress.setText(pcd);
		}

		if (customer.getOrderOn() != null) {
			textViewBookingOn.setText(Constants.SDF_YMD.format(customer.getOrderOn()));
		}
		if (customer.getScheduleDeliveryOn() != null) {
			textViewEstimateDelivery.setText(Constants.SDF_YMD.format(customer.getScheduleDeliveryOn()));
		}

		// Pay mode 0 shows "全款"; 1 and 2 index prePayModeNames.
		if (customer.getPayMode() != null) {
			if (customer.getPayMode() == 0) {
				textviewPayment.setText("全款");
			}
			else
				textviewPayment.setText(prePayModeNames[customer.getPayMode()]);
		}
		if (StringUtil.isNotEmpty(customer.getModelStat())) {// 客户的意向车型
			textViewSerial.setText(customer.getModelStat());
		}

		if (customer.getColor() != null) {
			textviewVehicleColor.setText(customer.getColor());
		}

		// The pattern has no fraction digits, so amounts round to whole numbers using
		// DecimalFormat's default half-even rounding; for example, 12345.6 becomes "12346". The
		// result goes through fmtMicrometer, and "元" is appended.
		DecimalFormat df = new DecimalFormat("##########");
		if (customer.getDeposit() != null) {
			String s = StringUtil.fmtMicrometer(df.format(customer.getDeposit()));
			textviewBooking.setText(s + "元");
		}

		if (customer.getBuyPriceD() != null) {// 成交价

			String s = StringUtil.fmtMicrometer(df.format(customer.getBuyPriceD()));
			textViewDonePrice.setText(s + "元");
		}
		else {
			textViewDonePrice.setText("");
		}

		if (customer.getPriceDiscountD() != null) {

			String s = StringUtil.fmtMicrometer(df.format(customer.getPriceDiscountD()));
			textviewPreferentialPrice.setText(s + "元");

		}
		else {
			textviewPreferentialPrice.setText("");
		}

		if (customer.getIsInsureIn() != null) {
			if (customer.getIsInsureIn()) {
				textviewIsInsureIn.setText("是");
			}
			else {
				textviewIsInsureIn.setText("否");
			}
		}
		if (customer.getIsDecorate() != null) {
			if (customer.getIsDecorate()) {
				textviewIsAdd.setText("是");
			}
			else {
				textviewIsAdd.setText("否");
			}
		}

		if (StringUtil.isNotEmpty(customer.getDecoration())) {
			textviewExquisiteDecorate.setText(customer.getDecoration());
		}
		else {
			textviewExquisiteDecorate.setText("");
		}
		if (StringUtil.isNotEmpty(customer.getGift())) {
			textviewPreferentialPresentation.setText(customer.getGift());
		}
		else {
			textviewPreferentialPresentation.setText("");
		}

		if (StringUtil.isNotEmpty(customer.getBackupPhone())) {
			editTextBackupPhone.setText(customer.getBackupPhone());
		}
		else {
			editTextBackupPhone.setText("");
		}

		if (StringUtil.isNotEmpty(customer.getWeixin())) {
			editTextWeixin.setText(customer.getWeixin());
		}
		else {
			editTextWeixin.setText("");
		}
		// 贷款期限

		if (customer.getLoadPeriod() != null && customer.getLoadPeriod() > 0) {
			textViewCreditPeriod.setText("" + customer.getLoadPeriod());
		}
		else {
			textViewCreditPeriod.setText("");
		}

		setOffLineBookingInfo(customer);

	}

	/**
	 * Applies only to a status of "订车客户" or "订车申请战败", with an empty buy type and an unsynced
	 * customer. In that case the latest local history's order data replaces the fields drawn by
	 * showCustomerInfo, and canChangeBookingInfo becomes true so the edit buttons refuse to run.
	 */
	public void setOffLineBookingInfo(Customer customer) {
		// 离线订车信息展示
		if (customer.getStatus() != null && StringUtil.isEmpty(customer.getBuyType()) && ("订车客户".equals(customer.getStatus()) || "订车申请战败".equals(customer.getStatus()))) {
			if (customer.getIsSync() == null || !customer.getIsSync()) {
				// 判断最新的订车信息 是否已上传云端
				History history = HistoryService.getInstance().getLastestHistoryInfoByCustomerId(customer.getId());

				if (history != null) {
					XLog.d("CustomerInfoVehicleBookingFragment history!=null");
					canChangeBookingInfo = true;
					// The order date falls back to the history's contact date when it has none.
					if (history.getOrderOn() != null) {
						textViewBookingOn.setText(Constants.SDF_YMD.format(history.getOrderOn()));
					}
					else if (history.getContactOn() != null) {
						textViewBookingOn.setText(Constants.SDF_YMD.format(history.getContactOn()));
					}
					if (history.getScheduleDeliveryOn() != null) {
						textViewEstimateDelivery.setText(Constants.SDF_YMD.format(history.getScheduleDeliveryOn()));
					}
					// The deal car type is a JSON array of strings, and its last element is shown;
					// for example, ["a","b","c"] shows "c". Malformed JSON or an empty array
					// throws inside the try, and the serial text stays as it was.
					if (history.getDealCarType() != null) {
						try {
							Gson gson = new Gson();
							String[] carTypes = gson.fromJson(history.getDealCarType(), String[].class);
							textViewSerial.setText(carTypes[carTypes.length - 1]);

						}
						catch (Exception e) {

						}
					}
					if (history.getColor() != null) {
						textviewVehicleColor.setText(history.getColor());
					}
					if (history.getPayMode() != null) {
						if (history.getPayMode() == 0) {
							textviewPayment.setText("全款");
						}
						else
							textviewPayment.setText(prePayModeNames[history.getPayMode()]);
					}

					// 贷款期限

					if (history.getLoadPeriod() != null && history.getLoadPeriod() > 0) {
						textViewCreditPeriod.setText("" + history.getLoadPeriod());
					}
					else {
						textViewCreditPeriod.setText("");
					}

					// Unlike showCustomerInfo, these amounts skip fmtMicrometer and are shown as
					// plain rounded digits.
					DecimalFormat df = new DecimalFormat("##########");
					if (history.getDeposit() != null) {
						textviewBooking.setText(df.format(history.getDeposit()) + "元");
					}

					if (history.getBuyPriceD() != null) {// 成交价

						textViewDonePrice.setText(df.format(history.getBuyPriceD()) + "元");
					}
					else {
						textViewDonePrice.setText("");
					}

					if (history.getPriceDiscountD() != null) {

						textviewPreferentialPrice.setText(df.format(history.getPriceDiscountD()) + "元");

					}
					else {
						textviewPreferentialPrice.setText("");
					}

					if (history.getIsInsureIn() != null) {
						if (history.getIsInsureIn()) {
							textviewIsInsureIn.setText("是");
						}
						else {
							textviewIsInsureIn.setText("否");
						}
					}
					if (history.getIsDecorate() != null) {
						if (history.getIsDecorate()) {
							textviewIsAdd.setText("是");
						}
						else {
							textviewIsAdd.setText("否");
						}
					}

					if (StringUtil.isNotEmpty(history.getDecoration())) {
						textviewExquisiteDecorate.setText(history.getDecoration());
					}
					else {
						textviewExquisiteDecorate.setText("");
					}
					if (StringUtil.isNotEmpty(history.getGift())) {
						textviewPreferentialPresentation.setText(history.getGift());
					}
					else {
						textviewPreferentialPresentation.setText("");
					}

				}
				else {
					XLog.d("CustomerInfoVehicleBookingFragment history==null");

				}
			}
		}

	}

	/**
	 * Covers the editable fields only; the other details are plain TextViews.
	 */
	private void setAllEnabled(boolean flag) {
		editTextName.setEnabled(flag);
		editTextPhone.setEnabled(flag);
		editTextBackupPhone.setEnabled(flag);
		editTextWeixin.setEnabled(flag);

		editTextRemark.setEnabled(flag);
		editTextAddress.setEnabled(flag);

	}

	/**
	 * 基础数据加载
	 */
	private void initBase() {

		WillingLevelRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				// convert to willingLevels
				Gson gson = Constants.GSON_SDF;
				List<WillingLevelDTO> list = gson.fromJson(response.getData(), new TypeToken<List<WillingLevelDTO>>() {
				}.getType());
				if (list != null && list.size() > 0) {
					List<String> willingLevelNameList = new ArrayList<String>();
					for (WillingLevelDTO willingLevelDTO : list) {
						// Numeric strings are cut at their last dot, so "7.0" becomes "7". times
						// is normalised, or set to "", only when gapDay is non-empty.
						if (StringUtil.isNotEmpty(willingLevelDTO.getGapDay())) {
							int p = willingLevelDTO.getGapDay().lastIndexOf(".");
							if (p != -1)
								willingLevelDTO.setGapDay(willingLevelDTO.getGapDay().substring(0, p));
							if (StringUtil.isNotEmpty(willingLevelDTO.getTimes())) {
								int p2 = willingLevelDTO.getTimes().lastIndexOf(".");
								if (p2 != -1)
									willingLevelDTO.setTimes(willingLevelDTO.getTimes().substring(0, p2));
							}
							else {
								willingLevelDTO.setTimes("");
							}
						}

						WillingLevelService.getInstance().save(willingLevelDTO.toWillingLevel());
						// A level without a description gets the placeholder "- - - -" after the
						// four-space separator.
						if (StringUtil.isNotEmpty(willingLevelDTO.getRepresent())) {
							willingLevelNameList.add(willingLevelDTO.getName() + "    " + willingLevelDTO.getRepresent());
						}
						else {
							willingLevelNameList.add(willingLevelDTO.getName() + "    - - - -");
						}

					}
					// An empty or null list leaves willingLevelNames unchanged, so reactivation
					// keeps reloading on each tap.
					willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				List<WillingLevel> list = WillingLevelService.getInstance().loadAll();
				if (list != null && list.size() > 0) {
					List<String> willingLevelNameList = new ArrayList<String>();
					for (WillingLevel willingLevel : list) {

						// A level with a description uses it; the levels "O", "F" and "O(订车)"
						// without one are left out of the dialog.
						if (StringUtil.isNotEmpty(willingLevel.getRepresent())) {
							willingLevelNameList.add(willingLevel.getName() + "    " + willingLevel.getRepresent());
						}
						else if (("O".equals(willingLevel.getName()) || "F".equals(willingLevel.getName()) || "O(订车)".equals(willingLevel.getName()))
								&& !StringUtil.isEmpty(willingLevel.getName())) {
							continue;
						}
						else if (StringUtil.isNotEmpty(willingLevel.getDay())) {
							StringBuilder levelMsgSb = new StringBuilder("");
							if (willingLevel.getFirstRetouch() != null) {
								levelMsgSb.append(willingLevel.getName()).append("    ").append("每").append(willingLevel.getGapDay()).append("天推送一次，")
										.append("共").append(willingLevel.getTimes()).append("次。").append("建卡当天")
										.append(willingLevel.getFirstRetouch() ? "推送任务" : "不推送任务");
							}
							else {
								levelMsgSb.append(willingLevel.getName()).append("    ").append("每").append(willingLevel.getGapDay()).append("天推送一次，")
										.append("共").append(willingLevel.getTimes()).append("次。").append("建卡当天不推送任务");
							}
							willingLevelNameList.add(levelMsgSb.toString());
						}
						else if (willingLevel.getFirstRetouch() != null) {
							if (willingLevel.getFirstRetouch()) {
								willingLevelNameList.add(willingLevel.getName() + "    建卡当天推送任务");
							}
							else {
								willingLevelNameList.add(willingLevel.getName() + "    ——");
							}
						}

					}

					willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
				}
			}

		});

	}

	/**
	 * save returns false, keeping the choice unapplied, when there is no good network, no level
	 * was chosen, or the customer cannot be loaded. It returns true once the customer and a new
	 * history are saved locally and the upload has started.
	 */
	private void showWillingLevelDialog() {
		new WillingLevelDialog(getActivity(), willingLevelNames, new WillingLevelDialog.WillingLevelSaveListener() {
			@Override
			public boolean save(String willingLevel) {
				boolean flag = false;
				if (!NetUtil.goodNet()) {
					UIUtil.toastCenter("请联网后操作");
					return false;
				}
				else if (willingLevel == null || "".equals(willingLevel)) {
					UIUtil.toastLong("请选择意向等级");
					return flag;
				}
				else {
					historyLoseChangeWillingLevel = new History();
					// The id is read again from the intent rather than from the field; a missing
					// id or record finishes the activity.
					Long customerId = getActivity().getIntent().getLongExtra("key_customer_id", 0);
					if (customerId == 0) {
						UIUtil.toastLong("数据获取失败");
						getActivity().finish();
						return false;
					}
					Customer customer = CustomerService.getInstance().load(customerId);
					if (customer == null) {
						UIUtil.toastLong("数据获取失败");
						getActivity().finish();
						return false;
					}

					// The level name is the label's text before the first four spaces; for
					// example, "H    xyz" gives "H". Labels built by initBase always contain that
					// separator.
					customer.setWillingLevel(willingLevel.substring(0, willingLevel.indexOf("    ")));
					customer.setIsSync(false);
					// The customer is marked active and unsynced and saved locally before any
					// upload, so the change survives a failed request.
					customer.setStatus("有效客户");
					CustomerService.getInstance().save(customer);// 保存到本地
					historyLoseChangeWillingLevel.setWillingLevel(willingLevel.substring(0, willingLevel.indexOf("    ")));

					historyLoseChangeWillingLevel.setCustomer(customer);
					historyLoseChangeWillingLevel.setReason("备注");
					historyLoseChangeWillingLevel.setRemoteCustomerId(customer.getRemoteId());
					historyLoseChangeWillingLevel.setUser(App.getLoginUser());
					historyLoseChangeWillingLevel.setUserPhone(App.getLoginUser().getPhone());
					historyLoseChangeWillingLevel.setContactOn(new Date());
					historyLoseChangeWillingLevel.setCustomerPhone(customer.getPhone());
					historyLoseChangeWillingLevel.setIsSync(false);
					HistoryService.getInstance().save(historyLoseChangeWillingLevel); // 保存到本地
					flag = true;
					// Starts the upload chain; syncCustomer runs only if this history upload
					// succeeds.
					updateNoteHistory();
				}
				return flag;
			}

		});
	}

	/**
	 * 添加到SA云端
	 */
	public void updateNoteHistory() {
		HistoryRemoteService.getInstance().add(historyLoseChangeWillingLevel, new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				historyLoseChangeWillingLevel.setIsSync(true);
				historyLoseChangeWillingLevel.setRemoteId(response.getData());// 添加到云端后返回的_id是保存在remoteId里的注意
				if (!"没有完成任务，木有辛苦钱儿".equals(response.getMessage())) {
					historyLoseChangeWillingLevel.setTaskMessage(response.getMessage());
				}
				if (StringUtil.isNotEmpty(response.getMessage())) {
					UIUtil.toastLong(response.getMessage());
				}
				HistoryService.getInstance().save(historyLoseChangeWillingLevel);
				syncCustomer();

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传B");
				if (StringUtil.isNotEmpty(strMsg) && strMsg.equals("商谈记录已存在！")) {
					historyLoseChangeWillingLevel.setIsSync(true);
					HistoryService.getInstance().save(historyLoseChangeWillingLevel);
				}
				else {
					historyLoseChangeWillingLevel.setIsSync(false);
					HistoryService.getInstance().save(historyLoseChangeWillingLevel);
				}
			}

		});
	}

	/**
	 * 客户状态更改到SA云端
	 */
	public void syncCustomer() {
		// Pushes the customer held by the reactivation history. On success a fresh local copy is
		// loaded by id and marked synced, the new level is announced, and flagReload is posted.
		// Error 103000 shows "号码已存在" and closes the screen; any other failure leaves the customer
		// unsynced.
		if (historyLoseChangeWillingLevel.getCustomer() != null) {
			CustomerRemoteService.getInstance().update(historyLoseChangeWillingLevel.getCustomer(), null, new AsyncCallBack<Response<String>>() {
				@Override
				public void onSuccess(Response<String> response) {
					super.onSuccess(response);

					Customer customer = CustomerService.getInstance().load(historyLoseChangeWillingLevel.getCustomer().getId());
					customer.setIsSync(true);
					CustomerService.getInstance().save(customer);
					if (StringUtil.isNotEmpty(historyLoseChangeWillingLevel.getCustomer().getWillingLevel())) {
						UIUtil.toastCenter("该客户成功激活为您的" + historyLoseChangeWillingLevel.getCustomer().getWillingLevel() + "级意向客户");
					}
					// The reload goes through handler, whose default constructor binds it to the
					// looper of the thread that created this fragment, so handleMessage runs
					// there.
					Message msg = new Message();
					msg.what = flagReload;
					handler.sendMessage(msg);

				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (errorNo == 103000) {
						UIUtil.toastLong("号码已存在");
						getActivity().finish();
					}
				}
			});
		}
	}

	/**
	 * On flagReload, opens CustomerInfoNewScreen with the local customer id and the intent's sale
	 * event id, then finishes this activity, so the reactivated customer is shown on the regular
	 * customer screen.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case flagReload:

				Intent intent = new Intent(getActivity(), CustomerInfoNewScreen.class);
				intent.putExtra("key_customer_id", customerId);
				intent.putExtra("key_customer_saleevent_id", saleEventId);
				startActivity(intent);
				getActivity().finish();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
}
