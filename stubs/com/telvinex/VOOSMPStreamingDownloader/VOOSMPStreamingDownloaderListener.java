// Stand-in for the streaming downloader's listener of the TelviNex player SDK (not shipped). The event ids are
// nested here, as the app uses them unqualified; the int codes are the stand-in's own (failures have the top bit).
package com.telvinex.VOOSMPStreamingDownloader;

import com.telvinex.OSMPPlayer.VOOSMPType;

public interface VOOSMPStreamingDownloaderListener {

    enum VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID {
        VO_OSMP_CB_STREAMING_DOWNLOADER_OPEN_COMPLETE(0x10000001),
        VO_OSMP_CB_STREAMING_DOWNLOADER_MANIFEST_OK(0x10000002),
        VO_OSMP_CB_STREAMING_DOWNLOADER_START_DOWNLOADING(0x10000003),
        VO_OSMP_CB_STREAMING_DOWNLOADER_END(0x10000004),
        VO_OSMP_CB_STREAMING_DOWNLOADER_MANIFEST_UPDATE(0x10000005),
        VO_OSMP_CB_STREAMING_DOWNLOADER_DOWNLOAD_MANIFEST_FAIL(0x90000001),
        VO_OSMP_CB_STREAMING_DOWNLOADER_WRITE_MANIFEST_FAIL(0x90000002),
        VO_OSMP_CB_STREAMING_DOWNLOADER_DOWNLOAD_CHUNK_FAIL(0x90000003),
        VO_OSMP_CB_STREAMING_DOWNLOADER_WRITE_CHUNK_FAIL(0x90000004),
        VO_OSMP_CB_STREAMING_DOWNLOADER_DISK_FULL(0x90000005),
        VO_OSMP_CB_STREAMING_DOWNLOADER_LIVE_STREAM_NOT_SUPPORT(0x90000006),
        VO_OSMP_CB_STREAMING_DOWNLOADER_LOCAL_STREAM_NOT_SUPPORT(0x90000007),
        VO_OSMP_CB_STREAMING_DOWNLOADER_CREATE_FOLDER_FAIL(0x90000008),
        VO_OSMP_CB_STREAMING_DOWNLOADER_GENERATE_MANIFEST_FAIL(0x90000009),
        VO_OSMP_CB_STREAMING_DOWNLOADER_INIT_IO_FAIL(0x9000000A),
        VO_OSMP_CB_STREAMING_DOWNLOADER_SWITCH_STATUS_FAIL(0x9000000B),
        VO_OSMP_CB_STREAMING_DOWNLOADER_LISENCE_CHECK_FAIL(0x9000000C),
        VO_OSMP_CB_STREAMING_DOWNLOADER_LOCAL_PLAYLIST_INIT_FAIL(0x9000000D);

        private final int value;

        VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The event with this code, or null if there is none. */
        public static VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID valueOf(int value) {
            for (VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID id : values()) {
                if (id.value == value) {
                    return id;
                }
            }
            return null;
        }
    }

    VOOSMPType.VO_OSMP_RETURN_CODE onVOStreamingDownloaderEvent(VO_OSMP_CB_STREAMING_DOWNLOADER_EVENT_ID id,
                                                               int param1, int param2, Object obj);
}
