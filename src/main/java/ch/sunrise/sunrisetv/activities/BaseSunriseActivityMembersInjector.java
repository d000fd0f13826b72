/*
 * Dagger members injector that fills the package-visible preferences and navigator fields of a
 * BaseSunriseActivity, fetching each from its provider once per injectMembers call.
 * BaseSunriseActivity.onCreate triggers it through the app component before those fields are used.
 * A null instance is rejected with a NullPointerException.
 */
package ch.sunrise.sunrisetv.activities;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseSunriseActivityMembersInjector implements MembersInjector<BaseSunriseActivity> {
    private final Provider<ch.sunrise.sunrisetv.prefs.Prefs> preferencesProvider;

    private final Provider<ch.sunrise.sunrisetv.prefs.session.SessionManager> navigatorProvider;

    public BaseSunriseActivityMembersInjector(Provider<ch.sunrise.sunrisetv.prefs.Prefs> preferencesProvider, Provider<ch.sunrise.sunrisetv.prefs.session.SessionManager> navigatorProvider) {
        this.preferencesProvider = preferencesProvider;
        this.navigatorProvider = navigatorProvider;
    }

    @Override
    public void injectMembers(BaseSunriseActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.preferences = this.preferencesProvider.get();
            instance.navigator = this.navigatorProvider.get();
        }
    }

    public static MembersInjector<BaseSunriseActivity> create(Provider<ch.sunrise.sunrisetv.prefs.Prefs> preferencesProvider, Provider<ch.sunrise.sunrisetv.prefs.session.SessionManager> navigatorProvider) {
        return new BaseSunriseActivityMembersInjector(preferencesProvider, navigatorProvider);
    }
}
