/*
 * Pairs a recording state with a RecordingInfo, read by Gson from recordingStatus and
 * recordingInfo. Both stay null if absent, and either can be replaced through its setter.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

import ch.sunrise.sunrisetv.model.enums.RecordingState;

public class PvrStatus {

    @SerializedName("recordingStatus")
    private RecordingState mRecordingState;

    @SerializedName("recordingInfo")
    private RecordingInfo mRecordingInfo;

    public RecordingInfo getRecordingInfo() {
        return mRecordingInfo;
    }

    public RecordingState getRecordingState() {
        return mRecordingState;
    }

    public void setRecordingInfo(RecordingInfo recordingInfo) {
        mRecordingInfo = recordingInfo;
    }

    public void setRecordingState(RecordingState recordingState) {
        mRecordingState = recordingState;
    }
}
