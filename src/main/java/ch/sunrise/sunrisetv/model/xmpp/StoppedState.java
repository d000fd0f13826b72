/*
 * An event of type STOPPED wrapping a single StoppedDetail. Equality and hashCode delegate to that
 * detail, while getEventId builds its own sum of the detail's parts.
 */
package ch.sunrise.sunrisetv.model.xmpp;

import com.google.gson.annotations.SerializedName;

import ch.sunrise.sunrisetv.model.interfaces.XmppEventState;

public class StoppedState implements XmppEventState {

    @SerializedName("stopped")
    private StoppedDetail mStoppedDetail;

    public StoppedState(StoppedDetail detail) {
        mStoppedDetail = detail;
    }

    public StoppedDetail getStoppedDetail() {
        return mStoppedDetail;
    }

    @Override
    public EventType getEventType() {
        return EventType.STOPPED;
    }

    @Override
    public int getEventId() {
        // Adds the hashes of channel name and title without the multiplier 31 that
        // StoppedDetail.hashCode uses. Swapping the two values therefore gives the same id. A null
        // detail or a null part counts as 0, so an empty detail yields id 0, and the int sum wraps
        // on overflow.
        int result = 0;
        if (mStoppedDetail != null) {
            result += mStoppedDetail.getChannelName() != null ? mStoppedDetail.getChannelName().hashCode() : 0;
            result += mStoppedDetail.getTitle() != null ? mStoppedDetail.getTitle().hashCode() : 0;
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof StoppedState)) return false;

        StoppedState that = (StoppedState) o;

        return mStoppedDetail != null ? mStoppedDetail.equals(that.mStoppedDetail) : that.mStoppedDetail == null;

    }

    @Override
    public int hashCode() {
        return mStoppedDetail != null ? mStoppedDetail.hashCode() : 0;
    }
}
