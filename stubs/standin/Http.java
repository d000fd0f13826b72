// Stand-in helper for the local stand-in servers of the Sunrise back end and the VOD portal (not reachable here):
// request parsing and response writing on the JDK's com.sun.net.httpserver, and the data set files they answer from.
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One request: method, decoded path segments, query and form parameters, body; and the answers. */
final class Http {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    /** What a stand-in does with one request. */
    interface Handler {
        void handle(Http h) throws IOException;
    }

    /** A pool of daemon threads with this name (the tests tell the stand-ins' work by the "standin" prefix). */
    static ExecutorService daemonThreads(String name) {
        return Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name);
            t.setDaemon(true);
            return t;
        });
    }

    /**
     * Starts a server on 127.0.0.1:port that notes each request ("METHOD uri") in requests and hands it to the
     * handler; a failure answers 500.
     */
    static HttpServer serve(int port, ExecutorService executor, List<String> requests, Handler handler)
            throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.setExecutor(executor);
        s.createContext("/", exchange -> {
            try {
                Http http = new Http(exchange);
                requests.add(http.method + " " + exchange.getRequestURI());
                handler.handle(http);
            } catch (Exception e) {
                try {
                    byte[] msg = ("stand-in error: " + e).getBytes(StandardCharsets.UTF_8);
                    exchange.sendResponseHeaders(500, msg.length);
                    exchange.getResponseBody().write(msg);
                } catch (IOException ignored) {
                    // the answer is already on its way
                }
            } finally {
                exchange.close();
            }
        });
        s.start();
        return s;
    }

    final HttpExchange exchange;
    final String method;
    final String path;
    final List<String> segments;
    final Map<String, List<String>> params;
    final byte[] body;

    Http(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        this.path = exchange.getRequestURI().getPath();
        this.segments = new ArrayList<>();
        for (String s : exchange.getRequestURI().getRawPath().split("/")) {
            if (!s.isEmpty()) {
                segments.add(decode(s, false));
            }
        }
        this.body = readAll(exchange.getRequestBody());
        this.params = new LinkedHashMap<>();
        parseParams(exchange.getRequestURI().getRawQuery(), params);
        String type = header("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded") && body.length > 0) {
            parseParams(new String(body, StandardCharsets.UTF_8), params);
        }
    }

    /** Segment i of the path, or null. */
    String seg(int i) {
        return i < segments.size() ? segments.get(i) : null;
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    String param(String name) {
        List<String> values = params.get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    List<String> params(String name) {
        List<String> values = params.get(name);
        return values == null ? Collections.emptyList() : values;
    }

    String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    JsonObject bodyJson() {
        try {
            JsonElement e = JsonParser.parseString(bodyText());
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    void json(int status, JsonElement json) throws IOException {
        send(status, "application/json; charset=utf-8", GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    void text(int status, String contentType, String text) throws IOException {
        send(status, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers with no body (204, or any status with an empty body). */
    void empty(int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    void send(int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.getResponseHeaders().set("Cache-Control", "no-cache");
        if ("HEAD".equals(method)) {
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (bytes.length > 0) {
                out.write(bytes);
            }
        }
    }

    static void parseParams(String raw, Map<String, List<String>> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq), true);
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1), true);
            into.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
    }

    /** Percent-decoding; '+' is a space only in query strings and forms. */
    static String decode(String s, boolean plusIsSpace) {
        String raw = plusIsSpace ? s : s.replace("+", "%2B");
        try {
            return URLDecoder.decode(raw, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /** A file of the data set in stubs/standin/data (on the classpath as standin/data/...). */
    static byte[] resource(String name) {
        try (InputStream in = Http.class.getClassLoader().getResourceAsStream("standin/data/" + name)) {
            if (in == null) {
                throw new IllegalStateException("stand-in data file missing: standin/data/" + name);
            }
            return readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data file unreadable: standin/data/" + name, e);
        }
    }

    static String resourceText(String name) {
        return new String(resource(name), StandardCharsets.UTF_8);
    }

    static JsonElement resourceJson(String name) {
        return JsonParser.parseString(resourceText(name));
    }

    /** Builds a JSON object from key/value pairs (values: JsonElement, String, Number, Boolean or null). */
    static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            put(o, (String) keyValues[i], keyValues[i + 1]);
        }
        return o;
    }

    static void put(JsonObject o, String key, Object value) {
        if (value == null) {
            o.add(key, com.google.gson.JsonNull.INSTANCE);
        } else if (value instanceof JsonElement) {
            o.add(key, (JsonElement) value);
        } else if (value instanceof Number) {
            o.addProperty(key, (Number) value);
        } else if (value instanceof Boolean) {
            o.addProperty(key, (Boolean) value);
        } else {
            o.addProperty(key, value.toString());
        }
    }
}
