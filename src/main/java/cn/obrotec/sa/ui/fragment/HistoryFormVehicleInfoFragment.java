/*
 * Drives the vehicle part of a customer report form in booking or delivery mode, chosen through
 * setIsDelivery before the data load. initView wires the widgets and listeners and creates the
 * VehicleCustomer that every later step writes into. initData fills that object and the widgets
 * from a stored VehicleCustomer (by vehicleCustomerId) or Customer (by customerId), then shows,
 * hides or locks rows for the mode. User input reaches the same object through date and option
 * dialogs, selection screens handled in onActivityResult, and the VIN checks. The VIN checks share
 * the hasValidated and isExistVinNo flags with validate, which stops at the first failing check
 * and returns true.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.SerialModel;
import cn.obrotec.sa.dao.VehicleCustomer;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.SerialModelService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.contact.VehicleCustomerService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.BrandListScreen;
import cn.obrotec.sa.ui.SerialModelByBrandListScreen;
import cn.obrotec.sa.ui.VINBrandScreen;
import cn.obrotec.sa.ui.dialog.PreDialog;
import cn.obrotec.sa.ui.dialog.VinInputModeChooseDiaog;
import cn.obrotec.sa.util.CashierInputFilter;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.TransformationUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.intsig.dlcardscansdk.ISCardScanActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;

import roboguice.inject.InjectView;

/**
 *@desc 历史报备-客户信息填写-车辆信息
 */
@NBSInstrumented
public class HistoryFormVehicleInfoFragment extends StateFragment implements View.OnClickListener{

    /**
     * Set to the hosting activity in initView.
     */
    private Context context;

    /**
     * Upper-cased, trimmed VIN that validate stores in delivery mode once the length check passes,
     * and that getVinNo returns. The local variables named vinNo in validateVIN and the VIN check
     * methods shadow this field.
     */
    private String vinNo;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /*线索id*/
    private String saleEventId = "";

    /**
     * Filled from the loaded Customer in initData. It stays empty when a VehicleCustomer is loaded
     * instead or no customer id is set. validate requires it to be non-empty when a plate number
     * is entered outside the new-customer delivery flow.
     */
    public String getSaleEventId() {
        return saleEventId;
    }

    /**
     * Id of a stored Customer to prefill from, where 0 means none. It must be set before initData
     * and is consulted only when vehicleCustomerId is 0.
     */
    Long customerId=0l;

    public Long getCustomerId() {
        return customerId;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    /*意向id*/
    Long vehicleCustomerId =0l;

    /**
     * A non-zero vehicleCustomerId takes priority over customerId in initData and loads a stored
     * VehicleCustomer.
     */
    public Long getVehicleCustomerId() {
        return vehicleCustomerId;
    }

    public void setVehicleCustomerId(Long vehicleCustomerId) {
        this.vehicleCustomerId = vehicleCustomerId;
    }

    /**
     * The returned object gets some fields, such as colour, deposit, prices, texts and pay mode,
     * only while validate runs, so read it after validate has returned false.
     */
    public VehicleCustomer getVehicleCustomer() {
        return vehicleCustomer;
    }

    /**
     * initView assigns a new instance, so an object set before initView runs is replaced there.
     */
    public void setVehicleCustomer(VehicleCustomer vehicleCustomer) {
        this.vehicleCustomer = vehicleCustomer;
    }

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_serial)
    private TextView textViewSerial;

    @InjectView(R.id.edit_text_history_form_vehicle_info_fragment_vehicle_color)
    private EditText editTextVehicleColor;

    @InjectView(R.id.edit_text_history_form_vehicle_info_fragment_booking)
    private EditText editTextBooking;

    @InjectView(R.id.edit_text_history_form_vehicle_info_fragment_done_price)
    private EditText editTextDonePrice;

    @InjectView(R.id.edit_text_history_form_vehicle_info_fragment_preferential_price)
    private EditText editTextPreferentialPrice;

    @InjectView(R.id.edit_text_history_form_vehicle_info_fragment_presentation)
    private EditText editTextPresentation;

    @InjectView(R.id.edit_text_history_form_vehicle_info_fragment_frameno)
    private EditText editTextFrameNo;

    @InjectView(R.id.edit_text_history_form_vehicle_info_fragment_vinno)
    private EditText editTextVinNo;

    @InjectView(R.id.edit_text_history_form_vehicle_info_fragment_plate_number)
    public EditText editTextPlateNumber;

    @InjectView(R.id.edit_text_history_form_vehicle_info_fragment_exquisite_decorate)
    private EditText editTextExquisiteDecorate;

    @InjectView(R.id.radio_button_history_form_vehicle_info_fragment_insureIn)
    private RadioButton radioButtonInsureIn;

    @InjectView(R.id.radio_button_history_form_vehicle_info_fragment_insureOut)
    private RadioButton radioButtonInsureOut;

    @InjectView(R.id.radio_group_history_form_vehicle_info_fragment_isInsureIn)
    private RadioGroup radioGroupIsInsureIn;

    @InjectView(R.id.radio_button_history_form_vehicle_info_fragment_isadd_yes)
    private RadioButton radioButtonIsAddYes;

    @InjectView(R.id.radio_button_history_form_vehicle_info_fragment_isadd_no)
    private RadioButton radioButtonIsAddNo;

