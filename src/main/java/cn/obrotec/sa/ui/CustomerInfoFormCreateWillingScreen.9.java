package cn.obrotec.sa.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.Calendar;
import java.util.Date;

import roboguice.inject.InjectView;

/**
 * Form for creating or editing a customer with purchase intent. It validates the inputs, copies
 * them into the customer, saves the customer locally, and pushes the changes to the server when
 * the customer already has a remote id.
 */
@NBSInstrumented
public class CustomerInfoFormCreateWillingScreen extends Screen  implements View.OnClickListener, TraceFieldInterface {
	@InjectView(R.id.edit_text_customer_info_form_create_willing_name)
	private EditText editTextName;					//姓名
	@InjectView(R.id.edit_text_customer_info_form_create_willing_phone)
	private EditText editTextPhone;					//电话
	@InjectView(R.id.edit_text_customer_info_form_create_willing_backup_phone)
	private EditText editTextBackupPhone;			//备用电话
	@InjectView(R.id.edit_text_customer_info_form_create_willing_weixin)
	private EditText editTextWeixin;				//微信
	@InjectView(R.id.edit_text_customer_info_form_create_willing_quoteInfo)
	private EditText editTextQuoteInfo;				//报价信息
	@InjectView(R.id.edit_text_customer_info_form_create_willing_promotion)
	private EditText editTextPromotion;				//优惠信息
	@InjectView(R.id.edit_text_customer_info_form_create_willing_remark)
	private EditText editTextRemark;				//备注
	@InjectView(R.id.spinner_text_view_customer_info_form_create_willing_province)
	private Spinner province_spinner;				//省
	@InjectView(R.id.spinner_text_view_customer_info_form_create_willing_city)
	private Spinner city_spinner;					//市
	@InjectView(R.id.spinner_text_view_customer_info_form_create_willing_county)
	private Spinner county_spinner;					//县
	@InjectView(R.id.edit_text_customer_info_form_create_willing_address)
	private EditText displayAddress;	            //客户详细地址
	@InjectView(R.id.text_view_customer_info_form_create_willing_create_reason)
	private TextView textViewCreateReason;			//客户来源 
	@InjectView(R.id.text_view_customer_info_form_create_willing_other_consultant)
	private TextView textViewOtherConsultant;		//竞争顾问
	@InjectView(R.id.text_view_customer_info_form_create_willing_willing_level)
	private TextView textViewWillingLevel;			//意向等级
	@InjectView(R.id.text_view_customer_info_form_create_willing_serial)
	private TextView textViewSerial;				//意向车系名
	@InjectView(R.id.edit_text_customer_info_form_create_willing_replacement_car_type)
	private EditText editTextReplacementCarType;	//置换车型
	@InjectView(R.id.text_view_customer_info_form_create_willing_buy_car_year)
	private TextView textViewBuyCarYear;			
	@InjectView(R.id.text_view_customer_info_form_create_willing_buy_car_month)
	private TextView textViewBuyCarMonth;			//年、月
	@InjectView(R.id.edit_text_customer_info_form_create_willing_replacement_mileage)
	private EditText editTextMileage;				//置换车公里数
	@InjectView(R.id.edit_text_customer_info_form_create_willing_compare_car)
	private EditText editTextCompareCar;			//对比车型
	@InjectView(R.id.text_view_customer_info_form_create_willing_marketing_campaign)
	private TextView textViewMarketingCampaign;		//市场活动名
	@InjectView(R.id.text_view_customer_info_form_create_willing_profession)
	private TextView textViewProfession;			//职业
	@InjectView(R.id.text_view_customer_info_form_create_willing_pre_pay_mode)
	private TextView textViewPrePayMode;			//预付款
	@InjectView(R.id.text_view_customer_info_form_create_willing_pre_order)
	private TextView textViewPreOrder;				//是否预约
	@InjectView(R.id.text_view_customer_info_form_create_willing_year)
	private TextView textViewYear;					//生日 年
	@InjectView(R.id.text_view_customer_info_form_create_willing_month)
	private TextView textViewMonth;					//生日 月
	@InjectView(R.id.text_view_customer_info_form_create_willing_day)
	private TextView textViewDay;					//生日 日
	
