/*
 * Adds to NextPlayingAsset a nested entry for the following broadcast, taken from the JSON field
 * nextPlaying. Its Parcel form is the parent's fields followed by that nested entry.
 */
package ch.sunrise.sunrisetv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used as a view model object for any screen which displays information about
 * currently playing assets.
 */
public class NowPlayingAsset extends NextPlayingAsset {

    @SerializedName("nextPlaying")
    private NextPlayingAsset mNextPlayingAsset;

    public NextPlayingAsset getNextPlayingAsset() {
        return mNextPlayingAsset;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeParcelable also records the nested object's class name. Null is allowed and comes
        // back as null.
        dest.writeParcelable(this.mNextPlayingAsset, 0);
    }

    private NowPlayingAsset(Parcel in) {
        super(in);
        // The class loader is passed so that Android can load the class named in the parcel when
        // it reads the nested entry.
        this.mNextPlayingAsset = in.readParcelable(NextPlayingAsset.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Declared here so Android rebuilds this subclass instead of using the inherited CREATOR,
     * which creates a NextPlayingAsset.
     */
    public static final Parcelable.Creator<NowPlayingAsset> CREATOR = new Parcelable.Creator<NowPlayingAsset>() {
        @Override
        public NowPlayingAsset createFromParcel(Parcel source) {
            return new NowPlayingAsset(source);
        }

        @Override
        public NowPlayingAsset[] newArray(int size) {
            return new NowPlayingAsset[size];
        }
    };
}
