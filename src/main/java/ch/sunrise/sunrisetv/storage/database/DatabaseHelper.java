/*
 * Migrates the greenDAO SQLite schema on upgrade, choosing what to create or alter purely from
 * oldVersion; newVersion is not consulted.
 */
package ch.sunrise.sunrisetv.storage.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import greendao.ContributorEntityDao;
import greendao.DaoMaster;
import greendao.DownloadEntityDao;
import greendao.EpgDetailEntityDao;
import greendao.EpisodeInfoEntityDao;
import greendao.SearchHistoryItemDao;
import greendao.SubscriptionInfoDao;

/**
 * Database open helper that creates or alters tables when upgrading from older schema versions.
 */
public final class DatabaseHelper extends DaoMaster.DatabaseOpenHelper {

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Stores older than version 4 lack the EPG detail, episode, contributor and download
        // tables. The true argument is greenDAO's if-not-exists flag, so tables that already exist
        // are left alone. From oldVersion 1, this block, the version-3 block and the version-2
        // block all run.
        if (oldVersion < 4) {
            EpgDetailEntityDao.createTable(db, true);
            EpisodeInfoEntityDao.createTable(db, true);
            ContributorEntityDao.createTable(db, true);
            DownloadEntityDao.createTable(db, true);
        }
        // Versions 2 to 4 have a SUBSCRIPTION_INFO table without these six columns. Version 1
        // skips the ALTERs because that table is created below instead. Example: oldVersion 3
        // creates the four tables above and adds the columns, but creates neither the search
        // history nor the subscription table.
        if (oldVersion >= 2 && oldVersion < 5) {
            db.execSQL("ALTER TABLE \"SUBSCRIPTION_INFO\" ADD COLUMN \"HOUSEHOLD_ID\" TEXT;");
            db.execSQL("ALTER TABLE \"SUBSCRIPTION_INFO\" ADD COLUMN \"PURCHASE_PIN\" TEXT;");
            db.execSQL("ALTER TABLE \"SUBSCRIPTION_INFO\" ADD COLUMN \"PURCHASE_LIMIT\" INTEGER;");
            db.execSQL("ALTER TABLE \"SUBSCRIPTION_INFO\" ADD COLUMN \"AGE_RATING\" INTEGER;");
            db.execSQL("ALTER TABLE \"SUBSCRIPTION_INFO\" ADD COLUMN \"ADULT_PIN\" TEXT;");
            db.execSQL("ALTER TABLE \"SUBSCRIPTION_INFO\" ADD COLUMN \"IS_ARUBA_BOX_CLIENT\" INTEGER;");
        }
        if (oldVersion < 3) {
            SearchHistoryItemDao.createTable(db, true);
        }
        if (oldVersion < 2) {
            SubscriptionInfoDao.createTable(db, true);
        }
    }
}
