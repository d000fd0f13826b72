package ch.sunrise.sunrisetv.cast;

import android.support.v7.app.MediaRouteChooserDialogFragment;

/**
 * The dialog in which the user picks a Chromecast device (shown by the toolbar's Cast button).
 */
public class CastChooserDialogFragment extends MediaRouteChooserDialogFragment {

    /**
     * Public no-argument constructor, which the framework uses when it recreates the fragment.
     */
    public CastChooserDialogFragment() {
        super();
    }
}
