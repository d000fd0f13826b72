/*
 * Tests the broadcast detail and recording, the recordings list, Download2Go downloads and the
 * youth-protection PIN, checking the server's recordings, the download entities and the files
 * under filesDir/assets. setUp builds a fresh process, creates the XMPP and download services by
 * hand with their binders registered, starts and resets the servers, sets a connected Wi-Fi
 * network and pairs the app. Robolectric only queues started-service intents, so
 * deliverServiceCommands passes each queued command intent to the download service and settles.
 * Download tests alternate deliverServiceCommands with checks of notifications, entities and files
 * until the expected state appears.
 */
package ch.sunrise.sunrisetv;

import static ch.sunrise.sunrisetv.AppTestSupport.click;
import static ch.sunrise.sunrisetv.AppTestSupport.findById;
import static ch.sunrise.sunrisetv.AppTestSupport.launchNext;
import static ch.sunrise.sunrisetv.AppTestSupport.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.*;
import android.widget.ListView;
import android.widget.TextView;

import ch.sunrise.sunrisetv.activities.DetailActivity;
import ch.sunrise.sunrisetv.activities.RecordingGroupDetailActivity;
import ch.sunrise.sunrisetv.activities.YouthProtectionPinActivity;
import ch.sunrise.sunrisetv.download.job.DownloadJobService;
import ch.sunrise.sunrisetv.model.Broadcast;
import ch.sunrise.sunrisetv.model.manual.NavigationItem;
import ch.sunrise.sunrisetv.service.XmppService;
import ch.sunrise.sunrisetv.views.download2go.CircularProgressButton;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.*;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandIns;
import standin.SunriseBackend;

