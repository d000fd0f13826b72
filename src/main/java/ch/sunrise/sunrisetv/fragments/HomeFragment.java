/*
 * Abstract home screen fragment that loads a channel list and five teaser rows and shows a pager
 * of new-feature hints above them. initTasks registers six requests: channels, favourite lists,
 * three recommendation windows and recorded broadcasts. onActivityCreated starts them, but if the
 * app has no channels yet it fetches channels first and requests the teasers from the
 * channel-update callback. onLoadSuccess routes each response by type. The channel list goes to
 * subclasses through showChannels, either whole or filtered by the selected favourite list. Teaser
 * results are written into the TeaserGroup entries built in onCreate and shown by the shared
 * teaserAdapter; hideState sets error or fallback views for the same types.
 */
package ch.sunrise.sunrisetv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.BroadcastListener;
import ch.sunrise.sunrisetv.activities.LiveTvNavigator;
import ch.sunrise.sunrisetv.activities.NavigationActivity;
import ch.sunrise.sunrisetv.activities.Refreshable;
import ch.sunrise.sunrisetv.adapters.FeatureHintAdapter;
import ch.sunrise.sunrisetv.adapters.HomeTeaserAdapter;
import ch.sunrise.sunrisetv.adapters.TeaserGroup;
import ch.sunrise.sunrisetv.model.Broadcast;
import ch.sunrise.sunrisetv.model.BroadcastFallBack;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.Channels;
import ch.sunrise.sunrisetv.model.FavoriteChannelList;
import ch.sunrise.sunrisetv.model.FavoriteChannelsLists;
import ch.sunrise.sunrisetv.model.FeatureHint;
import ch.sunrise.sunrisetv.model.PvrResponse;
import ch.sunrise.sunrisetv.model.RecommendationInfo;
import ch.sunrise.sunrisetv.model.RecordingType;
import ch.sunrise.sunrisetv.model.TeaserCategoryType;
import ch.sunrise.sunrisetv.model.TeaserItem;
import ch.sunrise.sunrisetv.model.enums.PvrSortType;
import ch.sunrise.sunrisetv.model.manual.Navigation;
import ch.sunrise.sunrisetv.model.thinkanalytics.LastChanceResponse;
import ch.sunrise.sunrisetv.model.thinkanalytics.NewRecommendationsResponse;
import ch.sunrise.sunrisetv.model.thinkanalytics.Recommendation;
import ch.sunrise.sunrisetv.model.thinkanalytics.RecommendationsResponse;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.TvContentHelper;
import ch.sunrise.sunrisetv.prefs.Trackable;
import ch.sunrise.sunrisetv.requests.AuthorizedRequestTask;
import ch.sunrise.sunrisetv.requests.RecommendationsTask;
import ch.sunrise.sunrisetv.util.TimeUtils;

import com.pixelcan.inkpageindicator.InkPageIndicator;

import de.obvovan.lib.backend.CellularBackend;
import de.obvovan.lib.backend.response.ResponseBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Abstract base class for the home fragments.
 */
public abstract class HomeFragment extends BaseContentFragment implements View.OnClickListener, FeatureHintAdapter.FeatureHintListener, Trackable {

