/*
 * Static helpers for an Android app that choose per-partner settings, identify the device and its
 * hardware, and convert language codes into Locales. A partner code read from the "app_config"
 * shared preferences drives most partner methods: each switches on it and keeps its preset default
 * when no case matches. Language handling turns bibliographic three-letter codes into terminology
 * codes, then into two-letter codes through a static table, so a Locale can be built. The table is
 * filled once during class initialisation and is only read afterwards.
 */
package app.device;

import android.annotation.SuppressLint;
import android.app.UiModeManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.util.Log;

import app.res.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppHelper {
	// Three-letter ISO 639-2 (terminology) codes mapped to two-letter ISO 639-1 codes
	private static Map<String, String> isoToTwoLetter = new HashMap<String, String>() {
		{
			put("aar", "aa");
			put("abk", "ab");
			put("ave", "ae");
			put("afr", "af");
			put("aka", "ak");
			put("amh", "am");
			put("arg", "an");
			put("ara", "ar");
			put("asm", "as");
			put("ava", "av");
			put("aym", "ay");
			put("aze", "az");
			put("bak", "ba");
			put("bel", "be");
			put("bul", "bg");
			put("bis", "bi");
			put("bam", "bm");
			put("ben", "bn");
			put("bod", "bo");
			put("bre", "br");
			put("bos", "bs");
			put("cat", "ca");
			put("che", "ce");
			put("cha", "ch");
			put("cos", "co");
			put("cre", "cr");
			put("ces", "cs");
			put("chu", "cu");
			put("chv", "cv");
			put("cym", "cy");
			put("dan", "da");
			put("deu", "de");
			put("div", "dv");
			put("dzo", "dz");
			put("ewe", "ee");
			put("ell", "el");
			put("eng", "en");
			put("epo", "eo");
			put("spa", "es");
			put("est", "et");
			put("eus", "eu");
			put("fas", "fa");
			put("ful", "ff");
			put("fin", "fi");
			put("fij", "fj");
			put("fao", "fo");
			put("fra", "fr");
			put("fry", "fy");
			put("gle", "ga");
			put("gla", "gd");
			put("glg", "gl");
			put("grn", "gn");
			put("guj", "gu");
			put("glv", "gv");
			put("hau", "ha");
			put("heb", "he");
			put("hin", "hi");
			put("hmo", "ho");
			put("hrv", "hr");
			put("hat", "ht");
			put("hun", "hu");
			put("hye", "hy");
			put("her", "hz");
			put("ina", "ia");
			put("ind", "id");
			put("ile", "ie");
			put("ibo", "ig");
			put("iii", "ii");
			put("ipk", "ik");
			put("ido", "io");
			put("isl", "is");
			put("ita", "it");
			put("iku", "iu");
			put("jpn", "ja");
			put("jav", "jv");
			put("kat", "ka");
			put("kon", "kg");
			put("kik", "ki");
			put("kua", "kj");
			put("kaz", "kk");
			put("kal", "kl");
			put("khm", "km");
			put("kan", "kn");
			put("kor", "ko");
			put("kau", "kr");
			put("kas", "ks");
			put("kur", "ku");
			put("kom", "kv");
			put("cor", "kw");
			put("kir", "ky");
			put("lat", "la");
			put("ltz", "lb");
			put("lug", "lg");
			put("lim", "li");
			put("lin", "ln");
			put("lao", "lo");
			put("lit", "lt");
			put("lub", "lu");
			put("lav", "lv");
			put("mlg", "mg");
			put("mah", "mh");
			put("mri", "mi");
			put("mkd", "mk");
			put("mal", "ml");
			put("mon", "mn");
			put("mol", "mo");
			put("mar", "mr");
			put("msa", "ms");
			put("mlt", "mt");
			put("mya", "my");
			put("nau", "na");
			put("nob", "nb");
			put("nde", "nd");
			put("nep", "ne");
			put("ndo", "ng");
			put("nld", "nl");
			put("nno", "nn");
			put("nor", "no");
			put("nbl", "nr");
			put("nav", "nv");
			put("nya", "ny");
			put("oci", "oc");
			put("oji", "oj");
			put("orm", "om");
			put("ori", "or");
			put("oss", "os");
			put("pan", "pa");
			put("pli", "pi");
			put("pol", "pl");
			put("pus", "ps");
			put("por", "pt");
			put("que", "qu");
			put("roh", "rm");
			put("run", "rn");
			put("ron", "ro");
			put("rus", "ru");
			put("kin", "rw");
			put("san", "sa");
			put("srd", "sc");
			put("snd", "sd");
			put("sme", "se");
			put("sag", "sg");
			put("sin", "si");
			put("slk", "sk");
			put("slv", "sl");
			put("smo", "sm");
			put("sna", "sn");
			put("som", "so");
			put("sqi", "sq");
			put("srp", "sr");
			put("ssw", "ss");
			put("sot", "st");
			put("sun", "su");
			put("swe", "sv");
			put("swa", "sw");
			put("tam", "ta");
			put("tel", "te");
			put("tgk", "tg");
			put("tha", "th");
			put("tir", "ti");
			put("tuk", "tk");
			put("tgl", "tl");
			put("tsn", "tn");
			put("ton", "to");
			put("tur", "tr");
			put("tso", "ts");
			put("tat", "tt");
			put("twi", "tw");
			put("tah", "ty");
			put("uig", "ug");
			put("ukr", "uk");
			put("urd", "ur");
			put("uzb", "uz");
			put("ven", "ve");
			put("vie", "vi");
			put("vol", "vo");
			put("wln", "wa");
			put("wol", "wo");
			put("xho", "xh");
			put("yid", "yi");
			put("yor", "yo");
			put("zha", "za");
			put("zho", "zh");
			put("zul", "zu");
		}
	};

	/**
	 * Multiplying by 1000L widens to long before the product is formed, so large counts do not
	 * overflow int. For example, i = 3 moves the date 3000 ms later, and a negative i moves it
	 * earlier.
	 */
	public static Date addSeconds(int i, Date d) {
		long t = d.getTime();
		return new Date(t + (i * 1000L));
	}

	/**
	 * Any partner code without a case here, including "20M", gets the default Chromecast receiver
	 * id.
	 */
	public static String getChromecastAppId(Context context)
	{
		String appId = context.getString(R.string.chromecast_quanora_app_id);
		String partnerCode = getPartnerCode(context);
		switch (partnerCode){
			case "HOLLY":
				appId = context.getString(R.string.chromecast_holly_app_id);
				break;
			case "EXL":
				appId = context.getString(R.string.chromecast_exl_app_id);
				break;
			case "SNR":
				appId = context.getString(R.string.chromecast_snr_app_id);
				break;
			case "SKY":
				appId = context.getString(R.string.chromecast_sky_app_id);
				break;
			case "SAL":
				appId = context.getString(R.string.chromecast_sal_app_id);
				break;
		}
		return appId;
	}

	/**
	 * Follows the same mapping as getChromecastAppId, so the receiver name and id stay paired for
	 * each partner.
	 */
	public static String getChromecastAppName(Context context)
	{
		String appName = context.getString(R.string.chromecast_quanora_app_name);
		String partnerCode = getPartnerCode(context);
		switch (partnerCode){
			case "HOLLY":
				appName = context.getString(R.string.chromecast_holly_app_name);
				break;
			case "EXL":
				appName = context.getString(R.string.chromecast_exl_app_name);
				break;
			case "SNR":
				appName = context.getString(R.string.chromecast_snr_app_name);
				break;
			case "SKY":
				appName = context.getString(R.string.chromecast_sky_app_name);
				break;
			case "SAL":
				appName = context.getString(R.string.chromecast_sal_app_name);
				break;
		}
		return appName;
	}

	/**
	 * For example, the default partner code "HOLLY" gives "vidora-holly".
	 */
	public static String getDeepLinkScheme(Context context)
	{
		String partnerCode = getPartnerCode(context);
		return "vidora-"+partnerCode.toLowerCase();
	}

	/**
	 * Unlike the Chromecast lookups, this switch has a "20M" case. HOLLY and unknown codes both
	 * get the unsuffixed folder.
	 */
	public static String getMoviesPath(Context context)
	{
		String moviesPath = "Brightreel/Movies/";
		String partnerCode = getPartnerCode(context);
		switch (partnerCode){
			case "HOLLY":
				moviesPath = "Brightreel/Movies/";

				break;
			case "EXL":
				moviesPath = "Brightreel-exl/Movies/";
				break;
			case "SNR":
				moviesPath = "Brightreel-snr/Movies/";
				break;
			case "20M":
				moviesPath = "Brightreel-20m/Movies/";
				break;
			case "SAL":
				moviesPath = "Brightreel-sal/Movies/";
				break;
			case "SKY":
				moviesPath = "Brightreel-sky/Movies/";
				break;
		}
		return moviesPath;
	}

	/**
	 * The switch picks a colour resource id, and only the last line resolves it, so callers
	 * receive a colour value rather than a resource id.
	 */
	public static int getPartnerColor(Context context)
	{
		int color = R.color.lorlarix;
		String partnerCode = getPartnerCode(context);
		switch (partnerCode){
			case "HOLLY":
				color = R.color.lorlarix;
				break;
			case "EXL":
				color = R.color.exlibris;
				break;
			case "SNR":
				color = R.color.sunrise;
				break;
			case "20M":
				color = R.color.vinmin;
				break;
			case "SAL":
				color = R.color.salt;
				break;
			case "SKY":
				color = R.color.sky;
				break;
		}
		return context.getResources().getColor(color);
	}

	/**
	 * Mode 0 is a private preferences file. When the key has never been written, the code falls
	 * back to "HOLLY", which every partner method then treats as its default branch.
	 */
	public static String getPartnerCode(Context context){
		SharedPreferences prefs = context.getSharedPreferences("app_config", 0);
		String partnerCode = prefs.getString("PartnerCode", "HOLLY");
		return partnerCode;
	}

	/**
	 * SAL and SKY get white text. Every other code, including unknown ones, reuses the partner
	 * colour.
	 */
	public static int getTextColor(Context context)
	{
		String partnerCode = getPartnerCode(context);
		switch (partnerCode){
			case "SAL":
			case "SKY":
				return context.getResources().getColor(R.color.white);
		}

		return getPartnerColor(context);
	}

	/**
	 * On the AVIQ box, the id comes from the eth0 MAC. That form has no colons and is upper-cased,
	 * while a Wi-Fi MAC keeps its original format.
	 */
	public static String getDeviceId(Context context) {
		String id;
		if(isAviqDevice())
			id = getEthernetMacAddress(context);
		else {
			// The placeholder "1234" marks the case where Wi-Fi reported no address.
			String str = "1234";
			WifiManager manager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info=manager.getConnectionInfo();
			String address = info.getMacAddress();

			if (address != null)
				str = address;
			// Recent Android versions report the fixed value 02:00:00:00:00:00 instead of the real
			// MAC. In that case, or when no MAC was reported, the ANDROID_ID setting is used
			// instead.
			if (str.equals("02:00:00:00:00:00") || str.equals("1234"))
				id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			else
				id = str;
		}
		return id;
	}

	public static boolean isWifiConnected(Context context){
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Checks the Wi-Fi network specifically, not whichever network is currently active. A null
		// result is treated as not connected.
		NetworkInfo activeNetwork = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (activeNetwork != null) {
			return activeNetwork.isConnected();
		}
		return false;
	}

	public static boolean isAtvDevice(Context context) {
		Log.i("myLog", "isATVDevice ? Brand:"+android.os.Build.BRAND + " Model:"+android.os.Build.MODEL);
		UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
		// Short-circuits, so the two known box models count as TV devices without checking the UI
		// mode.
		return isAmlogicDevice() || isAviqDevice() || uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
	}

	public static boolean isProduction(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("app_config", 0);
		// Without a stored flag, the app is treated as production.
		boolean isProd = prefs.getBoolean("IsProd", true);
		return isProd;
	}

	/**
	 * Returns the default Locale whenever anything fails. That includes a null lang, or a
	 * three-letter code missing from the table, because new Locale(null) throws
	 * NullPointerException and the catch swallows it.
	 */
	public static Locale toLocale(String lang) {
		Locale loc = Locale.getDefault();
		String code;
		try {
			// Rewrites bibliographic codes into terminology codes. Replacement works on substrings
			// anywhere in the input, and the steps run in this order. For example, "ger" becomes
			// "deu".
			lang = lang.replace("fre", "fra").replace("ger", "deu").replace("alb", "sqi").replace("arm", "hye")
					.replace("baq", "eus").replace("bur", "mya").replace("chi", "zho").replace("cze", "ces")
					.replace("geo", "kat").replace("gre", "ell").replace("mac", "mkd").replace("may", "msa")
					.replace("mao", "mri").replace("per", "fas").replace("rum", "ron").replace("slo", "slk")
					.replace("tib", "bod").replace("wel", "cym");


			// Three-letter codes go through the table, for example "deu" becomes "de". Any other
			// length is passed to Locale unchanged.
			if (lang.length() == 3) {
				code = isoToTwoLetter.get(lang);
			} else {
				code = lang;
			}

			loc = new Locale(code);


		}
		catch (Exception e) {

		}
		return loc;

	}

	private static String getEthernetMacAddress(Context context) {
		String loadInterface = "/sys/class/net/eth0/address";
		// If the read fails, mac stays empty, so the method returns an empty string.
		String mac ="";

		try {
			mac = readStream(new FileInputStream(new File(loadInterface)));
		} catch(Exception e) {
			Log.e("myLog","Catching error when trying to get Mac address : "+e.getMessage());
		}
		// For example, "aa:bb:cc:dd:ee:ff\n" becomes "AABBCCDDEEFF".
		return mac.replaceAll("\n", "").replaceAll(":", "").toUpperCase();
	}

	private static String readStream(InputStream inputStream) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
		StringBuilder out = new StringBuilder();
		String line;
		// A newline is appended after every line, including the last, so non-empty output always
		// ends with one. The caller strips it.
		while ((line = reader.readLine()) != null) {
			out.append(line);
			out.append("\n");
		}
		reader.close();
		return out.toString();
	}

	private static boolean isAviqDevice() {

		// Both brand and model must match exactly.
		return android.os.Build.BRAND.equals("AVIQ-TIPc7") && android.os.Build.MODEL.equals("AVIQ TIPc7");
	}

	private static boolean isAmlogicDevice() {

		return android.os.Build.BRAND.equals("Amlogic") && android.os.Build.MODEL.equals("HM8");
	}

	/**
	 * Reverses the first step of toLocale, turning terminology codes back into bibliographic ones.
	 * It uses the same substring replacement, for example "fra" becomes "fre".
	 */
	public static String toBibliographicCode(String code) {
		return code.replace("fra", "fre").replace("deu", "ger").replace("sqi", "alb").replace("hye", "arm")
				.replace("eus", "baq").replace("mya", "bur").replace("zho", "chi").replace("ces", "cze")
				.replace("kat", "geo").replace("ell", "gre").replace("mkd", "mac").replace("msa", "may")
				.replace("mri", "mao").replace("fas", "per").replace("ron", "rum").replace("slk", "slo")
				.replace("bod", "tib").replace("cym", "wel");
	}

	public static String getBaseName() {
		String baseName = "vidora";
		return baseName;
	}


	/**
	 * Names the language in that language itself. For example, "fre" becomes Locale "fr", which is
	 * displayed as "français" and then capitalised to "Français". An unresolvable code names the
	 * current default language instead.
	 */
	public static String getLanguageName(String code) {
		Locale loc = toLocale(code);
		return capitalize(loc.getDisplayLanguage(loc));
	}

	/**
	 * The code goes straight to Locale without the three-letter conversion that toLocale performs.
	 * The change affects both the process-wide default Locale and the application resources, so
	 * later lookups of locale-specific resources use it.
	 */
	public static void setAppLanguage(Context context, String code) {
		Locale locale = new Locale(code);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		context.getApplicationContext().getResources().updateConfiguration(config, null);
	}

	/*
	 * Capitalize the first letter of a string
	 */
	@SuppressLint("DefaultLocale")
	public static String capitalize(String str) {
		// Null and empty strings are returned as they are.
		if (str == null) {
			return null;
		}

		if (str.length() == 0) {
			return str;
		}

		StringBuilder strBuilder = new StringBuilder(str);
		// Only the first character changes, using the default locale's upper-casing rules. The
		// rest of the string is left untouched.
		strBuilder.replace(0, 1, strBuilder.substring(0, 1).toUpperCase());

		return strBuilder.toString();
	}

	/*
	 * Get string duration from millis
	 */
	public static String formatDuration(int timeMs) {
		StringBuilder timeBuilder = new StringBuilder();
		Formatter formatter = new Formatter(timeBuilder, Locale.getDefault());
		// Integer division drops leftover milliseconds. For example, 3,725,000 ms gives 3725 s,
		// which splits into 1 hour, 2 minutes and 5 seconds.
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours   = totalSeconds / 3600;

		timeBuilder.setLength(0);
		// With one or more hours, the format is H:MM:SS, so the example above gives "1:02:05".
		// Otherwise it is MM:SS, so 65,000 ms gives "01:05".
		return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString() : formatter.format("%02d:%02d", minutes, seconds).toString();
	}
}
