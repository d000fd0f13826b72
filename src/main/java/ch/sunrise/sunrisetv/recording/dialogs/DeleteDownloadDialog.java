/*
 * Confirmation dialog for deleting a download. The show method builds it with the title in its
 * arguments, and the view puts that title into a warning text. The listener gets at most one
 * result: true only from the yes button, and false from cancel or any other dismissal.
 */
package ch.sunrise.sunrisetv.recording.dialogs;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.fragments.BlurDialogFragment;

/**
 * Asks the user to confirm that a download (finished, running or failed) shall be deleted.
 */
public class DeleteDownloadDialog extends BlurDialogFragment {

    private static final String EXTRA_TITLE = "ch.sunrise.sunrisetv.EXTRA_ASSET_TITLE";

    /**
     * The title goes into the arguments, which Android restores when it recreates the fragment.
     */
    public static DeleteDownloadDialog show(FragmentManager fm, String title, DialogResultListener resultListener) {
        DeleteDownloadDialog dialog = new DeleteDownloadDialog();
        dialog.setResultListener(resultListener);
        Bundle args = new Bundle();
        args.putString(EXTRA_TITLE, title);
        dialog.setArguments(args);
        dialog.show(fm, DeleteDownloadDialog.class.getSimpleName());
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_confirm_delete_recording, container, false);

        TextView titleTv = (TextView) view.findViewById(R.id.confirm_delete_recording_title_tv);
        titleTv.setText(getString(R.string.download2go_delete_warning, getArguments().getString(EXTRA_TITLE)));

        view.findViewById(R.id.confirm_delete_recording_cancel_tv).setOnClickListener(v -> {
            notifyResult(false);
            // The result is reported before dismiss, because dismissing triggers onDismiss; in the
            // yes handler below, a false would otherwise reach the listener first.
            dismiss();
        });
        view.findViewById(R.id.confirm_delete_recording_yes_tv).setOnClickListener(v -> {
            notifyResult(true);
            dismiss();
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // This also runs after a button tap, but by then notifyResult has cleared the listener.
        // This false therefore only arrives when the dialog closes some other way, such as back.
        notifyResult(false);
        super.onDismiss(dialog);
    }

    private void notifyResult(boolean positive) {
        if (resultListener != null) {
            // The field is cleared before the call, so any later call is a no-op, including one
            // the listener itself triggers.
            DialogResultListener listener = resultListener;
            resultListener = null;
            listener.onResult(positive);
        }
    }
}
