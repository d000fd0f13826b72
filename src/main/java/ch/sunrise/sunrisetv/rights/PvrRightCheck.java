/*
 * Runs the full playback right check for recordings, returning ERROR_ROAMING_PVR instead when
 * roaming.
 */
package ch.sunrise.sunrisetv.rights;

import android.content.Context;

/**
 * Right check for recording
 */
public class PvrRightCheck extends PlaybackRightCheck {

    public PvrRightCheck(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    @Override
    protected RightResult getRoamingResult() {
        return RightResult.ERROR_ROAMING_PVR;
    }
}
