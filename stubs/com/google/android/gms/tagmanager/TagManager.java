// Stand-in for Play services Tag Manager's com.google.android.gms.tagmanager.TagManager (not served): hands out
// the app's DataLayer, which keeps what is pushed in memory. One instance per application.
package com.google.android.gms.tagmanager;

import android.content.Context;

public class TagManager {
    private static TagManager instance;

    private final Context applicationContext;
    private final DataLayer dataLayer = new DataLayer();

    private TagManager(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    public static synchronized TagManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.applicationContext != app) {
            instance = new TagManager(app);
        }
        return instance;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }
}
