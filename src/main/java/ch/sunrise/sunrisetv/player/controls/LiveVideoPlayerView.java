/*
 * Live-TV control overlay. It inflates the control layout into the player, wires the buttons and
 * seek bar to a PlayerController, and shows or hides the controls with shared fade animations and
 * a four-second auto-hide. The controller drives it through the PlayerView methods to report
 * progress, playback status, loading and errors. Showing or hiding the controls also notifies the
 * ChannelArrowListener. createControlView runs inside the superclass constructor while controller
 * is still null, so setController is where the listeners are really attached; the seek bar gets
 * its listener only there.
 */
package ch.sunrise.sunrisetv.player.controls;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.player.view.ChannelArrowListener;
import ch.sunrise.sunrisetv.player.view.ControlsVisibilityListener;
import ch.sunrise.sunrisetv.player.view.PlayerController;
import ch.sunrise.sunrisetv.prefs.DisplayUtils;

public class LiveVideoPlayerView extends BasePlayerView implements ControlsVisibilityListener {

    private TextView errorView;
    private ImageView thumbnailView;
    private FrameLayout topControls;
    private View bottomControls;
    private View playButton;
    private View loadingIndicator;
    private ImageView previousButton;
    private ImageView nextButton;
    private TextView progressText;
    private SeekBar seekBar;
    private TextView titleView;
    private View overlayContainer;
    private View background;
    private ImageButton fullscreenButton;
    /**
     * Assigned after super(), so it is still null while createControlView runs.
     */
    private ChannelArrowListener arrowListener;

    /**
     * One instance of each animation is started on all five control views at once.
     */
    private Animation fadeInAnimation;
    private Animation fadeOutAnimation;

    public LiveVideoPlayerView(@NonNull Context context, ChannelArrowListener arrowListener) {
        super(context);

        this.arrowListener = arrowListener;
        initAnimations();
    }

