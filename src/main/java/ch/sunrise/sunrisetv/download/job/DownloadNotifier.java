/*
 * Builds and posts the download notifications. The ongoing notification starts as a generic
 * preparing notification. It is then replaced in place by progress notifications under
 * PROGRESS_NOTIFICATION_ID, which carry a cancel action when the broadcast is known. Finished and
 * failed downloads each get a dismissable notification keyed by broadcast ID. Every builder comes
 * from newBuilder, which on Android O and later ties it to the low-importance channel the
 * constructor registers.
 */
package ch.sunrise.sunrisetv.download.job;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.model.EpgDetail;
import ch.sunrise.sunrisetv.model.recording.DownloadState;

/**
 * Notifications of the Download2Go service: the ongoing notification of the foreground service with the progress of
 * the current download (and an action to cancel it), and one notification per finished or failed download.
 */
public class DownloadNotifier {

    /** ID of the ongoing notification; the service runs in the foreground with it. */
    static final int PROGRESS_NOTIFICATION_ID = 1;

    /**
     * Channel ID for every notification on Android O and later; the constructor creates the
     * channel before any builder uses it.
     */
    private static final String CHANNEL_ID = "downloads";

    private final Context context;
    private final NotificationManager notificationManager;

    public DownloadNotifier(Context context) {
        this.context = context;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; on older versions newBuilder builds
        // without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.download_notification_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    public Notification createDefaultNotification() {
        return newBuilder()
                .setContentTitle(context.getString(R.string.download_notification_channel))
                .setContentText(context.getString(R.string.download_notification_preparing))
                .setOngoing(true)
                .build();
    }

    public Notification createProgressNotification(EpgDetail epgDetail, int progress) {
        // Progress is shown out of 100, so callers pass a percentage. For example, 42 draws the
        // bar at 42 percent and fills 42 into the text resource. setOnlyAlertOnce keeps repeated
        // updates from sounding or vibrating again.
        Notification.Builder builder = newBuilder()
                .setContentTitle(getTitle(epgDetail))
                .setContentText(context.getString(R.string.download_notification_progress, progress))
                .setProgress(100, progress, false)
                .setOngoing(true)
                .setOnlyAlertOnce(true);
        // The cancel intent needs the broadcast ID, so without a detail the notification has no
        // action.
        if (epgDetail != null) {
            builder.addAction(new Notification.Action.Builder(null,
                    context.getString(R.string.download_notification_cancel),
                    DownloadJobService.createCancelIntent(context, epgDetail.getBroadcastId())).build());
        }
        return builder.build();
    }

    public void updateProgressNotification(EpgDetail epgDetail, int progress) {
        // Posting under the same ID replaces the current ongoing notification instead of adding
        // another one.
        notificationManager.notify(PROGRESS_NOTIFICATION_ID, createProgressNotification(epgDetail, progress));
    }

    public void showDownloadedNotification(EpgDetail epgDetail) {
        Notification notification = newBuilder()
                .setContentTitle(getTitle(epgDetail))
                .setContentText(context.getString(R.string.download_notification_finished))
                .setAutoCancel(true)
                .build();
        notificationManager.notify(getNotificationId(epgDetail), notification);
    }

    public void showFailedNotification(EpgDetail epgDetail, DownloadState state) {
        // Only a disk capacity failure gets the storage message. A null state or any other case
        // falls back to the generic failure text.
        int text = state != null && state.getCase() == DownloadState.Case.DOWNLOAD_FAILED_DISK_CAPACITY
                ? R.string.download_notification_failed_storage : R.string.download_notification_failed;
        Notification notification = newBuilder()
                .setContentTitle(getTitle(epgDetail))
                .setContentText(context.getString(text))
                .setAutoCancel(true)
                .build();
        notificationManager.notify(getNotificationId(epgDetail), notification);
    }

    private Notification.Builder newBuilder() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        return builder.setSmallIcon(R.drawable.icon_download);
    }

    private String getTitle(EpgDetail epgDetail) {
        // Falls back to the channel name string when there is no detail or the detail has no
        // title.
        return epgDetail != null && epgDetail.getTitle() != null
                ? epgDetail.getTitle() : context.getString(R.string.download_notification_channel);
    }

    private int getNotificationId(EpgDetail epgDetail) {
        // The broadcast ID is narrowed to int, and a later notify for the same broadcast replaces
        // its earlier notification. Without a detail the ID is PROGRESS_NOTIFICATION_ID + 1, which
        // is 2, so that branch cannot replace the ongoing notification.
        return epgDetail != null ? (int) epgDetail.getBroadcastId() : PROGRESS_NOTIFICATION_ID + 1;
    }
}
