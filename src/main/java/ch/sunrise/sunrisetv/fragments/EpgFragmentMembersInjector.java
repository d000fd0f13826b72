package ch.sunrise.sunrisetv.fragments;

import ch.sunrise.sunrisetv.data.remote.cellular.CellularChannelRepository;
import ch.sunrise.sunrisetv.data.remote.cellular.CellularRepository;

import d.b_2;

import g.a.a_2;

public final class EpgFragmentMembersInjector
				implements b_2<EpgFragment> {
  private final a_2<CellularChannelRepository> backendProvider;
  private final a_2<CellularRepository> epgApiProvider;

  public EpgFragmentMembersInjector(
      a_2<CellularChannelRepository> backendProvider,
      a_2<CellularRepository> epgApiProvider) {

    this.backendProvider = backendProvider;
    this.epgApiProvider = epgApiProvider;
  }

  public static b_2<EpgFragment> create(
      a_2<CellularChannelRepository> backendProvider,
      a_2<CellularRepository> epgApiProvider) {
      return new EpgFragmentMembersInjector(backendProvider, epgApiProvider);
  }

  @Override
  public void a(EpgFragment instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.channelRepository = backendProvider.get();
    instance.epgApi = epgApiProvider.get();
  }
}
