/*
 * Provides a SubscriptionInfoSource lambda that reads the application's subscription info anew on
 * each call instead of holding a copy.
 */
package ch.sunrise.sunrisetv.util;

import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.data.remote.netstream.SubscriptionInfoSource;

public class NetstreamModule {
    SubscriptionInfoSource provideNetstreamApi() {
        return () -> SunriseTvApplication.getSubscriptionInfo();
    }
}
