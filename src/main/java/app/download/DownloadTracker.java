package app.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.File;

/**
 * Tracks download changes and notifies the listeners of those actions.
 */
public class DownloadTracker {
    private Context context;
    private Long downloadId;
    private BroadcastReceiver clickReceiver;
    private BroadcastReceiver completeReceiver;
    private String url;
    private DownloadManager downloadManager;
    private ProgressListener progressListener;
    private long mediaType;

    /**
     * Instantiates a new Download tracker object.
     *
     * @param context   the context
     * @param mediaType the media type (1 - video)
     * @param url       the url opened by {@link #openUrl()}
     */
    public DownloadTracker(Context context, int mediaType, String url) {
        this.context = context;
        this.mediaType = mediaType;
        this.url = url;

        this.downloadManager = (DownloadManager)this.context.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Enqueue a new request.
     *
     * @param request the download request
     */
    public void enqueue(DownloadManager.Request request) {
		request.setNotificationVisibility(0);
        this.downloadId = this.downloadManager.enqueue(request);

        IntentFilter clickFilter = new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        this.clickReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                long[] referenceId = intent.getLongArrayExtra(
                        DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
                for (long id : referenceId)
                    if (id == downloadId)
                    {
                        openUrl();
                    }
            }
        };
        this.context.registerReceiver(this.clickReceiver, clickFilter);

        // Register receiver notified when the download completes.
        IntentFilter completeFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        this.completeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                long reference = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                if ((downloadId == reference)) {
                    try {
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(reference);
                        Cursor cur = downloadManager.query(query);
                        cur.moveToFirst();

                        int columnIndex = cur.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        switch (cur.getInt(columnIndex)) {
                            case DownloadManager.STATUS_FAILED:
                                progressListener.onProgress(-1, 6, downloadId);
                                break;
                            case DownloadManager.STATUS_PAUSED:
                                break;
                            case DownloadManager.STATUS_PENDING:
                                break;
                            case DownloadManager.STATUS_RUNNING:
                                break;
                            case DownloadManager.STATUS_SUCCESSFUL: {
                                unregisterReceivers();

                                // video
                                if (mediaType == 1) {
                                    progressListener.onProgress(100, 2, downloadId);
                                }
                                break;
                            }
                        }
                    } catch (Exception e) {
                        Log.e("myLog", "DownloadToGoDownloadManager - receiverDownloadComplete Exception catched: " + e);
                    }
                }
            }
        };
        this.context.registerReceiver(this.completeReceiver, completeFilter);

        if(this.mediaType == 1) {
            Log.i("--->", "####DonwloadProgress");
            this.startPolling();
        }
    }

    public void startPolling() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Boolean download = true;
                while (download) {
                    try {
                        // Query the DownloadManager for information regarding this download
                        DownloadManager.Query query = new DownloadManager.Query();
                        query.setFilterById(downloadId);
                        Cursor cur = downloadManager.query(query);
                        cur.moveToFirst();

                        // Get information regarding this download and calculate the download percentage
                        int bytes_downloaded = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        int bytes_total = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        int status = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS));

                        // If the download has finished successfully, report completion and stop polling
                        if (status == DownloadManager.STATUS_SUCCESSFUL) {
                            download = false;
                            progressListener.onProgress(100, 2, downloadId);
                        } else if (status == DownloadManager.STATUS_FAILED) {
                            download = false;
                        } else {
                            // Otherwise, report the current percentage to the listener
                            int dl_progress = (int) ((bytes_downloaded * 100L) / bytes_total);
                            progressListener.onProgress(dl_progress, download ? 1 : 2, downloadId);
                        }
                        cur.close();
                    } catch (Exception e) {
                        // If an error occurs the polling will stop
                        Log.e("myLog", "DownloadToGoDownloadManager - downloadProgress - Exception: " + e.getMessage());
                        download = false;
                    }
                }
            }
        }).start();
    }

    /**
     * Whether the enqueued download is still pending or running.
     *
     * @return false once it has ended, failed or paused, or if nothing was enqueued
     */
    public boolean isRunning() {
        if (this.downloadId == null) {
            return false;
        }
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(this.downloadId);
        Cursor cur = this.downloadManager.query(query);
        try {
            return cur.moveToFirst() && (cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_STATUS))
                    & (DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING)) != 0;
        } finally {
            cur.close();
        }
    }

    /**
     * Unregisters the receivers and opens the url.
     *
     */
    public void openUrl() {
        unregisterReceivers();

        // Simulate web click
        Uri webpage = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
        intent.putExtra("URL_CALLED", "");
        this.context.startActivity(intent);

    }

    /**
     * Unregister notification receivers.
     *
     */
    public void unregisterReceivers() {
        if(this.completeReceiver != null) {
            this.context.unregisterReceiver(this.completeReceiver);
        }

        if(this.clickReceiver != null) {
            this.context.unregisterReceiver(this.clickReceiver);
        }
    }

    /*
     * Removes a running download and deletes its directory
     */

    public static void removeRunningDownload(Context context) {
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterByStatus(DownloadManager.STATUS_RUNNING);

        DownloadManager dm = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor cur = dm.query(query);
        try {
            if (cur.moveToFirst())
            {
                File f = new File(Uri.parse(cur.getString(cur.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
                Integer dId = cur.getInt(cur.getColumnIndex(DownloadManager.COLUMN_ID));
                int ret = dm.remove(dId);
                if (ret > 0) {
					MovieDownloader.deleteRecursively(f.getParentFile());
                }
            }
        } finally {
            cur.close();
        }
    }

    /**
     * Instantiates a new DownloadTracker object for an existing download.
     *
     * @param context    the context
     * @param downloadId the download id
     * @param mediaType  the media type (1 - video)
     */
    public DownloadTracker(Context context, long downloadId, int mediaType) {
        this(context, mediaType, "");
        this.downloadId = downloadId;
    }

    /**
     * Cancel ongoing download.
     *
     * @return true when the download is successfully removed
     */
    public Boolean cancelDownload() {
        Boolean result = (this.downloadManager.remove(this.downloadId) > 0);

        if(result) {
            // Remove broadcast receivers
            this.unregisterReceivers();
        }

        return result;
    }

    /**
     * Sets progress listener.
     *
     * @param pl the pl
     */
    public void setProgressListener(ProgressListener pl) {
        this.progressListener = pl;
    }

    public static boolean hasRunningDownload(Context context) {
        DownloadManager.Query downloadQuery = new DownloadManager.Query();
        downloadQuery.setFilterByStatus(DownloadManager.STATUS_RUNNING);
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        return (downloadManager.query(downloadQuery).getCount() != 0);
    }
}
