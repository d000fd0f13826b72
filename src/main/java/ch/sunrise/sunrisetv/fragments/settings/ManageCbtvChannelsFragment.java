/*
 * Lets the user switch a "comeback" activation on or off per channel and save the changes in one
 * step. loadChannels fetches the user's channel list from the identity repository, keeps only
 * channels where activation is possible, and passes them to ChannelSettingsAdapter together with
 * the ids that are already active. Toggle callbacks from the adapter record pending changes in
 * selectedChannelIds, and the save button is enabled only while that set is non-empty.
 * saveSelection splits the pending ids into activate and deactivate requests, zips them, and shows
 * a success dialog or an error. The repository must be injected in onCreate before
 * onActivityCreated starts the load.
 */
package ch.sunrise.sunrisetv.fragments.settings;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.adapters.ChannelSettingsAdapter;
import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerRepository;
import ch.sunrise.sunrisetv.fragments.BaseContentFragment;
import ch.sunrise.sunrisetv.fragments.SimpleDialogFragment;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.prefs.CrashReporter;
import ch.sunrise.sunrisetv.prefs.Trackable;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import retrofit2.Response;

import rx.schedulers.Schedulers;

public class ManageCbtvChannelsFragment extends BaseContentFragment implements View.OnClickListener, ChannelSettingsAdapter.ChannelSelectionListener, BaseContentFragment.ReloadListener, Trackable {

    private static final String TAG = ManageCbtvChannelsFragment.class.getSimpleName();

    /**
     * Package-private so that ManageCbtvChannelsFragmentInjector, in the same package, can assign
     * it directly.
     */
    NetStreamIdentityBrokerRepository identityRepository;

    private ChannelSettingsAdapter channelAdapter;
    /**
     * Ids whose checked state the user has changed since the last load or save. A channel toggled
     * twice drops out again, so this holds only real pending changes.
     */
    private HashSet<String> selectedChannelIds = new HashSet<>();
    /**
     * Loaded channels after filtering. It is reused as the adapter's data and as the source for
     * select-all and save.
     */
    private ArrayList<Channel> channels = new ArrayList<>();

    private Subscription subscription;
    private View saveButton;

