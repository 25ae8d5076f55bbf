/*
 * Fills a Customer from a fresh default, a sale lead or a stored customer, lets the user edit it
 * through text boxes, cascading area spinners, dialogs and picker screens, and saves it locally
 * before uploading. initView wires the listeners and input limits, initData reads intent extras
 * and the cached area tree and fills the form, and a background looper then runs initBase to load
 * the picker lists. Each save entry point checks the phone through validatePhone or
 * conversionValidatePhone, whose callbacks continue to saveCustomer or
 * updateCustomerWithAddHistory. The customer field is the one record every step reads and writes,
 * and callers' setters must run before initView and initData read them.
 */
package cn.obrotec.sa.ui.fragment;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.SerialModel;
import cn.obrotec.sa.dto.base.CitiesDTO;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.InputFilter;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import com.umeng.message.PushAgent;
import android.text.TextUtils;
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
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import com.google.gson.reflect.TypeToken;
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
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import java.util.ArrayList;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.ui.BrandListScreen;
import cn.obrotec.sa.ui.CustomerSearchListScreen;
import cn.obrotec.sa.ui.HistoryFormSourceScreen;
import cn.obrotec.sa.ui.MarketingCampaignListScreen;
import cn.obrotec.sa.ui.SerialListScreen;
import cn.obrotec.sa.ui.SerialModelByBrandListScreen;
import cn.obrotec.sa.ui.SerialModelListScreen;
import cn.obrotec.sa.ui.dialog.WillingLevelDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import android.app.Activity;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.ui.AddArriveTaskScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleHistoryFormScreen;
import com.umeng.analytics.MobclickAgent;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.ui.CustomerInfoDealNewScreen;
import cn.obrotec.sa.ui.CustomerInfoDealScreen;
import android.widget.AdapterView;
import cn.obrotec.sa.ui.dialog.PreDialog;
import cn.obrotec.sa.dto.base.ModelDTO;
import cn.obrotec.sa.remote.service.base.SerialRemoteService;
import com.google.gson.Gson;
import java.lang.reflect.Type;

/**
 * 客户表单Fragment
 *
 * 新建客户(data)Fragment
 *
 * Customer entry form. Callers pass context through the setters before the form is used: customer
 * id, sale lead id with name and phone, introducer fields and conversion fields. Each setter only
 * stores its value.
 *
 * Form fragment for entering a customer's details. Every clickable picker field registers this
 * fragment as its click listener, so all of their clicks arrive in one onClick.
 *
 * Customer form fragment that checks the typed phone number against local customers, local sale
 * leads and the remote customer query before a save is allowed.
 *
 * Form fragment for a customer's details, with a cascading province, city and county picker and
 * choice dialogs for purchase mode and planned purchase time.
 *
 * This form keeps the chosen serial, model and backup model and writes them into the customer.
 */
@NBSInstrumented
public class CustomerFormFragment extends StateFragment implements View.OnClickListener {

	/**
	 * Campaign whose id saveCustomer, saveCustomer(History) and updateCustomerWithAddHistory copy
	 * into the customer whenever the campaign text view is non-empty. It is set from the stored
	 * campaign when an existing customer is loaded, from the first default campaign found by
	 * initBase, or from the campaign returned by MarketingCampaignListScreen in onActivityResult.
	 */
	private MarketingCampaign marketingCampaign;

