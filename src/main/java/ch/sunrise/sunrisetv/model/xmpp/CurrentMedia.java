/*
 * Represents the media currently playing on a remote device, parsed by Gson and exposed through
 * BroadcastInfo. Channel id and name come from the remote channel if there is one, else from the
 * stats info, else an empty string. The title prefers the running title and falls back to the
 * program's title. Times and broadcast id come from the program, or are 0 when there is none. Only
 * title and remote channel take part in equality and hashing. The parcel methods share one fixed
 * field order.
 */
package ch.sunrise.sunrisetv.model.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;

public class CurrentMedia implements BroadcastInfo {

    public static final Parcelable.Creator<CurrentMedia> CREATOR = new Parcelable.Creator<CurrentMedia>() {
        @Override
        public CurrentMedia createFromParcel(Parcel source) {
            return new CurrentMedia(source);
        }

        @Override
        public CurrentMedia[] newArray(int size) {
            return new CurrentMedia[size];
        }
    };

    @SerializedName("initialMediaPlayerMode")
    private String mInitialMediaPlayerMode;

    @SerializedName("statsInfo")
    private StatsInfo mStatsInfo;

    @SerializedName("program")
    private Program mProgram;

    @SerializedName("isLocked")
    private boolean mLocked;

    @SerializedName("_metadata")
    private MetaData mMetaData;

    @SerializedName("type")
    private String mType;

    @SerializedName("runningTitle")
    private String mTitle;

    @SerializedName("channel")
    private RemoteChannel mRemoteChannel;

    /**
     * Sets only title and channel. Every other field keeps its Java default (null or false), so
     * the program- and stats-based getters return their fallback values until Gson or the parcel
     * constructor fills them.
     */
    public CurrentMedia(String title, RemoteChannel channel) {
        mTitle = title;
        mRemoteChannel = channel;
    }

    /**
     * Two instances are equal when getTitle() and the remote channel both match. Program, stats
     * info, metadata, type and the lock flag are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CurrentMedia)) return false;

        CurrentMedia that = (CurrentMedia) o;

        if (getTitle() != null ? !getTitle().equals(that.getTitle()) : that.getTitle() != null)
            return false;
        return getRemoteChannel() != null ? getRemoteChannel().equals(that.getRemoteChannel()) : that.getRemoteChannel() == null;

    }

    @Override
    public long getBroadcastId() {
        // Zero stands for "no program". Start and end time use the same fallback.
        return mProgram != null ? mProgram.getBroadcastId() : 0;
    }

    @Override
    public String getChannelId() {
        // The remote channel's numeric id, turned into text, wins over the stats reference. For
        // example, id 42 gives "42" even when stats info is also present. With neither source, the
        // result is "" rather than null.
        if (mRemoteChannel != null) {
            return String.valueOf(mRemoteChannel.getChannelId());
        } else if (mStatsInfo != null) {
            return mStatsInfo.getChannelId();
        } else {
            return "";
        }
    }

    @Override
    public String getChannelName() {
        // Uses the same precedence as getChannelId. A remote channel whose name is null returns
        // null here; it does not fall through to the stats name.
        if (mRemoteChannel != null) {
            return mRemoteChannel.getChannelName();
        } else if (mStatsInfo != null) {
            return mStatsInfo.getChannelName();
        } else {
            return "";
        }
    }

    @Override
    public long getEndTime() {
        return mProgram != null ? mProgram.getEndTime() : 0;
    }

    public Program getProgram() {
        return mProgram;
    }

    public RemoteChannel getRemoteChannel() {
        return mRemoteChannel;
    }

    @Override
    public long getStartTime() {
        return mProgram != null ? mProgram.getStartTime() : 0;
    }

    @Override
    public String getTitle() {
        // An empty running title counts as missing. "" falls through to the program title, and
        // with no program the result is "".
        if (mTitle != null && mTitle.length() != 0) {
            return mTitle;
        } else {
            return mProgram != null ? mProgram.getTitle() : "";
        }
    }

    @Override
    public String getUiGenre() {
        // Always null, so callers of the interface must cope with a missing genre.
        return null;
    }

    @Override
    public int hashCode() {
        // Combines the title and channel hashes with multiplier 31. A null field contributes 0.
        int result = mTitle != null ? mTitle.hashCode() : 0;
        result = 31 * result + (mRemoteChannel != null ? mRemoteChannel.hashCode() : 0);
        return result;
    }

    @Override
    public boolean isFiller() {
        return false;
    }

    public void setProgram(Program program) {
        mProgram = program;
    }

    public void setRemoteChannel(RemoteChannel remoteChannel) {
        mRemoteChannel = remoteChannel;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This write order is the contract with the parcel constructor below. Each nested
        // Parcelable is written with its class name, so the reader can rebuild it with that
        // class's loader.
        dest.writeString(this.mInitialMediaPlayerMode);
        dest.writeParcelable(this.mStatsInfo, 0);
        dest.writeParcelable(this.mProgram, 0);
        // The boolean is stored as one byte: 1 for true, 0 for false.
        dest.writeByte((byte) (this.mLocked ? 1 : 0));
        dest.writeParcelable(this.mMetaData, 0);
        dest.writeString(this.mType);
        dest.writeString(this.mTitle);
        dest.writeParcelable(this.mRemoteChannel, flags);
    }

    protected CurrentMedia(Parcel in) {
        this.mInitialMediaPlayerMode = in.readString();
        // readParcelable gives back null where null was written, so nested objects that were
        // absent stay null after the round trip.
        this.mStatsInfo = in.readParcelable(StatsInfo.class.getClassLoader());
        this.mProgram = in.readParcelable(Program.class.getClassLoader());
        this.mLocked = in.readByte() != 0;
        this.mMetaData = in.readParcelable(MetaData.class.getClassLoader());
        this.mType = in.readString();
        this.mTitle = in.readString();
        this.mRemoteChannel = in.readParcelable(RemoteChannel.class.getClassLoader());
    }
}
