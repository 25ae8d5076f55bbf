/*
 * Gives singleton access to SerialModel rows through greenDAO, with lookups and deletes by serial
 * name, by Id and by the Model column. getInstance takes the DAO from App's DaoSession, and every
 * query method builds on that DAO.
 */
package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.SerialModel;
import cn.obrotec.sa.dao.SerialModelDao;
import cn.obrotec.sa.util.StringUtil;

import java.util.List;

public class SerialModelService {
    private static SerialModelService instance;
    private SerialModelDao serialModelDao;
    private DaoSession mDaoSession;

    public static SerialModelService getInstance() {
        if (instance == null) {
            instance = new SerialModelService();
            instance.mDaoSession = App.getDaoSession();
            instance.serialModelDao = instance.mDaoSession.getSerialModelDao();
        }
        // Runs on each call, so a null session or DAO is fetched again.
        if (instance.mDaoSession == null) {
            instance.mDaoSession = App.getDaoSession();
        }

        if (instance.serialModelDao == null) {
            instance.serialModelDao = instance.mDaoSession.getSerialModelDao();
        }
        return instance;
    }

    public SerialModel load(String id) {
        return serialModelDao.load(id);
    }

    public List<SerialModel> loadAll() {
        return serialModelDao.loadAll();
    }

    public List<SerialModel> query(String where, String... params) {
        return serialModelDao.queryRaw(where, params);
    }

    public long save(SerialModel serialModel) {
        return serialModelDao.insertOrReplace(serialModel);
    }

    public void saveLists(final List<SerialModel> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // One transaction per batch: every model in the list is written together, or none is if an
        // exception occurs.
        serialModelDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    SerialModel serialModel = list.get(i);
                    serialModelDao.insertOrReplace(serialModel);
                }
            }
        });
    }

    /**
     * 根据车系名称删除本地车款数据
     *
     * @param serialName 车系名称
     */
    public void deletBySerialName(String serialName) {
        // A null or empty name deletes nothing. Otherwise rows are removed in SQL, and entities
        // already held in the session's identity scope are not detached.
        if (StringUtil.isNotEmpty(serialName)) {
            serialModelDao.queryBuilder().where(
                    SerialModelDao.Properties.SerialName.eq(serialName)
            ).buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Filters on the Id column with serialId and returns a list, which is empty when nothing
     * matches.
     */
    public List<SerialModel> listBySerialId(String serialId) {
        return serialModelDao.queryBuilder()
                .where(SerialModelDao.Properties.Id.eq(serialId))
                .list();
    }

    public List<SerialModel> listBySerialName(String serialName) {
        // Returns null, not an empty list, for a null or empty name, so callers must check for
        // null.
        return StringUtil.isNotEmpty(serialName)
                ? serialModelDao.queryBuilder().where(SerialModelDao.Properties.SerialName.eq(serialName)).list()
                : null;
    }

    public void deleteAll() {
        serialModelDao.deleteAll();
    }

    public SerialModel getByName(String name) {
        // Matches the Model column, not a name column, and returns the first hit or null.
        List<SerialModel> list = serialModelDao.queryBuilder().where(
                SerialModelDao.Properties.Model.eq(name)
        ).list();
        return list != null && list.size() > 0 ? list.get(0) : null;
    }
}
