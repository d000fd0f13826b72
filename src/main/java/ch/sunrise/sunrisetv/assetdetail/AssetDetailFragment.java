/*
 * Shows the detail page for one broadcast and embeds a video player for it when playback is
 * possible. Broadcast id, channel id and an OTT flag come from the fragment arguments. Once
 * attach() is called, the recording presenter loads the EPG detail, and showEpgDetail fills the
 * text views, channel logo, teaser image, cast list and a live progress bar from it. The recording
 * status is then fetched if it is not yet known, and updatePlaybackButtons picks download,
 * recording, catch-up or live handling; setPlaybackMode and onRecordingState can swap the teaser
 * for a child VideoPlayerFragment. Results for the host activity go out through setResult, and the
 * muted flag switches between a full-screen video layout and the regular one.
 */
package ch.sunrise.sunrisetv.assetdetail;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.squareup.picasso.Target;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.BitmapListener;
import ch.sunrise.sunrisetv.activities.DrawerStateListener;
import ch.sunrise.sunrisetv.anim.HeightCollapseAnimation;
import ch.sunrise.sunrisetv.anim.HeightExpandAnimation;
import ch.sunrise.sunrisetv.recording.download.AssetOptionControlFragment;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.DateFormats;
import ch.sunrise.sunrisetv.prefs.DisplayUtils;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.Trackable;
import ch.sunrise.sunrisetv.fragments.BaseContentFragment;
import ch.sunrise.sunrisetv.util.CatchupHelper;
import ch.sunrise.sunrisetv.util.TimeUtils;
import ch.sunrise.sunrisetv.callbacks.DownloadStateListener;
import ch.sunrise.sunrisetv.callbacks.RecordingListener;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.Contributor;
import ch.sunrise.sunrisetv.model.EpgDetail;
import ch.sunrise.sunrisetv.model.EpisodeInfo;
import ch.sunrise.sunrisetv.model.NextEpgDetail;
import ch.sunrise.sunrisetv.model.PvrStatus;
import ch.sunrise.sunrisetv.model.enums.PvrError;
import ch.sunrise.sunrisetv.model.enums.Quality;
import ch.sunrise.sunrisetv.model.enums.RecordingState;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.model.recording.DownloadState;
import ch.sunrise.sunrisetv.model.thinkanalytics.Stream;
import ch.sunrise.sunrisetv.playback.PlaybackListener;
import ch.sunrise.sunrisetv.playback.VideoPlayerFragment;
import ch.sunrise.sunrisetv.playback.VideoPlayerFragment.PlayerType;
import ch.sunrise.sunrisetv.player.view.ChannelSwitchListener;

import de.obvovan.lib.backend.response.ResponseBase;
import de.obvovan.lib.backend.util.NetworkUtil;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;

import retrofit2.Response;

/**
 * The host activity must implement DrawerStateListener, or onAttach throws. PlayerHostListener,
 * ComebackListener and BitmapListener are optional and are picked up only when the host implements
 * them.
 */
