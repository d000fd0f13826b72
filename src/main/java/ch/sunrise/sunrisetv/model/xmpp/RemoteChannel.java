/*
 * A channel identified by a numeric id and a display name, parsed by Gson from the id and longName
 * keys. Both fields take part in equality and hashing, which CurrentMedia's own equality builds
 * on. As a Parcelable it writes the id before the name.
 */
package ch.sunrise.sunrisetv.model.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class RemoteChannel implements Parcelable {

    public static final Parcelable.Creator<RemoteChannel> CREATOR = new Parcelable.Creator<RemoteChannel>() {
        @Override
        public RemoteChannel createFromParcel(Parcel source) {
            return new RemoteChannel(source);
        }

        @Override
        public RemoteChannel[] newArray(int size) {
            return new RemoteChannel[size];
        }
    };

    @SerializedName("longName")
    private String mChannelName;

    @SerializedName("id")
    private int mChannelId;

    /**
     * Leaves the id at 0 and the name null until Gson or a caller sets them.
     */
    public RemoteChannel() {

    }

    public RemoteChannel(int channelId, String channelName) {
        mChannelId = channelId;
        mChannelName = channelName;
    }

    public int getChannelId() {
        return mChannelId;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public void setChannelId(int channelId) {
        this.mChannelId = channelId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof RemoteChannel)) return false;

        RemoteChannel that = (RemoteChannel) o;

        // Channels match only when both id and name agree. A null name equals only another null
        // name.
        if (getChannelId() != that.getChannelId()) return false;
        return getChannelName() != null ? getChannelName().equals(that.getChannelName()) : that.getChannelName() == null;

    }

    @Override
    public int hashCode() {
        // Example: id 7 with a null name gives 7 * 31 + 0 = 217.
        int result = mChannelId;
        result = 31 * result + (mChannelName != null ? mChannelName.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mChannelId);
        dest.writeString(this.mChannelName);
    }

    protected RemoteChannel(Parcel in) {
        this.mChannelId = in.readInt();
        this.mChannelName = in.readString();
    }
}
