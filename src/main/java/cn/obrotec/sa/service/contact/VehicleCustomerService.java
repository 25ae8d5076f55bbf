/*
 * Local storage for VehicleCustomer records through a greenDAO DAO, reached via a lazily created
 * singleton that takes its session from App. It offers load, raw query, insert-or-replace, batch
 * save in one transaction and delete by key, by entity or of all rows.
 */
package cn.obrotec.sa.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.VehicleCustomer;
import cn.obrotec.sa.dao.VehicleCustomerDao;

import java.util.List;

public class VehicleCustomerService {


    private static VehicleCustomerService instance;

    private VehicleCustomerDao vehicleCustomerDao;
    private DaoSession mDaoSession;

    private VehicleCustomerService() {
    }

    /**
     * Creates the single instance on the first call; every call then re-reads the session or DAO
     * from App if either field is still null.
     */
    public static VehicleCustomerService getInstance() {
        if (instance == null) {
            instance = new VehicleCustomerService();
            instance.mDaoSession = App.getDaoSession();
            instance.vehicleCustomerDao = instance.mDaoSession.getVehicleCustomerDao();
        }
        if (instance.mDaoSession == null) {
            instance.mDaoSession = App.getDaoSession();
        }
        if (instance.vehicleCustomerDao == null) {
            instance.vehicleCustomerDao = instance.mDaoSession.getVehicleCustomerDao();
        }

        return instance;
    }

    public VehicleCustomer load(Long id) {
        return vehicleCustomerDao.load(id);
    }

    public List<VehicleCustomer> loadAll() {
        return vehicleCustomerDao.loadAll();
    }

    /**
     * greenDAO appends this string directly after its own SELECT, so it has to carry the WHERE
     * keyword itself.
     */
    public List<VehicleCustomer> query(String where, String... params) {
        return vehicleCustomerDao.queryRaw(where, params);
    }



    /**
     * 保存列表
     *
     * @param list
     */

    public void saveLists(final List<VehicleCustomer> list) {
        if (list == null || list.isEmpty()) {
            return;
        }

        // All rows are written in one transaction, so an exception part way through leaves none of
        // this batch committed.
        vehicleCustomerDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    VehicleCustomer vehicleCustomer = list.get(i);

                    vehicleCustomerDao.insertOrReplace(vehicleCustomer);
                }
            }
        });

    }
    public void deleteAll() {
        vehicleCustomerDao.deleteAll();
    }

    public void delete(Long id) {
        vehicleCustomerDao.deleteByKey(id);
    }

    public void delete(VehicleCustomer vehicleCustomer) {
        vehicleCustomerDao.delete(vehicleCustomer);
    }

    /**
     * Inserts a new row or replaces the one with the same key, and returns the row id that
     * insertOrReplace reports.
     */
    public long save(VehicleCustomer vehicleCustomer) {

        return vehicleCustomerDao.insertOrReplace(vehicleCustomer);
    }

}
