/*
 * Reads the current user's capabilities from the application's subscription info and compares the
 * catch-up retention and nPVR quota against fixed thresholds: at least 10080 minutes for the
 * first, exactly 72000 for the second, so any other quota value returns false.
 */
package ch.sunrise.sunrisetv.util;

import ch.sunrise.sunrisetv.SunriseTvApplication;

public class CatchupCapabilities {
    public static boolean hasExtendedCatchup() {
        return SunriseTvApplication.getSubscriptionInfo().getUserCapabilities().getCatchupRetentionTimeMinutes()
                >= 10080;
    }

    public static boolean hasFullNpvrQuota() {
        return SunriseTvApplication.getSubscriptionInfo().getUserCapabilities().getNpvrQuotaMinutes()
                == 72000;
    }
}
