/*
 * Singleton front for the Serial table through greenDAO. It adds lookups and deletes by brand and
 * by name on top of plain load, save and delete. getByCarTypeJsonArray turns a JSON array of
 * strings into a name lookup by reusing getByName.
 */
package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.Serial;
import cn.obrotec.sa.dao.SerialDao;
import cn.obrotec.sa.util.XLog;

import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;

import java.util.List;

@NBSInstrumented
public class SerialService {
    private SerialService() {
    }

    private static SerialService instance;
    private SerialDao serialDao;
    private DaoSession mDaoSession;

    public static SerialService getInstance() {
        if (instance == null) {
            instance = new SerialService();
            instance.mDaoSession = App.getDaoSession();
            instance.serialDao = instance.mDaoSession.getSerialDao();
        }
        // Repeated on each call, so a null session or DAO is fetched again.
        if (instance.mDaoSession == null) {
            instance.mDaoSession = App.getDaoSession();
        }

        if (instance.serialDao == null) {
            instance.serialDao = instance.mDaoSession.getSerialDao();
        }

        return instance;
    }

    public Serial load(String id) {
        return serialDao.load(id);
    }

    public List<Serial> loadAll() {
        return serialDao.loadAll();
    }

    public List<Serial> query(String where, String... params) {
        return serialDao.queryRaw(where, params);
    }

    public long save(Serial serial) {
        return serialDao.insertOrReplace(serial);
    }

    public void saveLists(final List<Serial> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // Single transaction: an exception on any insert rolls back the whole list.
        serialDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    Serial serial = list.get(i);
                    serialDao.insertOrReplace(serial);
                }
            }
        });
    }

    public void deleteAll() {
        serialDao.deleteAll();
    }

    public void delete(String id) {
        serialDao.deleteByKey(id);
    }

    public void delete(Serial serial) {
        serialDao.delete(serial);
    }

    /**
     * 根据品牌名称取得车系列表
     * @param brandName 品牌名称
     */
    public List<Serial> listByBrandName(String brandName){
       // Exact match on the Brand column; no match gives an empty list.
       return serialDao.queryBuilder()
                .where(SerialDao.Properties.Brand.eq(brandName))
                .list();
    }

    public Serial getByName(String name) {
        List<Serial> list = serialDao.queryBuilder().where(
                SerialDao.Properties.Name.eq(name)
        ).list();
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    public Serial getByCarTypeJsonArray(String carTypeJsonArry) {
        Serial s = null;
        try {
            if(carTypeJsonArry != null){
                // The last array element is taken as the serial name, so ["BrandA","SerialX"]
                // looks up SerialX. An empty array or malformed JSON throws; the error is logged
                // and the result stays null. The JSON literal null gives a null array, which also
                // ends in the catch.
                String[] carTypes = new Gson().fromJson(carTypeJsonArry, String[].class);
                s = SerialService.getInstance().getByName(carTypes[carTypes.length-1]);
            }
        } catch (Exception e) {
            XLog.d("意向车型解析失败："+e.getMessage());
        }
        return s;
    }

    /**
     * 根据品牌名称，删除车系
     */
    public void deleteByBrandName(String brandName){
        // Deletes in SQL without detaching Serial entities already cached in the session.
        serialDao.queryBuilder()
                .where(SerialDao.Properties.Brand.eq(brandName))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }
}
