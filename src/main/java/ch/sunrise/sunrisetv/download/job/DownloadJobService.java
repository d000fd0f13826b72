/*
 * Foreground service that downloads one broadcast stream at a time and queues further jobs in
 * pendingJobs. Requests arrive as start intents built by the static helpers with EXTRA_COMMAND 1
 * (schedule a job), 2 (cancel by broadcast id) or 3 (resume downloads stored as pending). Bound
 * clients read progress from stateSubject through DownloadJobBinder. For the running job,
 * startDownloader2 fetches a tokenized URL, starts currentTask and samples its latest state every
 * 1200 ms. Each sample updates the notification and the relay, each raw state is persisted, and a
 * finished or failed state makes cleanUpJob2 start the next queued job or stop the service.
 */
package ch.sunrise.sunrisetv.download.job;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.jakewharton.rxrelay.BehaviorRelay;

import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerRepository;
import ch.sunrise.sunrisetv.download.StreamDownloadTask;
import ch.sunrise.sunrisetv.download.DownloadManager2;
import ch.sunrise.sunrisetv.download.storage.DownloadRepository;
import ch.sunrise.sunrisetv.model.EpgDetail;
import ch.sunrise.sunrisetv.model.recording.BroadcastDownloadInfo;
import ch.sunrise.sunrisetv.model.recording.Download;
import ch.sunrise.sunrisetv.model.recording.DownloadDependency;
import ch.sunrise.sunrisetv.model.recording.DownloadState;
import ch.sunrise.sunrisetv.model.thinkanalytics.Stream;
import ch.sunrise.sunrisetv.prefs.CrashReporter;
import ch.sunrise.sunrisetv.storage.DownloadSettings;
import ch.sunrise.sunrisetv.storage.contract.DownloadStore;

import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloader;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderInitParam;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderOpenParam;

