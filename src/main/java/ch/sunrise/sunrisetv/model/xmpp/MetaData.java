package ch.sunrise.sunrisetv.model.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

import b.b.c.y.c_2;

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

    @c_2("channelName")
    private String mChannelName;

    @c_2("endTime")
    private long mEndTime;

    @c_2("finishLateSeconds")
    private long mFinishLateSeconds;

    @c_2("playbackPos")
    private long mPlaybackPos;

    @c_2("programId")
    private long mBroadcastId;

    @c_2("startEarlySeconds")
    private long mStartEarlySeconds;

    @c_2("startTime")
    private long mStartTime;

    @c_2("status")
    private RecordingState mRecordingState;

    @c_2("title")
    private String mTitle;

    @c_2("recordingId")
    private long mRecordingId;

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
        dest.writeInt(this.mRecordingState == null ? -1 : this.mRecordingState.ordinal());
        dest.writeString(this.mTitle);
        dest.writeLong(this.mRecordingId);
    }

    protected MetaData(Parcel in) {
        this.mChannelName = in.readString();
        this.mEndTime = in.readLong();
        this.mFinishLateSeconds = in.readLong();
        this.mPlaybackPos = in.readLong();
        this.mBroadcastId = in.readLong();
        this.mStartEarlySeconds = in.readLong();
        this.mStartTime = in.readLong();
        int tmpMRecordingState = in.readInt();
        this.mRecordingState = tmpMRecordingState == -1 ? null : RecordingState.values()[tmpMRecordingState];
        this.mTitle = in.readString();
        this.mRecordingId = in.readLong();
    }
}
