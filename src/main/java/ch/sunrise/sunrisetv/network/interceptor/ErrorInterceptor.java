/*
 * OkHttp interceptor that reports each non-successful HTTP response to the analytics tracker, then
 * passes the response on unchanged. A report carries the status code, the detail parsed from the
 * JSON error body, the method and the URL. The tracker is field-injected from the application
 * component in the constructor, so that component must exist before an instance is made.
 */
package ch.sunrise.sunrisetv.network.interceptor;

import android.content.Context;
import android.text.TextUtils;

import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.gson.GsonUtils;
import ch.sunrise.sunrisetv.model.ErrorResponse;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.CrashReporter;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class ErrorInterceptor implements Interceptor {
    /**
     * Package-visible so the members injector can set it. It is filled by the inject call in the
     * constructor.
     */
    AnalyticsTracker errorReporter;

    private final Context context;

    public ErrorInterceptor(Context context) {
        this.context = context;
        SunriseTvApplication.getAppComponent().inject(this);
    }

    /**
     * Returns null for a null or empty body and for malformed JSON; malformed JSON is also logged
     * as non-fatal.
     */
    public static ErrorResponse parseErrorResponse(String response) {

        if (!TextUtils.isEmpty(response)) {
            try {
                return GsonUtils.getGson().fromJson(response, ErrorResponse.class);
            } catch (com.google.gson.JsonSyntaxException e) {
                CrashReporter.logNonFatal(ErrorInterceptor.class.getName(), e);
            }
        }
        return null;
    }

    @Override public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();
        Response response = chain.proceed(request);

        if (!response.isSuccessful()) {
            // peekBody copies the body without consuming it, so the caller can still read the
            // whole error body. With Long.MAX_VALUE as the limit, the full body is buffered.
            ErrorResponse errorResponse = parseErrorResponse(response.peekBody(Long.MAX_VALUE).string());
            // Falls back to "unknown" when the body could not be parsed.
            String errorDetail = (errorResponse != null)? errorResponse.getDetail() : "unknown";
            errorReporter.trackApiFailure(context, response.code(), errorDetail, request.method(), request.url().toString());
        }

        return response;
    }
}
