package ch.sunrise.sunrisetv;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SunriseBackend;

@RunWith(RobolectricTestRunner.class)
public class GuideAndSearchTest {

    @Test
    public void probeGuideX() throws Exception {
        SunriseBackend server = AppTestSupport.startServers();
        AppTestSupport.pairApp();
        Activity home = AppTestSupport.launchMain();
        int before = server.requests().size();
        openDrawerItem(home, 2);
        AppTestSupport.settle(4000);
        System.out.println("=== GUIDE");
        StringBuilder sb = new StringBuilder();
        dump(home.getWindow().getDecorView(), 0, sb);
        System.out.println(sb);
        printCrashes();
        System.out.println("requests after: " + server.requests().subList(before, server.requests().size()));
    }


    @Test
    public void probeComeback() throws Exception {
        SunriseBackend server = AppTestSupport.startServers();
        AppTestSupport.pairApp();
        Activity home = AppTestSupport.launchMain();
        int before = server.requests().size();
        openDrawerItem(home, 3);
        AppTestSupport.settle(3000);
        show("COMEBACK", home, server, before);
        android.support.v7.widget.RecyclerView rv = home.findViewById(R.id.comeback_tv_discover_selection_rv);
        if (rv != null) {
            android.widget.RadioButton less = rv.findViewById(R.id.comeback_tv_discover_less_time_rb);
            less.performClick();
            AppTestSupport.settle(300);
            AppTestSupport.click(rv.getChildAt(2));
            before = server.requests().size();
            AppTestSupport.click(home.findViewById(R.id.comeback_tv_discover_content_tv));
            Activity results = AppTestSupport.launchNext();
            System.out.println("results activity " + results);
            if (results != null) {
                AppTestSupport.settle(3000);
                show("RESULTS", results, server, before);
                android.support.v7.widget.RecyclerView list = results.findViewById(R.id.comeback_tv_result_list_rv);
                if (list != null && list.getChildCount() > 0) {
                    before = server.requests().size();
                    AppTestSupport.click(list.getChildAt(0));
                    Activity detail = AppTestSupport.launchNext();
                    System.out.println("detail activity " + detail);
                    if (detail != null) {
                        AppTestSupport.settle(3000);
                        show("DETAIL", detail, server, before);
                        View controls = findByClass(detail.getWindow().getDecorView(), "PlayerControlsView");
                        View play = controls.findViewById(R.id.video_overlay_play_btn);
                        System.out.println("play btn " + play + " vis " + play.getVisibility());
                        before = server.requests().size();
                        org.robolectric.shadows.ShadowLog.stream = System.out;
                        AppTestSupport.click(play);
                        AppTestSupport.settle(4000);
                        show("PLAYING", detail, server, before);
                        System.out.println("play activated " + play.isActivated());
                    }
                }
            }
        }
    }

    @Test
    public void probeFavorites() throws Exception {
        SunriseBackend server = AppTestSupport.startServers();
        AppTestSupport.pairApp();
        Activity home = AppTestSupport.launchMain();
        openDrawerItem(home, 2);
        AppTestSupport.settle(2000);
        int before = server.requests().size();
        AppTestSupport.click(home.findViewById(R.id.toolbar_title_tv));
        Activity fav = AppTestSupport.launchNext();
        System.out.println("fav activity " + fav);
        if (fav != null) {
            show("FAV", fav, server, before);
            AppTestSupport.click(fav.findViewById(R.id.item_fav_selection_channels));
            show("FAV LISTS", fav, server, before);
            ListView lists = fav.findViewById(R.id.channel_filter_channel_lv);
            if (lists != null) {
                lists.performItemClick(lists.getChildAt(1), 1, lists.getItemIdAtPosition(1));
                AppTestSupport.settle();
                fav.onBackPressed();
                AppTestSupport.settle();
                show("FAV AFTER LIST", fav, server, before);
                fav.onBackPressed();
                AppTestSupport.settle();
                org.robolectric.shadows.ShadowActivity sa = org.robolectric.Shadows.shadowOf(fav);
                System.out.println("finishing " + fav.isFinishing() + " result " + sa.getResultCode());
                org.robolectric.Shadows.shadowOf(home).receiveResult(fav.getIntent(), sa.getResultCode(), sa.getResultIntent());
                AppTestSupport.settle(3000);
                show("GUIDE AFTER", home, server, before);
            }
        }
    }

    @Test
    public void probeSearch() throws Exception {
        SunriseBackend server = AppTestSupport.startServers();
        AppTestSupport.pairApp();
        Activity home = AppTestSupport.launchMain();
        int before = server.requests().size();
        AppTestSupport.click(home.findViewById(R.id.fragment_navigation_search));
        Activity search = AppTestSupport.launchNext();
        System.out.println("search activity " + search);
        if (search != null) {
            android.widget.EditText et = search.findViewById(R.id.search_et);
            et.setText("tagesschau");
            et.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
            AppTestSupport.settle(3000);
            show("SEARCH", search, server, before);
            AppTestSupport.lastController().pause().stop().destroy();
            AppTestSupport.click(home.findViewById(R.id.fragment_navigation_search));
            Activity again = AppTestSupport.launchNext();
            show("SEARCH AGAIN", again, server, before);
        }
    }

    private static void show(String title, Activity a, SunriseBackend server, int before) {
        System.out.println("=== " + title);
        StringBuilder sb = new StringBuilder();
        dump(a.getWindow().getDecorView(), 0, sb);
        System.out.println(sb);
        printCrashes();
        System.out.println("requests after: " + server.requests().subList(before, server.requests().size()));
    }

    static View findByClass(View v, String name) {
        if (v.getClass().getSimpleName().equals(name)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = findByClass(((ViewGroup) v).getChildAt(i), name);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void printCrashes() {
        if (com.crashlytics.android.Crashlytics.getInstance() != null) {
            for (Throwable t : com.crashlytics.android.Crashlytics.getInstance().core.getLoggedExceptions()) {
                t.printStackTrace(System.out);
            }
        }
    }

    private static void openDrawerItem(Activity activity, int position) {
        ListView list = AppTestSupport.findById(activity, R.id.fragment_navigation_drawer_list);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        AppTestSupport.settle();
    }

    static void dump(View view, int depth, StringBuilder out) {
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
        out.append(" ").append(view.getWidth()).append("x").append(view.getHeight());
        out.append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), depth + 1, out);
            }
        }
    }
}
