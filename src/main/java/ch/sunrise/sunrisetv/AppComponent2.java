/*
 * Builds the application's dependency graph with Dagger and hands out objects and field injection
 * for activities, fragments, a download service and an HTTP interceptor. A Builder collects the
 * modules, two of them required and the rest defaulted, then calls the private constructor, which
 * runs initialize once. initialize links every provider and MembersInjector to the providers
 * assigned before it. After that, each getter returns a provider's get() and each inject overload
 * forwards to its stored injector. Providers wrapped in DoubleCheck act as one shared instance for
 * the life of the component; the others go back to their factory on every get().
 */
package ch.sunrise.sunrisetv;

import static dagger.internal.Preconditions.checkNotNull;

import android.content.Context;

import ch.sunrise.sunrisetv.activities.BaseSunriseActivity;
import ch.sunrise.sunrisetv.activities.BaseSunriseActivityMembersInjector;
import ch.sunrise.sunrisetv.activities.HomeActivity;
import ch.sunrise.sunrisetv.activities.HomeActivity_MembersInjector;
import ch.sunrise.sunrisetv.activities.NavigationActivity_MembersInjector;
import ch.sunrise.sunrisetv.activities.SearchActivity;
import ch.sunrise.sunrisetv.activities.SearchActivity_MembersInjector;
import ch.sunrise.sunrisetv.activities.SplashActivity;
import ch.sunrise.sunrisetv.activities.SplashActivity_MembersInjector;
import ch.sunrise.sunrisetv.data.remote.cellular.CellularChannelRepository;
import ch.sunrise.sunrisetv.data.remote.cellular.CellularMiddlewareAPI;
import ch.sunrise.sunrisetv.data.remote.cellular.CellularRepository;
import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerAPI;
import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerRepository;
import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerRepositoryFactory;
import ch.sunrise.sunrisetv.data.remote.netstream.SubscriptionInfoSource;
import ch.sunrise.sunrisetv.download.job.DownloadJobController;
import ch.sunrise.sunrisetv.download.job.DownloadJobService;
import ch.sunrise.sunrisetv.download.job.DownloadJobServiceMembersInjector;
import ch.sunrise.sunrisetv.download.job.DownloadNotifier;
import ch.sunrise.sunrisetv.download.DownloadDirProvider;
import ch.sunrise.sunrisetv.download.DownloadManagerFactory;
import ch.sunrise.sunrisetv.download.DownloadModule;
import ch.sunrise.sunrisetv.download.DownloadTaskProvider;
import ch.sunrise.sunrisetv.download.DownloaderProvider;
import ch.sunrise.sunrisetv.download.StreamingDownloaderInitParamFactory;
import ch.sunrise.sunrisetv.download.StreamingDownloaderOpenParamFactory;
import ch.sunrise.sunrisetv.download.storage.DownloadFileStore;
import ch.sunrise.sunrisetv.download.storage.DownloadRepository;
import ch.sunrise.sunrisetv.fragments.CellularFragmentInjector;
import ch.sunrise.sunrisetv.fragments.CellularServiceMembersInjector;
import ch.sunrise.sunrisetv.fragments.ComebackTvFragmentMembersInjector;
import ch.sunrise.sunrisetv.fragments.EpgChannelFragment;
import ch.sunrise.sunrisetv.fragments.EpgFragment;
import ch.sunrise.sunrisetv.fragments.EpgFragmentMembersInjector;
import ch.sunrise.sunrisetv.fragments.FragmentMembersInjector;
import ch.sunrise.sunrisetv.fragments.LiveTvFragment2;
import ch.sunrise.sunrisetv.fragments.LiveTvFragmentMembersInjector;
import ch.sunrise.sunrisetv.fragments.NavigationDrawerFragment;
import ch.sunrise.sunrisetv.fragments.NavigationDrawerFragmentMembersInjector;
import ch.sunrise.sunrisetv.fragments.RecordingGroupDetailFragment;
import ch.sunrise.sunrisetv.fragments.RecordingsFragment;
import ch.sunrise.sunrisetv.fragments.TvGuideFragment;
import ch.sunrise.sunrisetv.fragments.settings.ChannelSearchFragment;
import ch.sunrise.sunrisetv.fragments.settings.ChannelSearchFragmentInjector;
import ch.sunrise.sunrisetv.fragments.settings.FavoriteListEditFragment;
import ch.sunrise.sunrisetv.fragments.settings.FavoriteListEditFragment_MembersInjector;
import ch.sunrise.sunrisetv.fragments.settings.FavoriteListsOverviewFragment;
import ch.sunrise.sunrisetv.fragments.settings.FavoriteListsOverviewFragment_MembersInjector;
import ch.sunrise.sunrisetv.fragments.settings.LanguageSettingsFragment;
import ch.sunrise.sunrisetv.fragments.settings.LanguageSettingsFragment_MembersInjector;
import ch.sunrise.sunrisetv.fragments.settings.ManageCbtvChannelsFragment;
import ch.sunrise.sunrisetv.fragments.settings.ManageCbtvChannelsFragmentInjector;
import ch.sunrise.sunrisetv.model.recording.DownloadState;
import ch.sunrise.sunrisetv.model.recording.LeadInOut;
import ch.sunrise.sunrisetv.util.NetstreamModule;
import ch.sunrise.sunrisetv.util.NetstreamModuleFactory;
import ch.sunrise.sunrisetv.rights.PermissionWatcher;
import ch.sunrise.sunrisetv.rights.PermissionWatcherFactory;
import ch.sunrise.sunrisetv.playback.PlaybackMembersInjector;
import ch.sunrise.sunrisetv.playback.VideoPlayerFragment;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.contract.ChannelLookup;
import ch.sunrise.sunrisetv.prefs.contract.NetworkState;
import ch.sunrise.sunrisetv.prefs.contract.RecordingScheduler;
import ch.sunrise.sunrisetv.prefs.session.SessionManager;
import ch.sunrise.sunrisetv.storage.DaoSessionFactory;
import ch.sunrise.sunrisetv.storage.DatabaseModule;
import ch.sunrise.sunrisetv.storage.DownloadDataSourceFactory;
import ch.sunrise.sunrisetv.storage.DownloadSettings;
import ch.sunrise.sunrisetv.storage.SessionManagerFactory;
import ch.sunrise.sunrisetv.storage.contract.DownloadStore;
import ch.sunrise.sunrisetv.di.network.CellularMiddlewareApiFactory;
import ch.sunrise.sunrisetv.di.network.CellularOkHttpClientFactory;
import ch.sunrise.sunrisetv.di.network.CellularRepositoryFactory;
import ch.sunrise.sunrisetv.di.network.CellularUseCaseFactory;
import ch.sunrise.sunrisetv.di.network.NetStreamApiFactory;
import ch.sunrise.sunrisetv.di.network.NetStreamHttpCacheFactory;
import ch.sunrise.sunrisetv.di.network.NetStreamOkHttpClientFactory;
import ch.sunrise.sunrisetv.di.network.NetworkModule;
import ch.sunrise.sunrisetv.di.network.SettingsStoreFactory;
import ch.sunrise.sunrisetv.network.country.CountryCheckRepository;
import ch.sunrise.sunrisetv.network.interceptor.ErrorInterceptor;
import ch.sunrise.sunrisetv.network.interceptor.ErrorInterceptor_MembersInjector;
import ch.sunrise.sunrisetv.recording.download.AssetOptionControlFragment;
import ch.sunrise.sunrisetv.recording.download.AssetOptionControlFragmentMembersInjector;
import ch.sunrise.sunrisetv.recording.download.PvrDownloadPresenter;
import ch.sunrise.sunrisetv.recording.download.PvrDownloadPresenterFactory;
import ch.sunrise.sunrisetv.ui.download.DownloadPresenter;
import ch.sunrise.sunrisetv.ui.download.DownloadPresenterFactory;
import ch.sunrise.sunrisetv.downloads.settings.DownloadSettingsFragment;
import ch.sunrise.sunrisetv.downloads.settings.DownloadSettingsFragment_MembersInjector;
import ch.sunrise.sunrisetv.assetdetail.AssetDetailFragment;
import ch.sunrise.sunrisetv.assetdetail.PresenterMembersInjector;
import ch.sunrise.sunrisetv.assetdetail.RecordingPresenterFactory;
import ch.sunrise.sunrisetv.assetdetail.RecordingPresenterImpl;

