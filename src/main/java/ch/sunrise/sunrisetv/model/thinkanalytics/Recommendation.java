/*
 * One recommended item as parsed by Gson, shown to the UI through TeaserItem. The source is kept
 * as the raw integer from JSON and is translated in both directions by getContentSourceId and
 * setContentSourceId. Start and end arrive as plain numbers. getStart and getEnd treat them as
 * seconds, wrap them as Joda DateTimes and cache the result on the first call.
 */
package ch.sunrise.sunrisetv.model.thinkanalytics;

import com.google.gson.annotations.SerializedName;

import ch.sunrise.sunrisetv.model.TeaserItem;

import org.joda.time.DateTime;

/**
 * Item from a recommendations request
 */
public class Recommendation implements TeaserItem {

    public enum ContentSourceId {
        EPG_CBTV,
        VOD,
        PVR,
        UNKNOWN,
        ERROR
    }

    @SerializedName("contentItemGroupId")
    private String mContentItemGroupId;

    @SerializedName("contentItemGroupName")
    private String mContentItemGroupName;

    @SerializedName("contentItemId")
    private String mContentItemId;

    @SerializedName("contentItemInstanceId")
    private long mContentItemInstanceId;

    /**
     * Raw source code from JSON: 1, 2 and 3 map to EPG_CBTV, VOD and PVR, -1 maps to ERROR, and
     * any other value maps to UNKNOWN.
     */
    @SerializedName("contentSourceId")
    private int mContentSourceId;

    @SerializedName("duration")
    private int mDuration;

    @SerializedName("end")
    private long mEnd;

    @SerializedName("isHD")
    private boolean mIsHD;

    @SerializedName("language")
    private String mLanguage;

    @SerializedName("start")
    private long mStart;

    @SerializedName("subgenre")
    private String mSubgenre;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("ageRating")
    private String mAgeRating;

    @SerializedName("year")
    private String mYear;

    /**
     * Lazy cache for getStart. It has no JSON key and is filled on the first call.
     */
    private DateTime mStartDateTime;

    private DateTime mEndDateTime;

    public String getContentItemGroupId() {

        return mContentItemGroupId;
    }

    public String getContentItemGroupName() {

        return mContentItemGroupName;
    }

    public String getContentItemId() {

        return mContentItemId;
    }

    /**
     * The broadcast id reported to TeaserItem callers is the content item instance id.
     */
    @Override
    public long getBroadcastId() {

        return getContentItemInstanceId();
    }

    @Override
    public long getDuration() {

        return mDuration;
    }

    @Override
    public long getStartTime() {

        return mStart;
    }

    @Override
    public long getEndTime() {

        return mEnd;
    }

    @Override
    public String getTitle() {

        return mTitle;
    }

    public long getContentItemInstanceId() {

        return mContentItemInstanceId;
    }

    public ContentSourceId getContentSourceId() {

        switch (mContentSourceId) {
            case -1:
                return ContentSourceId.ERROR;
            case 1:
                return ContentSourceId.EPG_CBTV;
            case 2:
                return ContentSourceId.VOD;
            case 3:
                return ContentSourceId.PVR;
            // Codes such as 0 or 4 end up here, so this getter never returns null.
            default:
                return ContentSourceId.UNKNOWN;
        }
    }

    public String getLanguage() {

        return mLanguage;
    }

    public String getSubgenre() {

        return mSubgenre;
    }

    public String getYear() {

        return mYear;
    }

    public DateTime getStart() {

        if (mStartDateTime == null) {
            // mStart counts seconds. Multiplying by 1000L in long arithmetic gives the
            // milliseconds DateTime expects; for example, 1500000000 becomes 1500000000000 ms. The
            // result uses the default time zone.
            mStartDateTime = new DateTime(mStart * 1000L);
        }
        return mStartDateTime;
    }

    public DateTime getEnd() {

        if (mEndDateTime == null) {
            // Built the same way as the start value, and cached after the first call.
            mEndDateTime = new DateTime(mEnd * 1000L);
        }
        return mEndDateTime;
    }

    public void setContentSourceId(ContentSourceId sourceId) {

        // The inverse of getContentSourceId. Passing null throws a NullPointerException, because
        // switching on a null enum does so.
        switch (sourceId) {
            case ERROR:
                mContentSourceId = -1;
                break;
            case EPG_CBTV:
                mContentSourceId = 1;
                break;
            case VOD:
                mContentSourceId = 2;
                break;
            case PVR:
                mContentSourceId = 3;
                break;
            // UNKNOWN has no code of its own and is stored as -1, so it reads back as ERROR.
            default:
                mContentSourceId = -1;
        }
    }

    public void setDuration(int duration) {

        mDuration = duration;
    }

    public void setLanguage(String language) {

        mLanguage = language;
    }

    public void setTitle(String title) {

        mTitle = title;
    }
}
