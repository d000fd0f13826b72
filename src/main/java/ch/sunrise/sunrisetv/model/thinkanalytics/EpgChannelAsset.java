/*
 * A programme-guide broadcast entry, parsed by Gson, usable as a BroadcastInfo and writable to an
 * Android Parcel. Most fields come from JSON. The OTT-availability flag has no JSON key and is set
 * through its setter, but it is still written to the parcel. writeToParcel and the Parcel
 * constructor share one field order. EpgSlotAsset appends its own field after this class's data,
 * so changing the layout here also shifts the subclass's layout.
 */
package ch.sunrise.sunrisetv.model.thinkanalytics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import ch.sunrise.sunrisetv.model.enums.Quality;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;

import de.obvovan.lib.backend.response.ResponseBase;

public class EpgChannelAsset	 extends ResponseBase implements Parcelable, BroadcastInfo {

    @SerializedName("duration")
    private int mDuration;

    @SerializedName("productionYear")
    private String mProductionYear;

    @SerializedName("episodeTitle")
    private String mEpisodeTitle;

    @SerializedName("uiGenre")
    private String mUiGenre;

    @SerializedName("isFiller")
    private boolean mIsFiller;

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

    @SerializedName("quality")
    private Quality mQuality;

    /**
     * Has no SerializedName key. The code shown sets it through setIsChannelOttAvailable and
     * writes it to the parcel as a byte.
     */
    private boolean mIsChannelOttAvailable;

    public static final Creator<EpgChannelAsset> CREATOR = new Creator<EpgChannelAsset>() {
        @Override
        public EpgChannelAsset createFromParcel(Parcel in) {
            return new EpgChannelAsset(in);
        }

        @Override
        public EpgChannelAsset[] newArray(int size) {
            return new EpgChannelAsset[size];
        }
    };

    /**
     * Reads in the exact order of writeToParcel. EpgSlotAsset calls this first and then reads its
     * own trailing field, so the parcel must be left positioned just after the last byte read
     * here.
     */
    protected EpgChannelAsset(Parcel in) {

        mDuration = in.readInt();
        mProductionYear = in.readString();
        mEpisodeTitle = in.readString();
        mUiGenre = in.readString();
        // Booleans are stored as one byte: 1 for true and 0 for false. Any non-zero byte reads
        // back as true.
        mIsFiller = in.readByte() != 0;
        mCountry = in.readString();
        mStartTime = in.readLong();
        mEndTime = in.readLong();
        mChannelId = in.readString();
        mTitle = in.readString();
        mBroadcastId = in.readLong();
        int qualityInt = in.readInt();
        // -1 decodes to null. Any other int is an index into Quality.values(); for example, 0
        // becomes the first declared constant.
        mQuality = qualityInt == -1 ? null : Quality.values()[qualityInt];
        mIsChannelOttAvailable = in.readByte() != 0;
    }

    /**
     * No-argument constructor that leaves every field at its default, so Gson or the setters can
     * fill them.
     */
    public EpgChannelAsset() {

    }

    @Override
    public long getBroadcastId() {

        return mBroadcastId;
    }

    @Override
    public String getChannelId() {

        return mChannelId;
    }

    /**
     * Always returns an empty string because this class holds no channel name. EpgSlotAsset
     * overrides it with the parsed channelName.
     */
    @Override
    public String getChannelName() {

        return "";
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

    public Quality getQuality() {

        return mQuality;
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

    public boolean isChannelOttAvailable() {

        return mIsChannelOttAvailable;
    }

    @Override
    public boolean isFiller() {

        return mIsFiller;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public void setDuration(int duration) {

        mDuration = duration;
    }

    public void setIsChannelOttAvailable(boolean isChannelOttAvailable) {
        mIsChannelOttAvailable = isChannelOttAvailable;
    }

    public void setQuality(Quality quality) {

        mQuality = quality;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them. EpgSlotAsset calls this
     * and then appends its channel name.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(mDuration);
        dest.writeString(mProductionYear);
        dest.writeString(mEpisodeTitle);
        dest.writeString(mUiGenre);
        dest.writeByte((byte) (mIsFiller ? 1 : 0));
        dest.writeString(mCountry);
        dest.writeLong(mStartTime);
        dest.writeLong(mEndTime);
        dest.writeString(mChannelId);
        dest.writeString(mTitle);
        dest.writeLong(mBroadcastId);
        // A null quality is written as -1, which the constructor maps back to null.
        dest.writeInt(mQuality == null ? -1 : mQuality.ordinal());
        dest.writeByte((byte) (mIsChannelOttAvailable ? 1 : 0));
    }
}
