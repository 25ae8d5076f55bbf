package cn.obrotec.sa.ui;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.SerialModel;
import cn.obrotec.sa.dto.base.CitiesDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.service.base.CitiesRemoteService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.service.base.SerialModelService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.base.SourceService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.DensityUtil;
import cn.obrotec.sa.util.GuideViewUtil;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Form for a willing customer, filled from intent extras. It handles three cases: a new customer,
 * a sale lead being converted, or an existing customer being edited, which is chosen by a customer
 * id other than 0.
 */
@NBSInstrumented
public class CustomerInfoFormCreateWillingScreen extends Screen implements View.OnClickListener, TraceFieldInterface {
    private SerialModel backbupSerialModelChoosed;
    private Serial backupCarType;
    private String backupPhone;
    String buttonFromFlag;
    private String carType;
    List<CitiesDTO> cities;
    @InjectView(R.id.spinner_text_view_customer_info_form_create_willing_city)
    private Spinner city_spinner;
    Long conversionHistoryId;
    private ArrayAdapter<CharSequence> county_adapter;
    @InjectView(R.id.spinner_text_view_customer_info_form_create_willing_county)
    private Spinner county_spinner;
    private Customer customer;
    private Customer customerAttention;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_address)
    private EditText displayAddress;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_backup_phone)
    private EditText editTextBackupPhone;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_compare_car)
    private EditText editTextCompareCar;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_replacement_mileage)
    private EditText editTextMileage;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_name)
    private EditText editTextName;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_phone)
    private EditText editTextPhone;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_promotion)
    private EditText editTextPromotion;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_quoteInfo)
    private EditText editTextQuoteInfo;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_remark)
    private EditText editTextRemark;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_replacement_car_type)
    private EditText editTextReplacementCarType;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_weixin)
    private EditText editTextWeixin;
    private String fromFlag;
    @InjectView(R.id.image_view_customer_form_new_fragment_attention)
    private ImageView imageViewAttention;
    @InjectView(R.id.linear_layout_customer_info_form_create_willing_buy_car)
    private LinearLayout linearLayoutBuyCar;
    @InjectView(R.id.linear_customer_info_form_create_willing_master)
    private LinearLayout linearLayoutMaster;
    @InjectView(R.id.linear_layout_customer_info_form_create_willing_replacement_mileage)
    private LinearLayout linearLayoutMileage;
    @InjectView(R.id.linear_customer_info_form_create_willing_operate)
    private LinearLayout linearLayoutOperate;
    @InjectView(R.id.linear_layout_customer_info_form_create_willing_replacement_car_type)
    private LinearLayout linearLayoutReplacementCarType;
    private GuideViewUtil mGuideViewUtil;
    private MarketingCampaign marketingCampaign;
    private String name;
    private String originalPhone;
    private String originalSerial;
    private String originalSerialModel;
    private String phone;
    @InjectView(R.id.spinner_text_view_customer_info_form_create_willing_province)
    private Spinner province_spinner;
    @InjectView(R.id.radio_button_customer_info_form_create_willing_female)
    private RadioButton radioButtonFemale;
    @InjectView(R.id.radio_button_customer_info_form_create_willing_male)
    private RadioButton radioButtonMale;
    @InjectView(R.id.radio_button_customer_info_form_create_willing_replacement_no)
    private RadioButton radioButtonReplacementNo;
    @InjectView(R.id.radio_button_customer_info_form_create_willing_replacement_yes)
    private RadioButton radioButtonReplacementYes;
    private SaleLead saleLead;
    private Serial serial;
    private SerialModel serialModelChoosed;
    @InjectView(R.id.text_view_customer_info_form_create_willing_age_group)
    private TextView textViewAgeGroup;
    @InjectView(R.id.text_view_customer_info_form_create_willing_backupCarType)
    private TextView textViewBackupCarType;
    @InjectView(R.id.text_view_customer_info_form_create_willing_buy_car)
    private TextView textViewBuyCar;
    @InjectView(R.id.text_view_customer_info_form_create_willing_buy_car_month)
    private TextView textViewBuyCarMonth;
    @InjectView(R.id.text_view_customer_info_form_create_willing_buy_car_year)
    private TextView textViewBuyCarYear;
    @InjectView(R.id.text_view_customer_info_form_create_willing_create_reason)
    private TextView textViewCreateReason;
    @InjectView(R.id.text_view_customer_info_form_create_willing_day)
    private TextView textViewDay;
    @InjectView(R.id.text_view_customer_info_form_create_willing_marketing_campaign)
    private TextView textViewMarketingCampaign;
    @InjectView(R.id.text_view_customer_info_form_create_willing_month)
    private TextView textViewMonth;
    @InjectView(R.id.text_view_customer_info_form_create_willing_phone_red)
    private TextView textViewPhoneRed;
    @InjectView(R.id.text_view_customer_info_form_create_willing_profession)
    private TextView textViewProfession;

    /**
     * The order matters. Extras and the phone's editable state come first, then the city cache,
     * then the branch-specific filling that relies on the loaded cities, and last the name watcher
     * and guide check.
     */
    @Override
    protected void initData() {
        // A customer id of 0 is the "new customer" marker that picks the branch further down. A
        // sale lead local id of -1 means there is no local lead.
        this.introuduceHistoryId = Long.valueOf(getIntent().getLongExtra("key_from_introuduce_history_id", 0));
        this.customerId = Long.valueOf(getIntent().getLongExtra("key_customer_id", 0));
        this.saleleadId = getIntent().getStringExtra("key_sale_lead_id");
        this.saleleadLocalId = getIntent().getLongExtra("localId", -1);
        this.isDeal = getIntent().getBooleanExtra("key_isdeal_id", false);
        this.conversionHistoryId = Long.valueOf(getIntent().getLongExtra("key_id", 0));
        this.conversionId = getIntent().getStringExtra("key_conversion_id");
        XLog.d("DEVLOG CustomerFormDealNewScreen initViewPager conversionId =" + this.conversionId);
        this.conversionReason = getIntent().getStringExtra("key_conversion_reason");
        this.conversionContent = getIntent().getStringExtra("key_conversion_content");
        this.conversionImages = getIntent().getStringExtra("key_conversion_images");
        this.buttonFromFlag = getIntent().getStringExtra("buttonFromFlag");
        // fromFlag is switched to the add-or-change flow here only for a deal opened from the
        // "增换购按钮" button. The check near the end of this method repeats this without requiring
        // isDeal.
        if (this.isDeal && StringUtil.isNotEmpty(this.buttonFromFlag) && this.buttonFromFlag.equals("增换购按钮")) {
            this.fromFlag = "ContinueToAddOrChangCar";
            resetCheckNums();
        } else {
            XLog.d("buttonFromFlag 非增换购哦~~");
        }
        // Arrive and leave times default to the moment the screen opens when the intent does not
        // carry them.
        this.conversionArriveOn = getIntent().getLongExtra("key_conversion_arriveon", new Date().getTime());
        this.conversionLeaveOn = getIntent().getLongExtra("key_conversion_leaveon", new Date().getTime());
        this.conversionStages = getIntent().getStringExtra("key_conversion_stages");
        this.conversionStageLabels = getIntent().getStringExtra("key_conversion_stage_labels");
        this.conversionSaleEventId = getIntent().getStringExtra("key_conversion_sale_event_id");
        this.conversionCreateReason = getIntent().getStringExtra("key_conversion_create_reason");
        this.introducerId = getIntent().getStringExtra("key_introducer_id");
        this.introducerReason = getIntent().getStringExtra("key_introducer_reason");
        this.introducerContent = getIntent().getStringExtra("key_introducer_content");
        // The double negation means the phone is disabled exactly when getFromFlag() equals
        // "ContinueToAddOrChangCar".
        if (!(getFromFlag() == null || !getFromFlag().equals("ContinueToAddOrChangCar"))) {
            XLog.d("增换购后 电话不可编辑哦~uuu~");
            this.editTextPhone.setEnabled(false);
        }
        // For an existing customer on a poor network, the phone field cannot take touch focus and
        // tapping it only shows a toast. On a good network it is re-enabled in black.
        if (this.customerId.longValue() != 0 && !NetUtil.goodNet()) {
            this.editTextPhone.setFocusableInTouchMode(false);
            this.editTextPhone.setTextColor(getResources().getColor(R.color.gray));
            this.editTextPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NBSEventTraceEngine.onClickEventEnter(v, this);
                    UIUtil.toastCenter("当前网络状态不佳，不能修改手机号");
                    NBSEventTraceEngine.onClickEventExit();
                }
            });
        } else if (this.customerId.longValue() != 0) {
            this.editTextPhone.setTextColor(getResources().getColor(R.color.black));
            this.editTextPhone.setFocusableInTouchMode(true);
        }
        this.name = getIntent().getExtras().getString("custName");
        this.phone = getIntent().getExtras().getString("custPhone");
        this.carType = getIntent().getExtras().getString("carType");
        if (!(this.name == null || "".equals(this.name))) {
            this.editTextName.setText(this.name);
        }
        // A prefilled phone is validated with validatePhone only outside the add-or-change flow
        // and only while the screen is not finishing. Inside that flow the field stays disabled.
        if (!(this.phone == null || "".equals(this.phone))) {
            this.editTextPhone.setText(this.phone);
            if (!isFinishing()) {
                if (getFromFlag() == null || !getFromFlag().equals("ContinueToAddOrChangCar")) {
                    this.editTextPhone.setEnabled(true);
                    validatePhone(1, null);
                } else {
                    this.editTextPhone.setEnabled(false);
                }
            }
        }
        // The city tree is read from a JSON cache in preferences as a Page of CitiesDTO. A missing
        // cache string makes fromJson return null, and the getData call then throws into the
        // catch.
        try {
            String citiesJson = PreferencesUtil.getString("sp_cities_info_key");
            Gson gson = Constants.GSON_SDF;
            Type type1 = new TypeToken<Page<CitiesDTO>>() {
            }.getType();
            // gson is declared as Gson, so the instrumented fromJson path is the one taken. It
            // parses the same JSON while recording a trace.
            this.cities = ((Page) (!(gson instanceof Gson) ? gson.fromJson(citiesJson, type1)
                    : NBSGsonInstrumentation.fromJson((Gson) gson, citiesJson, type1))).getData();
        } catch (Exception e) {
            e.printStackTrace();
            this.cities = null;
            CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
        }
        // An empty or unparsed city list triggers a remote fetch through LoadCitiesCallback. When
        // that happens, cities is still null for the rest of this method, so every
        // address-restoring block below is skipped.
        if (this.cities == null || this.cities.size() <= 0) {
            CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
        } else {
            // loadSpinner runs before the restoring code below so that the province spinner
            // already has entries when setSelection is called on it.
            loadSpinner();
        }
        // Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND. Clearing them
        // makes todayZero local midnight of the current day.
        Calendar c = Calendar.getInstance();
        c.set(11, 0);
        c.set(12, 0);
        c.set(13, 0);
        c.set(14, 0);
        this.todayZero = c.getTime();
        // This phone overwrites the one set from "custPhone". It is applied whenever the extra is
        // present, even if empty, whereas the name below needs non-empty text.
        String phone = getIntent().getStringExtra("key_customer_phone");
        if (phone != null) {
            this.editTextPhone.setText(phone);
        }
        String name = getIntent().getStringExtra("key_customer_name");
        if (StringUtil.isNotEmpty(name)) {
            this.editTextName.setText(name);
        }
        this.customerId = Long.valueOf(getIntent().getLongExtra("key_customer_id", 0));
        XLog.d("~~~~~~~~~~~~~~ DEVLOG CustomerFormFragment initData customerId=" + this.customerId);
        // New customers start as "男" with status "有效客户", a creation time of now, and the logged-in
        // user as consultant when there is one.
        if (this.customerId.longValue() == 0) {
            if (this.saleleadId != null) {
                setScreenTitle("转化为意向客户");
            }
            this.customer.setSex("男");
            this.customer.setStatus("有效客户");
            this.customer.setCreatedOn(new Date());
            if (App.getUser_2() != null) {
                this.customer.setUser(App.getUser_2());
                this.customer.setConsultant(App.getUser_2().getName());
                this.customer.setConsultantId(App.getUser_2().getId());
            }
            // New customers default to "不置换", so every replacement field is disabled and its label
            // greyed with side_bar. initReplaceNo starts at 1.
            this.customer.setReplace("不置换");
            this.initReplaceNo = 1;
            this.linearLayoutReplacementCarType.setEnabled(false);
            this.linearLayoutBuyCar.setEnabled(false);
            this.linearLayoutMileage.setEnabled(false);
            this.editTextReplacementCarType.setEnabled(false);
            this.editTextMileage.setEnabled(false);
            this.textViewBuyCarYear.setEnabled(false);
            this.textViewBuyCarMonth.setEnabled(false);
            this.textViewReplacementCarType.setEnabled(false);
            this.textViewReplacementCarType.setTextColor(getResources().getColor(R.color.side_bar));
            this.textViewBuyCar.setEnabled(false);
            this.textViewBuyCar.setTextColor(getResources().getColor(R.color.side_bar));
            this.textViewmileage.setEnabled(false);
            this.textViewmileage.setTextColor(getResources().getColor(R.color.side_bar));
            this.radioButtonReplacementNo.setChecked(true);
            if (this.cities != null && this.saleleadLocalId == null) {
                Customer cc = CustomerService.getInstance().getFirstByCustomer();
                CharSequence[] provinces = new CharSequence[this.cities.size()];
                for (int i = 0; i < this.cities.size(); i++) {
                    provinces[i] = this.cities.get(i).getValue();
                }
                int i;
                if (cc != null) {
                    if (StringUtil.isNotEmpty(cc.getProvince())) {
                        XLog.d("city 1" + cc.getProvince());
                        for (i = 0; i < provinces.length; i++) {
                            if (cc.getProvince().equals(provinces[i])) {
                                this.province_spinner.setSelection(i);
                                if (StringUtil.isNotEmpty(cc.getCity())) {
                                    // The cities data has three levels: each province's children
                                    // are cities, and each city's children are districts. Indexes
                                    // i, j and k address those levels.
                                    CharSequence[] citys = new CharSequence[this.cities.get(i).getChild().size()];
                                    for (int ii = 0; ii < this.cities.get(i).getChild().size(); ii++) {
                                        citys[ii] = ((CitiesDTO) this.cities.get(i).getChild().get(ii)).getValue();
                                    }
                                    for (int j = 0; j < citys.length; j++) {
                                        if (cc.getCity().equals(citys[j])) {
                                            this.city_spinner.setSelection(j);
                                            this.cityI = j;
                                            if (StringUtil.isNotEmpty(cc.getDistrict())) {
                                                CharSequence[] countys = new CharSequence[((CitiesDTO) this.cities.get(i).getChild().get(j)).getChild().size()];
                                                for (int iii = 0; iii < ((CitiesDTO) this.cities.get(i).getChild().get(j)).getChild().size(); iii++) {
                                                    countys[iii] = ((CitiesDTO) ((CitiesDTO) this.cities.get(i).getChild().get(j)).getChild().get(iii)).getValue();
                                                }
                                                for (int k = 0; k < countys.length; k++) {
                                                    if (cc.getDistrict().equals(countys[k])) {
                                                        this.countyI = k;
                                                        select(this.county_spinner, this.county_adapter, countys);
                                                        this.county_spinner.setSelection(k);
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
                } else if (StringUtil.isNotEmpty(App.getUser_2().getCompanyProvince())) {
                    for (i = 0; i < provinces.length; i++) {
                        if (App.getUser_2().getCompanyProvince().equals(provinces[i])) {
                            this.province_spinner.setSelection(i);
                            if (StringUtil.isNotEmpty(App.getUser_2().getCompanyCity())) {
                                CharSequence[] citys = new CharSequence[this.cities.get(i).getChild().size()];
                                for (int ii = 0; ii < this.cities.get(i).getChild().size(); ii++) {
                                    citys[ii] = ((CitiesDTO) this.cities.get(i).getChild().get(ii)).getValue();
                                }
                                for (int j = 0; j < citys.length; j++) {
                                    if (App.getUser_2().getCompanyCity().indexOf(citys[j].toString()) > 0) {
                                        this.city_spinner.setSelection(j);
                                        this.cityI = j;
                                    }
                                }
                            } else {
                                initCitySpinnerWhenCityIsNull(i);
                            }
                        }
                    }
                }
            }
            // A lead is loaded by remote id when one was passed. Otherwise a local id other than
            // -1 loads it from the local store instead.
            if (this.saleleadId != null || (this.saleleadLocalId != null && this.saleleadLocalId.longValue() != -1)) {
                if (this.saleleadId != null) {
                    this.saleLead = SaleLeadService.getInstance().getRemoteId(this.saleleadId);
                    this.customer.setSaleleadId(this.saleleadId);
                }
                if (this.saleleadId == null && this.saleleadLocalId != null && this.saleleadLocalId.longValue() != -1) {
                    this.saleLead = SaleLeadService.getInstance().loadNoSession(this.saleleadLocalId);
                }
                if (this.saleLead != null) {
                    if (this.saleLead.getName() != null) {
                        this.editTextName.setText(this.saleLead.getName());
                    }
                    if (this.saleLead.getPhone() != null) {
                        this.editTextPhone.setText(this.saleLead.getPhone());
                        this.originalPhone = this.saleLead.getPhone();
                    }
                    if (!TextUtils.isEmpty(this.saleLead.getCreateSource())) {
                        this.customer.setCreateSource(this.saleLead.getCreateSource());
                    }
                    // Only a merge source that splits into exactly two parts on "-" is used, such
                    // as "A-B". "A-B-C" or a value with no dash skips the whole source block, so
                    // the create reason keeps its previous text.
                    if (!TextUtils.isEmpty(this.saleLead.getMergeSource()) && this.saleLead.getMergeSource().split("-").length == 2) {
                        // The lead's source is copied if the pair exists in SourceService, if the
                        // first part is one of the two import channels, or if the second part is
                        // "微店". The stored merge source is rebuilt from source1 and source2, not
                        // copied from the lead's own mergeSource string.
                        if (SourceService.getInstance().loadBySource(this.saleLead.getMergeSource().split("-")[0], this.saleLead.getMergeSource().split("-")[1]) != null
                                || this.saleLead.getMergeSource().split("-")[0].equals("主机厂/集团导入")
                                || this.saleLead.getMergeSource().split("-")[0].equals("系统对接")
                                || this.saleLead.getMergeSource().split("-")[1].equals("微店")) {
                            this.textViewCreateReason.setText(this.saleLead.getMergeSource());
                            this.customer.setSource1(this.saleLead.getSource1());
                            this.customer.setSource2(this.saleLead.getSource2());
                            this.customer.setMergeSource(this.saleLead.getSource1() + "-" + this.saleLead.getSource2());
                        }
                        // The create-reason field stays editable unless the merge source starts
                        // with "主机厂/集团导入" or "系统对接", or both the part after "-" and createSource
                        // are "微店". In those cases it is greyed with colorUnable and made
                        // unclickable.
                        if (!this.saleLead.getMergeSource().split("-")[0].equals("主机厂/集团导入") && !this.saleLead.getMergeSource().split("-")[0].equals("系统对接") && (TextUtils.isEmpty(this.saleLead.getCreateSource()) || !this.saleLead.getMergeSource().split("-")[1].equals("微店") || !"微店".equals(this.saleLead.getCreateSource()))) {
                            this.textViewCreateReason.setTextColor(getResources().getColor(R.color.dark_gray));
                            this.textViewCreateReason.setClickable(true);
                        } else {
                            this.textViewCreateReason.setTextColor(getResources().getColor(R.color.colorUnable));
                            this.textViewCreateReason.setClickable(false);
                        }
                    }
                    // A lead with a serial id selects that serial and enables the model picker.
                    if (StringUtil.isNotEmpty(this.saleLead.getSerialId())) {
                        XLog.d("CustomerFormFragment initData saleLead.getSerialId=" + this.saleLead.getSerialId());
                        this.serial = SerialService.getInstance().load(this.saleLead.getSerialId());
                        this.customer.setSerialId(this.saleLead.getSerialId());
                        this.textViewSerialModel.setEnabled(true);
                        this.textViewSerialModelLable.setTextColor(getResources().getColor(R.color.side_bar));
                    } else {
                        XLog.d("CustomerFormFragment initData saleLead.getSerialId is empty");
                    }
                    if (this.serial != null && StringUtil.isNotEmpty(this.serial.getName())) {
                        this.textViewSerial.setText(this.serial.getName());
                    } else if (StringUtil.isNotEmpty(this.saleLead.getSerial())) {
                    }
                    // With no serial loaded but a serial name already shown, the serial is looked
                    // up by that name. If none matches, setEditInfoSerialModeCanChoosed runs.
                    if (this.serial == null && StringUtil.isNotEmpty(this.textViewSerial.getText().toString())) {
                        this.serial = SerialService.getInstance().getByName(this.textViewSerial.getText().toString());
                        if (this.serial == null) {
                            XLog.d("CustomerFormFragment initData 2 serial= null");
                            setEditInfoSerialModeCanChoosed();
                        }
                    }
                    // The first clause is redundant with the second, so this runs exactly when
                    // yearName is non-empty. A lead with only a serialModelId and no yearName
                    // leaves the model field untouched.
                    if ((StringUtil.isNotEmpty(this.saleLead.getSerialModelId()) || StringUtil.isNotEmpty(this.saleLead.getYearName())) && StringUtil.isNotEmpty(this.saleLead.getYearName())) {
                        this.textViewSerialModel.setText(this.saleLead.getYearName());
                        this.textViewSerialModelLable.setTextColor(getResources().getColor(R.color.side_bar));
                        // The model is looked up by display name. The model field is enabled only
                        // when a matching SerialModel exists, though the label colour changes
                        // either way.
                        this.serialModelChoosed = SerialModelService.getInstance().getByName(this.saleLead.getYearName());
                        if (this.serialModelChoosed != null) {
                            this.textViewSerialModel.setEnabled(true);
                        }
                    }
                    XLog.d(new StringBuilder().append("转换意向客户 初始化时 serialModelChoosed=null:")
                            .append(this.serialModelChoosed == null).append(",serial=null:").append(this.serial == null)
                            .toString());
                    if (StringUtil.isNotEmpty(this.saleLead.getBackupPhone())) {
                        this.editTextBackupPhone.setText(this.saleLead.getBackupPhone());
                    } else {
                        this.editTextBackupPhone.setText("");
                    }
                    // A missing sex becomes "男". Any value other than "男" checks the female radio.
                    if (this.saleLead.getSex() == null) {
                        this.customer.setSex("男");
                    } else {
                        this.customer.setSex(this.saleLead.getSex());
                    }
                    if (this.customer.getSex().equals("男")) {
                        this.radioButtonMale.setChecked(true);
                    } else {
                        this.radioButtonFemale.setChecked(true);
                    }
                    if (StringUtil.isNotEmpty(this.saleLead.getJob())) {
                        this.textViewProfession.setText(this.saleLead.getJob());
                    }
                    if (StringUtil.isNotEmpty(this.saleLead.getWeixin())) {
                        this.editTextWeixin.setText(this.saleLead.getWeixin());
                    } else {
                        this.editTextWeixin.setText("");
                    }
                    if (StringUtil.isNotEmpty(this.saleLead.getRemark())) {
                        this.editTextRemark.setText(this.saleLead.getRemark());
                    } else {
                        this.editTextRemark.setText("");
                    }
                    // prePayMode is used directly as an index into prePayModeNames. It must lie
                    // within that array or this throws.
                    if (this.saleLead.getPrePayMode() != null) {
                        this.textViewPrePayMode.setText(this.prePayModeNames[this.saleLead.getPrePayMode().intValue()]);
                    } else {
                        this.textViewPrePayMode.setText("");
                    }
                    // preOrder is likewise an index into preOrderNames and must be within its
                    // bounds.
                    if (this.saleLead.getPreOrder() != null) {
                        this.textViewPreOrder.setText(this.preOrderNames[this.saleLead.getPreOrder().intValue()]);
                    } else {
                        this.textViewPreOrder.setText("");
                    }
                    if (StringUtil.isNotEmpty(this.saleLead.getQuoteInfo())) {
                        this.editTextQuoteInfo.setText(this.saleLead.getQuoteInfo());
                    } else {
                        this.editTextQuoteInfo.setText("");
                    }
                    if (StringUtil.isNotEmpty(this.saleLead.getPromotion())) {
                        this.editTextPromotion.setText(this.saleLead.getPromotion());
                    } else {
                        this.editTextPromotion.setText("");
                    }
                    // Address spinners are restored in priority order: the lead's own province,
                    // city and district, then the first stored customer, then the current user's
                    // company province and city. Matching is exact string equality against the
                    // cached names.
                    if (this.cities != null) {
                        CharSequence[] provinces = new CharSequence[this.cities.size()];
                        for (int i = 0; i < this.cities.size(); i++) {
                            provinces[i] = this.cities.get(i).getValue();
                        }
                        int i;
                        if (StringUtil.isNotEmpty(this.saleLead.getProvince())) {
                            // The loops do not break on a match, so if names repeat, the last
                            // match decides the selection and the cityI and countyI values.
                            for (i = 0; i < provinces.length; i++) {
                                if (this.saleLead.getProvince().equals(provinces[i])) {
                                    this.province_spinner.setSelection(i);
                                    if (StringUtil.isNotEmpty(this.saleLead.getCity())) {
                                        CharSequence[] citys = new CharSequence[this.cities.get(i).getChild().size()];
                                        for (int ii = 0; ii < this.cities.get(i).getChild().size(); ii++) {
                                            citys[ii] = ((CitiesDTO) this.cities.get(i).getChild().get(ii)).getValue();
                                        }
                                        for (int j = 0; j < citys.length; j++) {
                                            if (this.saleLead.getCity().equals(citys[j])) {
                                                this.city_spinner.setSelection(j);
                                                this.cityI = j;
                                                if (StringUtil.isNotEmpty(this.saleLead.getDistrict())) {
                                                    CharSequence[] countys = new CharSequence[((CitiesDTO) this.cities.get(i).getChild().get(j)).getChild().size()];
                                                    for (int iii = 0; iii < ((CitiesDTO) this.cities.get(i).getChild().get(j)).getChild().size(); iii++) {
                                                        countys[iii] = ((CitiesDTO) ((CitiesDTO) this.cities.get(i).getChild().get(j)).getChild().get(iii)).getValue();
                                                    }
                                                    for (int k = 0; k < countys.length; k++) {
                                                        if (this.saleLead.getDistrict().equals(countys[k])) {
                                                            this.countyI = k;
                                                            // select() fills the county spinner with this city's
                                                            // districts before setSelection(k). Without it, k
                                                            // would index whatever list the county adapter held
                                                            // before.
                                                            select(this.county_spinner, this.county_adapter, countys);
                                                            this.county_spinner.setSelection(k);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        // The province matched but no city is stored, so the city
                                        // spinner is initialised from province index i alone.
                                        initCitySpinnerWhenCityIsNull(i);
                                    }
                                }
                            }
                        } else {
                            Customer cc = CustomerService.getInstance().getFirstByCustomer();
                            if (cc != null) {
                                if (StringUtil.isNotEmpty(cc.getProvince())) {
                                    for (i = 0; i < provinces.length; i++) {
                                        if (cc.getProvince().equals(provinces[i])) {
                                            this.province_spinner.setSelection(i);
                                            if (StringUtil.isNotEmpty(cc.getCity())) {
                                                CharSequence[] citys = new CharSequence[this.cities.get(i).getChild().size()];
                                                for (int ii = 0; ii < this.cities.get(i).getChild().size(); ii++) {
                                                    citys[ii] = ((CitiesDTO) this.cities.get(i).getChild().get(ii)).getValue();
                                                }
                                                for (int j = 0; j < citys.length; j++) {
                                                    if (cc.getCity().equals(citys[j])) {
                                                        this.city_spinner.setSelection(j);
                                                        this.cityI = j;
                                                        if (StringUtil.isNotEmpty(cc.getDistrict())) {
                                                            CharSequence[] countys = new CharSequence[((CitiesDTO) this.cities.get(i).getChild().get(j)).getChild().size()];
                                                            for (int iii = 0; iii < ((CitiesDTO) this.cities.get(i).getChild().get(j)).getChild().size(); iii++) {
                                                                countys[iii] = ((CitiesDTO) ((CitiesDTO) this.cities.get(i).getChild().get(j)).getChild().get(iii)).getValue();
                                                            }
                                                            for (int k = 0; k < countys.length; k++) {
                                                                if (cc.getDistrict().equals(countys[k])) {
                                                                    this.countyI = k;
                                                                    select(this.county_spinner, this.county_adapter, countys);
                                                                    this.county_spinner.setSelection(k);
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
                            } else if (StringUtil.isNotEmpty(App.getUser_2().getCompanyProvince())) {
                                for (i = 0; i < provinces.length; i++) {
                                    if (App.getUser_2().getCompanyProvince().equals(provinces[i])) {
                                        this.province_spinner.setSelection(i);
                                        if (StringUtil.isNotEmpty(App.getUser_2().getCompanyCity())) {
                                            CharSequence[] citys = new CharSequence[this.cities.get(i).getChild().size()];
                                            for (int ii = 0; ii < this.cities.get(i).getChild().size(); ii++) {
                                                citys[ii] = ((CitiesDTO) this.cities.get(i).getChild().get(ii)).getValue();
                                            }
                                            for (int j = 0; j < citys.length; j++) {
                                                int pos = App.getUser_2().getCompanyCity().indexOf(citys[j].toString());
                                                if (pos > 0) {
                                                    this.city_spinner.setSelection(j);
                                                    this.cityI = j;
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
                    if (StringUtil.isNotEmpty(this.saleLead.getAddress())) {
                        this.displayAddress.setText(this.saleLead.getAddress());
                    } else {
                        this.displayAddress.setText("");
                    }
                }
                // The lead's remote id, when present, replaces the customer's saleleadId. This
                // also covers leads opened by local id that have since gained a remote id.
                if (this.saleLead != null && StringUtil.isNotEmpty(this.saleLead.getRemoteId())) {
                    this.customer.setSaleleadId(this.saleLead.getRemoteId());
                }
            }
        } else {
            // Plain edits get the "修改客户" title, and the operate row is hidden (8 is View.GONE).
            // The master layout is then re-anchored 49dp from the top with MATCH_PARENT width (-1)
            // and WRAP_CONTENT height (-2).
            if (!StringUtil.isNotEmpty(this.buttonFromFlag) || !this.buttonFromFlag.equals("增换购按钮")) {
                setScreenTitle("修改客户");
                this.linearLayoutOperate.setVisibility(8);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -2);
                params.setMargins(0, DensityUtil.dip2px(this, 49.0d), 0, 0);
                this.linearLayoutMaster.setLayoutParams(params);
            }
            this.textViewWillingLevel_.setTextColor(getResources().getColor(R.color.enable_color));
            // customer and customerAttention are two separate lookups by the same id.
            this.customer = CustomerService.getInstance().getByCustomerId(this.customerId);
            this.customerAttention = CustomerService.getInstance().getByCustomerId(this.customerId);
            if (this.customer != null && this.customer.getRemoteId() == null) {
            }
            if (this.customer != null) {
                this.editTextName.setText(this.customer.getName());
            }
            this.backupPhone = this.customer.getPhone();
            this.editTextPhone.setText(this.customer.getPhone());
            if (this.customer.getSex() == null) {
                this.customer.setSex("男");
            }
            if (this.customer.getSex().equals("男")) {
                this.radioButtonMale.setChecked(true);
            } else {
                this.radioButtonFemale.setChecked(true);
            }
            this.textViewAgeGroup.setText(this.customer.getAge());
            this.textViewCreateReason.setText(this.customer.getMergeSource());
            // A merge source that is null or has no "-" throws here (a null pointer, or array
            // index 1 out of range). The empty catch then leaves the create-reason colour and
            // clickability at their layout defaults.
            try {
                if (!this.customer.getMergeSource().split("-")[0].equals("主机厂/集团导入") && !this.customer.getMergeSource().split("-")[0].equals("系统对接") && (TextUtils.isEmpty(this.customer.getCreateSource()) || !this.customer.getMergeSource().split("-")[1].equals("微店") || !"微店".equals(this.customer.getCreateSource()))) {
                    this.textViewCreateReason.setTextColor(getResources().getColor(R.color.dark_gray));
                    this.textViewCreateReason.setClickable(true);
                } else {
                    this.textViewCreateReason.setTextColor(getResources().getColor(R.color.colorUnable));
                    this.textViewCreateReason.setClickable(false);
                }
            } catch (Exception e2) {
            }
            this.textViewWillingLevel.setText(this.customer.getWillingLevel());
            // Serial, model and the replacement details are filled in only for non-deal customers.
            // "未知" counts as no value, so originalSerial becomes "" in that case.
            if (!this.isDeal) {
                if (StringUtil.isNotEmpty(this.customer.getSerial()) && !this.customer.getSerial().equals("未知")) {
                    this.originalSerial = this.customer.getSerial();
                    this.textViewSerial.setText(this.customer.getSerial());
                    this.serial = SerialService.getInstance().getByName(this.customer.getSerial());
                    setEditInfoSerialModeCanChoosed();
                } else {
                    this.originalSerial = "";
                }
                if (StringUtil.isNotEmpty(this.customer.getYearName()) && !this.customer.getYearName().equals("未知")) {
                    this.originalSerialModel = this.customer.getYearName();
                    this.textViewSerialModel.setText(this.customer.getYearName());
                    this.serialModelChoosed = SerialModelService.getInstance().getByName(this.customer.getYearName());
                    // When the stored model name matches no SerialModel, analyModelStat parses the
                    // combined model text instead.
                    if (this.serialModelChoosed == null) {
                        analyModelStat(this.customer.getModelStat());
                    }
                } else {
                    analyModelStat(this.customer.getModelStat());
                }
                if (StringUtil.isNotEmpty(this.customer.getBackupModelStat()) && !this.customer.getBackupModelStat().equals("未知")) {
                    // Splitting on " 20" separates serial name from model year. For example, "ABC
                    // 2018 1.5T" gives the serial "ABC" and the model "2018 1.5T", because the
                    // split consumes "20" and it is prefixed back. Only the first two pieces are
                    // used.
                    this.backupCarType = SerialService.getInstance().getByName(this.customer.getBackupModelStat().split(" 20")[0]);
                    if (this.backupCarType != null) {
                        this.customer.setBackupCarTypeId(this.backupCarType.getId());
                    }
                    // With no " 20" in the text, only the backup serial is resolved and
                    // backbupSerialModelChoosed stays as it was.
                    if (this.customer.getBackupModelStat().split(" 20").length > 1) {
                        this.backbupSerialModelChoosed = SerialModelService.getInstance().getByName("20" + this.customer.getBackupModelStat().split(" 20")[1]);
                    }
                    this.textViewBackupCarType.setText(this.customer.getBackupModelStat());
                }
                // Same index precondition as for the sale lead: the stored prePayMode must be a
                // valid position in prePayModeNames.
                if (this.customer.getPrePayMode() != null) {
                    this.textViewPrePayMode.setText(this.prePayModeNames[this.customer.getPrePayMode().intValue()]);
                } else {
                    this.textViewPrePayMode.setText("");
                }
                // The stored preOrder must be a valid position in preOrderNames.
                if (this.customer.getPreOrder() != null) {
                    this.textViewPreOrder.setText(this.preOrderNames[this.customer.getPreOrder().intValue()]);
                } else {
                    this.textViewPreOrder.setText("");
                }
                if (StringUtil.isNotEmpty(this.customer.getQuoteInfo())) {
                    this.editTextQuoteInfo.setText(this.customer.getQuoteInfo());
                } else {
                    this.editTextQuoteInfo.setText("");
                }
                if (StringUtil.isNotEmpty(this.customer.getPromotion())) {
                    this.editTextPromotion.setText(this.customer.getPromotion());
                } else {
                    this.editTextPromotion.setText("");
                }
                // The replacement purchase date is shown as separate year and month fields.
                if (this.customer.getReplaceBuyOn() != null) {
                    this.textViewBuyCarYear.setText(Constants.SDF_Y.format(this.customer.getReplaceBuyOn()));
                    this.textViewBuyCarMonth.setText(Constants.SDF_M.format(this.customer.getReplaceBuyOn()));
                }
                if (StringUtil.isNotEmpty(this.customer.getCompareCar())) {
                    this.editTextCompareCar.setText(this.customer.getCompareCar());
                } else {
                    this.editTextCompareCar.setText("");
                }
                if (StringUtil.isNotEmpty(this.customer.getRemarkB())) {
                    this.editTextRemark.setText(this.customer.getRemarkB());
                } else {
                    this.editTextRemark.setText("");
                }
                if (this.customer.getReplaceMileage() != null) {
                    this.editTextMileage.setText(this.customer.getReplaceMileage().toString());
                } else {
                    this.editTextMileage.setText("");
                }
            }
            if (StringUtil.isNotEmpty(this.customer.getJob())) {
                this.textViewProfession.setText(this.customer.getJob());
            }
            // The willing level is read-only once the customer exists: its listener is removed and
            // the text greyed. The red markers are hidden with INVISIBLE (4), so the layout keeps
            // their space.
            this.textViewWillingLevel.setOnClickListener(null);
            this.textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
            this.textViewPhoneRed.setVisibility(4);
            if (!this.isDeal) {
                this.textViewWillingRed.setVisibility(4);
            }
            // A stored "置换" enables every replacement field and raises initReplaceNo by 2. Any
            // other value is normalised to "不置换", disables the fields, clears their text and
            // raises initReplaceNo by 1.
            if (this.customer.getReplace() != null) {
                if (this.customer.getReplace().equals("置换")) {
                    this.initReplaceNo++;
                    this.initReplaceNo++;
                    this.radioButtonReplacementYes.setChecked(true);
                    this.linearLayoutReplacementCarType.setEnabled(true);
                    this.linearLayoutBuyCar.setEnabled(true);
                    this.linearLayoutMileage.setEnabled(true);
                    this.editTextReplacementCarType.setEnabled(true);
                    this.editTextMileage.setEnabled(true);
                    this.textViewBuyCarYear.setEnabled(true);
                    this.textViewBuyCarMonth.setEnabled(true);
                    this.textViewReplacementCarType.setEnabled(true);
                    this.textViewReplacementCarType.setTextColor(getResources().getColor(R.color.dark_gray));
                    this.textViewBuyCar.setEnabled(true);
                    this.textViewBuyCar.setTextColor(getResources().getColor(R.color.dark_gray));
                    this.textViewmileage.setEnabled(true);
                    this.textViewmileage.setTextColor(getResources().getColor(R.color.dark_gray));
                } else {
                    this.initReplaceNo++;
                    this.customer.setReplace("不置换");
                    this.linearLayoutReplacementCarType.setEnabled(false);
                    this.linearLayoutBuyCar.setEnabled(false);
                    this.linearLayoutMileage.setEnabled(false);
                    this.editTextReplacementCarType.setEnabled(false);
                    this.editTextMileage.setEnabled(false);
                    this.textViewReplacementCarType.setEnabled(false);
                    this.textViewReplacementCarType.setTextColor(getResources().getColor(R.color.side_bar));
                    this.textViewBuyCar.setEnabled(false);
                    this.textViewBuyCar.setTextColor(getResources().getColor(R.color.side_bar));
                    this.textViewmileage.setEnabled(false);
                    this.textViewmileage.setTextColor(getResources().getColor(R.color.side_bar));
                    this.textViewBuyCarYear.setEnabled(false);
                    this.textViewBuyCarMonth.setEnabled(false);
                    this.editTextReplacementCarType.setText("");
                    this.textViewBuyCarYear.setText("");
                    this.textViewBuyCarMonth.setText("");
                    this.editTextMileage.setText("");
                    this.radioButtonReplacementNo.setChecked(true);
                }
            } else {
                // A null replace flag enables the replacement fields while still checking "no" and
                // storing "不置换". Here initReplaceNo rises by 1.
                this.initReplaceNo++;
                this.linearLayoutReplacementCarType.setEnabled(true);
                this.linearLayoutBuyCar.setEnabled(true);
                this.linearLayoutMileage.setEnabled(true);
                this.editTextReplacementCarType.setEnabled(true);
                this.editTextMileage.setEnabled(true);
                this.textViewBuyCarYear.setEnabled(true);
                this.textViewBuyCarMonth.setEnabled(true);
                this.textViewReplacementCarType.setEnabled(true);
                this.textViewReplacementCarType.setTextColor(getResources().getColor(R.color.dark_gray));
                this.textViewBuyCar.setEnabled(true);
                this.textViewBuyCar.setTextColor(getResources().getColor(R.color.dark_gray));
                this.textViewmileage.setEnabled(true);
                this.textViewmileage.setTextColor(getResources().getColor(R.color.dark_gray));
                this.radioButtonReplacementNo.setChecked(true);
                this.customer.setReplace("不置换");
            }
            // The campaign name is shown only when the campaign id resolves to a local
            // MarketingCampaign.
            if (StringUtil.isNotEmpty(this.customer.getCampaignId())) {
                this.marketingCampaign = MarketingCampaignService.getInstance().load(this.customer.getCampaignId());
                if (this.marketingCampaign != null) {
                    this.textViewMarketingCampaign.setText(this.marketingCampaign.getName());
                }
            }
            if (StringUtil.isNotEmpty(this.customer.getReplaceCarType())) {
                this.editTextReplacementCarType.setText(this.customer.getReplaceCarType());
            } else {
                this.editTextReplacementCarType.setText("");
            }
            // The birthday is split into year, month and day fields using the shared formats.
            if (this.customer.getBirthday() != null) {
                this.textViewYear.setText(Constants.SDF_Y.format(this.customer.getBirthday()));
                this.textViewMonth.setText(Constants.SDF_M.format(this.customer.getBirthday()));
                this.textViewDay.setText(Constants.SDF_D.format(this.customer.getBirthday()));
            }
            if (this.cities != null) {
                CharSequence[] provinces = new CharSequence[this.cities.size()];
                for (int i = 0; i < this.cities.size(); i++) {
                    provinces[i] = this.cities.get(i).getValue();
                }
                int i;
                // Editing restores the address from the customer's own province, city and
                // district. When the province is empty it falls back to the first stored customer,
                // then to the user's company province.
                if (StringUtil.isNotEmpty(this.customer.getProvince())) {
                    for (i = 0; i < provinces.length; i++) {
                        if (this.customer.getProvince().equals(provinces[i])) {
                            this.province_spinner.setSelection(i);
                            if (StringUtil.isNotEmpty(this.customer.getCity())) {
                                CharSequence[] citys = new CharSequence[this.cities.get(i).getChild().size()];
                                for (int ii = 0; ii < this.cities.get(i).getChild().size(); ii++) {
                                    citys[ii] = ((CitiesDTO) this.cities.get(i).getChild().get(ii)).getValue();
                                }
                                for (int j = 0; j < citys.length; j++) {
                                    if (this.customer.getCity().equals(citys[j])) {
                                        this.city_spinner.setSelection(j);
                                        this.cityI = j;
                                        if (StringUtil.isNotEmpty(this.customer.getDistrict())) {
                                            CharSequence[] countys = new CharSequence[((CitiesDTO) this.cities.get(i).getChild().get(j)).getChild().size()];
                                            for (int iii = 0; iii < ((CitiesDTO) this.cities.get(i).getChild().get(j)).getChild().size(); iii++) {
                                                countys[iii] = ((CitiesDTO) ((CitiesDTO) this.cities.get(i).getChild().get(j)).getChild().get(iii)).getValue();
                                            }
                                            for (int k = 0; k < countys.length; k++) {
                                                if (this.customer.getDistrict().equals(countys[k])) {
                                                    this.countyI = k;
                                                    select(this.county_spinner, this.county_adapter, countys);
                                                    this.county_spinner.setSelection(k);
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
                } else {
                    Customer cc = CustomerService.getInstance().getFirstByCustomer();
                    if (cc != null) {
                        if (StringUtil.isNotEmpty(cc.getProvince())) {
                            for (i = 0; i < provinces.length; i++) {
                                if (cc.getProvince().equals(provinces[i])) {
                                    this.province_spinner.setSelection(i);
                                    if (StringUtil.isNotEmpty(cc.getCity())) {
                                        CharSequence[] citys = new CharSequence[this.cities.get(i).getChild().size()];
                                        for (int ii = 0; ii < this.cities.get(i).getChild().size(); ii++) {
                                            citys[ii] = ((CitiesDTO) this.cities.get(i).getChild().get(ii)).getValue();
                                        }
                                        for (int j = 0; j < citys.length; j++) {
                                            if (cc.getCity().equals(citys[j])) {
                                                this.city_spinner.setSelection(j);
                                                this.cityI = j;
                                                if (StringUtil.isNotEmpty(cc.getDistrict())) {
                                                    CharSequence[] countys = new CharSequence[((CitiesDTO) this.cities.get(i).getChild().get(j)).getChild().size()];
                                                    for (int iii = 0; iii < ((CitiesDTO) this.cities.get(i).getChild().get(j)).getChild().size(); iii++) {
                                                        countys[iii] = ((CitiesDTO) ((CitiesDTO) this.cities.get(i).getChild().get(j)).getChild().get(iii)).getValue();
                                                    }
                                                    for (int k = 0; k < countys.length; k++) {
                                                        if (cc.getDistrict().equals(countys[k])) {
                                                            this.countyI = k;
                                                            select(this.county_spinner, this.county_adapter, countys);
                                                            this.county_spinner.setSelection(k);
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
                    } else if (StringUtil.isNotEmpty(App.getUser_2().getCompanyProvince())) {
                        for (i = 0; i < provinces.length; i++) {
                            if (App.getUser_2().getCompanyProvince().equals(provinces[i])) {
                                this.province_spinner.setSelection(i);
                                if (StringUtil.isNotEmpty(App.getUser_2().getCompanyCity())) {
                                    CharSequence[] citys = new CharSequence[this.cities.get(i).getChild().size()];
                                    for (int ii = 0; ii < this.cities.get(i).getChild().size(); ii++) {
                                        citys[ii] = ((CitiesDTO) this.cities.get(i).getChild().get(ii)).getValue();
                                    }
                                    for (int j = 0; j < citys.length; j++) {
                                        if (App.getUser_2().getCompanyCity().indexOf(citys[j].toString()) > 0) {
                                            this.city_spinner.setSelection(j);
                                            this.cityI = j;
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
            if (StringUtil.isNotEmpty(this.customer.getAddress())) {
                this.displayAddress.setText(this.customer.getAddress());
            } else {
                this.displayAddress.setText("");
            }
            if (StringUtil.isNotEmpty(this.customer.getBackupPhone())) {
                this.editTextBackupPhone.setText(this.customer.getBackupPhone());
            } else {
                this.editTextBackupPhone.setText("");
            }
            if (StringUtil.isNotEmpty(this.customer.getWeixin())) {
                this.editTextWeixin.setText(this.customer.getWeixin());
            } else {
                this.editTextWeixin.setText("");
            }
            // "战败客户" hides the attention icon (8 is GONE). A null attention flag shows the
            // not-attended image.
            if ("战败客户".equals(this.customer.getStatus())) {
                this.imageViewAttention.setVisibility(8);
            } else {
                this.imageViewAttention.setVisibility(0);
                if (this.customer.getAttention() == null || !this.customer.getAttention().booleanValue()) {
                    this.imageViewAttention.setImageResource(R.drawable.attention_no);
                } else {
                    this.imageViewAttention.setImageResource(R.drawable.attention_yes);
                }
            }
            // Deals finish with setAllGray after everything else has been filled in.
            if (this.isDeal) {
                setAllGray();
            }
        }
        // Limits the name to 25 characters, trimming the text just typed
        this.editTextName.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionEnd;
            private int selectionStart;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                this.temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // -1 is the colour int 0xFFFFFFFF, so every edit resets the name field to an
                // opaque white background.
                CustomerInfoFormCreateWillingScreen.this.editTextName.setBackgroundColor(-1);
                this.selectionStart = CustomerInfoFormCreateWillingScreen.this.editTextName.getSelectionStart();
                this.selectionEnd = CustomerInfoFormCreateWillingScreen.this.editTextName.getSelectionEnd();
                // len is how far the text exceeds 25 characters. For example, typing 2 characters
                // at the end of a 25-character name gives 27, so len = 2, and [selectionStart-2,
                // selectionEnd) removes just the new characters.
                int len = s.toString().length() - 25;
                if (this.temp.length() > 25) {
                    // When the cursor is closer to the start than the overflow, the span to delete
                    // would begin below 0. In that case everything before the cursor is removed
                    // instead.
                    if (this.selectionStart - len >= 0) {
                        s.delete(this.selectionStart - len, this.selectionEnd);
                        this.selectionStart -= len;
                        this.selectionEnd -= len;
                        // setText re-runs this watcher, but the text is now at most 25 characters,
                        // so the trimming branch does not fire again.
                        CustomerInfoFormCreateWillingScreen.this.editTextName.setText(s);
                        CustomerInfoFormCreateWillingScreen.this.editTextName.setSelection(this.selectionEnd);
                    } else {
                        s.delete(0, this.selectionEnd);
                        this.selectionStart = 1;
                        this.selectionEnd = s.length();
                        CustomerInfoFormCreateWillingScreen.this.editTextName.setText(s);
                        CustomerInfoFormCreateWillingScreen.this.editTextName.setSelection(this.selectionEnd);
                    }
                    UIUtil.toastCenter("姓名最多只能输入25个字");
                }
            }
        });
        // This runs after the form is filled, for the add-or-change button regardless of isDeal.
        // The phone enable and disable decisions above have already read getFromFlag() by this
        // point.
        if (StringUtil.isNotEmpty(this.buttonFromFlag) && this.buttonFromFlag.equals("增换购按钮")) {
            this.fromFlag = "ContinueToAddOrChangCar";
            resetCheckNums();
        } else {
            XLog.d("buttonFromFlag 非增换购哦~~");
        }
        initBaseHandler();
        this.mGuideViewUtil = new GuideViewUtil(this, R.drawable.guide_view);
        // The guide state lives in a private preferences file named after this class plus
        // "GuideView". Until "Guide" holds the class name, the phone's input type is saved in type
        // before initInputType runs.
        SharedPreferences mGuideView_SP = getSharedPreferences(getClass().getName() + "GuideView", 0);
        String guide_flag = mGuideView_SP.getString("Guide", null);
        XLog.d(getClass().getName());
        if (guide_flag == null || !guide_flag.equals(getClass().getName())) {
            this.type = this.editTextPhone.getInputType();
            initInputType();
        }
    }

}
