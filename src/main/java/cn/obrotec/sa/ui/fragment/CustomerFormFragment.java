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

/**
 * Customer entry form. Callers pass context through the setters before the form is used: customer
 * id, sale lead id with name and phone, introducer fields and conversion fields. Each setter only
 * stores its value.
 */
@NBSInstrumented
public class CustomerFormFragment extends StateFragment implements View.OnClickListener {

	private MarketingCampaign marketingCampaign;

	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_province)
	private Spinner province_spinner;
	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_city)
	private Spinner city_spinner;
	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_county)
	private Spinner county_spinner;

	private ArrayAdapter<CharSequence> province_adapter;
	private ArrayAdapter<CharSequence> city_adapter;
	private ArrayAdapter<CharSequence> county_adapter;

	@InjectView(R.id.edit_text_customer_form_new_info_fragment_name)
	private EditText editTextName;

	@InjectView(R.id.radio_group_customer_form_new_info_fragment_sex)
	private RadioGroup radioGroupSex;

	@InjectView(R.id.radio_button_customer_form_new_info_fragment_male)
	private RadioButton radioButtonMale;

	@InjectView(R.id.radio_button_customer_form_new_info_fragment_female)
	private RadioButton radioButtonFemale;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_age_group)
	private TextView textViewAgeGroup;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_day)
	private TextView textViewDay;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_month)
	private TextView textViewMonth;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_year)
	private TextView textViewYear;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_profession)
	private TextView textViewProfession;

	/** "电话" label */
	@InjectView(R.id.text_view_customer_form_new_info_fragment_phone_)
	private TextView textViewPhone_;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_phone_red)
	private TextView textViewPhoneRed;
	/** phone */
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_phone)
	private EditText editTextPhone;

	@InjectView(R.id.edit_text_customer_form_new_info_fragment_backup_phone)
	private EditText editTextBackupPhone;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_serial_model)
	private TextView textViewSerialModel;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_serial_model_label)
	private TextView textViewSerialModelLable;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_backupCarType)
	private TextView textViewBackupCarType;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant)
	private TextView textViewOtherConsultant;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant_backup)
	private TextView textViewOtherConsultantBackup;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_serial)
	private TextView textViewSerial;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_marketing_campaign)
	private TextView textViewMarketingCampaign;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_pre_pay_mode)
	private TextView textViewPrePayMode;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_pre_order)
	private TextView textViewPreOrder;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_month)
	private TextView textViewBuyCarMonth;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car)
	private TextView textViewBuyCar;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_year)
	private TextView textViewBuyCarYear;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_quoteInfo)
	private EditText editTextQuoteInfo;

	/** 加微信 */
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_weixin)
	private EditText editTextWeixin;

	@InjectView(R.id.edit_text_customer_form_new_info_fragment_address)
	private EditText displayAddress;

	/** 备注 */
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_remark)
	private EditText editTextRemark;

	@InjectView(R.id.edit_text_customer_form_new_info_fragment_promotion)
	private EditText editTextPromotion;

	@InjectView(R.id.linear_layout_customer_form_new_info_fragment_replacement_car_type)
	private LinearLayout linearLayoutReplacementCarType;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_replacement_car_type)
	private TextView textViewReplacementCarType;

	@InjectView(R.id.linear_layout_customer_form_new_info_fragment_replacement_mileage)
	private LinearLayout linearLayoutMileage;

	@InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_car_type)
	private EditText editTextReplacementCarType;

	@InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_mileage)
	private EditText editTextMileage;

	@InjectView(R.id.edit_text_customer_form_new_info_fragment_compare_car)
	private EditText editTextCompareCar;

	@InjectView(R.id.linear_layout_customer_form_new_info_fragment_remark)
	private LinearLayout linearLayoutRemark;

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

	@InjectView(R.id.image_view_customer_form_new_fragment_search)
	private ImageView imageViewSearch;
	@InjectView(R.id.image_view_customer_form_new_fragment_attention)
	private ImageView imageViewAttention;

	@InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level)
	private TextView textViewWillingLevel;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level_red)
	private TextView textViewWillingRed;
	/** 意向等级 */
	@InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level_)
	private TextView textViewWillingLevel_;
	@InjectView(R.id.textview_customer_form_new_info_fragment_replacement_mileage)
	private TextView textViewmileage;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_create_reason)
	private TextView textViewCreateReason;

	/**
	 * These start as empty arrays, not null, so their length is 0 until real names are loaded.
	 */
	private String[] willingLevelNames = new String[0];
	private String[] ageGroupNames = new String[0];
	private String[] createReasonNames = new String[0];

	private Customer customer;
	private Customer customerNew;
	/** 关注列表中的客户 */
	private Customer customerAttention;
	private SaleLead saleLead;
	private Serial serial;
	private SerialModel serialModelChoosed;
	private SerialModel backbupSerialModelChoosed;
	/**
	 * Request codes 0, 5 and 10, with 66 and 999 declared further down. They are all different
	 * values.
	 */
	private final int RESULT_CODE_SERIAL = 0;
	private final int RESULT_CODE_SERIAL_MODEL = 5;
	private final int RESULT_CODE_MARKETING_CAMPAIGN = 10;
	private Serial backupCarType;
	/**
	 * The two phone check modes, 1 and 2, are different values so the two cases can be told apart.
	 */
	private final int PHONE_VALIDATE_FOCUS_CHANGE = 1;
	private final int PHONE_VALIDATE_SAVE = 2;
	private boolean hasValidated = false;
	private String name;
	private String phone;
	private String carType;
	private String backupPhone;

	private String strProvince;
	private String strCity;
	private String strCounty;
	final String uploadErrorToast = "暂存本地，稍后自动上传。";
	public final String REQUEST_FROM_IMPORT = "request_from_import";
	public final String REQUEST_FROM_CREATE = "request_from_create";

	private String fromFlag;

	private String[] professionNames = new String[0];
	/**
	 * This defaults to 0 rather than null, so a caller that never calls setCustomerId() leaves 0
	 * here.
	 */
	Long customerId = Long.valueOf(0);
	private int initReplaceNo = 0;

	/**
	 * This holds the moment the fragment object was constructed, not midnight; nothing in this
	 * class truncates the time part.
	 */
	private Date todayZero = new Date();
	String saleleadId = null;
	private String originalPhone;
	private String originalSerialModel;
	private String originalSerial;
	/**
	 * This defaults to -1, while customerId defaults to 0 and introuduceHistoryId to 0, so each
	 * field needs its own "not set" value when checked.
	 */
	Long saleleadLocalId = (long) -1;

	String introducerId = null;
	String introducerReason = null;
	String introducerContent = null;
	String introducerCreateReason = null;
	private String originalPhoneNum;
	String conversionId = null;
	String conversionReason = null;
	String conversionContent = null;
	String conversionImages = null;
	private boolean isDeal = false;
	Long conversionHistoryId;
	/**
	 * Both start at -1 before any position is assigned.
	 */
	int cityI = -1, countyI = -1;
	/**
	 * The order of these entries is the order of the choices; adding or moving an entry shifts the
	 * position of every entry after it.
	 */
	private String[] prePayModeNames = { "全款", "分期", "先全款后分期" };
	/**
	 * The lead-time choices are listed from shortest to longest.
	 */
	private String[] preOrderNames = new String[] { "7天内", "15天内", "1个月内",
			"3个月内", "半年内", "半年以上" };
	private Integer provinceId;
	private Integer cityId;

	List<CitiesDTO> cities;

	/**
	 * Request code 66 differs from 0, 5, 10 and 999.
	 */
	private final int RESULT_CODE_BACKUP_CAR_TYPE = 66;

	Long conversionArriveOn = null;
	Long conversionLeaveOn = null;
	String conversionStages = null;
	String conversionStageLabels = null;
	String conversionSaleEventId = null;
	String conversionCreateReason = null;
	/**
	 * This is a boxed Boolean but starts as false, so getIsActive() never unboxes a null unless
	 * something assigns null. It is true only between onResume() and onPause().
	 */
	private Boolean isActivie = false;
	/**
	 * This starts at 0, while conversionHistoryId, conversionArriveOn and conversionLeaveOn start
	 * as null; the two kinds of id use different "not set" values.
	 */
	private Long introuduceHistoryId = (long) 0;
	List<SerialModel> itemsSerialModel = null;
	private boolean flagModify = false;
	/**
	 * Request code 999 differs from 0, 5, 10 and 66.
	 */
	private final int RESULT_CODE_MERGE_SOURCE = 999;
	// 是否有车系车型，如果没有则情况重新选择车型
	private boolean originalHasSerialModelOfSerial = false;

	// Resets the highlight of the phone and name fields once the text changes
	private TextWatcher textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// -1 is 0xFFFFFFFF in Android's packed ARGB colour int, so this paints both fields
			// opaque white. Both the phone and the name highlight are cleared whichever field's
			// text changed.
			editTextPhone.setBackgroundColor(-1);
			editTextName.setBackgroundColor(-1);
		}
	};
	private boolean doSaving = false;

	public boolean isOriginalHasSerialModelOfSerial() {
		return originalHasSerialModelOfSerial;
	}

	/**
	 * Setting this only stores the flag; nothing in this class clears the model choice.
	 */
	public void setOriginalHasSerialModelOfSerial(
			boolean originalHasSerialModelOfSerial) {
		this.originalHasSerialModelOfSerial = originalHasSerialModelOfSerial;
	}

	public String getFromFlag() {
		return fromFlag;
	}

	public void setFromFlag(String fromFlag) {
		this.fromFlag = fromFlag;
	}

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

	public void setCustomerId(Long customerId) {
		this.customerId = customerId;
	}

	/**
	 * saleleadId is always overwritten, even with null, but a null name or phone keeps the value
	 * already held, so an earlier name or phone survives a later call that passes null.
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

	/**
	 * Setting this only stores the flag and has no other effect here.
	 */
	public void setFlagModify(boolean flagModify) {
		this.flagModify = flagModify;
	}

	@Override
	public void onResume() {
		super.onResume();
		// This is set after super.onResume(), so code run inside the super call still sees the
		// previous value.
		isActivie = true;

	}

	@Override
	public void onPause() {
		super.onPause();
		// This is cleared after super.onPause() returns.
		isActivie = false;
	}

	/**
	 * Returns whether the fragment is currently resumed, as tracked by onResume() and onPause().
	 */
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

}
