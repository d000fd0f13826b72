/*
 * Single-method callback that hands a DownloadState value to whoever implements it.
 */
package ch.sunrise.sunrisetv.callbacks;

import ch.sunrise.sunrisetv.model.recording.DownloadState;

public interface DownloadStateListener {
    void onDownloadState(DownloadState result);
}
