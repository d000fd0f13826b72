/*
 * Supplies the RecordingScheduler from AppModule.provideRecordingScheduler, bound to the Context
 * taken from the provider.
 */
package ch.sunrise.sunrisetv;

import android.content.Context;

import ch.sunrise.sunrisetv.prefs.contract.RecordingScheduler;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SchedulerFactory implements Factory<RecordingScheduler> {
  private final AppModule module;

  private final Provider<Context> contextProvider;

  public SchedulerFactory(AppModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public RecordingScheduler get() {
    // The returned object only captures the context; the Netstream scheduler itself is created
    // later, once per call on it, not here. A null from the module throws a NullPointerException.
    RecordingScheduler scheduler = module.provideRecordingScheduler(contextProvider.get());
    Preconditions.checkNotNull(scheduler, "Cannot return null from a non-@Nullable @Provides method");
    return scheduler;
  }

  public static Factory<RecordingScheduler> create(AppModule module, Provider<Context> contextProvider) {
    return new SchedulerFactory(module, contextProvider);
  }
}
