/*
 * Wraps a native media player behind the PlayerController contract, sending playback commands
 * either to a connected cast session or to the local player and showing the outcome on a
 * PlayerView and a PlaybackListener. The expected order is initPlayer2 to create and configure the
 * player, then openStream to begin an asynchronous open. The player's open-finished event then
 * starts playback and kicks off a once-per-second handler loop that refreshes progress and time
 * labels. play, stop and openStream set the shared playing and paused flags that later calls test,
 * and destroy tears the native player down and drops pending handler messages. Subclasses supply
 * the stream type and playlist type that are reported as metadata to the streaming client.
 */
package ch.sunrise.sunrisetv.playback2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.playback.PlayerUtils;
import ch.sunrise.sunrisetv.playback.PlaybackListener;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.player.view.PlayerController;
import ch.sunrise.sunrisetv.player.view.PlayerView;
import ch.sunrise.sunrisetv.prefs.CastHelper;
import ch.sunrise.sunrisetv.prefs.FullScreenController;
import ch.sunrise.sunrisetv.prefs.Prefs;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.telvinex.OSMPPlayer.VOCommonPlayerAssetSelection;
import com.telvinex.OSMPPlayer.VOCommonPlayerListener;
import com.telvinex.OSMPPlayer.VOOSMPHTTPDownloadFailure;
import com.telvinex.OSMPPlayer.VOOSMPInitParam;
import com.telvinex.OSMPPlayer.VOOSMPOpenParam;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.VOAgamaLibrary.VOAgamaCommonPlayer;
import com.telvinex.VOAgamaLibrary.VOAgamaCommonPlayerImpl;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import tv.agama.emp.client.EMPClient;
import tv.agama.emp.client.EmpMetadataKey;
import tv.agama.emp.client.EmpPlaylistType;

/**
 * Abstract because subclasses must supply getStreamType and getPlaylistType. It also serves as the
 * fullscreen visibility listener and handles clicks and touches through the overridden onClick and
 * onTouch.
 */
public abstract class BasePlayerController implements PlayerController, FullScreenController.VisibilityListener {

    protected Context context;
    protected VOAgamaCommonPlayer player;

    protected PlayerHandler handler;
    protected BroadcastInfo broadcastInfo;
    protected PlayerController.OnBroadcastChangedListener listener;
    protected Channel channel;
    protected DateTime startTime;
    protected DateTime endTime;
    /**
     * Set true by a successful openStream or play, and false by a successful stop; isPlaying
     * reports it as-is.
     */
    protected boolean playing;
    protected boolean loading;
    protected String contentId;
    /**
     * stop sets this to true and play or openStream set it back to false; the local branch of play
     * resumes only when this is true.
     */
    protected boolean paused;

    /**
     * Last URL passed to openStream while a player existed; play reuses it to rebuild the player
     * after destroy.
     */
    protected String streamUrl;
    protected PlayerCallback playerCallback;
    /**
     * Written only by setLeadTimes; nothing else in this class reads these two fields.
     */
    protected int videoWidth;
    protected int videoHeight;

    private PlaybackListener statusReporter;
    private PlayerView playerView;
    private SurfaceView surfaceView;
    private EMPClient empClient;

    /**
     * Holds the result of the latest init or open call, which is checked immediately afterwards.
     */
    private VOOSMPType.VO_OSMP_RETURN_CODE returnCode;
    /**
     * These three are built once in initPlayer2 when init succeeds and are reused by every
     * openStream; they keep their previous values (null at first) if init fails.
     */
    private VOOSMPType.VO_OSMP_SRC_FORMAT streamFormat;
    private VOOSMPType.VO_OSMP_SRC_FLAG streamFlag;
    private VOOSMPOpenParam openParam;

    /**
     * Delay between progress refreshes scheduled by PlayerHandler, one second expressed in
     * milliseconds.
     */
    protected static final long HANDLER_INTERVAL_MS = TimeUnit.SECONDS.toMillis(1);

    public BasePlayerController(SurfaceView surfaceView, PlaybackListener statusReporter, PlayerView playerView,
                                Context context, PlayerCallback playerCallback, EMPClient empClient) {
        // The handler holds this controller only weakly, so queued progress messages do not keep
        // it alive.
        this.handler = new PlayerHandler(this);

        this.surfaceView = surfaceView;
        this.context = context;
        this.statusReporter = statusReporter;
        this.playerView = playerView;

        // Copies the decoder data and capability file from the app assets. initPlayer2 later hands
        // dataDir plus cap.xml to the player, so this copy has to happen before the player is
        // initialised.
        PlayerUtils.copyAsset(this.context, "voVidDec.dat", "voVidDec.dat");
        PlayerUtils.copyAsset(this.context, "cap.xml", "cap.xml");

        this.playerCallback = playerCallback;
        this.empClient = empClient;

        // Loads the native library on every construction; the JVM ignores repeat loads of an
        // already loaded library in the same class loader.
        System.loadLibrary("empcomm-combined");
    }

