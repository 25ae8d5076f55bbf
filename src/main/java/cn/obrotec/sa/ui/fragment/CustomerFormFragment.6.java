package cn.obrotec.sa.ui.fragment;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import roboguice.inject.InjectView;

/**
 * Customer form fragment that checks the typed phone number against local customers, local sale
 * leads and the remote customer query before a save is allowed.
 */
@NBSInstrumented
public class CustomerFormFragment extends StateFragment implements View.OnClickListener {
	private Customer customer;
	/**
	 * Set to true only in a remote query's onSuccess; a failed query leaves it as it was.
	 */
	private boolean hasValidated;
	/**
	 * Compared with the phone of a matching local sale lead when the form was opened from a lead.
	 */
	private String originalPhone;

	@InjectView(R.id.edit_text_customer_form_new_info_fragment_phone)
	private EditText editTextPhone;

	@InjectView(R.id.image_view_customer_form_new_fragment_search)
	private ImageView imageViewSearch;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant)
	private TextView textViewOtherConsultant;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_create_reason)
	private TextView textViewCreateReason;

	/**
	 * Empty or null means the form was not opened from a sale lead; several ownership checks
	 * depend on this.
	 */
	String saleleadId;



	/**
	 * Full check used when saving a follow-up. With type 2, saving happens only inside the remote
	 * callback, after every local check has passed. On network failure it still saves. On a
	 * blocking match it never saves.
	 */
	private void validatePhone(final int type, final History history) {
		// The cleaned number is written back to the field, so the user sees exactly what was
		// checked and stored.
		String phone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextPhone.getText().toString().trim()));
		editTextPhone.setText(phone);
		if(phone.length()<6){
			UIUtil.toastCenter("号码至少6位");
			editTextPhone.setBackgroundColor(Color.RED);
		}else{
			editTextPhone.setBackgroundColor(Color.WHITE);
			// The customer takes the new phone before the ownership checks below, so it keeps this
			// number even when a later check rejects it.
			customer.setPhone(phone);
			if (type == 2) {
				// A source of "-" counts as unset, the same as an empty one.
				if (StringUtil.isEmpty(textViewCreateReason.getText().toString())||"-".equals(textViewCreateReason.getText().toString())) {
					UIUtil.toastCenter("请填写客户来源");
					textViewCreateReason.setBackgroundColor(Color.RED);
					return;
				} else {
					textViewCreateReason.setBackgroundColor(Color.WHITE);
				}
			}
			// a follow-up with content needs both the arrive and the leave time
			if (history != null
					&& (history.getArriveOn() == null || history.getLeaveOn() == null)&&(
							(history.getIsDeal() != null && history.getIsDeal()) || 	// 成交
							(history.getIsOrder()!= null && history.getIsOrder()) || 	// 订车
							history.getShopVisitOn() != null || 										// 到店
							history.getRetouchOn() != null || 										// 回访复电
							(history.getImages()!=null&& history.getImages().length()>0) || 		// 图片
							(history.getStageLabels()!=null && history.getStageLabels().length()>0) || // 跟踪阶段
							(history.getStages()!=null && history.getStages().length()>0) ||  		// 跟踪阶段
							StringUtil.isNotEmpty(history.getDescription()) 						// 跟踪详情
					)
					){

				// Only one missing time is reported at a time; arrive time is asked for first.
				if (history.getArriveOn() == null ) {
					UIUtil.toastCenter("请选择添加到店的进店时间");
				} else {
					UIUtil.toastCenter("请选择添加到店的离店时间");
				}
			} else {
				Customer searchCustomer = CustomerService.getInstance().getByPhoneOwn(phone,null);
				XLog.d("OO ~~CustomerFormFragment App.getUser().getId="+(App.getUser_2().getId()));
				// A local match blocks a new customer only when it has a creator. For an existing
				// customer, a match with the same id is the customer itself and is allowed.
				if ((customer.getId()==null && searchCustomer != null && searchCustomer.getCreator() != null && searchCustomer.getCreator() != null) ||
						(customer.getId()!=null && searchCustomer != null && searchCustomer.getId()!=null &&
								customer.getId().intValue() != searchCustomer.getId().intValue())) {
					// Two statuses share the intention-customer wording, one gets the
					// order-customer wording, and any other status is shown as is.
					if (searchCustomer.getStatus().equals("有效客户")) {
						UIUtil.toastCenter((searchCustomer.getRoleName()==null?"":searchCustomer.getRoleName()) + searchCustomer.getConsultant() + "的" + "意向客户");
					} else if (searchCustomer.getStatus().equals("申请战败")) {
						UIUtil.toastCenter((searchCustomer.getRoleName()==null?"":searchCustomer.getRoleName()) + searchCustomer.getConsultant() +"的"+ "意向客户");
					} else if (searchCustomer.getStatus().equals("订车申请战败")) {
						UIUtil.toastCenter((searchCustomer.getRoleName()==null?"":searchCustomer.getRoleName()) + searchCustomer.getConsultant() +"的"+ "订车客户");
					}else {
						UIUtil.toastCenter((searchCustomer.getRoleName()==null?"":searchCustomer.getRoleName()) + searchCustomer.getConsultant() +"的"+ searchCustomer.getStatus());
					}

					editTextPhone.setBackgroundColor(Color.RED);
					imageViewSearch.setVisibility(View.VISIBLE);
				} else {
					editTextPhone.setBackgroundColor(Color.WHITE);
					imageViewSearch.setVisibility(View.GONE);

					SaleLead saleLeadLocal = SaleLeadService.getInstance().getByPhoneOwn(phone);

					// Without a sale lead id, any local lead on this number that has a user name
					// blocks the phone.
					if(StringUtil.isEmpty(saleleadId)&&saleLeadLocal!=null&&saleLeadLocal.getUserName()!=null&&App.getUser_2() != null){
						editTextPhone.setBackgroundColor(Color.RED);
						imageViewSearch.setVisibility(View.VISIBLE);

						String toast = "顾问" + saleLeadLocal.getUserName() + "的线索";
						UIUtil.toastCenter(toast);
						return;
					}else{
						XLog.d("saleleadId==null:"+(StringUtil.isEmpty(saleleadId)?"空":saleleadId)+",originalPhone="+(originalPhone==null?"null":originalPhone+","));
						if(StringUtil.isNotEmpty(saleleadId)){
							// When editing from a lead, a local lead on this number blocks the
							// phone only if its phone differs from the phone the form started
							// with.
							if(saleLeadLocal!=null&&originalPhone!=null&&!originalPhone.equals(saleLeadLocal.getPhone())){
								editTextPhone.setBackgroundColor(Color.RED);
								imageViewSearch.setVisibility(View.VISIBLE);

								String toast = "顾问" + saleLeadLocal.getUserName() + "的线索";
								UIUtil.toastCenter(toast);
								return;
							}else{
								editTextPhone.setBackgroundColor(Color.WHITE);
								imageViewSearch.setVisibility(View.GONE);
							}
						}else{
							editTextPhone.setBackgroundColor(Color.WHITE);
							imageViewSearch.setVisibility(View.GONE);
						}
					}

					CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<cn.obrotec.sa.remote.Response<CustomerDTO>>() {
						@Override
						public void onSuccess(cn.obrotec.sa.remote.Response<CustomerDTO> response) {
							super.onSuccess(response);
							hasValidated = true;
							if (response != null && response.getData() != null) {
								Customer customerRemote = response.getData().toCustomer();
								// From this screen a remote record ends the check here, so type 2
								// does not save.
								if(getFromFlag() != null&&getFromFlag().equals("CustomerFormDealNewScreen")){
									return;
								}
								XLog.d("ooooooooooopppppp");
								if (customerRemote.getType() != null && "线索".equals(customerRemote.getType())) {
									// A remote lead always blocks when there is no lead id. With a
									// lead id, it blocks when another consultant owns it and it is
									// unclaimed, when that consultant also holds it, or when
									// another user holds it.
									if(saleleadId==null||(StringUtil.isNotEmpty(saleleadId)&&(!customerRemote.getConsultantId().equals(App.getUser_2().getId())&&(customerRemote.getHasUser()==null||!customerRemote.getHasUser()))) ||(StringUtil.isNotEmpty(saleleadId)&&!customerRemote.getConsultantId().equals(App.getUser_2().getId())&&customerRemote.getHasUserId()!=null&&customerRemote.getConsultantId().equals(customerRemote.getHasUserId()))||(StringUtil.isNotEmpty(saleleadId) && customerRemote.getHasUser()!=null && customerRemote.getHasUser() && (StringUtil.isNotEmpty(customerRemote.getHasUserId()) && !customerRemote.getHasUserId().equals(App.getUser_2().getId()) ) )){
										XLog.d("~~~~userId~~~~~" + App.getUser_2().getId());
										String toast = "";
										// A held lead is named after its creator. Otherwise it is
										// named after its consultant, falling back to the creator.
										if(customerRemote.getHasUser()!=null&&customerRemote.getHasUser()){
											toast = (customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName()) + (customerRemote.getCreator() == null ? "" : customerRemote.getCreator()) + "的线索";
										}else{
											toast = (customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName()) + (customerRemote.getConsultant() != null ? customerRemote.getConsultant():(customerRemote.getCreator() == null ? "" : customerRemote.getCreator())) + "的线索";
										}
										UIUtil.toastCenter(toast);
										editTextPhone.setBackgroundColor(Color.RED);
										imageViewSearch.setVisibility(View.VISIBLE);
										return;
									}

								} else if (customerRemote.getConsultantId() != null ) {
									if(!customerRemote.getConsultantId().equals(App.getUser_2().getId())) {
										String toast;
										if(customerRemote.getStatus().equals("有效客户")){
											toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName()) + (customerRemote.getConsultant()==null?"":customerRemote.getConsultant()) + "的" + "意向客户";
										} else if (customerRemote.getStatus().equals("申请战败")) {
											toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName()) + (customerRemote.getConsultant()==null?"":customerRemote.getConsultant()) + "的" + "意向客户";
										} else if (customerRemote.getStatus().equals("订车申请战败")) {
											toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName()) + (customerRemote.getConsultant()==null?"":customerRemote.getConsultant()) + "的" + "订车客户";
										}else {
											toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName()) + (customerRemote.getConsultant()==null?"":customerRemote.getConsultant()) + "的" + customerRemote.getStatus();
										}
										UIUtil.toastCenter(toast);

										editTextPhone.setBackgroundColor(Color.RED);
										imageViewSearch.setVisibility(View.VISIBLE);
										return;
									}else{
										// The record is the current user's but was never synced
										// locally. The remote copy is stored instead of saving the
										// form, so the user must reopen the list.
										if (CustomerFormFragment.this.customer.getRemoteId() == null) {
											showDuplicateToast(customerRemote);
											return;
										}
									}
								}
							} else {
								// No remote record: clear any earlier conflict shown from a
								// previous check.
								textViewOtherConsultant.setText("");
								textViewOtherConsultant.setVisibility(View.GONE);
								imageViewSearch.setVisibility(View.GONE);
							}
							// Reached for an unblocked remote lead, a remote record already linked
							// to this customer, or no remote record.
							if (type == 2) {
								saveCustomer(history);
							}
						}

						private void showDuplicateToast(Customer customerRemote){
							CustomerService.getInstance().save(customerRemote);
							UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
							editTextPhone.setBackgroundColor(Color.RED);
						}
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (type == 2) {
								saveCustomer(history);
							}
						}
					});
				}
			}
		}

	}
	/**
	 * Variant without a follow-up: no source check and no sale lead check. The phone is set on the
	 * customer only when the local check accepts it.
	 */
	private void validatePhone(final int type) {
		String phone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextPhone.getText().toString().trim()));
		editTextPhone.setText(phone);
		if(phone.length()<6){
			UIUtil.toastCenter("号码至少6位");
			editTextPhone.setBackgroundColor(Color.RED);
		}else{
			editTextPhone.setBackgroundColor(Color.WHITE);
			Customer searchCustomer = CustomerService.getInstance().getByPhoneOwn(phone,null);
			if ((customer.getId()==null && searchCustomer != null && searchCustomer.getCreator() != null && searchCustomer.getCreator() != null) ||
					(customer.getId()!=null && searchCustomer != null && searchCustomer.getId()!=null &&
							customer.getId().intValue() != searchCustomer.getId().intValue())) {
				if (searchCustomer.getStatus().equals("有效客户")) {
					UIUtil.toastCenter((searchCustomer.getRoleName()==null?"":searchCustomer.getRoleName()) + searchCustomer.getConsultant() + "的" + "意向客户");
				} else if (searchCustomer.getStatus().equals("申请战败")) {
					UIUtil.toastCenter((searchCustomer.getRoleName()==null?"":searchCustomer.getRoleName()) + searchCustomer.getConsultant() +"的"+ "意向客户");
				} else if (searchCustomer.getStatus().equals("订车申请战败")) {
					UIUtil.toastCenter((searchCustomer.getRoleName()==null?"":searchCustomer.getRoleName()) + searchCustomer.getConsultant() +"的"+ "订车客户");
				}else {
					// the number is accepted only if it already belongs to this sale event
					if(StringUtil.isNotEmpty(customer.getSaleEventId())&&
							(CustomerService.getInstance().getByPhoneOwn(phone, customer.getSaleEventId())!=null )){
						editTextPhone.setBackgroundColor(Color.WHITE);
						customer.setPhone(phone);
					}else{
						UIUtil.toastCenter((searchCustomer.getRoleName()==null?"":searchCustomer.getRoleName()) + searchCustomer.getConsultant() +"的"+ searchCustomer.getStatus());
						editTextPhone.setBackgroundColor(Color.RED);
						return;
					}
				}
			} else {
				editTextPhone.setBackgroundColor(Color.WHITE);
				customer.setPhone(phone);
			}

			CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<cn.obrotec.sa.remote.Response<CustomerDTO>>() {
				@Override
				public void onSuccess(cn.obrotec.sa.remote.Response<CustomerDTO> response) {
					super.onSuccess(response);
					hasValidated = true;
					if (response != null && response.getData() != null) {
						Customer customerRemote = response.getData().toCustomer();
						// Here any remote lead blocks the phone, whoever owns it.
						if (customerRemote.getType() != null && "线索".equals(customerRemote.getType())) {
							String toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName()) + (customerRemote.getConsultant()!=null?customerRemote.getConsultant():(customerRemote.getCreator() == null ? "" : customerRemote.getCreator())) + "的线索";
							UIUtil.toastCenter(toast);
							editTextPhone.setBackgroundColor(Color.RED);
							return;
						} else if (customerRemote.getConsultantId() != null ) {
							if(!customerRemote.getConsultantId().equals(App.getUser_2().getId())) {
								String toast;
								if(customerRemote.getStatus().equals("有效客户")){
									toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName()) + (customerRemote.getConsultant()==null?"":customerRemote.getConsultant()) + "的" + "意向客户";
								} else if (customerRemote.getStatus().equals("申请战败")) {
									toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName()) + (customerRemote.getConsultant()==null?"":customerRemote.getConsultant()) + "的" + "意向客户";
								} else if (customerRemote.getStatus().equals("订车申请战败")) {
									toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName()) + (customerRemote.getConsultant()==null?"":customerRemote.getConsultant()) + "的" + "订车客户";
								}else {
									toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName()) + (customerRemote.getConsultant()==null?"":customerRemote.getConsultant()) + "的" + customerRemote.getStatus();
								}
								// Another consultant's customer only shows a toast; the field's
								// background is not turned red here.
								UIUtil.toastCenter(toast);
								return;
							}else{
								if (CustomerFormFragment.this.customer.getRemoteId() == null) {
									showDuplicateToast(customerRemote);
									return;
								}
							}
						}
					} else {
						textViewOtherConsultant.setText("");
						textViewOtherConsultant.setVisibility(View.GONE);
					}
					// Same as the other variant: save only when the remote result raised no
					// conflict, or when the query failed.
					if (type == 2) {
						saveCustomer();
					}
				}
				private void showDuplicateToast(Customer customerRemote){
					CustomerService.getInstance().save(customerRemote);
					UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
					editTextPhone.setBackgroundColor(Color.RED);
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (type == 2) {
						saveCustomer();
					}
				}
			});
		}
	}

}
