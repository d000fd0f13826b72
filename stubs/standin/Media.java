// Stand-in helper for the media the real Sunrise and VOD servers deliver (not reachable here): tiny HLS and DASH
// manifests with a few tiny segments, channel logos, broadcast and cover images, and the zip of a downloadable movie.
package standin;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

final class Media {

    /** Seconds per segment of the tiny streams. */
    static final int SEGMENT_SECONDS = 6;

    private Media() {
    }

    /**
     * HLS media playlist of {@code count} segments named seg0.ts, seg1.ts, ... next to the playlist.
     *
     * @param live a live playlist has no end tag
     */
    static String hlsPlaylist(int count, boolean live, String query) {
        StringBuilder sb = new StringBuilder();
        sb.append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:").append(SEGMENT_SECONDS).append('\n');
        sb.append("#EXT-X-MEDIA-SEQUENCE:0\n");
        if (!live) {
            sb.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        }
        for (int i = 0; i < count; i++) {
            sb.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n");
            sb.append("seg").append(i).append(".ts");
            if (query != null && !query.isEmpty()) {
                sb.append('?').append(query);
            }
            sb.append('\n');
        }
        if (!live) {
            sb.append("#EXT-X-ENDLIST\n");
        }
        return sb.toString();
    }

    /** An MPEG transport stream segment made of null packets (sync byte 0x47, PID 0x1FFF). */
    static byte[] tsSegment() {
        // Only null packets, with no PAT, PMT or audio and video packets as in a real transport
        // stream, so a player gets no picture from these segments.
        byte[] ts = new byte[188 * 4];
        for (int p = 0; p < 4; p++) {
            int o = p * 188;
            ts[o] = 0x47;
            ts[o + 1] = 0x1F;
            ts[o + 2] = (byte) 0xFF;
            ts[o + 3] = 0x10;
            for (int i = 4; i < 188; i++) {
                ts[o + i] = (byte) 0xFF;
            }
        }
        return ts;
    }

    /**
     * DASH manifest (static) of one video representation with {@code seconds} of segments named
     * seg-$Number$.m4s next to the manifest.
     *
     * @param widevine whether the manifest names the Widevine content protection (the licence comes from the proxy)
     */
    static String dashManifest(String title, int seconds, boolean widevine) {
        int count = Math.max(1, seconds / SEGMENT_SECONDS);
        StringBuilder sb = new StringBuilder();
        sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        sb.append("<MPD xmlns=\"urn:mpeg:dash:schema:mpd:2011\" type=\"static\" profiles=\"urn:mpeg:dash:profile:isoff-live:2011\"");
        sb.append(" mediaPresentationDuration=\"PT").append(count * SEGMENT_SECONDS).append("S\" minBufferTime=\"PT2S\">\n");
        sb.append("  <ProgramInformation><Title>").append(escape(title)).append("</Title></ProgramInformation>\n");
        sb.append("  <Period id=\"0\" start=\"PT0S\">\n");
        sb.append("    <AdaptationSet mimeType=\"video/mp4\" segmentAlignment=\"true\" lang=\"fr\">\n");
        if (widevine) {
            sb.append("      <ContentProtection schemeIdUri=\"urn:mpeg:dash:mp4protection:2011\" value=\"cenc\"/>\n");
            sb.append("      <ContentProtection schemeIdUri=\"urn:uuid:edef8ba9-79d6-4ace-a3c8-27dcd51d21ed\"/>\n");
        }
        sb.append("      <SegmentTemplate timescale=\"1\" duration=\"").append(SEGMENT_SECONDS)
                .append("\" initialization=\"init.mp4\" media=\"seg-$Number$.m4s\" startNumber=\"1\"/>\n");
        sb.append("      <Representation id=\"v0\" codecs=\"avc1.42c01e\" width=\"640\" height=\"360\" bandwidth=\"500000\"/>\n");
        sb.append("    </AdaptationSet>\n  </Period>\n</MPD>\n");
        return sb.toString();
    }

    /** A tiny ISO BMFF box ("ftyp") standing for an init or media segment. */
    static byte[] mp4Segment() {
        // Only an ftyp box: a real init segment also carries a moov box, and a real media segment
        // carries moof and mdat boxes, so no player can decode these bytes.
        byte[] box = new byte[24];
        box[3] = 24;
        System.arraycopy("ftypiso6".getBytes(StandardCharsets.US_ASCII), 0, box, 4, 8);
        System.arraycopy("iso6dash".getBytes(StandardCharsets.US_ASCII), 0, box, 16, 8);
        return box;
    }

    /** The zip of a downloadable movie: its DASH manifest with the init and media segments. */
    static byte[] movieZip(String title, int seconds) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("manifest.mpd"));
            zip.write(dashManifest(title, seconds, true).getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry("init.mp4"));
            zip.write(mp4Segment());
            zip.closeEntry();
            int count = Math.max(1, seconds / SEGMENT_SECONDS);
            for (int i = 1; i <= Math.min(count, 3); i++) {
                zip.putNextEntry(new ZipEntry("seg-" + i + ".m4s"));
                zip.write(mp4Segment());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** A square logo in the channel's colour with a white band. */
    static byte[] logo(int rgb, int width, int height) throws IOException {
        int w = clamp(width, 200);
        int h = clamp(height, 200);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            boolean band = y > h * 2 / 5 && y < h * 3 / 5;
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, band && x > w / 6 && x < w * 5 / 6 ? 0xFFFFFFFF : 0xFF000000 | rgb);
            }
        }
        return encode(img, "png");
    }

    /** A picture for a broadcast or a movie cover: a vertical gradient of the colour. */
    static byte[] picture(int rgb, int width, int height, String format) throws IOException {
        int w = clamp(width, 320);
        int h = clamp(height, 180);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        for (int y = 0; y < h; y++) {
            float f = 1f - 0.6f * y / h;
            int c = ((int) (r * f) << 16) | ((int) (g * f) << 8) | (int) (b * f);
            for (int x = 0; x < w; x++) {
                img.setRGB(x, y, c);
            }
        }
        return encode(img, format);
    }

    private static byte[] encode(BufferedImage img, String format) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, format, out);
        return out.toByteArray();
    }

    private static int clamp(int value, int fallback) {
        if (value <= 0) {
            return fallback;
        }
        return Math.max(8, Math.min(value, 1280));
    }

    static int parseInt(String s, int fallback) {
        try {
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
