/*
 * Callback pair for stepping channels up or down, each passing a boolean flag.
 */
package ch.sunrise.sunrisetv.player.view;

public interface ChannelSwitchListener {

    void onChannelUp(boolean live);

    void onChannelDown(boolean live);
}
