/*
 * Dagger factory for DownloadPresenter. Each get() pulls a repository and an analytics tracker
 * from their providers and builds a new presenter, so any sharing of these instances comes from
 * the providers, not from this class.
 */
package ch.sunrise.sunrisetv.ui.download;

import ch.sunrise.sunrisetv.download.storage.DownloadRepository;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DownloadPresenterFactory implements Factory<DownloadPresenter> {
  private final Provider<DownloadRepository> downloadRepositoryProvider;
  private final Provider<AnalyticsTracker> analyticsProvider;

  public DownloadPresenterFactory(
      Provider<DownloadRepository> downloadRepositoryProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    this.downloadRepositoryProvider = downloadRepositoryProvider;
    this.analyticsProvider = analyticsProvider;
  }

  @Override
  public DownloadPresenter get() {
    // Providers are resolved on each get(), not in the constructor, so each presenter gets
    // whatever the providers return at that moment.
    return new DownloadPresenter(downloadRepositoryProvider.get(), analyticsProvider.get());
  }

  public static Factory<DownloadPresenter> create(
      Provider<DownloadRepository> downloadRepositoryProvider,
      Provider<AnalyticsTracker> analyticsProvider) {
    // Static alternative to the constructor, returning the same kind of factory.
    return new DownloadPresenterFactory(downloadRepositoryProvider, analyticsProvider);
  }
}
