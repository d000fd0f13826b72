/*
 * Holds one scheduled recording as parsed from JSON by Gson, with each field filled from the key
 * named in its annotation. Callers read the values through getters, and only the recording state
 * can be changed after parsing.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

import ch.sunrise.sunrisetv.model.enums.RecordingState;

/**
 * Gson sets these fields by reflection, so a key missing from the JSON leaves 0, false or null.
 */
public class PvrScheduleAsset {

    @SerializedName("broadcastId")
    private long mBroadcastId;

    @SerializedName("recordingId")
    private long mRecordingId;

    @SerializedName("channelId")
    private String mChannelId;

    /**
     * This is null when the state key is absent.
     */
    @SerializedName("state")
    private RecordingState mRecordingState;

    /**
     * Together with mStartEarlySeconds, this holds the padding in seconds around the broadcast.
     */
    @SerializedName("finishLateSeconds")
    private int mFinishLateSeconds;

    @SerializedName("startEarlySeconds")
    private int mStartEarlySeconds;

    @SerializedName("planId")
    private String mPlanId;

    @SerializedName("remoteRecordingId")
    private long mRemoteRecordingId;

    @SerializedName("ottAvailable")
    private boolean mOttAvailable;

    public long getBroadcastId() {
        return mBroadcastId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public int getFinishLateSeconds() {
        return mFinishLateSeconds;
    }

    public String getPlanId() {
        return mPlanId;
    }

    public long getRecordingId() {
        return mRecordingId;
    }

    public RecordingState getRecordingState() {
        return mRecordingState;
    }

    public long getRemoteRecordingId() {
        return mRemoteRecordingId;
    }

    public int getStartEarlySeconds() {
        return mStartEarlySeconds;
    }

    public boolean isOttAvailable() {
        return mOttAvailable;
    }

    /**
     * This is the only setter, so the recording state can be updated locally without parsing
     * again.
     */
    public void setRecordingState(RecordingState recordingState) {
        mRecordingState = recordingState;
    }
}
