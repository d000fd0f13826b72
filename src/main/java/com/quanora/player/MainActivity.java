/*
 * Plays the stream passed in the launch intent on a local ExoPlayer and can move playback to a
 * Google Cast receiver. onCreate reads the stream object, stream type, language and partner code
 * from the intent. initPlayer builds the player from onStart or onResume, depending on API level,
 * and releasePlayer saves the window and position so the next initPlayer can seek back. Cast
 * session callbacks switch playbackTarget between LOCAL and REMOTE, and the transport methods
 * branch on that field; while casting, the local player keeps running muted at the receiver's
 * position. For VOD a WatchTracker saves progress every 30 seconds, and non-offline streams are
 * monitored by a Youbora plugin.
 */
package com.quanora.player;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.drm.UnsupportedDrmException;

import app.device.AppHelper;
import app.api.MovieResponse;
import app.api.WatchTracker;
import app.brand.res.StringIds;
import app.download.ToastTask;

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.framework.SessionManager;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.quanora.player.analytics.YouboraConfig;
import com.quanora.player.exoplayer.CustomSimpleExoPlayerView;
import com.quanora.player.exoplayer.EventLogger;
import com.quanora.player.exoplayer.TrackSelectionHelper;

import java.io.IOException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click, controller-visibility, player-event and video-renderer listener,
 * and initPlayer registers it on the player. Most of these callbacks are empty. Only
 * onPlayerStateChanged, onPlayerError, onPositionDiscontinuity and onTracksChanged act on player
 * state.
 */
