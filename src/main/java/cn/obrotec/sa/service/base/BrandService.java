/*
 * Gives callers one shared BrandService that forwards loads, raw queries, saves and deletes of
 * Brand rows, keyed by a String id, to the BrandDao obtained from App's DaoSession. getInstance is
 * the only way to obtain it, and it wires the DAO before returning.
 */
package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.Brand;
import cn.obrotec.sa.dao.BrandDao;
import cn.obrotec.sa.dao.DaoSession;

import java.util.List;

public class BrandService {
    private static BrandService instance;
    private DaoSession mDaoSession;
    private BrandDao brandDao;

    private BrandService() {
    }

    /**
     * The instance is built on the first call, with no locking. Every call re-checks both fields
     * and refetches a null session from App or a null DAO from the session.
     */
    public static BrandService getInstance() {
        if (instance == null) {
            instance = new BrandService();
            instance.mDaoSession = App.getDaoSession();
            instance.brandDao = instance.mDaoSession.getBrandDao();
        }
        if(instance.mDaoSession == null){
            instance.mDaoSession = App.getDaoSession();
        }
        if(instance.brandDao == null){
            instance.brandDao = instance.mDaoSession.getBrandDao();
        }
        return instance;
    }

    public Brand load(String id) {
        return brandDao.load(id);
    }

    public List<Brand> loadAll(){
        return brandDao.loadAll();
    }

    public List<Brand> query(String where, String... params) {
        return brandDao.queryRaw(where,params);
    }

    /**
     * insertOrReplace replaces an existing row with the same key instead of failing, so the same
     * method serves both insert and update.
     */
    public long save(final Brand brand) {
        return brandDao.insertOrReplace(brand);
    }
    /**
     * Returns at once for a null or empty list. Otherwise all items go through insertOrReplace
     * inside one runInTx on the DAO's session, in list order.
     */
    public void saveLists(final List<Brand> list){
        if(list==null||list.isEmpty()) {
            return;
        }
        brandDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for(int i=0;i<list.size();i++) {
                    Brand brand = list.get(i);
                    brandDao.insertOrReplace(brand);
                }
            }
        });
    }

    /**
     * 清空表的所有数据
     */
    public void deleteAll(){
        brandDao.deleteAll();
    }

    /**
     * 删除主键行
     */
    public void delete(String key){
        brandDao.deleteByKey(key);
    }

    /**
     * 删除对象
     */
    public void delete(Brand key){
        brandDao.delete(key);
    }
}
