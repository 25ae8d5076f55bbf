package cn.obrotec.sa.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.obrotec.sa.App;
import cn.obrotec.sa.app.service.lead.HistoryImageAppService;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.VehicleCustomer;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.HistoryService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.NetUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

/**
 * Activity that uploads one history record and saves the customer changes it implies. On failure
 * it keeps, reloads or deletes the local copies depending on the server message.
 */
@NBSInstrumented
public class CustomerInfoFormCreateWillingAddArriveTaskScreen extends Screen implements RadioGroup.OnCheckedChangeListener, View.OnClickListener ,TraceFieldInterface {
    private Context context;
    private TextView mWillingLevel_txt;//意向等级
    private Boolean fromSave;
    private Customer customer;

   private VehicleCustomer vehicleCustomer;
    private History history;
    private String willingLevelNameChoose;
    private int  CUSTOMER_TAG;

    /**
     * With no remote id the record has never reached the server, so it is added; otherwise the
     * existing remote record is edited.
     */
    private void syncHistory() {
        if (history.getRemoteId() == null) {
            HistoryRemoteService.getInstance().add(history, new AsyncCallBack<Response<String>>() {
                @Override
                public void onSuccess(final Response<String> response) {
                    super.onSuccess(response);
                    try {
                        UIUtil.dismissLoadingDialog();
                        if (vehicleCustomer != null) {
                            updateCustomer();
                        }
                        // The image upload service starts only on Wi-Fi, and only once per save,
                        // because fromSave is cleared right after.
                        if (fromSave && NetUtil.isWifi()){
                            startService(new Intent(context, HistoryImageAppService.class));
                            fromSave = false;
                        }
                        history.setIsSync(true);
                        // Storing the returned remote id sends any later sync of this record down
                        // the edit path.
                        history.setRemoteId(response.getData());
                        // When the current user is not the customer's consultant, a defeated
                        // customer whose chosen level is not defeat is reactivated and reassigned
                        // to the current user.
                        if (!App.getUser_2().getId().equals(customer.getConsultantId())) {
                            if (customer.getStatus().equals("战败客户") && !mWillingLevel_txt.getText().equals("战败")) {
                                UIUtil.toastCenter("非本人战败客户激活成功");
                                customer.setConsultantId(App.getUser_2().getId());
                                customer.setUserId(App.getUser_2().getId());
                            } else {
                                UIUtil.toastCenter("非本人客户增加商谈成功");
                            }
                        }
                        // This one server message is shown as a toast but not kept as the task
                        // message.
                        if (!"没有完成任务，木有辛苦钱儿".equals(response.getMessage())) {
                            history.setTaskMessage(response.getMessage());
                        }
                        if (StringUtil.isNotEmpty(response.getMessage())) {
                            UIUtil.toastLong(response.getMessage());
                        }
                        HistoryService.getInstance().save(history);
                        customer.setIsSync(true);
                        // A defeated customer whose willing level is no longer defeat goes back to
                        // the valid status before saving.
                        if (customer.getStatus().equals("战败客户") && !customer.getWillingLevel().equals("战败客户")) {
                            XLog.d("YYYYYYYYYY OOOOOOOOO status=" + customer.getStatus());
                            customer.setStatus("有效客户");
                            XLog.d("YYYYYYYYYY OOOOOOOOO status=" + customer.getStatus());
                        }
                        CustomerService.getInstance().save(customer);
                        // The pending task ids are cleared so the next form does not reuse them.
                        PreferencesUtil.removeString("sp_retouch_task_id");
                        PreferencesUtil.removeString("sp_arrive_task_id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Intent intent1 = new Intent();
                    // The "data" extra tells the caller to refresh its list.
                    intent1.putExtra("data", "刷新");
                    setResult(RESULT_OK, intent1);
                    finish();
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    UIUtil.dismissLoadingDialog();
                    XLog.e("上传商谈失败信息" + errorNo + "," + strMsg);
                    boolean isReloadCustomer = false;
                    // Unknown error: keep the record locally and retry the upload later
                    if (null == strMsg ||
                            !(strMsg.contains("商谈记录重复提交！")||strMsg.contains("商谈记录已经存在！")
                                    ||strMsg.contains("正在处理中")||strMsg.contains("不能变更意向等级为O、O(订车)或F级！")
                                    ||strMsg.contains("该车架号车辆已出库！"))
                            ) {
                        UIUtil.toastCenter("保存成功，暂存在手机，稍后自动尝试再次上传!");
                        history.setIsSync(false);
                        HistoryService.getInstance().save(history);
                        if (StringUtil.isNotEmpty(willingLevelNameChoose)) {
                            customer.setWillingLevel(willingLevelNameChoose);
                        }
                        customer.setIsSync(false);
                        // Deal is checked after order, so a record flagged as both leaves the
                        // customer with the deal status.
                        if (history.getIsOrder() != null && history.getIsOrder()) {
                            customer.setStatus("订车客户");
                        }
                        if (history.getIsDeal() != null && history.getIsDeal()) {
                            customer.setStatus("成交客户");
                        }
                        CustomerService.getInstance().save(customer);
                        PreferencesUtil.removeString("sp_retouch_task_id");
                        PreferencesUtil.removeString("sp_arrive_task_id");
                        // Finishing happens afterwards in addHistoryFailture(false).
                        routeHistoryAction();
                    }else {
                        // A duplicate-submission message means the server already holds the
                        // record, so it is marked synced. A level or vehicle rejection asks for a
                        // reload. An in-progress message matches neither and just finishes.
                        if (strMsg.contains("商谈记录已存在！") || strMsg.contains("商谈记录重复提交！")) {
                            history.setIsSync(true);
                            HistoryService.getInstance().save(history);
                        } else if (strMsg.contains("不能变更意向等级为O、O(订车)或F级！") || strMsg.contains("该车架号车辆已出库！")) {
                            isReloadCustomer = true;
                        }
                    }
                    XLog.d("isReloadCustomer =" + isReloadCustomer);
                    // Every add failure ends here; only the rejection case passes true.
                    addHistoryFailture(isReloadCustomer);
                }

            });
        } else {
            HistoryRemoteService.getInstance().edit(history,new AsyncCallBack<Response<String>>() {

                @Override
                public void onSuccess(Response<String> response) {
                    super.onSuccess(response);
                    if (fromSave && NetUtil.isWifi()) {
                        startService(new Intent(context, HistoryImageAppService.class));
                        fromSave = false;
                    }
                    history.setIsSync(true);
                    HistoryService.getInstance().save(history);
                    try {
                        // The edit reply's message must be JSON with a toastMsg string. Anything
                        // else lands in the catch and shows the stored-locally toast.
                        JsonObject jo = (JsonObject) new JsonParser().parse(response.getMessage());
                        if (StringUtil.isNotEmpty(jo.get("toastMsg").getAsString())) {
                            UIUtil.toastLong(jo.get("toastMsg").getAsString());
                        }
                    } catch (Exception e) {
                        UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传!!");
                    }
                    UIUtil.dismissLoadingDialog();
                    Intent intent1 = new Intent();
                    intent1.putExtra("data", "刷新");
                    setResult(RESULT_OK, intent1);
                    finish();

                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    super.onFailure(t, errorNo, strMsg);
                    boolean isReloadCustomer = false;
                    // Unknown error: keep the record locally and retry the upload later
                    if (null == strMsg ||
                            !(strMsg.contains("商谈记录重复提交！")||strMsg.contains("商谈记录已经存在！")
                                    ||strMsg.contains("正在处理中")||strMsg.contains("不能变更意向等级为O、O(订车)或F级！")
                                    ||strMsg.contains("该车架号车辆已出库！"))
                            ) {
                        // Unlike the add path, unknown errors finish right here and never call
                        // addHistoryFailture.
                        UIUtil.toastLong("保存成功，暂存在手机，稍后自动尝试再次上传!!");
                        history.setIsSync(false);
                        HistoryService.getInstance().save(history);
                        customer.setIsSync(false);
                        if (history.getIsOrder() != null && history.getIsOrder()) {
                            customer.setStatus("订车客户");
                        }
                        if (history.getIsDeal() != null && history.getIsDeal()) {
                            customer.setStatus("成交客户");
                        }
                        CustomerService.getInstance().save(customer);
                        routeHistoryAction();
                        Intent intent1 = new Intent();
                        intent1.putExtra("data", "刷新");
                        setResult(RESULT_OK, intent1);
                        finish();
                    }else{
                        if (strMsg.contains("商谈记录已存在！") || strMsg.contains("商谈记录重复提交！")) {
                            history.setIsSync(true);
                            HistoryService.getInstance().save(history);
                        } else if (strMsg.contains("不能变更意向等级为O、O(订车)或F级！") || strMsg.contains("该车架号车辆已出库！")) {
                            isReloadCustomer = true;
                        }
                        addHistoryFailture(isReloadCustomer);
                    }
                }

            });
        }
    }
    /**
     * False keeps the local rows and just finishes. For CUSTOMER_TAG 2 with a remote id, the
     * server copy is fetched. In every other case the rejected history and its customer are
     * deleted locally.
     */
    public void addHistoryFailture(boolean isReloadCustomer) {
        if (!isReloadCustomer) {
            finishScreen();
        } else if (CUSTOMER_TAG == 2) {
            if (StringUtil.isNotEmpty(customer.getRemoteId())) {
                reloadCustomer();
            } else {
                HistoryService.getInstance().delete(history);
                CustomerService.getInstance().delete(customer);
                finishScreen();
            }
        } else {
            HistoryService.getInstance().delete(history);
            CustomerService.getInstance().delete(customer);
            finishScreen();
        }
    }
    private void reloadCustomer() {
        // Every outcome, success or failure, ends in finishScreen.
        CustomerRemoteService.getInstance().queryById(customer.getRemoteId(), new AsyncCallBack<Response<CustomerDTO>>() {
            @Override
            public void onSuccess(Response<CustomerDTO> response) {
                super.onSuccess(response);
                if (response.getData() != null) {
                    HistoryService.getInstance().delete(history);
                    // This local shadows the field; from here on customer is the server copy.
                    Customer customer = response.getData().toCustomer();
                    Customer localCustomer = CustomerService.getInstance().getByRemoteIdOwn(customer.getRemoteId(), customer.getSaleEventId());
                    XLog.d("reloadCustomer customer=" + (customer == null ? "null" : customer.getRemoteId())
                            + ",localCustomer=" + (localCustomer == null ? "null" : localCustomer.getId()) + ",");
                    if (localCustomer != null) {
                        // Reusing the local id makes the save overwrite the existing row. If there
                        // is no local match, the server copy is not saved at all.
                        customer.setId(localCustomer.getId());
                        CustomerService.getInstance().save(customer);
                    }
                }else{
                    // With no server data the local history and customer are left untouched.
                    UIUtil.toastLong("服务端客户已删除");
                }
                finishScreen();
            }
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if(!TextUtils.isEmpty(strMsg)){
                    UIUtil.toastLong(strMsg);
                }
                finishScreen();
            }
        });
    }
    private void finishScreen() {
        Intent intent1 = new Intent();
        intent1.putExtra("data", "刷新");
        setResult(RESULT_OK, intent1);
        finish();
    }
    @Override
    public void finish() {
        super.finish();
        XLog.d("HAILANG AddArriveTaskScreen finish**********");
    }
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Tracing starts after super.onCreate.
        NBSTraceEngine.startTracing(this.getClass().getName());
    }
    @Override
    public void onPostCreate(Bundle bundle) {
        NBSEventTraceEngine.onPostCreateEvent(this.getClass().getName());
        super.onPostCreate(bundle);
    }
    @Override
    public void onPostResume() {
        NBSEventTraceEngine.onPostResumeEvent(this.getClass().getName());
        super.onPostResume();
    }
    @Override
    public void onStart() {
        // The state monitor is notified before super, and the same order applies in onStop.
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getName());
        super.onStart();
    }
    @Override
    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getName());
        super.onStop();
    }

}
