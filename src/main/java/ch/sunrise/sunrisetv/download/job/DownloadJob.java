/*
 * Immutable value describing one download request: the broadcast id, the source URL and the chosen
 * quality, all fixed at construction. It is Serializable so the service helpers can carry it
 * inside an intent Bundle. Equality and hashing both use the same three fields, so two jobs for
 * the same broadcast with different URLs or qualities are distinct.
 */
package ch.sunrise.sunrisetv.download.job;

import ch.sunrise.sunrisetv.model.recording.DownloadQuality;

import kotlin.jvm.internal.Intrinsics;

import java.io.Serializable;

public final class DownloadJob implements Serializable {
    private final long broadcastId;

    public final long getBroadcastId() {
        return broadcastId;
    }

    private final DownloadQuality downloadQuality;

    public final DownloadQuality getDownloadQuality() {
        return downloadQuality;
    }

    private final String downloadUrl;

    public final String getDownloadUrl() {
        return downloadUrl;
    }


    /**
     * Intrinsics.areEqual is null-safe, so two jobs whose URLs or qualities are both null still
     * count as equal.
     */
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof DownloadJob) {
                DownloadJob other = (DownloadJob) o;
                if (this.broadcastId == other.broadcastId
                        && Intrinsics.areEqual(this.downloadUrl, other.downloadUrl)
                        && Intrinsics.areEqual(this.downloadQuality, other.downloadQuality)) {

                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Folds the long id into an int by XORing its high and low halves, then mixes in the url and
     * the quality with factor 31, a null counting as 0. For id 5 with both null: 5, then 5*31 =
     * 155, then 155*31 = 4805.
     */
    public int hashCode() {
        long id = this.broadcastId;
        String url = this.downloadUrl;
        int result = (int) (id ^ (id >>> 32)) * 31 + (url != null ? url.hashCode() : 0);
        DownloadQuality quality = this.downloadQuality;
        return result * 31 + (quality != null ? quality.hashCode() : 0);
    }

    public String toString() {
        return "DownloadJob(broadcastId=" + this.broadcastId + ", downloadUrl=" + this.downloadUrl + ", downloadQuality=" + this.downloadQuality + ")";
    }

    public DownloadJob(long broadcastId, String downloadUrl, DownloadQuality downloadQuality) {
        super();
        this.broadcastId = broadcastId;
        this.downloadUrl = downloadUrl;
        this.downloadQuality = downloadQuality;
    }
}
