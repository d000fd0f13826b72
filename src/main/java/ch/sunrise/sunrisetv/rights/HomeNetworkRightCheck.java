/*
 * Decides whether playback may continue. On network type 2 it uses a home-network lookup; on any
 * other type it uses roaming and the stored country check. On type 2 it reads the cached flag from
 * the application while OTT mode is on. Otherwise it calls fetchHomeNetwork, stores the flag and
 * switches OTT mode on, so later runs skip the request. The callback passed up is null, so no
 * callback fires and callers read the result through the task's get().
 */
package ch.sunrise.sunrisetv.rights;

import android.content.Context;

import ch.sunrise.sunrisetv.gson.GsonUtils;
import ch.sunrise.sunrisetv.model.HomeNetworkResponse;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.prefs.Prefs;

import de.obvovan.lib.backend.CellularBackend;
import de.obvovan.lib.backend.util.NetworkUtil;
import de.obvovan.lib.backend.response.PayloadResponse;

import java.io.IOException;

import org.json.JSONObject;

class HomeNetworkRightCheck extends RightCheckTask {

    private Prefs prefs;

    HomeNetworkRightCheck(Context context, Prefs prefs) {
        super(context, null);
        this.prefs = prefs;
    }

    /**
     * Sends a GET to the home network endpoint from prefs and maps the JSON payload to
     * HomeNetworkResponse. A null response becomes an IOException, so the caller returns
     * ERROR_API_COUNTRY_CHECK instead of caching a flag.
     */
    private boolean fetchHomeNetwork() throws IOException {
        PayloadResponse response = CellularBackend.getInstance(context)
                .request(CellularBackend.HttpMethod.GET, CellularBackend.ResultFormat.JSON, prefs.getHomeNetworkEndpointUrl(), null, null, null, true);

        if (response != null) {
            JSONObject jsonObject = (JSONObject) response.getPayload();
            return GsonUtils.getGson().fromJson(jsonObject.toString(), HomeNetworkResponse.class).isHomeNetwork();
        } else {
            throw new IOException();
        }
    }

    @Override
    protected RightResult doInBackground(BroadcastInfo... broadcastInfo) {
        byte networkType = NetworkUtil.getNetworkType(context);
        if (networkType != 2) {
            if (isRoaming()) {
                return getRoamingResult();
            } else {
                return resultByCountryCheck(false);
            }
        } else {
            boolean isHomeNetwork;
            if (app.isOttMode()) {
                isHomeNetwork = app.isCountryChecked();
            } else {
                try {
                    isHomeNetwork = fetchHomeNetwork();
                    // Storing the flag and enabling OTT mode together makes the next run on type 2
                    // read app.isCountryChecked() instead of requesting again. On IOException
                    // neither is set, so the next run retries.
                    app.setCountryChecked(isHomeNetwork);
                    app.setOttMode(true);
                } catch (IOException e) {
                    return RightResult.ERROR_API_COUNTRY_CHECK;
                }
            }

            if (isHomeNetwork) {
                return RightResult.PLAY_VIDEO;
            }

            // A network that is not the home network falls back to the stored country check rather
            // than a fresh one.
            return resultByCountryCheck(false);
        }
    }

    @Override
    protected RightResult getRoamingResult() {
        return RightResult.ERROR_ROAMING_CBTV;
    }

}
