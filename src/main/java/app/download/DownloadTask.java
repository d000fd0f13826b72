/*
 * Wraps one Android DownloadManager transfer of a video (mediaType 1) or an image (mediaType 2)
 * into a file in public external storage. download() first looks in the target folder for .tmp,
 * .zip or .mpd files, and it enqueues through a DownloadTracker only when none is found. For
 * videos, an internal progress listener fetches a license once progress passes 1. On status 2 it
 * removes the matching .tmp file, queues a toast and posts a notification, and it forwards every
 * update to the listener given to setProgressListener. Both constructors run initialize, which
 * sets the context, tracker and destination file that every other method relies on.
 */
package app.download;

import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import app.R;
import app.device.AppHelper;

import java.io.File;

/**
 * Download manager helper class.
 *
 * */
public class DownloadTask {

    private Context context;

    // 1 - Video, 2 - Image
    private int mediaType;
    private File destinationFile;
    private String message;
    private Uri uri;
    private String fileName;
    private String directory;

    private DownloadTracker downloadTracker;

    /**
     * Set on the first video update with progress above 1, so the license fetch in startDownload's
     * listener runs at most once per task.
     */
    private Boolean started = false;
    private String movieCode;

    /**
     * Used as the notification id and appended to the movies path for the license folder; with the
     * eight-argument constructor it stays 0, token stays null and userId stays 0.
     */
    private int notificationId;
    private String token;
    private int userId;

    /**
     * Stores the notification, token and user values before initialize, which never touches them,
     * so they survive the shared setup.
     */
    public DownloadTask(Context context, String uri, int mediaType, String directory,
                        String fileName, String coverUrl, String defaultUrl, int notificationId,
                        String movieCode, String token, int userId) {
        this.notificationId = notificationId;
        this.token = token;
        this.userId = userId;
        initialize(context, uri, mediaType, directory, fileName, coverUrl, defaultUrl, movieCode);
    }

    /**
     * Returns true when the destination's parent folder holds any file that ExtensionFileFilter
     * accepts for ".mpd"; returns false when that folder is not a directory.
     */
    private Boolean hasMpdFile() {
        Boolean hasMpd = false;
        if (this.destinationFile.getParentFile().isDirectory()) {
            File[] files = this.destinationFile.getParentFile()
                    .listFiles(new ExtensionFileFilter(".mpd"));
            if (files.length > 0) {
                hasMpd = true;
            }
        }

        return hasMpd;
    }

    /**
     * Same check for ".tmp". MovieDownloader's progress listener writes such a file while a movie
     * transfers, so finding one means a download is under way.
     */
    private Boolean hasTmpFile() {
        Boolean hasTmp = false;
        if (this.destinationFile.getParentFile().isDirectory()) {
            File[] files = this.destinationFile.getParentFile()
                    .listFiles(new ExtensionFileFilter(".tmp"));
            if (files.length > 0) {
                hasTmp = true;
            }
        }

        return hasTmp;
    }

    /**
     * Same check for ".zip", the file name MovieDownloader gives a movie download.
     */
    private Boolean hasZipFile() {
        Boolean hasZip = false;
        if (this.destinationFile.getParentFile().isDirectory()) {
            File[] files = this.destinationFile.getParentFile()
                    .listFiles(new ExtensionFileFilter(".zip"));
            if (files.length > 0) {
                hasZip = true;
            }
        }

        return hasZip;
    }

    private void deleteTmpFile() {
        // Derives the temp path from the destination, so ".../42/42.zip" becomes ".../42/42.tmp",
        // the status file MovieDownloader writes. Every ".zip" in the path is replaced, and a
        // missing file only makes delete return false.
        String tmpPath = this.destinationFile.getAbsolutePath().replace(".zip", ".tmp");
        File tmpFile = new File(tmpPath);
        tmpFile.delete();
    }

    /**
     * Gets destination file.
     *
     * @return the destination file
     */
    public File getDestinationFile() {
        return this.destinationFile;
    }

    /**
     * Whether the download is still pending or running.
     *
     * @return the tracker's answer
     */
    public boolean isRunning() {
        // False before enqueue, because the tracker has no download id yet; afterwards true only
        // while DownloadManager reports the download as pending or running.
        return this.downloadTracker.isRunning();
    }

    /**
     * Shows UI notification when the download process ends.
     *
     */
    public void showNotification() {
        Notification.Builder builder = new Notification.Builder(this.context);
        builder.setAutoCancel(true);

        // Tapping the notification opens the app's library screen through AppHelper's deep-link
        // scheme; FLAG_ONE_SHOT lets the pending intent fire once.
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(AppHelper.getDeepLinkScheme(this.context) + "://library/library"));
        builder.setContentIntent(PendingIntent.getActivity(this.context, 0, intent, PendingIntent.FLAG_ONE_SHOT));

        builder.setSmallIcon(R.drawable.hollystarnotif);
        builder.setContentTitle(context.getString(R.string.download_end_without_title));
        // message holds the title passed to startDownload, or an empty string before that call.
        builder.setContentText(this.message);

