/*
 * Immutable description of a cast target: broadcast id, channel id, OTT availability, live flag
 * and start time, all set once in the constructor. The snake_case @SerializedName keys fix the
 * JSON shape Gson writes or reads for it.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

public class CastItem {

    @SerializedName("broadcast_id")
    private long mBroadcastId;

    @SerializedName("channel_id")
    private String mChannelId;

    @SerializedName("ott_available")
    private boolean mOttAvailable;

    @SerializedName("is_live_tv")
    private boolean mIsLive;

    /**
     * Serialized as "start_time"; the unit is whatever the caller passes, since nothing here
     * converts it.
     */
    @SerializedName("start_time")
    private long mAssetStarttime;

    public CastItem(long broadcastId, String channelId, boolean ottAvailable, boolean isLive, long assetStarttime) {
        mBroadcastId = broadcastId;
        mChannelId = channelId;
        mOttAvailable = ottAvailable;
        mIsLive = isLive;
        mAssetStarttime = assetStarttime;
    }

    public long getAssetStarttime() {
        return mAssetStarttime;
    }

    public long getBroadcastId() {
        return mBroadcastId;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public boolean isLive() {
        return mIsLive;
    }

    public boolean isOttAvailable() {
        return mOttAvailable;
    }
}
