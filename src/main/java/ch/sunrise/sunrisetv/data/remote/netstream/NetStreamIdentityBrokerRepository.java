package ch.sunrise.sunrisetv.data.remote.netstream;

import android.text.TextUtils;

import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.FavoriteChannelList;
import ch.sunrise.sunrisetv.model.PvrDeleteAsset;
import ch.sunrise.sunrisetv.model.PvrScheduleAsset;
import ch.sunrise.sunrisetv.model.thinkanalytics.Stream;
import ch.sunrise.sunrisetv.prefs.Prefs;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

import retrofit2.Response;
import retrofit2.http.Url;

/**
 * Implements the identity broker API by passing each call straight to the injected Retrofit
 * instance. It adds helper methods that build the URLs from Prefs and domain objects. The
 * constructor is package-private, so outside this package instances come from
 * NetStreamIdentityBrokerRepositoryFactory.
 */
public class NetStreamIdentityBrokerRepository implements NetStreamIdentityBrokerAPI {

	private final NetStreamIdentityBrokerAPI api;
	private Prefs urlProvider;

	NetStreamIdentityBrokerRepository(Prefs urlProvider, NetStreamIdentityBrokerAPI api) {
		this.urlProvider = urlProvider;
		this.api = api;
	}

	@Override
	public Observable<Response<List<FavoriteChannelList>>> getUserFavoriteLists(@Url String url) {
		return api.getUserFavoriteLists(url);
	}

	@Override
	public Observable<Response<Void>> deleteUserFavoriteChannelList(@Url String url) {
		return api.deleteUserFavoriteChannelList(url);
	}

	@Override
	public Observable<Response<FavoriteChannelList>> createUserFavoriteChannelList(@Url String url) {
		return api.createUserFavoriteChannelList(url);
	}

	@Override
	public Observable<Response<Void>> updateUserFavoriteChannelLIst(@Url String url) {
		return api.updateUserFavoriteChannelLIst(url);
	}

	@Override
	public Observable<Response<Stream>> getTokenizedStreamUrl(@Url String url) {
		return api.getTokenizedStreamUrl(url);
	}


	@Override
	public Observable<Response<Void>> setChannelActivation(@Url String url) {
		return api.setChannelActivation(url);
	}

	@Override
	public Observable<Response<List<Channel>>> getUserChannels(@Url String url) {
		return api.getUserChannels(url);
	}

	/**
	 * Unlike the override above, this method takes its endpoint from Prefs.
	 */
	public Observable<Response<List<Channel>>> getUserChannelList() {
		String endpoint = urlProvider.getIdentityBrokerChannelsUrl();
		return api.getUserChannels(endpoint);
	}

	@Override
	public Observable<Response<PvrScheduleAsset>> postPvrRecording(@Url String url) {
		return api.postPvrRecording(url);
	}

	@Override
	public Observable<Response<PvrDeleteAsset>> deletePvrRecording(@Url String url) {
		return api.deletePvrRecording(url);
	}

	public Observable<List<FavoriteChannelList>> getFavoriteChannelLists() {
		String url = urlProvider.getIdentityBrokerFavoritesUrl();

		// A non-success status maps to an empty list, while transport failures still surface as
		// errors.
		return api.getUserFavoriteLists(url).map(response -> {
			if (response.isSuccessful()) {
				return response.body();
			}
			return new ArrayList<>();
		});
	}

	public Observable<Response<Void>> updateFavoriteChannelList(FavoriteChannelList list) {
		// The list ID, name and comma-joined channel IDs are appended as path segments. For
		// example, ID 7, name Sport and channels [3, 5] give base + "7/Sport/3,5". No separator is
		// added after the base, so it has to end with one.
		String url = urlProvider.getIdentityBrokerFavoritesUrl()
			+ list.getListID()
			+ "/" + list.getListName()
			+ "/" + TextUtils.join(",", list.getChannelIDs());
		return api.updateUserFavoriteChannelLIst(url);
	}

	public Observable<Response<Void>> deleteFavoriteChannelList(long favoriteListId) {
		String url = urlProvider.getIdentityBrokerFavoritesUrl() + favoriteListId;
		return api.deleteUserFavoriteChannelList(url);
	}

	public Observable<Response<FavoriteChannelList>> createFavoriteChannelList(FavoriteChannelList list) {
		// Same layout as the update URL but without a list ID, since the server assigns one. For
		// example, name Sport and channels [3, 5] give base + "Sport/3,5".
		String url = urlProvider.getIdentityBrokerFavoritesUrl() + list.getListName() + "/" + TextUtils.join(",", list.getChannelIDs());
		return api.createUserFavoriteChannelList(url);
	}

	public Observable<Response<Void>> activateChannels(List<Channel> channels, boolean activate) {
		StringBuilder channelIds = new StringBuilder();

		// Builds a comma-separated ID string, with a comma only before the second and later
		// entries. For example, channels 4, 9 and 12 give "4,9,12", and an empty list gives "".
		for (int i = 0; i < channels.size(); i++) {
			if (i > 0) {
				channelIds.append(",");
			}

			channelIds.append(channels.get(i).getChannelId());
		}

		String url = urlProvider.getComeBackTvChannelActivationUrl(channelIds.toString(), activate);

		return api.setChannelActivation(url);
	}

}
