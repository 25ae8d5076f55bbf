/*
 * Android screen for entering or editing a car-sales customer with purchase intent. It fills the
 * form from intent extras, from a sale lead being converted, or from a stored customer, and loads
 * a province, city and county tree plus option lists fetched by initBase on a HandlerThread. The
 * save button, the two bottom buttons and the conversion path each check the phone against local
 * customers, local leads and a remote query. Once checks pass, form values are copied onto the
 * shared customer object. New customers are created remotely with a history or handed to an
 * arrive-task screen; existing ones are updated, and conversion flows upload a history before
 * sending a rebuilt copy of the customer.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.SerialModel;
import cn.obrotec.sa.dto.base.CitiesDTO;
import cn.obrotec.sa.util.GuideViewUtil;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import com.umeng.message.PushAgent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.service.base.CitiesRemoteService;
import cn.obrotec.sa.service.base.MarketingCampaignService;
import cn.obrotec.sa.service.base.SerialModelService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.base.SourceService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.DensityUtil;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import java.lang.reflect.Type;
import java.util.Calendar;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import cn.obrotec.sa.dao.Profession;
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.dto.base.AgeGroupDTO;
import cn.obrotec.sa.dto.base.MarketingCampaignDTO;
import cn.obrotec.sa.dto.base.ProfessionDTO;
import cn.obrotec.sa.dto.base.WillingLevelDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.AgeGroupRemoteService;
import cn.obrotec.sa.remote.service.base.MarketingCampaignRemoteService;
import cn.obrotec.sa.remote.service.base.ProfessionRemoteService;
import cn.obrotec.sa.remote.service.base.WillingLevelRemoteService;
import cn.obrotec.sa.service.base.AgeGroupService;
import cn.obrotec.sa.service.base.ProfessionService;
import cn.obrotec.sa.service.base.WillingLevelService;
import cn.obrotec.sa.util.http.AsyncCallBack;
import java.util.ArrayList;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.ui.dialog.PreDialog;
import cn.obrotec.sa.ui.dialog.WillingLevelDialog;
import cn.obrotec.sa.ui.dialog.WillingLevelHelpInfoDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import android.widget.AdapterView;
import cn.obrotec.sa.remote.service.base.SerialRemoteService;
import android.os.Bundle;
import android.view.MotionEvent;
import cn.obrotec.sa.dto.base.ModelDTO;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

/**
 * Form screen for entering or editing a customer's details, car interest, replacement car, address
 * and lead data. It listens for clicks on its own views and carries the NetworkBench
 * instrumentation marker and trace interface.
 *
 * Form screen for creating a willing customer: binds the widgets, sets up
 * listeners and input filters, and handles the replacement-option radio choices.
 *
 * Form for a willing customer, filled from intent extras. It handles three cases: a new customer,
 * a sale lead being converted, or an existing customer being edited, which is chosen by a customer
 * id other than 0.
 *
 * Form screen for a customer's intent details. Every click is wrapped in a trace enter and exit
 * pair, so each early return must also call the exit.
 *
 * Form for creating an intent customer. It requires a name, a valid phone and a source, and checks
 * the phone against local customers, local leads and the server before saving.
 *
 * Form for creating or editing a customer with purchase intent. It validates the inputs, copies
 * them into the customer, saves the customer locally, and pushes the changes to the server when
 * the customer already has a remote id.
 *
 * Screen that checks the willing-customer form, writes it onto customer, uploads the conversion
 * history, and then sends the customer update as a follow-up request after the history request
 * succeeds.
 *
 * Form screen for entering or editing an interested customer. It collects name, phone, intended
 * and backup car series and models, and city and county, and checks the phone for duplicates
 * before saving.
 *
 * 非客户详情界面中的客户信息表单
 */
@NBSInstrumented
public class CustomerInfoFormCreateWillingScreen extends Screen implements View.OnClickListener, TraceFieldInterface {

    /**
     * Search icon next to the phone field. Validation shows it when the typed number belongs to
     * another customer or lead and hides it when the number is free. Tapping it opens
     * CustomerSearchListScreen with the typed phone under request 1, which has no case in
     * onActivityResult.
     */
    @InjectView(R.id.image_view_customer_form_new_fragment_search)
    private ImageView imageViewSearch;
    //关注按钮
    @InjectView(R.id.image_view_customer_form_new_fragment_attention)
    private ImageView imageViewAttention;//当显示搜索结果时，用于判断搜索是关注中的用户还是一般的客户搜索

    /**
     * Name input. Every save and button path refuses an empty trimmed name and paints this field
     * red. A second watcher added in initData trims the name to 25 characters, and a NewWatcher
     * counts it among the five core required fields.
     */
    @InjectView(R.id.edit_text_customer_info_form_create_willing_name)
    private EditText editTextName;                                  //姓名
    @InjectView(R.id.text_view_customer_info_form_create_willing_phone_)
    private TextView textViewPhone_;
    /**
     * Red required mark for the phone; initData hides it when an existing customer is edited.
     */
    @InjectView(R.id.text_view_customer_info_form_create_willing_phone_red)
    private TextView textViewPhoneRed;
    // 手机
    @InjectView(R.id.edit_text_customer_info_form_create_willing_phone)
    private EditText editTextPhone;                                 //电话
    /**
     * Its listener reads the checked button back from the group and writes 女 for the female button
     * and 男 for anything else onto customer. initData checks a button from the stored or lead sex,
     * which also runs this listener.
     */
    @InjectView(R.id.radio_group_customer_info_form_create_willing_sex)
    private RadioGroup radioGroupSex;
    @InjectView(R.id.radio_button_customer_info_form_create_willing_male)
    private RadioButton radioButtonMale;
    @InjectView(R.id.radio_button_customer_info_form_create_willing_female)
    private RadioButton radioButtonFemale;
    //年龄组
    @InjectView(R.id.text_view_customer_info_form_create_willing_age_group)
    private TextView textViewAgeGroup;
    //职业
    @InjectView(R.id.text_view_customer_info_form_create_willing_profession)
    private TextView textViewProfession;
    //微信
    @InjectView(R.id.edit_text_customer_info_form_create_willing_weixin)
    private EditText editTextWeixin;//微信号
    
    /**
     * Outer form container. In plain edit mode initData gives it new RelativeLayout params, so it
     * sits 49dp below the top once the operate row is hidden.
     */
    @InjectView(R.id.linear_customer_info_form_create_willing_master)
    private LinearLayout linearLayoutMaster;

    /**
     * Replacement buy-date row; enabled only while the replacement choice is 置换.
     */
    @InjectView(R.id.linear_layout_customer_info_form_create_willing_buy_car)
    private LinearLayout linearLayoutBuyCar;
    @InjectView(R.id.text_view_customer_info_form_create_willing_buy_car)
    private TextView textViewBuyCar;
    //替换购买时间 年
    @InjectView(R.id.text_view_customer_info_form_create_willing_buy_car_year)
    private TextView textViewBuyCarYear;//被置换购车年
    //替换购买时间 月
    //年、月
    @InjectView(R.id.text_view_customer_info_form_create_willing_buy_car_month)
    private TextView textViewBuyCarMonth;//被置换购车月
    //出生 年
    @InjectView(R.id.text_view_customer_info_form_create_willing_year)
    private TextView textViewYear;					//生日 年
    //出生月
    @InjectView(R.id.text_view_customer_info_form_create_willing_month)
    private TextView textViewMonth;					//生日 月
    //出生日
    @InjectView(R.id.text_view_customer_info_form_create_willing_day)
    private TextView textViewDay;					//生日 日
    //意向等级
    @InjectView(R.id.text_view_customer_info_form_create_willing_willing_level)
    private TextView textViewWillingLevel;
    /**
     * Red required mark for the willing level. It is hidden when an existing non-deal customer is
     * edited, because the level is then read-only.
     */
    @InjectView(R.id.text_view_customer_info_form_create_willing_willing_level_red)
    private TextView textViewWillingRed;//跟进等级标志红细
    /**
     * Label of the willing-level row. It is recoloured to enable_color in edit mode and back to
     * side_bar by setAllGray.
     */
    @InjectView(R.id.text_view_customer_info_form_create_willing_willing_level_)
    private TextView textViewWillingLevel_;

    //是否预约
    @InjectView(R.id.text_view_customer_info_form_create_willing_pre_order)
    private TextView textViewPreOrder;//预订时间
    //预付款
    @InjectView(R.id.text_view_customer_info_form_create_willing_pre_pay_mode)
    private TextView textViewPrePayMode;//现场出价支付方式

    //车系车型
    @InjectView(R.id.linear_layout_customer_info_form_create_willing_replacement_car_type)
    private LinearLayout linearLayoutReplacementCarType;
    //车款
    @InjectView(R.id.text_view_customer_info_form_create_willing_serial_model)
    private TextView textViewSerialModel;//车型
    //车款标签
    @InjectView(R.id.text_view_customer_info_form_create_willing_serial_model_label)
    private TextView textViewSerialModelLable;//车型label
    //车系
    //意向车系名
    //意向车系
    //车型
    @InjectView(R.id.text_view_customer_info_form_create_willing_serial)
    private TextView textViewSerial;//车系

    //对比车系车型
    @InjectView(R.id.linear_layout_customer_info_form_create_willing_compare_car)
    private LinearLayout linearLayoutCompareCar;
    //对比车型
    @InjectView(R.id.edit_text_customer_info_form_create_willing_compare_car)
    private EditText editTextCompareCar;//同时对比车型

    //置换车
    @InjectView(R.id.linear_layout_customer_info_form_create_willing_replacement)
    private LinearLayout linearLayoutReplacement;
    /**
     * Replacement yes/no group. Its listener switches the required target iWatcher between 5 and
     * 9, enables or disables the replacement widgets, and shows or hides the replacement section.
     * See initReplaceNo for when choosing No asks for confirmation.
     */
    @InjectView(R.id.radio_group_customer_info_form_create_willing_replacement)
    private RadioGroup radioGroupReplacement;
    @InjectView(R.id.radio_button_customer_info_form_create_willing_replacement_yes)
    private RadioButton radioButtonReplacementYes;
    @InjectView(R.id.radio_button_customer_info_form_create_willing_replacement_no)
    private RadioButton radioButtonReplacementNo;

    //置换车 - 车系车型
    //车型
    //置换车型
    @InjectView(R.id.edit_text_customer_info_form_create_willing_replacement_car_type)
    private EditText editTextReplacementCarType;//被置换车型
    /**
     * Label of the replacement car type: side_bar when there is no replacement, dark_gray when
     * there is.
     */
    @InjectView(R.id.text_view_customer_info_form_create_willing_replacement_car_type)
    private TextView textViewReplacementCarType;