import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloader;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderInitParam;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderOpenParam;

import dagger.MembersInjector;
import dagger.internal.DoubleCheck;

import greendao.DaoSession;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * Holds every provider and injector as a field so that each is built once per component, and every
 * getter and inject call reuses the same wiring.
 */
public final class AppComponent2 implements AppComponent {
  /**
   * Wrapped in DoubleCheck in initialize, so all consumers share one Prefs. Most presenters,
   * injectors and several factories in this class take it as a dependency.
   */
  private Provider<Prefs> preferencesProvider;

  private Provider<Context> contextProvider;

  /**
   * One shared Cache instance, passed to both OkHttpClient factories below, so the NetStream and
   * cellular clients get the same Cache object.
   */
  private Provider<Cache> cacheProvider;

  /**
   * Two OkHttpClient providers exist, this one and cellularOkHttpClientProvider. They are
   * different fields built by different factories, so which field is passed decides which client a
   * consumer gets.
   */
  private Provider<OkHttpClient> httpClientProvider;

  private Provider<NetStreamIdentityBrokerAPI> identityBrokerApiProvider;

  /**
   * Not wrapped in DoubleCheck. Each get() goes back to NetStreamIdentityBrokerRepositoryFactory,
   * while the Prefs and API it receives are shared singletons.
   */
  private Provider<NetStreamIdentityBrokerRepository> identityBrokerRepositoryProvider;