    /**
     * Filled once in onCreate. The FeatureHintAdapter is built over this same list, so removing an
     * entry in onFeatureHintDismissed also removes it from the pager's data.
     */
    protected ArrayList<FeatureHint> featureHints = new ArrayList<>();
    /**
     * Assigned by subclasses. Every use here checks it for null first, so a subclass without a
     * list area simply skips the channel loading and error views.
     */
    protected ViewGroup listContainer;
    /**
     * Both pager fields are set only by inflateFeatureHints, which must run before either hint
     * callback touches them.
     */
    protected View featureHintView;
    protected ViewPager featureHintPager;
    /**
     * Store the currently visible recommendations.
     */
    private ArrayList<TeaserGroup> teaserCategories;
    protected HomeTeaserAdapter teaserAdapter;
    /**
     * The three listeners are taken from the hosting activity in onAttach, which runs before
     * onCreate hands them to the teaser adapter.
     */
    private BroadcastListener channelListener;
    /**
     * Last successful Channels response. showFavoriteChannels shows nothing while it is null, for
     * example when favourites arrive before channels.
     */
    private Channels channels;
    private Refreshable teaserListener;
    /**
     * Same adapter instance that inflateFeatureHints creates; it is reattached to the pager after
     * a dismissal.
     */
    private PagerAdapter pagerAdapter;
    /**
     * True if the service request was hold back due to unavailability for the channel list.
     */
    private boolean pendingReload2;
    /**
     * Set in onPause and never cleared here. onResume therefore refreshes adapter preferences on
     * every resume after the first pause, and skips it on the first resume.
     */
    private boolean paused;

    /**
     * Receives either the full channel list or the favourite-filtered subset, in the order it
     * should be shown.
     */
    protected abstract void showChannels(ArrayList<Channel> channels);

    /**
     * Called before the empty-list error layout is inflated, so subclasses can clear their own
     * channel views first.
     */
    protected abstract void resetContentViews();

    public abstract boolean shouldShowHeader();

    /**
     * Add feature hints.
     */
    private void addFeatureHints() {

        // bulk selection for comeback tv
        if (!Prefs.requireInstance().isFeatureHintAcknowledged(10)) {
            // The third argument is the Prefs key. onFeatureHintAction switches on it (10 opens
            // settings), and onFeatureHintDismissed stores it as acknowledged so the hint is not
            // added again.
            FeatureHint hint = new FeatureHint(getString(R.string.new_feature_1_10_cbtv_bulk_selection),
                    getString(R.string.new_feature_1_10_cbtv_bulk_selection_button),
                    10);
            featureHints.add(hint);
        }

        // download2go
        if (!Prefs.requireInstance().isFeatureHintAcknowledged(8)) {
            // Empty button text. Key 8 has no case in onFeatureHintAction, so the action button
            // does nothing for this hint.
            FeatureHint d2gHint = new FeatureHint(getString(R.string.new_feature_1_5_download2go_description),
                    "", 8);
            featureHints.add(d2gHint);
        }
    }

    /**
     * Load the channel list.
     */
    private void loadChannelList() {

        // check if favorites are applied
        if (Prefs.requireInstance().getSelectedFavChannelListId() == -1L) {

            // just show the full list
            showChannels(channels.getChannels());

        } else {
            // load favourites
            callService(true, FavoriteChannelsLists.class);
        }
    }


    /**
     * Uses the pager's current page as the index into featureHints, which works because the
     * adapter is backed by that list. Keys 4, 2, 9 and 5/6/10 open live TV, the TV guide,
     * recordings and settings; any other key does nothing.
     */
    @Override
    public void onFeatureHintAction() {

        // perform the action associated with the current hint
        FeatureHint hint = featureHints.get(featureHintPager.getCurrentItem());
        // Hosts that are not a NavigationActivity get no navigation at all.
        if (getActivity() instanceof NavigationActivity) {

            // perform action
            switch (hint.getPrefsKey()) {
                case 4:
                    ((NavigationActivity) getActivity()).navigateWithBackStack(Navigation.NAVIGATION_ITEM_LIVETV, true);
                    break;

                case 2:
                    ((NavigationActivity) getActivity()).navigateWithBackStack(Navigation.NAVIGATION_ITEM_TVGUIDE, true);
                    break;

                // jump to settings
                case 5:
                // Keys 5, 6 and 10 all share the settings destination.
                case 6:
                case 10:
                    ((NavigationActivity) getActivity()).navigateWithBackStack(Navigation.NAVIGATION_ITEM_SETTINGS, true);
                    break;

                case 9:
                    ((NavigationActivity) getActivity()).navigateWithBackStack(Navigation.NAVIGATION_ITEM_RECORDINGS, true);
                    break;
            }
        }
    }

