/*
 * Supplies the CountryCheckRepository built by NetworkModule.createSettingsStore. get() fetches a
 * Context from its provider, passes it to the module and returns the new repository. A null result
 * is turned into a NullPointerException by checkNotNull, and nothing is cached between calls.
 */
package ch.sunrise.sunrisetv.di.network;

import android.content.Context;

import ch.sunrise.sunrisetv.network.country.CountryCheckRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class SettingsStoreFactory implements Factory<CountryCheckRepository> {
  private final NetworkModule module;

  private final Provider<Context> contextProvider;

  public SettingsStoreFactory(NetworkModule module, Provider<Context> contextProvider) {
    this.module = module;
    this.contextProvider = contextProvider;
  }

  @Override
  public CountryCheckRepository get() {
    CountryCheckRepository provided =
        module.createSettingsStore(contextProvider.get());
    Preconditions.checkNotNull(provided, "Cannot return null from a non-@Nullable @Provides method");
    return provided;
  }

  public static Factory<CountryCheckRepository> create(
      NetworkModule module, Provider<Context> contextProvider) {
    return new SettingsStoreFactory(module, contextProvider);
  }
}
