/*
 * Sets the Prefs dependency into the urlBuilder field of a SearchActivity, taking one value from
 * the provider on each injectMembers call.
 */
package ch.sunrise.sunrisetv.activities;

import ch.sunrise.sunrisetv.prefs.Prefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SearchActivity_MembersInjector implements MembersInjector<SearchActivity> {
    private final Provider<Prefs> urlBuilderProvider;

    public SearchActivity_MembersInjector(Provider<Prefs> urlBuilderProvider) {
        this.urlBuilderProvider = urlBuilderProvider;
    }

    public static MembersInjector<SearchActivity> create(Provider<Prefs> urlBuilderProvider) {
        return new SearchActivity_MembersInjector(urlBuilderProvider);
    }

    @Override
    public void injectMembers(SearchActivity instance) {
        // A null target is rejected with NullPointerException before the provider is asked for
        // anything.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        instance.urlBuilder = urlBuilderProvider.get();
    }
}
