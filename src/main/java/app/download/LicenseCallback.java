/*
 * Implements ExoPlayer's MediaDrmCallback so DRM provisioning and license key requests are sent
 * over HTTP through a supplied HttpDataSource.Factory. A provisioning request has no body; it
 * appends the signed request as a query parameter to the URL the DRM supplies. A key request posts
 * the DRM challenge bytes to the fixed license URL with headers carrying the license duration,
 * device brand and model, and the two ids. Both go through executePost, which returns the whole
 * response body.
 */
package app.download;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import com.google.android.exoplayer2.upstream.DataSourceInputStream;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.drm.ExoMediaDrm;
import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Executes DRM provisioning and license key requests against the license server.
 */
public class LicenseCallback implements MediaDrmCallback {

    private int cstId;
    private int movId;

    private final String licenseUrl;
    private final HttpDataSource.Factory dataSourceFactory;

    // license duration
    private final String licenseDuration;

    /**
     * cstId and movId are sent as the cstid and movid headers of every key request.
     */
    public LicenseCallback(
            HttpDataSource.Factory dataSourceFactory,
            String defaultLicenseUrl,
            String licenseDuration,
            int cstId,
            int movId,
            Object... extraArgs) {
        Log.d("myLog", " license URL  : " + defaultLicenseUrl);
        this.licenseUrl = defaultLicenseUrl;
        this.dataSourceFactory = dataSourceFactory;
        this.licenseDuration = licenseDuration;
        this.cstId = cstId;
        this.movId = movId;
    }

    @Override
    public byte[] executeProvisionRequest(UUID uuid, ExoMediaDrm.ProvisionRequest request) throws Exception {
        // new String(...) decodes the signed request with the platform default charset and appends
        // it without URL encoding. Because of the leading &, the default URL is expected to
        // already hold a query string.
        return executePost(request.getDefaultUrl() + "&signedRequest=" + new String(request.getData()), null,
                null);
    }

    @Override
    public byte[] executeKeyRequest(UUID uuid, ExoMediaDrm.KeyRequest request) throws Exception {
        Map<String, String> headers = new HashMap<>();
        // The URL is parsed and rebuilt unchanged, so uri.toString() is the license URL as given.
        Uri.Builder builder = Uri.parse(licenseUrl).buildUpon();

        // custom headers
        headers.put("Content-Type", "text/xml");
        headers.put("licenseDuration", licenseDuration);
        headers.put("device", Build.BRAND + "-" + Build.MODEL);
        headers.put("cstid", cstId + "");
        headers.put("movid", movId + "");
        Uri uri = builder.build();
        try {
            return executePost(uri.toString(), request.getData(), headers);
        } catch (FileNotFoundException e) {
            throw new IOException("License not found");
        } catch (IOException e) {
            throw new IOException("Error during license acquisition", e);
        }
    }

    private byte[] executePost(
            String url,
            byte[] exoHttpHeaders,
            Map<String, String> httpHeaders)
            throws IOException {

        // A new data source per call; headers are set on it before the stream opens it.
        HttpDataSource dataSource = dataSourceFactory.createDataSource();
        if (httpHeaders != null) {
            for (Map.Entry<String, String> header : httpHeaders.entrySet()) {
                dataSource.setRequestProperty(header.getKey(), header.getValue());
            }
        }

        // Arguments are the post body (none means no body is sent), stream position 0, position 0,
        // length -1 to read to the end, no cache key, and flag 1, ExoPlayer's allow-gzip flag.
        DataSpec dataSpec = new DataSpec(Uri.parse(url), exoHttpHeaders, 0, 0, -1 /* length */, null,
                1);
        DataSourceInputStream dataSourceInputStream = new DataSourceInputStream(dataSource, dataSpec);

        try {
            // Reads the stream to its end; the stream is closed in finally even when reading
            // throws.
            return Util.toByteArray(dataSourceInputStream);
        } finally {
            Util.closeQuietly((Closeable) dataSourceInputStream);
        }
    }

}
