// Stand-in for ExoPlayer 2's DrmInitData (not served): per-scheme initialization data (e.g. a Widevine PSSH).
package com.google.android.exoplayer2.drm;

import com.google.android.exoplayer2.C;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public final class DrmInitData {

    public static final class SchemeData {
        private final UUID uuid;
        public final String mimeType;
        public final byte[] data;
        public final boolean requiresSecureDecryption;

        public SchemeData(UUID uuid, String mimeType, byte[] data) {
            this(uuid, mimeType, data, false);
        }

        public SchemeData(UUID uuid, String mimeType, byte[] data, boolean requiresSecureDecryption) {
            this.uuid = uuid;
            this.mimeType = mimeType;
            this.data = data;
            this.requiresSecureDecryption = requiresSecureDecryption;
        }

        public boolean matches(UUID schemeUuid) {
            return C.UUID_NIL.equals(uuid) || schemeUuid.equals(uuid);
        }
    }

    private final SchemeData[] schemeDatas;
    public final int schemeDataCount;

    public DrmInitData(List<SchemeData> schemeDatas) {
        this(schemeDatas.toArray(new SchemeData[0]));
    }

    /**
     * Unlike ExoPlayer, the array is not copied, sorted or checked for duplicate schemes, so
     * get(uuid) returns the first match in the given order.
     */
    public DrmInitData(SchemeData... schemeDatas) {
        this.schemeDatas = schemeDatas;
        this.schemeDataCount = schemeDatas.length;
    }

    /** The data for the scheme, or null. */
    public SchemeData get(UUID uuid) {
        for (SchemeData schemeData : schemeDatas) {
            if (schemeData.matches(uuid)) {
                return schemeData;
            }
        }
        return null;
    }

    public SchemeData get(int index) {
        return schemeDatas[index];
    }

    @Override
    public String toString() {
        return "DrmInitData" + Arrays.toString(new int[]{schemeDataCount});
    }
}
