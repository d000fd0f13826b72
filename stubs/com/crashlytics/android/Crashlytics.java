// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (not served): the kit Fabric.with installs; the
// static log/logException hand on to its CrashlyticsCore, which keeps them in memory. Before Fabric.with they
// are dropped, as in Crashlytics.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

import java.util.Collection;
import java.util.Collections;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

/**
 * Wraps one CrashlyticsCore as a Fabric kit. Unlike Crashlytics, which also bundles Answers and
 * Beta kits, this stub's getKits returns only the core.
 */
public class Crashlytics extends Kit<Void> {

    public static class Builder {
        private CrashlyticsCore core;

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core != null ? core : new CrashlyticsCore.Builder().build());
        }
    }

    public final CrashlyticsCore core;

    Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    @Override
    protected Collection<? extends Kit> getKits() {
        return Collections.singletonList(core);
    }

    public static Crashlytics getInstance() {
        return Fabric.getKit(Crashlytics.class);
    }

    public static void log(String msg) {
        Crashlytics crashlytics = getInstance();
        if (crashlytics == null) {
            Log.e("CrashlyticsCore", "Crashlytics must be initialized by calling Fabric.with(Context) prior to logging messages.");
            return;
        }
        crashlytics.core.log(msg);
    }

    public static void logException(Throwable throwable) {
        Crashlytics crashlytics = getInstance();
        if (crashlytics == null) {
            Log.e("CrashlyticsCore", "Crashlytics must be initialized by calling Fabric.with(Context) prior to logging exceptions.");
            return;
        }
        crashlytics.core.logException(throwable);
    }
}
