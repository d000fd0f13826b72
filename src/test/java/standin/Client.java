/*
 * Sends one HTTP request per call with HttpURLConnection and returns the status, raw body and
 * content type as an Answer. Answer's helpers read the body as UTF-8 text or JSON. Headers set
 * through header() are kept in insertion order and go out on every later call of the same Client.
 * The two factories preset auth headers, and one of them takes its tokens from the JWT payload.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/** A small HTTP client for the tests of the stand-in servers. */
final class Client {

    static final class Answer {
        final int status;
        /**
         * For statuses of 400 and above these are the bytes of the error stream.
         */
        final byte[] bytes;
        final String contentType;

        Answer(int status, byte[] bytes, String contentType) {
            this.status = status;
            this.bytes = bytes;
            this.contentType = contentType;
        }

        String text() {
            return new String(bytes, StandardCharsets.UTF_8);
        }

        JsonElement json() {
            return JsonParser.parseString(text());
        }

        JsonObject object() {
            return json().getAsJsonObject();
        }
    }

    /**
     * In a LinkedHashMap, a header set twice keeps its first position but takes the new value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();

    Client header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    /** A client with the X-Auth-Token / X-Pairing-Token pair of the JWT (as the identity broker calls send). */
    static Client netStream(String jwt) {
        JsonObject payload = payload(jwt);
        // If the payload lacks either claim, get returns null and getAsString throws.
        return new Client().header("X-Auth-Token", payload.get("cell_auth").getAsString())
                .header("X-Pairing-Token", payload.get("cell_pairing").getAsString());
    }

    /** A client with the Bearer JWT (as the cellular middleware calls send). */
    static Client cellular(String jwt) {
        return new Client().header("Authorization", "Bearer " + jwt);
    }

    static JsonObject payload(String jwt) {
        // Takes the middle part of header.payload.signature and parses its decoded bytes as a JSON
        // object.
        String part = jwt.split("\\.")[1];
        return JsonParser.parseString(new String(Base64.getDecoder().decode(part), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    Answer get(String url) throws IOException {
        return call("GET", url, null, null);
    }

    Answer post(String url) throws IOException {
        return call("POST", url, null, null);
    }

    Answer post(String url, String json) throws IOException {
        return call("POST", url, json, "application/json");
    }

    Answer put(String url) throws IOException {
        return call("PUT", url, null, null);
    }

    Answer delete(String url) throws IOException {
        return call("DELETE", url, null, null);
    }

    Answer call(String method, String url, String body, String contentType) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod(method);
        c.setConnectTimeout(5000);
        c.setReadTimeout(10000);
        // Set before any output, so the headers go out with the request.
        headers.forEach(c::setRequestProperty);
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", contentType);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        } else if ("POST".equals(method) || "PUT".equals(method)) {
            c.setDoOutput(true);
            c.setFixedLengthStreamingMode(0);
            c.getOutputStream().close();
        }
        int status = c.getResponseCode();
        // getInputStream throws on error statuses, so those bodies come from getErrorStream, which
        // may be null.
        InputStream in = status >= 400 ? c.getErrorStream() : c.getInputStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            in.close();
        }
        // Read before disconnect, which releases the connection.
        String type = c.getContentType();
        c.disconnect();
        return new Answer(status, bytes.toByteArray(), type);
    }
}
