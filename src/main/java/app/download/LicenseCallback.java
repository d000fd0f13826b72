package app.download;

import android.net.Uri;
import android.os.Build;
import android.util.Log;

import b.b.a.a.f0.h_2;
import b.b.a.a.f0.i_2;
import b.b.a.a.f0.q;
import b.b.a.a.g0.u;
import b.b.a.a.y.f_2;
import b.b.a.a.y.k_2;

import java.io.Closeable;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Executes DRM provisioning and license key requests against the license server.
 */
public class LicenseCallback implements k_2 {

    private int cstId;
    private int movId;

    private final String licenseUrl;
    private final q.c_2 dataSourceFactory;

    // license duration
    private final String licenseDuration;

    public LicenseCallback(
            q.c_2 dataSourceFactory,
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
    public byte[] a(UUID uuid, f_2.c_2 request) throws Exception {
        return executePost(request.a() + "&signedRequest=" + new String(request.getData()), null,
                null);
    }

    @Override
    public byte[] a(UUID uuid, f_2.a_2 request) throws Exception {
        Map<String, String> headers = new HashMap<>();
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

        q dataSource = dataSourceFactory.a();
        if (httpHeaders != null) {
            for (Map.Entry<String, String> header : httpHeaders.entrySet()) {
                dataSource.a(header.getKey(), header.getValue());
            }
        }

        i_2 dataSpec = new i_2(Uri.parse(url), exoHttpHeaders, 0, 0, -1 /* length */, null,
                1);
        h_2 dataSourceInputStream = new h_2(dataSource, dataSpec);

        try {
            return u.a(dataSourceInputStream);
        } finally {
            u.a((Closeable) dataSourceInputStream);
        }
    }

}
