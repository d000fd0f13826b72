/*
 * Presenter for one broadcast's recording and download controls. It drives an
 * AssetOptionControlView from the PVR status API, the local download repository and an optional
 * set-top-box listener. showBroadcast needs an attached view: it resets the recording state to
 * LOADING, optionally fetches the PVR status and subscribes to download states. A successful
 * status fetch feeds showPvrStatus, which settles recordingState and resubscribes to download
 * states with the new recording state. setDate toggles recording, scheduling when RECORDABLE and
 * deleting when scheduled or recorded; the response or its 400 error body then updates
 * recordingState and the view, and detachView unsubscribes every call.
 */
package ch.sunrise.sunrisetv.recording.download;

import ch.sunrise.sunrisetv.data.remote.cellular.CellularRepository;
import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerRepository;
import ch.sunrise.sunrisetv.data.remote.netstream.SubscriptionInfoSource;
import ch.sunrise.sunrisetv.model.AppBrokerMetaStatus;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.EpgDetail;
import ch.sunrise.sunrisetv.model.PvrDeleteAsset;
import ch.sunrise.sunrisetv.model.PvrScheduleAsset;
import ch.sunrise.sunrisetv.model.PvrStatus;
import ch.sunrise.sunrisetv.model.RecordingInfo;
import ch.sunrise.sunrisetv.model.SubscriptionInfo;
import ch.sunrise.sunrisetv.model.enums.PvrError;
import ch.sunrise.sunrisetv.model.enums.RecordingState;
import ch.sunrise.sunrisetv.model.recording.DownloadDependency;
import ch.sunrise.sunrisetv.model.recording.DownloadQuality;
import ch.sunrise.sunrisetv.model.recording.DownloadState;
import ch.sunrise.sunrisetv.playback.VideoPlayerFragment;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.CrashReporter;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.download.storage.DownloadRepository;
import ch.sunrise.sunrisetv.storage.DownloadSettings;
import ch.sunrise.sunrisetv.util.CatchupHelper;
import ch.sunrise.sunrisetv.service.XmppService;
import ch.sunrise.sunrisetv.service.ServiceAccessor;

import java.util.EnumSet;

import com.google.gson.Gson;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import okhttp3.ResponseBody;

import retrofit2.Response;

import rx.schedulers.Schedulers;

/**
 * Allows for the download of a specific asset.
 */
public class PvrDownloadPresenter implements AssetOptionControlPresenter {

  /**
   * Tag passed to CrashReporter for download-state and schedule errors; the status fetch logs
   * under the class name instead.
   */
  private static final String LOG_TAG = "i";

  private final Prefs prefs;
  private final NetStreamIdentityBrokerRepository netStreamRepository;
  private final AnalyticsTracker analytics;
  private final CellularRepository pvrApi;
  private final DownloadRepository downloadManager;
  private final DownloadSettings qualityStore;


  /**
   * Each holds the latest call of its kind. A new status or download subscription unsubscribes its
   * predecessor, while schedule and delete subscriptions are simply overwritten and only
   * unsubscribed in detachView.
   */
  private Subscription pvrStatusSubscription, downloadSubscription, scheduleSubscription, deleteSubscription;
  /**
   * Set through setListener and may be null, in which case no XmppPvrListener is created.
   */
  private ServiceAccessor xmppService;
  private XmppPvrListener xmppListener;

  // state
  private AssetOptionControlView view;
  private EpgDetail epgDetail;
  /**
   * Drives setDate's choice between scheduling and deleting, and the isRecording and isDownloaded
   * queries.
   */
  private RecordingState recordingState = RecordingState.UNKNOWN;
  /**
   * Last state emitted by the download repository; it is null until the first emission, and the
   * getters then read it as CHECK_DEPENDENCY and NONE.
   */
  private DownloadState downloadState;
  /**
   * Null when nothing was fetched or the fetch failed; the recording id inside it is the target of
   * deletes and is refreshed after scheduling.
   */
  private PvrStatus pvrStatus;
  /**
   * Session time handed to CatchupHelper.isRecordable; showBroadcast and setDate replace it.
   */
  private DateTime brokerSession;
  /**
   * Stays 0 when no subscription info was available at construction.
   */
  private int catchupRetentionMinutes;
  private Channel channel;


