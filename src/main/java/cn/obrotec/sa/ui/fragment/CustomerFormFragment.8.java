package cn.obrotec.sa.ui.fragment;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.Calendar;
import java.util.Date;

import roboguice.inject.InjectView;

@NBSInstrumented
public class CustomerFormFragment extends StateFragment implements View.OnClickListener {

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_remark)
    private EditText editTextRemark;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_name)
    private EditText editTextName;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_phone)
    private EditText editTextPhone;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_backup_phone)
    private EditText editTextBackupPhone;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_weixin)
    private EditText editTextWeixin;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_address)
    private EditText displayAddress;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_compare_car)
    private EditText editTextCompareCar;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_quoteInfo)
    private EditText editTextQuoteInfo;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_promotion)
    private EditText editTextPromotion;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_serial)
    private TextView textViewSerial;
    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_province)
    private Spinner province_spinner;
    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_city)
    private Spinner city_spinner;
    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_county)
    private Spinner county_spinner;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_profession)
    private TextView textViewProfession;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant)
    private TextView textViewOtherConsultant;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_age_group)
    private TextView textViewAgeGroup;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_year)
    private TextView textViewYear;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_month)
    private TextView textViewMonth;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_day)
    private TextView textViewDay;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_pre_pay_mode)
    private TextView textViewPrePayMode;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_pre_order)
    private TextView textViewPreOrder;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_car_type)
    private EditText editTextReplacementCarType;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_year)
    private TextView textViewBuyCarYear;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_buy_car_month)
    private TextView textViewBuyCarMonth;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_replacement_mileage)
    private EditText editTextMileage;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_marketing_campaign)
    private TextView textViewMarketingCampaign;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_create_reason)
    private TextView textViewCreateReason;
    @InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level)
    private TextView textViewWillingLevel;

    private Customer customer;
    private MarketingCampaign marketingCampaign;
    private Customer customerAttention;
    private SaleLead saleLead;

    private String[] preOrderNames;
    private String[] prePayModeNames;
    private String backupPhone;
    private Date todayZero;


    /**
     * Sets result 5 without finishing the activity. Any exception, for example when the fragment
     * is no longer attached, is only printed.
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
     * Validates the form in a fixed order and stops at the first failure. Each failure shows a
     * toast, marks the field red, focuses it, hides the keypad and returns before anything is
     * saved. When every check passes, the customer is saved locally first and then pushed to the
     * server, but only if it already has a remote id.
     */
    private void saveCustomer() {
        textViewOtherConsultant.setVisibility(View.GONE);
        editTextPhone.setBackgroundColor(Color.WHITE);
        // Customer source and willing level are required only for new customers, where the remote
        // id is null. Existing customers skip both checks.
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
        // The name is trimmed, while the other text fields below are stored as entered.
        customer.setName(editTextName.getText().toString().trim());

        // 意向车系
        if (!textViewSerial.getText().toString().equals("")
                && !textViewSerial.getText().toString().equals("未知")) {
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
                    // This block only checks that year and month are filled. It does not store
                    // them on the customer.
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
            // Stores the position of the matching name, not the text. For example, text equal to
            // prePayModeNames[2] stores 2. If nothing matches, the previous value is left
            // unchanged. If several names match, the last index wins.
            for (int i = 0; i < prePayModeNames.length; i++) {
                if (textViewPrePayMode.getText().toString().equals(prePayModeNames[i])) {
                    customer.setPrePayMode(i);
                }
            }
        }
        // 下订单或者订车
        if (textViewPreOrder.getText() != null
                && !"".equals(textViewPreOrder.getText().toString())) {
            // Same index mapping as the pay mode. An unmatched text leaves the previous preOrder
            // value.
            for (int i = 0; i < preOrderNames.length; i++) {
                if (textViewPreOrder.getText().toString().equals(preOrderNames[i])) {
                    customer.setPreOrder(i);
                }
            }
        }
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
        // 详细地址
        if (displayAddress.getText() != null && !"".equals(displayAddress.getText().toString())) {
            customer.setAddress(displayAddress.getText().toString());
        } else {
            customer.setAddress("");
        }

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

        // The campaign id is only written when the campaign text is non-empty. Otherwise any
        // earlier campaign id on the customer stays.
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
        customer.setAttention(customerAttention.getAttention());
        // isSync is set to false before this local save. The record stays marked unsynced until
        // onSuccess sets it true and saves again. createdOn is overwritten with the current time
        // on every save, including edits.
        customer.setCreatedOn(new Date());
        customer.setIsSync(false);

        //之前不存在的客户
        if (StringUtil.isEmpty(customer.getRemoteId())&&App.getUser_2()!=null
                && StringUtil.isNotEmpty(App.getUser_2().getId())){
            customer.setUserId(App.getUser_2().getId());
            customer.setConsultantId(App.getUser_2().getId());
            customer.setConsultant(App.getUser_2().getName());
        }

        // The local save happens before any network call. This is why the failure callback can say
        // the record is kept locally and uploaded later.
        CustomerService.getInstance().save(customer);

        // 保存客户后，删除该电话号码下属于当前用户的潜客
        SaleLead saleLead = SaleLeadService.getInstance().getByPhoneOwn(customer.getPhone());
        XLog.d("CustomerFormFragment saveCustomer saleLead 1=:"
                + (saleLead == null ? "null" : saleLead.getName() + ","
                + saleLead.getPhone() + "," + saleLead.getUserId())
                + ",customer.getPhone()=" + customer.getPhone());
        if (saleLead != null && StringUtil.isNotEmpty(saleLead.getUserId())
                && App.getUser_2() != null && StringUtil.isNotEmpty(App.getUser_2().getId())
                && saleLead.getUserId().equals(App.getUser_2().getId())) {
            SaleLeadService.getInstance().delete(saleLead);
        }
        try {
            // The loading dialog is skipped while the activity is finishing. Exceptions here are
            // swallowed so the save still proceeds.
            if (!getActivity().isFinishing()) {
                UIUtil.showLoadingDialog(getActivity());
                UIUtil.hideKeypad(getActivity());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The remote update runs only for customers that already have a remote id. New customers
        // stop after the local save.
        if (customer.getRemoteId() != null) {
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
                                // Result 8 is used only when an original phone exists and
                                // modifySave reports a change for it. Every other success path
                                // returns 5.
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

                        // On failure the record stays local with isSync false. The activity still
                        // closes with result 5, the same code as an unchanged-phone success.
                        @Override
                        public void onFailure(Throwable t, int errorNo,
                                              String strMsg) {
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
        }

    }

    /**
     * The year picker writes all three date fields and the birthday from the picked date.
     */
    protected void showBirthDayYear() {
        UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {

            @Override
            public boolean save(Date date) {
                // Any date after todayZero is refused, and returning false keeps the dialog open.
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
     * The month picker has no upper-date check. It rebuilds the birthday only when year and day
     * are already filled. Otherwise only the month text changes.
     */
    protected void showBirthDayMonth() {
        UIUtil.date(getActivity(), null, new UIUtil.DateDialogSaveListener() {

            @Override
            public boolean save(Date date) {
                textViewMonth.setText(Constants.SDF_M.format(date));
                if (!textViewYear.getText().toString().equals("")
                        && !textViewDay.getText().toString().equals("")) {
                    // parseInt needs the year, month and day texts to be plain digits, as written
                    // by the SDF formats.
                    int year = Integer.parseInt(textViewYear.getText().toString());
                    int month = Integer.parseInt(textViewMonth.getText()
                            .toString());
                    int day = Integer.parseInt(textViewDay.getText().toString());
                    Calendar c = Calendar.getInstance();
                    // Calendar months are zero-based, so a month text of "05" becomes 4, which is
                    // May. Calendar is lenient by default, so year 2001, month "02", day "30"
                    // rolls over to 2 March 2001. The time of day comes from getInstance(), so it
                    // is the current time, not midnight.
                    c.set(year, month - 1, day);
                    Date time = c.getTime();
                    customer.setBirthday(time);
                }

                return true;

            }
        }, 1);
    }

    /**
     * The day picker refuses future dates like the year picker does. It rebuilds the birthday only
     * when year and month are already filled.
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




}