  private Provider<SubscriptionInfoSource> subscriptionInfoSourceProvider;

  private Provider<DownloadJobController<DownloadState>> downloadJobControllerProvider;

  private Provider<DaoSession> daoSessionProvider;

  private Provider<DownloadStore> downloadStoreProvider;

  private Provider<RecordingScheduler> recordingSchedulerProvider;

  private Provider<ChannelLookup> channelLookupProvider;

  private Provider<LeadInOut> leadInOutProvider;

  private Provider<NetworkState> networkStateProvider;

  private Provider<DownloadSettings> downloadSettingsProvider;

  private Provider<CountryCheckRepository> countryCheckRepositoryProvider;

  private Provider<DownloadFileStore> downloadFileStoreProvider;

  private Provider<DownloadRepository> downloadRepositoryProvider;

  /**
   * Despite the field name, this supplies the AnalyticsTracker returned by getAnalyticsTracker and
   * injected into ErrorInterceptor. It is a singleton, so presenters and the interceptor see the
   * same tracker.
   */
  private Provider<AnalyticsTracker> userSessionProvider;

  private Provider<OkHttpClient> cellularOkHttpClientProvider;

  private Provider<CellularMiddlewareAPI> cellularMiddlewareApiProvider;

  private Provider<CellularRepository> cellularRepositoryProvider;

  private Provider<PvrDownloadPresenter> pvrDownloadPresenterProvider;

  private Provider<DownloadPresenter> downloadPresenterProvider;

  private Provider<RecordingPresenterImpl> recordingPresenterImplProvider;

  private Provider<SessionManager> sessionManagerProvider;

  private Provider<SunriseTvApplication> applicationProvider;

  /**
   * Supplies the PermissionWatcher for getPermissionWatcher. It is unwrapped, and
   * applicationProvider is unwrapped too, so nothing here caches either value.
   */
  private Provider<PermissionWatcher> viewModelFactoryProvider;

  /**
   * Each MembersInjector field is created once in initialize and reused by the matching inject
   * overload. It is given providers rather than values, so what an injected object receives
   * follows each provider's scoping.
   */
  private MembersInjector<ManageCbtvChannelsFragment> manageCbtvChannelsInjector;

  private MembersInjector<ChannelSearchFragment> channelSearchInjector;

  private MembersInjector<FavoriteListEditFragment> favoriteListEditInjector;

