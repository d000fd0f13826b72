/*
 * Shows the settings overview list with a youth-protection switch header, a reset footer button
 * and one row per section. Row clicks go to an external listener set through setItemClickListener,
 * while this fragment handles the switch and the reset button itself. The switch state comes from
 * a GET of age-rating settings queued in initTasks. A user toggle either sends a PUT through
 * refreshIfIdle when enabling, or first asks for a PIN from YouthProtectionPinActivity when
 * disabling. Responses return through onLoadSuccess and hideState, and the flags requestPending,
 * pendingYouthEnabled and ignoreNextCheck coordinate these steps so that switch changes made in
 * code are not treated as user input.
 */
package ch.sunrise.sunrisetv.fragments.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.BlurredBaseActivity;
import ch.sunrise.sunrisetv.activities.SplashActivity;
import ch.sunrise.sunrisetv.activities.YouthProtectionPinActivity;
import ch.sunrise.sunrisetv.adapters.SettingsOverviewAdapter;
import ch.sunrise.sunrisetv.fragments.BaseContentFragment;
import ch.sunrise.sunrisetv.fragments.BlurDialogFragment;
import ch.sunrise.sunrisetv.fragments.SimpleDialogFragment;
import ch.sunrise.sunrisetv.model.AgeRatingSettingsResponse;
import ch.sunrise.sunrisetv.model.AgeRatingUpdateResponse;
import ch.sunrise.sunrisetv.model.manual.Language;
import ch.sunrise.sunrisetv.model.manual.SettingsItem;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.ScreenUtils;
import ch.sunrise.sunrisetv.requests.ApiRequestTask;
import ch.sunrise.sunrisetv.requests.RequestHeaders;

import de.obvovan.lib.backend.CellularBackend;
import de.obvovan.lib.backend.response.ResponseBase;

import java.util.ArrayList;
import java.util.List;

/**
 * Overview screen listing available setting options.
 */
public class SettingsOverviewFragment extends BaseContentFragment implements View.OnClickListener, BlurDialogFragment.DialogResultListener, CompoundButton.OnCheckedChangeListener {

    private List<SettingsItem> settingItems;
    private ListView listView;
    /**
     * Set by the host before the view exists; onViewCreated hands it to the ListView, so calling
     * the setter later has no effect on the list.
     */
    private AdapterView.OnItemClickListener itemClickListener;

    /**
     * True from sending a PUT until its response arrives in onLoadSuccess or hideState; it blocks
     * a second PUT meanwhile.
     */
    private boolean requestPending;
    /**
     * State requested by the running PUT, used to interpret its response and to roll back on
     * failure.
     */
    private boolean pendingYouthEnabled;
    private SwitchCompat youthSwitch;
    private TextView youthStatusText;

    /**
     * Set just before code changes the switch, so onCheckedChanged skips the PIN or network step
     * for that one callback; onCheckedChanged clears it afterwards.
     */
    private boolean ignoreNextCheck;

    public static Fragment newInstance(Context context) {
        return newInstanceForSetting(context, null);
    }

