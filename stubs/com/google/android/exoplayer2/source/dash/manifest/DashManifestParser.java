// Stand-in for ExoPlayer 2's DashManifestParser (not served): parses an MPD with the platform's DOM parser into
// periods, adaptation sets (type, language, roles) and representations (id, bandwidth, size, codecs), with the
// Widevine / PlayReady ContentProtection (cenc:pssh) as the formats' DRM init data.
package com.google.android.exoplayer2.source.dash.manifest;

import android.net.Uri;
import android.util.Base64;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.util.MimeTypes;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds the manifest with the platform DOM parser rather than the library's pull parser. It keeps
 * only period starts, adaptation sets, and each representation's format and base URL. The library
 * also reads SegmentBase, SegmentList and SegmentTemplate into segment indexes; this stub ignores
 * them.
 */
public class DashManifestParser {

    private static final Pattern XS_DURATION = Pattern.compile("^(-)?P(?:(\\d+)Y)?(?:(\\d+)M)?(?:(\\d+)D)?"
            + "(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:([\\d.]+)S)?)?$");

    public DashManifestParser() {
    }

    public DashManifest parse(Uri uri, InputStream inputStream) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(inputStream);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new ParserException(e);
        }
        Element mpd = document.getDocumentElement();
        if (mpd == null || !"MPD".equals(localName(mpd))) {
            throw new ParserException("inputStream does not contain a valid media presentation description");
        }
        boolean dynamic = "dynamic".equals(mpd.getAttribute("type"));
        long duration = parseDuration(mpd.getAttribute("mediaPresentationDuration"), C.TIME_UNSET);
        long minBufferTime = parseDuration(mpd.getAttribute("minBufferTime"), C.TIME_UNSET);
        long minUpdatePeriod = parseDuration(mpd.getAttribute("minimumUpdatePeriod"), C.TIME_UNSET);
        long timeShiftBufferDepth = parseDuration(mpd.getAttribute("timeShiftBufferDepth"), C.TIME_UNSET);
        String baseUrl = childText(mpd, "BaseURL");
        String base = baseUrl == null ? uri.toString() : resolve(uri.toString(), baseUrl);

        List<Period> periods = new ArrayList<>();
        long nextStartMs = 0;
        for (Element periodElement : children(mpd, "Period")) {
            // If a period has no start and the previous period had no duration, the start stays
            // C.TIME_UNSET here. The library instead throws a ParserException for a static
            // manifest in that case.
            long startMs = parseDuration(periodElement.getAttribute("start"), nextStartMs);
            long periodDuration = parseDuration(periodElement.getAttribute("duration"), C.TIME_UNSET);
            String periodBase = childText(periodElement, "BaseURL");
            String periodUrl = periodBase == null ? base : resolve(base, periodBase);
            List<AdaptationSet> adaptationSets = new ArrayList<>();
            for (Element set : children(periodElement, "AdaptationSet")) {
                adaptationSets.add(parseAdaptationSet(set, periodUrl, adaptationSets.size()));
            }
            periods.add(new Period(periodElement.getAttribute("id"), startMs, adaptationSets));
            nextStartMs = periodDuration == C.TIME_UNSET ? C.TIME_UNSET : startMs + periodDuration;
        }
        // Availability start time and Location are never read, so both stay unset, whereas the
        // library parses them from the MPD. The library also fills a missing duration from the
        // last period's end and rejects a manifest with no periods; this stub does neither.
        return new DashManifest(C.TIME_UNSET, duration, minBufferTime, dynamic, minUpdatePeriod,
                timeShiftBufferDepth, null, periods);
    }

    private AdaptationSet parseAdaptationSet(Element set, String base, int index) {
        // A missing id becomes the set's position in the period, whereas the library uses
        // AdaptationSet.ID_UNSET.
        int id = parseInt(set.getAttribute("id"), index);
        String setMimeType = emptyToNull(set.getAttribute("mimeType"));
        String setCodecs = emptyToNull(set.getAttribute("codecs"));
        String contentType = emptyToNull(set.getAttribute("contentType"));
        String language = emptyToNull(set.getAttribute("lang"));
        int selectionFlags = 0;
        // Role values are matched here without checking schemeIdUri, unlike the library, which
        // honours only the DASH role scheme.
        for (Element role : children(set, "Role")) {
            String value = role.getAttribute("value");
            if ("main".equals(value)) {
                selectionFlags |= Format.SELECTION_FLAG_DEFAULT;
            } else if ("forced-subtitle".equals(value) || "forced_subtitle".equals(value)) {
                selectionFlags |= Format.SELECTION_FLAG_FORCED;
            }
        }
        DrmInitData drmInitData = parseContentProtections(set);
        String setBase = childText(set, "BaseURL");
        String setUrl = setBase == null ? base : resolve(base, setBase);

        List<Representation> representations = new ArrayList<>();
        int type = C.TRACK_TYPE_UNKNOWN;
        for (Element element : children(set, "Representation")) {
            String mimeType = emptyToNull(element.getAttribute("mimeType"));
            if (mimeType == null) {
                mimeType = setMimeType;
            }
            String codecs = emptyToNull(element.getAttribute("codecs"));
            if (codecs == null) {
                codecs = setCodecs;
            }
            String sampleMimeType = sampleMimeType(mimeType, codecs);
            int trackType = trackType(contentType, mimeType, sampleMimeType);
            if (type == C.TRACK_TYPE_UNKNOWN) {
                type = trackType;
            }
            String representationId = emptyToNull(element.getAttribute("id"));
            int bandwidth = parseInt(element.getAttribute("bandwidth"), Format.NO_VALUE);
            Format format;
            if (trackType == C.TRACK_TYPE_VIDEO) {
                format = Format.createVideoContainerFormat(representationId, mimeType, sampleMimeType, codecs,
                        bandwidth, parseInt(element.getAttribute("width"), Format.NO_VALUE),
                        parseInt(element.getAttribute("height"), Format.NO_VALUE),
                        parseFrameRate(element.getAttribute("frameRate")), null, selectionFlags);
            } else if (trackType == C.TRACK_TYPE_AUDIO) {
                format = Format.createAudioContainerFormat(representationId, mimeType, sampleMimeType, codecs,
                        bandwidth, Format.NO_VALUE, parseInt(element.getAttribute("audioSamplingRate"), Format.NO_VALUE),
                        null, selectionFlags, language);
            } else if (trackType == C.TRACK_TYPE_TEXT) {
                format = Format.createTextContainerFormat(representationId, mimeType, sampleMimeType, codecs,
                        bandwidth, selectionFlags, language);
            } else {
                format = Format.createContainerFormat(representationId, mimeType, sampleMimeType, codecs, bandwidth);
            }
            DrmInitData representationDrm = parseContentProtections(element);
            // Here a representation's protections replace the set's, whereas the library adds them
            // to the set's.
            DrmInitData formatDrm = representationDrm != null ? representationDrm : drmInitData;
            if (formatDrm != null) {
                format = format.copyWithDrmInitData(formatDrm);
            }
            String representationBase = childText(element, "BaseURL");
            representations.add(new Representation(representationId, format,
                    representationBase == null ? setUrl : resolve(setUrl, representationBase)));
        }
        if (type == C.TRACK_TYPE_UNKNOWN) {
            type = trackType(contentType, setMimeType, sampleMimeType(setMimeType, setCodecs));
        }
        return new AdaptationSet(id, type, representations);
    }

    private static DrmInitData parseContentProtections(Element parent) {
        List<DrmInitData.SchemeData> schemeDatas = new ArrayList<>();
        for (Element protection : children(parent, "ContentProtection")) {
            String schemeIdUri = protection.getAttribute("schemeIdUri");
            UUID uuid = null;
            if (schemeIdUri != null && schemeIdUri.toLowerCase().startsWith("urn:uuid:")) {
                try {
                    uuid = UUID.fromString(schemeIdUri.substring("urn:uuid:".length()));
                } catch (IllegalArgumentException e) {
                    uuid = null;
                }
            }
            if (uuid == null) {
                continue;
            }
            String pssh = childText(protection, "pssh");
            byte[] data = pssh == null ? new byte[0] : Base64.decode(pssh.trim(), Base64.DEFAULT);
            schemeDatas.add(new DrmInitData.SchemeData(uuid, MimeTypes.VIDEO_MP4, data));
        }
        return schemeDatas.isEmpty() ? null : new DrmInitData(schemeDatas);
    }

    private static String sampleMimeType(String containerMimeType, String codecs) {
        if (codecs != null) {
            for (String codec : codecs.split(",")) {
                String mimeType = MimeTypes.getMediaMimeType(codec);
                if (mimeType != null) {
                    return mimeType;
                }
            }
        }
        if (MimeTypes.isText(containerMimeType)) {
            return containerMimeType;
        }
        return null;
    }

    private static int trackType(String contentType, String mimeType, String sampleMimeType) {
        if ("video".equals(contentType)) {
            return C.TRACK_TYPE_VIDEO;
        } else if ("audio".equals(contentType)) {
            return C.TRACK_TYPE_AUDIO;
        } else if ("text".equals(contentType)) {
            return C.TRACK_TYPE_TEXT;
        }
        int type = MimeTypes.getTrackType(sampleMimeType);
        return type != C.TRACK_TYPE_UNKNOWN ? type : MimeTypes.getTrackType(mimeType);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> result = new ArrayList<>();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(localName(node))) {
                result.add((Element) node);
            }
        }
        return result;
    }

    private static String childText(Element parent, String name) {
        List<Element> elements = children(parent, name);
        return elements.isEmpty() ? null : elements.get(0).getTextContent();
    }

    private static String localName(Node node) {
        String name = node.getLocalName();
        if (name == null) {
            name = node.getNodeName();
            int colon = name.indexOf(':');
            if (colon >= 0) {
                name = name.substring(colon + 1);
            }
        }
        return name;
    }

    private static String resolve(String base, String reference) {
        return Uri.parse(java.net.URI.create(base).resolve(reference.trim()).toString()).toString();
    }

    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }

    private static int parseInt(String value, int defaultValue) {
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    private static float parseFrameRate(String value) {
        if (value == null || value.isEmpty()) {
            return Format.NO_VALUE;
        }
        try {
            int slash = value.indexOf('/');
            if (slash > 0) {
                return Float.parseFloat(value.substring(0, slash)) / Float.parseFloat(value.substring(slash + 1));
            }
            return Float.parseFloat(value);
        } catch (NumberFormatException e) {
            return Format.NO_VALUE;
        }
    }

    /** xs:duration in ms, or the default when absent. */
    private static long parseDuration(String value, long defaultValue) {
        if (value == null || value.isEmpty()) {
            return defaultValue;
        }
        Matcher m = XS_DURATION.matcher(value.trim());
        if (!m.matches()) {
            return defaultValue;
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
