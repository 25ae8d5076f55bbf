/*
 * Runs a customer form for a sales consultant. For a new customer it fills in defaults, and for a
 * stored one it fills the views from the local record. It keeps the age group, profession,
 * marketing campaign and province-city-county lookups in step with the server, falling back to a
 * local cache when a request fails. Saving is a chain: save checks the name, validatePhone checks
 * the source and the phone locally and then remotely, validateCarNo checks a typed plate, and
 * saveCustomer stores the entity locally and, for a customer the server already knows, sends an
 * update. The same phone check also runs when the phone field loses focus, but in that mode it
 * only reports. Every step works on the shared customer field, the hasValidated flag and the
 * campaign and region state.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.AgeGroup;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.Profession;
import cn.obrotec.sa.dto.base.AgeGroupDTO;
import cn.obrotec.sa.dto.base.CitiesDTO;
import cn.obrotec.sa.dto.base.MarketingCampaignDTO;
import cn.obrotec.sa.dto.base.ProfessionDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.AgeGroupRemoteService;
import cn.obrotec.sa.remote.service.base.CitiesRemoteService;
import cn.obrotec.sa.remote.service.base.MarketingCampaignRemoteService;
import cn.obrotec.sa.remote.service.base.ProfessionRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.AgeGroupService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.service.base.ProfessionService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.BrandListScreen;
import cn.obrotec.sa.ui.HistoryFormSourceScreen;
import cn.obrotec.sa.ui.MarketingCampaignListScreen;
import cn.obrotec.sa.ui.dialog.PreDialog;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Fragment that acts as the click listener for its lookup text views; the screens it starts with
 * request codes report back through onActivityResult.
 */
@NBSInstrumented
public class CustomerFormVehicleFragment extends StateFragment implements View.OnClickListener {

    @InjectView(R.id.linear_layout_customer_form_new_info_vehicle_fragment_remark)
    private LinearLayout linearLayoutRemark;

    @InjectView(R.id.linear_layout_customer_form_new_info_vehicle_fragment_vinno)
    private LinearLayout linearLayoutVinno;

    @InjectView(R.id.linear_layout_customer_form_new_info_vehicle_fragment_isInsureIn)
    private LinearLayout linearLayoutIsInsureIn;

    @InjectView(R.id.linear_layout_customer_form_new_info_vehicle_fragment_vehicle_color)
    private LinearLayout linearLayoutColor;

    @InjectView(R.id.linear_layout_customer_form_new_info_vehicle_fragment_plate_number)
    private LinearLayout linearLayoutPlateNumber;

    @InjectView(R.id.linear_layout_customer_form_new_info_vehicle_fragment_preferential_price)
    private LinearLayout linearLayoutPreferentialPrice;

    @InjectView(R.id.linear_layout_customer_form_new_info_vehicle_fragment_payment)
    private LinearLayout linearLayoutPayment;