    /**
     * Dismissal is persisted through Prefs, so a dismissed hint is not added by addFeatureHints in
     * later sessions. With an empty list the method does nothing.
     */
    @Override
    public void onFeatureHintDismissed() {

        // feature hints available? store as seen and remove the current one
        if (!featureHints.isEmpty()) {

            // Taken before removal; the same index is used below to remove the page view.
            FeatureHint hint = featureHints.get(featureHintPager.getCurrentItem());

            // mark as seen
            Prefs.requireInstance().setFeatureHintAcknowledged(hint.getPrefsKey());

            // remove the feature hint view
            featureHints.remove(hint);

            // remove the hint view itself
            featureHintPager.removeView(featureHintPager.getChildAt(featureHintPager.getCurrentItem()));

            // notify pager
            if (featureHints.size() > 0) {
                // Resetting the adapter makes the pager rebuild its pages for the shortened list.
                // Example: with two hints, dismissing page 0 leaves one hint, which is re-shown
                // and loses its indicator. When no hint is left, this step is skipped and
                // removeEmptyFeatureHints hides the view instead.
                pagerAdapter.notifyDataSetChanged();
                featureHintPager.setAdapter(pagerAdapter);
            }

            // hide indicator if only a single feature hint is left
            if (featureHints.size() <= 1) {
                // One hint or fewer needs no page dots. INVISIBLE keeps the indicator's space in
                // the layout.
                InkPageIndicator indicator = (InkPageIndicator)
                        featureHintView.findViewById(R.id.feature_hint_page_indicator);
                indicator.setVisibility(View.INVISIBLE);
            }

            // no hint left? remove the pager
            removeEmptyFeatureHints();
        }
    }

    /**
     * Removes the feature hint view once all hints are dismissed.
     * Subclasses also take it out of their header.
     */
    public void removeEmptyFeatureHints() {
        // A null featureHintView means inflateFeatureHints was never called, so there is nothing
        // to hide.
        if (featureHints.isEmpty() && featureHintView != null) {
            featureHintView.setVisibility(View.GONE);
        }
    }

    /**
     * Initialize the tasks to be fetched for this screen.
     */
    @Override
    protected void initTasks() {

        // inherit tasks from parent class
        super.initTasks();

        // channels
        AuthorizedRequestTask<Channels> channelTask = new AuthorizedRequestTask<>(getActivity(),
                Prefs.requireInstance().getChannelsEndpointUrl(), Channels.class, this);
        // GET with a JSON array body parsed into Channels; the URL comes from Prefs.
        channelTask.setMethod(CellularBackend.HttpMethod.GET);
        channelTask.setResponseFormat(CellularBackend.ResultFormat.JSON_ARRAY);
        addTask(channelTask);

        // list of favorite channels
        AuthorizedRequestTask<FavoriteChannelsLists> favouriteTask = new AuthorizedRequestTask<>(getActivity(),
                Prefs.requireInstance().getFavoriteChannelsListsUrl(), FavoriteChannelsLists.class, this);
        favouriteTask.setMethod(CellularBackend.HttpMethod.GET);
        favouriteTask.setResponseFormat(CellularBackend.ResultFormat.JSON_ARRAY);
        // Only the favourites request is marked to skip the cache, while onCreate switches
        // cacheEnabled on for the fragment.
        favouriteTask.setSkipCache(true);
        addTask(favouriteTask);

        // recommendations
        RecommendationsTask recommendationTask = new RecommendationsTask<>(getActivity(), null, RecommendationsResponse.class, this);
        recommendationTask.setMethod(CellularBackend.HttpMethod.GET);
        // The three recommendation tasks use the same count of 10 and the same parameters. They
        // differ only in their TimeUtils window and response class, which is how hideState and
        // onLoadSuccess tell them apart. The count of 10 matches the size threshold used in
        // onLoadSuccess.
        recommendationTask.requestRecommendations(TimeUtils.getRecommendationsStartTime(getActivity()),
                TimeUtils.getRecommendationsEndTime(getActivity()), 10, "getPreferenceRecommendation", "200");
        addTask(recommendationTask);

        // new recommendations
        RecommendationsTask recommendationTask2 = new RecommendationsTask<>(getActivity(), null, NewRecommendationsResponse.class, this);
        recommendationTask2.setMethod(CellularBackend.HttpMethod.GET);
        recommendationTask2.requestRecommendations(TimeUtils.getNewStartTime(getActivity()),
                TimeUtils.getNewEndTime(getActivity()), 10, "getPreferenceRecommendation", "200");
        addTask(recommendationTask2);

        // last-chance recommendations
        RecommendationsTask recommendationTask3 = new RecommendationsTask<>(getActivity(), null, LastChanceResponse.class, this);
        recommendationTask3.setMethod(CellularBackend.HttpMethod.GET);
        recommendationTask3.requestRecommendations(TimeUtils.getLastChanceStartTime(getActivity()),
                TimeUtils.getLastChanceEndTime(getActivity()), 10, "getPreferenceRecommendation", "200");
        addTask(recommendationTask3);

        // recordings
        AuthorizedRequestTask<PvrResponse> recordingsTask = new AuthorizedRequestTask<>(getActivity(),
                Prefs.requireInstance().getPvrUrl(RecordingType.RECORDED, PvrSortType.DEFAULT), PvrResponse.class, this);
        // No method or response format is set for the recordings request. It asks for recorded
        // items in default sort order.
        addTask(recordingsTask);
    }

