/*
 * Ties a database to schema version 5 and to eight DAO classes. createAllTables issues each DAO's
 * CREATE TABLE, and DatabaseOpenHelper runs it when the database is first created. The constructor
 * registers each DAO class so that newSession can hand the resulting config map to a DaoSession.
 */
package greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DaoMaster extends de.greenrobot.dao.AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes Android call onUpgrade on an existing database
     * instead of onCreate.
     */
    public final static int SCHEMA_VERSION = 5;


    /**
     * Creates underlying database table using DAOs.
     */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        FavoriteChannelListDao.createTable(db, ifNotExists);
        FavoriteChannelDao.createTable(db, ifNotExists);
        SearchHistoryItemDao.createTable(db, ifNotExists);
        SubscriptionInfoDao.createTable(db, ifNotExists);
        ContributorEntityDao.createTable(db, ifNotExists);
        EpisodeInfoEntityDao.createTable(db, ifNotExists);
        EpgDetailEntityDao.createTable(db, ifNotExists);
        DownloadEntityDao.createTable(db, ifNotExists);
    }
    
    /**
     * Left abstract because it implements onCreate only; a subclass must supply SQLiteOpenHelper's
     * onUpgrade.
     */
    public static abstract class DatabaseOpenHelper extends SQLiteOpenHelper {

        public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false, so each CREATE TABLE lacks IF NOT EXISTS; this is safe because
            // onCreate runs on a fresh database where none of the tables exist yet.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(FavoriteChannelListDao.class);
        registerDaoClass(FavoriteChannelDao.class);
        registerDaoClass(SearchHistoryItemDao.class);
        registerDaoClass(SubscriptionInfoDao.class);
        registerDaoClass(ContributorEntityDao.class);
        registerDaoClass(EpisodeInfoEntityDao.class);
        registerDaoClass(EpgDetailEntityDao.class);
        registerDaoClass(DownloadEntityDao.class);
    }
    
    public DaoSession newSession() {
        return new DaoSession(db, de.greenrobot.dao.identityscope.IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(de.greenrobot.dao.identityscope.IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
