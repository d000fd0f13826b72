/*
 * Shows a checkable list of favorite channel lists passed in through the arguments, with a footer
 * row that asks the host to add a new list. onCreate turns the argument list into a map keyed by
 * list id, and onCreateView builds the adapter from that map and checks the row of the selected
 * id. When a list is saved, onListSaved merges it into the map and writes the merged list back
 * into the arguments, so a recreated fragment starts from it. It refreshes the adapter only while
 * the fragment is visible. The host receives add requests only if it implements AddListListener,
 * and only between attach and detach.
 */
package ch.sunrise.sunrisetv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.adapters.ChannelFilterAdapter;
import ch.sunrise.sunrisetv.fragments.settings.FavoriteListEditFragment;
import ch.sunrise.sunrisetv.model.FavoriteChannelList;
import ch.sunrise.sunrisetv.prefs.Trackable;
import ch.sunrise.sunrisetv.util.CatchupHelper;

import java.util.ArrayList;

public class ChannelFilterFragment extends Fragment implements
        Trackable, FavoriteListEditFragment.OnListSavedListener {

    private ListView channelListView;
    /**
     * Keyed by list id, so saving a list whose id is already present replaces it instead of adding
     * a second row; stays null if the arguments carry no list.
     */
    private LongSparseArray<FavoriteChannelList> availableChannelLists;
    private ChannelFilterAdapter adapter;
    /**
     * Id of the list to check; refreshChannelLists sets it to -1 once the adapter no longer has
     * that id.
     */
    private long selectedChannelListId;
    private String pageName;
    private AddListListener addListListener;

    /**
     * Everything goes into the arguments so the framework can rebuild the fragment with the same
     * values after a restore.
     */
    public static ChannelFilterFragment newInstance(long selectedChannelListId,
                                                    ArrayList<FavoriteChannelList> availableChannelLists,
                                                    String pageName) {
        ChannelFilterFragment channelFilterFragment = new ChannelFilterFragment();
        Bundle args = new Bundle();
        args.putLong("ch.sunrise.sunrisetv.SELECTED_CHANNEL_LIST_ID", selectedChannelListId);
        args.putParcelableArrayList("ch.sunrise.sunrisetv.AVAILABLE_FAV_CHANNEL_LISTS",
                availableChannelLists);
        args.putString("ch.sunrise.sunrisetv.PAGE_NAME", pageName);
        channelFilterFragment.setArguments(args);
        return channelFilterFragment;
    }

    /**
     * Kept empty because the framework recreates fragments through this constructor; all state
     * comes from the arguments.
     */
    public ChannelFilterFragment() {
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((SunriseTvApplication) getActivity().getApplication()).getAnalytics()
                .trackScreen(getTrackablePageName());
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is optional; without one, footer clicks do nothing.
        if (context instanceof AddListListener) {
            addListListener = (AddListListener) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            ArrayList<FavoriteChannelList> availableLists =
                    getArguments().getParcelableArrayList("ch.sunrise.sunrisetv.AVAILABLE_FAV_CHANNEL_LISTS");
            if (availableLists != null) {
                availableChannelLists = CatchupHelper.toFavoriteListMap(availableLists);
            }
            selectedChannelListId = getArguments().getLong("ch.sunrise.sunrisetv.SELECTED_CHANNEL_LIST_ID");
            // The empty default keeps getTrackablePageName from returning null when the key is
            // absent.
            pageName = getArguments().getString("ch.sunrise.sunrisetv.PAGE_NAME", "");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_channel_filter, container, false);
        channelListView = v.findViewById(R.id.channel_filter_channel_lv);
        adapter = new ChannelFilterAdapter(getContext(), CatchupHelper.toList(availableChannelLists));
        // The footer is added before setAdapter, as older ListView versions require, and sits
        // after all items, so item positions start at 0 just as in the adapter.
        channelListView.addFooterView(createFooterView(inflater));
        channelListView.setAdapter(adapter);
        channelListView.setItemChecked(adapter.getPositionForId(selectedChannelListId), true);
        return v;
    }

    @Override
    public void onDetach() {
        // Cleared so a footer click after detach cannot call into the departed host.
        addListListener = null;
        super.onDetach();
    }

    @Override
    public void onListSaved(FavoriteChannelList list) {
        availableChannelLists.put(list.getListID(), list);
        // Keeps the arguments in step with the map, so after the fragment is recreated, onCreate
        // rebuilds the map with the saved list included.
        getArguments().putParcelableArrayList("ch.sunrise.sunrisetv.AVAILABLE_FAV_CHANNEL_LISTS",
                CatchupHelper.toList(availableChannelLists));
        if (isVisible()) {
            // just update if that's visible. Otherwise onCreate will update it.
            refreshChannelLists(availableChannelLists);
        }
    }

    /**
     * Returns currently selected FavoriteChannelList.
     *
     * @return selected FavoriteChannelList, null if none selected.
     */
    public FavoriteChannelList getSelectedChannelList() {
        // This is -1 when nothing is checked; since there is no header, positions 0 to n-1 map
        // straight to the adapter's items.
        int selectedPosition = channelListView.getCheckedItemPosition();
        if (selectedPosition > -1) {
            // getAdapter returns the ListView's wrapper around the footer, whose getItem resolves
            // the position.
            return (FavoriteChannelList) channelListView.getAdapter().getItem(selectedPosition);
        }

        return null;
    }

    @Override
    public String getTrackablePageName() {
        return pageName;
    }

    public interface ChannelListSelectedListener {
        void onChannelListSelected(long selectedListId);
    }

    public interface AddListListener {
        void onAddListRequested();
    }

    private void refreshChannelLists(LongSparseArray<FavoriteChannelList> newAvailableChannelLists) {
        adapter.setChannelLists(CatchupHelper.toList(newAvailableChannelLists));
        if (adapter.getPositionForId(selectedChannelListId) == -1) { // selected list has been removed
            // For example, if selected id 7 was removed, the adapter reports -1 for it, the id
            // becomes -1, and the next line checks using that id.
            this.selectedChannelListId = -1L;
        }
        channelListView.setItemChecked(adapter.getPositionForId(selectedChannelListId), true);
    }

    private View createFooterView(LayoutInflater inflater) {
        // Inflated against the ListView with attach false so it gets list layout params;
        // addFooterView attaches it.
        View addListFooterView = inflater.inflate(R.layout.item_favorite_channel_list_settings,
                channelListView, false);
        TextView listTitle = addListFooterView.findViewById(
                R.id.item_fav_channel_list_settings_title);
        listTitle.setText(getString(R.string.favorites_add_new));
        // INVISIBLE rather than GONE keeps the arrow's space, so the title lines up with the other
        // rows.
        addListFooterView.findViewById(R.id.item_fav_channel_list_settings_arrow)
                .setVisibility(View.INVISIBLE);
        addListFooterView.setOnClickListener(v -> {
            if (addListListener != null) {
                addListListener.onAddListRequested();
            }
        });
        return addListFooterView;
    }
}
