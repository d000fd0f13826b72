// Stand-in for Fabric's io.fabric.sdk.android.Kit (not served): the base of what Fabric.with installs
// (Crashlytics, CrashlyticsCore).
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Collection;
import java.util.Collections;

public abstract class Kit<Result> {
    private Context context;

    /** Called by Fabric.with when the kit is installed. */
    void attach(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Kits this kit brings along (Crashlytics brings its CrashlyticsCore). */
    protected Collection<? extends Kit> getKits() {
        return Collections.emptyList();
    }
}
