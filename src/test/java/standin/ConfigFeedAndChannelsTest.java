package standin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import ch.sunrise.sunrisetv.data.remote.cellular.CellularChannelRepository;
import ch.sunrise.sunrisetv.data.remote.cellular.CellularMiddlewareAPI;
import ch.sunrise.sunrisetv.data.remote.cellular.CellularRepository;
import ch.sunrise.sunrisetv.gson.GsonUtils;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.Pairing;
import ch.sunrise.sunrisetv.network.interceptor.HeaderInterceptor;
import ch.sunrise.sunrisetv.network.interceptor.HeaderInterceptor2;
import ch.sunrise.sunrisetv.prefs.Prefs;

import de.obvovan.lib.backend.CellularBackend;
import de.obvovan.lib.backend.feedcache.FeedCache;

import java.lang.reflect.Field;
import java.util.List;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

/**
 * The app's config update (ConfigLoader.checkForUpdate of Prefs, which runs callbacks.ConfigUpdateTask)
 * loads the feed of the Sunrise back end stand-in named in cellular.properties; Prefs then gives the stand-in's
 * URLs, and the app's CellularRepository gets the channels from it with the session of a pairing, and a 401
 * without it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ConfigFeedAndChannelsTest {

    private Context context;
    private SunriseBackend server;
    /**
     * Stays null until the config callback runs; the wait loop polls it.
     */
    private Boolean updated;

    @Before
    public void setUp() throws Exception {
        StandIns.start();
        server = StandIns.sunrise();
        server.reset();
        context = RuntimeEnvironment.getApplication();
        resetSingleton(CellularBackend.class);
        resetSingleton(FeedCache.class);
        // All three are cleared so Prefs is rebuilt and the empty channels URL asserted below
        // holds.
        resetSingleton(Prefs.class);
    }

    @After
    public void tearDown() {
        StandIns.stop();
    }

    @Test
    public void theConfigFeedPointsTheAppAtTheStandInWhichGivesTheChannels() throws Exception {
        Prefs prefs = Prefs.getInstance(context);
        // Before any config is loaded, the channels URL is the empty string.
        assertEquals("", prefs.getChannelsEndpointUrl());

        // the launcher's config update
        prefs.checkForUpdate(context, result -> updated = result);
        // Idles the main looper every 10 ms so the callback can run, for about ten seconds at most
        // before the assertion fails.
        for (int i = 0; i < 1000 && updated == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Boolean.TRUE, updated);
        assertTrue(server.requests().contains("GET /config/config.json"));

        String base = server.baseUrl();
        assertEquals(base + "/api/", prefs.getMiddlewareBaseUrl());
        assertEquals(base + "/api/channels", prefs.getChannelsEndpointUrl());
        assertEquals(base + "/ib/", prefs.getIdentityBrokerBaseUrl());
        // The channel id and the date become path segments under /api/epg/grid.
        assertEquals(base + "/api/epg/grid/101/2030-01-02", prefs.getEpgGridDataUrl("101", "2030-01-02"));
        assertEquals(base + "/api/pairing/123456", prefs.getPairingUrl("123456"));
        assertEquals(1, prefs.getCountryCheckUrls().size());

        // the pairing with a code the server issued, saved as the pairing screen saves it
        String answer = new Client().get(prefs.getPairingUrl(server.issuePairingCode())).text();
        Pairing pairing = GsonUtils.getGson().fromJson(answer, Pairing.class);
        prefs.savePairing(pairing);
        assertEquals("SUB-100234", prefs.getSubscriptionId());

        // the app's repository, on the cellular client as the network module builds it
        CellularRepository repository = new CellularRepository(prefs, cellularApi(prefs.getMiddlewareBaseUrl()));
        // toBlocking().first() waits for the call made on the io scheduler set in cellularApi.
        Response<List<Channel>> response = repository.getUserChannels().toBlocking().first();
        assertEquals(200, response.code());
        List<Channel> channels = response.body();
        assertNotNull(channels);
        assertEquals(5, channels.size());
        assertEquals("101", channels.get(0).getChannelId());
        assertEquals("SRF 1", channels.get(0).getName());
        assertEquals("de", channels.get(0).getLanguage());
        assertTrue(server.requests().contains("GET /api/channels"));

        // without the session's token
        prefs.clearSession();
        // With the session cleared the middleware answers 401, and CellularChannelRepository turns
        // that answer into an empty list.
        assertEquals(401, repository.getUserChannels().toBlocking().first().code());
        assertTrue(new CellularChannelRepository(repository).getChannels().toBlocking().first().isEmpty());
    }

    private CellularMiddlewareAPI cellularApi(String baseUrl) {
        // OkHttp runs application interceptors first, so HeaderInterceptor2, added as a network
        // interceptor, sees each request after HeaderInterceptor has run.
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(new HeaderInterceptor2(context))
                .addInterceptor(new HeaderInterceptor(HeaderInterceptor.RequestMode.CELLULAR))
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .client(client)
                .build().create(CellularMiddlewareAPI.class);
    }

    /**
     * The same reflection reset as in the backend test; it needs a private static field named
     * instance.
     */
    private static void resetSingleton(Class<?> cls) throws Exception {
        Field instance = cls.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
