package com.lorlarix.browser.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.brand.res.StringIds;
import app.ui.listener.Listener;
import com.quanora.browser.utility.AppUtils;

public class MobileActivity extends com.quanora.browser.activities.MobileActivity {

    @Override
    protected void handleDeepLink(Listener listener) {
        super.handleDeepLink(listener);
    }

    @Override
    protected String getContactUrl() {
        // Built as base url, "/", supported language, "/contact".
        return startDownload() + "/" + AppUtils.getSupportedLanguage(this) + "/contact";
    }

    /**
     * define the Home url
     * @return the Home url
     */
    @Override
    protected String getHomeUrl() {
        // The home_path resource is a format string taking the supported language first, then br.
        String url = startDownload() + getResources().getString(StringIds.home_path);
        String saved_language = AppUtils.getSavedLanguage(this);
        // Under partner code "HOLLY" the saved language takes the partner code's slot.
        String br = !this.partnerCode.equals("HOLLY") ? this.partnerCode : saved_language;
        return String.format(url, AppUtils.getSupportedLanguage(this), br);
    }

    @Override
    protected Intent getLibraryIntent() {
        return new Intent(getApplicationContext(), LibraryActivity.class);
    }

    @Override
    protected Intent getMobileIntent() {
        return new Intent(getApplicationContext(), MobileActivity.class);
    }

    @Override
    public void loadDefaultPage() {
        // Open the authenticated page when the launch intent carries all pairing extras
        Intent intent = getIntent();
        // All four extras must be present; missing any one falls back to the home url.
        if (intent.hasExtra("AuthToken") && intent.hasExtra("Language") && intent.hasExtra("PairingToken") && intent.hasExtra("EntryPoint")) {
            this.targetUrl = shareUrl();
        } else {
            this.targetUrl = getHomeUrl();
        }
        // targetUrl must be assigned before this call loads it.
        this.loadUrlWithReferer();
        super.loadDefaultPage();
    }

    /**
     * Build the authenticated url from the launch intent extras and save the language
     * @return the authenticated url
     */
    private String shareUrl() {
        Intent intent = getIntent();
        String url = startDownload() + getResources().getString(StringIds.auth_path);
        // The language is saved as a side effect each time this url is built.
        AppUtils.saveLanguage(this, intent.getStringExtra("Language"));
        // auth_path must take six arguments in this order; only AuthToken is Uri-encoded, the rest
        // are inserted as given.
        return String.format(url,
                partnerCode,
                Uri.encode(intent.getStringExtra("AuthToken")),
                intent.getStringExtra("PairingToken"),
                intent.getStringExtra("Language"),
                intent.getStringExtra("EntryPoint"),
                partnerCode
        );
    }

    /**
     * get the subdomain that belongs to the brand
     * @return the brand subdomain
     */
    private String getBrandSubdomain () {
        return this.partnerCode.equals("SNR") ? "partner-one" : (this.partnerCode.equals("SAL") ? "partner-two" : "www");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected Context getDownloadContext() {
        return this;
    }

    /**
     * Base url of the web app: the brand's production url, or the dev url when the intent is not for production
     * @return the base url
     */
    protected String startDownload() {
        String publicDomain = getResources().getString(StringIds.domain);
        // webapp_base_url takes the brand subdomain, then the public domain.
        String url_prod =  String.format(getResources().getString(StringIds.webapp_base_url), getBrandSubdomain(), publicDomain);
        // A missing IsProd extra falls back to isProdDefault; the dev url ignores the brand
        // subdomain.
        return !getIntent().getBooleanExtra("IsProd", this.isProdDefault) ? getResources().getString(StringIds.webapp_base_url_dev) : url_prod;
    }
}
