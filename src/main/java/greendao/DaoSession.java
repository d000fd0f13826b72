/*
 * Builds one DAO per entity type over a shared SQLiteDatabase and makes them reachable through a
 * single session. The constructor clones each DAO's config out of the map a DaoMaster filled and
 * gives the clone the requested identity scope. It then builds the DAO from that clone and this
 * session, and registers the DAO under its entity class; the getters return those instances.
 * Entities that resolve relations hold this session and fetch their target DAO through it.
 */
package greendao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends de.greenrobot.dao.AbstractDaoSession {

    /**
     * One clone per DAO, owned by this session. Scoping the clone rather than the map entry keeps
     * this session's identity scope apart from other sessions built from the same DaoMaster.
     */
    private final de.greenrobot.dao.internal.DaoConfig favoriteChannelListConfig;
    private final de.greenrobot.dao.internal.DaoConfig favoriteChannelConfig;
    private final de.greenrobot.dao.internal.DaoConfig searchHistoryItemConfig;
    private final de.greenrobot.dao.internal.DaoConfig subscriptionInfoConfig;
    private final de.greenrobot.dao.internal.DaoConfig contributorEntityConfig;
    private final de.greenrobot.dao.internal.DaoConfig episodeInfoEntityConfig;
    private final de.greenrobot.dao.internal.DaoConfig epgDetailEntityConfig;
    private final de.greenrobot.dao.internal.DaoConfig downloadEntityConfig;

    /**
     * Built once in the constructor and never replaced, so each getter returns the same instance
     * for the whole life of the session.
     */
    private final FavoriteChannelListDao favoriteChannelListDao;
    private final FavoriteChannelDao favoriteChannelDao;
    private final SearchHistoryItemDao searchHistoryItemDao;
    private final SubscriptionInfoDao subscriptionInfoDao;
    private final ContributorEntityDao contributorEntityDao;
    private final EpisodeInfoEntityDao episodeInfoEntityDao;
    private final EpgDetailEntityDao epgDetailEntityDao;
    private final DownloadEntityDao downloadEntityDao;

    public DaoSession(SQLiteDatabase db, de.greenrobot.dao.identityscope.IdentityScopeType type, Map<Class<? extends de.greenrobot.dao.AbstractDao<?, ?>>, de.greenrobot.dao.internal.DaoConfig> daoConfigMap) {
        super(db);

        // get returns null for a DAO class the DaoMaster never registered, and clone then throws a
        // NullPointerException. Every class used here must therefore appear in DaoMaster's
        // registerDaoClass list.
        favoriteChannelListConfig = daoConfigMap.get(FavoriteChannelListDao.class).clone();
        // Done before the DAO below is built from this config, so the scope is already in place
        // when the DAO receives it.
        favoriteChannelListConfig.initIdentityScope(type);

        favoriteChannelConfig = daoConfigMap.get(FavoriteChannelDao.class).clone();
        favoriteChannelConfig.initIdentityScope(type);

        searchHistoryItemConfig = daoConfigMap.get(SearchHistoryItemDao.class).clone();
        searchHistoryItemConfig.initIdentityScope(type);

        subscriptionInfoConfig = daoConfigMap.get(SubscriptionInfoDao.class).clone();
        subscriptionInfoConfig.initIdentityScope(type);

        contributorEntityConfig = daoConfigMap.get(ContributorEntityDao.class).clone();
        contributorEntityConfig.initIdentityScope(type);

        episodeInfoEntityConfig = daoConfigMap.get(EpisodeInfoEntityDao.class).clone();
        episodeInfoEntityConfig.initIdentityScope(type);

        epgDetailEntityConfig = daoConfigMap.get(EpgDetailEntityDao.class).clone();
        epgDetailEntityConfig.initIdentityScope(type);

        downloadEntityConfig = daoConfigMap.get(DownloadEntityDao.class).clone();
        downloadEntityConfig.initIdentityScope(type);

        favoriteChannelListDao = new FavoriteChannelListDao(favoriteChannelListConfig, this);
        favoriteChannelDao = new FavoriteChannelDao(favoriteChannelConfig, this);
        searchHistoryItemDao = new SearchHistoryItemDao(searchHistoryItemConfig, this);
        subscriptionInfoDao = new SubscriptionInfoDao(subscriptionInfoConfig, this);
        contributorEntityDao = new ContributorEntityDao(contributorEntityConfig, this);
        episodeInfoEntityDao = new EpisodeInfoEntityDao(episodeInfoEntityConfig, this);
        epgDetailEntityDao = new EpgDetailEntityDao(epgDetailEntityConfig, this);
        downloadEntityDao = new DownloadEntityDao(downloadEntityConfig, this);

        // Keys are entity classes, and the pairing is not by name: FavoriteChannelList2 maps to
        // FavoriteChannelListDao, and SubscriptionInfoEntity maps to SubscriptionInfoDao. These
        // keys are how the generic entity methods of AbstractDaoSession find the right DAO from an
        // entity's class.
        registerDao(FavoriteChannelList2.class, favoriteChannelListDao);
        registerDao(FavoriteChannel.class, favoriteChannelDao);
        registerDao(SearchHistoryItem.class, searchHistoryItemDao);
        registerDao(SubscriptionInfoEntity.class, subscriptionInfoDao);
        registerDao(ContributorEntity.class, contributorEntityDao);
        registerDao(EpisodeInfoEntity.class, episodeInfoEntityDao);
        registerDao(EpgDetailEntity.class, epgDetailEntityDao);
        registerDao(DownloadEntity.class, downloadEntityDao);
    }

    public FavoriteChannelListDao getFavoriteChannelListDao() {
        return favoriteChannelListDao;
    }

    public FavoriteChannelDao getFavoriteChannelDao() {
        return favoriteChannelDao;
    }

    public SearchHistoryItemDao getSearchHistoryItemDao() {
        return searchHistoryItemDao;
    }

    public SubscriptionInfoDao getSubscriptionInfoDao() {
        return subscriptionInfoDao;
    }

    public ContributorEntityDao getContributorEntityDao() {
        return contributorEntityDao;
    }

    public EpisodeInfoEntityDao getEpisodeInfoEntityDao() {
        return episodeInfoEntityDao;
    }

    public EpgDetailEntityDao getEpgDetailEntityDao() {
        return epgDetailEntityDao;
    }

    public DownloadEntityDao getDownloadEntityDao() {
        return downloadEntityDao;
    }

}
