/*
 * Holds the singleton gateway to the profession table. getInstance wires it to App's DaoSession
 * and ProfessionDao, and the other methods pass straight through to that DAO using String keys.
 */
package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.Profession;
import cn.obrotec.sa.dao.ProfessionDao;

import java.util.List;

public class ProfessionService {
    private ProfessionService() {
    }

    private static ProfessionService instance;
    private ProfessionDao professionDao;
    private DaoSession mDaoSession;

    public static ProfessionService getInstance() {
        if (instance == null) {
            instance = new ProfessionService();
            instance.mDaoSession = App.getDaoSession();
            instance.professionDao = instance.mDaoSession.getProfessionDao();
        }
        if (instance.mDaoSession == null) {
            instance.mDaoSession = App.getDaoSession();
        }

        if (instance.professionDao == null) {
            instance.professionDao = instance.mDaoSession.getProfessionDao();
        }

        return instance;
    }

    /**
     * Returns the row whose key equals id, or null when there is none.
     */
    public Profession load(String id) {
        return professionDao.load(id);
    }

    public List<Profession> loadAll() {
        return professionDao.loadAll();
    }

    public List<Profession> query(String where, String... params) {
        return professionDao.queryRaw(where, params);
    }

    public long save(Profession profession) {
        return professionDao.insertOrReplace(profession);
    }

    public void saveLists(final List<Profession> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Saves the batch in a single transaction, so an exception from any insert undoes the
        // whole batch.
        professionDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    Profession profession = list.get(i);
                    professionDao.insertOrReplace(profession);
                }
            }
        });
    }

    public void deleteAll() {
        professionDao.deleteAll();
    }

    /**
     * Deleting an id that has no row changes nothing.
     */
    public void delete(String id) {
        professionDao.deleteByKey(id);
    }

    /**
     * Deletes by the entity's key, so the entity must carry its key.
     */
    public void delete(Profession profession) {
        professionDao.delete(profession);
    }
}
