// Stand-in for Crashlytics' com.crashlytics.android.core.CrashlyticsCore (not served): keeps the log lines and
// non-fatal exceptions it is given in memory (getLoggedMessages / getLoggedExceptions) unless built disabled;
// no report leaves the machine.
package com.crashlytics.android.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit<Void> {

    public static class Builder {
        private boolean disabled;

        public Builder disabled(boolean isDisabled) {
            this.disabled = isDisabled;
            return this;
        }

        public CrashlyticsCore build() {
            return new CrashlyticsCore(disabled);
        }
    }

    private final boolean disabled;
    private final List<String> messages = new ArrayList<>();
    private final List<Throwable> exceptions = new ArrayList<>();

    CrashlyticsCore(boolean disabled) {
        this.disabled = disabled;
    }

    public synchronized void log(String msg) {
        if (!disabled) {
            messages.add(msg);
        }
    }

    public synchronized void logException(Throwable throwable) {
        // Null is dropped silently; the real CrashlyticsCore also logs a warning before ignoring
        // it.
        if (!disabled && throwable != null) {
            exceptions.add(throwable);
        }
    }

    /** The log lines kept so far, oldest first. */
    public synchronized List<String> getLoggedMessages() {
        return Collections.unmodifiableList(new ArrayList<>(messages));
    }

    /** The non-fatal exceptions kept so far, oldest first. */
    public synchronized List<Throwable> getLoggedExceptions() {
        return Collections.unmodifiableList(new ArrayList<>(exceptions));
    }
}
