/*
 * Downloads an offline Widevine license for a DASH stream and saves it as Base64 text in a file.
 * The constructor stores the account key, variant, content URL and session type, and picks the
 * license server by the production flag. fetchLicense then builds a LicenseCallback from these
 * values, parses the manifest read from the content URL, and has ExoPlayer's OfflineLicenseHelper
 * download the license. Network and DRM errors reach the caller as the declared exceptions.
 */
package app.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import app.device.AppHelper;
import app.res.R;

import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

public class LicenseFetcher {
	
	/**
	 * One bandwidth meter is shared by all instances and handed to HTTP data source factories as
	 * their transfer listener.
	 */
	private static final com.google.android.exoplayer2.upstream.DefaultBandwidthMeter drmCallback = new com.google.android.exoplayer2.upstream.DefaultBandwidthMeter();
	private com.google.android.exoplayer2.drm.OfflineLicenseHelper 			licenseSession;
	private String 						serverUrl;
	private Context						context;
	private String						accountKey;
	private int 						variant;
	private String 						contentUrl;
	private int							sessionType;
	
	/**
	 * With authenticated false no listener is attached. The user agent is built by ExoPlayer from
	 * VodPortalService and the device details.
	 */
	private HttpDataSource.Factory createDrmCallback(boolean authenticated) 
    {
        com.google.android.exoplayer2.upstream.DefaultBandwidthMeter 	callback = authenticated ? drmCallback : null;
        String 				userAgent = Util.getUserAgent(context, "VodPortalService");
        
        return new DefaultHttpDataSourceFactory(userAgent, callback);
    }
	
	public static class UrlProvider
	{
	    public static String getServerUrl(final Context context) {
	        if (AppHelper.isProduction(context)) {
	            return context.getString(R.string.vod_license_url);
	        }
	        return context.getString(R.string.vod_license_url_dev);
	    }
	}
	
	public LicenseFetcher(Context context, String accountKey, int variant, String contentUrl, int sessionType)
	{
		this.context = context;
		this.accountKey = accountKey;
		UUID widevineUuid = com.google.android.exoplayer2.C.WIDEVINE_UUID;
		this.serverUrl = UrlProvider.getServerUrl(context);
		this.variant = variant;
		this.contentUrl = contentUrl;
		this.sessionType = sessionType;
	}
	
	/**
	 * Blocks on network and DRM work, so it has to run off the main thread.
	 */
	public void fetchLicense(String targetPath) throws com.google.android.exoplayer2.drm.UnsupportedDrmException, IOException, com.google.android.exoplayer2.drm.DrmSession.DrmSessionException, InterruptedException
	{
		LicenseCallback callback = new LicenseCallback(createDrmCallback(true), serverUrl, accountKey, sessionType, variant);
		// The null argument passes no extra key request parameters.
		licenseSession =  com.google.android.exoplayer2.drm.OfflineLicenseHelper.newWidevineInstance(callback, null);
		
		Uri contentUri = Uri.parse(contentUrl);
		InputStream contentStream = new URL(contentUrl).openStream();
		
		HttpDataSource.Factory drmCallback2 = createDrmCallback(true);
		// The manifest is parsed from a stream opened on contentUrl, with contentUri as the base
		// for relative URLs. The returned bytes are the offline key set id that identifies the
		// stored license.
		byte[] resp = this.licenseSession.download(drmCallback2.createDataSource(), new com.google.android.exoplayer2.source.dash.manifest.DashManifestParser().parse(contentUri, contentStream));
		
		// DEFAULT mode wraps lines, so the stored text contains newlines.
		String license = Base64.encodeToString(resp, android.util.Base64.DEFAULT);
		// targetPath names a public external storage directory type, and the file is always
		// license.txt inside it, which replaces any earlier one.
		String filepath =  Environment.getExternalStoragePublicDirectory(targetPath).toString()  + "/license.txt";
		writeTextFile(license, filepath);
	}
	
	
	/**
	 * Returns false if creating or writing the file throws IOException, and true otherwise.
	 */
	public static Boolean writeTextFile(String content, String fileName) {
		Boolean success = true;
		try {
			File cacheFile = new File(fileName);
			FileWriter fOut = new FileWriter(cacheFile);	    
			fOut.write(content);
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			success = false;
		}
		return success;
	}
}
