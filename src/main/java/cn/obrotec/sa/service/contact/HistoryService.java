/*
 * Local database access for contact history records: a lazily created singleton holds the greenDAO
 * session and History DAO, and every method runs its query or write through that DAO. Callers use
 * it to save records (resolving a tried car series first), look up records by local or remote
 * customer ids, find unsynced or duplicate entries before upload, and delete records by user or
 * customer. Sync state is tracked by the IsSync flag (null counts as not synced) and by whether
 * RemoteId is set.
 */
package cn.obrotec.sa.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.History;
import cn.obrotec.sa.dao.HistoryDao;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.service.base.SerialService;
import cn.obrotec.sa.util.StringUtil;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class HistoryService {

    private static HistoryService instance;
    private DaoSession mDaoSession;
    private HistoryDao historyDao;

    private HistoryService() {
    }

    /**
     * Creates the instance on first call and re-fetches the session or DAO whenever either field
     * is null, so later calls can recover a missing session from App.
     */
    public static HistoryService getInstance() {
        if (instance == null) {
            instance = new HistoryService();
            instance.mDaoSession = App.getDaoSession();
            instance.historyDao = instance.mDaoSession.getHistoryDao();
        }
        if (instance.mDaoSession == null) {
            instance.mDaoSession = App.getDaoSession();
        }
        if (instance.historyDao == null) {
            instance.historyDao = instance.mDaoSession.getHistoryDao();
        }

        return instance;
    }

    public History load(Long id) {
        return historyDao.load(id);
    }

    public List<History> loadAll() {
        return historyDao.loadAll();
    }

    /**
     * Runs raw SQL after the DAO's own SELECT prefix, so where usually starts with "WHERE" and
     * each "?" takes one of params in order.
     */
    public List<History> query(String where, String... params) {
        return historyDao.queryRaw(where, params);
    }

    /**
     * 保存列表
     */
    public void saveLists(final List<History> list) {

        if (list == null || list.isEmpty()) {
            return;
        }
        // All rows are written in one transaction, so an exception part way through leaves none of
        // them stored; rows whose key already exists are replaced rather than duplicated.
        historyDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    History history = list.get(i);
                    historyDao.insertOrReplace(history);
                }
            }
        });
    }

    //delete all
    public void deleteAll() {
        historyDao.deleteAll();
    }

    //delete one with id
    public void delete(Long historyId) {
        historyDao.deleteByKey(historyId);
    }

    //delete one with entity
    public void delete(History history) {
        historyDao.delete(history);
    }



    /**
     * Newest contact first, because results are ordered by ContactOn descending.
     */
    public List<History> listByCustomerId(Long customerId) {
        return historyDao.queryBuilder()
                .where(HistoryDao.Properties.CustomerId.eq(customerId))
                .orderDesc(HistoryDao.Properties.ContactOn)
                .list();
    }

    /**
     * 根据客户id和客户远程id
     * @param customerId 客户id
     * @param customerRemoteId 客户远程id
     * @return 客户的历史记录
     */
    public List<History> listByCustomerId(Long customerId, String customerRemoteId) {

        // A non-empty remote customer id takes precedence; the local id is only used when the
        // remote one is null or empty, and the local id argument is then ignored.
        if (StringUtil.isNotEmpty(customerRemoteId)) {
            return historyDao.queryBuilder()
                .where(HistoryDao.Properties.RemoteCustomerId.eq(customerRemoteId))
                .orderDesc(HistoryDao.Properties.ContactOn)
                .list();
        }else {
            return historyDao.queryBuilder()
                    .where(HistoryDao.Properties.CustomerId.eq(customerId))
                    .orderDesc(HistoryDao.Properties.ContactOn)
                    .list();
        }
    }

    /**
     * Before the write, a non-null driven car type is resolved to a Serial through SerialService
     * and stored as the tried series; the return value is the row id from insertOrReplace.
     */
    public long save(History history) {
        if(history.getDrovenCarType() !=null){
            Serial trySerial = SerialService.getInstance().getByCarTypeJsonArray(history.getDrovenCarType());
            history.setTrySerial(trySerial);
        }
        return historyDao.insertOrReplace(history);
    }

    /**
     * Deletes in the database without removing matching entities from the DAO identity scope, so
     * already loaded History objects can still be returned by load afterwards.
     */
    public void deleteByUser() {
        historyDao.queryBuilder()
                .where(HistoryDao.Properties.UserId.eq(App.getLoginUser().getId()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
    public void deleteByCustomerId(Long customerId){
        historyDao.queryBuilder()
                .where(HistoryDao.Properties.CustomerId.eq(customerId))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();


    }

    /**
     * Returns the first match or null; no order is set, so which of several matches comes back is
     * not fixed.
     */
    public History getByRemoteId(String remoteId) {
        List<History> histories = historyDao.queryBuilder()
                .where(HistoryDao.Properties.RemoteId.eq(remoteId))
                .list();
        if (histories != null && histories.size() > 0) {
            return histories.get(0);
        }
        return null;
    }

    /**
     * Finds an unsynced record with the same description, reason, stages and stage labels, used to
     * detect a duplicate save; returns null when all four are null, when nothing matches, or when
     * the query throws.
     */
    public History getBySave(History history) {
        if (history.getDescription() == null && history.getReason() == null && history.getStageLabels() == null && history.getStages() == null) {
            return null;
        }
        QueryBuilder qb = historyDao.queryBuilder();

        //对已经同步的数据的查询过滤
        if (history.getStageLabels() != null || history.getStages() != null) {
            // When stages or labels are present, each of the four fields is compared with eqOrNull
            // so a null value matches a NULL column.
            qb.where(qb.or(HistoryDao.Properties.IsSync.isNull(), HistoryDao.Properties.IsSync.eq(false)),
                    eqOrNull(HistoryDao.Properties.Description, history.getDescription()),
                    eqOrNull(HistoryDao.Properties.Reason, history.getReason()),
                    eqOrNull(HistoryDao.Properties.Stages, history.getStages()),
                    eqOrNull(HistoryDao.Properties.StageLabels, history.getStageLabels()));
        } else {
            // With no stages or labels, both columns must be NULL; description and reason still
            // match by value or NULL.
            qb.where(qb.or(HistoryDao.Properties.IsSync.isNull(), HistoryDao.Properties.IsSync.eq(false)),
                    eqOrNull(HistoryDao.Properties.Description, history.getDescription()),
                    eqOrNull(HistoryDao.Properties.Reason, history.getReason()),
                    HistoryDao.Properties.Stages.isNull(),
                    HistoryDao.Properties.StageLabels.isNull());
        }
        List<History> lists = null;
        try {
            lists = qb.list();
        } catch (Exception e) {
            return null;
        }

        if (lists != null && lists.size() > 0) {
            return lists.get(0);
        }
        return null;
    }

    /**
     * SQL "= NULL" never matches, so a null value is turned into IS NULL instead of eq.
     */
    private static WhereCondition eqOrNull(Property property, Object value) {
        return value == null ? property.isNull() : property.eq(value);
    }

    /**
     * 查询联系时间在两天前到一小时前之间的未上传的历史记录
     */
    public List<History> listUnSync() {
        // Builds a window from two days ago to one hour ago; for example at 10:30 on the 15th,
        // maxTime is 09:30 on the 15th and minTime is 10:30 on the 13th, and only unsynced records
        // contacted within it are returned.
        Date nowDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(nowDate);
        //小时
        cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) - 1);
        Date maxTime = cal.getTime();

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(nowDate);
        //天
        cal2.set(Calendar.DATE, cal.get(Calendar.DAY_OF_MONTH) - 2);
        Date minTime = cal2.getTime();
        QueryBuilder qb = historyDao.queryBuilder();
        qb.where(qb.or(HistoryDao.Properties.IsSync.isNull(), HistoryDao.Properties.IsSync.eq(false)),
                HistoryDao.Properties.ContactOn.ge(minTime),
                HistoryDao.Properties.ContactOn.le(maxTime));
        return qb.list();
    }

    /**
     * Ascending ContactOn order makes element 0 the earliest contact for the customer.
     */
    public History getFirstByCustomerId(Long customerId) {
        List<History> histories = historyDao.queryBuilder().where(HistoryDao.Properties.CustomerId.eq(customerId))
                .orderAsc(HistoryDao.Properties.ContactOn).list();
        if (histories != null && histories.size() > 0) {
            return histories.get(0);
        }
        return null;
    }

    /**
     * A record that already has a remote id is matched by identical contact time plus remote
     * customer id; otherwise by contact time plus local customer id.
     */
    public History getRepeat(History history) {
        List<History> histories = null;
        if (history.getRemoteId() != null) {
            histories = historyDao.queryBuilder()
                    .where(HistoryDao.Properties.ContactOn.eq(history.getContactOn()), HistoryDao.Properties.RemoteCustomerId.eq(history.getRemoteCustomerId())).orderAsc(HistoryDao.Properties.ContactOn).list();

        } else {
            histories = historyDao.queryBuilder()
                    .where(HistoryDao.Properties.ContactOn.eq(history.getContactOn()), HistoryDao.Properties.CustomerId.eq(history.getCustomerId())).orderAsc(HistoryDao.Properties.ContactOn).list();

        }

        if (histories != null && histories.size() > 0) {
            return histories.get(0);
        }
        return null;
    }

    /**
     * Counts records never uploaded: not synced and with no remote id; the count is the size of
     * the fully loaded list.
     */
    public int getSyncFalseHistory() {
        QueryBuilder qb = historyDao.queryBuilder();
        qb.where(qb.or(HistoryDao.Properties.IsSync.isNull(), HistoryDao.Properties.IsSync.eq(false)),
                HistoryDao.Properties.RemoteId.isNull());
        return qb.list().size();
    }

    public long count(String phone) {
        return historyDao.queryBuilder().where(HistoryDao.Properties.CustomerPhone.eq(phone)).count();

    }

    /***
     * 根据录音名获取服务端生成的ID
     *
     * */
    public String getHistoryRemoteIdByVoiceName(String voiceName) {
        String historyRemoteId = null;
        if (StringUtil.isNotEmpty(voiceName)) {
            List<History> histories = historyDao.queryBuilder()
                    .where(HistoryDao.Properties.VoiceRecordId.eq(voiceName))
                    .list();
            if (histories != null && histories.size() >= 1) {
                historyRemoteId = histories.get(0).getRemoteId();

            }
        }

        return historyRemoteId;
    }

    /**
     * 获取当前用户下没同步成功且带录音的历史记录
     *
     * @param userRemoteId 用户远程id
     * @return 没同步成功的历史记录的录音文件名集合
     */
    public Set<String> getHasNotRemoteIdVoiceIdSetByUserId(String userRemoteId) {
        // Stays null unless the id is non-empty and at least one record matches, so callers must
        // handle null rather than an empty set.
        Set<String> historyIdVoiceNameSet = null;
        if (StringUtil.isNotEmpty(userRemoteId)) {
            // Selects this user's records that have a voice recording but no remote id, treating
            // an empty string the same as a null remote id.
            QueryBuilder qb = historyDao.queryBuilder();
            List<History> histories = qb
                    .where(
                            HistoryDao.Properties.UserId.eq(userRemoteId),
                            qb.or(
                                    HistoryDao.Properties.RemoteId.isNull(),
                                    HistoryDao.Properties.RemoteId.eq("")
                            ),
                            HistoryDao.Properties.VoiceRecordId.isNotNull())
                    .list();

            if (histories != null && histories.size() >= 1) {
                historyIdVoiceNameSet = new HashSet<>();
                for (History h : histories) {
                    if(StringUtil.isNotEmpty(h.getVoiceRecordId()) && h.getVoiceRecordId().endsWith(".3gp")){
                    }
                    historyIdVoiceNameSet.add(h.getVoiceRecordId());
                }
            }

        }

        return historyIdVoiceNameSet;
    }

    /**
     * Counts records for the phone whose CallOn equals callOn exactly.
     */
    public long countCallDateOn(Long callOn, String phone) {
        return historyDao.queryBuilder().where(HistoryDao.Properties.CustomerPhone.eq(phone), HistoryDao.Properties.CallOn.eq(callOn)).count();
    }

    /**
     * Returns an unsynced, not yet dealt record flagged as an order for the local customer, or
     * null; no order is set, so with several matches the one returned is not fixed.
     */
    public History getLastestHistoryInfoByCustomerId(Long customerLocalId) {
        QueryBuilder qb = historyDao.queryBuilder();
        List<History> histories =  qb.where(
                        HistoryDao.Properties.CustomerId.eq(customerLocalId),
                        HistoryDao.Properties.IsOrder.eq(true),
                        qb.or(HistoryDao.Properties.IsSync.isNull(), HistoryDao.Properties.IsSync.eq(false)),
                        qb.or(HistoryDao.Properties.IsDeal.isNull(), HistoryDao.Properties.IsDeal.eq(false))
                ).list();
        if (histories != null && histories.size() >= 1){
            return histories.get(0);
        }
        return null;
    }
}
