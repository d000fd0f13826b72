/*
 * Declares a single callback, onEvent, that takes no arguments and returns nothing.
 */
package app.ui.listener;

public interface Listener {
    public void onEvent();
}
