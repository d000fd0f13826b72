/*
 * Supplies FavoriteListEditFragment with its repository: injectMembers takes an instance from the
 * stored provider and writes it into the fragment's package-private repository field. A null
 * fragment is rejected with a NullPointerException before the provider is asked. The fragment
 * calls the app component's inject in onCreate, before any save or delete request can use the
 * field.
 */
package ch.sunrise.sunrisetv.fragments.settings;

import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class FavoriteListEditFragment_MembersInjector implements MembersInjector<FavoriteListEditFragment> {
  private final Provider<NetStreamIdentityBrokerRepository> repositoryProvider;

  public FavoriteListEditFragment_MembersInjector(Provider<NetStreamIdentityBrokerRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<FavoriteListEditFragment> create(Provider<NetStreamIdentityBrokerRepository> repositoryProvider) {
    return new FavoriteListEditFragment_MembersInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(FavoriteListEditFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.repository = repositoryProvider.get();
  }
}
