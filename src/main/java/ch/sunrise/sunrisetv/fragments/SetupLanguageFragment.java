/*
 * Setup screen where the user picks the app language and accepts the terms before continuing.
 * Choosing a language switches the resource locale, saves the code and re-sets the visible texts.
 * The terms row opens a web dialog whose positive result turns on the terms switch. Continue
 * passes the chosen language to the activity only when the switch is on, and otherwise shakes the
 * terms row. The dialog's load states map onto this fragment's error and content views.
 */
package ch.sunrise.sunrisetv.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.model.manual.Language;
import ch.sunrise.sunrisetv.prefs.DisplayUtils;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.Trackable;
import ch.sunrise.sunrisetv.prefs.ViewUtils;

import de.obvovan.lib.backend.response.ResponseBase;

import java.util.ArrayList;
import java.util.Locale;

public class SetupLanguageFragment extends BaseContentFragment implements BlurDialogFragment.DialogResultListener, AdapterView.OnItemSelectedListener, BlurDialogFragment.DialogStateListener, Trackable {

	private SwitchCompat termsSwitch;
	private View termsRow;
	private View rootView;
	private WebViewDialogFragment termsDialog;
	private ArrayAdapter<Language> languageAdapter;
	private Spinner languageSpinner;
	private View termsItemRow;

	private void onContinueClicked() {
		// The hosting activity must implement LanguageSelectionListener, or this cast fails.
		if (termsSwitch.isChecked()) {
			((LanguageSelectionListener) getActivity()).onLanguageSelected((Language) languageSpinner.getSelectedItem());
		} else {
			ViewUtils.shake(termsItemRow);
		}
	}

	private void showTerms() {
		// One dialog instance is reused. The isAdded check stops a second tap from showing it
		// twice under the tag "terms".
		if (null == termsDialog) {
			termsDialog = WebViewDialogFragment.newInstance();
			termsDialog.setResultListener(this);
			termsDialog.setStateListener(this);
		}
		if (!termsDialog.isAdded()) {
			termsDialog.show(getFragmentManager(), "terms");
		}
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_setup_initial, container, false);
		return rootView;
	}

	@Override
	public void onResult(boolean result) {
		// Only a positive result checks the switch; a negative one leaves its current state.
		if (result) {
			termsSwitch.setChecked(true);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Language language = languageAdapter.getItem(position);
		// Works on a copy of the current configuration with the chosen locale, then pushes it into
		// the resources so that later string lookups use the new language.
		Configuration config = new Configuration(getResources().getConfiguration());
		config.locale = new Locale(language.getLanguageCode());
		getResources().updateConfiguration(config, null);
		Prefs.requireInstance().setSelectedLanguageCode(language.getLanguageCode());
		((TextView) termsRow.findViewById(R.id.setup_initial_tv_agb_intro)).setText(R.string.splash_terms_intro);
		((TextView) termsRow.findViewById(R.id.setup_initial_tv_agb_link)).setText(R.string.splash_terms_link);
		((TextView) rootView.findViewById(R.id.setup_initial_button_continue)).setText(R.string.splash_continue);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	public void onResume() {
		super.onResume();
		((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackScreen(getTrackablePageName());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		languageSpinner = (Spinner) rootView.findViewById(R.id.setup_initial_spinner_language);
		ArrayList<Language> items = Prefs.requireInstance().getLanguages(getActivity());
		languageAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item_basic, items);
		languageAdapter.setDropDownViewResource(R.layout.spinner_item_list);
		languageSpinner.setPopupBackgroundResource(R.drawable.spinner_popup_bg);
		languageSpinner.setAdapter(languageAdapter);
		// Assigned before the item-selected listener is set, because onItemSelected writes into
		// this row.
		termsRow = rootView.findViewById(R.id.setup_initial_rl_agb);
		languageSpinner.setOnItemSelectedListener(this);
		Locale currentLocale = getResources().getConfiguration().locale;
		// Defaults to the first item, then picks the first language whose code equals the locale's
		// language, ignoring case, so "FR" matches "fr".
		languageSpinner.setSelection(0);
		// Falls back to the JVM default locale when the configuration has none.
		if (null == currentLocale) {
			currentLocale = Locale.getDefault();
		}
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getLanguageCode().equalsIgnoreCase(currentLocale.getLanguage())) {
				languageSpinner.setSelection(i);
				break;
			}
		}

		termsRow.setOnClickListener(v -> showTerms());
		termsSwitch = (SwitchCompat) rootView.findViewById(R.id.setup_initial_switch_terms);
		TextView continueButton = (TextView) rootView.findViewById(R.id.setup_initial_button_continue);
		continueButton.setOnClickListener(v -> onContinueClicked());
		termsItemRow = rootView.findViewById(R.id.setup_initial_abg_row_item);
		// Retry from the error view reopens the terms dialog.
		setReloadListener(this::showTerms);
		DisplayUtils.setMargins(statusArea, -1, 0, -1, -1);
	}

	@Override
	public void hideState(BlurDialogFragment.DialogStateListener.LoadState state) {
		// Once the terms dialog has loaded, this fragment shows its content again; showState below
		// shows the general error instead.
		showContent();
	}

	@Override
	public void showState(BlurDialogFragment.DialogStateListener.LoadState state) {
		showGeneralError();
	}

	@Override
	protected void onLoadSuccess(ResponseBase response) {
	}

	@Override
	protected void hideState(ResponseBase response) {
	}

	@Override
	public String getTrackablePageName() {
		return "Welcome_Language_Conditions";
	}

	public interface LanguageSelectionListener {
		void onLanguageSelected(Language selected);
	}
}
