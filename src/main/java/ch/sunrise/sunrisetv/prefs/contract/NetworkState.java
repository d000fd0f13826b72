package ch.sunrise.sunrisetv.prefs.contract;

/**
 * Current state of the device's network connection.
 */
public interface NetworkState {

    boolean isWifiConnected();

    boolean isMobileConnected();

    boolean isRoaming();
}
