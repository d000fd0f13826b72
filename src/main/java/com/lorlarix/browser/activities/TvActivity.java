/*
 * Brand TV screen: goHome reloads the TV app URL from resources and refreshes the user agent, and
 * onCreate fixes the partner code and URL before the base class runs.
 */
package com.lorlarix.browser.activities;

import android.os.Bundle;

import app.brand.res.StringIds;

public class TvActivity extends com.quanora.browser.activities.TvActivity {

    @Override
    protected void goHome() {
        this.tvAppUrl = getResources().getString(StringIds.tv_app_url);
        updateUserAgent();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.partnerCode = "HOLLY";
        this.tvAppUrl = getResources().getString(StringIds.tv_app_url);
        super.onCreate(savedInstanceState);
    }
}
