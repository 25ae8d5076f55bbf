package cn.obrotec.sa.ui.fragment;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;
import java.util.Calendar;
import java.util.Date;

import roboguice.inject.InjectView;

@NBSInstrumented
public class CustomerFormFragment extends StateFragment implements View.OnClickListener {
	
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_name)
	private EditText editTextName;
	
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_phone)
	private EditText editTextPhone;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_year)
	private TextView textViewBuyCarYear;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_month)
	private TextView textViewBuyCarMonth;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant)
	private TextView textViewOtherConsultant;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_create_reason)
	private TextView textViewCreateReason;

	private boolean hasValidated;
	private Customer customer;
	private String phone;
	
	private String fromFlag; // 来自开单过来

	private Date todayZero;

	String saleleadId;

    
    protected void showReplaceBuyOnYear() {
        String message=null;
        UIUtil.date(getActivity(), message, new UIUtil.DateDialogSaveListener() {
            @Override public boolean save(Date value) {
                boolean isEffective=true;
                // Dates after todayZero are rejected, and the dialog is reported as not saved.
                if(value.after(todayZero)){
                	UIUtil.toastLong("不能选择今日之后的日期！");
					isEffective=false;
				}else{
					textViewBuyCarYear.setText(Constants.SDF_Y.format(value));
					textViewBuyCarMonth.setText(Constants.SDF_M.format(value));
					// Year and month are reparsed from the labels and the day is forced to 1.
					// Calendar months are zero-based, so month 5 becomes index 4. The time of day
					// is left as it is.
					int year= Integer.parseInt(textViewBuyCarYear.getText().toString());
					int month = Integer.parseInt(textViewBuyCarMonth.getText().toString());
					int day = 1;
					Calendar c = Calendar.getInstance();
					c.set(year,month-1,day);
					Date date = c.getTime();
					customer.setReplaceBuyOn(date);
				}
               return isEffective;
            }
        }, 0, 2);

    }

    protected void showReplaceBuyOnMonth() {
        String message=null;
        UIUtil.date(getActivity(), message, new UIUtil.DateDialogSaveListener() {
            @Override public boolean save(Date value) {
				textViewBuyCarMonth.setText(Constants.SDF_M.format(value));
				// Picking a month before any year only updates the label. The customer's date is
				// set once a year is present. No after-today check is made here.
				if(!textViewBuyCarYear.getText().toString().equals("")){
					int year= Integer.parseInt(textViewBuyCarYear.getText().toString());
					int month = Integer.parseInt(textViewBuyCarMonth.getText().toString());
					int day = 1;
					Calendar c = Calendar.getInstance();
					c.set(year,month-1,day);
					Date date = c.getTime();
					customer.setReplaceBuyOn(date);
				}
				return true;
            }
        }, 1, 2);
    }
    /**
     * 添加需要统计的页面
     * */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	// Each visibility change pairs a page start with a page end, so the analytics page time
    	// covers only the visible period.
    	super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
        	MobclickAgent.onPageStart("CustomerFormFragment"); 
    		MobclickAgent.onResume(getActivity()); 
        }else{
        	MobclickAgent.onPageEnd("CustomerFormFragment"); 
    		MobclickAgent.onPause(getActivity()); 
        }
    }
    /**
     * 跟进按钮
     * **/
	public void updateCustomerSaveHistory(History history) {
		if (editTextName.getText().toString().trim().equals("")) {
			UIUtil.toastCenter("姓名不能为空，请输入");
			editTextName.setBackgroundColor(Color.RED);
			editTextName.requestFocus();
		} else {
			editTextName.setBackgroundColor(Color.WHITE);
			// "-" counts as an unset source, the same as empty text.
			if (StringUtil.isEmpty(textViewCreateReason.getText()
					.toString())|| "-".equals(textViewCreateReason.getText()
							.toString())) {
				UIUtil.toastCenter("请填写客户来源");
				textViewCreateReason.setBackgroundColor(Color.RED);
			} else {
				textViewCreateReason.setBackgroundColor(Color.WHITE);
				history.setIsSync(false);
				history.setRemoteCustomerId(customer.getRemoteId());
				history.setUser(App.getUser_2());
				history.setUserPhone(App.getUser_2().getPhone());
				history.setContactOn(new Date());
				history.setCustomerPhone(customer.getPhone());

				// Coming from the deal screen, the phone is only normalized. The length, local and
				// remote duplicate checks are all skipped.
				if(fromFlag!=null&&fromFlag.equals("CustomerFormDealNewScreen")){//来自开单
					String validePhone=StringUtil.phoneNumber(StringUtil.stringFilter(editTextPhone.getText().
							toString().trim()));
					editTextPhone.setText(validePhone);
					customer.setPhone(validePhone);

					XLog.d("DEBUG CustomerFormFragment updateCustomerSaveHistory fromFlag.equals(CustomerFormDealNewScreen)");
					updateCustomerWithAddHistory(history );
				}else{

					conversionValidatePhone(2,history);
				}

			}
		}

	}
	/**
	 * The flag is stored on the fragment, so it also applies to later calls of the one-argument
	 * overload.
	 */
	public void updateCustomerSaveHistory(History history,String fromFlag) {
		setFromFlag(fromFlag);
		updateCustomerSaveHistory(history);
	}
	/**
	 * Saves only when type is 2. Otherwise it just validates. Order: normalize the phone, require
	 * at least 6 characters, reject a local duplicate, then ask the server. Each rejection marks
	 * the phone field red and returns without saving.
	 */
	private void conversionValidatePhone(final int type,final History history) {
		String validePhone=StringUtil.phoneNumber(StringUtil.stringFilter(editTextPhone.getText().
				toString().trim()));
		editTextPhone.setText(validePhone);
        if (validePhone.length() < 6) {
            UIUtil.toastCenter("号码至少6位");
            editTextPhone.setBackgroundColor(Color.RED);
        } else {
			editTextPhone.setBackgroundColor(Color.WHITE);
			customer.setPhone(validePhone);
			Customer localByPhone = CustomerService.getInstance().getByPhoneOwn(validePhone,customer.getSaleEventId());
			// A duplicate is either any local match for a new customer (no id), or a local match
			// with a different id for an existing one.
			if ((customer.getId() == null && localByPhone != null)
					|| (customer.getId()!= null && localByPhone!= null&& localByPhone.getId()!= null && customer.getId().intValue()!= localByPhone.getId().intValue())) {
				UIUtil.toastCenter((localByPhone.getRoleName() != null ? localByPhone
						.getRoleName() : "") + App.getUser_2().getName() + "的" + localByPhone.getStatus());
				editTextPhone.setBackgroundColor(Color.RED);
			} else {
				textViewOtherConsultant.setText("");
				textViewOtherConsultant.setVisibility(View.GONE);
				editTextPhone.setBackgroundColor(Color.WHITE);

				// The remote query is asynchronous, so the save for type 2 happens inside the
				// callbacks rather than after this call.
				CustomerRemoteService.getInstance().query(validePhone,
						new AsyncCallBack<Response<CustomerDTO>>() {
							@Override
							public void onSuccess(Response<CustomerDTO> response) {
								super.onSuccess(response);
								// Set on every successful response, including ones that go on to
								// reject the phone.
								hasValidated=true;
								if (response != null&&response.getData()!= null) {

									Customer remoteCustomer=response.getData().toCustomer();
									// A remote lead blocks the save only when no saleleadId is set
									// on this fragment.
									if (remoteCustomer.getType() != null&&"线索".equals(remoteCustomer.getType())&&saleleadId==null) {
										UIUtil.toastCenter((remoteCustomer.getRoleName() != null ? remoteCustomer
												.getRoleName() : "") +( remoteCustomer.getConsultant() != null ? remoteCustomer
														.getConsultant() : (remoteCustomer.getCreator()==null ? "" : remoteCustomer.getCreator() ))+ "的线索");
										editTextPhone.setBackgroundColor(Color.RED);
										return ;
									} else if (remoteCustomer.getConsultantId() != null) {
										// A record owned by another consultant blocks the save.
										// The toast names the owner and a category derived from
										// the status.
										if (!remoteCustomer.getConsultantId().equals(
												App.getUser_2().getId())) {
											String toast;
											if (remoteCustomer.getStatus().equals("有效客户")) {
												toast=(remoteCustomer.getRoleName() == null ? "" : remoteCustomer.getRoleName())+(remoteCustomer.getConsultant() == null ? "" : remoteCustomer.getConsultant()) + "的意向客户";
											}else if (remoteCustomer.getStatus().equals("申请战败")) {
												toast=(remoteCustomer.getRoleName() == null ? "" : remoteCustomer.getRoleName())+(remoteCustomer.getConsultant() == null ? "" : remoteCustomer.getConsultant())+ "的意向客户";
											}else if (remoteCustomer.getStatus().equals("订车申请战败")) {
												toast=(remoteCustomer.getRoleName() == null ? "" : remoteCustomer.getRoleName())+(remoteCustomer.getConsultant() == null ? "" : remoteCustomer.getConsultant())+ "的订车客户";
											}else{
												toast=(remoteCustomer.getRoleName() == null ? "" : remoteCustomer.getRoleName())+( remoteCustomer.getConsultant() == null ? "" : remoteCustomer.getConsultant()) + "的"
														+ remoteCustomer.getStatus();
											}
											UIUtil.toastCenter(toast);

											editTextPhone.setBackgroundColor(Color.RED);
											return;
										} else if (customer.getRemoteId() == null) {
											showDuplicateToast(remoteCustomer);
											return;
                                        }
                                    }
                                } else {
                                    textViewOtherConsultant.setText("");
                                    textViewOtherConsultant.setVisibility(View.GONE);

                                }
								// Reached only when none of the branches above returned.
								if(type==2){
									updateCustomerWithAddHistory(history );
								}
                            }
							private void showDuplicateToast(Customer remoteCustomer) {
								CustomerService.getInstance().save(remoteCustomer);
								UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
								editTextPhone.setBackgroundColor(Color.RED);
							}
							
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								if(type==2){
									updateCustomerWithAddHistory(history );
								}
							}
						});
			}
		}
	}

}
