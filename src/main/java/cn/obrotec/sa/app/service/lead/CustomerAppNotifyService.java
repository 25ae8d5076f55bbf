/*
 * Runs a chained background sync for the logged-in user, with each step started from the previous
 * step's success callback. First it uploads unsynced customers. It then drops the local copies of
 * customers the server reports as existing, shows a notification for each, and uploads history.
 * For the three sync actions it then downloads customers, then arrive tasks, then retouch tasks. A
 * failed customer upload, customer query or arrive-task request ends the chain, but a failed
 * history upload still goes on to the download. The starting intent is passed down each step so
 * the last step can decide whether to post a reminder.
 */
package cn.obrotec.sa.app.service.lead;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dto.contact.ArriveTaskDTO;
import cn.obrotec.sa.dto.contact.RetouchTaskDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.ArriveTaskRemoteService;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.contact.RetouchTaskRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.ArriveTaskService;
import cn.obrotec.sa.service.contact.RetouchTaskService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 客户--后台同步服务
 * 1、上传客户信息
 * 2、验证手机号码是否存在
 */
public class CustomerAppNotifyService extends Service {


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // With no logged-in user nothing is uploaded or downloaded; the service only returns the
        // default start result.
        if(App.getLoginUser() == null){
            return super.onStartCommand(intent, flags, startId);
        }

