// Part of the stand-in for the TelviNex player SDK, whose native engine is not shipped (no class of the SDK's
// API): what the stand-in player and streaming downloader learn from a stream's manifest. It reads an HLS
// playlist (master or media), a DASH MPD or a Smooth Streaming manifest over HTTP(S) or from a file, and keeps
// the protocol, live or VOD, the duration, the video tracks and (HLS) the media segments.
package com.telvinex.OSMPUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class voStreamInfo {

    public static final String PROTOCOL_HLS = "APPLE_HLS";
    public static final String PROTOCOL_DASH = "MPEG_DASH";
    public static final String PROTOCOL_SMOOTH = "MS_SMOOTH";
    public static final String PROTOCOL_UNDEFINED = "UNDEFINED";

    /** One video track (HLS variant, DASH representation, Smooth quality level). */
    public static final class Track {
        public final String uri;
        public final int bitrate;
        public final int width;
        public final int height;
        public final String codecs;

        Track(String uri, int bitrate, int width, int height, String codecs) {
            this.uri = uri;
            this.bitrate = bitrate;
            this.width = width;
            this.height = height;
            this.codecs = codecs;
        }
    }

    /** One media segment of an HLS media playlist. */
    public static final class Segment {
        public final String uri;
        public final long durationMs;

        Segment(String uri, long durationMs) {
            this.uri = uri;
            this.durationMs = durationMs;
        }
    }

    /** An HTTP answer other than 2xx/3xx. */
    public static final class HttpFailure extends IOException {
        public final int responseCode;
        public final String response;

        HttpFailure(String url, int responseCode, String response) {
            super("HTTP " + responseCode + " for " + url);
            this.responseCode = responseCode;
            this.response = response;
        }
    }

    public final String url;
    public final String protocol;
    public final String manifest;
    public final boolean live;
    public final long durationMs;
    public final List<Track> videoTracks;
    public final List<Segment> segments;

    private voStreamInfo(String url, String protocol, String manifest, boolean live, long durationMs,
                         List<Track> videoTracks, List<Segment> segments) {
        this.url = url;
        this.protocol = protocol;
        this.manifest = manifest;
        this.live = live;
        this.durationMs = durationMs;
        this.videoTracks = Collections.unmodifiableList(videoTracks);
        this.segments = Collections.unmodifiableList(segments);
    }

    /** Reads the manifest at the URL (http, https, file or a plain path). */
    public static voStreamInfo load(String url) throws IOException {
        String text = new String(fetch(url), StandardCharsets.UTF_8);
        String head = text.trim();
        if (head.startsWith("#EXTM3U")) {
            return parseHls(url, text, true);
        } else if (head.contains("<MPD")) {
            return parseDash(url, text);
        } else if (head.contains("<SmoothStreamingMedia")) {
            return parseSmooth(url, text);
        }
        return new voStreamInfo(url, PROTOCOL_UNDEFINED, text, false, 0, new ArrayList<Track>(), new ArrayList<Segment>());
    }

    /** The media playlist of one HLS variant (this stream itself if it has no variants). */
    public voStreamInfo loadTrack(int index) throws IOException {
        if (!PROTOCOL_HLS.equals(protocol) || index < 0 || index >= videoTracks.size()
                || videoTracks.get(index).uri == null) {
            return this;
        }
        String variantUrl = videoTracks.get(index).uri;
        return parseHls(variantUrl, new String(fetch(variantUrl), StandardCharsets.UTF_8), false);
    }

    public static String resolve(String base, String reference) {
        if (reference.contains("://")) {
            return reference;
        }
        if (base.contains("://")) {
            return URI.create(base).resolve(reference).toString();
        }
        File parent = new File(base).getParentFile();
        return new File(parent, reference).getPath();
    }

    public static byte[] fetch(String url) throws IOException {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setInstanceFollowRedirects(true);
            try {
                int code = connection.getResponseCode();
                if (code >= 400) {
                    InputStream error = connection.getErrorStream();
                    String body = error == null ? "" : new String(readAll(error), StandardCharsets.UTF_8);
                    throw new HttpFailure(url, code, "HTTP " + code + " " + connection.getResponseMessage() + "\n" + body);
                }
                try (InputStream in = connection.getInputStream()) {
                    return readAll(in);
                }
            } finally {
                connection.disconnect();
            }
        }
        if (url.startsWith("file://")) {
            url = URI.create(url).getPath();
        } else if (url.contains("://")) {
            URLConnection connection = new URL(url).openConnection();
            try (InputStream in = connection.getInputStream()) {
                return readAll(in);
            }
        }
        try (InputStream in = new FileInputStream(url)) {
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static voStreamInfo parseHls(String url, String text, boolean followVariant) throws IOException {
        List<Track> tracks = new ArrayList<>();
        List<Segment> segments = new ArrayList<>();
        String[] lines = text.split("\r?\n");
        long durationMs = 0;
        long pendingSegmentMs = -1;
        String pendingVariant = null;
        for (String raw : lines) {
            String line = raw.trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("#EXT-X-STREAM-INF:")) {
                pendingVariant = line.substring("#EXT-X-STREAM-INF:".length());
            } else if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                if (comma >= 0) {
                    value = value.substring(0, comma);
                }
                pendingSegmentMs = (long) (Double.parseDouble(value.trim()) * 1000);
            } else if (!line.startsWith("#")) {
                if (pendingVariant != null) {
                    tracks.add(new Track(resolve(url, line), intAttribute(pendingVariant, "BANDWIDTH"),
                            resolution(pendingVariant, 0), resolution(pendingVariant, 1),
                            stringAttribute(pendingVariant, "CODECS")));
                    pendingVariant = null;
                } else if (pendingSegmentMs >= 0) {
                    segments.add(new Segment(resolve(url, line), pendingSegmentMs));
                    durationMs += pendingSegmentMs;
                    pendingSegmentMs = -1;
                }
            }
        }
        boolean live = !text.contains("#EXT-X-ENDLIST") && !text.contains("#EXT-X-PLAYLIST-TYPE:VOD");
        if (!tracks.isEmpty()) {
            if (!followVariant) {
                return new voStreamInfo(url, PROTOCOL_HLS, text, live, 0, tracks, segments);
            }
            voStreamInfo first = parseHls(tracks.get(0).uri,
                    new String(fetch(tracks.get(0).uri), StandardCharsets.UTF_8), false);
            return new voStreamInfo(url, PROTOCOL_HLS, text, first.live, first.durationMs, tracks, first.segments);
        }
        return new voStreamInfo(url, PROTOCOL_HLS, text, live, durationMs, tracks, segments);
    }

    private static voStreamInfo parseDash(String url, String text) {
        Matcher mpd = Pattern.compile("<MPD\\b[^>]*>", Pattern.DOTALL).matcher(text);
        String mpdTag = mpd.find() ? mpd.group() : "";
        boolean live = "dynamic".equals(stringAttribute(mpdTag, "type"));
        String duration = stringAttribute(mpdTag, live ? "timeShiftBufferDepth" : "mediaPresentationDuration");
        long durationMs = duration == null ? 0 : parseXsDuration(duration);
        List<Track> tracks = new ArrayList<>();
        Matcher set = Pattern.compile("<AdaptationSet\\b([^>]*)>(.*?)</AdaptationSet>", Pattern.DOTALL).matcher(text);
        while (set.find()) {
            String setAttributes = set.group(1);
            Matcher representation = Pattern.compile("<Representation\\b[^>]*>", Pattern.DOTALL).matcher(set.group(2));
            while (representation.find()) {
                String tag = representation.group();
                String mimeType = stringAttribute(tag, "mimeType");
                if (mimeType == null) {
                    mimeType = stringAttribute(setAttributes, "mimeType");
                }
                String contentType = stringAttribute(setAttributes, "contentType");
                boolean video = (mimeType != null && mimeType.startsWith("video"))
                        || "video".equals(contentType) || stringAttribute(tag, "width") != null;
                if (video) {
                    tracks.add(new Track(null, intAttribute(tag, "bandwidth"), intAttribute(tag, "width"),
                            intAttribute(tag, "height"), stringAttribute(tag, "codecs")));
                }
            }
        }
        return new voStreamInfo(url, PROTOCOL_DASH, text, live, durationMs, tracks, new ArrayList<Segment>());
    }

    private static voStreamInfo parseSmooth(String url, String text) {
        Matcher media = Pattern.compile("<SmoothStreamingMedia\\b[^>]*>", Pattern.DOTALL).matcher(text);
        String tag = media.find() ? media.group() : "";
        boolean live = "TRUE".equalsIgnoreCase(stringAttribute(tag, "IsLive"));
        String timeScale = stringAttribute(tag, "TimeScale");
        long scale = timeScale == null ? 10000000L : Long.parseLong(timeScale);
        String duration = stringAttribute(tag, live ? "DVRWindowLength" : "Duration");
        long durationMs = duration == null ? 0 : Long.parseLong(duration) * 1000 / scale;
        List<Track> tracks = new ArrayList<>();
        Matcher index = Pattern.compile("<StreamIndex\\b([^>]*)>(.*?)</StreamIndex>", Pattern.DOTALL).matcher(text);
        while (index.find()) {
            if (!"video".equalsIgnoreCase(stringAttribute(index.group(1), "Type"))) {
                continue;
            }
            Matcher level = Pattern.compile("<QualityLevel\\b[^>]*>", Pattern.DOTALL).matcher(index.group(2));
            while (level.find()) {
                String q = level.group();
                tracks.add(new Track(null, intAttribute(q, "Bitrate"), intAttribute(q, "MaxWidth"),
                        intAttribute(q, "MaxHeight"), stringAttribute(q, "FourCC")));
            }
        }
        return new voStreamInfo(url, PROTOCOL_SMOOTH, text, live, durationMs, tracks, new ArrayList<Segment>());
    }

    private static String stringAttribute(String attributes, String name) {
        Matcher m = Pattern.compile("\\b" + name + "\\s*=\\s*(\"([^\"]*)\"|([^,\\s>]+))").matcher(attributes);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(3);
    }

    private static int intAttribute(String attributes, String name) {
        String value = stringAttribute(attributes, name);
        if (value == null) {
            return 0;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int resolution(String attributes, int part) {
        String value = stringAttribute(attributes, "RESOLUTION");
        if (value == null || !value.contains("x")) {
            return 0;
        }
        try {
            return Integer.parseInt(value.split("x")[part].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** xs:duration such as "PT1H2M3.5S" or "P1DT2H", in ms. */
    static long parseXsDuration(String value) {
        Matcher m = Pattern.compile("^(-)?P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)D)?"
                + "(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?)?$").matcher(value.trim());
        if (!m.matches()) {
            return 0;
        }
        double seconds = 0;
        seconds += m.group(2) == null ? 0 : Double.parseDouble(m.group(2)) * 31556908;
        seconds += m.group(3) == null ? 0 : Double.parseDouble(m.group(3)) * 2629739;
        seconds += m.group(4) == null ? 0 : Double.parseDouble(m.group(4)) * 86400;
        seconds += m.group(5) == null ? 0 : Double.parseDouble(m.group(5)) * 3600;
        seconds += m.group(6) == null ? 0 : Double.parseDouble(m.group(6)) * 60;
        seconds += m.group(7) == null ? 0 : Double.parseDouble(m.group(7));
        long ms = (long) (seconds * 1000);
        return m.group(1) != null ? -ms : ms;
    }
}
