/*
 * Local store for dashboard notices, kept in a singleton that wraps the generated DAO. Notices
 * arrive as DTOs through sync, which converts and saves them one at a time, or as entities through
 * syncLists, which writes them in chunks of perPageNum inside one transaction. Read state is set
 * with updateNoticeReadedState and queried per user or per NoticeFlag by the list and count
 * methods. deleteAllByNoticeFlag reuses loadAllByNoticeFlag to collect the keys it removes.
 */
package cn.obrotec.sa.service.dashboard;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.DashboardNotice;
import cn.obrotec.sa.dao.DashboardNoticeDao;
import cn.obrotec.sa.dto.report.DashboardNoticeDTO;
import cn.obrotec.sa.util.XLog;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over DashboardNoticeDao. Most queries are scoped to the user returned by
 * App.getLoginUser().
 */
public class DashboardNoticeService {

    /**
     * Chunk size used only by syncLists, fixed at 300 by the constructor.
     */
    private final int perPageNum;

    private DaoSession mDaoSession;

    private DashboardNoticeDao dashboardNoticeDao;

    private static DashboardNoticeService instance;

    private DashboardNoticeService() {
        perPageNum = 300;
    }

    /**
     * Creates the instance on the first call. Later calls re-read the session or DAO from App
     * whenever either field is null.
     */
    public static DashboardNoticeService getInstance() {

        if (instance == null) {
            instance = new DashboardNoticeService();
            instance.mDaoSession = App.getDaoSession();
            instance.dashboardNoticeDao = instance.mDaoSession.getDashboardNoticeDao();
        }
        if (instance.mDaoSession == null) {
            instance.mDaoSession = App.getDaoSession();
        }
        if (instance.dashboardNoticeDao == null) {
            instance.dashboardNoticeDao = instance.mDaoSession.getDashboardNoticeDao();
        }
        return instance;
    }

    public DashboardNotice load(String key) {
        return dashboardNoticeDao.load(key);
    }

    public List<DashboardNotice> loadAll() {
        return dashboardNoticeDao.loadAll();
    }

    public List<DashboardNotice> query(String where, String... params) {
        return dashboardNoticeDao.queryRaw(where, params);
    }

    public long save(DashboardNotice dashboardNotice) {
        return dashboardNoticeDao.insertOrReplace(dashboardNotice);
    }

