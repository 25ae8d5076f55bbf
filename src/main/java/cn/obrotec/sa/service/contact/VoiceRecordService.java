/*
 * Thin data-access layer over the generated voice record DAO, reached through a lazily built
 * singleton. getInstance fills the shared session and DAO fields, and every other method forwards
 * to that DAO for key lookups, raw queries, inserts or replaces, and deletes. The two list queries
 * select records that have a name or a positive duration but are not yet marked synced, or, in the
 * wider query, not yet marked uploaded.
 */
package cn.obrotec.sa.service.contact;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.VoiceRecord;
import cn.obrotec.sa.dao.VoiceRecordDao;
import cn.obrotec.sa.util.StringUtil;
import cn.obrotec.sa.util.XLog;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class VoiceRecordService {
    private DaoSession mDaoSession;
    private VoiceRecordDao voiceRecordDao;

    private static VoiceRecordService instance;

    private VoiceRecordService() {

    }

    /**
     * Builds the instance on the first call. On later calls it re-reads the session or DAO from
     * App if either field is null, so a field left empty is fetched again on the next call.
     */
    public static VoiceRecordService getInstance() {

        if (instance == null) {
            instance = new VoiceRecordService();
            instance.mDaoSession = App.getDaoSession();
            instance.voiceRecordDao = instance.mDaoSession.getVoiceRecordDao();
        }
        if (instance.mDaoSession == null) {
            instance.mDaoSession = App.getDaoSession();
        }
        if (instance.voiceRecordDao == null) {
            instance.voiceRecordDao = instance.mDaoSession.getVoiceRecordDao();
        }
        return instance;
    }

    public VoiceRecord load(String key) {
        return voiceRecordDao.load(key);
    }

    public List<VoiceRecord> loadAll() {
        return voiceRecordDao.loadAll();
    }

    public List<VoiceRecord> query(String where, String... params) {
        return voiceRecordDao.queryRaw(where, params);
    }

    /**
     * Logs the name and flag only when SaleleadFlag is non-empty. Either way the record is
     * inserted or replaces the row with the same key, and the DAO's row id is returned.
     */
    public long save(VoiceRecord item) {
        if (StringUtil.isNotEmpty(item.getSaleleadFlag())) {
            XLog.d("name=" + item.getName() + ",flag=" + item.getSaleleadFlag());
        }
        return voiceRecordDao.insertOrReplace(item);
    }

    public void saveLists(final List<VoiceRecord> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // All inserts share one transaction, so an exception part-way rolls back the items already
        // written from this list.
        voiceRecordDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    VoiceRecord item = list.get(i);
                    voiceRecordDao.insertOrReplace(item);
                }
            }
        });
    }

    public void deleteAll() {
        voiceRecordDao.deleteAll();
    }

    public void delete(String key) {
        voiceRecordDao.deleteByKey(key);
    }

    public void delete(VoiceRecord voiceRecord) {
        voiceRecordDao.delete(voiceRecord);
    }

    /**
     * Both conditions must hold: the record has a name or a Duration above 0, and IsSync is null
     * or false.
     */
    public List<VoiceRecord> listUnSync() {
        QueryBuilder query = voiceRecordDao.queryBuilder();
        query.where(query.or(VoiceRecordDao.Properties.Name.isNotNull(),
                        VoiceRecordDao.Properties.Duration.gt(0)),
                query.or(VoiceRecordDao.Properties.IsSync.isNull(),
                        VoiceRecordDao.Properties.IsSync.eq(false)));
        return query.list();
    }

    /**
     * Same selection as listUnSync, but it also picks records that are already synced when
     * IsUploaded is null or false. For example, a named record with IsSync true and IsUploaded
     * false is returned here but not by listUnSync.
     */
    public List<VoiceRecord> listUnSyncOrUnUpdate() {
        QueryBuilder query = voiceRecordDao.queryBuilder();
        query.where(query.or(VoiceRecordDao.Properties.Name.isNotNull(),
                        VoiceRecordDao.Properties.Duration.gt(0)),
                query.or(VoiceRecordDao.Properties.IsSync.isNull(),
                        VoiceRecordDao.Properties.IsSync.eq(false),
                        VoiceRecordDao.Properties.IsUploaded.isNull(),
                        VoiceRecordDao.Properties.IsUploaded.eq(false)));
        return query.list();
    }
}
