/*
 * Conditions a download may wait on or be blocked by, with NONE meaning none apply, plus a lookup
 * of the user message for each.
 */
package ch.sunrise.sunrisetv.model.recording;

import android.content.Context;

import ch.sunrise.sunrisetv.R;

public enum DownloadDependency
{
    AWAIT_WIFI,
    AWAIT_ASSET_OVER,
    REQUIRE_CBTV,
    BLOCKED_ROAMING,
    OTT_AVAILABLE,
    NONE;

    public static String getReadableMessage(Context context, DownloadDependency dependency)
    {
        // Starts empty, so null, AWAIT_ASSET_OVER, REQUIRE_CBTV and NONE all return an empty
        // string.
        String message = "";

        if(dependency != null)
        {
            switch (dependency)
            {
                // AWAIT_WIFI, BLOCKED_ROAMING and OTT_AVAILABLE all resolve to the same
                // not-available string.
                case AWAIT_WIFI:
                {
                    message = context.getString(R.string.asset_detail_option_not_available);
                    break;
                }
                case BLOCKED_ROAMING:
                {
                    message = context.getString(R.string.asset_detail_option_not_available);
                    break;
                }
                case OTT_AVAILABLE:
                {
                    message = context.getString(R.string.asset_detail_option_not_available);
                    break;
                }
                default:
            }
        }

        return message;
    }
}
