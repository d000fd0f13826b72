/*
 * Persists downloaded broadcasts through a greenDAO session. Each download row points at an EPG
 * detail row, which links an optional episode info row and contributor rows that carry its row id.
 * Methods wrap their work in session.callInTx so related inserts and deletes share one
 * transaction, and they call one another inside it: saveDownload runs insertEpgDetail, which first
 * runs removeEpgDetail. Failures are reported to CrashReporter as non-fatal and turned into -1,
 * null or false instead of being thrown.
 */
package ch.sunrise.sunrisetv.storage.download;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;

import greendao.ContributorEntity;
import greendao.DaoSession;
import greendao.DownloadEntity;
import greendao.DownloadEntityDao;
import greendao.EpgDetailEntity;
import greendao.EpgDetailEntityDao;
import greendao.EpisodeInfoEntity;

import ch.sunrise.sunrisetv.prefs.CrashReporter;

import java.util.List;

public class DownloadRepository implements EpgDataSource, DownloadDataSource {

    /**
     * Shared by every method; nested callInTx calls all run on this same session.
     */
    private final DaoSession session;

    public DownloadRepository(DaoSession session) {
        this.session = session;
    }

    /**
     * Returns the new EPG detail row id, or -1 when removing the previous detail failed or an
     * insert threw. The episode info is inserted first because its row id must be set on the
     * detail before the detail row is written. Contributors come last because they need the
     * detail's id.
     */
    public long insertEpgDetail(EpgDetailEntity epgDetailEntity, EpisodeInfoEntity episodeInfoEntity,
            List<ContributorEntity> contributors) {
        try {
            return session.callInTx(() -> {
                long ret;
                // replaces any stored detail of the same broadcast
                if (removeEpgDetail(epgDetailEntity.getChannelId())) {
                    if (episodeInfoEntity != null) {
                        epgDetailEntity.setEpisodeInfoId(session.insert(episodeInfoEntity));
                    }
                    ret = session.insert(epgDetailEntity);
                    if (contributors != null) {
                        for (ContributorEntity contributor : contributors) {
                            // The detail's row id goes into rank, so contributors can only be
                            // inserted once the detail exists.
                            contributor.setRank(ret);
                            session.insert(contributor);
                        }
                    }
                } else {
                    // removeEpgDetail answers false only after catching an exception of its own,
                    // so this branch covers a failed removal, not a missing old detail.
                    ret = -1;
                }
                return ret;
            });
        } catch (Exception e) {
            // Exceptions from the callable or the transaction are logged, not rethrown, so callers
            // must check for -1.
            CrashReporter.logNonFatal(DownloadRepository.class.getSimpleName(), e);
            return -1;
        }
    }

