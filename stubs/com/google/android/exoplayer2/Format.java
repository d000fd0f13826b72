// Stand-in for ExoPlayer 2's Format (not served): the description of one track (id, MIME types, codecs,
// bitrate, video size, audio channels, selection flags, language, DRM init data).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.drm.DrmInitData;

public final class Format {

    public static final int NO_VALUE = -1;

    public static final int SELECTION_FLAG_DEFAULT = 1;
    public static final int SELECTION_FLAG_FORCED = 2;
    public static final int SELECTION_FLAG_AUTOSELECT = 4;

    public final String id;
    public final String containerMimeType;
    public final String sampleMimeType;
    public final String codecs;
    public final int bitrate;
    public final int width;
    public final int height;
    public final float frameRate;
    public final int channelCount;
    public final int sampleRate;
    public final int selectionFlags;
    public final String language;
    public final DrmInitData drmInitData;

    private Format(String id, String containerMimeType, String sampleMimeType, String codecs, int bitrate,
                   int width, int height, float frameRate, int channelCount, int sampleRate, int selectionFlags,
                   String language, DrmInitData drmInitData) {
        this.id = id;
        this.containerMimeType = containerMimeType;
        this.sampleMimeType = sampleMimeType;
        this.codecs = codecs;
        this.bitrate = bitrate;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
        this.selectionFlags = selectionFlags;
        this.language = language;
        this.drmInitData = drmInitData;
    }

    /**
     * In this stub the initializationData argument of this and the audio factory is dropped, while
     * ExoPlayer's Format keeps the list in its initializationData field.
     */
    public static Format createVideoContainerFormat(String id, String containerMimeType, String sampleMimeType,
                                                    String codecs, int bitrate, int width, int height,
                                                    float frameRate, java.util.List<byte[]> initializationData,
                                                    int selectionFlags) {
        return new Format(id, containerMimeType, sampleMimeType, codecs, bitrate, width, height, frameRate,
                NO_VALUE, NO_VALUE, selectionFlags, null, null);
    }

    public static Format createAudioContainerFormat(String id, String containerMimeType, String sampleMimeType,
                                                    String codecs, int bitrate, int channelCount, int sampleRate,
                                                    java.util.List<byte[]> initializationData, int selectionFlags,
                                                    String language) {
        return new Format(id, containerMimeType, sampleMimeType, codecs, bitrate, NO_VALUE, NO_VALUE, NO_VALUE,
                channelCount, sampleRate, selectionFlags, language, null);
    }

    public static Format createTextContainerFormat(String id, String containerMimeType, String sampleMimeType,
                                                   String codecs, int bitrate, int selectionFlags, String language) {
        return new Format(id, containerMimeType, sampleMimeType, codecs, bitrate, NO_VALUE, NO_VALUE, NO_VALUE,
                NO_VALUE, NO_VALUE, selectionFlags, language, null);
    }

    public static Format createContainerFormat(String id, String containerMimeType, String sampleMimeType,
                                               String codecs, int bitrate) {
        return new Format(id, containerMimeType, sampleMimeType, codecs, bitrate, NO_VALUE, NO_VALUE, NO_VALUE,
                NO_VALUE, NO_VALUE, 0, null, null);
    }

    public Format copyWithDrmInitData(DrmInitData drmInitData) {
        return new Format(id, containerMimeType, sampleMimeType, codecs, bitrate, width, height, frameRate,
                channelCount, sampleRate, selectionFlags, language, drmInitData);
    }

    @Override
    public String toString() {
        return "Format(" + id + ", " + containerMimeType + ", " + sampleMimeType + ", " + bitrate + ", " + language
                + ", [" + width + ", " + height + ", " + frameRate + "], [" + channelCount + ", " + sampleRate + "])";
    }
}
