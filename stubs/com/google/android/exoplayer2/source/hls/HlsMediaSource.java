// Stand-in for ExoPlayer 2's HlsMediaSource (not served): loads the playlist; a master playlist gives a video
// track group of its variants and one group per audio / subtitle rendition (EXT-X-MEDIA), and its first variant's
// media playlist gives the duration (EXTINF sum) and whether the stream is live (no EXT-X-ENDLIST).
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Loads the master playlist and the first variant's media playlist once, synchronously, inside
 * prepareSourceInternal. The library loads them asynchronously through a playlist tracker,
 * refreshes live playlists and creates media periods; none of this happens here.
 */
public final class HlsMediaSource extends BaseMediaSource {

    private static final String APPLICATION_M3U8 = "application/x-mpegURL";

    private final Uri manifestUri;
    private final DataSource.Factory dataSourceFactory;
    private final int minLoadableRetryCount;
    private final Handler eventHandler;
    private final AdaptiveMediaSourceEventListener eventListener;

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, Handler eventHandler,
                          AdaptiveMediaSourceEventListener eventListener) {
        this(manifestUri, dataSourceFactory, 3, eventHandler, eventListener);
    }

    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, int minLoadableRetryCount,
                          Handler eventHandler, AdaptiveMediaSourceEventListener eventListener) {
        this.manifestUri = manifestUri;
        this.dataSourceFactory = dataSourceFactory;
        // The retry count is stored but never read, so failed loads are not retried as they are in
        // the library.
        this.minLoadableRetryCount = minLoadableRetryCount;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    public Uri getManifestUri() {
        return manifestUri;
    }

    @Override
    protected void prepareSourceInternal(ExoPlayer player, boolean isTopLevelSource) throws IOException {
        long loadStartMs = SystemClock.elapsedRealtime();
        try {
            String playlist = loadText(manifestUri);
            if (!playlist.trim().startsWith("#EXTM3U")) {
                throw new ParserException("Input does not start with the #EXTM3U header.");
            }
            List<Format> variants = new ArrayList<>();
            List<String> variantUris = new ArrayList<>();
            List<TrackGroup> groups = new ArrayList<>();
            String pendingVariant = null;
            for (String raw : playlist.split("\r?\n")) {
                String line = raw.trim();
                if (line.startsWith("#EXT-X-STREAM-INF:")) {
                    pendingVariant = line.substring("#EXT-X-STREAM-INF:".length());
                } else if (line.startsWith("#EXT-X-MEDIA:")) {
                    Format rendition = parseRendition(line.substring("#EXT-X-MEDIA:".length()), groups.size());
                    if (rendition != null) {
                        groups.add(new TrackGroup(rendition));
                    }
                } else if (!line.isEmpty() && !line.startsWith("#") && pendingVariant != null) {
                    // A missing or malformed BANDWIDTH or RESOLUTION gives Format.NO_VALUE here,
                    // whereas the library throws a ParserException when BANDWIDTH is missing.
                    String codecs = attribute(pendingVariant, "CODECS");
                    String resolution = attribute(pendingVariant, "RESOLUTION");
                    int width = Format.NO_VALUE;
                    int height = Format.NO_VALUE;
                    if (resolution != null && resolution.contains("x")) {
                        width = parseInt(resolution.split("x")[0], Format.NO_VALUE);
                        height = parseInt(resolution.split("x")[1], Format.NO_VALUE);
                    }
                    String frameRate = attribute(pendingVariant, "FRAME-RATE");
                    variants.add(Format.createVideoContainerFormat(String.valueOf(variants.size()), APPLICATION_M3U8,
                            videoMimeType(codecs), codecs, parseInt(attribute(pendingVariant, "BANDWIDTH"), Format.NO_VALUE),
                            width, height, frameRate == null ? Format.NO_VALUE : Float.parseFloat(frameRate), null, 0));
                    variantUris.add(line);
                    pendingVariant = null;
                }
            }
            String mediaPlaylist = playlist;
            // A plain media playlist with no variants yields no video track group here, whereas
            // the library wraps it as a single-variant master playlist.
            if (!variantUris.isEmpty()) {
                groups.add(0, new TrackGroup(variants.toArray(new Format[0])));
                mediaPlaylist = loadText(Uri.parse(resolve(manifestUri.toString(), variantUris.get(0))));
            }
            long durationMs = 0;
            Matcher extinf = Pattern.compile("#EXTINF:([\\d.]+)").matcher(mediaPlaylist);
            while (extinf.find()) {
                durationMs += (long) (Double.parseDouble(extinf.group(1)) * 1000);
            }
            boolean live = !mediaPlaylist.contains("#EXT-X-ENDLIST") && !mediaPlaylist.contains("#EXT-X-PLAYLIST-TYPE:VOD");
            refreshSourceInfo(timeline(durationMs, live), null,
                    new TrackGroupArray(groups.toArray(new TrackGroup[0])), null);
        } catch (IOException e) {
            notifyManifestLoadError(eventHandler, eventListener, manifestUri, e, loadStartMs);
            throw e;
        } catch (NumberFormatException e) {
            ParserException parserException = new ParserException(e);
            notifyManifestLoadError(eventHandler, eventListener, manifestUri, parserException, loadStartMs);
            throw parserException;
        }
    }

    private String loadText(Uri uri) throws IOException {
        return new String(load(dataSourceFactory, uri), StandardCharsets.UTF_8);
    }

    private static Format parseRendition(String attributes, int index) {
        String type = attribute(attributes, "TYPE");
        String name = attribute(attributes, "NAME");
        String language = attribute(attributes, "LANGUAGE");
        int flags = 0;
        if ("YES".equals(attribute(attributes, "DEFAULT"))) {
            flags |= Format.SELECTION_FLAG_DEFAULT;
        }
        if ("YES".equals(attribute(attributes, "FORCED"))) {
            flags |= Format.SELECTION_FLAG_FORCED;
        }
        if ("YES".equals(attribute(attributes, "AUTOSELECT"))) {
            flags |= Format.SELECTION_FLAG_AUTOSELECT;
        }
        String id = name != null ? name : String.valueOf(index);
        if ("AUDIO".equals(type)) {
            return Format.createAudioContainerFormat(id, APPLICATION_M3U8, MimeTypes.AUDIO_AAC, null, Format.NO_VALUE,
                    Format.NO_VALUE, Format.NO_VALUE, null, flags, language);
        } else if ("SUBTITLES".equals(type)) {
            return Format.createTextContainerFormat(id, APPLICATION_M3U8, MimeTypes.TEXT_VTT, null, Format.NO_VALUE,
                    flags, language);
        }
        return null;
    }

    /**
     * The library sets no sample MIME type on variant formats; this stub derives one from CODECS
     * and falls back to H.264.
     */
    private static String videoMimeType(String codecs) {
        if (codecs != null) {
            for (String codec : codecs.split(",")) {
                String mimeType = MimeTypes.getMediaMimeType(codec);
                if (MimeTypes.isVideo(mimeType)) {
                    return mimeType;
                }
            }
        }
        return MimeTypes.VIDEO_H264;
    }

    private static String attribute(String attributes, String name) {
        Matcher m = Pattern.compile("(?:^|,)" + name + "=(\"([^\"]*)\"|([^,]*))").matcher(attributes);
        if (!m.find()) {
            return null;
        }
        return m.group(2) != null ? m.group(2) : m.group(3);
    }

    private static int parseInt(String value, int defaultValue) {
        if (value == null) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static String resolve(String base, String reference) {
        return URI.create(base).resolve(reference).toString();
    }
}
