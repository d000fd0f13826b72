package ch.sunrise.sunrisetv.fragments.settings;

import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerRepository;

import d.b_2;

import g.a.a_2;

public final class FavoriteListsOverviewFragment_MembersInjector implements b_2<FavoriteListsOverviewFragment> {
  private final a_2<NetStreamIdentityBrokerRepository> repositoryProvider;

  public FavoriteListsOverviewFragment_MembersInjector(a_2<NetStreamIdentityBrokerRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static b_2<FavoriteListsOverviewFragment> create(a_2<NetStreamIdentityBrokerRepository> repositoryProvider) {
    return new FavoriteListsOverviewFragment_MembersInjector(repositoryProvider);
  }

  @Override
  public void a(FavoriteListsOverviewFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.repository = repositoryProvider.get();
  }
}
