package ch.sunrise.sunrisetv.data.remote.netstream;

import ch.sunrise.sunrisetv.prefs.Prefs;

import javax.inject.Provider;

/**
 * Dependency-injection factory that builds the identity broker repository from its two providers.
 */
public final class NetStreamIdentityBrokerRepositoryFactory implements dagger.internal.Factory<NetStreamIdentityBrokerRepository> {

	private final Provider<Prefs> urlProvider;
	private final Provider<NetStreamIdentityBrokerAPI> api;

	public NetStreamIdentityBrokerRepositoryFactory(Provider<Prefs> urlProvider, Provider<NetStreamIdentityBrokerAPI> api) {
		this.urlProvider = urlProvider;
		this.api = api;
	}

	public static dagger.internal.Factory<NetStreamIdentityBrokerRepository> create(Provider<Prefs> urlProvider, Provider<NetStreamIdentityBrokerAPI> api) {
		return new NetStreamIdentityBrokerRepositoryFactory(urlProvider, api);
	}

	@Override
	public NetStreamIdentityBrokerRepository get() {
		// Each get resolves both providers again and returns a new repository, so instances are
		// not shared unless the caller scopes them.
		return new NetStreamIdentityBrokerRepository(urlProvider.get(), api.get());
	}
}
