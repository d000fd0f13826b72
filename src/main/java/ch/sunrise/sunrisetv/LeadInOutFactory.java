package ch.sunrise.sunrisetv;

import ch.sunrise.sunrisetv.model.recording.LeadInOut;
import ch.sunrise.sunrisetv.prefs.Prefs;

import scoped.b_2;
import scoped.c_2;

import g.a.a_2;

public final class LeadInOutFactory implements b_2<LeadInOut> {
  private final AppModule module;

  private final a_2<Prefs> settingsProvider;

  public LeadInOutFactory(AppModule module, a_2<Prefs> settingsProvider) {
    this.module = module;
    this.settingsProvider = settingsProvider;
  }

  @Override
  public LeadInOut get() {
    LeadInOut leadInOut = module.provideLeadInOut(settingsProvider.get());
    c_2.a(leadInOut, "Cannot return null from a non-@Nullable @Provides method");
    return leadInOut;
  }

  public static b_2<LeadInOut> create(AppModule module, a_2<Prefs> settingsProvider) {
    return new LeadInOutFactory(module, settingsProvider);
  }
}
