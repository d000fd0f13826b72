/*
 * Builds the options the Google Cast framework asks this provider for. The receiver application ID
 * is looked up through AppHelper for the given context, and saved sessions are set to be resumed;
 * getAdditionalSessionProviders returns null.
 */
package com.quanora.player.utility;

import android.content.Context;

import app.device.AppHelper;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {
    @Override
    public CastOptions getCastOptions(Context context) {
        CastOptions.Builder builder = new CastOptions.Builder();
        builder.setReceiverApplicationId(AppHelper.getChromecastAppId(context));
        // With this on, the framework can reconnect to a previously saved session instead of
        // always starting a new one.
        builder.setResumeSavedSession(true);
        return builder.build();
    }

    @Override
    public List<SessionProvider> getAdditionalSessionProviders(Context context) {
        return null;
    }
}
