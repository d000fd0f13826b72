// Stand-in for the decoder description of the TelviNex player SDK (not shipped): wraps the platform's
// android.media.MediaCodecInfo.CodecCapabilities of one decoder.
package com.telvinex.OSMPUtils;

import android.media.MediaCodecInfo;

public final class voMediaCodecInfo {

    public final String name;
    public final String mimeType;
    private final MediaCodecInfo.CodecCapabilities capabilities;

    public voMediaCodecInfo(String name, String mimeType, MediaCodecInfo.CodecCapabilities capabilities) {
        this.name = name;
        this.mimeType = mimeType;
        this.capabilities = capabilities;
    }

    /** Whether the decoder handles the codec string (its MIME type must be this decoder's). */
    public boolean isCodecSupported(String codec) {
        if (codec == null || mimeType == null) {
            return true;
        }
        String codecMimeType = voMimeTypes.getMediaMimeType(codec);
        return codecMimeType == null || codecMimeType.equals(mimeType);
    }

    public boolean isVideoSizeAndRateSupportedV21(int width, int height, double frameRate) {
        if (capabilities == null || capabilities.getVideoCapabilities() == null) {
            return false;
        }
        MediaCodecInfo.VideoCapabilities video = capabilities.getVideoCapabilities();
        if (frameRate > 0) {
            return video.areSizeAndRateSupported(width, height, frameRate);
        }
        return video.isSizeSupported(width, height);
    }

    public boolean isAudioSampleRateSupportedV21(int sampleRate) {
        if (capabilities == null || capabilities.getAudioCapabilities() == null) {
            return false;
        }
        return capabilities.getAudioCapabilities().isSampleRateSupported(sampleRate);
    }

    public boolean isAudioChannelCountSupportedV21(int channelCount) {
        if (capabilities == null || capabilities.getAudioCapabilities() == null) {
            return false;
        }
        return capabilities.getAudioCapabilities().getMaxInputChannelCount() >= channelCount;
    }
}