  /**
   * subscriptionRepo is read once here for the retention time and is not kept.
   */
  PvrDownloadPresenter(Prefs prefs,
                       NetStreamIdentityBrokerRepository netStreamRepository,
                       SubscriptionInfoSource subscriptionRepo,
                       DownloadRepository downloadRepository,
                       DownloadSettings store,
                       AnalyticsTracker analytics,
                       CellularRepository pvrApi) {
    this.prefs = prefs;
    this.netStreamRepository = netStreamRepository;
    this.analytics = analytics;
    this.pvrApi = pvrApi;

    SubscriptionInfo subscriptionInfo = subscriptionRepo.getSubscriptionInfo();
    if (subscriptionInfo != null) {
      this.catchupRetentionMinutes = subscriptionInfo.getUserCapabilities().getCatchupRetentionTimeMinutes();
    }
    this.downloadManager = downloadRepository;
    this.qualityStore = store;
  }


  /**
   * Fetches the current download state for the current broadcast
   */
  private void subscribeDownloadState() {
    // Dropping the previous subscription keeps emissions for an earlier broadcast or recording
    // state from reaching the view.
    if (downloadSubscription != null) {
      downloadSubscription.unsubscribe();
    }
    // Rebuilt from showPvrStatus, so the observation uses the newest recording state; null is
    // passed while no status is held.
    downloadSubscription = downloadManager.observeDownload(epgDetail, pvrStatus != null ? pvrStatus.getRecordingState() : null)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .distinctUntilChanged() // collapse consecutive same state emissions
        .subscribe(new Subscriber<DownloadState>() {

          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable error) {
            // An error ends this stream, so the view gets no further states until the next
            // resubscribe.
            CrashReporter.logNonFatal(LOG_TAG, error);
            view.onDownloadFailed();
          }

          @Override
          public void onNext(DownloadState state) {
            // Failure cases trigger an extra view callback before the regular state update;
            // because of distinctUntilChanged, an identical failure emitted twice in a row is
            // reported only once.
            switch (state.getCase()) {
              case DOWNLOAD_FAILED_DISK_CAPACITY:
                view.onDownloadStorageFull();
                break;
              case DOWNLOAD_FAILED:
                view.onDownloadFailed();
                break;
            }
            view.onDownloadStateChanged(state);
            downloadState = state;
          }
        });
  }

  private void releaseXmppListener() {
    if (xmppService == null) {
      return;
    }
    xmppService.removeListener(xmppListener);
    xmppListener = null;
  }

  /**
   * Reports PvrError.GENERAL with the current broadcast id and the state held in pvrStatus; when
   * no broadcast is shown, nothing is reported.
   */
  private void showGenericError() {
    if (epgDetail == null) {
      return;
    }
    view.onRecordingError(PvrError.GENERAL, epgDetail.getBroadcastId(), pvrStatus.getRecordingState());
  }

  @Override
  public DownloadState.Case getDownloadCase() {
    // Before the first emission a click in DownloadButtonHolder hits the CHECK_DEPENDENCY branch;
    // there getDownloadDependency returns NONE, so the click is ignored.
    return downloadState == null ? DownloadState.Case.CHECK_DEPENDENCY : downloadState.getCase();
  }

  @Override
  public boolean isDownloaded() {
    // RECORDING counts for isRecording but not here; only a finished recording counts as
    // downloaded.
    return EnumSet.of(RecordingState.RECORDED, RecordingState.ARCHIVED).contains(recordingState);
  }

  /**
   * Requires epgDetail to be set, because the request uses its broadcast id.
   */
  public void refreshPvrStatus() {
    if (pvrStatusSubscription != null) {
      pvrStatusSubscription.unsubscribe();
    }
    pvrStatusSubscription = pvrApi.getPvrStatus(epgDetail.getBroadcastId())
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Response<PvrStatus>>() {
          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable error) {
            // Any failure downgrades the broadcast to NOT_RECORDABLE and shows the status error,
            // the same as a non-2xx response below.
            CrashReporter.logNonFatal(PvrDownloadPresenter.class.getSimpleName(), error);
            pvrStatus = null;
            recordingState = RecordingState.NOT_RECORDABLE;
            view.showPvrStatusError();
            view.setRecordingState(recordingState);
          }

          @Override
          public void onNext(Response<PvrStatus> pvrStatusResponse) {
            // A 2xx body goes through showPvrStatus, which also resubscribes to the download
            // state.
            if (pvrStatusResponse.isSuccessful()) {
              PvrStatus pvrStatus = pvrStatusResponse.body();
              showPvrStatus(pvrStatus);
            } else {
              pvrStatus = null;
              recordingState = RecordingState.NOT_RECORDABLE;
              view.showPvrStatusError();
              view.setRecordingState(recordingState);
            }
          }
        });
  }

  @Override
  public DownloadDependency getDownloadDependency() {
    return downloadState == null ? DownloadDependency.NONE : downloadState.getDownloadDependency();
  }

  @Override
  public boolean isRecording() {
    return EnumSet.of(RecordingState.ARCHIVED, RecordingState.RECORDED, RecordingState.RECORDING)
        .contains(recordingState);
  }

  @Override
  public void refresh() {
    // The quality is read on each call, so a changed setting applies to the next download.
    DownloadQuality quality = qualityStore.getDownloadQuality();
    if (epgDetail != null) {
      analytics.trackEvent(AnalyticsTracker.TrackingEvent.DOWNLOADS_RECORD_ASSET_DOWNLOADING, epgDetail.getTitle(), "download");
      // build download path
      String downloadPath = null;
      // Without recording info, the URL from getComeBackTvStreamUrl for the broadcast id is
      // downloaded; with it, the recording stream for its recording id.
      if (pvrStatus == null || pvrStatus.getRecordingInfo() == null) {
        downloadPath = prefs.getComeBackTvStreamUrl(epgDetail.getBroadcastId());
      } else {
        downloadPath = prefs.getRecordingStreamUrl(pvrStatus.getRecordingInfo().getRecordingId());
      }
      downloadManager.startDownloadWithQuality(epgDetail, downloadPath, quality);
    } else {
      // With no broadcast shown there is nothing to download, so the view reports a failure.
      view.onDownloadFailed();
    }
  }

  private void subscribeScheduleCall(Observable<Response<PvrScheduleAsset>> observable) {
    // No subscribeOn here, so the given observable decides where the request runs; only the
    // results move to the main thread.
    scheduleSubscription = observable
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Response<PvrScheduleAsset>>() {
          @Override
          public void onCompleted() {
          }

          @Override
          public void onError(Throwable error) {
            showGenericError();
            CrashReporter.logNonFatal(LOG_TAG, error);
          }

          @Override
          public void onNext(Response<PvrScheduleAsset> pvrScheduleAssetResponse) {
            if (pvrScheduleAssetResponse.isSuccessful()) {
              PvrScheduleAsset pvrScheduleAsset = pvrScheduleAssetResponse.body();
              // a plan id without a state means the recording is scheduled
              if (pvrScheduleAsset.getPlanId() != null && pvrScheduleAsset.getRecordingState() == null) {
                pvrScheduleAsset.setRecordingState(RecordingState.SCHEDULED);
              }
              // A state still null after the step above becomes UNKNOWN, and setDate then does
              // nothing until a new status arrives.
              recordingState = pvrScheduleAsset.getRecordingState() == null ? RecordingState.UNKNOWN : pvrScheduleAsset.getRecordingState();
              // Relies on pvrStatus being set. Recording info is built from the schedule response
              // when the status had none, then its recording id is taken from the response either
              // way.
              if (pvrStatus.getRecordingInfo() == null) {
                pvrStatus.setRecordingInfo(toRecordingInfo(pvrScheduleAsset));
              }
              pvrStatus.getRecordingInfo().setRecordingId(pvrScheduleAsset.getRecordingId());
              view.onRecordingChanged(pvrScheduleAsset.getRecordingState(), epgDetail);
            } else if (pvrScheduleAssetResponse.code() == 400) {
              // read the error object from the body
              handleErrorBody(pvrScheduleAssetResponse.errorBody());
            } else {
              showGenericError();
            }
          }
        });
  }


  @Override
  public void attachView(AssetOptionControlView view) {
    // attachView builds a listener from whatever service setListener stored, so calling attachView
    // and setListener in either order leaves one registered listener.
    this.view = view;
    xmppListener = createXmppListener(xmppService, view);
    if (xmppListener != null) {
      // Shows or hides the push button at once instead of waiting for the first service callback.
      xmppListener.refresh();
    }
  }


  @Override
  public void setDownloadProgress(long progress) {
    if (epgDetail != null) {
      // The event is tracked even when no download state exists and nothing is removed.
      analytics.trackEvent(AnalyticsTracker.TrackingEvent.DOWNLOADS_RECORD_ASSET_DOWNLOADING, epgDetail.getTitle(), "delete");
    }
    if (downloadState == null) return;
    // Unfinished cases go to removeDownload and finished or failed ones to deleteDownload;
    // DOWNLOADABLE, DOWNLOAD_DELETED and CHECK_DEPENDENCY do nothing.
    switch (downloadState.getCase()) {
      case PENDING:
      case DOWNLOADING:
      case DOWNLOAD_PAUSED:
      case DOWNLOAD_PATH:
        downloadManager.removeDownload(progress);
        break;
      case DOWNLOAD_FAILED:
      case DOWNLOAD_FAILED_DISK_CAPACITY:
      case DOWNLOADED:
        downloadManager.deleteDownload(progress);
        break;
      default: // ignore
    }
  }

  @Override
  public void detachView() {
    // make sure that we unsubscribe from xmpp
    releaseXmppListener();
    // also unsubscribe from all pending calls, to ensure we don't have a reference left over
    if (deleteSubscription != null) {
      deleteSubscription.unsubscribe();
    }
    if (scheduleSubscription != null) {
      scheduleSubscription.unsubscribe();
    }
    if (downloadSubscription != null) {
      downloadSubscription.unsubscribe();
    }
    if (pvrStatusSubscription != null) {
      pvrStatusSubscription.unsubscribe();
    }
    this.view = null;
  }

  @Override
  public void showBroadcast(EpgDetail epgDetail, DateTime session, Channel channel, boolean fetchPvrStatus) {
    this.channel = channel;
    // LOADING keeps setDate from acting until a status result replaces it.
    this.recordingState = RecordingState.LOADING;
    this.epgDetail = epgDetail;
    this.brokerSession = session;
    // Needs an attached view; the reset and the LOADING notice reach the view before any request
    // starts.
    view.resetViews();
    view.onRecordingStateChanged(recordingState, this.epgDetail);
    if (xmppListener != null) {
      xmppListener.refresh();
    }
    // Download states are observed either way with whatever pvrStatus is currently held;
    // showPvrStatus resubscribes once it sets a new status.
    if (fetchPvrStatus) {
      refreshPvrStatus();
    }
    subscribeDownloadState();
  }

  @Override
  public void setListener(ServiceAccessor xmppService) {
    // The old listener is removed from the old service before the reference is replaced, and a new
    // one is built only when a view is attached.
    releaseXmppListener();
    this.xmppService = xmppService;
    if (view != null && this.xmppService != null) {
      xmppListener = createXmppListener(this.xmppService, view);
      xmppListener.refresh();
    }
  }

  @Override
  public void sendPush2Tv(XmppService.PlayerMode playerMode) {
    if (xmppListener != null) {
      // Does nothing when there was no service or view to create the listener.
      xmppListener.updateBroadcast(epgDetail, pvrStatus, playerMode);
    }
  }

  @Override
  public void setRecordingState(VideoPlayerFragment.PlayerType state) {
    // xmppListener must exist here, so setListener with a service and attachView must both have
    // run.
    xmppListener.setConnectionState(state);
  }

  @Override
  public void setDate(DateTime date, boolean isPrimaryProfile) {
    // The session is stored even without a view, so later recordability checks use it.
    this.brokerSession = date;
    if (view == null) {
      return;
    }

    // Acts as a toggle: RECORDABLE schedules; SCHEDULED, RECORDED, ARCHIVED and RECORDING delete
    // by recording id; NOT_RECORDABLE, LOADING and UNKNOWN do nothing.
    switch (recordingState) {
      case NOT_RECORDABLE:
        break;
      case RECORDABLE:
        if (epgDetail != null) {
          String url = prefs.getPvrScheduleBroadcastUrl(epgDetail.getBroadcastId(), isPrimaryProfile);
          subscribeScheduleCall(netStreamRepository.postPvrRecording(url));
          // The view is updated before the response arrives; the subscriber later reports the
          // final state through onRecordingChanged or an error.
          view.onRecordingDeleteCancelled();
          view.onLoadingChanged(false);
        }
        break;
      case SCHEDULED:
      case RECORDED:
      case ARCHIVED:
      case RECORDING:
        // Deleting needs a recording id, so without recording info the call is skipped silently.
        if (pvrStatus != null && pvrStatus.getRecordingInfo() != null) {
          long recordingId = pvrStatus.getRecordingInfo().getRecordingId();
          String url = prefs.getPvrRecordingsBroadcastUrl(recordingId);
          subscribeDeleteCall(netStreamRepository.deletePvrRecording(url));
          view.onRecordingDeleted();
          view.onLoadingChanged(true);
        }
        break;
      case UNKNOWN:
      default:
    }
  }

  @Override
  public void showPvrStatus(PvrStatus status) {
    pvrStatus = status;
    // These two steps map both a null status and a status with no state to UNKNOWN.
    recordingState = pvrStatus != null ? pvrStatus.getRecordingState() : RecordingState.UNKNOWN;
    recordingState = recordingState == null ? RecordingState.UNKNOWN : recordingState;

    // The server's RECORDABLE can only be narrowed to NOT_RECORDABLE here, never widened.
    if (recordingState == RecordingState.RECORDABLE) {
      if (!CatchupHelper.isRecordable(epgDetail, channel, brokerSession, catchupRetentionMinutes, prefs, recordingState)) {
        recordingState = RecordingState.NOT_RECORDABLE;
      }
    }
    view.setRecordingState(recordingState);
    // Only UNKNOWN shows the status error; NOT_RECORDABLE reaches the view as a normal state.
    if (recordingState == RecordingState.UNKNOWN) {
      view.showPvrStatusError();
    }
    subscribeDownloadState();
  }

  /**
   * Mirrors subscribeScheduleCall for deletes, except that errors show the generic message without
   * crash logging.
   */
  private void subscribeDeleteCall(Observable<Response<PvrDeleteAsset>> observable) {
    deleteSubscription = observable
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Subscriber<Response<PvrDeleteAsset>>() {
          @Override
          public void onCompleted() {

          }

          @Override
          public void onError(Throwable e) {
            showGenericError();
          }

          @Override
          public void onNext(Response<PvrDeleteAsset> responseCall) {
            if (responseCall.isSuccessful()) {
              PvrDeleteAsset asset = responseCall.body();
              // After a confirmed delete the state falls back to RECORDABLE or NOT_RECORDABLE by
              // isRecordable, checked with the status's old state. pvrStatus is updated too, so
              // later checks see the new state.
              if (asset.isDeleted()) {
                if (CatchupHelper.isRecordable(epgDetail, channel, brokerSession, catchupRetentionMinutes, prefs, pvrStatus.getRecordingState())) {
                  recordingState = RecordingState.RECORDABLE;
                  pvrStatus.setRecordingState(recordingState);
                  view.onRecordingChanged(recordingState, epgDetail);
                } else {
                  recordingState = RecordingState.NOT_RECORDABLE;
                  pvrStatus.setRecordingState(recordingState);
                  view.onRecordingChanged(recordingState, epgDetail);
                }
              } else {
                // if we could not delete, we keep the old state
                view.onRecordingChanged(recordingState, epgDetail);
              }
            } else if (responseCall.code() == 400) {
              // read the error object from the body
              handleErrorBody(responseCall.errorBody());
            } else {
              showGenericError();
            }
          }
        });
  }


  /**
   * Parses a 400 body as AppBrokerMetaStatus with Gson and maps its error code to a view error; a
   * missing code shows the generic error and codes not listed are ignored.
   */
  private void handleErrorBody(ResponseBody body) {
    if (epgDetail == null) {
      return;
    }
    AppBrokerMetaStatus status = new Gson().fromJson(body.charStream(), AppBrokerMetaStatus.class);
    if (status.getAbErrorCode() == null) {
      showGenericError();
      return;
    }
    switch (status.getAbErrorCode()) {
      case RECORDING_NOT_FOUND:
      case CHANNEL_NOT_RECORDABLE:
        // if we again can record the channel, put us back to that state
        recordingState = (CatchupHelper.isRecordable(epgDetail, channel, brokerSession, catchupRetentionMinutes, prefs, pvrStatus.getRecordingState()))
            ? RecordingState.RECORDABLE : RecordingState.NOT_RECORDABLE;
        // recordingState is updated either way, but the view hears of it only when a recording id
        // exists.
        if (pvrStatus.getRecordingInfo() != null) {
          view.onRecordingError(PvrError.RECORDING_NOT_FOUND, pvrStatus.getRecordingInfo().getRecordingId(), recordingState);
        }
        break;
      case RECORDING_QUOTA_EXCEEDED:
        view.onRecordingError(PvrError.QUOTA_EXCEEDED, epgDetail.getBroadcastId(), pvrStatus.getRecordingState());
        break;
      case SERIES_ALREADY_SCHEDULED:
        view.onRecordingError(PvrError.SERIES_ALREADY_SCHEDULED, epgDetail.getBroadcastId(), pvrStatus.getRecordingState());
        break;
      default:
    }
  }

  /**
   * Copies the recording fields of the schedule response into a new RecordingInfo, used when the
   * status had none.
   */
  private RecordingInfo toRecordingInfo(PvrScheduleAsset pvrScheduleAsset) {
    RecordingInfo info = new RecordingInfo();
    info.setRecordingId(pvrScheduleAsset.getRecordingId());
    info.setStartEarlySeconds(pvrScheduleAsset.getStartEarlySeconds());
    info.setFinishLateSeconds(pvrScheduleAsset.getFinishLateSeconds());
    info.setRemoteRecordingId(pvrScheduleAsset.getRemoteRecordingId());
    info.setWasOttAvailable(pvrScheduleAsset.isOttAvailable());
    return info;
  }


  /**
   * Returns null without a service. Otherwise the listener is registered before it is returned,
   * and releaseXmppListener has to remove it later.
   */
  private XmppPvrListener createXmppListener(ServiceAccessor service, AssetOptionControlView view) {
    XmppPvrListener listener = null;
    if (service != null) {
      listener = new XmppPvrListener(service, view);
      service.addListener(listener);
    }
    return listener;
  }
}