    /**
     * Hide the loading screen.
     */
    @Override
    protected void hideState(ResponseBase requestMessage) {

        // A failed channel or favourites request replaces the list area with the empty-list
        // layout. Each teaser type instead puts its row into the fallback state through
        // setTeaserLoading.
        if (requestMessage instanceof Channels || requestMessage instanceof FavoriteChannelsLists) {

            // reset views
            resetContentViews();

            // no channels available? show error screen
            if (listContainer != null) {

                listContainer.removeAllViews();
                LayoutInflater.from(getActivity()).inflate(R.layout.empty_channel_list, listContainer);
                listContainer.setVisibility(View.VISIBLE);

                // add reload tag to error view
                View listErrorView = listContainer.findViewById(R.id.loading_error_list_container);
                // The failed response is stored under reload_dataset. onClick reads it back to
                // decide whether to re-request Channels or FavoriteChannelsLists.
                listErrorView.setTag(R.id.reload_dataset, requestMessage);
                listErrorView.setOnClickListener(this);
            }

        } else if (requestMessage instanceof NewRecommendationsResponse) {

            // show fallback for teasers
            setTeaserLoading(TeaserCategoryType.NEW);

        } else if (requestMessage instanceof LastChanceResponse) {

            // show fallback for teasers
            setTeaserLoading(TeaserCategoryType.LAST_CHANCE);

        } else if (requestMessage instanceof RecommendationsResponse) {

            // setTeaserLoading clears the row's items and sets fallback true and error false. It
            // does not show placeholder items.
            setTeaserLoading(TeaserCategoryType.RECOMMENDATIONS);

        } else if (requestMessage instanceof PvrResponse) {

            setTeaserLoading(TeaserCategoryType.RECORDINGS);
        }
    }

