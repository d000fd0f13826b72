package greendao;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * @see e.b.a.c_2
 */
public class DaoSession extends e.b.a.c_2 {

    private final e.b.a.j.a_2 favoriteChannelListConfig;
    private final e.b.a.j.a_2 favoriteChannelConfig;
    private final e.b.a.j.a_2 searchHistoryItemConfig;
    private final e.b.a.j.a_2 subscriptionInfoConfig;
    private final e.b.a.j.a_2 contributorEntityConfig;
    private final e.b.a.j.a_2 episodeInfoEntityConfig;
    private final e.b.a.j.a_2 epgDetailEntityConfig;
    private final e.b.a.j.a_2 downloadEntityConfig;

    private final FavoriteChannelListDao favoriteChannelListDao;
    private final FavoriteChannelDao favoriteChannelDao;
    private final SearchHistoryItemDao searchHistoryItemDao;
    private final SubscriptionInfoDao subscriptionInfoDao;
    private final ContributorEntityDao contributorEntityDao;
    private final EpisodeInfoEntityDao episodeInfoEntityDao;
    private final EpgDetailEntityDao epgDetailEntityDao;
    private final DownloadEntityDao downloadEntityDao;

    public DaoSession(SQLiteDatabase db, e.b.a.i.d_2 type, Map<Class<? extends e.b.a.a_2<?, ?>>, e.b.a.j.a_2> daoConfigMap) {
        super(db);

        favoriteChannelListConfig = daoConfigMap.get(FavoriteChannelListDao.class).clone();
        favoriteChannelListConfig.a(type);

        favoriteChannelConfig = daoConfigMap.get(FavoriteChannelDao.class).clone();
        favoriteChannelConfig.a(type);

        searchHistoryItemConfig = daoConfigMap.get(SearchHistoryItemDao.class).clone();
        searchHistoryItemConfig.a(type);

        subscriptionInfoConfig = daoConfigMap.get(SubscriptionInfoDao.class).clone();
        subscriptionInfoConfig.a(type);

        contributorEntityConfig = daoConfigMap.get(ContributorEntityDao.class).clone();
        contributorEntityConfig.a(type);

        episodeInfoEntityConfig = daoConfigMap.get(EpisodeInfoEntityDao.class).clone();
        episodeInfoEntityConfig.a(type);

        epgDetailEntityConfig = daoConfigMap.get(EpgDetailEntityDao.class).clone();
        epgDetailEntityConfig.a(type);

        downloadEntityConfig = daoConfigMap.get(DownloadEntityDao.class).clone();
        downloadEntityConfig.a(type);

        favoriteChannelListDao = new FavoriteChannelListDao(favoriteChannelListConfig, this);
        favoriteChannelDao = new FavoriteChannelDao(favoriteChannelConfig, this);
        searchHistoryItemDao = new SearchHistoryItemDao(searchHistoryItemConfig, this);
        subscriptionInfoDao = new SubscriptionInfoDao(subscriptionInfoConfig, this);
        contributorEntityDao = new ContributorEntityDao(contributorEntityConfig, this);
        episodeInfoEntityDao = new EpisodeInfoEntityDao(episodeInfoEntityConfig, this);
        epgDetailEntityDao = new EpgDetailEntityDao(epgDetailEntityConfig, this);
        downloadEntityDao = new DownloadEntityDao(downloadEntityConfig, this);

        a(FavoriteChannelList2.class, favoriteChannelListDao);
        a(FavoriteChannel.class, favoriteChannelDao);
        a(ChannelEntry.class, searchHistoryItemDao);
        a(SubscriptionInfoEntity.class, subscriptionInfoDao);
        a(ContributorEntity.class, contributorEntityDao);
        a(EpisodeInfoEntity.class, episodeInfoEntityDao);
        a(EpgDetailEntity.class, epgDetailEntityDao);
        a(DownloadEntity.class, downloadEntityDao);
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
