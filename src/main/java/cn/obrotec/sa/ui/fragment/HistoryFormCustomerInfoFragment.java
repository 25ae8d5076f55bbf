/*
 * Shows and edits one customer's record on a history form: contact and owner names and phones,
 * sex, owner type, birthday, trade-in data, profession, age group, source, marketing campaign,
 * backup phone, WeChat id and province/city/county address. initData loads the area tree, computes
 * today's midnight and reads the customer chosen through setCustomerId; it then fills the widgets
 * and the shared vehicleCustomer record from either a stored VehicleCustomer or the Customer
 * itself, and starts the lookup-list requests. Picker dialogs, child screens returning through
 * onActivityResult, and radio and spinner listeners write into vehicleCustomer as the user works.
 * validate() copies the remaining widget values into vehicleCustomer and reports whether any check
 * failed. The initReplaceNo counter lets the loading code check the trade-in radios without
 * raising the confirmation dialog meant for the user.
 */
package cn.obrotec.sa.ui.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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
import cn.obrotec.sa.dao.VehicleCustomer;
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
import cn.obrotec.sa.service.contact.VehicleCustomerService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.HistoryFormSourceScreen;
import cn.obrotec.sa.ui.MarketingCampaignListScreen;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

@NBSInstrumented
@SuppressWarnings("ResourceType")
public class HistoryFormCustomerInfoFragment extends StateFragment implements
		View.OnClickListener {
	@InjectView(R.id.edit_text_history_form_customer_info_fragment_name)
	private EditText editTextName;
	@InjectView(R.id.edit_text_history_form_customer_info_fragment_phone)
	private EditText editTextPhone;
	@InjectView(R.id.edit_text_history_form_customer_info_fragment_vehicle_name)
	private EditText editTextVehicleName;
	@InjectView(R.id.edit_text_history_form_customer_info_fragment_vehicle_phone)
	private EditText editTextVehiclePhone;

	@InjectView(R.id.radio_group_history_form_customer_info_fragment_sex)
	private RadioGroup radioGroupSex;
	@InjectView(R.id.radio_button_history_form_customer_info_fragment_male)
	private RadioButton radioButtonMale;
	@InjectView(R.id.radio_button_history_form_customer_info_fragment_female)
	private RadioButton radioButtonFemale;

	@InjectView(R.id.text_view_history_form_customer_info_fragment_year)
	private TextView textViewYear;
	@InjectView(R.id.text_view_history_form_customer_info_fragment_month)
	private TextView textViewMonth;
	@InjectView(R.id.text_view_history_form_customer_info_fragment_day)
	private TextView textViewDay;

	@InjectView(R.id.radio_group_history_form_customer_info_fragment_profile)
	private RadioGroup radioGroupProfile;
	@InjectView(R.id.radio_button_history_form_customer_info_fragment_public)
	private RadioButton radioButtonPublic;
	@InjectView(R.id.radio_button_history_form_customer_info_fragment_private)
	private RadioButton radioButtonPrivate;

	@InjectView(R.id.text_view_history_form_customer_info_fragment_profession)
	private TextView textViewProfession;
	@InjectView(R.id.text_view_history_form_customer_info_fragment_age_group)
	private TextView textViewAgeGroup;

	@InjectView(R.id.text_view_history_form_customer_info_fragment_buy_car)
	private TextView textViewBuyCar;
	@InjectView(R.id.text_view_history_form_customer_info_fragment_buy_car_year)
	private TextView textViewBuyCarYear;
	@InjectView(R.id.text_view_history_form_customer_info_fragment_buy_car_month)
	private TextView textViewBuyCarMonth;
	@InjectView(R.id.linear_layout_history_form_customer_info_fragment_buy_car)
	private LinearLayout linearLayoutBuyCar;

	
	@InjectView(R.id.text_view_history_form_customer_info_fragment_replacement_car_type)
	private TextView textViewReplacementCarType;
	@InjectView(R.id.edit_text_history_form_customer_info_fragment_replacement_car_type)
	private EditText editTextReplacementCarType;
	@InjectView(R.id.linear_layout_history_form_customer_info_fragment_replacement_car_type)
	private LinearLayout linearLayoutReplacementCarType;
	@InjectView(R.id.linear_layout_history_form_customer_info_fragment_replacement_mileage)
	private LinearLayout linearLayoutMileage;
	
	@InjectView(R.id.textview_history_form_customer_info_fragment_replacement_mileage)
	private TextView textViewmileage;
	@InjectView(R.id.edit_text_history_form_customer_info_fragment_replacement_mileage)
	private EditText editTextMileage;
	
	@InjectView(R.id.radio_group_history_form_customer_info_fragment_replacement)
	private RadioGroup radioGroupReplacement;
	@InjectView(R.id.radio_button_history_form_customer_info_fragment_replacement_yes)
	private RadioButton radioButtonReplacementYes;
	@InjectView(R.id.radio_button_history_form_customer_info_fragment_replacement_no)
	private RadioButton radioButtonReplacementNo;

	@InjectView(R.id.edit_text_history_form_customer_info_fragment_compare_car)
	private EditText editTextCompareCar;
	@InjectView(R.id.text_view_history_form_customer_info_fragment_create_reason)
	private TextView textViewCreateReason;
	@InjectView(R.id.text_view_history_form_customer_info_fragment_marketing_campaign)
	private TextView textViewMarketingCampaign;
	@InjectView(R.id.edit_text_history_form_customer_info_fragment_remark)
	private EditText editTextRemark;
	@InjectView(R.id.linear_layout_history_form_customer_info_fragment_remark)
	private LinearLayout linearLayoutRemark;
	@InjectView(R.id.linear_layout_history_form_customer_info_fragment_compare_car)
	private LinearLayout linearLayoutCompareCar;
	
	/**
	 * Record that every listener, picker and validate() writes into; initView assigns a fresh
	 * instance, which replaces any value set through setVehicleCustomer before initView ran.
	 */
	private VehicleCustomer vehicleCustomer;
	/**
	 * Campaign whose id validate() copies whenever the campaign text is non-empty; set from the
	 * local store while loading, by the default-campaign request in initBase, or by
	 * onActivityResult.
	 */
	private MarketingCampaign marketingCampaign;
	/**
	 * Holds the current moment until initData resets it to midnight of the current day; both date
	 * pickers reject any date after it.
	 */
	private Date todayZero = new Date();

	@InjectView(R.id.edit_text_customer_form_new_info_fragment_backup_phone)
	private EditText editTextBackupPhone;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_weixin)
	private EditText editTextWeixin;
	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_province)
	private Spinner province_spinner;
	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_city)
	private Spinner city_spinner;
	@InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_county)
	private Spinner county_spinner;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_address)
	private EditText displayAddress;
	@InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant_backup)
	private TextView textViewOtherConsultantBackup;

	/**
	 * Option lists for the age-group and profession dialogs; they start empty, so a dialog opened
	 * before the lookups answer offers no entries. createReasonNames is never filled in this
	 * class.
	 */
	private String[] ageGroupNames        = {};
	private String[] createReasonNames    = {};
	private String[] professionNames      = {};
	/**
	 * Phone of the loaded customer; the phone field's focus listener runs validatePhone only when
	 * the field text differs from this value.
	 */
	private String mPhone;
	/**
	 * Counts changes of the trade-in radio group. The listener shows the confirmation dialog for a
	 * switch to "不置换" unless the count is exactly 1, and a count of 1 occurs only for the first
	 * programmatic "No" check during loading.
	 */
	private int initReplaceNo = 0;

	/**
	 * Request code used to open the campaign list; onActivityResult compares the returned request
	 * code against it.
	 */
	private final int RESULT_CODE_MARKETING_CAMPAIGN = 10;
	/**
	 * Request code used to open the source screen; onActivityResult reads the source pair when it
	 * comes back with this code.
	 */
	private final int RESULT_CODE_MERGE_SOURCE = 999;

	public final String REQUEST_FROM_IMPORT = "request_from_import";
	public final String REQUEST_FROM_CREATE = "request_from_create";

	/**
	 * Last selected province and city positions; they stay null until the first selection, so the
	 * first callback of each spinner never counts as a user pick.
	 */
	private Integer provinceId;
	private Integer cityId;
	/**
	 * Names last shown by the area spinners; strCounty is also compared with the new county name
	 * to detect a user change.
	 */
	private String strProvince;
	private String strCity;
	private String strCounty;
	/**
	 * Positions the loading code asks the listeners to restore after they rebuild the city and
	 * county adapters; -1 means nothing is pending, and each listener resets its value to -1 after
	 * use.
	 */
	int cityI = -1, countyI = -1;
	/** Set once the user moves a spinner off the province, city or county it first showed. */
	private boolean areaPicked;
	/**
	 * Province list whose getChild() gives cities, each of whose getChild() gives counties; null
	 * until read from preferences or fetched.
	 */
	List<CitiesDTO> cities;
	private ArrayAdapter<CharSequence> province_adapter;
	private ArrayAdapter<CharSequence> city_adapter;
	private ArrayAdapter<CharSequence> county_adapter;
	/**
	 * Ids set by setCustomerId; a customerId of 0 makes initData close the screen, and a
	 * vehicleCustomerId of 0 selects the plain-customer loading path.
	 */
	Long customerId = 0l;
	Long vehicleCustomerId = 0l;
	
	final String uploadErrorToast = "保存成功，暂存在手机，稍后自动尝试再次上传";
	
	/**
	 * When true, validate() rejects a form where the contact and owner phones match but the names
	 * differ.
	 */
	private boolean isDelivery = false;
	
	/**
	 * Enables or disables the matching-name rule that validate() applies when both phones are
	 * equal.
	 */
	public void setIsDelivery(boolean isDelivery){
		this.isDelivery = isDelivery;
	}
	
	public boolean isDelivery(){
		return this.isDelivery;
	}
	
	/**
	 * Returns the shared record that validate() fills; read it after validate() returns false to
	 * get a complete set of values.
	 */
	public VehicleCustomer getVehicleCustomer(){
		return vehicleCustomer;
	}
	
	public void setVehicleCustomer(VehicleCustomer vCustomer){
		this.vehicleCustomer = vCustomer;
	}

	public String getPhone() {
		return mPhone;
	}

	public void setPhone(String phone) {
		this.mPhone = phone;
	}
	
	/**
	 * Exposes the contact phone field so that callers can read or replace it.
	 */
	public EditText getEditTextPhone(){
		return editTextPhone;
	}
	
	/**
	 * Replacing the field here also changes the widget that validate() and validatePhone read.
	 */
	public void setEditTextPhone(EditText edit_text){
		this.editTextPhone = edit_text;
	}

	@Override
	protected int getContentView() {
		return R.layout.history_form_customer_info_fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initView(View view) {
		// The base class call runs first, so the injected views are available to the listener
		// wiring below.
		super.initView(view);
		// Notifies the push library that the app has started, using the hosting activity as its
		// context.
		PushAgent mPush = PushAgent.getInstance(getActivity());
		mPush.onAppStart();
		// A fresh record is created here, before any listener can write into it, so the loading
		// code in initData fills this instance.
		vehicleCustomer = new VehicleCustomer();

		// Maps the checked sex button to the stored value: the female button gives "女", and any
		// other checked button gives "男".
		radioGroupSex
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup,
							int checkedId) {
						// The checked id is read from the group and resolved through the
						// activity's view tree rather than the fragment's own view.
						int radioButtonId = radioGroup
								.getCheckedRadioButtonId();
						RadioButton rb = (RadioButton) getActivity()
								.findViewById(radioButtonId);
						if (rb.getId() == R.id.radio_button_history_form_customer_info_fragment_female) {
							vehicleCustomer.setSex("女");
						} else {
							vehicleCustomer.setSex("男");
						}
					}
				});
		// Same mapping for owner type: the public button stores "公户", and any other checked button
		// stores "私户".
		radioGroupProfile
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup,
							int checkedId) {
						int radioButtonId = radioGroup
								.getCheckedRadioButtonId();
						RadioButton rb = (RadioButton) getActivity()
								.findViewById(radioButtonId);
						if (rb.getId() == R.id.radio_button_history_form_customer_info_fragment_public) {
							vehicleCustomer.setOwnerType("公户");
						} else {
							vehicleCustomer.setOwnerType("私户");
						}
					}
				});

		// Clears the red error background of the name field as soon as its text changes.
		editTextName.addTextChangedListener(textWatcher);

		// Every picker-style text view routes to onClick below, which switches on the view id.
		textViewAgeGroup.setOnClickListener(HistoryFormCustomerInfoFragment.this);
		textViewCreateReason.setOnClickListener(HistoryFormCustomerInfoFragment.this);
		textViewCreateReason.setOnClickListener(HistoryFormCustomerInfoFragment.this);
		textViewMarketingCampaign.setOnClickListener(HistoryFormCustomerInfoFragment.this);
		textViewProfession.setOnClickListener(HistoryFormCustomerInfoFragment.this);
		textViewBuyCarYear.setOnClickListener(HistoryFormCustomerInfoFragment.this);
		textViewBuyCarMonth.setOnClickListener(HistoryFormCustomerInfoFragment.this);
		textViewYear.setOnClickListener(HistoryFormCustomerInfoFragment.this);
		textViewMonth.setOnClickListener(HistoryFormCustomerInfoFragment.this);
		textViewDay.setOnClickListener(HistoryFormCustomerInfoFragment.this);

		// Keeps the trade-in fields in step with the yes/no radios. Programmatic and user changes
		// both pass through here, and initReplaceNo decides whether a switch to "No" needs
		// confirmation.
		radioGroupReplacement.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
						int radioButtonId = radioGroup.getCheckedRadioButtonId();
						final RadioButton rb = (RadioButton) getActivity().findViewById(radioButtonId);
						// A switch to "No" asks for confirmation unless the counter is exactly 1;
						// confirming disables and empties the trade-in widgets, and cancelling
						// re-checks "Yes".
						if (rb.getId() == R.id.radio_button_history_form_customer_info_fragment_replacement_no && initReplaceNo != 1) {
							
							UIUtil.confirm(getActivity(), "提示", "如变更该选项，将清空置换车型、购车日期及行驶里程已填写内容，确定更改吗？", "确定", new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// On confirm the record is marked as having no trade-in and
									// the labels take the side_bar colour to show the disabled
									// state.
									vehicleCustomer.setReplace("不置换");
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
									// Clears the shown trade-in values; the record's stored buy
									// date and mileage are left as they were.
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
									// Re-checking "Yes" fires this listener again through the else
									// branch below, which raises the counter once more.
									radioButtonReplacementYes.setChecked(true);
									vehicleCustomer.setReplace("置换");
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
						} else if (rb.getId() == R.id.radio_button_history_form_customer_info_fragment_replacement_no) {
							vehicleCustomer.setReplace("不置换");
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
							// "Yes" branch; re-checking an already checked button changes nothing,
							// so this line does not recurse.
							radioButtonReplacementYes.setChecked(true);
							vehicleCustomer.setReplace("置换");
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
						// Raised after every change, so once loading has finished the count is
						// above 1 and every later user switch to "No" asks first.
						initReplaceNo++;
					}
				});
		// Input caps: 12 characters for the backup and owner phones, and 20 for the WeChat id.
		editTextBackupPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
		editTextVehiclePhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
		editTextWeixin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
	}

	/**
	 * Returns true when a check fails and false only when every check passes and all values have
	 * been copied into vehicleCustomer. Checks run in order and stop at the first failure, which
	 * shows a centered toast, paints the field red and focuses it.
	 */
	public boolean validate() {
		boolean result = true;
		// Only an exactly empty name fails; text made of spaces passes and is then stored trimmed.
		if (editTextName.getText().toString().equals("")) {
			UIUtil.toastCenter("请输入姓名，请确认");
			editTextName.setBackgroundColor(Color.RED);
			editTextName.requestFocus();
			try {
				UIUtil.hideKeypad(getActivity());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			editTextName.setBackgroundColor(Color.WHITE);
			// The contact name and phone are copied as soon as the name passes, even if a later
			// check fails.
			vehicleCustomer.setName(editTextName.getText().toString().trim());
			vehicleCustomer.setPhone(editTextPhone.getText().toString());
			if (editTextVehicleName.getText().toString().equals("")) {
				UIUtil.toastCenter("请输入车主姓名，请确认");
				editTextVehicleName.setBackgroundColor(Color.RED);
				editTextVehicleName.requestFocus();
				try {
					UIUtil.hideKeypad(getActivity());
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				editTextVehicleName.setBackgroundColor(Color.WHITE);
				if (editTextVehiclePhone.getText().toString().equals("")) {
					UIUtil.toastCenter("请输入车主电话，请确认");
					editTextVehiclePhone.setBackgroundColor(Color.RED);
					editTextVehiclePhone.requestFocus();
					try {
						UIUtil.hideKeypad(getActivity());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					editTextVehiclePhone.setBackgroundColor(Color.WHITE);
					// The owner phone is filtered and normalised by StringUtil and written back,
					// so the user sees the value that will be stored.
					String phone = StringUtil.phoneNumber(StringUtil
							.stringFilter(editTextVehiclePhone.getText()
									.toString().trim()));
					editTextVehiclePhone.setText(phone);
					// Checked on the normalised value; a number that shrinks below 6 characters
					// after filtering fails even if the raw text was longer.
					if (phone.length() < 6) {
						UIUtil.toastCenter("号码至少6位");
						editTextVehiclePhone.setBackgroundColor(Color.RED);
						editTextVehiclePhone.requestFocus();
					} else {
						editTextVehiclePhone.setBackgroundColor(Color.WHITE);
						vehicleCustomer.setOwnerName(editTextVehicleName.getText().toString().trim());
						vehicleCustomer.setOwnerPhone(editTextVehiclePhone.getText().toString().trim());
						// Owner type is refreshed from the radios; if neither is checked the value
						// set while loading stays.
						if (radioButtonPublic.isChecked()) {
							vehicleCustomer.setOwnerType("公户");
						} else if (radioButtonPrivate.isChecked()) {
							vehicleCustomer.setOwnerType("私户");
						}
						// The profession text is copied as it is shown, so an empty label stores
						// an empty job.
						vehicleCustomer.setJob(textViewProfession.getText()
								.toString());
						// Trade-in checks run only when the record is marked "置换": car type, then
						// buy year and month unless a buy date is already stored, then mileage.
						if (vehicleCustomer.getReplace().equals("置换")) {
							if (!StringUtil.isNotEmpty(editTextReplacementCarType.
											getText().toString())) {
								UIUtil.toastCenter("请输入置换车型，请确认");
								editTextReplacementCarType
										.setBackgroundColor(Color.RED);
								editTextReplacementCarType.requestFocus();
								try {
									UIUtil.hideKeypad(getActivity());
								} catch (Exception e) {
									e.printStackTrace();
								}
								return result;
							}
							vehicleCustomer.setReplaceCarType(editTextReplacementCarType.getText().toString());
							editTextReplacementCarType.setBackgroundColor(Color.WHITE);
							// A buy date already stored by loading or by the picker skips the year
							// and month checks; clearing through onClick resets it to null, so
							// both become required again.
							if (vehicleCustomer.getReplaceBuyOn() == null) {
								if (StringUtil.isEmpty(textViewBuyCarYear.getText().toString())) {
									UIUtil.toastCenter("请选择购车年，请确认");
									textViewBuyCarYear.setBackgroundColor(Color.RED);
									textViewBuyCarYear.requestFocus();
									try {
										UIUtil.hideKeypad(getActivity());
									} catch (Exception e) {
										e.printStackTrace();
									}
									return result;
								}
								textViewBuyCarYear.setBackgroundColor(Color.WHITE);
								if (StringUtil.isEmpty(textViewBuyCarMonth.getText().toString())) {
									UIUtil.toastCenter("请选择购车月，请确认");
									textViewBuyCarMonth.setBackgroundColor(Color.RED);
									textViewBuyCarMonth.requestFocus();
									try {
										UIUtil.hideKeypad(getActivity());
									} catch (Exception e) {
										e.printStackTrace();
									}
									return result;
								}
								textViewBuyCarMonth.setBackgroundColor(Color.WHITE);
							}
							if (!StringUtil.isNotEmpty(editTextMileage.
									getText().toString())) {
								UIUtil.toastCenter("请输入行驶里程，请确认");
								editTextMileage.setBackgroundColor(Color.RED);
								editTextMileage.requestFocus();
								try {
									UIUtil.hideKeypad(getActivity());
								} catch (Exception e) {
									e.printStackTrace();
								}
								return result;
							}
							// Non-numeric mileage text is logged and the record keeps its previous
							// mileage, while validation still continues.
							try {
								vehicleCustomer.setReplaceMileage(Integer.parseInt(editTextMileage.getText().toString()));
							} catch (Exception e) {
								XLog.e(Log.getStackTraceString(e));
							}
							
							editTextMileage.setBackgroundColor(Color.WHITE);
						}
						// Delivery rule: contact and owner with the same phone must also have the
						// same name; the names are compared untrimmed, so one with a trailing
						// space counts as different.
						if(isDelivery() && !editTextName.getText().toString().equals(editTextVehicleName.getText().toString())
											&& editTextPhone.getText().toString().equals(editTextVehiclePhone.getText().toString())){
							UIUtil.toastCenter("车主与联系人手机号码相同，姓名需保持一致");
							
							return result;
						}
						// The id comes from the marketingCampaign field, not from the record,
						// whenever a campaign name is shown.
						if(textViewMarketingCampaign.getText() != null && !"".equals(textViewMarketingCampaign.getText().toString())){
							vehicleCustomer.setCampaignId(marketingCampaign.getId());
						}
						
						// Compare car and remark are always written, with an empty string when the
						// field is empty.
						if (StringUtil.isNotEmpty(editTextCompareCar.getText().toString())) {
							vehicleCustomer.setCompareCar(editTextCompareCar.getText().toString());
						} else {
							vehicleCustomer.setCompareCar("");
						}
						
						if (StringUtil.isNotEmpty(editTextRemark.getText().toString())) {
							vehicleCustomer.setRemarkB(editTextRemark.getText().toString());
						} else {
							vehicleCustomer.setRemarkB("");
						}

						// Province, city and district are copied only when the spinner has a
						// selection, and the user picked in the spinners or no province was loaded.
						// Otherwise vehicleCustomer keeps the loaded values: the spinners rest on
						// their first entries when the tree arrived after loading or lacks them.
						if (areaPicked || StringUtil.isEmpty(vehicleCustomer.getProvince())) {
							if (province_spinner != null && province_spinner.getSelectedItem() != null) {
								vehicleCustomer.setProvince(province_spinner.getSelectedItem().toString());
							}
							if (city_spinner != null && city_spinner.getSelectedItem() != null) {
								vehicleCustomer.setCity(city_spinner.getSelectedItem().toString());
							}
							if (county_spinner != null && county_spinner.getSelectedItem() != null) {
								vehicleCustomer.setDistrict(county_spinner.getSelectedItem().toString());
							}
						}
						// The address is copied only when non-empty; an empty field leaves the
						// loaded value, unlike the backup phone and WeChat id below, which are
						// reset to "".
						if(displayAddress.getText() != null && !"".equals(displayAddress.getText().toString())){
							vehicleCustomer.setAddress(displayAddress.getText().toString());
						}
						if(editTextBackupPhone.getText() != null && !"".equals(editTextBackupPhone.getText().toString())){
							vehicleCustomer.setBackupPhone(editTextBackupPhone.getText().toString());
						}else{
							vehicleCustomer.setBackupPhone("");
						}
						if(editTextWeixin.getText() != null && !"".equals(editTextWeixin.getText().toString())){
							vehicleCustomer.setWeixin(editTextWeixin.getText().toString());
						}else{
							vehicleCustomer.setWeixin("");
						}
						// Reached only after every check above has passed.
						result = false;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Loads the area tree, sets today's midnight, loads the customer and fills the form, then
	 * starts the lookups and installs the text and focus listeners. setCustomerId must have run
	 * before this method.
	 */
	@Override
	protected void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		try {
			// The tree is cached as JSON in preferences; if reading or parsing throws, cities
			// becomes null and a remote fetch is started.
			String citiesXML = PreferencesUtil
					.getString("sp_cities_info_key");
			Page<CitiesDTO> page = Constants.GSON_SDF.fromJson(citiesXML,
					new TypeToken<Page<CitiesDTO>>() {
					}.getType());
			cities = page.getData();
		} catch (Exception e) {
			e.printStackTrace();
			cities = null;

			CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
		}
		// A non-empty cached tree fills the spinners now, before the customer loads, so the
		// loading code can position them. Otherwise the tree arrives after loading, the
		// positioning code finds cities null, and the spinners start on their first entries.
		if (cities != null && cities.size() > 0) {
			loadSpinner();
		} else {
			CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
		}
		
		// Midnight of the current day, used as the upper limit for the birthday and buy-date
		// pickers.
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		todayZero = c.getTime();
		
		// Without a customer id there is nothing to edit, so the hosting activity is closed.
		if(customerId == 0){
			UIUtil.toastLong("参数传递失败");
			getActivity().finish();
		}else{
			// The customer's phone is kept in mPhone so that the focus listener can tell whether
			// the user changed it.
			Customer customer = CustomerService.getInstance().load(customerId);
			
			mPhone = customer.getPhone();
			// With a vehicle customer id the stored vehicle record fills the form, using the
			// contact phone and create source from the customer; otherwise the customer itself
			// fills it.
			if(vehicleCustomerId != 0){
				VehicleCustomer vCustomer = VehicleCustomerService.getInstance().load(vehicleCustomerId);
				if(customer != null)
					initVehicleCustomer(vCustomer,vCustomer.getPhone(),customer.getCreateSource());
			}else{
				initCustomer(customer);
			}
			// initBase requests the default campaign only when customerId is 0, so on this path it
			// fetches just the age groups and professions.
			initBase();
			
			// Caps the owner name at 25 characters: after a change that leaves it longer, the
			// characters from just before the cursor to the selection end are removed, the text is
			// set again and a toast explains the limit.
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
					// temp is the text captured by onTextChanged, which runs before
					// afterTextChanged for the same edit.
					if(temp.length() > 25){
						s.delete(selectionStart-1, selectionEnd);
						int tempSelection = selectionEnd;
						// Setting the text fires this watcher again; that second pass sees at most
						// 25 characters and does nothing.
						editTextVehicleName.setText(s);
						editTextVehicleName.setSelection(tempSelection);
						UIUtil.toastCenter("姓名最多只能输入25个字");
					}
				}
			});
			
			// Same 25-character cap for the contact name; the watcher added in initView also stays
			// attached.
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
					if(temp.length() > 25){
						s.delete(selectionStart-1, selectionEnd);
						int tempSelection = selectionEnd;
						editTextName.setText(s);
						editTextName.setSelection(tempSelection);
						UIUtil.toastCenter("姓名最多只能输入25个字");
					}
				}
			});
			
			// Runs on both focus gain and loss; the duplicate check runs only when the text
			// differs from the loaded phone.
			editTextPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!mPhone.equals(editTextPhone.getText().toString())){
						validatePhone();
					}
				}
			});
		}
		
	}
	
	/**
	 * Fills the widgets and vehicleCustomer from a stored vehicle record. The phone comes from the
	 * customer, and createSource feeds the rule that locks the source field. Spinner positioning
	 * uses the area tree only if it was already loaded.
	 */
	private void initVehicleCustomer(VehicleCustomer vCustomer,String phone,String createSource){
		editTextName.setText(vCustomer.getName());
		editTextVehicleName.setText(vCustomer.getOwnerName());
		editTextVehiclePhone.setText(vCustomer.getOwnerPhone());
		editTextPhone.setText(phone);
		
		// A missing sex or owner type defaults to male and private account; the branches below
		// then check the matching radio, which also fires the initView listeners.
		if (vCustomer.getSex() == null) {
			vehicleCustomer.setSex("男");
		}
		if (vCustomer.getOwnerType() == null) {
			vehicleCustomer.setOwnerType("私户");
		}
		if (vCustomer.getSex() != null && vCustomer.getSex().equals("男")) {
			radioButtonMale.setChecked(true);
			vehicleCustomer.setSex("男");
		} else {
			radioButtonFemale.setChecked(true);
			vehicleCustomer.setSex("女");
		}
		if (vCustomer.getOwnerType() != null
				&& vCustomer.getOwnerType().equals("公户")) {
			radioButtonPublic.setChecked(true);
			vehicleCustomer.setOwnerType("公户");
		} else {
			radioButtonPrivate.setChecked(true);
			vehicleCustomer.setOwnerType("私户");
		}
		
		textViewAgeGroup.setText(vCustomer.getAge());
		vehicleCustomer.setAge(vCustomer.getAge());
		// The source is shown as "source1-source2"; a null part is printed as "null" by string
		// concatenation, and the text is then split on "-" to decide whether it may be edited.
		textViewCreateReason.setText(vCustomer.getSource1() + "-" + vCustomer.getSource2());

		//客户来源为主机厂/集团导入、系统对接，或创建来源与子来源都是微店时不可修改；其他情况都能修改
		setCustomerReasonCanClickable(textViewCreateReason.getText().toString(),createSource);
		
		vehicleCustomer.setCreateReason(vCustomer.getCreateReason());
		if(StringUtil.isNotEmpty(vCustomer.getJob())){
			textViewProfession.setText(vCustomer.getJob());
		}
		// The record takes the stored trade-in value first; the radio checks below then adjust it
		// through the listener.
		vehicleCustomer.setReplace(vCustomer.getReplace());
		if (vCustomer.getReplace() != null) {
			if (vCustomer.getReplace().equals("置换")) {
				initReplaceNo++;//初始化赋值有变化，跳过弹框提示，初始化赋值一次变化一次，所以++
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
			} else {
				initReplaceNo++;//初始化赋值有变化，跳过弹框提示，初始化赋值一次变化一次，所以++
				// This changes the passed-in record; the radio check at the end of this branch
				// takes the listener's silent path, which writes "不置换" into vehicleCustomer.
				vCustomer.setReplace("不置换");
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
				// Texts cleared here are refilled further down from stored trade-in values, since
				// those setters run whatever the trade-in choice.
				editTextReplacementCarType.setText("");
				textViewBuyCarYear.setText("");
				textViewBuyCarMonth.setText("");
				editTextMileage.setText("");
				radioButtonReplacementNo.setChecked(true);
			}
		} else {
			initReplaceNo++;
			radioButtonReplacementNo.setChecked(true);
		}
		// The campaign name is shown only if the id is found in the local campaign store;
		// otherwise the field stays empty and validate will not copy an id.
		vehicleCustomer.setCampaignId(vCustomer.getCampaignId());
		if(StringUtil.isNotEmpty(vCustomer.getCampaignId())){
			marketingCampaign = MarketingCampaignService.getInstance().load(vCustomer.getCampaignId());
			if(marketingCampaign != null){
				textViewMarketingCampaign.setText(marketingCampaign.getName());
			}
		}
		vehicleCustomer.setReplaceCarType(vCustomer.getReplaceCarType());
		if (StringUtil
				.isNotEmpty(vCustomer.getReplaceCarType())) {
			editTextReplacementCarType
					.setText(vCustomer.getReplaceCarType());
		}
		// The birthday is split across three labels using the shared year, month and day formats.
		vehicleCustomer.setBirthday(vCustomer.getBirthday());
		if (vCustomer.getBirthday() != null) {
			textViewYear.setText(Constants.SDF_Y.format(vCustomer
					.getBirthday()));
			textViewMonth.setText(Constants.SDF_M.format(vCustomer
					.getBirthday()));
			textViewDay.setText(Constants.SDF_D.format(vCustomer
					.getBirthday()));
		}
		// Storing the buy date here lets validate skip the year and month checks for records that
		// already have one.
		vehicleCustomer.setReplaceBuyOn(vCustomer.getReplaceBuyOn());
		if (vCustomer.getReplaceBuyOn() != null) {
			textViewBuyCarYear.setText(Constants.SDF_Y.format(vCustomer.getReplaceBuyOn()));
			textViewBuyCarMonth.setText(Constants.SDF_M.format(vCustomer.getReplaceBuyOn()));
		}
		
		vehicleCustomer.setCompareCar(vCustomer.getCompareCar());
		if (StringUtil.isNotEmpty(vCustomer.getCompareCar())) {
			editTextCompareCar.setText(vCustomer.getCompareCar());
		}
		vehicleCustomer.setRemarkB(vCustomer.getRemarkB());
		if (StringUtil.isNotEmpty(vCustomer.getRemarkB())) {
			editTextRemark.setText(vCustomer.getRemarkB());
		}
		
		vehicleCustomer.setBackupPhone(vCustomer.getBackupPhone());
		if (StringUtil.isNotEmpty(vCustomer.getBackupPhone())) {
			editTextBackupPhone.setText(vCustomer.getBackupPhone());
		}
		vehicleCustomer.setWeixin(vCustomer.getWeixin());
		if (StringUtil.isNotEmpty(vCustomer.getWeixin())) {
			editTextWeixin.setText(vCustomer.getWeixin());
		}
		
		vehicleCustomer.setReplaceMileage(vCustomer.getReplaceMileage());
		if(vCustomer.getReplaceMileage()!= null){
			editTextMileage.setText(vCustomer.getReplaceMileage().toString());
		}
		vehicleCustomer.setOwnerName(vCustomer.getOwnerName());
		if(vCustomer.getOwnerName() != null){
			editTextVehicleName.setText(vCustomer.getOwnerName());
		}
		vehicleCustomer.setOwnerPhone(vCustomer.getOwnerPhone());
		if(vCustomer.getOwnerPhone() != null){
			editTextVehiclePhone.setText(vCustomer.getOwnerPhone());
		}
		// Area values are copied before the spinners are positioned; validate keeps them unless
		// the user later moves a spinner.
		vehicleCustomer.setProvince(vCustomer.getProvince());
		vehicleCustomer.setCity(vCustomer.getCity());
		vehicleCustomer.setDistrict(vCustomer.getDistrict());
		
		// Walks province, then city, then county by exact name. The matching positions are
		// recorded in cityI and countyI so that the province and city listeners, which rebuild the
		// dependent adapters, can restore them.
		if(cities != null){
			CharSequence[] provinces = new CharSequence[cities.size()];
			for (int i = 0; i < cities.size(); i++) {
				provinces[i] = (CharSequence) cities.get(i).getValue();
			}
			if(StringUtil.isNotEmpty(vCustomer.getProvince())){
				for(int i=0;i<provinces.length;i++){
					if(vCustomer.getProvince().equals(provinces[i])){
						province_spinner.setSelection(i);
						if(StringUtil.isNotEmpty(vCustomer.getCity())){
							CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
							for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
								citys[ii] = (CharSequence) cities.get(i).getChild().get(ii).getValue();
							}
							for(int j=0;j<citys.length;j++){
								if(vCustomer.getCity().equals(citys[j])){
									city_spinner.setSelection(j);
									cityI = j;
									if(StringUtil.isNotEmpty(vCustomer.getDistrict())){
										CharSequence[] countys = new CharSequence[cities.get(i).getChild().get(j).getChild().size()];
										for (int iii = 0; iii < cities.get(i).getChild().get(j).getChild().size(); iii++) {
											countys[iii] = (CharSequence) cities.get(i).getChild().get(j).getChild().get(iii).getValue();
										}
										for(int k=0;k<countys.length;k++){
											if(vCustomer.getDistrict().equals(countys[k])){
												countyI = k;
												// The county adapter is rebuilt here with countyI
												// already set, so select() restores the match right
												// away as well.
												select(county_spinner,
														county_adapter, countys);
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
				//根据潜客资料设置省市县
				Customer customer = CustomerService.getInstance().getFirstByCustomer();
				if (customer != null) {
					if (StringUtil.isNotEmpty(customer.getProvince())) {
						for(int i=0;i<provinces.length;i++){
							if(customer.getProvince().equals(provinces[i])){
								province_spinner.setSelection(i);
								if(StringUtil.isNotEmpty(customer.getCity())){
									CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
									for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
										citys[ii] = (CharSequence) cities.get(i).getChild().get(ii).getValue();
									}
									for(int j=0;j<citys.length;j++){
										if(customer.getCity().equals(citys[j])){
											city_spinner.setSelection(j);
											cityI = j;
											if(StringUtil.isNotEmpty(customer.getDistrict())){
												CharSequence[] countys = new CharSequence[cities.get(i).getChild().get(j).getChild().size()];
												for (int iii = 0; iii < cities.get(i).getChild().get(j).getChild().size(); iii++) {
													countys[iii] = (CharSequence) cities.get(i).getChild().get(j).getChild().get(iii).getValue();
												}
												for(int k=0;k<countys.length;k++){
													if(customer.getDistrict().equals(countys[k])){
														countyI = k;
														select(county_spinner,
																county_adapter, countys);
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
					if(StringUtil.isNotEmpty(App.getLoginUser().getCompanyProvince())){
						for(int i=0;i<provinces.length;i++){
							if(App.getLoginUser().getCompanyProvince().equals(provinces[i])){
								province_spinner.setSelection(i);
								if(StringUtil.isNotEmpty(App.getLoginUser().getCompanyCity())){
									CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
									for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
										citys[ii] = (CharSequence) cities.get(i).getChild().get(ii).getValue();
									}
									for(int j=0;j<citys.length;j++){
										int pos = App.getLoginUser().getCompanyCity().indexOf(citys[j].toString());
										if(pos > 0){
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

		// The address field is always set, so an empty stored address also clears any earlier
		// text.
		if(StringUtil.isNotEmpty(vCustomer.getAddress())){
			displayAddress.setText(vCustomer.getAddress());
		}else{
			displayAddress.setText("");
		}
	}
	
	//来源为主机厂/集团导入、系统对接，或创建来源与子来源都是微店时，来源不可修改
	private void setCustomerReasonCanClickable(String customerReasonTxt,String createSource){
		if(!TextUtils.isEmpty(customerReasonTxt) && customerReasonTxt.split("-").length == 2){
			if(customerReasonTxt.split("-")[0].equals("主机厂/集团导入") 
					|| customerReasonTxt.split("-")[0].equals("系统对接")
					|| (!TextUtils.isEmpty(createSource) && createSource.equals("微店") && customerReasonTxt.split("-")[1].equals("微店"))){
				textViewCreateReason.setTextColor(getResources().getColor(R.color.colorUnable));
				textViewCreateReason.setClickable(false);
			} else {
				textViewCreateReason.setTextColor(getResources().getColor(R.color.dark_gray));
				textViewCreateReason.setClickable(true);
			}
		}else{
			//来源不是“来源-子来源”格式时可修改
			textViewCreateReason.setTextColor(getResources().getColor(R.color.dark_gray));
			textViewCreateReason.setClickable(true);
		}
	}
	/**
	 * Fills the form from the customer record. Only the customer's own consultant may edit:
	 * another consultant's customer gets a toast and the activity is finished. The fill mirrors
	 * initVehicleCustomer, except that owner name and phone fall back to the contact's values.
	 */
	private void initCustomer(Customer customer){

		//只有自己的客户才能编辑
		if(!App.getLoginUser().getId().equals(customer.getConsultantId())){
			UIUtil.toastLong("此客户是顾问："+customer.getConsultant()+"的客户,不能修改");
			getActivity().finish();
		}else{
			editTextName.setText(customer.getName());
			editTextPhone.setText(customer.getPhone());
			// A customer without owner details gets the contact name and phone as the owner's,
			// ready for validate to copy.
			editTextVehicleName.setText(customer.getOwnerName() != null ? customer.getOwnerName() : customer.getName());
			editTextVehiclePhone.setText(customer.getOwnerPhone() != null ? customer.getOwnerPhone() : customer.getPhone());
			
			// Empty sex and owner type are defaulted on both the customer and the record before
			// the equals calls below read them.
			if (StringUtil.isEmpty(customer.getSex())) {
				vehicleCustomer.setSex("男");
				customer.setSex("男");
			}
			if (customer.getSex().equals("男")) {
				radioButtonMale.setChecked(true);
				vehicleCustomer.setSex("男");
			} else {
				radioButtonFemale.setChecked(true);
				vehicleCustomer.setSex("女");
			}
			if (StringUtil.isEmpty(customer.getOwnerType())) {
				vehicleCustomer.setOwnerType("私户");
				customer.setOwnerType("私户");
			}
			if (customer.getOwnerType().equals("公户")) {
				radioButtonPublic.setChecked(true);
				vehicleCustomer.setOwnerType("公户");
			} else {
				radioButtonPrivate.setChecked(true);
				vehicleCustomer.setOwnerType("私户");
			}
			
			textViewAgeGroup.setText(customer.getAge());
			vehicleCustomer.setAge(customer.getAge());
			// The merged source string is shown as it is stored, then checked by the same locking
			// rule.
			textViewCreateReason.setText(customer.getMergeSource());
			
			//客户来源为主机厂/集团导入、系统对接，或创建来源与子来源都是微店时不可修改；其他情况都能修改
			setCustomerReasonCanClickable(customer.getMergeSource(),customer.getCreateSource());
			
			vehicleCustomer.setCreateReason(customer.getCreateReason());
			if(StringUtil.isNotEmpty(customer.getJob())){
				textViewProfession.setText(customer.getJob());
				// The job is copied only when present; otherwise validate later stores whatever
				// the profession label shows.
				vehicleCustomer.setJob(customer.getJob());
			}
			vehicleCustomer.setReplace(customer.getReplace());
			if (customer.getReplace() != null) {
				if (customer.getReplace().equals("置换")) {
					initReplaceNo++;//初始化赋值有变化，跳过弹框提示，初始化赋值一次变化一次，所以++
					initReplaceNo++;
					radioButtonReplacementYes.setChecked(true);
					vehicleCustomer.setReplace("置换");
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
				} else {
					initReplaceNo++;//初始化赋值有变化，跳过弹框提示，初始化赋值一次变化一次，所以++
					vehicleCustomer.setReplace("不置换");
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
				// A record with no trade-in value is treated as "不置换": the count becomes 1, so
				// this check takes the listener's silent path.
				initReplaceNo++;
				radioButtonReplacementNo.setChecked(true);
				vehicleCustomer.setReplace("不置换");
			}
			vehicleCustomer.setCampaignId(customer.getCampaignId());
			if(StringUtil.isNotEmpty(customer.getCampaignId())){
				marketingCampaign = MarketingCampaignService.getInstance().load(customer.getCampaignId());
				if(marketingCampaign != null){
					textViewMarketingCampaign.setText(marketingCampaign.getName());
				}
			}
			vehicleCustomer.setReplaceCarType(customer.getReplaceCarType());
			if (StringUtil
					.isNotEmpty(customer.getReplaceCarType())) {
				editTextReplacementCarType
						.setText(customer.getReplaceCarType());
			}
			vehicleCustomer.setBirthday(customer.getBirthday());
			if (customer.getBirthday() != null) {
				textViewYear.setText(Constants.SDF_Y.format(customer
						.getBirthday()));
				textViewMonth.setText(Constants.SDF_M.format(customer
						.getBirthday()));
				textViewDay.setText(Constants.SDF_D.format(customer
						.getBirthday()));
			}
			vehicleCustomer.setReplaceBuyOn(customer.getReplaceBuyOn());
			if (customer.getReplaceBuyOn() != null) {
				textViewBuyCarYear.setText(Constants.SDF_Y.format(customer.getReplaceBuyOn()));
				textViewBuyCarMonth.setText(Constants.SDF_M.format(customer.getReplaceBuyOn()));
			}
			
			vehicleCustomer.setCompareCar(customer.getCompareCar());
			if (StringUtil.isNotEmpty(customer.getCompareCar())) {
				editTextCompareCar.setText(customer.getCompareCar());
			}
			vehicleCustomer.setRemarkB(customer.getRemarkB());
			if (StringUtil.isNotEmpty(customer.getRemarkB())) {
				editTextRemark.setText(customer.getRemarkB());
			}
			
			vehicleCustomer.setBackupPhone(customer.getBackupPhone());
			if (StringUtil.isNotEmpty(customer.getBackupPhone())) {
				editTextBackupPhone.setText(customer.getBackupPhone());
			}
			vehicleCustomer.setWeixin(customer.getWeixin());
			if (StringUtil.isNotEmpty(customer.getWeixin())) {
				editTextWeixin.setText(customer.getWeixin());
			}
			
			vehicleCustomer.setReplaceMileage(customer.getReplaceMileage());
			if(customer.getReplaceMileage()!= null){
				editTextMileage.setText(customer.getReplaceMileage().toString());
			}
			vehicleCustomer.setProvince(customer.getProvince());
			vehicleCustomer.setCity(customer.getCity());
			vehicleCustomer.setDistrict(customer.getDistrict());
			if(cities != null){
				CharSequence[] provinces = new CharSequence[cities.size()];
				for (int i = 0; i < cities.size(); i++) {
					provinces[i] = (CharSequence) cities.get(i).getValue();
				}
				if(StringUtil.isNotEmpty(customer.getProvince())){
					for(int i=0;i<provinces.length;i++){
						if(customer.getProvince().equals(provinces[i])){
							province_spinner.setSelection(i);
							if(StringUtil.isNotEmpty(customer.getCity())){
								CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
								for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
									citys[ii] = (CharSequence) cities.get(i).getChild().get(ii).getValue();
								}
								for(int j=0;j<citys.length;j++){
									if(customer.getCity().equals(citys[j])){
										city_spinner.setSelection(j);
										cityI = j;
										if(StringUtil.isNotEmpty(customer.getDistrict())){
											CharSequence[] countys = new CharSequence[cities.get(i).getChild().get(j).getChild().size()];
											for (int iii = 0; iii < cities.get(i).getChild().get(j).getChild().size(); iii++) {
												countys[iii] = (CharSequence) cities.get(i).getChild().get(j).getChild().get(iii).getValue();
											}
											for(int k=0;k<countys.length;k++){
												if(customer.getDistrict().equals(countys[k])){
													countyI = k;
													select(county_spinner,
															county_adapter, countys);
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
					//根据潜客资料设置省市县
					Customer firstCustomer = CustomerService.getInstance().getFirstByCustomer();
					if (firstCustomer != null) {
						if (StringUtil.isNotEmpty(firstCustomer.getProvince())) {
							for(int i=0;i<provinces.length;i++){
								if(firstCustomer.getProvince().equals(provinces[i])){
									province_spinner.setSelection(i);
									if(StringUtil.isNotEmpty(firstCustomer.getCity())){
										CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
										for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
											citys[ii] = (CharSequence) cities.get(i).getChild().get(ii).getValue();
										}
										for(int j=0;j<citys.length;j++){
											if(firstCustomer.getCity().equals(citys[j])){
												city_spinner.setSelection(j);
												cityI = j;
												if(StringUtil.isNotEmpty(firstCustomer.getDistrict())){
													CharSequence[] countys = new CharSequence[cities.get(i).getChild().get(j).getChild().size()];
													for (int iii = 0; iii < cities.get(i).getChild().get(j).getChild().size(); iii++) {
														countys[iii] = (CharSequence) cities.get(i).getChild().get(j).getChild().get(iii).getValue();
													}
													for(int k=0;k<countys.length;k++){
														if(firstCustomer.getDistrict().equals(countys[k])){
															countyI = k;
															select(county_spinner,
																	county_adapter, countys);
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
						if(StringUtil.isNotEmpty(App.getLoginUser().getCompanyProvince())){
							for(int i=0;i<provinces.length;i++){
								if(App.getLoginUser().getCompanyProvince().equals(provinces[i])){
									province_spinner.setSelection(i);
									if(StringUtil.isNotEmpty(App.getLoginUser().getCompanyCity())){
										CharSequence[] citys = new CharSequence[cities.get(i).getChild().size()];
										for (int ii = 0; ii < cities.get(i).getChild().size(); ii++) {
											citys[ii] = (CharSequence) cities.get(i).getChild().get(ii).getValue();
										}
										for(int j=0;j<citys.length;j++){
											int pos = App.getLoginUser().getCompanyCity().indexOf(citys[j].toString());
											if(pos > 0){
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
			if(StringUtil.isNotEmpty(customer.getAddress())){
				displayAddress.setText(customer.getAddress());
			}else{
				displayAddress.setText("");
			}
		}
	}

	/**
	 * Must be called before initData runs; pass 0 as vehicleCustomerId to load from the customer
	 * record alone.
	 */
	public void setCustomerId(Long customerId,Long vehicleCustomerId) {
		this.customerId = customerId;
		this.vehicleCustomerId = vehicleCustomerId;
	}

	/**
	 * Starts the age-group, default-campaign and profession requests. Each success saves the items
	 * locally and rebuilds the dialog names, and each failure rebuilds them from the local store.
	 * An empty result leaves the previous array.
	 */
	private void initBase() {
		//获取年龄组
		AgeGroupRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>(){
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				//获取成功后保存到本地
				List<AgeGroupDTO> ageGroupDTOs = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<AgeGroupDTO>>(){}.getType());
				if(ageGroupDTOs != null && ageGroupDTOs.size() > 0){
					List<String> ageGroupNameList = new ArrayList<String>();
					for(AgeGroupDTO ageGroupDTO : ageGroupDTOs){
						AgeGroupService.getInstance().save(ageGroupDTO.toAgeGroup());
						ageGroupNameList.add(ageGroupDTO.getName());
					}
					// The array is replaced as a whole, so a dialog that is already open keeps the
					// array it was given.
					ageGroupNames = ageGroupNameList.toArray(new String[ageGroupNameList.size()]);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				//获取失败
				List<AgeGroup> ageGroups = AgeGroupService.getInstance().loadAll();
				if(ageGroups != null && ageGroups.size() > 0){
					List<String> ageGroupNameList = new ArrayList<String>();
					for(AgeGroup ageGroup : ageGroups){
						ageGroupNameList.add(ageGroup.getName());
					}
					ageGroupNames = ageGroupNameList.toArray(new String[ageGroupNameList.size()]);
				}
			}
		});
		//获取营销活动
		if(customerId == 0){
			MarketingCampaignRemoteService.getInstance().getDefault(
					new AsyncCallBack<Response<String>>() {
	
						@Override
						public void onSuccess(Response<String> response) {
							super.onSuccess(response);
							// 获取成功
							Page<MarketingCampaignDTO> page = (Page<MarketingCampaignDTO>) Constants.GSON_SDF
									.fromJson(response.getData(),
											new TypeToken<Page<MarketingCampaignDTO>>() {
											}.getType());
							// A page total of zero clears the campaign text; the loop below then
							// finds no default to set.
							if(Long.valueOf(page.getTotal()) == 0L){
								textViewMarketingCampaign.setText("");
							}
							int cnt = 0;
							for (MarketingCampaignDTO marketingCampaignDTO : page
									.getData()) {
								MarketingCampaign marketingCampaign = marketingCampaignDTO
										.toMarketingCampaign();
								// Only the first campaign of the page is saved, and only while the
								// local campaign store is empty.
								if(cnt == 0){//营销活动保存一次就行
									if(MarketingCampaignService.getInstance().loadAll()!= null && MarketingCampaignService.getInstance().loadAll().size() == 0){
										MarketingCampaignService.getInstance().save(
												marketingCampaign);
									}
									cnt++;
								}
								
								// The first campaign flagged as default becomes the form's
								// campaign, and setMarketingCampaign keeps it so validate can copy
								// its id.
								if (marketingCampaign.getIsDefault() == true) {
									vehicleCustomer.setCampaignId(marketingCampaign.getId());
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
							// 获取失败
							List<MarketingCampaign> marketingCampaigns = MarketingCampaignService
									.getInstance().loadAll();
							if (marketingCampaigns != null
									&& marketingCampaigns.size() > 0) {
								// On failure the default is taken from the local store; only the
								// record's id and the label are set here.
								for (MarketingCampaign marketingCampaign : marketingCampaigns) {
									if (marketingCampaign.getIsDefault() == true) {
										vehicleCustomer.setCampaignId(marketingCampaign.getId());
										textViewMarketingCampaign.setText(marketingCampaign.getName());
										textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
										break;
									}
								}
							}
						}
					});
		}
		//获取职业
		ProfessionRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>(){
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				//获取成功后保存到本地
				List<ProfessionDTO> professionDTOs = Constants.GSON_SDF.fromJson(response.getData(), new TypeToken<List<ProfessionDTO>>(){}.getType());
				if(professionDTOs != null && professionDTOs.size() > 0){
					List<String> professionNameList = new ArrayList<String>();
					for(ProfessionDTO professionDTO : professionDTOs){
						ProfessionService.getInstance().save(professionDTO.toProfession());
						professionNameList.add(professionDTO.getName());
					}
					professionNames = professionNameList.toArray(new String[professionNameList.size()]);
				}
			}
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				//获取失败
				List<Profession> professions = ProfessionService.getInstance().loadAll();
				if(professions != null && professions.size() > 0){
					List<String> professionNameList = new ArrayList<String>();
					for(Profession profession : professions){
						professionNameList.add(profession.getName());
					}
					professionNames = professionNameList.toArray(new String[professionNameList.size()]);
				}
			}
		});

	}

	/**
	 * Stores the campaign whose id validate copies when the campaign label is non-empty.
	 */
	private void setMarketingCampaign(MarketingCampaign marketingCampaign) {
		this.marketingCampaign = marketingCampaign;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the results of the campaign and source screens by request code; a null intent,
		// as when a screen closes without a result, is ignored.
		super.onActivityResult(requestCode, resultCode, data);
		XLog.e("222222222222222222222");
		String marketingCampaignId = null;

		if (data == null) {
			return;
		}
		switch (requestCode) {
		case RESULT_CODE_MARKETING_CAMPAIGN:
			marketingCampaignId = data.getStringExtra("key_customer_campaign_id");
			if (marketingCampaignId == null) {
				UIUtil.toastLong("营销活动选择失败");
				return;
			}
			// The returned id must exist in the local campaign store; otherwise the choice is
			// rejected with a toast and the form keeps its previous campaign.
			marketingCampaign = MarketingCampaignService.getInstance().load(
					marketingCampaignId);
			if (marketingCampaign == null) {
				UIUtil.toastLong("营销活动选择失败");
				return;
			}
			// Picking the campaign that is already chosen toggles it off: the id becomes "" and
			// the label is emptied.
			if (vehicleCustomer.getCampaignId() != null && vehicleCustomer.getCampaignId().equals(marketingCampaignId)) {
				vehicleCustomer.setCampaignId("");
				textViewMarketingCampaign.setText("");
			} else {
				vehicleCustomer.setCampaignId(marketingCampaignId);
				textViewMarketingCampaign.setText(marketingCampaign.getName());
				textViewMarketingCampaign.setBackgroundColor(Color.WHITE);
			}
			break;
		case RESULT_CODE_MERGE_SOURCE:
			// Both the source and the sub-source must come back; the record stores them separately
			// and the label joins them with "-".
			String sourceReason = data.getStringExtra("sourcereason");
			String subSourceReason = data.getStringExtra("subsourcereason");
			if (sourceReason != null && subSourceReason != null) {
				vehicleCustomer.setSource1(sourceReason);
				vehicleCustomer.setSource2(subSourceReason);
				textViewCreateReason.setText(sourceReason+"-"+subSourceReason);
			} else {
				UIUtil.toastLong("客户来源选择失败，请重试");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			MobclickAgent.onPageStart("CustomerFormFragment"); // 手动统计页面
			MobclickAgent.onResume(getActivity()); // 统计时长
		} else {
			MobclickAgent.onPageEnd("CustomerFormFragment");
			MobclickAgent.onPause(getActivity());
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View view) {
		NBSEventTraceEngine.onClickEventEnter(view, this);
		Intent intent;
		switch (view.getId()) {
		case R.id.text_view_history_form_customer_info_fragment_age_group:
			// The dialog preselects the current age group if its name is in the list, and -1
			// leaves nothing selected.
			int ageGroupcheckedItem = -1;
			if (vehicleCustomer.getAge() != null) {
				for (int i = 0; i < ageGroupNames.length; i++) {
					if (ageGroupNames[i].equals(vehicleCustomer.getAge())) {
						ageGroupcheckedItem = i;
						break;
					}
				}
			}
			UIUtil.singleChoice(getActivity(), "选择年龄组", null, null, null, null,
					null, ageGroupNames, ageGroupcheckedItem,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int position) {
							textViewAgeGroup.setText(ageGroupNames[position]);
							vehicleCustomer
									.setAge(ageGroupNames[position]);
							arg0.dismiss();
						}
					});
			break;
		case R.id.text_view_history_form_customer_info_fragment_year:
			// An empty birthday opens the date picker; a filled one offers "取消选择", which clears
			// all three labels and the stored birthday, or "重新选择", which opens the picker again.
			// The month and day labels behave the same.
			if(textViewYear.getText().toString().equals("")){
				showBirthDayYear();
			} else {
				UIUtil.confirm(getActivity(), "提示", null, 
						"取消选择", 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								textViewYear.setText("");
								textViewMonth.setText("");
								textViewDay.setText("");
								vehicleCustomer.setBirthday(null);
							}
						},
						"重新选择",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showBirthDayYear();
							}
						});
			}
			break;
		case R.id.text_view_history_form_customer_info_fragment_month:
			if(textViewMonth.getText().toString().equals("")){
				showBirthDayYear();
			} else {
				UIUtil.confirm(getActivity(), "提示", null, 
						"取消选择", 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								textViewYear.setText("");
								textViewMonth.setText("");
								textViewDay.setText("");
								vehicleCustomer.setBirthday(null);
							}
						},
						"重新选择",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showBirthDayYear();
							}
						});
			}
			break;
		case R.id.text_view_history_form_customer_info_fragment_day:
			if(textViewDay.getText().toString().equals("")){
				showBirthDayYear();
			} else {
				UIUtil.confirm(getActivity(), "提示", null, 
						"取消选择", 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								textViewYear.setText("");
								textViewMonth.setText("");
								textViewDay.setText("");
								vehicleCustomer.setBirthday(null);
							}
						},
						"重新选择",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showBirthDayYear();
							}
						});
			}
			break;
		case R.id.text_view_history_form_customer_info_fragment_create_reason:
			// The source screen answers through onActivityResult with the request code for the
			// source pair.
			Intent createIntent = new Intent(getActivity(),HistoryFormSourceScreen.class);
			startActivityForResult(createIntent, RESULT_CODE_MERGE_SOURCE);
			break;
		case R.id.text_view_history_form_customer_info_fragment_marketing_campaign:
			// With a campaign id set, even "" after a toggle-off, the list is limited to the login
			// user's company and receives the current id; without one, any locally stored campaign
			// is enough to open it.
			if (vehicleCustomer.getCampaignId() != null) {
				List<MarketingCampaign> items = MarketingCampaignService.getInstance().loadAllByComapanyId(App.getLoginUser().getCompanyId());
				if (items.size() > 0) {
					intent = new Intent(getActivity(),MarketingCampaignListScreen.class);
					intent.putExtra("key_customer_campaign_id", vehicleCustomer.getCampaignId());
					startActivityForResult(intent, RESULT_CODE_MARKETING_CAMPAIGN);
				} else {
					UIUtil.toastCenter("暂无营销活动");
				}
			} else {
				if (MarketingCampaignService.getInstance().loadAll().size() > 0) {
					startActivityForResult(new Intent(getActivity(),
							MarketingCampaignListScreen.class),
							RESULT_CODE_MARKETING_CAMPAIGN);
				} else {
					UIUtil.toastCenter("暂无营销活动");
				}
			}
			break;
		case R.id.text_view_history_form_customer_info_fragment_profession:
			// Same preselection for the profession dialog: the index of the stored job, or -1 when
			// it is not listed.
			int professioncheckedItem = -1;
			if (vehicleCustomer.getJob() != null) {
				for (int i = 0; i < professionNames.length; i++) {
					if (professionNames[i].equals(vehicleCustomer.getJob())) {
						professioncheckedItem = i;
						break;
					}
				}
			}
			UIUtil.singleChoice(getActivity(), "选择职业", null, null, null, null,
					null, professionNames, professioncheckedItem,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int position) {
							textViewProfession.setText(professionNames[position]);
							vehicleCustomer
									.setJob(professionNames[position]);
							arg0.dismiss();
						}
					});
			break;
		case R.id.text_view_history_form_customer_info_fragment_buy_car_year:
			// The buy-date labels follow the birthday pattern, but clearing resets replaceBuyOn to
			// null so that validate requires the year and month again.
			if(textViewBuyCarYear.getText().toString().equals("")){
				showReplaceBuyOnYear();
			} else {
				UIUtil.confirm(getActivity(), "提示", null, 
						"取消选择", 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								textViewBuyCarYear.setText("");
								textViewBuyCarMonth.setText("");
								vehicleCustomer.setReplaceBuyOn(null);
							}
						},
						"重新选择",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								showReplaceBuyOnYear();
							}
						});
			}
			break;
		case R.id.text_view_history_form_customer_info_fragment_buy_car_month:
			if(textViewBuyCarMonth.getText().toString().equals("")){
				showReplaceBuyOnYear();
			} else {
				UIUtil.confirm(getActivity(), "提示", null, 
						"取消选择", 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								textViewBuyCarYear.setText("");
								textViewBuyCarMonth.setText("");
								vehicleCustomer.setReplaceBuyOn(null);
							}
						},
						"重新选择",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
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

	/**
	 * Opens the shared date dialog; save returns false and shows a toast for any date after
	 * today's midnight, and otherwise fills the three labels and the record's birthday.
	 */
	protected void showBirthDayYear() {
		UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date date) {
				// A date at exactly today's midnight is not after todayZero and is accepted; any
				// later moment is refused.
				if(date.after(todayZero)){
					UIUtil.toastLong("不能选择今日之后的日期！");
					return false;
				}else{
					textViewYear.setText(Constants.SDF_Y.format(date));
					textViewMonth.setText(Constants.SDF_M.format(date));
					textViewDay.setText(Constants.SDF_D.format(date));
					vehicleCustomer.setBirthday(date);
					return true;
				}
			}
		}, 0);
	}
	
	/**
	 * Buy-date picker: the extra argument is passed through to UIUtil.date. The accepted date is
	 * reduced to the first day of its month before being stored.
	 */
	protected void showReplaceBuyOnYear(){
		UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {
			@Override
			public boolean save(Date date) {
				if(date.after(todayZero)){
					UIUtil.toastLong("不能选择今日之后的日期！");
					return false;
				}else{
					textViewBuyCarYear.setText(Constants.SDF_Y.format(date));
					textViewBuyCarMonth.setText(Constants.SDF_M.format(date));
					// The year and month are read back from the formatted labels; Calendar months
					// start at 0, so a label of 7 becomes set(year, 6, 1), the first of July. The
					// hour and minutes stay those of the current time.
					int year = Integer.parseInt(textViewBuyCarYear.getText().toString());
					int month = Integer.parseInt(textViewBuyCarMonth.getText().toString());
					int day = 1;
					Calendar c = Calendar.getInstance();
					c.set(year, month-1, day);
					Date replaceBuyOnDate = c.getTime();
					vehicleCustomer.setReplaceBuyOn(replaceBuyOnDate);
					return true;
				}
			}
		}, 0, 2);
	}

	/**
	 * 加载省市县的spinner
	 */
	private void loadSpinner() {
		province_spinner.setPrompt("请选择省份");
		CharSequence[] province1s = new CharSequence[cities.size()];
		for (int i = 0; i < cities.size(); i++) {
			province1s[i] = (CharSequence) cities.get(i).getValue();
		}
		province_adapter = new ArrayAdapter<CharSequence>(getActivity(),
				R.layout.spinner_item, province1s);
		province_adapter
				.setDropDownViewResource(R.layout.spinner_dropdown_item);
		province_spinner.setAdapter(province_adapter);
		province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> adapterView,
							View view, int position, long id) {
						NBSEventTraceEngine.onItemSelectedEnter(view, position,
								this);
						// The first callback only records the position; a later one at a different
						// position marks a user pick. For example, stored 5 and new 3 sets
						// areaPicked, while a repeat of 5 leaves it unchanged.
						areaPicked |= provinceId != null && provinceId != position;
						provinceId = province_spinner.getSelectedItemPosition();
						strProvince = province_spinner.getSelectedItem()
								.toString();
						Log.v("test",
								"province: "
										+ province_spinner.getSelectedItem()
												.toString()
										+ provinceId.toString());
						city_spinner.setPrompt("请选择城市");
						// Cities of the selected province, taken by position, so the spinner order
						// must match the tree order.
						CharSequence[] city1s = new CharSequence[cities
								.get(provinceId).getChild().size()];
						for (int ii = 0; ii < cities.get(provinceId).getChild()
								.size(); ii++) {
							city1s[ii] = (CharSequence) cities.get(provinceId)
									.getChild().get(ii).getValue();
						}
						// Restores the city position recorded by the loading code, then clears it
						// so that later province changes start on the first city.
						select(city_spinner, city_adapter, city1s,cityI);//恢复上次选中的城市
						cityI = -1;
						city_spinner
								.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
									@Override
									public void onItemSelected(
											AdapterView<?> adapterView,
											View view, int position, long id) {
										NBSEventTraceEngine
												.onItemSelectedEnter(view,
														position, this);
										// Same first-callback rule for the city spinner, comparing
										// positions.
										areaPicked |= cityId != null && cityId != position;
										cityId = city_spinner
												.getSelectedItemPosition();
										strCity = city_spinner.getSelectedItem()
												.toString();
										Log.v("test",
												"city: "
														+ city_spinner
																.getSelectedItem()
																.toString()
														+ cityId.toString());
										county_spinner.setPrompt("请选择县区");

										// Counties come from the selected province and city
										// positions.
										CharSequence[] countys = new CharSequence[cities
												.get(provinceId).getChild()
												.get(cityId).getChild().size()];
										for (int ii = 0; ii < cities
												.get(provinceId).getChild()
												.get(cityId).getChild().size(); ii++) {
											countys[ii] = (CharSequence) cities
													.get(provinceId)
													.getChild().get(cityId)
													.getChild().get(ii)
													.getValue();
										}
										// The three-argument select restores countyI if the
										// loading code recorded one, and the reset on the next
										// line stops it from applying to later city changes.
										select(county_spinner, county_adapter,
												countys);//恢复上次选中的县区
										countyI = -1;
										county_spinner
												.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
													@Override
													public void onItemSelected(
															AdapterView<?> adapterView,
															View view,
															int position,
															long id) {
														NBSEventTraceEngine
																.onItemSelectedEnter(
																		view,
																		position,
																		this);
														// The county is compared by name rather than
														// position; the first callback only records the
														// name.
														areaPicked |= strCounty != null && !strCounty.equals(county_spinner.getSelectedItem().toString());
														strCounty = county_spinner
																.getSelectedItem()
																.toString();
														NBSEventTraceEngine
																.onItemSelectedExit();
													}

													@Override
													public void onNothingSelected(
															AdapterView<?> arg0) {
													}
												});
										NBSEventTraceEngine
												.onItemSelectedExit();
									}

									@Override
									public void onNothingSelected(
											AdapterView<?> arg0) {
									}
								});
						NBSEventTraceEngine.onItemSelectedExit();
					}

					public void onNothingSelected(AdapterView<?> adapterView) {
					}
				});
	}

	/**
	 * Puts a new adapter on the spinner and restores countyI when one is pending. The adapter
	 * argument is reassigned locally, so the caller's adapter field keeps its old value.
	 */
	private void select(Spinner spin, ArrayAdapter<CharSequence> adapter,
			CharSequence[] items) {
		adapter = new ArrayAdapter<CharSequence>(getActivity(),
				R.layout.spinner_item, items);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spin.setAdapter(adapter);
		
		try {
			if(countyI != -1){
				// An index outside the new adapter is caught and printed rather than stopping the
				// rebuild.
				spin.setSelection(countyI, true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same as above but restores the given position; -1 leaves the spinner on its first entry.
	 */
	private void select(Spinner spin, ArrayAdapter<CharSequence> adapter,
			CharSequence[] items,int pos) {
		adapter = new ArrayAdapter<CharSequence>(getActivity(),
				R.layout.spinner_item, items);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spin.setAdapter(adapter);
		if(pos != -1){
			try {
				spin.setSelection(pos, true);
			} catch (Exception e) {
				e.printStackTrace();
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
			Page<CitiesDTO> citiesPage = (Page<CitiesDTO>) Constants.GSON_SDF
					.fromJson(response.getData(),
							new TypeToken<Page<CitiesDTO>>() {
							}.getType());
			analyseCities(citiesPage.getData());
			Gson gson = new Gson();
			// Serialised through the instrumentation wrapper around Gson, under the same
			// preferences key that initData reads.
			String citiesJson = NBSGsonInstrumentation.toJson(gson, citiesPage);
			PreferencesUtil.putString("sp_cities_info_key", citiesJson);
			// Runs after the customer was loaded, so the spinners show first entries rather than
			// the stored area; areaPicked keeps validate from copying them.
			loadSpinner();
		}

		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}
	}

	/**
	 * 保存省市县数据
	 * 
	 * @param cities
	 */
	private void analyseCities(List<CitiesDTO> cities) {
		// Replaces the whole tree that loadSpinner and the listeners index into.
		this.cities = cities;
	}

		/**
		 * Attached in initView to the name field; it only clears the red error background after an
		 * edit.
		 */
		private TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
				//客户姓名
				editTextName.setBackgroundColor(Color.WHITE);
			}
		};

		//校验手机号
		private void validatePhone(){
			XLog.e("3333333333333333333");
			String phone = StringUtil.phoneNumber(StringUtil.stringFilter(editTextPhone.getText().toString().trim()));
			if (phone.length() < 6) {
				UIUtil.toastCenter("号码至少6位");
				editTextPhone.setBackgroundColor(Color.RED);
				editTextPhone.requestFocus();
			} else {
				editTextPhone.setBackgroundColor(Color.WHITE);
				//查询手机号客户是否存在
					Customer cus = CustomerService.getInstance().getByPhoneOwn(phone,null);
					// && binds tighter than ||, so this reads: cus is non-null and has either a
					// creator or an id.
					if (cus != null && cus.getCreator() != null || 
							cus != null && cus.getId() != null) {
						// The status label: "有效客户" and "申请战败" are both shown as an intent
						// customer, "订车申请战败" as an order customer, and any other status as
						// written.
						if(cus.getStatus().equals("有效客户")){
							UIUtil.toastCenter((cus.getRoleName()==null?"":cus.getRoleName())+cus.getConsultant()+"的"+"意向客户");
						}else if(cus.getStatus().equals("申请战败")){
							UIUtil.toastCenter((cus.getRoleName()==null?"":cus.getRoleName())+cus.getConsultant()+"的"+"意向客户");
						}else if(cus.getStatus().equals("订车申请战败")){
							UIUtil.toastCenter((cus.getRoleName()==null?"":cus.getRoleName())+cus.getConsultant()+"的"+"订车客户");
						}else{
							UIUtil.toastCenter((cus.getRoleName()==null?"":cus.getRoleName())+cus.getConsultant()+"的"+cus.getStatus());
						}
						editTextPhone.setBackgroundColor(Color.RED);
					} else {
						editTextPhone.setBackgroundColor(Color.WHITE);
						// Asked only when no local match exists; a match is reported if it is a
						// lead, or a customer of another consultant, and otherwise nothing is
						// shown.
						CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<Response<CustomerDTO>>(){
							@Override
							public void onSuccess(Response<CustomerDTO> response) {
								super.onSuccess(response);
								if(response != null && response.getData() != null){
									Customer customer = response.getData().toCustomer();
									// A lead is reported under its consultant, or the creator when
									// there is no consultant, or an empty name when both are
									// missing.
									if(customer.getType() != null && "线索".equals(customer.getType())){
										UIUtil.toastCenter((customer.getRoleName()==null?"":customer.getRoleName())+(customer.getConsultant()!=null?customer.getConsultant():customer.getCreator()==null?"":customer.getCreator())+"的"+"线索");
										editTextPhone.setBackgroundColor(Color.RED);
										XLog.e("44444444444444444444");
									} else if(customer.getConsultantId() != null && !customer.getConsultantId().equals(App.getLoginUser().getId())){
										String msg = "";
										if(customer.getStatus().equals("有效客户")){
											msg = (customer.getRoleName()==null?"":customer.getRoleName())+(customer.getConsultant()==null?"":customer.getConsultant())+"的"+"意向客户";
										}else if(customer.getStatus().equals("申请战败")){
											msg = (customer.getRoleName()==null?"":customer.getRoleName())+(customer.getConsultant()==null?"":customer.getConsultant())+"的"+"意向客户";
										}else if(customer.getStatus().equals("订车申请战败")){
											msg = (customer.getRoleName()==null?"":customer.getRoleName())+(customer.getConsultant()==null?"":customer.getConsultant())+"的"+"订车客户";
										}else{
											msg = (customer.getRoleName()==null?"":customer.getRoleName())+(customer.getConsultant()==null?"":customer.getConsultant())+"的"+customer.getStatus();
										}
										UIUtil.toastCenter(msg);
										editTextPhone.setBackgroundColor(Color.RED);
									} else {
										XLog.e("555555555555555555");
									}
								}
							}
							@Override
							public void onFailure(Throwable t, int errorNo, String strMsg) {
								super.onFailure(t, errorNo, strMsg);
								// Failures are only logged with their error number and message,
								// and the field colour stays as set above.
								XLog.e("成交客户修改手机号查重错误"+errorNo+strMsg);
								//客户不存在
								if(strMsg.contains("客户不存在")){
								}
							}
						});
					}
			}
		}
}
