// Stand-in for the streaming (download-to-go) downloader of the TelviNex player SDK, whose engine is native and
// not shipped. open() reads the stream's manifest on a background thread and reports OPEN_COMPLETE; start()
// downloads the selected HLS variant on a background thread into <localDir>/dl_<hash of the URL>/: a local
// playlist index.m3u8 (MANIFEST_OK with its absolute path), then START_DOWNLOADING, the chunk files one by one
// (getDuration() gives the progress) and END. Other manifests (DASH, Smooth) are stored as they are. Events are
// posted on the main looper, after the call that caused them has returned, as the native SDK reports them
// from its own thread.
package com.telvinex.VOOSMPStreamingDownloaderImpl;

import android.os.Handler;
import android.os.Looper;

import com.telvinex.OSMPPlayer.VOCommonPlayerAssetSelection;
import com.telvinex.OSMPPlayer.VOOSMPType.VO_OSMP_RETURN_CODE;
import com.telvinex.OSMPUtils.voLog;
import com.telvinex.OSMPUtils.voStreamInfo;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloader;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderInitParam;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderListener;
import com.telvinex.VOOSMPStreamingDownloader.VOOSMPStreamingDownloaderListener.VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VOOSMPStreamingDownloaderImpl implements VOOSMPStreamingDownloader {
    private static final String TAG = "@@@VOOSMPStreamingDownloaderImpl";

    private enum State { IDLE, INITED, OPENING, OPENED, DOWNLOADING, PAUSED, STOPPED, FINISHED }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();

    private volatile State state = State.IDLE;
    private volatile int generation;
    private VOOSMPStreamingDownloaderListener listener;
    private String url;
    private String localDir;
    private voStreamInfo stream;
    private int pendingVideo = -1;
    private int selectedVideo = -1;
    private volatile boolean paused;
    private volatile boolean cancelled;
    private volatile long downloadedMs;
    private volatile long totalMs;
    private volatile boolean started;

    public VOOSMPStreamingDownloaderImpl() {
    }

    @Override
    public VO_OSMP_RETURN_CODE init(VOOSMPStreamingDownloaderListener listener,
                                    VOOSMPStreamingDownloaderInitParam initParam) {
        if (listener == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
        }
        this.listener = listener;
        if (state == State.IDLE) {
            state = State.INITED;
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE open(final String url, int flag, String localDir) {
        if (state == State.IDLE) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_UNINITIALIZE;
        }
        if (url == null || localDir == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_POINTER;
        }
        if (state == State.OPENING || state == State.DOWNLOADING || state == State.PAUSED) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        final int session = ++generation;
        this.url = url;
        this.localDir = localDir;
        this.stream = null;
        this.pendingVideo = -1;
        this.selectedVideo = -1;
        this.downloadedMs = 0;
        this.totalMs = 0;
        this.started = false;
        state = State.OPENING;
        runInBackground("open", new Runnable() {
            @Override
            public void run() {
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    fail(session, VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_LOCAL_STREAM_NOT_SUPPORT);
                    return;
                }
                voStreamInfo info;
                try {
                    info = voStreamInfo.load(url);
                } catch (IOException | RuntimeException e) {
                    voLog.w(TAG, "manifest %s: %s", url, e.toString());
                    fail(session, VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_DOWNLOAD_MANIFEST_FAIL);
                    return;
                }
                if (info.live) {
                    fail(session, VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_LIVE_STREAM_NOT_SUPPORT);
                    return;
                }
                synchronized (lock) {
                    if (session != generation) {
                        return;
                    }
                    stream = info;
                    state = State.OPENED;
                }
                post(session, VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_OPEN_COMPLETE, 0, null);
            }
        });
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public int getVideoCount() {
        voStreamInfo info = stream;
        return info == null ? 0 : info.videoTracks.size();
    }

    @Override
    public VOCommonPlayerAssetSelection.VOOSMPAssetProperty getVideoProperty(int index) {
        voStreamInfo info = stream;
        if (info == null || index < 0 || index >= info.videoTracks.size()) {
            return null;
        }
        voStreamInfo.Track track = info.videoTracks.get(index);
        final List<String[]> properties = new ArrayList<>();
        properties.add(new String[]{"bitrate", String.valueOf(track.bitrate)});
        if (track.width > 0 && track.height > 0) {
            properties.add(new String[]{"width", String.valueOf(track.width)});
            properties.add(new String[]{"height", String.valueOf(track.height)});
        }
        if (track.codecs != null) {
            properties.add(new String[]{"codec", track.codecs});
        }
        return new VOCommonPlayerAssetSelection.VOOSMPAssetProperty() {
            @Override
            public int getPropertyCount() {
                return properties.size();
            }

            @Override
            public String getKey(int i) {
                return properties.get(i)[0];
            }

            @Override
            public Object getValue(int i) {
                return properties.get(i)[1];
            }
        };
    }

    @Override
    public VO_OSMP_RETURN_CODE selectVideo(int index) {
        if (stream == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        pendingVideo = index;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE commitSelection() {
        if (stream == null) {
            return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
        }
        selectedVideo = pendingVideo;
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE start() {
        final voStreamInfo info;
        final int session;
        synchronized (lock) {
            if (state != State.OPENED && state != State.STOPPED) {
                return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
            }
            info = stream;
            session = generation;
            paused = false;
            cancelled = false;
            downloadedMs = 0;
            started = true;
            state = State.DOWNLOADING;
        }
        final int video = selectedVideo;
        runInBackground("download", new Runnable() {
            @Override
            public void run() {
                download(session, info, video);
            }
        });
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE pause() {
        synchronized (lock) {
            if (state != State.DOWNLOADING) {
                return state == State.PAUSED ? VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE : VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
            }
            paused = true;
            state = State.PAUSED;
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE resume() {
        synchronized (lock) {
            if (state != State.PAUSED) {
                return state == State.DOWNLOADING ? VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE : VO_OSMP_RETURN_CODE.VO_OSMP_ERR_STATUS;
            }
            paused = false;
            state = State.DOWNLOADING;
            lock.notifyAll();
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE stop() {
        synchronized (lock) {
            if (state == State.DOWNLOADING || state == State.PAUSED) {
                cancelled = true;
                paused = false;
                state = State.STOPPED;
                lock.notifyAll();
            }
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VO_OSMP_RETURN_CODE close() {
        synchronized (lock) {
            generation++;
            cancelled = true;
            paused = false;
            lock.notifyAll();
            stream = null;
            started = false;
            if (state != State.IDLE) {
                state = State.INITED;
            }
        }
        return VO_OSMP_RETURN_CODE.VO_OSMP_ERR_NONE;
    }

    @Override
    public VOOSMPStreamingDownloaderProgressInfo getDuration() {
        if (!started) {
            return null;
        }
        final long downloaded = downloadedMs;
        final long total = totalMs;
        return new VOOSMPStreamingDownloaderProgressInfo() {
            @Override
            public long getDownloadedStreamDuration() {
                return downloaded;
            }

            @Override
            public long getTotalStreamDuration() {
                return total;
            }
        };
    }

    private void download(int session, voStreamInfo info, int video) {
        voStreamInfo media;
        try {
            media = info.loadTrack(video < 0 ? 0 : video);
        } catch (IOException | RuntimeException e) {
            voLog.w(TAG, "variant playlist: %s", e.toString());
            fail(session, VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_DOWNLOAD_MANIFEST_FAIL);
            return;
        }
        File folder = new File(localDir, "dl_" + Integer.toHexString(url.hashCode()));
        if (!folder.isDirectory() && !folder.mkdirs()) {
            fail(session, VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_CREATE_FOLDER_FAIL);
            return;
        }
        boolean hls = voStreamInfo.PROTOCOL_HLS.equals(media.protocol);
        List<voStreamInfo.Segment> segments = hls ? media.segments : new ArrayList<voStreamInfo.Segment>();
        List<String> chunkNames = new ArrayList<>();
        for (int i = 0; i < segments.size(); i++) {
            chunkNames.add(String.format(Locale.US, "chunk_%05d%s", i, extension(segments.get(i).uri)));
        }
        File manifest;
        String manifestText;
        if (hls) {
            manifest = new File(folder, "index.m3u8");
            manifestText = localPlaylist(segments, chunkNames);
        } else {
            manifest = new File(folder, voStreamInfo.PROTOCOL_DASH.equals(media.protocol) ? "manifest.mpd"
                    : voStreamInfo.PROTOCOL_SMOOTH.equals(media.protocol) ? "manifest.ism" : "manifest");
            manifestText = media.manifest;
        }
        try {
            write(manifest, manifestText.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            fail(session, VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_WRITE_MANIFEST_FAIL);
            return;
        }
        totalMs = media.durationMs;
        if (!hls) {
            downloadedMs = media.durationMs;
        }
        post(session, VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_MANIFEST_OK, 0,
                manifest.getAbsolutePath());
        post(session, VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_START_DOWNLOADING, 0, null);

        for (int i = 0; i < segments.size(); i++) {
            if (!waitWhilePaused(session)) {
                return;
            }
            voStreamInfo.Segment segment = segments.get(i);
            byte[] data;
            try {
                data = voStreamInfo.fetch(segment.uri);
            } catch (IOException e) {
                voLog.w(TAG, "chunk %s: %s", segment.uri, e.toString());
                fail(session, VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_DOWNLOAD_CHUNK_FAIL);
                return;
            }
            synchronized (lock) {
                if (cancelled || session != generation) {
                    return; // stopped while the chunk was on its way: it is not written
                }
            }
            File chunk = new File(folder, chunkNames.get(i));
            try {
                write(chunk, data);
            } catch (IOException e) {
                fail(session, folder.getUsableSpace() < data.length
                        ? VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_DISK_FULL
                        : VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_WRITE_CHUNK_FAIL);
                return;
            }
            downloadedMs += segment.durationMs;
        }
        synchronized (lock) {
            if (session != generation || cancelled) {
                return;
            }
            state = State.FINISHED;
        }
        post(session, VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID.VO_OSMP_CB_STREAMING_DOWNLOADER_END, 0, null);
    }

    private boolean waitWhilePaused(int session) {
        synchronized (lock) {
            while (paused && !cancelled && session == generation) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return false;
                }
            }
            return !cancelled && session == generation;
        }
    }

    private static String localPlaylist(List<voStreamInfo.Segment> segments, List<String> chunkNames) {
        long target = 1;
        for (voStreamInfo.Segment segment : segments) {
            target = Math.max(target, (segment.durationMs + 999) / 1000);
        }
        StringBuilder playlist = new StringBuilder();
        playlist.append("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-PLAYLIST-TYPE:VOD\n");
        playlist.append("#EXT-X-TARGETDURATION:").append(target).append('\n');
        playlist.append("#EXT-X-MEDIA-SEQUENCE:0\n");
        for (int i = 0; i < segments.size(); i++) {
            playlist.append(String.format(Locale.US, "#EXTINF:%.3f,\n", segments.get(i).durationMs / 1000.0));
            playlist.append(chunkNames.get(i)).append('\n');
        }
        playlist.append("#EXT-X-ENDLIST\n");
        return playlist.toString();
    }

    private static String extension(String uri) {
        String path = uri;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        return dot > slash && path.length() - dot <= 5 ? path.substring(dot) : ".ts";
    }

    private static void write(File file, byte[] data) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private void fail(int session, VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID id) {
        synchronized (lock) {
            if (session != generation) {
                return;
            }
            state = started ? State.STOPPED : State.INITED;
        }
        post(session, id, 0, null);
    }

    private void post(final int session, final VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID id,
                      final int param, final Object obj) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                VOOSMPStreamingDownloaderListener target = listener;
                if (target != null && session == generation) {
                    target.onVOStreamingDownloaderEvent(id, param, 0, obj);
                }
            }
        });
    }

    private static void runInBackground(String name, Runnable task) {
        Thread thread = new Thread(task, "VOOSMPStreamingDownloader-" + name);
        thread.setDaemon(true);
        thread.start();
    }
}
