/*
 * Dialog shown after a rating is confirmed, offering to go to the app store or to close. All three
 * buttons route to onClick: close and cancel only dismiss, while the app-store button first
 * notifies the host's RatingListener, if one is attached, and then dismisses. Instances come from
 * newInstance through the COMPANION factory.
 */
package ch.sunrise.sunrisetv.rating;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.sunrise.sunrisetv.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ConfirmedRatingDialog extends RatingDialogBase {

    /**
     * Factory holder; its constructor is private, so this field is the only instance.
     */
    public static final CompanionDelegate COMPANION = new CompanionDelegate();

    public static final ConfirmedRatingDialog newInstance() {
        return COMPANION.create();
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rating_confirmed, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.fragment_feedback_confirmed_close).setOnClickListener(this);
        view.findViewById(R.id.fragment_feedback_confirmed_btn_appstore).setOnClickListener(this);
        view.findViewById(R.id.fragment_feedback_confirmed_btn_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(@NotNull View v) {
        switch (v.getId()) {
            case R.id.fragment_feedback_confirmed_close:
            case R.id.fragment_feedback_confirmed_btn_cancel:
                dismiss();
                break;
            case R.id.fragment_feedback_confirmed_btn_appstore:
                RatingListener listener = getListener();
                if (listener != null) {
                    // With no listener attached the tap still dismisses, but nothing opens the
                    // store.
                    listener.onAppStoreRequested();
                }
                dismiss();
                break;
            // Clicks from other views are ignored and leave the dialog open.
            default:
        }
    }

    public static final class CompanionDelegate {
        private CompanionDelegate() {
            // Do nothing
        }

        public final ConfirmedRatingDialog create() {
            return new ConfirmedRatingDialog();
        }
    }
}
