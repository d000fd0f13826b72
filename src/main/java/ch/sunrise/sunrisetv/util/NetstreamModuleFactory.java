/*
 * Dagger factory for the subscription source. Each get() asks NetstreamModule for a new source and
 * rejects a null with the precondition message, and create() wraps a module in a factory.
 */
package ch.sunrise.sunrisetv.util;

import ch.sunrise.sunrisetv.data.remote.netstream.SubscriptionInfoSource;
import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetstreamModuleFactory implements Factory<SubscriptionInfoSource> {
  private final NetstreamModule module;

  public NetstreamModuleFactory(NetstreamModule module) {
    this.module = module;
  }

  @Override
  public SubscriptionInfoSource get() {
    SubscriptionInfoSource source = module.provideNetstreamApi();
    // Preconditions.checkNotNull throws with the given message when the provider returns null.
    Preconditions.checkNotNull(source, "Cannot return null from a non-@Nullable @Provides method");
    return source;
  }

  public static Factory<SubscriptionInfoSource> create(NetstreamModule module) {
    return new NetstreamModuleFactory(module);
  }
}