public class AssetDetailFragment extends BaseContentFragment implements View.OnClickListener, PlaybackListener,
		ChannelSwitchListener, RecordingListener, Trackable, RecordingView, BaseContentFragment.ReloadListener,
        DownloadStateListener {
	/**
	 * Tag under which the player is placed in the child fragment manager; each new player replaces
	 * the previous one under the same tag.
	 */
	private static final String TAG_VIDEO_PLAYER_FRAGMENT = "TAG_VIDEO_PLAYER_FRAGMENT";
	private TextView nowText;
	private TextView timeText;
	private TextView titleText;
	private TextView showTitleText;
	private TextView episodeInfoText;
	private TextView genreText;
	private View genreDivider;
	private TextView productionText;
	private View productionDivider;
	private TextView nextTimeText;
	private TextView nextTitleText;
	private TextView errorText;
	private TextView qualityText;
	private TextView descriptionText;
	private ImageView channelLogo;
	protected ImageView sceneImage;
	private ProgressBar progressBar;
	/**
	 * Replaced on every startProgressTimer call after the old timer is cancelled, and cancelled
	 * again in onDestroyView so no tick touches a destroyed view.
	 */
	private CountDownTimer progressTimer;
	private View sceneContainer;
	private View nextPlayingContainer;
	private View videoOverlayContainer;
	protected View playOverlayButton;
	private View castAndCrewContainer;
	private View contentContainer;
	private View comebackIcon;
	private View outsideContainer;
	private View contributorsExpandIcon;
	private View propertyContainer;
	private ViewGroup contributorsContainer;
	/**
	 * Child fragment created in createContentView; it receives the EPG detail and PVR status and
	 * reports recording state back through this fragment.
	 */
	private AssetOptionControlFragment recordingFragment;
	private ScrollView leftPaneScroll;
	private ViewGroup videoContainer;
	private ComebackListener comebackListener;
	protected PlayerHostListener playerListener;
	/**
	 * Built in populateContributors only when more than three contributors exist and a collapsed
	 * height greater than zero was measured; otherwise it is not assigned.
	 */
	private Animation expandAnimation;
	private Animation collapseAnimation;
	/**
	 * Holds the teaser image URL built in loadTeaserImage, not the channel logo URL; it is handed
	 * to the player's showActivityMessage.
	 */
	private String logoUrl;
	private BitmapListener imageListener;
	/**
	 * Read from the arguments; attach() loads nothing while it is 0.
	 */
	protected long broadcastId;
	protected String channelId;
	/**
	 * Starts as the argument value; updatePlaybackButtons overwrites it from the application's OTT
	 * map or from the recording info.
	 */
	protected boolean ottAvailable;
	/**
	 * Set in showEpgDetail only when the EPG detail has a channel id, and used by
	 * updatePlaybackButtons to choose catch-up playback.
	 */
	private boolean comebackAvailable;
	/**
	 * Last mode used to start a player; onDownloadState checks it for DOWNLOAD.
	 */
	private PlayerType playbackMode;
	private DrawerStateListener videoInteractionListener;
	/**
	 * Null until startPlayer runs and cleared in onDestroyView, so every use checks for null
	 * first.
	 */
	private VideoPlayerFragment playerFragment;
	protected RecordingPresenter controller;
	/**
	 * Injected in onCreate; supplies URL templates, lead-in and lead-out seconds, the backend
	 * buffer and the genre list.
	 */
	Prefs urlBuilder;
	/**
	 * Null means the status is not loaded yet or failed to load; showEpgDetail requests it only
	 * while it is null.
	 */
	protected PvrStatus pvrStatus;
	protected EpgDetail epgDetail;
	/**
	 * Waits for the first pre-draw pass, then starts the activity's postponed enter transition.
	 * After that it clears the transition names set in createContentView. The listener is not
	 * removed, so it runs before every draw; returning true lets each draw go ahead.
	 */
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private void setupTransitions() {
		// Set shared element transition.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && getView() != null) {
			getView().getViewTreeObserver().addOnPreDrawListener(
					new ViewTreeObserver.OnPreDrawListener() {
						@Override
						public boolean onPreDraw() {
							// getActivity() returns null once the fragment is detached, so the
							// callback does nothing then.
							if (!isAdded()) return true;

							getActivity().startPostponedEnterTransition();

							ViewCompat.setTransitionName(titleText, "");
							ViewCompat.setTransitionName(genreText, "");
							ViewCompat.setTransitionName(channelLogo, "");
							return true;
						}
					});
		}
	}

	/**
	 * Hides the teaser scene and shows the container, then places playerFragment in it.
	 * executePendingTransactions runs the commit at once, so the player is already added when
	 * setBroadcast and showActivityMessage are called on it. commitAllowingStateLoss does not
	 * throw if the activity state was already saved.
	 */
	private void showVideoPlayer() {
		// replace image with video container
		videoContainer.setVisibility(View.VISIBLE);
		sceneContainer.setVisibility(View.GONE);

		FragmentManager fragmentManager = getChildFragmentManager();
		fragmentManager.beginTransaction()
				.replace(R.id.asset_detail_video_container_fl, playerFragment, TAG_VIDEO_PLAYER_FRAGMENT)
				.commitAllowingStateLoss();
		fragmentManager.executePendingTransactions();
		playerFragment.setBroadcast(epgDetail, false);
		playerFragment.showActivityMessage(logoUrl);
	}

	/**
	 * Passes the flag on to the host's drawer listener without changes.
	 */
	@Override
	public void setFullscreen(boolean fullscreen) {
        videoInteractionListener.setDrawerEnabled(fullscreen);
	}

	@Override
	public void setLoading(boolean isLoading) {
		if (isLoading) {
			progressListener.showContent();
		} else {
			progressListener.hideContent();
		}
	}

	/**
	 * getString needs an attached context, so the general player error is shown only while the
	 * fragment is added.
	 */
	@Override
	public void onUrlChanged(String title) {
		if (isAdded()) {
			showActivityMessage(getString(R.string.videoplayer_error_general));
		}
	}

	/**
	 * Reports the title to analytics as a failure, with both other fields null.
	 */
	@Override
	public void onTitleChanged(String title) {
		((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackFailure(null, null, title);
	}

	/**
	 * The muted flag decides the layout: true makes the video fill the screen, false restores the
	 * detail layout below it.
	 */
	@Override
	public void setMuted(boolean isMuted) {
		updateVideoLayout(isMuted);
	}

	/**
	 * INVISIBLE keeps each view's space in the layout, while the cast container is removed from it
	 * with GONE and its rows are dropped.
	 */
	protected void hideDetailViews() {
		timeText.setVisibility(View.INVISIBLE);
		titleText.setVisibility(View.INVISIBLE);
		showTitleText.setVisibility(View.INVISIBLE);
		qualityText.setVisibility(View.INVISIBLE);
		descriptionText.setVisibility(View.INVISIBLE);
		nowText.setVisibility(View.INVISIBLE);
		nextPlayingContainer.setVisibility(View.INVISIBLE);
		contributorsContainer.removeAllViews();
		castAndCrewContainer.setVisibility(View.GONE);
		propertyContainer.setVisibility(View.INVISIBLE);
	}

	/**
	 * The power flag becomes the "deleted" extra of the activity result.
	 */
	@Override
	public void onPowerChanged(boolean powerOn) {
		setResultIntent(powerOn);
	}

	protected int getLayoutResId() {
		int layoutResId;
		if (isTablet) {
			layoutResId = R.layout.fragment_asset_detail_tablet;
		} else {
			layoutResId = R.layout.fragment_asset_detail;
		}
		return layoutResId;
	}

	/**
	 * Both branches change the same properties, so switching back and forth restores each pane's
	 * visibility, size and padding. The constraint changes are applied at the end to the video
	 * container's ConstraintLayout.
	 */
	private void updateVideoLayout(boolean isMuted) {
        videoInteractionListener.setDrawerLockMode(isMuted);
		// This local shadows the videoContainer field; it is the ConstraintLayout around the
		// player's frame, not the frame itself.
		ConstraintLayout videoContainer = (ConstraintLayout) getView().findViewById(R.id.asset_detail_video_container_cl);
		ConstraintSet constraintset = new ConstraintSet();
		// Cloning copies the layout's current constraints, so only the constraints changed below
		// differ when the set is applied.
		constraintset.clone(videoContainer);

		if(isMuted) { // video area fills the screen
			View view = getView();

			outsideContainer.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.sunrise_main_schwarz));

			// On tablets the left pane takes the full width and the right pane, cast list and
			// option panel are hidden; on phones the content block below the video is hidden
			// instead.
			if(isTablet && view != null) {
				leftPaneScroll.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
				leftPaneScroll.setPadding(0, 0, 0,0);

				view.findViewById(R.id.asset_detail_right_pane_sv).setVisibility(View.GONE);
				view.findViewById(R.id.asset_detail_cast_and_crew_container).setVisibility(View.GONE);
				view.findViewById(R.id.asset_option_total_container).setVisibility(View.GONE);
			}
			else {
				contentContainer.setVisibility(View.GONE);
			}

			videoContainer.getLayoutParams().height = DisplayUtils.getRealDisplaySize(requireContext()).y;

			// Connecting the frame's bottom to the parent (id 0) while its top stays attached,
			// with a bias of 0.5, centres the video vertically in the full-height container.
			constraintset.connect(R.id.asset_detail_video_container_fl, ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
			constraintset.setVerticalBias(R.id.asset_detail_video_container_fl, 0.5F);

		} else { // regular layout below the video area
            View view = getView();

			outsideContainer.setBackground(null);

			if(isTablet && view != null) {
				leftPaneScroll.getLayoutParams().width = 0;
				int padding = requireContext().getResources().getDimensionPixelSize(R.dimen.list_item_padding);
				int paddingBottom = requireContext().getResources().getDimensionPixelSize(R.dimen.default_vertical_margin);
				leftPaneScroll.setPadding(padding, padding, padding, paddingBottom);

				view.findViewById(R.id.asset_detail_right_pane_sv).setVisibility(View.VISIBLE);

				// Needs epgDetail to be set; the cast section comes back only if there are
				// contributors, matching showEpgDetail.
				List<Contributor> contributors = epgDetail.getContributors();
				if(contributors != null && !contributors.isEmpty()) {
					view.findViewById(R.id.asset_detail_cast_and_crew_container).setVisibility(View.VISIBLE);
				}
				view.findViewById(R.id.asset_option_total_container).setVisibility(View.VISIBLE);
			}
			else {
				contentContainer.setVisibility(View.VISIBLE);
			}

			// WRAP_CONTENT height, with the bottom constraint cleared and a bias of 0, pins the
			// video back to the top.
			videoContainer.getLayoutParams().height = ConstraintSet.WRAP_CONTENT;
			constraintset.clear(R.id.asset_detail_video_container_fl, ConstraintSet.BOTTOM);
			constraintset.setVerticalBias(R.id.asset_detail_video_container_fl, 0.0F);
		}

		constraintset.applyTo(videoContainer);
	}

	/**
	 * Always reports RESULT_OK and carries the broadcast id; the flag is stored under "deleted".
	 */
	private void setResultIntent(boolean force) {
		Intent intent = new Intent();
		intent.putExtra("broadcast_id", broadcastId);
		intent.putExtra("deleted", force);
		getActivity().setResult(Activity.RESULT_OK, intent);
	}

	/**
	 * Needs epgDetail to be set; it restarts the progress timer from the broadcast times and then
	 * recomputes the playback overlay.
	 */
	protected void refreshProgress() {
		startProgressTimer(epgDetail.getStartTime(), epgDetail.getEndTime());
		updatePlaybackButtons(epgDetail);
	}

	/**
	 * Uses half the screen width on tablets because the video sits in one pane. For example a 1080
	 * px phone gives 1080 × 0.5625 = 607.5, cut to 607 px; a 2048 px tablet gives 1024 × 0.5625 =
	 * 576 px.
	 */
	protected void updateVideoSize() {
		int screenWidth = DisplayUtils.getScreenWidthPx(getActivity());
		if (isTablet) {
			screenWidth = screenWidth / 2;
		}
		// 16:9
		int screenHeight = (int) (screenWidth * 0.5625);
		ViewGroup.LayoutParams layoutParams = sceneImage.getLayoutParams();
		layoutParams.height = screenHeight;
		loadTeaserImage(screenWidth, screenHeight);
	}

	/**
	 * controller is null before onViewCreated, so a reload before then does nothing.
	 */
	@Override
	public void onReload() {
		if (controller != null) {
			controller.loadEpgDetail(broadcastId);
		}
	}

	/**
	 * Only runs when a channel id is present, and the teaser image is loaded from here through
	 * updateVideoSize, so without a channel id neither image loads.
	 */
	protected void loadChannelLogo() {
		if (!TextUtils.isEmpty(channelId)) {
			int logoSize = (int) getResources().getDimension(R.dimen.asset_detail_logo_size);
			String logoUrl = urlBuilder.getChannelLogoUrl(logoSize);
			// String.replace substitutes every occurrence of the $CHANNEL_ID placeholder in the
			// template.
			logoUrl = logoUrl.replace(("$CHANNEL_ID"), channelId);
			RequestCreator request = Picasso.with(getActivity()).load(Uri.parse(logoUrl));
			// Without a network, the OFFLINE policy makes Picasso serve the image only from its
			// cache.
			if (!NetworkUtil.isNetworkAvailable(getContext())) {
				request.networkPolicy(NetworkPolicy.OFFLINE, new NetworkPolicy[0]);
			}
			request.into(channelLogo);
			updateVideoSize();
		}
	}

	/**
	 * Clears the status so the option fragment shows none, then recomputes the overlay; because
	 * pvrStatus is null again, the next showEpgDetail asks for the status again.
	 */
	@Override
	public void showPvrStatusError() {
		pvrStatus = null;
		recordingFragment.updatePvrStatus(pvrStatus);
		refreshProgress();
	}

	/**
	 * Does nothing until a player exists.
	 */
	@Override
	public void onChannelUp(boolean ottAvailable) {
		if (playerFragment != null) {
			playerFragment.setMuted(ottAvailable);
		}
	}

	@Override
	public void onChannelDown(boolean ottAvailable) {
		if (playerFragment != null) {
			playerFragment.updateControls(ottAvailable);
		}
	}

	/**
	 * Records one screen view under the page name from getTrackablePageName.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackScreen(getTrackablePageName());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request code is forwarded to the player; every other result is dropped.
		if (requestCode == 2325) {
			if (playerFragment != null) {
				playerFragment.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// The cast failure is rethrown with the host's name to make the missing interface clear.
		try {
			videoInteractionListener = (DrawerStateListener) context;
		} catch (ClassCastException e) {
			throw new ClassCastException(context.toString()
					+ " must implement VideoInteractionListener");
		}
		if (context instanceof BitmapListener) {
			imageListener = (BitmapListener) context;
		}
	}

	@Override
	public void onClick(View v) {
		// The expand icon's selected state stands for "expanded": a selected icon starts the
		// collapse animation and is deselected, an unselected one starts the expand animation.
		switch (v.getId()) {
			case R.id.asset_detail_contributors_expand_iv:
				boolean expanded = v.isSelected();
				v.setSelected(!expanded);
				if (expanded) {
					contributorsContainer.startAnimation(collapseAnimation);
				} else {
					contributorsContainer.startAnimation(expandAnimation);
				}
				break;
			case R.id.asset_detail_next_playing_container_ll:
				// The tag is the NextEpgDetail that showEpgDetail stored on the container, with
				// its channel id already filled in.
				NextEpgDetail nextEpg = (NextEpgDetail) v.getTag();
				comebackListener.onComebackRequested(nextEpg.getBroadcastId(), nextEpg.getChannelId(), ottAvailable);
				break;
			case R.id.video_overlay_play_btn:
				// Tracks the live-play event and lets the host open the live channel of the shown
				// broadcast.
				if (playerListener != null) {
					((SunriseTvApplication) getActivity().getApplication()).getAnalytics()
							.trackEvent(AnalyticsTracker.TrackingEvent.ADP_LIVE_PLAY);
					playerListener.onPlayLiveChannel(epgDetail.getChannelId());
				}
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Dependencies are injected before anything else so urlBuilder exists for the later
		// lifecycle calls.
		SunriseTvApplication.getAppComponent().inject(this);

		// The argument keys match those written by newInstance; without arguments the fields keep
		// their defaults, so broadcastId stays 0.
		if (getArguments() != null) {
			broadcastId = getArguments().getLong("broadcast_id");
			channelId = getArguments().getString("channel_id");
			ottAvailable = getArguments().getBoolean("ott_available");
		}
		showStatusOnError = true;

		if (getActivity() instanceof PlayerHostListener) {
			playerListener = (PlayerHostListener) getActivity();
		}

		if (getActivity() instanceof ComebackListener) {
			comebackListener = (ComebackListener) getActivity();
		}

		setReloadListener(this);
		super.onCreate(savedInstanceState);
	}

	/**
	 * The timer was already cancelled in onDestroyView; this only drops the reference.
	 */
	@Override
	public void onDestroy() {
		progressTimer = null;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Cancelling stops ticks from writing to views that are being destroyed, and detaching the
		// presenter stops its callbacks into this view.
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		if (controller != null) {
			controller.detachView();
		}
		playerFragment = null;

		super.onDestroyView();
	}

	/**
	 * The logo and teaser load as soon as the views exist; the EPG detail is not requested here
	 * but in attach().
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		loadChannelLogo();

		controller = SunriseTvApplication.getAppComponent().getRecordingPresenter();
		controller.attachView(this);
	}

	/**
	 * Must be called after onViewCreated, since it uses controller; a broadcast id of 0 loads
	 * nothing.
	 */
	public void attach() {
		if (broadcastId != 0) {
			controller.loadEpgDetail(broadcastId);
		}
	}

	/**
	 * The presenter's result can arrive after the fragment was removed, so it is dropped unless
	 * the fragment is still added. Each optional field hides its view with GONE when empty. The
	 * method ends by either requesting the recording status or refreshing the progress and
	 * playback overlay.
	 */
	@Override
	public void showEpgDetail(EpgDetail epg) {
		if (!isAdded()) return;

		showContent();
		this.epgDetail = epg;

		// Fills a missing channel id from the arguments so later channel lookups, the logo and the
		// live play button have one.
		if (epgDetail.getChannelId() == null) {
			epgDetail.setChannelId(channelId);
		}

		// update fragments with epg detail data
		recordingFragment.setEpgDetail(epgDetail, false);
		recordingFragment.setStatusListener(this);

		long startTime = epgDetail.getStartTime();
		long endTime = epgDetail.getEndTime();

		String displayTime = TimeUtils.formatTimeRange(TimeUtils.formatTime(startTime), TimeUtils.formatTime(endTime));
		timeText.setText(displayTime);
		timeText.setVisibility(View.VISIBLE);

		titleText.setText(epgDetail.getTitle());
		titleText.setVisibility(View.VISIBLE);

		String subTitle = epgDetail.getEpisodeTitle();
		if (!TextUtils.isEmpty(subTitle)) {
			showTitleText.setText(subTitle);
			showTitleText.setVisibility(View.VISIBLE);
		} else {
			showTitleText.setVisibility(View.GONE);
		}

		if (epgDetail.getQuality() == Quality.HD) {
			qualityText.setVisibility(View.VISIBLE);
		} else {
			qualityText.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(epgDetail.getLongText())) {
			descriptionText.setText(epgDetail.getLongText());
			descriptionText.setVisibility(View.VISIBLE);
		} else {
			descriptionText.setVisibility(View.GONE);
		}

		// -1 means the UI genre matched none of the configured genres, so the genre view is
		// hidden.
		int genreResId = CatchupHelper.getGenreId(epgDetail.getUiGenre(), urlBuilder.getGenres());
		if (genreResId != -1) {
			genreText.setText(genreResId);
			genreText.setVisibility(View.VISIBLE);
		} else {
			genreText.setVisibility(View.GONE);
		}

		// Without a channel id the catch-up check is skipped, so comebackAvailable and the icon
		// keep their earlier values.
		if (epgDetail.getChannelId() != null) {
			Channel currentChannel = ((SunriseTvApplication) getActivity().getApplicationContext())
                    .getChannelById(epgDetail.getChannelId());
			DateTime compareDate = TimeUtils.getNow(getActivity());
			int retention = SunriseTvApplication.getSubscriptionInfo().getUserCapabilities().getCatchupRetentionTimeMinutes();

			comebackAvailable = CatchupHelper.isPlayable(compareDate, currentChannel, epgDetail.getStartTime(),
					epgDetail.getEndTime(), urlBuilder, retention);
			comebackIcon.setVisibility(comebackAvailable ? View.VISIBLE : View.INVISIBLE);
		}

		// Builds the episode line from the numbers greater than zero. Season 2, episode 5 of 10
		// gives season label + " 2, " + episode label + " 5 " + "of" label + " 10". Season 0 with
		// episode 3 gives only the episode part. The total is shown only together with an episode
		// number.
		EpisodeInfo info = epgDetail.getEpisodeInfo();
		episodeInfoText.setText("");
		StringBuilder displayText = new StringBuilder();
		if (info != null) {
			boolean hasSeason = info.getSeasonNo() > 0;
			boolean hasEpisode = info.getEpisodeNo() > 0;
			boolean hasEpisodeTotal = info.getEpisodesTotalNo() > 0;

			if (hasSeason) {
				displayText.append(getString(R.string.episode_info_season))
						.append(" ")
						.append(info.getSeasonNo());
			}

			if (hasEpisode) {
				if (displayText.length() > 0) {
					displayText.append(", ");
				}
				displayText.append(getString(R.string.episode_info_episode))
						.append(" ")
						.append(info.getEpisodeNo());
				if (hasEpisodeTotal) {
					displayText.append(" ")
							.append(getString(R.string.episode_info_episode_of))
							.append(" ")
							.append(info.getEpisodesTotalNo());
				}
			}
		}

		// The genre divider follows the episode text, so it is shown only when that line has
		// content.
		if (displayText.length() > 0) {
			episodeInfoText.setText(displayText.toString());
			episodeInfoText.setVisibility(View.VISIBLE);
			genreDivider.setVisibility(View.VISIBLE);
		} else {
			episodeInfoText.setVisibility(View.GONE);
			genreDivider.setVisibility(View.GONE);
		}

		// The country is put before the year only when a year exists; with no year, the production
		// line and its divider are hidden even if a country is set.
		String year = epgDetail.getProductionYear();
		if (!TextUtils.isEmpty(year)) {
			String country = epgDetail.getCountry();
			if (!TextUtils.isEmpty(country)) {
				year = country + " " + year;
			}
			productionText.setText(year);
			productionText.setVisibility(View.VISIBLE);
			productionDivider.setVisibility(View.VISIBLE);
		} else {
			productionText.setVisibility(View.GONE);
			productionDivider.setVisibility(View.GONE);
		}

		propertyContainer.setVisibility(View.VISIBLE);

		// Start times are in seconds, so they are multiplied by 1000 for the DateTime in
		// milliseconds.
		nowText.setText(DateFormats.dayMonthYearFormat.print(new DateTime(epgDetail.getStartTime() * 1000L)));
		nowText.setVisibility(View.VISIBLE);
		// The now divider may be absent from the layout, so it is looked up and used only if
		// found.
		View divider = null;
		if (getView() != null) {
			divider = getView().findViewById(R.id.asset_detail_now_divider);
		}
		if (divider != null) {
			divider.setVisibility(View.VISIBLE);
		}

		// The next broadcast is offered only when it can be played as catch-up. Its channel id is
		// filled in and it is stored as the container's tag for onClick.
		boolean isNextEpgCatchupable = CatchupHelper.isNextEpgCatchupable(epgDetail, urlBuilder);
		if (isNextEpgCatchupable) {
			NextEpgDetail nextEpg = epgDetail.getNextEpgDetail();
			String nextTimeText = TimeUtils.formatTimeRange(TimeUtils.formatTime(nextEpg.getStartTime()),
					TimeUtils.formatTime(nextEpg.getEndTime()));
			this.nextTimeText.setText(nextTimeText);
			nextTitleText.setText(nextEpg.getTitle());
			if (nextEpg.getChannelId() == null) {
				nextEpg.setChannelId(channelId);
			}
			nextPlayingContainer.setTag(nextEpg);
			nextPlayingContainer.setOnClickListener(this);
			nextPlayingContainer.setVisibility(View.VISIBLE);
		} else {
			nextPlayingContainer.setVisibility(View.GONE);
		}

		// An empty or null list leaves the cast container as it was, hidden from createContentView
		// or hideDetailViews.
		List<Contributor> contributors = epgDetail.getContributors();
		if (contributors != null && !contributors.isEmpty()) {
			populateContributors(contributors);
			castAndCrewContainer.setVisibility(View.VISIBLE);
		}

		contentContainer.setVisibility(View.VISIBLE);
		// Shared element transitions are only set up on phones, matching the transition names
		// assigned in createContentView.
		if (!isTablet) {
			setupTransitions();
		}

		// The first time, addRecording fetches the status, and showPvrStatus then calls
		// refreshProgress; later calls refresh directly.
		if (pvrStatus == null) {
			controller.addRecording(broadcastId);
		} else {
			refreshProgress();
		}
	}

	/**
	 * The checks run in a fixed order: local download first, then a recorded or archived PVR
	 * recording, then on air, then catch-up, then hints. The first that matches wins. show stays
	 * true only for a download, a recording with OTT, or catch-up with OTT, and only then is
	 * setPlaybackMode called to start a player.
	 */
	protected void updatePlaybackButtons(EpgDetail epg) {
		long epgStartTimeMillies = epg.getStartTime() * 1000;
		long epgEndTimeMillies = epg.getEndTime() * 1000;
		// compareDate is now plus the lead-out and backend buffer seconds. It is used to check
		// whether the broadcast will be playable as catch-up by then, and it is the time shown in
		// that hint.
		DateTime compareDate = TimeUtils.getNow(getActivity())
				.withFieldAdded(DurationFieldType.seconds(), urlBuilder.getLeadOutTimeValue())
				.withFieldAdded(DurationFieldType.seconds(), urlBuilder.getBackendBufferTimeValue());

		Channel currentChannel = ((SunriseTvApplication) getActivity().getApplicationContext())
                .getChannelById(epgDetail.getChannelId());
		int catchupRetentionTime = SunriseTvApplication.getSubscriptionInfo().getUserCapabilities().getCatchupRetentionTimeMinutes();

		long currentTime = TimeUtils.getCurrentTimeMillis(getContext());

		int compareEpgAndCurrentTime = Long.compare(epgStartTimeMillies, currentTime);

		boolean show = true;

		SunriseTvApplication application = (SunriseTvApplication) getActivity().getApplication();
		Map<String, Boolean> ottChannelMap = application.getOttAvailability();
		// Recomputed from the application's per-channel OTT map on every call, replacing the value
		// from the arguments.
		ottAvailable = CatchupHelper.isFlagSet(channelId, ottChannelMap);

		boolean isRecorded = controller.isRecorded(broadcastId);

		if (isRecorded) {
			playbackMode = PlayerType.DOWNLOAD;
		} else if (pvrStatus != null && (pvrStatus.getRecordingState() == RecordingState.RECORDED
				|| pvrStatus.getRecordingState() == RecordingState.ARCHIVED)) {
			// For recordings, OTT availability comes from the recording's own flag; missing
			// recording info counts as not available.
			ottAvailable = pvrStatus.getRecordingInfo() != null && pvrStatus.getRecordingInfo().isWasOttAvailable();
			playbackMode = PlayerType.RECORDING;
			if (!ottAvailable) {
				show = false;
				playOverlayButton.setVisibility(View.GONE);
				errorText.setText(R.string.hint_asset_not_ott);
				errorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_remote_active, 0, 0);
				errorText.setVisibility(View.VISIBLE);
			}
		} else if (TimeUtils.isOnAir(getActivity(), epgStartTimeMillies, epgEndTimeMillies)) {
            // While on air, the overlay offers live play when OTT is available and shows the
            // not-OTT hint otherwise; no player is started from here.
            show = false;
            if (ottAvailable) {
                playOverlayButton.setVisibility(View.VISIBLE);
                errorText.setVisibility(View.GONE);
            } else {
                playOverlayButton.setVisibility(View.GONE);
                errorText.setText(R.string.hint_asset_not_ott);
                errorText.setVisibility(View.VISIBLE);
            }
            videoOverlayContainer.setVisibility(View.VISIBLE);
		} else if (comebackAvailable) {
			if (ottAvailable) {
				playbackMode = PlayerType.COMEBACK;
			} else {
				show = false;
				playOverlayButton.setVisibility(View.GONE);
				errorText.setText(R.string.hint_asset_not_ott);
				errorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_remote_active, 0, 0);
				errorText.setVisibility(View.VISIBLE);
			}
		} else {
			// A broadcast that will be playable at compareDate shows the catch-up hint with that
			// time. One that has ended on a channel with catch-up shows a not-available hint, with
			// its text depending on OTT. Otherwise the overlay is left unchanged.
			if (CatchupHelper.isPlayable(compareDate, currentChannel, epg.getStartTime(), epg.getEndTime(),
					urlBuilder, catchupRetentionTime)) {
				playOverlayButton.setVisibility(View.GONE);
				String compareDateText = TimeUtils.formatDateTime(compareDate);
				errorText.setText(getString(R.string.hint_asset_comeback, compareDateText));
				errorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_player_comeback_normal, 0, 0);
				errorText.setVisibility(View.VISIBLE);
			} else if (TimeUtils.isInPast(getActivity(), epgEndTimeMillies)
					&& (application).isComeBackPossible(channelId)) {
				playOverlayButton.setVisibility(View.GONE);
				errorText.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_player_comeback_normal, 0, 0);
				errorText.setVisibility(View.VISIBLE);
				if (ottAvailable) {
					errorText.setText(R.string.hint_asset_not_cbtv);
				} else {
					errorText.setText(R.string.hint_asset_not_cbtv_not_ott);
				}

			}
			show = false;
		}

		// PlayerType.DOWNLOAD, RECORDING or COMEBACK is set whenever show is still true here.
		if (show) {
			setPlaybackMode(playbackMode);
		}
	}

	/**
	 * Fills $BROADCAST_ID in the image template and loads into a custom Target, so the bitmap is
	 * set on sceneImage and also passed to the host's BitmapListener.
	 */
	protected void loadTeaserImage(int width, int height) {
		logoUrl = urlBuilder.getEpgImageUrl(width, height);
		logoUrl = logoUrl.replace(("$BROADCAST_ID"), Long.toString(broadcastId));
		final Target target = new Target() {
			@Override
			public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
				sceneImage.setImageBitmap(bitmap);
				if (imageListener != null) {
					imageListener.onBitmapFailed(bitmap);
				}
			}

			@Override
			public void onPrepareLoad(Drawable placeHolderDrawable) {
				sceneImage.setImageDrawable(placeHolderDrawable);
			}

			@Override
			public void onBitmapFailed(Drawable errorDrawable) {
				sceneImage.setImageDrawable(errorDrawable);
			}
		};
		// Picasso keeps only a weak reference to a Target, so storing it as the view's tag keeps
		// it from being collected before the load finishes.
		sceneImage.setTag(target);
		RequestCreator request = Picasso.with(getActivity()).load(logoUrl);
		request.placeholder(R.drawable.ic_teaser_placeholder);
		request.error(R.drawable.ic_teaser_placeholder);
		// With no network the request is limited to Picasso's cache, and the placeholder doubles
		// as the error image.
		if (!NetworkUtil.isNetworkAvailable(getContext())) {
			request.networkPolicy(NetworkPolicy.OFFLINE, new NetworkPolicy[0]);
		}
		request.into(target);
	}

	/**
	 * Stores the status, forwards it to the option fragment and recomputes the progress bar and
	 * playback overlay.
	 */
	@Override
	public void showPvrStatus(PvrStatus status) {
		pvrStatus = status;
		recordingFragment.updatePvrStatus(pvrStatus);
		refreshProgress();
	}

	/**
	 * Starts the postponed enter transition even when loading fails, so the screen is not left
	 * waiting for it.
	 */
	@Override
	public void showLoadError(Response response) {
		setupTransitions();
		handleHttpError(response);
	}

	/**
	 * Inflates with BaseTheme applied, whatever the host activity's theme is.
	 */
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// explicitly set view theme
		ContextThemeWrapper contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.BaseTheme);
		LayoutInflater localInflater = inflater.cloneInContext(contextThemeWrapper);

		View contentView = localInflater.inflate(getLayoutResId(), container, false);
		leftPaneScroll = (ScrollView) contentView.findViewById(R.id.asset_detail_left_pane_sv);
		contentContainer = contentView.findViewById(R.id.asset_detail_content_container);
		timeText = (TextView) contentView.findViewById(R.id.asset_detail_time_tv);
		titleText = (TextView) contentView.findViewById(R.id.asset_detail_title_tv);
		channelLogo = (ImageView) contentView.findViewById(R.id.asset_detail_channel_logo_iv);
		sceneImage = (ImageView) contentView.findViewById(R.id.asset_detail_scene_image_iv);
		showTitleText = (TextView) contentView.findViewById(R.id.asset_detail_show_title_tv);
		qualityText = (TextView) contentView.findViewById(R.id.asset_detail_quality_tv);
		comebackIcon = contentView.findViewById(R.id.asset_detail_comeback_iv);
		descriptionText = (TextView) contentView.findViewById(R.id.asset_detail_description_tv);
		episodeInfoText = (TextView) contentView.findViewById(R.id.asset_detail_episodeinfo_tv);
		genreText = (TextView) contentView.findViewById(R.id.asset_detail_genre_tv);
		genreDivider = contentView.findViewById(R.id.asset_detail_genre_tv_divider);
		productionText = (TextView) contentView.findViewById(R.id.asset_detail_production_tv);
		productionDivider = contentView.findViewById(R.id.asset_detail_production_tv_divider);
		nowText = (TextView) contentView.findViewById(R.id.asset_detail_now_text);
		nextPlayingContainer = contentView.findViewById(R.id.asset_detail_next_playing_container_ll);
		nextTimeText = (TextView) contentView.findViewById(R.id.asset_detail_next_time_tv);
		nextTitleText = (TextView) contentView.findViewById(R.id.asset_detail_next_title_tv);
		progressBar = (ProgressBar) contentView.findViewById(R.id.asset_detail_pb);
		propertyContainer = contentView.findViewById(R.id.asset_detail_property_container);

		// Uses the argument OTT flag as it is at inflation time; later changes to ottAvailable do
		// not restyle the bar.
		if (!ottAvailable) {
			progressBar.setProgressDrawable(ContextCompat.getDrawable(getContext(), R.drawable.progress_drawable_disabled));
		}
		castAndCrewContainer = contentView.findViewById(R.id.asset_detail_cast_and_crew_container);
		castAndCrewContainer.setVisibility(View.GONE);
		contributorsContainer = (ViewGroup) contentView.findViewById(R.id.asset_detail_contributors_container);
		contributorsExpandIcon = contentView.findViewById(R.id.asset_detail_contributors_expand_iv);
		contributorsExpandIcon.setOnClickListener(this);
		videoOverlayContainer = contentView.findViewById(R.id.video_player_overlay_container);
		playOverlayButton = contentView.findViewById(R.id.video_overlay_play_btn);
		playOverlayButton.setOnClickListener(this);
		playOverlayButton.setVisibility(View.GONE);
		errorText = (TextView) contentView.findViewById(R.id.video_overlay_error_tv);
		sceneContainer = contentView.findViewById(R.id.asset_detail_scene_container);
		sceneContainer.setVisibility(View.VISIBLE);
		outsideContainer = contentView.findViewById(R.id.asset_detail_outside_container_sv);
		videoContainer = (ViewGroup) contentView.findViewById(R.id.asset_detail_video_container_fl);

		// These names must match the shared elements of the calling screen; setupTransitions
		// clears them after the transition starts.
		if (!isTablet) {
			ViewCompat.setTransitionName(titleText, "title");
			ViewCompat.setTransitionName(genreText, "genre");
			ViewCompat.setTransitionName(channelLogo, "channel_logo");
		}

		// The option fragment is committed with state loss allowed and is not executed at once, so
		// it may not be attached yet when this method returns.
		recordingFragment = AssetOptionControlFragment.newInstance(getActivity(), true);
		getChildFragmentManager().beginTransaction()
				.replace(R.id.asset_detail_recording_container, recordingFragment)
				.commitAllowingStateLoss();

		return contentView;
	}

	/**
	 * Only RECORDING gets its own message; every other player type shows the general stream error.
	 * The stream's HTTP status is tracked as a failure event.
	 */
	@Override
	public void onStreamSelected(Stream stream, PlayerType playerType) {
		String message = "";
		switch (playerType) {
			case RECORDING:
				message = getString(R.string.pvr_error_recording_not_found);
				break;
			default:
				message = getString(R.string.videoplayer_error_stream);
				break;
		}
		showActivityMessage(message);

		((SunriseTvApplication) getActivity().getApplication()).getAnalytics().
                trackEvent(AnalyticsTracker.TrackingEvent.FAILURE, String.valueOf(stream.getHttpStatus()));
	}

	/**
	 * Four target states set the "deleted" result flag. For example a failed change towards
	 * RECORDABLE reports true, one towards RECORDED reports false.
	 */
	@Override
	public void onPvrError(PvrError error, long broadcastId, RecordingState targetState) {
		boolean powerOn = targetState == RecordingState.RECORDABLE
				|| targetState == RecordingState.NOT_RECORDABLE
				|| targetState == RecordingState.UNKNOWN
				|| targetState == RecordingState.LOADING;
		setResultIntent(powerOn);
	}

	/**
	 * Times are in seconds. For start 1000 and end 4600 the maximum is 3600; at now = 1900
	 * progress starts at 900. The timer runs for 3601 s with a tick every second.
	 */
	protected void startProgressTimer(long startTime, long endTime) {
		long now = TimeUtils.getCurrentTimeSeconds(getActivity());
		int length = (int) (endTime - startTime);
		progressBar.setMax(length);
		progressBar.setProgress((int) (now - startTime));
		if (progressTimer != null) {
			progressTimer.cancel();
		}
		progressTimer = new CountDownTimer(length * 1000 + 1000, 1000) {
			@Override
			public void onFinish() {
			}

			@Override
			public void onTick(long tick) {
				if (epgDetail != null) {
					// Each tick rereads the current time against epgDetail's start time, not the
					// start passed in; once progress passes the maximum, the bar is hidden and the
					// timer stops.
					long progress = TimeUtils.getCurrentTimeSeconds(getActivity()) - epgDetail.getStartTime();
					progressBar.setProgress((int) progress);
					if (progress > progressBar.getMax()) {
						progressBar.setVisibility(View.GONE);
						cancel();
					}
				}
			}
		};
		progressTimer.start();
	}

	@Override
	protected void hideState(ResponseBase response) {
	}

	@Override
	public void onDownloadState(DownloadState state) {
        // A deleted download stops and reinitialises the player only while it is playing that
        // download; every other download state is ignored.
        switch (state.getCase()) {
            case DOWNLOAD_DELETED:
                if (playbackMode == PlayerType.DOWNLOAD && playerFragment != null) {
                    playerFragment.stopPlayback();
                    playerFragment.initTasks();
                }
                break;
            default:
                break;
        }
    }

	@Override
	protected void onLoadSuccess(ResponseBase response) {
	}

	/**
	 * Builds one section column: vertical, full width and as tall as its rows.
	 */
	private LinearLayout createLinearLayout() {
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return layout;
	}

	/**
	 * Sorts the list in place using Contributor's natural order, so the EPG detail's own list is
	 * reordered. Sections always appear as directors, actors, then guests, and padding is added
	 * only below a section that has another after it.
	 */
	private void populateContributors(List<Contributor> contributors) {
		contributorsContainer.removeAllViews();
		contributorsExpandIcon.setSelected(false);

		Collections.sort(contributors);

		boolean hasActors = false;
		boolean hasDirectors = false;
		boolean hasGuests = false;

		// Only finds which types are present and stops early once all three are seen.
		for (Contributor contributor : contributors) {
			switch (contributor.getType()) {
				case ACTOR: {
					hasActors = true;
					break;
				}
				case DIRECTOR: {
					hasDirectors = true;
					break;
				}
				case GUEST: {
					hasGuests = true;
					break;
				}
			}

			if (hasActors && hasDirectors && hasGuests) {
				break;
			}
		}

		LinearLayout directors = createLinearLayout();
		LinearLayout actors = createLinearLayout();
		LinearLayout guests = createLinearLayout();

		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final int contributorPadding = getResources().getDimensionPixelSize(R.dimen.asset_detail_contributor_padding_bottom);

		// put headlines in the correct order
		if (hasDirectors) {
			inflater.inflate(R.layout.asset_detail_contributor_headline_tv, directors);
			TextView directorHeadline = (TextView) directors.findViewById(R.id.asset_detail_contributor_headline_tv);
			directorHeadline.setText(R.string.asset_detail_director);
			contributorsContainer.addView(directors);

			if (hasGuests || hasActors) {
				directors.setPadding(0, 0, 0, contributorPadding);
			}
		}

		if (hasActors) {
			inflater.inflate(R.layout.asset_detail_contributor_headline_tv, actors);
			TextView directorHeadline = (TextView) actors.findViewById(R.id.asset_detail_contributor_headline_tv);
			directorHeadline.setText(R.string.asset_detail_actors);
			contributorsContainer.addView(actors);

			if (hasGuests) {
				actors.setPadding(0, 0, 0, contributorPadding);
			}
		}

		if (hasGuests) {
			inflater.inflate(R.layout.asset_detail_contributor_headline_tv, guests);
			TextView directorHeadline = (TextView) guests.findViewById(R.id.asset_detail_contributor_headline_tv);
			directorHeadline.setText(R.string.asset_detail_guest);
			contributorsContainer.addView(guests);
		}

		int measuredListHeight = 0;

		int size = contributors.size();
		for (int i = 0; i < size; i++) {
			Contributor contributor = contributors.get(i);
			switch (contributor.getType()) {
				case ACTOR: {
					TextView actor = (TextView) inflater.inflate(R.layout.asset_detail_contributor_tv, actors, false);
					actor.setText(contributor.getName());
					actors.addView(actor);
					break;
				}
				case DIRECTOR: {
					TextView director = (TextView) inflater.inflate(R.layout.asset_detail_contributor_tv, directors, false);
					director.setText(contributor.getName());
					directors.addView(director);
					break;
				}
				case GUEST: {
					TextView guest = (TextView) inflater.inflate(R.layout.asset_detail_contributor_tv, guests, false);
					guest.setText(contributor.getName());
					guests.addView(guest);
					break;
				}
			}

			// check for collapsed size
			if (i == 2 && size > 3) {
				contributorsContainer.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				measuredListHeight = contributorsContainer.getMeasuredHeight();
			}
		}

		// The full height is measured once all rows are added. Animation length is two units per
		// dp of difference: 600 px expanded, 300 px collapsed and a density of 3 give (300 × 2) /
		// 3 = 200.
		if (measuredListHeight > 0) {
			contributorsContainer.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int expandedHeight = contributorsContainer.getMeasuredHeight();
			int collapsedHeight = measuredListHeight;

			contributorsContainer.getLayoutParams().height = collapsedHeight;

			expandAnimation = new HeightExpandAnimation(expandedHeight, collapsedHeight, contributorsContainer);
			collapseAnimation = new HeightCollapseAnimation(expandedHeight, collapsedHeight, contributorsContainer);

			// duration grows with the height difference in dp
			float scale = getResources().getDisplayMetrics().density;
			int speed = (int) ((expandedHeight - collapsedHeight) * 2 / scale);
			expandAnimation.setDuration(speed);
			collapseAnimation.setDuration(speed);
		}

		contributorsExpandIcon.setVisibility(size > 3 ? View.VISIBLE : View.GONE);
		contributorsContainer.setVisibility(View.VISIBLE);
	}

	/**
	 * Each state sets a stream URL, lead-in and lead-out seconds and a mode. Playback starts only
	 * when a player already exists and has no valid session, so this path restarts a player; the
	 * first one comes from setPlaybackMode. States not listed leave show false.
	 */
	@Override
	public void onRecordingState(RecordingState state, BroadcastInfo broadcastInfo) {
		if (!isAdded()) {
			return;
		}

		boolean show = false;
		int startEarly = 0;
		int finishLate = 0;
		String url = "";
		PlayerType playbackMode = PlayerType.COMEBACK;
		switch (state) {
			case RECORDED: {
				if (pvrStatus != null && pvrStatus.getRecordingInfo() != null){

					show = true;
					playbackMode = PlayerType.RECORDING;
					url = urlBuilder.getRecordingStreamUrl(pvrStatus.getRecordingInfo().getRecordingId());
					startEarly = pvrStatus.getRecordingInfo().getStartEarlySeconds();
					finishLate = pvrStatus.getRecordingInfo().getFinishLateSeconds();
				}
				break;
			}
			case RECORDABLE: {
				// A recordable broadcast plays as catch-up when its channel allows it now;
				// otherwise it falls back to the live channel stream, starting at the broadcast
				// start minus the lead-in seconds.
				Channel currentChannel = ((SunriseTvApplication) getActivity().getApplication()).getChannelById(broadcastInfo.getChannelId());
				if (currentChannel != null) {
					DateTime compareDate = TimeUtils.getNow(getActivity());
					show = CatchupHelper.isPlayable(compareDate,
							currentChannel,
							broadcastInfo.getStartTime(),
							broadcastInfo.getEndTime(), urlBuilder,
							SunriseTvApplication.getSubscriptionInfo()
									.getUserCapabilities()
									.getCatchupRetentionTimeMinutes());
				}
				if (show) {
					playbackMode = PlayerType.COMEBACK;
					url = urlBuilder.getComeBackTvStreamUrl(broadcastInfo.getBroadcastId());
					startEarly = urlBuilder.getLeadInTimeValue();
					finishLate = urlBuilder.getLeadOutTimeValue();
				} else {
					show = true;
					playbackMode = PlayerType.LIVE;
					url = urlBuilder.getStreamTvUrl(broadcastInfo.getChannelId(), broadcastInfo.getStartTime() - urlBuilder.getLeadInTimeValue());
				}
				break;
			}
			// Resets the player's tasks and brings back the teaser image in place of the video.
			case NOT_RECORDABLE: {
				if (playerFragment != null) {
					playerFragment.initTasks();
				}
				videoContainer.setVisibility(View.INVISIBLE);
				sceneContainer.setVisibility(View.VISIBLE);
				if (playerFragment != null) {
					playerFragment.showActivityMessage(logoUrl);
				}
				break;
			}
		}
		if (show && playerFragment != null && !playerFragment.hasValidSession()) {
			// The field is updated only when a player actually starts, so onDownloadState sees the
			// mode being played.
			this.playbackMode = playbackMode;
			startPlayer(startEarly, finishLate, url, playbackMode);
		}
	}

	/**
	 * Creates a new player on each call; showVideoPlayer replaces any earlier one under the same
	 * tag.
	 */
	private void startPlayer(int startEarly, int finishLate, String url, PlayerType playbackMode) {
		videoContainer.setVisibility(View.VISIBLE);
		playerFragment = (VideoPlayerFragment) VideoPlayerFragment.newInstance(getActivity(), playbackMode,
                url, false, startEarly, finishLate, ottAvailable, epgDetail);
		showVideoPlayer();
	}

	/**
	 * The keys written here are the ones onCreate reads back.
	 */
	public static AssetDetailFragment newInstance(long broadcastId, String channelId, boolean hasOttChannelAccess) {
		Bundle args = new Bundle();
		args.putLong("broadcast_id", broadcastId);
		args.putString("channel_id", channelId);
		args.putBoolean("ott_available", hasOttChannelAccess);
		AssetDetailFragment detailFragment = new AssetDetailFragment();
		detailFragment.setArguments(args);
		return detailFragment;
	}

	/**
	 * Used as the screen name tracked in onActivityCreated.
	 */
	@Override
	public String getTrackablePageName() {
		return "Asset_Detail_Page";
	}

	/**
	 * onPlayLiveChannel is called by the overlay play button with the broadcast's channel id.
	 */
	public interface PlayerHostListener {
		void onOpenPlayer(String url);

        void onPlayLiveChannel(String channelId);
	}

	/**
	 * Called when the next-broadcast row is tapped, with that broadcast's ids and the current OTT
	 * flag.
	 */
	public interface ComebackListener {
		void onComebackRequested(long broadcastId, String channelId, boolean ottAvailable);
	}

	/**
	 * Sets player playback mode and loads the correct url.
	 * <p>
	 * Only applies to recording, catchup and stream download playback modes.
	 * </P>
	 * @param playbackMode RECORDING,
	 *                     COMEBACK or
	 *                     DOWNLOAD
	 */
	public void setPlaybackMode(PlayerType playbackMode) {
		// COMEBACK and DOWNLOAD both use the catch-up stream URL with the configured lead-in and
		// lead-out. Any other mode, or RECORDING without recording info, reaches startPlayer with
		// an empty URL and zero offsets.
		int startEarly = 0;
		int finishLate = 0;
		String url = "";

		sceneContainer.setVisibility(View.GONE);

		switch (playbackMode) {
			case COMEBACK:
			case DOWNLOAD: {
				url = urlBuilder.getComeBackTvStreamUrl(broadcastId);
				startEarly = urlBuilder.getLeadInTimeValue();
				finishLate = urlBuilder.getLeadOutTimeValue();
				break;
			}
			case RECORDING: {
				if (pvrStatus == null || pvrStatus.getRecordingInfo() == null) {
					break;
				} else {
					url = urlBuilder.getRecordingStreamUrl(pvrStatus.getRecordingInfo().getRecordingId());
					startEarly = pvrStatus.getRecordingInfo().getStartEarlySeconds();
					finishLate = pvrStatus.getRecordingInfo().getFinishLateSeconds();
				}
				break;
			}
		}
		startPlayer(startEarly, finishLate, url, playbackMode);
	}
}
