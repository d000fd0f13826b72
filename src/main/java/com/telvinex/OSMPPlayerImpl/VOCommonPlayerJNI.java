/*
 * Bridges a Java player object to a native playback library. A static loader brings the library in
 * once, and after that the protected native methods forward playback, track, subtitle, DRM,
 * network, analytics and thumbnail calls to it. Events travel the other way through osmpCallBack,
 * which native code invokes and which hands each event to the owning VOCommonPlayerImpl. Java code
 * only zeroes the nativeContext_ handle and reads it. setSubtitlePath is the one Java-side helper
 * with real logic: it normalizes a file URI and passes both a cache directory and the file path
 * through nativeSetParam.
 */
package com.telvinex.OSMPPlayerImpl;

import android.util.Log;

import com.telvinex.OSMPUtils.voLoadJNI;

import java.io.File;
import java.io.IOException;

public class VOCommonPlayerJNI {
    private static final String TAG = "@@@VOCommonPlayerJNI";
    private static final String LIB_NAME = "voOSPlayer";

    /**
     * Opaque native handle, set to 0 by the constructor and never changed by Java code afterwards.
     * isAvailable therefore turns true only once native code stores a nonzero value here.
     */
    private long nativeContext_;
    /**
     * Receiver for native events, set by the constructor and cleared by destroy.
     */
    private VOCommonPlayerImpl mPlayerImpl;

    /**
     * Static and public, so the loaded state is shared by every instance and can be read or reset
     * from outside. setSubtitlePath checks it before making any native call.
     */
    static public boolean mJNILoaded = false;

    public VOCommonPlayerJNI(VOCommonPlayerImpl player) {
        nativeContext_ = 0;
        mPlayerImpl = player;
    }

    /**
     * Returns at once if an earlier load already succeeded. Otherwise it tries loadOneLibInPath on
     * lib_path first and falls back to loadProductLib with the voOSPlayer name. A failed attempt
     * leaves the flag false, so a later call retries both steps.
     */
    static public boolean loadJNI(String lib_path) {

        if (mJNILoaded)
            return mJNILoaded;

        mJNILoaded = voLoadJNI.loadOneLibInPath(lib_path);

        if (mJNILoaded)
            return mJNILoaded;

        mJNILoaded = voLoadJNI.loadProductLib(lib_path, LIB_NAME);

        // Only the final failure is logged. A first attempt that fails but is recovered by the
        // second stays silent.
        if (!mJNILoaded)
            Log.e(TAG, "Fail to load JNI library");
        return mJNILoaded;
    }

    // Called from native code
    private void osmpCallBack(int event, long param1, long param2, Object obj){
        // Passes the event code, both parameters and the object through unchanged; any
        // interpretation of the codes happens in onVOEventInternal.
        mPlayerImpl.onVOEventInternal(event, param1, param2, obj);
    }

    public void destroy(){
        // Only drops the player reference. It does not call nativeDestroy or reset nativeContext_,
        // so native teardown is not part of this method.
        mPlayerImpl = null;
    }

    public boolean isAvailable() { return (0 != nativeContext_) ? true : false; }

    public int reportAnalyticsData(VOOSAnalytics.VOAC_EVENT_SUBTYPE eventID, Object param1, Object param2, Object param3) {
        // Sends the enum's int code from getValue rather than the enum itself and returns the
        // native result unchanged, so eventID must not be null.
        return native_Analytics_Report(eventID.getValue(), param1, param2, param3);
    }

    /**
     * The native methods below are resolved from the loaded library when first called, and
     * invoking one before loadJNI has succeeded throws UnsatisfiedLinkError.
     */
    protected native boolean nativeIsSubtitleAvailable(int index);
    protected native boolean nativeIsVideoAvailable(int index);
    protected native boolean nativeIsAudioAvailable(int index);

    protected native boolean nativeCanPlayIframeOnly();
    protected native boolean nativeIsLiveStreaming();

    protected native int    nativeSetZoomMode(int zoomMode, int[] rect);
    protected native int    nativePreviewSubtitle(String path, Object param);

