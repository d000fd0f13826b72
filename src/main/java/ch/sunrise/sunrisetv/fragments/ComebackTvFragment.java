/*
 * Runs the ComeBack TV screen with three tabs (latest, last chance and discover) and swaps one
 * child fragment at a time into the content container. On start it queues two recommendation
 * requests for each non-adult genre. Each answer is routed by its response type to the matching
 * list, and each failure puts that list into a retry state. A list's retry click re-runs only that
 * genre's request. Discover requests come in through loadRecommendations and their results go back
 * to the tablet discover child. A shared counter of running requests switches the progress
 * listener once at the first start and once after the last answer.
 */
package ch.sunrise.sunrisetv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.adapters.TeaserGroup;
import ch.sunrise.sunrisetv.model.Channel;
import ch.sunrise.sunrisetv.model.Genre;
import ch.sunrise.sunrisetv.model.TeaserCategoryType;
import ch.sunrise.sunrisetv.model.thinkanalytics.LastChanceResponse;
import ch.sunrise.sunrisetv.model.thinkanalytics.RecommendationsResponse;
import ch.sunrise.sunrisetv.model.thinkanalytics.ReplayRecommendationResponse;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.TvContentHelper;
import ch.sunrise.sunrisetv.requests.ApiRequestTask;
import ch.sunrise.sunrisetv.requests.RecommendationsTask;
import ch.sunrise.sunrisetv.requests.RequestHeaders;
import ch.sunrise.sunrisetv.util.CatchupHelper;
import ch.sunrise.sunrisetv.util.TimeUtils;
import ch.sunrise.sunrisetv.views.agent.AgentView;

