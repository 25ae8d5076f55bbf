/*
 * Local database access for notice sale leads through a lazily created singleton holding the
 * greenDAO session and NoticeSaleLead DAO. Methods save single leads or whole lists, delete,
 * count, and look leads up by phone, remote id, or unsynced state.
 */
package cn.obrotec.sa.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.NoticeSaleLead;
import cn.obrotec.sa.dao.NoticeSaleLeadDao;
import cn.obrotec.sa.dao.SaleLeadDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class NoticeSaleLeadService {
    private static NoticeSaleLeadService instance;
    private DaoSession mDaoSession;
    private NoticeSaleLeadDao noticeSaleLeadDao;

    private NoticeSaleLeadService(){}

    /**
     * Creates the instance on first call and re-fetches the session or DAO whenever either is
     * null.
     */
    public static NoticeSaleLeadService getInstance(){
        if (instance == null){
            instance = new NoticeSaleLeadService();
            instance.mDaoSession = App.getDaoSession();
            instance.noticeSaleLeadDao = instance.mDaoSession.getNoticeSaleLeadDao();
        }
        if (instance.mDaoSession == null){
            instance.mDaoSession = App.getDaoSession();
        }
        if (instance.noticeSaleLeadDao == null){
            instance.noticeSaleLeadDao = instance.mDaoSession.getNoticeSaleLeadDao();
        }
        return instance;
    }
    public NoticeSaleLead load(Long id){
        return noticeSaleLeadDao.load(id);
    }
    public List<NoticeSaleLead> loadAll(){
        return noticeSaleLeadDao.loadAll();
    }
    public List<NoticeSaleLead> query(String where, String... params){
        return noticeSaleLeadDao.queryRaw(where,params);
    }

    public long save(NoticeSaleLead saleLead){
        return noticeSaleLeadDao.insertOrReplace(saleLead);
    }
    /**
     * 保存列表
     * */
    public void saveLists(final List<NoticeSaleLead> list){
        if (list == null || list.isEmpty()){
            return;
        }
        // One transaction for the whole list, so a failure stores none of it; existing keys are
        // overwritten.
        noticeSaleLeadDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    NoticeSaleLead saleLead = list.get(i);
                    noticeSaleLeadDao.insertOrReplace(saleLead);
                }
            }
        });
    }

    public void deleteAll(){
        noticeSaleLeadDao.deleteAll();
    }

    public void delete(Long id){
        noticeSaleLeadDao.deleteByKey(id);
    }

    public void delete(NoticeSaleLead saleLead){
        noticeSaleLeadDao.delete(saleLead);
    }
    public long count(){
        return noticeSaleLeadDao.queryBuilder().count();
    }
    /**
     * A null IsSync counts as not synced, so both null and false rows are returned.
     */
    public List<NoticeSaleLead> listUnSync(){
        QueryBuilder qb = noticeSaleLeadDao.queryBuilder();
        qb.where(qb.or(NoticeSaleLeadDao.Properties.IsSync.isNull(), NoticeSaleLeadDao.Properties.IsSync.eq(false)));
        return qb.list();
    }
    /**
     * 根据电话号码查询线索
     * */
    public NoticeSaleLead getByPhoneOwn(String phone){
        List<NoticeSaleLead> saleLeads = noticeSaleLeadDao.queryBuilder().where(NoticeSaleLeadDao.Properties.Phone.eq(phone)).list();
        if (saleLeads != null && saleLeads.size() >0){
            return saleLeads.get(0);
        }
        return null;
    }
    /**
     * Same first-match-or-null lookup as above, matched on the remote id.
     */
    public NoticeSaleLead getRemoteId(String remoteId){
        List<NoticeSaleLead> saleLeads = noticeSaleLeadDao.queryBuilder().where(NoticeSaleLeadDao.Properties.RemoteId.eq(remoteId)).list();
        if (saleLeads != null && saleLeads.size() >0){
            return saleLeads.get(0);
        }
        return null;
    }
}
