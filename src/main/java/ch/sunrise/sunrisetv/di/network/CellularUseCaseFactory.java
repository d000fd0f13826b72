/*
 * Supplies a CellularChannelRepository through the module method named createCellularUseCase.
 * get() takes a CellularRepository from its provider and has the module wrap it. The module builds
 * a new wrapper on every call, and checkNotNull rejects a null result with a NullPointerException.
 */
package ch.sunrise.sunrisetv.di.network;

import ch.sunrise.sunrisetv.data.remote.cellular.CellularChannelRepository;
import ch.sunrise.sunrisetv.data.remote.cellular.CellularRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CellularUseCaseFactory implements Factory<CellularChannelRepository> {
  private final NetworkModule module;

  /**
   * Source of the repository being wrapped; it is queried anew on each get().
   */
  private final Provider<CellularRepository> repositoryProvider;

  public CellularUseCaseFactory(
      NetworkModule module, Provider<CellularRepository> repositoryProvider) {
    this.module = module;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  public CellularChannelRepository get() {
    CellularChannelRepository provided =
        module.createCellularUseCase(repositoryProvider.get());
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<CellularChannelRepository> create(
      NetworkModule module, Provider<CellularRepository> repositoryProvider) {
    return new CellularUseCaseFactory(module, repositoryProvider);
  }
}
