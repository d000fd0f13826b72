package ch.sunrise.sunrisetv;

import static ch.sunrise.sunrisetv.AppTestSupport.click;
import static ch.sunrise.sunrisetv.AppTestSupport.findById;
import static ch.sunrise.sunrisetv.AppTestSupport.launchNext;
import static ch.sunrise.sunrisetv.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ch.sunrise.sunrisetv.activities.DetailActivity;
import ch.sunrise.sunrisetv.activities.RecordingGroupDetailActivity;
import ch.sunrise.sunrisetv.download.job.DownloadJobService;
import ch.sunrise.sunrisetv.model.manual.NavigationItem;
import ch.sunrise.sunrisetv.service.XmppService;
import ch.sunrise.sunrisetv.views.download2go.CircularProgressButton;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import greendao.DownloadEntity;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.StandIns;
import standin.SunriseBackend;

/** Issue 16: broadcast detail and recording, the recordings list, Download2Go and the youth-protection PIN. */
@RunWith(RobolectricTestRunner.class)
public class RecordingsAndDownloadsTest {

    private SunriseBackend server;
    private Application app;
    private DownloadJobService downloadService;
    private int startId;

    @Before
    public void setUp() {
        AppTestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        // the app binds its services: their binders are handed out before anything is created that binds them
        ServiceController<DownloadJobService> downloads = bindable(DownloadJobService.class);
        ServiceController<XmppService> xmpp = bindable(XmppService.class);
        xmpp.create();
        downloads.create();
        downloadService = downloads.get();
        StandIns.start();
        StandIns.reset();
        server = StandIns.sunrise();
        setNetwork(ConnectivityManager.TYPE_WIFI);
        AppTestSupport.pairApp();
    }

    @Test
    public void aSeriesEpisodeOpensWithItsDetailAndIsDeletedAndRecordedAsSeriesOnTheServer() {
        Activity main = AppTestSupport.launchMain();
        openDrawerItem(main, R.string.navigation_recordings);
        click(findById(main, R.id.recordings_scheduled_btn));
        click(listItem(main, R.id.recordings_result_rv, "Der Bergdoktor"));
        Activity group = launchNext();
        assertTrue("series group, not " + group, group instanceof RecordingGroupDetailActivity);

        JsonObject episode = firstScheduled("Der Bergdoktor");
        long broadcastId = episode.get("broadcastId").getAsLong();
        String episodeTitle = episode.getAsJsonObject("episodeInfo").get("title").getAsString();
        click(listItem(group, R.id.recording_group_result_rv, episodeTitle));
        Activity detail = launchNext();
        assertTrue("detail, not " + detail, detail instanceof DetailActivity);
        settle();
        assertEquals("Der Bergdoktor", text(detail, R.id.asset_detail_title_tv));
        assertEquals(episodeTitle, text(detail, R.id.asset_detail_show_title_tv));
        assertTrue(text(detail, R.id.asset_detail_episodeinfo_tv),
                text(detail, R.id.asset_detail_episodeinfo_tv).contains(
                        episode.getAsJsonObject("episodeInfo").get("episodeNo").getAsString()));

        View record = findById(detail, R.id.asset_option_recording_btn);
        assertTrue("scheduled", record.isActivated());
        click(record);
        assertNull(recording(broadcastId));
        assertTrue(record.isShown());
        assertFalse("recordable again", record.isActivated());

        click(record);
        click(dialogView(R.id.recording_type_chooser_series_btn));
        assertTrue(server.requests().toString(),
                server.requests().contains("POST /ib/pvr/schedule/" + broadcastId + "?series=true"));
        JsonObject recorded = recording(broadcastId);
        assertNotNull(recorded);
        assertTrue("a series plan", recorded.get("planId").getAsLong() > 0);
        assertTrue("scheduled", record.isActivated());
    }

