/*
 * Supplies the help section list. It builds a fixed list of section items, binds them through
 * HelpSectionAdapter to a ListView, and forwards row clicks to a listener supplied by the hosting
 * fragment. On tablets the list uses single-choice mode with the first row checked, so the row
 * highlight matches the detail pane the host shows at start.
 */
package ch.sunrise.sunrisetv.fragments.help;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.adapters.HelpSectionAdapter;
import ch.sunrise.sunrisetv.model.manual.HelpSectionItem;

import java.util.ArrayList;
import java.util.List;

public class HelpSectionListFragment extends Fragment {

    /**
     * Must be set before onCreateView runs. The value is passed to the ListView only once, when
     * the view is built, so a later change does not reach an existing list.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * Fixed order: contact at index 0 and tutorial at index 1. The host relies on row 0 being the
     * contact page that tablets show first.
     */
    private List<HelpSectionItem> buildHelpSections() {
        List<HelpSectionItem> sectionItems = new ArrayList<>();

        HelpSectionItem section = new HelpSectionItem(getString(R.string.help_contact), null, HelpSectionItem.HelpType.CONTACT);
        sectionItems.add(section);

        section = new HelpSectionItem(getString(R.string.help_tutorial), null, HelpSectionItem.HelpType.TUTORIAL);
        sectionItems.add(section);

        return sectionItems;
    }

    public static Fragment newInstance(Context context) {
        return Fragment.instantiate(context, HelpSectionListFragment.class.getName());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_settings_list, container, false);
        ListView mainView = (ListView) root.findViewById(R.id.settings_overview_lv);
        mainView.setOnItemClickListener(itemClickListener);

        List<HelpSectionItem> sections = buildHelpSections();
        HelpSectionAdapter sectionAdapter = new HelpSectionAdapter(getActivity(), sections);
        mainView.setAdapter(sectionAdapter);

        // Tablet-only highlighting; setItemChecked(0, true) marks the contact row as the initially
        // shown detail.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            mainView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            mainView.setItemChecked(0, true);
        }

        return root;
    }

    public void setItemClickListener(final AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
