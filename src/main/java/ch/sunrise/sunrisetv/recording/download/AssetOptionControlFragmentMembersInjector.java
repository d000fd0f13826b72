/*
 * Dagger members injector for AssetOptionControlFragment. The static create method or the
 * constructor stores providers for Prefs and ChannelLookup. injectMembers rejects a null fragment
 * with a NullPointerException, then asks each provider for a value and assigns it to the
 * fragment's package-visible settings and preferences fields. buildRecordingState reads both
 * fields, so injection must happen before it runs.
 */
package ch.sunrise.sunrisetv.recording.download;

import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.contract.ChannelLookup;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class AssetOptionControlFragmentMembersInjector implements MembersInjector<AssetOptionControlFragment> {
  private final Provider<Prefs> settingsProvider;
  private final Provider<ChannelLookup> preferencesProvider;

  public AssetOptionControlFragmentMembersInjector(
      Provider<Prefs> settingsProvider,
      Provider<ChannelLookup> preferencesProvider) {
    this.settingsProvider = settingsProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<AssetOptionControlFragment> create(
      Provider<Prefs> settingsProvider,
      Provider<ChannelLookup> preferencesProvider) {
    return new AssetOptionControlFragmentMembersInjector(settingsProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(AssetOptionControlFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.settings = settingsProvider.get();
    instance.preferences = preferencesProvider.get();
  }
}
