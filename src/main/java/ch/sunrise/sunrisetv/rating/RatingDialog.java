/*
 * Dialog asking for a positive or negative reaction. onClick maps the negative view to rating 0
 * and the positive view to rating 1, then hands the rating through handleRating to the host's
 * RatingListener if one is attached. The close view only dismisses.
 */
package ch.sunrise.sunrisetv.rating;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.sunrise.sunrisetv.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RatingDialog extends RatingDialogBase {

    public static final CompanionDelegate COMPANION = new CompanionDelegate();

    public static final RatingDialog newInstance() {
        return COMPANION.create();
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rating, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.fragment_rating_close).setOnClickListener(this);
        view.findViewById(R.id.fragment_rating_tv_negative).setOnClickListener(this);
        view.findViewById(R.id.fragment_rating_tv_positive).setOnClickListener(this);
    }

    @Override
    public void onClick(@Nullable View view) {
        Integer viewId;
        if (view != null) {
            viewId = view.getId();
        } else {
            viewId = null;
        }

        // Trace for the positive view: its id is not the negative id, so control enters the outer
        // branch; it does equal the positive id, so handleRating(1) runs. A null view or any other
        // id falls through every branch.
        if (viewId == null || viewId != R.id.fragment_rating_tv_negative) {
            if (viewId == null || viewId != R.id.fragment_rating_tv_positive) {
                if (viewId != null && viewId == R.id.fragment_rating_close) {
                    dismiss();
                }
            } else {
                handleRating(1);
            }
        } else {
            handleRating(0);
        }

        // Runs on every path, so any click, even from an unrecognised or null view, closes the
        // dialog.
        dismiss();
    }

    /**
     * result is 0 for negative and 1 for positive, as chosen in onClick.
     */
    private void handleRating(int result) {
        RatingListener listener = getListener();
        if (listener != null) {
            listener.onRatingSelected(result);
        }
        dismiss();
    }

    public static final class CompanionDelegate {
        private CompanionDelegate() {
            // Do nothing
        }

        public final RatingDialog create() {
            return new RatingDialog();
        }
    }
}
