package ch.sunrise.sunrisetv;

import ch.sunrise.sunrisetv.prefs.contract.ChannelLookup;

import scoped.b_2;
import scoped.c_2;

public final class ChannelLookupFactory implements b_2<ChannelLookup> {
  private final AppModule module;

  public ChannelLookupFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public ChannelLookup get() {
    ChannelLookup channelLookup = module.provideChannelLookup();
    c_2.a(channelLookup, "Cannot return null from a non-@Nullable @Provides method");
    return channelLookup;
  }

  public static b_2<ChannelLookup> create(AppModule module) {
    return new ChannelLookupFactory(module);
  }
}
