/*
 * Sorts set-top boxes by name, ignoring case. Boxes with a usable name go before boxes whose name
 * is null, empty or equal to the excluded name.
 */
package ch.sunrise.sunrisetv.prefs;

import android.text.TextUtils;

import ch.sunrise.sunrisetv.model.SetTopBox;

import java.util.Comparator;

public class SetTopBoxNameComparator implements Comparator<SetTopBox> {

    private String excludedName;

    public SetTopBoxNameComparator(final String excludedName) {
        this.excludedName = excludedName;
    }

    @Override
    public int compare(final SetTopBox firstBox, final SetTopBox secondBox) {
        if (firstBox.getName() != null && !TextUtils.isEmpty(firstBox.getName())) {
            if (!firstBox.getName().equals(excludedName)) {
                if (secondBox.getName() != null && !TextUtils.isEmpty(secondBox.getName())) {
                    if (!secondBox.getName().equals(excludedName)) {
                        return String.CASE_INSENSITIVE_ORDER.compare(firstBox.getName(), secondBox.getName());
                    }
                }
                // Reached when only the first box has a usable name, so it sorts before the
                // second.
                return -1;
            }
        }
        // The first box's name is null, empty or the excluded name, so it sorts after the second
        // box, whatever that box is.
        return 1;
    }
}
