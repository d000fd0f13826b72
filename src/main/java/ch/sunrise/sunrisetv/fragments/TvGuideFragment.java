/*
 * Builds a program guide screen from four RecyclerViews: a horizontal time header, a vertical list
 * of channel logos, a vertical grid whose row children are scrolled as horizontal RecyclerViews,
 * and a horizontal date picker. One shared scroll listener keeps them aligned: vertical scrolls
 * are mirrored between the logo list and the grid, and horizontal scrolls between the time header
 * and every visible row. refreshContent filters the channel ids, sets up the adapters, registers
 * the listener and starts loading. preloadAround then requests each channel's EPG outward from a
 * start index and fills a cache that the row adapter reads. A Handler moves the current-time
 * indicator periodically, and the same time-to-pixel mapping drives the "now" and prime-time
 * jumps.
 */
package ch.sunrise.sunrisetv.fragments;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.DetailActivity;
import ch.sunrise.sunrisetv.adapters.ChannelLogoAdapter;
import ch.sunrise.sunrisetv.adapters.DateSelectorAdapter;
import ch.sunrise.sunrisetv.adapters.EpgRowAdapter;
import ch.sunrise.sunrisetv.adapters.EpgTimeAdapter;
import ch.sunrise.sunrisetv.model.EPGChannelData;
import ch.sunrise.sunrisetv.model.EpgDetailsContainer;
import ch.sunrise.sunrisetv.model.enums.Quality;
import ch.sunrise.sunrisetv.model.thinkanalytics.EpgChannelAsset;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.DateFormats;
import ch.sunrise.sunrisetv.prefs.DisplayUtils;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.Trackable;
import ch.sunrise.sunrisetv.prefs.ChannelListBuilder;
import ch.sunrise.sunrisetv.requests.ApiRequestTask;
import ch.sunrise.sunrisetv.requests.EpgChannelTask;
import ch.sunrise.sunrisetv.util.TimeUtils;
import ch.sunrise.sunrisetv.views.DividerItemDecoration;
import ch.sunrise.sunrisetv.views.EpgChannelPopup;

import de.obvovan.lib.backend.response.ResponseBase;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Creates an electronic program guide (EPG).
 * Uses a lot of custom scrolling logic for syncing multiple RecyclerViews etc.
 * The channels are filtered according to the selected channel list and language setting.
 */
public class TvGuideFragment extends BaseFavoriteFragment implements Trackable, BaseContentFragment.ReloadListener
{
    /**
     * Channel id chosen through onChannelSelected. The next refreshContent uses it to pick
     * focusedIndex and loads that channel first, then clears it.
     */
    private String pendingFocusId;
    /**
     * Channel id to loaded programme list. The same map instance is handed to EpgRowAdapter, so
     * entries put here by cacheEpgList are what the rows render.
     */
    private HashMap<String, List<EpgChannelAsset>> epgCache;
    /**
     * Day the guide shows. It is set by updateDateText (to the current time) or by a tapped date
     * item, and is read by loading, date labels and indicator visibility.
     */
    private DateTime selectedDate;
    /**
     * Filtered channel ids in display order. Positions in this list are the indices used by
     * loadedIndices, focusedIndex and preloadAround.
     */
    private List<String> channelIds;
    private RecyclerView timeRecyclerView;
    private RecyclerView epgRecyclerView;
    private RecyclerView channelRecyclerView;
    private RecyclerView dateRecyclerView;
    /**
     * Requests started by loadEpgForChannel, kept so cancelPendingTasks can cancel them all when
     * scrolling starts, the date changes or the screen pauses.
     */
    private List<ApiRequestTask> pendingTasks = new ArrayList<>();
    private RecyclerView.OnScrollListener scrollListener;
    private View indicatorView;
    /**
     * Delay in milliseconds between indicator updates, computed in onCreate as the time the
     * indicator needs to advance one pixel.
     */
    private int refreshInterval;
    private Handler handler;
    /**
     * Formatter used to print the start of the selected day into the EPG request URL.
     */
    private org.joda.time.format.DateTimeFormatter zone = DateFormats.isoDateFormat;
    private int focusedIndex = 0;
    private TextView dateText;
    /**
     * Set to false only while a tablet detail screen is open for result, so onPause leaves the
     * running requests alone; onActivityResult sets it back to true.
     */
    private boolean needsReload = true;
    /**
     * Becomes true after the first indicator update; until then the "now" and prime-time buttons
     * ignore clicks, because the time header has no usable scroll metrics yet.
     */
    private boolean initialized;
    /**
     * Positions in channelIds whose data arrived non-empty. preloadAround skips these, and
     * hasLoadedEnough counts them.
     */
    private ArrayList<Integer> loadedIndices;

