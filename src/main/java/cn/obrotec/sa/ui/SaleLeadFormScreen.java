/*
 * Runs the form for creating or editing a sales lead. initView sets input limits and listeners.
 * initData then fills the form: blank when key_customer_id is absent or 0, or from the stored
 * SaleLead with that id. It preselects province, city and county from the lead, from the first
 * customer record, or from the logged-in user's company region. The region tree comes from a JSON
 * cache in preferences or from CitiesRemoteService, and loadSpinner chains three spinners whose
 * listeners rebuild each lower level, consuming the pending indexes cityI and countyI. Saving goes
 * through validatePhone, which checks local leads, local customers and a remote customer query
 * before saveCustomer stores the lead locally and uploads it. Picker screens report back through
 * onActivityResult, keyed by the request-code fields.
 */
package cn.obrotec.sa.ui;

import android.content.Context;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.Profession;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.SerialModel;
import cn.obrotec.sa.dto.base.CitiesDTO;
import cn.obrotec.sa.dto.base.ModelDTO;
import cn.obrotec.sa.dto.base.ProfessionDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.base.CitiesRemoteService;
import cn.obrotec.sa.remote.service.base.ProfessionRemoteService;
import cn.obrotec.sa.remote.service.base.SerialRemoteService;
import cn.obrotec.sa.remote.service.contact.SaleLeadRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.base.ProfessionService;
import cn.obrotec.sa.service.base.SerialModelService;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.dialog.PreDialog;
import cn.obrotec.sa.util.HideSoftInputUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import roboguice.inject.InjectView;

/**
 * 线索表单页面
 */
@NBSInstrumented
public class SaleLeadFormScreen extends Screen implements TraceFieldInterface {
	
	/**
	 * Request code shared by the brand list and the serial list; onActivityResult treats either
	 * return the same way.
	 */
	private final int RESULT_CODE_SERIAL = 0;
	
	/**
	 * Mode passed to validatePhone: the focus-change mode only checks the number, while the save
	 * mode also calls saveCustomer when the remote check clears the number or fails.
	 */
	private final int PHONE_VALIDATE_FOCUS_CHANGE = 1;
	private final int PHONE_VALIDATE_SAVE = 2;
	
	/**
	 * Set true by a successful remote customer query and reset to false by every edit of the phone
	 * text for a new lead.
	 */
	private boolean hasValidated = false;
	
	private Context context;

	@InjectView(R.id.text_view_salelead_form_screen_serial)
	private TextView textViewSerial;
	
	@InjectView(R.id.text_view_salelead_form_screen_profession)
	private TextView textViewProfession;
	
	@InjectView(R.id.edit_text_salelead_form_screen_phone)
	private EditText editTextPhone;

	@InjectView(R.id.edit_text_salelead_form_screen_name)
	private EditText editTextName;

	@InjectView(R.id.radio_button_salelead_form_screen_male)
	private RadioButton radioButtonMale;

	@InjectView(R.id.radio_button_salelead_form_screen_female)
	private RadioButton radioButtonFemale;

	@InjectView(R.id.radio_group_salelead_form_screen_sex)
	private RadioGroup radioGroupSex;
	
	@InjectView(R.id.spinner_text_view_salelead_form_screen_province)
	private Spinner province_spinner;

	@InjectView(R.id.spinner_text_view_salelead_form_screen_city)
	private Spinner city_spinner;

	@InjectView(R.id.spinner_text_view_salelead_form_screen_county)
	private Spinner county_spinner;
	
	@InjectView(R.id.text_view_salelead_form_screen_phone_)
	private TextView textViewPhone_;
	
	@InjectView(R.id.edit_text_salelead_form_screen_address)
	private EditText displayAddress;
	
	@InjectView(R.id.edit_text_salelead_form_screen_backup_phone)
	private EditText editTextBackupPhone;
	
	@InjectView(R.id.edit_text_salelead_form_screen_weixin)
	private EditText editTextWeixin;
	
	@InjectView(R.id.text_view_salelead_form_screen_pre_pay_mode)
	private TextView textViewPrePayMode;
	
	@InjectView(R.id.text_view_salelead_form_screen_pre_order)
	private TextView textViewPreOrder;
	
	@InjectView(R.id.edit_text_salelead_form_screen_quoteInfo)
	private EditText editTextQuoteInfo;
	
	@InjectView(R.id.edit_text_salelead_form_screen_promotion)
	private EditText editTextPromotion;

	@InjectView(R.id.edit_text_salelead_form_screen_remark)
	private EditText editTextRemark;

	@InjectView(R.id.salelead_buy_info_btn)
	private ImageButton mBuyInfo_btn;

	@InjectView(R.id.salelead_buy_info_lay)
	private LinearLayout mBuyInfo_lay;

	/**
	 * select receives city_adapter and county_adapter but builds its own adapter in its parameter,
	 * so the city and county spinners show adapters created inside select, not these fields.
	 */
	private ArrayAdapter<CharSequence> province_adapter, city_adapter,
			county_adapter;
	/**
	 * Names of the latest province, city and county selections; strCounty stays null until the
	 * first county callback, which lets that callback tell an automatic selection from a user
	 * change.
	 */
	private String strProvince, strCity, strCounty;
	/**
	 * Positions of the latest province and city selections; null until each spinner's first
	 * callback, so that first callback never sets areaPicked.
	 */
	private Integer provinceId, cityId;

	/**
	 * Region tree: each entry has a name (getValue) and a child list of cities, and each city has
	 * a child list of counties; null while the cache is unreadable and the remote list has not
	 * arrived.
	 */
	List<CitiesDTO> cities;

	/**
	 * The lead being built or edited; initView creates a blank one and initData replaces it with
	 * the stored record when editing.
	 */
	private SaleLead salelead;

	@InjectView(R.id.text_view_salelead_form_screen_create_reason)
	private TextView textViewCreateReason;

	@InjectView(R.id.button_salelead_form_screen_save)
	private Button buttonSave;

	@InjectView(R.id.text_view_salelead_form_screen_serial_model)
	private TextView textViewSerialModel;

	@InjectView(R.id.text_view_salelead_form_screen_serial_model_label)
	private TextView textViewSerialModelLable;
	
	@InjectView(R.id.text_view_salelead_form_screen_other_consultant)
	private TextView textViewOtherConsultant;
	
	@InjectView(R.id.text_view_salelead_form_screen_other_consultant_backup)
	private TextView textViewOtherConsultantBackup;
	
	/** 车系 */
	private Serial serial;
	/** 车型年款 */
	private SerialModel serialModelChoosed;
	/** 报错toast */
	final String uploadErrorToast="保存成功，暂存在手机，稍后自动尝试再次上传";
	/** 从导入页面请求 */
	public final String REQUEST_FROM_IMPORT="request_from_import";
	public final String REQUEST_FROM_CREATE="request_from_create";
	/**
	 * professionNames starts empty and is filled by the initBase callbacks; an empty array makes a
	 * profession tap call initBase again instead of opening the dialog.
	 */
	private String[] createReasonNames=new String[]{};
	private String [] professionNames=new String[]{};
	
	/**
	 * Pending list positions, -1 meaning none. initData stores a matched city or county index
	 * here, and the spinner listeners apply it when they rebuild that level. For example, a
	 * customer city at index 3 sets cityI to 3, the province listener passes 3 to select and then
	 * resets cityI to -1.
	 */
	int cityI=-1;
	int countyI=-1;
	/** Set once the user moves a spinner off the province, city or county it first showed. */
	private boolean areaPicked;

	/** 输入变化时恢复手机号和姓名输入框的底色 */
	private TextWatcher textWatcher = new TextWatcher() {
		// Shared watcher that clears the red background a failed phone or name check leaves on
		// either field, as soon as either text changes.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
		@Override
		public void afterTextChanged(Editable s) {
			editTextPhone.setBackgroundColor(Color.WHITE);
			editTextName.setBackgroundColor(Color.WHITE);
		}
	};
    