  private MembersInjector<FavoriteListsOverviewFragment> favoriteListsOverviewInjector;

  /**
   * The downloader and its open and init parameter providers are unwrapped. They are passed only
   * to the DownloadJobService injector, which is where their values get requested.
   */
  private Provider<VOOSMPStreamingDownloader> downloaderProvider;

  private Provider<VOOSMPStreamingDownloaderOpenParam> openParamProvider;

  private Provider<VOOSMPStreamingDownloaderInitParam> initParamProvider;

  private Provider<DownloadNotifier> notifierProvider;

  private MembersInjector<DownloadJobService> downloadJobServiceInjector;

  private MembersInjector<VideoPlayerFragment> videoPlayerFragmentInjector;

  private MembersInjector<EpgChannelFragment> epgChannelFragmentInjector;

  /**
   * Built from cellularRepositoryProvider by CellularUseCaseFactory without DoubleCheck, and
   * shared as a provider by the EPG, TV guide and live TV injectors.
   */
  private Provider<CellularChannelRepository> cellularApiProvider;

  private MembersInjector<EpgFragment> epgFragmentInjector;

  private MembersInjector<TvGuideFragment> tvGuideFragmentInjector;

  private MembersInjector<LiveTvFragment2> liveTvFragment2Injector;

  private MembersInjector<DownloadSettingsFragment> downloadSettingsFragmentInjector;

  private MembersInjector<SplashActivity> splashActivityInjector;

  private MembersInjector<BaseSunriseActivity> baseSunriseActivityInjector;

  private MembersInjector<LanguageSettingsFragment> languageSettingsFragmentInjector;

  private MembersInjector<AssetOptionControlFragment> assetOptionControlFragmentInjector;

  private MembersInjector<AssetDetailFragment> assetDetailFragmentInjector;

  private MembersInjector<RecordingsFragment> recordingsFragmentInjector;

  private MembersInjector<RecordingGroupDetailFragment> recordingGroupDetailInjector;

  private MembersInjector<ErrorInterceptor> errorInterceptorInjector;

  private MembersInjector<SearchActivity> searchActivityInjector;

  private MembersInjector<NavigationDrawerFragment> navigationDrawerFragmentInjector;

  private MembersInjector<HomeActivity> homeActivityInjector;

