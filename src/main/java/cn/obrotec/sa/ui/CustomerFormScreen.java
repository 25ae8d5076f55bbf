/*
 * Collects and saves a customer record for a sales lead, together with an optional contact
 * history, either creating a new customer or editing one that the logged-in consultant already
 * owns. initView wires the inputs and listeners. initData fills the form and the shared customer,
 * history and serial fields from intent extras and local storage. initBase loads the
 * willing-level, age-group and customer-source pick lists from the server, falling back to local
 * tables. A save always passes through validatePhone, which checks the number locally and then
 * remotely before calling saveCustomer; saveCustomer writes locally first, then uploads and
 * finishes the screen. The hasValidated flag makes other taps re-run the phone check until a
 * remote lookup has succeeded.
 */
package cn.obrotec.sa.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.AgeGroup;
import cn.obrotec.sa.dao.CreateReason;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.dto.base.AgeGroupDTO;
import cn.obrotec.sa.dto.base.CreateReasonDTO;
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.AgeGroupRemoteService;
import cn.obrotec.sa.remote.service.base.CreateReasonRemoteService;
import cn.obrotec.sa.remote.service.base.WillingLevelRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.AgeGroupService;
import cn.obrotec.sa.service.base.CreateReasonService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.base.WillingLevelService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.dialog.WillingLevelDialog;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * The activity keeps the form state in three fields. customer is the record being edited, and it
 * is non-null from initView on. history is the pending contact record; it stays null for customers
 * that already have a remote id, because their history section is hidden. serial is the chosen car
 * series.
 */
@NBSInstrumented
public class CustomerFormScreen extends Screen implements TraceFieldInterface {

    @InjectView(R.id.edit_text_customer_form_screen_name)
    private EditText editTextName;
    @InjectView(R.id.edit_text_customer_form_screen_phone)
    private EditText editTextPhone;
    @InjectView(R.id.button_customer_form_screen_save)
    private Button buttonSave;
    //性别
    @InjectView(R.id.radio_group_customer_form_screen_sex)
    private RadioGroup radioGroupSex;
    @InjectView(R.id.radio_button_customer_form_screen_male)
    private RadioButton radioButtonMale;
    @InjectView(R.id.radio_button_customer_form_screen_female)
    private RadioButton radioButtonFemale;

    //年龄组
    @InjectView(R.id.text_view_customer_form_screen_age_group)
    private TextView textViewAgeGroup;

    /**
     * Holds the moment this screen object was constructed and is never reassigned. Both date
     * pickers reject any pick that compares before it.
     */
    private Date todayZero = new Date();
    /**
     * Starts as the construction time. initData then replaces it with midnight 181 days ahead,
     * which is the upper bound of the retouch picker.
     */
    private Date sixMonthLatterZero = new Date();//六个月后，今天 0点

    /**
     * 创建客户来源
     */
    @InjectView(R.id.text_view_customer_form_screen_create_reason)
    private TextView textViewCreateReason;

    /**
     * 意向等级
     */
    @InjectView(R.id.text_view_customer_form_screen_willing_level)
    private TextView textViewWillingLevel;

    //商谈的车型
    @InjectView(R.id.text_view_customer_form_screen_serial)
    private TextView textViewSerial;

    //商谈类型
    @InjectView(R.id.radio_group_customer_form_screen_history_reason)
    private RadioGroup radioGroupHistoryReason;

    @InjectView(R.id.radio_button_customer_form_screen_contact_out)
    private RadioButton radioButtonContactOut;
    @InjectView(R.id.radio_button_customer_form_screen_contact_in)
    private RadioButton radioButtonContactIn;
    @InjectView(R.id.radio_button_customer_form_screen_contact_arrive)
    private RadioButton radioButtonContactArrive;

    //商谈内容
    @InjectView(R.id.edit_text_customer_form_screen_content)
    private EditText editTextContent;
    //复访任务日期
    @InjectView(R.id.text_view_customer_form_screen_retouch_task_date)
    private TextView textViewRetouchTaskDate;
    //到店任务日期
    @InjectView(R.id.text_view_customer_form_screen_arrive_task_date)
    private TextView textViewArriveTaskDate;

    @InjectView(R.id.text_view_customer_form_screen_history_title)
    private TextView textViewHistoryTile;
    @InjectView(R.id.linear_layout_customer_form_screen_history_info_1)
    private LinearLayout linearLayoutHistory1;
    @InjectView(R.id.linear_layout_customer_form_screen_history_info_2)
    private LinearLayout linearLayoutHistory2;

    //追加任务##############################################
    //职业
    @InjectView(R.id.edit_text_customer_form_screen_job)
    private EditText editTextJob;
    //是否置换
    @InjectView(R.id.text_view_customer_form_screen_replace)
    private TextView textViewReplace;
    //拥车记录
    @InjectView(R.id.edit_text_customer_form_screen_own_car)
    private EditText editTextOwnCar;
    //购车原因
    @InjectView(R.id.edit_text_customer_form_screen_buy_reason)
    private EditText editTextBuyReason;
    //客户预算
    @InjectView(R.id.edit_text_customer_form_screen_budget)
    private EditText editTextBudget;
    //对比车型
    @InjectView(R.id.edit_text_customer_form_screen_compare_car)
    private EditText editTextCompareCar;
    //说明
    @InjectView(R.id.edit_text_customer_form_screen_remark)
    private EditText editTextRemark;

    //是否追加任务
    @InjectView(R.id.linear_layout_customer_form_screen_more)
    private LinearLayout linearLayoutMore;
    @InjectView(R.id.text_view_customer_form_screen_add_more)
    private TextView textViewAddMore;
    @InjectView(R.id.linear_layout_customer_form_screen_job)
    private LinearLayout linearLayoutJob;
    @InjectView(R.id.linear_layout_customer_form_screen_replace)
    private LinearLayout linearLayoutReplace;
    @InjectView(R.id.linear_layout_customer_form_screen_own_car)
    private LinearLayout linearLayoutOwnCar;
    @InjectView(R.id.linear_layout_customer_form_screen_buy_reason)
    private LinearLayout linearLayoutBuyReason;
    @InjectView(R.id.linear_layout_customer_form_screen_budget)
    private LinearLayout linearLayoutBudget;
    @InjectView(R.id.linear_layout_customer_form_screen_compare_car)
    private LinearLayout linearLayoutCompareCar;
    @InjectView(R.id.linear_layout_customer_form_screen_remark)
    private LinearLayout linearLayoutRemark;

    /**
     * Both values come only from intent extras in initView and are used only to prefill the
     * inputs.
     */
    private String name;
    private String phone;
    /**
     * Created in initView so that the sex listener and validatePhone have a record to write to.
     * initData keeps it for a new customer and replaces it with the loaded record for an edit.
     */
    private Customer customer;
    private History history;
    /**
     * Set either from the customer's stored car type in initData or from the series picker result.
     * saveCustomer reads its brand, name and id once textViewSerial has text.
     */
    private Serial serial;
    @InjectView(R.id.text_view_customer_form_screen_other_consultant)
    private TextView textViewOtherConsultant;

