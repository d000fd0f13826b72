package ch.sunrise.sunrisetv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.sunrise.sunrisetv.activities.DetailActivity;
import ch.sunrise.sunrisetv.activities.HomeActivity;
import ch.sunrise.sunrisetv.gson.GsonUtils;
import ch.sunrise.sunrisetv.model.Pairing;
import ch.sunrise.sunrisetv.model.SubscriptionInfo;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.storage.SubscriptionInfoManager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
public class RecordingsAndDownloadsTest {

    @Test
    public void probe() throws Exception {
        AppTestSupport.startServers();
        Application app = RuntimeEnvironment.getApplication();
        ch.sunrise.sunrisetv.service.XmppService xmpp = Robolectric.buildService(ch.sunrise.sunrisetv.service.XmppService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(app, ch.sunrise.sunrisetv.service.XmppService.class), xmpp.onBind(null));
        org.robolectric.android.controller.ServiceController<ch.sunrise.sunrisetv.download.job.DownloadJobService> dc = Robolectric.buildService(ch.sunrise.sunrisetv.download.job.DownloadJobService.class);
        dl = dc.get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ch.sunrise.sunrisetv.download.job.DownloadJobService.class),
                new android.content.ComponentName(app, ch.sunrise.sunrisetv.download.job.DownloadJobService.class), dl.onBind(null));
        dc.create();
        AppTestSupport.settle(200);
        {
            Object repo = SunriseTvApplication.getAppComponent().getAssetOptionPresenter();
            java.lang.reflect.Field f = repo.getClass().getDeclaredField("downloadManager"); f.setAccessible(true); repo = f.get(repo);
            f = repo.getClass().getDeclaredField("downloadManager"); f.setAccessible(true); Object client = f.get(repo);
            f = client.getClass().getDeclaredField("binder"); f.setAccessible(true);
            System.out.println("EARLY client " + client + " binder " + f.get(client) + " conns " + shadowOf(app).getBoundServiceConnections());
        }
        AppTestSupport.pairApp();
        Activity main = AppTestSupport.launchMain();
        android.widget.ListView drawer = AppTestSupport.findById(main, R.id.fragment_navigation_drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (((ch.sunrise.sunrisetv.model.manual.NavigationItem) drawer.getAdapter().getItem(i)).getDisplayName().equals(main.getString(R.string.navigation_recordings))) {
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
            }
        }
        AppTestSupport.settle(3000);
        StringBuilder sb = new StringBuilder();
        dump(main.getWindow().getDecorView(), 0, sb);
        System.out.println(sb);
        View item = main.findViewById(R.id.recordings_result_rv);
        android.view.ViewGroup rv = (android.view.ViewGroup) item;
        System.out.println("rv children " + rv.getChildCount());
        if (rv.getChildCount() > 1) {
            AppTestSupport.click(rv.getChildAt(2));
        }
        Activity detail = AppTestSupport.launchNext();
        System.out.println("next " + detail);
        if (detail != null) {
            AppTestSupport.settle(3000);
            sb = new StringBuilder();
            dump(detail.getWindow().getDecorView(), 0, sb);
            System.out.println(sb);
            System.out.println("requests: " + StandIns.sunrise().requests());
            org.robolectric.shadows.ShadowLog.stream = System.out;
            Object repo = SunriseTvApplication.getAppComponent().getAssetOptionPresenter();
            java.lang.reflect.Field f = repo.getClass().getDeclaredField("downloadManager"); f.setAccessible(true); repo = f.get(repo);
            f = repo.getClass().getDeclaredField("downloadManager"); f.setAccessible(true); Object client = f.get(repo);
            f = client.getClass().getDeclaredField("binder"); f.setAccessible(true);
            System.out.println("client " + client + " binder " + f.get(client));
            ((ch.sunrise.sunrisetv.download.job.DownloadJobController<?>) client).observeStates().subscribe(st -> System.out.println("STATE " + st));
            AppTestSupport.click(detail.findViewById(R.id.asset_option_download_btn));
            for (int k = 0; k < 16; k++) {
                deliver();
                AppTestSupport.settle(500);
                TextView st = detail.findViewById(R.id.asset_option_download_status_tv);
                System.out.println("status: " + st.getText() + " progress " + ((ch.sunrise.sunrisetv.views.download2go.CircularProgressButton) detail.findViewById(R.id.asset_option_download_btn)).isProgressShown()
                    + " notif " + shadowOf(dl).getLastForegroundNotification());
            }
            java.io.File dir = new java.io.File(app.getFilesDir(), "assets");
            System.out.println("files: " + java.util.Arrays.toString(dir.list()));
            for (java.io.File ff : dir.listFiles()) System.out.println(ff + ": " + java.util.Arrays.toString(ff.list()));
            System.out.println("db: " + ((SunriseTvApplication) app).getDaoSession().getDownloadEntityDao().loadAll());
        }
        System.out.println("requests: " + StandIns.sunrise().requests());
    }

    private ch.sunrise.sunrisetv.download.job.DownloadJobService dl;
    private int startId;

    private void deliver() {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            System.out.println("service intent " + i + " " + i.getExtras());
            if (i.getComponent() != null && i.getComponent().getClassName().equals(ch.sunrise.sunrisetv.download.job.DownloadJobService.class.getName()) && i.hasExtra("EXTRA_COMMAND")) {
                dl.onStartCommand(i, 0, ++startId);
            }
        }
    }

    private static void settle(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private static void dump(View view, int depth, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            out.append("  ");
        }
        out.append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" #?");
            }
        }
        if (view instanceof TextView) {
            out.append(" \"").append(((TextView) view).getText()).append('"');
        }
        if (view.isActivated()) {
            out.append(" (activated)");
        }
        if (!view.isEnabled()) {
            out.append(" (disabled)");
        }
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), depth + 1, out);
            }
        }
    }
}
