/*
 * Supplies a CellularRepository. get() takes a Prefs instance and a cellular middleware API from
 * its providers and passes both to NetworkModule.createCellularRepository, which just constructs
 * the repository. The null check turns a null result into a NullPointerException rather than a
 * silent injection.
 */
package ch.sunrise.sunrisetv.di.network;

import ch.sunrise.sunrisetv.data.remote.cellular.CellularMiddlewareAPI;
import ch.sunrise.sunrisetv.data.remote.cellular.CellularRepository;
import ch.sunrise.sunrisetv.prefs.Prefs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class CellularRepositoryFactory implements Factory<CellularRepository> {
  private final NetworkModule module;

  /**
   * Provides the Prefs object that the repository receives as its first constructor argument.
   */
  private final Provider<Prefs> sessionProvider;

  private final Provider<CellularMiddlewareAPI> apiProvider;

  public CellularRepositoryFactory(
      NetworkModule module,
      Provider<Prefs> sessionProvider,
      Provider<CellularMiddlewareAPI> apiProvider) {
    this.module = module;
    this.sessionProvider = sessionProvider;
    this.apiProvider = apiProvider;
  }

  @Override
  public CellularRepository get() {
    // Prefs is fetched before the API, matching the argument order of
    // createCellularRepository(prefs, api); both providers are queried anew on each call.
    CellularRepository provided =
        module.createCellularRepository(sessionProvider.get(), apiProvider.get());
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<CellularRepository> create(
      NetworkModule module,
      Provider<Prefs> sessionProvider,
      Provider<CellularMiddlewareAPI> apiProvider) {
    return new CellularRepositoryFactory(module, sessionProvider, apiProvider);
  }
}