    protected native String nativeGetVersion(int version);
    protected native boolean nativeIsOutputControlActive(int outputType);
    protected native boolean nativeIsOutputControlEnforce(int outputType);

    protected native String nativeGetDRMUniqueIdentifier();

    protected native String nativeGetAnalyticsExportPacket();
    protected native String nativeGetAnalyticsVoExportPacket();

    protected native Object nativeGetAnalytics(Object para);
    protected native int native_Analytics_Report(int event_subType, Object param1, Object param2, Object param3);

    protected native boolean nativeHasNeon();
    protected native boolean nativeIsThumbnailAvailable();

    protected native float  nativeGetAnalyticsFPS();
    protected native void   nativeOnLog(int level, String tag, String msg);

    protected native int    nativeGetNumberOfCores();
    protected native long   nativeGetMaxCPUFrequency();
    protected native int    nativeGetPlayerStatus();
    protected native int    nativeGetPlayerState();
    protected native int    nativeGetSubtitleCount();
    protected native int    nativeGetVideoCount();
    protected native int    nativeGetAudioCount();
    protected native int    nativeGetDownloadStatus(int downloadTaskId);
    protected native int    nativeGetValidBufferDuration();

    protected native int    nativeInit(int player_file_type, Object init_flags);
    protected native int    nativeOpen(String source_url, int source_flag, int sourceType, Object open_param, Object playback_param);
    protected native int    nativePrepare(String source_url, Object param);
    protected native int    nativeSetDRMVerificationInfo(Object info);
    protected native int    nativeSetDRMLibrary(String aDecoderName, String common_path);
    protected native int    nativeSetLicenseContent(byte[] contentArray);
    protected native int    nativeSetLicenseFilePath(String path);
    protected native int    nativeSetURLQueryString(String query_string);
    protected native int    nativeSetPreAgreedLicense(String query_string);
    protected native int    nativeSetDRMFilePath(String query_string);
    protected native long   nativeSetPosition(long msec);
    protected native int    nativeAddConfiguration(String conText);
    /**
     * Generic parameter setter keyed by a numeric id; setSubtitlePath uses it with ids 110 and
     * 111.
     */
    protected native int    nativeSetParam(long id, Object param);
    protected native int    nativeEnableSEI(int type);
    protected native int    nativeStartSEINotification(int type);
    protected native Object nativeGetSEIInfo(long type, int time);
    protected native int    nativeStopSEINotification();
    protected native int    nativeSuspend(boolean suspend_resume);
    protected native int    nativeStart();
    protected native int    nativeStop();
    protected native int    nativePause();
    protected native int    nativeResume();
    protected native int    nativeClose();
    protected native int    nativeDestroy();
    protected native Object nativeGetParam(long id, Object param);
    protected native int    nativeSelectSubtitle(int index);
    protected native int    nativeSelectVideo(int index);
    protected native int    nativeSelectAudio(int index);
    protected native int    nativeEnableSphericalVideo(boolean enable);
    protected native int    nativeSetSphericalVideoView(float fov, float rotation, float viewAngle);
    protected native int    nativeEnableDeblock(boolean enable);
    protected native int    nativeEnableAntiMirror(boolean enable);
    protected native int    nativeSetPlayIFrameOnly(boolean enable, float fps_scale);
    protected native int    nativeSetLowBacklightEnhanceLevel(float[] strength);
    protected native Object nativeGetAudioProperty(int index);
    protected native Object nativeGetSubtitleProperty(int index);
    protected native Object nativeGetVideoProperty(int index);
    protected native Object nativeGetCurrentSelection();
    protected native int    nativeSetPlayIFrameFPS(int fps);
    protected native int    nativeSetView(Object view);
    protected native int    nativeSetViewSize(int width, int height);
    protected native int    nativeSetDRMUniqueIdentifier(String identifier);
    protected native long   nativeSetMaxPosition(long position);
    protected native long   nativeSetMinPosition(long position);
    protected native int    nativeSetDeviceCapabilityByFile(String path);
    protected native int    nativeSetHTTPHeader(String httpkey, String httpvalue);
    protected native int    nativeSetHTTPProxy(Object path);
    protected native int    nativeSetHTTPVerificationInfo(Object path);
    protected native int    nativeSetRTSPConnectionTimeout(int timeout);
    protected native int    nativeSetRTSPConnectionType(int type);

