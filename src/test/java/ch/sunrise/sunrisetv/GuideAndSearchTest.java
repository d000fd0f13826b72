/*
 * Robolectric tests that drive the main activity through the TV guide, favourite lists and
 * filters, the replay agent and search, and check the results against the request log of a local
 * backend. Before each test, openMain starts the servers, pairs the app and launches main, which
 * is kept in home. openDrawerItem then opens a screen by drawer position, views and collect find
 * views anywhere in the window by predicate, and requested matches request prefixes.
 * waitForSession polls the EMP client's session list until the player has opened the expected
 * stream. Tests that open further activities hand results back to home themselves through
 * receiveResult.
 */
package ch.sunrise.sunrisetv;

import static ch.sunrise.sunrisetv.AppTestSupport.click;
import static ch.sunrise.sunrisetv.AppTestSupport.findById;
import static ch.sunrise.sunrisetv.AppTestSupport.launchNext;
import static ch.sunrise.sunrisetv.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import ch.sunrise.sunrisetv.adapters.BroadcastListAdapter;
import ch.sunrise.sunrisetv.adapters.ChannelPagerAdapter;
import ch.sunrise.sunrisetv.adapters.ProgramRowAdapter;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.EpgDetailsContainer;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.model.thinkanalytics.EpgChannelAsset;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.storage.FavoriteListManager;
import standin.SunriseBackend;

