package cn.obrotec.sa.ui.fragment;

import android.app.Activity;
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
import cn.obrotec.sa.ui.AddArriveTaskScreen;
import cn.obrotec.sa.ui.CustomerInfoVehicleHistoryFormScreen;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.bqhs.sa.R;
import com.google.gson.JsonObject;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import java.util.Date;

import roboguice.inject.InjectView;

@NBSInstrumented
public class CustomerFormFragment extends StateFragment implements View.OnClickListener {

    private String[] prePayModeNames;
    private String[] preOrderNames;
    private Customer customer;
    private MarketingCampaign marketingCampaign;

    private SaleLead saleLead;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_name)
    private EditText editTextName;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_phone)
    private EditText editTextPhone;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_backup_phone)
    private EditText editTextBackupPhone;

    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_province)
    private Spinner province_spinner;
    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_city)
    private Spinner city_spinner;
    @InjectView(R.id.spinner_text_view_customer_form_new_info_fragment_county)
    private Spinner county_spinner;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_profession)
    private TextView textViewProfession;
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_address)
    private EditText displayAddress;

    @InjectView(R.id.edit_text_customer_form_new_info_fragment_weixin)
    private EditText editTextWeixin;

    // 报价信息
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_quoteInfo)
    private EditText editTextQuoteInfo;

    // 优惠信息
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_promotion)
    private EditText editTextPromotion;

    // 付款方式
    @InjectView(R.id.text_view_customer_form_new_info_fragment_pre_pay_mode)
    private TextView textViewPrePayMode;

    // 订车情况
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

    /**
     * 对比车型
     */
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_compare_car)
    private EditText editTextCompareCar;

    /**
     * 备注
     */
    @InjectView(R.id.edit_text_customer_form_new_info_fragment_remark)
    private EditText editTextRemark;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_serial)
    private TextView textViewSerial;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_marketing_campaign)
    private TextView textViewMarketingCampaign;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_willing_level)
    private TextView textViewWillingLevel;

    @InjectView(R.id.text_view_customer_form_new_info_fragment_other_consultant)
    private TextView textViewOtherConsultant;

    Long customerId;

    String saleleadId;

    String introducerId;

    String introducerReason;

    String introducerContent;

    String introducerCreateReason;

	/*线索转客户的字段 begin*/
    /**
     * 到店时间
     */
    Long conversionArriveOn;
    /**
     * 离开时间
     */
    Long conversionLeaveOn;
    /**
     * 当前阶段值
     */
    String conversionStages;
    /**
     * 当前阶段标签
     */
    String conversionStageLabels;
    /**
     * 跟进阶段记录Id
     */
    String conversionSaleEventId;
	/*线索转客户的字段 end*/

    /**
     * 来源标识
     */
    private String fromFlag;
    /**
     * 引入人跟进记录Id
     */
    private Long introuduceHistoryId;

    /**
     * Validates the form, copies its values into the customer, saves locally with isSync false,
     * then uploads. A new customer (no remote id) goes up with the given history; an existing one
     * is updated. The first failed check shows a toast, marks that field red and returns, so later
     * fields are neither checked nor copied.
     */
    private void saveCustomer(final History history) {
        textViewOtherConsultant.setVisibility(View.GONE);

        editTextPhone.setBackgroundColor(Color.WHITE);

        // Willing level is required only for customers not yet on the server. An existing customer
        // may keep a null level.
        if (customer.getRemoteId() == null && customer.getWillingLevel() == null) {
            UIUtil.toastCenter("意向等级不能为空，请输入");
            textViewWillingLevel.setBackgroundColor(Color.RED);
            textViewWillingLevel.requestFocus();
            UIUtil.hideKeypad(getActivity());
            return;
        } else {
            textViewWillingLevel.setBackgroundColor(Color.WHITE);
        }
        // The name is copied before the serial check. An early return below leaves the customer
        // object partly updated in memory, though nothing is saved until the local save further
        // down.
        if (editTextName != null) {
            customer.setName(editTextName.getText().toString().trim());
        }

        // Empty text and the "未知" label both count as no serial chosen.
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

        // With no selection, province and city keep their old values, but district is cleared to
        // "".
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

        // Empty optional fields are stored as "" rather than null, so a cleared field overwrites
        // the old value.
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

        // The pay mode is stored as its index in prePayModeNames. Text that matches no entry
        // leaves the old value, and if names repeat, the last matching index wins.
        if (textViewPrePayMode.getText() != null && !"".equals(textViewPrePayMode.getText().toString())) {
            for (int i = 0; i < prePayModeNames.length; i++) {
                if (textViewPrePayMode.getText().toString().equals(prePayModeNames[i])) {
                    customer.setPrePayMode(i);
                }
            }
        }
        // Same index mapping as the pay mode, using preOrderNames.
        if (textViewPreOrder.getText() != null && !"".equals(textViewPreOrder.getText().toString())) {
            for (int i = 0; i < preOrderNames.length; i++) {
                if (textViewPreOrder.getText().toString().equals(preOrderNames[i])) {
                    customer.setPreOrder(i);
                }
            }
        }

        // 置换用车的各个表单
        if (customer.getReplace().equals("置换")) {

            // The replacement fields are required only when getReplace() is "置换", and getReplace()
            // must not be null here. Otherwise all three replacement values are reset to null.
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

            // Year and month are checked only while no replace-buy date is set yet. This method
            // does not build the date from them.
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

            // The mileage text must parse as a decimal int. Integer.parseInt throws for non-digit
            // text or values beyond Integer.MAX_VALUE.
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
            customer.setReplaceCarType(null);
            customer.setReplaceMileage(null);
            customer.setReplaceBuyOn(null);
        }

        // Any exception while resolving the serial and its modes is reported as no serial chosen.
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

        // The campaign id is read from the marketingCampaign field, so that field must be set
        // whenever the campaign label shows text.
        if (textViewMarketingCampaign.getText() != null && !"".equals(textViewMarketingCampaign.getText().toString())) {
            customer.setCampaignId(marketingCampaign.getId());
        }

        if (StringUtil.isNotEmpty(editTextCompareCar.getText().toString())) {
            customer.setCompareCar(editTextCompareCar.getText().toString());
        }

        if (StringUtil.isNotEmpty(editTextRemark.getText().toString())) {
            customer.setRemarkB(editTextRemark.getText().toString());
        }

        // Saving locally as unsynced before uploading keeps the data if the upload fails, so it
        // can be sent later.
        customer.setIsSync(false);
        //先保存到本地
        CustomerService.getInstance().save(customer);

        //查询是否有此客户相关线索，没有则不用删除
        SaleLead sl = SaleLeadService.getInstance().getByPhoneOwn(customer.getPhone());
        // A lead with the same phone is deleted only when it belongs to the logged-in user. Leads
        // owned by others stay.
        if (null != sl) {
            // 线索不为空，判断是否是当前用户的线索，是就删除
            if (StringUtil.isNotEmpty(sl.getUserId())
                    && App.getUser_2() != null
                    && StringUtil.isNotEmpty(App.getUser_2().getId())
                    && sl.getUserId().equals(App.getUser_2().getId())) {
                SaleLeadService.getInstance().delete(sl);
            }
        }

        //显示保存到本地并上传中/加载
        try {
            // The loading dialog is shown only while the activity is still alive. Both callbacks
            // dismiss it.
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
            if(null!=lhhistory){
                history.setId(lhhistory.getId());
            }
            HistoryService.getInstance().save(history);

            // 防止重复提交
            if (isDoSaving()) {
                UIUtil.toastCenter("客户保存中，请稍后");
                return;
            } else {
                setDoSaving(true);
            }

            //上传，客户id、跟进事件id
            CustomerRemoteService.getInstance().addCustomerWithHistory(customer, history, saleleadId != null ? saleleadId : null, introducerId, new AsyncCallBack<Response<JsonObject>>() {

                @Override
                public void onSuccess(Response<JsonObject> response) {
                    super.onSuccess(response);
                    setDoSaving(false);

                    String newCustomerId = null;
                    String neweventId = null;
                    // If either key is missing, the exception leaves both ids null, and the
                    // customer stays unsynced as in the empty-id branch.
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
                        customer.setRemoteId(newCustomerId);
                        customer.setSaleEventId(neweventId);
                        // Deal takes precedence over order. With neither flag set, the status
                        // stays as it was.
                        if (history != null && history.getIsDeal() != null && history.getIsDeal()) {
                            customer.setStatus("成交");
                        } else if (history != null && history.getIsOrder() != null && history.getIsOrder()) {
                            customer.setStatus("订车");
                        }
                        customer.setCreatedOn(new Date());
                        customer.setCreatedOnStr(Constants.SDF_YMD.format(new Date()));
                        CustomerService.getInstance().save(customer);
                    }
                    // The pending history is removed after any successful response, whether or not
                    // ids came back.
                    HistoryService.getInstance().delete(history);
                    UIUtil.dismissLoadingDialog();

                    // Both introducerId and introducerReason must be non-null to record a
                    // follow-up for the introducer. In that case this callback neither sets a
                    // result nor finishes the activity.
                    if (introducerId != null && introducerReason != null) {
                        // 为引入人创建或更新跟进记录
                        History history2add;
                        Customer customer_introducer;
                        if (StringUtil.isNotEmpty(conversionSaleEventId)) {
                            customer_introducer = CustomerService.getInstance().getByRemoteIdOwn(introducerId, conversionSaleEventId);

                            XLog.d("HAILANG 1 introducer introducer:"
                                    + (customer_introducer == null ? "null" : "非 null"));
                            // With no local introducer for this sale event, the newly saved
                            // customer is used instead.
                            if (customer_introducer == null) {
                                customer_introducer = customer;
                            }
                            XLog.d("HAILANG 1 introducer id=" + customer_introducer.getId()
                                    + ",name=" + customer_introducer.getName()
                                    + ",saleEventId=" + customer_introducer.getSaleEventId());
                        } else {
                            // Without a sale event id, the introducer must exist locally. The
                            // result is used without a null check.
                            customer_introducer = CustomerService.getInstance().getByRemoteIdOwn(introducerId, null);
                            XLog.d("HAILANG 2 introducer id=" + customer_introducer.getId()
                                    + ",name=" + customer_introducer.getName()
                                    + ",saleEventId=" + customer_introducer.getSaleEventId());
                        }

                        History historyOld = null;
                        // 有引入跟进记录Id时修改已有记录，否则新建
                        if (introuduceHistoryId != null && introuduceHistoryId != 0
                                && introuduceHistoryId > 0) {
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
                            history2add.setUserPhone(App.getUser_2().getPhone());
                            history2add.setUser(App.getUser_2());
                        }

                        // Description and reason are overwritten even on an existing record.
                        history2add.setDescription(introducerContent);
                        history2add.setReason(introducerReason);
                        // Create reason precedence: the later non-empty value wins. Here
                        // introducerCreateReason is applied first, then getConversionReason(),
                        // then getIntroducerCreateReason().
                        if (StringUtil.isNotEmpty(introducerCreateReason)) {
                            history2add.setCreateReason(introducerCreateReason);
                            XLog.d("HAILANG3 introducerCreateReason ="
                                    + introducerCreateReason);
                        } else {
                            XLog.d("HAILANG4 introducerCreateReason = null");
                        }
                        history2add.setIsSync(false);
                        // The later checks set the introduced name and phone again whenever the
                        // fields are non-empty, whatever fromFlag holds.
                        if (StringUtil.isNotEmpty(fromFlag) && fromFlag.equals("CustomerFormNewScreen_Introduced")) {
                            history2add.setIntroducedName(editTextName.getText().toString().trim());
                            history2add.setIntroducedPhone(editTextPhone.getText().toString().trim());
                        }
                        // Conversion fields are copied only when present, so an existing record
                        // keeps its own values otherwise.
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
                        addIntroducerHistory(history2add);
                    }
                    try {
                        if (!TextUtils.isEmpty(response.getMessage())) {
                            UIUtil.toastLongCenter(response.getMessage());
                        }
                        if (introducerId != null && introducerReason != null) {
                        } else {
                            XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 1");
                            // Result code 5 is the value the log lines call
                            // MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK.
                            getActivity().setResult(5);
                            getActivity().finish();
                            Intent i = new Intent();
                            i.putExtra("data", "刷新");

                            // Other screens are closed through their static instance fields with
                            // RESULT_OK and "data" set to "刷新". A null instance is skipped.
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

                    // On failure, a history with a reason stays stored for a later upload. One
                    // without a reason is removed.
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

                    // After a failed update, the customer stays saved locally with isSync false.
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
}
