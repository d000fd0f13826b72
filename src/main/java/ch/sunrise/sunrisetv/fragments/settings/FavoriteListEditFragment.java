/*
 * Shows one favourite channel list for editing: its name, and its channels in an order the user
 * can change by dragging, with buttons to add channels, save or delete. The list comes from the
 * fragment arguments; with no list given, a new empty list is edited and the delete button is
 * hidden. The name field, drags, removals and the channel search result all mark the list as
 * changed through setSaveEnabled, which keeps hasUnsavedChanges and the save button in step.
 * Saving validates the name and the channel count, copies the adapter's order into the list and
 * sends it through the injected repository. Delete goes through the same repository; each outcome
 * is recorded in resultCode.
 */
package ch.sunrise.sunrisetv.fragments.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.SecondarySettingsActivity;
import ch.sunrise.sunrisetv.adapters.ChannelSelectionAdapter;
import ch.sunrise.sunrisetv.adapters.DraggableChannelAdapter;
import ch.sunrise.sunrisetv.adapters.touch.DragStartListener;
import ch.sunrise.sunrisetv.adapters.touch.ItemTouchCallback;
import ch.sunrise.sunrisetv.data.remote.netstream.NetStreamIdentityBrokerRepository;
import ch.sunrise.sunrisetv.fragments.BaseContentFragment;
import ch.sunrise.sunrisetv.fragments.SimpleDialogFragment;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.FavoriteChannelList;
import ch.sunrise.sunrisetv.prefs.CrashReporter;
import ch.sunrise.sunrisetv.prefs.Trackable;
import ch.sunrise.sunrisetv.ui.DividerDecoration;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.subscriptions.CompositeSubscription;

import retrofit2.Response;

import rx.schedulers.Schedulers;

/**
 * A fragment for editing a {@link ch.sunrise.sunrisetv.model.FavoriteChannelList}.
 */
