/*
 * Lets screens ask their host to switch the visible drawer entry, open a channel on live TV or
 * show a teaser category without depending on the host activity; NavigationActivity implements it.
 */
package ch.sunrise.sunrisetv.activities;

import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.TeaserCategoryType;
import ch.sunrise.sunrisetv.model.manual.Navigation;

/**
 * Navigates between the screens of the navigation drawer.
 */
public interface LiveTvNavigator {

    void navigateTo(Navigation navigation);

    void navigateTo(Navigation navigation, boolean addToBackStack);

    void navigateWithBackStack(Navigation navigation, boolean addToBackStack);

    void openChannel(Channel channel);

    void showTeaserCategory(TeaserCategoryType category);
}
