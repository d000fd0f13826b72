/*
 * Shows a dialog listing the languages passed in through the fragment's arguments, sorted
 * alphabetically and with the user's current languages pre-checked. When the apply button is
 * tapped, it reports the checked set to a registered listener. newInstance packs three sets into a
 * Bundle, and onViewCreated reads them back. onViewCreated then builds the sorted list that the
 * adapter and both click handlers index into, and chooses between the list and an empty-state
 * view. A result reaches the caller only if setResultListener was called before apply; otherwise
 * the dialog just closes.
 */
package ch.sunrise.sunrisetv.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.adapters.LanguageAdapter2;
import ch.sunrise.sunrisetv.prefs.Trackable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LanguageSelectionFragment extends BlurDialogFragment implements Trackable {

    /**
     * Sorted copy of the offered languages: list row i shows languages.get(i), and the apply and
     * item-click handlers rely on that mapping. It stays null when nothing is offered, and apply
     * then delivers no result.
     */
    private ArrayList<String> languages;

    public interface LanguageSelectionListener {
        void onLanguagesSelected(Set<String> selectedLanguages, Set<String> languages);
    }

    private ListView languageList;
    private TextView applyButton;
    private LanguageSelectionListener listener;

    /**
     * Stores the three sets under fixed keys that onViewCreated reads back. Using
     * Fragment.instantiate with arguments lets the framework recreate the fragment with the same
     * data. The third set is only compared by size, to decide whether the hint footer is shown.
     */
    public static LanguageSelectionFragment newInstance(Context context, HashSet<String> selectedLanguages,
                                                      HashSet<String> avaliableLanguages,
                                                      HashSet<String> availableWithPackOptionLanguages) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("cbtv_user_languages", selectedLanguages);
        arguments.putSerializable("cbtv_languages", avaliableLanguages);
        arguments.putSerializable("cbtv_user_available_languages", availableWithPackOptionLanguages);

        return (LanguageSelectionFragment) Fragment.instantiate(context, LanguageSelectionFragment.class.getName(), arguments);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SunriseTvApplication application = (SunriseTvApplication) getActivity().getApplication();
        application.getAnalytics().trackScreen(getTrackablePageName());
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cbtv_language_selection, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        applyButton = (TextView) view.findViewById(R.id.btn_apply);
        applyButton.setOnClickListener(v -> {
            // Walks positions 0 to size-1 of the sorted list, so a footer row placed after them is
            // never collected. For example, languages [de, en, fr] with rows 0 and 2 checked
            // yields {de, fr}.
            SparseBooleanArray checkedItems = languageList.getCheckedItemPositions();
            HashSet<String> l = new HashSet<>();
            if(languages!=null){
                for (int i = 0; i < languages.size(); i++) {
                    if (checkedItems.get(i, false)) {
                        l.add(languages.get(i));
                    }
                }
            }
            if(listener!=null && languages!=null){
                // The listener receives the checked subset and a new HashSet holding every offered
                // language.
                listener.onLanguagesSelected(l, new HashSet<>(languages));
            }
            dismiss();
        });

        applyButton.setText(R.string.global_apply_btn);
        TextView titleTv = (TextView) view.findViewById(R.id.select_language_text);
        titleTv.setText(R.string.select_language);

        HashSet<String> userLanguages = (HashSet<String>) getArguments().getSerializable("cbtv_user_languages");
        HashSet<String> serverLanguages = (HashSet<String>) getArguments().getSerializable("cbtv_languages");
        HashSet<String> availableServerLanguages = (HashSet<String>) getArguments().getSerializable("cbtv_user_available_languages");

        View emptyState = view.findViewById(R.id.no_language_selected_text);
        languageList = (ListView) view.findViewById(R.id.language_list);
        // List mode needs both the offered and the available sets and at least one offered
        // language; any other combination falls through to the empty state.
        if (serverLanguages != null && availableServerLanguages != null && serverLanguages.size() > 0) {
            languages = new ArrayList<>(serverLanguages);
            // Sorting fixes the order, so the indices used by setItemChecked and the
            // checked-position lookups line up with the adapter rows.
            Collections.sort(languages);
            languageList.setAdapter(new LanguageAdapter2(getActivity(), languages));
            if (userLanguages != null) {
                int languageSize = languages.size();
                for (int i = 0; i < languageSize; i++) {
                    if (userLanguages.contains(languages.get(i))) {
                        languageList.setItemChecked(i, true);
                    }
                }
            }

            // The hint footer appears only when more languages are available than offered, e.g. 3
            // offered against 5 available.
            if (serverLanguages.size() < availableServerLanguages.size()) {
                View footer = LayoutInflater.from(getActivity()).inflate(R.layout.language_selection_hint_footer, languageList, false);
                languageList.addFooterView(footer);
                languageList.setFooterDividersEnabled(true);
            } else {
                languageList.setFooterDividersEnabled(false);
            }

            titleTv.setVisibility(View.VISIBLE);
            emptyState.setVisibility(View.GONE);
            languageList.setVisibility(View.VISIBLE);
            // enable the apply button only while at least one language is checked
            languageList.setOnItemClickListener((parent, view1, position, id) -> {
                // The apply button's enabled state is changed only here, so it keeps its layout
                // default until the first row tap. Only language rows are scanned, so the footer
                // row can never count as checked.
                SparseBooleanArray checkedItemPositions = languageList.getCheckedItemPositions();

                boolean hasChecked = false;
                for (int i = 0; i < languages.size(); i++) {
                    if (checkedItemPositions.get(i)) {
                        hasChecked = true;
                        break;
                    }
                }
                if (hasChecked) {
                    applyButton.setEnabled(true);
                } else {
                    applyButton.setEnabled(false);
                }
            });
        } else {
            // no languages available.
            titleTv.setVisibility(View.INVISIBLE);
            emptyState.setVisibility(View.VISIBLE);
            languageList.setVisibility(View.GONE);
        }

        super.onViewCreated(view, savedInstanceState);
    }


    public void setResultListener(LanguageSelectionListener languageListener){
        listener = languageListener;
    }

    @Override
    public String getTrackablePageName() {
        return "ComeBack_TV_Agent_Results_Languages_Overlay";
    }
}
