/*
 * Builds the app-wide objects from the application instance and the preferences passed in at
 * construction. Several providers return small lambdas or anonymous classes that read state when
 * they are called rather than when they are provided, while provideLeadInOut reads preferences
 * only once.
 */
package ch.sunrise.sunrisetv;

import android.content.Context;
import android.telephony.TelephonyManager;

import ch.sunrise.sunrisetv.storage.DownloadSettings;
import ch.sunrise.sunrisetv.storage.SharedPreferencesDownloadSettings;
import ch.sunrise.sunrisetv.download.job.DownloadNotifier;
import ch.sunrise.sunrisetv.model.recording.LeadInOut;
import ch.sunrise.sunrisetv.netstream.NetstreamSchedulers;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.LocaleContextWrapper;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.contract.ChannelLookup;
import ch.sunrise.sunrisetv.prefs.contract.NetworkState;
import ch.sunrise.sunrisetv.prefs.contract.RecordingScheduler;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.obvovan.lib.backend.util.NetworkUtil;

import java.util.Locale;

public class AppModule {

    private final Prefs settings;
    private final SunriseTvApplication application;

    AppModule(SunriseTvApplication application, Prefs settings) {
        this.application = application;
        this.settings = settings;
    }

    SunriseTvApplication getApplication() {
        return application;
    }

    Context getContext() {
        return application.getApplicationContext();
    }

    ChannelLookup provideChannelLookup(){
        // Delegates to the application on every lookup, so results follow the channel map as it is
        // reloaded; unknown or null ids give null.
        return s -> application.getChannelById(s);
    }

    Prefs getSettings() {
        return settings;
    }

    RecordingScheduler provideRecordingScheduler(final Context context) {
        // Each call on the returned scheduler creates a fresh Netstream scheduler for the captured
        // context.
        return () -> NetstreamSchedulers.createScheduler(context);
    }

    DownloadSettings provideChannelStore(final Context context) {
        return new SharedPreferencesDownloadSettings(context);
    }

    NetworkState provideNetworkState(final Context context) {
        // network type codes as returned by NetworkUtil
        return new NetworkState() {
            @Override public boolean isWifiConnected() {
                // Asks NetworkUtil anew on every call, so the answer reflects the moment of the
                // query; this check and isMobileConnected compare the returned code against
                // different values.
                return 2 == NetworkUtil.getNetworkType(context);
            }

            @Override public boolean isMobileConnected() {
                return 1 == NetworkUtil.getNetworkType(context);
            }

            @Override public boolean isRoaming() {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // Reports false when no telephony service is available.
                return telephonyManager != null && telephonyManager.isNetworkRoaming();
            }
        };
    }

    LeadInOut provideLeadInOut(final Prefs prefs) {
        // Values are read once here; the LeadInOut keeps them even if the preferences change
        // afterwards.
        int leadIn = prefs.getLeadInTimeValue();
        int leadOut = prefs.getLeadOutTimeValue();
        int bufferTime = prefs.getBackendBufferTimeValue();
        return new LeadInOut(leadIn, leadOut, bufferTime);
    }

    AnalyticsTracker provideAnalytics(final Context context){
        // Uses the Prefs held by this module, not a provided one.
        return  new AnalyticsTracker(FirebaseAnalytics.getInstance(context),settings);
    }

    DownloadNotifier provideDownloadJob(Context context, Prefs prefs){
        // For example, a stored code of "fr" gives Locale("fr"), so the notifier gets a context
        // set to the selected app language instead of the plain one.
        Locale locale = new Locale(prefs.getSelectedLanguageCode());
        return new DownloadNotifier(LocaleContextWrapper.wrap(context, locale));
    }
}
