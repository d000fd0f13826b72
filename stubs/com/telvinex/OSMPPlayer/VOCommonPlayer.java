// Stand-in for the player interface of the TelviNex (VisualOn OSMP+ style) player SDK, whose engine is native
// and not shipped. The members the app and the first commit's com.telvinex files call;
// com.telvinex.OSMPPlayerImpl.VOCommonPlayerImpl is the stand-in implementation.
package com.telvinex.OSMPPlayer;

import android.graphics.Rect;
import android.view.Surface;
import android.view.View;

public interface VOCommonPlayer extends VOCommonPlayerAssetSelection {

    VOOSMPType.VO_OSMP_RETURN_CODE init(VOOSMPType.VO_OSMP_PLAYER_ENGINE playEngineType, VOOSMPInitParam initParam);

    VOOSMPType.VO_OSMP_RETURN_CODE destroy();

    VOOSMPType.VO_OSMP_RETURN_CODE setView(View view);

    VOOSMPType.VO_OSMP_RETURN_CODE setSurface(Surface surface);

    VOOSMPType.VO_OSMP_RETURN_CODE setSurfaceChangeFinished();

    VOOSMPType.VO_OSMP_RETURN_CODE setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE mode, Rect rect);

    VOOSMPType.VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener);

    VOOSMPType.VO_OSMP_RETURN_CODE setDeviceCapabilityByFile(String filename);

    VOOSMPType.VO_OSMP_RETURN_CODE setLicenseFilePath(String path);

    VOOSMPType.VO_OSMP_RETURN_CODE setVolume(float volume);

    VOOSMPType.VO_OSMP_RETURN_CODE setInitialBufferingTime(int time);

    VOOSMPType.VO_OSMP_RETURN_CODE setInitialBitrate(int bitrate);

    VOOSMPType.VO_OSMP_RETURN_CODE setPlaybackBufferingTime(int time);

    VOOSMPType.VO_OSMP_RETURN_CODE setMaxBufferingTime(int time);

    VOOSMPType.VO_OSMP_RETURN_CODE enableLiveStreamingDVRPosition(boolean enable);

    VOOSMPType.VO_OSMP_RETURN_CODE open(String url, VOOSMPType.VO_OSMP_SRC_FLAG flag,
                                        VOOSMPType.VO_OSMP_SRC_FORMAT sourceType, VOOSMPOpenParam openParam);

    VOOSMPType.VO_OSMP_RETURN_CODE start();

    VOOSMPType.VO_OSMP_RETURN_CODE pause();

    VOOSMPType.VO_OSMP_RETURN_CODE stop();

    VOOSMPType.VO_OSMP_RETURN_CODE close();

    boolean canBePaused();

    /** Playback position in ms. */
    long getPosition();

    /** Moves playback to the position in ms; returns the position set, or -1. */
    long setPosition(long msec);

    /** Duration of a VOD stream in ms, 0 for live. */
    long getDuration();

    /** The largest position that can be set (the live edge for live streams), in ms. */
    long getMaxPosition();

    String getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE module);

    VOOSMPType.VO_OSMP_RETURN_CODE enableAnalyticsExport(boolean enable);

    VOOSMPType.VO_OSMP_RETURN_CODE setAnalyticsExportListener(VOOSMPAnalyticsExportListener listener);

    /** The analytics events since the last call, as a JSON array. */
    String getAnalyticsExportPacket();
}
