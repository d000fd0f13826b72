package ch.sunrise.sunrisetv.data.remote.netstream;

import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.FavoriteChannelList;
import ch.sunrise.sunrisetv.model.PvrDeleteAsset;
import ch.sunrise.sunrisetv.model.PvrScheduleAsset;
import ch.sunrise.sunrisetv.model.thinkanalytics.Stream;

import java.util.List;

import l.e_2;

import retrofit2.Response;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Url;

public interface NetStreamIdentityBrokerAPI {

	@GET
	e_2<Response<List<FavoriteChannelList>>> getUserFavoriteLists(@Url String url);

	@DELETE
	e_2<Response<Void>> deleteUserFavoriteChannelList(@Url String url);

	@POST
	e_2<Response<FavoriteChannelList>> createUserFavoriteChannelList(@Url String url);

	@PUT
	e_2<Response<Void>> updateUserFavoriteChannelLIst(@Url String url);

	@GET
	e_2<Response<Stream>> getTokenizedStreamUrl(@Url String url);

	@POST
	e_2<Response<Void>> setChannelActivation(@Url String url);

	@GET
	e_2<Response<List<Channel>>> getUserChannels(@Url String url);

	@POST
	e_2<Response<PvrScheduleAsset>> postPvrRecording(@Url String url);

	@DELETE
	e_2<Response<PvrDeleteAsset>> deletePvrRecording(@Url String url);

}
