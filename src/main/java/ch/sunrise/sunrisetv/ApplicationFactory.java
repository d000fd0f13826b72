package ch.sunrise.sunrisetv;

import scoped.b_2;
import scoped.c_2;

public final class ApplicationFactory implements b_2<SunriseTvApplication> {
  private final AppModule module;

  public ApplicationFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public SunriseTvApplication get() {
    SunriseTvApplication application = module.getApplication();
    c_2.a(application, "Cannot return null from a non-@Nullable @Provides method");
    return application;
  }

  public static b_2<SunriseTvApplication> create(AppModule module) {
    return new ApplicationFactory(module);
  }
}
