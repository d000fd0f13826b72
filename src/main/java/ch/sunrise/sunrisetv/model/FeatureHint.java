/*
 * Carries a hint text, an optional button text and one of the integer keys below. getPrefsKey
 * returns that key unchanged.
 */
package ch.sunrise.sunrisetv.model;

import android.text.TextUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * This class is used as a view model object to display a feature hint to the user.
 */
public class FeatureHint {

    /**
     * Keys 0 to 10 are all distinct. A new key needs a value not already used here, or two hints
     * would share one key.
     */
    public static final int KEY_OTT_FILTER_1_1 = 0;
    public static final int KEY_RECORDING_SERIES_1_1 = 1;
    public static final int KEY_EPG_1_2 = 2;
    public static final int KEY_AVAILABLE_FILTERS_1_3 = 3;
    public static final int KEY_LIVE_TV_PAUSE_1_4 = 4;
    public static final int KEY_FAV_CHANNEL_LIST_MANAGEMENT_1_4 = 5;
    public static final int KEY_CBTV_MANAGEMENT_1_4 = 6;

    public static final int KEY_CHROME_CAST_1_5 = 7;
    public static final int KEY_DOWNLOAD2GO_1_5 = 8;
    public static final int KEY_SWIPE_TO_DELETE_1_6 = 9;
    public static final int KEY_CBTV_BULK_SELECTION_1_10 = 10;



    /**
     * Marks ints that take one of the KEY_ constants. With SOURCE retention it is dropped at
     * compile time, and nothing checks the value at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Key {
    }

    @Key
    private int mKey;

    private String mHintText;
    private String mButtonText;

    public FeatureHint(String hintText, @Key int key) {
        // Uses an empty button text, so hasButton returns false for hints built this way.
        this(hintText, "", key);
    }

    public FeatureHint(String hintText, String buttonText, @Key int key) {
        mHintText = hintText;
        mButtonText = buttonText;
        mKey = key;
    }

    public String getButtonText() {
        return mButtonText;
    }

    public String getHintText() {
        return mHintText;
    }

    @Key
    public int getPrefsKey() {
        return mKey;
    }

    public boolean hasButton() {
        // TextUtils.isEmpty treats both null and "" as empty, so a null button text also means no
        // button.
        return !TextUtils.isEmpty(mButtonText);
    }
}
