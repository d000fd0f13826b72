/*
 * A support Fragment plays one broadcast of type LIVE, COMEBACK, RECORDING or DOWNLOAD on a
 * SurfaceView, and hands playback to a Cast receiver while a Cast session is connected.
 * newInstance packs the arguments into a Bundle. onCreate and onCreateView unpack them and build
 * either a LivePlayerController with a LiveVideoPlayerView, or a VodPlayerController with a
 * PlayerControlsView. Playback runs checkRightsAndPlay, then a right-check task, then
 * onResult(RightResult), then fetchStream and a StreamTask, then onResult(ResponseBase), which
 * restarts the local controller or loads the RemoteMediaClient. Lifecycle callbacks, Cast session
 * events and remote status updates all read and write playbackUrl, playerPosition, broadcastInfo
 * and remoteMediaClient. On phones, the orientation fields decide between locking portrait and
 * allowing user rotation.
 */
package ch.sunrise.sunrisetv.playback;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.BaseSunriseActivity;
import ch.sunrise.sunrisetv.activities.BlurredBaseActivity;
import ch.sunrise.sunrisetv.activities.CastActivity;
import ch.sunrise.sunrisetv.activities.LoadingListener;
import ch.sunrise.sunrisetv.activities.ProgressListener;
import ch.sunrise.sunrisetv.activities.YouthProtectionPinActivity;
import ch.sunrise.sunrisetv.model.CastItem;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.model.recording.Download;
import ch.sunrise.sunrisetv.model.recording.DownloadState;
import ch.sunrise.sunrisetv.model.thinkanalytics.Stream;
import ch.sunrise.sunrisetv.download.storage.DownloadFileStore;
import ch.sunrise.sunrisetv.playback2.BasePlayerController;
import ch.sunrise.sunrisetv.playback2.LivePlayerController;
import ch.sunrise.sunrisetv.playback2.VodPlayerController;
import ch.sunrise.sunrisetv.player.controls.LiveVideoPlayerView;
import ch.sunrise.sunrisetv.player.controls.PlayerControlsView;
import ch.sunrise.sunrisetv.player.view.ChannelArrowListener;
import ch.sunrise.sunrisetv.player.view.ControlsVisibilityListener;
import ch.sunrise.sunrisetv.player.view.PlayerController;
import ch.sunrise.sunrisetv.player.view.PlayerView;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.CastHelper;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.RotationHelper;
import ch.sunrise.sunrisetv.prefs.ScreenUtils;
import ch.sunrise.sunrisetv.requests.StreamTask;
import ch.sunrise.sunrisetv.rights.OttRightCheck;
import ch.sunrise.sunrisetv.rights.PlaybackRightCheck;
import ch.sunrise.sunrisetv.rights.PvrRightCheck;
import ch.sunrise.sunrisetv.rights.RightCheckTask;
import ch.sunrise.sunrisetv.rights.RightResult;
import ch.sunrise.sunrisetv.storage.contract.DownloadStore;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.SessionManagerListener;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.common.images.WebImage;

import de.obvovan.lib.backend.response.ResponseBase;
import de.obvovan.lib.backend.util.NetworkUtil;

import callbacks.ResponseCallback;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

import tv.agama.emp.client.EMPClient;

public class VideoPlayerFragment extends Fragment implements SurfaceHolder.Callback, PlayerController.OnBroadcastChangedListener, RemoteMediaClient.Listener, SessionManagerListener<CastSession>, ResponseCallback<ResponseBase>, BasePlayerController.PlayerCallback, RightCheckTask.ResultCallback, ProgressListener {
    /**
     * Passed to startActivityForResult when the parental PIN screen opens, and matched again in
     * onActivityResult to pick out that result.
     */
    private static final int RIGHT_MANAGEMENT_PIN_REQUEST_CODE = 2325;

    /**
     * Used both as an argument key written by newInstance and as a saved-state key written by
     * onSaveInstanceState.
     */
    public static final String KEY_STREAM_URL = "ch.sunrise.sunrisetv.STREAM_URL";
    /**
     * Argument keys written by newInstance and read in onCreate and onCreateView; of these, only
     * the broadcast key is also written to saved state.
     */
    private static final String KEY_VIDEO_PLAYER_TYPE = "ch.sunrise.sunrisetv.VIDEO_PLAYER_TYPE";
	private static final String KEY_PLAYER_POSITION = "ch.sunrise.sunrisetv.PLAYER_POSITION";
	private static final String KEY_BROADCAST_INFO = "ch.sunrise.sunrisetv.BROADCAST_INFO";
	private static final String KEY_AUTO_PLAY = "ch.sunrise.sunrisetv.AUTO_PLAY";
	private static final String KEY_LEAD_IN_TIME = "ch.sunrise.sunrisetv.LEAD_IN_TIME";
	private static final String KEY_LEAD_OUT_TIME = "ch.sunrise.sunrisetv.LEAD_OUT_TIME";
	private static final String KEY_OTT_AVAILABLE = "ch.sunrise.sunrisetv.OTT_AVAILABLE";

    /**
     * Request URL handed to StreamTask; kept so that a later right-check result, PIN result or
     * completion can fetch the stream again.
     */
    private String streamUrl;
    /**
     * URL from the last successful stream response with the additional parameter appended;
     * updateTimeOffset rewrites its start-time parameter, and it stays null until a stream
     * arrives, which makes loadContent return early.
     */
    private String playbackUrl;
    /**
     * Thumbnail URL currently shown on the player view; setPlaybackUrl compares new URLs against
     * it to decide whether to destroy the player.
     */
    private String overlayUrl;
	private BroadcastInfo broadcastInfo;
	/**
	 * Position carried across pause, Cast handover and session end; zero means no position to
	 * restore, and switchPlayback clears it after use.
	 */
	private long playerPosition;
	private PlayerType playerType;

    /**
     * Read from a resource in onCreate; when true, every orientation lock, listener and observer
     * in this class is skipped.
     */
    private boolean isTablet;
	private boolean landscape;

	/**
	 * Set in onConfigurationChanged when the new orientation disagrees with the last sensor angle;
	 * the orientation listener only acts while it is set.
	 */
	private boolean autoRotateRequested;

