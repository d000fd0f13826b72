/*
 * Tracks the download state of each broadcast and starts, deletes, resets and lists downloads.
 * Each broadcast id gets a BehaviorRelay in pendingSubjects that holds its latest locally computed
 * state. observeDownload merges that relay with the job controller's state stream, filtered to one
 * broadcast, while startDownloadWithQuality and deleteDownload push new states into the same
 * relay. Records persist through DownloadStore and files through DownloadFileStore.
 */
package ch.sunrise.sunrisetv.download.storage;

import android.support.v4.util.Pair;
import android.util.LongSparseArray;

import com.jakewharton.rxrelay.BehaviorRelay;

import ch.sunrise.sunrisetv.download.job.DownloadJob;
import ch.sunrise.sunrisetv.download.job.DownloadJobController;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.CountryCheck;
import ch.sunrise.sunrisetv.model.EpgDetail;
import ch.sunrise.sunrisetv.model.enums.RecordingState;
import ch.sunrise.sunrisetv.model.recording.BroadcastDownloadInfo;
import ch.sunrise.sunrisetv.model.recording.Download;
import ch.sunrise.sunrisetv.model.recording.DownloadDependency;
import ch.sunrise.sunrisetv.model.recording.DownloadQuality;
import ch.sunrise.sunrisetv.model.recording.DownloadState;
import ch.sunrise.sunrisetv.model.recording.LeadInOut;
import ch.sunrise.sunrisetv.util.CatchupHelper;
import ch.sunrise.sunrisetv.util.TimeUtils;
import ch.sunrise.sunrisetv.storage.DownloadSettings;
import ch.sunrise.sunrisetv.storage.contract.DownloadStore;
import ch.sunrise.sunrisetv.network.country.CountryCheckRepository;
import ch.sunrise.sunrisetv.data.remote.netstream.SubscriptionInfoSource;
import ch.sunrise.sunrisetv.prefs.contract.ChannelLookup;
import ch.sunrise.sunrisetv.prefs.contract.NetworkState;
import ch.sunrise.sunrisetv.prefs.contract.RecordingScheduler;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.joda.time.DateTime;

import rx.Observable;
import rx.functions.Func0;
import rx.functions.Func1;

import rx.schedulers.Schedulers;

public class DownloadRepository {

  /**
   * Keyed by broadcast id. Entries are added by getOrCreateSubject and observeDownload and dropped
   * when a stream created by observeDownload is unsubscribed.
   */
  private final LongSparseArray<BehaviorRelay<DownloadState>> pendingSubjects = new LongSparseArray<>();
  private final CountryCheckRepository countryCheckService;
  private DownloadJobController<DownloadState> downloadManager;
  private DownloadStore broadcastStore;
  private final RecordingScheduler timeProvider;
  private final ChannelLookup channelRepository;
  private final SubscriptionInfoSource sessionManager;
  private final LeadInOut leadInOutConfig;
  private final NetworkState networkMonitor;
  private final DownloadSettings wifiMonitor;
  private final DownloadFileStore fileStore;


  public DownloadRepository(DownloadJobController<DownloadState> downloadManager,
                            DownloadStore broadcastStore,
                            CountryCheckRepository countryCheckService,
                            RecordingScheduler timeProvider,
                            ChannelLookup channelRepository,
                            SubscriptionInfoSource sessionManager,
                            LeadInOut leadInOutConfig,
                            NetworkState networkMonitor,
                            DownloadSettings wifiMonitor,
                            DownloadFileStore fileStore) {
    this.downloadManager = downloadManager;
    this.broadcastStore = broadcastStore;
    this.countryCheckService = countryCheckService;
    this.timeProvider = timeProvider;
    this.channelRepository = channelRepository;
    this.sessionManager = sessionManager;
    this.leadInOutConfig = leadInOutConfig;
    this.networkMonitor = networkMonitor;
    this.wifiMonitor = wifiMonitor;
    this.fileStore = fileStore;
  }



  /**
   * PENDING is pushed before persisting. If the store accepts the PENDING record the job is
   * queued; otherwise DOWNLOAD_FAILED replaces PENDING. The relay itself is returned, so the
   * stream carries only relay states, never controller progress.
   */
  public Observable<DownloadState> startDownloadWithQuality(EpgDetail epgDetail,
                                                            String downloadLocation,
                                                            DownloadQuality downloadQuality) {
    long broadcastId = epgDetail.getBroadcastId();
    BehaviorRelay<DownloadState> pendingSubject = getOrCreateSubject(broadcastId);
    pendingSubject.call(
        new DownloadState(broadcastId, "",
            0, DownloadState.Case.PENDING, DownloadDependency.NONE));

    if (broadcastStore.saveDownload(epgDetail, new Download(broadcastId, DownloadState.Case.PENDING, downloadLocation))) {
      downloadManager.scheduleDownload(
          new DownloadJob(broadcastId, downloadLocation, downloadQuality));
    } else {
      pendingSubject.call(new DownloadState(broadcastId, null, 0,
          DownloadState.Case.DOWNLOAD_FAILED, DownloadDependency.NONE));
    }
    return pendingSubject;
  }

