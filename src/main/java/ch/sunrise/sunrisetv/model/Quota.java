/*
 * Holds six minute counts for a quota, read and written by Gson. The @Expose marks only take
 * effect when the Gson instance is built to exclude fields without it. Each field then maps to a
 * JSON key equal to its name. Getters and setters only store and return values. No count is
 * derived from another, so setting minutesUsed does not change freeMinutes or overQuotaMinutes.
 */
package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.Expose;

public class Quota {

    /**
     * A key missing from the JSON leaves this long at its default of 0, and the same holds for
     * every count below.
     */
    @Expose
    private long freeMinutes;

    @Expose
    private long minutesUsed;

    @Expose
    private long overQuotaMinutes;

    @Expose
    private long quotaMinutes;

    @Expose
    private long recordedMinutes;

    @Expose
    private long scheduledMinutes;

    public long getFreeMinutes() {
        return freeMinutes;
    }

    public long getMinutesUsed() {
        return minutesUsed;
    }

    public long getOverQuotaMinutes() {
        return overQuotaMinutes;
    }

    public long getQuotaMinutes() {
        return quotaMinutes;
    }

    public long getRecordedMinutes() {
        return recordedMinutes;
    }

    public long getScheduledMinutes() {
        return scheduledMinutes;
    }

    public void setFreeMinutes(long freeMinutes) {
        this.freeMinutes = freeMinutes;
    }

    public void setMinutesUsed(long minutesUsed) {
        this.minutesUsed = minutesUsed;
    }

    public void setOverQuotaMinutes(long overQuotaMinutes) {
        this.overQuotaMinutes = overQuotaMinutes;
    }

    public void setQuotaMinutes(long quotaMinutes) {
        this.quotaMinutes = quotaMinutes;
    }

    public void setRecordedMinutes(long recordedMinutes) {
        this.recordedMinutes = recordedMinutes;
    }

    public void setScheduledMinutes(long scheduledMinutes) {
        this.scheduledMinutes = scheduledMinutes;
    }
}
