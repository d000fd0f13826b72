/*
 * Supplies the cellular middleware Retrofit API to Dagger. Each get() call asks the injected
 * provider for an OkHttpClient, passes it to NetworkModule.createCellularApi and rejects a null
 * result. Nothing is cached here, so every call builds a fresh Retrofit service.
 */
package ch.sunrise.sunrisetv.di.network;

import ch.sunrise.sunrisetv.data.remote.cellular.CellularMiddlewareAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class CellularMiddlewareApiFactory implements Factory<CellularMiddlewareAPI> {
  /**
   * Holds the module whose createCellularApi does the real construction.
   */
  private final NetworkModule module;

  private final Provider<OkHttpClient> okHttpClientProvider;

  public CellularMiddlewareApiFactory(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    this.module = module;
    this.okHttpClientProvider = okHttpClientProvider;
  }

  @Override
  public CellularMiddlewareAPI get() {
    // The client is fetched at call time, so only the supplied provider decides whether clients
    // are shared between calls.
    CellularMiddlewareAPI provided =
        module.createCellularApi(okHttpClientProvider.get());
    // A null from the module becomes a NullPointerException with this message instead of being
    // injected.
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<CellularMiddlewareAPI> create(
      NetworkModule module, Provider<OkHttpClient> okHttpClientProvider) {
    return new CellularMiddlewareApiFactory(module, okHttpClientProvider);
  }
}
