/*
 * A named list of channel id strings with a numeric list id. It is built by Gson from JSON, from a
 * persisted list, from a list of Channel objects, or from a Parcel. Equality and hashing use all
 * three fields, and the setters change those same fields, so an instance should not be changed
 * while it is a key in a hash-based set or map.
 */
package ch.sunrise.sunrisetv.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import greendao.FavoriteChannel;
import greendao.FavoriteChannelList2;

import java.util.ArrayList;
import java.util.List;

public class FavoriteChannelList implements Parcelable {

    /**
     * List id given to every list built by createFavoriteListFromChannelList.
     */
    public static final long ALL_CHANNEL_LIST_ID = -1;

    @SerializedName("listId")
    private long mListID;

    /**
     * Starts empty, so a default-constructed or Gson-parsed object has a non-null list unless the
     * JSON or a setter puts null here.
     */
    @SerializedName("channelIds")
    private List<String> mChannelIDs = new ArrayList<>();

    @SerializedName("name")
    private String mListName;

    public FavoriteChannelList() {
    }

    /**
     * Keeps the given list instance rather than a copy, so later changes to the caller's list show
     * through here.
     */
    FavoriteChannelList(long listID, List<String> channelIDs, String listName) {
        this.mListID = listID;
        this.mChannelIDs = channelIDs;
        this.mListName = listName;
    }

    /**
     * Collects one string per persisted FavoriteChannel, in the order the entity returns them. The
     * owner id is a Long that is unboxed, so it must be non-null.
     */
    public static FavoriteChannelList convertPersistedChannelList(FavoriteChannelList2 list) {
        List<FavoriteChannel> favoriteChannelEntities = list.getFavoriteChannels();

        List<String> channelIds = new ArrayList<>();
        for (FavoriteChannel entity : favoriteChannelEntities) {
            channelIds.add(entity.getName());
        }

        return new FavoriteChannelList(list.getOwnerId().longValue(), channelIds, list.getName());
    }

    /**
     * Example: channels with ids "x" and "y" give a list with id -1, channel ids [x, y] in the
     * same order, and the given name.
     */
    public static FavoriteChannelList createFavoriteListFromChannelList(List<Channel> channels, String name) {
        List<String> channelIds = new ArrayList<>();
        for (Channel channel : channels) {
            channelIds.add(channel.getChannelId());
        }
        return new FavoriteChannelList(ALL_CHANNEL_LIST_ID, channelIds, name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires exactly the same class, so an instance of a subclass is never equal to a
        // FavoriteChannelList.
        if (o == null || FavoriteChannelList.class != o.getClass()) return false;

        FavoriteChannelList that = (FavoriteChannelList) o;

        if (mListID != that.mListID) return false;
        // List.equals compares element by element, so the same ids in a different order make two
        // lists unequal.
        if (mChannelIDs != null ? !mChannelIDs.equals(that.mChannelIDs) : that.mChannelIDs != null)
            return false;
        return mListName != null ? mListName.equals(that.mListName) : that.mListName == null;

    }

    public List<String> getChannelIDs() {
        return mChannelIDs;
    }

    public long getListID() {
        return mListID;
    }

    public String getListName() {
        return mListName;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its two halves. For ALL_CHANNEL_LIST_ID, -1
        // gives 0xFFFFFFFF00000000, whose low 32 bits are 0, so the id contributes 0.
        int result = (int) (mListID ^ (mListID >>> 32));
        result = 31 * result + (mChannelIDs != null ? mChannelIDs.hashCode() : 0);
        result = 31 * result + (mListName != null ? mListName.hashCode() : 0);
        return result;
    }

    public void setChannelIDs(List<String> channelIDs) {
        this.mChannelIDs = channelIDs;
    }

    public void setListID(long listID) {
        this.mListID = listID;
    }

    public void setListName(String listName) {
        this.mListName = listName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The Parcel constructor reads a long, a string list and a string in this same order. A
        // null list is written as a marker and read back as null.
        dest.writeLong(this.mListID);
        dest.writeStringList(this.mChannelIDs);
        dest.writeString(this.mListName);
    }

    protected FavoriteChannelList(Parcel in) {
        this.mListID = in.readLong();
        this.mChannelIDs = in.createStringArrayList();
        this.mListName = in.readString();
    }

    public static final Parcelable.Creator<FavoriteChannelList> CREATOR = new Parcelable.Creator<FavoriteChannelList>() {
        @Override
        public FavoriteChannelList createFromParcel(Parcel source) {
            return new FavoriteChannelList(source);
        }

        @Override
        public FavoriteChannelList[] newArray(int size) {
            return new FavoriteChannelList[size];
        }
    };
}
