/*
 * Holds one EPG detail's descriptive fields, times and channel id, plus two lazily resolved
 * relations. getEpisodeInfo loads the EpisodeInfoEntity named by episodeInfoId, and
 * getContributors loads the ContributorEntity list for this entry's id. Both go through the
 * DaoSession stored by setDaoSession and throw a DaoException while it is null. The to-one link is
 * reloaded whenever its key changes, while the to-many list is fetched once and then kept.
 */
package greendao;

import java.util.List;

public class EpgDetailEntity {

    private Long id;
    private Long channelId;
    private Integer duration;
    private String title;
    private String description;
    private String subtitle;
    private String imageUrl;
    private String genre;
    private String language;
    private Boolean hd;
    private String thumbnailUrl;
    /**
     * startTime is kept as a String alongside the Long startTimestamp and endTimestamp; nothing in
     * this class converts between them or checks that they agree.
     */
    private String startTime;
    private Long startTimestamp;
    private Long endTimestamp;
    private String cast;
    private String rating;
    /**
     * Nullable foreign key compared against episodeInfoIdKey on each getEpisodeInfo call.
     */
    private Long episodeInfoId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private EpisodeInfoEntity episodeInfo;
    /**
     * The episodeInfoId value that episodeInfo was last loaded for.
     */
    private Long episodeInfoIdKey;
    /**
     * Null until getContributors first fills it. This class never resets it afterwards, so
     * changing id through setId does not refresh the list.
     */
    private List<ContributorEntity> contributors;

    public EpgDetailEntity() {
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        if (daoSession != null) {
            daoSession.getEpgDetailEntityDao();
        }
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getDescription() {
        return description;
    }

    public Long getId() {
        return id;
    }

    public Boolean getHd() {
        return hd;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    public String getGenre() {
        return genre;
    }

    public Long getStartTimestamp() {
        return startTimestamp;
    }

    public String getRating() {
        return rating;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public EpgDetailEntity(Long id, Long channelId, Integer duration, String title, String description, String subtitle, String imageUrl,
            String genre, String language, Boolean hd, String thumbnailUrl, String startTime, Long startTimestamp, Long endTimestamp, String cast, String rating, Long episodeInfoId) {
        this.id = id;
        this.channelId = channelId;
        this.duration = duration;
        this.title = title;
        this.description = description;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.genre = genre;
        this.language = language;
        this.hd = hd;
        this.thumbnailUrl = thumbnailUrl;
        this.startTime = startTime;
        this.startTimestamp = startTimestamp;
        this.endTimestamp = endTimestamp;
        this.cast = cast;
        this.rating = rating;
        this.episodeInfoId = episodeInfoId;
    }

    public void setEndTimestamp(Long endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public Long getEndTimestamp() {
        return endTimestamp;
    }

    /** To-one relationship, resolved on first access. */
    public EpisodeInfoEntity getEpisodeInfo() {
        Long __key = this.episodeInfoId;
        // Reloads when episodeInfoId differs from the cached key, so switching episodeInfoId from
        // 3 to 4 triggers a new load. If episodeInfoId is null, the cached key is set back to null
        // after loading, so the condition stays true and the lookup repeats on every call.
        if (episodeInfoIdKey == null || !episodeInfoIdKey.equals(__key)) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            EpisodeInfoEntityDao targetDao = daoSession.getEpisodeInfoEntityDao();
            EpisodeInfoEntity episodeInfoNew = targetDao.load(__key);
            // Locks only the assignments, so the entity and its key change as a pair; the load
            // itself is not locked.
            synchronized (this) {
                episodeInfo = episodeInfoNew;
            	episodeInfoIdKey = __key;
            }
        }
        return episodeInfo;
    }

    public Long getEpisodeInfoId() {
        return episodeInfoId;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Long getChannelId() {
        return channelId;
    }

    public String getCast() {
        return cast;
    }

    public void setEpisodeInfoId(Long episodeInfoId) {
        this.episodeInfoId = episodeInfoId;
    }

    /** To-many relationship, resolved on first access. */
    public List<ContributorEntity> getContributors() {
        // Checked once without the lock to skip locking after the list is set. It is checked again
        // inside the lock so that, when two threads load at the same time, the first list stored
        // wins and the other result is dropped.
        if (contributors == null) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            ContributorEntityDao targetDao = daoSession.getContributorEntityDao();
            // Queries by this entity's id as it stands at the first call, and the returned list is
            // stored as it is, without being copied.
            List<ContributorEntity> contributorsNew = targetDao.queryContributors(id);
            synchronized (this) {
                if(contributors == null) {
                    contributors = contributorsNew;
                }
            }
        }
        return contributors;
    }

    public void setStartTimestamp(Long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setChannelId(Long channelId) {
        this.channelId = channelId;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setHd(Boolean hd) {
        this.hd = hd;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

}
