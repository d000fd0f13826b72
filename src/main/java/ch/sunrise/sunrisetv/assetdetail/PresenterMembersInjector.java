/*
 * Dagger members injector for AssetDetailFragment. The static create method and the constructor
 * only store a Prefs provider. injectMembers rejects a null target with a NullPointerException,
 * then asks the provider for a Prefs on every call and assigns it to the fragment's urlBuilder
 * field.
 */
package ch.sunrise.sunrisetv.assetdetail;

import ch.sunrise.sunrisetv.prefs.Prefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PresenterMembersInjector implements MembersInjector<AssetDetailFragment> {
  private final Provider<Prefs> prefsProvider;

  public PresenterMembersInjector(Provider<Prefs> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<AssetDetailFragment> create(Provider<Prefs> prefsProvider) {
      return new PresenterMembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(AssetDetailFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.urlBuilder = prefsProvider.get();
  }
}
