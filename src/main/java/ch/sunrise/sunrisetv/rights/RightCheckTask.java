package ch.sunrise.sunrisetv.rights;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.gson.GsonUtils;
import ch.sunrise.sunrisetv.model.CountryCheck;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.prefs.Prefs;

import de.obvovan.lib.backend.CellularBackend;
import de.obvovan.lib.backend.response.PayloadResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

/**
 * Subclasses compute a RightResult in doInBackground. The callback, if one is given, receives it
 * on the main thread in onPostExecute.
 */
public abstract class RightCheckTask extends AsyncTask<BroadcastInfo, Void, RightResult> {

    protected Context context;
    SunriseTvApplication app;
    private ResultCallback callback;


    RightCheckTask(Context context, ResultCallback resultCallback) {
        this.context = context;
        // The cast requires the application context to be a SunriseTvApplication.
        this.app = (SunriseTvApplication) this.context.getApplicationContext();
        this.callback = resultCallback;
    }

    @Override
    protected void onPostExecute(RightResult rightResult) {
        if (callback != null) {
            callback.onResult(rightResult);
        }
    }


    boolean isRoaming() {
        TelephonyManager telephonyManager =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String logMessage;
        logMessage = "isRoaming(): "
                + (telephonyManager.isNetworkRoaming() ? "roaming is activated" : "roaming is deactivated");
        Log.d("RightManagement", logMessage);
        return telephonyManager.isNetworkRoaming();
    }

    /**
     * Calls the country check endpoints in random order until one returns a complete result
     * and stores that result in the application.
     *
     * @return {@link CountryCheck} instance or null if all requests failed
     */
    public CountryCheck requestCountryCheck() {

        String logMessage;

        Prefs prefs = Prefs.requireInstance();
        // Copied so shuffling never reorders the list returned by Prefs.
        List<String> countryCheckUrls = new ArrayList<>(prefs.getCountryCheckUrls());

        // With no URLs this returns null and leaves the stored country check untouched.
        if (countryCheckUrls.isEmpty()) {
            return null;
        }

        // The endpoints are tried in a different random sequence on each call.
        Collections.shuffle(countryCheckUrls);

        CountryCheck result = null;

        // Stops at the first result with both contract kind and country code; otherwise result
        // holds the last attempt.
        for (int i = 0; i < countryCheckUrls.size(); i++) {
            String countryCheckApiUrl = countryCheckUrls.get(i);
            result = fetchCountryCheck(countryCheckApiUrl);

            // fetchCountryCheck can return an object with contractKind and countryIsoCode defaulted to null
            // means the CountryCheck object is not valid enough, don't process further and go to the next url
            if (result != null && result.getContractKind() != null && result.getCountryIsoCode() != null) {
                break;
            }
        }

        // An incomplete last attempt clears the stored check, so the next resultByCountryCheck
        // requests again.
        if (result == null || result.getContractKind() == null || result.getCountryIsoCode() == null) {
            app.setCountryCheck((CountryCheck) null);

            return null;
        }

        app.setCountryCheck(result);

        logMessage = "requestCountryCheck(): CountryCheck requested by api";
        Log.d("RightManagement", logMessage);

        return result;
    }

    /**
     * Calculates the right result from the stored or a freshly requested country check.
     *
     * @param newRequest new country check request or the stored value from application context
     * @return the resulting {@link RightResult}
     */
    RightResult resultByCountryCheck(boolean newRequest) {
        CountryCheck countryCheck = app.getCountryCheck();

        // true forces a fresh request even if a check is stored; otherwise a stored check avoids
        // the network call.
        if (countryCheck == null || newRequest) {
            // API call
            countryCheck = requestCountryCheck();
        } else {
            Log.d("RightManagement", "getResultByCountryCheck(): lastRightManagementResult used");
        }

        if (countryCheck == null) {
            return RightResult.ERROR_API_COUNTRY_CHECK;
        }

        // The country comparison ignores case, so "CH" and "ch" both pass. The country is tested
        // before PREPAID, so a prepaid contract abroad gets the roaming result.
        if (!countryCheck.getCountryIsoCode().equalsIgnoreCase("ch")) {
            // country is not Switzerland
            return getRoamingResult();
        } else if (countryCheck.getContractKind() == CountryCheck.ContractKind.PREPAID) {
            return RightResult.ERROR_PREPAID;
        } else {
            return RightResult.PLAY_VIDEO;
        }
    }

    /**
     * Fetch country check object from the given endpoint.
     *
     * @return {@link CountryCheck} instance or null, if an error has occurred.
     */
    private CountryCheck fetchCountryCheck(String countryCheckUrl) {
        // A null response gives null. A parsed object may still lack fields, which
        // requestCountryCheck treats as a failed attempt.
        CellularBackend backend = CellularBackend.getInstance(context);

        PayloadResponse response = backend.request(CellularBackend.HttpMethod.GET, CellularBackend.ResultFormat.JSON, countryCheckUrl, null, null, null, true);

        if (response != null) {
            JSONObject jsonObject = (JSONObject) response.getPayload();
            return GsonUtils.getGson().fromJson(jsonObject.toString(), CountryCheck.class);
        }

        return null;
    }

    /**
     * Result for roaming or a country other than CH; each subclass returns its own value.
     */
    protected abstract RightResult getRoamingResult();

    public interface ResultCallback {

        void onResult(RightResult result);
    }
}
