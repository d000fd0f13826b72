package ch.sunrise.sunrisetv.activities;

/**
 * A view whose content can be refreshed after a change of its recording: the recording type dialog's choice.
 */
public interface ContentRefreshable {

    void updateView();

    void recordSeries();

    void recordSingle();
}
