/*
 * Sets the preferences and navigator fields of a NavigationActivity from two providers. create is
 * a static factory for the same constructor, and injectMembers asks each provider for one value on
 * every call and stores it in the matching field. A null instance is rejected with a
 * NullPointerException before either provider is used.
 */
package ch.sunrise.sunrisetv.activities;

import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.session.SessionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class NavigationActivity_MembersInjector implements MembersInjector<NavigationActivity> {
    private final Provider<Prefs> preferencesProvider;

    /**
     * Supplies the SessionManager that is stored in the field named navigator.
     */
    private final Provider<SessionManager> navigatorProvider;

    public NavigationActivity_MembersInjector(Provider<Prefs> preferencesProvider,
                                              Provider<SessionManager> navigatorProvider) {
        this.preferencesProvider = preferencesProvider;
        this.navigatorProvider = navigatorProvider;
    }

    public static MembersInjector<NavigationActivity> create(Provider<Prefs> preferencesProvider,
                                                             Provider<SessionManager> navigatorProvider) {
        return new NavigationActivity_MembersInjector(preferencesProvider, navigatorProvider);
    }

    @Override
    public void injectMembers(NavigationActivity instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.preferences = preferencesProvider.get();
        instance.navigator = navigatorProvider.get();
    }
}
