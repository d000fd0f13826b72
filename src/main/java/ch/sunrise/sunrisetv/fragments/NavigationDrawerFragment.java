/*
 * Provides the side navigation panel: a drawer at the end edge that holds a fixed list of app
 * sections and a read-only search field. On attach, the host context is cast to
 * NavigationDrawerCallbacks and is then told about each list choice and each search click. The
 * host must also call setUp with its DrawerLayout. Opening, closing, configuration changes and
 * option item handling all go through the layout and toggle stored there. The chosen row index
 * lives in mCurrentPosition, is saved with the instance state and drives both the list's checked
 * row and the adapter's selected text colour.
 */
package ch.sunrise.sunrisetv.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.model.manual.Navigation;
import ch.sunrise.sunrisetv.model.manual.NavigationItem;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.views.GradientView;

import java.util.ArrayList;

import javax.inject.Inject;

public class NavigationDrawerFragment extends Fragment {

    /**
     * Positions index the list built by buildNavigationItems, whose length depends on a
     * subscription check, so position 6 is either the extra item or settings.
     */
    public interface NavigationDrawerCallbacks {
        void onNavigationItemSelected(int position, NavigationItem navigationItem);

        void onSearchClicked();
    }

    private static final String STATE_SELECTED_POSITION = "selected_navigation_drawer_position";

    private ListView mDrawerListView;

    /**
     * Defaults to 0, the first item built, until a click, setCurrentPosition or restored state
     * changes it.
     */
    private int mCurrentPosition = 0;
    private NavigationDrawerCallbacks mCallbacks;
    private ActionBarDrawerToggle mDrawerToggle;

    private DrawerLayout mDrawerLayout;
    private ArrayList<NavigationItem> mItems;

    @Inject
    Prefs mSettings;

    /**
     * Needs setUp to have run, because mDrawerLayout is only set there.
     */
    private void openDrawer() {
        mDrawerLayout.openDrawer(Gravity.END);
    }