    protected native int    nativeSetRTSPConnectionPort(Object trackTrans);
    protected native int    nativeSetHTTPRetryTimeout(int timeout);
    protected native int    nativeSetBitrateThreshold(int abs, int ratio);
    protected native int    nativeSetPresentationDelay(int delay);
    protected native int    nativeSetPlaybackBufferingTime(int time);
    protected native int    nativeSetMaxBufferingTime(int time);
    protected native int    nativeSetAudioPlaybackSpeed(float fSpeed);
    protected native int    nativeSetInitialBitrate(int bitrate);
    protected native int    nativeSetInitialBufferingTime(int bufferingTime);
    protected native int    nativeSetLowLatencyBufferingThreshold(int upper, int lower);
    protected native int    nativeSetSegmentDownloadRetryCount(int retrycount);
    protected native int    nativeSetPDConnectionRetryCount(int retryTimes);
    protected native int    nativeSetPreference(int preference);
    protected native int    nativeResetSubtitleParameter();
    protected native int    nativeSetSubtitleFontColor(int color);
    protected native int    nativeSetSubtitleFontOpacity(int percent);
    protected native int    nativeSetSubtitleFontBackgroundColor(int color);
    protected native int    nativeSetSubtitleFontBackgroundOpacity(int percent);
    protected native int    nativeSetSubtitleWindowBackgroundColor(int color);
    protected native int    nativeSetSubtitleWindowBackgroundOpacity(int percent);
    protected native int    nativeSetSubtitleFontEdgeColor(int color);
    protected native int    nativeSetSubtitleFontEdgeType(int type);
    protected native int    nativeSetSubtitleFontEdgeOpacity(int percent);
    protected native int    nativeSetSubtitleFontSizeScale(int percent);
    protected native int    nativeSetSubtitleGravity(int gravityX, int gravityY);
    protected native int    nativeSetSubtitleImageSizeScale(int percent);

    protected native int    nativeSetSubtitleTrim(String subtitle_trim);

    protected native int    nativeSetSubtitleBoundingBox(int left, int top, int right, int bottom);

    protected native long   nativeSetUTCPosition(long msec);
    protected native long   nativeGetMinPosition();
    protected native long   nativeGetMaxPosition();
    protected native long   nativeGetDuration();
    protected native long   nativeGetPosition();
    protected native long   nativeGetUTCPosition();
    protected native long   nativeGetPTSPosition();
    protected native Object nativeGetPlayingAsset();
    protected native int    nativeRequestThumbnails(long start_msec, long end_msec, int interval_msec, long duration);

    protected native int    nativeEnableVideoStream(boolean enable);
    protected native int    nativeEnableAudioStream(boolean enable);
    protected native int    nativeEnableAudioDecoderLibrary(int type, boolean enable);
    protected native int    nativeEnableDolbyLibrary(boolean enable);
    protected native int    nativeEnableAudioEffect(boolean enable);
    protected native int    nativeEnablePCMOutput(boolean enable);
    protected native int    nativeEnableAudioOnlyAdaptation(boolean enable);
    protected native int    nativeSetHWDecoderMaxResolution(int width, int height);

