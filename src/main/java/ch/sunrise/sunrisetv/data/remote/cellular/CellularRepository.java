/*
 * Pairs each endpoint URL built by Prefs with the matching CellularMiddlewareAPI request, so
 * callers never handle URLs. Most methods just look up the URL and return the request unexecuted.
 * Observables send their request when subscribed, and Calls when executed or enqueued. The two EPG
 * grid methods share one URL builder but differ in input: one formats a DateTime itself, while the
 * other takes the date string as given.
 */
package ch.sunrise.sunrisetv.data.remote.cellular;

import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.EPGChannelData;
import ch.sunrise.sunrisetv.model.EpgDetail;
import ch.sunrise.sunrisetv.model.FavoriteChannelList;
import ch.sunrise.sunrisetv.model.Feedback;
import ch.sunrise.sunrisetv.model.PvrStatus;
import ch.sunrise.sunrisetv.model.SubscriptionInfo;
import ch.sunrise.sunrisetv.prefs.DateFormats;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.util.TimeUtils;

import java.util.List;

import org.joda.time.DateTime;

import rx.Observable;

import retrofit2.Call;
import retrofit2.Response;

public final class CellularRepository {

	private final Prefs urlProvider;
	private final CellularMiddlewareAPI api;

	public CellularRepository(Prefs urlProvider, CellularMiddlewareAPI api) {
		this.urlProvider = urlProvider;
		this.api = api;
	}

	public Call<EPGChannelData> fetchEpgChannelDate(String channelId, DateTime date) {
		// The date is first passed through TimeUtils.toDisplayDay and then printed as an ISO date,
		// so the URL carries a day string rather than a timestamp.
		String formattedDate = TimeUtils.toDisplayDay(date).toString(DateFormats.isoDateFormat);
		String endpoint = urlProvider.getEpgGridDataUrl(channelId, formattedDate);

		return api.getEPGChannelDateData(endpoint);
	}

	public Observable<Response<SubscriptionInfo>> getSubscriptionInfo() {
		return api.getSubscriptionInfoRx(urlProvider.getSubscriptionInfoEndpointUrl());
	}

	public Observable<Response<List<Channel>>> getUserChannels() {
		return api.getUserChannelsRx(urlProvider.getChannelsEndpointUrl());
	}

	public Observable<Response<PvrStatus>> getPvrStatus(long broadcastId) {
		return api.getPvrStatusRx(urlProvider.getPvrStatusUrlForId(broadcastId));
	}

	public Observable<Response<EPGChannelData>> getEpgChannelData(String channelId, String from) {
		// from is inserted unchanged, so it must already be in the form that getEpgGridDataUrl
		// expects.
		String endpoint = urlProvider.getEpgGridDataUrl(channelId, from);
		return api.getEPGChannelDataRx(endpoint);
	}

	public Observable<Response<List<FavoriteChannelList>>> getFavoriteChannels() {
		String endpoint = urlProvider.getFavoriteChannelsListsUrl();
		return api.getFavoriteChannelsRx(endpoint);
	}

	public Observable<Response<EpgDetail>> getEpgDetail(long id) {
		return api.getEpgDetailRx(urlProvider.getEpgDetailUrlForBroadcast(id));
	}

	public Call<Void> sendFeedback(Feedback feedback) {
		return api.sendUserFeedback(urlProvider.getUserFeedbackUrl(), feedback);
	}

}