    @Test
    public void aRecordingIsDownloadedWithProgressListedInDownload2GoAndDeletedWithItsFiles() {
        server.setSegmentDelayMillis(700);
        Activity detail = openRecordedDetail("Die Herbstzeitlosen");
        long broadcastId = recordingOf("Die Herbstzeitlosen").get("broadcastId").getAsLong();
        TextView status = findById(detail, R.id.asset_option_download_status_tv);
        CircularProgressButton button = findById(detail, R.id.asset_option_download_btn);

        click(button);
        deliverServiceCommands();
        String progressText = null;
        for (int i = 0; i < 100 && !detail.getString(R.string.download2go_state_downloaded).equals(status.getText().toString()); i++) {
            settle(300);
            Notification progress = shadowOf(notificationManager()).getNotification(1);
            String text = progress == null ? null : String.valueOf(progress.extras.getCharSequence(Notification.EXTRA_TEXT));
            if (button.isProgressShown() && text != null && text.matches("[1-9]\\d? % downloaded")) {
                assertEquals(detail.getString(R.string.download2go_state_downloading), status.getText().toString());
                progressText = text;
            }
        }
        assertNotNull("progress shown in the button and the notification", progressText);
        assertEquals(detail.getString(R.string.download2go_state_downloaded), status.getText().toString());

        List<DownloadEntity> entries = downloadEntries();
        assertEquals(1, entries.size());
        assertEquals(broadcastId, entries.get(0).getOwnerId());
        assertEquals("DOWNLOADED", entries.get(0).getTitle()); // the entity keeps the state in its title column
        File manifest = new File(new File(app.getFilesDir(), "assets"), entries.get(0).getLocalPath());
        assertTrue(manifest + " downloaded", manifest.isFile());
        assertEquals(4, manifest.getParentFile().list().length); // the playlist and its three segments

        Activity main = AppTestSupport.launchMain();
        openDrawerItem(main, R.string.navigation_download2go);
        ListView list = findById(main, R.id.downloads_lv);
        assertEquals(1, list.getAdapter().getCount());
        View item = list.getAdapter().getView(0, null, list);
        assertEquals("Die Herbstzeitlosen", ((TextView) item.findViewById(R.id.item_download_title_tv)).getText().toString());
        assertEquals(main.getString(R.string.download2go_state_downloaded),
                ((TextView) item.findViewById(R.id.item_download_state_tv)).getText().toString());

        click(item.findViewById(R.id.item_download_delete_btn));
        deliverServiceCommands();
        assertTrue(downloadEntries().isEmpty());
        assertEquals(0, manifest.getParentFile().list().length);
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(findById(main, R.id.downloads_empty_tv).isShown());
        assertNotNull(recording(broadcastId)); // the recording itself stays
    }

    /* ------------------------------------------ helpers ------------------------------------------ */

    private <T extends android.app.Service> ServiceController<T> bindable(Class<T> cls) {
        Intent intent = new Intent(app, cls);
        ServiceController<T> controller = Robolectric.buildService(cls, intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app, cls),
                controller.get().onBind(intent));
        return controller;
    }

    /** Android delivers the app's startService/startForegroundService commands to the running download service. */
    private void deliverServiceCommands() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (intent.getComponent() != null && DownloadJobService.class.getName().equals(intent.getComponent().getClassName())
                    && intent.hasExtra("EXTRA_COMMAND")) {
                downloadService.onStartCommand(intent, 0, ++startId);
            }
        }
        settle();
    }

    private void setNetwork(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
                true, NetworkInfo.State.CONNECTED));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
    }

    private List<DownloadEntity> downloadEntries() {
        return ((SunriseTvApplication) app).getDaoSession().getDownloadEntityDao().loadAll();
    }

    /** The main screen, the recordings and a tap on a recorded broadcast: its detail. */
    private Activity openRecordedDetail(String title) {
        Activity main = AppTestSupport.launchMain();
        openDrawerItem(main, R.string.navigation_recordings);
        click(listItem(main, R.id.recordings_result_rv, title));
        Activity detail = launchNext();
        assertTrue("detail, not " + detail, detail instanceof DetailActivity);
        settle();
        return detail;
    }

    private static void openDrawerItem(Activity main, int name) {
        ListView drawer = findById(main, R.id.fragment_navigation_drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((NavigationItem) drawer.getAdapter().getItem(i)).getDisplayName().equals(main.getString(name))) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                settle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + main.getString(name));
    }

    /** The list item (of a RecyclerView) that shows this title. */
    private static View listItem(Activity activity, int listId, String title) {
        ViewGroup list = findById(activity, listId);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView titleView = list.getChildAt(i).findViewById(R.id.recording_item_tv_title);
            if (titleView != null && title.contentEquals(titleView.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no item " + title + " in " + activity.getResources().getResourceEntryName(listId));
    }

    private static View dialogView(int id) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        View view = dialog.findViewById(id);
        assertNotNull(view);
        return view;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) findById(activity, id)).getText().toString();
    }

    /** The server's recording of a broadcast, or null. */
    private JsonObject recording(long broadcastId) {
        for (JsonElement e : server.recordings()) {
            if (e.getAsJsonObject().get("broadcastId").getAsLong() == broadcastId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject recordingOf(String title) {
        for (JsonElement e : server.recordings()) {
            if (title.equals(e.getAsJsonObject().get("title").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        throw new AssertionError("no recording " + title);
    }

    private JsonObject firstScheduled(String title) {
        JsonObject first = null;
        for (JsonElement e : server.recordings()) {
            JsonObject o = e.getAsJsonObject();
            if (title.equals(o.get("title").getAsString()) && "SCHEDULED".equals(o.get("state").getAsString())
                    && (first == null || o.get("startTime").getAsLong() < first.get("startTime").getAsLong())) {
                first = o;
            }
        }
        return first;
    }
}
