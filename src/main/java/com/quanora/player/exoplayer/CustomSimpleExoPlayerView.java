/*
 * Shows a SimpleExoPlayer's video with a playback controller over it. The constructor creates the
 * surface and the controller and starts with the controller hidden. The surface goes into a
 * content frame at once for views built in code, or in onFinishInflate once the XML children
 * exist. setPlayer attaches the surface and a state listener, and each state change updates the
 * buffering indicator. maybeShowController decides the controller's visibility and timeout on
 * state changes, touches and explicit show requests.
 */
package com.quanora.player.exoplayer;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.quanora.player.R;

/**
 * The view of the player: the video (a SurfaceView in the content frame, the AspectRatioFrameLayout child of
 * the layout or one of its own) and, over it, the playback controller with the loading indicator, the cast
 * overlay and the loading indicator of the remote (cast) playback. A touch toggles the controller; the controller
 * stays shown while playback is paused, buffering, idle or ended.
 */
public class CustomSimpleExoPlayerView extends FrameLayout {

    /**
     * The playback controller with its overlays.
     */
    public static class Controller extends PlaybackControlView {

        /** Shown while the local player buffers. */
        public final View loadingView;

        /** The cast button, shown while the playback is local. */
        public final View castOverlay;

        /** Loading indicator of the remote playback of live streams. */
        public final View remoteLoadingView;

        public Controller(Context context) {
            super(context);
            // Centered over the video; componentListener makes it visible only in STATE_BUFFERING.
            loadingView = new ProgressBar(context);
            loadingView.setId(R.id.loading_indicator);
            loadingView.setVisibility(GONE);
            addView(loadingView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

            // The cast button is a MediaRouteButton with the app's own cast drawable, placed in
            // the top end corner.
            MediaRouteButton castButton = new MediaRouteButton(context);
            castButton.setId(R.id.media_route_button);
            castButton.setRemoteIndicatorDrawable(context.getResources().getDrawable(R.drawable.vod_cast_button));
            castButton.setContentDescription(context.getString(R.string.mr_button_content_description));
            castOverlay = castButton;
            addView(castOverlay, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));

            // A small-style spinner in the top start corner, which starts hidden.
            remoteLoadingView = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            remoteLoadingView.setVisibility(GONE);
            addView(remoteLoadingView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        }
    }

    public final Controller controller;

    private final SurfaceView surfaceView;
    private AspectRatioFrameLayout contentFrame;
    private SimpleExoPlayer player;

    /**
     * Registered on the current player by setPlayer and removed from it when the player changes.
     */
    private final ExoPlayer.EventListener componentListener = new ExoPlayer.EventListener() {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            controller.loadingView.setVisibility(playbackState == ExoPlayer.STATE_BUFFERING ? VISIBLE : GONE);
            // Not forced, so a hidden controller stays hidden unless the new state keeps it shown
            // with no timeout.
            maybeShowController(false);
        }
    };

    public CustomSimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public CustomSimpleExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomSimpleExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        surfaceView = new SurfaceView(context);
        controller = new Controller(context);
        addView(controller, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Starts hidden; a touch, showController or a state that keeps it shown brings it up.
        controller.hide();
        // Views built in code get no onFinishInflate call, so their frame is set up now. Inflated
        // views wait for onFinishInflate so that an AspectRatioFrameLayout child from the layout
        // can be reused.
        if (attrs == null) {
            setUpContentFrame();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setUpContentFrame();
    }

    /**
     * Puts the video surface into the content frame of the layout (or into one of its own) under the controller.
     */
    private void setUpContentFrame() {
        // Guards against a second setup, which would add the surface again while it already has a
        // parent and make addView throw.
        if (contentFrame != null) {
            return;
        }
        // Takes the first AspectRatioFrameLayout child from the layout, if there is one.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AspectRatioFrameLayout) {
                contentFrame = (AspectRatioFrameLayout) getChildAt(i);
                break;
            }
        }
        if (contentFrame == null) {
            contentFrame = new AspectRatioFrameLayout(getContext());
            contentFrame.setId(R.id.exo_content_frame);
            // Index 0 puts the created frame below every other child.
            addView(contentFrame, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }
        // Index 0 keeps the surface behind any other views the frame already holds.
        contentFrame.addView(surfaceView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Inflated children are added after the constructor added the controller, so this lifts
        // the controller back above them and above the video.
        controller.bringToFront();
    }

    public void setPlayer(SimpleExoPlayer player) {
        // With the same player, this returns early so componentListener is not registered twice.
        if (this.player == player) {
            return;
        }
        if (this.player != null) {
            // The old player is detached from the listener and the surface first, so it no longer
            // drives this view or renders into it.
            this.player.removeListener(componentListener);
            this.player.clearVideoSurface();
        }
        this.player = player;
        controller.setPlayer(player);
        if (player != null) {
            player.setVideoSurfaceView(surfaceView);
            player.addListener(componentListener);
            maybeShowController(false);
        } else {
            // With no player the controller is hidden, and onTouchEvent ignores touches.
            hideController();
        }
    }

    public void setControllerVisibilityListener(PlaybackControlView.VisibilityListener listener) {
        controller.setVisibilityListener(listener);
    }

    public void showController() {
        maybeShowController(true);
    }

    public void hideController() {
        controller.hide();
    }

    public boolean isControllerVisible() {
        return controller.isVisible();
    }

    /**
     * Handles a media key (play/pause, fast forward, rewind) on the player.
     *
     * @return whether the key was a handled media key
     */
    public boolean dispatchMediaKeyEvent(KeyEvent event) {
        return controller.dispatchMediaKeyEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is consumed. With no player even ACTION_DOWN is declined, so the touch
        // passes on to views below.
        if (player == null || ev.getActionMasked() != MotionEvent.ACTION_DOWN) {
            return false;
        }
        // Each tap toggles the controller: a visible one hides, and a hidden one is forced to
        // show.
        if (controller.isVisible()) {
            controller.hide();
        } else {
            maybeShowController(true);
        }
        return true;
    }

    private void maybeShowController(boolean isForced) {
        if (player == null) {
            return;
        }
        int state = player.getPlaybackState();
        // Paused (playWhenReady false), buffering, idle or ended keeps the controller up with no
        // timeout.
        boolean showIndefinitely = state == ExoPlayer.STATE_IDLE || state == ExoPlayer.STATE_ENDED
                || state == ExoPlayer.STATE_BUFFERING || !player.getPlayWhenReady();
        // A timeout of 0 or less means the controller was pinned, so it is shown again below and
        // the timeout set next takes effect.
        boolean wasShowingIndefinitely = controller.isVisible() && controller.getShowTimeoutMs() <= 0;
        // Example: while paused the timeout is 0. Once the player is READY with playWhenReady
        // true, the timeout becomes DEFAULT_SHOW_TIMEOUT_MS, and because the controller was
        // pinned, show() applies it so the controller hides after that time.
        controller.setShowTimeoutMs(showIndefinitely ? 0 : PlaybackControlView.DEFAULT_SHOW_TIMEOUT_MS);
        // Otherwise a state change leaves a hidden controller hidden, and only a forced call shows
        // it.
        if (isForced || showIndefinitely || wasShowingIndefinitely) {
            controller.show();
        }
    }
}
