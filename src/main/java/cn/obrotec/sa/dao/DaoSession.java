/*
 * Builds one set of table accessors for a single SQLite database and keeps them together for the
 * life of the session. The constructor runs in three fixed steps: it copies each table's shared
 * config and sets up that copy's identity scope, builds each DAO from its copy with this session,
 * and then registers each DAO under its entity class with the base class. The 28 config fields and
 * 28 DAO fields are paired one to one. The DAO fields hold the DAOs the getters return, while
 * clear() works only on the config fields, emptying the identity scope held by each copy.
 */
package cn.obrotec.sa.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per entity table. Each is this session's own clone, whose identity scope is set
     * up in the constructor and emptied by clear(); the DAO of the same name reads its settings
     * from it.
     */
    private final DaoConfig ageGroupDaoConfig;
    private final DaoConfig createReasonDaoConfig;
    private final DaoConfig loseReasonDaoConfig;
    private final DaoConfig willingLevelDaoConfig;
    private final DaoConfig stageLabelsDaoConfig;
    private final DaoConfig historyImageDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig brandDaoConfig;
    private final DaoConfig serialDaoConfig;
    private final DaoConfig customerDaoConfig;
    private final DaoConfig pubMsgDaoConfig;
    private final DaoConfig retouchTaskDaoConfig;
    private final DaoConfig arriveTaskDaoConfig;
    private final DaoConfig voiceRecordDaoConfig;
    private final DaoConfig historyDaoConfig;
    private final DaoConfig marketingCampaignDaoConfig;
    private final DaoConfig professionDaoConfig;
    private final DaoConfig vehicleCustomerDaoConfig;
    private final DaoConfig saleLeadDaoConfig;
    private final DaoConfig smsDaoConfig;
    private final DaoConfig callPhoneLogDaoConfig;
    private final DaoConfig finishTaskDaoConfig;
    private final DaoConfig dashboardNoticeDaoConfig;
    private final DaoConfig noticeSaleLeadDaoConfig;
    private final DaoConfig orderLoseReasonDaoConfig;
    private final DaoConfig futureTaskDaoConfig;
    private final DaoConfig serialModelDaoConfig;
    private final DaoConfig sourceDaoConfig;

    /**
     * One DAO per entity, each built once in the constructor from the matching config field. Being
     * final, the same instance is handed out for the whole session.
     */
    private final AgeGroupDao ageGroupDao;
    private final CreateReasonDao createReasonDao;
    private final LoseReasonDao loseReasonDao;
    private final WillingLevelDao willingLevelDao;
    private final StageLabelsDao stageLabelsDao;
    private final HistoryImageDao historyImageDao;
    private final UserDao userDao;
    private final BrandDao brandDao;
    private final SerialDao serialDao;
    private final CustomerDao customerDao;
    private final PubMsgDao pubMsgDao;
    private final RetouchTaskDao retouchTaskDao;
    private final ArriveTaskDao arriveTaskDao;
    private final VoiceRecordDao voiceRecordDao;
    private final HistoryDao historyDao;
    private final MarketingCampaignDao marketingCampaignDao;
    private final ProfessionDao professionDao;
    private final VehicleCustomerDao vehicleCustomerDao;
    private final SaleLeadDao saleLeadDao;
    private final SmsDao smsDao;
    private final CallPhoneLogDao callPhoneLogDao;
    private final FinishTaskDao finishTaskDao;
    private final DashboardNoticeDao dashboardNoticeDao;
    private final NoticeSaleLeadDao noticeSaleLeadDao;
    private final OrderLoseReasonDao orderLoseReasonDao;
    private final FutureTaskDao futureTaskDao;
    private final SerialModelDao serialModelDao;
    private final SourceDao sourceDao;

    /**
     * The map must hold an entry for each of the 28 DAO classes read below; a missing key makes
     * get() return null, and the chained clone() then throws NullPointerException before any DAO
     * exists. The same type is applied to every table, so all tables share one identity scope
     * policy.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning before initIdentityScope leaves the entry in the shared map untouched, so a
        // second session built from the same map gets its own scope. For example, two sessions
        // over one map hold two separate AgeGroup caches rather than one shared cache.
        ageGroupDaoConfig = daoConfigMap.get(AgeGroupDao.class).clone();
        ageGroupDaoConfig.initIdentityScope(type);

        createReasonDaoConfig = daoConfigMap.get(CreateReasonDao.class).clone();
        createReasonDaoConfig.initIdentityScope(type);

        loseReasonDaoConfig = daoConfigMap.get(LoseReasonDao.class).clone();
        loseReasonDaoConfig.initIdentityScope(type);

        willingLevelDaoConfig = daoConfigMap.get(WillingLevelDao.class).clone();
        willingLevelDaoConfig.initIdentityScope(type);

        stageLabelsDaoConfig = daoConfigMap.get(StageLabelsDao.class).clone();
        stageLabelsDaoConfig.initIdentityScope(type);

        historyImageDaoConfig = daoConfigMap.get(HistoryImageDao.class).clone();
        historyImageDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        brandDaoConfig = daoConfigMap.get(BrandDao.class).clone();
        brandDaoConfig.initIdentityScope(type);

        serialDaoConfig = daoConfigMap.get(SerialDao.class).clone();
        serialDaoConfig.initIdentityScope(type);

        customerDaoConfig = daoConfigMap.get(CustomerDao.class).clone();
        customerDaoConfig.initIdentityScope(type);

        pubMsgDaoConfig = daoConfigMap.get(PubMsgDao.class).clone();
        pubMsgDaoConfig.initIdentityScope(type);

        retouchTaskDaoConfig = daoConfigMap.get(RetouchTaskDao.class).clone();
        retouchTaskDaoConfig.initIdentityScope(type);

        arriveTaskDaoConfig = daoConfigMap.get(ArriveTaskDao.class).clone();
        arriveTaskDaoConfig.initIdentityScope(type);

        voiceRecordDaoConfig = daoConfigMap.get(VoiceRecordDao.class).clone();
        voiceRecordDaoConfig.initIdentityScope(type);

        historyDaoConfig = daoConfigMap.get(HistoryDao.class).clone();
        historyDaoConfig.initIdentityScope(type);

        marketingCampaignDaoConfig = daoConfigMap.get(MarketingCampaignDao.class).clone();
        marketingCampaignDaoConfig.initIdentityScope(type);

        professionDaoConfig = daoConfigMap.get(ProfessionDao.class).clone();
        professionDaoConfig.initIdentityScope(type);

        vehicleCustomerDaoConfig = daoConfigMap.get(VehicleCustomerDao.class).clone();
        vehicleCustomerDaoConfig.initIdentityScope(type);

        saleLeadDaoConfig = daoConfigMap.get(SaleLeadDao.class).clone();
        saleLeadDaoConfig.initIdentityScope(type);

        smsDaoConfig = daoConfigMap.get(SmsDao.class).clone();
        smsDaoConfig.initIdentityScope(type);

        callPhoneLogDaoConfig = daoConfigMap.get(CallPhoneLogDao.class).clone();
        callPhoneLogDaoConfig.initIdentityScope(type);

        finishTaskDaoConfig = daoConfigMap.get(FinishTaskDao.class).clone();
        finishTaskDaoConfig.initIdentityScope(type);

        dashboardNoticeDaoConfig = daoConfigMap.get(DashboardNoticeDao.class).clone();
        dashboardNoticeDaoConfig.initIdentityScope(type);

        noticeSaleLeadDaoConfig = daoConfigMap.get(NoticeSaleLeadDao.class).clone();
        noticeSaleLeadDaoConfig.initIdentityScope(type);

        orderLoseReasonDaoConfig = daoConfigMap.get(OrderLoseReasonDao.class).clone();
        orderLoseReasonDaoConfig.initIdentityScope(type);

        futureTaskDaoConfig = daoConfigMap.get(FutureTaskDao.class).clone();
        futureTaskDaoConfig.initIdentityScope(type);

        serialModelDaoConfig = daoConfigMap.get(SerialModelDao.class).clone();
        serialModelDaoConfig.initIdentityScope(type);

        // Last config; every config field must be assigned here before the DAO block below,
        // because each DAO constructor takes its config.
        sourceDaoConfig = daoConfigMap.get(SourceDao.class).clone();
        sourceDaoConfig.initIdentityScope(type);

        // DAOs are built only after all configs are ready, and each receives this session so it
        // can reach the other DAOs through it.
        ageGroupDao = new AgeGroupDao(ageGroupDaoConfig, this);
        createReasonDao = new CreateReasonDao(createReasonDaoConfig, this);
        loseReasonDao = new LoseReasonDao(loseReasonDaoConfig, this);
        willingLevelDao = new WillingLevelDao(willingLevelDaoConfig, this);
        stageLabelsDao = new StageLabelsDao(stageLabelsDaoConfig, this);
        historyImageDao = new HistoryImageDao(historyImageDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        brandDao = new BrandDao(brandDaoConfig, this);
        serialDao = new SerialDao(serialDaoConfig, this);
        customerDao = new CustomerDao(customerDaoConfig, this);
        pubMsgDao = new PubMsgDao(pubMsgDaoConfig, this);
        retouchTaskDao = new RetouchTaskDao(retouchTaskDaoConfig, this);
        arriveTaskDao = new ArriveTaskDao(arriveTaskDaoConfig, this);
        voiceRecordDao = new VoiceRecordDao(voiceRecordDaoConfig, this);
        historyDao = new HistoryDao(historyDaoConfig, this);
        marketingCampaignDao = new MarketingCampaignDao(marketingCampaignDaoConfig, this);
        professionDao = new ProfessionDao(professionDaoConfig, this);
        vehicleCustomerDao = new VehicleCustomerDao(vehicleCustomerDaoConfig, this);
        saleLeadDao = new SaleLeadDao(saleLeadDaoConfig, this);
        smsDao = new SmsDao(smsDaoConfig, this);
        callPhoneLogDao = new CallPhoneLogDao(callPhoneLogDaoConfig, this);
        finishTaskDao = new FinishTaskDao(finishTaskDaoConfig, this);
        dashboardNoticeDao = new DashboardNoticeDao(dashboardNoticeDaoConfig, this);
        noticeSaleLeadDao = new NoticeSaleLeadDao(noticeSaleLeadDaoConfig, this);
        orderLoseReasonDao = new OrderLoseReasonDao(orderLoseReasonDaoConfig, this);
        futureTaskDao = new FutureTaskDao(futureTaskDaoConfig, this);
        serialModelDao = new SerialModelDao(serialModelDaoConfig, this);
        sourceDao = new SourceDao(sourceDaoConfig, this);

        // Registering maps each entity class to its DAO in the base class, so session-level calls
        // that take an entity can find the right DAO. This must follow DAO construction, because a
        // DAO field read earlier would still be null.
        registerDao(AgeGroup.class, ageGroupDao);
        registerDao(CreateReason.class, createReasonDao);
        registerDao(LoseReason.class, loseReasonDao);
        registerDao(WillingLevel.class, willingLevelDao);
        registerDao(StageLabels.class, stageLabelsDao);
        registerDao(HistoryImage.class, historyImageDao);
        registerDao(User.class, userDao);
        registerDao(Brand.class, brandDao);
        registerDao(Serial.class, serialDao);
        registerDao(Customer.class, customerDao);
        registerDao(PubMsg.class, pubMsgDao);
        registerDao(RetouchTask.class, retouchTaskDao);
        registerDao(ArriveTask.class, arriveTaskDao);
        registerDao(VoiceRecord.class, voiceRecordDao);
        registerDao(History.class, historyDao);
        registerDao(MarketingCampaign.class, marketingCampaignDao);
        registerDao(Profession.class, professionDao);
        registerDao(VehicleCustomer.class, vehicleCustomerDao);
        registerDao(SaleLead.class, saleLeadDao);
        registerDao(Sms.class, smsDao);
        registerDao(CallPhoneLog.class, callPhoneLogDao);
        registerDao(FinishTask.class, finishTaskDao);
        registerDao(DashboardNotice.class, dashboardNoticeDao);
        registerDao(NoticeSaleLead.class, noticeSaleLeadDao);
        registerDao(OrderLoseReason.class, orderLoseReasonDao);
        registerDao(FutureTask.class, futureTaskDao);
        registerDao(SerialModel.class, serialModelDao);
        // Only the 28 classes registered here can be resolved through the session by entity class;
        // a new table needs its config, DAO and registration added in all three blocks.
        registerDao(Source.class, sourceDao);
    }
    
    /**
     * Empties the identity scope of each of the 28 configs so later loads read fresh rows instead
     * of reusing cached objects; rows already in the database are not touched. Objects handed out
     * earlier stay in the callers' hands but are no longer tied to their keys in the scopes.
     */
    public void clear() {
        ageGroupDaoConfig.getIdentityScope().clear();
        createReasonDaoConfig.getIdentityScope().clear();
        loseReasonDaoConfig.getIdentityScope().clear();
        willingLevelDaoConfig.getIdentityScope().clear();
        stageLabelsDaoConfig.getIdentityScope().clear();
        historyImageDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        brandDaoConfig.getIdentityScope().clear();
        serialDaoConfig.getIdentityScope().clear();
        customerDaoConfig.getIdentityScope().clear();
        pubMsgDaoConfig.getIdentityScope().clear();
        retouchTaskDaoConfig.getIdentityScope().clear();
        arriveTaskDaoConfig.getIdentityScope().clear();
        voiceRecordDaoConfig.getIdentityScope().clear();
        historyDaoConfig.getIdentityScope().clear();
        marketingCampaignDaoConfig.getIdentityScope().clear();
        professionDaoConfig.getIdentityScope().clear();
        vehicleCustomerDaoConfig.getIdentityScope().clear();
        saleLeadDaoConfig.getIdentityScope().clear();
        smsDaoConfig.getIdentityScope().clear();
        callPhoneLogDaoConfig.getIdentityScope().clear();
        finishTaskDaoConfig.getIdentityScope().clear();
        dashboardNoticeDaoConfig.getIdentityScope().clear();
        noticeSaleLeadDaoConfig.getIdentityScope().clear();
        orderLoseReasonDaoConfig.getIdentityScope().clear();
        futureTaskDaoConfig.getIdentityScope().clear();
        serialModelDaoConfig.getIdentityScope().clear();
        sourceDaoConfig.getIdentityScope().clear();
    }

    /**
     * Every getter below returns the instance built in the constructor; no DAO is created per
     * call, so callers of one session share each DAO and its identity scope.
     */
    public AgeGroupDao getAgeGroupDao() {
        return ageGroupDao;
    }

    public CreateReasonDao getCreateReasonDao() {
        return createReasonDao;
    }

    public LoseReasonDao getLoseReasonDao() {
        return loseReasonDao;
    }

    public WillingLevelDao getWillingLevelDao() {
        return willingLevelDao;
    }

    public StageLabelsDao getStageLabelsDao() {
        return stageLabelsDao;
    }

    public HistoryImageDao getHistoryImageDao() {
        return historyImageDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public BrandDao getBrandDao() {
        return brandDao;
    }

    public SerialDao getSerialDao() {
        return serialDao;
    }

    public CustomerDao getCustomerDao() {
        return customerDao;
    }

    public PubMsgDao getPubMsgDao() {
        return pubMsgDao;
    }

    public RetouchTaskDao getRetouchTaskDao() {
        return retouchTaskDao;
    }

    public ArriveTaskDao getArriveTaskDao() {
        return arriveTaskDao;
    }

    public VoiceRecordDao getVoiceRecordDao() {
        return voiceRecordDao;
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }

    public MarketingCampaignDao getMarketingCampaignDao() {
        return marketingCampaignDao;
    }

    public ProfessionDao getProfessionDao() {
        return professionDao;
    }

    public VehicleCustomerDao getVehicleCustomerDao() {
        return vehicleCustomerDao;
    }

    public SaleLeadDao getSaleLeadDao() {
        return saleLeadDao;
    }

    public SmsDao getSmsDao() {
        return smsDao;
    }

    public CallPhoneLogDao getCallPhoneLogDao() {
        return callPhoneLogDao;
    }

    public FinishTaskDao getFinishTaskDao() {
        return finishTaskDao;
    }

    public DashboardNoticeDao getDashboardNoticeDao() {
        return dashboardNoticeDao;
    }

    public NoticeSaleLeadDao getNoticeSaleLeadDao() {
        return noticeSaleLeadDao;
    }

    public OrderLoseReasonDao getOrderLoseReasonDao() {
        return orderLoseReasonDao;
    }

    public FutureTaskDao getFutureTaskDao() {
        return futureTaskDao;
    }

    public SerialModelDao getSerialModelDao() {
        return serialModelDao;
    }

    /**
     * Last getter, for the final DAO built in the constructor.
     */
    public SourceDao getSourceDao() {
        return sourceDao;
    }

}
