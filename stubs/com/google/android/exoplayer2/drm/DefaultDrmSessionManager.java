// Stand-in for ExoPlayer 2's DefaultDrmSessionManager (not served). The manager is also its one session (as in
// ExoPlayer 2.2). acquireSession() opens the session on the calling thread (the stand-in player calls it from
// its loading thread): in MODE_PLAYBACK / MODE_DOWNLOAD without a key set it builds the key request from the
// scheme's init data and hands it to the MediaDrmCallback (which POSTs it to the licence server), then gives the
// answer to the ExoMediaDrm; with an offline key set (setMode) it restores the keys instead. The EventListener
// is told on the event handler.
package com.google.android.exoplayer2.drm;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class DefaultDrmSessionManager<T extends ExoMediaCrypto> implements DrmSessionManager<T>, DrmSession<T> {

    public interface EventListener {
        default void onDrmKeysLoaded() {
        }

        default void onDrmSessionManagerError(Exception e) {
        }

        default void onDrmKeysRestored() {
        }

        default void onDrmKeysRemoved() {
        }
    }

    public static final String PLAYREADY_CUSTOM_DATA_KEY = "PRCustomData";

    public static final int MODE_PLAYBACK = 0;
    public static final int MODE_QUERY = 1;
    public static final int MODE_DOWNLOAD = 2;
    public static final int MODE_RELEASE = 3;

    private final UUID uuid;
    private final ExoMediaDrm<T> mediaDrm;
    private final MediaDrmCallback callback;
    private final HashMap<String, String> optionalKeyRequestParameters;
    private final Handler eventHandler;
    private final EventListener eventListener;

    private int mode = MODE_PLAYBACK;
    private byte[] offlineLicenseKeySetId;
    private int openCount;
    private int state = STATE_CLOSED;
    private byte[] sessionId;
    private T mediaCrypto;
    private DrmSessionException lastException;

    public DefaultDrmSessionManager(UUID uuid, ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
                                    HashMap<String, String> optionalKeyRequestParameters, Handler eventHandler,
                                    EventListener eventListener) {
        this.uuid = uuid;
        this.mediaDrm = mediaDrm;
        this.callback = callback;
        this.optionalKeyRequestParameters = optionalKeyRequestParameters;
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    /**
     * @param mode                   MODE_PLAYBACK, MODE_QUERY, MODE_DOWNLOAD or MODE_RELEASE
     * @param offlineLicenseKeySetId the key set of an offline licence (required for MODE_QUERY / MODE_RELEASE)
     */
    public synchronized void setMode(int mode, byte[] offlineLicenseKeySetId) {
        if (openCount != 0) {
            throw new IllegalStateException("session is open");
        }
        if ((mode == MODE_QUERY || mode == MODE_RELEASE) && offlineLicenseKeySetId == null) {
            throw new IllegalArgumentException("key set id required");
        }
        this.mode = mode;
        this.offlineLicenseKeySetId = offlineLicenseKeySetId;
    }

    public final String getPropertyString(String key) {
        // Always null here, while ExoPlayer's manager returns the ExoMediaDrm's property for the
        // key.
        return null;
    }

    @Override
    public synchronized DrmSession<T> acquireSession(Looper playbackLooper, DrmInitData drmInitData) {
        // playbackLooper is ignored here, while ExoPlayer's manager ties the session to that
        // looper.
        if (++openCount != 1) {
            return this;
        }
        state = STATE_OPENING;
        lastException = null;
        try {
            sessionId = mediaDrm.openSession();
            mediaCrypto = mediaDrm.createMediaCrypto(uuid, sessionId);
            state = STATE_OPENED;
        } catch (Exception e) {
            // Any failure ends in STATE_ERROR here, while ExoPlayer's manager starts device
            // provisioning on a NotProvisionedException.
            onError(e);
            return this;
        }
        switch (mode) {
            case MODE_PLAYBACK:
            case MODE_QUERY:
            case MODE_DOWNLOAD:
                if (offlineLicenseKeySetId == null) {
                    postKeyRequest(drmInitData,
                            mode == MODE_DOWNLOAD ? ExoMediaDrm.KEY_TYPE_OFFLINE : ExoMediaDrm.KEY_TYPE_STREAMING);
                } else {
                    // With a key set, this only restores the keys. ExoPlayer then requests a fresh
                    // offline licence in MODE_DOWNLOAD, and in MODE_PLAYBACK when little licence
                    // time is left.
                    restoreKeys();
                }
                break;
            case MODE_RELEASE:
                mediaDrm.restoreKeys(sessionId, offlineLicenseKeySetId);
                postKeyRequest(drmInitData, ExoMediaDrm.KEY_TYPE_RELEASE);
                break;
            default:
                break;
        }
        return this;
    }

    @Override
    public synchronized void releaseSession(DrmSession<T> session) {
        if (openCount == 0 || --openCount != 0) {
            return;
        }
        state = STATE_CLOSED;
        if (sessionId != null) {
            mediaDrm.closeSession(sessionId);
            sessionId = null;
        }
        mediaCrypto = null;
        lastException = null;
    }

    @Override
    public final synchronized int getState() {
        return state;
    }

    @Override
    public final synchronized T getMediaCrypto() {
        return mediaCrypto;
    }

    @Override
    public boolean requiresSecureDecoderComponent(String mimeType) {
        // Always false here, while ExoPlayer's manager asks the session's media crypto.
        return false;
    }

    @Override
    public final synchronized DrmSessionException getError() {
        return state == STATE_ERROR ? lastException : null;
    }

    @Override
    public synchronized Map<String, String> queryKeyStatus() {
        return sessionId == null ? null : mediaDrm.queryKeyStatus(sessionId);
    }

    @Override
    public final synchronized byte[] getOfflineLicenseKeySetId() {
        return offlineLicenseKeySetId;
    }

    private void restoreKeys() {
        try {
            mediaDrm.restoreKeys(sessionId, offlineLicenseKeySetId);
        } catch (Exception e) {
            onError(e);
            return;
        }
        Map<String, String> status = mediaDrm.queryKeyStatus(sessionId);
        if ("0".equals(status == null ? null : status.get("LicenseDurationRemaining"))) {
            onError(new KeysExpiredException());
            return;
        }
        state = STATE_OPENED_WITH_KEYS;
        postEvent(new Runnable() {
            @Override
            public void run() {
                eventListener.onDrmKeysRestored();
            }
        });
    }

    private void postKeyRequest(DrmInitData drmInitData, int keyType) {
        byte[] initData = null;
        String mimeType = null;
        if (keyType != ExoMediaDrm.KEY_TYPE_RELEASE) {
            DrmInitData.SchemeData schemeData = drmInitData == null ? null : drmInitData.get(uuid);
            if (schemeData == null) {
                onError(new IllegalStateException("Media does not support uuid: " + uuid));
                return;
            }
            initData = schemeData.data;
            mimeType = schemeData.mimeType;
        }
        byte[] response;
        try {
            ExoMediaDrm.KeyRequest request = mediaDrm.getKeyRequest(keyType == ExoMediaDrm.KEY_TYPE_RELEASE
                    ? offlineLicenseKeySetId : sessionId, initData, mimeType, keyType, optionalKeyRequestParameters);
            response = callback.executeKeyRequest(uuid, request);
        } catch (Exception e) {
            onError(e);
            return;
        }
        // The release answer is not handed to the ExoMediaDrm here, unlike ExoPlayer, which passes
        // it to provideKeyResponse with the key set id.
        if (keyType == ExoMediaDrm.KEY_TYPE_RELEASE) {
            offlineLicenseKeySetId = null;
            state = STATE_OPENED;
            postEvent(new Runnable() {
                @Override
                public void run() {
                    eventListener.onDrmKeysRemoved();
                }
            });
            return;
        }
        try {
            byte[] keySetId = mediaDrm.provideKeyResponse(sessionId, response);
            if (keyType == ExoMediaDrm.KEY_TYPE_OFFLINE && keySetId != null && keySetId.length != 0) {
                offlineLicenseKeySetId = keySetId;
            }
        } catch (Exception e) {
            onError(e);
            return;
        }
        state = STATE_OPENED_WITH_KEYS;
        postEvent(new Runnable() {
            @Override
            public void run() {
                eventListener.onDrmKeysLoaded();
            }
        });
    }

    private void onError(final Exception e) {
        lastException = new DrmSessionException(e);
        state = STATE_ERROR;
        postEvent(new Runnable() {
            @Override
            public void run() {
                eventListener.onDrmSessionManagerError(e);
            }
        });
    }

    private void postEvent(Runnable event) {
        if (eventListener == null) {
            return;
        }
        if (eventHandler != null) {
            eventHandler.post(event);
        } else {
            // With no handler, the event runs on the calling thread here, while ExoPlayer's
            // manager posts events only when a handler is given.
            event.run();
        }
    }
}
