package ch.sunrise.sunrisetv.prefs.session;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import ch.sunrise.sunrisetv.activities.HomeActivity;
import ch.sunrise.sunrisetv.activities.OnBoardingActivity;
import ch.sunrise.sunrisetv.prefs.Prefs;

/**
 * Leads the user to the page the app starts with: the onboarding (pairing with the set-top box) while there is no
 * session, otherwise the home screen.
 */
public class SessionManager {

    /** Extra of the home screen intent: whether the home screen may ask the user to rate the app. */
    public static final String EXTRA_APP_RATING_ALLOWED = "ch.sunrise.sunrisetv.APP_RATING_ALLOWED";

    private final Context context;

    public SessionManager(Context context) {
        this.context = context;
    }

    public void openStartPage(boolean appRatingAllowed) {
        Intent intent;
        // A null or empty token means there is no session, so the user is sent to onboarding.
        if (TextUtils.isEmpty(Prefs.getInstance(context).getToken())) {
            intent = new Intent(context, OnBoardingActivity.class);
        } else {
            intent = new Intent(context, HomeActivity.class);
            // Only the home screen intent gets the rating flag.
            intent.putExtra(EXTRA_APP_RATING_ALLOWED, appRatingAllowed);
        }
        // NEW_TASK allows starting from a context that is not an activity. CLEAR_TASK drops the
        // existing back stack, so Back cannot return to the previous screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
