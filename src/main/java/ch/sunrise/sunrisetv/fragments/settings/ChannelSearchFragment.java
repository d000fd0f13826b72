/*
 * A dialog that loads the user's channel list, lets the user narrow it by a case-insensitive name
 * search, and hands the selected channels back to its target fragment. onCreate injects the
 * repository and reads preselected ids from the arguments. onStart starts the load when nothing is
 * cached, and the result fills the channels map that the adapter reads. Typing filters that map
 * into the adapter. Closing the dialog submits the adapter's selection through the target
 * fragment's onActivityResult and then dismisses.
 */
package ch.sunrise.sunrisetv.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.adapters.ChannelSelectionAdapter;
import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerRepository;
import ch.sunrise.sunrisetv.fragments.BlurDialogFragment;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.prefs.CrashReporter;
import ch.sunrise.sunrisetv.prefs.Trackable;
import ch.sunrise.sunrisetv.ui.DividerDecoration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Subscription;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import retrofit2.Response;

import rx.schedulers.Schedulers;

/**
 * Fragment that allows searching and selecting Channels by their name.
 */
public class ChannelSearchFragment extends BlurDialogFragment implements View.OnClickListener, Trackable {

    /**
     * Left package-private so the generated members injector can assign it; it is null until
     * onCreate runs inject(this).
     */
    NetStreamIdentityBrokerRepository repository;

    private ChannelSelectionAdapter adapter;
    /**
     * The one in-flight load; it is unsubscribed before a new load starts and when the view is
     * destroyed, so no late result touches views that are gone.
     */
    private Subscription subscription;
    /**
     * Filled in onCreate from the arguments and handed to the adapter so those channels start out
     * selected.
     */
    private final Set<String> preselectedIds = new HashSet<>();

    /**
     * Channels keyed by channel id, so a duplicate id in the response keeps only the last one; its
     * values view is what the adapter first shows and what every filter searches.
     */
    private final Map<String, Channel> channels = new HashMap<>();
    private RecyclerView recyclerView;
    private View noResultsView;
    private EditText searchField;

    private void loadChannels() {
        if (subscription != null) {
            subscription.unsubscribe();
        }

        // Fetches on the IO scheduler and delivers on the main thread, because onNext changes the
        // adapter and must run on the UI thread.
        subscription = repository.getUserChannelList()
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<List<Channel>>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load is only reported; the list stays as it was and no retry is
                        // made.
                        CrashReporter.logNonFatal(ChannelSearchFragment.class.getName(), e);
                    }

                    @Override
                    public void onNext(Response<List<Channel>> response) {
                        // A non-successful HTTP response is ignored, so channels stays empty and
                        // the next onStart tries again.
                        if (response.isSuccessful()) {
                            channels.clear();
                            for (Channel channel : response.body()) {
                                channels.put(channel.getChannelId(), channel);
                            }
                            adapter.setChannels(channels.values());
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
    }

    /**
     * Does nothing but dismiss when no channels are loaded; otherwise it maps each selected id
     * back to its Channel object.
     */
    private void submitSelection() {
        if (!channels.isEmpty()) {
            Intent intent = new Intent();
            Set<String> selectedIds = adapter.getSelectedIds();
            ArrayList<Channel> parcelable = new ArrayList<>();
            for (String id : selectedIds) {
                parcelable.add(channels.get(id));
            }

            // The extra holds Channel objects, not ids, in the iteration order of the adapter's
            // selected-id set.
            intent.putParcelableArrayListExtra("ch.sunrise.sunrisetv.KEY_SELECTED_CHANNEL_IDS", parcelable);
            // The result goes straight to the target fragment's onActivityResult, so a target must
            // have been set with setTargetFragment before showing the dialog.
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
        dismiss();
    }

    /**
     * A null list becomes empty, and the ids are copied into an ArrayList so the bundle gets a
     * Serializable value that later changes to the caller's list cannot affect.
     */
    public static ChannelSearchFragment newInstance(List<String> ids) {
        if (ids == null) {
            ids = new ArrayList<>();
        }
        Bundle args = new Bundle();
        args.putSerializable("ch.sunrise.sunrisetv.KEY_PRESELECTED_CHANNEL_IDS", new ArrayList<>(ids));

        ChannelSearchFragment fragment = new ChannelSearchFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void filterChannels(String query) {
        List<Channel> filteredChannels = matchChannels(channels.values(), query);

        // With no match the adapter keeps its last list, and only the no-results view is shown in
        // its place.
        if (filteredChannels.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            noResultsView.setVisibility(View.VISIBLE);
        } else {
            noResultsView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.setChannels(filteredChannels);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackScreen(getTrackablePageName());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.channel_search_close:
                submitSelection();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The repository must be injected here, before onStart can call loadChannels.
        SunriseTvApplication.getAppComponent().inject(this);

        // Cleared first so that running onCreate again does not pile up ids from an earlier run.
        preselectedIds.clear();
        if (getArguments() != null) {
            Serializable serializable = getArguments().getSerializable("ch.sunrise.sunrisetv.KEY_PRESELECTED_CHANNEL_IDS");
            // The instanceof check also covers missing arguments or a value of another type,
            // leaving no preselection.
            if (serializable instanceof Collection) {
                //noinspection unchecked
                preselectedIds.addAll((Collection<String>) serializable);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channel_search, container, false);
    }

    @Override
    public void onDestroyView() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Loads only while nothing is cached, so restarting the dialog reuses the channels it
        // already has.
        if (channels.isEmpty()) {
            loadChannels();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.channel_search_close).setOnClickListener(this);

        searchField = ((EditText) view.findViewById(R.id.channel_search_et));
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filterChannels(s.toString());
            }
        });

        // Clearing the text fires afterTextChanged with an empty query; contains("") is true for
        // every name, so all channels that have a name come back.
        view.findViewById(R.id.channel_search_clear_btn).setOnClickListener(view1 -> searchField.setText(""));

        // The adapter starts on the live values view of channels, which is empty until the load
        // completes.
        adapter = new ChannelSelectionAdapter(getContext(), preselectedIds, channels.values());

        recyclerView = (RecyclerView) view.findViewById(R.id.channel_search_recycler);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerDecoration(getContext(), R.drawable.divider_line_horizontal));

        noResultsView = view.findViewById(R.id.channel_search_no_results);
    }

    private ArrayList<Channel> matchChannels(Collection<Channel> channels, String query) {
        ArrayList<Channel> newChannels = new ArrayList<>();
        for (Channel channel : channels) {
            // Channels that are null or have no name never match. Both sides are lowercased, so
            // the query "srf" matches the name "SRF 1".
            if (channel != null && !TextUtils.isEmpty(channel.getName()) && channel.getName().toLowerCase().contains(query.toLowerCase())) {
                newChannels.add(channel);
            }
        }
        return newChannels;
    }

    @Override
    public String getTrackablePageName() {
        return "Settings_FavouriteList_Management_Add_Channel_Overlay";
    }
}
