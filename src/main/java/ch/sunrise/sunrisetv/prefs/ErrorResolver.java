/*
 * Maps network and backend failures to string resource ids for user-facing status messages.
 * Offline cases are told apart by connectivity and airplane mode. Online cases are decided by HTTP
 * status, cache status and backend error type. It also probes a URL for its HTTP status and builds
 * a placeholder Retrofit error response.
 */
package ch.sunrise.sunrisetv.prefs;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import ch.sunrise.sunrisetv.R;

import de.obvovan.lib.backend.BackendError;
import de.obvovan.lib.backend.CacheType;
import de.obvovan.lib.backend.response.ResponseBase;
import de.obvovan.lib.backend.util.NetworkUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * This class should carry helper methods to decide on error messages because of no network, error, wrong data or similar.
 */
public final class ErrorResolver {

    /**
     * Calculates if the Airplane mode is activated or not.
     *
     * @param context Context to determine the Airplane mode
     * @return true if the Airplane mode is on, false if not
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static boolean isAirplaneModeOn(final Context context) {
        // Reads the global setting and falls back to 0 (off) when it is absent; Settings.Global
        // needs API 17.
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * Opens the device Settings for airplane mode
     *
     * @param context Context to start the Intent from.
     */
    public static void openAirplaneModeSettings(Context context) {
        final Intent intent = new Intent(Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Opens a plain GET connection and returns the server's status code; any IOException,
     * including a 15 s connect timeout or a 10 s read timeout, is reported as 400.
     */
    public static int fetchHttpStatus(final String urlString) {

        try {
            URL url = new URL(urlString);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            return conn.getResponseCode();
        } catch (IOException e) {
            return 400;
        }
    }

    /**
     * Offline checks come first, so the response is ignored whenever no network is available.
     * Online, a 415 means the data could not be parsed, any other code means stale data with an
     * error, and a null response gives the general error.
     */
    public static int getErrorMessageRes(final Response response, final Context context) {
        int errorMessageResourceId;
        if (!NetworkUtil.isNetworkAvailable(context)) {

            if (isAirplaneModeOn(context)) {
                errorMessageResourceId = R.string.status_data_old_airplane;
            } else {
                errorMessageResourceId = R.string.status_data_error_offline;

            }
        } else {
            if (response != null) {
                switch (response.code()) {
                    case 415:
                        errorMessageResourceId = R.string.status_data_parsing_error;
                        break;
                    default:
                        errorMessageResourceId = R.string.status_data_old_error;
                }
            } else {
                errorMessageResourceId = R.string.meta_general_error;
            }
        }
        return errorMessageResourceId;
    }


    public static int getResultErrorRes(final ResponseBase responseBase, final Context context) {
        // This is only a starting value; every branch below overwrites it.
        int errorMessageResourceId = R.string.status_data_error_offline;

        if (responseBase != null) {
            boolean noConnectionError = BackendError.ErrorType.NO_CONNECTION == responseBase
                    .getErrorCode();

            // 304 and 200 share handling: a cache fallback after an error, or while offline, picks
            // the matching stale-data message, and invalid data picks the parsing message.
            // Otherwise control falls into the 415 case, checks invalid data again, and then falls
            // into the default. For example, a 200 with no cache flag and a NO_CONNECTION error
            // ends on the offline message.
            switch (responseBase.getHttpStatus()) {
                case HttpURLConnection.HTTP_NOT_MODIFIED:
                    // Intentional "fall" through to the next scope
                case HttpURLConnection.HTTP_OK:
                    if (responseBase.getCacheStatus() == CacheType.CONTENT_SERVED_FROM_CACHE_AFTER_ERROR) {
                        errorMessageResourceId = R.string.status_data_old_error;
                        break;
                    } else if (responseBase.getCacheStatus() == CacheType.CONTENT_SERVED_FROM_CACHE_DUE_OFFLINE) {
                        errorMessageResourceId = R.string.status_data_old_offline;
                        break;
                    } else if (responseBase.getErrorCode() == BackendError.ErrorType.INVALID_DATA) {
                        errorMessageResourceId = R.string.status_data_parsing_error;
                        break;
                    }
                case HttpURLConnection.HTTP_UNSUPPORTED_TYPE:
                    if (responseBase.getErrorCode() == BackendError.ErrorType.INVALID_DATA) {
                        errorMessageResourceId = R.string.status_data_parsing_error;
                        break;
                    }
                    // Intentional "fall" through to the next scope
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    // Intentional "fall" through to the next scope
                default:
                    // Reached for 500, for any unlisted status, and by the fall-through paths
                    // above. A NO_CONNECTION error code gives the offline message; anything else
                    // gives the stale-data error.
                    if (noConnectionError) {
                        errorMessageResourceId = R.string.status_data_error_offline;
                        break;
                    } else {
                        errorMessageResourceId = R.string.status_data_old_error;
                    }
            }
        } else {
            // Without a response, the same connectivity checks as getErrorMessageRes choose
            // between the airplane, offline and general error messages.
            if (!NetworkUtil.isNetworkAvailable(context)) {

                if (isAirplaneModeOn(context)) {
                    errorMessageResourceId = R.string.status_data_old_airplane;
                } else {
                    errorMessageResourceId = R.string.status_data_error_offline;

                }
            } else {
                errorMessageResourceId = R.string.meta_general_error;
            }
        }
        return errorMessageResourceId;
    }

    public static Response<Object> createErrorResponse() {
        // Builds a synthetic 500 response with an empty JSON object body, which can be used where
        // a Retrofit Response is expected but no request was made.
        return Response.error(500, ResponseBody.create(MediaType.parse("application/json"), "{}"));
    }


}
