/*
 * Keeps favorite channel lists in the greenDAO database in step with the backend's lists and with
 * the app's own all-channels list. All methods are static and reach the database through
 * getDaoSession. When no session can be found, an operation skips its writes and returns null, an
 * empty list or false. syncFavoriteLists upserts each remote list through syncFavoriteList, which
 * rewrites its channel rows only when the ID lists differ, and then deletes local lists the
 * backend no longer reports. The all-channels list is refreshed either through an Rx chain or
 * inside an async transaction.
 */
package ch.sunrise.sunrisetv.storage;

import android.content.Context;
import android.util.Log;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.FavoriteChannelList;
import ch.sunrise.sunrisetv.prefs.NameComparator;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.async.AsyncOperationListener;
import de.greenrobot.dao.async.AsyncSession;
import de.greenrobot.dao.query.QueryBuilder;

import greendao.DaoSession;
import greendao.FavoriteChannel;
import greendao.FavoriteChannelDao;
import greendao.FavoriteChannelList2;
import greendao.FavoriteChannelListDao;

import rx.Observable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * All channels are stored under list ID -1 with the app-specific list name ({@link R.string#livetv_fast_access_all_channels}).
 * All other lists are stored with the respective other list IDs from the channel list backend.
 * If an app client already has a list with ID -1, it keeps this list in the app.
 */

public class FavoriteListManager {
    private static final String TAG = "f";

    /**
     * getDaoSession reads this first; while it is null, each call fetches the session from the
     * application object.
     */
    private static DaoSession daoSession;
    /**
     * Orders the custom lists in getFavoriteLists. The order comes from NameComparator.
     */
    private static final Comparator<FavoriteChannelList2> channelComparator = new NameComparator();

    /**
     * Matches the ListID column. unique() gives null when no row matches, and greenDAO throws if
     * more than one does, so list IDs must be unique.
     */
    public static FavoriteChannelList2 getFavoriteList(Context context, long listID) {
        FavoriteChannelListDao favoriteChannelListDao = getFavoriteListDao(context);
        if (favoriteChannelListDao != null) {
            QueryBuilder<FavoriteChannelList2> favoriteChannelListQueryBuilder = favoriteChannelListDao.queryBuilder();
            favoriteChannelListQueryBuilder.where(FavoriteChannelListDao.Properties.ListID.eq(listID));

            return favoriteChannelListQueryBuilder.unique();
        }

        return null;
    }


    private static FavoriteChannelListDao getFavoriteListDao(Context context) {
        DaoSession daoSession = getDaoSession(context);
        if (daoSession != null) {
            return daoSession.getFavoriteChannelListDao();
        }

        return null;
    }

    /**
     * Result order: the -1 list first if it exists, then every other list sorted by
     * channelComparator. Without a session the result is empty.
     */
    public static List<FavoriteChannelList2> getFavoriteLists(Context context) {
        List<FavoriteChannelList2> lists = new ArrayList<>();

        FavoriteChannelList2 allChannelsList = getFavoriteList(context, -1);
        if (allChannelsList != null) {
            lists.add(allChannelsList);
        }

        FavoriteChannelListDao favoriteChannelListDao = getFavoriteListDao(context);
        if (favoriteChannelListDao != null) {
            QueryBuilder<FavoriteChannelList2> favoriteChannelListQueryBuilder = favoriteChannelListDao.queryBuilder();
            // Excluding -1 keeps the all-channels list from appearing twice.
            favoriteChannelListQueryBuilder.where(FavoriteChannelListDao.Properties.ListID.notEq(-1L));

            List<FavoriteChannelList2> customLists = favoriteChannelListQueryBuilder.list();
            Collections.sort(customLists, channelComparator);
            lists.addAll(customLists);
        }

        return lists;
    }

    /**
     * Returns the -1 list, if present, followed by the remote lists in remote order. Example:
     * local owner IDs -1, 5, 7 and remote 5, 9 give 5 updated, 9 inserted and 7 deleted, returning
     * [-1, 5, 9].
     */
    public static List<FavoriteChannelList2> syncFavoriteLists(Context context, List<FavoriteChannelList> favoriteChannelLists) {
        Set<Long> remoteListIds = new HashSet<>();
        List<FavoriteChannelList2> updatedLists = new ArrayList<>();

        FavoriteChannelList2 allChannels = getFavoriteList(context, -1);
        if (allChannels != null) {
            updatedLists.add(allChannels);
        }

        for (FavoriteChannelList remoteList : favoriteChannelLists) {
            FavoriteChannelList2 localList = syncFavoriteList(context, remoteList);
            // These IDs decide which local lists survive the cleanup below.
            remoteListIds.add(remoteList.getListID());

            updatedLists.add(localList);
        }

        // Delete all local lists that are not in the remote list.
        List<FavoriteChannelList2> localLists = getFavoriteLists(context);
        // Local lists are read after the sync loop, so lists inserted above are already present
        // and kept.
        if (localLists != null) {
            for (FavoriteChannelList2 localList : localLists) {
                // Owner ID -1 is exempt, so the all-channels list survives even when the remote
                // data doesn't include it.
                if (localList.getOwnerId() != -1 && !remoteListIds.contains(localList.getOwnerId())) {
                    // Channel rows are removed before the list row itself.
                    deleteFavoriteChannels(context, localList);

                    AbstractDaoSession daoSession = getDaoSession(context);
                    if (daoSession != null) {
                        daoSession.delete(localList);
                        Log.d(TAG, "deleted favorite list " + localList.getName());
                    }
                }
            }
        }

        return updatedLists;
    }

    public static Observable<Boolean> updateFastAccessChannels(Context context, List<Channel> channels, List<String> previousChannelIDs) {
        // getFavoriteList runs right away, when this method is called. The map and flatMap steps
        // run only on subscription. RxJava 1 lets just carry null, so a missing list reaches map
        // as null.
        return Observable.just(getFavoriteList(context, -1))
                .map(allChannelsList -> {
                    boolean listIsNew = false;
                    if (allChannelsList == null) {
                        listIsNew = true;
                        allChannelsList = new FavoriteChannelList2();
                        allChannelsList.setOwnerId(-1l);
                    }


                    // The name is reset on every call, so it follows the current string resource.
                    allChannelsList.setName(context.getString(R.string.livetv_fast_access_all_channels));

                    AbstractDaoSession daoSession = getDaoSession(context);
                    if (daoSession != null) {
                        if (listIsNew) {
                            daoSession.insert(allChannelsList);
                        } else {
                            // A list loaded by query is attached to its DAO, so it can update
                            // itself.
                            allChannelsList.update();
                        }
                    }
                    return allChannelsList;
                })
                .flatMap(allChannelsList -> {
                    AbstractDaoSession daoSession = getDaoSession(context);
                    List<String> newIDs = getChannelIds(allChannelsList);

                    // The stored IDs come back sorted, and the comparison uses toString, so
                    // previousChannelIDs must be sorted too. Example: ["b","a"] gives "[b, a]",
                    // which does not equal "[a, b]", so the rows get rewritten. The decision
                    // compares against the stored IDs, not against channels. The observable emits
                    // true only after a rewrite.
                    if (previousChannelIDs.toString().equals(newIDs.toString()) == false) {
                        if (daoSession != null) {
                            deleteFavoriteChannels(context, allChannelsList);
                            // The cached to-many list is cleared so the entity no longer holds the
                            // deleted rows.
                            allChannelsList.getFavoriteChannels().clear();
                            for (Channel channel : channels) {
                                FavoriteChannel favoriteChannel = new FavoriteChannel();
                                // Rows here use the list's row ID, which the insert above has set
                                // for a new list.
                                favoriteChannel.setListId(allChannelsList.getId());
                                // The channel ID goes in the name, and getChannelIds reads it back
                                // from there.
                                favoriteChannel.setName(channel.getChannelId());

                                daoSession.insert(favoriteChannel);
                                allChannelsList.getFavoriteChannels().add(favoriteChannel);
                            }

                            return Observable.just(true);
                        }
                    }

                    return Observable.just(false);
                });
    }

    private static FavoriteChannelDao getFavoriteChannelDao(Context context) {
        DaoSession daoSession = getDaoSession(context);
        if (daoSession != null) {
            return daoSession.getFavoriteChannelDao();
        }

        return null;
    }

    /**
     * Same steps as updateFastAccessChannels, but run in one transaction on greenDAO's async
     * worker. The returned list becomes the operation result, and the callback receives it on the
     * main thread. Without a session nothing is queued and the callback never fires.
     */
    public static void updateFastAccessChannelsAsync(Context context, List<Channel> channels, List<String> previousChannelIDs, AsyncOperationListener callback) {
        AsyncSession asyncSession = beginDatabaseOperation(context, callback, true);
        if (asyncSession != null) {
            asyncSession.callInTx(() -> {
                // Unlike the Rx version, the lookup happens when the queued task executes.
                FavoriteChannelList2 allChannelsList = FavoriteListManager.getFavoriteList(context, -1);
                boolean listIsNew = false;
                if (allChannelsList == null) {
                    allChannelsList = new FavoriteChannelList2();
                    allChannelsList.setOwnerId(-1l);
                    listIsNew = true;
                }

                allChannelsList.setName(context.getString(R.string.livetv_fast_access_all_channels));

                AbstractDaoSession daoSession = getDaoSession(context);
                if (daoSession != null) {
                    if (listIsNew) {
                        daoSession.insert(allChannelsList);
                    } else {
                        allChannelsList.update();
                    }
                }


                List<String> newIDs = getChannelIds(allChannelsList);
                // Same sorted-toString comparison as in updateFastAccessChannels. Here the outcome
                // is not reported, only the list.
                if (previousChannelIDs.toString().equals(newIDs.toString()) == false) {
                    if (daoSession != null) {
                        FavoriteListManager.deleteFavoriteChannels(context, allChannelsList);
                        allChannelsList.getFavoriteChannels().clear();
                        for (Channel channel : channels) {
                            FavoriteChannel favoriteChannel = new FavoriteChannel();
                            favoriteChannel.setListId(allChannelsList.getId());
                            favoriteChannel.setName(channel.getChannelId());

                            daoSession.insert(favoriteChannel);
                            allChannelsList.getFavoriteChannels().add(favoriteChannel);
                        }
                    }
                }

                return allChannelsList;
            });
        }
    }

    /**
     * Collects the name of each channel row and sorts the names ascending. Example: rows "SRF2"
     * and "SRF1" give [SRF1, SRF2].
     */
    private static List<String> getChannelIds(FavoriteChannelList2 allChannelsList) {
        List<String> newIDs = new ArrayList<>();
        for (FavoriteChannel favoriteChannel : allChannelsList.getFavoriteChannels()) {
            newIDs.add(favoriteChannel.getName());
        }

        Collections.sort(newIDs); // Needed for the comparison of ID lists.

        return newIDs;
    }

    /**
     * Finds the local list by the remote list ID, creating one with that owner ID when absent. It
     * always copies the remote name before saving.
     */
    private static FavoriteChannelList2 syncFavoriteList(Context context, FavoriteChannelList remoteList) {
        FavoriteChannelList2 localList = getFavoriteList(context, remoteList.getListID());
        boolean isNew = false;
        if (localList == null) {
            isNew = true;
            localList = new FavoriteChannelList2();
            localList.setOwnerId(remoteList.getListID());
        }

        localList.setName(remoteList.getListName());

        AbstractDaoSession daoSession = getDaoSession(context);
        if (daoSession != null) {
            if (isNew) {
                daoSession.insert(localList);
            } else {
                daoSession.update(localList);
            }
        }

        // A null channel list leaves the stored channel rows untouched. An empty one differs from
        // any non-empty local list, so it removes them all.
        if (remoteList.getChannelIDs() != null) {
            List<String> remoteChannelIds = remoteList.getChannelIDs();
            List<String> localChannelIds = getChannelIds(localList);

            // If remote and local channel IDs are the same -> done
            // We also take care of the order of channel IDs.
            if (remoteChannelIds.toString().equals(localChannelIds.toString()) == false) {
                deleteFavoriteChannels(context, localList);
                localList.getFavoriteChannels().clear();

                for (String channelID : remoteChannelIds) {
                    // Channels the lookup cannot resolve, which happens only without a session,
                    // are left out of the cached list.
                    FavoriteChannel channel = getOrInsertFavoriteChannel(context, localList, channelID);
                    if (channel != null) {
                        localList.getFavoriteChannels().add(channel);
                    }
                }
            }
        }

        return localList;
    }

    /**
     * Static synchronized locks on the class, so two callers can't both insert the same
     * list/channel pair. Rows are matched on the list's owner ID and the channel ID, and the
     * method returns null without a session.
     */
    private synchronized static FavoriteChannel getOrInsertFavoriteChannel(Context context, FavoriteChannelList2 customList, String channelID) {
        FavoriteChannelDao favoriteChannelDao = getFavoriteChannelDao(context);
        AbstractDaoSession daoSession = getDaoSession(context);
        if (favoriteChannelDao != null && daoSession != null) {
            QueryBuilder<FavoriteChannel> dbQueryBuilder = favoriteChannelDao.queryBuilder();
            dbQueryBuilder.where(FavoriteChannelDao.Properties.FavoriteListId.eq(customList.getOwnerId()), FavoriteChannelDao.Properties.ChannelId.eq(channelID));
            dbQueryBuilder.limit(1);

            List<FavoriteChannel> dbList = dbQueryBuilder.list();
            if (dbList.isEmpty()) {
                FavoriteChannel favoriteChannel = new FavoriteChannel();
                favoriteChannel.setName(channelID);
                favoriteChannel.setListId(customList.getOwnerId());

                daoSession.insert(favoriteChannel);
                Log.d(TAG, "inserted new channel " + favoriteChannel.getName());

                return favoriteChannel;
            }
            return dbList.get(0);
        }

        return null;
    }

    /**
     * Deletes each row in the entity's to-many list but leaves that list as it is. Callers clear
     * it themselves right afterwards.
     */
    private static void deleteFavoriteChannels(Context context, FavoriteChannelList2 localList) {
        AbstractDaoSession daoSession = getDaoSession(context);
        if (daoSession != null) {
            for (FavoriteChannel localFavoriteChannel : localList.getFavoriteChannels()) {
                daoSession.delete(localFavoriteChannel);
                Log.d(TAG, "deleted channel " + localFavoriteChannel.getName() + " from list.");
            }
        }
    }

    /**
     * Each call starts a new AsyncSession. When asListenOnlySession is true the listener is called
     * on the main thread; otherwise it is called on the worker thread. Returns null without a
     * session.
     */
    private static AsyncSession beginDatabaseOperation(Context context, AsyncOperationListener asyncOperationCallback, boolean asListenOnlySession) {
        AsyncSession result = null;

        AbstractDaoSession daoSession = getDaoSession(context);
        if (daoSession != null) {
            result = daoSession.startAsyncSession();

            if (asyncOperationCallback != null) {
                if (asListenOnlySession) {
                    result.setListenerMainThread(asyncOperationCallback);
                } else {
                    result.setListener(asyncOperationCallback);
                }
            }
        }

        return result;
    }

    private static DaoSession getDaoSession(Context context) {
        if (daoSession != null) {
            return daoSession;
        } else if (context != null) {
            // Throws ClassCastException if the application object is not a SunriseTvApplication.
            // The result is not stored, so every call asks again.
            return ((SunriseTvApplication) context.getApplicationContext()).getDaoSession();
        }

        return null;
    }
}
