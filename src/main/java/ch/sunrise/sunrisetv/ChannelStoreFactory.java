package ch.sunrise.sunrisetv;

import android.content.Context;

import ch.sunrise.sunrisetv.storage.DownloadSettings;

import scoped.b_2;
import scoped.c_2;

import g.a.a_2;

public final class ChannelStoreFactory implements b_2<DownloadSettings> {
  private final AppModule module;

  private final a_2<Context> contextProvider;

  public ChannelStoreFactory(AppModule module, a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DownloadSettings get() {
    DownloadSettings downloadSettings = module.provideChannelStore(contextProvider.get());
    c_2.a(downloadSettings, "Cannot return null from a non-@Nullable @Provides method");
    return downloadSettings;
  }

  public static b_2<DownloadSettings> create(
      AppModule module, a_2<Context> contextProvider) {
    return new ChannelStoreFactory(module, contextProvider);
  }
}
