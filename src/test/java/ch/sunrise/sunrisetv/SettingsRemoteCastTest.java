/*
 * Drives the app's settings, help, remote-control, casting and rating screens under Robolectric,
 * and checks what each step leaves on the test backend, in the preferences or in the calls made.
 * Most tests call start(), which runs the servers, pairs the app, opens the main screen and picks
 * a drawer page; sub-screens are then reached through open() and list clicks found by their
 * visible text. The remote-control test acts as the XMPP page: page() calls the service's
 * JavaScript bridge by reflection, and PageShadow records each URL a WebView loads so that
 * lastCall() can read the newest javascript: call.
 */
package ch.sunrise.sunrisetv;

import static ch.sunrise.sunrisetv.AppTestSupport.*;
import static ch.sunrise.sunrisetv.model.manual.Navigation.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import ch.sunrise.sunrisetv.activities.*;
import ch.sunrise.sunrisetv.model.manual.Navigation;
import ch.sunrise.sunrisetv.model.manual.NavigationItem;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.service.XmppService;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import standin.SunriseBackend;

/** Settings, help, remote control (Push2TV), Chromecast and the app rating, from the main screen (phone). */
@RunWith(RobolectricTestRunner.class)
public class SettingsRemoteCastTest {

    /**
     * Backend of the running test, set by start() or by the rating test before any assertion asks
     * it what the app sent.
     */
    private SunriseBackend server;

    /**
     * Servers must run before pairing, and pairing must happen before the main screen launches;
     * go() then switches to the page, so the returned activity already shows it.
     */
    private HomeActivity start(Navigation page) {
        server = startServers();
        pairApp();
        return go(launchMain(), page);
    }

    @Test
    public void youthProtectionAndLanguage() {
        HomeActivity home = start(NAVIGATION_ITEM_SETTINGS);
        TextView status = findById(home, R.id.setting_value_tv);
        // The first toggle turns protection on without a PIN; the backend's catch-up rating and
        // the status label are joined so that one assertion covers both.
        click(findById(home, R.id.youth_control_switch));
        assertEquals("18 Active", server.ageRating().get("catchupAgeRating") + " " + status.getText());
        click(findById(home, R.id.youth_control_switch));
        // Turning protection off starts a PIN screen. peek, unlike get, leaves the intent queued,
        // and the same intent is used for receiveResult below.
        Intent pinRequest = shadowOf(home.getApplication()).peekNextStartedActivity();
        Activity pin = launchNext();
        // KEYCODE_1 to KEYCODE_4 are consecutive codes, so this sends key-up events for the digits
        // 1, 2, 3 and 4 to the PIN field.
        for (int key = KeyEvent.KEYCODE_1; key <= KeyEvent.KEYCODE_4; key++) {
            findById(pin, R.id.youth_pin_key_capturer).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        }
        settle();
        // The PIN screen's result code is handed to the home activity against the original
        // request, as the system would deliver it.
        shadowOf(home).receiveResult(pinRequest, shadowOf(pin).getResultCode(), null);
        settle();
        assertEquals("0 Inactive", server.ageRating().get("catchupAgeRating") + " " + status.getText());

        // Picking another language asks for confirmation; after it the stored code is "fr" and a
        // splash screen is started.
        clickItem(findById(open(home, "App language"), R.id.settings_detail_lv), "Français");
        dialogClick(R.id.dialog_btn_next);
        assertEquals("fr", Prefs.requireInstance().getSelectedLanguageCode());
        assertTrue(launchNext().getClass().getName().endsWith(".SplashActivity"));
    }

