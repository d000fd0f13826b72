/*
 * Carries timing and id data for one recording. Gson fills it from JSON, and Android passes it
 * between components as a Parcelable. writeToParcel and the Parcel constructor must handle the
 * fields in exactly the same order: two longs, two ints, a byte, then an int. Any change to one
 * side must be mirrored on the other, or the values come back shifted into the wrong fields.
 * mDuration has no setter, so it is set only by Gson or from a parcel.
 */
package ch.sunrise.sunrisetv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RecordingInfo implements Parcelable {
    @SerializedName("duration")
    private int mDuration;

    @SerializedName("finishLateSeconds")
    private int mFinishLateSeconds;

    @SerializedName("recordingId")
    private long mRecordingId;

    @SerializedName("remoteRecordingId")
    private long mRemoteRecordingId;

    @SerializedName("startEarlySeconds")
    private int mStartEarlySeconds;

    @SerializedName("wasOttAvailable")
    private boolean mWasOttAvailable;

    /**
     * The empty constructor builds an instance with every field at its default, ready for the
     * setters.
     */
    public RecordingInfo() {}

    public int getDuration() {
        return mDuration;
    }

    public int getFinishLateSeconds() {
        return mFinishLateSeconds;
    }

    public long getRecordingId() {
        return mRecordingId;
    }

    public long getRemoteRecordingId() {
        return mRemoteRecordingId;
    }

    public int getStartEarlySeconds() {
        return mStartEarlySeconds;
    }

    public boolean isWasOttAvailable() {
        return mWasOttAvailable;
    }

    public void setFinishLateSeconds(int finishLateSeconds) {
        mFinishLateSeconds = finishLateSeconds;
    }

    public void setRecordingId(long recordingId) {
        this.mRecordingId = recordingId;
    }

    public void setRemoteRecordingId(long remoteRecordingId) {
        this.mRemoteRecordingId = remoteRecordingId;
    }

    public void setStartEarlySeconds(int startEarlySeconds) {
        mStartEarlySeconds = startEarlySeconds;
    }

    public void setWasOttAvailable(boolean wasOttAvailable) {
        this.mWasOttAvailable = wasOttAvailable;
    }

    /**
     * Returning 0 means the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(this.mRecordingId);
        out.writeLong(this.mRemoteRecordingId);
        out.writeInt(this.mStartEarlySeconds);
        out.writeInt(this.mFinishLateSeconds);
        // Parcel writes the boolean as one byte, 1 or 0, which the reading constructor turns back
        // into true for any non-zero value.
        out.writeByte(mWasOttAvailable ? (byte) 1 : (byte) 0);
        out.writeInt(this.mDuration);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild instances, so it must stay
     * public, static and called CREATOR.
     */
    public static final Parcelable.Creator<RecordingInfo> CREATOR
            = new Parcelable.Creator<RecordingInfo>() {
        @Override
        public RecordingInfo createFromParcel(Parcel in) {
            return new RecordingInfo(in);
        }

        @Override
        public RecordingInfo[] newArray(int size) {
            return new RecordingInfo[size];
        }
    };

    /**
     * Reads the values back in the order writeToParcel wrote them; for example, the first readLong
     * is always mRecordingId.
     */
    protected RecordingInfo(Parcel in) {
        this.mRecordingId = in.readLong();
        this.mRemoteRecordingId = in.readLong();
        this.mStartEarlySeconds = in.readInt();
        this.mFinishLateSeconds = in.readInt();
        this.mWasOttAvailable = in.readByte() != 0;
        this.mDuration = in.readInt();
    }
}
