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

import b.b.a.a.c0.l_2;
import b.b.a.a.f0.f_2;
import b.b.a.a.f0.k_2;
import b.b.a.a.f0.o;
import b.b.a.a.j_2;
import b.b.a.a.u;
import b.b.a.a.v;
import b.b.a.a.y.g_2;
import b.b.a.a.y.m_2;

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

public class MainActivity extends AppCompatActivity implements  View.OnClickListener,
        com.google.android.exoplayer2.ui.a_2.f_2, b.b.a.a.e_2.a_2, b.b.a.a.h0.e_2 {

    public enum PlaybackTarget {
        LOCAL,
        REMOTE
    }
    public enum PlayState {
        PLAYING,
        PAUSED,
        BUFFERING,
        IDLE
    }
    private static MainActivity instance;

    public String partnerCode;

    public String language;

    private com.google.android.gms.cast.framework.CastContext castContext;

    private com.google.android.gms.cast.framework.CastSession castSession;
    private SessionManagerListener<com.google.android.gms.cast.framework.CastSession> sessionListener;
    private SessionManager sessionManager;
    private TextView castText;
    private AspectRatioFrameLayout videoFrame;

    public JSONObject buildCustomData() {
        JSONObject customData = new JSONObject();
        try {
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

            b.b.a.a.e0.h_2 trackSelections = player.f();
            // renderer indices: 0 video, 1 audio, 2 text
            b.b.a.a.c0.m_2 audioGroup = trackSelector.b().b(1);
            b.b.a.a.c0.m_2 textGroup = trackSelector.b().b(2);
            b.b.a.a.c0.m_2 videoGroup = trackSelector.b().b(0);

            for (int i = 0; i < videoGroup.a; ++i) {
                l_2 trackGroup = videoGroup.a(i);
                for (int j = 0; j < trackGroup.a; ++j) {
                    j_2 format = trackGroup.a(j);
                }
            }
            ArrayList<String> langs = new ArrayList<>();
            for (int i = 0; i < trackSelections.a; i++) {
                final b.b.a.a.e0.g_2 trackSelection = trackSelections.a(i);
                if (trackSelection != null) {
                    final j_2 selectedFormat = trackSelection.d();
                    langs.add(selectedFormat.a);
                }
            }
            for (int i = 0; i < textGroup.a; i++) {
                l_2 lTextGroup = textGroup.a(i);
                for (int j = 0; j < lTextGroup.a; j++) {
                    j_2 format = lTextGroup.a(j);
                    if (langs.contains(format.a))
                        customData.put("subs_lang", format.x);
                    if (format.w == 1)
                        customData.put("subs_forced", format.x);
                    else {
                        txt = new JSONObject();
                        txt.put("lng", format.x);
                        txt.put("type", "text");
                        array.put(txt);
                    }
                }
            }
            for (int i = 0; i < audioGroup.a; i++) {
                l_2 lAudioGroup = audioGroup.a(i);
                for (int j = 0; j < lAudioGroup.a; j++) {
                    j_2 format = lAudioGroup.a(j);
                    if (langs.contains(format.a))
                        customData.put("audio_lang", format.x);
                    txt = new JSONObject();
                    txt.put("lng", format.x);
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

    private boolean isCastPlaying() {
        if (castSession != null) {
            return castSession.getRemoteMediaClient().isPlaying();
        }

        return false;
    }

    private void pauseLocal() {
        player.a(false);
        if (streamType != 2)
            youboraPlugin.u();
    }

    private void pauseRemote() {

        if (castSession != null) {
            com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();

            if (remoteMediaClient != null && !remoteMediaClient.isPaused()) {
                remoteMediaClient.pause();
                if (streamType != 2)
                    youboraPlugin.u();
            }
        }
    }

    private void resumeLocal() {
        player.a(true);
        if (streamType != 2)
            youboraPlugin.x();
    }

    private void setRemoteVolume(float v) {
        try {
            castSession.setVolume(v);
        } catch (IOException e) {
            Log.e("myLog",e.getMessage());
        }
    }

    private void seekRemote(long val) {
        castSession.getRemoteMediaClient().seek(val, 0);
    }

    private void resumeRemote() {
        if (castSession != null) {
            com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient =
                    castSession.getRemoteMediaClient();
            if (remoteMediaClient != null) {
                if (!remoteMediaClient.isPlaying()) {
                    remoteMediaClient.play();
                    if (streamType != 2)
                        youboraPlugin.u();
                }
            }
        }
    }

    private void syncRemoteVolumeBar(SeekBar volumeSeekBar) {
        double currentVolume = castSession.getVolume();
        volumeSeekBar.setProgress((int)(currentVolume * volumeSeekBar.getMax()));
    }

    private void syncLocalVolumeBar(SeekBar volumeSeekBar) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        volumeSeekBar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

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

    private void setLocalVolume(float value) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC,(int)value,0);
    }

    private void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        // Hide the nav bar and status bar
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private void hideCastOverlay() {
        playerView.f.F.setVisibility(View.GONE);
    }

    private void showCastOverlay() {
        playerView.f.F.setVisibility(View.VISIBLE);
    }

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
            mediaMetadata.putString("com.google.android.gms.cast.metadata.SUBTITLE", streamObject.getTitle());
            mediaMetadata.putString("com.google.android.gms.cast.metadata.TITLE", AppHelper.getChromecastAppName(this));
            if (!streamObject.getCoverUrl().equals(""))
                mediaMetadata.addImage(new com.google.android.gms.common.images.WebImage(Uri.parse(streamObject.getCoverUrl())));
        } else if (getStreamType() == 3 || getStreamType() == 4) {
            mediaMetadata.putString("com.google.android.gms.cast.metadata.TITLE", AppHelper.getChromecastAppName(this));
        }
        com.google.android.gms.cast.TextTrackStyle textTrackStyle = com.google.android.gms.cast.TextTrackStyle.fromSystemSettings(this);
        textTrackStyle.setForegroundColor(Color.YELLOW);
        textTrackStyle.setBackgroundColor(Color.argb(0, 255, 255, 255));
        textTrackStyle.setFontScale( 0.8f);
        textTrackStyle.setEdgeType(1);

        MediaInfo mediaInfo = null;
        if (streamType == 3) {
            MediaInfo.Builder builder = new MediaInfo.Builder(this.getIntent().getData().toString());
            builder.setStreamType(2);
            builder.setContentType("application/dash+xml");
            builder.setMetadata(mediaMetadata);
            builder.setCustomData(buildCustomData());
            builder.setTextTrackStyle(textTrackStyle);
            mediaInfo = builder.build();
        } else {
            MediaInfo.Builder builder = new MediaInfo.Builder(this.getIntent().getData().toString());
            builder.setStreamType(1);
            builder.setContentType("application/dash+xml");
            builder.setMetadata(mediaMetadata);
            builder.setCustomData(buildCustomData());
            builder.setStreamDuration(player.getDuration() * 1000);
            builder.setTextTrackStyle(textTrackStyle);
            mediaInfo = builder.build();
        }
        Log.i("myLog", "URL :"+ this.getIntent().getData().toString());
        return mediaInfo;
    }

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

    private static final CookieManager cookieManager = new CookieManager();

    static {
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    private boolean isTv;
    private String countryCode;
    private int streamType;
    public byte[] offlineKeyId;
    private MovieResponse streamObject;
    private static int progressIntervalMs = 30000;
    private boolean started = false;

    private PlaybackTarget playbackTarget;
    private PlayState playState;

    private WatchTracker resumeStore;
    private boolean resumeCheckPending = true;
    private boolean mediaLoaded = false;

    private Handler mainHandler;
    public CustomSimpleExoPlayerView playerView;
    private f_2.a_2 dataSourceFactory;
    public u player;
    public b.b.a.a.e0.c_2 trackSelector;
    public TrackSelectionHelper analyticsHelper;
    private EventLogger playerEventListener;
    private boolean needsPrepare;

    private boolean playWhenReady;
    private int resumeWindow;
    private long resumePosition;

    private static final k_2 BANDWIDTH_METER = new k_2();
    private b.i.a.b.b.a_2 youboraPlugin;

    private Handler progressHandler;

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

    private long getActiveDuration() {
        switch (playbackTarget) {
            case LOCAL:
                return player.getDuration();
            case REMOTE:
                return castSession.getRemoteMediaClient().getStreamDuration();
        }
        return 0;
    }

    public void seekForward(int seconds) {
        int target = (int) getPosition() + (seconds * 1000);
        if (target > getActiveDuration()) {
            target = (int) getActiveDuration();
        }
        seekTo(target);
    }

    public void seekBack(int seconds) {
        int target = (int) getPosition() - (seconds * 1000);
        if (target < 0)
            target = 0;
        seekTo(target);
    }

    public long getPosition() {
        switch (playbackTarget) {
            case LOCAL:
                return player.g();
            case REMOTE:
                return castSession.getRemoteMediaClient().getApproximateStreamPosition();
        }
        return 0;
    }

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

    private void switchToRemote() {
        playbackTarget = PlaybackTarget.REMOTE;
        pauseLocal();
        hideLoadingView();
        hideCastOverlay();

        castText.setText(castSession.getCastDevice().getFriendlyName());
        videoFrame.setVisibility(View.GONE);
        castText.setVisibility(View.VISIBLE);

        if (playState == PlayState.PLAYING) {
            startCastPlayback(player.g(), true);
        } else if (playState == PlayState.PAUSED) {
            startCastPlayback(player.g(), false);
        }
        updateVolumeBar();
        if (getStreamType() == 3) {
            hideRemoteLoading();
        }
    }

    private void startCastPlayback(final long position, boolean playWhenReady) {
        final com.google.android.gms.cast.framework.media.RemoteMediaClient remoteMediaClient = castSession.getRemoteMediaClient();
        remoteMediaClient.addListener(new com.google.android.gms.cast.framework.media.RemoteMediaClient.Listener() {
            @Override
            public void onQueueStatusUpdated() {
                if (isCastPlaying()) {
                    playState = PlayState.PLAYING;
                    setLocalVolume(0.0f);
                    if (!mediaLoaded) {
                        player.a(buildMediaSource());
                    }
                    seekLocal(position);
                    resumeLocal();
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

    private void switchToLocal() {
        playbackTarget = PlaybackTarget.LOCAL;
        videoFrame.setVisibility(View.VISIBLE);
        castText.setVisibility(View.GONE);
        showLoadingView();
        showCastOverlay();
        setLocalVolume(1.0f);
        updateVolumeBar();
        if(getStreamType() == 3){
            showRemoteLoading();
        }
    }

    private void showLoadingView() {
        playerView.f.E.setVisibility(View.VISIBLE);
    }

    private void hideLoadingView() {
        playerView.f.E.setVisibility(View.GONE);
    }

    private void showRemoteLoading() {
        playerView.f.G.setVisibility(View.VISIBLE);
    }

    private void hideRemoteLoading() {
        playerView.f.G.setVisibility(View.GONE);
    }

    private void seekLocal(long val) {
        player.seekTo(val);
    }

    @SuppressLint("SimpleDateFormat")
    private void showResumeDialog() {
        final long position = resumeStore.getCurrentPosition();
        player.a(false);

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

    private void seekAndResume(long position) {
        seekLocal(position);
        resumeLocal();
        if (streamType == 1)
            startProgressUpdates();
    }

    Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            saveProgress();
            progressHandler.postDelayed(this, progressIntervalMs);
        }
    };

    private void startProgressUpdates() {
        resumeStore.start(player.g(), player.getDuration());
        progressHandler.postDelayed(progressRunnable, progressIntervalMs);
    }

    private void stopProgressUpdates() {
        resumeStore.stop(getPosition());
        progressHandler.removeCallbacks(progressRunnable);
    }


    private void initResumeStore(String countryCode) {
        try {
            resumeStore = new WatchTracker(this, streamObject.getDownloadJson(), countryCode);
        } catch (JSONException ex) {
        }
        progressHandler = new Handler(Looper.getMainLooper());
    }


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

    private b.b.a.a.c0.h_2 buildMediaSource() {
        Uri[] uris = getUris();
        String[] extensions = getExtensions();
        b.b.a.a.c0.h_2[] mediaSources = new b.b.a.a.c0.h_2[uris.length];
        for (int i = 0; i < uris.length; i++) {
            mediaSources[i] = createMediaSource(uris[i], extensions[i]);
        }
        return mediaSources.length == 1 ? mediaSources[0] : new b.b.a.a.c0.d_2(mediaSources);
    }

    private static final String COM_GOOGLE_ANDROID_EXOPLAYER_DEMO_ACTION_VIEW_LIST =
            "com.google.android.exoplayer.demo.action.VIEW_LIST";

    private static final String COM_GOOGLE_ANDROID_EXOPLAYER_DEMO_ACTION_VIEW =
            "com.google.android.exoplayer.demo.action.VIEW";
    private static final String EXTENSION_EXTRA = "extension";


    private static final String EXTENSION_LIST_EXTRA = "extension_list";
    private static final String URI_LIST_EXTRA = "uri_list";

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

    private Map<String, Object> getDeviceInfo() {
        Map<String, Object> deviceInfo = new HashMap<String, Object>(1);
            deviceInfo.put("id", (AppHelper.isAtvDevice(this)) ? "Android TV" : "Android");
        return deviceInfo;
    }

    private Map<String, Object> getExtraParams() {
        Map<String, Object> extraParams = new HashMap<String, Object>(10);
        extraParams.put("param1", partnerCode);
        extraParams.put("param2", streamObject.getMonitoringInfo());
        return extraParams;
    }

    private Map<String, Object> getMediaParams() {
        Map<String, Object> mediaParams = new HashMap<String, Object>(5);
        mediaParams.put("isLive", streamType == 3);
        mediaParams.put("title", streamObject.getTitle());
        mediaParams.put("cdn", "ZATTOOEU");
        return mediaParams;
    }

    private Map<String, Object> getYouboraOptions() {
        Map<String, Object> options = YouboraConfig.getOptions(this);
        options.put("username", streamObject.getCstId());
        options.put("properties", getPropertiesParams());
        options.put("media", getMediaParams());
        options.put("device", getDeviceInfo());
        options.put("extraParams", getExtraParams());
        return options;
    }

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
    b.i.a.c.e.d_2.a(5);
    if (youboraPlugin != null) {
        youboraPlugin.z();
    }
    youboraPlugin = new b.i.a.b.b.a_2(getYouboraOptions());
    youboraPlugin.a(new b.i.a.b.b.a_2.b_2() {
        @Override
        public void a(b.i.a.b.b.a_2 plugin, int windowIndex) {
            if (getUris().length > windowIndex) {
                Map<String, Object> mediaMap = new HashMap<String, Object>();
                Map<String, Object> video = new HashMap<String, Object>();
                video.put("resource", getUris()[windowIndex].toString());
                video.put("title", getNames()[windowIndex]);
                mediaMap.put("media", video);
                plugin.a(mediaMap);
            }
            Log.d("PlayerActivity", "onExoplayerWindowChanged: " + windowIndex);
        }
    });
    youboraPlugin.a(player);
    youboraPlugin.a(BANDWIDTH_METER);
}

    public void finishPlayback() {
        if (streamType == 1) {
            stopProgressUpdates();
        }
        if (streamType != 2) {
            if (playbackTarget == PlaybackTarget.REMOTE)
                castContext.getSessionManager().removeSessionManagerListener(sessionListener, com.google.android.gms.cast.framework.CastSession.class);

            youboraPlugin.z();
        }
        this.finish();
    }

    private void initPlayer() {
        Intent intent = getIntent();
        if (player == null) {
            UUID drmSchemeUuid = b.b.a.a.b_2.c;
            b.b.a.a.y.d_2<g_2> drmSessionManager = null;
            if (drmSchemeUuid != null) {
                String drmLicenseUrl = streamObject.getLicenseUrl();
                String[] keyRequestPropertiesArray = intent.getStringArrayExtra(DRM_KEY_REQUEST_PROPERTIES);
                Map<String, String> keyRequestProperties;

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
                } catch (m_2 e) {
                    int errorStringId = StringIds.error_drm_unknown;
                    if (b.b.a.a.g0.u.a < 18) {
                        errorStringId = StringIds.error_drm_not_supported;
                    } else if (e.a == 1) {
                        errorStringId = StringIds.error_drm_unsupported_scheme;
                    }
                    showMessage(errorStringId);
                    return;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (b.b.a.a.y.c_2.a_2 e) {
                    e.printStackTrace();
                }
            }
            b.b.a.a.e0.a_2.a_3 trackSelectionFactory = new b.b.a.a.e0.a_2.a_3(BANDWIDTH_METER, Integer.MAX_VALUE,
                    10000,
                    25000,
                    25000,
                    0.75f
            );

            trackSelector =
                    new b.b.a.a.e0.c_2(trackSelectionFactory);

            AppHelper.toBibliographicCode(AppHelper.toLocale(this.language).getISO3Language());

            b.b.a.a.e0.c_2.a_2 trackSelectionParams =
                    new b.b.a.a.e0.c_2.a_2(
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

            trackSelector.a(trackSelectionParams);

            analyticsHelper = new TrackSelectionHelper(trackSelector, trackSelectionFactory, this);

            player = b.b.a.a.f_2.a(this, trackSelector, new b.b.a.a.c_2(), drmSessionManager, 0);
            player.a((b.b.a.a.e_2.a_2) this);
            playerEventListener = new EventLogger(trackSelector);
            player.a((b.b.a.a.e_2.a_2) playerEventListener);
            player.a((b.b.a.a.w.c_2) playerEventListener);
            player.a((b.b.a.a.h0.e_2) playerEventListener);
            player.a((b.b.a.a.h0.e_2) this);
            player.a((b.b.a.a.b0.f_2.a_2) playerEventListener);
            playerView.setPlayer(player);
            player.a(playWhenReady);
            needsPrepare = true;
            if (streamType != 2)
                initYoubora();
        }
        if (needsPrepare) {
            // waits for the storage permission when it still has to be requested
            boolean needsPermission = b.b.a.a.g0.u.a(this, getUris());

            if (needsPermission) {
                return;
            }

            boolean haveResumePosition = resumeWindow != -1;
            if (haveResumePosition) {
                player.a(resumeWindow, resumePosition);
            }
            player.a(buildMediaSource(), !haveResumePosition, false);
            needsPrepare = false;
            updateTrackButtons();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            if (streamType != 2)
                youboraPlugin.z();
            playWhenReady = player.a();
            saveResumeState();
            player.release();
            player = null;
            trackSelector = null;
            analyticsHelper = null;
            playerEventListener = null;
        }
    }

    private static final String DRM_KEY_REQUEST_PROPERTIES = "drm_key_request_properties";

    private static final String USER_AGENT = "StreamViewer2";

    private b.b.a.a.f0.q.c_2 buildHttpDataSourceFactory(boolean useBandwidthMeter) {
        k_2 bandwidthMeter = useBandwidthMeter ? BANDWIDTH_METER : null;
        String userAgent = b.b.a.a.g0.u.a(this, USER_AGENT);
        return new o(userAgent, bandwidthMeter);
    }

    private f_2.a_2 buildDataSourceFactory(boolean useBandwidthMeter) {
        k_2 bandwidthMeter = useBandwidthMeter ? BANDWIDTH_METER : null;
        return new b.b.a.a.f0.m_2(this, bandwidthMeter,
                buildHttpDataSourceFactory(useBandwidthMeter));
    }

    public int getStreamType() {
        return this.streamType;
    }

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

    @Override
    public void onNewIntent(Intent intent) {
        releasePlayer();
        playWhenReady = true;
        resetPlaybackPosition();
        setIntent(intent);
    }

    @Override
    public void onStart() {
        started = true;
        super.onStart();

        if (b.b.a.a.g0.u.a > 23) {
            initPlayer();
        }
    }

    @Override
    public void onResume() {
        started = true;
        if (b.b.a.a.g0.u.a <= 23 || player == null) {
            initPlayer();
        }
        if(!AppHelper.isAtvDevice(this)) {
            castSession = sessionManager.getCurrentCastSession();
            sessionManager.addSessionManagerListener(sessionListener, com.google.android.gms.cast.framework.CastSession.class);
            castContext.getSessionManager().addSessionManagerListener(sessionListener, com.google.android.gms.cast.framework.CastSession.class);
        }
        if (streamType != 2)
            youboraPlugin.x();
        super.onResume();
    }

    @Override
    public void onPause() {
        if (b.b.a.a.g0.u.a <= 23) {
            releasePlayer();
        }
        if(!AppHelper.isAtvDevice(this))
            sessionManager.removeSessionManagerListener(sessionListener, com.google.android.gms.cast.framework.CastSession.class);
        super.onPause();
    }

    @Override
    public void onStop() {
        started = false;
        super.onStop();
        if (b.b.a.a.g0.u.a > 23) {
            releasePlayer();
        }
        if (streamType != 2)
            youboraPlugin.u();
    }

    @Override
    protected void onDestroy() {
        started = false;
        super.onDestroy();
        if (!AppHelper.isAtvDevice(this) && this.castContext.getSessionManager() != null) {
            this.castContext.getSessionManager().endCurrentSession(true);
        }

    }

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
            playerView.c();
        }
        // If the event was not handled then see if the player view can handle it as a media key
        // event.
        return super.dispatchKeyEvent(event) || playerView.a(event);
    }

    @Override
    public void onBackPressed() {
        if (playerView.b()) {
            playerView.a();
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
    public void k() {
        if(playbackTarget == PlaybackTarget.REMOTE && getStreamType() != 3)
            seekRemote(player.g());
        if (needsPrepare) {
            saveResumeState();
        }
    }

    // Player.EventListener implementation

    @Override
    public void a(boolean playWhenReady, int playbackState) {
        // 3 is the ready state, 4 the ended state
        if (playbackState != 4 && playbackState == 3) {
            maybeShowResume();
            resumeCheckPending = false;
        }
        updateTrackButtons();
    }

    @Override
    public void a(b.b.a.a.d_2 e) {
        String errorString = null;
        // type 1 is a renderer error
        if (e.a == 1) {
            Exception cause = e.a();
            if (cause instanceof b.b.a.a.a0.b_2.a_2) {
                b.b.a.a.a0.b_2.a_2 decoderInitializationException =
                        (b.b.a.a.a0.b_2.a_2) cause;
                if (decoderInitializationException.c == null) {
                    if (decoderInitializationException.getCause() instanceof b.b.a.a.a0.d_2.c_2) {
                        errorString = getString(StringIds.error_querying_decoders);
                    } else if (decoderInitializationException.b_4) {
                        errorString = getString(StringIds.error_no_secure_decoder,
                                decoderInitializationException.a);
                    } else {
                        errorString = getString(StringIds.error_no_decoder,
                                decoderInitializationException.a);
                    }
                } else {
                    errorString = getString(StringIds.error_instantiating_decoder,
                            decoderInitializationException.c);
                }
            }
        }
        if (errorString != null) {
            showToast(errorString);
        }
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
    public void a(int width, int height, int unappliedRotationDegrees,
                                   float pixelWidthHeightRatio) {
    }

    @Override
    public void a(Surface surface) {
        onVideoSurfaceReady();
    }

    public void onVideoSurfaceReady() {
    }

    @Override
    public void a(b.b.a.a.c0.m_2 trackGroups, b.b.a.a.e0.h_2 trackSelections) {
        updateTrackButtons();
        b.b.a.a.e0.e_2.a_2 mappedTrackInfo = trackSelector.b();
        if (mappedTrackInfo != null) {
            // renderer 2 is video, 1 is audio; support value 1 means unsupported tracks
            if (mappedTrackInfo.c(2) == 1) {
                showMessage(StringIds.error_unsupported_video);
            }
            if (mappedTrackInfo.c(1) == 1) {
                showMessage(StringIds.error_unsupported_audio);
            }
        }
    }

    @Override
    public void a(int droppedFrames, long elapsedMs) {
    }

    @Override
    public void a(j_2 format) {
    }

    @Override
    public void a(v timeline, Object manifest) {
    }

    @Override
    public void a(b.b.a.a.x.d_2 counters) {
    }

    @Override
    public void a(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
    }

    @Override
    public void b(b.b.a.a.x.d_2 counters) {
    }

    @Override
    public void b(boolean isLoading) {
    }

    @Override
    public void e(int reason) {
    }

    private void updateTrackButtons() {
        if (player == null) {
            return;
        }

        final b.b.a.a.e0.e_2.a_2 trackInfo = trackSelector.b();
        if (trackInfo == null) {
            return;
        }

        for (int i = 0; i < trackInfo.a; i++) {
            b.b.a.a.c0.m_2 trackGroups = trackInfo.b(i);
            if (trackGroups.a != 0) {
                final Button onButton = new Button(this);
                int label;
                // renderer types: 1 audio, 2 video, 3 text
                switch (player.a(i)) {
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

    private b.b.a.a.y.d_2<g_2> createDrmSession(UUID uuid,
                                                                     String licenseUrl, Map<String, String> keyRequestPropertiesMap) throws m_2 {
        if (b.b.a.a.g0.u.a < 18) {
            return  null;
        }
        b.b.a.a.y.i_2 drmCallback =
                new b.b.a.a.y.i_2(licenseUrl, buildHttpDataSourceFactory(false),
                        keyRequestPropertiesMap);
        return new b.b.a.a.y.a_2<g_2>(uuid,
                b.b.a.a.y.h_2.a(uuid), drmCallback, null, mainHandler, playerEventListener);
    }

    private b.b.a.a.y.d_2<g_2> createOfflineDrmSession(UUID uuid,
                                                                     String licenseUrl, Map<String, String> keyRequestPropertiesMap) throws m_2, IOException, b.b.a.a.y.c_2.a_2, InterruptedException {
            b.b.a.a.y.i_2 drmCallback = new b.b.a.a.y.i_2(licenseUrl, buildHttpDataSourceFactory(false),
                    keyRequestPropertiesMap);
            b.b.a.a.y.a_2<g_2> offlineDrmSession = new b.b.a.a.y.a_2<g_2>(uuid,
                    b.b.a.a.y.h_2.a(uuid), drmCallback, null, mainHandler, playerEventListener);
            b.b.a.a.y.l_2<g_2> drmOfflineManager = b.b.a.a.y.l_2.a(drmCallback, null);
            Pair<Long, Long> offlineKeySetStatus = drmOfflineManager.a(offlineKeyId);
            if (offlineKeySetStatus.first <= 0L) {
                ToastTask task = new ToastTask(this);
                task.execute(getString(StringIds.license_out_of_date));
                finishPlayback();
            }
            offlineDrmSession.a(1, offlineKeyId);
        return offlineDrmSession;
    }

    private b.b.a.a.c0.h_2 createMediaSource(Uri uri, String extension) {
        int type = b.b.a.a.g0.u.d(!TextUtils.isEmpty(extension) ? "." + extension
                : uri.getLastPathSegment());
        switch (type) {
            case 0:
                return new b.b.a.a.c0.p.c_2(uri, buildDataSourceFactory(false),
                        new b.b.a.a.c0.p.f_2.a_2(dataSourceFactory), mainHandler, playerEventListener);
            case 1:
                return new b.b.a.a.c0.r.d_2(uri, buildDataSourceFactory(false),
                        new b.b.a.a.c0.r.a_2.a_3(dataSourceFactory), mainHandler, playerEventListener);
            case 2:
                return new b.b.a.a.c0.q.e_2(uri, dataSourceFactory, mainHandler,
                        playerEventListener);
            case 3:
                return new b.b.a.a.c0.f_2(uri, dataSourceFactory,
                        new b.b.a.a.z.c_2(), mainHandler, playerEventListener);
            default: {
                throw new IllegalStateException("Unsupported type: " + type);
            }
        }
    }

    private static boolean isBehindLiveWindow(b.b.a.a.d_2 e) {
        // type 0 is a source error
        if (e.a != 0) {
            return false;
        }
        Throwable cause = e.b();
        while (cause != null) {
            if (cause instanceof b.b.a.a.c0.b_2) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    private void resetPlaybackPosition() {
        resumeWindow = -1;
        resumePosition = -9223372036854775807L;
    }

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
        if (!isResumeDialogDisplayed && streamType == 1) {
            startProgressUpdates();
        }
    }

    private void saveResumeState() {
        resumeWindow = player.c();
        resumePosition = player.b() ? Math.max(0, player.g())
                : -9223372036854775807L;
    }

    private void saveProgress() {
        try {
            this.resumeStore.updatePosition(getPosition());
        } catch (Exception ignored) {}
    }
}
