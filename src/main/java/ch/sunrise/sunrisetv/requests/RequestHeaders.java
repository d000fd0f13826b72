/*
 * Builds request header maps: each with-method adds one header taken from preferences or
 * subscription info and returns this for chaining, and getHeaders returns the map.
 */
package ch.sunrise.sunrisetv.requests;

import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.model.SubscriptionInfo;
import ch.sunrise.sunrisetv.prefs.Prefs;

import java.util.HashMap;

/**
 * Helper to construct the needed headers
 */
public class RequestHeaders {

    /**
     * Static, so all instances share one map and each constructor call replaces it; build and read
     * headers through one instance before creating another.
     */
    private static HashMap<String, String> headers;

    public RequestHeaders() {
        headers = new HashMap<>();
    }

    public RequestHeaders withAuthorization() {
        headers.put("Authorization", "Bearer " + Prefs.requireInstance().getToken());
        return this;
    }

    public RequestHeaders withJsonContentType() {
        headers.put("Content-Type", "application/json");
        return this;
    }

    public RequestHeaders withAuthToken() {
        headers.put("X-Auth-Token", Prefs.requireInstance().getCellAuth());
        return this;
    }

    public RequestHeaders withPairingToken() {
        headers.put("X-Pairing-Token", Prefs.requireInstance().getCellPairing());
        return this;
    }

    /**
     * Adds nothing when the subscription info or its user configuration is missing.
     */
    RequestHeaders withSubscriberId() {
        SubscriptionInfo subscriptionInfo = SunriseTvApplication.getSubscriptionInfo();
        if (subscriptionInfo != null && subscriptionInfo.getUserConfiguration() != null) {
            headers.put("X-Subscriber-ID", SunriseTvApplication.getSubscriptionInfo().getUserConfiguration().getSubscriptionId());
        }
        return this;
    }

    public HashMap<String, String> getHeaders() {
        return headers;
    }
}
