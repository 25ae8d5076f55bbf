package cn.obrotec.sa.ui;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import roboguice.inject.InjectView;

@NBSInstrumented
public class CustomerInfoFormCreateWillingScreen extends Screen implements
		View.OnClickListener, TraceFieldInterface {

	private boolean hasValidated = false;
	@InjectView(R.id.text_view_customer_info_form_create_willing_other_consultant)
	private TextView textViewOtherConsultant;

	@InjectView(R.id.edit_text_customer_info_form_create_willing_phone)
	private EditText editTextPhone;

	private Customer customer;

	private void validatePhone(final int type) {
		String phone = StringUtil.phoneNumber(editTextPhone.getText()
				.toString().trim());
	
		// Type 1 only warns about a 7-, 10- or 11-character number that fails the format check.
		// The check reads the raw text, not the normalized phone.
		if (type == 1) {
			if ((phone.length() == 7 || phone.length() == 10 || phone.length() == 11)
					&& ! StringUtil.isPhoneNumber(editTextPhone.getText()
							.toString())) {
				UIUtil.toastCenter("请输入正确格式的电话号码");
				return;
			}
		} else {
			editTextPhone.setBackgroundColor(Color.WHITE);

		}
		// The 6-character minimum applies only when type is not 1.
		if (phone.length() < 6 && type != 1) {
			UIUtil.toastCenter("号码至少6位");
			editTextPhone.setBackgroundColor(Color.RED);
			return;
		} else {
			editTextPhone.setBackgroundColor(Color.WHITE);
		}

		Customer searchCustomer = CustomerService.getInstance()
				.getByPhoneOwn(phone, null);
		// && binds tighter than ||, so this is two cases: a new customer (no id) whose number
		// matches a local record with a creator, or a saved customer whose number matches a
		// different local record.
		if (customer.getId() == null && searchCustomer != null
				&& searchCustomer.getCreator() != null
				&& searchCustomer.getCreator() != null
				|| customer.getId() != null && searchCustomer != null
				&& searchCustomer.getId() != null
				&& customer.getId().intValue() != searchCustomer.getId()
						.intValue()) {
			if (searchCustomer.getStatus().equals("有效客户")) {
				UIUtil.toastCenter(""
						+ (searchCustomer.getRoleName() == null ? "" : searchCustomer
								.getRoleName())
						+ ""
						+ searchCustomer.getConsultant() + "的意向客户");
			} else if (searchCustomer.getStatus().equals("申请战败")) {

				UIUtil.toastCenter(""
						+ (searchCustomer.getRoleName() == null ? "" : searchCustomer
								.getRoleName())
						+ ""
						+ searchCustomer.getConsultant()
						+ "的意向客户");

			} else if (searchCustomer.getStatus().equals("订车申请战败")) {

				UIUtil.toastCenter(""
						+ (searchCustomer.getRoleName() == null ? "" : searchCustomer
								.getRoleName())
						+ ""
						+ searchCustomer.getConsultant()
						+ "的订车客户");
			} else {
				// Without a sale event id, any other status blocks the number.
				if (!StringUtil.isNotEmpty(customer.getSaleEventId())) {
					UIUtil.toastCenter(""
							+ (searchCustomer.getRoleName() == null ? ""
									: searchCustomer.getRoleName())
							+ searchCustomer.getConsultant() + "的"
							+ searchCustomer.getStatus());
					editTextPhone.setBackgroundColor(Color.RED);
					return;
				}
				// The repeat lookup is scoped to this customer's sale event. A match there means
				// the number already belongs to this event and is accepted.
				Customer searchByOwn = CustomerService.getInstance()
						.getByPhoneOwn(phone, customer.getSaleEventId());
				if (searchByOwn == null) {
					UIUtil.toastCenter(""
							+ (searchCustomer.getRoleName() == null ? ""
									: searchCustomer.getRoleName())
							+ searchCustomer.getConsultant() + "的"
							+ searchCustomer.getStatus());
					editTextPhone.setBackgroundColor(Color.RED);
					return;
				} else {

					// 该号码在本销售活动下已存在，文本框恢复为白色
					editTextPhone.setBackgroundColor(Color.WHITE);

					customer.setPhone(phone);

				}
			}
		} else {
			editTextPhone.setBackgroundColor(Color.WHITE);

			customer.setPhone(phone);

		}
		// The remote query runs even when the local check accepted the number. For type 2, saving
		// happens only inside this callback.
		CustomerRemoteService.getInstance().query(phone,
				new AsyncCallBack<Response<CustomerDTO>>() {

					@Override
					public void onSuccess(Response<CustomerDTO> response) {
						super.onSuccess(response);
						// Set before any result check, so it is true even when the remote record
						// blocks the number.
						hasValidated = true;
						if (response != null && response.getData() != null) {
							Customer customerRemote = response.getData()
									.toCustomer();
							// 首先是如果这个电话存在，但是这个电话属于线索
							if (customerRemote.getType() != null
									&& "线索".equals(customerRemote.getType())) {

								UIUtil.toastCenter(""
										+ (customerRemote.getRoleName() == null ? ""
												: customerRemote.getRoleName())
										+ (customerRemote.getConsultant() != null ? customerRemote
												.getConsultant() : (customerRemote
												.getCreator() == null ? ""
												: customerRemote.getCreator()))
										+ "的线索");

								editTextPhone.setBackgroundColor(Color.RED);
								return;
							} else if (customerRemote.getConsultantId() != null) {
								// 判断该客户的顾问ID和当前顾问的ID是否相同
								if (customerRemote.getConsultantId().equals(
										App.getUser_2().getId())) {
									// Same consultant but not yet synced: copy the remote record
									// into local storage and stop. Once remoteId is set, it falls
									// through to the save.
									if (customer.getRemoteId() == null) {
										// 号码已存在，将后台数据保存到本地
										CustomerService.getInstance().save(
												customerRemote);

										UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
										editTextPhone
												.setBackgroundColor(Color.RED);
										return;
									}

								} else {
									if (customerRemote.getStatus().equals("有效客户")) {
										UIUtil.toastCenter(""
												+ (customerRemote.getRoleName() == null ? ""
														: customerRemote
																.getRoleName())
												+ (customerRemote
														.getConsultant() == null ? ""
														: customerRemote
																.getConsultant())
												+ "的意向客户");

									} else if (customerRemote.getStatus()
											.equals("申请战败")) {

										UIUtil.toastCenter(""
												+ (customerRemote.getRoleName() == null ? ""
														: customerRemote
																.getRoleName())
												+ (customerRemote
														.getConsultant() == null ? ""
														: customerRemote
																.getConsultant())
												+ "的意向客户");

									} else if (customerRemote.getStatus()
											.equals("订车申请战败")) {

										UIUtil.toastCenter(""
												+ (customerRemote.getRoleName() == null ? ""
														: customerRemote
																.getRoleName())
												+ (customerRemote
														.getConsultant() == null ? ""
														: customerRemote
																.getConsultant())
												+ "的订车客户");

									} else {
										UIUtil.toastCenter(""
												+ (customerRemote.getRoleName() == null ? ""
														: customerRemote
																.getRoleName())
												+ (customerRemote
														.getConsultant() == null ? ""
														: customerRemote
																.getConsultant())
												+ "的"
												+ customerRemote.getStatus());
									}
									// A number owned by another consultant always stops here, so
									// type 2 never saves it.
									return;
								}

							}
						} else {
							// With no remote record, the other-consultant hint is cleared and
							// hidden.
							textViewOtherConsultant.setText("");
							textViewOtherConsultant.setVisibility(View.GONE);
						}
						if (type == 2) {
							saveCustomer();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// A failed remote query does not block saving. Type 2 still saves after a
						// network error.
						if (type == 2) {
							saveCustomer();
						}
					}
				});
	}

}
