/*
 * Local storage for SaleLead records through a greenDAO DAO, reached via a lazily created
 * singleton that takes its session from App. It offers lookups by id, user, phone and remote id;
 * the NoSession variants clear the whole session cache after reading, so their result is not
 * shared with later loads. listUnSync picks the leads not yet marked as synced.
 */
package cn.obrotec.sa.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.SaleLead;
import cn.obrotec.sa.dao.SaleLeadDao;
import cn.obrotec.sa.util.StringUtil;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class SaleLeadService {


    private static SaleLeadService instance;

    private SaleLeadDao saleLeadDao;
    private DaoSession mDaoSession;

    private SaleLeadService() {
    }

    /**
     * Creates the single instance on the first call; every call then re-reads the session or DAO
     * from App if either field is still null.
     */
    public static SaleLeadService getInstance() {
        if (instance == null) {
            instance = new SaleLeadService();
            instance.mDaoSession = App.getDaoSession();
            instance.saleLeadDao = instance.mDaoSession.getSaleLeadDao();
        }
        if (instance.mDaoSession == null) {
            instance.mDaoSession = App.getDaoSession();
        }
        if (instance.saleLeadDao == null) {
            instance.saleLeadDao = instance.mDaoSession.getSaleLeadDao();
        }

        return instance;
    }

    public SaleLead load(Long id) {
        return saleLeadDao.load(id);
    }
    public SaleLead loadNoSession(Long id) {
        SaleLead sl = saleLeadDao.load(id);
        // Clearing the session empties the cache for every DAO in it, not just this one, so the
        // next load of any entity reads from the database again.
        instance.mDaoSession.clear();
        return sl;
    }

    public List<SaleLead> loadAll() {
        return saleLeadDao.loadAll();
    }


    public List<SaleLead> loadAllByUserId(String userId) {
        QueryBuilder<SaleLead> qb = saleLeadDao.queryBuilder();
        List<SaleLead> saleLeadList = null;

        // A null or empty userId returns null rather than an empty list, so callers must check for
        // null.
        if (StringUtil.isNotEmpty(userId)) {
            qb.where(SaleLeadDao.Properties.UserId.eq(userId));
            saleLeadList = qb.list();
        }
        return saleLeadList;

    }

    public List<SaleLead> loadAllByUserIdOrderByCreatedOn(String userId) {
        QueryBuilder<SaleLead> qb = saleLeadDao.queryBuilder();
        List<SaleLead> saleLeadList = null;

        if (StringUtil.isNotEmpty(userId)) {
            // Newest CreatedOn first; as above, a null or empty userId returns null.
            qb.where(SaleLeadDao.Properties.UserId.eq(userId)).orderDesc(SaleLeadDao.Properties.CreatedOn);
            saleLeadList = qb.list();
        }
        return saleLeadList;

    }

    public List<SaleLead> query(String where, String... params) {
        return saleLeadDao.queryRaw(where, params);
    }

    public long save(SaleLead saleLead) {

        return saleLeadDao.insertOrReplace(saleLead);
    }

    /**
     * 保存列表
     *
     * @param list
     */
    public void saveLists(final List<SaleLead> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        // All leads are written in one transaction, so an exception part way through leaves none
        // of this batch committed.
        saleLeadDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    SaleLead saleLead = list.get(i);

                    saleLeadDao.insertOrReplace(saleLead);
                }
            }
        });

    }

    public void deleteAll() {
        saleLeadDao.deleteAll();
    }

    public void delete(Long id) {
        saleLeadDao.deleteByKey(id);
    }

    public void delete(SaleLead saleLead) {
        saleLeadDao.delete(saleLead);
    }

    public long count() {
        return saleLeadDao.queryBuilder().count();
    }

    /**
     * 获取用户没有同步的线索
     *
     * @return
     */
    public List<SaleLead> listUnSync() {

        QueryBuilder<SaleLead> qb = saleLeadDao.queryBuilder();
        // A null IsSync counts as not synced, just like false.
        qb.where(
                qb.or(SaleLeadDao.Properties.IsSync.isNull(), SaleLeadDao.Properties.IsSync.eq(false))
        );
        return qb.list();
    }

    public SaleLead getByPhoneOwn(String phone) {

        // Filters by phone only, with no user condition; if several leads share the phone, the
        // first row returned wins.
        List<SaleLead> leadList = saleLeadDao.queryBuilder()
                .where(SaleLeadDao.Properties.Phone.eq(phone))
                .list();
        return leadList != null && leadList.size() > 0 ? leadList.get(0) : null;

    }
    public SaleLead getByPhoneOwnNoSession(String phone) {

        List<SaleLead> leadList = saleLeadDao.queryBuilder()
                .where(SaleLeadDao.Properties.Phone.eq(phone))
                .list();
        // The session is cleared after the query, so the returned lead is not the cached copy that
        // later loads would see.
        instance.mDaoSession.clear();
        return leadList != null && leadList.size() > 0 ? leadList.get(0) : null;

    }

    public SaleLead getRemoteId(String remoteId) {
        SaleLead saleLead = null;
        // Returns null for a null remoteId or when nothing matches; with several matches the first
        // row returned wins.
        if(remoteId!=null){
            List<SaleLead> saleLeads = saleLeadDao.queryBuilder()
                    .where(SaleLeadDao.Properties.RemoteId.eq(remoteId)).list();
            if(saleLeads!=null&&saleLeads.size()>0){
                saleLead = saleLeads.get(0);
            }
        }

        return saleLead;
    }
}
