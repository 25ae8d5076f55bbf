/*
 * Wraps greenDAO access to the willing-level table, whose key is a String, behind one lazily
 * created shared object. Each method forwards to WillingLevelDao, either directly or through a
 * query builder. Single saves and batch saves both insert or replace by key, and a batch runs
 * inside one session transaction.
 */
package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.WillingLevel;
import cn.obrotec.sa.dao.WillingLevelDao;

import java.util.List;

public class WillingLevelService {
    private static WillingLevelService instance;
    private DaoSession mDaoSession;
    private WillingLevelDao willingLevelDao;

    private WillingLevelService() {

    }

    /**
     * Creates the instance and binds the session and DAO on the first call. Any later call first
     * re-fetches whichever of the two fields has become null, so callers always receive an
     * instance with both set.
     */
    public static WillingLevelService getInstance() {
        if (instance == null) {
            instance = new WillingLevelService();
            instance.mDaoSession = App.getDaoSession();
            instance.willingLevelDao = instance.mDaoSession.getWillingLevelDao();
        }
        if (instance.mDaoSession == null) {
            instance.mDaoSession = App.getDaoSession();
        }
        if(instance.willingLevelDao == null) {
            instance.willingLevelDao = instance.mDaoSession.getWillingLevelDao();
        }
        return instance;
    }


    public WillingLevel load(String id) {
        return willingLevelDao.load(id);
    }

    /**
     * Matches on the Name column with no ordering, so when names repeat only the first row
     * returned is used. No match gives null.
     */
    public WillingLevel getByNameOwn(String name) {
        List<WillingLevel> list = willingLevelDao.queryBuilder().where(WillingLevelDao.Properties.Name.eq(name)).list();
        return (list != null && list.size() > 0) ? list.get(0) : null;
    }

    public List<WillingLevel> loadAll() {
        return willingLevelDao.loadAll();
    }

    /**
     * The where text is raw SQL appended to the DAO's select statement. The params fill its ?
     * placeholders in order.
     */
    public List<WillingLevel> query(String where, String... params) {
        return willingLevelDao.queryRaw(where, params);
    }

    /**
     * The returned long is the row id of the stored row.
     */
    public long save(WillingLevel willingLevel) {
        return willingLevelDao.insertOrReplace(willingLevel);
    }

    public void saveLists(final List<WillingLevel> willingLevels) {
        // Returns without touching the database for null or empty input.
        if (willingLevels == null || willingLevels.isEmpty()) {
            return;
        }
        // One transaction wraps every insert, so either the whole list is stored or, if one insert
        // throws, none of it is.
        willingLevelDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < willingLevels.size(); i++) {
                    WillingLevel willingLevel = willingLevels.get(i);
                    willingLevelDao.insertOrReplace(willingLevel);
                }
            }
        });
    }

    public void deleteAll() {
        willingLevelDao.deleteAll();
    }

    public void delete(String id) {
        willingLevelDao.deleteByKey(id);
    }

    public void delete(WillingLevel willingLevel) {
        willingLevelDao.delete(willingLevel);
    }
}
