/*
 * Assigns the Prefs dependency to a LanguageSettingsFragment's settingsManager field, asking the
 * stored Provider on each injectMembers call. A null target throws NullPointerException instead of
 * being skipped.
 */
package ch.sunrise.sunrisetv.fragments.settings;

import ch.sunrise.sunrisetv.prefs.Prefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LanguageSettingsFragment_MembersInjector implements MembersInjector<LanguageSettingsFragment> {
  private final Provider<Prefs> settingsManagerProvider;

  public LanguageSettingsFragment_MembersInjector(Provider<Prefs> settingsManagerProvider) {  
    this.settingsManagerProvider = settingsManagerProvider;
  }

  /**
   * Static factory equivalent to calling the constructor.
   */
  public static MembersInjector<LanguageSettingsFragment> create(Provider<Prefs> settingsManagerProvider) {  
      return new LanguageSettingsFragment_MembersInjector(settingsManagerProvider);
  }

  @Override
  public void injectMembers(LanguageSettingsFragment instance) {  
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Writes the package-private field directly.
    instance.settingsManager = settingsManagerProvider.get();
  }

}
