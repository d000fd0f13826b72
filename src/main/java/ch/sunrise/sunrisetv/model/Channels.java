/*
 * Response wrapper whose channel list Gson reads from the "array_cellular" key.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.ArrayList;

public class Channels extends ResponseBase {

    @SerializedName("array_cellular")
    private ArrayList<Channel> mChannels;

    /**
     * Starts with an empty list, so a response without the key yields an empty list rather than
     * null.
     */
    public Channels() {
        mChannels = new ArrayList<>();
    }

    public ArrayList<Channel> getChannels() {
        return mChannels;
    }
}
