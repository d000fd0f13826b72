// Stand-in for the servers the app talks to (not reachable here): starts the Sunrise back end stand-in
// (127.0.0.1:18080, the address of the app's cellular.properties and default_config.json) and the VOD portal
// stand-in (127.0.0.1:18081, which signs in the pairing tokens the back end issued) once, and stops them.
package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;

public final class StandIns {

    /** System property (a string) that tells a later start where the running servers' stop keys are. */
    private static final String STOP_KEYS = "standin.stopKeys";

    private static SunriseBackend sunrise;
    private static VodPortal vod;

    private StandIns() {
    }

    /**
     * Starts both servers unless they run already. Ports: system properties standin.sunrise.port and
     * standin.vod.port, else 18080 and 18081. Servers that an earlier Robolectric sandbox (another class loader)
     * left running on the ports are stopped first.
     */
    public static synchronized void start() {
        if (sunrise != null && sunrise.isRunning() && vod != null && vod.isRunning()) {
            return;
        }
        if (sunrise == null) {
            sunrise = new SunriseBackend(Integer.getInteger("standin.sunrise.port", SunriseBackend.DEFAULT_PORT));
            vod = new VodPortal(Integer.getInteger("standin.vod.port", VodPortal.DEFAULT_PORT));
            vod.signInWith(sunrise::issued);
        }
        try {
            startFreeingPort(() -> sunrise.start(), sunrise.baseUrl());
            startFreeingPort(() -> vod.start(), vod.baseUrl());
        } catch (IOException e) {
            throw new UncheckedIOException("stand-in servers could not start", e);
        }
        System.setProperty(STOP_KEYS, sunrise.baseUrl() + " " + sunrise.stopKey() + " " + vod.baseUrl() + " " + vod.stopKey());
    }

    /** Stops both servers (their state is kept until the next reset). */
    public static synchronized void stop() {
        if (sunrise != null) {
            sunrise.stop();
        }
        if (vod != null) {
            vod.stop();
        }
        System.clearProperty(STOP_KEYS);
    }

    /** The Sunrise back end stand-in, started. */
    public static SunriseBackend sunrise() {
        start();
        return sunrise;
    }

    /** The VOD portal stand-in, started. */
    public static VodPortal vod() {
        start();
        return vod;
    }

    /** Puts both data sets back to their initial state. */
    public static void reset() {
        sunrise().reset();
        vod().reset();
    }

    private interface Starter {
        void start() throws IOException;
    }

    /**
     * Starts a server; when its port is taken by the servers of an earlier sandbox of this JVM they are asked to stop,
     * and when another process holds it (another test run on this machine) the start waits for the port, up to the
     * seconds of the system property standin.bindWaitSeconds (default 180).
     */
    private static void startFreeingPort(Starter starter, String baseUrl) throws IOException {
        // counted in sleeps: inside Robolectric, System.nanoTime/currentTimeMillis follow the paused looper clock
        long waits = -1;
        boolean askedToStop = false;
        boolean stoppedOther = false;
        while (true) {
            try {
                starter.start();
                return;
            } catch (BindException e) {
                if (!askedToStop) {
                    askedToStop = true;
                    stoppedOther = stopOther(baseUrl);
                }
                if (waits < 0) {
                    waits = Long.getLong("standin.bindWaitSeconds", 180L) * 5;
                    if (!stoppedOther) {
                        System.out.println("stand-in: " + baseUrl + " is in use by another process; waiting for it");
                    }
                }
                if (waits-- == 0) {
                    throw e;
                }
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw e;
                }
            }
        }
    }

    /** Asks a stand-in server of an earlier sandbox on this address to stop. */
    private static boolean stopOther(String baseUrl) {
        String keys = System.getProperty(STOP_KEYS);
        if (keys == null) {
            return false;
        }
        String[] parts = keys.split(" ");
        for (int i = 0; i + 1 < parts.length; i += 2) {
            if (parts[i].equals(baseUrl)) {
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "/__standin/stop?key=" + parts[i + 1]).openConnection();
                    c.setRequestMethod("POST");
                    c.setConnectTimeout(2000);
                    c.setReadTimeout(2000);
                    int code = c.getResponseCode();
                    c.disconnect();
                    return code == 200;
                } catch (IOException e) {
                    return false;
                }
            }
        }
        return false;
    }
}