    /**
     * Handle loading the requests of a single service.
     */
    @Override
    protected void onLoadSuccess(ResponseBase requestMessage) {

        // Responses that report failure are ignored here; nothing in this method changes the views
        // for them.
        if (requestMessage.isRequestSuccess()) {

            if (requestMessage instanceof Channels) {

                // hide channel list loading state
                if (listContainer != null) {
                    // The list area holds the loading or error layout, so it is hidden once real
                    // data arrives.
                    listContainer.setVisibility(View.GONE);
                }

                // get channel list
                channels = (Channels) requestMessage;

                // store all channels in the app wide list
                ((SunriseTvApplication) getActivity().getApplication()).updateChannels(channels.getChannels(), new SunriseTvApplication.ChannelUpdateNotifier() {
                    @Override
                    public void onChannelListUpdated(boolean success) {

                        // recommendations? wait for channel list
                        if (pendingReload2) {
                            callServices(true, RecommendationsResponse.class,
                                    NewRecommendationsResponse.class,
                                    LastChanceResponse.class,
                                    PvrResponse.class);

                            // no longer pending
                            pendingReload2 = false;
                        }
                    }

                });

                // load channels
                loadChannelList();


            } else if (requestMessage instanceof FavoriteChannelsLists) {

                // hide channel list loading state
                if (listContainer != null) {
                    listContainer.setVisibility(View.GONE);
                }

                // Filters against the stored channels; has no effect if channels has not arrived
                // yet.
                showFavoriteChannels((FavoriteChannelsLists) requestMessage);

            } else if (requestMessage instanceof NewRecommendationsResponse) {

                ArrayList<Recommendation> responseRecommendations = ((NewRecommendationsResponse) requestMessage).getRecommendations();

                // add info message that not enough elements for teasers are found
                if (responseRecommendations.size() < 10 && !responseRecommendations.isEmpty()) {
                    // Between 1 and 9 results get one trailing RecommendationInfo of this
                    // category; for example, 4 results become 5 teaser items. An empty list or 10
                    // or more results get none.
                    appendRecommendationInfo(responseRecommendations, TeaserCategoryType.NEW);
                }
                setTeaserItems(TeaserCategoryType.NEW, responseRecommendations);

            } else if (requestMessage instanceof LastChanceResponse) {

                ArrayList<Recommendation> responseRecommendations = ((LastChanceResponse) requestMessage).getRecommendations();

                // add info message that not enough elements for teasers are found
                if (responseRecommendations.size() < 10 && !responseRecommendations.isEmpty()) {
                    appendRecommendationInfo(responseRecommendations, TeaserCategoryType.LAST_CHANCE);
                }
                setTeaserItems(TeaserCategoryType.LAST_CHANCE, responseRecommendations);

            } else if (requestMessage instanceof RecommendationsResponse) {

                ArrayList<Recommendation> responseRecommendations = ((RecommendationsResponse) requestMessage).getRecommendations();

                // note: don't add info message for recommendation teasers
                setTeaserItems(TeaserCategoryType.RECOMMENDATIONS, responseRecommendations);

            } else if (requestMessage instanceof PvrResponse) {

                // Recordings follow the same size-10 threshold as the recommendations, with three
                // cases.
                ArrayList<Broadcast> pvrBroadcasts = ((PvrResponse) requestMessage).getBroadcasts();

                //Show Broadcast Teaser
                if (pvrBroadcasts.size() == 0) {
                    // Zero recordings puts the row into the error state rather than showing an
                    // empty row.
                    setTeaserError(TeaserCategoryType.RECORDINGS);

                } else if (pvrBroadcasts.size() >= 10) {

                    // remove additional items
                    pvrBroadcasts.subList(10, pvrBroadcasts.size()).clear();

                    // The subList clear above trims the response list itself. For example, 14
                    // recordings leave the first 10.
                    setTeaserItems(TeaserCategoryType.RECORDINGS, pvrBroadcasts);

                } else if (pvrBroadcasts.size() < 10) {

                    // With 1 to 9 recordings, a BroadcastFallBack entry is appended. For example,
                    // 3 recordings show as 4 items, the last being the fallback.
                    appendBroadcastFallback(pvrBroadcasts);

                    setTeaserItems(TeaserCategoryType.RECORDINGS, pvrBroadcasts);
                }
            } else {
                // Any other successful response type is passed to hideState.
                hideState(requestMessage);
            }
        }
    }