    /**
     * Any earlier load is unsubscribed first, so a reload never lets two responses write into
     * channels at the same time. The request runs on the io scheduler and its callbacks run on the
     * main thread.
     */
    private void loadChannels() {
        if (subscription != null) {
            subscription.unsubscribe();
        }

        progressListener.showContent();
        subscription = identityRepository.getUserChannelList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<List<Channel>>>() {

                    @Override
                    public void onNext(final Response<List<Channel>> response) {
                        if (response.isSuccessful()) {
                            List<Channel> responseChannels = response.body();
                            // Cleared before refilling because the same list instance is passed to
                            // the adapter and read by select-all and save.
                            channels.clear();

                            Set<String> activeChannelIds = new HashSet<>();
                            for (Channel channel : responseChannels) {
                                // Channels where activation is not possible are left out entirely.
                                // Among the kept ones, a positive activation-since value marks the
                                // channel as currently active, so the adapter shows it checked.
                                if (channel.isComeBackActivationPossible()) {
                                    channels.add(channel);
                                    if (channel.getComeBackActivationSince() > 0) {
                                        activeChannelIds.add(channel.getChannelId());
                                    }
                                }
                            }
                            channelAdapter.setChannels(channels, activeChannelIds);
                            showContent();
                        }
                        else {
                            showGeneralError();
                        }
                    }

                    @Override
                    public void onError(final Throwable e) {
                        showGeneralError();
                        progressListener.hideContent();
                        CrashReporter.logNonFatal(TAG, e);
                    }

                    @Override
                    public void onCompleted() {
                        progressListener.hideContent();
                    }
                });
    }

    public static ManageCbtvChannelsFragment newInstance() {
        return new ManageCbtvChannelsFragment();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadChannels();
        ((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackScreen(getTrackablePageName());
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.settings_manage_cbtv_save_tv:
                saveSelection();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SunriseTvApplication.getAppComponent().inject(this);
        // Injection happens here, before the adapter is created and before onActivityCreated calls
        // loadChannels, which needs identityRepository.
        channelAdapter = new ChannelSettingsAdapter(requireContext(), this);
        setReloadListener(this);
    }

    @Override
    public void onStop() {
        // Stops the channel load when the fragment stops, so its callbacks do not touch views
        // after that point.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onStop();
    }

    @Override
    protected View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_settings_manage_cbtv_channels, container, false);

        saveButton = root.findViewById(R.id.settings_manage_cbtv_save_tv);
        saveButton.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.settings_manage_cbtv_recycler_view);
        recyclerView.setAdapter(channelAdapter);
        // Item animations are turned off. The adapter is refreshed with setChannels and
        // notifyItemChanged during toggling.
        recyclerView.setItemAnimator(null);

        // On large tablets a two-column grid is used. On other screens a single-column list is
        // used.
        if (is10Inch) {
            GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

                @Override
                public int getSpanSize(final int i) {
                    // view type 1 spans both columns
                    int viewType = channelAdapter.getItemViewType(i);
                    // Rows of view type 1 take both spans, so they stretch across the full width
                    // of the two-column grid while other rows fill one column each.
                    if (viewType == 1) {
                        return 2;
                    }
                    else {
                        return 1;
                    }
                }
            });
            recyclerView.setLayoutManager(layoutManager);
        }
        else {
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        }
        return root;
    }

    @Override
    public void onChannelToggled(final String channelId, final boolean checked) {
        // Flips membership instead of following checked. Checking then unchecking the same channel
        // returns the set to its earlier state, and the save button turns off again.
        if (selectedChannelIds.contains(channelId)) {
            selectedChannelIds.remove(channelId);
        }
        else {
            selectedChannelIds.add(channelId);
        }
        // Only adapter position 0 is refreshed after a single toggle.
        channelAdapter.notifyItemChanged(0);
        saveButton.setEnabled(!selectedChannelIds.isEmpty());
    }

    @Override
    public void onSelectAllToggled(final boolean checked) {
        // Checking all marks every loaded channel in the adapter, and records as pending only
        // those that were not already selected. For example, with channels A, B, C, previously
        // selected {A} and pending {}, the result is adapter {A, B, C} and pending {B, C}.
        Set<String> previousSelectedIds = channelAdapter.getSelectedChannelIds();
        Set<String> selectedIds = new HashSet<>();
        if (checked) {
            selectedChannelIds.clear();
            for (Channel channel : channels) {
                String channelId = channel.getChannelId();
                selectedIds.add(channelId);
                if (!previousSelectedIds.contains(channelId)) {
                    selectedChannelIds.add(channelId);
                }
            }
            channelAdapter.setChannels(channels, selectedIds);
        }
        else {
            // Unchecking removes the pending ids from the previous selection and then clears the
            // pending set. Continuing the example: previous {A, B, C} minus pending {B, C} leaves
            // the adapter at {A} with nothing pending.
            selectedIds.addAll(previousSelectedIds);
            selectedIds.removeAll(selectedChannelIds);
            selectedChannelIds.clear();
            channelAdapter.setChannels(channels, selectedIds);
        }
        saveButton.setEnabled(!selectedChannelIds.isEmpty());
    }

    @Override
    public void onReload() {
        loadChannels();
    }

    private void saveSelection() {
        // Each pending channel is sorted by its current checked state in the adapter: checked goes
        // to activate, unchecked to deactivate. For example, pending {B, C} with B checked and C
        // unchecked gives activate [B] and deactivate [C].
        Set<String> channelIdsToActivate = channelAdapter.getSelectedChannelIds();

        List<Channel> channelsToActivate = new ArrayList<>();
        List<Channel> channelsToDeactivate = new ArrayList<>();
        if (channels != null) {
            for (Channel channel : channels) {
                if (selectedChannelIds.contains(channel.getChannelId())) {
                    if (channelIdsToActivate.contains(channel.getChannelId())) {
                        channelsToActivate.add(channel);
                    }
                    else {
                        channelsToDeactivate.add(channel);
                    }
                }
            }
        }
        // The pending set is cleared and the button disabled before the requests complete, so a
        // second tap cannot send the same changes again.
        selectedChannelIds.clear();

        saveButton.setEnabled(false);
        ArrayList requestList = new ArrayList<>();
        // A separate call is made for each direction, and only when that direction has channels.
        // This gives one or two observables, since the button is only enabled while changes are
        // pending.
        if (!channelsToActivate.isEmpty()) {
            requestList.add(identityRepository.activateChannels(channelsToActivate, true));
        }
        if (!channelsToDeactivate.isEmpty()) {
            requestList.add(identityRepository.activateChannels(channelsToDeactivate, false));
        }

        progressListener.showContent();
        // succeeds only if every request was successful
        Observable.zip(requestList, args -> {
                    for (Object arg : args) {
                        Response activationResponse = (Response) arg;
                        if (!activationResponse.isSuccessful()) {
                            return false;
                        }
                    }
                    return true;
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {

                    @Override
                    public void onNext(final Boolean success) {
                        if (success) {
                            // Passing 0 as the cancel label gives a dialog with only the OK
                            // button.
                            SimpleDialogFragment.createSimple(getString(R.string.settings_manage_cbtv_save_success), R.string.global_ok_btn, 0)
                                    .show(requireFragmentManager(), "ch.sunrise.sunrisetv.FRAGMENT_DIALOG_SAVE");
                        }
                        else {
                            showGeneralError();
                        }
                    }

                    @Override
                    public void onError(final Throwable e) {
                        showGeneralError();
                        progressListener.hideContent();
                        CrashReporter.logNonFatal(TAG, e);
                    }

                    @Override
                    public void onCompleted() {
                        progressListener.hideContent();
                    }
                });
    }

    @Override
    protected void hideState(final ResponseBase response) {
    }

    @Override
    protected void onLoadSuccess(final ResponseBase response) {
    }

    @Override
    public String getTrackablePageName() {
        return "Settings_CBTV_Channel_Management";
    }
}
