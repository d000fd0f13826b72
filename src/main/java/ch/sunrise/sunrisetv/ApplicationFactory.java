/*
 * Hands out the SunriseTvApplication held by AppModule on each get() call and throws a
 * NullPointerException with the given message if the module returns null.
 */
package ch.sunrise.sunrisetv;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class ApplicationFactory implements Factory<SunriseTvApplication> {
  private final AppModule module;

  public ApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SunriseTvApplication get() {
    SunriseTvApplication application = module.getApplication();
    Preconditions.checkNotNull(application, "Cannot return null from a non-@Nullable @Provides method");
    return application;
  }

  public static Factory<SunriseTvApplication> create(AppModule module) {
    return new ApplicationFactory(module);
  }
}
