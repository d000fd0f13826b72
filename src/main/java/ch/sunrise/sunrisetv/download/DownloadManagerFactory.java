/*
 * Dagger factory that supplies the download job controller by passing the injected Context to
 * DownloadModule.createJobQueue.
 */
package ch.sunrise.sunrisetv.download;

import android.content.Context;

import ch.sunrise.sunrisetv.download.job.DownloadJobController;
import ch.sunrise.sunrisetv.model.recording.DownloadState;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DownloadManagerFactory implements Factory<DownloadJobController<DownloadState>> {
  private final DownloadModule module;
  private final Provider<Context> contextProvider;

  public DownloadManagerFactory(DownloadModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  public static Factory<DownloadJobController<DownloadState>> create(DownloadModule module,
      Provider<Context> contextProvider) {
    return new DownloadManagerFactory(module, contextProvider);
  }

  /**
   * Each call asks the module again and returns whatever it builds; this class keeps no instance
   * between calls.
   */
  @Override public DownloadJobController<DownloadState> get() {
    DownloadJobController<DownloadState> jobController = module.createJobQueue(contextProvider.get());
    // A null from the module is not passed on: checkNotNull throws NullPointerException with this
    // message.
    Preconditions.checkNotNull(jobController, "Cannot return null from a non-@Nullable @Provides method");
    return jobController;
  }
}
