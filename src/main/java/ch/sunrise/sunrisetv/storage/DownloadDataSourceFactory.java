/*
 * Dagger factory for the DownloadStore. It takes a DaoSession from its provider and hands it to
 * DatabaseModule.provideDataSource, rejecting a null result with a NullPointerException.
 */
package ch.sunrise.sunrisetv.storage;

import ch.sunrise.sunrisetv.storage.contract.DownloadStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import greendao.DaoSession;

public final class DownloadDataSourceFactory implements Factory<DownloadStore> {
  private final DatabaseModule module;

  private final Provider<DaoSession> daoSessionProvider;

  public DownloadDataSourceFactory(DatabaseModule module, Provider<DaoSession> daoSessionProvider) {
    this.module = module;
    this.daoSessionProvider = daoSessionProvider;
  }

  @Override
  public DownloadStore get() {
    // A new DownloadLocalDataSource is built on every call. Whether the session is shared depends
    // on the provider passed in.
    return Preconditions.checkNotNull(
        module.provideDataSource(daoSessionProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DownloadStore> create(DatabaseModule module, Provider<DaoSession> daoSessionProvider) {
    return new DownloadDataSourceFactory(module, daoSessionProvider);
  }
}
