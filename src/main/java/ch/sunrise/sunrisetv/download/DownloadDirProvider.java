/*
 * Supplies the download folder store to the injector. Each get() asks DownloadModule to build it
 * from the current Context, and a null result becomes an exception instead of being handed on.
 */
package ch.sunrise.sunrisetv.download;

import android.content.Context;

import ch.sunrise.sunrisetv.download.storage.DownloadFileStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DownloadDirProvider implements Factory<DownloadFileStore> {
  private final DownloadModule module;

  private final Provider<Context> contextProvider;

  public DownloadDirProvider(DownloadModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public DownloadFileStore get() {
    // get() does not cache anything, so every call runs createDownloadDir again and returns a new
    // DownloadFileStore for the same folder.
    return Preconditions.checkNotNull(
        module.createDownloadDir(contextProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DownloadFileStore> create(DownloadModule module, Provider<Context> contextProvider) {
    return new DownloadDirProvider(module, contextProvider);
  }
}
