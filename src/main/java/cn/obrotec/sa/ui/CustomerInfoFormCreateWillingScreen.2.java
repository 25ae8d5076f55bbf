package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.message.PushAgent;
import java.util.Date;

import roboguice.inject.InjectView;

/**
 * Form screen for creating a willing customer: binds the widgets, sets up
 * listeners and input filters, and handles the replacement-option radio choices.
 */
@NBSInstrumented
public class CustomerInfoFormCreateWillingScreen extends Screen implements View.OnClickListener, TraceFieldInterface {
	@InjectView(R.id.text_view_customer_info_form_create_willing_create_reason)	
	private TextView textViewCreateReason;
	@InjectView(R.id.text_view_customer_info_form_create_willing_willing_level)	
	private TextView textViewWillingLevel;
	@InjectView(R.id.willing_help_btn_btn)	
	private ImageButton mVinImage_btn;
	@InjectView(R.id.text_view_customer_info_form_create_willing_age_group)
	private TextView textViewAgeGroup;
	@InjectView(R.id.text_view_customer_info_form_create_willing_profession)	
	private TextView textViewProfession;
	@InjectView(R.id.linear_customer_info_form_create_willing_line)
	private LinearLayout linearLayoutLine;
	@InjectView(R.id.textview_customer_info_form_create_willing_line)
	private TextView textViewLine;
	@InjectView(R.id.edit_text_customer_info_form_create_willing_weixin)
	private EditText editTextWeixin;
	
	@InjectView(R.id.edit_text_customer_info_form_create_willing_quoteInfo)
	private EditText editTextQuoteInfo;
	@InjectView(R.id.edit_text_customer_info_form_create_willing_promotion)
	private EditText editTextPromotion;
	@InjectView(R.id.text_view_customer_info_form_create_willing_serial)
	private TextView textViewSerial;
	@InjectView(R.id.text_view_customer_info_form_create_willing_serial_model)
	private TextView textViewSerialModel;
	
	@InjectView(R.id.text_view_customer_info_form_create_willing_pre_pay_mode)	
	private TextView textViewPrePayMode;
	@InjectView(R.id.text_view_customer_info_form_create_willing_pre_order)
	private TextView textViewPreOrder;
	@InjectView(R.id.text_view_customer_info_form_create_willing_marketing_campaign)
	private TextView textViewMarketingCampaign;
	@InjectView(R.id.text_view_customer_info_form_create_willing_year)	
	private TextView textViewYear;
	@InjectView(R.id.text_view_customer_info_form_create_willing_month)
	private TextView textViewMonth;
	@InjectView(R.id.text_view_customer_info_form_create_willing_day)
	private TextView textViewDay;
	@InjectView(R.id.linear_layout_customer_info_form_create_willing_buy_car)
	private LinearLayout linearLayoutBuyCar;
	@InjectView(R.id.text_view_customer_info_form_create_willing_buy_car)
	private TextView textViewBuyCar;
	@InjectView(R.id.text_view_customer_info_form_create_willing_buy_car_year)
	private TextView textViewBuyCarYear;
	@InjectView(R.id.text_view_customer_info_form_create_willing_buy_car_month)
	private TextView textViewBuyCarMonth;
	@InjectView(R.id.edit_text_customer_info_form_create_willing_replacement_car_type)
	private EditText editTextReplacementCarType;
	@InjectView(R.id.linear_layout_customer_info_form_create_willing_replacement_car_type)
	private LinearLayout linearLayoutReplacementCarType;
	
	@InjectView(R.id.edit_text_customer_info_form_create_willing_replacement_mileage)
	private EditText editTextMileage;
	@InjectView(R.id.linear_layout_customer_info_form_create_willing_replacement_mileage)
	private LinearLayout linearLayoutMileage;
	
	@InjectView(R.id.image_view_customer_form_new_fragment_attention)
	private ImageView imageViewAttention;

	@InjectView(R.id.image_view_customer_form_new_fragment_search)
	private ImageView imageViewSearch;
	@InjectView(R.id.text_view_customer_info_form_create_willing_backupCarType)
	private TextView textViewBackupCarType;
	@InjectView(R.id.text_view_customer_info_form_create_willing_replacement_car_type)
	private TextView textViewReplacementCarType;
	
	@InjectView(R.id.btn_customer_info_form_create_willing_reach_store)
	private Button buttonReachStore;
	
	@InjectView(R.id.btn_customer_info_form_create_willing_reach_remark)
	private Button buttonReachRemark;
	
	@InjectView(R.id.edit_text_customer_info_form_create_willing_name)
	private EditText editTextName;
	@InjectView(R.id.radio_group_customer_info_form_create_willing_sex)
	private RadioGroup radioGroupSex;
	@InjectView(R.id.edit_text_customer_info_form_create_willing_phone)
	private EditText editTextPhone;
	@InjectView(R.id.edit_text_customer_info_form_create_willing_backup_phone)
	private EditText editTextBackupPhone;
	@InjectView(R.id.edit_text_customer_info_form_create_willing_remark)
	private EditText editTextRemark;
	@InjectView(R.id.radio_group_customer_info_form_create_willing_replacement)
	private RadioGroup radioGroupReplacement;
	@InjectView(R.id.linear_layout_customer_info_form_create_willing_replacement)
	private LinearLayout linearLayoutReplacement;
	@InjectView(R.id.radio_button_customer_info_form_create_willing_replacement_yes)
	private RadioButton radioButtonReplacementYes;
	
	private Customer customer;
	private Customer customerNew;
	private boolean hasValidated;

	private Context context;
	
