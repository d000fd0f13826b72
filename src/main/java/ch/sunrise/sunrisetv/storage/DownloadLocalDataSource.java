package ch.sunrise.sunrisetv.storage;

import ch.sunrise.sunrisetv.model.Contributor;
import ch.sunrise.sunrisetv.model.EpgDetail;
import ch.sunrise.sunrisetv.model.recording.BroadcastDownloadInfo;
import ch.sunrise.sunrisetv.model.recording.Download;
import ch.sunrise.sunrisetv.model.recording.DownloadState;
import ch.sunrise.sunrisetv.storage.contract.DownloadStore;
import ch.sunrise.sunrisetv.storage.database.EntityConverter;
import ch.sunrise.sunrisetv.storage.download.DownloadRepository;

import greendao.ContributorEntity;
import greendao.DownloadEntity;
import greendao.EpgDetailEntity;
import greendao.EpisodeInfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps between model objects and stored entities: models are converted on the way in, and entities
 * are wrapped on the way out.
 */
class DownloadLocalDataSource implements DownloadStore {

    private final DownloadRepository dataSource;

    DownloadLocalDataSource(DownloadRepository dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * Save download information.
     *
     * @param epgDetail EPG detail of the broadcast
     * @param download download
     * @return true, if saved successfully
     */
    @Override
    public boolean saveDownload(EpgDetail epgDetail, Download download) {
        DownloadEntity downloadEntity = EntityConverter.toDownloadEntity(download);
        EpgDetailEntity epgDetailEntity = EntityConverter.toEpgDetailEntity(epgDetail);
        // epgDetail must not be null, because it is dereferenced here before any check.
        EpisodeInfoEntity episodeInfoEntity = EntityConverter.toEpisodeInfoEntity(epgDetail.getEpisodeInfo());

        List<ContributorEntity> contributorEntities = new ArrayList<>();
        // A null contributor list and null entries are skipped, so the download is saved with
        // fewer or no contributors instead of failing.
        if (epgDetail.getContributors() != null) {
            for (Contributor contributor : epgDetail.getContributors()) {
                if (contributor != null) {
                    contributorEntities.add(EntityConverter.toContributorEntity(contributor));
                }
            }
        }

        return dataSource.saveDownload(downloadEntity, epgDetailEntity, episodeInfoEntity, contributorEntities);
    }

    /**
     * Check if the download for the given broadcast ID has completed.
     *
     * @param broadcastId broadcast ID
     * @return true, if a completed download exists
     */
    @Override
    public boolean hasDownload(long broadcastId) {
        Download download = findDownload(broadcastId);
        // A row in any state other than DOWNLOADED counts the same as no row.
        return download != null && download.getCase() == DownloadState.Case.DOWNLOADED;
    }

    /**
     * Find download information for a given broadcast ID
     *
     * @param broadcastId broadcast ID
     * @return the download information for a broadcast, or null
     */
    @Override
    public BroadcastDownloadInfo findDownloadInfo(long broadcastId) {
        // Reads the same row as findDownload; the two differ only in the wrapper type.
        DownloadEntity entity = dataSource.searchForDownloadDetail(broadcastId);
        return entity != null ? new BroadcastDownloadInfo(entity) : null;
    }

    /**
     * Find a download for a broadcast ID.
     *
     * @param broadcastId broadcast ID
     * @return the download for a broadcast, or null
     */
    @Override
    public Download findDownload(long broadcastId) {
        DownloadEntity entity = dataSource.searchForDownloadDetail(broadcastId);
        return entity != null ? new Download(entity) : null;
    }

    /**
     * Find an EPG detail for a broadcast ID.
     *
     * @param broadcastId broadcast ID
     * @return the EPG detail for a broadcast, or null
     */
    @Override
    public EpgDetail findEpgDetail(long broadcastId) {
        EpgDetailEntity entity = dataSource.searchForEpgDetail(broadcastId);
        return entity != null ? new EpgDetail(entity) : null;
    }

    /**
     * Update downloaded information.
     *
     * @param download download to update
     * @return true, if update was successful
     */
    @Override
    public boolean updateDownload(Download download) {
        return dataSource.updateDownload(EntityConverter.toDownloadEntity(download));
    }

    /**
     * Delete download information for a broadcast ID.
     *
     * @param broadcastId broadcast ID
     * @return true, if download was successfully deleted
     */
    @Override
    public boolean deleteDownload(long broadcastId) {
        return dataSource.deleteDownload(broadcastId);
    }

    /**
     * Get download information for all broadcasts.
     *
     * @return a list of download information for all broadcasts
     */
    @Override
    public List<BroadcastDownloadInfo> getAllDownloadInfos() {
        List<BroadcastDownloadInfo> tasks = new ArrayList<>();
        // A new list is built on every call, and it is empty when no rows are stored.
        for (DownloadEntity entity : dataSource.getAllDownloadDetails()) {
            tasks.add(new BroadcastDownloadInfo(entity));
        }

        return tasks;
    }
}
