/*
 * Mutable broadcast record that Gson fills from JSON keys equal to the field names. Each field is
 * marked @Expose, so it is still mapped when Gson is set to skip unannotated fields. It supplies
 * id, duration, start and end times and title through TeaserItem overrides, so it can stand
 * wherever a teaser item is expected. The other fields have plain accessors, and most fields have
 * setters so callers can build or adjust one outside JSON parsing.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.Expose;

@SuppressWarnings("unused")
public class Broadcast implements TeaserItem {

    /**
     * Primitive fields fall back to 0 or false when a key is missing, so a zero id cannot be told
     * apart from an absent one.
     */
    @Expose
    private long broadcastId;

    @Expose
    private long duration;

    @Expose
    private long startEarlySeconds;

    @Expose
    private long finishLateSeconds;

    @Expose
    private long recordingId;

    @Expose
    private long episodeCount;

    @Expose
    private long planId;

    /**
     * startTime, endTime and duration are stored independently; nothing here checks that endTime
     * minus startTime equals duration.
     */
    @Expose
    private long startTime;

    @Expose
    private long endTime;

    @Expose
    private String channelId;

    @Expose
    private String title;

    @Expose
    private String type;

    @Expose
    private EpisodeInfo episodeInfo;

    @Expose
    private boolean wasOttAvailable;

    @Expose
    private String uiGenre;

    @Override
    public long getBroadcastId() {
        return broadcastId;
    }

    public void setBroadcastId(long broadcastId) {
        this.broadcastId = broadcastId;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getStartEarlySeconds() {
        return startEarlySeconds;
    }

    public void setStartEarlySeconds(long startEarlySeconds) {
        this.startEarlySeconds = startEarlySeconds;
    }

    public long getFinishLateSeconds() {
        return finishLateSeconds;
    }

    public void setFinishLateSeconds(long finishLateSeconds) {
        this.finishLateSeconds = finishLateSeconds;
    }

    public long getRecordingId() {
        return recordingId;
    }

    public void setRecordingId(long recordingId) {
        this.recordingId = recordingId;
    }

    public long getEpisodeCount() {
        return episodeCount;
    }

    public void setEpisodeCount(long episodeCount) {
        this.episodeCount = episodeCount;
    }

    /**
     * planId and type have no setters, so their values can come only from the JSON.
     */
    public long getPlanId() {
        return planId;
    }

    public String getType() {
        return type;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public EpisodeInfo getEpisodeInfo() {
        return episodeInfo;
    }

    public boolean isWasOttAvailable() {
        return wasOttAvailable;
    }

    public void setWasOttAvailable(boolean wasOttAvailable) {
        this.wasOttAvailable = wasOttAvailable;
    }

    public String getUiGenre() {
        return uiGenre;
    }
}
