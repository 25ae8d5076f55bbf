/*
 * Singleton access to the Source table over greenDAO. getInstance links App's DaoSession and
 * SourceDao, and the methods forward to that DAO using Long ids. It also adds one lookup on the
 * Source1/Source2 pair.
 */
package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.Source;
import cn.obrotec.sa.dao.SourceDao;

import java.util.List;

public class SourceService {
    private SourceService() {
    }

    private static SourceService instance;
    private SourceDao sourceDao;
    private DaoSession mDaoSession;

    public static SourceService getInstance() {
        if (instance == null) {
            instance = new SourceService();
            instance.mDaoSession = App.getDaoSession();
            instance.sourceDao = instance.mDaoSession.getSourceDao();
        }
        // Checked on every call, so a null session or DAO is looked up again.
        if (instance.mDaoSession == null) {
            instance.mDaoSession = App.getDaoSession();
        }

        if (instance.sourceDao == null) {
            instance.sourceDao = instance.mDaoSession.getSourceDao();
        }

        return instance;
    }

    public Source load(Long id) {
        return sourceDao.load(id);
    }

    public List<Source> loadAll() {
        return sourceDao.loadAll();
    }

    public Source loadBySource(String source1, String source2) {
        // where joins both conditions with AND, so source1 a with source2 b does not match a row
        // holding a and c. The first match is returned, or null when the list is empty.
        List<Source> list = sourceDao.queryBuilder().where(
                SourceDao.Properties.Source1.eq(source1),
                SourceDao.Properties.Source2.eq(source2)
        ).list();
        return list.size() > 0 ? list.get(0) : null;
    }

    public List<Source> query(String where, String... params) {
        return sourceDao.queryRaw(where, params);
    }

    public long save(Source source) {
        return sourceDao.insertOrReplace(source);
    }

    public void saveLists(final List<Source> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Writes the whole list in one transaction, so an exception leaves none of it saved.
        sourceDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    Source source = list.get(i);
                    sourceDao.insertOrReplace(source);
                }
            }
        });
    }

    public void deleteAll() {
        sourceDao.deleteAll();
    }

    public void delete(Long id) {
        sourceDao.deleteByKey(id);
    }

    public void delete(Source source) {
        sourceDao.delete(source);
    }

}
