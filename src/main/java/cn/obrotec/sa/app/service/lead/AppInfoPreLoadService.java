/*
 * Preloads the logged-in user's customer lists and today's follow-up (retouch) tasks from the
 * server into the local store when the service is started, then broadcasts a refresh to the
 * follow-up task list once those tasks are saved. onStartCommand fires four remote requests. Each
 * success callback parses the JSON body with Constants.GSON_SDF into a Page, then hands merging
 * and saving to a SafeAsyncTask. The customer-list downloads match downloaded customers to local
 * rows on remoteId joined with saleEventId and reuse the local id. The follow-up download creates
 * or refreshes each task's customer, saves customers before tasks, and re-links tasks that still
 * lack a customer id. The other private helpers sync all customers, all follow-up tasks and
 * store-visit tasks through the same singleton services and App.getLoginUser().
 */
package cn.obrotec.sa.app.service.lead;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import cn.obrotec.sa.App;
import cn.obrotec.sa.Constants;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.RetouchTask;
import cn.obrotec.sa.dto.contact.ArriveTaskDTO;
import cn.obrotec.sa.dto.contact.RetouchTaskDTO;
import cn.obrotec.sa.dto.lead.CustomerDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.remote.Response;
import cn.obrotec.sa.remote.service.contact.ArriveTaskRemoteService;
import cn.obrotec.sa.remote.service.contact.RetouchTaskRemoteService;
import cn.obrotec.sa.remote.service.lead.CustomerRemoteService;
import cn.obrotec.sa.service.contact.ArriveTaskService;
import cn.obrotec.sa.service.contact.RetouchTaskService;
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
 * 预加载应用主页面相关数据的服务
 */
public class AppInfoPreLoadService extends Service {


