/*
 * Three download quality levels with a mapping to their display string resource.
 */
package ch.sunrise.sunrisetv.model.recording;

import ch.sunrise.sunrisetv.R;

public enum DownloadQuality
{
    FAIR, GOOD, OPTIMAL;

    public static int getNameResIdForQuality(DownloadQuality quality)
    {
        switch (quality)
        {
            case FAIR:
                return R.string.download2go_quality_fair;
            case GOOD:
                return R.string.download2go_quality_good;
            case OPTIMAL:
                return R.string.download2go_quality_optimal;
            default:
                // Unreachable for the three current constants; a null quality throws
                // NullPointerException at the switch instead of returning -1.
                return -1;
        }
    }
}
