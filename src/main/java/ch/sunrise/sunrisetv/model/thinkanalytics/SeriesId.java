/*
 * Holds three identifiers for a series. Gson fills them from the JSON keys named in the
 * annotations, and Parcelable carries them between Android components. The parcel constructor and
 * writeToParcel use the same fixed field order, so they must always change together.
 */
package ch.sunrise.sunrisetv.model.thinkanalytics;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class SeriesId implements Parcelable {

    public static final Creator<SeriesId> CREATOR = new Creator<SeriesId>() {
        @Override
        public SeriesId createFromParcel(Parcel in) {
            return new SeriesId(in);
        }

        @Override
        public SeriesId[] newArray(int size) {
            return new SeriesId[size];
        }
    };

    @SerializedName("globalId")
    private String mGlobalId;

    @SerializedName("defaultId")
    private String mDefaultId;

    @SerializedName("netstreamId")
    private String mNetstreamId;

    /**
     * Reads the strings in the order writeToParcel writes them: global, default, netstream. If the
     * two orders drift apart, the values swap silently instead of failing.
     */
    protected SeriesId(Parcel in) {
        mGlobalId = in.readString();
        mDefaultId = in.readString();
        mNetstreamId = in.readString();
    }

    public String getDefaultId() {
        return mDefaultId;
    }

    public String getGlobalId() {
        return mGlobalId;
    }

    public String getNetstreamId() {
        return mNetstreamId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mGlobalId);
        dest.writeString(mDefaultId);
        dest.writeString(mNetstreamId);
    }
}
