/*
 * Robolectric shadows that make external storage, the UI mode and the download service behave more
 * like a device for the VOD tests, which register them through @Config. SystemDownloads runs each
 * enqueued download on its own thread, writes the bytes fetched over HTTP to the requested
 * destination, and reports the end by a broadcast posted to the main looper. Tests steer it
 * through two static fields: gate, which can hold a zip half-written, and lost, a path pattern
 * whose transfers fail.
 */
package com.quanora;

import static android.app.DownloadManager.*;

import android.app.DownloadManager;
import android.app.UiModeManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowUIModeManager;

/** The host's part of the VOD jobs under Robolectric: the platform's external storage, download service and UI mode. */
final class VodHost {

    private VodHost() {
    }

    /** The platform's Environment: a public directory is named, not created (Robolectric's creates it). */
    @Implements(Environment.class)
    public static class PlatformEnvironment extends ShadowEnvironment {
        @Implementation
        protected static File getExternalStoragePublicDirectory(String type) {
            // Asks the superclass for the root by passing null, then names the subdirectory
            // without creating it; e.g. "Movies" gives <root>/Movies.
            File root = ShadowEnvironment.getExternalStoragePublicDirectory(null);
            return type == null ? root : new File(root, type);
        }
    }

    /** The platform's UiModeManager: the current mode type is the configuration's (Robolectric's stays undefined). */
    @Implements(UiModeManager.class)
    public static class PlatformUiMode extends ShadowUIModeManager {
        @Implementation
        protected int getCurrentModeType() {
            // Masks the configuration's uiMode to its type bits, so a "television" qualifier
            // yields UI_MODE_TYPE_TELEVISION.
            return RuntimeEnvironment.getApplication().getResources().getConfiguration().uiMode & Configuration.UI_MODE_TYPE_MASK;
        }
    }

    /** The system's download service: fetches and writes the file (a zip waits half-way for the gate; a lost path fails). */
    @Implements(DownloadManager.class)
    public static class SystemDownloads extends ShadowDownloadManager {
        /**
         * A count of zero lets transfers pass; a test sets a count of one to hold zips
         * half-written until it counts down. Volatile, as transfer threads read it.
         */
        static volatile CountDownLatch gate = new CountDownLatch(0);
        /** The paths whose transfer fails, as when the connection drops. */
        static volatile String lost = "";

        @Implementation
        protected long enqueue(DownloadManager.Request request) {
            // The superclass assigns the id and records the request; the status is set to pending
            // before the thread starts, so a query right after enqueue already sees it.
            long id = super.enqueue(request);
            ShadowRequest r = Shadow.extract(request);
            update(r, STATUS_PENDING, -1, 0);
            new Thread(() -> transfer(id, r), "system-download-" + id).start();
            return id;
        }

        @Implementation // reads numeric columns with getInt, as the platform's cursor does
        protected Cursor query(DownloadManager.Query query) {
            return new CursorWrapper(super.query(query)) {
                @Override
                public int getInt(int column) {
                    // Numeric columns other than the status are read as long and narrowed to int.
                    return column == getColumnIndex(COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
                }
            };
        }

        private static void transfer(long id, ShadowRequest r) {
            try {
                if (r.getUri().getPath().matches(lost)) {
                    throw new IOException("connection lost");
                }
                byte[] data;
                try (InputStream in = new URL(r.getUri().toString()).openStream()) {
                    data = in.readAllBytes();
                }
                // A zip is written in two halves with the gate in between; e.g. 1000 bytes give
                // 500 written, status running at 500 of 1000, then the other 500 once the gate
                // opens. Other files are written whole, and the second write is empty.
                int half = r.getUri().getPath().endsWith(".zip") ? data.length / 2 : data.length;
                try (FileOutputStream out = new FileOutputStream(r.getDestination().getPath())) {
                    out.write(data, 0, half);
                    out.flush();
                    update(r, STATUS_RUNNING, data.length, half);
                    gate.await();
                    out.write(data, half, data.length - half);
                }
                update(r, STATUS_SUCCESSFUL, data.length, data.length);
            } catch (IOException | InterruptedException e) {
                // An IO failure or an interrupted wait marks the download failed with unknown
                // size, and the completion broadcast below is still sent.
                update(r, STATUS_FAILED, -1, 0);
            }
            // Posted to the main looper, so receivers run on the main thread after either success
            // or failure.
            new Handler(Looper.getMainLooper()).post(() -> RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(ACTION_DOWNLOAD_COMPLETE).putExtra(EXTRA_DOWNLOAD_ID, id)));
        }

        private static void update(ShadowRequest r, int status, long total, long done) {
            // Takes the lock on ShadowDownloadManager.class, so the three fields change as one
            // step for readers that take the same lock.
            synchronized (ShadowDownloadManager.class) {
                r.setStatus(status);
                r.setTotalSize(total);
                r.setBytesSoFar(done);
            }
        }
    }
}