/** Broadcast detail and recording, the recordings list, Download2Go and the youth-protection PIN. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsAndDownloadsTest {

    private SunriseBackend server;
    private Application app;
    /**
     * The download service created in setUp; deliverServiceCommands calls onStartCommand on it
     * directly.
     */
    private DownloadJobService downloads;
    /**
     * Incremented per delivered command, so each onStartCommand gets a new start id, as Android
     * gives.
     */
    private int startId;

    @Before
    public void setUp() {
        AppTestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        bindable(XmppService.class).create(); // binders first: creating the download service binds it
        // get returns the created service instance, kept for delivering commands later.
        downloads = bindable(DownloadJobService.class).create().get();
        StandIns.start();
        StandIns.reset();
        server = StandIns.sunrise();
        // A connected Wi-Fi network is set as active, so the app sees itself online.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo
                .newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppTestSupport.pairApp();
        deliverServiceCommands(); // the app's start: the service restores unfinished downloads (none)
    }

    @Test
    public void aSeriesEpisodeShowsItsDetailAndIsDeletedAndRecordedAsSeriesOnTheServer() {
        Activity main = openRecordings();
        click(findById(main, R.id.recordings_scheduled_btn));
        click(listItem(main, "Der Bergdoktor"));
        Activity group = launchNext();
        assertTrue(group instanceof RecordingGroupDetailActivity);
        View first = ((ViewGroup) findById(group, R.id.recording_group_result_rv)).getChildAt(0);
        // Each row keeps its Broadcast under tag_broadcast, giving the episode's id and episode
        // title.
        Broadcast episode = (Broadcast) first.getTag(R.id.tag_broadcast);
        click(first);

        Activity detail = detail();
        assertEquals("Der Bergdoktor", text(detail, R.id.asset_detail_title_tv));
        assertEquals(episode.getEpisodeInfo().getTitle(), text(detail, R.id.asset_detail_show_title_tv));
        View record = findById(detail, R.id.asset_option_recording_btn);
        // The record button is activated while a recording is scheduled.
        assertTrue("scheduled", record.isActivated());
        click(record);
        // The first click removes the scheduled recording on the server and makes the button
        // recordable again.
        assertNull(recording(episode.getBroadcastId()));
        assertFalse("recordable again", record.isActivated());

        click(record);
        // Recording again opens the type chooser; the series button posts with series=true and
        // creates a new plan.
        click(dialogView(R.id.recording_type_chooser_series_btn));
        assertTrue(requested("POST /ib/pvr/schedule/" + episode.getBroadcastId() + "?series=true"));
        assertTrue("a new series plan", recording(episode.getBroadcastId()).get("planId").getAsLong() > 701);
        assertTrue("scheduled", record.isActivated());
    }

    @Test
    public void theRecordingsShowTheQuotaSortByTitleAndASwipeDeletesOnTheServerUnlessUndone() {
        Activity main = openRecordings();
        assertTrue(text(main, R.id.quota_tv_second).endsWith(" of 100h")); // 6000 minutes

        click(findById(main, R.id.recordings_options_btn));
        click(dialogView(R.id.recording_options_dialog_alphabetical_btn));
        assertEquals(main.getString(R.string.recording_options_sorted_by_title), text(main, R.id.recordings_sorting));
        // Sorting by title is also asked of the server through the sort=title query.
        assertTrue(requested("GET /api/pvr/recorded/grouped?sort=title"));

        View item = listItem(main, "Die Herbstzeitlosen");
        long broadcastId = ((Broadcast) item.getTag(R.id.tag_broadcast)).getBroadcastId();
        // A swipe deletes only after a delay: undone, the recording is still there 4 s later, and
        // without undo it is kept right after the swipe and gone once 4 s pass.
        swipeLeft(item);
        click(item.findViewById(R.id.item_btn_undo_btn));
        settle(4000);
        assertNotNull("undone", recording(broadcastId));
        // The row is found again by title, because the list may have rebound its rows after the
        // undo.
        swipeLeft(listItem(main, "Die Herbstzeitlosen"));
        assertNotNull("kept while it can be undone", recording(broadcastId));
        settle(4000);
        assertNull(recording(broadcastId));
        assertFalse(titles(main).contains("Die Herbstzeitlosen"));
    }

    @Test
    public void aRecordingIsDownloadedWithProgressListedInDownload2GoPlayedFromTheDeviceAndDeleted() {
        server.allowSegments(1); // the line stalls after the first of the three segments
        Activity detail = openRecorded("Die Herbstzeitlosen");
        TextView status = findById(detail, R.id.asset_option_download_status_tv);
        CircularProgressButton button = findById(detail, R.id.asset_option_download_btn);
        click(button);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        String progress = "";
        // Up to 50 rounds of command delivery until notification 1 reads 33 %: one of three
        // segments gives 1/3, shown as 33 %.
        for (int i = 0; i < 50 && !progress.equals("33 % downloaded"); i++) {
            deliverServiceCommands();
            Notification n = shadowOf(notifications).getNotification(1);
            progress = n == null ? "" : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        assertEquals("33 % downloaded", progress);
        assertTrue("progress in the button", button.isProgressShown());
        assertEquals(detail.getString(R.string.download2go_state_downloading), status.getText().toString());

        // Clears the segment limit, after which the test expects the download to finish.
        server.allowSegments(-1);
        String done = detail.getString(R.string.download2go_state_downloaded);
        // Polls for up to 100 s of settling until the status text and the stored entity both say
        // downloaded.
        for (int i = 0; i < 100 && !(done.contentEquals(status.getText()) && "DOWNLOADED".equals(entry())); i++) {
            settle(1000);
        }
        assertEquals(done, status.getText().toString());
        assertEquals("DOWNLOADED", entry()); // the entity keeps the state in its title column
        // The entity's local path is relative to filesDir/assets.
        File playlist = new File(new File(app.getFilesDir(), "assets"), entries().get(0).getLocalPath());
        // files lists each file as directory/name, one directory level below assets; the playlist
        // plus three segments makes four.
        assertEquals(4, files().size()); // the playlist and its three segments

        Activity main = AppTestSupport.launchMain();
        openDrawerItem(main, R.string.navigation_download2go);
        ListView list = findById(main, R.id.downloads_lv);
        // The row is built from the adapter directly, so no layout pass is needed to read it.
        View item = list.getAdapter().getView(0, null, list);
        assertEquals(1, list.getCount());
        assertEquals("Die Herbstzeitlosen", ((TextView) item.findViewById(R.id.item_download_title_tv)).getText().toString());
        assertEquals(done, ((TextView) item.findViewById(R.id.item_download_state_tv)).getText().toString());
        list.performItemClick(item, 0, 0);
        click(playButton(detail()));
        // Played from the device: the session URI is the absolute path of the local playlist, not
        // a server URL.
        assertEquals("played from the device", playlist.getAbsolutePath(), lastSessionUri());

        click(item.findViewById(R.id.item_download_delete_btn));
        // Deleting goes through service commands, so they are delivered until both the entity and
        // its files are gone, at most 25 rounds.
        for (int i = 0; i < 25 && !(entries().isEmpty() && files().isEmpty()); i++) {
            deliverServiceCommands();
        }
        assertTrue(entries().isEmpty());
        assertEquals(new ArrayList<>(), files());
        assertEquals(0, list.getCount());
        assertTrue(findById(main, R.id.downloads_empty_tv).isShown());
    }

    @Test
    public void aProtectedReplayAsksForTheYouthProtectionPinRefusesAWrongOneAndPlaysWithTheRightOne() throws Exception {
        // The server gives catch-up broadcasts an age rating of 16.
        server.setCatchupAgeRating(16);
        AppTestSupport.launchMain(); // the channels are loaded
        JsonObject night = nightBroadcast();
        long broadcastId = night.get("broadcastId").getAsLong();
        // The detail is opened with the same extras the lists put in.
        Activity detail = AppTestSupport.launch(DetailActivity.class, new Intent(app, DetailActivity.class) // as the lists do
                .putExtra("broadcast_id", broadcastId).putExtra("channel_id", "101").putExtra("ott_available", true));
        assertEquals(night.get("title").getAsString(), text(detail, R.id.asset_detail_title_tv));
        click(playButton(detail));

        // The PIN activity's intent is read without consuming it, so its result can later be
        // delivered against it.
        Intent asked = shadowOf(app).peekNextStartedActivity();
        Activity pin = launchNext();
        assertTrue(pin instanceof YouthProtectionPinActivity);
        // A wrong PIN shows the error, keeps the PIN screen open and requests no stream.
        typePin(pin, "9999");
        assertEquals(pin.getString(R.string.youth_protection_pin_wrong), text(pin, R.id.youth_pin_error_tv));
        assertFalse(pin.isFinishing());
        assertFalse(requested("GET /api/stream/replay/" + broadcastId));

        typePin(pin, "1234"); // the master code of the account
        assertTrue(pin.isFinishing());
        // The PIN screen finished, and its result code goes back to the detail, which then
        // requests the replay stream.
        shadowOf(detail).receiveResult(asked, shadowOf(pin).getResultCode(), null);
        settle();
        assertTrue(requested("GET /api/stream/replay/" + broadcastId));
        assertTrue(lastSessionUri().startsWith(server.baseUrl() + "/media/replay/" + broadcastId + "/index.m3u8"));
    }

    /**
     * Registers the service's binder for this intent, so when app code binds to the class it
     * connects to this controller's service; onBind runs on the instance before create is called.
     */
    private <T extends Service> ServiceController<T> bindable(Class<T> cls) {
        Intent intent = new Intent(app, cls);
        ServiceController<T> controller = Robolectric.buildService(cls, intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                controller.get().onBind(intent));
        return controller;
    }

    /** Android hands the app's service commands to the running download service. */
    private void deliverServiceCommands() {
        // Drains the queue: getNextStartedService removes each intent, and null means it is empty.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.hasExtra("EXTRA_COMMAND")) { // not the binding intents
                downloads.onStartCommand(i, 0, ++startId);
            }
        }
        settle();
    }

    private List<greendao.DownloadEntity> entries() {
        return ((SunriseTvApplication) app).getDaoSession().getDownloadEntityDao().loadAll();
    }

    private String entry() {
        // State of the first download entity, read from its title column.
        return entries().get(0).getTitle();
    }

    private List<String> files() {
        List<String> names = new ArrayList<>();
        // Walks one level of directories under assets and lists the names inside each.
        for (File dir : new File(app.getFilesDir(), "assets").listFiles()) {
            for (String name : dir.list()) {
                names.add(dir.getName() + "/" + name);
            }
        }
        return names;
    }

    private static Activity openRecordings() {
        Activity main = AppTestSupport.launchMain();
        openDrawerItem(main, R.string.navigation_recordings);
        return main;
    }

    private static Activity openRecorded(String title) {
        // Clicks the recorded entry with that title and returns the detail activity it opens.
        click(listItem(openRecordings(), title));
        return detail();
    }

    private static Activity detail() {
        Activity detail = launchNext();
        assertTrue("detail, not " + detail, detail instanceof DetailActivity);
        settle();
        return detail;
    }

    private static void openDrawerItem(Activity main, int name) {
        ListView drawer = findById(main, R.id.fragment_navigation_drawer_list);
        // Finds drawer entries by display name instead of position and clicks every one that
        // matches.
        for (int i = 0; i < drawer.getCount(); i++) {
            if (((NavigationItem) drawer.getItemAtPosition(i)).getDisplayName().equals(main.getString(name))) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        settle();
    }

    private static List<String> titles(Activity activity) {
        List<String> titles = new ArrayList<>();
        ViewGroup list = findById(activity, R.id.recordings_result_rv);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.recording_item_tv_title);
            // A row without a title view adds null, which keeps indices in step with the list's
            // children.
            titles.add(title == null ? null : title.getText().toString());
        }
        return titles;
    }

    private static View listItem(Activity activity, String title) {
        assertTrue(title, titles(activity).contains(title));
        // The title's index among the titles is also the index of its row among the list's
        // children.
        return ((ViewGroup) findById(activity, R.id.recordings_result_rv)).getChildAt(titles(activity).indexOf(title));
    }

    private static void swipeLeft(View item) { // a finger drags it to the left across the list
        // Starts at 95% of the list's width, at the row's vertical middle.
        float x = 0.95f * ((View) item.getParent()).getWidth(), y = item.getTop() + item.getHeight() / 2f;
        for (int i = 0; i <= 11; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i < 11 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP;
            ((View) item.getParent()).dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, x - Math.min(i, 10) * x / 10f, y, 0));
        }
        settle(300);
    }

    private static View dialogView(int id) {
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) findById(activity, id)).getText().toString();
    }

    private static View playButton(Activity detail) {
        return findById(detail, R.id.asset_detail_video_container_fl).findViewById(R.id.video_overlay_play_btn);
    }

    private static void typePin(Activity activity, String pin) {
        View field = findById(activity, R.id.youth_pin_key_capturer);
        // The key capturer must have focus before it receives key events.
        field.requestFocus(); // the user taps it
        for (char c : pin.toCharArray()) {
            // Each digit maps to its key code: '9' is KEYCODE_0 + 9, which is KEYCODE_9.
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_0 + (c - '0')));
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0 + (c - '0')));
        }
        settle();
    }

    private boolean requested(String prefix) {
        return server.requests().stream().anyMatch(r -> r.startsWith(prefix));
    }

    private static String lastSessionUri() { // the stream the player opened last (as told to the EMP probe)
        return SunriseTvApplication.getRecordingComponent().getEmpClient().getSessions().stream()
                .filter(java.util.Objects::nonNull).reduce((a, b) -> b).map(a -> (String) a[0]).orElse("none");
    }

    private JsonObject recording(long broadcastId) {
        for (JsonElement e : server.recordings()) {
            // Returns null when the server holds no recording of that broadcast.
            if (e.getAsJsonObject().get("broadcastId").getAsLong() == broadcastId) return e.getAsJsonObject();
        }
        return null;
    }

    /** A past broadcast of SRF 1 that started between midnight and five (youth protection applies). */
    private JsonObject nightBroadcast() throws Exception {
        ZoneId zurich = ZoneId.of("Europe/Zurich");
        // Searches backward from yesterday in Zurich time, one grid per day, and returns the first
        // broadcast that qualifies.
        for (int d = 1; ; d++) {
            URL grid = new URL(server.baseUrl() + "/api/epg/grid/101/" + LocalDate.now(zurich).minusDays(d));
            for (JsonElement e : JsonParser.parseReader(new InputStreamReader(grid.openStream(), "UTF-8"))
                    .getAsJsonObject().getAsJsonArray("epgChannel")) {
                JsonObject b = e.getAsJsonObject();
                // Qualifies when it starts before 05:00 in Zurich and ended more than 3600 s, one
                // hour, before now.
                if (Instant.ofEpochSecond(b.get("startTime").getAsLong()).atZone(zurich).getHour() < 5
                        && b.get("endTime").getAsLong() < Instant.now().getEpochSecond() - 3600) {
                    return b;
                }
            }
        }
    }
}
