/*
 * Callbacks that the rating dialogs send to a host context implementing them.
 */
package ch.sunrise.sunrisetv.rating;

public interface RatingListener {
    void onAppStoreRequested();
    void onRatingSelected(int rating);

    void onFeedbackSubmitted(int rating, String feedback);
}
