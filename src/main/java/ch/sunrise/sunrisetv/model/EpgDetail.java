/*
 * Full programme detail for one broadcast, filled in one of three ways: by Gson from a detail
 * response, by Android from a Parcel via CREATOR, or from a stored greenDAO EpgDetailEntity. It
 * implements BroadcastDetailInfo, so callers can treat it like other detail sources through that
 * interface. Channel id, duration, quality and the channel OTT flag have setters so callers can
 * fill gaps the source left. writeToParcel and the Parcel constructor must walk the twenty fields
 * in the same order and types, and the nested contributors, next-playing detail and episode info
 * are themselves Parcelable.
 */
package ch.sunrise.sunrisetv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import ch.sunrise.sunrisetv.model.enums.Quality;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastDetailInfo;

import de.obvovan.lib.backend.response.ResponseBase;

import greendao.ContributorEntity;
import greendao.EpgDetailEntity;

import java.util.ArrayList;
import java.util.List;

public class EpgDetail extends ResponseBase implements BroadcastDetailInfo {

    @SerializedName("duration")
    private int mDuration;

    /**
     * Kept as the string the JSON gives; no numeric parsing happens here.
     */
    @SerializedName("productionYear")
    private String mProductionYear;

    @SerializedName("episodeTitle")
    private String mEpisodeTitle;

    @SerializedName("longText")
    private String mLongText;

    @SerializedName("uiGenre")
    private String mUiGenre;

    @SerializedName("seriesId")
    private String mSeriesId;

    @SerializedName("contributors")
    private List<Contributor> mContributors;

    @SerializedName("channelName")
    private String mChannelName;

    @SerializedName("isFiller")
    private boolean mIsFiller;

    @SerializedName("language")
    private String mLanguage;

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
     * Nested detail of the following broadcast, read from "nextPlaying"; it stays null when the
     * key is missing.
     */
    @SerializedName("nextPlaying")
    private NextEpgDetail mNextEpgDetail;

    @SerializedName("episodeInfo")
    private EpisodeInfo mEpisodeInfo;

    private boolean mIsChannelOttAvailable;

