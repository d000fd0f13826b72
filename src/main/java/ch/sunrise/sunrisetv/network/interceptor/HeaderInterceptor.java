/*
 * OkHttp interceptor that copies each outgoing request and adds a header set chosen by the mode
 * fixed at construction: auth and pairing tokens for NET_STREAM, an authorization header for
 * CELLULAR. The headers are built anew from RequestHeaders on every request.
 */
package ch.sunrise.sunrisetv.network.interceptor;

import ch.sunrise.sunrisetv.requests.RequestHeaders;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p>
 * Add headers to requests.
 * <p>
 *
 * @see RequestHeaders
 */
public final class HeaderInterceptor implements Interceptor {

    public enum RequestMode {
        NET_STREAM,
        CELLULAR
    }

    private final RequestMode mode;

    /**
     * Set header mode
     *
     * @param mode selects which set of headers is added
     */
    public HeaderInterceptor(RequestMode mode) {
        this.mode = mode;
    }

    @Override public Response intercept(Chain chain) throws IOException {

        Request original = chain.request();
        Request.Builder requestBuilder = original.newBuilder();

        Map<String, String> headers = new HashMap<>();

        // A switch on a null enum throws a NullPointerException, so the mode must not be null.
        switch (mode) {
            case NET_STREAM: {
                RequestHeaders requestHeaders = new RequestHeaders();
                requestHeaders.withAuthToken();
                requestHeaders.withPairingToken();
                headers = requestHeaders.getHeaders();
                break;
            }

            case CELLULAR: {
                RequestHeaders requestHeaders = new RequestHeaders();
                requestHeaders.withAuthorization();
                headers = requestHeaders.getHeaders();
                break;
            }
        }

        // addHeader appends rather than replaces, so a header already on the request is sent
        // twice, once with each value.
        for (String key : headers.keySet()) {
            requestBuilder.addHeader(key, headers.get(key));
        }

        return chain.proceed(requestBuilder.build());
    }
}
