package ch.sunrise.sunrisetv.fragments.settings;

import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerRepository;

import d.b_2;

import g.a.a_2;

public final class FavoriteListEditFragment_MembersInjector implements b_2<FavoriteListEditFragment> {
  private final a_2<NetStreamIdentityBrokerRepository> repositoryProvider;

  public FavoriteListEditFragment_MembersInjector(a_2<NetStreamIdentityBrokerRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static b_2<FavoriteListEditFragment> create(a_2<NetStreamIdentityBrokerRepository> repositoryProvider) {
    return new FavoriteListEditFragment_MembersInjector(repositoryProvider);
  }

  @Override
  public void a(FavoriteListEditFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.repository = repositoryProvider.get();
  }
}
