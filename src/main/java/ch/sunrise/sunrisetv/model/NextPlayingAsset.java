/*
 * Holds one broadcast entry, with its titles, channel, times, genre and filler flag. Gson fills it
 * from JSON, or it is rebuilt from a Parcel. Part of it is exposed through the BroadcastInfo
 * getters, and the writeToParcel and describeContents it overrides also come through that
 * interface. Its Parcel layout forms the first part of NowPlayingAsset's layout, because that
 * subclass writes these fields first and reads them back through the protected Parcel constructor
 * here.
 */
package ch.sunrise.sunrisetv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;

public class NextPlayingAsset implements BroadcastInfo {

    @SerializedName("duration")
    private int mDuration;

    @SerializedName("productionYear")
    private String mProductionYear;

    @SerializedName("episodeTitle")
    private String mEpisodeTitle;

    @SerializedName("channelName")
    private String mChannelName;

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

    @SerializedName("uiGenre")
    private String mUiGenre;

    @SerializedName("isFiller")
    private boolean mIsFiller;

    @Override
    public long getBroadcastId() {
        return mBroadcastId;
    }

    @Override
    public String getChannelId() {
        return mChannelId;
    }

    @Override
    public String getChannelName() {
        return mChannelName;
    }

    public String getCountry() {
        return mCountry;
    }

    public int getDuration() {
        return mDuration;
    }

    @Override
    public long getEndTime() {
        return mEndTime;
    }

    public String getEpisodeTitle() {
        return mEpisodeTitle;
    }

    public String getProductionYear() {
        return mProductionYear;
    }

    @Override
    public long getStartTime() {
        return mStartTime;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getUiGenre() {
        return mUiGenre;
    }

    @Override
    public boolean isFiller() {
        return mIsFiller;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Twelve values are written, and the Parcel constructor must read them in this exact
        // order. NowPlayingAsset appends its own data after these and relies on super calls for
        // both writing and reading.
        dest.writeInt(this.mDuration);
        dest.writeString(this.mProductionYear);
        dest.writeString(this.mEpisodeTitle);
        dest.writeString(this.mChannelName);
        dest.writeString(this.mCountry);
        dest.writeLong(this.mStartTime);
        dest.writeLong(this.mEndTime);
        dest.writeString(this.mChannelId);
        dest.writeString(this.mTitle);
        dest.writeLong(this.mBroadcastId);
        dest.writeString(this.mUiGenre);
        // The boolean is sent as a byte of 1 or 0.
        dest.writeByte((byte) (mIsFiller ? 1 : 0));
    }

    /**
     * Protected so that NowPlayingAsset can read this prefix before its own field. It reads the
     * twelve values in write order.
     */
    protected NextPlayingAsset(Parcel in) {
        this.mDuration = in.readInt();
        this.mProductionYear = in.readString();
        this.mEpisodeTitle = in.readString();
        this.mChannelName = in.readString();
        this.mCountry = in.readString();
        this.mStartTime = in.readLong();
        this.mEndTime = in.readLong();
        this.mChannelId = in.readString();
        this.mTitle = in.readString();
        this.mBroadcastId = in.readLong();
        this.mUiGenre = in.readString();
        // Any non-zero byte reads back as true.
        this.mIsFiller = in.readByte() != 0;
    }

    /**
     * This CREATOR always builds a NextPlayingAsset. NowPlayingAsset declares its own CREATOR, so
     * a parcelled subclass instance is rebuilt as the subclass.
     */
    public static final Parcelable.Creator<NextPlayingAsset> CREATOR = new Parcelable.Creator<NextPlayingAsset>() {
        @Override
        public NextPlayingAsset createFromParcel(Parcel source) {
            return new NextPlayingAsset(source);
        }

        @Override
        public NextPlayingAsset[] newArray(int size) {
            return new NextPlayingAsset[size];
        }
    };
}
