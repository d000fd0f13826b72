/*
 * Sets the three injected fields of HomeActivity from its providers: preferences, navigator and
 * cellularRepository. The static create method builds the same object as the constructor.
 * injectMembers asks each provider for one value per call, so whether instances are shared between
 * activities depends on the providers. The first two fields are the ones
 * NavigationActivity_MembersInjector also sets, because HomeActivity inherits them.
 */
package ch.sunrise.sunrisetv.activities;

import ch.sunrise.sunrisetv.data.remote.cellular.CellularRepository;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.session.SessionManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class HomeActivity_MembersInjector implements MembersInjector<HomeActivity> {
    private final Provider<Prefs> preferencesProvider;

    /**
     * Supplies the SessionManager that ends up in the field named navigator.
     */
    private final Provider<SessionManager> navigatorProvider;

    private final Provider<CellularRepository> cellularRepositoryProvider;

    public HomeActivity_MembersInjector(Provider<Prefs> preferencesProvider,
                                        Provider<SessionManager> navigatorProvider,
                                        Provider<CellularRepository> cellularRepositoryProvider) {
        this.preferencesProvider = preferencesProvider;
        this.navigatorProvider = navigatorProvider;
        this.cellularRepositoryProvider = cellularRepositoryProvider;
    }

    public static MembersInjector<HomeActivity> create(Provider<Prefs> preferencesProvider,
                                                       Provider<SessionManager> navigatorProvider,
                                                       Provider<CellularRepository> cellularRepositoryProvider) {
        return new HomeActivity_MembersInjector(preferencesProvider, navigatorProvider, cellularRepositoryProvider);
    }

    @Override
    public void injectMembers(HomeActivity instance) {
        // A null instance is rejected before any provider is asked for a value.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.preferences = preferencesProvider.get();
        instance.navigator = navigatorProvider.get();
        instance.cellularRepository = cellularRepositoryProvider.get();
    }
}
