/*
 * Shows one customer's detail record in a fragment and keeps the local database copy in step with
 * the server. initData reads the customer id from the host activity's intent and disables the text
 * fields. initAllData then loads the local Customer, renders it through showCustomerInfo, and
 * picks one of three sync paths based on the remote id and the sync flag. Sync callbacks may call
 * toCustomerInfoBooking, which after 500 ms swaps this screen for the booking screen when the
 * customer has the booked status. Clicks go through onClick to edit, follow, SMS, contact export
 * and the lost-customer reactivation chain: initBase, then showWillingLevelDialog, then
 * updateNoteHistory, then syncCustomer.
 */
package cn.obrotec.sa.ui.fragment;

import android.app.Activity;
import android.content.Context;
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
import cn.obrotec.sa.ui.CustomerInfoBookingNewScreen;
import cn.obrotec.sa.ui.CustomerInfoNewScreen;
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
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * One onClick switch keyed on view id handles every view this fragment registers itself on. The
 * InjectView fields are filled by id from the layout named in getContentView, so renaming an id
 * there means changing the annotation here too.
 */
public class CustomerInfoFragment extends StateFragment implements View.OnClickListener {

	@InjectView(R.id.linear_bookingCustomer_operate)
	private LinearLayout linearBookingCustomerOperate;
	@InjectView(R.id.linear_basic_line1)
	private LinearLayout linearBasicLine1;
	@InjectView(R.id.linear_basic_line2)
	private LinearLayout linearBasicLine2;
	/**
	 * Only initBottomBtnView attaches this fragment as the button's click listener, so the
	 * reactivation case in onClick can only fire when the intent marks the customer as lost.
	 */
	@InjectView(R.id.btn_invote_lose_or_change_info)
	public Button btnInvotLose;
	@InjectView(R.id.btn_change_booking)
	private Button btnChangeBooking;
	
	
	
	@InjectView(R.id.textview_seperator_loser)
	private TextView textViewSeperatorLoser;
	
	@InjectView(R.id.linear_customer_info_new_fragment_loser)
	private LinearLayout linearLoser;
	@InjectView(R.id.text_view_customer_info_new_fragment_loser)
	private TextView textViewLoser;
	
	@InjectView(R.id.text_view_customer_info_new_fragment_serial_model)
	public TextView textViewSerialModel;
	
	
	@InjectView(R.id.linear_customer_info_new_fragment_closingratio)
	private LinearLayout linearClosingratio;
	@InjectView(R.id.text_view_customer_info_new_fragment_closingratio)
	private TextView textViewClosingRatio;


	@InjectView(R.id.edit_text_customer_info_new_fragment_name)
	private EditText editTextName;
	@InjectView(R.id.edit_text_customer_info_new_fragment_phone)
	private EditText editTextPhone;
	@InjectView(R.id.text_view_customer_info_new_fragment_serial)
	private TextView textViewSerial;
	
	@InjectView(R.id.text_view_customer_info_new_fragment_backupCarType)
	private TextView textViewBackupCarType;
	
	@InjectView(R.id.text_view_customer_info_new_fragment_quoteInfo)
	private TextView textViewQuoteInfo;
	@InjectView(R.id.text_view_customer_info_new_fragment_promotion)
	private TextView textViewPromotion;
	
	@InjectView(R.id.image_view_customer_info_new_fragment_sms)
	private ImageView imageViewSms;
	
	@InjectView(R.id.text_view_customer_info_new_fragment_status)
	private TextView textViewStatus;
	@InjectView(R.id.text_view_customer_info_new_fragment_creator)
	private TextView textViewConsultant;
	@InjectView(R.id.text_view_customer_info_new_fragment_owner)
	private TextView textViewOwner;
	@InjectView(R.id.text_view_customer_info_new_fragment_date)
	private TextView textViewCreateOn;
	@InjectView(R.id.text_view_customer_info_new_fragment_create_reason)
	private TextView textViewCreateReason;
	
	@InjectView(R.id.text_view_customer_info_new_fragment_profession)
	private TextView textViewProfession;
	@InjectView(R.id.text_view_customer_info_new_fragment_age_group)
	private TextView textViewAgeGroup;
	@InjectView(R.id.text_view_customer_info_new_fragment_willing_level)
	private TextView textViewWillingLevel;

	@InjectView(R.id.text_view_customer_info_new_fragment_birthday)
	private TextView textViewBirthday;
	
	@InjectView(R.id.text_view_customer_info_new_fragment_replace)
	private TextView textViewReplace;
	@InjectView(R.id.text_view_customer_info_new_fragment_sex)
	private TextView textViewSex;
	
	@InjectView(R.id.text_view_customer_info_new_fragment_marketing_campaign)
	private TextView textViewMarketingCampaign;
	
	@InjectView(R.id.linear_layout_customer_info_new_fragment_buy_car)
	private LinearLayout linearLayoutBuyCar;
	@InjectView(R.id.text_view_customer_info_new_fragment_buy_car)
	private TextView textViewBuyCar;
	
	@InjectView(R.id.linear_layout_customer_info_new_fragment_replacement_car_type)
	private LinearLayout linearLayoutReplacementCarType;
	@InjectView(R.id.text_view_customer_info_new_fragment_replacement_car_type)
	private TextView textViewReplacementCarType;
	
	@InjectView(R.id.linear_layout_customer_info_new_fragment_replacement_mileage)
	private LinearLayout linearLayoutMileage;
	@InjectView(R.id.edit_text_customer_info_new_fragment_replacement_car_type)
	private EditText editTextReplacementCarType;
	@InjectView(R.id.textview_customer_info_new_fragment_replacement_mileage)
	private TextView textViewmileage;
	
	@InjectView(R.id.image_view_customer_info_new_fragment_transfer_contact)
	private ImageView imageViewTransferContact;
	@InjectView(R.id.text_view_customer_info_new_fragment_replace_buy_car)
	private TextView textViewReplaceBuyCar;
	@InjectView(R.id.text_view_customer_info_new_fragment_replacement_mileage)
	private TextView textViewMileage;
	@InjectView(R.id.linear_layout_customer_info_new_fragment_compare_car)
	private LinearLayout linearLayoutCompareCar;
	@InjectView(R.id.edit_text_customer_info_new_fragment_compare_car)
	private EditText editTextCompareCar;
	@InjectView(R.id.linear_layout_customer_info_new_fragment_remark)
	private LinearLayout linearLayoutRemark;
	@InjectView(R.id.edit_text_customer_info_new_fragment_remark)
	private EditText editTextRemark;
	
