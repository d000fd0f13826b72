/*
 * Drives the home screen under Robolectric against a local backend: each test starts the servers,
 * pairs the app and launches the main activity, then clicks channels, teasers or hints. It checks
 * what the UI shows, which requests reached the server, and which streaming sessions the player
 * reported to the EMP client. Conditions that depend on background work are polled by waitUntil,
 * which settles the app in 200 ms steps for up to 30 s of wall-clock time. Expected titles come
 * from the broadcast the server reports as on air, so the assertions hold whatever schedule it
 * serves.
 */
package ch.sunrise.sunrisetv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import ch.sunrise.sunrisetv.activities.DetailActivity;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.player.view.PlayerController;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.service.XmppService;

import com.google.gson.JsonElement;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.SunriseBackend;
import tv.agama.emp.client.EMPClient;
import tv.agama.emp.client.EmpMetadataKey;

/**
 * Home and Live TV: a channel chosen on the home screen is played through the right checks, the stream the
 * stand-in hands out and the player stand-in; channel switch, leaving, and the refusals of the right checks.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTvTest {

    /**
     * Started fresh for each test; its request log and current broadcasts are what the assertions
     * compare against.
     */
    private SunriseBackend server;
    private Activity home;

    @Before
    public void openHome() {
        // Servers first, then pairing, then launch, so the main activity comes up already paired
        // against the running server.
        server = AppTestSupport.startServers();
        AppTestSupport.pairApp();
        home = AppTestSupport.launchMain();
    }

    @Test
    public void channelChosenOnHomePlaysItsLiveStream() {
        playFirstHomeChannel();
        // playing() looks only at the newest session, so this waits until the player has opened
        // channel 101's live stream.
        waitUntil(() -> playing("101"));
        RecyclerView list = AppTestSupport.findById(home, R.id.livetv_recycler);
        // Rows 0 and 1 of the Live TV list show the broadcasts on air for channels 101 and 102, in
        // that order.
        assertEquals(onAir("101"), ((TextView) list.getChildAt(0).findViewById(R.id.asset_title_tv)).getText().toString());
        assertEquals(onAir("102"), ((TextView) list.getChildAt(1).findViewById(R.id.asset_title_tv)).getText().toString());

        // The stream is first resolved through the API with a start time; the player then fetches
        // the returned media URL itself, so both requests must be in the server log.
        assertTrue(requested("GET /api/stream/live/101?startTime="));
        String opened = lastSessionUri();
        // The base URL is stripped so the session's path and query can be matched against a logged
        // request line such as "GET /media/live/101/index.m3u8?startTime=...".
        assertTrue(opened, opened.startsWith(server.baseUrl() + "/media/live/101/index.m3u8?startTime="));
        assertTrue(requested("GET " + opened.substring(server.baseUrl().length())));

        // Playback must advance: after 2 s of settling, the position must be greater than the one
        // read here.
        long position = player().getPosition();
        AppTestSupport.settle(2000);
        assertTrue(player().getPosition() > position);

        // a tap on the video shows the controls with the channel and the broadcast on air
        View video = ((ViewGroup) AppTestSupport.findById(home, R.id.video_overlay_container_fl)).getChildAt(0);
        // A down event and an up event 50 ms apart at (100, 100) on the video view make one tap.
        long t = SystemClock.uptimeMillis();
        video.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        video.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        TextView title = AppTestSupport.findById(home, R.id.video_player_title_tv);
        // look while the controls are up: they hide again after 4 s of the clock (settle() may run longer)
        for (int i = 0; i < 30 && !title.isShown(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(title.isShown());
        // The controls' title is the channel name, a colon, and the broadcast on air.
        assertEquals("SRF 1: " + onAir("101"), title.getText().toString());

        // once the box is connected, a channel without OTT can be chosen in the list too (for the box)
        list.scrollToPosition(4);
        AppTestSupport.settle();
        TextView noOtt = list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.asset_title_tv);
        assertEquals(onAir("105"), noOtt.getText().toString());
        // Colour before the box connects; it must differ once the connection is reported.
        int dimmed = noOtt.getCurrentTextColor();
        ((XmppService.XmppListener) home).onConnectionChanged(true);
        AppTestSupport.settle();
        assertNotEquals(dimmed, noOtt.getCurrentTextColor());
    }

    @Test
    public void switchingChannelOpensTheNextStreamAndLeavingStopsPlayback() {
        playFirstHomeChannel();
        waitUntil(() -> playing("101"));
        RecyclerView list = AppTestSupport.findById(home, R.id.livetv_recycler);
        // Clicking the second row switches channels; waitUntil then needs the newest session to be
        // channel 102's live stream.
        AppTestSupport.click(list.getChildAt(1));
        waitUntil(() -> playing("102"));

        // After the switch, the EMP client holds the new broadcast's title as content title and
        // playback stays active.
        assertEquals(onAir("102"), emp().getMetadata(EmpMetadataKey.CONTENT_TITLE));
        assertTrue(emp().isPlaybackActive());

        // Back leaves Live TV for the home screen's channel strip, and that must stop playback.
        home.onBackPressed();
        AppTestSupport.settle();
        assertTrue(AppTestSupport.findById(home, R.id.home_recyclerview_channellist).isShown());
        assertFalse(emp().isPlaybackActive());
    }

    @Test
    public void roamingRefusesLiveTvWithItsMessage() {
        // With the country check answering DE, Live TV is refused before any stream is asked for.
        server.setCountryIsoCode("DE");
        playFirstHomeChannel();

        waitUntil(() -> shown(R.id.video_overlay_error_tv));
        TextView error = AppTestSupport.findById(home, R.id.video_overlay_error_tv);
        assertEquals(home.getString(R.string.right_management_error_roaming_live_tv), error.getText().toString());
        // The country check is requested, but neither the stream API nor any media path is, so the
        // refusal comes before playback is set up.
        assertTrue(requested("GET /api/countrycheck"));
        assertFalse(requested("GET /api/stream/"));
        assertFalse(requested("GET /media/"));
    }

    @Test
    @Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void tabletChannelWithoutOttShowsTheHintAndTheBroadcastOnAir() {
        GridView grid = AppTestSupport.findById(home, R.id.home_gridview_channellist);
        int position = -1;
        // Scans every grid item for channel 105; the last match wins, and position stays -1 if
        // there is none, which the next assertion catches.
        for (int i = 0; i < grid.getCount(); i++) {
            Object item = grid.getItemAtPosition(i);
            if (item instanceof Channel && "105".equals(((Channel) item).getChannelId())) {
                position = i;
            }
        }
        assertTrue(position >= 0);
        // getChildAt takes an index among the visible children, so the adapter position is offset
        // by the first visible one; e.g. position 4 with first visible 2 is child 2.
        grid.performItemClick(grid.getChildAt(position - grid.getFirstVisiblePosition()), position,
                grid.getItemIdAtPosition(position));
        waitUntil(() -> shown(R.id.video_overlay_error_tv));

        TextView hint = AppTestSupport.findById(home, R.id.video_overlay_error_tv);
        assertEquals(home.getString(R.string.hint_asset_not_ott), hint.getText().toString());
        // The hint appears without the stream API being asked, and the detail of the broadcast on
        // air still loads.
        assertFalse(requested("GET /api/stream/"));
        TextView detailTitle = AppTestSupport.findById(home, R.id.asset_detail_title_tv);
        waitUntil(() -> onAir("105").equals(detailTitle.getText().toString()));
        assertTrue(detailTitle.isShown());
    }

    @Test
    public void teaserOpensTheDetailOfItsBroadcast() {
        RecyclerView teasers = AppTestSupport.findById(home, R.id.home_slider_rv);
        // The first teaser's title is read before the click so the detail screen can be checked
        // against it.
        View teaser = teasers.getChildAt(0);
        String title = ((TextView) teaser.findViewById(R.id.teaser_item_title_tv)).getText().toString();
        AppTestSupport.click(teaser);

        // The activity the click started must be DetailActivity, and its title must come to match
        // the teaser's.
        Activity detail = AppTestSupport.launchNext();
        assertTrue(detail instanceof DetailActivity);
        TextView detailTitle = AppTestSupport.findById(detail, R.id.asset_detail_title_tv);
        waitUntil(() -> title.equals(detailTitle.getText().toString()));
    }

    @Test
    public void featureHintsLeadToTheirScreenAndStayAwayOnceDismissed() {
        ViewGroup pager = AppTestSupport.findById(home, R.id.feature_hint_pager);
        // The first hint's action button leads to the settings screen, recognised by the toolbar
        // title.
        AppTestSupport.click(pager.getChildAt(0).findViewById(R.id.feature_hint_action_btn));
        assertEquals(home.getString(R.string.navigation_settings),
                ((TextView) AppTestSupport.findById(home, R.id.toolbar_title_tv)).getText().toString());
        home.onBackPressed();
        AppTestSupport.settle();

        pager = AppTestSupport.findById(home, R.id.feature_hint_pager);
        assertEquals(View.VISIBLE, AppTestSupport.findById(home, R.id.feature_hint_page_indicator).getVisibility());
        // The first close only hides the page indicator and leaves the pager shown; the second
        // close hides the pager and records both hints checked below as acknowledged in Prefs.
        AppTestSupport.click(pager.getChildAt(0).findViewById(R.id.feature_hint_close_btn));
        assertTrue(pager.isShown());
        assertEquals(View.INVISIBLE, AppTestSupport.findById(home, R.id.feature_hint_page_indicator).getVisibility());
        AppTestSupport.click(pager.getChildAt(0).findViewById(R.id.feature_hint_close_btn));
        assertFalse(pager.isShown());
        assertTrue(Prefs.requireInstance().isFeatureHintAcknowledged(10));
        assertTrue(Prefs.requireInstance().isFeatureHintAcknowledged(8));
    }

    /** Clicks the first channel of the home screen's channel strip (SRF 1) and lets Live TV start. */
    private void playFirstHomeChannel() {
        RecyclerView strip = AppTestSupport.findById(home, R.id.home_recyclerview_channellist);
        View first = strip.getChildAt(0);
        assertNotNull(first);
        // Guards the assumption that the first strip item is the channel expected as 101,
        // recognised by its logo's content description.
        assertEquals("SRF 1", first.findViewById(R.id.item_channel_logo).getContentDescription());
        AppTestSupport.click(first);
    }

    /** Runs the app until the condition holds (at most 30 s of real time, as the background work takes real time). */
    private static void waitUntil(BooleanSupplier condition) {
        // The deadline is wall-clock time because background work runs on real threads that
        // advancing the looper does not speed up; the final assert turns a timeout into a failure.
        long deadline = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            AppTestSupport.settle(200);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Gives false when the id is not in the current layout, so it can be polled before the view
     * exists.
     */
    private boolean shown(int id) {
        View view = home.findViewById(id);
        return view != null && view.isShown();
    }

    /** Whether the player reported a streaming session of the channel's live stream to the EMP client. */
    private boolean playing(String channelId) {
        List<Object[]> sessions = emp().getSessions();
        // Only the newest session counts; an empty list or a null newest entry gives false.
        Object[] last = sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
        return last != null
                && ((String) last[0]).startsWith(server.baseUrl() + "/media/live/" + channelId + "/index.m3u8?startTime=");
    }

    /**
     * Request lines start with method and path, so a prefix match ignores varying query values
     * such as the start time.
     */
    private boolean requested(String prefix) {
        for (String request : server.requests()) {
            if (request.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    private String onAir(String channelId) {
        // Title of the broadcast the server reports on air for that channel; a broadcast without a
        // title throws a NullPointerException on the next line.
        JsonElement title = server.currentBroadcast(channelId).get("title");
        return title.getAsString();
    }

    private static EMPClient emp() {
        // The EMP client of the application's recording component, which holds the sessions and
        // metadata the player reported.
        return SunriseTvApplication.getRecordingComponent().getEmpClient();
    }

    /** The stream URL of the last streaming session the player reported to the EMP client. */
    private static String lastSessionUri() {
        List<Object[]> sessions = emp().getSessions();
        // Walks back from the newest session and skips null entries, unlike playing(), which gives
        // false when the newest entry is null.
        for (int i = sessions.size() - 1; i >= 0; i--) {
            if (sessions.get(i) != null) {
                return (String) sessions.get(i)[0];
            }
        }
        throw new AssertionError("the player started no streaming session");
    }

    /** The player controller of the Live TV screen's video player. */
    private PlayerController player() {
        // Finds the Live TV fragment by its navigation tag, then the video player among its child
        // fragments; if either lookup returns null, the next step throws a NullPointerException.
        Fragment liveTv = ((AppCompatActivity) home).getSupportFragmentManager().findFragmentByTag("NAVIGATION_ITEM_LIVETV");
        Fragment videoPlayer = liveTv.getChildFragmentManager().findFragmentByTag("TAG_VIDEO_PLAYER_FRAGMENT");
        try {
            // Reads the private field "player" reflectively; if the field is missing or
            // inaccessible, the test fails with an AssertionError.
            Field field = videoPlayer.getClass().getDeclaredField("player");
            field.setAccessible(true);
            return (PlayerController) field.get(videoPlayer);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
