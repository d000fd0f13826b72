/*
 * Dagger factory that builds a new PermissionWatcher on each get(). It reads the application and
 * Prefs from their providers at that moment, not at construction. create() is a static shortcut
 * for the constructor.
 */
package ch.sunrise.sunrisetv.rights;

import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.prefs.Prefs;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PermissionWatcherFactory implements Factory<PermissionWatcher> {

    private final Provider<SunriseTvApplication> appProvider;
    private final Provider<Prefs> prefsProvider;

    public PermissionWatcherFactory(Provider<SunriseTvApplication> appProvider, Provider<Prefs> prefsProvider) {
        this.appProvider = appProvider;
        this.prefsProvider = prefsProvider;
    }

    public static Factory<PermissionWatcher> create(
            Provider<SunriseTvApplication> appProvider, Provider<Prefs> prefsProvider) {
        return new PermissionWatcherFactory(appProvider, prefsProvider);
    }

    @Override
    public PermissionWatcher get() {
        return new PermissionWatcher(appProvider.get(), prefsProvider.get());
    }
}
