/*
 * Lets the user pick the UI language from a list read from Prefs. onCreate injects Prefs and loads
 * the languages. onActivityCreated then adds a non-selectable header and the adapter to the
 * inherited list. Choosing a language other than the current one opens a confirmation dialog. On
 * OK, onResult stores the new language code and restarts the app through the splash screen.
 */
package ch.sunrise.sunrisetv.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.SplashActivity;
import ch.sunrise.sunrisetv.adapters.LanguageAdapter;
import ch.sunrise.sunrisetv.fragments.BlurDialogFragment;
import ch.sunrise.sunrisetv.fragments.SimpleDialogFragment;
import ch.sunrise.sunrisetv.model.manual.Language;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.Trackable;

import java.util.List;

/**
 * Language selection.
 */
public class LanguageSettingsFragment extends BaseSettingsFragment implements BlurDialogFragment.DialogResultListener, Trackable {

    public static LanguageSettingsFragment newInstance() {
        return new LanguageSettingsFragment();
    }

    /**
     * Package-private so the members injector in this package can assign it; it stays null until
     * onCreate runs the injection.
     */
    Prefs settingsManager;

    private List<Language> languages;
    /**
     * Holds the language picked in onItemClick until the dialog answers; it stays null if no
     * different language was picked.
     */
    private Language selectedLanguage;

    protected LanguageAdapter createLanguageAdapter() {
        return new LanguageAdapter(getActivity(), languages);
    }

    @Override
    public void onResult(boolean isOk) {
        if (isOk) {
            // store the chosen language and restart the app
            if (selectedLanguage != null) {
                settingsManager.setSelectedLanguageCode(selectedLanguage.getLanguageCode());
            }
            SplashActivity.startSplash(getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        View inflatedHeader = LayoutInflater.from(getActivity()).inflate(
                R.layout.settings_selection_header, listView, false);
        TextView headerText = (TextView) inflatedHeader.findViewById(R.id.tv_header_text);
        headerText.setText(R.string.settings_ui_language_selection_header_text);
        // The false flag makes the header unselectable, so taps on it never reach onItemClick.
        listView.addHeaderView(inflatedHeader, null, false);

        listView.setAdapter(createLanguageAdapter());

        // Track screen of this fragment
        ((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackScreen(this.getTrackablePageName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before the next line, which reads settingsManager.
        SunriseTvApplication.getAppComponent().inject(this);
        languages = settingsManager.getLanguages(getActivity());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // getItemAtPosition on the AdapterView accounts for the header row, so the position maps
        // to the right Language.
        Language language = (Language) adapterView.getItemAtPosition(position);

        Language currentLang = settingsManager.getSelectedLanguage(getActivity());
        // Tapping the active language does nothing: picking the current language's code leaves
        // selectedLanguage and Prefs untouched and opens no dialog.
        if (!language.getLanguageCode().equals(currentLang.getLanguageCode())) {
            selectedLanguage = language;
            SimpleDialogFragment dialog = SimpleDialogFragment.createSimple(getString(R.string.dialog_restart_text), R.string.global_next_btn, R.string.global_cancel_btn);
            dialog.setResultListener(this);
            dialog.show(getFragmentManager(), "ui_language_selection");
        }
    }

    @Override
    public String getTrackablePageName() {
        return "Settings_Languages";
    }
}
