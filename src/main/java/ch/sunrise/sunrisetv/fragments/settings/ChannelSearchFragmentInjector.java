/*
 * A Dagger members injector for ChannelSearchFragment. On injectMembers it assigns the repository
 * from its provider to the fragment's package-private repository field.
 */
package ch.sunrise.sunrisetv.fragments.settings;

import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ChannelSearchFragmentInjector implements MembersInjector<ChannelSearchFragment> {
  private final Provider<NetStreamIdentityBrokerRepository> repositoryProvider;

  public ChannelSearchFragmentInjector(Provider<NetStreamIdentityBrokerRepository> repositoryProvider) {  
    this.repositoryProvider = repositoryProvider;
  }

  public static MembersInjector<ChannelSearchFragment> create(Provider<NetStreamIdentityBrokerRepository> repositoryProvider) {  
      return new ChannelSearchFragmentInjector(repositoryProvider);
  }

  @Override
  public void injectMembers(ChannelSearchFragment instance) {  
    // A null fragment fails at once with a clear message instead of a bare dereference error.
    if (instance == null) {  
      throw new NullPointerException("Cannot inject members into a null reference");  
    }  
    instance.repository = repositoryProvider.get();  
  }
}
