/*
 * Runs in the background when the service is started and a user is logged in, pushing unsynced
 * local sales leads, SMS records, customers and negotiation history to the server. The private
 * download methods pull retouch tasks, willing customers, arrive tasks and customer totals from
 * the server. They parse the returned JSON pages with the shared Gson from Constants and merge the
 * results into local storage through the singleton data services. Remote calls report back through
 * AsyncCallBack, and most parsing and saving is moved onto a SafeAsyncTask. Records the server
 * rejects as already existing are deleted locally and reported to the user through the handler
 * field.
 */
package cn.obrotec.sa.app.service.lead;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.RetouchTask;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.Sms;
import cn.obrotec.sa.dto.contact.ArriveTaskDTO;
import cn.obrotec.sa.dto.contact.RetouchTaskDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.ArriveTaskRemoteService;
import cn.obrotec.sa.remote.service.contact.HistoryRemoteService;
import cn.obrotec.sa.remote.service.contact.RetouchTaskRemoteService;
import cn.obrotec.sa.remote.service.contact.SaleLeadRemoteService;
import cn.obrotec.sa.remote.service.contact.SmsRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.ArriveTaskService;
import cn.obrotec.sa.service.contact.RetouchTaskService;
import cn.obrotec.sa.service.contact.SMSService;
import cn.obrotec.sa.service.contact.SaleLeadService;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.ui.fragment.RetouchTaskListFragment;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.PreferencesUtil;
import cn.obrotec.sa.util.SafeAsyncTask;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.UIUtil;
import cn.obrotec.sa.util.XLog;
import cn.obrotec.sa.util.http.AsyncCallBack;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 后台同步线索、短信、客户及商谈数据的服务
 */
public class CustomerAppService extends IntentService {

    /**
     * Message codes for the handler below. Each code picks the message layout and the type of
     * msg.obj: a StringBuilder for CanotCreateCustomer, and a two-element String array for the
     * other two.
     */
    private static final int CanotCreateCustomer = 11;
    private static final int CanotCreateSmsModel = 12;
    private static final int CanotCreateCustomer2 = 13;

    /**
     * Android creates services through the public no-argument constructor, so this one must stay.
     * The string passed to IntentService names its worker thread.
     */
    public CustomerAppService() {
        super("CustomerAppService");
    }

