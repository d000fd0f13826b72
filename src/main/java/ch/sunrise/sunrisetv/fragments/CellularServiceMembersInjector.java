/*
 * Dagger members injector for TvGuideFragment that sets the fragment's channelRepository field
 * from a CellularChannelRepository provider, and rejects a null target with a
 * NullPointerException.
 */
package ch.sunrise.sunrisetv.fragments;

import ch.sunrise.sunrisetv.data.remote.cellular.CellularChannelRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class CellularServiceMembersInjector implements MembersInjector<TvGuideFragment> {
  private final Provider<CellularChannelRepository> provider;

  public CellularServiceMembersInjector(Provider<CellularChannelRepository> provider) {
    this.provider = provider;
  }

  public static MembersInjector<TvGuideFragment> create(Provider<CellularChannelRepository> provider) {
    return new CellularServiceMembersInjector(provider);
  }

  @Override
  public void injectMembers(TvGuideFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // provider.get() is called on every injection, so whether fragments share one repository
    // depends on how that provider is bound.
    instance.channelRepository = provider.get();
  }
}
