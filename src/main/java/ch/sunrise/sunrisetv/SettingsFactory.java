package ch.sunrise.sunrisetv;

import ch.sunrise.sunrisetv.prefs.Prefs;

import scoped.b_2;
import scoped.c_2;

public final class SettingsFactory implements b_2<Prefs> {
  private final AppModule module;

  public SettingsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Prefs get() {
    Prefs settings = module.getSettings();
    c_2.a(settings, "Cannot return null from a non-@Nullable @Provides method");
    return settings;
  }

  public static b_2<Prefs> create(AppModule module) {
    return new SettingsFactory(module);
  }
}
