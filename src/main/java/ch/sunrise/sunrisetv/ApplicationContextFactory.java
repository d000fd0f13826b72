/*
 * Dagger factory that calls AppModule.getContext() on every get() without caching, and throws
 * NullPointerException with the given message if the module returns null.
 */
package ch.sunrise.sunrisetv;

import android.content.Context;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationContextFactory implements Factory<Context> {
  private final AppModule module;

  public ApplicationContextFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Context get() {
    Context context = module.getContext();
    Preconditions.checkNotNull(context, "Cannot return null from a non-@Nullable @Provides method");
    return context;
  }

  public static Factory<Context> create(AppModule module) {
    return new ApplicationContextFactory(module);
  }
}
