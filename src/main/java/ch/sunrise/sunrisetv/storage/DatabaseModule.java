/*
 * Provides the storage objects. It builds a DaoSession over the writable "sunrise-app.db" file,
 * wraps that session in a DownloadRepository and DownloadLocalDataSource to serve as the
 * DownloadStore, and creates a SessionManager from a Context.
 */
package ch.sunrise.sunrisetv.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import ch.sunrise.sunrisetv.prefs.session.SessionManager;
import ch.sunrise.sunrisetv.storage.contract.DownloadStore;
import ch.sunrise.sunrisetv.storage.database.DatabaseHelper;
import ch.sunrise.sunrisetv.storage.download.DownloadRepository;

import de.greenrobot.dao.query.QueryBuilder;

import greendao.DaoMaster;
import greendao.DaoSession;

public class DatabaseModule {
    public DatabaseModule() {
        // Turns off the query builder's static debug flags
        QueryBuilder.LOG_SQL = false;
        // These flags are static, so the setting holds for every QueryBuilder in the process once
        // any module is constructed.
        QueryBuilder.LOG_VALUES = false;
    }

    DaoSession provideDaoSession(Context context) {
        DatabaseHelper helper = new DatabaseHelper(context, "sunrise-app.db", null);
        // Opening for writing lets the helper create or upgrade the file first; this throws if the
        // database cannot be opened.
        SQLiteDatabase db = helper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    DownloadStore provideDataSource(DaoSession daoSession) {
        DownloadRepository dataSource = new DownloadRepository(daoSession);
        // The repository holds the session for queries, and the local data source converts between
        // entities and model objects on top of it.
        return new DownloadLocalDataSource(dataSource);
    }

    SessionManager provideSettingsStore(Context context) {
        return new SessionManager(context);
    }
}
