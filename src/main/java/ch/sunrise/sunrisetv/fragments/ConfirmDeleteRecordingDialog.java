/*
 * Shows a confirmation overlay for removing or discarding a recording and reports the user's
 * answer through a DialogResultListener. showDialog attaches the listener, puts the title and the
 * mode flag into the arguments and shows the dialog. onCreateView builds the warning text from
 * those arguments and wires the two buttons. Each button reports its answer, clears the listener
 * and then dismisses, so the onDismiss pass that follows adds no second answer. Closing the dialog
 * any other way reports false.
 */
package ch.sunrise.sunrisetv.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.SunriseTvApplication;
import ch.sunrise.sunrisetv.prefs.DisplayUtils;
import ch.sunrise.sunrisetv.prefs.Trackable;

public class ConfirmDeleteRecordingDialog extends BlurDialogFragment implements Trackable {

    /**
     * Clears the listener after reporting false. onDismiss calls this method again, and the
     * cleared listener keeps the answer from being delivered twice.
     */
    private void onCancelClicked() {
        if (resultListener != null) {
            resultListener.onResult(false);
            setResultListener(null);
        }
        dismiss();
    }

    /**
     * Uses the same order as cancel: report true, clear, then dismiss. The later onDismiss pass
     * then finds no listener and cannot follow the true with a false.
     */
    private void onConfirmClicked() {
        if (resultListener != null) {
            resultListener.onResult(true);
            setResultListener(null);
        }
        dismiss();
    }

    public static ConfirmDeleteRecordingDialog showDialog(FragmentManager fm, String title,
                                                          boolean isRemove,
                                                          DialogResultListener resultListener) {

        ConfirmDeleteRecordingDialog dialog = new ConfirmDeleteRecordingDialog();
        dialog.setResultListener(resultListener);
        Bundle args = new Bundle();
        args.putString("ch.sunrise.sunrisetvEXTRA_ASSET_TITLE", title);
        args.putBoolean("ch.sunrise.sunrisetvEXTRA_ASSET_DELETE", isRemove);
        dialog.setArguments(args);
        dialog.show(fm, ConfirmDeleteRecordingDialog.class.getSimpleName());
        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // tracks the page named by getTrackablePageName()
        super.onActivityCreated(savedInstanceState);
        SunriseTvApplication application = (SunriseTvApplication) getActivity().getApplication();
        application.getAnalytics().trackScreen(getTrackablePageName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_confirm_delete_recording, container, false);

        TextView titleTv = (TextView) view.findViewById(R.id.confirm_delete_recording_title_tv);
        // The delete flag chooses between the remove and discard warnings. The chosen string is a
        // format pattern: for a pattern with one %s, the asset title is placed there.
        String title = getArguments().getBoolean("ch.sunrise.sunrisetvEXTRA_ASSET_DELETE") ?
                getString(R.string.asset_detail_remove_recording_warning) :
                getString(R.string.asset_detail_discard_recording_warning);

        title = String.format(title, getArguments().getString("ch.sunrise.sunrisetvEXTRA_ASSET_TITLE"));
        titleTv.setText(title);

        // Only on tablets, the computed side padding replaces the left and right padding, while
        // the top and bottom padding keep their layout values.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            ViewGroup container_ll =
                    (ViewGroup) view.findViewById(R.id.confirm_delete_recording_container_ll);
            int sidePadding = DisplayUtils.getSidePaddingPx(getActivity());
            container_ll.setPadding(sidePadding, container_ll.getPaddingTop(), sidePadding,
                    container_ll.getPaddingBottom());
        }

        TextView cancelTv = (TextView) view.findViewById(R.id.confirm_delete_recording_cancel_tv);
        cancelTv.setOnClickListener(v -> onCancelClicked());

        TextView yesTv = (TextView) view.findViewById(R.id.confirm_delete_recording_yes_tv);
        yesTv.setOnClickListener(v -> onConfirmClicked());

        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Covers closing without a button, such as back press: this reports false only if no
        // button has answered already, and then the base class finishes the dismissal.
        onCancelClicked();
        super.onDismiss(dialog);
    }

    @Override
    public String getTrackablePageName() {
        return "Recording_Delete_Confirmation_Overlay";
    }
}
