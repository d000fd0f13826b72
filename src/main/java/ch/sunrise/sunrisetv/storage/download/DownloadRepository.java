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

    private final DaoSession session;

    public DownloadRepository(DaoSession session) {
        this.session = session;
    }

    public long insertEpgDetail(EpgDetailEntity epgDetailEntity, EpisodeInfoEntity episodeInfoEntity,
            List<ContributorEntity> contributors) {
        try {
            return session.a(() -> {
                long ret;
                // replaces any stored detail of the same broadcast
                if (removeEpgDetail(epgDetailEntity.getChannelId())) {
                    if (episodeInfoEntity != null) {
                        epgDetailEntity.setEpisodeInfoId(session.b(episodeInfoEntity));
                    }
                    ret = session.b(epgDetailEntity);
                    if (contributors != null) {
                        for (ContributorEntity contributor : contributors) {
                            contributor.setRank(ret);
                            session.b(contributor);
                        }
                    }
                } else {
                    ret = -1;
                }
                return ret;
            });
        } catch (Exception e) {
            CrashReporter.logNonFatal(DownloadRepository.class.getSimpleName(), e);
            return -1;
        }
    }

    public DownloadEntity searchForDownloadDetail(long broadcastId) {
        try {
            return session.a(() -> {
                QueryBuilder<DownloadEntity> qb = session.getDownloadEntityDao().j();
                qb.a(DownloadEntityDao.Properties.BroadcastId.a(broadcastId), new WhereCondition[0]);
                return qb.c();
            });
        } catch (Exception e) {
            CrashReporter.logNonFatal(DownloadRepository.class.getSimpleName(), e);
            return null;
        }
    }

    public EpgDetailEntity searchForEpgDetail(long broadcastId) {
        try {
            return session.a(() -> {
                QueryBuilder<EpgDetailEntity> qb = session.getEpgDetailEntityDao().j();
                qb.a(EpgDetailEntityDao.Properties.BroadcastId.a(broadcastId), new WhereCondition[0]);
                return qb.c();
            });
        } catch (Exception e) {
            CrashReporter.logNonFatal(DownloadRepository.class.getSimpleName(), e);
            return null;
        }
    }

    public boolean removeEpgDetail(long broadcastId) {
        try {
            return session.a(() -> {
                EpgDetailEntity entity = searchForEpgDetail(broadcastId);
                if (entity != null) {
                    EpisodeInfoEntity episodeInfoEntity = entity.getEpisodeInfo();
                    List<ContributorEntity> contributors = entity.getContributors();
                    for (ContributorEntity contributor : contributors) {
                        session.a(contributor);
                    }
                    if (episodeInfoEntity != null) {
                        session.a(episodeInfoEntity);
                    }
                    session.a(entity);
                }
                return true;
            });
        } catch (Exception e) {
            CrashReporter.logNonFatal(DownloadRepository.class.getSimpleName(), e);
            return false;
        }
    }

    public boolean updateDownload(DownloadEntity entity) {
        try {
            return session.a(() -> {
                long id = entity.getOwnerId();
                EpgDetailEntity epg = searchForEpgDetail(id);
                DownloadEntity dl = searchForDownloadDetail(id);
                if (dl != null && entity.getFileName() == null) {
                    entity.setFileName(dl.getFileName());
                }
                if (epg != null) {
                    entity.setEpgDetailId(epg.getId());
                    session.c(entity);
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

    public boolean saveDownload(DownloadEntity download, EpgDetailEntity epgDetail, EpisodeInfoEntity episodeInfo,
            List<ContributorEntity> contributors) {
        try {
            return session.a(() -> {
                long rowId = insertEpgDetail(epgDetail, episodeInfo, contributors);
                if (rowId > -1) {
                    download.setEpgDetailId(rowId);
                    rowId = session.c(download);
                    return rowId > -1;
                }
                return false;
            });

        } catch (Exception e) {
            CrashReporter.logNonFatal(DownloadRepository.class.getSimpleName(), e);
            return false;
        }
    }

    public boolean deleteDownload(long broadcastId) {
        try {
            return session.a(() -> {
                DownloadEntity downloadEntity = searchForDownloadDetail(broadcastId);
                if (downloadEntity != null) {
                    if (removeEpgDetail(downloadEntity.getOwnerId())) {
                        session.a(downloadEntity);
                    }
                }
                return true;
            });
        } catch (Exception e) {
            CrashReporter.logNonFatal(DownloadRepository.class.getSimpleName(), e);
            return false;
        }
    }

    public List<DownloadEntity> getAllDownloadDetails() {
        return session.getDownloadEntityDao().i();
    }
}
