/*
 * Lists channel languages with checkboxes and reports which ones the user has checked. The factory
 * packs the available and selected sets into string arrays. onCreate copies them into two lists
 * and sorts the available one, so list positions are alphabetical. onCreateView binds the ListView
 * and checks each row whose language is in the selected list. The reset menu action unchecks every
 * row, and getCheckedLanguages maps the checked positions back to language strings, so it relies
 * on channelList having been set in onCreateView. The page name is tracked as a screen once the
 * activity exists.
 */
package ch.sunrise.sunrisetv.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.adapters.LanguageAdapter2;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.Trackable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Can be used to select languages from a list.
 **/

public class LanguageFilterFragment extends Fragment implements Trackable {

    /**
     * Sorted in onCreate; a row's index in the ListView is its index here, which is what ties a
     * check state to a language.
     */
    private final List<String> availableLanguages = new ArrayList<>();
    /**
     * The initial selection from the arguments; the reset action does not change this list.
     */
    private final List<String> selectedLanguages = new ArrayList<>();
    private ListView channelList;
    private String pageName;

    /**
     * The sets are turned into arrays because Bundle stores string arrays, not sets; the order of
     * the available array does not matter because onCreate sorts it.
     */
    public static LanguageFilterFragment newInstance(
            Set<String> selectedLanguages, Set<String> availableLanguages, String pageName) {

        Bundle args = new Bundle();
        args.putStringArray("ch.sunrise.sunrisetv.AVAILABLE_CHANNEL_LANGUAGES", availableLanguages.toArray(new String[availableLanguages.size()]));
        args.putStringArray("ch.sunrise.sunrisetv.SELECTED_CHANNEL_LANGUAGES", selectedLanguages.toArray(new String[selectedLanguages.size()]));
        args.putString("ch.sunrise.sunrisetv.PAGE_NAME", pageName);

        LanguageFilterFragment libraryFragment = new LanguageFilterFragment();
        libraryFragment.setArguments(args);
        return libraryFragment;
    }

    /**
     * Checked positions come from the ListView and are turned back into languages by index into
     * the sorted list, e.g. with [de, en, fr] and positions 0 and 2 checked the result is {de,
     * fr}.
     */
    public Set<String> getCheckedLanguages() {
        SparseBooleanArray checkedPositions = channelList.getCheckedItemPositions();

        final Set<String> checkedLanguages = new HashSet<>();

        for (int i = 0; i < checkedPositions.size() || i < availableLanguages.size(); i++) {
            if (checkedPositions.get(i))
                checkedLanguages.add(availableLanguages.get(i));
        }
        return checkedLanguages;
    }

    @Override
    public String getTrackablePageName() {
        return pageName;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final AnalyticsTracker analytics =
                ((SunriseTvApplication) getActivity().getApplication()).getAnalytics();

        analytics.trackScreen(getTrackablePageName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Both lists are cleared before they are refilled, so a repeated onCreate on the same
        // instance does not duplicate entries.
        availableLanguages.clear();
        selectedLanguages.clear();

        if (getArguments() != null) {
            final String[] availLanguages = getArguments().getStringArray("ch.sunrise.sunrisetv.AVAILABLE_CHANNEL_LANGUAGES");
            if (availLanguages != null) {
                availableLanguages.addAll(Arrays.asList(availLanguages));

                Collections.sort(availableLanguages);
            }
            final String[] selectedLanguages = getArguments().getStringArray("ch.sunrise.sunrisetv.SELECTED_CHANNEL_LANGUAGES");
            if (selectedLanguages != null) {
                this.selectedLanguages.addAll(Arrays.asList(selectedLanguages));
            }
            // With arguments but no page-name key, pageName becomes an empty string; with no
            // arguments at all it stays null.
            pageName = getArguments().getString("ch.sunrise.sunrisetv.PAGE_NAME", "");
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        // The reset item must already be in the menu. Its action view gets a click listener that
        // calls performIdentifierAction, so a tap on that view reaches onOptionsItemSelected just
        // like a normal menu tap.
        final MenuItem resetItem = menu.findItem(R.id.action_reset);
        resetItem.setVisible(true);
        resetItem.getActionView().setOnClickListener((view) -> menu.performIdentifierAction(resetItem.getItemId(), 0));

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_language_filter, container, false);

        channelList = (ListView) view.findViewById(R.id.language_selection_lv);
        LanguageAdapter2 adapter = new LanguageAdapter2(getActivity(), availableLanguages);

        channelList.setAdapter(adapter);
        // The initial check state is applied right after the adapter is set, using the selected
        // list filled in onCreate.
        setCheckedLanguages(selectedLanguages, availableLanguages);

        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();

        if (itemId == R.id.action_reset) {
            // Passing null unchecks every row, because setCheckedLanguages treats null as an empty
            // list.
            setCheckedLanguages(null, this.availableLanguages);
            return true;

        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Each available position is checked only if its language appears in newLanguages, so a
     * language that is not available is silently ignored.
     */
    private void setCheckedLanguages(List<String> newLanguages, List<String> availableLanguages) {
        if (newLanguages == null) newLanguages = Collections.emptyList();
        if (availableLanguages != null) {

            for (int i = 0; i < this.availableLanguages.size(); i++) {
                boolean isChecked = newLanguages.contains(availableLanguages.get(i));
                channelList.setItemChecked(i, isChecked);
            }
        }
    }


    /**
     * Callback type for receiving a chosen set of languages.
     */
    public interface LanguageSelectionListener {

        void onLanguagesSelected(Set<String> selectedLanguages);
    }

}
