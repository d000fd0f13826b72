/*
 * Presenter that drives a RecordingView. loadEpgDetail fetches a programme's detail from
 * CellularRepository and falls back to the copy held in DownloadStore when the request fails.
 * addRecording fetches the PVR status of a broadcast, and isRecorded asks DownloadStore whether a
 * download exists. Both requests deliver their results on the Android main thread and switch the
 * view's loading indicator off when a result or error arrives. attachView must run before either
 * request, because both call view.setLoading directly, while the callbacks check view for null
 * because detachView clears it after unsubscribing both requests.
 */
package ch.sunrise.sunrisetv.assetdetail;

import ch.sunrise.sunrisetv.data.remote.cellular.CellularRepository;
import ch.sunrise.sunrisetv.model.EpgDetail;
import ch.sunrise.sunrisetv.model.PvrStatus;
import ch.sunrise.sunrisetv.recording.download.PvrDownloadPresenter;
import ch.sunrise.sunrisetv.prefs.CrashReporter;
import ch.sunrise.sunrisetv.prefs.ErrorResolver;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.storage.contract.DownloadStore;

import retrofit2.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RecordingPresenterImpl implements RecordingPresenter {

    private static final String TAG = "g";

    /**
     * Remote source for both the programme detail and the PVR status requests.
     */
    private final CellularRepository recordingService;
    /**
     * Kept so that detachView can cancel the detail request.
     */
    private Subscription epgSubscription;
    /**
     * Kept so that detachView, or a repeated addRecording, can cancel the status request.
     */
    private Subscription recordingSubscription;
    /**
     * Local store used both for the download check and as the offline fallback for programme
     * detail.
     */
    private final DownloadStore epgRepository;
    /**
     * Null before attachView and after detachView, which is why every callback checks it.
     */
    private RecordingView view;

    /**
     * prefs is accepted for the factory's signature but is not stored.
     */
    RecordingPresenterImpl(Prefs prefs, CellularRepository recordingService, DownloadStore epgRepository) {
        super();

        this.recordingService = recordingService;
        this.epgRepository = epgRepository;
    }

    @Override
    public boolean isRecorded(long broadcastId) {
        return epgRepository.hasDownload(broadcastId);
    }

    @Override
    public void addRecording(long broadcastId) {
        // Cancelling the earlier request means only the latest call's result reaches the view.
        if (recordingSubscription != null) {
            recordingSubscription.unsubscribe();
        }
        view.setLoading(true);
        // The network call runs on the io scheduler, and the subscriber runs on the main thread.
        recordingSubscription = recordingService.getPvrStatus(broadcastId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<PvrStatus>>() {

                    @Override
                    public void onError(Throwable e) {
                        // Covers an error that arrives after detachView has cleared the view.
                        if (view != null) {
                            view.setLoading(false);
                            view.showPvrStatusError();
                        }
                        CrashReporter.logNonFatal(PvrDownloadPresenter.class.getSimpleName(), e);
                    }

                    @Override
                    public void onNext(Response<PvrStatus> pvrStatusResponse) {
                        if (view != null) {
                            view.setLoading(false);
                            // A non-2xx reply still arrives through onNext, so it is shown with
                            // the same error display as a thrown failure.
                            if (pvrStatusResponse.isSuccessful()) {
                                view.showPvrStatus(pvrStatusResponse.body());
                            } else {
                                view.showPvrStatusError();
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    @Override
    public void loadEpgDetail(long broadcastId) {

        view.setLoading(true);
        epgSubscription = recordingService.getEpgDetail(broadcastId)
                // fall back to the locally stored detail when the request fails
                .onErrorResumeNext((Throwable error) -> {
                    // Only thrown failures reach this lambda; an HTTP error status is delivered
                    // normally as a Response.
                    EpgDetail epgDetail = epgRepository.findEpgDetail(broadcastId);
                    if(epgDetail != null) {
                        // Wrapping the stored detail in Response.success lets onNext treat offline
                        // data exactly like a successful reply.
                        return Observable.just(Response.success(epgDetail));
                    } else {
                        // With no stored copy, the original error goes on to onError.
                        return Observable.error(error);
                    }
                })                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<EpgDetail>>() {

                    @Override
                    public void onError(Throwable e) {
                        CrashReporter.logNonFatal(TAG, e);
                        if (view != null) {
                            view.setLoading(false);
                            // No server response exists in this case, so a generic error response
                            // is built for the view.
                            view.showLoadError(ErrorResolver.createErrorResponse());
                        }
                    }

                    @Override
                    public void onNext(Response<EpgDetail> epgDetailResponse) {
                        if (view != null) {
                            view.setLoading(false);
                            // A non-2xx reply passes the whole Response to the view so it can show
                            // the server's error.
                            if (epgDetailResponse.isSuccessful()) {
                                view.showEpgDetail(epgDetailResponse.body());
                            } else {
                                view.showLoadError(epgDetailResponse);
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    @Override
    public void attachView(RecordingView view) {
        this.view = view;
        // attach is called on the argument at once, so a null view fails here.
        this.view.attach();
    }

    @Override
    public void detachView() {
        if (epgSubscription != null) {
            epgSubscription.unsubscribe();
        }
        if (recordingSubscription != null) {
            recordingSubscription.unsubscribe();
        }
        this.view = null;
    }

}