    /**
     * Returns the single download whose BroadcastId matches, or null when there is none.
     * greenDAO's unique() throws when several rows match; that case is logged and also ends up as
     * null.
     */
    public DownloadEntity searchForDownloadDetail(long broadcastId) {
        try {
            return session.callInTx(() -> {
                QueryBuilder<DownloadEntity> qb = session.getDownloadEntityDao().queryBuilder();
                qb.where(DownloadEntityDao.Properties.BroadcastId.eq(broadcastId), new WhereCondition[0]);
                return qb.unique();
            });
        } catch (Exception e) {
            CrashReporter.logNonFatal(DownloadRepository.class.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Same lookup as searchForDownloadDetail but on EPG details; no match, several matches and any
     * other failure all yield null.
     */
    public EpgDetailEntity searchForEpgDetail(long broadcastId) {
        try {
            return session.callInTx(() -> {
                QueryBuilder<EpgDetailEntity> qb = session.getEpgDetailEntityDao().queryBuilder();
                qb.where(EpgDetailEntityDao.Properties.BroadcastId.eq(broadcastId), new WhereCondition[0]);
                return qb.unique();
            });
        } catch (Exception e) {
            CrashReporter.logNonFatal(DownloadRepository.class.getSimpleName(), e);
            return null;
        }
    }

    /**
     * Returns true both when a detail was deleted and when none existed; it returns false only if
     * an exception was caught. Contributors are deleted first, then the episode info, and the
     * detail row last.
     */
    public boolean removeEpgDetail(long broadcastId) {
        try {
            return session.callInTx(() -> {
                EpgDetailEntity entity = searchForEpgDetail(broadcastId);
                if (entity != null) {
                    EpisodeInfoEntity episodeInfoEntity = entity.getEpisodeInfo();
                    List<ContributorEntity> contributors = entity.getContributors();
                    for (ContributorEntity contributor : contributors) {
                        session.delete(contributor);
                    }
                    if (episodeInfoEntity != null) {
                        session.delete(episodeInfoEntity);
                    }
                    session.delete(entity);
                }
                return true;
            });
        } catch (Exception e) {
            CrashReporter.logNonFatal(DownloadRepository.class.getSimpleName(), e);
            return false;
        }
    }

    /**
     * Writes the given download over the stored row for its owner id, the broadcast id. A null
     * file name on the incoming entity is filled from the stored download, so partial updates keep
     * it. Without a stored EPG detail the method throws inside the transaction; that is caught,
     * nothing is written and the result is false.
     */
    public boolean updateDownload(DownloadEntity entity) {
        try {
            return session.callInTx(() -> {
                long id = entity.getOwnerId();
                EpgDetailEntity epg = searchForEpgDetail(id);
                DownloadEntity dl = searchForDownloadDetail(id);
                if (dl != null && entity.getFileName() == null) {
                    entity.setFileName(dl.getFileName());
                }
                if (epg != null) {
                    // The download is linked to the existing detail's row id before
                    // insertOrReplace writes it.
                    entity.setEpgDetailId(epg.getId());
                    session.insertOrReplace(entity);
                } else {
                    throw new IllegalStateException(DownloadEntity.class.getSimpleName() + " can not be updated"
                            + " without a referenced " + EpgDetailEntity.class.getSimpleName());
                }
                return true;
            });
        } catch (Exception e) {
            CrashReporter.logNonFatal(DownloadRepository.class.getSimpleName(), e);
            return false;
        }
    }

    /**
     * Saves the EPG detail chain first, then the download pointing at its row id. Example:
     * insertEpgDetail returns 42, so the download gets epgDetailId 42 and is inserted or replaced.
     * If insertEpgDetail returns -1, the download is not written and the result is false.
     */
    public boolean saveDownload(DownloadEntity download, EpgDetailEntity epgDetail, EpisodeInfoEntity episodeInfo,
            List<ContributorEntity> contributors) {
        try {
            return session.callInTx(() -> {
                long rowId = insertEpgDetail(epgDetail, episodeInfo, contributors);
                if (rowId > -1) {
                    download.setEpgDetailId(rowId);
                    rowId = session.insertOrReplace(download);
                    return rowId > -1;
                }
                return false;
            });

        } catch (Exception e) {
            CrashReporter.logNonFatal(DownloadRepository.class.getSimpleName(), e);
            return false;
        }
    }

    /**
     * Finds the download by broadcast id, removes its EPG detail chain via the owner id, and
     * deletes the download only if that removal succeeded. A missing download still returns true;
     * false means an exception was caught.
     */
    public boolean deleteDownload(long broadcastId) {
        try {
            return session.callInTx(() -> {
                DownloadEntity downloadEntity = searchForDownloadDetail(broadcastId);
                if (downloadEntity != null) {
                    if (removeEpgDetail(downloadEntity.getOwnerId())) {
                        session.delete(downloadEntity);
                    }
                }
                return true;
            });
        } catch (Exception e) {
            CrashReporter.logNonFatal(DownloadRepository.class.getSimpleName(), e);
            return false;
        }
    }

    /**
     * Loads every download row straight from the DAO, outside any transaction and without a catch,
     * so exceptions reach the caller.
     */
    public List<DownloadEntity> getAllDownloadDetails() {
        return session.getDownloadEntityDao().loadAll();
    }
}
