// Stand-in for ExoPlayer 2's FrameworkMediaDrm (not served). It does not wrap android.media.MediaDrm: a plain
// Widevine engine that accepts any licence answer. The answer to an offline key request is kept as the offline
// key set (its id is the answer itself, so a key set written to a file can be restored later); an empty key set
// counts as expired. Key status reports an unlimited remaining duration.
package com.google.android.exoplayer2.drm;

import android.media.DeniedByServerException;
import android.media.MediaDrmException;
import android.media.NotProvisionedException;

import com.google.android.exoplayer2.C;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {

    private static final class Session {
        int keyType = KEY_TYPE_STREAMING;
        byte[] keys;
    }

    private final UUID uuid;
    private final Map<String, Session> sessions = new HashMap<>();
    private int nextSessionId = 1;
    private OnEventListener<? super FrameworkMediaCrypto> listener;

    private FrameworkMediaDrm(UUID uuid) {
        this.uuid = uuid;
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        if (!C.WIDEVINE_UUID.equals(uuid)) {
            throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
        }
        return new FrameworkMediaDrm(uuid);
    }

    @Override
    public void setOnEventListener(OnEventListener<? super FrameworkMediaCrypto> listener) {
        // The listener is stored but never called here, while ExoPlayer's FrameworkMediaDrm
        // forwards MediaDrm events to it.
        this.listener = listener;
    }

    @Override
    public synchronized byte[] openSession() throws MediaDrmException {
        byte[] sessionId = ("session-" + nextSessionId++).getBytes();
        sessions.put(new String(sessionId), new Session());
        return sessionId;
    }

    @Override
    public synchronized void closeSession(byte[] sessionId) {
        sessions.remove(new String(sessionId));
    }

    @Override
    public synchronized KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType,
                                                 HashMap<String, String> optionalParameters) throws NotProvisionedException {
        Session session = sessions.get(new String(scope));
        if (session != null) {
            session.keyType = keyType;
        }
        // mimeType and optionalParameters are ignored and the default URL is always empty, so
        // HttpMediaDrmCallback posts to its own licence URL. A release request carries the key set
        // id itself as its data.
        if (keyType == KEY_TYPE_RELEASE) {
            return new KeyRequest(scope, "");
        }
        return new KeyRequest(init != null ? init : new byte[0], "");
    }

    @Override
    public synchronized byte[] provideKeyResponse(byte[] scope, byte[] response)
            throws NotProvisionedException, DeniedByServerException {
        Session session = sessions.get(new String(scope));
        if (session == null) {
            throw new IllegalStateException("no such session");
        }
        if (response == null || response.length == 0) {
            throw new DeniedByServerException("empty licence");
        }
        session.keys = response.clone();
        return session.keyType == KEY_TYPE_OFFLINE ? response.clone() : null;
    }

    @Override
    public synchronized Map<String, String> queryKeyStatus(byte[] sessionId) {
        Session session = sessions.get(new String(sessionId));
        Map<String, String> status = new HashMap<>();
        boolean valid = session != null && session.keys != null && session.keys.length > 0;
        status.put("LicenseType", session != null && session.keyType == KEY_TYPE_OFFLINE ? "Offline" : "Streaming");
        status.put("LicenseDurationRemaining", valid ? String.valueOf(Long.MAX_VALUE) : "0");
        status.put("PlaybackDurationRemaining", valid ? String.valueOf(Long.MAX_VALUE) : "0");
        return status;
    }

    @Override
    public synchronized void restoreKeys(byte[] sessionId, byte[] keySetId) {
        Session session = sessions.get(new String(sessionId));
        if (session == null) {
            throw new IllegalStateException("no such session");
        }
        session.keyType = KEY_TYPE_OFFLINE;
        session.keys = keySetId == null ? null : keySetId.clone();
    }

    @Override
    public synchronized void release() {
        // This only forgets the sessions, since no platform MediaDrm sits behind this stub to be
        // released.
        sessions.clear();
    }

    @Override
    public FrameworkMediaCrypto createMediaCrypto(UUID uuid, byte[] sessionId) {
        return new FrameworkMediaCrypto(uuid, sessionId);
    }
}
