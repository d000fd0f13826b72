package ch.sunrise.sunrisetv.model.manual;

/**
 * An entry of the navigation drawer: the screen it leads to and its label.
 */
public class NavigationItem {

    private final Navigation mNavigation;

    private final String mDisplayName;

    /**
     * Both values are stored as given; neither is checked for null.
     */
    public NavigationItem(Navigation navigation, String displayName) {
        mNavigation = navigation;
        mDisplayName = displayName;
    }

    public Navigation getNavigation() {
        return mNavigation;
    }

    public String getDisplayName() {
        return mDisplayName;
    }
}
