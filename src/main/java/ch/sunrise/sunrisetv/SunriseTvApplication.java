/*
 * Serves as the process-wide holder: onCreate builds the dependency graph and the recording
 * component, makes sure device identifiers exist, restores downloads when a subscription is stored
 * and registers lifecycle and connectivity listeners. Channel data arrives through loadChannels or
 * updateChannels, which rebuild the channel list, the id map and the OTT availability map that the
 * lookup methods read. A playback callback rebuilds the recording component and shuts its client
 * down, locale changes update the selected language code, and syncSchedule syncs time with the
 * backend. Static fields expose the components and subscription information to code without an
 * instance.
 */
package ch.sunrise.sunrisetv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import ch.sunrise.sunrisetv.di.network.NetworkModule;
import ch.sunrise.sunrisetv.storage.FavoriteListManager;
import ch.sunrise.sunrisetv.storage.DatabaseModule;
import ch.sunrise.sunrisetv.storage.SubscriptionInfoManager;
import ch.sunrise.sunrisetv.download.job.DownloadJobService;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.CountryCheck;
import ch.sunrise.sunrisetv.model.SubscriptionInfo;
import ch.sunrise.sunrisetv.model.manual.Language;
import ch.sunrise.sunrisetv.util.NetstreamModule;
import ch.sunrise.sunrisetv.download.DownloadModule;
import ch.sunrise.sunrisetv.playback.EmpClientConfig;
import ch.sunrise.sunrisetv.playback.callback.LifecycleCallbacks;
import ch.sunrise.sunrisetv.player.callback.PlaybackCallback;
import ch.sunrise.sunrisetv.emp.di.DaggerEmpClientComponent;
import ch.sunrise.sunrisetv.emp.di.EmpClientComponent;
import ch.sunrise.sunrisetv.emp.di.EmpClientModule;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.SessionTimer;

import de.obvovan.lib.backend.CellularBackend;

