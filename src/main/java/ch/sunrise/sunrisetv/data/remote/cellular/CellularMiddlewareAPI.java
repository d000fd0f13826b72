package ch.sunrise.sunrisetv.data.remote.cellular;

import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.EPGChannelData;
import ch.sunrise.sunrisetv.model.EpgDetail;
import ch.sunrise.sunrisetv.model.FavoriteChannelList;
import ch.sunrise.sunrisetv.model.Feedback;
import ch.sunrise.sunrisetv.model.PvrStatus;
import ch.sunrise.sunrisetv.model.SubscriptionInfo;

import java.util.List;

import rx.Observable;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface CellularMiddlewareAPI {

	/**
	 * A Call does nothing until it is executed or enqueued. The Rx methods wrap Response, so
	 * non-2xx codes arrive as values rather than errors.
	 */
	@GET
	Call<EPGChannelData> getEPGChannelDateData(@Url String url);

	@GET
	Observable<Response<List<Channel>>> getUserChannelsRx(@Url String url);

	@GET
	Observable<Response<EPGChannelData>> getEPGChannelDataRx(@Url String url);

	@GET
	Observable<Response<List<FavoriteChannelList>>> getFavoriteChannelsRx(@Url String url);

	@GET
	Observable<Response<EpgDetail>> getEpgDetailRx(@Url String url);

	@GET
	Observable<Response<PvrStatus>> getPvrStatusRx(@Url String url);

	@GET
	Observable<Response<SubscriptionInfo>> getSubscriptionInfoRx(@Url String url);

	@POST
	Call<Void> sendUserFeedback(@Url String url, @Body Feedback feedback);

}
