/*
 * Implements the on-demand player overlay: it inflates top and bottom control bars, a play button,
 * a seek bar, a thumbnail and an error text, then maps player states onto them. Show and hide run
 * through two shared fade animations whose listeners set the real visibility. Auto-hide is a
 * hideControlsRunnable posted 4000 ms ahead on the inherited handler; scheduleHideControls reposts
 * it and cancelHideControls removes it. setController must follow createControlView, because it
 * attaches the controller as click and seek listener to views found there. The fullscreen state is
 * kept as the fullscreen button's selected flag.
 */
package ch.sunrise.sunrisetv.player.controls;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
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
import ch.sunrise.sunrisetv.player.view.PlayerController;
import ch.sunrise.sunrisetv.player.view.PlayerView;
import ch.sunrise.sunrisetv.prefs.DisplayUtils;

public class PlayerControlsView extends BasePlayerView {

  private FrameLayout controlsTop;
  private TextView titleView;
  private SeekBar seekBar;
  private View controlsBottom;
  private TextView progressView;
  private TextView remainingView;
  private ImageView backgroundImage;
  private View overlayContainer;
  private View backgroundView;
  /**
   * One instance of each animation is started on all three control views together.
   */
  private Animation fadeInAnimation, fadeOutAnimation;
  private TextView errorView;
  protected View playButton;
  private ImageButton fullscreenButton;

  public PlayerControlsView(Context context) {
    super(context);
    initAnimations();
  }

  private void initAnimations() {
    fadeInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.control_fade_in);
    // View animations do not change visibility themselves, so fading in first makes the views
    // visible, and fading out hides them only once it ends.
    fadeInAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {
        setVideoControlVisibility(View.VISIBLE);
      }

      @Override
      public void onAnimationEnd(Animation animation) {
      }

