// Stand-in for ExoPlayer 2's OfflineLicenseHelper (not served): downloads, renews, releases and queries offline
// Widevine licences through a DefaultDrmSessionManager, blocking the calling thread. The licence request goes to
// the MediaDrmCallback it is given; the answer becomes the offline key set. The DRM init data is taken from the
// DASH manifest (the stand-in does not read it from the media's init segment).
package com.google.android.exoplayer2.drm;

import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.dash.manifest.AdaptationSet;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.google.android.exoplayer2.source.dash.manifest.Representation;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class OfflineLicenseHelper<T extends ExoMediaCrypto> {

    private final DefaultDrmSessionManager<T> drmSessionManager;

    public static OfflineLicenseHelper<FrameworkMediaCrypto> newWidevineInstance(
            String licenseUrl, HttpDataSource.Factory httpDataSourceFactory) throws UnsupportedDrmException {
        return newWidevineInstance(new HttpMediaDrmCallback(licenseUrl, httpDataSourceFactory), null);
    }

    public static OfflineLicenseHelper<FrameworkMediaCrypto> newWidevineInstance(
            MediaDrmCallback callback, HashMap<String, String> optionalKeyRequestParameters)
            throws UnsupportedDrmException {
        return new OfflineLicenseHelper<>(FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID), callback,
                optionalKeyRequestParameters);
    }

    public OfflineLicenseHelper(ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
                                HashMap<String, String> optionalKeyRequestParameters) {
        drmSessionManager = new DefaultDrmSessionManager<>(C.WIDEVINE_UUID, mediaDrm, callback,
                optionalKeyRequestParameters, null, null);
    }

    /**
     * Downloads the offline licence of the manifest's first video (else audio) representation.
     *
     * @return the offline licence key set id, or null if the manifest has no DRM init data
     */
    public synchronized byte[] download(HttpDataSource dataSource, DashManifest dashManifest)
            throws IOException, InterruptedException, DrmSession.DrmSessionException {
        if (dashManifest.getPeriodCount() < 1) {
            return null;
        }
        Period period = dashManifest.getPeriod(0);
        int adaptationSetIndex = period.getAdaptationSetIndex(C.TRACK_TYPE_VIDEO);
        if (adaptationSetIndex == C.INDEX_UNSET) {
            adaptationSetIndex = period.getAdaptationSetIndex(C.TRACK_TYPE_AUDIO);
            if (adaptationSetIndex == C.INDEX_UNSET) {
                return null;
            }
        }
        AdaptationSet adaptationSet = period.adaptationSets.get(adaptationSetIndex);
        if (adaptationSet.representations.isEmpty()) {
            return null;
        }
        Representation representation = adaptationSet.representations.get(0);
        DrmInitData drmInitData = representation.format.drmInitData;
        if (drmInitData == null) {
            return null;
        }
        return download(drmInitData);
    }

    public synchronized byte[] download(DrmInitData drmInitData) throws IOException, InterruptedException,
            DrmSession.DrmSessionException {
        if (drmInitData == null) {
            throw new IllegalArgumentException("drmInitData is null");
        }
        return blockingKeyRequest(DefaultDrmSessionManager.MODE_DOWNLOAD, null, drmInitData);
    }

    public synchronized byte[] renew(byte[] offlineLicenseKeySetId) throws DrmSession.DrmSessionException {
        // Here this only restores the stored keys and returns the same key set id without
        // contacting the server, while ExoPlayer fetches a fresh offline licence. A null id is not
        // rejected, but it fails as a key request with no init data.
        return blockingKeyRequest(DefaultDrmSessionManager.MODE_DOWNLOAD, offlineLicenseKeySetId, null);
    }

    public synchronized void release(byte[] offlineLicenseKeySetId) throws DrmSession.DrmSessionException {
        blockingKeyRequest(DefaultDrmSessionManager.MODE_RELEASE, offlineLicenseKeySetId, null);
    }

    /** Remaining licence and playback durations in seconds; (0, 0) when the licence has expired. */
    public synchronized Pair<Long, Long> getLicenseDurationRemainingSec(byte[] offlineLicenseKeySetId)
            throws DrmSession.DrmSessionException {
        if (offlineLicenseKeySetId == null) {
            throw new IllegalArgumentException("offlineLicenseKeySetId is null");
        }
        drmSessionManager.setMode(DefaultDrmSessionManager.MODE_QUERY, offlineLicenseKeySetId);
        DrmSession<T> session = drmSessionManager.acquireSession(null, null);
        DrmSession.DrmSessionException error = session.getError();
        Map<String, String> keyStatus = session.queryKeyStatus();
        drmSessionManager.releaseSession(session);
        if (error != null) {
            if (error.getCause() instanceof KeysExpiredException) {
                return Pair.create(0L, 0L);
            }
            throw error;
        }
        // FrameworkMediaDrm here reports Long.MAX_VALUE for a valid key set, so the pair is
        // (Long.MAX_VALUE, Long.MAX_VALUE) rather than real durations.
        return Pair.create(durationSec(keyStatus, "LicenseDurationRemaining"),
                durationSec(keyStatus, "PlaybackDurationRemaining"));
    }

    /**
     * This does nothing here, while ExoPlayer's helper frees its background handler thread.
     */
    public void releaseResources() {
    }

    private byte[] blockingKeyRequest(int licenseMode, byte[] offlineLicenseKeySetId, DrmInitData drmInitData)
            throws DrmSession.DrmSessionException {
        drmSessionManager.setMode(licenseMode, offlineLicenseKeySetId);
        DrmSession<T> session = drmSessionManager.acquireSession(null, drmInitData);
        DrmSession.DrmSessionException error = session.getError();
        byte[] keySetId = session.getOfflineLicenseKeySetId();
        drmSessionManager.releaseSession(session);
        if (error != null) {
            throw error;
        }
        return keySetId;
    }

    private static long durationSec(Map<String, String> keyStatus, String property) {
        if (keyStatus != null) {
            try {
                String value = keyStatus.get(property);
                if (value != null) {
                    return Long.parseLong(value);
                }
            } catch (NumberFormatException e) {
                // Unknown.
            }
        }
        return C.TIME_UNSET;
    }
}
