/*
 * Shows a static pairing introduction layout and sends no request: initTask is turned off and both
 * response callbacks are empty. On tablets the layout's left and right padding are set to the
 * display's side padding while top and bottom are kept. It reports its page name for tracking.
 */
package ch.sunrise.sunrisetv.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.prefs.DisplayUtils;
import ch.sunrise.sunrisetv.prefs.Trackable;

import de.obvovan.lib.backend.response.ResponseBase;

public class PairingIntroFragment extends BaseContentFragment implements Trackable {

	public PairingIntroFragment() {
	}

	public static Fragment newInstance() {
		return new PairingIntroFragment();
	}

	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle inSavedState) {
		final View root = inflater.inflate(R.layout.fragment_pairing_intro, container, false);
		return root;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initTask = false;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		LinearLayout container = view.findViewById(R.id.pairing_intro_container);
		if (isTablet) {
			final int slim = DisplayUtils.getSidePaddingPx(getActivity());
			container.setPadding(slim, container.getPaddingTop(), slim, container.getPaddingBottom());
		}
	}

	/**
	 * No task is built in this fragment, so there is no response to handle here or in
	 * onLoadSuccess.
	 */
	@Override
	protected void hideState(ResponseBase hideReference) {
	}

	@Override
	protected void onLoadSuccess(ResponseBase resp) {
	}

	@Override
	public String getTrackablePageName() {
		// Page name reported for tracking, distinct from the one the code-entry screen reports.
		return "Welcome_Pairing_Manual";
	}
}
