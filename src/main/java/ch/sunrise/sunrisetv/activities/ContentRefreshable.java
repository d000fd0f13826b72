package ch.sunrise.sunrisetv.activities;

/**
 * A view that takes the recording type dialog's choice: a single recording, a series, or none (updateView).
 */
public interface ContentRefreshable {

    /**
     * Used when the dialog's choice is neither single nor series recording.
     */
    void updateView();

    void recordSeries();

    void recordSingle();
}
