/*
 * Channel name and title of stopped playback, built by the constructor or parsed by Gson. Equality
 * and hashing are value-based on both fields.
 */
package ch.sunrise.sunrisetv.model.xmpp;

import com.google.gson.annotations.SerializedName;

public class StoppedDetail {

    @SerializedName("channelName")
    private String mChannelName;

    @SerializedName("title")
    private String mTitle;

    public StoppedDetail(String channelName, String title) {
        mChannelName = channelName;
        mTitle = title;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public String getTitle() {
        return mTitle;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StoppedDetail)) return false;

        StoppedDetail that = (StoppedDetail) o;

        // Both fields must match, and a null matches only another null.
        if (mChannelName != null ? !mChannelName.equals(that.mChannelName) : that.mChannelName != null)
            return false;
        return mTitle != null ? mTitle.equals(that.mTitle) : that.mTitle == null;

    }

    @Override
    public int hashCode() {
        // Example: a null channel name with title "News" gives 31 * 0 + "News".hashCode().
        int result = mChannelName != null ? mChannelName.hashCode() : 0;
        result = 31 * result + (mTitle != null ? mTitle.hashCode() : 0);
        return result;
    }
}
