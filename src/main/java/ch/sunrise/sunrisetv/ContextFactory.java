package ch.sunrise.sunrisetv;

import android.content.Context;

import scoped.b_2;
import scoped.c_2;

public final class ContextFactory implements b_2<Context> {
  private final AppModule module;

  public ContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    Context context = module.getContext();
    c_2.a(context, "Cannot return null from a non-@Nullable @Provides method");
    return context;
  }

  public static b_2<Context> create(AppModule module) {
    return new ContextFactory(module);
  }
}
