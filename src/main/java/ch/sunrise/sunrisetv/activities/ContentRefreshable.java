package ch.sunrise.sunrisetv.activities;

/**
 * A view whose content can be refreshed after a change of its recording.
 */
public interface ContentRefreshable {

    void updateView();

    void pausePlayback();

    void refreshContent();
}
