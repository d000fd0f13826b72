/*
 * Dagger members injector that fills the download service's dependency fields from eight
 * providers. The providers are captured once, through the constructor or create. Each provider is
 * asked for an instance every time injectMembers runs, so whether two services share an object
 * depends on that provider's scope. The fields it writes are package-private on the service, which
 * is why this class must sit in the same package.
 */
package ch.sunrise.sunrisetv.download.job;

import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerRepository;
import ch.sunrise.sunrisetv.download.storage.DownloadRepository;
import ch.sunrise.sunrisetv.storage.DownloadSettings;
import ch.sunrise.sunrisetv.storage.contract.DownloadStore;

import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloader;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderInitParam;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderOpenParam;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadJobServiceMembersInjector implements MembersInjector<DownloadJobService>{
  /**
   * One provider per injected field of the service, in the same order as the assignments in
   * injectMembers.
   */
  private final Provider<DownloadRepository> downloadRepositoryProvider;
  private final Provider<NetStreamIdentityBrokerRepository> identityBrokerRepositoryProvider;
  private final Provider<VOOSMPStreamingDownloader> downloaderProvider;
  private final Provider<VOOSMPStreamingDownloaderOpenParam> openParamProvider;
  private final Provider<VOOSMPStreamingDownloaderInitParam> initParamProvider;
  private final Provider<DownloadSettings> settingsProvider;
  private final Provider<DownloadStore> broadcastRepositoryProvider;
  private final Provider<DownloadNotifier> notifierProvider;

  /**
   * Only stores the providers; no instance is requested until injectMembers runs.
   */
  public DownloadJobServiceMembersInjector(Provider<DownloadRepository> downloadRepositoryProvider, Provider<NetStreamIdentityBrokerRepository> identityBrokerRepositoryProvider, Provider<VOOSMPStreamingDownloader> downloaderProvider, Provider<VOOSMPStreamingDownloaderOpenParam> openParamProvider, Provider<VOOSMPStreamingDownloaderInitParam> initParamProvider, Provider<DownloadSettings> settingsProvider, Provider<DownloadStore> broadcastRepositoryProvider, Provider<DownloadNotifier> notifierProvider) {
    this.downloadRepositoryProvider = downloadRepositoryProvider;
    this.identityBrokerRepositoryProvider = identityBrokerRepositoryProvider;
    this.downloaderProvider = downloaderProvider;
    this.openParamProvider = openParamProvider;
    this.initParamProvider = initParamProvider;
    this.settingsProvider = settingsProvider;
    this.broadcastRepositoryProvider = broadcastRepositoryProvider;
    this.notifierProvider = notifierProvider;
  }

  /**
   * Static factory equivalent to the constructor, typed as the MembersInjector interface.
   */
  public static MembersInjector<DownloadJobService> create(Provider<DownloadRepository> downloadRepositoryProvider, Provider<NetStreamIdentityBrokerRepository> identityBrokerRepositoryProvider, Provider<VOOSMPStreamingDownloader> downloaderProvider, Provider<VOOSMPStreamingDownloaderOpenParam> openParamProvider, Provider<VOOSMPStreamingDownloaderInitParam> initParamProvider, Provider<DownloadSettings> settingsProvider, Provider<DownloadStore> broadcastRepositoryProvider, Provider<DownloadNotifier> notifierProvider) {
    return new DownloadJobServiceMembersInjector(downloadRepositoryProvider, identityBrokerRepositoryProvider, downloaderProvider, openParamProvider, initParamProvider, settingsProvider, broadcastRepositoryProvider, notifierProvider);
    }

  @Override
  public void injectMembers(DownloadJobService instance) {
    // Fails fast with a clear message instead of a later NullPointerException on the first field
    // assignment.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each call asks every provider for an instance again; the service relies on all of these
    // fields being set by the end of its onCreate.
    instance.downloadRepository = downloadRepositoryProvider.get();
    instance.identityBrokerRepository = identityBrokerRepositoryProvider.get();
    instance.downloader = downloaderProvider.get();
    instance.openParam = openParamProvider.get();
    instance.initParam = initParamProvider.get();
    instance.settings = settingsProvider.get();
    instance.broadcastRepository = broadcastRepositoryProvider.get();
    instance.notifier = notifierProvider.get();
  }
}