  /**
   * Assigns every field in dependency order. Each factory's create receives the provider fields
   * already set, so a provider must be assigned before any line that passes it. For example, if
   * the downloadRepositoryProvider assignment moved above the downloadJobControllerProvider one, a
   * still-null field would be handed to DownloadTaskProvider.create.
   */
  private void initialize(final Builder builder) {
    // Comes first because Prefs is an input to the repository, presenter, notifier and many
    // injector providers assigned below.
    this.preferencesProvider =
        DoubleCheck.provider(
            NetStreamSharedPrefsFactory.create(builder.appModule));
    this.contextProvider =
        DoubleCheck.provider(ApplicationContextFactory.create(builder.appModule));
    // Needs contextProvider, so it follows it, and must itself precede both OkHttpClient factories
    // that take it.
    this.cacheProvider =
        DoubleCheck.provider(
            NetStreamHttpCacheFactory.create(builder.networkModule, contextProvider));
    // Chains cache and context into the NetStream client, which the identity broker API provider
    // then wraps.
    this.httpClientProvider =
        DoubleCheck.provider(
            NetStreamOkHttpClientFactory.create(
                builder.networkModule, cacheProvider, contextProvider));
    this.identityBrokerApiProvider =
        DoubleCheck.provider(
            NetStreamApiFactory.create(builder.networkModule, httpClientProvider));
    // Left unwrapped; see the field comment. Its two inputs are already singletons at this point.
    this.identityBrokerRepositoryProvider =
        NetStreamIdentityBrokerRepositoryFactory.create(
            preferencesProvider, identityBrokerApiProvider);
    // Reads only builder.netstreamModule, which build() fills with a default instance when none
    // was set, so it is never null here.
    this.subscriptionInfoSourceProvider =
        NetstreamModuleFactory.create(builder.netstreamModule);
    // Singleton download job controller built from the download module and the application
    // context.
    this.downloadJobControllerProvider =
        DoubleCheck.provider(DownloadManagerFactory.create(builder.downloadModule, contextProvider));
    // The DaoSession is a singleton, and the DownloadStore is built on top of it. So getDaoSession
    // and every DownloadStore consumer work against the same session object.
    this.daoSessionProvider =
        DoubleCheck.provider(
            DaoSessionFactory.create(builder.databaseModule, contextProvider));
    this.downloadStoreProvider =
        DoubleCheck.provider(
            DownloadDataSourceFactory.create(builder.databaseModule, daoSessionProvider));
    this.recordingSchedulerProvider =
        DoubleCheck.provider(SchedulerFactory.create(builder.appModule, contextProvider));
    // Takes only appModule and is unwrapped. Each get() calls ChannelLookupFactory again.
    this.channelLookupProvider = ChannelLookupFactory.create(builder.appModule);
    this.leadInOutProvider =
        LeadInOutFactory.create(builder.appModule, preferencesProvider);
    this.networkStateProvider =
        DoubleCheck.provider(NetworkStateFactory.create(builder.appModule, contextProvider));
    // Despite the factory name, this produces the DownloadSettings provider, unwrapped, that the
    // download repository, presenter, job service and settings fragment use.
    this.downloadSettingsProvider =
        ChannelStoreFactory.create(builder.appModule, contextProvider);
    // Despite the factory name, this yields the CountryCheckRepository singleton used only by the
    // download repository.
    this.countryCheckRepositoryProvider =
        DoubleCheck.provider(
            SettingsStoreFactory.create(builder.networkModule, contextProvider));
    // Unwrapped DownloadFileStore provider, shared by the download repository, the open-param
    // provider and the video player injector.
    this.downloadFileStoreProvider =
        DownloadDirProvider.create(builder.downloadModule, contextProvider);
    // Singleton that joins ten earlier providers, so every one of them must already be assigned.
    // One DownloadRepository is then shared by PvrDownloadPresenter, DownloadPresenter and
    // DownloadJobService.
    this.downloadRepositoryProvider =
        DoubleCheck.provider(
            DownloadTaskProvider.create(
                builder.downloadModule,
                downloadJobControllerProvider,
                downloadStoreProvider,
                recordingSchedulerProvider,
                channelLookupProvider,
                subscriptionInfoSourceProvider,
                leadInOutProvider,
                networkStateProvider,
                downloadSettingsProvider,
                countryCheckRepositoryProvider,
                downloadFileStoreProvider));
    this.userSessionProvider =
        DoubleCheck.provider(AnalyticsFactory.create(builder.appModule, contextProvider));
    // A second OkHttpClient for the cellular middleware. It reuses the same cacheProvider and
    // contextProvider as the NetStream client but is built by its own factory.
    this.cellularOkHttpClientProvider =
        DoubleCheck.provider(
            CellularOkHttpClientFactory.create(
                builder.networkModule, cacheProvider, contextProvider));
    this.cellularMiddlewareApiProvider =
        DoubleCheck.provider(
            CellularMiddlewareApiFactory.create(builder.networkModule, cellularOkHttpClientProvider));
    // Singleton cellular repository from Prefs and the cellular API. Presenters, several fragment
    // injectors and the splash and home activity injectors share it.
    this.cellularRepositoryProvider =
        DoubleCheck.provider(
            CellularRepositoryFactory.create(
                builder.networkModule, preferencesProvider, cellularMiddlewareApiProvider));
    // The presenter provider itself is unwrapped, so each getAssetOptionPresenter call produces a
    // presenter through the factory. Its inputs except the identity broker repository, the
    // subscription info source and the download settings are singletons.
    this.pvrDownloadPresenterProvider =
        PvrDownloadPresenterFactory.create(
            preferencesProvider,
            identityBrokerRepositoryProvider,
            subscriptionInfoSourceProvider,
            downloadRepositoryProvider,
            downloadSettingsProvider,
            userSessionProvider,
            cellularRepositoryProvider);
    // Unwrapped; each getDownloadPresenter call goes to DownloadPresenterFactory with the shared
    // download repository and tracker.
    this.downloadPresenterProvider =
        DownloadPresenterFactory.create(downloadRepositoryProvider, userSessionProvider);
    // Unwrapped recording presenter provider; it uses the DoubleCheck-backed DownloadStore, so all
    // its instances read the same store.
    this.recordingPresenterImplProvider =
        RecordingPresenterFactory.create(
            preferencesProvider, cellularRepositoryProvider, downloadStoreProvider);
    // Singleton SessionManager from the database module, injected into the splash, base and home
    // activities.
    this.sessionManagerProvider =
        DoubleCheck.provider(SessionManagerFactory.create(builder.databaseModule, contextProvider));
    // Unwrapped provider of the application object, used here only as an input to the
    // PermissionWatcher factory.
    this.applicationProvider = ApplicationFactory.create(builder.appModule);
    this.viewModelFactoryProvider =
        PermissionWatcherFactory.create(applicationProvider, preferencesProvider);
    this.manageCbtvChannelsInjector =
        ManageCbtvChannelsFragmentInjector.create(identityBrokerRepositoryProvider);
    this.channelSearchInjector =
        ChannelSearchFragmentInjector.create(identityBrokerRepositoryProvider);
    this.favoriteListEditInjector =
        FavoriteListEditFragment_MembersInjector.create(identityBrokerRepositoryProvider);
    this.favoriteListsOverviewInjector =
        FavoriteListsOverviewFragment_MembersInjector.create(identityBrokerRepositoryProvider);
    // Built only from builder.downloadModule, which build() defaults when unset.
    this.downloaderProvider = DownloaderProvider.create(builder.downloadModule);
    // The open parameters depend on the DownloadFileStore provider, so that provider must be
    // assigned above this line.
    this.openParamProvider =
        StreamingDownloaderOpenParamFactory.create(builder.downloadModule, downloadFileStoreProvider);
    this.initParamProvider =
        StreamingDownloaderInitParamFactory.create(builder.downloadModule, contextProvider);
    // Singleton DownloadNotifier built from app module, context and Prefs, handed only to the
    // download job service injector.
    this.notifierProvider =
        DoubleCheck.provider(
            DownloadJobFactory.create(builder.appModule, contextProvider, preferencesProvider));
    // The widest injector: it gives DownloadJobService the shared download repository, identity
    // broker repository, downloader with both parameter providers, settings, store and notifier.
    this.downloadJobServiceInjector =
        DownloadJobServiceMembersInjector.create(
            downloadRepositoryProvider,
            identityBrokerRepositoryProvider,
            downloaderProvider,
            openParamProvider,
            initParamProvider,
            downloadSettingsProvider,
            downloadStoreProvider,
            notifierProvider);
    this.videoPlayerFragmentInjector =
        PlaybackMembersInjector.create(downloadStoreProvider, downloadFileStoreProvider);
    this.epgChannelFragmentInjector =
        CellularFragmentInjector.create(cellularRepositoryProvider);
    // Creates the CellularChannelRepository provider that the three following fragment injectors
    // share. It must stay after cellularRepositoryProvider and before those injectors.
    this.cellularApiProvider =
        CellularUseCaseFactory.create(builder.networkModule, cellularRepositoryProvider);
    this.epgFragmentInjector =
        EpgFragmentMembersInjector.create(cellularApiProvider, cellularRepositoryProvider);
    this.tvGuideFragmentInjector =
        CellularServiceMembersInjector.create(cellularApiProvider);
    this.liveTvFragment2Injector =
        LiveTvFragmentMembersInjector.create(
            cellularApiProvider, cellularRepositoryProvider, preferencesProvider);
    this.downloadSettingsFragmentInjector =
        DownloadSettingsFragment_MembersInjector.create(downloadSettingsProvider);
    this.splashActivityInjector =
        SplashActivity_MembersInjector.create(
            preferencesProvider, cellularRepositoryProvider, sessionManagerProvider);
    // Injects Prefs and SessionManager into BaseSunriseActivity. The same two providers feed the
    // splash and home activity injectors.
    this.baseSunriseActivityInjector =
        BaseSunriseActivityMembersInjector.create(preferencesProvider, sessionManagerProvider);
    // The created injector is not kept.
    NavigationActivity_MembersInjector.create(
            preferencesProvider, sessionManagerProvider);
    this.languageSettingsFragmentInjector =
        LanguageSettingsFragment_MembersInjector.create(preferencesProvider);
    this.assetOptionControlFragmentInjector =
        AssetOptionControlFragmentMembersInjector.create(
            preferencesProvider, channelLookupProvider);
    this.assetDetailFragmentInjector =
        PresenterMembersInjector.create(preferencesProvider);
    this.recordingsFragmentInjector =
        ComebackTvFragmentMembersInjector.create(
            identityBrokerRepositoryProvider, preferencesProvider);
    this.recordingGroupDetailInjector =
        FragmentMembersInjector.create(identityBrokerRepositoryProvider, preferencesProvider);
    // Gives ErrorInterceptor the same AnalyticsTracker singleton that getAnalyticsTracker returns.
    this.errorInterceptorInjector =
        ErrorInterceptor_MembersInjector.create(userSessionProvider);
    this.searchActivityInjector =
        SearchActivity_MembersInjector.create(preferencesProvider);
    this.navigationDrawerFragmentInjector =
        NavigationDrawerFragmentMembersInjector.create(preferencesProvider);
    this.homeActivityInjector =
        HomeActivity_MembersInjector.create(
            preferencesProvider, sessionManagerProvider, cellularRepositoryProvider);
  }

