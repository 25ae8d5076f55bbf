package cn.obrotec.sa.ui;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dto.lead.CustomerDTO;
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
 * Form for creating an intent customer. It requires a name, a valid phone and a source, and checks
 * the phone against local customers, local leads and the server before saving.
 */
@NBSInstrumented
public class CustomerInfoFormCreateWillingScreen extends Screen implements
		View.OnClickListener, TraceFieldInterface {

	@InjectView(R.id.edit_text_customer_info_form_create_willing_name)
	private EditText editTextName;

	@InjectView(R.id.edit_text_customer_info_form_create_willing_phone)
	private EditText editTextPhone;

	@InjectView(R.id.image_view_customer_form_new_fragment_search)
	private ImageView imageViewSearch;

	@InjectView(R.id.text_view_customer_info_form_create_willing_create_reason)
	private TextView textViewCreateReason;

	@InjectView(R.id.text_view_customer_info_form_create_willing_other_consultant)
	private TextView textViewOtherConsultant;

	/**
	 * A non-empty value means this form converts an existing lead.
	 */
	String saleleadId;

	private Customer customer;

	private String originalPhone;

	// 编辑状态的原始号码
	private String originalPhoneNum;

	private boolean hasValidated;

	/**
	 * "转介绍按钮" forces the phone duplicate check regardless of the history content.
	 */
	String buttonFromFlag;

	public void save(final History history) {
		if (editTextName.getText().toString().trim().equals("")) {
			UIUtil.toastCenter("姓名不能为空，请输入");
			editTextName.setBackgroundColor(Color.RED);
		} else {
			// The history is marked unsynced and filled in before the phone is validated.
			// customerPhone takes the customer's phone as it was before validatePhone overwrites
			// it.
			history.setIsSync(false);
			history.setCustomer(customer);
			history.setRemoteCustomerId(customer.getRemoteId());
			history.setUser(App.getUser_2());
			history.setUserPhone(App.getUser_2().getPhone());
			history.setContactOn(new Date());
			history.setCustomerPhone(customer.getPhone());
			validatePhone(2, history);
		}
	}

	public void save() {
		if (editTextName.getText().toString().trim().equals("")) {
			UIUtil.toastCenter("姓名不能为空，请输入");
			editTextName.setBackgroundColor(Color.RED);
		} else {
			editTextName.setBackgroundColor(Color.WHITE);
			validatePhone(2);
		}
	}

	/**
	 * Returns true when the filtered, normalized phone differs from the given original. A null
	 * original always yields true.
	 */
	public boolean modifySave(String originalPhoneNum) {
		this.originalPhoneNum = originalPhoneNum;
		String phone = StringUtil.phoneNumber(StringUtil
				.stringFilter(editTextPhone.getText().toString().trim()));
		boolean flag = !phone.equals(originalPhoneNum);
		return flag;
	}

	public String getOriginalPhoneNum() {
		XLog.d("getOriginalPhoneNum ="
				+ (originalPhoneNum == null ? "null" : originalPhoneNum));
		return originalPhoneNum;
	}

	private void validatePhone(final int type, final History history) {
		String phone = StringUtil.phoneNumber(editTextPhone.getText()
				.toString());
        // Type 1 checks the format only when the normalized number has 7, 10 or 11 digits. Other
        // lengths pass, and the 6-digit minimum below is not applied.
        if (type == 1) {
            if (phone.length() == 7 || phone.length() == 10|| phone.length() == 11) {
                if(!StringUtil.isPhoneNumber(editTextPhone.getText().toString())){
                    UIUtil.toastCenter("请输入正确格式的电话号码");
                    return;
                }
            }
        } else {
            editTextPhone.setBackgroundColor(Color.WHITE);
            if (!StringUtil.isPhoneNumber(editTextPhone.getText().toString())) {
                UIUtil.toastCenter("请输入正确格式的电话号码");
                return;
            }
        }
		// The length uses the normalized number, while the format check above uses the raw text.
		if (phone.length() < 6 && type != 1) {
			UIUtil.toastCenter("号码至少6位");
			editTextPhone.setBackgroundColor(Color.RED);
		} else {
			editTextPhone.setBackgroundColor(Color.WHITE);
			// The normalized phone is written to the customer before the source check, so it stays
			// set even when the source check rejects the form.
			customer.setPhone(phone);
			// Type 2 requires a customer source; an empty value or "-" counts as unselected.
			if (type == 2) {
				if (StringUtil.isEmpty(textViewCreateReason.getText()
						.toString())
						|| "-".equals(textViewCreateReason.getText()
								.toString())) {
					UIUtil.toastCenter("请选择客户来源");
					textViewCreateReason.setBackgroundColor(Color.RED);
					return;
				} else {
					textViewCreateReason.setBackgroundColor(Color.WHITE);
				}
			}
			// The phone duplicate check runs for a referral, for no history, for a history with
			// both arrive and leave times, or for a history with no other follow-up content (deal,
			// order, visit, retouch, images, stages or description). Otherwise it is skipped and
			// the user is asked for the missing arrive or leave time.
			boolean bButtonFromFlag = StringUtil.isNotEmpty(buttonFromFlag)
					&& buttonFromFlag.equals("转介绍按钮");

			// 到店记录需同时有进店和离店时间，否则仅在无其他跟进内容时才校验号码
			if (bButtonFromFlag
					|| history == null
					|| history.getArriveOn() != null && history.getLeaveOn() != null
					|| (!(history.getIsDeal() != null && history.getIsDeal())
							&& !(history.getIsOrder() != null && history
									.getIsOrder())
							&& history.getShopVisitOn() == null
							&& history.getRetouchOn() == null
							&& (history.getImages() == null || history
									.getImages().length() <= 0)
							&& (history.getStageLabels() == null || history
									.getStageLabels().length() <= 0)
							&& (history.getStages() == null || history
									.getStages().length() <= 0) && !StringUtil
								.isNotEmpty(history.getDescription()))) {
				// 判断电话号码在客户表中是否存在（意向/成交）
				Customer searchCustomer = CustomerService.getInstance()
						.getByPhoneOwn(phone, null);
				XLog.d("OO ~~CustomerFormFragment App.getUser().getId="
						+ App.getUser_2().getId());
				// A new customer (no id) clashes with any found customer that has a creator. An
				// existing customer clashes only with a found customer whose id differs, so
				// re-saving one's own record passes.
				if ((customer.getId() == null
						&& searchCustomer != null
						&& searchCustomer.getCreator() != null
						&& searchCustomer.getCreator() != null ||

				(customer.getId() != null
						&& searchCustomer != null && searchCustomer.getId() != null
						&& customer.getId().intValue() != searchCustomer.getId()
								.intValue()))) {
					// "有效客户" and "申请战败" both show as an intent customer, and "订车申请战败" shows as an
					// order customer. Any other status is shown verbatim, except in the
					// add/change-car flow for the user's own customer, which returns silently and
					// leaves the field unmarked.
					if (searchCustomer.getStatus().equals("有效客户")) {
						UIUtil.toastCenter((searchCustomer.getRoleName() == null ? ""
								: searchCustomer.getRoleName())
								+ searchCustomer.getConsultant() + "的意向客户");
					} else if (searchCustomer.getStatus().equals("申请战败")) {
						UIUtil.toastCenter((searchCustomer.getRoleName() == null ? ""
								: searchCustomer.getRoleName())
								+ searchCustomer.getConsultant() + "的意向客户");
					} else if (searchCustomer.getStatus().equals("订车申请战败")) {
						UIUtil.toastCenter((searchCustomer.getRoleName() == null ? ""
								: searchCustomer.getRoleName())
								+ searchCustomer.getConsultant() + "的订车客户");
					} else {
						// 增换购时，本人的成交、保有客户不提示
						if (getFromFlag() != null
								&& getFromFlag().equals(
										"ContinueToAddOrChangCar")
								&& !TextUtils.isEmpty(searchCustomer
										.getConsultantId())
								&& App.getUser_2().getId()
										.equals(searchCustomer.getConsultantId())) {
							XLog.d("searchCustomer.roleName="
									+ (searchCustomer.getRoleName() == null ? ""
											: searchCustomer.getRoleName()));
							XLog.d("本人的成交、保有客户的增换购逻辑忽略");
							return;
						} else {
							UIUtil.toastCenter((searchCustomer.getRoleName() == null ? ""
									: searchCustomer.getRoleName())
									+ searchCustomer.getConsultant()
									+ "的"
									+ searchCustomer.getStatus());
						}
					}
					editTextPhone.setBackgroundColor(Color.RED);
					imageViewSearch.setVisibility(View.VISIBLE);
				} else {
					editTextPhone.setBackgroundColor(Color.WHITE);
					imageViewSearch.setVisibility(View.GONE);
					// 判断电话号码在线索表中是否存在
					SaleLead saleLeadLocal = SaleLeadService.getInstance()
							.getByPhoneOwn(phone);
					if (StringUtil.isEmpty(saleleadId)
							&& saleLeadLocal != null
							&& saleLeadLocal.getUserName() != null
							&& App.getUser_2() != null) {
						editTextPhone.setBackgroundColor(Color.RED);
						imageViewSearch.setVisibility(View.VISIBLE);
						String toast = "顾问"
								+ saleLeadLocal.getUserName() + "的线索";
						UIUtil.toastCenter(toast);
						// 没有我的线索，再去聚合中查询
					} else {
						XLog.d("saleleadId==null:"
								+ (StringUtil.isEmpty(saleleadId) ? "空"
										: saleleadId) + ",originalPhone="
								+ (originalPhone == null ? "null" : originalPhone + ","));
						// A non-empty saleleadId means a lead is being converted. A local lead
						// whose phone differs from originalPhone is flagged here, and no remote
						// query is made.
						if (StringUtil.isNotEmpty(saleleadId)) {
							// 在线索转意向/成交界面，本地线索不与输入号码相匹配，提示有其他线索(提示既可，不做其他请求)
							if (saleLeadLocal != null
									&& originalPhone != null
                                    && !originalPhone.equals(saleLeadLocal.getPhone())) {
								editTextPhone.setBackgroundColor(Color.RED);
								imageViewSearch.setVisibility(View.VISIBLE);

								String toast = "顾问"
										+ saleLeadLocal.getUserName()
										+ "的线索";
								UIUtil.toastCenter(toast);
								return;

							} else {
								editTextPhone.setBackgroundColor(Color.WHITE);
								imageViewSearch.setVisibility(View.GONE);
							}
						} else {
							editTextPhone.setBackgroundColor(Color.WHITE);
							imageViewSearch.setVisibility(View.GONE);
						}
						// 在线索来源新建不在本地而在后台聚合查询
						CustomerRemoteService.getInstance().query(
								phone,
								new AsyncCallBack<Response<CustomerDTO>>() {
									// Runs asynchronously, so the save happens only from this
									// callback. A return in any flagged branch below prevents
									// saveCustomer.
									@Override
									public void onSuccess(
											Response<CustomerDTO> response) {
										super.onSuccess(response);
										hasValidated = true;
										if (response != null
												&& response.getData() != null) {
											Customer customerRemote = response
													.getData().toCustomer();
											// In the add/change-car flow, any remote match ends
											// here without saving.
											if (getFromFlag() != null
													&& getFromFlag()
													.equals("ContinueToAddOrChangCar")) {
												return;
											}

											XLog.d("ooooooooooopppppp");
											String toast;
											if (customerRemote.getType() != null
													&& "线索".equals(customerRemote
															.getType())) {
												// Because && binds tighter than ||, this reads as
												// four alternatives. A null saleleadId always flags
												// the lead. With a non-empty saleleadId, the lead is
												// flagged when its consultant is someone else and it
												// has no follow-up user, or when its consultant is
												// someone else and equals its follow-up user, or
												// when it has a follow-up user who is not the
												// current user. An empty, non-null saleleadId
												// matches none of them and falls through to the
												// save.
												if (saleleadId == null
														|| StringUtil
																.isNotEmpty(saleleadId)
														&& !customerRemote
																.getConsultantId()
																.equals(App
																		.getUser_2()
																		.getId())
														&& (customerRemote
																.getHasUser() == null || !customerRemote
																.getHasUser())
														|| (StringUtil
																.isNotEmpty(saleleadId)
																&& !customerRemote
																		.getConsultantId()
																		.equals(App
																				.getUser_2()
																				.getId()) && customerRemote
																.getHasUserId() != null)
														&& customerRemote
																.getConsultantId()
																.equals(customerRemote
																		.getHasUserId())
														|| (StringUtil
																.isNotEmpty(saleleadId)
																&& customerRemote
																		.getHasUser() != null
																&& customerRemote
																		.getHasUser()
																&& StringUtil
																		.isNotEmpty(customerRemote
																				.getHasUserId()) && !customerRemote
																.getHasUserId()
																.equals(App
																		.getUser_2()
																		.getId()))
												) {
													XLog.d("~~~~userId~~~~~"
															+ App.getUser_2()
																	.getId());
													// 已有跟进人时提示创建人，否则提示顾问（无顾问时提示创建人）
													if (customerRemote
															.getHasUser() != null
															&& customerRemote
																	.getHasUser()) {
														toast = (customerRemote
																.getRoleName() == null ? ""
																: customerRemote
																		.getRoleName())
																+ (customerRemote
																		.getCreator() == null ? ""
																		: customerRemote
																				.getCreator())
																+ "的线索";
													} else {
														toast = (customerRemote
																.getRoleName() == null ? ""
																: customerRemote
																		.getRoleName())
																+ (customerRemote
																		.getConsultant() != null ? customerRemote
																		.getConsultant()
																		: customerRemote
																				.getCreator() == null ? ""
																				: customerRemote
																						.getCreator())
																+ "的线索";
													}
													UIUtil.toastCenter(toast);
													editTextPhone
															.setBackgroundColor(Color.RED);
													imageViewSearch
															.setVisibility(View.VISIBLE);
													return;
												}
											} else {
												// A remote customer with no consultant id is not
												// flagged and falls through to the save.
												if (customerRemote
														.getConsultantId() != null) {
													if (!customerRemote
															.getConsultantId()
															.equals(App
																	.getUser_2()
																	.getId())) {
														// 分意向、申请战败、订车申请战败、其他
														if (customerRemote
																.getStatus()
																.equals("有效客户")) {
															toast = (customerRemote
																	.getRoleName() == null ? ""
																	: customerRemote
																			.getRoleName())
																	+ (customerRemote
																			.getConsultant() == null ? ""
																			: customerRemote
																					.getConsultant())
																	+ "的意向客户";
														} else if (customerRemote
																.getStatus()
																.equals("申请战败")) {
															toast = (customerRemote
																	.getRoleName() == null ? ""
																	: customerRemote
																			.getRoleName())
																	+ (customerRemote
																			.getConsultant() == null ? ""
																			: customerRemote
																					.getConsultant())
																	+ "的意向客户";
														} else if (customerRemote
																.getStatus()
																.equals("订车申请战败")) {
															toast = (customerRemote
																	.getRoleName() == null ? ""
																	: customerRemote
																			.getRoleName())
																	+ (customerRemote
																			.getConsultant() == null ? ""
																			: customerRemote
																					.getConsultant())
																	+ "的订车客户";
														} else {
															toast = (customerRemote
																	.getRoleName() == null ? ""
																	: customerRemote
																			.getRoleName())
																	+ (customerRemote
																			.getConsultant() == null ? ""
																			: customerRemote
																					.getConsultant())
																	+ "的"
																	+ customerRemote
																			.getStatus();
														}
														UIUtil.toastCenter(toast);
														editTextPhone
																.setBackgroundColor(Color.RED);
														imageViewSearch
																.setVisibility(View.VISIBLE);
														return;
													} else {
														// 顾问是本人，在本地没找到的（非常规流程）状态下，直接写入本地
														if (customer
																.getRemoteId() == null) {
															// The consultant is the current user but the record
															// is missing locally, so the remote copy is stored
															// instead of creating a new customer.
															showDuplicateToast(customerRemote);
															return;
														}
													}
												}
											}
										} else {
											// 服务器无数据
											textViewOtherConsultant.setText("");
											textViewOtherConsultant
													.setVisibility(View.GONE);
											imageViewSearch
													.setVisibility(View.GONE);
										}
										// Reached when there is no remote data, or when the match
										// belongs to the current user and the local customer
										// already has a remote id.
										if (type == 2) {
											saveCustomer(history);
										}
									}

									// 将后台客户写入本地并提示号码已存在
									private void showDuplicateToast(
											Customer customerRemote) {
										CustomerService.getInstance().save(
												customerRemote);
										UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
										editTextPhone
												.setBackgroundColor(Color.RED);
									}

									// A failed query does not block the save; type 2 still saves.
									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										super.onFailure(t, errorNo, strMsg);
										if (type == 2) {
											saveCustomer(history);
										}
									}
								});
					}
				}
			} else if (history.getArriveOn() == null) {
				// The arrive time is asked for first; the leave-time message is shown only once
				// the arrive time is set.
				UIUtil.toastCenter("请选择添加到店的进店时间");
			} else {
				UIUtil.toastCenter("请选择添加到店的离店时间");
			}

		}
	}

}
