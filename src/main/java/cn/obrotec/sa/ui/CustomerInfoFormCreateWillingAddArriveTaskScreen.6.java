package cn.obrotec.sa.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.VehicleCustomer;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.Date;
import java.util.LinkedHashSet;

import roboguice.inject.InjectView;

// Form screen for the willing level and arrive tasks. The click dispatch validates
// input and saves the customer or sale lead, and it opens the pickers and follow-up screens.
@NBSInstrumented
public class CustomerInfoFormCreateWillingAddArriveTaskScreen extends Screen implements
		RadioGroup.OnCheckedChangeListener, View.OnClickListener, TraceFieldInterface {

	private TextView mWillingLevel_txt, mWillingCarType_txt,
			mCreateReason_txt, mArriveTime_txt, mLeaveTime_txt;
	private EditText mPhone_edit, mName_edit;
	private EditText editTextContent;

	/**
	 * Time in ms of the last accepted save or conversion click. It starts at 0.
	 */
	long lastClick;

	private String mName, mPhone, mWillingLevel, mWillingCarType, mCreateReason;
	private Date mArriveTime, mLeaveTime;
	private String mIsFromCustomerStoreOther, mIsFromCustomerRemarkOther;
	private String buttonFromFlag; // 是从那个按钮跳转过来的
	private String reason, serialId;

	private Customer customer;
	private History history;
	private VehicleCustomer vehicleCustomer;

	/**
	 * 1 = sale lead, 2 = existing customer, 3 = conversion without an owner check. Any other value
	 * saves nothing.
	 */
	private int CUSTOMER_TAG = 0;

	private SaleLead saleLead;

	/**
	 * Insertion order decides the order of the saved stage labels.
	 */
	private LinkedHashSet<String> choosedItemSet;

	private TextView textViewRetouchTaskDate, textViewArriveTaskDate,
			textViewBookingCar, textViewDealCarSerial, textViewLoseReasonBg;
	private RelativeLayout willingBookingCar_layout, willingDealingCar_layout,
			willingLosing_layout;

	private TextView orderingNextRetouch_txt, orderingNextArrive_txt,
			orderingBookingCar_txt, orderingDealingCar_txt, orderingLosingCar_txt;
	private RelativeLayout orderingBookingCar_layout, orderingDealingCar_layout,
			orderingLosing_layout;

	private TextView dealingNextRetouch_txt, dealingNextArrive_txt;
	private TextView losingNextRetouch_txt, losingNextArrive_txt;

	private RadioGroup radioGroupPhase;
	private RadioButton radioButtonOne, radioButtonTwo, radioButtonThree,
			radioButtonFour, radioButtonFive, radioButtonSix;

	@InjectView(R.id.imgview_label1)
	private ImageView imgview_label1;
	@InjectView(R.id.imgview_label2)
	private ImageView imgview_label2;
	@InjectView(R.id.imgview_label3)
	private ImageView imgview_label3;
	@InjectView(R.id.imgview_label4)
	private ImageView imgview_label4;
	@InjectView(R.id.imgview_label5)
	private ImageView imgview_label5;

	@InjectView(R.id.textview_label1)
	private TextView textview_label1;
	@InjectView(R.id.textview_label2)
	private TextView textview_label2;
	@InjectView(R.id.textview_label3)
	private TextView textview_label3;
	@InjectView(R.id.textview_label4)
	private TextView textview_label4;
	@InjectView(R.id.textview_label5)
	private TextView textview_label5;

	private String historyStageLabelsSel;
	private String historyStagesSel;

	private String[] imgUrls;

	private String TAG;

	@Override
	public void onClick(View v) {
		// Every early return in this method calls onClickEventExit first, and every break reaches
		// the call at the end, so each enter is paired with exactly one exit. Any new return must
		// do the same.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
			case R.id.text_add_arrive_task_screen_willing_level:// 选择意向等级
				showWillingLevelDialog();
				break;
			case R.id.text_add_arrive_task_screen_willing_type:// 选择车系或车型
				// With only one brand, the brand list is skipped. Both lists answer with request
				// code 0.
				if (PreferencesUtil.getBoolean("hasOnlyOneBrand", false)) {
					Intent serialIntent = new Intent(
							CustomerInfoFormCreateWillingAddArriveTaskScreen.this,
							SerialListScreen.class);
					startActivityForResult(serialIntent, 0);
				} else {
					Intent brandIntent = new Intent(
							CustomerInfoFormCreateWillingAddArriveTaskScreen.this,
							BrandListScreen.class);
					startActivityForResult(brandIntent, 0);
				}

				break;
			case R.id.text_add_arrive_task_screen_create_reason:// 选择意向来源
				Intent intent = new Intent(
						CustomerInfoFormCreateWillingAddArriveTaskScreen.this,
						HistoryFormSourceScreen.class);
				// Request code 999 marks the source picker.
				startActivityForResult(intent, 999);
				break;
			case R.id.text_view_add_arrive_screen_arrive_time:// 进店时间
				// The later checks test this text, not mArriveTime, so clearing the text alone
				// makes the arrive time required again.
				if (mArriveTime_txt.getText().toString().equals("")) {
					showArriveTimeDate();
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									mArriveTime_txt.setText("");
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showArriveTimeDate();
								}
							});
				}
				break;
			case R.id.text_view_add_arrive_screen_away_time:// 离开时间
				// Same as the arrive time: the later checks test the text, so clearing it makes
				// the leave time required again.
				if (mLeaveTime_txt.getText().toString().equals("")) {
					showAwayTimeDate();
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									mLeaveTime_txt.setText("");
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showAwayTimeDate();
								}
							});
				}
				break;
			case R.id.add_arrive_task_screen_customer_search_btn:
				Intent intentSearch = new Intent(this, CustomerSearchListScreen.class);
				// "getInfo" asks the search list to return a customer under request code 674, not
				// to open it.
				intentSearch.putExtra("getInfo", "info");
				this.startActivityForResult(intentSearch, 674);
				break;
			// With neither "other" flag set, back leaves at once unless a vehicle is chosen or the
			// history is marked lost. Those two cases ask first, because the talk would be lost.
			case R.id.image_button_history_form_screen_back:// 返回键
				if (mIsFromCustomerStoreOther == null
						&& mIsFromCustomerRemarkOther == null) {
					if (vehicleCustomer == null
							&& (history == null || history.getIsLost() == null || !history
							.getIsLost())) {
						onBackPressed();
					} else {
						UIUtil.confirm(this, "提示", "退出后将无法保存已填写的商谈内容，是否确定退出？", "确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface arg0, int arg1) {
								// The customer is dropped before finishing, so the half-edited
								// object is not kept by this screen.
								customer = null;
								finish();
							}
						}, "取消", null);
					}
				} else {
					// For the "other" entry paths, the customer is returned anyway. It comes with
					// result 220 plus the history for the 增换购按钮 entry, or with 120 otherwise.
					UIUtil.confirm(this, "提示", "确认离开此页面吗？离开后已填写信息将不会保留",
							"确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0, int arg1) {
									Intent intentNewC = new Intent();
									Bundle bundle = new Bundle();
									bundle.putSerializable("customer", customer);
									intentNewC.putExtras(bundle);
									if (StringUtil.isNotEmpty(buttonFromFlag)
											&& buttonFromFlag.equals("增换购按钮")) {
										Bundle bundle1 = new Bundle();
										bundle1.putSerializable("history", history);
										intentNewC.putExtras(bundle1);
										setResult(220, intentNewC);
									} else {
										setResult(120, intentNewC);
									}
									finish();
								}
							}, "取消", null);
				}
				break;
			// 删除已选标签
			case R.id.imgview_label1:
				// Deleting a label passes the shown text, so the set entry must match it exactly.
				if (textview_label1.getText() != null
						&& textview_label1.getText().toString() != null) {
					resetChoosedItemdLabel(textview_label1.getText().toString(), "del");
				}
				break;
			case R.id.imgview_label2:
				if (textview_label2.getText() != null
						&& textview_label2.getText().toString() != null) {
					resetChoosedItemdLabel(textview_label2.getText().toString(), "del");
				}
				break;
			case R.id.imgview_label3:
				if (textview_label3.getText() != null
						&& textview_label3.getText().toString() != null) {
					resetChoosedItemdLabel(textview_label3.getText().toString(), "del");
				}
				break;
			case R.id.imgview_label4:
				if (textview_label4.getText() != null
						&& textview_label4.getText().toString() != null) {
					resetChoosedItemdLabel(textview_label4.getText().toString(), "del");
				}
				break;
			case R.id.imgview_label5:
				if (textview_label5.getText() != null
						&& textview_label5.getText().toString() != null) {
					resetChoosedItemdLabel(textview_label5.getText().toString(), "del");
				}
				break;
			// 添加图片
			case R.id.text_view_me_history_form_screen_imgload: {
				// At five or more images, the button is greyed and nothing opens. Below that, the
				// current count goes along as a string so the picker can limit the rest.
				if (imgUrls != null && imgUrls.length >= 5) {
					UIUtil.toastLong("一个商谈记录最多添加5张图片");
					initHistoryImgManualGray(true);
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				initHistoryImgManualGray(false);
				Intent imgLoadIntent = new Intent(this,
						HistoryFormImgLoadScreen.class);
				if (imgUrls != null) {
					imgLoadIntent.putExtra("key_album_size",
							String.valueOf(imgUrls.length));
				}
				startActivityForResult(imgLoadIntent, 5);
			}
			break;
			// 待跟进任务
			case R.id.relative_layout_history_form_screen_retouch_task: {
				// CUSTOMER_TAG 3 lets the task be set before any sale lead or customer exists.
				if (saleLead == null && customer == null && CUSTOMER_TAG != 3) {
					UIUtil.toastCenter("请先填写客户信息");
					break;
				}
				// A sale lead owned by someone else ends the click silently, with no message.
				if (saleLead != null) {
					if (!App.getUser_2().getId().equals(saleLead.getUserId())) {
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
				}
				if (customer != null) {
					// The owner check is skipped when the customer has no consultant or is already
					// 战败客户.
					if (customer.getConsultantId() != null
							&& !customer.getStatus().equals("战败客户")) {
						if (!App.getUser_2().getId().equals(
								customer.getConsultantId())) {
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
					}
				}
				if (textViewRetouchTaskDate.getText().toString().equals("")) {
					showRetouchTaskDate();
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Cancelling clears the date on the history as well as the
									// text, so the task is not saved.
									history.setRetouchOn(null);
									textViewRetouchTaskDate.setText("");
									textViewRetouchTaskDate
											.setBackgroundResource(R.drawable.contact_out_big);
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showRetouchTaskDate();
								}
							});
				}
			}
			break;
			// 到店任务
			case R.id.relative_layout_history_form_screen_arrive_task: {
				if (saleLead == null && customer == null && CUSTOMER_TAG != 3) {
					UIUtil.toastCenter("请先填写客户信息");
					break;
				}

				if (saleLead != null) {
					if (!App.getUser_2().getId().equals(saleLead.getUserId())) {
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
				}
				if (customer != null) {
					if (customer.getConsultantId() != null
							&& !customer.getStatus().equals("战败客户")) {
						if (!App.getUser_2().getId().equals(
								customer.getConsultantId())) {
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
					}
				}
				if (textViewArriveTaskDate.getText().toString().equals("")) {
					showArriveTaskDate();
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									textViewArriveTaskDate.setText("");
									textViewArriveTaskDate
											.setBackgroundResource(R.drawable.contact_arrive_big);
									history.setShopVisitOn(null);
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showArriveTaskDate();
								}
							});
				}
			}
			break;
			// 完成订车动作
			case R.id.relative_layout_history_form_screen_booking_car: {
				if (saleLead == null && customer == null && CUSTOMER_TAG != 3) {
					UIUtil.toastCenter("请先填写客户信息");
					break;
				}

				if (saleLead != null) {
					if (!App.getUser_2().getId().equals(saleLead.getUserId())) {
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
				}
				if (customer != null) {
					// A customer with no sale event id can be booked only while the network is
					// good.
					if (customer.getSaleEventId() == null && !NetUtil.goodNet()) {
						UIUtil.toastCenter("没有上传到服务器的客户不可以做订车操作");
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
					if (customer.getConsultantId() != null
							&& !customer.getStatus().equals("战败客户")) {
						if (!App.getUser_2().getId().equals(
								customer.getConsultantId())) {
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						// Both defeat-approval statuses block booking. These checks run only
						// inside the consultant branch, so a customer with no consultant skips
						// them.
						if ("申请战败".equals(customer.getStatus())) {
							UIUtil.toastLong("战败审批中，不能进行订车操作");
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						if ("订车申请战败".equals(customer.getStatus())) {
							UIUtil.toastLong("战败审批中，不能进行订车操作");
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
					}
				}
				if (textViewBookingCar.getText().toString().equals("")) {//点击进去
					Intent bookingDeliveryIntent = new Intent(this,
							HistoryFormBookingDeliveryScreen.class);
					if (customer != null)
						if (customer.getId() != null) {
							bookingDeliveryIntent.putExtra("key_customer_id",
									customer.getId());
						}
					bookingDeliveryIntent.putExtra("key_booking_title", "订车");
					if (vehicleCustomer != null) {
						bookingDeliveryIntent.putExtra("key_booking_id",
								vehicleCustomer.getId());
					}
					// Request code 7 is shared by every booking entry point, and 8 by every
					// delivery one.
					startActivityForResult(bookingDeliveryIntent, 7);
				} else {
					UIUtil.confirm(this, "提示", null, "取消订车",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Cancelling a booking puts the level text back to the last
									// confirmed level and drops the chosen vehicle.
									mWillingLevel_txt.setText(mWillingLevel);
									vehicleCustomer = null;
									recoverOrder();
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									Intent bookingDeliveryIntent = new Intent(
											CustomerInfoFormCreateWillingAddArriveTaskScreen.this,
											HistoryFormBookingDeliveryScreen.class);
									if (customer != null)
										if (customer.getId() != null) {
											bookingDeliveryIntent.putExtra(
													"key_customer_id",
													customer.getId());
										}
									bookingDeliveryIntent.putExtra(
											"key_booking_title", "订车");
									if (vehicleCustomer != null) {
										bookingDeliveryIntent
												.putExtra("key_booking_id",
														vehicleCustomer.getId());
									}
									startActivityForResult(
											bookingDeliveryIntent, 7);
								}
							});
				}
			}
			break;
			// 完成交车动作
			case R.id.relative_layout_history_form_screen_deal: {
				// Delivery needs the network before any other check, even before the customer-info
				// prompt.
				if(!NetUtil.goodNet()){
					UIUtil.toastCenter("交车操作需在联网条件下进行");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (saleLead == null && customer == null && CUSTOMER_TAG != 3) {
					UIUtil.toastCenter("请先填写客户信息");
					break;
				}
				
				if (saleLead != null) {
					if (!App.getUser_2().getId().equals(saleLead.getUserId())) {
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
				}
				if (customer != null) {
					if (customer.getConsultantId() != null
							&& !customer.getStatus().equals("战败客户")) {
						if (!App.getUser_2().getId().equals(
								customer.getConsultantId())) {
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						if ("申请战败".equals(customer.getStatus())) {
							UIUtil.toastLong("战败审批中，不能进行交车操作");
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						if ("订车申请战败".equals(customer.getStatus())) {
							UIUtil.toastLong("战败审批中，不能进行交车操作");
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
					}
				}
				if (textViewDealCarSerial.getText().toString().equals("")) {
					Intent deliveryIntent = new Intent(this,
							HistoryFormBookingDeliveryScreen.class);
					if (customer != null)
						if (customer.getId() != null) {
							deliveryIntent.putExtra("key_customer_id",
									customer.getId());
						}
					deliveryIntent.putExtra("key_delivery_title", "交车");
					if (vehicleCustomer != null) {
						deliveryIntent.putExtra("key_booking_id",
								vehicleCustomer.getId());
					}
					startActivityForResult(deliveryIntent, 8);
				} else {
					UIUtil.confirm(this, "提示", null, "取消交车",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									mWillingLevel_txt.setText(mWillingLevel);
									vehicleCustomer = null;
									recoverDeal();
									// Cancelling a delivery makes booking and losing clickable
									// again.
									willingBookingCar_layout.setClickable(true);
									willingLosing_layout.setClickable(true);
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									Intent deliveryIntent = new Intent(
											CustomerInfoFormCreateWillingAddArriveTaskScreen.this,
											HistoryFormBookingDeliveryScreen.class);
									if (customer != null)
										if (customer.getId() != null) {
											deliveryIntent.putExtra(
													"key_customer_id",
													customer.getId());
										}
									deliveryIntent.putExtra(
											"key_delivery_title", "交车");
									if (vehicleCustomer != null) {
										deliveryIntent.putExtra(
												"key_booking_id",
												vehicleCustomer.getId());
									}
									startActivityForResult(deliveryIntent, 8);
								}
							});
				}
			}
			break;
			// 战败原因
			case R.id.relative_layout_history_form_screen_lose_reason:

				// Sale leads can never record a defeat reason here.
				if (saleLead != null) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (customer != null) {
					// A customer with no consultant, or with a different one, is refused silently.
					if (customer.getConsultantId() != null) {
						if (!App.getUser_2().getId().equals(
								customer.getConsultantId())) {
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
					} else {
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
					// A customer with a booked vehicle cannot be marked lost.
					if (vehicleCustomer != null) {
						NBSEventTraceEngine.onClickEventExit();
						return;
					}

					// Only customers already synced (getIsSync true) may file a defeat. A null
					// flag counts as not synced.
					if (customer.getIsSync() != null && customer.getIsSync()) {
						if ("申请战败".equals(customer.getStatus())) {
							UIUtil.toastLong("战败审批中，无需重复申请");
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						if ("订车申请战败".equals(customer.getStatus())) {
							UIUtil.toastLong("战败审批中，无需重复申请");
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						if (textViewLoseReasonBg.getText().toString().equals("")) {
							showLoseReasonLabelDialog();
						} else {
							UIUtil.confirm(this, "提示", null, "取消选择",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0,
															int arg1) {
											// Clearing the reason resets all four defeat fields on
											// the history and re-enables booking and delivery.
											history.setLoseReason(null);
											history.setLoseReasonArr(null);
											history.setLoseReasonRemark(null);
											history.setIsLost(null);
											textViewLoseReasonBg.setText("");
											textViewLoseReasonBg.setVisibility(View.VISIBLE);
											textViewLoseReasonBg.setBackgroundResource(R.drawable.contact_lose_big);
											textViewDealCarSerial
													.getBackground()
													.setColorFilter(null);
											textViewBookingCar.getBackground()
													.setColorFilter(null);
											textViewBookingCar
													.setTextColor(getResources().getColor(
															R.color.main));
											willingBookingCar_layout
													.setClickable(true);
											willingDealingCar_layout
													.setClickable(true);
										}

									}, "重新选择",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface arg0,
															int arg1) {
											showLoseReasonLabelDialog();
										}
									});
						}
					} else {
						UIUtil.toastLong("该客户尚未上传至云端，不能填写战败商谈。");
					}
				} else {
					UIUtil.toastCenter("请先填写客户信息");
				}

				break;
			case R.id.relative_layout_add_arrive_task_conversion:
			{
				if (mArriveTime_txt.getText().equals("")) {
					UIUtil.toastCenter("请选择进店时间");
					mArriveTime_txt.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (mLeaveTime_txt.getText().equals("")) {
					UIUtil.toastCenter("请选择离店时间");
					mLeaveTime_txt.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (mArriveTime != null && mLeaveTime.before(mArriveTime)) {
					UIUtil.toastCenter("不能选择进店时间之前的时间");
					mLeaveTime_txt.setText("");
					mLeaveTime = null;
					NBSEventTraceEngine.onClickEventExit();
					return;
				}

				// This shares lastClick with the save button, so a conversion click also blocks a
				// save for the next 5 seconds, and the reverse. Here the guard runs after the time
				// checks, so a missing time does not use up the window.
				if ((System.currentTimeMillis() - lastClick) > 5000) {
					lastClick = System.currentTimeMillis();
				} else {
					UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}

				// Retained customers (保有客户) cannot go on while the car type reads 未知.
				if (customer.getStatus().equals("保有客户")) {
					if (mWillingCarType_txt.getText().toString().equals("未知")) {
						UIUtil.toastCenter("车型未知，请联系经理修改");
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
				}
				// canAddFromDeal returns "wrong" to stop the conversion here.
				String isCanAddNetOk = canAddFromDeal("click");
				if ("wrong".equals(isCanAddNetOk)) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}

				break;
			}
			case R.id.relative_layout_add_arrive_task_introduce: {// 介绍客户
				// Introducing a customer needs the network before the form is checked.
				if (!NetUtil.goodNet()) {
					UIUtil.toastCenter("介绍客户操作需在联网条件下进行");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (mLeaveTime_txt.getText().equals("")) {
					UIUtil.toastCenter("请选择离店时间");
					mLeaveTime_txt.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (mArriveTime != null && mLeaveTime.before(mArriveTime)) {
					UIUtil.toastCenter("不能选择进店时间之前的时间");
					mLeaveTime_txt.setText("");
					mLeaveTime = null;
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				String selecttabs = null;
				StringBuilder selecttabsSb = new StringBuilder("");
				// The LinkedHashSet keeps selection order. Example: {"A","B"} builds "A,B," and
				// the trailing comma is cut to "A,B". An empty or null set leaves the stage labels
				// untouched.
				if (choosedItemSet != null && choosedItemSet.size() != 0) {
					for (String item : choosedItemSet) {
						selecttabsSb.append(item + ",");
					}
					selecttabs = selecttabsSb.toString();
				}
				if (selecttabs != null && !"".equals(selecttabs)) {
					historyStageLabelsSel = selecttabs.substring(0,
							selecttabs.length() - 1);
					history.setStageLabels(historyStageLabelsSel);
				}
				// Stages are always overwritten, even with null.
				history.setStages(historyStagesSel);

				if (customer.getStatus().equals("保有客户")) {
					if (mWillingCarType_txt.getText().toString().equals("未知")) {
						UIUtil.toastCenter("车型未知，请联系经理修改");
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
				}
				Intent intentIntroduce = new Intent(
						CustomerInfoFormCreateWillingAddArriveTaskScreen.this,
						CustomerInfoFormCreateWillingScreen.class);
				// The introduced customer's screen gets the current visit times, stages and sale
				// event id, so it can carry over this visit.
				intentIntroduce.putExtra("key_introducer_id",
						customer.getRemoteId());
				intentIntroduce.putExtra("key_introducer_content",
						editTextContent.getText().toString());
				intentIntroduce.putExtra("key_introducer_reason", "到店");
				intentIntroduce.putExtra("buttonFromFlag", "转介绍按钮");
				intentIntroduce.putExtra("from_add_arrive_task_screen",
						"fromAddArriveTaskScreen");
				intentIntroduce.putExtra(
						"key_conversion_arriveon",
						mArriveTime.getTime());
				intentIntroduce.putExtra(
						"key_conversion_leaveon",
						mLeaveTime.getTime());
				intentIntroduce.putExtra("key_conversion_stages",
						history.getStages());
				intentIntroduce.putExtra("key_conversion_stage_labels",
						history.getStageLabels());
				intentIntroduce.putExtra("key_conversion_sale_event_id",
						customer.getSaleEventId());

				if (StringUtil.isNotEmpty(mCreateReason)
						|| !"-".equals(mCreateReason)) {
					intentIntroduce.putExtra("key_introducer_create_reason",
							mCreateReason);// 介绍传递
				}

				startActivity(intentIntroduce);

				break;
			}
			// 订车状态 待跟进任务
			case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_retouch_task:
				// In the booked, dealing and losing states, only the customer's own consultant may
				// edit the tasks. Others are refused silently.
				if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (orderingNextRetouch_txt.getText().toString().equals("")) {
					showRetouchTaskDate();
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									history.setRetouchOn(null);
									orderingNextRetouch_txt.setText("");
									orderingNextRetouch_txt
											.setBackgroundResource(R.drawable.contact_out_big);
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showRetouchTaskDate();
								}
							});
				}
				break;
			// 订车状态 到店任务
			case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_arrive_task:
				if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (orderingNextArrive_txt.getText().toString().equals("")) {
					showArriveTaskDate();
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									orderingNextArrive_txt.setText("");
									orderingNextArrive_txt
											.setBackgroundResource(R.drawable.contact_arrive_big);
									history.setShopVisitOn(null);
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showArriveTaskDate();
								}
							});
				}
				break;
			// 订车状态 订车动作
			case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_booking_car: {
				if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// Any non-null TAG blocks booking from this state.
				if (TAG != null) {
					UIUtil.toastCenter("订车信息尚未同步云端，请同步后再操作");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (orderingBookingCar_txt.getText().toString().equals("")) {
					Intent bookingDeliveryIntent = new Intent(this,
							HistoryFormBookingDeliveryScreen.class);
					if (customer != null)
						if (customer.getId() != null) {
							bookingDeliveryIntent.putExtra("key_customer_id",
									customer.getId());
						}
					bookingDeliveryIntent.putExtra("key_booking_title", "订车");
					if (vehicleCustomer != null) {
						bookingDeliveryIntent.putExtra("key_booking_id",
								vehicleCustomer.getId());
					}
					startActivityForResult(bookingDeliveryIntent, 7);
				} else {
					Intent bookingDeliveryIntent = new Intent(this,
							HistoryFormBookingDeliveryScreen.class);
					if (customer != null)
						if (customer.getId() != null) {
							bookingDeliveryIntent.putExtra("key_customer_id",
									customer.getId());
						}
					bookingDeliveryIntent.putExtra("key_booking_title", "订车");
					if (vehicleCustomer != null) {
						bookingDeliveryIntent.putExtra("key_booking_id",
								vehicleCustomer.getId());
					}
					startActivityForResult(bookingDeliveryIntent, 7);
				}
			}
			break;
			// 订车状态 完成交车动作
			case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_deal:
				if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if(!NetUtil.goodNet()){
					UIUtil.toastCenter("交车操作需在联网条件下进行");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (orderingDealingCar_txt.getText().toString().equals("")) {
					Intent deliveryIntent = new Intent(this,
							HistoryFormBookingDeliveryScreen.class);
					if (customer != null)
						if (customer.getId() != null) {
							deliveryIntent.putExtra("key_customer_id",
									customer.getId());
						}
					deliveryIntent.putExtra("key_delivery_title", "交车");
					if (vehicleCustomer != null) {
						deliveryIntent.putExtra("key_booking_id",
								vehicleCustomer.getId());
					}
					startActivityForResult(deliveryIntent, 8);
				} else {
					UIUtil.confirm(this, "提示", null, "取消交车",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Cancelling a delivery here also clears the grey filter on
									// booking and delivery and makes losing clickable again.
									mWillingLevel_txt.setText(mWillingLevel);
									vehicleCustomer = null;
									recoverDeal();
									orderingBookingCar_layout
											.setClickable(true);
									orderingBookingCar_txt.getBackground()
											.setColorFilter(null);
									orderingLosing_layout.setClickable(true);
									orderingDealingCar_txt.getBackground()
											.setColorFilter(null);
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									Intent deliveryIntent = new Intent(
											CustomerInfoFormCreateWillingAddArriveTaskScreen.this,
											HistoryFormBookingDeliveryScreen.class);
									if (customer != null)
										if (customer.getId() != null) {
											deliveryIntent.putExtra(
													"key_customer_id",
													customer.getId());
										}
									deliveryIntent.putExtra(
											"key_delivery_title", "交车");
									if (vehicleCustomer != null) {
										deliveryIntent.putExtra(
												"key_booking_id",
												vehicleCustomer.getId());
									}
									startActivityForResult(deliveryIntent, 8);
								}
							});
				}
				break;
			// 订车状态 战败原因
			case R.id.relative_layout_customer_info_vehicle_booking_history_form_screen_lose_reason:
				if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// A booked vehicle blocks a defeat request, and so does an existing defeat status.
				if (vehicleCustomer != null) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if ("战败客户".equals(customer.getStatus())) {
					UIUtil.toastLong("该客户已是战败客户，不用再申请战败了哦~");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// A pending defeat also marks the label 已申请, so the screen shows the request as
				// filed.
				if ("申请战败".equals(customer.getStatus())) {
					orderingLosingCar_txt.setText("已申请");
					UIUtil.toastLong("战败审批中，无需重复申请");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if ("订车申请战败".equals(customer.getStatus())) {
					orderingLosingCar_txt.setText("已申请");
					UIUtil.toastLong("战败审批中，无需重复申请");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (orderingLosingCar_txt.getText().toString().equals("")) {
					// Request code 9 marks the defeat-reason screen.
					startActivityForResult(new Intent(this,
							HistoryFormLoseReasonScreen.class), 9);
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// Clearing resets the four defeat fields and re-enables the
									// booking and delivery entries.
									history.setLoseReason(null);
									history.setLoseReasonArr(null);
									history.setLoseReasonRemark(null);
									history.setIsLost(null);
									orderingLosingCar_txt.setText("");
									orderingLosingCar_txt
											.setVisibility(View.VISIBLE);
									orderingLosingCar_txt
											.setBackgroundResource(R.drawable.contact_lose_big);
									orderingBookingCar_txt.getBackground()
											.setColorFilter(null);
									orderingDealingCar_txt.getBackground()
											.setColorFilter(null);
									orderingBookingCar_txt
											.setTextColor(getResources().getColor(
													R.color.main));
									orderingBookingCar_layout
											.setClickable(true);
									orderingDealingCar_layout
											.setClickable(true);
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									startActivityForResult(
											new Intent(
													CustomerInfoFormCreateWillingAddArriveTaskScreen.this,
													HistoryFormLoseReasonScreen.class),
											9);
								}
							});
				}
				break;
			// 待跟进任务
			case R.id.relative_layout_customer_info_vehicle_history_form_screen_retouch_task:
				if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (dealingNextRetouch_txt.getText().toString().equals("")) {
					showRetouchTaskDate();
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									history.setRetouchOn(null);
									dealingNextRetouch_txt.setText("");
									dealingNextRetouch_txt
											.setBackgroundResource(R.drawable.contact_out_big);
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showRetouchTaskDate();
								}
							});
				}
				break;
			// 到店任务
			case R.id.relative_layout_customer_info_vehicle_history_form_screen_arrive_task:
				if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (dealingNextArrive_txt.getText().toString().equals("")) {
					showArriveTaskDate();
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									dealingNextArrive_txt.setText("");
									dealingNextArrive_txt
											.setBackgroundResource(R.drawable.contact_arrive_big);
									history.setShopVisitOn(null);
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showArriveTaskDate();
								}
							});
				}
				break;
			// 战败状态 待跟进任务
			case R.id.relative_layout_customer_info_vehicle_booking_history_lose_form_screen_retouch_task:
				if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (losingNextRetouch_txt.getText().toString().equals("")) {
					showRetouchTaskDate();
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									history.setRetouchOn(null);
									losingNextRetouch_txt.setText("");
									losingNextRetouch_txt
											.setBackgroundResource(R.drawable.contact_out_big);
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showRetouchTaskDate();
								}
							});
				}
				break;
			// 战败状态 到店任务
			case R.id.relative_layout_customer_info_vehicle_booking_history_lose_form_screen_arrive_task:
				if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (losingNextArrive_txt.getText().toString().equals("")) {
					showArriveTaskDate();
				} else {
					UIUtil.confirm(this, "提示", null, "取消选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									losingNextArrive_txt.setText("");
									losingNextArrive_txt
											.setBackgroundResource(R.drawable.contact_arrive_big);
									history.setShopVisitOn(null);
								}
							}, "重新选择",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									showArriveTaskDate();
								}
							});
				}
				break;
			// 商谈阶段选择
			case R.id.text_view_history_form_screen_radio_one:
				// Tapping the label text checks the matching radio button, so the group's change
				// listener handles both taps the same way.
				radioGroupPhase.check(radioButtonOne.getId());
				break;
			case R.id.text_view_history_form_screen_radio_two:
				radioGroupPhase.check(radioButtonTwo.getId());
				break;
			case R.id.text_view_history_form_screen_radio_three:
				radioGroupPhase.check(radioButtonThree.getId());
				break;
			case R.id.text_view_history_form_screen_radio_four:
				radioGroupPhase.check(radioButtonFour.getId());
				break;
			case R.id.text_view_history_form_screen_radio_five:
				radioGroupPhase.check(radioButtonFive.getId());
				break;
			case R.id.text_view_history_form_screen_radio_six:
				radioGroupPhase.check(radioButtonSix.getId());
				break;
			case R.id.button_add_arrive_screen_save:// 保存
			{
				// The 5-second guard runs before any validation, so a save that fails validation
				// still uses up the window. Example: a click at 10,000 ms that fails on an empty
				// phone blocks a retry at 14,000 ms (4,000 ≤ 5,000); a retry at 15,001 ms passes.
				// lastClick starts at 0, so the first click always passes.
				if ((System.currentTimeMillis() - lastClick) > 5000) {
					lastClick = System.currentTimeMillis();
				} else {
					UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (mPhone_edit.getText().toString().trim().equals("")) {
					UIUtil.toastCenter("手机号码不能为空，请输入");
					mPhone_edit.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// length() counts the untrimmed text, spaces included, so the range 6–12 is
				// inclusive and applies to raw characters. Example: " 12345" has length 6 and
				// passes.
				if (mPhone_edit.length() < 6 || mPhone_edit.length() > 12) {
					UIUtil.toastCenter("请输入6-12位手机号码");
					mPhone_edit.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				mPhone = mPhone_edit.getText().toString();
				// With no sale lead, the phone goes on the customer, so one of the two must be
				// non-null by now.
				if (saleLead != null) {
					saleLead.setPhone(mPhone);
				} else {
					customer.setPhone(mPhone);
				}
				if (mName_edit.getText().toString().trim().equals("")) {
					UIUtil.toastCenter("姓名不能为空，请输入");
					mName_edit.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				mName = mName_edit.getText().toString();
				if (saleLead != null) {
					saleLead.setName(mName);
				} else {
					customer.setName(mName);
					// The customer name is copied into the history only on the customer path.
					history.setCustomerName(mName);
				}
				if (TextUtils.isEmpty(mWillingLevel_txt.getText())) {
					UIUtil.toastCenter("请选择意向等级");
					mWillingLevel_txt.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}

				// The level is re-read whenever the field is empty or differs from the shown text.
				// The levels 成交, 战败 and O(订车) stay in the field but are never copied to the
				// customer or the history.
				if (TextUtils.isEmpty(mWillingLevel)
						|| !mWillingLevel.equals(mWillingLevel_txt.getText())) {
					mWillingLevel = mWillingLevel_txt.getText().toString();
					if (customer != null
							&& !(mWillingLevel.equals("成交")
							|| mWillingLevel.equals("战败") || mWillingLevel
							.equals("O(订车)"))) {
						customer.setWillingLevel(mWillingLevel);
						history.setWillingLevel(mWillingLevel);
					}
				}
				// A car type is required only when both the shown text and serialId are empty. A
				// serial id alone is enough.
				if (TextUtils.isEmpty(mWillingCarType_txt.getText()) && TextUtils.isEmpty(serialId)) {
					XLog.d("777777777777777777777777");
					UIUtil.toastCenter("请选择意向车系");
					mWillingCarType_txt.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				if (!TextUtils.isEmpty(mWillingCarType)) {
					if (mWillingCarType.equals("未知")) {
						UIUtil.toastCenter("车型未知，请联系经理修改");
						NBSEventTraceEngine.onClickEventExit();
						return;
					}	
					if(saleLead != null){
						saleLead.setCarType(mWillingCarType);
						saleLead.setSerialId(serialId);
					}else{
						customer.setCarType(mWillingCarType);
						history.setHisSerialId(serialId);
					}
				}
				// "-" counts as no source chosen.
				if (TextUtils.isEmpty(mCreateReason) || "-".equals(mCreateReason)) {
					UIUtil.toastCenter("请选择客户来源");
					mCreateReason_txt.requestFocus();
					NBSEventTraceEngine.onClickEventExit();
					return;
				} else {
					history.setCreateReason(mCreateReason);
				}
				// Arrive and leave times are required only when mIsFromCustomerRemarkOther is
				// null.
				if (mIsFromCustomerRemarkOther == null) {
					if (mArriveTime_txt.getText().equals("")) {
						UIUtil.toastCenter("请选择进店时间");
						mArriveTime_txt.requestFocus();
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
					if (mLeaveTime_txt.getText().equals("")) {
						UIUtil.toastCenter("请选择离店时间");
						mLeaveTime_txt.requestFocus();
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
					// before() is strict, so equal arrive and leave times pass. A leave time
					// earlier than the arrive time is cleared from both the field and the text, so
					// the user must pick it again.
					if (mArriveTime != null && mLeaveTime.before(mArriveTime)) {
						UIUtil.toastCenter("不能选择进店时间之前的时间");
						mLeaveTime_txt.setText("");
						mLeaveTime = null;
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
				}

				// The history is linked to a customer only on the customer path. A pure sale lead
				// leaves it unlinked here.
				if (customer != null) {
					history.setCustomer(customer);
					history.setRemoteCustomerId(customer.getRemoteId());
				}

				history.setUser(App.getUser_2());
				history.setUserPhone(App.getUser_2().getPhone());
				history.setContactOn(new Date());

				// Only these four reasons are kept. Anything else, including null, is saved as 到店.
				if ("来电".equals(reason)) {
					history.setReason(reason);
				} else if ("去电".equals(reason)) {
					history.setReason(reason);
				} else if ("备注".equals(reason)) {
					history.setReason(reason);
				} else if ("未接".equals(reason)) {
					history.setReason(reason);
				} else {
					history.setReason("到店");
				}
				history.setCustomerPhone(mPhone);

				XLog.d("CUSTOMER_TAG =" + CUSTOMER_TAG);

				// CUSTOMER_TAG picks the save path. 1 is a sale lead that must belong to the
				// current user. 2 is an existing customer. 3 converts without the owner check.
				if (CUSTOMER_TAG == 1) {

					if (!App.getUser_2().getId().equals(saleLead.getUserId())) {
						UIUtil.toastCenter(saleLead.getUserName() + "的线索，无法进行操作");
						NBSEventTraceEngine.onClickEventExit();
						return;
					}

					saveSaleToCust(true);
				} else if (CUSTOMER_TAG == 2) {
					// A customer owned by another consultant is still saved, but without the
					// status checks below.
					if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
						saveCust();
						NBSEventTraceEngine.onClickEventExit();
						return;
					}
					String status = customer.getStatus();

					// Only these seven statuses save. Any other status falls through and saves
					// nothing. 保有客户 is also refused while the car type reads 未知.
					if (status.equals("有效客户")) {
						saveCust();
					} else if (status.equals("订车客户")) {
						saveCust();
					} else if (status.equals("成交客户")) {
						saveCust();
					} else if (status.equals("保有客户")) {
						if (mWillingCarType_txt.getText().toString().equals("未知")) {
							UIUtil.toastCenter("车型未知，请联系经理修改");
							NBSEventTraceEngine.onClickEventExit();
							return;
						}
						saveCust();
					} else if (status.equals("战败客户")) {
						saveCust();
					} else if (status.equals("申请战败")) {
						saveCust();
					} else if (status.equals("订车申请战败")) {
						saveCust();
					}
				} else if (CUSTOMER_TAG == 3) {
					saveSaleToCust(true);
				}
			}
			break;
		}

		NBSEventTraceEngine.onClickEventExit();
	}
}
