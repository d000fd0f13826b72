/*
 * Builds the query parameters for each call to the VOD web API and sends them as GET requests
 * through RequestSender. The caller's AsyncHttpResponseHandler receives the reply. Each public
 * method fills a fresh RequestParams, takes the base URL from the production flag, appends a fixed
 * endpoint path, logs the URL and sends. Every method returns at once, and results only reach the
 * handler.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import app.device.AppHelper;
import app.res.R;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ApiRequests 
{
	/**
	 * Parameter names and fixed values placed into the query strings built below.
	 */
	private static String userKeyParam 			= "wsUserKey";
	private static String tokenParam  			= "token";
	private static String uuidParam  			= "uuid";
	private static String streamTypeParam 		= "streamType";
	private static String widevineStreamValue   =  "dash_widevine";
	private static String dashStreamValue 		=  "dash";
	private static String deviceTypeParam 		= "deviceType";
	private static String androidDeviceValue 	= "Android";
	private static String watchTrackingParam 	= "watchTracking";
	private static String movieIdParam 			= "movieId";
	private static String portalLanguageParam 	= "portalLanguage";
	private static String deviceParam 			= "device";
	private static String movieLanguageParam 	= "movieLanguage";
	private static String cstIdParam 			= "cstId";
	private static String streamTypeKey 		= "streamType";
	private static String channelIdParam 		= "channelId";
 
	/**
	 * Chooses the production or development base URL from string resources; endpoint paths such as
	 * Movie/GetMovie are appended to it with no separator added.
	 */
	private static String getApiBaseUrl(final Context context) {
		if (AppHelper.isProduction(context)) {
			return context.getString(R.string.vod_api_base_url);
		}
		return context.getString(R.string.vod_api_base_url_dev);
	}
	
	/**
	 * Appends Tv to the base value, giving AndroidTv on a TV device and Android otherwise.
	 */
	private static String getDeviceTypeValue(final Context context) {
		return AppHelper.isAtvDevice(context) ? androidDeviceValue + "Tv" : androidDeviceValue;
	}
	
	/**
	 * Looks up the stream URL for a playback token. widevine selects dash_widevine instead of
	 * plain dash as the stream type, and deviceId is sent under the uuid name.
	 */
	public static void getMovieUrlByToken(final Context context, String token, String deviceId, boolean widevine, String wsUserKey, AsyncHttpResponseHandler responseHandler)
	{
		RequestParams params = new RequestParams();
	    
	    params.put(userKeyParam, 			wsUserKey);
	    params.put(tokenParam, 			token);
	    params.put(uuidParam, 			deviceId);
	    params.put(streamTypeParam, 		widevine ? widevineStreamValue : dashStreamValue);
	    params.put(deviceTypeParam, 		getDeviceTypeValue(context));
		
		logRequest(getApiBaseUrl(context) + "Movie/GetUrlByToken", params);
	    RequestSender.sendRequest(getApiBaseUrl(context) + "Movie/GetUrlByToken", params, responseHandler);
	}
	
	/**
	 * Same parameter set as the token lookup, but the event id is sent under the uuid name and the
	 * stream type is always dash.
	 */
	public static void getMovieUrlByEventToken(final Context context, String token, String eventId, String wsUserKey, AsyncHttpResponseHandler responseHandler)
	{
		RequestParams params = new RequestParams();
	    
	    params.put(userKeyParam, wsUserKey);
	    params.put(tokenParam,   token);
	    params.put(uuidParam,    eventId);
	    params.put(streamTypeParam, dashStreamValue);
	    params.put(deviceTypeParam, getDeviceTypeValue(context));
		
		logRequest(getApiBaseUrl(context) + "Movie/GetUrlByEventToken", params);
	    RequestSender.sendRequest(getApiBaseUrl(context) + "Movie/GetUrlByEventToken", params, responseHandler);
	}
	
	/**
	 * Fetches a channel by id, always asking for the dash stream type.
	 */
	public static void getChannel(final Context context, String channelId, String uuid, String wsUserKey, AsyncHttpResponseHandler responseHandler)
	{
		RequestParams params = new RequestParams();
	    
	    params.put(channelIdParam, channelId);
	    params.put(uuidParam, uuid);
	    params.put(streamTypeParam, dashStreamValue);
	    params.put(deviceTypeParam, getDeviceTypeValue(context));
	    params.put(userKeyParam, wsUserKey);
		
		logRequest(getApiBaseUrl(context) + "Movie/GetChannel", params);
	    RequestSender.sendRequest(getApiBaseUrl(context) + "Movie/GetChannel", params, responseHandler);
	}
	
	
	/**
	 * type is spliced into the path, so Init gives Player/InitWatchTracking1. The whole tracking
	 * object travels as one JSON string in the watchTracking query parameter.
	 */
	public static void sendWatchTracking(final Context context, String type, JSONObject watchTracking, AsyncHttpResponseHandler responseHandler)
	{
	    RequestParams params = new RequestParams();
	    params.put(watchTrackingParam, watchTracking.toString());
	    
	    logRequest(getApiBaseUrl(context) + "Player/" + type + "WatchTracking1", params);
	    RequestSender.sendRequest(getApiBaseUrl(context) + "Player/" + type + "WatchTracking1", params, responseHandler);
	}
	
	/**
	 * The movie id is sent as its decimal text, and the device type goes under the device name
	 * rather than deviceType.
	 */
	public static void getMovie(final Context context, int movieId, String lang, String wsUserKey, AsyncHttpResponseHandler responseHandler)
	{
		RequestParams params = new RequestParams();
	    
	    params.put(userKeyParam, wsUserKey);
	    params.put(movieIdParam, "" + movieId);
	    params.put(portalLanguageParam, lang);
	    params.put(deviceParam, 		getDeviceTypeValue(context));
		
		logRequest(getApiBaseUrl(context) + "Movie/GetMovie", params);
	    RequestSender.sendRequest(getApiBaseUrl(context) + "Movie/GetMovie", params, responseHandler);
	}
	
	/**
	 * Asks for a download URL with the Widevine stream type. movieLanguage is always fr, while
	 * lang only sets portalLanguage.
	 */
	public static void getDownloadableUrl(final Context context, int movieId, int cstId, String lang,  String wsUserKey, AsyncHttpResponseHandler responseHandler)
	{
		RequestParams params = new RequestParams();
	    
	    params.put(userKeyParam, wsUserKey);
	    params.put(movieIdParam, "" + movieId);
	    params.put(movieLanguageParam, "fr");
	    params.put(deviceParam, 		getDeviceTypeValue(context));
	    params.put(cstIdParam, "" + cstId);
	    params.put(portalLanguageParam, lang);
	    params.put(streamTypeKey, widevineStreamValue);
		
		logRequest(getApiBaseUrl(context) + "Movie/GetDownloadableUrl", params);
	    RequestSender.sendRequest(getApiBaseUrl(context) + "Movie/GetDownloadableUrl", params, responseHandler);
	}
	

	// Parameters carry user keys and tokens, so only the URL is logged
	private static void logRequest(String url, RequestParams params) {
		Log.i("myLog", url);
	}
}
