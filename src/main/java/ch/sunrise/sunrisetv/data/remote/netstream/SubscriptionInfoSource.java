package ch.sunrise.sunrisetv.data.remote.netstream;

import ch.sunrise.sunrisetv.model.SubscriptionInfo;

/**
 * Supplies subscription info directly rather than through an Observable.
 */
public interface SubscriptionInfoSource {
    SubscriptionInfo getSubscriptionInfo();
}
