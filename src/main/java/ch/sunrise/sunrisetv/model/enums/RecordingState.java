/*
 * Recording states that Gson converts through RecordingStateTypeAdapter, with a null-tolerant
 * check on the state.
 */
package ch.sunrise.sunrisetv.model.enums;

import com.google.gson.annotations.JsonAdapter;

import ch.sunrise.sunrisetv.gson.RecordingStateTypeAdapter;

@JsonAdapter(RecordingStateTypeAdapter.class)
public enum RecordingState
{
    SCHEDULED,
    RECORDING,
    ARCHIVED,
    RECORDED,
    RECORDABLE,
    NOT_RECORDABLE,
    LOADING,
    UNKNOWN;

    public static boolean isRecording(RecordingState recordingState) {
        // True only for ARCHIVED or RECORDED; null, RECORDING and every other state give false.
        return recordingState != null && (recordingState == ARCHIVED || recordingState == RECORDED);
    }
}
