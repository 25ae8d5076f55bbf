/*
 * Wraps the greenDAO MarketingCampaignDao in a lazily created singleton, so callers reach campaign
 * rows through one shared instance. getInstance gets the DaoSession from App and the DAO from that
 * session. Every other method forwards to the DAO or to a query builder built on it, so
 * getInstance has to run before any of them.
 */
package cn.obrotec.sa.service.base;

import cn.obrotec.sa.App;
import cn.obrotec.sa.dao.DaoSession;
import cn.obrotec.sa.dao.MarketingCampaign;
import cn.obrotec.sa.dao.MarketingCampaignDao;

import java.util.List;

public class MarketingCampaignService {
    private MarketingCampaignService() {
    }

    private static MarketingCampaignService instance;
    private MarketingCampaignDao marketingCampaignDao;
    private DaoSession mDaoSession;

    public static MarketingCampaignService getInstance() {
        if (instance == null) {
            instance = new MarketingCampaignService();
            instance.mDaoSession = App.getDaoSession();
            instance.marketingCampaignDao = instance.mDaoSession.getMarketingCampaignDao();
        }
        // These checks run on every call, not only the first. A session or DAO still null from an
        // earlier call is fetched again here.
        if (instance.mDaoSession == null) {
            instance.mDaoSession = App.getDaoSession();
        }

        if (instance.marketingCampaignDao == null) {
            instance.marketingCampaignDao = instance.mDaoSession.getMarketingCampaignDao();
        }

        return instance;
    }

    public MarketingCampaign load(String id) {
        return marketingCampaignDao.load(id);
    }

    public List<MarketingCampaign> loadAll() {
        return marketingCampaignDao.loadAll();
    }
    /**
     * Returns every campaign whose CompanyId column equals companyId. An unmatched id gives an
     * empty list, not null.
     */
    public List<MarketingCampaign> loadAllByComapanyId(String companyId) {
        return marketingCampaignDao.queryBuilder().where(
                MarketingCampaignDao.Properties.CompanyId.eq(companyId)
        ).list();
    }

    /**
     * where is a raw SQL condition, and its ? placeholders are bound from params in order.
     */
    public List<MarketingCampaign> query(String where, String... params) {
        return marketingCampaignDao.queryRaw(where, params);
    }

    public long save(MarketingCampaign marketingCampaign) {
        return marketingCampaignDao.insertOrReplace(marketingCampaign);
    }

    public void saveLists(final List<MarketingCampaign> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        // runInTx wraps the loop in one transaction, so the whole list is written together. An
        // exception on any row rolls back the rows written before it.
        marketingCampaignDao.getSession().runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < list.size(); i++) {
                    MarketingCampaign marketingCampaign = list.get(i);
                    marketingCampaignDao.insertOrReplace(marketingCampaign);
                }
            }
        });
    }

    public void deleteAll() {
        marketingCampaignDao.deleteAll();
    }

    public void delete(String id) {
        marketingCampaignDao.deleteByKey(id);
    }

    public void delete(MarketingCampaign marketingCampaign) {
        marketingCampaignDao.delete(marketingCampaign);
    }

    public MarketingCampaign getByName(String name) {
        List<MarketingCampaign> list = marketingCampaignDao.queryBuilder().where(
                MarketingCampaignDao.Properties.Name.eq(name)).list();
        // When several campaigns share a name, only the first row the query returns is used; no
        // match gives null.
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    public MarketingCampaign getById(String id) {
        List<MarketingCampaign> list = marketingCampaignDao.queryBuilder().where(
                MarketingCampaignDao.Properties.Id.eq(id)).list();
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 获取默认活动
     */
    public MarketingCampaign getDefault() {
        List<MarketingCampaign> list = marketingCampaignDao.queryBuilder().where(
                MarketingCampaignDao.Properties.IsDefault.eq(true)).list();
        // If more than one row has IsDefault true, the first one returned wins; if none does, the
        // result is null.
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

}