        NotificationManager notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Because notificationId is reused, a second notify for the same task replaces the earlier
        // notification instead of adding another.
        notificationManager.notify(notificationId, builder.build());
    }

    private void initialize(Context context, String uri, int mediaType, String directory,
                            String fileName, String coverUrl, String defaultUrl, String movieCode) {
        this.context = context;
        this.movieCode = movieCode;
        this.message = "";
        this.mediaType = mediaType;

        // defaultUrl becomes the URL that the tracker opens in openUrl.
        this.downloadTracker = new DownloadTracker(this.context, this.mediaType, defaultUrl);
        this.uri = Uri.parse(uri);

        this.fileName = fileName;
        this.directory = directory;
        // For example, directory "D" and fileName "42.zip" give the public path D/42.zip; the
        // has*File checks then look in D.
        this.destinationFile = Environment.getExternalStoragePublicDirectory(directory + "/" + fileName);
        this.started = false;
    }

    private void startDownload(String title, String coverUrl) {
        this.message = title;

        // Create a request for the download manager
        DownloadManager.Request request = new DownloadManager.Request(this.uri);
        // Only types 1 and 2 set a title and a description; any other value enqueues the request
        // with neither.
        if (this.mediaType == 1) {
            // Video
            request
                    .setDescription(this.context.getString(R.string.download_downloading))
                    .setTitle(title);

            request.setVisibleInDownloadsUi(true);
            request.setNotificationVisibility(1);
        } else if (this.mediaType == 2) {
            // Image
            request
                    .setDescription(this.context.getString(R.string.download_downloading))
                    .setTitle("Image " + title);
        }

        // Both branches set the same destination; mkdirs first creates the missing public folder
        // so DownloadManager can write into it.
        File direction = Environment.getExternalStoragePublicDirectory(this.directory);
        // create the directory if it does not exist yet
        if (direction.isDirectory()) {
            request.setDestinationUri(Uri.fromFile(this.destinationFile));
        } else {
            direction.mkdirs();
            request.setDestinationUri(Uri.fromFile(this.destinationFile));
        }

        // Create a progress listener for the download
        ProgressListener progresslistener = new ProgressListener() {
            @Override
            public void onProgress(int progress, int status, long downloadReference) {

                // The license goes into the movies path plus notificationId, which is the movie
                // folder when MovieDownloader passes the movie id here. A failure is only logged
                // and started stays true, so the fetch is not repeated.
                if (!started && mediaType == 1 && progress > 1) {
                    started = true;

                    LicenseFetcher licenseFetcher = new LicenseFetcher(context, movieCode, notificationId, token, userId);
                    try {
                        String directory = AppHelper.getMoviesPath(context) + notificationId;
                        licenseFetcher.fetchLicense(directory);
                    } catch (Exception e) {
                        Log.e("myLog", e.getMessage());
                    }

                }

                // status 2: download finished
                if (mediaType == 1 && status == 2) {
                    // delete tmp file
                    deleteTmpFile();

                    (new ToastTask(context)).execute(String.format(context.getString(R.string.download_end), title));
                    showNotification();
                }

                // This refers to the field set through setProgressListener, not the local
                // progresslistener. The tracker calls this from its polling thread or from a
                // broadcast receiver, so the forwarded callback runs on that thread.
                if (progressListener != null) {
                    progressListener.onProgress(progress, status, downloadReference);
                }
            }
        };

        // Start downloading
        this.downloadTracker.setProgressListener(progresslistener);
        // enqueue starts the transfer and registers the click and completion receivers; for videos
        // it also starts the polling that feeds the listener above.
        this.downloadTracker.enqueue(request);

        // For a video, the calling thread spins until the file appears or the download is no
        // longer pending or running. openUrl then unregisters both receivers and opens defaultUrl,
        // so from that point completion arrives only through polling.
        if (this.mediaType == 1) {
            Toast.makeText(this.context, String.format(this.context.getString(R.string.download_start), title),
                    Toast.LENGTH_LONG).show();
            // wait until the destination file exists, or the download stopped without it
            while (!this.destinationFile.exists() && this.downloadTracker.isRunning()) {
                Log.i("-->", "### Video");
            }
            this.downloadTracker.openUrl();
        }
    }

    /**
     * Instantiates a new Download task.
     *
     * @param context       the context
     * @param uri           uri to download
     * @param mediaType     the media type
     * @param directory     the directory
     * @param fileName      the file name
     * @param coverUrl      the cover url
     * @param defaultUrl    the default url
     * @param movieCode     the movie code
     */
    public DownloadTask(Context context, String uri, int mediaType, String directory,
                        String fileName, String coverUrl, String defaultUrl, String movieCode) {
        // Leaves notificationId and userId at 0 and token at null; MovieDownloader uses this
        // constructor for the cover image.
        this.initialize(context, uri, mediaType, directory, fileName, coverUrl, defaultUrl, movieCode);
    }

    /**
     * Download without title.
     */
    public void downloadWithoutTitle() {
        // With an empty title, an image request gets the title "Image ".
        this.download("", "");
    }

    /**
     * Download.
     *
     * @param title    the title
     * @param coverUrl the cover url
     */
    public void download(String title, String coverUrl) {

        // The .tmp check comes first, so a folder holding both a .tmp and a .zip reports a running
        // download rather than an existing file. The download starts only when none of the three
        // file types is present.
        if (this.hasTmpFile()) {
            Toast.makeText(this.context, this.context.getString(R.string.download_downloading),
                    Toast.LENGTH_LONG).show();
        } else if (this.hasZipFile() || this.hasMpdFile()) {
            Toast.makeText(this.context, this.context.getString(R.string.download_title_file_exists),
                    Toast.LENGTH_LONG).show();
        } else {
            this.startDownload(title, coverUrl);
        }
    }

    /**
     * Listener notified of the download progress.
     */
    private ProgressListener progressListener;

    /**
     * Sets the progress listener
     *
     * @param pl a previous created progress listener
     */
    public void setProgressListener(ProgressListener pl) {
        // Replaces any earlier listener. It may be set after download, because the internal
        // listener reads this field on every update.
        this.progressListener = pl;
    }
}
