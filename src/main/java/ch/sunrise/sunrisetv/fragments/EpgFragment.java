/*
 * Shows a TV guide for the channels of the selected favorite list, in two layouts the floating
 * button switches between. The vertical layout pairs a logo strip with a pager of per-channel
 * fragments. The horizontal layout is a list with one program row per channel. refreshContent
 * rebuilds the channel IDs and creates one EPG request per channel. loadNextPage then runs those
 * requests ten at a time and appends each successful answer to guideData, and
 * EndlessScrollListener asks for the next page as the list scrolls. The date picker, the "now" and
 * "20:15" buttons, and time changes from rows or pages all update selectedTime. They then either
 * reload the rows or only move the visible rows and pages to that time.
 */
package ch.sunrise.sunrisetv.fragments;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.BroadcastListener;
import ch.sunrise.sunrisetv.adapters.ChannelLogoAdapter;
import ch.sunrise.sunrisetv.adapters.ChannelPagerAdapter;
import ch.sunrise.sunrisetv.adapters.BroadcastListAdapter;
import ch.sunrise.sunrisetv.adapters.EpgAdapter2;
import ch.sunrise.sunrisetv.adapters.ProgramRowAdapter;
import ch.sunrise.sunrisetv.adapters.ScrollRefreshHandler;
import ch.sunrise.sunrisetv.adapters.WideChannelLogoAdapter;
import ch.sunrise.sunrisetv.data.remote.cellular.CellularRepository;
import ch.sunrise.sunrisetv.util.CatchupHelper;
import ch.sunrise.sunrisetv.util.TimeUtils;
import io.apptik.multiview.layoutmanagers.AbstractPagerLLM;
import ch.sunrise.sunrisetv.model.EPGChannelData;
import ch.sunrise.sunrisetv.model.interfaces.BroadcastInfo;
import ch.sunrise.sunrisetv.model.thinkanalytics.EpgChannelAsset;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.DateFormats;
import ch.sunrise.sunrisetv.prefs.DisplayUtils;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.Trackable;
import ch.sunrise.sunrisetv.prefs.ChannelListBuilder;
import ch.sunrise.sunrisetv.views.ObservableSnapperLinearLayoutManager;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

import retrofit2.Response;

import rx.schedulers.Schedulers;