    /**
     * Sets the layout and disables the model picker until a serial is known. It also creates a
     * blank SaleLead so that the sex listener has a target before initData runs.
     */
    @Override
	protected void initView() {
		setContentView(R.layout.salelead_form_screen);
		PushAgent.getInstance(this).onAppStart();
		context = this;
		// 设置车型选择控件为不可用状态，以便使用者选择车系之后再选择车型
		textViewSerialModel.setEnabled(false);
	
		salelead = new SaleLead();

		radioGroupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				// Reads the checked button from the group: the female button stores "女", and any
				// other checked button stores "男".
				int radioButtonId = radioGroup.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				if (rb.getId() == R.id.radio_button_salelead_form_screen_female) {
					salelead.setSex("女");
				} else {
					salelead.setSex("男");
				}
			}
		});
		
		// 说明最多输入50个字
		editTextRemark.setFilters(new InputFilter[] { new InputFilter.LengthFilter(51) });
		// The length filter admits 51 characters so that this watcher sees the 51st character,
		// removes it and shows the 50-character toast. For example, typing a 51st character at the
		// end gives a cursor at 51, delete(50, 51) drops it, and setText fires the watcher again
		// with 50 characters, so it stops there.
		editTextRemark.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				editTextRemark.setBackgroundColor(Color.WHITE);
				selectionStart = editTextRemark.getSelectionStart();
				selectionEnd = editTextRemark.getSelectionEnd();
				// 超过50个字时删除多余的输入
				if (temp.length() > 50) {
					// Removes the character just before the cursor, which is the one just typed
					// when no text is selected.
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
					editTextRemark.setText(s);
					// Puts the cursor back at the old end position, since setText moves it; after
					// the deletion that position is one past the shorter text only if the cursor
					// was at the end.
					editTextRemark.setSelection(tempSelection);
					UIUtil.toastCenter("说明最多只能输入50个字");
				}
			}
		});
		
		//editTextWeixin
		editTextWeixin.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		//editTextQuoteInfo
		editTextQuoteInfo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		//editTextPromotion
		editTextPromotion.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		
		//显示更多信息按钮
		mBuyInfo_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				// Toggles the extra purchase-info section and switches the arrow icon to match its
				// new state.
				if(mBuyInfo_lay.getVisibility() == View.GONE){
					mBuyInfo_lay.setVisibility(View.VISIBLE);
					mBuyInfo_btn.setBackgroundResource(R.drawable.common_arrow_up);
				} else {
					mBuyInfo_lay.setVisibility(View.GONE);
					mBuyInfo_btn.setBackgroundResource(R.drawable.common_arrow_down);
				}
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		
		// 对客户姓名进行监控，最多输入8个字
		editTextName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});
		// The name field is capped at 8 characters by the filter above, and this watcher clears
		// the red validation background on edit.
		editTextName.addTextChangedListener(textWatcher);
	
	}
    
    /**
     * Starts the asynchronous profession fetch and loads the region tree. It then branches on
     * customerId: a new lead gets phone validation listeners and a default region, while an edit
     * copies every stored field into the views and locks the phone. Region preselection here works
     * only when the cached tree was readable, because the remote tree arrives after this method
     * has returned.
     */
    @Override
	protected void initData() {
    	initBase();
    	/* 获取城市信息 */
 		try {
 			// Reads the cached region tree; a missing or unparsable value throws, which leaves
 			// cities null and requests the tree from the server.
 			String citiesJson = PreferencesUtil.getString("sp_cities_info_key");
 				Type type = new TypeToken<Page<CitiesDTO>>() {}.getType();
 				Page<CitiesDTO> citiesPage = (Page<CitiesDTO>) NBSGsonInstrumentation.fromJson(Constants.GSON_SDF, citiesJson, type);
 				cities = citiesPage.getData();
		} catch (Exception e) {
			e.printStackTrace();
			cities = null;
			CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
		}
 		// Spinners are built now only from a non-empty cached tree; otherwise LoadCitiesCallback
 		// builds them when the server replies.
 		if(cities != null && cities.size() > 0) {
 			loadSpinner();
 		} else {
 			CitiesRemoteService.getInstance().list(new LoadCitiesCallback());
 		}
    	
	 	// A value of 0, which is also the default when the extra is absent, means a new lead; any
	 	// other value is the SaleLead id passed to loadNoSession.
	 	customerId = getIntent().getLongExtra("key_customer_id", 0L);
		// 当是新建线索的时候，需要对手机号进行验证
		if (customerId == 0) {
			// Only new leads watch the phone: each edit clears the highlights and sets
			// hasValidated to false, so the next validation queries again.
			editTextPhone.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {
					editTextPhone.setBackgroundColor(Color.WHITE);
					editTextName.setBackgroundColor(Color.WHITE);
					// 每次当文本被改变后，将hasValidated更新为false，以便重新验证
					hasValidated = false;
				}
			});
			
			// When the phone loses focus, validation runs 1 ms later through a Handler on this
			// thread. It is skipped when the screen is finishing or the trimmed phone is empty,
			// and it runs in the focus-change mode, which never saves.
			editTextPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (!hasFocus) {
						// 失去焦点后延迟验证手机号
				        Handler handler = new Handler();    
				        handler.postDelayed(new Runnable() {  
				            public void run() { 
				                try {
				                	//Activity已经结束则不执行
									if ( !isFinishing() ) {
										if(!"".equals(editTextPhone.getText().toString().trim())) {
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
			// 表单抬头
			setScreenTitle("新建线索");
			// Defaults for a new lead: male, to match the sex listener's fallback, and a creation
			// time of now.
			salelead.setSex("男");
			salelead.setCreatedOn(new Date());
			
			// Default region for a new lead. A province equal to the first customer record's
			// province is selected, followed by its city and county when they match exactly.
			// Without that record, the logged-in user's company province and city are used
			// instead.
			if(cities != null){
				Customer cc = CustomerService.getInstance().getFirstByCustomer();
				CharSequence[] p = new CharSequence[ cities.size() ];
				for(int i=0; i<cities.size(); i++) {
					p[i] = cities.get(i).getValue();
				}
				
    			//获取客户省市区
    			if(cc != null) {
        			if(StringUtil.isNotEmpty(cc.getProvince())){
        				for (int i=0; i<p.length; i++) {
							if(cc.getProvince().equals(p[i])){
								// Selecting the province makes the province listener fire later,
								// and that listener reads cityI to restore the city chosen below.
								province_spinner.setSelection(i);
								//选择客户历史记录城市
        						if (StringUtil.isNotEmpty(cc.getCity())) {
        							// Lists the city names of the matched province so that the
        							// customer's city can be located by position.
        							CharSequence[] c = new CharSequence[ cities.get(i).getChild().size() ];
        							for (int ii=0; ii < (cities.get(i).getChild().size()); ii++) {
        								c[ii] = cities.get(i).getChild().get(ii).getValue();
        							}
        							for (int j=0; j < c.length; j++) {
        								if (cc.getCity().equals(c[j])) {
        									city_spinner.setSelection(j);
        									// The setSelection call above acts on the city
        									// spinner's current adapter, while cityI is what
        									// survives when the province listener rebuilds the
        									// city list.
        									cityI = j;
        									if (StringUtil.isNotEmpty(cc.getDistrict())) {
        										CharSequence[] o = new CharSequence[ cities.get(i).getChild().get(j).getChild().size() ];
        	        							for (int iii=0; iii < cities.get(i).getChild().get(j).getChild().size(); iii++) {
        	        								o[iii] = cities.get(i).getChild().get(j).getChild().get(iii).getValue();
        	        							}
        										for (int k=0; k < o.length; k++) {
        											if (cc.getDistrict().equals(o[k])) {
        												// 县区
        												countyI = k;
            											// Shows this city's counties at once with countyI
            											// applied; the city listener later rebuilds the same
            											// list, applies countyI again and then clears it.
            											select(county_spinner, county_adapter, o);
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
    				// Company fallback. The province must match exactly, but a city matches when
    				// its name appears in the company city after the first character. For example,
    				// a company city "XY" with a city "Y" gives indexOf 1 and matches, while a
    				// company city that is exactly "Y" gives 0 and does not.
    				if (StringUtil.isNotEmpty(App.getLoginUser().getCompanyProvince())) {
    					for (int i=0; i < p.length; i++) {
    						if (App.getLoginUser().getCompanyProvince().equals(p[i])) {
    							//选择用户配置的企业工作省份
    							province_spinner.setSelection(i);
    							//选择用户配置的企业工作城市
    							if (StringUtil.isNotEmpty(App.getLoginUser().getCompanyCity())) {
		        					CharSequence[] c = new CharSequence[ cities.get(i).getChild().size() ];
		        					for (int ii=0; ii < (cities.get(i).getChild().size()); ii++) {
										c[ii] = cities.get(i).getChild().get(ii).getValue();
									}
		        					for (int j=0; j < c.length; j++) {
		        						if (App.getLoginUser().getCompanyCity().indexOf(c[j].toString()) > 0) {
		        							city_spinner.setSelection(j);
		        							cityI =j;
		        						}
		        					}
		        				}
    						}
    					}
    				}
    			}
			}
		} else {
			// Edit mode: the phone label takes the enabled color, and the stored lead is loaded by
			// customerId; if loading throws, finish() is called.
			setScreenTitle("修改线索");
			textViewPhone_.setTextColor(getResources().getColor(R.color.enable_color));
			// 当用户对线索进行编辑的时候
			try {
				salelead = SaleLeadService.getInstance().loadNoSession(customerId);
			} catch (Exception e1) {
				finish();
			}
			editTextName.setText(salelead.getName());
			editTextPhone.setText(salelead.getPhone());
			// A missing sex is set to "男" before the comparison below, so equals is never called
			// on null.
			if ( salelead.getSex() == null ) salelead.setSex("男");
			if (salelead.getSex().equals("男")) {
				radioButtonMale.setChecked(true);
			} else {
				radioButtonFemale.setChecked(true);
			}
			
			// The merged source is "source1-source2". The source picker is greyed and made
			// unclickable when the first part is "主机厂/集团导入" or "系统对接", or when the second part is
			// "微店" and createSource is also "微店". For example, "系统对接-X" splits into ["系统对接", "X"]
			// and is locked.
			textViewCreateReason.setText(salelead.getMergeSource());
			// 导入、对接或微店来源的线索不可修改客户来源
			if(salelead.getMergeSource().split("-")[0].equals("主机厂/集团导入") || salelead.getMergeSource().split("-")[0].equals("系统对接") 
					|| (!TextUtils.isEmpty(salelead.getCreateSource()) && salelead.getMergeSource().split("-")[1].equals("微店") && "微店".equals(salelead.getCreateSource())) ) {
				textViewCreateReason.setTextColor(getResources().getColor(R.color.colorUnable));
				textViewCreateReason.setClickable(false);
			} else {
				textViewCreateReason.setTextColor(getResources().getColor(R.color.dark_gray));
				textViewCreateReason.setClickable(true);
			}
			
			// 车系
			if (StringUtil.isNotEmpty(salelead.getSerial()) && (!salelead.getSerial().equals("未知"))) {
				// 设置车系为原来客户的车系
				textViewSerial.setText(salelead.getSerial());
				// 如果客户信息中的车系不为空，则让车型标签显示为深灰色
				textViewSerialModelLable.setTextColor(getResources().getColor(R.color.dark_gray));
				// 查询该车系下是否有车型，并设置车型是否可选
				serial = SerialService.getInstance().getByName(salelead.getSerial());
				setSerialModeCanChoosed();
			} else {
				textViewSerialModelLable.setTextColor(getResources().getColor(R.color.side_bar));
				textViewSerialModel.setEnabled(false);
			}

			// 车型年款
			if (StringUtil.isNotEmpty(salelead.getYearName())) {
				serialModelChoosed = SerialModelService.getInstance().getByName(salelead.getYearName());
				textViewSerialModel.setText(salelead.getYearName());
				// 当车系为空时，不能选择车型
				if (StringUtil.isEmpty(salelead.getSerial())) {
					textViewSerialModel.setEnabled(false);
				} else {
					textViewSerialModel.setEnabled(true);
				}
			}
			
			//职业
			if(StringUtil.isNotEmpty(salelead.getJob())){
				textViewProfession.setText(salelead.getJob());
			}
			
			// 当修改已有线索时，不能修改电话
			editTextPhone.setEnabled(false);
			editTextPhone.setTextColor(getResources().getColor(R.color.gray));
			// 显示备注信息
			if (StringUtil.isNotEmpty(salelead.getRemark())) {
				editTextRemark.setText(salelead.getRemark());
			} else {
				editTextRemark.setText("");
			}
			//显示省市县
    		if(cities != null){
        		CharSequence[] p = new CharSequence[ cities.size() ];
        		for(int i=0; i<cities.size(); i++) {
        			p[i] = cities.get(i).getValue();
        		}
        		
    			// Region for an edit: the lead's own province, city and county come first, then
    			// the first customer record's region, then the company region, using the same
    			// matching as for new leads.
    			if(StringUtil.isNotEmpty(salelead.getProvince())){
    				XLog.d("线索编辑 省="+salelead.getProvince()+"，city="+(salelead.getCity()==null?"null":salelead.getCity())+
    						",distict="+(salelead.getDistrict()==null?"null":salelead.getDistrict()));
					for (int i=0; i<p.length; i++) {
						if(salelead.getProvince().equals(p[i])){
							province_spinner.setSelection(i);
							//选择对应线索数据城市
        					if (StringUtil.isNotEmpty(salelead.getCity())) {
        						CharSequence[] c = new CharSequence[ cities.get(i).getChild().size() ];
        						for (int ii=0; ii < cities.get(i).getChild().size(); ii++) {
        							c[ii] = cities.get(i).getChild().get(ii).getValue();
        						}
        						for (int j=0; j < c.length; j++) {
        							if (salelead.getCity().equals( c[j])) {
        								city_spinner.setSelection(j);
        								XLog.d("~~~2 city_spinner.setSelection("+j+")");
        								cityI =j;
        								if (StringUtil.isNotEmpty(salelead.getDistrict())) {
        									CharSequence[] o = new CharSequence[ cities.get(i).getChild().get(j).getChild().size() ];
        									for (int iii=0; iii < cities.get(i).getChild().get(j).getChild().size(); iii++) {
        										o[iii] = cities.get(i).getChild().get(j).getChild().get(iii).getValue();
        									}
        									for (int k=0; k < o.length; k++) {
        										if (salelead.getDistrict().equals(o[k])) {
        											// 县区
        											countyI =k;
        											select(county_spinner, county_adapter, o);
        											county_spinner.setSelection(k);
        										}
        									}
        								}
        							}
        						}
        					} else {
        						XLog.d("~~ 线索编辑城市 1");
        						// 当线索数据中的城市值为空时
        						initCitySpinnerWhenCityIsNull(i);
        					}
						}
					}
        		} else {
        			
        			//历史配置客户省市县
        			Customer cc = CustomerService.getInstance().getFirstByCustomer();
        			if(cc != null) {
            			if(StringUtil.isNotEmpty(cc.getProvince())){
            				for (int i=0; i<p.length; i++) {
    							if(cc.getProvince().equals(p[i])){
    								province_spinner.setSelection(i);
    								//选择客户历史记录城市
            						if (StringUtil.isNotEmpty(cc.getCity())) {
            							CharSequence[] c = new CharSequence[ cities.get(i).getChild().size() ];
            							for (int ii=0; ii < (cities.get(i).getChild().size()); ii++) {
            								c[ii] = cities.get(i).getChild().get(ii).getValue();
            							}
            							for (int j=0; j < c.length; j++) {
            								if (cc.getCity().equals(c[j])) {
            									city_spinner.setSelection(j);
            									XLog.d("~~~4 city_spinner.setSelection("+j+")");
            									cityI = j;
            									if (StringUtil.isNotEmpty(cc.getDistrict())) {
            										CharSequence[] o = new CharSequence[ cities.get(i).getChild().get(j).getChild().size() ];
            	        							for (int iii=0; iii < cities.get(i).getChild().get(j).getChild().size(); iii++) {
            	        								o[iii] = cities.get(i).getChild().get(j).getChild().get(iii).getValue();
            	        							}
            										for (int k=0; k < o.length; k++) {
            											if (cc.getDistrict().equals(o[k])) {
            												// 县区
            												countyI = k;
                											select(county_spinner, county_adapter, o);
                											county_spinner.setSelection(k);
                										}
            										}
            									}
            								}
            							}
            						} else {
            							XLog.d("~~ 线索编辑城市 2");
            							initCitySpinnerWhenCityIsNull(i);
            						}
    							}
    						}
            			}
        			} else {
        				// When the company city is empty, the same clearing as for a lead without
        				// a city is applied to the company province.
        				if (StringUtil.isNotEmpty(App.getLoginUser().getCompanyProvince())) {
        					for (int i=0; i < p.length; i++) {
        						if (App.getLoginUser().getCompanyProvince().equals(p[i])) {
        							//选择用户配置的企业工作省份
        							province_spinner.setSelection(i);
        							//选择用户配置的企业工作城市
        							if (StringUtil.isNotEmpty(App.getLoginUser().getCompanyCity())) {
			        					CharSequence[] c = new CharSequence[ cities.get(i).getChild().size() ];
			        					for (int ii=0; ii < (cities.get(i).getChild().size()); ii++) {
											c[ii] = cities.get(i).getChild().get(ii).getValue();
										}
			        					for (int j=0; j < c.length; j++) {
			        						if (App.getLoginUser().getCompanyCity().indexOf(c[j].toString()) > 0) {
			        							city_spinner.setSelection(j);
			        							XLog.d("~~~5 city_spinner.setSelection("+j+")");
			        							cityI =j;
			        						}
			        					}
			        				}else {
			        					XLog.d("~~ 线索编辑城市 3");
			        					initCitySpinnerWhenCityIsNull(i);
			        				}
        						}
        					}
        				}
        			}
    			} // end if else
    		}
    		
    		// 显示地址
    		if ( StringUtil.isNotEmpty(salelead.getAddress()) ) {
    			displayAddress.setText(salelead.getAddress());
    		} else {
    			displayAddress.setText("");
    		}
    		
    		// 联系电话
    		if ( StringUtil.isNotEmpty(salelead.getBackupPhone()) ) {
    			editTextBackupPhone.setText(salelead.getBackupPhone());
    		} else {
    			editTextBackupPhone.setText("");
    		}
    		
    		//微信号
    		if( StringUtil.isNotEmpty(salelead.getWeixin()) ) {
    			editTextWeixin.setText(salelead.getWeixin());
    		} else {
    			editTextWeixin.setText("");
    		}
    		
    		//购买方式
    		if( salelead.getPrePayMode() != null ) {
    			// Pay mode and purchase time are stored as indexes into prePayModeNames and
    			// preOrderNames; for example, a pay mode of 1 shows "分期".
    			textViewPrePayMode.setText(prePayModeNames[ salelead.getPrePayMode() ]);
    		} else {
    			textViewPrePayMode.setText("");
    		}
    		
    		//意向时间
    		if( salelead.getPreOrder() != null ) {
    			textViewPreOrder.setText(preOrderNames[ salelead.getPreOrder() ]);
    		} else {
    			textViewPreOrder.setText("");
    		}
    		
    		//报价信息
    		if( StringUtil.isNotEmpty(salelead.getQuoteInfo()) ) {
    			editTextQuoteInfo.setText(salelead.getQuoteInfo());
    		} else {
    			editTextQuoteInfo.setText("");
    		}
    		
    		//优惠信息
    		if( StringUtil.isNotEmpty(salelead.getPromotion()) ) {
    			editTextPromotion.setText(salelead.getPromotion());
    		} else {
    			editTextPromotion.setText("");
    		}
		}
		
		// Second name watcher: when the text grows past 25 characters, it deletes the character
		// before the cursor, restores the cursor and shows the 25-character toast, in the same way
		// as the remark watcher.
		editTextName.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp = s;
			}
			@Override
			public void afterTextChanged(Editable s) {
				editTextName.setBackgroundColor(Color.WHITE);
				//选取文字末尾选择位置
				selectionStart = editTextName.getSelectionStart();
				selectionEnd = editTextName.getSelectionEnd();
				//如果输入字符大于固定长度
				if (temp.length() > 25) {
					//删除选取的非法输入字符
					s.delete(selectionStart - 1, selectionEnd);
					int tempSelection = selectionEnd;
                    editTextName.setText(s);
                    //编辑框设置最后输入的字符
                    editTextName.setSelection(tempSelection);
                    UIUtil.toastCenter("姓名最多只能输入25个字");
				}
			}
		});
		// Puts the cursor in the name field at the end of setup.
		editTextName.requestFocus();
	}
    
    /**
     * 查询职业基础数据
     */
    private void initBase() {
		// Fetches professions. On success each one is saved to the local profession table and the
		// names are kept in order. On failure the names come from that local table. A null or
		// empty result leaves professionNames as it was.
		ProfessionRemoteService.getInstance().queryAll(new AsyncCallBack<Response<String>>(){
			@Override
			public void onSuccess(Response<String> response) {
				super.onSuccess(response);
				Type type = new TypeToken< List<ProfessionDTO> >(){}.getType();
				List<ProfessionDTO> listProfessions = (List<ProfessionDTO>) NBSGsonInstrumentation.fromJson(Constants.GSON_SDF, response.getData(), type);
				if ( listProfessions != null && listProfessions.size() > 0 ) {
					List<String> listString = new ArrayList<String>();
					for (ProfessionDTO p : listProfessions) {
						ProfessionService.getInstance().save(p.toProfession());
						listString.add( p.getName());
					}
					professionNames = listString.toArray(new String[listString.size()]);
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				List<Profession> p = ProfessionService.getInstance().loadAll();
				if(p != null && p.size() > 0) {
					List<String> listString = new ArrayList<String>();
					for (Profession bean : p) {
						listString.add( bean.getName());
					}
					professionNames = listString.toArray(new String[listString.size()]);
				}
			}
		});
	}
    
    /**
     * 线索城市为空时，清空城市和县区的选择
     * @param i 省份在cities中的下标
     */
    private void initCitySpinnerWhenCityIsNull(int i) {
    	// Clears the city and county choice for the province at index i: cityI and countyI become
    	// -1. The county spinner receives the counties of the province's first city with no
    	// position selected, so the province must have at least one city for get(0) to succeed.
    	CharSequence[] c = new CharSequence[ cities.get(i).getChild().size() ];
		for (int ii=0; ii < (cities.get(i).getChild().size()); ii++) {
			c[ii] = cities.get(i).getChild().get(ii).getValue();
		}
		for (int j=0; j < c.length; j++) {
			city_spinner.setSelection(-1);
			XLog.d("~~~6 city_spinner.setSelection("+j+")");
			cityI = -1;
		}
		// 当城市为空时，将县区也置为空
		CharSequence[] o = new CharSequence[ cities.get(i).getChild().get(0).getChild().size() ];
		for (int iii=0; iii < cities.get(i).getChild().get(0).getChild().size(); iii++) {
			o[iii] = cities.get(i).getChild().get(0).getChild().get(iii).getValue();
		}
		countyI = -1;
		select(county_spinner, county_adapter, o);
		county_spinner.setSelection(-1);
    }

	/**
	 * Stores the downloaded tree; LoadCitiesCallback calls this before loadSpinner, which reads
	 * cities.
	 */
	private void analyseCities(List<CitiesDTO> cities) {
		this.cities = cities;
	}

	/**
	 * Handles returns from the pickers. A null Intent, as when a picker closes without a result,
	 * changes nothing, and resultCode is not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (requestCode) {
			// A new serial clears the chosen model and the model text, loads the serial locally by
			// the returned id, and enables the model picker. The model label color then follows
			// the serial's hasModel flag.
			case RESULT_CODE_SERIAL:
				// 从车系选择页面返回, 在返回后找到其对应的车型
				serialModelChoosed = null; // 将车型置为空值
				// 从返回的数据中获取车系ID
				String serialId = data.getStringExtra("key_serial_id");
				if (serialId == null) {
					UIUtil.toastLong("车系选择失败");
				} else {
					// 数据返回成功后重新显示是否有车系的提示
					serial = SerialService.getInstance().load(serialId);
					if (serial == null) {
						UIUtil.toastLong("车系选择失败");
					} else {
						textViewSerial.setText(serial.getName());
						// 将textview的底色设置为白色
						textViewSerial.setBackgroundColor(Color.WHITE);
						textViewSerialModel.setEnabled(true);
						// 将车型选题置为空
						textViewSerialModel.setText("");
						// 根据车系hasModel标记判断是否有车型选择
						// 如果车系为空也是没有车型的场景
						if (serial == null || serial == null || serial.getHasModel() == null || !serial.getHasModel()) {
							textViewSerialModelLable.setTextColor(getResources().getColor(R.color.dark_gray));
						} else {
							textViewSerialModelLable.setTextColor(getResources().getColor(R.color.side_bar));
						}
					}
				}
				break;
			// Both source levels are required; they are stored separately and as the merged "a-b"
			// text that the save check and the edit-mode lock read.
			case RESULT_CODE_MERGE_SOURCE:
				//客户来源选择
				String sourcereason = data.getStringExtra("sourcereason");
				String subsourcereason = data.getStringExtra("subsourcereason");
				if (sourcereason == null || subsourcereason == null) {
					UIUtil.toastLong("客户来源选择失败，请重试");
				} else {
					// 数据返回成功后重新显示客户来源的提示
					salelead.setSource1(sourcereason);
					salelead.setSource2(subsourcereason);
					salelead.setMergeSource(sourcereason+"-"+subsourcereason);
					textViewCreateReason.setText(sourcereason+"-"+subsourcereason);
				}
				break;
			// The model id is required. The shown name comes from the returned extra, and the
			// model entity is loaded locally so that saveCustomer can copy its fields.
			case RESULT_CODE_SERIAL_MODEL:
				// 从车型列表返回，设置其名称为车型选择区域的内容
				// 设置车型选择的显示内容为选择的车型内容
				// 获取车型名称
				String serialModelName = data.getStringExtra("key_serial_model_name");
				String serialModelId = data.getStringExtra("key_serial_model_id");
				if (serialModelId == null) {
					UIUtil.toastLong("车型选择失败");
				} else {
					serialModelChoosed = SerialModelService.getInstance().load(serialModelId);
					textViewSerialModel.setText(serialModelName);
					textViewSerialModel.setTextColor(getResources().getColor(R.color.dark_black));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Dispatches taps by view id. Every branch that returns early calls onClickEventExit first so
	 * that the trace enter and exit stay paired.
	 */
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.image_button_salelead_form_screen_cancel:
			
			// A new lead closes at once after hiding the keyboard, while an edit asks for
			// confirmation first.
			if (customerId == 0) {
				// 切换隐藏Android输入法窗口
				HideSoftInputUtil.toggleInput(this);
				finish();
			} else {
				cancleWarn();
			}
			break;
		case R.id.button_salelead_form_screen_save:
			//添加新线索或者修改线索
			buttonSave.setEnabled(false);
			if (StringUtil.isEmpty(textViewCreateReason.getText().toString())
					|| "-".equals(textViewCreateReason.getText().toString())) {
				UIUtil.toastCenter("客户来源不能为空");
				textViewCreateReason.setBackgroundColor(Color.RED);
				buttonSave.setEnabled(true);
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
			textViewCreateReason.setBackgroundColor(Color.WHITE);
			//对手机号进行验证，验证通过后保存
			validatePhone(PHONE_VALIDATE_SAVE);
			break;
		case R.id.text_view_salelead_form_screen_create_reason:
			// 客户来源选择
			Intent createReasonIntent = new Intent(SaleLeadFormScreen.this, HistoryFormSourceScreen.class);
			startActivityForResult(createReasonIntent, RESULT_CODE_MERGE_SOURCE);
			break;
		case R.id.text_view_salelead_form_screen_profession:
			// 客户职业选择 select customer profession
			if ( professionNames.length == 0 ) {
				initBase();
				NBSEventTraceEngine.onClickEventExit();
				return ;
			}
			int selPos = -1;
			if ( salelead.getJob() != null ) {
				for (int i = 0; i < professionNames.length; i++) {
					if ( professionNames[i].equals(salelead.getJob()) ){
						selPos = i;
						break;
					}
				}
			}
			// The dialog starts from the current job. Its listener rejects an empty choice by
			// returning false and otherwise stores the chosen name in the view and on the lead.
			new PreDialog(SaleLeadFormScreen.this, "选择职业", salelead.getJob(), professionNames, textViewProfession, new PreDialog.PreSaveListener() {
				@Override
				public boolean save(String Pre) {
					boolean b = true;
					if ((Pre == null) || "".equals(Pre)) {
						UIUtil.toastLong("请选择职业");
						b = false;
					} else {
						textViewProfession.setText(Pre);
						for (int i = 0; i < professionNames.length; i++) {
							if ( Pre.equals(professionNames[i]) ) {
								salelead.setJob(professionNames[i]);
							}
						}
					}
					return b;
				}
			});
			break;
		case R.id.text_view_salelead_form_screen_serial:
			// 客户车系选择 select customer serial
			if (PreferencesUtil.getBoolean("hasOnlyOneBrand", false)) {
				Intent serialListIntent = new Intent(this, SerialListScreen.class);
				startActivityForResult(serialListIntent, RESULT_CODE_SERIAL);
			} else {
				Intent brandIntent = new Intent(this, BrandListScreen.class);
				startActivityForResult(brandIntent, RESULT_CODE_SERIAL);
			}
			break;
		case R.id.text_view_salelead_form_screen_serial_model:
			//修改默认没有车型的车系的提示，在修改时如果有车型，同样需要进行提示
			if ( ((serial == null) && (!isOriginalHasSerialModelOfSerial())) || // 新增车系
				( (serial != null) &&  (serial.getHasModel() != null) && (!serial.getHasModel()) ) || // 新增车系
				( (serial != null) && (serial.getHasModel() == null) ) // 原车系
				) {
				UIUtil.toastCenter("所选车系下没有对应的年款车型");
				NBSEventTraceEngine.onClickEventExit();
				return;
			}
				// With a Serial object, both its id and its name are passed. Without one, only the
				// serial text is passed, and nothing opens when that text is empty.
				Intent serialModelListScreen = new Intent(this, SerialModelListScreen.class);
				// 客户车型选择 select customer serial model
				if (serial != null) {
					serialModelListScreen.putExtra("serialId", serial.getId());
					serialModelListScreen.putExtra("serialName", serial.getName());
					startActivityForResult(serialModelListScreen, RESULT_CODE_SERIAL_MODEL);
				} else {
					if (StringUtil.isNotEmpty(textViewSerial.getText().toString())) {
						serialModelListScreen.putExtra("serialName", textViewSerial.getText().toString());
						startActivityForResult(serialModelListScreen, RESULT_CODE_SERIAL_MODEL);
					}
				}
			break;
		case R.id.text_view_salelead_form_screen_pre_pay_mode:
			showPrePayModeDialog();
			break;
		case R.id.text_view_salelead_form_screen_pre_order:
			showPreOrderDialog();
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}
	
    /**
     * Normalizes the phone number, then checks its length, local leads, local customers and
     * finally the remote customer query. Each failure shows a toast, turns the field red, focuses
     * it and enables save again. Only the save mode reaches saveCustomer, and it does so from the
     * remote callback.
     */
    private void validatePhone(final int type) {
		// The filtered and formatted number is written back to the field; for a new lead this
		// fires the phone watcher, which clears hasValidated.
		String phone = StringUtil.phoneNumber( StringUtil.stringFilter( editTextPhone.getText().toString().trim() ) );
		editTextPhone.setText( phone );
		if ((editTextPhone.getText() != null) && (!"".equals(editTextPhone.getText().toString()))) {
			editTextPhone.setBackgroundColor(Color.WHITE);
			// A number shorter than 6 characters after formatting is rejected, for example
			// "12345".
			if ( phone.length() < 6 ) {
				UIUtil.toastCenter("号码至少6位");
				editTextPhone.setBackgroundColor(Color.RED);
				editTextPhone.requestFocus();
				buttonSave.setEnabled(true);
				return ;
			} 
			editTextPhone.setBackgroundColor(Color.WHITE);
			
			// The phone is stored on the lead before the duplicate checks, so a rejected number
			// still remains on the object.
			salelead.setPhone(phone);
			// 查询本地线索是否存在
			SaleLead search = SaleLeadService.getInstance().getByPhoneOwn(phone);
			// 如果是新增的线索，则可以判断当前线索是否存在，如果是修改的线索，则需要判断当前手机号和原手机号是否一致，如果不一致并且修改后的手机号存在，则弹出相应提示
			// 当新增的线索或者修改的线索的手机号和已有的线索不一致时，弹出提示
			if ( (salelead.getId() == null) && (search != null) ||  
					((salelead.getId() != null) && (search != null) && (search.getId() != null) && (salelead.getId().intValue() != search.getId().intValue())) ) {
				UIUtil.toastCenter("号码是"+App.getLoginUser().getName()+"的线索");
				editTextPhone.setBackgroundColor(Color.RED);
				editTextPhone.requestFocus();
				buttonSave.setEnabled(true);
				return ;
			}
			editTextPhone.setBackgroundColor(Color.WHITE);
			
			// 查询本地客户是否存在
			Customer searchCustomer = CustomerService.getInstance().getByPhoneOwn(phone, null);
			// Any local customer with this phone blocks the lead. The message combines role name,
			// consultant and a wording picked by status.
			if ( searchCustomer != null ) {
				if(searchCustomer.getStatus().equals("有效客户")){
					UIUtil.toastCenter((searchCustomer.getRoleName()==null?"":searchCustomer.getRoleName())+searchCustomer.getConsultant() + "的意向客户");
				} else if (searchCustomer.getStatus().equals("申请战败") ){
					UIUtil.toastCenter((searchCustomer.getRoleName()==null?"":searchCustomer.getRoleName())+searchCustomer.getConsultant() + "的意向客户");
				} else if (searchCustomer.getStatus().equals("订车申请战败") ){
					UIUtil.toastCenter((searchCustomer.getRoleName()==null?"":searchCustomer.getRoleName())+searchCustomer.getConsultant() + "的订车客户");
				} else {		
					UIUtil.toastCenter((searchCustomer.getRoleName()==null?"":searchCustomer.getRoleName())+searchCustomer.getConsultant() + "的" + searchCustomer.getStatus() + "客户");
				}
				editTextPhone.setBackgroundColor(Color.RED);
				editTextPhone.requestFocus();
				buttonSave.setEnabled(true);
				return ;
			} else {
				editTextPhone.setBackgroundColor(Color.WHITE);
				// The remote check blocks only new leads that get customer data back; an edit, or
				// an empty reply, continues to saving in save mode. A failed query also continues
				// to saving, so network errors do not stop a save.
				CustomerRemoteService.getInstance().query(phone, new AsyncCallBack<Response<CustomerDTO>>(){
					@Override
					public void onSuccess(Response<CustomerDTO> response) {
						super.onSuccess(response);
						hasValidated = true;
						if((response != null) && ( response.getData() != null ) && (salelead.getId() == null) ){
							Customer customerRemote = response.getData().toCustomer();
							String consultant = customerRemote.getConsultant();
							String toast = "";
							// For a remote record of type "线索", the message names the consultant,
							// or the creator when there is no consultant; other types are worded
							// by status.
							if("线索".equals(customerRemote.getType())){
								toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName())+ ((customerRemote.getConsultant() != null)?customerRemote.getConsultant():(customerRemote.getCreator()==null?"":customerRemote.getCreator()))+"的线索";
							}else if(customerRemote.getStatus().equals("有效客户")){
								toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName())+ ((customerRemote.getConsultant() == null)?"":customerRemote.getConsultant())+"的意向客户";
							} else if (customerRemote.getStatus().equals("申请战败") ){
								toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName())+ ((customerRemote.getConsultant() == null)?"":customerRemote.getConsultant())+"的意向客户";
							} else if (customerRemote.getStatus().equals("订车申请战败") ){
								toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName())+ ((customerRemote.getConsultant() == null)?"":customerRemote.getConsultant())+"的订车客户";
							} else {		
								toast = (customerRemote.getRoleName()==null?"":customerRemote.getRoleName()) + ((customerRemote.getConsultant() == null)?"":customerRemote.getConsultant()) + "的" + customerRemote.getStatus();
							}
							UIUtil.toastCenter(toast);
							editTextPhone.setBackgroundColor(Color.RED);
							editTextPhone.requestFocus();
							buttonSave.setEnabled(true);
							return ;
						} else {
							textViewOtherConsultant.setText("");
							textViewOtherConsultant.setVisibility(View.GONE);
							if(type == PHONE_VALIDATE_SAVE){
								saveCustomer();
							}
						}
					}
					
					@Override
					public void onFailure(Throwable t, int errorNo, String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						if(type == PHONE_VALIDATE_SAVE){
							saveCustomer();
						}
					}
					
				});
			}
		} else {
			UIUtil.toastCenter("手机号码不能为空");
			editTextPhone.setBackgroundColor(Color.RED);
			editTextPhone.requestFocus();
			buttonSave.setEnabled(true);
			return ;
		}
    }
    
    /**
     * Copies the form into the lead, saves it locally as unsynced and then uploads it. An add ends
     * with result 6 and an update with result 5; the screen finishes after the reply whether the
     * upload worked or not.
     */
    private void saveCustomer() {
    	
		textViewOtherConsultant.setVisibility(View.GONE);
		
		editTextPhone.setBackgroundColor(Color.WHITE);

		salelead.setName(editTextName.getText().toString().trim());

		if (App.getLoginUser() != null) {
			if (StringUtil.isNotEmpty(App.getLoginUser().getId()))
				salelead.setUserId(App.getLoginUser().getId());
		}
		// Serial fields are overwritten only when a Serial is known, so a lead whose serial was
		// not found locally keeps its stored serial text.
		if (serial != null) {
			salelead.setSerial(serial.getName());
			salelead.setSerialId(serial.getId());
		}
		// Model fields come from the chosen model. Without one they are cleared, which also clears
		// a stored year name whose local lookup found nothing.
		if (serialModelChoosed != null && StringUtil.isNotEmpty(serialModelChoosed.getModel())) {
			XLog.d("saveCustomer serialModelChoosed.getModel="+serialModelChoosed.getModel());
			salelead.setSerialModelId(serialModelChoosed.getSerialModelId());
			salelead.setSerialModelName(serialModelChoosed.getModel());
			salelead.setYearName(serialModelChoosed.getModel());
		} else {
			salelead.setSerialModelId(null);
			salelead.setYearName(null);
			salelead.setSerialModelName(null);
		}

		// The remark is written only when it is non-empty, so an edit that empties the remark
		// keeps the old text.
		if (StringUtil.isNotEmpty(editTextRemark.getText().toString()))
			salelead.setRemark(editTextRemark.getText().toString());
		// The spinners' entries replace the loaded region only once the user moved a spinner or
		// when no province was loaded: they rest on their first entries when the tree arrived after
		// loading or lacks the loaded province.
		if (areaPicked || StringUtil.isEmpty(salelead.getProvince())) {
			if (province_spinner != null && province_spinner.getSelectedItem() != null) {
				salelead.setProvince(province_spinner.getSelectedItem().toString());
			}
			if (city_spinner != null && city_spinner.getSelectedItem() != null) {
				salelead.setCity(city_spinner.getSelectedItem().toString());
			}
			if (county_spinner != null && county_spinner.getSelectedItem() != null) {
				salelead.setDistrict(county_spinner.getSelectedItem().toString());
			} else {
				salelead.setDistrict("");
			}
		}
		
		// The remaining text fields are always written, with an empty string when the view is
		// empty.
		if(displayAddress.getText() != null && !"".equals(displayAddress.getText().toString())){
			salelead.setAddress(displayAddress.getText().toString());
		} else {
			salelead.setAddress("");
		}
		
		if(editTextBackupPhone.getText() != null && !"".equals(editTextBackupPhone.getText().toString())){
			salelead.setBackupPhone(editTextBackupPhone.getText().toString());
		} else {
			salelead.setBackupPhone("");
		}
		
		if(editTextWeixin.getText() != null && !"".equals(editTextWeixin.getText().toString())){
			salelead.setWeixin(editTextWeixin.getText().toString());
		} else {
			salelead.setWeixin("");
		}
		
		if(editTextQuoteInfo.getText() != null && !"".equals(editTextQuoteInfo.getText().toString())){
			salelead.setQuoteInfo(editTextQuoteInfo.getText().toString());
		} else {
			salelead.setQuoteInfo("");
		}
		
		if(editTextPromotion.getText() != null && !"".equals(editTextPromotion.getText().toString())){
			salelead.setPromotion(editTextPromotion.getText().toString());
		} else {
			salelead.setPromotion("");
		}
		
		// The shown labels are mapped back to indexes; a label that matches no entry leaves the
		// stored index unchanged.
		if(textViewPrePayMode.getText() != null && !"".equals(textViewPrePayMode.getText().toString())){
			for( int i=0; i<prePayModeNames.length; i++ ){
				if( textViewPrePayMode.getText().toString().equals( prePayModeNames[i] ) ) {
					salelead.setPrePayMode(i);
				}
			}
		}
		
		if(textViewPreOrder.getText() != null && !"".equals(textViewPreOrder.getText().toString())){
			for( int i=0; i<preOrderNames.length; i++ ){
				if( textViewPreOrder.getText().toString().equals( preOrderNames[i] ) ) {
					salelead.setPreOrder(i);
				}
			}
		}
			
		// The lead is saved locally before any network call and marked unsynced until an upload
		// succeeds.
		salelead.setIsSync(false);
		SaleLeadService.getInstance().save(salelead);
		// The loading dialog and keyboard hiding are skipped when the activity is already
		// finishing.
		if ( !isFinishing() ) {
			UIUtil.showLoadingDialog(this);
			UIUtil.hideKeypad(this);
		}
		
		// The job is copied after the local save, so it reaches local storage only through the
		// save in a success callback; the upload itself carries it.
		if(!TextUtils.isEmpty(textViewProfession.getText().toString())){
			salelead.setJob(textViewProfession.getText().toString());
		}
		
		// A lead with no remote id is added on the server, and one with a remote id is updated.
		if (salelead.getRemoteId() == null) {
			SaleLeadRemoteService.getInstance().add(salelead, new AsyncCallBack<Response<JsonObject>>() {
				@Override
				public void onSuccess(Response<JsonObject> response) {
					super.onSuccess(response);
					String sId = null;
					try {
						// The new server id comes from "_id". A missing id leaves sId null, which
						// keeps the lead unsynced locally and shows the upload-error toast.
						sId = response.getData().get("_id").getAsString();
					} catch (Exception e) {
						UIUtil.toastCenter(uploadErrorToast);
					}
					// 服务器端返回的提示信息
					try {
						// An optional server message is shown as well; its absence is ignored.
						String toastMsg = response.getData().get("toastMsg").getAsString();
						if(StringUtil.isNotEmpty(toastMsg)){
							UIUtil.toastLong(toastMsg);
						}
					} catch (Exception e) {}
					if ((sId == null) || (sId.equals(""))) {
						UIUtil.toastCenter(uploadErrorToast);
					} else {
						salelead.setIsSync(true);
						salelead.setRemoteId(sId);
						SaleLeadService.getInstance().save(salelead);
					}
					UIUtil.dismissLoadingDialog();
					SaleLeadFormScreen.this.setResult(6);
					SaleLeadFormScreen.this.finish();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					// Codes 103003 and 103000 show the server message. Because the second test is
					// separate, 103003 also reaches the else branch and shows the generic toast
					// after it, while any other code shows only the generic toast.
					if(errorNo == 103003){//手机号码格式不对时，提示出来
						if(!TextUtils.isEmpty(strMsg)){
							UIUtil.toastLong(strMsg);
						}
					}
					if(errorNo == 103000){
						if(!TextUtils.isEmpty(strMsg)){
							UIUtil.toastLong(strMsg);
						}
					} else {
						UIUtil.toastLong(uploadErrorToast);
					}
					SaleLeadFormScreen.this.setResult(6);
					UIUtil.dismissLoadingDialog();
					SaleLeadFormScreen.this.finish();
				}
			});
		} else {
			// Update path: success marks the lead synced and saves it, while failure leaves the
			// unsynced local copy and shows the toast; both return result 5.
			SaleLeadRemoteService.getInstance().update(salelead, new AsyncCallBack<Response<String>>() {
				@Override
				public void onSuccess(Response<String> response) {
					super.onSuccess(response);
					salelead.setIsSync(true);
					SaleLeadService.getInstance().save(salelead);
					UIUtil.dismissLoadingDialog();
					setResult(5);
					finish();
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					UIUtil.toastLong(uploadErrorToast);
					UIUtil.dismissLoadingDialog();
					setResult(5);
					finish();
				}
			});
		}
	}

	/**
	 * Reports the page start and resume to the analytics agent; onPause reports the matching end.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SaleLeadFormScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SaleLeadFormScreen");
		MobclickAgent.onPause(this);
	}

	/**
	 * 加载省市县级联
	 */
	private void loadSpinner() {
		// 添加省级下拉框
		province_spinner.setPrompt("请选择省份");
		// Builds the province spinner from the tree. Setting the adapter makes Android deliver an
		// initial selection, and that callback builds the city level and installs the city
		// listener. The city listener in turn builds the county level and installs the county
		// listener.
		CharSequence[] c = new CharSequence[cities.size()];
		for (int i = 0; i < cities.size(); i++) {
			c[i] = cities.get(i).getValue();
		}
		province_adapter = new ArrayAdapter<CharSequence>(this,
				R.layout.spinner_item, c);
		province_adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		province_spinner.setAdapter(province_adapter);
		// 设置OnItemSelectedListener
		province_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				NBSEventTraceEngine.onItemSelectedEnter(view, position, this);
				// A selection counts as the user's choice only when an earlier province position
				// exists and differs from it. For example, the first callback at position 5, with
				// provinceId null, leaves areaPicked false, and a later callback at 2 sets it.
				areaPicked |= provinceId != null && provinceId != position;
				provinceId = province_spinner.getSelectedItemPosition();
				strProvince = province_spinner.getSelectedItem().toString();
				Log.v("test", "province: " + province_spinner.getSelectedItem().toString() + (provinceId).toString());
				city_spinner.setPrompt("请选择城市");
				CharSequence[] c = new CharSequence[cities
						.get(provinceId).getChild().size()];
				for (int i = 0; i < cities.get(provinceId).getChild().size(); i++) {
					c[i] = cities.get(provinceId).getChild().get(i).getValue();
				}
				// Rebuilds the cities of the selected province with any pending cityI applied,
				// then clears cityI so that a later province change starts at the first city.
				select(city_spinner, city_adapter, c, cityI);
				cityI = -1;
				// 添加县级下拉框
				city_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
						NBSEventTraceEngine.onItemSelectedEnter(itemSelected, selectedItemPosition, this);

						// Same rule as for the province: only a change from an earlier city
						// position sets areaPicked.
						areaPicked |= cityId != null && cityId != selectedItemPosition;
						cityId = city_spinner.getSelectedItemPosition();
						strCity = city_spinner.getSelectedItem().toString();
						Log.v("test", "city: " + city_spinner.getSelectedItem().toString() + (cityId).toString());
						county_spinner.setPrompt("请选择县区");
						// Lists the counties of the selected city; this needs both provinceId and
						// cityId to be valid positions in the tree.
						CharSequence[] o = new CharSequence[cities.get(provinceId).getChild().get(cityId).getChild().size()];
						for (int i = 0; i < cities.get(provinceId).getChild().get(cityId).getChild().size(); i++) {
							o[i] = cities.get(provinceId).getChild().get(cityId).getChild().get(i).getValue();
						}
						select(county_spinner, county_adapter, o);
						// Clearing countyI after a pending county is applied makes a later city change start at the first county.
						countyI = -1;
						county_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

							@Override
							public void onItemSelected(AdapterView<?> parent, View arg1, int position, long id) {
								NBSEventTraceEngine.onItemSelectedEnter(arg1, position, this);
								// The first county callback, with strCounty still null, is not a
								// user choice; later callbacks count only when the county name
								// changes.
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

					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
				NBSEventTraceEngine.onItemSelectedExit();
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/**
	 * 加载下级. 
	 * 
	 */
	private void select(Spinner spin, ArrayAdapter<CharSequence> adapter,
			CharSequence[] arry) {
		// The adapter is rebuilt for every call. Any pending countyI is then applied with
		// animation, which means the method is meant for the county spinner; failures are printed
		// and the spinner keeps its default position.
		adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item,
				arry);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spin.setAdapter(adapter);
		try {
			if (countyI != -1) {
				spin.setSelection(countyI,true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Same as the three-argument select but with an explicit position; -1 leaves the adapter's
	 * default selection.
	 */
	private void select(Spinner spin, ArrayAdapter<CharSequence> adapter, CharSequence[] arry, int pos) {
		adapter = new ArrayAdapter<CharSequence>(this, R.layout.spinner_item, arry);
		adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		spin.setAdapter(adapter);
		if (pos != -1) {
			try {
				spin.setSelection(pos,true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 初始购买方式信息
	private String prePayModeNames[] = {"全款", "分期", "先全款后分期"};

	/**
	 * Opens the pay-mode dialog starting from the stored index. A chosen label is shown and stored
	 * as its index, and an empty choice is refused with a toast.
	 */
	private void showPrePayModeDialog() {
		new PreDialog(SaleLeadFormScreen.this, "购买方式", salelead.getPrePayMode() == null ? null : prePayModeNames[ salelead.getPrePayMode() ], prePayModeNames, textViewPrePayMode,
				new PreDialog.PreSaveListener() {
					@Override
					public boolean save(String Pre) {
						boolean b = true;
						if ((Pre == null) || "".equals(Pre)) {
							UIUtil.toastLong("请选择购买方式");
							b = false;
						} else {
							textViewPrePayMode.setText(Pre);
							for( int i=0; i<prePayModeNames.length; i++ ){
								if( Pre.equals( prePayModeNames[i] ) ) {
									salelead.setPrePayMode(i);
								}
							}
						}
						return b;
					}
				});
	}
	
	// 初始意向时间信息
	private String preOrderNames[] = {"7天内", "15天内", "1个月内", "3个月内", "半年内", "半年以上"};
	
	/**
	 * 意向时间选择框
	 */
	private void showPreOrderDialog() {
		// Opens the purchase-time dialog in the same way as the pay-mode dialog, storing the
		// chosen label's index in preOrder.
		new PreDialog(SaleLeadFormScreen.this, "拟购时间", salelead.getPreOrder() == null ? null : preOrderNames[ salelead.getPreOrder() ], preOrderNames, textViewPreOrder, new PreDialog.PreSaveListener() {
			@Override
			public boolean save(String Pre) {
				boolean b = true;
				if ((Pre == null) || "".equals(Pre)) {
					UIUtil.toastLong("请选择拟购时间");
					b = false;
				} else {
					textViewPreOrder.setText(Pre);
					for( int i=0; i<preOrderNames.length; i++ ){
						if( Pre.equals( preOrderNames[i] ) ) {
							salelead.setPreOrder(i);
						}
					}
				}
				return b;
			}
		});
	}

	/**
	 * The confirmation dialog itself comes from UIUtil.confirmExitCommon.
	 */
	public void cancleWarn() {
		UIUtil.confirmExitCommon(this);
	}

	/**
	 * 设置车型可选，并查询原车系下是否有车型
	 */
	private void setSerialModeCanChoosed() {
		// Enables the model picker and, when the lead has a serial name, queries whether that
		// serial has models; the answer lands in originalHasSerialModelOfSerial.
		textViewSerialModel.setEnabled(true);
		if (salelead != null && StringUtil.isNotEmpty(salelead.getSerial())) {
			getSerialModelBySerilaName(salelead.getSerial());
		}
	}
	
	/** 原来车系是否有车型，初始为没有 */
	private boolean originalHasSerialModelOfSerial=false;
	
	/**
	 * The model-picker tap reads this flag when no Serial object is available.
	 */
	public boolean isOriginalHasSerialModelOfSerial() {
		return originalHasSerialModelOfSerial;
	}

	public void setOriginalHasSerialModelOfSerial(
			boolean originalHasSerialModelOfSerial) {
		this.originalHasSerialModelOfSerial = originalHasSerialModelOfSerial;
	}

	/**
	 * The callback keeps the serial name so that it can fall back to the local model table by
	 * name.
	 */
	private void getSerialModelBySerilaName(String serialName) {
		SerialRemoteService.getInstance().listModelBySerial(serialName, new SerialModelLoadCallback(serialName));
	}
	
	/**
	 * Sets originalHasSerialModelOfSerial from the server's model list for one serial name, and
	 * from the local model table when the request fails or the reply cannot be parsed.
	 */
	class SerialModelLoadCallback extends AsyncCallBack<Response<String>> {
		private String serialName;
		public SerialModelLoadCallback(String serialName) {
			this.serialName = serialName;
		}
		@Override
		public void onSuccess(final Response<String> response) {
			super.onSuccess(response);
			try {
				// The reply is parsed on a new background-priority thread, so the flag is written
				// from that thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
						try {
							Type type = new TypeToken<Page<ModelDTO>>() {}.getType();
							Page<ModelDTO> page = (Page<ModelDTO>) NBSGsonInstrumentation.fromJson(Constants.GSON_SDF, response.getData(), type);
							// Any non-empty model page means the serial has models, and an empty
							// or missing list means it has none.
							if((page.getData() != null) && (page.getData().size() > 0)) {
								setOriginalHasSerialModelOfSerial(true);
							} else {
								setOriginalHasSerialModelOfSerial(false);
								XLog.d("SaleLeadFormScreen SerialModelLoadCallback 年款车型为null 了");
							}
						} catch (Exception e) {
							XLog.d("SaleLeadFormScreen SerialModelLoadCallback="+android.util.Log.getStackTraceString(e));
							answerFromLocalModels();
						}
					}
				}).start();
			} catch (Exception e) {
				XLog.d("SaleLeadFormScreen SerialModelLoadCallback="+android.util.Log.getStackTraceString(e));
				answerFromLocalModels();
			}
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
			answerFromLocalModels();
		}

		/** The local model table answers when the server's can't be had or read. */
		private void answerFromLocalModels() {
			// Local fallback: one or more stored models under the serial name set the flag, and
			// none clears it.
			List<SerialModel> itemSerialModelTmp = SerialModelService.getInstance().listBySerialName(serialName);
			if((itemSerialModelTmp != null) && (itemSerialModelTmp.size() > 0)) {
				setOriginalHasSerialModelOfSerial(true);
			} else {
				setOriginalHasSerialModelOfSerial(false);
			}
		}
	}
	
	/**
	 * On success it stores the tree, caches the whole page under the key initData reads, and
	 * builds the spinners. On failure it does nothing more, so the spinners stay empty.
	 */
	@NBSInstrumented
	class LoadCitiesCallback extends AsyncCallBack<Response<String>> {
		public LoadCitiesCallback() {
		}

		@Override
		public void onSuccess(Response<String> response) {
			super.onSuccess(response);
			Type type = new TypeToken<Page<CitiesDTO>>() {}.getType();
			Page<CitiesDTO> citiesPage = (Page<CitiesDTO>) NBSGsonInstrumentation.fromJson(Constants.GSON_SDF, response.getData(), type);
			// The tree is stored before loadSpinner runs, because the spinner builder and its
			// listeners read cities.
			analyseCities(citiesPage.getData());
			//缓存全省城市信息到sharePreference
			PreferencesUtil.putString("sp_cities_info_key", NBSGsonInstrumentation.toJson(new Gson(), citiesPage));
			//初始化城市信息spinner
			loadSpinner();
		}
		
		@Override
		public void onFailure(Throwable t, int errorNo, String strMsg) {
			super.onFailure(t, errorNo, strMsg);
		}
	}
	
	/**
	 * Id of the lead being edited, or 0 for a new one; checks such as customerId == 0 unbox this
	 * Long.
	 */
	Long customerId = 0L;
	/**
	 * Request codes for the model list and the source picker, matched in onActivityResult.
	 */
	private final int RESULT_CODE_SERIAL_MODEL = 5;
	private final int RESULT_CODE_MERGE_SOURCE = 999;
	
	/**
	 * Starts the monitoring trace for this screen; the lifecycle overrides below report
	 * post-create, post-resume, start and stop to the same agent.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NBSTraceEngine.startTracing(getClass().getName()); //平台统计
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		NBSEventTraceEngine.onPostCreateEvent(getClass().getName()); //平台统计
		super.onPostCreate(savedInstanceState);
	}
	
	@Override
	public void onPostResume() {
		NBSEventTraceEngine.onPostResumeEvent(getClass().getName()); //平台统计
		super.onPostResume();
	}
	
	@Override
	public void onStart() {
		NBSApplicationStateMonitor.getInstance().activityStarted(getClass().getName()); //平台统计
		super.onStart();
	}
	
	@Override
	public void onStop() {
		NBSApplicationStateMonitor.getInstance().activityStopped(getClass().getName()); //平台统计
		super.onStop();
	}
}
