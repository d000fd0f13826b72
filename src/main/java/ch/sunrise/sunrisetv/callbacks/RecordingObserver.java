/*
 * Offers the same error and recording-state callbacks as RecordingListener, without the power
 * callback, and adds notifications for when the recordings have loaded and when they have been
 * cleared.
 */
package ch.sunrise.sunrisetv.callbacks;

import ch.sunrise.sunrisetv.model.enums.PvrError;
import ch.sunrise.sunrisetv.model.enums.RecordingState;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;

public interface RecordingObserver {
        void onRecordingsLoaded();
        void onRecordingsCleared();
        void onPvrError(PvrError pvrError, long recordingId, RecordingState errorState);
        void onRecordingState(RecordingState recordingState, BroadcastInfo broadcastInfo);
    }
