/*
 * Checks whether a live channel may be played over OTT. The channel must exist and its ID must
 * have its flag set in the application's OTT availability; otherwise OTT_NOT_AVAILABLE is returned
 * before any network work. After that the country check decides. On network type 2 a fresh check
 * is forced. On other types roaming yields ERROR_ROAMING_LIVE_TV, and otherwise the stored value
 * is used.
 */
package ch.sunrise.sunrisetv.rights;

import android.content.Context;

import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.util.CatchupHelper;

import de.obvovan.lib.backend.util.NetworkUtil;

/**
 * Right check for live TV channels that have to be available over OTT
 */
public class OttRightCheck extends RightCheckTask {

    private Context taskContext;

    public OttRightCheck(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
        this.taskContext = context;
    }

    @Override
    protected RightResult doInBackground(BroadcastInfo... broadcastInfo) {
        // Only the first BroadcastInfo is read, so callers must pass at least one.
        BroadcastInfo info = broadcastInfo[0];
        SunriseTvApplication app = (SunriseTvApplication) taskContext.getApplicationContext();
        Channel channel = app.getChannelById(info.getChannelId());

        boolean contains = false;

        if (channel != null) {
            contains = CatchupHelper.isFlagSet(channel.getChannelId(), app.getOttAvailability());
        }

        if (channel == null || !contains) {
            return RightResult.OTT_NOT_AVAILABLE;
        }

        byte networkType = NetworkUtil.getNetworkType(taskContext);
        if (networkType != 2) {
            if (isRoaming()) {
                return getRoamingResult();
            } else {
                return resultByCountryCheck(false);
            }
        } else {
            // On type 2 the stored country check is ignored and a new one is requested.
            return resultByCountryCheck(true);
        }
    }

    @Override
    protected RightResult getRoamingResult() {
        return RightResult.ERROR_ROAMING_LIVE_TV;
    }
}
