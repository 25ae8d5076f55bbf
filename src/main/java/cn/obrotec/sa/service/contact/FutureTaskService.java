/*
 * Gives access to the local table of upcoming tasks through one lazily created greenDAO-backed
 * object. Reads, raw queries and insert-or-replace saves go straight to FutureTaskDao. The paging
 * and delete methods are limited to rows whose UserId equals the logged-in user's id.
 */
package cn.obrotec.sa.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.FutureTask;
import cn.obrotec.sa.dao.FutureTaskDao;
import cn.obrotec.sa.remote.Page;

import java.util.List;

public class FutureTaskService {
    private static FutureTaskService instance;
    private DaoSession mDaoSession;
    private FutureTaskDao futureTaskDao;

    /**
     * The session and DAO are set only when the instance is first built. Later calls return the
     * same object as it is.
     */
    public static FutureTaskService getInstance() {
        if (instance == null) {
            instance = new FutureTaskService();
            instance.mDaoSession = App.getDaoSession();
            instance.futureTaskDao = instance.mDaoSession.getFutureTaskDao();
        }
        return instance;
    }


    public FutureTask load(String id) {
        return futureTaskDao.load(id);
    }

    public List<FutureTask> loadAll() {
        return futureTaskDao.loadAll();
    }

    /**
     * Runs the where text as a raw SQL suffix of the DAO's select, with ? marks bound from params
     * in order.
     */
    public List<FutureTask> query(String where, String... params) {
        return futureTaskDao.queryRaw(where, params);
    }

    /**
     * Overwrites any row with the same key and returns the row id.
     */
    public long save(FutureTask retouchTask) {
        return futureTaskDao.insertOrReplace(retouchTask);
    }

    public void saveLists(final List<FutureTask> futureTasks) {
        if (futureTasks == null || futureTasks.isEmpty()) {
            return;
        }
        // The loop runs inside one transaction, so the list is stored whole or, on an exception,
        // not at all.
        futureTaskDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < futureTasks.size(); i++) {
                    FutureTask ft = futureTasks.get(i);
                    futureTaskDao.insertOrReplace(ft);
                }
            }
        });
    }

    /**
     * pageNo is zero-based because the offset is pageNo * pageSize. For example, 0 and 15 give the
     * first 15 rows, latest ScheduleDate first. The total comes from a separate count of all of
     * the user's rows.
     */
    public Page<FutureTask> listOwn(int pageNo, int pageSize) {
        Page<FutureTask> page = new Page<>();
        List<FutureTask> futureTaskList = futureTaskDao.queryBuilder().where(FutureTaskDao.Properties.UserId.eq(App.getLoginUser().getId())).orderDesc(FutureTaskDao.Properties.ScheduleDate).offset(pageNo * pageSize).limit(pageSize).list();
        page.setData(futureTaskList);
        page.setTotal(futureTaskDao.queryBuilder().where(FutureTaskDao.Properties.UserId.eq(App.getLoginUser().getId())).count());
        return page;
    }

    public void deleteAll() {
        futureTaskDao.deleteAll();
    }

    /**
     * Removes only the logged-in user's rows. Entities already loaded stay in the session cache.
     */
    public void deleteOwn() {
        futureTaskDao.queryBuilder()
                .where(FutureTaskDao.Properties.UserId.eq(App.getLoginUser().getId()))
                .buildDelete()
                .executeDeleteWithoutDetachingEntities();
    }
}