	/**
	 * Province, city and county spinners form a cascade built by loadSpinner. Each position
	 * indexes the cities tree, so a city position only means something within the selected
	 * province's child list, and a county position only within the selected city's.
	 */
	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_province)
	private Spinner province_spinner;
	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_city)
	private Spinner city_spinner;//市
	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_county)
	private Spinner county_spinner;//区

	/**
	 * Adapter over the province names, built once in loadSpinner; the city and county spinners get
	 * a fresh adapter from select every time their parent selection changes.
	 */
	private ArrayAdapter<CharSequence> province_adapter;
	private ArrayAdapter<CharSequence> city_adapter;
	private ArrayAdapter<CharSequence> county_adapter;

	/**
	 * Two watchers sit on this box: textWatcher, attached in initView, which clears the red
	 * highlights, and the 25-character limit watcher attached near the end of initData.
	 */
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_name)
	private EditText editTextName;

	/**
	 * Its change listener writes "男" or "女" into the customer and may re-run the phone check, so a
	 * setChecked call from initData counts as a change too.
	 */
	@InjectView(R.id.radio_group_customer_form_new_info_fragment_sex)
	private RadioGroup radioGroupSex;

	@InjectView(R.id.radio_button_customer_form_new_info_fragment_male)
	private RadioButton radioButtonMale;

	@InjectView(R.id.radio_button_customer_form_new_info_fragment_female)
	private RadioButton radioButtonFemale;

	/**
	 * Shows one of ageGroupNames; saveCustomer() copies its text into the customer's age, or ""
	 * when it is empty.
	 */
	@InjectView(R.id.text_view_customer_form_new_info_fragment_age_group)
	private TextView textViewAgeGroup;

	/**
	 * Day part of the birthday. All three parts are written together from one picked date, and
	 * clicking any filled part offers to clear all three or to pick again.
	 */
	@InjectView(R.id.text_view_customer_form_new_info_fragment_day)
	private TextView textViewDay;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_month)
	private TextView textViewMonth;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_year)
	private TextView textViewYear;

	/**
	 * Shows the chosen profession; every save path copies its text into the customer's job, or ""
	 * when it is empty.
	 */
	@InjectView(R.id.text_view_customer_form_new_info_fragment_profession)
	private TextView textViewProfession;

	/** "电话" label */
	@InjectView(R.id.text_view_customer_form_new_info_fragment_phone_)
	private TextView textViewPhone_;
	/**
	 * Red required marker beside the phone label; initData hides it when an existing customer is
	 * edited.
	 */
	@InjectView(R.id.text_view_customer_form_new_info_fragment_phone_red)
	private TextView textViewPhoneRed;
	/** phone */
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_phone)
	private EditText editTextPhone;

	/**
	 * Capped at 12 characters in initView; any edit clears its highlight and sets hasValidated
	 * back to false, like an edit of the main phone.
	 */
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_backup_phone)
	private EditText editTextBackupPhone;

	/**
	 * Disabled in initView until a serial is known; initData enables it when a lead or stored
	 * customer names a serial, and onActivityResult enables it after a serial pick.
	 */
	@InjectView(R.id.text_view_customer_form_new_info_fragment_serial_model)
	private TextView textViewSerialModel;//年款车型

	@InjectView(R.id.text_view_customer_form_new_info_fragment_serial_model_label)
	private TextView textViewSerialModelLable;//年款车型label

	/**
	 * Shows either the backup serial name or the backup model name returned under
	 * RESULT_CODE_BACKUP_CAR_TYPE, or the stored backup model stat when an existing customer is
	 * loaded.
	 */
	@InjectView(R.id.text_view_customer_form_new_info_fragment_backupCarType)
	private TextView textViewBackupCarType;
	/**
	 * Its text is cleared and it is hidden whenever a remote phone query returns no record, and
	 * hidden again at the start of each save.
	 */
	@InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant)
	private TextView textViewOtherConsultant;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant_backup)
	private TextView textViewOtherConsultantBackup;

	/**
	 * The text, not the serial object, gates saving: empty text stops every save path, and "未知"
	 * also stops saveCustomer() and saveCustomer(History). The serial object decides which serial
	 * fields are written.
	 */
	@InjectView(R.id.text_view_customer_form_new_info_fragment_serial)
	private TextView textViewSerial;//车系

	/**
	 * Clicking it opens the campaign list; a non-empty text makes the save paths read
	 * marketingCampaign's id.
	 */
	@InjectView(R.id.text_view_customer_form_new_info_fragment_marketing_campaign)
	private TextView textViewMarketingCampaign;

	// 付款方式
	@InjectView(R.id.text_view_customer_form_new_info_fragment_pre_pay_mode)
	private TextView textViewPrePayMode;

	// 订车情况
	@InjectView(R.id.text_view_customer_form_new_info_fragment_pre_order)
	private TextView textViewPreOrder;

	/**
	 * Month of the replacement car's purchase date. With the year box it is filled by
	 * showReplaceBuyOnYear, and the save paths check both boxes only while replaceBuyOn is still
	 * null.
	 */
	@InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_month)
	private TextView textViewBuyCarMonth;
	/**
	 * Label for the purchase date, greyed with the side_bar colour while "不置换" is chosen and dark
	 * grey while "置换" is chosen.
	 */
	@InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car)
	private TextView textViewBuyCar;

	/**
	 * Year of the replacement purchase; clicking it when filled offers to clear year, month and
	 * replaceBuyOn together.
	 */
	@InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_year)
	private TextView textViewBuyCarYear;
	/**
	 * Capped at 20 characters in initView, as are the weixin and promotion boxes; every save path
	 * copies it, writing "" when empty.
	 */
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_quoteInfo)
	private EditText editTextQuoteInfo;

	/** 加微信 */
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_weixin)
	private EditText editTextWeixin;

	/**
	 * Street address; every save path writes its text, or "" when it is empty, into the customer.
	 */
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_address)
	private EditText displayAddress;

	/**
	 * 备注
	 */
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_remark)
	private EditText editTextRemark;

	// 优惠信息
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_promotion)
	private EditText editTextPromotion;

	/**
	 * Replacement-car container; it and the replacement inputs below are enabled only while "置换"
	 * is chosen and disabled whenever "不置换" is applied.
	 */
	@InjectView(R.id.linear_layout_customer_form_new_info_fragment_replacement_car_type)
	private LinearLayout linearLayoutReplacementCarType;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_replacement_car_type)
	private TextView textViewReplacementCarType;

	@InjectView(R.id.linear_layout_customer_form_new_info_fragment_replacement_mileage)
	private LinearLayout linearLayoutMileage;

	/**
	 * Replacement car type. It is cleared when switching to "不置换" and required by every save path
	 * while "置换" is chosen.
	 */
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_car_type)
	private EditText editTextReplacementCarType;

	/**
	 * Mileage of the replacement car; while "置换" is chosen it is required and the save paths parse
	 * it with Integer.parseInt into the customer's replaceMileage.
	 */
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_mileage)
	private EditText editTextMileage;

	/**
	 * 对比车型
	 */
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_compare_car)
	private EditText editTextCompareCar;

	@InjectView(R.id.linear_layout_customer_form_new_info_fragment_remark)
	private LinearLayout linearLayoutRemark;

	/**
	 * Its change listener, set in initView, enables or clears the replacement fields;
	 * initReplaceNo decides whether choosing "no" asks for confirmation first.
	 */
	@InjectView(R.id.radio_group_customer_form_new_info_fragment_replacement)
	private RadioGroup radioGroupReplacement;

	@InjectView(R.id.radio_button_customer_form_new_info_fragment_replacement_yes)
	private RadioButton radioButtonReplacementYes;

	@InjectView(R.id.radio_button_customer_form_new_info_fragment_replacement_no)
	private RadioButton radioButtonReplacementNo;

	@InjectView(R.id.linear_layout_customer_form_new_info_fragment_compare_car)
	private LinearLayout linearLayoutCompareCar;
	@InjectView(R.id.linear_layout_customer_form_new_info_fragment_buy_car)
	private LinearLayout linearLayoutBuyCar;

	/**
	 * Search icon shown next to a phone that belongs to another consultant's customer or lead,
	 * hidden when the number passes. A click opens CustomerSearchListScreen with the typed number.
	 */
	@InjectView(R.id.image_view_customer_form_new_fragment_search)
	private ImageView imageViewSearch;
	/**
	 * Attention icon. initData hides it for a stored customer with status "战败客户"; for a new
	 * customer a click flips the flag locally, for a stored one it goes through the remote
	 * attention call.
	 */
	@InjectView(R.id.image_view_customer_form_new_fragment_attention)
	private ImageView imageViewAttention;

	/**
	 * Willing level value. For an existing customer initData removes its click listener and greys
	 * it, unless isDeal, where setAllGray attaches the listener again.
	 */
	@InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level)
	private TextView textViewWillingLevel;
	/**
	 * Red required marker for the willing level; initData hides it on edit unless isDeal is set.
	 */
	@InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level_red)
	private TextView textViewWillingRed;
	/** 意向等级 */
	@InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level_)
	private TextView textViewWillingLevel_;
	/**
	 * Mileage label, recoloured together with the other replacement labels.
	 */
	@InjectView(R.id.textview_customer_form_new_info_fragment_replacement_mileage)
	private TextView textViewmileage;
	/**
	 * Customer source. A click opens HistoryFormSourceScreen; a lead or customer whose merge
	 * source marks an import or system feed makes it grey and unclickable. Empty text or "-" fails
	 * the source check in validatePhone and updateCustomerSaveHistory.
	 */
	@InjectView(R.id.text_view_customer_form_new_info_fragment_create_reason)
	private TextView textViewCreateReason;

	/**
	 * These start as empty arrays, not null, so their length is 0 until real names are loaded.
	 *
	 * Starts empty rather than null, so readers get an empty list until the query returns.
	 *
	 * An empty array marks names that are not loaded yet; the click handlers load them on first
	 * use.
	 */
	private String[] willingLevelNames = new String[0];
	/**
	 * Filled only by the age-group query in initBase. That query has no local fallback, so while
	 * it fails the array stays empty and each click on the age group starts initBase again instead
	 * of opening the list.
	 */
	private String[] ageGroupNames = new String[0];
	private String[] createReasonNames = new String[0];

	/**
	 * The record the form edits. initView creates a blank one, initData replaces it with the
	 * loaded customer on edit, and every listener, picker and save path writes into this same
	 * object.
	 */
	private Customer customer;
	/**
	 * Copy of customer built by resetCustomer in the conversion upload; that copy, not customer
	 * itself, is sent with the follow-up and saved with the ids the server returns.
	 */
	private Customer customerNew;
	/** 关注列表中的客户 */
	// 用来关注和取消关注数据的，因为关注和取消关注之前数据已经编辑了，为了避免影响编辑的数据
	private Customer customerAttention;
	/**
	 * 线索
	 */
	private SaleLead saleLead;
	/**
	 * Chosen serial. It stays null until a pick or a fill finds it locally;
	 * dealSerialAndSerailModeAndBackbupSerailMode writes serial fields only when it is set and has
	 * a name.
	 */
	private Serial serial;//选择的车系
	/**
	 * Chosen model; onActivityResult clears it whenever a new serial is picked, so a model never
	 * outlives a change of serial.
	 */
	private SerialModel serialModelChoosed;//选择的年款车型
	/**
	 * Backup model; null when the backup pick was a serial without models, in which case only
	 * backupCarType is written into the customer.
	 */
	private SerialModel backbupSerialModelChoosed;//选择的备选年款车型
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on these values.
	 * The customer search uses 1 and the source picker uses RESULT_CODE_MERGE_SOURCE.
	 */
	private final int RESULT_CODE_SERIAL = 0;
	private final int RESULT_CODE_SERIAL_MODEL = 5;
	private final int RESULT_CODE_MARKETING_CAMPAIGN = 10;
	/**
	 * Backup serial, picked under RESULT_CODE_BACKUP_CAR_TYPE or parsed from the stored backup
	 * model stat; written into the customer only when no backup model is chosen.
	 */
	private Serial backupCarType;
	/**
	 * validatePhone takes these values as literals: type 1 checks the number only, type 2 also
	 * requires a source and saves once the checks pass.
	 */
	private final int PHONE_VALIDATE_FOCUS_CHANGE = 1;
	private final int PHONE_VALIDATE_SAVE = 2;
	/**
	 * False whenever the phone or backup phone has been edited since the last check. A sex change
	 * only re-runs phone validation while this is false.
	 *
	 * Set to true only in a remote query's onSuccess; a failed query leaves it as it was.
	 */
	private boolean hasValidated = false;
	/**
	 * Name and phone handed in by setSaleleadId. initData overwrites both from the "custName" and
	 * "custPhone" extras, null included, before it uses them.
	 */
	private String name;
	private String phone;
	private String carType;
	/**
	 * Phone as it was when an existing customer was loaded in initData; saveCustomer() passes it
	 * to the remote update together with the edited customer.
	 */
	private String backupPhone;

	/**
	 * Names of the currently selected province, city and county, kept up to date by the spinner
	 * listeners; strCounty is also compared with the new selection to detect a county change for
	 * areaPicked.
	 */
	private String strProvince;
	private String strCity;
	private String strCounty;
	final String uploadErrorToast = "暂存本地，稍后自动上传。";
	public final String REQUEST_FROM_IMPORT = "request_from_import";
	public final String REQUEST_FROM_CREATE = "request_from_create";

	/**
	 * 来源标识
	 */
	private String fromFlag; // 来自开单过来

	/**
	 * Filled by the profession query in initBase, or from locally stored professions when that
	 * query fails.
	 */
	private String[] professionNames = new String[0];
	/**
	 * 0 means a new customer. initData reloads it from the "key_customer_id" extra, replacing any
	 * value from setCustomerId, and onClick reads it to choose between local and remote attention
	 * toggling.
	 */
	Long customerId = Long.valueOf(0);
	/**
	 * Counts every change event of the replacement radio group, starting at 0. Only while it
	 * equals 1 does choosing "no" clear the replacement fields without a confirm dialog.
	 *
	 * Set to 1 for a new customer. On edit it starts from 0 and becomes 2 for "置换" and 1
	 * otherwise, including null.
	 */
	private int initReplaceNo = 0;

	/**
	 * Midnight at the start of today, set in initData; the birthday and purchase-date pickers
	 * reject any date after it.
	 */
	private Date todayZero = new Date();
	/**
	 * Remote id of the sale lead being converted. A non-empty value changes how a matching local
	 * or remote lead is judged in the phone checks, and saveCustomer(History) sends it with a new
	 * customer's upload.
	 */
	String saleleadId = null;
	/**
	 * Values as they were when the form was filled, before any user edits. originalPhone is only
	 * set from a sale lead.
	 *
	 * Compared with the phone of a matching local sale lead when the form was opened from a lead.
	 */
	private String originalPhone;
	/**
	 * Model name as loaded, set in initData and by analyModelStat; originalSerial holds the loaded
	 * serial name, or "" when none or "未知" was stored.
	 */
	private String originalSerialModel;
	private String originalSerial;
	/**
	 * Local id of the lead being converted; -1 or null means none. The new-customer default-area
	 * block in initData runs only when this is null, not when it is -1.
	 */
	Long saleleadLocalId = (long) -1;

	/**
	 * Introducer context. When introducerId and introducerReason are both set, a successful
	 * new-customer upload in saveCustomer(History) also creates or updates a follow-up for the
	 * introducer and leaves closing the screen to addIntroducerHistory.
	 */
	String introducerId = null;
	String introducerReason = null;
	String introducerContent = null;
	String introducerCreateReason = null;
	/**
	 * Old phone remembered by modifySave; saveCustomer()'s update callback compares it with the
	 * edited number to choose between result 8 and result 5.
	 */
	private String originalPhoneNum;
	/**
	 * Conversion context read only by updateCustomerWithAddHistory, which uploads only when
	 * conversionId and conversionReason are both set and the customer already has a remote id.
	 */
	String conversionId = null;
	String conversionReason = null;
	String conversionContent = null;
	String conversionImages = null;
	/**
	 * When true on edit, initData skips restoring serial, model, backup model, purchase
	 * preferences, quote, promotion, purchase date, compare car, remark and mileage, and then
	 * calls setAllGray.
	 */
	private boolean isDeal = false;
	/**
	 * Local id of an earlier talk record; a non-zero value makes updateCustomerWithAddHistory
	 * reuse that record's id, remote id and voice record for the new talk record.
	 */
	Long conversionHistoryId;
	/**
	 * Both start at -1 before any position is assigned.
	 *
	 * Index of the matched city within the selected province's child list. It stays unchanged when
	 * no city matches.
	 *
	 * cityI is a one-shot city position applied on the next province selection; -1 means leave the
	 * spinner at its first entry.
	 *
	 * cityI and countyI are -1 while nothing is selected.
	 */
	int cityI = -1, countyI = -1;
	/** Set once the user moves a spinner off the province, city or county it first showed. */
	private boolean areaPicked;
	/**
	 * The order of these entries is the order of the choices; adding or moving an entry shifts the
	 * position of every entry after it.
	 *
	 * The index of the selected name is what gets stored on the customer, not the name itself.
	 */
	private String[] prePayModeNames = { "全款", "分期", "先全款后分期" };
	/**
	 * Planned purchase periods. As with prePayModeNames, the index of the chosen entry, 0 to 5, is
	 * stored as the customer's preOrder, and stored values index straight back into this array.
	 */
	private String[] preOrderNames = new String[] { "7天内", "15天内", "1个月内",
			"3个月内", "半年内", "半年以上" };
	/**
	 * Last selected province and city positions. They are null until the first selection event, so
	 * that first event never sets areaPicked; the city and county lists are read from cities at
	 * these positions.
	 */
	private Integer provinceId;
	private Integer cityId;

	/**
	 * Province tree: each entry's children are cities and each city's children are counties. It
	 * stays null when neither the preferences cache nor the remote call has supplied it, and then
	 * all area matching in initData is skipped.
	 */
	List<CitiesDTO> cities;

	/**
	 * Request code for the backup car picker; onActivityResult reads the serial id, the has-model
	 * flag and the model id and name under it.
	 */
	private final int RESULT_CODE_BACKUP_CAR_TYPE = 66;

	/*线索转客户的字段 begin*/
	/**
	 * 到店时间
	 */
	Long conversionArriveOn = null;
	/**
	 * 离开时间
	 */
	Long conversionLeaveOn = null;
	/**
	 * 当前阶段值
	 */
	String conversionStages = null;
	/**
	 * 当前阶段标签
	 */
	String conversionStageLabels = null;
	/**
	 * 跟进阶段记录Id
	 */
	String conversionSaleEventId = null;
	/*线索转客户的字段 end*/
	String conversionCreateReason = null;
	/**
	 * True between onResume and onPause; the phone's focus-loss check runs only while it is true.
	 */
	private Boolean isActivie = false;
	/**
	 * This starts at 0, while conversionHistoryId, conversionArriveOn and conversionLeaveOn start
	 * as null; the two kinds of id use different "not set" values.
	 *
	 * 引入人跟进记录Id
	 */
	private Long introuduceHistoryId = 0L;
	List<SerialModel> itemsSerialModel = null;
	private boolean flagModify = false;
	private final int RESULT_CODE_MERGE_SOURCE = 999;
	// 是否有车系车型，如果没有则情况重新选择车型
	private boolean originalHasSerialModelOfSerial = false;

	// Resets the highlight of the phone and name fields once the text changes
	//姓名变化监听
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// This paints both fields opaque white. Both the phone and the name highlight are
			// cleared whichever field's text changed.
			editTextPhone.setBackgroundColor(Color.WHITE);
			editTextName.setBackgroundColor(Color.WHITE);
		}
	};
	/**
	 * Guards against a second upload in saveCustomer(History): set just before
	 * addCustomerWithHistory is called and cleared in its callbacks.
	 */
	private boolean doSaving = false;

	/**
	 * Reported by SerialModelLoadCallback: true when the serial name shown in the form has models.
	 * onClick refuses the model picker when no serial object is set and this is false.
	 */
	public boolean isOriginalHasSerialModelOfSerial() {
		return originalHasSerialModelOfSerial;
	}

	public void setOriginalHasSerialModelOfSerial(
			boolean originalHasSerialModelOfSerial) {
		this.originalHasSerialModelOfSerial = originalHasSerialModelOfSerial;
	}

	/**
	 * Values compared across the form: "CustomerFormDealNewScreen" locks the phone and changes the
	 * upload paths, "CustomerFormNewScreen_Introduced" records the introduced name and phone, and
	 * "fromCallArriveTaskScreen" and "IntroudceCustomer" steer which screens close.
	 */
	public String getFromFlag() {
		return fromFlag;
	}

	public void setFromFlag(String fromFlag) {
		this.fromFlag = fromFlag;
	}

	/**
	 * Layout resource for this fragment, handed to the base class.
	 */
	@Override
	protected int getContentView() {
		return R.layout.customer_form_new_info_fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public void setConversionHistoryId(Long conversionHistoryId) {
		this.conversionHistoryId = conversionHistoryId;
	}

	public void setIsDeal(boolean isDeal) {
		this.isDeal = isDeal;
	}

	/**
	 * Stored for callers, but initData replaces the field with the "key_customer_id" extra.
	 */
	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	/**
	 * A null name or phone keeps the previous value rather than clearing it, unlike the plain
	 * setters around it.
	 */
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

	/**
	 * In initData only null or a value other than -1 counts as a local lead id.
	 */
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

	/**
	 * Marks the fragment active for the phone's focus-loss check.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isActivie = true;

	}

	/**
	 * Focus changes after pausing no longer run the phone check.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isActivie = false;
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
     * Creates the blank customer and customerNew and attaches every listener and input limit;
     * filling values from extras and stored records is left to initData.
     */
    @Override
    protected void initView(View view) {
        super.initView(view);
        XLog.d("initView CustomerFormFragment");

        // Reports the app start to the push agent before any form set-up.
        PushAgent.getInstance(getActivity()).onAppStart();
        customer = new Customer();
        customerNew = new Customer();

        // 车型初始置灰不可点击
        textViewSerialModel.setEnabled(false);
        textViewSerialModel.setOnClickListener(this);
        // Reads the checked button from the activity by its id; the female id stores "女" and any
        // other id "男".
        radioGroupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                RadioButton rb = (RadioButton) getActivity().findViewById(
                        radioButtonId);
                if (rb.getId() == R.id.radio_button_customer_form_new_info_fragment_female) {
                    customer.setSex("女");
                } else {
                    customer.setSex("男");
                }
                // Re-checks the phone only while the number has not passed a remote query since
                // its last edit, so toggling sex after a successful check does not query again.
                if (!hasValidated) {
                    validatePhone(1, null);
                }

            }
        });
        editTextName.addTextChangedListener(textWatcher);
        // In the deal-new flow the phone is read-only, and neither the phone watcher nor the focus
        // check is attached.
        if (getFromFlag() != null && getFromFlag().equals("CustomerFormDealNewScreen")) {
            XLog.d("增换购后 电话不可编辑哦~~");
            editTextPhone.setEnabled(false);
        } else {
            editTextPhone.setEnabled(true);
            editTextPhone.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start,
                                              int count, int after) {

                }

                // Clears both highlights and marks the number unchecked. validatePhone's own
                // setText of the normalised number also passes through here, so hasValidated stays
                // false until that check's remote query succeeds.
                @Override
                public void afterTextChanged(Editable s) {
                    editTextPhone.setBackgroundColor(Color.WHITE);
                    editTextName.setBackgroundColor(Color.WHITE);
                    hasValidated = false;
                }

            });
            // 失去焦点时验证电话
            editTextPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean state) {
                    try {
                        // A false state means the box lost focus; getActivity() may be null after
                        // detach, and any exception here is printed and dropped.
                        if (!state && !getActivity().isFinishing() && getIsActive()) {
                            XLog.e("555555555555555555");
                            // An empty box is not checked, so leaving it blank shows no length
                            // toast.
                            if (!"".equals(editTextPhone.getText().toString().trim())) {
                                validatePhone(1, null);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }


        /** 意向级别 */
        textViewWillingLevel.setOnClickListener(this);

        /** 年龄 */
        textViewAgeGroup.setOnClickListener(this);

        /** 车系 */
        textViewSerial.setOnClickListener(this);

        /** 创建原因 */
        textViewCreateReason.setOnClickListener(this);

        /** 营销活动 */
        textViewMarketingCampaign.setOnClickListener(this);

        /** 职业 */
        textViewProfession.setOnClickListener(this);

        /**
         * 购车日期
         */
        textViewBuyCarYear.setOnClickListener(this);
        textViewBuyCarMonth.setOnClickListener(this);

        textViewYear.setOnClickListener(this);
        textViewMonth.setOnClickListener(this);
        textViewDay.setOnClickListener(this);

        /** 预付方式 */
        textViewPrePayMode.setOnClickListener(this);

        textViewPreOrder.setOnClickListener(this);

        imageViewAttention.setOnClickListener(this);

        textViewBackupCarType.setOnClickListener(this);
        imageViewSearch.setOnClickListener(this);

        // Every change lands here, including setChecked calls from initData and from this
        // listener's own cancel handler.
        radioGroupReplacement.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();

                RadioButton rb = (RadioButton) getActivity().findViewById(
                        radioButtonId);
                // Choosing "no" asks first unless initReplaceNo is exactly 1, which is its value
                // during the first programmatic "no" for a new customer or for an edited customer
                // not marked "置换".
                if (rb.getId() == R.id.radio_button_customer_form_new_info_fragment_replacement_no && initReplaceNo != 1) {
                    UIUtil.confirm(getActivity(), "提示", "如变更该选项，将清空置换车型、购车日期及行驶里程已填写内容，确定更改吗？", "确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Confirmed: clear the stored replacement values and the visible
                            // boxes, disable the inputs and grey the labels with the side_bar
                            // colour.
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
                            editTextReplacementCarType.setText("");
                            textViewBuyCarYear.setText("");
                            textViewBuyCarMonth.setText("");
                            editTextMileage.setText("");
                            editTextReplacementCarType.setBackgroundColor(Color.WHITE);
                            editTextMileage.setBackgroundColor(Color.WHITE);

                        }
                    }, "取消", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancelled: re-check "yes", which fires this listener again through
                            // its last branch and increments the counter once more, then restore
                            // the enabled state and dark grey labels.
                            radioButtonReplacementYes.setChecked(true);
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
                } else if (rb.getId() == R.id.radio_button_customer_form_new_info_fragment_replacement_no) {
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
                    editTextReplacementCarType.setText("");
                    textViewBuyCarYear.setText("");
                    textViewBuyCarMonth.setText("");
                    editTextMileage.setText("");
                    editTextReplacementCarType.setBackgroundColor(Color.WHITE);
                    editTextMileage.setBackgroundColor(Color.WHITE);
                } else {
                    // "Yes": re-enable the replacement inputs and restore the dark grey labels;
                    // values already entered are kept.
                    radioButtonReplacementYes.setChecked(true);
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
                }
                // Counted after the branch runs, so the no-dialog path is used only while the
                // counter is 1. Example: a new customer starts at 1; the first "no" event clears
                // silently and moves it to 2, and every later "no" asks.
                initReplaceNo++;

            }
        });

        // 初始化备注
        editTextRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50 + 1)});
        // The filter above admits 51 characters, one more than allowed, so this watcher can see
        // the overflow, remove it and warn.
        editTextRemark.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editTextRemark.setBackgroundColor(Color.WHITE);
                selectionStart = editTextRemark.getSelectionStart();
                selectionEnd = editTextRemark.getSelectionEnd();
                // Trims only when the cursor is past the start: the character just before the
                // cursor is deleted, the text set back and the cursor moved. The setText call
                // re-enters this watcher with 50 characters, which passes.
                if (selectionStart >= 1) {
                    if (temp.length() > 50) {
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionEnd;
                        editTextRemark.setText(s);
                        editTextRemark.setSelection(tempSelection);
                        UIUtil.toastCenter("说明最多只能输入50个字");
                    }
                }
            }
        });

        // 设置输入的最大长度
        editTextPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        // The backup phone shares the main phone's 12-character cap; weixin, quote and promotion
        // take 20 each.
        editTextBackupPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        editTextWeixin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        editTextQuoteInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        editTextPromotion.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        // Editing the backup phone also forces a fresh phone check on the next sex change.
        editTextBackupPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                editTextBackupPhone.setBackgroundColor(Color.WHITE);
                hasValidated = false;
            }

        });


    }
    
    /**
     * Fills the form in this order: intent extras and network state, the cached area tree, today's
     * midnight, then either defaults for a new customer, optionally taken from a sale lead, or the
     * stored customer, then the name limit watcher and finally the background load of picker
     * lists.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);


        // 0 when the extra is missing; only a positive value makes the introducer follow-up reuse
        // an existing record.
        introuduceHistoryId=getActivity().getIntent().getLongExtra("key_from_introuduce_history_id",0L);

        // 修改时，如网络状况不好不能修改手机号
        Long customerId=getActivity().getIntent().getLongExtra("key_customer_id", 0L);

        // This local shadows the field. A non-zero id means editing; on a poor network the phone
        // cannot gain touch focus and a click explains why, otherwise it is shown black and
        // editable.
        if (customerId!=0){
            if (!NetUtil.goodNet()){
                editTextPhone.setFocusableInTouchMode(false);
                editTextPhone.setTextColor(getResources().getColor(R.color.gray));
                editTextPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UIUtil.toastCenter("当前网络状态不佳，不能修改手机号");
                    }
                });
            }else{
                editTextPhone.setTextColor(getResources().getColor(R.color.black));
                editTextPhone.setFocusableInTouchMode(true);
            }
        }



        // These overwrite whatever setSaleleadId stored, null included; getExtras() must not be
        // null here.
        name = getActivity().getIntent().getExtras().getString("custName");
        phone = getActivity().getIntent().getExtras().getString("custPhone");
        carType=getActivity().getIntent().getExtras().getString("carType");
        
        if(name != null && !"".equals(name)) {
        	editTextName.setText(name);
        }
        // A phone handed in by extras is checked at once with type 1, unless the deal-new flow
        // locks the box.
        if(phone != null && !"".equals(phone)) {
        	editTextPhone.setText(phone);
        	if(!getActivity().isFinishing()) {
        		if(getFromFlag() != null && getFromFlag().equals("CustomerFormDealNewScreen")) {
        			editTextPhone.setEnabled(false);
        		} else {
        			editTextPhone.setEnabled(true);
                    validatePhone(1, null);
        		}
        	}
        }


        // The area tree comes from the preferences cache. A missing or unparsable cache leaves
        // cities null and starts LoadCitiesCallback, which builds the spinners when the tree
        // arrives.
        try {
            String citiesJson = PreferencesUtil.getString("sp_cities_info_key");
            cities = ((Page<CitiesDTO>) Constants.GSON_SDF.fromJson(citiesJson, new TypeToken<Page<CitiesDTO>>() {}.getType())).getData();
        } catch (Exception e) {
			e.printStackTrace();
			cities = null;
            CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
        }
        
        // Spinners are built now only from a non-empty cache; otherwise the remote load builds
        // them later and the area matching below, which needs cities, is skipped.
        if(cities != null && cities.size() > 0){
            loadSpinner();
        }else{
            CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
        }

        // Midnight today, the upper bound for birthday and purchase dates.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        todayZero = c.getTime();

        // A second pair of extras, applied after the first; these locals shadow the fields of the
        // same name, and an empty phone is still written while an empty name is not.
        String phone = getActivity().getIntent().getStringExtra("key_customer_phone");
        if(phone != null) {
            editTextPhone.setText(phone);
        }
        String name = getActivity().getIntent().getStringExtra("key_customer_name");
        if(StringUtil.isNotEmpty(name)) {
            editTextName.setText(name);
        }
        // The field now holds the extra, so a value from setCustomerId only survives when the
        // extra carries the same id.
        customerId = getActivity().getIntent().getLongExtra("key_customer_id", 0L);
        XLog.d("~~~~~~~~~~~~~~ HAILANG CustomerFormFragment initData customerId="+customerId);
		// 0: a new customer, possibly converted from a sale lead.
		if (customerId == 0) {
			// Defaults: male, status "有效客户" and created now; the login user, when known, becomes
			// owner and consultant.
			customer.setSex("男");
			customer.setStatus("有效客户");
			customer.setCreatedOn(new Date());
			// 设定默认跟进人为登陆人
			if (App.getLoginUser() != null) {
				customer.setUser(App.getLoginUser());
				customer.setConsultant(App.getLoginUser().getName());
				customer.setConsultantId(App.getLoginUser().getId());
			}
			// Starts as "不置换" with the replacement inputs disabled; initReplaceNo is set to 1
			// first, so the setChecked below, if it changes the state, clears without a dialog.
			customer.setReplace("不置换");
			initReplaceNo = 1;
			linearLayoutReplacementCarType.setEnabled(false);
			linearLayoutBuyCar.setEnabled(false);
			linearLayoutMileage.setEnabled(false);
			editTextReplacementCarType.setEnabled(false);
			editTextMileage.setEnabled(false);
			textViewBuyCarYear.setEnabled(false);
			textViewBuyCarMonth.setEnabled(false);
			textViewReplacementCarType.setEnabled(false);
			textViewReplacementCarType.setTextColor(getResources().getColor(R.color.side_bar));
			textViewBuyCar.setEnabled(false);
			textViewBuyCar.setTextColor(getResources().getColor(R.color.side_bar));
			textViewmileage.setEnabled(false);
			textViewmileage.setTextColor(getResources().getColor(R.color.side_bar));
			radioButtonReplacementNo.setChecked(true);

			// 设定所属区域
			if (cities != null && saleleadLocalId == null) {
				// 取已有客户的所在城市，没有的话取经销商城市
				Customer cc = CustomerService.getInstance().getFirstByCustomer();
				// Default area for a new customer whose local lead id is null: the first stored
				// customer's area, else the login company's. Province names are collected in tree
				// order, so a name's index is also its spinner position.
				CharSequence[] provinces = new CharSequence[cities.size()];
				for (int id = 0; id < cities.size(); id++) {
					provinces[id] = cities.get(id).getValue();
				}

				// Matching is by exact name at every level; a province without a match leaves the
				// spinners where they are.
				if (cc != null) {
					if (StringUtil.isNotEmpty(cc.getProvince())) {
						XLog.d("city 1" +  cc.getProvince());
						// Nested match: province index ij selects the spinner, city index j is
						// kept in cityI for the province listener, and county index k is applied
						// at once by rebuilding the county spinner. Example: a stored city at
						// index 2 gives cityI 2, and the next province selection opens the city
						// spinner at position 2.
						for (int ij = 0; ij < provinces.length; ij++) {
							if (cc.getProvince().equals(provinces[ij])) {
								province_spinner.setSelection(ij);
								if (StringUtil.isNotEmpty(cc.getCity())) {
									CharSequence[] citys = new CharSequence[cities.get(ij).getChild().size()];
									for (int ii = 0; ii < cities.get(ij).getChild().size(); ii++) {
										citys[ii] = cities.get(ij).getChild().get(ii).getValue();
									}
									for (int j = 0; j < citys.length; j++) {
										if (cc.getCity().equals(citys[j])) {
											city_spinner.setSelection(j);
											// The province listener rebuilds the city spinner and
											// applies cityI then, so the position survives that
											// rebuild.
											cityI = j;
											if (StringUtil.isNotEmpty(cc.getDistrict())) {
												CharSequence[] countys = new CharSequence[cities.get(ij).getChild().get(j).getChild().size()];
												for (int iii = 0; iii < cities.get(ij).getChild().get(j).getChild().size(); iii++) {
													countys[iii] = cities.get(ij).getChild().get(j).getChild().get(iii).getValue();
												}
												for (int k = 0; k < countys.length; k++) {
													if (cc.getDistrict().equals(countys[k])) {
														countyI = k;
														// Fills the county spinner from this city's counties
														// with countyI already set, so select places it at
														// k.
														select(county_spinner, county_adapter, countys);
														county_spinner.setSelection(k);
													}
												}
											}
										}
									}
								} else {
									// Province matched but no city stored: clear the city position
									// and show the first city's counties with none selected.
									initCitySpinnerWhenCityIsNull(ij);
								}
							}
						}
					}
				} else {
					// No earlier customer: fall back to the login user's company area.
					// App.getLoginUser() must not be null here.
					if (StringUtil.isNotEmpty(App.getLoginUser().getCompanyProvince())) {
						for (int ij = 0; ij < provinces.length; ij++) {
							if (App.getLoginUser().getCompanyProvince().equals(provinces[ij])) {
								province_spinner.setSelection(ij);
								if (StringUtil.isNotEmpty(App.getLoginUser().getCompanyCity())) {
									CharSequence[] citys = new CharSequence[cities.get(ij).getChild().size()];
									for (int ii = 0; ii < cities.get(ij).getChild().size(); ii++) {
										citys[ii] = cities.get(ij).getChild().get(ii).getValue();
									}
									for (int j = 0; j < citys.length; j++) {
										// A company city matches when it contains the city name at
										// an index above 0, so the name must not start the string.
										// Example: company city "ProvCity" and name "City" give
										// index 4, a match; the bare name alone gives 0, no match.
										// Without a break the last matching city wins.
										if(App.getLoginUser().getCompanyCity().indexOf(citys[j].toString()) > 0) {
											city_spinner.setSelection(j);
											cityI = j;
										}
									}
								} else {
									initCitySpinnerWhenCityIsNull(ij);
								}
							}
						}
					}
				}
			}

            // && binds tighter than ||, so this runs for a remote lead id, or for a local lead id
            // that is neither null nor -1.
            if (saleleadId != null|| saleleadLocalId != null && saleleadLocalId != -1) {

                if (saleleadId != null){
                    // Remote id first; when a local id is also given, the lead loaded by it below
                    // replaces this one.
                    saleLead = SaleLeadService.getInstance().getRemoteId(saleleadId);

                    customer.setSaleleadId(saleleadId);
                }

                if (saleleadLocalId != null && saleleadLocalId != -1 ){
                    // A local lead id takes precedence over the remote lookup above.
                    saleLead = SaleLeadService.getInstance().load(saleleadLocalId);
                }

                if (saleLead != null) {
                    if (saleLead.getName() != null) {
                        editTextName.setText(saleLead.getName());
                    }
                    if (saleLead.getPhone() != null) {
                        editTextPhone.setText(saleLead.getPhone());
                        // Kept so validatePhone can compare it with the phone of a local lead that
                        // matches the typed number.
                        originalPhone=saleLead.getPhone();
                    }
                    // The merge source must split on "-" into exactly two parts. It is shown and
                    // the source fields copied only when SourceService knows that pair; source1
                    // and source2 come from the lead's own fields, not from the split.
                    if(!TextUtils.isEmpty(saleLead.getMergeSource()) && saleLead.getMergeSource().split("-").length == 2){
                        if(SourceService.getInstance().loadBySource(saleLead.getMergeSource().split("-")[0], saleLead.getMergeSource().split("-")[1]) != null) {
                            textViewCreateReason.setText(saleLead.getMergeSource());

                            customer.setSource1(saleLead.getSource1());
                            customer.setSource2(saleLead.getSource2());

                            customer.setMergeSource(saleLead.getSource1()+"-"+saleLead.getSource2());
                        }
                        // Imports and system feeds, or a lead with a create source whose second
                        // part is "微店", lock the source field; any other source leaves it
                        // clickable.
                        if (saleLead.getMergeSource().split("-")[0].equals("主机厂/集团导入") || saleLead.getMergeSource().split("-")[0].equals("系统对接") || (!TextUtils.isEmpty(saleLead.getCreateSource()) && saleLead.getMergeSource().split("-")[1].equals("微店"))){
                            textViewCreateReason.setTextColor(getResources().getColor(R.color.colorUnable));
                            textViewCreateReason.setClickable(false);
                        }else{
                            textViewCreateReason.setTextColor(getResources().getColor(R.color.dark_gray));
                            textViewCreateReason.setClickable(true);
                        }
                    }

                    // The serial is looked up by the lead's serial id, and the model picker is
                    // enabled whether or not the lookup finds it.
                    if (StringUtil.isNotEmpty(saleLead.getSerialId())) {
                        XLog.d("CustomerFormFragment initData saleLead.getSerialId="+saleLead.getSerialId());
                        serial = SerialService.getInstance().load(saleLead.getSerialId());
                        customer.setSerialId(saleLead.getSerialId());
                        textViewSerialModel.setEnabled(true);
                        textViewSerialModelLable.setTextColor(getResources().getColor(R.color.dark_gray));
                    }else{
                        XLog.d("CustomerFormFragment initData saleLead.getSerialId is empty");
                    }

                    // Prefer the local serial's name, else the lead's serial text.
                    if (serial != null && StringUtil.isNotEmpty(serial.getName())) {
                        textViewSerial.setText(serial.getName());
                    } else {
                        if (StringUtil.isNotEmpty(saleLead.getSerial())) {
                            textViewSerial.setText(saleLead.getSerial());
                        }
                    }

                    // No local serial by id: try the shown name, and when that also fails ask the
                    // server whether the name has models, so the model picker can be gated.
                    if (serial == null && StringUtil.isNotEmpty(textViewSerial.getText().toString())) {
                        serial = SerialService.getInstance().getByName(textViewSerial.getText().toString());
						if (serial == null) {
							XLog.d("CustomerFormFragment initData 2 serial= null" );
							setEditInfoSerialModeCanChoosed();
                        }
                    }

                    if (StringUtil.isNotEmpty(saleLead.getSerialModelId())||StringUtil.isNotEmpty(saleLead.getYearName())) {

                    }

                    // The lead's year name is shown even when no local model has that name;
                    // serialModelChoosed then stays null and the picker is not enabled here.
                    if (StringUtil.isNotEmpty(saleLead.getYearName())) {
                        textViewSerialModel.setText(saleLead.getYearName());
                        textViewSerialModelLable.setTextColor(getResources().getColor(R.color.dark_gray));
                        serialModelChoosed = SerialModelService.getInstance().getByName(saleLead.getYearName());
                        if(serialModelChoosed != null){
                            textViewSerialModel.setEnabled(true);
						}
					}

					XLog.d("转换意向客户 初始化时 serialModelChoosed=null:" + (serialModelChoosed == null) + ",serial=null:"
							+ (serial == null));

					// Lead values replace the boxes, and empty lead values clear them rather than
					// keeping what initView left.
					if (StringUtil.isNotEmpty(saleLead.getBackupPhone())) {
						editTextBackupPhone.setText(saleLead.getBackupPhone());
					} else {
						editTextBackupPhone.setText("");
					}

                    // Default male; the setChecked below fires the sex listener, which may run a
                    // phone check.
                    if(saleLead.getSex() == null) {
                        customer.setSex("男");
                    } else {
                        customer.setSex(saleLead.getSex());
                    }
                    if(customer.getSex().equals("男")) {
                        radioButtonMale.setChecked(true);
                    } else {
                        radioButtonFemale.setChecked(true);
                    }

                    if (StringUtil.isNotEmpty(saleLead.getJob())) {
                        textViewProfession.setText(saleLead.getJob());
                    }

					if (StringUtil.isNotEmpty(saleLead.getWeixin())) {
						editTextWeixin.setText(saleLead.getWeixin());
					} else {
						editTextWeixin.setText("");
					}

                    if (StringUtil.isNotEmpty(saleLead.getRemark())) {
                        editTextRemark.setText(saleLead.getRemark());
                    } else {
                        editTextRemark.setText("");
                    }

                    // Stored pay mode and order indexes must lie inside prePayModeNames, 0 to 2,
                    // and preOrderNames, 0 to 5.
                    if (saleLead.getPrePayMode() != null) {
                        textViewPrePayMode.setText(prePayModeNames[saleLead.getPrePayMode()]);
                    } else {
                        textViewPrePayMode.setText("");
                    }
                    if (saleLead.getPreOrder() != null) {
                        textViewPreOrder.setText(preOrderNames[saleLead.getPreOrder()]);
                    } else {
                        textViewPreOrder.setText("");
                    }

                    if (StringUtil.isNotEmpty(saleLead.getQuoteInfo())) {
                        editTextQuoteInfo.setText(saleLead.getQuoteInfo());
                    } else {
                        editTextQuoteInfo.setText("");
                    }

                    if (StringUtil.isNotEmpty(saleLead.getPromotion())) {
                        editTextPromotion.setText(saleLead.getPromotion());
                    } else {
                        editTextPromotion.setText("");
                    }

                    // 设定所属区域
                    if(cities != null) {
                        // Area from the lead when it names a province, else from the first stored
                        // customer, else from the login company; the matching rules are those of
                        // the default-area block above.
                        CharSequence[] provinces = new CharSequence[cities.size()];
                        for(int id = 0; id < cities.size(); id++) {
                            provinces[id] = cities.get(id).getValue();
                        }
                        if (StringUtil.isNotEmpty(saleLead.getProvince())) {
                            for (int ij = 0; ij < provinces.length; ij++) {
                                if (saleLead.getProvince().equals(provinces[ij])) {
                                    province_spinner.setSelection(ij);
                                    if (StringUtil.isNotEmpty(saleLead.getCity())) {
                                        CharSequence[] citys = new CharSequence[cities.get(ij).getChild().size()];
                                        for (int ii = 0; ii < cities.get(ij).getChild().size(); ii++) {
                                            citys[ii] = cities.get(ij).getChild().get(ii).getValue();
                                        }
                                        for (int j = 0; j < citys.length; j++) {
                                            if (saleLead.getCity().equals(citys[j])) {
                                                city_spinner.setSelection(j);
                                                cityI = j;
                                                if (StringUtil.isNotEmpty(saleLead.getDistrict())) {
                                                    CharSequence[] countys = new CharSequence[cities.get(ij).getChild().get(j).getChild().size()];
                                                    for (int iii = 0; iii < cities.get(ij).getChild().get(j).getChild().size(); iii++) {
                                                        countys[iii] = cities.get(ij).getChild().get(j).getChild().get(iii).getValue();
                                                    }
                                                    for (int k = 0; k < countys.length; k++) {
                                                        if (saleLead.getDistrict().equals(countys[k])) {
                                                            countyI = k;
                                                            select(county_spinner, county_adapter, countys);
                                                            county_spinner.setSelection(k);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        initCitySpinnerWhenCityIsNull(ij);

                                    }
                                }
                            }
                        } else {
                            // 线索中 所在城市 为空的话，取老客户or默认经销商
                            Customer cc = CustomerService.getInstance().getFirstByCustomer();
                            // Lead without a province: use the first stored customer's area when
                            // one exists.
                            if (cc != null) {
                                if (StringUtil.isNotEmpty(cc.getProvince())) {
                                    for (int ij = 0; ij < provinces.length; ij++) {
                                        if (cc.getProvince().equals(provinces[ij])) {
                                            province_spinner.setSelection(ij);
                                            if (StringUtil.isNotEmpty(cc.getCity())) {
                                                CharSequence[] citys = new CharSequence[cities.get(ij).getChild().size()];
                                                for (int ii = 0; ii < cities.get(ij).getChild().size(); ii++) {
                                                    citys[ii] = cities.get(ij).getChild().get(ii).getValue();
                                                }
                                                for (int j = 0; j < citys.length; j++) {
                                                    if (cc.getCity().equals(citys[j])) {
                                                        city_spinner.setSelection(j);
                                                        cityI = j;
                                                        if (StringUtil.isNotEmpty(cc.getDistrict())) {
                                                            CharSequence[] countys = new CharSequence[cities.get(ij).getChild().get(j).getChild().size()];
                                                            for (int iii = 0; iii < cities.get(ij).getChild().get(j).getChild().size(); iii++) {
                                                                countys[iii] = cities.get(ij).getChild().get(j).getChild().get(iii).getValue();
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
                                            } else {
                                                initCitySpinnerWhenCityIsNull(ij);
                                            }
                                        }
                                    }
                                }
                            } else {
                                // No stored customer either: use the company province, with the
                                // same index-above-0 city match.
                                if (StringUtil.isNotEmpty(App.getLoginUser().getCompanyProvince())) {
                                    for (int ij = 0; ij < provinces.length; ij++) {
                                        if (App.getLoginUser().getCompanyProvince().equals(provinces[ij])) {
                                            province_spinner.setSelection(ij);
                                            if (StringUtil.isNotEmpty(App.getLoginUser().getCompanyCity())) {
                                                CharSequence[] citys = new CharSequence[cities.get(ij).getChild().size()];
                                                for (int ii = 0; ii < cities.get(ij).getChild().size(); ii++) {
                                                    citys[ii] = cities.get(ij).getChild().get(ii).getValue();
                                                }
                                                for (int j = 0; j < citys.length; j++) {
                                                    int pos=App.getLoginUser().getCompanyCity().indexOf(citys[j].toString());
                                                    if(pos>0) {
                                                        city_spinner.setSelection(j);
                                                        cityI=j;
                                                    }
                                                }
                                            } else {
                                                initCitySpinnerWhenCityIsNull(ij);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // 街道地址
                    if (StringUtil.isNotEmpty(saleLead.getAddress())) {
                        // The lead's street address, or "" when it has none.
                        displayAddress.setText(saleLead.getAddress());
                    } else {
                        displayAddress.setText("");
                    }
				}

				// A lead with a remote id links the customer to it, replacing the id set from
				// saleleadId.
				if (saleLead != null && StringUtil.isNotEmpty(saleLead.getRemoteId())) {
					customer.setSaleleadId(saleLead.getRemoteId());
				}

			}

		} else {

			// Edit branch: load the stored customer and fill every box from it.
			textViewWillingLevel_.setTextColor(getResources().getColor(R.color.enable_color));
			// Loaded twice: customer is edited by the form, customerAttention receives only the
			// attention toggles.
			customer = CustomerService.getInstance().load(customerId);
			customerAttention = CustomerService.getInstance().load(customerId);

			if (customer != null && customer.getRemoteId() == null) {

			}

			if (customer != null) {
				editTextName.setText(customer.getName());
			}

			// The stored phone is kept for saveCustomer()'s remote update.
			backupPhone = customer.getPhone();
			editTextPhone.setText(customer.getPhone());

			// A missing sex defaults to male before the radio buttons are set, which fires the sex
			// listener.
			if (customer.getSex() == null) {
				customer.setSex("男");
			}

			if (customer.getSex().equals("男")) {
				radioButtonMale.setChecked(true);
			} else {
				radioButtonFemale.setChecked(true);
			}

			textViewAgeGroup.setText(customer.getAge());

			textViewCreateReason.setText(customer.getMergeSource());

			// Locks the source field for imports and system feeds. Any exception, such as one from
			// a null or undivided merge source, is dropped and leaves the field as laid out.
			try {
				if (customer.getMergeSource().split("-")[0].equals("主机厂/集团导入") || customer.getMergeSource().split("-")[0].equals("系统对接") || (!TextUtils.isEmpty(saleLead.getCreateSource()) && saleLead.getMergeSource().split("-")[1].equals("微店"))) {
					textViewCreateReason.setTextColor(getResources().getColor(R.color.colorUnable));
					textViewCreateReason.setClickable(false);
				} else {
					textViewCreateReason.setTextColor(getResources().getColor(R.color.dark_gray));
					textViewCreateReason.setClickable(true);
				}
			} catch (Exception e) {

			}

			// The willing level is shown as stored; on edit it cannot be changed unless isDeal
			// re-attaches its click.
			textViewWillingLevel.setText(customer.getWillingLevel());

			if (!isDeal){
                // Serial, model and backup are restored by name, and "未知" counts as empty.
                if (StringUtil.isNotEmpty(customer.getSerial()) && !customer.getSerial().equals("未知")) {
                    originalSerial = customer.getSerial();
					textViewSerial.setText(customer.getSerial());
					serial = SerialService.getInstance().getByName(customer.getSerial());
					setEditInfoSerialModeCanChoosed();
				} else {
					originalSerial = "";
				}
				// The stored year name is shown; when no local model has that name, analyModelStat
				// recovers the model from modelStat instead.
				if (StringUtil.isNotEmpty(customer.getYearName()) && !customer.getYearName().equals("未知")) {
					originalSerialModel = customer.getYearName();
					textViewSerialModel.setText(customer.getYearName());
					serialModelChoosed = SerialModelService.getInstance().getByName(customer.getYearName());
					if (serialModelChoosed == null) {
						analyModelStat(customer.getModelStat());
					}
				} else {
					analyModelStat(customer.getModelStat());
				}
				// The backup model stat has the form "serial 20xx ...": the part before " 20"
				// names the backup serial and "20" plus the rest names the backup model. Example:
				// "S1 2020 Deluxe" gives serial "S1" and model "2020 Deluxe".
				if (StringUtil.isNotEmpty(customer.getBackupModelStat()) && !customer.getBackupModelStat().equals("未知")) {
					backupCarType = SerialService.getInstance().getByName(customer.getBackupModelStat().split(" 20")[0]);
					if (backupCarType != null) {
						customer.setBackupCarTypeId(backupCarType.getId());
					}
					if (customer.getBackupModelStat().split(" 20").length > 1) {
						backbupSerialModelChoosed = SerialModelService.getInstance().getByName("20"+customer.getBackupModelStat().split(" 20")[1]);
					}
					textViewBackupCarType.setText(customer.getBackupModelStat());
				}

				// Stored indexes are turned back into names; null clears the box.
				if (customer.getPrePayMode() != null) {
					textViewPrePayMode.setText(prePayModeNames[customer.getPrePayMode()]);
				} else {
					textViewPrePayMode.setText("");
				}
				if (customer.getPreOrder() != null) {
					textViewPreOrder.setText(preOrderNames[customer.getPreOrder()]);
				} else {
					textViewPreOrder.setText("");
				}

				if (StringUtil.isNotEmpty(customer.getQuoteInfo())) {
					editTextQuoteInfo.setText(customer.getQuoteInfo());
				} else {
					editTextQuoteInfo.setText("");
				}

				if (StringUtil.isNotEmpty(customer.getPromotion())) {
					editTextPromotion.setText(customer.getPromotion());
				} else {
					editTextPromotion.setText("");
				}

				// The purchase date is shown as year and month; the day is not shown.
				if(customer.getReplaceBuyOn() != null) {
	        		textViewBuyCarYear.setText(Constants.SDF_Y.format(customer.getReplaceBuyOn()));
	        		textViewBuyCarMonth.setText(Constants.SDF_M.format(customer.getReplaceBuyOn()));
	        	}

				if (StringUtil.isNotEmpty(customer.getCompareCar())) {
					editTextCompareCar.setText(customer.getCompareCar());
				} else {
					editTextCompareCar.setText("");
				}

                if (StringUtil.isNotEmpty(customer.getRemarkB())) {
                    editTextRemark.setText(customer.getRemarkB());
                } else {
                    editTextRemark.setText("");
                }

				if (customer.getReplaceMileage() != null) {
					editTextMileage.setText(customer.getReplaceMileage().toString());
				} else {
					editTextMileage.setText("");
				}
			}

			// Job is restored even for deals.
			if (StringUtil.isNotEmpty(customer.getJob())) {
				textViewProfession.setText(customer.getJob());
			}

			// 客户意向度操作置灰
			textViewWillingLevel.setOnClickListener(null);
			// Greyed as well as unclickable for an existing customer.
			textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));

			// Required markers are hidden on edit; the willing level marker stays for deals.
			textViewPhoneRed.setVisibility(View.INVISIBLE);
			if (!isDeal) {
				textViewWillingRed.setVisibility(View.INVISIBLE);
			}
			// Restores the replacement state. initReplaceNo ends at 2 for "置换", so a later "no"
			// asks; any other stored value leaves it at 1, so the setChecked in that branch clears
			// silently.
			if(customer.getReplace() != null) {
				if(customer.getReplace().equals("置换")) {
					initReplaceNo++;
					initReplaceNo++;
					radioButtonReplacementYes.setChecked(true);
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

				} else  {
					initReplaceNo++;
					customer.setReplace("不置换");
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
					editTextReplacementCarType.setText("");
					textViewBuyCarYear.setText("");
					textViewBuyCarMonth.setText("");
					editTextMileage.setText("");
					radioButtonReplacementNo.setChecked(true);
				}
			} else {
				// 数据库该列为null，不置换选项选中状态
				initReplaceNo++;
				// Null column: the inputs are enabled but "no" is checked; if that check changes
				// the state, the listener's silent path disables and clears them again.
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
				radioButtonReplacementNo.setChecked(true);
				customer.setReplace("不置换");
			}

			// The campaign is restored only when it exists in local storage.
			if (StringUtil.isNotEmpty(customer.getCampaignId())) {
				marketingCampaign = MarketingCampaignService.getInstance().load(customer.getCampaignId());
				if (marketingCampaign != null){
					textViewMarketingCampaign.setText(marketingCampaign.getName());
				}
			}
			if (StringUtil.isNotEmpty(customer.getReplaceCarType())) {
				editTextReplacementCarType.setText(customer.getReplaceCarType());
			} else {
				editTextReplacementCarType.setText("");
			}
			// The birthday is split across the three boxes.
			if(customer.getBirthday() != null) {
				textViewYear.setText(Constants.SDF_Y.format(customer.getBirthday()));
				textViewMonth.setText(Constants.SDF_M.format(customer.getBirthday()));
				textViewDay.setText(Constants.SDF_D.format(customer.getBirthday()));
			}

			// Area from the customer, else from the first stored customer, else from the login
			// company, with the same matching rules as the new-customer block.
			if (cities != null) {
				CharSequence[] provinces = new CharSequence[cities.size()];
				for (int id = 0; id < cities.size(); id++) {
					provinces[id] = cities.get(id).getValue();
				}
				if (StringUtil.isNotEmpty(customer.getProvince())) {
					for (int ij = 0; ij < provinces.length; ij++) {
						if (customer.getProvince().equals(provinces[ij])) {
							province_spinner.setSelection(ij);
							if (StringUtil.isNotEmpty(customer.getCity())) {
								CharSequence[] citys = new CharSequence[cities.get(ij).getChild().size()];
								for (int ii = 0; ii < cities.get(ij).getChild().size(); ii++) {
									citys[ii] = cities.get(ij).getChild().get(ii).getValue();
								}
								for (int j = 0; j < citys.length; j++) {
									if (customer.getCity().equals(citys[j])) {
										city_spinner.setSelection(j);
										cityI = j;
										if (StringUtil.isNotEmpty(customer.getDistrict())) {
											CharSequence[] countys = new CharSequence[cities.get(ij).getChild().get(j).getChild().size()];
											for (int iii = 0; iii < cities.get(ij).getChild().get(j).getChild().size(); iii++) {
												countys[iii] = cities.get(ij).getChild().get(j).getChild().get(iii).getValue();
											}
											for (int k = 0; k < countys.length; k++) {
												if (customer.getDistrict().equals(countys[k])) {
													countyI = k;
													select(county_spinner, county_adapter, countys);
													county_spinner.setSelection(k);
												}
											}
										}
									}
								}
							} else {
								initCitySpinnerWhenCityIsNull(ij);
							}
						}
					}
				} else {
					// 设定默认地区：取已有客户地址，没有的话取公司地区
					Customer cc = CustomerService.getInstance().getFirstByCustomer();
					// No stored province on this customer: take the first stored customer's area.
					if (cc != null) {
						if (StringUtil.isNotEmpty(cc.getProvince())) {
							for (int ij = 0; ij < provinces.length; ij++) {
								if (cc.getProvince().equals(provinces[ij])) {
									province_spinner.setSelection(ij);
									if (StringUtil.isNotEmpty(cc.getCity())) {
										CharSequence[] citys = new CharSequence[cities.get(ij).getChild().size()];
										for (int ii = 0; ii < cities.get(ij).getChild().size(); ii++) {
											citys[ii] = cities.get(ij).getChild().get(ii).getValue();
										}
										for (int j = 0; j < citys.length; j++) {
											if (cc.getCity().equals(citys[j])) {
												city_spinner.setSelection(j);
												cityI = j;
												if (StringUtil.isNotEmpty(cc.getDistrict())) {
													CharSequence[] countys = new CharSequence[cities.get(ij).getChild().get(j).getChild().size()];
													for (int iii = 0; iii < cities.get(ij).getChild().get(j).getChild().size(); iii++) {
														countys[iii] = cities.get(ij).getChild().get(j).getChild().get(iii).getValue();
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
									} else {
										initCitySpinnerWhenCityIsNull(ij);
									}
								}
							}
						}
					} else {
						// No stored customer at all: take the company province and, by the
						// index-above-0 rule, its city.
						if (StringUtil.isNotEmpty(App.getLoginUser().getCompanyProvince())) {
							for (int ij = 0; ij < provinces.length; ij++) {
								if (App.getLoginUser().getCompanyProvince().equals(provinces[ij])) {
									province_spinner.setSelection(ij);
									if (StringUtil.isNotEmpty(App.getLoginUser().getCompanyCity())) {
										CharSequence[] citys = new CharSequence[cities.get(ij).getChild().size()];
										for (int ii = 0; ii < cities.get(ij).getChild().size(); ii++) {
											citys[ii] = cities.get(ij).getChild().get(ii).getValue();
										}
										for (int j = 0; j < citys.length; j++) {
											int pos = App.getLoginUser().getCompanyCity().indexOf(citys[j].toString());
											if(pos > 0) {
												city_spinner.setSelection(j);
												cityI = j;
											}
										}
									} else {
										initCitySpinnerWhenCityIsNull(ij);
									}
								}
							}
						}
					}
				}
			}
			// Address, backup phone and weixin are restored, or cleared when empty.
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
			// Customers with status "战败客户" hide the attention icon; the others show its current
			// state.
			if(!"战败客户".equals(customer.getStatus())) {
				imageViewAttention.setVisibility(View.VISIBLE);
				if(customer.getAttention() != null && customer.getAttention()) {
					imageViewAttention.setImageResource(R.drawable.attention_yes);
				} else {
					imageViewAttention.setImageResource(R.drawable.attention_no);
				}
			} else {
				imageViewAttention.setVisibility(View.GONE);
			}

			// Deals clear the carried-over boxes and re-enable the willing level.
			if (isDeal){
				setAllGray();
			}
		}
		// 姓名最多25个字
		editTextName.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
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
				// Caps the name at 25 characters by deleting what was just typed before the
				// cursor. Example: 24 characters plus a 3-character paste at the end gives length
				// 27 and len 2, so positions 25 to 27 are deleted. setText re-enters this watcher
				// with 25 characters, which passes.
				int len = s.toString().length()-25;
				if (temp.length() > 25) {
					if(selectionStart-len >= 0) {
						s.delete(selectionStart-len, selectionEnd);
						selectionStart = selectionStart-len;
						selectionEnd = selectionEnd-len;
						editTextName.setText(s);
						editTextName.setSelection(selectionEnd);
					} else {
						// The cursor sits nearer the start than the overflow, so everything before
						// the cursor is deleted instead.
						s.delete(0, selectionEnd);
						selectionStart = 1;
						selectionEnd = s.length();
						editTextName.setText(s);
						editTextName.setSelection(selectionEnd);
					}
					UIUtil.toastCenter("姓名最多只能输入25个字");
				}
			}
		});

		// Locks the phone again for the deal-new flow after all the filling above.
		if(null!=getFromFlag()&&getFromFlag().equals("CustomerFormDealNewScreen")) {
			XLog.d("增换购后 电话不可编辑哦~uuu~");
			editTextPhone.setEnabled(false);
		}else{
			XLog.d("999888");
		}

		// Picker lists load last, on a background looper.
		initBaseHandler();
	}

    /**
     * 收到消息时调用 initBase()
     */
    class InitBaseHandler extends Handler {
        /**
         * Runs initBase for any message delivered on the looper it is built with.
         */
        public InitBaseHandler() {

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
     * Every thread started by initBaseHandler, so onDestroy can quit them.
     */
    private final List<HandlerThread> initBaseThreads = new ArrayList<>();

    @Override
    public void onDestroy() {
        // Quits each thread's looper before the fragment goes away, then forgets the threads.
        for (HandlerThread t : initBaseThreads) {
            t.quit();
        }
        initBaseThreads.clear();
        super.onDestroy();
    }

    /**
     * Starts a fresh HandlerThread and posts one empty message to it, so initBase runs on that
     * thread. Each call adds a thread that lives until onDestroy.
     */
    public void initBaseHandler() {
        final HandlerThread ht = new HandlerThread("handlerThreadCustomerFormFragment");
        ht.start();
        initBaseThreads.add(ht);
        InitBaseHandler ibh = new InitBaseHandler(ht.getLooper());
        final Message msg = ibh.obtainMessage();
        msg.sendToTarget();
    }

    /**
     * Fires four independent remote queries: willing levels, age groups, the default campaign and
     * professions. Successes store the results locally and rebuild the name arrays; failures,
     * except for age groups, rebuild the arrays from local storage. onClick also calls this when a
     * list is still empty.
     */
    private void initBase() {
        XLog.d("CustomerFormFragment initBase");
        //意向等级
        WillingLevelRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                try {
                    // Any exception while parsing or storing is logged and leaves
                    // willingLevelNames as it was.
                    List<WillingLevelDTO> dtos = (List<WillingLevelDTO>) NBSGsonInstrumentation.fromJson(Constants.GSON_SDF, response.getData(),
                            new TypeToken<List<WillingLevelDTO>>() {
                            }.getType());
                    if (dtos != null && dtos.size() > 0) {
                        List<String> names = new ArrayList<>();
                        for (WillingLevelDTO dto : dtos) {
                            // 更改间隔日和次数的格式
                            if (StringUtil.isNotEmpty(dto.getGapDay())) {
                                // Strips a decimal tail from gap day and times, so "3.0" becomes
                                // "3"; times become "" when missing, and neither is touched when
                                // gap day is empty.
                                int index = dto.getGapDay().lastIndexOf(".");
                                if (index != -1) {
                                    dto.setGapDay(dto.getGapDay().substring(0, index));
                                }
                                if (StringUtil.isNotEmpty(dto.getTimes())) {
                                    int index2 = dto.getTimes().lastIndexOf(".");
                                    if (index2 != -1) {
                                        dto.setTimes(dto.getTimes().substring(0, index2));
                                    }
                                } else {
                                    dto.setTimes("");
                                }
                            }
                            // Each level is stored locally, which is what the failure branch reads
                            // next time.
                            WillingLevelService.getInstance().save(dto.toWillingLevel());
                            if (StringUtil.isNotEmpty(dto.getRepresent())) {
                                // Display entries are name, four spaces, description;
                                // showWillingLevelDialog cuts at the four spaces to get the name
                                // back.
                                names.add(dto.getName() + "    " + dto.getRepresent());
                            } else {
                                names.add(dto.getName() + "    " + "- - - -");
                            }

                        }
                        willingLevelNames = names.toArray(new String[names.size()]);
                    }
                } catch (Exception e) {
                    XLog.e(Log.getStackTraceString(e));
                }
            }

            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                super.onFailure(error, errorNo, strMsg);
                //加载本地
                List<WillingLevel> dtos = WillingLevelService.getInstance().loadAll();
                // Local fallback: entries with a description show it; "O", "F" and "O(订车)" without
                // one are left out; entries with a gap day get a push-schedule text; the rest show
                // a first-day text only when firstRetouch is set and are dropped when it is null.
                if (dtos != null && dtos.size() > 0) {
                    List<String> names = new ArrayList<>();
                    for (WillingLevel dto : dtos) {
                        if (StringUtil.isNotEmpty(dto.getRepresent())) {
                            names.add(dto.getName() + "    " + dto.getRepresent());
                        } else if (("O".equals(dto.getName()) || "F".equals(dto.getName()) || "O(订车)".equals(dto.getName())) && StringUtil.isNotEmpty(dto.getName())) {
                            continue;
                        } else if (StringUtil.isNotEmpty(dto.getGapDay())) {
                            // Example with gap day 3, times 5 and firstRetouch true: "<name>
                            // 每3天推送一次，共5次。建卡当天推送任务"; a null firstRetouch gives the "不推送任务" ending.
                            StringBuilder sb = new StringBuilder("");
                            if (dto.getFirstRetouch() != null) {
                                sb.append(dto.getName()).append("    ").append("每").append(dto.getGapDay())
                                        .append("天推送一次，").append("共").append(dto.getTimes()).append("次。")
                                        .append("建卡当天").append(dto.getFirstRetouch() ? "推送任务" : "不推送任务");
                            } else {
                                sb.append(dto.getName()).append("    ").append("每").append(dto.getGapDay())
                                        .append("天推送一次，").append("共").append(dto.getTimes()).append("次。")
                                        .append("建卡当天").append("不推送任务");
                            }
                            names.add(sb.toString());
                        } else {
                            if (dto.getFirstRetouch() != null) {
                                if (dto.getFirstRetouch()) {
                                    names.add(dto.getName() + "    " + "建卡当天推送任务");
                                } else {
                                    names.add(dto.getName() + "    " + "——");
                                }
                            }
                        }
                    }
                    willingLevelNames = names.toArray(new String[names.size()]);
                }
            }
        });
        //年龄段
        AgeGroupRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            // Age groups have no local fallback; on failure the array keeps its previous content.
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                List<AgeGroupDTO> dtos = (List<AgeGroupDTO>) NBSGsonInstrumentation.fromJson(Constants.GSON_SDF, response.getData(),
                        new TypeToken<List<AgeGroupDTO>>() {
                        }.getType());
                if (dtos != null && dtos.size() > 0) {
                    List<String> names = new ArrayList<>();
                    for (AgeGroupDTO dto : dtos) {
                        AgeGroupService.getInstance().save(dto.toAgeGroup());
                        names.add(dto.getName());
                    }
                    ageGroupNames = names.toArray(new String[names.size()]);
                }
            }

            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                super.onFailure(error, errorNo, strMsg);
            }
        });
        //营销活动
        MarketingCampaignRemoteService.getInstance().getDefault(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                Page<MarketingCampaignDTO> pages = (Page<MarketingCampaignDTO>) NBSGsonInstrumentation.fromJson(Constants.GSON_SDF, response.getData(),
                        new TypeToken<Page<MarketingCampaignDTO>>() {
                        }.getType());
                // 如果没有相关的营销活动就清空
                if (pages.getTotal() == 0) {
                    // With no campaigns at all the shown campaign text is cleared, while the
                    // customer's campaign id is left as it was.
                    textViewMarketingCampaign.setText("");
                }

                // Only the first returned campaign is considered for local saving, and only while
                // the local store holds none.
                int count = 0;
                for (MarketingCampaignDTO dto : pages.getData()) {
                    MarketingCampaign campaign = dto.toMarketingCampaign();
                    if (count == 0) {
                        // 本地没有营销活动时保存第一条
                        if (MarketingCampaignService.getInstance().loadAll() != null) {
                            if (MarketingCampaignService.getInstance().loadAll().size() == 0) {
                                MarketingCampaignService.getInstance().save(campaign);
                            }
                        }
                        count++;
                    }

                    // The first default campaign fills the field only while it is still empty, so
                    // a campaign restored on edit is not replaced; once applied, the loop stops.
                    if (campaign.getIsDefault()) {
                        if (textViewMarketingCampaign.getText() == null || "".equals(textViewMarketingCampaign.getText().toString())) {
                            customer.setCampaignId(campaign.getId());
                            textViewMarketingCampaign.setText(campaign.getName());
                            textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
                            setMarketingCampaign(campaign);
                            break;
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                super.onFailure(error, errorNo, strMsg);
                // Offline: apply the first local default campaign, under the same empty-field
                // rule.
                List<MarketingCampaign> campaigns = MarketingCampaignService.getInstance().loadAll();
                if (campaigns != null && campaigns.size() > 0) {
                    for (MarketingCampaign mc : campaigns) {
                        if (mc.getIsDefault()) {
                            if (textViewMarketingCampaign.getText() == null || "".equals(textViewMarketingCampaign.getText().toString())) {
                                customer.setCampaignId(mc.getId());
                                setMarketingCampaign(mc);
                                textViewMarketingCampaign.setText(mc.getName());
                                textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
                                break;
                            }
                        }
                    }

                }
            }
        });
        //  职业
        ProfessionRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> response) {
                super.onSuccess(response);
                List<ProfessionDTO> dtos = (List<ProfessionDTO>) NBSGsonInstrumentation.fromJson(Constants.GSON_SDF, response.getData(),
                        new TypeToken<List<ProfessionDTO>>() {
                        }.getType());
                if (dtos != null && dtos.size() > 0) {
                    List<String> names = new ArrayList<>();
                    for (ProfessionDTO dto : dtos) {
                        ProfessionService.getInstance().save(dto.toProfession());
                        names.add(dto.getName());
                    }
                    professionNames = names.toArray(new String[names.size()]);
                }
            }

            @Override
            public void onFailure(Throwable error, int errorNo, String strMsg) {
                super.onFailure(error, errorNo, strMsg);
                // Profession fallback from local storage when the remote query fails.
                List<Profession> professions = ProfessionService.getInstance().loadAll();
                if (professions != null && professions.size() > 0) {
                    List<String> professionNameList = new ArrayList<String>();
                    for (Profession profession : professions) {
                        professionNameList.add(profession.getName());
                    }
                    professionNames = professionNameList.toArray(new String[professionNameList.size()]);
                }

            }
        });
    }

    /**
     * Replaces the tree; loadSpinner must run afterwards to rebuild the spinners from it.
     */
    private void analyseCities(final List<CitiesDTO> cities) {
        this.cities = cities;
    }

    private void setMarketingCampaign(MarketingCampaign c) {
        this.marketingCampaign = c;
    }

    /**
     * Results arrive by request code; a null intent is ignored whatever the result code, and the
     * result code itself is never checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent dataResult) {
        super.onActivityResult(requestCode, resultCode, dataResult);
        if (dataResult == null) {
            //若无回调参数则直接返回
            return;
        }
        switch (requestCode) {
            case RESULT_CODE_SERIAL:
                //车系
                String serialId = dataResult.getStringExtra("key_serial_id");
                // A missing serial id leaves serial, model and text untouched.
                if (serialId == null) {
                    UIUtil.toastLong("车系选择失败");
                    return;
                }
                // New serial: the previous model is dropped first. When the id has no local
                // serial, serial becomes null and the model choice is gone while the old serial
                // text stays.
                serial = SerialService.getInstance().load(serialId);
                serialModelChoosed = null;
                if (serial == null) {
                    UIUtil.toastLong("车系选择失败");
                    return;
                }
                // The model text is cleared and the model picker enabled for the new serial.
                textViewSerial.setText(serial.getName());
                textViewSerial.setBackgroundColor(Color.WHITE);
                textViewSerialModel.setEnabled(true);
                textViewSerialModel.setText("");
                XLog.d("DDDDDDDDDDDDDDDDDDDDDDDDD ~~~~~~ serial.getHasModel=" + serial.getHasModel());
                setSerialModeCanChoosed();
                XLog.d("CustomerFormFragment onActivityResult RESULT_CODE_SERIAL ~~~~~ ");
                break;
            case RESULT_CODE_SERIAL_MODEL:
                //客户品牌车型
                String serialModelName = dataResult.getStringExtra("key_serial_model_name");
                String serialModelId = dataResult.getStringExtra("key_serial_model_id");
                // The returned name is shown even when the id has no local model;
                // serialModelChoosed is then null and only the serial is written at save.
                if (serialModelId == null) {
                    UIUtil.toastLong("车型选择失败");
                    return;
                }
                serialModelChoosed = SerialModelService.getInstance().load(serialModelId);
                textViewSerialModel.setText(serialModelName);
                textViewSerialModel.setTextColor(getResources().getColor(R.color.dark_gray));
                break;
            case RESULT_CODE_MARKETING_CAMPAIGN:
                //选择营销活动
                String marketingCampaignId = dataResult.getStringExtra("key_customer_campaign_id");
                // Picking the campaign already on the customer clears it; any other pick sets it.
                // Example: customer on campaign A, pick A gives no id and empty text; pick B gives
                // id B and B's name.
                if (marketingCampaignId == null) {
                    UIUtil.toastLong("营销活动选择失败");
                    return;
                }
                this.marketingCampaign = MarketingCampaignService.getInstance().load(marketingCampaignId);
                if (marketingCampaign == null) {
                    UIUtil.toastLong("营销活动选择失败");
                    return;
                }
                if (customer.getCampaignId() != null && customer.getCampaignId().equals(marketingCampaignId)) {
                    customer.setCampaignId(null);
                    textViewMarketingCampaign.setText("");
                } else {
                    customer.setCampaignId(marketingCampaignId);
                    textViewMarketingCampaign.setText(marketingCampaign.getName());
                    textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
                }
                break;
            case RESULT_CODE_BACKUP_CAR_TYPE:
                //备用车型
                XLog.d("");
                // Backup pick: "key_has_serial_model" false shows the serial name with no backup
                // model; true loads the model by id and shows its name.
                String backupCarTypeId = dataResult.getStringExtra("key_serial_id");
                if (backupCarTypeId == null) {
                    UIUtil.toastLong("备用车型选择失败");
                    return;
                }
                backupCarType = SerialService.getInstance().load(backupCarTypeId);
                this.backbupSerialModelChoosed = null;
                if (backupCarType == null) {
                    UIUtil.toastLong("备用车型选择失败");
                    return;
                }
                boolean hasSerialModel = dataResult.getBooleanExtra("key_has_serial_model", false);
                XLog.d("customerFormFragment RESULT_CODE_BACKUP_CAR_TYPE hasSerialModel=" + hasSerialModel);
                // 所选车系没有车型
                if (!hasSerialModel) {
                    textViewBackupCarType.setText(backupCarType.getName());
                } else {
                    // 所选车系有车型
                    String serialModelIdBackup = dataResult.getStringExtra("key_serial_model_id");
                    this.backbupSerialModelChoosed = SerialModelService.getInstance().load(serialModelIdBackup);
                    String serialModelNameBackup = dataResult.getStringExtra("key_serial_model_name");
                    XLog.d("customerFormFragment RESULT_CODE_BACKUP_CAR_TYPE serialModelIdBackup=" + serialModelIdBackup + ",serialModelNameBackup=" + serialModelNameBackup);
                    dataResult.getStringExtra("key_serial_model_color");
                    textViewBackupCarType.setText(serialModelNameBackup);
                }

                break;
        }
    }

	/**
	 * One handler for every picker view, chosen by id. Each early return calls onClickEventExit
	 * first, so the trace engine's enter and exit stay paired.
	 */
	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.image_view_customer_form_new_fragment_attention:
			// New customers toggle attention locally and save it with the form; stored customers
			// send the toggle at once.
			if (customerId == 0L) {
				if (customer.getAttention() != null
						&& customer.getAttention()) {
					imageViewAttention.setImageResource(R.drawable.attention_no);
					customer.setAttention(false);
				} else {
					imageViewAttention.setImageResource(R.drawable.attention_yes);
					if (customer.getAttention() == null) {
						customer.setAttention(true);
					} else {
						customer.setAttention(true);
					}
				}
			} else {
				// The icon and flag flip only when the response's "status" is 0, and the toggled
				// record is then saved locally; any other status shows a failure toast for the
				// attempted action. saveCustomer() later copies this flag into customer.
				CustomerRemoteService.getInstance().attention(customerAttention,new AsyncCallBack<Response<String>>() {

							@Override
							public void onSuccess(Response<String> response) {
								super.onSuccess(response);
								UIUtil.dismissLoadingDialog();
								JsonParser parser = new JsonParser();
								JsonObject jsonObject = (JsonObject) parser.parse(response.getData());
								int status =jsonObject.get("status").getAsInt();
								if (status ==0) {
									if (customerAttention.getAttention() != null && customerAttention.getAttention()) {
										imageViewAttention.setImageResource(R.drawable.attention_no);
										customerAttention.setAttention(false);
									} else {
										imageViewAttention.setImageResource(R.drawable.attention_yes);
										customerAttention.setAttention(true);
									}
									CustomerService.getInstance().save(customerAttention);
								} else {
									// A currently followed customer means the failed action was
									// unfollowing, so the toast names that.
									UIUtil.toastCenter(Boolean.TRUE.equals(customerAttention.getAttention()) ? "取消关注失败": "关注失败");
								}
							}

							@Override
							public void onFailure(Throwable t,int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
							}
						});
			}

			break;

		case R.id.image_view_customer_form_new_fragment_search:
			// Opens the search with the typed number under request code 1.
			Intent searchCustomer = new Intent(getActivity(),
					CustomerSearchListScreen.class);
			searchCustomer.putExtra("key_customer_phone", editTextPhone
					.getText().toString());
			startActivityForResult(searchCustomer, 1);
			break;
		/** 年龄分组 */
		case R.id.text_view_customer_form_new_info_fragment_age_group:
			// An empty list triggers initBase and ends the click; the user must click again once
			// the data has arrived.
			if (ageGroupNames.length == 0) {
				initBase();
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			// Preselects the stored age when it appears in the list, -1 for none.
			int ageGroupcheckedItem = -1;
			if (customer.getAge() != null) {
				for (int i = 0; i < ageGroupNames.length; i++) {
					if (ageGroupNames[i].equals(customer.getAge())) {
						ageGroupcheckedItem = i;
						break;
					}
				}

			}
			UIUtil.singleChoice(getActivity(), "选择年龄组", null,
					null, null,
					null, null, ageGroupNames, ageGroupcheckedItem,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface di, int i) {
							textViewAgeGroup.setText(ageGroupNames[i]);
							customer.setAge(ageGroupNames[i]);
							di.dismiss();
						}
					});
			break;
		/** 设置用户的生日 */
		case R.id.text_view_customer_form_new_info_fragment_year:
			// An empty year opens the date picker; a filled one asks whether to clear the whole
			// birthday or pick again. The month and day boxes below behave the same and also open
			// the full date picker.
			if (textViewYear.getText().toString().equals("")) {
				showBirthDayYear();
			} else {
				UIUtil.confirm(getActivity(), "提示", null, "取消选择",
						new DialogInterface.OnClickListener() {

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
		case R.id.text_view_customer_form_new_info_fragment_month:
			if (textViewMonth.getText().toString().equals("")) {
				showBirthDayYear();
			} else {
				UIUtil.confirm(getActivity(), "提示", null, "取消选择",
						new DialogInterface.OnClickListener() {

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
		case R.id.text_view_customer_form_new_info_fragment_day:
			if (textViewDay.getText().toString().equals("")) {
				showBirthDayYear();
			} else {
				UIUtil.confirm(getActivity(), "提示", null, "取消选择",
						new DialogInterface.OnClickListener() {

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

		/** 开启客户来源页面 */
		case R.id.text_view_customer_form_new_info_fragment_create_reason:
			// The source picker reports back under RESULT_CODE_MERGE_SOURCE.
			startActivityForResult(new Intent(getActivity(),
					HistoryFormSourceScreen.class), RESULT_CODE_MERGE_SOURCE);
			break;
		/** 开启营销活动列表页面 */
		case R.id.text_view_customer_form_new_info_fragment_marketing_campaign:

			// With a campaign already set, only the login company's campaigns count; otherwise any
			// stored campaign does. The list screen opens only when the chosen set is non-empty,
			// and the current campaign id is passed along.
			if (customer.getCampaignId() != null) {
				List<MarketingCampaign> items = MarketingCampaignService
						.getInstance().loadAllByComapanyId(
								App.getLoginUser().getCompanyId());
				if (items.size() > 0) {
					Intent intent = new Intent(getActivity(),
							MarketingCampaignListScreen.class);
					intent.putExtra("key_customer_campaign_id",
							customer.getCampaignId());
					startActivityForResult(intent, RESULT_CODE_MARKETING_CAMPAIGN);
				} else {
					if (NetUtil.goodNet()) {
					}
					UIUtil.toastCenter("暂无营销活动");
				}
			} else {
				if (MarketingCampaignService.getInstance().loadAll().size() > 0) {
					startActivityForResult(new Intent(getActivity(),
							MarketingCampaignListScreen.class), RESULT_CODE_MARKETING_CAMPAIGN);
				} else {
					UIUtil.toastCenter("暂无营销活动");
				}
			}
			break;
		/** 进行用户职业选择 */
		case R.id.text_view_customer_form_new_info_fragment_profession:
			if (professionNames.length == 0) {
				initBase();
				NBSEventTraceEngine.onClickEventExit();
				return;
			}

			int professioncheckedItem = -1;
			if (customer.getJob() != null) {
				for (int i = 0; i < professionNames.length; i++) {
					if (professionNames[i].equals(customer.getJob())) {
						professioncheckedItem = i;
						break;
					}
				}

			}
			UIUtil.singleChoice(getActivity(), "选择职业", null, null, null, null,
					null, professionNames, professioncheckedItem,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface di, int i) {
							textViewProfession.setText(professionNames[i]);
							customer.setJob(professionNames[i]);
							di.dismiss();
						}
					});

			break;
		/** 进行客户意向等级选择 */
		case R.id.text_view_customer_form_new_info_fragment_willing_level:
			// Lazy load as with age groups; once names exist the willing level dialog opens.
			if (willingLevelNames.length == 0) {
				initBase();
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			int willingLevelcheckedItem = -1;
			if (customer.getWillingLevel() != null) {
				for (int i = 0; i < willingLevelNames.length; i++) {
					if (willingLevelNames[i].equals(customer.getWillingLevel())) {
						willingLevelcheckedItem = i;
						break;
					}
				}

			}
			showWillingLevelDialog();
			break;
		/** 开启车系页面 */
		case R.id.text_view_customer_form_new_info_fragment_serial:

			// Single-brand setups skip the brand list; both screens report back under
			// RESULT_CODE_SERIAL.
			if (PreferencesUtil.getBoolean("hasOnlyOneBrand", false)) {

				startActivityForResult(new Intent(getActivity(),
						SerialListScreen.class), RESULT_CODE_SERIAL);
			} else {
				startActivityForResult(new Intent(getActivity(),
						BrandListScreen.class), RESULT_CODE_SERIAL);
			}
			break;
		/** 进行车型信息的获取 */
		case R.id.text_view_customer_form_new_info_fragment_serial_model:
			// Refused when no serial object is set and the name lookup found no models, or when
			// the serial says it has none; a serial with hasModel null is allowed. The single |
			// evaluates both sides, each guarding its own nulls.
			if (((serial == null && !isOriginalHasSerialModelOfSerial()
					| (serial != null && serial.getHasModel() != null && !serial
							.getHasModel())))) {
				UIUtil.toastCenter("所选车系下没有对应的年款车型");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			Intent intent = new Intent(getActivity(),
					SerialModelListScreen.class);

			// With a serial object both id and name are sent; with only a serial name shown, only
			// the name is sent; with neither, nothing opens.
			if (serial != null) {
				intent.putExtra("serialId", serial.getId());
				intent.putExtra("serialName", serial.getName());
				startActivityForResult(intent, RESULT_CODE_SERIAL_MODEL);
			} else {
				if (StringUtil.isNotEmpty(textViewSerial.getText().toString())) {
					intent.putExtra("serialName", textViewSerial.getText()
							.toString());
					startActivityForResult(intent, RESULT_CODE_SERIAL_MODEL);
				}
			}

			break;
		/** 开启更换车型时候选择的车系型号页面 */
		case R.id.text_view_customer_form_new_info_fragment_backupCarType:
			// Single-brand setups go straight to models by brand; otherwise the brand list opens
			// with "fromBookingOrDelivery" set. Both report under RESULT_CODE_BACKUP_CAR_TYPE.
			if (PreferencesUtil.getBoolean("hasOnlyOneBrand")) {
				startActivityForResult(new Intent(getActivity(),
						SerialModelByBrandListScreen.class), RESULT_CODE_BACKUP_CAR_TYPE);
			}else{

				Intent intentBrand = new Intent(getActivity(),
						BrandListScreen.class);
				intentBrand.putExtra("fromBookingOrDelivery", true);
				startActivityForResult(intentBrand, RESULT_CODE_BACKUP_CAR_TYPE);
				}
			break;
		/** 进行预付金的修改 */
		case R.id.text_view_customer_form_new_info_fragment_pre_pay_mode:
			// Pay mode and planned purchase time use PreDialog with the stored index preselected.
			showPrePayModeDialog();
			break;
		/** 进行预定单的评，修改修改与否的选择 */
		case R.id.text_view_customer_form_new_info_fragment_pre_order:
			showPreOrderDialog();
			break;
			// 进行预计购车年份的选择。
		case R.id.text_view_customer_form_new_info_fragment_buy_car_year:
			// The purchase date boxes follow the birthday pattern, but clearing resets only year,
			// month and replaceBuyOn.
			if (textViewBuyCarYear.getText().toString().equals("")) {
				showReplaceBuyOnYear();
			} else {
				UIUtil.confirm(getActivity(), "提示", null, "取消选择",
						new DialogInterface.OnClickListener() {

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
						});
			}
			break;
		case R.id.text_view_customer_form_new_info_fragment_buy_car_month:
			if (textViewBuyCarMonth.getText().toString().equals("")) {
				showReplaceBuyOnYear();
			} else {
				UIUtil.confirm(getActivity(), "提示", null, "取消选择",
						new DialogInterface.OnClickListener() {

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
						});
			}
			break;

		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	// 意向等级选择器
	private void showWillingLevelDialog() {
		// Entries must contain the four-space separator added in initBase; only the part before it
		// is shown and stored, and an empty choice returns false with a toast.
		new WillingLevelDialog(getActivity(), willingLevelNames,
				new WillingLevelDialog.WillingLevelSaveListener() {

					@Override
					public boolean save(String value) {
						if (null == value || "".equals(value)) {
							UIUtil.toastLong("请选择意向等级");
							return false;
						}
						textViewWillingLevel.setText(value.substring(0,value.indexOf("    ")));
						customer.setWillingLevel(value.substring(0,value.indexOf("    ")));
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
	 * Follow-up save path: requires a name, links the history to the customer and login user,
	 * stamps the contact time, then runs validatePhone type 2, which ends in
	 * saveCustomer(history). The customer phone copied here is the one stored by any earlier
	 * check, since the newly normalised number is written only inside validatePhone.
	 */
	public void save(History history) {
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
	 * Plain save path: name check, then validatePhone type 2, which ends in saveCustomer().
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

	public boolean modifySave(String oldPhoneNumber) {
		// ##@@for the phoneNumber change operation !
		originalPhoneNum = oldPhoneNumber;
		// Returns whether the normalised box text differs from the old number, and remembers the
		// old number for getOriginalPhoneNum. Example: old 123456 with the box unchanged gives
		// false; 123457 gives true.
		String newPhoneNumber = StringUtil.phoneNumber(StringUtil
				.stringFilter(editTextPhone.getText().toString().trim()));
		if (!newPhoneNumber.equals(oldPhoneNumber)) {
			return true;
		} else {
			return false;
		}
	}

	public String getOriginalPhoneNum() {
		XLog.d("getOriginalPhoneNum ="
						+ (originalPhoneNum == null ? "null" : originalPhoneNum));
		return originalPhoneNum;
	}



	/**
	 * Checks the typed number, and for type 2 saves afterwards. Order: normalise and write back,
	 * length, source (type 2), arrive and leave times, local customers, local leads, then the
	 * remote query, whose callback saves for type 2. Any block shows a toast, highlights and stops
	 * before saving.
	 */
	private void validatePhone(final int type, final History history) {
		String phone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextPhone.getText().toString().trim()));
		// Writing the normalised number back fires the phone watcher, which sets hasValidated to
		// false again.
		editTextPhone.setText(phone);
		// Fewer than 6 characters after normalising stops here, before any lookup.
		if(phone.length()<6){
			UIUtil.toastCenter("号码至少6位");
			editTextPhone.setBackgroundColor(Color.RED);
		}else{
			editTextPhone.setBackgroundColor(Color.WHITE);
			// The normalised number is stored on the customer before the duplicate checks run.
			customer.setPhone(phone);
			if (type == 2) {
				// Only a saving check needs a source; empty text or "-" fails.
				if (StringUtil.isEmpty(textViewCreateReason.getText().toString())||"-".equals(textViewCreateReason.getText().toString())) {
					UIUtil.toastCenter("请填写客户来源");
					textViewCreateReason.setBackgroundColor(Color.RED);
					return;
				} else {
					textViewCreateReason.setBackgroundColor(Color.WHITE);
				}
			}
			// a follow-up with content needs both the arrive and the leave time
			if (history != null
					&& (history.getArriveOn() == null || history.getLeaveOn() == null)&&(
							(history.getIsDeal() != null && history.getIsDeal()) || 	// 成交
							(history.getIsOrder()!= null && history.getIsOrder()) || 	// 订车
							history.getShopVisitOn() != null || 										// 到店
							history.getRetouchOn() != null || 										// 回访复电
							(history.getImages()!=null&& history.getImages().length()>0) || 		// 图片
							(history.getStageLabels()!=null && history.getStageLabels().length()>0) || // 跟踪阶段
							(history.getStages()!=null && history.getStages().length()>0) ||  		// 跟踪阶段
							StringUtil.isNotEmpty(history.getDescription()) 						// 跟踪详情
					)
					){

				// A missing arrive time is reported first, then a missing leave time; the check
				// ends without saving either way.
				if (history.getArriveOn() == null ) {
					UIUtil.toastCenter("请选择添加到店的进店时间");
				} else {
					UIUtil.toastCenter("请选择添加到店的离店时间");
				}
			} else {
				// Local duplicate: for a new form, a stored customer with this phone and a
				// creator; for an edit, a stored customer with a different id. A hit shows its
				// owner and status and ends the check without saving.
				Customer searchCustomer = CustomerService.getInstance().getByPhoneOwn(phone,null);
				XLog.d("OO ~~CustomerFormFragment App.getUser().getId="+(App.getLoginUser().getId()));
				if ((customer.getId()==null && searchCustomer != null && searchCustomer.getCreator() != null && searchCustomer.getCreator() != null) ||
						(customer.getId()!=null && searchCustomer != null && searchCustomer.getId()!=null &&
								customer.getId().intValue() != searchCustomer.getId().intValue())) {
					// "有效客户" and "申请战败" both show as "意向客户", "订车申请战败" as "订车客户", and any other
					// status verbatim.
					if (searchCustomer.getStatus().equals("有效客户")) {
						UIUtil.toastCenter((searchCustomer.getRoleName()==null?"":searchCustomer.getRoleName()) + searchCustomer.getConsultant() + "的" + "意向客户");
					} else if (searchCustomer.getStatus().equals("申请战败")) {
						UIUtil.toastCenter((searchCustomer.getRoleName()==null?"":searchCustomer.getRoleName()) + searchCustomer.getConsultant() +"的"+ "意向客户");
					} else if (searchCustomer.getStatus().equals("订车申请战败")) {
						UIUtil.toastCenter((searchCustomer.getRoleName()==null?"":searchCustomer.getRoleName()) + searchCustomer.getConsultant() +"的"+ "订车客户");
					}else {
						UIUtil.toastCenter((searchCustomer.getRoleName()==null?"":searchCustomer.getRoleName()) + searchCustomer.getConsultant() +"的"+ searchCustomer.getStatus());
					}

					editTextPhone.setBackgroundColor(Color.RED);
					imageViewSearch.setVisibility(View.VISIBLE);
				} else {
					editTextPhone.setBackgroundColor(Color.WHITE);
					imageViewSearch.setVisibility(View.GONE);

					SaleLead saleLeadLocal = SaleLeadService.getInstance().getByPhoneOwn(phone);

					// Without a remote lead id, any local lead with this phone and a user name
					// blocks, naming its consultant.
					if(StringUtil.isEmpty(saleleadId)&&saleLeadLocal!=null&&saleLeadLocal.getUserName()!=null&&App.getLoginUser() != null){
						editTextPhone.setBackgroundColor(Color.RED);
						imageViewSearch.setVisibility(View.VISIBLE);

						String toast = "顾问" + saleLeadLocal.getUserName() + "的线索";
						UIUtil.toastCenter(toast);
						return;
					}else{
						XLog.d("saleleadId==null:"+(StringUtil.isEmpty(saleleadId)?"空":saleleadId)+",originalPhone="+(originalPhone==null?"null":originalPhone+","));
						// With a remote lead id, a local lead blocks only when its phone differs
						// from the lead's original phone. Example: lead opened with 123456 and the
						// box changed to a number another lead holds gives a mismatch and blocks;
						// left at 123456 it passes.
						if(StringUtil.isNotEmpty(saleleadId)){
							if(saleLeadLocal!=null&&originalPhone!=null&&!originalPhone.equals(saleLeadLocal.getPhone())){
								editTextPhone.setBackgroundColor(Color.RED);
								imageViewSearch.setVisibility(View.VISIBLE);

								String toast = "顾问" + saleLeadLocal.getUserName() + "的线索";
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

					// Remote check. Success marks the number validated even when the result then
					// blocks; a failed call still saves for type 2, so being offline never blocks
					// a save.
					CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<cn.obrotec.sa.remote.Response<CustomerDTO>>() {
						@Override
						public void onSuccess(cn.obrotec.sa.remote.Response<CustomerDTO> response) {
							super.onSuccess(response);
							hasValidated = true;
							if (response != null && response.getData() != null) {
								Customer customerRemote = response.getData().toCustomer();
								// In the deal-new flow any returned record ends the callback, so
								// no save follows.
								if(getFromFlag() != null&&getFromFlag().equals("CustomerFormDealNewScreen")){
									return;
								}
								XLog.d("ooooooooooopppppp");
								if (customerRemote.getType() != null && "线索".equals(customerRemote.getType())) {
									// A remote lead blocks when the form has no lead id, or, with
									// one, when the lead is another consultant's and not held,
									// when it is another consultant's and held by that consultant,
									// or when it is held by someone other than the login user.
									// Otherwise the save goes ahead.
									if(saleleadId==null||(StringUtil.isNotEmpty(saleleadId)&&(!customerRemote.getConsultantId().equals(App.getLoginUser().getId())&&(customerRemote.getHasUser()==null||!customerRemote.getHasUser()))) ||(StringUtil.isNotEmpty(saleleadId)&&!customerRemote.getConsultantId().equals(App.getLoginUser().getId())&&customerRemote.getHasUserId()!=null&&customerRemote.getConsultantId().equals(customerRemote.getHasUserId()))||(StringUtil.isNotEmpty(saleleadId) && customerRemote.getHasUser()!=null && customerRemote.getHasUser() && (StringUtil.isNotEmpty(customerRemote.getHasUserId()) && !customerRemote.getHasUserId().equals(App.getLoginUser().getId()) ) )){
										XLog.d("~~~~userId~~~~~" + App.getLoginUser().getId());
										String toast = "";
										// Toasts name the creator for held leads, else the
										// consultant or, failing that, the creator.
										if(customerRemote.getHasUser()!=null&&customerRemote.getHasUser()){
											toast = (customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName()) + (customerRemote.getCreator() == null ? "" : customerRemote.getCreator()) + "的线索";
										}else{
											toast = (customerRemote.getRoleName() == null ? "" : customerRemote.getRoleName()) + (customerRemote.getConsultant() != null ? customerRemote.getConsultant():(customerRemote.getCreator() == null ? "" : customerRemote.getCreator())) + "的线索";
										}
										UIUtil.toastCenter(toast);
										editTextPhone.setBackgroundColor(Color.RED);
										imageViewSearch.setVisibility(View.VISIBLE);
										return;
									}

								} else if (customerRemote.getConsultantId() != null ) {
									// A remote customer of another consultant blocks, with the
									// same status wording as the local check.
									if(!customerRemote.getConsultantId().equals(App.getLoginUser().getId())) {
										String toast;
										if(customerRemote.getStatus().equals("有效客户")){
											toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName()) + (customerRemote.getConsultant()==null?"":customerRemote.getConsultant()) + "的" + "意向客户";
										} else if (customerRemote.getStatus().equals("申请战败")) {
											toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName()) + (customerRemote.getConsultant()==null?"":customerRemote.getConsultant()) + "的" + "意向客户";
										} else if (customerRemote.getStatus().equals("订车申请战败")) {
											toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName()) + (customerRemote.getConsultant()==null?"":customerRemote.getConsultant()) + "的" + "订车客户";
										}else {
											toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName()) + (customerRemote.getConsultant()==null?"":customerRemote.getConsultant()) + "的" + customerRemote.getStatus();
										}
										UIUtil.toastCenter(toast);

										editTextPhone.setBackgroundColor(Color.RED);
										imageViewSearch.setVisibility(View.VISIBLE);
										return;
									}else{
										// The login user's own remote customer while this form has
										// no remote id: it is stored locally as a duplicate and
										// the save stops.
										if (CustomerFormFragment.this.customer.getRemoteId() == null) {
											showDuplicateToast(customerRemote);
											return;
										}
									}
								}
							} else {
								// No remote record: clear the other-consultant note and the search
								// icon.
								textViewOtherConsultant.setText("");
								textViewOtherConsultant.setVisibility(View.GONE);
								imageViewSearch.setVisibility(View.GONE);
							}
							if (type == 2) {
								saveCustomer(history);
							}
						}

						private void showDuplicateToast(Customer customerRemote){
							CustomerService.getInstance().save(customerRemote);
							UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
							editTextPhone.setBackgroundColor(Color.RED);
						}
						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (type == 2) {
								saveCustomer(history);
							}
						}
					});
				}
			}
		}

	}
	/**
	 * Check for the plain save. Unlike the history overload, the phone is stored only after the
	 * local check, statuses other than the three named ones pass only when the number exists under
	 * this customer's sale event, any remote lead blocks whatever saleleadId holds, and another
	 * consultant's customer only shows a toast.
	 */
	private void validatePhone(final int type) {
		String phone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextPhone.getText().toString().trim()));
		editTextPhone.setText(phone);
		if(phone.length()<6){
			UIUtil.toastCenter("号码至少6位");
			editTextPhone.setBackgroundColor(Color.RED);
		}else{
			editTextPhone.setBackgroundColor(Color.WHITE);
			// Same duplicate rule as the history overload; each named status returns at once.
			Customer searchCustomer = CustomerService.getInstance().getByPhoneOwn(phone,null);
			if ((customer.getId()==null && searchCustomer != null && searchCustomer.getCreator() != null && searchCustomer.getCreator() != null) ||
					(customer.getId()!=null && searchCustomer != null && searchCustomer.getId()!=null &&
							customer.getId().intValue() != searchCustomer.getId().intValue())) {
				if (searchCustomer.getStatus().equals("有效客户")) {
					UIUtil.toastCenter((searchCustomer.getRoleName()==null?"":searchCustomer.getRoleName()) + searchCustomer.getConsultant() + "的" + "意向客户");
					editTextPhone.setBackgroundColor(Color.RED);
					return;
				} else if (searchCustomer.getStatus().equals("申请战败")) {
					UIUtil.toastCenter((searchCustomer.getRoleName()==null?"":searchCustomer.getRoleName()) + searchCustomer.getConsultant() +"的"+ "意向客户");
					editTextPhone.setBackgroundColor(Color.RED);
					return;
				} else if (searchCustomer.getStatus().equals("订车申请战败")) {
					UIUtil.toastCenter((searchCustomer.getRoleName()==null?"":searchCustomer.getRoleName()) + searchCustomer.getConsultant() +"的"+ "订车客户");
					editTextPhone.setBackgroundColor(Color.RED);
					return;
				}else {
					// the number is accepted only if it already belongs to this sale event
					if(StringUtil.isNotEmpty(customer.getSaleEventId())&&
							(CustomerService.getInstance().getByPhoneOwn(phone, customer.getSaleEventId())!=null )){
						// Passing here needs a non-empty sale event id on the customer and a
						// stored record with this phone under it.
						editTextPhone.setBackgroundColor(Color.WHITE);
						customer.setPhone(phone);
					}else{
						UIUtil.toastCenter((searchCustomer.getRoleName()==null?"":searchCustomer.getRoleName()) + searchCustomer.getConsultant() +"的"+ searchCustomer.getStatus());
						editTextPhone.setBackgroundColor(Color.RED);
						return;
					}
				}
			} else {
				editTextPhone.setBackgroundColor(Color.WHITE);
				customer.setPhone(phone);
			}

			// Remote rules as in the history overload, but without the deal-new exit and without
			// highlighting another consultant's customer.
			CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<cn.obrotec.sa.remote.Response<CustomerDTO>>() {
				@Override
				public void onSuccess(cn.obrotec.sa.remote.Response<CustomerDTO> response) {
					super.onSuccess(response);
					hasValidated = true;
					if (response != null && response.getData() != null) {
						Customer customerRemote = response.getData().toCustomer();
						if (customerRemote.getType() != null && "线索".equals(customerRemote.getType())) {
							String toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName()) + (customerRemote.getConsultant()!=null?customerRemote.getConsultant():(customerRemote.getCreator() == null ? "" : customerRemote.getCreator())) + "的线索";
							UIUtil.toastCenter(toast);
							editTextPhone.setBackgroundColor(Color.RED);
							return;
						} else if (customerRemote.getConsultantId() != null ) {
							if(!customerRemote.getConsultantId().equals(App.getLoginUser().getId())) {
								String toast;
								if(customerRemote.getStatus().equals("有效客户")){
									toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName()) + (customerRemote.getConsultant()==null?"":customerRemote.getConsultant()) + "的" + "意向客户";
								} else if (customerRemote.getStatus().equals("申请战败")) {
									toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName()) + (customerRemote.getConsultant()==null?"":customerRemote.getConsultant()) + "的" + "意向客户";
								} else if (customerRemote.getStatus().equals("订车申请战败")) {
									toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName()) + (customerRemote.getConsultant()==null?"":customerRemote.getConsultant()) + "的" + "订车客户";
								}else {
									toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName()) + (customerRemote.getConsultant()==null?"":customerRemote.getConsultant()) + "的" + customerRemote.getStatus();
								}
								UIUtil.toastCenter(toast);
								return;
							}else{
								if (CustomerFormFragment.this.customer.getRemoteId() == null) {
									showDuplicateToast(customerRemote);
									return;
								}
							}
						}
					} else {
						textViewOtherConsultant.setText("");
						textViewOtherConsultant.setVisibility(View.GONE);
					}
					// Type 2 saves after the checks pass; onFailure below saves as well.
					if (type == 2) {
						saveCustomer();
					}
				}
				private void showDuplicateToast(Customer customerRemote){
					CustomerService.getInstance().save(customerRemote);
					UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
					editTextPhone.setBackgroundColor(Color.RED);
				}
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					if (type == 2) {
						saveCustomer();
					}
				}
			});
		}
	}

    /**
     * Saves a new or edited customer together with a follow-up. Checks the willing level for new
     * customers, the serial text and replacement fields, copies the form into customer, saves
     * locally, deletes the login user's own lead for this phone, then uploads: new customers
     * together with the history, existing ones by update.
     */
    private void saveCustomer(final History history) {
        textViewOtherConsultant.setVisibility(View.GONE);

        editTextPhone.setBackgroundColor(Color.WHITE);

        // The willing level is required only before the first upload, while there is no remote id
        // yet.
        if (customer.getRemoteId() == null && customer.getWillingLevel() == null) {
            UIUtil.toastCenter("意向等级不能为空，请输入");
            textViewWillingLevel.setBackgroundColor(Color.RED);
            textViewWillingLevel.requestFocus();
            UIUtil.hideKeypad(getActivity());
            return;
        } else {
            textViewWillingLevel.setBackgroundColor(Color.WHITE);
        }
        if (editTextName != null) {
            customer.setName(editTextName.getText().toString().trim());
        }

        // Text "未知" is treated as no serial.
        if (textViewSerial.getText().toString().equals("") || textViewSerial.getText().toString().equals("未知")) {
            UIUtil.toastCenter("请选择意向车系，请确认");
            textViewSerial.setBackgroundColor(Color.RED);
            textViewSerial.requestFocus();
            try {
                UIUtil.hideKeypad(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        } else {
            textViewSerial.setBackgroundColor(Color.WHITE);
        }

        // Copied only when the user picked in the spinners or no province was loaded; otherwise the
        // loaded values stay, as the spinners rest on their first entries when the tree arrived
        // after loading or lacks them. With no selection, province and city keep their old values,
        // but district is cleared to "".
        if (areaPicked || StringUtil.isEmpty(customer.getProvince())) {
            if (null != province_spinner && province_spinner.getSelectedItem() != null) {
                customer.setProvince(province_spinner.getSelectedItem().toString());
            }
            if (null != city_spinner && city_spinner.getSelectedItem() != null) {
                customer.setCity(city_spinner.getSelectedItem().toString());
            }
            if (null != county_spinner && county_spinner.getSelectedItem() != null) {
                customer.setDistrict(county_spinner.getSelectedItem().toString());
            } else {
                customer.setDistrict("");
            }
        }

        // Job, address, backup phone, weixin, quote and promotion are written as shown, with ""
        // for empty boxes.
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

        // Maps the shown name back to its index, so "分期" stores 1; text matching no entry leaves
        // the previous index.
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

        // 置换用车的各个表单
        if (customer.getReplace().equals("置换")) {

            // initData always sets replace, so it is never null here; "置换" requires car type,
            // purchase date and mileage.
            if (StringUtil.isNotEmpty(editTextReplacementCarType.getText().toString())) {
                customer.setReplaceCarType(editTextReplacementCarType.getText().toString());
                editTextReplacementCarType.setBackgroundColor(Color.WHITE);
            } else {
                UIUtil.toastCenter("请输入置换车型，请确认");
                editTextReplacementCarType.setBackgroundColor(Color.RED);
                editTextReplacementCarType.requestFocus();
                try {
                    UIUtil.hideKeypad(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }

            // The purchase date boxes are checked only while replaceBuyOn is unset; the picker
            // fills both boxes and replaceBuyOn together.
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

            if (StringUtil.isNotEmpty(editTextMileage.getText().toString())) {
                customer.setReplaceMileage(Integer.parseInt(editTextMileage.getText().toString()));
                editTextMileage.setBackgroundColor(Color.WHITE);
            } else {
                UIUtil.toastCenter("请输入行驶里程，请确认");
                editTextMileage.setBackgroundColor(Color.RED);
                editTextMileage.requestFocus();
                try {
                    UIUtil.hideKeypad(getActivity());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
        } else {
            // Any other choice clears all three replacement values.
            customer.setReplaceCarType(null);
            customer.setReplaceMileage(null);
            customer.setReplaceBuyOn(null);
        }

        // Any exception while writing serial data is reported as a missing serial.
        try {
            dealSerialAndSerailModeAndBackbupSerailMode();

        } catch (Exception e) {
            UIUtil.toastCenter("请选择意向车系，请确认");
            textViewSerial.setBackgroundColor(Color.RED);
            textViewSerial.requestFocus();
            try {
                UIUtil.hideKeypad(getActivity());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            return;
        }

        if (textViewMarketingCampaign.getText() != null && !"".equals(textViewMarketingCampaign.getText().toString())) {
            customer.setCampaignId(marketingCampaign.getId());
        }

        // An empty compare car or remark keeps the customer's previous value on this path;
        // saveCustomer() writes "" instead.
        if (StringUtil.isNotEmpty(editTextCompareCar.getText().toString())) {
            customer.setCompareCar(editTextCompareCar.getText().toString());
        }

        if (StringUtil.isNotEmpty(editTextRemark.getText().toString())) {
            customer.setRemarkB(editTextRemark.getText().toString());
        }

        // Unsynced until an upload succeeds; the local save comes first so the data stays on the
        // device when the upload fails.
        customer.setIsSync(false);
        //先保存到本地
        CustomerService.getInstance().save(customer);

        //查询是否有此客户相关线索，没有则不用删除
        SaleLead sl = SaleLeadService.getInstance().getByPhoneOwn(customer.getPhone());
        // Only the login user's own lead with this phone is deleted, and only when both user ids
        // are non-empty.
        if (null != sl) {
            // 线索不为空，判断是否是当前用户的线索，是就删除
            if (StringUtil.isNotEmpty(sl.getUserId())
                    && App.getLoginUser() != null
                    && StringUtil.isNotEmpty(App.getLoginUser().getId())
                    && sl.getUserId().equals(App.getLoginUser().getId())) {
                SaleLeadService.getInstance().delete(sl);
            }
        }

        //显示保存到本地并上传中/加载
        try {
            // The loading dialog is skipped when the activity is finishing; any exception here is
            // printed and ignored.
            if (!getActivity().isFinishing()) {
                UIUtil.showLoadingDialog(getActivity());
                UIUtil.hideKeypad(getActivity());
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        //上传服务器
        if (customer.getRemoteId() == null) {
            //保存跟进记录
            history.setCustomer(customer);

            //查询本地是否有重复跟进记录，保存
            History lhhistory = HistoryService.getInstance().getBySave(history);
            // New customer: the follow-up was linked to the customer above and is saved locally
            // here, reusing the id of a matching stored history so it is not stored twice.
            if(null!=lhhistory){
                history.setId(lhhistory.getId());
            }
            HistoryService.getInstance().save(history);

            // 防止重复提交
            if (isDoSaving()) {
                // A second tap while an upload is pending stops here, after its local saves.
                UIUtil.toastCenter("客户保存中，请稍后");
                return;
            } else {
                setDoSaving(true);
            }

            //上传，客户id、跟进事件id
            CustomerRemoteService.getInstance().addCustomerWithHistory(customer, history, saleleadId != null ? saleleadId : null, introducerId, new AsyncCallBack<Response<JsonObject>>() {

                // Upload of customer and follow-up together with the lead and introducer ids; this
                // callback clears the guard before anything else.
                @Override
                public void onSuccess(Response<JsonObject> response) {
                    super.onSuccess(response);
                    setDoSaving(false);

                    // Both ids must come back non-empty, otherwise the customer stays unsynced for
                    // the background upload and the toast says so.
                    String newCustomerId = null;
                    String neweventId = null;
                    try {
                        newCustomerId = response.getData().get("customerId").getAsString();
                        neweventId = response.getData().get("eventId").getAsString();
                    } catch (Exception e) {
                        // 可能保存时未联网，check一下返回的值。如果是空就当失败处理。
                        UIUtil.toastCenter("暂存本地，稍后自动上传。");
                    }
                    if (newCustomerId == null || newCustomerId.equals("") || neweventId == null || neweventId.equals("")) {
                        UIUtil.toastCenter("暂存本地，稍后自动上传。");
                        XLog.d("****2 customerFormFragment:");
                    } else {
                        //客户保存本地数据
                        customer.setIsSync(true);
                        // Success stores the remote id and sale event id, so later saves of this
                        // form update instead of adding.
                        customer.setRemoteId(newCustomerId);
                        customer.setSaleEventId(neweventId);
                        // Status follows the follow-up: a deal gives "成交", an order "订车", anything
                        // else keeps the current status.
                        if (history != null && history.getIsDeal() != null && history.getIsDeal()) {
                            customer.setStatus("成交");
                        } else if (history != null && history.getIsOrder() != null && history.getIsOrder()) {
                            customer.setStatus("订车");
                        }
                        customer.setCreatedOn(new Date());
                        customer.setCreatedOnStr(Constants.SDF_YMD.format(new Date()));
                        CustomerService.getInstance().save(customer);
                    }
                    // The local follow-up is removed after any successful response, with or
                    // without ids.
                    HistoryService.getInstance().delete(history);
                    UIUtil.dismissLoadingDialog();

                    // Introducer follow-up: find the introducer by remote id within the conversion
                    // sale event when one is set, falling back to this customer, or across events
                    // otherwise.
                    if (introducerId != null && introducerReason != null) {
                        // 为引入人创建或更新跟进记录
                        History history2add;
                        Customer customer_introducer;
                        if (StringUtil.isNotEmpty(conversionSaleEventId)) {
                            customer_introducer = CustomerService.getInstance().getByRemoteIdOwn(introducerId, conversionSaleEventId);

                            XLog.d("HAILANG 1 introducer introducer:"
                                    + (customer_introducer == null ? "null" : "非 null"));
                            if (customer_introducer == null) {
                                customer_introducer = customer;
                            }
                            XLog.d("HAILANG 1 introducer id=" + customer_introducer.getId()
                                    + ",name=" + customer_introducer.getName()
                                    + ",saleEventId=" + customer_introducer.getSaleEventId());
                        } else {
                            customer_introducer = CustomerService.getInstance().getByRemoteIdOwn(introducerId, null);
                            XLog.d("HAILANG 2 introducer id=" + customer_introducer.getId()
                                    + ",name=" + customer_introducer.getName()
                                    + ",saleEventId=" + customer_introducer.getSaleEventId());
                        }

                        History historyOld = null;
                        // 有引入跟进记录Id时修改已有记录，否则新建
                        if (introuduceHistoryId != null && introuduceHistoryId != 0
                                && introuduceHistoryId > 0) {
                            // A positive introducer history id reuses that stored record;
                            // otherwise a new record is built on the introducer.
                            historyOld = HistoryService.getInstance().load(introuduceHistoryId);
                        }
                        if (historyOld != null) {
                            history2add = historyOld;
                        } else {
                            //新增。
                            history2add = new History();
                            history2add.setContactOn(new Date());
                            history2add.setCustomer(customer_introducer);
                            history2add.setRemoteCustomerId(customer_introducer.getRemoteId());
                            history2add.setCustomerPhone(customer_introducer.getPhone());
                            history2add.setUserPhone(App.getLoginUser().getPhone());
                            history2add.setUser(App.getLoginUser());
                        }

                        history2add.setDescription(introducerContent);
                        history2add.setReason(introducerReason);
                        // The create reason ends as introducerCreateReason when set, else
                        // conversionReason, because the later writes below overwrite earlier ones.
                        // Example: both set gives introducerCreateReason.
                        if (StringUtil.isNotEmpty(introducerCreateReason)) {
                            history2add.setCreateReason(introducerCreateReason);
                            XLog.d("HAILANG3 introducerCreateReason ="
                                    + introducerCreateReason);
                        } else {
                            XLog.d("HAILANG4 introducerCreateReason = null");
                        }
                        history2add.setIsSync(false);
                        // The writes further down also set introduced name and phone for any flow
                        // whose boxes are non-empty.
                        if (StringUtil.isNotEmpty(fromFlag) && fromFlag.equals("CustomerFormNewScreen_Introduced")) {
                            history2add.setIntroducedName(editTextName.getText().toString().trim());
                            history2add.setIntroducedPhone(editTextPhone.getText().toString().trim());
                        }
                        // Conversion times, stages and sale event are copied only when present.
                        if (null != conversionArriveOn) {
                            history2add.setArriveOn(new Date(conversionArriveOn));
                        }
                        if (null != conversionLeaveOn) {
                            history2add.setLeaveOn(new Date(conversionLeaveOn));
                        }
                        if (null != conversionStages) {
                            history2add.setStages(conversionStages);
                        }
                        if (null != conversionStageLabels) {
                            history2add.setStageLabels(conversionStageLabels);
                        }
                        if (StringUtil.isNotEmpty(conversionSaleEventId)) {
                            history2add.setSaleEventId(conversionSaleEventId);
                        }
                        if (StringUtil.isNotEmpty(getConversionReason())) {
                            history2add.setCreateReason(getConversionReason());
                        }
                        if (StringUtil.isNotEmpty(getIntroducerCreateReason())) {
                            history2add.setCreateReason(getIntroducerCreateReason());
                        }
                        if (StringUtil.isNotEmpty(editTextName.getText().toString())) {
                            history2add.setIntroducedName(editTextName.getText().toString().trim());
                        }
                        if (StringUtil.isNotEmpty(editTextPhone.getText().toString())) {
                            history2add.setIntroducedPhone(editTextPhone.getText().toString().trim());
                        }
                        // addIntroducerHistory saves, uploads and then closes the screens itself.
                        addIntroducerHistory(history2add);
                    }
                    // Closing: a server message is shown first; without an introducer, result 5 is
                    // set, this screen finishes, and the follow-up form and arrive-task screens
                    // close with a refresh extra.
                    try {
                        if (!TextUtils.isEmpty(response.getMessage())) {
                            UIUtil.toastLongCenter(response.getMessage());
                        }
                        if (introducerId != null && introducerReason != null) {
                        } else {
                            XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 1");
                            getActivity().setResult(5);
                            getActivity().finish();
                            Intent i = new Intent();
                            i.putExtra("data", "刷新");

                            if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
                                CustomerInfoVehicleHistoryFormScreen.instance.setResult(Activity.RESULT_OK, i);
                                CustomerInfoVehicleHistoryFormScreen.instance.finish();
                            }
                            if (AddArriveTaskScreen.instance != null) {
                                AddArriveTaskScreen.instance.setResult(Activity.RESULT_OK, i);
                                AddArriveTaskScreen.instance.finish();
                            }
                        }
                    } catch (Exception e1) {
                        setDoSaving(false);
                        e1.printStackTrace();
                    }
                }

                // Failed upload: the customer stays stored locally; the follow-up is kept only if
                // it has a reason, and the same screens close.
                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);

                    UIUtil.toastLong("暂存本地，稍后自动上传。");
                    setDoSaving(false);
                    try {
                        XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 2");
                        getActivity().setResult(5);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }

                    if (history.getReason() == null)
                        HistoryService.getInstance().delete(history);
                    UIUtil.dismissLoadingDialog();

                    try {
                        getActivity().finish();
                        Intent i = new Intent();
                        i.putExtra("data", "刷新");

                        if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
                            CustomerInfoVehicleHistoryFormScreen.instance.setResult(Activity.RESULT_OK, i);
                            CustomerInfoVehicleHistoryFormScreen.instance.finish();
                        }
                        if (AddArriveTaskScreen.instance != null) {
                            AddArriveTaskScreen.instance.setResult(Activity.RESULT_OK, i);
                            AddArriveTaskScreen.instance.finish();
                        }
                    } catch (Exception e2) {
                        setDoSaving(false);
                        e2.printStackTrace();
                    }
                }
            });

        } else {
            //客户已存在，更新信息
            CustomerRemoteService.getInstance().update(customer, null, new AsyncCallBack<Response<String>>() {
                // Existing customer: update without a previous phone; success marks it synced and
                // saves it, and either outcome sets result 5 and finishes.
                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    //客户保存本地数据
                    customer.setIsSync(true);
                    CustomerService.getInstance().save(customer);

                    UIUtil.dismissLoadingDialog();

                    try {
                        XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 3");
                        getActivity().setResult(5);
                        getActivity().finish();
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
                        getActivity().setResult(5);
                        getActivity().finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Sets the same result 5 the save paths use, without saving anything.
     */
    public void cancel() {
        try {
            XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 5");
            getActivity().setResult(5);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves the plain form. Requires source and willing level only for customers without a remote
     * id, then a serial and replacement data, copies the form, assigns new customers to the login
     * user, saves locally, deletes the login user's lead for this phone, and updates remotely only
     * customers that already have a remote id.
     */
    private void saveCustomer() {
        textViewOtherConsultant.setVisibility(View.GONE);
        editTextPhone.setBackgroundColor(Color.WHITE);
        // A customer not yet uploaded needs source1 on the record; the source text alone does not
        // satisfy this check.
        if (customer.getRemoteId() == null && customer.getSource1() == null) {
            //未选择客户来源
            UIUtil.toastCenter("客户来源不能为空，请输入");
            textViewCreateReason.setBackgroundColor(Color.RED);
            textViewCreateReason.requestFocus();
            UIUtil.hideKeypad(getActivity());
            return;
        } else {
            textViewCreateReason.setBackgroundColor(Color.WHITE);
        }
        if (customer.getRemoteId() == null && customer.getWillingLevel() == null) {
            //未选意向等级
            UIUtil.toastCenter("意向等级不能为空，请输入");
            textViewWillingLevel.setBackgroundColor(Color.RED);
            textViewWillingLevel.requestFocus();
            UIUtil.hideKeypad(getActivity());
            return;
        } else {
            textViewWillingLevel.setBackgroundColor(Color.WHITE);
        }
        customer.setName(editTextName.getText().toString().trim());

        // 意向车系
        if (!textViewSerial.getText().toString().equals("")
                && !textViewSerial.getText().toString().equals("未知")) {
            // All replacement checks sit inside the serial branch, so a missing serial is reported
            // before any replacement field.
            textViewSerial.setBackgroundColor(Color.WHITE);
            try {
                dealSerialAndSerailModeAndBackbupSerailMode();
            } catch (Exception e) {
                // 意向车系
                UIUtil.toastCenter("请选择意向车系，请确认");
                textViewSerial.setBackgroundColor(Color.RED);
                textViewSerial.requestFocus();
                try {
                    UIUtil.hideKeypad(getActivity());
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                return;
            }

            // 是否置换
            if (customer.getReplace() != null) {
                // A null replace skips the replacement checks entirely.
                if (customer.getReplace().equals("置换")) {
                    if (StringUtil
                            .isNotEmpty(editTextReplacementCarType.getText().toString())) {
                        customer.setReplaceCarType(editTextReplacementCarType.getText()
                                .toString());
                        editTextReplacementCarType.setBackgroundColor(Color.WHITE);
                    } else {
                        UIUtil.toastCenter("请输入置换车型，请确认");
                        editTextReplacementCarType.setBackgroundColor(Color.RED);
                        editTextReplacementCarType.requestFocus();
                        try {
                            UIUtil.hideKeypad(getActivity());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    // As in saveCustomer(History), the boxes are checked only while replaceBuyOn
                    // is unset.
                    if (customer.getReplaceBuyOn() == null) {
                        if (StringUtil.isEmpty(textViewBuyCarYear.getText().toString())) {
                            UIUtil.toastCenter("请选择购车年，请确认");
                            textViewBuyCarYear.setBackgroundColor(Color.RED);
                            textViewBuyCarYear.requestFocus();
                            UIUtil.hideKeypad(getActivity());
                            return;
                        } else {
                            textViewBuyCarYear.setBackgroundColor(Color.WHITE);
                        }
                        if (StringUtil.isEmpty(textViewBuyCarMonth.getText().toString())) {
                            UIUtil.toastCenter("请选择购车月，请确认");
                            textViewBuyCarMonth.setBackgroundColor(Color.RED);
                            textViewBuyCarMonth.requestFocus();
                            UIUtil.hideKeypad(getActivity());
                            return;
                        } else {
                            textViewBuyCarMonth.setBackgroundColor(Color.WHITE);
                        }

                    }
                    if (StringUtil.isNotEmpty(editTextMileage.getText().toString())) {
                        customer.setReplaceMileage(Integer.parseInt(editTextMileage.getText()
                                .toString()));
                        editTextMileage.setBackgroundColor(Color.WHITE);
                    } else {
                        UIUtil.toastCenter("请输入行驶里程，请确认");
                        editTextMileage.setBackgroundColor(Color.RED);
                        editTextMileage.requestFocus();
                        UIUtil.hideKeypad(getActivity());
                        return;
                    }
                } else {
                    // Not replacing: car type becomes "" and mileage null; replaceBuyOn stays as
                    // the listener left it.
                    customer.setReplaceCarType("");
                    //置换里程
                    customer.setReplaceMileage(null);
                }
            }
        } else {
            UIUtil.toastCenter("请选择意向车系，请确认");
            textViewSerial.setBackgroundColor(Color.RED);
            textViewSerial.requestFocus();
            UIUtil.hideKeypad(getActivity());
            return;
        }



        //工作
        if (textViewProfession.getText() != null
                && !"".equals(textViewProfession.getText().toString())) {
            customer.setJob(textViewProfession.getText().toString());
        } else {
            customer.setJob("");
        }
        // 备用电话
        if (editTextBackupPhone.getText() != null
                && !"".equals(editTextBackupPhone.getText().toString())) {
            customer.setBackupPhone((editTextBackupPhone.getText().toString()));
        } else {
            customer.setBackupPhone("");
        }
        // 微信
        if (editTextWeixin.getText() != null
                && !"".equals(editTextWeixin.getText().toString())) {
            customer.setWeixin((editTextWeixin.getText().toString()));
        } else {
            customer.setWeixin("");
        }
        // 报价信息
        if (editTextQuoteInfo.getText() != null
                && !"".equals(editTextQuoteInfo.getText().toString())) {
            customer.setQuoteInfo((editTextQuoteInfo.getText().toString()));
        } else {
            customer.setQuoteInfo("");
        }
        // 优惠措施
        if (editTextPromotion.getText() != null
                && !"".equals(editTextPromotion.getText().toString())) {
            customer.setPromotion((editTextPromotion.getText().toString()));
        } else {
            customer.setPromotion("");
        }
        // 预订车金支付方式
        if (textViewPrePayMode.getText() != null
                && !"".equals(textViewPrePayMode.getText().toString())) {
            // Names map back to their indexes; text matching no entry leaves the previous index.
            for (int i = 0; i < prePayModeNames.length; i++) {
                if (textViewPrePayMode.getText().toString().equals(prePayModeNames[i])) {
                    customer.setPrePayMode(i);
                }
            }
        }
        // 下订单或者订车
        if (textViewPreOrder.getText() != null
                && !"".equals(textViewPreOrder.getText().toString())) {
            for (int i = 0; i < preOrderNames.length; i++) {
                if (textViewPreOrder.getText().toString().equals(preOrderNames[i])) {
                    customer.setPreOrder(i);
                }
            }
        }
        // 省市县: copied only when the user picked in the spinners or no province was loaded
        if (areaPicked || StringUtil.isEmpty(customer.getProvince())) {
            // 省
            if (province_spinner != null && province_spinner.getSelectedItem() != null) {
                customer.setProvince(province_spinner.getSelectedItem().toString());
            }
            // 市
            if (city_spinner != null && city_spinner.getSelectedItem() != null) {
                customer.setCity(city_spinner.getSelectedItem().toString());
            }
            // 县
            if (county_spinner != null && county_spinner.getSelectedItem() != null) {
                customer.setDistrict(county_spinner.getSelectedItem().toString());
            } else {
                customer.setDistrict("");
            }
        }
        // 详细地址
        if (displayAddress.getText() != null && !"".equals(displayAddress.getText().toString())) {
            customer.setAddress(displayAddress.getText().toString());
        } else {
            customer.setAddress("");
        }

        // Age is written as shown, or "" when empty.
        if (!TextUtils.isEmpty(textViewAgeGroup.getText().toString())) {
            customer.setAge(textViewAgeGroup.getText().toString());
        }else {
            customer.setAge("");
        }
        // 职业
        if (!TextUtils.isEmpty(textViewProfession.getText().toString())) {
            customer.setJob(textViewProfession.getText().toString());
        }else {
            customer.setJob("");
        }

        if (textViewMarketingCampaign.getText() != null
                && !"".equals(textViewMarketingCampaign.getText().toString())) {
            customer.setCampaignId(marketingCampaign.getId());
        }

        if (StringUtil.isNotEmpty(editTextCompareCar.getText().toString())){
            customer.setCompareCar(editTextCompareCar.getText().toString());
        }else {
            customer.setCompareCar("");
        }

        if (StringUtil.isNotEmpty(editTextRemark.getText().toString())){
            customer.setRemarkB(editTextRemark.getText().toString());
        }else {
            customer.setRemarkB("");
        }
        // Carries over any attention toggled remotely during the edit.
        if (customerAttention != null) {
            customer.setAttention(customerAttention.getAttention());
        }
        // The creation time is reset to now on every plain save.
        customer.setCreatedOn(new Date());
        customer.setIsSync(false);

        //之前不存在的客户
        if (StringUtil.isEmpty(customer.getRemoteId())&&App.getLoginUser()!=null
                && StringUtil.isNotEmpty(App.getLoginUser().getId())){
            // Customers never uploaded are assigned to the login user as user and consultant.
            customer.setUserId(App.getLoginUser().getId());
            customer.setConsultantId(App.getLoginUser().getId());
            customer.setConsultant(App.getLoginUser().getName());
        }

        CustomerService.getInstance().save(customer);

        // 保存客户后，删除该电话号码下属于当前用户的潜客
        SaleLead saleLead = SaleLeadService.getInstance().getByPhoneOwn(customer.getPhone());
        // Only the login user's own lead with this phone is deleted.
        XLog.d("CustomerFormFragment saveCustomer saleLead 1=:"
                + (saleLead == null ? "null" : saleLead.getName() + ","
                + saleLead.getPhone() + "," + saleLead.getUserId())
                + ",customer.getPhone()=" + customer.getPhone());
        if (saleLead != null && StringUtil.isNotEmpty(saleLead.getUserId())
                && App.getLoginUser() != null && StringUtil.isNotEmpty(App.getLoginUser().getId())
                && saleLead.getUserId().equals(App.getLoginUser().getId())) {
            SaleLeadService.getInstance().delete(saleLead);
        }
        try {
            if (!getActivity().isFinishing()) {
                UIUtil.showLoadingDialog(getActivity());
                UIUtil.hideKeypad(getActivity());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The remote update runs only for customers that already have a remote id. New customers
        // stop after the local save, and the screen closes.
        if (customer.getRemoteId() != null) {
            // The update also carries the phone loaded in initData; success marks the customer
            // synced and saves it.
            CustomerRemoteService.getInstance().update(
                    customer,
                    backupPhone,
                    new AsyncCallBack<cn.obrotec.sa.remote.Response<String>>() {

                        @Override
                        public void onSuccess(
                                cn.obrotec.sa.remote.Response<String> data) {
                            super.onSuccess(data);
                            customer.setIsSync(true);
                            CustomerService.getInstance().save(customer);
                            UIUtil.dismissLoadingDialog();
                            // 若是电话号码修改了
                            try {
                                // Result 8 when a remembered old number exists and modifySave
                                // reports a change, else result 5.
                                if (StringUtil
                                        .isNotEmpty(getOriginalPhoneNum())
                                        && modifySave(getOriginalPhoneNum())) {
                                    XLog.d("客户的电话号码被修改了~~~"
                                    );
                                    getActivity().setResult(8);
                                    getActivity().finish();
                                } else {
                                    XLog.d("客户的电话号码未被修改了"
                                    );
                                    XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 6");
                                    getActivity().setResult(5);
                                    getActivity().finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        };

                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
                            // On failure the customer stays stored as unsynced, result 5 is set
                            // and the screen closes.
                            super.onFailure(t, errorNo, strMsg);
                            UIUtil.toastCenter("暂存本地，稍后自动上传。");
                            XLog.d("999999999999 onFailure");
                            UIUtil.dismissLoadingDialog();
                            try {
                                XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 7");

                                getActivity().setResult(5);
                                getActivity().finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        };
                    });
        } else {
            // No remote id: nothing to upload, so the screen closes after the local save with
            // result 5.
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
     * Full date picker for the birthday; a date after midnight today is rejected with a toast and
     * leaves the boxes unchanged.
     */
    protected void showBirthDayYear() {
        UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {

            @Override
            public boolean save(Date date) {
                if (date.after(todayZero)) {
                    UIUtil.toastLong("不能选择今日之后的日期！");
                    return false;
                }
                textViewYear.setText(Constants.SDF_Y.format(date));
                textViewMonth.setText(Constants.SDF_M.format(date));
                textViewDay.setText(Constants.SDF_D.format(date));
                customer.setBirthday(date);
                return true;

            }
        }, 0);
    }

    /**
     * Month-only picker: sets the month and rebuilds the birthday when year and day are present.
     * Example: year Y, month 5, day 12 gives Calendar.set(Y, 4, 12), since Calendar months start
     * at 0; the time of day is the current one.
     */
    protected void showBirthDayMonth() {
        UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {

            @Override
            public boolean save(Date date) {
                textViewMonth.setText(Constants.SDF_M.format(date));
                if (!textViewYear.getText().toString().equals("")
                        && !textViewDay.getText().toString().equals("")) {
                    int year = Integer.parseInt(textViewYear.getText().toString());
                    int month = Integer.parseInt(textViewMonth.getText()
                            .toString());
                    int day = Integer.parseInt(textViewDay.getText().toString());
                    Calendar c = Calendar.getInstance();
                    c.set(year, month - 1, day);
                    Date time = c.getTime();
                    customer.setBirthday(time);
                }

                return true;

            }
        }, 1);
    }

    /**
     * Day-only picker with the same future check and rebuild.
     */
    protected void showBirthDayDay() {
        UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {

            @Override
            public boolean save(Date date) {
                if (date.after(todayZero)) {
                    UIUtil.toastLong("不能选择今日之后的日期！");
                    return false;
                }
                textViewDay.setText(Constants.SDF_D.format(date));
                if (!textViewMonth.getText().toString().equals("")
                        && !textViewYear.getText().toString().equals("")) {
                    int year = Integer.parseInt(textViewYear.getText().toString());
                    int month = Integer.parseInt(textViewMonth.getText()
                            .toString());
                    int day = Integer.parseInt(textViewDay.getText().toString());
                    Calendar c = Calendar.getInstance();
                    c.set(year, month - 1, day);
                    Date time = c.getTime();
                    customer.setBirthday(time);
                }

                return true;

            }
        }, 2);
    }

    
    /**
     * Year-month picker for the replacement purchase; the stored date is the first of the chosen
     * month. Example: year Y and month 3 give Calendar.set(Y, 2, 1).
     */
    protected void showReplaceBuyOnYear() {
        Date message=null;
        UIUtil.date(getActivity(), message, new UIUtil.DateDialogSaveListener() {
            @Override public boolean save(Date value) {
                boolean isEffective=true;
                if(value.after(todayZero)){
                	UIUtil.toastLong("不能选择今日之后的日期！");
					isEffective=false;
				}else{
					textViewBuyCarYear.setText(Constants.SDF_Y.format(value));
					textViewBuyCarMonth.setText(Constants.SDF_M.format(value));
					int year= Integer.parseInt(textViewBuyCarYear.getText().toString());
					int month = Integer.parseInt(textViewBuyCarMonth.getText().toString());
					int day = 1;
					Calendar c = Calendar.getInstance();
					c.set(year,month-1,day);
					Date date = c.getTime();
					customer.setReplaceBuyOn(date);
				}
               return isEffective;
            }
        }, 0, 2);

    }

    /**
     * Month-only variant with no future check; it stores a date only when the year box is filled.
     */
    protected void showReplaceBuyOnMonth() {
        Date message=null;
        UIUtil.date(getActivity(), message, new UIUtil.DateDialogSaveListener() {
            @Override public boolean save(Date value) {
				textViewBuyCarMonth.setText(Constants.SDF_M.format(value));
				if(!textViewBuyCarYear.getText().toString().equals("")){
					int year= Integer.parseInt(textViewBuyCarYear.getText().toString());
					int month = Integer.parseInt(textViewBuyCarMonth.getText().toString());
					int day = 1;
					Calendar c = Calendar.getInstance();
					c.set(year,month-1,day);
					Date date = c.getTime();
					customer.setReplaceBuyOn(date);
				}
				return true;
            }
        }, 1, 2);
    }
    /**
     * 添加需要统计的页面
     * */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    	// Page tracking for the analytics agent follows this visibility hint, not resume and
    	// pause.
    	super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
        	MobclickAgent.onPageStart("CustomerFormFragment"); 
    		MobclickAgent.onResume(getActivity()); 
        }else{
        	MobclickAgent.onPageEnd("CustomerFormFragment"); 
    		MobclickAgent.onPause(getActivity()); 
        }
    }
    /**
     * 跟进按钮
     * **/
	public void updateCustomerSaveHistory(History history) {
		// Follow-up path for conversions: requires name and source, stamps the history, then
		// either saves directly in the deal-new flow after normalising the phone, or runs
		// conversionValidatePhone, whose callback continues to updateCustomerWithAddHistory.
		if (editTextName.getText().toString().trim().equals("")) {
			UIUtil.toastCenter("姓名不能为空，请输入");
			editTextName.setBackgroundColor(Color.RED);
			editTextName.requestFocus();
		} else {
			editTextName.setBackgroundColor(Color.WHITE);
			if (StringUtil.isEmpty(textViewCreateReason.getText()
					.toString())|| "-".equals(textViewCreateReason.getText()
							.toString())) {
				UIUtil.toastCenter("请填写客户来源");
				textViewCreateReason.setBackgroundColor(Color.RED);
			} else {
				textViewCreateReason.setBackgroundColor(Color.WHITE);
				history.setIsSync(false);
				history.setRemoteCustomerId(customer.getRemoteId());
				history.setUser(App.getLoginUser());
				history.setUserPhone(App.getLoginUser().getPhone());
				history.setContactOn(new Date());
				history.setCustomerPhone(customer.getPhone());

				// The deal-new flow skips every duplicate check.
				if(fromFlag!=null&&fromFlag.equals("CustomerFormDealNewScreen")){//来自开单
					String validePhone=StringUtil.phoneNumber(StringUtil.stringFilter(editTextPhone.getText().
							toString().trim()));
					editTextPhone.setText(validePhone);
					customer.setPhone(validePhone);

					XLog.d("DEBUG CustomerFormFragment updateCustomerSaveHistory fromFlag.equals(CustomerFormDealNewScreen)");
					updateCustomerWithAddHistory(history );
				}else{

					conversionValidatePhone(2,history);
				}

			}
		}

	}
	public void updateCustomerSaveHistory(History history,String fromFlag) {
		// Sets fromFlag for good, not only for this call.
		setFromFlag(fromFlag);
		updateCustomerSaveHistory(history);
	}
	/**
	 * Conversion phone check. The local lookup is scoped to the customer's sale event and names
	 * the login user in its toast. Remotely, a lead blocks only without a lead id, another
	 * consultant's customer blocks, and the login user's own record is stored as a duplicate while
	 * this form has no remote id. Passing or failing to reach the server continues for type 2.
	 */
	private void conversionValidatePhone(final int type,final History history) {
		String validePhone=StringUtil.phoneNumber(StringUtil.stringFilter(editTextPhone.getText().
				toString().trim()));
		editTextPhone.setText(validePhone);
        if (validePhone.length() < 6) {
            UIUtil.toastCenter("号码至少6位");
            editTextPhone.setBackgroundColor(Color.RED);
        } else {
			editTextPhone.setBackgroundColor(Color.WHITE);
			customer.setPhone(validePhone);
			Customer localByPhone = CustomerService.getInstance().getByPhoneOwn(validePhone,customer.getSaleEventId());
			if ((customer.getId() == null && localByPhone != null)
					|| (customer.getId()!= null && localByPhone!= null&& localByPhone.getId()!= null && customer.getId().intValue()!= localByPhone.getId().intValue())) {
				UIUtil.toastCenter((localByPhone.getRoleName() != null ? localByPhone
						.getRoleName() : "") + App.getLoginUser().getName() + "的" + localByPhone.getStatus());
				editTextPhone.setBackgroundColor(Color.RED);
			} else {
				textViewOtherConsultant.setText("");
				textViewOtherConsultant.setVisibility(View.GONE);
				editTextPhone.setBackgroundColor(Color.WHITE);

				CustomerRemoteService.getInstance().query(validePhone,
						new AsyncCallBack<Response<CustomerDTO>>() {
							@Override
							public void onSuccess(Response<CustomerDTO> response) {
								super.onSuccess(response);
								hasValidated=true;
								if (response != null&&response.getData()!= null) {

									Customer remoteCustomer=response.getData().toCustomer();
									// A lead with a lead id set falls through to the consultant
									// check instead.
									if (remoteCustomer.getType() != null&&"线索".equals(remoteCustomer.getType())&&saleleadId==null) {
										UIUtil.toastCenter((remoteCustomer.getRoleName() != null ? remoteCustomer
												.getRoleName() : "") +( remoteCustomer.getConsultant() != null ? remoteCustomer
														.getConsultant() : (remoteCustomer.getCreator()==null ? "" : remoteCustomer.getCreator() ))+ "的线索");
										editTextPhone.setBackgroundColor(Color.RED);
										return ;
									} else if (remoteCustomer.getConsultantId() != null) {
										if (!remoteCustomer.getConsultantId().equals(
												App.getLoginUser().getId())) {
											String toast;
											if (remoteCustomer.getStatus().equals("有效客户")) {
												toast=(remoteCustomer.getRoleName() == null ? "" : remoteCustomer.getRoleName())+(remoteCustomer.getConsultant() == null ? "" : remoteCustomer.getConsultant()) + "的意向客户";
											}else if (remoteCustomer.getStatus().equals("申请战败")) {
												toast=(remoteCustomer.getRoleName() == null ? "" : remoteCustomer.getRoleName())+(remoteCustomer.getConsultant() == null ? "" : remoteCustomer.getConsultant())+ "的意向客户";
											}else if (remoteCustomer.getStatus().equals("订车申请战败")) {
												toast=(remoteCustomer.getRoleName() == null ? "" : remoteCustomer.getRoleName())+(remoteCustomer.getConsultant() == null ? "" : remoteCustomer.getConsultant())+ "的订车客户";
											}else{
												toast=(remoteCustomer.getRoleName() == null ? "" : remoteCustomer.getRoleName())+( remoteCustomer.getConsultant() == null ? "" : remoteCustomer.getConsultant()) + "的"
														+ remoteCustomer.getStatus();
											}
											UIUtil.toastCenter(toast);

											editTextPhone.setBackgroundColor(Color.RED);
											return;
										} else if (customer.getRemoteId() == null) {
											showDuplicateToast(remoteCustomer);
											return;
                                        }
                                    }
                                } else {
                                    textViewOtherConsultant.setText("");
                                    textViewOtherConsultant.setVisibility(View.GONE);

                                }
								if(type==2){
									updateCustomerWithAddHistory(history );
								}
                            }
							private void showDuplicateToast(Customer remoteCustomer) {
								CustomerService.getInstance().save(remoteCustomer);
								UIUtil.toastCenter("号码已存在，已从后台更新到本地，返回客户列表刷新查看");
								editTextPhone.setBackgroundColor(Color.RED);
							}
							
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								if(type==2){
									updateCustomerWithAddHistory(history );
								}
							}
						});
			}
		}
	}

	/**
	 * Only works for adding a customer with history.
	 */
	private void updateCustomerWithAddHistory(final History history) {
		// Conversion save: validates willing level text, name, serial text and replacement fields,
		// copies the form into customer and shows loading, then uploads only for a customer with a
		// remote id and both conversionId and conversionReason. It first adds or edits the talk
		// record history2, then uploads a copy of the customer with the follow-up.
		textViewOtherConsultant.setVisibility(View.GONE);
		editTextPhone.setBackgroundColor(Color.WHITE);

		// This path checks the shown text, not the customer's stored level.
		if (textViewWillingLevel.getText().toString().equals("")) {
			UIUtil.toastCenter("意向等级不能为空，请输入");
			textViewWillingLevel.setBackgroundColor(Color.RED);
			textViewWillingLevel.requestFocus();
			UIUtil.hideKeypad(getActivity());
			return;
		} else
			textViewWillingLevel.setBackgroundColor(Color.WHITE);
		customer.setName(editTextName.getText().toString().trim());


		// Only empty text stops here; "未知" is accepted on this path.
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
				customer.setReplaceMileage(Integer.parseInt(editTextMileage.getText().toString()));
				editTextMileage.setBackgroundColor(Color.WHITE);
			}
		} else {
			customer.setReplaceCarType(null);
			customer.setReplaceMileage(null);
			customer.setReplaceBuyOn(null);
		}

		// The create reason takes the source text shown.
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

		// The serial id is written only when a serial object is set.
		if (serial != null) {
			customer.setSerialId(serial.getId());
		}

		if (textViewMarketingCampaign.getText() != null && !"".equals(textViewMarketingCampaign.getText().toString())) {
			customer.setCampaignId(marketingCampaign.getId());
		}

		if (StringUtil.isNotEmpty(editTextCompareCar.getText().toString())) {
			customer.setCompareCar(editTextCompareCar.getText().toString());
		}


		if (StringUtil.isNotEmpty(editTextRemark.getText().toString())) {
			customer.setRemarkB(editTextRemark.getText().toString());
		}

		customer.setIsSync(false);


		XLog.d("HAILANG @@@ 1 customerFormFragment updateCustomerWithAddHistory customer.id=" + (customer.getId() == null ? "null" : customer.getId()));
		XLog.d("HAILANG @@@ 2 customerFormFragment updateCustomerWithAddHistory customer.id=" + (customer.getId() == null ? "null" : customer.getId()));
		try {
			if (!getActivity().isFinishing()) {
				UIUtil.showLoadingDialog(getActivity());
				UIUtil.hideKeypad(getActivity());
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		XLog.d("HAILANG customerFormFragment updateCustomerWithAddHistory~~~~~~~~~~$$$$$$$$$$");
		if (customer.getRemoteId() != null) {
			XLog.d("HAILANG customerFormFragment updateCustomerWithAddHistory conversionId=" + (conversionId == null ? "null" : conversionId) + ",conversionReason=" + (conversionReason == null ? "null" : conversionReason));
			if (conversionId != null && conversionReason != null) {

				XLog.e("HAILANG customerFromFragment ~~~~~customer.getRemoteId()=" + customer.getRemoteId() + ",conversionId=" + conversionId + "," + customer.getId()
						+ ",status=" + customer.getStatus() + ",consultId=" + customer.getConsultantId() + ",eventid="
						+ (customer.getSaleEventId() == null ? "null" : customer.getSaleEventId()));
				// Talk record for the conversion, separate from the follow-up passed in.
				final History history2 = new History();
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
				// Find the conversion customer by remote id, within the sale event when one is
				// given.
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
					// Deal-new flow without a local record: link by the conversion id and the
					// typed phone.
					if (fromFlag != null && fromFlag.equals("CustomerFormDealNewScreen")) {
						history2.setRemoteCustomerId(conversionId);

						history2.setCustomerPhone(editTextPhone.getText().toString().trim());
					}
				}
				// Stamped one millisecond before the follow-up: a follow-up at t gives t minus 1
				// ms, so the talk record is the earlier of the two.
				if (history != null && history.getContactOn() != null) {
					history2.setContactOn(new Date(history.getContactOn().getTime() - 1));
				} else {
					history2.setContactOn(new Date());
				}
				if (conversion != null) {
					history2.setCustomer(conversion);
					history2.setRemoteCustomerId(conversion.getRemoteId());
					history2.setCustomerPhone(conversion.getPhone());

				}
				history2.setUserPhone(App.getLoginUser().getPhone());
				history2.setUser(App.getLoginUser());

				history2.setImages(conversionImages);
				history2.setDescription(conversionContent);
				history2.setReason(conversionReason);
				history2.setIsSync(false);

				// In the deal-new flow, the chosen serial model id is preferred over the
				// customer's serial id.
				if (StringUtil.isNotEmpty(fromFlag) && fromFlag.equals("CustomerFormDealNewScreen")) {
					if (serialModelChoosed != null) {
						history2.setSecondarySerialId(serialModelChoosed.getSerialModelId());
					} else {
						history2.setSecondarySerialId(customer.getSerialId());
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
				// Reuse the id of a matching stored record before saving.
				History history3 = HistoryService.getInstance().getBySave(history2);

				if (history3 != null) {
					history2.setId(history3.getId());
				}
				HistoryService.getInstance().save(history2);
				// No remote id yet: add the talk record; otherwise edit the existing remote one.
				if (history2.getRemoteId() == null) {    //商谈记录没有远程Id，执行添加
					XLog.d("888888888888888888888888~~~~~~~~~~");
					HistoryRemoteService.getInstance().add(history2, new AsyncCallBack<Response<String>>() {
						@Override
						public void onSuccess(Response<String> response) {
							super.onSuccess(response);
							// The response data is the new remote id.
							history2.setRemoteId(response.getData());

							// The task message is copied to the follow-up unless it is the fixed
							// no-task text.
							String taskMessage = response.getMessage();
							if (!"没有完成任务，木有辛苦钱儿".equals(taskMessage)) {
								history.setTaskMessage(taskMessage);
							}

							if (StringUtil.isNotEmpty(response.getMessage())) {
								UIUtil.toastLong(response.getMessage());
							}

							history2.setIsSync(true);

							History history4 = HistoryService.getInstance().getBySave(history2);
							if (history4 != null) {
								history2.setId(history4.getId());
							}
							HistoryService.getInstance().save(history2);

							// Status is set on customer before the copy, so the copy carries
							// "有效客户" too.
							customer.setStatus("有效客户");
							XLog.d("HAILANG customerFormFragment updateCustomerWithAddHistory 111111 customer.Id=" + (customer.getId() == null ? "null" : customer.getId())
									+ ",status=" + customer.getStatus() + ",consultId=" + customer.getConsultantId() + ",eventid="
									+ (customer.getSaleEventId() == null ? "null" : customer.getSaleEventId()));
							customerNew = resetCustomer(customer, customerNew);
							// A customer owned by the login user gets the ids on customer itself,
							// after the copy, so customerNew keeps its copied ids; otherwise the
							// copy is assigned to the login user.
							if (App.getLoginUser() != null && StringUtil.isNotEmpty(App.getLoginUser().getId())) {
								if (customer.getConsultantId().equals(App.getLoginUser().getId())) {
									customer.setConsultantId(App.getLoginUser().getId());
									customer.setUserId(App.getLoginUser().getId());
								} else {
									customerNew.setConsultantId(App.getLoginUser().getId());
									customerNew.setUserId(App.getLoginUser().getId());
								}
							}
							CustomerRemoteService.getInstance().updateCustomerWithAddHistory(customerNew, history, new AsyncCallBack<Response<JsonObject>>() {
								@Override
								public void onSuccess(Response<JsonObject> response) {
									super.onSuccess(response);
									String customerId = null;
									String eventId = null;
									try {
										customerId = response.getData().get("customerId").getAsString();
										eventId = response.getData().get("eventId").getAsString();
									} catch (Exception e1) {
										UIUtil.toastCenter("暂存本地，稍后自动上传。");
									}
									// Success with both ids: the copy is stored as synced and
									// owned by the login user, and the follow-up is relinked to
									// it.
									if (customerId != null && !customerId.equals("") && eventId != null && !eventId.equals("")) {

										customerNew.setIsSync(true);

										customerNew.setRemoteId(customerId);
										customerNew.setSaleEventId(eventId);

										if (App.getLoginUser() != null) {
											customerNew.setConsultantId(App.getLoginUser().getId());
											customerNew.setConsultant(App.getLoginUser().getName());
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
									if (response.getData() != null && response.getData().get("toastMsg") != null && !response.getData().get("toastMsg").isJsonNull() && StringUtil.isNotEmpty(response.getData().get("toastMsg").getAsString())) {
										XLog.e("HAILANG CustomerFormFragment add success " + response.getData().get("toastMsg").getAsString());
										UIUtil.toastCenter(response.getData().get("toastMsg").getAsString());
									}

									// The local follow-up is removed after any successful
									// response.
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
									getActivity().setResult(5);
									getActivity().finish();

									// Deal-new returns a refresh result to the follow-up form;
									// other flows only finish it.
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

									// Failure: the follow-up is kept only with a reason; deal-new
									// and introduced flows close this screen and the arrive task,
									// other flows close the deal and follow-up screens.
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
							// Talk record add failed: "商谈记录已存在！" marks it synced locally; no
							// screen closes and the customer is not uploaded.
							super.onFailure(t, errorNo, strMsg);
							XLog.e("CustomerFormFragment 1 上传商谈失败信息 error=" + errorNo + ",strMsg=" + (strMsg == null ? "null" : strMsg));
							UIUtil.dismissLoadingDialog();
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
					// Edit path: deal-new and call-arrive flows attach the customer's serial id to
					// the talk record.
					if (StringUtil.isNotEmpty(fromFlag) && (fromFlag.equals("CustomerFormDealNewScreen") || fromFlag.equals("fromCallArriveTaskScreen"))) {
						history2.setSecondarySerialId(customer.getSerialId());
						XLog.d("HAILANG CustomerFormFragment serial.getId()=" + customer.getSerialId());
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

							// The edited talk record is deleted locally after its id is resolved.
							history2.setIsSync(true);
							History history3 = HistoryService.getInstance().getBySave(history2);
							if (history3 != null) {
								history2.setId(history3.getId());
							}
							HistoryService.getInstance().delete(history2);

							// Unlike the add path, "有效客户" is set only on the copy.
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
									// Same id check as the add path, without relinking the
									// follow-up.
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

									// Failure keeps the follow-up only with a reason; flows other
									// than deal-new, call-arrive and introduced also close the
									// deal, follow-up and arrive-task screens.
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
							// Edit failure only dismisses loading; the screen stays open.
							super.onFailure(t, errorNo, strMsg);
							UIUtil.dismissLoadingDialog();
						}
					});
				}
			}
		} else {
			// No remote id: only logged; the loading dialog shown above is left as is.
			XLog.d("HAILANG updateCustomerWithAddHistory~~~customer.getRemoteId()==null,name=" + customer.getName());
		}
	}


    private void setAllGray() {
        // Clears the willing level, serial, replacement, compare car, remark and source boxes and
        // re-attaches the willing level click; the customer's stored values are not changed here.
        this.textViewWillingLevel.setOnClickListener(this);
        this.textViewWillingLevel.setText("");
        this.textViewWillingLevel.setBackgroundColor(Color.WHITE);
        this.textViewWillingLevel_.setTextColor(getResources().getColor(R.color.report_item_info));
        this.textViewSerial.setText("");
        this.editTextReplacementCarType.setText("");
        this.textViewBuyCarYear.setText("");
        this.textViewBuyCarMonth.setText("");
        this.editTextMileage.setText("");
        this.editTextCompareCar.setText("");
        this.editTextRemark.setText("");
        this.textViewCreateReason.setText("");
    }

    /**
     * Saves the introducer follow-up locally and uploads it. Either outcome opens the deal screen
     * for the conversion sale event when introducer fields are set, as they are for the only
     * caller here, sets result 5, finishes, and closes the follow-up form and arrive-task screens
     * with a refresh.
     */
    private void addIntroducerHistory(final History history){
        XLog.d("HAILANG addIntroducerHistory~~~ fromFlag=" + (this.fromFlag == null ? "null" : this.fromFlag));
        HistoryService.getInstance().save(history);
        HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> stringResponse) {
                super.onSuccess(stringResponse);
                // Success stores the returned remote id and marks the record synced.
                history.setRemoteId(stringResponse.getData());
                if(StringUtil.isNotEmpty(stringResponse.getMessage())){
                    UIUtil.toastLong(stringResponse.getMessage());
                }
                history.setIsSync(true);
                HistoryService.getInstance().save(history);

                try {
                    if(CustomerFormFragment.this.introducerId != null && CustomerFormFragment.this.introducerReason != null){
                        XLog.d("customerFormFragment 将要跳转到成交客户的详细信息");
                        Intent customerInfoDealNewScreen = new Intent(getActivity(), CustomerInfoDealScreen.class);
                        customerInfoDealNewScreen.putExtra("key_customer_saleevent_id", conversionSaleEventId);
                        customerInfoDealNewScreen.putExtra("key_customer_id", history.getCustomer().getId());
                        customerInfoDealNewScreen.putExtra("current_item", 1); // 默认显示DealScreen的第二个项次
                        startActivity(customerInfoDealNewScreen);
                    }
                    XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 12");
                    getActivity().setResult(5);
                    getActivity().finish();
                    Intent intent = new Intent();
                    intent.putExtra("data", "刷新");
                    if(CustomerInfoVehicleHistoryFormScreen.instance != null){
                        CustomerInfoVehicleHistoryFormScreen.instance.setResult(Activity.RESULT_OK, intent);
                        CustomerInfoVehicleHistoryFormScreen.instance.finish();
                    }
                    if(AddArriveTaskScreen.instance != null){
                        AddArriveTaskScreen.instance.setResult(Activity.RESULT_OK, intent);
                        AddArriveTaskScreen.instance.finish();
                    }
                } catch (Exception e){
                    XLog.d("介绍客户异常~~");
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);

                try {
                    XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 13");
                    getActivity().setResult(5);
                } catch(Exception ex) {
                    ex.printStackTrace();
                }

                // 没有原因的历史在提交失败时删除
                if (history.getReason() == null) {
                    // A follow-up without a reason is removed after a failed upload.
                    HistoryService.getInstance().delete(history);
                }

                UIUtil.dismissLoadingDialog();

                try {
                    if(CustomerFormFragment.this.introducerId != null && CustomerFormFragment.this.introducerReason != null){
                        XLog.d("customerFormFragment 将要跳转到成交客户的详细信息");
                        Intent customerInfoDealNewScreen = new Intent(getActivity(), CustomerInfoDealScreen.class);
                        customerInfoDealNewScreen.putExtra("key_customer_saleevent_id", conversionSaleEventId);
                        customerInfoDealNewScreen.putExtra("key_customer_id", history.getCustomer().getId());
                        customerInfoDealNewScreen.putExtra("current_item", 1); // 默认显示DealScreen的第二个项次
                        startActivity(customerInfoDealNewScreen);
                    }
                    getActivity().finish();
                    Intent intent = new Intent();
                    intent.putExtra("data", "刷新");
                    if(CustomerInfoVehicleHistoryFormScreen.instance != null){
                        CustomerInfoVehicleHistoryFormScreen.instance.setResult(Activity.RESULT_OK, intent);
                        CustomerInfoVehicleHistoryFormScreen.instance.finish();
                    }
                    if(AddArriveTaskScreen.instance != null){
                        AddArriveTaskScreen.instance.setResult(Activity.RESULT_OK, intent);
                        AddArriveTaskScreen.instance.finish();
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the province spinner and a three-level listener chain: a province selection rebuilds
     * the city spinner and attaches a new city listener, and a city selection rebuilds the county
     * spinner. cities must be non-null and non-empty.
     */
    private void loadSpinner(){

        // 省
        province_spinner.setPrompt("请选择省份");
        CharSequence[] cs = new CharSequence[cities.size()];
        for (int i = 0; i < cities.size(); i++) {
            cs[i]=cities.get(i).getValue();
        }
        province_adapter = new ArrayAdapter <CharSequence>(getActivity(),
                R.layout.spinner_item, cs);
        province_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        province_spinner.setAdapter(province_adapter);
        province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                NBSEventTraceEngine.onItemSelectedEnter(arg1, arg2, this);
                // Moving away from the previous province position marks a user pick; the first
                // event, with provinceId still null, never does. Example: a first event at 3
                // leaves it false; a later event at 5 sets it.
                areaPicked |= provinceId != null && provinceId != arg2;
                provinceId = province_spinner.getSelectedItemPosition();
                strProvince = province_spinner.getSelectedItem().toString();
                Log.v("test", "province: " + province_spinner.getSelectedItem().toString() + provinceId.toString());
                city_spinner.setPrompt("请选择城市");
                CharSequence[] cs = new CharSequence[cities.get(provinceId).getChild().size()];
                for (int i = 0; i < cities.get(provinceId).getChild().size(); i++) {
                    cs[i] = cities.get(provinceId).getChild().get(i).getValue();
                }
                // Applies the pending city position once, then clears it so later province changes
                // start at the first city.
                select(city_spinner, city_adapter, cs, cityI);
                cityI = -1;
                city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        NBSEventTraceEngine.onItemSelectedEnter(view, i, this);
                        areaPicked |= cityId != null && cityId != i;
                        cityId = city_spinner.getSelectedItemPosition();
                        strCity = city_spinner.getSelectedItem().toString();
                        Log.v("test", "city: " + city_spinner.getSelectedItem().toString()  +  cityId.toString());
                        county_spinner.setPrompt("请选择县区");
                        // Counties come from the selected province and city positions.
                        CharSequence[] cs = new CharSequence[cities.get(provinceId).getChild().get(cityId).getChild().size()];
                        for (int i2 = 0; i2 < cities.get(provinceId).getChild().get(cityId).getChild().size(); i2++) {
                            cs[i2] = cities.get(provinceId).getChild().get(cityId).getChild().get(i2).getValue();
                        }
                        select(county_spinner, county_adapter, cs);
                        // countyI is cleared after a pending county is applied, so a later city
                        // change starts at the first county.
                        countyI = -1;
                        county_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                NBSEventTraceEngine.onItemSelectedEnter(view, i, this);
                                // Counties compare by name, since no county position is stored.
                                areaPicked |= strCounty != null && !strCounty.equals(county_spinner.getSelectedItem().toString());
                                strCounty = county_spinner.getSelectedItem().toString();
                                NBSEventTraceEngine.onItemSelectedExit();
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> adapterView) {
                            }
                        });
                        NBSEventTraceEngine.onItemSelectedExit();
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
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
     * Gives the spinner a new adapter over entries and applies countyI when it is set, animating
     * the change.
     */
    private void select(Spinner spin, ArrayAdapter<CharSequence> adapter, CharSequence[] entries) {
        ArrayAdapter<CharSequence> cityAdapter = new ArrayAdapter <CharSequence> (CustomerFormFragment.this.getActivity(), R.layout.spinner_item, entries);
        cityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spin.setAdapter(cityAdapter);
        try {
            if (countyI != -1) {
                spin.setSelection(countyI, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same as the three-argument form, but applies pos, or nothing for -1.
     */
    private void select(Spinner spin, ArrayAdapter<CharSequence> adapter, CharSequence[] entries, int pos) {
        ArrayAdapter<CharSequence> cityAdapter = new ArrayAdapter <CharSequence> (CustomerFormFragment.this.getActivity(), R.layout.spinner_item, entries);
        cityAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spin.setAdapter(cityAdapter);
        if(pos != -1) {
            try {
                spin.setSelection(pos, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Offers the pay modes with the stored one preselected; a pick shows the name and stores its
     * index.
     */
    private void showPrePayModeDialog(){
        new PreDialog(getActivity(), "购买方式",
                customer.getPrePayMode()==null?null:prePayModeNames[customer.getPrePayMode()],
                prePayModeNames, this.textViewPrePayMode, new PreDialog.PreSaveListener() {
            @Override
            public boolean save(String value) {
                boolean flag = false;
                if(value==null || "".equals(value)){
                    UIUtil.toastLong("请选择购买方式");
                } else {
                    textViewPrePayMode.setText(value);
                    for(int i=0; i<prePayModeNames.length; i++){
                        if(value.equals(prePayModeNames[i])){
                            customer.setPrePayMode(i);
                        }
                    }
                    flag = true;
                }
                return flag;
            }
        });
    }

    /**
     * Same pattern for the planned purchase period.
     */
    private void showPreOrderDialog(){
        new PreDialog(getActivity(), "拟购时间",
                customer.getPreOrder()==null?null:preOrderNames[customer.getPreOrder()],
                preOrderNames, this.textViewPreOrder, new PreDialog.PreSaveListener() {
            @Override
            public boolean save(String value) {
                boolean flag = false;
                if(value==null || "".equals(value)){
                    UIUtil.toastLong("请选择拟购时间");
                } else {
                    textViewPreOrder.setText(value);
                    for(int i=0; i< preOrderNames.length; i++){
                        if(value.equals(preOrderNames[i])){
                            customer.setPreOrder(i);
                        }
                    }
                    flag = true;
                }
                return flag;
            }
        });
    }
	
	/**
	 * 复制客户信息（不含本地id）
	 */
	 public Customer resetCustomer(Customer customerSrc, Customer customerTgt) {
		 // Returns a new Customer with every field of the source except the local id, which is
		 // null; the customerTgt argument is replaced, not filled.
		 customerTgt = new Customer(
				 null,//id 
				 customerSrc.getRemoteId(),//客户远程ID 
				 customerSrc.getName(),//客户姓名 
				 customerSrc.getAge(),//年龄 
				 customerSrc.getPhone(),//电话 
				 customerSrc.getSex(),//性别
				 customerSrc.getJob(),//职业 
				 customerSrc.getConsultantId(),//销售顾问ID 
				 customerSrc.getConsultant(),//销售顾问 
				 customerSrc.getCarType(),//车型 
				 customerSrc.getSerialId(),//车系ID 
				 customerSrc.getWillingLevel(),//意向程度 
				 customerSrc.getReason(),
				 customerSrc.getOwnCar(),
				 customerSrc.getStatus(),//客户状态
				 customerSrc.getTryCar(),//试乘试驾情况 
				 customerSrc.getBudget(),//预算
				 customerSrc.getCompareCar(),
				 customerSrc.getReplace(),
				 customerSrc.getCreateReason(),//创建原因
				 customerSrc.getCreatedOn(),//创建时间 
				 customerSrc.getModifiedOn(),
				 customerSrc.getLatestContactOn(),//最近一次跟踪日期 
				 customerSrc.getLoseReason(),//丢失原因 
				 customerSrc.getCarNo(),//车牌号 
				 customerSrc.getPurchasedOn(),//签单日期 
				 customerSrc.getSaleName(),
				 customerSrc.getHistoryCount(),//历史跟踪次数 
				 customerSrc.getScheduleDate(),
				 customerSrc.getBuyType(),//购车类型 
				 customerSrc.getBuyOn(),//成交日期
				 customerSrc.getStatusOn(),//最近一次客户状态修改的日期 
				 customerSrc.getRemarkB(),
				 customerSrc.getRejectReason(),//拒绝原因 
				 customerSrc.getPhase(),//阶段
				 customerSrc.getLoseReasonRemark(),//流失原因备注 
				 customerSrc.getReplaceCarType(),//置换车型 
				 customerSrc.getCampaignId(),//车商活动id 
				 customerSrc.getReplaceBuyOn(),
				 customerSrc.getBirthday(),//生日 
				 customerSrc.getReplaceMileage(),//置换客户公里数 
				 customerSrc.getCreator(),//创建人 
				 customerSrc.getIsSync(),//是否同步
				 customerSrc.getOrderOn(),//开单日期
				 customerSrc.getColor(),//颜色
				 customerSrc.getDeposit(),//定金
				 customerSrc.getPayMode(),//支付方式 
				 customerSrc.getScheduleDeliveryOn(),//预计交车日期 
				 customerSrc.getIsInsureIn(),//是否我店投保 
				 customerSrc.getBuyPrice(),//成交价格
				 customerSrc.getPriceDiscount(),//降价幅度
				 customerSrc.getBuyPriceD(),
				 customerSrc.getPriceDiscountD(),
				 customerSrc.getVinNumber(),//VIN号
				 customerSrc.getEngineNo(),//发动机号 
				 customerSrc.getGift(),//赠礼 
				 customerSrc.getDecoration(),//装饰 
				 customerSrc.getOwnerName(),//客户的联系人姓名 
				 customerSrc.getOwnerPhone(),//客户的联系人电话 
				 customerSrc.getType(),
				 customerSrc.getUserId(),
				 customerSrc.getSaleEventId(),//客户所属的销售事件ID 
				 customerSrc.getIsCurrent(),
				 customerSrc.getIsDecorate(),
				 customerSrc.getLoseSubreason(),//流失原因二级原因 
				 customerSrc.getLoseSource(),
				 customerSrc.getProvince(),//省
				 customerSrc.getCity(),//市
				 customerSrc.getDistrict(),//区
				 customerSrc.getAddress(),//地址
				 customerSrc.getBackupPhone(),//备用电话
				 customerSrc.getWeixin(),//微信
				 customerSrc.getPrePayMode(),//预定支付方式
				 customerSrc.getPreOrder(),
				 customerSrc.getQuoteInfo(),//报价详情
				 customerSrc.getPromotion(),//优惠项目
				 customerSrc.getBackupCarType(),
				 customerSrc.getBackupCarTypeId(),
				 customerSrc.getAttention(),//关注
				 customerSrc.getClosingRatio(),//成交比率
				 customerSrc.getSaleleadId(),//线索ID
				 customerSrc.getOperator(),
				 customerSrc.getArrivedStatus(),//到店状态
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
				 customerSrc.getWillOrderNum(),//意向订单数量				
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
				 customerSrc.getSource2()
				 );
		 return customerTgt;
	}
	
	/**
	 * 将选择的车系、年款车型和备选车型写入客户
	 */
	public void dealSerialAndSerailModeAndBackbupSerailMode() {
        XLog.d("dealSerialAndSerailModeAndBackbupSerailMode");	    
        // Writes only when a serial with a name is set; otherwise the customer keeps whatever
        // serial fields it already had.
        if (serial != null && StringUtil.isNotEmpty(serial.getName())) {
            customer.setSerialId(serial.getId());
            customer.setSerial(serial.getName());

            // A model stores its id and name and modelStat as serial name, space, model, such as
            // "S1 2020 Deluxe", the form analyModelStat splits; without a model, modelStat is the
            // serial name and the model fields are cleared.
            if (serialModelChoosed != null && StringUtil.isNotEmpty(serialModelChoosed.getModel())) {
                XLog.d("dealSerialAndSerailModeAndBackbupSerailMode serialModelChoosed.getSerialModelId=" + serialModelChoosed.getSerialModelId() + "," + serialModelChoosed.getModel());
                customer.setSerialModelId(serialModelChoosed.getSerialModelId());
                customer.setSerialModelName(serialModelChoosed.getModel());

                customer.setYearName(serialModelChoosed.getModel());
                customer.setModelStat(serialModelChoosed.getSerialName() + " " + serialModelChoosed.getModel());
            } else {
                XLog.d("dealSerialAndSerailModeAndBackbupSerailMode serialModelChoosed=null");
                customer.setModelStat(serial.getName());
                customer.setYearName(null);
                customer.setSerialModelId(null);
                customer.setSerialModelName(null);
            }

            // A backup model writes its name, id and stat; without one the backup model fields are
            // cleared and only a named backupCarType is written.
            if (backbupSerialModelChoosed != null && StringUtil.isNotEmpty(backbupSerialModelChoosed.getModel())) {
            	customer.setBackupSerialModelName(backbupSerialModelChoosed.getModel());
            	customer.setBackupSerialModelId(backbupSerialModelChoosed.getSerialModelId());
            	customer.setBackupModelStat(backbupSerialModelChoosed.getSerial() + " " + backbupSerialModelChoosed.getModel()); 
            } else {
            	customer.setBackupSerialModelName(null);
            	customer.setBackupSerialModelId(null);

            	if (backupCarType != null && StringUtil.isNotEmpty(backupCarType.getName())){
            		 customer.setBackupCarType(backupCarType.getName());
            		 customer.setBackupCarTypeId(backupCarType.getId());
            		 customer.setBackupModelStat(backupCarType.getName());
            	}
            }

        } else if (serial != null) {
            XLog.d("dealSerialAndSerailModeAndBackbupSerailMode serial.getName()=null");
        } else {
            XLog.d("dealSerialAndSerailModeAndBackbupSerailMode serial=null");
        }
	}			
	
	/**
	 * 启用年款车型选择并设置其标签颜色
	 */
	private void setSerialModeCanChoosed(){
		// Enables the model picker and colours its label dark grey.
		textViewSerialModel.setEnabled(true);

        if (serial != null && serial != null && serial.getHasModel() != null && serial.getHasModel()) {
            XLog.d("setSerialModeCanChoosed 1 serial.getHasModel=" + (serial.getHasModel()));
            textViewSerialModelLable.setTextColor(getResources().getColor(R.color.dark_gray));
        } else {
            XLog.d("setSerialModeCanChoosed 2 serial=" + (serial == null ? "null" : (serial.getHasModel() == null ? " hasModel is null" : serial.getHasModel())));
            if(serial == null){
                
            }
            textViewSerialModelLable.setTextColor(getResources().getColor(R.color.dark_gray));

        }		
	}
	
    private void setEditInfoSerialModeCanChoosed() {
        // Enables the model picker; when no serial object exists but a serial name is shown, asks
        // the server whether that name has models.
        textViewSerialModel.setEnabled(true);
        if (serial != null && serial != null && serial.getHasModel() != null && serial.getHasModel()) {
            XLog.d("setEditInfoSerialModeCanChoosed 1 serial.getHasModel=" + (serial.getHasModel()));
            textViewSerialModelLable.setTextColor(getResources().getColor(R.color.dark_gray));
        } else {
            XLog.d("setEditInfoSerialModeCanChoosed 2 serial=" + (serial == null ? "null" : (serial.getHasModel() == null ? " hasModel is null" : serial.getHasModel())));
            if(serial == null){
                if (StringUtil.isNotEmpty(textViewSerial.getText().toString())) {
                	getSerialModelBySerilaName(textViewSerial.getText().toString());
                }
            }
            textViewSerialModelLable.setTextColor(getResources().getColor(R.color.dark_gray));
        }       
    }    

    private void analyModelStat(String modelStat) {

        // Recovers the model from modelStat by splitting at " 20": "S1 2020 Deluxe" gives "2020
        // Deluxe", which is shown and looked up locally. Without " 20" the original model becomes
        // "".
        if (StringUtil.isNotEmpty(modelStat) && modelStat.split(" 20").length > 1) {
            originalSerialModel = "20" + modelStat.split(" 20")[1];//记录原始年款车型记录
            textViewSerialModel.setText(originalSerialModel);
            serialModelChoosed = SerialModelService.getInstance().getByName(originalSerialModel);
        } else {
            originalSerialModel = "";
        }
    }
	
    /**
     * 按车系名加载年款车型
     */
    private void getSerialModelBySerilaName(final String serialName) {
        // The answer lands in originalHasSerialModelOfSerial through SerialModelLoadCallback.
        SerialRemoteService.getInstance().listModelBySerial(serialName, new SerialModelLoadCallback(serialName));

    }

    /**
     * Decides whether a serial name has models: parses the response page on a worker thread and
     * falls back to local models for the name when parsing or the call fails.
     */
    class SerialModelLoadCallback extends AsyncCallBack<Response<String>> {
        private String serialName;

        public SerialModelLoadCallback(String name) {
            serialName = name;
        }

        @Override
        public void onSuccess(final Response<String> response) {
            super.onSuccess(response);
            // The try covers only creating and starting the thread. The local-data fallback below
            // runs only if that fails; parsing failures inside run() fall back to local data there.
            try {
                new Thread(new Runnable() {
                    public void run() {
    
                        // Runs the parse at background thread priority.
                        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);//后台操作
                        try {
                        Gson gson = Constants.GSON_SDF;
                        Type type1 = new TypeToken<Page<ModelDTO>>() {
                        }.getType();
                        Page<ModelDTO> page = gson.fromJson(response.getData(), type1);
    
                        List<ModelDTO> models = page.getData();
                        if (models != null && models.size() > 0) {
                            // Written from this worker thread and read when the model picker is
                            // clicked.
                            setOriginalHasSerialModelOfSerial(true);//有车型
                        } else {
                            XLog.d("CustomerFormFragment SerialModelLoadCallback 年款车型为null 了");
                            setOriginalHasSerialModelOfSerial(false);//没有车型
                        }
                        } catch (Exception e) {
                            XLog.d("CustomerFormFragment SerialModelLoadCallback=" + Log.getStackTraceString(e));
                            List<SerialModel> itemSerialModelTmp = SerialModelService.getInstance().listBySerialName(serialName);
                            setOriginalHasSerialModelOfSerial(itemSerialModelTmp != null && itemSerialModelTmp.size() > 0);
                        }
                    }
                })
                        .start();
            } catch (Exception e) {
                // Reached only if creating or starting the thread fails.
                XLog.d("CustomerFormFragment SerialModelLoadCallback=" + Log.getStackTraceString(e));
                List<SerialModel> itemSerialModelTmp = SerialModelService.getInstance().listBySerialName(serialName);
                if (itemSerialModelTmp != null && itemSerialModelTmp.size() > 0) {
                    setOriginalHasSerialModelOfSerial(true);//有车型
                } else {
                    setOriginalHasSerialModelOfSerial(false);//没有车型
                }
            }
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            //加载失败时使用本地数据
            List<SerialModel> itemSerialModelTmp = SerialModelService.getInstance().listBySerialName(serialName);
            if (itemSerialModelTmp != null && itemSerialModelTmp.size() > 0) {
                setOriginalHasSerialModelOfSerial(true);//有车型
            } else {
                setOriginalHasSerialModelOfSerial(false);//没有车型
            }
        }
    }	

    /**
     * 城市为空时初始化市、区选择器
     * @param i
     */
	private void initCitySpinnerWhenCityIsNull(int i){
        // Used when a province matched but no city is stored: clears the city position and cityI,
        // and fills the county spinner from the province's first city with no county selected. The
        // province must have at least one city.
        CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
        for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
         citys[ii] = cities.get(i).getChild().get(ii).getValue();
        }
        for (int j = 0; j < citys.length; j++) {
        	city_spinner.setSelection(-1);
        	cityI = -1;
           }
        
        CharSequence[] countys = new CharSequence[(cities.get(i)
               .getChild().get(0)).getChild().size()];
            for (int iii = 0; iii < (cities.get(i)
               .getChild().get(0)).getChild().size(); iii++) {
           countys[iii] = ((cities.get(i)
                  .getChild().get(0)).getChild().get(iii)).getValue();
            }
            
       countyI = -1;
       select(county_spinner,county_adapter, countys);
       county_spinner.setSelection(-1);
	}
	
	/**
	 * Stores the fetched tree, caches it as JSON under "sp_cities_info_key" for the next initData,
	 * and builds the spinners. It runs after initData has skipped its area matching for lack of a
	 * tree, and that matching does not run again.
	 */
	@NBSInstrumented
	class LoadCitiesCallback extends AsyncCallBack<Response<String>> {

		public LoadCitiesCallback() {
		}

		@Override
		public void onSuccess(Response<String> response) {
			super.onSuccess(response);
			Gson gson = Constants.GSON_SDF;
			Type type1 = new TypeToken<Page<CitiesDTO>>(){}.getType();
			Page<CitiesDTO> page = gson.fromJson(response.getData(), type1);
			analyseCities(page.getData());
			// Cached with a plain Gson, while initData reads the cache with Constants.GSON_SDF.
			PreferencesUtil.putString("sp_cities_info_key", new Gson().toJson(page));
            loadSpinner();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}
	}	

}
