/*
 * Persists the current subscription's data as a SubscriptionInfoEntity row and rebuilds a
 * SubscriptionInfo from it. Saving runs asynchronously in a transaction. A subscription ID not yet
 * stored wipes the table first, so a save leaves a single row behind. The rebuilt SubscriptionInfo
 * is then delivered to the listener on the main thread. Loading is synchronous and reads the first
 * row. Both go through getDaoSession, which caches the application's session in a static field.
 */
package ch.sunrise.sunrisetv.storage;

import android.content.Context;
import android.util.Log;

import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.model.RemotePairing;
import ch.sunrise.sunrisetv.model.SubscriptionInfo;
import ch.sunrise.sunrisetv.model.UserCapabilities;
import ch.sunrise.sunrisetv.model.UserConfiguration;
import ch.sunrise.sunrisetv.model.vod.VodLoginCredentials;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.async.AsyncOperationListener;
import de.greenrobot.dao.async.AsyncSession;
import de.greenrobot.dao.query.QueryBuilder;

import greendao.DaoSession;
import greendao.SubscriptionInfoDao;
import greendao.SubscriptionInfoEntity;

import java.util.List;

public class SubscriptionInfoManager {
    private static final String TAG = "k";

    /**
     * Filled by the first getDaoSession call with a non-null context and reused by all later
     * calls.
     */
    private static DaoSession daoSession;

    /**
     * When subscriptionInfo is null or no session exists, nothing is queued and the callback never
     * fires. Remote pairing, user configuration and user capabilities must be non-null, or the
     * task throws.
     */
    public static void saveSubscriptionInfo2(Context context, SubscriptionInfo subscriptionInfo, AsyncOperationListener asyncOperationCallback) {
        Log.d(TAG, "saveSubscriptionInfo()");
        if (subscriptionInfo != null) {
            AsyncSession asyncSession = beginDatabaseOperation(context, asyncOperationCallback, true);
            if (asyncSession != null) {
                asyncSession.callInTx(() -> {
                    SubscriptionInfoEntity dbInfo = null;
                    AbstractDaoSession daoSession = getDaoSession(context);
                    if (daoSession != null) {
                        dbInfo = getSubscriptionInfoEntity(context, subscriptionInfo.getUserConfiguration().getSubscriptionId());
                        boolean isNewSubscription = false;
                        if (dbInfo == null) {
                            isNewSubscription = true;
                            // if there's no information of the subscription in database
                            // we delete all data
                            daoSession.deleteAll(SubscriptionInfoEntity.class);
                            Log.d(TAG, "deleted all subscriptions");

                            dbInfo = new SubscriptionInfoEntity();
                        }

                        // update fields
                        dbInfo.setXmppBoshUrl(subscriptionInfo.getRemotePairing().getBoshUrl());
                        dbInfo.setXmppPassword(subscriptionInfo.getRemotePairing().getXmppPassword());
                        dbInfo.setXmppDomain(subscriptionInfo.getRemotePairing().getXmppDomain());
                        dbInfo.setXmppDeviceMac(subscriptionInfo.getRemotePairing().getDeviceMac());
                        dbInfo.setXmppUser(subscriptionInfo.getRemotePairing().getXmppUser());
                        dbInfo.setSubscriptionId(subscriptionInfo.getUserConfiguration().getSubscriptionId());
                        dbInfo.setPairingLimit(subscriptionInfo.getUserCapabilities().getPairingLimit());

                        dbInfo.setCatchupRetentionTimeMinutes(subscriptionInfo.getUserCapabilities().getCatchupRetentionTimeMinutes());

                        dbInfo.setNpvrQuotaMinutes(subscriptionInfo.getUserCapabilities().getNpvrQuotaMinutes());
                        dbInfo.setNprvArchiveLimit(subscriptionInfo.getUserCapabilities().getNprvArchiveLimit());
                        dbInfo.setNpvrRetentionTimeMinutes(subscriptionInfo.getUserCapabilities().getNpvrRetentionTimeMinutes());

                        VodLoginCredentials vodCredentials = subscriptionInfo.getVodLoginCredentials();
                        if (vodCredentials != null) {
                            dbInfo.setHouseholdId(vodCredentials.getHouseholdId());
                            dbInfo.setPurchasePin(vodCredentials.getPurchasePin());
                            dbInfo.setPurchaseLimit(vodCredentials.getPurchaseLimit());
                            dbInfo.setAgeRating(vodCredentials.getAgeRating());
                            dbInfo.setAdultPin(vodCredentials.getAdultPin());
                        } else {
                            // A null household ID is what toSubscriptionInfo reads as no
                            // credentials. The other VOD fields keep their earlier values on
                            // update but are then ignored.
                            dbInfo.setHouseholdId((String) null);
                        }

                        dbInfo.setIsArubaBoxClient(subscriptionInfo.isArubaBoxClient());

                        // write to db
                        if (isNewSubscription) {
                            daoSession.insert(dbInfo);
                            Log.d(TAG, "inserted subscription " + dbInfo.getSubscriptionId());
                        } else {
                            daoSession.update(dbInfo);
                            Log.d(TAG, "updated subscription " + dbInfo.getSubscriptionId());
                        }
                    }

                    // This becomes the async operation's result. It is null only if no session was
                    // found inside the task.
                    return toSubscriptionInfo(dbInfo);
                });
            }
        }
    }

