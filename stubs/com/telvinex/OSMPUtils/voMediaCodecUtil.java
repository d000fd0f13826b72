// Stand-in for the decoder query helper of the TelviNex player SDK (not shipped): looks the decoders up in the
// platform's android.media.MediaCodecList.
package com.telvinex.OSMPUtils;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

public final class voMediaCodecUtil {

    /** Thrown when the platform cannot be asked for its decoders. */
    public static class DecoderQueryException extends Exception {
        public DecoderQueryException(Throwable cause) {
            super("Failed to query underlying media codecs", cause);
        }
    }

    private voMediaCodecUtil() {
    }

    /** The first decoder for the MIME type (a secure one if asked), or null if there is none. */
    public static voMediaCodecInfo getDecoderInfo(String mimeType, boolean secure) throws DecoderQueryException {
        MediaCodecInfo[] infos;
        try {
            infos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
        } catch (RuntimeException e) {
            throw new DecoderQueryException(e);
        }
        for (MediaCodecInfo info : infos) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (!type.equalsIgnoreCase(mimeType)) {
                    continue;
                }
                MediaCodecInfo.CodecCapabilities capabilities;
                try {
                    capabilities = info.getCapabilitiesForType(type);
                } catch (RuntimeException e) {
                    throw new DecoderQueryException(e);
                }
                boolean isSecure = capabilities.isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_SecurePlayback);
                if (secure && !isSecure) {
                    continue;
                }
                return new voMediaCodecInfo(info.getName(), mimeType, capabilities);
            }
        }
        return null;
    }

    /** The largest H.264 frame (width x height) the platform's AVC decoder can take, 0 if there is none. */
    public static int maxH264DecodableFrameSize() throws DecoderQueryException {
        voMediaCodecInfo info = getDecoderInfo(voMimeTypes.VIDEO_H264, false);
        if (info == null) {
            return 0;
        }
        MediaCodecInfo[] infos = new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos();
        for (MediaCodecInfo codec : infos) {
            if (codec.getName().equals(info.name)) {
                MediaCodecInfo.VideoCapabilities video =
                        codec.getCapabilitiesForType(voMimeTypes.VIDEO_H264).getVideoCapabilities();
                if (video != null) {
                    return video.getSupportedWidths().getUpper() * video.getSupportedHeights().getUpper();
                }
            }
        }
        return 0;
    }
}