  /**
   * Entry point for creating the component; the returned Builder must receive an AppModule and a
   * NetworkModule before build().
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Returns a presenter through the unwrapped provider. Two calls get two factory results that
   * share the same Prefs, download repository and cellular repository singletons.
   */
  @Override
  public PvrDownloadPresenter getAssetOptionPresenter() {
    return pvrDownloadPresenterProvider.get();
  }

  @Override
  public DownloadPresenter getDownloadPresenter() {
    return downloadPresenterProvider.get();
  }

  /**
   * Each call goes through PermissionWatcherFactory with a fresh get() on the unwrapped
   * applicationProvider; only the Prefs it receives is shared.
   */
  @Override
  public PermissionWatcher getPermissionWatcher() {
    return viewModelFactoryProvider.get();
  }

  /**
   * Returns the shared Prefs singleton; repeated calls yield the same instance.
   */
  @Override
  public Prefs getPrefs() {
    return preferencesProvider.get();
  }

  @Override
  public RecordingPresenterImpl getRecordingPresenter() {
    return recordingPresenterImplProvider.get();
  }

  /**
   * Returns the singleton held by userSessionProvider, the same tracker given to presenters and
   * ErrorInterceptor.
   */
  @Override
  public AnalyticsTracker getAnalyticsTracker() {
    return userSessionProvider.get();
  }

