package ch.sunrise.sunrisetv.network.interceptor;

import android.content.Context;

import ch.sunrise.sunrisetv.prefs.Prefs;

import de.obvovan.lib.backend.util.NetworkUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * <p>
 * Adds the headers every request of the app carries: the app's user agent and the language the user chose.
 * <p>
 */
public final class HeaderInterceptor2 implements Interceptor {

    private final Context context;
    private final String userAgent;

    public HeaderInterceptor2(Context context) {
        // Uses the application context, so an interceptor that lives as long as the HTTP client
        // never holds an activity.
        this.context = context.getApplicationContext();
        // Built once. The language is read on each request, so a language change applies from the
        // next call on.
        this.userAgent = NetworkUtil.buildUserAgent(this.context, null);
    }

    @Override public Response intercept(Chain chain) throws IOException {
        // header() replaces any value the request already set for these names.
        Request.Builder requestBuilder = chain.request().newBuilder()
                .header("User-Agent", userAgent)
                .header("Accept-Language", Prefs.getInstance(context).getSelectedLanguageCode());
        return chain.proceed(requestBuilder.build());
    }
}
