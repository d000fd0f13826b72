/*
 * Configures a metrics probe client for playback. createClient first initializes a native player
 * engine with the path from PlayerUtils.getLibraryPath, then builds the EMPClient from a fixed
 * connection string. If that constructor throws ClientException, it returns null instead.
 * configure pushes device, account and integration metadata into the client through setParameter,
 * which logs each key and value. reportStartupTime sends the elapsed time since a given timestamp,
 * and shutdown ends the client. configure, reportStartupTime and shutdown all dereference the
 * client directly, so a null from createClient must be checked first.
 */
package ch.sunrise.sunrisetv.playback;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import ch.sunrise.sunrisetv.AppModule;
import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.prefs.CrashReporter;
import ch.sunrise.sunrisetv.prefs.DateFormats;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.util.TimeUtils;

import com.telvinex.OSMPPlayer.VOOSMPInitParam;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl;
import com.telvinex.VOAgamaLibrary.VOAgamaCommonPlayerImpl;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import tv.agama.emp.client.EMPClient;
import tv.agama.emp.client.ProbeMetadataKey;
import tv.agama.emp.client.ShutdownReason;
import tv.agama.emp.client.exception.ClientException;

public final class EmpClientConfig {

    /**
     * Computed once when the class loads, as "Android " followed by the OS release string.
     */
    private static final String platformVersion = "Android " + Build.VERSION.RELEASE;

    private static final String tag = "d";

    public static void configure(Context context, Prefs prefs, EMPClient empClient) {
        Log.d(tag, "<======= EMP CONFIGURATION =======>");
        setParameter(empClient, ProbeMetadataKey.DEVICE_ID, prefs.getEmpClientDeviceId());
        setParameter(empClient, ProbeMetadataKey.STB_MANUFACTURER, Build.MANUFACTURER);
        setParameter(empClient, ProbeMetadataKey.STB_MODEL, Build.MODEL);
        setParameter(empClient, ProbeMetadataKey.PLATFORM_VERSION, platformVersion);
        // The boolean resource decides the type, so "Tablet" is reported only when is_tablet
        // resolves to true for the current resources; anything else reports "Phone".
        String deviceType = (context.getResources().getBoolean(R.bool.is_tablet)) ? "Tablet" : "Phone";
        setParameter(empClient, ProbeMetadataKey.DEVICE_TYPE, deviceType);
        setParameter(empClient, ProbeMetadataKey.USER_ACCOUNT_ID, prefs.getSubscriptionId());
        setParameter(empClient, ProbeMetadataKey.MIDDLEWARE, "TelviNex Player");
        setParameter(empClient, ProbeMetadataKey.MIDDLEWARE_VERSION, "3.27.5");
        setParameter(empClient, ProbeMetadataKey.INTEGRATION_SPECIFIC_PROBE_METADATA, "StreamTVApp/Android 1.12");
        setParameter(empClient, ProbeMetadataKey.CONFIGURATION_SET_FROM, "HARDCODED");
        // The integration version is sent as the decimal text "1120".
        setParameter(empClient, ProbeMetadataKey.EMPCLIENT_INTEGRATION_VERSION, String.valueOf(1120));
        // This value is the same on every call, because it comes from a constant instant formatted
        // with a fixed zone and pattern.
        setParameter(empClient, ProbeMetadataKey.EMPCLIENT_INTEGRATION_BUILDDATE, buildDate());
        Log.d(tag, "<======= EMP CONFIGURATION =======>");
    }

    public static EMPClient createClient(Context context) {
        // The player is initialized with its engine and library path before the client is built,
        // but this player instance is neither kept nor returned.
        VOCommonPlayerImpl player = new VOAgamaCommonPlayerImpl();
        String lib = PlayerUtils.getLibraryPath(context);
        VOOSMPType.VO_OSMP_PLAYER_ENGINE engine = VOOSMPType.VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER;
        VOOSMPInitParam init = new VOOSMPInitParam();
        init.setContext(context);
        init.setLibraryPath(lib);
        player.init(engine, init);
        // Stays null when the constructor throws; the exception is logged as non-fatal under
        // AppModule's simple name, and null is returned.
        EMPClient empClient = null;
        try {
            // aggregator host, port, report interval and operator id of the probe
            empClient = new EMPClient("agg_server_ip=emp.qoe.example;agg_server_port=8051;report_interval=120;operator_id=YOUR_OPERATOR_ID;",
                    tv.agama.emp.client.LogLevel.DEBUG);
            Log.d(tag, "Successfully created new EMP Client");
        } catch (ClientException e) {
            CrashReporter.logNonFatal(AppModule.class.getSimpleName(), e);
        }
        return empClient;
    }

    public static void shutdown(EMPClient empClient) {
        Log.d(tag, "Shutting down EMP Client");
        // There is no null check, so passing the null returned by a failed createClient throws
        // NullPointerException.
        empClient.shutdown(ShutdownReason.NORMAL_SHUTDOWN);
    }

    public static void reportStartupTime(EMPClient empClient, long startTimestampMs) {
        long currentTimestamp = System.currentTimeMillis();
        // The result is negative if startTimestampMs lies after the current wall-clock time.
        long startupTime = currentTimestamp - startTimestampMs;
        // Logs whole seconds and the millisecond remainder; for example, 2350 ms logs "2s, 350ms".
        Log.d(tag, "Start-Up time was: " + TimeUnit.MILLISECONDS.toSeconds(startupTime) + "s, " + startupTime % 1000L + "ms");
        empClient.setMeasurement(tv.agama.emp.client.MeasurementType.APPLICATION_STARTUP_TIME, startupTime);
    }

    // fixed build timestamp, formatted in the app's time zone
    private static String buildDate() {
        return new DateTime(1574874152817L, DateTimeZone.forID(TimeUtils.TIME_ZONE_ID)).toString(DateFormats.isoDateAltFormat);
    }

    private static void setParameter(EMPClient empClient, ProbeMetadataKey probeMetadataKey, String value) {
        empClient.setProbeMetadata(probeMetadataKey, value);
        // Logging happens after the value is handed to the client, so a thrown exception skips the
        // log line.
        Log.d(tag, probeMetadataKey.name() + " set to: " + value);
    }

}