    //置换车 - 里程数
    @InjectView(R.id.linear_layout_customer_info_form_create_willing_replacement_mileage)
    private LinearLayout linearLayoutMileage;
    /**
     * Mileage label, greyed and enabled together with the other replacement widgets.
     */
    @InjectView(R.id.textview_customer_info_form_create_willing_replacement_mileage)
    private TextView textViewmileage;
    //置换车公里数
    @InjectView(R.id.edit_text_customer_info_form_create_willing_replacement_mileage)
    private EditText editTextMileage;//被置换行驶里程
    //备注
    @InjectView(R.id.linear_layout_customer_info_form_create_willing_remark)
    private LinearLayout linearLayoutRemark;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_remark)
    private EditText editTextRemark;//备注信息
    //其他人经销商
    //竞争顾问
    //车系下的 其他顾问名字
    @InjectView(R.id.text_view_customer_info_form_create_willing_other_consultant)
    private TextView textViewOtherConsultant;//被其他销售说明查询的结果
    //其他人经销商 备用
    @InjectView(R.id.text_view_customer_info_form_create_willing_other_consultant_backup)
    private TextView textViewOtherConsultantBackup;

    //报价
    @InjectView(R.id.edit_text_customer_info_form_create_willing_quoteInfo)
    private EditText editTextQuoteInfo;//报价信息
    /**
     * Row holding the reach-store and reach-remark buttons. It is hidden in plain edit mode, where
     * only saving applies.
     */
    @InjectView(R.id.linear_customer_info_form_create_willing_operate)
    private LinearLayout linearLayoutOperate;
    /**
     * Enabled and painted blue only when checkNums equals iWatcher. Its click validates through
     * authenticationInfo(1) and hands the customer to the arrive-task screen as a store visit.
     */
    @InjectView(R.id.btn_customer_info_form_create_willing_reach_store)
    private Button buttonReachStore;
    /**
     * Same enabling rule as the reach-store button; authenticationInfo(2) marks the hand-off as a
     * reception remark.
     */
    @InjectView(R.id.btn_customer_info_form_create_willing_reach_remark)
    private Button buttonReachRemark;

    /**
     * Bottom bar background that follows the two buttons: blue when they are enabled and
     * sale_lead_pool_not_choosed when they are disabled.
     */
    @InjectView(R.id.linear_customer_info_form_create_willing_line)
    private LinearLayout linearLayoutLine;//下边按钮栏
    @InjectView(R.id.textview_customer_info_form_create_willing_line)
    private TextView textViewLine;

    /**
     * Its id is handled by the save case of onClick, which runs the five-second guard and then
     * save or updateCustomerSaveHistory.
     */
    @InjectView(R.id.button_customer_info_form_create_willing_save)
    private Button buttonSave;
    /**
     * Backup car text. A click opens a brand list or a model-by-brand list under request 66. The
     * result shows the model name when a model was chosen and the serial name otherwise; in edit
     * mode it shows the stored backupModelStat.
     */
    @InjectView(R.id.text_view_customer_info_form_create_willing_backupCarType)
    private TextView textViewBackupCarType;
    //优惠信息
    //优惠
    @InjectView(R.id.edit_text_customer_info_form_create_willing_promotion)
    private EditText editTextPromotion;//现场出价金额
    /**
     * Capped at 12 characters by initView; each edit clears hasValidated and any red mark.
     */
    @InjectView(R.id.edit_text_customer_info_form_create_willing_backup_phone)
    private EditText editTextBackupPhone;//备用电话
    /**
     * Source shown as "source1-source2", set by the source picker (request 999) or by a lead.
     * Empty or a bare "-" fails the mode 2 phone check and updateCustomerSaveHistory. It is also
     * one of the five core fields counted for the bottom buttons.
     */
    @InjectView(R.id.text_view_customer_info_form_create_willing_create_reason)
    private TextView textViewCreateReason;//客户来源
    //市场活动名
    @InjectView(R.id.text_view_customer_info_form_create_willing_marketing_campaign)
    private TextView textViewMarketingCampaign;//营销活动
    //Spinner 板块
    /**
     * 地址
     */
    //省
    @InjectView(R.id.spinner_text_view_customer_info_form_create_willing_province)
    private Spinner province_spinner;//省  spinner
    //市
    @InjectView(R.id.spinner_text_view_customer_info_form_create_willing_city)
    private Spinner city_spinner;//市 spinner
    //县
    @InjectView(R.id.spinner_text_view_customer_info_form_create_willing_county)
    private Spinner county_spinner;//县 spinner

    //客户详细地址
    @InjectView(R.id.edit_text_customer_info_form_create_willing_address)
    private EditText displayAddress;//详细地址

    /**
     * 重复提交 时间
     */
    long lastClick;//记录最后一次点击时间用于防止连续点击

    //备选车款
    private SerialModel backbupSerialModelChoosed;//用于备份选择的车系车型
    /**
     * Backup serial, from request 66 or from the serial part of a stored backupModelStat.
     * dealSerialAndSerailModeAndBackbupSerailMode copies it onto customer only when no backup
     * model is chosen.
     */
    private Serial backupCarType;//备选车型
    /**
     * Phone of the customer as loaded in edit mode. The remote update calls in saveCustomer() and
     * setCustomer pass it along with the customer.
     */
    private String backupPhone;
    private String carType;
    /**
     * The record the form edits and saves. initView creates a blank one, initData swaps in the
     * stored row when customerId is non-zero, and request 120 can replace it with the arrive-task
     * screen's result. Listeners and pickers write into it directly, and each save path copies the
     * remaining widget values onto it.
     */
    private Customer customer;
    //意向车款
    private SerialModel serialModelChoosed;//车系车型选择
    //意向车系
    private Serial serial;//意向车型
    /**
     * 关注客户对象(用于远程操作)
     */
    private Customer customerAttention; //用于搜索时data的返回
    /**
     * These start as empty arrays rather than null, so a length check or loop is safe before they
     * are filled. Any indexing before then throws.
     * Starts empty so the first tap loads base data rather than showing an empty dialog.
     */
    private String[] willingLevelNames = {};
    /**
     * Replaced only when the server returns a non-empty list. Unlike willing levels and
     * professions, a failed request reads no local age groups, so the array keeps its previous
     * contents.
     */
    private String[] ageGroupNames = {};

    /**
     * select() builds a new adapter into its own parameter. city_adapter and county_adapter
     * therefore remain null, and only province_adapter refers to the adapter actually shown.
     */
    private ArrayAdapter<CharSequence> province_adapter, city_adapter, county_adapter;
    /**
     * Names of the last selected province, city and county, written by the spinner listeners.
     * strCounty is also compared with each new county selection to decide areaPicked.
     */
    private String strProvince, strCity, strCounty; // 省州，县
    /**
     * Positions of the current province and city, null before the first selection event. They
     * index cities when the child lists are rebuilt. The first event only records a position; a
     * later event at a different position sets areaPicked.
     */
    private Integer provinceId, cityId;
    /**
     * Three-level area tree: each province entry has a value and a child list of cities, and each
     * city a child list of counties. It comes from the JSON cached under sp_cities_info_key or
     * from CitiesRemoteService. It stays null when neither gave data, and initData then skips
     * every area default.
     */
    List<CitiesDTO> cities;
    private String[] createReasonNames = {};//来源选择

    /**
     * onActivityResult and the startActivityForResult calls use the literal codes 0, 5 and 10, not
     * these fields. A new value here must be matched at those call sites.
     */
    private final int RESULT_CODE_SERIAL = 0;//选择车系结果码
    private final int RESULT_CODE_SERIAL_MODEL = 5;//选择车型结果码
    private final int RESULT_CODE_MARKETING_CAMPAIGN = 10;//选择市场活动结果码
    /**
     * Copy of customer built by resetCustomer with a null local id. The conversion uploads send it
     * with the follow-up history and save it locally once the server returns a customer id and
     * event id.
     */
    private Customer customerNew;
    /**
     * Campaign whose id every save path copies onto customer when the campaign text is non-empty,
     * so it must be set whenever that text is. initBase's default lookup, the edit-mode load and
     * request 10 set it.
     */
    private MarketingCampaign marketingCampaign;
    private Context context;
    /**
     * Label of the button that opened this screen. It selects the save path and the offline rules.
     * "转介绍按钮" forces the phone duplicate check regardless of the history content.
     */
    String buttonFromFlag; //上一页面中是转介绍或增换购的哪个按钮跳转过来的
    /**
     * 历史记录 如果为空就新建 反之更新
     */
    private History history;
    /**
     * Lead being converted, loaded in initData by remote id or by local id. It supplies name,
     * phone, source, serial, contact, offer and address defaults, and its remote id becomes
     * customer's saleleadId.
     */
    private SaleLead saleLead;
    /**
     * Name and phone handed in by setSaleleadId or by the custName and custPhone extras. initData
     * prefills the fields from them and runs a mode 1 check on a non-empty phone.
     */
    private String name;
    private String phone;
    /**
     * Input type of the phone field, saved in initData before initInputType sets TYPE_NULL. The
     * touch handlers of both phone fields restore it.
     */
    private int type;


    /**
     * validatePhone is called with the literals 1 and 2. Mode 1 is the live check while typing and
     * only warns. Mode 2 is the save check: it also requires a source and saves when no blocking
     * duplicate is found.
     */
    private final int PHONE_VALIDATE_FOCUS_CHANGE = 1;//焦点改变触发验证
    private final int PHONE_VALIDATE_TEXT_CHANGE = 1;//名称是否改变触发验证
    private final int PHONE_VALIDATE_SAVE = 2; //保存时触发验证
    //验证是否完成
    private boolean hasValidated = false; //是否验证过，(by add new customer or modifiy customer info)

    //重复查询用
    private String originalPhone;//记录更改前的客户电话
    // 编辑状态的原始号码
    private String originalPhoneNum;
    /**
     * Serial name loaded in edit mode, or "" when the stored serial is empty or 未知.
     */
    private String originalSerial;//初始车系id
    //原始车款
    private String originalSerialModel;//初始车型id
    /**
     * Set to ContinueToAddOrChangCar when the add/change-car button opened the screen. In that
     * flow the phone is locked, server duplicate matches are not reported, and conversion
     * histories get a secondary serial id. Other values the save paths test are
     * CustomerFormNewScreen_Introduced, fromCallArriveTaskScreen and IntroudceCustomer.
     */
    private String fromFlag;
    private GuideViewUtil mGuideViewUtil;
    /**
     * Help button beside the willing level; onClick opens WillingLevelHelpInfoDialog with
     * myDialogTheme.
     */
    @InjectView(R.id.willing_help_btn_btn)
    private ImageButton mVinImage_btn;

    /**
     * Toast used when a history upload fails and the server sent no message.
     */
    final String uploadErrorToast = "暂存本地，稍后自动上传。";
    public final String REQUEST_FROM_IMPORT = "request_from_import";
    public final String REQUEST_FROM_CREATE = "request_from_create";

    /**
     * 客户ID
     * Starts at 0, not null. Code that unboxes it before setCustomerId is called gets 0 rather
     * than an exception, but setCustomerId can still store null.
     */
    Long customerId = 0l;

    /**
     * Replaced from the server list on success, or from the local Profession table when the
     * request fails; it stays empty until one of them has entries.
     */
    private String[] professionNames = {};

    /**
     * Counts replacement radio events. Choosing 不置换 while it equals 1 clears the replacement
     * fields silently; any other value asks for confirmation first. initData sets it to 1 for new
     * customers so its programmatic No check is silent. Edit mode increments it instead: a 置换
     * customer reaches 2 before Yes is checked, and later No taps confirm. Every event adds one,
     * so only that first programmatic No is silent.
     */
    private int initReplaceNo = 0;
    /**
     * Midnight of today once initData runs. Both date pickers refuse any returned Date after this
     * instant, so a value carrying a time later than midnight is rejected even when its day is
     * today.
     */
    private Date todayZero = new Date();

    //销售线索
    String saleleadId = null;
    /**
     * -1 means no local lead. initData reads it from the localId extra with -1 as the default.
     */
    Long saleleadLocalId = -1L;
    /**
     * The introducer and conversion fields below feed the introducer history written after a
     * successful create.
     * Both must be non-null for the upload callbacks to open the deal screen for the introduced
     * customer.
     */
    String introducerId = null;
    String introducerReason = null;
    String introducerContent = null;
    String introducerCreateReason = null;
    /**
     * When conversionId and conversionReason are both non-null, updateCustomerWithAddHistory
     * uploads a conversion history for an already uploaded customer. With either one null, that
     * path sends no request.
     */
    String conversionId = null;
    String conversionReason = null;
    String conversionContent = null;
    String conversionImages = null;
    /**
     * Local id of a stored conversion history, 0 when absent. When that row exists, the new
     * conversion history takes its id, remote id and voice record, and a remote id switches the
     * upload from add to edit.
     */
    Long conversionHistoryId;
    /**
     * From key_isdeal_id. In edit mode a deal customer skips loading serial, model, offer,
     * compare, remark and replacement-date values, and setAllGray blanks the interest fields so a
     * new purchase can be entered.
     */
    private boolean isDeal = false;
    /**
     * Pending positions for the city and county spinners. The province and city listeners apply
     * them when they rebuild those lists and then reset them to -1, so later user changes start at
     * the first entry.
     */
    int cityI = -1;
    int countyI = -1;
    /** Set once the user moves a spinner off the province, city or county it first showed. */
    private boolean areaPicked;
    /**
     * Fixed option lists known up front, unlike the arrays above, which start empty.
     * The position of each name is the value stored on customer, so reordering these arrays
     * changes the stored values.
     */
    private String[] prePayModeNames = {"全款", "分期", "先全款后分期"};//现场出价支付方式--名字
    private String[] preOrderNames = {"7天内", "15天内", "1个月内", "3个月内", "半年内", "半年以上"};//预订时间--名字
    /**
     * Request code for the backup car pickers; onActivityResult matches the literal 66.
     */
    private final int RESULT_CODE_BACKUP_CAR_TYPE = 66;
    /**
     * initData reads these from extras whose fallback is the current time. After initData they are
     * non-null, so introducer and conversion histories always receive arrive and leave times.
     */
    Long conversionArriveOn = null;
    Long conversionLeaveOn = null;
    String conversionStages = null;
    String conversionStageLabels = null;
    String conversionSaleEventId = null;
    String conversionCreateReason = null;
    /**
     * Boxed Boolean, but getIsActive returns a primitive. If this field ever holds null, that
     * getter throws a NullPointerException on unboxing.
     * Set true in onResume and false in onPause. It stays null until the first onResume, so
     * unboxing it before then throws.
     */
    private Boolean isActivie = false;//是否是新市场活动
    /**
     * From key_from_introuduce_history_id, 0 when absent. A positive value makes the introducer
     * history reuse that stored row, keeping its customer and contact fields.
     */
    private Long introuduceHistoryId = 0L;
    List<SerialModel> itemsSerialModel = null;
    private boolean flagModify = false;
    /**
     * Whether the serial named in the form has year models, written by SerialModelLoadCallback,
     * possibly from its worker thread. With no serial object loaded, false makes the model click
     * toast and stop.
     */
    private boolean originalHasSerialModelOfSerial = false;
    /**
     * Number of filled watched fields needed to enable the bottom buttons. It is 5 for the core
     * fields (name, phone, source, willing level, serial) and 9 with 置换, which adds replacement
     * type, buy year, buy month and mileage.
     */
    private int iWatcher = 5; //需要填写的必填项数量
    /**
     * Running count of filled watched fields. NewWatcher moves it on empty/non-empty transitions,
     * resetCheckNums recomputes it from the five core fields, and it is clamped at zero.
     */
    private int checkNums = 0; //已填写的必填项数量
    /**
     * Request codes for the arrive-task screen: 120 plain create, 220 add/change car, 230
     * introduce; 999 is the source picker. onActivityResult and setCustomer use the literals.
     */
    private final int RESULT_CODE_NEW_HISTORY = 120;
    private final int RESULT_CODE_CONTINUE_TO_ADD_OR_CHANG_CAR_NEW_HISTORY = 220;
    private final int RESULT_CODE_INTRODUCE_NEW_HISTORY = 230;
    private final int RESULT_CODE_MERGE_SOURCE = 999;
    private long phoneEditTime = 0L;
    /**
     * 是否保存中
     */
    private boolean doSaving = false;

    /**
     * Read by the model click when no serial object is loaded, to decide whether the model list
     * may open.
     */
    public boolean isOriginalHasSerialModelOfSerial() {
        return originalHasSerialModelOfSerial;
    }

    public void setOriginalHasSerialModelOfSerial(boolean originalHasSerialModelOfSerial) {
        this.originalHasSerialModelOfSerial = originalHasSerialModelOfSerial;
    }

    public String getFromFlag() {
        return fromFlag;
    }

    /**
     * Selects which branches the save and upload paths take. updateCustomerSaveHistory(History,
     * String) sets it just before validating.
     */
    public void setFromFlag(String fromFlag) {
        this.fromFlag = fromFlag;
    }

    /**
     * initData assigns this and most setter-backed fields (customerId, isDeal, saleleadId, the
     * conversion and introducer values) from the intent. A value set before initData runs is
     * overwritten.
     */
    public void setConversionHistoryId(Long conversionHistoryId) {
        this.conversionHistoryId = conversionHistoryId;
    }

    public void setIsDeal(boolean isDeal) {
        this.isDeal = isDeal;
    }

    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    // name and phone are only taken over when given
    public void setSaleleadId(String saleleadId, String name, String phone) {
        this.saleleadId = saleleadId;
        if (name != null) {
            this.name = name;
        }
        if (phone != null) {
            this.phone = phone;
        }
    }

    public void setIntroducerId(String introducerId) {
        this.introducerId = introducerId;
    }

    public void setIntroducerReason(String introducerReason) {
        this.introducerReason = introducerReason;
    }

    public void setIntroducerContent(String introducerContent) {
        this.introducerContent = introducerContent;
    }

    public void setConversionId(String conversionId) {
        this.conversionId = conversionId;
    }

    public void setConversionReason(String conversionReason) {
        this.conversionReason = conversionReason;
    }

    public void setConversionContent(String conversionContent) {
        this.conversionContent = conversionContent;
    }

    public void setConversionImages(String conversionImages) {
        this.conversionImages = conversionImages;
    }

    public void setSaleleadLocalId(Long saleleadLocalId) {
        this.saleleadLocalId = saleleadLocalId;
    }

    public Long getConversionArriveOn() {
        return conversionArriveOn;
    }

    public void setConversionArriveOn(Long conversionArriveOn) {
        this.conversionArriveOn = conversionArriveOn;
    }

    public String getConversionReason() {
        return conversionReason;
    }

    public void setConversionCreateReason(String conversionCreateReason) {
        this.conversionCreateReason = conversionCreateReason;
    }

    public String getIntroducerCreateReason() {
        return introducerCreateReason;
    }

    public void setIntroducerCreateReason(String introducerCreateReason) {
        this.introducerCreateReason = introducerCreateReason;
    }

    public boolean isFlagModify() {
        return flagModify;
    }

    public void setFlagModify(boolean flagModify) {
        this.flagModify = flagModify;
    }

    public boolean getIsActive() {
        return isActivie;
    }

    public void setConversionLeaveOn(Long conversionLeaveOn) {
        this.conversionLeaveOn = conversionLeaveOn;
    }

    public String getConversionStages() {
        return conversionStages;
    }

    public void setConversionStages(String conversionStages) {
        this.conversionStages = conversionStages;
    }

    public void setConversionStageLabels(String conversionStageLabels) {
        this.conversionStageLabels = conversionStageLabels;
    }

    public void setConversionSaleEventId(String conversionSaleEventId) {
        this.conversionSaleEventId = conversionSaleEventId;
    }
	
	/**
	 * Inflates the layout, registers the app start with the push agent, and creates blank customer
	 * objects. It then wires text watchers, click listeners, the sex and replacement listeners,
	 * and length limits for the text fields.
	 */
	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.customer_info_form_create_willing);
		XLog.d("initView customer_info_form_create_willing");
		context = this;
		PushAgent.getInstance(this).onAppStart(); 

		// Both start blank. initData replaces customer with the stored row in edit mode, and
		// customerNew is rebuilt by resetCustomer during conversion uploads.
		customer = new Customer();
		customerNew = new Customer();
		
		// The model picker stays disabled until a serial is picked in onActivityResult or set from
		// a lead or stored customer.
		textViewSerialModel.setEnabled(false);
		textViewSerialModel.setOnClickListener(this);
		
		// Nine NewWatchers feed checkNums: the five core fields here and the four replacement
		// fields below. Only the phone watcher is built with true, which adds space stripping and
		// live validation.
		textViewCreateReason.addTextChangedListener(new NewWatcher(false));
		textViewWillingLevel.addTextChangedListener(new NewWatcher(false));
		textViewSerial.addTextChangedListener(new NewWatcher(false));
		editTextName.addTextChangedListener(new NewWatcher(false));
		editTextPhone.addTextChangedListener(new NewWatcher(true));
		editTextReplacementCarType.addTextChangedListener(new NewWatcher(false));
		textViewBuyCarYear.addTextChangedListener(new NewWatcher(false));
		textViewBuyCarMonth.addTextChangedListener(new NewWatcher(false));
		editTextMileage.addTextChangedListener(new NewWatcher(false));
		
		
		radioGroupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// The button is looked up from the group's current checked id rather than from the
				// checkedId argument.
				int radioButtonId = radioGroup.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				if(rb.getId() == R.id.radio_button_customer_info_form_create_willing_female) {
					customer.setSex("女");
				} else {
					customer.setSex("男");
				}	
			}
		});
		
		phoneEditTime = new Date().getTime();
		// In the add/change-car flow the phone stays that of the existing customer, so it is not
		// editable.
		if(getFromFlag() != null && getFromFlag().equals("ContinueToAddOrChangCar")) {
			XLog.d("增换购后 电话不可编辑哦~~");
			editTextPhone.setEnabled(false);
		} else {
			editTextPhone.setEnabled(true);
		}
		
		// These views all dispatch through onClick. The model text was wired above, and the two
		// bottom buttons and the search icon are wired here too.
		textViewWillingLevel.setOnClickListener(this);
		mVinImage_btn.setOnClickListener(this);
		textViewAgeGroup.setOnClickListener(this);
		textViewSerial.setOnClickListener(this);
		textViewCreateReason.setOnClickListener(this);
		textViewMarketingCampaign.setOnClickListener(this);
		textViewProfession.setOnClickListener(this);
		textViewBuyCarYear.setOnClickListener(this);
		textViewBuyCarMonth.setOnClickListener(this);
		textViewYear.setOnClickListener(this);
		textViewMonth.setOnClickListener(this);
		textViewDay.setOnClickListener(this);
		textViewPrePayMode.setOnClickListener(this);
		textViewPreOrder.setOnClickListener(this);
		imageViewAttention.setOnClickListener(this);
		textViewBackupCarType.setOnClickListener(this);
		buttonReachStore.setOnClickListener(this);
		buttonReachRemark.setOnClickListener(this);
		imageViewSearch.setOnClickListener(this);

		/*
		 * 是否置换
		 */
		radioGroupReplacement.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				int radioButtonId = radioGroup.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				// Choosing No while initReplaceNo is not 1 asks for confirmation, because it wipes
				// the replacement car type, buy date and mileage. With initReplaceNo at 1 the same
				// wipe runs without asking.
				if(rb.getId() == R.id.radio_button_customer_info_form_create_willing_replacement_no) {
					if(initReplaceNo != 1) {	// 不是界面初始化状态
						UIUtil.confirm(CustomerInfoFormCreateWillingScreen.this, "提示", "如变更该选项，将清空置换车型、购车日期及行驶里程已填写内容，确定更改吗？", "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Confirmed No: the target drops to 5, and the replacement values
								// on customer are cleared along with the widgets.
								iWatcher = 5;
								customer.setReplace("不置换");
								customer.setReplaceBuyOn(null);
								customer.setReplaceCarType(null);
								customer.setReplaceMileage(null);
								linearLayoutReplacementCarType.setEnabled(false);
								linearLayoutBuyCar.setEnabled(false);
								linearLayoutMileage.setEnabled(false);
								editTextReplacementCarType.setEnabled(false);
								editTextMileage.setEnabled(false);
								textViewReplacementCarType.setEnabled(false);
								textViewReplacementCarType.setTextColor(getResources().getColor(R.color.side_bar));
								textViewBuyCar.setEnabled(false);
								textViewBuyCar.setTextColor(getResources().getColor(R.color.side_bar));
								textViewmileage.setEnabled(false); 
								textViewmileage.setTextColor(getResources().getColor(R.color.side_bar));
								textViewBuyCarYear.setEnabled(false);
								textViewBuyCarMonth.setEnabled(false);
								
								// Clearing a non-empty field fires its NewWatcher, which takes one
								// off checkNums for each field emptied. Fields already empty are
								// left alone, so no extra decrement happens.
								if(textViewBuyCarYear.getText() != null && !"".equals(textViewBuyCarYear.getText().toString())){ 
									textViewBuyCarYear.setText("");
								}
								if(textViewBuyCarMonth.getText() != null && !"".equals(textViewBuyCarMonth.getText().toString())){
									textViewBuyCarMonth.setText("");
								}
								if(editTextReplacementCarType.getText() != null && !"".equals(editTextReplacementCarType.getText().toString())){
									editTextReplacementCarType.setText("");
								}
								if(editTextMileage.getText() != null && !"".equals(editTextMileage.getText().toString())){ 
									editTextMileage.setText("");
								}
								
								// After the clearing, checkNums equal to 5 means all core fields
								// are filled, so the bottom buttons turn on.
								if(checkNums == iWatcher) {
									buttonReachStore.setEnabled(true);
									buttonReachStore.setBackgroundColor(getResources().getColor(R.color.dashbord_item_day_blue));
									buttonReachRemark.setEnabled(true);
									buttonReachRemark.setBackgroundColor(getResources().getColor(R.color.dashbord_item_day_blue));
									linearLayoutLine.setBackgroundColor(getResources().getColor(R.color.dashbord_item_day_blue));
									textViewLine.setBackgroundColor(getResources().getColor(R.color.new_customer_halving_line_enabled));
								}
								
								// Removes any red validation mark left on the cleared replacement
								// fields.
								editTextReplacementCarType.setBackgroundColor(Color.WHITE);
								editTextMileage.setBackgroundColor(Color.WHITE);
								linearLayoutReplacement.setVisibility(View.GONE);
							} 
						}, "取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel puts Yes back. That re-enters this listener through its
								// Yes branch, and the lines below apply the same Yes settings.
								radioButtonReplacementYes.setChecked(true); 
								iWatcher = 9;
								// With 9 required, a count of exactly 5 means the core fields are
								// filled but the replacement fields are not, so the buttons are
								// turned off.
								if(checkNums == 5) {
									buttonReachStore.setEnabled(false);
									buttonReachStore.setBackgroundColor(getResources().getColor(R.color.sale_lead_pool_not_choosed));
									buttonReachRemark.setEnabled(false);
									buttonReachRemark.setBackgroundColor(getResources().getColor(R.color.sale_lead_pool_not_choosed));
									
									linearLayoutLine.setBackgroundColor(getResources().getColor(R.color.sale_lead_pool_not_choosed));
									textViewLine.setBackgroundColor(getResources().getColor(R.color.new_customer_halving_line_disabled));
								}
								
								customer.setReplace("置换");
								linearLayoutReplacementCarType.setEnabled(true);
								linearLayoutBuyCar.setEnabled(true);
								linearLayoutMileage.setEnabled(true);
								editTextReplacementCarType.setEnabled(true);
								editTextMileage.setEnabled(true);
								textViewBuyCarYear.setEnabled(true);
								textViewBuyCarMonth.setEnabled(true);
								textViewReplacementCarType.setEnabled(true);
								textViewReplacementCarType.setTextColor(getResources().getColor(R.color.dark_gray));
								textViewBuyCar.setEnabled(true);
								textViewBuyCar.setTextColor(getResources().getColor(R.color.dark_gray));
								textViewmileage.setEnabled(true);
								textViewmileage.setTextColor(getResources().getColor(R.color.dark_gray));
								dialog.dismiss();
							}
						});
					} else { 
						// Silent form of the confirmed No, used for the programmatic check that
						// initData performs.
						iWatcher = 5;
						customer.setReplace("不置换");
						customer.setReplaceBuyOn(null);
						customer.setReplaceCarType(null);
						customer.setReplaceMileage(null);
						linearLayoutReplacementCarType.setEnabled(false);
						linearLayoutBuyCar.setEnabled(false);
						linearLayoutMileage.setEnabled(false);
						editTextReplacementCarType.setEnabled(false);
						editTextMileage.setEnabled(false);
						textViewReplacementCarType.setEnabled(false);
						textViewReplacementCarType.setTextColor(getResources().getColor(R.color.side_bar));
						textViewBuyCar.setEnabled(false);
						textViewBuyCar.setTextColor(getResources().getColor(R.color.side_bar));
						textViewmileage.setEnabled(false);
						textViewmileage.setTextColor(getResources().getColor(R.color.side_bar));
						textViewBuyCarYear.setEnabled(false);
						textViewBuyCarMonth.setEnabled(false);  
						if(textViewBuyCarYear.getText() != null && !"".equals(textViewBuyCarYear.getText().toString())){ 
							textViewBuyCarYear.setText("");
						}
						if(textViewBuyCarMonth.getText() != null && !"".equals(textViewBuyCarMonth.getText().toString())){
							textViewBuyCarMonth.setText("");
						}
						if(editTextReplacementCarType.getText() != null && !"".equals(editTextReplacementCarType.getText().toString())){
							editTextReplacementCarType.setText("");
						}
						if(editTextMileage.getText() != null && !"".equals(editTextMileage.getText().toString())){ 
							editTextMileage.setText("");
						}
						
						if(checkNums == iWatcher) {
							buttonReachStore.setEnabled(true);
							buttonReachStore.setBackgroundColor(getResources().getColor(R.color.dashbord_item_day_blue));
							buttonReachRemark.setEnabled(true);
							buttonReachRemark.setBackgroundColor(getResources().getColor(R.color.dashbord_item_day_blue));
							
							linearLayoutLine.setBackgroundColor(getResources().getColor(R.color.dashbord_item_day_blue));
							textViewLine.setBackgroundColor(getResources().getColor(R.color.new_customer_halving_line_enabled));
						}
						
						editTextReplacementCarType.setBackgroundColor(Color.WHITE);
						editTextMileage.setBackgroundColor(Color.WHITE);
						linearLayoutReplacement.setVisibility(View.GONE);
					}
				} else {
					// Yes branch: re-checks Yes (no change when it is already checked), requires 9
					// fields and shows the replacement section.
					radioButtonReplacementYes.setChecked(true); 
					iWatcher = 9;
					if(checkNums == 5) {
						buttonReachStore.setEnabled(false);
						buttonReachStore.setBackgroundColor(getResources().getColor(R.color.sale_lead_pool_not_choosed));
						buttonReachRemark.setEnabled(false);
						buttonReachRemark.setBackgroundColor(getResources().getColor(R.color.sale_lead_pool_not_choosed));
						
						linearLayoutLine.setBackgroundColor(getResources().getColor(R.color.sale_lead_pool_not_choosed));
						textViewLine.setBackgroundColor(getResources().getColor(R.color.new_customer_halving_line_disabled));
					}
					
					customer.setReplace("置换");
					linearLayoutReplacementCarType.setEnabled(true);
					linearLayoutBuyCar.setEnabled(true);
					linearLayoutMileage.setEnabled(true);
					editTextReplacementCarType.setEnabled(true);
					editTextMileage.setEnabled(true); 
					textViewBuyCarYear.setEnabled(true);
					textViewBuyCarMonth.setEnabled(true);
					textViewReplacementCarType.setEnabled(true);
					textViewReplacementCarType.setTextColor(getResources().getColor(R.color.dark_gray));
					textViewBuyCar.setEnabled(true);
					textViewBuyCar.setTextColor(getResources().getColor(R.color.dark_gray));
					textViewmileage.setEnabled(true);                          
					textViewmileage.setTextColor(getResources().getColor(R.color.dark_gray));
					linearLayoutReplacement.setVisibility(View.VISIBLE);
				}
				// Every event counts, so after the silent programmatic No the counter exceeds 1
				// and later No choices ask first.
				initReplaceNo++;
			}
		});		
		// The filter allows 51 characters so the watcher below can see an over-long remark, remove
		// the extra character and warn at 50.
		editTextRemark.setFilters(new InputFilter[] { new InputFilter.LengthFilter(51) }); 
		editTextRemark.addTextChangedListener(new TextWatcher() {
			
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			// temp holds the text that onTextChanged saw. Above 50 characters, the character
			// before the cursor is removed. For example, typing the 51st character at the end
			// leaves the cursor at 51, so the range 50..51 is deleted and 50 remain.
			public void afterTextChanged(Editable s) {
				
				editTextRemark.setBackgroundColor(Color.WHITE);
					
				selectionStart = editTextRemark.getSelectionStart();
				selectionEnd = editTextRemark.getSelectionEnd();
				int selection = selectionEnd;

				// 超过50个字时删掉最后输入的字符
				if (selectionStart >= 1) {
					if(temp.length() > 50) {
						s.delete(selectionStart - 1, selectionEnd);
						selection = selectionEnd;  
						// setText re-enters this watcher with 50 characters, so the trim does not
						// repeat; the cursor is then restored.
						editTextRemark.setText(s);                                  
						editTextRemark.setSelection(selection);
						UIUtil.toastCenter("说明最多只能输入50个字");
					}
				}
				
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}
			
		});
		
		// Phone and backup phone are capped at 12 characters, and weixin, quote and promotion at
		// 20.
		editTextPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		editTextBackupPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		editTextWeixin.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		editTextQuoteInfo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		editTextPromotion.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		
		editTextBackupPhone.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			// Any backup phone edit clears hasValidated and the red mark.
			public void afterTextChanged(Editable s) {
				editTextBackupPhone.setBackgroundColor(Color.WHITE);
				hasValidated = false;
			}
		});
		
		// The remark is multi-line without horizontal scrolling, so long text wraps.
		editTextRemark.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		editTextRemark.setSingleLine(false);
		editTextRemark.setHorizontallyScrolling(false);  
	}

    /**
     * Reads the intent extras and picks one of three modes by customerId and lead ids: new
     * customer, lead conversion, or edit. It fills the widgets, loads the area tree, adds the
     * 25-character name limiter, sets the add/change-car flag, and starts the base-data thread.
     */
    @Override
    protected void initData() {
        // getLongExtra returns the given 0 when absent, so 0 here means no introducer history and
        // no customer.
        this.introuduceHistoryId = Long.valueOf(getIntent().getLongExtra("key_from_introuduce_history_id", 0));
        this.customerId = Long.valueOf(getIntent().getLongExtra("key_customer_id", 0));
        this.saleleadId = getIntent().getStringExtra("key_sale_lead_id");
        // The primitive long from getLongExtra is boxed, so saleleadLocalId is non-null after this
        // line, with -1 meaning no local lead.
        this.saleleadLocalId = getIntent().getLongExtra("localId", -1);
        this.isDeal = getIntent().getBooleanExtra("key_isdeal_id", false);
        // 0 means no stored conversion history to reuse.
        this.conversionHistoryId = Long.valueOf(getIntent().getLongExtra("key_id", 0));
        this.conversionId = getIntent().getStringExtra("key_conversion_id");
        XLog.d("DEVLOG CustomerFormDealNewScreen initViewPager conversionId =" + this.conversionId);
        this.conversionReason = getIntent().getStringExtra("key_conversion_reason");
        this.conversionContent = getIntent().getStringExtra("key_conversion_content");
        this.conversionImages = getIntent().getStringExtra("key_conversion_images");
        this.buttonFromFlag = getIntent().getStringExtra("buttonFromFlag");
        // A deal customer opened by the add/change-car button gets fromFlag here, and the required
        // count is rebuilt. The same flag is set again at the end of initData for any customer.
        if (this.isDeal && StringUtil.isNotEmpty(this.buttonFromFlag) && this.buttonFromFlag.equals("增换购按钮")) {
            this.fromFlag = "ContinueToAddOrChangCar";
            resetCheckNums();
        } else {
            XLog.d("buttonFromFlag 非增换购哦~~");
        }
        // Absent extras default to the current time.
        this.conversionArriveOn = getIntent().getLongExtra("key_conversion_arriveon", new Date().getTime());
        this.conversionLeaveOn = getIntent().getLongExtra("key_conversion_leaveon", new Date().getTime());
        this.conversionStages = getIntent().getStringExtra("key_conversion_stages");
        this.conversionStageLabels = getIntent().getStringExtra("key_conversion_stage_labels");
        this.conversionSaleEventId = getIntent().getStringExtra("key_conversion_sale_event_id");
        this.conversionCreateReason = getIntent().getStringExtra("key_conversion_create_reason");
        this.introducerId = getIntent().getStringExtra("key_introducer_id");
        this.introducerReason = getIntent().getStringExtra("key_introducer_reason");
        this.introducerContent = getIntent().getStringExtra("key_introducer_content");
        // Double negation: the phone is disabled when fromFlag equals ContinueToAddOrChangCar.
        if (!(getFromFlag() == null || !getFromFlag().equals("ContinueToAddOrChangCar"))) {
            XLog.d("增换购后 电话不可编辑哦~uuu~");
            this.editTextPhone.setEnabled(false);
        }
        // Editing while offline: the phone cannot take focus by touch, turns gray, and a tap
        // explains that the number cannot be changed without a good network.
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
        // getExtras() returns null when the intent carries no extras, so these reads need a
        // started intent with extras.
        this.name = getIntent().getExtras().getString("custName");
        this.phone = getIntent().getExtras().getString("custPhone");
        this.carType = getIntent().getExtras().getString("carType");
        if (!(this.name == null || "".equals(this.name))) {
            this.editTextName.setText(this.name);
        }
        // A prefilled phone gets an immediate mode 1 check, unless the screen is finishing or the
        // add/change-car flow locks the number.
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
        // Reads the cached area tree. Gson returns null for a null string, so a missing cache
        // makes getData throw; the catch clears cities and requests the list from the server.
        try {
            String citiesJson = PreferencesUtil.getString("sp_cities_info_key");
            Gson gson = Constants.GSON_SDF;
            Type type1 = new TypeToken<Page<CitiesDTO>>() {
            }.getType();
            // A Gson-typed reference passes the instanceof test whenever it is non-null, so the
            // instrumented fromJson is the one used.
            this.cities = ((Page) (!(gson instanceof Gson) ? gson.fromJson(citiesJson, type1)
                    : NBSGsonInstrumentation.fromJson(gson, citiesJson, type1))).getData();
        } catch (Exception e) {
            e.printStackTrace();
            this.cities = null;
            CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
        }
        // With a tree at hand the spinners are built now; otherwise LoadCitiesCallback builds them
        // after the download.
        if (this.cities == null || this.cities.size() <= 0) {
            CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
        } else {
            loadSpinner();
        }
        // Clearing the time fields makes todayZero local midnight of the current day.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        this.todayZero = c.getTime();
        // key_customer_phone and key_customer_name override the custPhone and custName values
        // applied above.
        String phone = getIntent().getStringExtra("key_customer_phone");
        if (phone != null) {
            this.editTextPhone.setText(phone);
        }
        String name = getIntent().getStringExtra("key_customer_name");
        if (StringUtil.isNotEmpty(name)) {
            this.editTextName.setText(name);
        }
        // customerId is read again with the same key and default as at the top.
        this.customerId = Long.valueOf(getIntent().getLongExtra("key_customer_id", 0));
        XLog.d("~~~~~~~~~~~~~~ DEVLOG CustomerFormFragment initData customerId=" + this.customerId);
        // customerId 0: a new customer, possibly converted from a lead.
        if (this.customerId.longValue() == 0) {
            if (this.saleleadId != null) {
                setScreenTitle("转化为意向客户");
            }
            // New customers default to male, status 有效客户, creation time now, the logged-in user as
            // owner and consultant, and no replacement.
            this.customer.setSex("男");
            this.customer.setStatus("有效客户");
            this.customer.setCreatedOn(new Date());
            if (App.getLoginUser() != null) {
                this.customer.setUser(App.getLoginUser());
                this.customer.setConsultant(App.getLoginUser().getName());
                this.customer.setConsultantId(App.getLoginUser().getId());
            }
            this.customer.setReplace("不置换");
            // Makes the programmatic No check below take the listener's silent branch.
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
            // The null test on saleleadLocalId holds only if setSaleleadLocalId(null) ran after
            // the extra was read, since the extra is stored as a boxed primitive.
            if (this.cities != null && this.saleleadLocalId == null) {
                // Area defaults come from the first local customer's province, city and district,
                // and otherwise from the login user's company province and city.
                Customer cc = CustomerService.getInstance().getFirstByCustomer();
                CharSequence[] provinces = new CharSequence[this.cities.size()];
                for (int i = 0; i < this.cities.size(); i++) {
                    provinces[i] = this.cities.get(i).getValue();
                }
                int i;
                if (cc != null) {
                    if (StringUtil.isNotEmpty(cc.getProvince())) {
                        XLog.d("city 1" + cc.getProvince());
                        // Exact-name search over provinces. A match selects the province and
                        // builds its city names to find the city position, then the county
                        // position the same way.
                        for (i = 0; i < provinces.length; i++) {
                            if (cc.getProvince().equals(provinces[i])) {
                                this.province_spinner.setSelection(i);
                                if (StringUtil.isNotEmpty(cc.getCity())) {
                                    CharSequence[] citys = new CharSequence[this.cities.get(i).getChild().size()];
                                    for (int ii = 0; ii < this.cities.get(i).getChild().size(); ii++) {
                                        citys[ii] = this.cities.get(i).getChild().get(ii).getValue();
                                    }
                                    for (int j = 0; j < citys.length; j++) {
                                        if (cc.getCity().equals(citys[j])) {
                                            this.city_spinner.setSelection(j);
                                            // cityI is what the province listener applies when it
                                            // rebuilds the city list. That rebuild replaces the
                                            // adapter that this setSelection used.
                                            this.cityI = j;
                                            if (StringUtil.isNotEmpty(cc.getDistrict())) {
                                                CharSequence[] countys = new CharSequence[this.cities.get(i).getChild().get(j).getChild().size()];
                                                for (int iii = 0; iii < this.cities.get(i).getChild().get(j).getChild().size(); iii++) {
                                                    countys[iii] = this.cities.get(i).getChild().get(j).getChild().get(iii).getValue();
                                                }
                                                for (int k = 0; k < countys.length; k++) {
                                                    if (cc.getDistrict().equals(countys[k])) {
                                                        // select() applies countyI while building the county
                                                        // list, and the setSelection after it selects the
                                                        // same position.
                                                        this.countyI = k;
                                                        select(this.county_spinner, this.county_adapter, countys);
                                                        this.county_spinner.setSelection(k);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // Province found but no stored city: the city and county
                                    // spinners are filled with no chosen entry.
                                    initCitySpinnerWhenCityIsNull(i);
                                }
                            }
                        }
                    }
                } else if (StringUtil.isNotEmpty(App.getLoginUser().getCompanyProvince())) {
                    for (i = 0; i < provinces.length; i++) {
                        if (App.getLoginUser().getCompanyProvince().equals(provinces[i])) {
                            this.province_spinner.setSelection(i);
                            if (StringUtil.isNotEmpty(App.getLoginUser().getCompanyCity())) {
                                CharSequence[] citys = new CharSequence[this.cities.get(i).getChild().size()];
                                for (int ii = 0; ii < this.cities.get(i).getChild().size(); ii++) {
                                    citys[ii] = this.cities.get(i).getChild().get(ii).getValue();
                                }
                                for (int j = 0; j < citys.length; j++) {
                                    // indexOf > 0 matches a city name contained in the company
                                    // city text but not at its start. For example, with company
                                    // city "ab", city "b" gives 1 and matches, while city "a"
                                    // gives 0 and is not taken.
                                    if (App.getLoginUser().getCompanyCity().indexOf(citys[j].toString()) > 0) {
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
            // Lead conversion: the lead is loaded by remote id when saleleadId is set, otherwise
            // by local id when that is not -1.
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
                        // originalPhone keeps the lead's phone, so validation can tell the lead's
                        // own number apart from another lead holding the typed number.
                        this.originalPhone = this.saleLead.getPhone();
                    }
                    if (!TextUtils.isEmpty(this.saleLead.getCreateSource())) {
                        this.customer.setCreateSource(this.saleLead.getCreateSource());
                    }
                    // mergeSource is expected as "source1-source2". With exactly two parts, the
                    // source is shown when SourceService knows the pair, or the first part is
                    // 主机厂/集团导入 or 系统对接, or the second part is 微店.
                    if (!TextUtils.isEmpty(this.saleLead.getMergeSource()) && this.saleLead.getMergeSource().split("-").length == 2) {
                        if (SourceService.getInstance().loadBySource(this.saleLead.getMergeSource().split("-")[0], this.saleLead.getMergeSource().split("-")[1]) != null
                                || this.saleLead.getMergeSource().split("-")[0].equals("主机厂/集团导入")
                                || this.saleLead.getMergeSource().split("-")[0].equals("系统对接")
                                || this.saleLead.getMergeSource().split("-")[1].equals("微店")) {
                            this.textViewCreateReason.setText(this.saleLead.getMergeSource());
                            this.customer.setSource1(this.saleLead.getSource1());
                            this.customer.setSource2(this.saleLead.getSource2());
                            // mergeSource is rebuilt from the lead's source1 and source2, not
                            // copied from the lead's own mergeSource.
                            this.customer.setMergeSource(this.saleLead.getSource1() + "-" + this.saleLead.getSource2());
                        }
                        // The source stays editable unless its first part is 主机厂/集团导入 or 系统对接, or
                        // both its second part and createSource are 微店. Those sources are greyed
                        // and unclickable.
                        if (!this.saleLead.getMergeSource().split("-")[0].equals("主机厂/集团导入") && !this.saleLead.getMergeSource().split("-")[0].equals("系统对接") && (TextUtils.isEmpty(this.saleLead.getCreateSource()) || !this.saleLead.getMergeSource().split("-")[1].equals("微店") || !"微店".equals(this.saleLead.getCreateSource()))) {
                            this.textViewCreateReason.setTextColor(getResources().getColor(R.color.dark_gray));
                            this.textViewCreateReason.setClickable(true);
                        } else {
                            this.textViewCreateReason.setTextColor(getResources().getColor(R.color.colorUnable));
                            this.textViewCreateReason.setClickable(false);
                        }
                    }
                    // A lead serial id enables the model picker. The serial object comes from the
                    // local table and may be null.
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
                    // Only a name shown with no serial object: look it up by name. If it is still
                    // missing, setEditInfoSerialModeCanChoosed starts the remote model check.
                    if (this.serial == null && StringUtil.isNotEmpty(this.textViewSerial.getText().toString())) {
                        this.serial = SerialService.getInstance().getByName(this.textViewSerial.getText().toString());
                        if (this.serial == null) {
                            XLog.d("CustomerFormFragment initData 2 serial= null");
                            setEditInfoSerialModeCanChoosed();
                        }
                    }
                    // Reduces to a non-empty year name. The lead's model name is shown and looked
                    // up locally, and the picker is enabled only when the lookup finds it.
                    if ((StringUtil.isNotEmpty(this.saleLead.getSerialModelId()) || StringUtil.isNotEmpty(this.saleLead.getYearName())) && StringUtil.isNotEmpty(this.saleLead.getYearName())) {
                        this.textViewSerialModel.setText(this.saleLead.getYearName());
                        this.textViewSerialModelLable.setTextColor(getResources().getColor(R.color.side_bar));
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
                    // A null lead sex defaults to male before the radio button is set.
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
                    if (this.saleLead.getPrePayMode() != null) {
                        // prePayMode and preOrder are indexes into the fixed name arrays; a stored
                        // index outside them throws here.
                        this.textViewPrePayMode.setText(this.prePayModeNames[this.saleLead.getPrePayMode().intValue()]);
                    } else {
                        this.textViewPrePayMode.setText("");
                    }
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
                    // Lead area: the lead's own province, city and district first, then the first
                    // local customer's, then the company's, using the same three-level search as
                    // above.
                    if (this.cities != null) {
                        CharSequence[] provinces = new CharSequence[this.cities.size()];
                        for (int i = 0; i < this.cities.size(); i++) {
                            provinces[i] = this.cities.get(i).getValue();
                        }
                        int i;
                        if (StringUtil.isNotEmpty(this.saleLead.getProvince())) {
                            for (i = 0; i < provinces.length; i++) {
                                if (this.saleLead.getProvince().equals(provinces[i])) {
                                    this.province_spinner.setSelection(i);
                                    if (StringUtil.isNotEmpty(this.saleLead.getCity())) {
                                        CharSequence[] citys = new CharSequence[this.cities.get(i).getChild().size()];
                                        for (int ii = 0; ii < this.cities.get(i).getChild().size(); ii++) {
                                            citys[ii] = this.cities.get(i).getChild().get(ii).getValue();
                                        }
                                        for (int j = 0; j < citys.length; j++) {
                                            if (this.saleLead.getCity().equals(citys[j])) {
                                                this.city_spinner.setSelection(j);
                                                this.cityI = j;
                                                if (StringUtil.isNotEmpty(this.saleLead.getDistrict())) {
                                                    CharSequence[] countys = new CharSequence[this.cities.get(i).getChild().get(j).getChild().size()];
                                                    for (int iii = 0; iii < this.cities.get(i).getChild().get(j).getChild().size(); iii++) {
                                                        countys[iii] = this.cities.get(i).getChild().get(j).getChild().get(iii).getValue();
                                                    }
                                                    for (int k = 0; k < countys.length; k++) {
                                                        if (this.saleLead.getDistrict().equals(countys[k])) {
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
                                                    citys[ii] = this.cities.get(i).getChild().get(ii).getValue();
                                                }
                                                for (int j = 0; j < citys.length; j++) {
                                                    if (cc.getCity().equals(citys[j])) {
                                                        this.city_spinner.setSelection(j);
                                                        this.cityI = j;
                                                        if (StringUtil.isNotEmpty(cc.getDistrict())) {
                                                            CharSequence[] countys = new CharSequence[this.cities.get(i).getChild().get(j).getChild().size()];
                                                            for (int iii = 0; iii < this.cities.get(i).getChild().get(j).getChild().size(); iii++) {
                                                                countys[iii] = this.cities.get(i).getChild().get(j).getChild().get(iii).getValue();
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
                            } else if (StringUtil.isNotEmpty(App.getLoginUser().getCompanyProvince())) {
                                for (i = 0; i < provinces.length; i++) {
                                    if (App.getLoginUser().getCompanyProvince().equals(provinces[i])) {
                                        this.province_spinner.setSelection(i);
                                        if (StringUtil.isNotEmpty(App.getLoginUser().getCompanyCity())) {
                                            CharSequence[] citys = new CharSequence[this.cities.get(i).getChild().size()];
                                            for (int ii = 0; ii < this.cities.get(i).getChild().size(); ii++) {
                                                citys[ii] = this.cities.get(i).getChild().get(ii).getValue();
                                            }
                                            for (int j = 0; j < citys.length; j++) {
                                                // Same containment rule as above: only pos > 0
                                                // selects the city.
                                                int pos = App.getLoginUser().getCompanyCity().indexOf(citys[j].toString());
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
                // The lead's remote id replaces the saleleadId set earlier, which covers leads
                // loaded by local id.
                if (this.saleLead != null && StringUtil.isNotEmpty(this.saleLead.getRemoteId())) {
                    this.customer.setSaleleadId(this.saleLead.getRemoteId());
                }
            }
        } else {
            // Plain edits get the "修改客户" title, and the operate row is hidden.
            // The master layout is then re-anchored 49dp from the top with MATCH_PARENT width
            // and WRAP_CONTENT height.
            if (!StringUtil.isNotEmpty(this.buttonFromFlag) || !this.buttonFromFlag.equals("增换购按钮")) {
                setScreenTitle("修改客户");
                this.linearLayoutOperate.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, DensityUtil.dip2px(this, 49.0d), 0, 0);
                this.linearLayoutMaster.setLayoutParams(params);
            }
            // Edit mode starts here; the willing-level label switches to the enabled colour.
            this.textViewWillingLevel_.setTextColor(getResources().getColor(R.color.enable_color));
            // customer and customerAttention are separate loads of the same stored row. Attention
            // clicks act on customerAttention, and the save paths copy its flag back onto
            // customer.
            this.customer = CustomerService.getInstance().getByCustomerId(this.customerId);
            this.customerAttention = CustomerService.getInstance().getByCustomerId(this.customerId);
            if (this.customer != null && this.customer.getRemoteId() == null) {
            }
            if (this.customer != null) {
                this.editTextName.setText(this.customer.getName());
            }
            // The code below dereferences customer without a null check, so the stored row must
            // exist for this customerId.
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
            // Any exception in the source check is swallowed. A null mergeSource, or one without a
            // second part, leaves the source field's colour and clickability unchanged.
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
            // Deal customers skip loading car interest, offer and replacement values.
            if (!this.isDeal) {
                // 未知 is treated as no serial.
                if (StringUtil.isNotEmpty(this.customer.getSerial()) && !this.customer.getSerial().equals("未知")) {
                    this.originalSerial = this.customer.getSerial();
                    this.textViewSerial.setText(this.customer.getSerial());
                    this.serial = SerialService.getInstance().getByName(this.customer.getSerial());
                    setEditInfoSerialModeCanChoosed();
                } else {
                    this.originalSerial = "";
                }
                // A stored year name that matches no local model falls back to parsing modelStat.
                if (StringUtil.isNotEmpty(this.customer.getYearName()) && !this.customer.getYearName().equals("未知")) {
                    this.originalSerialModel = this.customer.getYearName();
                    this.textViewSerialModel.setText(this.customer.getYearName());
                    this.serialModelChoosed = SerialModelService.getInstance().getByName(this.customer.getYearName());
                    if (this.serialModelChoosed == null) {
                        analyModelStat(this.customer.getModelStat());
                    }
                } else {
                    analyModelStat(this.customer.getModelStat());
                }
                if (StringUtil.isNotEmpty(this.customer.getBackupModelStat()) && !this.customer.getBackupModelStat().equals("未知")) {
                    // backupModelStat reads "serial 20xx…". Splitting on " 20" gives the serial
                    // name first, and the second part with "20" restored gives the model. For
                    // example, "X 2019 Y" gives serial "X" and model "2019 Y".
                    this.backupCarType = SerialService.getInstance().getByName(this.customer.getBackupModelStat().split(" 20")[0]);
                    if (this.backupCarType != null) {
                        this.customer.setBackupCarTypeId(this.backupCarType.getId());
                    }
                    if (this.customer.getBackupModelStat().split(" 20").length > 1) {
                        this.backbupSerialModelChoosed = SerialModelService.getInstance().getByName("20" + this.customer.getBackupModelStat().split(" 20")[1]);
                    }
                    this.textViewBackupCarType.setText(this.customer.getBackupModelStat());
                }
                if (this.customer.getPrePayMode() != null) {
                    this.textViewPrePayMode.setText(this.prePayModeNames[this.customer.getPrePayMode().intValue()]);
                } else {
                    this.textViewPrePayMode.setText("");
                }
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
                // The replacement buy date is shown as year and month only.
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
            // Willing level is read-only when editing: its listener is removed and its text
            // greyed. setAllGray re-attaches the listener for deal customers.
            this.textViewWillingLevel.setOnClickListener(null);
            this.textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));
            this.textViewPhoneRed.setVisibility(View.INVISIBLE);
            if (!this.isDeal) {
                this.textViewWillingRed.setVisibility(View.INVISIBLE);
            }
            // initReplaceNo is raised so the radio check below takes the right listener branch. 置换
            // reaches 2 and goes through the Yes branch; any other value reaches 1 and goes
            // through the silent No branch.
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
                    // Values other than 置换 are normalised to 不置换.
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
                // Null replace: the fields are enabled, then checking No at initReplaceNo 1 runs
                // the silent No branch, which disables and clears them again.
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
            // The campaign text comes from the local campaign with the stored id; an unknown id
            // leaves it blank.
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
            if (this.customer.getBirthday() != null) {
                this.textViewYear.setText(Constants.SDF_Y.format(this.customer.getBirthday()));
                this.textViewMonth.setText(Constants.SDF_M.format(this.customer.getBirthday()));
                this.textViewDay.setText(Constants.SDF_D.format(this.customer.getBirthday()));
            }
            // Edit mode uses the stored province, city and district first, with the same
            // first-customer and company fallbacks.
            if (this.cities != null) {
                CharSequence[] provinces = new CharSequence[this.cities.size()];
                for (int i = 0; i < this.cities.size(); i++) {
                    provinces[i] = this.cities.get(i).getValue();
                }
                int i;
                if (StringUtil.isNotEmpty(this.customer.getProvince())) {
                    for (i = 0; i < provinces.length; i++) {
                        if (this.customer.getProvince().equals(provinces[i])) {
                            this.province_spinner.setSelection(i);
                            if (StringUtil.isNotEmpty(this.customer.getCity())) {
                                CharSequence[] citys = new CharSequence[this.cities.get(i).getChild().size()];
                                for (int ii = 0; ii < this.cities.get(i).getChild().size(); ii++) {
                                    citys[ii] = this.cities.get(i).getChild().get(ii).getValue();
                                }
                                for (int j = 0; j < citys.length; j++) {
                                    if (this.customer.getCity().equals(citys[j])) {
                                        this.city_spinner.setSelection(j);
                                        this.cityI = j;
                                        if (StringUtil.isNotEmpty(this.customer.getDistrict())) {
                                            CharSequence[] countys = new CharSequence[this.cities.get(i).getChild().get(j).getChild().size()];
                                            for (int iii = 0; iii < this.cities.get(i).getChild().get(j).getChild().size(); iii++) {
                                                countys[iii] = this.cities.get(i).getChild().get(j).getChild().get(iii).getValue();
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
                                            citys[ii] = this.cities.get(i).getChild().get(ii).getValue();
                                        }
                                        for (int j = 0; j < citys.length; j++) {
                                            if (cc.getCity().equals(citys[j])) {
                                                this.city_spinner.setSelection(j);
                                                this.cityI = j;
                                                if (StringUtil.isNotEmpty(cc.getDistrict())) {
                                                    CharSequence[] countys = new CharSequence[this.cities.get(i).getChild().get(j).getChild().size()];
                                                    for (int iii = 0; iii < this.cities.get(i).getChild().get(j).getChild().size(); iii++) {
                                                        countys[iii] = this.cities.get(i).getChild().get(j).getChild().get(iii).getValue();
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
                    } else if (StringUtil.isNotEmpty(App.getLoginUser().getCompanyProvince())) {
                        for (i = 0; i < provinces.length; i++) {
                            if (App.getLoginUser().getCompanyProvince().equals(provinces[i])) {
                                this.province_spinner.setSelection(i);
                                if (StringUtil.isNotEmpty(App.getLoginUser().getCompanyCity())) {
                                    CharSequence[] citys = new CharSequence[this.cities.get(i).getChild().size()];
                                    for (int ii = 0; ii < this.cities.get(i).getChild().size(); ii++) {
                                        citys[ii] = this.cities.get(i).getChild().get(ii).getValue();
                                    }
                                    for (int j = 0; j < citys.length; j++) {
                                        if (App.getLoginUser().getCompanyCity().indexOf(citys[j].toString()) > 0) {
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
            // Address, backup phone and weixin are set in both branches, so the fields show the
            // stored value or are empty.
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
            // A 战败客户 has no attention star. For others, the star reflects the stored attention
            // flag, with null treated as off.
            if ("战败客户".equals(this.customer.getStatus())) {
                this.imageViewAttention.setVisibility(View.GONE);
            } else {
                this.imageViewAttention.setVisibility(View.VISIBLE);
                if (this.customer.getAttention() == null || !this.customer.getAttention().booleanValue()) {
                    this.imageViewAttention.setImageResource(R.drawable.attention_no);
                } else {
                    this.imageViewAttention.setImageResource(R.drawable.attention_yes);
                }
            }
            // Deal customers get blank interest fields for the new purchase.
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
                // Every edit resets the name field to an opaque white background.
                CustomerInfoFormCreateWillingScreen.this.editTextName.setBackgroundColor(Color.WHITE);
                this.selectionStart = CustomerInfoFormCreateWillingScreen.this.editTextName.getSelectionStart();
                this.selectionEnd = CustomerInfoFormCreateWillingScreen.this.editTextName.getSelectionEnd();
                // len is how far the text exceeds 25. If the cursor is past that overflow, the
                // overflow just before the cursor is cut. For example, 27 characters with the
                // cursor at 27 give len 2, so 25..27 is deleted and 25 remain. Otherwise
                // everything before the cursor is deleted.
                int len = s.toString().length() - 25;
                if (this.temp.length() > 25) {
                    if (this.selectionStart - len >= 0) {
                        s.delete(this.selectionStart - len, this.selectionEnd);
                        this.selectionStart -= len;
                        this.selectionEnd -= len;
                        // setText re-enters this watcher; after the first branch the text holds at
                        // most 25 characters, so no further trim runs.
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
        // Sets the add/change-car flag for any customer opened by that button, and recounts the
        // filled core fields now that the form is populated.
        if (StringUtil.isNotEmpty(this.buttonFromFlag) && this.buttonFromFlag.equals("增换购按钮")) {
            this.fromFlag = "ContinueToAddOrChangCar";
            resetCheckNums();
        } else {
            XLog.d("buttonFromFlag 非增换购哦~~");
        }
        // initBase runs on its own HandlerThread rather than within initData.
        initBaseHandler();
        this.mGuideViewUtil = new GuideViewUtil(this, R.drawable.guide_view);
        // The guide preference is keyed by class name. Until it holds the class name,
        // initInputType leaves text fields with no input type until touched.
        SharedPreferences mGuideView_SP = getSharedPreferences(getClass().getName() + "GuideView", Context.MODE_PRIVATE);
        String guide_flag = mGuideView_SP.getString("Guide", null);
        XLog.d(getClass().getName());
        if (guide_flag == null || !guide_flag.equals(getClass().getName())) {
            // Saves the phone's input type before initInputType replaces it, so the touch handlers
            // can restore it.
            this.type = this.editTextPhone.getInputType();
            initInputType();
        }
    }


	/**
	 * Any message it receives triggers a full initBase; the message content is ignored.
	 * Every message, whatever its content, runs initBase on the thread of this handler's looper.
	 */
	class InitBaseHandler extends Handler {
		/**
		 * Handler on the calling thread's looper; initBaseHandler uses the looper-taking
		 * constructor instead.
		 */
		public InitBaseHandler() {
			super();
		}

		public InitBaseHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			initBase();
		}


	}

	/**
	 * Started by initBaseHandler and quit in onDestroy. Its looper runs initBase once for the
	 * single message sent.
	 */
	private HandlerThread handlerThread;

	/**
	 * Starts the thread, builds an InitBaseHandler on its looper and sends one empty message, so
	 * initBase runs on that thread.
	 */
	@SuppressWarnings("HardCodedStringLiteral")
	public void initBaseHandler() {
		// 创建一个HandlerThread并启动它
		handlerThread = new HandlerThread("handlerThreadCustomerInfoFormCreateWilling");
		handlerThread.start();
		// 创建Handler使用HandlerThread的Looper对象
		InitBaseHandler handler = new InitBaseHandler(handlerThread.getLooper());
		// 使用handler异步执行所需任务
		Message msg = handler.obtainMessage();
		msg.sendToTarget();
	}

	@Override
	public void onDestroy() {
		// Quitting stops the looper; messages still queued are dropped.
		if (handlerThread != null) {
			handlerThread.quit();
		}
		super.onDestroy();
	}

	/**
	 * Requests willing levels, age groups, the default marketing campaign and professions. Each
	 * success saves the items locally and rebuilds the matching name array, and most failures
	 * rebuild from local tables. onClick also calls it directly when an array is still empty,
	 * which repeats all four requests.
	 */
	@SuppressWarnings("HardCodedStringLiteral")
	private void initBase() {
		XLog.d("CustomerFormFragment initBase");
		WillingLevelRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {

			@SuppressWarnings("HardCodedStringLiteral")
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				try {
					List<WillingLevelDTO> list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<WillingLevelDTO>>() {
					}.getType());
					// Each entry is the name, four spaces, then represent or "- - - -".
					// showWillingLevelDialog cuts at the four spaces to recover the name.
					if (list != null && list.size() > 0) {
						List<String> willingLevelNameList = new ArrayList<>();
						for (WillingLevelDTO willingLevelDTO : list) {
							// Numeric strings may carry a fraction, and the text from the last "."
							// on is dropped: "7.00" becomes "7". times is trimmed the same way, or
							// set to "", only when gapDay is non-empty.
							if(StringUtil.isNotEmpty(willingLevelDTO.getGapDay())){
								// 去除下Java原生的.00
								int gapDayDotIndex = willingLevelDTO.getGapDay().lastIndexOf(".");
								if (gapDayDotIndex != -1) {
									willingLevelDTO.setGapDay(willingLevelDTO.getGapDay().substring(0, gapDayDotIndex));
								}
								if(StringUtil.isNotEmpty(willingLevelDTO.getTimes())){
									int timesDotIndex = willingLevelDTO.getTimes().lastIndexOf(".");
									if(timesDotIndex != -1){
										willingLevelDTO.setTimes(willingLevelDTO.getTimes().substring(0,timesDotIndex));
									}
								} else {
									willingLevelDTO.setTimes("");
								}

							}
							// Saved before its name is added, so the local table can feed the
							// failure path on a later run.
							WillingLevelService.getInstance().save(willingLevelDTO.toWillingLevel());
							if(StringUtil.isNotEmpty(willingLevelDTO.getRepresent())){
								willingLevelNameList.add(willingLevelDTO.getName() + "    " + willingLevelDTO.getRepresent());
							} else {
								willingLevelNameList.add(willingLevelDTO.getName() + "    " + "- - - -");
							}
						}
						willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
					}
				} catch (Exception e) {
					XLog.e(Log.getStackTraceString(e));
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Offline list: represent when present; O, F and O(订车) without represent are left
				// out. Otherwise the entry is a push schedule built from gapDay, times and
				// firstRetouch, or only a note on first-day pushing.
				List<WillingLevel> list = WillingLevelService.getInstance().loadAll();
				if (list != null && list.size() > 0) {
					List<String> willingLevelNameList = new ArrayList();
					for (WillingLevel willingLevel : list) {
						if(StringUtil.isNotEmpty(willingLevel.getRepresent())){
							willingLevelNameList.add(willingLevel.getName() + "    " + willingLevel.getRepresent());
						} else if("O".equals(willingLevel.getName()) || "F".equals(willingLevel.getName())
								|| "O(订车)".equals(willingLevel.getName()) && StringUtil.isNotEmpty(willingLevel.getName())){
							// O、F级别不加入列表
						} else if(StringUtil.isNotEmpty(willingLevel.getGapDay())){
							StringBuilder levelMsgSb = new StringBuilder("");
							if(willingLevel.getFirstRetouch() != null){
								// Schedule text: name, four spaces, push every gapDay days, times
								// in total, and whether a task is pushed on the card's first day.
								levelMsgSb.append(willingLevel.getName())
										.append("    ").append("每")
										.append(willingLevel.getGapDay()).append("天推送一次，")
										.append("共").append(willingLevel.getTimes()).append("次。")
										.append("建卡当天").append(willingLevel.getFirstRetouch() ? "推送任务" : "不推送任务");
							} else {

								levelMsgSb.append(willingLevel.getName())
										.append("    ").append("每")
										.append(willingLevel.getGapDay()).append("天推送一次，")
										.append("共").append(willingLevel.getTimes()).append("次。")
										.append("建卡当天不推送任务");
							}
							willingLevelNameList.add(levelMsgSb.toString());
						} else if(willingLevel.getFirstRetouch() != null){
							if(willingLevel.getFirstRetouch()){
								willingLevelNameList.add(willingLevel.getName() + "    " + "建卡当天推送任务");
							} else {
								willingLevelNameList.add(willingLevel.getName() + "    " + "——");
							}
						}
					}
					// Levels left out above are missing from the array, so they cannot be chosen
					// offline.
					willingLevelNames = willingLevelNameList.toArray(new String[willingLevelNameList.size()]);
				}
			}
		});

		AgeGroupRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // Age groups have no fallback on failure, and a parse error here is not caught.
                List<AgeGroupDTO> list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<AgeGroupDTO>>() {
                }.getType());
                if (list != null && list.size() > 0) {
                    List<String> ageGroupNameList = new ArrayList();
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
            }
        });

		MarketingCampaignRemoteService.getInstance().getDefault(new AsyncCallBack<Response<String>>() {

			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				Page<MarketingCampaignDTO> page = Constants.GSON_SDF.fromJson(response.getData(),
						new TypeToken<Page<MarketingCampaignDTO>>() {}.getType());
				// A total of 0 clears any campaign text.
				if (page.getTotal() == 0) {
					textViewMarketingCampaign.setText("");
				}
				// Only the first campaign is saved, and only when the local table is empty, so the
				// offline fallback has an entry; page.getData() must be non-null.
				int cnt = 0;
				for (MarketingCampaignDTO marketingCampaignDTO: page.getData()) {
					MarketingCampaign marketingCampaign = marketingCampaignDTO.toMarketingCampaign();
					if (cnt == 0) {
						if (MarketingCampaignService.getInstance().loadAll()!=null && MarketingCampaignService.getInstance().loadAll().size() == 0) {
							MarketingCampaignService.getInstance().save(marketingCampaign);//本地没有营销活动时保存第一条
						}
						cnt++;
					}
					// The first default campaign is applied only when no campaign text is shown
					// yet, so an edit-mode campaign stays.
					if (marketingCampaign.getIsDefault() && (textViewMarketingCampaign.getText()==null || "".equals(textViewMarketingCampaign.getText().toString()))) {
						customer.setCampaignId(marketingCampaign.getId());
                        textViewMarketingCampaign.setText(marketingCampaign.getName());
						textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
						// The campaign object is recorded here and in the offline fallback below.
						setMarketingCampaign(marketingCampaign);

						break;
					}
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// Offline: the same default rule applied to local campaigns.
				List<MarketingCampaign> list = MarketingCampaignService.getInstance().loadAll();
				if (list != null && list.size() > 0) {
					for (MarketingCampaign marketingCampaign : list) {
						if (marketingCampaign.getIsDefault() && (textViewMarketingCampaign.getText()==null || "".equals(textViewMarketingCampaign.getText().toString()))) {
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

		ProfessionRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {

			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				List<ProfessionDTO> list = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<ProfessionDTO>>() {
				}.getType());
				// Each profession is saved locally before its name is added, so the failure path
				// below can rebuild the list.
				if (list != null && list.size() > 0) {
					List<String> professionNameList = new ArrayList();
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
					List<String> professionNameList = new ArrayList();
					for (Profession profession : list) {
						professionNameList.add(profession.getName());
					}
					professionNames = professionNameList.toArray(new String[professionNameList.size()]);
				}
			}
		});
		
	}

	/**
	 * Stores the downloaded tree for loadSpinner and the later lookups.
	 */
	private void analyseCities(List<CitiesDTO> cities) {
		this.cities = cities;
	}

	private void setMarketingCampaign(MarketingCampaign marketingCampaign) {
		this.marketingCampaign = marketingCampaign;
	}

	/**
	 * Results are handled only when data is non-null, so a picker that returns no intent changes
	 * nothing. Cases match literal request codes.
	 */
	@SuppressWarnings("HardCodedStringLiteral")
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (requestCode) {
				case 0: // 车系
					String serialId = data.getStringExtra("key_serial_id");

					// Serial pick (0): clears the chosen model, shows the serial name, re-enables
					// the model picker and blanks its text.
					if (serialId == null) {
						UIUtil.toastLong("车系选择失败");
						return;
					}
					serial = SerialService.getInstance().load(serialId);
					serialModelChoosed = null;
					if (serial == null) {
						UIUtil.toastLong("车系选择失败");
						return;
					}
                    textViewSerial.setText(serial.getName());
					textViewSerial.setBackgroundColor(Color.WHITE);
                    textViewSerialModel.setEnabled(true);
					textViewSerialModel.setText("");
					setSerialModeCanChoosed();
					XLog.d("CustomerFormFragment onActivityResult RESULT_CODE_SERIAL ~~~~~ ");
					break;
				// Model pick (5): the text comes from the extra and the object from a local lookup
				// by id, which may be null.
				case 5: // 车型
					String serialModelName = data.getStringExtra("key_serial_model_name");
					String serialModelId = data.getStringExtra("key_serial_model_id");
					if (serialModelId == null ) {
						UIUtil.toastLong("车型选择失败");
						return;
					}
					serialModelChoosed = SerialModelService.getInstance().load(serialModelId);
					textViewSerialModel.setText(serialModelName);
					textViewSerialModel.setTextColor( getResources().getColor(R.color.dark_black));
					break;
				// Source pick (999): both levels are required, and mergeSource is stored as
				// "source1-source2".
				case 999: // 客户来源
					String sourcereason = data.getStringExtra("sourcereason");
					String subsourcereason = data.getStringExtra("subsourcereason");
					if (sourcereason == null || subsourcereason == null) {
						UIUtil.toastLong("客户来源选择失败，请重试");
						return;
					}
					customer.setSource1(sourcereason);
					customer.setSource2(subsourcereason);
					customer.setMergeSource(sourcereason + "-" + subsourcereason);
					textViewCreateReason.setText(sourcereason + "-" + subsourcereason);
					break;
				// Campaign pick (10): picking the campaign already set clears it, so the list acts
				// as a toggle.
				case 10: // 营销活动
					String marketingCampaignId = data.getStringExtra("key_customer_campaign_id");
					if (marketingCampaignId == null) {
						UIUtil.toastLong( "营销活动选择失败");
						return;
					}
					this.marketingCampaign = MarketingCampaignService.getInstance().load(marketingCampaignId);
					if (this.marketingCampaign == null) {
						UIUtil.toastLong("营销活动选择失败");
						return;
					}
					if (this.customer.getCampaignId() != null && this.customer.getCampaignId().equals(marketingCampaignId)) {
						customer.setCampaignId(null);
						textViewMarketingCampaign.setText("");
					} else {
						customer.setCampaignId(marketingCampaignId);
						textViewMarketingCampaign.setText(this.marketingCampaign.getName());
						textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
					}

					break;
				// Backup pick (66): always keeps the serial, and the model only when
				// key_has_serial_model is true; the text shows the more specific of the two.
				case 66: // 备用车型
					XLog.d("");
					String backupCarTypeId = data.getStringExtra("key_serial_id");
					if (backupCarTypeId == null) {
						UIUtil.toastLong("备用车型选择失败");
						return;
					}
					backupCarType = SerialService.getInstance().load(backupCarTypeId);
					backbupSerialModelChoosed = null;
					if (backupCarType == null) {
						UIUtil.toastLong("备用车型选择失败");
						return;
					}
					// 如果选了具体车型，则动态更新
					boolean hasSerialModel = data.getBooleanExtra("key_has_serial_model", false);
					XLog.d("customerFormFragment RESULT_CODE_BACKUP_CAR_TYPE hasSerialModel=" + hasSerialModel);
					if(hasSerialModel) {
						String serialModelIdBackup = data.getStringExtra("key_serial_model_id");
						backbupSerialModelChoosed = SerialModelService.getInstance().load(serialModelIdBackup);
						String serialModelNameBackup = data.getStringExtra("key_serial_model_name");
						XLog.d("customerFormFragment RESULT_CODE_BACKUP_CAR_TYPE serialModelIdBackup=" + serialModelIdBackup + ",serialModelNameBackup=" + serialModelNameBackup);
						data.getStringExtra("key_serial_model_color");
						textViewBackupCarType.setText(serialModelNameBackup);
					} else {
						textViewBackupCarType.setText(backupCarType.getName());
					}
					break;
				// 120 returns from the arrive-task screen after a plain create. Its customer
				// replaces this one, and a missing customer finishes the screen.
				case 120:
					// 修改客户
					Customer nCustomer = (Customer) data.getSerializableExtra("customer");
					if (nCustomer != null) {
						customer = nCustomer;
					} else {
						finish();
					}
					UIUtil.dismissLoadingDialog();
					break;
				// 220: add/change car; the returned history is uploaded through the conversion
				// path with fromFlag ContinueToAddOrChangCar.
				case 220:
					Customer cnCustomer = (Customer) data.getSerializableExtra("customer");
					History cHistory = (History) data.getSerializableExtra("history");
					if (cnCustomer!= null) {
						updateCustomerSaveHistory(cHistory, "ContinueToAddOrChangCar");
					}
					UIUtil.dismissLoadingDialog();
					break;
                // 230: introduce flow; the returned history goes through save, which checks the
                // phone again in mode 2.
                case 230:
                    Customer icnCustomer = (Customer) data.getSerializableExtra("customer");
                    History icHistory = (History) data.getSerializableExtra("history");
					save(icHistory);
                    break;
				default:
					break;
			}
		}
	}
    
    

	/**
	 * Dispatches by view id. Save, reach-store and reach-remark share lastClick, so any of them
	 * blocks the others for five seconds.
	 */
	public void onClick(View v) {
	    NBSEventTraceEngine.onClickEventEnter(v, this);
	    switch (v.getId()) {
            case R.id.image_view_customer_form_new_fragment_search:
                // Request 1 has no case in onActivityResult, so whatever the search screen returns
                // is not applied here.
                Intent intent = new Intent(CustomerInfoFormCreateWillingScreen.this, CustomerSearchListScreen.class);
                intent.putExtra("key_customer_phone", editTextPhone.getText().toString());
                startActivityForResult(intent, 1);
                break;
            case R.id.text_view_customer_info_form_create_willing_create_reason:
                startActivityForResult(new Intent(this,HistoryFormSourceScreen.class),999);
                break;
            case R.id.text_view_customer_info_form_create_willing_willing_level:

                // Until a request fills the list, a tap only restarts the loading; a later tap
                // shows the dialog.
                if(willingLevelNames.length == 0){
                    initBase();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (customer.getWillingLevel() != null) {
                    for (int i = 0; i < willingLevelNames.length; i++) {
                        if (willingLevelNames[i].equals(customer.getWillingLevel())) {
                            break;
                        }
                    }
                }
                showWillingLevelDialog();
                break;
            case R.id.text_view_customer_info_form_create_willing_buy_car_year:
                // An empty year opens the year-month picker. A set date asks whether to clear it,
                // which also nulls the customer's replacement date, or to pick again.
                if (textViewBuyCarYear.getText().toString().equals("")) {

                    showReplaceBuyOnYear();

                }else{

                    UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    textViewBuyCarYear.setText("");
                                    textViewBuyCarMonth.setText("");
                                    customer.setReplaceBuyOn(null);
                                }
                            }, "重新选择", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    showReplaceBuyOnYear();
                                }
                            }
                    );


                }
                break;

            case R.id.text_view_customer_info_form_create_willing_buy_car_month:
                // The month field opens the same year-month picker.
                if (textViewBuyCarMonth.getText().toString().equals("")) {
                    showReplaceBuyOnYear();
                }else{
                    UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    textViewBuyCarYear.setText("");
                                    textViewBuyCarMonth.setText("");
                                    customer.setReplaceBuyOn(null);
                                }
                            }, "重新选择", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                    showReplaceBuyOnYear();
                                }
                            }
                    );
                }

                break;

            case R.id.text_view_customer_info_form_create_willing_serial:
                // When hasOnlyOneBrand is set the serial list opens directly; otherwise a brand is
                // picked first. Both return under request 0.
                if (PreferencesUtil.getBoolean("hasOnlyOneBrand", false)) {
                    startActivityForResult(new Intent(this, SerialListScreen.class), 0);
                } else {
                    startActivityForResult(new Intent(this, BrandListScreen.class), 0);
                }
                break;
            case R.id.text_view_customer_info_form_create_willing_serial_model:
                //这个地方要判断  如果此车系下有车型 才显示 没有 就不显示
                if((serial == null && !isOriginalHasSerialModelOfSerial()) || (serial != null && serial.getHasModel() !=null && !serial.getHasModel()) ){
                    UIUtil.toastCenter("所选车系下没有对应的年款车型");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                Intent serialModelListScreen = new Intent(CustomerInfoFormCreateWillingScreen.this, SerialModelListScreen.class);
                // Without a serial object the list is opened by name only, and only when a name is
                // shown.
                if (serial != null){
                    serialModelListScreen.putExtra("serialId", serial.getId());
                    serialModelListScreen.putExtra("serialName", serial.getName());
                    startActivityForResult(serialModelListScreen, 5);
                }else {
                    if (StringUtil.isNotEmpty(textViewSerial.getText().toString())){
                        serialModelListScreen.putExtra("serialName", textViewSerial.getText().toString());
                        startActivityForResult(serialModelListScreen, 5);
                    }
                }
                break;

            case R.id.text_view_customer_info_form_create_willing_backupCarType:
                // Multi-brand setups open the brand list with fromBookingOrDelivery; single-brand
                // setups open the model-by-brand list. Both return under request 66.
                if (!PreferencesUtil.getBoolean("hasOnlyOneBrand")) {
                    Intent intentBrand = new Intent(this, BrandListScreen.class);
                    intentBrand.putExtra("fromBookingOrDelivery", true);
                    startActivityForResult(intentBrand, 66);
                } else {
                    startActivityForResult(new Intent(this, SerialModelByBrandListScreen.class), 66);
                }
                break;
            case R.id.text_view_customer_info_form_create_willing_pre_order:
                showPreOrderDialog();
                break;
            case R.id.text_view_customer_info_form_create_willing_pre_pay_mode:
                showPrePayModeDialog();
                break;
            case R.id.text_view_customer_info_form_create_willing_marketing_campaign:
                // With a campaign set, the list is limited to the user's company and preselects
                // the current one; otherwise all local campaigns are listed.
                if (customer.getCampaignId() != null) {
                    List<MarketingCampaign> items = MarketingCampaignService.getInstance().loadAllByComapanyId(App.getLoginUser().getCompanyId());
                    if(items.size() >0 ) {
                        intent = new Intent(this,MarketingCampaignListScreen.class);
                        intent.putExtra("key_customer_campaign_id", customer.getCampaignId());
                        startActivityForResult(intent, 10);
                    }else {
                        if (NetUtil.goodNet()) {
                        }
                        UIUtil.toastCenter("暂无营销活动");
                   }

                } else {
                    List<MarketingCampaign> items = MarketingCampaignService.getInstance().loadAll();
                    if (items.size() > 0) {
                        startActivityForResult(new Intent(this, MarketingCampaignListScreen.class), 10);
                    } else {
                        UIUtil.toastCenter("暂无营销活动");
                    }
                }

                break;
            case R.id.text_view_customer_info_form_create_willing_age_group:

                // Until the age groups are loaded, a tap only restarts the loading.
                if(ageGroupNames.length == 0){
                    initBase();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                if (customer.getAge() != null) {
                    for (int i = 0; i < ageGroupNames.length; i++) {
                        if (ageGroupNames[i].equals(customer.getAge())) {
                            break;
                        }
                    }
                }
                // PreDialog writes into textViewAgeGroup. The listener copies a matching name onto
                // customer, so a choice outside ageGroupNames changes only the text.
                new PreDialog(this, "选择年龄组", customer.getAge(), ageGroupNames, textViewAgeGroup,
                        new PreDialog.PreSaveListener() {
                            public boolean save(String Pre) {
                                if (Pre == null || "".equals(Pre)) {
                                    UIUtil.toastLong("请选择年龄组");
                                    return false;
                                }

                                textViewAgeGroup.setText(Pre);
                                for (int i = 0; i < ageGroupNames.length; i++) {
                                    if (Pre.equals(ageGroupNames[i])) {
                                        customer.setAge(ageGroupNames[i]);
                                    }
                                }

                                return true;
                            }

                        });

                break;

            case R.id.text_view_customer_info_form_create_willing_year:
                // Birthday fields: empty opens the date picker; otherwise the user can clear all
                // three parts and the stored birthday, or pick again.
                if (textViewYear.getText().toString().equals("")) {
                    showBirthDayYear();
                }else{
                    UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {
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
                            }
                    );

                }

                break;
            case R.id.text_view_customer_info_form_create_willing_month:
                if (textViewMonth.getText().toString().equals("")) {
                    showBirthDayYear();
                }else{

                    UIUtil.confirm(this, "提示", null, "取消选择", new DialogInterface.OnClickListener() {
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
                            }
                    );

                }
                break;
            case R.id.text_view_customer_info_form_create_willing_day:
                if (textViewDay.getText().toString().equals("")) {
                    showBirthDayYear();
                }else {
                    UIUtil.confirm(this, "提示", null, "取消选择",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    textViewYear.setText("");
                                    textViewMonth.setText("");
                                    textViewDay.setText("");
                                    customer.setBirthday(null);
                                }
                            }, "重新选择",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    showBirthDayYear();
                                }
                            }
                    );


                }
                break;
            case R.id.text_view_customer_info_form_create_willing_profession:

                // Until professions are loaded, a tap only restarts the loading.
                if(professionNames.length == 0){
                    initBase();
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                if (customer.getJob() != null) {
                    for (int i = 0; i < professionNames.length; i++) {
                        if (professionNames[i].equals(customer.getJob())) {
                            break;
                        }
                    }
                }
                // Same pattern as age groups: the text is set, and a matching name is copied onto
                // customer's job.
                new PreDialog(this, "选择职业", customer.getJob(), professionNames, textViewProfession,
                        new PreDialog.PreSaveListener() {
                            @Override
                            public boolean save(String Pre) {
                                if (Pre == null || "".equals(Pre)) {
                                    UIUtil.toastLong("请选择职业");
                                    return false;
                                }

                                textViewProfession.setText(Pre);
                                for (int i = 0; i < professionNames.length; i++) {
                                    if (Pre.equals(professionNames[i])) {
                                        customer.setJob(professionNames[i]);
                                    }
                                }

                                return true;
                            }

                        });
                break;
            case R.id.button_customer_info_form_create_willing_cancel:
                UIUtil.confirmExitCommon(this);
                break;
            case R.id.button_customer_info_form_create_willing_save:

                // Five-second guard shared with the two bottom buttons through lastClick.
                if (System.currentTimeMillis() - lastClick <= 5000L) {
                    UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                lastClick = System.currentTimeMillis();

                // Add/change-car and introduce saves need the network and stop here when offline.
                if (!NetUtil.goodNet() && StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("增换购按钮") ) {
                    UIUtil.toastCenter("增换购车操作需在联网条件下进行");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }
                if (!NetUtil.goodNet() && StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("转介绍按钮") ) {
                    UIUtil.toastCenter("介绍客户操作需在联网下进行");
                    NBSEventTraceEngine.onClickEventExit();
                    return;
                }

                // The add/change-car button uses the conversion path with the stored history or a
                // new one. Everything else goes through save with a fresh History.
                if (StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("增换购按钮") ) {
                    XLog.d("从上个页面增换购按钮调到的页面 做的保存");
                    if(history == null){
                        updateCustomerSaveHistory(new History(),"ContinueToAddOrChangCar");
                    }else {
                        updateCustomerSaveHistory(history,"ContinueToAddOrChangCar");
                    }
                }else  {
                    save(new History());
                }
                break;
        //到店
        case R.id.btn_customer_info_form_create_willing_reach_store:
            // Reach-store and reach-remark both validate through authenticationInfo, passing 1 or
            // 2 to choose the flag sent to the arrive-task screen.
            if (System.currentTimeMillis() - lastClick <= 5000L) {
                UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            lastClick = System.currentTimeMillis();

            authenticationInfo(1);
            break;
        //接待备注
        case R.id.btn_customer_info_form_create_willing_reach_remark:
            if (System.currentTimeMillis() - lastClick <= 5000L) {
                UIUtil.toastCenter("请耐心等待一下下，稍后再点击哦~");
                NBSEventTraceEngine.onClickEventExit();
                return;
            }
            lastClick = System.currentTimeMillis();
            authenticationInfo(2);
            break;
	    	case R.id.willing_help_btn_btn:
	    		// Opens the help dialog that explains the willing levels.
	    		new WillingLevelHelpInfoDialog(this,R.style.myDialogTheme).show();
	    		break;
            case R.id.image_view_customer_form_new_fragment_attention:
                // Unsaved customer: only the local flag toggles. Saved customer: the server
                // toggles it, and the icon changes only on status 0.
                if(customerId==0){//未保存，没有ID时
                    if(customer.getAttention() != null && customer.getAttention()){
                        imageViewAttention.setImageResource(R.drawable.attention_no);
                        customer.setAttention(false);
                    }else{
                        imageViewAttention.setImageResource(R.drawable.attention_yes);
                        if(customer.getAttention() == null){
                            customer.setAttention(true);
                        }else{
                            customer.setAttention(true);
                        }
                    }
                }else{//已有ID的客户 远程关注
                    CustomerRemoteService.getInstance().attention(customerAttention, new AsyncCallBack<Response<String>>() {
                        @Override
                        public void onSuccess(Response<String> response) {
                            super.onSuccess(response);
                            UIUtil.dismissLoadingDialog();
                            JsonParser jsonParser = new JsonParser();
                            // The response body must be a JSON object with an integer status; 0
                            // flips customerAttention and saves it locally.
                            JsonObject json = (JsonObject) jsonParser.parse(response.getData());
                            int status = json.get("status").getAsInt();
                            if (status == 0) {
                                if (customerAttention.getAttention() != null && customerAttention.getAttention()){
                                    imageViewAttention.setImageResource(R.drawable.attention_no);
                                    customerAttention.setAttention(false);
                                }else {
                                    imageViewAttention.setImageResource(R.drawable.attention_yes);
                                    customerAttention.setAttention(true);
                                }
                                CustomerService.getInstance().save(customerAttention);
                            } else {
                                UIUtil.toastCenter(Boolean.TRUE.equals(customer.getAttention())?"取消关注失败":"关注失败");
                            }
                        }
                        @Override
                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                            super.onFailure(t, errorNo, strMsg);
                        }
                    });
                }
                break;
	    }
	    NBSEventTraceEngine.onClickEventExit();
	}
	
    /**
     * 	展示意向等级
     */
    private void showWillingLevelDialog(){

        // Entries have the form name, four spaces, description, and the text before the spaces
        // becomes the level. An entry without four spaces makes indexOf return -1, and substring
        // then throws.
        new WillingLevelDialog(this, willingLevelNames,new WillingLevelDialog.WillingLevelSaveListener() {

            @Override
            public boolean save(String Pre) {
                if (Pre == null || "".equals(Pre)) {
                    UIUtil.toastLong("请选择意向等级");
                    return false;
                }

                textViewWillingLevel.setText(Pre.substring(0,Pre.indexOf("    ")));
                customer.setWillingLevel(Pre.substring(0,Pre.indexOf("    ")));
                textViewWillingLevel.setBackgroundColor(Color.WHITE);

                return true;
            }

        });
    }
    
    public boolean isDoSaving() {
        return doSaving;
    }

    public void setDoSaving(boolean doSaving) {
        this.doSaving = doSaving;
    }

	/**
	 * Fills the history's sync, customer, user and contact fields, then runs validatePhone in mode
	 * 2, which saves through saveCustomer(history) once checks pass. The history takes customer's
	 * phone as it is before validatePhone stores the typed number. A logged-in user is required.
	 */
	public void save(final History history) {
		if (editTextName.getText().toString().trim().equals("")) {
			UIUtil.toastCenter("姓名不能为空，请输入");
			editTextName.setBackgroundColor(Color.RED);
		} else {
			history.setIsSync(false);
			history.setCustomer(customer);
			history.setRemoteCustomerId(customer.getRemoteId());
			history.setUser(App.getLoginUser());
			history.setUserPhone(App.getLoginUser().getPhone());
			history.setContactOn(new Date());
			history.setCustomerPhone(customer.getPhone());
			validatePhone(2, history);
		}
	}

	/**
	 * History-free variant: validatePhone(2) saves through saveCustomer() once checks pass.
	 */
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
	 * Stores the given number and reports whether the normalised phone field differs from it.
	 */
	public boolean modifySave(String originalPhoneNum) {
		this.originalPhoneNum = originalPhoneNum;
		String phone = StringUtil.phoneNumber(StringUtil
				.stringFilter(editTextPhone.getText().toString().trim()));
		return !phone.equals(originalPhoneNum);
	}

	public String getOriginalPhoneNum() {
		XLog.d("getOriginalPhoneNum ="
				+ (originalPhoneNum == null ? "null" : originalPhoneNum));
		return originalPhoneNum;
	}

	/**
	 * Mode 1 is the live check from the phone watcher; mode 2 is the save check. Both normalise
	 * the number, look for local customer and lead duplicates, then query the server. Mode 2 saves
	 * through saveCustomer(history) after a clear answer or a failed request.
	 */
	private void validatePhone(final int type, final History history) {
		String phone = StringUtil.phoneNumber(editTextPhone.getText()
				.toString());
        if (type == 1) {
            // Mode 1 checks the format only at lengths 7, 10 or 11, so partial input does not
            // toast on every keystroke.
            if (phone.length() == 7 || phone.length() == 10|| phone.length() == 11) {
                if(!StringUtil.isPhoneNumber(editTextPhone.getText().toString())){
                    UIUtil.toastCenter("请输入正确格式的电话号码");
                    return;
                }
            }
        } else {
            editTextPhone.setBackgroundColor(Color.WHITE);
            // Mode 2 requires a valid format at any length.
            if (!StringUtil.isPhoneNumber(editTextPhone.getText().toString())) {
                UIUtil.toastCenter("请输入正确格式的电话号码");
                return;
            }
        }
		// Mode 2 also needs at least 6 digits; mode 1 skips the length rule.
		if (phone.length() < 6 && type != 1) {
			UIUtil.toastCenter("号码至少6位");
			editTextPhone.setBackgroundColor(Color.RED);
		} else {
			editTextPhone.setBackgroundColor(Color.WHITE);
			// The normalised number is stored on customer before any duplicate check.
			customer.setPhone(phone);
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
			// Duplicate checks run for introduce saves, with no history, with both arrive and
			// leave times, or with a history carrying no follow-up content. A history with content
			// but a missing time gets a toast naming the missing time, and nothing is saved.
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
						+ App.getLoginUser().getId());
				// A local match is a duplicate when this customer is new and the match has a
				// creator, or when both have ids and the ids differ.
				if ((customer.getId() == null
						&& searchCustomer != null
						&& searchCustomer.getCreator() != null
						&& searchCustomer.getCreator() != null ||

				(customer.getId() != null
						&& searchCustomer != null && searchCustomer.getId() != null
						&& customer.getId().intValue() != searchCustomer.getId()
								.intValue()))) {
					// Status decides the message: 有效客户 and 申请战败 read as intent customers, 订车申请战败
					// as an order customer, and others show their own status.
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
								&& App.getLoginUser().getId()
										.equals(searchCustomer.getConsultantId())) {
							// In the add/change-car flow, the user's own deal or kept customer
							// returns quietly: no toast and no save.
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
					// A red field and the visible search icon mark the duplicate, and the mode 2
					// save does not continue.
					editTextPhone.setBackgroundColor(Color.RED);
					imageViewSearch.setVisibility(View.VISIBLE);
				} else {
					editTextPhone.setBackgroundColor(Color.WHITE);
					imageViewSearch.setVisibility(View.GONE);
					// 判断电话号码在线索表中是否存在
					SaleLead saleLeadLocal = SaleLeadService.getInstance()
							.getByPhoneOwn(phone);
					// Outside lead conversion, any local lead with a user name blocks the number.
					if (StringUtil.isEmpty(saleleadId)
							&& saleLeadLocal != null
							&& saleLeadLocal.getUserName() != null
							&& App.getLoginUser() != null) {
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
						// While converting a lead, a local lead found for the typed number blocks
						// it when the lead's original phone differs from that lead's phone.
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
									@Override
									public void onSuccess(
											Response<CustomerDTO> response) {
										// hasValidated is set once any server answer arrives,
										// before it is examined.
										super.onSuccess(response);
										hasValidated = true;
										if (response != null
												&& response.getData() != null) {
											Customer customerRemote = response
													.getData().toCustomer();
											// The add/change-car flow ignores a server match and
											// ends without a warning or a save.
											if (getFromFlag() != null
													&& getFromFlag()
													.equals("ContinueToAddOrChangCar")) {
												return;
											}

											XLog.d("ooooooooooopppppp");
											String toast;
											// Server lead: blocks when no lead is being converted,
											// or when the lead belongs to someone else by
											// consultant or follower. && binds tighter than ||, so
											// each || joins a complete alternative.
											if (customerRemote.getType() != null
													&& "线索".equals(customerRemote
															.getType())) {
												if (saleleadId == null
														|| StringUtil
																.isNotEmpty(saleleadId)
														&& !customerRemote
																.getConsultantId()
																.equals(App
																		.getLoginUser()
																		.getId())
														&& (customerRemote
																.getHasUser() == null || !customerRemote
																.getHasUser())
														|| (StringUtil
																.isNotEmpty(saleleadId)
																&& !customerRemote
																		.getConsultantId()
																		.equals(App
																				.getLoginUser()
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
																		.getLoginUser()
																		.getId()))
												) {
													XLog.d("~~~~userId~~~~~"
															+ App.getLoginUser()
																	.getId());
													// 已有跟进人时提示创建人，否则提示顾问（无顾问时提示创建人）
													if (customerRemote
															.getHasUser() != null
															&& customerRemote
																	.getHasUser()) {
														// With a follower the toast names the creator;
														// otherwise the consultant, falling back to the
														// creator.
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
												// A server customer of another consultant blocks.
												// The user's own customer with no local remote id is
												// saved locally from the server and also blocks.
												if (customerRemote
														.getConsultantId() != null) {
													if (!customerRemote
															.getConsultantId()
															.equals(App
																	.getLoginUser()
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
										// A clear answer, or the user's own customer that already
										// has a remote id, reaches here; mode 2 then saves.
										if (type == 2) {
											saveCustomer(history);
										}
									}

									// 将后台客户写入本地并提示号码已存在
									private void showDuplicateToast(
											Customer customerRemote) {
										// Writes the server customer into the local store so the
										// customer list can show it; the phone stays red.
										CustomerService.getInstance().save(
												customerRemote);
										UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
										editTextPhone
												.setBackgroundColor(Color.RED);
									}

									@Override
									public void onFailure(Throwable t,
											int errorNo, String strMsg) {
										super.onFailure(t, errorNo, strMsg);
										// A failed request does not block a mode 2 save.
										if (type == 2) {
											saveCustomer(history);
										}
									}
								});
					}
				}
			} else if (history.getArriveOn() == null) {
				UIUtil.toastCenter("请选择添加到店的进店时间");
			} else {
				UIUtil.toastCenter("请选择添加到店的离店时间");
			}

		}
	}

	/**
	 * History-free check used by save(). A local match whose status is not one of the three intent
	 * or order statuses is allowed when the number exists under this customer's sale event.
	 */
	private void validatePhone(final int type) {
		String phone = StringUtil.phoneNumber(editTextPhone.getText()
				.toString().trim());
	
		if (type == 1) {
			if ((phone.length() == 7 || phone.length() == 10 || phone.length() == 11)
					&& ! StringUtil.isPhoneNumber(editTextPhone.getText()
							.toString())) {
				UIUtil.toastCenter("请输入正确格式的电话号码");
				return;
			}
		} else {
			editTextPhone.setBackgroundColor(Color.WHITE);

		}
		if (phone.length() < 6 && type != 1) {
			UIUtil.toastCenter("号码至少6位");
			editTextPhone.setBackgroundColor(Color.RED);
			return;
		} else {
			editTextPhone.setBackgroundColor(Color.WHITE);
		}

		Customer searchCustomer = CustomerService.getInstance()
				.getByPhoneOwn(phone, null);
		if (customer.getId() == null && searchCustomer != null
				&& searchCustomer.getCreator() != null
				&& searchCustomer.getCreator() != null
				|| customer.getId() != null && searchCustomer != null
				&& searchCustomer.getId() != null
				&& customer.getId().intValue() != searchCustomer.getId()
						.intValue()) {
			if (searchCustomer.getStatus().equals("有效客户")) {
				UIUtil.toastCenter(""
						+ (searchCustomer.getRoleName() == null ? "" : searchCustomer
								.getRoleName())
						+ ""
						+ searchCustomer.getConsultant() + "的意向客户");
			} else if (searchCustomer.getStatus().equals("申请战败")) {

				UIUtil.toastCenter(""
						+ (searchCustomer.getRoleName() == null ? "" : searchCustomer
								.getRoleName())
						+ ""
						+ searchCustomer.getConsultant()
						+ "的意向客户");

			} else if (searchCustomer.getStatus().equals("订车申请战败")) {

				UIUtil.toastCenter(""
						+ (searchCustomer.getRoleName() == null ? "" : searchCustomer
								.getRoleName())
						+ ""
						+ searchCustomer.getConsultant()
						+ "的订车客户");
			} else {
				// Without a sale event id, such a match blocks.
				if (!StringUtil.isNotEmpty(customer.getSaleEventId())) {
					UIUtil.toastCenter(""
							+ (searchCustomer.getRoleName() == null ? ""
									: searchCustomer.getRoleName())
							+ searchCustomer.getConsultant() + "的"
							+ searchCustomer.getStatus());
					editTextPhone.setBackgroundColor(Color.RED);
					return;
				}
				// Searches for the number within the customer's sale event; a hit treats the match
				// as this same record and lets the check continue.
				Customer searchByOwn = CustomerService.getInstance()
						.getByPhoneOwn(phone, customer.getSaleEventId());
				if (searchByOwn == null) {
					UIUtil.toastCenter(""
							+ (searchCustomer.getRoleName() == null ? ""
									: searchCustomer.getRoleName())
							+ searchCustomer.getConsultant() + "的"
							+ searchCustomer.getStatus());
					editTextPhone.setBackgroundColor(Color.RED);
					return;
				} else {

					// 该号码在本销售活动下已存在，文本框恢复为白色
					editTextPhone.setBackgroundColor(Color.WHITE);

					customer.setPhone(phone);

				}
			}
		} else {
			editTextPhone.setBackgroundColor(Color.WHITE);

			customer.setPhone(phone);

		}
		// Server check; in mode 2 its outcome decides whether saveCustomer() runs.
		CustomerRemoteService.getInstance().query(phone,
				new AsyncCallBack<Response<CustomerDTO>>() {

					@Override
					public void onSuccess(Response<CustomerDTO> response) {
						super.onSuccess(response);
						hasValidated = true;
						if (response != null && response.getData() != null) {
							Customer customerRemote = response.getData()
									.toCustomer();
							// 首先是如果这个电话存在，但是这个电话属于线索
							if (customerRemote.getType() != null
									&& "线索".equals(customerRemote.getType())) {

								// Any server lead blocks here, whoever holds it.
								UIUtil.toastCenter(""
										+ (customerRemote.getRoleName() == null ? ""
												: customerRemote.getRoleName())
										+ (customerRemote.getConsultant() != null ? customerRemote
												.getConsultant() : (customerRemote
												.getCreator() == null ? ""
												: customerRemote.getCreator()))
										+ "的线索");

								editTextPhone.setBackgroundColor(Color.RED);
								return;
							} else if (customerRemote.getConsultantId() != null) {
								// 判断该客户的顾问ID和当前顾问的ID是否相同
								if (customerRemote.getConsultantId().equals(
										App.getLoginUser().getId())) {
									// The user's own customer not yet linked locally is saved from
									// the server and stops the save; with a remote id it
									// continues.
									if (customer.getRemoteId() == null) {
										// 号码已存在，将后台数据保存到本地
										CustomerService.getInstance().save(
												customerRemote);

										UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
										editTextPhone
												.setBackgroundColor(Color.RED);
										return;
									}

								} else {
									if (customerRemote.getStatus().equals("有效客户")) {
										UIUtil.toastCenter(""
												+ (customerRemote.getRoleName() == null ? ""
														: customerRemote
																.getRoleName())
												+ (customerRemote
														.getConsultant() == null ? ""
														: customerRemote
																.getConsultant())
												+ "的意向客户");

									} else if (customerRemote.getStatus()
											.equals("申请战败")) {

										UIUtil.toastCenter(""
												+ (customerRemote.getRoleName() == null ? ""
														: customerRemote
																.getRoleName())
												+ (customerRemote
														.getConsultant() == null ? ""
														: customerRemote
																.getConsultant())
												+ "的意向客户");

									} else if (customerRemote.getStatus()
											.equals("订车申请战败")) {

										UIUtil.toastCenter(""
												+ (customerRemote.getRoleName() == null ? ""
														: customerRemote
																.getRoleName())
												+ (customerRemote
														.getConsultant() == null ? ""
														: customerRemote
																.getConsultant())
												+ "的订车客户");

									} else {
										UIUtil.toastCenter(""
												+ (customerRemote.getRoleName() == null ? ""
														: customerRemote
																.getRoleName())
												+ (customerRemote
														.getConsultant() == null ? ""
														: customerRemote
																.getConsultant())
												+ "的"
												+ customerRemote.getStatus());
									}
									return;
								}

							}
						} else {
							textViewOtherConsultant.setText("");
							textViewOtherConsultant.setVisibility(View.GONE);
						}
						// Mode 2 saves only when nothing above returned.
						if (type == 2) {
							saveCustomer();
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if (type == 2) {
							saveCustomer();
						}
					}
				});
	}
    /**
     * Validates the level, serial and replacement fields, copies the form onto customer and saves
     * it locally. It then creates the customer remotely together with the history when it has no
     * remote id, and updates it otherwise. Each failed check marks its field red and returns
     * before anything is saved.
     */
    private void saveCustomer(final History history) {

        textViewOtherConsultant.setVisibility(View.GONE);
        editTextPhone.setBackgroundColor(Color.WHITE);


        // 新建客户时意向等级不能为空
        if (customer.getRemoteId() == null && customer.getWillingLevel() == null) {
            UIUtil.toastCenter("意向等级不能为空，请输入");
            textViewWillingLevel.setBackgroundColor(Color.RED);
            textViewWillingLevel.requestFocus();
            UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
            return;
        }
        textViewWillingLevel.setBackgroundColor(Color.WHITE);

        if (editTextName != null)
            customer.setName(editTextName.getText().toString().trim());
        //意向车系
        if (!textViewSerial.getText().toString().equals("") && !textViewSerial.getText().toString().equals("未知")) {
            textViewSerial.setBackgroundColor(Color.WHITE);

        } else {
            UIUtil.toastCenter("请选择意向车系，请确认");
            textViewSerial.setBackgroundColor(Color.RED);
            textViewSerial.requestFocus();
            try {
                UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        // Copied only when the user picked in the spinners or no province was loaded; otherwise the
        // loaded values stay, as the spinners rest on their first entries when the tree arrived
        // after loading or lacks them. Province and city keep their old values when nothing is
        // selected, but district is cleared to "".
        if (areaPicked || StringUtil.isEmpty(customer.getProvince())) {
            if (province_spinner != null && province_spinner.getSelectedItem() != null)
                customer.setProvince(province_spinner.getSelectedItem().toString());
            if (city_spinner != null && city_spinner.getSelectedItem() != null)
                customer.setCity(city_spinner.getSelectedItem().toString());
            if (county_spinner != null && county_spinner.getSelectedItem() != null)
                customer.setDistrict(county_spinner.getSelectedItem().toString());
            else {
                customer.setDistrict("");
            }
        }

        if (textViewProfession.getText() != null && !"".equals(textViewProfession.getText().toString()))
            customer.setJob(textViewProfession.getText().toString());
        else{
            customer.setJob("");
        }

        if (displayAddress.getText() != null && !"".equals(displayAddress.getText().toString()))
            customer.setAddress(displayAddress.getText().toString());
        else{
            customer.setAddress("");
        }

        if (editTextBackupPhone.getText() != null && !"".equals(editTextBackupPhone.getText().toString()))
            customer.setBackupPhone(editTextBackupPhone.getText().toString());
        else{
            customer.setBackupPhone("");
        }

        if (editTextWeixin.getText() != null && !"".equals(editTextWeixin.getText().toString()))
            customer.setWeixin(editTextWeixin.getText().toString());
        else{
            customer.setWeixin("");
        }

        if (editTextQuoteInfo.getText() != null && !"".equals(editTextQuoteInfo.getText().toString()))
            customer.setQuoteInfo(editTextQuoteInfo.getText().toString());
        else{
            customer.setQuoteInfo("");
        }

        if (editTextPromotion.getText() != null && !"".equals(editTextPromotion.getText().toString()))
            customer.setPromotion(editTextPromotion.getText().toString());
        else{
            customer.setPromotion("");
        }

        // Stored as the index of the matching name; text that matches no name leaves the previous
        // value.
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

        // Requires replace to be set; initData sets it in every branch, and the radio listener on
        // each change.
        if(customer.getReplace().equals("置换")){
            if (StringUtil.isNotEmpty(editTextReplacementCarType.getText().toString())) {
                customer.setReplaceCarType(editTextReplacementCarType.getText().toString());
                editTextReplacementCarType.setBackgroundColor(Color.WHITE);
            } else {
                UIUtil.toastCenter("请输入置换车型，请确认");
                editTextReplacementCarType.setBackgroundColor(Color.RED);
                editTextReplacementCarType.requestFocus();
                try {
                    UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            // A date already set through the picker is enough; otherwise both the year and month
            // text are required.
            if (customer.getReplaceBuyOn() == null) {
                if (StringUtil.isEmpty(textViewBuyCarYear.getText().toString())) {
                    UIUtil.toastCenter("请选择购车年，请确认");
                    textViewBuyCarYear.setBackgroundColor(Color.RED);
                    textViewBuyCarYear.requestFocus();
                    try {
                        UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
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
                        UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    textViewBuyCarMonth.setBackgroundColor(Color.WHITE);
                }
            }
            if (StringUtil.isNotEmpty(editTextMileage.getText().toString())) {
                // parseInt throws on non-digit text or on values beyond the int range.
                customer.setReplaceMileage(Integer.parseInt(editTextMileage.getText().toString()));
                editTextMileage.setBackgroundColor(Color.WHITE);
            } else {
                UIUtil.toastCenter("请输入行驶里程，请确认");
                editTextMileage.setBackgroundColor(Color.RED);
                editTextMileage.requestFocus();
                try {
                    UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        }else{
            customer.setReplaceCarType(null);
            customer.setReplaceMileage(null);
            customer.setReplaceBuyOn(null);
        }

        // Any exception while copying the serial choices is reported as a missing serial.
        try {
            //处理意向车系的逻辑
            dealSerialAndSerailModeAndBackbupSerailMode();
        } catch (Exception e) {
            UIUtil.toastCenter("请选择意向车系，请确认");
            textViewSerial.setBackgroundColor(Color.RED);
            textViewSerial.requestFocus();
            try {
                UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return;
        }


        // marketingCampaign must be non-null whenever the campaign text is set.
        if (textViewMarketingCampaign.getText() != null && !"".equals(textViewMarketingCampaign.getText().toString())) {
            customer.setCampaignId(marketingCampaign.getId());
        }
        if (StringUtil.isNotEmpty(editTextCompareCar.getText().toString()))
            customer.setCompareCar(editTextCompareCar.getText().toString());
        if (StringUtil.isNotEmpty(editTextRemark.getText().toString()))
            customer.setRemarkB(editTextRemark.getText().toString());

        if (!TextUtils.isEmpty(textViewAgeGroup.getText().toString()))
            customer.setAge(textViewAgeGroup.getText().toString());
        else
            customer.setAge("");
        //判断是不是线索中的客户，将线索删除
        if (customer != null && !TextUtils.isEmpty(customer.getPhone())) {
            // When a lead holds this phone, or the customer was never uploaded, a serial id is
            // required; otherwise the save stops with a message.
            SaleLead saleLead = SaleLeadService.getInstance().getByPhoneOwn(customer.getPhone());
            if ((saleLead != null || StringUtil.isEmpty(customer.getRemoteId())) && TextUtils.isEmpty(customer.getSerialId())) {
                UIUtil.toastCenter("该车系在启用标准库中不存在，请重新选择后保存");
                return;
            } else {
                // A lead owned by the current user is deleted; the customer is still saved below.
                if (saleLead != null && StringUtil.isNotEmpty(saleLead.getUserId()) && App.getLoginUser() != null &&
                        StringUtil.isNotEmpty(App.getLoginUser().getId()) && saleLead.getUserId().equals(App.getLoginUser().getId())) {
                    SaleLeadService.getInstance().delete(saleLead);
                }
            }
        }


        // Marked unsynced before the local save; only a successful server reply sets it back to
        // true.
        customer.setIsSync(false);
        CustomerService.getInstance().save(customer);

        if (!isFinishing()) {
            try {
                UIUtil.showLoadingDialog(CustomerInfoFormCreateWillingScreen.this);
                UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        //判断是新建还是更新
        if (customer.getRemoteId() == null) {
            //新建
            history.setCustomer(customer);

            //判断是不是已存在的回访记录
            History historyLocal = HistoryService.getInstance().getBySave(history);
            // Reuses the id of a matching stored history, so the save writes onto that row.
            if (historyLocal != null) {
                history.setId(historyLocal.getId());
            }
            HistoryService.getInstance().save(history);

            // doSaving blocks a second create while one is in flight, and each callback clears it.
            if (isDoSaving()) {
                UIUtil.toastCenter("客户保存中，请稍后");
                return;
            } else {
                setDoSaving(true);

                // Sends customer, history, lead id and introducer id in one call; the reply
                // carries customerId and eventId.
                CustomerRemoteService.getInstance().addCustomerWithHistory(customer, history, saleleadId != null ? saleleadId : null, introducerId, new AsyncCallBack<Response<JsonObject>>() {
                    @Override
                    public void onSuccess(Response<JsonObject> response) {
                        super.onSuccess(response);
                        setDoSaving(false);
                        String customerId = null;
                        String eventId = null;
                        try {
                            // Missing keys throw here, leaving the ids null, which leads to the
                            // stored-locally branch below.
                            customerId = response.getData().get("customerId").getAsString();
                            eventId = response.getData().get("eventId").getAsString();
                        } catch (Exception e) {
                            UIUtil.toastCenter("暂存本地，稍后自动上传。");
                        }
                        if (!TextUtils.isEmpty(response.getMessage())) {
                            UIUtil.toastLongCenter("创建成功\n" + response.getMessage());
                        } else {
                            UIUtil.toastLongCenter("创建成功");
                        }

                        // With both ids present: mark synced, store the remote ids, set status 成交
                        // or 订车 from the history flags, stamp creation now, and save.
                        if (customerId != null && !customerId.equals("") && eventId != null && !eventId.equals("")) {
                            customer.setIsSync(true);
                            customer.setRemoteId(customerId);
                            customer.setSaleEventId(eventId);
                            //判断回访是否成交
                            if (history != null && history.getIsDeal() != null && history.getIsDeal()) {
                                customer.setStatus("成交");
                            } else if (history != null && history.getIsOrder() != null && history.getIsOrder()) {
                                customer.setStatus("订车");
                            }
                            customer.setCreatedOn(new Date());
                            customer.setCreatedOnStr(Constants.SDF_YMD.format(new Date()));
                            CustomerService.getInstance().save(customer);
                        } else {
                            UIUtil.toastCenter("暂存本地，稍后自动上传。");
                            XLog.d("****2 customerFormFragment:");
                        }
                        //删除本地的回访记录
                        HistoryService.getInstance().delete(history);

                        UIUtil.dismissLoadingDialog();
                        // Introduce flow: builds a history for the introducer and uploads it
                        // through addIntroducerHistory, which then opens the deal screen and
                        // finishes this one.
                        if (introducerId != null && introducerReason != null) {
                            Customer introducer;

                            if (StringUtil.isNotEmpty(conversionSaleEventId)) {
                                //传入销售事件号 则获取到这个销售事件所对应的介绍人
                                introducer = CustomerService.getInstance().getByRemoteIdOwn(introducerId, conversionSaleEventId);
                                XLog.d("DEVTAG 1 introducer introducer:" + (introducer == null ? "null" : "非 null"));
                                if (introducer == null) {
                                    introducer = customer;
                                }
                                XLog.d("DEVTAG 1 introducer id=" + introducer.getId() + ",name=" + introducer.getName() + ",saleEventId=" + introducer.getSaleEventId());
                            } else {
                                introducer = CustomerService.getInstance().getByRemoteIdOwn(introducerId, null);
                                XLog.d("DEVTAG 2 introducer id=" + introducer.getId() + ",name=" + introducer.getName() + ",saleEventId=" + introducer.getSaleEventId());
                            }

                            History introducerHistory = new History();

                            History history1 = null;
                            //若是已经添加时间线
                            if (introuduceHistoryId != null && introuduceHistoryId != 0 && introuduceHistoryId > 0) {
                                history1 = HistoryService.getInstance().load(introuduceHistoryId);
                            }
                            if (history1 != null) {
                                introducerHistory = history1;
                            } else {
                                introducerHistory.setContactOn(new Date());
                                introducerHistory.setCustomer(introducer);
                                introducerHistory.setRemoteCustomerId(introducer.getRemoteId());
                                introducerHistory.setCustomerPhone(introducer.getPhone());
                                introducerHistory.setUserPhone(App.getLoginUser().getPhone());
                                introducerHistory.setUser(App.getLoginUser());
                            }
                            introducerHistory.setDescription(introducerContent);
                            introducerHistory.setReason(introducerReason);
                            if (StringUtil.isNotEmpty(introducerCreateReason)) {
                                introducerHistory.setCreateReason(introducerCreateReason);
                                XLog.d("DEVTAG3 introducerCreateReason =" + introducerCreateReason);
                            } else {
                                XLog.d("DEVTAG4 introducerCreateReason = null");
                            }
                            introducerHistory.setIsSync(false);
                            if (StringUtil.isNotEmpty(fromFlag)) {
                                if (fromFlag.equals("CustomerFormNewScreen_Introduced")) {
                                    introducerHistory.setIntroducedName(editTextName.getText().toString().trim());
                                    introducerHistory.setIntroducedPhone(editTextPhone.getText().toString().trim());
                                }
                            }
                            if (conversionArriveOn != null)
                                introducerHistory.setArriveOn(new Date(conversionArriveOn));
                            if (conversionLeaveOn != null)
                                introducerHistory.setLeaveOn(new Date(conversionLeaveOn));
                            if (conversionStages != null)
                                introducerHistory.setStages(conversionStages);
                            if (conversionStageLabels != null)
                                introducerHistory.setStageLabels(conversionStageLabels);
                            if (StringUtil.isNotEmpty(conversionSaleEventId))
                                introducerHistory.setSaleEventId(conversionSaleEventId);

                            // The create reason ends up as introducerCreateReason when that is
                            // non-empty, otherwise conversionReason when that is non-empty,
                            // because of the order of these assignments.
                            if (StringUtil.isNotEmpty(getConversionReason()))
                                introducerHistory.setCreateReason(getConversionReason());

                            if (StringUtil.isNotEmpty(getIntroducerCreateReason()))
                                introducerHistory.setCreateReason(getIntroducerCreateReason());
                            // Introduced name and phone come from the form whenever they are
                            // non-empty, in any flow.
                            if (StringUtil.isNotEmpty(editTextName.getText().toString())) {
                                introducerHistory.setIntroducedName(editTextName.getText().toString().trim());
                            }
                            if (StringUtil.isNotEmpty(editTextPhone.getText().toString())) {
                                introducerHistory.setIntroducedPhone(editTextPhone.getText().toString().trim());
                            }

                            addIntroducerHistory(introducerHistory);

                        }

                        try {
                            Intent intentRefresh = new Intent();
                            intentRefresh.putExtra("data", "刷新");
                            if (!TextUtils.isEmpty(response.getMessage())) {
                                if (!TextUtils.isEmpty(eventId)) {
                                    UIUtil.toastLongCenter("创建成功\n" + response.getMessage());
                                }
                            } else {
                                UIUtil.toastLongCenter("创建成功");
                            }
                            // The introduce flow closes the history and arrive-task screens here
                            // and leaves finishing to addIntroducerHistory. Other flows finish
                            // with result 5 and close the other screens through their static
                            // instance fields.
                            if (introducerId != null && introducerReason != null) {
                                if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
                                    CustomerInfoVehicleHistoryFormScreen.instance.setResult(RESULT_OK, intentRefresh);
                                    CustomerInfoVehicleHistoryFormScreen.instance.finish();
                                }
                                if (AddArriveTaskScreen.instance != null) {
                                    AddArriveTaskScreen.instance.setResult(RESULT_OK, intentRefresh);
                                    AddArriveTaskScreen.instance.finish();
                                }
                            } else {
                                XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 1");
                                setResult(5);
                                finish();

                                if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
                                    CustomerInfoVehicleHistoryFormScreen.instance.setResult(RESULT_OK, intentRefresh);
                                    CustomerInfoVehicleHistoryFormScreen.instance.finish();
                                }

                                if (CustomerInfoFormCreateWillingAddArriveTaskScreen.instance != null) {
                                    CustomerInfoFormCreateWillingAddArriveTaskScreen.instance.setResult(RESULT_OK, intentRefresh);
                                    CustomerInfoFormCreateWillingAddArriveTaskScreen.instance.finish();
                                }


                                if (DashboardCustomerSaleLeadListScreen.instance != null) {
                                    DashboardCustomerSaleLeadListScreen.instance.setResult(RESULT_OK, intentRefresh);
                                    DashboardCustomerSaleLeadListScreen.instance.finish();
                                }

                                if (SaleLeadInfoOperateNewScreen.instance != null) {
                                    SaleLeadInfoOperateNewScreen.instance.setResult(RESULT_OK, intentRefresh);
                                    SaleLeadInfoOperateNewScreen.instance.finish();
                                }
                            }
                        } catch (Exception e1) {
                            setDoSaving(false);
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        // A server message other than the network one deletes the local customer;
                        // the network message or no message keeps it for a later upload.
                        super.onFailure(t, errorNo, strMsg);

                        UIUtil.toastLong("暂存本地，稍后自动上传。");
                        setDoSaving(false);

                        try {
                            XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 2");
                            if (!TextUtils.isEmpty(strMsg)) {
                                if (strMsg.equals("请检查网络连接")) {
                                    UIUtil.toastLong("暂存本地，稍后自动上传。");
                                } else {
                                    UIUtil.toastLong(strMsg);
                                    CustomerService.getInstance().delete(customer);
                                }
                            } else {
                                UIUtil.toastLong("暂存本地，稍后自动上传。");
                            }
                            setResult(5);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Histories without a reason are deleted locally on failure.
                        if (history.getReason() == null) {
                            HistoryService.getInstance().delete(history);
                        }

                        UIUtil.dismissLoadingDialog();

                        try {
                            finish();

                            Intent intentRefresh1 = new Intent();
                            intentRefresh1.putExtra("data", "刷新");
                            if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
                                CustomerInfoVehicleHistoryFormScreen.instance.setResult(RESULT_OK, intentRefresh1);
                                CustomerInfoVehicleHistoryFormScreen.instance.finish();
                            }
                            if (CustomerInfoFormCreateWillingAddArriveTaskScreen.instance != null) {
                                CustomerInfoFormCreateWillingAddArriveTaskScreen.instance.setResult(RESULT_OK, intentRefresh1);
                                CustomerInfoFormCreateWillingAddArriveTaskScreen.instance.finish();
                            }
                        } catch (Exception e) {
                            setDoSaving(false);
                            e.printStackTrace();
                        }
                    }
                });
            }
        } else {
            //更新
            CustomerRemoteService.getInstance().update(customer, null, new AsyncCallBack<Response<String>>() {
                // Existing customers are updated without the history, and the screen finishes with
                // result 5 whether the update succeeds or fails.
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    customer.setIsSync(true);
                    CustomerService.getInstance().save(customer);
                    UIUtil.dismissLoadingDialog();

                    try {
                        XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 3");
                        setResult(5);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);

                    UIUtil.toastLong("暂存本地，稍后自动上传。");
                    UIUtil.dismissLoadingDialog();

                    try {
                        XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 4");
                        setResult(5);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });

        }
    }
	/**
	 * Sets result 5 without finishing.
	 */
	public void cancel(){
		try {
			XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 5");
			setResult(5);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	//保存客户数据，并同步到网络
	private void saveCustomer() {
		// History-free save used by save(). New customers need a source and a level, and every
		// customer needs a serial and complete replacement fields. The form is then copied and
		// saved locally, and only customers with a remote id are updated on the server.
		textViewOtherConsultant.setVisibility(View.GONE);
		editTextPhone.setBackgroundColor(Color.WHITE);
		if(customer.getRemoteId() == null && customer.getSource1() == null){
			UIUtil.toastCenter("客户来源不能为空，请输入");
			textViewCreateReason.setBackgroundColor(Color.RED);
			textViewCreateReason.requestFocus();
			UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
		}else{
		textViewCreateReason.setBackgroundColor(Color.WHITE);
		if(customer.getRemoteId() == null && customer.getWillingLevel() == null){
			UIUtil.toastCenter("意向等级不能为空，请输入");
			textViewWillingLevel.setBackgroundColor(Color.RED);
			textViewWillingLevel.requestFocus();
			UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
		}else{
			textViewWillingLevel.setBackgroundColor(Color.WHITE);
			customer.setName(editTextName.getText().toString().trim());
			if (!textViewSerial.getText().toString().equals("") && !textViewSerial.getText().toString().equals("未知") ) {
				textViewSerial.setBackgroundColor(Color.WHITE);
				try {
					dealSerialAndSerailModeAndBackbupSerailMode();
				} catch (Exception e1) {
					UIUtil.toastCenter("请选择意向车系，请确认");
					textViewSerial.setBackgroundColor(Color.RED);
					textViewSerial.requestFocus();
					try {
						UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
					} catch (Exception e11) {
						e11.printStackTrace();
					}
					return;
				}
				if(customer.getReplace() != null){
					if(customer.getReplace().equals("置换")){
						if (StringUtil.isNotEmpty(editTextReplacementCarType.getText().toString()) ) {
							customer.setReplaceCarType(editTextReplacementCarType.getText().toString());
							editTextReplacementCarType.setBackgroundColor(Color.WHITE);
						} else {
							UIUtil.toastCenter("请输入置换车型，请确认");
							editTextReplacementCarType.setBackgroundColor(Color.RED);
							editTextReplacementCarType.requestFocus();
							try {
								UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							return;
						}
						
						if (customer.getReplaceBuyOn() == null) {
							if ( StringUtil.isEmpty(textViewBuyCarYear.getText().toString()) ) {
								UIUtil.toastCenter("请选择购车年，请确认");
								textViewBuyCarYear.setBackgroundColor(Color.RED);
								textViewBuyCarYear.requestFocus();
								UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
								return;
							} else {
								textViewBuyCarYear.setBackgroundColor(Color.WHITE);
							}
							
							if ( StringUtil.isEmpty(textViewBuyCarMonth.getText().toString())) {
								UIUtil.toastCenter("请选择购车月，请确认");
								textViewBuyCarMonth.setBackgroundColor(Color.RED);
								textViewBuyCarMonth.requestFocus();
								UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
								return;
							} else {
								textViewBuyCarMonth.setBackgroundColor(Color.WHITE);
							}
						} // customer.getReplaceBuyOn == null
						
						if (StringUtil.isNotEmpty(editTextMileage.getText().toString())) {
							customer.setReplaceMileage(Integer.parseInt(editTextMileage.getText().toString()));
							editTextMileage.setBackgroundColor(Color.WHITE);
						} else {
							UIUtil.toastCenter("请输入行驶里程，请确认");
							editTextMileage.setBackgroundColor(Color.RED);
							editTextMileage.requestFocus();
							UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
							return ;
						}
					}else{
						customer.setReplaceCarType("");
						customer.setReplaceMileage(null);
					}
				}
				
				if (textViewProfession.getText() != null && !"".equals(textViewProfession.getText().toString())) {
					customer.setJob(textViewProfession.getText().toString());
				} else {
					customer.setJob(""); //本地更新
			}
				
				if (editTextBackupPhone.getText() != null && !"".equals(editTextBackupPhone.getText().toString())) {
						customer.setBackupPhone(editTextBackupPhone.getText().toString());	
				} else {
					customer.setBackupPhone(""); 
				}
				//微信
				if (editTextWeixin.getText() != null && !"".equals(editTextWeixin.getText().toString())) {
					customer.setWeixin(editTextWeixin.getText().toString());
				} else {
					customer.setWeixin("");
				}
				//报价信息
				if (editTextQuoteInfo.getText() != null && !"".equals(editTextQuoteInfo.getText().toString())) {
					customer.setQuoteInfo(editTextQuoteInfo.getText().toString());
				} else {
					customer.setQuoteInfo("");
				}
				//优惠信息
				if (editTextPromotion.getText() != null && !"".equals(editTextPromotion.getText().toString())) {
					customer.setPromotion(editTextPromotion.getText().toString());
				} else {
					customer.setPromotion("");
				}
				//预付款
				if (textViewPrePayMode.getText() != null && !"".equals(textViewPrePayMode.getText().toString())) {
					for (int i = 0; i < prePayModeNames.length; i++) {
						if ( textViewPrePayMode.getText().toString().equals(prePayModeNames[i])) {
							customer.setPrePayMode(i);
						}
					}
				}
				//是否预约
				if (textViewPreOrder.getText() != null && !"".equals(textViewPreOrder.getText().toString())) {
					for (int i = 0; i < preOrderNames.length; i++) {
						if ( textViewPreOrder.getText().toString().equals(preOrderNames[i])) {
							customer.setPreOrder(i);
						}
					}
				}
				// 省市县: copied only when the user picked in the spinners or no province was loaded
				if (areaPicked || StringUtil.isEmpty(customer.getProvince())) {
					if ( province_spinner != null && province_spinner.getSelectedItem() != null) {
						customer.setProvince(province_spinner.getSelectedItem().toString());// 本地
					}
					if ( city_spinner != null && city_spinner.getSelectedItem() != null) {
						customer.setCity(city_spinner.getSelectedItem().toString());// 本地
					}
					if ( county_spinner != null && county_spinner.getSelectedItem() != null) {
						customer.setDistrict(county_spinner.getSelectedItem().toString());// 本地
					} else {
						customer.setDistrict("");
					}
				}
				if ( textViewProfession.getText() != null && !"".equals(textViewProfession.getText().toString())) {
					customer.setJob(textViewProfession.getText().toString());
				} else {
					customer.setJob("");
				}
				if ( displayAddress.getText() != null && !"".equals(displayAddress.getText().toString())) {
					customer.setAddress(displayAddress.getText().toString());
				} else {
					customer.setAddress("");
				}
				if ( textViewMarketingCampaign.getText() != null && !"".equals(textViewMarketingCampaign.getText().toString())) {
					customer.setCampaignId(marketingCampaign.getId());
				}
				if (StringUtil.isNotEmpty(editTextCompareCar.getText().toString())) {
					customer.setCompareCar(editTextCompareCar.getText().toString());
				} else {
					customer.setCompareCar("");
				}
				// 获得备注
				if (StringUtil.isNotEmpty(editTextRemark.getText().toString())) {
					customer.setRemarkB(editTextRemark.getText().toString());
				} else {
					customer.setRemarkB("");
				}

				// customerAttention must be non-null here; initData loads it only in edit mode.
				customer.setAttention(customerAttention.getAttention());
				// 保存创建客户的时间
				customer.setCreatedOn(new Date());
				customer.setIsSync(false);
				if(StringUtil.isEmpty(customer.getRemoteId())){
					if(App.getLoginUser() != null && StringUtil.isNotEmpty(App.getLoginUser().getId())){
						customer.setUserId(App.getLoginUser().getId());
						customer.setConsultantId(App.getLoginUser().getId());
						customer.setConsultant(App.getLoginUser().getName());
					}
				}
				// 保存客户
				CustomerService.getInstance().save(customer);
				SaleLead saleLead = SaleLeadService.getInstance().getByPhoneOwn(customer.getPhone());
				XLog.d("CustomerFormFragment saveCustomer saleLead 1=:" + (saleLead == null ? "null" : saleLead.getName()+","+saleLead.getPhone()+","+saleLead.getUserId()) + ",customer.getPhone()=" + customer.getPhone());
				if(saleLead != null && StringUtil.isNotEmpty(saleLead.getUserId()) && App.getLoginUser() != null && StringUtil.isNotEmpty(App.getLoginUser().getId()) && saleLead.getUserId().equals(App.getLoginUser().getId())){
					SaleLeadService.getInstance().delete(saleLead);
				}
				try {
					if(!isFinishing()){
						UIUtil.showLoadingDialog(CustomerInfoFormCreateWillingScreen.this);
						UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// A customer without a remote id stays saved locally only; nothing is sent from
				// this method for it.
				if (customer.getRemoteId() != null) { // 已经同步到服务器
					CustomerRemoteService.getInstance().update(customer,backupPhone,new AsyncCallBack<Response<String>>(){
						@Override
						public void onSuccess(Response<String> strResp) {
							super.onSuccess(strResp);
							customer.setIsSync(true);
							CustomerService.getInstance().save(customer);
							UIUtil.dismissLoadingDialog();
							try {
								 // A changed phone finishes with result 8 instead of 5.
								 if(StringUtil.isNotEmpty(getOriginalPhoneNum()) && modifySave(getOriginalPhoneNum())){
									 XLog.d("客户的电话号码被修改了~~~");
									 setResult(8);
									 finish();
								 }else{
									 XLog.d("客户的电话号码未被修改了");
									 XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 6");
									 setResult(5);
									 finish();
								 }
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							UIUtil.toastCenter("暂存本地，稍后自动上传。");
							XLog.d("999999999999 onFailure");
							UIUtil.dismissLoadingDialog();
							try {
								XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 7");
								setResult(5);
								finish();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
				}
			}else{
				UIUtil.toastCenter("请选择意向车系，请确认");
				textViewSerial.setBackgroundColor(Color.RED);
				textViewSerial.requestFocus();
				UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
			}
			}
		}
		}
	
	/**
	 * 生日日期选择对话框
	 */
	protected void showBirthDayYear() {
		// The picker returns a Date. Returning false for a Date after todayZero refuses it with a
		// toast; otherwise year, month and day are shown and the birthday is stored.
		UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date gs) {
				if (gs.after(todayZero)) {
					UIUtil.toastLong("不能选择今日之后的日期！");
					return false;
				} else {
					textViewYear.setText(Constants.SDF_Y.format(gs));
					textViewMonth.setText(Constants.SDF_M.format(gs));
					textViewDay.setText(Constants.SDF_D.format(gs));
					customer.setBirthday(gs);
					return true;
				}
			}
		},0);
	}
	
	/**
	 * Stores the first day of the picked month. The year and month are read back from the text
	 * fields and rebuilt with Calendar, whose months start at 0, hence month - 1: month text "05"
	 * gives month index 4, day 1. Both texts must parse as integers.
	 */
	protected void showReplaceBuyOnYear() {
		UIUtil.date(this, null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date gs) {
				if (gs.after(todayZero)) {
					UIUtil.toastLong("不能选择今日之后的日期！");
					return false;
				} else {
					textViewBuyCarYear.setText(Constants.SDF_Y.format(gs));
					textViewBuyCarMonth.setText(Constants.SDF_M.format(gs));
					
					int year = Integer.parseInt(textViewBuyCarYear.getText().toString());
					int month = Integer.parseInt(textViewBuyCarMonth.getText().toString());
					int day = 1;
					Calendar c = Calendar.getInstance(); 
					c.set(year, month - 1, day);
					Date date = c.getTime();	
					customer.setReplaceBuyOn(date); 
					return true;
				}
			}
		},0,2);
	}

	/**
	 * Conversion entry point. It requires a name and a source, fills the history's sync, user,
	 * contact and phone fields, then either uses the phone as is (add/change car) or checks it
	 * with conversionValidatePhone.
	 */
	public void updateCustomerSaveHistory(final History history) {
		if (editTextName.getText().toString().trim().equals("")) {
			UIUtil.toastCenter("姓名不能为空，请输入");
			editTextName.setBackgroundColor(Color.RED);
			editTextName.requestFocus();
		} else {
			editTextName.setBackgroundColor(Color.WHITE);

			if ( StringUtil.isEmpty(textViewCreateReason.getText().toString()) 
					|| "-".equals(textViewCreateReason.getText().toString()) ) {
				UIUtil.toastCenter("请填写客户来源");
				textViewCreateReason.setBackgroundColor(Color.RED);
			} else {
				textViewCreateReason.setBackgroundColor(Color.WHITE);
				history.setIsSync(false);
				history.setRemoteCustomerId(customer.getRemoteId());
				history.setUser(App.getLoginUser());
				// App.getLoginUser() must be non-null here. It is dereferenced without a check.
				history.setUserPhone(App.getLoginUser().getPhone());
				history.setContactOn(new Date());
				history.setCustomerPhone(customer.getPhone());
				
				if(fromFlag != null && fromFlag.equals("ContinueToAddOrChangCar")){
						// The add/change-car flow keeps the existing number, normalises it and
						// goes straight to the upload without duplicate checks.
						String phone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextPhone.getText().toString().trim()));
						editTextPhone.setText(phone);
						customer.setPhone(phone);
						updateCustomerWithAddHistory(history);
				}else{
					conversionValidatePhone(2,history);
				}
			}
		}
	}

	/**
	 * Sets fromFlag first, so the one-argument method takes the branch for that flow.
	 */
	public void updateCustomerSaveHistory(History history,String fromFlag) {
		setFromFlag(fromFlag);
		updateCustomerSaveHistory(history);
	}
    
    
    /**
    *<pre>使用说明：转化客户判断是否手机号为空调用此方法（主要是判断非空和手机唯一性）</pre>
    */
   private void conversionValidatePhone(final int type, final History history) {
       // Normalises the number and writes it back into the field, needs at least 6 digits, and
       // then checks local customers within the customer's sale event before querying the server.
       String other_consultant_phone = StringUtil.stringFilter(editTextPhone.getText().toString().trim());
       String phone = StringUtil.phoneNumber(other_consultant_phone);
       editTextPhone.setText(phone);
       final int length = phone.length();
       if (length < 6) {
           UIUtil.toastCenter("号码至少6位");
           editTextPhone.setBackgroundColor(Color.RED);
           return;
       } else { 
           editTextPhone.setBackgroundColor(Color.WHITE);
       }
       
       customer.setPhone(phone);

       final Customer searchCustomer = CustomerService.getInstance().getByPhoneOwn(phone, customer.getSaleEventId());
       // With a new customer any local match blocks; with ids, only a different row blocks.
       if(customer.getId() == null && searchCustomer != null 
          || customer.getId() != null && searchCustomer != null && (searchCustomer.getId() != null && customer.getId().intValue() != searchCustomer.getId().intValue())) {
           UIUtil.toastCenter((searchCustomer.getRoleName() != null ? searchCustomer.getRoleName() : "") +
                           App.getLoginUser().getName() +
                           "的" +
                           searchCustomer.getStatus());
           editTextPhone.setBackgroundColor(Color.RED);
           return;
       } else{
    	   textViewOtherConsultant.setText("");
           textViewOtherConsultant.setVisibility(View.GONE);
           
           editTextPhone.setBackgroundColor(Color.WHITE);
           //本地客户库不存在就查询远程接口 看是否已经存在其他置业顾问名下
           CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<Response<CustomerDTO>>() {
               @Override
               public void onSuccess(Response<CustomerDTO> respone) {
                   super.onSuccess(respone);
                   hasValidated = true;
                   if (respone != null && respone.getData() != null) {
                       Customer customerRemote = respone.getData().toCustomer();
                       // Server leads block only when no lead is being converted.
                       if(customerRemote.getType() != null
                    		   && "线索".equals(customerRemote.getType())
                    		   && saleleadId == null){
                    	   UIUtil.toastCenter((customerRemote.getRoleName() != null ? customerRemote.getRoleName() : "")+ (customerRemote.getConsultant() != null ? customerRemote.getConsultant() : (customerRemote.getCreator() == null ? "" : customerRemote.getCreator()))+"的线索");
                    	   editTextPhone.setBackgroundColor(Color.RED);
                           return;
                       }
                       if (customerRemote.getConsultantId() != null) {
                           if (!customerRemote.getConsultantId().equals(App.getLoginUser().getId())) {
                               String toast;
                               if (customerRemote.getStatus().equals("有效客户")) {
                                   toast = ((customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName()) 
                                                                   + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) 
                                                                   + "的意向客户");
                               } else if (customerRemote.getStatus().equals("申请战败")) {
                                   toast = ((customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName()) 
                                           + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) 
                                           + "的意向客户");
                               } else if (customerRemote.getStatus().equals("订车申请战败")) {
                                   toast = ((customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName()) 
                                           + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) 
                                           + "的订车客户");
                               } else {
                                   toast = ((customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName()) 
                                                                   + (customerRemote.getConsultant() == null ? "" : customerRemote.getConsultant()) 
                                                                   + "的" +
                                                                   customerRemote.getStatus());
                               }
                               UIUtil.toastCenter(toast);
                               editTextPhone.setBackgroundColor(Color.RED);
                               return;
                           }else if(customer.getRemoteId() == null){//本地库无 远程库有
                               showDuplicateToast(customerRemote);
                               return;
                           }
                       }
                   } else {
                       textViewOtherConsultant.setText("");
                       textViewOtherConsultant.setVisibility(View.GONE);
                   }
                   
                   // Mode 2 continues to the upload after a clear answer, and also after a failed
                   // request.
                   if(type==2){
                    updateCustomerWithAddHistory(history);
                   }
               }

               private void showDuplicateToast(Customer customerRemote) {
               	CustomerService.getInstance().save(customerRemote);
                   UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
                   editTextPhone.setBackgroundColor(Color.RED);
               }

               @Override
               public void onFailure(Throwable t, int errorNo, String strMsg) {
               	super.onFailure(t, errorNo, strMsg);
            	   if(type==2){
                      updateCustomerWithAddHistory(history);
            	   }
               }
           });
       }
   }
    //校验表单后把客户转为意向客户，并上传转化商谈记录
    private void updateCustomerWithAddHistory(final History history) {
        // Validates level, serial and replacement fields, copies the form onto customer, and, for
        // an uploaded customer with a conversion id and reason, uploads a conversion history.
        // After that upload succeeds it sends a copy of the customer with the follow-up history. A
        // conversion history that already has a remote id is edited instead of added.
        textViewOtherConsultant.setVisibility(View.GONE);

        editTextPhone.setBackgroundColor(Color.WHITE);
        // The level is read from the text here, not from customer.
        if( textViewWillingLevel.getText().toString().equals("")) {
            UIUtil.toastCenter("意向等级不能为空，请输入");
            textViewWillingLevel.setBackgroundColor(Color.RED);
            textViewWillingLevel.requestFocus();
            UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
        }else{
            textViewWillingLevel.setBackgroundColor(Color.WHITE);

            customer.setName(editTextName.getText().toString().trim());


            // Only an empty serial text blocks on this path.
            if (textViewSerial.getText().toString().equals("")) {
                UIUtil.toastCenter("请选择意向车系，请确认");
                textViewSerial.setBackgroundColor(Color.RED);
                textViewSerial.requestFocus();
                try {
                    UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                textViewSerial.setBackgroundColor(Color.WHITE);

                if(customer.getReplace().equals("置换")){   //置换客户时
                    if (StringUtil.isNotEmpty(editTextReplacementCarType.getText().toString())) {
                        customer.setReplaceCarType(editTextReplacementCarType.getText().toString());
                        editTextReplacementCarType.setBackgroundColor(Color.WHITE);
                    } else {
                        UIUtil.toastCenter("请输入置换车型，请确认");
                        editTextReplacementCarType.setBackgroundColor(Color.RED);
                        editTextReplacementCarType.requestFocus();
                        try {
                            UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    if (customer.getReplaceBuyOn() == null) {
                        if (StringUtil.isEmpty(textViewBuyCarYear.getText().toString())) {
                            UIUtil.toastCenter("请选择购车年，请确认");
                            textViewBuyCarYear.setBackgroundColor(Color.RED);
                            textViewBuyCarYear.requestFocus();
                            try {
                                UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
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
                                UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return;
                        } else {
                            textViewBuyCarMonth.setBackgroundColor(Color.WHITE);
                        }
                    }
                    if (StringUtil.isNotEmpty(editTextMileage.getText().toString())) {
                        customer.setReplaceMileage(Integer.parseInt(editTextMileage.getText().toString()));
                        editTextMileage.setBackgroundColor(Color.WHITE);
                    } else {
                        UIUtil.toastCenter("请输入行驶里程，请确认");
                        editTextMileage.setBackgroundColor(Color.RED);
                        editTextMileage.requestFocus();
                        try {
                            UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }else{
                    customer.setReplaceCarType(null);
                    customer.setReplaceMileage(null);
                    customer.setReplaceBuyOn(null);
                }

                //以下是可选的字段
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

                // serial can be null when the shown serial name matched no local serial; the
                // customer then keeps its stored serial id.
                if (serial != null) {
                    customer.setSerialId(serial.getId());
                }
                // marketingCampaign must be set whenever the campaign text is non-empty.
                if (textViewMarketingCampaign.getText() != null && !"".equals(textViewMarketingCampaign.getText().toString())) {
                    customer.setCampaignId(marketingCampaign.getId());
                }
                if (StringUtil.isNotEmpty(editTextCompareCar.getText().toString())) {
                    customer.setCompareCar(editTextCompareCar.getText().toString());
                }
                if (StringUtil.isNotEmpty(editTextRemark.getText().toString())) {
                    customer.setRemarkB(editTextRemark.getText().toString());
                }

                // Marked unsynced in memory; customer itself is not saved locally on this path.
                customer.setIsSync(false);
                try {
                    if (!isFinishing()) {
                        UIUtil.showLoadingDialog(CustomerInfoFormCreateWillingScreen.this);
                        UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //客户已有Remote id时，先上传转化商谈记录，成功后再更新客户
                XLog.d("HAILANG customerFormFragment updateCustomerWithAddHistory~~~~~~~~~~$$$$$$$$$$");
                if (customer.getRemoteId() != null) {
                    XLog.d("HAILANG customerFormFragment updateCustomerWithAddHistory conversionId=" + (conversionId == null ? "null" : conversionId) + ",conversionReason=" + (conversionReason == null ? "null" : conversionReason));
                    if (conversionId != null && conversionReason != null) {
                        XLog.e("HAILANG customerFromFragment ~~~~~customer.getRemoteId()=" + customer.getRemoteId() + ",conversionId=" + conversionId + "," + customer.getId() + ",status=" + customer.getStatus() + ",consultId=" + customer.getConsultantId() + ",eventid=" + (customer.getSaleEventId() == null ? "null" : customer.getSaleEventId()));

                        final History conversionHistory = new History();
                        // A stored conversion history supplies id, remote id and voice record; a
                        // remote id makes the edit branch below run.
                        if (conversionHistoryId!=0l) {
                            History conversionHistoryTemp = HistoryService.getInstance().load(conversionHistoryId);
                            if (conversionHistoryTemp != null) {
                                conversionHistory.setId(conversionHistoryId);
                                conversionHistory.setRemoteId(conversionHistoryTemp.getRemoteId());
                                if (conversionHistoryTemp.getVoiceRecord()!=null) {
                                    conversionHistory.setVoiceRecord(conversionHistoryTemp.getVoiceRecord());
                                }
                            }
                        }

                        //获取更新数据表里面符合条件的最新数据
                        Customer conversion = null;

                        // The converted customer is looked up by remote id, narrowed to the sale
                        // event when one is given.
                        if ( StringUtil.isNotEmpty(conversionSaleEventId)) {
                            conversion = CustomerService.getInstance().getByRemoteIdOwn(conversionId, conversionSaleEventId);
                            if (conversion != null) {
                                XLog.d("HAILNAG %%%%%%%%%% id=" + conversion.getId() + ",name=" + conversion.getName() + ",status" + conversion.getStatus() + ",phone=" + (conversion.getPhone() == null ? "null" : conversion.getPhone()) + ",eventid=" + (customer.getSaleEventId() == null ? "null" : customer.getSaleEventId()));
                            }
                        } else {
                            conversion = CustomerService.getInstance().getByRemoteIdOwn(conversionId, null);
                            if (conversion != null) {
                                XLog.d("HAILNAG &&&&&&&&&&&&&& id=" + conversion.getId() + ",name=" + conversion.getName() + ",status" + conversion.getStatus() + ",phone=" + (conversion.getPhone() == null ? "null" : conversion.getPhone()) + ",eventid=" + (customer.getSaleEventId() == null ? "null" : customer.getSaleEventId()));
                            }
                        }
                        if (conversion != null) {
                            XLog.d("conversion!=null");
                        } else {
                            XLog.d("conversion==null");
                            //本地找不到该客户时，记下远端客户id和电话
                            if (fromFlag != null && fromFlag.equals("ContinueToAddOrChangCar")) {
                                conversionHistory.setRemoteCustomerId(conversionId);
                                conversionHistory.setCustomerPhone(editTextPhone.getText().toString().trim());
                            }
                        }


                        if (history != null && history.getContactOn() != null) {
                            // Contact time is one millisecond before the follow-up history's, so
                            // the conversion record is the earlier of the two.
                            conversionHistory.setContactOn(new Date(history.getContactOn().getTime() - 1));
                        } else {
                            conversionHistory.setContactOn(new Date());
                        }
                        if (conversion != null) {
                            conversionHistory.setCustomer(conversion);
                            conversionHistory.setRemoteCustomerId(conversion.getRemoteId());
                            conversionHistory.setCustomerPhone(conversion.getPhone());
                        }
                        conversionHistory.setUserPhone(App.getLoginUser().getPhone());
                        conversionHistory.setUser(App.getLoginUser());
                        conversionHistory.setImages(conversionImages);
                        conversionHistory.setDescription(conversionContent);
                        conversionHistory.setReason(conversionReason);
                        conversionHistory.setIsSync(false);
                        // The secondary serial is the chosen model's id when one was picked,
                        // otherwise the customer's serial id.
                        if (StringUtil.isNotEmpty(fromFlag) && fromFlag.equals("ContinueToAddOrChangCar")) {
                            if (serialModelChoosed != null) {
                                conversionHistory.setSecondarySerialId(serialModelChoosed.getSerialModelId());    //次级意向车系Id
                            } else {
                                conversionHistory.setSecondarySerialId(customer.getSerialId());
                            }
                        }
                        if (StringUtil.isNotEmpty(fromFlag) && fromFlag.equals("CustomerFormNewScreen_Introduced")) {
                            conversionHistory.setIntroducedName(editTextName.getText().toString().trim());
                            conversionHistory.setIntroducedPhone(editTextPhone.getText().toString().trim());

                        }
                        //到店与离店时间

                        if (conversionArriveOn!=null) {
                            conversionHistory.setArriveOn(new Date(conversionArriveOn));
                        }
                        if (conversionLeaveOn!=null) {
                            conversionHistory.setLeaveOn(new Date(conversionLeaveOn));
                        }
                        if (conversionStages!=null) {
                            conversionHistory.setStages(conversionStages);
                        }
                        if (conversionStageLabels!=null) {
                            conversionHistory.setStageLabels(conversionStageLabels);
                        }
                        if (StringUtil.isNotEmpty(conversionSaleEventId)) {
                            conversionHistory.setSaleEventId(conversionSaleEventId);
                        }
                        if (StringUtil.isNotEmpty("key_conversion_create_reason")) {
                            conversionHistory.setCreateReason(conversionCreateReason);
                        }
                        // A matching stored row's id is reused before saving.
                        History historyLocal = HistoryService.getInstance().getBySave(conversionHistory);
                        if (historyLocal != null) {
                            conversionHistory.setId(historyLocal.getId());
                        }
                        HistoryService.getInstance().save(conversionHistory);

                        // No remote id yet: add the history; otherwise edit it.
                        if (conversionHistory.getRemoteId() == null) { //未有过添加， 就执行添加
                            XLog.d("888888888888888888888888~~~~~~~~~~");
                            HistoryRemoteService.getInstance().add(conversionHistory, new AsyncCallBack<Response<String>>() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    super.onSuccess(response);
                                    // The reply data is the new history's remote id.
                                    conversionHistory.setRemoteId(response.getData());

                                    String taskMessage = response.getMessage();
                                    // Any message different from the one compared against is kept
                                    // on the follow-up history as its task message.
                                    if (!"\u6ca1\u6709\u5b8c\u6210\u4efb\u52a1\uff0c\u6728\u6709\u8f9b\u82e6\u94b1\u513f".equals(taskMessage)) { //有任务提示时记入商谈记录
                                        history.setTaskMessage(taskMessage);
                                    }
                                    if (StringUtil.isNotEmpty(response.getMessage())) {
                                        UIUtil.toastLong(response.getMessage());
                                    }

                                    conversionHistory.setIsSync(true);
                                    History conversionHistoryLocal = HistoryService.getInstance().getBySave(conversionHistory);
                                    if (conversionHistoryLocal != null) {
                                        conversionHistory.setId(conversionHistoryLocal.getId());
                                    }
                                    HistoryService.getInstance().save(conversionHistory);
                                    //添加商谈记录成功后再更新Customer
                                    customer.setStatus("有效客户");

                                    XLog.d("HAILANG customerFormFragment updateCustomerWithAddHistory 111111 customer.Id="
                                            + (customer.getId() == null ? "null" : customer.getId())
                                            + ",status=" + customer.getStatus() + ",consultId=" + customer.getConsultantId() + ",eventid="
                                            + (customer.getSaleEventId() == null ? "null" : customer.getSaleEventId()));
                                    // customerNew is a field-by-field copy of customer with a null
                                    // local id; it is what the update call sends.
                                    customerNew = resetCustomer(customer, customerNew);
                                    if (App.getLoginUser() != null && StringUtil.isNotEmpty(App.getLoginUser().getId())) {
                                        // If the customer already belongs to the user, the user
                                        // ids go on customer; otherwise onto the copy being sent.
                                        // A non-null consultant id is required.
                                        if (customer.getConsultantId().equals(App.getLoginUser().getId())) {
                                            customer.setConsultantId(App.getLoginUser().getId());
                                            customer.setUserId(App.getLoginUser().getId());
                                        } else {
                                            customerNew.setConsultantId(App.getLoginUser().getId());
                                            customerNew.setUserId(App.getLoginUser().getId());
                                        }
                                    }

                                    // Sends the copy with the follow-up history; the reply carries
                                    // customerId and eventId.
                                    CustomerRemoteService.getInstance().updateCustomerWithAddHistory(customerNew, history, new AsyncCallBack<Response<JsonObject>>() {
                                        @Override
                                        public void onSuccess(Response<JsonObject> response) {
                                            super.onSuccess(response);
                                            String customerId = null, eventId = null;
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
                                                if (App.getLoginUser() != null) {
                                                    customerNew.setConsultantId(App.getLoginUser().getId());
                                                    customerNew.setConsultant(App.getLoginUser().getName());
                                                }
                                                // The copy is saved with the remote ids and the user
                                                // as consultant; the history is attached to it and
                                                // saved, then deleted after the toast.
                                                CustomerService.getInstance().save(customerNew);

                                                history.setCustomer(customerNew);
                                                History historyLocal = HistoryService.getInstance().getBySave(history);
                                                if (historyLocal != null) {
                                                    history.setId(historyLocal.getId());
                                                }
                                                HistoryService.getInstance().save(history);

                                                XLog.d("HAILANG customerFormFragment updateCustomerWithAddHistory 222222 cstTmp.Id="
                                                                + (customerNew.getId() == null ? "null" : customerNew.getId())
                                                                + ",eventId=" + customerNew.getSaleEventId()
                                                                + ",status=" + customerNew.getStatus() + ",customer.id=" + customer.getId()
                                                );
                                            } else {
                                                UIUtil.toastCenter("暂存本地，稍后自动上传。");
                                            }
                                            XLog.e("HAILANG CustomerFormFragment add success ooooo");
                                            if (response.getData() != null && response.getData().get("toastMsg") != null && !response.getData().get("toastMsg").isJsonNull() && StringUtil.isNotEmpty(response.getData().get("toastMsg").getAsString())) {
                                                XLog.e("HAILANG CustomerFormFragment add success " + response.getData().get("toastMsg").getAsString());
                                                UIUtil.toastCenter(response.getData().get("toastMsg").getAsString());
                                            }

                                            HistoryService.getInstance().delete(history);
                                            UIUtil.dismissLoadingDialog();

                                            if (StringUtil.isNotEmpty(fromFlag) && fromFlag.equals("ContinueToAddOrChangCar")) {
                                                List<Customer> listCstZHGTmp = CustomerService.getInstance().getByPhoneList(customerNew.getPhone(), null);
                                                for (Customer zhgTmp : listCstZHGTmp) {
                                                    XLog.d("HAILANG customerFormFragment updateCustomerWithAddHistory 777777"
                                                                    + " zhgTmp.Id=" + (zhgTmp.getId() == null ? "null" : zhgTmp.getId()) + ",eventId=" + zhgTmp.getSaleEventId() + ",status=" + zhgTmp.getStatus()
                                                                    + ",zhgTmp.userId=" + (zhgTmp.getUserId() == null ? "null" : zhgTmp.getUserId())
                                                                    + ",,zhgTmp.cunsultId=" + zhgTmp.getConsultantId()
                                                    );
                                                }
                                                Intent customerInfoDealNewScreen = new Intent(CustomerInfoFormCreateWillingScreen.this, CustomerInfoDealScreen.class);
                                                customerInfoDealNewScreen.putExtra("key_customer_saleevent_id", conversionSaleEventId);
                                                customerInfoDealNewScreen.putExtra("key_customer_id", history.getCustomer().getId());
                                                customerInfoDealNewScreen.putExtra("current_item", 1);
                                            }

                                            XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 8");
                                            // Finishes with result 5. In the add/change-car flow
                                            // the history form gets RESULT_OK with the refresh
                                            // extra before it closes.
                                            CustomerInfoFormCreateWillingScreen.this.setResult(5);
                                            CustomerInfoFormCreateWillingScreen.this.finish();
                                            if (StringUtil.isNotEmpty(fromFlag) && fromFlag.equals("ContinueToAddOrChangCar")) {
                                                Intent intentRefresh = new Intent();
                                                intentRefresh.putExtra("data", "刷新");
                                                if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
                                                    CustomerInfoVehicleHistoryFormScreen.instance.setResult(RESULT_OK, intentRefresh);
                                                    CustomerInfoVehicleHistoryFormScreen.instance.finish();
                                                }
                                            } else {
                                                if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
                                                    CustomerInfoVehicleHistoryFormScreen.instance.finish();
                                                }
                                            }
                                            //关闭接待任务页面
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
                                                CustomerInfoFormCreateWillingScreen.this.setResult(5);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Histories without a reason are removed locally on
                                            // failure.
                                            if (history.getReason() == null) {
                                                HistoryService.getInstance().delete(history);
                                            }
                                            UIUtil.dismissLoadingDialog();
                                            try {
                                                // Add/change-car and introduce flows close this
                                                // screen and the arrive-task screen; other flows
                                                // close the deal and history screens.
                                                if (fromFlag != null && (fromFlag.equals("ContinueToAddOrChangCar") || fromFlag.equals("IntroudceCustomer"))) {
                                                    XLog.d("CustomerFormFragment add failture 是从增换购或者介绍客户里来的ooooo");
                                                    CustomerInfoFormCreateWillingScreen.this.finish();
                                                    if (CustomerInfoFormCreateWillingAddArriveTaskScreen.instance != null) {
                                                        CustomerInfoFormCreateWillingAddArriveTaskScreen.instance.finish();
                                                    }

                                                } else {
                                                    XLog.d("CustomerFormFragment add failture 不是从增换购里来的yyyy");
                                                    if (CustomerInfoDealScreen.instance != null) {
                                                        CustomerInfoDealScreen.instance.finish();
                                                    }
                                                    if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
                                                        CustomerInfoVehicleHistoryFormScreen.instance.finish();
                                                    }
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Throwable t, int errorNo, String strMsg) {
                                    super.onFailure(t, errorNo, strMsg);
                                    XLog.e("CustomerFormFragment 1 上传商谈失败信息 error=" + errorNo + ",strMsg=" + (strMsg == null ? "null" : strMsg));
                                    // A server message takes precedence over the generic
                                    // stored-locally text.
                                    UIUtil.toastLong(StringUtil.isNotEmpty(strMsg) ? strMsg : uploadErrorToast);
                                    UIUtil.dismissLoadingDialog();
                                    // 商谈记录已存在！ marks the follow-up history as synced and saves it;
                                    // 正在处理中 only produces the toast above.
                                    if (StringUtil.isNotEmpty(strMsg) && (strMsg.contains("商谈记录已存在！") || strMsg.contains("正在处理中"))
                                            ) {
                                        //已存在该条记录时标记为已同步
                                        if (strMsg.contains("商谈记录已存在！")) {
                                            history.setIsSync(true);
                                            HistoryService.getInstance().save(history);
                                        }

                                    }
                                }
                            });
                        } else { //否则就是编辑
                            XLog.d("HAILANG JJJJJJJJJJJJJJJJ");
                            // On the edit path the secondary serial is always the customer's serial id, even
                            // when serialModelChoosed is set. The "fromCallArriveTaskScreen" flow
                            // is included here, unlike on the add path.
                            if(StringUtil.isNotEmpty(fromFlag)&&(fromFlag.equals("ContinueToAddOrChangCar")||fromFlag.equals("fromCallArriveTaskScreen"))) {
                                conversionHistory.setSecondarySerialId(customer.getSerialId());
                                XLog.d("HAILANG CustomerFormFragment serial.getId()="+customer.getSerialId());
                            }else{
                                XLog.d("ddddddddddddddddddd~~~~~~~~~~~~1");
                            }
                            if(StringUtil.isNotEmpty(fromFlag)&&fromFlag.equals("CustomerFormNewScreen_Introduced")) {
                                conversionHistory.setIntroducedName(editTextName.getText().toString().trim());
                                conversionHistory.setIntroducedPhone(editTextPhone.getText().toString().trim());
                            }else{
                                XLog.d("ddddddddddddddddddd~~~~~~~~~~~~2");
                            }

                            // Edit branch: on success the conversion history is deleted locally,
                            // and 有效客户 is set on the copy rather than on customer.
                            HistoryRemoteService.getInstance().edit(conversionHistory, new AsyncCallBack<Response<String>>() {  //上传商谈
                                @Override
                                public void onSuccess(Response<String> response) {
                                    super.onSuccess(response);
                                    conversionHistory.setIsSync(true);
                                    History conversionHistoryLocal = HistoryService.getInstance().getBySave(conversionHistory);
                                    if(conversionHistoryLocal!=null){
                                        conversionHistory.setId(conversionHistoryLocal.getId());
                                    }
                                    HistoryService.getInstance().delete(conversionHistory);          //删除原商谈记录

                                    customerNew = resetCustomer(customer, customerNew); //给客户分配各个字段属性
                                    customerNew.setStatus("有效客户");
                                    history.setCustomer(customerNew);
                                    History historyLocal = HistoryService.getInstance().getBySave(history);
                                    if (historyLocal != null) {
                                        history.setId(historyLocal.getId());
                                    }
                                    HistoryService.getInstance().save(history);

                                    CustomerRemoteService.getInstance().updateCustomerWithAddHistory(customerNew, history, new AsyncCallBack<Response<JsonObject>>() {
                                        @Override
                                        public void onSuccess(Response<JsonObject> response) {
                                            super.onSuccess(response);
                                            String customerId = null, eventId = null;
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
                                            if (response.getData() != null && response.getData().get("toastMsg") != null && !response.getData().get("toastMsg").isJsonNull() && StringUtil.isNotEmpty(response.getData().get("toastMsg").getAsString())) {
                                                XLog.e("HAILANG CustomerFormFragment edit success " + response.getData().get("toastMsg").getAsString());
                                                UIUtil.toastCenter(response.getData().get("toastMsg").getAsString());
                                            }
                                            HistoryService.getInstance().delete(history);
                                            UIUtil.dismissLoadingDialog();
                                            // An Intent for the deal screen is prepared here, but
                                            // nothing in this block starts it.
                                            if (StringUtil.isNotEmpty(fromFlag) && fromFlag.equals("ContinueToAddOrChangCar")) {
                                                Intent customerInfoDealNewScreen = new Intent(CustomerInfoFormCreateWillingScreen.this, CustomerInfoDealScreen.class);
                                                customerInfoDealNewScreen.putExtra("key_customer_saleevent_id", conversionSaleEventId);
                                                customerInfoDealNewScreen.putExtra("key_customer_id", history.getCustomer().getId());
                                                customerInfoDealNewScreen.putExtra("current_item", 1);
                                            }

                                            XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 10");
                                            CustomerInfoFormCreateWillingScreen.this.setResult(5);
                                            CustomerInfoFormCreateWillingScreen.this.finish();
                                            if (fromFlag != null && fromFlag.equals("ContinueToAddOrChangCar")) {
                                                XLog.e("CustomerFormFragment edit success 是从增换购里来的ooooo");
                                                if (StringUtil.isNotEmpty(fromFlag) && fromFlag.equals("ContinueToAddOrChangCar")) {
                                                    Intent intentRefresh = new Intent();
                                                    intentRefresh.putExtra("data", "刷新");
                                                    if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
                                                        CustomerInfoVehicleHistoryFormScreen.instance.setResult(RESULT_OK, intentRefresh);
                                                        CustomerInfoVehicleHistoryFormScreen.instance.finish();
                                                    }
                                                } else {
                                                    if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
                                                        CustomerInfoVehicleHistoryFormScreen.instance.finish();
                                                    }
                                                }
                                                if (CustomerInfoFormCreateWillingAddArriveTaskScreen.instance != null) {
                                                    CustomerInfoFormCreateWillingAddArriveTaskScreen.instance.finish();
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
                                                CustomerInfoFormCreateWillingScreen.this.setResult(5);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (history.getReason() == null) {
                                                HistoryService.getInstance().delete(history);
                                            }
                                            UIUtil.dismissLoadingDialog();
                                            try{
                                                CustomerInfoFormCreateWillingScreen.this.finish();
                                                // On failure this screen finishes in every case; the
                                                // other screens close only outside these flows.
                                                if (fromFlag != null && (fromFlag.equals("ContinueToAddOrChangCar") || fromFlag.equals("fromCallArriveTaskScreen")|| fromFlag.equals("IntroudceCustomer"))) {
                                                    XLog.d("CustomerFormFragment edit failture 是从增换购里来的ooooo");
                                                } else {
                                                    XLog.d("CustomerFormFragment edit failture 不是从增换购里来的yyyy");
                                                    if ( CustomerInfoDealScreen.instance != null) {
                                                        CustomerInfoDealScreen.instance.finish();
                                                    }
                                                    if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
                                                        CustomerInfoVehicleHistoryFormScreen.instance.finish();
                                                    }
                                                    if(CustomerInfoFormCreateWillingAddArriveTaskScreen.instance!=null){
                                                        CustomerInfoFormCreateWillingAddArriveTaskScreen.instance.finish();
                                                    }
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void onFailure(Throwable t, int errorNo, String strMsg) {
                                    super.onFailure(t, errorNo, strMsg);
                                    UIUtil.toastLong(StringUtil.isNotEmpty(strMsg) ? strMsg : uploadErrorToast);
                                    UIUtil.dismissLoadingDialog();
                                }
                            });
                        }
                    }
                } else {
                    XLog.d("HAILANG updateCustomerWithAddHistory~~~customer.getRemoteId()==null,name=" + customer.getName());
                }
            }
        }
    }

    /**
     * 设置所有输入框为未填状态
     */
    private void setAllGray() {
        // Used for deal customers. It re-attaches the willing-level click and blanks level,
        // serial, replacement, compare, remark and source text. Each field emptied fires its
        // NewWatcher, lowering checkNums.
        textViewWillingLevel.setOnClickListener(this);
        textViewWillingLevel.setText("");
        textViewWillingLevel.setBackgroundColor(Color.WHITE);
        textViewWillingLevel_.setTextColor(getResources().getColor(R.color.side_bar));
        textViewSerial.setText("");
        editTextReplacementCarType.setText("");
        textViewBuyCarYear.setText("");
        textViewBuyCarMonth.setText("");
        editTextMileage.setText("");
        editTextCompareCar.setText("");
        editTextRemark.setText("");
        textViewCreateReason.setText("");
    }

    /**
     * Saves the introducer history locally and uploads it. On success or failure it opens the deal
     * screen for the history's customer, finishes with result 5, and closes the history and
     * arrive-task screens with the refresh extra. The history's customer must be non-null for the
     * deal screen.
     */
    private void addIntroducerHistory(final History history) {
        // 本地保存
        HistoryService.getInstance().save(history);

        // 上传服务器
        HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {

            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                // The reply data is the remote id; the history is then saved as synced.
                history.setRemoteId(response.getData());

                if ( StringUtil.isNotEmpty(response.getMessage()) ) {
                    UIUtil.toastLong(response.getMessage());
                }
                history.setIsSync(true);
                HistoryService.getInstance().save(history);
                try {
                    if(introducerId!=null&&introducerReason!=null) {
                        XLog.d("customerFormFragment 将要跳转到成交客户的详细信息");
                        Intent customerInfoDealNewScreen = new Intent(CustomerInfoFormCreateWillingScreen.this, CustomerInfoDealScreen.class);
                        customerInfoDealNewScreen.putExtra("key_customer_saleevent_id", conversionSaleEventId);
                        customerInfoDealNewScreen.putExtra("key_customer_id", history.getCustomer().getId());
                        customerInfoDealNewScreen.putExtra("current_item", 1);
                        startActivity(customerInfoDealNewScreen);
                    }
                    XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 12");
                    setResult(5);
                    finish();
                    Intent intentRefresh = new Intent();
                    intentRefresh.putExtra("data", "刷新");
                    if(CustomerInfoVehicleHistoryFormScreen.instance!=null) {
                        CustomerInfoVehicleHistoryFormScreen.instance.setResult(RESULT_OK, intentRefresh);
                        CustomerInfoVehicleHistoryFormScreen.instance.finish();
                    }
                    if(CustomerInfoFormCreateWillingAddArriveTaskScreen.instance!=null) {
                        CustomerInfoFormCreateWillingAddArriveTaskScreen.instance.setResult(RESULT_OK, intentRefresh);
                        CustomerInfoFormCreateWillingAddArriveTaskScreen.instance.finish();
                    }

                }catch (Exception e){
                    XLog.d("介绍客户异常~~");
                }

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                try{
                    XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 13");
                    setResult(5);
                }catch(Exception e){
                    e.printStackTrace();
                }
                // Histories without a reason are deleted on failure; others stay locally unsynced.
                if ( history.getReason() == null ) {
                    HistoryService.getInstance().delete(history);
                }
                UIUtil.dismissLoadingDialog();

                try {
                    if(introducerId!=null&&introducerReason!=null) {
                        XLog.d("customerFormFragment 将要跳转到成交客户的详细信息");
                        Intent customerInfoDealNewScreen = new Intent(CustomerInfoFormCreateWillingScreen.this, CustomerInfoDealScreen.class);
                        customerInfoDealNewScreen.putExtra("key_customer_saleevent_id", conversionSaleEventId);
                        customerInfoDealNewScreen.putExtra("key_customer_id", history.getCustomer().getId());
                        customerInfoDealNewScreen.putExtra("current_item", 1);
                        startActivity(customerInfoDealNewScreen);
                    }
                    finish();

                    Intent intentRefresh = new Intent();
                    intentRefresh.putExtra("data","刷新");
                    if(CustomerInfoVehicleHistoryFormScreen.instance!=null) {
                        CustomerInfoVehicleHistoryFormScreen.instance.setResult(RESULT_OK, intentRefresh);
                        CustomerInfoVehicleHistoryFormScreen.instance.finish();
                    }
                    if(CustomerInfoFormCreateWillingAddArriveTaskScreen.instance!=null){
                        CustomerInfoFormCreateWillingAddArriveTaskScreen.instance.setResult(RESULT_OK,intentRefresh);
                        CustomerInfoFormCreateWillingAddArriveTaskScreen.instance.finish();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });
    }

    /**
     * 加载下拉列表
     */
    private void loadSpinner(){
        // Builds the province list from cities, which must be non-null, and chains the listeners.
        // Each province selection rebuilds the cities and installs the city listener, which
        // rebuilds the counties and installs the county listener.
        province_spinner.setPrompt("请选择省份");

        CharSequence[] strings = new CharSequence[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            strings[i] = cities.get(i).getValue();
        }
        province_adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, strings);
        province_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        province_spinner.setAdapter(province_adapter);

        province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                NBSEventTraceEngine.onItemSelectedEnter(view, position, this);
                // A change counts as a user pick only after a first position was recorded, so the
                // initial selection does not set areaPicked.
                areaPicked |= provinceId != null && provinceId != position;
                provinceId = province_spinner.getSelectedItemPosition();
                strProvince = province_spinner.getSelectedItem().toString();
                Log.v("test", "province: " + province_spinner.getSelectedItem().toString() + provinceId.toString());

                city_spinner.setPrompt("请选择城市");

                // provinceId indexes cities directly, so adapter order must match the tree order.
                CharSequence[] strings = new CharSequence[cities.get(provinceId).getChild().size()];
                for (int i = 0; i < cities.get(provinceId).getChild().size(); i++) {
                    strings[i] = cities.get(provinceId).getChild().get(i).getValue();
                }
                // Applies a pending cityI, then clears it.
                select(city_spinner,city_adapter,strings,cityI);
                cityI = -1;
                //加载县
                city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        NBSEventTraceEngine.onItemSelectedEnter(view, position, this);
                        // Same rule for cities: only a move away from an earlier recorded position
                        // sets areaPicked.
                        areaPicked |= cityId != null && cityId != position;
                        cityId = city_spinner.getSelectedItemPosition();
                        strCity = city_spinner.getSelectedItem().toString();
                        Log.v("test", "city: " + city_spinner.getSelectedItem().toString() + cityId.toString());

                        county_spinner.setPrompt("请选择县区");

                        CharSequence[] strings = new CharSequence[cities.get(provinceId).getChild().get(cityId).getChild().size()];
                        for (int i = 0; i < cities.get(provinceId).getChild().get(cityId).getChild().size(); i++) {
                            strings[i] = cities.get(provinceId).getChild().get(cityId).getChild().get(i).getValue();
                        }

                        // The three-argument select applies countyI when it is not -1, and countyI
                        // is cleared right after.
                        select(county_spinner,county_adapter,strings);
                        // countyI is cleared after a pending county is applied, so a later city
                        // change starts at the first county.
                        countyI = -1;

                        county_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent,
                                                       View view, int position, long id) {
                                NBSEventTraceEngine.onItemSelectedEnter(view, position, this);
                                // strCounty starts null, so the first county event only records
                                // the name.
                                areaPicked |= strCounty != null && !strCounty.equals(county_spinner.getSelectedItem().toString());
                                strCounty = county_spinner.getSelectedItem().toString();
                                NBSEventTraceEngine.onItemSelectedExit();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {
                            }

                        });
                        NBSEventTraceEngine.onItemSelectedExit();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }

                });
                NBSEventTraceEngine.onItemSelectedExit();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });
    }

    /**
     * Builds a fresh adapter into the local parameter; the caller's adapter field is left
     * unchanged. The selection comes from countyI, not from an argument.
     */
    private void select(Spinner spin, ArrayAdapter<CharSequence> adapter, CharSequence[] arry) {
        adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, arry);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spin.setAdapter(adapter);
        try{
            if(countyI!=-1){
                spin.setSelection(countyI , true);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Same, with an explicit position; -1 keeps the spinner's default entry.
     */
    private void select(Spinner spin, ArrayAdapter<CharSequence> adapter, CharSequence[] arry, int pos) {
        adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, arry);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spin.setAdapter(adapter);
        if(pos!=-1){
            try{
                spin.setSelection(pos, true);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Preselects by the stored index; a choice is stored as its index in prePayModeNames.
     */
    private void showPrePayModeDialog() {
        new PreDialog(this, "购买方式",
                customer.getPrePayMode() == null ? null : prePayModeNames[customer.getPrePayMode()], prePayModeNames,
                textViewPrePayMode, new PreDialog.PreSaveListener() {

                    @Override
                    public boolean save(String Pre) {
                        boolean result = true;
                        if ((null != Pre && !"".equals(Pre))) {
                            textViewPrePayMode.setText(Pre);
                            for (int i = 0; i < prePayModeNames.length; i++) {
                                if (Pre.equals(prePayModeNames[i])) {
                                    customer.setPrePayMode(i);
                                }
                            }
                        } else {
                            UIUtil.toastLong("请选择购买方式");
                            result = false;
                        }
                        return result;
                    }
                });
    }

    /**
     * Preselects by the stored index; a choice is stored as its index in preOrderNames.
     */
    private void showPreOrderDialog() {
        new PreDialog(this, "拟购时间",
                customer.getPreOrder() == null ? null : preOrderNames[customer.getPreOrder()], preOrderNames,
                textViewPreOrder, new PreDialog.PreSaveListener() {

                    @Override
                    public boolean save(String Pre) {
                        boolean result = true;
                        if ((null != Pre && !"".equals(Pre))) {
                            textViewPreOrder.setText(Pre);
                            for (int i = 0; i < preOrderNames.length; i++) {
                                if (Pre.equals(preOrderNames[i])) {
                                    customer.setPreOrder(i);
                                }
                            }
                        } else {
                            UIUtil.toastLong("请选择拟购时间");
                            result = false;
                        }
                        return result;
                    }
                });
    }

    /**
     * Builds a new Customer from every field of customerSrc with a null local id; customerTgt is
     * not read. The argument order must match the Customer constructor exactly.
     */
    public Customer resetCustomer(Customer customerSrc,Customer customerTgt){
        return new Customer(null,
                customerSrc.getRemoteId(),
                customerSrc.getName(),
                customerSrc.getAge(),
                customerSrc.getPhone(),
                customerSrc.getSex(),
                customerSrc.getJob(),
                customerSrc.getConsultantId(),
                customerSrc.getConsultant(),
                customerSrc.getCarType(),
                customerSrc.getSerialId(),
                customerSrc.getWillingLevel(),
                customerSrc.getReason(),
                customerSrc.getOwnCar(),
                customerSrc.getStatus(),
                customerSrc.getTryCar(),
                customerSrc.getBudget(),
                customerSrc.getCompareCar(),
                customerSrc.getReplace(),
                customerSrc.getCreateReason(),
                customerSrc.getCreatedOn(),
                customerSrc.getModifiedOn(),
                customerSrc.getLatestContactOn(),
                customerSrc.getLoseReason(),
                customerSrc.getCarNo(),
                customerSrc.getPurchasedOn(),
                customerSrc.getSaleName(),
                customerSrc.getHistoryCount(),
                customerSrc.getScheduleDate(),
                customerSrc.getBuyType(),
                customerSrc.getBuyOn(),
                customerSrc.getStatusOn(),
                customerSrc.getRemarkB(),
                customerSrc.getRejectReason(),
                customerSrc.getPhase(),
                customerSrc.getLoseReasonRemark(),
                customerSrc.getReplaceCarType(),
                customerSrc.getCampaignId(),
                customerSrc.getReplaceBuyOn(),
                customerSrc.getBirthday(),
                customerSrc.getReplaceMileage(),
                customerSrc.getCreator(),
                customerSrc.getIsSync(),
                customerSrc.getOrderOn(),
                customerSrc.getColor(),
                customerSrc.getDeposit(),
                customerSrc.getPayMode(),
                customerSrc.getScheduleDeliveryOn(),
                customerSrc.getIsInsureIn(),
                customerSrc.getBuyPrice(),
                customerSrc.getPriceDiscount(),
                customerSrc.getBuyPriceD(),
                customerSrc.getPriceDiscountD(),
                customerSrc.getVinNumber(),
                customerSrc.getEngineNo(),
                customerSrc.getGift(),
                customerSrc.getDecoration(),
                customerSrc.getOwnerName(),
                customerSrc.getOwnerPhone(),
                customerSrc.getType(),
                customerSrc.getUserId(),
                customerSrc.getSaleEventId(),
                customerSrc.getIsCurrent(),
                customerSrc.getIsDecorate(),
                customerSrc.getLoseSubreason(),
                customerSrc.getLoseSource(),
                customerSrc.getProvince(),
                customerSrc.getCity(),
                customerSrc.getDistrict(),
                customerSrc.getAddress(),
                customerSrc.getBackupPhone(),
                customerSrc.getWeixin(),
                customerSrc.getPrePayMode(),
                customerSrc.getPreOrder(),
                customerSrc.getQuoteInfo(),
                customerSrc.getPromotion(),
                customerSrc.getBackupCarType(),
                customerSrc.getBackupCarTypeId(),
                customerSrc.getAttention(),
                customerSrc.getClosingRatio(),
                customerSrc.getSaleleadId(),
                customerSrc.getOperator(),
                customerSrc.getArrivedStatus(),
                customerSrc.getHasUser(),
                customerSrc.getCreatedBy(),
                customerSrc.getCreateSource(),
                customerSrc.getOwnerType(),
                customerSrc.getHasUserId(),
                customerSrc.getLoadPeriod(),
                customerSrc.getExpireOn(),
                customerSrc.getIsLocalDeal(),
                customerSrc.getMarketingCampaignName(),
                customerSrc.getLoseReasonArr(),
                customerSrc.getWillOrderNum(),
                customerSrc.getRoleName(),
                customerSrc.getCreatedOnStr(),
                customerSrc.getNextContactOn(),
                customerSrc.getNameNum(),
                customerSrc.getCarTypeNum(),
                customerSrc.getBuyTypeNum(),
                customerSrc.getModelStat(),
                customerSrc.getSerial(),
                customerSrc.getYearName(),
                customerSrc.getBackupModelStat(),
                customerSrc.getSerialModelId(),
                customerSrc.getSerialModelName(),
                customerSrc.getBackupSerialModelId(),
                customerSrc.getBackupSerialModelName(),
                customerSrc.getBuySerialModelId(),
                customerSrc.getBuySerialModelName(),
                customerSrc.getBuyModelStat(),
                customerSrc.getOrderModelStat(),
                customerSrc.getIsSameLead(),
                customerSrc.getArriveCount(),
                customerSrc.getTagArray(),
                customerSrc.getMergeSource(),
                customerSrc.getSource1(),
                customerSrc.getSource2());
    }
	/**
	 * 城市为空时初始化城市和区县下拉框，默认不选中
	 */
	private void initCitySpinnerWhenCityIsNull(int provinceIndex) {
		// Shows the province's cities with nothing selected. Counties are taken from that
		// province's first city, so the province must have at least one city or get(0) throws.
		CharSequence[] citys = new CharSequence[cities.get(provinceIndex).getChild().size()];
		for (int ii = 0; ii < cities.get(provinceIndex).getChild().size(); ii++) {
			citys[ii] = cities.get(provinceIndex).getChild().get(ii).getValue();
		}
		// Each pass clears the city selection and cityI, so the province listener falls back to
		// its default city.
		for (int j = 0; j < citys.length; j++) {
			city_spinner.setSelection(-1);
			cityI= -1;
		}
		CharSequence[] countys = new CharSequence[cities.get(provinceIndex)
				.getChild().get(0).getChild().size()];
		for (int j = 0; j < cities.get(provinceIndex).getChild()
				.get(0).getChild().size(); j++) {
			countys[j] = cities.get(provinceIndex).getChild().get(0)
					.getChild().get(j).getValue();
		}
		// countyI is reset so select() does not apply a stale county position.
		countyI=-1;
		select(county_spinner, county_adapter, countys);
		county_spinner.setSelection(-1);
		
	}
	/**
	 * Copies serial, model and backup choices onto customer. With a model, modelStat is
	 * "serialName model"; without, it is the serial name and the model fields are nulled. A backup
	 * model takes precedence over a backup serial. Nothing is copied when serial is null or has no
	 * name.
	 */
	public void dealSerialAndSerailModeAndBackbupSerailMode(){
		XLog.d("dealSerialAndSerailModeAndBackbupSerailMode");
		if(serial!=null&&StringUtil.isNotEmpty(serial.getName())) {//意向车型不为空
			customer.setSerialId(serial.getId());
			customer.setSerial(serial.getName());
			if (serialModelChoosed!=null&&StringUtil.isNotEmpty(serialModelChoosed.getModel())) {//意向车款不为空
				XLog.d("dealSerialAndSerailModeAndBackbupSerailMode serialModelChoosed.getSerialModelId="+serialModelChoosed.getSerialModelId()+","+serialModelChoosed.getModel());
				customer.setSerialModelId(serialModelChoosed.getSerialModelId());
				customer.setSerialModelName(serialModelChoosed.getModel());
				customer.setYearName(serialModelChoosed.getModel());
				customer.setModelStat(serialModelChoosed.getSerialName() +" "+ serialModelChoosed.getModel());
			} else {
				XLog.d("dealSerialAndSerailModeAndBackbupSerailMode serialModelChoosed=null");
				customer.setModelStat(serial.getName());
				customer.setYearName(null);
				customer.setSerialModelId(null);
				customer.setSerialModelName(null);
			}
			if(backbupSerialModelChoosed!=null&&StringUtil.isNotEmpty(backbupSerialModelChoosed.getModel())){//备选 车款不为空
				customer.setBackupSerialModelName(backbupSerialModelChoosed.getModel());
				customer.setBackupSerialModelId(backbupSerialModelChoosed.getSerialModelId());
				customer.setBackupModelStat(backbupSerialModelChoosed.getSerial()+" "+backbupSerialModelChoosed.getModel());
			}else {//备选车款为空
				customer.setBackupSerialModelName(null);
				customer.setBackupSerialModelId(null);
				// With neither a backup model nor a backup serial, the backup type fields already
				// on customer are kept.
				if (backupCarType!=null&&StringUtil.isNotEmpty(backupCarType.getName())) {//备选车型不为空
					customer.setBackupCarType(backupCarType.getName());
					customer.setBackupCarTypeId(backupCarType.getId());
					customer.setBackupModelStat(backupCarType.getName());//带入customer的stat是意向车款和备选车型
				}
			} 
		}else {//意向车型为空
			if(serial!=null){
				XLog.d("dealSerialAndSerailModeAndBackbupSerailMode serial.getName()=null");
			}else {
				XLog.d("dealSerialAndSerailModeAndBackbupSerailMode serial=null");
			}
		} 
	}
	
	
	/**
	 * 设置选择车款的状态——可用或不可用
	 */
	private void setSerialModeCanChoosed(){
		//  车款显示可编辑状态--设置文字颜色、editBack、是否可选择、
		textViewSerialModel.setEnabled(true);//是否可选择
		// The label is side_bar when the serial has models and dark_gray otherwise; the picker is
		// enabled in both cases.
		if(serial!=null&&serial!=null&&serial.getHasModel()!=null&&serial.getHasModel()){//选了车型展示车款
			XLog.d("setSerialModeCanChoosed 1 serial.getHasModel="+serial.getHasModel());
			textViewSerialModelLable.setTextColor(getResources().getColor(R.color.side_bar)); //车款可用文字颜色
	}else {
		XLog.d("setSerialModeCanChoosed 2 serial="+ (serial==null?"null":(serial.getHasModel()==null?" hasModel is null":serial.getHasModel()) ));
		if(serial==null){
		}
		//车款不可用文字颜色
		textViewSerialModelLable.setTextColor(getResources().getColor(R.color.dark_gray));
	}
	}
	/**
	 * 重点改是否可用的颜色
	 */
	private void setEditInfoSerialModeCanChoosed(){
		//  车款显示可编辑状态--设置文字颜色、editBack、是否可选择、
	textViewSerialModel.setEnabled(true);//是否可选择
	// Edit variant: the label is side_bar in both branches. A missing serial object with a shown
	// name starts the remote model check instead.
	if(serial!=null&&serial!=null&&serial.getHasModel()!=null&&serial.getHasModel()){//选了车型展示车款
	XLog.d("setEditInfoSerialModeCanChoosed 1 serial.getHasModel="+serial.getHasModel());
	//车款可用文字颜色
	textViewSerialModelLable.setTextColor(getResources().getColor(R.color.side_bar));
	}else {
	XLog.d("setEditInfoSerialModeCanChoosed 2 serial="+ (serial==null?"null":(serial.getHasModel()==null?" hasModel is null":serial.getHasModel()) ));
	if(serial==null&&StringUtil.isNotEmpty(textViewSerial.getText().toString())){//如果没有获取到serial对象，就通过textview的值通过接口去获取
		getSerialModelBySerilaName(textViewSerial.getText().toString());
	}
	//车款可用文字颜色
	textViewSerialModelLable.setTextColor(getResources().getColor(R.color.side_bar));
	}
	}
	/**
	 * 分析车款
	 */
	private void analyModelStat(String md){
		// modelStat reads "serial 20xx…". The piece after the first " 20", with "20" restored,
		// becomes the shown model: "X 2020 Y" gives "2020 Y". Without that marker the original
		// model is "".
		if(StringUtil.isNotEmpty(md)&&md.split(" 20").length>1){
			originalSerialModel = "20"+md.split(" 20")[1];
			textViewSerialModel.setText(originalSerialModel);//只截取车款进行显示
			serialModelChoosed = SerialModelService.getInstance().getByName(originalSerialModel);//传过来的意向车款，也设置过去
		}else{
			originalSerialModel="";

		}
	}
	/**
	 * 通过车型获取车款列表
	 */
	private void getSerialModelBySerilaName(String serialName){
		// The callback records whether the named serial has year models.
		SerialRemoteService.getInstance().listModelBySerial(serialName, new SerialModelLoadCallback(serialName));//根据车型获取车款
	}

	@Override public void onResume() {
		super.onResume();
		isActivie=true;
	}

	@Override public void onPause() {
		super.onPause();
		isActivie=false;
	}

	/**
	 * 验证客户信息
	 */
	public void authenticationInfo(final int reasonJump){
		// Validation for the two bottom buttons: a name, at least 6 digits, local customer and
		// lead duplicates, then the server. No format check is done here. A clear answer, a failed
		// request or the add/change-car flow leads to setCustomer with the same reasonJump.
		if (editTextName.getText().toString().trim().equals("")) {
			UIUtil.toastCenter("姓名不能为空，请输入");
			editTextName.setBackgroundColor(Color.RED);
		} else {
			editTextName.setBackgroundColor(Color.WHITE);
			String phone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextPhone.getText().toString().trim()));//原始手机号
			if (phone.length() < 6) {
				UIUtil.toastCenter("号码至少6位");
				editTextPhone.setBackgroundColor(Color.RED);
			} else {
				editTextPhone.setBackgroundColor(Color.WHITE);
				Customer searchCustomer= CustomerService.getInstance().getByPhoneOwn(phone, null);
				XLog.d("OO ~~CustomerFormFragment App.getUser().getId="+App.getLoginUser().getId());
				// Same duplicate rule as validatePhone: a new customer against any match with a
				// creator, or two different ids.
				if ((customer.getId()==null&&searchCustomer!=null&&(searchCustomer.getCreator() !=null&&searchCustomer.getCreator()!=null))||
						(customer.getId()!=null&&searchCustomer!=null&&searchCustomer.getId()!=null&&(customer.getId().intValue()!=searchCustomer.getId().intValue()))){//号码存在
					if (searchCustomer.getStatus().equals("有效客户")) {
							UIUtil.toastCenter((searchCustomer.getRoleName() == null?"":searchCustomer.getRoleName())+searchCustomer.getConsultant()+"的意向客户");
					}else if(searchCustomer.getStatus().equals("申请战败")){
							UIUtil.toastCenter((searchCustomer.getRoleName() == null?"":searchCustomer.getRoleName())+searchCustomer.getConsultant()+"的意向客户");
					}else if(searchCustomer.getStatus().equals("订车申请战败")){
							UIUtil.toastCenter((searchCustomer.getRoleName() == null?"":searchCustomer.getRoleName())+searchCustomer.getConsultant()+"的订车客户");
					}else{
								UIUtil.toastCenter((searchCustomer.getRoleName() == null?"":searchCustomer.getRoleName())+searchCustomer.getConsultant()+"的"+searchCustomer.getStatus());
					}
					editTextPhone.setBackgroundColor(Color.RED);
					imageViewSearch.setVisibility(View.VISIBLE);
				} else {
					// 符合要求，继续下一步
				editTextPhone.setBackgroundColor(Color.WHITE);
				imageViewSearch.setVisibility(View.GONE);
				//线索重复判断
				SaleLead saleLeadLocal = SaleLeadService.getInstance().getByPhoneOwn(phone);
				if (StringUtil.isEmpty(saleleadId)&&saleLeadLocal!=null&&saleLeadLocal.getUserName()!=null&&App.getLoginUser()!=null){
					editTextPhone.setBackgroundColor(Color.RED);
					imageViewSearch.setVisibility(View.VISIBLE);
					String toast="";
					toast =  "顾问"+saleLeadLocal.getUserName()+"的线索";
					UIUtil.toastCenter(toast);
					return;
				}else{
					XLog.d("saleleadId==null:"+(StringUtil.isEmpty(saleleadId)?"空":saleleadId)+",originalPhone="+(originalPhone==null?"null":originalPhone+","));
					if (StringUtil.isNotEmpty(saleleadId)) {
						if(saleLeadLocal!=null&&originalPhone!=null&&!originalPhone.equals(saleLeadLocal.getPhone()) ){
							editTextPhone.setBackgroundColor(Color.RED);
							imageViewSearch.setVisibility(View.VISIBLE);
							String toast="";
							toast =  "顾问"+saleLeadLocal.getUserName()+"的线索";
							UIUtil.toastCenter(toast);
							return;
						}else{
							editTextPhone.setBackgroundColor(Color.WHITE);
							imageViewSearch.setVisibility(View.GONE);
						}
					}else{
						editTextPhone.setBackgroundColor(Color.WHITE);
						imageViewSearch.setVisibility(View.GONE);
					}
				}
				//从后台查重
				CustomerRemoteService.getInstance().query(phone,new AsyncCallBack<Response<CustomerDTO>>(){
					@Override
					public void onSuccess(Response<CustomerDTO> t) {
						super.onSuccess(t);
						hasValidated = true;
						if (null != t&&t.getData()!=null) {//客户列表有
							Customer customerRemote = t.getData().toCustomer();
							// The add/change-car flow ignores server matches and continues to
							// setCustomer.
							if (getFromFlag() != null&&getFromFlag().equals("ContinueToAddOrChangCar")) {//录入车型和继续意向的
								setCustomer(reasonJump);
								return;
							}

							XLog.d("ooooooooooopppppp");
							// Same blocking conditions as the lead check in validatePhone.
							if(customerRemote.getType() != null&&"线索".equals(customerRemote.getType())){//如果是线索
								if (saleleadId == null
										|| (StringUtil.isNotEmpty(saleleadId) && !customerRemote.getConsultantId().equals(App.getLoginUser().getId())&&(customerRemote.getHasUser()==null||!customerRemote.getHasUser()))
										|| (StringUtil.isNotEmpty(saleleadId) && !customerRemote.getConsultantId().equals(App.getLoginUser().getId())&& customerRemote.getHasUserId() != null && customerRemote.getConsultantId().equals(customerRemote.getHasUserId()))
										|| (StringUtil.isNotEmpty(saleleadId)&&customerRemote.getHasUser()!=null&&customerRemote.getHasUser()&& StringUtil.isNotEmpty(customerRemote.getHasUserId())&&!customerRemote.getHasUserId().equals(App.getLoginUser().getId()))) {
									XLog.d(("~~~~userId~~~~~" + App.getLoginUser().getId()));
									String toast="";
									if (customerRemote.getHasUser()!=null&&customerRemote.getHasUser()) {
										toast = (customerRemote.getRoleName() == null?"":customerRemote.getRoleName()) +(customerRemote.getCreator() == null?"":customerRemote.getCreator())+ "的线索";
									}else {
										toast = (customerRemote.getRoleName() == null?"":customerRemote.getRoleName()) +
												(customerRemote.getConsultant() != null ? customerRemote.getConsultant() : (customerRemote.getCreator()==null?"":customerRemote.getCreator()))+ "的线索";
									}
									UIUtil.toastCenter(toast);
									editTextPhone.setBackgroundColor(Color.RED);
									imageViewSearch.setVisibility(View.VISIBLE);
									return;
								}
							}else {//客户
								// Another consultant's customer blocks. The user's own customer
								// without a local remote id is pulled into the local store and
								// blocks.
								if (customerRemote.getConsultantId() != null) {
									if (!customerRemote.getConsultantId().equals(App.getLoginUser().getId())) {
										String toast="";
										if(customerRemote.getStatus().equals("有效客户")){
											toast = (customerRemote.getRoleName() == null?"":customerRemote.getRoleName())  + (customerRemote.getConsultant()==null?"":customerRemote.getConsultant()) +"的意向客户";

										}else if(customerRemote.getStatus().equals("申请战败")){
											toast = (customerRemote.getRoleName() == null?"":customerRemote.getRoleName())+(customerRemote.getConsultant()==null?"":customerRemote.getConsultant())+"的意向客户";

										}else if(customerRemote.getStatus().equals("订车申请战败")){
											toast = (customerRemote.getRoleName() == null?"":customerRemote.getRoleName())+(customerRemote.getConsultant()==null?"":customerRemote.getConsultant())+"的订车客户";
										}else{
											toast = (customerRemote.getRoleName() == null?"":customerRemote.getRoleName())+(customerRemote.getConsultant()==null?"":customerRemote.getConsultant())+"的"+customerRemote.getStatus();
										}
										UIUtil.toastCenter(toast);
										editTextPhone.setBackgroundColor(Color.RED);
										imageViewSearch.setVisibility(View.VISIBLE);
										return;
									} else {
										//意向客户中有这个号码就更新其数据
										if (customer.getRemoteId()==null){
											showDuplicateToast(customerRemote);
											return;
										}
									}
								}
							}
						} else {
							textViewOtherConsultant.setText("");
							textViewOtherConsultant.setVisibility(View.GONE);
							imageViewSearch.setVisibility(View.GONE);
						}
						setCustomer(reasonJump);

					}

					private void showDuplicateToast(Customer customerRemote) {
						CustomerService.getInstance().save(customerRemote);
						UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
						editTextPhone.setBackgroundColor(Color.RED);
					}

					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						setCustomer(reasonJump);
					}
				});
				}
				
			}
		}
	}
	/**
	 * 保存客户信息
	 */
	private void setCustomer(int reasonJump) {
		// Copies the form onto customer. It then opens the arrive-task screen (new customers or
		// the add/change-car button) or updates the customer on the server. Before the hand-off
		// the only local write is deleting the user's own lead for this phone.
		textViewOtherConsultant.setVisibility(View.GONE);
		editTextPhone.setBackgroundColor(Color.WHITE);

		// New customers need source1, which only the source picker or a loaded lead sets.
		if (customer.getRemoteId() == null && (customer.getSource1() == null || "".equals(customer.getSource1()))) {
			UIUtil.toastCenter("客户来源不能为空，请输入");
			textViewCreateReason.setBackgroundColor(Color.RED);
			textViewCreateReason.requestFocus();
			UIUtil.hideKeypad(this);
			return;
		} else {
			textViewCreateReason.setBackgroundColor(Color.WHITE);
		}

		if (customer.getRemoteId() == null && customer.getWillingLevel() == null) {
			UIUtil.toastCenter("意向等级不能为空，请输入");
			textViewWillingLevel.setBackgroundColor(Color.RED);
			textViewWillingLevel.requestFocus();
			UIUtil.hideKeypad(this);
			return;
		} else {
			textViewWillingLevel.setBackgroundColor(Color.WHITE);
		}

		customer.setName(editTextName.getText().toString().trim());
		//意向车系不能为空
		if (textViewSerial.getText().toString().equals("") || textViewSerial.getText().toString().equals("未知")) {
			UIUtil.toastCenter("请选择意向车系，请确认");
			textViewSerial.setBackgroundColor(Color.RED);
			textViewSerial.requestFocus();
			UIUtil.hideKeypad(this);
			return;
		}
		textViewSerial.setBackgroundColor(Color.WHITE);

		try {
			dealSerialAndSerailModeAndBackbupSerailMode();
		} catch (Exception exception) {
			UIUtil.toastCenter("请选择意向车系，请确认");
			textViewSerial.setBackgroundColor(Color.RED);
			textViewSerial.requestFocus();
			try {
				UIUtil.hideKeypad(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return;
		}
		// A null replace skips the replacement checks.
		if (customer.getReplace() != null) {
			if (customer.getReplace().equals("置换")) {
				if (!StringUtil.isNotEmpty(editTextReplacementCarType.getText().toString())) {
					UIUtil.toastCenter("请输入置换车型，请确认");
					editTextReplacementCarType.setBackgroundColor(Color.RED);
					editTextReplacementCarType.requestFocus();
					try {
						UIUtil.hideKeypad(this);
					} catch (Exception e) {
						e.printStackTrace();
					}
					return;
				} else {
					customer.setReplaceCarType(editTextReplacementCarType.getText().toString());
					editTextReplacementCarType.setBackgroundColor(Color.WHITE);
				}
				if (customer.getReplaceBuyOn() == null) {
					if (StringUtil.isEmpty(textViewBuyCarYear.getText().toString())) {
						UIUtil.toastCenter("请选择购车年，请确认");
						textViewBuyCarYear.setBackgroundColor(Color.RED);
						textViewBuyCarYear.requestFocus();
						UIUtil.hideKeypad(this);
						return;
					} else {
						textViewBuyCarYear.setBackgroundColor(Color.WHITE);
					}
					if (StringUtil.isEmpty(textViewBuyCarMonth.getText().toString())) {
						UIUtil.toastCenter("请选择购车月，请确认");
						textViewBuyCarMonth.setBackgroundColor(Color.RED);
						textViewBuyCarMonth.requestFocus();
						UIUtil.hideKeypad(this);
						return;
					} else {
						textViewBuyCarMonth.setBackgroundColor(Color.WHITE);
					}
				}

				if (!StringUtil.isNotEmpty(editTextMileage.getText().toString())) {
					UIUtil.toastCenter("请输入行驶里程，请确认");
					editTextMileage.setBackgroundColor(Color.RED);
					editTextMileage.requestFocus();
					UIUtil.hideKeypad(this);
					return;
				} else {
					customer.setReplaceMileage(Integer.parseInt(editTextMileage.getText().toString()));
					editTextMileage.setBackgroundColor(Color.WHITE);
				}
			} else {
				// 不置换 stores an empty replacement type and null mileage; the buy date is left as
				// it is.
				customer.setReplaceCarType("");
				customer.setReplaceMileage(null);
			}
		}

		if (textViewProfession.getText() != null && !"".equals(textViewProfession.getText().toString())) {
			customer.setJob(textViewProfession.getText().toString());
		} else {
			customer.setJob("");
		}

		if (editTextBackupPhone.getText() != null && !"".equals(editTextBackupPhone.getText().toString())) {
			customer.setBackupPhone(editTextBackupPhone.getText().toString());
		}else{
			customer.setBackupPhone("");
		}

		if (editTextWeixin.getText() != null && !"".equals(editTextWeixin.getText().toString())) {
			customer.setWeixin(editTextWeixin.getText().toString());
		}else{
			customer.setWeixin("");
		}

		if (editTextQuoteInfo.getText() != null && !"".equals(editTextQuoteInfo.getText().toString())) {
			customer.setQuoteInfo(editTextQuoteInfo.getText().toString());
		}else{
			customer.setQuoteInfo("");
		}

		if (editTextPromotion.getText() != null && !"".equals(editTextPromotion.getText().toString())) {
			customer.setPromotion(editTextPromotion.getText().toString());//现场出价金额
		}else{
			customer.setPromotion("");
		}

		if (textViewPrePayMode.getText() != null && !"".equals(textViewPrePayMode.getText().toString())) {
			//现场出价支付方式
			for (int i = 0; i < prePayModeNames.length; i++) {
				if (textViewPrePayMode.getText().toString().equals(prePayModeNames[i])) {
					customer.setPrePayMode(i);
				}
			}
		}

		if (textViewPreOrder.getText() != null && !"".equals(textViewPreOrder.getText().toString())) {
			//预订时间
			for (int i = 0; i < preOrderNames.length; i++) {
				if (textViewPreOrder.getText().toString().equals(preOrderNames[i])) {
					customer.setPreOrder(i);
				}
			}
		}

		// Province and city are set only when a spinner has a selection, and the user picked in
		// the spinners or no province was loaded; otherwise the old value stays. District is
		// cleared when nothing is selected.
		if (areaPicked || StringUtil.isEmpty(customer.getProvince())) {
			if (province_spinner != null && province_spinner.getSelectedItem() != null) {
				customer.setProvince(province_spinner.getSelectedItem().toString());
			}

			if (city_spinner != null && city_spinner.getSelectedItem() != null) {
				customer.setCity(city_spinner.getSelectedItem().toString());
			}

			if (county_spinner != null && county_spinner.getSelectedItem() != null) {
				customer.setDistrict(county_spinner.getSelectedItem().toString());
			} else {
				customer.setDistrict("");
			}
		}
		if (textViewProfession.getText() != null && !"".equals(textViewProfession.getText().toString())) {
			customer.setJob(textViewProfession.getText().toString());
		} else {
			customer.setJob("");
		}

		if (displayAddress.getText() != null && !"".equals(displayAddress.getText().toString())) {
			customer.setAddress(displayAddress.getText().toString());
		} else {
			customer.setAddress("");
		}
		if (textViewMarketingCampaign.getText() != null && !"".equals(textViewMarketingCampaign.getText().toString())) {
			customer.setCampaignId(marketingCampaign.getId());
		}
		if (StringUtil.isNotEmpty(editTextCompareCar.getText().toString())) {
			customer.setCompareCar(editTextCompareCar.getText().toString());
		} else {
			customer.setCompareCar("");
		}

		if (StringUtil.isNotEmpty(editTextRemark.getText().toString())) {
			customer.setRemarkB(editTextRemark.getText().toString());
		} else {
			customer.setRemarkB("");
		}

		// 是否沟通过
		if (customerAttention != null) {
			customer.setAttention(customerAttention.getAttention());
		}


		// Creation time is reset to now.
		customer.setCreatedOn(new Date());
		customer.setIsSync(false);

		// 如果用户是本地创建的,那么则添加所属员工
		if (StringUtil.isEmpty(customer.getRemoteId())) {
			if (App.getLoginUser() != null && StringUtil.isNotEmpty(App.getLoginUser().getId())) {
				customer.setUserId(App.getLoginUser().getId());//传登陆用户的Id
				customer.setConsultantId(App.getLoginUser().getId());
				customer.setConsultant(App.getLoginUser().getName());
			}
		}


		SaleLead saleLead = SaleLeadService.getInstance().getByPhoneOwn(customer.getPhone());
		XLog.d("CustomerFormFragment saveCustomer saleLead 1=:" + (saleLead == null ? "null" : saleLead.getName() + "," + saleLead.getPhone() + "," + saleLead.getUserId()) + ",customer.getPhone()=" + customer.getPhone());
		if (saleLead != null && StringUtil.isNotEmpty(saleLead.getUserId())) {
			if (App.getLoginUser() != null && StringUtil.isNotEmpty(App.getLoginUser().getId()) && saleLead.getUserId().equals(App.getLoginUser().getId())) {
				SaleLeadService.getInstance().delete(saleLead);
			}
		}

		try {
			if (!isFinishing()) {
				UIUtil.showLoadingDialog(this);//显示加载中..
				UIUtil.hideKeypad(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// New customers and the add/change-car button go to the arrive-task screen. The request
		// code chosen below tells onActivityResult how to continue.
		if (customer.getRemoteId() == null //新建客户保存
				||
				(StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("增换购按钮"))
				) {
			Intent intentAddArriveTaskScreen = new Intent(App.getApp(), CustomerInfoFormCreateWillingAddArriveTaskScreen.class);

			if (customer.getArriveCount() != null) {
				intentAddArriveTaskScreen.putExtra("key_from_arrive_count_flag", customer.getArriveCount() + "");
			}

			// The customerId extra is replaced by the local row id when the customer has one.
			intentAddArriveTaskScreen.putExtra("key_customer_id", customerId);
			if (customer != null && customer.getId() != null && customer.getId() != 0) {
				intentAddArriveTaskScreen.putExtra("key_customer_id", customer.getId());
			}
			intentAddArriveTaskScreen.putExtra("key_customer_phone", customer.getPhone());
			intentAddArriveTaskScreen.putExtra("key_reason", "value_reason_manual_arrive");
			intentAddArriveTaskScreen.putExtra("key_from_history_flag", "fromHistoryFlag");
			intentAddArriveTaskScreen.putExtra("key_from_arrive_count_flag", 0 + "");

			// 1 marks a store visit and 2 a reception remark; both pass the customer object in the
			// bundle.
			if (reasonJump == 1) {
				intentAddArriveTaskScreen.putExtra("key_from_new_create_customer_store_flag", "fromNewCreateCustomerStoreFlag");
				Bundle bundleCustomer = new Bundle();
				bundleCustomer.putSerializable("customer", customer);
				intentAddArriveTaskScreen.putExtras(bundleCustomer);
			} else if (reasonJump == 2) {
				intentAddArriveTaskScreen.putExtra("key_from_new_create_customer_remark_flag", "fromNewCreateCustomerRemarkFlag");
				Bundle bundleCustomer = new Bundle();
				bundleCustomer.putSerializable("customer", customer);
				intentAddArriveTaskScreen.putExtras(bundleCustomer);
			}
			if(StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("增换购按钮")){
				intentAddArriveTaskScreen.putExtra("buttonFromFlag", "增换购按钮");
				startActivityForResult(intentAddArriveTaskScreen, 220);
			}else if(StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("转介绍按钮")){
				intentAddArriveTaskScreen.putExtra("buttonFromFlag", "转介绍按钮");
				startActivityForResult(intentAddArriveTaskScreen, 230);
			}else{
				startActivityForResult(intentAddArriveTaskScreen, 120);
			}
		} else {
			// Uploaded customers are updated directly; a changed phone finishes with result 8,
			// otherwise with 5.
			CustomerRemoteService.getInstance().update(customer,backupPhone, new AsyncCallBack<Response<String>>() {
				@Override
				public void onSuccess(Response<String> response) {
					super.onSuccess(response);
					//保存至本地库
					customer.setIsSync(true);
					CustomerService.getInstance().save(customer);

					UIUtil.dismissLoadingDialog();
					try {
						if (StringUtil.isNotEmpty(getOriginalPhoneNum()) && modifySave(getOriginalPhoneNum())) {
							XLog.d("客户的电话号码被修改了~~~");
							setResult(8);
							finish();
						} else {
							XLog.d("客户的电话号码未被修改了");
							XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 6");
							setResult(5);

							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}


				}


				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					UIUtil.toastCenter("暂存本地，稍后自动上传。");
					XLog.d("999999999999 onFailure");
					UIUtil.dismissLoadingDialog();
					try {
						XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 7");
						setResult(5);
						finish();
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});
		}
	}

	/**
	 * 统计已填写的必填项,全部填写后启用底部按钮
	 */
	public void resetCheckNums() {
		// Counts the five core fields directly, which corrects any drift in the watchers' running
		// count. It only ever enables the buttons and never disables them.
		checkNums = 0;//在监听跳转所需的5项中,任何一项变更,均update一下
		if (editTextName.getText() != null && !"".equals(editTextName.getText().toString())) {
			checkNums++;
		}
		if (editTextPhone.getText() != null && !"".equals(editTextPhone.getText().toString())) {
			checkNums++;
		}
		if (textViewCreateReason.getText() != null && !"".equals(textViewCreateReason.getText().toString())) {
			checkNums++;
		}
		if (textViewWillingLevel.getText() != null && !"".equals(textViewWillingLevel.getText().toString())) {
			checkNums++;
		}
		if (textViewSerial.getText() != null && !"".equals(textViewSerial.getText().toString())) {
			checkNums++;
		}
		if (checkNums == iWatcher) {//所有项目监听完毕
			buttonReachStore.setEnabled(true);
			buttonReachStore.setBackgroundColor(getResources().getColor(R.color.dashbord_item_day_blue));
			buttonReachRemark.setEnabled(true);
			buttonReachRemark.setBackgroundColor(getResources().getColor(R.color.dashbord_item_day_blue));
			linearLayoutLine.setBackgroundColor(getResources().getColor(R.color.dashbord_item_day_blue));
			textViewLine.setBackgroundColor(getResources().getColor(R.color.new_customer_halving_line_enabled));
		}
	}

    /**
     * Each field starts with TYPE_NULL, so no keyboard or cursor appears until it is touched. A
     * touch sets a real input type: the saved type for both phone fields and plain text for the
     * rest, which also replaces the remark's multi-line type.
     */
    private void initInputType() {
        //去掉修改光标
        editTextName.setInputType(InputType.TYPE_NULL);
        editTextName.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextName.setInputType(InputType.TYPE_CLASS_TEXT);
                return false;
            }
        });
        editTextPhone.setInputType(InputType.TYPE_NULL);
        editTextPhone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextPhone.setInputType(type);
                return false;
            }
        });
        editTextCompareCar.setInputType(InputType.TYPE_NULL);
        editTextCompareCar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextCompareCar.setInputType(InputType.TYPE_CLASS_TEXT);
                return false;
            }
        });
        editTextRemark.setInputType(InputType.TYPE_NULL);
        editTextRemark.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextRemark.setInputType(InputType.TYPE_CLASS_TEXT);
                return false;
            }
        });
        displayAddress.setInputType(InputType.TYPE_NULL);
        displayAddress.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                displayAddress.setInputType(InputType.TYPE_CLASS_TEXT);
                return false;
            }
        });
        editTextBackupPhone.setInputType(InputType.TYPE_NULL);
        editTextBackupPhone.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextBackupPhone.setInputType(type);
                return false;
            }
        });
        editTextWeixin.setInputType(InputType.TYPE_NULL);
        editTextWeixin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextWeixin.setInputType(InputType.TYPE_CLASS_TEXT);
                return false;
            }
        });
        editTextQuoteInfo.setInputType(InputType.TYPE_NULL);
        editTextQuoteInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextQuoteInfo.setInputType(InputType.TYPE_CLASS_TEXT);
                return false;
            }
        });
        editTextPromotion.setInputType(InputType.TYPE_NULL);
        editTextPromotion.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                editTextPromotion.setInputType(InputType.TYPE_CLASS_TEXT);
                return false;
            }
        });
    }

    /**
     * Tracks one field's empty or non-empty state. The first non-empty change adds one to
     * checkNums, a change that leaves the field empty subtracts one, and the bottom buttons follow
     * checkNums against iWatcher. watchPhone adds space stripping and live phone validation.
     */
    public class NewWatcher implements TextWatcher {
        /**
         * check records whether the text is now non-empty, and check_ whether the next non-empty
         * change should count.
         */
        private boolean check = false;
        private boolean check_ = true;
        private boolean watchPhone = false;

        public NewWatcher(boolean watchPhone) {
            this.watchPhone = watchPhone;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Trace: typing "a" into an empty field adds 1, typing "b" adds nothing, and deleting
            // both subtracts 1. Every change ending empty subtracts, and the result is clamped at
            // zero.
            if (s.length() > 0) {
                check = true;
            } else if (s.length() == 0) {
                check_ = true;
                check = false;
            }
            if (check) {
                if (check_) {
                    checkNums++;
                    check_ = false;
                    if (checkNums == iWatcher) {
                        buttonReachStore.setEnabled(true);
                        buttonReachStore.setBackgroundColor(getResources().getColor(R.color.dashbord_item_day_blue));
                        buttonReachRemark.setEnabled(true);
                        buttonReachRemark.setBackgroundColor(getResources().getColor(R.color.dashbord_item_day_blue));
                        linearLayoutLine.setBackgroundColor(getResources().getColor(R.color.dashbord_item_day_blue));
                        textViewLine.setBackgroundColor(getResources().getColor(R.color.new_customer_halving_line_enabled));
                    }
                }
            } else {
                checkNums--;
                if (checkNums < iWatcher) {
                    buttonReachStore.setEnabled(false);
                    buttonReachStore.setBackgroundColor(getResources().getColor(R.color.sale_lead_pool_not_choosed));
                    buttonReachRemark.setEnabled(false);
                    buttonReachRemark.setBackgroundColor(getResources().getColor(R.color.sale_lead_pool_not_choosed));
                    linearLayoutLine.setBackgroundColor(getResources().getColor(R.color.sale_lead_pool_not_choosed));
                    textViewLine.setBackgroundColor(getResources().getColor(R.color.new_customer_halving_line_disabled));
                }
                if (checkNums < 0) {
                    checkNums = 0;
                }
            }

        }

        @Override
        public void afterTextChanged(Editable s) {
            //去除非浅蓝色的背景
            editTextName.setBackgroundColor(Color.WHITE);
            if (watchPhone) {//验证手机号码格式是否正确
                // Spaces are removed by setting the text again, which re-enters this watcher;
                // validation runs on that second pass.
                if (!TextUtils.isEmpty(s.toString()) && s.toString().indexOf(" ") != -1) {
                    String tmpPhone = s.toString().replace(" ", "");
                    editTextPhone.setText(tmpPhone);
                    editTextPhone.setSelection(tmpPhone.length());
                    return;
                }
                validatePhone(1, null);
            }
            hasValidated = false;
        }
    }

    /**
     * Decides whether a serial has year models: from the server page when it parses, otherwise
     * from local models with that serial name.
     */
    class SerialModelLoadCallback extends AsyncCallBack<Response<String>> {
        private String serialName;

        public SerialModelLoadCallback(String serialName) {
            this.serialName = serialName;
        }

        private void setHasModelFromLocal() {
            List<SerialModel> itemSerialModelTmp = SerialModelService.getInstance().listBySerialName(serialName);
            setOriginalHasSerialModelOfSerial(itemSerialModelTmp != null && itemSerialModelTmp.size() > 0);
        }

        @Override
        public void onSuccess(final Response<String> response) {
            super.onSuccess(response);
            try {
                // Parsing runs on a new thread at background priority, so the flag is written from
                // that thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                        try {
                            // Non-empty page data means the serial has models.
                            Page<ModelDTO> page = (Page<ModelDTO>) NBSGsonInstrumentation.fromJson(Constants.GSON_SDF, response.getData(), new TypeToken<Page<ModelDTO>>() {
                            }.getType());
                            if (page.getData() != null && page.getData().size() > 0) {
                                setOriginalHasSerialModelOfSerial(true);
                            } else {
                                XLog.d("CustomerFormFragment SerialModelLoadCallback " + "年款车型为null 了");
                                setOriginalHasSerialModelOfSerial(false);
                            }
                        } catch (Exception e) {
                            XLog.d("CustomerFormFragment SerialModelLoadCallback=" + Log.getStackTraceString(e));
                            setHasModelFromLocal();
                        }
                    }
                }).start();
            } catch (Exception e) {
                // Only a failure to create or start the thread reaches here; parse failures are
                // handled inside the thread.
                XLog.d("CustomerFormFragment SerialModelLoadCallback=" + Log.getStackTraceString(e));
                List<SerialModel> itemSerialModelTmp = SerialModelService.getInstance().listBySerialName(serialName);
                if (itemSerialModelTmp != null && itemSerialModelTmp.size() > 0) {
                    setOriginalHasSerialModelOfSerial(true);
                } else {
                    setOriginalHasSerialModelOfSerial(false);
                }
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            // A failed request falls back to the local models for that serial name.
            List<SerialModel> itemSerialModelTmp = SerialModelService.getInstance().listBySerialName(serialName);
            if (itemSerialModelTmp != null && itemSerialModelTmp.size() > 0) {
                setOriginalHasSerialModelOfSerial(true);
            } else {
                setOriginalHasSerialModelOfSerial(false);
            }
        }
    }

    @NBSInstrumented
    class LoadCitiesCallback extends AsyncCallBack<Response<String>> {
        public LoadCitiesCallback() {
        }

        @Override
        public void onSuccess(Response<String> response) {
            super.onSuccess(response);
            Type type1 = new TypeToken<Page<CitiesDTO>>() {
            }.getType();
            Page<CitiesDTO> page = (Page<CitiesDTO>) NBSGsonInstrumentation.fromJson(Constants.GSON_SDF, response.getData(), type1);
            analyseCities(page.getData());
            PreferencesUtil.putString("sp_cities_info_key", NBSGsonInstrumentation.toJson(new Gson(), page));
            loadSpinner();
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Tracing starts after super.onCreate. The post-create and post-resume events are sent
        // before their super calls, and start and stop are reported to the state monitor before
        // theirs.
        super.onCreate(savedInstanceState);
        NBSTraceEngine.startTracing(getClass().getName());
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        NBSEventTraceEngine.onPostCreateEvent(getClass().getName());
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(getClass().getName());
        super.onPostResume();
    }

    @Override
    public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName());
        super.onStart();
    }

    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName());
        super.onStop();
    }
}
