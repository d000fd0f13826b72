/*
 * Dagger members injector that, on each injectMembers call, fills the apiService field of an
 * EpgChannelFragment with a CellularRepository taken from the stored Provider.
 */
package ch.sunrise.sunrisetv.fragments;

import ch.sunrise.sunrisetv.data.remote.cellular.CellularRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CellularFragmentInjector implements MembersInjector<EpgChannelFragment> {
    private final Provider<CellularRepository> cellularProvider;

    public CellularFragmentInjector(Provider<CellularRepository> cellularProvider) {
        this.cellularProvider = cellularProvider;
    }

    public static MembersInjector<EpgChannelFragment> create(Provider<CellularRepository> cellularProvider) {
        return new CellularFragmentInjector(cellularProvider);
    }

    @Override
    public void injectMembers(EpgChannelFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // get() is called on every injection, so each fragment receives whatever the provider
            // supplies at that moment.
            instance.apiService = cellularProvider.get();
        }
    }
}
