package ch.sunrise.sunrisetv.fragments.settings;

import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerRepository;

import d.b_2;

import g.a.a_2;

public final class ManageCbtvChannelsFragmentInjector
  implements b_2<ManageCbtvChannelsFragment> {
  private final a_2<NetStreamIdentityBrokerRepository> repositoryProvider;

  public ManageCbtvChannelsFragmentInjector(a_2<NetStreamIdentityBrokerRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static b_2<ManageCbtvChannelsFragment> create(
      a_2<NetStreamIdentityBrokerRepository> repositoryProvider) {
    return new ManageCbtvChannelsFragmentInjector(repositoryProvider);
  }

  @Override
  public void a(ManageCbtvChannelsFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.identityRepository = repositoryProvider.get();
  }
}
