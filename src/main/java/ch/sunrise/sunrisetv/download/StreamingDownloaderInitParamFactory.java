/*
 * Dagger factory that supplies the streaming downloader's init parameters by passing the injected
 * Context to DownloadModule.createInitParam.
 */
package ch.sunrise.sunrisetv.download;

import android.content.Context;

import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderInitParam;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StreamingDownloaderInitParamFactory implements Factory<VOOSMPStreamingDownloaderInitParam> {
  private final DownloadModule module;
  private final Provider<Context> contextProvider;

  public StreamingDownloaderInitParamFactory(DownloadModule module,
      Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static Factory<VOOSMPStreamingDownloaderInitParam> create(DownloadModule module,
      Provider<Context> contextProvider) {
    return new StreamingDownloaderInitParamFactory(module, contextProvider);
  }

  @Override
  public VOOSMPStreamingDownloaderInitParam get() {
    VOOSMPStreamingDownloaderInitParam initParam = module.createInitParam(contextProvider.get());
    // Throws NullPointerException with this message when the module returns null.
    Preconditions.checkNotNull(initParam, "Cannot return null from a non-@Nullable @Provides method");
    return initParam;
  }
}
