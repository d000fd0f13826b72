/*
 * Tests ConfigLoader.forceUpdate against a local HttpServer that serves one JSON feed: a reachable
 * feed is flattened into the default shared preferences, and an unreachable path falls back to the
 * bundled default file. Before each test the CellularBackend and FeedCache singletons are reset
 * and the server starts on a free port. The asynchronous callback is awaited by idling the main
 * looper.
 */
package callbacks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import de.obvovan.lib.backend.CellularBackend;
import de.obvovan.lib.backend.feedcache.FeedCache;
import de.obvovan.lib.config.ConfigLoader;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The config update that ConfigLoader (the base of the app's Prefs) starts: feed into the preferences,
 * and the bundled default file when the feed can't be had.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigUpdateTaskTest {

    /**
     * The assertions expect nested objects under keys joined with underscores (urlConfig.searchURL
     * becomes urlConfig_searchURL) and arrays stored as JSON text.
     */
    private static final String FEED = "{\"urlConfig\":{\"searchURL\":\"http://127.0.0.1/search?q=$SEARCH_TERM\","
            + "\"termsEndpointURLs\":{\"de\":\"http://127.0.0.1/terms_de.html\"},"
            + "\"countryCheckUrls\":[\"http://127.0.0.1/cc1\",\"http://127.0.0.1/cc2\"]},"
            + "\"clientConfig\":{\"epgStartHour\":6,\"TenantId\":\"t1\"},"
            + "\"genreMapping\":[{\"key\":\"drama\"}],\"appRatingAllowed\":true}";

    private HttpServer server;
    private Context context;
    private SharedPreferences prefs;
    /**
     * Stays null until the loader's callback fires; the boxed Boolean lets update() tell an
     * unanswered call from a false answer.
     */
    private Boolean result;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Cleared through reflection so that each test starts without an instance left by an
        // earlier test.
        resetSingleton(CellularBackend.class);
        resetSingleton(FeedCache.class);
        // packageName + "_preferences" is the file name used for the default shared preferences,
        // which the assertions read.
        prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);

        // Port 0 lets the system pick a free port, read back later through getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/config/config.json", ex -> {
            byte[] bytes = FEED.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void feedIsStoredInThePreferences() throws Exception {
        update("http://127.0.0.1:" + server.getAddress().getPort() + "/config/config.json");

        assertTrue(result);
        assertEquals("http://127.0.0.1/search?q=$SEARCH_TERM", prefs.getString("urlConfig_searchURL", null));
        assertEquals("http://127.0.0.1/terms_de.html", prefs.getString("urlConfig_termsEndpointURLs_de", null));
        assertEquals(2, new JSONArray(prefs.getString("urlConfig_countryCheckUrls", "[]")).length());
        assertEquals(6, prefs.getInt("clientConfig_epgStartHour", 0));
        assertEquals("t1", prefs.getString("clientConfig_TenantId", null));
        assertEquals("drama", new JSONArray(prefs.getString("genreMapping", "[]")).getJSONObject(0).getString("key"));
        assertTrue(prefs.getBoolean("appRatingAllowed", false));
        assertTrue(prefs.getLong("last_config_update", 0) > 0);
    }

    @Test
    public void defaultFileIsAppliedWhenTheFeedFails() throws Exception {
        // No context serves missing.json, so HttpServer answers 404; the loader then applies the
        // default file and still reports true.
        update("http://127.0.0.1:" + server.getAddress().getPort() + "/config/missing.json");

        assertTrue(result);
        // values of src/main/resources/default_config.json
        assertTrue(prefs.getString("urlConfig_cellularMiddlewareBaseURL", "").startsWith("http://127.0.0.1:"));
        assertEquals(5, prefs.getInt("clientConfig_epgStartHour", 0));
        // last_config_update is expected only after a fetched feed, so it stays absent after the
        // fallback.
        assertFalse(prefs.contains("last_config_update"));
    }

    /** Runs the update the way the app's Prefs does, through ConfigLoader and cellular.properties. */
    private void update(final String feedUrl) throws InterruptedException {
        // The instance initializer of the anonymous subclass sets the feed URL right after
        // ConfigLoader's constructor has run.
        ConfigLoader loader = new ConfigLoader(context) {
            {
                setConfigFeed(feedUrl);
            }
        };
        loader.forceUpdate(context, response -> result = response);
        // Up to 1000 rounds of 10 ms, about ten seconds of real time; if result is still null
        // afterwards, the assertTrue that unboxes it throws a NullPointerException.
        for (int i = 0; i < 1000 && result == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Needs a static field named instance on the class; setAccessible lets the field be set to
     * null even when it is private.
     */
    private static void resetSingleton(Class<?> cls) throws Exception {
        Field instance = cls.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
