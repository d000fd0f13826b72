/*
 * A named cast or crew member with a role. It is built from JSON, where the Type enum goes through
 * ContributorTypeAdapter, from a greenDAO ContributorEntity, or from a Parcel. Ordering compares
 * only the role.
 */
package ch.sunrise.sunrisetv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.JsonAdapter;
import com.google.gson.annotations.SerializedName;

import ch.sunrise.sunrisetv.gson.ContributorTypeAdapter;

import greendao.ContributorEntity;

public class Contributor implements Comparable<Contributor>, Parcelable {

    @JsonAdapter(ContributorTypeAdapter.class)
    public enum Type {
        ACTOR, GUEST, DIRECTOR, UNKNOWN
    }

    @SerializedName("name")
    private String mName;

    @SerializedName("type")
    private Type mType;

    public Contributor(ContributorEntity entity) {
        mName = entity.getName();
        // The stored role must equal a constant name exactly, such as "ACTOR"; any other string
        // makes valueOf throw IllegalArgumentException.
        mType = Type.valueOf(entity.getRole());
    }

    public String getName() {
        return mName;
    }

    public Type getType() {
        return mType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mName);
        // -1 stands for a null type; the Parcel constructor maps it back to null.
        dest.writeInt(this.mType == null ? -1 : this.mType.ordinal());
    }

    @Override
    public int compareTo(Contributor other) {
        // Names are ignored, so two contributors with the same role compare as equal.
        return mType.compareTo(other.getType());
    }

    protected Contributor(Parcel in) {
        this.mName = in.readString();
        int tmpMType = in.readInt();
        this.mType = tmpMType == -1 ? null : Type.values()[tmpMType];
    }

    public static final Creator<Contributor> CREATOR = new Creator<Contributor>() {
        @Override
        public Contributor createFromParcel(Parcel source) {
            return new Contributor(source);
        }

        @Override
        public Contributor[] newArray(int size) {
            return new Contributor[size];
        }
    };
}
