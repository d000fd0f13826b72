/*
 * Sends every API call as a GET through one shared asynchronous HTTP client, with the params
 * encoded into the query string.
 */
package app.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

public class RequestSender 
{
	private static AsyncHttpClient client = new AsyncHttpClient();
	
	public static void sendRequest(String url, RequestParams params, AsyncHttpResponseHandler responseHandler)
	{
		// The sixty-second timeout is applied again on each call.
		client.setTimeout(60000);
		client.get(url, params, responseHandler);
	}
	
	
}
