/*
 * A broadcast's id, title, start and end time, a program flag and a timeshift flag, parsed by Gson
 * and passed through a Parcel. CurrentMedia reads the id, times and title from it. Start and end
 * time are the only fields that can change after parsing.
 */
package ch.sunrise.sunrisetv.model.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Program implements Parcelable {

    public static final Parcelable.Creator<Program> CREATOR = new Parcelable.Creator<Program>() {
        @Override
        public Program createFromParcel(Parcel source) {
            return new Program(source);
        }

        @Override
        public Program[] newArray(int size) {
            return new Program[size];
        }
    };

    @SerializedName("program")
    private boolean mProgram;

    @SerializedName("id")
    private long mBroadcastId;

    @SerializedName("starttime")
    private long mStartTime;

    @SerializedName("endtime")
    private long mEndTime;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("timeshiftEnabled")
    private boolean mTimeShiftEnabled;

    public Program() {
    }

    public long getBroadcastId() {
        return mBroadcastId;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isProgram() {
        return mProgram;
    }

    public boolean isTimeShiftEnabled() {
        return mTimeShiftEnabled;
    }

    public void setEndTime(long endTime) {
        mEndTime = endTime;
    }

    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The program flag goes through writeValue, which adds a type marker, and comes back
        // through readValue with a Boolean cast. The timeshift flag uses a plain byte instead.
        // Each side must keep the same pairing.
        dest.writeValue(this.mProgram);
        dest.writeLong(this.mBroadcastId);
        dest.writeLong(this.mStartTime);
        dest.writeLong(this.mEndTime);
        dest.writeString(this.mTitle);
        dest.writeByte((byte) (this.mTimeShiftEnabled ? 1 : 0));
    }

    protected Program(Parcel in) {
        // Unboxes the Boolean read back. writeToParcel always writes a non-null boxed value at
        // this position.
        this.mProgram = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.mBroadcastId = in.readLong();
        this.mStartTime = in.readLong();
        this.mEndTime = in.readLong();
        this.mTitle = in.readString();
        this.mTimeShiftEnabled = in.readByte() != 0;
    }
}
