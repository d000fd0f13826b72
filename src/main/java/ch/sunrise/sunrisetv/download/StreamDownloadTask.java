/*
 * Runs one streaming download through a native downloader and publishes its progress as
 * DownloadState snapshots on a relay. startDownload opens the stream URL. Downloader events then
 * arrive at onVOStreamingDownloaderEvent: on open-complete it picks a video track by bitrate and
 * starts the download, and later events set the state, record the manifest path and start or
 * cancel a 250 ms progress timer. pause, resume and stop act on the downloader and the state
 * directly. Each change is pushed as a fresh getState() snapshot, but only while a relay exists.
 */
package ch.sunrise.sunrisetv.download;

import android.support.v4.util.Pair;
import android.util.Log;

import com.jakewharton.rxrelay.BehaviorRelay;

import ch.sunrise.sunrisetv.download.storage.DownloadFileStore;
import ch.sunrise.sunrisetv.model.recording.DownloadDependency;
import ch.sunrise.sunrisetv.model.recording.DownloadQuality;
import ch.sunrise.sunrisetv.model.recording.DownloadState;
import ch.sunrise.sunrisetv.model.thinkanalytics.Stream;
import ch.sunrise.sunrisetv.prefs.CrashReporter;

import com.telvinex.OSMPPlayer.VOCommonPlayerAssetSelection;
import com.telvinex.OSMPPlayer.VOOSMPType;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloader;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderInitParam;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderListener;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderOpenParam;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscription;
import rx.functions.Func0;

import static ch.sunrise.sunrisetv.model.recording.DownloadState.Case.*;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

public class StreamDownloadTask implements DownloadManager2, VOOSMPStreamingDownloaderListener {

    private static final String TAG = "e";

    private VOOSMPStreamingDownloader downloader;
    private final long id;
    private final DownloadQuality quality;

    /**
     * Starts as PENDING, which isRunning counts as running because it is not in the finished set.
     */
    private DownloadState.Case state = PENDING;
    private DownloadDependency dependency = DownloadDependency.NONE;

    private int progress; // percent
    private String downloadPath;

    /**
     * Null until startDownload first runs, so earlier events either change nothing or only set the
     * state.
     */
    private BehaviorRelay<DownloadState> emitter;
    private final VOOSMPStreamingDownloaderOpenParam openParam;
    /**
     * Kept so the timer can be unsubscribed; it is not nulled after cancelling, and cancelling
     * twice is harmless.
     */
    private Subscription progressTimer;

    public StreamDownloadTask(VOOSMPStreamingDownloader downloader,
                              long id,
                              DownloadQuality quality,
                              VOOSMPStreamingDownloaderInitParam initParam,
                              VOOSMPStreamingDownloaderOpenParam openParam) {
        this.downloader = downloader;
        this.id = id;
        this.quality = quality;
        this.openParam = openParam;

        // Registers this task as the listener, so downloader events are delivered to
        // onVOStreamingDownloaderEvent.
        this.downloader.init(this, initParam);
    }

    /**
     * Returns the downloaded share of the total stream duration as a whole percent, or 0 when the
     * duration is unknown or the total is not positive; e.g. 30000 of 120000 ms gives 25.
     */
    private int computeProgress() {
        if (downloader == null ||
                downloader.getDuration() == null) {
            return 0;
        }
        long downloadedStreamDuration = downloader.getDuration().getDownloadedStreamDuration();
        long durationInMillis = downloader.getDuration().getTotalStreamDuration();
        if (durationInMillis > 0) {
            // The float division keeps the fraction from collapsing to 0, and the cast truncates,
            // so 999 of 1000 gives 99, not 100.
            int progress = (int) (downloadedStreamDuration / (float) durationInMillis * 100);
            // Side effect: once the whole stream is downloaded, the timer stops polling.
            if (downloadedStreamDuration == durationInMillis) {
                cancelProgressTimer();
            }
            return progress;
        }
        return 0;
    }

    private void cancelProgressTimer() {
        if (progressTimer != null) {
            progressTimer.unsubscribe();
        }
    }

    /**
     * Unsubscribes any earlier timer so only one polls at a time; Observable.interval ticks on
     * RxJava's computation scheduler, not on the caller's thread.
     */
    private void startProgressTimer() {
        if (progressTimer != null) {
            progressTimer.unsubscribe();
        }
        progressTimer = Observable.interval(250, MILLISECONDS)
                .subscribe(timestamp -> {
                    // Ticks with no subscribers skip work, leaving progress at its last value.
                    if (emitter != null && emitter.hasObservers()) {
                        progress = computeProgress();
                        emitter.call(getState());
                    }
                }, throwable -> {
                    CrashReporter.logNonFatal(TAG, throwable);
                });
    }