public class MainActivity extends AppCompatActivity implements  View.OnClickListener,
        com.google.android.exoplayer2.ui.PlaybackControlView.VisibilityListener, com.google.android.exoplayer2.ExoPlayer.EventListener, com.google.android.exoplayer2.video.VideoRendererEventListener {

    /**
     * Decides where transport commands go: LOCAL drives the ExoPlayer, and REMOTE drives the cast
     * session's RemoteMediaClient. Seek, position, duration, volume and resume all switch on this
     * value.
     */
    public enum PlaybackTarget {
        LOCAL,
        REMOTE
    }
    /**
     * This class only ever assigns PLAYING and PAUSED. With BUFFERING or IDLE, togglePlayPause
     * would ignore the call and switchToRemote would skip loading the receiver.
     */
    public enum PlayState {
        PLAYING,
        PAUSED,
        BUFFERING,
        IDLE
    }
    /**
     * Assigned in onCreate and never cleared here, so getInstance returns the most recently
     * created player activity.
     */
    private static MainActivity instance;

    /**
     * Filled by initPartnerCode from the intent extra or the app default, and sent to monitoring
     * as extra param1.
     */
    public String partnerCode;

    /**
     * Language from the intent's Language extra. It is passed as the first track-selection
     * parameter and reported as the monitoring language property.
     */
    public String language;

    private com.google.android.gms.cast.framework.CastContext castContext;

    private com.google.android.gms.cast.framework.CastSession castSession;
    /**
     * Built in createCastCallback, registered in onResume, and removed in onPause or
     * finishPlayback. It stays null on TV devices because initCast is never called there.
     */
    private SessionManagerListener<com.google.android.gms.cast.framework.CastSession> sessionListener;
    private SessionManager sessionManager;
    /**
     * Shows the receiver's friendly name while casting; videoFrame is hidden at the same time and
     * shown again by switchToLocal.
     */
    private TextView castText;
    private AspectRatioFrameLayout videoFrame;

    /**
     * Builds the JSON custom data attached to the cast MediaInfo: the license URL, the monitoring
     * fields flattened into top-level keys, a device tag and a tracks array. The array starts with
     * a fixed video entry whose language is "-". It then gets one entry per non-forced text track
     * and one per audio track. It reads the player's current selections and mapped track info, so
     * the local player must already be prepared. A JSONException is logged and the partly filled
     * object is still returned.
     */
    public JSONObject buildCustomData() {
        JSONObject customData = new JSONObject();
        try {
            // The key is added only when the URL is non-null and non-empty, so a receiver sees no
            // LicenseUrl at all for clear content.
            if (streamObject.getLicenseUrl() != null && !streamObject.getLicenseUrl().equals(""))
                customData.put("LicenseUrl", streamObject.getLicenseUrl());
            customData.put("YouboraUsername", getYouboraOptions().get("username"));
            customData.put("YouboraPropertiesContentId", getPropertiesParams().get("contentId"));
            customData.put("YouboraPropertiesType", getPropertiesParams().get("type"));
            customData.put("YouboraPropertiesLanguage", getPropertiesParams().get("language"));
            customData.put("YouboraPropertiesDevice", getPropertiesParams().get("device"));
            customData.put("YouboraMediaIsLive", getMediaParams().get("isLive"));
            customData.put("YouboraMediaTitle", getMediaParams().get("title"));
            customData.put("YouboraMediaCdn", getMediaParams().get("cdn"));
            customData.put("YouboraExtraParam1", getExtraParams().get("param1"));
            customData.put("YouboraExtraParam2", getExtraParams().get("param2"));
            customData.put("device", "Android");
            JSONArray array = new JSONArray();
            JSONObject txt = new JSONObject();
            txt.put("lng", "-");
            txt.put("type", "video");
            array.put(txt);

            // Collects the format id selected by each renderer. A text or audio format whose id is
            // in this list is treated as the active track of its kind.
            com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections = player.getCurrentTrackSelections();
            // renderer indices: 0 video, 1 audio, 2 text
            com.google.android.exoplayer2.source.TrackGroupArray audioGroup = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(1);
            com.google.android.exoplayer2.source.TrackGroupArray textGroup = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(2);
            com.google.android.exoplayer2.source.TrackGroupArray videoGroup = trackSelector.getCurrentMappedTrackInfo().getTrackGroups(0);

            for (int i = 0; i < videoGroup.length; ++i) {
                TrackGroup trackGroup = videoGroup.get(i);
                for (int j = 0; j < trackGroup.length; ++j) {
                    Format format = trackGroup.getFormat(j);
                }
            }
            ArrayList<String> langs = new ArrayList<>();
            for (int i = 0; i < trackSelections.length; i++) {
                final com.google.android.exoplayer2.trackselection.TrackSelection trackSelection = trackSelections.get(i);
                // A null selection means that renderer has nothing selected, so it adds no id.
                if (trackSelection != null) {
                    final Format selectedFormat = trackSelection.getSelectedFormat();
                    langs.add(selectedFormat.id);
                }
            }
            for (int i = 0; i < textGroup.length; i++) {
                TrackGroup lTextGroup = textGroup.get(i);
                for (int j = 0; j < lTextGroup.length; j++) {
                    Format format = lTextGroup.getFormat(j);
                    // put replaces the previous value, so if several text formats match a selected
                    // id, the last one scanned is reported as subs_lang.
                    if (langs.contains(format.id))
                        customData.put("subs_lang", format.language);
                    // Formats with selection flag value 2 are reported under subs_forced instead
                    // of being listed. For example, a forced "de" track plus a normal "en" track
                    // give subs_forced "de" and a single text entry "en".
                    if ((format.selectionFlags & 2) != 0)
                        customData.put("subs_forced", format.language);
                    else {
                        txt = new JSONObject();
                        txt.put("lng", format.language);
                        txt.put("type", "text");
                        array.put(txt);
                    }
                }
            }
            for (int i = 0; i < audioGroup.length; i++) {
                TrackGroup lAudioGroup = audioGroup.get(i);
                for (int j = 0; j < lAudioGroup.length; j++) {
                    Format format = lAudioGroup.getFormat(j);
                    // Every audio format is listed in tracks whether selected or not; only the one
                    // whose id was selected is also written as audio_lang.
                    if (langs.contains(format.id))
                        customData.put("audio_lang", format.language);
                    txt = new JSONObject();
                    txt.put("lng", format.language);
                    txt.put("type", "audio");
                    array.put(txt);
                }
            }
            customData.put("tracks", array);

            Log.i("myLog","Custom Data : "+customData);
        } catch (JSONException e) {
            Log.e("myLog", e.toString());
        }

        return customData;
    }

    /**
     * Without a cast session this returns false; otherwise it asks the session's remote media
     * client. The startCastPlayback listener uses it to detect that the receiver has actually
     * started.
     */
    private boolean isCastPlaying() {
        if (castSession != null) {
            return castSession.getRemoteMediaClient().isPlaying();
        }

        return false;
    }

    /**
     * Monitoring is only touched when the stream is not offline. initPlayer creates the Youbora
     * plugin only for stream types other than 2, so the plugin field stays null for offline
     * playback.
     */
    private void pauseLocal() {
        player.setPlayWhenReady(false);
        if (streamType != 2)
            youboraPlugin.pauseMonitoring();
    }

    /**
     * The pause request and the monitoring pause are sent only when a client exists and is not
     * already paused, so repeated calls do not send duplicate pauses.
     */
    private void pauseRemote() {

        if (castSession != null) {
            com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();

            if (remoteMediaClient != null && !remoteMediaClient.isPaused()) {
                remoteMediaClient.pause();
                if (streamType != 2)
                    youboraPlugin.pauseMonitoring();
            }
        }
    }

    /**
     * Counterpart of pauseLocal, with the same offline guard around the monitoring call.
     */
    private void resumeLocal() {
        player.setPlayWhenReady(true);
        if (streamType != 2)
            youboraPlugin.resumeMonitoring();
    }

    /**
     * v is a fraction produced by setVolume. If the session rejects it with an IOException, the
     * message is logged and the receiver volume stays as it was.
     */
    private void setRemoteVolume(float v) {
        try {
            castSession.setVolume(v);
        } catch (IOException e) {
            Log.e("myLog",e.getMessage());
        }
    }

    /**
     * Seeks the receiver to val milliseconds; it needs a live castSession with a remote media
     * client.
     */
    private void seekRemote(long val) {
        castSession.getRemoteMediaClient().seek(val, 0);
    }

    /**
     * The play request goes out only when a client exists and is not already playing.
     */
    private void resumeRemote() {
        if (castSession != null) {
            com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient =
                    castSession.getRemoteMediaClient();
            if (remoteMediaClient != null) {
                if (!remoteMediaClient.isPlaying()) {
                    remoteMediaClient.play();
                    if (streamType != 2)
                        youboraPlugin.pauseMonitoring();
                }
            }
        }
    }

    /**
     * The cast volume is a fraction, so it is scaled to the bar's range. For example, volume 0.5
     * with a bar max of 15 gives 7.5, which is truncated to 7.
     */
    private void syncRemoteVolumeBar(SeekBar volumeSeekBar) {
        double currentVolume = castSession.getVolume();
        volumeSeekBar.setProgress((int)(currentVolume * volumeSeekBar.getMax()));
    }

    /**
     * The bar receives the raw music-stream index, so it reads full only when its max equals that
     * stream's maximum index.
     */
    private void syncLocalVolumeBar(SeekBar volumeSeekBar) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        volumeSeekBar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Called after every target switch so the bar reflects whichever output now controls the
     * volume.
     */
    private void updateVolumeBar() {
        SeekBar volumeSeekBar = (SeekBar)findViewById(ViewIds.volumeSeekBar);

        switch (playbackTarget) {
            case LOCAL:
                syncLocalVolumeBar(volumeSeekBar);
                break;
            case REMOTE:
                syncRemoteVolumeBar(volumeSeekBar);
                break;
        }
    }

    /**
     * value is used as a stream index, and the cast truncates it, so 7.9 sets index 7. Flags 0
     * change the volume without showing the system volume panel.
     */
    private void setLocalVolume(float value) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC,(int)value,0);
    }

    /**
     * Immersive mode with hidden navigation and status bars lets video fill the screen; the bars
     * come back on a user swipe.
     */
    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * The cast overlay inside the controller is hidden while casting and shown again by
     * switchToLocal.
     */
    private void hideCastOverlay() {
        playerView.controller.castOverlay.setVisibility(View.GONE);
    }

    private void showCastOverlay() {
        playerView.controller.castOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Starts again from position 0 on the current target. For LOCAL it also resumes the player and
     * marks the state PLAYING.
     */
    public void restorePlayback() {
        switch (playbackTarget) {
            case LOCAL:
                seekTo(0);
                resumePlayback();
                playState = PlayState.PLAYING;

            case REMOTE:
                seekTo(0);
                break;
        }
    }

    /**
     * Both a started and a resumed session store the new session and switch to remote playback. An
     * ended session, a failed start, a failed resume and a suspension all return to local
     * playback. The starting, resuming and ending notifications are ignored.
     */
    private void createCastCallback() {
        sessionListener = new SessionManagerListener<com.google.android.gms.cast.framework.CastSession>() {
            private void onSessionConnected(com.google.android.gms.cast.framework.CastSession session) {
                castSession = session;
                switchToRemote();
            }

            private void onSessionEnded() {
                switchToLocal();
            }

            @Override
            public void onSessionEnded(com.google.android.gms.cast.framework.CastSession session, int i) {
                onSessionEnded();
            }

            @Override
            public void onSessionResumed(com.google.android.gms.cast.framework.CastSession session, boolean b) {
                onSessionConnected(session);
            }

            @Override
            public void onSessionResuming(com.google.android.gms.cast.framework.CastSession session, String s) {
            }

            @Override
            public void onSessionResumeFailed(com.google.android.gms.cast.framework.CastSession session, int i) {
                onSessionEnded();
            }

            @Override
            public void onSessionStarted(com.google.android.gms.cast.framework.CastSession session, String s) {
                onSessionConnected(session);
            }

            @Override
            public void onSessionStarting(com.google.android.gms.cast.framework.CastSession session) {
            }

            @Override
            public void onSessionStartFailed(com.google.android.gms.cast.framework.CastSession session, int i) {
                onSessionEnded();
            }

            @Override
            public void onSessionSuspended(com.google.android.gms.cast.framework.CastSession session, int i) {
                onSessionEnded();
            }

            @Override
            public void onSessionEnding(com.google.android.gms.cast.framework.CastSession session) {
            }
        };
    }

    private MediaInfo buildMediaInfo() {
        com.google.android.gms.cast.MediaMetadata mediaMetadata = new com.google.android.gms.cast.MediaMetadata(1);
        // stream types: 0 trailer, 1 VOD, 3 live, 4 replay
        if (getStreamType() == 0 || getStreamType() == 1) {
            // Trailers and VOD show the stream title as the subtitle under the app name, and add
            // the cover image when its URL is non-empty. Live and replay get only the app name,
            // and offline type 2 gets no text metadata.
            mediaMetadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", streamObject.getTitle());
            mediaMetadata.putString("com.google.android.gms.cast.metadata.TITLE", AppHelper.getChromecastAppName(this));
            if (!streamObject.getCoverUrl().equals(""))
                mediaMetadata.addImage(new com.google.android.gms.common.images.WebImage(Uri.parse(streamObject.getCoverUrl())));
        } else if (getStreamType() == 3 || getStreamType() == 4) {
            mediaMetadata.putString("com.google.android.gms.cast.metadata.TITLE", AppHelper.getChromecastAppName(this));
        }
        // Subtitles on the receiver use yellow text on a fully transparent background at 80
        // percent of the system scale.
        com.google.android.gms.cast.TextTrackStyle textTrackStyle = com.google.android.gms.cast.TextTrackStyle.fromSystemSettings(this);
        textTrackStyle.setForegroundColor(Color.YELLOW);
        textTrackStyle.setBackgroundColor(Color.argb(0, 255, 255, 255));
        textTrackStyle.setFontScale( 0.8f);
        textTrackStyle.setEdgeType(1);

        MediaInfo mediaInfo = null;
        // Live streams are built without a duration. Every other type copies the duration from the
        // local player, which therefore has to be prepared before casting starts.
        if (streamType == 3) {
            MediaInfo.Builder builder = new MediaInfo.Builder(this.getIntent().getData().toString());
            builder.setStreamType(2);
            builder.setContentType("application/dash+xml");
            builder.setMetadata(mediaMetadata);
            builder.setCustomData(buildCustomData());
            builder.setTextTrackStyle(textTrackStyle);
            mediaInfo = builder.build();
        } else {
            // The receiver loads the same intent data URI that the local player plays, always
            // declared as DASH.
            MediaInfo.Builder builder = new MediaInfo.Builder(this.getIntent().getData().toString());
            builder.setStreamType(1);
            builder.setContentType("application/dash+xml");
            builder.setMetadata(mediaMetadata);
            builder.setCustomData(buildCustomData());
            builder.setStreamDuration(player.getDuration());
            builder.setTextTrackStyle(textTrackStyle);
            mediaInfo = builder.build();
        }
        Log.i("myLog", "URL :"+ this.getIntent().getData().toString());
        return mediaInfo;
    }

    /**
     * Runs only for the mobile layout. It picks up an already connected session, so onCreate can
     * start in REMOTE mode. The session listener is built here but registered later in onResume.
     */
    private void initCast(Bundle state) {
        castContext = com.google.android.gms.cast.framework.CastContext.getSharedInstance(this);
        sessionManager = castContext.getSessionManager();
        Log.i("myLog", "MediaBox - initChromecast with app id:" + castContext.getCastOptions().getReceiverApplicationId());
        castSession = sessionManager.getCurrentCastSession();
        videoFrame = (AspectRatioFrameLayout) findViewById(ViewIds.exo_content_frame);
        castText = (TextView) findViewById(ViewIds.castText);
        castText.setTextColor(AppHelper.getTextColor(this));

        createCastCallback();
    }

    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * Shared across instances and installed as the process default CookieHandler in onCreate, so
     * URL connections opened in this process keep cookies. The policy accepts only cookies set by
     * the server that answered the request.
     */
    private static final CookieManager cookieManager = new CookieManager();

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private boolean isTv;
    private String countryCode;
    /**
     * Read from the StreamType extra, defaulting to 1 (VOD). It selects the DRM mode, whether
     * monitoring and progress saving run, and the cast metadata.
     */
    private int streamType;
    /**
     * Only set for offline type 2, where createOfflineDrmSession uses it to look up and open the
     * stored license.
     */
    public byte[] offlineKeyId;
    private MovieResponse streamObject;
    /**
     * Delay between progress saves, in milliseconds.
     */
    private static int progressIntervalMs = 30000;
    /**
     * True between onStart and onStop, and reported by isStarted.
     */
    private boolean started = false;

    private PlaybackTarget playbackTarget;
    private PlayState playState;

    /**
     * Created only for VOD in onCreate. Every call into it is reached only when streamType is 1,
     * either directly or through progressUpdatesActive, which only startProgressUpdates sets.
     */
    private WatchTracker resumeStore;
    /**
     * Set again in onCreate and cleared on the first ready state, so the resume dialog can appear
     * at most once per activity instance.
     */
    private boolean resumeCheckPending = true;
    /**
     * When false, the cast listener prepares the local player again before seeking it to the cast
     * position.
     */
    private boolean mediaLoaded = false;

    private Handler mainHandler;
    public CustomSimpleExoPlayerView playerView;
    private DataSource.Factory dataSourceFactory;
    public SimpleExoPlayer player;
    public com.google.android.exoplayer2.trackselection.DefaultTrackSelector trackSelector;
    public TrackSelectionHelper analyticsHelper;
    private EventLogger playerEventListener;
    /**
     * Set when a new player is built or after a playback error, and cleared right after prepare.
     * This makes the second half of initPlayer run once per need.
     */
    private boolean needsPrepare;

    private boolean playWhenReady;
    /**
     * resumeWindow -1 means no saved position, and resetPlaybackPosition puts both fields back to
     * that state.
     */
    private int resumeWindow;
    private long resumePosition;

    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private com.npaw.youbora.plugins.exoplayer2.PluginExoplayer2 youboraPlugin;

    private Handler progressHandler;
    private boolean progressUpdatesActive = false;
    /**
     * Music-stream index saved before the local player is muted for casting; -1 means nothing is
     * saved.
     */
    private float localVolumeBeforeCast = -1;

    /**
     * The local player is paused or resumed even while casting, because it runs muted alongside
     * the receiver and must stay in step. States other than PLAYING and PAUSED leave everything
     * unchanged.
     */
    public void togglePlayPause() {
        if (playState == PlayState.PLAYING) {
            pauseLocal();
            playState = PlayState.PAUSED;
            if (playbackTarget == PlaybackTarget.REMOTE) {
                pauseRemote();
            }
        } else if (playState == PlayState.PAUSED) {
            resumeLocal();
            playState = PlayState.PLAYING;
            if (playbackTarget == PlaybackTarget.REMOTE) {
                resumeRemote();
            }
        }
    }

    /**
     * The duration comes from whichever side is playing: the local player, or the receiver's
     * reported stream duration.
     */
    private long getActiveDuration() {
        switch (playbackTarget) {
            case LOCAL:
                return player.getDuration();
            case REMOTE:
                return castSession.getRemoteMediaClient().getStreamDuration();
        }
        return 0;
    }

    /**
     * The target is clamped to the active duration. For example, at 50,000 ms with seconds 10 and
     * a duration of 55,000 ms, the target 60,000 becomes 55,000.
     */
    public void seekForward(int seconds) {
        int target = (int) getPosition() + (seconds * 1000);
        if (target > getActiveDuration()) {
            target = (int) getActiveDuration();
        }
        seekTo(target);
    }

    /**
     * The target is clamped at zero. For example, at 5,000 ms with seconds 10, the target -5,000
     * becomes 0.
     */
    public void seekBack(int seconds) {
        int target = (int) getPosition() - (seconds * 1000);
        if (target < 0)
            target = 0;
        seekTo(target);
    }

    /**
     * The remote position is the client's approximate stream position, which it estimates from its
     * last status rather than asking the receiver on each call.
     */
    public long getPosition() {
        switch (playbackTarget) {
            case LOCAL:
                return player.getCurrentPosition();
            case REMOTE:
                return castSession.getRemoteMediaClient().getApproximateStreamPosition();
        }
        return 0;
    }

    /**
     * Locally value is a stream index; remotely it is divided by maxVolume. For example, value 7
     * with max 15 sends 0.4667 to the receiver.
     */
    public void setVolume(float value, int maxVolume) {
        switch (playbackTarget) {
            case LOCAL:
                setLocalVolume(value);
                break;
            case REMOTE:
                setRemoteVolume(value / maxVolume);
                break;
        }
    }

    /**
     * val is in milliseconds and is routed to the local player or the receiver according to
     * playbackTarget.
     */
    public void seekTo(int val) {
            switch (playbackTarget) {
                case LOCAL:
                    seekLocal(val);
                    break;
                case REMOTE:
                    seekRemote(val);
                    break;
            }
    }

    /**
     * The target is switched first, so later getPosition and volume calls go to the receiver. The
     * local player is paused until the receiver reports playback, and the video frame is replaced
     * by the device name.
     */
    private void switchToRemote() {
        playbackTarget = PlaybackTarget.REMOTE;
        pauseLocal();
        hideLoadingView();
        hideCastOverlay();

        castText.setText(castSession.getCastDevice().getFriendlyName());
        videoFrame.setVisibility(View.GONE);
        castText.setVisibility(View.VISIBLE);

        // The receiver loads at the local position and plays only if local playback was running;
        // for PAUSED it loads paused at the same spot.
        if (playState == PlayState.PLAYING) {
            startCastPlayback(player.getCurrentPosition(), true);
        } else if (playState == PlayState.PAUSED) {
            startCastPlayback(player.getCurrentPosition(), false);
        }
        updateVolumeBar();
        // For live streams the remote loading indicator is hidden here, and switchToLocal shows it
        // again.
        if (getStreamType() == 3) {
            hideRemoteLoading();
        }
    }

    /**
     * Registers a one-shot client listener and then loads the media on the receiver at position.
     * The listener is added before load so the first queue update is not missed. Once the receiver
     * plays, the local player is muted, sought to position and resumed. It then mirrors the
     * receiver silently, so later local seeks can be forwarded by onPositionDiscontinuity.
     */
    private void startCastPlayback(final long position, boolean playWhenReady) {
        final com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        remoteMediaClient.addListener(new com.google.android.gms.cast.framework.media.RemoteMediaClient.Listener() {
            @Override
            public void onQueueStatusUpdated() {
                if (isCastPlaying()) {
                    playState = PlayState.PLAYING;
                    // The local volume is saved only while nothing is stored. A second cast start
                    // therefore cannot overwrite the original level with the muted 0.
                    if (localVolumeBeforeCast < 0)
                        localVolumeBeforeCast = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamVolume(AudioManager.STREAM_MUSIC);
                    setLocalVolume(0.0f);
                    if (!mediaLoaded) {
                        player.prepare(buildMediaSource());
                    }
                    seekLocal(position);
                    resumeLocal();
                    // The listener removes itself after the first playing status, so later queue
                    // updates do not seek the local player back to the starting position.
                    remoteMediaClient.removeListener(this);
                }
            }

            @Override
            public void onAdBreakStatusUpdated() {

            }

            @Override
            public void onMetadataUpdated() {

            }

            @Override
            public void onPreloadStatusUpdated() {

            }

            @Override
            public void onSendingRemoteMediaRequest() {

            }

            @Override
            public void onStatusUpdated() {

            }
        });
        castSession.getRemoteMediaClient().load(buildMediaInfo(), playWhenReady, position);
    }

    private void resumePlayback() {
        switch (playbackTarget) {
            case LOCAL:
                resumeLocal();
                break;
            case REMOTE:
                resumeRemote();
                break;
        }
    }

    /**
     * Returns control to the local player and restores the pre-cast volume if one was saved. The
     * saved value is reset to -1 so the next cast start saves it afresh.
     */
    private void switchToLocal() {
        playbackTarget = PlaybackTarget.LOCAL;
        videoFrame.setVisibility(View.VISIBLE);
        castText.setVisibility(View.GONE);
        showLoadingView();
        showCastOverlay();
        if (localVolumeBeforeCast >= 0) {
            setLocalVolume(localVolumeBeforeCast);
            localVolumeBeforeCast = -1;
        }
        updateVolumeBar();
        // For live streams the remote loading view is shown again, undoing what switchToRemote
        // hid.
        if(getStreamType() == 3){
            showRemoteLoading();
        }
    }

    private void showLoadingView() {
        playerView.controller.loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        playerView.controller.loadingView.setVisibility(View.GONE);
    }

    private void showRemoteLoading() {
        playerView.controller.remoteLoadingView.setVisibility(View.VISIBLE);
    }

    private void hideRemoteLoading() {
        playerView.controller.remoteLoadingView.setVisibility(View.GONE);
    }

    /**
     * Local-only seek in milliseconds; callers that must follow the target use seekTo instead.
     */
    private void seekLocal(long val) {
        player.seekTo(val);
    }

    /**
     * Pauses playback and asks whether to continue from the tracker's saved position. Both answers
     * go through seekAndResume, either to that position or to 0. The dialog cannot be cancelled,
     * so playback stays paused until a button is chosen.
     */
    @SuppressLint("SimpleDateFormat")
    private void showResumeDialog() {
        final long position = resumeStore.getCurrentPosition();
        player.setPlayWhenReady(false);

        // The formatted saved position is appended in parentheses after the prompt text, for
        // example the prompt followed by a duration string for 754,000 ms.
        String message = getString(StringIds.resumePlayBack_Text)+ String.format(" (%s)", AppHelper.formatDuration((int) position));
        String positiveText = getString(StringIds.button_yes);
        String negativeText = getString(StringIds.button_no);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(StringIds.resumePlayBack_Title))
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        seekAndResume(position);
                    }
                })
                .setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        seekAndResume(0);
                    }
                })
                .setMessage(message)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setCancelable(false)
                .create();
        builder.show();
    }

    /**
     * Resumes the local player at the chosen position and, for VOD, starts the periodic progress
     * saves.
     */
    private void seekAndResume(long position) {
        seekLocal(position);
        resumeLocal();
        if (streamType == 1)
            startProgressUpdates();
    }

    /**
     * Saves the position and then posts itself again, so saves continue every progressIntervalMs
     * until stopProgressUpdates removes it.
     */
    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            saveProgress();
            progressHandler.postDelayed(this, progressIntervalMs);
        }
    };

    /**
     * Starts a tracking session from the current position and duration. Pending runnables are
     * removed before posting, so only one chain of saves runs even if this is called twice.
     */
    private void startProgressUpdates() {
        resumeStore.start(player.getCurrentPosition(), player.getDuration());
        progressHandler.removeCallbacks(progressRunnable);
        progressHandler.postDelayed(progressRunnable, progressIntervalMs);
        progressUpdatesActive = true;
    }

    /**
     * Gives the tracker the final position via getPosition, which is the receiver's position while
     * casting, then stops the chain.
     */
    private void stopProgressUpdates() {
        resumeStore.stop(getPosition());
        progressHandler.removeCallbacks(progressRunnable);
        progressUpdatesActive = false;
    }


    /**
     * Builds the tracker from the stream's download JSON and the given code. The main-looper
     * handler created here is what the progress runnable posts to.
     */
    private void initResumeStore(String countryCode) {
        try {
            resumeStore = new WatchTracker(this, streamObject.getDownloadJson(), countryCode);
        } catch (JSONException ex) {
        }
        progressHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * VIEW yields one extension from the extension extra. VIEW_LIST without an extension list
     * yields an array of nulls as long as the URI list, so createMediaSource falls back to each
     * URI's last path segment. Any other action shows a toast and returns null.
     */
    private String[] getExtensions() {
        String[] extensions;
        if (COM_GOOGLE_ANDROID_EXOPLAYER_DEMO_ACTION_VIEW.equals(getIntent().getAction())) {
            extensions = new String[]{getIntent().getStringExtra(EXTENSION_EXTRA)};
        } else if (COM_GOOGLE_ANDROID_EXOPLAYER_DEMO_ACTION_VIEW_LIST.equals(getIntent().getAction())) {
            extensions = getIntent().getStringArrayExtra(EXTENSION_LIST_EXTRA);
            if (extensions == null) {
                extensions = new String[getIntent().getStringArrayExtra(URI_LIST_EXTRA).length];
            }
        } else {
            showToast(getString(StringIds.unexpected_intent_action, getIntent().getAction()));
            return null;
        }
        return extensions;
    }

    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }

    private void showMessage(int messageId) {
        showToast(getString(messageId));
    }

    /**
     * Builds one source per URI with the matching extension. A single source is returned as is,
     * and two or more are played back to back through a ConcatenatingMediaSource.
     */
    private com.google.android.exoplayer2.source.MediaSource buildMediaSource() {
        Uri[] uris = getUris();
        String[] extensions = getExtensions();
        com.google.android.exoplayer2.source.MediaSource[] mediaSources = new com.google.android.exoplayer2.source.MediaSource[uris.length];
        for (int i = 0; i < uris.length; i++) {
            mediaSources[i] = createMediaSource(uris[i], extensions[i]);
        }
        return mediaSources.length == 1 ? mediaSources[0] : new com.google.android.exoplayer2.source.ConcatenatingMediaSource(mediaSources);
    }

    private static final String COM_GOOGLE_ANDROID_EXOPLAYER_DEMO_ACTION_VIEW_LIST =
            "com.google.android.exoplayer.demo.action.VIEW_LIST";

    private static final String COM_GOOGLE_ANDROID_EXOPLAYER_DEMO_ACTION_VIEW =
            "com.google.android.exoplayer.demo.action.VIEW";
    private static final String EXTENSION_EXTRA = "extension";


    private static final String EXTENSION_LIST_EXTRA = "extension_list";
    private static final String URI_LIST_EXTRA = "uri_list";

    /**
     * Only the VIEW action provides a name, taken from the name extra.
     */
    private String[] getNames() {
        String[] names;
        if (COM_GOOGLE_ANDROID_EXOPLAYER_DEMO_ACTION_VIEW.equals(getIntent().getAction())) {
            names = new String[]{getIntent().getStringExtra("name")};
        } else {
            showToast(getString(StringIds.unexpected_intent_action, getIntent().getAction()));
            return null;
        }
        return names;
    }

    /**
     * VIEW plays the intent data URI; VIEW_LIST parses each string of the uri_list extra. The
     * result drives both the media sources and the storage-permission check.
     */
    private Uri[] getUris() {
        Uri[] uris;
        if (COM_GOOGLE_ANDROID_EXOPLAYER_DEMO_ACTION_VIEW.equals(getIntent().getAction())) {
            uris = new Uri[]{getIntent().getData()};
        } else if (COM_GOOGLE_ANDROID_EXOPLAYER_DEMO_ACTION_VIEW_LIST.equals(getIntent().getAction())) {
            String[] uriStrings = getIntent().getStringArrayExtra(URI_LIST_EXTRA);
            uris = new Uri[uriStrings.length];
            for (int i = 0; i < uriStrings.length; i++) {
                uris[i] = Uri.parse(uriStrings[i]);
            }
        } else {
            showToast(getString(StringIds.unexpected_intent_action, getIntent().getAction()));
            return null;
        }
        return uris;
    }

    /**
     * Device id reported to monitoring, distinguishing Android TV from other Android devices.
     */
    private Map<String, Object> getDeviceInfo() {
        Map<String, Object> deviceInfo = new HashMap<String, Object>(1);
            deviceInfo.put("id", (AppHelper.isAtvDevice(this)) ? "Android TV" : "Android");
        return deviceInfo;
    }

    /**
     * param1 is the partner code and param2 the stream's monitoring info; buildCustomData copies
     * both for the receiver.
     */
    private Map<String, Object> getExtraParams() {
        Map<String, Object> extraParams = new HashMap<String, Object>(10);
        extraParams.put("param1", partnerCode);
        extraParams.put("param2", streamObject.getMonitoringInfo());
        return extraParams;
    }

    /**
     * isLive is true only for stream type 3. The title comes from the stream object, and the CDN
     * is a fixed name.
     */
    private Map<String, Object> getMediaParams() {
        Map<String, Object> mediaParams = new HashMap<String, Object>(5);
        mediaParams.put("isLive", streamType == 3);
        mediaParams.put("title", streamObject.getTitle());
        mediaParams.put("cdn", "ZATTOOEU");
        return mediaParams;
    }

    /**
     * Starts from the configured base options and adds the viewer id and the property, media,
     * device and extra maps. Each call builds fresh maps.
     */
    private Map<String, Object> getYouboraOptions() {
        Map<String, Object> options = YouboraConfig.getOptions(this);
        options.put("username", streamObject.getCstId());
        options.put("properties", getPropertiesParams());
        options.put("media", getMediaParams());
        options.put("device", getDeviceInfo());
        options.put("extraParams", getExtraParams());
        return options;
    }

    /**
     * Maps the stream type to a label, for example 4 to Replay. Offline type 2 and any unknown
     * value leave the type as an empty string.
     */
    private Map<String, Object> getPropertiesParams() {
        Map<String, Object> propertiesParams = new HashMap<String, Object>(16);
        String streamString = "";

        if (streamType == 0) {
            streamString = "Trailer";
        } else if (streamType == 3) {
            streamString = "Live";
        } else if (streamType == 4) {
            streamString = "Replay";
        } else if (streamType == 1) {
            streamString = "VOD";
        }

        propertiesParams.put("contentId", streamObject.getMonitoringInfo());
        propertiesParams.put("type", streamString);
        propertiesParams.put("language", language);
        propertiesParams.put("device", (AppHelper.isAtvDevice(this)) ? "Android TV" : "Android");
        return propertiesParams;
    }

    // this init the Youbora plugin
