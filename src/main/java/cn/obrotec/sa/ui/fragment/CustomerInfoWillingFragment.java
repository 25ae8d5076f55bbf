/*
 * Shows a customer record from the local store as a read-only detail screen, then reconciles it
 * with the remote service in the background and redirects to other screens when the result calls
 * for it. initData reads the customer id from the launching intent, and initAllData fills the
 * views and posts one message to a private HandlerThread, whose InitBaseHandler runs
 * initSyncCustomerWithHistory off the main thread. That sync either creates the customer remotely
 * and uploads its local histories, refreshes it from the server, or pushes local edits. Its
 * outcome reaches the main-thread `handler` as SYNC_* messages, which show toasts, prompt a
 * re-login or call toCustomerInfoBooking. A separate reactivation path runs initBase, then
 * showWillingLevelDialog, updateNoteHistory and syncCustomer, and ends with a flagReload message
 * that restarts the screen; the `customer`, `customerId`, `historyList` and
 * `historyLoseChangeWillingLevel` fields are shared by all of these callbacks.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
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
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.VoiceRecord;
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.dto.contact.HistoryDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.WillingLevelRemoteService;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.base.UserService;
import cn.obrotec.sa.service.base.WillingLevelService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.VoiceRecordService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerFormNewScreen;
import cn.obrotec.sa.ui.CustomerInfoBookingScreen;
import cn.obrotec.sa.ui.CustomerInfoWillingScreen;
import cn.obrotec.sa.ui.SMSSendScreen;
import cn.obrotec.sa.ui.dialog.MyDialog;
import cn.obrotec.sa.ui.dialog.WillingLevelDialog;
import cn.obrotec.sa.util.DoubleUtil;
import cn.obrotec.sa.util.ManagerContactUtil;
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
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Fragment whose layout comes from getContentView and whose setup is split between the
 * StateFragment hooks initView (views and listeners) and initData (loading and sync); it also acts
 * as the click listener for every clickable view it registers.
 */
@NBSInstrumented
public class CustomerInfoWillingFragment extends StateFragment implements View.OnClickListener {

	/**
	 * Message codes handled by `handler`. flagReload, declared near the end of the class, shares
	 * the same switch, so all four codes and flagReload must stay distinct.
	 */
	private static final int SYNC_FAILED = 10;
	private static final int SYNC_CREATE_CUSTOMER_SUCCESS = 11;
	private static final int SYNC_TO_WILLING_CUSTOMER = 12;
	private static final int SYNC_RELOAD_APP = 13;

	@InjectView(R.id.edit_text_customer_info_new_fragment_name)
	private EditText editTextName;

	@InjectView(R.id.edit_text_customer_info_new_fragment_phone)
	private EditText editTextPhone;

	@InjectView(R.id.edit_text_customer_info_new_fragment_backup_phone)
	private EditText editTextBackupPhone;

	@InjectView(R.id.edit_text_customer_info_new_fragment_compare_car)
	private EditText editTextCompareCar;

	@InjectView(R.id.edit_text_customer_info_new_fragment_weixin)
	private EditText editTextWeixin;

	@InjectView(R.id.edit_text_customer_info_new_fragment_address)
	private EditText editTextAddress;

	@InjectView(R.id.edit_text_customer_info_new_fragment_remark)
	private EditText editTextRemark;

	@InjectView(R.id.edit_text_customer_info_new_fragment_replacement_car_type)
	private EditText editTextReplacementCarType;

	@InjectView(R.id.text_view_customer_info_new_fragment_owner)
	private TextView textViewOwner;

	@InjectView(R.id.text_view_customer_info_new_fragment_creator)
	private TextView textViewConsultant;

	@InjectView(R.id.text_view_customer_info_new_fragment_phone_)
	private TextView textViewPhone_;

	@InjectView(R.id.text_view_customer_info_new_fragment_create_reason)
	private TextView textViewCreateReason;

	@InjectView(R.id.text_view_customer_info_new_fragment_date)
	private TextView textViewCreateOn;

	@InjectView(R.id.text_view_customer_info_new_fragment_status)
	private TextView textViewStatus;

	@InjectView(R.id.text_view_customer_info_new_fragment_update)
	private TextView textViewUpdate;

	@InjectView(R.id.text_view_customer_info_new_fragment_willing_level)
	private TextView textViewWillingLevel;

	@InjectView(R.id.text_view_customer_info_new_fragment_willing_level_)
	private TextView textViewWillingLevel_;

	@InjectView(R.id.text_view_customer_info_new_fragment_marketing_campaign)
	private TextView textViewMarketingCampaign;

	@InjectView(R.id.text_view_customer_info_new_fragment_sex_label)
	public TextView textViewSexLable;
	@InjectView(R.id.text_view_customer_info_new_fragment_sex)
	private TextView textViewSex;

	@InjectView(R.id.text_view_customer_info_new_fragment_profession_label)
	public TextView textViewProfessionLable;
	@InjectView(R.id.text_view_customer_info_new_fragment_profession)
	private TextView textViewProfession;

	@InjectView(R.id.text_view_customer_info_new_fragment_age_label)
	public TextView textViewAgeLable;
	@InjectView(R.id.text_view_customer_info_new_fragment_age_group)
	private TextView textViewAgeGroup;

	@InjectView(R.id.text_view_customer_info_new_fragment_birthday_label)
	public TextView textViewBirthdayLable;
	@InjectView(R.id.text_view_customer_info_new_fragment_birthday)
	private TextView textViewBirthday;

	@InjectView(R.id.text_view_customer_info_new_fragment_replace)
	private TextView textViewReplace;

	@InjectView(R.id.text_view_customer_info_new_fragment_replacement_car_type)
	private TextView textViewReplacementCarType;

	@InjectView(R.id.text_view_customer_info_new_fragment_replace_buy_car)
	private TextView textViewReplaceBuyCar;

	@InjectView(R.id.text_view_customer_info_new_fragment_replacement_mileage)
	private TextView textViewMileage;

	@InjectView(R.id.text_view_customer_info_new_fragment_buy_car)
	private TextView textViewBuyCar;

	@InjectView(R.id.text_view_customer_info_new_fragment_pre_pay_mode)
	private TextView textViewPrePayMode;

	@InjectView(R.id.text_view_customer_info_new_fragment_pre_order)
	private TextView textViewPreOrder;

	@InjectView(R.id.text_view_customer_info_new_fragment_quoteInfo)
	private TextView textViewQuoteInfo;

	@InjectView(R.id.text_view_customer_info_new_fragment_closingratio)
	private TextView textViewClosingRatio;

	@InjectView(R.id.text_view_customer_info_new_fragment_promotion)
	private TextView textViewPromotion;
	@InjectView(R.id.text_view_customer_info_new_fragment_serial)
	private TextView textViewSerial;
	@InjectView(R.id.text_view_customer_info_new_fragment_serial_model)
	public TextView textViewSerialModel;

