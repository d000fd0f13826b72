// Stand-in for ExoPlayer 2's SsMediaSource (not served): loads the Smooth Streaming manifest (Duration / TimeScale,
// IsLive, DVRWindowLength); one track group per StreamIndex (video, audio, text) with its QualityLevels, and the
// ProtectionHeader as DRM init data.
package com.google.android.exoplayer2.source.smoothstreaming;

import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Loads and parses the manifest synchronously with the DOM parser, and publishes only a timeline,
 * track groups and DRM data. The library loads the manifest through a Loader, refreshes live
 * manifests and builds media periods from the chunk source factory, which is stored here but never
 * used.
 */
public final class SsMediaSource extends BaseMediaSource {

    private final Uri manifestUri;
    private final DataSource.Factory manifestDataSourceFactory;
    private final SsChunkSource.Factory chunkSourceFactory;
    private final Handler eventHandler;
    private final AdaptiveMediaSourceEventListener eventListener;

    public SsMediaSource(Uri manifestUri, DataSource.Factory manifestDataSourceFactory,
                         SsChunkSource.Factory chunkSourceFactory, Handler eventHandler,
                         AdaptiveMediaSourceEventListener eventListener) {
        this.manifestUri = manifestUri;
        this.manifestDataSourceFactory = manifestDataSourceFactory;
        this.chunkSourceFactory = chunkSourceFactory;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    public Uri getManifestUri() {
        return manifestUri;
    }

    @Override
    protected void prepareSourceInternal(ExoPlayer player, boolean isTopLevelSource) throws IOException {
        long loadStartMs = SystemClock.elapsedRealtime();
        Document document;
        try {
            Uri uri = manifestUri;
            String last = uri.getLastPathSegment();
            if (last != null && !last.equalsIgnoreCase("manifest")) {
                // The library keeps this appended URI as its manifest URI, whereas here
                // getManifestUri and error reports still use the URI as it was passed in.
                uri = Uri.withAppendedPath(uri, "Manifest");
            }
            byte[] data = load(manifestDataSourceFactory, uri);
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(data));
            } catch (Exception e) {
                throw new ParserException(e);
            }
        } catch (IOException e) {
            notifyManifestLoadError(eventHandler, eventListener, manifestUri, e, loadStartMs);
            throw e;
        }
        Element media = document.getDocumentElement();
        boolean live = "TRUE".equalsIgnoreCase(media.getAttribute("IsLive"));
        long timeScale = parseLong(media.getAttribute("TimeScale"), 10000000L);
        long duration = parseLong(media.getAttribute(live ? "DVRWindowLength" : "Duration"), -1);
        long durationMs = duration <= 0 ? C.TIME_UNSET : duration * 1000 / timeScale;

        List<TrackGroup> groups = new ArrayList<>();
        for (Node node = media.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (!(node instanceof Element) || !"StreamIndex".equals(node.getNodeName())) {
                continue;
            }
            Element index = (Element) node;
            String type = index.getAttribute("Type");
            String language = index.getAttribute("Language");
            List<Format> formats = new ArrayList<>();
            for (Node level = index.getFirstChild(); level != null; level = level.getNextSibling()) {
                if (!(level instanceof Element) || !"QualityLevel".equals(level.getNodeName())) {
                    continue;
                }
                Element q = (Element) level;
                String id = String.valueOf(formats.size());
                int bitrate = (int) parseLong(q.getAttribute("Bitrate"), Format.NO_VALUE);
                String fourCC = q.getAttribute("FourCC");
                if ("video".equalsIgnoreCase(type)) {
                    // Sample MIME types are fixed per stream type here, whereas the library
                    // derives them from each quality level's FourCC.
                    formats.add(Format.createVideoContainerFormat(id, MimeTypes.VIDEO_MP4, MimeTypes.VIDEO_H264,
                            fourCC, bitrate, (int) parseLong(q.getAttribute("MaxWidth"), Format.NO_VALUE),
                            (int) parseLong(q.getAttribute("MaxHeight"), Format.NO_VALUE), Format.NO_VALUE, null, 0));
                } else if ("audio".equalsIgnoreCase(type)) {
                    formats.add(Format.createAudioContainerFormat(id, MimeTypes.AUDIO_MP4, MimeTypes.AUDIO_AAC,
                            fourCC, bitrate, (int) parseLong(q.getAttribute("Channels"), Format.NO_VALUE),
                            (int) parseLong(q.getAttribute("SamplingRate"), Format.NO_VALUE), null, 0,
                            language.isEmpty() ? null : language));
                } else if ("text".equalsIgnoreCase(type)) {
                    formats.add(Format.createTextContainerFormat(id, MimeTypes.APPLICATION_MP4,
                            MimeTypes.APPLICATION_TTML, fourCC, bitrate, 0, language.isEmpty() ? null : language));
                }
            }
            if (!formats.isEmpty()) {
                groups.add(new TrackGroup(formats.toArray(new Format[0])));
            }
        }
        DrmInitData drmInitData = null;
        for (Node node = media.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && "Protection".equals(node.getNodeName())) {
                for (Node header = node.getFirstChild(); header != null; header = header.getNextSibling()) {
                    if (header instanceof Element && "ProtectionHeader".equals(header.getNodeName())) {
                        String systemId = ((Element) header).getAttribute("SystemID").replace("{", "").replace("}", "");
                        // The decoded header is used as scheme data as it stands, whereas the
                        // library wraps it in a PSSH box before building the DRM init data.
                        byte[] data = Base64.decode(header.getTextContent().trim(), Base64.DEFAULT);
                        drmInitData = new DrmInitData(new DrmInitData.SchemeData(UUID.fromString(systemId),
                                MimeTypes.VIDEO_MP4, data));
                    }
                }
            }
        }
        refreshSourceInfo(timeline(durationMs, live), null,
                new TrackGroupArray(groups.toArray(new TrackGroup[0])), drmInitData);
    }

    private static long parseLong(String value, long defaultValue) {
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
