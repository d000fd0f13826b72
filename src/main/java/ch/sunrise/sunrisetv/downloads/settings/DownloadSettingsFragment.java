/*
 * Lets the user pick a download quality from a three-row list. When the device reports a mobile
 * network, it also offers a footer switch that stores the inverse of the download-to-go flag.
 * onCreate injects settings and decides wifiAvailable, createContentView adds the footer only in
 * that case, and onViewCreated fills the list and presets the switch from the stored values.
 * onStart then fetches the country check for as long as none is stored, keeping the switch
 * disabled until a response arrives; applyCountryCheck enables it unless the contract is prepaid.
 * Every user change is written straight to DownloadSettings, with no separate save step.
 */
package ch.sunrise.sunrisetv.downloads.settings;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import javax.inject.Inject;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.adapters.ChoiceAdapter;
import ch.sunrise.sunrisetv.network.country.CountryCheckRepositoryImpl;
import ch.sunrise.sunrisetv.storage.DownloadSettings;
import ch.sunrise.sunrisetv.fragments.BaseContentFragment;
import ch.sunrise.sunrisetv.fragments.SimpleDialogFragment;
import ch.sunrise.sunrisetv.model.CountryCheck;
import ch.sunrise.sunrisetv.model.DownloadQualityItem;
import ch.sunrise.sunrisetv.model.recording.DownloadQuality;
import ch.sunrise.sunrisetv.prefs.CrashReporter;

import de.obvovan.lib.backend.response.ResponseBase;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

import retrofit2.Response;

import rx.schedulers.Schedulers;

public class DownloadSettingsFragment extends BaseContentFragment implements AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener {

    @Inject
    DownloadSettings settings;

    private ListView qualitiesList;
    private SwitchCompat wifiSwitch;
    /**
     * Footer row holding the switch and its info text. Like wifiSwitch, it stays null when
     * wifiAvailable is false, so every use is reached only under that flag or behind a null check.
     */
    private View wifiFooter;
    private DownloadQualityItem[] qualityItems;
    /**
     * Running country-check request. It is unsubscribed before a new one starts and when the view
     * is destroyed, so callbacks don't reach released views.
     */
    private Subscription subscription;

    private boolean wifiAvailable;

    /**
     * Stays null until a successful response with a body arrives. onStart refetches while it is
     * null, so a failed or empty response is retried on the next start.
     */
    private CountryCheck countryCheck;

    /**
     * Loads the country check and applies it to the wifi footer once available.
     *
     * @return subscription of the running request
     */
    private Subscription loadCountryCheck() {
        setLoading(true);
        //set as disabled
        wifiSwitch.setEnabled(false);
        wifiFooter.findViewById(R.id.settings_download_wifi_info_tv).setEnabled(false);
        // Network work runs on the io scheduler and results come back on the main thread, where
        // the views are touched.
        return new CountryCheckRepositoryImpl(getContext()).fetchCountryCheck()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response<CountryCheck>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the spinner is cleared, but the switch and info text stay
                        // disabled from the steps above.
                        CrashReporter.logNonFatal(DownloadSettingsFragment.class.getSimpleName(), e);
                        setLoading(false); showContent();
                    }

