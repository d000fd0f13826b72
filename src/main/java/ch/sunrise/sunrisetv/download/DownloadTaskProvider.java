/*
 * Lets the injector build a DownloadRepository. The factory holds one Provider per dependency, and
 * on each get() it pulls a value from every provider and hands them to
 * DownloadModule.createDownloadTask. Providers are asked only at get() time, not when the factory
 * is made, so each repository receives whatever the providers return at that moment. A null from
 * the module becomes an exception, so callers never get a null repository.
 */
package ch.sunrise.sunrisetv.download;

import ch.sunrise.sunrisetv.network.country.CountryCheckRepository;
import ch.sunrise.sunrisetv.storage.DownloadSettings;
import ch.sunrise.sunrisetv.storage.contract.DownloadStore;
import ch.sunrise.sunrisetv.data.remote.netstream.SubscriptionInfoSource;
import ch.sunrise.sunrisetv.download.job.DownloadJobController;
import ch.sunrise.sunrisetv.download.storage.DownloadFileStore;
import ch.sunrise.sunrisetv.download.storage.DownloadRepository;
import ch.sunrise.sunrisetv.model.recording.DownloadState;
import ch.sunrise.sunrisetv.model.recording.LeadInOut;
import ch.sunrise.sunrisetv.prefs.contract.ChannelLookup;
import ch.sunrise.sunrisetv.prefs.contract.NetworkState;
import ch.sunrise.sunrisetv.prefs.contract.RecordingScheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DownloadTaskProvider implements Factory<DownloadRepository> {
  /**
   * Providers are stored untouched. The field order differs from the constructor order, which does
   * not matter because fields are assigned by name.
   */
  private final DownloadModule module;

  private final Provider<DownloadJobController<DownloadState>> jobQueueProvider;

  private final Provider<DownloadStore> downloadConfigProvider;

  private final Provider<CountryCheckRepository> countryCheckRepositoryProvider;

  private final Provider<RecordingScheduler> sessionStoreProvider;

  private final Provider<NetworkState> headerModeProvider;

  private final Provider<ChannelLookup> sessionConfigProvider;

  private final Provider<SubscriptionInfoSource> netStreamApiProvider;

  private final Provider<LeadInOut> leadInOutProvider;

  private final Provider<DownloadSettings> trackerClientProvider;

  private final Provider<DownloadFileStore> downloadDirProvider;

  /**
   * The parameters follow the order of createDownloadTask's parameters. Every parameter has a
   * distinct type, so swapping two arguments here or in create fails to compile instead of wiring
   * the wrong dependency.
   */
  public DownloadTaskProvider(
      DownloadModule module,
      Provider<DownloadJobController<DownloadState>> jobQueueProvider,
      Provider<DownloadStore> downloadConfigProvider,
      Provider<RecordingScheduler> sessionStoreProvider,
      Provider<ChannelLookup> sessionConfigProvider,
      Provider<SubscriptionInfoSource> netStreamApiProvider,
      Provider<LeadInOut> leadInOutProvider,
      Provider<NetworkState> headerModeProvider,
      Provider<DownloadSettings> trackerClientProvider,
      Provider<CountryCheckRepository> countryCheckRepositoryProvider,
      Provider<DownloadFileStore> downloadDirProvider) {
    this.module = module;
    this.jobQueueProvider = jobQueueProvider;
    this.downloadConfigProvider = downloadConfigProvider;
    this.sessionStoreProvider = sessionStoreProvider;
    this.sessionConfigProvider = sessionConfigProvider;
    this.netStreamApiProvider = netStreamApiProvider;
    this.leadInOutProvider = leadInOutProvider;
    this.headerModeProvider = headerModeProvider;
    this.trackerClientProvider = trackerClientProvider;
    this.countryCheckRepositoryProvider = countryCheckRepositoryProvider;
    this.downloadDirProvider = downloadDirProvider;
  }

  @Override
  public DownloadRepository get() {
    // Values are fetched in exactly the order createDownloadTask declares. Each get() calls get()
    // on all ten providers, so any provider without its own caching yields fresh dependencies for
    // each new repository.
    return Preconditions.checkNotNull(
        module.createDownloadTask(
            jobQueueProvider.get(), 
            downloadConfigProvider.get(), 
            sessionStoreProvider.get(), 
            sessionConfigProvider.get(), 
            netStreamApiProvider.get(), 
            leadInOutProvider.get(), 
            headerModeProvider.get(), 
            trackerClientProvider.get(), 
            countryCheckRepositoryProvider.get(), 
            downloadDirProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  /**
   * Static entry point that only wraps the constructor and keeps the same parameter order.
   */
  public static Factory<DownloadRepository> create(
      DownloadModule module,
      Provider<DownloadJobController<DownloadState>> jobQueueProvider,
      Provider<DownloadStore> downloadConfigProvider,
      Provider<RecordingScheduler> sessionStoreProvider,
      Provider<ChannelLookup> sessionConfigProvider,
      Provider<SubscriptionInfoSource> netStreamApiProvider,
      Provider<LeadInOut> leadInOutProvider,
      Provider<NetworkState> headerModeProvider,
      Provider<DownloadSettings> trackerClientProvider,
      Provider<CountryCheckRepository> countryCheckRepositoryProvider,
      Provider<DownloadFileStore> downloadDirProvider) {
    return new DownloadTaskProvider(
        module, 
        jobQueueProvider, 
        downloadConfigProvider, 
        sessionStoreProvider, 
        sessionConfigProvider, 
        netStreamApiProvider, 
        leadInOutProvider, 
        headerModeProvider, 
        trackerClientProvider, 
        countryCheckRepositoryProvider, 
        downloadDirProvider);
  }
}
