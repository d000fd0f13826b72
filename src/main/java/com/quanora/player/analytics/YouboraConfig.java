package com.quanora.player.analytics;

import android.content.Context;

import app.device.AppHelper;

import com.quanora.player.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Base options of the Youbora plugin: the account of the environment the app runs against.
 * The player adds the user, the media and the properties of each playback to the returned map.
 */
public class YouboraConfig {

    public static Map<String, Object> getOptions(Context context) {
        Map<String, Object> options = new HashMap<String, Object>();
        // Only builds where AppHelper.isProduction is true report to the production account; all
        // others use the development account.
        options.put("accountCode", context.getString(AppHelper.isProduction(context)
                ? R.string.youbora_account : R.string.youbora_account_dev));
        options.put("enableAnalytics", true);
        options.put("httpSecure", true);
        return options;
    }
}
