/*
 * Drives the pairing pages in a non-swipeable pager with a single button below them. The button
 * and the back key move between pages, and on the code and name pages they start the work of the
 * page fragment. The fragments report back through pairingListener and namingCallback, which
 * registerSteps hands to every page that implements PairingStep or CodeEntryStep. codePage and
 * namePage depend on whether the introduction is skipped. pairingRunning tracks a pairing in
 * progress so that back can cancel it. A successful pairing with a box already named, or a
 * successful naming, ends in finishOnBoarding.
 */
package ch.sunrise.sunrisetv.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;

import ch.sunrise.sunrisetv.adapters.MainPagerAdapter;
import ch.sunrise.sunrisetv.adapters.OnGenreSelectedListener;
import ch.sunrise.sunrisetv.adapters.SparseFragmentPagerAdapter;
import ch.sunrise.sunrisetv.adapters.TwoTabPagerAdapter;
import ch.sunrise.sunrisetv.fragments.PairingCodeFragment;
import ch.sunrise.sunrisetv.views.OptionalSwipeViewPager;

/**
 * Pairs the app with the user's set-top box: an introduction, the 6-digit activation code shown on the TV,
 * and a name for the box. After a lost authorization ({@link #start(Activity)}) the introduction is skipped.
 * A successful pairing leads on to the start page.
 */
public class OnBoardingActivity extends BaseSunriseActivity implements OnGenreSelectedListener {

    private static final String EXTRA_SKIP_INTRO = "ch.sunrise.sunrisetv.SKIP_INTRO";

    /**
     * A page of the onboarding that pairs the app with the code the user enters.
     */
    public interface PairingStep {

        void setButtonVisible(boolean active);

        void setPairingListener(PairingListener listener);

        void startPairing();

        void cancelPairing();
    }

    /**
     * Told by the pairing page whether the host's button can be used and how the pairing went.
     */
    public interface PairingListener {

        void onButtonEnabledChanged(boolean enabled);

        void onPairingResult(boolean success, boolean hasBox);
    }

    /**
     * A page of the onboarding that registers the set-top box under a name.
     */
    public interface CodeEntryStep {

        void setResultCallback(ResultCallback callback);

        void startCodeEntry();
    }

    /**
     * Told by the naming page whether the onboarding may finish.
     */
    public interface ResultCallback {

        void onResult(boolean success);
    }

    private OptionalSwipeViewPager pager;
    private SparseFragmentPagerAdapter pagerAdapter;
    private TextView nextButton;
    /**
     * 0 when the introduction is skipped, otherwise 1; namePage always follows it.
     */
    private int codePage;
    private int namePage;
    /**
     * True from the pair click until a result arrives or back cancels the pairing.
     */
    private boolean pairingRunning;

    private final PairingListener pairingListener = new PairingListener() {
        @Override
        public void onButtonEnabledChanged(boolean enabled) {
            nextButton.setEnabled(enabled);
        }

        @Override
        public void onPairingResult(boolean success, boolean hasBox) {
            // Any result ends the running pairing and frees the button. A failure stays on the
            // code page so that the user can try again.
            pairingRunning = false;
            nextButton.setEnabled(true);
            if (success) {
                // Pairing alone finishes onboarding when a box is already known; otherwise the
                // naming page comes next.
                if (hasBox) {
                    finishOnBoarding();
                } else {
                    pager.setCurrentItem(namePage, true);
                }
            }
        }
    };

    private final ResultCallback namingCallback = success -> {
        // A failed naming only re-enables the button, so saving can be retried.
        nextButton.setEnabled(true);
        if (success) {
            finishOnBoarding();
        }
    };

