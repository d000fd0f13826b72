package ch.sunrise.sunrisetv.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.FavoriteSelectionActivity;
import ch.sunrise.sunrisetv.data.remote.cellular.CellularChannelRepository;
import ch.sunrise.sunrisetv.util.CatchupHelper;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.FavoriteChannelList;
import ch.sunrise.sunrisetv.prefs.CrashReporter;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.Trackable;
import ch.sunrise.sunrisetv.storage.FavoriteListManager;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

import rx.schedulers.Schedulers;

/**
 * Common methods for fragments that show content related to favorite channel lists
 */
public abstract class BaseFavoriteFragment extends BaseContentFragment implements View.OnClickListener, Trackable {

    /**
     * Must be set before onActivityCreated, because loadFavoriteLists dereferences it there.
     */
    CellularChannelRepository channelRepository;

    protected View epgNowButton;
    protected View epg20Or15Button;
    /**
     * Keyed by list id. Key -1 holds the all-channels list built in loadFavoriteLists and is the
     * fallback id used when a stored id is unknown.
     */
    protected LongSparseArray<FavoriteChannelList> favoriteLists;
    protected FavoriteChannelList selectedList;

    private Toolbar toolbar;
    private Subscription loadSubscription;
    /**
     * Set when selectFavoriteList cannot refresh right away; onResume consumes it.
     */
    private boolean pendingRefresh = false;

    /**
     * Called by {@link BaseFavoriteFragment#selectFavoriteList(long)} and on resume, this method
     * is there to tell the dependent classes, that they are required to refresh their content.
     */
    protected abstract void refreshContent();

    /**
     * Called by {@link BaseFavoriteFragment#setToolbarTitle(String)}, this method provides the
     * title text that has to be set in the toolbar.
     * @return The string as a title text
     */
    protected abstract String getTitleText();

    @Override
    protected void onLoadSuccess(ResponseBase data) {
        // Just ignore
    }

    /**
     * Called by {@link BaseFavoriteFragment#onActivityResult(int, int, Intent)}, this method must
     * define how to handle a channel selected inside the fav list switch view.
     * @param channelId The channel id that is selected
     */
    protected abstract void onChannelSelected(String channelId);

    /**
     * Is called by {@link BaseFavoriteFragment#selectFavoriteList(long)} when the selected list
     * changed, it is there to tell dependent classes to refresh their currently loaded channel
     * lists
     */
    protected abstract void refreshChannelList();

