// Stand-in for the streaming (download-to-go) downloader interface of the TelviNex player SDK (not shipped);
// com.telvinex.VOOSMPStreamingDownloaderImpl.VOOSMPStreamingDownloaderImpl is the stand-in implementation.
package com.telvinex.VOOSMPStreamingDownloader;

import com.telvinex.OSMPPlayer.VOCommonPlayerAssetSelection;
import com.telvinex.OSMPPlayer.VOOSMPType;

public interface VOOSMPStreamingDownloader {

    /** How far a download is: stream durations in ms. */
    interface VOOSMPStreamingDownloaderProgressInfo {
        long getDownloadedStreamDuration();

        long getTotalStreamDuration();
    }

    VOOSMPType.VO_OSMP_RETURN_CODE init(VOOSMPStreamingDownloaderListener listener,
                                        VOOSMPStreamingDownloaderInitParam initParam);

    /** Opens the stream's manifest (asynchronously: OPEN_COMPLETE follows); the download goes into localDir. */
    VOOSMPType.VO_OSMP_RETURN_CODE open(String url, int flag, String localDir);

    VOOSMPType.VO_OSMP_RETURN_CODE start();

    VOOSMPType.VO_OSMP_RETURN_CODE stop();

    VOOSMPType.VO_OSMP_RETURN_CODE pause();

    VOOSMPType.VO_OSMP_RETURN_CODE resume();

    VOOSMPType.VO_OSMP_RETURN_CODE close();

    int getVideoCount();

    VOCommonPlayerAssetSelection.VOOSMPAssetProperty getVideoProperty(int index);

    VOOSMPType.VO_OSMP_RETURN_CODE selectVideo(int index);

    VOOSMPType.VO_OSMP_RETURN_CODE commitSelection();

    /** Progress of the running download, null before start(). */
    VOOSMPStreamingDownloaderProgressInfo getDuration();
}
