/*
 * Shows one teaser row per non-adult genre for either latest or last-chance recommendations, fed
 * by the parent fragment. Rows start as placeholders keyed by the genre label resource id.
 * onRecommendationsLoaded fills the row whose genre matches a recommendation's subgenre.
 * updateSection empties the row whose genre matches the subgenre in a failed or empty request's
 * URL. The row list is created lazily, so results that arrive before onActivityCreated are kept
 * and shown once the adapter wraps that same list.
 */
package ch.sunrise.sunrisetv.fragments;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.BroadcastListener;
import ch.sunrise.sunrisetv.adapters.HomeTeaserAdapter;
import ch.sunrise.sunrisetv.adapters.TeaserGroup;
import ch.sunrise.sunrisetv.model.Genre;
import ch.sunrise.sunrisetv.model.RecommendationInfo;
import ch.sunrise.sunrisetv.model.thinkanalytics.Recommendation;
import ch.sunrise.sunrisetv.model.thinkanalytics.RecommendationsResponse;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.TvContentHelper;
import ch.sunrise.sunrisetv.prefs.Trackable;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.ArrayList;
import java.util.List;

public class ComebackTvListFragment extends Fragment implements Trackable {
	private View.OnClickListener clickListener;
	private ArrayList<TeaserGroup> adapterItems;
	private HomeTeaserAdapter adapter;
	private ListView listView;
	private ListType listType;
	private BroadcastListener broadcastSelectionListener;
	/**
	 * Read once when the fragment is constructed; both genre lookups below use this list.
	 */
	private List<Genre> genres = Prefs.requireInstance().getGenres();

	/**
	 * Builds the rows only once. Each section id is the genre's label resource id, the same key
	 * the parent uses to map retry clicks back to a genre.
	 */
	private void ensureAdapterItems() {
		// initialize teaser adapter with one loading group per genre
		if (adapterItems == null) {
			adapterItems = new ArrayList<>();
			// build teaser groups from genres
			for (Genre genre : genres) {
				// skip the adult genre
				if (genre.getKey().equals("adult")) {
					continue;
				}
				// add another teaser group
				TeaserGroup teaserGroup = new TeaserGroup(TvContentHelper.getGenreLabelRes(genre.getKey()), TvContentHelper.createPlaceholderRecommendations());
				adapterItems.add(teaserGroup);
			}
		}
	}

	/**
	 * creates a new instance of ComeBackTVListFragment
	 *
	 * @param context Context
	 * @param type    ListType
	 * @return new Fragment instance with parameters
	 */
	public static ComebackTvListFragment newInstance(Context context, ListType type) {
		Bundle params = new Bundle();
		params.putString("ComebackTVListFragment.EXTRA_LIST_TYPE", type.name());
		return (ComebackTvListFragment) instantiate(context, ComebackTvListFragment.class.getName(), params);
	}

	/**
	 * Returns the label resource id of the first genre whose lowercased EPG synonym contains the
	 * first non-empty subgenre. The subgenre itself is not lowercased: "comedy" matches synonym
	 * "Comedy", but "Comedy" does not. Returns -1 when nothing matches.
	 */
	private int findGenreIndex(ArrayList<Recommendation> recommendations) {
		// find genre index
		for (Recommendation recommendation : recommendations) {
			String subgenre = recommendation.getSubgenre();
			for (Genre genre : genres) {
				for (String synonym : genre.getSynonymsEpg()) {
					// check if we found the correct category for response
					if (!TextUtils.isEmpty(subgenre) && synonym.toLowerCase().contains(subgenre)) {
						return TvContentHelper.getGenreLabelRes(genre.getKey());
					}
				}
			}
		}
		return -1;
	}

	@Override
	public String getTrackablePageName() {
		switch (listType) {
			case NEW:
				return "ComeBack_TV_New";
			case LAST_CHANCE:
				return "ComeBack_TV_Last_Chance";
			case UNDEFINED:
			default:
				return null;
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		ensureAdapterItems();
		// The adapter wraps the same adapterItems list, so updates made before this point are
		// displayed.
		adapter = new HomeTeaserAdapter(getActivity(), adapterItems, clickListener, broadcastSelectionListener, null);
		listView.setAdapter(adapter);
		((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackScreen(getTrackablePageName());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The hosting activity must implement BroadcastListener; the adapter receives it as
			// the selection listener.
			broadcastSelectionListener = (BroadcastListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement BroadcastDetailSelectionListener.");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		if (arguments != null) {
			// A missing key falls back to UNDEFINED, for which getTrackablePageName returns null.
			listType = ListType.valueOf(arguments.getString("ComebackTVListFragment.EXTRA_LIST_TYPE", ListType.UNDEFINED.name()));
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = (ListView) inflater.inflate(R.layout.fragment_comeback_tv_list, container, false);
		return listView;
	}

	/**
	 * sets the recommendation element click listener. This is normally called by the parent of this fragment.
	 *
	 * @param listener View.OnClickListener
	 */
	public void setClickListener(View.OnClickListener listener) {
		clickListener = listener;
	}

	public void onRecommendationsLoaded(final RecommendationsResponse response) {
		ensureAdapterItems();
		ArrayList<Recommendation> recommendations = response.getRecommendations();
		// add info message if we have less than 10 recommendations
		if (recommendations.size() < 10) {
			addInfoItem(recommendations);
		}
		// find section in our adapter
		int genreId = findGenreIndex(recommendations);
		// update the matching genre section
		for (TeaserGroup group : adapterItems) {
			// Only the first row whose section id equals the found genre id is filled and taken
			// out of the try-again state.
			if (group.getSectionId() == genreId) {
				group.setItems(recommendations);
				group.setFallback(false);
				break;
			}
		}
		// The adapter is still null if results arrive before onActivityCreated; the stored items
		// show later.
		if (isAdded() && adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	private void addInfoItem(final ArrayList<Recommendation> recommendations) {
		recommendations.add(new RecommendationInfo());
	}

	public void onResponseLoaded(final ResponseBase response) {
		// Failure path: fallback true turns on the row's try-again view.
		updateSection(response, true);
	}

	public void updateSection(final ResponseBase response, final boolean fallback) {
		// figure out which category we have loaded
		String url = response.getRequestedURL();
		if (!TextUtils.isEmpty(url)) {
			// Takes the genre from the request URL, for example "...?subgenre=epg@Comedy" gives
			// "Comedy" after the prefix is stripped.
			String subgenre = Uri.parse(url).getQueryParameter("subgenre");
			if (!TextUtils.isEmpty(subgenre)) {
				subgenre = subgenre.replace("epg@", "");
				for (Genre genre : genres) {
					for (String synonym : genre.getSynonymsEpg()) {
						// find the related category
						if (synonym.contains(subgenre)) {
							// find section in our adapter
							int genreId = TvContentHelper.getGenreLabelRes(genre.getKey());
							if (adapterItems == null) {
								ensureAdapterItems();
							}
							// enable try again view for this genre
							for (TeaserGroup adapterItem : adapterItems) {
								if (adapterItem.getSectionId() == genreId) {
									adapterItem.setFallback(fallback);
									adapterItem.setItems(new ArrayList<>());
									if (adapter != null) {
										adapter.notifyDataSetChanged();
									}
								}
							}
							// The break leaves only the synonym loop, so every genre with a
							// matching synonym has its row cleared.
							break;
						}
					}
				}
			}
		}
	}

	public enum ListType {NEW, LAST_CHANCE, UNDEFINED}
}
