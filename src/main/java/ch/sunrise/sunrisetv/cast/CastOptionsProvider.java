package ch.sunrise.sunrisetv.cast;

import android.content.Context;

import ch.sunrise.sunrisetv.activities.CastDeepLinkActivity;

import com.google.android.gms.cast.framework.d_2;
import com.google.android.gms.cast.framework.g_2;
import com.google.android.gms.cast.framework.s;

import java.util.List;

public class CastOptionsProvider implements g_2 {

	@Override
	public d_2 b(Context context) {
		com.google.android.gms.cast.framework.media.g_2 mediaOptions =
			new com.google.android.gms.cast.framework.media.g_2.a_2()
				.a(CastDeepLinkActivity.class.getName())
				.a();

		com.google.android.gms.cast.framework.media.a_2 castMediaOptions =
			new com.google.android.gms.cast.framework.media.a_2.a_3()
				.a(mediaOptions)
				.a();

		return new d_2.a_2()
			.a("CC1AD845")
			.a(castMediaOptions)
			.a();
	}

	@Override
	public List<s> a(Context context) {
		return null;
	}
}