import de.obvovan.lib.backend.CellularBackend;
import de.obvovan.lib.backend.response.ResponseBase;
import de.obvovan.lib.backend.task.BackendRequestTask;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ComebackTvFragment extends BaseContentFragment implements View.OnClickListener, ComebackTvDiscoverTabletFragment.DiscoverCallbacks {
	private View latestButton;
	private View lastChanceButton;
	private View discoverButton;
	/**
	 * Tab on show. It is read from the arguments in onCreate, picks the first child in
	 * onActivityCreated and is overwritten on each tab switch.
	 */
	private TeaserCategoryType selectedType;
	private boolean searchFromTeaser;
	private Fragment discoverFragment;
	private ComebackTvListFragment latestList;
	private ComebackTvListFragment lastChanceList;
	private View languageButton;
	/**
	 * Tablet only: languages sent with discover requests. They are replaced whenever
	 * loadRecommendations gets a non-null set.
	 */
	private Set<String> selectedLanguages;
	private Set<String> mainLanguages;
	private Set<String> allLanguages;
	private List<Genre> genres;
	/**
	 * Set when a discover request failed or lacked parameters, so the next reloadContent only
	 * restores the content instead of reloading every genre.
	 */
	private boolean pendingReload;
	private final LoadingCounter loadingCounter = new LoadingCounter();

	/**
	 * creates a new instance of ComebackTVFragment
	 *
	 * @param context          Context
	 * @param type             TeaserCategoryType
	 * @param searchFromTeaser whether the fragment was opened from a teaser search
	 * @return new Fragment instance with parameters
	 */
	public static Fragment newInstance(Context context, TeaserCategoryType type, boolean searchFromTeaser) {
		Bundle params = new Bundle();
		params.putSerializable("ch.sunrise.sunrisetv.fragments.ComebackTVFragment.SELECTED_RECOMMENDATION_TYPE", type);
		params.putBoolean("ch.sunrise.sunrisetv.fragments.ComebackTVFragment.EXTRA_SEARCH_FROM_TEASER", searchFromTeaser);
		return instantiate(context, ComebackTvFragment.class.getName(), params);
	}

	/**
	 * Builds, without starting, a GET request for the latest-recommendations time window with the
	 * subscriber id header. The counter goes up as soon as the task is created, so each returned
	 * task must end in onLoadSuccess or hideState to balance it.
	 */
	private RecommendationsTask<RecommendationsResponse> fetchRecommendations(String... synonyms) {
		loadingCounter.increment();
		// subscriber header
		HashMap<String, String> headers = new HashMap<>();
		headers.put("X-Subscriber-ID", SunriseTvApplication.getSubscriptionInfo().getUserConfiguration().getSubscriptionId());
		RecommendationsTask<RecommendationsResponse> task = new RecommendationsTask<>(getActivity(), null, RecommendationsResponse.class, this);
		task.setMethod(CellularBackend.HttpMethod.GET);
		task.requestRecommendations(TimeUtils.getRecommendationsStartTime(getActivity()), TimeUtils.getRecommendationsEndTime(getActivity()), 10, "getContextRecommendation", "205", synonyms);
		task.addHeaders(headers);
		return task;
	}

	/**
	 * Loads latest and last chance recommendations for every genre except the adult one.
	 */
	@Override
	protected void initTasks() {
		super.initTasks();
		// Kept in a field because the list retry listeners look a genre up again by its label
		// resource id.
		genres = Prefs.requireInstance().getGenres();
		for (Genre genre : genres) {
			// skip the adult genre
			if (genre.getKey().equals("adult")) {
				continue;
			}
			loadGenreRecommendations(genre);
		}
	}

	/**
	 * Called when a response has been loaded successfully.
	 *
	 * @param response ResponseBase
	 */
	@Override
	protected void onLoadSuccess(final ResponseBase response) {
		// LastChanceResponse must be tested first. lastChanceList.onRecommendationsLoaded accepts
		// it where a RecommendationsResponse is expected, so it is a subtype and would otherwise
		// fall into the latest branch.
		if (response instanceof LastChanceResponse) {
			LastChanceResponse lastChanceResponse = (LastChanceResponse) response;
			// handle no recommendations
			if (lastChanceResponse.getRecommendations().isEmpty()) {
				lastChanceList.updateSection(response, false);
			} else {
				lastChanceList.onRecommendationsLoaded(lastChanceResponse);
			}
		} else if (response instanceof RecommendationsResponse) {
			RecommendationsResponse recommendationsResponse = (RecommendationsResponse) response;
			// handle no recommendations
			if (recommendationsResponse.getRecommendations().isEmpty()) {
				latestList.updateSection(response, false);
			} else {
				latestList.onRecommendationsLoaded(recommendationsResponse);
			}
		} else if (response instanceof ReplayRecommendationResponse) {
			ReplayRecommendationResponse replayRecommendationResponse = (ReplayRecommendationResponse) response;
			// Only the tablet discover fragment takes replay results; on a phone the response is
			// just counted down.
			if (discoverFragment instanceof ComebackTvDiscoverTabletFragment) {
				((ComebackTvDiscoverTabletFragment) discoverFragment).onRecommendationsReceived(replayRecommendationResponse);
			}
		}
		// Runs for every response type, including unmatched ones, so the counter can reach zero.
		loadingCounter.decrement();
	}

	/**
	 * Overridden to show the content again after a failed replay recommendation request instead of reloading
	 */
	@Override
	protected void reloadContent() {
		// After a failed or incomplete discover request, retry clears the agent selection and
		// shows the existing content without re-running every genre request.
		if (pendingReload) {
			if (discoverFragment instanceof ComebackTvDiscoverTabletFragment) {
				((ComebackTvDiscoverTabletFragment) discoverFragment).clearAgentSelection();
			}
			pendingReload = false;
			showContent();
		} else {
			super.reloadContent();
		}
	}

	@Override
	public void setResultsVisible(boolean visible) {
		// Null-checked because the button exists only once createContentView has run. It stays
		// disabled until the discover child reports visible results.
		if (languageButton != null) {
			languageButton.setEnabled(visible);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Fragment fragmentToShow;
		// RECOMMENDATIONS and any other value open discover. The child fragments already exist
		// because createContentView runs before onActivityCreated.
		switch (selectedType) {
			case NEW:
				fragmentToShow = latestList;
				break;
			case LAST_CHANCE:
				fragmentToShow = lastChanceList;
				break;
			case RECOMMENDATIONS:
			default:
				fragmentToShow = discoverFragment;
				break;
		}
		// show the selected list
		getChildFragmentManager()
				.beginTransaction()
				.replace(R.id.comeback_content, fragmentToShow)
				.commit();
		loadContent(true);
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
			case R.id.btn_discover:
				// Each tab case acts only while another tab is active, so tapping the current tab
				// does not replace the fragment again.
				if (lastChanceButton.isActivated() || latestButton.isActivated()) {
					// show Discover Fragment
					getChildFragmentManager()
							.beginTransaction()
							.replace(R.id.comeback_content, discoverFragment)
							.commit();
					latestButton.setActivated(false);
					lastChanceButton.setActivated(false);
					discoverButton.setActivated(true);
					// remember current selection
					selectedType = TeaserCategoryType.RECOMMENDATIONS;
					// show language button
					if (isTablet) {
						languageButton.setVisibility(View.VISIBLE);
					}
				}
				break;
			case R.id.btn_last_chance:
				if (latestButton.isActivated() || discoverButton.isActivated()) {
					// show last chance Fragment
					getChildFragmentManager()
							.beginTransaction()
							.replace(R.id.comeback_content, lastChanceList)
							.commit();
					latestButton.setActivated(false);
					lastChanceButton.setActivated(true);
					discoverButton.setActivated(false);
					// remember current selection
					selectedType = TeaserCategoryType.LAST_CHANCE;
					// hide language button
					if (isTablet) {
						languageButton.setVisibility(View.INVISIBLE);
					}
				}
				break;
			case R.id.btn_latest:
				if (lastChanceButton.isActivated() || discoverButton.isActivated()) {
					// show latest content fragment
					getChildFragmentManager()
							.beginTransaction()
							.replace(R.id.comeback_content, latestList)
							.commit();
					latestButton.setActivated(true);
					lastChanceButton.setActivated(false);
					discoverButton.setActivated(false);
					// remember current selection
					selectedType = TeaserCategoryType.NEW;
					// hide language button
					if (isTablet) {
						languageButton.setVisibility(View.INVISIBLE);
					}
				}
				break;
			case R.id.comeback_tv_result_language_tv:
				// The dialog gets copies of the three sets, so it cannot change this fragment's
				// sets in place. Its result goes to the discover fragment.
				LanguageSelectionFragment dialog = LanguageSelectionFragment.newInstance(getActivity(),
						new HashSet<>(selectedLanguages),
						new HashSet<>(mainLanguages),
						new HashSet<>(allLanguages));
				dialog.setResultListener((LanguageSelectionFragment.LanguageSelectionListener) discoverFragment);
				dialog.show(getChildFragmentManager(), LanguageSelectionFragment.class.getName());
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// get recommendation type
		Bundle bundle = getArguments();
		// Relies on the arguments written by newInstance.
		selectedType = (TeaserCategoryType) bundle.getSerializable("ch.sunrise.sunrisetv.fragments.ComebackTVFragment.SELECTED_RECOMMENDATION_TYPE");
		// calculate languages
		if (isTablet) {
			List<Channel> channels = ((SunriseTvApplication) getActivity().getApplication()).getChannels();
			long now = TimeUtils.getCurrentTimeMillis(getActivity()) / 1000L;
			selectedLanguages = CatchupHelper.collectLanguages(channels, now);
			mainLanguages = CatchupHelper.getActiveLanguages(channels, now);
			allLanguages = CatchupHelper.getComeBackLanguages(channels);
		}
		// remember whether the fragment was opened from a teaser search
		searchFromTeaser = bundle.getBoolean("ch.sunrise.sunrisetv.fragments.ComebackTVFragment.EXTRA_SEARCH_FROM_TEASER");
	}

	@Override
	protected View createContentView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_comeback_tv, container, false);
		// set tab buttons
		latestButton = view.findViewById(R.id.btn_latest);
		latestButton.setOnClickListener(this);
		lastChanceButton = view.findViewById(R.id.btn_last_chance);
		lastChanceButton.setOnClickListener(this);
		discoverButton = view.findViewById(R.id.btn_discover);
		discoverButton.setOnClickListener(this);
		// set language button
		languageButton = view.findViewById(R.id.comeback_tv_result_language_tv);
		// Disabled until setResultsVisible(true) enables it.
		languageButton.setEnabled(false);
		languageButton.setOnClickListener(this);
		if (isTablet && TeaserCategoryType.RECOMMENDATIONS == selectedType) {
			languageButton.setVisibility(View.VISIBLE);
		}
		// create fragments
		latestList = ComebackTvListFragment.newInstance(getActivity(), ComebackTvListFragment.ListType.NEW);
		// Retry: the clicked view's R.id.reload_dataset tag holds the row's group. The genre whose
		// label resource id equals the row's section id has its latest request run at once,
		// without addTask.
		latestList.setClickListener(v -> {
			TeaserGroup recommendationGroup = (TeaserGroup) v.getTag(R.id.reload_dataset);
			if (recommendationGroup != null) {
				for (Genre genre : genres) {
					if (TvContentHelper.getGenreLabelRes(genre.getKey()) == recommendationGroup.getSectionId()) {
						String[] synonyms = buildEpgSynonyms(genre);
						fetchRecommendations(synonyms).execute2(true);
						break;
					}
				}
			}
		});
		lastChanceList = ComebackTvListFragment.newInstance(getActivity(), ComebackTvListFragment.ListType.LAST_CHANCE);
		// Same retry lookup as above, but it re-runs the last-chance request.
		lastChanceList.setClickListener(v -> {
			TeaserGroup recommendationGroup = (TeaserGroup) v.getTag(R.id.reload_dataset);
			if (recommendationGroup != null) {
				for (Genre genre : genres) {
					if (TvContentHelper.getGenreLabelRes(genre.getKey()) == recommendationGroup.getSectionId()) {
						String[] synonyms = buildEpgSynonyms(genre);
						fetchLastChance(synonyms).execute2(true);
						break;
					}
				}
			}
		});
		// discover fragment depends on the device type
		if (isTablet) {
			// Only the tablet variant receives replay results and agent-selection resets in this
			// class.
			discoverFragment = ComebackTvDiscoverTabletFragment.newInstance(getActivity(), searchFromTeaser);
		} else {
			discoverFragment = ComeBackTvDiscoverFragment.newInstance(getActivity(), searchFromTeaser);
		}
		// mark the selected tab
		lastChanceButton.setActivated(TeaserCategoryType.LAST_CHANCE == selectedType);
		latestButton.setActivated(TeaserCategoryType.NEW == selectedType);
		discoverButton.setActivated(TeaserCategoryType.RECOMMENDATIONS == selectedType);
		return view;
	}

	private String[] buildEpgSynonyms(final Genre genre) {
		// Prefixes each EPG synonym with "epg@", for example ["Comedy", "Sitcom"] becomes
		// ["epg@Comedy", "epg@Sitcom"]. A genre with no synonyms gives an empty array.
		String[] synonyms = new String[genre.getSynonymsEpg().size()];
		int index = 0;
		for (String synonym : genre.getSynonymsEpg()) {
			synonyms[index] = "epg@" + synonym;
			index++;
		}
		return synonyms;
	}

	@Override
	protected void hideState(final ResponseBase response) {
		// update latest & last chance fragment
		if (response instanceof LastChanceResponse) {
			lastChanceList.onResponseLoaded(response);
		} else if (response instanceof RecommendationsResponse) {
			latestList.onResponseLoaded(response);
		} else if (response instanceof ReplayRecommendationResponse) {
			// Marks the discover failure so that the error view's retry goes through the
			// pendingReload branch of reloadContent.
			pendingReload = true;
			showBackendError(response);
		}
		loadingCounter.decrement();
	}

	@Override
	public void loadRecommendations(AgentView.TimeMode timeMode, List<String> synonyms, Set<String> languages, int locationId) {
		// get fcp time
		int fcpTime;
		// TimeMode.MUCH takes the "much time" minutes from Prefs; any other mode takes the "less
		// time" minutes.
		if (timeMode == AgentView.TimeMode.MUCH) {
			fcpTime = Prefs.requireInstance().getFcpMuchTimeMinutes();
		} else {
			fcpTime = Prefs.requireInstance().getFcpLessTimeMinutes();
		}
		// languages appear, save them
		if (null != languages) {
			selectedLanguages = languages;
		}
		// test if at least one parameter is missing
		if (fcpTime <= 0 || synonyms == null || synonyms.size() <= 0 || selectedLanguages == null || selectedLanguages.size() <= 0) {
			pendingReload = true;
			showGeneralError();
			return;
		}
		loadingCounter.increment();
		// Cleared before the new request, so this attempt starts without the earlier error state.
		hasErrorState = false;
		String url = Prefs.requireInstance().getFcpReplayUrl(fcpTime, synonyms, selectedLanguages, locationId);
		// create task
		BackendRequestTask task = new ApiRequestTask<>(getActivity(), url, ReplayRecommendationResponse.class, this);
		// add headers
		RequestHeaders requestHeaders = new RequestHeaders();
		requestHeaders.withAuthToken();
		requestHeaders.withPairingToken();
		task.setHeaders(requestHeaders.getHeaders());
		// start loading
		task.execute2(true);
	}

	private void loadGenreRecommendations(final Genre genre) {
		String[] synonyms = buildEpgSynonyms(genre);
		// Both tasks go to the base class queue through addTask, unlike retries, which run
		// directly.
		addTask(fetchRecommendations(synonyms));
		addTask(fetchLastChance(synonyms));
	}

	/**
	 * Identical to fetchRecommendations except for the last-chance time window and the
	 * LastChanceResponse type, which onLoadSuccess uses to route the answer.
	 */
	private RecommendationsTask<LastChanceResponse> fetchLastChance(String... synonyms) {
		loadingCounter.increment();
		// subscriber header
		HashMap<String, String> headers = new HashMap<>();
		headers.put("X-Subscriber-ID", SunriseTvApplication.getSubscriptionInfo().getUserConfiguration().getSubscriptionId());
		RecommendationsTask<LastChanceResponse> task = new RecommendationsTask<>(getActivity(), null, LastChanceResponse.class, this);
		task.setMethod(CellularBackend.HttpMethod.GET);
		task.requestRecommendations(TimeUtils.getLastChanceStartTime(getActivity()), TimeUtils.getLastChanceEndTime(getActivity()), 10, "getContextRecommendation", "205", synonyms);
		task.addHeaders(headers);
		return task;
	}

	/**
	 * Counts the recommendation requests still running; the activity shows its progress
	 * indicator from the first started request until the last one has answered.
	 */
	private class LoadingCounter {
		private int count;

		void increment() {
			// Only the 0 to 1 transition calls showContent, so parallel requests trigger it once.
			if (count++ == 0 && progressListener != null) {
				progressListener.showContent();
			}
		}

		void decrement() {
			// The count > 0 guard stops extra decrements from going negative. For example, two
			// genres give four increments, and only the fourth decrement calls hideContent.
			if (count > 0 && --count == 0 && progressListener != null) {
				progressListener.hideContent();
			}
		}
	}
}