  /**
   * Only Builder.build calls this, after it has checked the required modules and filled in
   * defaults, so initialize never sees a null module.
   */
  private AppComponent2(Builder builder) {
    initialize(builder);
  }

  /**
   * Returns the singleton session that also backs the DownloadStore used by downloads, playback
   * and the recording presenter.
   */
  @Override
  public DaoSession getDaoSession() {
    return daoSessionProvider.get();
  }

  /**
   * Each inject overload forwards to the injector built for that exact parameter type. Java picks
   * the overload by the argument's static type at compile time.
   */
  @Override
  public void inject(ManageCbtvChannelsFragment fragment) {
    manageCbtvChannelsInjector.injectMembers(fragment);
  }

  @Override
  public void inject(ChannelSearchFragment fragment) {
    channelSearchInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FavoriteListEditFragment fragment) {
    favoriteListEditInjector.injectMembers(fragment);
  }

  @Override
  public void inject(FavoriteListsOverviewFragment fragment) {
    favoriteListsOverviewInjector.injectMembers(fragment);
  }

  /**
   * Fills the service's fields from the job-service injector; the download repository and notifier
   * it receives are the component-wide singletons.
   */
  @Override
  public void inject(DownloadJobService service) {
    downloadJobServiceInjector.injectMembers(service);
  }

