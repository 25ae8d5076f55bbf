package cn.obrotec.sa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.SerialModel;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.HistoryService;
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
import java.util.List;

import roboguice.inject.InjectView;

/**
 * Screen that checks the willing-customer form, writes it onto customer, uploads the conversion
 * history, and then sends the customer update as a follow-up request after the history request
 * succeeds.
 */
@NBSInstrumented
public class CustomerInfoFormCreateWillingScreen extends Screen implements View.OnClickListener, TraceFieldInterface {
    @InjectView(R.id.edit_text_customer_info_form_create_willing_name)
    private EditText editTextName;                                  //姓名
    @InjectView(R.id.edit_text_customer_info_form_create_willing_backup_phone)
    private EditText editTextBackupPhone;                           //备用电话
    @InjectView(R.id.edit_text_customer_info_form_create_willing_remark)
    private EditText editTextRemark;                                //备注
    @InjectView(R.id.text_view_customer_info_form_create_willing_pre_order)
    private TextView textViewPreOrder;                              //是否预约
    @InjectView(R.id.text_view_customer_info_form_create_willing_willing_level)
    private TextView textViewWillingLevel;                          //意向等级
    @InjectView(R.id.text_view_customer_info_form_create_willing_profession)
    private TextView textViewProfession;                            //职业
    @InjectView(R.id.edit_text_customer_info_form_create_willing_phone)
    private EditText editTextPhone;                                 //电话
    @InjectView(R.id.edit_text_customer_info_form_create_willing_weixin)
    private EditText editTextWeixin;                                //微信
    @InjectView(R.id.text_view_customer_info_form_create_willing_other_consultant)
    private TextView textViewOtherConsultant;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_quoteInfo)
    private EditText editTextQuoteInfo;                             //报价
    @InjectView(R.id.edit_text_customer_info_form_create_willing_promotion)
    private EditText editTextPromotion;                             //优惠
    @InjectView(R.id.text_view_customer_info_form_create_willing_pre_pay_mode)
    private TextView textViewPrePayMode;                            //预付款
    @InjectView(R.id.text_view_customer_info_form_create_willing_serial)
    private TextView textViewSerial;                                //意向车系
    Long customerId;
    String conversionId;
    String conversionReason;
    String conversionContent;
    String conversionImages;
    /**
     * The position of each name is the value stored on customer, so reordering these arrays
     * changes the stored values.
     */
    private String[] prePayModeNames;
    private String[] preOrderNames;
    @InjectView(R.id.text_view_customer_info_form_create_willing_marketing_campaign)
    private TextView textViewMarketingCampaign;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_compare_car)
    private EditText editTextCompareCar;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_replacement_car_type)
    private EditText editTextReplacementCarType;
    @InjectView(R.id.text_view_customer_info_form_create_willing_buy_car_year)
    private TextView textViewBuyCarYear;
    @InjectView(R.id.text_view_customer_info_form_create_willing_buy_car_month)
    private TextView textViewBuyCarMonth;
    @InjectView(R.id.edit_text_customer_info_form_create_willing_replacement_mileage)
    private EditText editTextMileage;
    /**
     * Arrive and leave times are epoch milliseconds; null leaves them unset on the conversion
     * history.
     */
    Long conversionArriveOn;
    Long conversionLeaveOn;
    String conversionStages;
    String conversionStageLabels;
    String conversionSaleEventId;
    String conversionCreateReason;
    /**
     * Selects the calling flow. It is compared against fixed strings such as
     * "ContinueToAddOrChangCar" and "IntroudceCustomer", exactly as spelled.
     */
    private String fromFlag;
    private Customer customer;
    /**
     * Rebuilt from customer before each customer request; it is the object sent to the server and
     * saved afterwards.
     */
    private Customer customerNew;
    private SerialModel serialModelChoosed;
    private Serial serial;  //意向车系
    private MarketingCampaign marketingCampaign;
    Long conversionHistoryId;
    //校验表单后把客户转为意向客户，并上传转化商谈记录
    private void updateCustomerWithAddHistory(final History history) {
        // Highlights left from an earlier attempt are cleared before validating again.
        textViewOtherConsultant.setVisibility(View.GONE);

        editTextPhone.setBackgroundColor(Color.WHITE);
        // Checks run in a fixed order and stop at the first failure, which is marked red, focused
        // and reported by toast. Later fields are not checked on that attempt.
        if( textViewWillingLevel.getText().toString().equals("")) {
            UIUtil.toastCenter("意向等级不能为空，请输入");
            textViewWillingLevel.setBackgroundColor(Color.RED);
            textViewWillingLevel.requestFocus();
            UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
        }else{
            textViewWillingLevel.setBackgroundColor(Color.WHITE);

            // The name is written before the remaining checks, so a failed check leaves customer
            // partly updated in memory. Nothing is saved until every check passes.
            customer.setName(editTextName.getText().toString().trim());


            if (textViewSerial.getText().toString().equals("")) {
                UIUtil.toastCenter("请选择意向车系，请确认");
                textViewSerial.setBackgroundColor(Color.RED);
                textViewSerial.requestFocus();
                try {
                    UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else{
                textViewSerial.setBackgroundColor(Color.WHITE);

                // customer.getReplace() must be non-null here. Only "置换" customers need a car
                // type, purchase year and month, and mileage; each failing field is marked red and
                // the method returns.
                if(customer.getReplace().equals("置换")){   //置换客户时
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
                    // Year and month are required only while no purchase date is stored. This
                    // method checks them but does not write them onto customer.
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
                    // Any other replace value clears all three replacement fields.
                    customer.setReplaceCarType(null);
                    customer.setReplaceMileage(null);
                    customer.setReplaceBuyOn(null);
                }

                //以下是可选的字段
                if (textViewProfession.getText() != null && !"".equals(textViewProfession.getText().toString())) {
                    customer.setJob(textViewProfession.getText().toString());
                } else {
                    // An empty field stores "" rather than null and overwrites any earlier value;
                    // the same holds for the fields below.
                    customer.setJob("");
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
                if (textViewPrePayMode.getText() != null && !"".equals(textViewPrePayMode.getText().toString())) {
                    // The stored pre-pay mode is the index of the matching name in
                    // prePayModeNames: text equal to prePayModeNames[2] stores 2. With no match
                    // the earlier value is kept; with duplicate names the last match wins.
                    for (int i = 0; i < prePayModeNames.length; i++) {
                        if (textViewPrePayMode.getText().toString().equals(prePayModeNames[i])) {
                            customer.setPrePayMode(i);
                        }
                    }
                }

                if (textViewPreOrder.getText() != null && !"".equals(textViewPreOrder.getText().toString())) {
                    // Same rule as the pre-pay mode: the index in preOrderNames is stored, no
                    // match keeps the old value, and the last duplicate wins.
                    for (int i = 0; i < preOrderNames.length; i++) {
                        if (textViewPreOrder.getText().toString().equals(preOrderNames[i])) {
                            customer.setPreOrder(i);
                        }
                    }

                }

                // serial is used without a null check. The only guard is the non-empty serial text
                // checked above, so the text and serial must always be set together.
                customer.setSerialId(serial.getId());
                // marketingCampaign must likewise be set whenever the campaign text is non-empty.
                if (textViewMarketingCampaign.getText() != null && !"".equals(textViewMarketingCampaign.getText().toString())) {
                    customer.setCampaignId(marketingCampaign.getId());
                }
                // Compare car and remark are written only when non-empty, so clearing these fields
                // leaves the old values on customer. The optional fields above are reset to ""
                // instead.
                if (StringUtil.isNotEmpty(editTextCompareCar.getText().toString())) {
                    customer.setCompareCar(editTextCompareCar.getText().toString());
                }
                if (StringUtil.isNotEmpty(editTextRemark.getText().toString())) {
                    customer.setRemarkB(editTextRemark.getText().toString());
                }

                // customer is marked unsynced before any request. Only the customer-update success
                // path that returns both ids marks customerNew synced.
                customer.setIsSync(false);
                try {
                    // The loading dialog is shown only while the screen is not finishing. It is
                    // dismissed in the customer-update callbacks.
                    if (!isFinishing()) {
                        UIUtil.showLoadingDialog(CustomerInfoFormCreateWillingScreen.this);
                        UIUtil.hideKeypad(CustomerInfoFormCreateWillingScreen.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                //客户已有Remote id时，先上传转化商谈记录，成功后再更新客户
                XLog.d("HAILANG customerFormFragment updateCustomerWithAddHistory~~~~~~~~~~$$$$$$$$$$");
                // Nothing is saved or uploaded unless the customer has a remote id and both
                // conversionId and conversionReason are set.
                if (customer.getRemoteId() != null) {
                    XLog.d("HAILANG customerFormFragment updateCustomerWithAddHistory conversionId=" + (conversionId == null ? "null" : conversionId) + ",conversionReason=" + (conversionReason == null ? "null" : conversionReason));
                    if (conversionId != null && conversionReason != null) {
                        XLog.e("HAILANG customerFromFragment ~~~~~customer.getRemoteId()=" + customer.getRemoteId() + ",conversionId=" + conversionId + "," + customer.getId() + ",status=" + customer.getStatus() + ",consultId=" + customer.getConsultantId() + ",eventid=" + (customer.getSaleEventId() == null ? "null" : customer.getSaleEventId()));

                        final History conversionHistory = new History();
                        // conversionHistoryId is unboxed for this comparison, so it must be
                        // non-null here; 0 means there is no stored conversion history to reuse.
                        // When one is found, its local id, remote id and voice record are copied,
                        // so the save and the add-or-edit choice below refer to that same record.
                        if (conversionHistoryId!=0l) {
                            History conversionHistoryTemp = HistoryService.getInstance().load(conversionHistoryId);
                            if (conversionHistoryTemp != null) {
                                conversionHistory.setId(conversionHistoryId);
                                conversionHistory.setRemoteId(conversionHistoryTemp.getRemoteId());
                                if (conversionHistoryTemp.getVoiceRecord()!=null) {
                                    conversionHistory.setVoiceRecord(conversionHistoryTemp.getVoiceRecord());
                                }
                            }
                        }

                        //获取更新数据表里面符合条件的最新数据
                        Customer conversion = null;

                        // With a sale event id, the local lookup is limited to that sale event;
                        // otherwise only conversionId is used.
                        if ( StringUtil.isNotEmpty(conversionSaleEventId)) {
                            conversion = CustomerService.getInstance().getByRemoteIdOwn(conversionId, conversionSaleEventId);
                            if (conversion != null) {
                                XLog.d("HAILNAG %%%%%%%%%% id=" + conversion.getId() + ",name=" + conversion.getName() + ",status" + conversion.getStatus() + ",phone=" + (conversion.getPhone() == null ? "null" : conversion.getPhone()) + ",eventid=" + (customer.getSaleEventId() == null ? "null" : customer.getSaleEventId()));
                            }
                        } else {
                            conversion = CustomerService.getInstance().getByRemoteIdOwn(conversionId, null);
                            if (conversion != null) {
                                XLog.d("HAILNAG &&&&&&&&&&&&&& id=" + conversion.getId() + ",name=" + conversion.getName() + ",status" + conversion.getStatus() + ",phone=" + (conversion.getPhone() == null ? "null" : conversion.getPhone()) + ",eventid=" + (customer.getSaleEventId() == null ? "null" : customer.getSaleEventId()));
                            }
                        }
                        if (conversion != null) {
                            XLog.d("conversion!=null");
                        } else {
                            XLog.d("conversion==null");
                            //本地找不到该客户时，记下远端客户id和电话
                            if (fromFlag != null && fromFlag.equals("ContinueToAddOrChangCar")) {
                                conversionHistory.setRemoteCustomerId(conversionId);
                                conversionHistory.setCustomerPhone(editTextPhone.getText().toString().trim());
                            }
                        }


                        if (history != null && history.getContactOn() != null) {
                            // The conversion record is stamped one millisecond before the main
                            // history's contact time, so ordering by contact time puts it just
                            // ahead. A contact time of 1,700,000,000,000 ms gives
                            // 1,699,999,999,999 ms. If history or its contact time is null, the
                            // current time is used.
                            conversionHistory.setContactOn(new Date(history.getContactOn().getTime() - 1));
                        } else {
                            conversionHistory.setContactOn(new Date());
                        }
                        if (conversion != null) {
                            conversionHistory.setCustomer(conversion);
                            conversionHistory.setRemoteCustomerId(conversion.getRemoteId());
                            conversionHistory.setCustomerPhone(conversion.getPhone());
                        }
                        conversionHistory.setUserPhone(App.getUser_2().getPhone());
                        conversionHistory.setUser(App.getUser_2());
                        conversionHistory.setImages(conversionImages);
                        conversionHistory.setDescription(conversionContent);
                        conversionHistory.setReason(conversionReason);
                        conversionHistory.setIsSync(false);
                        // The secondary serial is the chosen model's id when one was picked,
                        // otherwise serial's id.
                        if (StringUtil.isNotEmpty(fromFlag) && fromFlag.equals("ContinueToAddOrChangCar")) {
                            if (serialModelChoosed != null) {
                                conversionHistory.setSecondarySerialId(serialModelChoosed.getSerialModelId());    //次级意向车系Id
                            } else {
                                conversionHistory.setSecondarySerialId(serial.getId());
                            }
                        }
                        if (StringUtil.isNotEmpty(fromFlag) && fromFlag.equals("CustomerFormNewScreen_Introduced")) {
                            conversionHistory.setIntroducedName(editTextName.getText().toString().trim());
                            conversionHistory.setIntroducedPhone(editTextPhone.getText().toString().trim());

                        }
                        //到店与离店时间

                        if (conversionArriveOn!=null) {
                            conversionHistory.setArriveOn(new Date(conversionArriveOn));
                        }
                        if (conversionLeaveOn!=null) {
                            conversionHistory.setLeaveOn(new Date(conversionLeaveOn));
                        }
                        if (conversionStages!=null) {
                            conversionHistory.setStages(conversionStages);
                        }
                        if (conversionStageLabels!=null) {
                            conversionHistory.setStageLabels(conversionStageLabels);
                        }
                        if (StringUtil.isNotEmpty(conversionSaleEventId)) {
                            conversionHistory.setSaleEventId(conversionSaleEventId);
                        }
                        if (StringUtil.isNotEmpty("key_conversion_create_reason")) {
                            conversionHistory.setCreateReason(conversionCreateReason);
                        }
                        // A stored history matching conversionHistory lends its id, so the save
                        // below targets that row.
                        History historyLocal = HistoryService.getInstance().getBySave(conversionHistory);
                        if (historyLocal != null) {
                            conversionHistory.setId(historyLocal.getId());
                        }
                        HistoryService.getInstance().save(conversionHistory);

                        // The remote id decides the path. Null means this conversion history was
                        // never uploaded, so it is added. A remote id copied from the stored
                        // record at conversionHistoryId means it is edited instead.
                        if (conversionHistory.getRemoteId() == null) { //未有过添加， 就执行添加
                            XLog.d("888888888888888888888888~~~~~~~~~~");
                            HistoryRemoteService.getInstance().add(conversionHistory, new AsyncCallBack<Response<String>>() {
                                @Override
                                public void onSuccess(Response<String> response) {
                                    super.onSuccess(response);
                                    // The returned data becomes the remote id of the conversion
                                    // history.
                                    conversionHistory.setRemoteId(response.getData());

                                    String taskMessage = response.getMessage();
                                    // Any response message that differs from this fixed marker
                                    // text is stored as the task message on the history passed in,
                                    // not on conversionHistory. The marker itself is never stored.
                                    if (!"\u6ca1\u6709\u5b8c\u6210\u4efb\u52a1\uff0c\u6728\u6709\u8f9b\u82e6\u94b1\u513f".equals(taskMessage)) { //有任务提示时记入商谈记录
                                        history.setTaskMessage(taskMessage);
                                    }
                                    if (StringUtil.isNotEmpty(response.getMessage())) {
                                        UIUtil.toastLong(response.getMessage());
                                    }

                                    conversionHistory.setIsSync(true);
                                    // The id is looked up again before the synced copy is saved,
                                    // so it lands on the same stored row.
                                    History conversionHistoryLocal = HistoryService.getInstance().getBySave(conversionHistory);
                                    if (conversionHistoryLocal != null) {
                                        conversionHistory.setId(conversionHistoryLocal.getId());
                                    }
                                    HistoryService.getInstance().save(conversionHistory);
                                    //添加商谈记录成功后再更新Customer
                                    customer.setStatus("有效客户");

                                    XLog.d("HAILANG customerFormFragment updateCustomerWithAddHistory 111111 customer.Id="
                                            + (customer.getId() == null ? "null" : customer.getId())
                                            + ",status=" + customer.getStatus() + ",consultId=" + customer.getConsultantId() + ",eventid="
                                            + (customer.getSaleEventId() == null ? "null" : customer.getSaleEventId()));
                                    // customerNew is rebuilt from customer only after the
                                    // conversion history upload succeeds, so the form values
                                    // written above reach the server in this follow-up request.
                                    customerNew = resetCustomer(customer, customerNew);
                                    if (App.getUser_2() != null && StringUtil.isNotEmpty(App.getUser_2().getId())) {
                                        // customer.getConsultantId() must be non-null here. If the
                                        // current user is already the consultant, the ids are
                                        // written onto customer. Otherwise they go onto
                                        // customerNew, the object sent in the request below, which
                                        // assigns the customer to the current user.
                                        if (customer.getConsultantId().equals(App.getUser_2().getId())) {
                                            customer.setConsultantId(App.getUser_2().getId());
                                            customer.setUserId(App.getUser_2().getId());
                                        } else {
                                            customerNew.setConsultantId(App.getUser_2().getId());
                                            customerNew.setUserId(App.getUser_2().getId());
                                        }
                                    }

                                    CustomerRemoteService.getInstance().updateCustomerWithAddHistory(customerNew, history, new AsyncCallBack<Response<JsonObject>>() {
                                        @Override
                                        public void onSuccess(Response<JsonObject> response) {
                                            super.onSuccess(response);
                                            String customerId = null, eventId = null;
                                            try {
                                                // A missing key, a JSON null or null data throws
                                                // here. The catch leaves both ids null, so the check
                                                // below falls into the not-synced branch.
                                                customerId = response.getData().get("customerId").getAsString();
                                                eventId = response.getData().get("eventId").getAsString();
                                            } catch (Exception e) {
                                                UIUtil.toastCenter("暂存本地，稍后自动上传。");
                                            }
                                            // Both ids must be present and non-empty before
                                            // customerNew is marked synced, given the returned ids
                                            // and saved. Otherwise nothing is saved in this branch
                                            // and only the stored-locally toast is shown.
                                            if (customerId != null && !customerId.equals("") && eventId != null && !eventId.equals("")) {
                                                customerNew.setIsSync(true);
                                                customerNew.setRemoteId(customerId);
                                                customerNew.setSaleEventId(eventId);
                                                if (App.getUser_2() != null) {
                                                    customerNew.setConsultantId(App.getUser_2().getId());
                                                    customerNew.setConsultant(App.getUser_2().getName());
                                                }
                                                CustomerService.getInstance().save(customerNew);

                                                history.setCustomer(customerNew);
                                                History historyLocal = HistoryService.getInstance().getBySave(history);
                                                if (historyLocal != null) {
                                                    history.setId(historyLocal.getId());
                                                }
                                                HistoryService.getInstance().save(history);

                                                XLog.d("HAILANG customerFormFragment updateCustomerWithAddHistory 222222 cstTmp.Id="
                                                                + (customerNew.getId() == null ? "null" : customerNew.getId())
                                                                + ",eventId=" + customerNew.getSaleEventId()
                                                                + ",status=" + customerNew.getStatus() + ",customer.id=" + customer.getId()
                                                );
                                            } else {
                                                UIUtil.toastCenter("暂存本地，稍后自动上传。");
                                            }
                                            XLog.e("HAILANG CustomerFormFragment add success ooooo");
                                            if (StringUtil.isNotEmpty(response.getData().get("toastMsg").getAsString())) {
                                                XLog.e("HAILANG CustomerFormFragment add success " + response.getData().get("toastMsg").getAsString());
                                                UIUtil.toastCenter(response.getData().get("toastMsg").getAsString());
                                            }

                                            HistoryService.getInstance().delete(history);
                                            UIUtil.dismissLoadingDialog();

                                            if (StringUtil.isNotEmpty(fromFlag) && fromFlag.equals("ContinueToAddOrChangCar")) {
                                                List<Customer> listCstZHGTmp = CustomerService.getInstance().getByPhoneList(customerNew.getPhone(), null);
                                                for (Customer zhgTmp : listCstZHGTmp) {
                                                    XLog.d("HAILANG customerFormFragment updateCustomerWithAddHistory 777777"
                                                                    + " zhgTmp.Id=" + (zhgTmp.getId() == null ? "null" : zhgTmp.getId()) + ",eventId=" + zhgTmp.getSaleEventId() + ",status=" + zhgTmp.getStatus()
                                                                    + ",zhgTmp.userId=" + (zhgTmp.getUserId() == null ? "null" : zhgTmp.getUserId())
                                                                    + ",,zhgTmp.cunsultId=" + zhgTmp.getConsultantId()
                                                    );
                                                }
                                                Intent customerInfoDealNewScreen = new Intent(CustomerInfoFormCreateWillingScreen.this, CustomerInfoDealScreen.class);
                                                customerInfoDealNewScreen.putExtra("key_customer_saleevent_id", conversionSaleEventId);
                                                customerInfoDealNewScreen.putExtra("key_customer_id", history.getCustomer().getId());
                                                customerInfoDealNewScreen.putExtra("current_item", 1);
                                            }

                                            XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 8");
                                            // Result code 5 is returned to the caller on both
                                            // success and failure of the customer update.
                                            CustomerInfoFormCreateWillingScreen.this.setResult(5);
                                            CustomerInfoFormCreateWillingScreen.this.finish();
                                            // In the "ContinueToAddOrChangCar" flow the vehicle
                                            // history screen receives RESULT_OK with data "刷新"
                                            // before closing. Other flows close it without a
                                            // result.
                                            if (StringUtil.isNotEmpty(fromFlag) && fromFlag.equals("ContinueToAddOrChangCar")) {
                                                Intent intentRefresh = new Intent();
                                                intentRefresh.putExtra("data", "刷新");
                                                // Each static instance is null-checked before use,
                                                // since the screen it refers to may not be open.
                                                if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
                                                    CustomerInfoVehicleHistoryFormScreen.instance.setResult(RESULT_OK, intentRefresh);
                                                    CustomerInfoVehicleHistoryFormScreen.instance.finish();
                                                }
                                            } else {
                                                if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
                                                    CustomerInfoVehicleHistoryFormScreen.instance.finish();
                                                }
                                            }
                                            //关闭接待任务页面
                                            if (AddArriveTaskScreen.instance != null) {
                                                AddArriveTaskScreen.instance.finish();
                                            }

                                        }

                                        @Override
                                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                                            super.onFailure(t, errorNo, strMsg);
                                            UIUtil.toastLong("暂存本地，稍后自动上传。");
                                            try {
                                                XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 9");
                                                CustomerInfoFormCreateWillingScreen.this.setResult(5);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // On failure the history is kept only if it has a
                                            // reason; one without a reason is deleted.
                                            if (history.getReason() == null) {
                                                HistoryService.getInstance().delete(history);
                                            }
                                            UIUtil.dismissLoadingDialog();
                                            try {
                                                // On add failure this screen finishes only in the
                                                // "ContinueToAddOrChangCar" and "IntroudceCustomer"
                                                // flows. In other flows it stays open, and the deal
                                                // and vehicle history screens are closed instead.
                                                if (fromFlag != null && (fromFlag.equals("ContinueToAddOrChangCar") || fromFlag.equals("IntroudceCustomer"))) {
                                                    XLog.d("CustomerFormFragment add failture 是从增换购或者介绍客户里来的ooooo");
                                                    CustomerInfoFormCreateWillingScreen.this.finish();
                                                    if (CustomerInfoFormCreateWillingAddArriveTaskScreen.instance != null) {
                                                        CustomerInfoFormCreateWillingAddArriveTaskScreen.instance.finish();
                                                    }

                                                } else {
                                                    XLog.d("CustomerFormFragment add failture 不是从增换购里来的yyyy");
                                                    if (CustomerInfoDealScreen.instance != null) {
                                                        CustomerInfoDealScreen.instance.finish();
                                                    }
                                                    if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
                                                        CustomerInfoVehicleHistoryFormScreen.instance.finish();
                                                    }
                                                }

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(Throwable t, int errorNo, String strMsg) {
                                    super.onFailure(t, errorNo, strMsg);
                                    XLog.e("CustomerFormFragment 1 上传商谈失败信息 error=" + errorNo + ",strMsg=" + (strMsg == null ? "null" : strMsg));
                                    // Only a message containing "商谈记录已存在！" marks history as synced
                                    // and saves it. A message containing "正在处理中" is recognised but
                                    // changes nothing, and any other failure leaves all records as
                                    // they are.
                                    if (StringUtil.isNotEmpty(strMsg) && (strMsg.contains("商谈记录已存在！") || strMsg.contains("正在处理中"))
                                            ) {
                                        //已存在该条记录时标记为已同步
                                        if (strMsg.contains("商谈记录已存在！")) {
                                            history.setIsSync(true);
                                            HistoryService.getInstance().save(history);
                                        }

                                    }
                                }
                            });
                        } else { //否则就是编辑
                            XLog.d("HAILANG JJJJJJJJJJJJJJJJ");
                            // On the edit path the secondary serial is always serial's id, even
                            // when serialModelChoosed is set. The "fromCallArriveTaskScreen" flow
                            // is included here, unlike on the add path.
                            if(StringUtil.isNotEmpty(fromFlag)&&(fromFlag.equals("ContinueToAddOrChangCar")||fromFlag.equals("fromCallArriveTaskScreen"))) {
                                conversionHistory.setSecondarySerialId(serial.getId());
                                XLog.d("HAILANG CustomerFormFragment serial.getId()="+serial.getId());
                            }else{
                                XLog.d("ddddddddddddddddddd~~~~~~~~~~~~1");
                            }
                            if(StringUtil.isNotEmpty(fromFlag)&&fromFlag.equals("CustomerFormNewScreen_Introduced")) {
                                conversionHistory.setIntroducedName(editTextName.getText().toString().trim());
                                conversionHistory.setIntroducedPhone(editTextPhone.getText().toString().trim());
                            }else{
                                XLog.d("ddddddddddddddddddd~~~~~~~~~~~~2");
                            }

                            HistoryRemoteService.getInstance().edit(conversionHistory, new AsyncCallBack<Response<String>>() {  //上传商谈
                                @Override
                                public void onSuccess(Response<String> response) {
                                    super.onSuccess(response);
                                    conversionHistory.setIsSync(true);
                                    History conversionHistoryLocal = HistoryService.getInstance().getBySave(conversionHistory);
                                    if(conversionHistoryLocal!=null){
                                        conversionHistory.setId(conversionHistoryLocal.getId());
                                    }
                                    // Unlike the add path, after a successful edit the synced
                                    // conversion history is not saved again but removed locally.
                                    HistoryService.getInstance().delete(conversionHistory);          //删除原商谈记录

                                    customerNew = resetCustomer(customer, customerNew); //给客户分配各个字段属性
                                    customerNew.setStatus("有效客户");
                                    // The history is bound to customerNew and saved locally before
                                    // the customer request. It therefore stays stored if that
                                    // request fails, unless its reason is null.
                                    history.setCustomer(customerNew);
                                    History historyLocal = HistoryService.getInstance().getBySave(history);
                                    if (historyLocal != null) {
                                        history.setId(historyLocal.getId());
                                    }
                                    HistoryService.getInstance().save(history);

                                    CustomerRemoteService.getInstance().updateCustomerWithAddHistory(customerNew, history, new AsyncCallBack<Response<JsonObject>>() {
                                        @Override
                                        public void onSuccess(Response<JsonObject> response) {
                                            super.onSuccess(response);
                                            String customerId = null, eventId = null;
                                            try {
                                                customerId = response.getData().get("customerId").getAsString();
                                                eventId = response.getData().get("eventId").getAsString();
                                            } catch (Exception e) {
                                                UIUtil.toastCenter("暂存本地，稍后自动上传。");
                                            }
                                            if (customerId != null && !customerId.equals("") && eventId != null && !eventId.equals("")) {
                                                customerNew.setIsSync(true);
                                                customerNew.setRemoteId(customerId);
                                                customerNew.setSaleEventId(eventId);
                                                CustomerService.getInstance().save(customerNew);
                                            } else {
                                                UIUtil.toastCenter("暂存本地，稍后自动上传。");
                                            }
                                            XLog.e("HAILANG CustomerFormFragment edit success ooooo");
                                            if (StringUtil.isNotEmpty(response.getData().get("toastMsg").getAsString())) {
                                                XLog.e("HAILANG CustomerFormFragment edit success " + response.getData().get("toastMsg").getAsString());
                                                UIUtil.toastCenter(response.getData().get("toastMsg").getAsString());
                                            }
                                            HistoryService.getInstance().delete(history);
                                            UIUtil.dismissLoadingDialog();
                                            if (StringUtil.isNotEmpty(fromFlag) && fromFlag.equals("ContinueToAddOrChangCar")) {
                                                Intent customerInfoDealNewScreen = new Intent(CustomerInfoFormCreateWillingScreen.this, CustomerInfoDealScreen.class);
                                                customerInfoDealNewScreen.putExtra("key_customer_saleevent_id", conversionSaleEventId);
                                                customerInfoDealNewScreen.putExtra("key_customer_id", history.getCustomer().getId());
                                                customerInfoDealNewScreen.putExtra("current_item", 1);
                                            }

                                            XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 10");
                                            CustomerInfoFormCreateWillingScreen.this.setResult(5);
                                            CustomerInfoFormCreateWillingScreen.this.finish();
                                            // After a successful edit, the
                                            // "ContinueToAddOrChangCar" flow also closes the
                                            // willing arrive-task screen. Other flows close the
                                            // vehicle history and deal screens.
                                            if (fromFlag != null && fromFlag.equals("ContinueToAddOrChangCar")) {
                                                XLog.e("CustomerFormFragment edit success 是从增换购里来的ooooo");
                                                if (StringUtil.isNotEmpty(fromFlag) && fromFlag.equals("ContinueToAddOrChangCar")) {
                                                    Intent intentRefresh = new Intent();
                                                    intentRefresh.putExtra("data", "刷新");
                                                    if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
                                                        CustomerInfoVehicleHistoryFormScreen.instance.setResult(RESULT_OK, intentRefresh);
                                                        CustomerInfoVehicleHistoryFormScreen.instance.finish();
                                                    }
                                                } else {
                                                    if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
                                                        CustomerInfoVehicleHistoryFormScreen.instance.finish();
                                                    }
                                                }
                                                if (CustomerInfoFormCreateWillingAddArriveTaskScreen.instance != null) {
                                                    CustomerInfoFormCreateWillingAddArriveTaskScreen.instance.finish();
                                                }
                                            } else {
                                                XLog.e("CustomerFormFragment edit success 不是从增换购里来的yyyy");
                                                if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
                                                    CustomerInfoVehicleHistoryFormScreen.instance.finish();
                                                }
                                                if (CustomerInfoDealScreen.instance != null) {
                                                    CustomerInfoDealScreen.instance.finish();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(Throwable t, int errorNo, String strMsg) {
                                            super.onFailure(t, errorNo, strMsg);
                                            UIUtil.toastLong("暂存本地，稍后自动上传。");
                                            try {
                                                XLog.d("CustomerFormFragment MainScreen.RESULT_CODE_SYNC_CUSTOMER_AND_TASK setResult 11");
                                                CustomerInfoFormCreateWillingScreen.this.setResult(5);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            if (history.getReason() == null) {
                                                HistoryService.getInstance().delete(history);
                                            }
                                            UIUtil.dismissLoadingDialog();
                                            try{
                                                CustomerInfoFormCreateWillingScreen.this.finish();
                                                // On edit failure this screen always finishes. The
                                                // deal, vehicle history and arrive-task screens are
                                                // closed only outside the listed flows.
                                                if (fromFlag != null && (fromFlag.equals("ContinueToAddOrChangCar") || fromFlag.equals("fromCallArriveTaskScreen")|| fromFlag.equals("IntroudceCustomer"))) {
                                                    XLog.d("CustomerFormFragment edit failture 是从增换购里来的ooooo");
                                                } else {
                                                    XLog.d("CustomerFormFragment edit failture 不是从增换购里来的yyyy");
                                                    if ( CustomerInfoDealScreen.instance != null) {
                                                        CustomerInfoDealScreen.instance.finish();
                                                    }
                                                    if (CustomerInfoVehicleHistoryFormScreen.instance != null) {
                                                        CustomerInfoVehicleHistoryFormScreen.instance.finish();
                                                    }
                                                    if(CustomerInfoFormCreateWillingAddArriveTaskScreen.instance!=null){
                                                        CustomerInfoFormCreateWillingAddArriveTaskScreen.instance.finish();
                                                    }
                                                }
                                            }catch (Exception e){
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                }

                                @Override
                                public void onFailure(Throwable t, int errorNo, String strMsg) {
                                    super.onFailure(t, errorNo, strMsg);

                                }
                            });
                        }
                    }
                } else {
                    XLog.d("HAILANG updateCustomerWithAddHistory~~~customer.getRemoteId()==null,name=" + customer.getName());
                }
            }
        }
    }

}
