/*
 * Shows all of the user's favourite channel lists, and a final "add" entry, in a RecyclerView
 * filled from the injected repository. The lists are loaded again every time the fragment starts.
 * The add entry stays disabled until a load returns and is refused once the preference limit is
 * reached. Choosing a list or the add entry opens FavoriteListEditFragment with the chosen list
 * (null for a new one) and every loaded list. On tablets the parent fragment handles that choice;
 * otherwise this fragment replaces the main content frame and adds a back-stack entry.
 */
package ch.sunrise.sunrisetv.fragments.settings;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.adapters.FavoriteChannelListsSettingsAdapter;
import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerRepository;
import ch.sunrise.sunrisetv.fragments.BaseContentFragment;
import ch.sunrise.sunrisetv.fragments.SimpleDialogFragment;
import ch.sunrise.sunrisetv.model.FavoriteChannelList;
import ch.sunrise.sunrisetv.prefs.CrashReporter;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.Trackable;
import ch.sunrise.sunrisetv.ui.DividerDecoration;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;

import rx.schedulers.Schedulers;

public class FavoriteListsOverviewFragment extends BaseContentFragment implements FavoriteChannelListsSettingsAdapter.FavoriteChannelListSettingsListener, Trackable {

    public interface OnFavoriteListSelectedListener {
        void onFavoriteListSelected(FavoriteChannelList selectedList, ArrayList<FavoriteChannelList> favoriteLists);
    }

    /**
     * Final, so the same object is passed to the adapter and the edit screen. Each successful load
     * replaces its contents.
     */
    private final ArrayList<FavoriteChannelList> favoriteLists = new ArrayList<>();

    private FavoriteChannelListsSettingsAdapter overviewAdapter;

    /**
     * The current load request. It is unsubscribed before a new load starts and when the view is
     * destroyed.
     */
    private rx.Subscription subscription;

    /**
     * Set only on tablets, in onAttach; on phones it stays null and openEditScreen uses a fragment
     * transaction instead.
     */
    private OnFavoriteListSelectedListener listener;

    NetStreamIdentityBrokerRepository repository;

    public static FavoriteListsOverviewFragment newInstance() {
        Bundle arguments = new Bundle();
        FavoriteListsOverviewFragment fragment = new FavoriteListsOverviewFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Requests the lists on the io scheduler and handles the results on the main thread. Calls
     * from onCreate's task and from onStart can overlap; only the latest subscription stays
     * active.
     */
    private void loadFavoriteLists() {
        if(subscription != null) {
            subscription.unsubscribe();
        }
        // The add entry is disabled while loading and is enabled again only after a non-null
        // result.
        overviewAdapter.setNewItemEnabled(false);
        overviewAdapter.notifyItemChanged(overviewAdapter.getItemCount());
        progressListener.showContent();
        subscription = repository.getFavoriteChannelLists()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber<List<FavoriteChannelList>>() {
                    @Override
                    public void onCompleted() {
                        progressListener.hideContent();
                    }

                    @Override
                    public void onError(Throwable e) {
                        progressListener.setLoading(true);
                        CrashReporter.logNonFatal(FavoriteListsOverviewFragment.class.getSimpleName(), e);
                        showGeneralError();
                    }

                    @Override
                    public void onNext(List<FavoriteChannelList> favoriteChannelLists) {
                        showContent();
                        // A null result keeps the previous contents and leaves the add entry
                        // disabled.
                        if (favoriteChannelLists != null) {
                            favoriteLists.clear();
                            favoriteLists.addAll(favoriteChannelLists);
                            overviewAdapter.setListItems(favoriteLists);
                            overviewAdapter.setNewItemEnabled(true);
                            overviewAdapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    @Override
    public void onAddNewClicked() {
        Prefs prefs = Prefs.requireInstance();
        int limit = prefs.getFavoriteChannelListLimit();
        // The adapter counts the "Add List" option as one of its items
        if(overviewAdapter.getItemCount() - 1 >= limit) {
            SimpleDialogFragment fragment = SimpleDialogFragment.createSimple
                    (getString(R.string.favorites_maximal_entries_reached, String.valueOf(limit)), R.string.global_ok_btn, 0);
            fragment.show(getFragmentManager(), "ch.sunrise.sunrisetv.DIALOG_MAX_ITEMS");
        } else {
            openEditScreen(null, favoriteLists);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackScreen(getTrackablePageName());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // On tablets the parent fragment must implement OnFavoriteListSelectedListener; otherwise
        // the cast fails and is rethrown with a message naming the parent.
        if(getResources().getBoolean(R.bool.is_tablet)) {
            try {
                this.listener = (OnFavoriteListSelectedListener) getParentFragment();
            } catch (ClassCastException e) {
                throw new ClassCastException(getParentFragment().toString()
                        + " must implement " + OnFavoriteListSelectedListener.class.getSimpleName());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SunriseTvApplication.getAppComponent().inject(this);
        // Queues a load through BaseContentFragment's task mechanism; onStart also loads, so the
        // lists are refreshed whenever the screen is shown again.
        addTask(new Runnable() { @Override public void run() { loadFavoriteLists(); } });
    }

    @Override
    public void onDestroyView() {
        // The view may be destroyed before the request finishes. Unsubscribing stops its results
        // from reaching the adapter.
        if(subscription != null)
            subscription.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void onListSelected(FavoriteChannelList list) {
        openEditScreen(list, favoriteLists);
    }

    @Override
    public void onStart() {
        super.onStart();
        loadFavoriteLists();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RecyclerView overviewRecycler = (RecyclerView) view.findViewById(R.id.favorites_overview_recycler);
        overviewAdapter = new FavoriteChannelListsSettingsAdapter(this);
        overviewRecycler.setAdapter(overviewAdapter);
        overviewRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        overviewRecycler.addItemDecoration(new DividerDecoration(getContext(), R.drawable.divider_line_horizontal));
    }

    private void openEditScreen(FavoriteChannelList channelList, ArrayList<FavoriteChannelList> favoriteLists) {
        FavoriteListEditFragment editFragment =
                FavoriteListEditFragment.newInstance(channelList, favoriteLists, false);
        // The parent receives the same arguments and builds its own screen; editFragment is then
        // left unused.
        if(isTablet && listener != null) {
            listener.onFavoriteListSelected(channelList, favoriteLists);
        } else {
            FragmentTransaction transaction =
                    getActivity().getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.push_left_in, R.anim.push_left_out,
                    R.anim.push_right_in, R.anim.push_right_out);
            // The back-stack entry lets Back return here, and onStart then reloads the lists with
            // any edits.
            transaction.addToBackStack(null);
            transaction.replace(R.id.base_content_frame, editFragment);
            transaction.commit();
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_lists_overview, container, false);
    }

    @Override
    protected void hideState(ResponseBase response) {
        // NO-OP
    }

    @Override
    protected void onLoadSuccess(ResponseBase response) {
        // NO-OP
    }

    @Override
    public String getTrackablePageName() {
        // The screen name sent to analytics from onActivityCreated.
        return "Settings_FavouriteList_Management_Overview";
    }
}
