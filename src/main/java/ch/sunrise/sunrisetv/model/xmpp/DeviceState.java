package ch.sunrise.sunrisetv.model.xmpp;

import b.b.c.y.c_2;

import ch.sunrise.sunrisetv.model.interfaces.XmppEventState;

import java.util.ArrayList;
import java.util.List;

public class DeviceState implements XmppEventState {

    @c_2("channelOperatorRef")
    private String mChannelId;

    @c_2("channelName")
    private String mChannelName;

    @c_2("state")
    private String mState;

    @c_2("timeshiftable")
    private boolean mTimeshiftable;

    @c_2("success")
    private boolean mSuccess;

    @c_2("powerOn")
    private boolean mPowerOn;

    @c_2("currentMedia")
    private CurrentMedia mCurrentMedia;

    @c_2("progress")
    private long mProgress;

    @c_2("duration")
    private long mDuration;

    @c_2("volume")
    private int mVolume;

    @c_2("source")
    private String mSource;

    @c_2("broadcastId")
    private long mBroadcastId;

    @c_2("broadcastName")
    private String mBroadcastName;

    @c_2("isRecording")
    private boolean mRecording;

    @c_2("recordings")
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

        if (isSuccess() != that.isSuccess()) return false;
        if (isPowerOn() != that.isPowerOn()) return false;
        return getCurrentMedia() != null ? getCurrentMedia().equals(that.getCurrentMedia()) : that.getCurrentMedia() == null;

    }

    @Override
    public int hashCode() {
        int result = (mSuccess ? 1 : 0);
        result = 31 * result + (mPowerOn ? 1 : 0);
        result = 31 * result + (mCurrentMedia != null ? mCurrentMedia.hashCode() : 0);
        return result;
    }

}
