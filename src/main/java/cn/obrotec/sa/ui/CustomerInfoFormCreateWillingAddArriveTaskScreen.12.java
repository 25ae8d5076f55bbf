package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import cn.obrotec.sa.App;
import cn.obrotec.sa.app.service.lead.HistoryImageAppService;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.HistoryImage;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.VehicleCustomer;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.HistoryImageService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import com.google.gson.JsonObject;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;

@NBSInstrumented
public class CustomerInfoFormCreateWillingAddArriveTaskScreen extends Screen implements RadioGroup.OnCheckedChangeListener,
    View.OnClickListener, TraceFieldInterface
{
    private EditText editTextContent;
    private LinkedHashSet<String> choosedItemSet;
    private Context context;
    private History history;
    private Customer customer;
    private VehicleCustomer vehicleCustomer;
    private SaleLead saleLead;
    private String mWillingCarType, mWillingLevel, mCreateReason, mIsFromCustomerRemarkOther;
    private String historyStagesSel, historyStageLabelsSel;
    private Date mArriveTime, mLeaveTime;
    private String[] imgUrls;
    private Boolean fromSave;
    private String buttonFromFlag;

    /**
     * Stores whether this call came from an explicit save. It decides later whether the image
     * upload service starts once the server accepts the record.
     */
    public void saveSaleToCust(boolean fromSave)
    {
        this.fromSave = fromSave;
        saveSaleToCust();
    }

    /**
     * Copies the form state into customer and history, then either hands both back to the caller
     * or submits them to the server, depending on buttonFromFlag and the network.
     */
    private void saveSaleToCust() {
        // With no existing customer, a fresh one is filled in from the sale lead and form fields
        // below.
        if (customer == null) {
            customer = new Customer();

        }
        // Arrive and leave times only overwrite the history when they were picked, so earlier
        // values stay otherwise.
        if (mArriveTime != null)
            history.setArriveOn(mArriveTime);
        if (mLeaveTime != null)
            history.setLeaveOn(mLeaveTime);

        // Phone, name and serial id come from the sale lead only when there is one; otherwise the
        // customer keeps its own.
        if (saleLead != null) {
            customer.setPhone(saleLead.getPhone());
            customer.setName(saleLead.getName());
            customer.setSerialId(saleLead.getSerialId());
            history.setCustomerName(saleLead.getName());
        }
        customer.setWillingLevel(mWillingLevel);
        history.setWillingLevel(mWillingLevel);
        customer.setCarType(mWillingCarType);
        customer.setCreateReason(mCreateReason);
        customer.setRoleName("销售顾问");
        String selecttabs = null;
        StringBuilder selecttabsSb = new StringBuilder("");
        // Labels are joined in insertion order, each followed by a comma. For example {"A","B"}
        // gives "A,B,", and the trailing comma is cut further down.
        if (choosedItemSet != null && choosedItemSet.size() != 0) {
            Iterator<String> all = choosedItemSet.iterator();
            String str;
            while (all.hasNext()) {
                str = all.next();
                selecttabsSb.append(str + ",");
            }
            selecttabs = selecttabsSb.toString();
        }
        // Each path that exists on disk becomes an unsynced, not-yet-uploaded HistoryImage. Paths
        // whose file is missing are skipped.
        if (imgUrls != null && imgUrls.length > 0) {
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < imgUrls.length; i++) {
                final File file = new File(imgUrls[i]);
                if (file.exists()) {
                    HistoryImage historyImage = new HistoryImage();
                    historyImage.setIsUploaded(false);
                    // The name is the user id, "_" and the current milliseconds. The history
                    // refers to images by these names, not by path.
                    historyImage.setName(App.getUser_2().getId() + "_" + System.currentTimeMillis());
                    historyImage.setUri(imgUrls[i]);
                    historyImage.setIsSync(false);
                    HistoryImageService.getInstance().save(historyImage);
                    sb.append(historyImage.getName() + ",");
                }
            }
            // Only set when at least one file existed. The last character is dropped to remove the
            // trailing comma, so "u_1,u_2," becomes "u_1,u_2".
            if (sb.length() > 0) {
                history.setImages(sb.toString().substring(0, sb.length() - 1));
            }
        }

        // Removes the trailing comma added above, so "A,B," is stored as "A,B". With no chosen
        // labels the stage labels are left unchanged.
        if (selecttabs != null && !"".equals(selecttabs)) {
            historyStageLabelsSel = selecttabs.substring(0, selecttabs.length()- 1);
            history.setStageLabels(historyStageLabelsSel);
        }

        // Set unconditionally, so a null selection clears any earlier stages.
        history.setStages(historyStagesSel);
        // Only non-null matters here, not the value: any non-null flag marks the history as a
        // remark instead of an arrival.
        if (mIsFromCustomerRemarkOther != null)
            history.setReason("备注");
        else
            history.setReason("到店");
        history.setDescription(editTextContent.getText().toString());
        customer.setConsultantId(App.getUser_2().getId());

        if (vehicleCustomer != null) {
            //history的一些属性
            history.setColor(vehicleCustomer.getColor());
            history.setDeposit(vehicleCustomer.getDeposit());
            history.setPayMode(vehicleCustomer.getPayMode());
            history.setScheduleDeliveryOn(vehicleCustomer.getScheduleDeliveryOn());
            history.setBuyPriceD(vehicleCustomer.getBuyPriceD());
            history.setPriceDiscountD(vehicleCustomer.getPriceDiscountD());
            history.setCarNo(vehicleCustomer.getCarNo());
            history.setVinNumber(vehicleCustomer.getVinNumber());
            history.setEngineNo(vehicleCustomer.getEngineNo());
            history.setIsInsureIn(vehicleCustomer.getIsInsureIn());
            history.setGift(vehicleCustomer.getGift());
            history.setIsDecorate(vehicleCustomer.getIsDecorate());
            history.setDecoration(vehicleCustomer.getDecoration());
            history.setLoadPeriod(vehicleCustomer.getLoadPeriod());
            history.setExpireOn(vehicleCustomer.getExpireOn());
            customer.setOwnerName(vehicleCustomer.getOwnerName());
            customer.setOwnerPhone(vehicleCustomer.getOwnerPhone());
            //
            // 使用source1标识，如果有则整个保存，没有不保存
            //
            if (!TextUtils.isEmpty(vehicleCustomer.getSource1())) {
                customer.setSource1(vehicleCustomer.getSource1());
                customer.setSource2(vehicleCustomer.getSource2());
            }
            customer.setCampaignId(vehicleCustomer.getCampaignId());
            customer.setJob(vehicleCustomer.getJob());
            customer.setReplace(vehicleCustomer.getReplace());
            // Replacement car type, purchase date and mileage are copied only when replace is
            // exactly "置换".
            if (vehicleCustomer.getReplace() != null && vehicleCustomer.getReplace().equals("置换")) {
                customer.setReplaceCarType(vehicleCustomer.getReplaceCarType());
                customer.setReplaceBuyOn(vehicleCustomer.getReplaceBuyOn());
                customer.setReplaceMileage(vehicleCustomer.getReplaceMileage());
            }
            customer.setCompareCar(vehicleCustomer.getCompareCar());
            customer.setRemarkB(vehicleCustomer.getRemarkB());
            history.setOwnerName(vehicleCustomer.getOwnerName());
            history.setOwnerPhone(vehicleCustomer.getOwnerPhone());
            // Region fields go to the customer held by the history, not to the customer field, and
            // only when non-empty.
            if (!TextUtils.isEmpty(vehicleCustomer.getProvince())) {
                history.getCustomer().setProvince(vehicleCustomer.getProvince());
            }
            if (!TextUtils.isEmpty(vehicleCustomer.getCity())) {
                history.getCustomer().setCity(vehicleCustomer.getCity());
            }
            if (!TextUtils.isEmpty(vehicleCustomer.getDistrict())) {
                history.getCustomer().setDistrict(vehicleCustomer.getDistrict());
            }
        }
        // The two button flows are checked offline first, so each gets its own message. Online,
        // they return customer and history to the caller with result 220 or 230 and make no remote
        // call here. Every other flow needs the network and submits directly.
        if (!NetUtil.goodNet() && StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("增换购按钮")) {
            UIUtil.toastCenter("增换购车操作需在联网条件下进行");
        } else if (!NetUtil.goodNet() && StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("转介绍按钮")) {
            UIUtil.toastCenter("介绍客户操作需在联网下进行");
        } else if (StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("增换购按钮")) {
            Intent intentNewC = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("customer", customer);
            intentNewC.putExtras(bundle);
            // A second bundle merged into the same intent, so the result carries both the
            // "customer" and "history" extras.
            Bundle bundle1 = new Bundle();
            bundle1.putSerializable("history", history);
            intentNewC.putExtras(bundle1);
            setResult(220, intentNewC);
            finish();
        } else if(StringUtil.isNotEmpty(buttonFromFlag) && buttonFromFlag.equals("转介绍按钮")) {
            Intent intentNewC = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("customer", customer);
            intentNewC.putExtras(bundle);
            Bundle bundle1 = new Bundle();
            bundle1.putSerializable("history", history);
            intentNewC.putExtras(bundle1);
            setResult(230, intentNewC);
            finish();
        } else if (!NetUtil.goodNet()) {
            UIUtil.toastCenter("添加到店操作需在联网条件下进行");
        } else {
            // The lead's remote id is sent only when the lead has one; otherwise the submission
            // goes without it.
            if (saleLead != null && !TextUtils.isEmpty(saleLead.getRemoteId())) {
                CustomerRemoteService.getInstance().addCustomerWithHistory(customer, history, saleLead.getRemoteId(), null, new AsyncCallBack<Response<JsonObject>>() {

                    @Override
                    public void onSuccess(Response<JsonObject> response) {
                        super.onSuccess(response);

                        XLog.e("222222222" + response.getMessage());
                        if (!TextUtils.isEmpty(response.getMessage())) {
                            UIUtil.toastLongCenter("创建成功\n" + response.getMessage());
                        } else {
                            UIUtil.toastLongCenter("创建成功");
                        }
                        // Both ids must be present in the response data to mark the records as
                        // synced.
                        String customerId = response.getData().get("customerId").getAsString();
                        String eventId = response.getData().get("eventId").getAsString();


                        // Deal is checked after order, so a history that is both ends with the
                        // deal status.
                        if (!TextUtils.isEmpty(customerId) && !TextUtils.isEmpty(eventId)) {
                            if (history.getIsOrder() != null && history.getIsOrder()) {
                                customer.setStatus("订车客户");
                            }
                            if (history.getIsDeal() != null && history.getIsDeal()) {
                                customer.setStatus("成交客户");
                            }

                            // The customer is saved locally with its server ids and synced flag
                            // before the history is saved.
                            customer.setIsSync(true);

                            customer.setRemoteId(customerId);
                            customer.setSaleEventId(eventId);
                            //保存一下客户信息，再去同步图片
                            CustomerService.getInstance().save(customer);

                            // Image upload starts only for an explicit save on Wi-Fi. The flag is
                            // cleared so a later callback on this screen does not start it again.
                            if (fromSave && NetUtil.isWifi()) {
                                startService(new Intent(context, HistoryImageAppService.class));
                                fromSave = false;
                            }

                            history.setIsSync(true);
                            HistoryService.getInstance().save(history);
                            UIUtil.dismissLoadingDialog();
                            setResult(5);

                            finish();
                        }else{
                            // Without both ids nothing is marked synced; the toast tells the user
                            // the data stays on the phone for a later upload.
                            UIUtil.toastCenter("保存成功，暂存在手机，稍后自动尝试再次上传");
                        }
                        // The local sale lead with that remote id is deleted after any successful
                        // response. A failure here is only logged.
                        if (saleLead != null) {
                            String saleleadId = saleLead.getRemoteId();
                            if (saleleadId != null) {
                                try {
                                    SaleLead saleLead = SaleLeadService.getInstance().getRemoteId(saleleadId);
                                    if (saleLead != null)
                                        SaleLeadService.getInstance().delete(saleLead);
                                } catch (Exception e) {
                                    XLog.d("依据线索remoteId删除线索异常");
                                }

                            }
                        }
            /*设置刷新*/
                        Intent intent  =new Intent();
                        intent.putExtra("data","刷新");
                        setResult(RESULT_OK,intent);
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        XLog.e("线索添加商谈或新建客户添加商谈" + errorNo + strMsg);
                        UIUtil.dismissLoadingDialog();
                        // A 400 is shown as the network message. Messages containing "号码已被" are
                        // shown as the server sent them; a null message falls back to the network
                        // text.
                        if (errorNo == 400) {
                            UIUtil.toastCenter("添加到店操作需在联网条件下进行");
                        } else if (strMsg!= null && strMsg.contains("号码已被")) {
                            UIUtil.toastCenter(strMsg);
                        } else {
                            UIUtil.toastCenter(strMsg==null?"添加到店操作需在联网条件下进行":strMsg);
                        }
                    }
                });
            } else { //没有线索remoteId时，不带线索id提交
                CustomerRemoteService.getInstance().addCustomerWithHistory(customer, history, null, null, new AsyncCallBack<Response<JsonObject>>() {
                    @Override
                    public void onSuccess(Response<JsonObject> response) {
                        super.onSuccess(response);
                        XLog.e("33333333333"+response.getMessage());
                        // Reading the response is wrapped so a missing field or data object is
                        // only logged, and the screen stays open.
                        try {
                            String customerId = response.getData().get("customerId").getAsString();
                            String eventId = response.getData().get("eventId").getAsString();
                            if (!TextUtils.isEmpty(response.getMessage())) {
                                UIUtil.toastLongCenter("创建成功\n" + response.getMessage());
                            } else {
                                UIUtil.toastLongCenter("创建成功");
                            }
                            // Same rule as with a lead: both ids are required before the customer
                            // and history are saved as synced.
                            if (!TextUtils.isEmpty(customerId) && !TextUtils.isEmpty(eventId)) {
                                if (history.getIsOrder() != null && history.getIsOrder()) {
                                    customer.setStatus("订车客户");
                                }
                                if (history.getIsDeal() != null && history.getIsDeal()) {
                                    customer.setStatus("成交客户");
                                }

                                customer.setIsSync(true);
                                customer.setRemoteId(customerId);
                                customer.setSaleEventId(eventId);

                                CustomerService.getInstance().save(customer);
                                if (fromSave && NetUtil.isWifi()) {
                                    startService(new Intent(context, HistoryImageAppService.class));
                                    fromSave = false;
                                }
                                history.setIsSync(true);
                                HistoryService.getInstance().save(history);
                                UIUtil.dismissLoadingDialog();
                                setResult(5);
                                Intent intent  =new Intent();
                                intent.putExtra("data","刷新");
                                setResult(RESULT_OK,intent);

                                finish();
                            }else{
                                UIUtil.toastCenter("保存成功，暂存在手机，稍后自动尝试再次上传");
                            }
            /*设置刷新*/
                            Intent intent  =new Intent();
                            intent.putExtra("data","刷新");
                            setResult(RESULT_OK,intent);
                            finish();
                        } catch (Exception e) {
                            XLog.e(Log.getStackTraceString(e));
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        XLog.e("线索添加商谈或新建客户添加商谈" + errorNo + strMsg);
                        UIUtil.dismissLoadingDialog();
                        if (errorNo == 400) {
                            UIUtil.toastCenter("添加到店操作需在联网条件下进行");
                        } else if (strMsg!= null && strMsg.contains("号码已被")) {
                            UIUtil.toastCenter(strMsg);
                        } else {
                            UIUtil.toastCenter(strMsg==null?"添加到店操作需在联网条件下进行":strMsg);
                        }
                    }
                });
            }
        }
    }
}
