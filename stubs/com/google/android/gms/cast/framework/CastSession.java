// Stand-in for the Cast framework's com.google.android.gms.cast.framework.CastSession (not served): a session with
// one Cast device (no receiver behind it): it keeps the device volume and owns the RemoteMediaClient stand-in,
// which keeps the media it is told to play.
package com.google.android.gms.cast.framework;

import com.google.android.gms.cast.CastDevice;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

import java.io.IOException;

public class CastSession extends Session {
    private final CastDevice castDevice;
    private final RemoteMediaClient remoteMediaClient = new RemoteMediaClient();
    private double volume = 1.0;

    CastSession(String sessionId, CastDevice castDevice) {
        super(sessionId);
        this.castDevice = castDevice;
    }

    /** The session's media client, or null when the session is not connected. */
    public RemoteMediaClient getRemoteMediaClient() {
        // There is no main-thread check here, unlike the Cast SDK.
        return isConnected() ? remoteMediaClient : null;
    }

    public CastDevice getCastDevice() {
        return castDevice;
    }

    public double getVolume() {
        return isConnected() ? volume : 0;
    }

    public void setVolume(double volume) throws IOException {
        if (Double.isNaN(volume) || volume < 0 || volume > 1) {
            throw new IllegalArgumentException("Volume must be between 0 and 1: " + volume);
        }
        if (!isConnected()) {
            throw new IOException("Not connected to a device");
        }
        this.volume = volume;
    }
}