import java.util.EnumSet;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class DownloadJobService extends Service {

    /**
     * Bundle key under which startDownload2 stores the serialized job and onStartCommand reads it
     * back.
     */
    public static String EXTRA_DOWNLOAD_JOB = "ch.sunrise.sunrisetv.EXTRA_DOWNLOAD_JOB";
    private static final String TAG = DownloadJobService.class.getSimpleName();

    /**
     * These dependencies are assigned by the members injector during onCreate, which is why they
     * are package-private.
     */
    DownloadRepository downloadRepository;
    NetStreamIdentityBrokerRepository identityBrokerRepository;
    VOOSMPStreamingDownloader downloader;
    VOOSMPStreamingDownloaderOpenParam openParam;
    VOOSMPStreamingDownloaderInitParam initParam;
    DownloadSettings settings;
    DownloadStore broadcastRepository;
    DownloadNotifier notifier;

    /**
     * FIFO queue of jobs waiting while currentTask runs; it is changed by the synchronized methods
     * and by onDestroy.
     */
    private final List<DownloadJob> pendingJobs = new LinkedList<>();
    /**
     * Shared by every binder; it keeps the latest state, so late subscribers get it at once.
     */
    private BehaviorRelay<DownloadState> stateSubject = BehaviorRelay.create();
    /**
     * The single active download, or null when idle; scheduleJob2 queues new jobs while it reports
     * running.
     */
    private DownloadManager2 currentTask;
    /**
     * Holds the current job's sampling and connectivity subscriptions; it is cleared when a job
     * starts or ends.
     */
    private CompositeSubscription subscriptions;
    /**
     * Subscription to the repository's pending downloads; each resumePendingDownloads call
     * replaces it.
     */
    private Subscription stateSubscription;

    /**
     * Turns the tokenized-URL response into the task's state stream. An unsuccessful response
     * becomes a single DOWNLOAD_FAILED state with progress 0 and no location instead of an error.
     * It reads currentTask only when the response arrives, so startDownloader2 must assign the
     * task before subscribing.
     */
    private Func1<Response<Stream>, Observable<DownloadState>> mapStreamResponse(final DownloadJob job) {
        Log.d(TAG, "startDownload() called with: job = [" + job.getBroadcastId() + "]");
        return response -> {
            if (response.isSuccessful()) {
                return currentTask.startDownload(response.body());
            } else {
                return Observable.just(new DownloadState(job.getBroadcastId(), null, 0, DownloadState.Case.DOWNLOAD_FAILED, DownloadDependency.NONE));
            }
        };
    }

    private void startDownloader2(final DownloadJob job) {
        EpgDetail epgDetail = broadcastRepository.findEpgDetail(job.getBroadcastId());

        // Notification id 1 is used for every foreground call in this service, so this replaces
        // the earlier notification rather than adding another.
        startForeground(1, notifier.createProgressNotification(epgDetail, 0));

        Log.d(TAG, "startDownloader() called with: job = [" + job.getBroadcastId() + "]");
        currentTask = new StreamDownloadTask(downloader, job.getBroadcastId(), job.getDownloadQuality(), initParam, openParam);
        // Drops the previous job's sampling and connectivity watchers before the new ones are
        // added.
        subscriptions.clear();

        // publish().refCount() shares the chain, and onErrorReturn turns any error into a terminal
        // DOWNLOAD_FAILED state. Each state is persisted before sampling sees it.
        Observable<DownloadState> stateStream = identityBrokerRepository.getTokenizedStreamUrl(job.getDownloadUrl())
                .doOnNext(response -> {
                    if (response.isSuccessful()) {
                        handleConnectionChange();
                    }
                })
                .flatMap(mapStreamResponse(job))
                .publish()
                .refCount()
                .onErrorReturn(mapDownloadError(job))
                .doOnNext(saveDownloadState());

        // Ticks every 1200 ms on the io scheduler and pairs each tick with the newest state; ticks
        // before the first state are dropped. Notifications and the relay therefore update at most
        // once per tick: states at 100, 300 and 900 ms all collapse into the 1200 ms emission
        // carrying the 900 ms state.
        Subscription subscription = Observable.interval(1200L, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .withLatestFrom(stateStream, onDownloadStateChanged())
                .subscribe((Action1<DownloadState>) stateSubject);

        subscriptions.add(subscription);
    }

    /**
     * Restarts from stored data by dropping the current observation, queue and task. It then
     * schedules every stored download whose case is PENDING, DOWNLOADING or DOWNLOADABLE, using
     * the quality currently in settings. The first one starts, and later ones queue behind it
     * while it runs.
     */
    private synchronized void resumePendingDownloads() {
        startForeground(1, notifier.createDefaultNotification());

        if (stateSubscription != null) {
            stateSubscription.unsubscribe();
        }
        pendingJobs.clear();

        if (currentTask != null) {
            currentTask.stop();
            currentTask = null;
        }

        stateSubscription = downloadRepository.observePendingDownloads()
                .flatMap(pair -> {
                    BroadcastDownloadInfo info = (BroadcastDownloadInfo) pair.first;
                    Boolean hasToGo = (Boolean) pair.second;

                    // A pair missing either value yields null, which the filter below removes.
                    if (info != null && hasToGo != null) {
                        Download download = broadcastRepository.findDownload(info.getBroadcastId());
                        return Observable.just(download);
                    } else {
                        return Observable.just((Download)null);
                    }
                })
                .filter(download -> download != null && EnumSet.of(DownloadState.Case.PENDING, DownloadState.Case.DOWNLOADING,
                        DownloadState.Case.DOWNLOADABLE).contains(download.getCase()))
                .observeOn(Schedulers.io())
                .subscribe(new Subscriber<Download>() {
                    @Override
                    public void onNext(Download download) {
                        // Quality comes from the current settings, not from the quality the
                        // download was first requested with.
                        DownloadJob downloadJob = new DownloadJob(download.getBroadcastId(), download.getDownloadUrl(), settings.getDownloadQuality());
                        scheduleJob2(downloadJob);
                    }

                    @Override public void onCompleted() {
                        // The service stops only if the repository stream ended with nothing
                        // running or queued.
                        if (currentTask == null && pendingJobs.isEmpty()) {
                            stopForeground(true);
                            stopSelf();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error is logged as non-fatal, and the service leaves the foreground
                        // and stops.
                        CrashReporter.logNonFatal(TAG, e);
                        stopForeground(true);
                        stopSelf();
                    }
                });
    }

    /**
     * Persists each raw state as a Download carrying its case and file path. This happens only for
     * broadcasts that still have an EPG detail stored; states for other ids are skipped.
     */
    private Action1<DownloadState> saveDownloadState() {
        return state -> {
            Log.d(TAG, "onNext: " + state.toString());
            Download download = new Download(state.getDownloadId(), state.getCase());
            download.setFilePath(state.getDownloadLocation());

            EpgDetail epgDetail = broadcastRepository.findEpgDetail(state.getDownloadId());
            if (epgDetail != null) {
                broadcastRepository.updateDownload(download);
            }
        };
    }

    /**
     * Each bind gets a new binder, but all of them wrap the same relay, so every client sees one
     * state stream.
     */
    @Override public IBinder onBind(Intent intent) {
        return new DownloadJobBinder(stateSubject);
    }

    @Override public void onCreate() {
        // Injection must run before any command is handled because it sets every dependency field.
        // The composite is created here because startDownloader2 and handleConnectionChange add to
        // it.
        SunriseTvApplication.getAppComponent().inject(this);
        subscriptions = new CompositeSubscription();
    }

    /**
     * Stops the running task and unsubscribes everything; the composite is unsubscribed rather
     * than cleared, so anything added later is unsubscribed immediately.
     */
    @Override public void onDestroy() {
        Log.d(TAG, "stopped service and " + pendingJobs.size() + " active downloads");
        stopForeground(true);
        pendingJobs.clear();
        if (currentTask != null) {
            currentTask.stop();
        }
        subscriptions.unsubscribe();
        if (stateSubscription != null) {
            stateSubscription.unsubscribe();
        }
    }

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand begin");

        // A null intent leads to resumePendingDownloads, and a missing command reads as -1, which
        // matches no case.
        if (intent != null) {
            int command = intent.getExtras().getInt("EXTRA_COMMAND", -1);

            switch (command) {
                case 1:
                    DownloadJob downloadJob = (DownloadJob) intent.getExtras().getSerializable(EXTRA_DOWNLOAD_JOB);
                    if (downloadJob != null) {
                        scheduleJob2(downloadJob);
                    }
                    break;
                case 2:
                    // Cancel requests also arrive through startForegroundService, so the service
                    // enters the foreground here before doing the work.
                    startForeground(1, notifier.createDefaultNotification());
                    long broadcastId = intent.getLongExtra("ch.sunrise.sunrisetv.EXTRA_BROADCAST_ID", -1L);
                    stopDownload(broadcastId);
                    break;
                case 3:
                    resumePendingDownloads();
                    break;
            }
        } else {
            resumePendingDownloads();
        }

        // START_NOT_STICKY: after the system kills the service, it is not recreated unless start
        // commands are pending.
        return Service.START_NOT_STICKY;
    }

    /**
     * Builds a service PendingIntent carrying command 2. With request code 0 and
     * FLAG_CANCEL_CURRENT, each call cancels the previous intent, so only the latest broadcast id
     * stays valid.
     */
    public static PendingIntent createCancelIntent(Context context, long broadcastId) {
        Intent intent = new Intent(context, DownloadJobService.class);
        intent.putExtra("ch.sunrise.sunrisetv.EXTRA_BROADCAST_ID", broadcastId);
        intent.putExtra("EXTRA_COMMAND", 2);

        return PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Pairs a tick (the first argument, unused despite its name) with the latest state and updates
     * the notifications. DOWNLOADED and both failure cases end the job through cleanUpJob2; other
     * cases pass through untouched. The state is returned unchanged so it still reaches the relay.
     */
    private Func2<Long, DownloadState, DownloadState> onDownloadStateChanged() {
        return (broadcastId, state) -> {
            EpgDetail epgDetail = broadcastRepository.findEpgDetail(state.getDownloadId());

            switch (state.getCase()) {
                case DOWNLOADED:
                    notifier.showDownloadedNotification(epgDetail);
                    cleanUpJob2();
                    break;

                case DOWNLOADING:
                    notifier.updateProgressNotification(epgDetail, state.getProgress());
                    break;

                case DOWNLOAD_FAILED:
                case DOWNLOAD_FAILED_DISK_CAPACITY:
                    notifier.showFailedNotification(epgDetail, state);
                    cleanUpJob2();
                    break;
            }

            return state;
        };
    }

    /**
     * Sends command 3 so the service rebuilds its queue from the repository.
     */
    public static void restoreDownloads(Context context) {
        Intent serviceIntent = new Intent(context, DownloadJobService.class);
        serviceIntent.putExtra("EXTRA_COMMAND", 3);

        ContextCompat.startForegroundService(context, serviceIntent);
    }

    /**
     * If nothing is running, the job starts at once and replaces currentTask; otherwise it waits
     * at the end of pendingJobs.
     */
    private synchronized void scheduleJob2(DownloadJob job) {
        Log.d(TAG, "scheduleJob() called with: job = [" + job.getBroadcastId() + "]");
        if (currentTask != null && currentTask.isRunning()) {
            pendingJobs.add(job);
            Log.d(TAG, "Adding job = [" + job.getBroadcastId() + "] to Queue, " + pendingJobs.size());
        } else {
            startDownloader2(job);
        }
    }

    /**
     * Packs the job and command 1 into one Bundle, which works because DownloadJob is
     * Serializable.
     */
    public static void startDownload2(Context context, DownloadJob job) {
        Intent serviceIntent = new Intent(context, DownloadJobService.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_DOWNLOAD_JOB, job);
        bundle.putInt("EXTRA_COMMAND", 1);
        serviceIntent.putExtras(bundle);

        ContextCompat.startForegroundService(context, serviceIntent);
    }

    /**
     * Ends the current job by cancelling its sampling and connectivity subscriptions and dropping
     * the task and the foreground notification. It then starts the oldest queued job, or stops the
     * service when the queue is empty.
     */
    private synchronized void cleanUpJob2() {
        Log.d(TAG, "cleanUpJob() called with Queue size: " + pendingJobs.size());
        subscriptions.clear();
        currentTask = null;
        stopForeground(true);

        if (!pendingJobs.isEmpty()) {
            DownloadJob job = pendingJobs.get(0);
            pendingJobs.remove(0);
            scheduleJob2(job);
        } else {
            stopSelf();
        }
    }

    /**
     * Sends the same command 2 as createCancelIntent, but directly instead of through a
     * notification.
     */
    public static void cancelDownload(Context context, long broadcastId) {
        Intent serviceIntent = new Intent(context, DownloadJobService.class);
        serviceIntent.putExtra("ch.sunrise.sunrisetv.EXTRA_BROADCAST_ID", broadcastId);
        serviceIntent.putExtra("EXTRA_COMMAND", 2);

        ContextCompat.startForegroundService(context, serviceIntent);
    }



    /**
     * Called for each successful URL response to watch connectivity. A running task is paused on a
     * non-Wi-Fi connection while the to-go setting is off. A paused task resumes once the to-go
     * setting is on or Wi-Fi returns. Example: with to-go off, switching to mobile data pauses the
     * download and switching back to Wi-Fi resumes it.
     */
    private void handleConnectionChange() {
        subscriptions.add(com.github.pwittchen.reactivenetwork.library.ReactiveNetwork.observeNetworkConnectivity(getApplicationContext())
                .observeOn(Schedulers.io())
                .subscribe((Action1<com.github.pwittchen.reactivenetwork.library.Connectivity>) connectivityStatus -> {
                    boolean isWifi = connectivityStatus.getType() == 1;

                    if(currentTask != null && currentTask.isRunning()) {
                        if (!settings.isDownloadToGoEnabled() && !isWifi) {
                            currentTask.pause();
                        }
                    } else {
                        if(currentTask != null && DownloadState.Case.DOWNLOAD_PAUSED == currentTask.getState().getCase()
                                && (settings.isDownloadToGoEnabled() || isWifi)) {
                            currentTask.resume();
                        }
                    }
                }));
    }

    /**
     * Logs the error as non-fatal and emits a DOWNLOAD_FAILED state for the job. The stream then
     * ends through the normal failure path instead of with an error.
     */
    private Func1<Throwable, DownloadState> mapDownloadError(final DownloadJob downloadJob) {
        return error -> {
            CrashReporter.logNonFatal(TAG, error);

            return new DownloadState(downloadJob.getBroadcastId(), null, 0, DownloadState.Case.DOWNLOAD_FAILED, DownloadDependency.NONE);
        };
    }

    /**
     * Stops the task if it is downloading the cancelled broadcast and removes the first queued job
     * with that id. The stored download is deleted in every case. The method then either stops the
     * service or starts the next queued job. Example: with 7 running and queue [9], cancelling 7
     * starts 9, while cancelling 9 leaves 7 running and empties the queue.
     */
    private synchronized void stopDownload(long broadcastId) {
        // stop current download with current Broadcast ID
        if (currentTask != null && broadcastId == currentTask.getBroadcastId()) {
            currentTask.stop();
            currentTask = null;
        }

        // remove pending download with same Broadcast ID
        DownloadJob pendingJob = null;
        for (DownloadJob downloadJob : pendingJobs ) {
            if (broadcastId == downloadJob.getBroadcastId()) {
                pendingJob = downloadJob;
                break;
            }
        }

        if (pendingJob != null) {
            pendingJobs.remove(pendingJob);
        }

        // Runs even when the id matched neither the task nor the queue.
        downloadRepository.deleteDownload(broadcastId);

        if (currentTask == null && pendingJobs.isEmpty()) {
            stopForeground(true);
            stopSelf();
        } else if (currentTask == null) {
            scheduleJob2(pendingJobs.remove(0));
        }
    }

    /**
     * Exposes the service's relay to clients bound in the same process. The relay never completes
     * or errors, so client subscriptions stay open until the clients unsubscribe.
     */
    static class DownloadJobBinder extends Binder {
        private final BehaviorRelay<DownloadState> stateSubject;

        DownloadJobBinder(BehaviorRelay<DownloadState> stateSubject) {
            this.stateSubject = stateSubject;
        }

        Observable<DownloadState> getStates() {
            return stateSubject;
        }
    }
}
