package ch.sunrise.sunrisetv;

import static ch.sunrise.sunrisetv.AppTestSupport.click;
import static ch.sunrise.sunrisetv.AppTestSupport.findById;
import static ch.sunrise.sunrisetv.AppTestSupport.launchMain;
import static ch.sunrise.sunrisetv.AppTestSupport.launchNext;
import static ch.sunrise.sunrisetv.AppTestSupport.pairApp;
import static ch.sunrise.sunrisetv.AppTestSupport.settle;
import static ch.sunrise.sunrisetv.AppTestSupport.startServers;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.ListView;
import android.webkit.WebView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ch.sunrise.sunrisetv.activities.HomeActivity;
import ch.sunrise.sunrisetv.model.manual.Navigation;
import ch.sunrise.sunrisetv.model.manual.NavigationItem;
import ch.sunrise.sunrisetv.service.XmppService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWebView;

import standin.SunriseBackend;

@RunWith(RobolectricTestRunner.class)
public class SettingsRemoteCastTest {

    @Test
    public void youthProtectionAndLanguage() {
        SunriseBackend server = startServers();
        pairApp();
        HomeActivity home = launchMain();
        openDrawerItem(home, Navigation.NAVIGATION_ITEM_SETTINGS);
        View youth = findById(home, R.id.youth_control_switch);
        click(youth);
        System.out.println("after on: " + server.ageRating() + " " + ((TextView) findById(home, R.id.setting_value_tv)).getText());
        click(youth);
        Intent pinIntent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        System.out.println("pin intent " + pinIntent);
        Activity pin = launchNext();
        View capturer = findById(pin, R.id.youth_pin_key_capturer);
        for (int code : new int[]{KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4}) {
            capturer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        }
        settle();
        System.out.println("pin finishing " + pin.isFinishing() + " result " + shadowOf(pin).getResultCode());
        shadowOf(home).receiveResult(pinIntent, shadowOf(pin).getResultCode(), null);
        settle();
        System.out.println("after off: " + server.ageRating());
        System.out.println(dump(home));

        clickItem(findById(home, R.id.settings_overview_lv), "App language");
        Activity language = launchNext();
        System.out.println(dump(language));
        clickItem(findById(language, R.id.settings_detail_lv), "Fran");
        View next = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_next);
        click(next);
        System.out.println("next: " + shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity()
                + " lang " + ch.sunrise.sunrisetv.prefs.Prefs.requireInstance().getSelectedLanguageCode());
        System.out.println(server.requests());
    }

    @Test
    public void favourites() {
        SunriseBackend server = startServers();
        pairApp();
        HomeActivity home = launchMain();
        openDrawerItem(home, Navigation.NAVIGATION_ITEM_SETTINGS);
        clickItem(findById(home, R.id.settings_overview_lv), "Manage favourite lists");
        Activity fav = launchNext();
        clickText(fav, "Meine Sender");
        click(findById(fav, R.id.favorite_edit_add_channel_tv));
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        System.out.println(dumpView(d.getWindow().getDecorView()));
        View srf2 = findText(d.getWindow().getDecorView(), "SRF zwei");
        while (!srf2.isClickable()) srf2 = (View) srf2.getParent();
        click(srf2);
        click(d.findViewById(R.id.channel_search_close));
        System.out.println(dump(fav));
        View rts = findText(fav.getWindow().getDecorView(), "RTS 1");
        click(((View) rts.getParent()).findViewById(R.id.item_channel_plus_icon));
        System.out.println(dump(fav));
        try {
            android.support.v7.widget.RecyclerView rv = findById(fav, R.id.favorite_edit_recycler);
            View last = rv.getChildAt(rv.getChildCount() - 1);
            View handle = last.findViewById(R.id.item_channel_drag_handle);
            System.out.println("rv " + rv.getWidth() + "x" + rv.getHeight() + " last top " + last.getTop() + " h " + last.getHeight() + " handle " + handle.getLeft() + "," + handle.getTop() + " " + handle.getWidth());
            float x = last.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
            float y = last.getTop() + handle.getTop() + handle.getHeight() / 2f;
            long t = android.os.SystemClock.uptimeMillis();
            rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            for (int i = 1; i <= 10; i++) {
                rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x, y - i * last.getHeight() / 5f, 0));
                settle(100);
            }
            rv.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 300, android.view.MotionEvent.ACTION_UP, x, y - 2 * last.getHeight(), 0));
            settle();
        } catch (RuntimeException e) {
            e.printStackTrace(System.out);
        }
        System.out.println(dump(fav));
        android.widget.EditText name = findById(fav, R.id.favorite_edit_list_name_et);
        name.setText("Sport");
        click(findById(fav, R.id.favorite_edit_save_tv));
        System.out.println("after save " + server.favoriteLists());
        System.out.println(dumpView(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_next));
        click(findById(fav, R.id.favorite_edit_delete_tv));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_next));
        System.out.println("after delete " + server.favoriteLists());
        System.out.println(dump(fav));
        clickText(fav, "New list");
        ((android.widget.EditText) findById(fav, R.id.favorite_edit_list_name_et)).setText("Kids");
        click(findById(fav, R.id.favorite_edit_add_channel_tv));
        d = ShadowDialog.getLatestDialog();
        srf2 = findText(d.getWindow().getDecorView(), "RSI LA 1");
        while (!srf2.isClickable()) srf2 = (View) srf2.getParent();
        click(srf2);
        click(d.findViewById(R.id.channel_search_close));
        click(findById(fav, R.id.favorite_edit_save_tv));
        System.out.println("after create " + server.favoriteLists());
        System.out.println(server.requests());
    }

    @Test
    public void devicesAndCbtv() throws Exception {
        SunriseBackend server = startServers();
        pairApp();
        HomeActivity home = launchMain();
        openDrawerItem(home, Navigation.NAVIGATION_ITEM_SETTINGS);
        clickItem(findById(home, R.id.settings_overview_lv), "Manage devices");
        Activity dev = launchNext();
        clickItem(findById(dev, R.id.settings_detail_lv), "Wohnzimmer");
        System.out.println(dump(dev));
        clickItem(findById(dev, R.id.device_name_listview_name), "ro");
        click(findById(dev, R.id.device_name_footer_save_btn));
        System.out.println("after rename " + server.setTopBoxes());
        dev.onBackPressed();
        settle();
        System.out.println(dump(dev));
        clickItem(findById(dev, R.id.settings_detail_lv), "Schlafzimmer");
        click(findById(dev, R.id.device_name_footer_remove_btn));
        System.out.println("after remove " + server.setTopBoxes());
        System.out.println(dump(dev));
        Object bridge = bridge(((ch.sunrise.sunrisetv.activities.BaseSunriseActivity) dev).getService());
        page(bridge, "onConnectedToXmppServer");
        page(bridge, "showPresence", "[{\"name\":\"AC:DB:48:10:20:99\",\"type\":\"stb\"}]");
        System.out.println("after presence " + dump(dev));
        clickItem(findById(home, R.id.settings_overview_lv), "ComeBack TV channels");
        Activity cb = launchNext();
        clickText(cb, "RSI LA 1");
        clickText(cb, "SRF 1");
        System.out.println(dump(cb));
        click(findById(cb, R.id.settings_manage_cbtv_save_tv));
        System.out.println("after cbtv " + server.channels());
        System.out.println(dump(cb));
        System.out.println(server.requests());
    }

    @Test
    @Config(shadows = PageShadow.class)
    public void remoteControl() throws Exception {
        SunriseBackend server = startServers();
        pairApp();
        PageShadow.calls.clear();
        HomeActivity home = launchMain();
        XmppService service = home.getService();
        onWifi();
        System.out.println("calls after start " + PageShadow.calls + " " + server.requests().stream().filter(r -> r.contains("home")).collect(java.util.stream.Collectors.toList()) + " net " + de.obvovan.lib.backend.util.NetworkUtil.getNetworkType(home));
        ch.sunrise.sunrisetv.prefs.Prefs pr = ch.sunrise.sunrisetv.prefs.Prefs.requireInstance();
        System.out.println("auth " + pr.getCellAuth() + " url " + pr.getHomeNetworkEndpointUrl() + " direct " + service.isHomeNetwork2());
        settle();
        System.out.println("after direct " + service.isHomeNetwork2() + server.requests().stream().filter(r -> r.contains("home")).collect(java.util.stream.Collectors.toList()));
        android.widget.Toolbar toolbar = findById(home, R.id.toolbar);
        android.view.MenuItem remote = toolbar.getMenu().findItem(R.id.action_remote);
        java.lang.reflect.Field rf = ch.sunrise.sunrisetv.activities.BaseSunriseActivity.class.getDeclaredField("remoteMenuItem");
        rf.setAccessible(true);
        java.lang.reflect.Field sf = ch.sunrise.sunrisetv.activities.BaseSunriseActivity.class.getDeclaredField("xmppService");
        sf.setAccessible(true);
        System.out.println("field item " + rf.get(home) + " same " + (rf.get(home) == remote) + " svc " + sf.get(home));
        System.out.println("cls " + remote.getClass() + " paired " + service.isBoxPaired() + " same svc " + (sf.get(home) == service) + " its home " + ((XmppService) sf.get(home)).isHomeNetwork2());
        remote.setVisible(true);
        System.out.println("set direct " + remote.isVisible());
        remote.setVisible(false);
        home.onHomeNetworkChanged(true);
        System.out.println("after manual " + remote.isVisible() + " " + ((android.view.MenuItem) rf.get(home)).isVisible());
        System.out.println("remote visible " + remote.isVisible() + " home " + service.isHomeNetwork2());
        toolbar.getMenu().performIdentifierAction(R.id.action_remote, 0);
        settle();
        System.out.println("calls after dialog " + PageShadow.calls);
        Object bridge = bridge(service);
        page(bridge, "onWindowLoaded");
        System.out.println("calls after loaded " + PageShadow.calls);
        page(bridge, "onConnectedToXmppServer");
        System.out.println("calls after connected " + PageShadow.calls);
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        System.out.println(dumpView(d.getWindow().getDecorView()));
        page(bridge, "showPresence", "[{\"name\":\"AC:DB:48:10:20:30\",\"type\":\"stb\"}]");
        System.out.println(dumpView(d.getWindow().getDecorView()));
        clickItem((ListView) d.findViewById(R.id.remote_control_device_list), "Wohnzimmer");
        System.out.println("calls after pick " + PageShadow.calls + " showing " + d.isShowing());
        page(bridge, "onConnectedToXmppServer");
        System.out.println("paired " + service.isBoxPaired() + " " + service.getBoxId());
        System.out.println("calls " + PageShadow.calls);
        System.out.println(server.requests());
    }

    @Test
    public void cast() throws Exception {
        SunriseBackend server = startServers();
        pairApp();
        HomeActivity home = launchMain();
        openDrawerItem(home, Navigation.NAVIGATION_ITEM_LIVETV);
        settle(3000);
        clickText(home, server.currentBroadcast("101").get("title").getAsString());
        settle(3000);
        System.out.println(dump(home));
        com.google.android.gms.cast.framework.CastSession session = com.google.android.gms.cast.framework.CastContext.getSharedInstance(home).getSessionManager().startSession("Living room TV");
        settle(3000);
        com.google.android.gms.cast.framework.media.RemoteMediaClient rmc = session.getRemoteMediaClient();
        com.google.android.gms.cast.MediaInfo mi = rmc.getMediaInfo();
        System.out.println("media " + (mi == null ? null : mi.getContentId() + " " + mi.getCustomData() + " " + mi.getMetadata().getString(com.google.android.gms.cast.MediaMetadata.KEY_TITLE) + " type " + mi.getStreamType()) + " state " + rmc.getPlayerState());
        System.out.println(dump(home));
        System.out.println(server.requests().stream().filter(r -> r.contains("stream") || r.contains("media") || r.contains("epg")).collect(java.util.stream.Collectors.toList()));
    }

    /** Records every page the WebViews are told to load (the service's javascript: calls to its XMPP page). */
    @Implements(WebView.class)
    public static class PageShadow extends ShadowWebView {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void loadUrl(String url) {
            calls.add(url);
            super.loadUrl(url);
        }
    }

    private static void onWifi() {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    /** The service's JavaScript bridge, as its page sees it ("Android"). */
    private static Object bridge(XmppService service) throws Exception {
        java.lang.reflect.Field f = XmppService.class.getDeclaredField("webView");
        f.setAccessible(true);
        return shadowOf((WebView) f.get(service)).getJavascriptInterface("Android");
    }

    /** The page calls the bridge method with string arguments, as its JavaScript does. */
    private static void page(Object bridge, String method, String... args) throws Exception {
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method m = bridge.getClass().getDeclaredMethod(method, types);
        m.setAccessible(true);
        m.invoke(bridge, (Object[]) args);
        settle();
    }

    /** Clicks the drawer entry of a navigation item, as the user does. */
    private static void openDrawerItem(Activity activity, Navigation navigation) {
        ListView list = findById(activity, R.id.fragment_navigation_drawer_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof NavigationItem && ((NavigationItem) item).getNavigation() == navigation) {
                list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no drawer entry " + navigation);
    }

    /** Clicks the item of a list whose view shows the text, as the user taps it. */
    private static void clickItem(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View item = list.getAdapter().getView(i, null, list);
            if (hasText(item, text)) {
                list.performItemClick(item, i, list.getAdapter().getItemId(i));
                settle();
                return;
            }
        }
        throw new AssertionError("no item \"" + text + "\"");
    }

    /** Clicks the first clickable view around a shown text. */
    private static void clickText(Activity activity, String text) {
        View v = findText(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no text \"" + text + "\"");
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        click(v);
    }

    private static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasText(View v, String text) {
        return findText(v, text) != null;
    }

    private static String dump(Activity a) {
        return dumpView(a.getWindow().getDecorView());
    }

    private static String dumpView(View v) {
        StringBuilder sb = new StringBuilder();
        dump(v, 0, sb);
        return sb.toString();
    }

    private static void dump(View v, int depth, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        for (int i = 0; i < depth; i++) {
            sb.append("  ");
        }
        sb.append(v.getClass().getSimpleName());
        if (v.getId() > 0) {
            try {
                sb.append(" #").append(v.getResources().getResourceEntryName(v.getId()));
            } catch (RuntimeException e) {
                sb.append(" #").append(v.getId());
            }
        }
        if (v instanceof TextView) {
            sb.append(" \"").append(((TextView) v).getText()).append('"');
        }
        if (v instanceof Checkable) {
            sb.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
        }
        if (!v.isEnabled()) {
            sb.append(" (disabled)");
        }
        sb.append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                dump(((ViewGroup) v).getChildAt(i), depth + 1, sb);
            }
        }
    }
}