  @Override
  public void inject(VideoPlayerFragment fragment) {
    videoPlayerFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(EpgChannelFragment fragment) {
    epgChannelFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(EpgFragment fragment) {
    epgFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(TvGuideFragment fragment) {
    tvGuideFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(LiveTvFragment2 fragment) {
    liveTvFragment2Injector.injectMembers(fragment);
  }

  @Override
  public void inject(DownloadSettingsFragment fragment) {
    downloadSettingsFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(SplashActivity activity) {
    splashActivityInjector.injectMembers(activity);
  }

  /**
   * An object whose static type is BaseSunriseActivity is routed here even when its runtime class
   * has its own overload, and it then receives only Prefs and SessionManager.
   */
  @Override
  public void inject(BaseSunriseActivity activity) {
    baseSunriseActivityInjector.injectMembers(activity);
  }

  @Override
  public void inject(LanguageSettingsFragment fragment) {
    languageSettingsFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(AssetOptionControlFragment fragment) {
    assetOptionControlFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(AssetDetailFragment fragment) {
    assetDetailFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(RecordingsFragment fragment) {
    recordingsFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(RecordingGroupDetailFragment fragment) {
    recordingGroupDetailInjector.injectMembers(fragment);
  }

  /**
   * Gives the interceptor its tracker after construction; the interceptor must be passed here
   * before it relies on that field.
   */
  @Override
  public void inject(ErrorInterceptor interceptor) {
    errorInterceptorInjector.injectMembers(interceptor);
  }

  @Override
  public void inject(SearchActivity activity) {
    searchActivityInjector.injectMembers(activity);
  }

  @Override
  public void inject(NavigationDrawerFragment fragment) {
    navigationDrawerFragmentInjector.injectMembers(fragment);
  }

  @Override
  public void inject(HomeActivity activity) {
    homeActivityInjector.injectMembers(activity);
  }

  /**
   * Collects modules before the component is built. The build() checks depend on fields left null
   * until a setter is called.
   */
  public static final class Builder {
    private AppModule appModule;

    private NetworkModule networkModule;

    private NetstreamModule netstreamModule;

    private DownloadModule downloadModule;

    private DatabaseModule databaseModule;

    private Builder() {}

    /**
     * Enforces that appModule and networkModule were set, default-constructs the netstream,
     * download and database modules when missing, and passes itself to the component constructor.
     */
    public AppComponent build() {
      // No default exists for AppModule, so a missing one fails here with IllegalStateException
      // rather than later inside initialize.
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      if (networkModule == null) {
        throw new IllegalStateException(NetworkModule.class.getCanonicalName() + " must be set");
      }
      // An explicitly set module is kept; only a still-null one is replaced by a default instance.
      // The same pattern applies to the download and database modules below.
      if (netstreamModule == null) {
        this.netstreamModule = new NetstreamModule();
      }
      if (downloadModule == null) {
        this.downloadModule = new DownloadModule();
      }
      if (databaseModule == null) {
        this.databaseModule = new DatabaseModule();
      }
      return new AppComponent2(this);
    }

    /**
     * checkNotNull throws NullPointerException on a null argument, so a null module is rejected at
     * the setter, not at build().
     */
    public Builder setApplicationModule(AppModule appModule) {
      this.appModule = checkNotNull(appModule);
      return this;
    }

    public Builder setNetworkModule(NetworkModule networkModule) {
      this.networkModule = checkNotNull(networkModule);
      return this;
    }

    public Builder setNetstreamModule(NetstreamModule netstreamModule) {
      this.netstreamModule = checkNotNull(netstreamModule);
      return this;
    }

    public Builder setDownloadModule(DownloadModule downloadModule) {
      this.downloadModule = checkNotNull(downloadModule);
      return this;
    }

    /**
     * Setting a database module overrides the default instance that build() would otherwise
     * create; the setter returns the builder for chaining.
     */
    public Builder setDatabaseModule(DatabaseModule databaseModule) {
      this.databaseModule = checkNotNull(databaseModule);
      return this;
    }
  }
}
