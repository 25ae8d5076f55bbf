/*
 * Edits and saves a booked-vehicle customer. initView sets input limits and phone checks. initData
 * either seeds a new customer (intent id 0) or loads the stored one, closes the screen if another
 * consultant owns it, and copies its fields into the widgets. Province, city and district come
 * from a cached region tree shown in three cascading spinners; cityI and countyI hold a restored
 * index until the next selection callback uses it. save() checks the name, validatePhone checks
 * for duplicates locally and then remotely, and saveCustomer copies the widgets into the shared
 * customer, stores it, pushes an update when it has a remote id, and finishes the activity.
 */
package cn.obrotec.sa.ui.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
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
import cn.obrotec.sa.dto.base.ProfessionDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.AgeGroupRemoteService;
import cn.obrotec.sa.remote.service.base.CitiesRemoteService;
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
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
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
 * One onClick serves the clickable labels registered in initView: age group, profession, source,
 * campaign, year, month and day. Each case either opens a picker dialog that writes into customer
 * directly, or starts another screen whose answer comes back through onActivityResult under one of
 * the request codes below.
 */
@NBSInstrumented
public class CustomerFormBookingVehicleFragment extends StateFragment implements View.OnClickListener {
    /**
     * The record being edited. initView creates a blank one, and initData replaces it with the
     * stored record when the intent carries an existing id. The pickers, both phone validators and
     * saveCustomer all read and write this one object, so any field they set survives until
     * saveCustomer stores it.
     */
    private Customer customer;
    /**
     * Name and phone taken from the starting intent's extras. initView copies each one into the
     * form only when it is non-null and not empty.
     */
    private String name, phone;
    @InjectView(R.id.radio_group_customer_form_booking_info_vehicle_fragment_sex)
    private RadioGroup radioGroupSex;
    @InjectView(R.id.radio_group_customer_form_booking_info_vehicle_fragment_profile)
    private RadioGroup radioGroupProfile;
    @InjectView(R.id.radio_button_customer_form_booking_info_vehicle_fragment_female)
    private RadioButton radioButtonFemale;
    @InjectView(R.id.radio_button_customer_form_booking_info_vehicle_fragment_private)
    private RadioButton radioButtonPrivate;
    @InjectView(R.id.radio_button_customer_form_booking_info_vehicle_fragment_male)
    private RadioButton radioButtonMale;
    @InjectView(R.id.radio_button_customer_form_booking_info_vehicle_fragment_public)
    private RadioButton radioButtonPublic;
    @InjectView(R.id.edit_text_customer_form_booking_info_vehicle_fragment_name)
    private EditText editTextName;
    @InjectView(R.id.edit_text_customer_form_booking_info_vehicle_fragment_phone)
    private EditText editTextPhone;

