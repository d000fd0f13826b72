/*
 * Supplies a streaming downloader to the injector. It calls DownloadModule.createDownloader on
 * every get(), so each call yields a new downloader object, and a null result is rejected with an
 * exception.
 */
package ch.sunrise.sunrisetv.download;

import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloader;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class DownloaderProvider implements Factory<VOOSMPStreamingDownloader> {
  private final DownloadModule module;

  public DownloaderProvider(DownloadModule module) {
    this.module = module;
  }

  @Override
  public VOOSMPStreamingDownloader get() {
    return Preconditions.checkNotNull(
        module.createDownloader(), 
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<VOOSMPStreamingDownloader> create(DownloadModule module) {
    return new DownloaderProvider(module);
  }
}