    /**
     * Binding is not supported: returning null means clients can only start this service, never
     * bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Without a logged-in user nothing is downloaded, because the merges below read the user's
        // id and name; the base class's default start mode is still returned.
        if (App.getLoginUser() == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        //意向客户列表
        downloadCustomerOfWillingTop1000();
        //今日待跟进 回访任务
        downloadRetouchTaskTodayTop80();
        //留存客户列表
        downloadCustomerOfRetainTop1000();
        //已成交客户列表
        downloadCustomerOfDealTop1000();

        // The results of the four downloads are parsed and saved in their own callbacks, not here.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 下载今天回访任务
     */
    private void downloadRetouchTaskTodayTop80() {
        // Asks for the retouch tasks of the current moment in epoch milliseconds. On success it
        // converts at most the first 30 tasks and resolves each task's customer. It then saves the
        // customers, saves the tasks and broadcasts a UI refresh.
        RetouchTaskRemoteService.getInstance().retouchTaskList(new Date().getTime(), new AsyncCallBack<Response<String>>() {


            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);

                // Parsing and database writes run in a SafeAsyncTask started by execute() below;
                // call() always returns an empty string, which nothing reads.
                SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        try {

                            XLog.d("CustomerAppService mingyu downloadRetouchTaskTodayTop80 start time="+Constants.SDF_YMD_HMS.format(new Date()));
                            Gson sdf = Constants.GSON_SDF;

                            // Gson yields null for a null or empty body, which the page check
                            // below turns into a no-op.
                            Page<RetouchTaskDTO> page = sdf.fromJson(response.getData(), new TypeToken<Page<RetouchTaskDTO>>() {
                            }.getType());
                            // customerNewList collects customers to save in the order they are
                            // met, possibly with repeats. customerNewMap maps a remote customer id
                            // to the one object used for that customer in this batch, so later
                            // tasks for the same customer share it.
                            List<Customer> customerNewList = new ArrayList<>();
                            Map<String,Customer> customerNewMap = new HashMap<>();
                            List<RetouchTask> itemsNew = new ArrayList<>();
                            // Today's date as yyyy-MM-dd is stamped on each converted task and is
                            // later used to read today's tasks back.
                            String transferDateStr = DateUtil.format(new Date(), "yyyy-MM-dd");

                            // Only the first 30 tasks of the page are processed. For example, with
                            // 45 tasks i reaches 30 and the loop breaks, so 15 tasks are neither
                            // converted nor saved.
                            int len = 30;

                            if (page != null && page.getData() != null) {
                                int i = 0;
                                for (RetouchTaskDTO retouchTaskDTO : page.getData()) {
                                    if (i >= len) break;
                                    i++;

                                    // The task is queued for saving before its customer is
                                    // resolved, so it is saved even if its customer is dropped
                                    // below.
                                    RetouchTask retouchTask = retouchTaskDTO.toRetouchTask(transferDateStr);
                                    itemsNew.add(retouchTask);

                                    // Lookup order: first the local store by the customer's remote
                                    // id and sale event id, then customers already met in this
                                    // page, and only then a new Customer built from the task's
                                    // embedded DTO.
                                    Customer customer = CustomerService.getInstance().getByRemoteIdOwn3(retouchTaskDTO.getCustomer().get_id(), retouchTaskDTO.getCustomer().getSaleEventId());
                                    if (customer == null) {
                                        //从新下载的客户中查找
                                        customer = customerNewMap.get(retouchTask.getRemoteCustomerId());
                                    }
                                    if (customer == null) {

                                        // A conversion failure is only logged with the task id;
                                        // customer stays null and the task gets no customer.
                                        try {
                                            customer = retouchTaskDTO.getCustomer().toCustomer();
                                        } catch (Exception e) {
                                            XLog.d("tianle  " + retouchTaskDTO.getId() + "     ");
                                        }
                                        // A new customer owned by another consultant is skipped
                                        // with continue, leaving the task in itemsNew with no
                                        // customer. A new customer with an empty consultant id is
                                        // claimed for the logged-in user, by id and name, before
                                        // it is queued.
                                        if (customer != null) {
                                            //判断是否是自己的客户
                                            if (StringUtil.isNotEmpty(customer.getConsultantId()) && App.getLoginUser() != null && !customer.getConsultantId().equals(App.getLoginUser().getId())) {
                                                continue;
                                            } else {
                                                if (StringUtil.isEmpty(customer.getConsultantId())) {
                                                    customer.setConsultantId(App.getLoginUser().getId());
                                                    customer.setConsultant(App.getLoginUser().getName());
                                                }
                                                customerNewList.add(customer);
                                                customerNewMap.put(customer.getRemoteId(), customer);
                                            }
                                        }
                                    } else {
                                        //已有客户：用下载的信息更新
                                        try {
                                            // Downloaded fields overwrite local ones only when
                                            // non-empty, so a blank server value never clears
                                            // local data. A customer found through customerNewMap
                                            // also lands here, so a customer shared by several
                                            // tasks is appended to customerNewList once per task.
                                            Customer customerTmp = retouchTaskDTO.getCustomer().toCustomer();
                                            if(StringUtil.isNotEmpty(customerTmp.getStatus())){
                                                customer.setStatus(customerTmp.getStatus());
                                            }
                                            if(StringUtil.isNotEmpty(customerTmp.getCarType())){
                                                customer.setCarType(customerTmp.getCarType());
                                            }
                                            if(StringUtil.isNotEmpty(customerTmp.getPhone())){
                                                customer.setPhone(customerTmp.getPhone());
                                            }
                                            if(StringUtil.isNotEmpty(customerTmp.getWillingLevel())){
                                                // With remote status 有效客户 and level F, the status is
                                                // set to 有效客户 and the local level is kept.
                                                // Otherwise, status 战败客户 forces level F: remote
                                                // level B with that status stores F. Any other
                                                // status copies the remote level. Nothing here runs
                                                // when the remote level is empty.
                                                if (customerTmp.getStatus() != null && customerTmp.getStatus().equals("有效客户") && customerTmp.getWillingLevel().equals("F")) {
                                                    customer.setStatus("有效客户");
                                                } else {

                                                    if (StringUtil.isNotEmpty(customerTmp.getStatus()) && customerTmp.getStatus().equals("战败客户")) {
                                                        customer.setWillingLevel("F");
                                                    } else {
                                                        customer.setWillingLevel(customerTmp.getWillingLevel());
                                                    }

                                                }
                                            }
                                            customerNewList.add(customer);
                                            customerNewMap.put(customer.getRemoteId(), customer);
                                        } catch (Exception e) {
                                            // If the conversion fails, the existing customer is
                                            // not queued for saving but is still attached to the
                                            // task below.
                                            XLog.d("tianle  " + retouchTaskDTO.getId() + "     ");
                                        }
                                    }
                                    // Tasks whose new customer was skipped or failed to convert
                                    // stay without a customer here.
                                    if (customer != null) {
                                        retouchTask.setCustomer(customer);
                                    }
                                }

                                // Customers are saved in the reverse of the order they were met,
                                // so the customer of the last processed task is first in the list
                                // handed to saveLists.
                                if(customerNewList!=null && customerNewList.size()>0){

                                    List<Customer> customerNewListReverse = new ArrayList<Customer>();
                                    //逆序保存
                                    for(int j=customerNewList.size()-1;j>=0;j--){
                                        customerNewListReverse.add(customerNewList.get(j));
                                    }
                                    CustomerService.getInstance().saveLists(customerNewListReverse);
                                }

                                // After saveLists, tasks with no local customer id are pointed at
                                // this batch's object for their remote customer id. Tasks whose
                                // customer was skipped find no entry and are given null.
                                for(RetouchTask retouchTask : itemsNew){
                                    if(retouchTask.getCustomerId() == null){
                                        retouchTask.setCustomer(customerNewMap.get(retouchTask.getRemoteCustomerId()));
                                    }
                                }

                                // Tasks are saved only after their customers, so the customer
                                // links set above are in place when saveLists_check_branch runs.
                                RetouchTaskService.getInstance().saveLists_check_branch(itemsNew);


                                // Reads back up to 3000 of the user's tasks dated today; only the
                                // count is used, in the end log line.
                                List<RetouchTask> mRetouchTaskList2 = RetouchTaskService.getInstance().listOwn(0,3000,transferDateStr).getData();

                                //数据下载完成  更新ui
                                Intent intentRefresh = new Intent();
                                // The action constant of RetouchTaskListFragment lets that list
                                // reload. The broadcast goes out only when the page parsed and
                                // every step above succeeded, because any exception jumps to the
                                // catch.
                                intentRefresh.setAction(RetouchTaskListFragment.RETOUCH_TASK_LIST_FRAGMENT_ACTION_UI_REFRESH);
                                App.getApp().sendBroadcast(intentRefresh);

                                XLog.d("CustomerAppService mingyu downloadRetouchTaskTodayTop80 end time="+Constants.SDF_YMD_HMS.format(new Date())+",mRetouchTaskList2.size="+mRetouchTaskList2.size()+",itemsNew.size="+itemsNew.size());

                            }
                        } catch (Exception e) {
                            // Any exception in parsing, merging or saving ends the batch with a
                            // log line, and no refresh broadcast is sent.
                            XLog.d("今天回访任务同步失败-1：" + e.getMessage());
                        }

                        return "";
                    }
                };
                task.execute();

            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // A failed request only reaches the base callback; nothing is written and nothing
                // is retried.
                super.onFailure(t, errorNo, strMsg);

            }
        });
    }

    /**
     * 下载意向客户列表 top 1000 数据
     */
    private void downloadCustomerOfWillingTop1000(){
        // Downloads the willing-customer list, gives each downloaded customer that already exists
        // locally its local id, and saves the whole page through CustomerService.saveLists.
        CustomerRemoteService.getInstance().queryWilling(0, 1000, null, 0, new AsyncCallBack<Response<String>>() {

            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);

                SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        try {
                            Gson sdf = Constants.GSON_SDF;
                            Page<CustomerDTO> page = sdf.fromJson(response.getData(), new TypeToken<Page<CustomerDTO>>() {
                            }.getType());
                            List<Customer> itemsNew = new ArrayList<Customer>();
                            // A null page skips saving entirely, while a page with an empty list
                            // still calls saveLists with an empty list.
                            if (page != null && page.getData() != null) {
                                Map<String, Customer> map = new HashMap<>();

                                HashMap<String, Customer> localCustomerMap = new HashMap<>();
                                Set<String> localCustomerKeySet = localCustomerMap.keySet();
                                // Only the user's own willing customers in the local store are
                                // candidates for matching.
                                List<Customer> listCustomerTarget = CustomerService.getInstance().listWillingOwn();

                                Set<String> remoteCustomerKeySet = new HashSet<>();

                                if (listCustomerTarget != null && listCustomerTarget.size() > 0) {
                                    for (Customer cst : listCustomerTarget) {
                                        // Local rows lacking a remote id or a sale event id stay
                                        // out of the map, so no download can match them. The key
                                        // joins the two ids directly: remote id a7 and sale event
                                        // id 12 give a712.
                                        if (StringUtil.isNotEmpty(cst.getRemoteId()) && StringUtil.isNotEmpty(cst.getSaleEventId())) {
                                            localCustomerMap.put(cst.getRemoteId() + cst.getSaleEventId(), cst);

                                        }
                                    }
                                    localCustomerKeySet = localCustomerMap.keySet();
                                }


                                if (page.getData() != null && page.getData().size() > 0) {
                                    for (CustomerDTO customerDTO : page.getData()) {

                                        // The same joined key is built for the downloaded
                                        // customer. On a match, its id becomes the local row's id;
                                        // otherwise it keeps the id from toCustomer.
                                        Customer customer = customerDTO.toCustomer();
                                        String keyRemoteIdSaleEventId = customer.getRemoteId() + customer.getSaleEventId();
                                        if (localCustomerKeySet.size() > 0 && localCustomerKeySet.contains(keyRemoteIdSaleEventId)) {
                                            customer.setId(localCustomerMap.get(keyRemoteIdSaleEventId).getId());

                                        }
                                        itemsNew.add(customer);


                                    }
                                }

                                // All converted customers are saved together, matched or not.
                                CustomerService.getInstance().saveLists(itemsNew);
                            }
                        } catch (Exception e) {
                            // Any parse or save failure drops the whole batch, logged with marker
                            // 0.
                            XLog.d("客户数据同步失败0：" + e.getMessage());
                        }
                        return "";
                    }
                };
                task.execute();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Failures only reach the base callback.
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * 同步全部客户，指定的同步动作下再同步到店任务
     *
     * @param intent
     */
    private void downloadSync(final Intent intent) {
        // Fetches the total customer list. When the starting intent carries one of three sync
        // actions, it then chains into syncArriveTask.
        CustomerRemoteService.getInstance().queryTotal(0, 5000, null, 0, new AsyncCallBack<Response<String>>() {

            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);

                SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        try {
                            Gson sdf = Constants.GSON_SDF;
                            Page<CustomerDTO> page = sdf.fromJson(response.getData(), new TypeToken<Page<CustomerDTO>>() {
                            }.getType());
                            // Putting the constant first keeps a null action from throwing; any
                            // other action ends the task with nothing more done.
                            if ("action_sync_notify".equals(intent.getAction()) || "action_main_screen_sync".equals(intent.getAction()) || "action_to_wifi_sync".equals(intent.getAction())) {
                                syncArriveTask(intent);
                            }
                        } catch (Exception e) {
                            // Marker 1 in the log sets this failure apart from the other customer
                            // downloads.
                            XLog.d("客户数据同步失败1：" + e.getMessage());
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
     * 同步回访任务
     *
     * @param intent
     */
    private void syncRetouchTask(final Intent intent) {
        // Fetches the user's retouch tasks, records the page's server time and hands the whole
        // list to RetouchTaskService.sync.
        RetouchTaskRemoteService.getInstance().retouchTasks(0, 2000, 0, new AsyncCallBack<Response<String>>() {

            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);
                SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        try {
                            Gson sdf = Constants.GSON_SDF;
                            Page<RetouchTaskDTO> page = sdf.fromJson(response.getData(), new TypeToken<Page<RetouchTaskDTO>>() {
                            }.getType());
                            // The page's server time, as epoch milliseconds in text, is stored in
                            // preferences under the logged-in user's phone number, so each user
                            // keeps a separate value. A body that parses to null throws here, and
                            // the catch logs it.
                            if (null != page.getTime()) {
                                String time = page.getTime().getTime() + "";
                                XLog.d("BKOLE  RetouchTaskListFragment 接口返回---->" + time + "  count:" + page.getTotal() + "----" + App.getLoginUser().getPhone());
                                if (StringUtil.isNotEmpty(time)) {
                                    PreferencesUtil.putString(App.getLoginUser().getPhone(), time + "");
                                }
                            }

                            // sync receives the full downloaded list. If the response carries a
                            // message, it is then shown as a long centered toast.
                            RetouchTaskService.getInstance().sync(page.getData());
                            if (!TextUtils.isEmpty(response.getMessage())) {
                                UIUtil.toastLongCenter(response.getMessage());
                            }
                            XLog.d("【CustomerAppService.RetouchTaskRemoteService.retouchTasks】电话回访重新获取成功：" + page.getTotal());
                            if (intent != null) {
                                intent.getAction();
                            }
                        } catch (Exception e) {
                            // Any failure, including a null page, skips the sync and is logged
                            // with marker 2.
                            XLog.d("回访任务同步失败2：" + e.getMessage());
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
     *
     * @param intent
     */
    private void syncArriveTask(final Intent intent) {
        // Fetches store-visit tasks and passes the page's list to ArriveTaskService.sync, followed
        // by any server message as a toast.
        ArriveTaskRemoteService.getInstance().arriveTasks(0, 2000, 2, new AsyncCallBack<Response<String>>() {

            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);
                // Unlike the other callbacks, parsing and syncing run directly in onSuccess, with
                // no SafeAsyncTask and no try/catch. An exception here, such as from a null page,
                // therefore propagates out of this callback.
                Gson sdf = Constants.GSON_SDF;
                Page<ArriveTaskDTO> page = sdf.fromJson(response.getData(), new TypeToken<Page<ArriveTaskDTO>>() {
                }.getType());
                ArriveTaskService.getInstance().sync(page.getData());
                if (!TextUtils.isEmpty(response.getMessage())) {
                    UIUtil.toastLongCenter(response.getMessage());
                }
                XLog.d("【CustomerAppService.RetouchTaskRemoteService.arriveTasks】到店回访重新获取成功：" + page.getTotal());
                if (intent != null) {
                    intent.getAction();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Failures only reach the base callback; nothing is synced.
                super.onFailure(t, errorNo, strMsg);

            }
        });

    }


    /**
     * 下载留存客户列表 top 1000 数据
     */
    private void downloadCustomerOfRetainTop1000(){
        // Same flow as the willing download, but for retained customers. Local matches come from
        // listRetainOwn, and failures log marker 3.
        CustomerRemoteService.getInstance().queryRetain(0, 1000, null, 0, new AsyncCallBack<Response<String>>() {

            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);

                SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        try {
                            Gson sdf = Constants.GSON_SDF;
                            Page<CustomerDTO> page = sdf.fromJson(response.getData(), new TypeToken<Page<CustomerDTO>>() {
                            }.getType());
                            List<Customer> itemsNew = new ArrayList<Customer>();
                            if (page != null && page.getData() != null) {
                                HashMap<String, Customer> localCustomerMap = new HashMap<>();
                                Set<String> localCustomerKeySet = localCustomerMap.keySet();
                                // Matching is limited to the user's own retained customers in the
                                // local store.
                                List<Customer> listCustomerTarget = CustomerService.getInstance().listRetainOwn();

                                Set<String> remoteCustomerKeySet = new HashSet<>();

                                if (listCustomerTarget != null && listCustomerTarget.size() > 0) {
                                    for (Customer cst : listCustomerTarget) {
                                        if (StringUtil.isNotEmpty(cst.getRemoteId()) && StringUtil.isNotEmpty(cst.getSaleEventId())) {
                                            // The key is the remote id followed by the sale event
                                            // id, with no separator.
                                            localCustomerMap.put(cst.getRemoteId() + cst.getSaleEventId(), cst);
                                        }
                                    }
                                    localCustomerKeySet = localCustomerMap.keySet();
                                }


                                if (page.getData() != null && page.getData().size() > 0) {
                                    for (CustomerDTO customerDTO : page.getData()) {

                                        Customer customer = customerDTO.toCustomer();
                                        String keyRemoteIdSaleEventId = customer.getRemoteId() + customer.getSaleEventId();
                                        // A matched downloaded customer takes the local row's id;
                                        // with no local rows, every customer keeps the id from
                                        // toCustomer.
                                        if (localCustomerKeySet.size() > 0 && localCustomerKeySet.contains(keyRemoteIdSaleEventId)) {
                                            customer.setId(localCustomerMap.get(keyRemoteIdSaleEventId).getId());
                                        }
                                        itemsNew.add(customer);
                                    }
                                }

                                // Every converted customer is saved, even when none matched.
                                CustomerService.getInstance().saveLists(itemsNew);
                            }
                        } catch (Exception e) {
                            XLog.d("客户数据同步失败3：" + e.getMessage());
                        }
                        return "";
                    }
                };
                task.execute();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Failures only reach the base callback.
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }

    /**
     * 下载成交客户列表 top 1000 数据
     */
    private void downloadCustomerOfDealTop1000(){
        // Same flow for closed-deal customers, matching against listDealOwn and logging failures
        // with marker 4.
        CustomerRemoteService.getInstance().queryDeal(0, 1000, null, 0, new AsyncCallBack<Response<String>>() {

            @Override
            public void onSuccess(final Response<String> response) {
                super.onSuccess(response);

                SafeAsyncTask<String> task = new SafeAsyncTask<String>() {
                    @Override
                    public String call() throws Exception {
                        try {
                            Gson sdf = Constants.GSON_SDF;
                            Page<CustomerDTO> page = sdf.fromJson(response.getData(), new TypeToken<Page<CustomerDTO>>() {
                            }.getType());
                            List<Customer> itemsNew = new ArrayList<Customer>();
                            if (page != null && page.getData() != null) {
                                HashMap<String, Customer> localCustomerMap = new HashMap<>();
                                Set<String> localCustomerKeySet = localCustomerMap.keySet();
                                // Only the user's own deal customers in the local store are
                                // matched.
                                List<Customer> listCustomerTarget = CustomerService.getInstance().listDealOwn();

                                Set<String> remoteCustomerKeySet = new HashSet<>();

                                if (listCustomerTarget != null && listCustomerTarget.size() > 0) {
                                    for (Customer cst : listCustomerTarget) {
                                        if (StringUtil.isNotEmpty(cst.getRemoteId()) && StringUtil.isNotEmpty(cst.getSaleEventId())) {
                                            // Rows lacking either id are never matched, as in the
                                            // other lists.
                                            localCustomerMap.put(cst.getRemoteId() + cst.getSaleEventId(), cst);
                                        }
                                    }
                                    localCustomerKeySet = localCustomerMap.keySet();
                                }


                                if (page.getData() != null && page.getData().size() > 0) {
                                    for (CustomerDTO customerDTO : page.getData()) {

                                        Customer customer = customerDTO.toCustomer();
                                        String keyRemoteIdSaleEventId = customer.getRemoteId() + customer.getSaleEventId();
                                        if (localCustomerKeySet.size() > 0 && localCustomerKeySet.contains(keyRemoteIdSaleEventId)) {
                                            // A matched customer carries the local id into
                                            // saveLists.
                                            customer.setId(localCustomerMap.get(keyRemoteIdSaleEventId).getId());

                                        }
                                        itemsNew.add(customer);


                                    }
                                }

                                // The whole converted page is saved in one call.
                                CustomerService.getInstance().saveLists(itemsNew);
                            }
                        } catch (Exception e) {
                            XLog.d("客户数据同步失败4：" + e.getMessage());
                        }
                        return "";
                    }
                };
                task.execute();
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                // Failures only reach the base callback.
                super.onFailure(t, errorNo, strMsg);
            }
        });
    }



}