    public TvGuideFragment()
    {
        // The cache is created here rather than in onCreate, so it lives as long as the fragment
        // object and is shared with the row adapter once the adapter exists.
        epgCache = new HashMap<>();
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_tv_guide, container, false);

        // Current-time line. updateIndicator moves it horizontally with setX and changes its
        // height.
        indicatorView = rootView.findViewById(R.id.tv_guide_indicator);

        timeRecyclerView = (RecyclerView) rootView.findViewById(R.id.tv_guide_time_rv);
        timeRecyclerView.setHasFixedSize(true);
        timeRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                                                                  false));

        channelRecyclerView = (RecyclerView) rootView.findViewById(R.id.tv_guide_channel_rv);
        channelRecyclerView.setHasFixedSize(true);
        channelRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        channelRecyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL,
                                          R.drawable.tv_guide_vertical_divider_white));

        epgRecyclerView = (RecyclerView) rootView.findViewById(R.id.tv_guide_epg_rv);
        // The grid rows are RecyclerViews themselves, so change animations are turned off below to
        // avoid re-animating whole rows on every notifyItemRangeChanged.
        epgRecyclerView.setHasFixedSize(true);
        // disable item change animation, the animation is most of the time triggered for view holders which contain a
        // RecyclerView on their own. This causes much flickering and is disabled here.
        SimpleItemAnimator defaultItemAnimator = new DefaultItemAnimator();
        defaultItemAnimator.setSupportsChangeAnimations(false);
        epgRecyclerView.setItemAnimator(defaultItemAnimator);
        epgRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        epgRecyclerView.addItemDecoration(
                new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL,
                                          R.drawable.tv_guide_vertical_divider_transparent));

        dateRecyclerView = (RecyclerView) rootView.findViewById(R.id.tv_guide_date_rv);
        dateRecyclerView.setHasFixedSize(true);
        dateRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL,
                                                                  false));

        dateText = (TextView) rootView.findViewById(R.id.epg_date_dropdown);
        dateText.setEnabled(false);
        // Must run before the date list is built, because it sets selectedDate to the current
        // time, which is read as "now" just below.
        updateDateText();

        // show the date list with today as selected
        DateTime now = selectedDate;
        // Times before the configured EPG start hour belong to the previous guide day. For
        // example, with a start hour of 6, 03:00 on the 10th is treated as part of the 9th.
        if (now.getHourOfDay() < Prefs.requireInstance().getEpgStartHour()) {
            now = now.minusDays(1);
        }
        // Guide days begin at the start hour, not at midnight, so every date entry is that day's
        // start hour.
        DateTime startHour = TimeUtils.startOfDay(now).withHourOfDay(Prefs.requireInstance().getEpgStartHour());

        // add dates from one week into the past
        List<DateTime> dates = new ArrayList<>();
        // Seven past days go first, so today ends up at index 7 of the 21-entry list.
        for (int offset = 7; offset > 0; offset--) {
            dates.add(startHour.minusDays(offset));
        }

        // add today plus the next 13 days
        for (int offset = 0; offset <= 13; offset++) {
            // Offsets 0 to 13 inclusive give today and the 13 following days.
            dates.add(startHour.plusDays(offset));
        }

        DateSelectorAdapter dateSelectorAdapter = new DateSelectorAdapter(getActivity(), dates, this);
        dateRecyclerView.setAdapter(dateSelectorAdapter);

        // set selection and scroll to today
        dateSelectorAdapter.setSelectedDate(startHour);
        ((LinearLayoutManager) dateRecyclerView.getLayoutManager()).scrollToPositionWithOffset(8,
                                                                        (int) (DisplayUtils.getScreenWidthPx(
                                                                                (Context) getActivity()) / 2.0f + getResources().getDimensionPixelOffset(
                                                                                R.dimen.epg_date_item_size) / 2.0f));

        dateText.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        // Resets the horizontal position of the time header after a restore; refreshContent later
        // scrolls it to the current time.
        timeRecyclerView.getLayoutManager().scrollToPosition(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Dependencies are injected here, before any setup that might use them.
        SunriseTvApplication.getAppComponent().inject(this);
        setReloadListener(this);
        // These are created here rather than with the fields, so they exist before refreshContent
        // or any scroll callback reads them.
        loadedIndices = new ArrayList<>();
        channelIds = new ArrayList<>();
        handler = new Handler();
        // milliseconds in which the current time indicator moves by one pixel
        refreshInterval = Math.round(1.0F / (getResources().getDimension(R.dimen.epg_time_item_width)
                / TimeUnit.HOURS.toMinutes(1L) / TimeUnit.MINUTES.toSeconds(1L)) * TimeUnit.SECONDS.toMillis(1L));

        /*
         * Listener for updating the EPG contents after scroll.
         * It scrolls synchronously in horizontal direction, meaning that scroll events of any RecyclerView
         * will be applied to the other ones.
         */
        scrollListener = new RecyclerView.OnScrollListener()
        {
            // Detaches this listener while scrolling the target, so the target's own onScrolled
            // does not echo the scroll back and cause an endless loop.
            private void scrollSilently(RecyclerView recyclerView, int dx, int dy)
            {
                recyclerView.removeOnScrollListener(this);
                recyclerView.scrollBy(dx, dy);
                recyclerView.addOnScrollListener(this);
            }

            // Applies a horizontal scroll to every visible grid row except the row that caused it,
            // then passes dx to the row adapter's addScrollOffset.
            private void syncRows(RecyclerView source, int dx, int dy)
            {
                if (source != null) {
                    // The source is detached for the duration of the loop so the scrolls applied
                    // to other rows cannot feed back into it.
                    source.removeOnScrollListener(this);
                }
                for (int i = 0; i < epgRecyclerView.getChildCount(); i++) {
                    View childAt = epgRecyclerView.getChildAt(i);
                    // The source row is skipped because it has already moved by dx.
                    if (!childAt.equals(source)) {
                        // Grid children that are not RecyclerViews throw on the cast and are
                        // skipped.
                        try {
                            scrollSilently((RecyclerView) childAt, dx, dy);
                        } catch (ClassCastException e) {
                            /* no-op */
                        }
                    }
                }
                ((EpgRowAdapter) epgRecyclerView.getAdapter()).addScrollOffset(dx);
                if (source != null) {
                    source.addOnScrollListener(this);
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState)
            {
                int id = recyclerView.getId();
                // Only the vertical lists (channel logos and grid) trigger loading. Any scroll
                // clears the button selection with -1.
                if (id == R.id.tv_guide_channel_rv || id == R.id.tv_guide_epg_rv) {
                    setSelectedIndex(-1);
                    // A non-zero state means dragging or settling. Requests are cancelled so
                    // channels scrolled past do not keep loading.
                    if (newState != 0) {
                        cancelPendingTasks();
                    } else {
                        // Once idle, loading restarts around the first visible channel, taken from
                        // the logo list because it mirrors the grid vertically.
                        int firstVisible = ((LinearLayoutManager) channelRecyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        preloadAround(firstVisible);
                        // Rows 0 to lastVisible are rebound only if the grid itself has also
                        // stopped, so cached data shows up in rows that were already on screen.
                        if (epgRecyclerView.getScrollState() == 0) {
                            int lastVisible = ((LinearLayoutManager) epgRecyclerView.getLayoutManager()).findLastVisibleItemPosition();
                            epgRecyclerView.getAdapter().notifyItemRangeChanged(0, lastVisible + 1);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy)
            {
                switch (recyclerView.getId()) {
                    // The vertical logo list and the grid mirror each other's dy. Each one is
                    // scrolled silently so they do not ping-pong.
                    case R.id.tv_guide_channel_rv:
                        scrollSilently(epgRecyclerView, dx, dy);
                        break;
                    case R.id.tv_guide_epg_rv:
                        scrollSilently(channelRecyclerView, dx, dy);
                        break;
                    // A row dragged horizontally moves the header and all other rows, and the
                    // indicator is re-positioned against the new header offset.
                    case R.id.tv_guide_grid_row_rv:
                        scrollSilently(timeRecyclerView, dx, dy);
                        syncRows(recyclerView, dx, dy);
                        updateIndicator();
                        break;
                    case R.id.tv_guide_time_rv:
                        // A scroll of the header has no source row, so every visible row is moved.
                        syncRows(null, dx, dy);
                        updateIndicator();
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Index 0 is treated here as the "now" state; index 1 is prime time and -1 is no
        // selection.
        setSelectedIndex(0);
        epgNowButton.setOnClickListener(this);
        epg20Or15Button.setOnClickListener(this);
    }

    /**
     * Check if the channel EPG data has been cached already and load it if needed.
     */
    private void reportError(int index)
    {
        // Only non-empty successful loads are recorded in loadedIndices. Failed, empty or
        // still-running requests are not recorded, so they can be requested again.
        if (loadedIndices.contains(index)) {
            return;
        }

        if (!isAdded()) {
            cancelPendingTasks();
            return;
        }

        if (index >= 0 && index < channelIds.size()) {
            String channelId = channelIds.get(index);
            loadEpgForChannel(channelId);
        }
    }

    /**
     * Requests data for channels near startIndex first, so the rows the user sees fill in before
     * distant ones.
     */
    private void preloadAround(int startIndex)
    {
        showContent();
        int i = startIndex;
        int j = startIndex;
        // load the channels outwards from the start index, alternating forwards and backwards
        while (i < channelIds.size()) {
            reportError(i);
            j--;
            if (j >= 0) {
                reportError(j);
            }
            i++;
        }

        // After the upper end is reached, the remaining lower indices continue downward.
        while (j > 0) {
            reportError(j);
            j--;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // The guide starts out not in the loading state; the first cancelPendingTasks in
        // refreshContent sets it to loading.
        setLoading(false);

        // track this screen usage
        SunriseTvApplication sunriseTvApplication = (SunriseTvApplication) getActivity().getApplication();
        sunriseTvApplication.getAnalytics().trackScreen(getTrackablePageName());
    }

    @Override
    public void onDestroyView()
    {
        // The listeners are removed and every queued indicator update is dropped, so no callback
        // touches the destroyed views.
        unregisterScrollListeners();
        handler.removeCallbacksAndMessages(null);
        super.onDestroyView();
    }

    private void loadEpgForChannel(final String channelId)
    {
        // The callback below calls hideContent on the same progress listener when the response
        // arrives.
        progressListener.showContent();
        // Requests always cover a whole day keyed on the start of the selected date. The formatted
        // date is part of the URL.
        DateTime startOfDay = TimeUtils.startOfDay(selectedDate);
        ApiRequestTask task = new EpgChannelTask(getActivity(),
                                                 Prefs.requireInstance().getEpgGridDataUrl(channelId,
                                                                                           zone.print(
                                                                                                   startOfDay)),
                                                 startOfDay,
                                                 backendObject -> {
                                                     progressListener.hideContent();
                                                     // The response does not carry the channel id, so it
                                                     // is read from the fourth path segment of the
                                                     // requested URL. That works even when several
                                                     // requests finish in a different order.
                                                     Uri fullUri = Uri.parse(backendObject.getRequestedURL());
                                                     List<String> segments = fullUri.getPathSegments();
                                                     if (segments.size() > 2) {
                                                         String loadedChannelId = segments.get(3);
                                                         if (backendObject.isRequestSuccess() && backendObject instanceof EPGChannelData) {
                                                             EPGChannelData channelData = (EPGChannelData) backendObject;
                                                             List<EpgChannelAsset> channelList = channelData.getChannelData();
                                                             // An empty list is neither cached nor recorded, so
                                                             // the row keeps its previous state.
                                                             if (channelList.size() > 0) {
                                                                 cacheEpgList(loadedChannelId, channelList);
                                                                 // The index is looked up again at response time,
                                                                 // since channelIds may have been replaced by a
                                                                 // refresh.
                                                                 int indexPos = channelIds.indexOf(loadedChannelId);
                                                                 loadedIndices.add(indexPos);
                                                             }
                                                         } else {
                                                             // API error received
                                                             showChannelError(loadedChannelId);
                                                         }
                                                     }
                                                 }, channelId);
        // Tasks are tracked before they run, so cancelPendingTasks can reach them even before they
        // complete.
        pendingTasks.add(task);
        task.execute(new Boolean[0]);
    }

    private void showChannelError(String channelId)
    {
        // The row adapter is told the channel failed; the reload button routes back through
        // onClick to loadEpgForChannel.
        if (epgRecyclerView != null) {
            ((EpgRowAdapter) epgRecyclerView.getAdapter()).setChannelState(channelId, true);
        }
    }

    /**
     * Returns the milliseconds elapsed since the guide day began at the start hour. For example,
     * with start hour 6, 14:00 gives 8 h and 03:00 gives 27 h − 6 h = 21 h.
     */
    private int getCurrentTimeOffset()
    {
        // midnight -> x hrs after midnight in milliseconds
        org.joda.time.base.AbstractDateTime now = TimeUtils.getNow(getActivity());
        int ms = now.getMillisOfDay();
        if (now.getHourOfDay() < Prefs.requireInstance().getEpgStartHour()) {
            // Before the start hour, the time still belongs to the previous guide day, so a full
            // day is added.
            ms += 86400000;
        }
        // subtract the beginning hour to accommodate for an EPG starting at x, not midnight
        int offset = ms - Prefs.requireInstance().getEpgStartHour() * 3600000;
        return offset < 0 ? ms - offset : offset;
    }

    private void cancelPendingTasks()
    {
        // Every tracked task is cancelled and the list is emptied. A response that still arrives
        // is handled by its callback as usual.
        for (ApiRequestTask task : pendingTasks) {
            task.cancel(true);
        }
        // Entering the loading state here pairs with showContent and hideContent called as data is
        // requested and arrives.
        progressListener.setLoading(true);
        pendingTasks.clear();
    }

    private void unregisterScrollListeners()
    {
        // refreshContent calls this before adding the listener again, so repeated refreshes do not
        // register it twice.
        epgRecyclerView.removeOnScrollListener(scrollListener);
        timeRecyclerView.removeOnScrollListener(scrollListener);
        channelRecyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public void onPause()
    {
        // cancel pending request when a new activity will be started
        if (needsReload) {
            cancelPendingTasks();
        }
        super.onPause();
    }

    @Override
    public void onClick(View view)
    {
        // Read once per click; the "now" branch may shift it to the previous day.
        DateTime now = TimeUtils.getNow(getActivity());
        AnalyticsTracker tracker = ((SunriseTvApplication) getActivity().getApplication()).getAnalytics();
        switch (view.getId()) {
            // change date text and reload guide
            case R.id.date_inner_layout:
                // Date items carry their DateTime as the view tag.
                selectedDate = (DateTime) view.getTag();
                // Any fling still running in the rows is stopped before the data is cleared, so
                // old offsets do not keep moving the new content.
                stopChildScrolling();
                ((EpgRowAdapter) epgRecyclerView.getAdapter()).clear();
                resetGuide();
                // The label spans from the chosen day's start hour to today's start hour.
                DateTime from = TimeUtils.startOfDay(selectedDate.withHourOfDay(Prefs.requireInstance().getEpgStartHour()));
                DateTime to = TimeUtils.startOfDay(now).withHourOfDay(Prefs.requireInstance().getEpgStartHour());
                String rangeText = TimeUtils.formatRange(getContext(), from, to, false);
                dateText.setText(rangeText);
                scrollToNow(false);
                // "Now" is highlighted only when the chosen date is today; otherwise nothing is
                // selected.
                if (TimeUtils.isSameDay(to, from)) {
                    setSelectedIndex(0);
                } else {
                    setSelectedIndex(-1);
                }

                // hide the date popup instantly
                dateRecyclerView.setVisibility(View.GONE);
                dateText.setSelected(false);
                break;

            // toggle date list
            case R.id.epg_date_dropdown:
                // Toggles the date picker and keeps the dropdown label's selected state in step
                // with it.
                if (dateRecyclerView.isShown()) {
                    dateRecyclerView.setVisibility(View.GONE);
                    dateText.setSelected(false);
                } else {
                    dateRecyclerView.setVisibility(View.VISIBLE);
                    dateText.setSelected(true);
                }
                tracker.trackEvent(AnalyticsTracker.TrackingEvent.EPG_OPEN_DATEPICKER);
                break;

            // scroll back to current time
            case R.id.btn_epg_now:
                // Ignored until updateIndicator has run once, because scrolling needs a laid-out
                // time header.
                if (!initialized) {
                    return;
                }
                stopChildScrolling();
                setSelectedIndex(0);

                // update date if the "now" hour is less than startHour
                if (now.getHourOfDay() < Prefs.requireInstance().getEpgStartHour()) {
                    now = now.minusDays(1);
                }
                // if the guide does not show today, reload it for today before scrolling
                if (now.getDayOfYear() != selectedDate.getDayOfYear() || (now.getHourOfDay() <= Prefs.requireInstance().getEpgStartHour())) {
                    updateDateText();
                    ((EpgRowAdapter) epgRecyclerView.getAdapter()).clear();
                    resetGuide();
                    rangeText = TimeUtils.formatRange(getContext(), TimeUtils.startOfDay(selectedDate), now, false);
                    dateText.setText(rangeText);
                    scrollToNow(false);
                } else {
                    // same day, just scroll
                    scrollToNow(hasLoadedEnough());
                }
                tracker.trackEvent(AnalyticsTracker.TrackingEvent.EPG_JUMP_NOW);
                break;

            case R.id.btn_epg_20_15:
                if (!initialized) {
                    return;
                }
                stopChildScrolling();
                // Index 1 marks the prime-time button as selected before the header scrolls.
                setSelectedIndex(1);
                refreshIfIdle(hasLoadedEnough());
                tracker.trackEvent(AnalyticsTracker.TrackingEvent.EPG_JUMP_PRIMETIME);
                break;

            // reload channel
            case R.id.reload_btn:
                // Reload buttons carry the channel id as their tag.
                loadEpgForChannel((String) view.getTag());
                break;

            case R.id.item_layout:
                // Programme cells carry their asset as the tag. Containers open a popup, and
                // anything else opens the detail screen.
                EpgChannelAsset epgChannelAsset = (EpgChannelAsset) view.getTag();

                // show more infos for the given programme
                if (epgChannelAsset instanceof EpgDetailsContainer) {
                    int location[] = new int[2];
                    // The popup's lower limit is the time header's top on screen plus its bottom
                    // coordinate.
                    timeRecyclerView.getLocationOnScreen(location);
                    // pass the epg view height as 'bottomBound' as the views further down should not be visible
                    // in showDetailsPopup()
                    showDetailsPopup(view, (EpgDetailsContainer)epgChannelAsset,
                                     epgChannelAsset.getQuality() == Quality.HD, this,
                                     location[1] + timeRecyclerView.getBottom());
                } else {
                    // show the details for a channel which has been clicked
                    Intent intent = new Intent(getActivity(), DetailActivity.class);
                    intent.putExtra("broadcast_id", epgChannelAsset.getBroadcastId());
                    intent.putExtra("ott_available", epgChannelAsset.isChannelOttAvailable());
                    intent.putExtra("channel_id", epgChannelAsset.getChannelId());
                    // Phones slide in with a custom animation. Tablets start for result with code
                    // 2069, and onActivityResult re-enables cancelling on pause.
                    if (!isTablet) {
                        ActivityOptionsCompat options = ActivityOptionsCompat.makeCustomAnimation(getActivity(),
                                                                                                  R.anim.push_left_in,
                                                                                                  R.anim.push_left_out);
                        ContextCompat.startActivity(getActivity(), intent, options.toBundle());
                    } else {
                        // keep pending requests running while the detail screen is shown
                        needsReload = false;
                        startActivityForResult(intent, 2069);
                    }
                }
                break;

            default:
                super.onClick(view);
        }
    }

    /**
     * Clears all loaded state for the selected day and starts loading again around the first
     * visible channel. The date picker is marked at the start of that day.
     */
    private void resetGuide()
    {
        DateSelectorAdapter adapter = (DateSelectorAdapter)dateRecyclerView.getAdapter();
        adapter.setSelectedDate(TimeUtils.startOfDay(selectedDate));
        cancelPendingTasks();
        loadedIndices.clear();
        ((EpgRowAdapter)epgRecyclerView.getAdapter()).clear();
        LinearLayoutManager layoutManager = (LinearLayoutManager) channelRecyclerView.getLayoutManager();
        int startIndex = layoutManager.findFirstVisibleItemPosition();
        preloadAround(startIndex);
    }

    /**
     * True once more than 10 channels have data, or when every channel has loaded (which includes
     * an empty channel list). It decides between smooth and instant scrolling.
     */
    private boolean hasLoadedEnough()
    {
        return loadedIndices != null && (loadedIndices.size() > 10 || loadedIndices.size() == channelIds.size());
    }

    /**
     * Stops flings in every visible row; children that are not RecyclerViews are skipped.
     */
    private void stopChildScrolling()
    {
        for (int i = 0; i < epgRecyclerView.getChildCount(); i++) {
            View childAt = epgRecyclerView.getChildAt(i);
            try {
                RecyclerView child = (RecyclerView) childAt;
                child.stopScroll();
            } catch (ClassCastException e) {
                /* no-op */
            }
        }
    }

    /**
     * Scrolls the header so the current time sits in its horizontal centre. The rows follow
     * through the scroll listener.
     */
    private void scrollToNow(boolean wasLoaded)
    {
        final int currentTime = getCurrentTimeOffset();
        // translate to absolute scroll distance
        float relativePosition = currentTime / 8.64E07F;
        int absolutePosition = Math.round(timeRecyclerView.computeHorizontalScrollRange() * relativePosition);
        int halfWidth = Math.round(timeRecyclerView.computeHorizontalScrollExtent() / 2.0f);
        // For example, 12 h elapsed over a range of 8640 px gives 4320 px. With an extent of 1000
        // px and an offset of 1000 px, the distance is 4320 − 500 − 1000 = 2820 px.
        int distance = absolutePosition - halfWidth - timeRecyclerView.computeHorizontalScrollOffset();
        if (wasLoaded) {
            timeRecyclerView.smoothScrollBy(distance, 0);
        } else {
            // instant scrolling
            timeRecyclerView.scrollBy(distance, 0);
        }
    }

    /**
     * Centres the header on 20:15, expressed as the decimal hour 20.25, counted from the start
     * hour. With start hour 6, it lands 14.25/24 ≈ 0.594 of the scroll range.
     */
    private void refreshIfIdle(boolean wasLoaded)
    {
        float primeTimeDecimalHour = 20.25f;
        float primeStartPeriod = primeTimeDecimalHour - Prefs.requireInstance().getEpgStartHour();
        int scrollRange = timeRecyclerView.computeHorizontalScrollRange();
        float relativePosition = primeStartPeriod / 24f;
        int absolutePosition = Math.round(relativePosition * scrollRange);
        int halfWidth = Math.round(timeRecyclerView.computeHorizontalScrollExtent() / 2.0f);
        // Smooth scrolling is used only when enough channels are loaded; otherwise the jump is
        // instant.
        if (wasLoaded) {
            timeRecyclerView.smoothScrollBy(absolutePosition - halfWidth - timeRecyclerView.computeHorizontalScrollOffset(),
                                                       0);
        } else {
            // instant scrolling
            timeRecyclerView.scrollBy(absolutePosition - halfWidth - timeRecyclerView.computeHorizontalScrollOffset(),
                                                       0);
        }
    }

    private void showDetailsPopup(View anchorView, EpgDetailsContainer channelData, boolean hd,
                                  View.OnClickListener onClickListener, int bottomBound)
    {
        // The popup lists the container's detail entries and sends clicks back to this fragment.
        EpgChannelPopup popup = new EpgChannelPopup(anchorView, channelData.getDetailsList(), hd, onClickListener,
                                                    bottomBound);
        popup.show();
    }

    private void cacheEpgList(String channelId, List<EpgChannelAsset> details)
    {
        // save the entries in the cache and notify the adapter
        epgCache.put(channelId, details);
        // Clears the channel's error state so its row shows the cached data. It is skipped when
        // the grid or its adapter does not exist yet.
        if (epgRecyclerView != null && epgRecyclerView.getAdapter() != null) {
            ((EpgRowAdapter) epgRecyclerView.getAdapter()).setChannelState(channelId, false);
        }
    }

    private void updateDateText()
    {
        // Has the side effect of resetting selectedDate to the current time; callers rely on this.
        selectedDate = TimeUtils.getNow(getActivity());
        String rangeText = TimeUtils.formatRange(getContext(), TimeUtils
                                                         .startOfDay(selectedDate),
                                                 TimeUtils
                                                         .startOfDay(selectedDate),
                                                 false);
        dateText.setText(rangeText);
    }

    @Override
    protected void refreshContent()
    {
        // Returns early if the fragment is detached or has no view, since the views below would be
        // missing.
        if (getActivity() == null || getView() == null) {
            return;
        }
        cancelPendingTasks();
        // The date picker stays disabled until the first refresh.
        dateText.setEnabled(true);
        getView().findViewById(R.id.separator_timeline).setVisibility(View.VISIBLE);
        loadedIndices.clear();
        timeRecyclerView.setVisibility(View.VISIBLE);

        boolean isUserLoggedIn = hasValidSession();
        Set<String> languageFeatures = Prefs.requireInstance().getSelectedLanguageChannelFilter();

        // update installed channel list, then populate the lists
        List<String> list = selectedList != null
                ? selectedList.getChannelIDs()
                : new ArrayList<String>();
        // Channel ids from the selected list are filtered by login state and language filter. A
        // missing list yields an empty input.
        channelIds = ChannelListBuilder.filterChannelIds(getActivity(), list, isUserLoggedIn, languageFeatures);
        // A channel chosen earlier is focused. indexOf returns -1 if filtering removed it.
        if (pendingFocusId != null) {
            focusedIndex = channelIds.indexOf(pendingFocusId);
        } else {
            focusedIndex = 0;
        }

        // The adapters are created once. Later refreshes swap the ids and jump to the focused
        // channel.
        if (channelRecyclerView.getAdapter() == null) {
            channelRecyclerView.setAdapter(new ChannelLogoAdapter(getActivity(), channelIds));
        } else {
            ((ChannelLogoAdapter) channelRecyclerView.getAdapter()).setChannelIds(channelIds);
            ((LinearLayoutManager) channelRecyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(focusedIndex, 0);
        }

        if (epgRecyclerView.getAdapter() == null) {
            // The row adapter receives the shared cache and the scroll listener, and this fragment
            // as its click listener.
            final EpgRowAdapter rowAdapter = new EpgRowAdapter(channelIds, getActivity(), epgCache, scrollListener, this);
            epgRecyclerView.setAdapter(rowAdapter);
        } else {
            ((EpgRowAdapter) epgRecyclerView.getAdapter()).setChannelIds(channelIds);
            ((LinearLayoutManager) epgRecyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(focusedIndex, 0);
        }

        // periodically update the current time indicator
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                updateIndicator();
                handler.postDelayed(this, refreshInterval);
            }
        }, refreshInterval);

        // register scroll listeners
        unregisterScrollListeners();
        timeRecyclerView.addOnScrollListener(scrollListener);
        channelRecyclerView.addOnScrollListener(scrollListener);
        epgRecyclerView.addOnScrollListener(scrollListener);

        // The focused channel is requested ahead of the outward preload.
        if (pendingFocusId != null) {
            loadEpgForChannel(pendingFocusId);
            pendingFocusId = null;
        }
        preloadAround(focusedIndex);
        if (timeRecyclerView.getAdapter() == null) {
            timeRecyclerView.setAdapter(new EpgTimeAdapter());
        }

        // scroll to now on first start
        timeRecyclerView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                scrollToNow(false);
            }
        }, 40);
    }

    @Override
    protected void refreshChannelList()
    {

    }

    @Override
    protected String getTitleText()
    {
        // Appends " - " and the list name when a list is selected; returns empty text while the
        // fragment is detached.
        String listName = isAdded() ? (selectedList != null ? " - " + selectedList.getListName() : "") : "";
        return isAdded() ? getString(R.string.navigation_tvguide) + listName : "";
    }

    @Override
    protected void onChannelSelected(String channelMCSId)
    {
        // Jumps both vertical lists to the channel now. The id is also kept for the next
        // refreshContent, which loads it first.
        focusedIndex = channelIds.indexOf(channelMCSId);
        pendingFocusId = channelMCSId;

        // -1 == channel not found
        if (focusedIndex != -1) {
            ((LinearLayoutManager) channelRecyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(focusedIndex, 0);
            ((LinearLayoutManager) epgRecyclerView.getLayoutManager())
                    .scrollToPositionWithOffset(focusedIndex, 0);
        }
    }

    /**
     * Places the current-time line over the header and grid, or hides it when the current time is
     * off screen or not in the displayed guide day.
     */
    private void updateIndicator()
    {
        org.joda.time.base.AbstractDateTime now = TimeUtils.getNow(getActivity());
        // Past the start hour boundary on the day after the selected date, all queued updates are
        // removed and the method returns.
        if ((now.getDayOfYear() == selectedDate.plusDays(1).getDayOfYear()) && now.getHourOfDay() <= Prefs.requireInstance().getEpgStartHour()) {
            handler.removeCallbacksAndMessages(null);
            return;
        }
        final int currentTime = getCurrentTimeOffset();
        // translate to absolute scroll distance
        float relativePosition = currentTime / 8.64E07F;
        int absolutePosition = Math.round(timeRecyclerView.computeHorizontalScrollRange() * relativePosition);

        int paddingWidth = timeRecyclerView.getPaddingLeft();
        int scrollEdge = timeRecyclerView.computeHorizontalScrollOffset();
        // Visible only when the position lies after the left edge, allowing for the padding, and
        // before the right edge of the visible extent.
        boolean isInPastOrScrollsForward = absolutePosition > (scrollEdge - paddingWidth);
        boolean isInFutureOrScrollsBackward = absolutePosition < (scrollEdge + timeRecyclerView.computeHorizontalScrollExtent());
        // The selected date must be today, or yesterday while the current time is before the start
        // hour.
        if (isInPastOrScrollsForward && isInFutureOrScrollsBackward && (now.getDayOfYear() == selectedDate.getDayOfYear() || (now.getDayOfYear() == selectedDate.plusDays(1).getDayOfYear() && now
                                                                                                .getHourOfDay() <
                                                                                                           Prefs
                                                                                                                   .requireInstance()
                                                                                                                   .getEpgStartHour()))) {
            if (indicatorView.getVisibility() != View.VISIBLE) {
                indicatorView.setVisibility(View.VISIBLE);
            }
            // Converts the position from scroll coordinates to view coordinates by removing the
            // scroll offset and adding the left padding.
            int pos = absolutePosition - scrollEdge + paddingWidth;
            ViewGroup.LayoutParams layoutParams = indicatorView.getLayoutParams();
            // Over the grid, the line spans the full height. At or left of the padding, it is cut
            // to the header height so it does not cross the channel logos.
            if (pos > paddingWidth) {
                if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT) {
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    indicatorView.requestLayout();
                }
            } else {
                int scrollVisibleHeight = timeRecyclerView.getHeight();
                if (layoutParams.height != scrollVisibleHeight) {
                    // limit the indicator to the height of the time header
                    layoutParams.height = scrollVisibleHeight;
                    indicatorView.requestLayout();
                }
            }
            indicatorView.setX(pos);
        } else if (indicatorView.getVisibility() != View.GONE) {
            indicatorView.setVisibility(View.GONE);
        }
        // Set even when the line is hidden; it unlocks the "now" and prime-time buttons.
        initialized = true;
    }

    @Override
    public void onReload()
    {
        // A reload reloads the favourite lists.
        loadFavoriteLists();
    }

    public static Fragment newInstance(Context context)
    {
        // Creates the fragment by class name through Fragment.instantiate.
        return TvGuideFragment.instantiate(context, TvGuideFragment.class.getName());
    }

    @Override
    public String getTrackablePageName()
    {
        // Page name passed to trackScreen in onActivityCreated.
        return "EPG";
    }

    @Override
    protected void hideState(ResponseBase responseBase)
    {
        // Shows the backend error for the response.
        showBackendError(responseBase);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // pending requests may be cancelled on pause again
        needsReload = true;
    }

}