    @Override
    public long getBroadcastId() {
        return id;
    }

    @Override
    public boolean isRunning() {
        // Failed, downloaded, dependency-check and paused cases count as finished; every other
        // case, including DOWNLOADABLE, DOWNLOAD_PATH and DOWNLOADING, counts as running.
        EnumSet<DownloadState.Case> finished = EnumSet.of(DOWNLOAD_FAILED, DOWNLOAD_FAILED_DISK_CAPACITY, DOWNLOADED, CHECK_DEPENDENCY, DOWNLOAD_PAUSED);
        return ! finished.contains(state);
    }

    @Override
    public VOOSMPType.VO_OSMP_RETURN_CODE onVOStreamingDownloaderEvent(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID voOsmpCbStreamingDownloaderEventId, int iParam, int iReserved, Object o) {
        switch (voOsmpCbStreamingDownloaderEventId) {
            case VO_OSMP_CB_STREAMING_DOWNLOADER_OPEN_COMPLETE: {
                // selectVideoTrack returns -1 when no track has a usable bitrate, and that value
                // is passed on to selectVideo as it is.
                int videoTrackIndex = selectVideoTrack(quality, downloader);
                downloader.selectVideo(videoTrackIndex);
                downloader.commitSelection();
                // Ready to download
                downloader.start();
                break;
            }
            case VO_OSMP_CB_STREAMING_DOWNLOADER_MANIFEST_OK: {
                // The manifest file downloads complete
                if (o instanceof String) {
                    String manifestPath = (String) o;

                    if (emitter != null) {
                        // The manifest path is stored relative to the download directory and is
                        // recorded only when a relay exists.
                        downloadPath = DownloadFileStore.stripPrefix(openParam.getDownloadDir(), manifestPath);
                        state = DOWNLOAD_PATH;
                        emitter.call(getState());
                    }
                }
                break;
            }
            case VO_OSMP_CB_STREAMING_DOWNLOADER_START_DOWNLOADING: {
                if (emitter != null) {
                    state = DOWNLOADING;
                    emitter.call(getState());
                    startProgressTimer();
                }
                break;
            }
            case VO_OSMP_CB_STREAMING_DOWNLOADER_END: {
                // Cancelled first so no later tick recomputes progress after it is set to 100.
                cancelProgressTimer();

                if (emitter != null) {
                    progress = 100;
                    state = DOWNLOADED;
                    emitter.call(getState());
                }
            }
            break;

            // A failed chunk write is reported like a full disk, as a capacity failure.
            case VO_OSMP_CB_STREAMING_DOWNLOADER_WRITE_CHUNK_FAIL:
            case VO_OSMP_CB_STREAMING_DOWNLOADER_DISK_FULL:
                if (emitter != null) {
                    state = DOWNLOAD_FAILED_DISK_CAPACITY;
                    emitter.call(getState());
                }
                break;

            case VO_OSMP_CB_STREAMING_DOWNLOADER_MANIFEST_UPDATE:
                Log.d(TAG, "onVOStreamingDownloaderEvent: " + voOsmpCbStreamingDownloaderEventId.toString());
                break;

            case VO_OSMP_CB_STREAMING_DOWNLOADER_SWITCH_STATUS_FAIL:
            case VO_OSMP_CB_STREAMING_DOWNLOADER_GENERATE_MANIFEST_FAIL:
            case VO_OSMP_CB_STREAMING_DOWNLOADER_DOWNLOAD_MANIFEST_FAIL:
            case VO_OSMP_CB_STREAMING_DOWNLOADER_INIT_IO_FAIL:
            case VO_OSMP_CB_STREAMING_DOWNLOADER_DOWNLOAD_CHUNK_FAIL:
            case VO_OSMP_CB_STREAMING_DOWNLOADER_CREATE_FOLDER_FAIL:
            case VO_OSMP_CB_STREAMING_DOWNLOADER_WRITE_MANIFEST_FAIL:
            case VO_OSMP_CB_STREAMING_DOWNLOADER_LISENCE_CHECK_FAIL:
            case VO_OSMP_CB_STREAMING_DOWNLOADER_LOCAL_PLAYLIST_INIT_FAIL:
            case VO_OSMP_CB_STREAMING_DOWNLOADER_LIVE_STREAM_NOT_SUPPORT:
            case VO_OSMP_CB_STREAMING_DOWNLOADER_LOCAL_STREAM_NOT_SUPPORT:
                // Set even without a relay, so later getState and isRunning calls still see the
                // failure.
                state = DOWNLOAD_FAILED;
                cancelProgressTimer();

                if (emitter != null) {
                    emitter.call(getState());
                }
        }
        // Returns null for every event instead of a return code.
        return null;
    }

