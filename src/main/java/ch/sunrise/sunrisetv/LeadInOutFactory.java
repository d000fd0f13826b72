/*
 * Supplies a LeadInOut built from the lead-in, lead-out and backend buffer values stored in the
 * provided Prefs.
 */
package ch.sunrise.sunrisetv;

import ch.sunrise.sunrisetv.model.recording.LeadInOut;
import ch.sunrise.sunrisetv.prefs.Prefs;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class LeadInOutFactory implements Factory<LeadInOut> {
  private final AppModule module;

  private final Provider<Prefs> settingsProvider;

  public LeadInOutFactory(AppModule module, Provider<Prefs> settingsProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public LeadInOut get() {
    // Every get() builds a new LeadInOut from the preference values at that moment, so a fresh
    // get() reflects updated preferences while earlier instances do not.
    LeadInOut leadInOut = module.provideLeadInOut(settingsProvider.get());
    Preconditions.checkNotNull(leadInOut, "Cannot return null from a non-@Nullable @Provides method");
    return leadInOut;
  }

  public static Factory<LeadInOut> create(AppModule module, Provider<Prefs> settingsProvider) {
    return new LeadInOutFactory(module, settingsProvider);
  }
}
