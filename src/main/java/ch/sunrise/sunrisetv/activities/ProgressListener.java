package ch.sunrise.sunrisetv.activities;

/**
 * Told when a dialog of the activity is shown or dismissed.
 */
public interface ProgressListener {

    /**
     * Called with true when a dialog is shown and false when it is dismissed.
     */
    void setProgressVisible(boolean visible);
}
