package ch.sunrise.sunrisetv.util;

import ch.sunrise.sunrisetv.data.remote.netstream.SubscriptionInfoSource;
import scoped.b_2;
import scoped.c_2;

public final class NetstreamModuleFactory implements b_2<SubscriptionInfoSource> {
  private final NetstreamModule module;

  public NetstreamModuleFactory(NetstreamModule module) {
    this.module = module;
  }

  @Override
  public SubscriptionInfoSource get() {
    SubscriptionInfoSource source = module.provideNetstreamApi();
    c_2.a(source, "Cannot return null from a non-@Nullable @Provides method");
    return source;
  }

  public static b_2<SubscriptionInfoSource> create(NetstreamModule module) {
    return new NetstreamModuleFactory(module);
  }
}