    public void saveLists(final List<DashboardNotice> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        dashboardNoticeDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    DashboardNotice item = list.get(i);
                    dashboardNoticeDao.insertOrReplace(item);
                }
            }
        });
    }

    public void deleteAll() {
        dashboardNoticeDao.deleteAll();
    }

    /**
     * Finds every notice with the flag, for any user, gathers their ids and removes them in one
     * batch. With no matches, an empty id list is passed on.
     */
    public void deleteAllByNoticeFlag(String noticeFlag) {
        List<DashboardNotice> dashboardNotices = loadAllByNoticeFlag(noticeFlag);
        List<String> delIdsList = new ArrayList<>();
        if (dashboardNotices != null && dashboardNotices.size() > 0) {
            for (DashboardNotice tmp : dashboardNotices) {
                delIdsList.add(tmp.getId());
            }
        }
        dashboardNoticeDao.deleteByKeyInTx(delIdsList);
    }

    public void delete(String key) {
        dashboardNoticeDao.deleteByKey(key);
    }

    public void delete(DashboardNotice dashboardNotice) {
        dashboardNoticeDao.delete(dashboardNotice);
    }

    public void deleteByIds(List<String> ids) {
        dashboardNoticeDao.deleteByKeyInTx(ids);
    }

    /**
     * Returns all notices of the logged-in user, newest CreatedOn first. App.getLoginUser() must
     * return a user here and in the other user-scoped queries, since getId() is called on it.
     */
    public List<DashboardNotice> listUnDelete() {
        QueryBuilder query = dashboardNoticeDao.queryBuilder();
        query.where(DashboardNoticeDao.Properties.UserId.eq(App.getLoginUser().getId()))
                .orderDesc(DashboardNoticeDao.Properties.CreatedOn);
        final List<DashboardNotice> itemsNew = new ArrayList<>();
        return query.list();
    }

    /**
     * Unsynced means IsSync is null or false, limited to the logged-in user.
     */
    public List<DashboardNotice> listUnSync() {
        QueryBuilder query = dashboardNoticeDao.queryBuilder();
        query.where(query.or(DashboardNoticeDao.Properties.IsSync.isNull(),
                        DashboardNoticeDao.Properties.IsSync.eq(false))
                , DashboardNoticeDao.Properties.UserId.eq(App.getLoginUser().getId()));
        return query.list();
    }

    /**
     * Converts each DTO and saves it through the singleton, so each notice is its own
     * insert-or-replace outside any shared transaction. The converted entities are returned in
     * input order. A null or empty input yields an empty list.
     */
    public List<DashboardNotice> sync(List<DashboardNoticeDTO> dashboardNoticeDTOList) {
        List<DashboardNotice> itemsNew = new ArrayList<>();
        if (dashboardNoticeDTOList != null && dashboardNoticeDTOList.size() > 0) {
            for (DashboardNoticeDTO dashboardNoticeDTO : dashboardNoticeDTOList) {
                DashboardNotice dashboardNoticeTmp = dashboardNoticeDTO.toDashboardNotice();
                DashboardNoticeService.getInstance().save(dashboardNoticeTmp);
                itemsNew.add(dashboardNoticeTmp);
            }
        }
        return itemsNew;
    }

    /**
     * The list must not be null, because its size is read inside the transaction. With 650 items,
     * cntP is 2 and modP is 50, so sublists 0–300, 300–600 and 600–650 are written. With 250
     * items, cntP is 0 and the whole list goes in one call.
     */
    public void syncLists(final List<DashboardNotice> list) {
        dashboardNoticeDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                int sum = list.size();
                int cntP = sum / perPageNum;
                int modP = sum % perPageNum;

                if (cntP == 0) {
                    dashboardNoticeDao.insertOrReplaceInTx(list);
                } else if (cntP > 0) {
                    for (int i = 0; i < cntP; i++) {
                        dashboardNoticeDao.insertOrReplaceInTx(list.subList(i * perPageNum, (i + 1) * perPageNum));
                    }
                    if (modP > 0) {
                        dashboardNoticeDao.insertOrReplaceInTx(list.subList(cntP * perPageNum, cntP * perPageNum + modP));
                    }
                }
            }
        });
    }

    /**
     * Requires IsDelete to equal false, so rows whose IsDelete is null are not matched either, as
     * SQL equality with NULL is never true.
     */
    public List<DashboardNotice> loadAllNODelete() {
        QueryBuilder query = dashboardNoticeDao.queryBuilder();
        query.where(DashboardNoticeDao.Properties.UserId.eq(App.getLoginUser().getId())
                , DashboardNoticeDao.Properties.IsDelete.eq(false)
        ).orderDesc(DashboardNoticeDao.Properties.CreatedOn);
        return query.list();
    }

    /**
     * Counts the logged-in user's notices with IsRead false without loading them.
     */
    public long countNORead() {
        QueryBuilder query = dashboardNoticeDao.queryBuilder();
        return query.where(DashboardNoticeDao.Properties.UserId.eq(App.getLoginUser().getId())
                , DashboardNoticeDao.Properties.IsRead.eq(false)
        ).count();
    }

    /**
     * Not limited to the current user. 1L matches notices whose read flag is stored as 1, meaning
     * read.
     */
    public List<DashboardNotice> loadAllRead() {
        QueryBuilder query = dashboardNoticeDao.queryBuilder();
        return query.where(DashboardNoticeDao.Properties.IsRead.eq(1L)
        ).orderDesc(DashboardNoticeDao.Properties.CreatedOn).list();
    }

    public List<DashboardNotice> loadAllNORead() {
        QueryBuilder query = dashboardNoticeDao.queryBuilder();
        return query.where(DashboardNoticeDao.Properties.IsRead.eq(0L)
        ).orderDesc(DashboardNoticeDao.Properties.CreatedOn).list();
    }

    /**
     * Unread notices for one flag across all users, newest first.
     */
    public List<DashboardNotice> loadAllNOReadNoticeFlag(String noticeFlag) {
        QueryBuilder query = dashboardNoticeDao.queryBuilder();
        return query.where(DashboardNoticeDao.Properties.NoticeFlag.eq(noticeFlag)
                , DashboardNoticeDao.Properties.IsRead.eq(0L)
        ).orderDesc(DashboardNoticeDao.Properties.CreatedOn).list();
    }


    public List<DashboardNotice> loadAllByNoticeFlag(String noticeFlag) {
        QueryBuilder query = dashboardNoticeDao.queryBuilder();
        return query.where(DashboardNoticeDao.Properties.NoticeFlag.eq(noticeFlag)
        ).orderDesc(DashboardNoticeDao.Properties.CreatedOn).list();
    }

    public List<DashboardNotice> loadAllReadByNoticeFlag(String noticeFlag) {
        QueryBuilder query = dashboardNoticeDao.queryBuilder();
        return query.where(DashboardNoticeDao.Properties.NoticeFlag.eq(noticeFlag)
                , DashboardNoticeDao.Properties.IsRead.eq(1L)
        ).orderDesc(DashboardNoticeDao.Properties.CreatedOn).list();
    }

    /**
     * Gets the count by loading the matching read notices and taking the list size. Any exception
     * during the query leaves the result at 0.
     */
    public int getAllReadByNoticeFlagSize(String noticeFlag) {
        int size = 0;
        try {
            QueryBuilder query = dashboardNoticeDao.queryBuilder();
            size = query.where(DashboardNoticeDao.Properties.NoticeFlag.eq(noticeFlag)
                    , DashboardNoticeDao.Properties.IsRead.eq(1L)
            ).orderDesc(DashboardNoticeDao.Properties.CreatedOn).list().size();
        } catch (Exception e) {

        }
        return size;
    }

    /**
     * Runs the same query as loadAllNOReadNoticeFlag under an overload of loadAllNORead.
     */
    public List<DashboardNotice> loadAllNORead(String noticeFlag) {
        QueryBuilder query = dashboardNoticeDao.queryBuilder();
        return query.where(DashboardNoticeDao.Properties.NoticeFlag.eq(noticeFlag)
                , DashboardNoticeDao.Properties.IsRead.eq(0L)
        ).orderDesc(DashboardNoticeDao.Properties.CreatedOn).list();
    }

    /**
     * Loads the notice by key, logs its previous read value, then sets IsRead true and updates the
     * row. An unknown id only logs and changes nothing.
     */
    public void updateNoticeReadedState(String id) {
        DashboardNotice dashboardNotice = load(id);
        if (dashboardNotice != null) {
            XLog.d("updateNoticeReadedState=" + dashboardNotice.getIsRead());
            dashboardNotice.setIsRead(true);
            dashboardNoticeDao.update(dashboardNotice);
        } else {
            XLog.d("dashboardNotice = null");
        }
    }

}
