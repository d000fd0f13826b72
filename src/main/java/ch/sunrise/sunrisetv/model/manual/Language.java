package ch.sunrise.sunrisetv.model.manual;

/**
 * A user interface language the app offers: its ISO code and the name shown to the user.
 */
public class Language {

    private final String mLanguageCode;

    private final String mDisplayName;

    public Language(String languageCode, String displayName) {
        mLanguageCode = languageCode;
        mDisplayName = displayName;
    }

    public String getLanguageCode() {
        return mLanguageCode;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * Returns the display name, so an adapter that lists Language objects shows that name.
     */
    @Override
    public String toString() {
        return mDisplayName;
    }
}