	@Override
	protected void initView() {
		super.initView();
		setContentView(R.layout.customer_info_form_create_willing);
		XLog.d("initView customer_info_form_create_willing");
		context = this;
		// Records the app start with the Umeng push agent for this activity.
		PushAgent.getInstance(this).onAppStart(); 

		customer = new Customer();
		customerNew = new Customer();
		
		// The serial model field starts disabled but still has this screen as its click listener.
		textViewSerialModel.setEnabled(false);
		textViewSerialModel.setOnClickListener(this);
		
		// Nine fields get a NewWatcher. The first five stay required in every case; the last four
		// are the replacement car type, buy year, buy month and mileage. iWatcher is set to 5 or 9
		// below to match, and only the phone watcher is built with true.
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
				int radioButtonId = radioGroup.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				// Any checked button other than the female one records "男".
				if(rb.getId() == R.id.radio_button_customer_info_form_create_willing_female) {
					customer.setSex("女");
				} else {
					customer.setSex("男");
				}	
			}
		});
		
		// Timestamp in milliseconds since the epoch, taken when the view is built.
		phoneEditTime = new Date().getTime();
		// Coming from the "ContinueToAddOrChangCar" flow, the phone number is locked. Every other
		// origin, including a null flag, leaves it editable.
		if(getFromFlag() != null && getFromFlag().equals("ContinueToAddOrChangCar")) {
			XLog.d("增换购后 电话不可编辑哦~~");
			editTextPhone.setEnabled(false);
		} else {
			editTextPhone.setEnabled(true);
		}
		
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

			// Fires only when the checked button changes, so calling setChecked on a button that
			// is already checked triggers nothing.
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
				int radioButtonId = radioGroup.getCheckedRadioButtonId();
				RadioButton rb = (RadioButton) findViewById(radioButtonId);
				if(rb.getId() == R.id.radio_button_customer_info_form_create_willing_replacement_no) {
					// When initReplaceNo is 1, the "no" state is applied silently with no confirm
					// dialog. Later switches to "no" must be confirmed first, because they wipe
					// the replacement inputs.
					if(initReplaceNo != 1) {	// 不是界面初始化状态
						UIUtil.confirm(CustomerInfoFormCreateWillingScreen.this, "提示", "如变更该选项，将清空置换车型、购车日期及行驶里程已填写内容，确定更改吗？", "确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// From here on only the five base fields count, so iWatcher drops
								// from 9 to 5.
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
								
								// Text is reset only when the field holds some, so watchers fire
								// only for fields that actually change.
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
								
								// Runs after the fields are cleared, so any count update from
								// their watchers is already in place when checkNums is compared.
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
						}, "取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Declining puts the check back on yes. That fires this listener
								// again and runs the yes branch too, which increments
								// initReplaceNo a second time.
								radioButtonReplacementYes.setChecked(true); 
								iWatcher = 9;
								// checkNums equal to 5 means the base fields alone satisfied the
								// old rule. With the four replacement fields required again, the
								// submit buttons are disabled until they are filled.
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
						// Same reset as the confirmed path, applied without asking during setup.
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
					// This branch covers "yes" and any other button that is not "no". The
					// replacement inputs are re-enabled and their section shown, and the submit
					// buttons stay off while only five fields are filled.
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
				// Counts every checked change on either path, including the one that opens the
				// dialog before the user answers.
				initReplaceNo++;
			}
		});		
		// The limit is one above the 50-character maximum so the watcher can see an overflow and
		// react. For example, typing a 51st character leaves 51 in the field, and the watcher
		// removes it and shows the toast.
		editTextRemark.setFilters(new InputFilter[] { new InputFilter.LengthFilter(51) }); 
		editTextRemark.addTextChangedListener(new TextWatcher() {
			
			private CharSequence temp;
			private int selectionStart;
			private int selectionEnd;

			public void afterTextChanged(Editable s) {
				
				// Any edit resets the background, clearing an earlier highlight.
				editTextRemark.setBackgroundColor(Color.WHITE);
					
				selectionStart = editTextRemark.getSelectionStart();
				selectionEnd = editTextRemark.getSelectionEnd();
				int selection = selectionEnd;

				// 超过50个字时删掉最后输入的字符
				if (selectionStart >= 1) {
					// temp is set in onTextChanged, which runs before afterTextChanged for the
					// same edit. The selectionStart >= 1 guard keeps the delete index from going
					// below zero.
					if(temp.length() > 50) {
						// Removes the characters just before the cursor up to the selection end,
						// which for plain typing is the last character entered.
						s.delete(selectionStart - 1, selectionEnd);
						selection = selectionEnd;  
						// setText re-enters this watcher. The text is then at most 50 long, so no
						// further deletion happens.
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
				// Keeps the latest text so afterTextChanged can check its length.
				temp = s;
			}
			
		});
		
		// setFilters replaces the whole filter array, so these length caps are the only filters on
		// each field. Phones allow 12 characters; WeChat, quote and promotion allow 20.
		editTextPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		editTextBackupPhone.setFilters(new InputFilter[] { new InputFilter.LengthFilter(12) });
		editTextWeixin.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		editTextQuoteInfo.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		editTextPromotion.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		
		editTextBackupPhone.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) { }

			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

			// Any edit to the backup phone clears its highlight and marks the form as not yet
			// validated.
			public void afterTextChanged(Editable s) {
				editTextBackupPhone.setBackgroundColor(Color.WHITE);
				hasValidated = false;
			}
		});
		
		// setInputType can reset single-line mode, so setSingleLine(false) and disabling
		// horizontal scrolling come after it to keep the remark wrapping across lines.
		editTextRemark.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		editTextRemark.setSingleLine(false);
		editTextRemark.setHorizontallyScrolling(false);  
	}

}
