/*
 * Dagger members injector that fills EpgFragment's channelRepository and epgApi fields from two
 * providers. create returns a new injector for those providers, and injectMembers calls get() on
 * each provider every time it injects.
 */
package ch.sunrise.sunrisetv.fragments;

import ch.sunrise.sunrisetv.data.remote.cellular.CellularChannelRepository;
import ch.sunrise.sunrisetv.data.remote.cellular.CellularRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EpgFragmentMembersInjector
				implements MembersInjector<EpgFragment> {
  private final Provider<CellularChannelRepository> backendProvider;
  private final Provider<CellularRepository> epgApiProvider;

  public EpgFragmentMembersInjector(
      Provider<CellularChannelRepository> backendProvider,
      Provider<CellularRepository> epgApiProvider) {

    this.backendProvider = backendProvider;
    this.epgApiProvider = epgApiProvider;
  }

  public static MembersInjector<EpgFragment> create(
      Provider<CellularChannelRepository> backendProvider,
      Provider<CellularRepository> epgApiProvider) {
      return new EpgFragmentMembersInjector(backendProvider, epgApiProvider);
  }

  @Override
  public void injectMembers(EpgFragment instance) {
    // A null target is rejected with a NullPointerException before any provider is called.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.channelRepository = backendProvider.get();
    instance.epgApi = epgApiProvider.get();
  }
}
