package cn.obrotec.sa.ui.fragment;

import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.umeng.message.PushAgent;

import roboguice.inject.InjectView;

/**
 * Form fragment for entering a customer's details. Every clickable picker field registers this
 * fragment as its click listener, so all of their clicks arrive in one onClick.
 */
@NBSInstrumented
public class CustomerFormFragment extends StateFragment implements View.OnClickListener {

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_promotion)
    private EditText editTextPromotion;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_remark)
    private EditText editTextRemark;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_pre_pay_mode)
    private TextView textViewPrePayMode;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_pre_order)
    private TextView textViewPreOrder;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_serial)
    private TextView textViewSerial;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_serial_model)
    private TextView textViewSerialModel;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_profession)
    private TextView textViewProfession;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_age_group)
    private TextView textViewAgeGroup;

    @InjectView(R.id.textview_customer_form_new_info_fragment_replacement_mileage)
    private TextView textViewmileage;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_replacement_car_type)
    private TextView textViewReplacementCarType;

    @InjectView(R.id.radio_group_customer_form_new_info_fragment_sex)
    private RadioGroup radioGroupSex;

    @InjectView(R.id.radio_group_customer_form_new_info_fragment_replacement)
    private RadioGroup radioGroupReplacement;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_backupCarType)
    private TextView textViewBackupCarType;

    @InjectView(R.id.image_view_customer_form_new_fragment_attention)
    private ImageView imageViewAttention;

    @InjectView(R.id.image_view_customer_form_new_fragment_search)
    private ImageView imageViewSearch;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level)
    private TextView textViewWillingLevel;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_create_reason)
    private TextView textViewCreateReason;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_marketing_campaign)
    private TextView textViewMarketingCampaign;

    @InjectView(R.id.linear_layout_customer_form_new_info_fragment_replacement_car_type)
    private LinearLayout linearLayoutReplacementCarType;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_year)
    private TextView textViewYear;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_month)
    private TextView textViewMonth;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_day)
    private TextView textViewDay;

    @InjectView(R.id.linear_layout_customer_form_new_info_fragment_buy_car)
    private LinearLayout linearLayoutBuyCar;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car)
    private TextView textViewBuyCar;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_year)
    private TextView textViewBuyCarYear;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_month)
    private TextView textViewBuyCarMonth;

    @InjectView(R.id.radio_button_customer_form_new_info_fragment_replacement_yes)
    private RadioButton radioButtonReplacementYes;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_car_type)
    private EditText editTextReplacementCarType;

    @InjectView(R.id.linear_layout_customer_form_new_info_fragment_replacement_mileage)
    private LinearLayout linearLayoutMileage;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_mileage)
    private EditText editTextMileage;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_name)
    private EditText editTextName;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_quoteInfo)
    private EditText editTextQuoteInfo;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_weixin)
    private EditText editTextWeixin;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_phone)
    private EditText editTextPhone;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_backup_phone)
    private EditText editTextBackupPhone;

    private TextWatcher textWatcher; //姓名变化监听

    private Customer customer;

    private Customer customerNew;
    /**
     * False whenever the phone or backup phone has been edited since the last check. A sex change
     * only re-runs phone validation while this is false.
     */
    private boolean hasValidated;
    /**
     * Counts every change event of the replacement radio group, starting at 0. Only while it
     * equals 1 does choosing "no" clear the replacement fields without a confirm dialog.
     */
    private int initReplaceNo;


    @Override
    protected void initView(View view) {
        super.initView(view);
        XLog.d("initView CustomerFormFragment");

        // customer and customerNew are created fresh here, so anything stored in them earlier is
        // dropped each time the view is built.
        PushAgent.getInstance(getActivity()).onAppStart();
        customer = new Customer();
        customerNew = new Customer();

        // 车型初始置灰不可点击
        textViewSerialModel.setEnabled(false);
        textViewSerialModel.setOnClickListener(this);
        radioGroupSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();
                // The checked button is looked up through the activity, so its id must be unique
                // in the whole activity layout.
                RadioButton rb = (RadioButton) getActivity().findViewById(
                        radioButtonId);
                // Any checked button other than the female one records 男.
                if (rb.getId() == R.id.radio_button_customer_form_new_info_fragment_female) {
                    customer.setSex("女");
                } else {
                    customer.setSex("男");
                }
                if (!hasValidated) {
                    validatePhone(1, null);
                }

            }
        });
        editTextName.addTextChangedListener(textWatcher);
        // When opened from CustomerFormDealNewScreen the phone stays read-only. In that case
        // neither the phone text watcher nor the focus validation is attached.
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

                @Override
                public void afterTextChanged(Editable s) {
                    // Editing the phone clears the highlight that validation may have set on both
                    // phone and name, and marks the phone as unchecked again.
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
                        // Validate only when focus leaves the field, the activity is not finishing
                        // and the fragment is active. A blank phone is never sent for validation.
                        if (!state && !getActivity().isFinishing() && getIsActive()) {
                            XLog.e("555555555555555555");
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

        radioGroupReplacement.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int radioButtonId = group.getCheckedRadioButtonId();

                RadioButton rb = (RadioButton) getActivity().findViewById(
                        radioButtonId);
                // Switching to "no" normally asks for confirmation first, because it wipes the
                // replacement car type, buy date and mileage. When the counter equals 1 it takes
                // the silent branch below instead.
                if (rb.getId() == R.id.radio_button_customer_form_new_info_fragment_replacement_no && initReplaceNo != 1) {
                    UIUtil.confirm(getActivity(), "提示", "如变更该选项，将清空置换车型、购车日期及行驶里程已填写内容，确定更改吗？", "确定", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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

                        // Cancel puts the group back on "yes". That check change fires this
                        // listener again through the "yes" branch and bumps the counter once more.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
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
                    // Setting an already checked button to checked again fires no new change
                    // event.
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
                // Incremented after every branch, including the one that only opens the dialog. So
                // a later "no" asks again unless the count is exactly 1.
                initReplaceNo++;

            }
        });

        // 初始化备注
        editTextRemark.setFilters(new InputFilter[]{new InputFilter.LengthFilter(50 + 1)});
        editTextRemark.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // s is the live Editable, so temp shows the current length when afterTextChanged
                // runs.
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
                // The guard keeps the delete start from going below 0 when the cursor is at the
                // very beginning.
                if (selectionStart >= 1) {
                    if (temp.length() > 50) {
                        // This removes the character just before the cursor. For example, typing
                        // one character at the end of 50 gives 51 with the cursor at 51, so range
                        // [50, 51] is deleted and 50 remain. setText re-enters this watcher, but
                        // the length is then at most 50, so it stops.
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
        editTextBackupPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(12)});
        editTextWeixin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        editTextQuoteInfo.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        editTextPromotion.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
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
                // Editing the backup phone clears its highlight and marks validation stale. The
                // next sex change will then validate again.
                editTextBackupPhone.setBackgroundColor(Color.WHITE);
                hasValidated = false;
            }

        });


    }

}
