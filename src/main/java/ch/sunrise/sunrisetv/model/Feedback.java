package ch.sunrise.sunrisetv.model;

import com.google.gson.annotations.SerializedName;

/**
 * This class is used to send a feedback by the user.
 */
public class Feedback {

    @SerializedName("content")
    private String mContent;

    @SerializedName("rating")
    private int mRating;

    /**
     * Gson reads these fields only when serialising. The rating is sent as given, with no range
     * check.
     */
    public Feedback(String content, int rating) {
        mContent = content;
        mRating = rating;
    }
}
