// Stand-in for the Sunrise TV back end (config feed, cellular middleware /api, identity broker /ib, file broker
// /files, web pages /web, stream media /media), which can't be reached here. A JDK com.sun.net.httpserver server on
// 127.0.0.1 that answers from the small data set in stubs/standin/data with real state: pairing codes it issued give
// the JWT session, favourite lists, recordings, set-top boxes and the age rating change and persist, the country
// check and home network answer from settings a test can change, user feedback is kept.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SunriseBackend {

    /** The port the app's settings name (cellular.properties, default_config.json). */
    public static final int DEFAULT_PORT = 18080;

    /** The host part the bundled config uses; the served feed names this server's own address instead. */
    private static final String CONFIG_BASE = "http://127.0.0.1:18080";

    private static final int PAGE_SIZE = 10;

    private final int port;
    private final String stopKey;
    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private ExecutorService executor;

    /* ---------------------------------- data set and state ---------------------------------- */

    private JsonObject config;
    private JsonObject account;
    private Epg epg;
    private int leadIn;
    private int leadOut;
    private int bufferTime;
    private int favoriteListLimit;
    private byte[] jwtSecret;

    private final Map<String, String> pairingCodes = new HashMap<>();
    /** Sessions by cell_auth: {cell_pairing, subscriptionId}. */
    private final Map<String, String[]> sessions = new HashMap<>();
    private final Map<String, JsonObject> setTopBoxes = new LinkedHashMap<>();
    private final Map<Long, JsonObject> favoriteLists = new LinkedHashMap<>();
    private long nextFavoriteListId;
    private final Map<Long, Recording> recordings = new LinkedHashMap<>();
    private long nextRecordingId;
    private long nextPlanId;
    private final Set<String> streamTokens = new HashSet<>();
    private int vodAgeRating;
    private int catchupAgeRating;
    private String countryIsoCode = "CH";
    private String contractKind = "postpaid";
    private boolean homeNetwork = true;
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Object segmentGate = new Object();
    private int segmentsLeft = -1; // media segments let through before the line stalls; -1: no stall
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Set<String> userAgents = Collections.synchronizedSet(new HashSet<>());

    /** A recording of the network PVR. */
    private static final class Recording {
        long id;
        long remoteId;
        long planId;
        Epg.Broadcast broadcast;
        int startEarly;
        int finishLate;
        boolean wasOtt;
    }

    public SunriseBackend() {
        this(DEFAULT_PORT);
    }

    public SunriseBackend(int port) {
        this.port = port;
        this.stopKey = Long.toHexString(random.nextLong());
        reset();
    }

    /* ---------------------------------------- lifecycle ---------------------------------------- */

    public synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        executor = Http.daemonThreads("standin-sunrise");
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

    String stopKey() {
        return stopKey;
    }

    /** Puts the data set back as it is in stubs/standin/data: sessions, lists, recordings, settings. */
    public synchronized void reset() {
        config = loadConfig();
        account = Http.resourceJson("account.json").getAsJsonObject();
        JsonObject clientConfig = config.getAsJsonObject("clientConfig");
        int startHour = clientConfig.has("epgStartHour") ? clientConfig.get("epgStartHour").getAsInt() : 5;
        leadIn = clientConfig.has("leadInTimeValue") ? clientConfig.get("leadInTimeValue").getAsInt() : 300;
        leadOut = clientConfig.has("leadOutTimeValue") ? clientConfig.get("leadOutTimeValue").getAsInt() : 900;
        bufferTime = clientConfig.has("backendBufferTimeValue") ? clientConfig.get("backendBufferTimeValue").getAsInt() : 30;
        favoriteListLimit = clientConfig.has("favoriteChannelListLimit")
                ? clientConfig.get("favoriteChannelListLimit").getAsInt() : 5;
        int retentionDays = subscription().getAsJsonObject("userCapabilities").get("catchupRetentionTimeMinutes").getAsInt() / 1440;
        epg = new Epg(Http.resourceJson("channels.json").getAsJsonArray(),
                Http.resourceJson("programmes.json").getAsJsonArray(), startHour, Math.max(1, retentionDays), 1);

        jwtSecret = new byte[32];
        random.nextBytes(jwtSecret);
        pairingCodes.clear();
        sessions.clear();
        streamTokens.clear();
        setTopBoxes.clear();
        for (JsonElement e : account.getAsJsonArray("setTopBoxes")) {
            JsonObject box = e.getAsJsonObject().deepCopy();
            setTopBoxes.put(box.get("macAddress").getAsString().toUpperCase(Locale.US), box);
        }
        favoriteLists.clear();
        nextFavoriteListId = 1;
        for (JsonElement e : account.getAsJsonArray("favorites")) {
            JsonObject list = e.getAsJsonObject().deepCopy();
            long id = list.get("listId").getAsLong();
            favoriteLists.put(id, list);
            nextFavoriteListId = Math.max(nextFavoriteListId, id + 1);
        }
        JsonObject rating = account.getAsJsonObject("ageRating");
        vodAgeRating = rating.get("vodAgeRating").getAsInt();
        catchupAgeRating = rating.get("catchupAgeRating").getAsInt();
        countryIsoCode = "CH";
        contractKind = "postpaid";
        homeNetwork = true;
        allowSegments(-1);
        feedback.clear();
        requests.clear();
        userAgents.clear();
        recordings.clear();
        nextRecordingId = 5001;
        nextPlanId = 701;
        seedRecordings();
    }

    /* ------------------------------------- test controls ------------------------------------- */

    /** A new six-digit pairing code, as the set-top box shows it; the app's pairing with it gives a session. */
    public synchronized String issuePairingCode() {
        return issuePairingCode(account.get("pairingBox").getAsString());
    }

    /** A new pairing code shown on the set-top box with this MAC address. */
    public synchronized String issuePairingCode(String boxMacAddress) {
        String code;
        do {
            code = String.format(Locale.US, "%06d", random.nextInt(1_000_000));
        } while (pairingCodes.containsKey(code));
        pairingCodes.put(code, boxMacAddress);
        return code;
    }

    /** The answer the pairing endpoint gives for a fresh code (a new session), as JSON. */
    public synchronized String pairingAnswer() {
        String code = issuePairingCode();
        return Http.GSON.toJson(pair(pairingCodes.remove(code)));
    }

    /** Makes the country check answer roaming (a country other than CH) or home. */
    public synchronized void setCountryIsoCode(String isoCode) {
        countryIsoCode = isoCode;
    }

    /** Makes the country check answer this contract: "postpaid", "prepaid" or "unknown". */
    public synchronized void setContractKind(String kind) {
        contractKind = kind;
    }

    public synchronized void setHomeNetwork(boolean inHomeNetwork) {
        homeNetwork = inHomeNetwork;
    }

    /** Sets a top-level value of the served config feed (e.g. "appRatingAllowed"); reset() brings back the file's. */
    public synchronized void setConfigValue(String key, boolean value) {
        config.addProperty(key, value);
    }

    /** Makes the account an Aruba box client (its pairings then show "Video on Demand" in the drawer) or not. */
    public synchronized void setArubaBoxClient(boolean arubaBoxClient) {
        account.getAsJsonObject("subscriptionInfo").addProperty("isArubaBoxClient", arubaBoxClient);
    }

    /** Sets the stored age rating of ComeBack TV (0: no youth protection), as the settings' PUT does. */
    public synchronized void setCatchupAgeRating(int rating) {
        catchupAgeRating = rating;
    }

    /** Lets {@code count} more media segments through, then the line stalls until the next call; -1: all pass. */
    public void allowSegments(int count) {
        synchronized (segmentGate) {
            segmentsLeft = count;
            segmentGate.notifyAll();
        }
    }

    /** The user feedback posted so far ({content, rating} each). */
    public synchronized List<JsonObject> feedback() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : feedback) {
            list.add(o.deepCopy());
        }
        return list;
    }

    /** "METHOD /path?query" of each request served since the last reset. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The favourite channel lists as the server holds them. */
    public synchronized JsonArray favoriteLists() {
        JsonArray a = new JsonArray();
        favoriteLists.values().forEach(l -> a.add(l.deepCopy()));
        return a;
    }

    /** The set-top boxes as the server holds them. */
    public synchronized JsonArray setTopBoxes() {
        JsonArray a = new JsonArray();
        setTopBoxes.values().forEach(b -> a.add(b.deepCopy()));
        return a;
    }

    /** The recordings as the PVR lists them (single items, all states). */
    public synchronized JsonArray recordings() {
        JsonArray a = new JsonArray();
        long now = Epg.nowSeconds();
        for (Recording r : recordings.values()) {
            JsonObject o = broadcastJson(r, now);
            o.addProperty("state", state(r, now));
            a.add(o);
        }
        return a;
    }

    /** {vodAgeRating, catchupAgeRating} as stored. */
    public synchronized JsonObject ageRating() {
        return Http.obj("vodAgeRating", vodAgeRating, "catchupAgeRating", catchupAgeRating);
    }

    /** The channels of the data set, as the app gets them. */
    public synchronized JsonArray channels() {
        JsonArray a = new JsonArray();
        epg.channels.forEach(c -> a.add(c.toJson()));
        return a;
    }

    /** The broadcast running now on a channel, as an EPG detail, or null. */
    public synchronized JsonObject currentBroadcast(String channelId) {
        Epg.Broadcast b = epg.at(epg.channel(channelId), Epg.nowSeconds());
        return b == null ? null : epg.detail(b);
    }

    /** The User-Agent headers of the requests served since the last reset. */
    public Set<String> userAgents() {
        synchronized (userAgents) {
            return new HashSet<>(userAgents);
        }
    }

    /* ---------------------------------------- routing ---------------------------------------- */

    private void handle(Http h) throws IOException {
        if (h.header("User-Agent") != null) {
            userAgents.add(h.header("User-Agent"));
        }
        String area = h.seg(0);
        if (area == null) {
            h.text(200, "text/html; charset=utf-8", "<html><body><h1>Sunrise TV back end (stand-in)</h1></body></html>");
            return;
        }
        switch (area) {
            case "__standin":
                control(h);
                return;
            case "config":
                h.json(200, servedConfig());
                return;
            case "api":
                api(h);
                return;
            case "ib":
                identityBroker(h);
                return;
            case "files":
                files(h);
                return;
            case "web":
                web(h);
                return;
            case "media":
                media(h);
                return;
            default:
                notFound(h);
        }
    }

    private void control(Http h) throws IOException {
        if ("stop".equals(h.seg(1)) && stopKey.equals(h.param("key"))) {
            h.text(200, "text/plain", "stopping");
            new Thread(this::stop, "standin-stop").start();
            return;
        }
        notFound(h);
    }

    private void api(Http h) throws IOException {
        String what = h.seg(1);
        if (what == null) {
            notFound(h);
            return;
        }
        // public endpoints: the app calls them without tokens
        switch (what) {
            case "pairing":
                pairing(h);
                return;
            case "countrycheck":
                h.json(200, Http.obj("contractKind", contractKind(), "countryIsoCode", countryIsoCode()));
                return;
            case "homenetwork":
                h.json(200, Http.obj("homeNetwork", isHomeNetwork()));
                return;
            case "epg":
                if (!"detail".equals(h.seg(2))) {
                    epgPublic(h);
                    return;
                }
                break;
            case "recommendations":
                if (subscriberAllowed(h)) {
                    recommendations(h);
                } else {
                    unauthorized(h);
                }
                return;
            default:
                break;
        }
        if (!authorized(h)) {
            unauthorized(h);
            return;
        }
        synchronized (this) {
            switch (what) {
                case "channels":
                    if (get(h)) {
                        h.json(200, channels());
                    }
                    return;
                case "favorites":
                    if (get(h)) {
                        h.json(200, favoriteLists());
                    }
                    return;
                case "subscriptioninfo":
                    if (get(h)) {
                        h.json(200, subscription());
                    }
                    return;
                case "epg":
                    epgDetail(h);
                    return;
                case "pvr":
                    pvr(h);
                    return;
                case "settopboxes":
                    setTopBoxesApi(h);
                    return;
                case "settings":
                    settings(h);
                    return;
                case "code":
                    validateCode(h);
                    return;
                case "search":
                    search(h);
                    return;
                case "feedback":
                    userFeedback(h);
                    return;
                case "replay":
                    replay(h);
                    return;
                case "stream":
                    stream(h);
                    return;
                default:
                    notFound(h);
            }
        }
    }

    private void identityBroker(Http h) throws IOException {
        if (!authorized(h)) {
            unauthorized(h);
            return;
        }
        String what = h.seg(1);
        synchronized (this) {
            if ("favorites".equals(what)) {
                favoritesIb(h);
            } else if ("channels".equals(what)) {
                channelsIb(h);
            } else if ("pvr".equals(what)) {
                pvrIb(h);
            } else {
                notFound(h);
            }
        }
    }

    /* ----------------------------------------- config ----------------------------------------- */

    private static JsonObject loadConfig() {
        String defaultFile = "default_config.json";
        try (InputStream in = SunriseBackend.class.getClassLoader().getResourceAsStream("cellular.properties")) {
            if (in != null) {
                Properties p = new Properties();
                p.load(in);
                defaultFile = p.getProperty("default_file", defaultFile);
            }
        } catch (IOException ignored) {
            // the default name
        }
        try (InputStream in = SunriseBackend.class.getClassLoader().getResourceAsStream(defaultFile)) {
            if (in == null) {
                throw new IllegalStateException("config file missing on the classpath: " + defaultFile);
            }
            return JsonParser.parseString(new String(Http.readAll(in), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The config feed: the app's bundled config, with this server's address. */
    private synchronized JsonElement servedConfig() {
        return JsonParser.parseString(Http.GSON.toJson(config).replace(CONFIG_BASE, baseUrl()));
    }

    private JsonObject subscription() {
        return JsonParser.parseString(Http.GSON.toJson(account.getAsJsonObject("subscriptionInfo"))
                .replace("$BASE", baseUrl())).getAsJsonObject();
    }

    private String subscriptionId() {
        return account.getAsJsonObject("subscriptionInfo").getAsJsonObject("userConfiguration")
                .get("subscriptionId").getAsString();
    }

    private synchronized String contractKind() {
        return contractKind;
    }

    private synchronized String countryIsoCode() {
        return countryIsoCode;
    }

    private synchronized boolean isHomeNetwork() {
        return homeNetwork;
    }

    /* ------------------------------------- pairing and auth ------------------------------------- */

    private void pairing(Http h) throws IOException {
        if (!get(h)) {
            return;
        }
        String code = h.seg(2);
        JsonObject answer;
        synchronized (this) {
            String box = code == null ? null : pairingCodes.remove(code);
            answer = box == null ? null : pair(box);
        }
        if (answer == null) {
            h.json(400, Http.obj("errorCode", "PAIRING_TOKEN_NOT_FOUND_OR_EXPIRED",
                    "errorMessage", "The pairing code is not valid.", "title", "Bad Request", "status", "400",
                    "detail", "pairing code not found or expired", "method", h.method, "uri", h.path));
            return;
        }
        h.json(200, answer);
    }

    /** A new session for a pairing with the box: the Pairing answer. */
    private JsonObject pair(String boxMac) {
        String cellAuth = randomHex(16);
        String cellPairing = randomHex(16);
        sessions.put(cellAuth, new String[]{cellPairing, subscriptionId()});
        JsonObject subscription = subscription();
        JsonArray boxes = new JsonArray();
        setTopBoxes.values().forEach(b -> boxes.add(b.deepCopy()));
        return Http.obj("token", jwt(cellAuth, cellPairing), "macAddress", boxMac, "setTopBoxList", boxes,
                "subscriptionInfo", subscription, "isArubaBoxClient", subscription.get("isArubaBoxClient"),
                "vodLoginCredentials", subscription.get("vodLoginCredentials"));
    }

    private String jwt(String cellAuth, String cellPairing) {
        Base64.Encoder enc = Base64.getUrlEncoder().withoutPadding();
        long now = Epg.nowSeconds();
        String header = enc.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8));
        String payload = enc.encodeToString(Http.GSON.toJson(Http.obj("sub", subscriptionId(),
                "subscriptionId", subscriptionId(), "cell_pairing", cellPairing, "cell_auth", cellAuth,
                "iat", now, "exp", now + 365L * 86400)).getBytes(StandardCharsets.UTF_8));
        return header + "." + payload + "." + enc.encodeToString(sign(header + "." + payload));
    }

    private byte[] sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(jwtSecret, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Whether the request carries the tokens of a session: the Bearer JWT (cellular middleware calls) or the
     * X-Auth-Token / X-Pairing-Token pair (identity broker calls).
     */
    private synchronized boolean authorized(Http h) {
        String auth = h.header("Authorization");
        if (auth != null && auth.startsWith("Bearer ")) {
            String[] parts = auth.substring(7).trim().split("\\.");
            if (parts.length == 3 && MessageDigest.isEqual(sign(parts[0] + "." + parts[1]), decode(parts[2]))) {
                try {
                    JsonObject payload = JsonParser.parseString(new String(decode(parts[1]), StandardCharsets.UTF_8))
                            .getAsJsonObject();
                    String cellAuth = payload.get("cell_auth").getAsString();
                    if (sessions.containsKey(cellAuth)) {
                        return true;
                    }
                } catch (RuntimeException e) {
                    return false;
                }
            }
        }
        return issued(h.header("X-Auth-Token"), h.header("X-Pairing-Token"));
    }

    /** Whether the tokens are those this back end issued to a paired device (cell_auth and cell_pairing of a session). */
    public synchronized boolean issued(String cellAuth, String cellPairing) {
        String[] session = cellAuth == null ? null : sessions.get(cellAuth);
        return session != null && session[0].equals(cellPairing);
    }

    /** The recommendation engine identifies the subscriber (X-Subscriber-ID), or a session token. */
    private boolean subscriberAllowed(Http h) {
        String subscriber = h.header("X-Subscriber-ID");
        synchronized (this) {
            if (subscriber != null && subscriber.equals(subscriptionId())) {
                return true;
            }
        }
        return authorized(h);
    }

    private static byte[] decode(String base64) {
        try {
            return Base64.getDecoder().decode(base64.replace('-', '+').replace('_', '/'));
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    private void unauthorized(Http h) throws IOException {
        h.json(401, Http.obj("type", "about:blank", "title", "Unauthorized", "status", "401",
                "detail", "Authentication required", "method", h.method, "uri", h.path,
                "errorCode", "AUTHENTICATION_REQUIRED", "errorMessage", "Authentication required"));
    }

    private static void notFound(Http h) throws IOException {
        error(h, 404, "Not Found", "no such resource");
    }

    private static void error(Http h, int status, String title, String detail) throws IOException {
        h.json(status, Http.obj("type", "about:blank", "title", title, "status", String.valueOf(status),
                "detail", detail, "method", h.method, "uri", h.path));
    }

    private static boolean get(Http h) throws IOException {
        return allow(h, "GET");
    }

    private static boolean allow(Http h, String... methods) throws IOException {
        for (String m : methods) {
            if (m.equals(h.method) || ("GET".equals(m) && "HEAD".equals(h.method))) {
                return true;
            }
        }
        error(h, 405, "Method Not Allowed", h.method + " is not allowed here");
        return false;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /* ------------------------------------------- EPG ------------------------------------------- */

    /** /api/epg/grid|extended/{channel}/{yyyy-MM-dd} and /api/epg/live. */
    private synchronized void epgPublic(Http h) throws IOException {
        if (!get(h)) {
            return;
        }
        String kind = h.seg(2);
        if ("live".equals(kind)) {
            long now = Epg.nowSeconds();
            JsonArray a = new JsonArray();
            for (Epg.Channel c : epg.channels) {
                Epg.Broadcast b = epg.at(c, now);
                if (b != null) {
                    a.add(epg.nowPlaying(b));
                }
            }
            h.json(200, a);
            return;
        }
        if (!"grid".equals(kind) && !"extended".equals(kind)) {
            notFound(h);
            return;
        }
        Epg.Channel c = epg.channel(h.seg(3));
        LocalDate day;
        try {
            day = h.seg(4) == null ? null : LocalDate.parse(h.seg(4));
        } catch (DateTimeParseException e) {
            day = null;
        }
        if (c == null || day == null) {
            error(h, c == null ? 404 : 400, c == null ? "Not Found" : "Bad Request",
                    c == null ? "unknown channel" : "date must be yyyy-MM-dd");
            return;
        }
        JsonArray assets = new JsonArray();
        epg.day(c, day).forEach(b -> assets.add(epg.asset(b)));
        h.json(200, Http.obj("date", day.toString(), "channelId", c.id, "epgChannel", assets));
    }

    /** /api/epg/detail/{broadcastId} */
    private void epgDetail(Http h) throws IOException {
        if (!get(h)) {
            return;
        }
        Epg.Broadcast b = "detail".equals(h.seg(2)) ? broadcast(h.seg(3)) : null;
        if (b == null) {
            notFound(h);
            return;
        }
        h.json(200, epg.detail(b));
    }

    private Epg.Broadcast broadcast(String id) {
        try {
            return id == null ? null : epg.byId(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Replayable: ended, within the replay window, on a channel with ComeBack TV activated. */
    private boolean replayable(Epg.Broadcast b, long now) {
        return b.end <= now && b.channel.replayActive() && b.start >= b.channel.replaySince
                && b.start >= now - epg.pastDays * 86400L;
    }

    /** /api/search?q=term[&offset=n] */
    private void search(Http h) throws IOException {
        if (!get(h)) {
            return;
        }
        String q = h.param("q");
        int offset = Math.max(0, Media.parseInt(h.param("offset"), 0));
        List<Epg.Broadcast> hits = new ArrayList<>();
        if (q != null && !q.trim().isEmpty()) {
            String term = q.trim().toLowerCase(Locale.ROOT);
            for (Epg.Broadcast b : epg.all()) {
                String episode = b.episodeTitle();
                if (b.title().toLowerCase(Locale.ROOT).contains(term)
                        || (episode != null && episode.toLowerCase(Locale.ROOT).contains(term))) {
                    hits.add(b);
                }
            }
        }
        hits.sort(Comparator.comparingLong(b -> b.start));
        JsonArray results = new JsonArray();
        for (int i = offset; i < Math.min(hits.size(), offset + PAGE_SIZE); i++) {
            results.add(epg.searchResult(hits.get(i)));
        }
        String next = offset + PAGE_SIZE < hits.size()
                ? baseUrl() + "/api/search?q=" + encode(q) + "&offset=" + (offset + PAGE_SIZE) : null;
        h.json(200, Http.obj("next", next, "searchResults", results));
    }

    /** /api/recommendations?...&numRecommendations=n&filterTimeWindow=from&filterTimeWindow=to[&subgenre=g] */
    private synchronized void recommendations(Http h) throws IOException {
        if (!get(h)) {
            return;
        }
        long now = Epg.nowSeconds();
        List<String> window = h.params("filterTimeWindow");
        long from = window.size() > 0 ? parseLong(window.get(0), now - 7 * 86400L) : now - 7 * 86400L;
        long to = window.size() > 1 ? parseLong(window.get(1), now) : now;
        int count = Math.max(1, Media.parseInt(h.param("numRecommendations"), 10));
        Set<String> genres = lower(h.params("subgenre"));
        List<Epg.Broadcast> candidates = new ArrayList<>();
        for (Epg.Broadcast b : epg.all()) {
            if (b.start >= from && b.start <= to && replayable(b, now) && b.minutes() >= 15
                    && (genres.isEmpty() || genres.contains(b.genre().toLowerCase(Locale.ROOT)))) {
                candidates.add(b);
            }
        }
        candidates.sort((a, b) -> Long.compare(b.start, a.start));
        JsonArray list = new JsonArray();
        Set<String> titles = new HashSet<>();
        for (Epg.Broadcast b : candidates) {
            if (list.size() >= count) {
                break;
            }
            if (titles.add(b.channel.id + "/" + b.title())) {
                list.add(epg.recommendation(b));
            }
        }
        JsonArray results = new JsonArray();
        results.add(Http.obj("banners", new JsonArray(), "recommendations", list));
        h.json(200, Http.obj("recommendationsResult", results));
    }

    /** /api/replay?duration=min&languages=a,b&genres=x,y&offset=n: the ComeBack TV search. */
    private void replay(Http h) throws IOException {
        if (!get(h)) {
            return;
        }
        long now = Epg.nowSeconds();
        int duration = Media.parseInt(h.param("duration"), 0);
        Set<String> languages = lower(split(h.param("languages")));
        Set<String> genres = lower(split(h.param("genres")));
        int offset = Math.max(0, Media.parseInt(h.param("offset"), 0));
        List<Epg.Broadcast> hits = new ArrayList<>();
        for (Epg.Broadcast b : epg.all()) {
            // ComeBack TV offers a broadcast once its lead-out and the back end's buffer are over
            if (!replayable(b, now) || b.end + leadOut + bufferTime > now) {
                continue;
            }
            if (duration > 0 && b.minutes() > duration) {
                continue;
            }
            if (!languages.isEmpty() && !languages.contains(b.channel.language()) && !languages.contains(b.channel.id)) {
                continue;
            }
            if (!genres.isEmpty() && !genres.contains(b.genre().toLowerCase(Locale.ROOT))) {
                continue;
            }
            hits.add(b);
        }
        hits.sort((a, b) -> Long.compare(b.start, a.start));
        int limit = 2 * PAGE_SIZE;
        JsonArray list = new JsonArray();
        for (int i = offset; i < Math.min(hits.size(), offset + limit); i++) {
            list.add(epg.replayBroadcast(hits.get(i)));
        }
        JsonArray langs = new JsonArray();
        languages.forEach(langs::add);
        JsonArray gens = new JsonArray();
        genres.forEach(gens::add);
        h.json(200, Http.obj("broadcasts", list, "queryFilter", Http.obj("duration", duration, "languages", langs,
                "uiGenres", gens), "limit", limit, "offset", offset, "totalResults", hits.size()));
    }

    /* ---------------------------------------- channels ---------------------------------------- */

    /** /ib/channels and POST /ib/channels/{ids}/replay/{true|false} */
    private void channelsIb(Http h) throws IOException {
        if (h.seg(2) == null) {
            if (get(h)) {
                h.json(200, channels());
            }
            return;
        }
        if (!"replay".equals(h.seg(3)) || h.seg(4) == null) {
            notFound(h);
            return;
        }
        if (!allow(h, "POST", "PUT")) {
            return;
        }
        boolean activate = Boolean.parseBoolean(h.seg(4));
        List<Epg.Channel> changed = new ArrayList<>();
        for (String id : split(h.seg(2))) {
            Epg.Channel c = epg.channel(id);
            if (c == null || !c.replayPossible()) {
                error(h, 400, "Bad Request", "channel " + id + " has no ComeBack TV");
                return;
            }
            changed.add(c);
        }
        long now = Epg.nowSeconds();
        for (Epg.Channel c : changed) {
            c.replaySince = activate ? (c.replaySince > 0 ? c.replaySince : now) : 0;
        }
        h.empty(204);
    }

    /** Favourite lists of the identity broker: GET, POST {name}/{ids}, PUT {id}/{name}/{ids}, DELETE {id}. */
    private void favoritesIb(Http h) throws IOException {
        switch (h.method) {
            case "GET":
            case "HEAD":
                h.json(200, favoriteLists());
                return;
            case "POST": {
                String name = h.seg(2);
                if (name == null || name.trim().isEmpty()) {
                    error(h, 400, "Bad Request", "a list needs a name");
                    return;
                }
                if (favoriteLists.size() >= favoriteListLimit) {
                    error(h, 400, "Bad Request", "at most " + favoriteListLimit + " lists");
                    return;
                }
                JsonArray ids = channelIds(h, h.seg(3));
                if (ids == null) {
                    return;
                }
                JsonObject list = Http.obj("listId", nextFavoriteListId++, "name", name, "channelIds", ids);
                favoriteLists.put(list.get("listId").getAsLong(), list);
                h.json(201, list);
                return;
            }
            case "PUT": {
                JsonObject list = favoriteList(h.seg(2));
                if (list == null || h.seg(3) == null) {
                    notFound(h);
                    return;
                }
                JsonArray ids = channelIds(h, h.seg(4));
                if (ids == null) {
                    return;
                }
                list.addProperty("name", h.seg(3));
                list.add("channelIds", ids);
                h.empty(204);
                return;
            }
            case "DELETE": {
                JsonObject list = favoriteList(h.seg(2));
                if (list == null) {
                    notFound(h);
                    return;
                }
                favoriteLists.remove(list.get("listId").getAsLong());
                h.empty(204);
                return;
            }
            default:
                error(h, 405, "Method Not Allowed", h.method + " is not allowed here");
        }
    }

    private JsonObject favoriteList(String id) {
        try {
            return id == null ? null : favoriteLists.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Channel ids joined with ',', each one known; null after answering 400. */
    private JsonArray channelIds(Http h, String joined) throws IOException {
        JsonArray ids = new JsonArray();
        for (String id : split(joined)) {
            if (epg.channel(id) == null) {
                error(h, 400, "Bad Request", "unknown channel " + id);
                return null;
            }
            ids.add(id);
        }
        return ids;
    }

    /* ---------------------------------------- recordings ---------------------------------------- */

    private void seedRecordings() {
        LocalDate today = epg.today();
        for (JsonElement e : account.getAsJsonArray("recordings")) {
            JsonObject o = e.getAsJsonObject();
            Epg.Channel c = epg.channel(o.get("channelId").getAsString());
            String programme = o.get("programme").getAsString();
            LocalDate day = o.has("daysAgo") ? today.minusDays(o.get("daysAgo").getAsInt())
                    : today.plusDays(o.has("daysAhead") ? o.get("daysAhead").getAsInt() : 0);
            for (Epg.Broadcast b : epg.day(c, day)) {
                if (programme.equals(Epg.str(b.template, "id"))) {
                    boolean series = o.has("series") && o.get("series").getAsBoolean();
                    schedule(b, series);
                    break;
                }
            }
        }
    }

    private String state(Recording r, long now) {
        if (now < r.broadcast.start - r.startEarly) {
            return "SCHEDULED";
        }
        return now < r.broadcast.end + r.finishLate ? "RECORDING" : "RECORDED";
    }

    private Recording recordingOf(long broadcastId) {
        for (Recording r : recordings.values()) {
            if (r.broadcast.id == broadcastId) {
                return r;
            }
        }
        return null;
    }

    private long usedMinutes() {
        long used = 0;
        for (Recording r : recordings.values()) {
            used += r.broadcast.minutes();
        }
        return used;
    }

    private int quotaMinutes() {
        return account.getAsJsonObject("subscriptionInfo").getAsJsonObject("userCapabilities")
                .get("npvrQuotaMinutes").getAsInt();
    }

    /** Records the broadcast (and with series the later ones of the series on the channel). */
    private Recording schedule(Epg.Broadcast b, boolean series) {
        List<Epg.Broadcast> targets = new ArrayList<>();
        long planId = 0;
        if (series && b.isSeries()) {
            planId = nextPlanId++;
            for (Epg.Broadcast other : epg.window(b.channel)) {
                if (other.start >= b.start && b.seriesId().equals(other.seriesId())) {
                    targets.add(other);
                }
            }
        } else {
            targets.add(b);
        }
        Recording first = null;
        for (Epg.Broadcast t : targets) {
            Recording r = recordingOf(t.id);
            if (r == null) {
                r = new Recording();
                r.id = nextRecordingId++;
                r.remoteId = 900000 + r.id;
                r.planId = planId;
                r.broadcast = t;
                r.startEarly = leadIn;
                r.finishLate = leadOut;
                r.wasOtt = t.channel.ott();
                recordings.put(r.id, r);
            }
            if (first == null) {
                first = r;
            }
        }
        return first;
    }

    /** POST /ib/pvr/schedule/{broadcastId}?series=bool, DELETE /ib/pvr/recordings/{recordingId} */
    private void pvrIb(Http h) throws IOException {
        String what = h.seg(2);
        long now = Epg.nowSeconds();
        if ("schedule".equals(what)) {
            if (!allow(h, "POST")) {
                return;
            }
            Epg.Broadcast b = broadcast(h.seg(3));
            boolean series = Boolean.parseBoolean(h.param("series"));
            if (b == null) {
                pvrError(h, "GENERAL_ERROR", "unknown broadcast");
                return;
            }
            if (!b.channel.recordable() || (b.end <= now && !replayable(b, now))) {
                pvrError(h, "CHANNEL_NOT_RECORDABLE", "the broadcast can't be recorded");
                return;
            }
            Recording existing = recordingOf(b.id);
            if (existing != null && (!series || existing.planId > 0)) {
                if (series) {
                    pvrError(h, "SERIES_ALREADY_SCHEDULED", "the series is already recorded");
                } else {
                    h.json(200, scheduleAsset(existing, now));
                }
                return;
            }
            if (usedMinutes() + b.minutes() > quotaMinutes()) {
                pvrError(h, "RECORDING_QUOTA_EXCEEDED", "the recording quota is used up");
                return;
            }
            h.json(201, scheduleAsset(schedule(b, series), now));
            return;
        }
        if ("recordings".equals(what)) {
            if (!allow(h, "DELETE")) {
                return;
            }
            Recording r = null;
            try {
                r = h.seg(3) == null ? null : recordings.get(Long.parseLong(h.seg(3)));
            } catch (NumberFormatException ignored) {
                // not found
            }
            if (r == null) {
                h.json(404, Http.obj("deleted", false, "errorCode", "RECORDING_NOT_FOUND",
                        "errorMessage", "no such recording"));
                return;
            }
            recordings.remove(r.id);
            h.json(200, Http.obj("deleted", true));
            return;
        }
        notFound(h);
    }

    private static void pvrError(Http h, String code, String message) throws IOException {
        h.json(400, Http.obj("errorCode", code, "errorMessage", message));
    }

    private JsonObject scheduleAsset(Recording r, long now) {
        return Http.obj("recordingId", r.id, "channelId", r.broadcast.channel.id, "state", state(r, now),
                "finishLateSeconds", r.finishLate, "startEarlySeconds", r.startEarly,
                "planId", String.valueOf(r.planId), "remoteRecordingId", r.remoteId, "ottAvailable", r.wasOtt);
    }

    /** GET /api/pvr/status/{broadcastId} and /api/pvr/{recorded|scheduled|archived}[/grouped][/{planId}]?sort= */
    private void pvr(Http h) throws IOException {
        if (!get(h)) {
            return;
        }
        long now = Epg.nowSeconds();
        String what = h.seg(2);
        if ("status".equals(what)) {
            Epg.Broadcast b = broadcast(h.seg(3));
            if (b == null) {
                notFound(h);
                return;
            }
            Recording r = recordingOf(b.id);
            if (r != null) {
                h.json(200, Http.obj("recordingStatus", state(r, now), "recordingInfo", Http.obj(
                        "duration", b.minutes(), "finishLateSeconds", r.finishLate, "recordingId", r.id,
                        "remoteRecordingId", r.remoteId, "startEarlySeconds", r.startEarly, "wasOttAvailable", r.wasOtt)));
            } else {
                boolean recordable = b.channel.recordable() && (b.end > now || replayable(b, now));
                h.json(200, Http.obj("recordingStatus", recordable ? "RECORDABLE" : "NOT_RECORDABLE",
                        "recordingInfo", null));
            }
            return;
        }
        if (!"recorded".equals(what) && !"scheduled".equals(what) && !"archived".equals(what)) {
            notFound(h);
            return;
        }
        boolean grouped = "grouped".equals(h.seg(3));
        String planSegment = grouped ? h.seg(4) : h.seg(3);
        long planId = planSegment == null ? -1 : parseLong(planSegment, -2);
        if (planId == -2) {
            notFound(h);
            return;
        }
        List<Recording> matching = new ArrayList<>();
        for (Recording r : recordings.values()) {
            String state = state(r, now);
            boolean inList = "recorded".equals(what) ? !"SCHEDULED".equals(state)
                    : "scheduled".equals(what) && "SCHEDULED".equals(state);
            if (inList && (planId < 0 || r.planId == planId)) {
                matching.add(r);
            }
        }
        boolean byTitle = "title".equalsIgnoreCase(h.param("sort"));
        Comparator<Recording> order = "scheduled".equals(what)
                ? Comparator.comparingLong(r -> r.broadcast.start)
                : Comparator.comparingLong((Recording r) -> r.broadcast.start).reversed();
        if (byTitle) {
            order = Comparator.comparing((Recording r) -> r.broadcast.title()).thenComparing(order);
        }
        matching.sort(order);
        List<JsonObject> items = new ArrayList<>();
        Map<Long, JsonObject> groups = new HashMap<>();
        for (Recording r : matching) {
            if (grouped && planId < 0 && r.planId > 0) {
                JsonObject group = groups.get(r.planId);
                if (group == null) {
                    group = broadcastJson(r, now);
                    group.addProperty("type", "group");
                    group.addProperty("episodeCount", 0);
                    groups.put(r.planId, group);
                    items.add(group);
                }
                group.addProperty("episodeCount", group.get("episodeCount").getAsLong() + 1);
            } else {
                items.add(broadcastJson(r, now));
            }
        }
        int offset = Math.max(0, Media.parseInt(h.param("offset"), 0));
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(items.size(), offset + PAGE_SIZE); i++) {
            page.add(items.get(i));
        }
        String next = null;
        if (offset + PAGE_SIZE < items.size()) {
            String query = h.exchange.getRequestURI().getRawQuery();
            query = query == null ? "" : query.replaceAll("(^|&)offset=[^&]*", "");
            next = baseUrl() + h.exchange.getRequestURI().getRawPath() + "?" + (query.isEmpty() ? "" : query + "&")
                    + "offset=" + (offset + PAGE_SIZE);
        }
        h.json(200, Http.obj("broadcasts", page, "next", next, "quota", quota(now)));
    }

    private JsonObject broadcastJson(Recording r, long now) {
        Epg.Broadcast b = r.broadcast;
        return Http.obj("broadcastId", b.id, "recordingId", r.id, "planId", r.planId, "channelId", b.channel.id,
                "title", b.title(), "type", "single", "episodeCount", 1, "duration", b.minutes(),
                "startTime", b.start, "endTime", b.end, "startEarlySeconds", r.startEarly,
                "finishLateSeconds", r.finishLate, "episodeInfo", epg.episodeInfo(b), "wasOttAvailable", r.wasOtt,
                "uiGenre", b.genre());
    }

    private JsonObject quota(long now) {
        long recorded = 0;
        long scheduled = 0;
        for (Recording r : recordings.values()) {
            if ("SCHEDULED".equals(state(r, now))) {
                scheduled += r.broadcast.minutes();
            } else {
                recorded += r.broadcast.minutes();
            }
        }
        long quota = quotaMinutes();
        long used = recorded + scheduled;
        return Http.obj("quotaMinutes", quota, "minutesUsed", used, "recordedMinutes", recorded,
                "scheduledMinutes", scheduled, "freeMinutes", Math.max(0, quota - used),
                "overQuotaMinutes", Math.max(0, used - quota));
    }

    /* ----------------------------------------- streams ----------------------------------------- */

    /** /api/stream/live/{channel}?startTime=s, /api/stream/replay/{broadcast}, /api/stream/recording/{recording} */
    private void stream(Http h) throws IOException {
        if (!get(h)) {
            return;
        }
        String kind = h.seg(2);
        String id = h.seg(3);
        long now = Epg.nowSeconds();
        long startTime = parseLong(h.param("startTime"), now);
        if ("live".equals(kind)) {
            Epg.Channel c = epg.channel(id);
            if (c == null) {
                notFound(h);
                return;
            }
            if (!c.ott()) {
                error(h, 403, "Forbidden", "the channel is not available outside the set-top box");
                return;
            }
        } else if ("replay".equals(kind)) {
            Epg.Broadcast b = broadcast(id);
            if (b == null) {
                notFound(h);
                return;
            }
            if (b.start > now || !b.channel.replayActive() || b.start < b.channel.replaySince) {
                error(h, 403, "Forbidden", "the broadcast is not available in ComeBack TV");
                return;
            }
            startTime = b.start;
        } else if ("recording".equals(kind)) {
            Recording r = recordingOrNull(id);
            if (r == null) {
                notFound(h);
                return;
            }
            if ("SCHEDULED".equals(state(r, now))) {
                error(h, 403, "Forbidden", "the recording has not started");
                return;
            }
            startTime = r.broadcast.start;
        } else {
            notFound(h);
            return;
        }
        String token = randomHex(12);
        streamTokens.add(token);
        h.json(200, Http.obj("url", baseUrl() + "/media/" + kind + "/" + id + "/index.m3u8?startTime=" + startTime + "&token=" + token));
    }

    private Recording recordingOrNull(String id) {
        try {
            return id == null ? null : recordings.get(Long.parseLong(id));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** /media/{kind}/{id}/index.m3u8?startTime=s&token=t and its segments seg{n}.ts */
    private void media(Http h) throws IOException {
        if (!get(h)) {
            return;
        }
        String file = h.seg(3);
        String token = h.param("token");
        boolean valid;
        synchronized (this) {
            valid = token != null && streamTokens.contains(token);
        }
        if (file == null || h.seg(4) != null) {
            notFound(h);
        } else if (!valid) {
            error(h, 403, "Forbidden", "missing or unknown stream token");
        } else if ("index.m3u8".equals(file)) {
            boolean live = "live".equals(h.seg(1));
            // live TV plays from its startTime on (time shift): the window reaches from there to now
            long window = live ? Epg.nowSeconds() - parseLong(h.param("startTime"), Epg.nowSeconds()) : 0;
            h.text(200, "application/vnd.apple.mpegurl",
                    Media.hlsPlaylist((int) Math.max(3, window / Media.SEGMENT_SECONDS), live, "token=" + token));
        } else if (file.matches("seg\\d+\\.ts")) {
            synchronized (segmentGate) {
                while (segmentsLeft == 0) {
                    try {
                        segmentGate.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
                segmentsLeft = segmentsLeft > 0 ? segmentsLeft - 1 : segmentsLeft;
            }
            h.send(200, "video/mp2t", Media.tsSegment());
        } else {
            notFound(h);
        }
    }

    /* ------------------------------------ set-top boxes etc. ------------------------------------ */

    /** GET /api/settopboxes, POST {macAddress, name} (add or rename), DELETE /api/settopboxes/{mac} */
    private void setTopBoxesApi(Http h) throws IOException {
        String mac = h.seg(2);
        if (mac != null) {
            if (!allow(h, "DELETE")) {
                return;
            }
            if (setTopBoxes.remove(mac.toUpperCase(Locale.US)) == null) {
                notFound(h);
            } else {
                h.empty(204);
            }
            return;
        }
        if ("POST".equals(h.method)) {
            JsonObject body = h.bodyJson();
            if (body == null || !body.has("macAddress") || body.get("macAddress").isJsonNull()
                    || !body.has("name") || body.get("name").isJsonNull()) {
                error(h, 400, "Bad Request", "a set-top box needs macAddress and name");
                return;
            }
            String key = body.get("macAddress").getAsString().toUpperCase(Locale.US);
            JsonObject box = setTopBoxes.get(key);
            if (box == null) {
                box = Http.obj("macAddress", body.get("macAddress").getAsString(), "name", "");
                setTopBoxes.put(key, box);
            }
            box.addProperty("name", body.get("name").getAsString());
            h.json(200, box.deepCopy());
            return;
        }
        if (get(h)) {
            h.json(200, setTopBoxes());
        }
    }

    /** GET /api/settings/agerating, PUT /api/settings/agerating/{CATCHUP|VOD}/{value} */
    private void settings(Http h) throws IOException {
        if (!"agerating".equals(h.seg(2))) {
            notFound(h);
            return;
        }
        if (h.seg(3) == null) {
            if (get(h)) {
                h.json(200, ageRating());
            }
            return;
        }
        if (!allow(h, "PUT", "POST")) {
            return;
        }
        String type = h.seg(3).toUpperCase(Locale.ROOT);
        int value = Media.parseInt(h.seg(4), -1);
        if (value < 0 || (!"CATCHUP".equals(type) && !"VOD".equals(type))) {
            error(h, 400, "Bad Request", "settings type CATCHUP or VOD and a rating");
            return;
        }
        if ("CATCHUP".equals(type)) {
            catchupAgeRating = value;
        } else {
            vodAgeRating = value;
        }
        h.json(200, Http.obj("updated", true));
    }

    /** GET /api/code/{type}/{value}: the master code of the subscription. */
    private void validateCode(Http h) throws IOException {
        if (!get(h)) {
            return;
        }
        String value = h.seg(3);
        boolean valid = value != null && value.equals(account.get("masterCode").getAsString());
        h.json(200, Http.obj("valid", valid, "validatedCode", value));
    }

    /** POST /api/feedback {content, rating} */
    private void userFeedback(Http h) throws IOException {
        if (!allow(h, "POST")) {
            return;
        }
        JsonObject body = h.bodyJson();
        if (body == null) {
            error(h, 400, "Bad Request", "feedback must be JSON");
            return;
        }
        feedback.add(body);
        h.empty(204);
    }

    /* ------------------------------------- files and pages ------------------------------------- */

    /** /files/logos/{channel}?width&height (PNG), /files/epg/{tenant}/{broadcast}?width&height (JPEG) */
    private void files(Http h) throws IOException {
        if (!get(h)) {
            return;
        }
        int width = Media.parseInt(h.param("width"), 0);
        int height = Media.parseInt(h.param("height"), 0);
        if ("logos".equals(h.seg(1))) {
            Epg.Channel c;
            synchronized (this) {
                c = epg.channel(h.seg(2));
            }
            if (c == null) {
                notFound(h);
                return;
            }
            h.send(200, "image/png", Media.logo(c.color, width, height));
            return;
        }
        if ("epg".equals(h.seg(1)) && h.seg(3) != null) {
            Epg.Broadcast b;
            synchronized (this) {
                b = broadcast(h.seg(3));
            }
            if (b == null) {
                notFound(h);
                return;
            }
            h.send(200, "image/jpeg", Media.picture(b.channel.color, width, height, "jpg"));
            return;
        }
        notFound(h);
    }

    /** /web/{terms|contact|tutorial|imprint}_{lang}.html */
    private void web(Http h) throws IOException {
        if (!get(h)) {
            return;
        }
        String page = h.seg(1);
        java.util.regex.Matcher m = page == null ? null
                : java.util.regex.Pattern.compile("(terms|contact|tutorial|imprint)_([a-z]{2})\\.html").matcher(page);
        if (m == null || !m.matches()) {
            notFound(h);
            return;
        }
        h.text(200, "text/html; charset=utf-8", Http.resourceText("web/" + m.group(1) + ".html").replace("{{lang}}", m.group(2)));
    }

    /* ----------------------------------------- helpers ----------------------------------------- */

    private static List<String> split(String joined) {
        List<String> list = new ArrayList<>();
        if (joined != null) {
            for (String s : joined.split(",")) {
                if (!s.trim().isEmpty()) {
                    list.add(s.trim());
                }
            }
        }
        return list;
    }

    private static Set<String> lower(List<String> values) {
        Set<String> set = new HashSet<>();
        for (String v : values) {
            for (String s : split(v)) {
                set.add(s.toLowerCase(Locale.ROOT));
            }
        }
        return set;
    }

    private static long parseLong(String s, long fallback) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return s;
        }
    }
}
