/*
 * LiveVideoPlayerView calls this with true after showing its controls and false after hiding them.
 */
package ch.sunrise.sunrisetv.player.view;

public interface ChannelArrowListener {

    void onInfoToggled(boolean show);

}
