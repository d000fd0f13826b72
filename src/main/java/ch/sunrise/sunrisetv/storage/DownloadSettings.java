/*
 * Contract for reading and writing the offline-download switch and the chosen download quality.
 */
package ch.sunrise.sunrisetv.storage;

import ch.sunrise.sunrisetv.model.recording.DownloadQuality;

public interface DownloadSettings {
    void setDownloadToGoEnabled(boolean isEnabled);

    DownloadQuality getDownloadQuality();

    boolean isDownloadToGoEnabled();

    void setDownloadQuality(DownloadQuality downloadQuality);
}
