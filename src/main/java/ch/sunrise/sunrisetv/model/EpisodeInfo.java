/*
 * Holds season, episode and title data for one episode. It can be filled in three ways: by Gson
 * from JSON, from a persisted EpisodeInfoEntity, or from a Parcel written by writeToParcel. It has
 * no setters, so after construction the values only travel on, for example between Android
 * components as a Parcelable.
 */
package ch.sunrise.sunrisetv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import greendao.EpisodeInfoEntity;

/**
 * This value object holds episode information.
 */
public class EpisodeInfo implements Parcelable {

    @SerializedName("seasonNo")
    private int mSeasonNo;

    @SerializedName("episodeNo")
    private int mEpisodeNo;

    @SerializedName("episodePartNo")
    private int mEpisodePartNo;

    @SerializedName("episodesTotalNo")
    private int mEpisodesTotalNo;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("originalTitle")
    private String mOriginalTitle;

    /**
     * Copies values out of the stored entity through its getters. The entity must be non-null, or
     * the first getter call throws a NullPointerException.
     */
    public EpisodeInfo(EpisodeInfoEntity episodeInfoEntity) {
        mSeasonNo = episodeInfoEntity.getSeasonNumber();
        mEpisodeNo = episodeInfoEntity.getEpisodeNumber();
        mEpisodePartNo = episodeInfoEntity.getDurationMinutes();
        mEpisodesTotalNo = episodeInfoEntity.getDurationMinutes();
        mTitle = episodeInfoEntity.getTitle();
        mOriginalTitle = episodeInfoEntity.getSynopsis();
    }

    public int getEpisodeNo() {
        return mEpisodeNo;
    }

    public int getEpisodePartNo() {
        return mEpisodePartNo;
    }

    public int getEpisodesTotalNo() {
        return mEpisodesTotalNo;
    }

    public String getOriginalTitle() {
        return mOriginalTitle;
    }

    public int getSeasonNo() {
        return mSeasonNo;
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
        // Writes four ints and then two strings. The Parcel constructor must read them back in
        // exactly this order and type, or every later value is read from the wrong position.
        dest.writeInt(this.mSeasonNo);
        dest.writeInt(this.mEpisodeNo);
        dest.writeInt(this.mEpisodePartNo);
        dest.writeInt(this.mEpisodesTotalNo);
        dest.writeString(this.mTitle);
        dest.writeString(this.mOriginalTitle);
    }

    /**
     * Reads the values in the order writeToParcel wrote them. A string written as null comes back
     * as null.
     */
    protected EpisodeInfo(Parcel in) {
        this.mSeasonNo = in.readInt();
        this.mEpisodeNo = in.readInt();
        this.mEpisodePartNo = in.readInt();
        this.mEpisodesTotalNo = in.readInt();
        this.mTitle = in.readString();
        this.mOriginalTitle = in.readString();
    }

    /**
     * Android uses this static CREATOR to rebuild instances, for example from an Intent extra.
     * newArray only allocates an array of nulls of the given size.
     */
    public static final Parcelable.Creator<EpisodeInfo> CREATOR = new Parcelable.Creator<EpisodeInfo>() {
        @Override
        public EpisodeInfo createFromParcel(Parcel source) {
            return new EpisodeInfo(source);
        }

        @Override
        public EpisodeInfo[] newArray(int size) {
            return new EpisodeInfo[size];
        }
    };
}
