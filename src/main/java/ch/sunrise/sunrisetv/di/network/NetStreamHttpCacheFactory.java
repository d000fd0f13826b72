/*
 * Dagger factory that supplies the OkHttp Cache by calling NetworkModule.createHttpCache with the
 * Context from its provider.
 */
package ch.sunrise.sunrisetv.di.network;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.Cache;

public final class NetStreamHttpCacheFactory implements Factory<Cache> {
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  public NetStreamHttpCacheFactory(NetworkModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public Cache get() {
    // Each get() builds a new Cache through the module, and nothing here keeps the result. A null
    // from the module fails with a NullPointerException carrying the message below.
    Cache provided = module.createHttpCache(contextProvider.get());
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<Cache> create(NetworkModule module, Provider<Context> contextProvider) {
    return new NetStreamHttpCacheFactory(module, contextProvider);
  }
}
