/*
 * Shows a dialog with a main text, an optional subtext line, a required "next" button and an
 * optional cancel button. The static factories all go through build, which packs the texts and
 * button label resource ids into the fragment arguments; onCreateView reads them back when the
 * view is inflated. A button click reports true for next or false for cancel to the inherited
 * resultListener and then to buttonListener, and then dismisses the dialog.
 */
package ch.sunrise.sunrisetv.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.sunrise.sunrisetv.R;

public class SimpleDialogFragment extends BlurDialogFragment implements View.OnClickListener {

    /**
     * Optional second receiver of the click result, notified after resultListener; either one may
     * be null.
     */
    private ResultListener buttonListener;

    public void setOnButtonClickListener(ResultListener buttonListener) {
        this.buttonListener = buttonListener;
    }

    /**
     * Variant with a subtext that is always cancelable; the other factories differ only in passing
     * 0 for the subtext or in letting the caller choose cancelability.
     */
    public static SimpleDialogFragment create(String dialogText, int subtext, int next, int cancel) {
        return build(dialogText, subtext, next, cancel, true);
    }

    public static SimpleDialogFragment createWithoutSubtext(final String dialogText, final int next, final int cancel, final boolean cancelable) {
        return build(dialogText, 0, next, cancel, cancelable);
    }

    public static SimpleDialogFragment createSimple(final String dialogText, final int next, final int cancel) {
        return build(dialogText, 0, next, cancel, true);
    }

    public static SimpleDialogFragment createCancelable(final String dialogText, final int subtext, final int next, final int cancel, final boolean cancelable) {
        return build(dialogText, subtext, next, cancel, cancelable);
    }

    /**
     * A subtext or cancel id of 0 or below is left out of the arguments, so it reads back as 0
     * later. For example, cancel = 0 stores no "dialog_btn_cancel" key, and the cancel button is
     * then hidden.
     */
    private static SimpleDialogFragment build(final String dialogText, final int subtext, final int next, final int cancel, final boolean cancelable) {
        SimpleDialogFragment dialog = new SimpleDialogFragment();

        Bundle args = new Bundle();
        args.putString("dialog_text", dialogText);
        if(subtext > 0) {
            args.putInt("dialog_subtext", subtext);
        }
        args.putInt("dialog_btn_next", next);
        if (cancel > 0) {
            args.putInt("dialog_btn_cancel", cancel);
        }
        dialog.setArguments(args);

        // Cancelability is set on the instance rather than stored in the arguments.
        dialog.setCancelable(cancelable);
        return dialog;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_simple_dialog, container, false);

        TextView text = (TextView) root.findViewById(R.id.dialog_text);
        text.setText(getArguments().getString("dialog_text"));

        // Bundle.getInt returns 0 for an absent key, so the subtext view is only made visible when
        // build stored a positive resource id.
        if(getArguments().getInt("dialog_subtext") > 0){
            TextView subtext = (TextView) root.findViewById(R.id.dialog_subtext);
            subtext.setText(getArguments().getInt("dialog_subtext"));
            subtext.setVisibility(View.VISIBLE);
        }

        TextView next = (TextView) root.findViewById(R.id.dialog_btn_next);
        next.setText(getArguments().getInt("dialog_btn_next"));
        next.setOnClickListener(this);

        TextView cancel = (TextView) root.findViewById(R.id.dialog_btn_cancel);
        // Without a cancel label the button is removed from the layout with GONE and gets no click
        // listener, leaving next as the only way to close the dialog.
        if (getArguments().getInt("dialog_btn_cancel") > 0) {
            cancel.setText(getArguments().getInt("dialog_btn_cancel"));
            cancel.setOnClickListener(this);
        } else {
            cancel.setVisibility(View.GONE);
        }

        return root;
    }

    @Override
    public void onClick(final View v) {
        // The two listeners are called in a fixed order: resultListener first, then
        // buttonListener. Dismissing afterwards means each button closes the dialog even when no
        // listener is set.
        switch (v.getId()) {
            case R.id.dialog_btn_cancel: // Cancel
                if (resultListener != null) {
                    resultListener.onResult(false);
                }
                if (buttonListener != null) {
                    buttonListener.onClickResult(false);
                }
                dismiss();
                break;
            case R.id.dialog_btn_next: // Next
                if (resultListener != null) {
                    resultListener.onResult(true);
                }
                if (buttonListener != null) {
                    buttonListener.onClickResult(true);
                }
                dismiss();
                break;
            default:
                // do nothing here
                break;
        }
    }

    /**
     * Tells which of the two buttons was clicked.
     */
    public interface ResultListener {
        /**
         * Receives true for the next button and false for the cancel button.
         */
        void onClickResult(boolean positiveButton);
    }
}
