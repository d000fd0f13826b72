/*
 * Snapshot of a remote device's state taken from an incoming event, parsed by Gson and reported as
 * an event of type DEVICE_STATE. The constructor sets only the success flag, power flag and
 * current media; Gson supplies the rest, and the class exposes getters only. Those three fields
 * alone define equality and hashing. getEventId prefers an id derived from the current media's
 * title and channel name.
 */
package ch.sunrise.sunrisetv.model.xmpp;

import com.google.gson.annotations.SerializedName;

import ch.sunrise.sunrisetv.model.interfaces.XmppEventState;

import java.util.ArrayList;
import java.util.List;

public class DeviceState implements XmppEventState {

    @SerializedName("channelOperatorRef")
    private String mChannelId;

    @SerializedName("channelName")
    private String mChannelName;

    @SerializedName("state")
    private String mState;

    @SerializedName("timeshiftable")
    private boolean mTimeshiftable;

    @SerializedName("success")
    private boolean mSuccess;

    @SerializedName("powerOn")
    private boolean mPowerOn;

    @SerializedName("currentMedia")
    private CurrentMedia mCurrentMedia;

    @SerializedName("progress")
    private long mProgress;

    @SerializedName("duration")
    private long mDuration;

    @SerializedName("volume")
    private int mVolume;

    @SerializedName("source")
    private String mSource;

    @SerializedName("broadcastId")
    private long mBroadcastId;

    @SerializedName("broadcastName")
    private String mBroadcastName;

    @SerializedName("isRecording")
    private boolean mRecording;

    /**
     * The element type is Object, so Gson keeps each entry in its generic parsed form (maps,
     * lists, numbers, strings) rather than a typed model.
     */
    @SerializedName("recordings")
    private List<Object> recordings = new ArrayList<>();

    public DeviceState(boolean success, boolean powerOn, CurrentMedia currentMedia) {
        mSuccess = success;
        mPowerOn = powerOn;
        mCurrentMedia = currentMedia;
    }

    public long getBroadcastId() {
        return mBroadcastId;
    }

    public String getBroadcastName() {
        return mBroadcastName;
    }

    public String getChannelId() {
        return mChannelId;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public CurrentMedia getCurrentMedia() {
        return mCurrentMedia;
    }

    public long getDuration() {
        return mDuration;
    }

    public long getProgress() {
        return mProgress;
    }

    public List<Object> getRecordings() {
        return recordings;
    }

    public String getSource() {
        return mSource;
    }

    public String getState() {
        return mState;
    }

    public int getVolume() {
        return mVolume;
    }

    public boolean isPowerOn() {
        return mPowerOn;
    }

    public boolean isRecording() {
        return mRecording;
    }

    public boolean isSuccess() {
        return mSuccess;
    }

    public boolean isTimeshiftable() {
        return mTimeshiftable;
    }

    @Override
    public EventType getEventType() {
        return EventType.DEVICE_STATE;
    }

    @Override
    public int getEventId() {
        // When the current media has both a title and a channel name, the id is the sum of their
        // string hashes. For example, hashes 10 and 5 give 15. Two states on the same programme
        // and channel therefore share an id whatever their power or success flags are. The int sum
        // wraps on overflow. Otherwise the id falls back to hashCode().
        if (mCurrentMedia != null && mCurrentMedia.getTitle() != null && mCurrentMedia.getChannelName() != null) {
            return getCurrentMedia().getTitle().hashCode() + getCurrentMedia().getChannelName().hashCode();
        } else {
            return hashCode();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DeviceState)) return false;

        DeviceState that = (DeviceState) o;

        // Compares success and power first, then the current media through its own equals. Volume,
        // progress, source and the other fields are ignored.
        if (isSuccess() != that.isSuccess()) return false;
        if (isPowerOn() != that.isPowerOn()) return false;
        return getCurrentMedia() != null ? getCurrentMedia().equals(that.getCurrentMedia()) : that.getCurrentMedia() == null;

    }

    @Override
    public int hashCode() {
        // Mirrors equals: the same three fields, combined with multiplier 31. Booleans count as 1
        // or 0, and null media counts as 0.
        int result = (mSuccess ? 1 : 0);
        result = 31 * result + (mPowerOn ? 1 : 0);
        result = 31 * result + (mCurrentMedia != null ? mCurrentMedia.hashCode() : 0);
        return result;
    }

}