	/**
	 * Last angle reported by the orientation listener, or ORIENTATION_UNKNOWN;
	 * onConfigurationChanged compares the new orientation against it.
	 */
	private int lastOrientation;
	private boolean orientationChangePending;

    /**
     * Registered for connectivity and Wi-Fi state actions in onResume and unregistered in onPause,
     * so the two calls must stay paired.
     */
    private NetworkChangeReceiver networkReceiver;
    private RotationLock rotationLock;

    private SurfaceView surfaceView;
    private PlayerView playerView;
    /**
     * Either a LivePlayerController or a VodPlayerController, chosen by playerType in
     * onCreateView; it stays null for UNKOWN.
     */
    private PlayerController player;

    /**
     * The host interfaces below are resolved in onAttach, which runs before onCreateView passes
     * them to the controller constructors.
     */
    private ChannelArrowListener playerHost;
    private LoadingListener activityListener;
    private int leadInTime;
	private int leadOutTime;
    private RemoteMediaClient remoteMediaClient;
    private boolean ottAvailable;
    private OrientationEventListener orientationListener;
	private ContentObserver rotationObserver;
	private PlaybackListener hostCallback;
	private LivePlayerController.Navigator playerListener;
	/**
	 * Set once a stream response succeeds; onResume uses it to decide whether to show controls,
	 * and surfaceCreated uses it to clear paused for COMEBACK.
	 */
	private boolean streamReady;
	private LivePlayerController.BroadcastSource parentCallback;
    /**
     * Set in onPause so that onResume takes the resume path; it is cleared only in surfaceCreated,
     * for COMEBACK playback with a ready stream.
     */
    private boolean paused;
    /**
     * Created fresh in each onResume, and the same instance is passed to abandonAudioFocus in
     * onPause.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;

    /**
     * Both injected fields are filled by the component inject call in onCreate; checkRightsAndPlay
     * uses them to find a finished download and its file path.
     */
    @Inject
    DownloadStore downloadManager;
    @Inject
    DownloadFileStore downloadHelper;
    /**
     * Network type code from NetworkUtil, sampled in onActivityCreated and fetchStream and updated
     * by onNetworkChanged.
     */
    private byte networkType;

	/**
	 * Start time last written into a URL by updateTimeOffset; sent to the Cast receiver as
	 * start_time in the custom data.
	 */
	private long seekStartTime = 0;

	/**
	 * Builds the Cast MediaInfo for the current broadcast from playbackUrl, with title, channel
	 * name, a channel logo image and custom data carrying the broadcast and channel ids, the OTT
	 * flag, the live flag and seekStartTime.
	 */
	private MediaInfo reloadContent() {
		// Logo URL template from preferences, requested at the large channel logo dimension;
		// getDimension returns pixels as a float, which is truncated to int.
		String testImage = Prefs.requireInstance().getChannelLogoUrl((int) getContext().getResources().getDimension(R.dimen.channel_logo_large));
		JSONObject customData = new JSONObject();
		try {
			customData.put("broadcast_id", broadcastInfo.getBroadcastId());
			customData.put("channel_id", broadcastInfo.getChannelId());
			customData.put("ott_available", ottAvailable);
			customData.put("is_live_tv", playerType == PlayerType.LIVE);
			customData.put("start_time", seekStartTime);
		} catch (JSONException e) {
			Log.w("VideoPlayer", "Failed to store channel id, reopening when coming from notification not possible");
		}
		MediaMetadata mediaMetadata = new MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW);
		mediaMetadata.putString(MediaMetadata.KEY_TITLE, broadcastInfo.getTitle());
		mediaMetadata.putString(MediaMetadata.KEY_SERIES_TITLE, broadcastInfo.getChannelName());
		// The $CHANNEL_ID placeholder in the template is replaced with the broadcast's channel id.
		mediaMetadata.addImage(new WebImage(Uri.parse(testImage.replace("$CHANNEL_ID", broadcastInfo.getChannelId()))));

