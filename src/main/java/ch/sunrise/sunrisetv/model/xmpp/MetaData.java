/*
 * Recording metadata parsed by Gson. It holds the channel name, programme id, start and end times,
 * early-start and late-finish padding, playback position, status, title and recording id. It
 * travels between components as a Parcelable. writeToParcel and the parcel constructor must keep
 * the same field order. The status enum travels as its ordinal.
 */
package ch.sunrise.sunrisetv.model.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import ch.sunrise.sunrisetv.model.enums.RecordingState;

public class MetaData implements Parcelable {

    public final static Parcelable.Creator<MetaData> CREATOR = new Parcelable.Creator<MetaData>() {
        @Override
        public MetaData createFromParcel(Parcel source) {
            return new MetaData(source);
        }

        @Override
        public MetaData[] newArray(int size) {
            return new MetaData[size];
        }
    };

    @SerializedName("channelName")
    private String mChannelName;

    @SerializedName("endTime")
    private long mEndTime;

    @SerializedName("finishLateSeconds")
    private long mFinishLateSeconds;

    @SerializedName("playbackPos")
    private long mPlaybackPos;

    /**
     * Filled from the JSON key programId but exposed through getBroadcastId.
     */
    @SerializedName("programId")
    private long mBroadcastId;

    @SerializedName("startEarlySeconds")
    private long mStartEarlySeconds;

    @SerializedName("startTime")
    private long mStartTime;

    @SerializedName("status")
    private RecordingState mRecordingState;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("recordingId")
    private long mRecordingId;

    /**
     * Leaves every field at its Java default until Gson or the parcel constructor fills it.
     */
    public MetaData() {
    }

    public long getBroadcastId() {
        return mBroadcastId;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public long getFinishLateSeconds() {
        return mFinishLateSeconds;
    }

    public long getPlaybackPosition() {
        return mPlaybackPos;
    }

    public long getRecordingId() {
        return mRecordingId;
    }

    public RecordingState getRecordingState() {
        return mRecordingState;
    }

    public long getStartEarlySeconds() {
        return mStartEarlySeconds;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mChannelName);
        dest.writeLong(this.mEndTime);
        dest.writeLong(this.mFinishLateSeconds);
        dest.writeLong(this.mPlaybackPos);
        dest.writeLong(this.mBroadcastId);
        dest.writeLong(this.mStartEarlySeconds);
        dest.writeLong(this.mStartTime);
        // Encodes the enum as its ordinal, with -1 for null. For example, a state at position 2 is
        // written as 2 and read back as values()[2]. Reordering or inserting RecordingState
        // constants changes what an already written ordinal decodes to.
        dest.writeInt(this.mRecordingState == null ? -1 : this.mRecordingState.ordinal());
        dest.writeString(this.mTitle);
        dest.writeLong(this.mRecordingId);
    }

    protected MetaData(Parcel in) {
        // Reads in exactly the order writeToParcel writes: channel name, six longs, state ordinal,
        // title, recording id.
        this.mChannelName = in.readString();
        this.mEndTime = in.readLong();
        this.mFinishLateSeconds = in.readLong();
        this.mPlaybackPos = in.readLong();
        this.mBroadcastId = in.readLong();
        this.mStartEarlySeconds = in.readLong();
        this.mStartTime = in.readLong();
        int tmpMRecordingState = in.readInt();
        // Reverses the ordinal encoding. -1 yields null, and any other value indexes
        // RecordingState.values(), so a value outside that array's range throws.
        this.mRecordingState = tmpMRecordingState == -1 ? null : RecordingState.values()[tmpMRecordingState];
        this.mTitle = in.readString();
        this.mRecordingId = in.readLong();
    }
}
