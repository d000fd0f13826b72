package ch.sunrise.sunrisetv.download;

import android.content.Context;

import ch.sunrise.sunrisetv.download.job.DownloadJobController;
import ch.sunrise.sunrisetv.model.recording.DownloadState;

import scoped.b_2;
import scoped.c_2;

import g.a.a_2;

public final class DownloadManagerFactory implements b_2<DownloadJobController<DownloadState>> {
  private final DownloadModule module;
  private final a_2<Context> contextProvider;

  public DownloadManagerFactory(DownloadModule module, a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static b_2<DownloadJobController<DownloadState>> create(DownloadModule module,
      a_2<Context> contextProvider) {
    return new DownloadManagerFactory(module, contextProvider);
  }

  @Override public DownloadJobController<DownloadState> get() {
    DownloadJobController<DownloadState> jobController = module.createJobQueue(contextProvider.get());
    c_2.a(jobController, "Cannot return null from a non-@Nullable @Provides method");
    return jobController;
  }
}
