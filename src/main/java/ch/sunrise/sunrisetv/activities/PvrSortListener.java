package ch.sunrise.sunrisetv.activities;

import ch.sunrise.sunrisetv.model.enums.PvrSortType;

/**
 * Receives the sort order chosen for the recordings.
 */
public interface PvrSortListener {

    void onSortTypeSelected(PvrSortType sortType);

    /**
     * Called when the sort chooser closes.
     */
    void onDismiss();
}
