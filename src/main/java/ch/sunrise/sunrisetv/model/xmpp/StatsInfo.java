/*
 * Channel reference, channel name and playback type, parsed by Gson from the ref, name and type
 * keys. CurrentMedia falls back to this object for channel id and name when it has no remote
 * channel. The parcel order is ref, name, type on both the write and read side.
 */
package ch.sunrise.sunrisetv.model.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class StatsInfo implements Parcelable {

    public static final Parcelable.Creator<StatsInfo> CREATOR = new Parcelable.Creator<StatsInfo>() {
        @Override
        public StatsInfo createFromParcel(Parcel source) {
            return new StatsInfo(source);
        }

        @Override
        public StatsInfo[] newArray(int size) {
            return new StatsInfo[size];
        }
    };

    @SerializedName("ref")
    private String mChannelId;

    @SerializedName("name")
    private String mChannelName;

    @SerializedName("type")
    private String mPlaybackType;

    /**
     * All three fields stay null until Gson fills them.
     */
    public StatsInfo() {
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public String getPlaybackType() {
        return mPlaybackType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mChannelId);
        dest.writeString(this.mChannelName);
        dest.writeString(this.mPlaybackType);
    }

    protected StatsInfo(Parcel in) {
        this.mChannelId = in.readString();
        this.mChannelName = in.readString();
        this.mPlaybackType = in.readString();
    }
}
