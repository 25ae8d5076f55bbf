/*
 * An Android screen that edits one booking or delivery record, with a vehicle page and, when a
 * customer id is passed in, a second customer page in a ViewPager. Pressing save runs a chain of
 * checks, some of them asynchronous: a network check for delivery, vehicle validation, a remote
 * VIN check for delivery, and a phone duplicate check when the phone was edited. It ends in
 * saveBookingDeliveryInfo, which merges customer fields into the shared vehicle record and checks
 * the plate remotely. Delivery then asks for confirmation, and finalSaveBookingDeliveryInfo stores
 * the record, returns its id to the caller and finishes.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.VehicleCustomer;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.VehicleCustomerService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.fragment.HistoryFormCustomerInfoFragment;
import cn.obrotec.sa.ui.fragment.HistoryFormVehicleInfoFragment;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Screen subclass that acts as its own save and cancel click listener; the non-null delivery field
 * switches the whole flow into delivery mode.
 */
@NBSInstrumented
public class HistoryFormBookingDeliveryScreen extends Screen implements
		View.OnClickListener, TraceFieldInterface {

	@InjectView(R.id.button_history_form_booking_delivery_screen_save)
	public Button buttonSave;

	/**
	 * Colour values resolved in initView and used by setTextTitleSelectedColor to tell the
	 * selected tab from the other one.
	 */
	private int white;
	private int black;
	private Context mContext;
	private LinearLayout linearLayoutInfo;

	private TextView textViewInfo;
	private TextView textViewHistory;

	private List<Fragment> listViews;
	private int currIndex = 0;
	private int textViewW = 0;
	ViewPager mViewPager;
	/**
	 * Zero means no customer was passed in; in that case there is no customer page and the
	 * customer fields are neither validated nor merged.
	 */
	Long customerId = 0l;
	Long vehicleCustomerId = 0l;
	private HistoryFormVehicleInfoFragment historyFormVehicleInfoFragment;
	private HistoryFormCustomerInfoFragment historyFormCustomerInfoFragment;
	private EditText editTextVinNo;
	/**
	 * Set by saveBookingDeliveryInfo and read by finalSaveBookingDeliveryInfo, so it must be
	 * assigned before any final save runs.
	 */
	VehicleCustomer vehicle;

	/**
	 * Drawable ids for the two tabs: the plain pair marks the selected tab, the Null pair the
	 * unselected one.
	 */
	private int colorLeft = R.drawable.customer_info_bg_left;
	private int colorRight = R.drawable.customer_history_bg_right;
	private int colorLeftNull = R.drawable.customer_info_bg_null_left;
	private int colorRightNull = R.drawable.customer_history_bg_null_right;
	private String lastState = "";
	/**
	 * Titles from the intent extras; a non-null delivery also acts as the delivery-mode flag for
	 * validation, the confirmation dialog and the network rule.
	 */
	String booking = null;
	String delivery = null;

	@Override
	protected void initView() {
		XLog.d("HistoryFormBookingDeliveryScreen initView");
		setContentView(R.layout.history_form_booking_delivery_screen);
		PushAgent.getInstance(this).onAppStart();
		registerTitleBack(this);
		white = getResources().getColor(R.color.white);
		black = getResources().getColor(R.color.black);
		mContext = this;
		// initControl must run first because initViewPager uses the pager and info layout it looks
		// up; InitTextView runs last to style the tabs.
		initControl();
		initViewPager();
		InitTextView();
	}

	private void initControl() {
		linearLayoutInfo = (LinearLayout) findViewById(R.id.linear_layout_history_form_booking_delivery_screen_info);
		mViewPager = (ViewPager) findViewById(R.id.view_pages_customer_form);

		// With at most two pages, a limit of 2 keeps both fragments in memory, so the save path
		// can read views from the page that is not showing.
		mViewPager.setOffscreenPageLimit(2);

	}

	private void initViewPager() {

		// A missing extra yields 0, which the rest of the screen treats as no customer.
		customerId = getIntent().getLongExtra("key_customer_id", 0l);
		try {
			booking = getIntent().getStringExtra("key_booking_title");
			XLog.d("title booking" + booking);
		} catch (Exception e) {
		}
		try {
			delivery = getIntent().getStringExtra("key_delivery_title");
			XLog.d("title delivery1=" + delivery);

		} catch (Exception e) {
		}

		// Delivery is applied after booking, so when both extras are present the delivery title
		// wins.
		if (booking != null) {
			setScreenTitle(booking);
		}
		if (delivery != null) {
			setScreenTitle(delivery);
		}

		try {
			vehicleCustomerId = getIntent().getLongExtra("key_booking_id", 0l);
			XLog.d("title delivery2 vehicleCustomerId=" + vehicleCustomerId);
		} catch (Exception e) {
		}

		historyFormVehicleInfoFragment = new HistoryFormVehicleInfoFragment();
		historyFormCustomerInfoFragment = new HistoryFormCustomerInfoFragment();
		// Only a real id from key_booking_id is passed to the vehicle fragment; 0 means the extra
		// was absent.
		if (vehicleCustomerId != 0) {
			historyFormVehicleInfoFragment
					.setVehicleCustomerId(vehicleCustomerId);
		}
		// Both fragments get the delivery flag before they are added to the pager.
		if (delivery != null) {
			historyFormVehicleInfoFragment.setIsDelivery(true);
			historyFormCustomerInfoFragment.setIsDelivery(true);

		}
		listViews = new ArrayList<Fragment>();
		listViews.add(historyFormVehicleInfoFragment);
		// The customer page is added only for an existing customer; otherwise the tab strip is
		// hidden and the pager holds just the vehicle page.
		if (customerId != 0) {
			historyFormCustomerInfoFragment.setCustomerId(customerId,
					vehicleCustomerId);
			historyFormVehicleInfoFragment.setCustomerId(customerId);
			listViews.add(historyFormCustomerInfoFragment);
		} else {
			linearLayoutInfo.setVisibility(View.GONE);
		}

		FragmentAdapter mFragmentAdapter = new FragmentAdapter(
				getSupportFragmentManager(), listViews);
		mViewPager.setAdapter(mFragmentAdapter);

		// The pager opens on the vehicle page, matching the tab highlight set in InitTextView.
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

		editTextVinNo = ((EditText) findViewById(R.id.edit_text_history_form_vehicle_info_fragment_vinno));

	}

	/**
	 * Binds the two tabs, styles the info tab as selected to match page 0, and makes each tab jump
	 * to its page.
	 */
	private void InitTextView() {

		textViewInfo = (TextView) findViewById(R.id.text_view_history_form_booking_delivery_screen_info);
		textViewHistory = (TextView) findViewById(R.id.text_view_history_form_booking_delivery_screen_history);

		textViewInfo.setTextColor(white);
		textViewInfo.setBackgroundResource(colorLeft);

		textViewInfo.setOnClickListener(new MyOnClickListener(0));
		textViewHistory.setOnClickListener(new MyOnClickListener(1));

	}

	/**
	 * Tab click handler that moves the pager to the fixed page index it was built with.
	 */
	@NBSInstrumented
	private class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			mViewPager.setCurrentItem(index);
			NBSEventTraceEngine.onClickEventExit();
		}
	}

	@Override
	protected void initData() {

	}

	/**
	 * Routes cancel to the back-confirmation flow and save to the validation chain; every return
	 * path calls onClickEventExit to close the tracing call opened above.
	 */
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);

		switch (v.getId()) {

		case R.id.image_button_history_form_booking_delivery_screen_cancel:
			onBackPressed();
			break;

		case R.id.button_history_form_booking_delivery_screen_save:
			// Delivery is refused offline, while a booking may go on, because a failed plate query
			// still leads to saving.
			if (!NetUtil.goodNet() && delivery != null) {
				UIUtil.toastCenter("交车操作需在联网条件下进行");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// A true result from validate() stops the save, so true signals failed input.
			if (historyFormVehicleInfoFragment.validate()) {
				XLog.d("historyFormVehicleInfoFragment  nullnull");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// 交车时先远程校验车架号
			if (delivery != null
					&& !historyFormVehicleInfoFragment.isHasValidated()) {
				remoteValideVin(historyFormVehicleInfoFragment.getVinNo());

			} else {

				// 如果客户存在,才进行手机号重复判断
				if (null != historyFormCustomerInfoFragment
						.getEditTextPhone()
						&& historyFormCustomerInfoFragment
								.getPhone() != null) {
					if (!historyFormCustomerInfoFragment.getPhone().equals(
							historyFormCustomerInfoFragment
									.getEditTextPhone().getText().toString())) {
						validatePhone(historyFormCustomerInfoFragment
								.getEditTextPhone());
					} else {

						// 手机号未修改，直接提交
						saveBookingDeliveryInfo();
					}

				} else {
					// 不存在客户，直接提交
					saveBookingDeliveryInfo();
				}
			}

			break;

		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	/**
	 * Pager adapter over the fixed fragment list built in initViewPager; the page count is the
	 * list size, 1 or 2.
	 */
	public class FragmentAdapter extends FragmentPagerAdapter {
		List<Fragment> fragmentList = new ArrayList<Fragment>();

		public FragmentAdapter(FragmentManager fm, List<Fragment> fragmentList) {
			super(fm);
			this.fragmentList = fragmentList;
		}

		@Override
		public Fragment getItem(int position) {
			return fragmentList.get(position);
		}

		@Override
		public int getCount() {
			return fragmentList.size();
		}
	}

	/**
	 * Index 0 highlights the info tab; any other index highlights the history tab.
	 */
	private void setTextTitleSelectedColor(int index) {
		if (index == 0) {
			textViewInfo.setTextColor(white);
			textViewInfo.setBackgroundResource(colorLeft);
			textViewHistory.setTextColor(black);
			textViewHistory.setBackgroundResource(colorRightNull);
		} else {
			textViewInfo.setTextColor(black);
			textViewInfo.setBackgroundResource(colorLeftNull);
			textViewHistory.setTextColor(white);
			textViewHistory.setBackgroundResource(colorRight);
		}
	}

	/**
	 * Keeps the tab highlight in step with the page shown, whether the page was changed by a swipe
	 * or a tab click.
	 */
	@NBSInstrumented
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			NBSEventTraceEngine.onPageSelectedEnter(position, this);

			// The width is read lazily because a view reports 0 before layout; once it is non-zero
			// it stays cached.
			if (textViewW == 0) {
				textViewW = textViewInfo.getWidth();

			}

			// Offsets are page index times tab width; with a width of 200, moving from page 0 to 1
			// gives 0 to 200.
			Animation animation = new TranslateAnimation(textViewW * currIndex,
					textViewW * position, 0, 0);
			// currIndex is updated here so the next change starts from the current page.
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(300);
			setTextTitleSelectedColor(position);
			NBSEventTraceEngine.onPageSelectedExit();
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * Back never finishes the screen directly; it goes through the shared exit confirmation.
	 */
	@Override
	public void onBackPressed() {
		cancleWarn();
	}

	public void cancleWarn() {
		UIUtil.confirmExitCommon(this);

	}

	/**
	 * Final stage of the save chain, reached from onClick, from the VIN callback or from the phone
	 * check. It checks customer input, merges customer fields into the vehicle record and, when a
	 * plate is set, checks it remotely before the delivery confirmation or the direct save.
	 */
	public void saveBookingDeliveryInfo() {

		vehicle = historyFormVehicleInfoFragment.getVehicleCustomer();

		// 验证客户输入是否正确
		if (customerId != 0 && historyFormCustomerInfoFragment.validate()) {
			XLog.d("historyFormCustomerInfoFragment  nullnull");
			return;

		} else {

			// 没有车牌号时无需远程查重
			if (vehicle.getCarNo() == null) {

				// Customer-page values overwrite the matching vehicle fields; this block is
				// repeated in both plate-query callbacks below.
				if (customerId != 0) {
					VehicleCustomer customer = historyFormCustomerInfoFragment
							.getVehicleCustomer();

					vehicle.setName(customer.getName());
					vehicle.setPhone(customer.getPhone());
					vehicle.setSex(customer.getSex());
					vehicle.setOwnerType(customer.getOwnerType());
					vehicle.setAge(customer.getAge());
					vehicle.setBirthday(customer.getBirthday());
					vehicle.setOwnerName(customer.getOwnerName());
					vehicle.setOwnerPhone(customer.getOwnerPhone());
					vehicle.setCreateReason(customer.getCreateReason());
					vehicle.setCampaignId(customer.getCampaignId());
					vehicle.setJob(customer.getJob());
					vehicle.setReplace(customer.getReplace());
					vehicle.setReplaceBuyOn(customer.getReplaceBuyOn());
					vehicle.setReplaceCarType(customer.getReplaceCarType());
					vehicle.setReplaceMileage(customer.getReplaceMileage());
					vehicle.setCompareCar(customer.getCompareCar());
					vehicle.setRemarkB(customer.getRemarkB());
					vehicle.setProvince(customer.getProvince());
					vehicle.setCity(customer.getCity());
					vehicle.setDistrict(customer.getDistrict());
					vehicle.setAddress(customer.getAddress());
					vehicle.setBackupPhone(customer.getBackupPhone());
					vehicle.setWeixin(customer.getWeixin());
					// Load period is copied only when above 1; a null or a value of 1 keeps
					// whatever the vehicle record already had.
					if (null != customer.getLoadPeriod()
							&& customer.getLoadPeriod() > 1) {
						vehicle.setLoadPeriod(customer.getLoadPeriod());
					} else {
						XLog.d("ii =" + vehicle.getLoadPeriod());
					}
					// A null expiry date from the customer page never clears the vehicle's date.
					if (null != customer.getExpireOn()) {
						vehicle.setExpireOn(customer.getExpireOn());
					}
					vehicle.setSource1(customer.getSource1());
					vehicle.setSource2(customer.getSource2());
					if (null != customer.getOwnerType()) {
						XLog.d("~~~~~~~~~****pppppp99999999 "
								+ customer.getOwnerType());

					}

				}
				// Delivery goes through a confirmation dialog first, while a booking saves at
				// once.
				if (delivery != null) {
					deliverySavReminder();
				} else {
					finalSaveBookingDeliveryInfo();
				}
			} else {

				// Asks the server whether the plate is already used within the sale event taken
				// from the vehicle page; the merge and save happen in the callbacks.
				CustomerRemoteService.getInstance().queryCarNo(
						vehicle.getCarNo(),
						historyFormVehicleInfoFragment.getSaleEventId(),
						new AsyncCallBack<Response<JsonObject>>() {

							@Override
							public void onSuccess(Response<JsonObject> response) {
								super.onSuccess(response);
								String isExists = null;
								// If the response cannot be read, the toast is shown but isExists
								// stays null, so the check below takes the not-used branch.
								try {
									isExists = response.getData()
											.get("isExist").getAsString();
								} catch (Exception e) {
									UIUtil.toastCenter("服务器返回错误，创建不成功");
								}
								// A used plate is marked in red on the vehicle page and given
								// focus, and the save stops there.
								if ("true".equals(isExists)) {

									historyFormVehicleInfoFragment.textViewExistsCarNo
											.setText("车牌号码已被使用了");
									historyFormVehicleInfoFragment.textViewExistsCarNo
											.setVisibility(View.VISIBLE);
									historyFormVehicleInfoFragment.editTextPlateNumber
											.setBackgroundColor(Color.RED);
									historyFormVehicleInfoFragment.editTextPlateNumber
											.requestFocus();
								} else {
									// Clears any earlier used-plate marker before merging and
									// saving.
									historyFormVehicleInfoFragment.textViewExistsCarNo
											.setText("");
									historyFormVehicleInfoFragment.textViewExistsCarNo
											.setVisibility(View.GONE);
									historyFormVehicleInfoFragment.editTextPlateNumber
											.setBackgroundColor(Color.WHITE);
									XLog.d("history    list  + "
											+ vehicle.getId());

									if (customerId != 0) {
										VehicleCustomer customer = historyFormCustomerInfoFragment
												.getVehicleCustomer();

										vehicle.setName(customer.getName());
										vehicle.setPhone(customer.getPhone());
										vehicle.setSex(customer.getSex());
										vehicle.setOwnerType(customer
												.getOwnerType());
										vehicle.setAge(customer.getAge());
										vehicle.setBirthday(customer
												.getBirthday());
										vehicle.setOwnerName(customer
												.getOwnerName());
										vehicle.setOwnerPhone(customer
												.getOwnerPhone());
										vehicle.setCreateReason(customer
												.getCreateReason());
										vehicle.setCampaignId(customer
												.getCampaignId());
										vehicle.setJob(customer.getJob());
										vehicle.setReplace(customer.getReplace());
										vehicle.setReplaceBuyOn(customer
												.getReplaceBuyOn());
										vehicle.setReplaceCarType(customer
												.getReplaceCarType());
										vehicle.setReplaceMileage(customer
												.getReplaceMileage());
										vehicle.setCompareCar(customer
												.getCompareCar());
										vehicle.setRemarkB(customer.getRemarkB());
										vehicle.setProvince(customer
												.getProvince());
										vehicle.setCity(customer.getCity());
										vehicle.setDistrict(customer
												.getDistrict());
										vehicle.setAddress(customer
												.getAddress());
										vehicle.setBackupPhone(customer
												.getBackupPhone());
										vehicle.setWeixin(customer.getWeixin());

										if (null != customer.getLoadPeriod()
												&& customer.getLoadPeriod() > 1) {
											vehicle.setLoadPeriod(customer
													.getLoadPeriod());
										} else {
											XLog.d("qq ="
													+ vehicle.getLoadPeriod());
										}
										if (null != customer.getExpireOn()) {
											vehicle.setExpireOn(customer
													.getExpireOn());
										}
										vehicle.setSource1(customer.getSource1());
										vehicle.setSource2(customer.getSource2());
									}

									if (delivery == null) {
										finalSaveBookingDeliveryInfo();
									} else {

										deliverySavReminder();
									}

								}
							}

							// A failed query does the same merge and save as a not-used plate, so
							// losing the network does not block a booking.
							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								if (customerId != 0) {
									VehicleCustomer customer = historyFormCustomerInfoFragment
											.getVehicleCustomer();

									vehicle.setName(customer.getName());
									vehicle.setPhone(customer.getPhone());
									vehicle.setSex(customer.getSex());
									vehicle.setOwnerType(customer
											.getOwnerType());
									vehicle.setAge(customer.getAge());
									vehicle.setBirthday(customer.getBirthday());
									vehicle.setOwnerName(customer
											.getOwnerName());
									vehicle.setOwnerPhone(customer
											.getOwnerPhone());
									vehicle.setCreateReason(customer
											.getCreateReason());
									vehicle.setCampaignId(customer
											.getCampaignId());
									vehicle.setJob(customer.getJob());
									vehicle.setReplace(customer.getReplace());
									vehicle.setReplaceBuyOn(customer
											.getReplaceBuyOn());
									vehicle.setReplaceCarType(customer
											.getReplaceCarType());
									vehicle.setReplaceMileage(customer
											.getReplaceMileage());
									vehicle.setCompareCar(customer
											.getCompareCar());
									vehicle.setRemarkB(customer.getRemarkB());
									vehicle.setProvince(customer.getProvince());
									vehicle.setCity(customer.getCity());
									vehicle.setDistrict(customer.getDistrict());
									vehicle.setAddress(customer.getAddress());
									vehicle.setBackupPhone(customer
											.getBackupPhone());
									vehicle.setWeixin(customer.getWeixin());

									if (null != customer.getLoadPeriod()
											&& customer.getLoadPeriod() > 1) {
										vehicle.setLoadPeriod(customer
												.getLoadPeriod());
									} else {
										XLog.d("ii =" + vehicle.getLoadPeriod());
									}

									if (null != customer.getExpireOn()) {
										vehicle.setExpireOn(customer
												.getExpireOn());
									}
									vehicle.setSource1(customer.getSource1());
									vehicle.setSource2(customer.getSource2());
								}
								if (delivery == null) {
									finalSaveBookingDeliveryInfo();
								} else {

									deliverySavReminder();
								}
							}

						});
			}
		}

	}

	/**
	 * Remote VIN check used only in delivery mode. An "ok" message lets onClick's phone and save
	 * branch go on; any other message is shown in a dialog with the VIN field in red.
	 */
	public void remoteValideVin(String vinNo) {

		CustomerRemoteService.getInstance().validateVinGet(vinNo,
				new AsyncCallBack<Response<String>>() {
					@Override
					public void onSuccess(Response<String> response) {
						super.onSuccess(response);

						// The flag is set before the message is read, so after any successful
						// response onClick no longer calls this method, whatever the message was.
						historyFormVehicleInfoFragment.setHasValidated(true);
						historyFormVehicleInfoFragment.setHasValidated(true);
						// A null response sets only the flag; nothing is saved until save is
						// pressed again.
						if (response == null || response.getData() == null) {

						} else {
							JsonParser parser = new JsonParser();

							JsonObject obj = (JsonObject) parser
									.parse(response.getData());
							String message = obj.get("message").getAsString();
							// Only the exact message "ok" counts as accepted; any other text is
							// treated as rejected and shown to the user.
							boolean isExistVinNo = "ok".equals(message) ? true
									: false;

							historyFormVehicleInfoFragment
									.setExistVinNo(isExistVinNo);
							XLog.d("HistoryFormBookingDeliveryScreen remoteValideVin UUUUUU vinNo="
									+ vinNo
									+ " ,hasValidated=true + ,isExistVinNo="
									+ isExistVinNo);
							
							
							if (isExistVinNo == false) {
								

								historyFormVehicleInfoFragment
										.getEditTextVinNo().setBackgroundColor(
												Color.RED);
								historyFormVehicleInfoFragment
								.setMessage(message);
								UIUtil.iKnowCommon(
										HistoryFormBookingDeliveryScreen.this,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												dialog.dismiss();
											}
										}, message);

											

							} else {
								historyFormVehicleInfoFragment
										.getEditTextVinNo().setBackgroundColor(
												Color.WHITE);

								// Same phone branch as onClick, with an extra null check on the
								// customer fragment.
								if (historyFormCustomerInfoFragment!=null&&null != historyFormCustomerInfoFragment
										.getEditTextPhone()
										&& historyFormCustomerInfoFragment
												.getPhone() != null) {

									if (!historyFormCustomerInfoFragment
											.getPhone()
											.equals(historyFormCustomerInfoFragment
													.getEditTextPhone()
													.getText().toString())) {
										validatePhone(historyFormCustomerInfoFragment
												.getEditTextPhone());
									} else {

										saveBookingDeliveryInfo();
									}

								} else {
									XLog.d("HistoryFormBookingDeliveryScreen remoteValideVin 不存在 分支2");
									saveBookingDeliveryInfo();
								}
							}
						}
					}

					// Failure leaves hasValidated unset, so the next save press runs the VIN check
					// again.
					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						UIUtil.toastCenter("验证有误，请稍后再试");

					}

				});
	}

	/**
	 * Checks an edited phone number before saving. It rejects numbers under 6 characters, then
	 * looks in local storage and then on the server for a customer with that phone; only a phone
	 * that is free or belongs to the logged-in user's own customer leads to
	 * saveBookingDeliveryInfo.
	 */
	private void validatePhone(EditText editTextPhone) {
		XLog.e("3333333333333333333");
		// The number is filtered and normalised before both the length check and the lookups, so
		// they see the same value.
		String phone = StringUtil
				.phoneNumber(StringUtil.stringFilter(editTextPhone.getText()
						.toString().trim()));

		// For example, a cleaned value "12345" has length 5 and is rejected with the field marked
		// red and focused.
		if (phone.length() < 6) {
			UIUtil.toastCenter("号码至少6位");
			editTextPhone.setBackgroundColor(Color.RED);
			editTextPhone.requestFocus();

		} else {
			editTextPhone.setBackgroundColor(Color.WHITE);

			Customer searchCustomer = CustomerService.getInstance()
					.getByPhoneOwn(phone, null);

			// A local hit with either a creator or an id counts as a conflict; the toast names the
			// owner and status, and the save stops.
			if ((searchCustomer != null && searchCustomer.getCreator() != null)
					|| (searchCustomer != null && searchCustomer.getId() != null)) {
				// Each status picks its own suffix: the first two read as intent customer, the
				// third as booking customer, and any other status is shown as is.
				if (searchCustomer.getStatus().equals("有效客户")) {
					UIUtil.toastCenter((searchCustomer.getRoleName() == null ? ""
							: searchCustomer.getRoleName())
							+ (searchCustomer.getConsultant())
							+ "的意向客户");
				} else if (searchCustomer.getStatus().equals("申请战败")) {
					UIUtil.toastCenter((searchCustomer.getRoleName() == null ? ""
							: searchCustomer.getRoleName())
							+ (searchCustomer.getConsultant()) + "的意向客户");
				} else if (searchCustomer.getStatus().equals("订车申请战败")) {
					UIUtil.toastCenter((searchCustomer.getRoleName() == null ? ""
							: searchCustomer.getRoleName())
							+ (searchCustomer.getConsultant()) + "的订车客户");
				} else {
					UIUtil.toastCenter((searchCustomer.getRoleName() == null ? ""
							: searchCustomer.getRoleName())
							+ (searchCustomer.getConsultant())
							+ "的"
							+ (searchCustomer.getStatus()));
				}

				editTextPhone.setBackgroundColor(Color.RED);

			} else {
				// No local conflict, so the server is asked next; the save happens only inside the
				// callback.
				editTextPhone.setBackgroundColor(Color.WHITE);

				CustomerRemoteService.getInstance().query(phone,
						new AsyncCallBack<Response<CustomerDTO>>() {
							@Override
							public void onSuccess(Response<CustomerDTO> response) {
								super.onSuccess(response);

								// A response without data does nothing, so the user stays on the
								// form.
								if ((response != null)
										&& (response.getData() != null)) {

									Customer customerRemote = response
											.getData().toCustomer();
									// A remote record of the lead type blocks the save; the toast
									// names its consultant, or else its creator.
									if (customerRemote.getType() != null
											&& "线索".equals(customerRemote
													.getType())) {
										UIUtil.toastCenter((customerRemote
												.getRoleName() == null ? ""
												: customerRemote.getRoleName())
												+ (customerRemote
														.getConsultant() != null ? customerRemote
														.getConsultant()
														: (customerRemote
																.getCreator() == null ? ""
																: customerRemote
																		.getCreator()))
												+ "的线索");
										editTextPhone
												.setBackgroundColor(Color.RED);
										XLog.e("44444444444444444444");

									} else if ((customerRemote
											.getConsultantId() != null)
											&& (!customerRemote
													.getConsultantId().equals(
															App.getLoginUser()
																	.getId()))) {
										String toast;
										if (customerRemote.getStatus().equals(
												"有效客户")) {
											toast = (customerRemote
													.getRoleName() == null ? ""
													: customerRemote
															.getRoleName())
													+ (customerRemote
															.getConsultant() == null ? ""
															: customerRemote
																	.getConsultant())
													+ "的意向客户";
										} else if (customerRemote.getStatus()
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
										} else if (customerRemote.getStatus()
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

									} else {
										XLog.e("555555555555555555");
										saveBookingDeliveryInfo();
									}
								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								XLog.e("成交客户修改手机号查重错误" + errorNo + strMsg);
								// A failure counts as free only when the server message says the
								// customer does not exist; any other failure leaves the form
								// unsaved.
								if (strMsg.contains("客户不存在")) {

									saveBookingDeliveryInfo();
								}
							}
						});
			}
		}

	}

	/**
	 * Delivery-only confirmation before the final save. Confirming toggles the soft keyboard,
	 * closes the dialog and saves; the check-again button only closes it, so the form stays
	 * editable.
	 */
	private void deliverySavReminder() {
		UIUtil.confirmExit(
				mContext,
				"温馨提示",
				"请检查交车信息确保正确完整，商谈保存后该交车信息将不能修改",
				"确认提交", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						HideSoftInputUtil
								.toggleInput(HistoryFormBookingDeliveryScreen.this.mContext);
						dialog.dismiss();
						finalSaveBookingDeliveryInfo();

					}
				}, "检查一下", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

					}
				});
	}

	/**
	 * Stores the prepared vehicle record, returns the id from the service to the caller under
	 * key_booking_delivery_id with RESULT_OK, and closes the screen.
	 */
	private void finalSaveBookingDeliveryInfo() {
		Long vehicleId = VehicleCustomerService.getInstance().save(vehicle);
		Intent intent = new Intent();
		intent.putExtra("key_booking_delivery_id", vehicleId);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Tracing starts after the base onCreate, using the class name as the trace key.
		super.onCreate(savedInstanceState);
		NBSTraceEngine.startTracing(this.getClass().getName());
	}

	/**
	 * Lifecycle hooks below report post-create, post-resume, start and stop to the tracing library
	 * before calling the base method.
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
		super.onPostCreate(savedInstanceState);
	}

	@Override
	public void onPostResume() {
		NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
		super.onPostResume();
	}

	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(
				this.getClass().getName());
		super.onStart();
	}

	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(
				this.getClass().getName());
		super.onStop();
	}
}