    @Override
    public void pause() {
        if (downloader != null) {
            // The progress timer is left running, so ticks keep emitting snapshots that now carry
            // the paused state.
            downloader.pause();

            if (emitter != null) {
                state = DOWNLOAD_PAUSED;
                emitter.call(getState());
            }
        }

    }

    @Override
    public void resume() {
        if (downloader != null) {
            // The timer is not restarted here; it was never cancelled by pause.
            downloader.resume();
            if (emitter != null) {
                state = DOWNLOADING;
                emitter.call(getState());
            }
        }
    }

    @Override
    public void stop() {
        // Resets the task to DOWNLOADABLE with 0 progress but keeps downloadPath; the downloader
        // is closed, and a later startDownload calls open on the same instance again.
        cancelProgressTimer();

        if (downloader != null) {
            downloader.stop();
            downloader.close();
        }

        state = DOWNLOADABLE;
        progress = 0;
        if (emitter != null) {
            emitter.call(getState());
        }
    }

    @Override
    public Observable<DownloadState> startDownload(final Stream stream) {
        // Deferred, so the open happens on each subscription rather than when startDownload is
        // called.
        return Observable.defer((Func0<Observable<DownloadState>>) () -> {
            // A relay that still has observers is reused, so a second subscriber shares it;
            // BehaviorRelay replays the latest snapshot to each new subscriber.
            if (emitter == null || ! emitter.hasObservers()) {
                emitter = BehaviorRelay.create();
            }

            // This local shadows the field; the field is set only when the manifest event arrives.
            String downloadPath = openParam.getDownloadDir();

            VOOSMPType.VO_OSMP_RETURN_CODE returnCode = downloader.open(stream.getUrl(), 0, downloadPath);

            // A failed open is emitted at once as DOWNLOAD_FAILED; after a successful open, later
            // states come only from downloader events.
            if (returnCode != VOOSMPType.VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE) {
                state = DOWNLOAD_FAILED;
                emitter.call(getState());
            }

            return emitter;
        });
    }

    /**
     * Collects a (bitrate, track index) pair for each track, sorts the pairs by ascending bitrate
     * and picks one by quality; returns -1 when the downloader is null or no bitrate was found.
     */
    static int selectVideoTrack(DownloadQuality quality, VOOSMPStreamingDownloader downloader) {
        if (downloader == null) {
            return -1;
        }
        int videoCount = downloader.getVideoCount();
        List<Pair<Integer, Integer>> bandPairs = new ArrayList<>();

        Pattern numberPattern = Pattern.compile("\\d+");

        for (int i = 0; i < videoCount; i++) {
            VOCommonPlayerAssetSelection.VOOSMPAssetProperty prop = downloader.getVideoProperty(i);
            int propertyCount = prop.getPropertyCount();

            for (int j = 0; j < propertyCount; j++) {
                String key = prop.getKey(j);
                Object value = prop.getValue(j);
                // Only the first "bitrate" key of a track is used; a value with no digits drops
                // that track.
                if ("bitrate".equals(key) && value instanceof String) {
                    Matcher matcher = numberPattern.matcher((String) value);
                    if (matcher.find()) {
                        // Takes the first run of digits; Integer.parseInt throws
                        // NumberFormatException if that run exceeds the int range.
                        int bitrate = Integer.parseInt(matcher.group());
                        bandPairs.add(new Pair<>(bitrate, i));
                    }
                    break; // skip remaining properties and advance to next track
                }
            }
        }

        // Collections.sort is stable, so tracks with equal bitrates keep their track order.
        Collections.sort(bandPairs, (lop, rop) -> lop.first.compareTo(rop.first));

        if (bandPairs.isEmpty()) {
            return -1;
        } else {
            Pair<Integer, Integer> pair;
            switch (quality) {
                case OPTIMAL:
                    pair = bandPairs.get(bandPairs.size() - 1);
                    break;
                case GOOD:
                    // GOOD picks the middle pair, rounded up: 4 pairs give index round(2.0)=2, 3
                    // pairs give round(1.5)=2 (the highest), and 1 pair is capped to index 0.
                    pair = bandPairs.get(Math.min(Math.round(bandPairs.size() / 2f), bandPairs.size() - 1));
                    break;
                default:
                    // Any other quality takes the second-lowest bitrate when there are three or
                    // more tracks, otherwise the highest.
                    pair = bandPairs.size() > 2 ? bandPairs.get(1) : bandPairs.get(bandPairs.size() - 1);
            }

            return pair.second;
        }
    }

    /**
     * Return the current state of the download task
     */
    @Override
    public DownloadState getState() {
        // Builds a new snapshot from the current fields on each call.
        return new DownloadState(id, downloadPath, progress, state, dependency);
    }
}
