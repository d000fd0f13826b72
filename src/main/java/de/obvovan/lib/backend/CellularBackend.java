package de.obvovan.lib.backend;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import callbacks.ResponseCallback;
import de.obvovan.lib.log.Logger;
import de.obvovan.lib.backend.feedcache.CachedFeed;
import de.obvovan.lib.backend.feedcache.FeedCache;
import de.obvovan.lib.backend.task.NtpJobTimeTask;
import de.obvovan.lib.backend.keystore.KeyStoreHolder;
import de.obvovan.lib.backend.response.JsonResponse;
import de.obvovan.lib.backend.response.PayloadResponse;
import de.obvovan.lib.backend.response.ResponseBase;
import de.obvovan.lib.backend.response.StreamResponse;
import de.obvovan.lib.backend.util.NetworkUtil;
import de.obvovan.lib.backend.util.StreamUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * Backend facade to perform server requests with caching response.
 */
public class CellularBackend {

    /**
     * STREAM and ORIGINAL_STREAM are never cached and keep the connection open for the caller; the
     * other formats are read into text and may be cached.
     */
    public enum ResultFormat {
        JSON,
        JSON_ARRAY,
        @Deprecated
        XML,
        @Deprecated
        STREAM,
        CACHED_STREAM,
        ORIGINAL_STREAM
    }

    public enum HttpMethod {
        GET,
        POST,
        HEAD,
        PUT,
        DELETE
    }

    public enum ContentType {
        FORM_URL_ENCODED("application/x-www-form-urlencoded"),
        JSON("application/json");

        private final String mMimeType;

        ContentType(String mimeType) {
            mMimeType = mimeType;
        }

        public String getMimeType() {
            return mMimeType;
        }
    }

    public static class RequestBody {
        private final String body;
        private final ContentType contentType;

        public RequestBody(String body, ContentType contentType) {
            this.contentType = contentType;
            this.body = body;
        }

        public String getBody() {
            return body;
        }

        public ContentType getContentType() {
            return contentType;
        }
    }

    private static volatile CellularBackend instance = null;

    private final FeedCache cache;

    private final Context context;
    private String userAgent;

    private final SharedPreferences prefs;

    private long timeOffset;
    private int bufferSize;
    private boolean ignoreOffset = false;

    private KeyStoreHolder sslHook;

    /**
     * Creates the backend for the given application context.
     *
     * @param context application context
     */
    private CellularBackend(Context context) {
        this.context = context;
        this.userAgent = NetworkUtil.buildUserAgent(context, null);
        this.prefs = context.getSharedPreferences("backendSP", Context.MODE_PRIVATE);
        // The offset is stored in seconds and converted to milliseconds here.
        this.timeOffset = prefs.getInt("offset", 0) * 1000L;
        this.cache = FeedCache.getInstance(context);
        bufferSize = 8192;
    }

    /**
     * User agent for backend requests.
     *
     * @return Currently used user agent
     */
    public String getUserAgent() {
        return userAgent;
    }

    /**
     * Cache status object of a specific cache entry.
     *
     * @param feedUrl Url identifying cache entry
     * @return {@linkplain CachedFeed}
     */
    public CachedFeed getCacheEntry(final String feedUrl) {
        // A null url yields no entry instead of a cache lookup.
        if (feedUrl != null) {
            return cache.getFeed(feedUrl);
        }
        return null;
    }