private void initYoubora() {
    com.npaw.youbora.youboralib.utils.YBLog.setDebugLevel(5);
    // Stops an existing plugin before it is replaced, so a rebuilt player is not monitored twice.
    if (youboraPlugin != null) {
        youboraPlugin.stopMonitoring();
    }
    youboraPlugin = new com.npaw.youbora.plugins.exoplayer2.PluginExoplayer2(getYouboraOptions());
    youboraPlugin.setExoplayerWindowChangedListener(new com.npaw.youbora.plugins.exoplayer2.PluginExoplayer2.ExoplayerWindowChangedListener() {
        @Override
        public void onExoplayerWindowChanged(com.npaw.youbora.plugins.exoplayer2.PluginExoplayer2 plugin, int windowIndex) {
            // Updates the monitored resource and title when the player moves to another window of
            // a concatenated source, but only if that window index has a URI.
            if (getUris().length > windowIndex) {
                Map<String, Object> mediaMap = new HashMap<String, Object>();
                Map<String, Object> video = new HashMap<String, Object>();
                video.put("resource", getUris()[windowIndex].toString());
                video.put("title", getNames()[windowIndex]);
                mediaMap.put("media", video);
                plugin.setOptions(mediaMap);
            }
            Log.d("PlayerActivity", "onExoplayerWindowChanged: " + windowIndex);
        }
    });
    // Monitoring attaches to the player created just before, so initYoubora must run after
    // newSimpleInstance.
    youboraPlugin.startMonitoring(player);
    youboraPlugin.setBandwidthMeter(BANDWIDTH_METER);
}

    /**
     * Ends the session for good: saves the last VOD position and detaches the cast listener when
     * casting. It stops monitoring for non-offline streams and then finishes the activity.
     */
    public void finishPlayback() {
        if (streamType == 1) {
            stopProgressUpdates();
        }
        if (streamType != 2) {
            if (playbackTarget == PlaybackTarget.REMOTE)
                castContext.getSessionManager().removeSessionManagerListener(sessionListener, com.google.android.gms.cast.framework.CastSession.class);

            youboraPlugin.stopMonitoring();
        }
        this.finish();
    }

    /**
     * Runs in two stages. When there is no player, it builds the DRM session, track selector and
     * player; a DRM setup failure shows a message and returns with the player still null. Then,
     * while needsPrepare is set, it checks storage permission, seeks to any saved position and
     * prepares the media source.
     */
    private void initPlayer() {
        Intent intent = getIntent();
        if (player == null) {
            UUID drmSchemeUuid = com.google.android.exoplayer2.C.WIDEVINE_UUID;
            com.google.android.exoplayer2.drm.DrmSessionManager<FrameworkMediaCrypto> drmSessionManager = null;
            if (drmSchemeUuid != null) {
                String drmLicenseUrl = streamObject.getLicenseUrl();
                String[] keyRequestPropertiesArray = intent.getStringArrayExtra(DRM_KEY_REQUEST_PROPERTIES);
                Map<String, String> keyRequestProperties;

                // Key request properties arrive as a flat key, value array. For example, an array
                // of length 5 gives the pairs 0-1 and 2-3, and the fifth entry is ignored.
                if (keyRequestPropertiesArray != null && keyRequestPropertiesArray.length >= 2) {
                    keyRequestProperties = new HashMap<String, String>();
                    for (int i = 0; i < keyRequestPropertiesArray.length - 1; i += 2) {
                        keyRequestProperties.put(keyRequestPropertiesArray[i],
                                keyRequestPropertiesArray[i + 1]);
                    }
                } else {
                    keyRequestProperties = null;
                }
                try {
                    // stream type 2 is an offline (downloaded) asset
                    if (this.streamType == 2)
                        drmSessionManager = createOfflineDrmSession(drmSchemeUuid, drmLicenseUrl, keyRequestProperties);
                    else
                        drmSessionManager = createDrmSession(drmSchemeUuid, drmLicenseUrl, keyRequestProperties);
                } catch (UnsupportedDrmException e) {
                    // The message depends on the failure: below API 18 DRM is reported as not
                    // supported, reason 1 as an unsupported scheme, and anything else as unknown.
                    int errorStringId = StringIds.error_drm_unknown;
                    if (com.google.android.exoplayer2.util.Util.SDK_INT < 18) {
                        errorStringId = StringIds.error_drm_not_supported;
                    } else if (e.reason == 1) {
                        errorStringId = StringIds.error_drm_unsupported_scheme;
                    }
                    showMessage(errorStringId);
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (com.google.android.exoplayer2.drm.DrmSession.DrmSessionException e) {
                    e.printStackTrace();
                }
            }
            com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory trackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(BANDWIDTH_METER, Integer.MAX_VALUE,
                    10000,
                    25000,
                    25000,
                    0.75f
            );

            trackSelector =
                    new com.google.android.exoplayer2.trackselection.DefaultTrackSelector(trackSelectionFactory);

            AppHelper.toBibliographicCode(AppHelper.toLocale(this.language).getISO3Language());

            // The intent language is passed as the first parameter and an empty string as the
            // second, so track selection prefers tracks in that language.
            com.google.android.exoplayer2.trackselection.DefaultTrackSelector.Parameters trackSelectionParams =
                    new com.google.android.exoplayer2.trackselection.DefaultTrackSelector.Parameters(
                            this.language,
                            "",
                            false,
                            true,
                            Integer.MAX_VALUE,
                            Integer.MAX_VALUE,
                            true,
                            true,
                            Integer.MAX_VALUE,
                            Integer.MAX_VALUE,
                            true);

            trackSelector.setParameters(trackSelectionParams);

            // Keeps a helper bound to the same selector and adaptive factory so other components
            // can inspect or change track selections.
            analyticsHelper = new TrackSelectionHelper(trackSelector, trackSelectionFactory, this);

            player = com.google.android.exoplayer2.ExoPlayerFactory.newSimpleInstance(this, trackSelector, new com.google.android.exoplayer2.DefaultLoadControl(), drmSessionManager, 0);
            player.addListener((com.google.android.exoplayer2.ExoPlayer.EventListener) this);
            playerEventListener = new EventLogger(trackSelector);
            player.addListener((com.google.android.exoplayer2.ExoPlayer.EventListener) playerEventListener);
            player.setAudioDebugListener((com.google.android.exoplayer2.audio.AudioRendererEventListener) playerEventListener);
            player.setVideoDebugListener((com.google.android.exoplayer2.video.VideoRendererEventListener) playerEventListener);
            player.setVideoDebugListener((com.google.android.exoplayer2.video.VideoRendererEventListener) this);
            player.setMetadataOutput((com.google.android.exoplayer2.metadata.MetadataRenderer.Output) playerEventListener);
            playerView.setPlayer(player);
            // playWhenReady is true after onCreate or onNewIntent, and otherwise keeps the value
            // captured by releasePlayer.
            player.setPlayWhenReady(playWhenReady);
            needsPrepare = true;
            if (streamType != 2)
                initYoubora();
        }
        if (needsPrepare) {
            // waits for the storage permission when it still has to be requested
            boolean needsPermission = com.google.android.exoplayer2.util.Util.maybeRequestReadExternalStoragePermission(this, getUris());

            // Returning here leaves needsPrepare set, so the initPlayer call from
            // onRequestPermissionsResult completes the preparation.
            if (needsPermission) {
                return;
            }

            // After a release or error, the player seeks to the saved window and position before
            // prepare. The position is then kept (resetPosition false) instead of restarting from
            // the default.
            boolean haveResumePosition = resumeWindow != -1;
            if (haveResumePosition) {
                player.seekTo(resumeWindow, resumePosition);
            }
            player.prepare(buildMediaSource(), !haveResumePosition, false);
            needsPrepare = false;
            updateTrackButtons();
        }
    }

    /**
     * Captures playWhenReady and the resume window and position before releasing, so the next
     * initPlayer continues where playback stopped. Clearing trackSelector along with player makes
     * updateTrackButtons return early until a new player exists.
     */
    private void releasePlayer() {
        if (player != null) {
            if (streamType != 2)
                youboraPlugin.stopMonitoring();
            playWhenReady = player.getPlayWhenReady();
            saveResumeState();
            if (progressUpdatesActive)
                stopProgressUpdates();
            player.release();
            player = null;
            trackSelector = null;
            analyticsHelper = null;
            playerEventListener = null;
        }
    }

    private static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";

    private static final String USER_AGENT = "StreamViewer2";

    /**
     * Every HTTP request carries a user agent built from the app name and the fixed name below.
     * Passing false leaves bandwidth measurement out, as the DRM callbacks and manifest loads do.
     */
    private com.google.android.exoplayer2.upstream.HttpDataSource.Factory buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        DefaultBandwidthMeter bandwidthMeter = useBandwidthMeter ? BANDWIDTH_METER : null;
        String userAgent = com.google.android.exoplayer2.util.Util.getUserAgent(this, USER_AGENT);
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter);
    }

    /**
     * The default factory handles local and asset URIs itself and delegates http and https to the
     * HTTP factory above.
     */
    private DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
        DefaultBandwidthMeter bandwidthMeter = useBandwidthMeter ? BANDWIDTH_METER : null;
        return new com.google.android.exoplayer2.upstream.DefaultDataSourceFactory(this, bandwidthMeter,
                buildHttpDataSourceFactory(useBandwidthMeter));
    }

    public int getStreamType() {
        return this.streamType;
    }

    /**
     * The intent's PartnerCode extra takes priority over the app default, and the result is
     * written to app_config prefs. commit writes synchronously, so the value is stored before the
     * method returns.
     */
    protected void initPartnerCode() {
        SharedPreferences preferences = getSharedPreferences("app_config", MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        Intent intent = getIntent();
        if (intent.hasExtra("PartnerCode")) {
            partnerCode = intent.getStringExtra("PartnerCode");
        } else {
            partnerCode = AppHelper.getPartnerCode(this);
        }

        editor.putString("PartnerCode", partnerCode);
        editor.commit();
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Order matters: the stream object and type must be read before initResumeStore, which uses
     * the download JSON. setContentView must run before initCast and before playerView is looked
     * up. The initial target is chosen from the session initCast picked up, so a connected session
     * starts in REMOTE mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        instance=this;
        resumeCheckPending = true;
        initPartnerCode();
        Intent intent = getIntent();
        this.countryCode = AppHelper.getDeviceId(this);
        streamObject = (MovieResponse)intent.getSerializableExtra("StreamObject");
        this.streamType = intent.getIntExtra("StreamType", 1);
        if (this.streamType == 2) {
            this.offlineKeyId = intent.getByteArrayExtra("offline_asset_key_id");
        }
        language = intent.getStringExtra("Language");
        if (this.streamType == 1)
            initResumeStore(this.countryCode);
        this.isTv = AppHelper.isAtvDevice(this);
        // TV devices get their own layout and no cast setup, so castSession stays null and
        // playback starts LOCAL.
        if (this.isTv) {
            setContentView(LayoutIds.player_activity_tv);
        } else {
            setContentView(LayoutIds.player_activity_mobile);
            initCast(savedInstanceState);
        }
        playWhenReady = true;
        resetPlaybackPosition();
        dataSourceFactory = buildDataSourceFactory(true);
        mainHandler = new Handler();
        if (CookieHandler.getDefault() != cookieManager) {
            CookieHandler.setDefault(cookieManager);
        }

        findViewById(ViewIds.root).setOnClickListener(this);

        playerView = (CustomSimpleExoPlayerView)findViewById(ViewIds.player_view);
        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();

        playState = PlayState.PLAYING;

        if (castSession != null && castSession.isConnected())
            playbackTarget = PlaybackTarget.REMOTE;
        else {
            playbackTarget = PlaybackTarget.LOCAL;
        }
        hideSystemUi();

        super.onCreate(savedInstanceState);
    }

    /**
     * Drops the current player and its saved position so the new intent's content starts from the
     * beginning. setIntent makes getUris and getExtensions read the new intent when onStart or
     * onResume rebuilds the player.
     */
    @Override
    public void onNewIntent(Intent intent) {
        releasePlayer();
        playWhenReady = true;
        resetPlaybackPosition();
        setIntent(intent);
    }

    /**
     * From API 24 an activity can stay visible while paused in multi-window mode, so there the
     * player lives from onStart to onStop.
     */
    @Override
    public void onStart() {
        started = true;
        super.onStart();

        if (com.google.android.exoplayer2.util.Util.SDK_INT > 23) {
            initPlayer();
        }
    }

    /**
     * Up to API 23 the player lives from onResume to onPause. The null check also rebuilds a
     * player that was released or never created. On mobile the current cast session is read again
     * and the listener is registered.
     */
    @Override
    public void onResume() {
        started = true;
        if (com.google.android.exoplayer2.util.Util.SDK_INT <= 23 || player == null) {
            initPlayer();
        }
        if(!AppHelper.isAtvDevice(this)) {
            castSession = sessionManager.getCurrentCastSession();
            sessionManager.addSessionManagerListener(sessionListener, com.google.android.gms.cast.framework.CastSession.class);
            castContext.getSessionManager().addSessionManagerListener(sessionListener, com.google.android.gms.cast.framework.CastSession.class);
        }
        if (streamType != 2)
            youboraPlugin.resumeMonitoring();
        super.onResume();
    }

    /**
     * Releases the player only on API 23 and below. On non-TV devices the cast listener is removed
     * so no session callbacks arrive while the activity is paused.
     */
    @Override
    public void onPause() {
        if (com.google.android.exoplayer2.util.Util.SDK_INT <= 23) {
            releasePlayer();
        }
        if(!AppHelper.isAtvDevice(this))
            sessionManager.removeSessionManagerListener(sessionListener, com.google.android.gms.cast.framework.CastSession.class);
        super.onPause();
    }

    /**
     * Clears started and releases the player on API 24 and above, matching onStart.
     */
    @Override
    public void onStop() {
        started = false;
        super.onStop();
        if (com.google.android.exoplayer2.util.Util.SDK_INT > 23) {
            releasePlayer();
        }
        if (streamType != 2)
            youboraPlugin.pauseMonitoring();
    }

    /**
     * On mobile, ending the current session with true also stops casting on the receiver when the
     * activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        started = false;
        super.onDestroy();
        if (!AppHelper.isAtvDevice(this) && this.castContext.getSessionManager() != null) {
            this.castContext.getSessionManager().endCurrentSession(true);
        }

    }

    /**
     * Only the first result is checked. Granting re-enters initPlayer, which prepares because
     * needsPrepare is still set; denying shows a message and closes the player.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initPlayer();
        } else {
            showMessage(StringIds.storage_permission_denied);
            finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() != KeyEvent.KEYCODE_BACK &&
                event.getKeyCode() != KeyEvent.KEYCODE_BUTTON_B) {
            // Show the controls on any other key event.
            playerView.showController();
        }
        // If the event was not handled then see if the player view can handle it as a media key
        // event.
        return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
    }

    /**
     * The first back press only hides visible controls, and a second press finishes playback.
     */
    @Override
    public void onBackPressed() {
        if (playerView.isControllerVisible()) {
            playerView.hideController();
        } else {
            finishPlayback();
            super.onBackPressed();
        }
    }

    // OnClickListener methods

    @Override
    public void onClick(View view) {
    }

    // PlaybackControlView.VisibilityListener implementation

    @Override
    public void onPositionDiscontinuity() {
        // While casting a non-live stream, any local seek is forwarded to the receiver, since the
        // muted local player mirrors it.
        if(playbackTarget == PlaybackTarget.REMOTE && getStreamType() != 3)
            seekRemote(player.getCurrentPosition());
        // The position is saved only while a re-prepare is pending, so initPlayer can restore it.
        if (needsPrepare) {
            saveResumeState();
        }
    }

    // Player.EventListener implementation

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // 3 is the ready state, 4 the ended state
        if (playbackState != 4 && playbackState == 3) {
            // Each ready state checks for the resume dialog. After the first check it can only
            // start progress saving when that is not yet active.
            maybeShowResume();
            resumeCheckPending = false;
        }
        updateTrackButtons();
    }

    @Override
    public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException e) {
        String errorString = null;
        // type 1 is a renderer error
        if (e.type == 1) {
            // Only renderer errors whose cause is a decoder initialization failure get a specific
            // message. A missing decoder name means no decoder was found, or decoders could not be
            // queried; otherwise the named decoder failed to start.
            Exception cause = e.getRendererException();
            if (cause instanceof com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException) {
                com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException decoderInitializationException =
                        (com.google.android.exoplayer2.mediacodec.MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof com.google.android.exoplayer2.mediacodec.MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(StringIds.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = getString(StringIds.error_no_secure_decoder,
                                decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(StringIds.error_no_decoder,
                                decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = getString(StringIds.error_instantiating_decoder,
                            decoderInitializationException.decoderName);
                }
            }
        }
        if (errorString != null) {
            showToast(errorString);
        }
        // Every error marks the player for re-preparation. Falling behind a live window restarts
        // at the live default position at once; other errors keep the saved position for the next
        // initPlayer.
        needsPrepare = true;
        if (isBehindLiveWindow(e)) {
            resetPlaybackPosition();
            initPlayer();
        } else {
            saveResumeState();
            updateTrackButtons();
        }
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {
        onVideoSurfaceReady();
    }

    public void onVideoSurfaceReady() {
    }

    @Override
    public void onTracksChanged(com.google.android.exoplayer2.source.TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
        updateTrackButtons();
        // Mapped info may still be null before the first tracks are available, in which case no
        // warnings are shown.
        com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (mappedTrackInfo != null) {
            // renderer 2 is video, 1 is audio; support value 1 means unsupported tracks
            if (mappedTrackInfo.getTrackTypeRendererSupport(2) == 1) {
                showMessage(StringIds.error_unsupported_video);
            }
            if (mappedTrackInfo.getTrackTypeRendererSupport(1) == 1) {
                showMessage(StringIds.error_unsupported_audio);
            }
        }
    }

    @Override
    public void onDroppedFrames(int droppedFrames, long elapsedMs) {
    }

    @Override
    public void onVideoInputFormatChanged(Format format) {
    }

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {
    }

    @Override
    public void onVideoEnabled(com.google.android.exoplayer2.decoder.DecoderCounters counters) {
    }

    @Override
    public void onVideoDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void onVideoDisabled(com.google.android.exoplayer2.decoder.DecoderCounters counters) {
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onVisibilityChange(int reason) {
    }

    private void updateTrackButtons() {
        // Returns early when the player or its mapped track info does not exist yet, since both
        // can be called during or after a release.
        if (player == null) {
            return;
        }

        final com.google.android.exoplayer2.trackselection.MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
        if (trackInfo == null) {
            return;
        }

        // Looks only at renderers that have track groups. Renderer types 1, 2 and 3 get an audio,
        // video or text label with the renderer index as tag, and any other type is skipped.
        for (int i = 0; i < trackInfo.length; i++) {
            com.google.android.exoplayer2.source.TrackGroupArray trackGroups = trackInfo.getTrackGroups(i);
            if (trackGroups.length != 0) {
                final Button onButton = new Button(this);
                int label;
                // renderer types: 1 audio, 2 video, 3 text
                switch (player.getRendererType(i)) {
                    case 1:
                        label = StringIds.audio;
                        break;
                    case 2:
                        label = StringIds.video;
                        break;
                    case 3:
                        label = StringIds.text;
                        break;
                    default:
                        continue;
                }
                onButton.setText(label);
                onButton.setTag(i);
                onButton.setOnClickListener(this);
            }
        }
    }

    // Internal methods

    private com.google.android.exoplayer2.drm.DrmSessionManager<FrameworkMediaCrypto> createDrmSession(UUID uuid,
                                                                     String licenseUrl, Map<String, String> keyRequestPropertiesMap) throws UnsupportedDrmException {
        // Below API 18 no DRM session is created, so the player is built with a null session
        // manager. License requests go over HTTP to licenseUrl with the given key request
        // properties.
        if (com.google.android.exoplayer2.util.Util.SDK_INT < 18) {
            return  null;
        }
        com.google.android.exoplayer2.drm.HttpMediaDrmCallback drmCallback =
                new com.google.android.exoplayer2.drm.HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory(false),
                        keyRequestPropertiesMap);
        return new com.google.android.exoplayer2.drm.DefaultDrmSessionManager<FrameworkMediaCrypto>(uuid,
                com.google.android.exoplayer2.drm.FrameworkMediaDrm.newInstance(uuid), drmCallback, null, mainHandler, playerEventListener);
    }

    /**
     * Builds an offline-mode session for the key set id in offlineKeyId. It first asks the offline
     * helper how long the stored license remains valid. When none remains, it shows a toast from a
     * background task and finishes playback.
     */
    private com.google.android.exoplayer2.drm.DrmSessionManager<FrameworkMediaCrypto> createOfflineDrmSession(UUID uuid,
                                                                     String licenseUrl, Map<String, String> keyRequestPropertiesMap) throws UnsupportedDrmException, IOException, com.google.android.exoplayer2.drm.DrmSession.DrmSessionException, InterruptedException {
            com.google.android.exoplayer2.drm.HttpMediaDrmCallback drmCallback = new com.google.android.exoplayer2.drm.HttpMediaDrmCallback(licenseUrl, buildHttpDataSourceFactory(false),
                    keyRequestPropertiesMap);
            com.google.android.exoplayer2.drm.DefaultDrmSessionManager<FrameworkMediaCrypto> offlineDrmSession = new com.google.android.exoplayer2.drm.DefaultDrmSessionManager<FrameworkMediaCrypto>(uuid,
                    com.google.android.exoplayer2.drm.FrameworkMediaDrm.newInstance(uuid), drmCallback, null, mainHandler, playerEventListener);
            com.google.android.exoplayer2.drm.OfflineLicenseHelper<FrameworkMediaCrypto> drmOfflineManager = com.google.android.exoplayer2.drm.OfflineLicenseHelper.newWidevineInstance(drmCallback, null);
            Pair<Long, Long> offlineKeySetStatus = drmOfflineManager.getLicenseDurationRemainingSec(offlineKeyId);
            if (offlineKeySetStatus.first <= 0L) {
                ToastTask task = new ToastTask(this);
                task.execute(getString(StringIds.license_out_of_date));
                finishPlayback();
            }
            // The mode is set with the stored key set id, so playback uses the downloaded keys.
            offlineDrmSession.setMode(1, offlineKeyId);
        return offlineDrmSession;
    }

    private com.google.android.exoplayer2.source.MediaSource createMediaSource(Uri uri, String extension) {
        // The content type comes from the extension when one is given, otherwise from the URI's
        // last path segment. For example, extension "mpd" is checked as ".mpd".
        int type = com.google.android.exoplayer2.util.Util.inferContentType(!TextUtils.isEmpty(extension) ? "." + extension
                : uri.getLastPathSegment());
        switch (type) {
            case 0:
                // DASH and SmoothStreaming load manifests through an unmetered factory and chunks
                // through the shared metered dataSourceFactory, so bandwidth estimates reflect
                // media downloads.
                return new com.google.android.exoplayer2.source.dash.DashMediaSource(uri, buildDataSourceFactory(false),
                        new com.google.android.exoplayer2.source.dash.DefaultDashChunkSource.Factory(dataSourceFactory), mainHandler, playerEventListener);
            case 1:
                return new com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource(uri, buildDataSourceFactory(false),
                        new com.google.android.exoplayer2.source.smoothstreaming.DefaultSsChunkSource.Factory(dataSourceFactory), mainHandler, playerEventListener);
            case 2:
                return new com.google.android.exoplayer2.source.hls.HlsMediaSource(uri, dataSourceFactory, mainHandler,
                        playerEventListener);
            case 3:
                return new com.google.android.exoplayer2.source.ExtractorMediaSource(uri, dataSourceFactory,
                        new com.google.android.exoplayer2.extractor.DefaultExtractorsFactory(), mainHandler, playerEventListener);
            // An unknown type throws, which buildMediaSource does not catch, so the error
            // propagates to its caller.
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    /**
     * Only source errors qualify. The cause chain is walked fully, so a BehindLiveWindowException
     * wrapped at any depth is recognised.
     */
    private static boolean isBehindLiveWindow(com.google.android.exoplayer2.ExoPlaybackException e) {
        // type 0 is a source error
        if (e.type != 0) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof com.google.android.exoplayer2.source.BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    /**
     * The position uses the same sentinel that saveResumeState stores for unseekable windows.
     */
    private void resetPlaybackPosition() {
        resumeWindow = -1;
        resumePosition = -9223372036854775807L;
    }

    /**
     * Offers the resume dialog only once and only for VOD with an initialized tracker. The saved
     * position must be more than two minutes in and more than two minutes before the end. For
     * example, 180,000 ms of a 6,000,000 ms film shows the dialog, while 90,000 ms does not and
     * starts progress saving instead.
     */
    private void maybeShowResume() {
        boolean isResumeDialogDisplayed = false;
        if (resumeCheckPending) {
            resumeCheckPending = false;

            if (streamType == 1 &&
                    resumeStore.isInitialized() &&
                    resumeStore.getCurrentPosition() > 2 * 60 * 1000 &&
                    (player.getDuration() - resumeStore.getCurrentPosition() > 2 * 60 * 1000)
            ) {
                showResumeDialog();
                isResumeDialogDisplayed = true;
            }
        }
        if (!isResumeDialogDisplayed && streamType == 1 && !progressUpdatesActive) {
            startProgressUpdates();
        }
    }

    /**
     * A negative current position is clamped to 0. An unseekable window stores the sentinel
     * instead of a position, so initPlayer's seek uses the default position.
     */
    private void saveResumeState() {
        resumeWindow = player.getCurrentWindowIndex();
        resumePosition = player.isCurrentWindowSeekable() ? Math.max(0, player.getCurrentPosition())
                : -9223372036854775807L;
    }

    /**
     * Any failure from the tracker is logged and swallowed, so the repeating runnable keeps its
     * schedule.
     */
    private void saveProgress() {
        try {
            this.resumeStore.updatePosition(getPosition());
        } catch (Exception e) {
            Log.e("myLog", e.toString());
        }
    }
}
