/*
 * Shows a dialog whose window fills the screen and uses a blurred capture of the current activity
 * screen as its background; subclasses supply the content view and report back through the result
 * and state listeners. onCreateDialog builds the window and background, and onViewCreated adds
 * side padding on tablets. onBitmapLoaded can later replace the background with another bitmap,
 * and it relies on the dialog field set in onCreateDialog.
 */
package ch.sunrise.sunrisetv.fragments;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import ch.sunrise.sunrisetv.R;
import ch.sunrise.sunrisetv.activities.BitmapListener;
import ch.sunrise.sunrisetv.prefs.DisplayUtils;
import ch.sunrise.sunrisetv.prefs.ScreenUtils;

/**
 * A general dialog fragment showing a blurred screenshot of the activity as its background.
 * <p/>
 * Inheriting classes are responsible for dismissing themselves through {@link DialogFragment#dismiss()}.
 */
public class BlurDialogFragment extends DialogFragment implements BitmapListener {

    /**
     * Optional; subclasses call it when the user finishes, so it is null-checked before use.
     */
    protected DialogResultListener resultListener;
    /**
     * Optional receiver of load-state changes, null until set by the host.
     */
    protected DialogStateListener stateListener;

    /**
     * Kept so onBitmapLoaded can reach the window after creation; it stays null until
     * onCreateDialog has run.
     */
    private Dialog dialog;

    public void setResultListener(DialogResultListener resultListener) {
        this.resultListener = resultListener;
    }

    public void setStateListener(DialogStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        relativeLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The empty RelativeLayout is only a placeholder content view that fills the window.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(relativeLayout);

        Window window = dialog.getWindow();
        // Clearing first leaves no default window frame behind whichever background is chosen
        // below.
        window.setBackgroundDrawable(null);       // clear the default background

        // A null capture leaves the window with no background, so the dialog is drawn over the
        // activity unblurred.
        Bitmap bitmap = ScreenUtils.captureScreenshot(getActivity());
        if (bitmap != null) {
            // The blurred copy, not the raw capture, becomes the background.
            Drawable backgroundDrawable = new BitmapDrawable(getResources(), ScreenUtils.blurScaled(bitmap, 15, 3));
            window.setBackgroundDrawable(backgroundDrawable);
        } else {
            window.setBackgroundDrawable(null);
        }

        // Set after the content view so the dialog window covers the whole screen rather than
        // wrapping its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // if on tablet, center dialog content by adding symmetric padding
        if (getResources().getBoolean(R.bool.is_tablet)) {
            // The same padding value goes on both sides, which keeps the content horizontally
            // centred.
            int dialogEndPaddingPx = DisplayUtils.getSidePaddingPx(getActivity());
            View dialogContainerView = view.findViewById(R.id.dialog_container);

            // Layouts without a dialog_container view are left unpadded.
            if (dialogContainerView != null) {
                dialogContainerView.setPadding(dialogEndPaddingPx, 0, dialogEndPaddingPx, 0);
            }
        }
    }

    @Override
    public void onBitmapFailed(Bitmap bitmap) {

    }

    /**
     * Uses the supplied bitmap as the window background as it is, without blurring it.
     */
    @Override
    public void onBitmapLoaded(Bitmap bitmap) {
        if (bitmap != null) {
            // getResources fails on a detached fragment, so a late callback is only logged to
            // Crashlytics, with class name and id.
            if (isAdded()) {
                Drawable backgroundDrawable = new BitmapDrawable(getResources(), bitmap);
                dialog.getWindow().setBackgroundDrawable(backgroundDrawable);
            } else {
                String message = "Fragment " + getClass().getSimpleName() + "{" + getId() + "} not attached to Activity";
                com.crashlytics.android.Crashlytics.log(message);
            }
        }
    }

    /**
     * Lets a host show or hide a load error outside the dialog; subclasses decide when each call
     * happens.
     */
    public interface DialogStateListener {

        enum LoadState {
            ERROR_LOADING
        }

        void showState(LoadState loadState);

        void hideState(LoadState loadState);
    }

    /**
     * Called with true when the user accepts and false when the user cancels.
     */
    public interface DialogResultListener {
        void onResult(boolean success);
    }
}
