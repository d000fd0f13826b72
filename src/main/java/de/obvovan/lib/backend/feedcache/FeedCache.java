/*
 * Stores fetched feed bodies in a local SQLite database, keyed by the hash of their URL, behind
 * one process-wide instance. getInstance builds that instance once, and the constructor opens the
 * database through DatabaseHelper, which creates the fcache and icache tables. insertFeed adds
 * rows, loadFeed and getFeed read the first row for a URL and can stamp its access time,
 * updateFeed rewrites a row by id, and deleteFeed and clearAll remove rows. Every public instance
 * method is synchronized, so calls sharing the database, cursor and statement fields do not
 * interleave.
 */
package de.obvovan.lib.backend.feedcache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import de.obvovan.lib.log.Logger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FeedCache
{
  /**
   * Created lazily by getInstance and never replaced afterwards.
   */
  private static FeedCache instance;
  private Cursor cursor;
  private SQLiteDatabase database;
  private SQLiteStatement statement;

  /**
   * Opens version 5 of backend.db; if a writable handle cannot be obtained, it falls back to a
   * read-only one.
   */
  private FeedCache(Context context)
  {
    DatabaseHelper databaseHelper = new DatabaseHelper(context, "backend.db", null, 5);
    try
    {
      this.database = databaseHelper.getWritableDatabase();
      return;
    }
    catch (SQLiteException e)
    {
      this.database = databaseHelper.getReadableDatabase();
    }
  }

  /**
   * Passes the application context so the long-lived instance does not keep a short-lived context
   * such as an Activity alive.
   */
  public static synchronized FeedCache getInstance(Context context)
  {
    if (instance == null)
      instance = new FeedCache(context.getApplicationContext());
    return instance;
  }

  /**
   * Same as loadFeed with access marking on, so each read also updates the row's accessed column.
   */
  public synchronized CachedFeed getFeed(String pUrl)
  {
    return loadFeed(pUrl, true);
  }

  @Override
  protected void finalize()
    throws Throwable
  {
    if (this.database != null)
      this.database.close();
    super.finalize();
  }

  /**
   * Always adds a new row, even when one for the same URL already exists. Returns the new row id
   * from executeInsert, or -1 when pUrl is null.
   */
  public synchronized long insertFeed(String pUrl, String pContent, int pExpires, String pEtag, int pLastModified, int pContentLength, boolean pDlToGo, Date pDate)
  {
    long lastId = -1L;
    if (pUrl != null)
    {
      int urlhash = pUrl.hashCode();
      // bindString does not accept null, so a missing etag or missing content is stored as an
      // empty string.
      if (pEtag == null)
        pEtag= "";
      if (pContent == null)
        pContent= "";
      SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
      // SQLite sets requested to the local time of the insert, while accessed takes the caller's
      // pDate, formatted in the same yyyy-MM-dd HH:mm:ss form.
      statement = this.database.compileStatement("INSERT INTO fcache (id,urlhash,content,clength,expires,etag,lmodified,requested,accessed,dlToGo) VALUES (NULL,?,?,?,?,?,?,datetime('now', 'localtime'),?,?)");
      statement.bindLong(1, urlhash);
      statement.bindString(2, pContent);
      statement.bindLong(3, pContentLength);
      statement.bindLong(4, pExpires);
      statement.bindString(5, pEtag);
      statement.bindLong(6, pLastModified);
      statement.bindString(7, formatter.format(pDate));
      // SQLite has no boolean type, so the flag is stored as 1 or 0.
      statement.bindLong(8, pDlToGo? 1 : 0);
      lastId = statement.executeInsert();
      statement.clearBindings();
      // Releases the compiled statement; each insert compiles a fresh one.
      statement.releaseReference();
    }
    return lastId;
  }

  /**
   * Rewrites the content and cache headers of the row with id pLastId and sets requested to the
   * current device time; accessed and dlToGo are left as they were. An unknown id updates nothing,
   * and SQLite errors are logged, not thrown.
   */
  public synchronized void updateFeed(int pLastId, String pContent, int pExpires, String pEtag, int pLastModified, int pContentLength)
  {
    if (pEtag == null)
      pEtag= "";
    if (pContent == null)
      pContent= "";
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    ContentValues values = new ContentValues();
    values.put("content", pContent);
    values.put("clength", Integer.valueOf(pContentLength));
    values.put("expires", Integer.valueOf(pExpires));
    values.put("etag", pEtag);
    values.put("lmodified", Integer.valueOf(pLastModified));
    values.put("requested", formatter.format(new Date()));
    try
    {
      database.update("fcache", values, "id = " + pLastId, null);
      return;
    }
    catch (SQLiteException e)
    {
      Logger.error("Error while trying to update feed with ID: " + pLastId, e);
    }
  }

  /**
   * Matches rows whose urlhash equals pUrl.hashCode(), so distinct URLs with the same hash share
   * rows and only the first row returned is used. Returns null for a null URL, when nothing
   * matches, or on any exception, which is logged.
   */
  public synchronized CachedFeed loadFeed(String pUrl, boolean accessMarking)
  {
    CachedFeed feed = null;
    if (pUrl != null)
    {
      try
      {
        String urlHash = String.valueOf(pUrl.hashCode());
        cursor = database.rawQuery("SELECT id,content,clength,expires,etag,lmodified,requested,accessed FROM fcache WHERE urlhash=?", new String[] { urlHash });
        if (cursor.getCount() > 0)
        {
          cursor.moveToFirst();
          // The etag column goes into the FeedInfo url slot, which is what FeedInfo.getEtag
          // returns; requested becomes the request date.
          feed = new CachedFeed(cursor.getString(cursor.getColumnIndex("content")), cursor.getString(cursor.getColumnIndex("etag")), cursor.getInt(cursor.getColumnIndex("expires")), cursor.getInt(cursor.getColumnIndex("lmodified")), cursor.getString(cursor.getColumnIndex("requested")), cursor.getInt(cursor.getColumnIndex("clength")), cursor.getInt(cursor.getColumnIndex("id")));
          if (accessMarking)
          {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            ContentValues val = new ContentValues();
            val.put("accessed", formatter.format(new Date()));
            database.update("fcache", val, "id = " + feed.getId(), null);
          }
        }
        cursor.close();
      }
      catch (Exception e)
      {
        Logger.error("Error while getting a feed from the cache", e);
      }
    }
    return feed;
  }

  /**
   * Removes every row for the URL's hash and reports whether at least one was deleted; a null URL
   * or an SQLite error yields false.
   */
  public synchronized boolean deleteFeed(String pUrl)
  {
    int count = 0;
    if (pUrl != null)
    {
      try
      {
        String urlHash = String.valueOf(pUrl.hashCode());
        count = database.delete("fcache", "urlhash=?", new String[] { urlHash });
      }
      catch (SQLiteException e)
      {
        Logger.error("Error deleting Feed", e);
      }
    }
    return count > 0;
  }

  /**
   * Empties both tables and resets their autoincrement counters in sqlite_sequence, so new ids
   * start again at 1, then runs VACUUM to shrink the file. The statements run in order, so an
   * error skips the rest and is only logged.
   */
  public synchronized void clearAll()
  {
    try
    {
      database.execSQL("DELETE FROM fcache");
      database.execSQL("DELETE FROM icache");
      database.execSQL("DELETE FROM sqlite_sequence WHERE NAME='fcache'");
      database.execSQL("DELETE FROM sqlite_sequence WHERE NAME='icache'");
      database.execSQL("VACUUM");
    }
    catch (SQLException e)
    {
      Logger.warn("Error while trying to delete All tables", e);
    }
  }

  /**
   * Creates the schema on first open; each table gets an index on urlhash to serve the hash
   * lookups.
   */
  public class DatabaseHelper extends SQLiteOpenHelper
  {
    public DatabaseHelper(Context pContext, String pName, SQLiteDatabase.CursorFactory pFactory, int pVersion)
    {
      super(pContext, pName, pFactory, pVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase pDatabase)
    {
      pDatabase.execSQL("create table fcache (id integer primary key autoincrement, urlhash integer, content TEXT, clength integer, expires integer, etag TEXT, lmodified integer, requested date, accessed date, dlToGo integer);");
      pDatabase.execSQL("CREATE INDEX ifcache ON fcache(urlhash)");
      pDatabase.execSQL("create table icache (id integer primary key autoincrement, urlhash integer, expires integer, etag TEXT, lmodified integer, requested date);");
      pDatabase.execSQL("CREATE INDEX iicache ON icache(urlhash)");
    }

    /**
     * An upgrade from any older version drops both tables and recreates them empty, which discards
     * all cached rows.
     */
    @Override
    public void onUpgrade(SQLiteDatabase pDatabase, int oldVersion, int newVersion)
    {
      pDatabase.execSQL("DROP TABLE IF EXISTS fcache");
      pDatabase.execSQL("DROP TABLE IF EXISTS icache");
      onCreate(pDatabase);
    }
  }
}
