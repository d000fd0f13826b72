/*
 * Dagger factory that builds a new RecordingPresenterImpl on each get call, using Prefs,
 * CellularRepository and DownloadStore taken from their providers in the order the constructor
 * takes them. Nothing is cached here, so whether presenters are shared depends on how this factory
 * is bound. The static create method does the same as the constructor.
 */
package ch.sunrise.sunrisetv.assetdetail;

import ch.sunrise.sunrisetv.data.remote.cellular.CellularRepository;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.storage.contract.DownloadStore;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RecordingPresenterFactory implements Factory<RecordingPresenterImpl> {
  private final Provider<Prefs> prefsProvider;
  private final Provider<CellularRepository> cellularRepositoryProvider;
  private final Provider<DownloadStore> downloadStoreProvider;

  public RecordingPresenterFactory(
          Provider<Prefs> prefsProvider,
          Provider<CellularRepository> cellularRepositoryProvider,
          Provider<DownloadStore> downloadStoreProvider) {
    this.prefsProvider = prefsProvider;
    this.cellularRepositoryProvider = cellularRepositoryProvider;
    this.downloadStoreProvider = downloadStoreProvider;
  }

  public static Factory<RecordingPresenterImpl> create(
      Provider<Prefs> prefsProvider,
      Provider<CellularRepository> cellularRepositoryProvider,
      Provider<DownloadStore> downloadStoreProvider) {
    return new RecordingPresenterFactory(prefsProvider, cellularRepositoryProvider, downloadStoreProvider);
  }

  @Override
  public RecordingPresenterImpl get() {
    // Each get asks all three providers again, and the Prefs value is passed on even though the
    // constructor does not keep it.
    return new RecordingPresenterImpl(prefsProvider.get(), cellularRepositoryProvider.get(), downloadStoreProvider.get());
  }
}
