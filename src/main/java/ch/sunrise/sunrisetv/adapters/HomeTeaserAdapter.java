/*
 * Builds the home screen's vertical list of teaser groups as ListView rows of three kinds: a
 * horizontal slider of teasers, an AgentView for the CBTV_AGENT group, and a text panel for error,
 * fallback or empty groups. getItemViewType picks the kind from the group's category and flags.
 * getView reuses a convertView only when its tag holds the holder class that kind needs.
 * Horizontal scroll positions are remembered per row in scrollPositions so that a rebound slider
 * returns to where it was left. The agent's selection state lives in this adapter;
 * onSelectionChanged and refreshPreferences update it, and getView applies it again to the
 * AgentView.
 */
package ch.sunrise.sunrisetv.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.activities.BroadcastListener;
import ch.sunrise.sunrisetv.activities.Refreshable;
import ch.sunrise.sunrisetv.model.TeaserCategoryType;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.views.agent.AgentView;

import java.util.ArrayList;
import java.util.HashSet;

public class HomeTeaserAdapter extends ArrayAdapter<TeaserGroup> implements AgentView.AgentListener {
	private final Context context;
	private final Refreshable homeListener;
	private final BroadcastListener navigator;
	private final View.OnClickListener clickListener;
	/**
	 * Keyed by list position. Each value is {first visible item index, left offset in pixels},
	 * written when a slider stops scrolling and read in bindSlider.
	 */
	private SparseArray<int[]> scrollPositions = new SparseArray<>();
	/**
	 * Set by refreshPreferences and cleared in getView when a new AgentView is built, so exactly
	 * one rebuild follows each refresh.
	 */
	private boolean reloadPending;

	private AgentView.TimeMode filterState = Prefs.requireInstance().getDiscoverTime();
	private HashSet<String> favoriteIds;
	private int currentPosition;
	/**
	 * Stays null until a step is known; while it is null a new AgentView is started with
	 * initDefault instead of the stored state.
	 */
	private AgentView.Step stepState = null;

	public HomeTeaserAdapter(Context context, ArrayList<TeaserGroup> records,
		View.OnClickListener listener, BroadcastListener navigator, Refreshable refreshable) {
		super(context, R.layout.home_teaserlist, records);
		this.clickListener = listener;
		this.navigator = navigator;
		this.homeListener = refreshable;
		this.context = context;

		// set initially the selected genres
		favoriteIds = new HashSet<>(Prefs.requireInstance().getDiscoverGenres());
	}

	@Override
	public int getViewTypeCount() {
		// ListView needs every value from getItemViewType to be below this count. Since types 0 to
		// 4 are returned, TeaserCategoryType must keep at least five constants.
		return TeaserCategoryType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		TeaserGroup group = getItem(position);

		// The agent category is checked before the flags, so an agent group always gets the agent
		// row even if it is marked as an error.
		if (group.getCategory() == TeaserCategoryType.CBTV_AGENT) {
			return 4;
		}
		// Checked in this order: error gives 2, fallback gives 1, no items or null items give 3,
		// and anything else gives the slider type 0.
		if (group.isError()) {
			return 2;
		} else if (group.isFallback()) {
			return 1;
		} else if (group.getItems() == null || group.getItems().isEmpty()) {
			return 3;
		} else {
			return 0;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final TeaserGroup group = getItem(position);
		final int type = getItemViewType(position);

		// lazy-bind the viewholder based on the view-type
		if (type == 0) {
			SliderTeaserViewHolder holder;

			// The instanceof check keeps a recycled row of another kind, whose tag holds a
			// different holder, from being reused as a slider.
			if (convertView != null && convertView.getTag() instanceof SliderTeaserViewHolder) {
				holder = (SliderTeaserViewHolder) convertView.getTag();
			} else {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.home_teaserlist, parent, false);
				holder = new SliderTeaserViewHolder(convertView);

				// 0, in Slide-Group for horizontal Scrolling, 1, for vertical scroll-group
				LinearLayoutManager layoutManager = new LinearLayoutManager(convertView.getContext(),
					LinearLayoutManager.HORIZONTAL, false);
				holder.recycler.setLayoutManager(layoutManager);

				//Add the Decoration
				int sliderSpacing = context.getResources().getDimensionPixelSize(R.dimen.slider_teaser_spacing);
				holder.recycler.addItemDecoration(new SpacingItemDecoration(sliderSpacing));
				holder.recycler.setHasFixedSize(true);

				convertView.setTag(holder);
			}

			// remove an eventual Listener and add a custom one
			holder.recycler.clearOnScrollListeners();
			holder.recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(RecyclerView rv, int newState) {
					if (newState == RecyclerView.SCROLL_STATE_IDLE) {
						LinearLayoutManager mLayoutManager = (LinearLayoutManager) rv.getLayoutManager();
						int firstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition();
						View firstVisibleItem = rv.getChildAt(0);
						// The offset is the first child's left edge minus the padding. For
						// example, a child at left 40 with 16 px padding is saved as 24.
						int topOffset = (firstVisibleItem == null) ? 0 : firstVisibleItem.getLeft() - rv.getPaddingLeft();
						scrollPositions.put(position, new int[] {firstVisibleItemPosition, topOffset});
					}
				}
			});

