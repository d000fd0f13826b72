package ch.sunrise.sunrisetv;

import android.content.Context;

import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;

import scoped.b_2;
import scoped.c_2;

import g.a.a_2;

public final class AnalyticsFactory implements b_2<AnalyticsTracker> {
  private final AppModule module;

  private final a_2<Context> contextProvider;

  public AnalyticsFactory(AppModule module, a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AnalyticsTracker get() {
    AnalyticsTracker tracker = module.provideAnalytics(contextProvider.get());
    c_2.a(tracker, "Cannot return null from a non-@Nullable @Provides method");
    return tracker;
  }

  public static b_2<AnalyticsTracker> create(AppModule module, a_2<Context> contextProvider) {
    return new AnalyticsFactory(module, contextProvider);
  }
}