    /**
     * Without a settingType no arguments Bundle is attached, so getArguments may return null;
     * onViewCreated checks for that.
     */
    public static Fragment newInstanceForSetting(Context context, SettingsItem.SettingType settingType) {
        Bundle args = null;
        if (settingType != null) {
            args = new Bundle();
            args.putSerializable("selected_item", settingType);
        }
        return Fragment.instantiate(context, SettingsOverviewFragment.class.getName(), args);
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private List<SettingsItem> buildSettingItems() {
        List<SettingsItem> listItems = new ArrayList<>();

        // Only the language row and the version row show a value; all other rows pass null.
        Language language = Prefs.requireInstance().getSelectedLanguage(getActivity());

        listItems.add(new SettingsItem(getString(R.string.settings_manage_favorites), null, SettingsItem.SettingType.MANAGE_FAVORITE_CHANNEL_LISTS));
        listItems.add(new SettingsItem(getString(R.string.settings_download_to_go), null, SettingsItem.SettingType.DOWNLOAD));
        listItems.add(new SettingsItem(getString(R.string.settings_manage_cbtv_channels), null, SettingsItem.SettingType.MANAGE_COMEBACK_TV_CHANNELS));
        listItems.add(new SettingsItem(getString(R.string.settings_ui_language), language.getDisplayName(), SettingsItem.SettingType.LANGUAGE));
        listItems.add(new SettingsItem(getString(R.string.settings_manage_devices), null, SettingsItem.SettingType.MANAGE_DEVICES));

        listItems.add(new SettingsItem(getString(R.string.tradeterms), null, SettingsItem.SettingType.TERMS));
        listItems.add(new SettingsItem(getString(R.string.settings_licenses), null, SettingsItem.SettingType.OPEN_SOURCE_LICENSES));
        listItems.add(new SettingsItem(getString(R.string.settings_imprint), null, SettingsItem.SettingType.IMPRINT));

        String versionName = "1.12";
        String versionCode = "15";
        // Combines name and code as "name (code)" for the version row's value.
        String appVersionCombined = versionName + " (" + versionCode + ")";
        // Row order here is list order, which onViewCreated uses to find a preselected row by
        // index.
        listItems.add(new SettingsItem(getString(R.string.settings_app_version_title), appVersionCombined, SettingsItem.SettingType.APPVERSION));

        return listItems;
    }

    private void showResetDialog() {
        SimpleDialogFragment dialog = SimpleDialogFragment.createSimple(getString(R.string.settings_reset_dialog_message),
                R.string.global_ok_btn, R.string.global_cancel_btn);
        dialog.setResultListener(this);
        dialog.show(getFragmentManager(), "dialog_reset_settings");
    }

    /**
     * Sends a PUT with age rating 18 when protection is switched on and 0 when off, using auth and
     * pairing token headers and bypassing the cache. If a PUT is already pending, the call does
     * nothing, so the switch keeps whatever state it shows until the earlier response arrives.
     */
    private void refreshIfIdle(boolean youthProtectionOn) {
        if (!requestPending) {
            pendingYouthEnabled = youthProtectionOn;

            int ageRating = youthProtectionOn ? 18 : 0;
            ApiRequestTask request = new ApiRequestTask(getActivity(), Prefs.requireInstance().getAgeRatingUpdateUrl(ageRating), AgeRatingUpdateResponse.class, this);
            request.setMethod(CellularBackend.HttpMethod.PUT);

            RequestHeaders rh = new RequestHeaders();
            rh.withAuthToken();
            rh.withPairingToken();
            request.setHeaders(rh.getHeaders());

            request.setSkipCache(true);
            // The pending flag is set right after the task is started and cleared by either
            // response hook.
            request.execute(new Boolean[0]);
            progressListener.showContent();

            requestPending = true;
        }
    }

    enum YouthProtectionState {
        /**
         * Only ENABLED and DISABLED leave the switch usable; updateYouthSwitch disables it in
         * every other state.
         */
        ENABLED, DISABLED, LOADING, ENABLING, NOT_AVAILABLE
    }

    @Override
    protected void initTasks() {
        super.initTasks();

        ApiRequestTask request = new ApiRequestTask(getActivity(), Prefs.requireInstance().getAgeRatingUrl(), AgeRatingSettingsResponse.class, this);
        request.setMethod(CellularBackend.HttpMethod.GET);

        RequestHeaders rh = new RequestHeaders();
        rh.withAuthToken();
        rh.withPairingToken();
        request.setHeaders(rh.getHeaders());

        addTask(request);
    }

    @Override
    public void onResult(boolean isOk) {
        // Reached only from the reset dialog, the one SimpleDialogFragment this fragment registers
        // itself with.
        if (isOk) {
            // reset all settings
            ((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackEvent(AnalyticsTracker.TrackingEvent.SETTINGS_APP_RESET_SUBMIT);
            // Settings are cleared before the splash restart, so the restarted flow already sees
            // them cleared.
            Prefs.requireInstance().clearSettings();
            SplashActivity.startSplash(getActivity());
        }
    }

    @Override
    protected void onLoadSuccess(ResponseBase result) {
        // the current age rating settings
        if (result != null && result instanceof AgeRatingSettingsResponse) {
            AgeRatingSettingsResponse ageRating = (AgeRatingSettingsResponse) result;
            // Protection counts as active only for a non-null catch-up rating above zero; e.g.
            // null or 0 means DISABLED, and 18 means ENABLED.
            boolean isProtectionActive = ageRating.getCatchupAgeRating() != null && ageRating.getCatchupAgeRating() > 0;

            // set state of youth protection
            YouthProtectionState ypState = isProtectionActive ? YouthProtectionState.ENABLED : YouthProtectionState.DISABLED;

            // if it is what the user pre-selected do nothing
            // otherwise ignore the next onCheck call.
            if (isProtectionActive != youthSwitch.isChecked()) {
                // setChecked notifies the listener only when the checked state actually changes,
                // so the flag is set exactly when updateYouthSwitch will trigger onCheckedChanged.
                ignoreNextCheck = true;
            } else {
                ignoreNextCheck = false;
            }
            updateYouthSwitch(ypState);
        }
        // the result of an update request
        else if (result != null && result instanceof AgeRatingUpdateResponse) {
            boolean enabled;

            if (result.isRequestSuccess()) {
                AgeRatingUpdateResponse response = (AgeRatingUpdateResponse) result;
                Log.d(SettingsOverviewFragment.class.getSimpleName(), "result update: " + response.isUpdated());

                // compare it with the requested state
                enabled = response.isUpdated() == pendingYouthEnabled;
            } else {
                // request was not successful, go back to status before
                enabled = !pendingYouthEnabled;
            }

            // Worked cases: requesting on with isUpdated true, or off with isUpdated false, yields
            // ENABLED; requesting on with false, or off with true, yields DISABLED; a failed
            // request yields the opposite of the requested state.
            YouthProtectionState ypState = enabled ? YouthProtectionState.ENABLED : YouthProtectionState.DISABLED;
            requestPending = false;
            // Same rule as for the GET: ignore the listener callback only if setChecked will
            // really flip the switch.
            ignoreNextCheck = enabled != youthSwitch.isChecked();
            updateYouthSwitch(ypState);
            progressListener.hideContent();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        callService(true, AgeRatingSettingsResponse.class);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code must match the one passed to startActivityForResult in
        // onCheckedChanged; other codes, including ones the host fragment forwards here, are
        // ignored.
        if (requestCode == 2325) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    // PIN accepted, disable youth protection
                    refreshIfIdle(false);
                    break;
                default:
                    // Any non-OK result re-checks the switch with ignoreNextCheck cleared, so
                    // onCheckedChanged receives it as a check and calls refreshIfIdle(true).
                    ignoreNextCheck = false;
                    updateYouthSwitch(YouthProtectionState.ENABLED);
                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        Log.d(SettingsOverviewAdapter.class.getSimpleName(), "isChecked: " + isChecked);

        // This text is set for every check, including ones made from code, because it comes before
        // the ignore test.
        if (isChecked) {
            // assume that the user will pass the restriction
            youthStatusText.setText(R.string.youth_protection_will_be_active);
        }

        // skip changes that were made from code
        if (!ignoreNextCheck) {
            // The switch stays disabled until updateYouthSwitch enables it again after the PIN
            // result or the PUT response.
            youthSwitch.setEnabled(false);

            if (!isChecked) {
                // The current screen is captured before the PIN screen opens and handed over
                // through the static backgroundBitmap; a null capture leaves any earlier bitmap in
                // place.
                Bitmap screenShot = ScreenUtils.captureScreenshot(getActivity());

                // ask for the PIN, with the screenshot as background
                Intent i = new Intent(getContext(), YouthProtectionPinActivity.class);

                // set the screenshot
                if (screenShot != null) {
                    BlurredBaseActivity.backgroundBitmap = screenShot;
                }
                startActivityForResult(i, 2325);
                getActivity().overridePendingTransition(R.anim.fade_in, 0);
            } else {
                refreshIfIdle(true);
            }
        }

        // Cleared after every callback, so the flag never skips more than one change.
        ignoreNextCheck = false;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_settings_btn_reset:
                showResetDialog();
                break;

            case R.id.youth_control_switch:
                AnalyticsTracker.TrackingEvent event;

                // CompoundButton toggles before onClick runs, so isChecked already holds the new
                // state and picks the matching activate or deactivate event.
                if (((SwitchCompat) v).isChecked()) {
                    event = AnalyticsTracker.TrackingEvent.SETTINGS_ACTIVATE_PARENTAL_CONTROL;
                } else {
                    event = AnalyticsTracker.TrackingEvent.SETTINGS_DEACTIVATE_PARENTAL_CONTROL;
                }

                ((SunriseTvApplication) getActivity().getApplication()).getAnalytics().trackEvent(event);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showStatusOnError = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        listView = (ListView) view.findViewById(R.id.settings_overview_lv);
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        View header = inflater.inflate(R.layout.settings_list_header_youth_protection, listView, false);

        // inflate switch and link to state
        youthSwitch = (SwitchCompat) header.findViewById(R.id.youth_control_switch);
        youthSwitch.setOnCheckedChangeListener(this);
        youthSwitch.setOnClickListener(this);

        // get value text view to put in loading
        youthStatusText = (TextView) header.findViewById(R.id.setting_value_tv);
        youthStatusText.setText(getString(R.string.youth_protection_loading));

        // The header takes list position 0, so adapter rows start at position 1.
        listView.addHeaderView(header);

        View footer = inflater.inflate(R.layout.settings_list_footer, listView, false);
        listView.addFooterView(footer);

        // Uses whatever listener was set before this point; with none set, row taps do nothing
        // here.
        listView.setOnItemClickListener(itemClickListener);

        settingItems = buildSettingItems();

        SettingsOverviewAdapter adapter = new SettingsOverviewAdapter(getActivity(), settingItems);
        listView.setAdapter(adapter);

        // Tablets use single-choice mode so one row can stay checked.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        }

        if (getResources().getBoolean(R.bool.is_tablet)) {
            Bundle args = getArguments();
            if ((null != args) && (args.containsKey("selected_item"))) {
                SettingsItem.SettingType settingType = (SettingsItem.SettingType) args.getSerializable("selected_item");

                if (null != settingType) {
                    // Linear search by type; e.g. a DOWNLOAD preselection matches index 1 and
                    // checks list position 2.
                    for (int i = 0; i < settingItems.size(); i++) {
                        if (settingItems.get(i).getSettingType() == settingType) {
                            // Offset is because of header
                            listView.setSelection(i + 1);
                            listView.setItemChecked(i + 1, true);
                            break;
                        }
                    }
                }
            }
        }

        view.findViewById(R.id.fragment_settings_btn_reset).setOnClickListener(this);
    }

    @Override
    protected void hideState(ResponseBase result) {
        // set failed youth protection
        if (result != null) {
            // A failed PUT sets the switch to the opposite of the requested state and shows an
            // activation or deactivation error; a failed GET marks protection unavailable, leaving
            // the switch checked and disabled.
            if (result instanceof AgeRatingUpdateResponse) {
                progressListener.hideContent();

                requestPending = false;
                ignoreNextCheck = true;
                boolean enabled = !pendingYouthEnabled;

                YouthProtectionState ypState = enabled ? YouthProtectionState.ENABLED : YouthProtectionState.DISABLED;
                updateYouthSwitch(ypState);

                int errorString = pendingYouthEnabled ? R.string.youth_protection_activation_failed : R.string.youth_protection_deactivation_failed;
                showActivityError(errorString);
                progressListener.hideContent();
            } else if (result instanceof AgeRatingSettingsResponse) {
                updateYouthSwitch(YouthProtectionState.NOT_AVAILABLE);
            }
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings_list, container, false);
    }

    /**
     * Maps each state to its status text, checked state and enabled flag; only DISABLED unchecks
     * the switch, and only ENABLED and DISABLED enable it. Callers set ignoreNextCheck beforehand
     * when the setChecked call here must not be treated as user input.
     */
    private void updateYouthSwitch(YouthProtectionState ypState) {
        String text;
        switch (ypState) {
            case ENABLED:
                text = getString(R.string.youth_protection_active);
                youthSwitch.setChecked(true);
                youthSwitch.setEnabled(true);
                break;
            case DISABLED:
                text = getString(R.string.youth_protection_inactive);
                youthSwitch.setChecked(false);
                youthSwitch.setEnabled(true);
                break;
            case LOADING:
                text = getString(R.string.youth_protection_loading);
                youthSwitch.setChecked(true);
                youthSwitch.setEnabled(false);
                break;
            case ENABLING:
                text = getString(R.string.youth_protection_will_be_active);
                youthSwitch.setChecked(true);
                youthSwitch.setEnabled(false);
                break;
            default:
                text = getString(R.string.youth_protection_not_available);
                youthSwitch.setChecked(true);
                youthSwitch.setEnabled(false);
                break;
        }
        youthStatusText.setText(text);
    }
}
