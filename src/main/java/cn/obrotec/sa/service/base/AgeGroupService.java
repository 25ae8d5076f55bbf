/*
 * Keeps one lazily created AgeGroupService whose ageGroupDao, taken from the DaoSession held by
 * App, serves every read, query, save and delete of AgeGroup rows keyed by a String id. Callers
 * must go through getInstance, because the constructor is private and the DAO field is only set
 * there.
 */
package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.AgeGroup;
import cn.obrotec.sa.dao.AgeGroupDao;
import cn.obrotec.sa.dao.DaoSession;

import java.util.List;

public class AgeGroupService {
    private static AgeGroupService instance;
    private DaoSession mDaoSession;
    private AgeGroupDao ageGroupDao;

    private AgeGroupService() {
    }

    /**
     * The instance is created once, without synchronization. Each later call also refills
     * mDaoSession or ageGroupDao if either field has become null, so a cleared field is restored
     * from App on the next lookup.
     */
    public static AgeGroupService getInstance() {
        if (instance == null) {
            instance = new AgeGroupService();
            instance.mDaoSession = App.getDaoSession();
            instance.ageGroupDao = instance.mDaoSession.getAgeGroupDao();
        }
        if(instance.mDaoSession == null){
            instance.mDaoSession = App.getDaoSession();
        }
        if(instance.ageGroupDao == null){
            instance.ageGroupDao = instance.mDaoSession.getAgeGroupDao();
        }
        return instance;
    }

    public AgeGroup load(String id) {
        return ageGroupDao.load(id);
    }

    public List<AgeGroup> loadAll(){
        return ageGroupDao.loadAll();
    }

    /**
     * The where text and params are passed unchanged to the DAO's queryRaw, with params filling
     * its placeholders in order.
     */
    public List<AgeGroup> query(String where, String... params) {
        return ageGroupDao.queryRaw(where,params);
    }

    /**
     * insertOrReplace overwrites any row that has the same key, so saving an AgeGroup whose id
     * already exists updates that row.
     */
    public long save(final AgeGroup ageGroup) {
        return ageGroupDao.insertOrReplace(ageGroup);
    }
    /**
     * A null or empty list returns before any transaction is opened. Otherwise every item is
     * written with insertOrReplace inside a single runInTx call, and a later duplicate key in the
     * list replaces the earlier one.
     */
    public void saveLists(final List<AgeGroup> list){
        if(list==null||list.isEmpty()) {
            return;
        }
        ageGroupDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for(int i=0;i<list.size();i++) {
                    AgeGroup ageGroup = list.get(i);
                    ageGroupDao.insertOrReplace(ageGroup);
                }
            }
        });
    }

    /**
     * 清空表的所有数据
     */
    public void deleteAll(){
        ageGroupDao.deleteAll();
    }

    /**
     * 删除主键行
     */
    public void delete(String key){
        ageGroupDao.deleteByKey(key);
    }

    /**
     * 删除对象
     */
    public void delete(AgeGroup key){
        ageGroupDao.delete(key);
    }
}
