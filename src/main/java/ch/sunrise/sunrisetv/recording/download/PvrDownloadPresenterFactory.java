/*
 * Dagger factory that builds a new PvrDownloadPresenter on each get call, taking one instance from
 * each of its seven providers in the order the presenter constructor expects. Providers are stored
 * at construction and resolved only inside get, so each dependency is looked up per call rather
 * than once. create is a static shortcut that calls the constructor with the same providers.
 */
package ch.sunrise.sunrisetv.recording.download;

import ch.sunrise.sunrisetv.data.remote.cellular.CellularRepository;
import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerRepository;
import ch.sunrise.sunrisetv.data.remote.netstream.SubscriptionInfoSource;
import ch.sunrise.sunrisetv.download.storage.DownloadRepository;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.storage.DownloadSettings;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PvrDownloadPresenterFactory implements Factory<PvrDownloadPresenter> {

  /**
   * Supplies the Prefs the presenter uses to build stream, schedule and recording URLs.
   */
  private final Provider<Prefs> sessionProvider;
  private final Provider<NetStreamIdentityBrokerRepository> netStreamProvider;
  /**
   * Despite its name, it supplies the SubscriptionInfoSource from which the presenter reads the
   * catch-up retention once, in its constructor.
   */
  private final Provider<SubscriptionInfoSource> cellularProvider;
  private final Provider<DownloadRepository> downloadManagerProvider;
  private final Provider<DownloadSettings> storeProvider;
  private final Provider<AnalyticsTracker> analyticsProvider;
  /**
   * Supplies the CellularRepository that the presenter uses for PVR status requests.
   */
  private final Provider<CellularRepository> pvrApiProvider;

  public PvrDownloadPresenterFactory(Provider<Prefs> sessionProvider,
                                     Provider<NetStreamIdentityBrokerRepository>
                                         netStreamProvider, Provider<SubscriptionInfoSource> cellularProvider,
                                     Provider<DownloadRepository> downloadManagerProvider,
                                     Provider<DownloadSettings> storeProvider,
                                     Provider<AnalyticsTracker> analyticsProvider,
                                     Provider<CellularRepository> pvrApiProvider) {
    this.sessionProvider = sessionProvider;
    this.netStreamProvider = netStreamProvider;
    this.cellularProvider = cellularProvider;
    this.downloadManagerProvider = downloadManagerProvider;
    this.storeProvider = storeProvider;
    this.analyticsProvider = analyticsProvider;
    this.pvrApiProvider = pvrApiProvider;
  }

  @Override
  public PvrDownloadPresenter get() {
    // Each call resolves all seven providers and returns a new presenter, so no subscriptions,
    // listeners or state carry over between instances.
    return new PvrDownloadPresenter(sessionProvider.get(), netStreamProvider.get(), cellularProvider.get(),
        downloadManagerProvider.get(), storeProvider.get(), analyticsProvider.get(), pvrApiProvider.get());
  }

  /**
   * Static entry point equivalent to the constructor, returned as the Factory interface type.
   */
  public static Factory<PvrDownloadPresenter> create(Provider<Prefs> sessionProvider,
                                                     Provider<NetStreamIdentityBrokerRepository>
                                                         netStreamProvider, Provider<SubscriptionInfoSource> cellularProvider,
                                                     Provider<DownloadRepository> downloadManagerProvider,
                                                     Provider<DownloadSettings> storeProvider,
                                                     Provider<AnalyticsTracker> analyticsProvider,
                                                     Provider<CellularRepository> pvrApiProvider) {
    return new PvrDownloadPresenterFactory(sessionProvider, netStreamProvider, cellularProvider,
        downloadManagerProvider, storeProvider, analyticsProvider, pvrApiProvider);
  }
}
