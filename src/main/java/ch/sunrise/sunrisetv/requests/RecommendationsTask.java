package ch.sunrise.sunrisetv.requests;

import android.content.Context;
import android.net.Uri;

import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.prefs.Prefs;
import callbacks.ResponseCallback;

/**
 * Implements a {@link ApiRequestTask} wrapper for the recommendations api
 */
public class RecommendationsTask<BasicDO> extends ApiRequestTask {

    /**
     * Creates a {@link RecommendationsTask} by using the passed parameters
     *
     * @param context    context to be set
     * @param url        endpoint to be triggered by this request as {@link String}
     * @param modelClass class of model as {@link Class} type
     * @param callback   instance of a {@link ResponseCallback}
     */
    public RecommendationsTask(Context context, String url, Class modelClass, ResponseCallback callback) {
        super(context, url, modelClass, callback);
    }

    /**
     * Overrides the base class's functionality in order to set custom headers
     */
    @Override
    protected void setupHeaders() {
        // Recommendation requests identify the subscriber through a header. The map from
        // setHeaders replaces any headers the base class set.
        super.setupHeaders();
        RequestHeaders requestHeaders = new RequestHeaders();
        requestHeaders.withSubscriberId();

        setHeaders(requestHeaders.getHeaders());
    }

    /**
     * Requests the Recommendations endpoint
     *
     * @param startDate   start of event window
     * @param endDate     end of event window
     * @param count       number of recommendations
     * @param apiMethod   the method name
     * @param clientType  the client type to use
     * @param subgenreIds subgenre ids
     */
    @SuppressWarnings("JavadocBlankLines")
    public void requestRecommendations(long startDate, long endDate, int count, String apiMethod, String clientType, String... subgenreIds) {

        // The endpoint is read from preferences on each call. loadUrl replaces the task's URL, so
        // call this before executing.
        Uri.Builder uriBuilder = Uri.parse(Prefs.requireInstance().getThinkAnalyticsEndpointUrl()).buildUpon();

        uriBuilder.appendQueryParameter("clientType", clientType);
        uriBuilder.appendQueryParameter("method", apiMethod);
        // Requires subscription info with a user configuration at this point.
        uriBuilder.appendQueryParameter("subscriberId", SunriseTvApplication.getSubscriptionInfo().getUserConfiguration().getSubscriptionId());
        uriBuilder.appendQueryParameter("contentSourceId", "1");
        uriBuilder.appendQueryParameter("numRecommendations", String.valueOf(count));
        uriBuilder.appendQueryParameter("applyMarketingBias", "false");
        // The time window is sent as two repeated parameters, start first and then end;
        // Uri.Builder keeps both in order.
        uriBuilder.appendQueryParameter("filterTimeWindow", Long.toString(startDate));
        uriBuilder.appendQueryParameter("filterTimeWindow", Long.toString(endDate));
        // A null array adds no subgenre filter. Each id becomes its own repeated subgenre
        // parameter.
        if (subgenreIds != null) {
            for (String subgenreId : subgenreIds) {
                uriBuilder.appendQueryParameter("subgenre", subgenreId);
            }
        }

        loadUrl(uriBuilder.build().toString());
    }

    /**
     * @param context the context to use with the new recommendations task
     * @return a new {@link RecommendationsTask} for the current context
     */
    @Override
    public RecommendationsTask withContext(Context context) {
        // Rebuilt through the constructor so the subscriber header is set up again.
        RecommendationsTask newModel = new RecommendationsTask(context, getUrl(), getModelClass(), callback);
        copyTo(newModel);
        return newModel;
    }
}
