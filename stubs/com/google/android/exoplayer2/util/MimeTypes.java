// Stand-in for ExoPlayer 2's MimeTypes (not served): MIME type constants and the track type of a MIME type.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.C;

public final class MimeTypes {

    public static final String VIDEO_MP4 = "video/mp4";
    public static final String VIDEO_H264 = "video/avc";
    public static final String VIDEO_H265 = "video/hevc";
    public static final String VIDEO_VP9 = "video/x-vnd.on2.vp9";
    public static final String VIDEO_MP2T = "video/mp2t";
    public static final String AUDIO_MP4 = "audio/mp4";
    public static final String AUDIO_AAC = "audio/mp4a-latm";
    public static final String AUDIO_AC3 = "audio/ac3";
    public static final String AUDIO_E_AC3 = "audio/eac3";
    public static final String TEXT_VTT = "text/vtt";
    public static final String APPLICATION_MP4 = "application/mp4";
    public static final String APPLICATION_TTML = "application/ttml+xml";
    public static final String APPLICATION_SUBRIP = "application/x-subrip";
    public static final String APPLICATION_MP4VTT = "application/x-mp4-vtt";
    public static final String APPLICATION_ID3 = "application/id3";
    public static final String APPLICATION_EMSG = "application/x-emsg";

    private MimeTypes() {
    }

    public static boolean isAudio(String mimeType) {
        return mimeType != null && mimeType.startsWith("audio/");
    }

    public static boolean isVideo(String mimeType) {
        return mimeType != null && mimeType.startsWith("video/");
    }

    public static boolean isText(String mimeType) {
        // In this stub isText also accepts TTML, SubRip, MP4 VTT and CEA-608, while ExoPlayer's
        // isText checks only the top-level "text" type.
        return mimeType != null && (mimeType.startsWith("text/") || APPLICATION_TTML.equals(mimeType)
                || APPLICATION_SUBRIP.equals(mimeType) || APPLICATION_MP4VTT.equals(mimeType)
                || "application/cea-608".equals(mimeType));
    }

    /** The sample MIME type of one RFC 6381 codec string, or null. */
    public static String getMediaMimeType(String codec) {
        if (codec == null) {
            return null;
        }
        codec = codec.trim();
        if (codec.startsWith("avc1") || codec.startsWith("avc3")) {
            return VIDEO_H264;
        } else if (codec.startsWith("hev1") || codec.startsWith("hvc1")) {
            return VIDEO_H265;
        } else if (codec.startsWith("vp9") || codec.startsWith("vp09")) {
            return VIDEO_VP9;
        } else if (codec.startsWith("mp4a")) {
            return AUDIO_AAC;
        } else if (codec.startsWith("ac-3") || codec.startsWith("dac3")) {
            return AUDIO_AC3;
        } else if (codec.startsWith("ec-3") || codec.startsWith("dec3")) {
            return AUDIO_E_AC3;
        } else if (codec.startsWith("stpp")) {
            return APPLICATION_TTML;
        } else if (codec.startsWith("wvtt")) {
            return TEXT_VTT;
        }
        // DTS and Opus codec strings such as dtsc, dtsh or opus give null in this stub, while
        // ExoPlayer maps them to its DTS, DTS-HD and Opus MIME types.
        return null;
    }

    /** One of the C.TRACK_TYPE_* constants. */
    public static int getTrackType(String mimeType) {
        if (mimeType == null) {
            return C.TRACK_TYPE_UNKNOWN;
        } else if (isAudio(mimeType)) {
            return C.TRACK_TYPE_AUDIO;
        } else if (isVideo(mimeType)) {
            return C.TRACK_TYPE_VIDEO;
        } else if (isText(mimeType)) {
            return C.TRACK_TYPE_TEXT;
        } else if (APPLICATION_ID3.equals(mimeType) || APPLICATION_EMSG.equals(mimeType)) {
            return C.TRACK_TYPE_METADATA;
        }
        // Other subtitle types that ExoPlayer counts as text, such as tx3g or CEA-708, give
        // TRACK_TYPE_UNKNOWN in this stub.
        return C.TRACK_TYPE_UNKNOWN;
    }
}
