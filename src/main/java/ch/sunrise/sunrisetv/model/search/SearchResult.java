/*
 * A search hit describing one broadcast. Gson fills the fields from JSON, and the class implements
 * BroadcastInfo so callers can handle it like the other broadcast types. It can also be written to
 * an Android Parcel and read back from one. writeToParcel writes the fields in one fixed order,
 * and the Parcel constructor, reached through CREATOR, reads them back in that same order, so any
 * field that is added or moved must change in both places. The quality enum is written as its
 * ordinal, with -1 for null, and the series details are nested as their own Parcelable.
 */
package ch.sunrise.sunrisetv.model.search;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import ch.sunrise.sunrisetv.model.enums.Quality;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;

public class SearchResult implements BroadcastInfo {

    @SerializedName("duration")
    private int mDuration;

    @SerializedName("productionYear")
    private String mProductionYear;

    @SerializedName("episodeTitle")
    private String mEpisodeTitle;

    @SerializedName("genre")
    private String mGenre;

    @SerializedName("channelName")
    private String mChannelName;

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

    @SerializedName("seriesInfo")
    private SeriesInfo mSeriesInfo;

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A mismatch would shift
     * every later read and leave the object with corrupted values.
     */
    protected SearchResult(Parcel in) {

        mDuration = in.readInt();
        mProductionYear = in.readString();
        mEpisodeTitle = in.readString();
        mGenre = in.readString();
        mChannelName = in.readString();
        mStartTime = in.readLong();
        mEndTime = in.readLong();
        mChannelId = in.readString();
        mTitle = in.readString();
        mBroadcastId = in.readLong();
        int qualityInt = in.readInt();
        // -1 marks a null quality. Any other value is used as an index into Quality.values(), so
        // both sides must use the same enum declaration; for example, a written 2 becomes the
        // third declared constant.
        mQuality = qualityInt == -1 ? null : Quality.values()[qualityInt];
        // Uses SeriesInfo's class loader so the nested Parcelable can be created. A null written
        // by writeParcelable is read back as null.
        mSeriesInfo = in.readParcelable(SeriesInfo.class.getClassLoader());
    }

    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };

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

    /**
     * A search hit is never reported as filler, unlike EpgChannelAsset, which takes that flag from
     * JSON.
     */
    @Override
    public boolean isFiller() {

        return false;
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

    public SeriesInfo getSeriesInfo() {

        return mSeriesInfo;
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

        return mGenre;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them. The incoming flags are not
     * passed on, and the nested SeriesInfo is written with flags 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeInt(mDuration);
        dest.writeString(mProductionYear);
        dest.writeString(mEpisodeTitle);
        dest.writeString(mGenre);
        dest.writeString(mChannelName);
        dest.writeLong(mStartTime);
        dest.writeLong(mEndTime);
        dest.writeString(mChannelId);
        dest.writeString(mTitle);
        dest.writeLong(mBroadcastId);
        // The enum is written as its ordinal, with -1 as the null marker that the constructor
        // checks for.
        dest.writeInt(mQuality == null ? -1 : mQuality.ordinal());
        dest.writeParcelable(mSeriesInfo, 0);
    }
}
