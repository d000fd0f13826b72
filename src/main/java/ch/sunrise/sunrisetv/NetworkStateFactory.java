package ch.sunrise.sunrisetv;

import android.content.Context;

import ch.sunrise.sunrisetv.prefs.contract.NetworkState;

import scoped.b_2;
import scoped.c_2;

import g.a.a_2;

public final class NetworkStateFactory implements b_2<NetworkState> {
  private final AppModule module;

  private final a_2<Context> contextProvider;

  public NetworkStateFactory(AppModule module, a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public NetworkState get() {
    NetworkState networkState = module.provideNetworkState(contextProvider.get());
    c_2.a(networkState, "Cannot return null from a non-@Nullable @Provides method");
    return networkState;
  }

  public static b_2<NetworkState> create(AppModule module, a_2<Context> contextProvider) {
    return new NetworkStateFactory(module, contextProvider);
  }
}
