/*
 * Mirrors the server's list of finished tasks in the local FinishTask table for the logged-in
 * user. Simple CRUD forwards to FinishTaskDao, and the methods ending in Own filter on the current
 * user's id. sync converts DTOs to entities, resolves or creates each task's customer, inserts new
 * customers through CustomerService, and then swaps the user's stored tasks for the converted
 * ones. No exception is caught here, so sync failures reach the caller.
 */
package cn.obrotec.sa.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.FinishTask;
import cn.obrotec.sa.dao.FinishTaskDao;
import cn.obrotec.sa.dto.contact.FinishTaskDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FinishTaskService {
    private static FinishTaskService instance;
    private DaoSession mDaoSession;
    private FinishTaskDao finishTaskDao;

    private FinishTaskService() {

    }

    /**
     * Session and DAO are bound only when the instance is first created. Later calls return it
     * unchanged.
     */
    public static FinishTaskService getInstance() {
        if (instance == null) {
            instance = new FinishTaskService();
            instance.mDaoSession = App.getDaoSession();
            instance.finishTaskDao = instance.mDaoSession.getFinishTaskDao();
        }
        return instance;
    }


    public FinishTask load(String id) {
        return finishTaskDao.load(id);
    }

    public List<FinishTask> loadAll() {
        return finishTaskDao.loadAll();
    }

    /**
     * Raw SQL where clause for the DAO's select, with ? placeholders filled from params in order.
     */
    public List<FinishTask> query(String where, String... params) {
        return finishTaskDao.queryRaw(where, params);
    }

    /**
     * Inserts or overwrites by key and returns the stored row id.
     */
    public long save(FinishTask finishTask) {
        return finishTaskDao.insertOrReplace(finishTask);
    }

    public void saveLists(final List<FinishTask> finishTasks) {
        if (finishTasks == null || finishTasks.isEmpty()) {
            return;
        }
        // Inserting the batch in one transaction stores it all at once, or rolls it all back if an
        // insert throws.
        finishTaskDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < finishTasks.size(); i++) {
                    FinishTask ft = finishTasks.get(i);
                    finishTaskDao.insertOrReplace(ft);
                }
            }
        });
    }

    public void deleteAll() {
        finishTaskDao.deleteAll();
    }

    public void delete(String id) {
        finishTaskDao.deleteByKey(id);
    }

    public void delete(FinishTask ft) {
        finishTaskDao.delete(ft);
    }


    /**
     * Zero-based paging: pageNo 1 with pageSize 20 skips 20 rows and returns the next 20, ordered
     * by ScheduleDate descending. The total counts every row the user has.
     */
    public Page<FinishTask> listOwn(int pageNo, int pageSize) {
        Page<FinishTask> page = new Page<>();
        List<FinishTask> finishTaskList = finishTaskDao.queryBuilder().where(FinishTaskDao.Properties.UserId.eq(App.getLoginUser().getId())).orderDesc(FinishTaskDao.Properties.ScheduleDate).offset(pageNo * pageSize).limit(pageSize).list();
        page.setData(finishTaskList);
        page.setTotal(finishTaskDao.queryBuilder().where(FinishTaskDao.Properties.UserId.eq(App.getLoginUser().getId())).count());
        return page;
    }

    /**
     * Bulk delete of the logged-in user's rows. Entities already held in the session cache are not
     * detached.
     */
    public void deleteOwn() {
        finishTaskDao.queryBuilder()
                .where(FinishTaskDao.Properties.UserId.eq(App.getLoginUser().getId()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }

    /**
     * Counts the user's rows with ScheduleDate strictly before DateUtil.getTomorrowZero().
     */
    public long countBeforeTodayOwn() {
        return finishTaskDao.queryBuilder()
                .where(FinishTaskDao.Properties.UserId.eq(App.getLoginUser().getId()), FinishTaskDao.Properties.ScheduleDate.lt(DateUtil.getTomorrowZero())).count();
    }

    /**
     * 同步已完成任务
     *
     * @param finishTaskDTOs 已完成任务DTO实体
     */
    public void sync(final List<FinishTaskDTO> finishTaskDTOs) {
        // With null input nothing happens. With an empty list all of the user's finished tasks are
        // deleted, and with a non-empty list they are replaced.
        final List<FinishTask> itemsNew = new ArrayList<>();
        if (finishTaskDTOs != null && finishTaskDTOs.size() > 0) {
            final List<Customer> customerNewList = new ArrayList<>();
            final Map<String, Customer> customerNewMap = new HashMap<>();
            for (FinishTaskDTO dto : finishTaskDTOs) {
                // Entries without a usable customer id are skipped entirely.
                if (dto.getCustomer() == null || dto.getCustomer().getId() == null || "".equals(dto.getCustomer().getId())) {
                    continue;
                }
                FinishTask finishTask = dto.toFinishTask();
                itemsNew.add(finishTask);
                // Looks for a customer first locally by remote id and sale event, then among
                // customers created earlier in this loop. Only then does it build a new one, so a
                // repeated unknown customer is created once.
                Customer customer = CustomerService.getInstance().getByRemoteIdOwn(dto.getCustomer().getId(), dto.getCustomer().getSaleEventId());
                if (customer == null) {
                    customer = customerNewMap.get(finishTask.getRemoteCustomerId());
                }
                if (customer == null) {
                    customer = dto.getCustomer().toCustomer();
                    // A new customer lacking a consultant gets the logged-in user's id and name.
                    if (StringUtil.isEmpty(customer.getConsultantId())) {
                        customer.setConsultantId(App.getLoginUser().getId());
                        customer.setConsultant(App.getLoginUser().getName());
                    }
                    customerNewList.add(customer);
                    customerNewMap.put(customer.getRemoteId(), customer);
                }
                finishTask.setCustomer(customer);
            }
            // New customers must be inserted before tasks are saved, so that they have local keys.
            if (customerNewList != null && customerNewList.size() > 0) {
                CustomerService.getInstance().saveLists(customerNewList);
            }
            // Tasks linked before their customer was inserted have no customer id yet. Linking
            // them again after the insert lets them take the assigned key.
            for (FinishTask finishTask : itemsNew) {
                if (finishTask.getCustomerId() == null) {
                    finishTask.setCustomer(customerNewMap.get(finishTask.getRemoteCustomerId()));
                }
            }
            // Deleting first and then saving leaves exactly the converted tasks for this user.
            getInstance().deleteOwn();
            getInstance().saveLists(itemsNew);
        } else if (finishTaskDTOs != null && finishTaskDTOs.size() == 0) {
            getInstance().deleteOwn();
        }
    }

    /**
     * Deletes by local customer key, across all users.
     */
    public void deleteByCustomerId(Long customerId) {
        finishTaskDao.queryBuilder().where(FinishTaskDao.Properties.CustomerId.eq(customerId)).buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
