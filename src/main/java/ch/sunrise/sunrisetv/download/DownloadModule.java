/*
 * Builds the objects the download feature needs: the streaming downloader, the job queue client,
 * the downloader's init and open parameters, the folder store and the repository that joins them.
 * The provider factories in this package call createDownloader, createDownloadDir and
 * createDownloadTask. createOpenParam points the downloader at the folder of a DownloadFileStore,
 * the same type createDownloadDir returns and createDownloadTask hands to the repository. No
 * method keeps state, and each call returns a new object.
 */
package ch.sunrise.sunrisetv.download;

import android.content.Context;

import ch.sunrise.sunrisetv.network.country.CountryCheckRepository;
import ch.sunrise.sunrisetv.storage.DownloadSettings;
import ch.sunrise.sunrisetv.storage.contract.DownloadStore;
import ch.sunrise.sunrisetv.data.remote.netstream.SubscriptionInfoSource;
import ch.sunrise.sunrisetv.download.job.DownloadJobClient;
import ch.sunrise.sunrisetv.download.job.DownloadJobController;
import ch.sunrise.sunrisetv.download.storage.DownloadFileStore;
import ch.sunrise.sunrisetv.download.storage.DownloadRepository;
import ch.sunrise.sunrisetv.model.recording.DownloadState;
import ch.sunrise.sunrisetv.model.recording.LeadInOut;
import ch.sunrise.sunrisetv.playback.PlayerUtils;
import ch.sunrise.sunrisetv.prefs.contract.ChannelLookup;
import ch.sunrise.sunrisetv.prefs.contract.NetworkState;
import ch.sunrise.sunrisetv.prefs.contract.RecordingScheduler;

import java.io.File;

import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloader;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderInitParam;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderOpenParam;
import com.telvinex.VOOSMPStreamingDownloaderImpl.VOOSMPStreamingDownloaderImpl;

public class DownloadModule {

    VOOSMPStreamingDownloader createDownloader() {
        return new VOOSMPStreamingDownloaderImpl();
    }

    DownloadJobController<DownloadState> createJobQueue(Context context) {
        return new DownloadJobClient(context);
    }

    VOOSMPStreamingDownloaderInitParam createInitParam(Context context) {
        VOOSMPStreamingDownloaderInitParam initParam = new VOOSMPStreamingDownloaderInitParam();
        // The library folder comes from PlayerUtils for this Context, and both are set on the init
        // parameters together.
        String librariesFolder = PlayerUtils.getLibraryPath(context);
        initParam.setContext(context);
        initParam.setLibraryPath(librariesFolder);
        return initParam;
    }

    VOOSMPStreamingDownloaderOpenParam createOpenParam(DownloadFileStore fileStore) {
        VOOSMPStreamingDownloaderOpenParam param = new VOOSMPStreamingDownloaderOpenParam();
        param.setDrmLicenseManager(null);
        // The download folder is the store's absolute path. StreamDownloadTask opens into this
        // same folder and later strips it as a prefix from manifest paths.
        param.setDownloadDir(fileStore.getAbsolutePath());
        return param;
    }

    DownloadFileStore createDownloadDir(Context context) {
        // The store sits in the app's private files directory.
        File filesDir = context.getFilesDir();
        DownloadFileStore dir = new DownloadFileStore(filesDir);
        // The folder is created only when missing, so repeated calls reuse an existing folder and
        // the downloads already in it.
        if (! dir.exists()) {
            dir.mkdir();
        }
        return dir;
    }

    /**
     * Passes the ten dependencies through unchanged. The DownloadRepository constructor takes
     * countryCheckRepository third rather than ninth, so when a dependency is added, match the
     * arguments by name, not by position.
     */
    DownloadRepository createDownloadTask(DownloadJobController<DownloadState> jobQueue,
                                           DownloadStore downloadConfig,
                                           RecordingScheduler sessionStore,
                                           ChannelLookup sessionConfig,
                                           SubscriptionInfoSource netStreamApi,
                                           LeadInOut leadInOut,
                                           NetworkState headerMode,
                                           DownloadSettings trackerClient,
                                           CountryCheckRepository countryCheckRepository,
                                           DownloadFileStore downloadDir) {
        return new DownloadRepository(jobQueue,
                        downloadConfig,
                        countryCheckRepository,
                        sessionStore,
                        sessionConfig,
                        netStreamApi,
                        leadInOut,
                        headerMode,
                        trackerClient,
                        downloadDir);
    }
}