import greendao.DaoSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class SunriseTvApplication extends android.support.multidex.MultiDexApplication {

    /**
     * Two hours, that is 7,200,000 ms, between repeated time syncs on devices below Lollipop.
     */
    private static final long RESET_DELAY_MS = TimeUnit.HOURS.toMillis(2);

    /**
     * Assigned in onCreate by initAppComponent; getAppComponent returns null until then.
     */
    private static AppComponent appComponent;
    /**
     * Rebuilt by initRecordingComponent both in onCreate and on each playback start, so a
     * reference obtained earlier may point to a replaced component.
     */
    private static EmpClientComponent recordingComponent;

    //Live TV
    private List<Channel> channels;
    /**
     * A TreeMap keyed by channel id, so getChannelIds lists ids in sorted order; it is cleared and
     * refilled on each load.
     */
    private Map<String, Channel> channelsById;
    private boolean busy;


    //session start time
    private long startTime = -1;
    //livestream country
    private CountryCheck countryCheck;
    /**
     * Created lazily by syncSchedule and then reused, so pending resyncs can be cancelled before a
     * new one is queued.
     */
    private Handler handler;
    private boolean countryChecked = false;
    // mark if land in ott mode
    private boolean ottMode = false;
    // ott available ids
    private Map<String, Boolean> ottAvailability;

    // downloads subscription
    private static SubscriptionInfo subscriptionInfo;

    /**
     * Snapshot compared against each new configuration in onConfigurationChanged to detect a
     * locale change; it is a copy, so later changes to the passed object do not affect it.
     */
    private Configuration lastConfiguration;

    private void initAppComponent() {
        // requireInstance relies on Prefs.getInstance(this) having run earlier in onCreate; the
        // base URLs are read once here, so later changes to them are not seen by this component.
        Prefs settings = Prefs.requireInstance();

        String cellularBaseUrl = settings.getMiddlewareBaseUrl();
        String identityBaseUrl = settings.getIdentityBrokerBaseUrl();

        // Build App Component
        AppComponent2.Builder builder = AppComponent2.builder();
        builder.setApplicationModule(new AppModule(this, settings));
        builder.setNetworkModule(new NetworkModule(cellularBaseUrl, identityBaseUrl, false));
        builder.setNetstreamModule(new NetstreamModule());
        builder.setDownloadModule(new DownloadModule());
        builder.setDatabaseModule(new DatabaseModule());
        appComponent = builder.build();
    }

    private void initRecordingComponent() {
        // Build the recording module component
        DaggerEmpClientComponent.Builder b = DaggerEmpClientComponent.builder();
        b.setEmpClientModule(new EmpClientModule(this));
        recordingComponent = b.build();
    }

    private LifecycleCallbacks createLifecycleListener() {
        return new LifecycleCallbacks(new PlaybackCallback() {
            @Override
            public void onStart() {
                // Each playback start replaces the recording component before configuring its EMP
                // client, so the client configured here is a new one.
                initRecordingComponent();
                EmpClientConfig.configure(getApplicationContext(), getAppComponent().getPrefs(), getRecordingComponent().getEmpClient());

                // The startup time from onCreate is sent only while startTime still holds it,
                // which means on starts before the first stop, since onStop resets it to -1.
                if (startTime != -1) {
                    EmpClientConfig.reportStartupTime(getRecordingComponent().getEmpClient(), startTime);
                }
            }

            @Override
            public void onStop() {
                // Reads the static field, which holds the component created at the most recent
                // start.
                EmpClientConfig.shutdown(recordingComponent.getEmpClient());
                startTime = -1;
            }
        });
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }

    public static EmpClientComponent getRecordingComponent() {
        return recordingComponent;
    }

    public static synchronized SubscriptionInfo getSubscriptionInfo() {
        return subscriptionInfo;
    }

    @Override
    public void onCreate() {
        // Taken before super.onCreate so the reported startup time covers all the initialisation
        // below.
        startTime = System.currentTimeMillis();
        super.onCreate();

        lastConfiguration = new Configuration(getResources().getConfiguration());

        // Crashlytics setup
        com.crashlytics.android.Crashlytics.Builder crashlyticsBuilder = new com.crashlytics.android.Crashlytics.Builder();
        com.crashlytics.android.core.CrashlyticsCore.Builder coreBuilder = new com.crashlytics.android.core.CrashlyticsCore.Builder();
        coreBuilder.disabled(false);
        crashlyticsBuilder.core(coreBuilder.build());
        io.fabric.sdk.android.Fabric.with(this, crashlyticsBuilder.build());
        net.danlew.android.joda.JodaTimeAndroid.init(this);
        // Creates the Prefs singleton; initAppComponent and ensureIdentifiers call requireInstance
        // and depend on it, so this must stay before them.
        Prefs.getInstance(this);

        initAppComponent();

        initRecordingComponent();

        // Ensures there is always a set of identifiers
        ensureIdentifiers();

        // initialize session
        SessionTimer.refreshSession();

        // init maps
        ottAvailability = new HashMap<String, Boolean>();

        // load subscription information
        subscriptionInfo = SubscriptionInfoManager.loadSubscriptionInfo(this);
        // Downloads are restored only when subscription information was found in storage.
        if (subscriptionInfo != null) {
            // restore ongoing downloads
            DownloadJobService.restoreDownloads(this);
        }

        // The permission watcher comes from the component, so the component must be built before
        // this line.
        registerActivityLifecycleCallbacks(getAppComponent().getPermissionWatcher());
        registerActivityLifecycleCallbacks(createLifecycleListener());

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        // Every connectivity or Wi-Fi state broadcast reaches ConnectivityReceiver, which clears
        // the country check and OTT mode.
        registerReceiver(new ConnectivityReceiver(), filter);
    }

    private void ensureIdentifiers() {
        String xmppClientId = Prefs.requireInstance().getXmppClientId();
        String empClientDeviceId = Prefs.requireInstance().getEmpClientDeviceId();

        // An empty stored value counts as missing; a new id of "app_android_" followed by a random
        // UUID is generated and saved, so later launches reuse it.
        if (xmppClientId.equals("")) {
            xmppClientId = "app_android_" + UUID.randomUUID();
            Prefs.requireInstance().setXmppClientId(xmppClientId);
        }

        // The device id is a bare random UUID string, without a prefix.
        if (empClientDeviceId.equals("")) {
            empClientDeviceId = UUID.randomUUID().toString();
            Prefs.requireInstance().setEmpClientDeviceId(empClientDeviceId);
        }
    }

    public List<Channel> getChannels() {
        // Always returns a new list, empty when no channels have been loaded, so callers can
        // change it without touching the stored list.
        List<Channel> newChannelList = new ArrayList<>();
        if (channels != null) {
            newChannelList.addAll(channels);
            // With the OTT filter switched on, every channel whose isOttAvailable is false is
            // dropped; for example, five channels of which two are not OTT-capable give a list of
            // three.
            if (Prefs.requireInstance().isOttChannelFilterSwitchActivated()) {
                for (Channel channel : channels) {
                    if (!channel.isOttAvailable()) {
                        newChannelList.remove(channel);
                    }
                }
            }
        }
        return newChannelList;
    }

    public Map<String, Boolean> getOttAvailability() {
        return ottAvailability;
    }

    public List<String> getChannelIds() {
        return new ArrayList<>(channelsById.keySet());
    }


    /**
     * Returns null for a null id, for an unknown id and before any channels were loaded.
     */
    public Channel getChannelById(String channelId) {
        if (channelsById != null && channelId != null && channelsById.containsKey(channelId)) {
            return channelsById.get(channelId);
        }
        return null;
    }

    public List<Channel> getChannelsByIds(List<String> channelIds) {
        // Unknown ids add a null entry, so the result has the same size and order as channelIds.
        List<Channel> channels = new ArrayList<>();
        for (String channelId : channelIds) {
            channels.add(getChannelById(channelId));
        }
        return channels;
    }

    public static boolean isOttAvailable(Context context, String channelId){
        if(TextUtils.isEmpty(channelId)){
            return false;
        }
        // Casts the application context to this class and reads the shared map; an id counts as
        // available only if it has an entry whose value is true.
        Map<String, Boolean> ottAvailabilityMap = ((SunriseTvApplication)context.getApplicationContext()).getOttAvailability();
        if (ottAvailabilityMap.containsKey(channelId) && ottAvailabilityMap.get(channelId)){
            return true;
        };
        return false;
    }

    public Channel getChannelByName(String channelName) {
        if (!TextUtils.isEmpty(channelName) && channels != null) {
            for (Channel channel : channels) {
                // The first channel in list order whose name matches, ignoring case, wins.
                if (channel.getName().equalsIgnoreCase(channelName)) {
                    return channel;
                }
            }
        }
        return null;
    }

    public rx.Observable<Boolean> loadChannels(List<Channel> channels) {
        // All state changes run inside flatMap, so nothing is replaced until the observable is
        // subscribed, and each subscription rebuilds the state again.
        return rx.Observable.just(channels).flatMap(channelList -> {
            this.channels = channelList;
            if (channelsById == null) {
                channelsById = new TreeMap<>();
            } else {
                channelsById.clear();
            }

            // Fill the map with the new data
            if (channelList != null) {
                for (int i = 0; i < channelList.size(); i++) {
                    Channel channel = channelList.get(i);
                    if (channel != null) {
                        String channelId = channel.getChannelId();
                        channelsById.put(channelId, channel);
                        if (!TextUtils.isEmpty(channelId)) {
                            // OTT entries are added or overwritten but never removed, so ids from
                            // earlier channel lists keep their last value; empty ids stay in
                            // channelsById but get no OTT entry.
                            ottAvailability.put(channelId, channel.isOttAvailable());
                        }
                    }
                }
                // The favourites update receives the full, unfiltered list plus the sorted id
                // list, and its Boolean stream becomes the result; a null list emits only false.
                return FavoriteListManager.updateFastAccessChannels(getApplicationContext(), channelList, getChannelIds());
            } else {
                return rx.Observable.just(false);
            }
        });
    }
    public static void setSubscriptionInfo(SubscriptionInfo subscriptionInfo) {
        SunriseTvApplication.subscriptionInfo = subscriptionInfo;
    }

    /**
     * Performs the same rebuild as loadChannels, but immediately on the calling thread, and
     * reports the database sync through syncCallback.
     */
    public void updateChannels(List<Channel> channels, de.greenrobot.dao.async.AsyncOperationListener syncCallback) {
        this.channels = channels;
        if (channelsById == null) {
            channelsById = new TreeMap<>();
        } else {
            channelsById.clear();
        }

        // Fill the map with the new data
        if (channels != null) {
            for (int i = 0; i < channels.size(); i++) {
                Channel channel = channels.get(i);
                if (channel != null) {
                    String channelId = channel.getChannelId();
                    channelsById.put(channelId, channel);
                    if (!TextUtils.isEmpty(channelId)) {
                        ottAvailability.put(channelId, channel.isOttAvailable());
                    }
                }
            }
            // Unlike loadChannels, this passes getChannels(), so with the OTT filter on only
            // OTT-capable channels go to the favourites update; when channels is null no update
            // runs and syncCallback is never called.
            FavoriteListManager.updateFastAccessChannelsAsync(getApplicationContext(), getChannels(), getChannelIds(), syncCallback);
        }
    }

    public DaoSession getDaoSession() {
        return getAppComponent().getDaoSession();
    }

    public boolean isComeBackPossible(String channelId) {
        // An empty id and an unknown channel both give false.
        if (TextUtils.isEmpty(channelId)) {
            return false;
        } else {
            Channel channel = getChannelById(channelId);
            return channel != null && channel.isComeBackActivationPossible();
        }
    }

    public CountryCheck getCountryCheck() {
        return countryCheck;
    }

    public void setCountryCheck(CountryCheck countryCheck) {
        this.countryCheck = countryCheck;
    }

    @Deprecated
    public AnalyticsTracker getAnalytics() {
        return appComponent.getAnalyticsTracker();
    }

    public boolean isCountryChecked() {
        return countryChecked;
    }

    public void setCountryChecked(boolean countryChecked) {
        this.countryChecked = countryChecked;
    }

    /**
     * Reads and writes are synchronized on the application instance so the flag can be shared
     * between threads.
     */
    public synchronized void setBusy(boolean busy) {
        this.busy = busy;
    }

    public synchronized boolean isBusy() {
        return busy;
    }

    public boolean isOttMode() {
        return ottMode;
    }

    public void setOttMode(boolean ottMode) {
        this.ottMode = ottMode;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // diff sets a bit for each configuration field that differs from the last snapshot; only a
        // locale change triggers the language update.
        int diff = newConfig.diff(lastConfiguration);
        if ((diff & ActivityInfo.CONFIG_LOCALE) != 0) {
            // The supported language codes from preferences, collected into a set.
            List<Language> languageList = getAppComponent().getPrefs().getLanguages(getApplicationContext());
            Set<String> allLocales = new HashSet<>();
            for (Language language : languageList) {
                allLocales.add(language.getLanguageCode());
            }

            Locale best = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // On Android N and later the whole locale list is matched, and the loop keeps the
                // match only if its language equals one of the supported codes, ignoring case.
                Locale first = newConfig.getLocales().getFirstMatch(allLocales.toArray(new String[allLocales.size()]));
                for (String code : allLocales) {
                    if (first != null && code.equalsIgnoreCase(first.getLanguage())) {
                        best = first;
                    }
                }
            } else {
                // Before N only the single primary locale is checked.
                Locale locale = newConfig.locale;
                for (String code : allLocales) {
                    if (code.equalsIgnoreCase(locale.getLanguage())) {
                        best = locale;
                    }
                }
            }

            if (best == null) {
                // Falls back to English when no supported language matches; for example, with
                // supported codes de, fr, it and en, a device set to fr_CH stores "fr" while ja_JP
                // stores "en".
                best = new Locale("en");
            }
            getAppComponent().getPrefs().setSelectedLanguageCode(best.getLanguage());
        }
        // The snapshot is refreshed on every change, not only locale ones, so the next diff
        // compares against this configuration.
        lastConfiguration = new Configuration(newConfig);
    }


    public void syncSchedule(callbacks.ResponseCallback<Calendar> callback) {

        CellularBackend cellularBackend = CellularBackend.getInstance(
                SunriseTvApplication.this);

        cellularBackend.setIgnoreOffset(false);
        // Syncs time against the NTP server from preferences for the Europe/Zurich zone; the
        // repeat task calls this with a null callback.
        cellularBackend.syncTime(callback, Prefs.requireInstance().getNtpServer(), "Europe/Zurich", true);

        // below Lollipop, repeat the sync after a fixed delay
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (handler == null) {
                handler = new Handler();
            }

            // Removing every pending task first keeps at most one resync queued, however often
            // syncSchedule is called.
            handler.removeCallbacksAndMessages(null);
            // The task calls syncSchedule again, which queues the next run, so the sync keeps
            // repeating every two hours.
            handler.postDelayed(new CountryCheckResetTask(), RESET_DELAY_MS);
        }
    }

    private class CountryCheckResetTask implements Runnable {
        @Override
        public void run() {
            syncSchedule(null);
        }
    }

    /**
     * Is told when the synchronisation of the channel list with the database has finished.
     */
    public interface ChannelUpdateNotifier extends de.greenrobot.dao.async.AsyncOperationListener {

        /**
         * Called with true when the async database operation completed successfully, and false
         * otherwise.
         */
        void onChannelListUpdated(boolean success);

        @Override
        default void onAsyncOperationCompleted(de.greenrobot.dao.async.AsyncOperation operation) {
            onChannelListUpdated(operation.isCompletedSucessfully());
        }
    }

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on every matching broadcast, so after any network change the country check is
            // empty and OTT mode is off until they are set again.
            setCountryCheck(null);
            setOttMode(false);
        }
    }
}
