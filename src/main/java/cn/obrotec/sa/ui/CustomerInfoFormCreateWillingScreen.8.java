package cn.obrotec.sa.ui;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.Date;

import roboguice.inject.InjectView;

@NBSInstrumented
public class CustomerInfoFormCreateWillingScreen extends Screen implements View.OnClickListener, TraceFieldInterface {

    @InjectView(R.id.edit_text_customer_info_form_create_willing_name)
    private EditText editTextName;

    @InjectView(R.id.edit_text_customer_info_form_create_willing_phone)
    private EditText editTextPhone;

    @InjectView(R.id.edit_text_customer_info_form_create_willing_backup_phone)
    private EditText editTextBackupPhone;

    @InjectView(R.id.edit_text_customer_info_form_create_willing_weixin)
    private EditText editTextWeixin;

    @InjectView(R.id.edit_text_customer_info_form_create_willing_compare_car)
    private EditText editTextCompareCar;

    @InjectView(R.id.text_view_customer_info_form_create_willing_profession)
    private TextView textViewProfession;

    @InjectView(R.id.edit_text_customer_info_form_create_willing_address)
    private EditText displayAddress;

    @InjectView(R.id.text_view_customer_info_form_create_willing_serial)
    private TextView textViewSerial;

    @InjectView(R.id.text_view_customer_info_form_create_willing_willing_level)
    private TextView textViewWillingLevel;

    @InjectView(R.id.edit_text_customer_info_form_create_willing_quoteInfo)
    private EditText editTextQuoteInfo;

    @InjectView(R.id.edit_text_customer_info_form_create_willing_promotion)
    private EditText editTextPromotion;

    @InjectView(R.id.text_view_customer_info_form_create_willing_pre_pay_mode)
    private TextView textViewPrePayMode;

    @InjectView(R.id.text_view_customer_info_form_create_willing_pre_order)
    private TextView textViewPreOrder;

    @InjectView(R.id.edit_text_customer_info_form_create_willing_replacement_car_type)
    private EditText editTextReplacementCarType;

    @InjectView(R.id.text_view_customer_info_form_create_willing_buy_car_year)
    private TextView textViewBuyCarYear;

    @InjectView(R.id.text_view_customer_info_form_create_willing_buy_car_month)
    private TextView textViewBuyCarMonth;

    @InjectView(R.id.edit_text_customer_info_form_create_willing_replacement_mileage)
    private EditText editTextMileage;

    @InjectView(R.id.text_view_customer_info_form_create_willing_marketing_campaign)
    private TextView textViewMarketingCampaign;

    @InjectView(R.id.edit_text_customer_info_form_create_willing_remark)
    private EditText editTextRemark;

    @InjectView(R.id.text_view_customer_info_form_create_willing_age_group)
    private TextView textViewAgeGroup;

    @InjectView(R.id.text_view_customer_info_form_create_willing_other_consultant)
    private TextView textViewOtherConsultant;

    @InjectView(R.id.spinner_text_view_customer_info_form_create_willing_province)
    private Spinner province_spinner;
    @InjectView(R.id.spinner_text_view_customer_info_form_create_willing_city)
    private Spinner city_spinner;
    @InjectView(R.id.spinner_text_view_customer_info_form_create_willing_county)
    private Spinner county_spinner;


    private String fromFlag;
    private SaleLead saleLead;

    private String[] prePayModeNames;
    private String[] preOrderNames;

