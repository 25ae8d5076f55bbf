package cn.obrotec.sa.ui.fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 客户表单Fragment
 *
 */

@NBSInstrumented
public class CustomerFormFragment extends StateFragment implements View.OnClickListener {

    /**
     * Customer that the form edits. The new-customer path writes defaults into this field without
     * assigning it, so it must already be non-null when initData runs. The edit path replaces it
     * with the stored record.
     */
    private Customer customer;

    /**
     * 线索
     */
    private SaleLead saleLead;
    /**
     * Province tree parsed from the cached JSON or fetched remotely; null until one of them
     * succeeds. Each index here must match the row with the same index in the province spinner.
     */
    List<CitiesDTO> cities;
    
    private MarketingCampaign marketingCampaign;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_name)
    private EditText editTextName;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_phone)
    private EditText editTextPhone;
    @InjectView(R.id.radio_button_customer_form_new_info_fragment_male)
    private RadioButton radioButtonMale;
    @InjectView(R.id.radio_button_customer_form_new_info_fragment_female)
    private RadioButton radioButtonFemale;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_age_group)
    private TextView textViewAgeGroup;

	@InjectView(R.id.edit_text_customer_form_new_info_fragment_backup_phone)
	private EditText editTextBackupPhone;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_remark)
    private EditText editTextRemark;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_profession)
    private TextView textViewProfession;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_pre_pay_mode)
    private TextView textViewPrePayMode;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_pre_order)
    private TextView textViewPreOrder;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_quoteInfo)
    private EditText editTextQuoteInfo;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_promotion)
    private EditText editTextPromotion;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_month)
    private TextView textViewBuyCarMonth;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_year)
    private TextView textViewBuyCarYear;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car)
    private TextView textViewBuyCar;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_compare_car)
    private EditText editTextCompareCar;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_mileage)
    private EditText editTextMileage;
    @InjectView(R.id.linear_layout_customer_form_new_info_fragment_buy_car)
    private LinearLayout linearLayoutBuyCar;

    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_city)
    private Spinner city_spinner;
    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_county)
    private Spinner county_spinner;
    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_province)
    private Spinner province_spinner;
    private ArrayAdapter<CharSequence> county_adapter;
    
    @InjectView(R.id.text_view_customer_form_new_info_fragment_marketing_campaign)
    private TextView textViewMarketingCampaign;
    @InjectView(R.id.radio_button_customer_form_new_info_fragment_replacement_yes)
    private RadioButton radioButtonReplacementYes;
    @InjectView(R.id.radio_button_customer_form_new_info_fragment_replacement_no)
    private RadioButton radioButtonReplacementNo;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_day)
    private TextView textViewDay;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_month)
    private TextView textViewMonth;
    @InjectView(R.id.linear_layout_customer_form_new_info_fragment_replacement_car_type)
    private LinearLayout linearLayoutReplacementCarType;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_car_type)
    private EditText editTextReplacementCarType;
    
    @InjectView(R.id.image_view_customer_form_new_fragment_attention)
    private ImageView imageViewAttention;
    @InjectView(R.id.linear_layout_customer_form_new_info_fragment_replacement_mileage)
    private LinearLayout linearLayoutMileage;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_backupCarType)
    private TextView textViewBackupCarType;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_create_reason)
    private TextView textViewCreateReason;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_phone_red)
    private TextView textViewPhoneRed;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_weixin)
    private EditText editTextWeixin;
	@InjectView(R.id.edit_text_customer_form_new_info_fragment_address)
	private EditText displayAddress;

    /**
     * A second load of the same customer id, kept apart from customer.
     */
    private Customer customerAttention;

    /**
     * These hold the custName, custPhone and carType extras. Later locals with the same names
     * shadow them and do not change them.
     */
    private String phone;
    private String name;
    private String carType;

    private String backupPhone;
    private Serial backupCarType;
    private SerialModel backbupSerialModelChoosed;
    /**
     * Set to 1 for a new customer. On edit it starts from 0 and becomes 2 for "置换" and 1
     * otherwise, including null.
     */
    private int initReplaceNo;

    /**
     * Values as they were when the form was filled, before any user edits. originalPhone is only
     * set from a sale lead.
     */
    private String originalPhone;
    private String originalSerial;
    private String originalSerialModel;
    private Serial serial;
    private SerialModel serialModelChoosed;
    /**
     * Index of the matched city within the selected province's child list. It stays unchanged when
     * no city matches.
     */
    int cityI;
    
    /**
     * Fills the form once the views are injected. A customer id of 0 means a new customer, seeded
     * from defaults and optionally from a sale lead; any other id loads that stored customer for
     * editing. The intent extras are applied first, so the later sources overwrite them.
     */
    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);


        // Defaults to 0 when the extra is absent.
        introuduceHistoryId=getActivity().getIntent().getLongExtra("key_from_introuduce_history_id",0L);

        // 修改时，如网络状况不好不能修改手机号
        Long customerId=getActivity().getIntent().getLongExtra("key_customer_id", 0L);

        // Only an existing customer can have its phone locked. When the network is poor the field
        // cannot take focus by touch, is greyed, and a tap only shows a toast.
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



        name = getActivity().getIntent().getExtras().getString("custName");
        phone = getActivity().getIntent().getExtras().getString("custPhone");
        carType=getActivity().getIntent().getExtras().getString("carType");
        
        if(name != null && !"".equals(name)) {
        	editTextName.setText(name);
        }
        if(phone != null && !"".equals(phone)) {
        	editTextPhone.setText(phone);
        	// The deal-new screen passes a phone that must stay read-only. Every other caller gets
        	// the phone validated right away.
        	if(!getActivity().isFinishing()) {
        		if(getFromFlag() != null && getFromFlag().equals("CustomerFormDealNewScreen")) {
        			editTextPhone.setEnabled(false);
        		} else {
        			editTextPhone.setEnabled(true);
                    validatePhone(1, null);
        		}
        	}
        }


        // Any failure here, whether malformed JSON or a missing key that leaves a null page, falls
        // back to a null list and a remote fetch.
        try {
            String sssss = PreferencesUtil.getString("sp_cities_info_key");
            cities = ((Page<CitiesDTO>) Constants.GSON_SDF.fromJson(sssss, new TypeToken<Page<CitiesDTO>>() {}.getType())).getData();
        } catch (Exception e) {
			e.printStackTrace();
			cities = null;
            CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
        }
        
        // The spinner is built from the cache only when it has at least one province; an empty
        // cache is treated like a missing one.
        if(cities != null && cities.size() > 0){
            loadSpinner();
        }else{
            CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
        }

        // Midnight today in local time, e.g. 14:35:20.123 becomes 00:00:00.000 on the same day.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        todayZero = c.getTime();

        // These extras run after custName and custPhone, so they win. Any non-null phone is
        // applied, even an empty one, but a name only when it is non-empty.
        String phone = getActivity().getIntent().getStringExtra("key_customer_phone");
        if(phone != null) {
            editTextPhone.setText(phone);
        }
        String name = getActivity().getIntent().getStringExtra("key_customer_name");
        if(StringUtil.isNotEmpty(name)) {
            editTextName.setText(name);
        }
        customerId = getActivity().getIntent().getLongExtra("key_customer_id", 0L);
        XLog.d("~~~~~~~~~~~~~~ HAILANG CustomerFormFragment initData customerId="+customerId);
		// New customer: sex, status, creation time, follow-up user and "不置换" get defaults. The
		// replacement fields start disabled, with their labels in side_bar colour.
		if (customerId == 0) {
			customer.setSex("男");
			customer.setStatus("有效客户");
			customer.setCreatedOn(new Date());
			// 设定默认跟进人为登陆人
			if (App.getUser_2() != null) {
				customer.setUser(App.getUser_2());
				customer.setConsultant(App.getUser_2().getName());
				customer.setConsultantId(App.getUser_2().getId());
			}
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
				// Province names in the same order as cities, so index ij in this array, in cities
				// and in the spinner all refer to the same province.
				CharSequence[] provinces = new CharSequence[cities.size()];
				for (int id = 0; id < cities.size(); id++) {
					provinces[id] = cities.get(id).getValue();
				}

				if (cc != null) {
					if (StringUtil.isNotEmpty(cc.getProvince())) {
						XLog.d("city 1" +  cc.getProvince());
						for (int ij = 0; ij < provinces.length; ij++) {
							if (cc.getProvince().equals(provinces[ij])) {
								province_spinner.setSelection(ij);
								if (StringUtil.isNotEmpty(cc.getCity())) {
									CharSequence[] citys = new CharSequence[cities.get(ij).getChild().size()];
									for (int ii = 0; ii < cities.get(ij).getChild().size(); ii++) {
										citys[ii] = ((CitiesDTO) cities.get(ij).getChild().get(ii)).getValue();
									}
									// The loop does not break, so if a name appears twice, the
									// last match sets the selection.
									for (int j = 0; j < citys.length; j++) {
										if (cc.getCity().equals(citys[j])) {
											city_spinner.setSelection(j);
											cityI = j;
											if (StringUtil.isNotEmpty(cc.getDistrict())) {
												CharSequence[] countys = new CharSequence[((CitiesDTO) cities.get(ij).getChild().get(j)).getChild().size()];
												for (int iii = 0; iii < ((CitiesDTO) cities.get(ij).getChild().get(j)).getChild().size(); iii++) {
													countys[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(ij).getChild().get(j)).getChild().get(iii)).getValue();
												}
												for (int k = 0; k < countys.length; k++) {
													if (cc.getDistrict().equals(countys[k])) {
														countyI = k;
														// The county adapter is loaded with this city's
														// districts first, so that index k refers to the
														// right list.
														select(county_spinner, county_adapter, countys);
														county_spinner.setSelection(k);
													}
												}
											}
										}
									}
								} else {
									// Province known but no city: the city spinner is initialised
									// for province ij only.
									initCitySpinnerWhenCityIsNull(ij);
								}
							}
						}
					}
				} else {
					if (StringUtil.isNotEmpty(App.getUser_2().getCompanyProvince())) {
						for (int ij = 0; ij < provinces.length; ij++) {
							if (App.getUser_2().getCompanyProvince().equals(provinces[ij])) {
								province_spinner.setSelection(ij);
								if (StringUtil.isNotEmpty(App.getUser_2().getCompanyCity())) {
									CharSequence[] citys = new CharSequence[cities.get(ij).getChild().size()];
									for (int ii = 0; ii < cities.get(ij).getChild().size(); ii++) {
										citys[ii] = ((CitiesDTO) cities.get(ij).getChild().get(ii)).getValue();
									}
									for (int j = 0; j < citys.length; j++) {
										// indexOf > 0 matches only when the spinner city name
										// appears after the first character of the company city.
										// For example, company city "AB" matches city "B" (index
										// 1), but "B" does not match "B" (index 0).
										if(App.getUser_2().getCompanyCity().indexOf(citys[j].toString()) > 0) {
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

            // && binds tighter than ||. This reads as: a remote lead id, or a local lead id other
            // than -1.
            if (saleleadId != null|| saleleadLocalId != null && saleleadLocalId != -1) {

                if (saleleadId != null){
                    saleLead = SaleLeadService.getInstance().getRemoteId(saleleadId);

                    customer.setSaleleadId(saleleadId);
                }

                // When both ids are present, the local record is loaded second and replaces the
                // remote one.
                if (saleleadLocalId != null && saleleadLocalId != -1 ){
                    saleLead = SaleLeadService.getInstance().load(saleleadLocalId);
                }

                if (saleLead != null) {
                    if (saleLead.getName() != null) {
                        editTextName.setText(saleLead.getName());
                    }
                    if (saleLead.getPhone() != null) {
                        editTextPhone.setText(saleLead.getPhone());
                        originalPhone=saleLead.getPhone();
                    }
                    // The merge source must split on "-" into exactly two parts: "A-B" passes,
                    // "A-B-C" is skipped. Source fields are copied only when that pair exists in
                    // SourceService.
                    if(!TextUtils.isEmpty(saleLead.getMergeSource()) && saleLead.getMergeSource().split("-").length == 2){
                        if(SourceService.getInstance().loadBySource(saleLead.getMergeSource().split("-")[0], saleLead.getMergeSource().split("-")[1]) != null) {
                            textViewCreateReason.setText(saleLead.getMergeSource());

                            customer.setSource1(saleLead.getSource1());
                            customer.setSource2(saleLead.getSource2());

                            // Rebuilt from source1 and source2 rather than copied from the lead's
                            // merge source.
                            customer.setMergeSource(saleLead.getSource1()+"-"+saleLead.getSource2());
                        }
                        // Leads from these import sources, or a "微店" lead with a create source,
                        // keep their source locked and greyed.
                        if (saleLead.getMergeSource().split("-")[0].equals("主机厂/集团导入") || saleLead.getMergeSource().split("-")[0].equals("系统对接") || (!TextUtils.isEmpty(saleLead.getCreateSource()) && saleLead.getMergeSource().split("-")[1].equals("微店"))){
                            textViewCreateReason.setTextColor(getResources().getColor(R.color.colorUnable));
                            textViewCreateReason.setClickable(false);
                        }else{
                            textViewCreateReason.setTextColor(getResources().getColor(R.color.dark_gray));
                            textViewCreateReason.setClickable(true);
                        }
                    }

                    // A serial id on the lead enables the model picker.
                    if (StringUtil.isNotEmpty(saleLead.getSerialId())) {
                        XLog.d("CustomerFormFragment initData saleLead.getSerialId="+saleLead.getSerialId());
                        serial = SerialService.getInstance().load(saleLead.getSerialId());
                        customer.setSerialId(saleLead.getSerialId());
                        textViewSerialModel.setEnabled(true);
                        textViewSerialModelLable.setTextColor(getResources().getColor(R.color.dark_gray));
                    }else{
                        XLog.d("CustomerFormFragment initData saleLead.getSerialId is empty");
                    }

                    if (serial != null && StringUtil.isNotEmpty(serial.getName())) {
                        textViewSerial.setText(serial.getName());
                    } else {
                        if (StringUtil.isNotEmpty(saleLead.getSerial())) {
                            textViewSerial.setText(saleLead.getSerial());
                        }
                    }

                    // Fallback lookup by the displayed serial name. If that also fails, the model
                    // is switched to free choice.
                    if (serial == null && StringUtil.isNotEmpty(textViewSerial.getText().toString())) {
                        serial = SerialService.getInstance().getByName(textViewSerial.getText().toString());
						if (serial == null) {
							XLog.d("CustomerFormFragment initData 2 serial= null" );
							setEditInfoSerialModeCanChoosed();
                        }
                    }

                    if (StringUtil.isNotEmpty(saleLead.getSerialModelId())||StringUtil.isNotEmpty(saleLead.getYearName())) {

                    }

                    if (StringUtil.isNotEmpty(saleLead.getYearName())) {
                        textViewSerialModel.setText(saleLead.getYearName());
                        textViewSerialModelLable.setTextColor(getResources().getColor(R.color.dark_gray));
                        // The model picker is enabled only when the year name resolves to a stored
                        // model.
                        serialModelChoosed = SerialModelService.getInstance().getByName(saleLead.getYearName());
                        if(serialModelChoosed != null){
                            textViewSerialModel.setEnabled(true);
						}
					}

					XLog.d("转换意向客户 初始化时 serialModelChoosed=null:" + (serialModelChoosed == null) + ",serial=null:"
							+ (serial == null));

					if (StringUtil.isNotEmpty(saleLead.getBackupPhone())) {
						editTextBackupPhone.setText(saleLead.getBackupPhone());
					} else {
						editTextBackupPhone.setText("");
					}

                    // A null sex defaults to "男". Any value other than "男" checks the female
                    // button.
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

                    if (saleLead.getPrePayMode() != null) {
                        // The stored mode is an index into prePayModeNames and must lie within its
                        // bounds. The same holds for preOrder below.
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
                                            citys[ii] = ((CitiesDTO) cities.get(ij).getChild().get(ii)).getValue();
                                        }
                                        for (int j = 0; j < citys.length; j++) {
                                            if (saleLead.getCity().equals(citys[j])) {
                                                city_spinner.setSelection(j);
                                                cityI = j;
                                                if (StringUtil.isNotEmpty(saleLead.getDistrict())) {
                                                    CharSequence[] countys = new CharSequence[((CitiesDTO) cities.get(ij).getChild().get(j)).getChild().size()];
                                                    for (int iii = 0; iii < ((CitiesDTO) cities.get(ij).getChild().get(j)).getChild().size(); iii++) {
                                                        countys[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(ij).getChild().get(j)).getChild().get(iii)).getValue();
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
                            if (cc != null) {
                                if (StringUtil.isNotEmpty(cc.getProvince())) {
                                    for (int ij = 0; ij < provinces.length; ij++) {
                                        if (cc.getProvince().equals(provinces[ij])) {
                                            province_spinner.setSelection(ij);
                                            if (StringUtil.isNotEmpty(cc.getCity())) {
                                                CharSequence[] citys = new CharSequence[cities.get(ij).getChild().size()];
                                                for (int ii = 0; ii < cities.get(ij).getChild().size(); ii++) {
                                                    citys[ii] = ((CitiesDTO) cities.get(ij).getChild().get(ii)).getValue();
                                                }
                                                for (int j = 0; j < citys.length; j++) {
                                                    if (cc.getCity().equals(citys[j])) {
                                                        city_spinner.setSelection(j);
                                                        cityI = j;
                                                        if (StringUtil.isNotEmpty(cc.getDistrict())) {
                                                            CharSequence[] countys = new CharSequence[((CitiesDTO) cities.get(ij).getChild().get(j)).getChild().size()];
                                                            for (int iii = 0; iii < ((CitiesDTO) cities.get(ij).getChild().get(j)).getChild().size(); iii++) {
                                                                countys[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(ij).getChild().get(j)).getChild().get(iii)).getValue();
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
                                // Same rule as above: the company city must contain the spinner
                                // city after its first character.
                                if (StringUtil.isNotEmpty(App.getUser_2().getCompanyProvince())) {
                                    for (int ij = 0; ij < provinces.length; ij++) {
                                        if (App.getUser_2().getCompanyProvince().equals(provinces[ij])) {
                                            province_spinner.setSelection(ij);
                                            if (StringUtil.isNotEmpty(App.getUser_2().getCompanyCity())) {
                                                CharSequence[] citys = new CharSequence[cities.get(ij).getChild().size()];
                                                for (int ii = 0; ii < cities.get(ij).getChild().size(); ii++) {
                                                    citys[ii] = ((CitiesDTO) cities.get(ij).getChild().get(ii)).getValue();
                                                }
                                                for (int j = 0; j < citys.length; j++) {
                                                    int pos=App.getUser_2().getCompanyCity().indexOf(citys[j].toString());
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
                        // A missing address clears the field, so no text carries over from
                        // earlier.
                        displayAddress.setText(saleLead.getAddress());
                    } else {
                        displayAddress.setText("");
                    }
				}

				// The lead's remote id, when present, replaces the saleleadId set above.
				if (saleLead != null && StringUtil.isNotEmpty(saleLead.getRemoteId())) {
					customer.setSaleleadId(saleLead.getRemoteId());
				}

			}

		} else {

			// Edit path: the record is loaded by id, and most fields are skipped for a deal
			// (isDeal).
			textViewWillingLevel_.setTextColor(getResources().getColor(R.color.enable_color));
			customer = CustomerService.getInstance().load(customerId);
			customerAttention = CustomerService.getInstance().load(customerId);

			if (customer != null && customer.getRemoteId() == null) {

			}

			if (customer != null) {
				editTextName.setText(customer.getName());
			}

			// The phone as loaded is kept in backupPhone.
			backupPhone = customer.getPhone();
			editTextPhone.setText(customer.getPhone());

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

			// Any exception in this check is swallowed, for example from a null or dash-less merge
			// source, and the label keeps its colour and clickability.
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

			textViewWillingLevel.setText(customer.getWillingLevel());

			if (!isDeal){
                // "未知" is treated like an empty value for serial, model and backup car.
                if (StringUtil.isNotEmpty(customer.getSerial()) && !customer.getSerial().equals("未知")) {
                    originalSerial = customer.getSerial();
					textViewSerial.setText(customer.getSerial());
					serial = SerialService.getInstance().getByName(customer.getSerial());
					setEditInfoSerialModeCanChoosed();
				} else {
					originalSerial = "";
				}
				if (StringUtil.isNotEmpty(customer.getYearName()) && !customer.getYearName().equals("未知")) {
					originalSerialModel = customer.getYearName();
					textViewSerialModel.setText(customer.getYearName());
					serialModelChoosed = SerialModelService.getInstance().getByName(customer.getYearName());
					if (serialModelChoosed == null) {
						// When the year name does not resolve to a stored model, or is empty, the
						// model is taken from the model stat instead.
						analyModelStat(customer.getModelStat());
					}
				} else {
					analyModelStat(customer.getModelStat());
				}
				if (StringUtil.isNotEmpty(customer.getBackupModelStat()) && !customer.getBackupModelStat().equals("未知")) {
					// The backup car text splits on " 20". Before it is the serial name; the
					// second piece with "20" put back in front is the model name. Example: "S 2018
					// X" gives serial "S" and model "2018 X".
					backupCarType = SerialService.getInstance().getByName(customer.getBackupModelStat().split(" 20")[0]);
					if (backupCarType != null) {
						customer.setBackupCarTypeId(backupCarType.getId());
					}
					if (customer.getBackupModelStat().split(" 20").length > 1) {
						backbupSerialModelChoosed = SerialModelService.getInstance().getByName("20"+customer.getBackupModelStat().split(" 20")[1]);
					}
					textViewBackupCarType.setText(customer.getBackupModelStat());
				}

				// Same index rule as for the sale lead: values must lie within the name arrays.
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

			if (StringUtil.isNotEmpty(customer.getJob())) {
				textViewProfession.setText(customer.getJob());
			}

			// 客户意向度操作置灰
			textViewWillingLevel.setOnClickListener(null);
			textViewWillingLevel.setTextColor(getResources().getColor(R.color.gray));

			textViewPhoneRed.setVisibility(View.INVISIBLE);
			if (!isDeal) {
				textViewWillingRed.setVisibility(View.INVISIBLE);
			}
			if(customer.getReplace() != null) {
				if(customer.getReplace().equals("置换")) {
					// Two steps for "置换", so initReplaceNo ends at 2 here.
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
					// A value other than "置换" is normalised to "不置换", and the replacement fields
					// are cleared and disabled.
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
			// One birthday date fills three fields: year, month and day.
			if(customer.getBirthday() != null) {
				textViewYear.setText(Constants.SDF_Y.format(customer.getBirthday()));
				textViewMonth.setText(Constants.SDF_M.format(customer.getBirthday()));
				textViewDay.setText(Constants.SDF_D.format(customer.getBirthday()));
			}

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
									citys[ii] = ((CitiesDTO) cities.get(ij).getChild().get(ii)).getValue();
								}
								for (int j = 0; j < citys.length; j++) {
									if (customer.getCity().equals(citys[j])) {
										city_spinner.setSelection(j);
										cityI = j;
										if (StringUtil.isNotEmpty(customer.getDistrict())) {
											CharSequence[] countys = new CharSequence[((CitiesDTO) cities.get(ij).getChild().get(j)).getChild().size()];
											for (int iii = 0; iii < ((CitiesDTO) cities.get(ij).getChild().get(j)).getChild().size(); iii++) {
												countys[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(ij).getChild().get(j)).getChild().get(iii)).getValue();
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
					if (cc != null) {
						if (StringUtil.isNotEmpty(cc.getProvince())) {
							for (int ij = 0; ij < provinces.length; ij++) {
								if (cc.getProvince().equals(provinces[ij])) {
									province_spinner.setSelection(ij);
									if (StringUtil.isNotEmpty(cc.getCity())) {
										CharSequence[] citys = new CharSequence[cities.get(ij).getChild().size()];
										for (int ii = 0; ii < cities.get(ij).getChild().size(); ii++) {
											citys[ii] = ((CitiesDTO) cities.get(ij).getChild().get(ii)).getValue();
										}
										for (int j = 0; j < citys.length; j++) {
											if (cc.getCity().equals(citys[j])) {
												city_spinner.setSelection(j);
												cityI = j;
												if (StringUtil.isNotEmpty(cc.getDistrict())) {
													CharSequence[] countys = new CharSequence[((CitiesDTO) cities.get(ij).getChild().get(j)).getChild().size()];
													for (int iii = 0; iii < ((CitiesDTO) cities.get(ij).getChild().get(j)).getChild().size(); iii++) {
														countys[iii] = ((CitiesDTO) ((CitiesDTO) cities.get(ij).getChild().get(j)).getChild().get(iii)).getValue();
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
						if (StringUtil.isNotEmpty(App.getUser_2().getCompanyProvince())) {
							for (int ij = 0; ij < provinces.length; ij++) {
								if (App.getUser_2().getCompanyProvince().equals(provinces[ij])) {
									province_spinner.setSelection(ij);
									if (StringUtil.isNotEmpty(App.getUser_2().getCompanyCity())) {
										CharSequence[] citys = new CharSequence[cities.get(ij).getChild().size()];
										for (int ii = 0; ii < cities.get(ij).getChild().size(); ii++) {
											citys[ii] = ((CitiesDTO) cities.get(ij).getChild().get(ii)).getValue();
										}
										for (int j = 0; j < citys.length; j++) {
											int pos = App.getUser_2().getCompanyCity().indexOf(citys[j].toString());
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
			// Defeated customers ("战败客户") have no attention toggle. A null attention shows as not
			// attended.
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

			// Runs after every field is filled, so the deal state greys out what was just set.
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
				// Any edit clears the background colour set on a failed check.
				editTextName.setBackgroundColor(Color.WHITE);
				selectionStart = editTextName.getSelectionStart();
				selectionEnd = editTextName.getSelectionEnd();
				int len = s.toString().length()-25;
				if (temp.length() > 25) {
					if(selectionStart-len >= 0) {
						s.delete(selectionStart-len, selectionEnd);
						selectionStart = selectionStart-len;
						selectionEnd = selectionEnd-len;
						editTextName.setText(s);
						editTextName.setSelection(selectionEnd);
					} else {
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

		// Applied again for the deal-new screen, even when no phone extra was given or the
		// activity is finishing.
		if(null!=getFromFlag()&&getFromFlag().equals("CustomerFormDealNewScreen")) {
			XLog.d("增换购后 电话不可编辑哦~uuu~");
			editTextPhone.setEnabled(false);
		}else{
			XLog.d("999888");
		}

		// Called last, after all fields and the replacement state are filled.
		initBaseHandler();
	}

}
