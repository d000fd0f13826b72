/*
 * Hosts a FavoriteSelectionFragment, tagged TAG_SELECTION, as the root step, and pushes each
 * further step onto the back stack through showStep. onBackPressed reads the top step's value
 * before popping it, persists language and list choices to Prefs, and forwards changes to the root
 * fragment. favoriteLists is the working copy shared by all steps: showChannelLists may swap it,
 * replaceList and removeList edit it, and finishWithResult returns it.
 */
package ch.sunrise.sunrisetv.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.fragments.ChannelFilterFragment;
import ch.sunrise.sunrisetv.fragments.FavoriteSelectionFragment;
import ch.sunrise.sunrisetv.fragments.LanguageFilterFragment;
import ch.sunrise.sunrisetv.fragments.settings.FavoriteListEditFragment;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.FavoriteChannelList;
import ch.sunrise.sunrisetv.prefs.Prefs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

/**
 * The favourite list switch of live TV and the TV guide: the channels of the selected favourite list (with the
 * OTT and language filters) to pick one from, the favourite lists to choose from, the language filter and a new
 * list. The result carries the selected channel and the (possibly changed) favourite lists.
 */
public class FavoriteSelectionActivity extends BaseSunriseActivity implements
        FavoriteSelectionFragment.FavoriteSelectionListener, ChannelFilterFragment.AddListListener {

    public static final String EXTRA_FAVORITE_CHANNEL_LISTS = "ch.sunrise.sunrisetv.FAVORITE_CHANNEL_LISTS";
    public static final String EXTRA_SELECTED_CHANNEL_LIST_ID = "ch.sunrise.sunrisetv.SELECTED_CHANNEL_LIST_ID";
    public static final String EXTRA_TRACKING_TV_TYPE = "ch.sunrise.sunrisetv.TRACKING_TV_TYPE";
    public static final String EXTRA_SELECTED_CHANNEL_ID = "ch.sunrise.sunrisetv.SELECTED_CHANNEL_ID";
    public static final String EXTRA_MODIFIED_FAVCHANNEL_LIST = "ch.sunrise.sunrisetv.MODIFIED_FAVCHANNEL_LIST";

    private static final String TAG_SELECTION = "TAG_FAVORITE_SELECTION";

    /**
     * Never null after onCreate. showChannelLists replaces the whole list when it is passed a
     * non-null one.
     */
    private ArrayList<FavoriteChannelList> favoriteLists;
    private String trackingType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        favoriteLists = intent.getParcelableArrayListExtra(EXTRA_FAVORITE_CHANNEL_LISTS);
        if (favoriteLists == null) {
            favoriteLists = new ArrayList<>();
        }
        // Is -1L when the extra is missing, and is passed to the fragment unchanged.
        long selectedListId = intent.getLongExtra(EXTRA_SELECTED_CHANNEL_LIST_ID, -1L);
        trackingType = intent.getStringExtra(EXTRA_TRACKING_TV_TYPE);

        setContentView(R.layout.activity_wrapping_fragment);
        // toolbar is a field of the base activity. It is assigned here, and its own title view is
        // hidden so the action bar title set below is shown.
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.toolbar_title_tv).setVisibility(View.GONE);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.favorite_selection_channels_label);
        }

        // Runs only on first creation. After recreation the fragment manager restores the fragment
        // and its back stack, and a second replace would throw that restored state away.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.base_content_frame,
                            FavoriteSelectionFragment.newInstance(favoriteLists, selectedListId, trackingType),
                            TAG_SELECTION)
                    .commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment top = fragmentManager.findFragmentById(R.id.base_content_frame);

        if (top instanceof ChannelFilterFragment) {
            // The step's value is read before popBackStackImmediate, which removes that fragment
            // synchronously, so the root fragment is back on top when it is notified.
            FavoriteChannelList selectedList = ((ChannelFilterFragment) top).getSelectedChannelList();
            fragmentManager.popBackStackImmediate();
            if (selectedList != null) {
                Prefs.requireInstance().setSelectedFavChannelListId(selectedList.getListID());
                FavoriteSelectionFragment selection = getSelectionFragment();
                if (selection != null) {
                    selection.onChannelListSelected(selectedList.getListID());
                }
            }
        } else if (top instanceof LanguageFilterFragment) {
            Set<String> languages = ((LanguageFilterFragment) top).getCheckedLanguages();
            fragmentManager.popBackStackImmediate();
            // Unlike the channel-list branch, this one has no null check: the languages are stored
            // and forwarded exactly as returned.
            Prefs.requireInstance().setSelectedLanguageChannelFilter(languages);
            FavoriteSelectionFragment selection = getSelectionFragment();
            if (selection != null) {
                selection.onLanguagesSelected(languages);
            }
        } else if (top instanceof FavoriteListEditFragment) {
            FavoriteListEditFragment editFragment = (FavoriteListEditFragment) top;
            int resultCode = editFragment.getResultCode();
            FavoriteChannelList list = editFragment.getFavoriteList();
            fragmentManager.popBackStackImmediate();
            // Result codes 0 and 1 put the edited list into favoriteLists, and 2 removes it. Any
            // other code, or a null list, only pops the step.
            if (list != null && (resultCode == 0 || resultCode == 1)) {
                replaceList(list);
                // After the pop, the fragment now on top gets onListSaved if it implements the
                // listener. The root fragment is notified separately, and is skipped when it is
                // that same fragment so it is not called twice.
                Fragment channelFilter = fragmentManager.findFragmentById(R.id.base_content_frame);
                if (channelFilter instanceof FavoriteListEditFragment.OnListSavedListener) {
                    ((FavoriteListEditFragment.OnListSavedListener) channelFilter).onListSaved(list);
                }
                FavoriteSelectionFragment selection = getSelectionFragment();
                if (selection != null && selection != channelFilter) {
                    selection.onListSaved(list);
                }
            } else if (list != null && resultCode == 2) {
                removeList(list.getListID());
            }
        } else if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStackImmediate();
        } else {
            finishWithResult(null);
        }
    }


    // FavoriteSelectionListener

    @Override
    public void onChannelSelected(Channel channel) {
        finishWithResult(channel != null ? channel.getChannelId() : null);
    }

    @Override
    public void showChannelLists(long listId, ArrayList<FavoriteChannelList> lists) {
        if (lists != null) {
            favoriteLists = lists;
        }
        // Builds the step from the current favoriteLists, so a null lists argument keeps the
        // existing copy.
        showStep(ChannelFilterFragment.newInstance(listId, favoriteLists, trackingType));
    }

    @Override
    public void showLanguageFilter(Set<String> selectedLanguages, Set<String> allLanguages) {
        showStep(LanguageFilterFragment.newInstance(selectedLanguages, allLanguages, trackingType));
    }

    // AddListListener

    @Override
    public void onAddListRequested() {
        showStep(FavoriteListEditFragment.newInstance(null, favoriteLists, true));
    }

    /**
     * Every step is added to the back stack, so back returns to the previous step; the push_left
     * animations play on entry and push_right on pop.
     */
    private void showStep(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out, R.anim.push_right_in, R.anim.push_right_out)
                .replace(R.id.base_content_frame, fragment)
                .addToBackStack(null)
                .commit();
    }

    private FavoriteSelectionFragment getSelectionFragment() {
        return (FavoriteSelectionFragment) getSupportFragmentManager().findFragmentByTag(TAG_SELECTION);
    }

    /**
     * Removing by id and then appending moves an edited list to the end. For ids [3, 5, 7], saving
     * list 5 gives [3, 7, 5]; a list whose id matches none is simply appended.
     */
    private void replaceList(FavoriteChannelList list) {
        removeList(list.getListID());
        favoriteLists.add(list);
    }

    /**
     * Drops every entry with the id, not just the first. Using iterator.remove avoids
     * ConcurrentModificationException.
     */
    private void removeList(long listId) {
        Iterator<FavoriteChannelList> iterator = favoriteLists.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getListID() == listId) {
                iterator.remove();
            }
        }
    }

    /**
     * The result is always RESULT_OK, even after back without a choice. Callers tell the cases
     * apart by whether EXTRA_SELECTED_CHANNEL_ID is present, and the lists are always included.
     */
    private void finishWithResult(String channelId) {
        Intent data = new Intent();
        if (channelId != null) {
            data.putExtra(EXTRA_SELECTED_CHANNEL_ID, channelId);
        }
        data.putParcelableArrayListExtra(EXTRA_MODIFIED_FAVCHANNEL_LIST, favoriteLists);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
