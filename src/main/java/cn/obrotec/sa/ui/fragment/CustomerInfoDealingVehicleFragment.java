/*
 * Shows one customer's contact, vehicle and deal details as a read-only screen and keeps that
 * customer in step with the server. initView takes the name, phone and retain flag from the host
 * activity's intent. initData reads the customer id, locks the edit fields and calls initAllData.
 * initAllData loads the local customer and its histories, renders them with showCustomerInfo, then
 * picks one of three server paths: create, update or refresh. The click handler reads the shared
 * customer field, so it relies on initAllData having loaded it.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.CustomerFormNewScreen;
import cn.obrotec.sa.ui.SMSSendScreen;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.DecimalFormat;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Read-only customer detail fragment. Its own onClick handles the update, customer SMS and owner
 * SMS targets; the other ids fall through to default.
 */
@NBSInstrumented
public class CustomerInfoDealingVehicleFragment extends StateFragment implements View.OnClickListener {

	/**
	 * 界面UI 结构
	 */
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_phone_)
	private TextView textViewPhone_;

	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_age_group)
	private TextView textViewAgeGroup;

	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_sex)
	private TextView textViewSex;

	@InjectView(R.id.edit_text_customer_info_vehicle_new_fragment_name)
	private EditText editTextName;

	@InjectView(R.id.edit_text_customer_info_vehicle_new_fragment_phone)
	private EditText editTextPhone;

	@InjectView(R.id.image_view_customer_info_vehicle_new_fragment_sms)
	private ImageView imageViewSms;

	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_vehicle_name)
	private TextView textViewVehicleName;

	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_vehicle_phone)
	private TextView textViewVehiclePhone;

	@InjectView(R.id.image_view_customer_info_vehicle_booking_fragment_vehicle_phone_sms)
	private ImageView imageViewVehicleSms;

	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_backup_phone_)
	private TextView textViewBackupPhone_;

	@InjectView(R.id.edit_text_customer_info_vehicle_booking_fragment_backup_phone)
	private EditText editTextBackupPhone;

	@InjectView(R.id.edit_text_customer_info_vehicle_booking_fragment_weixin)
	private EditText editTextWeixin;

	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_birthday)
	private TextView textViewBirthday;

	@InjectView(R.id.text_view_customer_info_new_fragment_owner)
	private TextView textViewOwner;

	@InjectView(R.id.edit_text_customer_info_new_fragment_address)
	private EditText editTextAddress;

	@InjectView(R.id.edit_text_customer_info_vehicle_new_fragment_remark)
	private EditText editTextRemark;

	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_buy_on)
	private TextView textViewReplaceBuyOn;

	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_profession)
	private TextView textViewProfession;

	@InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_buy_on)
	private LinearLayout linearLayoutBuyCar;

	@InjectView(R.id.text_view_customer_info_vehicle_booking_fragment_vehicle_type)
	private TextView textViewVehicleType;

	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_done_price)
	private TextView textViewDonePrice;

	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_frameno)
	private TextView textviewFrameno;

	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_plate_number)
	private TextView textviewPlateNumber;

	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_serial)
	private TextView textViewSerial;

	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_vehicle_color)
	private TextView textviewVehicleColor;

	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_vehicle_expire_on)
	private TextView textViewExpireOn;

	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_payment)
	private TextView textviewPayment;

	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_creator)
	private TextView textViewCreator;

	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_create_date)
	private TextView textViewCreateDate;

	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_marketing_campaign)
	private TextView textViewMarketingCampaign;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_isInsureIn)
	private TextView textviewIsInsureIn;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_vinno)
	private TextView textviewIsVinno;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_isAdd)
	private TextView textViewIsAdd;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_create_reason)
	private TextView textViewCreateReason;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_credit_period)
	private TextView textViewCreditPeriod;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_exquisite_decorate)
	private TextView textviewExquisiteDecorate;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_preferential_price)
	private TextView textviewPreferentialPrice;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_presentation)
	private TextView textviewPreferentialPresentation;

	// 是否是交付客户 界面控件
	@InjectView(R.id.textview_seperator_delivery)
	private TextView textViewSeperatorDelivery;
	@InjectView(R.id.text_view_customer_info_new_fragment_delivery)
	private TextView textViewDelivery;
	@InjectView(R.id.linear_customer_info_new_fragment_delivery)
	private LinearLayout linearDelivery;
	@InjectView(R.id.textview_seperator_customer_info_vehicle_new_fragment_islocal_deal)
	private TextView textViewSeperatorIsLoaclDeal;
	@InjectView(R.id.text_view_customer_info_vehicle_new_fragment_islocal_deal)
	private TextView textViewIsLoaclDeal;
	@InjectView(R.id.linear_customer_info_vehicle_new_fragment_islocal_deal)
	private LinearLayout linearIsLoaclDeal;
	@InjectView(R.id.textview_customer_info_vehicle_dealing_new_fragment_date_seperatpor)
	private TextView textViewDateCreatorSeperator;
	@InjectView(R.id.linear_customer_info_vehicle_dealing_new_fragment_date_creator)
	private LinearLayout linearDateCreator;
	@InjectView(R.id.textview_owner_seperator)
	private TextView textViewOwnerSeperator;
	@InjectView(R.id.linear_customer_info_new_fragment_owner)
	private LinearLayout linearOwner;

	@InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_isInsureIn)
	private LinearLayout linearLayoutIsInsureIn;

	@InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_vinno)
	private LinearLayout linearLayoutVinno;
	@InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_plate_number)
	private LinearLayout linearLayoutPlateNumber;
	@InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_vehicle_color)
	private LinearLayout linearLayoutColor;
	@InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_payment)
	private LinearLayout linearLayoutPayment;
	@InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_remark)
	private LinearLayout linearLayoutRemark;
	@InjectView(R.id.linear_layout_customer_info_vehicle_new_fragment_preferential_price)
	private LinearLayout linearLayoutPreferentialPrice;

	/**
	 * 数据常量变量区域
	 */
	// customerId默认值是0
	Long customerId = 0L;
	/**
	 * Loaded in initAllData and read by every click case; callbacks update it in place after
	 * create and update calls, but the refresh path renders a separate object.
	 */
	private Customer customer;
	/**
	 * Set only when the customer has a campaign id, so a later render of a customer without one
	 * keeps showing the earlier campaign name.
	 */
	private MarketingCampaign marketingCampaign;
	/**
	 * Local histories for this customer, uploaded one by one after the customer is first created
	 * remotely.
	 */
	private List<History> historyList;
	/**
	 * Intent-supplied values used only to prefill the name and phone fields before the stored
	 * customer overwrites them.
	 */
	private String name, phone;
	/**
	 * Forwarded unchanged to the edit form under key_isdeal_id.
	 */
	private boolean isDeal = false;
	/**
	 * Indexed directly by the customer's pay mode, so only 0, 1 and 2 map to a label.
	 */
	private String[] prePayModeNames = { "全款", "分期", "先全款后分期" };

	/**
	 * Compared with "保有" in showCustomerInfo to decide whether the is-local-deal row appears for a
	 * deal customer.
	 */
	private String isFromRetain = null; // 表明流程是否是保有发来的

	@Override
	protected int getContentView() {
		return R.layout.customer_info_vehicle_new_fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * The value set here is replaced in initData by the intent extra, so the intent is what
	 * decides which customer loads.
	 */
	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	// 设置是否是交付客户的的流程
	public void setIsDeal(boolean isDeal) {
		this.isDeal = isDeal;
	}

	public String getIsFromRetain() {
		return isFromRetain;
	}

	/**
	 * initView reassigns this from the intent extra, so a value set before initView is lost and
	 * only one set afterwards sticks.
	 */
	public void setIsFromRetain(String isFromRetain) {
		this.isFromRetain = isFromRetain;
	}

	@Override
	protected void initView(View view) {
		super.initView(view);
		// (友盟)
		PushAgent.getInstance(App.getApp()).onAppStart();
		// Both extras are read through getExtras(), so the host intent is expected to carry an
		// extras bundle.
		name = getActivity().getIntent().getExtras().getString("key_customer_name");
		phone = getActivity().getIntent().getExtras().getString("key_customer_phone");

		isFromRetain = getActivity().getIntent().getStringExtra("key_from_retain_adapter");

		// Empty or missing values leave the field alone; showCustomerInfo later writes the stored
		// customer's name and phone over whatever is here.
		if (name != null && !"".equals(name)) {
			editTextName.setText(name);
		}
		if (phone != null && !"".equals(phone)) {
			editTextPhone.setText(phone);
		}

		// Only the two SMS icons and the backup phone field get this listener; the backup phone id
		// has no case in onClick, so its taps hit default.
		imageViewSms.setOnClickListener(this);
		imageViewVehicleSms.setOnClickListener(this);
		editTextBackupPhone.setOnClickListener(this);
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);

		// A missing extra gives 0, which the check below treats as "no customer" and closes the
		// host activity.
		customerId = getActivity().getIntent().getLongExtra("key_customer_id", 0l);

		if (customerId.longValue() == 0l) {
			UIUtil.toastLong("参数传递失败");
			try {
				getActivity().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// Edit fields are disabled before loading, so the screen stays display-only and
			// changes go through the separate form screen.
			setAllEnabled(false);
			initAllData();
		}

	}

	@Override
	public void onClick(View v) {
		// Every exit path, including the early returns, calls onClickEventExit, so enter and exit
		// stay paired.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {

		case R.id.text_view_customer_info_vehicle_new_fragment_update:
			// 非本人客户不能修改
			if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
				UIUtil.toastLong("非本人客户不能操作");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}

			Intent intentUpdate = new Intent(App.getApp(), CustomerFormNewScreen.class);
			intentUpdate.putExtra("key_customer_id", customerId);
			intentUpdate.putExtra("key_isdeal_id", isDeal);
			// Request code 0 is shared by all three launches in this method.
			startActivityForResult(intentUpdate, 0);
			break;

		case R.id.image_view_customer_info_vehicle_new_fragment_sms:
			Intent smsIntent = new Intent(App.getApp(), SMSSendScreen.class);
			// These locals shadow the name and phone fields and take values from the loaded
			// customer, not from what the edit fields show.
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

		case R.id.image_view_customer_info_vehicle_booking_fragment_vehicle_phone_sms:
			// Only null is checked here; showCustomerInfo already hides this icon when the owner
			// phone is null or empty.
			if (customer.getOwnerPhone() == null) {
				UIUtil.toastLong("车主电话为空，不可点击");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			Intent smsVIntent = new Intent(App.getApp(), SMSSendScreen.class);
			String nameV = customer.getOwnerName();
			String phoneV = customer.getOwnerPhone();
			if (nameV != null) {
				smsVIntent.putExtra("key_customer_name", nameV);
			}
			if (phoneV != null) {
				smsVIntent.putExtra("key_customer_phone", phoneV);
			}

			// Marks the SMS screen launch as addressed to the vehicle owner, as a string "true"
			// rather than a boolean.
			smsVIntent.putExtra("key_customer_isowner", "true");
			startActivityForResult(smsVIntent, 0);
			break;

		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {

			MobclickAgent.onPageStart("CustomerInfoDealingVehicleFragment");
			MobclickAgent.onResume(App.getApp());

		} else {

			MobclickAgent.onPageEnd("CustomerInfoDealingVehicleFragment");
			MobclickAgent.onPause(App.getApp());
		}
	}

	// 初始化界面的方法
	public void initAllData() {

		// Reads the local database by row id; a null result toasts and closes the activity before
		// anything is rendered.
		customer = CustomerService.getInstance().load(customerId);

		if (customer == null) {
			UIUtil.toastLong("数据加载失败");

			try {
				getActivity().finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {

			if (customer != null) {
				// Histories are looked up by both the local id and the remote id, which is null
				// for a customer never sent to the server.
				historyList = HistoryService.getInstance().listByCustomerId(customerId, customer.getRemoteId());
			} else {
				historyList = HistoryService.getInstance().listByCustomerId(customerId, null);
			}

			// Local data is shown at once; the server calls below may re-render or update it
			// later.
			showCustomerInfo(customer);

			// No remote id means the customer was never created remotely, so it is posted now with
			// an empty History as the event record.
			if (customer.getRemoteId() == null) {
				CustomerRemoteService.getInstance().addCustomerWithHistory(customer, new History(), null, null, new AsyncCallBack<Response<JsonObject>>() {
					@Override
					public void onSuccess(Response<JsonObject> response) {
						super.onSuccess(response);

						// These locals shadow the fields; the field customerId keeps the local row
						// id.
						String customerId = null;
						String eventId = null;
						try {
							// If either key is missing or the response has no data, the error
							// toast shows and both ids stay null, yet the save below still runs
							// with them.
							customerId = response.getData().get("customerId").getAsString();
							eventId = response.getData().get("eventId").getAsString();

						} catch (Exception e1) {
							UIUtil.toastCenter("服务器返回错误，创建不成功");
						}
						customer.setRemoteId(customerId);
						customer.setSaleEventId(eventId);
						CustomerService.getInstance().save(customer);

						// A non-empty toastMsg is shown only when an event id came back; an empty
						// or missing toastMsg gives a plain success toast, and a missing key is
						// silently ignored.
						try {
	                		String toastMsg = response.getData().get("toastMsg").getAsString();
	                		if(!TextUtils.isEmpty(toastMsg)) {
	                			if(!TextUtils.isEmpty(eventId)) {
	                				UIUtil.toastLongCenter("创建成功\n" + toastMsg);
	                			}
	                		}else {
	                			UIUtil.toastLongCenter("创建成功");
	                		}
	                	} catch (Exception e) {
	                	}
						// Runs only after the customer exists remotely, and each history gets its
						// own request, so some can succeed while others fail.
						for (final History history : historyList) {
							HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {
								@Override
								public void onSuccess(Response<String> response) {
									super.onSuccess(response);
									// 商谈记录也全部创建成功
									history.setRemoteId(response.getData());
									history.setIsSync(true);
									HistoryService.getInstance().save(history);
								}

								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									// 无错误显示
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
			} else {
				
				// A null sync flag counts as unsynced, so local edits are pushed instead of being
				// overwritten by the refresh in the else branch.
				if(customer.getIsSync() == null || !customer.getIsSync()) {
                	CustomerRemoteService.getInstance().update(customer, null, new AsyncCallBack<Response<String>>() {
                		@Override
                		public void onSuccess(Response<String> response) {
                			super.onSuccess(response);
                			// Only the flag changes locally; the fields sent are already in the
                			// local row.
                			customer.setIsSync(true);
                			CustomerService.getInstance().save(customer);
                		}
                		@Override
                		public void onFailure(Throwable t, int errorNo, String strMsg) {
                			super.onFailure(t, errorNo, strMsg);
                		}
                	});
                	
                }else {
                	// Customer is synced, so it is refreshed from the server by its sale event id.
                	CustomerRemoteService.getInstance().queryBySId(customer.getSaleEventId(), new AsyncCallBack<Response<CustomerDTO>>() {
    					@Override
    					public void onSuccess(Response<CustomerDTO> response) {
    						super.onSuccess(response);
    						if (response.getData() != null) {
    							// This local object shadows the field, so the refreshed data is
    							// shown and saved but the field used by the click handlers keeps
    							// its old values.
    							Customer customer = response.getData().toCustomer();
    							Customer localCustomer = CustomerService.getInstance().getByRemoteIdOwn(customer.getRemoteId(), customer.getSaleEventId());
    							if (localCustomer != null) {
    								// Borrows the local row id so the save writes to the matching
    								// local record; with no local match the server copy is only
    								// displayed.
    								customer.setId(localCustomer.getId());
    								// 本地 scheduleDate 不为空,远程为空,则赋值给远程
    								if (localCustomer.getScheduleDate() != null && customer.getScheduleDate() == null) {
    									customer.setScheduleDate(localCustomer.getScheduleDate());
    								}
    								CustomerService.getInstance().save(customer);
    							}
    							showCustomerInfo(customer);
    						} else {
    							// Null data is read as the customer having been deleted on the
    							// server; the dialog offers logout with re-login or a plain
    							// dismiss.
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
    						// Shows the server's failure message if there is one; otherwise the
    						// local data stays on screen silently.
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
	 * Fills every display field from one customer. Some fields are blanked when empty, while
	 * others, such as color, owner name and buy date, keep their earlier text when null. That
	 * matters because the refresh path calls this a second time.
	 */
	private void showCustomerInfo(Customer customer) {
		editTextName.setText(customer.getName());
		editTextPhone.setText(customer.getPhone());
		// A null or empty sex is shown blank and written back as "" on the object; "男" shows as
		// is, and any other value shows "女".
		if (customer.getSex() == null || "".equals(customer.getSex())) {
			textViewSex.setText("");
			customer.setSex("");
		} else {
			if (customer.getSex().equals("男")) {
				textViewSex.setText("男");
			} else if (true) {
				textViewSex.setText("女");
			}
		}

		if (StringUtil.isNotEmpty(customer.getModelStat())) {
			textViewSerial.setText(customer.getModelStat());
		}

		if (customer.getColor() != null) {
			textviewVehicleColor.setText(customer.getColor());
		}

		textViewProfession.setText(customer.getJob());
		textViewAgeGroup.setText(customer.getAge());
		if (customer.getBirthday() != null) {
			textViewBirthday.setText(Constants.SDF_YMD.format(customer.getBirthday()));
		} else {
			textViewBirthday.setText("");
		}
		if (customer.getColor() != null) {
			textviewVehicleColor.setText(customer.getColor());
		}
		if (customer.getConsultant() != null) {
			textViewOwner.setText(customer.getConsultant());
		}
		if (customer.getBuyOn() != null) {
			textViewReplaceBuyOn.setText(Constants.SDF_YMD.format(customer.getBuyOn()));
		}
		if (StringUtil.isNotEmpty(customer.getRemarkB())) {
			editTextRemark.setText(customer.getRemarkB());
		} else {
			editTextRemark.setText("");
		}

		// City and district are joined with no separator and put before the street address, so
		// city "A", district "B" and address "C" show as "ABC".
		String pcd = (StringUtil.isNotEmpty(customer.getCity()) ? customer.getCity() : "") + "" + (StringUtil.isNotEmpty(customer.getDistrict()) ? customer.getDistrict() : "");
		if (StringUtil.isNotEmpty(customer.getAddress())) {
			editTextAddress.setText(pcd + customer.getAddress());
		} else {
			editTextAddress.setText(pcd);
		}

		// Both branches index prePayModeNames by the pay mode; for example, 1 shows "分期".
		if (customer.getPayMode() != null) {
			if (customer.getPayMode() == 0) {
				textviewPayment.setText(prePayModeNames[customer.getPayMode()]);
			} else {
				textviewPayment.setText(prePayModeNames[customer.getPayMode()]);
			}
		}
		// 已成交价
		DecimalFormat df = new DecimalFormat("##########");
		if (customer.getBuyPriceD() != null) {
			String s = StringUtil.fmtMicrometer(df.format(customer.getBuyPriceD()));
			textViewDonePrice.setText(s + "元");
		}
		// 优惠价格
		if (customer.getPriceDiscountD() != null) {
			String s = StringUtil.fmtMicrometer(df.format(customer.getPriceDiscountD()));
			textviewPreferentialPrice.setText(s + "元");
		} else {
			textviewPreferentialPrice.setText("");
		}
		// 赠送
		if (StringUtil.isNotEmpty(customer.getGift())) {
			textviewPreferentialPresentation.setText(customer.getGift());
		} else {
			textviewPreferentialPresentation.setText("");
		}

		if (customer.getIsInsureIn() != null) {
			if (customer.getIsInsureIn()) {
				textviewIsInsureIn.setText("是");
			} else {
				textviewIsInsureIn.setText("否");

			}
		}

		if (StringUtil.isNotEmpty(customer.getEngineNo())) {
			textviewFrameno.setText(customer.getEngineNo());
		} else {
			textviewFrameno.setText("");
		}

		if (StringUtil.isNotEmpty(customer.getVinNumber())) {
			textviewIsVinno.setText(customer.getVinNumber());
		} else {
			textviewIsVinno.setText("");
		}

		if (StringUtil.isNotEmpty(customer.getCarNo())) {
			textviewPlateNumber.setText(customer.getCarNo());
		} else {
			textviewPlateNumber.setText("");
		}

		if (StringUtil.isNotEmpty(customer.getDecoration())) {
			textviewExquisiteDecorate.setText(customer.getDecoration());
		} else {
			textviewExquisiteDecorate.setText("");
		}

		if (customer.getOwnerName() != null) {
			textViewVehicleName.setText(customer.getOwnerName());
		}
		// A missing owner type leaves the field as it was and only writes a debug log line.
		if (customer.getOwnerType() != null) {
			textViewVehicleType.setText(customer.getOwnerType());
		} else if (true) {
			XLog.d("IIIIIIIIIIIIIIIII ooooooooooo CustomerInfoDealingVehicleFragment ooooooo customer.getOwnerType()==null");
		}

		// The owner SMS icon is shown only for a non-empty owner phone, which matches the check in
		// onClick.
		if (customer.getOwnerPhone() != null && !"".equals(customer.getOwnerPhone())) {
			textViewVehiclePhone.setText(customer.getOwnerPhone());

			imageViewVehicleSms.setVisibility(View.VISIBLE);
		} else {
			imageViewVehicleSms.setVisibility(View.GONE);
			textViewVehiclePhone.setText("");
		}

		if (StringUtil.isNotEmpty(customer.getBackupPhone())) {
			editTextBackupPhone.setText(customer.getBackupPhone());
		} else {
			editTextBackupPhone.setText("");
		}

		if (StringUtil.isNotEmpty(customer.getWeixin())) {
			editTextWeixin.setText(customer.getWeixin());
		} else {
			editTextWeixin.setText("");
		}

		if (customer.getCampaignId() != null) {
			marketingCampaign = MarketingCampaignService.getInstance().load(customer.getCampaignId());
		}

		if (marketingCampaign != null) {
			textViewMarketingCampaign.setText(marketingCampaign.getName());
		}

		// Only status "成交客户" shows the delivery, local-deal and date/creator rows and hides the
		// owner row; every other status, null included, does the opposite.
		if (customer.getStatus() != null && "成交客户".equals(customer.getStatus())) {
			linearDelivery.setVisibility(View.VISIBLE);
			textViewSeperatorDelivery.setVisibility(View.VISIBLE);
			textViewDelivery.setText((customer.getOperator() == null) ? "" : customer.getOperator());

			textViewSeperatorIsLoaclDeal.setVisibility(View.VISIBLE);

			// 判断流程如果来自保有过滤到当前界面，那么显示 是否本地成交 否则不显示
			if (StringUtil.isNotEmpty(isFromRetain) && isFromRetain.equals("保有")) {
				linearIsLoaclDeal.setVisibility(View.VISIBLE);
				textViewIsLoaclDeal.setText((customer.getIsLocalDeal() == null) ? "" : customer.getIsLocalDeal());
			} else {
				linearIsLoaclDeal.setVisibility(View.GONE);
			}

			linearDateCreator.setVisibility(View.VISIBLE);
			textViewDateCreatorSeperator.setVisibility(View.VISIBLE);

			linearOwner.setVisibility(View.GONE);
			textViewOwnerSeperator.setVisibility(View.GONE);

		} else {
			linearDelivery.setVisibility(View.GONE);
			textViewSeperatorDelivery.setVisibility(View.GONE);

			textViewSeperatorIsLoaclDeal.setVisibility(View.GONE);
			linearIsLoaclDeal.setVisibility(View.GONE);
			linearIsLoaclDeal.setVisibility(View.GONE);

			linearDateCreator.setVisibility(View.GONE);
			textViewDateCreatorSeperator.setVisibility(View.GONE);

			linearOwner.setVisibility(View.VISIBLE);
			textViewOwnerSeperator.setVisibility(View.VISIBLE);
		}

		// 创建意向，自定义创建意向mergesoure
		textViewCreateReason.setText(customer.getMergeSource());
		// Null or 0 gives a blank credit period; for example, 3 shows "3 年".
		if (customer.getLoadPeriod() == null || customer.getLoadPeriod() == null) {
			textViewCreditPeriod.setText("");
		} else if (customer.getLoadPeriod() != null && customer.getLoadPeriod().intValue() != 0) {
			textViewCreditPeriod.setText(customer.getLoadPeriod() + " 年");
		} else {
			textViewCreditPeriod.setText("");
		}

		if (customer.getExpireOn() != null) {
			// A formatting error here blanks the field instead of stopping the rest of the render.
			try {
				textViewExpireOn.setText(Constants.SDF_YMD.format(customer.getExpireOn()));
			} catch (Exception e) {
				textViewExpireOn.setText("");
			}
		}
		if (customer.getCreatedOn() != null) {
			textViewCreateDate.setText(Constants.SDF_YMD.format(customer.getCreatedOn()));
		}
		if (customer.getConsultant() != null) {
			textViewCreator.setText(customer.getConsultant());
		}

		// A null decorate flag shows "否", the same as false.
		if (customer.getIsDecorate() != null && customer.getIsDecorate()) {
			textViewIsAdd.setText("是");
		} else {
			textViewIsAdd.setText("否");

		}

	}

	/**
	 * Sets the enabled state of the six edit fields together; initData calls it with false, and
	 * the text views are not touched.
	 */
	private void setAllEnabled(boolean enabled) {
		if (enabled) {
			editTextName.setEnabled(enabled);
			editTextPhone.setEnabled(enabled);
			editTextBackupPhone.setEnabled(enabled);
			editTextWeixin.setEnabled(enabled);
			editTextRemark.setEnabled(enabled);
			editTextAddress.setEnabled(enabled);
		}

		if (!enabled) {
			editTextName.setEnabled(enabled);
			editTextPhone.setEnabled(enabled);
			editTextBackupPhone.setEnabled(enabled);
			editTextWeixin.setEnabled(enabled);
			editTextRemark.setEnabled(enabled);
			editTextAddress.setEnabled(enabled);
		}
	}

}