    /**
     * No-argument constructor that Gson can use before filling the fields by reflection.
     */
    public EpgDetail() {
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

    public List<Contributor> getContributors() {
        return mContributors;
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

    public EpisodeInfo getEpisodeInfo() {
        return mEpisodeInfo;
    }

    public String getEpisodeTitle() {
        return mEpisodeTitle;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public String getLongText() {
        return mLongText;
    }

    public NextEpgDetail getNextEpgDetail() {
        return mNextEpgDetail;
    }

    public String getProductionYear() {
        return mProductionYear;
    }

    public Quality getQuality() {
        return mQuality;
    }

    @Override
    public String getSeriesId() {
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

    public boolean isChannelOttAvailable() {
        return mIsChannelOttAvailable;
    }

    @Override
    public boolean isFiller() {
        return mIsFiller;
    }

    public void setChannelId(String channelId) {
        mChannelId = channelId;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public void setIsChannelOttAvailable(boolean ottAvailable) {
        mIsChannelOttAvailable = ottAvailable;
    }

    public void setQuality(Quality quality) {
        mQuality = quality;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mDuration);
        dest.writeString(this.mProductionYear);
        dest.writeString(this.mEpisodeTitle);
        dest.writeString(this.mLongText);
        dest.writeString(this.mUiGenre);
        dest.writeString(this.mSeriesId);
        // writeTypedList writes a count followed by each Contributor's own parcel; the reader
        // rebuilds them through Contributor.CREATOR.
        dest.writeTypedList(this.mContributors);
        dest.writeString(this.mChannelName);
        dest.writeByte(this.mIsFiller ? (byte) 1 : (byte) 0);
        dest.writeString(this.mLanguage);
        dest.writeString(this.mCountry);
        dest.writeLong(this.mStartTime);
        dest.writeLong(this.mEndTime);
        dest.writeString(this.mChannelId);
        dest.writeString(this.mTitle);
        dest.writeLong(this.mBroadcastId);
        // Quality goes by ordinal, with -1 for null, so inserting or reordering Quality constants
        // misreads parcels written earlier; Channel stores the constant name instead.
        dest.writeInt(this.mQuality == null ? -1 : this.mQuality.ordinal());
        // writeParcelable records the object's class first, which is why the reader passes a class
        // loader that can resolve NextEpgDetail and EpisodeInfo.
        dest.writeParcelable(this.mNextEpgDetail, flags);
        dest.writeParcelable(this.mEpisodeInfo, flags);
        dest.writeByte(this.mIsChannelOttAvailable ? (byte) 1 : (byte) 0);
    }

    protected EpgDetail(Parcel in) {
        this.mDuration = in.readInt();
        this.mProductionYear = in.readString();
        this.mEpisodeTitle = in.readString();
        this.mLongText = in.readString();
        this.mUiGenre = in.readString();
        this.mSeriesId = in.readString();
        // A fresh list is created first because readTypedList fills an existing list rather than
        // returning one.
        this.mContributors = new ArrayList<>();
        in.readTypedList(this.mContributors, Contributor.CREATOR);
        this.mChannelName = in.readString();
        this.mIsFiller = in.readByte() != 0;
        this.mLanguage = in.readString();
        this.mCountry = in.readString();
        this.mStartTime = in.readLong();
        this.mEndTime = in.readLong();
        this.mChannelId = in.readString();
        this.mTitle = in.readString();
        this.mBroadcastId = in.readLong();
        int tmpMQuality = in.readInt();
        this.mQuality = tmpMQuality == -1 ? null : Quality.values()[tmpMQuality];
        this.mNextEpgDetail = in.readParcelable(NextEpgDetail.class.getClassLoader());
        this.mEpisodeInfo = in.readParcelable(EpisodeInfo.class.getClassLoader());
        this.mIsChannelOttAvailable = in.readByte() != 0;
    }

    /**
     * Rebuilds a detail from the local database entity. Each non-null ContributorEntity becomes a
     * Contributor and null entries are skipped. Quality is always set to UNKNOWN, so getQuality is
     * never null for such a detail, and episode info is wrapped only when the entity has one. The
     * next-playing detail and the channel OTT flag are not taken from the entity, so they stay
     * null and false.
     */
    public EpgDetail(EpgDetailEntity entity){
        this.mDuration = entity.getDuration();
        this.mProductionYear = entity.getTitle();
        this.mEpisodeTitle = entity.getDescription();
        this.mLongText = entity.getSubtitle();
        this.mUiGenre = entity.getImageUrl();
        this.mSeriesId = entity.getGenre();
        List<Contributor> contributors = new ArrayList<>();
        for (ContributorEntity contr : entity.getContributors()) {
            if (contr != null) {
                contributors.add(new Contributor((contr)));
            }
        }
        this.mContributors = contributors;

        this.mChannelName = entity.getLanguage();
        this.mIsFiller = entity.getHd();
        this.mLanguage = entity.getThumbnailUrl();
        this.mCountry = entity.getStartTime();
        this.mStartTime = entity.getStartTimestamp();
        this.mEndTime = entity.getEndTimestamp();
        this.mChannelId = entity.getCast();
        this.mTitle = entity.getRating();
        this.mBroadcastId = entity.getChannelId();
        this.mQuality = Quality.UNKNOWN;
        if(entity.getEpisodeInfo() != null){
            this.mEpisodeInfo = new EpisodeInfo(entity.getEpisodeInfo());
        }
    }

    /**
     * Android and readParcelable callers rebuild instances through this field, which must stay
     * public, static and named CREATOR.
     */
    public static final Creator<EpgDetail> CREATOR = new Creator<EpgDetail>() {
        @Override
        public EpgDetail createFromParcel(Parcel source) {
            return new EpgDetail(source);
        }

        @Override
        public EpgDetail[] newArray(int size) {
            return new EpgDetail[size];
        }
    };
}