    /**
     * Lets a caller or subclass choose the worker thread name. The platform itself only uses the
     * no-argument constructor.
     */
    public CustomerAppService(String name) {
        super(name);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service only runs through startService
        // intents.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Delegates to IntentService, which queues the intent so that onHandleIntent receives it
        // on the worker thread, one intent at a time.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(@Nullable final Intent intent) {
        // Without a logged-in user nothing is uploaded and the intent is simply consumed. The
        // three uploads below are issued back to back and are not awaited; each reports through
        // its own callback, so onHandleIntent may return before any of them finishes.
        if (App.getLoginUser() != null) {// user  不为空 才可进行同步
            //同步线索 到服务器
            SaleLeadRemoteService.getInstance().uploadUnSync(new AsyncCallBack<Response<SaleLeadRemoteService.SyncSaleLeadResponse>>() {
                @Override
                public void onSuccess(Response<SaleLeadRemoteService.SyncSaleLeadResponse> saleLeadResponseResponse) {
                    // The server's data holds a success count and the leads whose phone already
                    // exists on the server. Each of those leads is deleted locally so it is not
                    // uploaded again.
                    super.onSuccess(saleLeadResponseResponse);
                    int successQuantity = 0;
                    String phones = "";
                    StringBuilder sbMsg = new StringBuilder("");
                    if (saleLeadResponseResponse.getData() != null) {
                        successQuantity = saleLeadResponseResponse.getData().getSuccessQuantity();
                        if (saleLeadResponseResponse.getData().getExistPhoneList() != null && saleLeadResponseResponse.getData().getExistPhoneList().size() > 0) {
                            for (int i = 0; i < saleLeadResponseResponse.getData().getExistPhoneList().size(); i++) {
                                SaleLead saleLead = saleLeadResponseResponse.getData().getExistPhoneList().get(i);
                                if (i != 0) phones = "," + phones;
                                phones += saleLeadResponseResponse.getData().getExistPhoneList();
                                // Builds one combined text for every rejected lead as phone
                                // immediately followed by address, then a comma. For two leads
                                // P1/A1 and P2/A2 it becomes "P1A1,P2A2,", and the handler later
                                // appends its own suffix.
                                sbMsg.append(saleLead.getPhone()).append(saleLead.getAddress()).append(",");
                                try {
                                    // The delete goes by the id the server sent back. A failure is
                                    // only logged, so the loop continues with the remaining leads
                                    // and the user is still told about this one.
                                    SaleLeadService.getInstance().delete(saleLead.getId());
                                } catch (Exception e) {
                                    XLog.d("线索已存在，删除本地数据失败");
                                }
                            }
                            //延后通知
                            if (sbMsg.toString().length() > 0) {
                                // Only one toast message is sent for the whole batch, after the
                                // loop. A new Message object is used because a message cannot be
                                // queued twice.
                                Message msg = new Message();
                                msg.what = CanotCreateCustomer;
                                msg.obj = sbMsg;
                                handler.sendMessage(msg);
                            } else {
                                XLog.d("oooooooooooooooooooo sbMsg=null");
                            }
                        }
                    }
                    XLog.d("【CustomerAppService.SaleLeadRemoteService.uploadUnSync】线索同步成功：" + successQuantity + ",失败-号码已存在：" + (phones.equals("") ? "0" : phones));
                }

                @Override
                public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                    // Upload failures are left to the base callback; local leads stay unsynced and
                    // are retried on a later start.
                    super.onFailure(throwable, errorNo, strMsg);
                }
            });
            //上传短信 到服务器
            SmsRemoteService.getInstance().uploadUnSync(new AsyncCallBack<Response<SmsRemoteService.SyncSmsResponse>>() {
                @Override
                public void onSuccess(Response<SmsRemoteService.SyncSmsResponse> syncSmsResponse) {
                    super.onSuccess(syncSmsResponse);
                    int successQuantity = 0;
                    String phones = "";
                    if (syncSmsResponse.getData() != null) {
                        // Unlike leads, each rejected SMS gets its own notification message. It is
                        // then deleted locally through the SMS service by object rather than by
                        // id.
                        successQuantity = syncSmsResponse.getData().getSuccessQuantity();
                        if (syncSmsResponse.getData().getExistSmsList() != null && syncSmsResponse.getData().getExistSmsList().size() > 0) {
                            for (int i = 0; i < syncSmsResponse.getData().getExistSmsList().size(); i++) {
                                Sms sms = syncSmsResponse.getData().getExistSmsList().get(i);
                                if (i != 0) phones = "," + phones;
                                phones += syncSmsResponse.getData().getExistSmsList();
                                Message msg = new Message();
                                msg.what = CanotCreateSmsModel;
                                // The title and content are packed in this order because the
                                // handler's CanotCreateSmsModel case reads index 0 as title and
                                // index 1 as content.
                                msg.obj = new String[]{sms.getTitle(), sms.getContent()};
                                // arg1 carries the loop index. The handler adds 3000 to it, so the
                                // first item passes 3000 and the third passes 3002.
                                msg.arg1 = i;// 3秒后取消自动提示
                                handler.sendMessage(msg);
                                // This delete is not wrapped in a try block, so an exception here
                                // ends the loop and skips the log line below.
                                SMSService.getInstance().delete(sms);
                            }
                        }
                    }
                    XLog.d("【CustomerAppService.SmsRemoteService.uploadUnSync】线索同步成功：" + successQuantity + ",失败-号码已存在：" + (phones.equals("") ? "0" : phones));
                }

                @Override
                public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                    // On failure the local SMS records are left untouched.
                    super.onFailure(throwable, errorNo, strMsg);
                }
            });
            //客户数据 同步到服务器
            CustomerRemoteService.getInstance().uploadUnSync(new AsyncCallBack<Response<CustomerRemoteService.SyncResponse>>() {
                @Override
                public void onSuccess(final Response<CustomerRemoteService.SyncResponse> response) {
                    // The response is declared final because the nested history callback's own
                    // parameter shadows it.
                    super.onSuccess(response);
                    int successQuantity = 0;
                    String phones = "";
                    StringBuilder sbMsg = new StringBuilder("");
                    if (response.getData() != null) {
                        successQuantity = response.getData().getSuccessQuantity();
                        if (response.getData().getExistPhoneList() != null && response.getData().getExistPhoneList().size() > 0) {
                            for (int i = 0; i < response.getData().getExistPhoneList().size(); i++) {
                                Customer customer = response.getData().getExistPhoneList().get(i);
                                if (i != 0) phones = "," + phones;
                                phones += response.getData().getExistPhoneList();
                                Message msg = new Message();
                                msg.what = CanotCreateCustomer2;
                                // Name and phone are packed as index 0 and 1 for the handler's
                                // CanotCreateCustomer2 case.
                                msg.obj = new String[]{customer.getName(), customer.getPhone()};
                                msg.arg1 = i;// 3秒后取消自动提示
                                handler.sendMessage(msg);
                                // The local customer is deleted right after its notification is
                                // queued, so the duplicate is not uploaded again.
                                CustomerService.getInstance().delete(customer);
                            }
                        }
                    }
                    XLog.d("【CustomerAppService.CustomerRemoteService.uploadUnSync】客户同步成功：" + successQuantity + ",失败-号码已存在：" + (phones.equals("") ? "0" : phones));

                    //商谈同步到服务器，返回值[0]为成功数量，[1]为失败数量
                    HistoryRemoteService.getInstance().uploadUnSync(new AsyncCallBack<Response<Integer[]>>() {
                        // The history upload is started only from inside the customer upload's
                        // success callback. If the customer upload fails, history is not uploaded
                        // on this run.
                        @Override
                        public void onSuccess(final Response<Integer[]> response) {
                            super.onSuccess(response);
                            // Reading getData()[0] and [1] assumes the server always returns an
                            // array with at least two elements; a null or shorter array throws
                            // inside this callback.
                            XLog.d("【CustomerAppService.HistoryRemoteService.uploadUnSync】商谈同步成功：" + response.getData()[0] + ",失败：" + response.getData()[1]);
                            if (intent != null && !"action_sync_notify".equals(intent.getAction()) && !"action_main_screen_sync".equals(intent.getAction()) && "action_to_wifi_sync".equals(intent.getAction())) {
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                            super.onFailure(throwable, errorNo, strMsg);
                            if (intent != null
                                    && !"action_sync_notify".equals(intent.getAction())
                                    && !"action_main_screen_sync".equals(intent.getAction())
                                    && "action_to_wifi_sync".equals(intent.getAction())) {
                            }
                        }
                    });
                }

                @Override
                public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                    // A customer upload failure stops the chain here, as explained at the history
                    // upload call.
                    super.onFailure(throwable, errorNo, strMsg);
                }
            });
        }

    }

    // 下载今天的回访任务及其客户
    private void downloadRetouchTaskTodayTop80() {
        // Fetches the retouch task list keyed by the current time and parses it on a
        // SafeAsyncTask. It then turns each task DTO into a local RetouchTask stamped with today's
        // date, and finds or builds the customer the task belongs to. Touched customers are
        // batch-saved first so they have local ids, then the tasks are linked and saved. Finally a
        // broadcast tells RetouchTaskListFragment to refresh.
        RetouchTaskRemoteService.getInstance().retouchTaskList(new Date().getTime(), new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);
                SafeAsyncTask<String> async = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        try {
                            // Everything below runs inside one try block. Any exception, such as a
                            // task whose customer DTO is null at getCustomer().get_id(), aborts
                            // the whole batch before anything is saved, and is only logged.
                            XLog.d("CustomerAppService zhaoliu downloadRetouchTaskTodayTop80 start time=" + Constants.SDF_YMD_HMS.format(new Date()));
                            Gson SDF = Constants.GSON_SDF;
                            Page<RetouchTaskDTO> page = SDF.fromJson(response.getData(), new TypeToken<Page<RetouchTaskDTO>>() {
                            }.getType());
                            List<Customer> customerNewList = new ArrayList<Customer>();
                            // Keyed by the customer's remote id. Several tasks pointing at the
                            // same remote customer that is new locally then share one Customer
                            // object instead of creating duplicates.
                            Map<String, Customer> customerNewMap = new HashMap<String, Customer>();
                            List<RetouchTask> itemsNew = new ArrayList<RetouchTask>();
                            // This date string is stamped on every converted task, and the same
                            // string filters the tasks read back at the end.
                            String transferDateStr = DateUtil.format(new Date(), "yyyy-MM-dd");

                            int len = 30;//最多处理30条数据
                            if (page != null && page.getData() != null) {
                                int i = 0;
                                for (RetouchTaskDTO retouchTaskDTO : page.getData()) {
                                    // The counter is increased before the ownership check, so
                                    // tasks skipped by the continue below still count toward the
                                    // limit.
                                    if (i >= len) {
                                        break;
                                    } else {
                                        i++;
                                        RetouchTask retouchTask = retouchTaskDTO.toRetouchTask(transferDateStr);
                                        itemsNew.add(retouchTask);
                                        // The local lookup goes by the customer's remote id
                                        // together with its sale event id. The in-batch map is
                                        // consulted only when no stored customer matches.
                                        Customer customer = CustomerService.getInstance().getByRemoteIdOwn3(retouchTaskDTO.getCustomer().get_id(), retouchTaskDTO.getCustomer().getSaleEventId());
                                        if (customer == null) {
                                            customer = customerNewMap.get(retouchTask.getRemoteCustomerId());
                                        }
                                        if (customer == null) {
                                            try {
                                                // A conversion failure is only logged; customer
                                                // stays null and the task is kept without a
                                                // customer.
                                                customer = retouchTaskDTO.getCustomer().toCustomer();
                                            } catch (Exception ex) {
                                                XLog.d("wangwu  " + retouchTaskDTO.getId() + "     ");
                                            }
                                            if (customer != null) {
                                                // A customer with a consultant other than the
                                                // logged-in user is not linked. Note that the task
                                                // was already added to itemsNew above, so it is
                                                // still saved, just without this customer.
                                                if (StringUtil.isNotEmpty(customer.getConsultantId()) && App.getLoginUser() != null && !customer.getConsultantId().equals(App.getLoginUser().getId())) {
                                                    //不是自己的客户，不关联到回访任务
                                                    continue;
                                                } else {
                                                    // A customer with no consultant is claimed by the
                                                    // logged-in user, copying both id and name.
                                                    if (StringUtil.isEmpty(customer.getConsultantId())) {
                                                        customer.setConsultantId(App.getLoginUser().getId());
                                                        customer.setConsultant(App.getLoginUser().getName());
                                                    }
                                                    customerNewList.add(customer);
                                                    customerNewMap.put(customer.getRemoteId(), customer);
                                                }
                                            }
                                        } else {
                                            // For a customer already known locally, only non-empty
                                            // remote status, car type, phone and willing level
                                            // overwrite local values; other local fields are kept.
                                            try {
                                                Customer customerTmp = retouchTaskDTO.getCustomer().toCustomer();
                                                if (StringUtil.isNotEmpty(customerTmp.getStatus())) {
                                                    customer.setStatus(customerTmp.getStatus());
                                                }
                                                if (StringUtil.isNotEmpty(customerTmp.getCarType())) {
                                                    customer.setCarType(customerTmp.getCarType());
                                                }
                                                if (StringUtil.isNotEmpty(customerTmp.getPhone())) {
                                                    customer.setPhone(customerTmp.getPhone());
                                                }
                                                if (StringUtil.isNotEmpty(customerTmp.getWillingLevel())) {
                                                    // Remote status "有效客户" with level "F" forces the
                                                    // status and keeps the local level. Remote status
                                                    // "战败客户" forces level "F" whatever the remote level
                                                    // is. Any other case copies the remote level. This
                                                    // whole block runs only when the remote level is
                                                    // non-empty.
                                                    if (customerTmp.getStatus() != null && customerTmp.getStatus().equals("有效客户") && customerTmp.getWillingLevel().equals("F")) {
                                                        customer.setStatus("有效客户");
                                                    } else if (StringUtil.isNotEmpty(customerTmp.getStatus()) && customerTmp.getStatus().equals("战败客户")) {
                                                        customer.setWillingLevel("F");
                                                    } else {
                                                        customer.setWillingLevel(customerTmp.getWillingLevel());
                                                    }
                                                }
                                                customerNewList.add(customer);
                                                customerNewMap.put(customer.getRemoteId(), customer);
                                            } catch (Exception ex) {
                                                XLog.d("wangwu  " + retouchTaskDTO.getId() + "     ");
                                            }

                                        }
                                        if (customer != null) {
                                            retouchTask.setCustomer(customer);
                                        }
                                    }
                                }
                                //批量插入所有更新过的客户数据
                                if (customerNewList != null && customerNewList.size() > 0) {
                                    // The batch is saved in reverse order of collection. Customers
                                    // gathered as A, B, C are saved as C, B, A.
                                    List<Customer> customerNewListReverse = new ArrayList<Customer>();
                                    //列表反转后保存
                                    for (int j = customerNewList.size() - 1; j >= 0; j--) {
                                        customerNewListReverse.add(customerNewList.get(j));
                                    }
                                    CustomerService.getInstance().saveLists(customerNewListReverse);
                                }
                                // Tasks still lacking a customer id after the save get their
                                // customer again from the in-batch map. For tasks whose customer
                                // was skipped as another consultant's, the map has no entry for
                                // that remote id.
                                for (RetouchTask retouchTask : itemsNew) {
                                    if (retouchTask.getCustomerId() == null) {
                                        retouchTask.setCustomer(customerNewMap.get(retouchTask.getRemoteCustomerId()));
                                    }
                                }
                                RetouchTaskService.getInstance().saveLists_check_branch(itemsNew);

                                // Reads back up to 3000 of the user's tasks for today; the list is
                                // only used for its size in the log line below.
                                List<RetouchTask> mRetouchTaskList2 = RetouchTaskService.getInstance().listOwn(0, 3000, transferDateStr).getData();
                                //通知刷新回访任务列表
                                Intent intentRefresh = new Intent();
                                // The broadcast goes through the application context, so it does
                                // not depend on this service still running.
                                intentRefresh.setAction(RetouchTaskListFragment.RETOUCH_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
                                App.getApp().sendBroadcast(intentRefresh);
                                XLog.d("CustomerAppService zhaoliu downloadRetouchTaskTodayTop80 end time=" + Constants.SDF_YMD_HMS.format(new Date()) +
                                        ",mRetouchTaskList2.size=" + mRetouchTaskList2.size() + ",itemsNew.size=" + itemsNew.size());
                            }
                        } catch (Exception e) {
                            XLog.d("今天回访任务同步失败：" + e.getMessage());
                        }
                        return "";
                    }
                };
                async.execute();
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);
            }

        });
    }

    // 下载意向客户并与本地数据合并保存
    private void downloadCustomerOfWillingTop1000() {
        // Requests the first 1000 willing customers from offset 0 and merges them with the local
        // willing customers on a SafeAsyncTask. A server record keeps the local id of the matching
        // customer, and the full list is then saved in one batch.
        CustomerRemoteService.getInstance().queryWilling(0, 1000, null, 0, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);
                SafeAsyncTask<String> async = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        try {
                            Gson SDF = Constants.GSON_SDF;
                            Page<CustomerDTO> customerPage = SDF.fromJson(response.getData(), new TypeToken<Page<CustomerDTO>>() {
                            }.getType());
                            List<Customer> itemsNew = new ArrayList<Customer>();
                            if (customerPage != null && customerPage.getData() != null) {
                                Map<String, String> customerPhoneMap = new HashMap<String, String>();
                                HashMap<String, Customer> localCustomerMap = new HashMap<String, Customer>();
                                // keySet returns a view backed by the map, so it reflects the
                                // entries put in below.
                                Set<String> localCustomerKeySet = localCustomerMap.keySet();

                                List<Customer> listCustomerTarget = CustomerService.getInstance().listWillingOwn();
                                Set<String> remoteIdSet = new HashSet<String>();
                                //本地客户按 remoteId + saleEventId 建立映射
                                if (listCustomerTarget != null && listCustomerTarget.size() > 0) {
                                    for (Customer cst : listCustomerTarget) {
                                        // Local customers missing either remote id or sale event
                                        // id are never matched. Their server counterparts are
                                        // saved with whatever id toCustomer gives them.
                                        if (StringUtil.isNotEmpty(cst.getRemoteId()) && StringUtil.isNotEmpty(cst.getSaleEventId())) {
                                            localCustomerMap.put(cst.getRemoteId() + cst.getSaleEventId(), cst);
                                        }
                                    }
                                    localCustomerKeySet = localCustomerMap.keySet();
                                }
                                //遍历服务器给的客户集合
                                if (customerPage.getData() != null && customerPage.getData().size() > 0) {
                                    for (CustomerDTO customerDTO : customerPage.getData()) {
                                        Customer customer = customerDTO.toCustomer();
                                        // The key is plain concatenation of remote id and sale
                                        // event id, so remote id "ab" with event "c" and remote id
                                        // "a" with event "bc" produce the same key "abc".
                                        String keyRemoteIdSaleEventId = customer.getRemoteId() + customer.getSaleEventId();
                                        //本地已有同一客户时沿用本地 id
                                        if (localCustomerKeySet.size() > 0 && localCustomerKeySet.contains(keyRemoteIdSaleEventId)) {
                                            // Reusing the local id lets saveLists update the
                                            // existing row rather than add a second copy of the
                                            // same customer.
                                            customer.setId(localCustomerMap.get(keyRemoteIdSaleEventId).getId());
                                        }
                                        itemsNew.add(customer);
                                    }
                                }
                                // Only customers that came from the server are saved. Local
                                // willing customers absent from the server page are left as they
                                // are, not deleted.
                                CustomerService.getInstance().saveLists(itemsNew);
                            }
                        } catch (Exception ex) {
                            XLog.d("客户数据同步失败：" + ex.getMessage());
                        }
                        return "";
                    }
                };
                async.execute();
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);
            }
        });
    }

    // 查询客户总数据，随后按动作同步到店回访任务
    private void downloadSync(final Intent intent) {
        // Queries up to 5000 customer totals from offset 0. The arrive task sync is then chained
        // only for the three sync actions checked below.
        CustomerRemoteService.getInstance().queryTotal(0, 5000, null, 0, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);
                SafeAsyncTask<String> async = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        try {
                            Gson SDF = Constants.GSON_SDF;
                            // The page is parsed before the action check, so malformed data throws
                            // first and the arrive task sync is skipped. A null intent also throws
                            // inside the try and is only logged.
                            Page<CustomerDTO> customerPage = SDF.fromJson(response.getData(), new TypeToken<Page<CustomerDTO>>() {
                            }.getType());
                            // Any other action ends the work here after the parse.
                            if ("action_sync_notify".equals(intent.getAction()) || "action_main_screen_sync".equals(intent.getAction()) || "action_to_wifi_sync".equals(intent.getAction())) {
                                syncArriveTask(intent);
                            }
                        } catch (Exception ex) {
                            XLog.d("客户数据同步失败：" + ex.getMessage());
                        }
                        return "";
                    }
                };
                async.execute();
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);
            }
        });
    }

    /**
     * Downloads up to 2000 retouch tasks from offset 0, records the server time and hands the task
     * list to RetouchTaskService.sync on a SafeAsyncTask.
     */
    private void syncRetouchTask(final Intent intent) {
        RetouchTaskRemoteService.getInstance().retouchTasks(0, 2000, 0, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);
                SafeAsyncTask<String> async = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        try {
                            Gson SDF = Constants.GSON_SDF;
                            Page<RetouchTaskDTO> retouchTaskPage = SDF.fromJson(response.getData(), new TypeToken<Page<RetouchTaskDTO>>() {
                            }.getType());
                            // The server timestamp is stored in milliseconds as a string, keyed by
                            // the logged-in user's phone number, so each user on the device keeps
                            // their own value.
                            if (retouchTaskPage.getTime() != null) {
                                String time = retouchTaskPage.getTime().getTime() + "";
                                XLog.d("QIANQI  RetouchTaskListFragment 接口返回---->" + time + "  count:" + retouchTaskPage.getTotal() + "----" + App.getLoginUser().getPhone());
                                if (StringUtil.isNotEmpty(time)) {
                                    PreferencesUtil.putString(App.getLoginUser().getPhone(), time + "");
                                }
                            }
                            // A null page throws a NullPointerException at getTime above, before
                            // this sync; the exception is caught and only logged.
                            RetouchTaskService.getInstance().sync(retouchTaskPage.getData());
                            if (!TextUtils.isEmpty(response.getMessage())) {
                                // Any non-empty server message is shown to the user even though
                                // the sync itself succeeded.
                                UIUtil.toastLongCenter(response.getMessage());
                            }
                            XLog.d("【CustomerAppService.RetouchTaskRemoteService.retouchTasks】电话回访重新获取成功：" + retouchTaskPage.getTotal());
                            if (intent != null) {
                                intent.getAction();
                            }
                        } catch (Exception ex) {
                            XLog.d("回访任务同步失败：" + ex.getMessage());
                        }
                        return "";
                    }
                };
                async.execute();
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);
            }

        });
    }

    /**
     * Downloads up to 2000 arrive tasks from offset 0 and passes them to ArriveTaskService.sync.
     * Unlike the other downloads, parsing and saving run directly in the callback with no
     * SafeAsyncTask and no try block. A parse or sync exception therefore propagates out of
     * onSuccess.
     */
    private void syncArriveTask(final Intent intent) {
        ArriveTaskRemoteService.getInstance().arriveTasks(0, 2000, 2, new AsyncCallBack<Response<String>>() {
            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);
                Gson SDF = Constants.GSON_SDF;
                Page<ArriveTaskDTO> arriveTaskPage = SDF.fromJson(response.getData(), new TypeToken<Page<ArriveTaskDTO>>() {
                }.getType());
                ArriveTaskService.getInstance().sync(arriveTaskPage.getData());
                // Any non-empty server message is shown as a long centered toast.
                if (!TextUtils.isEmpty(response.getMessage())) {
                    UIUtil.toastLongCenter(response.getMessage());
                }
                XLog.d("【CustomerAppService.RetouchTaskRemoteService.arriveTasks】到店回访重新获取成功：" + arriveTaskPage.getTotal());
                if (intent != null) {
                    intent.getAction();
                }
            }

            @Override
            public void onFailure(Throwable throwable, int errorNo, String strMsg) {
                super.onFailure(throwable, errorNo, strMsg);
            }

        });
    }

    /**
     * Created when the service object is constructed, which Android does on the main thread, so
     * messages sent from the upload callbacks are handled there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Unknown message codes fall through the switch and are ignored.
            switch (msg.what) {
                case CanotCreateCustomer2:
                    String[] contentArry2 = (String[]) msg.obj;
                    // One auto-cancelling notification is shown per rejected customer, passing
                    // 3000 plus the item's loop index.
                    UIUtil.notifyAutoCancel("客户" + contentArry2[0] + ",手机号为" + contentArry2[1] + ",号码已存在,无法建卡上传", msg.arg1 + 3000);
                    break;
                case CanotCreateCustomer:
                    StringBuilder sbMsg = (StringBuilder) msg.obj;
                    // The builder holds the combined lead text, for example "P1A1,P2A2,", and the
                    // fixed suffix is appended to it before it is shown as one long toast.
                    UIUtil.toastLongCenter(sbMsg.append("无法建卡上传。").append("断网时填写的所有信息都将删除").toString());
                    break;

                case CanotCreateSmsModel:
                    String[] contentArry = (String[]) msg.obj;
                    // Built in the same way as the customer notification, using the SMS title and
                    // content that were packed into the array.
                    UIUtil.notifyAutoCancel("新建短信模版" + contentArry[0] + ",短信内容为" + contentArry[1] + ",已建短信模彼,不能重复提交", msg.arg1 + 3000);
                    break;
            }
            // Returning false lets Handler also run its own handleMessage, which does nothing
            // unless a subclass overrides it.
            return false;
        }
    });

}
