/*
 * Dagger members injector for LiveTvFragment2. create wraps three providers in a new injector, and
 * injectMembers takes one object from each provider and assigns it to the fragment's channel
 * repository, EPG repository and preferences fields. A null target is rejected before any provider
 * is used.
 */
package ch.sunrise.sunrisetv.fragments;

import ch.sunrise.sunrisetv.data.remote.cellular.CellularChannelRepository;
import ch.sunrise.sunrisetv.data.remote.cellular.CellularRepository;
import ch.sunrise.sunrisetv.prefs.Prefs;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LiveTvFragmentMembersInjector implements MembersInjector<LiveTvFragment2> {
  private final Provider<CellularChannelRepository> apiProvider;
  private final Provider<CellularRepository> broadcastApiProvider;
  private final Provider<Prefs> preferencesProvider;

  public LiveTvFragmentMembersInjector(
      Provider<CellularChannelRepository> apiProvider,
      Provider<CellularRepository> broadcastApiProvider,
      Provider<Prefs> preferencesProvider) {
    this.apiProvider = apiProvider;
    this.broadcastApiProvider = broadcastApiProvider;
    this.preferencesProvider = preferencesProvider;
  }

  public static MembersInjector<LiveTvFragment2> create(
      Provider<CellularChannelRepository> apiProvider,
      Provider<CellularRepository> broadcastApiProvider,
      Provider<Prefs> preferencesProvider) {
    return new LiveTvFragmentMembersInjector(apiProvider, broadcastApiProvider, preferencesProvider);
  }

  @Override
  public void injectMembers(LiveTvFragment2 instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.channelRepository = apiProvider.get();
    instance.broadcastApi = broadcastApiProvider.get();
    instance.preferences = preferencesProvider.get();
  }
}
