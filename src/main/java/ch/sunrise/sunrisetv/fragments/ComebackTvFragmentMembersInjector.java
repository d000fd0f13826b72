/*
 * Dagger MembersInjector for RecordingsFragment. On each injectMembers call it takes one value
 * from each of its two providers and writes them into the fragment's fields.
 */
package ch.sunrise.sunrisetv.fragments;

import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerRepository;
import ch.sunrise.sunrisetv.prefs.Prefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ComebackTvFragmentMembersInjector implements MembersInjector<RecordingsFragment> {
    private final Provider<NetStreamIdentityBrokerRepository> identityRepositoryProvider;
    private final Provider<Prefs> sessionProvider;

    public ComebackTvFragmentMembersInjector(
            Provider<NetStreamIdentityBrokerRepository> identityRepositoryProvider,
            Provider<Prefs> sessionProvider) {
        this.identityRepositoryProvider = identityRepositoryProvider;
        this.sessionProvider = sessionProvider;
    }

    public static MembersInjector<RecordingsFragment> create(
            Provider<NetStreamIdentityBrokerRepository> identityRepositoryProvider,
            Provider<Prefs> sessionProvider) {

        return new ComebackTvFragmentMembersInjector(
                identityRepositoryProvider,
                sessionProvider);
    }

    @Override
    public void injectMembers(RecordingsFragment instance) {
        // A null instance throws before either provider is used.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            // The identity repository provider fills netStreamRepository, and the Prefs provider
            // fills pvrRepository.
            instance.netStreamRepository = identityRepositoryProvider.get();
            instance.pvrRepository = sessionProvider.get();
        }
    }
}
