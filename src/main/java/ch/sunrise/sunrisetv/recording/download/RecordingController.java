/*
 * Maps a RecordingState onto the record button of the asset options. It sets the visibility of the
 * whole item, the button's activated look and enabled state, and its accessibility description.
 * setListener wires taps, and setRecordingState is called for each new state.
 */
package ch.sunrise.sunrisetv.recording.download;

import android.content.Context;
import android.view.View;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.enums.RecordingState;

/**
 * Shows the recording state of a broadcast on the record button of the asset options: hidden when the broadcast
 * can't be recorded, activated while it is scheduled, recording or recorded (a tap then deletes the recording).
 */
class RecordingController {

    private final Context context;
    private final View itemView;
    private final View recordingButton;

    RecordingController(Context context, View root) {
        this.context = context;
        this.itemView = root;
        this.recordingButton = root.findViewById(R.id.asset_option_recording_btn);
    }

    void setListener(View.OnClickListener listener) {
        recordingButton.setOnClickListener(listener);
    }

    void setEnabled(boolean enabled) {
        itemView.setEnabled(enabled);
        recordingButton.setEnabled(enabled);
    }

    void setRecordingState(RecordingState recordingState) {
        if (recordingState == null) {
            // Null is handled like UNKNOWN, so the item is hidden.
            recordingState = RecordingState.UNKNOWN;
        }
        switch (recordingState) {
            case SCHEDULED:
            case RECORDING:
            case ARCHIVED:
            case RECORDED:
                itemView.setVisibility(View.VISIBLE);
                recordingButton.setActivated(true);
                setEnabled(true);
                break;
            case RECORDABLE:
                itemView.setVisibility(View.VISIBLE);
                recordingButton.setActivated(false);
                setEnabled(true);
                break;
            // LOADING keeps the item visible but disabled and leaves activated untouched, so the
            // button keeps its last look while the request runs.
            case LOADING:
                itemView.setVisibility(View.VISIBLE);
                setEnabled(false);
                break;
            case NOT_RECORDABLE:
            case UNKNOWN:
            // Any other constant also hides the item without touching activated or enabled.
            default:
                itemView.setVisibility(View.GONE);
                break;
        }
        // The description follows the activated flag, not the state. For example, LOADING after
        // RECORDED leaves the button activated, so it still reads as delete.
        recordingButton.setContentDescription(context.getString(recordingButton.isActivated()
                ? R.string.recording_delete_description : R.string.recording_add_description));
    }
}