    @Test
    public void favouriteListsReachTheServer() {
        Activity fav = open(start(NAVIGATION_ITEM_SETTINGS), "Manage favourite lists");
        clickText(fav, "New list");
        EditText name = findById(fav, R.id.favorite_edit_list_name_et);
        name.setText("Kids");
        addChannel(fav, "RSI LA 1");
        click(findById(fav, R.id.favorite_edit_save_tv));
        // The new list is the second one the backend holds, so it sits at index 1 with listId 2
        // and holds only the channel added so far.
        assertEquals("{\"listId\":2,\"name\":\"Kids\",\"channelIds\":[\"104\"]}", server.favoriteLists().get(1).toString());
        dialogClick(R.id.dialog_btn_next);
        addChannel(fav, "SRF zwei");
        addChannel(fav, "SRF 1");
        // Clicks the plus icon in the row of the first channel; the save below shows two ids, so
        // that channel is no longer in the list.
        click(((View) findText(fav, "RSI LA 1").getParent()).findViewById(R.id.item_channel_plus_icon));
        ViewGroup list = findById(fav, R.id.favorite_edit_recycler);
        View last = list.getChildAt(list.getChildCount() - 1);
        View handle = last.findViewById(R.id.item_channel_drag_handle);
        for (int i = 0; i <= 10; i++) { // the last channel's handle is dragged up over the one before
            // Action codes are MotionEvent's: 0 (down) at i = 0, 1 (up) at i = 10, 2 (move) in
            // between. Each step raises y by a fifth of a row, so with a 100-pixel row y ends 200
            // pixels above the handle, two rows up.
            list.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? 0 : i == 10 ? 1 : 2, handle.getLeft() + 1,
                    last.getTop() + handle.getTop() + 1 - i * last.getHeight() / 5f, 0));
            settle(100);
        }
        // Saving again updates the same list (listId stays 2) with the new name and the new
        // channel order.
        name.setText("Sport");
        click(findById(fav, R.id.favorite_edit_save_tv));
        assertEquals("{\"listId\":2,\"name\":\"Sport\",\"channelIds\":[\"101\",\"102\"]}", server.favoriteLists().get(1).toString());
        dialogClick(R.id.dialog_btn_next);
        // Deleting, once confirmed, leaves only the list that existed before.
        click(findById(fav, R.id.favorite_edit_delete_tv));
        dialogClick(R.id.dialog_btn_next);
        assertEquals(1, server.favoriteLists().size());
    }

    @Test
    public void download2GoSettingsTakeATapOnTheWifiRowBelowTheQualities() {
        Activity download = open(start(NAVIGATION_ITEM_SETTINGS), "Download2Go");
        // The Wi-Fi row is an item of the qualities list; the test passes as long as tapping it
        // leaves the screen open.
        clickItem(findById(download, R.id.download_settings_qualities_lv), download.getString(R.string.download_wifi_switch_text));
        assertFalse(download.isFinishing());
    }

    @Test
    public void devicesAndComebackChannels() throws Exception {
        HomeActivity home = start(NAVIGATION_ITEM_SETTINGS);
        Activity devices = open(home, "Manage devices");
        // Renames the first box by choosing a name from the name list and saving; back then
        // returns to the device list.
        clickItem(findById(devices, R.id.settings_detail_lv), "Wohnzimmer");
        clickItem(findById(devices, R.id.device_name_listview_name), "Office");
        click(findById(devices, R.id.device_name_footer_save_btn));
        devices.onBackPressed();
        settle();
        // Removing the second box leaves the backend with only the renamed one.
        clickItem(findById(devices, R.id.settings_detail_lv), "Schlafzimmer");
        click(findById(devices, R.id.device_name_footer_remove_btn));
        assertEquals("[{\"macAddress\":\"AC:DB:48:10:20:30\",\"name\":\"Office\"}]", server.setTopBoxes().toString());
        // Acts as the page connecting and then reporting a box the account has not named; the open
        // device list then shows it under the generic box label.
        page(home.getService(), "onConnectedToXmppServer");
        page(home.getService(), "showPresence", "[{\"name\":\"AC:DB:48:10:20:99\"}]");
        assertNotNull(findText(devices, "Sunrise TV box"));

        Activity comeback = open(home, "ComeBack TV channels");
        clickText(comeback, "RSI LA 1");
        clickText(comeback, "SRF 1");
        click(findById(comeback, R.id.settings_manage_cbtv_save_tv));
        String since = "comeBackActivationSince"; // RSI LA 1 activated, SRF 1 deactivated
        // Indexes 3 and 0 of the backend's channel array are the two channels toggled above; a
        // positive value is an activation time and zero means none.
        assertTrue(server.channels().get(3).getAsJsonObject().get(since).getAsLong() > 0);
        assertEquals(0, server.channels().get(0).getAsJsonObject().get(since).getAsLong());
    }

    @Test
    public void helpAndWebPages() throws Exception {
        HomeActivity home = start(NAVIGATION_ITEM_HELP);
        // Web pages come from the backend's /web/ path, with a suffix for the current language,
        // here de.
        String web = server.baseUrl() + "/web/";
        assertEquals(web + "contact_de.html", loadedPage(open(home, "Contact")));
        clickItem(findById(home, R.id.settings_overview_lv), "Tutorial");
        // The tutorial is not shown in the app: it starts an ACTION_VIEW intent for the page URL,
        // which get removes from the queue.
        Intent tab = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + web + "tutorial_de.html", tab.getAction() + " " + tab.getDataString());
        go(home, NAVIGATION_ITEM_SETTINGS);
        // The licences page is a bundled asset; opening it throws IOException if the asset is not
        // in the build.
        assertEquals("file:///android_asset/html/licenses.html", loadedPage(open(home, "Open source licences")));
        home.getAssets().open("html/licenses.html").close();
    }

    @Test
    @Config(shadows = PageShadow.class)
    public void remoteControlThroughTheXmppPage() throws Exception {
        HomeActivity home = start(NAVIGATION_ITEM_HOME);
        // Sets the active network to a connected Wi-Fi network and broadcasts the change, after
        // which the remote action must be visible.
        shadowOf(home.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
        Toolbar toolbar = findById(home, R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_remote).isVisible());
        home.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)); // still the home WLAN
        settle();
        assertTrue(toolbar.getMenu().findItem(R.id.action_remote).isVisible());
        // Opening the remote control starts the connection through the service's page.
        toolbar.getMenu().performIdentifierAction(R.id.action_remote, 0);
        settle();
        XmppService service = home.getService();
        // onWindowLoaded makes the service call the page's connect function; the check looks only
        // at the start of the call and one piece of an argument.
        page(service, "onWindowLoaded");
        assertTrue(lastCall().startsWith("javascript:xmppClient.connect(") && lastCall().contains("\"empty\\u005fbox"));
        page(service, "onConnectedToXmppServer");
        assertEquals("javascript:Android.showPresence(JSON.stringify(xmppClient.getPresence()))", lastCall());
        // A presence list with one box opens the device chooser; picking the box by name passes
        // its identifier, escaped, in the next call.
        page(service, "showPresence", "[{\"name\":\"AC:DB:48:10:20:30\"}]");
        clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.remote_control_device_list), "Wohnzimmer");
        assertTrue(lastCall().contains(", \"AC\\u003aDB\\u003a48\\u003a10\\u003a20\\u003a30\", "));
        // Once connected again, that box's identifier is stored as the last connected one.
        page(service, "onConnectedToXmppServer");
        assertEquals("AC:DB:48:10:20:30", Prefs.requireInstance().getLastConnectedBoxMacAddress());

        // Opens the detail screen for the broadcast now on channel 101, with ott_available set so
        // that the push button is offered.
        Activity detail = launch(DetailActivity.class, new Intent(home, DetailActivity.class)
                .putExtra("broadcast_id", server.currentBroadcast("101").get("broadcastId").getAsLong())
                .putExtra("channel_id", "101").putExtra("ott_available", true));
        View push = findById(detail, R.id.asset_option_push2tv_btn);
        // Clears the record so that index 0 below is the first call the push causes: the standby
        // command first, then play channel.
        PageShadow.calls.clear();
        click(push);
        assertEquals("javascript:xmppClient.sendCommandStandby(true)", PageShadow.calls.get(0));
        assertEquals("javascript:xmppClient.sendCommandPlayChannel(\"101\", \"true\")", lastCall());
        // When the page reports the box offline, the push button is hidden.
        page(service, "onStbOffline");
        assertFalse(push.isShown());
    }

    @Test
    public void castTakesOverLivePlayback() throws Exception {
        HomeActivity home = start(NAVIGATION_ITEM_LIVETV);
        JsonObject now = server.currentBroadcast("101");
        // Starts live playback by clicking the current broadcast of channel 101, found on screen
        // by its title.
        clickText(home, now.get("title").getAsString());
        // The cast button is the action view of the toolbar item and must be shown before it can
        // be clicked.
        View castButton = ((Toolbar) findById(home, R.id.toolbar)).getMenu().findItem(R.id.cast_button).getActionView();
        assertTrue(castButton.isShown());
        click(castButton);
        clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list), "Living Room TV");
        RemoteMediaClient device = CastContext.getSharedInstance(home).getSessionManager().getCurrentCastSession()
                .getRemoteMediaClient();
        MediaInfo media = device.getMediaInfo();
        // The live URL ends in a startTime value, so only the part before it is compared.
        String stream = server.baseUrl() + "/media/live/101/index.m3u8?startTime=";
        assertTrue(media.getContentId().startsWith(stream) && device.isPlaying());
        assertEquals(now.get("title").getAsString(), media.getMetadata().getString(MediaMetadata.KEY_TITLE));
        assertEquals(now.get("broadcastId") + " true", media.getCustomData().getLong("broadcast_id") + " "
                + media.getCustomData().getBoolean("is_live_tv"));
        // The overlay play button toggles: the first click pauses the remote player and the second
        // resumes it.
        View play = findById(home, R.id.video_overlay_play_btn);
        click(play);
        boolean paused = device.isPaused();
        click(play);
        assertTrue(paused && device.isPlaying());
        long start = media.getCustomData().getLong("start_time");
        SeekBar seek = findById(home, R.id.video_player_seek_bar);
        // The listener calls bracket the progress change as a drag would; the new start time is
        // read from the media the device now has, and the content URL must carry the same value.
        shadowOf(seek).getOnSeekBarChangeListener().onStartTrackingTouch(seek);
        seek.setProgress(seek.getSecondaryProgress() - 60000); // a minute back from live
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        long seeked = device.getMediaInfo().getCustomData().getLong("start_time");
        assertTrue(device.getMediaInfo().getContentId().startsWith(stream + seeked + "&"));
        // the cast began ten seconds (the page limit) behind live; the steps since then took some seconds
        assertEquals("a minute back from live", 50, start - seeked, 10);
    }

    @Test
    public void ratingFeedbackReachesTheServer() {
        server = startServers();
        // Set before pairing and launch so the rating dialog is up once the main screen opens;
        // this is why the test does not use start().
        server.setConfigValue("appRatingAllowed", true);
        pairApp();
        launchMain();
        // A negative rating leads to the feedback dialog, and the text is submitted with rating 0.
        dialogClick(R.id.fragment_rating_tv_negative);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.fragment_rating_feedback_feedback_et))
                .setText("Mehr Sender");
        dialogClick(R.id.fragment_rating_feedback_btn_submit);
        assertEquals("[{\"content\":\"Mehr Sender\",\"rating\":0}]", server.feedback().toString());
    }

    /** Records the pages WebViews load: the XmppService's javascript: calls to its page. */
    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        /**
         * Static, so it is shared by every WebView and every test in the JVM; entries pile up
         * until cleared, as the push check does.
         */
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            // Records before delegating, so the shadow still keeps its last loaded URL.
            calls.add(url);
            super.loadUrl(url);
        }
    }

    /**
     * Newest recorded call; throws IndexOutOfBoundsException when nothing is recorded.
     */
    private static String lastCall() {
        return PageShadow.calls.get(PageShadow.calls.size() - 1);
    }

    /** The XMPP page calls the service's bridge ("Android"), as its JavaScript does. */
    private static void page(XmppService service, String method, String... args) throws Exception {
        // Reads the service's private webView, takes the object registered on it as "Android", and
        // invokes each declared method with that name.
        Field web = XmppService.class.getDeclaredField("webView");
        web.setAccessible(true);
        Object bridge = shadowOf((WebView) web.get(service)).getJavascriptInterface("Android");
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            // A name with no match invokes nothing; if the number of args does not fit, invoke
            // throws IllegalArgumentException.
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                // The cast to Object[] passes args as the whole argument list, not as one array
                // argument.
                m.invoke(bridge, (Object[]) args);
            }
        }
        settle();
    }

    /**
     * Clicks each drawer row whose NavigationItem has the given navigation and skips rows of other
     * types; performItemClick with a null view still calls the listener with the position.
     */
    private static HomeActivity go(HomeActivity home, Navigation page) {
        ListView drawer = findById(home, R.id.fragment_navigation_drawer_list);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (drawer.getItemAtPosition(i) instanceof NavigationItem
                    && ((NavigationItem) drawer.getItemAtPosition(i)).getNavigation() == page) {
                drawer.performItemClick(null, i, i);
            }
        }
        settle();
        return home;
    }

    private static Activity open(Activity home, String entry) {
        // Opens an entry of the settings or help overview list and returns the activity it starts.
        clickItem(findById(home, R.id.settings_overview_lv), entry);
        return launchNext();
    }

    private static String loadedPage(Activity activity) {
        // The URL the screen's WebView was last asked to load, whether or not loading finished.
        return shadowOf((WebView) findById(activity, R.id.webview)).getLastLoadedUrl();
    }

    private static void dialogClick(int id) {
        click(ShadowDialog.getLatestDialog().findViewById(id));
    }

    private static void addChannel(Activity activity, String channel) {
        // Opens the channel search dialog, clicks the nearest clickable ancestor of the channel's
        // name, then closes the dialog.
        click(findById(activity, R.id.favorite_edit_add_channel_tv));
        click(clickable(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), channel)));
        dialogClick(R.id.channel_search_close);
    }

    private static void clickItem(ListView list, String text) {
        // Each row is built fresh with getView(i, null, list), so rows that are not laid out can
        // be searched too; the first row with a match is clicked.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (findText(item, text) != null) {
                list.performItemClick(item, i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static void clickText(Activity activity, String text) {
        click(clickable(findText(activity, text)));
    }

    private static View clickable(View v) {
        // Climbs from the view to the first clickable ancestor; one must exist on the way up.
        return v.isClickable() ? v : clickable((View) v.getParent());
    }

    private static View findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    private static View findText(View v, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Matches content text by substring, ignoring case; the first match in traversal order is
        // returned, or null when there is none.
        v.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }
}
