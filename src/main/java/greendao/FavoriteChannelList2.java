/*
 * Holds a named list with an owner id and lazily loads its FavoriteChannel rows through the
 * DaoSession given to setDaoSession. The same call also stores the FavoriteChannelListDao that
 * update uses. Both update and getFavoriteChannels throw a DaoException while no session is set.
 */
package greendao;

import java.util.List;

public class FavoriteChannelList2 {

    private Long id;
    private Long ownerId;
    private String name;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FavoriteChannelListDao myDao;

    private List<FavoriteChannel> favoriteChannels;

    public FavoriteChannelList2() {
    }

    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Keeps myDao in step with daoSession; passing a null session clears both and detaches the
        // entity.
        myDao = daoSession != null ? daoSession.getFavoriteChannelListDao() : null;
    }

    public Long getId() {
        return id;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public String getName() {
        return name;
    }
    
    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update}.
        Entity must attached to an entity context.
    */
    public void update() {
        if (myDao == null) {
            throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    public FavoriteChannelList2(Long id, Long ownerId, String name) {
        this.id = id;
        this.ownerId = ownerId;
        this.name = name;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** To-many relationship, resolved on first access. */
    public List<FavoriteChannel> getFavoriteChannels() {
        // The first call loads through FavoriteChannelDao by this list's id. Later calls return
        // the stored list without querying again, so rows added elsewhere do not appear.
        if (favoriteChannels == null) {
            if (daoSession == null) {
                throw new de.greenrobot.dao.DaoException("Entity is detached from DAO context");
            }
            FavoriteChannelDao targetDao = daoSession.getFavoriteChannelDao();
            List<FavoriteChannel> favoriteChannelsNew = targetDao.queryFavoriteChannels(id);
            synchronized (this) {
                if(favoriteChannels == null) {
                    // Copies the result into a new ArrayList owned by this entity; the inner null
                    // check keeps the first stored list when two threads race.
                    favoriteChannels = new java.util.ArrayList<>(favoriteChannelsNew);
                }
            }
        }
        return favoriteChannels;
    }

}
