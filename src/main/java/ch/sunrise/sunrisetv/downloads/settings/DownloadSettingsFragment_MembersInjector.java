/*
 * Dagger members injector for DownloadSettingsFragment. injectMembers assigns the fragment's
 * settings field from whatever the provider returns, and it rejects a null fragment with a
 * NullPointerException before touching the provider.
 */
package ch.sunrise.sunrisetv.downloads.settings;

import ch.sunrise.sunrisetv.storage.DownloadSettings;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class DownloadSettingsFragment_MembersInjector implements MembersInjector<DownloadSettingsFragment> {
  private final Provider<DownloadSettings> provider;

  public DownloadSettingsFragment_MembersInjector(Provider<DownloadSettings> provider) {
    this.provider = provider;
  }

  public static MembersInjector<DownloadSettingsFragment> create(Provider<DownloadSettings> provider) {
    return new DownloadSettingsFragment_MembersInjector(provider);
  }

  @Override
  public void injectMembers(DownloadSettingsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.settings = provider.get();
  }
}