    @InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_age_group)
    private TextView textViewAgeGroup;
    /**
     * Age group names offered by the picker dialog. The array is empty until initBase's remote
     * call, or its local fallback, fills it, so a tap before then passes an empty array to
     * PreDialog.
     */
    private String[] ageGroupNames = new String[0];
    @InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_profession)
    private TextView textViewProfession;
    @InjectView(R.id.text_view_customer_form_booking_info_fragment_create_reason)
    private TextView textViewCreateReason;
    @InjectView(R.id.text_view_customer_form_booking_info_fragment_marketing_campaign)
    private TextView textViewMarketingCampaign;

    /**
     * Request codes for startActivityForResult. onActivityResult branches on the campaign code and
     * the merge-source code; the serial code goes to the brand list screen.
     */
    final private int RESULT_CODE_SERIAL = 0;
    private final int RESULT_CODE_MARKETING_CAMPAIGN = 10;
    private final int RESULT_CODE_MERGE_SOURCE = 999;
    @InjectView(R.id.edit_text_customer_form_booking_info_vehicle_fragment_vehicle_name)
    private EditText editTextVehicleName;
    @InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_serial)
    private TextView textViewSerial;
    @InjectView(R.id.edit_text_customer_form_booking_info_vehicle_fragment_remark)
    private EditText editTextRemark;
    @InjectView(R.id.edit_text_customer_form_booking_info_vehicle_fragment_vehicle_phone)
    private EditText editTextVehiclePhone;
    /**
     * Tells validatePhone what to do after its checks pass. The focus-change kind only checks and
     * marks the field. The save kind also calls saveCustomer, both when the remote lookup succeeds
     * without rejection and when it fails.
     */
    private final int PHONE_VALIDATE_FOCUS_CHANGE = 1;
    private final int PHONE_VALIDATE_SAVE = 2;
    /**
     * Set to true whenever a remote phone lookup returns a response, including one that then
     * rejects the number. Any edit to the phone or backup phone field resets it to false.
     */
    private boolean hasValidated = false;
    @InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_year)
    private TextView textViewYear;
    @InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_month)
    private TextView textViewMonth;
    @InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_day)
    private TextView textViewDay;


    @InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_phone_)
    private TextView textViewPhone_;
    /**
     * Hidden and cleared whenever the local duplicate check on the main phone passes, and again
     * when the remote lookup finds no record.
     */
    @InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_other_consultant)
    private TextView textViewOtherConsultant;
    /**
     * Shown when the remote update in saveCustomer fails. By then the customer is already stored
     * locally with isSync false, and the activity still finishes.
     */
    final String uploadErrorToast = "暂存本地，稍后自动上传。";

    // 页面间传值
    public final String REQUEST_FROM_IMPORT = "request_from_import";// 通讯录
    public final String REQUEST_FROM_CREATE = "request_from_create";// 创建客户

    @InjectView(R.id.linear_layout_customer_form_booking_info_vehicle_fragment_booking)
    private LinearLayout linearLayoutBooking;
    @InjectView(R.id.linear_layout_customer_form_booking_info_vehicle_fragment_remark)
    private LinearLayout linearLayoutRemark;
    @InjectView(R.id.linear_layout_customer_form_booking_info_vehicle_fragment_payment)
    private LinearLayout linearLayoutPayment;
    @InjectView(R.id.linear_layout_customer_form_booking_info_vehicle_fragment_scheduleDeliveryOn)
    private LinearLayout linearLayoutScheduleDeliveryOn;
    @InjectView(R.id.linear_layout_customer_form_booking_info_vehicle_fragment_booking_on)
    private LinearLayout linearLayoutBookingCar;
    @InjectView(R.id.linear_layout_customer_form_booking_info_vehicle_fragment_preferential_price)
    private LinearLayout linearLayoutPreferentialPrice;
    @InjectView(R.id.linear_layout_customer_form_booking_info_vehicle_fragment_isInsureIn)
    private LinearLayout linearLayoutIsInsureIn;
    @InjectView(R.id.linear_layout_customer_form_booking_info_vehicle_fragment_isAdd)
    private LinearLayout linearLayoutIsAdd;

    @InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_booking)
    private TextView textviewBooking;
    @InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_done_price)
    private TextView textViewDonePrice;

    @InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_scheduleDeliveryOn)
    private TextView textViewScheduleDeliveryOn;
    @InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_booking_on)
    private TextView textViewBookingOn;
    @InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_payment)
    private TextView textviewPayment;
    @InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_preferential_price)
    private TextView textviewPreferentialPrice;
    /**
     * Profession names for the picker dialog, filled by initBase in the same way as ageGroupNames.
     */
    private String[] professionNames = new String[0];
    @InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_vehicle_color)
    private TextView textviewVehicleColor;
    @InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_credit_period)
    private TextView textViewCreditPeriod;// 贷款年限
    @InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_isInsureIn)
    private TextView textviewIsInsureIn;
    @InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_isAdd)
    private TextView textviewIsAdd;


    @InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_exquisite_decorate)
    private TextView textviewExquisiteDecorate;

    @InjectView(R.id.text_view_customer_form_booking_info_vehicle_fragment_presentation)
    private TextView textviewPreferentialPresentation;

    private String[] createReasonNames = new String[0];


    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_province)
    private Spinner province_spinner;
    /**
     * Assigned only in loadSpinner. The city and district spinners get a fresh adapter from select
     * each time they are rebuilt.
     */
    private ArrayAdapter<CharSequence> province_adapter;
    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_city)
    private Spinner city_spinner;
    private ArrayAdapter<CharSequence> city_adapter;
    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_county)
    private Spinner county_spinner;
    private ArrayAdapter<CharSequence> county_adapter;
    /**
     * Positions last reported by the province and city listeners. They stay null until the first
     * callback, which is how that first callback is told apart from a real change when areaPicked
     * is updated.
     */
    private Integer provinceId, cityId;
    /**
     * Texts last shown by the three spinners. strCounty also serves as the previous value that the
     * district listener compares the new text against.
     */
    private String strProvince, strCity, strCounty;
    /**
     * Id of the customer to edit, where 0 means a new customer. initData overwrites it with the
     * intent's key_customer_id, which defaults to 0, so a value stored through setCustomerId lasts
     * only until then.
     */
    Long customerId = 0L;
    /**
     * Midnight at the start of the current day, recomputed in initData. The year and day pickers
     * refuse any date after it.
     */
    private Date todayZero = new Date();
    /**
     * Pending city index that initData restores. The province listener hands it to select once and
     * then resets it to -1, so later province changes start without a forced city.
     */
    int cityI = -1;
    /**
     * Pending district index. The three-argument select applies it whenever it is not -1, and the
     * city listener resets it to -1 right after rebuilding the district list.
     */
    int countyI = -1;
    /** Set once the user moves a spinner off the province, city or county it first showed. */
    private boolean areaPicked;

    /**
     * Indexed by customer.getPayMode(), so a stored value of 0, 1 or 2 picks one of these labels.
     * A pay mode of 0 also blanks the credit period in initData.
     */
    private String[] prePayModeNames = new String[]{"全款", "分期", "先全款后分期",};

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_address)
    private EditText displayAddress;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_backup_phone)
    private EditText editTextBackupPhone;
    /**
     * Holds the phone that initData loaded for an existing customer, not the backup-phone field.
     * saveCustomer passes it along with the remote update.
     */
    private String backupPhone;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_weixin)
    private EditText editTextWeixin;

    /**
     * Region tree: provinces, each with child cities, each with child districts. It is read from
     * the cached JSON or set by LoadCitiesCallback, and it is null while neither has produced it.
     */
    List<CitiesDTO> cities;

    /**
     * Phone recorded by modifySave. After a successful remote update, saveCustomer compares the
     * current input against it to decide whether to finish with result 8.
     */
    private String originalPhoneNum;

    /**
     * Hidden and cleared when the backup phone passes its local check, and again when its remote
     * lookup finds no record.
     */
    @InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant_backup)
    private TextView textViewOtherConsultantBackup;

    // 姓名或手机号变化时清除错误标记
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }

        // This watcher is added to the name field only. The phone field gets its own watcher in
        // initView, which clears the same marks and also resets hasValidated.
        @Override
        public void afterTextChanged(Editable editable) {
            editTextPhone.setBackgroundColor(Color.WHITE);
            editTextName.setBackgroundColor(Color.WHITE);
        }
    };

    @Override
    protected int getContentView() {
        return R.layout.customer_form_booking_info_vehicle_fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Stores an id, but initData replaces customerId with the intent's value, so anything set here
     * is overwritten.
     */
    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        // Reports an app start to the push agent each time the view is set up.
        PushAgent mPushAgent = PushAgent.getInstance(getActivity());
        mPushAgent.onAppStart();
        customer = new Customer();

        // Both values come from the hosting activity's intent, which must carry an extras bundle
        // for these calls to reach getString.
        name = this.getActivity().getIntent().getExtras().getString("key_customer_name");
        phone = this.getActivity().getIntent().getExtras().getString("key_customer_phone");

        if (name != null && !"".equals(name)) {
            editTextName.setText(name);
        }
        if (phone != null && !"".equals(phone)) {
            // A phone handed in by the caller is checked at once with the focus-change kind, so a
            // duplicate is marked red before the user types anything. The isFinishing guard skips
            // the check when the activity is already closing.
            editTextPhone.setText(phone);
            // 调用后台校验方法
            if (!getActivity().isFinishing()) {
                validatePhone(PHONE_VALIDATE_FOCUS_CHANGE);
            }
        }

        radioGroupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup arg0, int arg1) {
                // Looks up the checked button through the activity's views. The female button
                // stores the female value, and any other checked button in this group stores the
                // male value.
                int radioButtonId = arg0.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) getActivity().findViewById(radioButtonId);
                if (rb.getId() == R.id.radio_button_customer_form_booking_info_vehicle_fragment_female) {
                    customer.setSex("女");
                } else {
                    customer.setSex("男");

                }

            }
        });

        editTextName.addTextChangedListener(textWatcher);
        // Besides clearing both red marks, any phone edit resets hasValidated, because the earlier
        // lookup was made for a different number.
        editTextPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                editTextPhone.setBackgroundColor(Color.WHITE);
                editTextName.setBackgroundColor(Color.WHITE);
                hasValidated = false;
            }
        });
        // Validation runs only when focus leaves the field. It is posted with a 1 ms delay, so it
        // runs in a later message after this focus callback returns, and an empty field is not
        // checked.
        editTextPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean state) {
                if (!state) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // getActivity() returns null once the fragment is detached. The catch
                            // keeps the resulting exception inside the posted task instead of
                            // letting it escape.
                            try {
                                if (!getActivity().isFinishing()) {
                                    if (!"".equals(editTextPhone.getText().toString().trim())) {
                                        validatePhone(PHONE_VALIDATE_FOCUS_CHANGE);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 1);
                }
            }
        });

        textViewAgeGroup.setOnClickListener(this);
        textViewProfession.setOnClickListener(this);
        textViewCreateReason.setOnClickListener(this);
        textViewMarketingCampaign.setOnClickListener(this);
        textViewYear.setOnClickListener(this);
        textViewMonth.setOnClickListener(this);
        textViewDay.setOnClickListener(this);
        // The filter admits up to 51 characters. The watcher below trims any text longer than 50
        // characters and shows the limit toast, so 50 is the most that stays in the field.
        editTextRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(51)});// 限制大小51
        editTextRemark.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps the text after each change so afterTextChanged can check its length.
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                editTextRemark.setBackgroundColor(Color.WHITE);
                selectionStart = editTextRemark.getSelectionStart();
                selectionEnd = editTextRemark.getSelectionEnd();
                // Example: typing a 51st character with the cursor at the end gives selectionStart
                // 51, so delete(50, 51) removes that character. setText then runs this watcher
                // again with 50 characters, which passes the check and stops the repetition.
                if (temp.length() > 50) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    editTextRemark.setText(s);
                    editTextRemark.setSelection(tempSelection);
                    UIUtil.toastCenter("说明最多只能输入50个字");
                }
            }
        });

        // 姓名不超过8个字
        editTextName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
        // 车主姓名不超过26个字
        editTextVehicleName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(26)});
        // 手机号不超过12个数字
        editTextPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        // The address allows 50 characters. No watcher is attached, so input simply stops at the
        // limit without a toast.
        displayAddress.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50)});
        // 备份号不超过12个数字
        editTextBackupPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        // 车主电话不超过12个数字
        editTextVehiclePhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        // 微信号不超过20个字符
        editTextWeixin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});


        // 备份号码事件
        editTextBackupPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
                editTextBackupPhone.setBackgroundColor(Color.WHITE);
                hasValidated = false;
            }
        });
        // Works like the main phone field: on focus loss, after a 1 ms post, a non-empty backup
        // phone goes through validateBackupPhone. That path only checks the number and never
        // saves.
        editTextBackupPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View arg0, boolean state) {
                if (!state) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!getActivity().isFinishing()) {
                                    if (!"".equals(editTextBackupPhone.getText().toString().trim())) {
                                        validateBackupPhone();
                                    }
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
     * Loads the region tree, computes todayZero, then either seeds a new customer or restores an
     * existing one into the widgets, starts initBase and adds the name watchers. When the tree was
     * not cached, cities is null here, so the region restore below is skipped and
     * LoadCitiesCallback later builds the spinners at their first entries.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        try {
            // Gson gives a null page for null or empty text, and p.getData() then throws. A
            // missing, empty or malformed cache therefore all end in the catch, with cities set to
            // null and a remote fetch started.
            String citiesJson = PreferencesUtil.getString("sp_cities_info_key");
            Page<CitiesDTO> p = Constants.GSON_SDF.fromJson(citiesJson, new TypeToken<Page<CitiesDTO>>() {
            }.getType());
            cities = p.getData();
        } catch (Exception e1) {
            e1.printStackTrace();
            cities = null;
            CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
        }

        // An empty tree counts as absent. The spinners are built here only from a non-empty tree;
        // otherwise the list is fetched and LoadCitiesCallback builds them when it arrives.
        if (cities != null && cities.size() > 0) {
            loadSpinner();
        } else {
            CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
        }

        // Clears the time fields to get midnight at the start of today in the device's default
        // time zone. For example, at 15:30 todayZero becomes 00:00:00.000 of the same day.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        todayZero = c.getTime();


        // Applies the intent phone again after initView. setText runs the phone watcher, which
        // clears the red marks and resets hasValidated.
        String phone = getActivity().getIntent().getStringExtra("key_customer_phone");
        if (phone != null) {
            editTextPhone.setText(phone);
        }

        // An intent without key_customer_id yields 0 and takes the new-customer path.
        customerId = getActivity().getIntent().getLongExtra("key_customer_id", 0L);
        if (customerId == 0) {// 新客户
            // A new customer starts as male and as a valid customer, created now, with the
            // logged-in user as both user and consultant.
            customer.setSex("男");
            customer.setStatus("有效客户");
            customer.setCreatedOn(new Date());
            customer.setUser(App.getLoginUser());
            customer.setConsultant(App.getLoginUser().getName());
            customer.setConsultantId(App.getLoginUser().getId());
            customer.setReplace("置换");
        } else {// 顾问客户
            // 网络变差情况下不能修改客户手机号码
            if (!NetUtil.goodNet()) {
                // On a poor network the phone field can't take focus from touch and is grayed, and
                // tapping it shows a toast instead. Otherwise it is editable and shown in black.
                editTextPhone.setFocusableInTouchMode(false);
                editTextPhone.setTextColor(getResources().getColor(R.color.gray));
                editTextPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        UIUtil.toastCenter("当前网络状态不佳，不能修改手机号");
                    }
                });
            } else {
                editTextPhone.setTextColor(getResources().getColor(R.color.black));
                editTextPhone.setFocusableInTouchMode(true);
            }
            // Replaces the blank customer built in initView with the stored record for this id.
            customer = CustomerService.getInstance().load(customerId);
            if (customer != null && customer.getRemoteId() == null) {
            }
            // 必须先获取到customer，之后再判断是不是自己的客户
            try {
                // A customer owned by another consultant closes the activity at once, and the
                // return skips all widget filling. An exception thrown inside the check is only
                // printed, and filling continues.
                if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
                    UIUtil.toastLong("此客户是顾问：" + customer.getConsultant() + "的客户,不能修改");
                    getActivity().finish();
                    return;
                }

            } catch (Exception e1) {
                e1.printStackTrace();
            }

            if (customer != null && customer.getName() != null) {
                editTextName.setText(customer.getName());
            }

            // Keeps the phone exactly as loaded, before any edit, so saveCustomer can pass it with
            // the remote update.
            backupPhone = customer.getPhone();

            editTextPhone.setText(customer.getPhone());
            // A missing sex defaults to male. Checking the matching radio button fires the group
            // listener, which writes the same value back into customer.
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

            // 增加生日赋值显示到前台
            if (customer.getBirthday() != null) {
                textViewYear.setText(Constants.SDF_Y.format(customer.getBirthday()));
                textViewMonth.setText(Constants.SDF_M.format(customer.getBirthday()));
                textViewDay.setText(Constants.SDF_D.format(customer.getBirthday()));
            }

            // 如果customer已关联购车方案提前加载显示型号名称
            if (customer.getBuyType() != null) {
                try {
                    // buyType holds a JSON array of strings, and the last element is shown; an
                    // array of A then B shows B. A parse failure or an empty array is swallowed,
                    // and the label keeps its previous text.
                    String carTypes[] = new Gson().fromJson(customer.getBuyType(), String[].class);
                    textViewSerial.setText(carTypes[carTypes.length - 1]);// 显示最新选择的车

                } catch (Exception e) {

                }
            }
            textViewProfession.setText(customer.getJob());
            textViewCreateReason.setText(customer.getMergeSource());
            // Locks or unlocks the source label based on the merged source that was just shown.
            setCustomerReasonCanClickable(customer.getMergeSource(), customer.getCreateSource());

            if (customer.getOwnerName() != null) {
                editTextVehicleName.setText(customer.getOwnerName());
            }

            if (customer.getOwnerPhone() != null) {
                editTextVehiclePhone.setText(customer.getOwnerPhone());
            }

            // The campaign label is filled only when the local campaign record exists.
            // marketingCampaign is kept so that saveCustomer can read its id.
            if (StringUtil.isNotEmpty(customer.getCampaignId())) {
                marketingCampaign = MarketingCampaignService.getInstance().load(customer.getCampaignId());
                if (marketingCampaign != null) {
                    textViewMarketingCampaign.setText(marketingCampaign.getName());
                }
            }

            textViewAgeGroup.setText(customer.getAge());

            if (customer.getColor() != null) {
                textviewVehicleColor.setText(customer.getColor());
            }

            if (customer.getOrderOn() != null) {
                textViewBookingOn.setText(Constants.SDF_YMD.format(customer.getOrderOn()));
            }
            if (customer.getScheduleDeliveryOn() != null) {
                textViewScheduleDeliveryOn.setText(Constants.SDF_YMD.format(customer.getScheduleDeliveryOn()));
            }

            if (StringUtil.isNotEmpty(customer.getRemarkB())) {
                editTextRemark.setText(customer.getRemarkB());
            }

            if (customer.getPayMode() != null) {
                // The stored pay mode must be 0, 1 or 2 to index prePayModeNames.
                textviewPayment.setText(prePayModeNames[customer.getPayMode()]);
            } else {
                textviewPayment.setText("");
            }

            // The pattern has no fraction part, so amounts show as whole numbers using
            // DecimalFormat's default half-even rounding: 1234.5 shows 1234 and 1235.5 shows 1236.
            DecimalFormat df = new DecimalFormat("##########");
            if (customer.getDeposit() != null) {
                textviewBooking.setText(df.format(customer.getDeposit()));
            }
            if (customer.getBuyPriceD() != null) {
                textViewDonePrice.setText(df.format(customer.getBuyPriceD()));
            }
            if (customer.getPriceDiscountD() != null) {
                textviewPreferentialPrice.setText(df.format(customer.getPriceDiscountD()));
            }

            if (StringUtil.isNotEmpty(customer.getGift())) {
                textviewPreferentialPresentation.setText(customer.getGift());
            }
            // A null value leaves the label as the layout has it. True and false map to the yes
            // and no labels.
            if (customer.getIsInsureIn() != null) {
                if (customer.getIsInsureIn()) {
                    textviewIsInsureIn.setText("是");
                } else {
                    textviewIsInsureIn.setText("否");
                }
            }
            if (customer.getIsDecorate() != null) {
                if (customer.getIsDecorate()) {
                    textviewIsAdd.setText("是");
                } else {
                    textviewIsAdd.setText("否");
                }
            }
            if (StringUtil.isNotEmpty(customer.getDecoration())) {
                textviewExquisiteDecorate.setText(customer.getDecoration());
            }

            // 获取省份列表
            if (cities != null) {
                // Province names are kept in tree order, so an index in this array is also the
                // spinner position that loadSpinner gives that province.
                CharSequence[] nameProvinces = new CharSequence[cities.size()];
                for (int i = 0; i < cities.size(); i++) {
                    nameProvinces[i] = cities.get(i).getValue();
                }
                // Region fallback order: first the customer's own province; then the province of
                // the customer that CustomerService.getFirstByCustomer returns; then the login
                // user's company province and city.
                if (StringUtil.isNotEmpty(customer.getProvince())) {
                    XLog.d("订车编辑 省=" + customer.getProvince() + "，city=" + (customer.getCity() == null ? "null" : customer.getCity()) + ",distict=" + (customer.getDistrict() == null ? "null" : customer.getDistrict()));
                    for (int i = 0; i < nameProvinces.length; i++) {
                        if (customer.getProvince().equals(nameProvinces[i])) {
                            // The province listener runs later, not inside setSelection. So cityI,
                            // set below, is still pending when that listener reads it to select
                            // the city.
                            province_spinner.setSelection(i);
                            // 城市
                            if (StringUtil.isNotEmpty(customer.getCity())) {
                                CharSequence[] nameCitys = new CharSequence[cities.get(i).getChild().size()];
                                for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
                                    nameCitys[ii] = cities.get(i).getChild().get(ii).getValue();
                                }
                                // Example: if the stored city is the third child of the matched
                                // province, cityI becomes 2. The province listener later builds
                                // the city list and selects index 2.
                                for (int j = 0; j < nameCitys.length; j++) {
                                    if (customer.getCity().equals(nameCitys[j])) {
                                        city_spinner.setSelection(j);
                                        cityI = j;

                                        // 区域
                                        if (StringUtil.isNotEmpty(customer.getDistrict())) {
                                            CharSequence[] nameCountys = new CharSequence[cities.get(i).getChild()
                                                    .get(j).getChild().size()];
                                            for (int iii = 0; iii < cities.get(i).getChild().get(j).getChild().size(); iii++) {
                                                nameCountys[iii] = cities.get(i).getChild().get(j).getChild().get(iii)
                                                        .getValue();
                                            }
                                            // The district adapter is built here directly, with
                                            // countyI already set. The city listener later
                                            // rebuilds it once more with the same countyI before
                                            // clearing it.
                                            for (int k = 0; k < nameCountys.length; k++) {
                                                if (customer.getDistrict().equals(nameCountys[k])) {
                                                    countyI = k;
                                                    select(county_spinner, county_adapter, nameCountys);
                                                    county_spinner.setSelection(k);
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                // A province with no stored city goes to the helper, which leaves
                                // the city unselected and lists the districts of that province's
                                // first city.
                                initCitySpinnerWhenCityIsNull(i);
                            }
                        }
                    }

                } else {
                    // 获取最近关联客户的地址作为默认值填充
                    Customer cc = CustomerService.getInstance().getFirstByCustomer();
                    // cc only positions the spinners; customer's own region stays empty.
                    // saveCustomer then takes the spinner values, because an empty province lets
                    // it copy them.
                    if (cc != null) {
                        if (StringUtil.isNotEmpty(cc.getProvince())) {
                            for (int i = 0; i < nameProvinces.length; i++) {
                                if (cc.getProvince().equals(nameProvinces[i])) {
                                    province_spinner.setSelection(i);
                                    // 城市
                                    if (StringUtil.isNotEmpty(cc.getCity())) {
                                        CharSequence[] nameCitys = new CharSequence[cities.get(i).getChild().size()];
                                        for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
                                            nameCitys[ii] = cities.get(i).getChild().get(ii).getValue();
                                        }
                                        for (int j = 0; j < nameCitys.length; j++) {
                                            if (cc.getCity().equals(nameCitys[j])) {
                                                city_spinner.setSelection(j);
                                                cityI = j;
                                                // 区
                                                if (StringUtil.isNotEmpty(cc.getDistrict())) {
                                                    CharSequence[] nameCountys = new CharSequence[cities.get(i)
                                                            .getChild().get(j).getChild().size()];
                                                    for (int iii = 0; iii < cities.get(i).getChild().get(j).getChild()
                                                            .size(); iii++) {
                                                        nameCountys[iii] = cities.get(i).getChild().get(j).getChild()
                                                                .get(iii).getValue();
                                                    }
                                                    for (int k = 0; k < nameCountys.length; k++) {
                                                        if (cc.getDistrict().equals(nameCountys[k])) {
                                                            countyI = k;
                                                            select(county_spinner, county_adapter, nameCountys);
                                                            county_spinner.setSelection(k);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        initCitySpinnerWhenCityIsNull(i);
                                    }
                                }
                            }
                        }
                    } else {
                        // 判断当前登录用户所属公司是否有默认地址,获取用户默认公司所在地址
                        if (StringUtil.isNotEmpty(App.getLoginUser().getCompanyProvince())) {
                            for (int i = 0; i < nameProvinces.length; i++) {
                                if (App.getLoginUser().getCompanyProvince().equals(nameProvinces[i])) {
                                    province_spinner.setSelection(i);
                                    // 城市
                                    if (StringUtil.isNotEmpty(App.getLoginUser().getCompanyCity())) {
                                        CharSequence[] nameCitys = new CharSequence[cities.get(i).getChild().size()];
                                        for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
                                            nameCitys[ii] = cities.get(i).getChild().get(ii).getValue();
                                        }
                                        for (int j = 0; j < nameCitys.length; j++) {
                                            // Matches by containment, not equality: the list name
                                            // must occur inside the company city text starting
                                            // after its first character. No district is restored
                                            // in this branch.
                                            if (App.getLoginUser().getCompanyCity().indexOf(nameCitys[j].toString()) > 0) {
                                                city_spinner.setSelection(j);
                                                cityI = j;
                                            }
                                        }
                                    } else {
                                        initCitySpinnerWhenCityIsNull(i);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (StringUtil.isNotEmpty(customer.getAddress())) {
                displayAddress.setText(customer.getAddress());
            } else {
                displayAddress.setText("");
            }

            // Setting the backup phone text runs its watcher, which clears the red mark and resets
            // hasValidated.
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

            if (customer.getLoadPeriod() != null) {
                // The credit period shows only for a non-zero pay mode. For example, pay mode 1
                // with loadPeriod 3 shows 3 followed by the year unit, while pay mode 0 or null
                // blanks the label.
                if (customer.getPayMode() == null || customer.getPayMode() == 0) {
                    textViewCreditPeriod.setText("");
                } else {
                    textViewCreditPeriod.setText(customer.getLoadPeriod() + " 年");
                }
            } else {
                textViewCreditPeriod.setText("");
            }

        }
        // Runs for both new and existing customers. Its callbacks fill the picker arrays later,
        // after this method has returned.
        initBase();

        // 车主姓名
        editTextVehicleName.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editTextVehicleName.setBackgroundColor(Color.WHITE);
                selectionStart = editTextVehicleName.getSelectionStart();
                selectionEnd = editTextVehicleName.getSelectionEnd();
                if (temp.length() > 25) {
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionEnd;
                    editTextVehicleName.setText(s);
                    editTextVehicleName.setSelection(tempSelection);
                    UIUtil.toastCenter("姓名最多只能输入25个字");
                }
            }
        });
        // 顾问客户姓名
        editTextName.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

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
                    editTextName.setSelection(tempSelection);
                    UIUtil.toastCenter("姓名最多只能输入25个字");
                }
            }
        });

        // Owner type is restored on both paths. A new customer has none, so both buttons stay as
        // the layout sets them, and any value other than public checks private.
        if (StringUtil.isNotEmpty(customer.getOwnerType())) {
            if (customer.getOwnerType().equals("公户")) {
                radioButtonPublic.setChecked(true);
            } else {
                radioButtonPrivate.setChecked(true);
            }

        }
    }

    /**
     * Used when a matched province has no city to restore. cityI becomes -1, so the province
     * listener picks no city. The district spinner is rebuilt from the districts of the province's
     * first city with countyI -1, so select applies no index. The province needs at least one city
     * for get(0).
     */
    private void initCitySpinnerWhenCityIsNull(int i) {
        CharSequence[] nameCitys = new CharSequence[cities.get(i).getChild().size()];
        for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
            nameCitys[ii] = cities.get(i).getChild().get(ii).getValue();
        }
        int j;
        for (j = 0; j < nameCitys.length; j++) {
            city_spinner.setSelection(-1);// 表示未找到城市
            cityI = -1;
        }
        // 区
        CharSequence[] nameCountys = new CharSequence[cities.get(i).getChild().get(0).getChild().size()];
        for (int iii = 0; iii < cities.get(i).getChild().get(0).getChild().size(); iii++) {
            nameCountys[iii] = cities.get(i).getChild().get(0).getChild().get(iii).getValue();
        }
        countyI = -1;
        select(county_spinner, county_adapter, nameCountys);
        county_spinner.setSelection(-1);
    }


    /**
     * Decides from the merged source, first part and second part joined by a dash, whether the
     * label can be tapped. Empty input, or input that doesn't split into exactly two parts, stays
     * tappable; Java's split drops a trailing empty part, so X- has one part. The two fixed first
     * parts lock the label, as does a create source equal to a fixed value when the second part
     * equals that same value.
     */
    private void setCustomerReasonCanClickable(String mergeSource, String createSource) {
        if (TextUtils.isEmpty(mergeSource) || mergeSource.split("-").length != 2) {
            textViewCreateReason.setTextColor(getResources().getColor(R.color.dark_gray));
            textViewCreateReason.setClickable(true);
            return;
        }
        if (mergeSource.split("-")[0].equals("主机厂/集团导入")
                || mergeSource.split("-")[0].equals("系统对接")) {
            textViewCreateReason.setTextColor(getResources().getColor(R.color.colorUnable));
            textViewCreateReason.setClickable(false);
            return;
        } else if (!TextUtils.isEmpty(createSource) && createSource.equals("微店") && mergeSource.split("-")[1].equals("微店")) {
            textViewCreateReason.setTextColor(getResources().getColor(R.color.colorUnable));
            textViewCreateReason.setClickable(false);
            return;
        }
        textViewCreateReason.setTextColor(getResources().getColor(R.color.dark_gray));
        textViewCreateReason.setClickable(true);
    }

    /**
     * 初始化基本数据
     */
    private void initBase() {
        // Each list is fetched remotely. On success, every entry is saved locally and its name
        // collected; on failure, the names come from local storage. An empty result leaves the
        // array unchanged, so any earlier names remain.
        ProfessionRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                List<ProfessionDTO> list = Constants.GSON_SDF.fromJson(response.getData(),
                        new TypeToken<List<ProfessionDTO>>() {
                        }.getType());
                if (list != null && list.size() > 0) {
                    List<String> professionNameList = new ArrayList<String>();
                    for (ProfessionDTO professionDTO : list) {
                        ProfessionService.getInstance().save(professionDTO.toProfession());
                        professionNameList.add(professionDTO.getName());
                    }
                    professionNames = professionNameList.toArray(new String[professionNameList.size()]);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                List<Profession> list = ProfessionService.getInstance().loadAll();
                if (list != null && list.size() > 0) {
                    List<String> professionNameList = new ArrayList<String>();
                    for (Profession profession : list) {
                        professionNameList.add(profession.getName());
                    }
                    professionNames = professionNameList.toArray(new String[professionNameList.size()]);
                }
            }
        });

        AgeGroupRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                List<AgeGroupDTO> list = Constants.GSON_SDF.fromJson(response.getData(),
                        new TypeToken<List<AgeGroupDTO>>() {
                        }.getType());
                if (list != null && list.size() > 0) {
                    List<String> ageGroupNameList = new ArrayList<String>();
                    for (AgeGroupDTO ageGroupDTO : list) {
                        AgeGroupService.getInstance().save(ageGroupDTO.toAgeGroup());
                        ageGroupNameList.add(ageGroupDTO.getName());
                    }
                    ageGroupNames = ageGroupNameList.toArray(new String[ageGroupNameList.size()]);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                List<AgeGroup> list = AgeGroupService.getInstance().loadAll();
                if (list != null && list.size() > 0) {
                    List<String> ageGroupNameList = new ArrayList<String>();
                    for (AgeGroup willingLevel : list) {
                        ageGroupNameList.add(willingLevel.getName());
                    }
                    ageGroupNames = ageGroupNameList.toArray(new String[ageGroupNameList.size()]);
                }
            }
        });


    }

    private MarketingCampaign marketingCampaign;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the presence of data matters here; resultCode is not checked for either request
        // code.
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case RESULT_CODE_MARKETING_CAMPAIGN:
                String marketingCampaignId = data.getStringExtra("key_customer_campaign_id");
                if (marketingCampaignId == null) {
                    UIUtil.toastLong("营销活动选择失败");
                    return;
                }
                marketingCampaign = MarketingCampaignService.getInstance().load(marketingCampaignId);
                if (marketingCampaign == null) {
                    UIUtil.toastLong("营销活动选择失败");
                    return;
                }
                // Choosing the campaign that is already set toggles it off, clearing both the id
                // and the label. Otherwise the new id and name replace the old ones, and the red
                // mark is cleared.
                if (customer.getCampaignId() != null && customer.getCampaignId().equals(marketingCampaignId)) {
                    customer.setCampaignId(null);
                    textViewMarketingCampaign.setText("");
                } else {
                    customer.setCampaignId(marketingCampaignId);
                    textViewMarketingCampaign.setText(marketingCampaign.getName());
                    textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
                }
                break;
            case RESULT_CODE_MERGE_SOURCE:// 来源
                String sourcereason = data.getStringExtra("sourcereason");
                String subsourcereason = data.getStringExtra("subsourcereason");
                if (sourcereason == null || subsourcereason == null) {
                    UIUtil.toastLong("客户来源选择失败，请重试");
                    return;
                }

                customer.setSource1(sourcereason);
                customer.setSource2(subsourcereason);
                // Stores both parts and their dash-joined text. For example, X and Y give X-Y,
                // which the label shows and which validatePhone later reads from the label.
                customer.setMergeSource(sourcereason + "-" + subsourcereason);
                textViewCreateReason.setText(sourcereason + "-" + subsourcereason);

                break;
            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        switch (view.getId()) {
            case R.id.text_view_customer_form_booking_info_vehicle_fragment_age_group:

                if (customer.getAge() != null) {
                    for (int i = 0; i < ageGroupNames.length; i++) {
                        if (ageGroupNames[i].equals(customer.getAge())) {
                            break;
                        }
                    }
                }
                // PreDialog gets the current age as the preset choice and the label to update. The
                // listener writes the age into customer only when the pick is one of
                // ageGroupNames; an empty pick shows a toast and returns false.
                new PreDialog(getActivity(), "选择年龄组", customer.getAge(), ageGroupNames,
                        textViewAgeGroup, new PreDialog.PreSaveListener() {
                    @Override
                    public boolean save(String Pre) {
                        if (Pre != null && !"".equals(Pre)) {
                            textViewAgeGroup.setText(Pre);
                            for (int i = 0; i < ageGroupNames.length; i++) {
                                if (Pre.equals(ageGroupNames[i])) {
                                    customer.setAge(ageGroupNames[i]);
                                }
                            }
                            return true;
                        } else {
                            UIUtil.toastLong("请选择年龄组");
                            return false;
                        }
                    }
                });
                break;
            case R.id.text_view_customer_form_booking_info_vehicle_fragment_year:
                // An empty year opens the date picker. A filled year instead offers to clear all
                // three parts and the birthday, or to pick again. The month and day labels below
                // behave the same way and also open the full date picker.
                if (textViewYear.getText().toString().equals("")) {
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
            case R.id.text_view_customer_form_booking_info_vehicle_fragment_month:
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
            case R.id.text_view_customer_form_booking_info_vehicle_fragment_day:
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
            case R.id.text_view_customer_form_booking_info_vehicle_fragment_profession:
                if (customer.getJob() != null) {
                    for (int i = 0; i < professionNames.length; i++) {
                        if (professionNames[i].equals(customer.getJob())) {
                            break;
                        }
                    }
                }
                // Works the same way as the age group: the chosen name becomes the job only if it
                // is one of professionNames.
                new PreDialog(getActivity(), "选择职业", customer.getJob(), professionNames,
                        textViewProfession, new PreDialog.PreSaveListener() {
                    @Override
                    public boolean save(String Pre) {
                        if (Pre != null && !"".equals(Pre)) {
                            textViewProfession.setText(Pre);
                            for (int i = 0; i < professionNames.length; i++) {
                                if (Pre.equals(professionNames[i])) {
                                    customer.setJob(professionNames[i]);
                                }
                            }
                            return true;
                        } else {
                            UIUtil.toastLong("请选择职业");
                            return false;
                        }
                    }
                });
                break;
            case R.id.text_view_customer_form_booking_info_fragment_create_reason:
                // The chosen source comes back through onActivityResult under
                // RESULT_CODE_MERGE_SOURCE.
                startActivityForResult(new Intent(getActivity(), HistoryFormSourceScreen.class),
                        RESULT_CODE_MERGE_SOURCE);
                break;
            case R.id.text_view_customer_form_booking_info_fragment_marketing_campaign:
                // When a campaign is already set, the list is limited to the user's company and
                // receives the current id. Without one, all campaigns are offered. An empty list
                // shows a toast instead of opening the screen.
                if (customer.getCampaignId() != null) {
                    List<MarketingCampaign> items = MarketingCampaignService.getInstance()
                            .loadAllByComapanyId(App.getLoginUser().getCompanyId());
                    if (items.size() > 0) {
                        Intent intent = new Intent(getActivity(), MarketingCampaignListScreen.class);
                        intent.putExtra("key_customer_campaign_id", customer.getCampaignId());
                        startActivityForResult(intent, RESULT_CODE_MARKETING_CAMPAIGN);
                    } else {
                        UIUtil.toastCenter("暂无营销活动");
                    }
                } else {
                    List<MarketingCampaign> items = MarketingCampaignService.getInstance().loadAll();
                    if (items.size() > 0) {
                        startActivityForResult(new Intent(getActivity(), MarketingCampaignListScreen.class),
                                RESULT_CODE_MARKETING_CAMPAIGN);
                    } else {
                        UIUtil.toastCenter("暂无营销活动");
                    }
                }
                break;
            case R.id.text_view_customer_form_booking_info_vehicle_fragment_serial:
                startActivityForResult(new Intent(getActivity(), BrandListScreen.class), RESULT_CODE_SERIAL);
                break;
            default:
                break;
        }
        // Pairs with onClickEventEnter at the top. The switch has no early return, so this exit
        // call runs for every view.
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * Entry point for saving. An empty name is painted red and focused. Otherwise the phone is
     * validated with the save kind, and saveCustomer runs only from validatePhone's callbacks.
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
     * 记录原手机号码，并返回当前输入的号码是否与之不同
     */
    public boolean modifySave(String originalPhoneNum) {
        this.originalPhoneNum = originalPhoneNum;
        // The input goes through the same two StringUtil calls as in validatePhone before the
        // comparison, so both sides are compared in the same form.
        String phone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextPhone.getText().toString().trim()));
        if (!phone.equals(originalPhoneNum)) {
            return true;
        } else {
            return false;
        }
    }
    public String getOriginalPhoneNum() {
        return this.originalPhoneNum;
    }

    /**
     * 检验手机号码是否已经被别的顾问导入
     */
    private void validatePhone(final int type) {
        // 客户来源为空不能保存
        if (!(StringUtil.isEmpty(textViewCreateReason.getText().toString()) || "-".equals(textViewCreateReason.getText()
                .toString()))) {
            // A label holding only a dash counts as empty too. Passing this check clears the
            // source label's red mark.
            textViewCreateReason.setBackgroundColor(Color.WHITE);
            String phone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextPhone.getText().toString().trim()));
            // Writes the normalized number back into the field. This runs the phone watcher again,
            // which resets hasValidated before the lookup below can set it.
            editTextPhone.setText(phone);
            // Fewer than 6 characters after normalizing stops the check here. For example, a
            // 5-digit entry is painted red, and nothing is saved.
            if (phone.length() < 6) {
                UIUtil.toastCenter("号码至少6位");
                editTextPhone.setBackgroundColor(Color.RED);
                editTextPhone.requestFocus();

            } else {
                // 本地判断：
                editTextPhone.setBackgroundColor(Color.WHITE);
                // The phone is stored in customer before the duplicate checks, so a rejected
                // number stays in memory until it is corrected.
                customer.setPhone(phone);
                // 手机号唯一
                Customer searchCustomer = CustomerService.getInstance().getByPhoneOwn(phone, null);
                // A duplicate is any local match for a new customer, or a match with a different
                // id for a stored customer. Ids are compared as int values: customer 7 with match
                // 7 passes, and customer 7 with match 9 is rejected.
                if (customer.getId() == null && searchCustomer != null
                        || customer.getId() != null && searchCustomer != null && searchCustomer.getId() != null
                        && customer.getId().intValue() != searchCustomer.getId().intValue()) {
                    UIUtil.toastCenter((searchCustomer.getRoleName() != null ? searchCustomer.getRoleName() : "")
                            + App.getLoginUser().getName() + "的" + searchCustomer.getStatus());
                    editTextPhone.setBackgroundColor(Color.RED);
                    editTextPhone.requestFocus();
                } else {
                    textViewOtherConsultant.setText("");
                    textViewOtherConsultant.setVisibility(View.GONE);
                    editTextPhone.setBackgroundColor(Color.WHITE);
                    // 校验号码和联系方式是否重复的
                    CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<Response<CustomerDTO>>() {
                        @Override
                        public void onSuccess(Response<CustomerDTO> response) {
                            super.onSuccess(response);
                            // Set for every response, including one that is rejected below.
                            hasValidated = true;
                            if (response != null && response.getData() != null) {
                                Customer customerRemote = response.getData().toCustomer();
                                // 服务器上已是线索的号码不能使用
                                if (customerRemote.getType() != null
                                        && "线索".equals(customerRemote.getType())) {
                                    UIUtil.toastCenter((customerRemote.getRoleName() == null ? "" : customerRemote
                                            .getRoleName())
                                            + (customerRemote.getConsultant() != null ? customerRemote.getConsultant()
                                            : (customerRemote.getCreator() == null ? "" : customerRemote
                                            .getCreator())) + "的线索");
                                    editTextPhone.requestFocus();
                                    editTextPhone.setBackgroundColor(Color.RED);
                                    return;
                                }
                                if (customerRemote.getConsultantId() != null) {
                                    // 所属顾问和当前登录用户不同
                                    if (!customerRemote.getConsultantId().equals(App.getLoginUser().getId())) {
                                        String toast = "";
                                        // The first two statuses share one suffix and the third
                                        // gets a different one; any other status is appended as it
                                        // is.
                                        if (customerRemote.getStatus().equals("有效客户")) {
                                            toast = (customerRemote.getRoleName() == null ? "" : customerRemote
                                                    .getRoleName())
                                                    + (customerRemote.getConsultant() == null ? "" : customerRemote
                                                    .getConsultant()) + "的意向客户";
                                        } else if (customerRemote.getStatus().equals(
                                                "申请战败")) {
                                            toast = (customerRemote.getRoleName() == null ? "" : customerRemote
                                                    .getRoleName())
                                                    + (customerRemote.getConsultant() == null ? "" : customerRemote
                                                    .getConsultant()) + "的意向客户";
                                        } else if (customerRemote.getStatus().equals(
                                                "订车申请战败")) {
                                            toast = (customerRemote.getRoleName() == null ? "" : customerRemote
                                                    .getRoleName())
                                                    + (customerRemote.getConsultant() == null ? "" : customerRemote
                                                    .getConsultant()) + "的订车客户";
                                        } else {
                                            toast = (customerRemote.getRoleName() == null ? "" : customerRemote
                                                    .getRoleName())
                                                    + (customerRemote.getConsultant() == null ? "" : customerRemote
                                                    .getConsultant()) + "的" + customerRemote.getStatus();
                                        }
                                        UIUtil.toastCenter(toast);
                                        editTextPhone.requestFocus();
                                        editTextPhone.setBackgroundColor(Color.RED);
                                        return;
                                    }// 判断自己的客户有没有重复
                                    else if (customer.getRemoteId() == null) {
                                        showDuplicateToast(customerRemote);
                                        return;
                                    }
                                }
                            } else {
                                textViewOtherConsultant.setText("");
                                textViewOtherConsultant.setVisibility(View.GONE);
                            }
                            // 验证通过进行保存
                            if (type == PHONE_VALIDATE_SAVE) {
                                saveCustomer();
                            }
                        }

                        // Copies the remote record into local storage, then marks the phone red
                        // and focuses it. The form itself is not saved.
                        private void showDuplicateToast(Customer customerRemote) {
                            CustomerService.getInstance().save(customerRemote);
                            UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
                            editTextPhone.setBackgroundColor(Color.RED);
                            editTextPhone.requestFocus();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            // Neither hasValidated nor the phone's marks are changed on this path.
                            super.onFailure(t, errorNo, strMsg);
                            // 离线情况，直接保存在本地 等下次再上传
                            if (type == PHONE_VALIDATE_SAVE) {
                                saveCustomer();
                            }
                        }
                    });

                }
            }

        } else {
            // Nothing else is checked while the source is missing. This also applies to the
            // focus-change check started from initView.
            UIUtil.toastCenter("请填写客户来源");
            textViewCreateReason.setBackgroundColor(Color.RED);
        }

    }

    /**
     * Copies the widgets into customer, marks it unsynced, saves it locally and finishes the
     * activity. The result is 8 when a successful remote update follows a changed phone, and 5
     * otherwise. Empty text fields store empty strings rather than null.
     */
    private void saveCustomer() {
        textViewOtherConsultant.setVisibility(View.GONE);
        editTextPhone.setBackgroundColor(Color.WHITE);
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
            // 设置省份
            if (province_spinner != null && province_spinner.getSelectedItem() != null) {
                customer.setProvince(province_spinner.getSelectedItem().toString());
            }
            // 设置城市
            if (city_spinner != null && city_spinner.getSelectedItem() != null) {
                customer.setCity(city_spinner.getSelectedItem().toString());
            }
            // 设置区域
            if (county_spinner != null && county_spinner.getSelectedItem() != null) {
                customer.setDistrict(county_spinner.getSelectedItem().toString());
            }
        }

        if (displayAddress.getText() == null || "".equals(displayAddress.getText().toString())) {
            customer.setAddress("");
        } else {
            customer.setAddress(displayAddress.getText().toString());
        }


        // The campaign id is taken from marketingCampaign whenever the label has text. The label
        // is filled only at the places that load marketingCampaign.
        if (!(textViewMarketingCampaign.getText() == null || "".equals(textViewMarketingCampaign.getText().toString()))) {
            customer.setCampaignId(marketingCampaign.getId());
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


        // Set before the local save, so a failed or skipped remote update leaves the stored copy
        // unsynced. Only a successful update sets it back to true.
        customer.setIsSync(false);

        // When neither owner-type button is checked, the stored value is kept.
        if (radioButtonPublic.isChecked()) {
            customer.setOwnerType("公户");
        } else if (radioButtonPrivate.isChecked()) {
            customer.setOwnerType("私户");
        }

        // Age and job come from the labels, so a value that initData restored is saved even if its
        // picker was never opened. An empty label stores an empty string.
        if (!TextUtils.isEmpty(textViewAgeGroup.getText().toString())) {
            customer.setAge(textViewAgeGroup.getText().toString());
            XLog.d("AGE =" + customer.getAge());

        } else {
            customer.setAge("");
        }
        if (!TextUtils.isEmpty(textViewProfession.getText().toString())) {
            customer.setJob(textViewProfession.getText().toString());
            XLog.d("JOB =" + customer.getJob());
        } else {
            customer.setJob("");
        }

        CustomerService.getInstance().save(customer);
        // The loading dialog appears after the local save, and each branch below dismisses it.
        try {
            if (!getActivity().isFinishing()) {
                UIUtil.showLoadingDialog(getActivity());
                UIUtil.hideKeypad(getActivity());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only a customer already known to the server is pushed. One without a remote id stays
        // local with isSync false.
        if (customer.getRemoteId() != null) {
            CustomerRemoteService.getInstance().update(customer, backupPhone, new AsyncCallBack<Response<String>>() {
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    customer.setIsSync(true);
                    CustomerService.getInstance().save(customer);
                    UIUtil.dismissLoadingDialog();
                    try {
                        // modifySave reads the field again and compares it with originalPhoneNum,
                        // which must have been recorded by an earlier modifySave call. When
                        // nothing was recorded, this test is skipped and the result is 5.
                        if (StringUtil.isNotEmpty(getOriginalPhoneNum()) && modifySave(getOriginalPhoneNum())) {
                            XLog.d("客户的电话号码被修改了~~~");
                            getActivity().setResult(8);
                            getActivity().finish();
                            return;
                        }
                        getActivity().setResult(5);
                        getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    // On failure the local copy stays unsynced, the toast says so, and the
                    // activity still finishes with result 5.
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
     * Opens the date picker. A date after todayZero is refused with a toast and a false return;
     * otherwise the one Date fills all three labels and the birthday.
     */
    protected void showBirthDayYear() {
        UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {
            @Override
            public boolean save(Date date) {
                if (date.after(todayZero)) {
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
     * Updates only the month label from the picked date. The birthday is rebuilt from the three
     * labels only when year and day are both filled, and this variant does not compare the date
     * with todayZero.
     */
    protected void showBirthDayMonth() {
        UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {
            @Override
            public boolean save(Date date) {
                textViewMonth.setText(Constants.SDF_M.format(date));

                if (!textViewYear.getText().toString().equals("") && !textViewDay.getText().toString().equals("")) {
                    int year = Integer.parseInt(textViewYear.getText().toString());
                    int month = Integer.parseInt(textViewMonth.getText().toString());
                    int day = Integer.parseInt(textViewDay.getText().toString());
                    Calendar c = Calendar.getInstance();
                    // Calendar months start at zero, hence month - 1: a month label of 3 sets
                    // index 2, which is March. Fields that set does not touch, such as the time of
                    // day, keep the current values.
                    c.set(year, month - 1, day);
                    Date createdOn = c.getTime();

                    customer.setBirthday(createdOn);
                }
                return true;

            }
        }, 1);
    }

    /**
     * Works like the month variant, but first refuses dates after todayZero, and it updates only
     * the day label.
     */
    protected void showBirthDayDay() {
        UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {
            @Override
            public boolean save(Date date) {
                if (date.after(todayZero)) {
                    UIUtil.toastLong("不能选择今日之后的日期！");
                    return false;
                } else {
                    textViewDay.setText(Constants.SDF_D.format(date));

                    if (!textViewMonth.getText().toString().equals("") && !textViewYear.getText().toString().equals("")) {
                        int year = Integer.parseInt(textViewYear.getText().toString());
                        int month = Integer.parseInt(textViewMonth.getText().toString());
                        int day = Integer.parseInt(textViewDay.getText().toString());
                        Calendar c = Calendar.getInstance();
                        // Example: with the labels Y, 5 and 20, this calls set(Y, 4, 20), which is
                        // the 20th day of the fifth month.
                        c.set(year, month - 1, day);
                        Date createdOn = c.getTime();
                        customer.setBirthday(createdOn);
                    }
                    return true;
                }
            }
        }, 2);
    }

    /**
     * Page analytics follow visibility. Becoming visible starts the page and resumes the session;
     * becoming hidden ends the page and pauses the session. Both use a fixed page name.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MobclickAgent.onPageStart("CustomerFormVehicleFragment"); // 统计页面
            MobclickAgent.onResume(getActivity());
        } else {
            MobclickAgent.onPageEnd("CustomerFormVehicleFragment");
            MobclickAgent.onPause(getActivity());
        }
    }

    /**
     * Builds the province adapter from the tree and chains the listeners. Each province selection
     * rebuilds the city spinner and installs a new city listener; each city selection rebuilds the
     * district spinner and installs a new district listener. cities must be non-null when this
     * runs.
     */
    private void loadSpinner() {

        // 省
        province_spinner.setPrompt("请选择省份");

        CharSequence[] nameProvinces = new CharSequence[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            nameProvinces[i] = cities.get(i).getValue();
        }
        province_adapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spinner_item,
                nameProvinces);
        province_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        province_spinner.setAdapter(province_adapter);

        // 选择省份
        province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // provinceId is unboxed here, so this compares positions. The first callback has
                // provinceId null and doesn't count as a pick. For example, restored at 3 and then
                // moved to 5, areaPicked becomes true and stays true because of the |=.
                areaPicked |= provinceId != null && provinceId != position;
                provinceId = province_spinner.getSelectedItemPosition();
                strProvince = province_spinner.getSelectedItem().toString();
                Log.v("test", "province: " + province_spinner.getSelectedItem().toString() + provinceId.toString());
                city_spinner.setPrompt("请选择城市");
                CharSequence[] nameCitys = new CharSequence[cities.get(provinceId).getChild().size()];
                for (int i = 0; i < cities.get(provinceId).getChild().size(); i++) {
                    nameCitys[i] = cities.get(provinceId).getChild().get(i).getValue();
                }
                // cityI is applied once and then cleared, so a restored city is selected only on
                // the first province callback after initData.
                select(city_spinner, city_adapter, nameCitys, cityI);
                cityI = -1;
                // 选择城市
                city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Same first-callback rule as the province: a null cityId is not a pick,
                        // and any later move to a different position is.
                        areaPicked |= cityId != null && cityId != position;
                        cityId = city_spinner.getSelectedItemPosition();
                        strCity = city_spinner.getSelectedItem().toString();
                        Log.v("test", "city: " + city_spinner.getSelectedItem().toString() + cityId.toString());
                        county_spinner.setPrompt("请选择县区");
                        CharSequence[] nameCountys = new CharSequence[cities.get(provinceId).getChild().get(cityId)
                                .getChild().size()];
                        for (int i = 0; i < cities.get(provinceId).getChild().get(cityId).getChild().size(); i++) {
                            nameCountys[i] = cities.get(provinceId).getChild().get(cityId).getChild().get(i).getValue();
                        }
                        // This select applies countyI, so a restored district is selected once.
                        // The reset afterwards means later city changes start at the first
                        // district.
                        select(county_spinner, county_adapter, nameCountys);
                        countyI = -1;
                        // 选择区域
                        county_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                // Districts are compared by text because no previous position is
                                // kept. A null strCounty marks the first callback.
                                areaPicked |= strCounty != null && !strCounty.equals(county_spinner.getSelectedItem().toString());
                                strCounty = county_spinner.getSelectedItem().toString();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {
                            }
                        });
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });
    }

    /**
     * Gives the spinner a fresh adapter over arry and selects countyI whenever it is not -1,
     * whichever spinner was passed in. Any exception from that selection is printed.
     */
    private void select(Spinner spin, ArrayAdapter<CharSequence> adapter, CharSequence[] arry) {
        // 绑定 Adapter到控件
        final Spinner spinner = spin;
        final CharSequence[] strings = arry;
        final ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(getActivity(),
                R.layout.spinner_item, strings);
        adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter1);

        try {
            if (countyI != -1) {
                spinner.setSelection(countyI, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as above, but the index is passed in. A value of -1 leaves the new adapter at its
     * default first entry.
     */
    private void select(Spinner spin, ArrayAdapter<CharSequence> adapter, CharSequence[] arry, int pos) {
        // 绑定 Adapter到控件
        final Spinner spinner = spin;
        final CharSequence[] strings = arry;
        ArrayAdapter<CharSequence> adapter1 = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spinner_item,
                strings);
        adapter1.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter1);

        if (pos != -1) {
            try {
                spinner.setSelection(pos, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the region tree. LoadCitiesCallback calls it before caching the page and building the
     * spinners.
     */
    private void analyseCities(List<CitiesDTO> cities) {
        this.cities = cities;
    }

    /**
     * 校验备份电话
     */
    private void validateBackupPhone() {
        // Uses the same normalization, 6-character minimum and local duplicate test as
        // validatePhone, but no source check comes first, the local search is scoped by the
        // customer's sale event id, nothing is saved, and remote failures are ignored.
        String phone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextBackupPhone.getText().toString().trim()));
        editTextBackupPhone.setText(phone);
        if (phone.length() < 6) {
            UIUtil.toastCenter("号码至少6位");
            editTextBackupPhone.setBackgroundColor(Color.RED);
            editTextBackupPhone.requestFocus();
        } else {
            // 本地判断：
            editTextBackupPhone.setBackgroundColor(Color.WHITE);
            customer.setBackupPhone(phone);
            Customer searchCustomer = CustomerService.getInstance().getByPhoneOwn(phone, customer.getSaleEventId());
            if (customer.getId() == null && searchCustomer != null
                    || customer.getId() != null && searchCustomer != null && searchCustomer.getId() != null
                    && customer.getId().intValue() != searchCustomer.getId().intValue()) {
                UIUtil.toastCenter((searchCustomer.getRoleName() != null ? searchCustomer.getRoleName() : "")
                        + App.getLoginUser().getName() + "的" + searchCustomer.getStatus());
                editTextBackupPhone.setBackgroundColor(Color.RED);
                editTextBackupPhone.requestFocus();
            } else {
                textViewOtherConsultantBackup.setText("");
                textViewOtherConsultantBackup.setVisibility(View.GONE);
                editTextBackupPhone.setBackgroundColor(Color.WHITE);
                // 校验号码和联系方式是否重复的
                CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<Response<CustomerDTO>>() {
                    @Override
                    public void onSuccess(Response<CustomerDTO> response) {
                        super.onSuccess(response);
                        hasValidated = true;
                        // Applies the same remote rules as validatePhone: a lead, or another
                        // consultant's customer, paints the field red, and the user's own remote
                        // record is copied locally when this customer has no remote id.
                        if (response != null && response.getData() != null) {
                            Customer customerRemote = response.getData().toCustomer();
                            // 服务器上已是线索的号码不能使用
                            if (customerRemote.getType() != null
                                    && "线索".equals(customerRemote.getType())) {
                                UIUtil.toastCenter((customerRemote.getRoleName() == null ? "" : customerRemote
                                        .getRoleName())
                                        + (customerRemote.getConsultant() != null ? customerRemote.getConsultant()
                                        : (customerRemote.getCreator() == null ? "" : customerRemote.getCreator()))
                                        + "的线索");
                                editTextBackupPhone.requestFocus();
                                editTextBackupPhone.setBackgroundColor(Color.RED);
                                return;
                            }

                            if (customerRemote.getConsultantId() != null) {
                                // 所属顾问和当前登录用户不同
                                if (!customerRemote.getConsultantId().equals(App.getLoginUser().getId())) {
                                    String toast = "";
                                    if (customerRemote.getStatus().equals("有效客户")) {
                                        toast = (customerRemote.getRoleName() == null ? "" : customerRemote
                                                .getRoleName())
                                                + (customerRemote.getConsultant() == null ? "" : customerRemote
                                                .getConsultant()) + "的意向客户";
                                    } else if (customerRemote.getStatus()
                                            .equals("申请战败")) {
                                        toast = (customerRemote.getRoleName() == null ? "" : customerRemote
                                                .getRoleName())
                                                + (customerRemote.getConsultant() == null ? "" : customerRemote
                                                .getConsultant()) + "的意向客户";
                                    } else if (customerRemote.getStatus().equals(
                                            "订车申请战败")) {
                                        toast = (customerRemote.getRoleName() == null ? "" : customerRemote
                                                .getRoleName())
                                                + (customerRemote.getConsultant() == null ? "" : customerRemote
                                                .getConsultant()) + "的订车客户";
                                    } else {
                                        toast = (customerRemote.getRoleName() == null ? "" : customerRemote
                                                .getRoleName())
                                                + (customerRemote.getConsultant() == null ? "" : customerRemote
                                                .getConsultant()) + "的" + customerRemote.getStatus();
                                    }
                                    UIUtil.toastCenter(toast);
                                    editTextBackupPhone.requestFocus();
                                    editTextBackupPhone.setBackgroundColor(Color.RED);
                                } // 判断自己的客户有没有重复
                                else if (customer.getRemoteId() == null) {
                                    // Unlike validatePhone, no return follows here, but nothing
                                    // comes after it in this branch, so the result is the same.
                                    showDuplicateToast(customerRemote);
                                }
                            }
                        } else {
                            textViewOtherConsultantBackup.setText("");
                            textViewOtherConsultantBackup.setVisibility(View.GONE);
                        }

                    }

                    private void showDuplicateToast(Customer customerRemote) {
                        CustomerService.getInstance().save(customerRemote);
                        UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
                        editTextBackupPhone.setBackgroundColor(Color.RED);
                        editTextBackupPhone.requestFocus();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);

                    }
                });

            }
        }
    }

    /**
     * Parses the page from the response, stores its list, caches the whole page as JSON under the
     * key initData reads, and builds the spinners. A failure does nothing more than the base
     * class, so cities keeps its previous value.
     */
    class LoadCitiesCallback extends AsyncCallBack<Response<String>> {
        public LoadCitiesCallback() {
        }

        @Override
        public void onSuccess(Response<String> response) {
            super.onSuccess(response);

            Page<CitiesDTO> page = Constants.GSON_SDF.fromJson(response.getData(),
                    new TypeToken<Page<CitiesDTO>>() {
                    }.getType());
            analyseCities(page.getData());
            Gson gson = new Gson();
            // Caching here lets the next initData skip the remote call. Writing uses a new Gson,
            // while reading uses Constants.GSON_SDF.
            PreferencesUtil.putString("sp_cities_info_key", gson.toJson(page));
            loadSpinner();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
        }
    }

}