  /**
   * The record is looked up before deletion so its path is still known. Files and record are both
   * attempted even if the first fails, and DOWNLOAD_DELETED is pushed only when both succeed and a
   * relay exists.
   */
  public boolean deleteDownload(long broadcastId) {

    Download broadcast = broadcastStore.findDownload(broadcastId);
    boolean deletedFiles = fileStore.deleteDownloadFiles(broadcast);
    boolean deletedEntity = broadcastStore.deleteDownload(broadcastId);

    boolean result = deletedFiles && deletedEntity;
    if(result && this.pendingSubjects.get(broadcastId) != null){
      this.pendingSubjects.get(broadcastId).call(new DownloadState(broadcastId, null, 0,
            DownloadState.Case.DOWNLOAD_DELETED, DownloadDependency.NONE));
    }
    return result;
  }

  /**
   * Reuses a relay registered by observeDownload, so states pushed by startDownloadWithQuality
   * reach observers already subscribed.
   */
  private BehaviorRelay<DownloadState> getOrCreateSubject(long broadcastId) {
    if (pendingSubjects.get(broadcastId) != null) {
      return pendingSubjects.get(broadcastId);
    } else {
      BehaviorRelay<DownloadState> newSubject = BehaviorRelay.create();
      pendingSubjects.put(broadcastId, newSubject);
      return newSubject;
    }
  }

  /**
   * Runs the country check on the io scheduler. A failed response, or a PREPAID or UNKNOWN
   * contract, gives CHECK_DEPENDENCY with AWAIT_WIFI; any other contract is DOWNLOADABLE only when
   * download-to-go is enabled, else AWAIT_WIFI. An error from the call is not mapped here;
   * observeDownload's onErrorReturn turns it into AWAIT_WIFI.
   */
  private Observable<DownloadState> fetchContractDependency(
      final long broadcastId) {
    return countryCheckService.fetchCountryCheck()
        .subscribeOn(Schedulers.io())
        .map(response -> {
          final DownloadState waitingForFixedNetwork = new DownloadState(broadcastId,
              null, 0, DownloadState.Case.CHECK_DEPENDENCY, DownloadDependency.AWAIT_WIFI);
          if (response.isSuccessful()) {
            CountryCheck countryCheck = response.body();
            switch (countryCheck.getContractKind()) {
              case PREPAID:
              case UNKNOWN:
                return waitingForFixedNetwork;
              default:
                return wifiMonitor.isDownloadToGoEnabled()
                    ? new DownloadState(broadcastId, null, 0,
                    DownloadState.Case.DOWNLOADABLE, DownloadDependency.NONE)
                    : waitingForFixedNetwork;
            }
          } else {
            return waitingForFixedNetwork;
          }
        });
  }

