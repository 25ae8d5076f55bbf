/*
 * Keeps RetouchTask records in the local greenDAO database and reads them back, mostly for the
 * signed-in user. A lazily created singleton holds the session and task DAO, and the user-scoped
 * queries and deletes take the user id from App.getLoginUser(). sync turns server DTOs into tasks,
 * links or creates their customers through CustomerService, saves the new customers first and then
 * the tasks. The save paths differ: saveLists writes row by row in one transaction, saveLists_new
 * writes in batches of perPageNum, and saveLists_check_branch filters by status, deletes some
 * rows, then hands the rest to saveLists_new.
 */
package cn.obrotec.sa.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Customer;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.RetouchTask;
import cn.obrotec.sa.dao.RetouchTaskDao;
import cn.obrotec.sa.dto.contact.RetouchTaskDTO;
import cn.obrotec.sa.remote.Page;
import cn.obrotec.sa.service.lead.CustomerService;
import cn.obrotec.sa.util.DateUtil;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RetouchTaskService {


    private static RetouchTaskService instance;

    private RetouchTaskDao retouchTaskDao;
    private DaoSession mDaoSession;

    private RetouchTaskService() {
    }

    /**
     * Batch size for saveLists_new; for example, 650 tasks are written as batches of 300, 300 and
     * 50.
     */
    private final int perPageNum=300;

    /**
     * Creates the single instance on the first call; every call then re-reads the session or DAO
     * from App if either field is still null.
     */
    public static RetouchTaskService getInstance() {
        if (instance == null) {
            instance = new RetouchTaskService();
            instance.mDaoSession = App.getDaoSession();
            instance.retouchTaskDao = instance.mDaoSession.getRetouchTaskDao();
        }
        if (instance.mDaoSession == null) {
            instance.mDaoSession = App.getDaoSession();
        }
        if (instance.retouchTaskDao == null) {
            instance.retouchTaskDao = instance.mDaoSession.getRetouchTaskDao();
        }

        return instance;
    }

    public RetouchTask load(String id) {
        return retouchTaskDao.load(id);
    }

    public List<RetouchTask> loadAll() {
        return retouchTaskDao.loadAll();
    }

    /**
     * greenDAO appends this string directly after its own SELECT, so it has to carry the WHERE
     * keyword itself, with params bound to its placeholders.
     */
    public List<RetouchTask> query(String where, String... params) {
        return retouchTaskDao.queryRaw(where, params);
    }

    /**
     * Inserts a new row or replaces the one with the same key, and returns the row id that
     * insertOrReplace reports.
     */
    public long save(RetouchTask retouchTask) {

        return retouchTaskDao.insertOrReplace(retouchTask);
    }

    /**
     * 保存列表
     *
     * @param list
     */
    public void saveLists(final List<RetouchTask> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        // Every row is written inside one transaction, so an exception part way through leaves
        // none of this batch committed.
        retouchTaskDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    RetouchTask retouchTask = list.get(i);

                    retouchTaskDao.insertOrReplace(retouchTask);
                }
            }
        });

    }

    /**
     * 保存列表，按每批 perPageNum 条分批写入
     *
     * @param list
     */
    public void saveLists_new(final List<RetouchTask> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        retouchTaskDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {

                int sum=list.size();
                // cntP counts full batches and modP the leftover rows; for 650 rows, cntP is 2 and
                // modP is 50.
                int cntP=sum/perPageNum;
                int modP=sum%perPageNum;
                if ((cntP)==0){
                    // Fewer than perPageNum rows, including exactly 1, go in a single call.
                    retouchTaskDao.insertOrReplaceInTx(list);
                }else if(cntP>0) {
                    // Batch i covers indexes i*300 up to but not including (i+1)*300, so batches
                    // never overlap and each row is written once.
                    for (int i = 0; i < cntP; i++) {
                        retouchTaskDao.insertOrReplaceInTx(list.subList(i * perPageNum, (i + 1) *perPageNum));
                        list.subList(i * perPageNum, (i + 1) *perPageNum);
                    }
                    // The remainder batch starts right after the last full batch; with 650 rows it
                    // covers indexes 600 to 649.
                    if (modP>0){
                        retouchTaskDao.insertOrReplaceInTx(list.subList(cntP * perPageNum, cntP * perPageNum+modP));
                        list.subList(cntP * perPageNum, cntP * perPageNum+modP);
                    }
                }

            }
        });

    }


    /**
     * 保存列表 拜访单的状态是按规则来判断的，状态不在规则内的任务从库中删除，其余的保存
     *
     * @param list
     */
    public void saveLists_check_branch(final List<RetouchTask> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        final List<RetouchTask> saveList=new ArrayList<>();
        List<RetouchTask> clearList=new ArrayList<>();

        for (RetouchTask retouchTask:list){

                    // A task with a null or empty status is neither saved nor deleted; it is
                    // simply dropped from this call.
                    if(StringUtil.isNotEmpty(retouchTask.getStatus())) {
                        // Any status other than the eight listed values marks the task for
                        // removal; a task with one of those values is kept.
                        if(
                       !retouchTask.getStatus().equals("已回访") &&
                        !retouchTask.getStatus().equals("待回访")&&
                                !retouchTask.getStatus().equals("已取消")&&
                                !retouchTask.getStatus().equals("确认取消")&&
                                !retouchTask.getStatus().equals("已驳回")&&
                                !retouchTask.getStatus().equals("驳回")&&
                                !retouchTask.getStatus().equals("审核中")&&
                                !retouchTask.getStatus().equals("申请取消")


                        ){
                            // The delete runs at once, one row at a time and outside the
                            // transaction that later saves the kept tasks.
                            delete(retouchTask);

                        }else{
                            saveList.add(retouchTask);
                        }

                    }


    }
      // Only the kept tasks are written, in batches of perPageNum; if none are kept, saveLists_new
      // returns at once.
      saveLists_new(saveList);
    }


    public void deleteByStatus(String status_callback,String status_apply_cancel,String status_wait_verify,String status_reject) {

        QueryBuilder<RetouchTask> qb = retouchTaskDao.queryBuilder();
        // All four notEq conditions are joined with AND, so a row is deleted only when its status
        // differs from all four; under SQL rules a row with a null status matches none of them and
        // stays.
        List<RetouchTask> list = qb.where(qb.and(RetouchTaskDao.Properties.Status.notEq(status_callback),RetouchTaskDao.Properties.Status.notEq(status_apply_cancel),RetouchTaskDao.Properties.Status.notEq(status_wait_verify)), RetouchTaskDao.Properties.Status.notEq(status_reject)).list();
        XLog.d("AKING  RetouchTaskListFragment   deleteByStatus---->" + list.size());
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                // Rows are deleted one by one by entity, outside any transaction.
                retouchTaskDao.delete(list.get(i));
            }
        }

    }

    public void deleteAll() {
        retouchTaskDao.deleteAll();
    }

    public void delete(String id) {
        retouchTaskDao.deleteByKey(id);
    }

    public void delete(RetouchTask retouchTask) {
        retouchTaskDao.delete(retouchTask);
    }

    /**
     * pageNo counts pages from 0, so the row offset is pageNo * pageSize. The total counts all of
     * the user's tasks, ignoring offset and limit.
     */
    public Page<RetouchTask> listOwn(int pageNo, int pageSize) {
        Page<RetouchTask> page = new Page<RetouchTask>();
        // Newest ScheduleDate comes first, so page 0 holds the latest tasks.
        List<RetouchTask> list = retouchTaskDao.queryBuilder()
                .where(RetouchTaskDao.Properties.UserId.eq(App.getLoginUser().getId()))
                .orderDesc(RetouchTaskDao.Properties.ScheduleDate)
                .offset(pageNo * pageSize).limit(pageSize).list();
        page.setData(list);
        // The total comes from a second query, so it can differ from the data if rows change
        // between the two calls.
        page.setTotal(retouchTaskDao.queryBuilder().where(RetouchTaskDao.Properties.UserId.eq(App.getLoginUser().getId())).count());
        return page;
    }

    public Page<RetouchTask> listOwn(int pageNo, int pageSize, String transferDateStr) {

        Date transferDate = DateUtil.StrToDate(transferDateStr);

                Page<RetouchTask> page = new Page<RetouchTask>();
                // For any day other than today, every task of the user carrying exactly that
                // TransferDateStr is returned, with a matching count as total.
                if(!DateUtil.isToday(transferDate.getTime())) {
                    List<RetouchTask> list = retouchTaskDao.queryBuilder()
                            .where(RetouchTaskDao.Properties.UserId.eq(App.getLoginUser().getId()),
                                    RetouchTaskDao.Properties.TransferDateStr.eq(transferDateStr)
                            )
                            .list();
                    page.setData(list);
                    page.setTotal(retouchTaskDao.queryBuilder()
                            .where(RetouchTaskDao.Properties.UserId.eq(App.getLoginUser().getId()),
                                    RetouchTaskDao.Properties.TransferDateStr.eq(transferDateStr)
                            ).count());
                }else{

                    // arrayS holds the open states and arrayH the finished ones; each goes into a
                    // separate query below.
                    Object[] arrayS =new String[]{"待回访","未回访","审核中","申请取消","已驳回"};
                    Object[] arrayH =new String[]{"确认取消","已回访","已取消"};
                    Date tommorwZero=DateUtil.getTomorrowZero();
                    // Open tasks of that transfer date scheduled before tomorrow midnight, so
                    // overdue tasks are included along with today's.
                    List<RetouchTask> listUp = retouchTaskDao.queryBuilder()
                            .where(
                                    RetouchTaskDao.Properties.UserId.eq(App.getLoginUser().getId()),
                                    RetouchTaskDao.Properties.TransferDateStr.eq(transferDateStr),
                                    RetouchTaskDao.Properties.ScheduleDate.lt(tommorwZero),
                                    RetouchTaskDao.Properties.Status.in(arrayS)
                            )
                            .orderDesc(RetouchTaskDao.Properties.ScheduleDate).list();
                    // Finished tasks whose status changed today, with StatusOn strictly between
                    // today's and tomorrow's midnight; a change stamped exactly at midnight is
                    // left out.
                    List<RetouchTask> listDown = retouchTaskDao.queryBuilder()
                            .where(
                                    RetouchTaskDao.Properties.UserId.eq(App.getLoginUser().getId()),
                                    RetouchTaskDao.Properties.TransferDateStr.eq(transferDateStr),

                                    RetouchTaskDao.Properties.StatusOn.gt(DateUtil.getTodayZero()),
                                    RetouchTaskDao.Properties.StatusOn.lt(tommorwZero),
                                    RetouchTaskDao.Properties.Status.in(arrayH)
                            )
                            .orderDesc(RetouchTaskDao.Properties.ScheduleDate).list();

                    // The open tasks come first, then the finished ones, each part still ordered
                    // by ScheduleDate descending.
                    List<RetouchTask> list=new ArrayList<RetouchTask>();
                    if (listUp!=null&&listUp.size()>0){
                        list.addAll(listUp);
                    }
                    if (listDown!=null&&listDown.size()>0){
                        list.addAll(listDown);
                    }
                    page.setData(list);
                    // In this branch the total is the merged list's size, not a separate database
                    // count.
                    if (list!=null&&list.size()>0){
                        page.setTotal(new Long(list.size()));
                    }else{
                        page.setTotal(0l);
                    }


                }
                if(page.getData()!=null){
                    List<RetouchTask> retouchTasksTmpList=page.getData();
                    if(retouchTasksTmpList!=null&&retouchTasksTmpList.size()>0){
                        XLog.d("RetouchTaskService listOwn retouchTasksTmpList!=null,retouchTasksTmpList.size="+retouchTasksTmpList.size());
                    }else{
                        XLog.d("RetouchTaskService listOwn retouchTasksTmpList==null:"+(retouchTasksTmpList==null));
                    }
                }
                XLog.d("RetouchTaskService listOwn transferDate=" + transferDate.getTime() + ",当天凌晨是 yes_transferDate=" +
                        DateUtil.getTommorw(transferDate).getTime());
                return page;
    }

    /**
     * 删除本用户的所有回访
     */
    public void deleteOwn() {

        XLog.d("AKING  RetouchTaskListFragment   deleteOwn---->");
        // Bulk delete of all the user's tasks; entities already held in the session cache are not
        // detached, so a later load may still return them from that cache.
        retouchTaskDao.queryBuilder().where(RetouchTaskDao.Properties.UserId.eq(App.getLoginUser().getId())).buildDelete().
                executeDeleteWithoutDetachingEntities();
    }


    /**
     * 删除本用户指定日期的回访
     */
    public void deleteOwnDay(String transferDateStr) {

        XLog.d("AKING  RetouchTaskListFragment   deleteOwnDay---->");
        // Matches TransferDateStr as an exact string, so the caller must pass it in the same
        // format that was stored.
        retouchTaskDao.queryBuilder().where(RetouchTaskDao.Properties.UserId.eq(App.getLoginUser().getId())
                ,RetouchTaskDao.Properties.TransferDateStr.eq(transferDateStr)).buildDelete().
                executeDeleteWithoutDetachingEntities();
    }

    /**
     * 本用户明天零点之前的回访数量
     *
     * @return
     */
    public long countBeforeTodayOwn() {
        // The two chained where calls are joined with AND: the user's tasks scheduled before
        // tomorrow midnight, today's included.
        return retouchTaskDao.queryBuilder()
                .where(RetouchTaskDao.Properties.UserId.eq(App.getLoginUser().getId()))
                .where(RetouchTaskDao.Properties.ScheduleDate.lt(DateUtil.getTomorrowZero()))
                .count();
    }

    public void sync(List<RetouchTaskDTO> list) {
        List<RetouchTask> itemsNew = new ArrayList<RetouchTask>();

        if (list != null && list.size() > 0) {
            // 一次性批量同步 新增的客户资料
            List<Customer> customerNewList = new ArrayList<Customer>();
            Map<String, Customer> customerNewMap = new HashMap<String, Customer>();

            for (RetouchTaskDTO retouchTaskDTO : list) {

                // DTOs with no customer or an empty customer id are skipped entirely and produce
                // no task.
                if (retouchTaskDTO.getCustomer() == null || retouchTaskDTO.getCustomer().getId() == null||"".equals(retouchTaskDTO.getCustomer().getId())) {
                    continue;
                }

                RetouchTask retouchTask = retouchTaskDTO.toRetouchTask();
                // The task is queued before the reassign check, so a reassigned task is still
                // saved below.
                itemsNew.add(retouchTask);

                // For a reassigned task the local customer with that remote id is deleted and no
                // customer is attached in this pass.
                if(retouchTaskDTO!=null&&retouchTaskDTO.getIsReassign()!=null&&retouchTaskDTO.getIsReassign()){
                    CustomerService.getInstance().deleteByRemoteId(retouchTaskDTO.getCustomer().getId());
                    continue;
                }

                // 查询客户是否存在
                Customer customer = CustomerService.getInstance().getByRemoteIdOwn(retouchTaskDTO.getCustomer().getId(), retouchTaskDTO.getCustomer().getSaleEventId());
                if (customer == null) {
                    // Several tasks for the same new customer share one Customer object, so that
                    // customer is created only once per sync.
                    customer = customerNewMap.get(retouchTask.getRemoteCustomerId());
                }
                if (customer == null) {
                    customer = retouchTaskDTO.getCustomer().toCustomer();

                    // A new customer without a consultant is given the signed-in user as
                    // consultant.
                    if (StringUtil.isEmpty(customer.getConsultantId())) {
                        customer.setConsultantId(App.getLoginUser().getId());
                        customer.setConsultant(App.getLoginUser().getName());
                    }

                    customerNewMap.put(customer.getRemoteId(), customer);
                    customerNewList.add(customer);
                }

                retouchTask.setCustomer(customer);
            }

            // 新增客户
            if (customerNewList != null && customerNewList.size() > 0) {
                // New customers are saved before the tasks, and before the re-link pass below.
                CustomerService.getInstance().saveLists(customerNewList);
            }

            // 未关联客户的回访设置新增客户
            for (RetouchTask retouchTask : itemsNew) {
                if (retouchTask.getCustomerId() == null) {
                    retouchTask.setCustomer(customerNewMap.get(retouchTask.getRemoteCustomerId()));
                }
            }

            RetouchTaskService.getInstance().saveLists(itemsNew);
        }

    }

    /**
     * 删除客户的所有回访
     *
     * @param customerId
     */
    public void deleteByCustomerId(Long customerId) {


        retouchTaskDao.queryBuilder().where(RetouchTaskDao.Properties.CustomerId.eq(customerId)).buildDelete().
                executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除多个客户的所有回访
     *
     * @param customerIdList
     */
    public void deleteByCustomerIds(List<Long> customerIdList) {


        // Deletes every task whose CustomerId is in the list, all in one statement.
        retouchTaskDao.queryBuilder().where(RetouchTaskDao.Properties.CustomerId.in(customerIdList)).buildDelete().
                executeDeleteWithoutDetachingEntities();
    }

    /**
     * 删除客户当天的回访
     *
     * @param customerId
     */
    public void deleteTodayRetouchByCustomerId(Long customerId) {
        // Today's date as yyyy-MM-dd, so only tasks whose TransferDateStr uses that same pattern
        // can match.
        String todayStr = DateUtil.format(new Date(), "yyyy-MM-dd");

        retouchTaskDao.queryBuilder().where(RetouchTaskDao.Properties.CustomerId.eq(customerId), RetouchTaskDao.Properties.TransferDateStr.eq(todayStr)).buildDelete().
                executeDeleteWithoutDetachingEntities();

    }

    /**
     * 按远程客户id删除回访任务
     * @param remoteCustomerId
     */
    public void delteByRemoteCustomerId(String remoteCustomerId) {
        retouchTaskDao.queryBuilder().where(RetouchTaskDao.Properties.RemoteCustomerId.eq(remoteCustomerId)).buildDelete().
                executeDeleteWithoutDetachingEntities();
    }
}
