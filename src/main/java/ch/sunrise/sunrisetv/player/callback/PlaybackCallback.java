/*
 * Callback interface with one hook for playback starting and one for stopping.
 */
package ch.sunrise.sunrisetv.player.callback;

public interface PlaybackCallback {

    void onStart();
    void onStop();
}
