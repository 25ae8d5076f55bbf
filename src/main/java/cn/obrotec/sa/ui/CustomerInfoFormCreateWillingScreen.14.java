package cn.obrotec.sa.ui;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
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
import java.util.Date;

import roboguice.inject.InjectView;

/**
 * 非客户详情界面中的客户信息表单
 */
@NBSInstrumented
public class CustomerInfoFormCreateWillingScreen extends Screen implements View.OnClickListener, TraceFieldInterface {
	String buttonFromFlag; //上一页面中是转介绍或增换购的哪个按钮跳转过来的
	@InjectView(R.id.btn_customer_info_form_create_willing_reach_store)
	private Button buttonReachStore;
	@InjectView(R.id.btn_customer_info_form_create_willing_reach_remark)
	private Button buttonReachRemark;

	@InjectView(R.id.edit_text_customer_info_form_create_willing_name)
	private EditText editTextName;
	@InjectView(R.id.edit_text_customer_info_form_create_willing_phone)
	private EditText editTextPhone;

	@InjectView(R.id.text_view_customer_info_form_create_willing_create_reason)
	private TextView textViewCreateReason;//客户来源

	@InjectView(R.id.text_view_customer_info_form_create_willing_willing_level)
	private TextView textViewWillingLevel; //意向等级

	@InjectView(R.id.text_view_customer_info_form_create_willing_serial)
	private TextView textViewSerial;  //意向车系
	@InjectView(R.id.text_view_customer_info_form_create_willing_other_consultant)
	private TextView textViewOtherConsultant; //车系下的 其他顾问名字

	@InjectView(R.id.edit_text_customer_info_form_create_willing_replacement_car_type)
	private EditText editTextReplacementCarType;//被置换车型
	@InjectView(R.id.text_view_customer_info_form_create_willing_buy_car_year)
	private TextView textViewBuyCarYear;//被置换购车年
	@InjectView(R.id.text_view_customer_info_form_create_willing_buy_car_month)
	private TextView textViewBuyCarMonth;//被置换购车月
	@InjectView(R.id.edit_text_customer_info_form_create_willing_replacement_mileage)
	private EditText editTextMileage;//被置换行驶里程

	@InjectView(R.id.edit_text_customer_info_form_create_willing_compare_car)
	private EditText editTextCompareCar;//同时对比车型

	@InjectView(R.id.edit_text_customer_info_form_create_willing_backup_phone)
	private EditText editTextBackupPhone;//备用电话
	@InjectView(R.id.text_view_customer_info_form_create_willing_profession)
	private TextView textViewProfession;//职业
	@InjectView(R.id.edit_text_customer_info_form_create_willing_address)
	private EditText displayAddress;//详细地址

	@InjectView(R.id.edit_text_customer_info_form_create_willing_weixin)
	private EditText editTextWeixin;//微信
	@InjectView(R.id.edit_text_customer_info_form_create_willing_quoteInfo)
	private EditText editTextQuoteInfo;//报价信息

	@InjectView(R.id.text_view_customer_info_form_create_willing_marketing_campaign)
	private TextView textViewMarketingCampaign;//营销活动
	@InjectView(R.id.edit_text_customer_info_form_create_willing_promotion)
	private EditText editTextPromotion;//现场出价金额
	@InjectView(R.id.text_view_customer_info_form_create_willing_pre_pay_mode)
	private TextView textViewPrePayMode;//现场出价支付方式
	@InjectView(R.id.text_view_customer_info_form_create_willing_pre_order)
	private TextView textViewPreOrder;//预订时间

	@InjectView(R.id.edit_text_customer_info_form_create_willing_remark)
	private EditText editTextRemark;//备注信息


