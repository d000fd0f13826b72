/*
 * Runs the first launch and the main screen's drawer under Robolectric, starting the test servers
 * before each test. startFirstRun goes from the launcher intent through the splash screen's terms
 * dialog to onboarding, where typeCode enters the pairing code key by key; the tests then check
 * the stored token, the backend's records and the next activity started. The other tests pair
 * directly, launch the main screen and switch screens by clicking drawer positions, with drawerTo
 * and content checking the fragment placed in the content frame.
 */
package ch.sunrise.sunrisetv;

import static ch.sunrise.sunrisetv.AppTestSupport.click;
import static ch.sunrise.sunrisetv.AppTestSupport.findById;
import static ch.sunrise.sunrisetv.AppTestSupport.launchNext;
import static ch.sunrise.sunrisetv.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Checkable;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ch.sunrise.sunrisetv.activities.HomeActivity;
import ch.sunrise.sunrisetv.activities.OnBoardingActivity;
import ch.sunrise.sunrisetv.activities.SearchActivity;
import ch.sunrise.sunrisetv.activities.SplashActivity;
import ch.sunrise.sunrisetv.fragments.ChannelListFragment2;
import ch.sunrise.sunrisetv.fragments.ChannelListFragment;
import ch.sunrise.sunrisetv.fragments.ComebackTvFragment;
import ch.sunrise.sunrisetv.fragments.DownloadsFragment;
import ch.sunrise.sunrisetv.fragments.EpgFragment;
import ch.sunrise.sunrisetv.fragments.LiveTvFragment;
import ch.sunrise.sunrisetv.fragments.RecordingsFragment;
import ch.sunrise.sunrisetv.fragments.SimpleDialogFragment;
import ch.sunrise.sunrisetv.fragments.TvGuideFragment;
import ch.sunrise.sunrisetv.fragments.help.HelpFragment;
import ch.sunrise.sunrisetv.fragments.settings.SettingsFragment;
import ch.sunrise.sunrisetv.model.manual.Language;
import ch.sunrise.sunrisetv.model.manual.NavigationItem;
import ch.sunrise.sunrisetv.model.manual.SettingsItem;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.storage.SubscriptionInfoManager;
import standin.SunriseBackend;

/** Job "start": the launcher's first run, the pairing with the set-top box and the main screen's drawer. */
@RunWith(RobolectricTestRunner.class)
public class StartAndPairingTest {

    /**
     * A box the account has not named yet; it is used to ask the backend for a pairing code, and
     * the saved name record must carry it back.
     */
    private static final String NEW_BOX = "AC:DB:48:10:20:99";

    private SunriseBackend backend;
    private Application app;

    /**
     * The servers start before every test; app is the Robolectric application, used for
     * preferences and package lookups.
     */
    @Before
    public void setUp() {
        backend = AppTestSupport.startServers();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void firstRunPairsWithTheCodeOfTheBoxAndOpensTheMainScreen() {
        OnBoardingActivity onboarding = startFirstRun();

        click(findById(onboarding, R.id.onboarding_next_btn)); // the introduction
        typeCode(onboarding, backend.issuePairingCode(NEW_BOX)); // a box the account has not named yet
        click(findById(onboarding, R.id.onboarding_next_btn)); // pair
        // Pairing stores a session token and the subscription info, and at least one user agent
        // the backend saw must start with the app's package and version.
        assertFalse(Prefs.getInstance(app).getToken().isEmpty());
        assertEquals("SUB-100234", SubscriptionInfoManager.loadSubscriptionInfo(app).getUserConfiguration().getSubscriptionId());
        assertTrue(backend.userAgents().toString(),
                backend.userAgents().stream().anyMatch(agent -> agent.startsWith("ch.sunrise.sunrisetv/1.12 (Linux; Android ")));

        ListView names = findById(onboarding, R.id.pairing_name_listview_name);
        // Picks the first suggested name, which the assertion below expects to be the living-room
        // string.
        names.performItemClick(names.getAdapter().getView(0, null, names), 0, 0);
        click(findById(onboarding, R.id.onboarding_next_btn)); // save the name
        JsonObject named = new JsonObject();
        named.addProperty("macAddress", NEW_BOX);
        named.addProperty("name", onboarding.getString(R.string.pairing_name_livingroom));
        assertTrue(backend.setTopBoxes().toString(), backend.setTopBoxes().contains(named));

        // After naming, the next activity must be the main screen, with eight drawer entries in
        // this order.
        Activity main = launchNext();
        assertTrue("main screen, not " + main, main instanceof HomeActivity);
        ListView drawer = findById(main, R.id.fragment_navigation_drawer_list);
        List<String> items = new ArrayList<>();
        // Each adapter item is cast to NavigationItem, so a row of another type would fail the
        // test.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            items.add(((NavigationItem) drawer.getAdapter().getItem(i)).getDisplayName());
        }
        assertEquals(Arrays.asList(main.getString(R.string.navigation_home), main.getString(R.string.navigation_livetv),
                main.getString(R.string.navigation_tvguide), main.getString(R.string.navigation_comebacktv),
                main.getString(R.string.navigation_recordings), main.getString(R.string.navigation_download2go),
                main.getString(R.string.navigation_settings),
                main.getString(R.string.navigation_help)), items);
    }

