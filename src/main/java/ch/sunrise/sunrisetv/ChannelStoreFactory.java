/*
 * Supplies DownloadSettings by passing the provided Context to AppModule.provideChannelStore,
 * which builds a SharedPreferencesDownloadSettings.
 */
package ch.sunrise.sunrisetv;

import android.content.Context;

import ch.sunrise.sunrisetv.storage.DownloadSettings;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ChannelStoreFactory implements Factory<DownloadSettings> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public ChannelStoreFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DownloadSettings get() {
    // A new settings object is created on each get(); the context is fetched from its provider
    // first, and a null result from the module fails the check below with a NullPointerException.
    DownloadSettings downloadSettings = module.provideChannelStore(contextProvider.get());
    Preconditions.checkNotNull(downloadSettings, "Cannot return null from a non-@Nullable @Provides method");
    return downloadSettings;
  }

  public static Factory<DownloadSettings> create(
      AppModule module, Provider<Context> contextProvider) {
    return new ChannelStoreFactory(module, contextProvider);
  }
}
