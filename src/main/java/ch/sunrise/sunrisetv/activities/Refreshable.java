package ch.sunrise.sunrisetv.activities;

/**
 * Interface for refreshable components.
 */

public interface Refreshable {
    /**
     * Called when the component should reload its content.
     */
    void onRefresh();
}