    /**
     * Runs after super(), so both animations are null during createControlView.
     */
    private void initAnimations() {
        fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.control_fade_in);
        fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Controls become visible as the fade-in begins, so the fade can actually be seen.
                setVideoControlVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {}

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.control_fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                // Controls are hidden only when the fade-out ends, so they stay rendered while
                // fading.
                setVideoControlVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
    }

    protected View createControlView(@NonNull Context context, @NonNull ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns parent rather than the layout root. The lookups
        // below therefore search the whole player view, and BasePlayerView adds its debug overlay
        // to it.
        View controlView = inflater.inflate(R.layout.video_control_view_live, parent, true);

        fullscreenButton = controlView.findViewById(R.id.video_player_fullscreen_ib);
        // controller is null at this point; setController registers the listener again.
        fullscreenButton.setOnClickListener(controller);

        thumbnailView = controlView.findViewById(R.id.video_player_image_view);
        thumbnailView.setImageResource(R.drawable.bg_video);
        // Returning true consumes touches while the thumbnail is visible, so they stop at the
        // thumbnail; once it is gone, touches pass through.
        thumbnailView.setOnTouchListener((v, event) -> thumbnailView.getVisibility() == VISIBLE);

        topControls = controlView.findViewById(R.id.video_player_controls_top);
        titleView = controlView.findViewById(R.id.video_player_title_tv);

        bottomControls = controlView.findViewById(R.id.video_player_controls_bottom);
        loadingIndicator = controlView.findViewById(R.id.video_player_loading_indicator);
        progressText = controlView.findViewById(R.id.video_player_progress_tv);
        seekBar = controlView.findViewById(R.id.video_player_seek_bar);
        TextView remainingText = controlView.findViewById(R.id.video_player_remaining_tv);

        playButton = controlView.findViewById(R.id.video_overlay_play_btn);
        // Kept hidden until showControls starts the fade-in, which makes it visible.
        playButton.setVisibility(View.GONE);
        playButton.setOnClickListener(controller);

        previousButton = controlView.findViewById(R.id.video_player_previous_asset_ib);
        previousButton.setOnClickListener(controller);

        nextButton = controlView.findViewById(R.id.video_player_next_asset_ib);
        nextButton.setOnClickListener(controller);

        overlayContainer = controlView.findViewById(R.id.video_player_overlay_container);
        background = controlView.findViewById(R.id.video_player_background);
        errorView = controlView.findViewById(R.id.video_overlay_error_tv);

        progressText.setText(R.string.videoplayer_status_live);
        // Only the status text is used for progress; updateProgress ignores remaining time.
        remainingText.setVisibility(GONE);

        // Selected marks the playing state, matching setPlaybackStatus(PLAYING).
        playButton.setSelected(true);

        return controlView;
    }

    @Override
    public void showLoading() {
        loadingIndicator.setVisibility(VISIBLE);
    }

    @Override
    public void hideFullscreenButton() {
        fullscreenButton.setVisibility(INVISIBLE);
    }

    @Override
    public void showControls(boolean autoHide) {
        // isLoading doubles as the visibility flag that isControlsVisible reports.
        isLoading = true;

        topControls.startAnimation(fadeInAnimation);

        // Brought to front so the bottom bar draws above any overlapping siblings.
        bottomControls.bringToFront();
        bottomControls.startAnimation(fadeInAnimation);

        previousButton.startAnimation(fadeInAnimation);
        nextButton.startAnimation(fadeInAnimation);
        playButton.startAnimation(fadeInAnimation);

        if (autoHide) {
            // The controls hide again after four seconds unless cancelHideControls runs or another
            // schedule call restarts the timer.
            scheduleHideControls();
        }

        arrowListener.onInfoToggled(true);
    }

    @Override
    public void hideControls(boolean animated) {
        isLoading = false;

        if (animated) {
            // topControls stands in for all five views: if it is already hidden, no fade-out runs
            // and every view is set invisible directly.
            if (topControls.getVisibility() == VISIBLE) {
                topControls.startAnimation(fadeOutAnimation);
                bottomControls.startAnimation(fadeOutAnimation);
                playButton.startAnimation(fadeOutAnimation);
                nextButton.startAnimation(fadeOutAnimation);
                previousButton.startAnimation(fadeOutAnimation);
            } else {
                setVideoControlVisibility(INVISIBLE);
            }
        } else {
            setVideoControlVisibility(INVISIBLE);
        }

        arrowListener.onInfoToggled(false);
    }

    @Override
    public void showFullscreenButton() {
        fullscreenButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLoading() {
        loadingIndicator.setVisibility(View.GONE);
    }

    @Override
    public int getMaxProgress() {
        return seekBar.getMax();
    }

    @Override
    public int getProgress() {
        return seekBar.getProgress();
    }

    @Override
    public int getSecondaryProgress() {
        return seekBar.getSecondaryProgress();
    }

    @Override
    public void hideError() {
        errorView.setVisibility(View.GONE);
    }

    public void setController(PlayerController controller) {
        this.controller = controller;

        // Re-registers the listeners that received a null controller during construction.
        fullscreenButton.setOnClickListener(this.controller);
        playButton.setOnClickListener(this.controller);
        previousButton.setOnClickListener(this.controller);
        nextButton.setOnClickListener(this.controller);

        seekBar.setOnSeekBarChangeListener(this.controller);
    }

    @Override
    public void setMaxProgress(int max) {
        seekBar.setMax(max);
    }

    @Override
    public void setPlaybackStatus(PlaybackStatus status) {
        switch (status) {
            case IDLE:
                // IDLE leaves the view unchanged.
                break;
            case READY:
                // Clears the overlay tint that setThumbnail applies.
                overlayContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
                break;
            case PLAYING:
                playButton.setSelected(true);
                break;
            case PAUSED:
            case STOPPED:
                playButton.setSelected(false);
                break;
        }
    }

    @Override
    public void setProgress(int progress) {
        seekBar.setProgress(progress);
    }

    @Override
    public void setSecondaryProgress(int progress) {
        seekBar.setSecondaryProgress(progress);
    }

    @Override
    protected void setVideoControlVisibility(int videoControlVisibility) {
        topControls.setVisibility(videoControlVisibility);
        bottomControls.setVisibility(videoControlVisibility);
        previousButton.setVisibility(videoControlVisibility);
        nextButton.setVisibility(videoControlVisibility);
        playButton.setVisibility(videoControlVisibility);
    }

    @Override
    public void setVideoTitle(String title) {
        titleView.setText(title);
    }

    public void setLiveVisible(boolean liveVisible) {
        // Only swaps the previous button's icon between two arrow drawables.
        previousButton.setImageResource(liveVisible ? R.drawable.ic_channel_up_arrow : R.drawable.ic_channel_up_arrow_40);
    }

    public void setBackgroundVisible(boolean visible) {
        background.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setThumbnailVisible(boolean visible) {
        thumbnailView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        // The fullscreen flag is kept in the button's selected state, which isFullscreen and
        // isSwipeEnabled read. It is updated even when the margin work below is skipped.
        fullscreenButton.setSelected(fullscreen);
        // Margins need an Activity for display metrics, and nothing is adjusted until a controller
        // is set.
        if (controller == null || !(getContext() instanceof Activity)) {
            return;
        }

        Activity activity = (Activity) getContext();
        if (fullscreen) {
            if (isTablet) {
                // On tablets only the bottom bar moves, by a bottom margin from PlayerLayoutUtils.
                final int topMargin = PlayerLayoutUtils.getPortraitTopMargin(activity);
                DisplayUtils.setMargins(bottomControls, 0, 0, 0, topMargin);
            } else {
                final int sideMargin = PlayerLayoutUtils.getLandscapeSideMargin(activity);
                final boolean reverseLandscape = DisplayUtils.isReverseLandscape(activity);

                // Example: with a side margin of 48, reverse landscape gives left 48 and right 0,
                // while normal landscape gives left 0 and right 48. The next button takes only the
                // right margin and the previous button only the left.
                int leftMargin = (reverseLandscape) ? sideMargin : 0;
                final int rightMargin = (reverseLandscape) ? 0 : sideMargin;

                DisplayUtils.setMargins(topControls, leftMargin, 0, rightMargin, 0);
                DisplayUtils.setMargins(bottomControls, leftMargin, 0, rightMargin, 0);
                DisplayUtils.setMargins(nextButton, 0, 0, rightMargin, 0);
                DisplayUtils.setMargins(previousButton, leftMargin, 0, 0, 0);
            }
        } else {
            // Leaving fullscreen sets to zero the same margins that entering set.
            if (isTablet) {
                DisplayUtils.setMargins(bottomControls, 0, 0, 0, 0);
            } else {
                DisplayUtils.setMargins(nextButton, 0, 0, 0, 0);
                DisplayUtils.setMargins(previousButton, 0, 0, 0, 0);
                DisplayUtils.setMargins(topControls, 0, 0, 0, 0);
                DisplayUtils.setMargins(bottomControls, 0, 0, 0, 0);
            }
        }
    }

    @Override
    public void cancelHideControls() {
        handler.removeCallbacks(hideControlsRunnable);
    }

    @Override
    public boolean isFullscreen() {
        return fullscreenButton.isSelected();
    }

    @Override
    public void updateProgress(String durationText, int progress, final String unusedRemainingText) {
        // The remaining-time argument is ignored; only the status text and seek position change.
        progressText.setText(durationText);
        seekBar.setProgress(progress);
    }

    @Override
    public void scheduleHideControls() {
        handler.removeCallbacks(hideControlsRunnable);
        // Removing first keeps at most one auto-hide pending. After 4000 ms, hideControlsRunnable
        // fades the controls out unless a Cast session is connected.
        handler.postDelayed(hideControlsRunnable, 4000);
    }

    @Override
    public void setThumbnail(String imageUrl) {
        // Showing a thumbnail also tints the overlay; setPlaybackStatus(READY) clears the tint
        // again.
        if (thumbnailView.getVisibility() != VISIBLE) {
            thumbnailView.setVisibility(VISIBLE);
        }

        int backgroundColor = ContextCompat.getColor(getContext(), R.color.sunrise_overlay_violett_70p);
        overlayContainer.setBackgroundColor(backgroundColor);
        RequestCreator creator = Picasso.with(getContext()).load(imageUrl);

        // bg_video is shown while the image loads and if the URL fails to load.
        creator.placeholder(R.drawable.bg_video);
        creator.error(R.drawable.bg_video);
        creator.into(thumbnailView);
    }

    @Override
    public void showErrorWithIcon(int messageRes, int iconRes) {
        showError(messageRes);
        // Only a top drawable is set; the zeros leave the other three sides empty.
        errorView.setCompoundDrawablesWithIntrinsicBounds(0, iconRes, 0, 0);
    }

    @Override
    public void setFullscreenVisible(boolean fullscreenVisible) {
        // Only swaps the next button's icon between two arrow drawables.
        nextButton.setImageResource(fullscreenVisible ? R.drawable.ic_channel_down_arrow : R.drawable.ic_channel_down_arrow_40);
    }

    @Override
    public void setControlsEnabled(boolean enabled) {
        // Only the seek bar is enabled or disabled; the buttons stay clickable.
        seekBar.setEnabled(enabled);
    }

    @Override
    public void setPlayButtonActive(boolean active) {
        playButton.setActivated(active);
    }

    @Override
    public void resetControls() {
        // Cancels any pending auto-hide but leaves the controls' visibility as it is.
        cancelHideControls();
        progressText.setText(R.string.videoplayer_status_live);
    }

    @Override
    public void prepareChannelSwitch() {
        hideError();
        // From here isPlaybackPending reports true until hideLoading runs or an error is shown.
        showLoading();
    }

    @Override
    public boolean isSwipeEnabled() {
        // Swipe gestures are allowed only in fullscreen.
        return isFullscreen();
    }

    @Override
    public boolean isPlaybackPending() {
        // Pending state is read straight from the loading spinner's visibility.
        return loadingIndicator.getVisibility() == VISIBLE;
    }

    private void showError(int errorRes) {
        errorView.setText(errorRes);
        errorView.setVisibility(VISIBLE);
        playButton.setVisibility(View.GONE);

        hideLoading();

        // Stops controls from fading in over the error. removeCallbacksAndMessages(null) drops
        // every pending callback and message on this view's handler, including the auto-hide.
        fadeInAnimation.cancel();
        handler.removeCallbacksAndMessages(null);
    }
}
