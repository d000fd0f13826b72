/*
 * Callbacks a view holder implements to react to drag start and end.
 */
package ch.sunrise.sunrisetv.adapters.touch;

public interface ItemTouchViewHolder {
    void onItemSelected();
    void onItemClear();
}
