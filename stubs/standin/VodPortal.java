// Stand-in for the Video-on-Demand portal's servers (not reachable here): the portal API (services/api/Movie/...,
// Player/...WatchTracking1), the Widevine licence proxy, the cover images, the DASH media and the zip of a
// downloadable movie, and the portal's web pages. A JDK com.sun.net.httpserver server on 127.0.0.1 that answers
// from stubs/standin/data/vod/catalog.json and keeps the last watch position per movie, so a resume can be offered.
// The sign-in accepts only the pairing tokens (AuthToken, PairingToken) that the Sunrise back end issued.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.function.BiPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VodPortal {

    public static final int DEFAULT_PORT = 18081;

    /** The path of the API under the host, as in production (staging adds a prefix; any prefix is accepted). */
    public static final String API_PATH = "/services/api/";
    public static final String LICENSE_PATH = "/services/Widevine/ProxyModular";
    public static final String COVER_PATH = "/movieCover/ch/images/";
    public static final String TRAILERS_PATH = "/trailers/";

    private static final Set<String> PARTNERS = new HashSet<>(Arrays.asList("HOLLY", "SKY", "SNR", "SAL", "EXL", "20M"));
    private static final Pattern COVER = Pattern.compile(".*/movieCover/ch/images/17([dei]?)/(\\d+)\\1\\.jpg");

    private final int port;
    private final String stopKey;
    private HttpServer server;
    private ExecutorService executor;

    private JsonObject catalog;
    /** Last watch position in ms per movie id. */
    private final Map<Integer, Long> positions = new HashMap<>();
    private final List<JsonObject> watchTracking = new ArrayList<>();
    private final List<String> licenceRequests = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** Whether the Sunrise back end issued a pairing's tokens (auth token, pairing token); none until told. */
    private volatile BiPredicate<String, String> issuer = (token, pairingToken) -> false;

    public VodPortal() {
        this(DEFAULT_PORT);
    }

    public VodPortal(int port) {
        this.port = port;
        this.stopKey = Long.toHexString(new SecureRandom().nextLong());
        reset();
    }

    /* ---------------------------------------- lifecycle ---------------------------------------- */

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        executor = Http.daemonThreads("standin-vod");
        server = Http.serve(port, executor, requests, this::handle);
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
        }
    }

    public synchronized boolean isRunning() {
        return server != null;
    }

    /** http://127.0.0.1:port */
    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** The API base the VOD code builds its calls on (ends with '/'). */
    public String apiBaseUrl() {
        return baseUrl() + API_PATH;
    }

    /** The Widevine licence proxy. */
    public String licenseUrl() {
        return baseUrl() + LICENSE_PATH;
    }

    String stopKey() {
        return stopKey;
    }

    /** The Sunrise back end that the sign-in asks whether it issued the tokens of a pairing. */
    void signInWith(BiPredicate<String, String> issuer) {
        this.issuer = issuer;
    }

    public synchronized void reset() {
        catalog = Http.resourceJson("vod/catalog.json").getAsJsonObject();
        positions.clear();
        watchTracking.clear();
        licenceRequests.clear();
        requests.clear();
    }

    /* ------------------------------------- test controls ------------------------------------- */

    /** The last watch position (ms) the player reported for the movie, or -1. */
    public synchronized long lastPosition(int movieId) {
        Long p = positions.get(movieId);
        return p == null ? -1 : p;
    }

    /** Sets the position a resume offers for the movie. */
    public synchronized void setLastPosition(int movieId, long positionMs) {
        positions.put(movieId, positionMs);
    }

    /** Each watch tracking call: {"type": Init|Start|Update|Stop, "watchTracking": {...}}. */
    public synchronized List<JsonObject> watchTracking() {
        List<JsonObject> list = new ArrayList<>();
        watchTracking.forEach(o -> list.add(o.deepCopy()));
        return list;
    }

    /** "movid=<id> cstid=<id> licenseDuration=<s>" per licence request. */
    public synchronized List<String> licenceRequests() {
        return new ArrayList<>(licenceRequests);
    }

    /** "METHOD /path?query" of each request since the last reset. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The token of a movie of the catalogue (the page's player/<token> link). */
    public synchronized String movieToken(int movieId) {
        JsonObject m = movie(String.valueOf(movieId));
        return m == null ? null : m.get("token").getAsString();
    }

    /* ---------------------------------------- routing ---------------------------------------- */

    private void handle(Http h) throws IOException {
        String path = h.path;
        int api = path.indexOf(API_PATH);
        if (api >= 0) {
            api(h, path.substring(api + API_PATH.length()));
        } else if (path.endsWith(LICENSE_PATH)) {
            licence(h);
        } else if (path.contains(COVER_PATH)) {
            cover(h);
        } else if ("__standin".equals(h.seg(0))) {
            if ("stop".equals(h.seg(1)) && stopKey.equals(h.param("key"))) {
                h.text(200, "text/plain", "stopping");
                new Thread(this::stop, "standin-stop").start();
            } else {
                h.text(404, "text/plain", "not found");
            }
        } else if ("media".equals(h.seg(0))) {
            media(h);
        } else if ("downloads".equals(h.seg(0))) {
            download(h);
        } else if (path.startsWith(TRAILERS_PATH)) {
            h.send(200, "video/mp4", Media.mp4Segment());
        } else {
            page(h);
        }
    }

    /* ------------------------------------------- API ------------------------------------------- */

    private void api(Http h, String call) throws IOException {
        switch (call.toLowerCase(Locale.ROOT)) {
            case "movie/geturlbytoken":
                urlByToken(h);
                return;
            case "movie/geturlbyeventtoken":
                urlByEventToken(h);
                return;
            case "movie/getchannel":
                channel(h);
                return;
            case "movie/getmovie":
                getMovie(h);
                return;
            case "movie/getdownloadableurl":
                downloadableUrl(h);
                return;
            case "player/initwatchtracking1":
                watch(h, "Init");
                return;
            case "player/startwatchtracking1":
                watch(h, "Start");
                return;
            case "player/updatewatchtracking1":
                watch(h, "Update");
                return;
            case "player/stopwatchtracking1":
                watch(h, "Stop");
                return;
            default:
                h.json(404, Http.obj("ReturnCode", Http.obj("Code", "UNKNOWN_METHOD")));
        }
    }

    /** A MovieResponse: every key the app requires, with the code. */
    private JsonObject movieResponse(String code, String url, String title, int cstId, String coverUrl,
                                     JsonElement download, String licenseUrl, boolean replay) {
        return Http.obj("Url", url, "ReturnCode", Http.obj("Code", code), "Download", download,
                "LicenseUrl", licenseUrl, "CoverUrl", coverUrl, "CstId", cstId, "Title", title,
                "IsReplay", replay, "MonitoringInfo", "standin");
    }

    private JsonObject failure(String code) {
        return movieResponse(code, "", "", 0, "", null, null, false);
    }

    /** Checks wsUserKey (the partner code); answers the failure and returns false if it is not one. */
    private boolean partner(Http h) throws IOException {
        String key = h.param("wsUserKey");
        if (key == null || !PARTNERS.contains(key.toUpperCase(Locale.ROOT))) {
            h.json(200, failure("INVALID_PARTNER"));
            return false;
        }
        return true;
    }

    /** Movie/GetUrlByToken: wsUserKey, token, uuid, streamType (dash_widevine|dash), deviceType. */
    private synchronized void urlByToken(Http h) throws IOException {
        if (!partner(h)) {
            return;
        }
        JsonObject m = movieByToken(h.param("token"));
        if (m == null) {
            h.json(200, failure("INVALID_TOKEN"));
            return;
        }
        int id = m.get("movieId").getAsInt();
        boolean widevine = "dash_widevine".equals(h.param("streamType"));
        h.json(200, movieResponse("SUCCESS", mediaUrl("vod", String.valueOf(id)), m.get("title").getAsString(),
                m.get("cstId").getAsInt(), coverUrl(id, ""), m.get("download").deepCopy(),
                widevine ? licenseUrl() + "?movid=" + id + "&cstid=" + m.get("cstId").getAsInt() : null, false));
    }

    /** Movie/GetUrlByEventToken: a live event or its replay. */
    private synchronized void urlByEventToken(Http h) throws IOException {
        if (!partner(h)) {
            return;
        }
        JsonObject e = find("events", "token", h.param("token"));
        if (e == null) {
            h.json(200, failure("INVALID_TOKEN"));
            return;
        }
        String token = e.get("token").getAsString();
        h.json(200, movieResponse("SUCCESS", mediaUrl("event", token), e.get("title").getAsString(), 0,
                baseUrl() + "/media/event/" + token + "/cover.jpg", null, null, e.get("replay").getAsBoolean()));
    }

    /** Movie/GetChannel: channelId. */
    private synchronized void channel(Http h) throws IOException {
        if (!partner(h)) {
            return;
        }
        JsonObject c = find("channels", "channelId", h.param("channelId"));
        if (c == null) {
            h.json(200, failure("INVALID_CHANNEL"));
            return;
        }
        String id = c.get("channelId").getAsString();
        h.json(200, movieResponse("SUCCESS", mediaUrl("channel", id), c.get("title").getAsString(), 0,
                baseUrl() + "/media/channel/" + id + "/cover.jpg", null, null, false));
    }

    /** Movie/GetMovie: wsUserKey, movieId, portalLanguage, device. */
    private synchronized void getMovie(Http h) throws IOException {
        if (!partner(h)) {
            return;
        }
        JsonObject m = movie(h.param("movieId"));
        if (m == null) {
            h.json(200, Http.obj("Movie", null, "ReturnCode", Http.obj("Code", "MOVIE_NOT_FOUND")));
            return;
        }
        int id = m.get("movieId").getAsInt();
        String lang = h.param("portalLanguage");
        h.json(200, Http.obj("Movie", Http.obj("MovieId", id, "CstId", m.get("cstId").getAsInt(),
                "Title", m.get("title").getAsString(), "Year", m.get("year").getAsInt(),
                "Genre", m.get("genre").getAsString(), "Synopsis", m.get("synopsis").getAsString(),
                "Duration", m.get("seconds").getAsInt(), "CoverUrl", coverUrl(id, coverLetter(lang))),
                "ReturnCode", Http.obj("Code", "SUCCESS")));
    }

    /** Movie/GetDownloadableUrl: wsUserKey, movieId, movieLanguage, device, cstId, portalLanguage, streamType. */
    private synchronized void downloadableUrl(Http h) throws IOException {
        if (!partner(h)) {
            return;
        }
        JsonObject m = movie(h.param("movieId"));
        if (m == null || !m.get("downloadable").getAsBoolean()) {
            h.json(200, Http.obj("ReturnCode", Http.obj("Code", m == null ? "MOVIE_NOT_FOUND" : "NOT_DOWNLOADABLE")));
            return;
        }
        int id = m.get("movieId").getAsInt();
        h.json(200, Http.obj("Url", baseUrl() + "/downloads/" + id + ".zip",
                "LicenseDuration", String.valueOf(m.get("licenseDuration").getAsInt()),
                "LicenseUrl", mediaUrl("vod", String.valueOf(id)), "ReturnCode", Http.obj("Code", "SUCCESS")));
    }

    /**
     * Player/{Init,Start,Update,Stop}WatchTracking1: watchTracking = {CstId, VodId, DeviceId, MovId,
     * CurrentPosition, FileDuration, DeviceKey, Ip}. Init answers the stored position (a resume); the others store
     * the position they report.
     */
    private synchronized void watch(Http h, String type) throws IOException {
        JsonObject tracking;
        try {
            JsonElement e = JsonParser.parseString(h.param("watchTracking") == null ? "" : h.param("watchTracking"));
            tracking = e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            tracking = null;
        }
        if (tracking == null || !tracking.has("MovId")) {
            h.json(400, Http.obj("ReturnCode", Http.obj("Code", "INVALID_WATCHTRACKING")));
            return;
        }
        watchTracking.add(Http.obj("type", type, "watchTracking", tracking));
        int movieId = tracking.get("MovId").getAsInt();
        long position;
        if ("Init".equals(type)) {
            position = positions.getOrDefault(movieId, 0L);
        } else {
            position = tracking.has("CurrentPosition") ? tracking.get("CurrentPosition").getAsLong() : 0;
            positions.put(movieId, position);
        }
        String ip = h.exchange.getRemoteAddress().getAddress().getHostAddress();
        h.json(200, Http.obj("WatchTracking", Http.obj("Ip", ip, "CurrentPosition", position),
                "ReturnCode", Http.obj("Code", "SUCCESS")));
    }

    /* ------------------------------------- licence, media ------------------------------------- */

    /** The Widevine proxy: POST of a key request (or a provisioning request with signedRequest); raw bytes back. */
    private void licence(Http h) throws IOException {
        if (!"POST".equals(h.method)) {
            h.text(405, "text/plain", "POST a key request");
            return;
        }
        if (h.param("signedRequest") != null) {
            // Any POST carrying signedRequest gets the same fixed ASCII bytes back. A real
            // Widevine provisioning server instead returns a signed provisioning response that the
            // CDM parses, and it rejects malformed requests.
            h.send(200, "application/octet-stream", "STANDIN-PROVISIONING".getBytes(StandardCharsets.US_ASCII));
            return;
        }
        String movie = h.header("movid") != null ? h.header("movid") : h.param("movid");
        String cst = h.header("cstid") != null ? h.header("cstid") : h.param("cstid");
        String duration = h.header("licenseDuration");
        synchronized (this) {
            if (movie == null || movie(movie) == null) {
                h.text(403, "text/plain", "no licence for this movie");
                return;
            }
            licenceRequests.add("movid=" + movie + " cstid=" + cst + " licenseDuration=" + duration);
        }
        // The reply is plain ASCII text naming the movie, the duration and the request's byte
        // count. The key request's content is never parsed. A real Widevine licence server returns
        // a signed licence message built from the request, which a CDM can use to decrypt.
        h.send(200, "application/octet-stream",
                ("STANDIN-LICENSE movie=" + movie + " duration=" + (duration == null ? "streaming" : duration)
                        + " request=" + h.body.length).getBytes(StandardCharsets.US_ASCII));
    }

    /** /movieCover/ch/images/17{c}/{movieId}{c}.jpg with c = "" (fr), d, e, i */
    private void cover(Http h) throws IOException {
        Matcher m = COVER.matcher(h.path);
        JsonObject movie;
        synchronized (this) {
            movie = m.matches() ? movie(m.group(2)) : null;
        }
        if (movie == null) {
            h.text(404, "text/plain", "no cover");
            return;
        }
        h.send(200, "image/jpeg", Media.picture(Integer.parseInt(movie.get("color").getAsString(), 16), 300, 420, "jpg"));
    }

    /** /media/{vod|event|channel}/{id}/manifest.mpd, init.mp4, seg-{n}.m4s, cover.jpg */
    private void media(Http h) throws IOException {
        String kind = h.seg(1);
        String id = h.seg(2);
        String file = h.seg(3);
        String title;
        int seconds;
        int color;
        synchronized (this) {
            JsonObject item = "vod".equals(kind) ? movie(id)
                    : "event".equals(kind) ? find("events", "token", id)
                    : "channel".equals(kind) ? find("channels", "channelId", id) : null;
            if (item == null || file == null) {
                h.text(404, "text/plain", "no such media");
                return;
            }
            title = item.get("title").getAsString();
            seconds = item.has("seconds") ? item.get("seconds").getAsInt() : 3600;
            color = Integer.parseInt(item.get("color").getAsString(), 16);
        }
        if ("manifest.mpd".equals(file)) {
            h.text(200, "application/dash+xml", Media.dashManifest(title, seconds, "vod".equals(kind)));
        } else if ("init.mp4".equals(file) || file.matches("seg-\\d+\\.m4s")) {
            h.send(200, "video/mp4", Media.mp4Segment());
        } else if ("cover.jpg".equals(file)) {
            h.send(200, "image/jpeg", Media.picture(color, 300, 420, "jpg"));
        } else {
            h.text(404, "text/plain", "no such media");
        }
    }

    /** /downloads/{movieId}.zip: the downloadable movie. */
    private void download(Http h) throws IOException {
        String file = h.seg(1);
        JsonObject m;
        synchronized (this) {
            m = file != null && file.endsWith(".zip") ? movie(file.substring(0, file.length() - 4)) : null;
        }
        if (m == null || !m.get("downloadable").getAsBoolean()) {
            h.text(404, "text/plain", "no such download");
            return;
        }
        h.send(200, "application/zip", Media.movieZip(m.get("title").getAsString(), m.get("seconds").getAsInt()));
    }

    /* ------------------------------------------ pages ------------------------------------------ */

    /**
     * The portal's pages: /{lang}/home?ref={brand}, /{brand}/Account/Authenticate?... (signs in, redirects to the home),
     * /{lang}/contact, and /{lang}/ (the TV app's page). Movies link to {scheme}://player/{token} and
     * {scheme}://download/{movieId}/{cstId}, with scheme vidora-{partner}.
     */
    private synchronized void page(Http h) throws IOException {
        String lang = h.seg(0);
        String what = h.seg(1);
        if (lang == null || (what == null && !lang.matches("[a-z]{2}"))) {
            h.text(200, "text/html; charset=utf-8", "<html><body><h1>VOD portal (stand-in)</h1></body></html>");
            return;
        }
        if (what == null) {
            // the TV app's page (tv_app_url: /{lang}/)
            what = "home";
        }
        String partner = h.param("brand") != null ? h.param("brand") : h.param("ref") != null ? h.param("ref") : "HOLLY";
        String scheme = "vidora-" + partner.toLowerCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder();
        sb.append("<!DOCTYPE html><html lang=\"").append(Media.escape(lang)).append("\"><head><meta charset=\"utf-8\">")
                .append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"><title>Video on Demand</title>")
                .append("<script>var Menu={hasMobileMenuDisplayed:function(){return false},hideMobileMenu:function(){}};")
                .append("var PopUp={hasPopUpDisplayed:function(){return false},hidePopUp:function(){}};")
                .append("var InstantSearch={isTextInputShown:function(){return false},hide:function(){}};")
                .append("function handleKeyCode(k){}</script></head><body>");
        if ("contact".equalsIgnoreCase(what)) {
            sb.append("<h1>Contact</h1><p>vod@tv.local</p><p><a href=\"").append(scheme).append("://link/home\">Home</a></p>");
        } else if ("Account".equalsIgnoreCase(what)) {
            // the sign-in link (/{brand}/Account/Authenticate?token=..&pairingToken=..&language=..): signs in the
            // tokens the Sunrise back end issued and sends the browser on to the portal's home, as the portal does;
            // other tokens get the home not signed in (the app handles links only from pages other than Authenticate)
            String language = h.param("language") != null ? h.param("language") : "en";
            boolean signedIn = issuer.test(h.param("token"), h.param("pairingToken"));
            h.exchange.getResponseHeaders().set("Location", "/" + language + "/home?ref=" + partner + (signedIn ? "&signedIn=true" : ""));
            h.empty(302);
            return;
        } else if ("home".equalsIgnoreCase(what)) {
            boolean signedIn = "true".equals(h.param("signedIn"));
            sb.append("<h1>Video on Demand</h1>");
            if (signedIn) {
                sb.append("<p class=\"account\">Signed in</p>");
            }
            sb.append("<ul class=\"movies\">");
            for (JsonElement e : catalog.getAsJsonArray("movies")) {
                JsonObject m = e.getAsJsonObject();
                int id = m.get("movieId").getAsInt();
                sb.append("<li><img src=\"").append(coverUrl(id, coverLetter(lang))).append("\" width=\"60\"> ")
                        .append(Media.escape(m.get("title").getAsString())).append(" (").append(m.get("year").getAsInt())
                        .append(") <a href=\"").append(scheme).append("://player/").append(m.get("token").getAsString())
                        .append("\">Play</a>");
                if (m.get("downloadable").getAsBoolean()) {
                    sb.append(" <a href=\"").append(scheme).append("://download/").append(id).append('/')
                            .append(m.get("cstId").getAsInt()).append("\">Download</a>");
                }
                sb.append("</li>");
            }
            sb.append("</ul><p><a href=\"").append(scheme).append("://library/library\">My downloads</a></p>");
            // the portal's other app links (each carries a path segment, as the app's deep-link handling needs)
            for (JsonElement e : catalog.getAsJsonArray("events")) {
                sb.append("<p><a href=\"").append(scheme).append("://player-event/").append(e.getAsJsonObject().get("token").getAsString())
                        .append("\">").append(Media.escape(e.getAsJsonObject().get("title").getAsString())).append("</a></p>");
            }
            for (JsonElement e : catalog.getAsJsonArray("channels")) {
                sb.append("<p><a href=\"").append(scheme).append("://player-channel/").append(e.getAsJsonObject().get("channelId").getAsString())
                        .append("\">").append(Media.escape(e.getAsJsonObject().get("title").getAsString())).append("</a></p>");
            }
            sb.append("<p><a href=\"").append(scheme).append("://share/page\">Share</a> <a href=\"").append(scheme)
                    .append("://link/contact\">Contact</a> <a href=\"").append(scheme).append("://exit/app\">Exit</a>");
            for (String l : new String[]{"de", "fr", "it", "en"}) {
                sb.append(" <a href=\"").append(scheme).append("://change-culture/").append(l).append("\">").append(l).append("</a>");
            }
            sb.append("</p>");
        } else {
            h.text(404, "text/html; charset=utf-8", "<html><body><h1>Not found</h1></body></html>");
            return;
        }
        sb.append("</body></html>");
        h.text(200, "text/html; charset=utf-8", sb.toString());
    }

    /* ----------------------------------------- helpers ----------------------------------------- */

    private String mediaUrl(String kind, String id) {
        return baseUrl() + "/media/" + kind + "/" + id + "/manifest.mpd";
    }

    private String coverUrl(int movieId, String letter) {
        return baseUrl() + COVER_PATH + "17" + letter + "/" + movieId + letter + ".jpg";
    }

    private static String coverLetter(String lang) {
        if (lang == null) {
            return "";
        }
        switch (lang) {
            case "de":
                return "d";
            case "en":
                return "e";
            case "it":
                return "i";
            default:
                return "";
        }
    }

    private JsonObject movie(String id) {
        return find("movies", "movieId", id);
    }

    private JsonObject movieByToken(String token) {
        JsonObject m = find("movies", "token", token);
        return m != null ? m : movie(token);
    }

    private JsonObject find(String list, String key, String value) {
        if (value == null) {
            return null;
        }
        JsonArray a = catalog.getAsJsonArray(list);
        for (JsonElement e : a) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && value.equals(o.get(key).getAsString())) {
                return o;
            }
        }
        return null;
    }
}