                    @Override
                    public void onNext(Response<CountryCheck> itemApiResponse) {
                        // A non-successful response leaves countryCheck unset, so the null check
                        // below falls to the branch that only clears the loading state.
                        if (itemApiResponse.isSuccessful()) {
                            countryCheck = itemApiResponse.body();
                        }
                        if (countryCheck != null) {
                            applyCountryCheck(countryCheck);
                        } else {
                            setLoading(false); showContent();
                        }
                    }
                });
    }

    /**
     * Builds the rows in the fixed order FAIR, GOOD, OPTIMAL with localized names. List positions
     * 0 to 2 map to this order, which onItemClick and indexOfQuality both rely on.
     */
    private DownloadQualityItem[] createQualityItems() {
        DownloadQualityItem[] result = new DownloadQualityItem[3];

        result[0] = new DownloadQualityItem(getString(DownloadQuality.getNameResIdForQuality(DownloadQuality.FAIR)), DownloadQuality.FAIR);
        result[1] = new DownloadQualityItem(getString(DownloadQuality.getNameResIdForQuality(DownloadQuality.GOOD)), DownloadQuality.GOOD);
        result[2] = new DownloadQualityItem(getString(DownloadQuality.getNameResIdForQuality(DownloadQuality.OPTIMAL)), DownloadQuality.OPTIMAL);

        return result;
    }

    public static DownloadSettingsFragment newInstance() {
        return new DownloadSettingsFragment();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch is inverted against the stored flag: checking it turns download-to-go off,
        // and unchecking turns it on.
        settings.setDownloadToGoEnabled(!isChecked);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SunriseTvApplication.getAppComponent().inject(this);
        // True when the connectivity service returns network info for the mobile type. It must be
        // set before createContentView, which uses it to decide whether to add the footer.
        this.wifiAvailable = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE))
                .getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_download_settings, container, false);

        qualitiesList = view.findViewById(R.id.download_settings_qualities_lv);
        if (wifiAvailable) {
            // Inflated against the list to get its layout params but not attached, since
            // addFooterView attaches it.
            wifiFooter = inflater.inflate(R.layout.settings_download_wifi_footer, qualitiesList, false);
            qualitiesList.addFooterView(wifiFooter);
            wifiSwitch = wifiFooter.findViewById(R.id.download_settings_onlywifi_switch);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if (subscription != null)
            subscription.unsubscribe();
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer follows the three quality rows, so a click on it arrives as position 3 and is
        // ignored here instead of indexing past the array.
        if (position >= qualityItems.length)
            return;
        DownloadQualityItem item = qualityItems[position];
        settings.setDownloadQuality(item.getDownloadQuality());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Skipped once a country check is stored, so returning to the screen doesn't refetch. An
        // older request is cancelled first so two can't race to update the footer.
        if (wifiAvailable && countryCheck == null) {
            if (subscription != null)
                subscription.unsubscribe();
            subscription = loadCountryCheck();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        qualityItems = createQualityItems();
        ChoiceAdapter adapter = new ChoiceAdapter(getContext(), R.layout.item_choice_customise, qualityItems);
        qualitiesList.setAdapter(adapter);
        // The stored quality is matched by identity; if it matches none of the three items, the
        // index passed is -1.
        qualitiesList.setItemChecked(indexOfQuality(settings.getDownloadQuality()), true);
        qualitiesList.setOnItemClickListener(this);

        if (wifiSwitch != null) {
            //preset state
            wifiSwitch.setChecked(!settings.isDownloadToGoEnabled());
            wifiSwitch.setOnCheckedChangeListener(this);
        }
    }

    /**
     * Enables or disables footer regarding information about wifi.
     *
     * @param countryCheck {@link CountryCheck} instance to apply
     */
    private void applyCountryCheck(CountryCheck countryCheck) {
        setLoading(false); showContent();
        // Enable the switch if the contract kind is NOT PREPAID
        boolean enabled = countryCheck.getContractKind() != CountryCheck.ContractKind.PREPAID;
        wifiSwitch.setEnabled(enabled);
        wifiFooter.findViewById(R.id.settings_download_wifi_info_tv).setEnabled(enabled);

        // The footer stays enabled even when the switch is not, so it can still take clicks. For a
        // prepaid contract a click shows a dialog with the switch text; otherwise the click
        // listener is cleared.
        wifiFooter.setEnabled(true);
        wifiFooter.setOnClickListener(enabled ? null : (l) -> SimpleDialogFragment
                .createWithoutSubtext(getString(R.string.download_wifi_switch_text), R.string.global_ok_btn, -1, true)
                .show(getFragmentManager(), SimpleDialogFragment.class.getSimpleName()));
    }

    private int indexOfQuality(DownloadQuality quality) {
        for (int i = 0; i < qualityItems.length; ++i) {
            if (quality == qualityItems[i].getDownloadQuality())
                return i;
        }
        // Returned when no item carries the given quality, including for a null quality.
        return -1;
    }

    /**
     * Base-class hooks left empty; the loading state of this screen is driven by loadCountryCheck.
     */
    @Override
    protected void onLoadSuccess(ResponseBase response) {
    }

    @Override
    protected void hideState(ResponseBase response) {
    }
}
