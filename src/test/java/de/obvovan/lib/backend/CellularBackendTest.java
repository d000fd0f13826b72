/*
 * Runs the backend's request task and its response cache against a real HTTP server on a free
 * loopback port. setUp resets the CellularBackend and FeedCache singletons and registers five
 * handlers: a JSON object, a JSON array, a 500 error, an ETag endpoint that answers 304 to a
 * matching If-None-Match, and a max-age endpoint that counts its hits. The task tests go through
 * runTask, which runs the task, waits for its background work and then drains the Robolectric main
 * looper so the callback fires. The cache tests call the backend directly and poll until its
 * background store has written an entry.
 */
package de.obvovan.lib.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import de.obvovan.lib.backend.feedcache.FeedCache;
import de.obvovan.lib.backend.response.ResponseBase;
import de.obvovan.lib.backend.task.BackendRequestTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Drives the backend client against a local HTTP server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CellularBackendTest {

    /**
     * Bound in setUp with port 0 so a free port is picked; stopped in tearDown so the next test
     * binds a new one.
     */
    private HttpServer server;
    private String base;
    private Context context;
    /**
     * Counts requests that reach /fresh; the fresh-cache test expects it to stay at 1 after two
     * requests.
     */
    private final AtomicInteger freshHits = new AtomicInteger();
    /**
     * Each If-None-Match value the /etag handler received, in arrival order; null is recorded when
     * the header is absent, as on a first request.
     */
    private final List<String> ifNoneMatch = new ArrayList<>();

    /** Parses the JSON payload into a response that keeps it. */
    static class JsonResult extends ResponseBase {
        /**
         * Set by JsonTask.parseJson; the error test expects it to be filled even for a 500 answer.
         */
        JSONObject json;
    }

    /**
     * Minimal task: only the JSON path is exercised, so parseStream just returns null.
     */
    static class JsonTask extends BackendRequestTask {
        JsonTask(Context context, String url, callbacks.ResponseCallback<ResponseBase> callback) {
            super(context, url, callback);
        }

        @Override
        protected ResponseBase parseStream(InputStream stream) {
            return null;
        }

        /**
         * Wraps the object as it is; for JSON_ARRAY the test expects the array to arrive already
         * wrapped under array_cellular.
         */
        @Override
        protected ResponseBase parseJson(JSONObject json) {
            JsonResult result = new JsonResult();
            result.json = json;
            return result;
        }

        @Override
        protected ResponseBase createErrorResponse() {
            // An empty JsonResult, so failure results can still be cast to JsonResult in runTask.
            return new JsonResult();
        }
    }

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // the backend and its cache are process singletons: start each test with fresh ones
        resetSingleton(CellularBackend.class);
        resetSingleton(FeedCache.class);

        // Port 0 takes any free port, and a backlog of 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/object", ex -> send(ex, 200, "{\"name\":\"first\",\"count\":3}"));
        server.createContext("/array", ex -> send(ex, 200, "[{\"id\":1},{\"id\":2}]"));
        server.createContext("/error", ex -> send(ex, 500, "{\"detail\":\"broken\"}"));
        // Always sends ETag "v1". A request that echoes it gets a 304 with no body; any other
        // request gets a 200 with the version body.
        server.createContext("/etag", ex -> {
            String tag = ex.getRequestHeaders().getFirst("If-None-Match");
            synchronized (ifNoneMatch) {
                ifNoneMatch.add(tag);
            }
            ex.getResponseHeaders().set("ETag", "\"v1\"");
            if ("\"v1\"".equals(tag)) {
                // A length of -1 means no response body; close ends the exchange because send is
                // not used on this path.
                ex.sendResponseHeaders(304, -1);
                ex.close();
            } else {
                send(ex, 200, "{\"version\":1}");
            }
        });
        // max-age=600 keeps the first answer fresh for ten minutes, so a second request during the
        // test should be served from cache.
        server.createContext("/fresh", ex -> {
            freshHits.incrementAndGet();
            ex.getResponseHeaders().set("Cache-Control", "max-age=600");
            send(ex, 200, "{\"fresh\":true}");
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void taskDeliversJsonObjectAndWrappedArray() throws Exception {
        // The backend was just reset and nothing is cached, so the status must be
        // CONTENT_SERVED_FROM_BACKEND.
        JsonResult object = runTask(base + "/object", CellularBackend.ResultFormat.JSON);
        assertTrue(object.isRequestSuccess());
        assertEquals(200, object.getHttpStatus());
        assertEquals(CacheType.CONTENT_SERVED_FROM_BACKEND, object.getCacheStatus());
        assertEquals("first", object.json.getString("name"));
        assertEquals(3, object.json.getInt("count"));

        // The top-level array [{id:1},{id:2}] arrives wrapped as array_cellular; index 1 is the
        // element with id 2.
        JsonResult array = runTask(base + "/array", CellularBackend.ResultFormat.JSON_ARRAY);
        assertTrue(array.isRequestSuccess());
        assertEquals(2, array.json.getJSONArray("array_cellular").length());
        assertEquals(2, array.json.getJSONArray("array_cellular").getJSONObject(1).getInt("id"));
    }

    @Test
    public void errorStatusIsReportedAsFailedCall() throws Exception {
        // The 500 body is still parsed, so detail is readable alongside the INVALID_CALL error
        // code.
        JsonResult result = runTask(base + "/error", CellularBackend.ResultFormat.JSON);
        assertFalse(result.isRequestSuccess());
        assertEquals(500, result.getHttpStatus());
        assertEquals(BackendError.ErrorType.INVALID_CALL, result.getErrorCode());
        assertEquals("broken", result.json.getString("detail"));
    }

    @Test
    public void notModifiedIsServedFromCache() throws Exception {
        CellularBackend backend = CellularBackend.getInstance(context);
        String url = base + "/etag";
        JSONObject first = request(backend, url);
        assertEquals(1, first.getInt("version"));
        // Without this wait, the second request could run before the background store and go out
        // without If-None-Match.
        awaitCacheEntry(backend, url);

        JSONObject second = request(backend, url);
        // Index 0 is the first request's null header; index 1 must carry the cached ETag.
        assertEquals("\"v1\"", ifNoneMatch.get(1));
        JSONObject meta = second.getJSONObject("meta_cellular");
        // The payload carries a meta_cellular object that reports the 304, while the version field
        // comes from the cached 200 body.
        assertEquals(304, meta.getInt("http_status"));
        assertTrue(meta.getBoolean("state"));
        assertEquals(1, second.getInt("version"));
    }

    @Test
    public void freshEntryIsServedWithoutRequest() throws Exception {
        CellularBackend backend = CellularBackend.getInstance(context);
        String url = base + "/fresh";
        request(backend, url);
        awaitCacheEntry(backend, url);

        JSONObject second = request(backend, url);
        // Still 1, so the second request never reached the server.
        assertEquals(1, freshHits.get());
        assertEquals(CacheType.CONTENT_SERVED_FROM_CACHE.name(),
                second.getJSONObject("meta_cellular").getString("cache_status"));
        assertTrue(second.getBoolean("fresh"));
    }

    /**
     * A plain GET expecting JSON; the trailing nulls and false are passed as they are, and the
     * payload is cast to JSONObject.
     */
    private static JSONObject request(CellularBackend backend, String url) {
        return (JSONObject) backend.request(CellularBackend.HttpMethod.GET, CellularBackend.ResultFormat.JSON,
                url, null, null, null, false).getPayload();
    }

    /** The backend stores responses on a thread of its own. */
    private static void awaitCacheEntry(CellularBackend backend, String url) throws InterruptedException {
        // Polls every 10 ms for at most 500 rounds, about five seconds, then fails if nothing was
        // stored.
        for (int i = 0; i < 500 && backend.getCacheEntry(url) == null; i++) {
            Thread.sleep(10);
        }
        assertNotNull(backend.getCacheEntry(url));
    }

    /** Runs a task like the app does and returns what its callback receives on the main thread. */
    private JsonResult runTask(String url, CellularBackend.ResultFormat format) throws Exception {
        // A one-element array lets the lambda record the delivered response.
        final ResponseBase[] delivered = new ResponseBase[1];
        JsonTask task = new JsonTask(context, url, response -> delivered[0] = response);
        task.setResponseFormat(format);
        task.execute();
        // get() blocks until the background work ends, but the callback waits on the main looper,
        // which Robolectric runs only when idle() is called; without that call delivered[0] stays
        // null.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(delivered[0]);
        return (JsonResult) delivered[0];
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // The length must be the byte count of the UTF-8 body, not the string length.
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * Clears the private static field named instance by reflection so the next getInstance builds
     * a new object; throws NoSuchFieldException if the class has no such field.
     */
    private static void resetSingleton(Class<?> cls) throws Exception {
        Field instance = cls.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
