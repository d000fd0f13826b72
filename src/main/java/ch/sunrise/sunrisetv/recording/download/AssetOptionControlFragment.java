/*
 * Fragment that shows a broadcast's recording, download and push-to-TV controls and forwards user
 * actions to an AssetOptionControlPresenter. In onAttach it takes the presenter from the app
 * component, and the host activity must implement LoadingListener and ServiceAccessor. Prefs and
 * ChannelLookup are injected in onCreate, and onViewCreated binds the controls, attaches the view
 * and resets the controls to hidden or disabled. setEpgDetail sets the current broadcast and
 * resets the recording state. buildRecordingState then derives a PlayerType from the channel, the
 * current time, the broadcast and that state, and passes it to the presenter. Presenter callbacks
 * update the stored recording state, the recording and download holders, and the optional status
 * and parent listeners.
 */
package ch.sunrise.sunrisetv.recording.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.BaseSunriseActivity;
import ch.sunrise.sunrisetv.activities.BlurredBaseActivity;
import ch.sunrise.sunrisetv.activities.ContentRefreshable;
import ch.sunrise.sunrisetv.activities.LoadingListener;
import ch.sunrise.sunrisetv.activities.YouthProtectionPinActivity;
import ch.sunrise.sunrisetv.fragments.ConfirmDeleteRecordingDialog;
import ch.sunrise.sunrisetv.fragments.RecordingTypeDialogFragment;
import ch.sunrise.sunrisetv.util.CatchupHelper;
import ch.sunrise.sunrisetv.util.TimeUtils;
import ch.sunrise.sunrisetv.callbacks.DownloadStateListener;
import ch.sunrise.sunrisetv.callbacks.RecordingListener;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.EpgDetail;
import ch.sunrise.sunrisetv.model.PvrStatus;
import ch.sunrise.sunrisetv.model.enums.PvrError;
import ch.sunrise.sunrisetv.model.enums.RecordingState;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.model.recording.DownloadState;
import ch.sunrise.sunrisetv.playback.VideoPlayerFragment.PlayerType;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.ScreenUtils;
import ch.sunrise.sunrisetv.prefs.contract.ChannelLookup;
import ch.sunrise.sunrisetv.rights.RemoteCatchupCheck;
import ch.sunrise.sunrisetv.rights.RightResult;
import ch.sunrise.sunrisetv.service.ServiceAccessor;
import ch.sunrise.sunrisetv.service.XmppService;

import de.obvovan.lib.backend.util.NetworkUtil;

import org.joda.time.DateTime;

/**
 * Shows the recording, download and push-to-TV options of a broadcast.
 * <p>
 * Use the {@link AssetOptionControlFragment#newInstance} factory method to
 * create an instance of this fragment.
 */

public class AssetOptionControlFragment extends Fragment implements AssetOptionControlView, View.OnClickListener, ContentRefreshable {

    /**
     * Visible only during the 3000 ms window opened by flashPushActivated.
     */
    private View pushActivatedIcon;
    private View recordingContainer;
    private View downloadContainer;
    private View pushContainer;
    private ImageButton pushButton;

    /**
     * The host activity, cast in onAttach; it hides the content when recording results or errors
     * arrive and shows it again after the delete dialog closes.
     */
    private LoadingListener activityListener;

    /**
     * Null until setEpgDetail runs while the fragment is added; click handlers and
     * onRecordingStateChanged read it without a null check.
     */
    private EpgDetail epgDetail;

    /**
     * Assigned by the members injector, which is why it is package-visible rather than private.
     */
    Prefs settings;

    /**
     * Used to look up the broadcast's channel in buildRecordingState; filled by the same injection
     * as settings.
     */
    ChannelLookup preferences;

    /**
     * Created in onViewCreated; the callbacks that use it assume the view has been built.
     */
    private RecordingController recordingController;

    /**
     * Last known recording state: reset to UNKNOWN by setEpgDetail, overwritten by presenter
     * callbacks and read by buildRecordingState.
     */
    private RecordingState recordingState;

