/*
 * Response holding one channel's EPG assets for a date. Gson fills the date, channel id and the
 * "epgChannel" list of EpgChannelAsset entries, and the date stays an unparsed string.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

import ch.sunrise.sunrisetv.model.thinkanalytics.EpgChannelAsset;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.ArrayList;

public class EPGChannelData extends ResponseBase {

    @SerializedName("date")
    private String mDate;

    @SerializedName("channelId")
    private String mChannelId;

    @SerializedName("epgChannel")
    private ArrayList<EpgChannelAsset> mChannelData;

    /**
     * Empty list by default, so a response without the "epgChannel" key still gives an empty list.
     */
    public EPGChannelData() {
        mChannelData = new ArrayList<>();
    }

    public ArrayList<EpgChannelAsset> getChannelData() {
        return mChannelData;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getDate() {
        return mDate;
    }
}
