package ch.sunrise.sunrisetv.adapters.recording;

import android.view.View;

import ch.sunrise.sunrisetv.model.Broadcast;

/**
 * Swipe-to-delete callbacks: pending removals, swipe state, deletability and clicks on the undo
 * button.
 */
public interface SwipeListener extends View.OnClickListener {
    boolean isPendingRemoval(int position);

    void onSwiped(int position);

    boolean isSwipeActive();

    boolean canDelete(Broadcast broadcast);
}
