// Stand-in for the event listener of the TelviNex player SDK (not shipped). The event ids are nested here, as the
// app uses them unqualified in its listener; the int codes are the stand-in's own (errors have the top bit set).
package com.telvinex.OSMPPlayer;

public interface VOCommonPlayerListener {

    enum VO_OSMP_CB_EVENT_ID {
        VO_OSMP_CB_PLAY_COMPLETE(0x00000001),
        VO_OSMP_CB_SEEK_COMPLETE(0x0000000D),
        VO_OSMP_CB_ERROR(0x80000001),
        VO_OSMP_CB_LICENSE_FAIL(0x80000010),
        VO_OSMP_SRC_CB_CONNECTION_FAIL(0x82000006),
        VO_OSMP_SRC_CB_DOWNLOAD_FAIL(0x82000007),
        VO_OSMP_SRC_CB_DRM_FAIL(0x82000008),
        VO_OSMP_SRC_CB_PLAYLIST_PARSE_ERR(0x82000009),
        VO_OSMP_SRC_CB_CONNECTION_REJECTED(0x8200000A),
        VO_OSMP_SRC_CB_DRM_NOT_SECURE(0x8200000C),
        VO_OSMP_SRC_CB_DRM_AV_OUT_FAIL(0x8200000D),
        VO_OSMP_SRC_CB_OPEN_FINISHED(0x02000010),
        VO_OSMP_SRC_CB_ADAPTIVE_STREAMING_ERROR(0x82000013),
        VO_OSMP_SRC_CB_IO_HTTP_DOWNLOAD_FAIL(0x82000014);

        private final int value;

        VO_OSMP_CB_EVENT_ID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** The event with this code, or null if there is none. */
        public static VO_OSMP_CB_EVENT_ID valueOf(int value) {
            for (VO_OSMP_CB_EVENT_ID id : values()) {
                if (id.value == value) {
                    return id;
                }
            }
            return null;
        }
    }

    enum VO_OSMP_CB_SYNC_EVENT_ID {
        VO_OSMP_SRC_CB_SYNC_AUTHENTICATION_DRM_SERVER_INFO(0x03000001),
        VO_OSMP_SRC_CB_SYNC_IO_HTTP_START_DOWNLOAD(0x03000002),
        VO_OSMP_SRC_CB_SYNC_IO_HTTP_DOWNLOAD_FAIL(0x03000003);

        private final int value;

        VO_OSMP_CB_SYNC_EVENT_ID(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static VO_OSMP_CB_SYNC_EVENT_ID valueOf(int value) {
            for (VO_OSMP_CB_SYNC_EVENT_ID id : values()) {
                if (id.value == value) {
                    return id;
                }
            }
            return null;
        }
    }

    /** An event of the player, delivered on the main thread. */
    VOOSMPType.VO_OSMP_RETURN_CODE onVOEvent(VO_OSMP_CB_EVENT_ID id, int param1, int param2, Object obj);

    /** An event that needs the app's answer before the player goes on. */
    VOOSMPType.VO_OSMP_RETURN_CODE onVOSyncEvent(VO_OSMP_CB_SYNC_EVENT_ID id, int param1, int param2, Object obj);
}