			bindSlider(position, group, holder);
		} else if (type == 4) {
			AgentViewHolder holder;

			// An existing AgentView is reused only when no reload is pending, and then it gets the
			// current adapter state pushed into it.
			if (convertView != null && convertView.getTag() instanceof AgentViewHolder && !reloadPending) {
				holder = (AgentViewHolder) convertView.getTag();
				holder.agentView.bindState(getContext(), filterState, favoriteIds, currentPosition);
				holder.agentView.setStep(stepState);

			} else {
				reloadPending = false;
				convertView = new AgentView(getContext());
				Resources resources = getContext().getResources();
				int padding = resources.getDimensionPixelSize(R.dimen.slider_teaser_spacing);
				int paddingBottom = resources.getDimensionPixelSize(R.dimen.comeback_agent_home_margin_bottom);
				// The agent row gets the slider spacing on both sides and its own bottom margin,
				// and no top padding.
				convertView.setPadding(padding, 0, padding, paddingBottom);
				holder = new AgentViewHolder(convertView);
				convertView.setTag(holder);

				if (stepState == null) {
					holder.agentView.initDefault(getContext());
				} else {
					holder.agentView.initViews(getContext(), filterState, favoriteIds, stepState, currentPosition);
				}
				holder.agentView.setHeaderVisible(true);

			}
			// The listener is set in both branches so that selection changes made in the agent
			// view come back through onSelectionChanged.
			holder.agentView.setAgentListener(this);

		} else {
			ErrorViewHolder holder;

			if (convertView != null && convertView.getTag() instanceof ErrorViewHolder) {
				holder = (ErrorViewHolder) convertView.getTag();
			} else {
				LayoutInflater inflater = LayoutInflater.from(getContext());
				convertView = inflater.inflate(R.layout.error_teaser, parent, false);
				holder = new ErrorViewHolder(convertView);
				convertView.setTag(holder);
			}

			// set the title
			if (group.getSectionId() > 0) {
				holder.title.setText(group.getSectionId());
			}

			// bind the buttons and textviews of the teaser
			switch (type) {
				case 1:
					bindReloadError(group, holder);
					break;

				case 2:
					bindFallback(group, holder);
					break;

				case 3:
					bindComebackSpecial(holder);
					break;
			}

			// Panels never show the "more" link, so any tag or listener left over from an earlier
			// bind is cleared.
			holder.link.setVisibility(View.GONE);
			holder.link.setTag(null);
			holder.link.setOnClickListener(null);

			// All buttons share one click listener; the tags set by the bind methods tell the
			// handler which action was requested.
			holder.button.setOnClickListener(clickListener);
		}

		return convertView;
	}

	private void bindReloadError(TeaserGroup group, ErrorViewHolder holder) {
		// The group to reload goes under reload_dataset, and the fallback tag is cleared so the
		// handler sees only one request.
		holder.button.setTag(R.id.reload_dataset, group);
		holder.button.setTag(R.id.teaser_show_fallback, null);
		holder.errorText.setText(R.string.home_teaser_loadfailed_reload);
		holder.buttonText.setText(R.string.dialog_error_network_retry_btn);
		holder.button.setVisibility(View.VISIBLE);
		holder.buttonText
			.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_refresh, 0, 0, 0);
		holder.buttonText.setCompoundDrawablePadding(context.getResources()
			.getDimensionPixelOffset(R.dimen.textview_drawable_padding));
	}

	private void bindFallback(TeaserGroup group, ErrorViewHolder holder) {
		holder.button.setTag(R.id.reload_dataset, null);
		// This is the mirror of bindReloadError: the category goes under teaser_show_fallback and
		// the reload tag is cleared.
		holder.button.setTag(R.id.teaser_show_fallback, group.getCategory());
		holder.buttonText
			.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		holder.buttonText.setCompoundDrawablePadding(0);

		// Only RECORDINGS has fallback text and a visible button; for every other category the
		// panel is blank and the button is hidden.
		switch (group.getCategory()) {
			case RECORDINGS:
				holder.errorText.setText(R.string.recording_slider_teaser_fallback);
				holder.buttonText.setText(R.string.recording_fallback_btn);
				holder.button.setVisibility(View.VISIBLE);
				break;

			default:
				holder.errorText.setText("");
				holder.buttonText.setText("");
				holder.button.setVisibility(View.GONE);
				break;
		}
	}

	private void bindComebackSpecial(ErrorViewHolder holder) {
		// The button is hidden, so its tags are left as they were and are not cleared.
		holder.errorText.setText(R.string.comeback_tv_special_teaser);
		holder.buttonText.setText("");
		holder.button.setVisibility(View.GONE);
	}

	private void bindSlider(final int position, final TeaserGroup group,
		SliderTeaserViewHolder holder) {
		if (group.getSectionId() > 0) {
			holder.header.setText(group.getSectionId());
		}

		// Recordings use TeaserListAdapter and every other category uses
		// RecommendationTeaserAdapter. An existing adapter of the right class just gets the new
		// items; otherwise, as on a recycled row that showed the other category, a new adapter is
		// set.
		if (group.getCategory() == TeaserCategoryType.RECORDINGS) {
			if (holder.recycler.getAdapter() instanceof TeaserListAdapter) {
				TeaserListAdapter adapter = (TeaserListAdapter) holder.recycler.getAdapter();
				adapter.setItems(group.getItems());
			} else {
				TeaserListAdapter adapter = new TeaserListAdapter(context, group.getItems(),
					navigator);
				holder.recycler.setAdapter(adapter);
			}
		} else {
			if (holder.recycler.getAdapter() instanceof RecommendationTeaserAdapter) {
				RecommendationTeaserAdapter adapter = (RecommendationTeaserAdapter) holder.recycler
					.getAdapter();
				adapter.setItems(group.getItems());
			} else {
				RecommendationTeaserAdapter adapter = new RecommendationTeaserAdapter(context,
					group.getItems(), navigator);
				holder.recycler.setAdapter(adapter);
			}
		}


		// Used when nothing is saved for this row: item 0 with an offset equal to the spacing,
		// which the subtraction below turns into 0.
		int[] defaultValue = new int[] {0,
			context.getResources().getDimensionPixelSize(R.dimen.slider_teaser_spacing)};

		int mScrollPosition = scrollPositions.get(position, defaultValue)[0];
		int mScrollPositionOffset = scrollPositions.get(position, defaultValue)[1];
		// The spacing is subtracted from the saved offset. With 16 px spacing, a saved offset of
		// 24 scrolls to an offset of 8, and the default gives 0.
		mScrollPositionOffset -= context.getResources().getDimensionPixelSize(R.dimen.slider_teaser_spacing);
		LinearLayoutManager layoutManager =
			(LinearLayoutManager) holder.recycler.getLayoutManager();
		layoutManager.scrollToPositionWithOffset(mScrollPosition, mScrollPositionOffset);

		// For these categories the link is INVISIBLE rather than GONE, so it still takes up its
		// space. Any other category shows the link, tagged with the category and wired to the
		// shared listener.
		if (group.getCategory() == null
			|| group.getCategory() == TeaserCategoryType.RECOMMENDATIONS
			|| group.getCategory() == TeaserCategoryType.CBTV_AGENT
			|| group.getCategory() == TeaserCategoryType.ERROR) {
			holder.link.setVisibility(View.INVISIBLE);
			holder.link.setTag(null);
			holder.link.setOnClickListener(null);
		} else {
			holder.link.setVisibility(View.VISIBLE);
			holder.link.setTag(group.getCategory());
			holder.link.setOnClickListener(clickListener);
		}
	}

	@Override
	public void onSearchRequested() {
		if (homeListener != null) {
			homeListener.onRefresh();
		}
	}

	/**
	 * Reloads all agent state from Prefs and flags that the AgentView must be rebuilt on its next
	 * getView. It does not notify, so the caller has to trigger the redraw.
	 */
	public void refreshPreferences() {
		this.reloadPending = true;
		this.stepState = Prefs.requireInstance().getDiscoverStep();
		this.filterState = Prefs.requireInstance().getDiscoverTime();
		this.favoriteIds = new HashSet<>(Prefs.requireInstance().getDiscoverGenres());
		this.currentPosition = Prefs.requireInstance().getDiscoverGenrePosition();
	}

	@Override
	public void onSelectionChanged(AgentView.TimeMode mode, HashSet<String> favorites, AgentView.Step step, int genrePosition) {
		filterState = mode;
		favoriteIds = favorites;
		this.stepState = step;
		this.currentPosition = genrePosition;
	}

	/**
	 * Stored as the tag of a slider row so that getView can recognise the row and reuse it.
	 */
	public static class SliderTeaserViewHolder {

		final TextView header;
		final TextView link;
		final RecyclerView recycler;

		public SliderTeaserViewHolder(View itemView) {
			this.header = (TextView) itemView.findViewById(R.id.home_slider_header_tv);
			this.link = (TextView) itemView.findViewById(R.id.home_slider_link_tv);
			this.recycler = (RecyclerView) itemView.findViewById(R.id.home_slider_rv);
		}

	}

	public static class ErrorViewHolder {

		final TextView title;
		final TextView link;
		final TextView errorText;
		final View button;
		final TextView buttonText;

		public ErrorViewHolder(View itemView) {
			this.title = (TextView) itemView.findViewById(R.id.teaser_title_tv);
			this.link = (TextView) itemView.findViewById(R.id.teaser_link_tv);
			this.errorText = (TextView) itemView.findViewById(R.id.teaser_error_tv);
			this.button = itemView.findViewById(R.id.teaser_error_btn);
			this.buttonText = (TextView) itemView.findViewById(R.id.teaser_error_btn_text);
		}
	}

	public static class AgentViewHolder {

		final AgentView agentView;

		public AgentViewHolder(View itemView) {
			// The row view itself is the AgentView, so no child lookup is needed.
			this.agentView = (AgentView) itemView;
		}
	}
}