	@InjectView(R.id.text_view_customer_info_new_fragment_backupCarType)
	private TextView textViewBackupCarType;

	@InjectView(R.id.image_view_customer_info_new_fragment_transfer_contact)
	private ImageView imageViewTransferContact;

	@InjectView(R.id.image_view_customer_info_new_fragment_backup_transfer_contact)
	private ImageView imageViewBackUpTransferContact;

	@InjectView(R.id.text_view_customer_info_new_fragment_backup_phone_)
	private TextView textViewBackupPhone_;

	@InjectView(R.id.image_view_customer_info_new_fragment_sms)
	private ImageView imageViewSms;

	@InjectView(R.id.linear_basic_line1)
	private LinearLayout linearBasicLine1;

	@InjectView(R.id.linear_basic_line2)
	private LinearLayout linearBasicLine2;

	@InjectView(R.id.linear_layout_customer_info_new_fragment_compare_car)
	private LinearLayout linearLayoutCompareCar;

	@InjectView(R.id.linear_layout_customer_info_new_fragment_remark)
	private LinearLayout linearLayoutRemark;

	@InjectView(R.id.linear_layout_customer_info_new_fragment_replacement_car_type)
	private LinearLayout linearLayoutReplacementCarType;

	@InjectView(R.id.linear_layout_customer_info_new_fragment_replacement_mileage)
	private LinearLayout linearLayoutMileage;

	@InjectView(R.id.linear_layout_customer_info_new_fragment_buy_car)
	private LinearLayout linearLayoutBuyCar;

	@InjectView(R.id.textview_customer_info_new_fragment_replacement_mileage)
	private TextView textViewmileage;

	@InjectView(R.id.text_view_customer_info_new_fragment_loser)
	private TextView textViewLoser;

	@InjectView(R.id.textview_seperator_loser)
	private TextView textViewSeperatorLoser;

	@InjectView(R.id.linear_customer_info_new_fragment_loser)
	private LinearLayout linearLoser;

	@InjectView(R.id.image_view_customer_info_new_fragment_update)
	private ImageView imageViewUpdate;

	@InjectView(R.id.image_view_customer_info_new_fragment_attention)
	private ImageView imageViewAttention;

	@InjectView(R.id.linear_customer_info_new_fragment_closingratio)
	private LinearLayout linearClosingratio;


	/**
	 * Replaced several times: loaded from CustomerService in initAllData and onResume, and
	 * overwritten by the server copy when queryBySId succeeds. Click handlers and callbacks read
	 * whatever instance is current at that moment.
	 */
	private Customer customer;
	private Context context;
	private String name;
	private String phone;
	/**
	 * Zero means no customer. initData overwrites this from the "key_customer_id" extra, so a
	 * value passed to setCustomerId before initData does not survive.
	 */
	Long customerId = 0l;
	/**
	 * Read from the intent in initView; it is only passed on again when flagReload restarts
	 * CustomerInfoWillingScreen.
	 */
	private String saleEventId;
	/**
	 * Indexed directly by customer.getPrePayMode(), so a stored mode must be 0 to 2; for example,
	 * mode 1 shows the second entry.
	 */
	private String[] prePayModeNames = { "全款", "分期", "先全款后分期" };
	/**
	 * Indexed by customer.getPreOrder(), so valid stored values are 0 to 5.
	 */
	private String[] preOrderNames = { "7天内", "15天内", "1个月内", "3个月内", "半年内", "半年以上" };

	/**
	 * Only reassigned when the customer has a campaign id; otherwise showCustomerInfo keeps the
	 * value from an earlier call.
	 */
	private MarketingCampaign marketingCampaign;
	/**
	 * Local histories of the current customer. initSyncCustomerWithHistory uploads each entry
	 * after creating the customer remotely, and LoadCallback refreshes this list after merging
	 * server data.
	 */
	private List<History> historyList;

	/**
	 * One dialog is shared by the main-phone and backup-phone "save to contacts" actions; each
	 * click sets fresh button listeners before show, so the right button always acts on the number
	 * of the last click.
	 */
	private MyDialog delDialog;