/** TV guide, favourite lists and filters, ComeBack TV and search, each from the main screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideAndSearchTest {

    /**
     * Backend started afresh before each test; requested and waitForSession read its request log
     * of "METHOD path" strings and its base URL.
     */
    private SunriseBackend server;
    /**
     * Main activity the tests act on; the favourite test reassigns it after relaunching main, so
     * later helper calls use the new instance.
     */
    private Activity home;

    /**
     * Runs before each test, so every test begins with freshly started servers, a paired app and a
     * newly launched main activity.
     */
    @Before
    public void openMain() {
        server = AppTestSupport.startServers();
        AppTestSupport.pairApp();
        home = AppTestSupport.launchMain();
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void tabletGuideShowsTheChosenDayAndItsGroupedShortBroadcasts() {
        // Drawer position 2 is the entry these tests use for the guide; openDrawerItem settles for
        // 3 s so the first grid request can finish before the date dropdown is used.
        openDrawerItem(2);
        click(findById(home, R.id.epg_date_dropdown));
        RecyclerView dates = findById(home, R.id.tv_guide_date_rv);
        // a week back, today, tomorrow
        View tomorrowItem = dates.findViewHolderForAdapterPosition(8).itemView.findViewById(R.id.date_inner_layout);
        // Each date row keeps its day as a DateTime tag, which the grid request and the start-time
        // check below compare against.
        DateTime tomorrow = (DateTime) tomorrowItem.getTag();
        click(tomorrowItem);
        settle();
        // The grid request is keyed by channel id and the day as yyyy-MM-dd, so choosing tomorrow
        // must produce a request for exactly that day on channel 101.
        assertTrue(requested("GET /api/epg/grid/101/" + tomorrow.toString("yyyy-MM-dd")));

        EpgChannelAsset first = (EpgChannelAsset) findById(home, R.id.item_layout).getTag();
        // The asset's start time is in epoch seconds and the tag's in milliseconds, so the
        // division lines them up: the day's first broadcast starts at the instant the tag holds.
        assertEquals(tomorrow.getMillis() / 1000, first.getStartTime());
        // Short broadcasts are grouped into one view tagged with an EpgDetailsContainer; the first
        // shown group is used, and its details list is what the popup must hold, entry for entry.
        View grouped = views(home, v -> v.getTag() instanceof EpgDetailsContainer && v.isShown()).get(0);
        List<EpgChannelAsset> hidden = ((EpgDetailsContainer) grouped.getTag()).getDetailsList();
        click(grouped);
        // Robolectric records the latest popup window the application showed, which here is the
        // list of grouped broadcasts.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.popup_recycler);
        assertEquals(hidden.size(), list.getAdapter().getItemCount());
        click(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_layout));
        // Choosing an entry must close the popup first; the detail that opens then carries that
        // entry's id as the long extra broadcast_id.
        assertFalse(popup.isShowing());
        Activity detail = launchNext();
        assertEquals(hidden.get(0).getBroadcastId(), detail.getIntent().getLongExtra("broadcast_id", 0));
    }

    @Test
    public void phoneGuideDatePickerLoadsTheChosenDay() {
        openDrawerItem(2);
        click(findById(home, R.id.epg_date_dropdown));
        // On the default phone configuration the dropdown opens a dialog with a number picker
        // instead of the tablet's date list.
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker days = picker.findViewById(R.id.date_picker);
        String grid = "GET /api/epg/grid/101/";
        // The first grid request for channel 101 stands for the day shown when the guide opened.
        String shown = server.requests().stream().filter(r -> r.startsWith(grid)).findFirst().get();
        // Grid requests for one channel differ only in their trailing yyyy-MM-dd date, and such
        // dates sort as text in calendar order, so compareTo above zero means a later day.
        Predicate<String> laterDay = r -> r.startsWith(grid) && r.compareTo(shown) > 0;
        // No later day may be fetched before OK, so the later assertion proves the confirmed
        // picker caused the request.
        assertFalse(server.requests().stream().anyMatch(laterDay));
        days.setValue(days.getValue() + 1);
        click(picker.findViewById(R.id.btn_ok));
        assertFalse(picker.isShowing());
        assertTrue(server.requests().stream().anyMatch(laterDay));
    }

    @Test
    public void phoneGuideShowsAPagePerChannelWhoseBroadcastOnAirPlays() {
        openDrawerItem(2);
        ViewPager pager = findById(home, R.id.tv_guide_epg_vp);
        // One page per channel, five in all.
        assertEquals(5, pager.getAdapter().getCount());
        // Each swipe moves one page; two from page 0 land on page 2, whose channel the grid
        // request shows to be 103.
        swipeLeft(pager);
        swipeLeft(pager);
        assertEquals(2, pager.getCurrentItem());
        assertTrue(requested("GET /api/epg/grid/103/"));

        // The adapter hands out the page's fragment, and the per-channel list lives in that
        // fragment's view.
        RecyclerView list = ((ChannelPagerAdapter) pager.getAdapter()).getFragment(2).getView()
                .findViewById(R.id.epg_channel_rv);
        var programmes = items(list);
        assertTrue(list.isShown() && !programmes.isEmpty());
        assertTrue(programmes.stream().allMatch(programme -> "103".equals(programme.getChannelId())));

        // The server reports the broadcast on air for 103; getAsInt throws if the list lacks it,
        // which fails the test.
        long onAir = server.currentBroadcast("103").get("broadcastId").getAsLong();
        int position = IntStream.range(0, programmes.size())
                .filter(i -> programmes.get(i).getBroadcastId() == onAir).findFirst().getAsInt();
        list.scrollToPosition(position);
        // The scroll must be laid out before findViewHolderForAdapterPosition can return a holder
        // for that position.
        settle(500);
        click(list.findViewHolderForAdapterPosition(position).itemView);
        Activity detail = launchNext();
        assertEquals(onAir, detail.getIntent().getLongExtra("broadcast_id", 0));
        click(findById(detail, R.id.video_player_overlay_container).findViewById(R.id.video_overlay_play_btn));
        // Playing from the detail opens another activity, which gets the channel id as a string
        // extra.
        assertEquals("103", launchNext().getIntent().getStringExtra("channel_id"));
        // Only a session whose stream URL starts with the live playlist path of 103 counts.
        waitForSession("/media/live/103/index.m3u8?");
    }

    @Test
    public void favouriteListAndFiltersNarrowTheGuideAndLiveTvAndPersist() {
        openDrawerItem(2);
        // The toolbar title opens the favourite selection screen; count only counts logos that are
        // shown.
        click(findById(home, R.id.toolbar_title_tv));
        Activity selection = launchNext();
        assertEquals(5, count(selection, R.id.item_channel_logo));
        // Turning the OTT switch on narrows the shown logos from five to four.
        click(findById(selection, R.id.favorite_selection_ott_switch));
        assertEquals(4, count(selection, R.id.item_channel_logo));

        click(findById(selection, R.id.item_fav_selection_channels));
        ListView lists = findById(selection, R.id.channel_filter_channel_lv);
        // Row 1 of the lists is the one the later checks expect: its name in the header, and list
        // id 1 in the preferences.
        lists.performItemClick(lists.getChildAt(1), 1, 1);
        back(selection);
        // Back from the chooser returns to the selection screen, which must now name the chosen
        // list and show two logos.
        assertEquals("Meine Sender", text(selection, R.id.favorite_selection_channels_tv));
        assertEquals(2, count(selection, R.id.item_channel_logo));

        click(findById(selection, R.id.item_fav_selection_languages));
        ListView languages = findById(selection, R.id.language_selection_lv);
        // Language row 1 narrows the two channels to one; the preferences later show it as the set
        // containing only "fr".
        languages.performItemClick(languages.getChildAt(1), 1, 1);
        back(selection);
        assertEquals(1, count(selection, R.id.item_channel_logo));

        // Back finishes the selection; Robolectric does not route its result to home, so the test
        // delivers the result code and intent itself, as the framework would.
        back(selection);
        shadowOf(home).receiveResult(selection.getIntent(), shadowOf(selection).getResultCode(),
                shadowOf(selection).getResultIntent());
        settle();
        assertEquals("TV Guide - Meine Sender", text(home, R.id.toolbar_title_tv));
        assertEquals(1, ((RecyclerView) findById(home, R.id.tv_guide_channel_rv)).getAdapter().getItemCount());
        // Both filters and the chosen list persist: the list id and the language set in Prefs, and
        // the list's name with the favourite list store.
        assertEquals(1L, Prefs.requireInstance().getSelectedFavChannelListId());
        assertEquals(Set.of("fr"), Prefs.requireInstance().getSelectedLanguageChannelFilter());
        assertEquals("Meine Sender", FavoriteListManager.getFavoriteList(home, 1L).getName());

        // A new main activity shows that the filters outlive the old one; lastController is its
        // lifecycle controller, used below to pause, stop, restart and resume it.
        home = AppTestSupport.launchMain();
        var main = AppTestSupport.lastController();
        openDrawerItem(1);
        RecyclerView liveTv = findById(home, R.id.livetv_recycler);
        // Live TV lists only the one channel left after the list and language filters, and that
        // channel is 103.
        assertEquals(1, items(liveTv).size());
        assertEquals("103", items(liveTv).get(0).getChannelId());

        // nothing plays yet; the channel picked in the favourite selection plays back on Live TV
        assertFalse(requested("GET /api/stream/"));
        assertFalse(liveTv.getChildAt(0).isSelected());
        click(findById(home, R.id.toolbar_title_tv));
        // Mirrors Android's order when another activity opens on top: pause main, start the
        // selection, stop main; on the way back restart, deliver the result, then resume, so the
        // result arrives before onResume.
        main.pause();
        selection = launchNext();
        main.stop();
        GridView channels = findById(selection, R.id.favorite_selection_gridview);
        // Takes the first grid item that is a Channel; getAsInt fails the test if there is none.
        int position = IntStream.range(0, channels.getCount())
                .filter(i -> channels.getItemAtPosition(i) instanceof Channel).findFirst().getAsInt();
        channels.performItemClick(null, position, channels.getItemIdAtPosition(position));
        assertTrue(selection.isFinishing());
        main.restart();
        shadowOf(home).receiveResult(selection.getIntent(), shadowOf(selection).getResultCode(),
                shadowOf(selection).getResultIntent());
        main.resume();
        waitForSession("/media/live/103/index.m3u8?");
        // Live streams are requested with a startTime query parameter.
        assertTrue(requested("GET /api/stream/live/103?startTime="));
        // After playback starts, the row of the playing channel is marked as selected.
        assertTrue(liveTv.getChildAt(0).isSelected());
    }

    @Test
    public void comebackAgentFindsReplaysInTheChosenLanguagesThatPlayAfterTheRightCheck() {
        // Drawer position 3 opens the replay agent screen that askAgent fills in.
        openDrawerItem(3);
        Activity results = askAgent();
        click(findById(results, R.id.comeback_tv_result_language_tv));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView languages = dialog.findViewById(R.id.language_list);
        // Footer rows are left out of the adapter's count, leaving two selectable languages.
        assertEquals(2, languages.getAdapter().getCount() - languages.getFooterViewsCount());
        // Row 0 is the language the request below and the preferences show as "fr".
        languages.performItemClick(languages.getChildAt(0), 0, 0);
        click(dialog.findViewById(R.id.btn_apply));
        // The query reflects every choice: duration 65 from the shorter-time option, languages=fr,
        // genres=comedy, and offset 0 for the first page of results.
        assertTrue(requested("GET /api/replay?duration=65&languages=fr&genres=comedy&offset=0"));
        assertEquals(Set.of("fr"), Prefs.requireInstance().getCbtvLanguages());

        Activity detail = openFirstReplay(results);
        assertEquals("103", detail.getIntent().getStringExtra("channel_id"));
        long broadcastId = detail.getIntent().getLongExtra("broadcast_id", 0);
        click(playButton(detail));
        waitForSession("/media/replay/" + broadcastId + "/index.m3u8?");
        // Replay playback requests the country check; the next test shows it refusing.
        assertTrue(requested("GET /api/countrycheck"));
    }

    @Test
    public void replayAbroadIsRefusedByTheRightCheck() {
        // With the country code DE, the right check refuses the replay, shows the roaming message,
        // and no stream is ever requested.
        server.setCountryIsoCode("DE");
        openDrawerItem(3);
        Activity detail = openFirstReplay(askAgent());
        click(playButton(detail));
        assertTrue(texts(detail, View::isShown).contains(detail.getString(R.string.right_management_error_roaming_cbtv)));
        assertFalse(requested("GET /api/stream/"));
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void tabletSearchFieldStandsAsWideAsTheResults() {
        Activity search = openSearch();
        View header = findById(search, R.id.search_header);
        // The results list must be as wide as the header's inner width, which is the header's
        // width minus its left and right padding.
        assertEquals(findById(search, R.id.search_results_rv).getWidth(),
                header.getWidth() - header.getPaddingLeft() - header.getPaddingRight());
    }

    @Test
    public void searchListsResultsAndKeepsEachTermOnceInItsHistory() {
        Activity search = openSearch();
        search(search, "tagesschau");
        assertTrue(requested("GET /api/search?q=tagesschau"));
        // The hit count appears in the header text, and the tenth result is the programme that was
        // searched for.
        assertEquals("Results (10)", text(search, R.id.search_tv_hits));
        assertEquals("Tagesschau", items(findById(search, R.id.search_results_rv)).get(9).getTitle());
        search(search, "xyz");
        // A term without results shows the no-result text.
        assertEquals(search.getString(R.string.search_no_result), text(search, R.id.search_no_result));
        // The first term is searched again so the history can prove that a repeated term is kept
        // only once.
        search(search, "tagesschau");
        search(search, "qqq");
        click(findById(search, R.id.search_btn_cancel));
        // The search activity is destroyed outright, so the reopened one must read the history
        // back from the database.
        AppTestSupport.lastController().pause().stop().destroy();

        search = openSearch();
        assertEquals(search.getString(R.string.search_history), text(search, R.id.search_tv_hits));
        // Newest first and each term once: searching the first term, xyz, the first term again,
        // then qqq yields qqq, the first term, xyz, because the repeat moves to the front instead
        // of being added again.
        assertEquals(List.of("qqq", "tagesschau", "xyz"), texts(search, v -> v.getId() == R.id.item_search_history_text));
        click(findById(search, R.id.search_tv_clear));
        // Clearing empties both the history table in the DAO session and the shown list.
        assertTrue(((SunriseTvApplication) search.getApplication()).getDaoSession().getSearchHistoryItemDao()
                .loadAll().isEmpty());
        assertTrue(texts(search, v -> v.getId() == R.id.item_search_history_text).isEmpty());
    }

    /** Opens the first of the replays the agent found (all comedies). */
    private static Activity openFirstReplay(Activity results) {
        // items reads the adapter's data rather than the laid-out rows, so the genre check covers
        // every result; row 0 then matches replays.get(0) while the list is at its top.
        RecyclerView list = findById(results, R.id.comeback_tv_result_list_rv);
        var replays = items(list);
        assertTrue(replays.stream().allMatch(replay -> "Comedy".equals(replay.getUiGenre())));
        click(list.getChildAt(0));
        Activity detail = launchNext();
        assertEquals(replays.get(0).getBroadcastId(), detail.getIntent().getLongExtra("broadcast_id", 0));
        return detail;
    }

    /**
     * Fills in the agent form: show stays disabled until both a shorter-time option and a genre
     * are chosen, then opens the results activity and checks the replay query went out.
     */
    private Activity askAgent() {
        TextView show = findById(home, R.id.comeback_tv_discover_content_tv);
        assertFalse(show.isEnabled());
        click(findById(home, R.id.comeback_tv_discover_less_time_rb));
        assertFalse(show.isEnabled());
        // Genre choices are found by their tag, here "comedy".
        click(views(home, v -> "comedy".equals(v.getTag())).get(0));
        assertTrue(show.isEnabled());
        click(show);
        Activity results = launchNext();
        assertTrue(requested("GET /api/replay?duration=65&languages="));
        return results;
    }

    private static void swipeLeft(View pager) { // a finger drags the page to the left
        // Starts at 90% of the width, halfway down; a finger then moves left by 8% of that start
        // point per step.
        float x = 0.9f * pager.getWidth(), y = pager.getHeight() / 2f;
        for (int i = 0; i <= 11; i++) {
            // Twelve events 10 ms apart: DOWN at step 0, MOVE for steps 1 to 10, UP at step 11.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 11 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            // min(i, 10) holds the last two events at 0.2 of the start, which is 0.18 of the
            // width, so UP lands where the last MOVE did.
            pager.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, x - Math.min(i, 10) * 0.08f * x, y, 0));
        }
        // Settling lets the pager finish scrolling to the next page.
        settle();
    }

    private static View playButton(Activity detail) {
        // The controls view is matched by its simple class name; the first one in tree order is
        // used.
        View controls = views(detail, v -> v.getClass().getSimpleName().equals("PlayerControlsView")).get(0);
        return controls.findViewById(R.id.video_overlay_play_btn);
    }

    private Activity openSearch() {
        click(findById(home, R.id.fragment_navigation_search));
        return launchNext();
    }

    private static void search(Activity search, String term) {
        EditText field = findById(search, R.id.search_et);
        field.setText(term);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        settle();
    }

    private void openDrawerItem(int position) {
        ListView drawer = findById(home, R.id.fragment_navigation_drawer_list);
        // performItemClick needs a row view, so one is built from the adapter; 3 s of settling
        // lets the chosen screen load.
        drawer.performItemClick(drawer.getAdapter().getView(position, null, drawer), position, position);
        settle(3000);
    }

    private static void back(Activity activity) {
        activity.onBackPressed();
        settle();
    }

    private boolean requested(String prefix) {
        // Matches any request the server has logged so far, by prefix.
        return server.requests().stream().anyMatch(request -> request.startsWith(prefix));
    }

    /** Waits for the player's streaming session (told to the EMP client) of this stand-in path. */
    private void waitForSession(String path) {
        // The first element of each session array holds its stream URL, which must begin with the
        // server's base URL plus the given path.
        String stream = server.baseUrl() + path;
        BooleanSupplier started = () -> SunriseTvApplication.getRecordingComponent().getEmpClient().getSessions()
                .stream().anyMatch(session -> session != null && ((String) session[0]).startsWith(stream));
        // Polls up to 50 times with 200 ms of settling each, which is 10 s, stopping early once a
        // session appears; the final assert fails if none ever does.
        for (int i = 0; i < 50 && !started.getAsBoolean(); i++) {
            settle(200);
        }
        assertTrue(started.getAsBoolean());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) findById(activity, id)).getText().toString();
    }

    private static List<? extends BroadcastInfo> items(RecyclerView list) {
        // Only works for lists backed by a BroadcastListAdapter; any other adapter throws
        // ClassCastException.
        return ((BroadcastListAdapter<?>) list.getAdapter()).getItems();
    }

    private static List<String> texts(Activity activity, Predicate<View> match) {
        List<String> texts = new ArrayList<>();
        // Texts come back in tree order, parents before children, which is what lets the history
        // order be asserted.
        for (View view : views(activity, v -> v instanceof TextView && match.test(v))) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    private static int count(Activity activity, int id) {
        return views(activity, v -> v.getId() == id && v.isShown()).size();
    }

    private static List<View> views(Activity activity, Predicate<View> match) {
        List<View> found = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), match, found);
        return found;
    }

    private static void collect(View view, Predicate<View> match, List<View> found) {
        // The view is tested before its children, giving a depth-first pre-order walk; a view that
        // is not a ViewGroup ends the recursion because the loop condition is false.
        if (match.test(view)) {
            found.add(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), match, found);
        }
    }
}