	private Customer customer;
	private String[] prePayModeNames;
	private String[] preOrderNames;
	private Date todayZero;
	private MarketingCampaign marketingCampaign;
	private SaleLead saleLead;
	private String fromFlag;
	private Customer customerAttention;
	private String phone;
	private String backupPhone;
	/**
	 * Reports the same result code, 5, as a normal save, so the caller refreshes in either case.
	 */
	public void cancel(){
		try {
			XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 5");
			setResult(5);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//保存客户数据，并同步到网络
	private void saveCustomer() {
		// Clears the highlights left by an earlier failed attempt before validating again.
		textViewOtherConsultant.setVisibility(View.GONE);
		editTextPhone.setBackgroundColor(Color.WHITE);
		// Source and willing level are required only for customers that have no server id yet. The
		// checks run in form order, and only the first failing field is highlighted.
		if(customer.getRemoteId() == null && customer.getSource1() == null){
			UIUtil.toastCenter("客户来源不能为空，请输入");
			textViewCreateReason.setBackgroundColor(Color.RED);
			textViewCreateReason.requestFocus();
			UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
		}else{
		textViewCreateReason.setBackgroundColor(Color.WHITE);
		if(customer.getRemoteId() == null && customer.getWillingLevel() == null){
			UIUtil.toastCenter("意向等级不能为空，请输入");
			textViewWillingLevel.setBackgroundColor(Color.RED);
			textViewWillingLevel.requestFocus();
			UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
		}else{
			textViewWillingLevel.setBackgroundColor(Color.WHITE);
			customer.setName(editTextName.getText().toString().trim());
			// Blank text and "未知" both count as no series chosen. Every other field is read only
			// after this check, so nothing is copied into the customer until a series is picked.
			if (!textViewSerial.getText().toString().equals("") && !textViewSerial.getText().toString().equals("未知") ) {
				textViewSerial.setBackgroundColor(Color.WHITE);
				try {
					// Any exception from the series mapping is treated as "no series selected".
					// The method returns before the customer is saved or sent.
					dealSerialAndSerailModeAndBackbupSerailMode();
				} catch (Exception e1) {
					UIUtil.toastCenter("请选择意向车系，请确认");
					textViewSerial.setBackgroundColor(Color.RED);
					textViewSerial.requestFocus();
					try {
						UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
					} catch (Exception e11) {
						e11.printStackTrace();
					}
					return;
				}
				if(customer.getReplace() != null){
					if(customer.getReplace().equals("置换")){
						if (StringUtil.isNotEmpty(editTextReplacementCarType.getText().toString()) ) {
							customer.setReplaceCarType(editTextReplacementCarType.getText().toString());
							editTextReplacementCarType.setBackgroundColor(Color.WHITE);
						} else {
							UIUtil.toastCenter("请输入置换车型，请确认");
							editTextReplacementCarType.setBackgroundColor(Color.RED);
							editTextReplacementCarType.requestFocus();
							try {
								UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							return;
						}
						
						// The purchase year and month are checked only while replaceBuyOn is
						// unset. Once the date dialog has stored a date, empty year and month
						// labels no longer block saving.
						if (customer.getReplaceBuyOn() == null) {
							if ( StringUtil.isEmpty(textViewBuyCarYear.getText().toString()) ) {
								UIUtil.toastCenter("请选择购车年，请确认");
								textViewBuyCarYear.setBackgroundColor(Color.RED);
								textViewBuyCarYear.requestFocus();
								UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
								return;
							} else {
								textViewBuyCarYear.setBackgroundColor(Color.WHITE);
							}
							
							if ( StringUtil.isEmpty(textViewBuyCarMonth.getText().toString())) {
								UIUtil.toastCenter("请选择购车月，请确认");
								textViewBuyCarMonth.setBackgroundColor(Color.RED);
								textViewBuyCarMonth.requestFocus();
								UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
								return;
							} else {
								textViewBuyCarMonth.setBackgroundColor(Color.WHITE);
							}
						} // customer.getReplaceBuyOn == null
						
						if (StringUtil.isNotEmpty(editTextMileage.getText().toString())) {
							// The mileage text must parse as an int. Non-digit text, or a value
							// beyond the int range, throws NumberFormatException out of this
							// method.
							customer.setReplaceMileage(Integer.parseInt(editTextMileage.getText().toString()));
							editTextMileage.setBackgroundColor(Color.WHITE);
						} else {
							UIUtil.toastCenter("请输入行驶里程，请确认");
							editTextMileage.setBackgroundColor(Color.RED);
							editTextMileage.requestFocus();
							UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
							return ;
						}
					}else{
						customer.setReplaceCarType("");
						customer.setReplaceMileage(null);
					}
				}
				
				if (textViewProfession.getText() != null && !"".equals(textViewProfession.getText().toString())) {
					customer.setJob(textViewProfession.getText().toString());
				} else {
					customer.setJob(""); //本地更新
			}
				
				if (editTextBackupPhone.getText() != null && !"".equals(editTextBackupPhone.getText().toString())) {
						customer.setBackupPhone(editTextBackupPhone.getText().toString());	
				} else {
					customer.setBackupPhone(""); 
				}
				//微信
				if (editTextWeixin.getText() != null && !"".equals(editTextWeixin.getText().toString())) {
					customer.setWeixin(editTextWeixin.getText().toString());
				} else {
					customer.setWeixin("");
				}
				//报价信息
				if (editTextQuoteInfo.getText() != null && !"".equals(editTextQuoteInfo.getText().toString())) {
					customer.setQuoteInfo(editTextQuoteInfo.getText().toString());
				} else {
					customer.setQuoteInfo("");
				}
				//优惠信息
				if (editTextPromotion.getText() != null && !"".equals(editTextPromotion.getText().toString())) {
					customer.setPromotion(editTextPromotion.getText().toString());
				} else {
					customer.setPromotion("");
				}
				//预付款
				if (textViewPrePayMode.getText() != null && !"".equals(textViewPrePayMode.getText().toString())) {
					// Stores the index of the matching label, not the label itself. If nothing
					// matches, the previous prePayMode is kept. With duplicate labels the last
					// index wins.
					for (int i = 0; i < prePayModeNames.length; i++) {
						if ( textViewPrePayMode.getText().toString().equals(prePayModeNames[i])) {
							customer.setPrePayMode(i);
						}
					}
				}
				//是否预约
				if (textViewPreOrder.getText() != null && !"".equals(textViewPreOrder.getText().toString())) {
					// Same index mapping as the prepay mode. An unmatched label leaves preOrder
					// unchanged.
					for (int i = 0; i < preOrderNames.length; i++) {
						if ( textViewPreOrder.getText().toString().equals(preOrderNames[i])) {
							customer.setPreOrder(i);
						}
					}
				}
				if ( province_spinner != null && province_spinner.getSelectedItem() != null) {
					customer.setProvince(province_spinner.getSelectedItem().toString());// 本地
				}
				if ( city_spinner != null && city_spinner.getSelectedItem() != null) {
					customer.setCity(city_spinner.getSelectedItem().toString());// 本地
				}
				if ( county_spinner != null && county_spinner.getSelectedItem() != null) {
					customer.setDistrict(county_spinner.getSelectedItem().toString());// 本地
				} else {
					customer.setDistrict("");
				}
				if ( textViewProfession.getText() != null && !"".equals(textViewProfession.getText().toString())) {
					customer.setJob(textViewProfession.getText().toString());
				} else {
					customer.setJob("");
				}
				if ( displayAddress.getText() != null && !"".equals(displayAddress.getText().toString())) {
					customer.setAddress(displayAddress.getText().toString());
				} else {
					customer.setAddress("");
				}
				if ( textViewMarketingCampaign.getText() != null && !"".equals(textViewMarketingCampaign.getText().toString())) {
					// Non-empty campaign text is taken to mean marketingCampaign was set when the
					// campaign was picked. Its id is read without a null check.
					customer.setCampaignId(marketingCampaign.getId());
				}
				if (StringUtil.isNotEmpty(editTextCompareCar.getText().toString())) {
					customer.setCompareCar(editTextCompareCar.getText().toString());
				} else {
					customer.setCompareCar("");
				}
				// 获得备注
				if (StringUtil.isNotEmpty(editTextRemark.getText().toString())) {
					customer.setRemarkB(editTextRemark.getText().toString());
				} else {
					customer.setRemarkB("");
				}

				// customerAttention must be non-null by the time the customer is saved.
				customer.setAttention(customerAttention.getAttention());
				// 保存创建客户的时间
				customer.setCreatedOn(new Date());
				// Marks the record as pending upload. Only the onSuccess callback sets it back to
				// true.
				customer.setIsSync(false);
				// Owner and consultant are stamped only on customers that have no server id yet.
				// An existing customer keeps its assignment.
				if(StringUtil.isEmpty(customer.getRemoteId())){
					if(App.getUser_2() != null && StringUtil.isNotEmpty(App.getUser_2().getId())){
						customer.setUserId(App.getUser_2().getId());
						customer.setConsultantId(App.getUser_2().getId());
						customer.setConsultant(App.getUser_2().getName());
					}
				}
				// 保存客户
				CustomerService.getInstance().save(customer);
				SaleLead saleLead = SaleLeadService.getInstance().getByPhoneOwn(customer.getPhone());
				XLog.d("CustomerFormFragment saveCustomer saleLead 1=:" + (saleLead == null ? "null" : saleLead.getName()+","+saleLead.getPhone()+","+saleLead.getUserId()) + ",customer.getPhone()=" + customer.getPhone());
				// A sale lead with the same phone is deleted only when it belongs to the logged-in
				// user. Leads of other users are left alone.
				if(saleLead != null && StringUtil.isNotEmpty(saleLead.getUserId()) && App.getUser_2() != null && StringUtil.isNotEmpty(App.getUser_2().getId()) && saleLead.getUserId().equals(App.getUser_2().getId())){
					SaleLeadService.getInstance().delete(saleLead);
				}
				try {
					// The loading dialog is not shown on an activity that is already finishing.
					if(!isFinishing()){
						UIUtil.showLoadingDialog(CustomerInfoFormCreateWillingScreen.this);
						UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// The remote update runs only for customers that already have a server id.
				if (customer.getRemoteId() != null) { // 已经同步到服务器
					CustomerRemoteService.getInstance().update(customer,backupPhone,new AsyncCallBack<Response<String>>(){
						@Override
						public void onSuccess(Response<String> strResp) {
							super.onSuccess(strResp);
							customer.setIsSync(true);
							CustomerService.getInstance().save(customer);
							UIUtil.dismissLoadingDialog();
							try {
								 // Result 8 tells the caller the phone number changed. Every other
								 // outcome, including a failed upload and cancel(), reports 5.
								 if(StringUtil.isNotEmpty(getOriginalPhoneNum()) && modifySave(getOriginalPhoneNum())){
									 XLog.d("客户的电话号码被修改了~~~");
									 setResult(8);
									 finish();
								 }else{
									 XLog.d("客户的电话号码未被修改了");
									 XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 6");
									 setResult(5);
									 finish();
								 }
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							UIUtil.toastCenter("暂存本地，稍后自动上传。");
							XLog.d("999999999999 onFailure");
							UIUtil.dismissLoadingDialog();
							try {
								XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 7");
								setResult(5);
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}else{
				UIUtil.toastCenter("请选择意向车系，请确认");
				textViewSerial.setBackgroundColor(Color.RED);
				textViewSerial.requestFocus();
				UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
			}
			}
		}
		}
	
	/**
	 * 生日日期选择对话框
	 */
	protected void showBirthDayYear() {
		UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date gs) {
				// Any date after todayZero is refused. false is returned, and no field or birthday
				// is changed.
				if (gs.after(todayZero)) {
					UIUtil.toastLong("不能选择今日之后的日期！");
					return false;
				} else {
					textViewYear.setText(Constants.SDF_Y.format(gs));
					textViewMonth.setText(Constants.SDF_M.format(gs));
					textViewDay.setText(Constants.SDF_D.format(gs));
					customer.setBirthday(gs);
					return true;
				}
			}
		},0);
	}
	
	protected void showReplaceBuyOnYear() {
		UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date gs) {
				if (gs.after(todayZero)) {
					UIUtil.toastLong("不能选择今日之后的日期！");
					return false;
				} else {
					textViewBuyCarYear.setText(Constants.SDF_Y.format(gs));
					textViewBuyCarMonth.setText(Constants.SDF_M.format(gs));
					
					// The month is converted to Calendar's 0-based month, and the day is fixed at
					// 1. For example, "2015" and "08" become c.set(2015, 7, 1), i.e. 1 August
					// 2015. The hour, minute and second stay those of the current time. This
					// relies on SDF_Y and SDF_M producing plain digits.
					int year = Integer.parseInt(textViewBuyCarYear.getText().toString());
					int month = Integer.parseInt(textViewBuyCarMonth.getText().toString());
					int day = 1;
					Calendar c = Calendar.getInstance(); 
					c.set(year, month - 1, day);
					Date date = c.getTime();	
					customer.setReplaceBuyOn(date); 
					return true;
				}
			}
		},0,2);
	}

	/**
	 * Requires a name, then a source that is neither empty nor "-". Only after both pass are the
	 * history fields filled in.
	 */
	public void updateCustomerSaveHistory(final History history) {
		if (editTextName.getText().toString().trim().equals("")) {
			UIUtil.toastCenter("姓名不能为空，请输入");
			editTextName.setBackgroundColor(Color.RED);
			editTextName.requestFocus();
		} else {
			editTextName.setBackgroundColor(Color.WHITE);

			if ( StringUtil.isEmpty(textViewCreateReason.getText().toString()) 
					|| "-".equals(textViewCreateReason.getText().toString()) ) {
				UIUtil.toastCenter("请填写客户来源");
				textViewCreateReason.setBackgroundColor(Color.RED);
			} else {
				textViewCreateReason.setBackgroundColor(Color.WHITE);
				history.setIsSync(false);
				history.setRemoteCustomerId(customer.getRemoteId());
				history.setUser(App.getUser_2());
				// App.getUser_2() must be non-null here. It is dereferenced without a check.
				history.setUserPhone(App.getUser_2().getPhone());
				history.setContactOn(new Date());
				history.setCustomerPhone(customer.getPhone());
				
				// For this flag the phone is only cleaned and normalised, and it skips
				// conversionValidatePhone. Every other flag goes through that validation with mode
				// 2.
				if(fromFlag != null && fromFlag.equals("ContinueToAddOrChangCar")){
						String phone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextPhone.getText().toString().trim()));
						editTextPhone.setText(phone);
						customer.setPhone(phone);
						updateCustomerWithAddHistory(history);
				}else{
					conversionValidatePhone(2,history);
				}
			}
		}
	}

	/**
	 * Stores fromFlag in the field before delegating. It then stays in effect for later calls of
	 * the one-argument overload.
	 */
	public void updateCustomerSaveHistory(History history,String fromFlag) {
		setFromFlag(fromFlag);
		updateCustomerSaveHistory(history);
	}

}
