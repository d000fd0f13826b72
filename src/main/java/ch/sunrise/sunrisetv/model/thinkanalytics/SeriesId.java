package ch.sunrise.sunrisetv.model.thinkanalytics;

import android.os.Parcel;
import android.os.Parcelable;

import b.b.c.y.c_2;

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

    @c_2("globalId")
    private String mGlobalId;

    @c_2("defaultId")
    private String mDefaultId;

    @c_2("netstreamId")
    private String mNetstreamId;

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
