/*
 * Receives adapter positions when a dragged item passes over another.
 */
package ch.sunrise.sunrisetv.adapters.touch;

public interface OnItemMoveListener {
    boolean onItemMove(int fromPosition, int toPosition);
}
