/*
 * Extends the programme-guide entry with a channel name parsed from channelName, which
 * getChannelName returns in place of the parent's empty string. Its parcel layout is the parent's
 * fields followed by the channel name. The constructor calls super(in) before reading the name,
 * and writeToParcel writes it after super.writeToParcel, so the two orders must stay matched.
 */
package ch.sunrise.sunrisetv.model.thinkanalytics;

import android.os.Parcel;

import com.google.gson.annotations.SerializedName;

import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;

public class EpgSlotAsset extends EpgChannelAsset implements BroadcastInfo {

    @SerializedName("channelName")
    private String mChannelName;

    public static final Creator<EpgSlotAsset> CREATOR = new Creator<EpgSlotAsset>() {
        @Override
        public EpgSlotAsset createFromParcel(Parcel in) {
            return new EpgSlotAsset(in);
        }

        @Override
        public EpgSlotAsset[] newArray(int size) {
            return new EpgSlotAsset[size];
        }
    };

    protected EpgSlotAsset(Parcel in) {

        super(in);
        mChannelName = in.readString();
    }

    @Override
    public String getChannelName() {

        return mChannelName;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);
        dest.writeString(mChannelName);
    }
}
