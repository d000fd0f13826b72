package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.ArrayList;

/**
 * This holds all List of the Users {@link FavoriteChannelList}
 *
 */
public class FavoriteChannelsLists extends ResponseBase {

    /**
     * Gson replaces this initial empty list with the parsed array. The getter hands out the live
     * list.
     */
    @SerializedName("array_cellular")
    private ArrayList<FavoriteChannelList> mChannelList = new ArrayList<>();

    /**
     * Returns all favorite channel lists of the user.
     */
    public ArrayList<FavoriteChannelList> getChannelList() {
        return mChannelList;
    }
}
