// Stand-in for the audio format record of the TelviNex player SDK (not shipped); the counterpart of the
// first commit's VOVFormat, read from the same kind of Parcel the native engine hands over.
package com.telvinex.OSMPUtils;

import android.os.Parcel;

public class VOAFormat {
    public final String codec;
    public final int channelCount;
    public final int sampleRate;

    public VOAFormat(String codec, int channelCount, int sampleRate) {
        this.codec = codec;
        this.channelCount = channelCount;
        this.sampleRate = sampleRate;
    }

    /** Reads codec string, channel count and sample rate; of several codecs the first audio one is kept. */
    public static VOAFormat parse(Parcel format) {
        if (format == null) {
            return null;
        }
        format.setDataPosition(0);
        String codec = format.readString();
        if (codec != null && codec.contains(",")) {
            for (String one : codec.split(",")) {
                String mimeType = voMimeTypes.getMediaMimeType(one);
                if (mimeType != null && voMimeTypes.isAudio(mimeType)) {
                    codec = one;
                    break;
                }
            }
        }
        VOAFormat aFormat = new VOAFormat(codec, format.readInt(), format.readInt());
        format.recycle();
        return aFormat;
    }
}