    /**
     * Runs on the caller's thread. An empty table or a missing session gives null.
     */
    public static SubscriptionInfo loadSubscriptionInfo(Context context) {
        SubscriptionInfoEntity dbInfo = null;

        SubscriptionInfoDao subscriptionInfoDao = getSubscriptionInfoDao(context);
        if (subscriptionInfoDao != null) {
            List<SubscriptionInfoEntity> daoList = subscriptionInfoDao.loadAll();
            if (daoList != null && daoList.isEmpty() == false) {
                Log.d(TAG, "load subscriptionInfo");
                dbInfo = daoList.get(0);
            }
        }

        return toSubscriptionInfo(dbInfo);
    }

    private static SubscriptionInfoDao getSubscriptionInfoDao(Context context) {
        DaoSession daoSession = getDaoSession(context);
        if (daoSession != null) {
            return daoSession.getSubscriptionInfoDao();
        }

        return null;
    }

    private static SubscriptionInfoEntity getSubscriptionInfoEntity(Context context, String subscriptionId) {
        SubscriptionInfoDao dbDao = getSubscriptionInfoDao(context);
        if (dbDao != null) {
            QueryBuilder<SubscriptionInfoEntity> queryBuilder = dbDao.queryBuilder();
            queryBuilder.where(SubscriptionInfoDao.Properties.SubscriptionId.eq(subscriptionId));

            // Returns null when no row has this subscription ID.
            return queryBuilder.unique();
        }

        return null;
    }

    /**
     * Turns a stored row back into the model. A null row gives null.
     */
    private static SubscriptionInfo toSubscriptionInfo(SubscriptionInfoEntity dbInfo) {
        if (dbInfo == null) {
            return null;
        }

        RemotePairing remotePairing = new RemotePairing();
        remotePairing.setBoshUrl(dbInfo.getXmppBoshUrl());
        remotePairing.setDeviceMac(dbInfo.getXmppDeviceMac());
        remotePairing.setXmppDomain(dbInfo.getXmppDomain());
        remotePairing.setXmppPassword(dbInfo.getXmppPassword());
        remotePairing.setXmppUser(dbInfo.getXmppUser());

        UserCapabilities userCapabilities = new UserCapabilities();
        userCapabilities.setCatchupRetentionTimeMinutes(dbInfo.getCatchupRetentionTimeMinutes());
        userCapabilities.setNprvArchiveLimit(dbInfo.getNprvArchiveLimit());
        userCapabilities.setNpvrQuotaMinutes(dbInfo.getNpvrQuotaMinutes());
        userCapabilities.setNpvrRetentionTimeMinutes(dbInfo.getNpvrRetentionTimeMinutes());
        userCapabilities.setPairingLimit(dbInfo.getPairingLimit());

        UserConfiguration userConfiguration = new UserConfiguration();
        userConfiguration.setSubscriptionId(dbInfo.getSubscriptionId());

        String vodHouseholdId = dbInfo.getHouseholdId();
        VodLoginCredentials vodLoginCredentials = null;
        if (vodHouseholdId != null) {
            // A row with a household ID needs a purchase limit, or intValue throws. Save writes
            // both fields from the same credentials.
            vodLoginCredentials = new VodLoginCredentials(vodHouseholdId, dbInfo.getPurchasePin(), dbInfo.getPurchaseLimit().intValue(), dbInfo.getAgeRating(), dbInfo.getAdultPin());
        }

        boolean isArubaBoxClient = false;
        // A missing flag counts as false.
        if (dbInfo.getIsArubaBoxClient() != null) {
            isArubaBoxClient = dbInfo.getIsArubaBoxClient().booleanValue();
        }

        return new SubscriptionInfo(remotePairing, userConfiguration, userCapabilities, vodLoginCredentials, isArubaBoxClient);
    }

    /**
     * Each call starts a new AsyncSession. When asListenOnlySession is true the listener runs on
     * the main thread, otherwise on the worker thread. Returns null without a session.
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
            // Once cached, this session is returned for every later context. Throws
            // ClassCastException if the application object is not a SunriseTvApplication.
            daoSession = ((SunriseTvApplication) context.getApplicationContext()).getDaoSession();
            return daoSession;
        }

        return null;
    }
}
