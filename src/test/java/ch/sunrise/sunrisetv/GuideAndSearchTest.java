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
        if (true) { probeGuideList(); return; }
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
        org.robolectric.android.controller.ActivityController<? extends Activity> homeC = AppTestSupport.lastController();
        openDrawerItem(home, 2);
        AppTestSupport.settle(2000);
        int before = server.requests().size();
        AppTestSupport.click(home.findViewById(R.id.toolbar_title_tv));
        homeC.pause();
        Activity fav = AppTestSupport.launchNext();
        homeC.stop();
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
                AppTestSupport.lastController().pause();
                org.robolectric.Shadows.shadowOf(home).receiveResult(fav.getIntent(), sa.getResultCode(), sa.getResultIntent());
                homeC.restart().resume();
                AppTestSupport.lastController().stop().destroy();
                AppTestSupport.settle(3000);
                android.support.v4.view.ViewPager vp = home.findViewById(R.id.tv_guide_epg_vp);
                for (int i = 0; i < vp.getChildCount(); i++) {
                    android.support.v7.widget.RecyclerView r = vp.getChildAt(i).findViewById(R.id.epg_channel_rv);
                    System.out.println("page child " + i + " items " + r.getAdapter().getItemCount() + " children " + r.getChildCount() + " vis " + r.getVisibility() + " left " + vp.getChildAt(i).getLeft());
                }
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


    @Test
    @org.robolectric.annotation.Config(qualifiers = "sw720dp-w1280dp-h800dp-land")
    public void probeTablet() throws Exception {
        SunriseBackend server = AppTestSupport.startServers();
        AppTestSupport.pairApp();
        Activity home = AppTestSupport.launchMain();
        int before = server.requests().size();
        openDrawerItem(home, 2);
        AppTestSupport.settle(4000);
        show("TABLET GUIDE", home, server, before);
        java.util.List<View> cells = new java.util.ArrayList<>();
        collect(home.getWindow().getDecorView(), R.id.item_layout, cells);
        long now = System.currentTimeMillis() / 1000;
        View nowCell = null;
        for (View c : cells) {
            Object t = c.getTag();
            if (t instanceof ch.sunrise.sunrisetv.model.thinkanalytics.EpgChannelAsset) {
                ch.sunrise.sunrisetv.model.thinkanalytics.EpgChannelAsset a = (ch.sunrise.sunrisetv.model.thinkanalytics.EpgChannelAsset) t;
                System.out.println("cell " + a.getChannelId() + " " + a.getTitle() + " " + a.getStartTime() + "-" + a.getEndTime() + " " + t.getClass().getSimpleName() + " shown " + c.isShown());
                if (nowCell == null && a.getStartTime() <= now && a.getEndTime() > now) nowCell = c;
            }
        }
        System.out.println("server now 101 " + server.currentBroadcast("101"));
        if (nowCell != null) {
            before = server.requests().size();
            AppTestSupport.click(nowCell);
            Activity detail = AppTestSupport.launchNext();
            System.out.println("detail " + detail);
            if (detail != null) {
                AppTestSupport.settle(3000);
                show("TABLET DETAIL", detail, server, before);
            }
        }
    }

    static void collect(View v, int id, java.util.List<View> out) {
        if (v.getId() == id) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
        }
    }


    private void probeGuideList() throws Exception {
        SunriseBackend server = AppTestSupport.startServers();
        AppTestSupport.pairApp();
        Activity home = AppTestSupport.launchMain();
        openDrawerItem(home, 2);
        AppTestSupport.settle(3000);
        AppTestSupport.click(home.findViewById(R.id.tv_guide_epg_switch_fab));
        AppTestSupport.settle(2000);
        int before = server.requests().size();
        show("LIST", home, server, before);
        android.support.v7.widget.RecyclerView rows = home.findViewById(R.id.tv_guide_epg_rv);
        android.support.v7.widget.RecyclerView row0 = rows.getChildAt(0).findViewById(R.id.epg_row_programs_rv);
        System.out.println("row0 children " + row0.getChildCount() + " now " + server.currentBroadcast("101").get("title"));
        long nowId = server.currentBroadcast("101").get("broadcastId").getAsLong();
        java.util.List<ch.sunrise.sunrisetv.model.thinkanalytics.EpgChannelAsset> items = ((ch.sunrise.sunrisetv.adapters.ProgramRowAdapter) row0.getAdapter()).getItems();
        int idx = -1;
        for (int i = 0; i < items.size(); i++) if (items.get(i).getBroadcastId() == nowId) idx = i;
        System.out.println("now idx " + idx);
        AppTestSupport.click(row0.findViewHolderForAdapterPosition(idx).itemView);
        Activity detail = AppTestSupport.launchNext();
        System.out.println("detail " + detail);
        if (detail != null) {
            AppTestSupport.settle(3000);
            show("NOW DETAIL", detail, server, before);
            View controls = findByClass(detail.getWindow().getDecorView(), "LiveVideoPlayerView");
            System.out.println("live controls " + controls);
            View play = detail.findViewById(R.id.video_overlay_play_btn);
            System.out.println("play " + play + " shown " + (play == null ? false : play.isShown()));
            View controls2 = findByClass(detail.getWindow().getDecorView(), "PlayerControlsView");
            if (controls2 == null) {
                before = server.requests().size();
                AppTestSupport.click(play);
                Activity live = AppTestSupport.launchNext();
                System.out.println("live activity " + live + " " + (live == null ? "" : live.getIntent().getExtras()));
                if (live != null) {
                    AppTestSupport.settle(4000);
                    show("LIVE FROM GUIDE", live, server, before);
                    System.out.println("emp " + SunriseTvApplication.getRecordingComponent().getEmpClient().isPlaybackActive() + " " + SunriseTvApplication.getRecordingComponent().getEmpClient().getSessions().size());
                }
            }
            if (controls2 != null) {
                before = server.requests().size();
                AppTestSupport.click(controls2.findViewById(R.id.video_overlay_play_btn));
                AppTestSupport.settle(3000);
                show("NOW PLAYING", detail, server, before);
                System.out.println("emp " + SunriseTvApplication.getRecordingComponent().getEmpClient().isPlaybackActive());
            }
        }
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