    @Test
    public void aCodeTheBoxDidNotShowIsRefused() {
        OnBoardingActivity onboarding = startFirstRun();
        click(findById(onboarding, R.id.onboarding_next_btn));
        String issued = backend.issuePairingCode();
        // Types a code that cannot be the issued one: if the backend issued 123456 it types
        // 654321, otherwise 123456.
        typeCode(onboarding, issued.equals("123456") ? "654321" : "123456");
        click(findById(onboarding, R.id.onboarding_next_btn));

        // A refused code shows the server error, stores no token, keeps the code field on screen
        // and starts no activity, so launchNext returns null.
        TextView error = findById(onboarding, R.id.pairing_code_activationcode_extra);
        assertEquals(onboarding.getString(R.string.pairing_code_activationcode_error_server), error.getText().toString());
        assertTrue(Prefs.getInstance(app).getToken().isEmpty());
        assertTrue(findById(onboarding, R.id.pairing_code_key_capturer).isShown());
        assertEquals(null, launchNext());
    }

    @Test
    public void eachDrawerItemOpensItsScreenAndTheSearchFieldOpensTheSearch() {
        AppTestSupport.pairApp();
        HomeActivity main = AppTestSupport.launchMain();
        // The phone layout starts on ChannelListFragment2, which is also the screen of the first
        // drawer entry.
        assertEquals(ChannelListFragment2.class, content(main).getClass());
        Class<?>[] screens = {ChannelListFragment2.class, LiveTvFragment.class, EpgFragment.class,
                ComebackTvFragment.class, RecordingsFragment.class, DownloadsFragment.class, SettingsFragment.class,
                HelpFragment.class};
        ListView drawer = findById(main, R.id.fragment_navigation_drawer_list);
        // Clicks from the last entry back to the first, so the first entry is clicked while
        // another screen is showing and must switch back.
        for (int i = screens.length - 1; i >= 0; i--) {
            drawer.performItemClick(drawer.getChildAt(i), i, i);
            settle();
            NavigationItem item = (NavigationItem) drawer.getAdapter().getItem(i);
            assertEquals(item.getDisplayName(), screens[i], content(main).getClass());
            String title = ((TextView) findById(main, R.id.toolbar_title_tv)).getText().toString();
            // The title need only start with the entry name; more may follow.
            assertTrue(title, title.startsWith(item.getDisplayName()));
        }

        click(findById(main, R.id.fragment_navigation_search));
        assertTrue(launchNext() instanceof SearchActivity);
    }

    @Test
    @Config(qualifiers = "sw720dp-land")
    public void onATabletTheDrawerOpensTheTabletScreens() {
        AppTestSupport.pairApp();
        HomeActivity main = AppTestSupport.launchMain();
        assertEquals(ChannelListFragment.class, content(main).getClass());
        drawerTo(main, TvGuideFragment.class, 2);
    }

