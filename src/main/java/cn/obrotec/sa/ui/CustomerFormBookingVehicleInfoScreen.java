/*
 * Lets the user edit an existing customer's vehicle order: series and model, color, deposit, pay
 * mode, loan period, delivery date, prices, gift, insurance and decoration. initData loads the
 * customer, and initCustomer fills the form while storing each original value as a string in
 * originRecordMap. On save, validate and onClick copy the fields into vehicleCustomer, and
 * getHistoryDescription compares them with that snapshot; an unchanged form just closes. Otherwise
 * the order and a History record are saved locally. updateCustomer then sends the customer to the
 * server, and syncHistory uploads the History before the screen finishes.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.SerialModel;
import cn.obrotec.sa.dao.VehicleCustomer;
import cn.obrotec.sa.dto.base.ModelDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.SerialRemoteService;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.SerialModelService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.VehicleCustomerService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.dialog.PreDialog;
import cn.obrotec.sa.util.CashierInputFilter;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import roboguice.inject.InjectView;

/**
 * 客户表单-订车信息(车辆信息)
 */
@NBSInstrumented
public class CustomerFormBookingVehicleInfoScreen extends Screen implements
		View.OnClickListener, TraceFieldInterface {
	@InjectView(R.id.edit_text_customer_form_booking_vehicle_info_booking)
	private EditText editTextBooking;
	/**
	 * Deal price, kept comma-formatted by textWatcherSix; onClick strips commas and parses it into
	 * buyPriceD, and validate rejects a non-empty value below 100.
	 */
	@InjectView(R.id.edit_text_customer_form_booking_vehicle_info_done_price)
	private EditText editTextDonePrice;
    
    /**
     * Passed by the save handler to updateCustomer; a successful customer update calls syncHistory
     * only when syncWhen equals this value.
     */
    private final int CUSTOMER_SYNC_BEFORE = 1; // 在客户信息同步之后, 再同步跟进记录
    /**
     * With this value a successful customer update does not go on to syncHistory; a failed one
     * still does, unless the failure is the duplicate-number case.
     */
    private final int CUSTOMER_SYNC_AFTER = 2; // 在跟进记录同步之后, 再同步客户信息
    
	/**
	 * Price discount, comma-formatted by textWatcherSix2 and parsed into priceDiscountD on save
	 * after the commas are removed.
	 */
	@InjectView(R.id.edit_text_customer_form_booking_vehicle_info_preferential_price)
	private EditText editTextPreferentialPrice;
	/**
	 * Label for the decoration field; its color is switched together with the field's enabled
	 * state when the add-on radio choice changes.
	 */
	@InjectView(R.id.textview_customer_form_booking_vehicle_info_exquisite_decorate)
	private TextView textViewExquisiteDecorate;
	@InjectView(R.id.edit_text_customer_form_booking_vehicle_info_exquisite_decorate)
	private EditText editTextExquisiteDecorate;
	/**
	 * Gift text, trimmed into vehicleCustomer.gift on save; an empty field stores an empty string,
	 * which matches an empty original so no change is reported.
	 */
	@InjectView(R.id.edit_text_customer_form_booking_vehicle_info_presentation)
	private EditText editTextPresentation;
	@InjectView(R.id.radio_button_customer_form_booking_vehicle_info_insureIn)
	private RadioButton radioButtonInsureIn;
	/**
	 * Insurance choice; its listener in initView writes the boolean into vehicleCustomer as soon
	 * as either button is checked.
	 */
	@InjectView(R.id.radio_group_customer_form_booking_vehicle_info_isInsureIn)
	private RadioGroup radioGroupIsInsureIn;
	@InjectView(R.id.radio_group_customer_form_booking_vehicle_info_isAdd)
	private RadioGroup radioGroupIsAdd;
	@InjectView(R.id.radio_button_customer_form_booking_vehicle_info_insureOut)
	private RadioButton radioButtonInsureOut;
	@InjectView(R.id.radio_button_customer_form_booking_vehicle_info_isadd_yes)
	private RadioButton radioButtonIsAddYes;
	@InjectView(R.id.radio_button_customer_form_booking_vehicle_info_isadd_no)
	private RadioButton radioButtonIsAddNo;
	/**
	 * Shows one entry of prePayModeNames; both initData and the pay-mode dialog read this text to
	 * decide whether the loan period field is usable.
	 */
	@InjectView(R.id.text_view_customer_form_booking_vehicle_info_pre_pay_mode)
	private TextView textViewPrePayMode;
	/**
	 * Day, month and year views together show the expected delivery date; clearing any one from
	 * its confirm dialog clears all three, and validate requires all three to be filled.
	 */
	@InjectView(R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_day)
	private TextView textViewDeliveryDay;
	@InjectView(R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_month)
	private TextView textViewDeliveryMonth;
	@InjectView(R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_year)
	private TextView textViewDeliveryYear;
	/**
	 * Shows either the series name alone or the series name, a space and the model name; on save
	 * this text is compared with originBookingSerialOrSerialModelName to decide whether History
	 * gets a new deal series or model.
	 */
	@InjectView(R.id.text_view_customer_form_booking_vehicle_info_serial)
	private TextView textViewSerial;
	/**
	 * Made non-focusable when the chosen model has configured colors, so that a tap opens the
	 * color chooser in onClick instead of the keyboard.
	 */
	@InjectView(R.id.edit_text_customer_form_booking_vehicle_info_color)
	private EditText editTextVehicleColor;
	@InjectView(R.id.button_customer_form_screen_save)
	private Button buttonSave;
	/**
	 * Loan period in years; cleared and disabled while the pay mode is full payment, and parsed as
	 * an integer on save.
	 */
	@InjectView(R.id.edit_text_customer_form_booking_vehicle_info_credit_period)
	private EditText editTextCreditPeriod;
	@InjectView(R.id.text_view_customer_form_booking_vehicle_info_credit_perid_unit)
	private TextView textViewCreditPeriodUnit;
	@InjectView(R.id.text_view_customer_form_booking_vehicle_info_credit_perid_label)
	private TextView textViewCreditPeriodLabel;
	@InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_booking_on)
	private TextView textViewBookingOn;

    /**
     * Set to this activity in initView.
     */
    private Context context;

	/**
	 * Local customer record, loaded in initData and reloaded after the save in onClick;
	 * syncHistory reads its remote id from this field.
	 */
	Customer customer;
	/**
	 * Series chosen in the series picker, loaded by id in onActivityResult.
	 */
	private Serial serial;
	/**
	 * Read from the starting intent in initView; the shown code only logs it.
	 */
	private boolean isOrder;
	/**
	 * Working copy of the edited order. Listeners, dialogs, validate and onClick all write into
	 * it, and the save path hands it to VehicleCustomerService and then copies it onto history.
	 */
	private VehicleCustomer vehicleCustomer;
	/**
	 * One year after the moment initData runs; used as the insurance expiry when out-of-store
	 * insurance is chosen while isDelivery is true.
	 */
	private Calendar nextYearCalendar; // 明年的日历
	/**
	 * Request code for both series pickers started from onClick; onActivityResult only handles
	 * results carrying this code.
	 */
	private final int RESULT_CODE_SERIAL = 0;

	/**
	 * The customer's modelStat at load time; if the serial text differs from it on save, the newly
	 * chosen model or series is copied onto history.
	 */
	private String originBookingSerialOrSerialModelName;// 订单之前系列或车谱名称
	
	/**
	 * Created in initView, prefilled in initData, completed and saved locally in onClick, and
	 * uploaded by syncHistory.
	 */
	private History history;

	public String getSaleEventId() {
		return saleEventId;
	}

	/**
	 * Comes from the key_customer_id extra; 0 means no customer, and initData then skips filling
	 * the form and presetting history.
	 */
	Long customerId = 0l;
	
	public Long getCustomerId() {
		return customerId;
	}

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	public Long getVehicleCustomerId() {
		return vehicleCustomerId;
	}

	public void setVehicleCustomerId(Long vehicleCustomerId) {
		this.vehicleCustomerId = vehicleCustomerId;
	}

	public VehicleCustomer getVehicleCustomer() {
		return vehicleCustomer;
	}

	public void setVehicleCustomer(VehicleCustomer vehicleCustomer) {
		this.vehicleCustomer = vehicleCustomer;
	}

	/**
	 * Only reachable through its getter and setter in the shown code.
	 */
	Long vehicleCustomerId = 0l;
	/**
	 * When true, choosing out-of-store insurance sets expireOn to nextYearCalendar's time; when
	 * false the expiry is cleared.
	 */
	private boolean isDelivery = false;// 客户表单信息和跟进状态

	/**
	 * Reset by initData to midnight of the current day; showDeliveryYear refuses dates before it,
	 * so today itself can still be picked.
	 */
	private Date todayZero = new Date();

	/**
	 * Empty until initData copies the customer's sale event id into it.
	 */
	private String saleEventId="";

	/**
	 * Indexed by the stored pay mode: 0 is full payment, 1 is installments, 2 is full payment
	 * followed by installments. showPrePayModeDialog maps a picked name back to its index, and the
	 * description builders index this array with the current pay mode, so a stored pay mode must
	 * be 0, 1 or 2.
	 */
	private String[] prePayModeNames = new String[] { "全款", "分期",
			"先全款后分期" };
	private String lastState = "";
	boolean hasValidated = false;

	/**
	 * 订单修改前的原始值, 值均为String: dealSerial, 车型（车系）; color, 外观颜色; payMode, 购买方式;
	 * loadPeriod, 贷款期限; scheduleDeliveryOn, 预计交车日期; buyPriceD, 成交价格; deposit, 订金;
	 * priceDiscountD, 车价优惠; gift, 赠送; isInsureIn, 本店投保;
	 * decoration, 精品装饰; isDecorate, 是否加装
	 */
	private Map<String, String> originRecordMap = new HashMap<String, String>();


	/**
	 * Comma-split colors configured for the chosen model. When it is non-null and non-empty,
	 * tapping the color field opens a single-choice list of these values; when it is null the user
	 * types the color freely.
	 */
	private String[] configureColors = null;
	/**
	 * Message codes for handler: notForceEditColor locks the color field to the configured list,
	 * and forceEditColor reopens it for typing.
	 */
	private final int notForceEditColor = 0;
	private final int forceEditColor = 1;
	// 根据车款是否配置了颜色，切换外观颜色输入框是否可手动编辑
	private Handler handler = new Handler(new Handler.Callback() {

		// Created as a field of the activity, so the handler runs on the main thread's looper;
		// SerialModelLoadCallback's background thread posts here so that it never touches views
		// itself.
		@Override
		public boolean handleMessage(Message msg) {
            XLog.d("CustomerFormBookingVehicleInfoScreen msg.what=" + msg.what);
			switch (msg.what) {
			case notForceEditColor:
				editTextVehicleColor.setFocusable(false);
				editTextVehicleColor.setFocusableInTouchMode(false);
				break;
			case forceEditColor:
				editTextVehicleColor.setFocusable(true);
				editTextVehicleColor.setFocusableInTouchMode(true);
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run afterwards; a plain Handler
			// does nothing there, so the switch above is the whole effect.
			return false;
		}

	});

	@Override
	protected void initView() {
		// Runs before initData, which writes into vehicleCustomer and history without creating
		// them.
		super.initView();
		// The layout has to be set before any injected view is used below.
		setContentView(R.layout.customer_form_booking_vehicle_info_screen);
		
		setScreenTitle("修改订单信息");
		this.context = this;
		// A missing extra yields 0, which initData treats as no customer.
		customerId = getIntent().getLongExtra("key_customer_id", 0l);

		isOrder = getIntent().getBooleanExtra("key_isorder_id", false);
		XLog.d("CustomerFormBookingVehicleInfoScreen isOrder=" + isOrder
				+ ",customerId=" + customerId);

		// Fresh holders for the edit; initData and initCustomer then fill them from the stored
		// customer.
		vehicleCustomer = new VehicleCustomer();
		history = new History();

		radioGroupIsInsureIn
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup radioGroup,
							int checkedId) {
						radioGroup.getCheckedRadioButtonId();
						// The buttons are tested one by one instead of by checkedId. setChecked
						// calls in initCustomer also fire this listener, so the loaded choice
						// reaches vehicleCustomer here as well.
						if (radioButtonInsureIn.isChecked()) {
							XLog.d("ORION radioGroupIsInsureIn radioButtonInsureIn Checked");
							vehicleCustomer.setIsInsureIn(true);
						}
						if (radioButtonInsureOut.isChecked()) {
							XLog.d("ORION radioGroupIsInsureIn radioButtonInsureOut Checked");
							vehicleCustomer.setIsInsureIn(false);
							// Only the out-of-store branch touches the expiry date; choosing
							// in-store insurance leaves expireOn as it was.
							if (isDelivery) {// 如果跟进状态为交车
                                vehicleCustomer.setExpireOn(nextYearCalendar.getTime());
                            } else {
                                vehicleCustomer.setExpireOn(null);
                            }
						}
					}
				});

		radioGroupIsAdd
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup radioGroup,
							int checkedId) {
						radioGroup.getCheckedRadioButtonId();
						// Yes enables the decoration text and restores its normal colors so the
						// user can type into it.
						if (radioButtonIsAddYes.isChecked()) {
							XLog.d("ORION radioGroupIsAdd radioButtonIsAddYes Checked");
							vehicleCustomer.setIsDecorate(true);

							editTextExquisiteDecorate.setEnabled(true);
							textViewExquisiteDecorate
									.setTextColor(getResources().getColor(
											R.color.dark_gray));
							editTextExquisiteDecorate.setTextColor(getResources().getColor(
									R.color.dark_black));

						}
						// No disables the field, grays it out and empties it, so on save the
						// decoration becomes an empty string.
						if (radioButtonIsAddNo.isChecked()) {
							XLog.d("ORION radioGroupIsAdd radioButtonIsAddNo Checked");
							vehicleCustomer.setIsDecorate(false);

							editTextExquisiteDecorate.setEnabled(false);
							textViewExquisiteDecorate
									.setTextColor(getResources().getColor(
											R.color.side_bar));
							editTextExquisiteDecorate.setTextColor(getResources().getColor(
									R.color.side_bar));
							editTextExquisiteDecorate.setText("");
						}
					}
				});

		// Each money field gets its own watcher, which rewrites the text with thousands commas
		// after every edit.
		editTextBooking.addTextChangedListener(textWatcher);
		editTextDonePrice.addTextChangedListener(textWatcherSix);
		editTextPreferentialPrice.addTextChangedListener(textWatcherSix2);

		// One filter array is shared by the three money fields. The length limit also applies to
		// text set by the watchers, so the inserted commas count: 1,000,000 uses 9 of the 10
		// characters.
		InputFilter[] filters = {
				new CashierInputFilter(),
				new InputFilter.LengthFilter(10) };
		editTextBooking.setFilters(filters);
		editTextDonePrice.setFilters(filters);
		editTextPreferentialPrice.setFilters(filters);

		// Every tap is routed to onClick, which switches on the view id.
		textViewSerial.setOnClickListener(this);
		editTextVehicleColor.setOnClickListener(this);
		editTextBooking.setOnClickListener(this);
		textViewDeliveryYear.setOnClickListener(this);
		textViewDeliveryMonth.setOnClickListener(this);
		textViewDeliveryDay.setOnClickListener(this);

		editTextDonePrice.setOnClickListener(this);
		editTextPreferentialPrice.setOnClickListener(this);
		textViewPrePayMode.setOnClickListener(this);
		buttonSave.setOnClickListener(this);

	}

	@Override
	protected void initData() {
		super.initData();
		// The customer must exist locally, since the log statement below calls its getters
		// directly.
		customer = CustomerService.getInstance().load(customerId);

		XLog.d("ORION initData isInsureIn="+customer.getIsInsureIn()+",isDecorate="+customer.getIsDecorate() 
				+ ",payMode="+customer.getPayMode()+",localId="+customer.getId()
				+ ",customer.LoadPeriod="+(customer.getLoadPeriod() == null ? "null" : customer.getLoadPeriod()));

		// Clearing the hour, minute, second and millisecond gives midnight of the current day in
		// the default time zone, for example 15:42:10.500 becomes 00:00:00.000.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0); // 小时
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		todayZero = c.getTime();
		// These defaults come straight from the stored customer; initCustomer overwrites most of
		// them and fills null pay mode and flags with concrete values.
		vehicleCustomer.setPayMode(customer.getPayMode());//首先设置默认付款方式
		vehicleCustomer.setIsInsureIn(customer.getIsInsureIn());//设置投保方式
		vehicleCustomer.setIsDecorate(customer.getIsDecorate());
		vehicleCustomer.setBuyPriceD(customer.getBuyPriceD());
		// Adding one year to now: a run on 10 March gives 10 March of the next year at the same
		// clock time.
		nextYearCalendar = Calendar.getInstance();
		nextYearCalendar.add(Calendar.YEAR, 1);
		// A local customer is loaded again by the same id and shadows the field; initCustomer
		// receives this copy but reads the order date from the field.
		if (customerId != 0l) {
			Customer customer = CustomerService.getInstance().load(
					customerId);
                // The sale event id read is wrapped so that an exception is printed instead of
                // stopping the screen from loading.
                try {
					saleEventId = customer.getSaleEventId();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
			// Kept before any edit so that onClick can tell whether the series text changed.
			originBookingSerialOrSerialModelName = customer.getModelStat();
			initCustomer(customer);
			// history is linked to the customer and its remote id, the logged-in user as the
			// contact, the user's and customer's phones, the current time and a fixed reason
			// before any order data is added.
			history.setCustomer(customer);
			history.setRemoteCustomerId(customer.getRemoteId());
			history.setUser(App.getLoginUser());// 商谈人
			history.setUserPhone(App.getLoginUser().getPhone());
			history.setContactOn(new Date());
			history.setReason("备注");
			history.setCustomerPhone(customer.getPhone());

		}

		// initCustomer has already set the pay mode text, so full payment locks and blanks the
		// loan field while any other mode enables it.
		if (textViewPrePayMode.getText().toString() != null
				&& textViewPrePayMode.getText().toString().equals("全款")) {
            editTextCreditPeriod.setText("");
            editTextCreditPeriod.setEnabled(false);
            textViewCreditPeriodLabel.setTextColor(getResources().getColor(
					R.color.enable_color));
        } else {
            editTextCreditPeriod.setEnabled(true);
            textViewCreditPeriodLabel.setTextColor(getResources().getColor(
                    R.color.dark_gray));
        }

	}

	/**
	 * Fills each view from the customer and records the original value of each tracked field in
	 * originRecordMap as the string the diff later compares against. Blank or null fields are
	 * stored as empty strings, or null for both prices, and null pay mode and flags are replaced
	 * by full payment and no.
	 */
	private void initCustomer(Customer customer) {
		if (customer.getOrderOn() != null) {
			// The date is read from the field customer, which initData loaded with the same id as
			// the argument.
			textViewBookingOn.setText(Constants.SDF_YMD.format(this.customer.getOrderOn()));
		}
		// The full series-and-model text becomes the baseline for the dealSerial comparison.
		if (StringUtil.isNotEmpty(customer.getModelStat())) {
			textViewSerial.setText(customer.getModelStat());
			originRecordMap.put("dealSerial", customer.getModelStat());
		} else {
			textViewSerial.setText("");
			originRecordMap.put("dealSerial", "");
		}

		//根据车系车型查询车谱信息
		if(StringUtil.isNotEmpty(customer.getModelStat())) {
			// The model part is everything after the first " 20", with "20" put back in front. For
			// example "Alpha 2018 Deluxe" splits into "Alpha" and "18 Deluxe", giving series
			// "Alpha" and model "2018 Deluxe". A text with a second " 20" keeps only the piece
			// between the first and second match.
			if(customer.getModelStat().split(" 20").length>1){

				// Looks the model up in the local store by that rebuilt name.
				SerialModel serialModelChoosed = SerialModelService.getInstance().getByName("20"+customer.getModelStat().split(" 20")[1]);
				if(serialModelChoosed ==null){
					// With no local model, the series' models are fetched from the server; the
					// result arrives later through SerialModelLoadCallback and handler.
					getSerialModelBySerilaName(customer.getModelStat().split(" 20")[0],"20"+customer.getModelStat().split(" 20")[1]);
				}else{
					// A locally known model with configured colors locks the color field to a
					// chooser right away; without colors the field keeps its default focus
					// behavior.
					if (StringUtil.isNotEmpty(serialModelChoosed.getColor())) {
						configureColors = serialModelChoosed.getColor().split(",");
						editTextVehicleColor.setFocusable(false);
						editTextVehicleColor.setFocusableInTouchMode(false);
					}
				}
			}
		}

		// The color is copied even when empty, so that an untouched field compares equal to the
		// stored original.
		vehicleCustomer.setColor(customer.getColor());
		if (StringUtil.isNotEmpty(customer.getColor())) {
			editTextVehicleColor.setText(customer.getColor());
			originRecordMap.put("color", customer.getColor());
		} else {
			originRecordMap.put("color", "");
		}

		// The pattern has no fraction digits and no grouping, and DecimalFormat rounds half-even:
		// 5000.0 gives "5000", 1234.5 gives "1234" and 1235.5 gives "1236". Snapshots are stored
		// in this plain form, while the fields show the comma form, so comparisons stay between
		// plain strings.
		DecimalFormat df = new DecimalFormat("############");

		// The field shows the comma form of the deposit while the snapshot keeps the plain form.
		if (customer.getDeposit() != null) {
			String s = StringUtil.fmtMicrometer(df.format(customer.getDeposit()));
			editTextBooking.setText(s);
			vehicleCustomer.setDeposit(customer.getDeposit());
			originRecordMap.put("deposit", df.format(customer.getDeposit()));
		} else {
			originRecordMap.put("deposit", "");
			vehicleCustomer.setDeposit(null);
		}
		// A missing pay mode is stored as 0, full payment, with an empty loan period baseline.
		if (customer.getPayMode() == null) {
			vehicleCustomer.setPayMode(0);
			textViewPrePayMode.setText(prePayModeNames[0]);
			originRecordMap.put("payMode", prePayModeNames[0]);
			originRecordMap.put("loadPeriod", "");
		} else {
			vehicleCustomer.setPayMode(customer.getPayMode());
			if (customer.getPayMode() == 0) {
				textViewPrePayMode.setText(prePayModeNames[0]);
				originRecordMap.put("payMode", prePayModeNames[0]);
				originRecordMap.put("loadPeriod", "");
			} else {
				// Indexes prePayModeNames directly, so only pay modes 0 to 2 can be shown; full
				// payment never shows a loan period.
				textViewPrePayMode.setText(prePayModeNames[customer
						.getPayMode()]);
				if (customer.getLoadPeriod() != null) {
					editTextCreditPeriod.setText("" + customer.getLoadPeriod());
					originRecordMap.put("loadPeriod", ""
							+ customer.getLoadPeriod());
				} else {
					editTextCreditPeriod.setText("");
					originRecordMap.put("loadPeriod", "");
				}
				XLog.d("贷款期限 初始值: "
						+ editTextCreditPeriod.getText().toString()
						+ ",getLoadPeriod="+(customer.getLoadPeriod()==null?"null":customer.getLoadPeriod()));

				originRecordMap.put("payMode", prePayModeNames[customer
						.getPayMode()]);
			}
		}
		XLog.d("ORION initCustomer originRecordMap.get(payMode)="+originRecordMap.get("payMode"));
		// The delivery date is shown split into year, month and day views with separate formats.
		vehicleCustomer.setScheduleDeliveryOn(customer.getScheduleDeliveryOn());
		if (customer.getScheduleDeliveryOn() != null) {
			textViewDeliveryYear.setText(Constants.SDF_Y.format(customer
							.getScheduleDeliveryOn()));
			textViewDeliveryMonth.setText(Constants.SDF_M.format(customer
							.getScheduleDeliveryOn()));
			textViewDeliveryDay.setText(Constants.SDF_D.format(customer
							.getScheduleDeliveryOn()));

			// The snapshot uses SDF_YMD, the same format the description builders apply to the
			// current date.
			originRecordMap.put("scheduleDeliveryOn",
					Constants.SDF_YMD.format(customer
							.getScheduleDeliveryOn()));
		} else {
			originRecordMap.put("scheduleDeliveryOn", "");
		}

		// 成交价格
		if (customer.getBuyPriceD() != null) {
			vehicleCustomer.setBuyPriceD(customer.getBuyPriceD());
			String s = StringUtil.fmtMicrometer(df.format(customer.getBuyPriceD()));
			editTextDonePrice.setText(s);

			originRecordMap.put("buyPriceD", df.format(customer.getBuyPriceD()));
		} else {
			vehicleCustomer.setBuyPriceD(null);
			originRecordMap.put("buyPriceD", null);
		}

		// 车价优惠
		if (customer.getPriceDiscountD() != null) {
			vehicleCustomer.setPriceDiscountD(customer.getPriceDiscountD());
			String s = StringUtil.fmtMicrometer(df.format(customer.getPriceDiscountD()));
			editTextPreferentialPrice.setText(s);
			originRecordMap.put("priceDiscountD",
					df.format(customer.getPriceDiscountD()));
		} else {
			originRecordMap.put("priceDiscountD", null);
		}
		// Gift and decoration are normalized to an empty string when blank, matching what onClick
		// stores for an empty field.
		if (StringUtil.isNotEmpty(customer.getGift())) {
			vehicleCustomer.setGift(customer.getGift());
			editTextPresentation.setText(customer.getGift());
			originRecordMap.put("gift", customer.getGift());
		} else {
			vehicleCustomer.setGift("");
			originRecordMap.put("gift", "");
		}
		// A missing insurance flag counts as out-of-store insurance. Checking the button triggers
		// the listener from initView, which sets the same value.
		if (customer.getIsInsureIn() == null) {
			vehicleCustomer.setIsInsureIn(false);
			radioButtonInsureOut.setChecked(true);
			originRecordMap.put("isInsureIn", "否");
		} else {
			vehicleCustomer.setIsInsureIn(customer.getIsInsureIn());
			// The baseline uses the same yes and no strings that the description builders produce
			// from the current flag.
			if (customer.getIsInsureIn()) {
				radioButtonInsureIn.setChecked(true);
				radioButtonInsureOut.setChecked(false);
				originRecordMap.put("isInsureIn", "是");
			} else {

				radioButtonInsureIn.setChecked(false);
				radioButtonInsureOut.setChecked(true);
				originRecordMap.put("isInsureIn", "否");
			}

		}
		if (StringUtil.isNotEmpty(customer.getDecoration())) {
			vehicleCustomer.setDecoration(customer.getDecoration());
			editTextExquisiteDecorate.setText(customer.getDecoration());
			originRecordMap.put("decoration", customer.getDecoration());
		} else {
			vehicleCustomer.setDecoration("");
			originRecordMap.put("decoration", "");
		}

		// A missing add-on flag counts as no and disables the decoration field. Its text was
		// already set just above, so it stays visible but cannot be edited.
		if (customer.getIsDecorate() == null) {
			vehicleCustomer.setIsDecorate(false);
			radioButtonIsAddNo.setChecked(true);

			editTextExquisiteDecorate.setEnabled(false);
			editTextExquisiteDecorate.setTextColor(getResources().getColor(
					R.color.side_bar));
			originRecordMap.put("isDecorate", "否");
		} else {
			vehicleCustomer.setIsDecorate(customer.getIsDecorate());
			// The checked button also fires the add-on listener, which sets field colors and, for
			// no, empties the text again.
			if (customer.getIsDecorate()) {
				radioButtonIsAddYes.setChecked(true);
				originRecordMap.put("isDecorate", "是");
				editTextExquisiteDecorate.setEnabled(true);
			} else {
				radioButtonIsAddNo.setChecked(true);
				editTextExquisiteDecorate.setText("");
				originRecordMap.put("isDecorate", "否");
				editTextExquisiteDecorate.setEnabled(false);
			}

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A picker closed without data is ignored, so the previous choice stays.
		if (data != null)
			switch (requestCode) {
			case RESULT_CODE_SERIAL:
				String serialId = data
						.getStringExtra("key_serial_id");
				// A result without a series id leaves the form untouched apart from an error
				// toast.
				if (serialId == null) {
					UIUtil.toastLong("车型选择失败");
				} else {
					serial = SerialService.getInstance().load(serialId);
					// The model id, model name and color are reset before applying the new choice,
					// so a series-only result cannot inherit the previous model or color.
					vehicleCustomer.setDealSerialModelId(null);
					vehicleCustomer.setDealSerialModelName(null);
					editTextVehicleColor.setText("");
					if (serial == null) {
						UIUtil.toastLong("车型选择失败");
					} else {
						editTextVehicleColor.setBackgroundColor(Color.WHITE);

						// The picker reports whether a specific model was also chosen, along with
						// its id, name and comma-separated colors.
						boolean hasSerialModel = data.getBooleanExtra("key_has_serial_model", false);
						if(hasSerialModel){
							XLog.d("9999");
							String serialModelId = data.getStringExtra("key_serial_model_id");
							SerialModelService.getInstance().load(serialModelId);
							String serialModelName = data.getStringExtra("key_serial_model_name");
							String serialModelColors = data.getStringExtra("key_serial_model_color");
							// 车款配置了颜色时，只能从配置的颜色中选择
							if(StringUtil.isNotEmpty(serialModelColors)){
								XLog.d("9999~~1");
								configureColors = serialModelColors.split(",");
								editTextVehicleColor.setFocusable(false);
								editTextVehicleColor.setFocusableInTouchMode(false);
							}else{
								XLog.d("9999~~2");
								configureColors = null;
								editTextVehicleColor.setFocusableInTouchMode(true);
								editTextVehicleColor.setFocusable(true);
								editTextVehicleColor.requestFocus();
							}

							// Series name, a space and the model name: the same shape that
							// initCustomer splits on " 20".
							textViewSerial.setText(serial.getName()+" "+serialModelName);
							vehicleCustomer.setDealSerialModelId(serialModelId);
							vehicleCustomer.setDealSerialModelName(serialModelName);
						}else{
							// Series chosen without a model, so the color must be typed.
							XLog.d("9999~~3");
							textViewSerial.setText(serial.getName());
							configureColors = null;
							editTextVehicleColor.setFocusableInTouchMode(true);
							editTextVehicleColor.setFocusable(true);
							editTextVehicleColor.requestFocus();
						}

						// The chosen series is what the description builders compare against the
						// original series text.
						vehicleCustomer.setDealSerial(serial);
						textViewSerial.setBackgroundColor(Color.WHITE);

					}
				}
				break;

			default:
				break;
			}
	}

	@Override
	public void onClick(View v) {
		// The tracing engine is told about each click on entry, and every path out of this method,
		// including the early returns, reports the exit.
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.title_back:
			onBackPressed();
			break;
		case R.id.button_customer_form_screen_save:
			XLog.d("999999999999999999999999999999999999999933   ");
			// validate returns true on an error, having already marked and focused the failing
			// field.
			if (validate()) {
                XLog.d("CustomerFormBookingVehicleInfoScreen 验证出错~~~~");
                break;
            } else {
				// A loan period that fails to parse is only logged, and vehicleCustomer keeps its
				// previous value; a blank field clears it.
				if (StringUtil.isNotEmpty(editTextCreditPeriod.getText()
						.toString())) {
					try {
						vehicleCustomer.setLoadPeriod(Integer
								.parseInt(editTextCreditPeriod.getText()
										.toString().trim()));
					} catch (Exception e1) {
                        XLog.d("贷款日期解析出错");
                    }
				} else {
                    vehicleCustomer.setLoadPeriod(null);
                }

				// Commas are stripped before parsing: "1,234,567" becomes 1234567.0. Unparseable
				// text is logged and leaves the previous price.
				if (StringUtil.isNotEmpty(editTextDonePrice.getText().toString())) {

					try {
						String trim = editTextDonePrice.getText().toString().trim();
						trim = trim.replace(",", "");
						vehicleCustomer.setBuyPriceD(Double
								.parseDouble(trim));

					} catch (Exception e1) {
                        XLog.d("成交价格解析出错");
                    }
				} else {
                    vehicleCustomer.setBuyPriceD(null);
                }

				// Same comma handling as the deal price; a blank field clears the discount.
				if (StringUtil.isNotEmpty(editTextPreferentialPrice.getText()
						.toString())) {
					try {
						String trim = editTextPreferentialPrice.getText().toString()
								.trim();
						trim = trim.replace(",", "");
						vehicleCustomer.setPriceDiscountD(Double
								.parseDouble(trim));
					} catch (Exception e1) {
                        XLog.d("车价优惠格解析出错");
                    }
				} else {
                    vehicleCustomer.setPriceDiscountD(null);
                }
				// Decoration and gift are trimmed; blank fields become empty strings so they
				// compare equal to an empty original.
				if (StringUtil.isNotEmpty(editTextExquisiteDecorate.getText()
						.toString())) {
					try {
						vehicleCustomer.setDecoration(editTextExquisiteDecorate
								.getText().toString().trim());
					} catch (Exception e1) {
                        XLog.d("成交价格解析出错");
                    }
				} else {
                    vehicleCustomer.setDecoration("");
                }
				if (StringUtil.isNotEmpty(editTextPresentation.getText()
						.toString())) {
					try {
						vehicleCustomer.setGift(editTextPresentation.getText()
								.toString().trim());
					} catch (Exception e1) {
                        XLog.d("成交价格解析出错");
                    }
				} else {
                    vehicleCustomer.setGift("");
                }

				// An unchanged form yields only the header, "订单修改：" after trimming, so the screen
				// closes with a toast and nothing is saved.
				StringBuilder historyDescriptionSb = getHistoryDescription(vehicleCustomer);
				if (historyDescriptionSb == null
						|| StringUtil.isEmpty(historyDescriptionSb.toString())
						|| historyDescriptionSb.toString()
								.trim().equals("订单修改：")) {
					UIUtil.toastLong("订单未修改");
					finish();
					NBSEventTraceEngine.onClickEventExit();
					return;
				}
				// The order is saved first; a null id stops the flow before any history or
				// customer work happens.
				Long remoteId = VehicleCustomerService.getInstance().save(vehicleCustomer);

				if (remoteId == null) {
					UIUtil.toastLong("订车信息录入失败");
					NBSEventTraceEngine.onClickEventExit();
					return;
				}

				// The serial text differs from the loaded one only after a new pick in the series
				// chooser.
				if (textViewSerial.getText().toString() == null
						|| !textViewSerial.getText().toString()
								.equals(this.originBookingSerialOrSerialModelName)) {
					// A picked model's id and name go onto history. Otherwise the displayed text
					// is a bare series name, which is looked up locally.
					if (StringUtil.isNotEmpty(vehicleCustomer
							.getDealSerialModelId())) {
						history.setDealSerialModelId(vehicleCustomer
								.getDealSerialModelId());
						if (StringUtil.isNotEmpty(vehicleCustomer
								.getDealSerialModelName())) {
							history.setDealSerialModelName(vehicleCustomer
									.getDealSerialModelName());
						}

					} else {
						if (StringUtil.isNotEmpty(textViewSerial.getText()
								.toString())) {
							Serial dealSerial = SerialService.getInstance()
									.getByName(
											textViewSerial.getText()
													.toString());
							// The order has already been saved at this point; only the history
							// step is abandoned.
							if (dealSerial == null) {
								UIUtil.toastLong("车型选择失败");
								NBSEventTraceEngine.onClickEventExit();
								return;
							}
							history.setDealSerial(dealSerial);
						}
					}
				}

				// The record is flagged as an order and as not yet uploaded; syncHistory flips the
				// flag after a successful upload.
				history.setIsOrder(true);
				history.setIsSync(false);
				
				// The loan period is copied onto the customer, which is saved and then reloaded by
				// id; syncHistory later reads the reloaded copy's remote id.
				customer.setLoadPeriod(vehicleCustomer.getLoadPeriod());
				history.setCustomer(customer);
				CustomerService.getInstance().save(customer);
				customer = CustomerService.getInstance().load(customerId);

				// When getBySave returns a stored record, its id is copied onto history before the
				// save below.
				History history2 = HistoryService.getInstance().getBySave(history);
				if(history2 != null) {
					history.setId(history2.getId());
				}

				// 设置订单修改描述信息
				setVehicleCustomerToHistory(vehicleCustomer);

				// The description is built from vehicleCustomer by setVehicleCustomerToHistory
				// before this local save, so the stored record carries the change text even if the
				// upload fails.
				HistoryService.getInstance().save(history);

				// The loading dialog is dismissed by syncHistory's finishing branches.
				UIUtil.showLoadingDialog(this
						);
				// The customer update runs first, and its callback then starts the history upload.
				if (vehicleCustomer != null)
					updateCustomer(CUSTOMER_SYNC_BEFORE);
				
				break;
			}
		// A filled date first asks whether to clear it or pick again; clearing empties all three
		// views but not vehicleCustomer's date, and validate then blocks saving until a date is
		// picked.
		case R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_year:

			if (!textViewDeliveryYear.getText().toString().equals("")){
				UIUtil.confirm(this, "提示", null, "取消选择",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								textViewDeliveryYear.setText("");
								textViewDeliveryMonth.setText("");
								textViewDeliveryDay.setText("");
							}
						}, "重新选择", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								showDeliveryYear();
							}
						});
			}else{
				showDeliveryYear();
			}
			break;
		// Same behavior as the year view: any of the three views clears or re-picks the whole
		// date.
		case R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_month:

			if (!textViewDeliveryMonth.getText().toString().equals("")){
				UIUtil.confirm(this, "提示", null, "取消选择",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								textViewDeliveryYear.setText("");
								textViewDeliveryMonth.setText("");
								textViewDeliveryDay.setText("");
							}
						}, "重新选择", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								showDeliveryYear();
							}
						});
			}else{
				showDeliveryYear();
			}
			break;
		// Same behavior as the year and month views.
		case R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_day:

			if (!textViewDeliveryDay.getText().toString().equals("")){
				UIUtil.confirm(this, "提示", null, "取消选择",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								textViewDeliveryYear.setText("");
								textViewDeliveryMonth.setText("");
								textViewDeliveryDay.setText("");
							}
						}, "重新选择", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								showDeliveryYear();
							}
						});
			}else{
				showDeliveryYear();
			}
			break;

		// With several brands the user starts from the brand list; with a single brand the model
		// list opens directly. Both return through onActivityResult with RESULT_CODE_SERIAL.
		case R.id.text_view_customer_form_booking_vehicle_info_serial:
			//判断是否单品牌
			if(!PreferencesUtil.getBoolean("hasOnlyOneBrand")){
				Intent intentBrand = new Intent(this,
						BrandListScreen.class);
				intentBrand.putExtra("fromBookingOrDelivery",true);
				startActivityForResult(intentBrand, RESULT_CODE_SERIAL);
			}
			else{
				startActivityForResult(new Intent(this,SerialModelByBrandListScreen.class),RESULT_CODE_SERIAL);
			}
			break;
		case R.id.edit_text_customer_form_booking_vehicle_info_color:
			// Only configured colors open the chooser; picking position 2 writes
			// configureColors[2] into the field. Without configured colors a tap has no extra
			// effect and the field is typed in.
			if (this.configureColors != null && this.configureColors.length > 0) {
				UIUtil.singleChoice(this, "选择外观颜色", null, null, null, null,
						null, this.configureColors, -1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface di,
									int position) {
								editTextVehicleColor
										.setText(configureColors[position]);
								di.dismiss();
							}
						});
			}
			break;
		// Opens the pay-mode chooser, which also enables or disables the loan period field.
		case R.id.text_view_customer_form_booking_vehicle_info_pre_pay_mode:
			showPrePayModeDialog();
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
	/**
	 * Copies the edited order fields onto history and then writes the change description; a null
	 * argument leaves history untouched.
	 */
	public void setVehicleCustomerToHistory(VehicleCustomer vehicleCustomer) {
		if(vehicleCustomer != null) {
			history.setColor(vehicleCustomer.getColor());
			history.setDeposit(vehicleCustomer.getDeposit());
			
			history.setPayMode(vehicleCustomer.getPayMode());
			history.setScheduleDeliveryOn(vehicleCustomer.getScheduleDeliveryOn());
			history.setBuyPriceD(vehicleCustomer.getBuyPriceD());
			history.setPriceDiscountD(vehicleCustomer.getPriceDiscountD());
			history.setIsInsureIn(vehicleCustomer.getIsInsureIn());
			// The loan period is only kept for installment modes; full payment, or a missing pay
			// mode, stores none.
			if(vehicleCustomer.getPayMode() != null && vehicleCustomer.getPayMode() != 0) {
				history.setLoadPeriod(vehicleCustomer.getLoadPeriod());
			} else {
				history.setLoadPeriod(null);//无贷款信息，说明全款购买。
			}
			history.setGift(vehicleCustomer.getGift());
			history.setIsDecorate(vehicleCustomer.getIsDecorate());
			history.setDecoration(vehicleCustomer.getDecoration());
			
			setHistoryDescription(vehicleCustomer);
		}
	}
	
	/**
	 * Returns null when there is nothing to compare; otherwise a header plus one line per changed
	 * field, as label, old value, "-->", new value. onClick uses it only to decide whether
	 * anything changed, so its checks must stay in step with setHistoryDescription.
	 */
	public StringBuilder getHistoryDescription(VehicleCustomer vehicleCustomer) {
		StringBuilder sb = null;
		if (vehicleCustomer != null && originRecordMap != null) {

			Set<String> originRecordSet = originRecordMap.keySet();
			if (originRecordSet != null && originRecordSet.size() > 0) {
				sb = new StringBuilder("订单修改：\n");
				String isInsureIn = "";
				String isDecorate = "";
				DecimalFormat df = new DecimalFormat(
						"############");
				// A delivery date is reported only when an original existed and differs; a date
				// set where none existed adds no line.
				if (originRecordSet.contains("scheduleDeliveryOn")) {
					if (StringUtil.isNotEmpty(originRecordMap
							.get("scheduleDeliveryOn"))) {
						if (!originRecordMap.get("scheduleDeliveryOn").equals(
								Constants.SDF_YMD.format(vehicleCustomer
										.getScheduleDeliveryOn()))) {
							sb.append("预计交车日期：");
							sb.append(
									originRecordMap.get("scheduleDeliveryOn"))
									.append("-->")
									.append(Constants.SDF_YMD
											.format(vehicleCustomer
													.getScheduleDeliveryOn()))
									.append("\n");
						}
					}
				}

				// A series change is checked only after a pick in the chooser, because only
				// onActivityResult sets the deal series. With a model, the line appears only when
				// the original text does not contain the new model name; exceptions here are
				// swallowed and add nothing.
				if (originRecordSet.contains("dealSerial")) {
					try {
						if (vehicleCustomer.getDealSerial() != null) {
							if (StringUtil.isNotEmpty(vehicleCustomer
									.getDealSerialModelName())) {
								if (!originRecordMap.get("dealSerial")
										.contains(vehicleCustomer
												.getDealSerialModelName())) {
									sb.append("车型（车系）：")
											.append(StringUtil
													.isEmpty(originRecordMap
															.get("dealSerial")) ? "未填"
													: originRecordMap
															.get("dealSerial"))
											.append("-->")
											.append(vehicleCustomer
													.getDealSerial().getName()
													+ " "
													+ vehicleCustomer
															.getDealSerialModelName())
											.append("\n");

								}
							} else if (!originRecordMap.get("dealSerial")
									.equals(vehicleCustomer.getDealSerial()
											.getName())) {

								sb.append("车型（车系）：")
										.append(StringUtil
												.isEmpty(originRecordMap
														.get("dealSerial")) ? "未填"
												: originRecordMap
														.get("dealSerial"))
										.append("-->")
										.append(vehicleCustomer
												.getDealSerial().getName())
										.append("\n");

							}

						}
					} catch (Exception e) {

					}
				}
				// The color is compared as plain strings, and an empty original is shown as "未填".
				if (originRecordSet.contains("color")) {
					if (!originRecordMap.get("color").equals(
							vehicleCustomer.getColor())) {

						sb.append("外观颜色：")
								.append(StringUtil.isEmpty(originRecordMap
										.get("color")) ? "未填"
										: originRecordMap.get("color"))
								.append("-->")
								.append(vehicleCustomer.getColor())
								.append("\n");
					}
				}
				// Pay modes are compared by name. With original "全款" and current mode 1 the line
				// reads "购买方式：全款-->分期".
				if (originRecordSet.contains("payMode")) {
					XLog.d("ORION setHistoryDescription~~~~~~~~~~~ "+originRecordMap.get("payMode")+","+prePayModeNames[vehicleCustomer.getPayMode()]
							+","+originRecordMap.get("payMode").equals(prePayModeNames[vehicleCustomer.getPayMode()]));
					if (!originRecordMap.get("payMode").equals(
							prePayModeNames[vehicleCustomer.getPayMode()])) {
						XLog.d("ORION iiiiiiiiiiiiiiii~~1");
						sb.append("购买方式：")
								.append(originRecordMap.get("payMode"))
								.append("-->")
								.append(prePayModeNames[vehicleCustomer
										.getPayMode()]).append("\n");
					} else {
						XLog.d("ORION iiiiiiiiiiiiiiii~~2");
					}
				}

				// A stored period is compared with the current one turned into a string, so a
				// cleared period, whose string is "null", counts as changed: "3" then nothing
				// gives "贷款期限：3年-->未填". An empty original with a new value 5 gives "未填-->5年".
				if (originRecordSet.contains("loadPeriod")) {
					if (StringUtil.isNotEmpty(originRecordMap
							.get("loadPeriod"))) {
						if (!originRecordMap.get("loadPeriod").equals("" + vehicleCustomer.getLoadPeriod())) {
							sb.append("贷款期限：");
							if (originRecordMap.get("loadPeriod") != null) {
								if (vehicleCustomer.getLoadPeriod() == null) {
									sb.append(originRecordMap.get("loadPeriod"))
											.append("年").append("-->")
											.append("未填");
								} else {
									sb.append(originRecordMap.get("loadPeriod"))
											.append("年").append("-->")
											.append(vehicleCustomer.getLoadPeriod());
								}
							} else {
								if (vehicleCustomer.getLoadPeriod() == null) {
									sb.append(originRecordMap.get("loadPeriod"))
											.append("-->").append("未填");
								} else {
									sb.append(originRecordMap.get("loadPeriod"))
											.append("-->")
											.append(vehicleCustomer.getLoadPeriod());
								}
							}
							if (vehicleCustomer.getLoadPeriod() != null) {
								sb.append("年").append("\n");
							} else {
								sb.append("\n");
							}
						}
					} else {
						if (StringUtil.isEmpty(originRecordMap.get("loadPeriod"))
								&& vehicleCustomer.getLoadPeriod() != null
								&& !"".equals(vehicleCustomer.getLoadPeriod())) {
							sb.append("贷款期限：")
									.append("未填")
									.append("-->")
									.append(vehicleCustomer.getLoadPeriod());
							if (vehicleCustomer.getLoadPeriod() != null) {
								sb.append("年").append("\n");
							} else {
								sb.append("\n");
							}
						}
					}
				}

				// Compared only when an original deposit exists. A null current deposit makes the
				// format call throw, and the catch logs without adding a line.
				if (originRecordSet.contains("deposit")) {
					try {
						if (StringUtil.isNotEmpty(originRecordMap
								.get("deposit"))) {

							if (!originRecordMap.get("deposit").equals(
									df.format(vehicleCustomer.getDeposit()))) {
								sb.append("订金：");
								sb.append(originRecordMap.get("deposit"))
										.append("元")
										.append("-->")
										.append(df.format(vehicleCustomer
												.getDeposit()));
								if (vehicleCustomer.getDeposit() != null) {
									sb.append("元").append("\n");
								} else {
									sb.append("\n");
								}
							}
						}
					} catch (Exception e) {
						XLog.e("E deposit");
					}
				}

				// Original 200000 and current 198000.0 give "成交价格：200000元-->198000元". A cleared
				// price gives "old元-->未填", and a price entered where none existed gives
				// "未填-->new元".
				if (originRecordSet.contains("buyPriceD")) {
					try {
						if (StringUtil.isNotEmpty(originRecordMap
								.get("buyPriceD"))) {
							if (vehicleCustomer.getBuyPriceD() != null
									&& !originRecordMap
											.get("buyPriceD")
											.equals(df.format(vehicleCustomer
													.getBuyPriceD()))) {
								sb.append("成交价格：");
								if (originRecordMap.get("buyPriceD") != null) {
									if (vehicleCustomer.getBuyPriceD() == null) {
										sb.append(
												originRecordMap.get("buyPriceD"))
												.append("元").append("-->")
												.append("未填");
									} else {
										sb.append(
												originRecordMap.get("buyPriceD"))
												.append("元")
												.append("-->")
												.append(df.format(vehicleCustomer
														.getBuyPriceD()));
									}
								} else {
									if (vehicleCustomer.getBuyPriceD() == null) {
										sb.append(
												originRecordMap.get("buyPriceD"))
												.append("-->").append("未填");
									} else {
										sb.append(
												originRecordMap.get("buyPriceD"))
												.append("-->")
												.append(df.format(vehicleCustomer
														.getBuyPriceD()));
									}
								}
								if (vehicleCustomer.getBuyPriceD() != null) {
									sb.append("元").append("\n");
								} else {
									sb.append("\n");
								}
							} else if(vehicleCustomer.getBuyPriceD() == null){
								sb.append("成交价格：");
										sb.append(
												originRecordMap.get("buyPriceD"))
												.append("元").append("-->")
												.append("未填");
								sb.append("\n");
							}
						} else {
							if (StringUtil.isEmpty(originRecordMap
									.get("buyPriceD"))
									&& vehicleCustomer.getBuyPriceD() != null
									&& !"".equals(df.format(vehicleCustomer
											.getBuyPriceD()))) {
								sb.append("成交价格：")
										.append("未填")
										.append("-->")
										.append(df.format(vehicleCustomer
												.getBuyPriceD()));
								if (vehicleCustomer.getBuyPriceD() != null) {
									sb.append("元").append("\n");
								} else {
									sb.append("\n");
								}
							}
						}
					} catch (Exception e) {
						XLog.e("E buyPriceD");
					}
				}

				// The discount follows the same three cases as the deal price: changed, cleared,
				// or newly entered.
				if (originRecordSet.contains("priceDiscountD")) {
					try {
						if (StringUtil.isNotEmpty(originRecordMap
								.get("priceDiscountD"))) {
							if (vehicleCustomer.getPriceDiscountD() != null
									&& !originRecordMap
											.get("priceDiscountD")
											.equals(df.format(vehicleCustomer
													.getPriceDiscountD()))) {
								sb.append("车价优惠：");
								if (originRecordMap.get("priceDiscountD") != null) {
									if (vehicleCustomer.getPriceDiscountD() == null) {
										sb.append(
												originRecordMap
														.get("priceDiscountD"))
												.append("元").append("-->")
												.append("未填");
									} else {
										sb.append(
												originRecordMap
														.get("priceDiscountD"))
												.append("元")
												.append("-->")
												.append(df.format(vehicleCustomer
														.getPriceDiscountD()));
									}
								} else {
									if (vehicleCustomer.getPriceDiscountD() == null) {
										sb.append(
												originRecordMap
														.get("priceDiscountD"))
												.append("-->").append("未填");
									} else {
										sb.append(
												originRecordMap
														.get("priceDiscountD"))
												.append("-->")
												.append(df.format(vehicleCustomer
														.getPriceDiscountD()));
									}
								}
								if (vehicleCustomer.getPriceDiscountD() != null) {
									sb.append("元").append("\n");
								} else {
									sb.append("\n");
								}
							} else if(vehicleCustomer.getPriceDiscountD() == null){
								sb.append("车价优惠：");
								sb.append(
										originRecordMap
												.get("priceDiscountD"))
										.append("元").append("-->")
										.append("未填");
								sb.append("\n");
							}
						} else {
							if (StringUtil.isEmpty(originRecordMap
									.get("priceDiscountD"))
									&& vehicleCustomer.getPriceDiscountD() != null
									&& !"".equals(df.format(vehicleCustomer
											.getPriceDiscountD()))) {
								sb.append("车价优惠：")
										.append("未填")
										.append("-->")
										.append(df.format(vehicleCustomer
												.getPriceDiscountD()));
								if (vehicleCustomer.getPriceDiscountD() != null) {
									sb.append("元").append("\n");
								} else {
									sb.append("\n");
								}
							}
						}
					} catch (Exception e) {
						XLog.e("E priceDiscountD");
					}
				}

				// The current flag is turned into "是" or "否" and compared with the stored baseline
				// string.
				if (originRecordSet.contains("isInsureIn")) {
					if (vehicleCustomer.getIsInsureIn() == true) {
						isInsureIn = "是";
					} else {
						isInsureIn = "否";
					}
					XLog.d("ORION setHistoryDescription originRecordMap.get(isInsureIn)="+originRecordMap.get("isInsureIn")+
							",isInsureIn="+isInsureIn);
					if (!originRecordMap.get("isInsureIn").equals(isInsureIn)) {
						sb.append("本店投保：")
								.append(originRecordMap.get("isInsureIn"))
								.append("-->")
								.append(vehicleCustomer.getIsInsureIn() == true ? "是"
										: "否").append("\n");
					}
				}

				// The add-on flag is compared the same way as insurance.
				if (originRecordSet.contains("isDecorate")) {
					if (vehicleCustomer.getIsDecorate() == true) {
						isDecorate = "是";
					} else {
						isDecorate = "否";
					}
					if (!originRecordMap.get("isDecorate")
							.equals(isDecorate)) {
						sb.append("是否加装：")
								.append(originRecordMap.get("isDecorate"))
								.append("-->")
								.append(vehicleCustomer.getIsDecorate() == true ? "是"
										: "否").append("\n");
					}
				}
				// Decoration and gift use plain string comparison, showing "未填" for an empty
				// original.
				if (originRecordSet.contains("decoration")) {
					if (!originRecordMap.get("decoration").equals(
							vehicleCustomer.getDecoration())) {

						sb.append("精品装饰：")
								.append(StringUtil.isEmpty(originRecordMap
										.get("decoration")) ? "未填"
										: originRecordMap.get("decoration"))
								.append("-->")
								.append(vehicleCustomer.getDecoration())
								.append("\n");
					}
				}
				if (originRecordSet.contains("gift")) {
					if (!originRecordMap.get("gift").equals(
							vehicleCustomer.getGift())) {

						sb.append("赠送：")
								.append(StringUtil
										.isEmpty(originRecordMap.get("gift")) ? "未填"
										: originRecordMap.get("gift"))
								.append("-->")
								.append(vehicleCustomer.getGift()).append("\n");
					}
				}

			}
		}

		// null only when vehicleCustomer is null or the snapshot is empty.
		return sb;

	}

	/**
	 * 修改订单描述信息
	 */
	public void setHistoryDescription(VehicleCustomer vehicleCustomer) {
		// Applies the same comparisons as getHistoryDescription but writes amounts with thousands
		// separators, for example 198000 as shown by fmtMicrometer, and stores the text as
		// history's description. A field reported by only one of the two methods would make the
		// unchanged-form check disagree with the saved text.
		if (vehicleCustomer != null && originRecordMap != null) {

			Set<String> originRecordSet = originRecordMap.keySet();
			if (originRecordSet != null && originRecordSet.size() > 0) {
				StringBuilder sb = new StringBuilder("订单修改：\n");
				String isInsureIn = "";
				String isDecorate = "";
				DecimalFormat df = new DecimalFormat(
						"############");
				// The date rule is the same as in getHistoryDescription: only an existing,
				// differing original date produces a line.
				if (originRecordSet.contains("scheduleDeliveryOn")) {
					if (StringUtil.isNotEmpty(originRecordMap
							.get("scheduleDeliveryOn"))) {
						if (!originRecordMap.get("scheduleDeliveryOn").equals(
								Constants.SDF_YMD.format(vehicleCustomer
										.getScheduleDeliveryOn()))) {
							sb.append("预计交车日期：");
							sb.append(
									originRecordMap.get("scheduleDeliveryOn"))
									.append("-->")
									.append(Constants.SDF_YMD
											.format(vehicleCustomer
													.getScheduleDeliveryOn()))
									.append("\n");
						}
					}
				}

				// The series comparison matches the one in getHistoryDescription, including the
				// model-name containment test.
				if (originRecordSet.contains("dealSerial")) {
					try {
						if (vehicleCustomer.getDealSerial() != null) {
							if (StringUtil.isNotEmpty(vehicleCustomer
									.getDealSerialModelName())) {
								if (!originRecordMap.get("dealSerial")
										.contains(vehicleCustomer
												.getDealSerialModelName())) {
									sb.append("车型（车系）：")
											.append(StringUtil
													.isEmpty(originRecordMap
															.get("dealSerial")) ? "未填"
													: originRecordMap
															.get("dealSerial"))
											.append("-->")
											.append(vehicleCustomer
													.getDealSerial().getName()
													+ " "
													+ vehicleCustomer
															.getDealSerialModelName())
											.append("\n");

								}
							} else if (!originRecordMap.get("dealSerial")
									.equals(vehicleCustomer.getDealSerial()
											.getName())) {

								sb.append("车型（车系）：")
										.append(StringUtil
												.isEmpty(originRecordMap
														.get("dealSerial")) ? "未填"
												: originRecordMap
														.get("dealSerial"))
										.append("-->")
										.append(vehicleCustomer
												.getDealSerial().getName())
										.append("\n");

							}

						}
					} catch (Exception e) {

					}
				}
				if (originRecordSet.contains("color")) {
					if (!originRecordMap.get("color").equals(
							vehicleCustomer.getColor())) {

						sb.append("外观颜色：")
								.append(StringUtil.isEmpty(originRecordMap
										.get("color")) ? "未填"
										: originRecordMap.get("color"))
								.append("-->")
								.append(vehicleCustomer.getColor())
								.append("\n");
					}
				}
				if (originRecordSet.contains("payMode")) {
					XLog.d("ORION setHistoryDescription~~~~~~~~~~~ "+originRecordMap.get("payMode")+","+prePayModeNames[vehicleCustomer.getPayMode()]
							+","+originRecordMap.get("payMode").equals(prePayModeNames[vehicleCustomer.getPayMode()]));
					if (!originRecordMap.get("payMode").equals(
							prePayModeNames[vehicleCustomer.getPayMode()])) {
						XLog.d("ORION iiiiiiiiiiiiiiii~~1");
						sb.append("购买方式：")
								.append(originRecordMap.get("payMode"))
								.append("-->")
								.append(prePayModeNames[vehicleCustomer
										.getPayMode()]).append("\n");
					} else {
						XLog.d("ORION iiiiiiiiiiiiiiii~~2");
					}
				}

				// The loan period cases are the same as in getHistoryDescription, with the year
				// suffix added after a non-null value.
				if (originRecordSet.contains("loadPeriod")) {
					if (StringUtil.isNotEmpty(originRecordMap
							.get("loadPeriod"))) {
						if (!originRecordMap.get("loadPeriod").equals("" + vehicleCustomer.getLoadPeriod())) {
							sb.append("贷款期限：");
							if (originRecordMap.get("loadPeriod") != null) {
								if (vehicleCustomer.getLoadPeriod() == null) {
									sb.append(originRecordMap.get("loadPeriod"))
											.append("年").append("-->")
											.append("未填");
								} else {
									sb.append(originRecordMap.get("loadPeriod"))
											.append("年").append("-->")
											.append(vehicleCustomer.getLoadPeriod());
								}
							} else {
								if (vehicleCustomer.getLoadPeriod() == null) {
									sb.append(originRecordMap.get("loadPeriod"))
											.append("-->").append("未填");
								} else {
									sb.append(originRecordMap.get("loadPeriod"))
											.append("-->")
											.append(vehicleCustomer.getLoadPeriod());
								}
							}
							if (vehicleCustomer.getLoadPeriod() != null) {
								sb.append("年").append("\n");
							} else {
								sb.append("\n");
							}
						}
					} else {
						if (StringUtil.isEmpty(originRecordMap.get("loadPeriod"))
								&& vehicleCustomer.getLoadPeriod() != null
								&& !"".equals(vehicleCustomer.getLoadPeriod())) {
							sb.append("贷款期限：")
									.append("未填")
									.append("-->")
									.append(vehicleCustomer.getLoadPeriod());
							if (vehicleCustomer.getLoadPeriod() != null) {
								sb.append("年").append("\n");
							} else {
								sb.append("\n");
							}
						}
					}
				}

				// The deposit is compared in plain form but written in comma form; a null current
				// deposit throws during the comparison and is only logged.
				if (originRecordSet.contains("deposit")) {
					try {
						if (StringUtil.isNotEmpty(originRecordMap
								.get("deposit"))) {

							if (!originRecordMap.get("deposit").equals(
									df.format(vehicleCustomer.getDeposit()))) {
								sb.append("订金：");
								XLog.e(StringUtil.fmtMicrometer(df.format(vehicleCustomer
										.getDeposit()))+"1231231231323231");
								if (originRecordMap.get("deposit") != null) {
									sb.append(originRecordMap.get("deposit"))
											.append("元")
											.append("-->")
											.append(StringUtil.fmtMicrometer(df.format(vehicleCustomer
													.getDeposit())));

								} else {
									sb.append(originRecordMap.get("deposit"))
											.append("-->").append(StringUtil.fmtMicrometer(df.format(vehicleCustomer.getDeposit())));
								}

								if (vehicleCustomer.getDeposit() != null) {
									sb.append("元").append("\n");
								} else {
									sb.append("\n");
								}
							}
						}
					} catch (Exception e) {
						XLog.e("E deposit");
					}
				}

				// The deal price uses the same change, cleared and newly-entered cases as before,
				// with both sides written in comma form.
				if (originRecordSet.contains("buyPriceD")) {
					try {
						if (StringUtil.isNotEmpty(originRecordMap
								.get("buyPriceD"))) {
							if (vehicleCustomer.getBuyPriceD() != null
									&& !originRecordMap
									.get("buyPriceD")
									.equals(df.format(vehicleCustomer
											.getBuyPriceD()))) {
								sb.append("成交价格：");
								XLog.e(StringUtil.fmtMicrometer(df.format(vehicleCustomer
										.getBuyPriceD()))+"1231231231323231");
								if (originRecordMap.get("buyPriceD") != null) {
									if (vehicleCustomer.getBuyPriceD() == null) {
										sb.append(
												StringUtil.fmtMicrometer(originRecordMap
														.get("buyPriceD")))
												.append("元").append("-->")
												.append("未填");
									} else {
										sb.append(
												StringUtil.fmtMicrometer(originRecordMap
														.get("buyPriceD")))
												.append("元")
												.append("-->")
												.append(StringUtil.fmtMicrometer(df.format(vehicleCustomer
														.getBuyPriceD())));
									}
								} else {
									if (vehicleCustomer.getBuyPriceD() == null) {
										sb.append(
												StringUtil.fmtMicrometer(df.format(vehicleCustomer
														.getBuyPriceD())))
												.append("-->").append("未填");
									} else {
										sb.append(
												StringUtil.fmtMicrometer(df.format(vehicleCustomer
														.getBuyPriceD())))
												.append("-->")
												.append(StringUtil.fmtMicrometer(df.format(vehicleCustomer
														.getBuyPriceD())));
									}
								}
								if (vehicleCustomer.getBuyPriceD() != null) {
									sb.append("元").append("\n");
								} else {
									sb.append("\n");
								}
							} else if(vehicleCustomer.getBuyPriceD() == null){
								sb.append("成交价格：");
										sb.append(
												StringUtil.fmtMicrometer(originRecordMap
														.get("buyPriceD")))
												.append("元").append("-->")
												.append("未填");
								sb.append("\n");
							}
						} else {
							if (StringUtil.isEmpty(originRecordMap
									.get("buyPriceD"))
									&& vehicleCustomer.getBuyPriceD() != null
									&& !"".equals(df.format(vehicleCustomer
									.getBuyPriceD()))) {
								sb.append("成交价格：")
										.append("未填")
										.append("-->")
										.append(StringUtil.fmtMicrometer(df.format(vehicleCustomer
												.getBuyPriceD())));
								if (vehicleCustomer.getBuyPriceD() != null) {
									sb.append("元").append("\n");
								} else {
									sb.append("\n");
								}
							}
						}
					} catch (Exception e) {
						XLog.e("E buyPriceD");
					}
				}
				// The discount mirrors the deal-price cases, written in comma form.
				if (originRecordSet.contains("priceDiscountD")) {
					try {
						if (StringUtil.isNotEmpty(originRecordMap
								.get("priceDiscountD"))) {
							if (vehicleCustomer.getPriceDiscountD() != null
									&& !originRecordMap
									.get("priceDiscountD")
									.equals(df.format(vehicleCustomer
											.getPriceDiscountD()))) {
								sb.append("车价优惠：");
								if (originRecordMap.get("priceDiscountD") != null) {
									if (vehicleCustomer.getPriceDiscountD() == null) {
										sb.append(
												StringUtil.fmtMicrometer(originRecordMap
														.get("priceDiscountD")))
												.append("元").append("-->")
												.append("未填");
									} else {
										sb.append(
												StringUtil.fmtMicrometer(originRecordMap
														.get("priceDiscountD")))
												.append("元")
												.append("-->")
												.append(StringUtil.fmtMicrometer(df.format(vehicleCustomer
														.getPriceDiscountD())));
									}
								} else {
									if (vehicleCustomer.getPriceDiscountD() == null) {
										sb.append(
												StringUtil.fmtMicrometer(df.format(vehicleCustomer
														.getPriceDiscountD())))
												.append("-->").append("未填");
									} else {
										sb.append(
												StringUtil.fmtMicrometer(df.format(vehicleCustomer
														.getPriceDiscountD())))
												.append("-->")
												.append(StringUtil.fmtMicrometer(df.format(vehicleCustomer
														.getPriceDiscountD())));
									}
								}
								if (vehicleCustomer.getPriceDiscountD() != null) {
									sb.append("元").append("\n");
								} else {
									sb.append("\n");
								}
							} else if(vehicleCustomer.getPriceDiscountD() == null){
								sb.append("车价优惠：");
								sb.append(
										StringUtil.fmtMicrometer(originRecordMap
												.get("priceDiscountD")))
										.append("元").append("-->")
										.append("未填");
								sb.append("\n");
							}
						} else {
							if (StringUtil.isEmpty(originRecordMap
									.get("priceDiscountD"))
									&& vehicleCustomer.getPriceDiscountD() != null
									&& !"".equals(df.format(vehicleCustomer
									.getPriceDiscountD()))) {
								sb.append("车价优惠：")
										.append("未填")
										.append("-->")
										.append(StringUtil.fmtMicrometer(df.format(vehicleCustomer
												.getPriceDiscountD())));
								if (vehicleCustomer.getPriceDiscountD() != null) {
									sb.append("元").append("\n");
								} else {
									sb.append("\n");
								}
							}
						}
					} catch (Exception e) {
						XLog.e("E priceDiscountD");
					}
				}

				// Insurance, add-on flag, decoration and gift use the same comparisons as in
				// getHistoryDescription.
				if (originRecordSet.contains("isInsureIn")) {
					if (vehicleCustomer.getIsInsureIn() == true) {
						isInsureIn = "是";
					} else {
						isInsureIn = "否";
					}
					XLog.d("ORION setHistoryDescription originRecordMap.get(isInsureIn)="+originRecordMap.get("isInsureIn")+
							",isInsureIn="+isInsureIn);
					if (!originRecordMap.get("isInsureIn").equals(isInsureIn)) {
						sb.append("本店投保：")
								.append(originRecordMap.get("isInsureIn"))
								.append("-->")
								.append(vehicleCustomer.getIsInsureIn() == true ? "是"
										: "否").append("\n");
					}
				}

				if (originRecordSet.contains("isDecorate")) {
					if (vehicleCustomer.getIsDecorate() == true) {
						isDecorate = "是";
					} else {
						isDecorate = "否";
					}
					if (!originRecordMap.get("isDecorate")
							.equals(isDecorate)) {
						sb.append("是否加装：")
								.append(originRecordMap.get("isDecorate"))
								.append("-->")
								.append(vehicleCustomer.getIsDecorate() == true ? "是"
										: "否").append("\n");
					}
				}
				if (originRecordSet.contains("decoration")) {
					if (!originRecordMap.get("decoration").equals(
							vehicleCustomer.getDecoration())) {

						sb.append("精品装饰：")
								.append(StringUtil.isEmpty(originRecordMap
										.get("decoration")) ? "未填"
										: originRecordMap.get("decoration"))
								.append("-->")
								.append(vehicleCustomer.getDecoration())
								.append("\n");
					}
				}
				if (originRecordSet.contains("gift")) {
					if (!originRecordMap.get("gift").equals(
							vehicleCustomer.getGift())) {

						sb.append("赠送：")
								.append(StringUtil
										.isEmpty(originRecordMap.get("gift")) ? "未填"
										: originRecordMap.get("gift"))
								.append("-->")
								.append(vehicleCustomer.getGift()).append("\n");
					}
				}
				// Only the description is set; history is saved by onClick after this returns.
				history.setDescription(sb.toString());
			}
		}

	}

	/**
	 * 验证表单
	 * 
	 * @return true 表示验证未通过
	 */
	public boolean validate() {
		// Stays true unless every check passes. The checks run in order: series, color, deposit
		// present, deposit of at least 100, pay mode, full delivery date, and a deal price of at
		// least 100 if one is given. The first failing field is colored red and focused, the
		// keypad is hidden, and the later checks are skipped.
		boolean hasError = true;
		if (textViewSerial.getText().toString().equals("")) {
			UIUtil.toastCenter("请选择车型，请确认");
			textViewSerial.setBackgroundColor(Color.RED);
			textViewSerial.requestFocus();
			try {
				UIUtil.hideKeypad(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			textViewSerial.setBackgroundColor(Color.WHITE);
			if (editTextVehicleColor.getText().toString().equals("")) {
				UIUtil.toastCenter("请输入外观颜色，请确认");
				editTextVehicleColor.setBackgroundColor(Color.RED);
				editTextVehicleColor.requestFocus();
				try {
					UIUtil.hideKeypad(this);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				editTextVehicleColor.setBackgroundColor(Color.WHITE);

				// Color and deposit are written into vehicleCustomer during validation, even when
				// a later check fails.
				vehicleCustomer.setColor(editTextVehicleColor.getText()
						.toString().trim());
				// Commas from the watcher are removed: "1,000" becomes "1000".
				String orderM = "";
				if(!editTextBooking.getText().toString().equals("")){
					orderM =editTextBooking.getText().toString().replace(",","");
				}

				if (editTextBooking.getText().toString().equals("")) {
					UIUtil.toastCenter("请输入订金，请确认");
					editTextBooking.setBackgroundColor(Color.RED);
					editTextBooking.requestFocus();
					try {
						UIUtil.hideKeypad(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					editTextBooking.setBackgroundColor(Color.WHITE);
					try {
					// A deposit of "99" shows the minimum-deposit toast and returns true. A parse
					// failure is swallowed here and skips only this check.
					if (Double.valueOf(orderM) < 100) {
						UIUtil.toastCenter("订金不能小于100元");
						editTextBooking.setBackgroundColor(Color.RED);
						editTextBooking.requestFocus();
						try {
							UIUtil.hideKeypad(this);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return hasError;
					}}catch (Exception e){
					}
					vehicleCustomer.setDeposit(Double
							.valueOf(orderM));

					if (textViewPrePayMode.getText().toString().equals("")) {
						UIUtil.toastCenter("请选择购买方式，请确认");
						textViewPrePayMode.setBackgroundColor(Color.RED);
						textViewPrePayMode.requestFocus();
						try {
							UIUtil.hideKeypad(this);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						textViewPrePayMode.setBackgroundColor(Color.WHITE);


						// All three date parts must be filled; one empty part marks all three red.
						if (textViewDeliveryYear.getText().toString().equals("")||textViewDeliveryMonth.getText().toString().equals("")||textViewDeliveryDay.getText().toString().equals("")) {
							UIUtil.toastCenter("请选择预计交车日期，请确认");
							textViewDeliveryYear.setBackgroundColor(Color.RED);
							textViewDeliveryMonth.setBackgroundColor(Color.RED);
							textViewDeliveryDay.setBackgroundColor(Color.RED);
							textViewDeliveryYear.requestFocus();
							try {
								UIUtil.hideKeypad(this);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							textViewDeliveryYear.setBackgroundColor(Color.WHITE);
							textViewDeliveryMonth.setBackgroundColor(Color.WHITE);
							textViewDeliveryDay.setBackgroundColor(Color.WHITE);
						String dealM="";
						if(!editTextDonePrice.getText().toString().equals("")){

							dealM =editTextDonePrice.getText().toString().replace(",","");
						}
							// The deal price is optional: empty passes, while "99" is rejected
							// with its own toast.
							if (!TextUtils.isEmpty(dealM)
									&& Double.valueOf(dealM) < 100) {
								UIUtil.toastCenter("成交价格不能小于100元");
								editTextDonePrice.setBackgroundColor(Color.RED);
								editTextDonePrice.requestFocus();
								try {
									UIUtil.hideKeypad(this);
								} catch (Exception e) {
									e.printStackTrace();
								}

							} else {
								editTextDonePrice.setBackgroundColor(Color.WHITE);
								// The only place the result becomes false.
								hasError = false;
							}
						}
					}
				}
			}

		}
		return hasError;
	}


	/**
	 * 同步客户信息，之后同步跟进记录
	 */
	private void updateCustomer(final int syncWhen) {
		// The customer is captured for the failure callback, which deletes its local data by id.
		final Customer customer = history.getCustomer();

		// 调用客户修改接口
		CustomerRemoteService.getInstance().update(history.getCustomer(), null,
				new AsyncCallBack<Response<String>>() {

					@Override
					public void onSuccess(Response<String> response) {
						super.onSuccess(response);
						if(syncWhen == CUSTOMER_SYNC_BEFORE) {
							syncHistory();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						// Error 103000 deletes all local data for this customer, toasts, and
						// closes without uploading history; any other failure still tries the
						// history upload.
						if (errorNo == (103000)) {
							CustomerService.getInstance()
									.deleteAllCustomerData(customer.getId());
							UIUtil.toastLong("号码已存在");
							finish();
						} else {
							syncHistory();
						}
					}
				});
	}

	/**
	 * Acts only when history has no remote id yet; otherwise it does nothing, and the loading
	 * dialog stays up.
	 */
	private void syncHistory() {
		// 同步跟进状态
		if (history.getRemoteId() == null) {
			// A customer without a remote id cannot carry a history upload, so the record is kept
			// locally as unsynced and the screen returns RESULT_OK with a refresh marker.
			if (customer.getRemoteId() == null) {
				UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传A");
				history.setIsSync(false);
				HistoryService.getInstance().save(history);
				UIUtil.dismissLoadingDialog();
				Intent intent1 = new Intent();

				// 通过Intent对象返回结果
				intent1.putExtra("data", "刷新");
				setResult(RESULT_OK, intent1);
				finish();
			} else {
				HistoryRemoteService.getInstance().add(history,
						new AsyncCallBack<Response<String>>() {

							@Override
							public void onSuccess(Response<String> response) {
								super.onSuccess(response);
								// On success the record is marked synced and takes the server id
								// from the response data. The server message becomes the task
								// message unless it is one fixed text, and any message is toasted
								// before the record is saved.
								history.setIsSync(true);
								history.setRemoteId(response.getData());
								if (!"没有完成任务，木有辛苦钱儿".equals(response
										.getMessage())) {
									history.setTaskMessage(response
											.getMessage());
								}
								if (StringUtil.isNotEmpty(response.getMessage())) {
									UIUtil.toastLong(response.getMessage());
								}
								
								HistoryService.getInstance().save(history);
								UIUtil.dismissLoadingDialog();
								Intent intent1 = new Intent();

								// 通过Intent对象返回结果
								intent1.putExtra("data", "刷新");
								setResult(RESULT_OK, intent1);
								finish();
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								XLog.e("CustomerFormBookingVehicleInfoScreen 上传商谈失败信息"
										+ errorNo + ",strMsg="
										+ (strMsg == null ? "null" : strMsg));
								// For "already exists" the record is marked synced and saved; for
								// "being processed" nothing is saved. In both cases the loading
								// dialog is dismissed and the screen closes.
								if (StringUtil.isNotEmpty(strMsg)
										&& (strMsg.contains("商谈记录已存在！") ||
                                        strMsg.contains("正在处理中"))) {
									if (strMsg.contains("商谈记录已存在！")) {
										history.setIsSync(true);
										HistoryService.getInstance().save(
												history);
									}
									UIUtil.dismissLoadingDialog();
									finish();
								} else {
									// Any other failure keeps the record locally as unsynced and
									// still returns RESULT_OK, so the caller refreshes either way.
									UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传B");
									
									history.setIsSync(false);
									HistoryService.getInstance().save(history);
									customer.setIsSync(false);
									UIUtil.dismissLoadingDialog();
									Intent intent1 = new Intent();

									// 通过Intent对象返回结果
									intent1.putExtra("data", "刷新");
									setResult(RESULT_OK, intent1);
									finish();
								}
							}
						});
			}
		}

	}

	/**** 编辑框输入监听事件 ****/

	private TextWatcher textWatcher = new TextWatcher() {
		private CharSequence tempStr;

		@Override
		public void afterTextChanged(Editable edt) {
			// When the comma-free text differs from StringUtil.lastPriceDigits, the field is
			// rewritten with addComma's result and the cursor moves to its end. setText re-enters
			// this watcher, and that comparison is the only check here that stops the rewrite. The
			// static field is shared by all three money watchers.
			if (!StringUtil.lastPriceDigits.equals(editTextBooking
					.getText().toString().trim().replaceAll(",",
							""))) {
					editTextBooking
							.setText(StringUtil.addComma(editTextBooking
									.getText().toString().trim().replaceAll(",", ""), editTextBooking));
					// The cursor position is recomputed by running addComma again on the text just
					// set.
					editTextBooking.setSelection(StringUtil.addComma(editTextBooking
							.getText().toString().trim().replaceAll(",", ""),
							editTextBooking).length());
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	};


	private TextWatcher textWatcherSix = new TextWatcher() {
		private CharSequence tempStr;

		@Override
		public void afterTextChanged(Editable edt) {
			// Same reformatting as the deposit watcher, applied to the deal price field.
			if (!StringUtil.lastPriceDigits.equals(editTextDonePrice
					.getText().toString().trim().replaceAll(",",
							""))) {
				editTextDonePrice
						.setText(StringUtil.addComma(editTextDonePrice
								.getText().toString().trim().replaceAll(",",""), editTextDonePrice));
				editTextDonePrice.setSelection(StringUtil.addComma(editTextDonePrice
						.getText().toString().trim().replaceAll(",",""), editTextDonePrice).length());

			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	};

	private TextWatcher textWatcherSix2 = new TextWatcher() {
		private CharSequence tempStr;

		@Override
		public void afterTextChanged(Editable edt) {
			// Same reformatting, applied to the discount field.
			if (!StringUtil.lastPriceDigits.equals(editTextPreferentialPrice
					.getText().toString().trim().replaceAll(",",
							""))) {
				editTextPreferentialPrice.setText(StringUtil
						.addComma(editTextPreferentialPrice.getText().toString().trim().replaceAll(",", ""),
								editTextPreferentialPrice));
				editTextPreferentialPrice.setSelection(StringUtil
						.addComma(editTextPreferentialPrice.getText().toString().trim().replaceAll(",", ""),
								editTextPreferentialPrice).length());
			}

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		}

	};



	/**
	 * 预计交车
	 */
	protected void showDeliveryYear() {

		// Opens a single date picker that fills all three delivery views at once. Returning false
		// rejects a date before todayZero; any accepted date is also stored in vehicleCustomer.
		UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {

			@Override
			public boolean save(Date date) {
				if (date.before(todayZero)) {
					UIUtil.toastLong("不能选择今日之前的日期！");
					return false;
				}

				textViewDeliveryYear.setText(Constants.SDF_Y.format(date));
				textViewDeliveryMonth.setText(Constants.SDF_M.format(date));
				textViewDeliveryDay.setText(Constants.SDF_D.format(date));
				vehicleCustomer
						.setScheduleDeliveryOn(date);

				return true;
			}
		});
	}

	/**
	 * 付款方式
	 */
	private void showPrePayModeDialog() {

		// The dialog starts on the current pay mode's name, or on nothing when the pay mode is
		// null.
		new PreDialog(CustomerFormBookingVehicleInfoScreen.this, "购买方式",
				vehicleCustomer.getPayMode() == null ? null : prePayModeNames[vehicleCustomer.getPayMode()],
				 prePayModeNames, textViewPrePayMode, new PreDialog.PreSaveListener() {

			@Override
			public boolean save(String Pre) {

				// An empty pick is rejected with a toast.
				if (Pre == null || "".equals(Pre)) {
					UIUtil.toastLong("请选择购买方式");
					return false;
				} else {
					textViewPrePayMode.setText(Pre);
					// Maps the picked name to its index: "分期" becomes pay mode 1.
					for (int i = 0; i < prePayModeNames.length; i++) {
						if (Pre.equals(prePayModeNames[i])) {
							vehicleCustomer
									.setPayMode(i);
						}
					}
					// Full payment blanks and disables the loan period; any other mode enables it.
					if (Pre.equals("全款")) {
                        editTextCreditPeriod.setText("");
                        editTextCreditPeriod.setEnabled(false);
                        textViewCreditPeriodLabel.setTextColor(getResources()
								.getColor(R.color.enable_color));
                    } else {
                        editTextCreditPeriod.setEnabled(true);
                        textViewCreditPeriodLabel.setTextColor(getResources()
                                .getColor(R.color.dark_gray));
                    }
				}
				return true;
			}
		}, "payMode");
	}

	/*
	 * 以下keyBack 或者back都有效;
	 */
	public void cancleWarn() {
			// Both the back key and the title back button go through this exit confirmation, so
			// back never closes the screen directly.
			UIUtil.confirmExitCommon(this);
	}

	@Override
	public void onBackPressed() {
		cancleWarn();
	}


	// 本地没有车款时，按车系从服务器加载车款，以获取车款配置的颜色
	private void getSerialModelBySerilaName(String serialName, String serialModeName) {
		// The callback keeps the wanted model name so that it can pick that model's colors out of
		// the whole series list.
		SerialRemoteService.getInstance().listModelBySerial(serialName,new SerialModelLoadCallback(serialModeName));
	}

	/**
	 * Holds the target model name and, once found, the matching model; its result reaches the
	 * views only through handler messages.
	 */
	class SerialModelLoadCallback extends AsyncCallBack<Response<String>> {

		private String serialModeName;
		private ModelDTO modelDTORigth;
		public SerialModelLoadCallback(String serialModeName) {
			this.serialModeName = serialModeName;
			modelDTORigth = null;
		}

		@Override
		public void onSuccess(final Response<String> response) {
			// JSON parsing and local saves run on a new background-priority thread, so this
			// callback returns at once.
			super.onSuccess(response);
			try {
				new Thread(new Runnable() {
					@Override
					public void run() {
						android.os.Process
								.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
						try {
						// The TypeToken keeps the generic type, so Gson can build a Page of
						// ModelDTO from the response data string.
						Type pageType = new TypeToken<Page<ModelDTO>>() {
						}.getType();
						Page<ModelDTO> page = Constants.GSON_SDF.fromJson(
								response.getData(), pageType);

						List<SerialModel> items = new ArrayList<SerialModel>();

						if (page.getData() != null && page.getData().size() > 0) {
							for (ModelDTO modelDTO : page.getData()) {
								// Each received model is converted and saved locally, so the next
								// load of this screen can find it through getByName.
								SerialModel serialModel = modelDTO.toSerialModel(modelDTO.get_id(), modelDTO.getModel(), modelDTO.getModelSort(), modelDTO.getColor(),null,null);
								items.add(serialModel);
								// Only an exact, non-empty name match is taken as the customer's
								// model.
								if(StringUtil.isNotEmpty(modelDTO.getModel())&&modelDTO.getModel().equals(serialModeName)){
									SerialModelLoadCallback.this.modelDTORigth = modelDTO;
								}
								SerialModelService.getInstance().saveLists(items);
							}
						} else {
							XLog.d("CustomerFormBookingVehicleInfoScreen SerialModelLoadCallback 年款车型为null 了");
						}

						// A matched model with configured colors fills configureColors and locks
						// the field; no match or no colors unlocks it for typing.
						Message msg = new Message();
						if(SerialModelLoadCallback.this.modelDTORigth != null) {
							if (SerialModelLoadCallback.this.modelDTORigth.getColor() != null
									&&SerialModelLoadCallback.this.modelDTORigth.getColor().length > 0) {
								configureColors = SerialModelLoadCallback.this.modelDTORigth.getColor();
								msg.what = notForceEditColor;
							} else {
								msg.what = forceEditColor;
							}
						} else {
							msg.what = forceEditColor;
						}
						// Views are changed only by handler on the main thread, never by this
						// background thread.
						handler.sendMessage(msg);
						} catch (Exception e) {
							// Any parsing or save error unlocks the color field so the user can
							// still type a color.
							XLog.d("CustomerFormBookingVehicleInfoScreen SerialModelLoadCallback=" + Log.getStackTraceString(e));
							Message msg = new Message();
							msg.what = forceEditColor;
							handler.sendMessage(msg);
						}
					}
				}).start();
			} catch (Exception e) {
                XLog.d("CustomerFormBookingVehicleInfoScreen SerialModelLoadCallback=" + Log.getStackTraceString(e));
				Message msg = new Message();
				msg.what = forceEditColor;
				handler.sendMessage(msg);
			}
		}

		/**
		 * A failed request also unlocks the color field for typing.
		 */
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			Message msg = new Message();
			msg.what = forceEditColor;
			handler.sendMessage(msg);
		}
	}

	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		// Tracing starts after the base class's onCreate.
		NBSTraceEngine.startTracing(this.getClass().getName());
	}

	  @Override
	  public void onPostCreate(Bundle savedInstanceState)
	  {
	    // The tracing hooks run before the base call in post-create, post-resume, start and stop.
	    NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
	    super.onPostCreate(savedInstanceState);
	  }
	  
	  @Override
	  public void onPostResume()
	  {
	    NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
	    super.onPostResume();
	  }

	  @Override
	  public void onStart()
	  {
	    NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
	    super.onStart();
	  }
	  
	  @Override
	  public void onStop()
	  {
	    NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
	    super.onStop();
	  }
}
