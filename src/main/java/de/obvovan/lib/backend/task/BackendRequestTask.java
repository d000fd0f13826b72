/*
 * Runs one backend HTTP request on a background thread and turns its payload into a ResponseBase
 * that is handed to a callback. A subclass supplies parseStream, parseJson and
 * createErrorResponse, and the setters set URL, method, headers, body and cache flags before
 * execution. doInBackground passes all of that to CellularBackend in a single request call. It
 * sends a JSONObject payload to parseJson and an InputStream payload to parseStream, then copies
 * the metadata and response headers onto the result. If parsing failed and no error code is set
 * yet, the result is marked INVALID_DATA and its cache entry is deleted; onPostExecute then
 * delivers the result.
 */
package de.obvovan.lib.backend.task;

import android.content.Context;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Base64;

import de.obvovan.lib.backend.BackendError;
import de.obvovan.lib.backend.BackendError.ErrorType;
import de.obvovan.lib.backend.CellularBackend;
import de.obvovan.lib.backend.CellularBackend.ContentType;
import de.obvovan.lib.backend.CellularBackend.HttpMethod;
import de.obvovan.lib.backend.CellularBackend.RequestBody;
import de.obvovan.lib.backend.CellularBackend.ResultFormat;
import de.obvovan.lib.backend.feedcache.FeedCache;
import de.obvovan.lib.backend.response.FailedResponse;
import de.obvovan.lib.backend.response.PayloadResponse;
import de.obvovan.lib.backend.response.ResponseBase;
import de.obvovan.lib.backend.response.StreamResponse;
import de.obvovan.lib.backend.util.Checks;

import callbacks.ResponseCallback;
import de.obvovan.lib.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask used by the backend for all requests. Should be extended to implement more specific request behaviour
 */
public abstract class BackendRequestTask extends AsyncTask<Boolean, Void, ResponseBase> {

    /**
     * The request URL
     */
    private String url;

    /**
     * The request headers
     */
    private Map<String, String> headers;

    /**
     * The credentials/payload
     */
    private RequestBody credentials;

    /**
     * The auth header for HTTP basic auth
     */
    private String authHeader;

    /**
     * The user agent for the request
     */
    private String requestBody = "";

    /**
     * The session ID
     */
    private String sessionId;

    /**
     * The session token
     */
    private String token;

    /**
     * Whether the feed-cache should be used
     */
    private boolean useCache;

    /**
     * Whether storing results in the cache is enabled
     */
    private boolean cacheEnabled;

    /**
     * Whether the cache should be ignored ( if possible )
     */
    private boolean forceRefresh;

    /**
     * Whether the stream should be closed after parsing
     */
    private boolean closeStream = true;

    /**
     * The buffer size used by the backend
     */
    private int bufferSize = 8192;

    /**
     * The HTTP Method
     */
    private HttpMethod method;

    /**
     * The requested output format
     */
    private ResultFormat responseFormat;

    /**
     * Whether the task should report an error if any occour
     */
    private boolean reportErrors;

    /**
     * Whether redirects should be followed
     */
    private boolean followRedirects = false;

    /**
     * Whether the request should be retried on failure
     */
    private boolean retryOnFailure = true;

    /**
     * The application context
     */
    protected Context context;

    /**
     * The callback to execute once the request has finished
     */
    protected ResponseCallback<ResponseBase> callback;

    /**
     *
     * @param context The application context
     * @param url The request URL
     * @param callback The callback to execute once the request has finished
     */
    public BackendRequestTask ( Context context, String url, ResponseCallback<ResponseBase> callback ) {

        // Passes null for username and password, so no basic auth header is built.
        this( context, url, null, null, callback );
    }

    public void setUrl( String url ) {

        this.url = url;
    }

