// Stand-in for ExoPlayer 2's FrameworkMediaCrypto (not served). The stand-in does not decrypt: it only names the
// DRM scheme and session it belongs to.
package com.google.android.exoplayer2.drm;

import java.util.UUID;

public final class FrameworkMediaCrypto implements ExoMediaCrypto {

    private final UUID uuid;
    private final byte[] sessionId;

    FrameworkMediaCrypto(UUID uuid, byte[] sessionId) {
        this.uuid = uuid;
        this.sessionId = sessionId;
    }

    public UUID getUuid() {
        return uuid;
    }

    public byte[] getSessionId() {
        return sessionId;
    }

    /**
     * Always false in this stub. ExoPlayer asks the platform MediaCrypto.
     */
    public boolean requiresSecureDecoderComponent(String mimeType) {
        return false;
    }
}