  /**
   * Checks in order: a known channel without OTT, then an existing record, then an ARCHIVED or
   * RECORDED recording, then catch-up timing and network. A null channel skips the first check.
   */
  private Observable<DownloadState> computeInitialState(final EpgDetail broadcastDetail,
                                                        final RecordingState recordingState) {
    final long broadcastId = broadcastDetail.getBroadcastId();
    Observable<DownloadState> initialStatus;
    Download downloadEntity = broadcastStore.findDownload(broadcastId);
    Channel channelEntity = channelRepository.findChannel(broadcastDetail.getChannelId());


    if (channelEntity != null && !channelEntity.isOttAvailable()) {
      initialStatus = Observable.just(new DownloadState(
          broadcastId, null, 0,
          DownloadState.Case.CHECK_DEPENDENCY, DownloadDependency.OTT_AVAILABLE));
    } else if (downloadEntity != null) {
      // Only 0 or 100 is known here; live progress arrives through the controller's states merged
      // in observeDownload.
      int downloadProgress = 0;
      if (downloadEntity != null && downloadEntity.getCase() == DownloadState.Case.DOWNLOADED) {
        downloadProgress = 100;
      }
      final DownloadState initialState = new DownloadState(broadcastId,
          downloadEntity.getRelativeFilePath(),
          downloadProgress, downloadEntity.getCase(), DownloadDependency.NONE);

      initialStatus = Observable.just(initialState);
    } else if (EnumSet.of(RecordingState.ARCHIVED, RecordingState.RECORDED)
        .contains(recordingState)) {
      // downloadable item

      initialStatus = Observable.just(
          new DownloadState(broadcastId, null, 0,
              DownloadState.Case.DOWNLOADABLE, DownloadDependency.NONE));
    } else {

      final DateTime now = timeProvider.now();
      final DateTime startTime = TimeUtils.toDateTime(broadcastDetail.getStartTime());
      final DateTime endTime = TimeUtils.toDateTime(broadcastDetail.getEndTime());

      // Multiplied by 1000 as seconds to milliseconds, e.g. 60 becomes 60000 ms. Stays null when
      // the channel is unknown.
      final DateTime nextEventStart = (channelEntity != null) ? new DateTime(channelEntity.getComeBackActivationSince() * 1000l) : null;


      // Retention minutes come from the subscription's user capabilities, or 0 when no
      // subscription info is loaded.
      final boolean broadcastWithinCatchupPeriod =
          CatchupHelper.isWithinPeriod(now,
              sessionManager.getSubscriptionInfo() != null
                  ? sessionManager.getSubscriptionInfo().getUserCapabilities()
                  .getCatchupRetentionTimeMinutes()
                  : 0
              , leadInOutConfig.getCbTvLeadInTimeSeconds(), startTime);


      // Always false without a channel, since nextEventStart is then null.
      final boolean broadcastOrDownloadWithinCatchupPeriod =
          nextEventStart != null && CatchupHelper.isComeBackWithin(now,
              channelEntity, leadInOutConfig.getCbTvLeadInTimeSeconds(),
              startTime, nextEventStart);

      // Both catch-up checks must pass; failing either gives REQUIRE_CBTV.
      if (!broadcastWithinCatchupPeriod || !broadcastOrDownloadWithinCatchupPeriod) {
        initialStatus = Observable.just(
            new DownloadState(broadcastId, null, 0,
                DownloadState.Case.CHECK_DEPENDENCY, DownloadDependency.REQUIRE_CBTV));
      } else {

        // When the end time, lead-out and backend buffer put now in range, the network decides:
        // Wi-Fi gives DOWNLOADABLE at once, a mobile connection without roaming defers to the
        // contract check, and roaming blocks.
        if (CatchupHelper.isInRange(now, leadInOutConfig.getCbTvLeadOutTimeSeconds(),
            leadInOutConfig.getBackendBufferTimeSeconds(), endTime)) {

          if (networkMonitor.isWifiConnected()) {
            initialStatus =
                Observable.just(
                    new DownloadState(broadcastId, null, 0,
                        DownloadState.Case.DOWNLOADABLE, DownloadDependency.NONE));
          } else if (!networkMonitor.isRoaming()) {
            initialStatus = fetchContractDependency(broadcastId);
          } else {
            initialStatus =
                Observable.just(new DownloadState(broadcastId, null, 0,
                    DownloadState.Case.CHECK_DEPENDENCY, DownloadDependency.BLOCKED_ROAMING));
          }
        } else {
          // still streaming/live
          initialStatus = Observable.just(
              new DownloadState(broadcastId, null, 0,
                  DownloadState.Case.CHECK_DEPENDENCY, DownloadDependency.AWAIT_ASSET_OVER));
        }
      }
    }
    return initialStatus;
  }

  /**
   * Fans the relays existing at this moment and the controller's stream into one new
   * BehaviorRelay, which replays the latest state of whichever broadcast emitted last. Relays
   * added after this call are not included.
   */
  public Observable<DownloadState> observeAllDownloads() {
    final BehaviorRelay<DownloadState> input = BehaviorRelay.create();
    for (int i = 0; i < pendingSubjects.size(); i++) {
      // The raw Action1 cast makes the relay the subscriber's onNext, so only values are
      // forwarded.
      pendingSubjects.valueAt(i).subscribe((rx.functions.Action1) input);
    }

    downloadManager.observeStates().subscribe((rx.functions.Action1) input);

    return input.asObservable();
  }

  /**
   * Deferred so the store is read and the reset is done at subscription time, and again on every
   * subscription. Each pair holds a refreshed record and whether its files were deleted.
   */
  public Observable<Pair<BroadcastDownloadInfo, Boolean>> observePendingDownloads() {
    return Observable.defer((Func0<Observable<Pair<BroadcastDownloadInfo, Boolean>>>) () -> Observable.from(collectPendingDownloads()));
  }

