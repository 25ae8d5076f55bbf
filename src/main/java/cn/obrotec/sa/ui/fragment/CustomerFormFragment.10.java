package cn.obrotec.sa.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.SerialModel;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.AddArriveTaskScreen;
import cn.obrotec.sa.ui.CustomerInfoDealNewScreen;
import cn.obrotec.sa.ui.CustomerInfoDealScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleHistoryFormScreen;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

@NBSInstrumented
public class CustomerFormFragment extends StateFragment implements View.OnClickListener {

	Long customerId;
	String conversionId;

	String conversionReason;
	String conversionContent;
	String conversionImages;
	private Customer customer, customerNew;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_serial)
	private TextView textViewSerial;
	private Serial serial;

	private SerialModel serialModelChoosed;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level)
	private TextView textViewWillingLevel;

	@InjectView(R.id.edit_text_customer_form_new_info_fragment_name)
	private EditText editTextName;

	@InjectView(R.id.edit_text_customer_form_new_info_fragment_backup_phone)
	private EditText editTextBackupPhone;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_profession)
	private TextView textViewProfession;

	@InjectView(R.id.edit_text_customer_form_new_info_fragment_weixin)
	private EditText editTextWeixin;

	@InjectView(R.id.edit_text_customer_form_new_info_fragment_quoteInfo)
	private EditText editTextQuoteInfo;

	@InjectView(R.id.edit_text_customer_form_new_info_fragment_promotion)
	private EditText editTextPromotion;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_pre_pay_mode)
	private TextView textViewPrePayMode;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_pre_order)
	private TextView textViewPreOrder;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_marketing_campaign)
	private TextView textViewMarketingCampaign;

	@InjectView(R.id.edit_text_customer_form_new_info_fragment_compare_car)
	private EditText editTextCompareCar;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_year)
	private TextView textViewBuyCarYear;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_month)
	private TextView textViewBuyCarMonth;

	@InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_car_type)
	private EditText editTextReplacementCarType;

	@InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_mileage)
	private EditText editTextMileage;

	@InjectView(R.id.edit_text_customer_form_new_info_fragment_phone)
	private EditText editTextPhone;

	@InjectView(R.id.edit_text_customer_form_new_info_fragment_remark)
	private EditText editTextRemark;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_create_reason)
	private TextView textViewCreateReason;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant)
	private TextView textViewOtherConsultant;

	private MarketingCampaign marketingCampaign;

	/**
	 * A value of 0 means no earlier history is continued; see the check before loading.
	 */
	Long conversionHistoryId;

	private String fromFlag;
	/**
	 * The index of the selected name is what gets stored on the customer, not the name itself.
	 */
	private String[] prePayModeNames;
	private String[] preOrderNames;
	Long conversionArriveOn;
	Long conversionLeaveOn;
	String conversionStages;
	String conversionStageLabels;
	String conversionSaleEventId;
	String conversionCreateReason;

	/**
	 * Only works for adding a customer with history.
	 */
	private void updateCustomerWithAddHistory(final History history) {
		textViewOtherConsultant.setVisibility(View.GONE);
		editTextPhone.setBackgroundColor(Color.WHITE);

		// Checks run in screen order and the first failure returns. The failing field is marked
		// red, gets focus, and the keypad is hidden.
		if (textViewWillingLevel.getText().toString().equals("")) {
			UIUtil.toastCenter("意向等级不能为空，请输入");
			textViewWillingLevel.setBackgroundColor(Color.RED);
			textViewWillingLevel.requestFocus();
			UIUtil.hideKeypad(getActivity());
			return;
		} else
			textViewWillingLevel.setBackgroundColor(Color.WHITE);
		// The name is written to customer before the remaining checks, so it changes even when a
		// later check stops the method.
		customer.setName(editTextName.getText().toString().trim());


		if (textViewSerial.getText().toString().equals("")) {
			UIUtil.toastCenter("请选择意向车系，请确认");
			textViewSerial.setBackgroundColor(Color.RED);
			textViewSerial.requestFocus();
			try {
				UIUtil.hideKeypad(getActivity());
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return;
		} else {
			textViewSerial.setBackgroundColor(Color.WHITE);
		}

		// getReplace() must be non-null. Only the replacement case requires car type, buy date and
		// mileage.
		if (customer.getReplace().equals("置换")) {
			if (!StringUtil.isNotEmpty(editTextReplacementCarType.getText().toString())) {
				UIUtil.toastCenter("请输入置换车型，请确认");
				editTextReplacementCarType.setBackgroundColor(Color.RED);
				editTextReplacementCarType.requestFocus();
				try {
					UIUtil.hideKeypad(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			} else {
				customer.setReplaceCarType(editTextReplacementCarType.getText().toString());
				editTextReplacementCarType.setBackgroundColor(Color.WHITE);
			}


			// The buy year and month are required only when no replacement buy date is stored yet.
			if (customer.getReplaceBuyOn() == null) {
				if (StringUtil.isEmpty(textViewBuyCarYear.getText().toString())) {
					UIUtil.toastCenter("请选择购车年，请确认");
					textViewBuyCarYear.setBackgroundColor(Color.RED);
					textViewBuyCarYear.requestFocus();
					try {
						UIUtil.hideKeypad(getActivity());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				} else {
					textViewBuyCarYear.setBackgroundColor(Color.WHITE);
				}

				if (StringUtil.isEmpty(textViewBuyCarMonth.getText().toString())) {
					UIUtil.toastCenter("请选择购车月，请确认");
					textViewBuyCarMonth.setBackgroundColor(Color.RED);
					textViewBuyCarMonth.requestFocus();
					try {
						UIUtil.hideKeypad(getActivity());
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				} else {
					textViewBuyCarMonth.setBackgroundColor(Color.WHITE);
				}
			}

			if (!StringUtil.isNotEmpty(editTextMileage.getText().toString())) {
				UIUtil.toastCenter("请输入行驶里程，请确认");
				editTextMileage.setBackgroundColor(Color.RED);
				editTextMileage.requestFocus();
				try {
					UIUtil.hideKeypad(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
				return;
			} else {
				// The mileage text must parse as an int, meaning digits within Integer range.
				// Otherwise parseInt throws NumberFormatException.
				customer.setReplaceMileage(Integer.parseInt(editTextMileage.getText().toString()));
				editTextMileage.setBackgroundColor(Color.WHITE);
			}
		} else {
			// For a non-replacement customer, the replacement fields are cleared to null.
			customer.setReplaceCarType(null);
			customer.setReplaceMileage(null);
			customer.setReplaceBuyOn(null);
		}

		// An empty optional field is stored as "" rather than null, so it overwrites any earlier
		// value.
		if (textViewCreateReason.getText() != null && !"".equals(textViewCreateReason.getText().toString())) {
			customer.setCreateReason(textViewCreateReason.getText().toString());
		} else {
			customer.setCreateReason("");
		}
		if (textViewProfession.getText() != null && !"".equals(textViewProfession.getText().toString())) {
			customer.setJob(textViewProfession.getText().toString());
		} else {
			customer.setJob("");
		}
		if (editTextBackupPhone.getText() != null && !"".equals(editTextBackupPhone.getText().toString())) {
			customer.setBackupPhone(editTextBackupPhone.getText().toString());
		} else {
			customer.setBackupPhone("");
		}
		if (editTextWeixin.getText() != null && !"".equals(editTextWeixin.getText().toString())) {
			customer.setWeixin(editTextWeixin.getText().toString());
		} else {
			customer.setWeixin("");
		}
		if (editTextQuoteInfo.getText() != null && !"".equals(editTextQuoteInfo.getText().toString())) {
			customer.setQuoteInfo(editTextQuoteInfo.getText().toString());
		} else {
			customer.setQuoteInfo("");
		}
		if (editTextPromotion.getText() != null && !"".equals(editTextPromotion.getText().toString())) {
			customer.setPromotion(editTextPromotion.getText().toString());
		} else {
			customer.setPromotion("");
		}
		// The shown label is stored as its index in prePayModeNames. For example, with ["A", "B"]
		// and text "B", the index stored is 1. A label with no match leaves the previous value,
		// and if names repeat, the last match wins.
		if (textViewPrePayMode.getText() != null && !"".equals(textViewPrePayMode.getText().toString())) {
			for (int i = 0; i < prePayModeNames.length; i++) {
				if (textViewPrePayMode.getText().toString().equals(prePayModeNames[i])) {
					customer.setPrePayMode(i);
				}
			}
		}
		if (textViewPreOrder.getText() != null && !"".equals(textViewPreOrder.getText().toString())) {
			for (int i = 0; i < preOrderNames.length; i++) {
				if (textViewPreOrder.getText().toString().equals(preOrderNames[i])) {
					customer.setPreOrder(i);
				}
			}
		}

		// A non-empty serial text is taken to mean serial is set; serial.getId() needs it.
		customer.setSerialId(serial.getId());

		if (textViewMarketingCampaign.getText() != null && !"".equals(textViewMarketingCampaign.getText().toString())) {
			// marketingCampaign must be set whenever its text view shows a value.
			customer.setCampaignId(marketingCampaign.getId());
		}

		// Compare car and remark are only written when non-empty, so clearing these fields keeps
		// the old values.
		if (StringUtil.isNotEmpty(editTextCompareCar.getText().toString())) {
			customer.setCompareCar(editTextCompareCar.getText().toString());
		}


		if (StringUtil.isNotEmpty(editTextRemark.getText().toString())) {
			customer.setRemarkB(editTextRemark.getText().toString());
		}

		// The customer starts unsynced and becomes synced only after the server returns both ids.
		customer.setIsSync(false);


		XLog.d("HAILANG @@@ 1 customerFormFragment updateCustomerWithAddHistory customer.id=" + (customer.getId() == null ? "null" : customer.getId()));
		XLog.d("HAILANG @@@ 2 customerFormFragment updateCustomerWithAddHistory customer.id=" + (customer.getId() == null ? "null" : customer.getId()));
		// getActivity() may be null or finishing here. The dialog and keypad calls are skipped or
		// their exceptions are caught.
		try {
			if (!getActivity().isFinishing()) {
				UIUtil.showLoadingDialog(getActivity());
				UIUtil.hideKeypad(getActivity());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		XLog.d("HAILANG customerFormFragment updateCustomerWithAddHistory~~~~~~~~~~$$$$$$$$$$");
		// The upload runs only for a customer that already has a remote id, and only when both a
		// conversion id and a reason are present.
		if (customer.getRemoteId() != null) {
			XLog.d("HAILANG customerFormFragment updateCustomerWithAddHistory conversionId=" + (conversionId == null ? "null" : conversionId) + ",conversionReason=" + (conversionReason == null ? "null" : conversionReason));
			if (conversionId != null && conversionReason != null) {

				XLog.e("HAILANG customerFromFragment ~~~~~customer.getRemoteId()=" + customer.getRemoteId() + ",conversionId=" + conversionId + "," + customer.getId()
						+ ",status=" + customer.getStatus() + ",consultId=" + customer.getConsultantId() + ",eventid="
						+ (customer.getSaleEventId() == null ? "null" : customer.getSaleEventId()));
				final History history2 = new History();
				// Comparing with 0 unboxes the Long, so conversionHistoryId must be non-null by
				// the time this runs. A value of 0 means there is no earlier history to continue.
				if (conversionHistoryId != 0) {
					History history3 = HistoryService.getInstance().load(conversionHistoryId);    //@@@ 获取商谈记录 by conversionHistoryId
					if (history3 != null) {
						history2.setId(conversionHistoryId);
						history2.setRemoteId(history3.getRemoteId());
						if (history3.getVoiceRecord() != null)
							history2.setVoiceRecord(history3.getVoiceRecord());
					}
				}
				Customer conversion = null;
				if (StringUtil.isNotEmpty(conversionSaleEventId)) {
					conversion = CustomerService.getInstance().getByRemoteIdOwn(conversionId, conversionSaleEventId);
					if (conversion != null) {
						XLog.d("HAILNAG %%%%%%%%%% id=" + conversion.getId() + ",name=" + conversion.getName() + ",status" + conversion.getStatus()
								+ ",phone=" + (conversion.getPhone() == null ? "null" : conversion.getPhone()) + ",eventid="
								+ (customer.getSaleEventId() == null ? "null" : customer.getSaleEventId()));
					}
				} else {
					conversion = CustomerService.getInstance().getByRemoteIdOwn(conversionId, null);
					if (conversion != null) {
						XLog.d("HAILNAG &&&&&&&&&&&&&& id=" + conversion.getId() + ",name=" + conversion.getName() + ",status" + conversion.getStatus()
								+ ",phone=" + (conversion.getPhone() == null ? "null" : conversion.getPhone()) + ",eventid="
								+ (customer.getSaleEventId() == null ? "null" : customer.getSaleEventId()));
					}
				}
				if (conversion != null) {
					XLog.d("conversion!=null");
				} else {
					XLog.d("conversion==null");
					// When no local customer matches the conversion id, the deal-new flow links
					// the history by remote customer id and by the phone that was typed.
					if (fromFlag != null && fromFlag.equals("CustomerFormDealNewScreen")) {
						history2.setRemoteCustomerId(conversionId);

						history2.setCustomerPhone(editTextPhone.getText().toString().trim());
					}
				}
				if (history != null && history.getContactOn() != null) {
					// The conversion history is stamped one millisecond before the new history's
					// contact time, so it is always strictly earlier. For example, a contact time
					// of 1_700_000_000_000 gives 1_700_000_000_000 - 1 = 1_699_999_999_999. With
					// no contact time, the current time is used instead.
					history2.setContactOn(new Date(history.getContactOn().getTime() - 1));
				} else {
					history2.setContactOn(new Date());
				}
				// A matching local customer overrides the remote customer id and phone set above.
				if (conversion != null) {
					history2.setCustomer(conversion);
					history2.setRemoteCustomerId(conversion.getRemoteId());
					history2.setCustomerPhone(conversion.getPhone());

				}
				history2.setUserPhone(App.getUser_2().getPhone());
				history2.setUser(App.getUser_2());

				history2.setImages(conversionImages);
				history2.setDescription(conversionContent);
				history2.setReason(conversionReason);
				history2.setIsSync(false);

				// In the deal-new flow, the chosen serial model id is preferred over the serial
				// id.
				if (StringUtil.isNotEmpty(fromFlag) && fromFlag.equals("CustomerFormDealNewScreen")) {
					if (serialModelChoosed != null) {
						history2.setSecondarySerialId(serialModelChoosed.getSerialModelId());
					} else {
						history2.setSecondarySerialId(serial.getId());
					}
				}
				if (StringUtil.isNotEmpty(fromFlag) && fromFlag.equals("CustomerFormNewScreen_Introduced")) {
					history2.setIntroducedName(editTextName.getText().toString().trim());
					history2.setIntroducedPhone(editTextPhone.getText().toString().trim());
				}

				if (conversionArriveOn != null)
					history2.setArriveOn(new Date(conversionArriveOn));

				if (conversionLeaveOn != null)
					history2.setLeaveOn(new Date(conversionLeaveOn));

				if (conversionStages != null) {
					history2.setStages(conversionStages);
				}
				if (conversionStageLabels != null) {
					history2.setStageLabels(conversionStageLabels);
				}
				if (StringUtil.isNotEmpty(conversionSaleEventId)) {
					history2.setSaleEventId(conversionSaleEventId);
				}
				if (StringUtil.isNotEmpty("key_conversion_create_reason")) {
					history2.setCreateReason(conversionCreateReason);
				}
				// If a matching stored history exists, its local id is reused before saving, so
				// the save goes onto that row.
				History history3 = HistoryService.getInstance().getBySave(history2);

				if (history3 != null) {
					history2.setId(history3.getId());
				}
				HistoryService.getInstance().save(history2);
				// Whether the history is added or edited depends on the remote id. That id is set
				// only when an existing local history was loaded from conversionHistoryId.
				if (history2.getRemoteId() == null) {    //商谈记录没有远程Id，执行添加
					XLog.d("888888888888888888888888~~~~~~~~~~");
					HistoryRemoteService.getInstance().add(history2, new AsyncCallBack<Response<String>>() {
						@Override
						public void onSuccess(Response<String> response) {
							super.onSuccess(response);
							history2.setRemoteId(response.getData());

							String taskMessage = response.getMessage();
							// One fixed server message is never copied into the history's task
							// message. Any other message is copied, and any non-empty message is
							// also shown.
							if (!"没有完成任务，木有辛苦钱儿".equals(taskMessage)) {
								// history is used here without a null check, so the add and edit
								// paths need a non-null history argument. The contactOn branch
								// above is the only place that tolerates null.
								history.setTaskMessage(taskMessage);
							}

							if (StringUtil.isNotEmpty(response.getMessage())) {
								UIUtil.toastLong(response.getMessage());
							}

							history2.setIsSync(true);

							// The same id lookup is repeated after the remote add, because
							// history2 is saved a second time, now with its remote id and marked
							// as synced.
							History history4 = HistoryService.getInstance().getBySave(history2);
							if (history4 != null) {
								history2.setId(history4.getId());
							}
							HistoryService.getInstance().save(history2);

							customer.setStatus("有效客户");
							XLog.d("HAILANG customerFormFragment updateCustomerWithAddHistory 111111 customer.Id=" + (customer.getId() == null ? "null" : customer.getId())
									+ ",status=" + customer.getStatus() + ",consultId=" + customer.getConsultantId() + ",eventid="
									+ (customer.getSaleEventId() == null ? "null" : customer.getSaleEventId()));
							// customerNew is rebuilt from customer at this point. The consultant
							// and user changes made to customer just below come after this copy,
							// so they are not part of the customerNew that is sent.
							customerNew = resetCustomer(customer, customerNew);
							if (App.getUser_2() != null && StringUtil.isNotEmpty(App.getUser_2().getId())) {
								// When the customer already belongs to the current user, only
								// customer is updated. Otherwise the record sent to the server,
								// customerNew, is reassigned to the current user.
								// getConsultantId() must not be null here.
								if (customer.getConsultantId().equals(App.getUser_2().getId())) {
									customer.setConsultantId(App.getUser_2().getId());
									customer.setUserId(App.getUser_2().getId());
								} else {
									customerNew.setConsultantId(App.getUser_2().getId());
									customerNew.setUserId(App.getUser_2().getId());
								}
							}
							CustomerRemoteService.getInstance().updateCustomerWithAddHistory(customerNew, history, new AsyncCallBack<Response<JsonObject>>() {
								@Override
								public void onSuccess(Response<JsonObject> response) {
									super.onSuccess(response);
									String customerId = null;
									String eventId = null;
									// If either id is missing from the response, parsing fails. A
									// toast is shown and the customer stays unsynced locally.
									try {
										customerId = response.getData().get("customerId").getAsString();
										eventId = response.getData().get("eventId").getAsString();
									} catch (Exception e1) {
										UIUtil.toastCenter("暂存本地，稍后自动上传。");
									}
									// The customer is marked synced and given its remote and
									// sale-event ids only when the server returned both ids,
									// non-empty.
									if (customerId != null && !customerId.equals("") && eventId != null && !eventId.equals("")) {

										customerNew.setIsSync(true);

										customerNew.setRemoteId(customerId);
										customerNew.setSaleEventId(eventId);

										// The synced customer is assigned to the current user as
										// consultant.
										if (App.getUser_2() != null) {
											customerNew.setConsultantId(App.getUser_2().getId());
											customerNew.setConsultant(App.getUser_2().getName());
										}

										CustomerService.getInstance().save(customerNew);

										history.setCustomer(customerNew);
										History history4 = HistoryService.getInstance().getBySave(history);
										if (history4 != null) {
											history.setId(history4.getId());
										}
										HistoryService.getInstance().save(history);

										XLog.d("HAILANG customerFormFragment updateCustomerWithAddHistory 222222 cstTmp.Id=" + (customerNew.getId() == null ? "null" : customerNew.getId())
												+ ",eventId=" + customerNew.getSaleEventId() + ",status=" + customerNew.getStatus() + ",customer.id=" + customer.getId());
									} else {
										UIUtil.toastCenter("暂存本地，稍后自动上传。");
									}

									XLog.e("HAILANG CustomerFormFragment add success ooooo");
									// toastMsg is read without the guard used for the ids, so the
									// response data must carry that key.
									if (StringUtil.isNotEmpty(response.getData().get("toastMsg").getAsString())) {
										XLog.e("HAILANG CustomerFormFragment add success " + response.getData().get("toastMsg").getAsString());
										UIUtil.toastCenter(response.getData().get("toastMsg").getAsString());
									}

									// The local copy of history is deleted on success, whether or
									// not the ids came back.
									HistoryService.getInstance().delete(history);
									UIUtil.dismissLoadingDialog();

									if (StringUtil.isNotEmpty(fromFlag) && fromFlag.equals("CustomerFormDealNewScreen")) {

										List<Customer> listCstZHGTmp = CustomerService.getInstance().getByPhoneList(customerNew.getPhone(), null);
										for (Customer zhgTmp : listCstZHGTmp) {
											XLog.d("HAILANG customerFormFragment updateCustomerWithAddHistory 777777 zhgTmp.Id=" + (zhgTmp.getId() == null ? "null" : zhgTmp.getId())
													+ ",eventId=" + zhgTmp.getSaleEventId() + ",status=" + zhgTmp.getStatus() + ",zhgTmp.userId=" + (zhgTmp.getUserId() == null ? "null" : zhgTmp.getUserId())
													+ ",,zhgTmp.cunsultId=" + zhgTmp.getConsultantId());
										}
										Intent customerInfoDealNewScreen = new Intent(getActivity(), CustomerInfoDealScreen.class);
										customerInfoDealNewScreen.putExtra("key_customer_saleevent_id", conversionSaleEventId);
										customerInfoDealNewScreen.putExtra("key_customer_id", history.getCustomer().getId());
										customerInfoDealNewScreen.putExtra("current_item", 1);

									}
									XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 8");
									// The caller gets result code 5 on success and on failure of
									// the customer update, in both the add and edit paths.
									getActivity().setResult(5);
									getActivity().finish();

									if (StringUtil.isNotEmpty(fromFlag) && fromFlag.equals("CustomerFormDealNewScreen")) {
										Intent intentRefresh = new Intent();
										intentRefresh.putExtra("data", "刷新");
										// Other screens are closed through their static instance
										// fields. Each one is checked for null because it may not
										// be open.
										if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
											CustomerInfoVehicleHistoryFormScreen.instance.setResult(Activity.RESULT_OK, intentRefresh);
											CustomerInfoVehicleHistoryFormScreen.instance.finish();
										}
									} else {
										if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
											CustomerInfoVehicleHistoryFormScreen.instance.finish();
										}

									}
									if (AddArriveTaskScreen.instance != null) {
										AddArriveTaskScreen.instance.finish();
									}
								}

								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									super.onFailure(t, errorNo, strMsg);
									UIUtil.toastLong("暂存本地，稍后自动上传。");
									try {
										XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 9");
										getActivity().setResult(5);
									} catch (Exception e) {
										e.printStackTrace();
									}

									// After a failed upload, a history with a reason is kept
									// locally. A history without one is dropped.
									if (history.getReason() == null)
										HistoryService.getInstance().delete(history);
									UIUtil.dismissLoadingDialog();
									try {
										if (fromFlag != null && (fromFlag.equals("CustomerFormDealNewScreen") || fromFlag.equals("IntroudceCustomer"))) {
											XLog.d("CustomerFormFragment add failture 是从增换购或者介绍客户里来的ooooo");

											getActivity().finish();
											if (AddArriveTaskScreen.instance != null) {
												AddArriveTaskScreen.instance.finish();
											}
										} else {
											XLog.d("CustomerFormFragment add failture 不是从增换购里来的yyyy");
											if (CustomerInfoDealNewScreen.instance != null) {
												CustomerInfoDealScreen.instance.finish();
											}
											if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
												CustomerInfoVehicleHistoryFormScreen.instance.finish();
											}
										}
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
							});
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							XLog.e("CustomerFormFragment 1 上传商谈失败信息 error=" + errorNo + ",strMsg=" + (strMsg == null ? "null" : strMsg));
							// When the add fails because the server says the history already
							// exists, it is marked synced so it is not added again. The "in
							// progress" reply leaves it unsynced.
							if (StringUtil.isNotEmpty(strMsg) && (strMsg.contains("商谈记录已存在！") || strMsg.contains("正在处理中"))) {
								if (strMsg.contains("商谈记录已存在！")) {
									history2.setIsSync(true);
									HistoryService.getInstance().save(history2);
								}
							}

						}
					});
				} else {
					XLog.d("HAILANG JJJJJJJJJJJJJJJJ");
					// The edit path sets the serial id for two flows and does not look at the
					// chosen model.
					if (StringUtil.isNotEmpty(fromFlag) && (fromFlag.equals("CustomerFormDealNewScreen") || fromFlag.equals("fromCallArriveTaskScreen"))) {
						history2.setSecondarySerialId(serial.getId());
						XLog.d("HAILANG CustomerFormFragment serial.getId()=" + serial.getId());
					} else {
						XLog.d("ddddddddddddddddddd~~~~~~~~~~~~1");
					}
					if (StringUtil.isNotEmpty(fromFlag) && fromFlag.equals("CustomerFormNewScreen_Introduced")) {
						history2.setIntroducedName(editTextName.getText().toString().trim());
						history2.setIntroducedPhone(editTextPhone.getText().toString().trim());
					} else {
						XLog.d("ddddddddddddddddddd~~~~~~~~~~~~2");
					}
					HistoryRemoteService.getInstance().edit(history2, new AsyncCallBack<Response<String>>() {
						@Override
						public void onSuccess(Response<String> response) {
							super.onSuccess(response);

							history2.setIsSync(true);
							History history3 = HistoryService.getInstance().getBySave(history2);
							if (history3 != null) {
								history2.setId(history3.getId());
							}
							// After a successful edit, the conversion history is removed locally.
							// The add path keeps it, saved as synced.
							HistoryService.getInstance().delete(history2);

							customerNew = resetCustomer(customer, customerNew);
							customerNew.setStatus("有效客户");

							history.setCustomer(customerNew);
							History history4 = HistoryService.getInstance().getBySave(history);
							if (history4 != null) {
								history.setId(history4.getId());
							}
							HistoryService.getInstance().save(history);

							CustomerRemoteService.getInstance().updateCustomerWithAddHistory(customerNew, history, new AsyncCallBack<Response<JsonObject>>() {
								@Override
								public void onSuccess(Response<JsonObject> response) {
									super.onSuccess(response);

									String customerId = null;
									String eventId = null;
									try {
										customerId = response.getData().get("customerId").getAsString();
										eventId = response.getData().get("eventId").getAsString();
									} catch (Exception e) {
										UIUtil.toastCenter("暂存本地，稍后自动上传。");
									}
									if (customerId != null && !customerId.equals("") && eventId != null && !eventId.equals("")) {
										customerNew.setIsSync(true);
										customerNew.setRemoteId(customerId);
										customerNew.setSaleEventId(eventId);
										CustomerService.getInstance().save(customerNew);
									} else {
										UIUtil.toastCenter("暂存本地，稍后自动上传。");
									}
									XLog.e("HAILANG CustomerFormFragment edit success ooooo");
									if (StringUtil.isNotEmpty(response.getData().get("toastMsg").getAsString())) {
										XLog.e("HAILANG CustomerFormFragment edit success " + response.getData().get("toastMsg").getAsString());
										UIUtil.toastCenter(response.getData().get("toastMsg").getAsString());
									}

									HistoryService.getInstance().delete(history);
									UIUtil.dismissLoadingDialog();


									if (StringUtil.isNotEmpty(fromFlag) && fromFlag.equals("CustomerFormDealNewScreen")) {
										Intent customerInfoDealNewScreen = new Intent(getActivity(), CustomerInfoDealScreen.class);
										customerInfoDealNewScreen.putExtra("key_customer_saleevent_id", conversionSaleEventId);
										customerInfoDealNewScreen.putExtra("key_customer_id", history.getCustomer().getId());
										customerInfoDealNewScreen.putExtra("current_item", 1);

									}
									XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 10");
									getActivity().setResult(5);
									getActivity().finish();

									if (fromFlag != null && fromFlag.equals("CustomerFormDealNewScreen")) {
										XLog.e("CustomerFormFragment edit success 是从增换购里来的ooooo");

										if (StringUtil.isNotEmpty(fromFlag) && fromFlag.equals("CustomerFormDealNewScreen")) {
											Intent intentRefresh = new Intent();
											intentRefresh.putExtra("data", "刷新");
											if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
												CustomerInfoVehicleHistoryFormScreen.instance.setResult(Activity.RESULT_OK, intentRefresh);
												CustomerInfoVehicleHistoryFormScreen.instance.finish();
											}
										} else {
											if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
												CustomerInfoVehicleHistoryFormScreen.instance.finish();
											}

										}


										if (AddArriveTaskScreen.instance != null) {
											AddArriveTaskScreen.instance.finish();
										}

									} else {
										XLog.e("CustomerFormFragment edit success 不是从增换购里来的yyyy");
										if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
											CustomerInfoVehicleHistoryFormScreen.instance.finish();
										}
										if (CustomerInfoDealScreen.instance != null) {
											CustomerInfoDealScreen.instance.finish();
										}
									}
								}

								@Override
								public void onFailure(Throwable t, int errorNo, String strMsg) {
									super.onFailure(t, errorNo, strMsg);

									UIUtil.toastLong("暂存本地，稍后自动上传。");
									try {
										XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 11");
										getActivity().setResult(5);
									} catch (Exception e) {
										e.printStackTrace();
									}

									if (history.getReason() == null)
										HistoryService.getInstance().delete(history);
									UIUtil.dismissLoadingDialog();


									try {
										getActivity().finish();
										if (fromFlag != null && (fromFlag.equals("CustomerFormDealNewScreen") || fromFlag.equals("fromCallArriveTaskScreen") || fromFlag.equals("IntroudceCustomer"))) {
											XLog.d("CustomerFormFragment edit failture 是从增换购里来的ooooo");
										} else {
											XLog.d("CustomerFormFragment edit failture 不是从增换购里来的yyyy");
											if (CustomerInfoDealScreen.instance != null) {
												CustomerInfoDealScreen.instance.finish();
											}
											if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
												CustomerInfoVehicleHistoryFormScreen.instance.finish();
											}
											if (AddArriveTaskScreen.instance != null) {
												AddArriveTaskScreen.instance.finish();
											}
										}
									} catch (Exception e1) {
										e1.printStackTrace();
									}
								}
							});
						}

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}
					});
				}
			}
		} else {
			XLog.d("HAILANG updateCustomerWithAddHistory~~~customer.getRemoteId()==null,name=" + customer.getName());
		}
	}

}
