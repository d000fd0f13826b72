/*
 * Shows the detail of one broadcast or asset in a fragment tagged TAG_CONTENT_FRAGMENT, chosen in
 * onCreate from the intent extras, over a blurred background image that fades in. Fullscreen
 * handling comes from FullscreenControlActivity, and the fragments report back through the
 * listener callbacks. Comeback requests swap in a new AssetDetailFragment on the back stack.
 * Broadcast selections open another detail screen, and player requests either return a channel id
 * to the caller or start HomeActivity. The blurred bitmap set in onBitmapLoaded is recycled in
 * onDestroy.
 */
package ch.sunrise.sunrisetv.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.assetdetail.AssetDetailFragment;
import ch.sunrise.sunrisetv.fragments.BroadcastDetailFragment;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.player.view.ChannelSwitchListener;
import ch.sunrise.sunrisetv.prefs.BlurTask;

public class DetailActivity extends FullscreenControlActivity implements
  AssetDetailFragment.PlayerHostListener,
  BroadcastListener,
  BitmapListener,
  AssetDetailFragment.ComebackListener {

  /**
   * Found in onCreate; onBitmapLoaded fills it and onDestroy recycles its bitmap, so both rely on
   * onCreate having run.
   */
  private ImageView blurredBackground;

  @Override
  public void onComebackRequested(long broadcastId, String channelId, boolean ottAvailable) {
    Fragment fragment = AssetDetailFragment.newInstance(broadcastId, channelId, ottAvailable);

    // Uses the broadcast id as the back-stack entry name, so back returns to the detail fragment
    // shown before.
    getSupportFragmentManager()
      .beginTransaction()
      .replace(R.id.base_content_frame, fragment, "TAG_CONTENT_FRAGMENT")
      .addToBackStack(String.valueOf(broadcastId))
      .commit();
  }

  @Override
  public void onBroadcastReminderChanged(long broadcastId, String channelId, boolean ottAvailable) {
    openDetailActivity(broadcastId, channelId, ottAvailable);
  }

  @Override
  public void onVisibilityChanged(boolean visible) {
    if (visible) {
      // Restarts the auto-hide countdown at 4000 ms each time the controls become visible.
      resetAutoHideTimer(4000);
    }

    // The content fragment is told the new visibility through onChannelDown only while it is
    // attached and visible; if no fragment has the tag, nothing is called.
    final ChannelSwitchListener detailFragment = (ChannelSwitchListener) getSupportFragmentManager().findFragmentByTag("TAG_CONTENT_FRAGMENT");
    if (detailFragment != null && ((Fragment) detailFragment).isVisible()) {
      detailFragment.onChannelDown(visible);
    }
  }

  @Override
  public void onOpenPlayer(String channelId) {
    // Hands the channel id back to the activity that started this one for a result and closes,
    // whereas onPlayLiveChannel below starts HomeActivity and keeps this screen on the stack.
    Intent intent = new Intent();
    intent.putExtra("channel_id", channelId);
    setResult(RESULT_OK, intent);
    finish();
  }

  @Override
  public void onPlayLiveChannel(String channelId) {
    Intent intent = new Intent(this, HomeActivity.class);
    intent.putExtra("channel_id", channelId);
    startActivity(intent);
  }

  @Override
  public void finish() {
    super.finish();
    // The slide-right exit animation is applied on phones only; tablets keep the default
    // transition.
    if (!tablet)
      overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
  }

  @Override
  public void onBackPressed() {
    // Back first leaves fullscreen video and only closes the screen when playback is already
    // windowed.
    if (fullscreen) {
      exitFullscreen();
    } else {
      super.onBackPressed();
    }
  }

  /* Lifecycle */

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Bundle extras = getIntent().getExtras();
    long broadcastId = extras.getLong("broadcast_id");
    // A missing channel id becomes the empty string.
    String channelId = extras.getString("channel_id", "");
    final boolean ottAvailable = extras.getBoolean("ott_available");
    final boolean isLiveTv = extras.getBoolean("is_live_tv");

    setContentView(R.layout.activity_wrapping_fragment);

    if (!fullscreen) {
      toolbar = (Toolbar) findViewById(R.id.toolbar);
      toolbar.findViewById(R.id.toolbar_title_tv).setVisibility(View.GONE);
      setSupportActionBar(toolbar);
    }

    if (getSupportActionBar() != null) {

      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    final Fragment fragment;
    // Live TV extras choose BroadcastDetailFragment, all others AssetDetailFragment; both receive
    // the same three values.
    if (isLiveTv) {
      fragment = BroadcastDetailFragment.newInstance(broadcastId, channelId, ottAvailable);
    } else {
      fragment = AssetDetailFragment.newInstance(broadcastId, channelId, ottAvailable);
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      final Transition sharedElementTransition = TransitionInflater.from(this).inflateTransition(R.transition.change_image_transform);
      final Transition enterTransition = TransitionInflater.from(this).inflateTransition(android.R.transition.fade);

      fragment.setSharedElementEnterTransition(sharedElementTransition);
      fragment.setEnterTransition(enterTransition);
      // Holds back the activity's entering animation until startPostponedEnterTransition is
      // called, so the shared image can be ready before the transition runs.
      postponeEnterTransition();
    }

    getSupportFragmentManager()
      .beginTransaction()
      .replace(R.id.base_content_frame, fragment, "TAG_CONTENT_FRAGMENT")
      .commit();

    // Must match the tag used in the transaction above and in the lookup in onVisibilityChanged.
    fragmentTag = "TAG_CONTENT_FRAGMENT";

    // Executes the commit now, so findFragmentByTag returns the fragment as soon as onCreate has
    // finished.
    getSupportFragmentManager().executePendingTransactions();

    contentFrame = (ViewGroup) findViewById(R.id.base_content_frame);

    // get imageview, that will be set to the blurred bitmap
    blurredBackground = (ImageView) findViewById(R.id.sunrise_blurred_bg);
  }

  @Override
  protected void onDestroy() {
    // recycle the blurred background bitmap
    BitmapDrawable bitmapDrawable = (BitmapDrawable) blurredBackground.getDrawable();
    // Only an image that was actually set is recycled, and this happens before the superclass
    // tears the activity down.
    if (bitmapDrawable != null) {
      bitmapDrawable.getBitmap().recycle();
    }
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        supportFinishAfterTransition();
        return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onSaveInstanceState(Bundle savedInstanceState) {
    // Saves the fullscreen state under VIDEO_FULLSCREEN before the superclass saves its own state.
    savedInstanceState.putBoolean("VIDEO_FULLSCREEN", fullscreen);
    super.onSaveInstanceState(savedInstanceState);
  }

  @Override
  public void onBitmapFailed(Bitmap bitmap) {
    // On a failed load, the supplied bitmap is still handed to a new BlurTask.
    new BlurTask(this, false).execute(bitmap);
  }

  @Override
  public void onBroadcastSelected(long broadcastId, String channelId) {
    Channel channel = ((SunriseTvApplication) this.getApplication()).getChannelById(channelId);
    // False when the channel id is unknown to the application.
    final boolean ottAvailable = channel != null && channel.isOttAvailable();

    openDetailActivity(broadcastId, channelId, ottAvailable);
  }

  @Override
  public void onBitmapLoaded(Bitmap blurredBitmap) {
    // set alpha to 0, so animation on fade in works properly
    blurredBackground.setAlpha(0f);
    // The bitmap is set while the view is fully transparent; the animation below then raises alpha
    // to 0.4 over 800 ms, so the background stays muted behind the content.
    blurredBackground.setImageBitmap(blurredBitmap);
    // fade in
    blurredBackground
      .animate()
      .alpha(0.4F)
      .setDuration(800)
      .start();
  }
}
