// Stand-in for the MIME-type helper of the TelviNex player SDK (not shipped): maps RFC 6381 codec strings to
// MIME types and back, for the codec checks of VOCodecCheckerMC / VOVFormat / VOAFormat.
package com.telvinex.OSMPUtils;

public final class voMimeTypes {

    public static final String VIDEO_H264 = "video/avc";
    public static final String VIDEO_H265 = "video/hevc";
    public static final String VIDEO_VP9 = "video/x-vnd.on2.vp9";
    public static final String VIDEO_MP4V = "video/mp4v-es";
    public static final String AUDIO_AAC = "audio/mp4a-latm";
    public static final String AUDIO_AC3 = "audio/ac3";
    public static final String AUDIO_E_AC3 = "audio/eac3";
    public static final String AUDIO_MPEG = "audio/mpeg";

    private voMimeTypes() {
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean isAudio(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    /** The MIME type of one codec string (e.g. "avc1.64001f" gives "video/avc"), or null if unknown. */
    public static String getMediaMimeType(String codec) {
        if (codec == null) {
            return null;
        }
        String c = codec.trim();
        if (c.startsWith("avc1") || c.startsWith("avc3")) {
            return VIDEO_H264;
        } else if (c.startsWith("hev1") || c.startsWith("hvc1")) {
            return VIDEO_H265;
        } else if (c.startsWith("vp9") || c.startsWith("vp09")) {
            return VIDEO_VP9;
        } else if (c.startsWith("mp4v")) {
            return VIDEO_MP4V;
        } else if (c.startsWith("mp4a")) {
            return AUDIO_AAC;
        } else if (c.startsWith("ac-3") || c.startsWith("dac3")) {
            return AUDIO_AC3;
        } else if (c.startsWith("ec-3") || c.startsWith("dec3")) {
            return AUDIO_E_AC3;
        } else if (c.startsWith("mp3") || c.startsWith(".mp3")) {
            return AUDIO_MPEG;
        }
        return null;
    }

    /** The plain codec string that stands for a MIME type when a stream names none (e.g. "video/avc" gives "avc1"). */
    public static String getDefaultCodecFromMimeType(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        switch (mimeType) {
            case VIDEO_H264:
                return "avc1";
            case VIDEO_H265:
                return "hev1";
            case VIDEO_VP9:
                return "vp09";
            case VIDEO_MP4V:
                return "mp4v";
            case AUDIO_AAC:
            case "audio/mp4a":
                return "mp4a";
            case AUDIO_AC3:
                return "ac-3";
            case AUDIO_E_AC3:
                return "ec-3";
            case AUDIO_MPEG:
                return "mp3";
            default:
                return null;
        }
    }
}
