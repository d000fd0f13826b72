package ch.sunrise.sunrisetv.cast;

import android.support.v7.app.MediaRouteControllerDialogFragment;

/**
 * The dialog that controls the connected Chromecast device (shown by the toolbar's Cast button).
 */
public class CastControllerDialogFragment extends MediaRouteControllerDialogFragment {

    /**
     * Public no-argument constructor, which the framework uses when it recreates the fragment.
     */
    public CastControllerDialogFragment() {
        super();
    }
}
