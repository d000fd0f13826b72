package ch.sunrise.sunrisetv.rights;

import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.prefs.Prefs;

import scoped.b_2;

import g.a.a_2;

public final class PermissionWatcherFactory implements b_2<PermissionWatcher> {

    private final a_2<SunriseTvApplication> appProvider;
    private final a_2<Prefs> prefsProvider;

    public PermissionWatcherFactory(a_2<SunriseTvApplication> appProvider, a_2<Prefs> prefsProvider) {
        this.appProvider = appProvider;
        this.prefsProvider = prefsProvider;
    }

    public static b_2<PermissionWatcher> create(
            a_2<SunriseTvApplication> appProvider, a_2<Prefs> prefsProvider) {
        return new PermissionWatcherFactory(appProvider, prefsProvider);
    }

    @Override
    public PermissionWatcher get() {
        return new PermissionWatcher(appProvider.get(), prefsProvider.get());
    }
}
