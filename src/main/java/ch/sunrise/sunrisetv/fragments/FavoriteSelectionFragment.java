/*
 * Shows the channels of one favourite list as a grid of logos under a header that holds the list
 * name, a language summary and an OTT filter switch. The grid shows listChannels, the chosen
 * list's channels, filtered by ChannelListBuilder with the OTT flag and the language set into
 * displayedChannels. Header clicks ask the optional FavoriteSelectionListener host to open the
 * list chooser or language filter, and the choices come back through onChannelListSelected and
 * onLanguagesSelected. The OTT switch state is stored in Prefs, and refreshChannels brings the
 * switch back in line with Prefs before filtering.
 */
package ch.sunrise.sunrisetv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LongSparseArray;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.adapters.ChannelLogoAdapter2;
import ch.sunrise.sunrisetv.fragments.settings.FavoriteListEditFragment;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.FavoriteChannelList;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.ChannelListBuilder;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.TvContentHelper;
import ch.sunrise.sunrisetv.prefs.Trackable;
import ch.sunrise.sunrisetv.util.CatchupHelper;
import ch.sunrise.sunrisetv.views.HeaderGridView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FavoriteSelectionFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, View.OnClickListener, LanguageFilterFragment.LanguageSelectionListener,
        FavoriteListEditFragment.OnListSavedListener, ChannelFilterFragment.ChannelListSelectedListener, AdapterView.OnItemClickListener, Trackable {

    /**
     * Argument keys; the list array is also rewritten in onListSaved.
     */
    private static final String KEY_FAVORITE_LIST_ARRAY = "ch.sunrise.sunrisetv.FAVORITE_CHANNEL_LISTS";
    private static final String KEY_SELECTED_CHANNEL_LIST_ID = "ch.sunrise.sunrisetv.SELECTED_CHANNEL_LIST_ID";
    private static final String KEY_TRACKING_TYPE = "ch.sunrise.sunrisetv.TRACKING_TV_TYPE";

    private TextView channelNameText;
    private TextView languageText;
    private CompoundButton ottSwitch;
    private HeaderGridView channelGrid;

    /**
     * Favourite lists keyed by list id, built from the arguments in onCreate.
     */
    private LongSparseArray<FavoriteChannelList> favoriteLists;

    private FavoriteSelectionListener listener;

    /**
     * Id of the list shown; a lookup miss gives null, which each caller handles.
     */
    private long selectedListId;
    private boolean ottEnabled;
    private String trackingType;

    /**
     * Per-channel OTT availability taken from the application; a missing id counts as unavailable.
     */
    private Map<String, Boolean> channelSelection;
    /**
     * Language codes for the filter; an empty set means all languages.
     */
    private final Set<String> selectedLanguages = new HashSet<>();
    /**
     * The list instance given to the adapter in onActivityCreated; it is cleared and refilled in
     * place, then the adapter is told to refresh.
     */
    private final List<Channel> displayedChannels = new ArrayList<>();
    /**
     * Every channel of the selected list before any filter is applied.
     */
    private final List<Channel> listChannels = new ArrayList<>();

    /**
     * The OTT flag and languages are not passed in; they are read from Prefs.
     */
    public static FavoriteSelectionFragment newInstance(ArrayList<FavoriteChannelList> favoriteChannelLists, long listId, String trackingType) {
        FavoriteSelectionFragment fragment = new FavoriteSelectionFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelableArrayList(KEY_FAVORITE_LIST_ARRAY, favoriteChannelLists);
        arguments.putLong(KEY_SELECTED_CHANNEL_LIST_ID, listId);
        arguments.putString(KEY_TRACKING_TYPE, trackingType);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Returns at most three formatted names; because the set is a HashSet, which three appear when
     * more are selected is not fixed.
     */
    private List<String> selectedLanguageNames() {
        List<String> names = new ArrayList<>();

        for (String language : selectedLanguages) {
            names.add(TvContentHelper.formatLanguageName(language));
            if (names.size() == 3) {
                break;
            }
        }

        return names;
    }

    /**
     * With five languages selected, three names are joined and the overflow is 2, so the plural
     * string gets the joined names and 2; with one to three, just the names are shown.
     */
    private void updateLanguageLabel() {
        List<String> displayedLanguageNames = selectedLanguageNames();
        String languages = TextUtils.join(", ", displayedLanguageNames);
        int overflow = selectedLanguages.size() - displayedLanguageNames.size();
        if (selectedLanguages.size() == 0) {
            languageText.setText(R.string.filter_all_languages);
        } else if (overflow > 0) {
            String label = getResources().getQuantityString(R.plurals.favorite_selection_language_filter_count_single, overflow, languages, overflow);
            languageText.setText(label);
        } else {
            languageText.setText(languages);
        }
    }

    /**
     * Runs on resume and after each filter change; a null list leaves the name empty while the
     * grid still reflects listChannels.
     */
    private void refreshChannels(FavoriteChannelList selectedList) {
        // Prefs wins over the switch, so a change stored while the view was away, such as a reset
        // from onChannelListSelected, reaches the switch here.
        if (Prefs.requireInstance().isOttChannelFilterSwitchActivated() != ottSwitch.isChecked()) {
            setOttEnabled(Prefs.requireInstance().isOttChannelFilterSwitchActivated());
        }

        displayedChannels.clear();
        displayedChannels.addAll(ChannelListBuilder.filterChannels(getActivity(), listChannels, ottEnabled, selectedLanguages));

        // A null list or null name both show an empty string.
        String listName = (null != selectedList) ? selectedList.getListName() : null;
        channelNameText.setText(null == listName ? "" : listName);
        updateLanguageLabel();

        ((HeaderGridView.HeaderAdapter) channelGrid.getAdapter()).refresh();
    }

    /**
     * The containsKey check comes first, so a missing id returns false instead of unboxing null.
     */
    private boolean isChannelSelected(String channelId) {
        return channelSelection.containsKey(channelId) && channelSelection.get(channelId);
    }

    /**
     * Stores the flag in the field and in Prefs, and updates the switch without triggering
     * onCheckedChanged.
     */
    private void setOttEnabled(boolean enable) {
        ottEnabled = enable;
        Prefs.requireInstance().setOttChannelFilterSwitchActivated(enable);
        // The listener is detached around setChecked; otherwise the change would log an analytics
        // event and refresh again.
        ottSwitch.setOnCheckedChangeListener(null);
        ottSwitch.setChecked(enable);
        ottSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Only the exact type "EPG_Settings" picks the EPG events; any other type logs the live TV
     * events.
     */
    private void trackOttFilter(boolean selected) {
        if (getActivity() != null) {
            AnalyticsTracker.TrackingEvent event;
            if (selected) {
                event = (trackingType.equals("EPG_Settings"))
                        ? AnalyticsTracker.TrackingEvent.EPG_OTT_FILTER_ACTIVATE
                        : AnalyticsTracker.TrackingEvent.LIVE_TV_OTT_FILTER_ACTIVATE;
            } else {
                event = (trackingType.equals("EPG_Settings"))
                        ? AnalyticsTracker.TrackingEvent.EPG_OTT_FILTER_DEACTIVATE
                        : AnalyticsTracker.TrackingEvent.LIVE_TV_OTT_FILTER_DEACTIVATE;
            }

            ((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackEvent(event);
        }
    }

    public long getSelectedListId() {
        return selectedListId;
    }

    /**
     * Returns the live set, not a copy, so changes by the caller affect this fragment's filter.
     */
    public Set<String> getSelectedLanguages() {
        return selectedLanguages;
    }

    public boolean isOttEnabled() {
        return ottEnabled;
    }

    // callbacks

    @Override
    public String getTrackablePageName() {
        return trackingType;
    }

    /**
     * Runs after onCreateView, so the header views and the grid already exist.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SunriseTvApplication application = ((SunriseTvApplication) getActivity().getApplication());
        application.getAnalytics().trackScreen(getTrackablePageName());

        listChannels.clear();
        displayedChannels.clear();

        // Availability is fixed here for the life of this fragment instance.
        channelSelection = application.getOttAvailability();
        ottEnabled = Prefs.requireInstance().isOttChannelFilterSwitchActivated();

        // If the id is not in the map, nothing is added and the grid starts empty.
        FavoriteChannelList selectedList = favoriteLists.get(selectedListId);
        if (selectedList != null) {
            listChannels.addAll(application.getChannelsByIds(selectedList.getChannelIDs()));
            channelNameText.setText(selectedList.getListName());
            displayedChannels.addAll(ChannelListBuilder.filterChannels(getActivity(), listChannels, ottEnabled, selectedLanguages));
        }

        // Logo size is read from resources and passed to the adapter.
        int itemSize = getResources().getDimensionPixelSize(R.dimen.channel_logo_item_size);
        ChannelLogoAdapter2 adapter = new ChannelLogoAdapter2(getActivity(), displayedChannels, itemSize);
        channelGrid.setAdapter(adapter);
    }

    /**
     * The host is optional; without it, header and grid clicks do nothing.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (getActivity() instanceof FavoriteSelectionListener) {
            listener = (FavoriteSelectionListener) getActivity();
        }
    }

    /**
     * The user toggle saves the flag, logs it, and filters the grid again.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ottEnabled = isChecked;
        Prefs.requireInstance().setOttChannelFilterSwitchActivated(isChecked);
        trackOttFilter(isChecked);
        refreshChannels(favoriteLists.get(selectedListId));
    }

    /**
     * Clicks come only from the two header rows registered in onCreateView.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.item_fav_selection_channels:
                if (listener != null) {
                    listener.showChannelLists(selectedListId, CatchupHelper.toList(favoriteLists));
                }
                break;

            case R.id.item_fav_selection_languages:
                // languages available in the selected list
                if (listener != null) {
                    // The language choices come from the whole selected list, limited to
                    // OTT-available channels while the OTT filter is on, so the selected-language
                    // filter does not narrow them.
                    Set<String> languages = collectLanguages(favoriteLists.get(selectedListId), ottEnabled);
                    listener.showLanguageFilter(selectedLanguages, languages);
                }
                break;
        }
    }

    /**
     * The arguments must hold the tracking type, the list array and the selected id.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        trackingType = getArguments().getString(KEY_TRACKING_TYPE);
        // Rebuilt from the arguments each time, so updates written back in onListSaved survive
        // re-creation.
        favoriteLists = CatchupHelper.toFavoriteListMap(getArguments().getParcelableArrayList(KEY_FAVORITE_LIST_ARRAY));
        selectedListId = getArguments().getLong(KEY_SELECTED_CHANNEL_LIST_ID);

        // Initial languages come from Prefs, and later changes arrive only through
        // onLanguagesSelected.
        selectedLanguages.clear();
        selectedLanguages.addAll(Prefs.requireInstance().getSelectedLanguageChannelFilter());
    }

    /**
     * The header shares the grid with the channel logos and is added as its header view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite_selection_overview, container, false);

        channelGrid = (HeaderGridView) view.findViewById(R.id.favorite_selection_gridview);
        View channelHeader = inflater.inflate(R.layout.header_favorite_selection, channelGrid, false);

        channelHeader.findViewById(R.id.item_fav_selection_channels).setOnClickListener(this);
        channelHeader.findViewById(R.id.item_fav_selection_languages).setOnClickListener(this);

        channelNameText = (TextView) channelHeader.findViewById(R.id.favorite_selection_channels_tv);
        languageText = (TextView) channelHeader.findViewById(R.id.favorite_selection_languages_tv);
        ottSwitch = (CompoundButton) channelHeader.findViewById(R.id.favorite_selection_ott_switch);
        // Set before the listener is attached, so this initial value logs no event.
        ottSwitch.setChecked(Prefs.requireInstance().isOttChannelFilterSwitchActivated());
        ottSwitch.setOnCheckedChangeListener(this);

        // The header is added with null data and is not selectable, so a header click gives no
        // Channel to onItemClick.
        channelGrid.addHeaderView(channelHeader, null, false);
        channelGrid.setOnItemClickListener(this);

        updateLanguageLabel();

        return view;
    }

    @Override
    public void onDetach() {
        listener = null;
        super.onDetach();
    }

    /**
     * Positions whose item is not a Channel, such as the header, are ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Channel) {
            if (listener != null) {
                listener.onChannelSelected((Channel) item);
            }
        }
    }

    /**
     * Rebuilds the grid each time it becomes visible, including changes stored while paused.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshChannels(favoriteLists.get(selectedListId));
    }

    /**
     * A null set clears the filter, the same as an empty one, meaning all languages.
     */
    @Override
    public void onLanguagesSelected(Set<String> languages) {
        selectedLanguages.clear();

        if (languages != null) {
            selectedLanguages.addAll(languages);
        }

        // When not resumed, only the set changes, and onResume applies it.
        if (isResumed()) {
            refreshChannels(favoriteLists.get(selectedListId));
        }
    }

    /**
     * Adds or replaces by list id, then writes the full map back into the arguments.
     */
    @Override
    public void onListSaved(FavoriteChannelList list) {
        favoriteLists.put(list.getListID(), list);
        getArguments().putParcelableArrayList(KEY_FAVORITE_LIST_ARRAY, CatchupHelper.toList(favoriteLists));
    }

    /**
     * Ignores ids not in the map; otherwise it switches lists and resets both filters.
     */
    @Override
    public void onChannelListSelected(long listId) {
        FavoriteChannelList list = favoriteLists.get(listId);
        if (list != null) {
            selectedListId = listId;
            listChannels.clear();
            listChannels.addAll(((SunriseTvApplication) getActivity().getApplication()).getChannelsByIds(list.getChannelIDs()));

            // Only Prefs is set here; refreshChannels sees that the switch no longer matches and
            // turns it off.
            selectedLanguages.clear();
            Prefs.requireInstance().setOttChannelFilterSwitchActivated(false);

            // A paused fragment applies the change in onResume through the same refresh path.
            if (isResumed()) {
                refreshChannels(favoriteLists.get(selectedListId));
            }
        }
    }

    /**
     * With ottOnly set, only channels marked available in channelSelection are counted; unknown
     * ids and a null list add nothing.
     */
    private Set<String> collectLanguages(FavoriteChannelList list, boolean ottOnly) {
        Set<String> languages = new HashSet<>();
        if (list == null) {
            return languages;
        }
        SunriseTvApplication application = (SunriseTvApplication) getActivity().getApplication();

        for (String id : list.getChannelIDs()) {
            Channel channel = application.getChannelById(id);

            if ((channel != null) && (!ottOnly || isChannelSelected(id))) {
                languages.add(channel.getLanguage());
            }
        }

        return languages;
    }

    /**
     * Implemented by the host activity, which opens the list chooser and language filter and acts
     * on channel taps.
     */
    public interface FavoriteSelectionListener {

        void onChannelSelected(Channel channel);

        void showChannelLists(long listId, ArrayList<FavoriteChannelList> lists);

        void showLanguageFilter(Set<String> selectedLanguages, Set<String> allLanguages);
    }
}
