// Stand-in for the programme guide of the Sunrise back end (not reachable here): broadcasts generated per channel
// and EPG day from the programme templates of the data set (stubs/standin/data/channels.json, programmes.json),
// relative to the current time, with the JSON shapes the app's models read.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Epg {

    /** The time zone the EPG is broadcast in (the app's TimeUtils uses the same). */
    static final ZoneId ZONE = ZoneId.of("Europe/Zurich");

    private static final long ID_FACTOR = 1_000_000_000L;

    /** A broadcast: one run of a programme template on a channel. */
    static final class Broadcast {
        long id;
        Channel channel;
        JsonObject template;
        long start;
        long end;
        int episodeNo;

        int minutes() {
            return (int) ((end - start) / 60);
        }

        String title() {
            return str(template, "title");
        }

        boolean isSeries() {
            return template.has("series") && template.get("series").getAsBoolean();
        }

        String seriesId() {
            return isSeries() ? str(template, "id") + "-" + channel.id : null;
        }

        String episodeTitle() {
            if (!isSeries() || !template.has("episodeTitles")) {
                return null;
            }
            JsonArray titles = template.getAsJsonArray("episodeTitles");
            return titles.get((episodeNo - 1) % titles.size()).getAsString();
        }

        String genre() {
            return str(template, "uiGenre");
        }
    }

    /** A channel of the data set with its replay activation (state of the identity broker). */
    static final class Channel {
        String id;
        int index;
        JsonObject json;
        List<String> schedule = new ArrayList<>();
        int color;
        long replaySince;

        String name() {
            return str(json, "name");
        }

        String language() {
            return str(json, "language");
        }

        String quality() {
            return str(json, "quality");
        }

        boolean ott() {
            return json.get("ottAvailable").getAsBoolean();
        }

        boolean recordable() {
            return json.has("recordable") && json.get("recordable").getAsBoolean();
        }

        boolean replayPossible() {
            return json.get("comeBackActivationPossible").getAsBoolean();
        }

        boolean replayActive() {
            return replayPossible() && replaySince > 0;
        }

        JsonObject toJson() {
            return Http.obj("channelId", id, "name", name(), "language", language(), "quality", quality(),
                    "ottAvailable", ott(), "comeBackActivationPossible", replayPossible(),
                    "comeBackActivationSince", replaySince);
        }
    }

    final List<Channel> channels = new ArrayList<>();
    private final Map<String, Channel> channelsById = new LinkedHashMap<>();
    private final Map<String, JsonObject> templates = new HashMap<>();
    final int startHour;
    /** EPG days before and after today that exist (the replay window and the guide ahead). */
    final int pastDays;
    final int futureDays;

    Epg(JsonArray channelData, JsonArray programmeData, int startHour, int pastDays, int futureDays) {
        this.startHour = startHour;
        this.pastDays = pastDays;
        this.futureDays = futureDays;
        for (JsonElement e : programmeData) {
            templates.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        long now = nowSeconds();
        for (JsonElement e : channelData) {
            JsonObject o = e.getAsJsonObject();
            Channel c = new Channel();
            c.id = str(o, "channelId");
            c.index = channels.size();
            c.json = o;
            for (JsonElement s : o.getAsJsonArray("schedule")) {
                if (!templates.containsKey(s.getAsString())) {
                    throw new IllegalStateException("channel " + c.id + " names unknown programme " + s.getAsString());
                }
                c.schedule.add(s.getAsString());
            }
            c.color = Integer.parseInt(str(o, "color"), 16);
            int days = o.has("replayActivatedDaysAgo") ? o.get("replayActivatedDaysAgo").getAsInt() : 0;
            c.replaySince = days > 0 ? now - days * 86400L : 0;
            channels.add(c);
            channelsById.put(c.id, c);
        }
    }

    /** Real time: the stand-in runs inside Robolectric, which fakes System.currentTimeMillis for app classes. */
    static long nowMillis() {
        return Instant.now().toEpochMilli();
    }

    static long nowSeconds() {
        return nowMillis() / 1000;
    }

    Channel channel(String id) {
        return id == null ? null : channelsById.get(id);
    }

    JsonObject template(String id) {
        return templates.get(id);
    }

    /** The EPG day a time belongs to (a day runs from startHour to startHour). */
    LocalDate epgDay(long epochSeconds) {
        ZonedDateTime z = Instant.ofEpochSecond(epochSeconds).atZone(ZONE);
        return z.getHour() < startHour ? z.toLocalDate().minusDays(1) : z.toLocalDate();
    }

    long dayStart(LocalDate day) {
        return day.atTime(startHour, 0).atZone(ZONE).toEpochSecond();
    }

    LocalDate today() {
        return epgDay(nowSeconds());
    }

    boolean inWindow(LocalDate day) {
        LocalDate today = today();
        return !day.isBefore(today.minusDays(pastDays)) && !day.isAfter(today.plusDays(futureDays));
    }

    /** The broadcasts of a channel on an EPG day (empty outside the window). */
    List<Broadcast> day(Channel c, LocalDate day) {
        if (c == null || !inWindow(day)) {
            return Collections.emptyList();
        }
        List<Broadcast> list = new ArrayList<>();
        long t = dayStart(day);
        long dayEnd = dayStart(day.plusDays(1));
        int offset = (int) Math.floorMod(day.toEpochDay(), (long) c.schedule.size());
        Map<String, Integer> occurrences = new HashMap<>();
        for (int i = 0; t < dayEnd; i++) {
            String templateId = c.schedule.get((offset + i) % c.schedule.size());
            JsonObject tpl = templates.get(templateId);
            Broadcast b = new Broadcast();
            b.channel = c;
            b.template = tpl;
            b.start = t;
            b.end = Math.min(t + tpl.get("duration").getAsInt() * 60L, dayEnd);
            b.id = (c.index + 1) * ID_FACTOR + t / 60;
            int occurrence = occurrences.merge(templateId, 1, Integer::sum) - 1;
            int total = tpl.has("episodesTotalNo") ? tpl.get("episodesTotalNo").getAsInt() : 1;
            b.episodeNo = (int) Math.floorMod(day.toEpochDay() * 3 + occurrence, (long) total) + 1;
            list.add(b);
            t = b.end;
        }
        return list;
    }

    /** All broadcasts of a channel in the window, in time order. */
    List<Broadcast> window(Channel c) {
        List<Broadcast> list = new ArrayList<>();
        LocalDate today = today();
        for (LocalDate d = today.minusDays(pastDays); !d.isAfter(today.plusDays(futureDays)); d = d.plusDays(1)) {
            list.addAll(day(c, d));
        }
        return list;
    }

    /** All broadcasts of all channels in the window. */
    List<Broadcast> all() {
        List<Broadcast> list = new ArrayList<>();
        for (Channel c : channels) {
            list.addAll(window(c));
        }
        return list;
    }

    Broadcast byId(long id) {
        int index = (int) (id / ID_FACTOR) - 1;
        if (index < 0 || index >= channels.size()) {
            return null;
        }
        long start = (id % ID_FACTOR) * 60;
        for (Broadcast b : day(channels.get(index), epgDay(start))) {
            if (b.id == id) {
                return b;
            }
        }
        return null;
    }

    /** The broadcast running on a channel at a time. */
    Broadcast at(Channel c, long time) {
        for (Broadcast b : day(c, epgDay(time))) {
            if (b.start <= time && time < b.end) {
                return b;
            }
        }
        return null;
    }

    Broadcast next(Broadcast b) {
        return at(b.channel, b.end);
    }

    /* ---------------------------------------- JSON shapes ---------------------------------------- */

    /** EpgChannelAsset. */
    JsonObject asset(Broadcast b) {
        return Http.obj("broadcastId", b.id, "channelId", b.channel.id, "title", b.title(),
                "episodeTitle", b.episodeTitle(), "uiGenre", b.genre(), "duration", b.minutes(),
                "startTime", b.start, "endTime", b.end, "productionYear", str(b.template, "productionYear"),
                "country", str(b.template, "country"), "isFiller", false, "quality", b.channel.quality());
    }

    /** EpgDetail, with the following broadcast. */
    JsonObject detail(Broadcast b) {
        JsonObject o = asset(b);
        o.addProperty("longText", str(b.template, "longText"));
        o.addProperty("seriesId", b.seriesId());
        o.addProperty("channelName", b.channel.name());
        o.addProperty("language", b.channel.language());
        JsonArray contributors = new JsonArray();
        if (b.template.has("contributors")) {
            for (JsonElement e : b.template.getAsJsonArray("contributors")) {
                contributors.add(e.deepCopy());
            }
        }
        o.add("contributors", contributors);
        o.add("episodeInfo", episodeInfo(b));
        Broadcast next = next(b);
        if (next != null) {
            o.add("nextPlaying", Http.obj("broadcastId", next.id, "channelId", next.channel.id, "title", next.title(),
                    "episodeTitle", next.episodeTitle(), "duration", next.minutes(), "startTime", next.start,
                    "endTime", next.end, "productionYear", str(next.template, "productionYear"),
                    "country", str(next.template, "country"), "isFiller", false));
        } else {
            o.add("nextPlaying", null);
        }
        return o;
    }

    JsonElement episodeInfo(Broadcast b) {
        if (!b.isSeries()) {
            return com.google.gson.JsonNull.INSTANCE;
        }
        return Http.obj("seasonNo", b.template.get("seasonNo").getAsInt(), "episodeNo", b.episodeNo,
                "episodePartNo", 0, "episodesTotalNo", b.template.get("episodesTotalNo").getAsInt(),
                "title", b.episodeTitle(), "originalTitle", b.episodeTitle());
    }

    /** NowPlayingAsset (NextPlayingAsset fields and the next broadcast). */
    JsonObject nowPlaying(Broadcast b) {
        JsonObject o = playing(b);
        Broadcast next = next(b);
        o.add("nextPlaying", next != null ? playing(next) : null);
        return o;
    }

    private JsonObject playing(Broadcast b) {
        return Http.obj("broadcastId", b.id, "channelId", b.channel.id, "channelName", b.channel.name(),
                "title", b.title(), "episodeTitle", b.episodeTitle(), "uiGenre", b.genre(), "duration", b.minutes(),
                "startTime", b.start, "endTime", b.end, "productionYear", str(b.template, "productionYear"),
                "country", str(b.template, "country"), "isFiller", false);
    }

    /** SearchResult. */
    JsonObject searchResult(Broadcast b) {
        return Http.obj("broadcastId", b.id, "channelId", b.channel.id, "channelName", b.channel.name(),
                "title", b.title(), "episodeTitle", b.episodeTitle(), "genre", b.genre(), "duration", b.minutes(),
                "startTime", b.start, "endTime", b.end, "productionYear", str(b.template, "productionYear"),
                "quality", b.channel.quality(),
                "seriesInfo", b.isSeries() ? Http.obj("episodeTitle", b.episodeTitle(),
                        "season", b.template.get("seasonNo").getAsInt(), "episode", b.episodeNo) : null);
    }

    /** Recommendation of the recommendation engine (content source 1: ComeBack TV). */
    JsonObject recommendation(Broadcast b) {
        return Http.obj("contentItemGroupId", b.channel.id, "contentItemGroupName", b.channel.name(),
                "contentItemId", str(b.template, "id"), "contentItemInstanceId", b.id, "contentSourceId", 1,
                "duration", b.minutes(), "start", b.start, "end", b.end, "isHD", "HD".equals(b.channel.quality()),
                "language", b.channel.language(), "subgenre", b.genre(), "title", b.title(), "ageRating", "0",
                "year", str(b.template, "productionYear"));
    }

    /** RecommendationBroadcast of the ComeBack TV replay search. */
    JsonObject replayBroadcast(Broadcast b) {
        String series = b.seriesId();
        return Http.obj("broadcastId", b.id, "channelId", b.channel.id, "channelName", b.channel.name(),
                "language", b.channel.language(), "title", b.title(), "episodeTitle", b.episodeTitle(),
                "uiGenre", b.genre(), "duration", b.minutes(), "startTime", b.start, "endTime", b.end,
                "seriesId", series != null ? Http.obj("globalId", series, "defaultId", series, "netstreamId", series) : null);
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
