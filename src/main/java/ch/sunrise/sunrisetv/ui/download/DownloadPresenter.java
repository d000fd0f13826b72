/*
 * Presenter of the download list. attachView stores the view, loads the list and subscribes to
 * state changes of all downloads; detachView ends both subscriptions and drops the view. Both
 * streams deliver on the main thread and check the view for null at delivery, so results that
 * arrive after detach are ignored. deleteDownload runs synchronously on the caller's thread.
 */
package ch.sunrise.sunrisetv.ui.download;

import ch.sunrise.sunrisetv.download.storage.DownloadRepository;
import ch.sunrise.sunrisetv.model.recording.BroadcastDownloadInfo;
import ch.sunrise.sunrisetv.model.recording.DownloadState;
import ch.sunrise.sunrisetv.mvp.base.AssetDetailController;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.CrashReporter;

import java.util.List;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Presenter of the Download2Go screen: lists the downloaded (and downloading) broadcasts, passes on the
 * state changes of running downloads and deletes downloads.
 */
public class DownloadPresenter implements AssetDetailController<DownloadPresenter.DownloadView> {

    /**
     * Tag of the non-fatal crash reports logged by both streams.
     */
    private static final String TAG = DownloadPresenter.class.getSimpleName();

    /**
     * The Download2Go list.
     */
    public interface DownloadView {

        void showDownloads(List<BroadcastDownloadInfo> downloads);

        void showDownloadState(DownloadState downloadState);

        void showDownloadRemoved(long broadcastId);

        void showLoadError();
    }

    private final DownloadRepository downloadRepository;
    private final AnalyticsTracker analytics;
    /**
     * Null outside the attachView–detachView span; every callback reads it at delivery time.
     */
    private DownloadView view;
    /**
     * Replaced on each loadDownloads call, which first unsubscribes the previous one.
     */
    private Subscription listSubscription;
    private Subscription stateSubscription;

    public DownloadPresenter(DownloadRepository downloadRepository, AnalyticsTracker analytics) {
        this.downloadRepository = downloadRepository;
        this.analytics = analytics;
    }

    @Override
    public void attachView(DownloadView view) {
        this.view = view;
        loadDownloads();
        // Unlike the list load, this has no subscribeOn, so the subscription is set up on the
        // calling thread.
        stateSubscription = downloadRepository.observeAllDownloads()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(state -> {
                    if (this.view != null) {
                        this.view.showDownloadState(state);
                    }
                }, error -> CrashReporter.logNonFatal(TAG, error));
    }

    @Override
    public void detachView() {
        if (listSubscription != null) {
            listSubscription.unsubscribe();
        }
        if (stateSubscription != null) {
            stateSubscription.unsubscribe();
        }
        view = null;
    }

    /**
     * (Re)loads the list of downloads from the local store.
     */
    public void loadDownloads() {
        // Ending the old subscription keeps a reload from leaving two streams pushing lists to the
        // view.
        if (listSubscription != null) {
            listSubscription.unsubscribe();
        }
        listSubscription = downloadRepository.observeBroadcastDownloads()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(downloads -> {
                    if (view != null) {
                        view.showDownloads(downloads);
                    }
                }, error -> {
                    // A failed load is both logged and shown to the view as a load error.
                    CrashReporter.logNonFatal(TAG, error);
                    if (view != null) {
                        view.showLoadError();
                    }
                });
    }

    /**
     * Cancels a running download or deletes a finished one, with its files.
     *
     * @return whether the download was deleted.
     */
    public boolean deleteDownload(long broadcastId) {
        boolean deleted = downloadRepository.removeDownload(broadcastId);
        // The event is tracked whether or not the repository removed anything.
        analytics.trackEvent(AnalyticsTracker.TrackingEvent.DOWNLOADS_RECORD_ASSET_DOWNLOADING, String.valueOf(broadcastId), "delete");
        // The view hears of the removal only when the repository reports success.
        if (deleted && view != null) {
            view.showDownloadRemoved(broadcastId);
        }
        return deleted;
    }
}
