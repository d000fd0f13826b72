/*
 * Dialog collecting free-text feedback, with a submit button and a close button. onViewCreated
 * keeps a reference to the text field and registers this dialog as the click listener. On submit,
 * onClick reads the text, passes it with a rating of 0 to the host's RatingListener if one is
 * attached, and dismisses either way; close only dismisses.
 */
package ch.sunrise.sunrisetv.rating;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import ch.sunrise.sunrisetv.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class FeedbackDialog extends RatingDialogBase {

    public static final CompanionDelegate COMPANION = new CompanionDelegate();

    /**
     * Assigned in onViewCreated; onClick reads it on submit.
     */
    private EditText feedbackInput;

    public static final FeedbackDialog newInstance() {
        return COMPANION.create();
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rating_feedback, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View feedback = view.findViewById(R.id.fragment_rating_feedback_feedback_et);
        feedbackInput = (EditText) feedback;
        view.findViewById(R.id.fragment_rating_feedback_close).setOnClickListener(this);
        view.findViewById(R.id.fragment_rating_feedback_btn_submit).setOnClickListener(this);
    }

    @Override
    public void onClick(@NotNull View v) {
        switch (v.getId()) {
            case R.id.fragment_rating_feedback_close:
                dismiss();
                break;
            case R.id.fragment_rating_feedback_btn_submit:
                RatingListener listener = getListener();
                if (listener != null) {
                    // The rating argument from this dialog is always 0, and an empty field is
                    // passed as an empty string.
                    listener.onFeedbackSubmitted(0, this.feedbackInput.getText().toString());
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

        public final FeedbackDialog create() {
            return new FeedbackDialog();
        }
    }
}
