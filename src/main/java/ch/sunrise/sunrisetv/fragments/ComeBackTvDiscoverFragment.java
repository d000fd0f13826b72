/*
 * Lets the user pick a time mode through radio buttons and a set of genre tags through checkable
 * buttons, all supplied by DiscoverHeaderAdapter, whose callbacks land in onCheckedChanged and
 * onClick. The content button is enabled only with at least one tag and a defined time. Choices
 * start from the values stored in Prefs. Opening results stores the choice back and starts
 * ComeBackTVResultActivity with the time and the genres as extras. When the arguments ask for it,
 * onResume opens results once, straight away and without a tracking event.
 */
package ch.sunrise.sunrisetv.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.RadioGroup;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.ComeBackTVResultActivity;
import ch.sunrise.sunrisetv.adapters.DiscoverHeaderAdapter;
import ch.sunrise.sunrisetv.model.Genre;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.Trackable;
import ch.sunrise.sunrisetv.ui.ItemOffsetDecoration;
import ch.sunrise.sunrisetv.views.agent.AgentView.TimeMode;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ComeBackTvDiscoverFragment extends Fragment
        implements RadioGroup.OnCheckedChangeListener, View.OnClickListener, Trackable {

    private TimeMode timeFilter;
    private List<Genre> genres;
    /**
     * The genre set last read from or written to Prefs; onDestroyView writes it back.
     */
    @Nullable
    private Set<String> savedTags;
    /**
     * Working set edited by the genre buttons and passed to the adapter; it starts as a separate
     * HashSet, so toggles leave savedTags alone until results open.
     */
    private Set<String> selectedTags;
    private DiscoverHeaderAdapter genreAdapter;
    private View contentButton;

    public ComeBackTvDiscoverFragment() {
    }

    /**
     * For example, tags {"Sport"} with MUCH gives true, while an empty set or UNDEFINED gives
     * false.
     */
    private boolean hasValidSelection() {
        return !selectedTags.isEmpty() && timeFilter != TimeMode.UNDEFINED;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        ((SunriseTvApplication) getActivity().getApplication()).getAnalytics()
                .trackScreen(getTrackablePageName());
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.comeback_tv_discover_less_time_rb:
                timeFilter = TimeMode.LESS;
                break;
            case R.id.comeback_tv_discover_much_time_rb:
                timeFilter = TimeMode.MUCH;
                break;
            // Other ids leave timeFilter as it was, but it is still pushed to the adapter below.
            default:
                // ignore
        }
        genreAdapter.setTimeFilter(timeFilter);

        contentButton.setEnabled(hasValidSelection());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.comeback_tv_discover_btn:
                // Genre buttons are Checkable and carry their genre string as the view tag; the
                // state is read before flipping, so an unchecked button adds its tag and is then
                // checked, and a checked one removes its tag and is then unchecked.
                Checkable checkBox = (Checkable) v;
                boolean isChecked = checkBox.isChecked();
                final String tag = (String) v.getTag();
                if (!isChecked) {
                    selectedTags.add(tag);
                } else {
                    selectedTags.remove(tag);
                }
                checkBox.setChecked(!isChecked);

                contentButton.setEnabled(hasValidSelection());
                break;

            // The content button shares this listener with the genre buttons.
            case R.id.comeback_tv_discover_content_tv:
                openResultActivity(false);
                break;
            default:
                // ignore
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        genres = Prefs.requireInstance().getGenresWithoutAdult();
        savedTags = Prefs.requireInstance().getDiscoverGenres();
        selectedTags = new HashSet<>(savedTags);
        timeFilter = Prefs.requireInstance().getDiscoverTime();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comeback_tv_discover, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.comeback_tv_discover_selection_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false));
        ItemOffsetDecoration dec = new ItemOffsetDecoration(
                getResources().getDimensionPixelSize(R.dimen.comeback_discover_divider_size));
        recyclerView.addItemDecoration(dec);
        genreAdapter = new DiscoverHeaderAdapter(genres, selectedTags);
        genreAdapter.setCheckedListener(this);
        genreAdapter.setClickListener(this);
        genreAdapter.setTimeFilter(timeFilter);

        recyclerView.setAdapter(genreAdapter);
        contentButton = view.findViewById(R.id.comeback_tv_discover_content_tv);
        contentButton.setOnClickListener(this);
        contentButton.setEnabled(hasValidSelection());

        return view;
    }

    @Override
    public void onDestroyView() {
        Prefs prefs = Prefs.requireInstance();
        // Writes savedTags back only when its size differs from the size of the stored set.
        if (savedTags.size() != prefs.getDiscoverGenres().size()) {
            prefs.setDiscoverGenres(savedTags);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is removed before opening, so a later onResume, such as returning from the
        // result screen, does not open results again.
        if (getArguments().containsKey("trigger.search") && getArguments().getBoolean("trigger.search")) {
            // activity should start
            getArguments().remove("trigger.search");
            openResultActivity(true);
        }
    }

    @Override
    public String getTrackablePageName() {
        return "ComeBack_TV_Agent";
    }

    /**
     * Fragment.instantiate creates the fragment by class name and sets the bundle as its
     * arguments.
     */
    public static ComeBackTvDiscoverFragment newInstance(Context context, boolean triggerActivity) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("trigger.search", triggerActivity);
        return (ComeBackTvDiscoverFragment) Fragment.instantiate(context,
                ComeBackTvDiscoverFragment.class.getName(), bundle);
    }

    private void openResultActivity(boolean fromSearch) {
        // Stored before launching, so the next onCreate starts from this choice.
        Prefs.requireInstance().setDiscoverTime(timeFilter);
        Prefs.requireInstance().setDiscoverGenres(selectedTags);
        // From here on, savedTags and selectedTags are the same set object, so later toggles also
        // change savedTags.
        savedTags = selectedTags;
        if (!fromSearch) {
            // The tracking label is the time label, a comma, then the genres joined by ", ", in
            // the set's iteration order.
            String genreNames = TextUtils.join(", ", savedTags);
            String trackingName = timeFilter.getLabel() + ", " + genreNames;
            ((SunriseTvApplication) getActivity().getApplication()).getAnalytics()
                    .trackEvent(AnalyticsTracker.TrackingEvent.CBTV_AGENT_SHOW_CONTENT,
                            trackingName);
        }
        Intent intent = new Intent(getActivity(), ComeBackTVResultActivity.class);
        intent.putExtra("extra_time_parameter", timeFilter);
        // Genres travel as a String[] extra, in the set's iteration order.
        intent.putExtra("extra_genre_parameter", savedTags.toArray(new String[savedTags.size()]));
        startActivity(intent);

    }

}
