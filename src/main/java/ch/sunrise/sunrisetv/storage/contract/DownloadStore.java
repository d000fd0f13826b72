/*
 * Declares the storage contract for downloaded broadcasts, addressed by broadcast id. It covers
 * saving a download together with its EPG detail, updating, checking, finding and deleting it, and
 * listing every stored download with its broadcast info. The write and presence methods return
 * booleans.
 */
package ch.sunrise.sunrisetv.storage.contract;

import ch.sunrise.sunrisetv.model.EpgDetail;
import ch.sunrise.sunrisetv.model.recording.BroadcastDownloadInfo;
import ch.sunrise.sunrisetv.model.recording.Download;

import java.util.List;

public interface DownloadStore {

    List<BroadcastDownloadInfo> getAllDownloadInfos();

    boolean deleteDownload(long broadcastId);

    boolean saveDownload(EpgDetail epgDetail, Download download);

    boolean updateDownload(Download download);

    boolean hasDownload(long broadcastId);

    BroadcastDownloadInfo findDownloadInfo(long broadcastId);

    Download findDownload(long bcId);

    EpgDetail findEpgDetail(long broadcastId);

}
