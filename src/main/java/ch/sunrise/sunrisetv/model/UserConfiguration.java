/*
 * Holds the subscription id read from the JSON key subscriptionId; it stays null if that key is
 * absent.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

public class UserConfiguration {

    @SerializedName("subscriptionId")
    private String mSubscriptionId;

    public String getSubscriptionId() {
        return mSubscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        mSubscriptionId = subscriptionId;
    }
}