    @InjectView(R.id.radio_group_history_form_vehicle_info_fragment_isAdd)
    private RadioGroup radioGroupIsAdd;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_label)
    private TextView textViewDeliveryLabel;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_)
    private TextView textViewDeliveryLabel_;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_year)
    private TextView textViewDeliveryYear;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_month)
    private TextView textViewDeliveryMonth;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_day)
    private TextView textViewDeliveryDay;

    @InjectView(R.id.textview_history_form_vehicle_info_fragment_vehicle_color_label)
    private TextView textViewColorLabel;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_booking_label)
    private TextView textViewBookingLabel;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_done_price_)
    private TextView textViewDonePrice_;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_preferential_price_)
    private TextView textViewPreferentialPrice_;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_isInsureIn_)
    private TextView textViewIsInsureIn_;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_exquisite_decorate_label)
    private TextView textViewExquisiteDecorate;

    /**
     * This spacer and the public row layouts below are the views initData shows or hides according
     * to the mode.
     */
    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_space)
    public TextView textViewDeliverySpace;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_frameno_space)
    public TextView textViewFramenoSpace;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_vinno_space)
    public TextView textViewVinnoSpace;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_plate_number_space)
    public TextView textViewPlatNumberSpace;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_booking_)
    private TextView textViewBooking_;

    /**
     * Hidden in delivery mode, where the delivery date is locked.
     */
    @InjectView(R.id.linear_layout_history_form_vehicle_info_fragment_estimate_delivery)
    public LinearLayout linearLayoutDelivery;

    /**
     * Its text is always one of prePayModeNames. validate maps it back to the pay-mode index, and
     * initData reads it to enable or disable the credit period.
     */
    @InjectView(R.id.text_view_customer_form_new_info_fragment_pre_pay_mode)
    private TextView textViewPrePayMode;

    @InjectView(R.id.linear_layout_history_form_vehicle_info_fragment_frameno)
    public LinearLayout linearLayoutFrameNo;

    @InjectView(R.id.linear_layout_history_form_vehicle_info_fragment_vinno)
    public LinearLayout linearLayoutVinno;

    @InjectView(R.id.linear_layout_history_form_vehicle_info_fragment_plate_number)
    public LinearLayout linearLayoutPlateNumber;

    /**
     * Enabled only when the pay mode is not full payment. validate parses it as an integer into
     * loadPeriod.
     */
    @InjectView(R.id.edit_text_history_form_vehicle_info_fragment_credit_period)
    private EditText editTextCreditPeriod;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_credit_perid_unit)
    private TextView textViewCreditPeriodUnit;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_credit_perid_label)
    private TextView textViewCreditPeriodLabel;

    @InjectView(R.id.linear_layout_history_form_vehicle_info_fragment_expire_on)
    public LinearLayout linearLayoutExpireOn;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_expire_on_year)
    private TextView textViewExpireOnYear;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_expire_on_day)
    private TextView textViewExpireOnDay;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_expire_on_month)
    private TextView textViewExpireOnMonth;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_expire_on_label)
    private TextView textViewExpireOnLabel;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_expire_on_)
    private TextView textViewExpireOnLabel_;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_expire_on_space)
    public TextView textViewExpireOnSpace;

    @InjectView(R.id.text_view_history_form_vehicle_info_fragment_exists_plate_number)
    public TextView textViewExistsCarNo;

    /**
     * Request code for the brand and model selection screens, matched in the first switch of
     * onActivityResult.
     */
    private final int RESULT_CODE_SERIAL = 0;

    /**
     * Read from the intent extra key_last_state in initData, and may be null if the extra is
     * absent. validate compares it with the new-customer delivery label to decide whether a sale
     * event id is required.
     */
    private String lastState = "";
    private VehicleCustomer vehicleCustomer;
    /**
     * Serial loaded from the id returned by the selection screen. It is stored on vehicleCustomer
     * as the deal serial.
     */
    private Serial serial;

    @InjectView(R.id.vin_img_btn)
    private ImageButton mVinImage_btn;


    /**
     * True for delivery mode, false for booking mode. It must be set before initData, which lays
     * out the rows from it. The insurance listener, initCustomer and validate also read it.
     */
    private boolean isDelivery=false;

    /**
     * Midnight of the current day, recomputed in initData. Both date pickers reject dates before
     * it, so today itself is allowed.
     */
    private Date todayZero=new Date();


    /**
     * Each index equals the stored pay mode: 0 is full payment, 1 is installments, 2 is full
     * payment then installments. Lookups use the pay mode directly as an index, so stored values
     * must stay within 0 to 2.
     */
    private String[] prePayModeNames = {
            "全款", "分期", "先全款后分期"};

    /**
     * The current moment plus one year, built in initData. It is the default insurance expiry in
     * delivery mode and the starting date of the expiry picker.
     */
    private Calendar nextYearCalendar;

    public String modelSate;

    /**
     * Request code used when the scanner starts. onActivityResult's second switch compares it with
     * the returned result code.
     */
    private final int VIN_RESULT = 666;

    /**
     * Matched only against the result code in onActivityResult. The VIN choice screen itself
     * starts with request code 671.
     */
    private final int VIN_CHOOSE_RESULT = 667;

    @Override
    protected int getContentView() {
        return R.layout.history_form_vehicle_info_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * True once a remote VIN check has answered. It is cleared when the VIN field loses focus or
     * its text changes to non-empty text. validate uses it to choose between the local check and
     * the stored remote answer.
     */
    boolean hasValidated = false;
    /**
     * Holds the remote answer from the res field. false counts as the VIN being taken, and a
     * failed request also sets it to false.
     */
    Boolean isExistVinNo=false;

    /**
     * Optional text that validate shows, in place of the default duplicate-VIN toast, when the
     * remote answer rejected the VIN. null selects the default text.
     */
    String message=null;

    /**
     * @desc 视图初始化
     */
    @Override
    protected void initView(View contentView) {
        super.initView(contentView);

        PushAgent.getInstance(getActivity()).onAppStart();


        context = getActivity();
        // Fresh VehicleCustomer that all listeners, dialogs and validate write into. initData
        // fills it from stored data afterwards, so initView must run before initData.
        vehicleCustomer = new VehicleCustomer();

        // Insurance choice handler. The checked button is looked up through the activity by the id
        // the group reports. Insured in-house enables the expiry date parts, and any other choice
        // disables them. In delivery mode either choice resets the expiry to nextYearCalendar and
        // replaces a date picked earlier. In booking mode the expiry becomes null.
        radioGroupIsInsureIn.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                int radioButtonId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) getActivity().findViewById(radioButtonId);
                if (radioButton.getId() == R.id.radio_button_history_form_vehicle_info_fragment_insureIn) {
                    vehicleCustomer.setIsInsureIn(true);
                    textViewExpireOnYear.setEnabled(true);
                    textViewExpireOnMonth.setEnabled(true);
                    textViewExpireOnDay.setEnabled(true);
                    if(HistoryFormVehicleInfoFragment.this.isDelivery){
                        vehicleCustomer.setExpireOn(nextYearCalendar.getTime());
                        textViewExpireOnYear.setText("" + nextYearCalendar.get(Calendar.YEAR));
                        // Calendar.MONTH is zero-based, so March reads 2 and is shown as 3.
                        textViewExpireOnMonth.setText("" + (nextYearCalendar.get(Calendar.MONTH) + 1));
                        textViewExpireOnDay.setText("" + nextYearCalendar.get(Calendar.DATE));
                    }else {
                        vehicleCustomer.setExpireOn(null);
                    }
                } else {
                    vehicleCustomer.setIsInsureIn(false);

                    if(HistoryFormVehicleInfoFragment.this.isDelivery){
                        vehicleCustomer.setExpireOn(nextYearCalendar.getTime());
                        textViewExpireOnYear.setText("" + nextYearCalendar.get(Calendar.YEAR));
                        textViewExpireOnMonth.setText("" + (nextYearCalendar.get(Calendar.MONTH) + 1));
                        textViewExpireOnDay.setText("" + nextYearCalendar.get(Calendar.DATE));
                    }else {
                        vehicleCustomer.setExpireOn(null);
                    }

                    textViewExpireOnYear.setEnabled(false);
                    textViewExpireOnMonth.setEnabled(false);
                    textViewExpireOnDay.setEnabled(false);
                }
            }
        });
        // Decoration toggle. Yes enables the decoration text in dark colours. No disables it,
        // greys the label and text, and clears the entered decoration, so validate stores an empty
        // string.
        radioGroupIsAdd.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                int radioButtonId = radioGroup.getCheckedRadioButtonId();
                RadioButton radioButton = (RadioButton) getActivity().findViewById(radioButtonId);
                if (radioButton.getId() == R.id.radio_button_history_form_vehicle_info_fragment_isadd_yes) {
                    vehicleCustomer.setIsDecorate(true);
                    editTextExquisiteDecorate.setEnabled(true);
                    textViewExquisiteDecorate.setTextColor(getResources().getColor(R.color.dark_gray));
                    editTextExquisiteDecorate.setTextColor(getResources().getColor(R.color.dark_black));

                } else {

                    vehicleCustomer.setIsDecorate(false);
                    editTextExquisiteDecorate.setEnabled(false);
                    textViewExquisiteDecorate.setTextColor(getResources().getColor(R.color.side_bar));
                    editTextExquisiteDecorate.setTextColor(getResources().getColor(R.color.side_bar));
                    editTextExquisiteDecorate.setText("");
            }
            }
        });

        // Each price field gets its own watcher, which rewrites the text with thousands
        // separators. validate removes the commas before parsing, so 12,500 becomes 12500.
        editTextBooking.addTextChangedListener(textWatcher);
        editTextDonePrice.addTextChangedListener(textWatcherSix);
        editTextPreferentialPrice.addTextChangedListener(textWatcherSix2);

        //金额输入过滤，最长10位
        InputFilter[] filters = {new CashierInputFilter(), new InputFilter.LengthFilter(10)};
        // One filter array instance is shared by all three price fields.
        editTextBooking.setFilters(filters);
        editTextDonePrice.setFilters(filters);
        editTextPreferentialPrice.setFilters(filters);

        // Taps on these fields and date parts go to onClick. The colour field opens a picker there
        // only when the chosen model supplies colours.
        textViewSerial.setOnClickListener(this);
        editTextVehicleColor.setOnClickListener(this);
        editTextBooking.setOnClickListener(this);
        textViewDeliveryYear.setOnClickListener(this);
        textViewDeliveryMonth.setOnClickListener(this);
        textViewDeliveryDay.setOnClickListener(this);
        editTextDonePrice.setOnClickListener(this);
        editTextPreferentialPrice.setOnClickListener(this);
        textViewPrePayMode.setOnClickListener(this);

        textViewExpireOnYear.setOnClickListener(this);
        textViewExpireOnMonth.setOnClickListener(this);
        textViewExpireOnDay.setOnClickListener(this);

        editTextVinNo.setTransformationMethod(new TransformationUtil());
        // Leaving the VIN field forces a fresh check. The old remote answer is discarded, and
        // validateVIN runs on the trimmed text unless the field is blank.
        editTextVinNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (!b) {
                    hasValidated = false;
                    if(!"".equals(editTextVinNo.getText().toString().trim())) {
                        // 此处为失去焦点时的处理内容
                        String s = editTextVinNo.getText().toString().trim();
                        validateVIN(s);
                    }
                }
            }
        });

        // Any non-empty edit discards the previous remote answer, including text placed by the
        // scanner or chooser in onActivityResult. Clearing the field leaves the flag as it was.
        editTextVinNo.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                if(!editable.toString().equals("")){
                    hasValidated=false;
                }
            }
        });

        mVinImage_btn.setOnClickListener(this);

    }

    /**
     * @desc 初始化数据
     */
    @Override
    protected void initData(Bundle savedInstanceStateate) {
        super.initData(savedInstanceStateate);

        // The extra may be absent and leave lastState null. validate checks for null before
        // comparing.
        lastState = getActivity().getIntent().getStringExtra("key_last_state");

        // The time fields are zeroed so todayZero is midnight. A date picked for today is then not
        // before it and passes.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        todayZero = c.getTime();
        // Defaults set before loading are full payment, insured in-house and no decoration. The
        // loaded record below may override them.
        vehicleCustomer.setPayMode(0);
        textViewPrePayMode.setText("全款");
        vehicleCustomer.setIsInsureIn(true);
        vehicleCustomer.setIsDecorate(false);
        // nextYearCalendar must exist before initCustomer runs, because a null insurance flag in
        // delivery mode takes the expiry from it. It points to the same day and time one year
        // later.
        nextYearCalendar=Calendar.getInstance();
        nextYearCalendar.add(Calendar.YEAR, 1);


        // A stored VehicleCustomer wins over a stored Customer. With both ids at 0 the form keeps
        // the defaults above.
        if (vehicleCustomerId != 0) {
            XLog.d("HistoryFormVehicleInfoFragment vehicleCustomerId != 0");

            VehicleCustomer s = VehicleCustomerService.getInstance().load(vehicleCustomerId);


            initVehicleCustomer(s);
        } else {
            XLog.d("HistoryFormVehicleInfoFragment vehicleCustomerId = 0");

            if (customerId != 0) {
                XLog.d("HistoryFormVehicleInfoFragment customerId != 0");

                Customer vehicle= CustomerService.getInstance().load(customerId);
                // A failure while reading the sale event id is printed and ignored, leaving
                // saleEventId as before. initCustomer then runs on the same object.
                try {
                    saleEventId = vehicle.getSaleEventId();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                initCustomer(vehicle);
            }
        }

        // Delivery mode locks the deposit and delivery-date fields and shows the insurance expiry
        // row with the stored date, else the next-year default. Booking mode hides the frame number, VIN, plate
        // number and expiry rows.
        if(isDelivery){

            editTextBooking.setEnabled(false);
            editTextBooking.setTextColor(getResources().getColor(R.color.enable_color));
            textViewDeliveryYear.setEnabled(false);
            textViewDeliveryYear.setTextColor(getResources().getColor(R.color.enable_color));
            textViewDeliveryMonth.setEnabled(false);
            textViewDeliveryMonth.setTextColor(getResources().getColor(R.color.enable_color));
            textViewDeliveryDay.setEnabled(false);
            textViewDeliveryDay.setTextColor(getResources().getColor(R.color.enable_color));

            textViewBooking_.setVisibility(View.INVISIBLE);
            textViewBookingLabel.setTextColor(getResources().getColor(R.color.enable_color));

            textViewDeliveryLabel_.setVisibility(View.INVISIBLE);
            textViewDeliveryLabel.setTextColor(getResources().getColor(R.color.enable_color));

            linearLayoutDelivery.setVisibility(View.GONE);
            textViewDeliverySpace.setVisibility(View.GONE);

            linearLayoutExpireOn.setVisibility(View.VISIBLE);
            textViewExpireOnSpace.setVisibility(View.VISIBLE);
            if (vehicleCustomer.getExpireOn() != null) {
                textViewExpireOnYear.setText(Constants.SDF_Y.format(vehicleCustomer.getExpireOn()));
                textViewExpireOnMonth.setText(Constants.SDF_M.format(vehicleCustomer.getExpireOn()));
                textViewExpireOnDay.setText(Constants.SDF_D.format(vehicleCustomer.getExpireOn()));
            } else {
                vehicleCustomer.setExpireOn(nextYearCalendar.getTime());
            textViewExpireOnYear.setText("" + nextYearCalendar.get(Calendar.YEAR));
            textViewExpireOnMonth.setText("" + (nextYearCalendar.get(Calendar.MONTH) + 1));
            textViewExpireOnDay.setText("" + nextYearCalendar.get(Calendar.DATE));
            }

            }else{
            textViewDonePrice_.setVisibility(View.INVISIBLE);
            textViewPreferentialPrice_.setVisibility(View.INVISIBLE);
            textViewIsInsureIn_.setVisibility(View.INVISIBLE);
            linearLayoutFrameNo.setVisibility(View.GONE);
            linearLayoutVinno.setVisibility(View.GONE);
            linearLayoutPlateNumber.setVisibility(View.GONE);
            textViewFramenoSpace.setVisibility(View.GONE);
            textViewVinnoSpace.setVisibility(View.GONE);
            textViewPlatNumberSpace.setVisibility(View.GONE);
            linearLayoutExpireOn.setVisibility(View.GONE);
            textViewExpireOnSpace.setVisibility(View.VISIBLE);

            }

        // The credit period follows the pay-mode label left by the loaded data. It is cleared and
        // disabled for full payment and editable for the two installment modes.
        if(textViewPrePayMode.getText().toString()!=null&& textViewPrePayMode.getText().toString().equals("全款")) {
            editTextCreditPeriod.setText("");
            editTextCreditPeriod.setEnabled(false);
            textViewCreditPeriodLabel.setTextColor(getResources().getColor(R.color.enable_color));
        }else{
            editTextCreditPeriod.setEnabled(true);
            textViewCreditPeriodLabel.setTextColor(getResources().getColor(R.color.dark_gray));
        }

    }

    /**
     * Call this before initData. Changing it later does not redo the row layout done there, though
     * validate and the insurance listener read the new value.
     */
    public void setIsDelivery(boolean delivery) {
        isDelivery = delivery;
    }

    public boolean isHasValidated() {
        return hasValidated;
    }

    /**
     * Lets the caller mark the VIN as checked or unchecked. validate reads this flag only in
     * delivery mode.
     */
    public void setHasValidated(boolean hasValidated) {
        this.hasValidated = hasValidated;
    }

    /**
     * Replaces the remote duplicate answer. false makes validate reject the VIN once hasValidated
     * is true.
     */
    public void setExistVinNo(Boolean existVinNo) {
        isExistVinNo = existVinNo;
    }


    /**
     * Prefills from a stored Customer. The stored model text is applied only when the status is
     * not the valid-customer label, and analyModelStat then resolves it into serial and model.
     * Null flags get defaults: not insured in-house, with the next-year expiry in delivery mode,
     * and no decoration. A setChecked call that changes the check fires the group listener from
     * initView, which updates vehicleCustomer again.
     */
    private void initCustomer(Customer vehicle) {
        XLog.d("vehicle.getStatus="+(vehicle.getStatus()==null?"":vehicle.getStatus()));
        if (StringUtil.isNotEmpty(vehicle.getModelStat())&&!"有效客户".equals(vehicle.getStatus())) {
            textViewSerial.setText(vehicle.getModelStat());
            analyModelStat(vehicle.getModelStat(),vehicle.getSerialId());
        }
        vehicleCustomer.setColor(vehicle.getColor());
        if (StringUtil.isNotEmpty(vehicle.getColor())) {
            editTextVehicleColor.setText(vehicle.getColor());
        }
        // A pattern with no decimal part prints whole numbers and rounds half-even, so 12345.6
        // prints 12346 and 2500.5 prints 2500.
        DecimalFormat df = new DecimalFormat("############");
        if (vehicle.getDeposit() != null) {
            editTextBooking.setText(df.format(vehicle.getDeposit()));
            vehicleCustomer.setDeposit(vehicle.getDeposit());
        }
        // A null pay mode is stored as 0. Any other value indexes prePayModeNames, so 2 shows the
        // full-then-installment label.
        if(vehicle.getPayMode()==null){
            vehicleCustomer.setPayMode(0);
            textViewPrePayMode.setText(prePayModeNames[0]);
        }else if(vehicle.getPayMode()==0){
            textViewPrePayMode.setText(prePayModeNames[0]);
        }else{
            textViewPrePayMode.setText(prePayModeNames[vehicle.getPayMode()]);
        }
        vehicleCustomer.setScheduleDeliveryOn(vehicle.getScheduleDeliveryOn());
        if (vehicle.getScheduleDeliveryOn() != null) {
            textViewDeliveryYear.setText(Constants.SDF_Y.format(vehicle.getScheduleDeliveryOn()));
            textViewDeliveryMonth.setText(Constants.SDF_M.format(vehicle.getScheduleDeliveryOn()));
            textViewDeliveryDay.setText(Constants.SDF_D.format(vehicle.getScheduleDeliveryOn()));
        }
        if (vehicle.getBuyPriceD() != null) {
            editTextDonePrice.setText(df.format(vehicle.getBuyPriceD()));
        }

        if (vehicle.getPriceDiscountD()!= null) {
            editTextPreferentialPrice.setText(df.format(vehicle.getPriceDiscountD()));
        }

        if (StringUtil.isNotEmpty(vehicle.getGift())) {
            editTextPresentation.setText(vehicle.getGift());
        }
        if (vehicle.getIsInsureIn() == null) {
            vehicleCustomer.setIsInsureIn(false);
            if(HistoryFormVehicleInfoFragment.this.isDelivery) {
                vehicleCustomer.setExpireOn(nextYearCalendar.getTime());
                textViewExpireOnYear.setText("" + nextYearCalendar.get(Calendar.YEAR));
                textViewExpireOnMonth.setText("" + (nextYearCalendar.get(Calendar.MONTH) + 1));
                textViewExpireOnDay.setText("" + nextYearCalendar.get(Calendar.DATE));
            }else{
                vehicleCustomer.setExpireOn(null);
            }
            radioButtonInsureOut.setChecked(true);
        } else if (vehicle.getIsInsureIn()) {
            radioButtonInsureIn.setChecked(true);
        } else {
            radioButtonInsureOut.setChecked(true);
        }
        // The engine number fills the frame number field, and validate writes that field back to
        // engineNo.
        if (StringUtil.isNotEmpty(vehicle.getEngineNo())) {
            editTextFrameNo.setText(vehicle.getEngineNo());
        }
        if (StringUtil.isNotEmpty(vehicle.getVinNumber())) {
            editTextVinNo.setText(vehicle.getVinNumber());
        }
        if (StringUtil.isNotEmpty(vehicle.getCarNo())) {
            editTextPlateNumber.setText(vehicle.getCarNo());
        }
        if (StringUtil.isNotEmpty(vehicle.getDecoration())) {
            editTextExquisiteDecorate.setText(vehicle.getDecoration());
        }
        if (vehicle.getIsDecorate() == null) {
            vehicleCustomer.setIsDecorate(false);
            radioButtonIsAddNo.setChecked(true);
            editTextExquisiteDecorate.setTextColor(getResources().getColor(R.color.side_bar));
        } else if (vehicle.getIsDecorate()) {
            radioButtonIsAddYes.setChecked(true);
        } else {
            radioButtonIsAddNo.setChecked(true);
            editTextExquisiteDecorate.setText("");
        }

        // The loan period is shown as plain text, and validate parses it back with
        // Integer.parseInt.
        if (vehicle.getLoadPeriod() != null) {
            editTextCreditPeriod.setText(vehicle.getLoadPeriod() + "");
        }

    }


    /**
     * Prefills from a stored VehicleCustomer. Unlike initCustomer, a null insurance flag defaults
     * to insured in-house. The expiry is copied as stored and left blank when null, and initData
     * then fills the next-year default in delivery mode. The deal serial is taken only when it has
     * a name. The label joins serial and model names only when both the model id and name exist.
     */
    private void initVehicleCustomer(VehicleCustomer vehicle) {
        vehicleCustomer.setColor(vehicle.getColor());
        if (StringUtil.isNotEmpty(vehicle.getColor())) {
            editTextVehicleColor.setEnabled(true);
            editTextVehicleColor.setText(vehicle.getColor());
        }
        if (vehicle.getDealSerial() != null && StringUtil.isNotEmpty(vehicle.getDealSerial().getName())) {
            vehicleCustomer.setDealSerial(vehicle.getDealSerial());
            if (StringUtil.isNotEmpty(vehicle.getDealSerialModelId()) && StringUtil.isNotEmpty(vehicle.getDealSerialModelName())) {
                textViewSerial.setText(vehicle.getDealSerial().getName()+" "+vehicle.getDealSerialModelName());
                vehicleCustomer.setDealSerialModelId(vehicle.getDealSerialModelId());
                // When the stored model lists colours, the colour field stops taking focus, so
                // input goes through the picker in onClick. The list is comma separated, so
                // red,white gives two choices.
                SerialModel serialModelTmp= SerialModelService.getInstance().load(vehicle.getDealSerialModelId());
                if(serialModelTmp!=null && StringUtil.isNotEmpty(serialModelTmp.getColor())){
                    configureColors=serialModelTmp.getColor().split(",");
                    editTextVehicleColor.setFocusable(false);
                    editTextVehicleColor.setFocusableInTouchMode(false);
                }
            } else {
                textViewSerial.setText(vehicle.getDealSerial().getName());
            }
        }

        vehicleCustomer.setDeposit(vehicle.getDeposit());
        // Also prints no fraction, so a deposit of 5000.0 prints 5000.
        DecimalFormat df = new DecimalFormat("##########");
        if (vehicle.getDeposit() != null) {
            editTextBooking.setText(df.format(vehicle.getDeposit()));
        }

        if(vehicle.getPayMode()==null){
            vehicleCustomer.setPayMode(0);
            textViewPrePayMode.setText(prePayModeNames[0]);
        }else if(vehicle.getPayMode()==0){
            textViewPrePayMode.setText(prePayModeNames[0]);
        }else{
            textViewPrePayMode.setText(prePayModeNames[vehicle.getPayMode()]);
        }

        if(vehicle.getIsDecorate()==null){
            vehicleCustomer.setIsDecorate(false);
            radioButtonIsAddNo.setChecked(true);

            editTextExquisiteDecorate.setTextColor(getResources().getColor(R.color.side_bar));
        }else if(vehicle.getIsDecorate()){
            radioButtonIsAddYes.setChecked(true);
        }else{
            radioButtonIsAddNo.setChecked(true);
        }

        vehicleCustomer.setScheduleDeliveryOn(vehicle.getScheduleDeliveryOn());
        if (vehicle.getScheduleDeliveryOn() != null) {
            textViewDeliveryYear.setText(Constants.SDF_Y.format(vehicle.getScheduleDeliveryOn()));
            textViewDeliveryMonth.setText(Constants.SDF_M.format(vehicle.getScheduleDeliveryOn()));
            textViewDeliveryDay.setText(Constants.SDF_D.format(vehicle.getScheduleDeliveryOn()));
        }
        if (vehicle.getBuyPriceD() != null) {
            editTextDonePrice.setText(df.format(vehicle.getBuyPriceD()));
        }

        if (vehicle.getPriceDiscountD()!= null) {
            editTextPreferentialPrice.setText(df.format(vehicle.getPriceDiscountD()));
        }

        if (StringUtil.isNotEmpty(vehicle.getGift())) {
            editTextPresentation.setText(vehicle.getGift());
        }
        if (vehicle.getIsInsureIn() == null) {
            vehicleCustomer.setIsInsureIn(true);
            radioButtonInsureIn.setChecked(true);
        } else if (vehicle.getIsInsureIn()) {
            radioButtonInsureIn.setChecked(true);
        } else {
            radioButtonInsureOut.setChecked(true);
        }
        if (StringUtil.isNotEmpty(vehicle.getEngineNo())) {
            editTextFrameNo.setText(vehicle.getEngineNo());
        }
        if (StringUtil.isNotEmpty(vehicle.getVinNumber())) {
            editTextVinNo.setText(vehicle.getVinNumber());
        }
        if (StringUtil.isNotEmpty(vehicle.getCarNo())) {
            editTextPlateNumber.setText(vehicle.getCarNo());
        }
        if (StringUtil.isNotEmpty(vehicle.getDecoration())) {
            editTextExquisiteDecorate.setText(vehicle.getDecoration());
        }

        if (vehicle.getLoadPeriod() != null) {
            editTextCreditPeriod.setText(vehicle.getLoadPeriod() + "");
        }

        if (vehicle.getLoadPeriod() != null) {
            editTextCreditPeriod.setText(vehicle.getLoadPeriod() + "");
        }

        vehicleCustomer.setExpireOn(vehicle.getExpireOn());
        if (vehicle.getExpireOn() != null) {
            textViewExpireOnYear.setText(Constants.SDF_Y.format(vehicle.getExpireOn()));
            textViewExpireOnMonth.setText(Constants.SDF_M.format(vehicle.getExpireOn()));
            textViewExpireOnDay.setText(Constants.SDF_D.format(vehicle.getExpireOn()));
        }else{
            textViewExpireOnYear.setText("");
            textViewExpireOnMonth.setText("");
            textViewExpireOnDay.setText("");
        }

    }


    /**
     * Checks a typed VIN. It upper-cases the text and rejects empty or non-17-character input with
     * a toast, using a red background for the length case. It then runs the local duplicate check
     * and asks the server only when that check did not block. A 16-character entry stops at the
     * length check, and no lookup runs.
     */
    public void validateVIN(String s) {

        String vinNo = s.toUpperCase();

        if (vinNo == null || "".equals(vinNo)) {
            UIUtil.toastCenter("车架号必填，请确认");
            try {
                UIUtil.hideKeypad(getActivity());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return;
        }else{
            editTextVinNo.setBackgroundColor(Color.WHITE);
        }

        if (vinNo != null && vinNo.length() != 17) {
            XLog.e(vinNo + "666666666666");
            UIUtil.toastCenter("请输入正确的17位车架号");
            editTextVinNo.setBackgroundColor(Color.RED);
            try {
                UIUtil.hideKeypad(getActivity());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return;
        }else{
            editTextVinNo.setBackgroundColor(Color.WHITE);
        }


            // true means an unsynced local duplicate was found and already reported, so the server
            // is not asked.
            if (loacalValideVin(vinNo)) {
                XLog.d("9999999999999 loacalValideVin true");
            } else {
                remoteValideVin(vinNo);
            }
    }

    /**
     * Looks up a customer record through getByVINOwn. It returns true and marks the field red only
     * when a record exists and is not synced. A synced record returns false and leaves the
     * decision to the server. No record turns the field white and returns false.
     */
    public boolean loacalValideVin(String vinNo) {
        Customer vinCustomer = CustomerService.getInstance().getByVINOwn(vinNo);
        if(vinCustomer!=null && vinCustomer.getIsSync()){
            return false;
        }else if (vinCustomer != null){
            editTextVinNo.setBackgroundColor(Color.RED);
            UIUtil.toastCenter("车架号已存在");
            return true;
        }else{
            editTextVinNo.setBackgroundColor(Color.WHITE);
        }
        return false;
    }

    /**
     * Returns the value validate stored, not the live field text.
     */
    public String getVinNo() {
        return vinNo;
    }

    public void setVinNo(String vinNo) {
        this.vinNo = vinNo;
    }

    public EditText getEditTextVinNo() {
        return editTextVinNo;
    }

    public void setEditTextVinNo(EditText editTextVinNo) {
        this.editTextVinNo = editTextVinNo;
    }

    /**
     * Asks the server whether the VIN may be used. Any successful response sets hasValidated, even
     * one without data. On failure isExistVinNo becomes false while hasValidated keeps its value.
     * validate therefore blocks on that failure only if an earlier answer had already set the
     * flag.
     */
    public void remoteValideVin(String vinNo){
        CustomerRemoteService.getInstance().validateVin(vinNo, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                hasValidated=true;

                // A response without data counts as answered but leaves isExistVinNo unchanged.
                if(response==null||response.getData()==null){
                    return;
                }
                // Expects a JSON object with a boolean res member. {"res":true} keeps the field
                // white, and {"res":false} marks it red with the duplicate toast.
                JsonObject jo = (JsonObject) new JsonParser().parse(response.getData());
                isExistVinNo=jo.get("res").getAsBoolean();
                XLog.d("UUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUUU hasValidated="+hasValidated+",isExistVinNo="+isExistVinNo);
                if(!isExistVinNo){
                    editTextVinNo.setBackgroundColor(Color.RED);
                    UIUtil.toastCenter("车架号已存在");
                    return;
                }else{
                    editTextVinNo.setBackgroundColor(Color.WHITE);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                isExistVinNo=false;
            }
        });
    }

    /**
     * Page analytics follow visibility. Becoming visible starts the page and resumes the session
     * under the name CustomerFormFragment, and hiding ends both.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MobclickAgent.onPageStart("CustomerFormFragment"); //统计页面
            MobclickAgent.onResume(getActivity());          //统计时长
        } else {
            MobclickAgent.onPageEnd("CustomerFormFragment");
            MobclickAgent.onPause(getActivity());
        }
    }

    /**
     * @desc 点击事件设置
     */
    @Override
    public void onClick(View view) {
        // Tap tracing brackets the whole switch. No case returns early, so the exit call after it
        // runs for every tap.
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            // An empty delivery date part opens the date picker directly. A filled one first asks
            // whether to clear all three parts or pick again. Clearing empties only the text
            // views, and validate in booking mode then rejects the empty date.
            case R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_year:
                if(textViewDeliveryYear.getText().toString().equals("")){
                    showDeliveryYear();
                }else {
                    UIUtil.confirm(getActivity(), "提示", null, "取消选择", new DialogInterface.OnClickListener() {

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
                }
                break;
            // Month part, with the same clear-or-repick prompt. All three parts open the same
            // full-date picker.
            case R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_month:
                if(textViewDeliveryMonth.getText().toString().equals("")){
                    showDeliveryYear();
                }else {
                    UIUtil.confirm(getActivity(), "提示", null, "取消选择", new DialogInterface.OnClickListener() {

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
                }
                break;
            // Day part, handled like the year and month parts.
            case R.id.text_view_history_form_vehicle_info_fragment_estimate_delivery_day:
                if(textViewDeliveryDay.getText().toString().equals("")){
                    showDeliveryYear();
                }else {
                    UIUtil.confirm(getActivity(), "提示", null, "取消选择", new DialogInterface.OnClickListener() {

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
                }
                break;
            // The chosen purchase method updates both the label and vehicleCustomer's pay mode.
            case R.id.text_view_customer_form_new_info_fragment_pre_pay_mode:
                showPrePayModeDialog();
                break;
            // With the hasOnlyOneBrand preference set, the brand list is skipped and the model
            // list opens directly. Both screens report back under RESULT_CODE_SERIAL, and the
            // brand list also receives fromBookingOrDelivery=true.
            case R.id.text_view_history_form_vehicle_info_fragment_serial:
                if (!PreferencesUtil.getBoolean("hasOnlyOneBrand")) {
                    Intent intentBrand = new Intent(getActivity(), BrandListScreen.class);
                    intentBrand.putExtra("fromBookingOrDelivery",true);
                    startActivityForResult(intentBrand, RESULT_CODE_SERIAL);
                }else {
                    startActivityForResult(new Intent(getActivity(), SerialModelByBrandListScreen.class), RESULT_CODE_SERIAL);
                }
                break;
            // The colour picker opens only when the chosen model provided colours. Otherwise this
            // tap does nothing and the field is typed into. A checked item of -1 preselects
            // nothing, and a pick replaces the text and closes the dialog.
            case R.id.edit_text_history_form_vehicle_info_fragment_vehicle_color:
                if(configureColors!=null&&configureColors.length>0) {
                    int configureColorCheckedItem=-1;

                    UIUtil.singleChoice(getActivity(), "选择外观颜色", null, null, null, null, null, configureColors, configureColorCheckedItem, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int position) {
                            editTextVehicleColor.setText(configureColors[position]);
                            di.dismiss();
                        }
                    });
                }
                break;
            // Expiry date parts. An empty part opens the picker. Otherwise the first prompt button
            // leaves the date unchanged and the second reopens the picker. The insurance listener
            // disables these parts when the car is not insured in-house.
            case R.id.text_view_history_form_vehicle_info_fragment_expire_on_year:
                if(textViewExpireOnYear.getText().toString().equals("")){
                    showExpireOnYear();
                }else {
                    UIUtil.confirm(getActivity(), "提示", null, "取消选择", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, "重新选择", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showExpireOnYear();
                        }

                    });
                }
                break;
            // Month part of the expiry, with the same behaviour as the year part.
            case R.id.text_view_history_form_vehicle_info_fragment_expire_on_month:
                if(textViewExpireOnMonth.getText().toString().equals("")){
                    showExpireOnYear();
                }else {
                    UIUtil.confirm(getActivity(), "提示", null, "取消选择", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, "重新选择", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showExpireOnYear();
                        }

                    });
                }
                break;
            // Day part of the expiry, with the same behaviour as the year part.
            case R.id.text_view_history_form_vehicle_info_fragment_expire_on_day:
                if(textViewExpireOnDay.getText().toString().equals("")){
                    showExpireOnYear();
                }else {
                    UIUtil.confirm(getActivity(), "提示", null, "取消选择", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, "重新选择", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showExpireOnYear();
                        }

                    });
                }
                break;
            // Offers two VIN sources. Scanning starts the card scan screen with request code
            // VIN_RESULT, and choosing starts the VIN brand screen with request code 671.
            // onActivityResult copies the text each returns under the RESULT extra into the VIN
            // field.
            case R.id.vin_img_btn:
                new VinInputModeChooseDiaog(getActivity(), new VinInputModeChooseDiaog.VinListener() {
                    @Override
                    public boolean scanVin() {
                        startActivityForResult(new Intent(getActivity(), ISCardScanActivity.class), VIN_RESULT);
                        return true;
                    }

                    @Override
                    public boolean chooseVin() {
                        Intent intentVinChoose = new Intent(getActivity(), VINBrandScreen.class);
                        startActivityForResult(intentVinChoose, 671);
                        return true;
                    }
                });
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Opens the date dialog at nextYearCalendar. The save callback returns false with a toast for
     * dates before todayZero, which tells the dialog the date was not accepted. Otherwise it
     * writes the year, month and day parts and the expiry on vehicleCustomer.
     */
    protected void showExpireOnYear() {

        UIUtil.date(getActivity(), nextYearCalendar.getTime(), new UIUtil.DateDialogSaveListener() {

            @Override
            public boolean save(Date date) {

                // before compares instants, so any time later today is at or after midnight and
                // passes.
                if (date.before(todayZero)) {
                    UIUtil.toastLong("不能选择今日之前的日期！");
                    return false;
                }

                textViewExpireOnYear.setText(Constants.SDF_Y.format(date));
                textViewExpireOnMonth.setText(Constants.SDF_M.format(date));
                textViewExpireOnDay.setText(Constants.SDF_D.format(date));
                vehicleCustomer.setExpireOn(date);
                return true;
            }
        });


    }



    /**
     * Applies the same rule to the scheduled delivery date, with no starting date passed. An
     * accepted date fills the three parts and is stored as scheduleDeliveryOn.
     */
    protected void showDeliveryYear() {

        UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {

            @Override
            public boolean save(Date date) {

                if (date.before(todayZero)) {
                    UIUtil.toastLong("不能选择今日之前的日期！");
                    return false;
                }

                textViewDeliveryYear.setText(Constants.SDF_Y.format(date));
                textViewDeliveryMonth.setText(Constants.SDF_M.format(date));
                textViewDeliveryDay.setText(Constants.SDF_D.format(date));
                vehicleCustomer.setScheduleDeliveryOn(date);
                return true;
            }
        });


    }

    /**
     * @desc 校验表单，返回true表示校验未通过
     */
    public boolean validate() {

        // The checks run in this order: model, colour, mode-specific prices and dates, the
        // discount rule, then the VIN in delivery mode. Each failure shows a toast, usually marks
        // the field red and hides the keypad. Values are copied into vehicleCustomer as checks
        // pass, so an early failure leaves later fields on it unchanged.
        if (textViewSerial.getText().toString().equals("")) {
            UIUtil.toastCenter("请选择车型，请确认");
            textViewSerial.setBackgroundColor(Color.RED);
            textViewSerial.requestFocus();
            try {
                UIUtil.hideKeypad(getActivity());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return true;
        } else {
            textViewSerial.setBackgroundColor(Color.WHITE);
        }
        if (editTextVehicleColor.getText().toString().equals("")) {
            UIUtil.toastCenter("请输入外观颜色，请确认");
            editTextVehicleColor.setBackgroundColor(Color.RED);
            editTextVehicleColor.requestFocus();
            try {
                UIUtil.hideKeypad(getActivity());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return true;
        } else {
            editTextVehicleColor.setBackgroundColor(Color.WHITE);
            // The colour is stored trimmed, and only after it passed.
            vehicleCustomer.setColor(editTextVehicleColor.getText().toString().trim());
        }

        // In booking mode the deposit and delivery date are required, and the deal price is
        // optional.
        if(!isDelivery) {
            String  orderM="";
            // Commas from the price formatting are removed before parsing, so 1,500 becomes 1500.
            if(!editTextBooking.getText().toString().equals("")){
                orderM = editTextBooking.getText().toString().replace(",", "");
            }
            if (editTextBooking.getText().toString().equals("")) {
                UIUtil.toastCenter("请输入订金，请确认");
                editTextBooking.setBackgroundColor(Color.RED);
                editTextBooking.requestFocus();
                try {
                    UIUtil.hideKeypad(getActivity());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return true;
            } else {
                editTextBooking.setBackgroundColor(Color.WHITE);
            }

            try{
                // A deposit below 100 fails, so 99 stops here and 100 passes. A parse exception at
                // this step is ignored.
                if(Double.valueOf(orderM)<100){
                    UIUtil.toastCenter("订金不能小于100元");
                    editTextBooking.setBackgroundColor(Color.RED);
                    editTextBooking.requestFocus();
                    try {
                        UIUtil.hideKeypad(getActivity());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    return true;
                }
            }catch (Exception e){

            }

            // The stored deposit is the comma-free value parsed again.
            vehicleCustomer.setDeposit(Double.valueOf(orderM));

            // All three date parts must be filled. The date itself was already stored on
            // vehicleCustomer by the picker.
            if (textViewDeliveryYear.getText().toString().equals("") || textViewDeliveryMonth.getText().toString().equals("") || textViewDeliveryDay.getText().toString().equals("")) {
                UIUtil.toastCenter("请选择预计交车日期，请确认");
                textViewDeliveryYear.setBackgroundColor(Color.RED);
                textViewDeliveryMonth.setBackgroundColor(Color.RED);
                textViewDeliveryDay.setBackgroundColor(Color.RED);
                textViewDeliveryYear.requestFocus();

                try {
                    UIUtil.hideKeypad(getActivity());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return true;
            } else {
                textViewDeliveryYear.setBackgroundColor(Color.WHITE);
                textViewDeliveryMonth.setBackgroundColor(Color.WHITE);
                textViewDeliveryDay.setBackgroundColor(Color.WHITE);

            }

            String dealM="";
            if(!editTextDonePrice.getText().toString().equals("")){
                dealM = editTextDonePrice.getText().toString().replace(",", "");
            }
            // An empty deal price passes. A filled one must be at least 100, so 99.5 fails.
            if (!TextUtils.isEmpty(dealM) && Double.valueOf(dealM) < 100) {
                UIUtil.toastCenter("成交价格不能小于100元");
                editTextDonePrice.setBackgroundColor(Color.RED);
                editTextDonePrice.requestFocus();
                try {
                    UIUtil.hideKeypad(getActivity());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return true;
            } else {
                editTextDonePrice.setBackgroundColor(Color.WHITE);
            }

        }else{

            // In delivery mode the deal price and discount are both required, and the price must
            // be at least 100.
            if(editTextDonePrice.getText().toString().equals("")) {
                UIUtil.toastCenter("请输入成交价格，请确认");
                editTextDonePrice.setBackgroundColor(Color.RED);
                editTextDonePrice.requestFocus();
                try{
                    UIUtil.hideKeypad(getActivity());
                }catch (Exception e){
                    e.printStackTrace();
                }

                return true;
            }

            String dealM = "";
            if (!editTextDonePrice.getText().toString().equals("")) {
                dealM = editTextDonePrice.getText().toString().replace(",", "");
            }
            if (!TextUtils.isEmpty(dealM) && Double.valueOf(dealM) < 100) {
                UIUtil.toastCenter("成交价格不能小于100元");
                editTextDonePrice.requestFocus();
                try {
                    UIUtil.hideKeypad(getActivity());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return true;
            } else {
                editTextDonePrice.setBackgroundColor(Color.WHITE);
            }

            if(editTextPreferentialPrice.getText().toString().equals("")) {
                UIUtil.toastCenter("请输入车价优惠，请确认");
                editTextPreferentialPrice.setBackgroundColor(Color.RED);
                editTextPreferentialPrice.requestFocus();
                try{
                    UIUtil.hideKeypad(getActivity());
                }catch (Exception e){
                    e.printStackTrace();
                }
                return true;
            }else {
                editTextPreferentialPrice.setBackgroundColor(Color.WHITE);

            }
        }

        // Prices are stored whenever they are filled, in either mode.
        String dealPrice = "";
        if (!editTextDonePrice.getText().toString().equals("")) {
            dealPrice = editTextDonePrice.getText().toString().trim().replace(",", "");
            vehicleCustomer.setBuyPriceD(Double.valueOf(dealPrice));
        }

        String preferential = "";
        if (!editTextPreferentialPrice.getText().toString().equals("")) {
            preferential = editTextPreferentialPrice.getText().toString().trim().replace(",", "");
            vehicleCustomer.setPriceDiscountD(Double.valueOf(preferential));
        }

        // The discount may not exceed the deal price, compared as floats. A price of 150,000 with
        // a discount of 160,000 fails, and equal values pass.
        if (!editTextDonePrice.getText().toString().equals("") && !editTextPreferentialPrice.getText().toString().equals("")) {
            dealPrice = editTextDonePrice.getText().toString().trim().replace(",", "");
            if (Float.valueOf(preferential) > Float.valueOf(dealPrice)) {
                UIUtil.toastCenter("车价优惠不能大于成交价格，请确认");
                editTextDonePrice.setBackgroundColor(Color.RED);
                editTextPreferentialPrice.setBackgroundColor(Color.RED);
                editTextDonePrice.requestFocus();

                try {
                    UIUtil.hideKeypad(getActivity());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return true;
            } else {
                editTextPreferentialPrice.setBackgroundColor(Color.WHITE);
                editTextDonePrice.setBackgroundColor(Color.WHITE);
            }
        }

        // In delivery mode the VIN is required, must be exactly 17 characters after trimming, and
        // must not be a known duplicate.
        if (isDelivery) {
            if (editTextVinNo.getText().toString() == null || "".equals(editTextVinNo.getText().toString())) {
                UIUtil.toastCenter("车架号必填，请确认");
                try {
                    UIUtil.hideKeypad(getActivity());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return true;
            }

            // Trimming comes first, so 17 characters plus a trailing space still pass.
            if (editTextVinNo.getText().toString() != null && editTextVinNo.getText().toString().trim().length() != 17) {
                UIUtil.toastCenter("请输入正确的17位车架号");

                try {
                    UIUtil.hideKeypad(getActivity());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return true;
            }

            // Saved in upper case for getVinNo. The field text itself is not changed.
            setVinNo(editTextVinNo.getText().toString().trim().toUpperCase());

            // Without a remote answer, the local unsynced-duplicate check decides here. With a
            // remote answer, a false isExistVinNo blocks saving and shows message when it is set,
            // instead of the default text.
            if (!hasValidated) {
                if (editTextVinNo.getText().toString() != null) {

                    if (loacalValideVin(editTextVinNo.getText().toString().trim())) {
                        return true;
                    }

                        if (hasValidated && !isExistVinNo) {
                            UIUtil.toastCenter("车架号已存在");
                        return true;
                    }
                }
            }else if (!isExistVinNo) {
                if(message!=null) {
                   UIUtil.toastCenter(message);
                   return true;
               }
                UIUtil.toastCenter("车架号已存在");
                return true;
            }
        }

        // Optional texts are stored as empty strings when blank, which overwrites earlier values.
        if (StringUtil.isNotEmpty(editTextPresentation.getText().toString())) {
            vehicleCustomer.setGift(editTextPresentation.getText().toString());
        } else {
            vehicleCustomer.setGift("");
        }

        if (StringUtil.isNotEmpty(editTextFrameNo.getText().toString())) {
            vehicleCustomer.setEngineNo(editTextFrameNo.getText().toString());
        } else {
            vehicleCustomer.setEngineNo("");
        }
        if (StringUtil.isNotEmpty(editTextVinNo.getText().toString())) {
            vehicleCustomer.setVinNumber(editTextVinNo.getText().toString());
        } else {
            vehicleCustomer.setVinNumber("");
        }
        if (StringUtil.isNotEmpty(editTextPlateNumber.getText().toString())) {
            vehicleCustomer.setCarNo(editTextPlateNumber.getText().toString());
            // A plate number outside the new-customer delivery flow needs a sale event id from the
            // loaded customer. A null lastState skips this check.
            if(lastState!=null&&!lastState.equals("新建客户的交车")){
                if("".equals(saleEventId) || saleEventId==null){
                    UIUtil.toastCenter("客户事件获取错误，请重试");
                    return true;
                } else {
                    XLog.d("从新建客户页面调到的交车页面");
                }
            }
        }

        if (StringUtil.isNotEmpty(editTextExquisiteDecorate.getText().toString())) {
            vehicleCustomer.setDecoration(editTextExquisiteDecorate.getText().toString());
        } else {
            vehicleCustomer.setDecoration("");
        }

        // Maps the label back to its index in prePayModeNames. A label not in the array leaves
        // payMode as it was.
        if(StringUtil.isNotEmpty(textViewPrePayMode.getText().toString())) {
            for(int i=0;i<prePayModeNames.length;i++){
                if(textViewPrePayMode.getText().toString().equals(prePayModeNames[i])){
                    vehicleCustomer.setPayMode(i);
                }
            }
        }

        // A non-numeric credit period is printed and ignored, which keeps the previous loadPeriod.
        if(StringUtil.isNotEmpty(editTextCreditPeriod.getText().toString())) {
            try {
                vehicleCustomer.setLoadPeriod(Integer.parseInt(editTextCreditPeriod.getText().toString().trim()));
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Every check passed, and vehicleCustomer now holds the form values.
        return false;

    }

    /**
     * Two switches run in sequence. The first matches the request code for model selection, and
     * the second matches the result code for VIN input. A null intent, as when a screen closes
     * without data, ends processing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case RESULT_CODE_SERIAL:
                // Selecting a model resets colour and model details. The colour label returns to
                // its normal colour and the colour field is re-enabled. A missing serial id stops
                // before the reset below. An id with no stored serial stops after the field, model
                // id, model name and colour choices were cleared.
                textViewColorLabel.setTextColor(getResources().getColor(R.color.dark_gray));
                editTextVehicleColor.setEnabled(true);
                String serialId = data.getStringExtra("key_serial_id");
                if (serialId == null) {
                    UIUtil.toastLong("车型选择失败");
                    return;
                }
                serial = SerialService.getInstance().load(serialId);
                configureColors=null;
                editTextVehicleColor.setText("");
                vehicleCustomer.setDealSerialModelId("");
                vehicleCustomer.setDealSerialModelName("");
                if (serial == null) {
                    UIUtil.toastLong("车型选择失败");
                    return;
                }
                // When a model was chosen, its comma-separated colours switch the colour field to
                // picker-only input. With no colours, or with only a serial, the field becomes
                // typeable again. The label reads serial name, a space, then model name.
                boolean hasSerialModel = data.getBooleanExtra("key_has_serial_model", false);
                if (hasSerialModel) {

                    String serialModelId = data.getStringExtra("key_serial_model_id");
                    SerialModelService.getInstance().load(serialModelId);
                    String serialModelName = data.getStringExtra("key_serial_model_name");
                    String serialModelColors=data.getStringExtra("key_serial_model_color");
                    if(StringUtil.isNotEmpty(serialModelColors)){
                        configureColors=serialModelColors.split(",");
                        editTextVehicleColor.setFocusable(false);
                        editTextVehicleColor.setFocusableInTouchMode(false);
                    }else{
                        configureColors=null;
                        editTextVehicleColor.setFocusable(true);
                        editTextVehicleColor.setFocusableInTouchMode(true);
                    }
                    textViewSerial.setText(serial.getName() + " " + serialModelName);
                    vehicleCustomer.setDealSerialModelId(serialModelId);
                    vehicleCustomer.setDealSerialModelName(serialModelName);

                } else {
                    textViewSerial.setText(serial.getName());
                    configureColors=null;
                    editTextVehicleColor.setFocusable(true);
                    editTextVehicleColor.setFocusableInTouchMode(true);
                }
                vehicleCustomer.setDealSerial(serial);
                textViewSerial.setBackgroundColor(Color.WHITE);
                break;

            default:
                break;
        }

        // Each VIN source returns its text in the RESULT extra. Placing the text in the field
        // clears hasValidated through the VIN text watcher, so the next check starts fresh.
        switch (resultCode) {
            //vin码扫描结果返回
            case VIN_RESULT:
                String result = data.getStringExtra("RESULT");
                if (result != null) {
                    editTextVinNo.setText(result);
                }
                break;

            case VIN_CHOOSE_RESULT:
                String resultChoosed = data.getStringExtra("RESULT");
                if (resultChoosed != null) {
                    editTextVinNo.setText(resultChoosed);
                }
                break;
            case 671:
                String resultChoosedVin = data.getStringExtra("RESULT");
                if (resultChoosedVin != null) {
                    editTextVinNo.setText(resultChoosedVin);
                }
                break;

            default:
                break;
        }
    }

    /**
     * @desc 显示预支付方式选择对话框
     */
    private void showPrePayModeDialog() {
        // Opens the purchase method chooser with the current label preselected, or none when
        // payMode is null. The save callback maps the chosen label to its index. Full payment
        // clears and disables the credit period, and the other two modes enable it. An empty
        // choice shows a toast and returns false.
        new PreDialog(getActivity(), "购买方式", vehicleCustomer.getPayMode()==null?null:prePayModeNames[vehicleCustomer.getPayMode()], prePayModeNames, textViewPrePayMode, new PreDialog.PreSaveListener() {
            @Override
            public boolean save(String Pre) {
                boolean valid = true;
                if (Pre != null && !"".equals(Pre)) {
                    textViewPrePayMode.setText(Pre);
                    for(int i=0;i<prePayModeNames.length;i++){
                        if(Pre.equals(prePayModeNames[i])){
                            vehicleCustomer.setPayMode(i);
                        }
                    }
                    if(Pre.equals("全款")) {
                        editTextCreditPeriod.setText("");
                        editTextCreditPeriod.setEnabled(false);
                        textViewCreditPeriodLabel.setTextColor(getResources().getColor(R.color.enable_color));
                    }else{
                        editTextCreditPeriod.setEnabled(true);
                        textViewCreditPeriodLabel.setTextColor(getResources().getColor(R.color.dark_gray));
                    }
                } else {
                    UIUtil.toastLong("请选择购买方式");
                    valid = false;
                }
                return valid;
            }
        },"payMode");
    }

    /**
     * Splits stored model text at each ' 20'. Element 0 names the serial, and element 1 with 20
     * put back names the model. 'Sedan 2020 1.5T' looks up serial 'Sedan' and model '2020 1.5T'. A
     * found model supplies the id, name and colours. Otherwise the whole text becomes the model
     * name, and serialId, when present, becomes the model id. Text without ' 20' sets only the
     * serial.
     */
    private void analyModelStat(String modelStat, String serialId){
        if (StringUtil.isNotEmpty(modelStat)) {

            // With model text present, the colour field is editable until a model with colours
            // makes it picker-only.
            editTextVehicleColor.setEnabled(true);
            editTextVehicleColor.setFocusable(true);
            editTextVehicleColor.setFocusableInTouchMode(true);

            Serial serialTmp = SerialService.getInstance().getByName(modelStat.split(" 20")[0]);
            if (serialTmp != null) {
                vehicleCustomer.setDealSerial(serialTmp);
            }
            if (modelStat.split(" 20").length > 1) {
                SerialModel serialModelChoosed = SerialModelService.getInstance().getByName("20" + modelStat.split(" 20")[1]);
                if (serialModelChoosed != null) {
                    if(StringUtil.isNotEmpty(serialModelChoosed.getColor())){
                        configureColors=serialModelChoosed.getColor().split(",");
                        editTextVehicleColor.setFocusable(false);
                        editTextVehicleColor.setFocusableInTouchMode(false);
                    }
                    vehicleCustomer.setDealSerialModelId(serialModelChoosed.getSerialModelId());
                    vehicleCustomer.setDealSerialModelName(serialModelChoosed.getModel());

                } else {
                    vehicleCustomer.setDealSerialModelName(modelStat);
                    if(StringUtil.isNotEmpty(serialId)) {
                        vehicleCustomer.setDealSerialModelId(serialId);
                    }

                }
            }
        }else{
            // Empty model text disables the colour field.
            editTextVehicleColor.setEnabled(false);
            editTextVehicleColor.setFocusableInTouchMode(false);
        }
    }

    /**
     * Reformats the deposit with thousands separators whenever its comma-free text differs from
     * StringUtil.lastPriceDigits. The setText call re-enters this watcher, and the cursor is
     * moved to the end of the reformatted text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        private CharSequence tempStr;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable edt) {

            if (!StringUtil.lastPriceDigits.equals((editTextBooking.getText().toString()).trim().replaceAll(",", ""))) {
                editTextBooking.setText(StringUtil.addComma((editTextBooking.getText().toString()).trim().replaceAll(",", ""), editTextBooking));
                //光标移到末尾
                editTextBooking.setSelection(StringUtil.addComma((editTextBooking.getText().toString()).trim().replaceAll(",", ""), editTextBooking).length());
            }
        }
    };

    /**
     * Applies the same comma reformatting as the deposit watcher to the deal price field.
     */
    private TextWatcher textWatcherSix = new TextWatcher() {
        private CharSequence tempStr;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable edt) {

            if (!StringUtil.lastPriceDigits.equals((editTextDonePrice.getText().toString()).trim().replaceAll(",", ""))) {
                editTextDonePrice.setText(StringUtil.addComma((editTextDonePrice.getText().toString()).trim().replaceAll(",", ""), editTextDonePrice));
                //光标移到末尾
                editTextDonePrice.setSelection(StringUtil.addComma((editTextDonePrice.getText().toString()).trim().replaceAll(",", ""), editTextDonePrice).length());
            }
        }

    };

    /**
     * Applies the same comma reformatting as the deposit watcher to the discount field.
     */
    private TextWatcher textWatcherSix2 = new TextWatcher() {
        private CharSequence tempStr;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable edt) {

            if (!StringUtil.lastPriceDigits.equals((editTextPreferentialPrice.getText().toString()).trim().replaceAll(",", ""))) {
                editTextPreferentialPrice.setText(StringUtil.addComma((editTextPreferentialPrice.getText().toString()).trim().replaceAll(",", ""), editTextPreferentialPrice));
                //光标移到末尾
                editTextPreferentialPrice.setSelection(StringUtil.addComma((editTextPreferentialPrice.getText().toString()).trim().replaceAll(",", ""), editTextPreferentialPrice).length());
            }
        }

    };

    /**
     * Colour choices of the selected model. null means the colour field is typed into instead of
     * picked. initVehicleCustomer, analyModelStat and onActivityResult set it, and the colour tap
     * in onClick reads it.
     */
    private String[] configureColors=null;

}