        //1上传未同步的客户信息
        CustomerRemoteService.getInstance().uploadUnSync(new AsyncCallBack<Response<CustomerRemoteService.SyncResponse>>() {
            @Override
            public void onSuccess(Response<CustomerRemoteService.SyncResponse> httpResponse) {
                super.onSuccess(httpResponse);
                //通知没新建上卡号码
                CustomerRemoteService.SyncResponse syncResponse = httpResponse.getData();
                // These defaults keep the log line valid when the response has no data: it then
                // reports 0 successes and 0 existing phones.
                int successQuantity = 0;
                String existPhones = "";
                if(syncResponse!=null){
                    successQuantity = syncResponse.getSuccessQuantity();
                    if(syncResponse.getExistPhoneList()!=null&&syncResponse.getExistPhoneList().size()>0){
                        for (int i = 0; i < syncResponse.getExistPhoneList().size(); i++) {
                            // Each customer the server reports as existing is added to a
                            // comma-separated phone list, announced in a notification and deleted
                            // locally. For example, two such customers produce "p1,p2" and
                            // notification ids 3000 and 3001.
                            Customer cst = syncResponse.getExistPhoneList().get(i);
                            if(i!=0){
                                existPhones += ",";
                            }
                            existPhones += cst.getPhone();

                            // Adding the loop index gives each notification its own id, so several
                            // rejected customers do not overwrite one another's notification.
                            UIUtil.notifyAutoCancel("新建客户"+cst.getName()+",手机号码为"+cst.getPhone()+",已建卡,不能重复提交",3000+i);
                            CustomerService.getInstance().delete(cst);
                        }
                    }

                }

                // When no phone already existed, the ternary logs 0 instead of an empty string.
                XLog.d("【CustomerAppService.CustomerRemoteService.uploadUnSync】客户同步成功："+successQuantity+",失败-号码已存在："+(existPhones.equals("")?0:existPhones));

                // History is uploaded only after the customer upload succeeds. Success and failure
                // both lead to the same action check, so a history failure does not block the
                // download.
                HistoryRemoteService.getInstance().uploadUnSync(new AsyncCallBack<Response<Integer[]>>() {
                    @Override
                    public void onSuccess(Response<Integer[]> httpResponse) {
                        super.onSuccess(httpResponse);
                        // Index 0 of the returned array is logged as the success count and index 1
                        // as the failure count.
                        XLog.d("【CustomerAppService.HistoryRemoteService.uploadUnSync】商谈同步成功："+httpResponse.getData()[0]+",失败："+httpResponse.getData()[1]);
                        if(intent!=null){
                            // Only these three actions start the download chain. Any other action,
                            // or a null intent, ends the work after the uploads.
                            if("action_sync_notify".equals(intent.getAction()) || "action_main_screen_sync".equals(intent.getAction()) || "action_to_wifi_sync".equals(intent.getAction())){
                                downloadSync(intent);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable t, int errorNo, String strMsg) {
                        super.onFailure(t, errorNo, strMsg);
                        if(intent!=null){
                            if("action_sync_notify".equals(intent.getAction()) || "action_main_screen_sync".equals(intent.getAction())
                                    || "action_to_wifi_sync".equals(intent.getAction())){
                                downloadSync(intent);
                            }
                        }
                    }
                });

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On customer upload failure nothing follows: history is not uploaded and nothing
                // is downloaded.
                super.onFailure(t, errorNo, strMsg);
            }
        });


        // Returns at once; all uploading and downloading happens later in the callbacks.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 下载客户数据
     * @param intent
     */
    private void downloadSync(final Intent intent) {
        // Only one request is made, for page index 0 with page size 5000; this method requests no
        // further pages.
        int pageIndex=0;
        int pageSize=5000;
        CustomerRemoteService.getInstance().queryTotal(pageIndex, pageSize, null, 0, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);
                // Parsing and saving run inside the call() of a SafeAsyncTask rather than directly
                // in the HTTP callback.
                SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        try {
                            Type dtoType = new TypeToken<Page<CustomerDTO>>() {}.getType();
                            Page<CustomerDTO> clueDTOPage = Constants.GSON_SDF.fromJson(response.getData(), dtoType);

                            List<Customer> itemsNew = new ArrayList<Customer>();
                            if (clueDTOPage != null && clueDTOPage.getData() != null) {
                                //客户
                                HashMap<String,Customer> mapTarget = new HashMap<String,Customer>();
                                // Local records from listWillingOwn are indexed by remoteId
                                // concatenated with saleEventId. Records missing either part are
                                // left out, so they can never be matched.
                                Set<String> mapKeySet = mapTarget.keySet();
                                List<Customer> listTarget = CustomerService.getInstance().listWillingOwn();
                                if(listTarget!=null && listTarget.size()>0){
                                    for (Customer cst:listTarget){
                                        if(StringUtil.isNotEmpty(cst.getRemoteId()) && StringUtil.isNotEmpty(cst.getSaleEventId())){
                                            mapTarget.put(cst.getRemoteId()+cst.getSaleEventId(),cst);
                                        }
                                    }
                                    mapKeySet = mapTarget.keySet();
                                }
                                if( clueDTOPage.getData()!=null && clueDTOPage.getData().size()>0){
                                    for (CustomerDTO customerDTO : clueDTOPage.getData()) {
                                        Customer item = customerDTO.toCustomer();
                                        // The key is built the same way as the local index. For
                                        // example, remoteId "12" and saleEventId "7" give "127".
                                        String strKey = item.getRemoteId()+item.getSaleEventId();
                                        // 沿用本地已有记录的id
                                        if(mapKeySet.size()>0 && mapKeySet.contains(strKey)){
                                            // When the key matches, the downloaded item takes the
                                            // id of the matching local record before it is saved.
                                            item.setId(mapTarget.get(strKey).getId());
                                        }
                                        itemsNew.add(item);
                                    }
                                }
                                // All converted items are saved, whether or not they matched a
                                // local record.
                                CustomerService.getInstance().saveLists(itemsNew);
                            }
                            // The arrive-task sync runs even when the page is null or empty. It is
                            // skipped only when parsing or saving throws, because the catch below
                            // logs the error and returns.
                            syncArriveTask(intent);
                        } catch (Exception e) {
                            XLog.d("客户数据同步失败："+e.getMessage());
                        }
                        return "";
                    }
                };
                task.execute();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * 同步回访记录
     * @param intent
     */
    private void syncRetouchTask(final Intent intent) {
        // Requests one page, index 0, of up to 2000 retouch tasks. This is the last step of the
        // download chain.
        RetouchTaskRemoteService.getInstance().retouchTasks(0, 2000, 0, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(final Response<String> tResponse) {
                super.onSuccess(tResponse);

                SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        try {
                            /**
                             * 下载数据
                             */
                            Type dtoType = new TypeToken<Page<RetouchTaskDTO>>() {
                            }.getType();
                            Page<RetouchTaskDTO> retouchTaskPage = Constants.GSON_SDF.fromJson(tResponse.getData(), dtoType);

                            //记录更新时间
                            if (retouchTaskPage.getTime() != null) {
                                // The page's server time is turned into a millisecond string and
                                // stored in preferences under the logged-in user's phone number as
                                // the key.
                                String val = retouchTaskPage.getTime().getTime() + "";
                                XLog.d("TRACE  RetouchTaskListFragment 接口返回---->" + val + "  count:" + retouchTaskPage.getTotal() + "----" + App.getLoginUser().getPhone());
                                if (StringUtil.isNotEmpty(val)) {
                                    PreferencesUtil.putString(App.getLoginUser().getPhone(), val + "");
                                }
                            }

                            // Parsing and syncing sit inside the try, so a null page or a failed
                            // sync is logged and no reminder is shown.
                            RetouchTaskService.getInstance().sync(retouchTaskPage.getData());
                            XLog.d("【CustomerAppService.RetouchTaskRemoteService.retouchTasks】电话回访重新获取成功："+retouchTaskPage.getTotal());

                            String intentAction = null;
                            if (intent != null){
                                intentAction = intent.getAction();
                            }
                            // The reminder is posted only for action_sync_notify. For a null
                            // intent, intentAction stays null and equals() returns false.
                            if ("action_sync_notify".equals(intentAction)) {
                                long countRetouch = RetouchTaskService.getInstance().countBeforeTodayOwn();
                                // The notification, id 2001 with action action_notify_retouch,
                                // appears only when there are retouch tasks. The arrive count is
                                // shown even if it is 0.
                                if (countRetouch > 0) {
                                    long countArrive = ArriveTaskService.getInstance().countBeforeTodayOwn();
                                    UIUtil.notify("您今天有" + countRetouch + "条电话任务，" + countArrive + "条到店任务,请查看！！！", "action_notify_retouch", 2001);
                                }
                            }


                        } catch (Exception e) {
                            XLog.d("回访任务同步失败："+e.getMessage());
                        }
                        return "";
                    }
                };
                task.execute();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * 同步到店任务
     * @param intent
     */
    private void syncArriveTask(final Intent intent) {
        // Requests one page, index 0, of up to 2000 arrive tasks. Parsing and syncing run directly
        // in the callback, without a SafeAsyncTask.
        ArriveTaskRemoteService.getInstance().arriveTasks(0, 2000, 2, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(Response<String> tResponse) {
                super.onSuccess(tResponse);
                Type dtoType = new TypeToken<Page<ArriveTaskDTO>>() {
                }.getType();
                Page<ArriveTaskDTO> arriveTaskPage = Constants.GSON_SDF.fromJson(tResponse.getData(), dtoType);
                ArriveTaskService.getInstance().sync(arriveTaskPage.getData());
                XLog.d("【CustomerAppService.RetouchTaskRemoteService.arriveTasks】到店回访重新获取成功："+arriveTaskPage.getTotal());

                String action ="";
                if (intent != null){
                    action = intent.getAction();
                }
                // Retouch tasks are synced after the arrive tasks are stored, so the reminder's
                // arrive count reflects the data just downloaded.
                syncRetouchTask(intent);

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // On failure the chain stops here and the retouch tasks are not synced.
                super.onFailure(t, errorNo, strMsg);

            }
        });
    }




}
