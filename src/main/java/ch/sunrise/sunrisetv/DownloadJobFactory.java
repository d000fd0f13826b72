package ch.sunrise.sunrisetv;

import android.content.Context;

import ch.sunrise.sunrisetv.download.job.DownloadNotifier;
import ch.sunrise.sunrisetv.prefs.Prefs;

import scoped.b_2;
import scoped.c_2;

import g.a.a_2;

public final class DownloadJobFactory implements b_2<DownloadNotifier> {
  private final AppModule module;

  private final a_2<Context> contextProvider;

  private final a_2<Prefs> settingsProvider;

  public DownloadJobFactory(
      AppModule module, a_2<Context> contextProvider, a_2<Prefs> settingsProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public DownloadNotifier get() {
    DownloadNotifier notifier =
        module.provideDownloadJob(contextProvider.get(), settingsProvider.get());
    c_2.a(notifier, "Cannot return null from a non-@Nullable @Provides method");
    return notifier;
  }

  public static b_2<DownloadNotifier> create(
      AppModule module, a_2<Context> contextProvider, a_2<Prefs> settingsProvider) {
    return new DownloadJobFactory(module, contextProvider, settingsProvider);
  }
}
