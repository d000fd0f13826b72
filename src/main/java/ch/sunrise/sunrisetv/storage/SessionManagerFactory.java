/*
 * Dagger factory for SessionManager. Each get() asks DatabaseModule.provideSettingsStore for an
 * instance, passing the Context the provider returns at that moment.
 */
package ch.sunrise.sunrisetv.storage;

import android.content.Context;

import ch.sunrise.sunrisetv.prefs.session.SessionManager;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SessionManagerFactory implements Factory<SessionManager> {
  private final DatabaseModule module;

  private final Provider<Context> contextProvider;

  public SessionManagerFactory(DatabaseModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public SessionManager get() {
    // checkNotNull throws a NullPointerException if the module returns null. Nothing is cached
    // here, so each call asks the module again.
    return Preconditions.checkNotNull(
        module.provideSettingsStore(contextProvider.get()), "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<SessionManager> create(DatabaseModule module, Provider<Context> contextProvider) {
    return new SessionManagerFactory(module, contextProvider);
  }
}