    protected native int    nativeOpenSource(long srcType, int playMode);
    protected native int    nativeUnmute();
    protected native int    nativeMute();
    protected native int    nativePreloadSource();
    protected native int    nativeEnableSubtitle(boolean enable);
    protected native int    nativeEnableSubtitleAutoAdjustment(boolean adjustment);
    protected native int    nativeSetSubtitleFontName(String subtitle_font);
    protected native int    nativeSetSubtitleFontUnderline(boolean enable);
    protected native int    nativeSetSubtitleFontItalic(boolean enable);
    protected native int    nativeEnableTunnelingModeByCheckingLicense();
    protected native int    nativeEnableLowLatencyMode(boolean enable);
    protected native int    nativeEnableLowLatencyVideo(boolean enable);
    protected native int    nativeEnableAnalytics(int option);
    protected native int    nativeEnableAnalyticsExportEvent();
    protected native int    nativeEnableAnalyticsVoExportEvent();
    protected native int    nativeStopAnalyticsNotification();
    protected native int    nativeUpdateSourceURL(String url);
    protected native int    nativeEnableAnalyticsAgent(boolean enable);
    protected native int    nativeEnableAnalyticsFoundation(boolean enable);
    protected native int    nativeSetRTSPOverHTTPConnectionPort(int port);
    protected native int    nativeSetRTSPMaxSocketErrorCount(int value);
    protected native int    nativeStartAnalyticsNotification(int interval, Object agentInfo);

    protected native int    nativeSetAnalyticsFoundationCUID(String cuID);
    protected native int    nativeSetAnalyticsAgentCUID(String cuID);
    protected native int    nativeSetAnalyticsAgentAppID(String appID);
    protected native int    nativeSetAnalyticsDisplayType(int type);
    protected native int    nativeEnableAnalyticsDisplay(int enable);
    protected native int    nativeAddAnalyticsInfo(String key, String value);
    protected native int    nativeCommitSelection();
    protected native int    nativeClearSelection();
    protected native int    nativeEnableRTSPOverHTTP(boolean enable);
    protected native int    nativeEnableCPUAdaptation(boolean enable);
    protected native int    nativeEnableCardBoardVideo(boolean enable);
    protected native int    nativeSetAudioEffectEndpointType(int type);
    protected native int    nativeSetHDCPPolicy(int policy);

    protected native Object nativeGetRTSPStatistics();

    protected native int    nativeEnableCubemapVideo(boolean enable);
    protected native int    nativeEnableClientDVR(long time, long size);
    protected native int    nativeDisableClientDVR();
    protected native int    nativeEnableHTTPGzipRequest(boolean enable);
    protected native int    nativeEnableLiveStreamingDVRPosition(boolean enable);
    protected native int    nativeEnableDRMOfflineMode(boolean enable);

    protected native int nativeStSubtitleFontBold(boolean bold);

    /**
     * Registers a subtitle file with the native player and returns the native status of the
     * file-path call. file must be non-null, because toLowerCase is called on it before the empty
     * check.
     */
    public int setSubtitlePath(String file){
        if (!mJNILoaded) {
            // No native call can succeed without the library, so this fixed error code is returned
            // before any other work.
            return -2147483633;
        }

        String filename = file.toLowerCase();
        // An empty path returns 0 without touching native state, so even the cache directory is
        // left unset.
        if (file.length() <= 0) {
            return 0;
        }

        // Strip the "file://" scheme prefix, keeping the leading slash of the path
        if (filename.startsWith("file:///")) {
            file = file.substring("file://".length());
        }

        try {
            // The temporary file exists only to reveal the temp directory. deleteOnExit schedules
            // its removal when the VM exits, and every call creates another one.
            File subtitleTempFile = File.createTempFile("subtitle_downloaded", ".sdld");
            subtitleTempFile.deleteOnExit();
            String subtitleTempPath = subtitleTempFile.getPath();
            int pos = subtitleTempPath.lastIndexOf("/");
            // Keeps everything before the last slash, so /data/cache/subtitle_downloaded123.sdld
            // yields /data/cache. A path with no slash, or whose only slash is its first
            // character, is passed on whole.
            if (pos > 0) {
                subtitleTempPath = subtitleTempPath.substring(0,pos);
            }
            // Subtitle cache directory
            nativeSetParam(110L, subtitleTempPath);
        } catch (IOException e) {
            // On IOException the cache directory is not set, but the subtitle path is still sent
            // below; the return value of the directory call is ignored either way.
            e.printStackTrace();
        }

        // Subtitle file path
        return nativeSetParam(111L, file);
    }

    protected native int nativeSetThumbnailMaxHeight(int height);
    protected native int nativeSetThumbnailURI(String url);
}