  // Resets interrupted downloads to pending and clears their partial files.
  private List<Pair<BroadcastDownloadInfo, Boolean>> collectPendingDownloads() {
    final List<Pair<BroadcastDownloadInfo, Boolean>> cleanedList = new ArrayList<>();
    List<BroadcastDownloadInfo> downloadInfos = broadcastStore.getAllDownloadInfos();
    for (BroadcastDownloadInfo downloadInfo : downloadInfos) {
      if (isActiveState(downloadInfo.getDownloadState())) {
        Download updatedRecording = new Download(
                downloadInfo.getDownloadState().getDownloadId(),
            DownloadState.Case.PENDING);
        broadcastStore.updateDownload(updatedRecording);
        // Clears the folder around the stored location; a failure is reported in the pair, not
        // thrown.
        boolean deletedFiles = fileStore.deleteDirectoryContents(
            downloadInfo.getDownloadState().getDownloadLocation());
        // Read again after the update so the pair reflects the PENDING record.
        BroadcastDownloadInfo refreshedDownloadInfo = broadcastStore.findDownloadInfo(downloadInfo.getBroadcastId());
        cleanedList.add(new Pair<BroadcastDownloadInfo, Boolean>(refreshedDownloadInfo, deletedFiles));
      }
    }
    return cleanedList;
  }

  /**
   * A null state counts as DOWNLOAD_FAILED and is therefore reset. Finished, deleted,
   * capacity-failed, dependency-blocked and any other case are left alone.
   */
  private boolean isActiveState(DownloadState downloadState) {
    DownloadState.Case downloadsCase = downloadState != null ? downloadState.getCase()
            : DownloadState.Case.DOWNLOAD_FAILED;
    switch (downloadsCase) {

      case DOWNLOADING:
      case PENDING:
      case DOWNLOAD_PATH:
      case DOWNLOADABLE:
      case DOWNLOAD_FAILED:
          return true;


      case DOWNLOADED:
      case DOWNLOAD_FAILED_DISK_CAPACITY:
      case DOWNLOAD_DELETED:
      case CHECK_DEPENDENCY:
      default:
        return false;
    }
  }

  /**
   * Runs when an observeDownload stream is unsubscribed; with the entry gone, the next
   * observeDownload computes the initial state again.
   */
  private rx.functions.Action0 removeSubject(final long broadcastId) {
    return () -> {
      synchronized (pendingSubjects) {
        pendingSubjects.remove(broadcastId);
      }
    };
  }

  /**
   * An existing relay is reused as is, and that branch adds no removal on unsubscribe. Otherwise a
   * new relay is registered before seeding, so an initial state emitted at once is already held.
   * The filter drops other broadcasts' controller states, and distinctUntilChanged relies on
   * DownloadState equality to skip repeats.
   */
  public Observable<DownloadState> observeDownload(EpgDetail broadcast, RecordingState recordingState) {
    long broadcastId = broadcast.getBroadcastId();

    Observable<DownloadState> activeItems = downloadManager.observeStates();

    if (pendingSubjects.get(broadcastId) != null) {
      return pendingSubjects.get(broadcastId).mergeWith(activeItems)
          .filter(matchesBroadcast(broadcast))
          .distinctUntilChanged();
    } else {
      BehaviorRelay<DownloadState> pendingSubject = BehaviorRelay.create();
      pendingSubjects.put(broadcastId, pendingSubject);

      // Subscribing with an Action1 passes only values, so the seed's completion does not close
      // the relay and later states can still be pushed.
      computeInitialState(broadcast, recordingState)
          .onErrorReturn(throwable -> new DownloadState(broadcastId, null, 0,
              DownloadState.Case.CHECK_DEPENDENCY, DownloadDependency.AWAIT_WIFI))
          .subscribe((rx.functions.Action1) pendingSubject);

      return pendingSubject.mergeWith(activeItems)
          .filter(matchesBroadcast(broadcast))
          .distinctUntilChanged()
          .doOnUnsubscribe(removeSubject(broadcastId));
    }
  }

  /**
   * Each subscription emits one list read from the store at that time, then completes; later
   * changes are not reported.
   */
  public Observable<List<BroadcastDownloadInfo>> observeBroadcastDownloads() {
    return Observable.defer((Func0<Observable<List<BroadcastDownloadInfo>>>) () -> Observable.just(broadcastStore.getAllDownloadInfos()));
  }

  /**
   * The controller's job is cancelled first; the result is deleteDownload's.
   */
  public boolean removeDownload(long broadcastId) {
    downloadManager.cancelDownload(broadcastId);
    return deleteDownload(broadcastId);
  }

  /**
   * Download ids are built from broadcast ids in this class, so a state belongs to the broadcast
   * when the two ids are equal.
   */
  private Func1<DownloadState, Boolean> matchesBroadcast(EpgDetail broadcast) {
    return recordingState -> recordingState.getDownloadId() == broadcast.getBroadcastId();
  }


}
