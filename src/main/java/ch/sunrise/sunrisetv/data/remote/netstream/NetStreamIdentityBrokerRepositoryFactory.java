package ch.sunrise.sunrisetv.data.remote.netstream;

import ch.sunrise.sunrisetv.prefs.Prefs;

import g.a.a_2;

public final class NetStreamIdentityBrokerRepositoryFactory implements d.c.b_2<NetStreamIdentityBrokerRepository> {

	private final a_2<Prefs> urlProvider;
	private final a_2<NetStreamIdentityBrokerAPI> api;

	public NetStreamIdentityBrokerRepositoryFactory(a_2<Prefs> urlProvider, a_2<NetStreamIdentityBrokerAPI> api) {
		this.urlProvider = urlProvider;
		this.api = api;
	}

	public static d.c.b_2<NetStreamIdentityBrokerRepository> create(a_2<Prefs> urlProvider, a_2<NetStreamIdentityBrokerAPI> api) {
		return new NetStreamIdentityBrokerRepositoryFactory(urlProvider, api);
	}

	@Override
	public NetStreamIdentityBrokerRepository get() {
		return new NetStreamIdentityBrokerRepository(urlProvider.get(), api.get());
	}
}
