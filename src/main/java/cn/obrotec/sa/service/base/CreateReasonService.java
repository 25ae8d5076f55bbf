/*
 * Wraps the CreateReasonDao from App's DaoSession in a lazily built singleton that loads, queries,
 * saves and deletes CreateReason rows keyed by a String id. It also offers a lookup by the Name
 * column. Every method depends on getInstance having set createReasonDao first.
 */
package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.CreateReason;
import cn.obrotec.sa.dao.CreateReasonDao;
import cn.obrotec.sa.dao.DaoSession;

import java.util.List;

public class CreateReasonService {
    private static CreateReasonService instance;
    private DaoSession mDaoSession;
    private CreateReasonDao createReasonDao;

    private CreateReasonService() {
    }

    /**
     * Not synchronized. The first call creates and wires the instance, and any call repairs a null
     * mDaoSession or createReasonDao by fetching it again.
     */
    public static CreateReasonService getInstance() {
        if (instance == null) {
            instance = new CreateReasonService();
            instance.mDaoSession = App.getDaoSession();
            instance.createReasonDao = instance.mDaoSession.getCreateReasonDao();
        }
        if(instance.mDaoSession == null){
            instance.mDaoSession = App.getDaoSession();
        }
        if(instance.createReasonDao == null){
            instance.createReasonDao = instance.mDaoSession.getCreateReasonDao();
        }
        return instance;
    }

    public CreateReason load(String id) {
        return createReasonDao.load(id);
    }

    public List<CreateReason> loadAll(){
        return createReasonDao.loadAll();
    }

    public List<CreateReason> query(String where, String... params) {
        return createReasonDao.queryRaw(where,params);
    }
    /**
     * Builds a query with Name equal to the given name and returns the first row of the result, or
     * null when nothing matches. If several rows share a name, the one returned is whichever the
     * query lists first, since no order is set.
     */
    public CreateReason loadByName(String name) {
        List<CreateReason> list = createReasonDao.queryBuilder().where(CreateReasonDao.Properties.Name.eq(name)).list();
        return list.size()>0?list.get(0):null;
    }

    public long save(final CreateReason createReason) {
        return createReasonDao.insertOrReplace(createReason);
    }
    /**
     * A null or empty list does nothing. Otherwise each element is insert-or-replaced inside one
     * runInTx call, so rows with keys already stored are overwritten.
     */
    public void saveLists(final List<CreateReason> list){
        if(list==null||list.isEmpty()) {
            return;
        }
        createReasonDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for(int i=0;i<list.size();i++) {
                    CreateReason createReason = list.get(i);
                    createReasonDao.insertOrReplace(createReason);
                }
            }
        });
    }

    /**
     * 清空表的所有数据
     */
    public void deleteAll(){
        createReasonDao.deleteAll();
    }

    /**
     * 删除主键行
     */
    public void delete(String key){
        createReasonDao.deleteByKey(key);
    }

    /**
     * 删除对象
     */
    public void delete(CreateReason key){
        createReasonDao.delete(key);
    }
}
