/*
 * Dagger factory that returns AppModule.getSettings() as the Prefs binding on every get(), asking
 * the module anew each time. It throws NullPointerException with the given message if the module
 * returns null.
 */
package ch.sunrise.sunrisetv;

import ch.sunrise.sunrisetv.prefs.Prefs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetStreamSharedPrefsFactory implements Factory<Prefs> {
  private final AppModule module;

  public NetStreamSharedPrefsFactory(AppModule module) {
    this.module = module;
  }

  @Override
  public Prefs get() {
    Prefs settings = module.getSettings();
    Preconditions.checkNotNull(settings, "Cannot return null from a non-@Nullable @Provides method");
    return settings;
  }

  public static Factory<Prefs> create(AppModule module) {
    return new NetStreamSharedPrefsFactory(module);
  }
}
