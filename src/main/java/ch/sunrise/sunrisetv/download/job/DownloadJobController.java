/*
 * Contract for scheduling and cancelling broadcast downloads and observing their state updates.
 */
package ch.sunrise.sunrisetv.download.job;

import rx.Observable;

public interface DownloadJobController<T> {

    void scheduleDownload(DownloadJob job);

    void cancelDownload(long broadcastId);

    Observable<T> observeStates();
}