    /**
     * Optional outside listener set through setStatusListener; every use checks it for null.
     */
    private RecordingListener statusListener;
    private DownloadButtonHolder downloadController;
    private AssetOptionControlPresenter presenter;
    /**
     * Set only when the parent fragment implements DownloadStateListener, otherwise null.
     */
    private DownloadStateListener parentListener;

    /**
     * Returns UNKOWN until a broadcast is set; otherwise CatchupHelper decides the type from the
     * broadcast's channel, the current time, the broadcast and the stored recording state.
     */
    private PlayerType buildRecordingState() {
        if (epgDetail != null) {
            DateTime now = TimeUtils.getNow(getActivity());
            return CatchupHelper.getBroadcastStatus(
                    preferences.findChannel(epgDetail.getChannelId()), now,
                    epgDetail, recordingState, settings);
        }
        return PlayerType.UNKOWN;
    }

    private void pushToTv() {
        // The check reports its RightResult to handleParentalControl, which either asks for the
        // PIN or pushes straight away.
        RemoteCatchupCheck catchupCheck = new RemoteCatchupCheck(
                getActivity(), this::handleParentalControl);
        catchupCheck.execute(new BroadcastInfo[]{epgDetail});
    }

    /**
     * Creates an instance of {@link AssetOptionControlFragment}
     *
     * @param context the {@link Context} for resolving the fragment name.
     * @param showBottomDivider whether the bottom divider is shown
     * @return the new fragment
     */
    public static AssetOptionControlFragment newInstance(Context context, boolean showBottomDivider) {
        // The key is read back in onViewCreated, where a missing value counts as true.
        Bundle args = new Bundle();
        args.putBoolean("ch.sunrise.sunrisetv.EXTRA_HAS_BOTTOM_DIVIDER", showBottomDivider);
        // Fragment.instantiate creates the fragment through its public no-argument constructor and
        // attaches the arguments bundle.
        return (AssetOptionControlFragment) Fragment.instantiate(context,
                AssetOptionControlFragment.class.getName(), args);
    }

    /**
     * The framework recreates fragments through this constructor, so configuration travels only
     * through the arguments bundle.
     */
    public AssetOptionControlFragment() {
        // Required empty public constructor
    }

    /**
     * An existing recording must first be confirmed in ConfirmDeleteRecordingDialog. A SCHEDULED
     * state calls setDate(now, false) directly. Otherwise a series-recordable broadcast opens
     * RecordingTypeDialogFragment, whose choice returns through the listener set to this fragment,
     * and any other broadcast calls setDate(now, false).
     */
    private void onRecordingClicked() {
        if (presenter.isRecording()) {
            ConfirmDeleteRecordingDialog.showDialog(getActivity().getSupportFragmentManager(),
                    epgDetail.getTitle(), presenter.isDownloaded(), delete -> {
                // The dialog is also told whether a download exists; only a confirmed answer
                // reaches the presenter.
                if (delete) {
                    presenter.setDate(TimeUtils.getNow(getActivity()), false);
                }
            });
        } else if (RecordingState.SCHEDULED.equals(recordingState)) {
            presenter.setDate(TimeUtils.getNow(getActivity()), false);
        } else {
            if (CatchupHelper.isSeriesRecordable(epgDetail, TimeUtils.getNow(getActivity()))) {
                RecordingTypeDialogFragment fragment = RecordingTypeDialogFragment.newInstance();
                fragment.setListener(this);
                fragment.show(getActivity().getSupportFragmentManager(), epgDetail.getTitle());
            } else {
                presenter.setDate(TimeUtils.getNow(getActivity()), false);
            }
        }
    }

    /**
     * Only CHECK_PARENTAL_CONTROL detours through the PIN screen; any other result, including
     * null, pushes at once.
     */
    private void handleParentalControl(RightResult result) {
        if (result != null && result == RightResult.CHECK_PARENTAL_CONTROL) {
            // The screenshot is handed to BlurredBaseActivity as a static background, but only
            // when the capture returned a bitmap.
            Bitmap bitmap = ScreenUtils.captureScreenshot(getActivity());
            Intent intent = new Intent(getContext(), YouthProtectionPinActivity.class);
            if (bitmap != null) {
                BlurredBaseActivity.backgroundBitmap = bitmap;
            }
            // 2325: request code of the youth protection PIN check
            startActivityForResult(intent, 2325);
        } else {
            // The player mode is derived from buildRecordingState as it stands at push time.
            presenter.sendPush2Tv(XmppService.PlayerMode.fromPlaybackSource(buildRecordingState()));
        }
    }

