/*
 * Supplies the OkHttpClient for cellular middleware calls. get() fetches a Cache and then a
 * Context from its providers and hands them to NetworkModule.createCellularClient, whose client
 * uses the CELLULAR header mode. A null from the module is turned into a NullPointerException
 * instead of being injected.
 */
package ch.sunrise.sunrisetv.di.network;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public final class CellularOkHttpClientFactory implements Factory<OkHttpClient> {
  private final NetworkModule module;

  private final Provider<Cache> cacheProvider;

  private final Provider<Context> contextProvider;

  public CellularOkHttpClientFactory(
      NetworkModule module, Provider<Cache> cacheProvider, Provider<Context> contextProvider) {
    this.module = module;
    this.cacheProvider = cacheProvider;
    this.contextProvider = contextProvider;
  }

  @Override
  public OkHttpClient get() {
    // Each call builds a new client around whichever Cache the provider returns; only that
    // provider decides whether the cache is shared.
    OkHttpClient provided =
        module.createCellularClient(cacheProvider.get(), contextProvider.get());
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  /**
   * Returns a new factory wrapping the same module and providers, exactly as the constructor
   * would.
   */
  public static Factory<OkHttpClient> create(
      NetworkModule module, Provider<Cache> cacheProvider, Provider<Context> contextProvider) {
    return new CellularOkHttpClientFactory(module, cacheProvider, contextProvider);
  }
}
