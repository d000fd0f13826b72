package app.download;

import java.util.EventListener;

/**
 * Called with the progress percent first, then the status code.
 */
public interface StatusListener extends EventListener {

    /**
     * Method to fire when the status is updated
     * @param downloadStatus the download progress in percent
     * @param currentStatus the download status
     */
    public void onStatusChanged(int downloadStatus, int currentStatus);
}
