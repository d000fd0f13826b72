/*
 * Static helpers for the app version, device naming, the saved interface language and analytics
 * events. The saved language is kept in default SharedPreferences under a key taken from a string
 * resource. getSavedLanguage reads it and falls back to the device locale's language, and
 * saveLanguage and getSupportedLanguage both build on it. The two push methods send maps to the
 * Tag Manager data layer, but only when the partner code is HOLLY or SKY.
 */
package com.quanora.browser.utility;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import app.device.AppHelper;
import app.drawable2.StringIds;

import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import java.util.Locale;

public class AppUtils {

    public static String getAppVersion(Activity activity){
        // Stays empty when the package manager cannot find this app's own package, because the
        // exception is swallowed.
        String versionName = "";
        try{
            versionName = 	activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0 ).versionName;
        }
        catch (PackageManager.NameNotFoundException e) {}
        return versionName;
    }

    public static String getSupportedLanguage(Context context) {
        // Any saved code other than fr, de or it maps to en. With nothing saved, the device locale
        // decides, so a Spanish-locale device gets en.
        if (getSavedLanguage(context).equals("fr")) return "fr";
        else if (getSavedLanguage(context).equals("de")) return "de";
        else if (getSavedLanguage(context).equals("it")) return "it";
        else return "en";
    }

    public static String getDeviceBrand() {
        return capitalize(android.os.Build.BRAND);
    }

    /**
     * Only the first character is changed, so "samsung" becomes "Samsung" and "SAMSUNG" is
     * returned as is. A null or empty value gives an empty string.
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    public static String getDeviceModel() {
        return capitalize(android.os.Build.MODEL);
    }


    public static boolean saveLanguage(Context context, String language){
        // The comparison ignores case and happens before writing, so saving "FR" over "fr" returns
        // false but still stores "FR".
        boolean language_changed = !getSavedLanguage(context).equalsIgnoreCase(language) ? true : false;
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(context.getString(StringIds.saved_language), language);
        // commit blocks until the preference is written, and only then is the app language
        // applied.
        editor.commit();
        AppHelper.setAppLanguage(context,language);
        return language_changed;
    }

    public static String getSavedLanguage(Context context){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        return settings.getString(context.getString(StringIds.saved_language), Locale.getDefault().getLanguage());
    }

    public static void pushUrlEvent(Context context, String url){
        // Any other partner code produces no analytics event.
        if(AppHelper.getPartnerCode(context).equals("HOLLY") || AppHelper.getPartnerCode(context).equals("SKY")) {
            String baseUrl;
            if (url.contains(context.getResources().getString(StringIds.lorlarix_base_url))) {
                // The +1 also drops the character after the base URL, so a 20-character base
                // followed by "/home" gives the screenName "home".
                baseUrl = url.substring(context.getResources().getString(StringIds.lorlarix_base_url).length() + 1);
            } else if (url.contains(context.getResources().getString(StringIds.sky_base_url))) {
                baseUrl = url.substring(context.getResources().getString(StringIds.sky_base_url).length() + 1);
            } else {
                baseUrl = url;
            }
            TagManager tagManager = TagManager.getInstance(context.getApplicationContext());
            DataLayer dataLayer = tagManager.getDataLayer();
            dataLayer.push(DataLayer.mapOf("event", "urlLoaded", "screenName", baseUrl));
        }
    }

    public static void pushVideoEvent(Context context, String eventName, String videoName){
        if(AppHelper.getPartnerCode(context).equals("HOLLY") || AppHelper.getPartnerCode(context).equals("SKY")) {
            Log.i("myLog", "pushVideoEvent event=" + eventName + " videoName=" + videoName);
            TagManager tagManager = TagManager.getInstance(context);
            DataLayer dataLayer = tagManager.getDataLayer();
            dataLayer.push(DataLayer.mapOf("event", eventName, "videoName", videoName));
        }
    }



}
