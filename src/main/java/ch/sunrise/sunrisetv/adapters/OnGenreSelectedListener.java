/*
 * Callback that receives a genre, as a string, when one is selected.
 */
package ch.sunrise.sunrisetv.adapters;

public interface OnGenreSelectedListener {

    void onGenreSelected(String genre);
}
