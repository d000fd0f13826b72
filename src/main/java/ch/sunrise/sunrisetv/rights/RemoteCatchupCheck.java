/*
 * Produces the right for catch-up played remotely. It never checks network, roaming or country,
 * and starts from PLAY_VIDEO_REMOTE. Only the late-night age rating rule can change that, to
 * CHECK_PARENTAL_CONTROL. It uses the same hour window and age rating request as the playback
 * check.
 */
package ch.sunrise.sunrisetv.rights;

import android.content.Context;

import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.requests.RequestHeaders;
import ch.sunrise.sunrisetv.gson.GsonUtils;
import ch.sunrise.sunrisetv.model.AgeRatingSettingsResponse;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.util.TimeUtils;

import de.obvovan.lib.backend.CellularBackend;
import de.obvovan.lib.backend.response.PayloadResponse;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractDateTime;

import org.json.JSONObject;

public class RemoteCatchupCheck extends RightCheckTask {

    public RemoteCatchupCheck(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    /**
     * Requests the age rating settings with auth and pairing tokens. It returns null when there is
     * no response, which makes the parental check apply.
     */
    private AgeRatingSettingsResponse fetchAgeRating() {
        String url = Prefs.requireInstance().getAgeRatingUrl();
        RequestHeaders headers = new RequestHeaders();
        headers.withAuthToken();
        headers.withPairingToken();
        PayloadResponse response = CellularBackend.getInstance(context)
                .request(CellularBackend.HttpMethod.GET, CellularBackend.ResultFormat.JSON, url, null, headers.getHeaders(), null, false);

        if (response != null) {
            JSONObject jsonObject = (JSONObject) response.getPayload();
            return GsonUtils.getGson().fromJson(jsonObject.toString(), AgeRatingSettingsResponse.class);
        }

        return null;
    }


    @Override
    protected ch.sunrise.sunrisetv.rights.RightResult doInBackground(BroadcastInfo... broadcastInfo) {

        RightResult remoteResult = RightResult.PLAY_VIDEO_REMOTE;

        // A null BroadcastInfo at index 0 skips the age check and returns PLAY_VIDEO_REMOTE. The
        // array itself must not be empty.
        BroadcastInfo info = broadcastInfo[0];
        if (info != null) {
            SunriseTvApplication application = (SunriseTvApplication) context.getApplicationContext();

            // The age check is skipped while the application reports busy.
            if (!application.isBusy()) {
                AbstractDateTime startTime = new DateTime(info.getStartTime() * 1000L, TimeUtils.TIME_ZONE);
                AbstractDateTime endTime = new DateTime(info.getEndTime() * 1000L, TimeUtils.TIME_ZONE);

                int day = startTime.getHourOfDay();
                // Broadcasts that cross midnight or start at hours 0 to 4 need the check. For
                // example, a start at 01:15 gives hour 1, and 22:00 to 00:30 changes the day of
                // month.
                if (startTime.getDayOfMonth() != endTime.getDayOfMonth() || (day >= 0 && day <= 4)) {

                    AgeRatingSettingsResponse ageRating = fetchAgeRating();

                    // without a valid age rating setting the parental control is checked as well
                    boolean showParentalControlMessage = ageRating == null
                            || ageRating.getCatchupAgeRating() == null
                            || ageRating.getCatchupAgeRating() > 0;

                    if (showParentalControlMessage) {
                        remoteResult = RightResult.CHECK_PARENTAL_CONTROL;
                    }
                }
            }
        }

        return remoteResult;
    }

    /**
     * Roaming is not an error for remote playback, so the roaming result is the playable one.
     * doInBackground here never calls it.
     */
    @Override
    protected RightResult getRoamingResult() {
        return RightResult.PLAY_VIDEO_REMOTE;
    }
}
