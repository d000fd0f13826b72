// Stand-in for the Android support library's v4 DialogFragment (not served): a support Fragment carried by a
// framework android.app.DialogFragment (SupportDialogFragmentHost), which creates, shows and dismisses the dialog;
// onCreateDialog/onCancel/onDismiss/getTheme are handed on to this object.
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

public class DialogFragment extends Fragment implements DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener {

    public static final int STYLE_NORMAL = 0;
    public static final int STYLE_NO_TITLE = 1;
    public static final int STYLE_NO_FRAME = 2;
    public static final int STYLE_NO_INPUT = 3;

    public DialogFragment() {
    }

    @Override
    android.app.Fragment createHost() {
        return new SupportDialogFragmentHost();
    }

    private SupportDialogFragmentHost dialogHost() {
        return (SupportDialogFragmentHost) host();
    }

    public void setStyle(int style, int theme) {
        dialogHost().setStyle(style, theme);
    }

    public int getTheme() {
        return dialogHost().superGetTheme();
    }

    public void show(FragmentManager manager, String tag) {
        dialogHost().show(manager.framework(), tag);
    }

    public int show(FragmentTransaction transaction, String tag) {
        return dialogHost().show(transaction.framework(), tag);
    }

    public void showNow(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        ft.commitNow();
    }

    public void dismiss() {
        dialogHost().dismiss();
    }

    public void dismissAllowingStateLoss() {
        dialogHost().dismissAllowingStateLoss();
    }

    public Dialog getDialog() {
        return dialogHost().getDialog();
    }

    public void setCancelable(boolean cancelable) {
        dialogHost().setCancelable(cancelable);
    }

    public boolean isCancelable() {
        return dialogHost().isCancelable();
    }

    public void setShowsDialog(boolean showsDialog) {
        dialogHost().setShowsDialog(showsDialog);
    }

    public boolean getShowsDialog() {
        return dialogHost().getShowsDialog();
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return dialogHost().superOnCreateDialog(savedInstanceState);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        dialogHost().superOnDismiss(dialog);
    }
}
