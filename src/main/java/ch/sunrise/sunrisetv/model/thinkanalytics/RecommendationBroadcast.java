/*
 * A recommended broadcast parsed by Gson, handled as a BroadcastInfo and writable to an Android
 * Parcel. Its Parcel constructor and writeToParcel share one field order, with the SeriesId nested
 * as its own Parcelable. Equality and hashing depend only on the broadcast id. Two instances with
 * the same id therefore count as the same item in sets and maps, even if their other fields
 * differ.
 */
package ch.sunrise.sunrisetv.model.thinkanalytics;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;

public class RecommendationBroadcast implements BroadcastInfo {

    @SerializedName("duration")
    private int mDuration;

    @SerializedName("episodeTitle")
    private String mEpisodeTitle;

    @SerializedName("uiGenre")
    private String mUiGenre;

    @SerializedName("seriesId")
    private SeriesId mSeriesId;

    @SerializedName("channelName")
    private String mChannelName;

    @SerializedName("language")
    private String mLanguage;

    @SerializedName("startTime")
    private long mStartTime;

    @SerializedName("endTime")
    private long mEndTime;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("broadcastId")
    private long mBroadcastId;

    @SerializedName("channelId")
    private String mChannelId;

    public static final Creator<RecommendationBroadcast> CREATOR = new Creator<RecommendationBroadcast>() {
        @Override
        public RecommendationBroadcast createFromParcel(Parcel in) {
            return new RecommendationBroadcast(in);
        }

        @Override
        public RecommendationBroadcast[] newArray(int size) {
            return new RecommendationBroadcast[size];
        }
    };

    /**
     * Mirrors writeToParcel field for field, so any reordering on one side must be copied to the
     * other.
     */
    protected RecommendationBroadcast(Parcel in) {

        mDuration = in.readInt();
        mEpisodeTitle = in.readString();
        mUiGenre = in.readString();
        // Creates the nested SeriesId with its own class loader. A null written by writeParcelable
        // comes back as null.
        mSeriesId = in.readParcelable(SeriesId.class.getClassLoader());
        mChannelName = in.readString();
        mLanguage = in.readString();
        mStartTime = in.readLong();
        mEndTime = in.readLong();
        mTitle = in.readString();
        mBroadcastId = in.readLong();
        mChannelId = in.readString();
    }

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
     * Always false: this type has no filler flag in its JSON.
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

    public String getLanguage() {

        return mLanguage;
    }

    public SeriesId getSeriesId() {

        return mSeriesId;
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
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

        parcel.writeInt(mDuration);
        parcel.writeString(mEpisodeTitle);
        parcel.writeString(mUiGenre);
        // Passes the caller's flags on to the nested SeriesId, unlike SearchResult, which passes 0
        // for its nested object.
        parcel.writeParcelable(mSeriesId, i);
        parcel.writeString(mChannelName);
        parcel.writeString(mLanguage);
        parcel.writeLong(mStartTime);
        parcel.writeLong(mEndTime);
        parcel.writeString(mTitle);
        parcel.writeLong(mBroadcastId);
        parcel.writeString(mChannelId);
    }

    @Override
    public boolean equals(Object other) {

        // The instanceof check already rejects null, and subclasses pass it, so a subclass
        // instance with the same id compares equal.
        if (other == null || !(other instanceof RecommendationBroadcast)) {
            return false;
        }

        return ((RecommendationBroadcast) other).getBroadcastId() == mBroadcastId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into an int by XOR-ing its high and low halves, the same formula
        // Long.hashCode uses, which keeps it consistent with equals. For example, id 1 gives 1,
        // and id 2^32 also gives 1.
        return (int) (mBroadcastId ^ (mBroadcastId >>> 32));
    }
}