	@InjectView(R.id.linear_customer_info_form_create_willing_line)
	private LinearLayout linearLayoutLine;//下边按钮栏
	@InjectView(R.id.textview_customer_info_form_create_willing_line)
	private TextView textViewLine;
	//Spinner 板块
	@InjectView(R.id.spinner_text_view_customer_info_form_create_willing_province)
	private Spinner province_spinner;//省  spinner
	@InjectView(R.id.spinner_text_view_customer_info_form_create_willing_city)
	private Spinner city_spinner;//市 spinner
	@InjectView(R.id.spinner_text_view_customer_info_form_create_willing_county)
	private Spinner county_spinner;//县 spinner


	/**
	 * Compared for equality with checkNums in resetCheckNums.
	 */
	private int iWatcher; //需要填写的必填项数量
	private int checkNums; //已填写的必填项数量
	Long customerId;

	private String backupPhone;

	private Customer customer;
	private MarketingCampaign marketingCampaign;
	private SaleLead saleLead;
	private String[] prePayModeNames;//现场出价支付方式--名字
	private String[] preOrderNames;//预订时间--名字
	private Customer customerAttention;
	/**
	 * 保存客户信息
	 */
	private void setCustomer(int reasonJump) {
		textViewOtherConsultant.setVisibility(View.GONE);
		editTextPhone.setBackgroundColor(Color.WHITE);

		// A null remote id means the customer exists only locally. Source and willing level are
		// required only then; customers already on the server skip both checks.
		if (customer.getRemoteId() == null && (customer.getSource1() == null || "".equals(customer.getSource1()))) {
			UIUtil.toastCenter("客户来源不能为空，请输入");
			textViewCreateReason.setBackgroundColor(Color.RED);
			textViewCreateReason.requestFocus();
			UIUtil.hideKeypad(this);
			return;
		} else {
			textViewCreateReason.setBackgroundColor(Color.WHITE);
		}

		if (customer.getRemoteId() == null && customer.getWillingLevel() == null) {
			UIUtil.toastCenter("意向等级不能为空，请输入");
			textViewWillingLevel.setBackgroundColor(Color.RED);
			textViewWillingLevel.requestFocus();
			UIUtil.hideKeypad(this);
			return;
		} else {
			textViewWillingLevel.setBackgroundColor(Color.WHITE);
		}

		customer.setName(editTextName.getText().toString().trim());
		//意向车系不能为空
		if (textViewSerial.getText().toString().equals("") || textViewSerial.getText().toString().equals("未知")) {
			UIUtil.toastCenter("请选择意向车系，请确认");
			textViewSerial.setBackgroundColor(Color.RED);
			textViewSerial.requestFocus();
			UIUtil.hideKeypad(this);
			return;
		}
		textViewSerial.setBackgroundColor(Color.WHITE);

		// Any exception while resolving serial, mode and backup mode is reported to the user as a
		// missing serial, and the save stops.
		try {
			dealSerialAndSerailModeAndBackbupSerailMode();
		} catch (Exception exception) {
			UIUtil.toastCenter("请选择意向车系，请确认");
			textViewSerial.setBackgroundColor(Color.RED);
			textViewSerial.requestFocus();
			try {
				UIUtil.hideKeypad(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		// Replacement details are checked only when replace is "置换". Any other non-null value
		// clears the car type and mileage. A null replace leaves them untouched.
		if (customer.getReplace() != null) {
			if (customer.getReplace().equals("置换")) {
				if (!StringUtil.isNotEmpty(editTextReplacementCarType.getText().toString())) {
					UIUtil.toastCenter("请输入置换车型，请确认");
					editTextReplacementCarType.setBackgroundColor(Color.RED);
					editTextReplacementCarType.requestFocus();
					try {
						UIUtil.hideKeypad(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				} else {
					customer.setReplaceCarType(editTextReplacementCarType.getText().toString());
					editTextReplacementCarType.setBackgroundColor(Color.WHITE);
				}
				// Year and month are demanded only while no replace buy date is stored yet.
				if (customer.getReplaceBuyOn() == null) {
					if (StringUtil.isEmpty(textViewBuyCarYear.getText().toString())) {
						UIUtil.toastCenter("请选择购车年，请确认");
						textViewBuyCarYear.setBackgroundColor(Color.RED);
						textViewBuyCarYear.requestFocus();
						UIUtil.hideKeypad(this);
						return;
					} else {
						textViewBuyCarYear.setBackgroundColor(Color.WHITE);
					}
					if (StringUtil.isEmpty(textViewBuyCarMonth.getText().toString())) {
						UIUtil.toastCenter("请选择购车月，请确认");
						textViewBuyCarMonth.setBackgroundColor(Color.RED);
						textViewBuyCarMonth.requestFocus();
						UIUtil.hideKeypad(this);
						return;
					} else {
						textViewBuyCarMonth.setBackgroundColor(Color.WHITE);
					}
				}

				if (!StringUtil.isNotEmpty(editTextMileage.getText().toString())) {
					UIUtil.toastCenter("请输入行驶里程，请确认");
					editTextMileage.setBackgroundColor(Color.RED);
					editTextMileage.requestFocus();
					UIUtil.hideKeypad(this);
					return;
				} else {
					// Mileage is stored as an int parsed from the field text.
					customer.setReplaceMileage(Integer.parseInt(editTextMileage.getText().toString()));
					editTextMileage.setBackgroundColor(Color.WHITE);
				}
			} else {
				customer.setReplaceCarType("");
				customer.setReplaceMileage(null);
			}
		}

		if (textViewProfession.getText() != null && !"".equals(textViewProfession.getText().toString())) {
			customer.setJob(textViewProfession.getText().toString());
		} else {
			customer.setJob("");
		}

		if (editTextBackupPhone.getText() != null && !"".equals(editTextBackupPhone.getText().toString())) {
			customer.setBackupPhone(editTextBackupPhone.getText().toString());
		}else{
			customer.setBackupPhone("");
		}

		if (editTextWeixin.getText() != null && !"".equals(editTextWeixin.getText().toString())) {
			customer.setWeixin(editTextWeixin.getText().toString());
		}else{
			customer.setWeixin("");
		}

		if (editTextQuoteInfo.getText() != null && !"".equals(editTextQuoteInfo.getText().toString())) {
			customer.setQuoteInfo(editTextQuoteInfo.getText().toString());
		}else{
			customer.setQuoteInfo("");
		}

		if (editTextPromotion.getText() != null && !"".equals(editTextPromotion.getText().toString())) {
			customer.setPromotion(editTextPromotion.getText().toString());//现场出价金额
		}else{
			customer.setPromotion("");
		}

		if (textViewPrePayMode.getText() != null && !"".equals(textViewPrePayMode.getText().toString())) {
			//现场出价支付方式
			for (int i = 0; i < prePayModeNames.length; i++) {
				if (textViewPrePayMode.getText().toString().equals(prePayModeNames[i])) {
					customer.setPrePayMode(i);
				}
			}
		}

		if (textViewPreOrder.getText() != null && !"".equals(textViewPreOrder.getText().toString())) {
			//预订时间
			for (int i = 0; i < preOrderNames.length; i++) {
				if (textViewPreOrder.getText().toString().equals(preOrderNames[i])) {
					customer.setPreOrder(i);
				}
			}
		}

		// Province and city are set only when a spinner has a selection, otherwise the old value
		// stays. District is cleared instead.
		if (province_spinner != null && province_spinner.getSelectedItem() != null) {
			customer.setProvince(province_spinner.getSelectedItem().toString());
		}

		if (city_spinner != null && city_spinner.getSelectedItem() != null) {
			customer.setCity(city_spinner.getSelectedItem().toString());
		}

		if (county_spinner != null && county_spinner.getSelectedItem() != null) {
			customer.setDistrict(county_spinner.getSelectedItem().toString());
		} else {
			customer.setDistrict("");
		}
		if (textViewProfession.getText() != null && !"".equals(textViewProfession.getText().toString())) {
			customer.setJob(textViewProfession.getText().toString());
		} else {
			customer.setJob("");
		}

		if (displayAddress.getText() != null && !"".equals(displayAddress.getText().toString())) {
			customer.setAddress(displayAddress.getText().toString());
		} else {
			customer.setAddress("");
		}
		// The campaign id is read from marketingCampaign whenever the campaign text is non-empty,
		// so that object must be set together with the text.
		if (textViewMarketingCampaign.getText() != null && !"".equals(textViewMarketingCampaign.getText().toString())) {
			customer.setCampaignId(marketingCampaign.getId());
		}
		if (StringUtil.isNotEmpty(editTextCompareCar.getText().toString())) {
			customer.setCompareCar(editTextCompareCar.getText().toString());
		} else {
			customer.setCompareCar("");
		}

		if (StringUtil.isNotEmpty(editTextRemark.getText().toString())) {
			customer.setRemarkB(editTextRemark.getText().toString());
		} else {
			customer.setRemarkB("");
		}

		// 是否沟通过
		if (customerAttention != null) {
			customer.setAttention(customerAttention.getAttention());
		}


		// Each save restamps the creation date and marks the record unsynced. Only the remote
		// update's success handler sets isSync back to true.
		customer.setCreatedOn(new Date());
		customer.setIsSync(false);

		// 如果用户是本地创建的,那么则添加所属员工
		if (StringUtil.isEmpty(customer.getRemoteId())) {
			if (App.getUser_2() != null && StringUtil.isNotEmpty(App.getUser_2().getId())) {
				customer.setUserId(App.getUser_2().getId());//传登陆用户的Id
				customer.setConsultantId(App.getUser_2().getId());
				customer.setConsultant(App.getUser_2().getName());
			}
		}


		// A sale lead with the same phone that belongs to the current user is deleted. Leads owned
		// by other users are kept.
		SaleLead saleLead = SaleLeadService.getInstance().getByPhoneOwn(customer.getPhone());
		XLog.d("CustomerFormFragment saveCustomer saleLead 1=:" + (saleLead == null ? "null" : saleLead.getName() + "," + saleLead.getPhone() + "," + saleLead.getUserId()) + ",customer.getPhone()=" + customer.getPhone());
		if (saleLead != null && StringUtil.isNotEmpty(saleLead.getUserId())) {
			if (App.getUser_2() != null && StringUtil.isNotEmpty(App.getUser_2().getId()) && saleLead.getUserId().equals(App.getUser_2().getId())) {
				SaleLeadService.getInstance().delete(saleLead);
			}
		}

		try {
			// The loading dialog is shown only while the screen is not finishing. Errors here are
			// swallowed so the save continues.
			if (!isFinishing()) {
				UIUtil.showLoadingDialog(this);//显示加载中..
				UIUtil.hideKeypad(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// New customers, and customers reached through the "增换购按钮" path, are not updated remotely
		// here. They go on to the arrive-task screen instead.
		if (customer.getRemoteId() == null //新建客户保存
				||
				(StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("增换购按钮"))
				) {
			Intent intentAddArriveTaskScreen = new Intent(App.getApp(), CustomerInfoFormCreateWillingAddArriveTaskScreen.class);

			if (customer.getArriveCount() != null) {
				intentAddArriveTaskScreen.putExtra("key_from_arrive_count_flag", customer.getArriveCount() + "");
			}

			// customerId is the default. The customer's own id replaces it when that id is
			// non-null and non-zero.
			intentAddArriveTaskScreen.putExtra("key_customer_id", customerId);
			if (customer != null && customer.getId() != null && customer.getId() != 0) {
				intentAddArriveTaskScreen.putExtra("key_customer_id", customer.getId());
			}
			intentAddArriveTaskScreen.putExtra("key_customer_phone", customer.getPhone());
			intentAddArriveTaskScreen.putExtra("key_reason", "value_reason_manual_arrive");
			intentAddArriveTaskScreen.putExtra("key_from_history_flag", "fromHistoryFlag");
			intentAddArriveTaskScreen.putExtra("key_from_arrive_count_flag", 0 + "");

			// Only reasonJump 1 (store flag) and 2 (remark flag) attach the serialized customer.
			// Any other value sends only the ids and phone.
			if (reasonJump == 1) {
				intentAddArriveTaskScreen.putExtra("key_from_new_create_customer_store_flag", "fromNewCreateCustomerStoreFlag");
				Bundle bundleCustomer = new Bundle();
				bundleCustomer.putSerializable("customer", customer);
				intentAddArriveTaskScreen.putExtras(bundleCustomer);
			} else if (reasonJump == 2) {
				intentAddArriveTaskScreen.putExtra("key_from_new_create_customer_remark_flag", "fromNewCreateCustomerRemarkFlag");
				Bundle bundleCustomer = new Bundle();
				bundleCustomer.putSerializable("customer", customer);
				intentAddArriveTaskScreen.putExtras(bundleCustomer);
			}
			// The request code tells the result handler where the flow came from: 220 for "增换购按钮",
			// 230 for "转介绍按钮", 120 otherwise.
			if(StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("增换购按钮")){
				intentAddArriveTaskScreen.putExtra("buttonFromFlag", "增换购按钮");
				startActivityForResult(intentAddArriveTaskScreen, 220);
			}else if(StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("转介绍按钮")){
				intentAddArriveTaskScreen.putExtra("buttonFromFlag", "转介绍按钮");
				startActivityForResult(intentAddArriveTaskScreen, 230);
			}else{
				startActivityForResult(intentAddArriveTaskScreen, 120);
			}
		} else {
			CustomerRemoteService.getInstance().update(customer,backupPhone, new AsyncCallBack<Response<String>>() {
				@Override
				public void onSuccess(Response<String> response) {
					super.onSuccess(response);
					//保存至本地库
					customer.setIsSync(true);
					CustomerService.getInstance().save(customer);

					UIUtil.dismissLoadingDialog();
					try {
						// Result 8 is returned when the phone differs from the original number.
						// Otherwise result 5 is returned.
						if (StringUtil.isNotEmpty(getOriginalPhoneNum()) && modifySave(getOriginalPhoneNum())) {
							XLog.d("客户的电话号码被修改了~~~");
							setResult(8);
							finish();
						} else {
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
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					UIUtil.toastCenter("暂存本地，稍后自动上传。");
					XLog.d("999999999999 onFailure");
					UIUtil.dismissLoadingDialog();
					try {
						XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 7");
						// Failure also returns 5, so the caller cannot tell it apart from a
						// success where the phone was unchanged.
						setResult(5);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});
		}
	}

	/**
	 * 统计已填写的必填项,全部填写后启用底部按钮
	 */
	public void resetCheckNums() {
		checkNums = 0;//在监听跳转所需的5项中,任何一项变更,均update一下
		if (editTextName.getText() != null && !"".equals(editTextName.getText().toString())) {
			checkNums++;
		}
		if (editTextPhone.getText() != null && !"".equals(editTextPhone.getText().toString())) {
			checkNums++;
		}
		if (textViewCreateReason.getText() != null && !"".equals(textViewCreateReason.getText().toString())) {
			checkNums++;
		}
		if (textViewWillingLevel.getText() != null && !"".equals(textViewWillingLevel.getText().toString())) {
			checkNums++;
		}
		if (textViewSerial.getText() != null && !"".equals(textViewSerial.getText().toString())) {
			checkNums++;
		}
		// The buttons light up only on an exact match with iWatcher. A count above iWatcher leaves
		// them as they are.
		if (checkNums == iWatcher) {//所有项目监听完毕
			buttonReachStore.setEnabled(true);
			buttonReachStore.setBackgroundColor(getResources().getColor(R.color.dashbord_item_day_blue));
			buttonReachRemark.setEnabled(true);
			buttonReachRemark.setBackgroundColor(getResources().getColor(R.color.dashbord_item_day_blue));
			linearLayoutLine.setBackgroundColor(getResources().getColor(R.color.dashbord_item_day_blue));
			textViewLine.setBackgroundColor(getResources().getColor(R.color.new_customer_halving_line_enabled));
		}
	}

}
