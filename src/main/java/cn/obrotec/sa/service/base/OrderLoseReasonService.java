/*
 * Gives one shared access point to the order-lose-reason table through greenDAO. getInstance
 * builds the singleton from App's DaoSession, and every other method forwards to
 * OrderLoseReasonDao, whose key is a Long.
 */
package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.OrderLoseReason;
import cn.obrotec.sa.dao.OrderLoseReasonDao;

import java.util.List;

public class OrderLoseReasonService {
    private OrderLoseReasonService() {
    }

    private static OrderLoseReasonService instance;
    private OrderLoseReasonDao orderLoseReasonDao;
    private DaoSession mDaoSession;

    public static OrderLoseReasonService getInstance() {
        if (instance == null) {
            instance = new OrderLoseReasonService();
            instance.mDaoSession = App.getDaoSession();
            instance.orderLoseReasonDao = instance.mDaoSession.getOrderLoseReasonDao();
        }
        // Runs on every call, so a session or DAO that was null after an earlier call is looked up
        // again before the instance is returned.
        if (instance.mDaoSession == null) {
            instance.mDaoSession = App.getDaoSession();
        }

        if (instance.orderLoseReasonDao == null) {
            instance.orderLoseReasonDao = instance.mDaoSession.getOrderLoseReasonDao();
        }

        return instance;
    }

    public OrderLoseReason load(Long id) {
        return orderLoseReasonDao.load(id);
    }

    public List<OrderLoseReason> loadAll() {
        return orderLoseReasonDao.loadAll();
    }

    public List<OrderLoseReason> query(String where, String... params) {
        return orderLoseReasonDao.queryRaw(where, params);
    }

    /**
     * insertOrReplace writes a new row or overwrites the row with the same key, and returns the
     * SQLite row id.
     */
    public long save(OrderLoseReason orderLoseReason) {
        return orderLoseReasonDao.insertOrReplace(orderLoseReason);
    }

    public void saveLists(final List<OrderLoseReason> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // All inserts share one transaction, so a failure part-way rolls back the earlier rows of
        // the batch. A null or empty list returns before any transaction starts.
        orderLoseReasonDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    OrderLoseReason orderLoseReason = list.get(i);
                    orderLoseReasonDao.insertOrReplace(orderLoseReason);
                }
            }
        });
    }

    public void deleteAll() {
        orderLoseReasonDao.deleteAll();
    }

    public void delete(Long id) {
        orderLoseReasonDao.deleteByKey(id);
    }

    public void delete(OrderLoseReason orderLoseReason) {
        orderLoseReasonDao.delete(orderLoseReason);
    }
}