    /**
     * Labels for the optional-fields dialog. Index i here matches checkbox i and the row handled
     * at the same index in the confirm handler: 0 job, 1 replace, 2 own car, 3 buy reason, 4
     * budget, 5 compare car, 6 remark.
     */
    private String[] options = {"职        业", "是否置换", "拥车记录", "购车原因", "客户预算", "对比车型", "说        明"};
    /**
     * Parallel to options. The array lives as long as the screen does, so the dialog reopens with
     * the ticks left from the previous opening.
     */
    boolean[] checkedItems = {false, false, false, false, false, false, false};

    //查询后台意向等级
    private String[] willingLevelNames = {};

    //查询后台年龄组
    private String[] ageGroupNames = {};
    //客户来源
    private String[] createReasonNames = {};

    //是否置换
    private String[] replaceNames = {"不置换", "置换"};

    /**
     * Request codes for activity results. RESULT_CODE_SERIAL matches the literal 0 that onClick
     * passes to startActivityForResult for the series picker.
     */
    private final int RESULT_CODE_SERIAL = 0;
    private final int RESULT_CODE_TRY_CAR = 1;

    /**
     * Validation modes for validatePhone. FOCUS_CHANGE only checks and flags the field. SAVE also
     * calls saveCustomer when the remote check passes, or when the remote request fails.
     */
    private final int PHONE_VALIDATE_FOCUS_CHANGE = 1;
    private final int PHONE_VALIDATE_SAVE = 2;

    final String uploadErrorToast = "保存成功，暂存在手机，稍后自动尝试再次上传哦";
    public final String REQUEST_FROM_IMPORT = "request_from_import";
    public final String REQUEST_FROM_CREATE = "request_from_create";