      @Override
      public void onAnimationRepeat(Animation animation) {
      }
    });
    fadeOutAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.control_fade_out);
    fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        setVideoControlVisibility(View.INVISIBLE);
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });
  }

  @Override
  @SuppressLint("SetTextI18n")
  protected View createControlView(Context context, ViewGroup parent) {
    // With attachToRoot true, the layout is added to parent and the returned view is parent
    // itself, so the lookups below search the whole parent.
    View view = LayoutInflater.from(context).inflate(R.layout.video_control_view_ondemand, parent, true);

    playButton = view.findViewById(R.id.video_overlay_play_btn);
    playButton.setEnabled(true);
    fullscreenButton = (ImageButton) view.findViewById(R.id.video_player_fullscreen_ib);
    backgroundImage = (ImageView) view.findViewById(R.id.video_player_image_view);
    backgroundImage.setImageResource(R.drawable.bg_video);

    // consume touches on the image while it is visible
    backgroundImage.setOnTouchListener((v, event) -> backgroundImage.getVisibility() == View.VISIBLE);

    controlsTop = (FrameLayout) view.findViewById(R.id.video_player_controls_top);
    titleView = (TextView) view.findViewById(R.id.video_player_title_tv);
    controlsBottom = view.findViewById(R.id.video_player_controls_bottom);
    progressView = (TextView) view.findViewById(R.id.video_player_progress_tv);
    seekBar = (SeekBar) view.findViewById(R.id.video_player_seek_bar);
    remainingView = (TextView) view.findViewById(R.id.video_player_remaining_tv);
    overlayContainer = view.findViewById(R.id.video_player_overlay_container);
    backgroundView = view.findViewById(R.id.video_player_background);
    errorView = (TextView) view.findViewById(R.id.video_overlay_error_tv);

    // Starts at position zero with the remaining-time label shown.
    progressView.setText("00:00");
    seekBar.setProgress(0);
    remainingView.setVisibility(View.VISIBLE);

    return view;
  }

  @Override
  public void hideFullscreenButton() {
    fullscreenButton.setVisibility(View.INVISIBLE);
  }

  @Override
  public void showControls(boolean scheduleAutoHide) {
    isLoading = true;
    controlsTop.startAnimation(fadeInAnimation);
    // Raises the bottom bar above the sibling views stacked with it before fading it in.
    controlsBottom.bringToFront();
    controlsBottom.startAnimation(fadeInAnimation);
    playButton.startAnimation(fadeInAnimation);

    if (scheduleAutoHide) {
      scheduleHideControls();
    }
  }

  @Override
  public void hideControls(boolean animate) {

    // While a cast session is connected, the controls stay visible and isLoading is left as it is.
    if (!controller.isCastConnected()) {
      isLoading = false;
      if (animate) {
        // Fades out only when the controls are showing; otherwise visibility is set directly, so
        // no animation runs on views that are already hidden.
        if (controlsTop.getVisibility() == View.VISIBLE) {
          controlsTop.startAnimation(fadeOutAnimation);
          controlsBottom.startAnimation(fadeOutAnimation);
          playButton.startAnimation(fadeOutAnimation);
        } else {
          setVideoControlVisibility(View.INVISIBLE);
        }
      } else {
        setVideoControlVisibility(View.INVISIBLE);
      }
    }
  }

  @Override
  public void showFullscreenButton() {
    fullscreenButton.setVisibility(View.VISIBLE);
  }

  @Override
  public void setFullscreen(boolean fullscreen) {
    fullscreenButton.setSelected(fullscreen);

    // Margins change only once a controller is set and the view sits in an Activity context; the
    // button's selected state is updated in every case.
    if (controller != null) {
      if (getContext() instanceof Activity) {
        Activity activity = (Activity) getContext();

        if (fullscreen) {
          // Tablets only lift the bottom bar by the portrait top margin. Phones give one side a
          // margin: with a side margin of 48, reverse landscape passes (48, 0, 0, 0) and normal
          // landscape passes (0, 0, 48, 0) for both bars.
          if (isTablet) {
            int marginBottom = PlayerLayoutUtils.getPortraitTopMargin(activity);
            DisplayUtils.setMargins(controlsBottom, 0, 0, 0, marginBottom);
          } else {
            int marginSides = PlayerLayoutUtils.getLandscapeSideMargin(activity);
            boolean isReverseLandscape = DisplayUtils.isReverseLandscape((Context) activity);
            DisplayUtils.setMargins(controlsTop, isReverseLandscape ? marginSides : 0, 0, isReverseLandscape ? 0 : marginSides, 0);
            DisplayUtils.setMargins(controlsBottom, isReverseLandscape ? marginSides : 0, 0, isReverseLandscape ? 0 : marginSides, 0);
          }
        } else {
          // Leaving fullscreen zeroes the same margins that entering it set.
          if (isTablet) {
            DisplayUtils.setMargins(controlsBottom, 0, 0, 0, 0);
          } else {
            DisplayUtils.setMargins(controlsTop, 0, 0, 0, 0);
            DisplayUtils.setMargins(controlsBottom, 0, 0, 0, 0);
          }
        }
      }
    }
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
    // Cancels any running fade-in on the shared animation before removing the error text from the
    // layout.
    fadeInAnimation.cancel();
    errorView.setVisibility(View.GONE);
  }

  @Override
  public void setController(PlayerController controller) {
    this.controller = controller;

    fullscreenButton.setOnClickListener(this.controller);
    playButton.setOnClickListener(this.controller);
    seekBar.setOnSeekBarChangeListener(this.controller);
  }

  @Override
  public void setMaxProgress(int maxProgress) {
    seekBar.setMax(maxProgress);
  }

  @Override
  public void setPlaybackStatus(PlayerView.PlaybackStatus type) {
    // Activated marks a prepared stream and selected marks playing. STOPPED clears both flags,
    // IDLE only enables the button, and READY also makes the overlay background transparent.
    switch (type) {
      case IDLE:
        playButton.setEnabled(true);
        break;
      case READY:
        playButton.setActivated(true);
        overlayContainer.setBackgroundColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        break;
      case PLAYING:
        playButton.setSelected(true);
        break;
      case PAUSED:
        playButton.setSelected(false);
        break;
      case STOPPED:
        playButton.setActivated(false);
        playButton.setSelected(false);
        break;
      default:
        break;
    }
  }

  @Override
  public void setProgress(int progress) {
    seekBar.setProgress(progress);
  }

  @Override
  public void setSecondaryProgress(int secondaryProgress) {
    seekBar.setSecondaryProgress(secondaryProgress);
  }

  @Override
  protected void setVideoControlVisibility(int visibility) {
    controlsTop.setVisibility(visibility);
    controlsBottom.setVisibility(visibility);
    // Any VISIBLE, INVISIBLE or GONE value is applied to the two bars and the play button alike.
    playButton.setVisibility(visibility);
  }

  @Override
  public void setVideoTitle(String title) {
    titleView.setText(title);
  }

  @Override
  public void setBackgroundVisible(boolean visible) {
    backgroundView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void setThumbnailVisible(boolean visible) {
    backgroundImage.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
  }

  @Override
  public void cancelHideControls() {
    // Only the pending auto-hide is dropped; controls already fading keep animating.
    handler.removeCallbacks(hideControlsRunnable);
  }

  @Override
  public void showLoading() {

  }

  @Override
  public boolean isFullscreen() {
    return fullscreenButton.isSelected();
  }

  @Override
  public void scheduleHideControls() {
    // Removing first keeps at most one pending hide, so each call restarts the full 4000 ms delay.
    handler.removeCallbacks(hideControlsRunnable);
    handler.postDelayed(hideControlsRunnable, 4000L);
  }

  @Override
  public void updateProgress(final String currentProgress, final int progress, final String remainingTime) {
    progressView.setText(currentProgress);
    remainingView.setText(remainingTime);
    seekBar.setProgress(progress);
  }

  @Override
  public void setThumbnail(String url) {
    // Showing a thumbnail also tints the overlay violet; Picasso shows bg_video while the image
    // loads and again if the load fails.
    if (backgroundImage.getVisibility() != View.VISIBLE) backgroundImage.setVisibility(View.VISIBLE);
    overlayContainer.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.sunrise_overlay_violett_70p));
    RequestCreator img = Picasso.with(getContext()).load(url);
    img.placeholder(R.drawable.bg_video);
    img.error(R.drawable.bg_video);
    img.into(backgroundImage);
  }

  @Override
  public void showErrorWithIcon(int message, int resId) {
    // Stops a running fade-out and any pending auto-hide so the error is not hidden afterwards;
    // the icon is drawn above the text, and the play button is removed from the layout.
    fadeOutAnimation.cancel();
    handler.removeCallbacks(hideControlsRunnable);

    errorView.setCompoundDrawablesWithIntrinsicBounds(0, resId, 0, 0);
    errorView.setText(message);
    errorView.setVisibility(View.VISIBLE);
    playButton.setVisibility(View.GONE);
  }

  @Override
  public void hideLoading() {
  }

  @Override
  public void setControlsEnabled(boolean enabled) {
    // Only the seek bar is toggled; the play and fullscreen buttons keep their enabled state.
    seekBar.setEnabled(enabled);
  }

  @Override
  public void setPlayButtonActive(boolean active) {
    playButton.setActivated(active);
  }

  @Override
  public void resetControls() {
    cancelHideControls();
  }

  @Override
  public void prepareChannelSwitch() {
    // on-demand playback has no channels to switch
  }

  /**
   * On-demand controls have no swipe handling and never report a pending playback.
   */
  @Override
  public boolean isSwipeEnabled() {
    return false;
  }

  @Override
  public boolean isPlaybackPending() {
    return false;
  }
}