    @InjectView(R.id.linear_layout_customer_form_new_info_vehicle_fragment_buy_on)
    private LinearLayout linearLayoutBuyCar;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_create_reason)
    private TextView textViewCreateReason;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_age_group)
    private TextView textViewAgeGroup;

    /**
     * Age group choices for the age group dialog. The array starts empty and is replaced by
     * initBase's remote result or its local fallback, so a tap before either arrives hands the
     * dialog an empty array.
     */
    private String[] ageGroupNames = new String[] {};

    @InjectView(R.id.radio_group_customer_form_new_info_vehicle_fragment_sex)
    private RadioGroup radioGroupSex;

    @InjectView(R.id.radio_group_customer_form_new_info_vehicle_fragment_profile)
    private RadioGroup radioGroupProfile;

    @InjectView(R.id.radio_button_customer_form_new_info_vehicle_fragment_male)
    private RadioButton radioButtonMale;

    @InjectView(R.id.radio_button_customer_form_new_info_vehicle_fragment_female)
    private RadioButton radioButtonFemale;

    @InjectView(R.id.radio_button_customer_form_new_info_vehicle_fragment_public)
    private RadioButton radioButtonPublic;

    @InjectView(R.id.radio_button_customer_form_new_info_vehicle_fragment_private)
    private RadioButton radioButtonPrivate;

    @InjectView(R.id.edit_text_customer_form_new_info_vehicle_fragment_name)
    private EditText editTextName;

    @InjectView(R.id.edit_text_customer_form_new_info_vehicle_fragment_vehicle_phone)
    private EditText editTextVehiclePhone;

    @InjectView(R.id.edit_text_customer_form_new_info_vehicle_fragment_phone)
    private EditText editTextPhone;

    @InjectView(R.id.edit_text_customer_form_new_info_vehicle_fragment_plate_number)
    private EditText editTextPlateNumber;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_phone_)
    private TextView textViewPhone_;

    @InjectView(R.id.edit_text_customer_form_new_info_vehicle_fragment_vehicle_name)
    private EditText editTextVehicleName;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_profession)
    private TextView textViewProfession;

    @InjectView(R.id.edit_text_customer_form_new_info_vehicle_fragment_remark)
    private EditText editTextRemark;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_year)
    private TextView textViewYear;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_month)
    private TextView textViewMonth;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_day)
    private TextView textViewDay;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_serial)
    private TextView textViewSerial;

    /**
     * Shows the local duplicate-phone message from validatePhone; it is made visible on a clash
     * and hidden again when the check passes.
     */
    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_other_consultant)
    private TextView textViewOtherConsultant;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_marketing_campaign)
    private TextView textViewMarketingCampaign;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_credit_period)
    private TextView textViewCreditPeriod;

    /**
     * Shows the plate-in-use message from both the local check and the remote check in
     * validateCarNo.
     */
    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_exists_plate_number)
    private TextView textViewExistsCarNo;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_vehicle_expire_on)
    private TextView textViewExpireOn;

    /**
     * Province spinner; the city and county spinners below are refilled by the listeners
     * loadSpinner attaches, each from the matching branch of the cities tree.
     */
    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_province)
    private Spinner province_spinner;

    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_city)
    private Spinner city_spinner;

    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_county)
    private Spinner county_spinner;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_weixin)
    private EditText editTextWeixin;

    /**
     * Backup-phone counterpart of textViewOtherConsultant, written only by validateBackupPhone.
     */
    @InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant_backup)
    private TextView textViewOtherConsultantBackup;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_backup_phone)
    private EditText editTextBackupPhone;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_address)
    private EditText displayAddress;

    /**
     * Request code used when the brand list screen is started from the serial text view.
     */
    private final int RESULT_CODE_SERIAL = 0;

    /**
     * validatePhone mode that checks and reports only; a passing check does not go on to save.
     */
    private final int PHONE_VALIDATE_FOCUS_CHANGE = 1;
    /**
     * validatePhone mode used by save: once every check passes, the chain continues to
     * validateCarNo when a plate is typed, or straight to saveCustomer. The same value is handed
     * on to validateCarNo.
     */
    private final int PHONE_VALIDATE_SAVE = 2;

    /**
     * Set to true when a remote phone or backup-phone query succeeds. Edits to the phone or backup
     * phone reset it to false, and the sex radio listener reruns the phone check while it is
     * false.
     */
    private boolean hasValidated = false;

    /**
     * Entity the form edits. initView creates an empty one, and initData replaces it with the
     * stored customer when the intent carries a customer id. Every listener and the save chain
     * read and write this object.
     */
    private Customer customer;

    /**
     * Customer name passed in through the activity intent; a non-empty value prefills the name
     * field.
     */
    private String name;

    /**
     * Phone passed in through the activity intent; a non-empty value prefills the phone field and
     * starts a check.
     */
    private String phone;

    @Override
    protected int getContentView() {
        return R.layout.customer_form_new_info_vehicle_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Toast used when the remote update fails. By then saveCustomer has already stored the
     * customer locally with its sync flag false.
     */
    final String uploadErrorToast = "保存成功，暂存在手机，稍后自动尝试再次上传";

    public final String REQUEST_FROM_IMPORT = "request_from_import";

    public final String REQUEST_FROM_CREATE = "request_from_create";

    @Override
    protected void initView(View view) {
        super.initView(view);

        // Tells the push agent bound to the hosting activity that the app has started.
        PushAgent mPushAgent = PushAgent.getInstance(getActivity());
        mPushAgent.onAppStart();

        // An empty customer exists before any listener can fire, so the sex listener and
        // validatePhone always have a target even before initData runs.
        customer = new Customer();

        // getExtras() returns null when the intent has no extras, so the hosting activity must
        // start this fragment with an extras bundle or these two calls throw.
        name = getActivity().getIntent().getExtras().getString("key_customer_name");
        phone = getActivity().getIntent().getExtras().getString("key_customer_phone");

        if (name != null && !"".equals(name)) {
            editTextName.setText(name);
        }

        if (phone != null && !"".equals(phone)) {
            editTextPhone.setText(phone);
            // Checks a phone that arrived through the intent right away in report-only mode,
            // unless the activity is already closing.
            if (!getActivity().isFinishing()) {
                validatePhone(PHONE_VALIDATE_FOCUS_CHANGE);
            }
        }

        // Maps the checked button to the customer's sex: the female button gives the female value,
        // and any other checked button gives the male default. When the phone has not been
        // confirmed since its last edit, the change also reruns the phone check.
        radioGroupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                // 根据ID获取RadioButton的实例
                RadioButton rb = (RadioButton) getActivity().findViewById(radioButtonId);
                if (rb.getId() == R.id.radio_button_customer_form_new_info_vehicle_fragment_female) {
                    customer.setSex("女");
                } else {
                    customer.setSex("男"); // 缺省值
                }

                if (!hasValidated) {
                    validatePhone(PHONE_VALIDATE_FOCUS_CHANGE);
                }

            }
        });

        // Shared watcher that clears the red highlight on both the phone and the name field
        // whenever the name changes.
        editTextName.addTextChangedListener(textWatcher);

        editTextPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // Any phone edit clears the error highlights and drops hasValidated, so the next
                // sex change reruns the check against the new number.
                editTextPhone.setBackgroundColor(Color.WHITE);
                editTextName.setBackgroundColor(Color.WHITE);
                hasValidated = false;
            }
        });

        editTextPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean x) {
                if (!x) {
                    // Posting with a 1 ms delay runs the check after the focus change has
                    // finished. The try block covers the case where the fragment has lost its
                    // activity by the time the runnable runs, which would make getActivity()
                    // return null.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                // A blank phone is skipped, so leaving an empty field shows no
                                // error toast.
                                if (!getActivity().isFinishing() && !"".equals(editTextPhone.getText().toString().trim())) {
                                    validatePhone(PHONE_VALIDATE_FOCUS_CHANGE);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, 1);
                }
            }
        });

        // All of these text views send their taps to onClick in this fragment, which dispatches on
        // the view id.
        textViewCreateReason.setOnClickListener(this);
        textViewAgeGroup.setOnClickListener(this);
        textViewProfession.setOnClickListener(this);
        textViewMarketingCampaign.setOnClickListener(this);

        textViewYear.setOnClickListener(this);
        textViewMonth.setOnClickListener(this);
        textViewDay.setOnClickListener(this);

        textViewCreateReason.setOnClickListener(this);

        // The filter allows 51 characters, one more than the limit, so the watcher below can see
        // the overflow and show the 50-character toast. A filter of exactly 50 would silently
        // refuse the extra character.
        editTextRemark.setFilters(new InputFilter[] {new InputFilter.LengthFilter(50 + 1)});
        editTextRemark.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;// 监听前的文本

            private int selectionStart;

            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                editTextRemark.setBackgroundColor(Color.WHITE);
                selectionStart = editTextRemark.getSelectionStart();
                selectionEnd = editTextRemark.getSelectionEnd();
                // When the text passes 50 characters, the span from one before the selection start
                // to the selection end is deleted, which removes the character just typed when the
                // caret follows it. The text is then written back and the caret restored.
                if (temp.length() > 50) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    editTextRemark.setText(s);
                    editTextRemark.setSelection(tempSelection);// 设置光标在最后
                    UIUtil.toastCenter("说明最多只能输入50个字");
                }
            }
        
        });

        // Same limit-plus-one pattern as the remark field: the watcher added in initData enforces
        // 25 characters and shows a toast.
        editTextName.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25 + 1)});
        editTextVehicleName.setFilters(new InputFilter[] {new InputFilter.LengthFilter(25)});
        // The three phone fields each accept at most 12 characters; validatePhone and
        // validateBackupPhone enforce the 6-character minimum.
        editTextPhone.setFilters(new InputFilter[] {new InputFilter.LengthFilter(12)});
        displayAddress.setFilters(new InputFilter[] {new InputFilter.LengthFilter(100)});
        editTextBackupPhone.setFilters(new InputFilter[] {new InputFilter.LengthFilter(12)});
        editTextVehiclePhone.setFilters(new InputFilter[] {new InputFilter.LengthFilter(12)});
        editTextWeixin.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20)});

        editTextBackupPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
                // A backup phone edit clears its highlight and drops hasValidated, just as a main
                // phone edit does.
                editTextBackupPhone.setBackgroundColor(Color.WHITE);
                hasValidated = false;
            }
        });

        editTextBackupPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            public void onFocusChange(View v, boolean x) {
                if (!x) {

                    // Same deferred check as the main phone field, but it calls
                    // validateBackupPhone, which never goes on to save.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            try {
                                if (!getActivity().isFinishing() && !"".equals(editTextBackupPhone.getText().toString().trim())) {
                                    validateBackupPhone();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, 1);
                }
            }
        });

    }

    /**
     * Id of the customer being edited, settable from outside. initData overwrites it from the
     * intent extra, where 0 means a new customer.
     */
    Long customerId;

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    /**
     * Start of the current day, recomputed in initData. The birthday pickers refuse any date later
     * than this instant, so whether today itself passes depends on the time of day the picker puts
     * in the Date.
     */
    private Date todayZero = new Date();

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // Reads the cached province tree first. With no cache, Gson returns null for a null string
        // and citiesPage.getData() throws; the catch then sets cities to null and asks the server
        // for the tree.
        try {
            String citiesJson = PreferencesUtil.getString("sp_cities_info_key");
            Page<CitiesDTO> citiesPage = Constants.GSON_SDF.fromJson(citiesJson, new TypeToken<Page<CitiesDTO>>() {
            }.getType());
            cities = citiesPage.getData();

        } catch (Exception e1) {
            e1.printStackTrace();
            cities = null;
            CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
        }

        // Builds the spinners only from a non-empty tree; otherwise LoadCitiesCallback builds them
        // once the server answers.
        if (cities != null && cities.size() > 0) {
            loadSpinner();
        } else {
            CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
        }
        // Zeroing the hour, minute, second and millisecond turns the current time into midnight
        // today. For example, 15:42:10.500 becomes 00:00:00.000 of the same date.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        todayZero = c.getTime();

        // Local variable that hides the field of the same name: a phone extra, even an empty one,
        // is written into the field again here.
        String phone = getActivity().getIntent().getStringExtra("key_customer_phone");

        if (phone != null) {
            editTextPhone.setText(phone);
        }

        // A missing extra yields 0L, which selects the new-customer branch.
        customerId = getActivity().getIntent().getLongExtra("key_customer_id", 0L);
        // New-customer defaults: male sex, valid-customer status, creation time now, the logged-in
        // user as owner and consultant, and the replacement flag value. App.getLoginUser() must
        // not be null here.
        if (customerId == 0) {
            customer.setSex("男");
            customer.setStatus("有效客户");
            customer.setCreatedOn(new Date());
            customer.setUser(App.getLoginUser());
            customer.setConsultant(App.getLoginUser().getName());
            customer.setConsultantId(App.getLoginUser().getId());
            customer.setReplace("置换");
        } else {
            // On a poor network the stored phone cannot be edited. The field stops taking focus on
            // touch, turns gray, and a tap explains why.
            if (!NetUtil.goodNet()) {
                editTextPhone.setFocusableInTouchMode(false);
                editTextPhone.setTextColor(getResources().getColor(R.color.gray));
                editTextPhone.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        UIUtil.toastCenter("当前网络状态不佳，不能修改手机号");
                    }
                });
            } else {
                editTextPhone.setTextColor(getResources().getColor(R.color.black));
                editTextPhone.setFocusableInTouchMode(true);
            }
            // The rest of this branch reads the loaded customer, so an id with no local record
            // reaches the ownership check below with a null customer.
            customer = CustomerService.getInstance().load(customerId);
            if (customer != null && customer.getRemoteId() == null) {
            }

            // Only the consultant who owns the customer may edit it. Otherwise the activity closes
            // and the method returns before initBase and the later watchers are set up.
            if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
                UIUtil.toastLong("此客户是顾问：" + customer.getConsultant() + "的客户,不能修改~2");
                getActivity().finish();
                return;
            }

            editTextName.setText(customer.getName());
            // Keeps the phone as loaded; saveCustomer passes it to the remote update next to the
            // edited customer.
            backupPhone = customer.getPhone();
            editTextPhone.setText(customer.getPhone());

            // Shows the combined source, stored as the first and second level joined by a dash.
            // This text is what validatePhone requires before it checks the phone.
            textViewCreateReason.setText(customer.getMergeSource() != null ? customer.getMergeSource() : "");

            // A missing sex is defaulted first so the equals call below has a value to compare.
            if (customer.getSex() == null) {
                customer.setSex("男");
            }

            if (customer.getSex().equals("男")) {
                radioButtonMale.setChecked(true);
            } else {
                radioButtonFemale.setChecked(true);
            }

            textViewAgeGroup.setText(customer.getAge());

            if (StringUtil.isNotEmpty(customer.getJob())) {
                textViewProfession.setText(customer.getJob());
            }

            if (customer.getBirthday() != null) {
                textViewYear.setText(Constants.SDF_Y.format(customer.getBirthday()));
                textViewMonth.setText(Constants.SDF_M.format(customer.getBirthday()));
                textViewDay.setText(Constants.SDF_D.format(customer.getBirthday()));
            }

            // The buy type is stored as a JSON string array, and the last element is shown. For
            // example ["A","B","C"] shows "C". Bad JSON or an empty array throws, and the catch
            // leaves the text unchanged.
            if (customer.getBuyType() != null) {
                try {
                    Gson gson = new Gson();
                    String[] carTypes = gson.fromJson(customer.getBuyType(), String[].class);
                    textViewSerial.setText(carTypes[carTypes.length - 1]);
                } catch (Exception e) {

                }
            }

            textViewProfession.setText(customer.getJob());
            textViewAgeGroup.setText(customer.getAge());

            if (customer.getOwnerName() != null) {
                editTextVehicleName.setText(customer.getOwnerName());
            }
            if (customer.getOwnerPhone() != null) {
                editTextVehiclePhone.setText(customer.getOwnerPhone());
            }
            XLog.d("CCCCCCCCCCCCCCCCCOMMMMMMMMMMMMMM" + " FORM VEHICLE" + customer.getBirthday());

            if (customer.getColor() != null) {
                textviewVehicleColor.setText(customer.getColor());
            }

            if (customer.getBuyOn() != null) {
                textViewBuyOn.setText(Constants.SDF_YMD.format(customer.getBuyOn()));
            }

            if (StringUtil.isNotEmpty(customer.getRemarkB())) {
                editTextRemark.setText(customer.getRemarkB());
            }

            if (customer.getPayMode() != null) {
                // The pay mode indexes prePayModeNames, so it must be 0, 1 or 2. The array is an
                // instance field initialized at construction, so it is ready here even though it
                // is declared further down.
                textviewPayment.setText(prePayModeNames[customer.getPayMode()]);
            } else {
                textviewPayment.setText("");
            }

            // Prints up to two decimals without trailing zeros: 12345.60 prints as "12345.6",
            // 100.0 as "100", and 3.456 as "3.46".
            DecimalFormat df = new DecimalFormat("##########.##");

            if (customer.getBuyPriceD() != null) {
                textViewDonePrice.setText(df.format(customer.getBuyPriceD()));
            }

            if (customer.getPriceDiscountD() != null) {
                textviewPreferentialPrice.setText(df.format(customer.getPriceDiscountD()));
            }

            if (StringUtil.isNotEmpty(customer.getGift())) {
                textviewPreferentialPresentation.setText(customer.getGift());
            }

            // A null insurance flag leaves the text view as it is; true and false map to the two
            // fixed answers.
            if (customer.getIsInsureIn() != null) {
                if (customer.getIsInsureIn()) {
                    textviewIsInsureIn.setText("是");
                } else {
                    textviewIsInsureIn.setText("否");
                }
            }

            if (StringUtil.isNotEmpty(customer.getEngineNo())) {
                textviewFrameno.setText(customer.getEngineNo());
            }

            if (StringUtil.isNotEmpty(customer.getVinNumber())) {
                textviewIsVinno.setText(customer.getVinNumber());
            }

            if (StringUtil.isNotEmpty(customer.getCarNo())) {
                editTextPlateNumber.setText(customer.getCarNo());
            }

            if (StringUtil.isNotEmpty(customer.getDecoration())) {
                textviewExquisiteDecorate.setText(customer.getDecoration());
            }

            // Restores the region only when the tree is already loaded. Setting the province
            // spinner fires its listener later, which rebuilds the city list; cityI and countyI
            // carry the matched indexes to those listeners so the stored city and county are
            // selected once the lists exist.
            if (cities != null) {
                CharSequence[] provinces = new CharSequence[cities.size()];

                for (int i = 0; i < cities.size(); i++) {
                    provinces[i] = cities.get(i).getValue();
                }

                // First choice is the customer's own region, matched by exact string equality at
                // each level of the tree: province, then its cities, then that city's counties.
                if (StringUtil.isNotEmpty(customer.getProvince())) {
                    for (int i = 0; i < provinces.length; i++) {
                        if (customer.getProvince().equals(provinces[i])) {
                            province_spinner.setSelection(i);
                            if (StringUtil.isNotEmpty(customer.getCity())) {
                                CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
                                for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
                                    citys[ii] = cities.get(i).getChild().get(ii).getValue();
                                }
                                for (int j = 0; j < citys.length; j++) {
                                    if (customer.getCity().equals(citys[j])) {
                                        city_spinner.setSelection(j);
                                        // Stored for the province listener, which passes it to
                                        // select and then resets it to -1, so it applies only to
                                        // the first rebuild.
                                        cityI = j;
                                        if (StringUtil.isNotEmpty(customer.getDistrict())) {
                                            CharSequence[] countys = new CharSequence[cities.get(i).getChild().get(j).getChild().size()];
                                            for (int iii = 0; iii < cities.get(i).getChild().get(j).getChild().size(); iii++) {
                                                countys[iii] = cities.get(i).getChild().get(j).getChild().get(iii).getValue();
                                            }
                                            for (int k = 0; k < countys.length; k++) {
                                                if (customer.getDistrict().equals(countys[k])) {
                                                    // Read by the three-argument select, which applies
                                                    // it to the county list it builds. The city listener
                                                    // resets it to -1 after one use.
                                                    countyI = k;
                                                    select(county_spinner, county_adapter, countys);
                                                    county_spinner.setSelection(k);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // With no province on the customer, the region of the first customer returned
                    // by CustomerService is used as the default, matched the same way.
                    Customer cc = CustomerService.getInstance().getFirstByCustomer();
                    if (cc != null) {
                        if (StringUtil.isNotEmpty(cc.getProvince())) {
                            for (int i = 0; i < provinces.length; i++) {
                                if (cc.getProvince().equals(provinces[i])) {
                                    province_spinner.setSelection(i);
                                    if (StringUtil.isNotEmpty(cc.getCity())) {
                                        CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
                                        for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
                                            citys[ii] = cities.get(i).getChild().get(ii).getValue();
                                        }
                                        for (int j = 0; j < citys.length; j++) {
                                            if (cc.getCity().equals(citys[j])) {
                                                city_spinner.setSelection(j);
                                                cityI = j;
                                                if (StringUtil.isNotEmpty(cc.getDistrict())) {
                                                    CharSequence[] countys = new CharSequence[cities.get(i).getChild().get(j).getChild().size()];
                                                    for (int iii = 0; iii < cities.get(i).getChild().get(j).getChild().size(); iii++) {
                                                        countys[iii] = cities.get(i).getChild().get(j).getChild().get(iii).getValue();
                                                    }
                                                    for (int k = 0; k < countys.length; k++) {
                                                        if (cc.getDistrict().equals(countys[k])) {
                                                            countyI = k;
                                                            select(county_spinner, county_adapter, countys);
                                                            county_spinner.setSelection(k);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // With no such customer, the login user's company province is used, and
                        // the city is matched but not the county.
                        if (StringUtil.isNotEmpty(App.getLoginUser().getCompanyProvince())) {
                            for (int i = 0; i < provinces.length; i++) {
                                if (App.getLoginUser().getCompanyProvince().equals(provinces[i])) {
                                    province_spinner.setSelection(i);
                                    if (StringUtil.isNotEmpty(App.getLoginUser().getCompanyCity())) {
                                        CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
                                        for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
                                            citys[ii] = cities.get(i).getChild().get(ii).getValue();
                                        }
                                        for (int j = 0; j < citys.length; j++) {
                                            // A city matches when its name occurs inside the
                                            // company city string at a position after the first
                                            // character. For example, with company city "Prov
                                            // City", the entry "City" is found at 5 and matches,
                                            // while a company city equal to the entry is found at
                                            // 0 and does not.
                                            if (App.getLoginUser().getCompanyCity().indexOf(citys[j].toString()) > 0) {
                                                city_spinner.setSelection(j);
                                                cityI = j;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Blank address, backup phone and WeChat values are written as empty text, so nothing
            // left from earlier in the form shows through.
            if (StringUtil.isNotEmpty(customer.getAddress())) {
                displayAddress.setText(customer.getAddress());
            } else {
                displayAddress.setText("");
            }

            if (StringUtil.isNotEmpty(customer.getBackupPhone())) {
                editTextBackupPhone.setText(customer.getBackupPhone());
            } else {
                editTextBackupPhone.setText("");
            }

            if (StringUtil.isNotEmpty(customer.getWeixin())) {
                editTextWeixin.setText(customer.getWeixin());
            } else {
                editTextWeixin.setText("");
            }

            // The campaign is looked up locally by its stored id. The marketingCampaign field must
            // be set whenever its name is shown, because saveCustomer reads its id when the text
            // is non-empty.
            if (customer.getCampaignId() != null) {
                marketingCampaign = MarketingCampaignService.getInstance().load(customer.getCampaignId());
            }

            if (marketingCampaign != null) {
                textViewMarketingCampaign.setText(marketingCampaign.getName());
            }

            textViewCreateReason.setText(customer.getMergeSource() != null ? customer.getMergeSource() : "");

            // A credit period is shown only when a pay mode other than 0 is stored. For example,
            // period 3 with pay mode 1 shows "3 年", while pay mode 0 shows nothing.
            if (customer.getLoadPeriod() != null) {
                if (customer.getPayMode() == null || customer.getPayMode() == 0) {
                    textViewCreditPeriod.setText("");
                } else {
                    textViewCreditPeriod.setText(customer.getLoadPeriod() + " 年");
                }
            } else {
                textViewCreditPeriod.setText("");
            }

            // A formatting error on the expiry date leaves the view blank instead of stopping the
            // fill.
            if (customer.getExpireOn() != null) {
                try {
                    textViewExpireOn.setText(Constants.SDF_YMD.format(customer.getExpireOn()));
                } catch (Exception e) {
                    textViewExpireOn.setText("");
                }
            } else {
                textViewExpireOn.setText("");
            }

        }

        // Loads the lookup lists for both new and edited customers, after any stored values are on
        // screen, so the default campaign fills in only when no campaign is already shown.
        initBase();

        editTextVehicleName.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;// 监听前的文本

            private int selectionStart;

            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                editTextVehicleName.setBackgroundColor(Color.WHITE);
                selectionStart = editTextVehicleName.getSelectionStart();
                selectionEnd = editTextVehicleName.getSelectionEnd();
                // Same overflow handling as the remark field, at 25 characters. The filter set in
                // initView is exactly 25 for this field.
                if (temp.length() > 25) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    editTextVehicleName.setText(s);
                    editTextVehicleName.setSelection(tempSelection);
                    UIUtil.toastCenter("姓名最多只能输入25个字");
                }
            }
        });

        // Second watcher on the name field, next to the shared one from initView. This one
        // enforces the 25-character limit that the 26-character filter makes detectable.
        editTextName.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;// 监听前的文本

            private int selectionStart;

            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                editTextName.setBackgroundColor(Color.WHITE);
                selectionStart = editTextName.getSelectionStart();
                selectionEnd = editTextName.getSelectionEnd();
                if (temp.length() > 25) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    editTextName.setText(s);
                    editTextName.setSelection(tempSelection);// 设置光标在最后
                    UIUtil.toastCenter("姓名最多只能输入25个字");
                }
            }
        });

        // Checks the owner-type radio from the stored value: the public-account value selects
        // public, and any other non-empty value selects private.
        if (StringUtil.isNotEmpty(customer.getOwnerType())) {
            if (customer.getOwnerType().equals("公户")) {
                radioButtonPublic.setChecked(true);
            } else {
                radioButtonPrivate.setChecked(true);
            }
        }

    }

    /**
     * Starts three independent async requests. Each success replaces the in-memory lookup and
     * saves it locally, and each failure rebuilds the lookup from that local store, so the dialogs
     * work offline after one successful load.
     */
    private void initBase() {
        // 初始化客户年龄段，职业等基本数据
        AgeGroupRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // Every age group from the server is saved locally before its name is added. An
                // empty or null list leaves the previous names in place.
                List<AgeGroupDTO> ageGroupDTOs = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<AgeGroupDTO>>() {
                }.getType());

                if (ageGroupDTOs != null && ageGroupDTOs.size() > 0) {
                    List<String> ageGroupNameList = new ArrayList<String>();

                    for (AgeGroupDTO ageGroupDTO : ageGroupDTOs) {
                        AgeGroupService.getInstance().save(ageGroupDTO.toAgeGroup());
                        ageGroupNameList.add(ageGroupDTO.getName());
                    }

                    ageGroupNames = ageGroupNameList.toArray(new String[ageGroupNameList.size()]);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                // Fallback when the request fails: the names come from the locally saved age
                // groups, and an empty store leaves the array empty.
                List<AgeGroup> ageGroupList = AgeGroupService.getInstance().loadAll();

                if (ageGroupList != null && ageGroupList.size() > 0) {
                    List<String> ageGroupNameList = new ArrayList<String>();
                    for (AgeGroup willingLevel : ageGroupList) {
                        ageGroupNameList.add(willingLevel.getName());
                    }
                    ageGroupNames = ageGroupNameList.toArray(new String[ageGroupNameList.size()]);
                }
            }
        });

        // Same load-then-cache pattern for professions, feeding professionNames for the profession
        // dialog.
        ProfessionRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                List<ProfessionDTO> professionDTOs = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<ProfessionDTO>>() {
                }.getType());

                if (professionDTOs != null && professionDTOs.size() > 0) {
                    List<String> professionNameList = new ArrayList<String>();

                    for (ProfessionDTO professionDTO : professionDTOs) {
                        ProfessionService.getInstance().save(professionDTO.toProfession());
                        professionNameList.add(professionDTO.getName());
                    }

                    professionNames = professionNameList.toArray(new String[professionNameList.size()]);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                List<Profession> professionList = ProfessionService.getInstance().loadAll();

                if (professionList != null && professionList.size() > 0) {
                    List<String> professionNameList = new ArrayList<String>();
                    for (Profession profession : professionList) {
                        professionNameList.add(profession.getName());
                    }
                    professionNames = professionNameList.toArray(new String[professionNameList.size()]);
                }
            }
        });

        // Fetches the default campaigns and picks the first one flagged as default. The pick
        // applies only while the campaign text is empty, so a campaign loaded in initData is kept.
        MarketingCampaignRemoteService.getInstance().getDefault(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                Page<MarketingCampaignDTO> page = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<Page<MarketingCampaignDTO>>() {
                }.getType());
                int cnt = 0;
                // With no campaigns on the server the text is cleared; the loop below then has
                // nothing to pick.
                if (page.getTotal() == 0) {
                    textViewMarketingCampaign.setText("");
                }

                for (MarketingCampaignDTO marketingCampaignDTO : page.getData()) {
                    MarketingCampaign marketingCampaign = marketingCampaignDTO.toMarketingCampaign();

                    // cnt makes this block run for the first entry only: that campaign is saved
                    // locally when the local store holds none, so MarketingCampaignListScreen has
                    // at least one entry offline.
                    if (cnt == 0) {
                        if ((MarketingCampaignService.getInstance().loadAll() != null) && MarketingCampaignService.getInstance().loadAll().size() == 0) {
                            MarketingCampaignService.getInstance().save(marketingCampaign);
                        }
                        cnt++;
                    }
                    // Picking a default sets the customer's campaign id, the visible name and the
                    // marketingCampaign field together, keeping the invariant saveCustomer relies
                    // on. The break stops at the first default.
                    if (marketingCampaign.getIsDefault() && (textViewMarketingCampaign.getText() == null || "".equals(textViewMarketingCampaign.getText().toString()))) {
                        customer.setCampaignId(marketingCampaign.getId());
                        textViewMarketingCampaign.setText(marketingCampaign.getName());
                        textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
                        setMarketingCampaign(marketingCampaign);
                        break;
                    }
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                // Offline, the first locally stored default campaign is used under the same
                // empty-text condition.
                List<MarketingCampaign> marketingCampaignList = MarketingCampaignService.getInstance().loadAll();

                if (marketingCampaignList != null && marketingCampaignList.size() > 0) {
                    for (MarketingCampaign marketingCampaign : marketingCampaignList) {
                        if (marketingCampaign.getIsDefault() && (textViewMarketingCampaign.getText() == null || "".equals(textViewMarketingCampaign.getText().toString()))) {
                            customer.setCampaignId(marketingCampaign.getId());
                            textViewMarketingCampaign.setText(marketingCampaign.getName());
                            textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
                            setMarketingCampaign(marketingCampaign);
                            break;
                        }
                    }
                }
            }
        });

    }

    /**
     * Keeps the chosen campaign; saveCustomer reads its id when the campaign text is shown.
     */
    private void setMarketingCampaign(MarketingCampaign marketingCampaign) {
        this.marketingCampaign = marketingCampaign;
    }

    /**
     * 营销活动列表的请求码
     */
    private final int RESULT_CODE_MARKETING_CAMPAIGN = 10;

    /**
     * Results without an intent are ignored, so backing out of a picker changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            switch (requestCode) {
                case RESULT_CODE_MERGE_SOURCE:
                    String sourcereason = data.getStringExtra("sourcereason");
                    String subsourcereason = data.getStringExtra("subsourcereason");
                    // Both source levels must come back; without either one the customer's source
                    // is left unchanged.
                    if (sourcereason == null || subsourcereason == null) {
                        UIUtil.toastLong("客户来源选择失败，请重试");
                        return;
                    }

                    customer.setSource1(sourcereason);
                    customer.setSource2(subsourcereason);
                    // The combined value joins the two levels with a dash. For example "A" and "B"
                    // give "A-B", which is also the text validatePhone checks.
                    customer.setMergeSource(sourcereason + "-" + subsourcereason);
                    textViewCreateReason.setText(sourcereason + "-" + subsourcereason);
                    break;
                // The list screen returns a campaign id, which is resolved against the local
                // store.
                case RESULT_CODE_MARKETING_CAMPAIGN:
                    String marketingCampaignId = data.getStringExtra("key_customer_campaign_id");
                    if (marketingCampaignId == null) {
                        UIUtil.toastLong("营销活动选择失败");
                        return;
                    }
                    marketingCampaign = MarketingCampaignService.getInstance().load(marketingCampaignId);

                    if (marketingCampaign == null) {
                        UIUtil.toastLong("营销活动选择失败");
                    } else {
                        // Picking the campaign that is already set clears it, so the list screen
                        // also acts as a deselect. Any other pick sets both the id and the visible
                        // name.
                        if (customer.getCampaignId() != null && customer.getCampaignId().equals(marketingCampaignId)) {
                            customer.setCampaignId(null);
                            textViewMarketingCampaign.setText("");
                        } else {
                            customer.setCampaignId(marketingCampaignId);
                            textViewMarketingCampaign.setText(marketingCampaign.getName());
                            textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
                        }
                    }

                default:
                    break;
            }
        }
    }

    /**
     * Profession choices for the profession dialog, filled by initBase the same way as
     * ageGroupNames.
     */
    private String[] professionNames = new String[] {};

    private MarketingCampaign marketingCampaign;

    /**
     * Display names indexed by the stored pay mode 0, 1 and 2; initData reads them when filling
     * the payment text.
     */
    private final String[] prePayModeNames = new String[] {"全款", "分期", "先全款后分期"};

    /**
     * 客户来源选择的请求码
     */
    private final int RESULT_CODE_MERGE_SOURCE = 999;

    private String[] createReasonNames = new String[] {};


    /**
     * Phone as loaded from the stored customer, or null for a new one. It is the second argument
     * of the remote update.
     */
    private String backupPhone;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.text_view_customer_form_new_info_vehicle_fragment_age_group:
                if (customer.getAge() != null) {
                    for (int i = 0; i < ageGroupNames.length; i++) {
                        if (ageGroupNames[i].equals(customer.getAge())) {
                            break;
                        }
                    }
                }
                // The dialog gets the current age and the choices, and writes into the age text
                // view. Its save hook refuses an empty pick; a pick that is not among the choices
                // changes the text but not the customer's age.
                new PreDialog(getActivity(), "选择年龄组", customer.getAge(), ageGroupNames, textViewAgeGroup, new PreDialog.PreSaveListener() {
                    @Override
                    public boolean save(String Pre) {
                        if (Pre == null || "".equals(Pre)) {
                            UIUtil.toastLong("请选择年龄组");
                            return false;
                        } else {
                            textViewAgeGroup.setText(Pre);
                            for (int i = 0; i < ageGroupNames.length; i++) {
                                if (Pre.equals(ageGroupNames[i])) {
                                    customer.setAge(ageGroupNames[i]);
                                }
                            }
                            return true;
                        }
                    }
                });
                break;
            // Year, month and day share one picker. An empty field opens it directly, and a filled
            // one first asks whether to clear the whole birthday or pick again.
            case R.id.text_view_customer_form_new_info_vehicle_fragment_year:
                if (textViewYear.getText().toString().equals("")) {
                    showBirthDayYear();
                } else {
                    // Clearing resets all three parts and the customer's birthday together, so a
                    // partial date never remains.
                    UIUtil.confirm(getActivity(), "提示", null, "取消选择", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            textViewYear.setText("");
                            textViewMonth.setText("");
                            textViewDay.setText("");
                            customer.setBirthday(null);

                        }

                    }, "重新选择", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            showBirthDayYear();

                        }
                    });
                }
                break;
            case R.id.text_view_customer_form_new_info_vehicle_fragment_month:
                if (textViewMonth.getText().toString().equals("")) {
                    showBirthDayYear();
                } else {
                    UIUtil.confirm(getActivity(), "提示", null, "取消选择", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            textViewYear.setText("");
                            textViewMonth.setText("");
                            textViewDay.setText("");
                            customer.setBirthday(null);

                        }

                    }, "重新选择", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            showBirthDayYear();

                        }
                    });
                }
                break;
            case R.id.text_view_customer_form_new_info_vehicle_fragment_day:
                if (textViewDay.getText().toString().equals("")) {
                    showBirthDayYear();
                } else {
                    UIUtil.confirm(getActivity(), "提示", null, "取消选择", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            textViewYear.setText("");
                            textViewMonth.setText("");
                            textViewDay.setText("");
                            customer.setBirthday(null);

                        }

                    }, "重新选择", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            showBirthDayYear();

                        }
                    });
                }
                break;
            case R.id.text_view_customer_form_new_info_vehicle_fragment_profession:
                if (customer.getJob() != null) {
                    for (int i = 0; i < professionNames.length; i++) {
                        if (professionNames[i].equals(customer.getJob())) {
                            break;
                        }
                    }
                }
                new PreDialog(getActivity(), "选择职业", customer.getJob(), professionNames, textViewProfession, new PreDialog.PreSaveListener() {
                    @Override
                    public boolean save(String Pre) {
                        if (Pre == null || "".equals(Pre)) {
                            UIUtil.toastLong("请选择职业");
                            return false;
                        } else {
                            textViewProfession.setText(Pre);
                            for (int i = 0; i < professionNames.length; i++) {
                                if (Pre.equals(professionNames[i])) {
                                    customer.setJob(professionNames[i]);
                                }
                            }
                            return true;
                        }
                    }
                });
                break;
            // Starts the brand list with RESULT_CODE_SERIAL.
            case R.id.text_view_customer_form_new_info_vehicle_fragment_serial:
                startActivityForResult(new Intent(getActivity(), BrandListScreen.class), RESULT_CODE_SERIAL);
                break;
            case R.id.text_view_customer_form_new_info_vehicle_fragment_create_reason:
                startActivityForResult(new Intent(getActivity(), HistoryFormSourceScreen.class), RESULT_CODE_MERGE_SOURCE);
                break;
            // With a campaign already set, the list is built from the login user's company
            // campaigns and receives the current id, and picking that id again clears it in
            // onActivityResult. Without one, all locally stored campaigns are offered.
            case R.id.text_view_customer_form_new_info_vehicle_fragment_marketing_campaign:
                if (customer.getCampaignId() != null) {
                    List<MarketingCampaign> marketingCampaignList = MarketingCampaignService.getInstance().loadAllByComapanyId(App.getLoginUser().getCompanyId());
                    if (marketingCampaignList.size() > 0) {
                        Intent activity = new Intent(getActivity(), MarketingCampaignListScreen.class);
                        activity.putExtra("key_customer_campaign_id", customer.getCampaignId());
                        startActivityForResult(activity, RESULT_CODE_MARKETING_CAMPAIGN);
                    } else {
                        UIUtil.toastCenter("暂无营销活动");
                    }
                    break;
                } else {
                    List<MarketingCampaign> marketingCampaignList = MarketingCampaignService.getInstance().loadAll();
                    if (marketingCampaignList.size() > 0) {
                        startActivityForResult(new Intent(getActivity(), MarketingCampaignListScreen.class), RESULT_CODE_MARKETING_CAMPAIGN);
                    } else {
                        UIUtil.toastCenter("暂无营销活动");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Entry point for saving. An empty or blank name is marked red and focused; otherwise the
     * check chain starts in save mode and ends in saveCustomer only if every check passes or a
     * remote call fails.
     */
    public void save() {
        if (editTextName.getText().toString().trim().equals("")) {
            UIUtil.toastCenter("姓名不能为空，请输入");
            editTextName.setBackgroundColor(Color.RED);
            editTextName.requestFocus();
        } else {
            editTextName.setBackgroundColor(Color.WHITE);
            validatePhone(PHONE_VALIDATE_SAVE);
        }
    }

    /**
     * Returns true when the phone, after the same filtering and normalizing as validatePhone,
     * differs from the given number.
     */
    public boolean modifySave(String originalPhoneNum) {
        String phone = StringUtil.stringFilter(editTextPhone.getText().toString().trim());

        phone = StringUtil.phoneNumber(phone);

        if (phone.equals(originalPhoneNum)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Runs the phone checks in order: a source must be set, the normalized phone must have at
     * least 6 characters, no other local customer may hold it, and then the server is asked. Only
     * a save-mode call that passes all of them, or whose remote query fails, goes on to
     * validateCarNo or saveCustomer.
     */
    private void validatePhone(final int type) {
        // A lone dash is rejected as well as empty text, since that is the combined form of two
        // empty source levels.
        if (StringUtil.isEmpty(textViewCreateReason.getText().toString()) || "-".equals(textViewCreateReason.getText().toString())) {
            UIUtil.toastCenter("请填写客户来源");
            textViewCreateReason.setBackgroundColor(Color.RED);
            return ;
        } else {
            textViewCreateReason.setBackgroundColor(Color.WHITE);
        }
        // The phone is filtered and normalized through StringUtil, and the result is written back
        // to the field. That write fires the phone watcher, which resets hasValidated before the
        // remote query can set it again.
        String phone = StringUtil.stringFilter(editTextPhone.getText().toString().trim());
        phone = StringUtil.phoneNumber(phone);
        editTextPhone.setText(phone);

        if (phone.length() < 6) {

            UIUtil.toastCenter("号码至少6位");
            editTextPhone.setBackgroundColor(Color.RED);
            editTextPhone.requestFocus();
        } else {

            editTextPhone.setBackgroundColor(Color.WHITE);

            customer.setPhone(phone);

            // A local match blocks a new customer outright (null id). An existing customer is
            // blocked only by a match with a different id, so finding its own record passes.
            Customer searchCustomer = CustomerService.getInstance().getByPhoneOwn(phone, null);

            if ((customer.getId() == null && searchCustomer != null) || (customer.getId() != null && searchCustomer != null && searchCustomer.getId() != null && customer.getId().intValue() != searchCustomer.getId().intValue())) {
                textViewOtherConsultant.setText("号码已被" + App.getLoginUser().getName() + "建卡");
                textViewOtherConsultant.setVisibility(View.VISIBLE);
                editTextPhone.setBackgroundColor(Color.RED);
                editTextPhone.requestFocus();
            } else {
                textViewOtherConsultant.setText("");
                textViewOtherConsultant.setVisibility(View.GONE); // 隐藏
                editTextPhone.setBackgroundColor(Color.WHITE);
                // Remote check: a lead, or a customer of another consultant, blocks with a toast
                // naming the owner. The same consultant's customer, when this form has no remote
                // id, is saved locally and blocks.
                CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<Response<CustomerDTO>>() {
                    @Override
                    public void onSuccess(Response<CustomerDTO> response) {
                        super.onSuccess(response);

                        // Marked as validated as soon as the server answers, even when the result
                        // below blocks the save.
                        hasValidated = true;

                        if (response != null && response.getData() != null) {

                            Customer customerRemote = response.getData().toCustomer();

                            // For leads the toast names the consultant, or the creator when there
                            // is no consultant; a missing role name or owner becomes empty text.
                            if (customerRemote.getType() != null && "线索".equals(customerRemote.getType())) {
                                UIUtil.toastCenter((customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName()) + (customerRemote.getConsultant() != null ? customerRemote.getConsultant() : (customerRemote.getCreator() == null ? "" : customerRemote.getCreator())) + "的线索");
                                editTextPhone.requestFocus();
                                editTextPhone.setBackgroundColor(Color.RED);
                                return;
                            }

                            if (customerRemote.getConsultantId() != null) {

                                if (!customerRemote.getConsultantId().equals(App.getLoginUser().getId())) {

                                    String toast;
                                    // The first two statuses both read as an intended customer and
                                    // the third as an ordered customer. Any other status is shown
                                    // as it stands after the owner's name.
                                    if (customerRemote.getStatus().equals("有效客户")) {
                                        toast = (customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName()) + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) + "的意向客户";
                                    } else if (customerRemote.getStatus().equals("申请战败")) {
                                        toast = (customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName()) + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) + "的意向客户";
                                    } else if (customerRemote.getStatus().equals("订车申请战败")) {
                                        toast = (customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName()) + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) + "的订车客户";
                                    } else {
                                        toast = (customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName()) + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) + "的" + customerRemote.getStatus();
                                    }

                                    UIUtil.toastCenter(toast);
                                    editTextPhone.requestFocus();
                                    editTextPhone.setBackgroundColor(Color.RED);
                                    return;

                                } else {
                                    // Applies only to forms whose customer has no remote id. An
                                    // edit of a customer already on the server, found under its
                                    // own consultant, falls through to the save step below.
                                    if (customer.getRemoteId() == null) {
                                        showDuplicateToast(customerRemote);
                                        return;
                                    }
                                }
                            }
                        } else {
                            textViewOtherConsultant.setText("");
                            textViewOtherConsultant.setVisibility(View.GONE); // 隐藏
                        }

                        // Only save mode continues; report-only calls end here after the checks
                        // above.
                        if (type == PHONE_VALIDATE_SAVE) {
                            if (StringUtil.isNotEmpty(editTextPlateNumber.getText().toString())) {
                                validateCarNo(type);
                            }
                            else {
                                saveCustomer();
                            }
                        }

                    }

                    // Saves the server copy locally so the customer list shows it, then marks the
                    // phone field as blocking.
                    private void showDuplicateToast(Customer customerRemote) {
                        CustomerService.getInstance().save(customerRemote);
                        UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
                        editTextPhone.setBackgroundColor(Color.RED);
                        editTextPhone.requestFocus();
                    
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);

                        // A failed query does not block: in save mode the chain continues as if
                        // the number were free, so the form can be saved offline.
                        if (type == PHONE_VALIDATE_SAVE) {
                            if (StringUtil.isNotEmpty(editTextPlateNumber.getText().toString())) {
                                validateCarNo(type);
                            } else {
                                saveCustomer();
                            }
                        }

                    }
                });

            }
        }
    }

    /**
     * Checks the typed plate locally and then on the server, and reaches saveCustomer only in save
     * mode.
     */
    private void validateCarNo(final int type) {
        Customer searchCustomer = CustomerService.getInstance().getByCarNoOwn(editTextPlateNumber.getText().toString());

        // Same id rule as the phone check; the message names the local customer holding the plate.
        if ((customer.getId() == null && searchCustomer != null) || (customer.getId() != null && searchCustomer != null && searchCustomer.getId() != null && customer.getId().intValue() != searchCustomer.getId().intValue())) {
            textViewExistsCarNo.setText("车牌号码已被" + searchCustomer.getName() + "使用了");
            textViewExistsCarNo.setVisibility(View.VISIBLE);
            editTextPlateNumber.setBackgroundColor(Color.RED);
            editTextPlateNumber.requestFocus();
        } else { // 没有查到重复的车牌号
            textViewExistsCarNo.setText("");
            textViewExistsCarNo.setVisibility(View.GONE); // 隐藏
            editTextPlateNumber.setBackgroundColor(Color.WHITE);

                                // The owner name and phone are copied onto the customer before the
                                // remote call; saveCustomer copies them again.
                                if (StringUtil.isNotEmpty(editTextVehicleName.getText().toString())) {
                                    customer.setOwnerName(editTextVehicleName.getText().toString());
                                } else {
                                    customer.setOwnerName("");
                                }
                                if (StringUtil.isNotEmpty(editTextVehiclePhone.getText().toString())) {
                                    customer.setOwnerPhone(editTextVehiclePhone.getText().toString());
                                } else {
                                    customer.setOwnerPhone("");
                                }
            // The server check is scoped by the customer's sale event id, which may be null for a
            // new customer.
            CustomerRemoteService.getInstance().queryCarNo((editTextPlateNumber.getText().toString()), customer.getSaleEventId(), new AsyncCallBack<Response<JsonObject>>() {
                @Override
                public void onSuccess(Response<JsonObject> response) {
                    super.onSuccess(response);

                    hasValidated = true;

                    String isExists = null;

                    // The answer is read as the string field isExist. If it is missing or
                    // unreadable the toast shows, isExists stays null, and the else branch below
                    // runs as for a free plate.
                    try {
                        isExists = response.getData().get("isExist").getAsString();
                    } catch (Exception e) {
                        UIUtil.toastCenter("服务器返回错误，创建不成功");
                    }

                    // Only the exact string "true" blocks. Any other value clears the plate error
                    // and, in save mode, saves.
                    if ("true".equals(isExists)) {
                        textViewExistsCarNo.setText("车牌号码已被使用了");
                        textViewExistsCarNo.setVisibility(View.VISIBLE);
                        editTextPlateNumber.setBackgroundColor(Color.RED);
                        editTextPlateNumber.requestFocus();
                    } else {
                        textViewExistsCarNo.setText("");
                        textViewExistsCarNo.setVisibility(View.GONE); // 隐藏
                        editTextPlateNumber.setBackgroundColor(Color.WHITE);

                        if (type == PHONE_VALIDATE_SAVE) {
                            saveCustomer();
                        }
                    }

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);

                    // As with the phone query, a failed request lets a save-mode chain go on to
                    // saveCustomer.
                    if (type == PHONE_VALIDATE_SAVE) {
                        saveCustomer();
                    }

                }
            });
        }
    }

    /**
     * Final step of the chain. It copies every field onto the customer, stores it locally
     * unsynced, and for a customer with a remote id sends the update. Every path ends by closing
     * the activity with result code 5.
     */
    private void saveCustomer() {
        textViewOtherConsultant.setVisibility(View.GONE);
        editTextPhone.setBackgroundColor(Color.WHITE);

        // Blank optional fields are stored as empty strings, not left at their old values, so
        // clearing a field in the form also clears it on the record.
        customer.setName(editTextName.getText().toString().trim());
        if (StringUtil.isNotEmpty(editTextRemark.getText().toString())) {
            customer.setRemarkB(editTextRemark.getText().toString());
        } else {
            customer.setRemarkB("");
        }
        if (StringUtil.isNotEmpty(editTextVehicleName.getText().toString())) {
            customer.setOwnerName(editTextVehicleName.getText().toString());
        } else {
            customer.setOwnerName("");
        }
        if (StringUtil.isNotEmpty(editTextVehiclePhone.getText().toString())) {
            customer.setOwnerPhone(editTextVehiclePhone.getText().toString());
        } else {
            customer.setOwnerPhone("");
        }
        // The spinners' entries replace the loaded region only once the user moved a spinner or
        // when no province was loaded: they rest on their first entries when the tree arrived after
        // loading or lacks the loaded province.
        if (areaPicked || StringUtil.isEmpty(customer.getProvince())) {
            if (province_spinner != null && province_spinner.getSelectedItem() != null) {
                customer.setProvince(province_spinner.getSelectedItem().toString());
            }
            if (city_spinner != null && city_spinner.getSelectedItem() != null) {
                customer.setCity(city_spinner.getSelectedItem().toString());
            }
            if (county_spinner != null && county_spinner.getSelectedItem() != null) {
                customer.setDistrict(county_spinner.getSelectedItem().toString());
            }
        }
        if (displayAddress.getText() != null && !"".equals(displayAddress.getText().toString())) {
            customer.setAddress(displayAddress.getText().toString());
        } else {
            customer.setAddress("");
        }
        if (StringUtil.isNotEmpty(editTextPlateNumber.getText().toString())) {
            customer.setCarNo(editTextPlateNumber.getText().toString());
        } else {
            customer.setCarNo("");
        }
        if (StringUtil.isNotEmpty(editTextBackupPhone.getText().toString())) {
            customer.setBackupPhone(editTextBackupPhone.getText().toString());
        } else {
            customer.setBackupPhone("");
        }
        if (StringUtil.isNotEmpty(editTextWeixin.getText().toString())) {
            customer.setWeixin(editTextWeixin.getText().toString());
        } else {
            customer.setWeixin("");
        }
        // Relies on the invariant that a shown campaign name means marketingCampaign is set. An
        // empty text leaves the customer's campaign id as onActivityResult or initBase last set
        // it.
        if (textViewMarketingCampaign.getText() != null && !"".equals(textViewMarketingCampaign.getText().toString())) {
            customer.setCampaignId(marketingCampaign.getId());
        }

        // Marked unsynced before the local save, so a failed or skipped upload leaves a record
        // that still needs sending.
        customer.setIsSync(false);

        if (radioButtonPublic.isChecked()) {
            customer.setOwnerType("公户");
        } else if (radioButtonPrivate.isChecked()) {
            customer.setOwnerType("私户");
        }

        // The local save happens before any network call, so the edits survive a failed upload.
        CustomerService.getInstance().save(customer);

        // The activity may be gone or closing; the guard and catch keep the save from failing over
        // the loading dialog.
        try {
            if (!getActivity().isFinishing()) {
                UIUtil.showLoadingDialog(getActivity());
                UIUtil.hideKeypad(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only customers already known to the server are updated here, passing the phone as
        // loaded. New customers are stored locally and no remote call is made from this method.
        if (customer.getRemoteId() != null) {
            // 修该
            CustomerRemoteService.getInstance().update(customer, backupPhone, new AsyncCallBack<Response<String>>() {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    // After a successful update the record is saved again with its sync flag set.
                    customer.setIsSync(true);
                    CustomerService.getInstance().save(customer);
                    UIUtil.dismissLoadingDialog();

                    try {
                        // Result code 5 is returned on success, on failure and for local-only
                        // saves alike.
                        getActivity().setResult(5);
                        getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // On failure the user is told the data is kept on the device; the sync flag
                    // stays false.
                    UIUtil.toastLong(uploadErrorToast);
                    UIUtil.dismissLoadingDialog();
                    try {
                        getActivity().setResult(5);
                        getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            UIUtil.dismissLoadingDialog();
            try {
                getActivity().setResult(5);
                getActivity().finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 生日选择对话框
     */
    protected void showBirthDayYear() {

        // Mode 0 of the date picker; the chosen date fills all three parts and becomes the
        // birthday in one step.
        UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {
            @Override
            public boolean save(Date date) {
                // Dates after today's midnight are refused, and the dialog stays open because
                // false is returned.
                if(date.after(todayZero)){
                    UIUtil.toastLong("不能选择今日之后的日期！");
                    return false;
                } else {
                    textViewYear.setText(Constants.SDF_Y.format(date));
                    textViewMonth.setText(Constants.SDF_M.format(date));
                    textViewDay.setText(Constants.SDF_D.format(date));
                    customer.setBirthday(date);
                    return true;
                }
            }
        }, 0);

    }

    /**
     * Picker in mode 1 that updates only the month text. The birthday is rebuilt only when the
     * year and day texts are already set; otherwise it stays as it was.
     */
    protected void showBirthDayMonth() {

        UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {
            @Override
            public boolean save(Date date) {
                textViewMonth.setText(Constants.SDF_M.format(date));
                if (textViewYear.getText().toString().equals("") || textViewDay.getText().toString().equals("")) {

                } else {
                    int year = Integer.parseInt(textViewYear.getText().toString());
                    int month = Integer.parseInt(textViewMonth.getText().toString());
                    int day = Integer.parseInt(textViewDay.getText().toString());
                    Calendar c = Calendar.getInstance();
                    // Calendar months start at 0, hence month - 1. For example, year "1990", month
                    // "05" and day "12" give 12 May 1990, with the time of day taken from the
                    // current moment. The texts must hold plain numbers for the parsing to work.
                    c.set(year, month - 1, day);
                    Date time = c.getTime();
                    customer.setBirthday(time);
                }
                return true;
            }
        }, 1);

    }

    /**
     * Picker in mode 2 for the day, with the same future-date check as the year picker. The
     * birthday is rebuilt the same way once the year and month texts exist.
     */
    protected void showBirthDayDay() {

        UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {
            @Override
            public boolean save(Date date) {
                if(date.after(todayZero)){
                    UIUtil.toastLong("不能选择今日之后的日期！");
                    return false;
                } else {
                    textViewDay.setText(Constants.SDF_D.format(date));
                    if (textViewMonth.getText().toString().equals("") || textViewYear.getText().toString().equals("")) {
    
                    } else {
                        int year = Integer.parseInt(textViewYear.getText().toString());
                        int month = Integer.parseInt(textViewMonth.getText().toString());
                        int day = Integer.parseInt(textViewDay.getText().toString());
                        Calendar c = Calendar.getInstance();
                        c.set(year, month - 1, day);
                        Date time = c.getTime();
                        customer.setBirthday(time);
                    }
                    return true;
                }
            }
        }, 2);
    }

    /**
     * 页面统计
     * 
     * @param isVisibleToUser
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Page start and end are reported to the analytics agent as the fragment becomes visible
        // or hidden inside its pager, paired with resume and pause for the activity.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MobclickAgent.onPageStart("CustomerFormVehicleFragment");
            MobclickAgent.onResume(getActivity());
        } else {
            MobclickAgent.onPageEnd("CustomerFormVehicleFragment");
            MobclickAgent.onPause(getActivity());
        }
    }

    // 城市string
    private String strProvince = null;

    private String strCity = null;

    private String strCounty = null;

    // 省市县第几个
    private Integer provinceId;

    /**
     * Position of the selected city, used with provinceId to index the county branch of the tree.
     * Null until the city listener first fires.
     */
    private Integer cityId;

    /**
     * The three adapter fields are passed to select, which builds and sets a fresh adapter of its
     * own each time.
     */
    private ArrayAdapter<CharSequence> province_adapter;

    private ArrayAdapter<CharSequence> city_adapter;

    private ArrayAdapter<CharSequence> county_adapter;

    /**
     * Tree of provinces; each entry's children are cities, and each city's children are counties.
     * The spinners and initData's restore both index into it by position.
     */
    List<CitiesDTO> cities;

    /**
     * One-shot city index for the next province rebuild; -1 means none.
     */
    int cityI = -1;

    /**
     * One-shot county index read by the three-argument select; -1 means none.
     */
    int countyI = -1;

    /** Set once the user moves a spinner off the province, city or county it first showed. */
    private boolean areaPicked;

    /**
     * Fills the province spinner from the tree and attaches a chain of listeners. Each province
     * selection rebuilds the city list and attaches a fresh city listener, and each city selection
     * does the same for the counties.
     */
    private void loadSpinner() {
        // 加载省份
        province_spinner.setPrompt("请选择省份");

        int len = 0;
        len = cities.size();

        CharSequence[] strings = new CharSequence[len];
        // 逐个填充Spinner options
        for (int i = 0; i < cities.size(); i++) {
            strings[i] = cities.get(i).getValue();
        }

        province_adapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spinner_item, strings);

        province_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        province_spinner.setAdapter(province_adapter);

        try {

            province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The first selection event finds provinceId null and does not count as a
                    // pick. A later event at a different position does: for example, a restore at
                    // 3 followed by a user choice of 5 sets areaPicked. The Integer is unboxed, so
                    // positions are compared by value.
                    areaPicked |= provinceId != null && provinceId != arg2;
                    provinceId = province_spinner.getSelectedItemPosition();
                    strProvince = province_spinner.getSelectedItem().toString();
                    Log.v("test", "province: " + province_spinner.getSelectedItem().toString() + provinceId.toString());
                    city_spinner.setPrompt("请选择城市");

                    // Uses the position just selected to read that province's cities; the tree
                    // must still match the adapter that produced the position.
                    CharSequence[] strings = new CharSequence[cities.get(provinceId).getChild().size()];

                    for (int c = 0; c < cities.get(provinceId).getChild().size(); c++) {
                        strings[c] = cities.get(provinceId).getChild().get(c).getValue();
                    }

                    // Passes cityI so a restored city is selected in the new list, then clears it
                    // so later province changes start from the default entry.
                    select(city_spinner, city_adapter, strings, cityI);
                    cityI = -1;
                    // 城市列表更新事件响应
                    city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                            // Same first-event rule for the city, by position.
                            areaPicked |= cityId != null && cityId != arg2;
                            cityId = city_spinner.getSelectedItemPosition();
                            strCity = city_spinner.getSelectedItem().toString();
                            Log.v("test", "city: " + city_spinner.getSelectedItem().toString() + cityId.toString());
                            county_spinner.setPrompt("请选择县区");

                            // The county list comes from the selected province and city positions
                            // together.
                            CharSequence[] strings = new CharSequence[cities.get(provinceId).getChild().get(cityId).getChild().size()];
                            for (int d = 0; d < cities.get(provinceId).getChild().get(cityId).getChild().size(); d++) {
                                strings[d] = cities.get(provinceId).getChild().get(cityId).getChild().get(d).getValue();
                            }

                            // The three-argument select applies countyI once; clearing it
                            // afterwards keeps later city changes from reusing a stored county.
                            select(county_spinner, county_adapter, strings);
                            countyI = -1;
                            // 县列表更新事件响应
                            county_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                                    // The county has no position field, so a pick is detected by
                                    // comparing the new county name with the previous one.
                                    areaPicked |= strCounty != null && !strCounty.equals(county_spinner.getSelectedItem().toString());
                                    strCounty = county_spinner.getSelectedItem().toString();
                                }

                                public void onNothingSelected(AdapterView<?> arg0) {
                                }
                            });

                        }

                        public void onNothingSelected(AdapterView<?> arg0) {
                        }
                    });

                }

                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });

        } catch (Exception e1) {
            // wrongTimes becomes 1 on the first failure, so the tree is requested again once. From
            // the second failure on it is 2 or more and no request is made.
            wrongTimes += 1;
            if (wrongTimes < 2) {
                CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
            }
        }
    }

    /**
     * Count of failures while attaching the spinner listeners; it limits reloads of the tree to
     * one.
     */
    private int wrongTimes = 0;

    /**
     * Sets a fresh adapter built from arry on spin and then selects countyI when it falls inside
     * the list. An exception is printed and a city sync is started.
     */
    private void select(Spinner spin, ArrayAdapter<CharSequence> adapter, CharSequence[] arry) {
        CharSequence[] strings = arry;
        ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spinner_item, strings);

        adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spin.setAdapter(adapter1);
        try {
            if (countyI != -1 && strings != null && strings.length > 0) {
                if (countyI < strings.length) {
                    spin.setSelection(countyI, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CitiesRemoteService.getInstance().sync();
        }

    }

    /**
     * Same as the three-argument select but with an explicit position; -1 or a position past the
     * end leaves the spinner on its first entry.
     */
    private void select(Spinner spin, ArrayAdapter<CharSequence> adapter, CharSequence[] arry, int pos) {
        CharSequence[] strings = arry;
        ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spinner_item, strings);

        adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spin.setAdapter(adapter1);
        try {
            if (pos != -1 && strings != null && strings.length > 0) {
                if (pos < strings.length) {
                    spin.setSelection(pos, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            CitiesRemoteService.getInstance().sync();
        }

    }

    /**
     * Replaces the tree used by loadSpinner and the restore in initData.
     */
    private void analyseCities(List<CitiesDTO> cities) {
        this.cities = cities;
    }

    /**
     * Backup-phone version of the phone check. It normalizes and writes the number back, requires
     * 6 characters, checks local customers within the customer's sale event, and asks the server.
     * It only reports and never continues to a save.
     */
    private void validateBackupPhone() {
        String phone = StringUtil.stringFilter(editTextBackupPhone.getText().toString().trim());
        phone = StringUtil.phoneNumber(phone);
        editTextBackupPhone.setText(phone);

        if (phone.length() < 6) {

            UIUtil.toastCenter("号码至少6位");
            editTextBackupPhone.setBackgroundColor(Color.RED);
            editTextBackupPhone.requestFocus();
        } else {

            editTextBackupPhone.setBackgroundColor(Color.WHITE);

            customer.setBackupPhone(phone);

            // Unlike validatePhone, the local lookup here is scoped to the customer's sale event
            // id.
            Customer searchCustomer = CustomerService.getInstance().getByPhoneOwn(phone, customer.getSaleEventId());

            // Same id rule as the main phone check: a new form is blocked by any match, and an
            // existing one only by a record with a different id.
            if ((customer.getId() == null && searchCustomer != null) || (customer.getId() != null && searchCustomer != null && searchCustomer.getId() != null && customer.getId().intValue() != searchCustomer.getId().intValue())) {
                textViewOtherConsultantBackup.setText("号码已被" + App.getLoginUser().getName() + "建卡");
                textViewOtherConsultantBackup.setVisibility(View.VISIBLE);
                editTextBackupPhone.setBackgroundColor(Color.RED);
                editTextBackupPhone.requestFocus();
            } else {
                textViewOtherConsultantBackup.setText("");
                textViewOtherConsultantBackup.setVisibility(View.GONE); // 隐藏
                editTextBackupPhone.setBackgroundColor(Color.WHITE);
                // The results mirror validatePhone: a lead or another consultant's customer is
                // reported, and the same consultant's customer found for a form with no remote id
                // is saved locally. Because the branches chain with else, there is no early
                // return.
                CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<Response<CustomerDTO>>() {
                    @Override
                    public void onSuccess(Response<CustomerDTO> response) {
                        super.onSuccess(response);

                        // Set as soon as the server answers, even when the number turns out to be
                        // taken.
                        hasValidated = true;

                        if (response != null && response.getData() != null) {

                            Customer customerRemote = response.getData().toCustomer();

                            if (customerRemote.getType() != null && "线索".equals(customerRemote.getType())) {
                                UIUtil.toastCenter((customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName()) + (customerRemote.getConsultant() != null ? customerRemote.getConsultant() : (customerRemote.getCreator() == null ? "" : customerRemote.getCreator())) + "的线索");
                                editTextBackupPhone.requestFocus();
                                editTextBackupPhone.setBackgroundColor(Color.RED);
                            } else if (customerRemote.getConsultantId() != null) {

                                if (!customerRemote.getConsultantId().equals(App.getLoginUser().getId())) {

                                    String toast;
                                    if (customerRemote.getStatus().equals("有效客户")) {
                                        toast = (customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName()) + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) + "的意向客户";
                                    } else if (customerRemote.getStatus().equals("申请战败")) {
                                        toast = (customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName()) + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) + "的意向客户";
                                    } else if (customerRemote.getStatus().equals("订车申请战败")) {
                                        toast = (customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName()) + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) + "的订车客户";
                                    } else {
                                        toast = (customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName()) + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) + "的" + customerRemote.getStatus();
                                    }

                                    UIUtil.toastCenter(toast);
                                    editTextBackupPhone.requestFocus();
                                    editTextBackupPhone.setBackgroundColor(Color.RED);

                                } else if (customer.getRemoteId() == null) {
                                    // Stores the server copy locally and marks the backup phone as
                                    // blocking.
                                    showDuplicateToast(customerRemote);
                                }
                            }
                        } else {
                            textViewOtherConsultantBackup.setText("");
                            textViewOtherConsultantBackup.setVisibility(View.GONE); // 隐藏
                        }
                    }

                    private void showDuplicateToast(Customer customerRemote) {
                        CustomerService.getInstance().save(customerRemote);
                        UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
                        editTextBackupPhone.setBackgroundColor(Color.RED);
                        editTextBackupPhone.requestFocus();
                    }

                    // A failed query leaves the field as it is, with no message and no further
                    // step.
                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                    }
                });

            }
        }
    }

    /**
     * Callback for the remote province tree. A successful response replaces the tree, refreshes
     * the cache and rebuilds the spinners; a failed one changes nothing.
     */
    @NBSInstrumented
    class LoadCitiesCallback extends AsyncCallBack<Response<String>> {
        public LoadCitiesCallback() {
        }

        @Override
        public void onSuccess(Response<String> response) {
            super.onSuccess(response);
            // The response data is parsed as the same paged shape that initData reads back from
            // the cache.
            Page<CitiesDTO> citiesPage = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<Page<CitiesDTO>>() {
            }.getType());
            analyseCities(citiesPage.getData());
            // The whole page is cached as JSON under the key initData reads, so the next form
            // opens without a request.
            PreferencesUtil.putString("sp_cities_info_key", new Gson().toJson(citiesPage));
            // The spinners are rebuilt from the fresh tree. If this happens after initData
            // restored a region, the spinners show their first entries, which saveCustomer's
            // areaPicked guard takes into account.
            loadSpinner();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
        }
    }

    /**
     * These views are filled only when an existing customer is loaded in initData; the save path
     * does not read them back.
     */
    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_payment)
    private TextView textviewPayment;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_preferential_price)
    private TextView textviewPreferentialPrice;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_presentation)
    private TextView textviewPreferentialPresentation;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_done_price)
    private TextView textViewDonePrice;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_buy_on)
    private TextView textViewBuyOn;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_frameno)
    private TextView textviewFrameno;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_isInsureIn)
    private TextView textviewIsInsureIn;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_vinno)
    private TextView textviewIsVinno;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_vehicle_color)
    private TextView textviewVehicleColor;

    @InjectView(R.id.text_view_customer_form_new_info_vehicle_fragment_exquisite_decorate)
    private TextView textviewExquisiteDecorate;

    /**
     * Shared watcher that clears the red highlights on the phone and name fields after any edit to
     * the field it is attached to.
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            editTextPhone.setBackgroundColor(Color.WHITE);
            editTextName.setBackgroundColor(Color.WHITE);
        }
    };

}
