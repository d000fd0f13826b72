package ch.sunrise.sunrisetv;

import ch.sunrise.sunrisetv.activities.BaseSunriseActivity;
import ch.sunrise.sunrisetv.activities.HomeActivity;
import ch.sunrise.sunrisetv.activities.SearchActivity;
import ch.sunrise.sunrisetv.activities.SplashActivity;
import ch.sunrise.sunrisetv.network.interceptor.ErrorInterceptor;
import ch.sunrise.sunrisetv.download.job.DownloadJobService;
import ch.sunrise.sunrisetv.fragments.EpgChannelFragment;
import ch.sunrise.sunrisetv.fragments.EpgFragment;
import ch.sunrise.sunrisetv.fragments.NavigationDrawerFragment;
import ch.sunrise.sunrisetv.fragments.RecordingGroupDetailFragment;
import ch.sunrise.sunrisetv.fragments.RecordingsFragment;
import ch.sunrise.sunrisetv.fragments.TvGuideFragment;
import ch.sunrise.sunrisetv.fragments.LiveTvFragment2;
import ch.sunrise.sunrisetv.fragments.settings.ManageCbtvChannelsFragment;
import ch.sunrise.sunrisetv.fragments.settings.ChannelSearchFragment;
import ch.sunrise.sunrisetv.fragments.settings.FavoriteListEditFragment;
import ch.sunrise.sunrisetv.fragments.settings.FavoriteListsOverviewFragment;
import ch.sunrise.sunrisetv.fragments.settings.LanguageSettingsFragment;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.playback.VideoPlayerFragment;
import ch.sunrise.sunrisetv.assetdetail.AssetDetailFragment;
import ch.sunrise.sunrisetv.assetdetail.RecordingPresenterImpl;
import ch.sunrise.sunrisetv.recording.download.AssetOptionControlFragment;
import ch.sunrise.sunrisetv.recording.download.PvrDownloadPresenter;
import ch.sunrise.sunrisetv.recording.downloads.DownloadSettingsPresenter;
import ch.sunrise.sunrisetv.downloads.settings.DownloadSettingsFragment;
import ch.sunrise.sunrisetv.rights.PermissionWatcher;

import greendao.DaoSession;

public interface AppComponent {
    DaoSession getDaoSession();

    Prefs getPrefs();

    AnalyticsTracker getAnalytics();

    void injectVideoPlayerFragment(VideoPlayerFragment videoPlayerFragment);

    void injectHomeActivity(HomeActivity homeActivity);

    void injectSearchActivity(SearchActivity searchActivity);

    void injectSplashActivity(SplashActivity splashActivity);

    void injectBaseSunriseActivity(BaseSunriseActivity baseSunriseActivity);

    void injectDownloadJobService(DownloadJobService downloadJobService);

    void injectNavigationDrawerFragment(NavigationDrawerFragment navigationDrawerFragment);

    void injectEpgChannelFragment(EpgChannelFragment epgChannelFragment);

    void injectEpgFragment(EpgFragment epgFragment);

    void injectTvGuideFragment(TvGuideFragment tvGuideFragment);

    void injectLiveTvFragment2(LiveTvFragment2 liveTvFragment2);

    void injectManageCbtvChannelsFragment(ManageCbtvChannelsFragment manageCbtvChannelsFragment);

    void injectChannelSearchFragment(ChannelSearchFragment channelSearchFragment);

    void injectFavoriteListEditFragment(FavoriteListEditFragment favoriteListEditFragment);

    void injectFavoriteListsOverviewFragment(FavoriteListsOverviewFragment favoriteListsOverviewFragment);

    void injectLanguageSettingsFragment(LanguageSettingsFragment languageSettingsFragment);

    void injectRecordingGroupDetailFragment(RecordingGroupDetailFragment recordingGroupDetailFragment);

    void injectRecordingsFragment(RecordingsFragment recordingsFragment);

    void injectErrorInterceptor(ErrorInterceptor errorInterceptor);

    void injectAssetDetailFragment(AssetDetailFragment assetDetailFragment);

    void injectAssetOptionControlFragment(AssetOptionControlFragment assetOptionControlFragment);

    void injectDownloadSettingsFragment(DownloadSettingsFragment downloadSettingsFragment);
    // End of injections

    PvrDownloadPresenter getPvrDownloadPresenter();

    RecordingPresenterImpl getRecordingPresenter();

    DownloadSettingsPresenter getSettingsPresenter();

    PermissionWatcher getPermissionWatcher();

}
