/*
 * Shared base for the rating dialogs. It resolves the RatingListener from the context the fragment
 * is attached to, and it builds a fixed-size dialog window with no title and a transparent
 * background without dimming. Subclasses supply their layout in onCreateView, register themselves
 * as the click listener and call getListener, which is null when the host doesn't implement
 * RatingListener.
 */
package ch.sunrise.sunrisetv.rating;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import ch.sunrise.sunrisetv.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RatingDialogBase extends DialogFragment implements View.OnClickListener {

    private RatingListener listener;

    public RatingDialogBase() {
    }

    protected final RatingListener getListener() {
        return listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Re-evaluated on every attach, so a host that doesn't implement the interface clears any
        // earlier listener.
        listener = (context instanceof RatingListener) ? (RatingListener) context : null;
    }

    @NotNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Fixed dialog size taken from resources
        int width = getResources().getDimensionPixelOffset(R.dimen.rating_dialog_width);
        int height = getResources().getDimensionPixelOffset(R.dimen.rating_dialog_height);
        RelativeLayout contentView = new RelativeLayout(requireContext());
        contentView.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The title feature must be requested before content is set on the dialog, which is why
        // this call comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(contentView);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // Sized on the window as well as on the placeholder content, so the dialog keeps the
            // size from the dimension resources.
            window.setLayout(width, height);
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        return dialog;
    }
}
