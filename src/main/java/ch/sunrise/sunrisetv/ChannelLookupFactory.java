/*
 * Returns the ChannelLookup built by AppModule.provideChannelLookup; each get() makes a new
 * lookup, but every one delegates to the application's current channel map, so separate instances
 * give the same answers. A null result throws a NullPointerException.
 */
package ch.sunrise.sunrisetv;

import ch.sunrise.sunrisetv.prefs.contract.ChannelLookup;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ChannelLookupFactory implements Factory<ChannelLookup> {
  private final AppModule module;

  public ChannelLookupFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ChannelLookup get() {
    ChannelLookup channelLookup = module.provideChannelLookup();
    Preconditions.checkNotNull(channelLookup, "Cannot return null from a non-@Nullable @Provides method");
    return channelLookup;
  }

  public static Factory<ChannelLookup> create(AppModule module) {
    return new ChannelLookupFactory(module);
  }
}
