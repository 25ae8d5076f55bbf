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

/**
 * Form screen for entering or editing a customer's details, car interest, replacement car, address
 * and lead data. It listens for clicks on its own views and carries the NetworkBench
 * instrumentation marker and trace interface.
 */
@NBSInstrumented
public class CustomerInfoFormCreateWillingScreen extends Screen implements View.OnClickListener, TraceFieldInterface {

    @InjectView(R.id.image_view_customer_form_new_fragment_search)
    private ImageView imageViewSearch;
    @InjectView(R.id.image_view_customer_form_new_fragment_attention)
    private ImageView imageViewAttention;//当显示搜索结果时，用于判断搜索是关注中的用户还是一般的客户搜索

    @InjectView(R.id.edit_text_customer_info_form_create_willing_name)
    private EditText editTextName;
    @InjectView(R.id.text_view_customer_info_form_create_willing_phone_)
    private TextView textViewPhone_;
    @InjectView(R.id.text_view_customer_info_form_create_willing_phone_red)
    private TextView textViewPhoneRed;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_phone)
    private EditText editTextPhone;
    @InjectView(R.id.radio_group_customer_info_form_create_willing_sex)
    private RadioGroup radioGroupSex;
    @InjectView(R.id.radio_button_customer_info_form_create_willing_male)
    private RadioButton radioButtonMale;
    @InjectView(R.id.radio_button_customer_info_form_create_willing_female)
    private RadioButton radioButtonFemale;
    @InjectView(R.id.text_view_customer_info_form_create_willing_age_group)
    private TextView textViewAgeGroup;
    @InjectView(R.id.text_view_customer_info_form_create_willing_profession)
    private TextView textViewProfession;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_weixin)
    private EditText editTextWeixin;//微信号
    
    @InjectView(R.id.linear_customer_info_form_create_willing_master)
    private LinearLayout linearLayoutMaster;

    @InjectView(R.id.linear_layout_customer_info_form_create_willing_buy_car)
    private LinearLayout linearLayoutBuyCar;
    @InjectView(R.id.text_view_customer_info_form_create_willing_buy_car)
    private TextView textViewBuyCar;
    @InjectView(R.id.text_view_customer_info_form_create_willing_buy_car_year)
    private TextView textViewBuyCarYear;
    @InjectView(R.id.text_view_customer_info_form_create_willing_buy_car_month)
    private TextView textViewBuyCarMonth;
    @InjectView(R.id.text_view_customer_info_form_create_willing_year)
    private TextView textViewYear;
    @InjectView(R.id.text_view_customer_info_form_create_willing_month)
    private TextView textViewMonth;
    @InjectView(R.id.text_view_customer_info_form_create_willing_day)
    private TextView textViewDay;
    @InjectView(R.id.text_view_customer_info_form_create_willing_willing_level)
    private TextView textViewWillingLevel;
    @InjectView(R.id.text_view_customer_info_form_create_willing_willing_level_red)
    private TextView textViewWillingRed;//跟进等级标志红细
    @InjectView(R.id.text_view_customer_info_form_create_willing_willing_level_)
    private TextView textViewWillingLevel_;

    @InjectView(R.id.text_view_customer_info_form_create_willing_pre_order)
    private TextView textViewPreOrder;
    @InjectView(R.id.text_view_customer_info_form_create_willing_pre_pay_mode)
    private TextView textViewPrePayMode;

    //车系车型
    @InjectView(R.id.linear_layout_customer_info_form_create_willing_replacement_car_type)
    private LinearLayout linearLayoutReplacementCarType;
    @InjectView(R.id.text_view_customer_info_form_create_willing_serial_model)
    private TextView textViewSerialModel;//车型
    @InjectView(R.id.text_view_customer_info_form_create_willing_serial_model_label)
    private TextView textViewSerialModelLable;//车型label
    @InjectView(R.id.text_view_customer_info_form_create_willing_serial)
    private TextView textViewSerial;//车系

    //对比车系车型
    @InjectView(R.id.linear_layout_customer_info_form_create_willing_compare_car)
    private LinearLayout linearLayoutCompareCar;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_compare_car)
    private EditText editTextCompareCar;

    //置换车
    @InjectView(R.id.linear_layout_customer_info_form_create_willing_replacement)
    private LinearLayout linearLayoutReplacement;
    @InjectView(R.id.radio_group_customer_info_form_create_willing_replacement)
    private RadioGroup radioGroupReplacement;
    @InjectView(R.id.radio_button_customer_info_form_create_willing_replacement_yes)
    private RadioButton radioButtonReplacementYes;
    @InjectView(R.id.radio_button_customer_info_form_create_willing_replacement_no)
    private RadioButton radioButtonReplacementNo;

    //置换车 - 车系车型
    //车型
    @InjectView(R.id.edit_text_customer_info_form_create_willing_replacement_car_type)
    private EditText editTextReplacementCarType;
    @InjectView(R.id.text_view_customer_info_form_create_willing_replacement_car_type)
    private TextView textViewReplacementCarType;

    //置换车 - 里程数
    @InjectView(R.id.linear_layout_customer_info_form_create_willing_replacement_mileage)
    private LinearLayout linearLayoutMileage;
    @InjectView(R.id.textview_customer_info_form_create_willing_replacement_mileage)
    private TextView textViewmileage;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_replacement_mileage)
    private EditText editTextMileage;
    //备注
    @InjectView(R.id.linear_layout_customer_info_form_create_willing_remark)
    private LinearLayout linearLayoutRemark;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_remark)
    private EditText editTextRemark;
    //其他人经销商
    @InjectView(R.id.text_view_customer_info_form_create_willing_other_consultant)
    private TextView textViewOtherConsultant;
    //其他人经销商 备用
    @InjectView(R.id.text_view_customer_info_form_create_willing_other_consultant_backup)
    private TextView textViewOtherConsultantBackup;

    //报价
    @InjectView(R.id.edit_text_customer_info_form_create_willing_quoteInfo)
    private EditText editTextQuoteInfo;
    @InjectView(R.id.linear_customer_info_form_create_willing_operate)
    private LinearLayout linearLayoutOperate;
    @InjectView(R.id.btn_customer_info_form_create_willing_reach_store)
    private Button buttonReachStore;
    @InjectView(R.id.btn_customer_info_form_create_willing_reach_remark)
    private Button buttonReachRemark;

    @InjectView(R.id.linear_customer_info_form_create_willing_line)
    private LinearLayout linearLayoutLine;
    @InjectView(R.id.textview_customer_info_form_create_willing_line)
    private TextView textViewLine;

    @InjectView(R.id.button_customer_info_form_create_willing_save)
    private Button buttonSave;
    @InjectView(R.id.text_view_customer_info_form_create_willing_backupCarType)
    private TextView textViewBackupCarType;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_promotion)
    private EditText editTextPromotion;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_backup_phone)
    private EditText editTextBackupPhone;
    @InjectView(R.id.text_view_customer_info_form_create_willing_create_reason)
    private TextView textViewCreateReason;
    @InjectView(R.id.text_view_customer_info_form_create_willing_marketing_campaign)
    private TextView textViewMarketingCampaign;
    /**
     * 地址
     */
    @InjectView(R.id.spinner_text_view_customer_info_form_create_willing_province)
    private Spinner province_spinner;
    @InjectView(R.id.spinner_text_view_customer_info_form_create_willing_city)
    private Spinner city_spinner;
    @InjectView(R.id.spinner_text_view_customer_info_form_create_willing_county)
    private Spinner county_spinner;

    @InjectView(R.id.edit_text_customer_info_form_create_willing_address)
    private EditText displayAddress;

    long lastClick;//记录最后一次点击时间用于防止连续点击

    private SerialModel backbupSerialModelChoosed;//用于备份选择的车系车型
    private Serial backupCarType;
    private String backupPhone;
    private String carType;
    private Customer customer;
    private SerialModel serialModelChoosed;//车系车型选择
    private Serial serial;
    private Customer customerAttention; //用于搜索时data的返回
    /**
     * These start as empty arrays rather than null, so a length check or loop is safe before they
     * are filled. Any indexing before then throws.
     */
    private String[] willingLevelNames = {};
    private String[] ageGroupNames = {};

    private ArrayAdapter<CharSequence> province_adapter, city_adapter, county_adapter;
    private String strProvince, strCity, strCounty; // 省州，县
    private Integer provinceId, cityId;
    List<CitiesDTO> cities;
    /**
     * Starts empty, like the name arrays above, until it is filled.
     */
    private String[] createReasonNames = {};//来源选择

    /**
     * These request codes, together with the ones further down (5, 10, 66, 120, 220, 230, 999),
     * must all stay distinct. Otherwise one returned result would be handled as another.
     */
    private final int RESULT_CODE_SERIAL = 0;//选择车系结果码
    private final int RESULT_CODE_SERIAL_MODEL = 5;//选择车型结果码
    private final int RESULT_CODE_MARKETING_CAMPAIGN = 10;//选择市场活动结果码
    private Customer customerNew;
    private MarketingCampaign marketingCampaign;
    private Context context;
    String buttonFromFlag;
    private History history;
    private SaleLead saleLead;
    private String name;
    private String phone;
    private int type;


    private final int PHONE_VALIDATE_FOCUS_CHANGE = 1;//焦点改变触发验证
    private final int PHONE_VALIDATE_TEXT_CHANGE = 1;//名称是否改变触发验证
    private final int PHONE_VALIDATE_SAVE = 2; //保存时触发验证
    private boolean hasValidated = false; //是否验证过，(by add new customer or modifiy customer info)

    private String originalPhone;//记录更改前的客户电话
    private String originalPhoneNum;
    private String originalSerial;//初始车系id
    private String originalSerialModel;//初始车型id
    private String fromFlag;
    private GuideViewUtil mGuideViewUtil;
    @InjectView(R.id.willing_help_btn_btn)
    private ImageButton mVinImage_btn;

    final String uploadErrorToast = "暂存本地，稍后自动上传。";
    /**
     * These are instance fields, not static, so reading them needs an instance of this screen.
     */
    public final String REQUEST_FROM_IMPORT = "request_from_import";
    public final String REQUEST_FROM_CREATE = "request_from_create";

    /**
     * Starts at 0, not null. Code that unboxes it before setCustomerId is called gets 0 rather
     * than an exception, but setCustomerId can still store null.
     */
    Long customerId = 0l;

    private String[] professionNames = {};

    private int initReplaceNo = 0;
    /**
     * Set once, to the moment this object is constructed. Nothing in this class moves it to the
     * start of a day.
     */
    private Date todayZero = new Date();

    //销售线索
    String saleleadId = null;
    /**
     * Starts at -1 rather than null, so it differs from any value passed to setSaleleadLocalId
     * other than -1 or null.
     */
    Long saleleadLocalId = -1L;
    String introducerId = null;
    String introducerReason = null;
    String introducerContent = null;
    String introducerCreateReason = null;
    String conversionId = null;
    String conversionReason = null;
    String conversionContent = null;
    String conversionImages = null;
    /**
     * Unlike the Long fields around it, this has no initializer and stays null until
     * setConversionHistoryId is called.
     */
    Long conversionHistoryId;
    private boolean isDeal = false;
    int cityI = -1;
    int countyI = -1;
    /**
     * Fixed option lists known up front, unlike the arrays above, which start empty.
     */
    private String[] prePayModeNames = {"全款", "分期", "先全款后分期"};
    private String[] preOrderNames = {"7天内", "15天内", "1个月内", "3个月内", "半年内", "半年以上"};
    /**
     * Shares the request-code space with the other RESULT_CODE constants and must not repeat any
     * of their values.
     */
    private final int RESULT_CODE_BACKUP_CAR_TYPE = 66;
    Long conversionArriveOn = null;
    Long conversionLeaveOn = null;
    String conversionStages = null;
    String conversionStageLabels = null;
    String conversionSaleEventId = null;
    String conversionCreateReason = null;
    /**
     * Boxed Boolean, but getIsActive returns a primitive. If this field ever holds null, that
     * getter throws a NullPointerException on unboxing.
     */
    private Boolean isActivie = false;//是否是新市场活动
    private Long introuduceHistoryId = 0L;
    List<SerialModel> itemsSerialModel = null;
    private boolean flagModify = false;
    private boolean originalHasSerialModelOfSerial = false;
    private int iWatcher = 5;
    private int checkNums = 0;
    /**
     * The codes 120, 220, 230 and 999 must stay distinct from each other and from the earlier
     * result codes (0, 5, 10, 66).
     */
    private final int RESULT_CODE_NEW_HISTORY = 120;
    private final int RESULT_CODE_CONTINUE_TO_ADD_OR_CHANG_CAR_NEW_HISTORY = 220;
    private final int RESULT_CODE_INTRODUCE_NEW_HISTORY = 230;
    private final int RESULT_CODE_MERGE_SOURCE = 999;
    private long phoneEditTime = 0L;
    private boolean doSaving = false;

    public boolean isOriginalHasSerialModelOfSerial() {
        return originalHasSerialModelOfSerial;
    }

    public void setOriginalHasSerialModelOfSerial(boolean originalHasSerialModelOfSerial) {
        this.originalHasSerialModelOfSerial = originalHasSerialModelOfSerial;
    }

    public String getFromFlag() {
        return fromFlag;
    }

    public void setFromFlag(String fromFlag) {
        this.fromFlag = fromFlag;
    }

    public void setConversionHistoryId(Long conversionHistoryId) {
        this.conversionHistoryId = conversionHistoryId;
    }

    public void setIsDeal(boolean isDeal) {
        this.isDeal = isDeal;
    }

    /**
     * Overwrites the 0 default. A null argument is stored as is.
     */
    public void setCustomerId(Long customerId) {
        this.customerId = customerId;
    }

    // name and phone are only taken over when given
    public void setSaleleadId(String saleleadId, String name, String phone) {
        // The lead id is always replaced, even by null, while name and phone keep their old values
        // when null is passed.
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

    /**
     * Auto-unboxes isActivie, so this throws if the field is null; it starts as false.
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