    /**
     * Retrieve CellularBackend instance.
     *
     * @param context can be any context, will be converted into an application context.
     * @return backend instance
     */
    public static synchronized CellularBackend getInstance(Context context) {
        if (instance == null) {
            // Only the application context is kept, so the singleton does not hold an Activity
            // alive. The first caller's context fixes the preferences and cache for all later
            // callers.
            instance = new CellularBackend(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Retrieve offset time from NTP synchronized time.
     *
     * @param timeZone time zone string for calendar. Null means Europe/Berlin.
     * @return {@link Calendar} object
     */
    public Calendar getCalendar(final String timeZone) {
        // TimeZone.getTimeZone falls back to GMT for an unknown id rather than failing.
        final TimeZone zone = TimeZone.getTimeZone((timeZone == null) ? "Europe/Berlin" : timeZone);
        if (!ignoreOffset && prefs.contains("latestNtpTime")) {
            // elapsedRealtime keeps counting across sleep and is not changed by setting the device
            // clock. Example: lastRequestTime 5000 and elapsedRealtime 65000 put the calendar
            // 60000 ms after the stored NTP time.
            final int tempNtpTime = (int) (SystemClock.elapsedRealtime() - prefs.getLong("lastRequestTime", 0));
            final long newNtpTime = prefs.getLong("latestNtpTime", System.currentTimeMillis());
            final Calendar calendar = Calendar.getInstance(zone, Locale.US);
            calendar.setTimeInMillis(newNtpTime + tempNtpTime);
            return calendar;
        } else {
            return Calendar.getInstance(zone, Locale.US);
        }
    }

    /**
     * User agent to be used in server requests.
     *
     * @param userAgent valid user agent string from the client app.
     */
    public void setUserAgent(String userAgent) {
        this.userAgent = NetworkUtil.buildUserAgent(context, userAgent);
    }

    /**
     * Buffer size of streams in byte. Default 8192
     *
     * @param bufferSize buffer size used when reading response streams
     */
    public void setBufferSize(final int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * Convenience wrapper for Request.
     * <p>
     * @param method        identifier for the HTTP request method.
     * @param resultFormat  identifier for the desired result format after the data retrieval.
     * @param url           url of the service.
     * @param body          Request Body used for POST/PUT, its ContentType sets the
     *                      Content-Type of the request
     * @param headers       map of optional request properties used in the request
     * @param authentication optional Basic Authentication.
     *                      Base64 encoded String of "[user_name]:[password]".
     * @param forceRefresh  do not serve a still valid cache entry
     * @return PayloadResponse object
     */
    public PayloadResponse request(HttpMethod method, ResultFormat resultFormat, String url,
                                   RequestBody body, Map<String, String> headers, String authentication, boolean forceRefresh) {

        return request(method, resultFormat, url, body, headers, authentication, forceRefresh, true, null);

    }

    /**
     * Convenience wrapper for Request:
     * <p>
     * @param method        identifier for the HTTP request method.
     * @param resultFormat  identifier for the desired result format after the data retrieval.
     * @param url           long url of the service.
     * @param body          Request Body used for POST/PUT, its ContentType sets the
     *                      Content-Type of the request
     * @param headers       map of optional request properties used in the request
     * @param authentication optional Basic Authentication.
     *                      Base64 encoded String of "[user_name]:[password]".
     * @param forceRefresh  do not serve a still valid cache entry
     * @param isStoreResult store the result in the cache
     * @param charset       optional content charset parameter for conversion of the content
     * @return PayloadResponse object, see {@linkplain PayloadResponse}
     */
    public PayloadResponse request(HttpMethod method, ResultFormat resultFormat, String url,
                                   RequestBody body, Map<String, String> headers, String authentication,
                                   boolean forceRefresh, boolean isStoreResult, String charset) {
        return request(method, resultFormat, url, body, headers, authentication, forceRefresh, isStoreResult,
                charset, null, true, false, false);
    }

    /**
     * Convenience wrapper for Request:

     * @param method        identifier for the HTTP request method.
     * @param resultFormat  identifier for the desired result format after the data retrieval.
     * @param url           long url of the service.
     * @param body          Request Body used for POST/PUT, its ContentType sets the
     *                      Content-Type of the request
     * @param headers       map of optional request properties used in the request
     * @param authentication optional Basic Authentication.
     *                      Base64 encoded String of "[user_name]:[password]".
     * @param forceRefresh  do not serve a still valid cache entry
     * @param isStoreResult store the result in the cache
     * @param charset       optional content charset parameter for conversion of the content
     * @param accept        accept-content of the HTTP request header
     * @param followRedirect enable/disable redirection
     * @param returnHeaderData enable/disable returning the conjunction
     *                         of response headers and response payload
     * @param changeSortOrder flag handed to the cache when a new entry is stored
     * @return PayloadResponse object, see {@linkplain PayloadResponse}
     */
    public PayloadResponse request(HttpMethod method, ResultFormat resultFormat, String url,
                                   RequestBody body, Map<String, String> headers, String authentication,
                                   boolean forceRefresh, boolean isStoreResult, String charset, String accept,
                                   boolean followRedirect, boolean returnHeaderData, boolean changeSortOrder) {
        return request(method, resultFormat, url, body, headers, authentication, forceRefresh, isStoreResult,
                charset, accept, followRedirect, returnHeaderData, changeSortOrder, true);
    }

    /**
     * Full request; with useOffset the server's Date header updates the stored time offset.
     */
    public PayloadResponse request(HttpMethod method, ResultFormat resultFormat, String url,
                                   RequestBody body, Map<String, String> headers, String authentication,
                                   boolean forceRefresh, boolean isStoreResult, String charset, String accept,
                                   boolean followRedirect, boolean returnHeaderData, boolean changeSortOrder,
                                   boolean useOffset) {

        //No url given: no run
        if (url == null) {
            // A null url fails before any cache lookup or network check.
            return buildResult((byte) 1, resultFormat, null, "empty target url",
                    CacheType.CONTENT_LOAD_ERROR, 500, BackendError.ErrorType.WRONG_URL, "invalid target url", "null", "null", -1, null);
        }

        //POST requests are cached per url and body
        String cacheKey = url;
        if (method == HttpMethod.POST) {
            if (body != null) {
                cacheKey = url + body.getBody();
            }
        }

        //Lookup cache before performing request
        final CachedFeed cachedFeed = (method == HttpMethod.PUT || method == HttpMethod.DELETE) ? null : getCacheEntry(cacheKey);

        //We are offline => return cached content if available
        if (!NetworkUtil.isOnline(context)) {
            // Offline, any cached copy is served regardless of its expiry.
            if (cachedFeed != null) {
                return buildResult(resultFormat, cachedFeed.getContent(), cachedFeed.getRequestDate(null),
                        CacheType.CONTENT_SERVED_FROM_CACHE_DUE_OFFLINE, url, url, cachedFeed.getContentLength(), null);
            } else {
                return buildResult((byte) 1, resultFormat, null,
                        "unbekannt", CacheType.CONTENT_LOAD_ERROR, 500, BackendError.ErrorType.NO_CONNECTION,
                        "offline and no item in cache", url, "null", -1, null);
            }
        }

        //We are online: maybe fetch from server
        String etag = "";
        long lastModified = 0;
        if (cachedFeed != null) {
            etag = cachedFeed.getEtag();
            lastModified = cachedFeed.getLastModified();
        }

        //Serve a still valid cache entry unless a refresh is forced
        if (!forceRefresh && cachedFeed != null) {
            final Date now = new Date();
            // Expiry is checked against device time plus timeOffset. ignoreOffset does not apply
            // here.
            now.setTime(now.getTime() + timeOffset);
            if (cachedFeed.getExpires() > now.getTime()) {
                return buildResult(resultFormat, cachedFeed.getContent(), cachedFeed.getRequestDate(null),
                        CacheType.CONTENT_SERVED_FROM_CACHE, url, url, cachedFeed.getContentLength(), null);
            }
        }

        //Execute request to backend
        final BackendResult result = performRequest(method, url, body, headers, authentication, etag,
                lastModified, charset, accept, followRedirect, resultFormat, returnHeaderData);

        //Provide result
        final BackendError error = result.getError();
        final int responseCode = result.getResponseCode();
        // A status of -1 is treated as no response at all. INVALID_CALL (any status other than 2xx
        // or 304) still takes this branch, so the error body reaches the caller, flagged as
        // failed.
        if ((responseCode != -1) && ((error == null) || (error.getErrorType() == BackendError.ErrorType.INVALID_CALL))) {

            CacheType cacheType = CacheType.CONTENT_SERVED_FROM_BACKEND;

            //Build result
            String resultText = result.getContent();
            final long serverTime = result.getServerDate();
            final Date localTime = new Date();
            // Every response carrying a Date header resets the offset, including error responses.
            // It is persisted in whole seconds, so an offset of 2500 ms is saved as 2 and reloads
            // as 2000 ms.
            if (useOffset && serverTime > 0) {
                final Date serverDate = new Date(serverTime);
                timeOffset = serverDate.getTime() - localTime.getTime();
                prefs.edit().putInt("offset", (int) (timeOffset / 1000)).apply();
            }

            // The request date uses device time without the server offset.
            String dateString = new SimpleDateFormat("HH:mm, dd.MM.yyyy", Locale.US).format(localTime);

            //No new content for a non-stream result (e.g. 304): serve the cached content
            if ((resultText == null) && (cachedFeed != null) &&
                    (resultFormat != ResultFormat.ORIGINAL_STREAM) && (resultFormat != ResultFormat.STREAM)) {
                resultText = cachedFeed.getContent();
                dateString = cachedFeed.getRequestDate(null);
                // A 304 keeps CONTENT_SERVED_FROM_BACKEND because the cached copy is confirmed.
                // Any other status without a body, such as 204 or an error with no error stream,
                // reports the cached copy as served after an error.
                cacheType = (responseCode != 304) ? CacheType.CONTENT_SERVED_FROM_CACHE_AFTER_ERROR : cacheType;
            }

            //If there is still no content, return a hard error unless a usable raw stream was received
            if (resultText == null && (((resultFormat != ResultFormat.ORIGINAL_STREAM) && (resultFormat != ResultFormat.STREAM)) ||
                    (result.getStream() == null) || (method == HttpMethod.DELETE || method == HttpMethod.PUT))) {
                return buildResult((byte) 1, resultFormat, null, "unbekannt",
                        CacheType.CONTENT_LOAD_ERROR, responseCode, BackendError.ErrorType.UNKNOWN, "Response content is null",
                        url, result.getResponseUrl(), result.getContentLength(), result.getHeaders());
            }

            // Stored in whole seconds: a Last-Modified of 90500 ms becomes 90.
            final int newModified = (int) (result.getLastModified() / 1000);
            final int newExpire = (int) (result.getExpires() / 1000);
            final int contentLength = result.getContentLength();

            final String newEtag = result.getEtag();

            //Update cache entry
            if ((resultFormat != ResultFormat.ORIGINAL_STREAM) && (resultFormat != ResultFormat.STREAM) &&
                    (method != HttpMethod.PUT) && (method != HttpMethod.DELETE) &&
                    ((isStoreResult) && ((responseCode == 200) || (responseCode == 304)))) {

                //Needs to be copied to be referenced inside runnable
                final String contentText = resultText;
                final String localUrl = cacheKey;
                final CachedFeed localFeed = cachedFeed;

                //Perform cache update in separate thread
                final Thread cacheThread = new Thread(new Runnable() {
                    public void run() {
                        if (localFeed != null) {
                            cache.updateFeed(localFeed.getId(), contentText, newExpire, newEtag, newModified, contentLength);
                        } else {
                            // New entries are keyed by cacheKey, so POST entries include the body
                            // and match the lookup above.
                            cache.insertFeed(localUrl, contentText, newExpire, newEtag, newModified, contentLength, changeSortOrder, new Date());
                        }
                    }
                });
                cacheThread.start();

            }

            //For requests interested in a raw stream there is no payload we store at this point
            if ((resultFormat == ResultFormat.ORIGINAL_STREAM) || (resultFormat == ResultFormat.STREAM)) {
                // Stream results are marked failed only for INVALID_CALL; the stream then holds
                // the error body.
                final byte streamErrorIdentifier = (error != null && error.getErrorType() == BackendError.ErrorType.INVALID_CALL)
                        ? (byte) 1 : (byte) 0;
                return buildStreamResult(streamErrorIdentifier, resultFormat, dateString, cacheType, responseCode,
                        (streamErrorIdentifier != 0) ? error.getErrorType() : BackendError.ErrorType.NONE,
                        (streamErrorIdentifier != 0) ? error.getMessage() : "",
                        url, result.getResponseUrl(), result.getContentLength(), result.getStream(), result.getHeaders());
            } else {
                //An INVALID_CALL error is reported as failed request along with the content
                byte errorIdentifier = (error != null && error.getErrorType() == BackendError.ErrorType.INVALID_CALL)
                        ? (byte) 1 : (byte) 0;
                return buildResult(errorIdentifier, resultFormat, resultText,
                        dateString, cacheType, responseCode, (errorIdentifier != 0) ? error.getErrorType()
                                : BackendError.ErrorType.NONE, (errorIdentifier != 0) ? error.getMessage() : "",
                        url, result.getResponseUrl(), result.getContentLength(), result.getHeaders());
            }
        } else {
            // Reached when no status was read or the error is not INVALID_CALL (WRONG_URL,
            // TIMEOUT, NO_CONNECTION).
            if (cachedFeed != null) {
                if (error == null) {
                    return buildResult(resultFormat, cachedFeed.getContent(), cachedFeed.getRequestDate(null),
                            CacheType.CONTENT_SERVED_FROM_CACHE_AFTER_ERROR, responseCode,
                            url, result.getResponseUrl(), result.getContentLength(), result.getHeaders());
                } else {
                    // State 0 marks this as a success while error type and message are still set,
                    // so callers get cached content together with the reason the refresh failed.
                    return buildResult((byte) 0, resultFormat, cachedFeed.getContent(),
                            cachedFeed.getRequestDate(null), CacheType.CONTENT_SERVED_FROM_CACHE_AFTER_ERROR,
                            responseCode, error.getErrorType(), error.getMessage(), url, result.getResponseUrl(),
                            result.getContentLength(), result.getHeaders());
                }
            } else {
                BackendError.ErrorType errorType = BackendError.ErrorType.NONE;
                String errorText = "";
                if (error != null) {
                    errorType = error.getErrorType();
                    errorText = error.getMessage();
                }
                return buildResult((byte) 1, resultFormat, null,
                        "unbekannt", CacheType.CONTENT_LOAD_ERROR, responseCode, errorType, errorText,
                        url, result.getResponseUrl(), result.getContentLength(), result.getHeaders());
            }
        }
    }

    /**
     * Builds a successful result with HTTP status 200.
     *
     * @param resultFormat PayloadResponse format
     * @param content Content string
     * @param requestDate Date of request as string
     * @param cacheStatus status of caching enum
     * @param globalUrl url of the request
     * @param localUrl url of the response
     * @param contentLength content length of the response
     * @param headers all http header fields and values
     * @return PayloadResponse object, see {@linkplain PayloadResponse}
     */
    private PayloadResponse buildResult(ResultFormat resultFormat, String content, String requestDate,
                                        CacheType cacheStatus, String globalUrl, String localUrl,
                                        int contentLength, Map<String, List<String>> headers) {
        return buildResult((byte) 0, resultFormat, content, requestDate,
                cacheStatus, 200, BackendError.ErrorType.NONE, "", globalUrl, localUrl, contentLength, headers);
    }

    /**
     * Builds a successful result with the given HTTP status.
     *
     * @param resultFormat PayloadResponse format
     * @param content Content string
     * @param requestDate Date of request as string
     * @param cacheStatus status of caching enum
     * @param httpStatus status of response code
     * @param globalUrl url of the request
     * @param localUrl url of the response
     * @param contentLength content length of the response
     * @param headers all http header fields and values
     * @return PayloadResponse object, see {@linkplain PayloadResponse}
     */
    private PayloadResponse buildResult(ResultFormat resultFormat, String content, String requestDate,
                                        CacheType cacheStatus, int httpStatus, String globalUrl, String localUrl,
                                        int contentLength, Map<String, List<String>> headers) {
        return buildResult((byte) 0, resultFormat, content, requestDate,
                cacheStatus, httpStatus, BackendError.ErrorType.NONE,
                "", globalUrl, localUrl, contentLength, headers);
    }

    /**
     * Builds a successful stream result.
     *
     * @param resultFormat PayloadResponse format
     * @param requestDate Date of request as string
     * @param cacheStatus status of caching enum
     * @param httpStatus status of response code
     * @param globalUrl url of the request
     * @param localUrl url of the response
     * @param contentLength content length of the response
     * @param inputStream input data stream as {@link InputStream}
     * @param headers all http header fields and values
     * @return PayloadResponse object, see {@linkplain PayloadResponse}
     */
    private PayloadResponse buildStreamResult(ResultFormat resultFormat, String requestDate, CacheType cacheStatus,
                                              int httpStatus, String globalUrl, String localUrl, int contentLength,
                                              InputStream inputStream, Map<String, List<String>> headers) {
        return buildStreamResult((byte) 0, resultFormat, requestDate, cacheStatus,
                httpStatus, BackendError.ErrorType.NONE, "", globalUrl, localUrl,
                contentLength, inputStream, headers);
    }

    /**
     * Raw content and its metadata are wrapped into a response object. <br>
     * JSON formats get the content as JSON object (a JSON array is put under 'array_cellular')
     * and the meta data under 'meta_cellular'; other formats get the content as stream
     * and the meta data as separate JSON object.
     *
     * @param state 1 marks the request as failed, any other value as successful
     * @param resultFormat PayloadResponse format
     * @param content Content string
     * @param requestDate Date of request as string
     * @param cacheStatus status of caching enum
     * @param httpStatus status of response code
     * @param errorType Back-end Error type as {@code ErrorType}
     * @param errorMessage any error message formatted as string
     * @param globalUrl url of the request
     * @param localUrl url of the response
     * @param contentLength content length of the response
     * @param headers all http header fields and values
     * @return PayloadResponse object, see {@linkplain PayloadResponse}
     *
     */
     private PayloadResponse buildResult(byte state, ResultFormat resultFormat, String content, String requestDate,
                                        CacheType cacheStatus, int httpStatus, BackendError.ErrorType errorType,
                                        String errorMessage, final String globalUrl, String localUrl, int contentLength,
                                        Map<String, List<String>> headers) {
        boolean success = true;
        // Only 1 means failure; every other byte counts as success.
        if (state == 1)
            success = false;

        if (resultFormat == ResultFormat.JSON || resultFormat == ResultFormat.JSON_ARRAY) {
            JSONObject json = null;
            try {

                // A null content gives an empty object that only carries the meta data.
                if (content == null)
                    json = new JSONObject();
                else if (resultFormat != ResultFormat.JSON_ARRAY)
                    json = new JSONObject(content);
                else {
                    // A top-level array cannot carry the meta key, so it is wrapped under
                    // "array_cellular".
                    final JSONArray jsonArray = new JSONArray(content);
                    json = new JSONObject();
                    json.put("array_cellular", jsonArray);
                }
                final JSONStringer jsonMetaStringer = new JSONStringer();
                final String metaString = jsonMetaStringer.object().key("state").value(success)
                        .key("url").value(globalUrl).key("response_url").value(localUrl)
                        .key("http_status").value(httpStatus)
                        .key("content_length").value(contentLength).key("cache_status")
                        .value(cacheStatus.name()).key("request_date").value(requestDate)
                        .key("error_type").value(errorType).key("error_message")
                        .value(errorMessage).endObject().toString();
                json.put("meta_cellular", new JSONObject(metaString));
            } catch (JSONException e) {
                Logger.error("JsonException while building result.", e);
                final Thread cacheThread = new Thread(new Runnable() {
                    public void run() {
                        cache.deleteFeed(globalUrl);
                    }
                });
                cacheThread.start();
            } finally {
                // json is null only when content could not be parsed; the result is then marked
                // failed with INVALID_DATA and the raw content in the message.
                if (json == null) {
                    try {
                        json = new JSONObject();
                        final JSONStringer jsonMetaStringer = new JSONStringer();
                        final String metaString = jsonMetaStringer.object()
                                .key("state").value(false)
                                .key("url").value(globalUrl)
                                .key("response_url").value(localUrl)
                                .key("http_status").value(httpStatus)
                                .key("content_length").value(contentLength)
                                .key("cache_status").value(cacheStatus.name())
                                .key("request_date").value(requestDate)
                                .key("error_type").value(BackendError.ErrorType.INVALID_DATA)
                                .key("error_message").value("Could not parse: " + content)
                                .endObject().toString();
                        json.put("meta_cellular", new JSONObject(metaString));
                    } catch (JSONException e) {
                        Logger.error("JsonException while building error result.", e);
                    }
                }
            }
            logResult(json);
            final PayloadResponse contentReqRes = new JsonResponse(resultFormat, json);
            contentReqRes.setHeaders(headers);
            return contentReqRes;
        } else {
            StreamResponse contentReqRes = null;
            try {
                ByteArrayInputStream inputStream = null;
                try {
                    if (content != null) {
                        // Content is always re-encoded as UTF-8, whatever charset was used to
                        // decode the response.
                        inputStream = new ByteArrayInputStream(content.getBytes("utf-8"));
                    }
                    contentReqRes = new StreamResponse(resultFormat, inputStream);
                    contentReqRes.setHeaders(headers);
                    //First get single elements as JSON elements, then put it into one value
                    final JSONStringer jsonMetaStringer = new JSONStringer();
                    final String metaString = jsonMetaStringer.object().key("state").value(success)
                            .key("url").value(globalUrl).key("response_url").value(localUrl)
                            .key("http_status").value(httpStatus)
                            .key("content_length").value(contentLength).key("cache_status")
                            .value(cacheStatus.name()).key("request_date").value(requestDate)
                            .key("error_type").value(errorType).key("error_message")
                            .value(errorMessage).endObject().toString();
                    final JSONObject jsonMeta = new JSONObject(metaString);
                    contentReqRes.setJson(jsonMeta);
                    logResult(jsonMeta);
                } catch (UnsupportedEncodingException u) {
                    final Thread cacheThread = new Thread(new Runnable() {
                        public void run() {
                            cache.deleteFeed(globalUrl);
                        }
                    });
                    cacheThread.start();
                }
            } catch (JSONException e) {
                 Logger.error("Error creating meta json for stream", e);
            }
            return contentReqRes;
        }
    }

    /**
     * The input stream and its metadata are wrapped into a stream response;
     * the meta data is set as separate JSON object.
     *
     * @param state 1 marks the request as failed, any other value as successful
     * @param resultFormat ContentRequestResult format
     * @param requestDate Date of request as string
     * @param cacheStatus status of caching enum
     * @param httpStatus status of response code
     * @param errorType Back-end Error type as {@code ErrorType}
     * @param errorMessage any error message formatted as string
     * @param globalUrl url of the request
     * @param localUrl url of the response
     * @param contentLength content length of the response
     * @param inputStream input data taken from the incoming stream
     * @param headers all http header fields and values
     * @return PayloadResponse object, see {@linkplain PayloadResponse}
     *
     */
    private PayloadResponse buildStreamResult(byte state, ResultFormat resultFormat, String requestDate,
                                        CacheType cacheStatus, int httpStatus, BackendError.ErrorType errorType,
                                        String errorMessage, String globalUrl, String localUrl,
                                        int contentLength, InputStream inputStream,
                                        Map<String, List<String>> headers) {
        boolean success = true;
        if (state == 1)
            success = false;
        StreamResponse contentReqRes = null;
        try {
            contentReqRes = new StreamResponse(resultFormat, inputStream);
            contentReqRes.setHeaders(headers);
            //First get single elements as JSON elements, then put it into one value
            final JSONStringer jsonMetaStringer = new JSONStringer();
            final String metaString = jsonMetaStringer.object().key("state").value(success)
                    .key("url").value(globalUrl).key("response_url").value(localUrl)
                    .key("http_status").value(httpStatus)
                    .key("content_length").value(contentLength).key("cache_status")
                    .value(cacheStatus.name()).key("request_date").value(requestDate)
                    .key("error_type").value(errorType).key("error_message")
                    .value(errorMessage).endObject().toString();
            JSONObject jsonMeta = new JSONObject(metaString);
            contentReqRes.setJson(jsonMeta);
            logResult(jsonMeta);
        } catch (JSONException e) {
            Logger.error("Error creating meta json for stream", e);
        }
        return contentReqRes;
    }

    /**
     * Sets the error code on the response. For INVALID_DATA the response is
     * additionally marked as failed with HTTP status 415 and a parsing error message.
     *
     * @param errorType {@linkplain BackendError.ErrorType} status code of the request
     * @param payload response to update
     */
    public static void applyError(BackendError.ErrorType errorType, ResponseBase payload) {
        if (payload == null) {
            return;
        }
        payload.setErrorCode(errorType);
        // Only INVALID_DATA also changes status, message and success flag; other types only set
        // the error code.
        switch (errorType) {
            case INVALID_DATA:
                payload.setHttpStatus(415);
                payload.setErrorMessage("Parsing error");
                payload.setRequestSuccess(false);
                break;
            default:
                break;
        }
    }

    /**
     * Current device time corrected by the stored server time offset, unless the offset is ignored.
     *
     * @return server time
     */
    public Date getServerTime() {
        Date serverDate;
        // This reads the persisted offset in whole seconds, not the timeOffset field. Example: a
        // stored -3 moves device time back by 3000 ms.
        final int offSet = prefs.getInt("offset", 0);
        final long timeOffSet = offSet * 1000L;
        final Date deviceDate = new Date();
        if(!ignoreOffset) {
            serverDate = new Date(deviceDate.getTime() + timeOffSet);
        } else {
            serverDate = deviceDate;
        }
        return serverDate;
    }

    /**
     * This method is used to get the time offset and initializes the calendar.
     *
     * @param ntpCallBack   Results will be returned to this callback method.
     * @param ntpHost       NTP server
     * @param timeZone      desired time zone for synchronization
     * @param doTransparent flag handed to the time task
     */
    public void syncTime(ResponseCallback<Calendar> ntpCallBack, String ntpHost, String timeZone, boolean doTransparent) {
        final NtpJobTimeTask ntpTask = new NtpJobTimeTask(ntpCallBack, ntpHost, timeZone, context, doTransparent);
        ntpTask.execute();
    }

    /**
     * API user is able to bypass the time offset between the client's and the server time
     *
     * @param ignoreOffset force usage of device time.
     */
    public void setIgnoreOffset(boolean ignoreOffset) {
        this.ignoreOffset = ignoreOffset;
    }

    /**
     * Execute actual request to server and following result handling
     *
     * @param method            identifier for the HTTP request method.
     * @param url               long url of the service.
     * @param body              Request Body used for POST/PUT, its ContentType sets the
     *                          Content-Type of the request
     * @param headers           map of optional request properties used in the request
     * @param authentication    optional Basic Authentication.
     *                          Base64 encoded String of "[user_name]:[password]".
     * @param etag              etag of the cached entry, sent as If-None-Match
     * @param lastModified      last modification time of the cached entry, sent as If-Modified-Since
     * @param charset           optional content charset parameter
     * @param accept            accept-content of the HTTP request header
     * @param followRedirect    enables/disables redirection
     * @param resultFormat      identifier for the desired result format after the server response
     * @param returnHeaderData  enable/disable returning the conjunction
     *                          of response headers and response payload
     * @return Result object
     */
    private BackendResult performRequest(HttpMethod method, String url,
                                         RequestBody body, Map<String, String> headers, String authentication, String etag,
                                         long lastModified, String charset, String accept,
                                         boolean followRedirect, ResultFormat resultFormat,
                                         boolean returnHeaderData) {
        final BackendResult result = new BackendResult();
        if (url == null) {
            return result;
        }
        // Use url connection
        HttpURLConnection connection = null;
        try {
            final URL resourcePage = new URL(url);
            connection = (HttpURLConnection) resourcePage.openConnection();

            // Optional - default is true
            connection.setInstanceFollowRedirects(followRedirect);

            // When a key store hook is set, HTTPS requests end here with a NullPointerException,
            // which the RuntimeException handler below reports as NO_CONNECTION; plain HTTP
            // connections are not affected.
            if (connection instanceof HttpsURLConnection && (sslHook != null)) {
                sslHook.getKeyStore();
                // the hook's key store cannot be applied to the connection
                throw new NullPointerException();
            }

            // Set Basic Authorization Header
            if (authentication != null) {
                connection.addRequestProperty("Authorization", "Basic " + authentication);
            }

            connection.setDoInput(true);
            connection.setRequestMethod(method.name());
            switch (method) {
                case GET:
                    // default for HTTP GET is true, therefore no need to set
                    break;
                case PUT:
                case POST:
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    // Without a body the Content-Type still defaults to form-urlencoded.
                    connection.setRequestProperty("Content-Type", (body != null) ?
                            body.getContentType().getMimeType() :
                            "application/x-www-form-urlencoded");
                    break;
                case HEAD:
                    connection.setUseCaches(false);
                    break;
                case DELETE:
                    connection.setDoOutput(false);
                    connection.setUseCaches(false);
                    break;
            }
            // Both timeouts are 20 seconds; expiry surfaces as an IOException and is reported as
            // TIMEOUT.
            connection.setReadTimeout(20000);
            connection.setConnectTimeout(20000);
            // Setting Accept-Encoding by hand turns off the platform's transparent gzip handling,
            // so gzip is decoded below.
            connection.setRequestProperty("Accept-Encoding", "gzip, deflate");

            if(accept == null) {
                accept = "application/json, application/xml";
            }
            // A value of one character or less sends no Accept header, so an empty string
            // suppresses it.
            if(accept.length() > 1) {
                connection.setRequestProperty("Accept", accept);
            }
            connection.setRequestProperty("User-Agent", userAgent);

            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    // addRequestProperty appends rather than replaces, so a caller header with the
                    // same name as one set above is sent as an extra value.
                    connection.addRequestProperty(header.getKey(), header.getValue());
                }
            }

            //Add etag property to header
            if (etag != null && etag.length() > 1) {
                connection.setRequestProperty("If-None-Match", etag);
            }

            //Add Modified Header
            if (lastModified > 0) {
                connection.setIfModifiedSince(lastModified);
            }

            // Start the query
            if (method == HttpMethod.POST || method == HttpMethod.PUT) {

                byte[] bodyBytes = new byte[0];
                if(body != null && body.getBody() != null) {
                    bodyBytes = body.getBody().getBytes("utf-8");
                }
                // Fixed-length mode must be set before getOutputStream; it sends Content-Length
                // and streams the body without buffering it in the connection. A missing body
                // sends zero bytes.
                connection.setFixedLengthStreamingMode(bodyBytes.length);
                // writeBytes closes the output stream, which completes the request body before the
                // status is read.
                writeBytes(bodyBytes, connection.getOutputStream());
            } else {
                connection.connect();
            }
            InputStream stream;
            //Read response code
            final int responseCode = connection.getResponseCode();
            result.setResponseCode(responseCode);
            result.setResponseUrl(connection.getURL().toExternalForm());
            //Read time of response
            final long newDate = connection.getHeaderFieldDate("Date", 0L);
            result.setServerDate(newDate);
            //Expires-Header
            long newExpires = connection.getHeaderFieldDate("Expires", 0L);
            //Overriding the expires-header with max-age if available
            final String cacheControl = connection.getHeaderField("Cache-Control");
            if (cacheControl != null && cacheControl.contains("max-age=")) {
                // Eight is the length of "max-age=". For "public, max-age=300, must-revalidate"
                // this leaves "300, must-revalidate", trimmed to "300", and expiry becomes server
                // time plus 300000 ms.
                String maxAgeString = cacheControl.substring(cacheControl.indexOf("max-age=") + 8);
                try {
                    final long date = getServerTime().getTime();
                    final int maxAgeStringSplit = maxAgeString.indexOf(",");
                    if (maxAgeStringSplit > 0) {
                        maxAgeString = maxAgeString.substring(0, maxAgeStringSplit);
                    }
                    // A value with trailing spaces or beyond int range throws here. The warning is
                    // logged and the Expires header value is kept.
                    final int maxAge = Integer.valueOf(maxAgeString);
                    newExpires = date + (maxAge * 1000L);
                } catch (NumberFormatException e) {
                    Logger.warn("Error parsing cache control" + maxAgeString, e);
                }
            }
            result.setExpires(newExpires);
            //Etag-Header
            final String newEtag = connection.getHeaderField("ETag");
            result.setEtag(newEtag);
            //Last modified
            final long newModDate = connection.getHeaderFieldDate("Last-Modified", lastModified);
            result.setLastModified(newModDate);
            //Content length
            final int contentLength = connection.getContentLength();
            result.setContentLength(contentLength);
             //Return response headers only necessary on request
            if (returnHeaderData) {
                result.setHeaders(connection.getHeaderFields());
            }
            // Any 2xx status counts as success and is read from the input stream.
            if ((responseCode >= 200) && (responseCode < 300)) {
                stream = connection.getInputStream();
            } else if (responseCode == 304) {
                //We are not modified: no new content, content of cache put through.
                stream = null;
            } else {
                // The error stream may be null when the server sends no body. In that case no
                // content is read.
                stream = connection.getErrorStream();
                // The message holds the requested url, not the server's error text.
                result.setError(new BackendError(BackendError.ErrorType.INVALID_CALL, resourcePage + ""));
            }

            if (stream != null) {
                final String zipType = connection.getContentEncoding();
                final String contentTypeHeader = connection.getContentType();
                result.setContentType(contentTypeHeader);
                // gzip is detected by Content-Encoding or by a gzip content type; other encodings
                // are passed through as received.
                if ((zipType != null && zipType.equalsIgnoreCase("gzip")) ||
                        (contentTypeHeader != null && contentTypeHeader.contains("application/x-gzip"))) {
                    stream = new GZIPInputStream(stream);
                }
                // charset given by the caller, else utf-8
                String charSet = "utf-8";
                if (charset != null) {
                    charSet = charset;
                }

                // without a given charset, use the one of the content type header
                if (charset == null && contentTypeHeader != null && contentTypeHeader.contains("charset")) {
                    final String[] contentTypeFields = contentTypeHeader.split(";");
                    if (contentTypeFields != null) {
                        for (String contentTypeField : contentTypeFields) {
                            if (contentTypeField.contains("charset") && contentTypeField.contains("=")) {
                                charSet = contentTypeField.substring(contentTypeField.indexOf("=") + 1);
                            }
                        }
                    }
                }

                // STREAM and ORIGINAL_STREAM return the live stream with null content; all other
                // formats, including CACHED_STREAM and XML, are read fully into a string.
                if((resultFormat == ResultFormat.ORIGINAL_STREAM) || (resultFormat == ResultFormat.STREAM)) {
                    //Return stream as it is used for streaming data and maybe does not want to provide all data
                    result.setStream(stream);
                    result.setContent((String)null);
                } else {
                    //Read stream to string
                    result.setContent(StreamUtils.readStream(stream, charSet, bufferSize));
                }
            }
        } catch (MalformedURLException e) {
            result.setError(new BackendError(BackendError.ErrorType.WRONG_URL, "Malformed url "
                    + url));
            Logger.error("backend exception malformed url.", e);
        } catch (IOException e) {
            result.setError(new BackendError(BackendError.ErrorType.TIMEOUT, e.getMessage()));
            Logger.error("backend io exception.", e);
        } catch (RuntimeException e) {
            result.setError(new BackendError(BackendError.ErrorType.NO_CONNECTION, e.getMessage()));
            Logger.error("backend runtime exception.", e);
        } finally {
            // stream results keep the connection open for reading
            if (resultFormat != ResultFormat.ORIGINAL_STREAM && resultFormat != ResultFormat.STREAM) {
                if (connection != null) {
                    connection.disconnect();
                }
            }

        }
        return result;
    }

    private void logResult(JSONObject baseJson) {
        if (Logger.isDebugEnabled() && (baseJson != null)) {
            try {
                final JSONObject activeJson = baseJson.has("meta_cellular") ? baseJson.getJSONObject("meta_cellular") : baseJson;
                String requestUrl = activeJson.optString("url");
                if (requestUrl.startsWith("https")) {
                    final int urlEnd = requestUrl.indexOf(".");
                    if (urlEnd > 0) {
                        requestUrl = requestUrl.substring(0, urlEnd) + "...";
                    }
                }
                Logger.debug("RESULT for request " + requestUrl +
                        "\nSuccess: " + activeJson.optBoolean("state") +
                        "\nHTTP_Status: " + activeJson.optInt("http_status") +
                        "\nCache-Status: " + activeJson.optString("cache_status") +
                        "\nBackendErrorType: " + activeJson.optInt("error_type") +
                        "\nError-Message: " + activeJson.optString("error_message") +
                        "\nContent-Request-Date: " + activeJson.optString("request_date"));
            } catch (JSONException e) {
                Logger.warn("Error while parsing JSONObject", e);
            }
        }
    }

    /**
     * Closing the buffered writer also closes the given stream.
     */
    static void writeBytes(byte[] bytes, OutputStream outputStream) throws IOException {
        BufferedOutputStream writer = null;
        try {
            writer = new BufferedOutputStream(outputStream);
            writer.write(bytes);
            writer.flush();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }
}
