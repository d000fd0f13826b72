/*
 * Computes the playback right for a broadcast in two stages. The first stage uses the network and
 * country: off network type 2 it uses roaming or the stored country check; on type 2 it always
 * requests a new country check and decides from contract kind and country code. If that allows
 * playback, a late-night age rating stage may ask for a parental control check. Subclasses change
 * only getRoamingResult, so the same flow yields their own roaming error.
 */
package ch.sunrise.sunrisetv.rights;

import android.content.Context;

import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.requests.RequestHeaders;
import ch.sunrise.sunrisetv.gson.GsonUtils;
import ch.sunrise.sunrisetv.model.AgeRatingSettingsResponse;
import ch.sunrise.sunrisetv.model.CountryCheck;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.util.TimeUtils;

import de.obvovan.lib.backend.CellularBackend;
import de.obvovan.lib.backend.util.NetworkUtil;
import de.obvovan.lib.backend.response.PayloadResponse;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractDateTime;

import org.json.JSONObject;

/**
 * Superclass for playback related right checks, for example watching CBTV or a PVR item
 */
public class PlaybackRightCheck extends RightCheckTask {

    public PlaybackRightCheck(Context context, ResultCallback resultCallback) {
        super(context, resultCallback);
    }

    /**
     * Parameter broadcastInfo is used for an additional age rating check
     */
    @Override
    protected RightResult doInBackground(BroadcastInfo... broadcastInfo) {
        RightResult result;

        byte networkType = NetworkUtil.getNetworkType(context);

        if (networkType != 2) {
            if (isRoaming()) {
                result = getRoamingResult();
            } else {
                result = resultByCountryCheck(false);
            }
        } else {
            CountryCheck checkResult = requestCountryCheck();

            // Order matters here. PREPAID is tested before the country, so a prepaid contract in
            // "ch" is refused, while an UNKNOWN contract plays even outside "ch".
            if (checkResult == null) {
                result = RightResult.ERROR_API_COUNTRY_CHECK;
            } else if (checkResult.getContractKind() == CountryCheck.ContractKind.PREPAID) {
                result = RightResult.ERROR_PREPAID;
            } else if (checkResult.getCountryIsoCode().equalsIgnoreCase("ch") || checkResult.getContractKind() == CountryCheck.ContractKind.UNKNOWN) {
                result = RightResult.PLAY_VIDEO;

            } else {
                result = getRoamingResult();
            }
        }

        // The age step needs a non-null BroadcastInfo at index 0. Passing null there skips it, and
        // it is also skipped while the application reports busy.
        if (result == RightResult.PLAY_VIDEO && broadcastInfo[0] != null) {

            SunriseTvApplication application = (SunriseTvApplication) context.getApplicationContext();

            if (!application.isBusy()) {

                BroadcastInfo info = broadcastInfo[0];

                // Start and end are in seconds and are multiplied by 1000 to get Joda milliseconds
                // in TimeUtils.TIME_ZONE.
                AbstractDateTime startTime = new DateTime(info.getStartTime() * 1000L, TimeUtils.TIME_ZONE);
                AbstractDateTime endTime = new DateTime(info.getEndTime() * 1000L, TimeUtils.TIME_ZONE);

                int day = startTime.getHourOfDay();

                // Applies when the broadcast crosses midnight or starts between 00:00 and 04:59.
                // For example, 23:30 to 00:45 differs in day of month, and 02:10 to 03:00 has hour
                // 2.
                if (startTime.getDayOfMonth() != endTime.getDayOfMonth() || (day >= 0 && day <= 4)) {

                    AgeRatingSettingsResponse ageRating = fetchAgeRating();

                    // without a valid age rating setting the parental control is checked as well
                    boolean showParentalControlMessage = ageRating == null
                            || ageRating.getCatchupAgeRating() == null
                            || ageRating.getCatchupAgeRating() > 0;

                    // CHECK_PARENTAL_CONTROL replaces PLAY_VIDEO. A catch-up rating of 0 keeps
                    // PLAY_VIDEO.
                    if (showParentalControlMessage) {
                        result = RightResult.CHECK_PARENTAL_CONTROL;
                    }
                }
            }
        }

        return result;
    }

    @Override
    protected RightResult getRoamingResult() {
        return RightResult.ERROR_ROAMING_CBTV;
    }


    /**
     * Sends a GET for the age rating settings with auth and pairing tokens. It returns null when
     * the backend gives no response, and the caller then requires the parental check.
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
}
