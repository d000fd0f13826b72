/*
 * Turns the cellular repository's raw HTTP responses into plain lists of channels and favourite
 * lists.
 */
package ch.sunrise.sunrisetv.data.remote.cellular;

import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.FavoriteChannelList;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import retrofit2.Response;

public class CellularChannelRepository {

	private final CellularRepository repository;

	public CellularChannelRepository(CellularRepository repository) {
		this.repository = repository;
	}

	public Observable<List<Channel>> getChannels() {
		return repository.getUserChannels()
			.map(response -> {
				if (response.isSuccessful()) {
					return response.body();
				}

				return new ArrayList<>();
			});
	}

	public Observable<List<FavoriteChannelList>> getFavoriteChannelLists() {
		return repository.getFavoriteChannels()
			.map(response -> {
				if (response.isSuccessful()) {
					return response.body();
				}

				return new ArrayList<>();
			});
	}

}
