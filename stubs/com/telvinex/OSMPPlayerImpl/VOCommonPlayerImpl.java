// Stand-in for the player implementation of the TelviNex (VisualOn OSMP+ style) player SDK, whose engine is
// native and not shipped. A plain player without decoding: init -> open (the manifest is read on a background
// thread; VO_OSMP_SRC_CB_OPEN_FINISHED, or an error event, is posted on the main looper) -> start / pause / stop
// with a clock for getPosition -> close -> destroy. VOD streams end with VO_OSMP_CB_PLAY_COMPLETE at their
// duration, setPosition is followed by VO_OSMP_CB_SEEK_COMPLETE. With analytics export on, it queues the
// session / player-state / measurement packets the Agama integration (VOAgamaCommonPlayerImpl) reads.
package com.telvinex.OSMPPlayerImpl;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;
import android.view.View;

import com.telvinex.OSMPPlayer.VOCommonPlayer;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener.VO_OSMP_CB_EVENT_ID;
import com.telvinex.OSMPPlayer.VOOSMPAnalyticsExportListener;
import com.telvinex.OSMPPlayer.VOOSMPHTTPDownloadFailure;
import com.telvinex.OSMPPlayer.VOOSMPInitParam;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPUtils.voLog;
import com.telvinex.OSMPUtils.voStreamInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VOCommonPlayerImpl implements VOCommonPlayer {
    private static final String TAG = "@@@VOCommonPlayerImpl";
    private static final String VERSION = "3.27.5";

    private enum State { IDLE, INITED, OPENING, OPENED, PLAYING, PAUSED, STOPPED, COMPLETED }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private State mState = State.IDLE;
    private int mGeneration;
    private Context mContext;
    private VOCommonPlayerListener mListener;
    private View mView;
    private Surface mSurface;
    private VOOSMPType.VO_OSMP_ZOOM_MODE mZoomMode;
    private float mVolume = 1.0f;
    private int mInitialBitrate;
    private int mDecoderType;

    private String mUrl;
    private voStreamInfo mStream;
    private int mVideoIndex = -1;
    private long mDurationMs;
    private long mOpenedAtMs;

    private long mPositionBaseMs;
    private long mStartedAtMs = -1;
    private boolean mSessionActive;

    private boolean mAnalyticsExport;
    private VOOSMPAnalyticsExportListener mAnalyticsListener;
    private final List<JSONObject> mAnalyticsPackets = new ArrayList<>();

    private final Runnable mCompletionCheck = new Runnable() {
        @Override
        public void run() {
            if (mState != State.PLAYING || isLive() || mDurationMs <= 0) {
                return;
            }
            long position = rawPosition();
            if (position < mDurationMs) {
                mainHandler.postDelayed(this, mDurationMs - position);
                return;
            }
            mPositionBaseMs = mDurationMs;
            mStartedAtMs = -1;
            mState = State.COMPLETED;
            endSession();
            sendEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_PLAY_COMPLETE, 0, 0, null);
        }
    };

    public VOCommonPlayerImpl() {
    }

    @Override
    public VO_OSMP_RETURN_CODE init(VOOSMPType.VO_OSMP_PLAYER_ENGINE playEngineType, VOOSMPInitParam initParam) {
        if (playEngineType == null || initParam == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
        }
        if (mState != State.IDLE) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        mContext = initParam.getContext();
        mState = State.INITED;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE destroy() {
        close();
        mainHandler.removeCallbacksAndMessages(null);
        mListener = null;
        mAnalyticsListener = null;
        mState = State.IDLE;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setView(View view) {
        mView = view;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSurface(Surface surface) {
        mSurface = surface;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setSurfaceChangeFinished() {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE mode, Rect rect) {
        mZoomMode = mode;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setOnEventListener(VOCommonPlayerListener listener) {
        mListener = listener;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setDeviceCapabilityByFile(String filename) {
        return filename == null ? VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER : VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setLicenseFilePath(String path) {
        return path == null ? VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER : VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setVolume(float volume) {
        if (mState == State.IDLE) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
        }
        mVolume = volume;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    /** The volume last set, 0..1 (stand-in accessor). */
    public float getVolume() {
        return mVolume;
    }

    @Override
    public VO_OSMP_RETURN_CODE setInitialBufferingTime(int time) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setInitialBitrate(int bitrate) {
        mInitialBitrate = bitrate;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setPlaybackBufferingTime(int time) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setMaxBufferingTime(int time) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE enableLiveStreamingDVRPosition(boolean enable) {
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE open(final String url, VOOSMPType.VO_OSMP_SRC_FLAG flag,
                                   VOOSMPType.VO_OSMP_SRC_FORMAT sourceType, VOOSMPOpenParam openParam) {
        if (mState == State.IDLE) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
        }
        if (url == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
        }
        if (mState != State.INITED) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        mUrl = url;
        mDecoderType = openParam == null ? 0 : openParam.getDecoderType();
        mState = State.OPENING;
        final int generation = ++mGeneration;
        if (flag == VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_SYNC) {
            try {
                onOpened(voStreamInfo.load(url));
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
            } catch (IOException | RuntimeException e) {
                onOpenFailed(e);
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
            }
        }
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final voStreamInfo stream = voStreamInfo.load(url);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (generation == mGeneration && mState == State.OPENING) {
                                onOpened(stream);
                                sendEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_OPEN_FINISHED,
                                        VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue(), 0, null);
                            }
                        }
                    });
                } catch (final IOException | RuntimeException e) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (generation == mGeneration && mState == State.OPENING) {
                                onOpenFailed(e);
                            }
                        }
                    });
                }
            }
        }, "VOCommonPlayerOpen");
        loader.setDaemon(true);
        loader.start();
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    private void onOpened(voStreamInfo stream) {
        mStream = stream;
        mDurationMs = stream.durationMs;
        mOpenedAtMs = SystemClock.elapsedRealtime();
        mVideoIndex = chooseVideoTrack(stream);
        mPositionBaseMs = stream.live ? stream.durationMs : 0;
        mStartedAtMs = -1;
        mState = State.OPENED;
        if (voLog.enablePrintLog()) {
            voLog.i(TAG, "opened %s: %s, %s, %d ms", mUrl, stream.protocol, stream.live ? "live" : "vod", mDurationMs);
        }
    }

    private void onOpenFailed(Exception e) {
        mState = State.INITED;
        voLog.w(TAG, "open of %s failed: %s", mUrl, e.toString());
        exportPlayerState("failed");
        boolean http = mUrl.startsWith("http://") || mUrl.startsWith("https://");
        if (e instanceof voStreamInfo.HttpFailure) {
            voStreamInfo.HttpFailure failure = (voStreamInfo.HttpFailure) e;
            VOOSMPHTTPDownloadFailure.VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON reason = failure.responseCode >= 500
                    ? VOOSMPHTTPDownloadFailure.VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.VO_OSMP_HTTP_SERVER_ERROR
                    : VOOSMPHTTPDownloadFailure.VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.VO_OSMP_HTTP_CLIENT_ERROR;
            sendEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL, failure.responseCode, 0,
                    new VOOSMPHTTPDownloadFailure(mUrl, reason, failure.response));
            sendEvent(failure.responseCode == 401 || failure.responseCode == 403
                    ? VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_REJECTED
                    : VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_DOWNLOAD_FAIL, failure.responseCode, 0, null);
        } else if (e instanceof IOException) {
            if (http) {
                sendEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL, 0, 0,
                        new VOOSMPHTTPDownloadFailure(mUrl,
                                VOOSMPHTTPDownloadFailure.VO_OSMP_HTTP_DOWNLOAD_FAILURE_REASON.VO_OSMP_HTTP_CONNECT_FAILED,
                                String.valueOf(e.getMessage())));
            }
            sendEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_CONNECTION_FAIL, 0, 0, null);
        } else {
            sendEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR, 0, 0, null);
        }
    }

    private int chooseVideoTrack(voStreamInfo stream) {
        int chosen = -1;
        int lowest = -1;
        for (int i = 0; i < stream.videoTracks.size(); i++) {
            int bitrate = stream.videoTracks.get(i).bitrate;
            if (lowest < 0 || bitrate < stream.videoTracks.get(lowest).bitrate) {
                lowest = i;
            }
            if (mInitialBitrate > 0 && bitrate <= mInitialBitrate
                    && (chosen < 0 || bitrate > stream.videoTracks.get(chosen).bitrate)) {
                chosen = i;
            }
        }
        return chosen >= 0 ? chosen : lowest;
    }

    @Override
    public VO_OSMP_RETURN_CODE start() {
        switch (mState) {
            case PLAYING:
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
            case COMPLETED:
                mPositionBaseMs = 0;
                // fall through
            case OPENED:
            case PAUSED:
            case STOPPED:
                if (!mSessionActive) {
                    startSession();
                }
                mStartedAtMs = SystemClock.elapsedRealtime();
                mState = State.PLAYING;
                exportPlayerState("playing");
                scheduleCompletion();
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
            default:
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
    }

    @Override
    public VO_OSMP_RETURN_CODE pause() {
        if (mState == State.PAUSED) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
        if (mState != State.PLAYING) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        freezeClock();
        mState = State.PAUSED;
        exportPlayerState("paused");
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE stop() {
        switch (mState) {
            case OPENED:
            case PLAYING:
            case PAUSED:
            case COMPLETED:
                freezeClock();
                mState = State.STOPPED;
                endSession();
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
            case STOPPED:
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
            default:
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
    }

    @Override
    public VO_OSMP_RETURN_CODE close() {
        if (mState == State.IDLE) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
        }
        mGeneration++;
        freezeClock();
        endSession();
        mState = State.INITED;
        mStream = null;
        mUrl = null;
        mDurationMs = 0;
        mPositionBaseMs = 0;
        mVideoIndex = -1;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public boolean canBePaused() {
        return isOpened() && (!isLive() || mDurationMs > 0);
    }

    @Override
    public long getPosition() {
        if (!isOpened()) {
            return 0;
        }
        long position = rawPosition();
        long max = getMaxPosition();
        return max > 0 ? Math.min(position, max) : position;
    }

    @Override
    public long setPosition(long msec) {
        if (!isOpened()) {
            return -1;
        }
        long max = getMaxPosition();
        long position = Math.max(0, max > 0 ? Math.min(msec, max) : msec);
        mPositionBaseMs = position;
        if (mState == State.PLAYING) {
            mStartedAtMs = SystemClock.elapsedRealtime();
            scheduleCompletion();
        } else if (mState == State.COMPLETED) {
            mState = State.PAUSED;
        }
        exportPlayerState("seek");
        if (mState == State.PLAYING) {
            exportPlayerState("playing");
        }
        sendEvent(VO_OSMP_CB_EVENT_ID.VO_OSMP_CB_SEEK_COMPLETE, (int) position, 0, null);
        return position;
    }

    @Override
    public long getDuration() {
        return isOpened() && !isLive() ? mDurationMs : 0;
    }

    @Override
    public long getMaxPosition() {
        if (!isOpened()) {
            return 0;
        }
        if (isLive()) {
            return mDurationMs + (SystemClock.elapsedRealtime() - mOpenedAtMs);
        }
        return mDurationMs;
    }

    @Override
    public String getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE module) {
        return VERSION;
    }

    @Override
    public int getVideoCount() {
        return mStream == null ? 0 : mStream.videoTracks.size();
    }

    @Override
    public int getAudioCount() {
        return mStream == null ? 0 : 1;
    }

    @Override
    public VOOSMPAssetIndex getPlayingAsset() {
        if (!isOpened()) {
            return null;
        }
        final int video = Math.max(mVideoIndex, 0);
        return new VOOSMPAssetIndex() {
            @Override
            public int getVideoIndex() {
                return video;
            }

            @Override
            public int getAudioIndex() {
                return 0;
            }

            @Override
            public int getSubtitleIndex() {
                return -1;
            }
        };
    }

    @Override
    public VOOSMPAssetProperty getVideoProperty(int index) {
        if (mStream == null || index < 0 || index >= mStream.videoTracks.size()) {
            return null;
        }
        voStreamInfo.Track track = mStream.videoTracks.get(index);
        List<String[]> properties = new ArrayList<>();
        if (track.codecs != null) {
            properties.add(new String[]{"codec", track.codecs});
        }
        properties.add(new String[]{"bitrate", String.valueOf(track.bitrate)});
        if (track.width > 0 && track.height > 0) {
            properties.add(new String[]{"width", String.valueOf(track.width)});
            properties.add(new String[]{"height", String.valueOf(track.height)});
        }
        return new Property(properties);
    }

    @Override
    public VOOSMPAssetProperty getAudioProperty(int index) {
        if (mStream == null || index != 0) {
            return null;
        }
        List<String[]> properties = new ArrayList<>();
        if (mVideoIndex >= 0 && mStream.videoTracks.get(mVideoIndex).codecs != null) {
            for (String codec : mStream.videoTracks.get(mVideoIndex).codecs.split(",")) {
                if (codec.trim().startsWith("mp4a") || codec.trim().startsWith("ac-3") || codec.trim().startsWith("ec-3")) {
                    properties.add(new String[]{"codec", codec.trim()});
                }
            }
        }
        return new Property(properties);
    }

    @Override
    public VO_OSMP_RETURN_CODE enableAnalyticsExport(boolean enable) {
        synchronized (mAnalyticsPackets) {
            mAnalyticsExport = enable;
            if (!enable) {
                mAnalyticsPackets.clear();
            }
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE setAnalyticsExportListener(VOOSMPAnalyticsExportListener listener) {
        mAnalyticsListener = listener;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public String getAnalyticsExportPacket() {
        synchronized (mAnalyticsPackets) {
            JSONArray packet = new JSONArray();
            for (JSONObject event : mAnalyticsPackets) {
                packet.put(event);
            }
            mAnalyticsPackets.clear();
            return packet.toString();
        }
    }

    /** Entry of the native engine's callbacks (VOCommonPlayerJNI.osmpCallBack): handed to the listener. */
    void onVOEventInternal(int event, long param1, long param2, Object obj) {
        VO_OSMP_CB_EVENT_ID id = VO_OSMP_CB_EVENT_ID.valueOf(event);
        if (id == null) {
            voLog.w(TAG, "unknown event 0x%08x", event);
            return;
        }
        sendEvent(id, (int) param1, (int) param2, obj);
    }

    private boolean isOpened() {
        return mState == State.OPENED || mState == State.PLAYING || mState == State.PAUSED
                || mState == State.STOPPED || mState == State.COMPLETED;
    }

    private boolean isLive() {
        return mStream != null && mStream.live;
    }

    private long rawPosition() {
        if (mStartedAtMs < 0) {
            return mPositionBaseMs;
        }
        return mPositionBaseMs + (SystemClock.elapsedRealtime() - mStartedAtMs);
    }

    private void freezeClock() {
        if (mStartedAtMs >= 0) {
            mPositionBaseMs = getPosition();
            mStartedAtMs = -1;
        }
        mainHandler.removeCallbacks(mCompletionCheck);
    }

    private void scheduleCompletion() {
        mainHandler.removeCallbacks(mCompletionCheck);
        if (mState == State.PLAYING && !isLive() && mDurationMs > 0) {
            mainHandler.postDelayed(mCompletionCheck, Math.max(0, mDurationMs - rawPosition()));
        }
    }

    private void sendEvent(final VO_OSMP_CB_EVENT_ID id, final int param1, final int param2, final Object obj) {
        final int generation = mGeneration;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                VOCommonPlayerListener listener = mListener;
                if (listener != null && generation == mGeneration) {
                    listener.onVOEvent(id, param1, param2, obj);
                }
            }
        });
    }

    private void startSession() {
        mSessionActive = true;
        try {
            JSONObject session = new JSONObject();
            session.put("uri", mUrl);
            session.put("protocol", mStream == null ? voStreamInfo.PROTOCOL_UNDEFINED : mStream.protocol);
            session.put("playlist_type", isLive() ? "LIVE" : "VOD");
            JSONObject event = new JSONObject();
            event.put("cat", "d");
            event.put("v", session);
            exportPacket(event);
            if (mVideoIndex >= 0) {
                JSONObject bitrate = new JSONObject();
                bitrate.put("cat", "m");
                bitrate.put("t", "DS_SEGMENT_PROFILE_BITRATE");
                bitrate.put("vt", "int");
                bitrate.put("v", mStream.videoTracks.get(mVideoIndex).bitrate);
                exportPacket(bitrate);
            }
        } catch (JSONException e) {
            voLog.w(TAG, "analytics packet: %s", e.toString());
        }
    }

    private void endSession() {
        if (!mSessionActive) {
            return;
        }
        mSessionActive = false;
        try {
            JSONObject event = new JSONObject();
            event.put("cat", "d");
            exportPacket(event);
        } catch (JSONException e) {
            voLog.w(TAG, "analytics packet: %s", e.toString());
        }
    }

    private void exportPlayerState(String state) {
        try {
            JSONObject event = new JSONObject();
            event.put("cat", "p");
            event.put("v", state);
            exportPacket(event);
        } catch (JSONException e) {
            voLog.w(TAG, "analytics packet: %s", e.toString());
        }
    }

    private void exportPacket(JSONObject event) {
        synchronized (mAnalyticsPackets) {
            if (!mAnalyticsExport) {
                return;
            }
            mAnalyticsPackets.add(event);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                VOOSMPAnalyticsExportListener listener = mAnalyticsListener;
                boolean pending;
                synchronized (mAnalyticsPackets) {
                    pending = !mAnalyticsPackets.isEmpty();
                }
                if (listener != null && pending) {
                    listener.onVOAnalyticsEvent();
                }
            }
        });
    }

    private static final class Property implements VOOSMPAssetProperty {
        private final List<String[]> entries;

        Property(List<String[]> entries) {
            this.entries = entries;
        }

        @Override
        public int getPropertyCount() {
            return entries.size();
        }

        @Override
        public String getKey(int index) {
            return entries.get(index)[0];
        }

        @Override
        public Object getValue(int index) {
            return entries.get(index)[1];
        }
    }
}
