/*
 * Supplies an AnalyticsTracker by passing the Context from its provider to
 * AppModule.provideAnalytics on every get() call, with no caching, and rejects a null result.
 */
package ch.sunrise.sunrisetv;

import android.content.Context;

import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AnalyticsFactory implements Factory<AnalyticsTracker> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public AnalyticsFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public AnalyticsTracker get() {
    AnalyticsTracker tracker = module.provideAnalytics(contextProvider.get());
    // checkNotNull throws a NullPointerException carrying this message if the module returned
    // null, so callers never receive null.
    Preconditions.checkNotNull(tracker, "Cannot return null from a non-@Nullable @Provides method");
    return tracker;
  }

  public static Factory<AnalyticsTracker> create(AppModule module, Provider<Context> contextProvider) {
    return new AnalyticsFactory(module, contextProvider);
  }
}
