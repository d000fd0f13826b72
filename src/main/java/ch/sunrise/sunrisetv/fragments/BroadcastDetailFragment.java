/*
 * Specializes the shared asset detail screen for one broadcast, identified by a broadcast id, a
 * channel id and an OTT-availability flag. The factory passes these as arguments, and setBroadcast
 * swaps them into a fragment already on screen and asks the controller to load the EPG detail. The
 * overridden hooks are called by the base class. On phones they size the scene image to 16:9, run
 * the progress timer and update the playback buttons; on tablets the scene area stays hidden and
 * only the play overlay is toggled. Tapping the next-show row opens a new DetailActivity, and the
 * play overlay hands the channel to the player listener.
 */
package ch.sunrise.sunrisetv.fragments;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.DetailActivity;
import ch.sunrise.sunrisetv.model.NextEpgDetail;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.DisplayUtils;
import ch.sunrise.sunrisetv.assetdetail.AssetDetailFragment;

public class BroadcastDetailFragment extends AssetDetailFragment {

    /**
     * The keys match the extras onClick puts on the DetailActivity intent, so both paths carry the
     * same three values under the same names.
     */
    public static BroadcastDetailFragment newInstance(
            long broadcastId, String channelId, boolean ottAvailable) {

        final Bundle bundle = new Bundle();
        bundle.putLong("broadcast_id", broadcastId);
        bundle.putString("channel_id", channelId);
        bundle.putBoolean("ott_available", ottAvailable);

        final BroadcastDetailFragment broadcastDetailFragment = new BroadcastDetailFragment();
        broadcastDetailFragment.setArguments(bundle);

        return broadcastDetailFragment;
    }

    public void setBroadcast(final long broadcastId, String channelId, boolean ottAvailable) {
        // A zero id and a repeat of the current id are both ignored, so calling again with the
        // same broadcast triggers no reload; otherwise the old detail views are hidden before the
        // new data arrives.
        if (broadcastId != this.broadcastId && broadcastId != 0) {
            this.broadcastId = broadcastId;
            this.channelId = channelId;
            this.ottAvailable = ottAvailable;
            hideDetailViews();
            loadChannelLogo();

            if (this.broadcastId != 0) {
                // The previous broadcast's recording status is cleared so it does not carry over
                // to the new broadcast while loadEpgDetail is running.
                this.pvrStatus = null;
                controller.loadEpgDetail(this.broadcastId);

            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_asset_detail;
    }

    @Override
    protected void hideToolbarTitle() {
    }

    @Override
    protected void refreshProgress() {
        // Phones track progress between the broadcast's start and end times; tablets only make the
        // play overlay visible, and only when OTT playback is available, leaving it unchanged
        // otherwise.
        if (!isTablet) {
            this.startProgressTimer(epgDetail.getStartTime(), epgDetail.getEndTime());
            updatePlaybackButtons(epgDetail);

        } else if (ottAvailable) {
            playOverlayButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void updateVideoSize() {
        if (!isTablet) {
            ViewGroup.LayoutParams layoutParams;
            int screenWidth = DisplayUtils.getScreenWidthPx(getActivity());

            layoutParams = sceneImage.getLayoutParams();
            // Height follows a 16:9 ratio of the screen width, e.g. 1080 px wide gives (int)(1080
            // * 9 / 16) = 607 px; the same width and height are then used to load the teaser
            // image.
            layoutParams.height = (int) (screenWidth * 9d / 16d);

            loadTeaserImage(screenWidth, layoutParams.height);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.asset_detail_next_playing_container_ll:
                // The row's tag carries a NextEpgDetail; its broadcast and channel ids, plus this
                // fragment's OTT flag, go into the new detail screen.
                NextEpgDetail nextShowDetail = (NextEpgDetail) view.getTag();

                final Intent intent = new Intent(getActivity(), DetailActivity.class);
                intent.putExtra("broadcast_id", nextShowDetail.getBroadcastId());
                intent.putExtra("ott_available", ottAvailable);
                intent.putExtra("channel_id", nextShowDetail.getChannelId());

                // Only phones get the push-left slide animation; tablets start the activity with
                // the default transition.
                if (!isTablet) {
                    final Bundle activityAnimation = ActivityOptions.makeCustomAnimation(
                            getActivity(), R.anim.push_left_in, R.anim.push_left_out).toBundle();
                    startActivity(intent, activityAnimation);
                } else {
                    startActivity(intent);
                }
                break;

            case R.id.video_overlay_play_btn:
                // Without a listener the tap does nothing. With one, the player is opened for the
                // channel, the live-play event is tracked, and then live playback of that channel
                // is requested.
                if (playerListener != null) {
                    playerListener.onOpenPlayer(epgDetail.getChannelId());

                    final SunriseTvApplication app = (SunriseTvApplication) getActivity().getApplication();
                    app.getAnalytics().trackEvent(AnalyticsTracker.TrackingEvent.ADP_LIVE_PLAY);
                    playerListener.onPlayLiveChannel(epgDetail.getChannelId());
                }
                break;
            default:
                // Any other view id falls through to the base class click handling.
                super.onClick(view);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.createContentView(inflater, container, savedInstanceState);

        // Base inflation has already run, so its views exist. Phones show the "now" label and
        // divider; tablets hide the scene container and the play overlay, which refreshProgress
        // may show again when OTT is available.
        if (!isTablet) {
            view.findViewById(R.id.asset_detail_now_text).setVisibility(View.VISIBLE);
            view.findViewById(R.id.asset_detail_now_divider).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.asset_detail_scene_container).setVisibility(View.GONE);
            playOverlayButton.setVisibility(View.GONE);
        }
        return view;
    }
}
