/*
 * Supplies the NetStream identity broker Retrofit API. get() asks its provider for an OkHttpClient
 * and passes it to NetworkModule.createNetStreamApi, which targets the NetStream base URL. Every
 * call yields a new Retrofit service, and a null result fails with a NullPointerException.
 */
package ch.sunrise.sunrisetv.di.network;

import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerAPI;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.OkHttpClient;

public final class NetStreamApiFactory implements Factory<NetStreamIdentityBrokerAPI> {
  private final NetworkModule module;

  /**
   * The API sends its calls through whatever client this provider returns, including that client's
   * interceptors and timeouts.
   */
  private final Provider<OkHttpClient> clientProvider;

  public NetStreamApiFactory(
      NetworkModule module, Provider<OkHttpClient> clientProvider) {
    this.module = module;
    this.clientProvider = clientProvider;
  }

  @Override
  public NetStreamIdentityBrokerAPI get() {
    NetStreamIdentityBrokerAPI provided =
        module.createNetStreamApi(clientProvider.get());
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<NetStreamIdentityBrokerAPI> create(
      NetworkModule module, Provider<OkHttpClient> clientProvider) {
    return new NetStreamApiFactory(module, clientProvider);
  }
}
