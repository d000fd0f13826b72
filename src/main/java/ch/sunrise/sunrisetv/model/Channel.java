/*
 * Channel metadata that Gson fills from JSON and that Android recreates from a Parcel through
 * CREATOR and the private Parcel constructor. writeToParcel and that constructor must handle the
 * seven fields in the same order and types, or every field after the first mismatch is misread.
 * clone is the shallow Object copy, which here shares only Strings and an enum.
 */
package ch.sunrise.sunrisetv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import ch.sunrise.sunrisetv.model.enums.Quality;

import java.io.Serializable;

public class Channel implements Cloneable, Serializable, Parcelable {

    /**
     * A fixed serial version keeps Java-serialized forms readable while the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = -1741767087685938509L;

    @SerializedName("channelId")
    private String mChannelId;

    @SerializedName("ottAvailable")
    private boolean mOttAvailable;

    @SerializedName("name")
    private String name;

    @SerializedName("language")
    private String mLanguage;

    @SerializedName("quality")
    private Quality mQuality;

    public boolean isComeBackActivationPossible() {
        return mComeBackActivationPossible;
    }

    public long getComeBackActivationSince() {
        return mComeBackActivationSince;
    }

    /**
     * Gson accepts either the primary key or the alternate name, so both response formats fill the
     * same field.
     */
    @SerializedName(value = "comeBackActivationPossible", alternate = "replayAvailable")
    private boolean mComeBackActivationPossible;

    @SerializedName(value = "comeBackActivationSince", alternate = "replayActivation")
    private long mComeBackActivationSince;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getChannelId() {
        return mChannelId;
    }

    public Quality getQuality() {
        return mQuality;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public boolean isOttAvailable() {
        return mOttAvailable;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mChannelId);
        // Booleans travel as one byte, 1 or 0; the reader treats any non-zero byte as true.
        dest.writeByte(this.mOttAvailable ? (byte) 1 : (byte) 0);
        dest.writeString(this.name);
        dest.writeString(this.mLanguage);
        // Quality is written by constant name and restored with valueOf, so renaming a Quality
        // constant makes older parcels throw IllegalArgumentException; null is written as a null
        // string and read back as null.
        dest.writeString(this.mQuality == null ? null : this.mQuality.name());
        dest.writeByte(this.mComeBackActivationPossible ? (byte) 1 : (byte) 0);
        dest.writeLong(this.mComeBackActivationSince);
    }

    private Channel(Parcel in) {
        this.mChannelId = in.readString();
        this.mOttAvailable = in.readByte() != 0;
        this.name = in.readString();
        this.mLanguage = in.readString();
        String quality = in.readString();
        this.mQuality = quality == null ? null : Quality.valueOf(quality);
        this.mComeBackActivationPossible = in.readByte() != 0;
        this.mComeBackActivationSince = in.readLong();
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
