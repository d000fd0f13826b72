/*
 * Dialog offering single recording, series recording or cancel, and passing the choice to a
 * ContentRefreshable listener. Single and series clicks are tracked through the application's
 * analytics before the listener is called; cancel only asks the listener to update its view. Every
 * click sets choiceMade and dismisses the dialog.
 */
package ch.sunrise.sunrisetv.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.ContentRefreshable;
import ch.sunrise.sunrisetv.prefs.AnalyticsTracker;

public class RecordingTypeDialogFragment extends BlurDialogFragment implements View.OnClickListener {

	private ContentRefreshable	listener;
	/**
	 * Set by any click, including ids that fall to the default branch, so onDismiss can tell a
	 * click from other ways of closing.
	 */
	private boolean				choiceMade;

	public RecordingTypeDialogFragment() {
	}

	public static RecordingTypeDialogFragment newInstance() {
		return new RecordingTypeDialogFragment();
	}

	public void setListener(final ContentRefreshable listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		final AnalyticsTracker analytics = (((SunriseTvApplication) getActivity().getApplication()).getAnalytics());
		switch (v.getId()) {
		case R.id.recording_type_chooser_cancel_btn:
			if (listener != null) {
				listener.updateView();
			}
			break;
		case R.id.recording_type_chooser_series_btn:
			analytics.trackEvent(AnalyticsTracker.TrackingEvent.ADP_PVR_SERIES_REC);
			if (listener != null) {
				listener.recordSeries();
			}
			break;
		case R.id.recording_type_chooser_single_btn:
			analytics.trackEvent(AnalyticsTracker.TrackingEvent.ADP_PVR_SINGLE_REC);
			if (listener != null) {
				listener.recordSingle();
			}
			break;
		default:
			break;
		}
		choiceMade = true;
		dismiss();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.fragment_recording_type_options_dialog, container, false);
		root.findViewById(R.id.recording_type_chooser_single_btn).setOnClickListener(this);
		root.findViewById(R.id.recording_type_chooser_series_btn).setOnClickListener(this);
		root.findViewById(R.id.recording_type_chooser_cancel_btn).setOnClickListener(this);
		return root;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Closing with back or an outside touch leaves choiceMade false, so updateView runs once
		// here; after the cancel button it already ran in onClick and is skipped.
		if (!choiceMade) {
			if (listener != null) {
				listener.updateView();
			}
		}
		super.onDismiss(dialog);
	}
}
