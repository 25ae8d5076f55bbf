/*
 * Holds a single LoseReasonService that routes loads, raw queries, saves and deletes of LoseReason
 * rows, keyed by a String id, to the LoseReasonDao from App's DaoSession. getInstance must be used
 * to obtain it, since only that method assigns the DAO the other methods call.
 */
package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.LoseReason;
import cn.obrotec.sa.dao.LoseReasonDao;

import java.util.List;

public class LoseReasonService {
    private static LoseReasonService instance;
    private DaoSession mDaoSession;
    private LoseReasonDao loseReasonDao;

    private LoseReasonService() {
    }

    /**
     * Lazily creates the instance without locking. On every call, a null session is fetched again
     * from App and a null DAO again from the session.
     */
    public static LoseReasonService getInstance() {
        if (instance == null) {
            instance = new LoseReasonService();
            instance.mDaoSession = App.getDaoSession();
            instance.loseReasonDao = instance.mDaoSession.getLoseReasonDao();
        }
        if(instance.mDaoSession == null){
            instance.mDaoSession = App.getDaoSession();
        }
        if(instance.loseReasonDao == null){
            instance.loseReasonDao = instance.mDaoSession.getLoseReasonDao();
        }
        return instance;
    }

    public LoseReason load(String id) {
        return loseReasonDao.load(id);
    }

    public List<LoseReason> loadAll(){
        return loseReasonDao.loadAll();
    }

    /**
     * Both arguments go straight to the DAO's queryRaw, with params bound to the placeholders in
     * where, in order.
     */
    public List<LoseReason> query(String where, String... params) {
        return loseReasonDao.queryRaw(where,params);
    }

    /**
     * Insert-or-replace: a LoseReason whose key already exists overwrites the stored row.
     */
    public long save(final LoseReason loseReason) {
        return loseReasonDao.insertOrReplace(loseReason);
    }
    /**
     * Skips null or empty input. Otherwise the whole list is written inside one runInTx call, each
     * element with insertOrReplace, in index order.
     */
    public void saveLists(final List<LoseReason> list){
        if(list==null||list.isEmpty()) {
            return;
        }
        loseReasonDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for(int i=0;i<list.size();i++) {
                    LoseReason loseReason = list.get(i);
                    loseReasonDao.insertOrReplace(loseReason);
                }
            }
        });
    }

    /**
     * 清空表的所有数据
     */
    public void deleteAll(){
        loseReasonDao.deleteAll();
    }

    /**
     * 删除主键行
     */
    public void delete(String key){
        loseReasonDao.deleteByKey(key);
    }

    /**
     * 删除对象
     */
    public void delete(LoseReason key){
        loseReasonDao.delete(key);
    }
}