    /**
     * Starts the pairing again (e.g. after the authorization was lost), without the introduction.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, OnBoardingActivity.class);
        intent.putExtra(EXTRA_SKIP_INTRO, true);
        // NEW_TASK together with CLEAR_TASK makes onboarding the only activity in a fresh task,
        // and the caller is finished as well.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean skipIntro = getIntent().getBooleanExtra(EXTRA_SKIP_INTRO, false);
        // Example: with the introduction, the pages are intro 0, code 1 and name 2; without it,
        // code 0 and name 1.
        codePage = skipIntro ? 0 : 1;
        namePage = codePage + 1;

        setContentView(R.layout.activity_onboarding);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        TextView title = (TextView) findViewById(R.id.toolbar_title_tv);
        if (title != null) {
            title.setText(R.string.pairing_title);
        }

        pager = (OptionalSwipeViewPager) findViewById(R.id.onboarding_pager);
        // Pages change only through the button and the back key.
        pager.setSwipeEnabled(false);
        pagerAdapter = skipIntro
                ? new TwoTabPagerAdapter(getSupportFragmentManager())
                : new MainPagerAdapter(getSupportFragmentManager());
        // Keeps every page fragment alive, so registerSteps can reach all of them through
        // getFragment.
        pager.setOffscreenPageLimit(pagerAdapter.getCount());
        pager.setAdapter(pagerAdapter);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onStepShown(position);
            }
        });

        nextButton = (TextView) findViewById(R.id.onboarding_next_btn);
        nextButton.setOnClickListener(v -> onNextClicked());

        // The page change listener does not fire for the initial page, so it is set up here.
        onStepShown(pager.getCurrentItem());
    }

    @Override
    public void onBackPressed() {
        int position = pager.getCurrentItem();
        Fragment fragment = pagerAdapter.getFragment(position);
        // Back during a pairing cancels it and keeps the user on the code page. The button stays
        // disabled until the page enables it again through onButtonEnabledChanged.
        if (position == codePage && pairingRunning && fragment instanceof PairingStep) {
            ((PairingStep) fragment).cancelPairing();
            pairingRunning = false;
            nextButton.setEnabled(false);
        } else if (position > 0 && position != namePage) {
            pager.setCurrentItem(position - 1, true);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Shows or hides the button below the pages (it makes room for the keyboard).
     */
    public void setButtonVisible(boolean visible) {
        // GONE, unlike INVISIBLE, frees the space the button takes.
        nextButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A page tells that its view is ready.
     */
    @Override
    public void onGenreSelected(String step) {
        // Only the code page's report matters; registration is repeated so that its newly created
        // fragment gets the listener.
        if (PairingCodeFragment.class.getName().equals(step)) {
            registerSteps();
        }
    }

    private void onStepShown(int position) {
        // Registered on each page change, because fragments may have been created since the last
        // call.
        registerSteps();
        Fragment fragment = pagerAdapter.getFragment(position);
        if (position == codePage) {
            if (fragment instanceof PairingStep) {
                ((PairingStep) fragment).setButtonVisible(true);
            }
            nextButton.setText(R.string.pairing_button_pair);
            // Pair starts disabled until the code page reports a usable code through
            // onButtonEnabledChanged.
            nextButton.setEnabled(false);
        } else if (position == namePage) {
            nextButton.setText(R.string.pairing_button_save);
            nextButton.setEnabled(true);
        } else {
            nextButton.setText(R.string.pairing_button_next);
            nextButton.setEnabled(true);
        }
    }

    private void registerSteps() {
        // A fragment that implements both interfaces gets only the pairing listener, and a null
        // fragment matches neither check.
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            Fragment fragment = pagerAdapter.getFragment(i);
            if (fragment instanceof PairingStep) {
                ((PairingStep) fragment).setPairingListener(pairingListener);
            } else if (fragment instanceof CodeEntryStep) {
                ((CodeEntryStep) fragment).setResultCallback(namingCallback);
            }
        }
    }

    private void onNextClicked() {
        int position = pager.getCurrentItem();
        Fragment fragment = pagerAdapter.getFragment(position);
        // Page fragments of another type leave the click without effect.
        if (position == codePage) {
            if (fragment instanceof PairingStep) {
                pairingRunning = true;
                // The button stays disabled until pairingListener gets a result.
                nextButton.setEnabled(false);
                ((PairingStep) fragment).startPairing();
            }
        } else if (position == namePage) {
            if (fragment instanceof CodeEntryStep) {
                // Re-enabled by namingCallback once the naming result arrives.
                nextButton.setEnabled(false);
                ((CodeEntryStep) fragment).startCodeEntry();
            }
        } else {
            // Only pages outside the code and name pages get here, so this advances from the
            // introduction.
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
        }
    }

    private void finishOnBoarding() {
        // Passes whether the stored preferences allow an app rating to the start page the
        // navigator opens, and then closes onboarding.
        navigator.openStartPage(preferences.isAppRatingAllowed());
        finish();
    }
}