    private MarketingCampaign marketingCampaign;
    private Customer customer;
    /**
     * The introducer and conversion fields below feed the introducer history written after a
     * successful create.
     */
    Long customerId;
    String saleleadId;
    String introducerId;
    String introducerReason;
    String introducerContent;
    String introducerCreateReason;
    Long conversionArriveOn;
    Long conversionLeaveOn;
    String conversionStages;
    String conversionStageLabels;
    String conversionSaleEventId;
    private Long introuduceHistoryId;
    /**
     * Validates the form, copies it into customer, saves customer locally unsynced, then adds it
     * remotely when it has no remote id or updates it otherwise. Each failed check toasts, marks
     * its field red, focuses it and returns with nothing saved. customer must be non-null.
     */
    private void saveCustomer(final History history) {

        // Clears the highlights left by an earlier failed attempt.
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
        // Willing level passed, so its earlier red mark is cleared.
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

        // Province and city keep their old values when nothing is selected, but district is
        // cleared to "".
        if (province_spinner != null && province_spinner.getSelectedItem() != null)
            customer.setProvince(province_spinner.getSelectedItem().toString());
        if (city_spinner != null && city_spinner.getSelectedItem() != null)
            customer.setCity(city_spinner.getSelectedItem().toString());
        if (county_spinner != null && county_spinner.getSelectedItem() != null)
            customer.setDistrict(county_spinner.getSelectedItem().toString());
        else {
            customer.setDistrict("");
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

        // The stored value is the index of the label in prePayModeNames; for example, a label
        // equal to prePayModeNames[1] stores 1. A label that matches no entry leaves the old value
        // in place.
        if (textViewPrePayMode.getText() != null && !"".equals(textViewPrePayMode.getText().toString())) {
            for (int i = 0; i < prePayModeNames.length; i++) {
                if (textViewPrePayMode.getText().toString().equals(prePayModeNames[i])) {
                    customer.setPrePayMode(i);
                }
            }
        }

        // Same index mapping as the pre-pay mode, against preOrderNames.
        if (textViewPreOrder.getText() != null && !"".equals(textViewPreOrder.getText().toString())) {
            for (int i = 0; i < preOrderNames.length; i++) {
                if (textViewPreOrder.getText().toString().equals(preOrderNames[i])) {
                    customer.setPreOrder(i);
                }
            }
        }

        // The replacement car type, buy date and mileage are required only when replace is "置换";
        // otherwise all three are cleared to null.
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

            // Year and month are checked only when no buy date is stored yet; this method checks
            // them but does not write them to customer.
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

        // Any exception from the serial handling is reported as a missing serial.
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
            SaleLead saleLead = SaleLeadService.getInstance().getByPhoneOwn(customer.getPhone());
            // Saving is blocked when serialId is still empty and either a lead with this phone
            // exists or the customer is new; the serial step above can succeed without setting
            // serialId.
            if ((saleLead != null || StringUtil.isEmpty(customer.getRemoteId())) && TextUtils.isEmpty(customer.getSerialId())) {
                UIUtil.toastCenter("该车系在启用标准库中不存在，请重新选择后保存");
                return;
            } else {
                // A lead owned by the current user is deleted and the method returns here, so the
                // customer save and the remote call below do not run on this path.
                if (saleLead != null && StringUtil.isNotEmpty(saleLead.getUserId()) && App.getUser_2() != null &&
                        StringUtil.isNotEmpty(App.getUser_2().getId()) && saleLead.getUserId().equals(App.getUser_2().getId())) {
                    SaleLeadService.getInstance().delete(saleLead);
                    return;
                }
            }
        }


        // Marked unsynced before the local save, so a failed or unfinished remote call leaves a
        // record for later upload.
        customer.setIsSync(false);
        CustomerService.getInstance().save(customer);

        // The dialog is shown only while the screen is not finishing; showing one on a finishing
        // activity can throw.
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
            if (historyLocal != null) {
                history.setId(historyLocal.getId());
            }
            HistoryService.getInstance().save(history);

            // Only one remote add may be in flight; both callbacks clear the flag. The customer
            // and history are already written locally by the time this is checked.
            if (isDoSaving()) {
                UIUtil.toastCenter("客户保存中，请稍后");
                return;
            } else {
                setDoSaving(true);

                CustomerRemoteService.getInstance().addCustomerWithHistory(customer, history, saleleadId != null ? saleleadId : null, introducerId, new AsyncCallBack<Response<JsonObject>>() {
                    @Override
                    public void onSuccess(Response<JsonObject> response) {
                        super.onSuccess(response);
                        setDoSaving(false);
                        String customerId = null;
                        String eventId = null;
                        // A missing key or null data lands in the catch, leaving the ids null, so
                        // the check below treats the customer as not synced.
                        try {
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

                        // The customer counts as synced only when both customerId and eventId came
                        // back non-empty; otherwise it stays unsynced for later upload.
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
                            // The creation time is the device time when the response arrives.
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
                        // Introducer history is recorded only when both introducerId and
                        // introducerReason were supplied.
                        if (introducerId != null && introducerReason != null) {
                            Customer introducer;

                            if (StringUtil.isNotEmpty(conversionSaleEventId)) {
                                //传入销售事件号 则获取到这个销售事件所对应的介绍人
                                introducer = CustomerService.getInstance().getByRemoteIdOwn(introducerId, conversionSaleEventId);
                                XLog.d("DEVTAG 1 introducer introducer:" + (introducer == null ? "null" : "非 null"));
                                // When no introducer matches this sale event, the newly created
                                // customer is used instead.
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
                                // A new entry belongs to the introducer and the current user,
                                // dated now.
                                introducerHistory.setContactOn(new Date());
                                introducerHistory.setCustomer(introducer);
                                introducerHistory.setRemoteCustomerId(introducer.getRemoteId());
                                introducerHistory.setCustomerPhone(introducer.getPhone());
                                introducerHistory.setUserPhone(App.getUser_2().getPhone());
                                introducerHistory.setUser(App.getUser_2());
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
                            // The introduced name and phone go on the introducer's entry only when
                            // the screen was opened for an introduced customer.
                            if (StringUtil.isNotEmpty(fromFlag)) {
                                if (fromFlag.equals("CustomerFormNewScreen_Introduced")) {
                                    introducerHistory.setIntroducedName(editTextName.getText().toString().trim());
                                    introducerHistory.setIntroducedPhone(editTextPhone.getText().toString().trim());
                                }
                            }
                            // The conversion timestamps are epoch milliseconds.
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

                            // createReason may be set three times; the last non-empty one wins, in
                            // the order introducerCreateReason, getConversionReason(),
                            // getIntroducerCreateReason().
                            if (StringUtil.isNotEmpty(getConversionReason()))
                                introducerHistory.setCreateReason(getConversionReason());

                            if (StringUtil.isNotEmpty(getIntroducerCreateReason()))
                                introducerHistory.setCreateReason(getIntroducerCreateReason());
                            // These overwrite the values set for the introduced flow above
                            // whenever the fields are non-empty, whatever fromFlag is.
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
                            // With an introducer, only the caller screens are closed here and this
                            // screen stays open; without one, this screen returns result 5 and
                            // also closes every listed caller that is still alive.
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
                                // Result code 5 is the same one set on every exit path of this
                                // screen.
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
                        super.onFailure(t, errorNo, strMsg);

                        UIUtil.toastLong("暂存本地，稍后自动上传。");
                        setDoSaving(false);

                        try {
                            XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 2");
                            if (!TextUtils.isEmpty(strMsg)) {
                                // The network-error message and an empty message both keep the
                                // local customer for later upload; any other server message
                                // deletes it. The toast above shows first in every case.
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

                        // The local history survives a failed add only when it has a reason set.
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
}
