package ch.sunrise.sunrisetv.download;

import android.content.Context;

import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderInitParam;

import scoped.b_2;
import scoped.c_2;

import g.a.a_2;

public final class StreamingDownloaderInitParamFactory implements b_2<VOOSMPStreamingDownloaderInitParam> {
  private final DownloadModule module;
  private final a_2<Context> contextProvider;

  public StreamingDownloaderInitParamFactory(DownloadModule module,
      a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static b_2<VOOSMPStreamingDownloaderInitParam> create(DownloadModule module,
      a_2<Context> contextProvider) {
    return new StreamingDownloaderInitParamFactory(module, contextProvider);
  }

  @Override
  public VOOSMPStreamingDownloaderInitParam get() {
    VOOSMPStreamingDownloaderInitParam initParam = module.createInitParam(contextProvider.get());
    c_2.a(initParam, "Cannot return null from a non-@Nullable @Provides method");
    return initParam;
  }
}
