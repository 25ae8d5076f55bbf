/*
 * Keeps the local arrival-task rows of the logged-in user in step with the server, and serves them
 * to the UI in pages. Plain reads and writes forward to ArriveTaskDao, while the methods ending in
 * Own filter on UserId equal to App.getLoginUser().getId(). sync rebuilds that user's rows from
 * server DTOs. It resolves each task's customer against local customers or creates new ones,
 * inserts those new customers through CustomerService first, and then replaces the user's old
 * tasks with the new set. Batch saves run in a single transaction.
 */
package cn.obrotec.sa.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.ArriveTask;
import cn.obrotec.sa.dao.ArriveTaskDao;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dto.contact.ArriveTaskDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArriveTaskService {
    private static ArriveTaskService instance;
    private DaoSession mDaoSession;
    private ArriveTaskDao arriveTaskDao;

    private ArriveTaskService() {

    }

    /**
     * Lazily creates the shared instance. Each call also refills the session or DAO field if it is
     * null before returning.
     */
    public static ArriveTaskService getInstance() {
        if (instance == null) {
            instance = new ArriveTaskService();
            instance.mDaoSession = App.getDaoSession();
            instance.arriveTaskDao = instance.mDaoSession.getArriveTaskDao();
        }
        if (instance.mDaoSession == null) {
            instance.mDaoSession = App.getDaoSession();
        }
        if (instance.arriveTaskDao == null) {
            instance.arriveTaskDao = instance.mDaoSession.getArriveTaskDao();
        }
        return instance;
    }


    public ArriveTask load(String id) {
        return arriveTaskDao.load(id);
    }

    public List<ArriveTask> loadAll() {
        return arriveTaskDao.loadAll();
    }

    /**
     * where is a raw SQL fragment appended to the DAO's select. Its ? marks are bound to params in
     * order.
     */
    public List<ArriveTask> query(String where, String... params) {
        return arriveTaskDao.queryRaw(where, params);
    }

    public long save(ArriveTask arriveTask) {
        return arriveTaskDao.insertOrReplace(arriveTask);
    }

    public void saveLists(final List<ArriveTask> arriveTaskList) {
        if (arriveTaskList == null || arriveTaskList.isEmpty()) {
            return;
        }
        arriveTaskDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < arriveTaskList.size(); i++) {
                    ArriveTask at = arriveTaskList.get(i);
                    arriveTaskDao.insertOrReplace(at);
                }
            }
        });
    }

    public void deleteAll() {
        arriveTaskDao.deleteAll();
    }

    public void delete(String id) {
        arriveTaskDao.deleteByKey(id);
    }

    public void delete(ArriveTask at) {
        arriveTaskDao.delete(at);
    }

    /**
     * pageNo counts from zero, since the offset is pageNo * pageSize. For example, pageNo 2 with
     * pageSize 10 returns rows 20 to 29, newest ScheduleDate first. The total is a second count
     * query over all of the user's rows, not just this page.
     */
    public Page<ArriveTask> listOwn(int pageNo, int pageSize){
        Page<ArriveTask> page = new Page<>();
        List<ArriveTask> arriveTaskList = arriveTaskDao.queryBuilder().where(ArriveTaskDao.Properties.UserId.eq(App.getLoginUser().getId())).orderDesc(ArriveTaskDao.Properties.ScheduleDate).offset(pageNo * pageSize).limit(pageSize).list();
        page.setData(arriveTaskList);
        page.setTotal(arriveTaskDao.queryBuilder().where(ArriveTaskDao.Properties.UserId.eq(App.getLoginUser().getId())).count());
        return page;
    }

    /**
     * Deletes every row whose UserId equals the logged-in user's id. Entities already loaded into
     * the session's cache stay there, since the delete does not detach them.
     */
    public void deleteOwn() {
        arriveTaskDao.queryBuilder()
                .where(ArriveTaskDao.Properties.UserId.eq(App.getLoginUser().getId()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Counts the user's tasks whose ScheduleDate is strictly earlier than the value
     * DateUtil.getTomorrowZero() returns.
     */
    public long countBeforeTodayOwn() {
        return arriveTaskDao.queryBuilder()
                .where(ArriveTaskDao.Properties.UserId.eq(App.getLoginUser().getId()), ArriveTaskDao.Properties.ScheduleDate.lt(DateUtil.getTomorrowZero())).count();
    }

    /**
     * A null list changes nothing, and an empty list deletes all of the user's tasks. Any
     * exception is caught and only logged, so the caller sees no failure, and work already done
     * stays done, for example customers inserted before the error.
     */
    public void sync(final List<ArriveTaskDTO> arriveTaskDTOs){
        try{
            final List<ArriveTask> itemsNew = new ArrayList<>();
            final List<Customer> customerNewList = new ArrayList<>();
            final Map<String,Customer> customerNewMap = new HashMap<>();
            if(arriveTaskDTOs != null&&arriveTaskDTOs.size() > 0) {
                for (ArriveTaskDTO dto : arriveTaskDTOs) {
                    // DTOs without a customer, or whose customer id is null or empty, are dropped
                    // and produce no task.
                    if(dto.getCustomer() == null || dto.getCustomer().getId() == null || "".equals(dto.getCustomer().getId())){
                        continue;
                    }
                    ArriveTask arriveTask = dto.toArriveTask();
                    itemsNew.add(arriveTask);
                    // Customer resolution order: a local customer with this remote id and sale
                    // event, then one already created earlier in this call, then a new one built
                    // from the DTO. If two DTOs name the same unknown customer, the first creates
                    // it and the second finds it in the map, so it is inserted only once.
                    Customer customer = CustomerService.getInstance().getByRemoteIdOwn(dto.getCustomer().getId(), dto.getCustomer().getSaleEventId());
                    if(customer == null){
                        customer = customerNewMap.get(arriveTask.getRemoteCustomerId());
                    }
                    if(customer == null){
                        customer = dto.getCustomer().toCustomer();
                        // A new customer with no consultant is assigned to the logged-in user, by
                        // both id and name.
                        if(StringUtil.isEmpty(customer.getConsultantId())){
                            customer.setConsultantId(App.getLoginUser().getId());
                            customer.setConsultant(App.getLoginUser().getName());
                        }
                        customerNewList.add(customer);
                        customerNewMap.put(customer.getRemoteId(), customer);
                    }
                    arriveTask.setCustomer(customer);
                }
                // Customers are inserted before the tasks are stored, so they have local keys that
                // the tasks can point to.
                if(customerNewList != null&&customerNewList.size() > 0){
                    CustomerService.getInstance().saveLists(customerNewList);
                }
                // A task linked to a customer before that customer was inserted still reports a
                // null customer id. Linking it again after the insert lets it take the newly
                // assigned key.
                for (ArriveTask arriveTask : itemsNew) {
                    if(arriveTask.getCustomerId() == null){
                        arriveTask.setCustomer(customerNewMap.get(arriveTask.getRemoteCustomerId()));
                    }
                }
                // The user's previous rows are removed before the new list is written, so after a
                // successful run only the tasks from this sync remain for the user.
                getInstance().deleteOwn();
                getInstance().saveLists(itemsNew);
            }else if(arriveTaskDTOs!=null&&arriveTaskDTOs.size()==0){
                getInstance().deleteOwn();
            }
        }catch (Exception e){
            XLog.d("到店任务同步失败："+e.getMessage());
        }

    }

    /**
     * Matches on the local customer key, not the remote one, and applies to rows of every user.
     */
    public void deleteByCustomerId(Long customerId) {
        arriveTaskDao.queryBuilder().where(ArriveTaskDao.Properties.CustomerId.eq(customerId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