    /**
     * The first Boolean is read by doInBackground as its skipCache flag; from Honeycomb on, the
     * task runs on the thread pool executor, so several tasks can run in parallel instead of
     * queuing on the default serial executor.
     */
    public void execute2( Boolean... params ) {

        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
            executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR, params );
        else
            execute( params );
    }

    public Map<String,String> getHeaders () {

        return headers;
    }

    public  HttpMethod getMethod () {

        return method;
    }

    public String getUrl () {

        return url;
    }

    /**
     * The cache key is the URL with the body text appended, so one URL with different bodies gets
     * separate entries; for example, URL "u" with body "a=1" gives the key "ua=1". An
     * SQLiteException is only logged, so a failed delete never breaks the response path.
     */
    public void removeFromCache () {

        try {

            FeedCache cache = FeedCache.getInstance( context );
            String cacheKey = url;

            if ( credentials != null )
                cacheKey += credentials.getBody();

            cache.deleteFeed( cacheKey );
        }
        catch( SQLiteException e ) {

            Logger.warn( "Could not remove broken feed from database.", e );
        }
    }

    /**
     *
     * @param context The application context
     * @param url The request URL
     * @param username The HTTP basic auth username
     * @param password The HTTP basic auth password
     * @param callback The callback to execute once the request has finished
     */
    public BackendRequestTask( Context context, String url, String username, String password, ResponseCallback<ResponseBase> callback ) {

        this.context = context;
        this.callback = callback;
        this.url = url;

        useCache = true;
        cacheEnabled = true;
        method = HttpMethod.GET;
        responseFormat = CellularBackend.ResultFormat.JSON;

        // Both username and password must be non-null; the header value is the Base64 encoding of
        // "username:password".
        if ( username != null && password != null )
            authHeader = Base64.encodeToString( ( username + ":" + password ).getBytes(), Base64.DEFAULT );
        else
            authHeader = null;
    }

    /**
     * A null text or null content type leaves any earlier body in place rather than clearing it.
     */
    public void setCredentials( String credentials, ContentType contentType ) {

        if ( credentials != null && contentType != null ) {

            this.credentials = new RequestBody( credentials, contentType );
        }
    }

    public void setHeaders ( Map<String,String> headers ) {

        this.headers = headers;
    }

    public void setMethod( HttpMethod method ) {

        this.method = method;
    }

    public void setResponseFormat( ResultFormat responseFormat ) {

        this.responseFormat = responseFormat;
    }

    /**
     * Stored inverted as useCache; this is separate from the per-run skipCache flag passed as the
     * first execute parameter, and both are sent to the backend.
     */
    public void setSkipCache( boolean skipCache ) {

        this.useCache = ! skipCache;
    }

    protected FailedResponse createEmptyResponse() {

        return new FailedResponse();
    }

    /**
     * Hook for stream payloads; the stream is closed afterwards only while closeStream is true.
     */
    protected abstract ResponseBase parseStream( InputStream stream ) throws IOException;

    /**
     * Receives the whole JSON payload, including any "meta_cellular" block that is also read for
     * metadata later.
     */
    protected abstract ResponseBase parseJson( JSONObject json ) throws JSONException;

    /**
     * Fallback result used whenever parsing produced nothing, which includes unknown payload types
     * and caught exceptions; the rest of doInBackground keeps working with whatever this returns.
     */
    protected abstract ResponseBase createErrorResponse();

    @Override
    protected ResponseBase doInBackground( Boolean... bools ) {

        // Only the first parameter counts; calling with no parameters means the cache is not
        // skipped.
        boolean skipCache = false;

        if ( bools.length > 0 )
            skipCache = bools[0];

        CellularBackend backend = CellularBackend.getInstance( context );

        backend.setBufferSize( bufferSize );

        // requestBody holds the user agent; only strings longer than one character are set, so the
        // default empty string skips this call.
        if ( requestBody != null && requestBody.length() > 1 )
            backend.setUserAgent( requestBody );

        ResponseBase responseBase = null;
        InputStream stream;
        boolean parseFailed = false;
        JSONObject metaCellular = null;

        PayloadResponse response = backend.request( method, responseFormat, url, credentials, headers, authHeader, skipCache, useCache, sessionId, token, cacheEnabled, forceRefresh, followRedirects, retryOnFailure );

        Object payload;

        try {

            payload = response.getPayload();

            // A JSON payload is kept in metaCellular and used both for parsing and for reading
            // metadata, while a stream is parsed right away.
            if ( payload instanceof JSONObject )
                metaCellular = ( ( JSONObject ) payload );
            else if ( payload instanceof InputStream ) {

                responseBase = parseStream( stream = ( InputStream ) payload );

                if ( closeStream )
                    stream.close();
            }
            else
                responseBase = null;

            // Parsing runs after the type check, so JSON errors reach the same catch blocks as
            // stream errors.
            if ( metaCellular != null )
                responseBase = parseJson( metaCellular );
        }
        catch ( JSONException jsonEx ) {

            // All three handlers only log and set parseFailed; the last one also catches runtime
            // exceptions thrown by the subclass hooks.
            Logger.error( "Error parsing " + url, jsonEx );
            parseFailed = true;
        }
        catch ( IOException ioEx ) {

            Logger.error( "Error parsing " + url, ioEx );
            parseFailed = true;
        }
        catch ( Exception e ) {

            Logger.error( "Error parsing " + url, e );
            parseFailed = true;
        }

        // Reached with null when no hook ran, as for a payload that is neither JSON nor a stream,
        // or when a hook failed or returned null.
        if ( responseBase == null )
            responseBase = createErrorResponse();

        // For JSON payloads the metadata is nested under "meta_cellular" in the same object; for
        // stream responses it comes separately from StreamResponse.getJson.
        if ( metaCellular != null )
            metaCellular = metaCellular.optJSONObject( "meta_cellular" );
        else if ( response instanceof StreamResponse )
            metaCellular = ( ( StreamResponse ) response ).getJson();

        if ( responseBase != null ) {

            applyMetadata( responseBase, metaCellular );

            responseBase.setHeaderFields( response.getHeaders() );
        }

        // INVALID_DATA is set only if the hook has not already set its own error code, and the
        // cached copy is deleted so later requests do not get the same unparsable data.
        if ( parseFailed && responseBase.getErrorCode() == ErrorType.NONE ) {

            CellularBackend.applyError( ErrorType.INVALID_DATA, responseBase );

            removeFromCache();
        }

        return responseBase;
    }

    @Override
    protected void onPostExecute( ResponseBase responseBase ) {

        // The callback gets the raw result, which may be null; only the Checks.ignore call below
        // swaps null for an empty FailedResponse.
        if ( callback != null )
            callback.onResult( responseBase );

        if ( responseBase != null )
            Checks.ignore( responseBase, reportErrors );
        else
            Checks.ignore( createEmptyResponse(), reportErrors );
    }

    /**
     * Each value is read with an opt method, so a missing key gives false, an empty string or 0
     * instead of throwing. error_type must exactly match an ErrorType constant name, e.g.
     * "INVALID_DATA"; a missing key gives an empty string, and the caught IllegalArgumentException
     * leaves the existing error code unchanged.
     */
    private static void applyMetadata( ResponseBase base, JSONObject metaCellular ) {

        if ( base != null && metaCellular != null ) {

            base.setRequestSuccess( metaCellular.optBoolean( "state" ) );
            base.setRequestedURL( metaCellular.optString( "url" ) );
            base.setResponseURL( metaCellular.optString( "response_url" ) );
            base.setCacheStatus( metaCellular.optString( "cache_status" ) );
            base.setHttpStatus( metaCellular.optInt( "http_status" ) );
            base.setContentLength( metaCellular.optInt( "content_length" ) );
            base.setErrorMessage( metaCellular.optString( "error_message" ) );
            base.setRequestDate( metaCellular.optString( "request_date" ) );

            try {

                base.setErrorCode( BackendError.ErrorType.valueOf( metaCellular.optString( "error_type" ) ) );
            } catch ( IllegalArgumentException iaEx ) {}
        }
    }

    /**
     * Copies the request settings into another task; context and callback are not copied and stay
     * as the destination's own.
     */
    protected void copyTo( BackendRequestTask destination ) {

        destination.url = url;
        destination.authHeader = authHeader;
        destination.requestBody = requestBody;
        destination.sessionId = sessionId;
        destination.token = token;
        destination.useCache = useCache;
        destination.cacheEnabled = cacheEnabled;
        destination.forceRefresh = forceRefresh;
        destination.closeStream = closeStream;
        destination.method = method;
        destination.responseFormat = responseFormat;
        destination.bufferSize = bufferSize;
        destination.reportErrors = reportErrors;
        destination.followRedirects = followRedirects;
        destination.retryOnFailure = retryOnFailure;


        // The body and the header map are copied into new objects, so later changes to one task's
        // headers do not affect the other.
        if ( credentials != null )
            destination.credentials = new RequestBody( credentials.getBody(), credentials.getContentType() );

        if ( headers != null )
            destination.headers = new HashMap<>( headers );

    }
}