    @Test
    public void aSessionTheBackEndRejectsLeadsBackToThePairing() {
        AppTestSupport.pairApp();
        backend.reset(); // the back end no longer knows the session: 401
        HomeActivity main = AppTestSupport.launchMain();
        // Opening the recordings makes a request the backend refuses, which brings up the dialog
        // looked up by its tag below.
        drawerTo(main, RecordingsFragment.class, 4);

        SimpleDialogFragment dialog = (SimpleDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("ui_language_selection");
        assertNotNull("the hint that the session is invalid", dialog);
        // Confirming clears the token and restarts onboarding on page 0 with the code field
        // showing.
        click(dialog.getView().findViewById(R.id.dialog_btn_next));
        assertTrue(Prefs.getInstance(app).getToken().isEmpty());
        Activity next = launchNext();
        assertTrue("onboarding, not " + next, next instanceof OnBoardingActivity);
        assertEquals(0, ((ViewPager) findById(next, R.id.onboarding_pager)).getCurrentItem());
        assertTrue(findById(next, R.id.pairing_code_key_capturer).isShown());
    }

    @Test
    public void changingTheLanguageInTheSettingsRestartsTheAppInThatLanguage() {
        AppTestSupport.pairApp();
        HomeActivity main = AppTestSupport.launchMain();
        drawerTo(main, SettingsFragment.class, 6);
        ListView settings = findById(main, R.id.settings_overview_lv);
        for (int i = 0; i < settings.getAdapter().getCount(); i++) {
            Object item = settings.getAdapter().getItem(i);
            // Only the item of type LANGUAGE is clicked; other item types are skipped.
            if (item instanceof SettingsItem && ((SettingsItem) item).getSettingType() == SettingsItem.SettingType.LANGUAGE) {
                settings.performItemClick(null, i, i);
            }
        }
        settle();
        Activity languages = launchNext();
        ListView list = findById(languages, R.id.settings_detail_lv);
        String current = Prefs.getInstance(app).getSelectedLanguageCode();
        String chosen = null;
        // Takes the first language whose code differs from the current one, so the restart really
        // changes the locale; the loop ends once chosen is set.
        for (int i = 0; i < list.getAdapter().getCount() && chosen == null; i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Language && !((Language) item).getLanguageCode().equals(current)) {
                chosen = ((Language) item).getLanguageCode();
                list.performItemClick(null, i, i);
            }
        }
        settle();
        SimpleDialogFragment dialog = (SimpleDialogFragment) ((AppCompatActivity) languages).getSupportFragmentManager()
                .findFragmentByTag("ui_language_selection");
        // Confirming stores the choice and restarts through the splash screen, whose first locale
        // must be the chosen language before the main screen follows.
        click(dialog.getView().findViewById(R.id.dialog_btn_next));

        assertEquals(chosen, Prefs.getInstance(app).getSelectedLanguageCode());
        Activity splash = launchNext();
        assertTrue("splash, not " + splash, splash instanceof SplashActivity);
        assertEquals(chosen, splash.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertTrue(launchNext() instanceof HomeActivity);
    }

    /**
     * Clicks a drawer row by position, not by label, then checks the fragment now in the content
     * frame.
     */
    private static void drawerTo(HomeActivity main, Class<?> screen, int position) {
        ListView drawer = findById(main, R.id.fragment_navigation_drawer_list);
        drawer.performItemClick(drawer.getChildAt(position), position, position);
        settle();
        assertEquals(screen, content(main).getClass());
    }

    private static Fragment content(AppCompatActivity activity) {
        // The fragment now in the content frame, or null when there is none.
        return activity.getSupportFragmentManager().findFragmentById(R.id.base_content_frame);
    }

    /** The launcher on a fresh install: language and terms accepted, then the onboarding. */
    private OnBoardingActivity startFirstRun() {
        // The package's launcher intent, as the home screen would send it, so the splash screen
        // gets the launcher action and category.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity splash = AppTestSupport.launch(SplashActivity.class, launcher);
        click(findById(splash, R.id.setup_initial_rl_agb)); // read the terms
        DialogFragment terms = (DialogFragment) ((AppCompatActivity) splash).getSupportFragmentManager().findFragmentByTag("terms");
        // The terms URL is built from the backend base URL and the selected language code; code de
        // gives /web/terms_de.html.
        assertEquals(backend.baseUrl() + "/web/terms_" + Prefs.getInstance(app).getSelectedLanguageCode() + ".html",
                shadowOf((WebView) terms.getView().findViewById(R.id.dialog_webview)).getLastLoadedUrl());
        // Accepting in the dialog ticks the terms switch on the splash screen.
        click(terms.getView().findViewById(R.id.dialog_webview_btn_accept));
        assertTrue(((Checkable) findById(splash, R.id.setup_initial_switch_terms)).isChecked());
        click(findById(splash, R.id.setup_initial_button_continue));
        settle();
        Activity next = launchNext();
        assertTrue("onboarding, not " + next, next instanceof OnBoardingActivity);
        return (OnBoardingActivity) next;
    }

    /** Types the code as the keyboard does, into the code field. */
    private static void typeCode(Activity activity, String code) {
        View field = findById(activity, R.id.pairing_code_key_capturer);
        for (char c : code.toCharArray()) {
            // KEYCODE_0 is 7 and the digit codes follow in order, so '3' gives 7 + 3 = 10,
            // KEYCODE_3; characters that are not digits fall outside that range.
            int key = KeyEvent.KEYCODE_0 + (c - '0');
            // Each digit is sent as a down event followed by an up event, as a keyboard sends it.
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        settle(300);
    }
}