public class EpgFragment extends BaseFavoriteFragment implements BroadcastListAdapter.OnItemActionListener,
		View.OnClickListener, BaseContentFragment.ReloadListener, Trackable, ObservableSnapperLinearLayoutManager.PositionListener, EpgChannelFragment.TimeChangeListener, EpgAdapter2.EpgAdapterListener {

	private enum Orientation {
		VERTICAL,
		HORIZONTAL
	};

	/**
	 * Set by EpgFragmentMembersInjector when onCreate injects the fragment; createRequests uses it
	 * to build one request per channel.
	 */
	CellularRepository epgApi;

	private TextView dateDropdownView;
	private RecyclerView epgRecyclerView;
	private FloatingActionButton switchFab;

	private EpgAdapter2 epgAdapter;

	/**
	 * True while a page of requests is running. It blocks further pages and the time-jump buttons,
	 * and the date dropdown stays disabled meanwhile.
	 */
	private boolean loading;

	private View channelContainer;
	private RecyclerView channelRecyclerView;
	private ChannelPagerAdapter pagerAdapter;
	private ViewPager epgPager;

	private ScrollRefreshHandler refreshHandler;
	private boolean refreshScheduled;

	/**
	 * One entry per channel that loaded successfully, in the order the requests finished, shared
	 * with epgAdapter.
	 */
	private final List<List<EpgChannelAsset>> guideData = new ArrayList<>();

	/* requests are loaded in pages of 10 */
	private List<Observable<Response<EPGChannelData>>> requests = new ArrayList<>();
	/**
	 * Filtered channel IDs of the selected list; each one yields one request in createRequests.
	 */
	private List<String> channelIds = new ArrayList<>();

	private DateTime nowTime;
	private DateTime selectedTime;

	private BroadcastListener listener;
	/**
	 * Number of requests already started. It advances by ten per page whether the page succeeds or
	 * fails.
	 */
	private int loadedCount;

	/**
	 * Channel chosen through onChannelSelected, applied as the pager and logo position on the next
	 * refreshContent and then cleared.
	 */
	private String pendingChannelId;
	/**
	 * A quarter of the real display width, used as edge padding for the logo strip and as the base
	 * offset when the pager scrolls.
	 */
	private int itemPadding;

	/**
	 * Creates and returns instances of {@link EpgFragment}.
	 *
	 * @param context The context to use to create the {@link Fragment}
	 */
	public static Fragment newInstance(Context context) {
		return Fragment.instantiate(context, EpgFragment.class.getName());
	}

	private void createListsObserver() {
		// Requests are always rebuilt for the new date, even when the loaded rows are kept.
		createRequests();

		// If TimeUtils.isSameWindow accepts the current rows for selectedTime and the EPG start
		// hour, the rows stay and only the adapter's selected time changes. Otherwise every row is
		// removed, the adapter is told, and paging restarts at the first channel.
		if (TimeUtils.isSameWindow(epgAdapter.getItems(), selectedTime, Prefs.requireInstance().getEpgStartHour())) {
			epgAdapter.setSelectedTime(selectedTime);
			epgAdapter.notifyDataSetChanged();
			loadedCount = guideData.size();
		} else {
			final int originalCount = guideData.size();
			guideData.clear();
			epgAdapter.notifyItemRangeRemoved(0, originalCount);
			epgAdapter.setSelectedTime(selectedTime);
			loadedCount = 0;
			loadNextPage();
		}
	}

	private String formatSelectedDate() {
		// Requests use the EPG day, so times before the start hour ask for the previous date.
		return DateFormats.isoDateFormat.print(clampToMinDate(selectedTime));
	}

	private Orientation getOrientation() {
		// The vertical layout is active whenever the channel container is on screen.
		return channelContainer.isShown() ? Orientation.VERTICAL : Orientation.HORIZONTAL;
	}

	private void setupAdapters() {
		Map<String, Boolean> ottAvailability = ((SunriseTvApplication) getActivity().getApplication()).getOttAvailability();
		epgAdapter = new EpgAdapter2(getContext(), guideData, selectedTime, ottAvailability);
		epgAdapter.setItemActionListener(this);
		epgAdapter.setEpgListener(this);
		epgRecyclerView.setAdapter(epgAdapter);

		refreshHandler = new ScrollRefreshHandler(epgRecyclerView);

		// The refresh message is posted only when none is pending; onPause clears it.
		if (!refreshScheduled) {
			refreshHandler.sendEmptyMessageDelayed(1, ScrollRefreshHandler.refreshIntervalMs);
			refreshScheduled = true;
		}
	}

	private void createRequests() {
		List<String> channelIds = this.channelIds;
		requests.clear();

		for (String channelId : channelIds) {
			Observable<Response<EPGChannelData>> observable =
				epgApi.getEpgChannelData(channelId, formatSelectedDate());
			observable.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread());
			requests.add(observable);
		}
	}

	private void loadNextPage() {
		// Example with 25 requests: pages cover 0–10, 10–20 and 20–25. After that, loadedCount is
		// clamped to the request count and a new page is started only while loadedCount minus ten
		// is below it.
		if (!loading && loadedCount -10 < requests.size()) {
			progressListener.showContent();
			showContent();
			loading = true;
			dateDropdownView.setEnabled(false);

			loadedCount = loadedCount > requests.size() ? requests.size() : loadedCount;
			int maxCount = (loadedCount + 10) > requests.size() ? requests.size() : (loadedCount + 10);

			// concat subscribes to the requests one after another, so rows are appended in channel
			// order and a single subscriber sees the whole page end.
			Observable.concat(requests.subList(loadedCount, maxCount))
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Response<EPGChannelData>>() {
					@Override
					public void onCompleted() {
						loadedCount += 10;
						progressListener.hideContent();
						loading = false;
						dateDropdownView.setEnabled(true);
					}

					@Override
					public void onError(Throwable e) {
						// A failed page still counts as loaded and is skipped. The general error
						// shows only when no row has loaded at all.
						loadedCount += 10;
						progressListener.hideContent();
						loading = false;
						dateDropdownView.setEnabled(true);

						if (guideData.isEmpty()) {
							showGeneralError();
						}

					}

					@Override
					public void onNext(Response<EPGChannelData> response) {
						// Unsuccessful HTTP responses add no row, so guideData can hold fewer rows
						// than there are requests.
						if (response.isSuccessful()) {
							ArrayList<EpgChannelAsset> channelData = response.body().getChannelData();
							guideData.add(channelData);
							int index = guideData.size() - 1;
							epgAdapter.notifyItemInserted(index);
						}
					}
				});
		}
	}

	@Override
	protected void refreshContent() {
		// Nothing happens until a favorite list is selected.
		if (selectedList != null) {
			boolean includeOtt = Prefs.requireInstance().isOttChannelFilterSwitchActivated();
			Set<String> languageIds = Prefs.requireInstance().getSelectedLanguageChannelFilter();

			final List<String> channelIds = ChannelListBuilder.filterChannelIds(
				getActivity(),
				selectedList.getChannelIDs(),
				includeOtt,
				languageIds
			);

			this.channelIds = ChannelListBuilder.filterChannelIds(
				getActivity(),
				selectedList.getChannelIDs(),
				includeOtt,
				languageIds
			);

			// Starts at the first channel unless a pending channel was stored. pendingChannelId is
			// cleared whether or not it was found.
			int pendingIndex = 0;

			if (pendingChannelId != null) {
				pendingIndex = channelIds.indexOf(pendingChannelId);
			}
			pendingChannelId = null;

			// The strip gets a new WideChannelLogoAdapter only the first time. After that the
			// existing adapter receives the new IDs and the strip scrolls to the pending position.
			if (channelRecyclerView.getAdapter() == null) {
				WideChannelLogoAdapter adapter = new WideChannelLogoAdapter(getContext(), channelIds);
				channelRecyclerView.setAdapter(adapter);
			} else {
				((ChannelLogoAdapter) channelRecyclerView.getAdapter()).setChannelIds(channelIds);
				((LinearLayoutManager) channelRecyclerView.getLayoutManager()).scrollToPositionWithOffset(pendingIndex, 0);
			}

			// The pager adapter is created once and then refreshed. An empty list detaches it,
			// which makes updateChannelTimes and onChannelSelected do nothing.
			if (!channelIds.isEmpty()) {
				if (pagerAdapter == null) {
					pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), getContext(), channelIds, selectedTime);
					epgPager.setAdapter(pagerAdapter);
				} else {
					pagerAdapter.setTitles(channelIds);
					pagerAdapter.notifyDataSetChanged();
				}
				// navigation to pending channel
				epgPager.setCurrentItem(pendingIndex, true);
			} else {
				pagerAdapter = null;
				epgPager.setAdapter(null);
			}

			createRequests();

			// Rows and paging always restart from the first channel after the list changes.
			loadedCount = 0;
			final int originalCount = guideData.size();
			guideData.clear();
			epgAdapter.notifyItemRangeRemoved(0, originalCount);
			loadNextPage();
		}
	}

	@Override
	protected void refreshChannelList() {
		// nothing to do here
	}

	@Override
	protected String getTitleText() {
		final String favList;
		// getString needs the fragment to be attached, so a detached fragment returns an empty
		// title.
		if (isAdded()) {
			if (selectedList != null) {
				favList = " - " + selectedList.getListName();
			} else {
				favList = "";
			}
			return getString(R.string.navigation_tvguide) + favList;
		}
		return "";
	}

	@Override
	public void onReload() {
		loadFavoriteLists();
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		SunriseTvApplication sunriseApplication = (SunriseTvApplication) getActivity().getApplication();
		sunriseApplication.getAnalytics().trackScreen(getTrackablePageName());
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);

		// check if activity implements interface.
		try {
			// The host activity must implement BroadcastListener, because onItemClick passes
			// reminder changes to it.
			listener = (BroadcastListener) context;
		} catch (final ClassCastException e) {
			throw new ClassCastException(
				"Activity must implement BroadcastDetailSelectionListener.");
		}
	}

	@Override
	public void onClick(final View v) {
		SunriseTvApplication sunriseApplication = (SunriseTvApplication) getActivity().getApplication();
		AnalyticsTracker tracker = sunriseApplication.getAnalytics();
		switch (v.getId()) {
			case R.id.epg_date_dropdown:
				// The picker starts from the EPG day of the current time and opens on the selected
				// time; the meaning of 7 and 13 is set by DatePickerDialogFragment.
				final DatePickerDialogFragment dialog =
						DatePickerDialogFragment.createDatePickerDialog(
								clampToMinDate(nowTime).getMillis(),
								selectedTime.getMillis(),
								7, 13);
				dialog.setOnDateSelectedListener(new DatePickerDialogFragment.OnDateSelectedListener() {

					@Override
					public void onDateSelected(final DateTime selected) {
						dialog.dismiss();

						// The picked time is cut to the full hour. An hour before the EPG start
						// hour moves to the next calendar day, so it stays within the chosen EPG
						// day.
						selectedTime =
								selected.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);

						if (selectedTime.getHourOfDay() < Prefs.requireInstance().getEpgStartHour()) {
							selectedTime = selectedTime.plusDays(1);
						}

						final DateTime selectedDay = TimeUtils.toDisplayDay(selectedTime);
						final DateTime nowDay = TimeUtils.toDisplayDay(nowTime);

						final String formattedDate =
								TimeUtils.formatRange(getContext(), selectedDay, nowDay, true);

						dateDropdownView.setText(formattedDate);

						// setSelectedIndex(-1) runs before the rows are reloaded for the new date
						// and the channel pages follow it.
						setSelectedIndex(-1);

						createListsObserver();
						updateChannelTimes(selectedTime, true);
					}

					@Override
					public void onDismiss() {
						dialog.dismiss();
					}
				});
				dialog.show(getFragmentManager(), "Datepickerdialog");
				tracker.trackEvent(AnalyticsTracker.TrackingEvent.EPG_OPEN_DATEPICKER);
				break;
			case R.id.btn_epg_20_15:
				// The time-jump buttons are ignored while a page is loading.
				if (!loading) {
					// Keeps the selected day and moves to 20:15 sharp.
					selectedTime = selectedTime.withHourOfDay(20).withMinuteOfHour(15).withSecondOfMinute(0).withMillisOfSecond(0);
					String adapterDate = TimeUtils.formatRange(getContext(), selectedTime, nowTime, true);
					dateDropdownView.setText(adapterDate);

					createListsObserver();
					updateChannelTimes(selectedTime, true);
					tracker.trackEvent(AnalyticsTracker.TrackingEvent.EPG_JUMP_PRIMETIME);
				}
				break;
			case R.id.btn_epg_now:
				if (!loading) {
					// The current time is read again here, so "now" is fresh on every tap.
					nowTime = TimeUtils.getNow(getActivity());
					dateDropdownView.setText(TimeUtils.formatRange(getContext(), nowTime, nowTime, true));
					selectedTime = nowTime;

					createListsObserver();
					updateChannelTimes(selectedTime, true);
					tracker.trackEvent(AnalyticsTracker.TrackingEvent.EPG_JUMP_NOW);
				}
				break;
			case R.id.tv_guide_epg_switch_fab:
				// Toggles between the two layouts based on what is visible now, and animates the
				// button.
				final Orientation orientation = getOrientation();

				if (orientation == Orientation.VERTICAL) {
					setOrientation(Orientation.HORIZONTAL, true);
					tracker.trackEvent(AnalyticsTracker.TrackingEvent.EPG_SWITCH_ORIENTATION_HORIZONTAL);
				} else {
					setOrientation(Orientation.VERTICAL, true);
					tracker.trackEvent(AnalyticsTracker.TrackingEvent.EPG_SWITCH_ORIENTATION_VERTICAL);
				}
				break;
		}

		super.onClick(v);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Injection runs here, before onViewCreated, so epgApi is set before any request is built.
		SunriseTvApplication.getAppComponent().inject(this);

		setReloadListener(this);

		loadedCount = 0;

		// A quarter of the real display width; for example, a 1080-pixel-wide display gives 270.
		itemPadding = DisplayUtils.getRealDisplayMetrics(getContext()).widthPixels / 4;
	}

	@Override
	public void onDestroyView() {
		refreshHandler = null;

		epgRecyclerView.clearOnScrollListeners();

		epgPager.clearOnPageChangeListeners();

		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// Pending refresh messages are dropped, so onResume can post a new one.
		if (refreshHandler != null) {
			refreshHandler.removeCallbacksAndMessages(null);
			refreshScheduled = false;
		}
		progressListener.setLoading(true);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The refresh is posted again only if a handler exists and nothing is scheduled.
		if (refreshHandler != null && !refreshScheduled) {
			refreshHandler.sendEmptyMessageDelayed(1, ScrollRefreshHandler.refreshIntervalMs);
		}
	}

	@Override
	public void onViewCreated(View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		epgRecyclerView = view.findViewById(R.id.tv_guide_epg_rv);
		epgRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		epgRecyclerView.setHasFixedSize(true);

		channelRecyclerView = view.findViewById(R.id.tv_guide_channel_rv);

		ObservableSnapperLinearLayoutManager channelLayoutManager = new ObservableSnapperLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
		channelLayoutManager.setPositionListener(this);
		channelRecyclerView.setLayoutManager(channelLayoutManager);
		channelRecyclerView.setHasFixedSize(true);
		channelRecyclerView.invalidateItemDecorations();
		channelRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Only the first logo gets left padding and only the last gets right padding. With
				// a single logo, only the left padding applies.
				if (view != null) {
					int position = parent.getChildViewHolder(view).getLayoutPosition();
					int itemCount = parent.getLayoutManager().getItemCount();

					boolean isFirst = position == 0;
					boolean isLast = position == itemCount - 1;

					if (isFirst) {
						outRect.left = itemPadding;
					} else if (isLast) {
						outRect.right = itemPadding;
					}
				}
			}
		});


		epgNowButton.setOnClickListener(this);
		epg20Or15Button.setOnClickListener(this);

		this.dateDropdownView = (TextView) view.findViewById(R.id.epg_date_dropdown);
		// Stays disabled until the first page finishes in loadNextPage.
		this.dateDropdownView.setEnabled(false);

		nowTime = TimeUtils.getNow(getActivity());
		// selectedTime starts at the current time, expressed in TimeUtils.TIME_ZONE.
		selectedTime = new DateTime(nowTime.getMillis(), TimeUtils.TIME_ZONE);

		dateDropdownView.setText(TimeUtils.formatRange(getContext(), nowTime, nowTime, true));

		this.dateDropdownView.setOnClickListener(this);

		// setupAdapters must run after selectedTime is set, because EpgAdapter2 takes it in its
		// constructor.
		setupAdapters();

		epgRecyclerView.addOnScrollListener(new EndlessScrollListener());

		epgPager = view.findViewById(R.id.tv_guide_epg_vp);

		epgPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// The logo strip moves at half the pager's speed. For example, with itemPadding
				// 270, position 1 and 400 pixels scrolled, the offset is -200 + 270 = 70. A page
				// at rest uses itemPadding.
				int parallaxOffset = -(positionOffsetPixels / 2);

				if (positionOffsetPixels == 0) {
					parallaxOffset = itemPadding;
				} else if (position > 0) {
					parallaxOffset += itemPadding;
				}

				((LinearLayoutManager) channelRecyclerView.getLayoutManager())
					.scrollToPositionWithOffset(position, parallaxOffset);
			}
		});

		// At this point channelIds may still be empty; refreshContent later replaces or refreshes
		// this adapter.
		pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), getContext(), channelIds, selectedTime);

		epgPager.setAdapter(pagerAdapter);
		epgPager.setCurrentItem(0);

		// channelContainer is looked up last, so getOrientation and setOrientation only work once
		// this method has finished.
		channelContainer = view.findViewById(R.id.tv_guide_epg_channel_container);
		switchFab = (FloatingActionButton) view.findViewById(R.id.tv_guide_epg_switch_fab);
		switchFab.setOnClickListener(this);
	}

	@Override
	protected View createContentView(final LayoutInflater inflater,
	                                 final ViewGroup container,
	                                 final Bundle savedInstanceState) {


		return inflater.inflate(R.layout.fragment_tv_guide, container, false);
	}

	@Override
	protected void hideState(ResponseBase responseBase) {
		// Shows the backend error for any failed state and hides the progress display.
		showBackendError(responseBase);
		progressListener.hideContent();
	}

	@Override
	protected void onChannelSelected(String channelId) {
		// The ID is stored even if the pager cannot show it yet, so refreshContent can apply it
		// later.
		pendingChannelId = channelId;

		if (pagerAdapter != null) {
			int position = pagerAdapter.positionOf(pendingChannelId);
			// A channel that is not in the pager leaves the page and the layout unchanged;
			// otherwise the layout switches to vertical without animation.
			if (position >= 0) {
				epgPager.setCurrentItem(position, true);
				setOrientation(Orientation.VERTICAL, false);
			}
		}
	}

	@Override
	public String getTrackablePageName() {
		return "EPG";
	}

	@Override
	public void onItemClick(BroadcastInfo item,
	                        boolean hasReminder) {
		listener.onBroadcastReminderChanged(item.getBroadcastId(), item.getChannelId(), hasReminder);
	}

	@Override
	public void onTimeChanged(long time) {
		// Passing false leaves the current page alone and moves only its neighbors.
		updateChannelTimes(new DateTime(time), false);
	}

	@Override
	public void onPositionChanged(int position) {
		// Keeps the pager in step with the page the logo strip has snapped to.
		epgPager.setCurrentItem(position, false);
	}

	@Override
	public void updateSelectedTime(int selectedPosition, long time) {
		// Called from EpgAdapter2 when a row selects a time. The other visible rows then scroll to
		// the broadcast at that time.
		selectedTime = new DateTime(time);

		epgAdapter.setSelectedTime(selectedTime);

		final String formattedDate = TimeUtils.formatRange(getContext(), selectedTime, nowTime, true);
		dateDropdownView.setText(formattedDate);

		updateChannelTimes(selectedTime, true);

		// get visibility range
		LinearLayoutManager layoutManager = (LinearLayoutManager) epgRecyclerView.getLayoutManager();
		int min = layoutManager.findFirstVisibleItemPosition();
		int max = layoutManager.findLastVisibleItemPosition();

		for (int index = min; index <= max; index++) {
			if (index != selectedPosition) {
				EpgAdapter2.EpgViewHolder holder = (EpgAdapter2.EpgViewHolder) epgRecyclerView.findViewHolderForAdapterPosition(index);

				if (holder != null) {
					// CatchupHelper.findBroadcastIndex picks the broadcast index in this row that
					// matches the time; rows already showing it are not scrolled.
					int targetPage = CatchupHelper.findBroadcastIndex(time, ((ProgramRowAdapter) holder.programRow.getAdapter()).getItems());
					AbstractPagerLLM pagerLayout = (AbstractPagerLLM) holder.programRow.getLayoutManager();

					if (pagerLayout.findFirstCompletelyVisibleItemPosition() != targetPage) {
						// prevent selection hijacking by disabling listener
						pagerLayout.setPageListener((AbstractPagerLLM.PageListener) null);
						holder.programRow.addOnScrollListener(new RecyclerView.OnScrollListener() {
							@Override
							public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
								if (newState == RecyclerView.SCROLL_STATE_IDLE) {
									recyclerView.removeOnScrollListener(this);
									// The holder gets its page listener back only after the scroll
									// has come to rest.
									pagerLayout.setPageListener(holder);
								}
							}
						});

						pagerLayout.smoothScrollToPosition(holder.programRow, new RecyclerView.State(), targetPage);
					}
				}
			}
		}
	}

	private void updateChannelTimes(DateTime selectedTime, boolean startAutoScroll) {
		if (pagerAdapter != null) {
			pagerAdapter.setSelectedTime(selectedTime);

			// Updates every page within the offscreen limit around the current page, because those
			// fragments may already exist. Indices outside the adapter are covered by the null
			// check.
			int currentIndex = epgPager.getCurrentItem();
			int limit = epgPager.getOffscreenPageLimit();

			// update visible pages
			for (int i = currentIndex - limit; i <= currentIndex + limit; i++) {
				EpgChannelFragment channelFragment = pagerAdapter.getFragment(i);
				// The current page is updated only when startAutoScroll is true.
				if (channelFragment != null && (i != currentIndex || startAutoScroll)) {
					channelFragment.setSelectedDate(selectedTime);
				}
			}
		}
	}

	private void setOrientation(final Orientation newOrientation, boolean animated) {
		// The button is rotated by 90 degrees in the vertical layout and not rotated in the
		// horizontal one.
		float rotation = newOrientation == Orientation.HORIZONTAL ? 0f : 90f;

		if (animated) {
			ViewCompat.animate(switchFab)
					.rotation(rotation)
					.setDuration(250)
					.setStartDelay(50)
					.withLayer()
					.start();
		} else {
			switchFab.setRotation(rotation);
		}

		// The layouts are exclusive: the horizontal one shows only the row list, the vertical one
		// only the channel container.
		if (newOrientation == Orientation.HORIZONTAL) {
			channelContainer.setVisibility(View.GONE);
			epgRecyclerView.setVisibility(View.VISIBLE);
		} else {
			channelContainer.setVisibility(View.VISIBLE);
			epgRecyclerView.setVisibility(View.GONE);
		}
	}

	private DateTime clampToMinDate(DateTime dateTime) {
		// times before the EPG start hour belong to the previous EPG day
		if (dateTime.getHourOfDay() < Prefs.requireInstance().getEpgStartHour()) {
			// For example, with a start hour of 6, a time of 03:00 on day N is treated as day N−1.
			dateTime = dateTime.minusDays(1);
		}
		return dateTime;
	}

	private class EndlessScrollListener extends RecyclerView.OnScrollListener {

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			// Scroll events that arrive after the view has been destroyed are ignored.
			if (getView() == null) {
				return;
			}

			final LinearLayoutManager linearLayoutManager =
					(LinearLayoutManager) recyclerView.getLayoutManager();

			final int visibleItemCount = linearLayoutManager.getChildCount();
			final int totalItemCount = linearLayoutManager.getItemCount();
			final int firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition();

			// load the next page once three quarters of the items are reached
			if (visibleItemCount + firstVisibleItem >= totalItemCount * 0.75f) {
				loadNextPage();
			}
		}
	}
}
