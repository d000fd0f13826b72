package app.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import app.device.AppHelper;

import b.b.a.a.f0.o;
import b.b.a.a.f0.q;
import b.b.a.a.g0.u;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.UUID;

public class LicenseFetcher {
	
	private static final b.b.a.a.f0.k_2 drmCallback = new b.b.a.a.f0.k_2();
	private b.b.a.a.y.l_2 			licenseSession;
	private String 						serverUrl;
	private Context						context;
	private String						accountKey;
	private int 						variant;
	private String 						contentUrl;
	private int							sessionType;
	
	private q.c_2 createDrmCallback(boolean authenticated) 
    {
        b.b.a.a.f0.k_2 	callback = authenticated ? drmCallback : null;
        String 				userAgent = u.a(context, "VodPortalService");
        
        return new o(userAgent, callback);
    }
	
	public static class UrlProvider
	{
	    public static String getServerUrl(final Context context) {
	        if (AppHelper.isProduction(context)) {
	            return "http://stb.vodportal.example/services/Widevine/ProxyModular";
	        }
	        return "https://staging.vodportal.example/db_preprod/stb.vodportal.example/services/Widevine/ProxyModular";
	    }
	}
	
	public LicenseFetcher(Context context, String accountKey, int variant, String contentUrl, int sessionType)
	{
		this.context = context;
		this.accountKey = accountKey;
		UUID widevineUuid = b.b.a.a.b_2.c;
		this.serverUrl = UrlProvider.getServerUrl(context);
		this.variant = variant;
		this.contentUrl = contentUrl;
		this.sessionType = sessionType;
	}
	
	public void fetchLicense(String targetPath) throws b.b.a.a.y.m_2, IOException, b.b.a.a.y.c_2.a_2, InterruptedException
	{
		LicenseCallback callback = new LicenseCallback(createDrmCallback(true), serverUrl, accountKey, sessionType, variant);
		licenseSession =  b.b.a.a.y.l_2.a(callback, null);
		
		Uri contentUri = Uri.parse(contentUrl);
		InputStream contentStream = new URL(contentUrl).openStream();
		
		q.c_2 drmCallback2 = createDrmCallback(true);
		byte[] resp = this.licenseSession.a(drmCallback2.a(), new b.b.a.a.c0.p.g.c_2().a(contentUri, contentStream));
		
		String license = Base64.encodeToString(resp, android.util.Base64.DEFAULT);
		String filepath =  Environment.getExternalStoragePublicDirectory(targetPath).toString()  + "/license.txt";
		writeTextFile(license, filepath);
	}
	
	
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
