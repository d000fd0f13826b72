/*
 * Callbacks for selecting a broadcast or changing its reminder state.
 */
package ch.sunrise.sunrisetv.activities;

public interface BroadcastListener {
    public void onBroadcastSelected(long broadcastId, String channelRef);

    public void onBroadcastReminderChanged(long broadcastId, String channelRef, boolean reminderActive);
}
