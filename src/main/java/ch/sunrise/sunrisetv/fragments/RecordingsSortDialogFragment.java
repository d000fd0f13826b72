/*
 * Dialog that lets the user switch the recordings list between alphabetical and date order. The
 * current order is read from Prefs in onAttach, before onCreateView checks the matching option. A
 * click on the other option updates the local value, reports it to the listener and closes the
 * dialog. The listener must be set with setListener before the dialog is created, or the dialog
 * dismisses itself at once.
 */
package ch.sunrise.sunrisetv.fragments;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckedTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.activities.PvrSortListener;
import ch.sunrise.sunrisetv.model.enums.PvrSortType;
import ch.sunrise.sunrisetv.prefs.Prefs;
import ch.sunrise.sunrisetv.prefs.Trackable;

public class RecordingsSortDialogFragment extends BlurDialogFragment implements View.OnClickListener, Trackable {
    private PvrSortType sortType;
    /**
     * Set only through setListener and not kept in arguments, so a recreated dialog has none.
     */
    private PvrSortListener listener;

    public static RecordingsSortDialogFragment newInstance() {
        return new RecordingsSortDialogFragment();
    }

    public void setListener(PvrSortListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_recordings_sort_options_dialog, container, false);
        CheckedTextView alphabeticalView = (AppCompatCheckedTextView) layout.findViewById(R.id.recording_options_dialog_alphabetical_btn);
        alphabeticalView.setOnClickListener(this);
        CheckedTextView dateView = (AppCompatCheckedTextView) layout.findViewById(R.id.recording_options_dialog_date_btn);
        dateView.setOnClickListener(this);
        layout.findViewById(R.id.recording_dialog_cancel_btn).setOnClickListener(this);

        // Any value other than ALPHABETICAL checks the date option.
        if (sortType == PvrSortType.ALPHABETICAL) {
            alphabeticalView.setChecked(true);
        } else {
            dateView.setChecked(true);
        }

        return layout;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Read on attach so the value is in place before onCreateView.
        sortType = Prefs.requireInstance().getPvrSortType();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (listener == null) {
            dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.recording_options_dialog_alphabetical_btn:
                // Clicking the option already in effect does nothing and leaves the dialog open;
                // only a change is reported.
                if (sortType == PvrSortType.DEFAULT) {
                    sortType = PvrSortType.ALPHABETICAL;
                    listener.onSortTypeSelected(sortType);
                    dismiss();
                }
                break;
            case R.id.recording_options_dialog_date_btn:
                if (sortType == PvrSortType.ALPHABETICAL) {
                    sortType = PvrSortType.DEFAULT;
                    listener.onSortTypeSelected(sortType);
                    dismiss();
                }
                break;
            case R.id.recording_dialog_cancel_btn:
                dismiss();
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        SunriseTvApplication app = (SunriseTvApplication) getActivity().getApplication();
        app.getAnalytics().trackScreen(getTrackablePageName());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener is told of each dismissal, whether it follows a choice or cancel.
        super.onDismiss(dialog);
        if (listener != null) {
            listener.onDismiss();
        }
    }

    @Override
    public String getTrackablePageName() {
        return "Recordings_Sorting_Option_Overlay";
    }
}
