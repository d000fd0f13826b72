/*
 * Configures the Cast framework for the app: it sets the receiver application and routes taps on
 * the media notification to CastDeepLinkActivity. The media options carry the notification
 * options, and the Cast options carry the media options.
 */
package ch.sunrise.sunrisetv.cast;

import android.content.Context;

import ch.sunrise.sunrisetv.activities.CastDeepLinkActivity;

import com.google.android.gms.cast.framework.CastOptions;
import com.google.android.gms.cast.framework.OptionsProvider;
import com.google.android.gms.cast.framework.SessionProvider;
import com.google.android.gms.cast.framework.media.CastMediaOptions;
import com.google.android.gms.cast.framework.media.NotificationOptions;

import java.util.List;

public class CastOptionsProvider implements OptionsProvider {

	@Override
	public CastOptions getCastOptions(Context context) {
		NotificationOptions mediaOptions =
			new NotificationOptions.Builder()
				.setTargetActivityClassName(CastDeepLinkActivity.class.getName())
				.build();

		CastMediaOptions castMediaOptions =
			new CastMediaOptions.Builder()
				.setNotificationOptions(mediaOptions)
				.build();

		return new CastOptions.Builder()
			.setReceiverApplicationId("CC1AD845")
			.setCastMediaOptions(castMediaOptions)
			.build();
	}

	@Override
	public List<SessionProvider> getAdditionalSessionProviders(Context context) {
		// Returning null supplies no session providers beyond the Cast one.
		return null;
	}
}
