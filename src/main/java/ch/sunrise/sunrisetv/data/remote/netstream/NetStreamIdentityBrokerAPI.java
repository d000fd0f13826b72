/*
 * Retrofit interface for the identity broker. Every request takes a complete @Url and has no body,
 * so all parameters, including list names and channel IDs, travel in the URL path. Results are
 * wrapped in Response, so HTTP error statuses reach subscribers as items.
 */
package ch.sunrise.sunrisetv.data.remote.netstream;

import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.FavoriteChannelList;
import ch.sunrise.sunrisetv.model.PvrDeleteAsset;
import ch.sunrise.sunrisetv.model.PvrScheduleAsset;
import ch.sunrise.sunrisetv.model.thinkanalytics.Stream;

import java.util.List;

import rx.Observable;

import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface NetStreamIdentityBrokerAPI {

	@GET
	Observable<Response<List<FavoriteChannelList>>> getUserFavoriteLists(@Url String url);

	@DELETE
	Observable<Response<Void>> deleteUserFavoriteChannelList(@Url String url);

	@POST
	Observable<Response<FavoriteChannelList>> createUserFavoriteChannelList(@Url String url);

	@PUT
	Observable<Response<Void>> updateUserFavoriteChannelLIst(@Url String url);

	@GET
	Observable<Response<Stream>> getTokenizedStreamUrl(@Url String url);

	@POST
	Observable<Response<Void>> setChannelActivation(@Url String url);

	@GET
	Observable<Response<List<Channel>>> getUserChannels(@Url String url);

	@POST
	Observable<Response<PvrScheduleAsset>> postPvrRecording(@Url String url);

	@DELETE
	Observable<Response<PvrDeleteAsset>> deletePvrRecording(@Url String url);

}
