/*
 * Callback that reports a row view, its position and its checked state.
 */
package ch.sunrise.sunrisetv.adapters;

import android.view.View;

public interface OnItemCheckedListener {

    void onItemChecked(View itemView, int position, boolean checked);
}
