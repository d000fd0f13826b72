/*
 * Contract to check whether removal is allowed and to request removal for a broadcast.
 */
package ch.sunrise.sunrisetv.model.interfaces;

import ch.sunrise.sunrisetv.model.Broadcast;

public interface RecordingRemover
{
    boolean isRemovingPossible();

    void sendRemoveRequest(Broadcast broadcast);
}
