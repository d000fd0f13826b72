// Stand-in for ExoPlayer 2's MediaCodecRenderer (not served). The stand-in player has no renderers; only the
// DecoderInitializationException remains.
package com.google.android.exoplayer2.mediacodec;

import com.google.android.exoplayer2.Format;

public abstract class MediaCodecRenderer {

    public static class DecoderInitializationException extends Exception {

        public final String mimeType;
        public final boolean secureDecoderRequired;
        /** The name of the decoder that failed to initialize, null if no decoder could be found. */
        public final String decoderName;
        public final String diagnosticInfo;

        public DecoderInitializationException(Format format, Throwable cause, boolean secureDecoderRequired,
                                              String decoderName) {
            super("Decoder init failed: " + decoderName + ", " + format, cause);
            this.mimeType = format == null ? null : format.sampleMimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
            // Always null; ExoPlayer reads it from a CodecException cause.
            this.diagnosticInfo = null;
        }
    }

    protected MediaCodecRenderer() {
    }
}
