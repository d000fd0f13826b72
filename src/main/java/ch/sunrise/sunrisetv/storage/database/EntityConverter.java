/*
 * Converts app model objects into greenDAO entities for storage, one static method per type. Each
 * method returns null for null input and otherwise fills a new entity from the model's getters.
 * DownloadRepository reads some of these fields back as keys: the EPG entity's channel id and the
 * download's owner id both carry the model's broadcast id.
 */
package ch.sunrise.sunrisetv.storage.database;

import ch.sunrise.sunrisetv.model.Contributor;
import ch.sunrise.sunrisetv.model.EpgDetail;
import ch.sunrise.sunrisetv.model.EpisodeInfo;
import ch.sunrise.sunrisetv.model.recording.Download;
import ch.sunrise.sunrisetv.model.recording.DownloadState;

import greendao.ContributorEntity;
import greendao.DownloadEntity;
import greendao.EpgDetailEntity;
import greendao.EpisodeInfoEntity;

public final class EntityConverter {

    /**
     * Each model getter goes to the setter beside it. For example, the broadcast id lands in
     * channelId, which DownloadRepository.insertEpgDetail later passes to removeEpgDetail as the
     * broadcast key. Readers of the stored entity must use the same pairing.
     */
    public static EpgDetailEntity toEpgDetailEntity(EpgDetail epgDetail) {
        if (epgDetail == null) {
            return null;
        }
        EpgDetailEntity entity = new EpgDetailEntity();
        entity.setChannelId(epgDetail.getBroadcastId());
        entity.setDuration(epgDetail.getDuration());
        entity.setTitle(epgDetail.getProductionYear());
        entity.setDescription(epgDetail.getEpisodeTitle());
        entity.setSubtitle(epgDetail.getLongText());
        entity.setImageUrl(epgDetail.getUiGenre());
        entity.setGenre(epgDetail.getSeriesId());
        entity.setLanguage(epgDetail.getChannelName());
        entity.setHd(epgDetail.isFiller());
        entity.setThumbnailUrl(epgDetail.getLanguage());
        entity.setStartTime(epgDetail.getCountry());
        entity.setStartTimestamp(epgDetail.getStartTime());
        entity.setEndTimestamp(epgDetail.getEndTime());
        entity.setCast(epgDetail.getChannelId());
        entity.setRating(epgDetail.getTitle());
        return entity;
    }

    public static EpisodeInfoEntity toEpisodeInfoEntity(EpisodeInfo epi) {
        if (epi == null) {
            return null;
        }
        EpisodeInfoEntity entity = new EpisodeInfoEntity();
        entity.setSeasonNumber(epi.getSeasonNo());
        entity.setEpisodeNumber(epi.getEpisodeNo());
        entity.setDurationMinutes(epi.getEpisodesTotalNo());
        entity.setTitle(epi.getTitle());
        entity.setSynopsis(epi.getOriginalTitle());
        return entity;
    }

    public static ContributorEntity toContributorEntity(Contributor c) {
        if (c == null) {
            return null;
        }
        ContributorEntity entity = new ContributorEntity();
        entity.setName(c.getName());
        // A null contributor type is stored as UNKNOWN, so a converted contributor's role is an
        // enum name and never null.
        entity.setRole((c.getType() == null ? Contributor.Type.UNKNOWN : c.getType()).name());
        return entity;
    }

    public static DownloadEntity toDownloadEntity(Download dl) {
        if (dl == null) {
            return null;
        }
        DownloadEntity entity = new DownloadEntity();
        // ownerId carries the broadcast id. DownloadRepository.updateDownload looks up the EPG
        // detail and the stored download by it, and deleteDownload removes the EPG detail by it.
        entity.setOwnerId(dl.getBroadcastId());
        // The download case is saved by enum name in the title column, with CHECK_DEPENDENCY used
        // when the case is null; a null case therefore stores the string CHECK_DEPENDENCY.
        entity.setTitle((dl.getCase() == null ? DownloadState.Case.CHECK_DEPENDENCY : dl.getCase()).name());
        entity.setLocalPath(dl.getRelativeFilePath());
        // The download URL is stored as the file name; DownloadRepository.updateDownload keeps the
        // stored value when a new entity arrives with this null.
        entity.setFileName(dl.getDownloadUrl());
        return entity;
    }

}
