/*
 * Tracks image records in the local HistoryImage table, keyed by name, through one shared
 * greenDAO-backed object. Load, save and delete forward to HistoryImageDao, and batch saves run in
 * one transaction. listUnSync selects the records not yet marked as synced, and getByName looks a
 * record up by its Name column.
 */
package cn.obrotec.sa.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.HistoryImage;
import cn.obrotec.sa.dao.HistoryImageDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class HistoryImageService {
    private static HistoryImageService instance;
    private DaoSession mDaoSession;
    private HistoryImageDao historyImageDao;

    private HistoryImageService() {

    }

    /**
     * Creates the instance on first use. On every call it re-fetches the session or DAO if that
     * field is null before returning.
     */
    public static HistoryImageService getInstance() {
        if (instance == null) {
            instance = new HistoryImageService();
            instance.mDaoSession = App.getDaoSession();
            instance.historyImageDao = instance.mDaoSession.getHistoryImageDao();
        }
        if (instance.mDaoSession == null) {
            instance.mDaoSession = App.getDaoSession();
        }
        if (instance.historyImageDao == null) {
            instance.historyImageDao = instance.mDaoSession.getHistoryImageDao();
        }
        return instance;
    }


    /**
     * The key passed here is the image name.
     */
    public HistoryImage load(String name) {
        return historyImageDao.load(name);
    }

    public List<HistoryImage> loadAll() {
        return historyImageDao.loadAll();
    }

    /**
     * where is appended as raw SQL to the DAO's select. Each ? takes the next value of params.
     */
    public List<HistoryImage> query(String where, String... params) {
        return historyImageDao.queryRaw(where, params);
    }

    /**
     * Replaces any record with the same key and returns the row id.
     */
    public long save(HistoryImage hi) {
        return historyImageDao.insertOrReplace(hi);
    }

    public void saveLists(final List<HistoryImage> hiList) {
        if (hiList == null || hiList.isEmpty()) {
            return;
        }
        // Inserting inside one transaction keeps the batch all-or-nothing if an insert throws.
        historyImageDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < hiList.size(); i++) {
                    HistoryImage hi = hiList.get(i);
                    historyImageDao.insertOrReplace(hi);
                }
            }
        });
    }

    public void deleteAll() {
        historyImageDao.deleteAll();
    }

    public void delete(String name) {
        historyImageDao.deleteByKey(name);
    }

    public void delete(HistoryImage hi) {
        historyImageDao.delete(hi);
    }

    /**
     * 查询未同步的历史图片
     */
    public List<HistoryImage> listUnSync() {
        QueryBuilder<HistoryImage> qb = historyImageDao.queryBuilder();
        // A null IsSync counts as not synced, so records that never had the flag set are returned
        // along with those explicitly false.
        qb.where(qb.or(HistoryImageDao.Properties.IsSync.isNull(),
                HistoryImageDao.Properties.IsSync.eq(false)));
        return qb.list();
    }

    public HistoryImage getByName(String name) {
        // Queries the Name column with no ordering and returns the first match, or null when
        // nothing matches.
        List<HistoryImage> list = historyImageDao.queryBuilder().where(HistoryImageDao.Properties.Name.eq(name)).list();
        return list != null && list.size() > 0 ? list.get(0) : null;
    }
}
