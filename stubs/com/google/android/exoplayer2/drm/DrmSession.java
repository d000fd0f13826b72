// Stand-in for ExoPlayer 2's DrmSession (not served): one DRM session and its state.
package com.google.android.exoplayer2.drm;

import java.util.Map;

public interface DrmSession<T extends ExoMediaCrypto> {

    class DrmSessionException extends Exception {
        public DrmSessionException(Exception e) {
            super(e);
        }
    }

    int STATE_ERROR = 0;
    int STATE_CLOSED = 1;
    int STATE_OPENING = 2;
    int STATE_OPENED = 3;
    int STATE_OPENED_WITH_KEYS = 4;

    int getState();

    T getMediaCrypto();

    boolean requiresSecureDecoderComponent(String mimeType);

    /** The error when the state is STATE_ERROR, else null. */
    DrmSessionException getError();

    Map<String, String> queryKeyStatus();

    /** The key set id of a licence downloaded for offline use, else null. */
    byte[] getOfflineLicenseKeySetId();
}