		MediaInfo.Builder mediaInfoBuilder = new MediaInfo.Builder(playbackUrl);
		// Every broadcast type is sent with the live stream type and an HLS playlist content type.
		mediaInfoBuilder.setStreamType(MediaInfo.STREAM_TYPE_LIVE);
		mediaInfoBuilder.setContentType("video/m3u8");
		mediaInfoBuilder.setMetadata(mediaMetadata);
		// Broadcast times are in seconds and Cast expects milliseconds; for example, a broadcast
		// from 1000 to 4600 gives 3,600,000 ms.
		mediaInfoBuilder.setStreamDuration(1000L * (broadcastInfo.getEndTime() - broadcastInfo.getStartTime()));
		mediaInfoBuilder.setCustomData(customData);
		return mediaInfoBuilder.build();
	}

	/**
	 * Returns the RemoteMediaClient of the current Cast session only when a CastContext exists and
	 * the session is connected; callers treat null as "play locally".
	 */
	private RemoteMediaClient showContent() {
		CastContext cast = CastHelper.getCastContext(requireContext());
		if (cast == null) return null;
		CastSession session = cast.getSessionManager().getCurrentCastSession();
		if (session != null && session.isConnected()) {
			return session.getRemoteMediaClient();
		} else {
			Log.w("VideoPlayer", "Trying to get a RemoteMediaClient when no CastSession is started.");
			return null;
		}
	}

	/**
	 * Creates the orientation listener but does not enable it; onResume enables it and onPause
	 * disables it, and it is built only on phones from onCreate.
	 */
	private void showGeneralError() {
		orientationListener = new OrientationEventListener(getActivity()) {
			@Override
			public void onOrientationChanged(final int orientation) {
				// The angle is recorded before any check, so onConfigurationChanged always sees
				// the latest reading, including ORIENTATION_UNKNOWN.
				lastOrientation = orientation;
				if (orientation != ORIENTATION_UNKNOWN && autoRotateRequested) {
					// True when the flag says landscape but the device is held upright, or the
					// flag says portrait but the device is held sideways; && binds tighter than
					// ||.
					final boolean needAdditionalRotation =
							landscape && RotationHelper.isUprightAngle(orientation) ||
									!landscape && RotationHelper.isSidewaysAngle(orientation);
					// A pending change flips the landscape flag once and is consumed; otherwise, a
					// mismatch during playback clears the rotation request.
					if (orientationChangePending) {
						landscape = !landscape;
						orientationChangePending = false;
					} else if (player != null && player.isPlaying() && needAdditionalRotation) {
						autoRotateRequested = false;
					}
				}
			}
		};
	}

	/**
	 * True when the receiver's current media, read back through CastActivity.castItemFromMedia,
	 * has the same channel id and broadcast id as broadcastInfo.
	 */
	private boolean isCastingThisBroadcast() {
		if (remoteMediaClient != null && remoteMediaClient.getMediaInfo() != null) {
			CastItem item = CastActivity.castItemFromMedia(remoteMediaClient.getMediaInfo());
			return item != null
					&& broadcastInfo.getChannelId().equals(item.getChannelId())
					&& broadcastInfo.getBroadcastId() == item.getBroadcastId();
		}
		return false;
	}

	/**
	 * Any failed or ended Cast session returns playback to the local controller.
	 */
	private void onCastEnded() {
		switchPlayback(false);
	}

	/**
	 * Shows the message through showHint with an icon id of 0.
	 */
	private void showActivityError(int errorMessage) {
        showHint(errorMessage, 0);
	}

	/**
	 * Treats the string as a thumbnail URL; when it differs from overlayUrl, setPlaybackUrl
	 * destroys the player and replaces the thumbnail.
	 */
	public void showActivityMessage(String message) {
        setPlaybackUrl(message, false);
	}

	/**
	 * On phones, forces portrait while the progress indicator is visible or nothing is playing,
	 * and otherwise lets the user rotate; tablets are left alone.
	 */
	@Override
	public void setProgressVisible(boolean visible) {
		if (!isTablet) {
            Activity activity = getActivity();
            if (activity != null) {
                boolean lockPortrait = visible || !hasValidSession();
                if (lockPortrait) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                } else {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
            }
		}
	}

	/**
	 * Destroys the controller but keeps the field set; it is called from onDestroy and
	 * surfaceDestroyed.
	 */
	public void initTasks() {
		if (player != null) {
			player.destroy();
		}
	}

	/**
	 * Returns the measured height of the player view, which is 0 before the view has been
	 * measured.
	 */
	public int hideActivityProgress() {
		return playerView.getView().getMeasuredHeight();
	}

	public boolean hasValidSession() {
		return player != null && player.isPlaying();
	}

	public void stopPlayback() {
		if (player != null) {
			player.stop();
		}
	}

	public PlayerType playerType() {
		return playerType;
	}

	public boolean isSeekable() {
		return player != null && player.isSeekable();
	}

	/**
	 * User-issued changes always apply; automatic changes are dropped while the current stream is
	 * seekable, so a seekable stream keeps the broadcast it was opened with. A null broadcast is
	 * stored but not passed to the controller.
	 */
	public void setBroadcast(BroadcastInfo broadcastInfo, boolean issuedByUser) {
		if (issuedByUser || !player.isSeekable()) {
			this.broadcastInfo = broadcastInfo;
			if (broadcastInfo != null && getActivity() != null) {
                // The channel is looked up on the application object by the broadcast's channel id
                // and passed to the controller along with the broadcast.
                Channel channel = ((SunriseTvApplication) getActivity().getApplication()).getChannelById(broadcastInfo.getChannelId());
                player.setBroadcast(broadcastInfo, channel);
			}
		}
	}

	public void checkRightsAndPlay(String streamUrl) {
		// Downloaded content is played from local storage unless a cast session is active.
		if (showContent() == null) {
			Download download = downloadManager.findDownload(broadcastInfo.getBroadcastId());
			if (download != null && download.getCase() == DownloadState.Case.DOWNLOADED) {
				player.restart(downloadHelper.getFilePath(download));
				return;
			}
		}
		// Stored before the right check runs, because onResult(RightResult) and onActivityResult
		// fetch this field rather than a parameter.
		this.streamUrl = streamUrl;
		playerView.hideError();
		playerView.hideControls(false);
		// Each type runs its own right-check task, whose result arrives in onResult(RightResult);
		// DOWNLOAD and UNKOWN start no check.
		switch (playerType) {
			case LIVE:
				new OttRightCheck(getActivity(), this).execute(broadcastInfo);
				break;
			case COMEBACK:
				new PlaybackRightCheck(getActivity(), this).execute(broadcastInfo);
				break;
			case RECORDING:
				new PvrRightCheck(getActivity(), this).execute(broadcastInfo);
				break;
			default:
				break;
		}
	}

	/**
	 * Does nothing until a stream has produced playbackUrl. Otherwise it refreshes the thumbnail
	 * and shows loading, and for LIVE it rewrites the start time in the URL before building the
	 * MediaInfo. Only when a remote client exists does it load that media on the receiver.
	 */
	public void loadContent(boolean play) {
        if (playbackUrl == null) return;
		updatePlaybackUrl();
		playerView.hideControls(false);
		playerView.hideError();
		playerView.showLoading();
		if (playerType == PlayerType.LIVE) {
			updateSeekPosition();
		}
		final MediaInfo mediaInfo = reloadContent();
        if (remoteMediaClient != null) {
			playerView.setPlaybackStatus(PlayerView.PlaybackStatus.READY);
			if (playerType != PlayerType.LIVE) {
				// For non-live types, the receiver starts at playerPosition, or at 5 * 60 * 1000 =
				// 300,000 ms when no position is stored.
				remoteMediaClient.load(mediaInfo, play, playerPosition != 0 ? playerPosition : 5 * 60 * 1000L);
			} else {
                // For live playback, the position is 0 because updateSeekPosition has already
                // encoded the start time in the URL.
                remoteMediaClient.load(mediaInfo, play, 0);
			}
			playerView.setPlaybackStatus(
					play ?
							PlayerView.PlaybackStatus.PLAYING :
							PlayerView.PlaybackStatus.PAUSED
			);
			player.updateControls();
        }
	}

	/**
	 * Sets overlayUrl to the EPG image URL sized to the current player view, with $BROADCAST_ID
	 * replaced, and shows it as the thumbnail.
	 */
	private void updatePlaybackUrl() {
		overlayUrl = Prefs.requireInstance().getEpgImageUrl(playerView.getView().getWidth(), playerView.getView().getHeight())
				.replace("$BROADCAST_ID", Long.toString(broadcastInfo.getBroadcastId()));
		playerView.setThumbnail(overlayUrl);
	}

	/**
	 * Watches the system auto-rotate setting and its descendants; does nothing while the fragment
	 * has no activity.
	 */
	private void registerRotationObserver(boolean register) {
		if (getActivity() != null) {
			if (register) {
				getActivity().getContentResolver().registerContentObserver(
						Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);
			} else {
				getActivity().getContentResolver().unregisterContentObserver(rotationObserver);
			}
		}
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Takes the first network type sample, which onNetworkChanged later compares against.
        networkType = NetworkUtil.getNetworkType(requireActivity());

		// Runs after onCreateView, so playerView already exists when the rotation lock is built.
		rotationLock = new RotationLock(requireActivity(), playerView);
		if (rotationLock.isAvailable()) {
			rotationLock.enable();
		}
	}

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if (requestCode == RIGHT_MANAGEMENT_PIN_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                fetchStream(streamUrl);
                ((SunriseTvApplication) getActivity().getApplication()).setBusy(true);
            } else {
                showActivityError(R.string.right_management_error_pin);
            }
        }
    }

    @Override
	public void onAttach(final Context activity) {
		super.onAttach(activity);
		try {
			((BaseSunriseActivity) activity).setDialogListener(this);
		} catch (final ClassCastException e) {
			throw new ClassCastException("Activity must implement " + BaseSunriseActivity.class.getSimpleName());
		}
		try {
			if (getParentFragment() != null) {
				hostCallback = (PlaybackListener) getParentFragment();
			} else {
				hostCallback = (PlaybackListener) getActivity();
			}
        } catch (final ClassCastException e) {
          throw new ClassCastException("parentFragment or " + activity.toString() + " must implement " + PlaybackListener.class.getSimpleName());
        }
		try {
			playerHost = (ChannelArrowListener) getActivity();
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " + ChannelArrowListener.class.getSimpleName());
		}
		try {
			activityListener = (LoadingListener) activity;
		} catch (final ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " + LoadingListener.class.getSimpleName());
		}

		// The Navigator is optional and is searched for on the parent fragment first, then on the
		// activity; it stays null when neither implements it.
		if (getParentFragment() instanceof LivePlayerController.Navigator) {
			playerListener = (LivePlayerController.Navigator) getParentFragment();
		} else if (getActivity() instanceof LivePlayerController.Navigator) {
			playerListener = (LivePlayerController.Navigator) getActivity();
		}
		try {
			// With no parent fragment, the cast yields null; a parent of another type is only
			// logged, which leaves parentCallback null.
			parentCallback = (LivePlayerController.BroadcastSource) getParentFragment();
		} catch (ClassCastException | NullPointerException e) {
			Log.d("VideoPlayer", "onAttach: parent fragment should implement " + LivePlayerController.BroadcastSource.class.getSimpleName());
		}
	}

	/**
	 * Once playback opens, phones with system auto-rotate enabled may rotate freely; while
	 * casting, the controls are shown.
	 */
	@Override public void onOpened() {
		if (!isTablet && !RotationHelper.isAutoRotateDisabled(getActivity())) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
		}
		if (player.isCastConnected()) {
			playerView.showControls(false);
		}
	}

	@Override public void onPlayClicked() {
		AnalyticsTracker analytics = ((SunriseTvApplication) getActivity().getApplication()).getAnalytics();
		// The event label joins the channel name and title with an underscore, so "A" and "B" give
		// "A_B"; it is null when there is no broadcast.
		String programTitle = broadcastInfo != null ? broadcastInfo.getChannelName() + "_" + broadcastInfo.getTitle() : null;
		switch (playerType) {
			case LIVE:
				analytics.trackEvent(AnalyticsTracker.TrackingEvent.ADP_LIVE_PLAY, programTitle);
				break;
			case COMEBACK:
				analytics.trackEvent(AnalyticsTracker.TrackingEvent.ADP_CTBTV_PLAY, programTitle);
				break;
			case RECORDING:
				analytics.trackEvent(AnalyticsTracker.TrackingEvent.ADP_PVR_PLAY, programTitle);
				break;
			default:
				break;
		}
	}

	/**
	 * When a stream completes, the rights are checked again and the same stream URL is fetched.
	 */
	@Override public void onCompleted() {
		checkRightsAndPlay(streamUrl);
	}

	/**
	 * Stopping playback returns phones to portrait.
	 */
	@Override public void onStopped() {
		if (!isTablet) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (!isTablet) {
			// The landscape flag and fullscreen mode follow the new configuration on every change.
			landscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
			if (player != null) {
				player.setFullscreen(landscape);
			}
			// When auto-rotate is on and the new orientation disagrees with the last sensor angle,
			// rotation is requested, and a change is marked pending only if that angle is known.
			// For example, switching to landscape while the last angle reads upright satisfies the
			// first test.
			if (!RotationHelper.isAutoRotateDisabled(getActivity()) &&
					(landscape == RotationHelper.isUprightAngle(lastOrientation) ||
							landscape != RotationHelper.isSidewaysAngle(lastOrientation)))
			{
				orientationChangePending = lastOrientation != OrientationEventListener.ORIENTATION_UNKNOWN;
				autoRotateRequested = true;
			}

		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Injection must happen before any call to checkRightsAndPlay, which uses the injected
        // download fields.
        SunriseTvApplication.getAppComponent().inject(this);

		isTablet = getResources().getBoolean(R.bool.is_tablet);

		networkReceiver = new NetworkChangeReceiver(this);

		// The type is restored from its ordinal, so the enum order must match what newInstance
		// wrote.
		playerType = PlayerType.values()[getArguments().getInt(KEY_VIDEO_PLAYER_TYPE)];
		leadInTime = getArguments().getInt(KEY_LEAD_IN_TIME, 0);
		leadOutTime = getArguments().getInt(KEY_LEAD_OUT_TIME, 0);
		ottAvailable = getArguments().getBoolean(KEY_OTT_AVAILABLE);
        playerPosition = getArguments().getLong(KEY_PLAYER_POSITION, 0);
		// Sets the keep-screen-on flag on the host window when the fragment is created.
		getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		if (!isTablet) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			showGeneralError();
			// When the system auto-rotate setting changes to enabled during playback, orientation
			// is unlocked to follow the user.
			rotationObserver = new ContentObserver(new Handler()) {
				@Override
				public void onChange(boolean selfChange) {
					if (getActivity() != null && !RotationHelper.isAutoRotateDisabled(getActivity())) {
						if (player != null && player.isPlaying()) {
							getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
						}
					}
				}
			};
		}

		// Picks up an already connected Cast session so that later code can see remote playback.
		remoteMediaClient = showContent();
	}

	/**
	 * Saved state takes precedence over arguments for the stream URL and the broadcast. LIVE
	 * builds a LivePlayerController and, with auto-play and a non-empty URL, starts the right
	 * check immediately. COMEBACK, RECORDING and DOWNLOAD build a VodPlayerController and show a
	 * hint when the asset is not OTT-available.
	 */
	@Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        EMPClient client = SunriseTvApplication.getRecordingComponent().getEmpClient();

		final View root = inflater.inflate(R.layout.fragment_video_player, container, false);

		surfaceView = (SurfaceView) root.findViewById(R.id.video_player_surface_view);
		surfaceView.getHolder().addCallback(this);
		surfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
		if (savedInstanceState != null) {
			streamUrl = savedInstanceState.getString(KEY_STREAM_URL);
			broadcastInfo = savedInstanceState.getParcelable(KEY_BROADCAST_INFO);
		} else {
			streamUrl = getArguments().getString(KEY_STREAM_URL);
			broadcastInfo = getArguments().getParcelable(KEY_BROADCAST_INFO);
		}

		boolean autoPlay = getArguments().getBoolean(KEY_AUTO_PLAY);

		// Player
		switch (playerType) {
			case LIVE:
				playerView = new LiveVideoPlayerView(getActivity(), playerHost);
				// The live view is passed both as the player view and, after a cast, as the
				// ControlsVisibilityListener, so it must implement that interface.
				player = new LivePlayerController(
						surfaceView,
						hostCallback,
						playerView,
						autoPlay,
                        this,
						getActivity(),
						playerListener,
						parentCallback,
						(ControlsVisibilityListener) playerView,
						client);
				player.setLeadTimes(leadInTime, leadOutTime);
				if (!TextUtils.isEmpty(streamUrl) && autoPlay) {
					checkRightsAndPlay(streamUrl);
				}
				break;

			case COMEBACK:
			case RECORDING:
			case DOWNLOAD:
				playerView = new PlayerControlsView(getActivity());
				player = new VodPlayerController(surfaceView, hostCallback, playerView, getActivity(), this, client);
				player.setLeadTimes(leadInTime, leadOutTime);
				if (!ottAvailable) {
					showHint(R.string.hint_asset_not_ott, R.drawable.ic_remote_active);
				}
				break;

			default:
				break;
		}
		if (player != null) {
			player.setListener(this);
		}

		ViewGroup overlayContainer = root.findViewById(R.id.video_overlay_container_fl);
		// The player view is cast to View to be added to the overlay container, and only then
		// wired to the controller.
		overlayContainer.addView((View) playerView);
		playerView.setController(player);

		return root;
	}

    @Override
    public void onDestroy() {
        // Destroys the controller, hides the host's loading state and, on phones not already in
        // portrait, requests portrait before the fragment goes away.
        initTasks();
		activityListener.hideContent();
        if (!isTablet && getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
		// Stops the rotation lock and detaches the surface callback so that surface events no
		// longer reach this fragment after its view is gone.
		rotationLock.disable();
		surfaceView.getHolder().removeCallback(this);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Releases audio focus and, unless casting, remembers the position and pauses a playing
        // local stream. It unregisters the network receiver, removes the Cast listeners and, on
        // phones, stops orientation tracking and locks portrait; a Cast receiver keeps playing.
        paused = true;
		if (!isTablet) {
            orientationListener.disable();
            registerRotationObserver(false);
		}

        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        int result = audioManager.abandonAudioFocus(audioFocusListener);
        Log.d("VideoPlayer", "AudioFocus abandoned: " + (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED));

		if (!player.isCastConnected()) {
			if (player.isPlaying()) {
				// The position is read before pausing so that onResume can decide to resume
				// through checkRightsAndPlay.
				playerPosition = player.getPosition();
				player.pause();
			}
		}
		getActivity().unregisterReceiver(networkReceiver);
		if (!isTablet) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		CastContext cast = CastHelper.getCastContext(requireContext());
		if (cast != null) {
			cast.getSessionManager().removeSessionManagerListener(this, CastSession.class);
		}
		if (remoteMediaClient != null) {
			remoteMediaClient.removeListener(this);
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (!isTablet) {
			orientationListener.enable();
			registerRotationObserver(true);
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
		getActivity().registerReceiver(networkReceiver, intentFilter);

        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // A duckable transient loss lowers the volume to 0.3 and gain restores 1.0; transient and
        // permanent losses pause, and a permanent loss also gives up focus. Regaining focus does
        // not resume playback.
        audioFocusListener = focusChange -> {
            Log.d("VideoPlayer", "AudioFocus change: " + focusChange);
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                player.setVolume(0.3f);
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                player.pause();
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                player.setVolume(1.0f);
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                player.pause();
                audioManager.abandonAudioFocus(audioFocusListener);
            }
        };
		int result = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        Log.d("VideoPlayer", "AudioFocus granted: " + (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED));

        // After a pause, a stored position with a non-empty URL and OTT availability replays
        // through the rights check. Otherwise only the thumbnail and controls are restored, or a
        // hint is shown when the channel is known and not OTT-available.
        if (paused) {
            overlayUrl = Prefs.requireInstance().getEpgImageUrl(playerView.getView().getWidth(), playerView.getView().getHeight()).replace("$BROADCAST_ID", Long.toString(broadcastInfo.getBroadcastId()));
            if (playerPosition != 0 && !TextUtils.isEmpty(streamUrl) && ottAvailable) {
                checkRightsAndPlay(streamUrl);
            } else {
                overlayUrl = Prefs.requireInstance().getEpgImageUrl(playerView.getView().getWidth(), playerView.getView().getHeight()).replace("$BROADCAST_ID", Long.toString(broadcastInfo.getBroadcastId()));
                SunriseTvApplication app = (SunriseTvApplication) getActivity().getApplication();
                // An unknown broadcast or channel counts as OTT-available here, so only a known
                // non-OTT channel shows the hint.
                if (broadcastInfo == null || app.getChannelById(broadcastInfo.getChannelId()) == null || app.getChannelById(broadcastInfo.getChannelId()).isOttAvailable()) {
                    playerView.setThumbnail(overlayUrl);
                    if (streamReady && ottAvailable) {
                        setControlsShown(false);
                    } else {
                        playerView.hideControls(false);
                    }
                } else {
                    playerView.hideControls(false);
                    playerView.setThumbnail(overlayUrl);
                    showHint(R.string.hint_asset_not_ott, R.drawable.ic_remote_active);
                }
			}
        }
		// When the receiver is already playing this broadcast, the local position is rebuilt from
		// its media, the rights are checked again, and the controls are shown as playing.
		if (player.isCastConnected()) {
			if (isCastingThisBroadcast()) {
                CastItem item = CastActivity.castItemFromMedia(remoteMediaClient.getMediaInfo());
                if (item != null) {
                    // Seconds from the asset start, plus lead-in and the preference limit, are
                    // converted to ms and the receiver's stream position is added. For example,
                    // 120 + 300 + 60 = 480 s gives 480,000 + 15,000 = 495,000.
                    playerPosition = (int)((item.getAssetStarttime() - broadcastInfo.getStartTime() + leadInTime + Prefs.requireInstance().getDefaultPageLimit()) * 1000L + remoteMediaClient.getApproximateStreamPosition());
                }
                checkRightsAndPlay(streamUrl);
                playerView.setPlaybackStatus(PlayerView.PlaybackStatus.PLAYING);
                playerView.showControls(false);
            }

			if (remoteMediaClient != null) {
				remoteMediaClient.addListener(this);
			}
		}
		// The session listener is added on every resume and removed in onPause, so Cast start and
		// end events arrive only while the fragment is resumed.
		CastContext cast = CastHelper.getCastContext(requireContext());
		if (cast != null) {
			cast.getSessionManager().addSessionManagerListener(this, CastSession.class);
		}
    }

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		outState.putParcelable(KEY_BROADCAST_INFO, broadcastInfo);
		outState.putString(KEY_STREAM_URL, streamUrl);
	}

	public void setControlsShown(boolean shown) {
		playerView.showControls(shown);
	}

	/**
	 * The same flag is forwarded to the host's mute and to the player view's fullscreen mode;
	 * nothing happens before a view exists.
	 */
	public void setMuted(boolean muted) {
		if (playerView != null) {
			hostCallback.setMuted(muted);
			playerView.setFullscreen(muted);
		}
	}

	/**
	 * Resets the controls, then shows them when playing and hides them otherwise.
	 */
	public void updateControls(boolean isPlaying) {
		if (playerView != null) {
			playerView.resetControls();
			if (isPlaying) {
				playerView.showControls(true);
			} else {
				playerView.hideControls(false);
			}
		}
	}

	/**
	 * Moves playback between the local controller and the Cast receiver while carrying
	 * playerPosition across the switch; the position is always cleared at the end.
	 */
	public void switchPlayback(boolean remote) {
		if (remote) {
			// The local position is read before stopping, so loadContent can start the receiver
			// there for non-live types.
			playerPosition = player.getPosition();
			remoteMediaClient = showContent();
			if (remoteMediaClient != null) {
				remoteMediaClient.addListener(this);
			}
			player.stop();
			// Do this to load the content on the remote media client.
			loadContent(true);
			if (playerPosition != 0) {
                playerView.setProgress((int) playerPosition);
			}
			playerPosition = 0;
		} else {
			if (remoteMediaClient != null) {
                remoteMediaClient.removeListener(this);
                remoteMediaClient = null;
			}
			// For LIVE, the position to restore is taken from the view's progress instead of the
			// receiver's.
			if (playerType == PlayerType.LIVE) {
				playerPosition = playerView.getProgress();
			}
			// Rewinds the URL's start time to the broadcast start minus the lead-in; for example,
			// 1,000,000 and 300 give 999,700.
			playbackUrl = updateTimeOffset(playbackUrl, broadcastInfo.getStartTime() - leadInTime);
			player.openStream(playbackUrl);
			playerView.showFullscreenButton();
			// Copied into a final local because playerPosition is reset below before the delayed
			// seek runs 3000 ms later.
			final long position = playerPosition;
			if (position != 0) {
				new Handler().postDelayed(
						() -> {
							if (player != null) {
								player.seekTo((int) position);
								playerView.setProgress((int) position);
							}
						},
		                3000);
			}
			playerPosition = 0;
		}
	}

	/**
	 * Progress is in ms and is divided by 1000 into seconds. For example, start 1,000,000,
	 * progress 90,000, lead-in 300 and limit 60 give 1,000,000 + 90 − 300 − 60 = 999,730. With no
	 * progress, the current time in seconds minus the limit is used.
	 */
	private void updateSeekPosition() {
		if (playerView.getProgress() != 0) {
			playbackUrl = updateTimeOffset(playbackUrl, broadcastInfo.getStartTime() + playerView.getProgress() / 1000 - leadInTime - Prefs.requireInstance().getDefaultPageLimit());
		} else {
			playbackUrl = updateTimeOffset(playbackUrl, System.currentTimeMillis() / 1000 - Prefs.requireInstance().getDefaultPageLimit());
		}
	}

	@Override
	public void surfaceChanged(final SurfaceHolder holder, final int format, final int width, final int height) {
		if (player != null) {
			player.setSurfaceChangeFinished();
		}
	}

	@Override
	public void surfaceCreated(final SurfaceHolder holder) {
		player.setSurface(holder);
		if (paused && playerType == PlayerType.COMEBACK && streamReady) {
			paused = false;
		}
	}

	/**
	 * Any loss of the surface destroys the controller through initTasks.
	 */
	@Override public void surfaceDestroyed(final SurfaceHolder holder) {
        Log.d("VideoPlayer", "Surface Destroyed");
        initTasks();
	}

	@Override
	public void onStatusUpdated() {
		// React to changes in the remote playback status.
		switch (remoteMediaClient.getPlayerState()) {
			case MediaStatus.PLAYER_STATE_IDLE:
				if (remoteMediaClient.getMediaStatus() != null) {
					switch (remoteMediaClient.getMediaStatus().getIdleReason()) {
						// A cancelled receiver stops the local controller; error, interrupted and
						// none reasons are only logged.
						case MediaStatus.IDLE_REASON_CANCELED:
							player.stop();
							break;
						case MediaStatus.IDLE_REASON_ERROR:
							Log.i("VideoPlayer", "onStatusUpdated: IDLE_REASON_ERROR");
							break;
						case MediaStatus.IDLE_REASON_INTERRUPTED:
							Log.i("VideoPlayer", "onStatusUpdated: IDLE_REASON_INTERRUPTED");
							break;
						case MediaStatus.IDLE_REASON_NONE:
							Log.i("VideoPlayer", "onStatusUpdated: IDLE_REASON_NONE");
							break;
						// A finished stream stops the controller, resets progress to leadInTime,
						// resets the controller state and reloads the media on the receiver
						// without playing.
						case MediaStatus.IDLE_REASON_FINISHED:
							if (player.isPlaying()) {
								player.stop();
								playerView.setProgress(leadInTime);
								player.resetState();
								loadContent(false);
							}
							break;
					}
				}
				break;
			case MediaStatus.PLAYER_STATE_BUFFERING:
				playerView.showLoading();
				playerView.hideControls(false);
				break;
			case MediaStatus.PLAYER_STATE_PLAYING:
				playerView.hideFullscreenButton();
				// The local controller is started or paused only when its state differs, so state
				// is never applied twice; controls stay hidden unless playback is pending.
				if (!player.isPlaying()) {
					player.play();
				}
				if (!playerView.isPlaybackPending()) {
					setControlsShown(false);
				}
				break;
			case MediaStatus.PLAYER_STATE_PAUSED:
				playerView.hideFullscreenButton();
				if (player.isPlaying()) {
					player.pause();
				}
				if (!playerView.isPlaybackPending()) {
					setControlsShown(false);
				}
				break;
		}
	}

	/**
	 * Same as the full overload, with a player position of 0.
	 */
	public static Fragment newInstance(final Context context, final PlayerType playerType, final String streamUrl, final boolean autoPlay, final int leadInTime, final int leadOutTime, final boolean ottAvailable, BroadcastInfo broadcastInfo) {
		return newInstance(context, playerType, streamUrl, autoPlay, leadInTime, leadOutTime, 0, ottAvailable, broadcastInfo);
	}

	/**
	 * Stores the type as its ordinal together with every other argument; the fragment is created
	 * by class name with this Bundle.
	 */
	public static Fragment newInstance(final Context context, final PlayerType playerType, final String streamUrl, final boolean autoPlay, final int leadInTime, final int leadOutTime, final long playerPosition, final boolean ottAvailable, BroadcastInfo broadcastInfo) {
		final Bundle b = new Bundle();
		b.putInt(KEY_VIDEO_PLAYER_TYPE, playerType.ordinal());
		b.putString(KEY_STREAM_URL, streamUrl);
		b.putBoolean(KEY_AUTO_PLAY, autoPlay);
		b.putInt(KEY_LEAD_IN_TIME, leadInTime);
		b.putInt(KEY_LEAD_OUT_TIME, leadOutTime);
		b.putLong(KEY_PLAYER_POSITION, playerPosition);
		b.putBoolean(KEY_OTT_AVAILABLE, ottAvailable);
		b.putParcelable (KEY_BROADCAST_INFO, broadcastInfo);
		return Fragment.instantiate(context, VideoPlayerFragment.class.getName(), b);
	}

	@Override
	public void onStreamUrlChanged(String url) {
		streamUrl = url;
		fetchStream(url);
	}

	/**
	 * Phones are forced to portrait before the error is shown; for LIVE, the EPG image replaces
	 * the thumbnail with a forced override, which also destroys the player.
	 */
	public void showHint(int hintTextId, int hintImageId) {
		if (!isTablet && getActivity() != null) {
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		playerView.showErrorWithIcon(hintTextId, hintImageId);
		if (playerType == PlayerType.LIVE) {
			setPlaybackUrl(
					Prefs.requireInstance().getEpgImageUrl(playerView.getView().getWidth(), playerView.getView().getHeight()).replace("$BROADCAST_ID", Long.toString(broadcastInfo.getBroadcastId())), true);
		}
	}

	public void setPlaybackUrl(String url, boolean overrideImage) {
		// A forced override, or a URL different from overlayUrl, destroys the player; the same URL
		// without force is a no-op.
		if (overrideImage || !url.equals(overlayUrl)) {
			player.destroy();
			overlayUrl = url;
			playerView.setThumbnail(overlayUrl);
		}
	}

	@Override
	public void onResult(ResponseBase response) {
		if (!isAdded() || !isResumed()) {
			return;
		}

        final Stream stream = (Stream) response;
		activityListener.hideContent();
		if (!stream.isRequestSuccess() || isDetached()) {
			hostCallback.onStreamSelected(stream, playerType);
            playerView.setPlaybackStatus(PlayerView.PlaybackStatus.STOPPED);
        } else {
            streamReady = true;
            final String streamUrl = stream.getUrl();
            // An empty stream URL leaves only streamReady set; nothing is started.
            if (!TextUtils.isEmpty(streamUrl)) {
                playbackUrl = streamUrl.concat(Prefs.requireInstance().getStreamAdditionalParameter());
                player.setContentId(playbackUrl);
				if (remoteMediaClient == null) {
					remoteMediaClient = showContent();
				}
				if (remoteMediaClient != null) {
					if (isCastingThisBroadcast()) {
                        updatePlaybackUrl();
                        playerView.setPlaybackStatus(PlayerView.PlaybackStatus.READY);
						player.play();
						player.updateControls();
						if (playerPosition > 0) {
                            playerView.setProgress((int) playerPosition);
                        }
                    } else {
                        loadContent(true);
                    }
                } else {
                    player.restart(playbackUrl);
                }
            }
		}
	}

	@Override
    public void onResult(final RightResult result) {
		if (!isAdded()) {
            return;
        }

		Log.d("VideoPlayer", "onRightManagementResult(): " + result.toString());
		switch (result) {
			case PLAY_VIDEO:
				fetchStream(streamUrl);
				break;

			case PLAY_VIDEO_REMOTE:
				player.play();
				break;

			case ERROR_PREPAID:
				showActivityError(R.string.right_management_error_prepaid);
				break;
			case ERROR_API_COUNTRY_CHECK:
				showActivityError(R.string.videoplayer_error_stream);
				break;
			case CHECK_PARENTAL_CONTROL:
                // The screenshot is handed to the PIN screen through a static field, and only when
                // one was captured.
                Bitmap backgroundBitmap = ScreenUtils.captureScreenshot(getActivity());
                Intent intent = new Intent(getContext(), YouthProtectionPinActivity.class);
                if (backgroundBitmap != null) {
                    BlurredBaseActivity.backgroundBitmap = backgroundBitmap;
                }
                startActivityForResult(intent, RIGHT_MANAGEMENT_PIN_REQUEST_CODE);
			    break;

			case ERROR_ROAMING_LIVE_TV:
				showActivityError(R.string.right_management_error_roaming_live_tv);
				break;
			case ERROR_ROAMING_CBTV:
				showActivityError(R.string.right_management_error_roaming_cbtv);
				break;
			case ERROR_ROAMING_PVR:
				showActivityError(R.string.right_management_error_roaming_cbtv);
				break;
            case OTT_NOT_AVAILABLE:
                showHint(R.string.hint_asset_not_ott, R.drawable.ic_remote_active);
                break;
			default:
				break;
		}
	}

	/**
	 * Replaces the value of the start time parameter in the given URL.
	 */
	private String updateTimeOffset(String playbackUrl, long startTime) {
		// A null URL stays null, and a URL without the tag comes back unchanged, leaving
		// seekStartTime as it was.
		if (playbackUrl == null) {
			return null;
		}
		String timeTag = Prefs.requireInstance().getStartTimeParamName();
		// Only the first occurrence of the tag is replaced.
		int startPosition = playbackUrl.indexOf(timeTag);
		if (startPosition < 0) {
			return playbackUrl;
		}
		int timeSubstringPosition = startPosition + timeTag.length();
		String tail = playbackUrl.substring(startPosition);
		seekStartTime = startTime;
		// The index of & is relative to the tail, so startPosition + endPosition is its index in
		// the whole URL; with no later &, everything after the tag is dropped.
		int endPosition = tail.indexOf("&");
		// For example, with tag t= and start time 900, a?x=1&t=500&y=2 becomes a?x=1&t=900&y=2.
		playbackUrl = playbackUrl.substring(0, timeSubstringPosition) + startTime + (endPosition < 0 ? "" : playbackUrl.substring(startPosition + endPosition));
		return playbackUrl;
	}

	private void fetchStream (String streamUrl) {
		// Does nothing without an activity. The request skips the cache, the host shows loading,
		// and the network type sample is refreshed; the result arrives in onResult(ResponseBase).
		if (getActivity() != null) {
			StreamTask task = new StreamTask(getActivity(), streamUrl, this);
			task.setSkipCache(true);
			task.execute(true);
			activityListener.showContent();
            networkType = NetworkUtil.getNetworkType(getActivity());
		}
	}

	private void onCastConnected(CastSession castSession) {
		switchPlayback(true);
	}

	@Override
	public void onSessionStarting(CastSession castSession) {}

	@Override
	public void onSessionStarted(CastSession castSession, String sessionId) {
		onCastConnected(castSession);
	}

	@Override
	public void onSessionStartFailed(CastSession castSession, int error) {
		onCastEnded();
	}

	@Override
	public void onSessionEnding(CastSession castSession) {
		if (remoteMediaClient != null) {
			playerPosition = remoteMediaClient.getApproximateStreamPosition();
		}
	}

	@Override
	public void onSessionEnded(CastSession castSession, int error) {
		onCastEnded();
	}

	@Override
	public void onSessionResuming(CastSession castSession, String sessionId) {}

	@Override
	public void onSessionResumed(CastSession castSession, boolean wasSuspended) {
		onCastConnected(castSession);
	}

	@Override
	public void onSessionResumeFailed(CastSession castSession, int error) {
		onCastEnded();
	}

	@Override
	public void onSessionSuspended(CastSession castSession, int reason) {}

	/**
	 * Holds the fragment weakly.
	 */
	private static class NetworkChangeReceiver extends BroadcastReceiver {
		/**
		 * The fragment is held weakly so that a registered receiver does not keep it alive.
		 */
		private WeakReference<VideoPlayerFragment> fragmentWeakReference;

		public NetworkChangeReceiver(final VideoPlayerFragment fragment) {
			fragmentWeakReference = new WeakReference<>(fragment);
		}

		/**
		 * Events are dropped once the fragment has been collected or has no activity; otherwise
		 * the current network type is passed on.
		 */
		@Override
		public void onReceive(final Context context, final Intent intent) {

			final VideoPlayerFragment fragment = fragmentWeakReference != null ? fragmentWeakReference.get() : null;
			if (fragment != null && fragment.getActivity() != null) {
				fragment.onNetworkChanged(NetworkUtil.getNetworkType(fragment.getActivity()));
			}
		}

	}

    /**
     * Only a switch between Wi-Fi and a non-Wi-Fi type is logged and stored; changes between two
     * non-Wi-Fi types leave networkType as it was.
     */
    private void onNetworkChanged(byte newNetworkType) {
        // Network type 2 is Wi-Fi.
        if ((networkType == 2 && newNetworkType != 2) ||
                (networkType != 2 && newNetworkType == 2)) {

            if (networkType == 2) {
                Log.d("RightManagement", "VideoPlayerFragment onNetworkChanged() from wifi to cellular");
            } else {
                Log.d("RightManagement", "VideoPlayerFragment onNetworkChanged() from cellular to wifi");
            }

            networkType = newNetworkType;
        }
    }

    /**
     * These RemoteMediaClient.Listener callbacks have empty bodies, and only onStatusUpdated
     * drives the player.
     */
    @Override
    public void onMetadataUpdated() {}

    @Override
    public void onQueueStatusUpdated() {}

    @Override
    public void onPreloadStatusUpdated() {

    }

    @Override
    public void onSendingRemoteMediaRequest() {

    }

	@Override
	public void onAdBreakStatusUpdated() {}

	/**
	 * The ordinal is stored in the arguments, so reordering the constants changes how saved
	 * fragments restore; UNKOWN builds no controller.
	 */
	public enum PlayerType {
		LIVE,
		COMEBACK,
		RECORDING,
		DOWNLOAD,
		UNKOWN
	}

}
