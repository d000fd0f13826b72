/*
 * Reports playback progress for one movie to the watch-tracking endpoint. The constructor restores
 * ids from a cached JSON entry and sends Init. start, updatePosition and stop then record a
 * position and send Start, Update or Stop, each carrying the whole state from toJson. Each reply
 * is handled asynchronously and may overwrite the stored position and IP address, so
 * getCurrentPosition can return the server's value rather than the last one passed in. With an
 * empty cache entry nothing is sent, and the tracker stays uninitialized.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import app.device.AppHelper;

import com.loopj.android.http.AsyncHttpResponseHandler;
import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class WatchTracker {
	 
	private int 	userId; 
	private int 	vodId;
	private int		movieId;
	private int 	deviceId;
	private Context context;
	private String 	deviceKey;
	
	private long 	currentPosition; 
	private long 	fileDuration; 
	private String 	ipAddress;
	
	private boolean initialized = false;
	
	/**
	 * These are the device ids sent for phones and for TV devices.
	 */
	private static int phoneDeviceId 	= 19;
	private static int tvDeviceId 		= 29;
	private static String userIdKey		= "IdUser";
	private static String vodIdKey		= "IdVod";
	private static String movieIdKey	= "IdMovie";
	private static String deviceIdKey	= "IdDevice";
	private static String cstIdKey		= "CstId";
	private static String vodIdJsonKey		= "VodId";
	private static String deviceIdJsonKey	= "DeviceId";
	private static String movIdKey			= "MovId";
	private static String positionKey		= "CurrentPosition"; 
	private static String durationKey		= "FileDuration";
	private static String deviceKeyKey      = "DeviceKey";
	private static String ipKey				= "Ip";
	private static String watchTrackingKey  = "WatchTracking";
	
	/**
	 * If the entry is not valid JSON, the parse error is swallowed. The empty object then makes
	 * the first getInt throw JSONException, which escapes the constructor.
	 */
	public WatchTracker(final Context context, String wsTrackingCacheEntry, String deviceKey) throws JSONException 
	{
		this.initialized = false;
		this.context = context;
		this.movieId = -1;
		
		if (wsTrackingCacheEntry.length() > 0)
		{
			JSONObject cachedTracking = new JSONObject();
			
			try
			{
				cachedTracking = new JSONObject(wsTrackingCacheEntry);
			}
			catch (JSONException e) {};
			
			userId   = cachedTracking.getInt(userIdKey);
			vodId	 = cachedTracking.getInt(vodIdKey);
			deviceId = cachedTracking.getInt(deviceIdKey);
			movieId  = cachedTracking.getInt(movieIdKey);

			this.deviceKey = deviceKey;
			// The cached device id is replaced here, by 29 on a TV device or 19 otherwise.
			deviceId = AppHelper.isAtvDevice(context) ? tvDeviceId : phoneDeviceId;
			sendTracking("Init");
			// Set once Init has been queued, not when its reply arrives.
			this.initialized = true;
        }
	}
	
	public boolean isInitialized()
	{
		return this.initialized;
	}
	
	/**
	 * userId is written under CstId, and ipAddress is null until a successful reply supplies one.
	 * A JSON error is ignored, and the object built so far is returned.
	 */
	public JSONObject toJson()
	{
		JSONObject json = new JSONObject();
		
		try
		{
			json.put(cstIdKey, 			  	userId);
			json.put(vodIdJsonKey, 			vodId);
			json.put(deviceIdJsonKey,	   	deviceId);
			json.put(movIdKey,				movieId);
			json.put(positionKey,			currentPosition);
			json.put(durationKey,           fileDuration);
			json.put(deviceKeyKey,		    deviceKey);
			json.put(ipKey,				    ipAddress);
		}
		catch (JSONException e) {};
		
		return json;
	}
	
	public long getCurrentPosition()
	{
		return currentPosition;
	}

	public void updatePosition(long currentPosition) 
	{
		this.currentPosition = currentPosition;
		sendTracking("Update");
	}

	public void start(long startPosition, long fileDuration)
	{
		// Start positions below 10000 are reset to zero, so 4000 is sent as 0 and 15000 as 15000.
		this.currentPosition = startPosition < 10000 ? 0 : startPosition;
		this.fileDuration = fileDuration;
		sendTracking("Start");
	}

	public void stop(long currentPosition) 
	{
		this.currentPosition = currentPosition;
		sendTracking("Stop");
	}
	
	private void applyResponse(JSONObject json) throws JSONException
	{
		// Expects WatchTracking holding Ip and CurrentPosition; a missing key throws, and the
		// caller drops the error.
		JSONObject watchTracking = json.getJSONObject(watchTrackingKey);
		
		this.ipAddress = watchTracking.getString(ipKey);
		this.currentPosition = watchTracking.getLong(positionKey);
	}
	
    private void sendTracking(String type) 
    {
    	ApiRequests.sendWatchTracking(context, type, toJson(), new AsyncHttpResponseHandler() 
    	{
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) 
            {        
                // Decoded with the platform default charset. A JSON error is dropped silently, so
                // a reply without WatchTracking leaves the state unchanged.
                String responseString = new String(response);
                
    			try 
    			{
					JSONObject json = new JSONObject(responseString);
					applyResponse(json);
				} 
    			catch (JSONException e) {}
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) 
            {
            	// A failure is only logged; the next send carries the full state again.
            	Log.e("Error WatchTracking", "-");
            }
        });
    }
}
