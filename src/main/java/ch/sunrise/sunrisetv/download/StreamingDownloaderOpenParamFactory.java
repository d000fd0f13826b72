package ch.sunrise.sunrisetv.download;

import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderOpenParam;

import ch.sunrise.sunrisetv.download.storage.DownloadFileStore;

import scoped.b_2;
import scoped.c_2;

import g.a.a_2;

public final class StreamingDownloaderOpenParamFactory implements b_2<VOOSMPStreamingDownloaderOpenParam> {
  private final DownloadModule module;
  private final a_2<DownloadFileStore> fileStoreProvider;

  public StreamingDownloaderOpenParamFactory(DownloadModule module,
                                         a_2<DownloadFileStore> fileStoreProvider) {
    this.module = module;
    this.fileStoreProvider = fileStoreProvider;
  }

  public static b_2<VOOSMPStreamingDownloaderOpenParam> create(DownloadModule module,
                                                                         a_2<DownloadFileStore> fileStoreProvider) {
    return new StreamingDownloaderOpenParamFactory(module, fileStoreProvider);
  }

  @Override
  public VOOSMPStreamingDownloaderOpenParam get() {
    VOOSMPStreamingDownloaderOpenParam openParam = module.createOpenParam(fileStoreProvider.get());
    c_2.a(openParam, "Cannot return null from a non-@Nullable @Provides method");
    return openParam;
  }
}
