/*
 * Holds one download's owner, title, local path, file name and epgDetailId. It resolves the
 * matching EpgDetailEntity lazily through the DaoSession passed to setDaoSession, and getEpgDetail
 * throws a DaoException while that session is null.
 */
package greendao;

public class DownloadEntity {

    private Long id;
    private long ownerId;
    private String title;
    private String localPath;
    private String fileName;
    /**
     * Key read by getEpgDetail; being primitive, it is 0 rather than null when unset.
     */
    private long epgDetailId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private EpgDetailEntity epgDetail;
    /**
     * The epgDetailId value that epgDetail was loaded for; null until the first load.
     */
    private Long epgDetailKey;

    public DownloadEntity() {
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        if (daoSession != null) {
            daoSession.getDownloadEntityDao();
        }
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getEpgDetailId() {
        return epgDetailId;
    }

    public String getLocalPath() {
        return localPath;
    }

    public Long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public DownloadEntity(Long id, long ownerId, String title, String localPath, String fileName, long epgDetailId) {
        this.id = id;
        this.ownerId = ownerId;
        this.title = title;
        this.localPath = localPath;
        this.fileName = fileName;
        this.epgDetailId = epgDetailId;
    }

    public String getFileName() {
        return fileName;
    }

    /** To-one relationship, resolved on first access. */
    public EpgDetailEntity getEpgDetail() {
        long __key = this.epgDetailId;
        // Reloads whenever epgDetailId no longer matches the cached key. With epgDetailId 7, the
        // first call loads 7 and a second call returns the cached entity; after setEpgDetailId(9),
        // the next call loads 9.
        if (epgDetailKey == null || !epgDetailKey.equals(__key)) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            EpgDetailEntityDao targetDao = daoSession.getEpgDetailEntityDao();
            EpgDetailEntity epgDetailNew = targetDao.load(__key);
            // Only the pair of assignments is locked, so epgDetail and epgDetailKey change
            // together; the load itself runs unlocked.
            synchronized (this) {
                epgDetail = epgDetailNew;
            	epgDetailKey = __key;
            }
        }
        return epgDetail;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setEpgDetailId(long epgDetailId) {
        this.epgDetailId = epgDetailId;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }
}
