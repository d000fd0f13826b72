/*
 * Hosts the toolbar, the navigation drawer and one content fragment, and switches that fragment
 * when a drawer entry or a screen asks for it. Every switch goes through showNavigation, which
 * builds the fragment for a Navigation value, and then showFragment, which updates the drawer
 * highlight, currentNavigation, the fragment tag and the toolbar title before replacing the
 * content. currentNavigation survives recreation through the saved state, and pendingChannel
 * carries a channel into the next live TV screen and is cleared there. The drawer callbacks,
 * LiveTvNavigator, Refreshable and BroadcastListener methods all end in showNavigation,
 * showFragment or the inherited openDetailActivity.
 */
package ch.sunrise.sunrisetv.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import app.device.AppHelper;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.fragments.ChannelListFragment;
import ch.sunrise.sunrisetv.fragments.ChannelListFragment2;
import ch.sunrise.sunrisetv.fragments.ComebackTvFragment;
import ch.sunrise.sunrisetv.fragments.DownloadsFragment;
import ch.sunrise.sunrisetv.fragments.EpgFragment;
import ch.sunrise.sunrisetv.fragments.LiveTvFragment;
import ch.sunrise.sunrisetv.fragments.NavigationDrawerFragment;
import ch.sunrise.sunrisetv.fragments.RecordingsFragment;
import ch.sunrise.sunrisetv.fragments.TvGuideFragment;
import ch.sunrise.sunrisetv.fragments.help.HelpFragment;
import ch.sunrise.sunrisetv.fragments.settings.SettingsFragment;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.SubscriptionInfo;
import ch.sunrise.sunrisetv.model.TeaserCategoryType;
import ch.sunrise.sunrisetv.model.manual.Navigation;
import ch.sunrise.sunrisetv.model.manual.NavigationItem;
import ch.sunrise.sunrisetv.prefs.ScreenUtils;
import ch.sunrise.sunrisetv.service.XmppService;

import com.lorlarix.browser.activities.MobileActivity;
import com.lorlarix.browser.activities.TvActivity;

/**
 * The main screen: the toolbar, the content of the selected navigation drawer entry (home, live TV, TV guide,
 * ComeBack TV, recordings, Download2Go, settings, help) and the drawer itself. "Video on Demand" opens the
 * VOD portal.
 */
