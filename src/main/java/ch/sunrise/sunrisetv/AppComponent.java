/*
 * Declares the application's dependency graph: getters hand out shared objects such as the
 * database session, preferences, analytics tracker and several presenters, and each inject method
 * fills the dependencies of one activity, fragment, service or interceptor. SunriseTvApplication
 * assigns the result of AppComponent2's builder to a static field of this type, and callers reach
 * it through SunriseTvApplication.getAppComponent(). The graph is built in the application's
 * onCreate and must exist before any of these methods is used.
 */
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
import ch.sunrise.sunrisetv.ui.download.DownloadPresenter;
import ch.sunrise.sunrisetv.downloads.settings.DownloadSettingsFragment;
import ch.sunrise.sunrisetv.rights.PermissionWatcher;

import greendao.DaoSession;

public interface AppComponent {
    /**
     * Backs SunriseTvApplication.getDaoSession, which forwards here.
     */
    DaoSession getDaoSession();

    /**
     * Read by the application when the locale changes and by the playback start callback to
     * configure the EMP client.
     */
    Prefs getPrefs();

    /**
     * Also reached through the deprecated SunriseTvApplication.getAnalytics.
     */
    AnalyticsTracker getAnalyticsTracker();

    /**
     * Each inject overload takes an instance that already exists and sets its injectable members;
     * the instance itself is not created here.
     */
    void inject(VideoPlayerFragment videoPlayerFragment);

    void inject(HomeActivity homeActivity);

    void inject(SearchActivity searchActivity);

    void inject(SplashActivity splashActivity);

    void inject(BaseSunriseActivity baseSunriseActivity);

    void inject(DownloadJobService downloadJobService);

    void inject(NavigationDrawerFragment navigationDrawerFragment);

    void inject(EpgChannelFragment epgChannelFragment);

    void inject(EpgFragment epgFragment);

    void inject(TvGuideFragment tvGuideFragment);

    void inject(LiveTvFragment2 liveTvFragment2);

    void inject(ManageCbtvChannelsFragment manageCbtvChannelsFragment);

    void inject(ChannelSearchFragment channelSearchFragment);

    void inject(FavoriteListEditFragment favoriteListEditFragment);

    void inject(FavoriteListsOverviewFragment favoriteListsOverviewFragment);

    void inject(LanguageSettingsFragment languageSettingsFragment);

    void inject(RecordingGroupDetailFragment recordingGroupDetailFragment);

    void inject(RecordingsFragment recordingsFragment);

    void inject(ErrorInterceptor errorInterceptor);

    void inject(AssetDetailFragment assetDetailFragment);

    void inject(AssetOptionControlFragment assetOptionControlFragment);

    void inject(DownloadSettingsFragment downloadSettingsFragment);
    // End of injections

    PvrDownloadPresenter getAssetOptionPresenter();

    DownloadPresenter getDownloadPresenter();

    RecordingPresenterImpl getRecordingPresenter();

    /**
     * Registered by the application as an activity lifecycle callback in onCreate, so it has to
     * accept those callbacks.
     */
    PermissionWatcher getPermissionWatcher();

}
