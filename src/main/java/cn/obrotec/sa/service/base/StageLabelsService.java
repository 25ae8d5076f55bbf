/*
 * Gives the app one shared access point to the stage-label table through greenDAO. getInstance
 * lazily builds the single object and binds it to the application's DaoSession, and every other
 * method forwards to the generated StageLabelsDao. Writes use insert-or-replace, so saving a row
 * whose key already exists overwrites it, and a batch save runs inside one session transaction.
 */
package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.StageLabels;
import cn.obrotec.sa.dao.StageLabelsDao;

import java.util.List;

public class StageLabelsService {
    private static StageLabelsService instance;
    private DaoSession mDaoSession;
    private StageLabelsDao stageLabelsDao;

    private StageLabelsService() {

    }

    /**
     * Builds the instance on the first call. Later calls re-read the session or the DAO from App
     * only when that field is null, so a cleared field is refilled before the instance is
     * returned.
     */
    public static StageLabelsService getInstance() {
        if (instance == null) {
            instance = new StageLabelsService();
            instance.mDaoSession = App.getDaoSession();
            instance.stageLabelsDao = instance.mDaoSession.getStageLabelsDao();
        }
        if (instance.mDaoSession == null) {
            instance.mDaoSession = App.getDaoSession();
        }
        if(instance.stageLabelsDao == null) {
            instance.stageLabelsDao = instance.mDaoSession.getStageLabelsDao();
        }
        return instance;
    }


    public StageLabels load(long id) {
        return stageLabelsDao.load(id);
    }

    public List<StageLabels> loadAll() {
        return stageLabelsDao.loadAll();
    }

    /**
     * where is raw SQL appended to the DAO's own select, with each ? placeholder bound to the next
     * entry of params.
     */
    public List<StageLabels> query(String where, String... params) {
        return stageLabelsDao.queryRaw(where, params);
    }

    /**
     * Returns the row id of the inserted or replaced row.
     */
    public long save(StageLabels stageLabels) {
        return stageLabelsDao.insertOrReplace(stageLabels);
    }

    public void saveLists(final List<StageLabels> stageLabels) {
        // A null or empty list returns at once, without opening a transaction.
        if (stageLabels == null || stageLabels.isEmpty()) {
            return;
        }
        // All inserts share one transaction, so an exception partway through rolls back the whole
        // batch instead of leaving part of it stored.
        stageLabelsDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < stageLabels.size(); i++) {
                    StageLabels stageLabel = stageLabels.get(i);
                    stageLabelsDao.insertOrReplace(stageLabel);
                }
            }
        });
    }

    public void deleteAll() {
        stageLabelsDao.deleteAll();
    }

    public void delete(long id) {
        stageLabelsDao.deleteByKey(id);
    }

    public void delete(StageLabels stageLabels) {
        stageLabelsDao.delete(stageLabels);
    }

    /**
     * 根据步骤取得相应阶段标签
     */
    public StageLabels getByStep(String step) {
        // No ordering is set. If several rows share the step, whichever the database returns first
        // is used, and no match gives null.
        List<StageLabels> list = stageLabelsDao.queryBuilder().where(StageLabelsDao.Properties.Step.eq(step)).list();
        return list != null && list.size() > 0 ? list.get(0) : null;
    }
}