    /**
     * Both outcomes of the delete dialog show the content again and re-enable the recording
     * control.
     */
    @Override
    public void onRecordingDeleted() {
        activityListener.showContent();
        recordingController.setEnabled(true);
    }

    @Override
    public void onRecordingDeleteCancelled() {
        activityListener.showContent();
        recordingController.setEnabled(true);
    }

    @Override
    public void recordSingle() {
        presenter.setDate(TimeUtils.getNow(getActivity()), false);
    }

    /**
     * The series flag passed to setDate is true only here; recordSingle passes false.
     */
    @Override
    public void recordSeries() {
        presenter.setDate(TimeUtils.getNow(getActivity()), true);
    }

    @Override
    public void updateView() {
        updateRecordingState(recordingState);
    }

    @Override
    public void onRecordingStateChanged(RecordingState recordingState, BroadcastInfo epgDetail) {
        // The outside listener hears every change, including changes for other broadcasts.
        if (statusListener != null) {
            statusListener.onRecordingState(recordingState, epgDetail);
        }

        // Only a change for the broadcast on screen updates the recording control, and the content
        // is hidden in both branches; this.epgDetail must already be set.
        if(isAdded() && this.epgDetail.getBroadcastId() == epgDetail.getBroadcastId()) {
            updateRecordingState(recordingState);
            activityListener.hideContent();
        } else {
            activityListener.hideContent();
        }
    }