    /**
     * Records the position, checks the row, closes the drawer and then tells the host. Each step
     * is skipped when its target is not there yet, so this can run before setUp or before the view
     * exists. Once a callback is set, mItems must already contain the position.
     */
    private void selectItem(int position) {
        mCurrentPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(Gravity.END);
        }
        if (mCallbacks != null) {
            mCallbacks.onNavigationItemSelected(position, mItems.get(position));
        }
    }

    /**
     * Like openDrawer, this expects setUp to have been called.
     */
    public void closeDrawer() {
        mDrawerLayout.closeDrawer(Gravity.END);
    }

    /**
     * Returns null until setUp has created the toggle.
     */
    public Drawable getDrawerIndicator () {
        return mDrawerToggle != null ? mDrawerToggle.getDrawerArrowDrawable() : null;
    }

    /**
     * Returns false instead of failing before setUp.
     */
    public boolean isDrawerOpen() {
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.END);
    }

    /**
     * Before setUp, isDrawerOpen reports false, so this takes the open branch, which needs
     * mDrawerLayout.
     */
    public void toggleDrawer() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    /**
     * Unlike selectItem, this neither closes the drawer nor notifies the host. Rows already drawn
     * keep their text colour until the adapter binds them again, since getView reads
     * mCurrentPosition.
     */
    public void setCurrentPosition(int position) {

        // drawer might not yet be created when update is called
        // set corresponding member attribute such that initialization of the
        // drawer can be config for it

        mCurrentPosition = position;
        // only set drawer selected value if drawer itself is present
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceStated) {
        super.onActivityCreated(savedInstanceStated);
        // Opting into the options menu lets onOptionsItemSelected pass items to the drawer toggle.
        setHasOptionsMenu(true);
        // On recreation, the saved position is taken over without notifying the host. Only a first
        // creation sends the initial selection, which is item 0 by default. This runs after
        // onCreateView, so mItems and the list view already exist.
        if (savedInstanceStated != null) {
            mCurrentPosition = savedInstanceStated.getInt(STATE_SELECTED_POSITION);
        }
        if (savedInstanceStated == null) {
            selectItem(mCurrentPosition);
        }
    }

    /**
     * The context must implement the callbacks; otherwise attaching fails with a
     * ClassCastException carrying a clearer message.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            mCallbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // mDrawerToggle is only set in setUp, so a configuration change reaching this fragment
        // needs setUp done first.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection happens here so that mSettings is available when onCreateView builds the
        // items.
        SunriseTvApplication.getAppComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);

        GradientView gradientLayer = (GradientView) view.findViewById(R.id.fragment_navigation_drawer_gradient);
        gradientLayer.setAlpha(0.6f);

        View searchField = view.findViewById(R.id.fragment_navigation_search);
        // The search field only forwards clicks. The callback is null between onDetach and the
        // next onAttach, and the null check covers that gap.
        searchField.setOnClickListener(v -> {
            if (mCallbacks != null) {
                mCallbacks.onSearchClicked();
            }
        });

        // Remove trailing icon, allow no modification, prevent manual selection
        EditText editTextSearch = (EditText)searchField.findViewById(R.id.search_et);
        // The array is ordered left, top, right, bottom, so index 2, the right-side icon, is the
        // one replaced by null.
        Drawable icons[] = editTextSearch.getCompoundDrawables();
        editTextSearch.setCompoundDrawables(icons[0], icons[1], null, icons[3]);
        editTextSearch.setMovementMethod(null);
        editTextSearch.setKeyListener(null);

        mDrawerListView = (ListView) view.findViewById(R.id.fragment_navigation_drawer_list);
        mDrawerListView.setOnItemClickListener((parent, view1, position, id) -> selectItem(position));

        // The same list instance goes to the adapter, so fragment positions and adapter rows
        // always match.
        mItems = buildNavigationItems(getContext());
        NavigationItemAdapter adapter = new NavigationItemAdapter(getActivity(), mItems);
        mDrawerListView.setAdapter(adapter);
        // Checks the row for the position known at view creation time.
        mDrawerListView.setItemChecked(mCurrentPosition, true);

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops selectItem and the search click from calling a detached
        // host.
        mCallbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle gets the first chance at the item. Default handling runs only when the toggle
        // does not consume it.
        return mDrawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onActivityCreated reads this back.
        outState.putInt(STATE_SELECTED_POSITION, mCurrentPosition);
    }

    /**
     * Stores the layout and creates the toggle that opening, closing and option handling depend
     * on.
     */
    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        mDrawerLayout = drawerLayout;

        // Dim the content behind the open drawer.
        mDrawerLayout.setScrimColor(getResources().getColor(R.color.sunrise_main_schwarz_10p));

        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(),
                mDrawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // The drawer can report events after the fragment has left its activity, when
                // getActivity would not give a usable activity.
                if (!isAdded()) {
                    return;
                }
                // Rebuilds the options menu so it can reflect the drawer's open or closed state.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                if (!isAdded()) {
                    return;
                }
                getActivity().invalidateOptionsMenu();
            }
        };

        // syncState is posted to the layout's message queue, not run inline, so it runs after the
        // current call has finished.
        mDrawerLayout.post(() -> mDrawerToggle.syncState());
        // Registering the toggle as the drawer listener is what delivers open and close events to
        // the overrides above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Builds all available navigation items.
     *
     * @param context  Needed to get access to localized strings.
     * @return  The list of all available navigation items.
     */
    private ArrayList<NavigationItem> buildNavigationItems(Context context) {
        // The order of the adds fixes the positions. Without the extra item there are 8 entries,
        // with settings at 6 and help at 7. With it there are 9: the extra item sits at 6, and
        // settings and help move to 7 and 8.
        ArrayList<NavigationItem> items = new ArrayList<>();

        items.add(new NavigationItem(Navigation.NAVIGATION_ITEM_HOME, context.getString(R.string.navigation_home)));
        items.add(new NavigationItem(Navigation.NAVIGATION_ITEM_LIVETV, context.getString(R.string.navigation_livetv)));
        items.add(new NavigationItem(Navigation.NAVIGATION_ITEM_TVGUIDE, context.getString(R.string.navigation_tvguide)));
        items.add(new NavigationItem(Navigation.NAVIGATION_ITEM_COMEBACKTV, context.getString(R.string.navigation_comebacktv)));
        items.add(new NavigationItem(Navigation.NAVIGATION_ITEM_RECORDINGS, context.getString(R.string.navigation_recordings)));
        items.add(new NavigationItem(Navigation.NAVIGATION_ITEM_DOWNLOAD, context.getString(R.string.navigation_download2go)));

        // The extra entry appears when either the subscription info reports it or the preference
        // enables it. Its label is a fixed string, not a localized resource.
        if (SunriseTvApplication.getSubscriptionInfo().isArubaBoxClient() || mSettings.isArubaboxEnabled()) {
            items.add(new NavigationItem(Navigation.NAVIGATION_ITEM_VOD_FRAMEWORK, "Video on Demand"));
        }
        items.add(new NavigationItem(Navigation.NAVIGATION_ITEM_SETTINGS, context.getString(R.string.navigation_settings)));
        items.add(new NavigationItem(Navigation.NAVIGATION_ITEM_HELP, context.getString(R.string.navigation_help)));

        return items;
    }

    /**
     * Binds each NavigationItem to a row. The adapter's list is the same instance as the
     * fragment's, and the row id is simply the position.
     */
    private class NavigationItemAdapter extends BaseAdapter {

        private final Context mContext;
        private final ArrayList<NavigationItem> mItems;

        NavigationItemAdapter(Context context, ArrayList<NavigationItem> itemArrayList) {
            mContext = context;
            mItems = itemArrayList;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public Object getItem(int position) {
            return mItems.get(position);
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. The colour state list is attached only when a new row is
            // inflated, while the text and the selected state are set on every call.
            View itemView = convertView;
            if (itemView == null) {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // With a null parent, the root layout parameters of the row layout are ignored;
                // the lint warning about this is suppressed above.
                itemView = inflater.inflate(R.layout.item_navigationdrawer, null);

                final TextView navigationItemTv = (TextView) itemView.findViewById(R.id.navigation_drawer_item_tv);
                // ColorStateList takes the first state set that matches. Pressed and selected rows
                // get the first two colours. The empty set at the end matches every other row and
                // takes the third colour.
                final int[][] states = new int[][]{
                        new int[]{android.R.attr.state_pressed},  // pressed
                        new int[]{android.R.attr.state_selected}, // selected
                        new int[]{}  // default
                };

                final int[] colors = new int[]{
                        mContext.getResources().getColor(R.color.sunrise_main_weiss),
                        mContext.getResources().getColor(R.color.sunrise_main_weiss),
                        mContext.getResources().getColor(R.color.sunrise_main_weiss_60p),
                };
                final ColorStateList colorStateList = new ColorStateList(states, colors);
                navigationItemTv.setTextColor(colorStateList);
            }

            TextView navigationItemTv = (TextView) itemView.findViewById(R.id.navigation_drawer_item_tv);
            navigationItemTv.setText(mItems.get(position).getDisplayName());
            // Only the row at mCurrentPosition is marked selected, which switches it to the
            // selected colour.
            navigationItemTv.setSelected(position == mCurrentPosition);

            return itemView;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, matching the id passed to the list's item click
            // listener.
            return position;
        }
    }
}
