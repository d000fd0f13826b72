/*
 * Dagger members injector for NavigationDrawerFragment: each injectMembers call takes a Prefs from
 * the provider and assigns it to the fragment's mSettings field. create is a static factory doing
 * the same as the constructor.
 */
package ch.sunrise.sunrisetv.fragments;

import ch.sunrise.sunrisetv.prefs.Prefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NavigationDrawerFragmentMembersInjector
    implements MembersInjector<NavigationDrawerFragment> {
  private final Provider<Prefs> preferencesProvider;

  public NavigationDrawerFragmentMembersInjector(Provider<Prefs> preferencesProvider) {
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<NavigationDrawerFragment> create(
      Provider<Prefs> preferencesProvider) {
    return new NavigationDrawerFragmentMembersInjector(preferencesProvider);
  }

  @Override
  public void injectMembers(NavigationDrawerFragment instance) {
    // A null target fails with NullPointerException before the provider is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mSettings = preferencesProvider.get();
  }
}