    /**
     * Marks the EPG time buttons as selected: 1 selects the 20:15 button, any other value except
     * -1 selects the now button.
     * @param errorCode The status value or -1 to select none
     */
    protected void setSelectedIndex(int errorCode) {
        boolean now = false;
        boolean epg20 = false;
        // Example: -1 leaves both buttons unselected, 1 selects only the 20:15 button, and 0 or
        // any other value selects only the now button.
        if (errorCode != -1) {
            now = true;
            if (errorCode == 1) {
                now = false;
                epg20 = true;
            }
        }

        if (epgNowButton != null) {
            epgNowButton.setSelected(now);
        }
        if (epg20Or15Button != null) {
            epg20Or15Button.setSelected(epg20);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The hosting activity must contain R.id.toolbar with a R.id.toolbar_title_tv child,
        // otherwise the lookups below throw a NullPointerException.
        loadFavoriteLists();
        toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        View resultTv = toolbar.findViewById(R.id.toolbar_title_tv);
        resultTv.setOnClickListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {

                // Request code 1 carries the chosen channel in the "channel_id" extra.
                case 1:
                    if (data != null) {
                        onChannelSelected(data.getStringExtra("channel_id"));
                    }
                    break;

                // Matches the request code used by onClick when opening FavoriteSelectionActivity.
                case 45:
                    if (data != null) {
                        String channelId =
                                data.getStringExtra("ch.sunrise.sunrisetv.SELECTED_CHANNEL_ID");
                        List<FavoriteChannelList> arrayList = data.getParcelableArrayListExtra(
                            "ch.sunrise.sunrisetv.MODIFIED_FAVCHANNEL_LIST");

                        // A missing or empty list keeps the current map instead of wiping it.
                        if (arrayList != null && !arrayList.isEmpty()) {
                            favoriteLists = CatchupHelper.toFavoriteListMap(arrayList);
                        }

                        if (channelId != null) {
                            onChannelSelected(channelId);
                        }

                    }
                    // Runs even without result data. The stored id is re-read, and an id not in
                    // the map falls back to -1.
                    long listId = Prefs.requireInstance().getSelectedFavChannelListId();
                    selectFavoriteList(listId);
                    break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.toolbar_title_tv:
                long listId = -1;
                ArrayList<FavoriteChannelList> favoriteDataList = new ArrayList<>();
                // LongSparseArray iterates in ascending key order, so the -1 all-channels list
                // comes first when present.
                for (int i = 0; i < favoriteLists.size(); i++) {
                    FavoriteChannelList list = favoriteLists.get(favoriteLists.keyAt(i));
                    favoriteDataList.add(list);
                }

                // Before the first load selects a list, a title click does nothing.
                if (selectedList != null) {
                    listId = selectedList.getListID();
                    Intent intent = new Intent(getContext(), FavoriteSelectionActivity.class);
                    intent.putParcelableArrayListExtra("ch.sunrise.sunrisetv.FAVORITE_CHANNEL_LISTS",
                            favoriteDataList);
                    intent.putExtra("ch.sunrise.sunrisetv.SELECTED_CHANNEL_LIST_ID", listId);
                    intent.putExtra("ch.sunrise.sunrisetv.TRACKING_TV_TYPE", getTrackablePageName());
                    // 45 must stay equal to the case handled in onActivityResult.
                    startActivityForResult(intent, 45);
                }
                break;
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        favoriteLists = new LongSparseArray<>();
    }

    @Override
    public void onDetach() {
        // Cancels an in-flight load so its callbacks, which use getActivity() and
        // progressListener, do not run on a detached fragment.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
        setToolbarTitle(getTitleText());
        // The flag is cleared after refreshing, so a deferred refresh runs once per selection.
        if (pendingRefresh) {
            refreshContent();
            pendingRefresh = false;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        epgNowButton = view.findViewById(R.id.btn_epg_now);
        epg20Or15Button = view.findViewById(R.id.btn_epg_20_15);
    }

    /**
     * Invokes loading of the favorite lists
     */
    protected void loadFavoriteLists() {
        // Paired with hideContent in the subscriber created by createListsObserver, on both
        // success and error.
        progressListener.showContent();

        Observable<List<Channel>> observable = channelRepository.getChannels();

        // Only one load runs at a time through this path, so two chains do not both fill
        // favoriteLists.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }

        loadSubscription = observable
                .flatMap(channels -> {
                    FavoriteChannelList allChannelsList =
                            FavoriteChannelList.createFavoriteListFromChannelList(channels,
                                    getString(R.string.livetv_fast_access_all_channels));

                    // Uses -1 because that key is the fallback in selectFavoriteList and the reset
                    // value in FavoriteListFilter.
                    favoriteLists.put(-1L, allChannelsList);

                    // Channels must be loaded into the application before the favorite lists are
                    // requested, which is why the chain is flatMapped in this order. Everything up
                    // to observeOn runs on the io scheduler.
                    return ((SunriseTvApplication) getActivity()
                            .getApplication()).loadChannels(channels);
                })
                .flatMap(channelsLoaded -> channelRepository.getFavoriteChannelLists())
                .map(new FavoriteListFilter(getContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createListsObserver());
    }

    /**
     * Place to call to select a favorite list by a provided list ID
     * @param listId The list id to select
     */
    private void selectFavoriteList(long listId) {
        boolean validListId = (favoriteLists.get(listId) != null);
        long selectedListId = -1;

        if (selectedList != null) {
            selectedListId = selectedList.getListID();
        }
        // An unknown id falls back to the all-channels list. If -1 is missing too, selectedList
        // becomes null.
        if (!validListId) {
            listId = -1L;
        }

        // Example: with list 7 selected and an unknown id 12 requested, listId becomes -1, so the
        // list counts as changed.
        boolean listHasChanged = selectedList == null || selectedListId != listId;

        if (listHasChanged) {
            selectedList = favoriteLists.get(listId);
            setToolbarTitle(getTitleText());
            refreshChannelList();
        }

        // Only TvGuideFragment and EpgFragment refresh immediately, and only while added. Every
        // other case defers to the next onResume. refreshContent is requested even when the list
        // did not change.
        if (!isAdded() || (!(this instanceof TvGuideFragment) && !(this instanceof EpgFragment))) {
            pendingRefresh = true;
        } else {
            refreshContent();
        }
    }

    /**
     * Creates the subscriber that stores the loaded lists and selects the saved list, or shows
     * an error when loading failed
     */
    private Subscriber<List<FavoriteChannelList>> createListsObserver() {
        return new Subscriber<List<FavoriteChannelList>>() {

            @Override
            public void onCompleted() {
                // Ignore
            }

            @Override
            public void onError(Throwable e) {
                progressListener.hideContent();
                showGeneralError();
                CrashReporter.logNonFatal(getClass().getName(), e);
            }

            @Override
            public void onNext(List<FavoriteChannelList> filteredData) {
                progressListener.hideContent();

                // Entries are added or replaced by id. Keys absent from filteredData stay in the
                // map.
                for (FavoriteChannelList list : filteredData) {
                    favoriteLists.put(list.getListID(), list);
                }

                // Read after FavoriteListFilter, which may have reset the stored id to -1.
                long listId = Prefs.requireInstance().getSelectedFavChannelListId();
                selectFavoriteList(listId);
            }
        };
    }

    /**
     * Like {@link BaseFavoriteFragment#loadFavoriteLists()}, but only requests the favorite
     * channel lists without loading the channels first.
     */
    protected void reloadFavoriteLists() {
        // Uses the same subscriber as loadFavoriteLists, so results are merged and selected the
        // same way.
        channelRepository
                .getFavoriteChannelLists()
                .map(new FavoriteListFilter(getContext()))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createListsObserver());
    }

    /**
     * Sets the toolbar title, hiding it when the text is empty
     * @param text The title string to set
     */
    protected final void setToolbarTitle(String text) {
        if (toolbar != null) {
            TextView resultTv = (TextView) toolbar.findViewById(R.id.toolbar_title_tv);
            if (resultTv != null) {
                resultTv.setText(text);
                // INVISIBLE rather than GONE, so the title keeps its layout space.
                resultTv.setVisibility(TextUtils.isEmpty(text) ? View.INVISIBLE : View.VISIBLE);
            }
        }
    }

    /**
     * Filter class that is being responsible to sync the current selected list and the loaded
     * lists.
     */
    private static class FavoriteListFilter implements Func1<List<FavoriteChannelList>,
            List<FavoriteChannelList>> {

        /**
         * Used for FavoriteListFilter syncing. The filter runs on the io scheduler, not the main
         * thread.
         */
        private Context context;

        FavoriteListFilter(Context context) {
            this.context = context;
        }

        /**
         * Resets the selected list id to -1 when the lists are empty or don't contain the
         * selected list anymore, then syncs the lists
         * @param favoriteChannelLists The list of channel lists
         * @return The same list of channel lists as parameter is returned
         */
        public List<FavoriteChannelList> ensureSelectedList(
                List<FavoriteChannelList> favoriteChannelLists) {

            long channelID = Prefs.requireInstance().getSelectedFavChannelListId();
            boolean found = false;

            for (int i = 0; i < favoriteChannelLists.size() && !found; i++) {
                if (favoriteChannelLists.get(i).getListID() == channelID) {
                    found = true;
                }
            }
            // An empty input always resets, since nothing can be found in it.
            if (favoriteChannelLists.size() == 0 || !found) {
                long listId;
                listId = -1;
                // Persisting -1 makes the following onNext select the all-channels list.
                Prefs.requireInstance().setSelectedFavChannelListId(listId);
            }
            // Syncs the full received list after any reset of the stored id.
            FavoriteListManager.syncFavoriteLists(context, favoriteChannelLists);

            return favoriteChannelLists;
        }

        @Override
        public List<FavoriteChannelList> call(List<FavoriteChannelList> channelLists) {
            // Nothing is removed. The input is returned unchanged, and only the stored id and
            // synced lists are affected.
            ensureSelectedList(channelLists);
            return channelLists;
        }
    }
}
