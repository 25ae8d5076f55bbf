/*
 * Lazily created singleton over the DAO session's user table; load and save go straight to its
 * DAO.
 */
package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.User;
import cn.obrotec.sa.dao.UserDao;

/**
 * 本地用户表
 */
public class UserService {
    private static UserService instance;
    private UserDao userDao;

    private UserService() {
    }

    public static UserService getInstance() {
        if (instance == null) {
            instance = new UserService();
        }
        // Fetched on the first call, and again on any later call while it is still null.
        if (instance.userDao == null) {
            instance.userDao = App.getDaoSession().getUserDao();
        }
        return instance;
    }

    public User load(String id) {
        return userDao.load(id);
    }

    public long save(User user) {
        return userDao.insertOrReplace(user);
    }
}