    public void showMessage(String message) {
        // The message is dropped when the fragment is not added or the host is not a
        // BaseSunriseActivity.
        if(isAdded() && getActivity() instanceof BaseSunriseActivity) {
            ((BaseSunriseActivity) getActivity()).showErrorText(message);
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        if (statusListener != null) {
            statusListener.onPowerChanged(isLoading);
        }
    }

    @Override
    public void showPvrStatusError() {
        // The error is shown only while the device is online.
        if(NetworkUtil.isOnline(getContext())) {
            showMessage(getString(R.string.pvr_status_error));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Matches the request code used in handleParentalControl.
        if (requestCode == 2325) {
            switch (resultCode) {
                // Only a successful PIN entry marks the application busy and sends the push; any
                // other result code shows a snackbar.
                case Activity.RESULT_OK:
                    ((SunriseTvApplication) getActivity().getApplication()).setBusy(true);
                    presenter.sendPush2Tv(XmppService.PlayerMode.fromPlaybackSource(buildRecordingState()));
                    break;
                default:
                    // getView is null once the view is destroyed, so the snackbar is skipped in
                    // that case.
                    if (getView() != null) {
                        Snackbar.make(getView(),
                                R.string.right_management_error_pin, Snackbar.LENGTH_LONG).show();
                    }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The presenter is taken here, before onCreate injects the other fields and before
        // onViewCreated attaches the view.
        presenter = SunriseTvApplication.getAppComponent().getAssetOptionPresenter();
        try {
            // A host without the interface fails straight away, with its own toString in the
            // message.
            activityListener = (LoadingListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement VideoInteractionListener");
        }

        try {
            ServiceAccessor serviceAccessor = (ServiceAccessor) context;
            // The host's ServiceAccessor reaches the presenter before any push can be sent.
            presenter.setListener(serviceAccessor);
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement " + ServiceAccessor.class.getSimpleName());
        }

        // The instanceof check is false for a null parent, so parentListener then stays null.
        if (getParentFragment() instanceof DownloadStateListener) {
            parentListener = (DownloadStateListener) getParentFragment();
        }
    }

    @Override
    public void onClick(View v) {
        // The push button is wired in onViewCreated; the other ids depend on the holders, which
        // are given this fragment as their listener.
        switch (v.getId()) {
            case R.id.asset_option_recording_btn:
                onRecordingClicked();
                break;
            case R.id.asset_option_download_btn:
                // The holder picks the download action from the presenter, the fragment manager
                // and the current broadcast.
                downloadController.onDownloadClicked(presenter,
                        getFragmentManager(), epgDetail);
                break;
            case R.id.asset_option_push2tv_btn:
                pushToTv();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills settings and preferences, which buildRecordingState needs.
        SunriseTvApplication.getAppComponent().inject(this);
    }

    /**
     * Inflates the option controls using the base theme.
     *
     * @param inflater           The layout inflater
     * @param container          the containing viewgroup
     * @param savedInstanceState the bundle
     * @return the newly inflated view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Wrapping the activity in BaseTheme makes the controls use that theme whatever theme the
        // host uses.
        Context contextThemeWrapper = new ContextThemeWrapper(getActivity(), R.style.BaseTheme);
        LayoutInflater inflaterWithTheme = inflater.cloneInContext(contextThemeWrapper);
        return inflaterWithTheme.inflate(R.layout.asset_option_control_view, container, false);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the attachView in onViewCreated; the null check covers a fragment whose
        // onAttach never set the presenter.
        if (presenter != null) {
            presenter.detachView();
        }
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        boolean showBottomDivider = getArguments().getBoolean("ch.sunrise.sunrisetv.EXTRA_HAS_BOTTOM_DIVIDER", true);

        recordingContainer = view.findViewById(R.id.asset_option_recording_item);
        recordingController = new RecordingController(getContext(), recordingContainer);
        recordingController.setListener(this);

        downloadContainer = view.findViewById(R.id.asset_option_download_item);
        downloadController = new DownloadButtonHolder(getContext(), downloadContainer);
        downloadController.setButtonListener(this);

        pushContainer = view.findViewById(R.id.asset_option_push2tv_item);
        pushButton = (ImageButton) view.findViewById(R.id.asset_option_push2tv_btn);
        pushButton.setOnClickListener(this);
        pushActivatedIcon = view.findViewById(R.id.asset_option_push2tv_activated_iv);
        view.findViewById(R.id.asset_option_bottom_divider).setVisibility(showBottomDivider ? View.VISIBLE : View.GONE);

        // attachView runs only after every view reference is bound. resetViews then disables
        // recording and hides download and push until the presenter shows them.
        presenter.attachView(this);
        resetViews();
    }

    /**
     * True re-applies the stored state; false only re-enables the control and leaves the state
     * unchanged.
     */
    public void refreshRecordingControls(boolean recorded) {
        if (recorded) {
            updateRecordingState(recordingState);
        } else {
            recordingController.setEnabled(true);
        }
    }

    @Override
    public void onDownloadFailed() {
        // The download button is reset before the retry message is shown.
        downloadController.reset();
        showMessage(getString(R.string.download2go_failed_retry));
    }

    /**
     * Showing or hiding the push control always leaves the activated icon invisible; only
     * flashPushActivated makes it visible.
     */
    @Override
    public void showPushButton() {
        pushContainer.setVisibility(View.VISIBLE);
        pushActivatedIcon.setVisibility(View.INVISIBLE);
        pushButton.setEnabled(true);
    }

    @Override
    public void resetViews() {
        // Recording stays visible but disabled, while download and push are removed from the
        // layout.
        recordingContainer.setEnabled(false);
        downloadContainer.setVisibility(View.GONE);
        pushContainer.setVisibility(View.GONE);
    }

    @Override
    public void onDownloadStorageFull() {
        downloadController.reset();
        showMessage(getString(R.string.download2go_error_storage_limit));
    }

    @Override
    public void hidePushButton() {
        pushContainer.setVisibility(View.GONE);
        pushActivatedIcon.setVisibility(View.INVISIBLE);
        pushButton.setEnabled(false);
    }

    /**
     * Disables the button and shows the icon for 3000 ms, so a second push cannot be sent during
     * that time; the delayed runnable restores both.
     */
    @Override
    public void flashPushActivated() {
        pushActivatedIcon.setVisibility(View.VISIBLE);
        pushButton.setEnabled(false);
        pushButton.postDelayed(() -> {
            pushButton.setEnabled(true);
            pushActivatedIcon.setVisibility(View.INVISIBLE);
        }, 3000);
    }

    @Override
    public void onRecordingChanged(RecordingState recorded, BroadcastInfo epgDetailToUpdate) {
        // Ignored unless the fragment is resumed, so a paused screen keeps its old state.
        if (!this.isResumed()) {
            return;
        }
        updateRecordingState(recorded);
    }

    @Override
    public void onRecordingError(PvrError error, long programId, RecordingState state) {
        // Ignored unless resumed. Otherwise the listener is told first, then the content is hidden
        // and the control set to the reported state. The host must be a BaseSunriseActivity for
        // the messages below.
        if (!this.isResumed()) {
            return;
        }

        if (statusListener != null) {
            statusListener.onPvrError(error, programId, state);
        }
        activityListener.hideContent();
        updateRecordingState(state);

        // Each known error has its own message; every other error shows a generic message and is
        // also tracked in analytics.
        switch (error) {
            case QUOTA_EXCEEDED:
                ((BaseSunriseActivity) this.getActivity()).showErrorRes(R.string.pvr_error_quota_exceeded);
                break;
            case RECORDING_NOT_FOUND:
                ((BaseSunriseActivity) this.getActivity()).showErrorRes(R.string.pvr_error_recording_not_found);
                break;
            case SERIES_ALREADY_SCHEDULED:
                ((BaseSunriseActivity) this.getActivity()).showErrorRes(R.string.server_error_batch_recording);
                break;
            default:
                ((BaseSunriseActivity) this.getActivity()).showErrorRes(R.string.server_error);
                ((SunriseTvApplication) this.getActivity().getApplication()).getAnalytics()
                        .trackEvent(null, error.name(), "PVR Error while trying to add a recording.");
        }
    }

    /**
     * Only while added; the presenter gets the status first, then the player type built from the
     * current state.
     */
    public void updatePvrStatus(PvrStatus pvrStatus) {
        if (isAdded()) {
            presenter.showPvrStatus(pvrStatus);
            presenter.setRecordingState(buildRecordingState());
        }
    }

    /**
     * Shared path that stores the state and pushes it to the recording control.
     */
    private void updateRecordingState(RecordingState recorded) {
        this.recordingState = recorded;
        recordingController.setRecordingState(recorded);

    }

    @Override
    public void setRecordingState(RecordingState recordingState) {
        this.recordingState = recordingState;
        updateRecordingState(this.recordingState);
    }

    @Override
    public void onDownloadStateChanged(DownloadState state) {
        // The button is rebound before the parent listener or any message reacts to the new state.
        downloadController.bind(state);

        if(parentListener != null) {
            parentListener.onDownloadState(state);
        }

        // Only a disk-capacity failure produces a message here; every other case only rebinds the
        // button.
        switch(state.getCase()) {
            case DOWNLOAD_FAILED_DISK_CAPACITY:
                showMessage(getString(R.string.download2go_error_storage_limit));
                break;
            default:
        }
    }

    public void setEpgDetail(EpgDetail epgDetail, boolean startPlaybackIfRecording) {
        // Ignored when not added, because the channel lookup and the current time both need the
        // activity.
        if(isAdded()) {
            this.epgDetail = epgDetail;
            // Reset to UNKNOWN so buildRecordingState does not use the previous broadcast's state;
            // later presenter callbacks supply the real value.
            this.recordingState = RecordingState.UNKNOWN;

            Channel epgChannel = ((SunriseTvApplication) getActivity().getApplicationContext())
                    .getChannelById(this.epgDetail.getChannelId());
            DateTime now = TimeUtils.getNow(getActivity());

            // The presenter gets the broadcast before the player type built from it.
            presenter.showBroadcast(epgDetail, now, epgChannel, startPlaybackIfRecording);
            presenter.setRecordingState(buildRecordingState());
        }
    }

    /**
     * Null is allowed, since every use checks for it.
     */
    public void setStatusListener(RecordingListener statusListener) {
        this.statusListener = statusListener;
    }
}