	@Override
	protected int getContentView() {
		return R.layout.customer_info_new_willing_fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void setCustomerId(Long customerId){
		this.customerId = customerId;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		// Notifies the push SDK that the app started, before any view setup.
		PushAgent.getInstance(App.getApp()).onAppStart();

		// context must be set before iniDelDialog runs below, because the dialog is built with it.
		context = getActivity();
		customer = new Customer();

		// getExtras() is dereferenced directly, so the launching intent must carry an extras
		// bundle. The name and phone prefill the fields only until showCustomerInfo overwrites
		// them with stored values.
		name = getActivity().getIntent().getExtras().getString("key_customer_name");
		phone = getActivity().getIntent().getExtras().getString("key_customer_phone");
		saleEventId = getActivity().getIntent().getStringExtra("key_customer_saleevent_id");

		if (name != null && !"".equals(name)) {
			editTextName.setText(name);
		}

		if (phone != null && !"".equals(phone)) {
			editTextPhone.setText(phone);
		}

		imageViewSms.setOnClickListener(this);
		imageViewTransferContact.setOnClickListener(this);
		imageViewBackUpTransferContact.setOnClickListener(this);
		textViewUpdate.setOnClickListener(this);
		imageViewAttention.setOnClickListener(this);
		imageViewUpdate.setOnClickListener(this);
		iniDelDialog();

		// Each label goes through the same StringUtil.stringFill2 call (10, space, false), so all
		// five labels share one format.
		textViewSexLable.setText(StringUtil.stringFill2("性别", 10, " ", false));
		textViewAgeLable.setText(StringUtil.stringFill2("年龄", 10, " ", false));
		textViewBirthdayLable.setText(StringUtil.stringFill2("生日", 10, " ", false));
		textViewProfessionLable.setText(StringUtil.stringFill2("职业", 10, " ", false));
		textViewRemarkLable.setText(StringUtil.stringFill2("说明", 10, " ", false));
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		XLog.d("~#######************~~~CustomerInfoWillingFragment initData");
		// The id is read again here even though setCustomerId exists; 0 is the default when the
		// extra is missing.
		customerId = getActivity().getIntent().getLongExtra(
				"key_customer_id", 0l);
		XLog.d("CustomerInfoWillingFragment customerId=" + customerId);
		// Without an id nothing can be loaded, so the host activity is closed; the try guards
		// finish() against a detached fragment throwing.
		if (customerId == 0) {
			UIUtil.toastLong("参数传递失败");
			try {
				getActivity().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// The screen is display-only; the fields are disabled before data arrives, and editing
			// happens in CustomerFormNewScreen instead.
			setAllEnabled(false);
			initAllData();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			// Only the consultant who owns the customer may edit. A null consultantId fails the
			// equals check and shows the refusal toast. Both edit controls start the same form
			// with request code 0.
			case R.id.text_view_customer_info_new_fragment_update:
				// 编辑按钮
				if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
					UIUtil.toastLong("非本人客户不能操作");
					return;
				}
				Intent intentUpdate = new Intent(App.getApp(), CustomerFormNewScreen.class);
				intentUpdate.putExtra("key_customer_id", customerId);
				startActivityForResult(intentUpdate, 0);
				break;
			case R.id.image_view_customer_info_new_fragment_update:
				// 编辑按钮
				if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
					UIUtil.toastLong("非本人客户不能操作");
					return;
				}
				Intent intentUpdateImage = new Intent(App.getApp(), CustomerFormNewScreen.class);
				intentUpdateImage.putExtra("key_customer_id", customerId);
				startActivityForResult(intentUpdateImage, 0);
				break;
			case R.id.image_view_customer_info_new_fragment_attention:
				// Asks the server to toggle the follow flag. The response data is a JSON string
				// whose "status" must be 0 for success; the local flag is then flipped from its
				// previous value (true becomes false with the attention_no icon, null or false
				// becomes true with attention_yes) and the customer is saved locally.
				CustomerRemoteService.getInstance().attention(customer,new AsyncCallBack<Response<String>> (){
					@Override
					public void onSuccess(Response<String> response) {
						super.onSuccess(response);
						UIUtil.dismissLoadingDialog();
						JsonParser j = new JsonParser();
						JsonObject jo = (JsonObject) j.parse(response.getData());
						int status = jo.get("status").getAsInt();
						if(status == 0){
							if (customer.getAttention() != null && customer.getAttention()){
								imageViewAttention.setImageResource(R.drawable.attention_no);
								customer.setAttention(false);
								UIUtil.toastCenter("取消关注成功");
							} else {
								imageViewAttention.setImageResource(R.drawable.attention_yes);
								customer.setAttention(true);
								UIUtil.toastCenter("关注成功");
							}
							CustomerService.getInstance().save(customer);
						} else {
							// On a non-zero status, the unchanged flag picks the message:
							// currently followed gives the unfollow-failed text, otherwise the
							// follow-failed text.
							UIUtil.toastCenter((customer.getAttention() != null && customer.getAttention())?"取消关注失败":"关注失败");
						}
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
					}
				});

				break;
			// Saves the main phone into the device contacts after confirmation. The left button
			// only dismisses; the right one does the work.
			case R.id.image_view_customer_info_new_fragment_transfer_contact:
				final ManagerContactUtil managerContact = new ManagerContactUtil();
				delDialog.setLeftOnclick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delDialog.dismiss();
					}
				});
				delDialog.setRightOnclick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The contact name joins the customer name and the currently shown serial
						// text with a dash, for example name "A" and serial "B" give "A-B".
						String name = customer.getName() + "-"
								+ textViewSerial.getText().toString();
						String phone = customer.getPhone();
						try {
							// A false result from getContactPeople is treated as "already in
							// contacts" and nothing is inserted; true leads to an insert. Any
							// exception, such as missing permission, shows a failure toast, and
							// the dialog closes in every case.
							if(!managerContact.getContactPeople(App.getApp(), phone)){
								UIUtil.toastLong("本地通讯录已包含该客户信息");
							}else{
									managerContact.InsertContact(App.getApp(), name, phone);
								UIUtil.toastLong("添加成功！");
							}
						} catch (Exception e) {
							UIUtil.toastLong("添加失败，请检查权限设置");
							e.printStackTrace();
						}
						delDialog.dismiss();
					}
				});
				delDialog.show();
				break;
			case R.id.image_view_customer_info_new_fragment_sms:
				// Opens the SMS screen, adding the name and phone extras only when they are
				// non-null.
				Intent smsIntent = new Intent(App.getApp(),
						SMSSendScreen.class);
				String name = customer.getName();
				String phone = customer.getPhone();
				if (name != null) {
					smsIntent.putExtra("key_customer_name", name);
				}

				if (phone != null) {
					smsIntent.putExtra("key_customer_phone", phone);
				}
				startActivityForResult(smsIntent, 0);
				break;
			// Same flow as the main-phone contact action, but using the backup phone. This icon is
			// only visible when showCustomerInfo found a non-empty backup phone.
			case R.id.image_view_customer_info_new_fragment_backup_transfer_contact:
				final ManagerContactUtil managerBackupContact = new ManagerContactUtil();
				delDialog.setLeftOnclick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						delDialog.dismiss();
					}
				});
				delDialog.setRightOnclick(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String name = customer.getName() + "-"
								+ textViewSerial.getText().toString();
						String phone = customer.getBackupPhone();
						try {
							if(!managerBackupContact.getContactPeople(App.getApp(),phone)){
								UIUtil.toastLong("本地通讯录已包含该客户信息");
							}else{
								managerBackupContact.InsertContact(App.getApp(),name,phone);
								UIUtil.toastLong("添加成功！");
							}
						} catch (Exception e) {
							UIUtil.toastLong("添加失败，请检查权限设置");
							e.printStackTrace();
						}
						delDialog.dismiss();
					}
				});
				delDialog.show();
				break;
			// Reactivation button, registered in initBottomBtnView. If the level list has not
			// loaded yet, initBase starts an asynchronous load and returns, so the user has to tap
			// again once names have arrived.
			case R.id.btn_invote_lose_or_change_info:
				if(willingLevelNames.length == 0){
					initBase();
					return;
				}
				showWillingLevelDialog();
				break;
			default:
				break;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Analytics page timing follows the fragment's visibility: start and resume when shown,
		// end and pause when hidden.
		if (isVisibleToUser) {
			MobclickAgent.onPageStart("CustomerInfoWillingFragment");
			MobclickAgent.onResume(App.getApp());
		} else {
			MobclickAgent.onPageEnd("CustomerInfoWillingFragment");
			MobclickAgent.onPause(App.getApp());
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		XLog.d("~#######************~~~CustomerInfoWillingFragment onResume");
		// Reloads the local record so changes saved by the edit form show up, but only the closing
		// ratio view is refreshed here.
		customer = CustomerService.getInstance().load(customerId);
		try {
			// The ratio times 100 goes through DoubleUtil.getDecimalDown with 0 digits and is cast
			// to int, so 0.5 shows as "50%" and null shows an empty text. The try also absorbs the
			// exception raised when load returns null.
			textViewClosingRatio.setText(customer.getClosingRatio()==null?"":(int)DoubleUtil.getDecimalDown(customer.getClosingRatio()*100,0)+"%");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the customer and its histories, fills the views, then starts the background sync.
	 * showCustomerInfo runs first so the screen has local data while the network work happens, and
	 * historyList must be filled before the sync because the create path uploads it.
	 */
	public void initAllData (){
		XLog.d("~#######************~~~CustomerInfoWillingFragment initAllData");
		customer = CustomerService.getInstance().load(customerId);
		// A missing local record closes the screen, so the sync is never started for it.
		if (customer == null) {
			UIUtil.toastLong("数据加载失败");
			try {
				getActivity().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			XLog.e("~222222222222 phone="+(customer.getPhone()==null?"null":customer.getPhone())+",status="+(customer.getStatus()==null?"null":customer.getStatus())+",serialId="+(customer.getSerialId()==null?"null":customer.getSerialId()));
			if (customer != null) {
				historyList = HistoryService.getInstance().listByCustomerId(
						customerId, customer.getRemoteId());
			}
			showCustomerInfo(customer);

			initBaseHandler();
		}
	}

	/**
	 * Runs on handlerThread through InitBaseHandler and picks one of three branches: no remote id
	 * means the customer was never created on the server; a remote id with isSync true means local
	 * data is current and the server copy is fetched; a remote id with isSync not true means local
	 * edits are pushed.
	 */
	private void initSyncCustomerWithHistory() {
		if (customer.getRemoteId() == null) {
			final Serial serial = SerialService.getInstance().getByName(customer.getSerial());
			// Creation is refused only when the serial name matches no local Serial and the
			// serial, year name and model text are all empty; it then posts SYNC_FAILED. If any of
			// the three is filled, creation goes ahead even without a matching Serial.
			if (serial == null) {
				if(!StringUtil.isNotEmpty(customer.getSerial()) && !StringUtil.isNotEmpty(customer.getYearName()) && !StringUtil.isNotEmpty(customer.getModelStat())) {
					handler.sendEmptyMessage(SYNC_FAILED);
					return;
				}
			}
			// Creates the customer together with an empty History object; the two nulls are passed
			// through unchanged.
			CustomerRemoteService.getInstance().addCustomerWithHistory(customer, new History(), null, null, new AsyncCallBack<Response<JsonObject>>() {
				@Override
				public void onSuccess(Response<JsonObject> response) {
					super.onSuccess(response);
					String customerId = null;
					String eventId = null;
					try {
						// The response's "_id" and "eventId" become the remote id and sale event
						// id, and the customer is marked synced and saved before any history
						// upload starts, so the histories can refer to it.
						customerId = response.getData().get("_id").getAsString();
						eventId = response.getData().get("eventId").getAsString();
					} catch (Exception e) {
						UIUtil.toastCenter("服务器返回错误，创建不成功");
					}
					customer.setRemoteId(customerId);
					customer.setSaleEventId(eventId);
					customer.setIsSync(true);
					CustomerService.getInstance().save(customer);
					try {
						// "toastMsg" is optional: when the key is absent, the exception is caught
						// and no SYNC_CREATE_CUSTOMER_SUCCESS message is sent; when it is present
						// but empty, the message goes out without obj.
						String toastMsg = response.getData().get("toastMsg").getAsString();
						Message msg = new Message();
						msg.what = SYNC_CREATE_CUSTOMER_SUCCESS;
						if (!TextUtils.isEmpty(toastMsg)) {
							msg.obj = toastMsg;
						}
						handler.sendMessage(msg);
					} catch (Exception e) {
					}

					// Each local history is uploaded on its own. Success stores the returned
					// remote id and marks the history synced. A failure whose message is exactly
					// the "already exists" text also marks it synced, so it is not sent again;
					// other failures leave it unsynced.
					for (final History history : historyList) {
						HistoryRemoteService.getInstance().add(history,new AsyncCallBack<Response<String>>() {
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
								if(StringUtil.isNotEmpty(strMsg) && strMsg.equals("商谈记录已存在！")){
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
		} else {
			if (customer.getIsSync() != null && customer.getIsSync()) {
				// Fetches the server copy by sale event id and, when a local row matches its
				// remote id and sale event id, merges into it.
				CustomerRemoteService.getInstance().queryBySId(customer.getSaleEventId(), new AsyncCallBack<Response<CustomerDTO>>() {
					@Override
					public void onSuccess(Response<CustomerDTO> response) {
						super.onSuccess(response);
						if( response.getData() != null ) {
							customer = response.getData().toCustomer();
							Customer localCustomer = CustomerService.getInstance().getByRemoteIdOwn(customer.getRemoteId(), customer.getSaleEventId());
							if (localCustomer != null) {
								XLog.d("localCustomer serialID="+localCustomer.getSerialId());
								// The local primary key is reused so save updates the existing row
								// instead of inserting a new one. A schedule date or serial id
								// that only exists locally is kept, because the server copy lacks
								// it.
								customer.setId(localCustomer.getId());
								if(localCustomer.getScheduleDate() != null && customer.getScheduleDate() == null){
									customer.setScheduleDate(localCustomer.getScheduleDate());
								}
								if(StringUtil.isEmpty(customer.getSerialId()) && StringUtil.isNotEmpty(localCustomer.getSerialId())){
									customer.setSerialId(localCustomer.getSerialId());
								}
								CustomerService.getInstance().save(customer);
							}
							// Shows the server copy and posts TRUE so toCustomerInfoBooking
							// applies its stricter online rule.
							showCustomerInfo(customer);

							Message msg = new Message();
							msg.obj = Boolean.TRUE;
							msg.what = SYNC_TO_WILLING_CUSTOMER;
							handler.sendMessage(msg);

						} else {

							// An empty data payload is taken as "customer removed on the server"
							// and leads to the re-login prompt.
							Message msg = new Message();
							msg.obj = Boolean.FALSE;
							msg.what = SYNC_RELOAD_APP;
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						// On failure the server message, if any, is shown and FALSE is posted, so
						// toCustomerInfoBooking uses its offline rule.
						super.onFailure(t, errorNo, strMsg);
						if(!TextUtils.isEmpty(strMsg)){
							UIUtil.toastLong(strMsg);
						}
						//跳转页面
						Message msg = new Message();
						msg.obj = Boolean.FALSE;
						msg.what = SYNC_TO_WILLING_CUSTOMER;
						handler.sendMessage(msg);
					}
				});
			} else {
				// Pushes local edits. Success marks the record synced. Both outcomes continue to
				// toCustomerInfoBooking, with TRUE or FALSE telling it whether the network
				// answered.
				CustomerRemoteService.getInstance().update(customer,null,new AsyncCallBack<Response<String>>(){
					@Override
					public void onSuccess(Response<String> response) {
						super.onSuccess(response);
						customer.setIsSync(true);
						CustomerService.getInstance().save(customer);
						//跳转页面
						Message msg = new Message();
						msg.obj = Boolean.TRUE;
						msg.what = SYNC_TO_WILLING_CUSTOMER;
						handler.sendMessage(msg);
					}
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						//跳转页面
						Message msg = new Message();
						msg.obj = Boolean.FALSE;
						msg.what = SYNC_TO_WILLING_CUSTOMER;
						handler.sendMessage(msg);
					}
				});
			}
		}
	}

	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that constructs the fragment. Background callbacks send messages here so UI work happens on
	 * that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SYNC_TO_WILLING_CUSTOMER:
					// obj must be a Boolean; every sender of this code in this class sets one.
					boolean isNetOk = (boolean) msg.obj;
					toCustomerInfoBooking(isNetOk);
					break;
				case SYNC_CREATE_CUSTOMER_SUCCESS:
					// obj is the optional server text; without it only the plain success toast is
					// shown.
					String toastMsg = (String) msg.obj;
					if(!TextUtils.isEmpty(toastMsg)) {
						UIUtil.toastLongCenter("创建成功\n"+toastMsg);
					} else {
						UIUtil.toastLongCenter("创建成功");
					}
					break;
				case SYNC_FAILED:
					UIUtil.toastLong("同步数据失败，请先设置意向车型");
					break;
				case SYNC_RELOAD_APP:
					// Offers a logout with re-login on the positive button; the negative button
					// has no listener and only closes the dialog.
					UIUtil.confirm(App.getApp(), "", "客户已删除，建议您重新登录", "重新登录",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									App.logout(false, "重新登录");
								}
							}, "我知道了", null);
					break;
				case flagReload:
					// Sent after a successful reactivation: starts a fresh
					// CustomerInfoWillingScreen with the same ids and finishes this one, so the
					// whole screen reloads with the new status.
					Intent intent = new Intent(CustomerInfoWillingFragment.this.getActivity(), CustomerInfoWillingScreen.class);
					intent.putExtra("key_customer_id", customerId);
					intent.putExtra("key_customer_saleevent_id", saleEventId);
					startActivity(intent);
					CustomerInfoWillingFragment.this.getActivity().finish();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Copies the given customer into the views. It also fills defaults into that object (sex and
	 * replace), but those defaults are not saved here.
	 */
	private void showCustomerInfo(Customer customer) {
		XLog.d("CustomerInfoWillingFragment showCustomerInfo customer.id="+customer.getId()+",remoteId="+(customer.getRemoteId()==null?"null":customer.getRemoteId()+",serialId="+customer.getSerialId()));
		editTextName.setText(customer.getName());

		editTextPhone.setText(customer.getPhone());

		// A missing sex becomes "男" on both the view and the object; any value other than "男"
		// shows as "女".
		if (customer.getSex() == null){
			textViewSex.setText("男");
			customer.setSex("男");
		}
		if (customer.getSex().equals("男")) {
			textViewSex.setText("男");
		}else {
			textViewSex.setText("女");
		}

		textViewConsultant.setText(customer.getCreator());

		if (customer.getConsultant()!=null){
			textViewOwner.setText(customer.getConsultant());
		}
		textViewCreateReason.setText(customer.getMergeSource());
		if (customer.getCreatedOn() != null) {
			textViewCreateOn.setText(Constants.SDF_YMD.format(customer.getCreatedOn()));
		}
		// "已驳回" and "有效客户" are both displayed as "意向客户" and hide the booking action bar. Any other
		// status is shown as stored, and only "战败客户" reveals the defeated row with the operator
		// name.
		if ("已驳回".equals(customer.getStatus()) || "有效客户".equals(customer.getStatus())) {
			textViewStatus.setText("意向客户");
			linearBookingCustomerOperate.setVisibility(View.GONE);
		} else {
			textViewStatus.setText(customer.getStatus());
			if (customer.getStatus() != null && "战败客户".equals(customer.getStatus())) {
				linearLoser.setVisibility(View.VISIBLE);
				textViewSeperatorLoser.setVisibility(View.VISIBLE);
				textViewLoser.setText( customer.getOperator() == null ? "" : customer.getOperator() );
			} else {
				linearLoser.setVisibility(View.GONE);
				textViewSeperatorLoser.setVisibility(View.GONE);
			}
		}
		textViewWillingLevel.setText(customer.getWillingLevel());
		textViewProfession.setText(customer.getJob());
		textViewAgeGroup.setText(customer.getAge());
		if (customer.getBirthday() != null) {
			textViewBirthday.setText(Constants.SDF_YMD.format(customer.getBirthday()));
		} else {
			textViewBirthday.setText("");
		}
		// A missing replace value becomes "不置换" and displays as "否"; only the exact value "置换"
		// displays "是".
		if(customer.getReplace() == null){
			textViewReplace.setText("否");
			customer.setReplace("不置换");
		}
		if (customer.getReplace() != null && customer.getReplace().equals("置换")) {
			textViewReplace.setText("是");
		} else {
			textViewReplace.setText("否");
		}
		// The campaign name prefers the local MarketingCampaign record and falls back to the name
		// stored on the customer; if neither exists, the view keeps its previous text.
		if (customer.getCampaignId() != null) {
			marketingCampaign = MarketingCampaignService.getInstance().load(customer.getCampaignId());
		}
		if (marketingCampaign != null) {
			textViewMarketingCampaign.setText(marketingCampaign.getName());
		} else {
			if (StringUtil.isNotEmpty(customer.getMarketingCampaignName())) {
				textViewMarketingCampaign.setText(customer.getMarketingCampaignName());
			}
		}
		if (StringUtil.isNotEmpty(customer.getReplaceCarType())) {
			editTextReplacementCarType.setText(customer.getReplaceCarType());
		} else {
			editTextReplacementCarType.setText("");
		}
		if (customer.getReplaceBuyOn() != null) {
			textViewReplaceBuyCar.setText(Constants.SDF_YM.format(customer.getReplaceBuyOn()));
		} else {
			textViewReplaceBuyCar.setText("");
		}

		if (StringUtil.isNotEmpty(customer.getCompareCar())) {
			editTextCompareCar.setText(customer.getCompareCar());
		} else {
			editTextCompareCar.setText("");
		}

		if (StringUtil.isNotEmpty(customer.getRemarkB())) {
			editTextRemark.setText(customer.getRemarkB());
		} else {
			editTextRemark.setText("");
		}

		String pcd = "";
		// City, district and street address are joined without separators, skipping empty parts;
		// for example, city "A", no district and address "C" give "AC".
		pcd = (StringUtil.isNotEmpty(customer.getCity()) ? customer.getCity() : "")
				+ (StringUtil.isNotEmpty(customer.getDistrict()) ? customer.getDistrict() : "");
		if (StringUtil.isNotEmpty(customer.getAddress())) {
			editTextAddress.setText(pcd + customer.getAddress());
		} else {
			editTextAddress.setText(pcd);
		}

		if (customer.getReplaceMileage() != null) {
			textViewMileage.setText(customer.getReplaceMileage().toString()+" 公里");
		} else {
			textViewMileage.setText("");
		}
		// The backup-contact icon is shown only when there is a backup number to save.
		if (StringUtil.isNotEmpty(customer.getBackupPhone())) {
			editTextBackupPhone.setText(customer.getBackupPhone());
			imageViewBackUpTransferContact.setVisibility(View.VISIBLE);
		} else {
			editTextBackupPhone.setText("");
			imageViewBackUpTransferContact.setVisibility(View.GONE);
		}

		if (StringUtil.isNotEmpty(customer.getWeixin())) {
			editTextWeixin.setText(customer.getWeixin());
		}else{
			editTextWeixin.setText("");
		}

		if (customer.getPrePayMode() != null) {
			// Index lookup: prePayMode 2 shows "先全款后分期"; preOrder 0 shows "7天内".
			textViewPrePayMode.setText(prePayModeNames[customer.getPrePayMode()]);
		} else {
			textViewPrePayMode.setText("");
		}

		if (customer.getPreOrder() != null) {
			textViewPreOrder.setText(preOrderNames[customer.getPreOrder()]);
		} else {
			textViewPreOrder.setText("");
		}

		if (StringUtil.isNotEmpty(customer.getQuoteInfo())) {
			textViewQuoteInfo.setText(customer.getQuoteInfo());
		} else {
			textViewQuoteInfo.setText("");
		}

		if (StringUtil.isNotEmpty(customer.getPromotion())) {
			textViewPromotion.setText(customer.getPromotion());
		} else {
			textViewPromotion.setText("");
		}



		// Defeated customers show the backup car type and hide both the follow icon and the
		// closing ratio. Everyone else gets the follow icon matching the saved flag, where null
		// counts as not followed.
		if ("战败客户".equals(customer.getStatus())){
			textViewBackupCarType.setVisibility(View.VISIBLE);
			imageViewAttention.setVisibility(View.GONE);
			linearClosingratio.setVisibility(View.GONE);
		}else {
			imageViewAttention.setVisibility(View.VISIBLE);
			if (customer.getAttention() != null && customer.getAttention())
				imageViewAttention.setImageResource(R.drawable.attention_yes);
			else
				imageViewAttention.setImageResource(R.drawable.attention_no);
			linearClosingratio.setVisibility(View.VISIBLE);
		}

		textViewClosingRatio.setText(customer.getClosingRatio()==null?"":(int)DoubleUtil.getDecimalDown(customer.getClosingRatio()*100,0)+"%");

		//意向客户不是自己的不能让编辑
		if (App.getLoginUser() != null && App.getLoginUser().getId() != null
				&& !App.getLoginUser().getId().equals(customer.getConsultantId())) {
			imageViewUpdate.setVisibility(View.GONE);
		} else {
			imageViewUpdate.setVisibility(View.VISIBLE);
		}

		// Serial, year name and backup model are only written when non-empty, so a previous text
		// stays on screen otherwise.
		if (StringUtil.isNotEmpty(customer.getSerial())) {
			textViewSerial.setText(customer.getSerial());
		}
		if (StringUtil.isNotEmpty(customer.getYearName())) {
			textViewSerialModel.setText(customer.getYearName());
		}
		if(StringUtil.isNotEmpty(customer.getBackupModelStat())){
			textViewBackupCarType.setText(customer.getBackupModelStat());
		}
	}

	/**
	 * Public hook using the same formatting as showCustomerInfo, for example 0.5 gives "50%" and
	 * null gives an empty text.
	 */
	public void upDateTextViewClosingRatio(Double closingRatio){
		textViewClosingRatio.setText(closingRatio==null?"":(int)DoubleUtil.getDecimalDown(closingRatio*100,0)+"%");
	}

	// 设置编辑框是否可操作
	private void setAllEnabled(boolean b) {
		editTextName.setEnabled(b);
		editTextPhone.setEnabled(b);
		editTextBackupPhone.setEnabled(b);
		editTextWeixin.setEnabled(b);
		editTextReplacementCarType.setEnabled(b);
		editTextCompareCar.setEnabled(b);
		editTextRemark.setEnabled(b);
		editTextAddress.setEnabled(b);
	}

	/**
	 * Sets only the fixed texts of the confirm dialog; its button listeners are attached at each
	 * click because they depend on which number is being saved.
	 */
	private void iniDelDialog() {
		delDialog = new MyDialog(context);
		TextView titile = delDialog.getTitle();
		TextView content = delDialog.getContent();
		Button left = delDialog.getLeft();
		Button right = delDialog.getRight();
		titile.setText("提示");
		content.setText("确认转存到手机吗？");
		left.setText("取消");
		right.setText("确定");
	}

	public void initBottomBtnView() {
		// The "key_customer_is_lose" extra must equal "lose" to show the reactivation button; it
		// is relabelled, wired to onClick, and the change-booking button is hidden. Any other
		// value hides the action bar and the button.
		String isLose = getActivity().getIntent().getExtras().getString("key_customer_is_lose");
		if (StringUtil.isNotEmpty(isLose) && "lose".equals(isLose)) {
			linearBookingCustomerOperate.setVisibility(View.VISIBLE);
			btnInvotLose.setVisibility(View.VISIBLE);
			btnInvotLose.setOnClickListener(this);
			btnInvotLose.setText("战败激活");
			btnChangeBooking.setVisibility(View.GONE);
		} else {
			linearBookingCustomerOperate.setVisibility(View.GONE);
			btnInvotLose.setVisibility(View.GONE);
		}
	}

	@InjectView(R.id.linear_bookingCustomer_operate)
	private LinearLayout linearBookingCustomerOperate;
	@InjectView(R.id.btn_change_booking)
	private Button btnChangeBooking;
	@InjectView(R.id.btn_invote_lose_or_change_info)
	public Button btnInvotLose;

	/**
	 * Choices for the willing level dialog. It stays empty until initBase succeeds, or until its
	 * fallback finds local levels. Every entry starts with the level name followed by four spaces,
	 * which showWillingLevelDialog depends on to cut the name back out.
	 */
	private String[] willingLevelNames = new String[]{};

	/** 意向评级 */
	private void initBase() {
		WillingLevelRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				List<WillingLevelDTO> list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<WillingLevelDTO>>() {
				}.getType());
				if (list != null && list.size() > 0) {
					List<String> willingLevelNameList = new ArrayList<String>();
					for (WillingLevelDTO willingLevelDTO : list) {
						// Numeric texts arriving as decimals are cut at the last dot, for example
						// gapDay "7.0" becomes "7". times is only normalised, or set to "" when
						// empty, when gapDay is non-empty.
						if(StringUtil.isNotEmpty(willingLevelDTO.getGapDay())){
							int dotIndex = willingLevelDTO.getGapDay().lastIndexOf(".");
							if(dotIndex != -1){
								willingLevelDTO.setGapDay(willingLevelDTO.getGapDay().substring(0,dotIndex));
							}
							if(StringUtil.isNotEmpty(willingLevelDTO.getTimes())){
								int timesDotIndex = willingLevelDTO.getTimes().lastIndexOf(".");
								if(timesDotIndex != -1){
									willingLevelDTO.setTimes(willingLevelDTO.getTimes().substring(0,timesDotIndex));
								}
							} else {
								willingLevelDTO.setTimes("");
							}
						}
						WillingLevelService.getInstance().save(willingLevelDTO.toWillingLevel());
						// The display text is the name, four spaces, then the description, or the
						// placeholder "- - - -" when there is none.
						if (StringUtil.isNotEmpty(willingLevelDTO.getRepresent())) {
							willingLevelNameList.add((willingLevelDTO.getName() + "    " + willingLevelDTO.getRepresent()));
						} else {
							willingLevelNameList.add(willingLevelDTO.getName() + "    - - - -");
						}
					}

					// The array is replaced only when the server list is non-empty; an empty list
					// keeps the previous choices.
					willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The fallback list is stricter than the online one: an entry without a
				// description is kept only if its name is none of "O", "F" and "O(订车)", or if the
				// name is empty (&& binds before ||).
				List<WillingLevel> list = WillingLevelService.getInstance().loadAll();
				if (list != null && list.size() > 0) {
					List<String> willingLevelNameList = new ArrayList<String>();
					for (WillingLevel willingLevel : list) {
						if (StringUtil.isNotEmpty(willingLevel.getRepresent())) {
							willingLevelNameList.add(willingLevel.getName() + "    " + willingLevel.getRepresent());
						} else if (!"O".equals(willingLevel.getName()) && !"F".equals(willingLevel.getName()) && !"O(订车)".equals(willingLevel.getName()) || StringUtil.isEmpty(willingLevel.getName())) {
							// With a day value, the text describes the interval, count and
							// first-day push, for example gapDay "3", times "2" and firstRetouch
							// true give "A    每3天推送一次，共2次。建卡当天推送任务". A null firstRetouch is worded
							// as not pushing on the first day.
							if (StringUtil.isNotEmpty(willingLevel.getDay())) {
								StringBuilder levelMsgSb = new StringBuilder("");
								if (willingLevel.getFirstRetouch() != null) {
									levelMsgSb.append(willingLevel.getName()).append("    ")
											.append("每").append(willingLevel.getGapDay()).append("天推送一次，")
											.append("共").append(willingLevel.getTimes()).append("次。")
											.append("建卡当天").append(willingLevel.getFirstRetouch() ? "推送任务" : "不推送任务");
								} else {
									levelMsgSb.append(willingLevel.getName()).append("    ")
											.append("每").append(willingLevel.getGapDay()).append("天推送一次，")
											.append("共").append(willingLevel.getTimes()).append("次。")
											.append("建卡当天不推送任务");
								}
								willingLevelNameList.add(levelMsgSb.toString());
							} else {
								// Without a day value, an entry is listed only when firstRetouch
								// is set; a null firstRetouch drops the level from the choices.
								if(willingLevel.getFirstRetouch() != null) {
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
	}

	/**
	 * The history written by the reactivation flow. showWillingLevelDialog creates it,
	 * updateNoteHistory uploads it, and syncCustomer reads its customer, so it must be set before
	 * either of those runs.
	 */
	History historyLoseChangeWillingLevel;

	private void showWillingLevelDialog() {
		// The listener returns false for every rejected case (offline, nothing chosen, missing
		// customer) and true only after the local saves have been done and the upload started.
		new WillingLevelDialog(getActivity(), willingLevelNames,
				new WillingLevelDialog.WillingLevelSaveListener() {
					@Override
					public boolean save(String willingLevel) {
						if(NetUtil.goodNet()){
							if (willingLevel == null || "".equals(willingLevel)) {
								UIUtil.toastLong("请选择意向等级");
								return false;
							}
							historyLoseChangeWillingLevel = new History();
							// The id is read from the intent rather than the field, and the
							// customer is reloaded from the store, so the update starts from the
							// saved local state.
							Long customerId = getActivity().getIntent().getLongExtra("key_customer_id", 0l);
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
							// The level name is the text before the first four-space separator,
							// for example "H    text" gives "H". This assumes the choice came from
							// willingLevelNames, where every entry contains that separator.
							customer.setWillingLevel(willingLevel.substring(0, willingLevel.indexOf("    ")));
							customer.setIsSync(false);
							// The customer becomes "有效客户", which showCustomerInfo displays as
							// "意向客户", and isSync is cleared until syncCustomer confirms the server
							// update. If someone else owns the record, the logged-in user takes it
							// over as consultant and user.
							customer.setStatus("有效客户");
							if(App.getLoginUser() != null && App.getLoginUser().getId() != null && !App.getLoginUser().getId().equals(customer.getConsultantId())) {
								customer.setConsultantId(App.getLoginUser().getId());
								customer.setUserId(App.getLoginUser().getId());
							}
							CustomerService.getInstance().save(customer);
							historyLoseChangeWillingLevel.setWillingLevel(willingLevel.substring(0, willingLevel.indexOf("    ")));
							historyLoseChangeWillingLevel.setCustomer(customer);
							historyLoseChangeWillingLevel.setReason("备注");
							historyLoseChangeWillingLevel.setRemoteCustomerId(customer.getRemoteId());
							historyLoseChangeWillingLevel.setUser(App.getLoginUser());
							historyLoseChangeWillingLevel.setUserPhone(App.getLoginUser().getPhone());
							historyLoseChangeWillingLevel.setContactOn(new Date());
							historyLoseChangeWillingLevel.setCustomerPhone(customer.getPhone());
							historyLoseChangeWillingLevel.setIsSync(false);
							// Both records are saved locally before any network call, so a later
							// upload failure still leaves the change on the device.
							HistoryService.getInstance().save(historyLoseChangeWillingLevel);
							updateNoteHistory();
						}else{
							UIUtil.toastCenter("请联网后操作");
							return false;
						}
						return true;
					}
				});
	}

	public void updateNoteHistory() {
		// Uploads the reactivation history first; the customer update in syncCustomer only starts
		// after this succeeds.
		HistoryRemoteService.getInstance().add(historyLoseChangeWillingLevel, new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				historyLoseChangeWillingLevel.setIsSync(true);
				historyLoseChangeWillingLevel.setRemoteId(response.getData());
				// The server message is stored as the task message unless it is the specific "no
				// task" text; any non-empty message is still shown as a toast.
				if(!"没有完成任务，木有辛苦钱儿".equals(response.getMessage())){
					historyLoseChangeWillingLevel.setTaskMessage(response.getMessage());
				}
				if(StringUtil.isNotEmpty(response.getMessage())){
					UIUtil.toastLong(response.getMessage() );
				}
				HistoryService.getInstance().save(historyLoseChangeWillingLevel);
				syncCustomer();
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// After a failure the history stays local. The exact "already exists" message
				// marks it synced so it is not sent again; any other failure leaves it unsynced,
				// and the customer update is not attempted.
				UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传B");
				if(StringUtil.isNotEmpty(strMsg) && strMsg.equals("商谈记录已存在！")){
					historyLoseChangeWillingLevel.setIsSync(true);
					HistoryService.getInstance().save(historyLoseChangeWillingLevel);
				} else {
					historyLoseChangeWillingLevel.setIsSync(false);
					HistoryService.getInstance().save(historyLoseChangeWillingLevel);
				}
			}
		});
	}

	public void syncCustomer() {
		// Sends the customer attached to the reactivation history. On success it reloads the
		// stored row by local id to mark it synced, announces the new level, and posts flagReload
		// so the screen restarts.
		if (historyLoseChangeWillingLevel.getCustomer() != null) {
			CustomerRemoteService.getInstance().update(
					historyLoseChangeWillingLevel.getCustomer(), null,
					new AsyncCallBack<Response<String>>() {
						@Override
						public void onSuccess(Response<String> response) {
							super.onSuccess(response);
							Customer customer = CustomerService.getInstance().load(historyLoseChangeWillingLevel.getCustomer().getId());
							customer.setIsSync(true);
							CustomerService.getInstance().save(customer);
							if (StringUtil.isNotEmpty(historyLoseChangeWillingLevel.getCustomer().getWillingLevel())) {
								UIUtil.toastCenter("该客户成功激活为您的"+historyLoseChangeWillingLevel.getCustomer().getWillingLevel()+"级意向客户");
							}
							Message msg = new Message();
							msg.what = flagReload;
							handler.sendMessage(msg);
						}
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							// Only errorNo 103000 gets handling here: a toast and closing the
							// screen. Other failures leave the customer unsynced.
							if (errorNo == 103000) {
								UIUtil.toastLong("号码已存在");
								getActivity().finish();
							}
						}
					});
		}
	}

	@NBSInstrumented
	class LoadCallback extends AsyncCallBack<Response<Page<HistoryDTO>>> {

		private int type;

		public LoadCallback(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(Response<Page<HistoryDTO>> response) {
			super.onSuccess(response);
			dismissLoadingView();
			if (response.getData().getData() != null && response.getData().getData().size() > 0) {
				for (HistoryDTO historyDTO : response.getData().getData()) {
					// The history's user is cached locally only when no user with that id is
					// stored yet.
					if(historyDTO.getUser() != null && historyDTO.getUser().getId() != null && UserService.getInstance().load(historyDTO.getUser().getId()) == null){
						UserService.getInstance().save(historyDTO.getUser().toUser());
					}

					try {
						// A voice record is stored from the server copy; if one with the same name
						// already exists, its local isSync flag is carried over. Errors here are
						// logged and skip only the voice record, not the history.
						if (historyDTO.getVoiceRecord() != null){
							VoiceRecord voiceRecord = historyDTO.getVoiceRecord().toVoiceRecord();
							VoiceRecord voiceRecordLocal = VoiceRecordService.getInstance().load(voiceRecord.getName());
							if (voiceRecordLocal == null){
								VoiceRecordService.getInstance().save(voiceRecord);
							}else {
								voiceRecord.setIsSync(voiceRecordLocal.getIsSync());
								VoiceRecordService.getInstance().save(voiceRecord);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					// Each history is attached to the current customer. A local row with the same
					// remote id lends its primary key, so save updates that row instead of
					// inserting a duplicate.
					History history = historyDTO.toHistory();
					history.setCustomer(customer);

					History historyLocal = HistoryService.getInstance().getByRemoteId(history.getRemoteId());
					if (historyLocal != null) {
						history.setId(historyLocal.getId());
					}

					HistoryService.getInstance().save(history);
				}

				// historyList is rebuilt after all merges, using the remote id when a customer is
				// loaded.
				if (customer != null) {
					historyList = HistoryService.getInstance().listByCustomerId(
							customerId, customer.getRemoteId());
				} else {
					historyList = HistoryService.getInstance().listByCustomerId(
							customerId, null);
				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			dismissLoadingView();
			try {
				Gson gson = new Gson();
				// The failure message is parsed as a JSON Response, and its message, if any, is
				// shown. A message that does not parse shows the network hint instead.
				Response response = gson.fromJson(strMsg, Response.class);
				if( !TextUtils.isEmpty(response.getMessage()) ) {
					UIUtil.toastLong(response.getMessage());
				}
			} catch( Exception e ) {
				UIUtil.toastLong("请检查网络连接");
			}

		}
	}

	public void reLoadHistory() {
		// Requests the remote histories of the current customer with the arguments 0, 2000 and 0,
		// and merges them through LoadCallback.
		HistoryRemoteService.getInstance().view(
				0,
				2000,
				0,
				customer,
				new LoadCallback(0));
	}

	/**
	 * Redirects to the booking detail screen after a 500 ms delay on `handler`. With a network
	 * answer, the status must be "订车客户" and the level "O(订车)"; without one, the status alone is
	 * enough. In every other case the screen stays.
	 */
	public void toCustomerInfoBooking(boolean isNetOk) {
		if (isNetOk) {
			if (customer != null
					&& StringUtil.isNotEmpty(customer.getStatus())
					&& customer.getStatus().equals("订车客户")
					&& StringUtil.isNotEmpty(customer.getWillingLevel())
					&& customer.getWillingLevel().equals("O(订车)")) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						XLog.d("7777777777 handler CustomerInfoWillingFragment");
						// 当客户状态是订车客户并且意向等级是O(订车)时，跳转订车联系人详情页面
						Intent intent = new Intent(context, CustomerInfoBookingScreen.class);
						intent.putExtra("key_customer_id", customerId);
						startActivity(intent);
						getActivity().finish();
					}
				}, 500);

			}
		} else {
			if (customer != null
					&& StringUtil.isNotEmpty(customer.getStatus())
					&& customer.getStatus().equals("订车客户")) {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						XLog.d("88888888888 handler CustomerInfoWillingFragment");
						Intent intent = new Intent(context, CustomerInfoBookingScreen.class);
						intent.putExtra("key_customer_id", customerId);
						startActivity(intent);
						getActivity().finish();
					}
				}, 500);
			}
		}


	}

	/**
	 * Message code for `handler` that restarts this screen after a successful reactivation.
	 */
	private static final int flagReload = 100;
	/**
	 * Started lazily once by initBaseHandler and quit in onDestroy; InitBaseHandler runs on its
	 * looper.
	 */
	HandlerThread handlerThread;
	InitBaseHandler initBaseHandler;

	/**
	 * Creates the thread and its handler only once, then sends one message. Each call therefore
	 * triggers exactly one initSyncCustomerWithHistory run on the background thread.
	 */
	public void initBaseHandler() {
		if (handlerThread == null) {
			handlerThread = new HandlerThread("handlerThreadCustomerInfoWillingFragment");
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
		// quit() drops any sync messages still queued, so none run after the fragment is gone.
		if (handlerThread != null) {
			handlerThread.quit();
		}
		super.onDestroy();
	}

	/**
	 * Handles every message the same way, whatever its code, by running
	 * initSyncCustomerWithHistory on the looper it was built with. The no-argument constructor
	 * uses the current thread's looper instead.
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
			initSyncCustomerWithHistory();
		}
	}

	/**
	 * Used by initView, which formats its text together with the other labels.
	 */
	@InjectView(R.id.text_view_customer_info_new_fragment_remark_label)
	public TextView textViewRemarkLable;
}
