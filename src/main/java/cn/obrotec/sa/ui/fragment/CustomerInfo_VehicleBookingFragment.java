/*
 * Shows a booked-vehicle customer as a read-only detail screen and keeps the local record and the
 * server in step. initView reads the customer id, name, phone and sale-event id from the host
 * activity's intent. initData checks the id, disables the edit fields and calls initAllData.
 * initAllData loads the customer, fills the screen through showCustomerInfo, then does one of
 * three things: uploads an offline-created customer with its histories, refreshes a synced
 * customer from the server, or pushes unsynced local edits. For a defeated customer the action
 * button starts reactivation: initBase fetches willingness levels, showWillingLevelDialog saves a
 * new History, and updateNoteHistory then syncCustomer upload it before the handler reopens the
 * customer screen.
 */
package cn.obrotec.sa.ui.fragment;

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
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 客户信息－订车客户
 */
@NBSInstrumented
public class CustomerInfo_VehicleBookingFragment extends StateFragment
		implements android.view.View.OnClickListener {
	/**
	 * Row holding the bottom action buttons; initButtomButtonView and showCustomerInfo both set
	 * its visibility, so whichever runs last decides what the user sees.
	 */
	@InjectView(R.id.linear_bookingCustomer_operate)
	private LinearLayout linearBookingCustomerOperate;
	/**
	 * One button with two roles: labelled 修改信息 it opens the customer form, labelled 战败激活 it starts
	 * reactivation. onClick chooses the role from isOrderLose.
	 */
	@InjectView(R.id.btn_invote_lose_or_change_info)
	private Button btnInvoteLoseOrChangeInfo;
	/**
	 * Opens the booking-info edit screen; hidden for defeated customers and for customers owned by
	 * another consultant.
	 */
	@InjectView(R.id.btn_change_booking)
	private Button btnChangeBooking;
	/**
	 * Like the other edit texts, this field is switched off by setAllEnabled(false) in initData,
	 * so it only displays values.
	 */
	@InjectView(R.id.edit_text_customer_info_vehicle_booking_fragment_name)
	private EditText editTextName;
	@InjectView(R.id.edit_text_customer_info_vehicle_booking_fragment_phone)
	private EditText editTextPhone;
	@InjectView(R.id.edit_text_customer_info_vehicle_booking_fragment_backup_phone)
	private EditText editTextBackupPhone;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_backup_phone_)
	private TextView textViewBackupPhone_;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_phone_)
	private TextView textViewPhone_;
	@InjectView(R.id.edit_text_customer_info_vehicle_booking_fragment_weixin)
	private EditText editTextWeixin;
	/**
	 * Row for order date, estimated delivery and model; only specialForBookingLose makes it
	 * visible.
	 */
	@InjectView(R.id.linear_customer_info_vehicle_booking_fragment_booking_on_delivery_serial)
	private LinearLayout linearBookingOnDeliverySerial;

	// 性别
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_sex)
	private TextView textViewSex;
	// 年龄段
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_age_group)
	private TextView textViewAgeGroup;
	// 生日
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_birthday)
	private TextView textViewBirthday;
	// 职业
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_profession)
	private TextView textViewProfession;
	// 接待顾问
	@InjectView(R.id.text_view_customer_info_new_fragment_owner)
	private TextView textViewOwner;
	// 营销活动
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_marketing_campaign)
	private TextView textViewMarketingCampaign;
	// 来源
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_create_reason)
	private TextView textViewCreateReason;
	// 战败原因（只有战败客户才有）
	@InjectView(R.id.linear_customer_info_new_fragment_loser)
	private LinearLayout linearLoser;
	/**
	 * Filled with customer.getOperator() when the status is 战败客户, and with an empty string if that
	 * value is null.
	 */
	@InjectView(R.id.text_view_customer_info_new_fragment_loser)
	private TextView textViewLoser;
	@InjectView(R.id.textview_seperator_loser)
	private TextView textViewSeperatorLoser;
	// 客户状态
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_status)
	private TextView textViewStatus;
	// 备注
	@InjectView(R.id.edit_text_customer_info_vehicle_booking_fragment_remark)
	private EditText editTextRemark;
	// 地址
	@InjectView(R.id.edit_text_customer_info_new_fragment_address)
	private EditText editTextAddress;
	// 创建日期
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_create_date)
	private TextView textViewCreateDate;
	// 创建人
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_creator)
	private TextView textViewCreator;
	// 修改
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_update)
	private TextView textViewUpdate;

	// 车主姓名
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_vehicle_name)
	private TextView textViewVehicleName;
	// 车主类型
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_vehicle_type)
	private TextView textViewVehicleType;
	// 车主电话
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_vehicle_phone)
	private TextView textViewVehiclePhone;

	// 订车顾问
	@InjectView(R.id.linear_customer_info_vehicle_booking_consultant)
	private LinearLayout linearBookingConsultant;
	/**
	 * Separator and consultant row that specialForBookingLose hides for defeated customers.
	 */
	@InjectView(R.id.tv_customer_info_vehicle_booking_consultant_seperator)
	private TextView textViewBookingConsultantSeperator;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_booking_consultant)
	private TextView textViewBookingConsultant;

	// 订单车型
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_serial)
	private TextView textViewSerial;

	// 订单车型的颜色
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_vehicle_color)
	private TextView textviewVehicleColor;

	// 订车金额
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_booking)
	private TextView textviewBooking;

	// 实际成交价
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_done_price)
	private TextView textViewDonePrice;

	// 优惠价格
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_preferential_price)
	private TextView textviewPreferentialPrice;
	@InjectView(R.id.linear_layout_customer_info_vehicle_booking_fragment_preferential_price)
	private LinearLayout linearLayoutPreferentialPrice;

	// 是否加装
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_isAdd)
	private TextView textviewIsAdd;
	// 精品装饰
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_exquisite_decorate)
	private TextView textviewExquisiteDecorate;
	// 优惠赠送
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_presentation)
	private TextView textviewPreferentialPresentation;

	// 是否保险
	@InjectView(R.id.linear_layout_customer_info_vehicle_booking_fragment_isInsureIn)
	private LinearLayout linearLayoutIsInsureIn;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_isInsureIn)
	private TextView textviewIsInsureIn;

	// 付款方式
	@InjectView(R.id.linear_layout_customer_info_vehicle_booking_fragment_payment)
	private LinearLayout linearLayoutPayment;
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_payment)
	private TextView textviewPayment;

	// 信贷期
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_credit_period)
	private TextView textViewCreditPeriod;

	// 其他备注
	@InjectView(R.id.linear_layout_customer_info_vehicle_booking_fragment_remark)
	private LinearLayout linearLayoutRemark;

	// 下单时间
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_booking_on)
	private TextView textViewBookingOn;
	// 修改订单信息
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_update_booking)
	private TextView textViewUpdateBooking;

	// 预计交车时间
	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_estimate_delivery)
	private TextView textViewEstimateDelivery;

	// 车主短信图标
	@InjectView(R.id.image_view_customer_info_vehicle_booking_fragment_vehicle_phone_sms)
	private ImageView imageViewPhoneSms;
	// 手机短信图标
	@InjectView(R.id.image_view_customer_info_vehicle_booking_fragment_sms)
	private ImageView imageViewSms;

	// 是否置换
	@InjectView(R.id.text_view_customer_info_vehicle_booking_new_fragment_replace)
	private TextView textViewReplace;
	// 置换信息
	@InjectView(R.id.textview_customer_info_vehicle_booking_new_fragment_replace_detail_info_seperator)
	private TextView textViewReplaceDetailInfoSeperator;
	/**
	 * Trade-in details block; only specialForBookingLose makes it visible.
	 */
	@InjectView(R.id.linear_customer_info_vehicle_booking_new_fragment_replace_detail_info)
	private LinearLayout linearReplaceDetailInfo;
	// 置换车型
	@InjectView(R.id.edit_text_customer_info_vehicle_booking_new_fragment_replacement_car_type)
	private EditText editTextReplacementCarType;
	// 置换里程数
	@InjectView(R.id.text_view_customer_info_vehicle_booking_new_fragment_replacement_mileage)
	private TextView textViewMileage;
	// 购车时间
	@InjectView(R.id.text_view_customer_info_vehicle_booking_new_fragment_replace_buy_car)
	private TextView textViewBuyCar;

	// 战败激活时的跟进记录
	History historyLoseChangeWillingLevel;
	// 记录列表
	private List<History> historyList;
	// 客户实体类
	private Customer customer;
	/**
	 * Kept between calls to showCustomerInfo and reloaded only when the customer has a campaign
	 * id.
	 */
	private MarketingCampaign marketingCampaign;

	/**
	 * Set by initButtomButtonView from the intent's lose flag and by showCustomerInfo when the
	 * status is 战败客户. It is read by onClick and by specialForBookingLose.
	 */
	private boolean isOrderLose;// 是否是战败的订车客户
	/**
	 * Set to true only in setOffLineBookingInfo; set back to false once the server accepts the
	 * local customer update in initAllData.
	 */
	private Boolean canChangeBookingInfo = false;// 订单信息本地修改后尚未同步时为true，此时不可再修改

	/**
	 * Indexed directly by payMode: 0 is full payment, 1 gives 分期 and 2 gives 先全款后分期. Index 0 is
	 * also written out as a literal wherever payMode is 0.
	 */
	private String[] prePayModeNames = { "全款", "分期", "先全款后分期" };
	/**
	 * Stays empty until an initBase callback fills it. onClick treats length 0 as "not loaded
	 * yet", so the first activation tap only starts the fetch and a later tap opens the dialog.
	 */
	private String[] willingLevelNames;
	/**
	 * Assigned in initData by casting the host activity; the server refresh and upload callbacks
	 * use it to pass the updated customer back.
	 */
	CallBackListener callBackListener;

	// 上级页面传递过来的参数
	Long customerId = 0L;
	/**
	 * Message code that syncCustomer posts so that handleMessage relaunches the customer screen.
	 */
	private static final int flagReload = 100;
	/**
	 * Set through setIsOrder and sent as key_isorder_id by the two text-view edit clicks. The
	 * button paths always send true.
	 */
	private boolean isOrder = false;
	/**
	 * Read from the intent in initView and passed on unchanged when the screen is relaunched after
	 * reactivation.
	 */
	private String saleEventId;
	private String name;
	private String phone;

	/**
	 * Handles only flagReload: it starts CustomerInfoNewScreen with the same customer id and
	 * sale-event id, then finishes the current activity, so the customer reopens under its new
	 * status.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case flagReload:
				Intent intent = new Intent(getActivity(),
						CustomerInfoNewScreen.class);
				intent.putExtra("key_customer_id", customerId);
				intent.putExtra("key_customer_saleevent_id", saleEventId);
				startActivity(intent);
				getActivity().finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Starts willingLevelNames as an empty array so the length check in onClick works before
	 * initBase has run.
	 */
	public CustomerInfo_VehicleBookingFragment() {
		super();
		willingLevelNames = new String[0];
	}

	@Override
	protected int getContentView() {
		return R.layout.customer_info_vehicle_booking_fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * initView later overwrites this with the intent's key_customer_id, which is 0 when that extra
	 * is missing.
	 */
	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public void setIsOrder(boolean isOrder) {
		this.isOrder = isOrder;
	}

	/**
	 * Expects the intent to carry extras, because getExtras() is dereferenced directly. The name
	 * and phone are shown at once, before the customer record loads.
	 */
	@Override
	protected void initView(View view) {
		super.initView(view);
		// 启动推送服务
		PushAgent.getInstance(App.getApp()).onAppStart();

		name = getActivity().getIntent().getExtras()
				.getString("key_customer_name");
		phone = getActivity().getIntent().getExtras()
				.getString("key_customer_phone");
		customerId = getActivity().getIntent().getLongExtra(
				"key_customer_id", 0L);
		saleEventId = getActivity().getIntent().getStringExtra(
				"key_customer_saleevent_id");

		if (name != null && !"".equals(name)) {
			editTextName.setText(name);
		}
		if (phone != null && !"".equals(phone)) {
			editTextPhone.setText(phone);
		}

		// Click handling is wired here only for the two SMS icons and the backup phone field; the
		// action buttons get their listener in initButtomButtonView.
		imageViewSms.setOnClickListener(this);
		imageViewPhoneSms.setOnClickListener(this);
		editTextBackupPhone.setOnClickListener(this);
	}

	/**
	 * An id of 0 means the intent had no key_customer_id, so the activity is closed. The finish
	 * call is wrapped because getActivity() may already be gone.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {

		super.initData(savedInstanceState);
		if (customerId == 0L) {
			UIUtil.toastLong("参数传递失败");
			try {
				getActivity().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		// All edit texts are disabled, so editing happens only in the form screens launched from
		// onClick.
		setAllEnabled(false);
		// This cast throws if the host activity does not implement CallBackListener.
		callBackListener = (CallBackListener) getActivity();
		initAllData();
	}

	/**
	 * Needs customer to be loaded already, because it reads customer.getConsultantId(). Example:
	 * when the extra is "lose" and the login user's id equals the consultant id, the button reads
	 * 战败激活, isOrderLose becomes true and the booking button is hidden.
	 */
	public void initButtomButtonView() {
		btnInvoteLoseOrChangeInfo.setOnClickListener(this);
		btnChangeBooking.setOnClickListener(this);
		String isLose = null;
		if (getActivity() != null && getActivity().getIntent() != null
				&& getActivity().getIntent().getExtras() != null) {
			isLose = getActivity().getIntent().getExtras()
					.getString("key_customer_is_lose");
		}
		// True unless key_customer_is_lose is exactly "lose"; a missing, empty or different value
		// all lead to the normal booked-customer layout.
		if (!StringUtil.isNotEmpty(isLose) || !"lose".equals(isLose)) {
			XLog.d("HAILANG 订车客户信息 isLose="
					+ (isLose == null ? "null" : isLose));
			btnInvoteLoseOrChangeInfo.setVisibility(View.VISIBLE);
			btnInvoteLoseOrChangeInfo.setText("修改信息");
			isOrderLose = false;
			// If there is no login user or user id, the buttons stay visible; otherwise only the
			// owning consultant sees them.
			if (App.getLoginUser() != null && App.getLoginUser().getId() != null) {
				if (!App.getLoginUser().getId()
						.equals(customer.getConsultantId())) {
					linearBookingCustomerOperate.setVisibility(View.GONE);
					btnChangeBooking.setVisibility(View.GONE);
				} else {
					linearBookingCustomerOperate.setVisibility(View.VISIBLE);
					btnChangeBooking.setVisibility(View.VISIBLE);
				}
			} else {
				linearBookingCustomerOperate.setVisibility(View.VISIBLE);
				btnChangeBooking.setVisibility(View.VISIBLE);
			}
		} else {
			// A defeated customer owned by someone else gets no buttons and isOrderLose is left
			// unchanged here.
			if (App.getLoginUser() != null && App.getLoginUser().getId() != null
					&& !App.getLoginUser().getId()
							.equals(customer.getConsultantId())) {// 非本人的战败客户只能看，不能编辑
				linearBookingCustomerOperate.setVisibility(View.GONE);
				btnChangeBooking.setVisibility(View.GONE);
			} else {
				XLog.d("HAILANG 订车客户战败信息 isLose=" + isLose);
				btnInvoteLoseOrChangeInfo.setVisibility(View.VISIBLE);
				btnInvoteLoseOrChangeInfo.setText("战败激活");
				isOrderLose = true;
				btnChangeBooking.setVisibility(View.GONE);
				linearBookingCustomerOperate.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Every early return calls onClickEventExit before leaving, so each enter call has a matching
	 * exit.
	 */
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.btn_change_booking:// 订车客户编辑订单信息
			// A null customer skips the ownership check. App.getLoginUser() is dereferenced here
			// without the null check used in initButtomButtonView.
			if (customer != null
					&& !App.getLoginUser().getId().equals(customer.getConsultantId())) {
				UIUtil.toastLong("非本人客户不能操作");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// canChangeBookingInfo is true while the booking shown comes from an unsynced local
			// history, so editing waits until initAllData's upload succeeds.
			if (canChangeBookingInfo) {
				UIUtil.toastCenter("订车信息尚未同步云端，请同步后再操作");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			Intent intentBookingInfoModify2 = new Intent(App.getApp(),
					CustomerFormBookingVehicleInfoScreen.class);
			intentBookingInfoModify2.putExtra("key_customer_id", customerId);
			XLog.d("修改订单的 customerId=" + customerId);
			intentBookingInfoModify2.putExtra("key_isorder_id", true);
			// Every screen launched from this method uses request code 0.
			startActivityForResult(intentBookingInfoModify2, 0);
			break;
		case R.id.image_view_customer_info_vehicle_booking_fragment_vehicle_phone_sms:// 车主短信图标
			// Only a null owner phone is rejected here; showCustomerInfo already hides this icon
			// when the owner phone is empty.
			if (customer.getOwnerPhone() == null) {
				UIUtil.toastLong("车主电话为空，不可点击");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			Intent smsVehiclePhoneIntent = new Intent(App.getApp(),
					SMSSendScreen.class);
			String name = customer.getOwnerName();
			String phone = customer.getOwnerPhone();
			if (name != null) {
				smsVehiclePhoneIntent.putExtra("key_customer_name", name);
			}
			if (phone != null) {
				smsVehiclePhoneIntent.putExtra("key_customer_phone", phone);
			}
			smsVehiclePhoneIntent
					.putExtra("key_customer_isowner", String.valueOf(true));
			startActivityForResult(smsVehiclePhoneIntent, 0);
			break;
		case R.id.btn_invote_lose_or_change_info:
			// 战败客户时激活战败客户，订车客户时修改客户信息

			if (isOrderLose) {// 激活战败客户
				// The first tap only starts the asynchronous initBase fetch; the dialog opens on a
				// later tap once willingLevelNames has entries.
				if (willingLevelNames.length == 0) {
					initBase();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				showWillingLevelDialog();
			} else {
				// Same ownership and pending-sync checks as the booking button, then the customer
				// form opens with key_isorder_id set to true.
				if (customer != null
						&& !App.getLoginUser().getId()
								.equals(customer.getConsultantId())) {
					UIUtil.toastLong("非本人客户不能操作");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (canChangeBookingInfo) {
					UIUtil.toastCenter("订车信息尚未同步云端，请同步后再操作");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				Intent intentUpdate2 = new Intent(App.getApp(),
						CustomerFormNewScreen.class);
				intentUpdate2.putExtra("key_customer_id", customerId);
				intentUpdate2.putExtra("key_isorder_id", true);
				startActivityForResult(intentUpdate2, 0);

			}
			break;
		// Unlike the button paths, this one has no pending-sync check and passes the isOrder field
		// instead of true.
		case R.id.text_view_customer_info_vehicle_booking_fragment_update:
			if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
				UIUtil.toastLong("非本人客户不能操作");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			Intent intentUpdate = new Intent(App.getApp(),
					CustomerFormNewScreen.class);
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
			Intent intentBookingInfoModify = new Intent(App.getApp(),
					CustomerFormBookingVehicleInfoScreen.class);
			intentBookingInfoModify.putExtra("key_customer_id", customerId);
			XLog.d("修改订单的 customerId=" + customerId);
			intentBookingInfoModify.putExtra("key_isorder_id", isOrder);
			startActivityForResult(intentBookingInfoModify, 0);
			break;
		case R.id.image_view_customer_info_vehicle_booking_fragment_sms:

			Intent smsIntent = new Intent(App.getApp(), SMSSendScreen.class);
			// name and phone here are the locals declared in the owner-SMS case, because a switch
			// block shares one scope. The fields filled from the intent are therefore left as they
			// were.
			name = customer.getName();
			phone = customer.getPhone();
			if (name != null) {
				smsIntent.putExtra("key_customer_name", name);
			}
			if (phone != null) {
				smsIntent.putExtra("key_customer_phone", phone);
			}

			startActivityForResult(smsIntent, 0);
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Page-level analytics follow the fragment's visibility inside its pager, not the activity
	 * lifecycle: start and resume when shown, end and pause when hidden.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			MobclickAgent.onPageStart("CustomerInfoVehicleBookingFragment");// 手动统计页面
			MobclickAgent.onResume(App.getApp());
		} else {
			MobclickAgent.onPageEnd("CustomerInfoVehicleBookingFragment");
			MobclickAgent.onPause(App.getApp());
		}
	}

	/**
	 * 初始化数据
	 */
	public void initAllData() {
		// 初始化客户信息
		XLog.d("CustomerInfoVehicleBookingFragment customerId="
				+ (customerId == null ? "null" : customerId));
		// Loaded by local primary key; a null result closes the activity, so everything after this
		// point can use customer.
		customer = CustomerService.getInstance().load(customerId);
		if (customer == null) {
			UIUtil.toastLong("数据加载失败");
			try {
				getActivity().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		} else {
			if (customer != null) {
				// Histories are looked up by both the local id and the remote id, so records
				// linked either way are found.
				historyList = HistoryService.getInstance().listByCustomerId(
						customerId, customer.getRemoteId());
			} else {
				historyList = HistoryService.getInstance().listByCustomerId(
						customerId, null);
			}

			// The screen is filled from local data first, so it shows content before any network
			// call finishes.
			showCustomerInfo(customer);// 初始化界面显示
			// With no remote id the customer was created offline and has to be created on the
			// server before its histories can reference it.
			if (customer.getRemoteId() == null) {// 离线创建的客户，先上传客户再上传其商谈记录
				CustomerRemoteService.getInstance().addCustomerWithHistory(
						customer, new History(), null, null,
						new AsyncCallBack<Response<JsonObject>>() {
							@Override
							public void onSuccess(Response<JsonObject> response) {
								super.onSuccess(response);
								// If the response lacks either key, the toast appears but the two
								// nulls are still written to remoteId and saleEventId and saved
								// below.
								String customerId = null;
								String eventId = null;
								try {
									customerId = response.getData()
											.get("customerId").getAsString();
									eventId = response.getData()
											.get("eventId").getAsString();
								} catch (Exception e) {
									UIUtil.toastCenter("服务器返回错误，创建不成功");
								}
								customer.setRemoteId(customerId);
								customer.setSaleEventId(eventId);
								CustomerService.getInstance().save(customer);
								// Example: toastMsg "x" with a non-empty eventId toasts 创建成功 plus
								// "x"; an empty toastMsg toasts 创建成功 only; a non-empty toastMsg
								// with no eventId shows nothing. A missing toastMsg key throws and
								// is swallowed, so no toast appears.
								try {
									String toastMsg = response.getData()
											.get("toastMsg").getAsString();
									if (!TextUtils.isEmpty(toastMsg)) {
										if (!TextUtils.isEmpty(eventId)) {
											UIUtil.toastLongCenter("创建成功\n"
													+ toastMsg);
										}
									} else {
										UIUtil.toastLongCenter("创建成功");
									}
								} catch (Exception e) {
								}
								// Each history is uploaded on its own. The final loop variable
								// lets each callback update its own record with its remote id and
								// sync flag.
								for (final History history : historyList) {
									HistoryRemoteService.getInstance().add(
											history,
											new AsyncCallBack<Response<String>>() {

												@Override
												public void onSuccess(
														Response<String> response) {
													super.onSuccess(response);

													// 返回的该商谈记录ID
													history.setRemoteId(response
															.getData());
													history.setIsSync(true);
													HistoryService.getInstance()
															.save(history);
												}

												@Override
												public void onFailure(
														Throwable t,
														int errorNo,
														String strMsg) {
													super.onFailure(t, errorNo,
															strMsg);
													// The server's "record already exists" message is
													// treated as synced, so that history is not offered
													// for upload again.
													if (StringUtil
															.isNotEmpty(strMsg)
															&& strMsg
																	.equals("商谈记录已存在！")) {
														history.setIsSync(true);
														HistoryService
																.getInstance()
																.save(history);
													}
												}
											});
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
							}
						});
			} else {
				// A synced customer is refreshed from the server by its sale-event id, and the
				// server copy replaces what was displayed.
				if (customer.getIsSync() != null && customer.getIsSync()) {

					// 从服务器拿到客户最新信息
					CustomerRemoteService.getInstance()
							.queryBySId(customer.getSaleEventId(),
									new AsyncCallBack<Response<CustomerDTO>>() {
										@Override
										public void onSuccess(
												Response<CustomerDTO> response) {
											super.onSuccess(response);
											if (response.getData() != null) {
												// The server's DTO is converted to a new Customer.
												// It is saved only if a local row matches its remote
												// id and sale-event id, and then under that row's
												// local id so the save updates the existing row
												// instead of adding one.
												Customer customer = response
														.getData()
														.toCustomer();
												Customer localCustomer = CustomerService
														.getInstance()
														.getByRemoteIdOwn(
																customer.getRemoteId(),
																customer.getSaleEventId());
												if (localCustomer != null) {
													customer.setId(localCustomer
															.getId());
													// 服务器没有计划时间时保留本地的计划时间
													if (localCustomer
															.getScheduleDate() != null
															&& customer
																	.getScheduleDate() == null) {
														customer.setScheduleDate(localCustomer
																.getScheduleDate());
													}
													CustomerService
															.getInstance()
															.save(customer);
												}
												// The display and the host activity both get the
												// server copy, even when no local row matched and
												// nothing was saved.
												showCustomerInfo(customer);
												callBackListener
														.setCallBackCustomerInfo(customer);
											} else {
												// Null data means the server no longer has this
												// customer; the dialog offers a logout with 重新登录 or
												// a plain dismiss.
												UIUtil.confirm(
														App.getApp(),
														"",
														"客户已删除，建议您重新登录",
														"重新登录",
														new DialogInterface.OnClickListener() {

															@Override
															public void onClick(
																	DialogInterface arg0,
																	int arg1) {
																App.logout(
																		false,
																		"重新登录");
															}
														}, "我知道了", null);
											}
										}

										@Override
										public void onFailure(Throwable t,
												int errorNo, String strMsg) {
											super.onFailure(t, errorNo, strMsg);
											if (!TextUtils
													.isEmpty(strMsg))
												UIUtil.toastLong(strMsg);
										}
									});
				} else {
					// 本地修改尚未同步，上传客户信息
					CustomerRemoteService.getInstance().update(customer, null,
							new AsyncCallBack<Response<String>>() {

								@Override
								public void onSuccess(Response<String> response) {
									super.onSuccess(response);
									customer.setIsSync(true);
									CustomerService.getInstance()
											.save(customer);
									canChangeBookingInfo = false;
									callBackListener.setCallBackCustomerInfo(customer);
								}

								@Override
								public void onFailure(Throwable t, int errorNo,
										String strMsg) {
									super.onFailure(t, errorNo, strMsg);
								}
							});
				}
			}
		}
	}

	/**
	 * 初始化界面显示
	 * 
	 * @param customer
	 */
	private void showCustomerInfo(Customer customer) {

		// The name and phone are written inside a try block, so a failure here does not stop the
		// remaining fields from being filled.
		try {
			editTextName.setText(customer.getName() == null ? "" : customer
					.getName());
			editTextPhone.setText(customer.getPhone() == null ? "" : customer
					.getPhone());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Any non-empty value other than 男 is shown as 女. A null or empty sex is shown blank and
		// set to "" on the customer object itself.
		if (customer.getSex() != null && !"".equals(customer.getSex())) {
			if (customer.getSex().equals("男"))
				textViewSex.setText("男");
			else
				textViewSex.setText("女");
		} else {
			textViewSex.setText("");
			customer.setSex("");
		}
		textViewProfession.setText(customer.getJob());
		textViewAgeGroup.setText(customer.getAge());
		XLog.d("CCCCCCCCCCCCCCCCCOMMMMMMMMMMMMMM vehicleBooking="
				+ customer.getBirthday() + "," + customer.getStatus());
		if (customer.getBirthday() != null) {
			textViewBirthday.setText(Constants.SDF_YMD.format(customer
					.getBirthday()));
		} else {
			textViewBirthday.setText("");
		}
		// Several fields are written only when their value is non-null, so a null leaves whatever
		// text the view already had, such as the intent values or an earlier fill.
		if (customer.getConsultant() != null) {
			textViewOwner.setText(customer.getConsultant());
		}

		if (customer.getMergeSource() != null) {
			textViewCreateReason.setText(customer.getMergeSource());
		}

		if (customer.getCampaignId() != null) {
			marketingCampaign = MarketingCampaignService.getInstance().load(
					customer.getCampaignId());
		}
		if (marketingCampaign != null) {
			textViewMarketingCampaign.setText(marketingCampaign.getName());
		}

		// A rejected (已驳回) order is shown with the booked status 订车客户, and the defeat row is
		// hidden.
		if ("已驳回".equals(customer.getStatus())) {
			textViewStatus.setText("订车客户");
			linearLoser.setVisibility(View.GONE);
			textViewSeperatorLoser.setVisibility(View.GONE);
		} else {
			textViewStatus.setText(customer.getStatus());
			// A defeated status sets isOrderLose, shows the operator in the defeat row and hides
			// the update-booking link; specialForBookingLose then reads the flag.
			if (customer.getStatus() != null
					&& "战败客户".equals(customer.getStatus())) {
				isOrderLose = true;
				linearLoser.setVisibility(View.VISIBLE);
				textViewSeperatorLoser.setVisibility(View.VISIBLE);
				textViewLoser.setText(customer.getOperator() == null ? ""
						: customer.getOperator());

				textViewUpdateBooking.setVisibility(View.GONE);
			} else {
				linearLoser.setVisibility(View.GONE);
				textViewSeperatorLoser.setVisibility(View.GONE);
				// Any other status hides the action row; initButtomButtonView may show it again,
				// depending on which runs later.
				linearBookingCustomerOperate.setVisibility(View.GONE);
			}
		}
		// For a booked or defeat-requested customer owned by someone else, the action row and the
		// booking button are hidden. For the owner they are left as already set.
		if (customer.getStatus() != null) {
			if ("订车客户".equals(customer.getStatus())
					|| "订车申请战败".equals(customer.getStatus())) {
				if (App.getLoginUser() != null && App.getLoginUser().getId() != null) {
					if (!App.getLoginUser().getId()
							.equals(customer.getConsultantId())) {
						linearBookingCustomerOperate.setVisibility(View.GONE);
						btnChangeBooking.setVisibility(View.GONE);
					}
				}
			}
		}
		// 车主名
		if (customer.getOwnerName() != null) {
			textViewVehicleName.setText(customer.getOwnerName());
		}
		// 车主类型
		if (customer.getOwnerType() != null) {
			textViewVehicleType.setText(customer.getOwnerType());
		} else {
			XLog.d("~~~~~~~~~ CustomerInfoVehicleBoolingFragment~~~~~~~~showCustomerInfo~~~~~OwnerType==null~");
		}
		// 车主电话
		if (customer.getOwnerPhone() != null
				&& !"".equals(customer.getOwnerPhone())) {
			textViewVehiclePhone.setText(customer.getOwnerPhone());
			imageViewPhoneSms.setVisibility(View.VISIBLE);
		} else {
			imageViewPhoneSms.setVisibility(View.GONE);
			textViewVehiclePhone.setText("");
		}

		// 备注
		if (StringUtil.isNotEmpty(customer.getRemarkB())) {
			editTextRemark.setText(customer.getRemarkB());
		} else {
			editTextRemark.setText("");
		}
		// 地址
		String pcd = "";
		pcd += StringUtil.isNotEmpty(customer.getCity()) ? customer.getCity()
				: "";
		pcd += StringUtil.isNotEmpty(customer.getDistrict()) ? customer
				.getDistrict() : "";
		String addr = pcd;
		if (StringUtil.isNotEmpty(customer.getAddress())) {
			addr += customer.getAddress();
			editTextAddress.setText(addr);
		} else {
			editTextAddress.setText(addr);
		}

		if (customer.getCreatedOn() != null) {
			textViewCreateDate.setText(Constants.SDF_YMD.format(customer
					.getCreatedOn()));
		}
		if (customer.getConsultant() != null) {
			textViewCreator.setText(customer.getConsultant());
			textViewBookingConsultant.setText(customer.getConsultant());
		}
		// 车型
		if (StringUtil.isNotEmpty(customer.getModelStat())) {
			textViewSerial.setText(customer.getModelStat());
		}
		// 车型颜色
		if (customer.getColor() != null) {
			textviewVehicleColor.setText(customer.getColor());
		}
		// 订车金额、成交价、优惠价格
		DecimalFormat df = new DecimalFormat("##########");
		// A null deposit leaves the earlier text in place, while a null price or discount clears
		// its field.
		if (customer.getDeposit() != null) {
			String str = df.format(customer.getDeposit());
			String s = StringUtil.fmtMicrometer(str);
			textviewBooking.setText(s + "元");
		}
		if (customer.getBuyPriceD() != null) {
			String str = df.format(customer.getBuyPriceD());
			String s = StringUtil.fmtMicrometer(str);
			textViewDonePrice.setText(s + "元");
		} else {
			textViewDonePrice.setText("");
		}
		if (customer.getPriceDiscountD() != null) {
			String str = df.format(customer.getPriceDiscountD());
			String s = StringUtil.fmtMicrometer(str);
			textviewPreferentialPrice.setText(s + "元");
		} else {
			textviewPreferentialPrice.setText("");
		}
		// 是否保险
		if (customer.getIsInsureIn() != null) {
			if (customer.getIsInsureIn()) {
				textviewIsInsureIn.setText("是");
			} else {
				textviewIsInsureIn.setText("否");
			}
		}
		// 是否加装
		if (customer.getIsDecorate() != null) {
			if (customer.getIsDecorate()) {
				textviewIsAdd.setText("是");
			} else {
				textviewIsAdd.setText("否");
			}
		}
		// 精品装饰
		if (StringUtil.isNotEmpty(customer.getDecoration())) {
			textviewExquisiteDecorate.setText(customer.getDecoration());
		} else {
			textviewExquisiteDecorate.setText("");
		}
		// 优惠赠送
		if (StringUtil.isNotEmpty(customer.getGift())) {
			textviewPreferentialPresentation.setText(customer.getGift());
		} else {
			textviewPreferentialPresentation.setText("");
		}
		// 备用电话
		if (StringUtil.isNotEmpty(customer.getBackupPhone())) {
			editTextBackupPhone.setText(customer.getBackupPhone());
		} else {
			editTextBackupPhone.setText("");
		}
		// 微信
		if (StringUtil.isNotEmpty(customer.getWeixin())) {
			editTextWeixin.setText(customer.getWeixin());
		} else {
			editTextWeixin.setText("");
		}
		// 信贷期
		if (customer.getLoadPeriod() != null && customer.getLoadPeriod() > 0) {
			textViewCreditPeriod.setText(customer.getLoadPeriod() + "");
		} else {
			textViewCreditPeriod.setText("");
		}
		// 付款方式
		if (customer.getPayMode() != null) {
			// Full payment (0) clears the credit period on screen and also sets the customer's
			// loadPeriod to 0. Other values are looked up in prePayModeNames, for example 2 gives
			// 先全款后分期.
			if (customer.getPayMode() == 0) {
				textviewPayment.setText("全款");
				textViewCreditPeriod.setText("");
				customer.setLoadPeriod(0);
			} else {
				textviewPayment.setText(prePayModeNames[customer.getPayMode()]);
			}
		}
		// The order matters: the offline booking values overwrite the fields just filled, and the
		// defeat-specific layout is applied last.
		setOffLineBookingInfo(customer);
		specialForBookingLose(customer);
	}

	/**
	 * 订车客户战败时，显示置换信息和下单信息
	 * 
	 * @param customer
	 */
	private void specialForBookingLose(Customer customer) {
		// Only for defeated booked customers: shows trade-in details and swaps the consultant row
		// for order and delivery dates.
		if (isOrderLose) {
			// 置换状态
			textViewReplaceDetailInfoSeperator.setVisibility(View.VISIBLE);
			linearReplaceDetailInfo.setVisibility(View.VISIBLE);
			// Only the exact value 置换 counts as a trade-in; null or anything else shows 否.
			if (customer.getReplace() != null
					&& customer.getReplace().equals("置换")) {
				textViewReplace.setText("是");
			} else {
				textViewReplace.setText("否");
			}
			// 置换车型
			if (StringUtil.isNotEmpty(customer.getReplaceCarType())) {
				editTextReplacementCarType.setText(customer.getReplaceCarType());
			} else {
				editTextReplacementCarType.setText("");
			}
			// 置换里程数
			if (customer.getReplaceMileage() != null) {
				// Mileage is shown as its toString plus " 公里", for example 35000 becomes "35000
				// 公里".
				textViewMileage.setText(customer.getReplaceMileage().toString()
						.toString()
						+ " 公里");
			} else {
				textViewMileage.setText("");
			}
			// 购车时间
			if (customer.getReplaceBuyOn() != null) {
				// The purchase date uses the year-month format; a formatting failure is ignored
				// and leaves the earlier text.
				try {
					textViewBuyCar.setText(Constants.SDF_YM.format(customer
							.getReplaceBuyOn()));

				} catch (Exception e) {
				}
			} else {
				textViewBuyCar.setText("");
			}

			// 隐藏订车顾问，显示下单时间、预计交车时间和车型
			textViewBookingConsultantSeperator.setVisibility(View.GONE);
			linearBookingConsultant.setVisibility(View.GONE);
			linearBookingOnDeliverySerial.setVisibility(View.VISIBLE);

			// The order date and delivery date are written only when present, and the model is
			// rewritten with "" for null, all inside one try block that ignores failures.
			try {
				if (customer.getOrderOn() != null) {
					textViewBookingOn.setText(Constants.SDF_YMD.format(customer
							.getOrderOn()));// 下单时间
				}

				if (customer.getScheduleDeliveryOn() != null) {
					textViewEstimateDelivery.setText(Constants.SDF_YMD
							.format(customer.getScheduleDeliveryOn()));// 预计交车时间
				}
				textViewSerial
						.setText(customer.getModelStat() == null ? "" : customer
								.getModelStat());
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 订车信息尚未同步时，用本地最新商谈记录中的订单信息显示
	 * 
	 * @param customer
	 */
	public void setOffLineBookingInfo(Customer customer) {
		// Runs only for a booked or defeat-requested customer that has a status, an empty buyType
		// and is not synced. In that case the newest local history holds the booking values the
		// server has not received.
		if (customer.getStatus() != null && StringUtil.isEmpty(customer.getBuyType())
				&& ("订车客户".equals(customer.getStatus()) || "订车申请战败"
						.equals(customer.getStatus()))) {
			if (customer.getIsSync() == null || !customer.getIsSync()) {
				History history = HistoryService.getInstance()
						.getLastestHistoryInfoByCustomerId(customer.getId());
				// Finding a history sets canChangeBookingInfo, which blocks both edit buttons
				// until initAllData's upload clears it.
				if (history != null) {
					XLog.d("CustomerInfoVehicleBookingFragment history!=null");
					canChangeBookingInfo = true;
					// The order date falls back to the history's contact date when the history has
					// no order date.
					if (history.getOrderOn() != null) {
						textViewBookingOn.setText(Constants.SDF_YMD
								.format(history.getOrderOn()));
					} else if (history.getContactOn() != null) {
						textViewBookingOn.setText(Constants.SDF_YMD
								.format(history.getContactOn()));
					}

					if (history.getScheduleDeliveryOn() != null) {
						textViewEstimateDelivery.setText(Constants.SDF_YMD
								.format(history.getScheduleDeliveryOn()));
					}
					if (history.getColor() != null) {// 订单车型的颜色
						textviewVehicleColor.setText(history.getColor());
					}
					// The same payMode mapping as in showCustomerInfo, but here payment 0 does not
					// clear the credit period; the block below sets it from the history.
					if (history.getPayMode() != null) {// 付款方式
						if (history.getPayMode() == 0) {
							textviewPayment.setText("全款");
						} else {
							textviewPayment.setText(prePayModeNames[history
									.getPayMode()]);
						}
					}

					// 信贷期
					if (history.getLoadPeriod() != null
							&& history.getLoadPeriod() > 0) {
						textViewCreditPeriod.setText(history.getLoadPeriod()
								+ "");
					} else {
						textViewCreditPeriod.setText("");
					}

					// Unlike the customer path, these amounts skip StringUtil.fmtMicrometer.
					// Example: a deposit of 20000 shows as "20000元".
					DecimalFormat df = new DecimalFormat("##########");
					// 定金
					if (history.getDeposit() != null) {
						textviewBooking.setText(df.format(history.getDeposit())
								+ "元");
					}
					// 实际成交价
					if (history.getBuyPriceD() != null) {
						textViewDonePrice.setText(df.format(history
								.getBuyPriceD())
								+ "元");
					} else {
						textViewDonePrice.setText("");
					}

					// 优惠价格
					if (history.getPriceDiscountD() != null) {
						textviewPreferentialPrice.setText(df
								.format(history.getPriceDiscountD())
								+ "元");
					} else {
						textviewPreferentialPrice.setText("");
					}
					// 是否保险
					if (history.getIsInsureIn() != null) {
						if (history.getIsInsureIn()) {
							textviewIsInsureIn.setText("是");
						} else {
							textviewIsInsureIn.setText("否");
						}
					}

					// 是否加装
					if (history.getIsDecorate() != null) {
						if (history.getIsDecorate()) {
							textviewIsAdd.setText("是");
						} else {
							textviewIsAdd.setText("否");
						}
					}
					// 精品装饰
					if (StringUtil.isNotEmpty(history.getDecoration())) {
						textviewExquisiteDecorate.setText(history
								.getDecoration());
					} else {
						textviewExquisiteDecorate.setText("");
					}
					// 优惠赠送
					if (StringUtil.isNotEmpty(history.getGift())) {
						textviewPreferentialPresentation.setText(history
								.getGift());
					} else {
						textviewPreferentialPresentation.setText("");
					}
				} else {
					XLog.d("CustomerInfoVehicleBookingFragment history==null");
				}
			}
		}
	}

	/**
	 * Toggles only the six edit texts; initData calls this with false, so they are never editable
	 * on this screen.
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
	 * Fetches the willingness levels in the background; willingLevelNames is filled only when a
	 * callback runs, so a tap made before that still finds the array empty.
	 */
	private void initBase() {
		WillingLevelRemoteService.getInstance().queryAll(
				new AsyncCallBack<Response<String>>() {
					@Override
					public void onSuccess(Response<String> response) {
						super.onSuccess(response);
						Gson gson = Constants.GSON_SDF;
						Type type = new TypeToken<List<WillingLevelDTO>>() {
						}.getType();
						String data = response.getData();
						// The response body is a JSON string parsed into a list of DTOs with the
						// shared Gson instance.
						List<WillingLevelDTO> list = (List<WillingLevelDTO>) NBSGsonInstrumentation
								.fromJson(gson, data, type);
						if (list != null && list.size() > 0) {
							List<String> willingLevelNameList = new ArrayList<String>();
							for (WillingLevelDTO willingLevelDTO : list) {
								if (StringUtil.isNotEmpty(willingLevelDTO
										.getGapDay())) {
									// Everything from the last dot on is cut off the gap day and
									// the times, for example "7.0" becomes "7". The times are
									// handled only when the gap day is non-empty, and empty times
									// become "".
									int dotIndex = willingLevelDTO.getGapDay()
											.lastIndexOf(".");
									if (dotIndex != -1) {
										willingLevelDTO.setGapDay(willingLevelDTO
												.getGapDay()
												.substring(0, dotIndex));
									}
									if (StringUtil.isNotEmpty(willingLevelDTO
											.getTimes())) {
										int timesDotIndex = willingLevelDTO
												.getTimes().lastIndexOf(".");
										if (timesDotIndex != -1) {
											willingLevelDTO
													.setTimes(willingLevelDTO
															.getTimes()
															.substring(
																	0,
																	timesDotIndex));
										}
									} else {
										willingLevelDTO.setTimes("");
									}
								}
								// Every fetched level is saved locally, which gives the onFailure
								// path a cache to build labels from.
								WillingLevelService.getInstance().save(
										willingLevelDTO.toWillingLevel());
								// Labels are the name, four spaces, then the description.
								// showWillingLevelDialog cuts the level name off at that first
								// four-space run, so the separator must stay.
								if (StringUtil.isNotEmpty(willingLevelDTO
										.getRepresent())) {
									willingLevelNameList
											.add(willingLevelDTO.getName()
													+ "    "
													+ willingLevelDTO
															.getRepresent());
								} else {
									willingLevelNameList
											.add(willingLevelDTO.getName()
													+ "    - - - -");
								}

							}
							willingLevelNames = willingLevelNameList
									.toArray(new String[willingLevelNameList
											.size()]);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// On failure the labels come from the local cache in a longer format,
						// still starting with the name and four spaces.
						List<WillingLevel> list = WillingLevelService
								.getInstance().loadAll();
						if (list != null && list.size() > 0) {
							List<String> willingLevelNameList = new ArrayList<String>();
							StringBuilder levelMsgSb;
							for (WillingLevel willingLevel : list) {
								if (StringUtil
										.isNotEmpty(willingLevel.getRepresent())) {
									willingLevelNameList
											.add(willingLevel.getName()
													+ "    "
													+ willingLevel
															.getRepresent());
								} else {
									// 跳过O、F和O(订车)等级
									if ("O".equals(willingLevel.getName())
											|| "F".equals(willingLevel.getName())
											|| "O(订车)".equals(willingLevel.getName())) {
										if (StringUtil.isNotEmpty(willingLevel
												.getName())) {
											continue;
										}
									}

									// With a day value the label describes the push schedule from
									// the gap day and times. A null first-retouch flag gives the
									// same text as false: 建卡当天不推送任务.
									if (StringUtil.isNotEmpty(willingLevel
											.getDay())) {
										levelMsgSb = new StringBuilder("");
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
										willingLevelNameList.add(levelMsgSb
												.toString());
									} else {
										// With neither a description nor a day value, a level
										// whose first-retouch flag is null gets no label at all.
										if (willingLevel.getFirstRetouch() != null) {
											if (willingLevel.getFirstRetouch()) {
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

	private void showWillingLevelDialog() {

		// The listener returns false for each rejected case (no network, nothing selected, no
		// customer) and true once the local save is done and the upload has started.
		new WillingLevelDialog(getActivity(), willingLevelNames,
				new WillingLevelDialog.WillingLevelSaveListener() {

					@Override
					public boolean save(String willingLevelItem) {
						if (NetUtil.goodNet()) {
							if (willingLevelItem == null
									|| "".equals(willingLevelItem)) {
								UIUtil.toastLong("请选择意向等级");
								return false;
							}
							// Stored in a field because the later callbacks in updateNoteHistory
							// and syncCustomer read it; a second activation replaces it.
							historyLoseChangeWillingLevel = new History();
							Customer customer;
							// The customer is reloaded by the intent's id, not taken from the
							// field, so the activation starts from the stored record.
							Long customerId = getActivity().getIntent()
									.getLongExtra("key_customer_id", 0L);
							if (customerId == 0L) {
								UIUtil.toastLong("数据获取失败");
								getActivity().finish();
								return false;
							}
							customer = CustomerService.getInstance().load(
									customerId);
							if (customer == null) {
								UIUtil.toastLong("数据获取失败");
								getActivity().finish();
								return false;
							}

							// The level name is the label text before the first four-space run.
							// Example: "A    xx" gives "A". Every label built in initBase contains
							// that separator.
							customer.setWillingLevel(willingLevelItem
									.substring(0,
											willingLevelItem.indexOf("    ")));
							// The customer is saved locally as an unsynced 有效客户 before any upload,
							// so the activation is kept even if the uploads fail.
							customer.setIsSync(false);
							customer.setStatus("有效客户");
							CustomerService.getInstance().save(customer);
							// 保存激活的商谈记录并上传
							historyLoseChangeWillingLevel
									.setWillingLevel(willingLevelItem
											.substring(
													0,
													willingLevelItem
															.indexOf("    ")));
							historyLoseChangeWillingLevel.setCustomer(customer);
							// The history records the same level, the current login user and
							// phone, the customer's phone and remote id, and the current time as
							// the contact date.
							historyLoseChangeWillingLevel.setReason("备注");
							historyLoseChangeWillingLevel
									.setRemoteCustomerId(customer.getRemoteId());
							historyLoseChangeWillingLevel.setUser(App
									.getLoginUser());
							historyLoseChangeWillingLevel.setUserPhone(App
									.getLoginUser().getPhone());
							historyLoseChangeWillingLevel.setContactOn(new Date());
							historyLoseChangeWillingLevel
									.setCustomerPhone(customer.getPhone());
							historyLoseChangeWillingLevel.setIsSync(false);
							HistoryService.getInstance().save(
									historyLoseChangeWillingLevel);
							// Starts the upload chain: the history first, then, only if that
							// succeeds, the customer.
							updateNoteHistory();
						} else {
							UIUtil.toastCenter("请联网后操作");
							return false;
						}
						return true;
					}
				});
	}

	/**
	 * 提交战败激活的商谈记录
	 */
	public void updateNoteHistory() {
		// On success the history is marked synced with its server id. Every non-empty server
		// message is toasted, and all messages except one fixed text are also stored as the task
		// message; then syncCustomer uploads the customer.
		HistoryRemoteService.getInstance().add(historyLoseChangeWillingLevel,
				new AsyncCallBack<Response<String>>() {
					@Override
					public void onSuccess(Response<String> response) {
						super.onSuccess(response);

						historyLoseChangeWillingLevel.setIsSync(true);
						historyLoseChangeWillingLevel.setRemoteId(response
								.getData());
						if (!"没有完成任务，木有辛苦钱儿".equals(response.getMessage())) {
							historyLoseChangeWillingLevel
									.setTaskMessage(response.getMessage());
						}
						if (StringUtil.isNotEmpty(response.getMessage())) {
							UIUtil.toastLong(response.getMessage());
						}
						HistoryService.getInstance().save(
								historyLoseChangeWillingLevel);
						syncCustomer();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// On failure the customer is not uploaded here and stays unsynced. The
						// history counts as synced only when the server says it already exists.
						UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传B");
						if (StringUtil.isNotEmpty(strMsg)
								&& strMsg.equals("商谈记录已存在！")) {
							historyLoseChangeWillingLevel.setIsSync(true);
							HistoryService.getInstance().save(
									historyLoseChangeWillingLevel);
						} else {
							historyLoseChangeWillingLevel.setIsSync(false);
							HistoryService.getInstance().save(
									historyLoseChangeWillingLevel);
						}
					}
				});

	}

	/**
	 * 战败客户激活后上传客户信息，成功后重新打开客户信息界面
	 */
	public void syncCustomer() {
		// Uploads the customer object held by the activation history. On success the customer is
		// reloaded by local id, marked synced and saved.
		if (historyLoseChangeWillingLevel.getCustomer() != null) {
			CustomerRemoteService.getInstance().update(
					historyLoseChangeWillingLevel.getCustomer(), null,
					new AsyncCallBack<Response<String>>() {

						@Override
						public void onSuccess(Response<String> response) {
							super.onSuccess(response);
							Customer customer = CustomerService.getInstance()
									.load(historyLoseChangeWillingLevel
											.getCustomer().getId());
							customer.setIsSync(true);
							CustomerService.getInstance().save(customer);

							if (StringUtil
									.isNotEmpty(historyLoseChangeWillingLevel
											.getCustomer().getWillingLevel())) {
								UIUtil.toastCenter("该客户成功激活为您的"
										+ historyLoseChangeWillingLevel
												.getCustomer()
												.getWillingLevel() + "级意向客户");
							}
							// The relaunch goes through the handler, so handleMessage starts the
							// new screen and finishes this activity.
							Message msg = new Message();
							msg.what = flagReload;
							handler.sendMessage(msg);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// This error code closes the screen after a toast; any other error
							// leaves the customer unsynced with no message from this code.
							if (errorNo == 103000) {// 号码已存在
								UIUtil.toastLong("号码已存在");
								getActivity().finish();
								return;
							}
						}
					});
		}
	}

	/**
	 * Implemented by the host activity to receive the customer after a server refresh or after
	 * local changes were uploaded successfully.
	 */
	public interface CallBackListener {
		public void setCallBackCustomerInfo(Customer customer);
	}
}