	@InjectView(R.id.image_view_customer_info_new_fragment_attention)
	private ImageView imageViewAttention;

	@InjectView(R.id.text_view_customer_info_new_fragment_update)
	private TextView textViewUpdate;
	@InjectView(R.id.image_view_customer_info_new_fragment_update)
	private ImageView imageViewUpdate;
	
	@InjectView(R.id.text_view_customer_info_new_fragment_willing_level_)
	private TextView textViewWillingLevel_;
	@InjectView(R.id.image_view_customer_info_new_fragment_backup_transfer_contact)
	private ImageView imageViewBackUpTransferContact;

	@InjectView(R.id.text_view_customer_info_new_fragment_phone_)
	private TextView textViewPhone_;
	
	@InjectView(R.id.text_view_customer_info_new_fragment_backup_phone_)
	private TextView textViewBackupPhone_;
	@InjectView(R.id.edit_text_customer_info_new_fragment_backup_phone)
	private EditText editTextBackupPhone;

	@InjectView(R.id.edit_text_customer_info_new_fragment_weixin)
	private EditText editTextWeixin;
	@InjectView(R.id.text_view_customer_info_new_fragment_pre_pay_mode)
	private TextView textViewPrePayMode;
	@InjectView(R.id.text_view_customer_info_new_fragment_pre_order)
	private TextView textViewPreOrder;

	@InjectView(R.id.edit_text_customer_info_new_fragment_address)
	private EditText editTextAddress;

	private Context context;
	/**
	 * The customer currently shown and acted on. It is reassigned in initView, initAllData, the
	 * server-query callback in initAllData and onResume. The onClick handlers therefore act on
	 * whichever load ran last.
	 */
	private Customer customer;
	/**
	 * Local history rows for this customer, captured in initAllData before any upload. The
	 * add-customer callback iterates this list to upload every row present at that moment.
	 */
	private List<History> historyList;
	/**
	 * Local database id of the customer. A value of 0 means the intent supplied none, and initData
	 * finishes the activity in that case.
	 */
	Long customerId = 0L;
	/**
	 * Indexed directly by Customer.getPrePayMode(), so stored values have to lie in 0..2. For
	 * example, a stored 1 shows the second label.
	 */
	private String[] prePayModeNames = { "全款", "分期", "先全款后分期"};
	/**
	 * Indexed directly by Customer.getPreOrder(), so stored values have to lie in 0..5. For
	 * example, a stored 0 shows the first label.
	 */
	private String[] preOrderNames = { "7天内", "15天内", "1个月内", "3个月内", "半年内", "半年以上" };
	/**
	 * Campaign looked up from the local table. It is assigned only when the customer carries a
	 * campaign id, and otherwise the stored campaign name string is used for display.
	 */
	private MarketingCampaign marketingCampaign;
	
 	/**
 	 * A single confirmation dialog shared by both contact-export icons. Each click replaces its
 	 * right-button listener, so confirming acts on the number of whichever icon was pressed last.
 	 */
 	private MyDialog delDialog;
	private String name;
	private String phone;
	/**
	 * Sale event id from the intent. It is carried into the restart intent built by the handler,
	 * so the reloaded screen gets the same value.
	 */
	private String saleEventId;
	/**
	 * Labels for the willing-level dialog. The array stays empty until initBase fills it from the
	 * server or from the local table. onClick uses the zero length to start a fetch instead of
	 * opening the dialog.
	 */
	private String[] willingLevelNames = new String[] {};
	/**
	 * History row created when the reactivation dialog is confirmed. updateNoteHistory and
	 * syncCustomer both read this field after the dialog returns, so it must be set before either
	 * runs.
	 */
	History historyLoseChangeWillingLevel;

