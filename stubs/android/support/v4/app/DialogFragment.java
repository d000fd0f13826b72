// Stand-in for the Android support library's v4 DialogFragment (not served): a support Fragment carried by a
// framework android.app.DialogFragment (SupportDialogFragmentHost), which creates, shows and dismisses the dialog;
// onCreateDialog and onDismiss are handed on to this object.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {

    public DialogFragment() {
    }

    @Override
    android.app.Fragment createHost() {
        return new SupportDialogFragmentHost();
    }

    private SupportDialogFragmentHost dialogHost() {
        return (SupportDialogFragmentHost) host();
    }

    public void show(FragmentManager manager, String tag) {
        dialogHost().show(manager.framework(), tag);
    }

    public void dismiss() {
        dialogHost().dismiss();
    }

    public void setCancelable(boolean cancelable) {
        dialogHost().setCancelable(cancelable);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return dialogHost().superOnCreateDialog(savedInstanceState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dialogHost().superOnDismiss(dialog);
    }
}
