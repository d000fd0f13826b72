package ch.sunrise.sunrisetv.recording.download;

import ch.sunrise.sunrisetv.model.enums.PvrError;
import ch.sunrise.sunrisetv.model.enums.RecordingState;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.model.recording.DownloadState;
import ch.sunrise.sunrisetv.mvp.base.MvpView;

/**
 * The recording, download and push-to-TV options of a broadcast, as the {@link AssetOptionControlPresenter} drives them.
 */
public interface AssetOptionControlView extends MvpView {

    /** A recording is being scheduled. */
    void onRecordingDeleteCancelled();

    /** A recording is being deleted. */
    void onRecordingDeleted();

    /** A recording was scheduled (false) or deleted (true); the request is running. */
    void onLoadingChanged(boolean isLoading);

    void onRecordingStateChanged(RecordingState recordingState, BroadcastInfo epgDetail);

    void onRecordingChanged(RecordingState recordingState, BroadcastInfo epgDetail);

    /**
     * Sets only the state, without the broadcast details that the other state callbacks carry.
     */
    void setRecordingState(RecordingState recordingState);

    /**
     * The error comes with the program ID and the state, so the view can tell which broadcast and
     * which state it concerns.
     */
    void onRecordingError(PvrError error, long programId, RecordingState state);

    void showPvrStatusError();

    void resetViews();

    void onDownloadStateChanged(DownloadState state);

    void onDownloadFailed();

    void onDownloadStorageFull();

    void showPushButton();

    void hidePushButton();

    void flashPushActivated();
}