	@Override
	protected int getContentView() {
		return R.layout.customer_info_new_fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	

	/**
	 * Stores an id directly. initData assigns the intent's key_customer_id value, so any id set
	 * here before initData runs is replaced.
	 */
	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	/**
	 * Loads the customer by customerId and picks a sync path. With no remote id, the customer was
	 * never uploaded, so it is added and its histories follow. With the sync flag true, the server
	 * copy is fetched and shown. Otherwise the local edits are pushed with update. The fetch and
	 * update paths end in toCustomerInfoBooking on both success and failure.
	 */
	public void initAllData() {
		XLog.d("~#######************~~~CustomerInfoFragment initAllData");
		customer = CustomerService.getInstance().load(customerId);
		if (customer == null) {
			UIUtil.toastLong("数据加载失败");
			// getActivity() can return null once the fragment is detached, so the finish call sits
			// inside a try block.
			try {
				getActivity().finish();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			XLog.e("~222222222222" + customer.getPhone() + ",status=" + customer.getStatus() + ",serialId="
					+ customer.getSerialId());
			if (customer != null) {
				// Histories are matched by both the local id and the remote id, and are loaded
				// before any network call so the add callback has the list ready.
				historyList = HistoryService.getInstance().listByCustomerId(customerId,customer.getRemoteId());
			}
			showCustomerInfo(customer);
			if (customer.getRemoteId() == null) {
				// 客户尚未上传：先上传客户，再上传本地商谈记录
				Serial serial = SerialService.getInstance().getByName(customer.getSerial());
				if (serial == null && !StringUtil.isNotEmpty(customer.getSerial())
						&& !StringUtil.isNotEmpty(customer.getYearName())
						&& !StringUtil.isNotEmpty(customer.getModelStat())) {
					UIUtil.toastLong("同步数据失败，请先设置意向车型");
				} else {
					// Posts the customer with an empty History. The response object is read for
					// _id, eventId and an optional toastMsg.
					CustomerRemoteService.getInstance().addCustomerWithHistory(customer, new History(), null, null,
							new AsyncCallBack<Response<JsonObject>>() {
						@Override
						public void onSuccess(Response<JsonObject> response) {
							super.onSuccess(response);
							String customerId = null;
							String eventId = null;
							try {
								// Both ids are read before the save below. A parse failure leaves
								// whatever was not read as null, and execution still continues to
								// the save.
								customerId = response.getData().get("_id").getAsString();
								eventId = response.getData().get("eventId").getAsString();
							} catch (Exception e1) {
								UIUtil.toastCenter("服务器返回错误，创建不成功");
							}
							customer.setRemoteId(customerId);
							customer.setSaleEventId(eventId);
							customer.setIsSync(true);
							CustomerService.getInstance().save(customer);
							try {
								// The text-bearing toast appears only when toastMsg and eventId
								// are both non-empty. A missing toastMsg key makes getAsString
								// throw into the empty catch, so no toast is shown.
								String toastMsg = response.getData().get("toastMsg").getAsString();
								if (!TextUtils.isEmpty(toastMsg)) {
									if (!TextUtils.isEmpty(eventId)) {
										UIUtil.toastLongCenter("创建成功\n" + toastMsg);
									}
								} else {
									UIUtil.toastLongCenter("创建成功");
								}
							} catch (Exception e1) {}
							// Histories are uploaded only after the customer has a remote id. Each
							// callback saves its own row, so one failed upload does not affect the
							// others.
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
										// The server's duplicate-record message is treated as
										// already uploaded. The row is marked synced but keeps no
										// remote id.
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
			} else if (customer.getIsSync() != null && customer.getIsSync()) {
				// 已同步：从服务器拉取最新客户信息
				CustomerRemoteService.getInstance().queryBySId(customer.getSaleEventId(),
						new AsyncCallBack<Response<CustomerDTO>>() {
					@Override
					public void onSuccess(Response<CustomerDTO> response) {
						super.onSuccess(response);
						// A null payload is handled as a deleted customer. The user is offered a
						// re-login through App.logout instead of being shown data that no longer
						// exists on the server.
						if (response.getData() != null) {
							// The field is replaced with the server copy. The local row is found
							// by remote id plus sale event id so its primary key is reused, and an
							// empty server serial id keeps the local one. When no local row
							// matches, the server copy is shown but not saved.
							customer = response.getData().toCustomer();
							Customer localCustomer = CustomerService.getInstance()
									.getByRemoteIdOwn(customer.getRemoteId(), customer.getSaleEventId());
							if (localCustomer != null) {
								XLog.d("localCustomer serialID=" + localCustomer.getSerialId());
								customer.setId(localCustomer.getId());
								if (StringUtil.isEmpty(customer.getSerialId())
										&& StringUtil.isNotEmpty(localCustomer.getSerialId())) {
									customer.setSerialId(localCustomer.getSerialId());
								}
								CustomerService.getInstance().save(customer);
							}
							showCustomerInfo(customer);
							// The booking check runs only after the fresh copy is on screen, using
							// the online rule that also requires the booked willing level.
							toCustomerInfoBooking(true);
						} else {
							UIUtil.confirm(App.getApp(), "", "客户已删除，建议您重新登录", "重新登录",
									new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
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
						// On failure the local copy stays on screen. The booking check runs with
						// isNetOk false, which matches on the status alone.
						toCustomerInfoBooking(false);
					}
				});
			} else {
				// 本地有未同步的修改：上传客户
				CustomerRemoteService.getInstance().update(customer, null, new AsyncCallBack<Response<String>>() {
					@Override
					public void onSuccess(Response<String> response) {
						super.onSuccess(response);
						// The sync flag is set only after the server accepts the update, so a
						// failed call leaves the customer flagged for upload on the next
						// initAllData.
						customer.setIsSync(true);
						CustomerService.getInstance().save(customer);
						toCustomerInfoBooking(true);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						toCustomerInfoBooking(false);
					}
				});
			}
		}
	}

	/**
	 * Copies the customer's fields into the views. Missing sex and replace values get defaults
	 * written back into the passed object, but that object is not saved here.
	 */
	private void showCustomerInfo(Customer customer) {
		XLog.d("CustomerInfoFragment showCustomerInfo customer.id=" + customer.getId()
				+ ",remoteId=" + (customer.getRemoteId() == null ? "null"
				: customer.getRemoteId() + ",serialId=" + customer.getSerialId()));
		// 客户姓名
		editTextName.setText(customer.getName());
		editTextPhone.setText(customer.getPhone());
		
		// A null sex becomes the male label both on screen and in the object, so the equals check
		// below never sees null. Any other value shows the female label.
		if(customer.getSex() == null){
			textViewSex.setText("男");
			customer.setSex("男");
		}
		if(customer.getSex().equals("男")){
			textViewSex.setText("男");
		}else{
			textViewSex.setText("女");
		}
		textViewConsultant.setText(customer.getCreator());
		// 所有者
		if(customer.getConsultant() != null){
			textViewOwner.setText(customer.getConsultant());
		}
		textViewCreateReason.setText(customer.getCreateReason());
		if (customer.getCreatedOn() != null) {
			textViewCreateOn.setText(Constants.SDF_YMD.format(customer
					.getCreatedOn()));
		}
		// Rejected and valid statuses both show the intention label and hide the booking-operation
		// row. Every other status is shown as stored, and only the lost status reveals the
		// operator row.
		if("已驳回".equals(customer.getStatus()) || "有效客户".equals(customer.getStatus())){
			textViewStatus.setText("意向客户");
			linearBookingCustomerOperate.setVisibility(View.GONE);
		}else{
			textViewStatus.setText(customer.getStatus());
			
			if (customer.getStatus() != null
					&& "战败客户".equals(customer.getStatus())) {
				linearLoser.setVisibility(View.VISIBLE);
				textViewSeperatorLoser.setVisibility(View.VISIBLE);
				textViewLoser.setText(customer.getOperator() == null ? "" : customer.getOperator());
			}else{
				linearLoser.setVisibility(View.GONE);
				textViewSeperatorLoser.setVisibility(View.GONE);
			}

		}
		
		// 意向等级
		textViewWillingLevel.setText(customer.getWillingLevel());
		
		// 职业
		textViewProfession.setText(customer.getJob());
		// 年龄段
		textViewAgeGroup.setText(customer.getAge());

		XLog.d("CCCCCCCCCCCCCCCCCOMMMMMMMMMMMMMM customerInfoFragment birthday=" + customer.getBirthday());
		if(customer.getBirthday() != null){
			textViewBirthday.setText(Constants.SDF_YMD.format(customer.getBirthday()));
		}else{
			textViewBirthday.setText("");
		}
		
		
		// 是否置换
		if(customer.getReplace() == null){
			textViewReplace.setText("不置换");
			customer.setReplace("不置换");
		}
		if(customer.getReplace().equals("置换")){
			textViewReplace.setText("置换");
		}else{
			textViewReplace.setText("不置换");
		}
		
		// Prefers the campaign name from the local table. If none is found there, it falls back to
		// the name string stored on the customer.
		if(customer.getCampaignId() != null){
			marketingCampaign = MarketingCampaignService.getInstance().load(customer.getCampaignId());
		}
		if (marketingCampaign != null) {
			// 活动渠道
			textViewMarketingCampaign.setText(marketingCampaign.getName());
		}else if(StringUtil.isNotEmpty(customer.getMarketingCampaignName())){
			textViewMarketingCampaign.setText(customer.getMarketingCampaignName());
		}
		
		//置换信息
		if (StringUtil.isNotEmpty(customer.getReplaceCarType())) {
			// 置换车型
			editTextReplacementCarType.setText(customer.getReplaceCarType());
		}else{
			editTextReplacementCarType.setText("");
		}
		if(customer.getReplaceBuyOn() != null){
			// 置换购买时间
			textViewReplaceBuyCar.setText(Constants.SDF_YM
					.format(customer.getReplaceBuyOn()));
		}else{
			textViewReplaceBuyCar.setText("");
		}
			
		if (StringUtil.isNotEmpty(customer.getCompareCar())) {
			editTextCompareCar.setText(customer.getCompareCar());
		}else{
			editTextCompareCar.setText("");
		}
		
		if (StringUtil.isNotEmpty(customer.getRemarkB())) {
			editTextRemark.setText(customer.getRemarkB());
		}else{
			editTextRemark.setText("");
		}
		// The address shown is city, then district, then street, with each empty part skipped. For
		// example, city A, an empty district and street B give AB.
		String pcd = (StringUtil.isNotEmpty(customer.getCity()) ? customer.getCity() : "") + (StringUtil.isNotEmpty(customer.getDistrict()) ? customer.getDistrict() : "");
		if (StringUtil.isNotEmpty(customer.getAddress())) {
			editTextAddress.setText(pcd + customer.getAddress());
		}else{
			editTextAddress.setText(pcd);
		}
		
		if(customer.getReplaceMileage() != null){
			// Mileage is stored as a number, and the distance unit label is appended for display.
			textViewMileage.setText(customer.getReplaceMileage().toString()+" 公里");
		}else{
			textViewMileage.setText("");
		}
		
		// The backup-phone export icon is shown only when a backup number exists. It hides again
		// when the number is cleared.
		if(StringUtil.isNotEmpty(customer.getBackupPhone())){
			editTextBackupPhone.setText(customer.getBackupPhone());
			imageViewBackUpTransferContact.setVisibility(View.VISIBLE);
		}else{
			editTextBackupPhone.setText("");
			imageViewBackUpTransferContact.setVisibility(View.GONE);
		}
		if (StringUtil.isNotEmpty(customer.getWeixin())) {
			editTextWeixin.setText(customer.getWeixin());
		}else{
			editTextWeixin.setText("");
		}
		if (customer.getPrePayMode() != null) {
			textViewPrePayMode.setText(prePayModeNames[customer.getPrePayMode()]);
		}else{
			textViewPrePayMode.setText("");
		}
		if (customer.getPreOrder() != null) {
			textViewPreOrder.setText(preOrderNames[customer.getPreOrder()]);
		}else{
			textViewPreOrder.setText("");
		}
		if(StringUtil.isNotEmpty(customer.getQuoteInfo())){
			textViewQuoteInfo.setText(customer.getQuoteInfo());
		}else{
			textViewQuoteInfo.setText("");
		}
		if(StringUtil.isNotEmpty(customer.getPromotion())){
			textViewPromotion.setText(customer.getPromotion());
		}else{
			textViewPromotion.setText("");
		}
		
		// A lost customer shows the backup car type and hides the follow icon and the closing
		// ratio. Any other status shows the follow icon, with a null flag drawn as not followed.
		if("战败客户".equals(customer.getStatus())){
			textViewBackupCarType.setVisibility(View.VISIBLE);
			imageViewAttention.setVisibility(View.GONE);
			linearClosingratio.setVisibility(View.GONE);
			linearBasicLine1.setVisibility(View.VISIBLE);
		}else{
			imageViewAttention.setVisibility(View.VISIBLE);
			if(customer.getAttention() == null || !customer.getAttention()){
				imageViewAttention.setImageResource(R.drawable.attention_no);
			}else{
				imageViewAttention.setImageResource(R.drawable.attention_yes);
			}
			linearClosingratio.setVisibility(View.VISIBLE);
			linearBasicLine1.setVisibility(View.GONE);
		}
		
		// The ratio is stored as a fraction, scaled by 100 and cut to a whole number. For example,
		// 0.456 becomes 45.6 and shows as 45%. A null ratio shows nothing.
		textViewClosingRatio.setText(customer.getClosingRatio() == null ? "" : (int)DoubleUtil.getDecimalDown(customer.getClosingRatio() * 100,0) + "%");
		// The edit icon is hidden only when a logged-in user with an id differs from the
		// consultant. With no login user, it stays visible.
		if(App.getLoginUser() != null && App.getLoginUser().getId() != null && !App.getLoginUser().getId().equals(customer.getConsultantId())){
			imageViewUpdate.setVisibility(View.GONE);
		}else{
			imageViewUpdate.setVisibility(View.VISIBLE);
		}
		// Series, year and backup type are written only when non-empty, so text from an earlier
		// call remains when the new value is empty.
		if(StringUtil.isNotEmpty(customer.getSerial())){
			textViewSerial.setText(customer.getSerial());
		}
		
		if(StringUtil.isNotEmpty(customer.getYearName())){
			textViewSerialModel.setText(customer.getYearName());
		}
		
		if(StringUtil.isNotEmpty(customer.getBackupModelStat())){
			textViewBackupCarType.setText(customer.getBackupModelStat());
		}

	}
	
	/**
	 * Toggles only the EditText fields. initData passes false, so edits on this screen go through
	 * the form screen opened from onClick.
	 */
	private void setAllEnabled(boolean enabled) {
		editTextName.setEnabled(enabled);
		editTextPhone.setEnabled(enabled);
		editTextBackupPhone.setEnabled(enabled);
		editTextWeixin.setEnabled(enabled);
		
		editTextReplacementCarType.setEnabled(enabled);
		editTextCompareCar.setEnabled(enabled);
		editTextRemark.setEnabled(enabled);

		editTextAddress.setEnabled(enabled);
	}
	

	/**
	 * Any result other than cancel reloads the customer. Result code 8, and separately any
	 * returned intent, ask the history fragment to reload, so one result can trigger both reloads.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		XLog.d("~#######************~~~CustomerInfoFragment resultCode="+ resultCode+",requestCode="+requestCode +",CustomerInfoScreen onActivityResult");
		if(resultCode != Activity.RESULT_CANCELED){
			initAllData();
		}	
		if (resultCode == 8) {
			XLog.d("刷新客户的商谈历史~~~");
			// The history fragment's static instance is null when that fragment does not exist, so
			// it is checked before each call.
			if(CustomerInfoHistoryFragment.instance != null){
				CustomerInfoHistoryFragment.instance.reLoadHistoryBySms();
			}
			
		}
		
		if (data != null) {
			String dd = data.getStringExtra("data");
			XLog.d("CustomerInfoScreen onActivityResult = " + (dd == null ? "null":dd));
			if(CustomerInfoHistoryFragment.instance != null){
				CustomerInfoHistoryFragment.instance.reLoadHistoryBySms();
			}
		}
	}

	/**
	 * Reads the id with 0 as the default, and a missing id ends the activity. Fields are disabled
	 * before initAllData fills them, and initBottomBtnView runs last.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		XLog.d("~#######************~~~CustomerInfoFragment initData");
		customerId = getActivity().getIntent().getLongExtra("key_customer_id", 0l);
		XLog.d("CustomerInfoFragment customerId=" + customerId);
		if (customerId == 0l) {
			UIUtil.toastLong("参数传递失败");
			try {
				getActivity().finish();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		} else {
			setAllEnabled(false);
			initAllData();
			initBottomBtnView();
		}
	}
	
	@Override
	protected void initView(View view) {
		super.initView(view);
		PushAgent.getInstance(App.getApp()).onAppStart();
		context = getActivity();
		// A placeholder customer gives the handlers an object before the real one is loaded. Name
		// and phone from the intent are shown right away when non-empty.
		customer = new Customer();

		name = getActivity().getIntent().getExtras().getString("key_customer_name");
		phone = getActivity().getIntent().getExtras().getString("key_customer_phone");
		saleEventId = getActivity().getIntent().getStringExtra("key_customer_saleevent_id");;
		
		if (null!=name&&!"".equals(name)) {
			editTextName.setText(name);
		}
		if (null!=phone&&!"".equals(phone)) {
			editTextPhone.setText(phone);
		}
		
		// The export dialog is built here once. Its button listeners are set later in onClick.
		registerListener();
		iniDelDialog();

	}

	/**
	 * The reactivation button is not registered here. initBottomBtnView attaches it, and only for
	 * lost customers.
	 */
	private void registerListener() {
		imageViewSms.setOnClickListener(this);
		imageViewTransferContact.setOnClickListener(this);
		imageViewBackUpTransferContact.setOnClickListener(this);
		textViewUpdate.setOnClickListener(this);
		imageViewAttention.setOnClickListener(this);
		imageViewUpdate.setOnClickListener(this);
	}

	/**
	 * Page analytics follow visibility inside the pager, so start and end are recorded per page
	 * rather than per activity.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			MobclickAgent.onPageStart("CustomerInfoFragment");
			MobclickAgent.onResume(App.getApp());
		} else {
			MobclickAgent.onPageEnd("CustomerInfoFragment");
			MobclickAgent.onPause(App.getApp());
		}
	}

	/**
	 * Reloads the customer from the local table and refreshes only the closing ratio. The try
	 * block keeps a missing row or a view that is not yet ready from ending the resume.
	 */
	@Override
	public void onResume() {
		super.onResume();
		XLog.d("~#######************~~~CustomerInfoFragment onResume");
		customer = CustomerService.getInstance().load(customerId);
		
			try {
				textViewClosingRatio.setText(customer.getClosingRatio() == null ? "" : (int) DoubleUtil.getDecimalDown(customer.getClosingRatio() * 100, 0) + "%");
			} catch (Exception e) {
				e.printStackTrace();
			}
	}
	
	
	/**
	 * Handles a downloaded page of histories. It stores new users and voice records, merges each
	 * history into the local table by remote id, then reloads historyList.
	 */
	class LoadCallback extends
	AsyncCallBack<Response<Page<HistoryDTO>>> {
		private int type;

		public LoadCallback(int type) {
			this.type = type;
		}

		@Override
		public void onSuccess(Response<Page<HistoryDTO>> response) {
			super.onSuccess(response);
			dismissLoadingView();
			if (response.getData().getData() != null
					&& response.getData().getData().size() > 0) {
				for (HistoryDTO historyDTO : response.getData().getData()) {

					/**同步User*/
					if (historyDTO.getUser() != null
							&& historyDTO.getUser().getId() != null
							&& UserService.getInstance().load(historyDTO.getUser().getId()) == null) {
						UserService.getInstance().save(historyDTO.getUser().toUser());
					}

					//同步VoiceRecord
					try {
						if (historyDTO.getVoiceRecord() != null) {
							VoiceRecord voiceRecord = historyDTO.getVoiceRecord().toVoiceRecord();
							// Voice records are matched by name. An existing local sync flag is
							// copied onto the server copy so its upload state survives the save.
							VoiceRecord voiceRecordLocal = VoiceRecordService.getInstance().load(voiceRecord.getName());
							if(voiceRecordLocal == null){
								VoiceRecordService.getInstance().save(voiceRecord);
							}else{
								voiceRecord.setIsSync(voiceRecordLocal.getIsSync());
								VoiceRecordService.getInstance().save(voiceRecord);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					// Each history is attached to the current customer field. When a row with the
					// same remote id exists, its local id is reused, so the save updates that row
					// instead of adding a duplicate.
					History history = historyDTO.toHistory();

					history.setCustomer(customer);
					
					History historyLocal = HistoryService.getInstance().getByRemoteId(history.getRemoteId());
					if(historyLocal != null){
						history.setId(historyLocal.getId());
					}
					HistoryService.getInstance().save(history);
				}
				// Reloads the list from the local table after the merge. With no customer loaded,
				// it matches by local id only.
				if(customer != null){
					historyList = HistoryService.getInstance().listByCustomerId(
							customerId,customer.getRemoteId());
				}else{
					historyList = HistoryService.getInstance().listByCustomerId(
							customerId,null);
				}
			}
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			dismissLoadingView();
			try {
				// The failure text is parsed as a JSON Response to show the server message. A
				// parse error falls back to the network-check toast.
				Response<?> response = new Gson().fromJson(strMsg,Response.class);
				if(!TextUtils.isEmpty(response.getMessage())){
					UIUtil.toastLong(response.getMessage());
				}
			} catch (Exception e) {
				UIUtil.toastLong("请检查网络连接");
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.text_view_customer_info_new_fragment_update:
			// Only the owning consultant may edit. App.getLoginUser() must be non-null here.
			if (!(App.getLoginUser().getId().equals(customer.getConsultantId()))) {
				UIUtil.toastLong("非本人客户不能操作");
				return;
			}
			
			// Request code 0. Any non-cancel result returns through onActivityResult, which
			// reloads the customer.
			Intent intentUpdate = new Intent(App.getApp(),CustomerFormNewScreen.class);
			intentUpdate.putExtra("key_customer_id", customerId);
			startActivityForResult(intentUpdate, 0);
			
			
			break;
		// Same ownership rule and the same form screen as the text link above.
		case R.id.image_view_customer_info_new_fragment_update:
			if (!(App.getLoginUser().getId().equals(customer.getConsultantId()))) {
				UIUtil.toastLong("非本人客户不能操作");
				return;
			}
			Intent intentUpdate2 = new Intent(App.getApp(),CustomerFormNewScreen.class);
			intentUpdate2.putExtra("key_customer_id", customerId);
			startActivityForResult(intentUpdate2, 0);
			break;	
		// Toggles the follow flag on the server. A status of 0 in the returned JSON string flips
		// the local flag and icon from their current value and saves the customer. Any other
		// status shows a failure toast matching the current state.
		case R.id.image_view_customer_info_new_fragment_attention:
			CustomerRemoteService.getInstance().attention(customer, new AsyncCallBack<Response<String>>(){
				@Override
				public void onSuccess(Response<String> response) {
					super.onSuccess(response);
					UIUtil.dismissLoadingDialog();
					// response.getData() is a JSON string, parsed here to read its integer status
					// field.
					int status = ((JsonObject) new JsonParser().parse(response.getData())).get("status").getAsInt();
					
					if (status == 0) {
						if(customer.getAttention() != null && customer.getAttention()){
							imageViewAttention.setImageResource(R.drawable.attention_no);
							customer.setAttention(false);
							UIUtil.toastCenter("取消关注成功");
						}else{
							imageViewAttention.setImageResource(R.drawable.attention_yes);
							customer.setAttention(true);
							UIUtil.toastCenter("关注成功");
						}
						CustomerService.getInstance().save(customer);

					}else{
						UIUtil.toastCenter(customer.getAttention() != null && customer.getAttention() ? "取消关注失败" : "关注失败");
					}

				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			});
			
			break;
		case R.id.image_view_customer_info_new_fragment_transfer_contact:
			// The contact is added only when getContactPeople returns true. A false return is
			// reported as the contact already being in the address book.
			final ManagerContactUtil managerContact = new ManagerContactUtil();
			delDialog.setLeftOnclick(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					delDialog.dismiss();
				}
			});

			delDialog.setRightOnclick(new View.OnClickListener() {

				@Override
				public void onClick(View v1) {
					// The contact name is the customer name, a dash, then the series text
					// currently on screen.
					String name = customer.getName() + "-"
							+ textViewSerial.getText().toString();
					String phone = customer.getPhone();
					try {
						if (!managerContact.getContactPeople(App.getApp(), phone)) {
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
		// Same flow as the main phone, but it exports the backup number.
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
				public void onClick(View v1) {
					String name = customer.getName() + "-"+ textViewSerial.getText().toString();
					String phone = customer.getBackupPhone();
					try {
						if (!managerBackupContact.getContactPeople(App.getApp(), phone)) {
							UIUtil.toastLong("本地通讯录已包含该客户信息");
						}else{
							managerBackupContact.InsertContact(App.getApp(), name, phone);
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
		// Name and phone are passed only when non-null. The returned result goes to
		// onActivityResult, which reloads the history fragment.
		case R.id.image_view_customer_info_new_fragment_sms:
			Intent smsIntent = new Intent(App.getApp(),SMSSendScreen.class);
			String name = customer.getName();
			String phone = customer.getPhone();
			if(name != null){
				smsIntent.putExtra("key_customer_name", name);
			}
			if(phone != null){
				smsIntent.putExtra("key_customer_phone", phone);
			}
			startActivityForResult(smsIntent,0);
			break;
		// With no labels loaded, the first click only starts initBase. The user has to click again
		// once the labels arrive to see the dialog.
		case R.id.btn_invote_lose_or_change_info:
			if(willingLevelNames.length == 0){
				initBase();
				return;
			}
			showWillingLevelDialog();
			break;	
		}
	}
	
	/**战败客户显示“战败激活”按钮*/
	public void initBottomBtnView() {
		String isLose = getActivity().getIntent().getExtras().getString("key_customer_is_lose");
		if(StringUtil.isNotEmpty(isLose) && "lose".equals(isLose)){
			linearBookingCustomerOperate.setVisibility(View.VISIBLE);
			btnInvotLose.setVisibility(View.VISIBLE);
			btnInvotLose.setOnClickListener(this);
			btnInvotLose.setText("战败激活");
			btnChangeBooking.setVisibility(View.GONE);
		}else{
			linearBookingCustomerOperate.setVisibility(View.GONE);
			btnInvotLose.setVisibility(View.GONE);
		}
	
	}
	/**
	 * Fetches every willing level from the server. Each one is saved locally and turned into a
	 * dialog label. On failure, labels are built from the locally stored levels instead.
	 */
	private void initBase() {
		// 意向等级取base
		WillingLevelRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				List<WillingLevelDTO> list = Constants.GSON_SDF.fromJson(
						response.getData(),
						new TypeToken<List<WillingLevelDTO>>() {
						}.getType());
				if (list != null && list.size() > 0) {
					List<String> willingLevelNameList = new ArrayList<String>();
					for (WillingLevelDTO willingLevelDTO : list) {

						if (StringUtil.isNotEmpty(willingLevelDTO.getGapDay())) {
							
							// Numbers may arrive as decimal strings, so everything from the last
							// dot is cut; for example, 3.0 becomes 3. times is cut the same way,
							// or set to empty so the equals checks below never see null.
							int p1 = willingLevelDTO.getGapDay().lastIndexOf(".");
							if (p1 != -1) {
								willingLevelDTO.setGapDay(willingLevelDTO.getGapDay().substring(0, p1));
							} 
							
							if (StringUtil.isNotEmpty(willingLevelDTO.getTimes())) {
								int p2 = willingLevelDTO.getTimes().lastIndexOf(".");
								if (p2 != -1) {
									willingLevelDTO.setTimes(willingLevelDTO.getTimes().substring(0, p2));
								} 
							}else{
								willingLevelDTO.setTimes("");
							}
						}
						
					
						// Each level is saved before the label filtering, so levels hidden from
						// the dialog are still stored.
						WillingLevelService.getInstance().save(willingLevelDTO.toWillingLevel());
						// Label priority is: the represent text first, then the three fixed O and
						// F level names are skipped, then the gap-day schedule, and last the day
						// list.
						if (StringUtil.isNotEmpty(willingLevelDTO.getRepresent())) {
							willingLevelNameList.add(willingLevelDTO.getName()+ "    " + willingLevelDTO.getRepresent());
						}else if (("O".equals(willingLevelDTO.getName()) || "F".equals(willingLevelDTO.getName()) || "O(订车)".equals(willingLevelDTO.getName())) && !StringUtil.isEmpty(willingLevelDTO.getName())) {
							//目前不显示O、F等级   订车、战败等级就是O、F
							continue;

						}else if(StringUtil.isNotEmpty(willingLevelDTO.getGapDay())){
							//Add GapDay TaskList
							StringBuilder levelMsgSb = new StringBuilder("");
							if(willingLevelDTO.getFirstRetouch() != null){
								levelMsgSb.append( willingLevelDTO.getName()
								+ "    " + "每" + willingLevelDTO.getGapDay() + "天推送一次,");
								if(!willingLevelDTO.getTimes().equals("")){
									levelMsgSb.append("共" + willingLevelDTO.getTimes() + "次.");
								}
								levelMsgSb.append("建卡当天" + (willingLevelDTO.getFirstRetouch() ? "推送任务" :"不推送任务"));
							}else{
								levelMsgSb.append( willingLevelDTO.getName()
								+ "    " + "每" + willingLevelDTO.getGapDay() + "天推送一次,");
								if(!willingLevelDTO.getTimes().equals("")){
									levelMsgSb.append("共" + willingLevelDTO.getTimes() + "次.");
								}
								levelMsgSb.append("建卡当天不推送任务");
								
							}
							willingLevelNameList.add(levelMsgSb.toString());
						
						}else {
							// Each day entry is parsed as a double and cut to an int, then joined
							// with commas; for example, 1.0 and 3.0 give 1,3. No days and a null
							// firstRetouch add no label.
							StringBuilder sb = new StringBuilder();
							if(willingLevelDTO.getDay() != null){
								for (int i = 0; i < willingLevelDTO.getDay().length; i++) {
									if (i == willingLevelDTO.getDay().length - 1) {
										sb.append((int)Double.parseDouble(willingLevelDTO.getDay()[i]));
									} else {
										sb.append((int)Double.parseDouble(willingLevelDTO.getDay()[i]));
										sb.append(",");
									}
								}
							}
							if(StringUtil.isEmpty(sb.toString())){
								if(willingLevelDTO.getFirstRetouch() != null){
									if(willingLevelDTO.getFirstRetouch()){
										willingLevelNameList.add(willingLevelDTO.getName()
												+ "    " + "建卡当天推送任务");	
									}else{
										willingLevelNameList.add(willingLevelDTO.getName()
												+ "    " + "——");
									}
								}
							}else{
								willingLevelNameList.add(willingLevelDTO.getName()
										+ "    " + "第" + sb.toString() + "天推电话任务");	
							}
							
																
						}
					}

					// The array is replaced as a whole. An empty or null server list leaves the
					// previous labels in place.
					willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);

				}

			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The fallback builds labels from the stored levels with the same priority and the
				// same four-space separator, so the dialog's substring logic still applies.
				List<WillingLevel> list = WillingLevelService.getInstance().loadAll();
				if (list != null && list.size() > 0) {
					List<String> willingLevelNameList = new ArrayList<String>();
					for (WillingLevel willingLevel : list) {
						if (StringUtil.isNotEmpty(willingLevel.getRepresent())) {
							willingLevelNameList.add(willingLevel.getName() + "    " + willingLevel.getRepresent());
						}else if (("O".equals(willingLevel.getName()) || "F".equals(willingLevel.getName()) || "O(订车)".equals(willingLevel.getName())) && !StringUtil.isEmpty(willingLevel.getName())) {
							//目前不显示O、F等级   订车、战败等级就是O、F
							continue;
						}else if(StringUtil.isNotEmpty(willingLevel.getDay())){
							//Add GapDay TaskList
							StringBuilder levelMsgSb = new StringBuilder("");
							if(willingLevel.getFirstRetouch() != null){
								levelMsgSb.append(willingLevel.getName()
								+ "    " + "每" + willingLevel.getGapDay() + "天推送一次，" + "共" + willingLevel.getTimes()
										+ "次。" + "建卡当天" + (willingLevel.getFirstRetouch() ? "推送任务" :"不推送任务"));
							}else{
								levelMsgSb.append(willingLevel.getName()
								+ "    " + "每" + willingLevel.getGapDay() + "天推送一次，" + "共" + willingLevel.getTimes()
										+ "次。" + "建卡当天不推送任务");
							}
							willingLevelNameList.add(levelMsgSb.toString());
						
						}else {
							if(willingLevel.getFirstRetouch() != null){
								if(willingLevel.getFirstRetouch()){
									willingLevelNameList.add(willingLevel.getName()
											+ "    " + "建卡当天推送任务");	
								}else{
									willingLevelNameList.add(willingLevel.getName()
											+ "    " + "——");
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
	 * Sets the title, message and button texts once. The click listeners are attached later by
	 * each export case in onClick.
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
	
	/** 弹框保存意向等级 */
	private void showWillingLevelDialog() {

		// The listener returns true only after the local save and the upload start. It returns
		// false for an empty choice or no network.
		new WillingLevelDialog(getActivity(), willingLevelNames,

		new WillingLevelDialog.WillingLevelSaveListener() {
			@Override
			public boolean save(String willingLevel) {
				if (NetUtil.goodNet()) {
					if (willingLevel == null || "".equals(willingLevel)) {
						UIUtil.toastLong("请选择意向等级");
						return false;
					} else {
						historyLoseChangeWillingLevel = new History();
						// The id is re-read from the intent rather than taken from the field. A
						// missing id or a missing row ends the activity.
						Long customerId = getActivity().getIntent().getLongExtra("key_customer_id", 0l);
						if (customerId == 0l) {
							UIUtil.toastLong("数据获取失败");
							getActivity().finish();
						} else {
							Customer customer = CustomerService.getInstance().load(customerId);
							if (customer == null) {
								UIUtil.toastLong("数据获取失败");
								getActivity().finish();
							} else {
								// The level name is everything before the four-space separator
								// that every label built in initBase contains; for example, a
								// label starting with A and four spaces gives A.
								customer.setWillingLevel(willingLevel.substring(0, willingLevel.indexOf("    ")));
								customer.setIsSync(false);
								// Reactivation sets the status to valid and clears the sync flag.
								// If the logged-in user is not the consultant, the customer is
								// reassigned to that user.
								customer.setStatus("有效客户");
								if(App.getLoginUser() != null && App.getLoginUser().getId() != null && !App.getLoginUser().getId().equals(customer.getConsultantId())){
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
								HistoryService.getInstance().save(
										historyLoseChangeWillingLevel);
								// The history is uploaded first, and syncCustomer runs only from
								// that upload's success callback.
								updateNoteHistory();
								
								return true;
							}
						}
					}

				} else {
					UIUtil.toastCenter("请联网后操作");
				}
				return false;

			}
		});

	}
	
	/**
	 * Uploads the reactivation history. On success it stores the remote id and the server message,
	 * then starts syncCustomer. On failure the row stays local and is marked synced only for the
	 * duplicate-record message.
	 */
	public void updateNoteHistory() {
		// Remote Update History
		HistoryRemoteService.getInstance().add(
				historyLoseChangeWillingLevel,
				new AsyncCallBack<Response<String>>() {

					@Override
					public void onSuccess(Response<String> response) {
						super.onSuccess(response);
						historyLoseChangeWillingLevel.setIsSync(true);
						historyLoseChangeWillingLevel.setRemoteId(response.getData());
						// One fixed server text is not kept as a task message. Any other message
						// is stored on the history and also shown as a toast.
						if(!"没有完成任务，木有辛苦钱儿".equals(response.getMessage())){
							historyLoseChangeWillingLevel.setTaskMessage(response.getMessage());
						}
						if(StringUtil.isNotEmpty(response.getMessage())){
							UIUtil.toastLong(response.getMessage());
						}						
						HistoryService.getInstance().save(historyLoseChangeWillingLevel);
						// 上传Customer
						syncCustomer();
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传B");
						if (StringUtil.isNotEmpty(strMsg) && strMsg.equals("商谈记录已存在！")) {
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
	 * Pushes the reactivated customer. On success it marks the local row synced, toasts the new
	 * level and posts flagReload to restart the screen. Error 103000 shows a toast and ends the
	 * activity.
	 */
	public void syncCustomer() {
		if (historyLoseChangeWillingLevel.getCustomer() != null) {
			CustomerRemoteService.getInstance().update(
					historyLoseChangeWillingLevel.getCustomer(),null,
					new AsyncCallBack<Response<String>>() {

						@Override
						public void onSuccess(Response<String> response) {
							super.onSuccess(response);
							// Reloads the row by local id so only the sync flag changes on the
							// stored copy.
							Customer customer = CustomerService.getInstance()
									.load(historyLoseChangeWillingLevel.getCustomer()
											.getId());
							customer.setIsSync(true);
							CustomerService.getInstance().save(customer);
							if (StringUtil.isNotEmpty(historyLoseChangeWillingLevel.getCustomer().getWillingLevel())) {
								UIUtil.toastCenter("该客户成功激活为您的"+historyLoseChangeWillingLevel.getCustomer().getWillingLevel()+"级意向客户");
							}
							
							// The restart goes through the handler, so it runs on the thread that
							// created the handler rather than inside the callback.
							Message msg = new Message();
							msg.what = flagReload;
							handler.sendMessage(msg);
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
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
	 * 重新加载历史记录
	 */
	public void reLoadHistory() {
		// Asks the history service for this customer's records. LoadCallback merges them into the
		// local table.
		HistoryRemoteService.getInstance().view(0, 2000, 0, customer, new LoadCallback(0));	
	}
	
	private static final int flagReload = 100;
	/**
	 * Restarts the info screen with the same customer id and sale event id, then finishes the
	 * current activity so only the new one remains.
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
	
	
	/**
	 * Online, switching to the booking screen requires both the booked status and the booked
	 * willing level. Offline, the booked status alone is enough. In both cases the switch happens
	 * after a 500 ms delay and finishes this activity.
	 */
	public void toCustomerInfoBooking(boolean isNetOk) {
		if(isNetOk){
			if(customer != null && StringUtil.isNotEmpty(customer.getStatus()) && customer.getStatus().equals("订车客户") 
					&& StringUtil.isNotEmpty(customer.getWillingLevel()) && customer.getWillingLevel().equals("O(订车)")){
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						XLog.d("7777777777 handler CustomerInfoFragment");
							Intent intent = new Intent(context,CustomerInfoBookingNewScreen.class);
							intent.putExtra("key_customer_id", customerId);
							startActivity(intent);
							getActivity().finish();

					}
				}, 500);
			}
		}else{
			if(customer != null && StringUtil.isNotEmpty(customer.getStatus()) && customer.getStatus().equals("订车客户") ){
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						XLog.d("88888888888 handler CustomerInfoFragment");
						Intent intent = new Intent(context,CustomerInfoBookingNewScreen.class);
						intent.putExtra("key_customer_id", customerId);
						startActivity(intent);
						getActivity().finish();
					}
				}, 500);
			}
		}
	}

	/**
	 * Uses the same cut-to-whole-percent formula as showCustomerInfo, so 0.456 shows 45% and null
	 * shows nothing.
	 */
	public void upDateTextViewClosingRatio(Double closingRatio) {
		textViewClosingRatio.setText(closingRatio == null ? "" : (int) DoubleUtil.getDecimalDown(closingRatio * 100, 0) + "%");
	}
	

	
}
