/*
 * Base for settings detail screens: it inflates a list layout, keeps its ListView for subclasses
 * and sends that list's item clicks to the subclass's onItemClick.
 */
package ch.sunrise.sunrisetv.fragments.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import ch.sunrise.sunrisetv.R;

public abstract class BaseSettingsFragment extends Fragment implements AdapterView.OnItemClickListener {

    protected ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings_detail_list, container, false);
        listView = (ListView) rootView.findViewById(R.id.settings_detail_lv);
        // Registering this fragment here means subclasses only implement onItemClick to handle row
        // taps.
        listView.setOnItemClickListener(this);
        return rootView;
    }

}
