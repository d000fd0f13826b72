package ch.sunrise.sunrisetv.activities;

/**
 * Host of a video player that can switch to fullscreen.
 */
public interface DrawerStateListener {

    /**
     * Enabling the drawer and locking it are two separate calls.
     */
    void setDrawerEnabled(boolean enabled);

    void setDrawerLockMode(boolean enabled);
}
