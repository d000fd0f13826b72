package ch.sunrise.sunrisetv.cast;

import android.support.v7.app.m_2;
import android.support.v7.app.o;
import android.support.v7.app.q;

public class CastDialogFactory extends q {

	@Override
	public m_2 a() {
		return new CastChooserDialogFragment();
	}

	@Override
	public o b() {
		return new CastControllerDialogFragment();
	}
}
