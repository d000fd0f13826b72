package app.download;

import java.util.EventListener;

/**
 * DownloadTracker reports status 1 while running, 2 on finish and 6 on failure.
 */
interface ProgressListener extends EventListener {

    /**
     * Fired when the download status is updated by the download manager
     *
     * @param progress completed percent
     * @param status download status
     * @param downloadReference reference
     */
    public void onProgress(int progress, int status, long downloadReference);
}