public class FavoriteListEditFragment extends BaseContentFragment implements View.OnClickListener,
        DragStartListener, ChannelSelectionAdapter.ChannelSelectionListener, Trackable {

    public interface OnListSavedListener {
        void onListSaved(FavoriteChannelList newList);
    }

    /**
     * All lists passed in by the caller. They are used only to check for duplicate names and
     * become an empty list when the argument is absent.
     */
    private ArrayList<FavoriteChannelList> favoriteLists;

    /**
     * True when no list was passed in. It chooses the save path in onClick and is cleared by
     * onSaveSucceeded, so every later save of the same screen takes the other path.
     */
    private boolean isNewList;

    /**
     * Holds the single in-flight repository request. Each request method clears it first, and
     * onDestroyView clears it so that results no longer reach the views.
     */
    private CompositeSubscription subscriptions;

    /**
     * The list being edited. Its channel ID list is changed in place by onActivityResult, onClick
     * and onItemDeselected.
     */
    private FavoriteChannelList favoriteList;

    private DraggableChannelAdapter channelAdapter;

    NetStreamIdentityBrokerRepository repository;

    private EditText listNameField;
    /**
     * Changed only through setSaveEnabled, so it matches the save button's state. The error
     * handlers use it to put the save button back after a failed request.
     */
    private boolean hasUnsavedChanges;
    private ItemTouchHelper dragHelper;
    private View saveButton;
    private View deleteButton;

    private boolean isCentered;

    /**
     * Starts at 3 and changes only after a successful response: 0 after updateList (only when the
     * response has a body), 1 after createList, 2 after deleteList.
     */
    private int resultCode = 3;

    /**
     * A null selectedList makes the fragment edit a new list. isCentered has an effect only on
     * tablets, as onCreate combines it with the is_tablet resource.
     */
    public static FavoriteListEditFragment newInstance(FavoriteChannelList selectedList,
                                                       ArrayList<FavoriteChannelList> favoriteLists, boolean isCentered) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("ch.sunrise.sunrisetv.KEY_SELECTED_FAV_CHANNEL_LIST", selectedList);
        arguments.putParcelableArrayList("ch.sunrise.sunrisetv.KEY_FAV_CHANNEL_LIST", favoriteLists);
        arguments.putBoolean("ch.sunrise.sunrisetv.KEY_IS_CENTERED", isCentered);
        FavoriteListEditFragment fragment = new FavoriteListEditFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Returns the list that should be saved or updated.
     */
    public FavoriteChannelList getFavoriteList() {
        return favoriteList;
    }

    /**
     * Returns the code of the last successful operation on the list.
     */
    public int getResultCode() {
        return resultCode;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // favoriteList is already set here because onViewCreated runs before onActivityCreated.
        // The channel IDs are turned into Channel objects for the adapter and also marked as
        // selected.
        List<Channel> channelsById =
                ((SunriseTvApplication) getActivity().getApplication()).getChannelsByIds(favoriteList.getChannelIDs());
        channelAdapter.setChannels(channelsById);
        channelAdapter.setSelectedIds(favoriteList.getChannelIDs());
        channelAdapter.notifyDataSetChanged();
        updateTitle(favoriteList.getListName());
        ((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackScreen(getTrackablePageName());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean isModified = false;
        // Request code 0 is the one given to setTargetFragment in showChannelSearchDialog. A
        // cancelled search leaves everything unchanged.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                ArrayList<Channel> channelList =
                        data.getParcelableArrayListExtra("ch.sunrise.sunrisetv.KEY_SELECTED_CHANNEL_IDS");
                ArrayList<String> idList = new ArrayList<>();
                ArrayList<Channel> resultList = new ArrayList<>();
                // Indexes the returned channels by ID. Example: current IDs [A, B, C] and returned
                // [B, C, D] give the map {B, C, D}.
                Map<String, Channel> selectableChannelMap = new HashMap<>();
                for(Channel element : channelList) {
                    if(element != null)
                        selectableChannelMap.put(element.getChannelId(), element);
                }
                // Walks the current IDs so that kept channels keep their order. Each match is
                // removed from channelList, so only new channels remain there. In the example,
                // resultList becomes [B, C] and channelList becomes [D].
                for(String id : favoriteList.getChannelIDs()) {
                    if(id != null && selectableChannelMap.containsKey(id)) {
                        resultList.add(selectableChannelMap.get(id));
                        channelList.remove(selectableChannelMap.get(id));
                    }
                }
                // The list counts as changed if any channel was dropped or added. In the example,
                // 2 != 3 is already true; returning exactly [A, B, C] would give false.
                isModified = resultList.size() != favoriteList.getChannelIDs().size() || !channelList.isEmpty();
                // New channels are appended after the kept ones, so the example ends as [B, C, D].
                resultList.addAll(channelList);
                for (Channel channel : resultList) {
                    if(channel != null)
                        idList.add(channel.getChannelId());
                }
                favoriteList.setChannelIDs(idList);
                channelAdapter.setSelectedIds(idList);
                channelAdapter.setChannels(resultList);
                channelAdapter.notifyDataSetChanged();
            }
            // This runs even when data is null, in which case it simply re-applies the existing
            // unsaved state.
            setSaveEnabled(isModified || hasUnsavedChanges);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.favorite_edit_add_channel_tv: {
                showChannelSearchDialog();
                break;
            }
            case R.id.favorite_edit_delete_tv : {
                showDeleteConfirmation();
                break;
            }
            case R.id.favorite_edit_save_tv: {
                String validationMessage = validateListName(listNameField.getText().toString());
                boolean hasAtLeastOneChannel = channelAdapter.getChannels().size() > 0;
                // An empty channel list is reported before any name problem, so only one dialog
                // appears per click.
                if(!hasAtLeastOneChannel || !TextUtils.isEmpty(validationMessage)) {
                    if(!hasAtLeastOneChannel)
                        showMinimumChannelDialog();
                    else
                        showInvalidNameDialog(validationMessage);
                } else {
                    favoriteList.setListName(listNameField.getText().toString());
                    // The stored IDs are rebuilt from the adapter's current order, so the order
                    // left by dragging is what gets sent.
                    favoriteList.getChannelIDs().clear();
                    for(Channel channel : channelAdapter.getChannels()) {
                        favoriteList.getChannelIDs().add(channel.getChannelId());
                    }
                    // A new list goes to updateList, which calls
                    // repository.createFavoriteChannelList. An existing list goes to createList,
                    // which calls repository.updateFavoriteChannelList.
                    if(isNewList) {
                        updateList(favoriteList);
                    } else {
                        createList(favoriteList);
                    }
                }
                break;
            }
        }
    }

    private void resetListName() {
        // Detaching the watcher stops setText from calling setSaveEnabled(true) while the last
        // valid name is restored.
        listNameField.removeTextChangedListener(listNameWatcher);
        listNameField.setText(favoriteList.getListName());
        listNameField.addTextChangedListener(listNameWatcher);
    }

    private void showChannelSearchDialog() {
        ChannelSearchFragment dialogFragment =
                ChannelSearchFragment.newInstance(favoriteList.getChannelIDs());
        // Request code 0 routes the search result back to this fragment's onActivityResult.
        dialogFragment.setTargetFragment(this, 0);
        dialogFragment.show(getFragmentManager(), "ch.sunrise.sunrisetv.FRAGMENT_CHANNEL_SEARCH_DIALOG");
    }

    private void showDeleteConfirmation() {
        // Only the positive button starts deleteList; cancel simply dismisses the dialog.
        SimpleDialogFragment simpleDialogFragment =
                SimpleDialogFragment.create(getString(R.string.favorites_channel_delete_question, favoriteList.getListName()),
                        R.string.favorites_channel_delete_hint,
                        R.string.favorites_channel_delete_yes,
                        R.string.global_cancel_btn);
        simpleDialogFragment.setOnButtonClickListener(new SimpleDialogFragment.ResultListener() {
            @Override
            public void onClickResult(boolean positiveButton) {
                if(positiveButton) {
                    deleteList(favoriteList);
                }
            }
        });
        simpleDialogFragment.show(getFragmentManager(), "ch.sunrise.sunrisetv.FRAGMENT_INVALID_NAME_DIALOG");
    }

    private void closeAfterDelete() {
        // Both buttons are disabled before leaving the screen, so the deleted list cannot be saved
        // or deleted again.
        deleteButton.setEnabled(false);
        saveButton.setEnabled(false);
        getActivity().onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets repository, which every request method needs, before any view or click handler
        // exists.
        SunriseTvApplication.getAppComponent().inject(this);
        subscriptions = new CompositeSubscription();
        addTask(new Runnable() { @Override public void run() { showContent(); } });
        // The centred layout is used only when the argument asks for it and the device is a
        // tablet.
        isCentered = getArguments().getBoolean("ch.sunrise.sunrisetv.KEY_IS_CENTERED") && getResources().getBoolean(R.bool.is_tablet);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return inflater.inflate(isCentered ? R.layout.fragment_favoritelist_edit_centered : R.layout.fragment_favoritelist_edit, container, false);
    }

    @Override
    public void onDestroyView() {
        // clear() unsubscribes the request but leaves the composite usable, so requests still work
        // if the view is created again.
        subscriptions.clear();
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        // Puts the action bar title back to the favourites overview title that updateTitle
        // replaced.
        if(getActivity() instanceof SecondarySettingsActivity) {
            android.support.v7.app.ActionBar actionbar =
                    ((SecondarySettingsActivity) getActivity()).getSupportActionBar();
            if (actionbar != null)
                actionbar.setTitle(R.string.settings_manage_favorites);
        }
        super.onDetach();
    }

    private void showMinimumChannelDialog() {
        SimpleDialogFragment fragment = SimpleDialogFragment.createSimple
                (getString(R.string.favorites_channels_minimum_1channel),
                        R.string.global_ok_btn, 0);
        fragment.show(getFragmentManager(), "ch.sunrise.sunrisetv.FRAGMENT_INVALID_CHANNEL_DIALOG");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reads the arguments set by newInstance. A missing list is handled below.
        if(getArguments() != null) {
            favoriteList = getArguments().getParcelable("ch.sunrise.sunrisetv.KEY_SELECTED_FAV_CHANNEL_LIST");
            favoriteLists = getArguments().getParcelableArrayList("ch.sunrise.sunrisetv.KEY_FAV_CHANNEL_LIST");
        }

        if(favoriteList == null) {
            favoriteList = new FavoriteChannelList();
            isNewList = true;
        }

        if(favoriteLists == null) {
            favoriteLists = new ArrayList<>();
        }

        listNameField = (EditText) view.findViewById(R.id.favorite_edit_list_name_et);
        // The text is set before the watcher is attached, so the initial name does not enable
        // saving.
        listNameField.setText(favoriteList.getListName());
        listNameField.addTextChangedListener(listNameWatcher);

        view.findViewById(R.id.favorite_edit_add_channel_tv).setOnClickListener(this);

        deleteButton = view.findViewById(R.id.favorite_edit_delete_tv);
        deleteButton.setOnClickListener(this);
        // A new list has nothing to delete yet. onSaveSucceeded shows the button after the first
        // save.
        deleteButton.setVisibility(isNewList ? View.GONE : View.VISIBLE);

        saveButton = view.findViewById(R.id.favorite_edit_save_tv);
        saveButton.setOnClickListener(this);

        // Runs after the watcher is attached and resets the save state, so the screen always opens
        // with saving disabled.
        setSaveEnabled(false);

        // The adapter starts empty and is filled in onActivityCreated. This fragment handles both
        // drag starts and deselection.
        channelAdapter = new DraggableChannelAdapter(getContext(), null, this);
        channelAdapter.setSelectionListener(this);
        RecyclerView channelRecycler = (RecyclerView) view.findViewById(R.id.favorite_edit_recycler);
        channelRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        channelRecycler.setAdapter(channelAdapter);
        channelRecycler.addItemDecoration(
                new DividerDecoration(getContext(), R.drawable.divider_line_horizontal,
                        getResources().getDimensionPixelSize(R.dimen.activity_horizontal_margin)));

        // The callback wraps the adapter. dragHelper is what startDrag hands view holders to.
        ItemTouchCallback touchCallback = new ItemTouchCallback(channelAdapter);
        dragHelper = new ItemTouchHelper(touchCallback);
        dragHelper.attachToRecyclerView(channelRecycler);
    }

    /**
     * Any edit to the name enables saving, even one that restores the original text.
     */
    private TextWatcher listNameWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // NO-OP
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // NO-OP
        }

        @Override
        public void afterTextChanged(Editable s) {
            setSaveEnabled(true);
        }
    };

    /**
     * Sends the list through repository.createFavoriteChannelList. Work runs on the io scheduler
     * and results arrive on the main thread.
     */
    private void updateList(FavoriteChannelList list) {
        // Cancels any earlier request so that only this one can update the buttons.
        subscriptions.clear();
        disableButtons();
        subscriptions.add(
                this.repository.createFavoriteChannelList(list)
                        .subscribeOn(Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new rx.Subscriber<Response<FavoriteChannelList>>() {
                            @Override
                            public void onCompleted() {
                                progressListener.setLoading(true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressListener.setLoading(true);
                                // After a failure, the save button returns to its state before the
                                // request; delete is always re-enabled.
                                saveButton.setEnabled(hasUnsavedChanges);
                                deleteButton.setEnabled(true);
                                showGeneralError();
                                CrashReporter.logNonFatal(FavoriteListEditFragment.class.getName(), e);

                            }

                            @Override
                            public void onNext(Response<FavoriteChannelList> response) {
                                showContent();
                                if(response.isSuccessful()) {
                                    // The list ID returned by the server is copied into the edited
                                    // list. resultCode becomes 0 only when a body is present.
                                    if(response.body() != null) {
                                        favoriteList.setListID(
                                                response.body().getListID()
                                        );
                                        resultCode = 0;
                                    }
                                    onSaveSucceeded();
                                    // onSaveSucceeded has just enabled the save button; this
                                    // disables it and clears the unsaved flag.
                                    setSaveEnabled(false);
                                }
                                else {
                                    // A non-success HTTP response re-enables both buttons through
                                    // showOperationError.
                                    showOperationError(getString(R.string.favorites_operation_failed));
                                }
                            }
                        })
        );
    }

    /**
     * Deletes by the list's ID through the same threading and error handling as the save paths.
     */
    private void deleteList(FavoriteChannelList list) {
        subscriptions.clear();
        disableButtons();
        subscriptions.add(
                this.repository.deleteFavoriteChannelList(list.getListID())
                        .subscribeOn(Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new rx.Subscriber<Response<Void>>() {
                            @Override
                            public void onCompleted() {
                                progressListener.setLoading(true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressListener.setLoading(true);
                                saveButton.setEnabled(hasUnsavedChanges);
                                deleteButton.setEnabled(true);
                                showGeneralError();
                                CrashReporter.logNonFatal(FavoriteListEditFragment.class.getName(), e);
                            }

                            @Override
                            public void onNext(Response<Void> response) {
                                showContent();
                                if(response.isSuccessful()) {
                                    // resultCode 2 is set before the screen closes, so it can be
                                    // read afterwards through getResultCode.
                                    resultCode = 2;
                                    closeAfterDelete();
                                }
                                else {
                                    showDeleteError(getString(R.string.favorites_delete_failed));
                                }
                            }
                        })
        );
    }

    /**
     * Sends the list through repository.updateFavoriteChannelList. Success sets resultCode to 1
     * and shows the same success dialog as updateList.
     */
    private void createList(FavoriteChannelList list) {
        subscriptions.clear();
        disableButtons();
        subscriptions.add(
                this.repository.updateFavoriteChannelList(list)
                        .subscribeOn(Schedulers.io())
                        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new rx.Subscriber<Response<Void>>() {
                            @Override
                            public void onCompleted() {
                                progressListener.setLoading(true);
                            }

                            @Override
                            public void onError(Throwable e) {
                                progressListener.setLoading(true);
                                saveButton.setEnabled(hasUnsavedChanges);
                                deleteButton.setEnabled(true);
                                showGeneralError();
                                CrashReporter.logNonFatal(FavoriteListEditFragment.class.getName(), e);
                            }

                            @Override
                            public void onNext(Response<Void> response) {
                                showContent();
                                if(response.isSuccessful()) {
                                    resultCode = 1;
                                    onSaveSucceeded();
                                    setSaveEnabled(false);
                                }
                                else {
                                    showOperationError(getString(R.string.favorites_operation_failed));
                                }
                            }
                        })
        );
    }

    private void showDeleteError(String errormsg) {
        // The save button returns to its state before the failed delete.
        saveButton.setEnabled(hasUnsavedChanges);
        deleteButton.setEnabled(true);
        showErrorFlyout(errormsg);
    }

    private void showInvalidNameDialog(String errorMessage) {
        // Any button press on the dialog calls resetListName, so the field goes back to the list's
        // last stored name.
        SimpleDialogFragment simpleDialogFragment = SimpleDialogFragment.createSimple
                (errorMessage, R.string.global_ok_btn, 0);
        simpleDialogFragment.setOnButtonClickListener(new SimpleDialogFragment.ResultListener() {
            @Override
            public void onClickResult(boolean positiveButton) {
                resetListName();
            }
        });
        simpleDialogFragment.show(getFragmentManager(), "ch.sunrise.sunrisetv.FRAGMENT_INVALID_NAME_DIALOG");
    }

    /**
     * Both buttons stay disabled while a request runs, so a second request cannot start.
     */
    private void disableButtons() {
        progressListener.showContent();
        deleteButton.setEnabled(false);
        saveButton.setEnabled(false);
    }

    private void showOperationError(String errormsg) {
        // Unlike showDeleteError, this enables saving regardless of hasUnsavedChanges, so the user
        // can retry.
        saveButton.setEnabled(true);
        deleteButton.setEnabled(true);
        showErrorFlyout(errormsg);
    }

    private void onSaveSucceeded() {
        // After this, isNewList is false, so further saves on this screen go through createList.
        isNewList = false;
        hasUnsavedChanges = false;
        deleteButton.setVisibility(View.VISIBLE);
        deleteButton.setEnabled(true);
        saveButton.setEnabled(true);
        updateTitle(favoriteList.getListName());
        SimpleDialogFragment fragment = SimpleDialogFragment.createSimple(
                getString(R.string.favorites_saved_success), R.string.global_ok_btn, 0);
        fragment.show(getFragmentManager(), "ch.sunrise.sunrisetv.FRAGMENT_SAVE_SUCCESS_DIALOG");
    }

    private void updateTitle(String newTitle) {
        // An empty or null name shows the "add new" title.
        newTitle = !TextUtils.isEmpty(newTitle) ? newTitle : getString(R.string.favorites_add_new);
        if(getActivity() instanceof SecondarySettingsActivity) {
            android.support.v7.app.ActionBar actionbar = ((SecondarySettingsActivity) getActivity()).getSupportActionBar();
            if(actionbar != null) {
                actionbar.setTitle(newTitle);
            }
        } else {
            TextView titleTextView = (TextView) getActivity().findViewById(R.id.toolbar_title_tv);
            if(titleTextView != null) {
                titleTextView.setVisibility(View.VISIBLE);
                titleTextView.setText(newTitle);
            }
        }
    }

    /**
     * Returns null when the name is valid; otherwise it returns the message to show.
     */
    private String validateListName(String listName) {
        String errorMessage = null;
        if(TextUtils.isEmpty(listName)) {
            errorMessage = getString(R.string.favorites_name_minumum_1char);
        }

        // The loop stops at the first error. Example: with other lists named "Sport" and "News",
        // the name "News" returns the duplicated-name message; "news" passes, because equals is
        // case-sensitive.
        for(int i=0; i<favoriteLists.size() && TextUtils.isEmpty(errorMessage); i++) {
            FavoriteChannelList favoriteList = favoriteLists.get(i);
            // The list being edited is skipped by reference, so keeping its own name is not a
            // duplicate.
            if(favoriteList != null && favoriteList != this.favoriteList
                    && favoriteList.getListName().equals(listName)) {
                errorMessage = getString(R.string.favorites_duplicated_name);
            }
        }
        return errorMessage;
    }

    private void setSaveEnabled(boolean enabled) {
        // The flag and the button are always set together, which is what the error handlers rely
        // on when they read the flag.
        hasUnsavedChanges = enabled;
        saveButton.setEnabled(enabled);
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
    public void startDrag(RecyclerView.ViewHolder viewHolder) {
        // Starting a drag counts as a change even if the item is dropped where it started.
        dragHelper.startDrag(viewHolder);
        setSaveEnabled(true);
    }

    @Override
    public void onItemSelected(View itemView, int position) {
        // NO-OP
    }

    @Override
    public void onItemDeselected(View itemView, int position) {
        // REMOVE ITEM FROM FAV LIST
        Channel obj = channelAdapter.getChannels().remove(position);
        favoriteList.getChannelIDs().remove(obj.getChannelId());
        channelAdapter.notifyItemRemoved(position);
        setSaveEnabled(true);
    }

    @Override
    public String getTrackablePageName() {
        // The screen name sent to analytics from onActivityCreated.
        return "Settings_FavouriteList_Management_List_Details";
    }
}