    /**
     * Passes the same flag to statusReporter.setMuted and playerView.setFullscreen, then cancels
     * any pending delayed hide and hides the controls at once.
     */
    private void updateControls(boolean visible) {
        statusReporter.setMuted(visible);

        playerView.setFullscreen(visible);

        playerView.cancelHideControls();
        playerView.hideControls(true);
    }

    /**
     * Flips fullscreen based on the view's current state, so each press of the fullscreen button
     * toggles it.
     */
    private void toggleFullscreen() {
        boolean fullscreen = playerView.isFullscreen();

        updateControls(!fullscreen);
    }

    // debug overlay
    private void updateDebugOverlay() {
        if (Prefs.requireInstance().isDebugOverlayEnabled()) {
            if (getPlayerView().getDebugOverlay() != null) {
                if (player != null) {
                    TextView playingStream = (TextView) getPlayerView().getDebugOverlay().findViewById(R.id.video_player_debug_tv_stream);
                    playingStream.setText(streamUrl);
                    TextView version = (TextView) getPlayerView().getDebugOverlay().findViewById(R.id.video_player_debug_tv_version);
                    boolean displayDebug = false;
                    VOCommonPlayerAssetSelection.VOOSMPAssetIndex playingAsset = player.getPlayingAsset();
                    if (playingAsset != null) {
                        int index = playingAsset.getVideoIndex();
                        VOCommonPlayerAssetSelection.VOOSMPAssetProperty videoProp = player.getVideoProperty(index);
                        if (videoProp != null && videoProp.getPropertyCount() > 0) {
                            TextView playing = (TextView) getPlayerView().getDebugOverlay().findViewById(R.id.video_player_debug_tv_playing);
                            StringBuilder stringBuilder = new StringBuilder(1024);
                            for (int i = 0; i < videoProp.getPropertyCount(); i++) {
                                stringBuilder.append(videoProp.getKey(i));
                                stringBuilder.append(": ");
                                stringBuilder.append(videoProp.getValue(i));
                                // Newlines go only between entries, so three properties produce
                                // two line breaks and no trailing newline.
                                if (i != videoProp.getPropertyCount() - 1) {
                                    stringBuilder.append("\n");
                                }
                            }
                            playing.setText(stringBuilder.toString());
                            displayDebug = true;
                        }
                        VOCommonPlayerAssetSelection.VOOSMPAssetProperty audioProp = player.getAudioProperty(index);
                        if (audioProp != null && audioProp.getPropertyCount() > 0) {
                            TextView playing = (TextView) getPlayerView().getDebugOverlay().findViewById(R.id.video_player_debug_tv_audio);
                            StringBuilder sb = new StringBuilder(1024);
                            for (int i = 0; i < audioProp.getPropertyCount(); i++) {
                                sb.append(audioProp.getKey(i));
                                sb.append(": ");
                                sb.append(audioProp.getValue(i));
                                if (i != audioProp.getPropertyCount() - 1) {
                                    sb.append("\n");
                                }
                            }
                            playing.setText(sb.toString());
                            displayDebug = true;
                        }
                    }
                    // The SDK version is written whenever a player exists, even if the overlay is
                    // then hidden.
                    version.setText(player.getVersion(VOOSMPType.VO_OSMP_MODULE_TYPE.VO_OSMP_MODULE_TYPE_SDK));
                    getPlayerView().getDebugOverlay().setVisibility(displayDebug ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    /**
     * Shows the error text in both the URL and title fields and marks the view stopped; the
     * playing and paused flags are left unchanged.
     */
    protected void onPlayerError(String errorMessage) {
        if (statusReporter != null) {
            statusReporter.onUrlChanged(errorMessage);
            statusReporter.onTitleChanged(errorMessage);
        }

        playerView.setPlaybackStatus(PlayerView.PlaybackStatus.STOPPED);
    }

    protected void setPlaying(boolean playing) {
        this.playing = playing;
    }

    @Override
    public void destroy() {
        // A null token removes every queued message, ending the self-rescheduling progress loop
        // before the player goes away.
        this.handler.removeCallbacksAndMessages(null);
        // Teardown order is stop, detach the client, reset the client, close, then destroy.
        // Nulling the field turns later setVolume, getPosition, setSurface and
        // setSurfaceChangeFinished calls into no-ops, and makes play rebuild the player.
        if (this.player != null) {
            this.player.stop();
            this.player.unsetEMPClient();
            this.empClient.reset();
            this.player.close();
            this.player.destroy();
            this.player = null;
        }
    }

    @Override
    public boolean isPlaying() {
        return this.playing;
    }

    @Override
    public boolean isCastConnected() {
        // Returns true only when a cast context exists and its current session is connected and
        // exposes a remote media client.
        CastContext castContext = CastHelper.getCastContext(getContext());

        if (castContext == null) {
            return false;
        } else {
            CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
            return castSession != null && castSession.isConnected() && castSession.getRemoteMediaClient() != null;
        }
    }

    public Context getContext() {
        return context;
    }

    public PlayerView getPlayerView() {
        return playerView;
    }

    /**
     * Returns null when there is no cast context, or logs a warning and returns null when the
     * session is missing or not connected.
     */
    public RemoteMediaClient getRemoteMediaClient() {
        CastContext castContext = CastHelper.getCastContext(getContext());
        if (castContext == null) {
            return null;
        } else {
            CastSession castSession = castContext.getSessionManager().getCurrentCastSession();
            if (castSession != null && castSession.isConnected()) {
                return castSession.getRemoteMediaClient();
            }
        }
        Log.w("TelviNexVideoController", "Trying to get a RemoteMediaClient when no CastSession is started.");
        return null;
    }

    /**
     * Creates a fresh player instance on each call; restart runs destroy first so the previous
     * instance is released.
     */
    public void initPlayer2() {
        Log.d("TelviNexVideoController", "initPlayer()");
        this.player = new VOAgamaCommonPlayerImpl();

        String jniFolder = PlayerUtils.getLibraryPath(this.context);
        String dataDir = PlayerUtils.getDataDir(this.context) + "/";

        // Engine choice is fixed; the init parameters carry only the context and the native
        // library path.
        VOOSMPType.VO_OSMP_PLAYER_ENGINE playeId = VOOSMPType.VO_OSMP_PLAYER_ENGINE.VO_OSMP_VOME2_PLAYER;

        VOOSMPInitParam initParam = new VOOSMPInitParam();
        initParam.setContext(this.context);
        initParam.setLibraryPath(jniFolder);

        this.returnCode = this.player.init(playeId, initParam);
        // View, zoom mode and event listener are set whether or not init succeeded.
        this.player.setView(surfaceView);
        this.player.setZoomMode(VOOSMPType.VO_OSMP_ZOOM_MODE.VO_OSMP_ZOOM_FITWINDOW, null);
        this.player.setOnEventListener(this.eventListener);

        // On success, the capability file and license path are taken from the data directory,
        // which ends with the slash added above. The source is opened in auto-detect, asynchronous
        // mode, so open returns early and completion arrives as VO_OSMP_SRC_CB_OPEN_FINISHED.
        if (this.returnCode == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
            Log.d("TelviNexVideoController", "MediaPlayer is created.");
            String CAPFile = dataDir + "cap.xml";
            this.player.setDeviceCapabilityByFile(CAPFile);

            this.player.setLicenseFilePath(dataDir);

            this.streamFormat = VOOSMPType.VO_OSMP_SRC_FORMAT.VO_OSMP_SRC_AUTO_DETECT;
            this.streamFlag = VOOSMPType.VO_OSMP_SRC_FLAG.VO_OSMP_FLAG_SRC_OPEN_ASYNC;
            this.openParam = new VOOSMPOpenParam();

            // The decoder type is the bitwise OR of the two enum values, asking for MediaCodec
            // video decoding together with software audio decoding.
            this.openParam.setDecoderType(
                    VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_VIDEO_MEDIACODEC.getValue()
                            | VOOSMPType.VO_OSMP_DECODER_TYPE.VO_OSMP_DEC_AUDIO_SW.getValue());

            // Full volume; this works only because the player field was assigned above.
            setVolume(1.0F);

            // Initial buffering 2000, playback and maximum buffering both 60000, and initial
            // bitrate 1368000, all passed as-is to the player.
            this.player.setInitialBufferingTime(2000);
            this.player.setInitialBitrate(1368000);
            this.player.setPlaybackBufferingTime(60000);
            this.player.setMaxBufferingTime(60000);
            this.player.setEMPClient(empClient);
            this.player.enableLiveStreamingDVRPosition(false);
        } else {
            // On init failure, the return code name is reported through the URL field and
            // openParam stays unset.
            this.statusReporter.onUrlChanged(this.returnCode.name());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the fullscreen button is handled; other views are ignored.
        if (v.getId() == R.id.video_player_fullscreen_ib) {
            toggleFullscreen();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // On finger-up, the controls are toggled. When hiding them in fullscreen, the navigation
        // bar is hidden too. The method returns true for every action, so down and move events are
        // consumed as well.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            PlayerView playerView = getPlayerView();

            if (playerView.isControlsVisible()) {
                playerView.cancelHideControls();
                playerView.hideControls(false);

                if (playerView.isFullscreen()) {
                    playerView.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
                }
            } else {
                playerView.showControls(true);
            }
        }

        return true;
    }

    @Override
    public boolean play() {
        // The cast branch resumes the remote client only if it is paused, but always marks
        // playback as running and returns true. The local branch acts only when paused, rebuilding
        // the player from streamUrl if destroy left it null. When not paused, it returns false and
        // changes nothing.
        boolean played = true;
        if (isCastConnected()) {
            RemoteMediaClient remoteMediaClient = getRemoteMediaClient();
            if (remoteMediaClient != null && remoteMediaClient.isPaused()) {
                getRemoteMediaClient().play();
            }
            // Removing message 1 before sending it keeps a single self-rescheduling chain;
            // otherwise each extra chain would add another refresh per second.
            handler.removeMessages(1);
            handler.sendEmptyMessage(1);
            paused = false;
            setPlaying(true);
            getPlayerView().setPlaybackStatus(PlayerView.PlaybackStatus.PLAYING);
        } else {
            if (paused) {
                if (player == null) {
                    restart(streamUrl);
                }
                player.start();
                handler.removeMessages(1);
                handler.sendEmptyMessage(1);
                paused = false;
                setPlaying(true);
                PlayerView playerView = getPlayerView();
                playerView.setPlaybackStatus(PlayerView.PlaybackStatus.PLAYING);
                playerView.setThumbnailVisible(false);

            } else {
                played = false;
            }
        }
        return played;
    }

    @Override
    public void setSurfaceChangeFinished() {
        if (this.player != null) {
            this.player.setSurfaceChangeFinished();
        }
    }

    @Override
    public boolean setVolume(float volume) {
        // Clamps the volume to the range 0 to 1, so 1.5 becomes 1 and -0.2 becomes 0. Returns
        // false when there is no player or the player reports anything but success.
        return player != null &&
                player.setVolume(Math.max(0, Math.min(volume, 1))) == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public boolean stop() {
        // onStopped fires and the progress loop stops on every call, even when nothing is actually
        // stopped.
        this.playerCallback.onStopped();
        this.handler.removeMessages(1);
        boolean stopped;
        // The remote client is paused only if it is currently playing. The local player is stopped
        // only if it exists and is not already paused, so a second stop returns false.
        if (this.isCastConnected() && this.getRemoteMediaClient() != null && this.getRemoteMediaClient().isPlaying()) {
            getRemoteMediaClient().pause();
            this.paused = true;
            this.setPlaying(false);
            stopped = true;
        } else if (this.player != null && !this.paused) {
            this.player.stop();
            this.paused = true;
            this.setPlaying(false);
            stopped = true;
        } else {
            stopped = false;
        }
        // The view shows STOPPED when something was stopped and PLAYING otherwise.
        getPlayerView().setPlaybackStatus(stopped ? PlayerView.PlaybackStatus.STOPPED : PlayerView.PlaybackStatus.PLAYING);
        return stopped;
    }

    @Override
    public void setFullscreen(boolean visible) {
        this.updateControls(visible);
    }

    @Override
    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    /**
     * Turns on the loading indicator and, when a player exists, records the URL and fills
     * streaming metadata. Asset name and title come from broadcastInfo, or "Unknown" when none is
     * set, and content type and playlist type come from the subclass.
     */
    public void openStream(String url) {
        Log.d("TelviNexVideoController", "openStream");
        getPlayerView().setLoading(true);

        if (this.player != null) {
            streamUrl = url;
            if (broadcastInfo != null) {
                this.player.setEMPClientDynamicStreamingAssetName(broadcastInfo.getChannelName());
                this.empClient.setMetadata(EmpMetadataKey.CONTENT_TITLE, broadcastInfo.getTitle());
            } else {
                this.player.setEMPClientDynamicStreamingAssetName("Unknown");
                this.empClient.setMetadata(EmpMetadataKey.CONTENT_TITLE, "Unknown");
            }
            this.empClient.setMetadata(EmpMetadataKey.CONTENT_TYPE, getStreamType().getLabel());
            this.empClient.setMetadata(EmpMetadataKey.DS_PLAYLIST_TYPE, getPlaylistType().name());
            this.returnCode = this.player.open(streamUrl, this.streamFlag, this.streamFormat, this.openParam);
        } else {
            this.returnCode = VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNKNOWN;
        }

        // VO_OSMP_ERR_STATUS is accepted alongside success. Either result only means the async
        // open was accepted; playback actually begins in the open-finished event.
        if (this.returnCode == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE || this.returnCode == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS) {
            Log.d("TelviNexVideoController", "MediaPlayer is Opened (Async Open).");
            getPlayerView().setPlaybackStatus(PlayerView.PlaybackStatus.READY);
            this.setPlaying(true);
            paused = false;
            this.playerCallback.onOpened();
        } else {
            // Any other code, including the unknown error set when no player exists, is reported
            // by name through the URL field.
            this.statusReporter.onUrlChanged(this.returnCode.name());
        }
    }

    @Override
    public void setSurface(SurfaceHolder surface) {
        if (this.player != null) {
            this.player.setSurface(surface.getSurface());
        }
    }

    /**
     * Forwards the flag to statusReporter.setFullscreen.
     */
    protected void setBuffering(boolean fullscreen) {
        this.statusReporter.setFullscreen(fullscreen);
    }

    @Override
    public void setLeadTimes(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Control visibility follows system UI visibility only while in fullscreen; otherwise the
        // event is ignored.
        if (this.getPlayerView().isFullscreen()) {
            if (visible) {
                getPlayerView().showControls(true);
            } else {
                this.getPlayerView().hideControls(true);
            }
        }
    }

    @Override
    public void restart(String url) {
        this.destroy();
        this.initPlayer2();
        this.openStream(url);
    }

    @Override
    public long getPosition() {
        // Returns 0 when no player exists.
        return player != null ? this.player.getPosition() : 0;
    }

    protected abstract StreamType getStreamType();

    protected abstract EmpPlaylistType getPlaylistType();

    @Override
    public void setBroadcast(BroadcastInfo broadcastInfo, Channel channel) {
        // Updates only when nothing is stored yet or the new broadcast id differs; a null
        // broadcast is ignored while one is already stored.
        if (this.broadcastInfo == null || (broadcastInfo != null && this.broadcastInfo.getBroadcastId() != broadcastInfo.getBroadcastId())) {
            this.broadcastInfo = broadcastInfo;
            this.channel = channel;
            // Title is "channel name: broadcast title" when a channel is given, otherwise just the
            // broadcast title.
            String title = channel != null ? channel.getName() + ": " + broadcastInfo.getTitle() : broadcastInfo.getTitle();
            getPlayerView().setVideoTitle(title);

            // Start and end are in seconds, multiplied by 1000 to get the milliseconds DateTime
            // expects, and placed in the Europe/Zurich zone.
            this.startTime = new DateTime(this.broadcastInfo.getStartTime() * 1000L, DateTimeZone.forID("Europe/Zurich"));
            this.endTime = new DateTime(this.broadcastInfo.getEndTime() * 1000L, DateTimeZone.forID("Europe/Zurich"));
        }
    }

    @Override
    public void setListener(PlayerController.OnBroadcastChangedListener listener) {
        this.listener = listener;
    }

    /**
     * Handles message 1 by refreshing progress and time labels, then reposting itself one interval
     * later. This loop continues until removeMessages(1) or removeCallbacksAndMessages clears it,
     * and other message codes are ignored.
     */
    protected static class PlayerHandler extends Handler {
        private WeakReference<PlayerController> controllerRef;

        public PlayerHandler(PlayerController controller) {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                this.controllerRef.get().updateProgress();
                this.controllerRef.get().updateTimeLabels();
                this.sendEmptyMessageDelayed(1, HANDLER_INTERVAL_MS);
            }
        }
    }

    /**
     * The code selects the label sent as CONTENT_TYPE metadata: 0 gives channel, 1 gives npvr, and
     * any other code gives undefined.
     */
    protected enum StreamType {
        CHANNEL(0),
        NPVR(1),
        UNDEFINED(2);

        private final int code;

        StreamType(int code) {
            this.code = code;
        }

        public String getLabel() {
            switch (code) {
                case 0:
                    return "channel";
                case 1:
                    return "npvr";
                default:
                    return "undefined";
            }
        }
    }

    /**
     * Sync events are acknowledged with no action, and every asynchronous event returns success
     * after handling.
     */
    private VOCommonPlayerListener eventListener = new VOCommonPlayerListener() {
        @Override
        public VOOSMPType.VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID nID, int nParam1, int nParam2, Object obj) {
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }

        @Override
        public VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID eventId, int param1, int param2, Object obj) {
            // The debug overlay is refreshed before any event-specific handling.
            updateDebugOverlay();
            switch (eventId) {
                case VO_OSMP_CB_SEEK_COMPLETE:
                    // After a seek, the progress loop is restarted so position and labels update.
                    BasePlayerController.this.handler.sendEmptyMessage(1);
                    break;
                case VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL:
                    // Download failures are logged with reason and response only; playback state
                    // is untouched.
                    if (obj != null && obj instanceof VOOSMPHTTPDownloadFailure) {
                        VOOSMPHTTPDownloadFailure downloadFail = (VOOSMPHTTPDownloadFailure) obj;
                        Log.e("TelviNexVideoController", downloadFail.getReason().name());
                        Log.e("TelviNexVideoController", downloadFail.getResponse());
                    }
                    break;
                case VO_OSMP_CB_ERROR:
                case VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR:
                case VO_OSMP_SRC_CB_CONNECTION_FAIL:
                case VO_OSMP_SRC_CB_CONNECTION_REJECTED:
                case VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL:
                case VO_OSMP_SRC_CB_DOWNLOAD_FAIL:
                case VO_OSMP_SRC_CB_DRM_NOT_SECURE:
                case VO_OSMP_SRC_CB_DRM_FAIL:
                case VO_OSMP_CB_LICENSE_FAIL:
                case VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR:
                    // Each listed failure is logged and passed by name to onPlayerError, which
                    // marks the view stopped.
                    Log.e("TelviNexVideoController", "ERROR: nID.name=" + eventId.name() + ", nId.value=" + eventId.getValue());
                    BasePlayerController.this.onPlayerError(eventId.name());
                    break;
                case VO_OSMP_SRC_CB_OPEN_FINISHED:
                    Log.d("TelviNexVideoController", "Async Open Finished...");
                    // param1 carries the open result. On success the player is started, its
                    // position synced, the progress loop begun and the view switched to playing
                    // with touch handling enabled.
                    if (param1 == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE.getValue()) {
                        Log.d("TelviNexVideoController", "MediaPlayer is opened (async open).");
                        VOOSMPType.VO_OSMP_RETURN_CODE status = BasePlayerController.this.player.start();
                        if (status == VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                            BasePlayerController.this.syncPosition();
                            Log.d("TelviNexVideoController", "MediaPlayer run.");
                            BasePlayerController.this.handler.sendEmptyMessage(1);

                            PlayerView playerView = getPlayerView();
                            playerView.setPlaybackStatus(PlayerView.PlaybackStatus.PLAYING);
                            playerView.setLoading(false);
                            playerView.setThumbnailVisible(false);
                            playerView.setOnTouchListener(BasePlayerController.this);
                            BasePlayerController.this.updateControls();
                        } else {
                            BasePlayerController.this.statusReporter.onUrlChanged(status.name());
                            BasePlayerController.this.statusReporter.onTitleChanged(status.name());
                        }
                    } else {
                        // A failed open is shown as the hex form of param1, so a value of 255
                        // appears as "ff".
                        BasePlayerController.this.statusReporter.onUrlChanged(Integer.toHexString(param1));
                        BasePlayerController.this.statusReporter.onTitleChanged(Integer.toHexString(param1));
                    }
                    break;
                case VO_OSMP_CB_PLAY_COMPLETE:
                    // When the stream plays to its end, state is reset through resetState.
                    BasePlayerController.this.resetState();
                    break;
            }
            return VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
        }
    };

    /**
     * openStream calls onOpened when an open is accepted and stop calls onStopped on every call;
     * onStreamUrlChanged and onCompleted are not called in this class.
     */
    public interface PlayerCallback {
        void onOpened();

        void onStopped();

        void onStreamUrlChanged(String url);

        void onCompleted();
    }
}
