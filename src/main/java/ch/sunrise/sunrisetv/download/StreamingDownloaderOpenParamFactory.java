/*
 * Dagger factory that supplies the streaming downloader's open parameters, built by
 * DownloadModule.createOpenParam from the injected DownloadFileStore rather than from a Context.
 */
package ch.sunrise.sunrisetv.download;

import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderOpenParam;

import ch.sunrise.sunrisetv.download.storage.DownloadFileStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class StreamingDownloaderOpenParamFactory implements Factory<VOOSMPStreamingDownloaderOpenParam> {
  private final DownloadModule module;
  private final Provider<DownloadFileStore> fileStoreProvider;

  public StreamingDownloaderOpenParamFactory(DownloadModule module,
                                         Provider<DownloadFileStore> fileStoreProvider) {
    this.module = module;
    this.fileStoreProvider = fileStoreProvider;
  }

  public static Factory<VOOSMPStreamingDownloaderOpenParam> create(DownloadModule module,
                                                                         Provider<DownloadFileStore> fileStoreProvider) {
    return new StreamingDownloaderOpenParamFactory(module, fileStoreProvider);
  }

  @Override
  public VOOSMPStreamingDownloaderOpenParam get() {
    VOOSMPStreamingDownloaderOpenParam openParam = module.createOpenParam(fileStoreProvider.get());
    // Throws NullPointerException with this message when the module returns null.
    Preconditions.checkNotNull(openParam, "Cannot return null from a non-@Nullable @Provides method");
    return openParam;
  }
}