public class NavigationActivity extends FullscreenControlActivity implements
        NavigationDrawerFragment.NavigationDrawerCallbacks, LiveTvNavigator, BroadcastListener, Refreshable {

    /**
     * Lets onCreate find the drawer fragment that the fragment manager restored after recreation.
     */
    private static final String TAG_NAVIGATION_DRAWER = "TAG_NAVIGATION_DRAWER";

    private static final String KEY_NAVIGATION = "ch.sunrise.sunrisetv.NAVIGATION";

    protected NavigationDrawerFragment drawerFragment;

    /**
     * The entry last shown through showFragment; null until the first screen is shown. The VOD
     * entry never becomes current, because it opens another activity instead.
     */
    protected Navigation currentNavigation;

    private DrawerLayout drawerLayout;

    private TextView toolbarTitle;

    /**
     * The channel for the next live TV screen; showNavigation passes it to LiveTvFragment and then
     * clears it.
     */
    protected Channel pendingChannel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_navigation);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title_tv);
        contentFrame = findViewById(R.id.base_content_frame);

        // The restored entry also restores fragmentTag, the enum name that showFragment uses as
        // the content fragment's tag.
        if (savedInstanceState != null && savedInstanceState.getSerializable(KEY_NAVIGATION) != null) {
            currentNavigation = (Navigation) savedInstanceState.getSerializable(KEY_NAVIGATION);
            fragmentTag = currentNavigation.name();
        }

        drawerLayout = (DrawerLayout) findViewById(R.id.navigation_drawer_layout);
        FragmentManager fragmentManager = getSupportFragmentManager();
        drawerFragment = (NavigationDrawerFragment) fragmentManager.findFragmentByTag(TAG_NAVIGATION_DRAWER);
        // The fragment is only created when none was restored; otherwise a second drawer fragment
        // would be added on every recreation.
        if (drawerFragment == null) {
            drawerFragment = new NavigationDrawerFragment();
            fragmentManager.beginTransaction()
                    .replace(R.id.navigation_drawer_container, drawerFragment, TAG_NAVIGATION_DRAWER)
                    .commit();
            // Runs the commit at once, so the drawer fragment is attached before setUp is called
            // on it.
            fragmentManager.executePendingTransactions();
        }
        // Called on both paths, because the drawer layout and toolbar belong to this new activity
        // instance even when the fragment was restored.
        drawerFragment.setUp(R.id.navigation_drawer_container, drawerLayout, toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuItem navItem = menu.findItem(R.id.action_nav);
        if (navItem != null) {
            navItem.setVisible(true);
        }
        // Returning true keeps the menu shown.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_nav) {
            drawerFragment.toggleDrawer();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then leaves fullscreen, and only then pops the back
        // stack or finishes the activity.
        if (drawerFragment != null && drawerFragment.isDrawerOpen()) {
            drawerFragment.closeDrawer();
        } else if (fullscreen) {
            exitFullscreen();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is stored before the first screen, and onCreate then finds no key to restore.
        if (currentNavigation != null) {
            outState.putSerializable(KEY_NAVIGATION, currentNavigation);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * Sets the title shown in the toolbar.
     */
    public void setToolbarTitle(int titleRes) {
        // The title view may be missing, for example if this is called before setContentView.
        if (toolbarTitle != null) {
            toolbarTitle.setText(titleRes);
            toolbarTitle.setVisibility(View.VISIBLE);
        }
    }

    // NavigationDrawerCallbacks

    @Override
    public void onNavigationItemSelected(int position, NavigationItem navigationItem) {
        // Selecting the entry already shown does nothing, so that screen is not recreated.
        if (navigationItem.getNavigation() == currentNavigation) {
            // the screen is already shown
            return;
        }
        // Drawer selections never add to the back stack; showFragment clears it instead.
        showNavigation(navigationItem.getNavigation(), false);
    }

    @Override
    public void onSearchClicked() {
        XmppService service = getBoundService();
        // false when no service is bound or the box is not paired.
        boolean xmppConnected = service != null && service.isBoxPaired();
        // The screenshot is taken before the drawer closes, so it shows the screen as it was at
        // the click.
        SearchActivity.start(this, ScreenUtils.captureScreenshot(this), xmppConnected);
        if (drawerFragment != null && drawerFragment.isDrawerOpen()) {
            drawerFragment.closeDrawer();
        }
    }

    // LiveTvNavigator

    @Override
    public void navigateTo(Navigation navigation) {
        navigateTo(navigation, false);
    }

    @Override
    public void navigateTo(Navigation navigation, boolean addToBackStack) {
        showNavigation(navigation, addToBackStack);
    }

    @Override
    public void navigateWithBackStack(Navigation navigation, boolean addToBackStack) {
        // Does the same as navigateTo(navigation, addToBackStack).
        showNavigation(navigation, addToBackStack);
    }

    @Override
    public void openChannel(Channel channel) {
        // Must be set before showNavigation, which consumes it; the back stack entry lets back
        // return to the screen that asked.
        pendingChannel = channel;
        showNavigation(Navigation.NAVIGATION_ITEM_LIVETV, true);
    }

    @Override
    public void showTeaserCategory(TeaserCategoryType category) {
        // Pushed onto the back stack, so back returns to the screen that asked for the category.
        showFragment(Navigation.NAVIGATION_ITEM_COMEBACKTV,
                ComebackTvFragment.newInstance(this, category, false), true);
    }

    // Refreshable: the ComeBack TV agent of the home screen asks for its results

    @Override
    public void onRefresh() {
        // Same path as showTeaserCategory but with the CBTV_AGENT category and true as the third
        // argument.
        showFragment(Navigation.NAVIGATION_ITEM_COMEBACKTV,
                ComebackTvFragment.newInstance(this, TeaserCategoryType.CBTV_AGENT, true), true);
    }

    // BroadcastListener

    @Override
    public void onBroadcastSelected(long broadcastId, String channelId) {
        Channel channel = ((SunriseTvApplication) getApplication()).getChannelById(channelId);
        // A channel the application does not know gives ottAvailable false.
        openDetailActivity(broadcastId, channelId, channel != null && channel.isOttAvailable());
    }

    @Override
    public void onBroadcastReminderChanged(long broadcastId, String channelId, boolean ottAvailable) {
        openDetailActivity(broadcastId, channelId, ottAvailable);
    }

    /**
     * Shows the screen of a navigation entry.
     *
     * @param addToBackStack whether back returns to the current screen
     */
    protected void showNavigation(Navigation navigation, boolean addToBackStack) {
        Fragment fragment;
        switch (navigation) {
            case NAVIGATION_ITEM_LIVETV:
                // pendingChannel may be null. It is cleared right after use so that a later live
                // TV screen does not reopen the same channel.
                fragment = LiveTvFragment.newInstance(this, pendingChannel);
                pendingChannel = null;
                break;
            case NAVIGATION_ITEM_TVGUIDE:
                // Tablets get the TV guide fragment and phones the EPG fragment; the same split
                // applies to the home screen below.
                fragment = tablet ? TvGuideFragment.newInstance(this) : EpgFragment.newInstance(this);
                break;
            case NAVIGATION_ITEM_COMEBACKTV:
                fragment = ComebackTvFragment.newInstance(this, TeaserCategoryType.RECOMMENDATIONS, false);
                break;
            case NAVIGATION_ITEM_RECORDINGS:
                fragment = RecordingsFragment.newInstance();
                break;
            case NAVIGATION_ITEM_DOWNLOAD:
                fragment = createDownloadFragment();
                break;
            case NAVIGATION_ITEM_VOD_FRAMEWORK:
                // No fragment is shown and currentNavigation stays as it was. The drawer highlight
                // is moved back to the current entry because the drawer had marked the VOD entry
                // as selected.
                openVideoOnDemand();
                if (currentNavigation != null) {
                    drawerFragment.setCurrentPosition(positionOf(currentNavigation));
                }
                return;
            case NAVIGATION_ITEM_SETTINGS:
                fragment = SettingsFragment.newInstance(this, null);
                break;
            case NAVIGATION_ITEM_HELP:
                fragment = HelpFragment.newInstance(this);
                break;
            case NAVIGATION_ITEM_HOME:
            // Home and any value not listed above show the channel list.
            default:
                fragment = tablet ? ChannelListFragment.newInstance() : ChannelListFragment2.newInstance();
                break;
        }
        showFragment(navigation, fragment, addToBackStack);
    }

    private void showFragment(Navigation navigation, Fragment fragment, boolean addToBackStack) {
        if (drawerFragment != null) {
            // The drawer highlight follows every switch, including the ones requested by screens
            // rather than by the drawer.
            drawerFragment.setCurrentPosition(positionOf(navigation));
        }
        currentNavigation = navigation;
        fragmentTag = navigation.name();
        setToolbarTitle(titleOf(navigation));

        FragmentManager fragmentManager = getSupportFragmentManager();
        // Without a back stack entry, popping with a null name and INCLUSIVE removes every entry,
        // so the new screen becomes the root and back then leaves the activity.
        if (!addToBackStack && fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(R.id.base_content_frame, fragment, fragmentTag);
        if (addToBackStack) {
            // The entry is named after the screen, and back restores the screen that was replaced.
            transaction.addToBackStack(fragmentTag);
        }
        // Allows the commit after the state was saved, for example from onNewIntent or
        // asynchronous callbacks. The cost is that such a change can be missing when the activity
        // is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Opens the Video-on-Demand portal, signed in with the tokens of this pairing.
     */
    private void openVideoOnDemand() {
        // TvActivity is opened when AppHelper.isAtvDevice returns true, otherwise MobileActivity.
        // The portal gets a fixed partner code, the stored cellular auth and pairing tokens, the
        // selected language and the home entry point.
        Intent intent = new Intent(this, AppHelper.isAtvDevice(this) ? TvActivity.class : MobileActivity.class);
        intent.putExtra("PartnerCode", "SNR");
        intent.putExtra("AuthToken", preferences.getCellAuth());
        intent.putExtra("PairingToken", preferences.getCellPairing());
        intent.putExtra("Language", preferences.getSelectedLanguageCode());
        intent.putExtra("EntryPoint", "home");
        startActivity(intent);
    }

    /**
     * A hook that subclasses can override to supply a different downloads screen.
     */
    protected Fragment createDownloadFragment() {
        return DownloadsFragment.newInstance();
    }

    /**
     * The position of a navigation entry in the drawer (the VOD entry is only there for Aruba box clients).
     */
    protected int positionOf(Navigation navigation) {
        // vodEntry is 1 when the subscription reports an Aruba box client or the preference
        // enables it, otherwise 0. For example, settings is at 6 without the VOD entry and at 7
        // with it, and help is at 7 or 8. The VOD entry itself is always reported at 6.
        SubscriptionInfo subscriptionInfo = SunriseTvApplication.getSubscriptionInfo();
        int vodEntry = (subscriptionInfo != null && subscriptionInfo.isArubaBoxClient())
                || preferences.isArubaboxEnabled() ? 1 : 0;
        switch (navigation) {
            case NAVIGATION_ITEM_LIVETV:
                return 1;
            case NAVIGATION_ITEM_TVGUIDE:
                return 2;
            case NAVIGATION_ITEM_COMEBACKTV:
                return 3;
            case NAVIGATION_ITEM_RECORDINGS:
                return 4;
            case NAVIGATION_ITEM_DOWNLOAD:
                return 5;
            case NAVIGATION_ITEM_VOD_FRAMEWORK:
                return 6;
            case NAVIGATION_ITEM_SETTINGS:
                return 6 + vodEntry;
            case NAVIGATION_ITEM_HELP:
                return 7 + vodEntry;
            case NAVIGATION_ITEM_HOME:
            // Home and any value not listed above map to the first position.
            default:
                return 0;
        }
    }

    /**
     * The toolbar title string for each entry. The VOD entry is not listed and would get the home
     * title, but showNavigation returns before it reaches showFragment.
     */
    private int titleOf(Navigation navigation) {
        switch (navigation) {
            case NAVIGATION_ITEM_LIVETV:
                return R.string.navigation_livetv;
            case NAVIGATION_ITEM_TVGUIDE:
                return R.string.navigation_tvguide;
            case NAVIGATION_ITEM_COMEBACKTV:
                return R.string.navigation_comebacktv;
            case NAVIGATION_ITEM_RECORDINGS:
                return R.string.navigation_recordings;
            case NAVIGATION_ITEM_DOWNLOAD:
                return R.string.navigation_download2go;
            case NAVIGATION_ITEM_SETTINGS:
                return R.string.navigation_settings;
            case NAVIGATION_ITEM_HELP:
                return R.string.navigation_help;
            case NAVIGATION_ITEM_HOME:
            default:
                return R.string.navigation_home;
        }
    }
}
