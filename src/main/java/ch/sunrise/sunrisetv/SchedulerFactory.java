package ch.sunrise.sunrisetv;

import android.content.Context;

import ch.sunrise.sunrisetv.prefs.contract.RecordingScheduler;

import scoped.b_2;
import scoped.c_2;

import g.a.a_2;

public final class SchedulerFactory implements b_2<RecordingScheduler> {
  private final AppModule module;

  private final a_2<Context> contextProvider;

  public SchedulerFactory(AppModule module, a_2<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public RecordingScheduler get() {
    RecordingScheduler scheduler = module.provideRecordingScheduler(contextProvider.get());
    c_2.a(scheduler, "Cannot return null from a non-@Nullable @Provides method");
    return scheduler;
  }

  public static b_2<RecordingScheduler> create(AppModule module, a_2<Context> contextProvider) {
    return new SchedulerFactory(module, contextProvider);
  }
}
