/*
 * Lists the player states that callers report through viewStateChanged and
 * extendedDynamicStreamingSession.
 */
package tv.agama.emp.client;

public enum PlayerState {

    PAUSED, PLAYING, FASTFORWARDING, REWINDING, FAILED, INITIAL_BUFFERING, STALLED, NO_ACCESS, SEEK
}
