/*
 * Supplies a DownloadNotifier by handing the provided Context and Prefs to
 * AppModule.provideDownloadJob, which wraps the context in the locale of the selected language.
 */
package ch.sunrise.sunrisetv;

import android.content.Context;

import ch.sunrise.sunrisetv.download.job.DownloadNotifier;
import ch.sunrise.sunrisetv.prefs.Prefs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class DownloadJobFactory implements Factory<DownloadNotifier> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  private final Provider<Prefs> settingsProvider;

  public DownloadJobFactory(
      AppModule module, Provider<Context> contextProvider, Provider<Prefs> settingsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public DownloadNotifier get() {
    // Both providers are queried on every get(), so a notifier created after the language code
    // changes uses the new code, while notifiers created earlier keep the locale they were built
    // with.
    DownloadNotifier notifier =
        module.provideDownloadJob(contextProvider.get(), settingsProvider.get());
    Preconditions.checkNotNull(notifier, "Cannot return null from a non-@Nullable @Provides method");
    return notifier;
  }

  public static Factory<DownloadNotifier> create(
      AppModule module, Provider<Context> contextProvider, Provider<Prefs> settingsProvider) {
    return new DownloadJobFactory(module, contextProvider, settingsProvider);
  }
}
