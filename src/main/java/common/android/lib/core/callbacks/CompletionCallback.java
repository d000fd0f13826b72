/*
 * Defines a single no-argument callback method for implementers to run.
 */
package common.android.lib.core.callbacks;

public interface CompletionCallback {
    void onComplete();
}