    /**
     * Sets the layout and registers listeners. initData relies on the customer object created
     * here, so this setup must run before it.
     */
    @Override
    protected void initView() {
        setContentView(R.layout.customer_form_screen);

        //添加策略自定义参数
        PushAgent.getInstance(this).onAppStart();

        // Creating the record here lets the sex listener and an early phone check store values
        // before initData decides between creating and loading.
        customer = new Customer();
        // Both extras are read directly from the extras bundle. A null or empty value leaves the
        // matching field blank.
        name = this.getIntent().getExtras().getString("key_customer_name");
        phone = this.getIntent().getExtras().getString("key_customer_phone");
        if(name != null && !"".equals(name)){
            editTextName.setText(name);
        }
        if(phone != null && !"".equals(phone)){
            editTextPhone.setText(phone);
            // A prefilled number is checked immediately in FOCUS_CHANGE mode, which never saves.
            // The isFinishing guard skips the check when the screen is already closing.
            if(!isFinishing()){
                validatePhone(PHONE_VALIDATE_FOCUS_CHANGE);
            }
        }

        // Maps the female button to "女" and any other checked button to "男". While hasValidated is
        // false, changing the sex also re-runs the phone check.
        radioGroupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                //这个是获取选中的ID值
                int radioButtonId = radioGroup.getCheckedRadioButtonId();
                //根据ID获取RadioButton的实例
                RadioButton rb = (RadioButton) findViewById(radioButtonId);
                if (rb.getId() == R.id.radio_button_customer_form_screen_female) {
                    customer.setSex("女");
                } else {
                    customer.setSex("男");
                }
                if (!hasValidated) {
                    validatePhone(PHONE_VALIDATE_FOCUS_CHANGE);
                }
            }
        });

        // The shared textWatcher only clears red highlights. The phone field gets its own watcher
        // below, which additionally resets hasValidated.
        editTextName.addTextChangedListener(textWatcher);
        editTextPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                editTextPhone.setBackgroundColor(Color.WHITE);
                editTextName.setBackgroundColor(Color.WHITE);
                editTextContent.setBackgroundColor(Color.WHITE);
                // Any change to the number clears hasValidated, including the rewrite that
                // validatePhone itself performs with setText. The next qualifying tap then runs
                // the check again.
                hasValidated = false;
            }
        });
        editTextContent.addTextChangedListener(textWatcher);

        // When the phone field loses focus, the check is posted with a 1 ms delay. It therefore
        // runs on a later message-loop turn, after the focus change has completed, rather than
        // inside the callback.
        editTextPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean state) {
                if (!state) {
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The delayed runnable can fire after the user has left, so the check
                            // is skipped when the activity is finishing.
                            if (!isFinishing()) {
                                validatePhone(PHONE_VALIDATE_FOCUS_CHANGE);
                            }
                        }
                    }, 1);
                }
            }
        });
    }
    /**
     * Chooses between create and edit using the key_customer_id extra. A value of 0, which is also
     * the default when the extra is missing, means create.
     */
    @Override
    protected void initData() {
        // Setting the phone text again fires the phone watcher, which whitens the fields and
        // clears hasValidated.
        String phone = this.getIntent().getStringExtra("key_customer_phone");
        if(phone != null){
            editTextPhone.setText(phone);
        }
        Long customerId = this.getIntent().getLongExtra("key_customer_id", 0);

        // Builds the retouch upper bound by truncating the calendar to midnight today and then
        // adding 181 days. For example, a screen opened at 15:30 on day D gets 00:00 of day D+181.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_YEAR, 181);
        sixMonthLatterZero = c.getTime();

        // New customers default to male and status "有效客户", and are owned by the logged-in user.
        // They also get a fresh, unsynced history stamped with the current time and the user's
        // phone.
        if (0 == customerId) {
            setScreenTitle("新建客户");

            customer.setSex("男");
            customer.setStatus("有效客户");
            customer.setCreatedOn(new Date());
            customer.setUser(App.getLoginUser());
            customer.setConsultant(App.getLoginUser().getName());
            customer.setConsultantId(App.getLoginUser().getId());
            history = new History();
            history.setUserPhone(App.getLoginUser().getPhone());
            history.setContactOn(new Date());
            history.setUser(App.getLoginUser());
            history.setIsSync(false);
        } else {
            setScreenTitle("修改客户");
            // Only a customer without a remote id keeps an editable history. Its first stored
            // history is reloaded into the content, both dates and the reason radio. If no history
            // exists, a fresh one is built exactly as on the create path.
            customer = CustomerService.getInstance().load(customerId);
            if (customer != null && customer.getRemoteId() == null) {
                //流失保护客户，历史信息为null;
                history = HistoryService.getInstance().getFirstByCustomerId(customer.getId());
                if (null != history) {
                    editTextContent.setText(history.getDescription());
                    if (history.getRetouchOn() != null) {
                        textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(history.getRetouchOn()));
                    }
                    if (history.getShopVisitOn() != null) {
                        textViewArriveTaskDate.setText(Constants.SDF_YMD.format(history.getShopVisitOn()));
                    }
                    // The three reason strings map to the three radio buttons. Any other value
                    // leaves no button checked, while history keeps the loaded reason.
                    if (null != history.getReason()) {
                        if (history.getReason().equals("去电")) {
                            radioGroupHistoryReason.check(R.id.radio_button_customer_form_screen_contact_out);
                        } else if (history.getReason().equals("来电")) {
                            radioGroupHistoryReason.check(R.id.radio_button_customer_form_screen_contact_in);
                        } else if (history.getReason().equals("到店")) {
                            radioGroupHistoryReason.check(R.id.radio_button_customer_form_screen_contact_arrive);
                        }
                    }
                } else {
                    history = new History();
                    history.setUserPhone(App.getLoginUser().getPhone());
                    history.setContactOn(new Date());
                    history.setUser(App.getLoginUser());
                    history.setIsSync(false);
                }
            } else {
                //远程客户
                textViewHistoryTile.setVisibility(View.GONE);
                // For customers that already have a remote id, the history block is hidden and
                // history stays null. This works because saveCustomer touches history only when
                // remoteId is null.
                linearLayoutHistory1.setVisibility(View.GONE);
                linearLayoutHistory2.setVisibility(View.GONE);
            }

            // Only the owning consultant may edit. Anyone else gets a toast and the screen closes.
            // The return also skips filling the form and skips initBase.
            if (!App.getLoginUser().getId().equals(customer.getConsultantId())) {
                UIUtil.toastLong("此客户是顾问：" + customer.getConsultant() + "的客户,不能修改");
                finish();
                return;
            }

            editTextName.setText(customer.getName());
            editTextPhone.setText(customer.getPhone());

            // A null sex is treated as male so that the equals call below has a value. setChecked
            // fires the sex listener, which writes the same value back and may run the phone
            // check.
            if (customer.getSex() == null) {
                customer.setSex("男");
            }
            if (customer.getSex().equals("男")) {
                radioButtonMale.setChecked(true);
            } else {
                radioButtonFemale.setChecked(true);
            }
            textViewAgeGroup.setText(customer.getAge());
            textViewCreateReason.setText(customer.getCreateReason());
            textViewWillingLevel.setText(customer.getWillingLevel());
            // The series is looked up from the stored car-type JSON. If it is not found, the
            // series text stays empty and saving will require a new pick.
            serial = SerialService.getInstance().getByCarTypeJsonArray(customer.getCarType());
            if (serial != null) {
                textViewSerial.setText(serial.getName());
            }

            // Each non-empty optional field fills and shows its own row. The linearLayoutMore
            // container is shown as soon as at least one row was shown.
            boolean showMore = false;//是否显示追加任务

            if (StringUtil.isNotEmpty(customer.getJob())) {
                showMore = true;
                editTextJob.setText(customer.getJob());
                linearLayoutJob.setVisibility(View.VISIBLE);
            }
            if (StringUtil.isNotEmpty(customer.getReplace())) {
                showMore = true;
                textViewReplace.setText(customer.getReplace());
                linearLayoutReplace.setVisibility(View.VISIBLE);
            }
            if (StringUtil.isNotEmpty(customer.getOwnCar())) {
                showMore = true;
                editTextOwnCar.setText(customer.getOwnCar());
                linearLayoutOwnCar.setVisibility(View.VISIBLE);
            }
            if (StringUtil.isNotEmpty(customer.getReason())) {
                showMore = true;
                editTextBuyReason.setText(customer.getReason());
                linearLayoutBuyReason.setVisibility(View.VISIBLE);
            }
            if (StringUtil.isNotEmpty(customer.getBudget())) {
                showMore = true;
                editTextBudget.setText(customer.getBudget());
                linearLayoutBudget.setVisibility(View.VISIBLE);
            }
            if (StringUtil.isNotEmpty(customer.getCompareCar())) {
                showMore = true;
                editTextCompareCar.setText(customer.getCompareCar());
                linearLayoutCompareCar.setVisibility(View.VISIBLE);
            }
            if (StringUtil.isNotEmpty(customer.getRemarkB())) {
                showMore = true;
                editTextRemark.setText(customer.getRemarkB());
                linearLayoutRemark.setVisibility(View.VISIBLE);
            }
            if(showMore){
                linearLayoutMore.setVisibility(View.VISIBLE);
            }

            //加载意向等级，电话号码
            textViewWillingLevel.setOnClickListener(null);
            // For edits, the willing level is locked: its click listener is removed and it is
            // greyed out. The phone field is disabled and greyed, so the number cannot change
            // while editing.
            textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
            editTextPhone.setEnabled(false);
            editTextPhone.setTextColor(getResources().getColor(R.color.gray));
        }
        // The pick lists load for both create and edit, after the form has been filled.
        initBase();
    }

    /**
     * Starts three independent asynchronous lookups. Each one replaces its name array only when
     * the server or the local table returns at least one row. Until a callback arrives, the arrays
     * stay empty, and a dialog opened before then shows no choices.
     */
    private void initBase() {
        //意向等级
        WillingLevelRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // The response data is a JSON string, which the shared Gson instance parses into a
                // list of DTOs.
                List<WillingLevelDTO> list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<WillingLevelDTO>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    List<String> willingLevelNameList = new ArrayList<String>();
                    //意想等级信息
                    for (WillingLevelDTO dto : list) {

                        // gapDay and times are cut at their last ".", so "7.0" becomes "7" and
                        // "3.0" becomes "3". When gapDay is present, an empty times becomes "".
                        // This trimming happens before the local save, so the offline fallback
                        // reads the trimmed values.
                        if(StringUtil.isNotEmpty(dto.getGapDay())){
                            int p = dto.getGapDay().lastIndexOf(".");
                            if(p != -1){
                             dto.setGapDay(dto.getGapDay().substring(0,p));
                             }
                            if(StringUtil.isNotEmpty(dto.getTimes())){
                                int p2 = dto.getTimes().lastIndexOf(".");
                                if(p2 != -1){
                                    dto.setTimes(dto.getTimes().substring(0, p2));
                                }
                            }else{
                                dto.setTimes("");
                            }
                        }
                        WillingLevelService.getInstance().save(dto.toWillingLevel());
                        // Labels are chosen in this order. Represent text wins. Otherwise the
                        // names "O" and "F" are skipped. Otherwise a non-empty gapDay gives a
                        // periodic description. Otherwise the day list or the firstRetouch flag
                        // decides. Every label starts with the name followed by four spaces, and
                        // showWillingLevelDialog cuts the name back out at that separator.
                        if(StringUtil.isNotEmpty(dto.getRepresent())){
                           willingLevelNameList.add(dto.getName() + "    " + dto.getRepresent());
                        }else if (("O".equals(dto.getName()) || "F".equals(dto.getName())) && StringUtil.isNotEmpty(dto.getName())) {
                            continue;
                        }else if (StringUtil.isNotEmpty(dto.getGapDay())) {
                            // 每副天推送一次 共次.
                            // 建卡当天(推送 不推送)任务
                            StringBuilder levelMsgSb = new StringBuilder("");
                            // A null firstRetouch is worded as not pushing on the card day.
                            // Example: name "A", gapDay "7", times "3", firstRetouch true gives "A
                            // 每7天推送一次,共3次.建卡当天推送任务".
                            if(dto.getFirstRetouch() != null){
                                levelMsgSb.append(dto.getName()).append("    ").append("每").append(dto.getGapDay())
                                        .append("天推送一次,").append("共").append(dto.getTimes()).append("次.").append("建卡当天")
                                        .append(dto.getFirstRetouch()? "推送任务" : "不推送任务");
                            }else{
                                levelMsgSb.append(dto.getName()).append("    ").append("每").append(dto.getGapDay())
                                        .append("天推送一次,").append("共").append(dto.getTimes()).append("次.").append("建卡当天不推送任务");

                            }
                            willingLevelNameList.add(levelMsgSb.toString());
                        }else {
                            // Each day entry is parsed as a double and truncated to an int, and
                            // the entries are joined with commas. For example, ["1.0","3.0","7.0"]
                            // gives "1,3,7" and the label "A    第1,3,7天推电话任务". A non-numeric entry
                            // makes parseDouble throw.
                            StringBuilder sb = new StringBuilder();
                            if (null != dto.getDay()) {
                                for (int i = 0; i < dto.getDay().length; i++) {
                                    if (i == (dto.getDay().length - 1)) {
                                        sb.append((int) Double.parseDouble(dto.getDay()[i]));
                                    } else {
                                        sb.append((int) Double.parseDouble(dto.getDay()[i]));
                                        sb.append(",");
                                    }
                                }
                            }
                            // With no days, a null firstRetouch adds no label, true adds the
                            // card-day push text, and false adds "——".
                            if (StringUtil.isEmpty(sb.toString())) {
                                // FirstRetouch 为 null 的数据不予显示
                                if(dto.getFirstRetouch() != null){
                                    if(dto.getFirstRetouch()){
                                        willingLevelNameList.add(dto.getName() + "    建卡当天推送任务");
                                    }else{
                                        willingLevelNameList.add(dto.getName() + "    ——");
                                    }

                                }
                            } else {
                                willingLevelNameList.add(dto.getName() + "    第" + sb.toString() + "天推电话任务");
                            }
                        }
                    }
                    // The new labels replace the previous array in one assignment, and only when
                    // the server list was non-empty.
                    willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                // Offline fallback from local WillingLevel rows, such as those saved by the
                // success path above. The labels follow the same rules, except that the periodic
                // branch is chosen by a non-empty day value and uses full-width punctuation. Rows
                // without day get only the firstRetouch label.
                List<WillingLevel> list = WillingLevelService.getInstance().loadAll();
                if (list != null && list.size() > 0) {
                    List<String> willingLevelNameList = new ArrayList<String>();
                    for (WillingLevel dto : list) {
                        if(StringUtil.isNotEmpty(dto.getRepresent())){
                            willingLevelNameList.add(dto.getName() + "    " + dto.getRepresent());
                        }else if (("O".equals(dto.getName()) || "F".equals(dto.getName())) && StringUtil.isNotEmpty(dto.getName())) {
                            continue;
                        }else if(StringUtil.isNotEmpty(dto.getDay())){
                            // 每副天推送一次 共次.
                            // 建卡当天(推送 不推送)任务
                            StringBuilder levelMsgSb = new StringBuilder("");
                            if(dto.getFirstRetouch() != null){
                                levelMsgSb.append(dto.getName()).append("    ").append("每").append(dto.getGapDay())
                                        .append("天推送一次，").append("共").append(dto.getTimes()).append("次。").append("建卡当天")
                                        .append(dto.getFirstRetouch()? "推送任务" : "不推送任务");
                            }else{
                                levelMsgSb.append(dto.getName()).append("    ").append("每").append(dto.getGapDay())
                                        .append("天推送一次，").append("共").append(dto.getTimes()).append("次。").append("建卡当天不推送任务");

                            }
                            willingLevelNameList.add(levelMsgSb.toString());
                        }else{
                            //存在Firstretouch = null 的数据,不予显示
                            if(dto.getFirstRetouch() != null){
                                if(dto.getFirstRetouch()){
                                    willingLevelNameList.add(dto.getName() + "    建卡当天推送任务");
                                }else{
                                    willingLevelNameList.add(dto.getName() + "    ——");
                                }
                            }
                        }
                    }
                    willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
                }
            }
        });

        //年龄组
        AgeGroupRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // Each age group is saved locally in server order, and the failure path below
                // reloads those rows.
                List<AgeGroupDTO> list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<AgeGroupDTO>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    List<String> ageGroupNameList = new ArrayList<String>();
                    for (AgeGroupDTO dto : list) {
                        AgeGroupService.getInstance().save(dto.toAgeGroup());
                        // The names keep the server order. The age dialog finds its preselection
                        // by exact text match against this array.
                        ageGroupNameList.add(dto.getName());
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
                    for (AgeGroup dto : list) {
                        ageGroupNameList.add(dto.getName());
                    }
                    ageGroupNames = ageGroupNameList.toArray(new String[ageGroupNameList.size()]);
                }
            }
        });

        //客户来源
        CreateReasonRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // Source names go through toCreateReason, but unlike the other two lookups,
                // nothing is stored locally here.
                List<CreateReasonDTO> list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<CreateReasonDTO>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    List<String> createReasonNameList = new ArrayList<String>();
                    for (CreateReasonDTO dto : list) {
                        createReasonNameList.add(dto.toCreateReason().getName());
                    }
                    createReasonNames = createReasonNameList.toArray(new String[createReasonNameList.size()]);
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // Offline fallback from the reasons DictAppService keeps locally. An empty table
                // leaves createReasonNames unchanged.
                List<CreateReason> list = CreateReasonService.getInstance().loadAll();
                if (list != null && list.size() > 0) {
                    List<String> createReasonNameList = new ArrayList<String>();
                    for (CreateReason dto : list) {
                        createReasonNameList.add(dto.getName());
                    }
                    createReasonNames = createReasonNameList.toArray(new String[createReasonNameList.size()]);
                }
            }
        });
    }

    /**
     * A result without data is ignored, and resultCode is never checked. Only the request code
     * decides how the returned series id is used.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data == null) {
            return;
        }
        switch (requestCode) {
            case RESULT_CODE_SERIAL:
                // A missing id or an unknown series shows the failure toast and keeps the previous
                // selection. On success, the text is set and the red mark from save validation is
                // cleared.
                String serialId = data.getStringExtra("key_serial_id");
                if (serialId == null) {
                    UIUtil.toastLong("车型选择失败");
                    break;
                }
                serial = SerialService.getInstance().load(serialId);

                if (serial == null) {
                    UIUtil.toastLong("车型选择失败");
                    break;
                }

                textViewSerial.setText(serial.getName());
                textViewSerial.setBackgroundColor(Color.WHITE);
                break;
            // The try-drive series is stored only on history. The local variable serial shadows
            // the field, so the customer's intended series is left unchanged.
            case RESULT_CODE_TRY_CAR:
                String serialIdTryCar = data.getStringExtra("key_serial_id");
                if (serialIdTryCar == null) {
                    UIUtil.toastLong("车型选择失败");
                    break;
                }
                Serial serial = SerialService.getInstance().load(serialIdTryCar);
                if (serial == null) {
                    UIUtil.toastLong("车型选择失败");
                    break;
                }
                history.setTrySerial(serial);
                // Builds a three-element JSON array of brand, brand, name. For example, brand "B"
                // and name "N" give ["B","B","N"], the same layout saveCustomer writes for the
                // customer's car type.
                JsonArray array = new JsonArray();
                JsonPrimitive element = new JsonPrimitive(serial.getBrand());
                array.add(element);
                array.add(element);
                JsonPrimitive element1 = new JsonPrimitive(serial.getName());
                array.add(element1);
                history.setDrovenCarType(array.toString());
                break;
            default:
                break;
        }
    }

    /**
     * Dispatches every form tap by view id between the tracing engine's enter and exit calls. Each
     * early return calls onClickEventExit itself so the pair stays balanced.
     */
    public void onClick(View view) {
        NBSEventTraceEngine.onClickEventEnter(view, this);
        // While hasValidated is false, any tap other than cancel or save re-runs the non-saving
        // phone check. Save runs its own SAVE-mode check below, and cancel skips the check.
        if (!hasValidated && view.getId() != R.id.image_button_customer_form_screen_cancel && view.getId() != R.id.button_customer_form_screen_save) {
            validatePhone(PHONE_VALIDATE_FOCUS_CHANGE);
        }
        switch (view.getId()) {
            case R.id.button_customer_form_screen_save:
                // The save button stays disabled until an outcome. Every validation failure here,
                // in validatePhone and in saveCustomer re-enables it, and the upload paths finish
                // the screen, so a second tap cannot start a parallel save.
                buttonSave.setEnabled(false);
                // The name must be non-blank after trimming. The phone is checked next in SAVE
                // mode, and saving then continues asynchronously from validatePhone's callback.
                if (editTextName.getText().toString().trim().equals("")) {
                    UIUtil.toastCenter("姓名不能为空，请输入");
                    editTextName.setBackgroundColor(Color.RED);
                    editTextName.requestFocus();
                    buttonSave.setEnabled(true);
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                editTextName.setBackgroundColor(Color.WHITE);
                validatePhone(PHONE_VALIDATE_SAVE);
                break;
            case R.id.image_button_customer_form_screen_cancel:
                HideSoftInputUtil.toggleInput(this);
                finish();
                break;
            case R.id.text_view_customer_form_screen_age_group:
                //年龄组
                int ageGroupcheckedItem = -1;
                if (customer.getAge() != null) {
                    for (int i = 0; i < ageGroupNames.length; i++) {
                        if (ageGroupNames[i].equals(customer.getAge())) {
                            ageGroupcheckedItem = i;
                            break;
                        }
                    }
                }
                UIUtil.singleChoice(CustomerFormScreen.this, "选择年龄组", null, null, null, null, null, ageGroupNames,
                        ageGroupcheckedItem, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                // The chosen name is written to both the label and the customer,
                                // so saveCustomer needs no separate read-back for this field.
                                textViewAgeGroup.setText(ageGroupNames[which]);
                                customer.setAge(ageGroupNames[which]);
                                dialog.dismiss();
                            }
                        }
                );
                break;
            case R.id.text_view_customer_form_screen_create_reason:
                //客户来源
                int createReasoncheckedItem = -1;
                if (customer.getCreateReason() != null) {
                    for (int i = 0; i < createReasonNames.length; i++) {
                        // Same exact-match preselection as the age group, using the current
                        // createReasonNames array.
                        if (createReasonNames[i].equals(customer.getCreateReason())) {
                            createReasoncheckedItem = i;
                            break;
                        }
                    }
                }
                UIUtil.singleChoice(CustomerFormScreen.this, "选择客户来源", null, null, null, null, null, createReasonNames,
                        createReasoncheckedItem, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                textViewCreateReason.setText(createReasonNames[which]);
                                customer.setCreateReason(createReasonNames[which]);
                                dialog.dismiss();
                            }
                        }
                );
                break;
            case R.id.text_view_customer_form_screen_willing_level:
                //意向等级
                if (customer.getWillingLevel() != null) {
                    for (int i = 0; i < willingLevelNames.length; i++) {
                        if (willingLevelNames[i].equals(customer.getWillingLevel())) {
                            break;
                        }
                    }
                }
                // 展示dialog
                showWillingLevelDialog();

                break;
            case R.id.text_view_customer_form_screen_serial:
                // Request code 0 routes the picker's result to the RESULT_CODE_SERIAL case in
                // onActivityResult.
                Intent toSerialPage = new Intent(CustomerFormScreen.this, BrandListScreen.class);
                startActivityForResult(toSerialPage, 0);
                break;
            // The reason buttons act as toggles. Tapping the already-chosen reason asks to clear
            // it instead of reselecting. Outgoing and incoming calls drop any try-drive data,
            // while an arrival keeps it.
            case R.id.radio_button_customer_form_screen_contact_out:
                if ("去电".equals(history.getReason())) {
                    clearRadioGroupReasonCheck();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                history.setReason("去电");
                // Removes the red mark that saveCustomer sets when content was typed without a
                // reason.
                radioGroupHistoryReason.setBackgroundColor(Color.WHITE);
                history.setTrySerial(null);
                history.setDrovenCarType(null);
                break;
            case R.id.radio_button_customer_form_screen_contact_in:
                if ("来电".equals(history.getReason())) {
                    clearRadioGroupReasonCheck();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                history.setReason("来电");
                radioGroupHistoryReason.setBackgroundColor(Color.WHITE);
                history.setTrySerial(null);
                history.setDrovenCarType(null);
                break;
            case R.id.radio_button_customer_form_screen_contact_arrive:
                if ("到店".equals(history.getReason())) {
                    clearRadioGroupReasonCheck();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                history.setReason("到店");
                radioGroupHistoryReason.setBackgroundColor(Color.WHITE);
                break;
            // An empty date text opens the picker directly. Otherwise a confirm offers to clear
            // both the text and the history date, or to pick again. Because the text is the only
            // sign that a date is set, the text and the history field always change together.
            case R.id.text_view_customer_form_screen_retouch_task_date:
                if (textViewRetouchTaskDate.getText().toString().equals("")) {
                    showRetouchTaskDate();
                    break;
                }
                UIUtil.confirm(this, "提示", null, "取消选择", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        history.setRetouchOn(null);
                        textViewRetouchTaskDate.setText("");
                    }
                }, "重新选择", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showRetouchTaskDate();
                    }
                });
                break;
            case R.id.text_view_customer_form_screen_arrive_task_date:
                if (textViewArriveTaskDate.getText().toString().equals("")) {
                    showArriveTaskDate();
                    break;
                }
                UIUtil.confirm(this, "提示", null, "取消选择", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        textViewArriveTaskDate.setText("");
                        history.setShopVisitOn(null);
                    }
                }, "重新选择", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showArriveTaskDate();
                    }
                });
                break;
            case R.id.text_view_customer_form_screen_replace:
                //是否置换
                int checkedItemReplace = -1;
                if (customer.getReplace() != null && !customer.getReplace().equals("")) {
                    for (int i = 0; i < replaceNames.length; i++) {
                        if (replaceNames[i].equals(customer.getReplace())) {
                            checkedItemReplace = i;
                            break;
                        }
                    }
                }
                UIUtil.singleChoice(CustomerFormScreen.this, "选择是否置换", null, null, null, null, null, replaceNames,
                        checkedItemReplace, new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(android.content.DialogInterface dialog, int which) {
                                textViewReplace.setText(replaceNames[which]);
                                customer.setReplace(replaceNames[which]);
                                dialog.dismiss();
                            }
                        }
                );
                break;
            case R.id.text_view_customer_form_screen_add_more:
                // The confirm handler reads the ticks that the multi-choice listener below has
                // already written into checkedItems, and only then applies them to the rows.
                UIUtil.multiChoice(this, "选填信息", null, "确定", new android.content.DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int which) {
                        // Each unticked row is hidden, and both its input and its customer field
                        // are cleared. saveCustomer copies only non-empty text, so it cannot bring
                        // the removed value back.
                        if (checkedItems[0]) {
                            linearLayoutJob.setVisibility(View.VISIBLE);
                        } else {
                            linearLayoutJob.setVisibility(View.GONE);
                            editTextJob.setText("");
                            customer.setJob(null);
                        }
                        if (checkedItems[1]) {
                            linearLayoutReplace.setVisibility(View.VISIBLE);
                        } else {
                            linearLayoutReplace.setVisibility(View.GONE);
                            textViewReplace.setText("");
                            customer.setReplace(null);
                        }
                        if (checkedItems[2]) {
                            linearLayoutOwnCar.setVisibility(View.VISIBLE);
                        } else {
                            linearLayoutOwnCar.setVisibility(View.GONE);
                            editTextOwnCar.setText("");
                            customer.setOwnCar(null);
                        }
                        if (checkedItems[3]) {
                            linearLayoutBuyReason.setVisibility(View.VISIBLE);
                        } else {
                            linearLayoutBuyReason.setVisibility(View.GONE);
                            editTextBuyReason.setText("");
                            customer.setReason(null);
                        }
                        if (checkedItems[4]) {
                            linearLayoutBudget.setVisibility(View.VISIBLE);
                        } else {
                            linearLayoutBudget.setVisibility(View.GONE);
                            editTextBudget.setText("");
                            customer.setBudget(null);
                        }
                        if (checkedItems[5]) {
                            linearLayoutCompareCar.setVisibility(View.VISIBLE);
                        } else {
                            linearLayoutCompareCar.setVisibility(View.GONE);
                            editTextCompareCar.setText("");
                            customer.setCompareCar(null);
                        }
                        if (checkedItems[6]) {
                            linearLayoutRemark.setVisibility(View.VISIBLE);
                        } else {
                            linearLayoutRemark.setVisibility(View.GONE);
                            editTextRemark.setText("");
                            customer.setRemarkB(null);
                        }
                        // The container is hidden first and shown again only if at least one tick
                        // remains.
                        linearLayoutMore.setVisibility(View.GONE);
                        for (boolean isChecked : checkedItems) {
                            if (isChecked) {
                                linearLayoutMore.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                }, "取消", null, options, checkedItems, new android.content.DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(android.content.DialogInterface dialog, int index, boolean check) {
                        // Ticks are stored into checkedItems as soon as they change, keyed by the
                        // same index as options.
                        checkedItems[index] = check;
                    }
                }
        );
                break;
            default:
                break;
        }
        NBSEventTraceEngine.onClickEventExit();
    }

    /**
     * 展示意向等级dialog
     */
    private void showWillingLevelDialog(){
        // Passes the current labels to the dialog. The listener returns true when a level was
        // accepted and false, with a toast, when nothing was chosen. The name is cut at the first
        // four-space separator, so "A    第1,3,7天推电话任务" stores and shows "A", and the red mark is
        // cleared.
        new WillingLevelDialog(this, willingLevelNames, new WillingLevelDialog.WillingLevelSaveListener(){
            @Override
            public boolean save(String willingLevel) {
                boolean saveSuccess = false;

                if(willingLevel != null && !"".equals(willingLevel)){

                    textViewWillingLevel.setText(willingLevel.substring(0, willingLevel.indexOf("    ")));
                    customer.setWillingLevel(willingLevel.substring(0, willingLevel.indexOf("    ")));
                    textViewWillingLevel.setBackgroundColor(Color.WHITE);
                    saveSuccess = true;
                }else{
                    UIUtil.toastLong("请选择意向等级");
                }
                return saveSuccess;
            }
        });
    }

    /**
     * 弹出对话框, 确认后清除商谈类型的选择及商谈信息
     */
    private void clearRadioGroupReasonCheck() {
        // The "返回" button has no listener. "取消选择" resets the reason, the content text and
        // description, both dates and their texts, the try-drive series and the radio selection.
        UIUtil.confirm(this, "提示", null, "返回", null, "取消选择", new android.content.DialogInterface.OnClickListener() {
            @Override
            public void onClick(android.content.DialogInterface dialog, int which) {

                history.setReason(null);
                editTextContent.setText("");
                history.setDescription(null);
                textViewArriveTaskDate.setText("");
                history.setShopVisitOn(null);
                textViewRetouchTaskDate.setText("");
                history.setRetouchOn(null);
                history.setTrySerial(null);
                // clearCheck leaves no button checked, so the next tap on any reason is treated as
                // a fresh choice instead of a toggle.
                radioGroupHistoryReason.clearCheck();
            }
        });
    }

    /**
     * Shared by the name and content fields. It only removes the red highlights from the three
     * checked fields and leaves hasValidated untouched.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            editTextPhone.setBackgroundColor(Color.WHITE);
            editTextName.setBackgroundColor(Color.WHITE);
            editTextContent.setBackgroundColor(Color.WHITE);
        }
    };

    /**
     * Becomes true only after a remote phone lookup replies successfully, and is reset by any
     * phone text change. A failed remote request leaves it false.
     */
    private boolean hasValidated = false;

    /**
     * Normalises the typed number, rejects short numbers, checks for local duplicates and then
     * asks the server. The type argument decides whether a passing check continues into
     * saveCustomer.
     */
    private void validatePhone(final int type) {
        // The number is filtered, passed through phoneNumber and written back to the field. That
        // setText fires the phone watcher, which whitens the fields and clears hasValidated, so
        // any red highlight must be applied after it.
        String phone = StringUtil.stringFilter(editTextPhone.getText().toString().trim());
        phone = StringUtil.phoneNumber(phone);
        editTextPhone.setText(phone);
        // A result shorter than six characters is rejected. The button is re-enabled so that a
        // SAVE attempt can be retried.
        if (phone.length() < 6) {
            UIUtil.toastCenter("号码至少6位");
            editTextPhone.setBackgroundColor(Color.RED);
            editTextPhone.requestFocus();
            buttonSave.setEnabled(true);
            return;
        }
        editTextPhone.setBackgroundColor(Color.WHITE);
        // The customer's phone is updated even in FOCUS_CHANGE mode, so the record already carries
        // the latest accepted number when saving starts.
        customer.setPhone(phone);
        // 本地查询
        Customer searchCustomer = CustomerService.getInstance().getByPhoneOwn(phone, customer.getSaleEventId());
        // Blocks a new customer (no id) on any match, and an existing customer on a match with a
        // different id. For example, editing id 12 passes when the match is 12 and is blocked when
        // it is 15. The message names the logged-in user.
        if ((customer.getId() == null && searchCustomer != null) || (customer.getId() != null && searchCustomer != null
                && searchCustomer.getId() != null && customer.getId().intValue() != searchCustomer.getId().intValue())) {
            textViewOtherConsultant.setText("号码已被" + App.getLoginUser().getName() + "建卡");
            textViewOtherConsultant.setVisibility(View.VISIBLE);
            editTextPhone.setBackgroundColor(Color.RED);
            editTextPhone.requestFocus();
            buttonSave.setEnabled(true);
            return;
        } else {
            textViewOtherConsultant.setText("");
            textViewOtherConsultant.setVisibility(View.GONE);
        }
        editTextPhone.setBackgroundColor(Color.WHITE);
        //	远程查询
        CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<Response<CustomerDTO>>() {
            @Override
            public void onSuccess(Response<CustomerDTO> response) {
                super.onSuccess(response);

                // Set on any successful reply, including replies that block below. Later taps
                // therefore skip the query until the number changes.
                hasValidated = true;
                if (response != null && response.getData() != null) {
                    Customer customerRemote = response.getData().toCustomer();
                    // A remote record without a consultant id is not treated as a conflict and
                    // falls through to the save check.
                    if (customerRemote.getConsultantId() != null) {
                        if (!customerRemote.getConsultantId().equals(App.getLoginUser().getId())) {

                            //判断是否是线索数据
                            String toast = null;
                            // For lead records, the text is roleName plus the consultant, or the
                            // creator when the consultant is null, plus "的线索". For example,
                            // roleName null, consultant null and creator "C" give "C的线索".
                            if (customerRemote.getType() != null && "线索".equals(customerRemote.getType())) {
                                toast = (customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName())
                                        + (customerRemote.getConsultant() != null ? customerRemote.getConsultant()
                                        : customerRemote.getCreator() == null ? "" : customerRemote.getCreator()) + "的线索";
                            } else {
                                //非线索数据走客户状态
                                if (customerRemote.getStatus().equals("有效客户")) {
                                    // "有效客户" and "申请战败" both produce the intent-customer wording,
                                    // "订车申请战败" the order-customer wording, and any other status is
                                    // appended as it stands.
                                    toast = (customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName())
                                            + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) + "的意向客户";
                                } else if (customerRemote.getStatus().equals("申请战败")) {
                                    toast = (customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName())
                                            + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) + "的意向客户";
                                } else if (customerRemote.getStatus().equals("订车申请战败")) {
                                    toast = (customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName())
                                            + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) + "的订车客户";
                                } else {
                                    toast = (customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName())
                                            + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) + "的"
                                            + customerRemote.getStatus();
                                }
                            }
                            UIUtil.toastCenter(toast);
                            editTextPhone.requestFocus();
                            buttonSave.setEnabled(true);
                            return;
                        }else{
                            //重复客户, 保存远程数据到本地
                            if(customer.getRemoteId() == null){
                                // Same consultant, and this form has no remote id yet: the server
                                // copy is stored locally and saving stops. When this form does
                                // have a remote id, the match is the record being edited and
                                // saving proceeds.
                                showDuplicateToast(customerRemote);
                                buttonSave.setEnabled(true);
                                return;
                            }
                        }
                    }
                } else {
                    textViewOtherConsultant.setText("");
                    textViewOtherConsultant.setVisibility(View.GONE);
                }
                // Reached only when no conflict was found. Only SAVE mode goes on to save.
                if (type == PHONE_VALIDATE_SAVE) {
                    saveCustomer();
                }
            }

            private void showDuplicateToast(Customer customerRemote) {
                // Saves the server's record as a local customer before the user is told to refresh
                // the list.
                CustomerService.getInstance().save(customerRemote);// 存
                UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
                editTextPhone.setBackgroundColor(Color.RED);
                editTextPhone.requestFocus();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                // On a network failure, SAVE mode still saves so a customer can be created
                // offline. hasValidated stays false.
                if (type == PHONE_VALIDATE_SAVE) {
                    saveCustomer();
                }
            }
        });
    }


    /**
     * 保存客户
     */
    private void saveCustomer() {
        // Runs only after validatePhone has passed. It checks, in order, the willing level (only
        // when there is no remote id), the series, and the pairing of contact reason and content.
        // Each failure marks its field red, hides the keypad and re-enables save.
        textViewOtherConsultant.setVisibility(View.GONE);
        editTextPhone.setBackgroundColor(Color.WHITE);

        // The willing level is required only while the customer has no remote id. For uploaded
        // customers, initData has already locked the field.
        if (customer.getRemoteId() == null && customer.getWillingLevel() == null) {
            UIUtil.toastCenter("意向等级不能为空，请输入");
            textViewWillingLevel.setBackgroundColor(Color.RED);
            textViewWillingLevel.requestFocus();
            UIUtil.hideKeypad(CustomerFormScreen.this);
            buttonSave.setEnabled(true);
            return;
        }

        textViewWillingLevel.setBackgroundColor(Color.WHITE);

        customer.setName(editTextName.getText().toString().trim());// 设置为客户名
        // Non-empty series text means serial is set, because the text is written only after a
        // series lookup succeeds in initData or onActivityResult. The serial fields are read
        // below.
        if (textViewSerial.getText().toString().equals("")) {
            UIUtil.toastCenter("请选择意向车系，请确认");
            textViewSerial.setBackgroundColor(Color.RED);
            textViewSerial.requestFocus();
            UIUtil.hideKeypad(CustomerFormScreen.this);
            buttonSave.setEnabled(true);
            return;
        }

        textViewSerial.setBackgroundColor(Color.WHITE);
        // Stores ["brand","brand","name"], the same layout initData passes to
        // getByCarTypeJsonArray when reopening the customer.
        JsonArray array = new JsonArray();
        JsonPrimitive element = new JsonPrimitive(serial.getBrand());
        array.add(element);
        array.add(element);
        JsonPrimitive element1 = new JsonPrimitive(serial.getName());
        array.add(element1);
        customer.setCarType(array.toString());
        customer.setSerialId(serial.getId());

        // For local-only customers, the reason and the content must both be present or both be
        // absent. Typed content without a reason prompts for a reason, and a reason with blank
        // content prompts for content.
        if (customer.getRemoteId() == null) {
            if (history.getReason() == null && !editTextContent.getText().toString().trim().equals("")) {
                UIUtil.toastCenter("请选择商谈类型");
                UIUtil.hideKeypad(CustomerFormScreen.this);
                radioGroupHistoryReason.setBackgroundColor(Color.RED);
                radioGroupHistoryReason.requestFocus();
                UIUtil.hideKeypad(CustomerFormScreen.this);
                buttonSave.setEnabled(true);
                return;
            }
            radioGroupHistoryReason.setBackgroundColor(Color.WHITE);
            if (history.getReason() != null && editTextContent.getText().toString().trim().equals("")) {
                UIUtil.toastCenter("请输入商谈内容");
                editTextContent.setBackgroundColor(Color.RED);
                editTextContent.requestFocus();
                UIUtil.hideKeypad(CustomerFormScreen.this);
                buttonSave.setEnabled(true);
                return;
            }
            editTextContent.setBackgroundColor(Color.WHITE);
            history.setDescription(editTextContent.getText().toString().trim());
            history.setCustomerPhone(customer.getPhone());
        }

        //************追加任务信息*****************
        if (StringUtil.isNotEmpty(editTextJob.getText().toString())) {
            // Optional text is copied only when it is non-empty. Empty text leaves the previous
            // value, which the options dialog already nulled when it hid the row. The replace
            // value is set directly by its own dialog.
            customer.setJob(editTextJob.getText().toString());
        }
        if (StringUtil.isNotEmpty(editTextOwnCar.getText().toString())) {
            customer.setOwnCar(editTextOwnCar.getText().toString());
        }
        if (StringUtil.isNotEmpty(editTextBuyReason.getText().toString())) {
            customer.setReason(editTextBuyReason.getText().toString());
        }
        if (StringUtil.isNotEmpty(editTextBudget.getText().toString())) {
            customer.setBudget(editTextBudget.getText().toString());
        }
        if (StringUtil.isNotEmpty(editTextCompareCar.getText().toString())) {
            customer.setCompareCar(editTextCompareCar.getText().toString());
        }
        if (StringUtil.isNotEmpty(editTextRemark.getText().toString())) {
            customer.setRemarkB(editTextRemark.getText().toString());
        }
        // The customer is stored locally as unsynced before any upload, so the record survives a
        // failed or unfinished request.
        customer.setIsSync(false);// 新增或更新数据未同步
        CustomerService.getInstance().save(customer);
        // The loading dialog is shown only while the activity is alive. Every upload callback
        // dismisses it.
        if (!isFinishing()) {
            UIUtil.showLoadingDialog(this);
            UIUtil.hideKeypad(CustomerFormScreen.this);
        }

        //判断新增加 还是修改
        if (customer.getRemoteId() == null) {
            //正常新增加
            history.setCustomer(customer);

            // The history is linked to the customer and stored locally, then both are uploaded in
            // one request.
            HistoryService.getInstance().save(history);
            CustomerRemoteService.getInstance().addCustomerWithHistory(customer, history,
                    null, null, new AsyncCallBack<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            super.onSuccess(response);
                            String customerId = null;
                            try{
                                // A response without customerId is treated as not uploaded. The
                                // customer stays unsynced with no remote id.
                                customerId = response.getData().get("customerId").getAsString();
                            } catch(Exception e) {
                                UIUtil.toastCenter("保存成功，暂存在手机，稍后自动尝试再次上传哦");
                            }
                            // A non-empty server message is shown with the success text only when
                            // an id came back. An empty message always shows the plain success
                            // text, even without an id.
                            if (!TextUtils.isEmpty(response.getMessage())){
                                if (!TextUtils.isEmpty(customerId)) {
                                    UIUtil.toastLongCenter("创建成功\n" + response.getMessage());
                                }
                            } else {
                                UIUtil.toastLongCenter("创建成功");
                            }

                            if (customerId == null || customerId.equals("")) {
                                UIUtil.toastCenter("保存成功，暂存在手机，稍后自动尝试再次上传哦");
                            } else {
                                // On success with an id, the customer is marked synced and its
                                // remote id is stored. The local history is deleted whether or not
                                // an id came back.
                                customer.setIsSync(true);
                                customer.setRemoteId(customerId);
                                CustomerService.getInstance().save(customer);
                            }
                            HistoryService.getInstance().delete(history);
                            UIUtil.dismissLoadingDialog();
                            // Every finishing path in both branches sets result code 5 before
                            // closing.
                            setResult(5);
                            finish();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传啊");

                            setResult(5);
                            // After an upload failure, the history is kept locally only if it has
                            // a reason. The customer keeps the unsynced flag from the earlier
                            // save.
                            if(history.getReason() == null){
                                HistoryService.getInstance().delete(history);
                            }

                            UIUtil.dismissLoadingDialog();
                            CustomerFormScreen.this.finish();
                        }

                    });
        } else {
            //修改信息.
            CustomerRemoteService.getInstance().update(customer, null,
                    new AsyncCallBack<Response<String>>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            super.onSuccess(response);
                            // A successful update marks the customer synced. A failed one leaves
                            // the isSync false written before the request.
                            customer.setIsSync(true);
                            CustomerService.getInstance().save(customer);
                            UIUtil.dismissLoadingDialog();
                            setResult(5);
                            finish();
                        }

                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                            UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传");
                            UIUtil.dismissLoadingDialog();
                            setResult(5);
                            finish();
                        }
                    });
        }
    }

    /**
     * Accepts a date from todayZero up to sixMonthLatterZero. With a screen opened on day D, 00:00
     * of D+181 is accepted and anything after it is rejected. The save returns false on rejection
     * and true after the text and history date are set.
     */
    protected void showRetouchTaskDate() {
        //复访任务, 选择范围为今日起半年内的日期
        UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {

            @Override
            public boolean save(Date date) {
                boolean saveSuccess = false;
                //过去的时间,未来的时间
                if (date.before(todayZero)) {
                    UIUtil.toastLong("不能选择今日之前的日期！");
                }
                //选择的时间大于 六个月时 时
                else if (date.after(sixMonthLatterZero)) {
                    UIUtil.toastLong("下次致电的选择范围为半年内的日期");
                } else {
                    textViewRetouchTaskDate.setText(Constants.SDF_YMD.format(date));
                    history.setRetouchOn(date);
                    saveSuccess = true;
                }
                return saveSuccess;
            }
        });
    }

    /**
     * Only the lower bound applies here. Any date not before todayZero sets both the text and the
     * shop-visit date.
     */
    private void showArriveTaskDate() {
        // 从今天开始，不能限制，也不能选择今日之前的日期
        UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {
            @Override
            public boolean save(Date date) {
                boolean saveSuccess = false;
                if (date.before(todayZero)) {
                    UIUtil.toastLong("不能选择今日之前的日期！");
                } else {
                    textViewArriveTaskDate.setText(Constants.SDF_YMD.format(date));
                    history.setShopVisitOn(date);
                    saveSuccess = true;
                }
                return saveSuccess;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page start and end calls are paired under the same page name across
        // onResume and onPause.
        MobclickAgent.onPageStart("CustomerFormScreen");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("CustomerFormScreen");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Starts the tracing engine with the class name. The later lifecycle overrides report
        // their own events under the same name before or after delegating to the base class.
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(bundle);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        // Reports activity start and stop to the application state monitor before the base class
        // handles them.
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
