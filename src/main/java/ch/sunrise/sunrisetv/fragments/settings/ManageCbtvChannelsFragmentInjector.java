/*
 * Dagger members injector for ManageCbtvChannelsFragment. Each injectMembers call assigns a
 * repository taken from the provider to the fragment's package-private identityRepository field.
 */
package ch.sunrise.sunrisetv.fragments.settings;

import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ManageCbtvChannelsFragmentInjector
  implements MembersInjector<ManageCbtvChannelsFragment> {
  private final Provider<NetStreamIdentityBrokerRepository> repositoryProvider;

  public ManageCbtvChannelsFragmentInjector(Provider<NetStreamIdentityBrokerRepository> repositoryProvider) {
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<ManageCbtvChannelsFragment> create(
      Provider<NetStreamIdentityBrokerRepository> repositoryProvider) {
    return new ManageCbtvChannelsFragmentInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(ManageCbtvChannelsFragment instance) {
    // A null instance is rejected with an explicit NullPointerException before the provider is
    // asked for a repository.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.identityRepository = repositoryProvider.get();
  }
}
