/*
 * Describes one broadcast: its times, channel, titles, origin and a filler flag. It is filled by
 * Gson from JSON or rebuilt from a Parcel. Its only constructor takes a Parcel, so instances come
 * from Gson or from CREATOR. setChannelId is the only way to change a value afterwards.
 */
package ch.sunrise.sunrisetv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class NextEpgDetail implements Parcelable {

    @SerializedName("duration")
    private int mDuration;

    @SerializedName("productionYear")
    private String mProductionYear;

    @SerializedName("episodeTitle")
    private String mEpisodeTitle;

    @SerializedName("country")
    private String mCountry;

    @SerializedName("startTime")
    private long mStartTime;

    @SerializedName("endTime")
    private long mEndTime;

    @SerializedName("channelId")
    private String mChannelId;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("broadcastId")
    private long mBroadcastId;

    @SerializedName("isFiller")
    private boolean mIsFiller;

    /**
     * Reads the ten values in the exact order and types that writeToParcel writes them. A new
     * field must be added at the same position in both methods.
     */
    protected NextEpgDetail(Parcel in) {
        mDuration = in.readInt();
        mProductionYear = in.readString();
        mEpisodeTitle = in.readString();
        mCountry = in.readString();
        mStartTime = in.readLong();
        mEndTime = in.readLong();
        mChannelId = in.readString();
        mTitle = in.readString();
        mBroadcastId = in.readLong();
        // The boolean travels as one byte, so any non-zero byte reads back as true.
        mIsFiller = in.readByte() != 0;
    }

    /**
     * Android calls createFromParcel to rebuild an instance and newArray to allocate an array of
     * nulls of the requested size.
     */
    public static final Parcelable.Creator<NextEpgDetail> CREATOR = new Parcelable.Creator<NextEpgDetail>() {
        @Override
        public NextEpgDetail createFromParcel(Parcel in) {
            return new NextEpgDetail(in);
        }

        @Override
        public NextEpgDetail[] newArray(int size) {
            return new NextEpgDetail[size];
        }
    };

    public long getBroadcastId() {
        return mBroadcastId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getCountry() {
        return mCountry;
    }

    public int getDuration() {
        return mDuration;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public String getEpisodeTitle() {
        return mEpisodeTitle;
    }

    public String getProductionYear() {
        return mProductionYear;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isFiller() {
        return mIsFiller;
    }

    /**
     * The only setter. It overwrites the channel id that Gson or the Parcel supplied.
     */
    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mDuration);
        dest.writeString(mProductionYear);
        dest.writeString(mEpisodeTitle);
        dest.writeString(mCountry);
        dest.writeLong(mStartTime);
        dest.writeLong(mEndTime);
        dest.writeString(mChannelId);
        dest.writeString(mTitle);
        dest.writeLong(mBroadcastId);
        // Encodes the boolean as 1 or 0 to match the byte read in the Parcel constructor.
        dest.writeByte((byte) (mIsFiller ? 1 : 0));
    }
}