    /**
     * Create placeholder channels for loading state.
     */
    protected ArrayList<Channel> createPlaceholderChannels() {
        // Builds 32 entries from CREATOR.newArray and copies them into an ArrayList so callers
        // receive a resizable list.
        return new ArrayList<>(Arrays.asList(Channel.CREATOR.newArray(32)));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // load channels or load them along with the recommendations?
        SunriseTvApplication app = (SunriseTvApplication) getActivity().getApplication();
        // If the app already holds channels, the channel list and all four teaser types are
        // requested together. Otherwise only channels are requested, and pendingReload2 makes the
        // updateChannels callback in onLoadSuccess request the teasers afterwards.
        if (app.getChannels().size() > 0) {
            callServices(true, Channels.class, RecommendationsResponse.class,
                    NewRecommendationsResponse.class, LastChanceResponse.class,
                    PvrResponse.class);
        } else {
            callService(false, Channels.class);
            pendingReload2 = true;
        }

        // track page visit
        app.getAnalytics().trackScreen(getTrackablePageName());
    }

    /**
     * The host must implement LiveTvNavigator, BroadcastListener and Refreshable. A missing one is
     * rethrown as a ClassCastException that names all three.
     */
    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        try {
            navigationListener = (LiveTvNavigator) activity;
            channelListener = (BroadcastListener) activity;
            teaserListener = (Refreshable) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement "
                    + LiveTvNavigator.class.getName() + ", "
                    + BroadcastListener.class.getName() + " and "
                    + Refreshable.class.getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // list header - link to TV Guide
            case R.id.list_header_link_tv:
                ((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackEvent(AnalyticsTracker.TrackingEvent.OPEN_TV_GUIDE);
                navigationListener.navigateWithBackStack(Navigation.NAVIGATION_ITEM_TVGUIDE, true);
                break;

            // slider header - link to other TV Guide categories
            case R.id.teaser_link_tv:
            case R.id.home_slider_link_tv:

                // The view tag holds the row's TeaserCategoryType. Recordings open the recordings
                // screen; every other category goes to showTeaserCategory.
                TeaserCategoryType category = (TeaserCategoryType) v.getTag();
                if (category == TeaserCategoryType.RECORDINGS) {
                    navigationListener.navigateWithBackStack(Navigation.NAVIGATION_ITEM_RECORDINGS, true);
                } else {
                    navigationListener.showTeaserCategory(category);
                }
                break;

            // Both retry targets read reload_dataset. A ResponseBase re-requests the channel or
            // favourites service, and a TeaserGroup re-requests its row's service. A TeaserGroup
            // with no category, or with CBTV_AGENT, triggers nothing.
            case R.id.teaser_error_btn:
            case R.id.loading_error_list_container:

                if (v.getTag(R.id.reload_dataset) instanceof ResponseBase) {

                    ResponseBase dataSet = (ResponseBase) v.getTag(R.id.reload_dataset);
                    if (dataSet != null) {

                        if (dataSet instanceof Channels) {
                            callService(true, Channels.class);

                        } else if (dataSet instanceof FavoriteChannelsLists) {
                            callService(true, FavoriteChannelsLists.class);
                        }
                    }

                } else if (v.getTag(R.id.reload_dataset) instanceof TeaserGroup) {

                    TeaserGroup group = (TeaserGroup) v.getTag(R.id.reload_dataset);
                    if (group.getCategory() != null) {
                        switch (group.getCategory()) {

                            case NEW:
                                callService(true, NewRecommendationsResponse.class);
                                break;

                            case LAST_CHANCE:
                                callService(true, LastChanceResponse.class);
                                break;

                            case RECOMMENDATIONS:
                                callService(true, RecommendationsResponse.class);
                                break;

                            case RECORDINGS:
                                callService(true, PvrResponse.class);
                                break;
                        }
                    }

                } else if (v.getTag(R.id.teaser_show_fallback) instanceof TeaserCategoryType &&
                        (TeaserCategoryType) v.getTag(R.id.teaser_show_fallback) == TeaserCategoryType.RECORDINGS) {
                    // Without a reload tag, a teaser_show_fallback tag of RECORDINGS sends the
                    // user to the TV guide instead.
                    navigationListener.navigateWithBackStack(Navigation.NAVIGATION_ITEM_TVGUIDE, true);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on caching for this fragment's requests; the favourites task opts out in
        // initTasks.
        cacheEnabled = true;

        // setup adapter for single category placeholder recommendations
        teaserCategories = new ArrayList<>();
        // The row order is recommendations, comeback-TV agent (no items), new, last chance,
        // recordings. Each category appears once, which findTeaserCategory relies on. Placeholder
        // items fill the rows until responses replace them.
        teaserCategories.add(new TeaserGroup(R.string.recommendations_headline,
                TvContentHelper.createPlaceholderRecommendations(), TeaserCategoryType.RECOMMENDATIONS));
        teaserCategories.add(new TeaserGroup(R.string.comeback_tv_discover_description,
                null, TeaserCategoryType.CBTV_AGENT));
        teaserCategories.add(new TeaserGroup(R.string.new_headline,
                TvContentHelper.createPlaceholderRecommendations(), TeaserCategoryType.NEW));
        teaserCategories.add(new TeaserGroup(R.string.last_chance_headline,
                TvContentHelper.createPlaceholderRecommendations(), TeaserCategoryType.LAST_CHANCE));
        teaserCategories.add(new TeaserGroup(R.string.navigation_recordings,
                TvContentHelper.createPlaceholderBroadcasts(), TeaserCategoryType.RECORDINGS));

        // Built here, after onAttach has set channelListener and teaserListener.
        teaserAdapter = new HomeTeaserAdapter(getActivity(), teaserCategories, this, channelListener,
                teaserListener);

        // add feature hints
        addFeatureHints();
    }

    @Override
    public void onPause() {
        // Set before super.onPause, so the flag is already true by the time the next onResume
        // checks it.
        paused = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recordings are re-requested on every resume, including the first, which also follows the
        // request made in onActivityCreated.
        callService(true, PvrResponse.class);

        if (paused) {
            teaserAdapter.refreshPreferences();
        }
    }

    /**
     * Show the feature hints.
     */
    protected void inflateFeatureHints(LayoutInflater inflater, ViewGroup container) {

        // load feature hint pager
        featureHintView = inflater.inflate(R.layout.feature_hint_pager, container, false);
        // Subclasses call this with their own inflater and container and then place
        // featureHintView themselves.
        featureHintPager = (ViewPager) featureHintView.findViewById(R.id.feature_hint_pager);
        pagerAdapter = new FeatureHintAdapter(getActivity(), featureHints, this);
        featureHintPager.setAdapter(pagerAdapter);
        // The offscreen limit equals the hint count, so every hint page stays created while the
        // pager is shown.
        featureHintPager.setOffscreenPageLimit(featureHints.size());

        InkPageIndicator indicator = (InkPageIndicator) featureHintView.findViewById(R.id.feature_hint_page_indicator);
        indicator.setViewPager(featureHintPager);

        // hide indicator for a single hint
        if (featureHints.size() <= 1) {
            // Same rule as after a dismissal: one hint or none shows no page dots.
            indicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Append an info at the end of the recommendation list, informing the user
     * that there are not enough recommendations for this list.
     */
    private void appendRecommendationInfo(ArrayList<Recommendation> recommendations, TeaserCategoryType category) {
        // Mutates the caller's list by appending one info item tagged with the category, so the
        // teaser row ends with it.
        RecommendationInfo recommendationInfo = new RecommendationInfo();
        recommendationInfo.setType(category);
        recommendations.add(recommendationInfo);
    }

    /**
     * Show the channels of the favorites list.
     */
    private void showFavoriteChannels(FavoriteChannelsLists lists) {

        // get the favorite channel list, which is applied at the moment
        long favoriteListId = Prefs.requireInstance().getSelectedFavChannelListId();

        // get the channel IDs of the selected list
        List<String> favoriteChannelIds = null;
        // No break, so if several lists share the selected id, the last one wins.
        // favoriteChannelIds stays null when no list matches.
        for (int i = 0; i < lists.getChannelList().size(); i++) {
            FavoriteChannelList list = lists.getChannelList().get(i);
            if (list.getListID() == favoriteListId) {
                favoriteChannelIds = list.getChannelIDs();
            }
        }

        // When the stored id matches no list, the selection is reset to -1, the value
        // loadChannelList treats as no favourites, and all channels are shown.
        if (channels != null) {

            // got favorites for the selected list?
            if (favoriteChannelIds != null) {

                // fill with the favorite channels
                ArrayList<Channel> filteredChannels = new ArrayList<>();
                ArrayList<Channel> allChannels = channels.getChannels();

                // add channels in the order given by the favorite list
                for (String id : favoriteChannelIds) {
                    // Linear search for each favourite id. The result follows the favourite list's
                    // order, ids with no matching channel are skipped, and a repeated id adds the
                    // channel again.
                    for (int i = 0; i < allChannels.size(); i++) {
                        Channel channel = allChannels.get(i);
                        if (channel.getChannelId().equals(id)) {
                            filteredChannels.add(channel);
                            break;
                        }
                    }
                }
                showChannels(filteredChannels);

            } else {

                // reset
                Prefs.requireInstance().setSelectedFavChannelListId(-1L);

                // show all channels
                showChannels(channels.getChannels());
            }
        }
    }

    /**
     * Append a broadcast fallback.
     */
    private void appendBroadcastFallback(ArrayList<Broadcast> recordings) {
        // Mutates the recordings list in place, adding one fallback entry tagged RECORDINGS at its
        // end.
        BroadcastFallBack broadcastFallBack = new BroadcastFallBack();
        broadcastFallBack.setCategoryType(TeaserCategoryType.RECORDINGS);
        recordings.add(broadcastFallBack);
    }

    /**
     * Set the given teaser category to loading state.
     */
    private void setTeaserLoading(TeaserCategoryType category) {
        // The null check covers calls before onCreate. findTeaserCategory finds every type used
        // here because onCreate adds all of them.
        if (teaserCategories != null) {
            TeaserGroup categoryModel = findTeaserCategory(category);
            categoryModel.setFallback(true);
            categoryModel.setError(false);
            categoryModel.setItems(null);
            teaserAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Set the teaser items of a specified category.
     * THIS IS NOT CHANNELS BUT ONLY TEASER!
     */
    private void setTeaserItems(TeaserCategoryType category, ArrayList<? extends TeaserItem> items) {
        // Unlike the loading and error setters, this has no null check on teaserCategories. It
        // relies on onCreate having built the rows.
        TeaserGroup categoryModel = findTeaserCategory(category);
        categoryModel.setFallback(false);
        categoryModel.setError(false);
        categoryModel.setItems(items);
        teaserAdapter.notifyDataSetChanged();
    }

    /**
     * Find teaser category by type.
     */
    private TeaserGroup findTeaserCategory(TeaserCategoryType category) {
        // Returns the first group whose category matches, or null if none does.
        TeaserGroup categoryModel = null;
        for (int i = 0; i < teaserCategories.size(); i++) {
            if (teaserCategories.get(i).getCategory() == category) {
                categoryModel = teaserCategories.get(i);
                break;
            }
        }
        return categoryModel;
    }

    /**
     * Set error state for a specified category.
     */
    private void setTeaserError(TeaserCategoryType category) {
        // Sets the row to error with no items. onClick uses the row's TeaserGroup tag to offer a
        // retry.
        if (teaserCategories != null) {
            TeaserGroup categoryModel = findTeaserCategory(category);
            categoryModel.setFallback(false);
            categoryModel.setError(true);
            categoryModel.setItems(null);
            teaserAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public String getTrackablePageName() {
        // Constant screen name reported to analytics in onActivityCreated.
        return "Homescreen";
    }
}
