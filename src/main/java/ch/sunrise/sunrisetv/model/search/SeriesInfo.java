/*
 * Season number, episode number and episode title for a series, filled by Gson and nested inside
 * SearchResult. Its Parcel constructor reads the three values in the same order writeToParcel
 * writes them, so the two must change together.
 */
package ch.sunrise.sunrisetv.model.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SeriesInfo implements Parcelable {

    @SerializedName("episodeTitle")
    private String mEpisodeTitle;

    /**
     * With no no-argument constructor, Gson leaves a missing season or episode at 0.
     */
    @SerializedName("season")
    private int mSeason;

    @SerializedName("episode")
    private int mEpisode;

    protected SeriesInfo(Parcel in) {

        mEpisodeTitle = in.readString();
        mSeason = in.readInt();
        mEpisode = in.readInt();
    }

    public static final Creator<SeriesInfo> CREATOR = new Creator<SeriesInfo>() {
        @Override
        public SeriesInfo createFromParcel(Parcel in) {
            return new SeriesInfo(in);
        }

        @Override
        public SeriesInfo[] newArray(int size) {
            return new SeriesInfo[size];
        }
    };

    public int getEpisode() {

        return mEpisode;
    }

    public String getEpisodeTitle() {

        return mEpisodeTitle;
    }

    public int getSeason() {

        return mSeason;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(mEpisodeTitle);
        dest.writeInt(mSeason);
        dest.writeInt(mEpisode);
    }
}
