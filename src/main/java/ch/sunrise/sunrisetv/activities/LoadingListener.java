package ch.sunrise.sunrisetv.activities;

/**
 * Host of the activity-wide progress indicator. Calls to {@link #showContent()} are counted,
 * {@link #hideContent()} and {@link #setLoading(boolean)} count them down again.
 */
public interface LoadingListener {

    void showContent();

    void hideContent();

    /**
     * Each showContent should be balanced so the count returns to zero.
     */
    void setLoading(boolean loading);
}
