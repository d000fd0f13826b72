/*
 * Supplies the NetworkState built by AppModule.provideNetworkState around the provided Context;
 * that object checks connectivity and roaming each time one of its methods runs.
 */
package ch.sunrise.sunrisetv;

import android.content.Context;

import ch.sunrise.sunrisetv.prefs.contract.NetworkState;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class NetworkStateFactory implements Factory<NetworkState> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public NetworkStateFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public NetworkState get() {
    // A new NetworkState is created on each get(); a null from the module leads to a
    // NullPointerException with the message below.
    NetworkState networkState = module.provideNetworkState(contextProvider.get());
    Preconditions.checkNotNull(networkState, "Cannot return null from a non-@Nullable @Provides method");
    return networkState;
  }

  public static Factory<NetworkState> create(AppModule module, Provider<Context> contextProvider) {
    return new NetworkStateFactory(module, contextProvider);
  }
}
