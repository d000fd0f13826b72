/*
 * Sets the three injected fields of a SplashActivity (prefs, cellularRepository and
 * sessionManager) from the providers given at construction. Each injectMembers call takes one
 * value from every provider.
 */
package ch.sunrise.sunrisetv.activities;

import ch.sunrise.sunrisetv.data.remote.cellular.CellularRepository;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.session.SessionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SplashActivity_MembersInjector implements MembersInjector<SplashActivity> {
    private final Provider<Prefs> prefsProvider;

    private final Provider<CellularRepository> cellularRepositoryProvider;

    private final Provider<SessionManager> sessionManagerProvider;

    public SplashActivity_MembersInjector(Provider<Prefs> prefsProvider,
                                          Provider<CellularRepository> cellularRepositoryProvider,
                                          Provider<SessionManager> sessionManagerProvider) {
        this.prefsProvider = prefsProvider;
        this.cellularRepositoryProvider = cellularRepositoryProvider;
        this.sessionManagerProvider = sessionManagerProvider;
    }

    /**
     * Static factory that does the same as the constructor, taking the providers in the same
     * order.
     */
    public static MembersInjector<SplashActivity> create(Provider<Prefs> prefsProvider,
                                                         Provider<CellularRepository> cellularRepositoryProvider,
                                                         Provider<SessionManager> sessionManagerProvider) {
        return new SplashActivity_MembersInjector(prefsProvider, cellularRepositoryProvider, sessionManagerProvider);
    }

    @Override
    public void injectMembers(SplashActivity instance) {
        // A null target is rejected before any provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.prefs = prefsProvider.get();
        instance.cellularRepository = cellularRepositoryProvider.get();
        instance.sessionManager = sessionManagerProvider.get();
    }
}
