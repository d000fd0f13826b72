/*
 * Supplies the media route button with the app's own chooser and controller dialogs in place of
 * the default ones.
 */
package ch.sunrise.sunrisetv.cast;

import android.support.v7.app.MediaRouteChooserDialogFragment;
import android.support.v7.app.MediaRouteControllerDialogFragment;
import android.support.v7.app.MediaRouteDialogFactory;

public class CastDialogFactory extends MediaRouteDialogFactory {

	/**
	 * Each call returns a new fragment instance.
	 */
	@Override
	public MediaRouteChooserDialogFragment onCreateChooserDialogFragment() {
		return new CastChooserDialogFragment();
	}

	@Override
	public MediaRouteControllerDialogFragment onCreateControllerDialogFragment() {
		return new CastControllerDialogFragment();
	}
}
